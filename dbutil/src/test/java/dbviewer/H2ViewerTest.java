/*
 * Exercises the H2 viewer end to end on one shared instance. start opens the viewer, logs it in to
 * the database "staff" under the temporary directory, and runs one script that creates DEPT and
 * EMP and fills them. The tests then drive that same viewer through performQuery, the table tree,
 * tuple frames, menu items and dialogs. Changes to the database therefore carry over between
 * tests. Every modal dialog is answered by a Gui thread that is started before the call that shows
 * the dialog and joined after it.
 */
package dbviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dbutil.TableCatalog;
import dbutil.TableDescription;

/** The H2 viewer as its main starts it, driven through its dialogs and windows. */
class H2ViewerTest {
	@TempDir
	static Path dir;
	/**
	 * Opened once in start; every test reuses it and its open connection.
	 */
	static DbViewer4H2 viewer;

	/**
	 * Fills the connection dialog by its label texts and presses Connect; user sa is fixed, while
	 * the database name and password vary between the shared login and wrongPasswordAndCancel.
	 */
	static void login(JDialog d, String db, String password) {
		Gui.fill(d, "Path", dir.toString(), "Database", db, "User", "sa", "Password", password);
		Gui.click(d, "Connect");
	}

	@BeforeAll
	static void start() throws Exception {
		// Points the home directory at the temporary folder before the viewer starts, so nothing
		// it reads or writes there touches the real one.
		System.setProperty("user.home", dir.toString());
		// Gui.open answers the login dialog that start shows, and returns only after Connect has
		// been pressed.
		viewer = Gui.open(new DbViewer4H2(), d -> login(d, "staff", "pw"));
		// The script mixes a leading comment line, two statements on one line, a ';' inside a
		// string literal and a comment between statements, so the tests below can check how it was
		// split; COMMIT makes the rows visible to other connections.
		viewer.performQuery("-- two tables\nCREATE TABLE DEPT (ID INT PRIMARY KEY, NAME VARCHAR(100) NOT NULL);\n"
				+ "CREATE TABLE EMP (ID INT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(200), DEPT INT REFERENCES DEPT(ID));\n"
				+ "INSERT INTO DEPT VALUES (1, 'Research'); INSERT INTO DEPT VALUES (2, 'a;b');\n"
				+ "-- a comment between\nINSERT INTO EMP (NAME, DEPT) VALUES ('Ada', 1);\nCOMMIT;");
	}

	@Test
	void scriptBuildsTablesAndTreeFollows() {
		TableCatalog tables = viewer.getTableCatalog();
		assertEquals("DEPT", tables.getChild(tables, 0).toString());
		assertEquals("EMP", tables.getChild(tables, 1).toString());
		viewer.performQuery("SELECT * FROM DEPT ORDER BY ID");
		// Two rows show that the INSERT with 'a;b' ran whole; a split at that ';' would have left
		// DEPT with only one row.
		assertEquals(2, viewer.getTableContent().getRowCount(), "';' inside a line does not split");
		assertEquals("a;b", viewer.getContentTable().getValueAt(1, 1));
		viewer.performQuery("WITH D AS (SELECT * FROM DEPT) SELECT * FROM D");
		assertEquals(2, viewer.getTableContent().getRowCount());
		assertTrue(viewer.log.contains("INSERT INTO EMP (NAME, DEPT) VALUES ('Ada', 1);"));
	}

	@Test
	void doubleClickShowsRowsAndTupleFollowsForeignKey() throws Exception {
		JTree tree = viewer.getJTableOverviewTree();
		// Row 0 is the catalog root and row 1 is DEPT.
		tree.setSelectionRow(2); // EMP
		// A synthetic double click (click count 2, left button) goes straight to the viewer's
		// mouse handler, which shows the selected table's rows.
		viewer.eventHandler.mouseClicked(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		assertEquals("EMP", viewer.getTableContent().getTable().getName());
		// Selecting row 0 opens EMP's tuple editor; the button names used below combine a letter
		// with a zero-based column index.
		viewer.getContentTable().setRowSelectionInterval(0, 0);
		TupleFrame emp = viewer.getTableContent().getTable().getEditor();
		assertTrue(emp.isShowing());
		assertEquals(List.of("1", "Ada", "1"), Gui.texts(emp));
		// F2 belongs to column 2 (DEPT) and follows its foreign key, so DEPT's editor shows the
		// row with ID 1.
		Gui.click(emp, "F2");
		TableDescription dept = viewer.getTableCatalog().getTableByName("DEPT");
		assertEquals(List.of("1", "Research"), Gui.texts(dept.getEditor()));
		Gui.click(emp, "T1"); // long text
		assertNotNull(Gui.showing(TextFrame.class, "NAME"));

		// The shown EMP rows go to the system clipboard tab-separated, with the column names as
		// the first line.
		Gui.click(viewer, "Copy");
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals("ID\tNAME\tDEPT\n1\tAda\t1\n", copied);
	}

	@Test
	void failingStatementShowsDialogAndLogs() throws Exception {
		List<String> messages = new ArrayList<>();
		// The error dialog is modal and blocks performQuery, so its answering thread has to run
		// before the call.
		Thread answer = Gui.answerMessage(messages);
		viewer.performQuery("INSERT INTO NOPE VALUES (1)");
		answer.join();
		assertTrue(messages.get(0).contains("NOPE"), messages.toString());
		assertTrue(viewer.log.contains("*** INSERT INTO NOPE"));
	}

	@Test
	void menuAboutLogAutoCommitRefresh() throws Exception {
		List<String> messages = new ArrayList<>();
		Thread answer = Gui.answerMessage(messages);
		Gui.menuItem(viewer, "ABOUT_MI").doClick();
		answer.join();
		assertEquals("Database viewer for H2", messages.get(0));
		Gui.menuItem(viewer, "LOG_MI").doClick();
		assertTrue(Gui.showing(TextFrame.class, "Statement log").getInputTextArea().getText().contains("CREATE TABLE DEPT"));

		// Toggling twice leaves auto commit as it was, for the tests that follow.
		boolean autoCommit = viewer.getConnection().getAutoCommit();
		viewer.getJAutoCommitMenuItem().doClick();
		assertEquals(!autoCommit, viewer.getConnection().getAutoCommit());
		viewer.getJAutoCommitMenuItem().doClick();

		// A second JDBC connection to the same database file creates ZZZ outside the viewer; the
		// tree shows it only after Refresh.
		try (java.sql.Connection other = java.sql.DriverManager.getConnection("jdbc:h2:" + dir + "/staff", "sa", "pw")) {
			other.createStatement().execute("CREATE TABLE ZZZ (A INT)");
		}
		TableCatalog tables = viewer.getTableCatalog();
		viewer.getJRefreshMenuItem().doClick();
		assertEquals("ZZZ", tables.getChild(tables, tables.getChildCount(tables) - 1).toString());
	}

	@Test
	void transactionRollsBack() {
		viewer.performQuery("BEGIN;\nINSERT INTO DEPT VALUES (3, 'Temp');\nROLLBACK;\nSELECT * FROM DEPT WHERE ID = 3;");
		assertEquals(0, viewer.getTableContent().getRowCount());
	}

	@Test
	void wrongPasswordAndCancel() throws Exception {
		List<String> messages = new ArrayList<>();
		DbViewer4H2 other = new DbViewer4H2();
		// Both threads start before open, because start blocks in the modal login and then in the
		// error message; the first thread takes only non-message dialogs, the second only
		// messages.
		Thread answer = Gui.answer(d -> login(d, "staff", "wrong"));
		Thread error = Gui.answerMessage(messages);
		Gui.open(other, null);
		answer.join();
		error.join();
		assertTrue(messages.get(0).contains("password"), messages.toString());
		assertNull(other.getConnection());
		// Cancel in the login dialog makes connect return false without connecting.
		Thread cancel = Gui.answer(d -> Gui.click(d, "Cancel"));
		assertFalse(other.connect());
		cancel.join();
	}
}
