/*
 * Describes a PostGIS geometry or geography column. It adds the coordinate dimension, spatial
 * reference id and geometry type read from the PostGIS catalog views, plus an envelope and a map
 * object that are set later through the setters. The lookup checks geometry_columns first and
 * falls back to geography_columns, both limited to the current schema.
 */
package dbutil.postgresql;

import dbutil.GeometryType;

import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class SpatialColumnDescription extends ColumnDescription implements dbutil.SpatialColumnDescription {
	private Rectangle2D env;
	private Object map;
	/**
	 * These defaults stay when neither view has a row for the column or the lookup fails: 2
	 * dimensions, srid -1 and GEOMETRY.
	 */
	private int dims = 2;
	private int srId = -1;
	private GeometryType geomType = GeometryType.GEOMETRY;
    
	public SpatialColumnDescription(dbutil.TableDescription table, ResultSetMetaData meta, int index, Connection dbConn)
		throws SQLException {
		// The superclass constructor has already added this column to its table before the lookup
		// below runs.
		super(table, meta, index, dbConn);
		try (Statement stmt = dbConn.createStatement()) {
			// Table and column names are embedded as literals, so their single quotes are doubled.
			String tableName = table.getName().replaceAll("'", "''");
			String columnName = name == null ? null : name.replaceAll("'", "''");
	        ResultSet res = stmt.executeQuery(
	        		"SELECT coord_dimension,srid,type FROM public.geometry_columns "
	        		+ "WHERE f_table_name = '" + tableName
	        		+ "' AND f_geometry_column ='" + columnName
	        		+ "' AND f_table_schema = current_schema()");
	        if (res.next()) {
	        	dims = res.getInt(1);
	        	srId = res.getInt(2);
                        geomType = GeometryType.find(res.getString(3));
	        } else {
		        res = stmt.executeQuery(
		        		"SELECT coord_dimension,srid,type FROM public.geography_columns "
		        		+ "WHERE f_table_name = '" + tableName
		        		+ "' AND f_geography_column ='" + columnName
		        		+ "' AND f_table_schema = current_schema()");
		        if (res.next()) {
		        	dims = res.getInt(1);
		        	srId = res.getInt(2);
                                geomType = GeometryType.find(res.getString(3));
		        }
	        }        
	        stmt.close();
		} catch (SQLException ex) {
			// A failed lookup is printed, and the defaults stay in place.
			System.out.println("new SpatialColumnDescription: " + ex);
		}
	}

	public Rectangle2D getEnvelope() {
		return env;
	}
	
	public Object getMap() {
		return map;
	}
	
	/**
	 * Builds a new metadata object on each call from the stored dimension count and srid.
	 */
	public dbutil.SpatialMetadata getMetadata() {
		return new SpatialMetadata(dims, srId);
	}
	
	public void setEnvelope(Rectangle2D env) {
		this.env = env;
	}
        
        public GeometryType getGeometryType() {
            return geomType;
        }
	
	public void setMap(Object map) {
		this.map = map;
    }
	
    /**
     * A column geom of type geometry is shown as geom : geometry.
     */
    public String toString() {
        return getName() + " : " + datatype;
    }
}
