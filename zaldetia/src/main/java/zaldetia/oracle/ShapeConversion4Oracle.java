/*
 * Turns a geometry value, read by SdoGeometry.read into parts that each have a kind and rings of
 * flat x,y ordinate arrays, into Java2D objects or a bounding box. toShape picks the result type
 * from the geometry type and converts each part through the private toShape(Part). That method
 * builds a point, an open path from toPath, or an even-odd Area for polygons. toRectangle2D
 * ignores kinds and walks every ordinate pair of every ring.
 */
package zaldetia.oracle;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import zaldetia.ShapeConversion;

/**
 * Converts Oracle SDO_GEOMETRY values into Java shapes, like ShapeConversion4PostgreSql:
 * Point2D for a point, GeneralPath for a line or multi line, Area for a polygon,
 * arrays for multi points and multi polygons, and Object[] for a collection.
 */
public class ShapeConversion4Oracle implements ShapeConversion {

	@Override
	public Rectangle2D toRectangle2D(Object shape) {
		// A null from read means the value could not be read, and the method returns null instead
		// of throwing.
		SdoGeometry g = SdoGeometry.read(shape);
		if (g == null)
			return null;
		// rect stays null until the first pair, so the box starts at a real point rather than the
		// origin, and a geometry without coordinates yields null. Example: pairs (0,0), (5,5),
		// (10,0) give a zero-size box at (0,0) that grows to Rectangle2D(0,0,10,5).
		Rectangle2D rect = null;
		for (SdoGeometry.Part part : g.parts)
			for (double[] xy : part.rings)
				for (int i = 0; i + 1 < xy.length; i += 2) {
					if (rect == null)
						rect = new Rectangle2D.Double(xy[i], xy[i + 1], 0, 0);
					else
						rect.add(xy[i], xy[i + 1]);
				}
		return rect;
	}

	@Override
	public Object toShape(Object shape) {
		SdoGeometry g = SdoGeometry.read(shape);
		// An empty part list returns null here, which also keeps the parts.get(0) calls below from
		// failing.
		if (g == null || g.parts.isEmpty())
			return null;
		switch (g.type) {
		// Single geometries use only their first part, and any further parts are dropped.
		case SdoGeometry.POINT:
		case SdoGeometry.LINE:
		case SdoGeometry.POLYGON:
			return toShape(g.parts.get(0));
		case SdoGeometry.MULTIPOINT:
			// Each converted part is cast to Point2D, so a part of another kind throws
			// ClassCastException.
			Point2D[] points = new Point2D[g.parts.size()];
			for (int i = 0; i < points.length; i++)
				points[i] = (Point2D) toShape(g.parts.get(i));
			return points;
		case SdoGeometry.MULTILINE:
			// connect false starts each line with its own moveTo, so no segment joins the end of
			// one line to the start of the next.
			GeneralPath path = new GeneralPath();
			for (SdoGeometry.Part part : g.parts)
				path.append((GeneralPath) toShape(part), false);
			return path;
		case SdoGeometry.MULTIPOLYGON:
			Area[] areas = new Area[g.parts.size()];
			for (int i = 0; i < areas.length; i++)
				areas[i] = (Area) toShape(g.parts.get(i));
			return areas;
		// Any other type, including a collection, gives an Object[] in part order that mixes
		// Point2D, GeneralPath and Area.
		default:
			ArrayList<Object> shapes = new ArrayList<Object>();
			for (SdoGeometry.Part part : g.parts)
				shapes.add(toShape(part));
			return shapes.toArray();
		}
	}

	/**
	 * Needs at least one pair, or xy[1] throws. The path is left open, and the Area built from it
	 * closes each ring.
	 */
	private GeneralPath toPath(double[] xy) {
		GeneralPath path = new GeneralPath();
		path.moveTo(xy[0], xy[1]);
		for (int i = 2; i + 1 < xy.length; i += 2)
			path.lineTo(xy[i], xy[i + 1]);
		return path;
	}

	private Object toShape(SdoGeometry.Part part) {
		// Every part must have at least one ring, and a point uses only the first pair of it.
		double[] first = part.rings.get(0);
		if (part.kind == SdoGeometry.POINT)
			return new Point2D.Double(first[0], first[1]);
		if (part.kind == SdoGeometry.LINE)
			return toPath(first);
		// Every kind other than point and line is built as a polygon. The even-odd rule makes an
		// inner ring a hole whatever its direction, so a 0..10 square with a 2..4 inner square
		// contains (1,1) but not (3,3).
		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		for (double[] ring : part.rings)
			path.append(toPath(ring), false);
		return new Area(path);
	}
}
