package zaldetia.oracle;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

import zaldetia.GeometryConversion;

/**
 * Converts Oracle SDO_GEOMETRY values into JTS geometries.
 */
public class GeometryConversion4Oracle implements GeometryConversion {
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
			result = parts.length == 0 ? gf.createGeometryCollection() : parts[0];
			break;
		case SdoGeometry.MULTIPOINT:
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
		result.setSRID(g.srid);
		return result;
	}

	private Coordinate[] toCoordinates(double[] xy) {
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
		LinearRing[] holes = new LinearRing[part.rings.size() - 1];
		for (int i = 0; i < holes.length; i++)
			holes[i] = gf.createLinearRing(toCoordinates(part.rings.get(i + 1)));
		return gf.createPolygon(gf.createLinearRing(toCoordinates(part.rings.get(0))), holes);
	}

	@Override
	public Object toObject(Geometry geom) {
		return null;
	}
}
