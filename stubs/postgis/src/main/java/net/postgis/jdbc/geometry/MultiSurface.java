/*
 * Stand-in: postgis-jdbc ships no class for this PostGIS curve type. Only the members that
 * zaldetia.postgresql.ShapeConversion4PostgreSql calls, and the type number it switches on.
 */
package net.postgis.jdbc.geometry;

import java.sql.SQLException;

public class MultiSurface extends ComposedGeom {
	public static final int MULTISURFACE = 12;

	public MultiSurface(Geometry[] parts) {
		super(MULTISURFACE, parts);
	}

	@Override
	public int getType() {
		return MULTISURFACE;
	}

	@Override
	public String getTypeString() {
		return "MULTISURFACE";
	}

	public int numSurfaces() {
		return numGeoms();
	}

	public Geometry getSurface(int i) {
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
