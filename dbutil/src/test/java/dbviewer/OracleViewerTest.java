/*
 * Exercises the spatial Oracle viewer on one shared instance, whose database directory is set
 * through a system property inside the temporary folder. start logs in, builds LAND and STADT with
 * geometries, spatial metadata, a spatial index, a view and a sequence, then runs a PL/SQL
 * procedure script and keeps the log. The tests cover the catalog, tuple and map frames, metadata
 * dialogs, stored Java code, script variables and password change. All of them share the database
 * state, so passwordWrongAndChanged sets the password back at its end.
 */
package dbviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dbutil.SpatialColumnDescription;
import dbutil.TableCatalog;
import dbutil.TableDescription;

/** The Oracle viewer as its main starts it, on the Oracle stand-in of stubs/oracle. */
class OracleViewerTest {
	@TempDir
	static Path dir;
	/**
	 * Opened once in start and shared by all tests.
	 */
	static SpatialDbViewer4Oracle viewer;
	/**
	 * A copy of the log taken right after the procedure script, so statements run by later tests
	 * cannot change what plsqlUnitSplitAtSlashLine compares.
	 */
	static String procedureLines;

	/**
	 * The user, database, host and port are fixed; only the password varies, between login, failed
	 * login and password change.
	 */
	static void login(javax.swing.JDialog d, String password) {
		Gui.fill(d, "User", "geodbbuch", "Password", password, "Database", "geodata", "Host", "localhost", "Port", "1521");
		Gui.click(d, "Connect");
	}

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", dir.toString());
		// Has to be set before the viewer opens; it names the subfolder oracle of the temporary
		// directory.
		System.setProperty("oracle.standin.dir", dir.resolve("oracle").toString());
		viewer = Gui.open(new SpatialDbViewer4Oracle(), d -> login(d, "secret"));
		// LAND carries the check and unique constraints that viewSequencesConstraintsAndPlan
		// reads. The points (5,5) and (8,2) in STADT give the envelope (5,2)-(8,5), and the
		// metadata row gives SRID 8307, both checked in catalogRowsTupleAttributesAndMap.
		viewer.performQuery("CREATE TABLE LAND (ID NUMBER PRIMARY KEY CHECK (ID > 0), NAME VARCHAR2(40) UNIQUE, AREA SDO_GEOMETRY);\n"
				+ "CREATE TABLE STADT (ID NUMBER PRIMARY KEY, LAND NUMBER REFERENCES LAND(ID), POS SDO_GEOMETRY);\n"
				+ "INSERT INTO LAND VALUES (1, 'Quadrat', SDO_GEOMETRY(2003, NULL, NULL, SDO_ELEM_INFO_ARRAY(1,1003,3), SDO_ORDINATE_ARRAY(0,0, 10,10)));\n"
				+ "INSERT INTO STADT VALUES (1, 1, SDO_GEOMETRY(2001, NULL, SDO_POINT_TYPE(5, 5, NULL), NULL, NULL));\n"
				+ "INSERT INTO STADT VALUES (2, 1, SDO_GEOMETRY(2001, NULL, SDO_POINT_TYPE(8, 2, NULL), NULL, NULL));\n"
				+ "INSERT INTO USER_SDO_GEOM_METADATA VALUES ('STADT', 'POS', SDO_DIM_ARRAY(SDO_DIM_ELEMENT('X', 0, 100, 0.005), "
				+ "SDO_DIM_ELEMENT('Y', 0, 100, 0.005)), 8307);\n"
				+ "CREATE INDEX STADT_SIDX ON STADT(POS) INDEXTYPE IS MDSYS.SPATIAL_INDEX PARAMETERS ('layer_gtype=POINT');\n"
				+ "CREATE VIEW GROSS AS SELECT * FROM STADT WHERE ID > 1;\n"
				+ "CREATE SEQUENCE STADT_SEQ;\nCOMMIT");
		// a PL/SQL unit ends at a line with '/'; what follows is split at ';'
		viewer.performQuery("CREATE OR REPLACE PROCEDURE NICHTS AS\nBEGIN\n  NULL;\nEND;\n/\nSELECT TEXT FROM USER_SOURCE;\nSELECT 1 FROM DUAL");
		procedureLines = viewer.log;
	}

	static void select(Object... path) {
		// The path runs from the catalog root down to the node, so select(catalog, table) selects
		// a table as a click would; the show...Constraints methods act on that selection.
		viewer.getJTableOverviewTree().setSelectionPath(new TreePath(path));
	}

	@Test
	void catalogRowsTupleAttributesAndMap() throws Exception {
		TableCatalog tables = viewer.getTableCatalog();
		// Three entries: the tables LAND and STADT and the view GROSS.
		assertEquals(3, tables.getChildCount(tables));
		TableDescription stadt = tables.getTableByName("STADT");
		// Column 1 of STADT is the foreign key, so its label ends with an arrow to LAND.
		assertTrue(stadt.getColumn(1).toString().endsWith("\u2192 LAND"));
		SpatialColumnDescription pos = stadt.getSpatialColumn(0);
		viewer.show(stadt);
		assertEquals(2, viewer.getTableContent().getRowCount());
		Gui.click(viewer, "Map");
		MapFrame map = Gui.showing(MapFrame.class, "STADT");
		assertNotNull(map);
		// Row 1 is the city with ID 2; selecting it fills STADT's tuple editor.
		viewer.getContentTable().setRowSelectionInterval(1, 1);
		TupleFrame tuple = stadt.getEditor();
		// W2 opens the geometry in column 2 as a StructFrame, whose labels are the attribute names
		// of SDO_GEOMETRY.
		Gui.click(tuple, "W2");
		List<String> labels = new ArrayList<>();
		for (JLabel l : Gui.find(Gui.showing(StructFrame.class, null), JLabel.class))
			labels.add(l.getText());
		assertTrue(labels.containsAll(List.of("SDO_GTYPE", "SDO_SRID", "SDO_POINT", "SDO_ELEM_INFO", "SDO_ORDINATES")), labels.toString());
		// F1 follows the LAND foreign key; field 1 of LAND's editor is NAME.
		Gui.click(tuple, "F1");
		assertEquals("Quadrat", Gui.texts(tables.getTableByName("LAND").getEditor()).get(1));

		List<String> messages = new ArrayList<>();
		Thread answer = Gui.answerMessage(messages);
		viewer.showSpatialProperties(pos);
		answer.join();
		// The envelope comes from the two points: x runs from 5 to 8 and y from 2 to 5.
		assertTrue(messages.get(0).contains("Dimension: 2\nSRID: 8307\nGeometry type: POINT\nEnvelope: (5.0, 2.0) - (8.0, 5.0)"), messages.toString());
		viewer.showSpatialIndexProperties(pos);
		// Index properties appear in a TupleFrame titled Metadata and not in a modal dialog, so no
		// answer thread is needed.
		assertTrue(Gui.texts(Gui.showing(TupleFrame.class, "Metadata")).contains("STADT_SIDX"));
	}

	@Test
	void plsqlUnitSplitAtSlashLine() {
		// The PL/SQL unit up to the '/' line is one log entry; each following statement is its own
		// entry ending with ';' and a blank line. The final SELECT had no ';' in the script.
		assertTrue(procedureLines.endsWith("CREATE OR REPLACE PROCEDURE NICHTS AS\nBEGIN\n  NULL;\nEND;\n/\n\n"
				+ "SELECT TEXT FROM USER_SOURCE;\n\nSELECT 1 FROM DUAL;\n\n"), procedureLines);
	}

	@Test
	void viewSequencesConstraintsAndPlan() throws Exception {
		// Removes the schema prefix and quotes, collapses whitespace, and maps the stored cast of
		// 1 and the expanded column list back, so the view text matches however the database
		// stores it.
		assertEquals("SELECT * FROM STADT WHERE ID > 1", viewer.determineViewDefinition("GROSS").replaceAll("\"?GEODBBUCH\"?\\.|\"", "").replaceAll("\\s+", " ").replace("ID > CAST(1 AS DECFLOAT)", "ID > 1").replace("SELECT STADT.ID, STADT.LAND, STADT.POS", "SELECT *"));
		viewer.showSequences();
		assertEquals("STADT_SEQ", viewer.getContentTable().getValueAt(0, 0));
		select(viewer.getTableCatalog(), viewer.getTableCatalog().getTableByName("LAND"));
		viewer.showCheckConstraints();
		// The constraint type column of LAND's check constraint holds C.
		assertEquals("C", viewer.getContentTable().getValueAt(0, 1));
		viewer.showUniqueConstraints();
		// Column 3 of the unique constraint row names the constrained column NAME.
		assertEquals("NAME", viewer.getContentTable().getValueAt(0, 3));
		viewer.performQuery("EXPLAIN PLAN FOR SELECT * FROM STADT WHERE ID = 1");
		assertTrue(viewer.getTableContent().getRowCount() > 3);
		assertEquals("PLAN", viewer.getContentTable().getColumnName(1));
		// EXECUTE SET stores a value in @greeting; a WITH query then reads it back in the same
		// script.
		viewer.performQuery("EXECUTE SET(@greeting, 'hallo');\nWITH G AS (SELECT @greeting AS G FROM DUAL) SELECT G FROM G");
		assertEquals("hallo", viewer.getContentTable().getValueAt(0, 0));
	}

	/**
	 * The name prompt is a JOptionPane, so message is true; setting the input value and hiding the
	 * dialog ends its modal loop with that name as the answer.
	 */
	static void storeJava(String name, String source) throws Exception {
		Thread answer = Gui.answer(true, d -> {
			Gui.find(d, JOptionPane.class).get(0).setInputValue(name);
			d.setVisible(false);
		});
		viewer.getJInputTextArea().setText(source);
		viewer.storeJavaCode();
		answer.join();
	}

	@Test
	void programsSourcesAndErrors() throws Exception {
		storeJava("Hallo", "public class Hallo {\n  static String hi() { return \"hi\"; }\n}");
		Thread answer = Gui.answer(true, d -> {
			JOptionPane pane = Gui.find(d, JOptionPane.class).get(0);
			pane.setInputValue("Hallo : JAVA SOURCE");
			d.setVisible(false);
		});
		viewer.showSourceCode();
		answer.join();
		assertEquals("public class Hallo {\n  static String hi() { return \"hi\"; }\n}",
				Gui.showing(TextFrame.class, "Hallo : JAVA SOURCE").getInputTextArea().getText().trim());

		// Without failed units the error label stays empty.
		viewer.showErrorNum();
		assertEquals("", viewer.getJErrorLabel().getText());
		// Broken refers to an undefined y, so storing it raises the error count on the label to 1.
		storeJava("Broken", "public class Broken {\n  public static int x() { return y; }\n}");
		assertEquals("Errors: 1", viewer.getJErrorLabel().getText());
		answer = Gui.answer(true, d -> {
			JOptionPane pane = Gui.find(d, JOptionPane.class).get(0);
			// Accepts the first unit the prompt offers, here the failing Broken.
			pane.setInputValue(pane.getInitialSelectionValue());
			d.setVisible(false);
		});
		viewer.showSourceCodeErrors();
		answer.join();
		assertTrue(viewer.errorFrame.getInputTextArea().getText().contains("cannot find symbol"));
		// The source frame selects the line the compiler error points to.
		assertEquals("  public static int x() { return y; }", viewer.errorSourceFrame.getInputTextArea().getSelectedText());
		// Storing a version that compiles clears the error label again.
		storeJava("Broken", "public class Broken {\n  public static int x() { return 0; }\n}");
		assertEquals("", viewer.getJErrorLabel().getText());

		answer = Gui.answer(true, d -> {
			Gui.find(d, JOptionPane.class).get(0).setInputValue("Hallo");
			d.setVisible(false);
		});
		viewer.dropJavaCode();
		answer.join();
		// After the drop no source line named Hallo is left.
		viewer.performQuery("SELECT COUNT(*) FROM USER_SOURCE WHERE NAME = 'Hallo'");
		assertEquals("0", viewer.getContentTable().getValueAt(0, 0));
	}

	@Test
	void loadProgramAsksForItsVariables() throws Exception {
		Path script = Files.writeString(dir.resolve("prog.sql"), "SELECT * FROM STADT WHERE ID = &nr AND LAND = &nrland;");
		// The file chooser's dialog holds no JOptionPane, so a non-message answer catches it.
		Thread chooser = Gui.answer(d -> {
			JFileChooser fc = Gui.find(d, JFileChooser.class).get(0);
			fc.setSelectedFile(script.toFile());
			fc.approveSelection();
		});
		List<String> values = new ArrayList<>(List.of("2", "1"));
		// Each Gui.answer handles one dialog, so this thread starts a new answer after each join;
		// the values 2 and 1 are taken in the order &nr, &nrland are asked.
		Thread asks = new Thread(() -> {
			for (int i = 0; i < 2; i++)
				try {
					Gui.answer(true, d -> {
						Gui.find(d, JOptionPane.class).get(0).setInputValue(values.remove(0));
						d.setVisible(false);
					}).join();
				} catch (InterruptedException e) {
					return;
				}
		});
		asks.start();
		// "&" marks the variables whose values the loaded script asks for.
		viewer.loadScript("&");
		chooser.join();
		asks.join();
		assertEquals("SELECT * FROM STADT WHERE ID = 2 AND LAND = 1;", viewer.getJInputTextArea().getText());
	}

	@Test
	void passwordWrongAndChanged() throws Exception {
		List<String> messages = new ArrayList<>();
		SpatialDbViewer4Oracle other = new SpatialDbViewer4Oracle();
		Thread answer = Gui.answer(d -> login(d, "falsch"));
		Thread error = Gui.answerMessage(messages);
		Gui.open(other, null);
		answer.join();
		error.join();
		// Exactly one message, the login error.
		assertEquals(1, messages.size(), "the error dialog");
		assertNull(other.getConnection());
		// The shared viewer changes the password, the second viewer logs in with it, then the
		// original password is set again for the remaining tests.
		changePassword("neu");
		answer = Gui.answer(d -> login(d, "neu"));
		assertTrue(other.connect());
		answer.join();
		changePassword("secret");
	}

	/**
	 * The CHANGE_PASSWORD item opens a modal dialog with a Password field and a Change button, so
	 * the answer has to be running before the click.
	 */
	static void changePassword(String password) throws Exception {
		Thread answer = Gui.answer(d -> {
			Gui.fill(d, "Password", password);
			Gui.click(d, "Change");
		});
		Gui.menuItem(viewer, "CHANGE_PASSWORD").doClick();
		answer.join();
	}
}
