package dbutil.generic;

import dbutil.AbstractColumnDescription;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Each constructor registers the column with its table, so callers need not call addColumn; a null
 * table leaves it unattached.
 */
public class ColumnDescription extends AbstractColumnDescription {

    /**
     * A column of a query result.
     */
    public ColumnDescription(dbutil.TableDescription table, ResultSetMetaData meta, int index, Connection dbConn)
            throws SQLException {
        super(table, meta, index, dbConn);
        if (table != null)
            table.addColumn(this);
    }

    /**
     * A column of a table, from a row of DatabaseMetaData.getColumns.
     */
    public ColumnDescription(dbutil.TableDescription table, ResultSet columnRs, Connection dbConn) throws SQLException {
        super(table, columnRs, dbConn);
        if (table != null)
            table.addColumn(this);
    }
}
