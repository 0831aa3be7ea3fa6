/*
 * Opens one viewer and connects it first to PostgreSQL, using login values from environment
 * variables or their defaults, and then to Oracle. It checks that Execute runs the typed statement
 * against whichever database node is selected in the overview tree. After a disconnect it checks
 * that the remaining database becomes current and still holds the table made earlier.
 */
package dbviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dbutil.ComposedTableCatalog;

/** One window for PostgreSQL and the Oracle stand-in: the actions reach the database that was clicked. */
class SpatialDbViewerTest {
	/**
	 * Both the home folder and the Oracle data folder point here, so settings and database files
	 * land in a folder JUnit creates for this class.
	 */
	@TempDir
	static Path dir;

	/**
	 * The answering threads start before viewer.connect() because they act on dialogs that appear
	 * while it runs. The first sets the chosen system in the option pane; the second fills the
	 * login label/value pairs and clicks Connect. Joining waits for both threads.
	 */
	static void connect(SpatialDbViewer viewer, String dbms, String... login) throws Exception {
		Thread which = Gui.answer(true, d -> {
			Gui.find(d, JOptionPane.class).get(0).setValue(dbms);
			d.setVisible(false);
		});
		Thread dialog = Gui.answer(d -> {
			Gui.fill(d, login);
			Gui.click(d, "Connect");
		});
		assertTrue(viewer.connect());
		which.join();
		dialog.join();
	}

	@Test
	void twoDatabasesOneNodeEach() throws Exception {
		System.setProperty("user.home", dir.toString());
		System.setProperty("oracle.standin.dir", dir.toString());
		SpatialDbViewer viewer = Gui.open(new SpatialDbViewer(), null);
		connect(viewer, "PostgreSQL", "User", PostgreSqlViewerTest.env("DBVIEWER_PG_USER", "dbviewer"),
				"Password", PostgreSqlViewerTest.env("DBVIEWER_PG_PASSWORD", "dbviewer"),
				"Database", PostgreSqlViewerTest.env("DBVIEWER_PG_DB", "dbviewer_test"),
				"Host", PostgreSqlViewerTest.env("DBVIEWER_PG_HOST", "localhost"), "Port", PostgreSqlViewerTest.env("DBVIEWER_PG_PORT", "5432"));
		connect(viewer, "Oracle", "User", "geodbbuch", "Password", "secret", "Database", "multi", "Host", "localhost", "Port", "1521");
		ComposedTableCatalog databases = viewer.databases;
		// Children follow connection order, so index 0 is PostgreSQL and index 1 is Oracle.
		assertEquals(2, databases.getChildCount(databases));
		SpatialDb pg = (SpatialDb) databases.getChild(databases, 0);
		SpatialDb oracle = (SpatialDb) databases.getChild(databases, 1);
		assertEquals("Oracle: geodbbuch@multi", oracle.toString());

		// With Oracle selected, one new table in its catalog and the user GEODBBUCH (the login
		// upper-cased) show that both statements went there.
		viewer.getJTableOverviewTree().setSelectionPath(new TreePath(new Object[] { databases, oracle }));
		viewer.getJInputTextArea().setText("CREATE TABLE ORT (ID NUMBER PRIMARY KEY, POS SDO_GEOMETRY)");
		Gui.click(viewer, "Execute");
		assertEquals(1, oracle.getTableCatalog().getChildCount(oracle.getTableCatalog()));
		viewer.getJInputTextArea().setText("SELECT USER AS WHO FROM DUAL");
		Gui.click(viewer, "Execute");
		assertEquals("GEODBBUCH", viewer.getContentTable().getValueAt(0, 0));

		viewer.getJTableOverviewTree().setSelectionPath(new TreePath(new Object[] { databases, pg }));
		viewer.getJInputTextArea().setText("SELECT current_database() AS who");
		Gui.click(viewer, "Execute");
		assertEquals(PostgreSqlViewerTest.env("DBVIEWER_PG_DB", "dbviewer_test"), viewer.getContentTable().getValueAt(0, 0));

		// Disconnect removes the PostgreSQL node selected last; the count on ORT then shows the
		// Oracle connection still answers.
		viewer.getJDisconnectMenuItem().doClick();
		assertEquals(1, databases.getChildCount(databases));
		assertEquals(oracle, viewer.db, "the remaining database is the current one");
		viewer.getJTableOverviewTree().setSelectionPath(new TreePath(new Object[] { databases, oracle }));
		viewer.getJInputTextArea().setText("SELECT COUNT(*) AS N FROM ORT");
		Gui.click(viewer, "Execute");
		assertEquals("0", viewer.getContentTable().getValueAt(0, 0));
	}
}
