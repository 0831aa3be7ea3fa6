/*
 * Turns PostGIS geometry and geography values into WKT text. Values the driver has already decoded
 * are formatted locally with Z/M qualifiers added, while other PGobject values are converted by
 * the database through ST_AsText, which needs the connection and schema set first. Null gives
 * "NULL", a failed query gives "" and any other input gives "UNKNOWN".
 */
package zaldetia.postgresql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.postgis.jdbc.PGgeography;
import net.postgis.jdbc.PGgeometry;
import net.postgis.jdbc.geometry.Geometry;

import org.postgresql.util.PGobject;

import zaldetia.WKTConversion;

public class WKTConversion4PostgreSQL implements WKTConversion {

	private Connection conn = null;
	private String postGisSchema = "";
	
	public WKTConversion4PostgreSQL(Connection conn, String postGisSchema) {
		this.conn = conn;
		this.postGisSchema = postGisSchema;
	}
	
	public void setConnection(Connection c, String postGisSchema) {
		conn = c;
		this.postGisSchema = postGisSchema;
	}
	
	@Override
	public String toWKT(Object geom) {
		if(geom == null)
			return "NULL";
		
		Geometry g = null;
		if(geom instanceof PGgeometry) {
			g = ((PGgeometry) geom).getGeometry();
		} else if(geom instanceof PGgeography) {
			g=((PGgeography) geom).getGeometry();
		}
		
		if(g != null) {
			// Z/M qualifiers for 3D, measured and 4D geometries
			String add="";
			// Dimension 3 without a measure is XYZ and gets "Z"; dimension 4 also gets "Z", and
			// the next line adds "M" to make "ZM".
			if (g.dimension==3 && !g.isMeasured() || g.dimension==4) {add+="Z";}
			if (g.isMeasured()) {add+="M";}
			
			if (add.length()>0) { add=" "+add+" "; };
			return g.getTypeString()+add+g.getValue();
		} else if (geom instanceof PGobject) {
			// The schema is placed directly before the function name, so it must be empty or end
			// with a dot.
			try (PreparedStatement stmt = conn.prepareStatement("SELECT "+postGisSchema+"ST_AsText(?::geography)")) {
				stmt.setString(1, geom.toString());
				ResultSet res = stmt.executeQuery();
				res.next();
				String wkt = res.getString(1);
				res.close();
				stmt.close();
				return wkt;
			} catch (Exception ex) {
				// Any failure, including a query that returns no row, gives an empty string.
				return "";
			}
			
		}
		return "UNKNOWN";
	}

}
