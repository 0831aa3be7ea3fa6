/*
 * Describes a table or a query result for databases without spatial types. readColumns builds the
 * columns from DatabaseMetaData.getColumns, then marks primary keys and foreign keys along with
 * the table each foreign key refers to. getColumns builds the columns from the metadata of an open
 * result set instead. Each ColumnDescription adds itself to this table in its constructor, so
 * creation order is column order. Values are shown through the generic AttributePresentation, and
 * there is no raster frame.
 */
package dbutil.generic;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JFrame;

import zaldetia.SpatialConnection;

/**
 * A table or query of a database without spatial types; columns, primary and foreign keys
 * of a table through the DatabaseMetaData.
 */
public class TableDescription extends dbutil.TableDescription {
    /**
     * One presenter per table, handed out by getAttrPres.
     */
    protected dbutil.AttributePresentation attrPres = new AttributePresentation();

    public TableDescription(Connection conn, dbutil.TableCatalog cat, String tableName, String tableType, String typeName)
            throws SQLException {
        super(conn, cat, tableName, tableType, typeName);
    }

    public TableDescription(Connection conn, String tableName) throws SQLException {
        super(conn, tableName);
    }

    public TableDescription(ResultSet query, String name) throws SQLException {
        super(query, name);
    }

    protected void readColumns(Connection conn) throws SQLException {
        columns = new Vector<>(20);
        primaryKeys = new Vector<>(5);
        spatialColumns = new Vector<>(5);
        // When the connection is a SpatialConnection, it creates the statement; otherwise a plain
        // scrollable, read-only statement is made.
        colStmt = (conn instanceof SpatialConnection) ?
                ((SpatialConnection) conn).createSpatialStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY) :
                conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        DatabaseMetaData meta = conn.getMetaData();
        // Only the connection's current schema is searched for the table.
        String schema = conn.getSchema();
        ResultSet cols = meta.getColumns(null, schema, name, "%");
        // The metadata lookup matches the name exactly as stored, so a name that gives no columns
        // is retried in upper case; for example, "cities" becomes "CITIES". The name field keeps
        // that upper-case form for the key lookups below.
        if (!cols.next()) { // a name as typed by the user
            cols.close();
            name = name.toUpperCase();
            cols = meta.getColumns(null, schema, name, "%");
            // When neither form of the name has columns, the table counts as missing and an
            // SQLException ends the read.
            if (!cols.next()) {
                cols.close();
                throw new SQLException("Table not found: " + name);
            }
        }
        // A do-while loop is needed because the next() test above has already moved to the first
        // row.
        do
            new ColumnDescription(this, cols, conn);
        while (cols.next());
        cols.close();

        // Key columns are looked up by name among the columns just read, and names that are not
        // found are skipped.
        ResultSet prim = meta.getPrimaryKeys(null, schema, name);
        while (prim.next()) {
            dbutil.ColumnDescription col = getColumn(prim.getString("COLUMN_NAME"));
            if (col != null) {
                col.setPrimaryKey(true);
                primaryKeys.add(col);
            }
        }
        prim.close();

        // getImportedKeys gives one row per foreign key column, so a column that belongs to two
        // foreign keys keeps the referenced table from the later row.
        ResultSet foreign = meta.getImportedKeys(null, schema, name);
        while (foreign.next()) {
            dbutil.ColumnDescription col = getColumn(foreign.getString("FKCOLUMN_NAME"));
            if (col != null) {
                col.setForeignKey(true);
                col.setRefTableName(foreign.getString("PKTABLE_NAME"));
            }
        }
        foreign.close();
    }

    /**
     * Columns of a query come from the result set metadata, counted from 1; no keys are read here,
     * so primaryKeys stays empty.
     */
    protected void getColumns(ResultSet query) throws SQLException {
        columns = new Vector<>(20);
        primaryKeys = new Vector<>(5);
        spatialColumns = new Vector<>(5);
        ResultSetMetaData metaData = query.getMetaData();
        Connection conn = query.getStatement().getConnection();
        for (int i = 1; i <= metaData.getColumnCount(); i++)
            new ColumnDescription(this, metaData, i, conn);
    }

    public dbutil.AttributePresentation getAttrPres() {
        return attrPres;
    }

    /**
     * These databases have no raster viewer, so the result is always null.
     */
    public JFrame getRasterFrame(Object rasterAttr, Component parent) {
        return null;
    }
}
