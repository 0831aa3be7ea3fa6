package zaldetia.oracle;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of an Oracle MDSYS.SDO_GEOMETRY value, read from its JDBC Struct:
 * the geometry type and its parts (points, lines, polygons) as x/y coordinate lists.
 * Rectangles, circles and arcs are turned into plain coordinate lists.
 */
class SdoGeometry {

	static final int POINT = 1, LINE = 2, POLYGON = 3, COLLECTION = 4, MULTIPOINT = 5, MULTILINE = 6, MULTIPOLYGON = 7;

	/** One part: a point (one ring with one coordinate), a line (one ring) or a polygon (outer ring first). */
	static class Part {
		int kind;
		List<double[]> rings = new ArrayList<double[]>();

		Part(int kind) {
			this.kind = kind;
		}
	}

	int type;
	int srid;
	List<Part> parts = new ArrayList<Part>();

	/**
	 * Reads an SDO_GEOMETRY value.
	 * @param obj the Struct of the value
	 * @return the geometry, or null if obj is null or no Struct
	 */
	static SdoGeometry read(Object obj) {
		if (!(obj instanceof Struct))
			return null;
		try {
			Object[] attrs = ((Struct) obj).getAttributes();
			SdoGeometry g = new SdoGeometry();
			// The thousands digit holds the dimensions and the last two digits hold the type. For
			// example, 3003 is type 3 with 3 ordinates per point; a gtype under 1000 is read as
			// 2D.
			int gtype = toInt(attrs[0]);
			g.type = gtype % 100;
			g.srid = attrs[1] == null ? 0 : toInt(attrs[1]);
			int dims = gtype / 1000 > 0 ? gtype / 1000 : 2;
			double[] ords = toDoubles(attrs[4]);
			double[] info = toDoubles(attrs[3]);
			// SDO_POINT is only used when there is no element info, and only its x and y are kept.
			if (attrs[2] instanceof Struct && (info == null || info.length == 0)) {
				Object[] pt = ((Struct) attrs[2]).getAttributes();
				Part p = new Part(POINT);
				p.rings.add(new double[] { toDouble(pt[0]), toDouble(pt[1]) });
				g.parts.add(p);
				return g;
			}
			if (info == null || ords == null)
				return g;
			Part polygon = null;
			for (int i = 0; i < info.length; i += 3) {
				int etype = (int) info[i + 1], interp = (int) info[i + 2];
				int subElements = 0;
				if (etype == 4 || etype % 1000 == 5) { // compound line or polygon: the next elements form one ring
					subElements = interp;
					interp = 0;
				}
				// Offsets are 1-based. An element ends where the next one starts, and the last one
				// ends at the end of the ordinates.
				int start = (int) info[i] - 1;
				int lastElem = i + 3 * subElements;
				int end = lastElem + 3 < info.length ? (int) info[lastElem + 3] - 1 : ords.length;
				double[] xy = coordinates(ords, start, end, dims);
				if (subElements > 0) {
					List<double[]> pieces = new ArrayList<double[]>();
					for (int k = i + 3; k <= lastElem; k += 3) {
						int s = (int) info[k] - 1;
						int e = k + 3 < info.length && k < lastElem ? (int) info[k + 3] - 1 : end;
						if (k < lastElem)
							e += dims; // sub-elements share their end point with the next one
						pieces.add(expand(coordinates(ords, s, Math.min(e, end), dims), (int) info[k + 2]));
					}
					xy = join(pieces);
					i = lastElem;
				} else {
					xy = expand(xy, interp);
				}
				if (etype == 1) {
					for (int k = 0; k < xy.length; k += 2) {
						Part p = new Part(POINT);
						p.rings.add(new double[] { xy[k], xy[k + 1] });
						g.parts.add(p);
					}
				} else if (etype == 2 || etype == 4) {
					Part p = new Part(LINE);
					p.rings.add(xy);
					g.parts.add(p);
				} else if (etype / 1000 == 2 && polygon != null) {
					polygon.rings.add(xy);
				} else if (etype % 1000 == 3 || etype % 1000 == 5) {
					polygon = new Part(POLYGON);
					polygon.rings.add(xy);
					g.parts.add(polygon);
				}
			}
			return g;
		} catch (SQLException ex) {
			throw new IllegalStateException("SdoGeometry.read: " + ex, ex);
		}
	}

	private static int toInt(Object o) {
		return ((Number) o).intValue();
	}

	private static double toDouble(Object o) {
		return o == null ? Double.NaN : ((Number) o).doubleValue();
	}

	private static double[] toDoubles(Object o) throws SQLException {
		if (o == null)
			return null;
		Object[] values = (Object[]) ((Array) o).getArray();
		double[] d = new double[values.length];
		for (int i = 0; i < d.length; i++)
			d[i] = toDouble(values[i]);
		return d;
	}

	/** x/y pairs of the ordinates from start to end (exclusive), dims ordinates per point */
	private static double[] coordinates(double[] ords, int start, int end, int dims) {
		// A trailing partial point is dropped, and a reversed range gives no points.
		int n = Math.max(0, (end - start) / dims);
		double[] xy = new double[2 * n];
		for (int k = 0; k < n; k++) {
			xy[2 * k] = ords[start + k * dims];
			xy[2 * k + 1] = ords[start + k * dims + 1];
		}
		return xy;
	}

	/** Interpretation 2: circular arcs, 3: rectangle by two corners, 4: circle by three points */
	private static double[] expand(double[] xy, int interp) {
		if (interp == 3 && xy.length == 4)
			return new double[] { xy[0], xy[1], xy[2], xy[1], xy[2], xy[3], xy[0], xy[3], xy[0], xy[1] };
		if (interp == 4 && xy.length == 6) {
			double[] c = center(xy, 0);
			if (c == null)
				return xy;
			double r = Math.hypot(xy[0] - c[0], xy[1] - c[1]);
			// The circle has 37 points in 10-degree steps, starting at angle 0 rather than at a
			// given point.
			double[] circle = new double[2 * 37];
			for (int k = 0; k <= 36; k++) {
				circle[2 * k] = c[0] + r * Math.cos(k * Math.PI / 18);
				circle[2 * k + 1] = c[1] + r * Math.sin(k * Math.PI / 18);
			}
			circle[72] = circle[0]; // closed exactly
			circle[73] = circle[1];
			return circle;
		}
		if (interp == 2 && xy.length >= 6) {
			List<double[]> arcs = new ArrayList<double[]>();
			// Each arc starts 4 ordinates after the previous one, since they share an end point.
			// Leftover points short of a full arc are dropped.
			for (int k = 0; k + 5 < xy.length; k += 4)
				arcs.add(arc(xy, k));
			return join(arcs);
		}
		return xy;
	}

	/** The circle center through the three points at xy[k..k+5], or null if they are collinear */
	private static double[] center(double[] xy, int k) {
		double ax = xy[k], ay = xy[k + 1], bx = xy[k + 2], by = xy[k + 3], cx = xy[k + 4], cy = xy[k + 5];
		double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
		if (d == 0)
			return null;
		double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
		return new double[] { (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d,
				(a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d };
	}

	/** The arc from xy[k] through xy[k+2] to xy[k+4] as points, 16 segments */
	private static double[] arc(double[] xy, int k) {
		double[] c = center(xy, k);
		if (c == null)
			return new double[] { xy[k], xy[k + 1], xy[k + 4], xy[k + 5] };
		double a0 = Math.atan2(xy[k + 1] - c[1], xy[k] - c[0]);
		double a1 = Math.atan2(xy[k + 3] - c[1], xy[k + 2] - c[0]);
		double a2 = Math.atan2(xy[k + 5] - c[1], xy[k + 4] - c[0]);
		double sweep = a2 - a0, toMid = a1 - a0;
		while (sweep < 0)
			sweep += 2 * Math.PI;
		while (toMid < 0)
			toMid += 2 * Math.PI;
		// A middle point outside the counter-clockwise sweep means the arc runs clockwise, so the
		// sweep turns negative.
		if (toMid > sweep) // clockwise
			sweep -= 2 * Math.PI;
		double r = Math.hypot(xy[k] - c[0], xy[k + 1] - c[1]);
		double[] points = new double[2 * 17];
		for (int i = 0; i <= 16; i++) {
			points[2 * i] = c[0] + r * Math.cos(a0 + sweep * i / 16);
			points[2 * i + 1] = c[1] + r * Math.sin(a0 + sweep * i / 16);
		}
		// The end points are taken from the input, so joined arcs meet without rounding gaps.
		points[0] = xy[k];
		points[1] = xy[k + 1];
		points[32] = xy[k + 4];
		points[33] = xy[k + 5];
		return points;
	}

	/** Joins point lists that share their end and start points */
	private static double[] join(List<double[]> pieces) {
		int n = 0;
		for (double[] p : pieces)
			n += p.length;
		// Each piece after the first drops its shared first point, e.g. pieces of 6 and 8
		// ordinates give 12.
		double[] xy = new double[Math.max(0, n - 2 * (pieces.size() - 1))];
		int pos = 0;
		for (double[] p : pieces) {
			int from = pos == 0 ? 0 : 2;
			System.arraycopy(p, from, xy, pos, p.length - from);
			pos += p.length - from;
		}
		return xy;
	}
}
