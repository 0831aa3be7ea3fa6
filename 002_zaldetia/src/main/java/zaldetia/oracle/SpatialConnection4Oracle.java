package zaldetia.oracle;

import zaldetia.AbstractSpatialConnection;

/**
 * The spatial connection for Oracle Spatial: converts SDO_GEOMETRY values into shapes,
 * bounding boxes, WKT and, with JTS, geometries.
 */
public class SpatialConnection4Oracle extends AbstractSpatialConnection {

	public SpatialConnection4Oracle(boolean withGeomConversion) {
		sc = new ShapeConversion4Oracle();
		wc = new WKTConversion4Oracle();
		if (withGeomConversion)
			gc = new GeometryConversion4Oracle();
	}
}
