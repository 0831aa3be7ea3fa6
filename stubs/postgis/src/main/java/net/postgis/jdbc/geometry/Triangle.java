/*
 * Stand-in: postgis-jdbc ships no class for this PostGIS curve type. Only the members that
 * zaldetia.postgresql.ShapeConversion4PostgreSql calls, and the type number it switches on.
 */
package net.postgis.jdbc.geometry;


public class Triangle extends Polygon {
	public static final int TRIANGLE = 17;

	public Triangle(LinearRing ring) {
		super(new LinearRing[] { ring });
	}

	@Override
	public int getType() {
		return TRIANGLE;
	}

	@Override
	public String getTypeString() {
		return "TRIANGLE";
	}

	public LinearRing getRing() {
		return getRing(0);
	}
}
