/*
 * Stand-in: postgis-jdbc ships no class for this PostGIS curve type. Only the members that
 * zaldetia.postgresql.ShapeConversion4PostgreSql calls, and the type number it switches on.
 */
package net.postgis.jdbc.geometry;

import java.sql.SQLException;

public class CompoundCurve extends ComposedGeom {
	public static final int COMPOUNDCURVE = 9;

	public CompoundCurve(Geometry[] parts) {
		super(COMPOUNDCURVE, parts);
	}

	@Override
	public int getType() {
		return COMPOUNDCURVE;
	}

	@Override
	public String getTypeString() {
		return "COMPOUNDCURVE";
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
