/*
 * Works against a live PostgreSQL/PostGIS server whose host, port, database, user and password
 * come from DBVIEWER_PG_* environment variables, with local defaults. connect recreates
 * zaldetia_test with one polygon row. The tests then read and write it through spatial, prepared
 * and callable statements and an updatable result set. Rows 1, 2 and 3 each belong to a single
 * test.
 */
package zaldetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKTReader;

import zaldetia.postgresql.SpatialConnection4PostgreSql;

/** The library as its callers use it, on the PostgreSQL/PostGIS server that .ci/run starts. */
class PostGisTest {
	static SpatialConnection conn;

	/**
	 * Only an unset variable takes the default; an empty value is kept.
	 */
	static String env(String name, String dflt) {
		String v = System.getenv(name);
		return v == null ? dflt : v;
	}

	@BeforeAll
	static void connect() throws Exception {
		conn = SpatialDriverManager.getConnection("jdbc:postgresql://" + env("DBVIEWER_PG_HOST", "localhost") + ":"
				+ env("DBVIEWER_PG_PORT", "5432") + "/" + env("DBVIEWER_PG_DB", "dbviewer_test"),
				env("DBVIEWER_PG_USER", "dbviewer"), env("DBVIEWER_PG_PASSWORD", "dbviewer"));
		try (Statement stmt = conn.createStatement()) {
			// Dropping first lets CREATE TABLE succeed when a table is left from an earlier run.
			stmt.execute("DROP TABLE IF EXISTS zaldetia_test");
			stmt.execute("CREATE TABLE zaldetia_test (id int PRIMARY KEY, geom geometry)");
			stmt.execute("INSERT INTO zaldetia_test VALUES (1, 'POLYGON((0 0,4 0,4 3,0 0))')");
		}
	}

	@AfterAll
	static void close() throws Exception {
		conn.close();
	}

	@Test
	void spatialQueryGivesShapeBoxTextAndGeometry() throws Exception {
		assertInstanceOf(SpatialConnection4PostgreSql.class, conn);
		SpatialResultSet rs = conn.createSpatialStatement().executeSpatialQuery("SELECT geom FROM zaldetia_test WHERE id=1");
		assertTrue(rs.next());
		assertInstanceOf(Area.class, rs.getShape(1));
		// A column can be named by label. The triangle spans 0..4 by 0..3.
		assertEquals(new Rectangle2D.Double(0, 0, 4, 3), rs.getMBR("geom"));
		// PostGIS text has no space after the type or the commas, unlike the Oracle form.
		assertEquals("POLYGON((0 0,4 0,4 3,0 0))", rs.getWKT(1));
		// Column 5 does not exist and "nope" names no column, and both must raise SQLException.
		assertThrows(SQLException.class, () -> rs.getWKT(5));
		assertThrows(SQLException.class, () -> rs.getWKT("nope"));
		Polygon pol = rs.getPolygon(1);
		// JTS equals(Object) compares exact structure, so vertex order matters.
		assertEquals(new WKTReader().read("POLYGON((0 0,4 0,4 3,0 0))"), pol);
		// A PGobject of type geometry built by hand must still pass through the connection's shape
		// conversion as Point2D(3,4).
		org.postgresql.util.PGobject other = new org.postgresql.util.PGobject(); // a geometry the driver does not know
		other.setType("geometry");
		other.setValue("POINT(3 4)");
		assertEquals(new java.awt.geom.Point2D.Double(3, 4), conn.getShapeConversion().toShape(other));
	}

	@Test
	void preparedSetGeometryReadsBackEqual() throws Exception {
		Geometry point = new WKTReader().read("POINT (7 8)");
		PreparedSpatialStatement ps = conn.prepareSpatialStatement("INSERT INTO zaldetia_test VALUES (2, ?)");
		ps.setGeometry(1, point);
		assertEquals(1, ps.executeUpdate());
		SpatialResultSet rs = conn.createSpatialStatement().executeSpatialQuery("SELECT geom FROM zaldetia_test WHERE id=2");
		assertTrue(rs.next());
		assertEquals(point, rs.getGeometry(1));
	}

	@Test
	void callableStatementReturnsGeometry() throws Exception {
		CallableSpatialStatement cs = conn.prepareSpatialCall("{? = call ST_MakeEnvelope(1, 2, 5, 6)}");
		// The function result is registered as Types.OTHER.
		cs.registerOutParameter(1, Types.OTHER);
		cs.execute();
		// ST_MakeEnvelope(1, 2, 5, 6) takes min x, min y, max x, max y, which gives a 4 by 4 box
		// at (1,2).
		assertEquals(new Rectangle2D.Double(1, 2, 4, 4), cs.getMBR(1));
		// Exact equality needs the server's vertex order, which starts at (1,2) and goes up to
		// (1,6).
		assertEquals(new WKTReader().read("POLYGON((1 2,1 6,5 6,5 2,1 2))"), cs.getGeometry(1));
	}

	@Test
	void updateGeometryChangesTheRow() throws Exception {
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("INSERT INTO zaldetia_test VALUES (3, 'POINT(0 0)')");
		}
		// The result set must be updatable for updateGeometry.
		SpatialResultSet rs = conn.createSpatialStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)
				.executeSpatialQuery("SELECT id, geom FROM zaldetia_test WHERE id=3");
		assertTrue(rs.next());
		rs.updateGeometry("geom", new WKTReader().read("LINESTRING (1 1, 2 2)"));
		rs.updateRow();
		rs = conn.createSpatialStatement().executeSpatialQuery("SELECT geom FROM zaldetia_test WHERE id=3");
		assertTrue(rs.next());
		// Reading the row again shows that the line replaced the point.
		assertEquals("LINESTRING(1 1,2 2)", rs.getWKT(1));
	}
}
