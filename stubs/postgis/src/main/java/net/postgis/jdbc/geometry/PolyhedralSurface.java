/*
 * Stand-in: postgis-jdbc ships no class for this PostGIS curve type. Only the members that
 * zaldetia.postgresql.ShapeConversion4PostgreSql calls, and the type number it switches on.
 */
package net.postgis.jdbc.geometry;

import java.sql.SQLException;

public class PolyhedralSurface extends ComposedGeom {
	public static final int POLYHEDRALSURFACE = 15;

	public PolyhedralSurface(Polygon[] parts) {
		super(POLYHEDRALSURFACE, parts);
	}

	@Override
	public int getType() {
		return POLYHEDRALSURFACE;
	}

	@Override
	public String getTypeString() {
		return "POLYHEDRALSURFACE";
	}

	public int numPolygons() {
		return numGeoms();
	}

	public Polygon getPolygon(int i) {
		return (Polygon) getSubGeometry(i);
	}

	@Override
	protected Geometry createSubGeomInstance(String token, boolean haveM) throws SQLException {
		return GeometryBuilder.geomFromString(token, haveM);
	}

	@Override
	protected Geometry[] createSubGeomArray(int n) {
		return new Polygon[n];
	}
}
