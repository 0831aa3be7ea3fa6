/*
 * Renders a geometry value as Well Known Text by reading it through SdoGeometry.read and walking
 * its parts. The append overloads nest from a part to a list of rings to one ordinate list, and
 * each level adds its own parentheses.
 */
package zaldetia.oracle;

import java.util.List;

import zaldetia.WKTConversion;

/**
 * Converts Oracle SDO_GEOMETRY values into Well Known Text.
 */
public class WKTConversion4Oracle implements WKTConversion {

	/**
	 * Indexed both by geometry type and by part kind, and entry 0 is the fallback name.
	 */
	private static final String[] TYPES = { "GEOMETRY", "POINT", "LINESTRING", "POLYGON", "GEOMETRYCOLLECTION",
			"MULTIPOINT", "MULTILINESTRING", "MULTIPOLYGON" };

	@Override
	public String toWKT(Object shape) {
		if (shape == null)
			return "NULL";
		SdoGeometry g = SdoGeometry.read(shape);
		if (g == null)
			return "UNKNOWN";
		// A type number past the end of the table is written as GEOMETRY.
		String type = g.type < TYPES.length ? TYPES[g.type] : TYPES[0];
		if (g.parts.isEmpty())
			return type + " EMPTY";
		StringBuilder wkt = new StringBuilder(type).append(" ");
		// Single types write only their first part. Multi types wrap all parts in one more pair of
		// parentheses, and a collection also puts each part's kind name first, as in
		// "GEOMETRYCOLLECTION (POINT (9 9), LINESTRING (0 0, 1 1), ...)".
		if (g.type == SdoGeometry.POINT || g.type == SdoGeometry.LINE || g.type == SdoGeometry.POLYGON)
			append(wkt, g.parts.get(0));
		else {
			wkt.append("(");
			for (int i = 0; i < g.parts.size(); i++) {
				SdoGeometry.Part part = g.parts.get(i);
				if (i > 0)
					wkt.append(", ");
				if (g.type == SdoGeometry.COLLECTION)
					wkt.append(TYPES[part.kind]).append(" ");
				append(wkt, part);
			}
			wkt.append(")");
		}
		return wkt.toString();
	}

	private void append(StringBuilder wkt, SdoGeometry.Part part) {
		// Only polygons write every ring, which gives the double parentheses. Points and lines
		// write just their first ring.
		if (part.kind == SdoGeometry.POLYGON)
			append(wkt, part.rings);
		else
			append(wkt, part.rings.get(0));
	}

	private void append(StringBuilder wkt, List<double[]> rings) {
		wkt.append("(");
		for (int i = 0; i < rings.size(); i++) {
			if (i > 0)
				wkt.append(", ");
			append(wkt, rings.get(i));
		}
		wkt.append(")");
	}

	private void append(StringBuilder wkt, double[] xy) {
		wkt.append("(");
		for (int i = 0; i + 1 < xy.length; i += 2) {
			if (i > 0)
				wkt.append(", ");
			wkt.append(number(xy[i])).append(" ").append(number(xy[i + 1]));
		}
		wkt.append(")");
	}

	private String number(double d) {
		// Whole values print without ".0", so 3.0 becomes "3" while 2.5 stays "2.5". Values of
		// 1e15 and above in magnitude keep Double.toString, for example "1.0E15", which keeps the
		// long cast exact.
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
	}
}
