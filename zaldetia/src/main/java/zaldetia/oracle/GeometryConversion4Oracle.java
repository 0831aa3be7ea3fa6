/*
 * Converts between Oracle MDSYS.SDO_GEOMETRY structs and JTS geometries, in two dimensions only: z
 * values are neither read nor written. On reading, toGeometry lets SdoGeometry.read parse the
 * struct into typed parts holding x/y arrays, toJTS builds a Point, LineString or Polygon from
 * each part, and the SDO type chooses the container. On writing, toObject needs setConnection to
 * have been called, because the structs are created through that connection; non-point geometries
 * are flattened recursively by addElements and addElement into shared element-info and ordinate
 * lists.
 */
package zaldetia.oracle;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

import zaldetia.GeometryConversion;

/**
 * Converts Oracle SDO_GEOMETRY values into JTS geometries and back.
 */
public class GeometryConversion4Oracle implements GeometryConversion {
	/**
	 * Built with default settings, so geometries are created with default precision and an SRID
	 * that toGeometry sets afterwards.
	 */
	protected GeometryFactory gf = new GeometryFactory();

	@Override
	public Geometry toGeometry(Object geom) {
		SdoGeometry g = SdoGeometry.read(geom);
		if (g == null)
			return null;
		Geometry[] parts = new Geometry[g.parts.size()];
		for (int i = 0; i < parts.length; i++)
			parts[i] = toJTS(g.parts.get(i));
		Geometry result;
		switch (g.type) {
		case SdoGeometry.POINT:
		case SdoGeometry.LINE:
		case SdoGeometry.POLYGON:
			// A single-type value with no parts, for example one with null element info or
			// ordinates, becomes an empty collection instead of failing on parts[0].
			result = parts.length == 0 ? gf.createGeometryCollection() : parts[0];
			break;
		case SdoGeometry.MULTIPOINT:
			// The typed copy is what JTS's multi constructors require; it relies on every part
			// having the matching kind.
			result = gf.createMultiPoint(java.util.Arrays.copyOf(parts, parts.length, Point[].class));
			break;
		case SdoGeometry.MULTILINE:
			result = gf.createMultiLineString(java.util.Arrays.copyOf(parts, parts.length, LineString[].class));
			break;
		case SdoGeometry.MULTIPOLYGON:
			result = gf.createMultiPolygon(java.util.Arrays.copyOf(parts, parts.length, Polygon[].class));
			break;
		default:
			result = gf.createGeometryCollection(parts);
		}
		// SRID is 0 when the struct has none, which is also the value toObject writes back as a
		// null SRID.
		result.setSRID(g.srid);
		return result;
	}

	private Coordinate[] toCoordinates(double[] xy) {
		// xy holds x/y pairs, so 6 values give 3 coordinates; an odd trailing value is dropped by
		// the integer division.
		Coordinate[] c = new Coordinate[xy.length / 2];
		for (int i = 0; i < c.length; i++)
			c[i] = new Coordinate(xy[2 * i], xy[2 * i + 1]);
		return c;
	}

	private Geometry toJTS(SdoGeometry.Part part) {
		if (part.kind == SdoGeometry.POINT)
			return gf.createPoint(toCoordinates(part.rings.get(0))[0]);
		if (part.kind == SdoGeometry.LINE)
			return gf.createLineString(toCoordinates(part.rings.get(0)));
		// The first ring is the shell and the rest are holes; a one-ring polygon gets an empty
		// holes array.
		LinearRing[] holes = new LinearRing[part.rings.size() - 1];
		for (int i = 0; i < holes.length; i++)
			holes[i] = gf.createLinearRing(toCoordinates(part.rings.get(i + 1)));
		return gf.createPolygon(gf.createLinearRing(toCoordinates(part.rings.get(0))), holes);
	}

	private Connection conn;

	/**
	 * Sets the connection that creates the SDO_GEOMETRY values of toObject.
	 */
	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Converts a JTS geometry into an MDSYS.SDO_GEOMETRY value: a point in SDO_POINT, all else as
	 * element info triplets and ordinates (exterior rings 1003, interior rings 2003).
	 */
	@Override
	public Object toObject(Geometry geom) {
		if (geom == null)
			return null;
		try {
			// SRID 0 is sent as SQL null, matching the 0 that toGeometry reads for a missing SRID.
			BigDecimal srid = geom.getSRID() == 0 ? null : BigDecimal.valueOf(geom.getSRID());
			if (geom instanceof Point) {
				Object point = conn.createStruct("MDSYS.SDO_POINT_TYPE",
						new Object[] { BigDecimal.valueOf(geom.getCoordinate().x), BigDecimal.valueOf(geom.getCoordinate().y), null });
				// Gtype 2001 is a 2D point: the coordinates go into SDO_POINT with a null third
				// ordinate, so element info and ordinates stay null.
				return conn.createStruct("MDSYS.SDO_GEOMETRY", new Object[] { BigDecimal.valueOf(2001), srid, point, null, null });
			}
			List<BigDecimal> info = new ArrayList<BigDecimal>();
			List<BigDecimal> ordinates = new ArrayList<BigDecimal>();
			// The digit is added to 2000: LineString gives 2002 (and so does a LinearRing),
			// Polygon 2003, MultiPoint 2005, MultiLineString 2006, MultiPolygon 2007, and any
			// other geometry, such as a mixed collection, 2004; the specific multi types are
			// tested before falling through to 4.
			int type = geom instanceof LineString ? 2 : geom instanceof Polygon ? 3 : geom instanceof MultiPoint ? 5
					: geom instanceof MultiLineString ? 6 : geom instanceof MultiPolygon ? 7 : 4;
			// For a single LineString or Polygon this runs once, because getGeometryN(0) is the
			// geometry itself.
			for (int i = 0; i < geom.getNumGeometries(); i++)
				addElements(geom.getGeometryN(i), info, ordinates);
			return conn.createStruct("MDSYS.SDO_GEOMETRY", new Object[] { BigDecimal.valueOf(2000 + type), srid, null,
					info.toArray(new BigDecimal[0]), ordinates.toArray(new BigDecimal[0]) });
		} catch (SQLException ex) {
			throw new IllegalStateException("GeometryConversion4Oracle.toObject: " + ex, ex);
		}
	}

	private void addElements(Geometry geom, List<BigDecimal> info, List<BigDecimal> ordinates) {
		if (geom instanceof Polygon) {
			Polygon pol = (Polygon) geom;
			LinearRing ring = pol.getExteriorRing();
			// Exterior rings are written counterclockwise with etype 1003, and holes clockwise
			// with 2003, reversing a ring when its orientation is the other way.
			addElement(Orientation.isCCW(ring.getCoordinates()) ? ring : ring.reverse(), 1003, info, ordinates);
			for (int i = 0; i < pol.getNumInteriorRing(); i++) {
				ring = pol.getInteriorRingN(i);
				addElement(Orientation.isCCW(ring.getCoordinates()) ? ring.reverse() : ring, 2003, info, ordinates);
			}
		} else if (geom instanceof GeometryCollection)
			for (int i = 0; i < geom.getNumGeometries(); i++)
				addElements(geom.getGeometryN(i), info, ordinates);
		else
			addElement(geom, geom instanceof Point ? 1 : 2, info, ordinates);
	}

	private void addElement(Geometry part, int etype, List<BigDecimal> info, List<BigDecimal> ordinates) {
		// The offset is the 1-based position in ordinates where this element starts; for example,
		// a 5-point exterior ring adds 1,1003,1 and takes ordinates 1–10, so the next ring starts
		// at 11. Interpretation 1 means straight segments.
		info.add(BigDecimal.valueOf(ordinates.size() + 1));
		info.add(BigDecimal.valueOf(etype));
		info.add(BigDecimal.ONE);
		for (Coordinate c : part.getCoordinates()) {
			ordinates.add(BigDecimal.valueOf(c.x));
			ordinates.add(BigDecimal.valueOf(c.y));
		}
	}
}
