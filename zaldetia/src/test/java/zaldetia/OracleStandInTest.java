/*
 * Runs the Oracle spatial connection on an Oracle thin URL, with its data directory set through a
 * system property to a new temporary directory. connect creates table GEO with seven SDO_GEOMETRY
 * rows. shapesBoxesAndTexts reads them back in ID order as shapes, boxes, WKT and JTS geometries.
 * setAndUpdateGeometryReadBackEqual inserts JTS geometries at IDs 10 and up and then updates one
 * in place. Both tests share the static connection and table, and the ID filters keep their rows
 * apart.
 */
package zaldetia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zaldetia.oracle.SpatialConnection4Oracle;

/** SDO_GEOMETRY values through the library, on the Oracle stand-in of stubs/oracle. */
class OracleStandInTest {
	static SpatialConnection conn;

	@BeforeAll
	static void connect() throws Exception {
		// The directory is set before getConnection, and each run gets a new one.
		System.setProperty("oracle.standin.dir", Files.createTempDirectory("oracle").toString());
		conn = SpatialDriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:geodata", "geodbbuch", "secret");
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE GEO (ID NUMBER PRIMARY KEY, GEOM SDO_GEOMETRY)");
			stmt.execute("INSERT INTO GEO VALUES (1, SDO_GEOMETRY(2001, NULL, SDO_POINT_TYPE(3, 4, NULL), NULL, NULL))");
			stmt.execute("INSERT INTO GEO VALUES (2, SDO_GEOMETRY(2002, NULL, NULL, SDO_ELEM_INFO_ARRAY(1,2,1), "
					+ "SDO_ORDINATE_ARRAY(0,0, 5,5, 10,0)))");
			stmt.execute("INSERT INTO GEO VALUES (3, SDO_GEOMETRY(2003, NULL, NULL, SDO_ELEM_INFO_ARRAY(1,1003,1, 11,2003,1), "
					+ "SDO_ORDINATE_ARRAY(0,0, 10,0, 10,10, 0,10, 0,0, 2,2, 2,4, 4,4, 4,2, 2,2)))");
			// The first element has only the two pairs (0 0) and (2 2), yet it reads back as the
			// five-point rectangle in the MULTIPOLYGON text below.
			stmt.execute("INSERT INTO GEO VALUES (4, SDO_GEOMETRY(2007, NULL, NULL, SDO_ELEM_INFO_ARRAY(1,1003,3, 5,1003,1), "
					+ "SDO_ORDINATE_ARRAY(0,0, 2,2, 5,5, 8,5, 8,8, 5,5)))");
			// The element offsets 1, 3 and 7 are 1-based positions in the ordinate array: 1 is
			// (9,9), 3 starts the line (0 0, 1 1) and 7 starts the triangle (0 0, 4 0, 4 4, 0 0).
			stmt.execute("INSERT INTO GEO VALUES (5, SDO_GEOMETRY(2004, NULL, NULL, SDO_ELEM_INFO_ARRAY(1,1,1, 3,2,1, 7,1003,1), "
					+ "SDO_ORDINATE_ARRAY(9,9, 0,0, 1,1, 0,0, 4,0, 4,4, 0,0)))");
			stmt.execute("INSERT INTO GEO VALUES (6, SDO_GEOMETRY(2002, NULL, NULL, SDO_ELEM_INFO_ARRAY(1,4,2, 1,2,1, 3,2,2), "
					+ "SDO_ORDINATE_ARRAY(0,0, 2,0, 4,2, 6,0)))");
			stmt.execute("INSERT INTO GEO VALUES (7, SDO_GEOMETRY(2003, NULL, NULL, SDO_ELEM_INFO_ARRAY(1,1003,4), "
					+ "SDO_ORDINATE_ARRAY(0,-2, 2,0, 0,2)))");
		}
	}

	@Test
	void shapesBoxesAndTexts() throws Exception {
		assertInstanceOf(SpatialConnection4Oracle.class, conn);
		SpatialResultSet rs = conn.createSpatialStatement().executeSpatialQuery("SELECT GEOM FROM GEO ORDER BY ID");
		// The column metadata must report STRUCT with the type name MDSYS.SDO_GEOMETRY.
		assertEquals(Types.STRUCT, rs.getMetaData().getColumnType(1));
		assertEquals("MDSYS.SDO_GEOMETRY", rs.getMetaData().getColumnTypeName(1));

		assertTrue(rs.next());
		assertEquals(new Point2D.Double(3, 4), rs.getShape(1));
		assertEquals("POINT (3 4)", rs.getWKT(1));

		assertTrue(rs.next());
		assertInstanceOf(GeneralPath.class, rs.getShape(1));
		// The three pairs span x 0..10 and y 0..5.
		assertEquals(new Rectangle2D.Double(0, 0, 10, 5), rs.getMBR(1));
		assertEquals("LINESTRING (0 0, 5 5, 10 0)", rs.getWKT(1));

		assertTrue(rs.next());
		Area polygon = (Area) rs.getShape(1);
		assertTrue(polygon.contains(1, 1));
		assertTrue(!polygon.contains(3, 3), "the hole is not part of the area");
		assertEquals(new Rectangle2D.Double(0, 0, 10, 10), rs.getMBR(1));
		assertEquals("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))", rs.getWKT(1));
		// The JTS polygon keeps the hole as its single interior ring.
		assertEquals(1, rs.getPolygon(1).getNumInteriorRing());

		assertTrue(rs.next());
		Area[] areas = (Area[]) rs.getShape(1);
		assertEquals(2, areas.length);
		// areas[0] is the 0..2 box, so it holds (1,1) but not (6,7).
		assertArrayEquals(new boolean[] { true, false }, new boolean[] { areas[0].contains(1, 1), areas[0].contains(6, 7) });
		// The box covers both parts: 0..8 in both directions.
		assertEquals(new Rectangle2D.Double(0, 0, 8, 8), rs.getMBR(1));
		assertEquals("MULTIPOLYGON (((0 0, 2 0, 2 2, 0 2, 0 0)), ((5 5, 8 5, 8 8, 5 5)))", rs.getWKT(1));

		assertTrue(rs.next()); // collection of a point, a line and a polygon
		Object[] parts = (Object[]) rs.getShape(1);
		assertEquals(new Point2D.Double(9, 9), parts[0]);
		assertInstanceOf(GeneralPath.class, parts[1]);
		// (3,1) lies below the diagonal from (0,0) to (4,4), so it is inside the triangle.
		assertTrue(((Area) parts[2]).contains(3, 1));
		assertEquals("GEOMETRYCOLLECTION (POINT (9 9), LINESTRING (0 0, 1 1), POLYGON ((0 0, 4 0, 4 4, 0 0)))", rs.getWKT(1));

		assertTrue(rs.next()); // compound line: a straight segment, then an arc through (4 2)
		// The arc from (2,0) through (4,2) to (6,0) peaks at y 2. The tolerance allows for
		// computed arc points.
		assertEquals(0, rs.getMBR(1).getMinX(), 1e-9);
		assertEquals(6, rs.getMBR(1).getMaxX(), 1e-9);
		assertEquals(2, rs.getMBR(1).getMaxY(), 1e-9);
		// The arc is turned into extra points, so the line has 18 points, more than the four pairs
		// stored.
		assertEquals(18, rs.getLineString(1).getNumPoints());

		assertTrue(rs.next()); // circle through three points: radius 2 around (0 0)
		assertEquals(-2, rs.getMBR(1).getMinX(), 1e-9);
		// The area of a radius-2 circle is 4π, about 12.57, and the 0.1 tolerance allows for the
		// circle being approximated by a polygon.
		assertEquals(4 * Math.PI, rs.getPolygon(1).getArea(), 0.1);
	}

	@Test
	void setAndUpdateGeometryReadBackEqual() throws Exception {
		org.locationtech.jts.io.WKTReader wkt = new org.locationtech.jts.io.WKTReader();
		PreparedSpatialStatement ps = conn.prepareSpatialStatement("INSERT INTO GEO VALUES (?, ?)");
		// These texts come back unchanged only because whole ordinates are written without ".0".
		String[] texts = { "POINT (1 2)", "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))",
				"MULTILINESTRING ((0 0, 1 1), (2 2, 3 3))" };
		for (int i = 0; i < texts.length; i++) {
			ps.setInt(1, 10 + i);
			ps.setGeometry(2, wkt.read(texts[i]));
			ps.executeUpdate();
		}
		SpatialResultSet rs = conn.createSpatialStatement().executeSpatialQuery("SELECT GEOM FROM GEO WHERE ID >= 10 ORDER BY ID");
		for (String text : texts) {
			assertTrue(rs.next());
			assertEquals(text, rs.getWKT(1));
		}
		// updateGeometry and updateRow need a result set created as CONCUR_UPDATABLE.
		rs = conn.createSpatialStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_UPDATABLE)
				.executeSpatialQuery("SELECT ID, GEOM FROM GEO WHERE ID = 10");
		assertTrue(rs.next());
		// The point at ID 10 is replaced by a line.
		rs.updateGeometry(2, wkt.read("LINESTRING (5 5, 6 6)"));
		rs.updateRow();
		rs = conn.createSpatialStatement().executeSpatialQuery("SELECT GEOM FROM GEO WHERE ID = 10");
		assertTrue(rs.next());
		assertEquals("LINESTRING (5 5, 6 6)", rs.getWKT(1));
	}
}
