/*
 * Feeds PGgeometry values built from WKT straight to ShapeConversion4PostgreSql, with no database.
 * eachKind checks the Java2D type that each geometry kind becomes, down to a collection nested in
 * a collection. boundingBoxOfAllPoints checks the boxes that toRectangle2D builds from every point
 * of a geometry.
 */
package zaldetia.postgresql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import net.postgis.jdbc.PGgeometry;

import org.junit.jupiter.api.Test;

/** The Java shapes of each PostGIS geometry kind and their bounding boxes. */
class ShapeConversionTest {
	/**
	 * One converter is shared by both tests.
	 */
	ShapeConversion4PostgreSql sc = new ShapeConversion4PostgreSql(null, "");

	Object shape(String wkt) throws Exception {
		return sc.toShape(new PGgeometry(wkt));
	}

	@Test
	void eachKind() throws Exception {
		assertEquals(new Point2D.Double(1, 2), shape("POINT(1 2)"));
		GeneralPath line = (GeneralPath) shape("LINESTRING(0 0,4 0,4 4)");
		// Rectangle2D equality compares coordinates, so the path bounds must be exactly 0..4 by
		// 0..4.
		assertEquals(new Rectangle2D.Double(0, 0, 4, 4), line.getBounds2D());
		Area polygon = (Area) shape("POLYGON((0 0,10 0,10 10,0 10,0 0),(2 2,2 4,4 4,4 2,2 2))");
		assertTrue(polygon.contains(1, 1));
		assertFalse(polygon.contains(3, 3), "hole");
		// A multipoint becomes a Point2D[], compared element by element.
		assertArrayEquals(new Point2D[] { new Point2D.Double(1, 1), new Point2D.Double(2, 2) }, (Point2D[]) shape("MULTIPOINT(1 1,2 2)"));
		GeneralPath lines = (GeneralPath) shape("MULTILINESTRING((0 0,1 1),(5 5,6 7))");
		// The two lines stay separate paths, and the box spans 0..6 by 0..7.
		assertEquals(new Rectangle2D.Double(0, 0, 6, 7), lines.getBounds2D());
		Area[] polygons = (Area[]) shape("MULTIPOLYGON(((0 0,1 0,1 1,0 0)),((5 5,6 5,6 6,5 5)))");
		assertEquals(2, polygons.length);
		// (5.8,5.2) lies under the diagonal of the second triangle (5 5, 6 5, 6 6).
		assertTrue(polygons[1].contains(5.8, 5.2));
		// Multi kinds inside a collection keep their own array type, and a nested collection
		// becomes a nested Object[].
		Object[] collection = (Object[]) shape("GEOMETRYCOLLECTION(POINT(1 2),LINESTRING(0 0,1 1),POLYGON((0 0,1 0,1 1,0 0)),"
				+ "MULTIPOINT(3 3),GEOMETRYCOLLECTION(POINT(9 9)))");
		assertEquals(new Point2D.Double(1, 2), collection[0]);
		assertInstanceOf(GeneralPath.class, collection[1]);
		assertInstanceOf(Area.class, collection[2]);
		assertInstanceOf(Point2D[].class, collection[3]);
		assertEquals(new Point2D.Double(9, 9), ((Object[]) collection[4])[0]);
	}

	@Test
	void boundingBoxOfAllPoints() throws Exception {
		// All member points span x -1..5 and y 0..9, which gives width 6 and height 9.
		assertEquals(new Rectangle2D.Double(-1, 0, 6, 9),
				sc.toRectangle2D(new PGgeometry("GEOMETRYCOLLECTION(POINT(-1 9),LINESTRING(0 0,5 3))")));
		// A single point gives a zero-size box at that point, not null.
		assertEquals(new Rectangle2D.Double(3, 4, 0, 0), sc.toRectangle2D(new PGgeometry("POINT(3 4)")));
	}
}
