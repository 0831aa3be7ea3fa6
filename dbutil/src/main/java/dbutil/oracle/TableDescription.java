/*
 * Reads the column structure of an Oracle table, view or query and marks which columns are primary
 * or foreign keys. readColumns opens a query that returns no rows, builds one column description
 * per result column through addColumns, then reads primary and referential constraints from the
 * user's dictionary views and flags the matching columns. getColumns does only the column step,
 * for a result set that is already open. getRasterFrame has the database export a GeoRaster value
 * to PNG and puts the decoded image in a scrollable window.
 */
package dbutil.oracle;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import zaldetia.SpatialConnection;
import zaldetia.SpatialStatement;

/**
 * A table, view or query of an Oracle database; keys from USER_CONSTRAINTS.
 */
public class TableDescription extends dbutil.TableDescription {
    /**
     * Oracle-specific presentation of attribute values, handed out by getAttrPres.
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

    /**
     * Builds the columns and key lists from scratch, so a repeated call replaces earlier lists
     * instead of adding to them.
     */
    protected void readColumns(Connection conn) throws SQLException {
        columns = new Vector<>(20);
        primaryKeys = new Vector<>(5);
        spatialColumns = new Vector<>(5);
        // A SpatialConnection gets its spatial statement type so the metadata query can run as a
        // spatial query; a scroll-insensitive, read-only statement is requested either way.
        colStmt = (conn instanceof SpatialConnection) ?
                ((SpatialConnection) conn).createSpatialStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY) :
                conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // The condition 1=0 makes the query return no rows while its metadata still lists every
        // column with its type; the name is put into the SQL text as is.
        query = (colStmt instanceof SpatialStatement) ?
                ((SpatialStatement) colStmt).executeSpatialQuery("SELECT * FROM " + getName() + " WHERE 1=0") :
                colStmt.executeQuery("SELECT * FROM " + getName() + " WHERE 1=0");
        addColumns(query.getMetaData(), conn);

        // USER_CONS_COLUMNS yields one row per column of each constraint; the left join to the
        // referenced constraint supplies the referenced table for type R and null for type P.
        // Ordering by POSITION adds the primary key columns in key order, e.g. a key (ORDER_ID,
        // LINE_NO) fills primaryKeys with ORDER_ID first.
        PreparedStatement stmt = conn.prepareStatement("SELECT cc.COLUMN_NAME, c.CONSTRAINT_TYPE, r.TABLE_NAME "
                + "FROM USER_CONSTRAINTS c INNER JOIN USER_CONS_COLUMNS cc ON c.CONSTRAINT_NAME = cc.CONSTRAINT_NAME "
                + "LEFT JOIN USER_CONSTRAINTS r ON c.R_CONSTRAINT_NAME = r.CONSTRAINT_NAME "
                + "WHERE c.TABLE_NAME = ? AND c.CONSTRAINT_TYPE IN ('P', 'R') ORDER BY cc.POSITION");
        // Unquoted names are stored upper-case in the dictionary, so "orders" is looked up as
        // ORDERS.
        stmt.setString(1, getName().toUpperCase());
        ResultSet keys = stmt.executeQuery();
        while (keys.next()) {
            dbutil.ColumnDescription col = getColumn(keys.getString(1));
            // Skips constraint columns that getColumn does not find among the columns read above.
            if (col == null)
                continue;
            if (keys.getString(2).equals("P")) {
                col.setPrimaryKey(true);
                primaryKeys.add(col);
            } else {
                col.setForeignKey(true);
                col.setRefTableName(keys.getString(3));
            }
        }
        keys.close();
        stmt.close();
    }

    /**
     * For a query result no constraints are read; the connection is taken from the statement that
     * produced the result.
     */
    protected void getColumns(ResultSet query) throws SQLException {
        columns = new Vector<>(20);
        primaryKeys = new Vector<>(5);
        spatialColumns = new Vector<>(5);
        addColumns(query.getMetaData(), query.getStatement().getConnection());
    }

    private void addColumns(ResultSetMetaData metaData, Connection conn) throws SQLException {
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // Columns of the Oracle type MDSYS.SDO_GEOMETRY get a SpatialColumnDescription, all
            // others a ColumnDescription; both constructors receive this description and the
            // column index, starting at 1.
            if ("MDSYS.SDO_GEOMETRY".equals(metaData.getColumnTypeName(i)))
                new SpatialColumnDescription(this, metaData, i, conn);
            else
                new ColumnDescription(this, metaData, i, conn);
        }
    }

    public dbutil.AttributePresentation getAttrPres() {
        return attrPres;
    }

    /**
     * Shows a GeoRaster value as an image, exported to PNG by the database.
     */
    public JFrame getRasterFrame(Object rasterAttr, Component parent) {
        try {
            // The PL/SQL block takes the raster as input 1, creates a temporary BLOB, lets
            // SDO_GEOR.exportTo write the PNG into it and returns the BLOB as output 2.
            CallableStatement stmt = getCatalog().getDbConnection().prepareCall(
                    "DECLARE gr SDO_GEORASTER := ?; lb BLOB; BEGIN DBMS_LOB.createTemporary(lb, TRUE); "
                    + "SDO_GEOR.exportTo(gr, '', 'PNG', lb); ? := lb; END;");
            stmt.setObject(1, rasterAttr);
            stmt.registerOutParameter(2, Types.BLOB);
            stmt.execute();
            InputStream data = stmt.getBlob(2).getBinaryStream();
            // ImageIO decodes the PNG bytes read from the returned BLOB's stream.
            BufferedImage img = ImageIO.read(data);
            data.close();
            stmt.close();
            JFrame frame = new JFrame("GEORASTER");
            frame.add(new JScrollPane(new JLabel(new ImageIcon(img))));
            frame.pack();
            // The frame is packed and placed relative to the parent but not made visible; the
            // caller shows it.
            frame.setLocationRelativeTo(parent);
            return frame;
        } catch (Exception ex) {
            // Any failure in the database call, decoding or window setup is printed and yields
            // null, so callers must check for null.
            ex.printStackTrace();
            return null;
        }
    }
}
