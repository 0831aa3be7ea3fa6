/*
 * Exercises the PostgreSQL/PostGIS viewer on one shared instance, on a server whose user,
 * password, database, host and port come from environment variables with defaults. start recreates
 * schema vt, sets search_path to it and builds tables with geometry, json, array and raster
 * columns, plus an inherited table, views, an index and a sequence. A second run adds a PL/pgSQL
 * function and keeps the result of calling it. The tests then check the catalog, tree icons, tuple
 * and map frames, properties, source code and constraints. sourceSequencesConstraintsAndSchema
 * switches the schema to public and back to vt before it ends.
 */
package dbviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dbutil.ColumnDescription;
import dbutil.ContentMenuCellRenderer;
import dbutil.GeometryType;
import dbutil.SpatialColumnDescription;
import dbutil.TableCatalog;
import dbutil.TableDescription;

/** The PostgreSQL/PostGIS viewer as its main starts it, on the server that .ci/run starts. */
class PostgreSqlViewerTest {
	@TempDir
	static Path dir;
	static SpatialDbViewer4PostgreSql viewer;
	/**
	 * The first cell after SELECT vt_add(41), kept because any later query replaces the content
	 * table.
	 */
	static Object answer;

	/**
	 * An unset variable gives the default; a set but empty one is returned as it is.
	 */
	static String env(String name, String dflt) {
		String v = System.getenv(name);
		return v == null ? dflt : v;
	}

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", dir.toString());
		viewer = Gui.open(new SpatialDbViewer4PostgreSql(), d -> {
			Gui.fill(d, "User", env("DBVIEWER_PG_USER", "dbviewer"), "Password", env("DBVIEWER_PG_PASSWORD", "dbviewer"),
					"Database", env("DBVIEWER_PG_DB", "dbviewer_test"), "Host", env("DBVIEWER_PG_HOST", "localhost"),
					"Port", env("DBVIEWER_PG_PORT", "5432"));
			Gui.click(d, "Connect");
		});
		// Dropping vt with CASCADE first lets the script run again on a database that holds an
		// earlier run. AddGeometryColumn adds area as the third column of vt_land, and the raster
		// is built 4 pixels wide and 3 high.
		viewer.performQuery("DROP SCHEMA IF EXISTS vt CASCADE;\nCREATE SCHEMA vt;\nSET search_path TO vt, public;\n"
				+ "CREATE TABLE vt_land (id int PRIMARY KEY CHECK (id > 0), name varchar(40) UNIQUE);\n"
				+ "SELECT AddGeometryColumn('vt', 'vt_land', 'area', 4326, 'POLYGON', 2);\n"
				+ "CREATE TABLE vt_city (id int PRIMARY KEY, land int REFERENCES vt_land(id), pos geometry(Point, 4326), info json, tags text[]);\n"
				+ "INSERT INTO vt_land VALUES (1, 'Square', 'SRID=4326;POLYGON((0 0,10 0,10 10,0 10,0 0))');\n"
				+ "INSERT INTO vt_city VALUES (1, 1, 'SRID=4326;POINT(3 4)', '{\"a\": 1}', '{old,big}');\n"
				+ "INSERT INTO vt_city VALUES (2, 1, 'SRID=4326;POINT(7 2)', null, null);\n"
				+ "CREATE INDEX vt_city_idx ON vt_city USING gist(pos);\n"
				+ "CREATE SEQUENCE vt_seq;\n"
				+ "CREATE VIEW vt_view AS SELECT id FROM vt_land;\n"
				+ "CREATE TABLE vt_capital (since int) INHERITS (vt_land);\n"
				+ "TRUNCATE TABLE vt_capital;\n" // a new file node: the inheritance is found by oid
				+ "CREATE MATERIALIZED VIEW vt_mv AS SELECT id FROM vt_land;\n"
				+ "CREATE TABLE vt_rast (rid int PRIMARY KEY, r raster);\n"
				+ "INSERT INTO vt_rast VALUES (1, ST_AddBand(ST_MakeEmptyRaster(4, 3, 0, 3, 1, -1, 0, 0, 4326), '8BUI'::text, 200));");
		// a function body is split off first: its own run
		viewer.performQuery("-- with a body\nCREATE FUNCTION vt_add(x int) RETURNS int AS $$\nBEGIN\n  RETURN x + 1; -- it's one more\nEND;\n"
				+ "$$ LANGUAGE plpgsql;\nSELECT vt_add(41) AS answer;");
		answer = viewer.getContentTable().getValueAt(0, 0);
	}

	static void select(Object... path) {
		viewer.getJTableOverviewTree().setSelectionPath(new TreePath(path));
	}

	@Test
	void scriptWithAddGeometryColumnAndFunctionBody() throws Exception {
		// vt_add(41) returns x + 1, so 42.
		assertEquals("42", answer);
		TableCatalog tables = viewer.getTableCatalog();
		TableDescription land = tables.getTableByName("vt_land");
		assertEquals(3, land.getNumOfColumns(), "the tree follows AddGeometryColumn");
		// The catalog lists tables, views and the materialized view of vt by name, in the order
		// given here.
		assertEquals("vt_capital vt_city vt_land vt_mv vt_rast vt_view", tablesText(tables));
		assertEquals("vt_land", tables.getTableByName("vt_capital").getTypeName(), "the base type of an inherited table");
		// A catalog built directly on the viewer's connection, with vt_land as its fourth
		// argument, lists only that table.
		assertEquals("vt_land", tablesText(new dbutil.postgresql.TableCatalog(viewer.getConnection(), "db", "u", "vt_land", false)));
		viewer.performQuery("CALL set_config('vt.greeting', 'hallo', false);\nSELECT current_setting('vt.greeting')");
		assertEquals("hallo", viewer.getContentTable().getValueAt(0, 0));
	}

	@Test
	void viewDefinitionAndBaseType() throws Exception {
		select(viewer.getTableCatalog(), viewer.getTableCatalog().getTableByName("vt_view"));
		viewer.getJShowViewMenuItem().doClick();
		assertTrue(Gui.showing(TextFrame.class, "vt_view").getInputTextArea().getText().contains("FROM vt_land"));
		select(viewer.getTableCatalog(), viewer.getTableCatalog().getTableByName("vt_capital"));
		List<String> messages = new ArrayList<>();
		Thread answer = Gui.answerMessage(messages);
		viewer.getJShowBaseTypeMenuItem().doClick();
		answer.join();
		assertEquals("vt_land", messages.get(0));
	}

	/**
	 * Joins the names of the catalog's children with single spaces, in catalog order.
	 */
	static String tablesText(TableCatalog tables) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tables.getChildCount(tables); i++)
			names.add(tables.getChild(tables, i).toString());
		return String.join(" ", names);
	}

	@Test
	void catalogIconsRowsTupleAndMap() throws Exception {
		TableDescription city = viewer.getTableCatalog().getTableByName("vt_city");
		SpatialColumnDescription pos = city.getSpatialColumn(0);
		assertEquals(GeometryType.POINT, pos.getGeometryType());
		// The label shows the column name, a marker symbol, the type with its length, and an arrow
		// to the referenced table.
		assertEquals("land: \u25CB int4(10) \u2192 vt_land", city.getColumn(1).toString());
		JTree tree = viewer.getJTableOverviewTree();
		ContentMenuCellRenderer renderer = (ContentMenuCellRenderer) tree.getCellRenderer();
		// Renders the node directly and checks the icon: the first point icon for pos, the key
		// icon for the primary key id.
		renderer.getTreeCellRendererComponent(tree, pos, false, false, true, 0, false);
		assertEquals(ContentMenuCellRenderer.pointIcon[0], renderer.getIcon());
		renderer.getTreeCellRendererComponent(tree, city.getColumn(0), false, false, true, 0, false);
		assertEquals(ContentMenuCellRenderer.keyIcon, renderer.getIcon());

		viewer.show(city);
		// The points (3,4) and (7,2) give x 3, y 2, width 7-3 = 4 and height 4-2 = 2.
		assertEquals(new java.awt.geom.Rectangle2D.Double(3, 2, 4, 2), pos.getEnvelope());
		Gui.click(viewer, "Map");
		assertNotNull(Gui.showing(MapFrame.class, "vt_city"));
		viewer.getContentTable().setRowSelectionInterval(0, 0);
		TupleFrame tuple = city.getEditor();
		// W2, S3 and A4 open columns 2, 3 and 4 of row 0: pos as text, the json value, and the
		// array elements as separate fields.
		Gui.click(tuple, "W2");
		assertEquals("POINT(3 4)", Gui.showing(TextFrame.class, "pos").getInputTextArea().getText().trim());
		Gui.click(tuple, "S3");
		assertEquals("{\"a\": 1}", Gui.showing(TextFrame.class, "info").getInputTextArea().getText().trim());
		Gui.click(tuple, "A4");
		assertEquals(List.of("old", "big"), Gui.texts(Gui.showing(ArrayFrame.class, null)));
	}

	@Test
	void spatialColumnMapAndProperties() throws Exception {
		TableDescription land = viewer.getTableCatalog().getTableByName("vt_land");
		select(viewer.getTableCatalog(), land, land.getSpatialColumn(0));
		// The first item of the spatial column popup, passed to the event handler, opens a map
		// titled table.column for the selected column.
		viewer.eventHandler.actionPerformed(new java.awt.event.ActionEvent(
				Gui.find(viewer.getJSpatialColumnPopupMenu(), javax.swing.JMenuItem.class).get(0), 0, null));
		assertNotNull(Gui.showing(MapFrame.class, "vt_land.area"));
		List<String> messages = new ArrayList<>();
		Thread answer = Gui.answerMessage(messages);
		viewer.showColumnProperties();
		answer.join();
		// The polygon spans 0 to 10 on both axes.
		assertTrue(messages.get(0).contains("Dimension: 2\nSRID: 4326\nGeometry type: POLYGON\nEnvelope: (0.0, 0.0) - (10.0, 10.0)"),
				messages.toString());
		TableDescription city = viewer.getTableCatalog().getTableByName("vt_city");
		answer = Gui.answerMessage(messages);
		// The index properties arrive as a message that names vt_city_idx; it is the second entry
		// in messages.
		viewer.showSpatialIndexProperties(city.getSpatialColumn(0));
		answer.join();
		assertTrue(messages.get(1).contains("vt_city_idx"), messages.toString());
	}

	@Test
	void rasterPropertiesAndImage() throws Exception {
		TableDescription rast = viewer.getTableCatalog().getTableByName("vt_rast");
		ColumnDescription r = rast.getColumn(1);
		assertTrue(r.isRaster());
		// One row of properties for the single raster stored in vt_rast.
		viewer.showRasterProperties(r);
		assertEquals(1, viewer.getTableContent().getRowCount());
		viewer.show(rast);
		viewer.getContentTable().setRowSelectionInterval(0, 0);
		Gui.click(rast.getEditor(), "G1");
		JFrame image = Gui.showing(JFrame.class, "RASTER");
		// The image component has the raster's 4 by 3 pixel size.
		assertEquals(new Rectangle(0, 0, 4, 3), image.getContentPane().getComponent(0).getBounds());
	}

	@Test
	void sourceSequencesConstraintsAndSchema() throws Exception {
		Thread answer = Gui.answer(true, d -> {
			JOptionPane pane = Gui.find(d, JOptionPane.class).get(0);
			// Accepts the first unit the prompt offers; the frame title then shows vt_add with its
			// kind and language.
			pane.setInputValue(pane.getInitialSelectionValue());
			d.setVisible(false);
		});
		viewer.showSourceCode();
		answer.join();
		String source = Gui.showing(TextFrame.class, "vt_add (FUNCTION,PLPGSQL)").getInputTextArea().getText();
		assertTrue(source.contains("RETURN x + 1;"), source);
		viewer.showSequences();
		assertEquals("vt_seq", viewer.getContentTable().getValueAt(0, 2));
		select(viewer.getTableCatalog(), viewer.getTableCatalog().getTableByName("vt_land"));
		viewer.showCheckConstraints();
		// vt_land's check constraint is taken from the last row, with its definition in column 1.
		assertEquals("((id > 0))", viewer.getContentTable().getValueAt(viewer.getContentTable().getRowCount() - 1, 1));
		viewer.showUniqueConstraints();
		assertEquals(1, viewer.getTableContent().getRowCount());
		// The catalog reloads only after reset; under public the vt objects are gone, and back
		// under vt the tables are PostgreSQL-specific descriptions.
		viewer.setCurrentSchema("public");
		viewer.getTableCatalog().reset();
		assertTrue(!tablesText(viewer.getTableCatalog()).contains("vt_land"));
		assertTrue(!tablesText(viewer.getTableCatalog()).contains("vt_view"));
		viewer.setCurrentSchema("vt");
		viewer.getTableCatalog().reset();
		assertInstanceOf(dbutil.postgresql.TableDescription.class, viewer.getTableCatalog().getTableByName("vt_land"));
	}
}
