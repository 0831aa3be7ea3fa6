package dbutil.oracle;

import dbutil.AbstractColumnDescription;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A column of an Oracle table or query; knows the spatial, topology and GeoRaster types.
 */
public class ColumnDescription extends AbstractColumnDescription {

    public ColumnDescription(dbutil.TableDescription table, ResultSetMetaData meta, int index, Connection dbConn)
            throws SQLException {
        // The type flags are set after the superclass has read datatype and before registering, so
        // addColumn sees isSpatial.
        super(table, meta, index, dbConn);
        if (datatype.equals("MDSYS.SDO_GEOMETRY")) // spatial for its table only as SpatialColumnDescription
            isSpatial = this instanceof dbutil.SpatialColumnDescription;
        else if (datatype.equals("MDSYS.SDO_TOPO_GEOMETRY"))
            isTopo = true;
        else if (datatype.equals("MDSYS.SDO_GEORASTER")) {
            isRaster = true;
            presWidth = 10;
        }
        // Struct columns get width 50, which overrides the raster width of 10 when both apply.
        if (isStruct)
            presWidth = 50;
        if (table != null)
            table.addColumn(this);
    }
}
