/*
 * Stand-in: postgis-jdbc ships no class for this PostGIS curve type. Only the members that
 * zaldetia.postgresql.ShapeConversion4PostgreSql calls, and the type number it switches on.
 */
package net.postgis.jdbc.geometry;

import java.sql.SQLException;

public class TIN extends ComposedGeom {
	public static final int TIN = 16;

	public TIN(Triangle[] parts) {
		super(TIN, parts);
	}

	@Override
	public int getType() {
		return TIN;
	}

	@Override
	public String getTypeString() {
		return "TIN";
	}

	public int numTriangles() {
		return numGeoms();
	}

	public Triangle getTriangle(int i) {
		return (Triangle) getSubGeometry(i);
	}

	@Override
	protected Geometry createSubGeomInstance(String token, boolean haveM) throws SQLException {
		return GeometryBuilder.geomFromString(token, haveM);
	}

	@Override
	protected Geometry[] createSubGeomArray(int n) {
		return new Triangle[n];
	}
}
