/*
 * Describes an Oracle SDO_GEOMETRY column with its dimensions, SRID and geometry type, all read
 * once in the constructor from the user's spatial metadata views. The envelope and map are only
 * stored for callers. getMetadata builds a new SpatialMetadata from the values read. Without a
 * table, or when nothing is found, the defaults stay: 2 dimensions, SRID -1 and type GEOMETRY.
 */
package dbutil.oracle;

import dbutil.GeometryType;

import java.awt.geom.Rectangle2D;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * An SDO_GEOMETRY column; its metadata comes from USER_SDO_GEOM_METADATA, its geometry type
 * from the layer type of its spatial index.
 */
public class SpatialColumnDescription extends ColumnDescription implements dbutil.SpatialColumnDescription {
    private Rectangle2D env;
    private Object map;
    private int dims = 2;
    private int srId = -1;
    private GeometryType geomType = GeometryType.GEOMETRY;

    public SpatialColumnDescription(dbutil.TableDescription table, ResultSetMetaData meta, int index, Connection dbConn)
            throws SQLException {
        super(table, meta, index, dbConn);
        // A query column with no table has no metadata to look up, so it keeps the defaults.
        if (table == null)
            return;
        // The metadata lookups compare against upper-case table and column names.
        String tableName = table.getName().toUpperCase();
        try {
            PreparedStatement stmt = dbConn.prepareStatement(
                    "SELECT DIMINFO, SRID FROM USER_SDO_GEOM_METADATA WHERE TABLE_NAME = ? AND COLUMN_NAME = ?");
            stmt.setString(1, tableName);
            stmt.setString(2, name.toUpperCase());
            ResultSet res = stmt.executeQuery();
            if (res.next()) {
                Array dimInfo = res.getArray(1);
                if (dimInfo != null)
                    dims = ((Object[]) dimInfo.getArray()).length;
                srId = res.getInt(2);
                // getInt returns 0 for NULL, so wasNull separates a missing SRID, which stays -1,
                // from a real 0.
                if (res.wasNull())
                    srId = -1;
            }
            res.close();
            stmt.close();
            // The geometry type is the layer type of the spatial index on the column; without such
            // an index it stays GEOMETRY.
            stmt = dbConn.prepareStatement("SELECT m.SDO_LAYER_GTYPE FROM USER_SDO_INDEX_INFO i "
                    + "INNER JOIN USER_SDO_INDEX_METADATA m ON i.INDEX_NAME = m.SDO_INDEX_NAME "
                    + "WHERE i.TABLE_NAME = ? AND i.COLUMN_NAME = ?");
            stmt.setString(1, tableName);
            stmt.setString(2, name.toUpperCase());
            res = stmt.executeQuery();
            if (res.next()) {
                String layerType = res.getString(1);
                // Oracle's "LINE" layer type is mapped to LINESTRING; any other name, including
                // null, goes through GeometryType.find, which gives GEOMETRY when no name matches.
                geomType = GeometryType.find("LINE".equals(layerType) ? "LINESTRING" : layerType);
            }
            res.close();
            stmt.close();
        } catch (SQLException ex) {
            System.out.println("new SpatialColumnDescription: " + ex);
        }
    }

    public Rectangle2D getEnvelope() {
        return env;
    }

    public void setEnvelope(Rectangle2D env) {
        this.env = env;
    }

    public Object getMap() {
        return map;
    }

    public void setMap(Object map) {
        this.map = map;
    }

    public dbutil.SpatialMetadata getMetadata() {
        // A new metadata object is built on each call.
        return new SpatialMetadata(dims, srId);
    }

    public GeometryType getGeometryType() {
        return geomType;
    }
}
