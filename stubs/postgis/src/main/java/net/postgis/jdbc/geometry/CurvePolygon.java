/*
 * Stand-in: postgis-jdbc ships no class for this PostGIS curve type. Only the members that
 * zaldetia.postgresql.ShapeConversion4PostgreSql calls, and the type number it switches on.
 */
package net.postgis.jdbc.geometry;

import java.sql.SQLException;

public class CurvePolygon extends ComposedGeom {
	public static final int CURVEPOLYGON = 10;

	public CurvePolygon(Geometry[] parts) {
		super(CURVEPOLYGON, parts);
	}

	@Override
	public int getType() {
		return CURVEPOLYGON;
	}

	@Override
	public String getTypeString() {
		return "CURVEPOLYGON";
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
