/*
 * Opens a JDBC connection through DriverManager and wraps it in a spatial connection picked by URL
 * prefix: Oracle, PostgreSQL, or a generic fallback. Each getConnection overload builds the
 * wrapper first, then opens the raw connection and hands it over through setConnection.
 */
package zaldetia;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import zaldetia.generic.SpatialConnection4Generic;
import zaldetia.oracle.SpatialConnection4Oracle;
import zaldetia.postgresql.SpatialConnection4PostgreSql;

public class SpatialDriverManager {
	
	
	
	private static SpatialConnection createSpatialConnection(String url) throws SQLException {
		// For Oracle, checks whether JTS is on the classpath; if the class lookup fails, the
		// exception is swallowed and the wrapper is built without geometry conversion.
		if (url.startsWith("jdbc:oracle")) {
			boolean withGeomConversion = false;
			try {
				Class.forName("org.locationtech.jts.geom.Geometry");
				withGeomConversion = true;
			} catch (ClassNotFoundException e) {
			}
			return new SpatialConnection4Oracle(withGeomConversion);
		} else if (url.startsWith("jdbc:postgresql")) {
			return new SpatialConnection4PostgreSql();
		} else {
			return new SpatialConnection4Generic();
		}
	}
	
	public static SpatialConnection getConnection(String url) throws SQLException {
		SpatialConnection sc = createSpatialConnection(url);
		sc.setConnection(DriverManager.getConnection(url));
		return sc;
	}	
	
	public static SpatialConnection getConnection(String url, Properties info) throws SQLException {
		SpatialConnection sc = createSpatialConnection(url);
		sc.setConnection(DriverManager.getConnection(url, info));
		return sc;
	}
	
	public static SpatialConnection getConnection(String url, String user, String password) throws SQLException {
		SpatialConnection sc = createSpatialConnection(url);		
		sc.setConnection(DriverManager.getConnection(url, user, password));
		return sc;
	}
}
