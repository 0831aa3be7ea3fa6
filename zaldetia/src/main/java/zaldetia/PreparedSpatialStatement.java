package zaldetia;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.locationtech.jts.geom.Geometry;

/**
 * Spatial extension for the interface {@link java.sql.PreparedStatement}
 * 
 *
 */
public interface PreparedSpatialStatement extends PreparedStatement, SpatialStatement {

	/**
	 * Sets the geometry parameter to the object of generic shape.
	 * @param parameterIndex parameter index (starting with 1)
	 * @param geom the geometry object
	 */
	public void setGeometry(int parameterIndex, Geometry geom) throws SQLException;

}
