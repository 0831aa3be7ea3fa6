package zaldetia;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Spatial extension for the interface {@link java.sql.Statement}
 * 
 * 
 */
public interface SpatialStatement extends Statement {

	/**
	 * Execute a spatial Query and returns a SpatialResultSet
	 * 
	 * @param query
	 * @return SpatialResultSet of the query
	 * @throws SQLException
	 */
	public SpatialResultSet executeSpatialQuery(String query)
			throws SQLException;

	/**
	 * Returns the statement's connection typed as SpatialConnection. It throws SQLException, like
	 * Statement.getConnection.
	 */
	public SpatialConnection getSpatialConnection() throws SQLException;

}
