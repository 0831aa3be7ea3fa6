package zaldetia.oracle;

import java.sql.Connection;

import zaldetia.AbstractSpatialConnection;

/**
 * The spatial connection for Oracle Spatial: converts SDO_GEOMETRY values into shapes,
 * bounding boxes, WKT and, with JTS, geometries.
 */
public class SpatialConnection4Oracle extends AbstractSpatialConnection {

	public SpatialConnection4Oracle(boolean withGeomConversion) {
		sc = new ShapeConversion4Oracle();
		wc = new WKTConversion4Oracle();
		// Without JTS, gc is not assigned here.
		if (withGeomConversion)
			gc = new GeometryConversion4Oracle();
	}

	/**
	 * Sets the connection; it is handed on to the geometry conversion, which creates SDO_GEOMETRY values with it.
	 */
	@Override
	public void setConnection(Connection conn) {
		super.setConnection(conn);
		// The instanceof check also skips the handoff when no geometry conversion was created.
		if (gc instanceof GeometryConversion4Oracle)
			((GeometryConversion4Oracle) gc).setConnection(conn);
	}
}
