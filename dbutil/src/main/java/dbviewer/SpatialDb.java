package dbviewer;

import dbutil.AttributePresentation;
import dbutil.ColumnDescription;
import dbutil.ConnectionDialog;
import dbutil.SpatialColumnDescription;
import dbutil.TableCatalogProvider;
import dbutil.TableDescription;

import java.awt.geom.Rectangle2D;
import java.sql.ResultSet;
import java.sql.SQLException;

import zaldetia.SpatialConnection;

/**
 * Contract for a spatial database backend used by the viewer. It adds connection handling, schema
 * switching, table descriptions and property dialogs to the table catalog provider. connect()
 * reports failure through its return value, not an exception. The schema, description,
 * view-definition and password methods throw SQLException. performQuery and the show methods
 * declare no checked exceptions, so an implementation must handle SQL errors itself. Of the three
 * createTableDescription variants, one builds a description from an existing query result. Another
 * builds one from a relation name. The third builds a default description for a single column,
 * where the envelope may be null if the column is not known to hold geometries.
 */
public interface SpatialDb extends TableCatalogProvider {
	
	/**
	 * Connects to the database. 
	 * @return <code>true</code> if the connection could be established;
	 *         <code>false</code> otherwise.
	 */
	public boolean connect();
	
	/**
	 * Disconnect from the current database.
	 */
	public void disconnect();
	
	/**
	 * Gets the connection dialog.
	 * @return the connection dialog.
	 */
	public ConnectionDialog getConnectionDialog();
	
	/**
	 * Gets the connection object.
	 * @return the dbms connection.
	 */
	public SpatialConnection getConnection();
	
	/**
	 * Gets the username of the current connection.
	 * @return the user name.
	 */
	public String getUserName();
	
	/**
	 * Determines the current schema.
	 * @return the name of the current schema.
	 * @throws SQLException
	 */
	public String getCurrentSchema() throws SQLException;
	  
	/**
	 * Sets the current schema.
	 * @param schema the new schema.
	 * @throws SQLException
	 */
	public void setCurrentSchema(String schema) throws SQLException;
	
	/**
	 * Creates a TableDescription object for the columns of a query result.
	 * @param query the result of the query.
	 * @param reln_name the name of view or relation.
	 * @return the new TableDescription object.
	 * @throws SQLException
	 */
	public TableDescription createTableDescription(ResultSet query, String reln_name) 
			throws SQLException;
	
	/**
	 * Creates a TableDescription object from a view or table name.
	 * @param reln_name the name of view or table.
	 * @return the new TableDescription object.
	 * @throws SQLException
	 */
	public TableDescription createTableDescription(String reln_name) throws SQLException;
	
	/**
	 * Creates a default TableDescription object for the column <code>column_name</code> of the
	 * relation <code>reln_name</code>. If the column is known to be the geom column and the 
	 * envelope and SRS are known they can be passed as an additional parameter.  
	 * @param reln_name the name of table or view.
	 * @param column_name the name of the column in reln_name.
	 * @param envelope the envelope of the geoms in column_name. May be null if the column is
	 *   		   not known to be a geometry column.
	 * @param srid the id of the spatial reference system used. 
	 * @return the new TableDescription object.
	 * @throws SQLException 
	 */
	public TableDescription createTableDescription(String reln_name, String column_name, 
			Rectangle2D envelope, int srid) throws SQLException;
	
	/**
	 * Determines the complete SQL statement to create the view.
	 * @param view_name the relation name.
	 * @return the create view SQL statement.
	 * @throws SQLException
	 */
	String determineViewDefinition(String view_name) throws SQLException;
	
	/**
	 * Gets the attribute presentation. 
	 * @return the attribute presentation. 
	 * @see AttributePresentation
	 */
	AttributePresentation getAttrPresentation();
	
	/**
	 * Queries the SQL statement given by <code>sql</code>.
	 * @param sql the SQL statement.
	 */
	void performQuery(String sql);
	
	/**
	 * Changes the password of the current user.
	 * @param userName the name of the current user.
	 * @param newPassword the new password.
	 * @throws SQLException
	 */
	void changePassword(String userName, String newPassword) throws SQLException;

	/**
	 * Shows all properties of the base type.
	 * @param type_name the name of the base type.
	 */
	void showBaseType(String type_name);
	
	/**
	 * Shows all spatial properties of the column.
	 * @param column the column selected.
	 */
	void showSpatialProperties(SpatialColumnDescription column);

	/**
	 * Shows all raster properties of the column.
	 * @param column the column selected.
	 */
	void showRasterProperties(ColumnDescription column);
	
	/**
	 * Shows all topology properties of the column.
	 * @param column the column selected.
	 */
	void showTopoProperties(ColumnDescription column);

	/**
	 * Shows all properties of the spatial index on the given geometry column.
	 * @param column the column selected.
	 */
	void showSpatialIndexProperties(SpatialColumnDescription column);

}
