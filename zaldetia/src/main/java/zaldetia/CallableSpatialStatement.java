package zaldetia;

import java.awt.geom.Rectangle2D;
import java.sql.CallableStatement;
import java.sql.SQLException;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Spatial extension for the interface {@link java.sql.CallableStatement}
 * 
 *
 */
public interface CallableSpatialStatement extends CallableStatement, PreparedSpatialStatement {

	/**
	 * Returns the parameter value as a database specific shape with static type Object. Its
	 * runtime class depends on the implementing driver, so callers must cast it or pass it to a
	 * conversion interface. Indexes start at 1, as in CallableStatement.
	 */
	public Object getShape(int parameterIndex) throws SQLException;
	/**
	 * Same value as getShape(int), looked up by parameter name instead of position.
	 */
	public Object getShape(String parameterName) throws SQLException;

	/**
	 * Returns only the bounding rectangle of the shape parameter, as a java.awt Rectangle2D, not
	 * the shape itself. Indexes start at 1.
	 */
	public Rectangle2D getMBR(int parameterIndex) throws SQLException;
	/**
	 * Named counterpart of getMBR(int). For the same parameter, both forms are expected to give
	 * the same rectangle.
	 */
	public Rectangle2D getMBR(String parameterName) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterIndex column index (starting at 1)
	 */
	public Geometry getGeometry(int parameterIndex) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterIndex column index (starting at 1)
	 */
	public GeometryCollection getGeometryCollection(int parameterIndex) throws SQLException;


	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterIndex column index (starting at 1)
	 */
	public MultiPolygon getMultiPolygon(int parameterIndex) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterIndex column index (starting at 1)
	 */
	public MultiLineString getMultiLineString(int parameterIndex) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterIndex column index (starting at 1)
	 */
	public MultiPoint getMultiPoint(int parameterIndex) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterIndex column index (starting at 1)
	 */
	public Polygon getPolygon(int parameterIndex) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterIndex column index (starting at 1)
	 */
	public LineString getLineString(int parameterIndex) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterIndex column index (starting at 1)
	 */
	public Point getPoint(int parameterIndex) throws SQLException;


	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterName column name
	 */
	public Geometry getGeometry(String parameterName) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterName column name
	 */
	public GeometryCollection getGeometryCollection(String parameterName) throws SQLException;


	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterName column name
	 */
	public MultiPolygon getMultiPolygon(String parameterName) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterName column name
	 */
	public MultiLineString getMultiLineString(String parameterName) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterName column name
	 */
	public MultiPoint getMultiPoint(String parameterName) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterName column name
	 */
	public Polygon getPolygon(String parameterName) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterName column name
	 */
	public LineString getLineString(String parameterName) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param parameterName column name
	 */
	public Point getPoint(String parameterName) throws SQLException;

	/**
	 * Sets the geometry parameter to the object of generic shape.
	 * @param parameterName parameter name
	 * @param geom the geometry object
	 */
	public void setGeometry(String parameterName, Geometry geom) throws SQLException;

}
