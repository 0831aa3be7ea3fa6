/*
 * Tests the Derby, HSQL and exam viewers and the HSQL server, each started the way its main starts
 * it. Every test opens its own viewer or server and answers its connection dialog through Gui. The
 * tests share only the temporary directory, which holds the databases and also serves as
 * user.home.
 */
package dbviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dbutil.TableCatalog;

/** The Derby and HSQL viewers, the exam viewer and the HSQL server, as their mains start them. */
class HsqlDerbyViewerTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void home() {
		// Set before any viewer starts; examViewerWritesExamLog then reads exam.log directly from
		// this directory.
		System.setProperty("user.home", dir.toString());
	}

	static void derbyLogin(javax.swing.JDialog d) {
		Gui.fill(d, "Path", dir.toString(), "Database", "derbydb", "User", "app", "Password", "x");
		Gui.click(d, "Connect");
	}

	@Test
	void derbyDdlBeforeAnythingShownAndTreeFollows() throws Exception {
		DbViewer4Derby viewer = Gui.open(new DbViewer4Derby(), HsqlDerbyViewerTest::derbyLogin);
		viewer.performQuery("CREATE TABLE T (A INT PRIMARY KEY, B VARCHAR(10))");
		TableCatalog tables = viewer.getTableCatalog();
		// The CREATE TABLE alone already puts T into the tree, before any table content has been
		// shown.
		assertEquals(1, tables.getChildCount(tables));
		viewer.performQuery("INSERT INTO T VALUES (1, 'x');\nINSERT INTO T VALUES (2, 'y');\nSELECT * FROM T");
		assertEquals(2, viewer.getTableContent().getRowCount());
		// The procedure sets a database property and the SELECT reads it back, so a CALL statement
		// runs within a script.
		viewer.performQuery("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.x', 'abc');\n"
				+ "SELECT SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY('derby.x') FROM SYSIBM.SYSDUMMY1");
		assertEquals("abc", viewer.getContentTable().getValueAt(0, 0));
		// Disconnect empties the catalog and drops the shown content.
		viewer.getJDisconnectMenuItem().doClick();
		assertEquals(0, tables.getChildCount(tables));
		assertNull(viewer.getTableContent());
		// connect shows the login dialog again, so its answer thread has to be running before the
		// call.
		Thread answer = Gui.answer(HsqlDerbyViewerTest::derbyLogin);
		assertTrue(viewer.connect());
		answer.join();
		assertEquals(viewer.getJAutoCommitMenuItem().isSelected(), viewer.getConnection().getAutoCommit(), "as the menu shows");
	}

	@Test
	void examViewerWritesExamLog() throws Exception {
		DbViewer4HSQL_Exam viewer = Gui.open(new DbViewer4HSQL_Exam(), d -> {
			Gui.fill(d, "Path", dir.toString(), "Database", "klausur", "User", "SA", "Password", "", "Host", "");
			Gui.click(d, "Connect");
		});
		viewer.performQuery("CREATE TABLE X (A INT);\nINSERT INTO X VALUES (7);");
		// The caret sits after the 7 characters of "SELECT ", so the paste yields "SELECT A FROM
		// X", which the exam log records.
		viewer.getJInputTextArea().setText("SELECT ");
		viewer.getJInputTextArea().setCaretPosition(7);
		java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection("A FROM X"), null);
		viewer.getJInputTextArea().paste();
		viewer.getJDisconnectMenuItem().doClick();
		// Expected order: CONNECT, one line for each statement run, the paste, DISCONNECT; each
		// line carries a bracketed part.
		List<String> log = Files.readAllLines(dir.resolve("exam.log"));
		assertTrue(log.get(0).startsWith("CONNECT ["), log.toString());
		assertTrue(log.get(1).endsWith("] CREATE TABLE X (A INT);"), log.toString());
		assertTrue(log.get(2).endsWith("] INSERT INTO X VALUES (7);"), log.toString());
		assertTrue(log.get(3).startsWith("PASTE/LOAD [") && log.get(3).endsWith("SELECT A FROM X"), log.toString());
		assertTrue(log.get(4).startsWith("DISCONNECT ["), log.toString());
	}

	@Test
	void serverThenViewerByHost() throws Exception {
		// The server's own dialog asks only for Path and Database, and it appears during main, so
		// its answer thread starts first.
		Thread answer = Gui.answer(d -> {
			Gui.fill(d, "Path", dir.toString(), "Database", "served");
			Gui.click(d, "Connect");
		});
		DbServer4HSQL.main(null);
		answer.join();
		assertTrue(DbServer4HSQL.frame.getInputTextArea().getText().contains("Server is ready!"));
		DbViewer4HSQL viewer = Gui.open(new DbViewer4HSQL(), d -> {
			// Connects over the network to port 9001 on localhost instead of opening the database
			// files directly.
			Gui.fill(d, "Database", "served", "User", "SA", "Password", "", "Host", "localhost", "Port", "9001");
			Gui.click(d, "Connect");
		});
		assertNull(viewer.getJBatchMenuItem());
		viewer.performQuery("CREATE TABLE S (A INT);\nINSERT INTO S VALUES (1);\nCOMMIT;\nSELECT * FROM S;");
		assertEquals(1, viewer.getTableContent().getRowCount());
		// Shuts down the served database at the end of the test.
		viewer.performQuery("SHUTDOWN");
	}
}
