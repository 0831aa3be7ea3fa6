package zaldetia;

import java.awt.geom.Rectangle2D;
import java.sql.ResultSet;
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
 * Spatial extension for the interface {@link java.sql.ResultSet}
 * 
 * 
 */
public interface SpatialResultSet extends ResultSet {
	/**
	 * Returns the column's database specific shape as Object. The concrete class depends on the
	 * implementation, so callers must cast it or convert it. Column indexes start at 1, as in
	 * ResultSet.
	 */
	public Object getShape(int column) throws SQLException;
	/**
	 * Name-based form of getShape(int). Names resolve as for the other ResultSet getters.
	 */
	public Object getShape(String column) throws SQLException;
	/**
	 * Bounding rectangle of the column's shape as a java.awt Rectangle2D. Only the rectangle is
	 * returned, not the shape.
	 */
	public Rectangle2D getMBR(int column) throws SQLException;
	/**
	 * Name-based form of getMBR(int).
	 */
	public Rectangle2D getMBR(String column) throws SQLException;
	/**
	 * Column's shape as Well Known Text, the same format WKTConversion produces.
	 */
	public String getWKT(int column) throws SQLException;
	/**
	 * Name-based form of getWKT(int).
	 */
	public String getWKT(String column) throws SQLException;
	/**
	 * Gets the underlying SpatialStatement
	 * @return SpatialStatement underlying ResultSet
	 * @throws SQLException 
	 */
	public SpatialStatement getSpatialStatement() throws SQLException;
	
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column index (starting at 1)
	 */
	public Geometry getGeometry(int column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column name
	 */
	public Geometry getGeometry(String column) throws SQLException;

	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column index (starting at 1)
	 */
	public GeometryCollection getGeometryCollection(int column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column name
	 */
	public GeometryCollection getGeometryCollection(String column) throws SQLException;

	
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column index (starting at 1)
	 */
	public MultiPolygon getMultiPolygon(int column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column name
	 */
	public MultiPolygon getMultiPolygon(String column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column index (starting at 1)
	 */
	public MultiLineString getMultiLineString(int column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column name
	 */
	public MultiLineString getMultiLineString(String column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column index (starting at 1)
	 */
	public MultiPoint getMultiPoint(int column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column name
	 */
	public MultiPoint getMultiPoint(String column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column index (starting at 1)
	 */
	public Polygon getPolygon(int column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column name
	 */
	public Polygon getPolygon(String column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column index (starting at 1)
	 */
	public LineString getLineString(int column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column name
	 */
	public LineString getLineString(String column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column index (starting at 1)
	 */
	public Point getPoint(int column) throws SQLException;
	/**
	 * Converts the generic shape into JTS geometry
	 * @param column column name
	 */
	public Point getPoint(String column) throws SQLException;

	/**
	 * Converts the JTS object into a generic shape and update a row
	 * @param column column index (starting at 1)
	 * @param geom geometry to insert
	 */
	public void updateGeometry(int column, Geometry geom) throws SQLException;
	/**
	 * Converts the JTS object into a generic shape and update a row
	 * @param column column name
	 * @param geom geometry to insert
	 */
	public void updateGeometry(String column, Geometry geom) throws SQLException;
}
