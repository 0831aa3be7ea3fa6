/*
 * Command-line check of reading Oracle metadata. It connects with the thin driver and lists the
 * user's tables. For each table it prints a TableDescription, then one ColumnDescription per
 * column of a SELECT * on that table. An SQLException is printed and ends the run.
 */
package dbviewer;

import dbutil.oracle.ColumnDescription;
import dbutil.oracle.TableDescription;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.driver.OracleDriver;

public class AlphaViewer
{
	public static void main( String[] args )
	{
		try
		{
			DriverManager.registerDriver( new OracleDriver() );
			String url = "jdbc:oracle:thin:@localhost:1521:geodata";
			Connection dbConn = DriverManager.getConnection( url, "geodbbuch", "<password>" );
			System.out.println( "connected!" );

			Statement stmt = dbConn.createStatement();
			ResultSet tables = stmt.executeQuery(
							"SELECT 'GEODBBUCH' AS TABLE_SCHEM,TABLE_NAME,'TABLE' AS TABLE_TYPE FROM USER_TABLES" );
			Statement colStmt = dbConn.createStatement();
			dbutil.ColumnDescription col;
			while ( tables.next() )
			{
				String name = tables.getString( "TABLE_NAME" );
				String type = tables.getString( "TABLE_TYPE" );
				// The catalog is passed as null and the type name as empty.
				TableDescription tabDescr = new TableDescription( dbConn, null, name, type, "" );
				System.out.println( tabDescr );
				// Reusing colStmt closes the previous table's result set, as JDBC does when a
				// statement runs a new query. Only the metadata is read, not the rows.
				ResultSet query = colStmt.executeQuery( "SELECT * FROM " + name );
				ResultSetMetaData metaData = query.getMetaData();
				int n = metaData.getColumnCount();
				for ( int i = 1; i <= n; i++ )
				{
					col = new ColumnDescription( tabDescr, metaData, i, dbConn );
					System.out.println( "  " + col );
				}
				System.out.println();
			}

		}
		catch ( SQLException e )
		{
			System.err.println( "Error: " + e );
		}
	}
}
