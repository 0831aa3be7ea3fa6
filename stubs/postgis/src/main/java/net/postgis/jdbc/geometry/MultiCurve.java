/*
 * Stand-in: postgis-jdbc ships no class for this PostGIS curve type. Only the members that
 * zaldetia.postgresql.ShapeConversion4PostgreSql calls, and the type number it switches on.
 */
package net.postgis.jdbc.geometry;

import java.sql.SQLException;

public class MultiCurve extends ComposedGeom {
	public static final int MULTICURVE = 11;

	public MultiCurve(Geometry[] parts) {
		super(MULTICURVE, parts);
	}

	@Override
	public int getType() {
		return MULTICURVE;
	}

	@Override
	public String getTypeString() {
		return "MULTICURVE";
	}

	public int numCurves() {
		return numGeoms();
	}

	public Geometry getCurve(int i) {
		return (Geometry) getSubGeometry(i);
	}

	@Override
	protected Geometry createSubGeomInstance(String token, boolean haveM) throws SQLException {
		return GeometryBuilder.geomFromString(token, haveM);
	}

	@Override
	protected Geometry[] createSubGeomArray(int n) {
		return new Geometry[n];
	}
}
