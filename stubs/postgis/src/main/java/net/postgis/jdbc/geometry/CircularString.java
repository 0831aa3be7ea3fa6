/*
 * Stand-in: postgis-jdbc ships no class for this PostGIS curve type. Only the members that
 * zaldetia.postgresql.ShapeConversion4PostgreSql calls, and the type number it switches on.
 */
package net.postgis.jdbc.geometry;


public class CircularString extends LineString {
	public static final int CIRCULARSTRING = 8;

	public CircularString(Point[] points) {
		super(points);
	}

	@Override
	public int getType() {
		return CIRCULARSTRING;
	}

	@Override
	public String getTypeString() {
		return "CIRCULARSTRING";
	}
}
