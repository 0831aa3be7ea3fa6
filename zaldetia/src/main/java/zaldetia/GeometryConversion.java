package zaldetia;

import org.locationtech.jts.geom.Geometry;

/**
 * Geometrical Conversion 
 * 
 *
 */
public interface GeometryConversion {
	/**
	 * To Geometry object
	 * @param geom needs to be a Geometry of the framework
	 */
	public Geometry toGeometry(Object geom);
	/**
	 * Inverse of toGeometry: returns the framework's own shape, typed as Object.
	 */
	public Object toObject(Geometry geom);
	
}
