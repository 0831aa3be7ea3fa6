package zaldetia.postgresql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.postgresql.jdbc.PgConnection;

import zaldetia.AbstractSpatialConnection;
import zaldetia.SpatialDriverManager;

/**
 * This class is the general PostgreSQL connection. 
 * It extends the class AbstractSpatialConnection and can therefore be used instead of the Connection object.
 * The additional functionality is that we have operations that connect the relational with the Java world:
 * You can transform Java geometric objects as well as PostGIS geometry/geography objects to WKT.
 */
public class SpatialConnection4PostgreSql extends AbstractSpatialConnection {
        /**
         * Empty until propagateConnection finds the schema that holds spatial_ref_sys. After that
         * it ends with a dot.
         */
        private String postGisSchema="";

        public SpatialConnection4PostgreSql() {
            // load the necessary drivers
            try {
                Class.forName("org.postgresql.Driver");
            } catch (ClassNotFoundException ex) {
                System.err.println("SpatialConnection4PostgreSql: Error while loading driver:");
                ex.printStackTrace();
            }
            // Both conversions start without a connection. They stay unusable for SQL-backed
            // conversions until setConnection propagates one.
            sc=new ShapeConversion4PostgreSql(null, "");
            wc=new WKTConversion4PostgreSQL(null, "");
            try {
                // Caught as Throwable so that a missing class only disables geometry conversions
                // and the connection still works. gc is then not assigned here.
                gc=new GeometryConversion4PostgreSql();
            } catch (Throwable ex) {
                System.out.println("SpatialConnection4PostgreSql: INFO: Geometry conversions are not provided!");
            }
        }

        public SpatialConnection4PostgreSql(Connection c) {
            // gc is passed as null and assigned below, so a failure while creating it cannot break
            // the super constructor.
            super(c,new ShapeConversion4PostgreSql(c, ""), null, new WKTConversion4PostgreSQL(c,""));
            // load the necessary drivers
            try {
                Class.forName("org.postgresql.Driver");
            } catch (ClassNotFoundException ex) {
                System.err.println("SpatialConnection4PostgreSql: Error while loading driver:");
                ex.printStackTrace();
            }
            
            // addDataType needs a PgConnection. Any other Connection fails the cast, and that
            // failure is only printed, after gc has already been set. Schema detection still runs
            // afterwards.
            try {
                gc=new GeometryConversion4PostgreSql();
                // add additional classes
                ((PgConnection)c).addDataType("geometry",net.postgis.jdbc.PGgeometry.class);
                ((PgConnection)c).addDataType("geography",net.postgis.jdbc.PGgeography.class);
                ((PgConnection)c).addDataType("box3d",net.postgis.jdbc.PGbox3d.class);
            } catch (Throwable ex) {
                System.err.println("SpatialConnection4PostgreSql: "+ex);
            }
            
            // propagate the connection for conversions
            propagateConnection();
        }

        public SpatialConnection4PostgreSql(String host, String port, String db, String user, String password) throws SQLException {
            super(SpatialDriverManager.getConnection("jdbc:postgresql://"+host+":"+port+"/"+db,user,password), new ShapeConversion4PostgreSql(null, ""), new GeometryConversion4PostgreSql(), new WKTConversion4PostgreSQL(null,""));
            // load the necessary drivers
            try {
                Class.forName("org.postgresql.Driver");
            } catch (ClassNotFoundException ex) {
                System.err.println("SpatialConnection4PostgreSql: Error while loading driver:");
                ex.printStackTrace();
            }
            // propagate the connection for conversions
            propagateConnection();
        }

        /**
         * Sets the connection. It has to be a <code>org.postgresql.jdbc.PgConnection</code>
         * The connection object is propagated to the conversion objects (WKT, shape).
         * @param c The new <code>org.postgresql.jdbc.PgConnection</code>.
         */
        @Override
        public void setConnection(Connection c) {
            // super runs first so that c refers to the new connection before types are registered
            // and the schema is detected.
            super.setConnection(c);
            // add additional classes
            try {
                ((PgConnection)c).addDataType("geometry",net.postgis.jdbc.PGgeometry.class);
                ((PgConnection)c).addDataType("geography",net.postgis.jdbc.PGgeography.class);
                ((PgConnection)c).addDataType("box3d",net.postgis.jdbc.PGbox3d.class);
            } catch (Throwable ex) {
                System.err.println("SpatialConnection4PostgreSql.setConnection: "+ex);
            }
            // propagate the connection for conversions
            propagateConnection();
        }

    /**
     * Detects the PostGIS schema and propagates the connection to the specific conversion methods (WKT and shape conversion).
     */
    protected void propagateConnection() {
            try (Statement stmt=c.createStatement()) {
                // Finds the PostGIS schema by locating its spatial_ref_sys table.
                ResultSet res=stmt.executeQuery("SELECT table_schema FROM information_schema.tables WHERE table_name = 'spatial_ref_sys'");
                if (res.next()) {
                        // Only the first row is used. If no row is found, the earlier value is
                        // kept, which is "" on a new object.
                        postGisSchema=res.getString(1)+".";
                        if (res.next())
                                System.out.println("SpatialConnection4PostgreSql: WARNING! More than one PostGIS schema detected! "+postGisSchema+" is used!");
                } else {
                    System.out.println("SpatialConnection4PostgreSql: WARNING! No PostGIS schema detected!");
                }
            } catch (Exception ex) {
                // A failed lookup is only reported. The conversions still receive the connection
                // with the last known schema.
                System.out.println("SpatialConnection4PostgreSql: WARNING! Error while detecting PostGIS schema ("+ex+")");
            }
            // propagate the connection for conversions
            ((WKTConversion4PostgreSQL) wc).setConnection(c, postGisSchema);
            ((ShapeConversion4PostgreSql) sc).setConnection(c, postGisSchema);
        
    }

    /**
     * This method is only for handling type problems with PostGIS.
     * @param rs The <code>ResultSet</code> with the result of the query.
     * @param attrIndex Tne attribute index in the <code>ResultSet</code>.
     * @return The object from the result row and the attribute index. In the case of geometry types the object is a PGgeometry. In the case of geography the object is a PGgeography. Otherwise it is a normal JavaType.
     * @throws SQLException Various exceptions. 
     */
    @Override
    public Object getObject(ResultSet rs, int attrIndex) throws SQLException {
        try {
            return rs.getObject(attrIndex);
        } catch (SQLException ex) {
                // Only a SQLException whose message starts with this prefix becomes a String
                // result instead of an exception. Callers then get that text where they expect a
                // geometry. All other errors are rethrown.
                if (ex.getMessage().startsWith("Erstellung"))
                        return "PGgeometry does not support this type of geometry - use ST_AsText instead";
                else
                        throw ex;
        }
    }

        /**
     * This method is only for handling type problems with PostGIS.
     * @param rs The <code>ResultSet</code> with the result of the query.
     * @param attrName The attribute name.
     * @return The object from the result row and the attribute name. In the case of geometry types the object is a PGgeometry. In the case of geography the object is a PGgeography. Otherwise it is a normal JavaType.
     * @throws SQLException Various exceptions. 
     */
    @Override
    public Object getObject(ResultSet rs, String attrName) throws SQLException {
        try {
            return rs.getObject(attrName);
        } catch (SQLException ex) {
                // Same message check as the index variant.
                if (ex.getMessage().startsWith("Erstellung"))
                        return "PGgeometry does not support this type of geometry - use ST_AsText instead";
                else
                        throw ex;
        }
    }    
}
