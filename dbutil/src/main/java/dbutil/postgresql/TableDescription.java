/*
 * Builds the PostgreSQL form of a table description. readColumns runs a one-row SELECT on the
 * table and uses only its metadata: it makes a spatial column description for each geometry or
 * geography column and a plain one for every other column. For tables of TABLE_TYPE it then flags
 * primary-key and foreign-key columns from information_schema, limited to current_schema(). It
 * also appends the names of parent tables found in pg_inherits to typeName. getColumns sorts the
 * columns of a caller's result set the same way but looks up no keys, and getRasterFrame opens a
 * raster window on the catalog's connection.
 */
package dbutil.postgresql;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JFrame;

import zaldetia.SpatialConnection;
import zaldetia.SpatialStatement;

public class TableDescription extends dbutil.TableDescription {
    /**
     * Handed out by getAttrPres; viewers such as ArrayFrame call its toString to turn attribute
     * values into display text.
     */
    protected dbutil.AttributePresentation attrPres = new AttributePresentation();

    /**
     * The description objects made in the loop are not assigned here, so the getColumn lookups
     * further down only find columns that the description constructors attach to this table.
     */
    protected void readColumns(Connection conn) throws SQLException {
        // New vectors on every call, so reading the columns again replaces the earlier lists
        // instead of adding to them.
        columns = new Vector<>(20);
        primaryKeys = new Vector<>(5);
        spatialColumns = new Vector<>(5);

        // A SpatialConnection gets a spatial statement so that geometry values can be read.
        // colStmt and query are fields and stay open after this method returns.
        colStmt = (conn instanceof SpatialConnection) ?
                ((SpatialConnection) conn).createSpatialStatement(
                        ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY) :
                conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // LIMIT 1 keeps the probe cheap, because only the result's metadata is used.
        query = (colStmt instanceof SpatialStatement) ?
                ((SpatialStatement) colStmt).executeSpatialQuery("SELECT * FROM " + getName() + " LIMIT 1") :
                colStmt.executeQuery("SELECT * FROM " + getName() + " LIMIT 1");
        ResultSetMetaData metaData = query.getMetaData();
        int n = metaData.getColumnCount();
        for (int i = 1; i <= n; i++) {
            String datatype = metaData.getColumnTypeName(i);
            // Only these two exact type names count as spatial; any other type name gets a plain
            // ColumnDescription.
            if (datatype.equals("geometry") || datatype.equals("geography"))
                new SpatialColumnDescription(this, metaData, i, conn);
            else
                new dbutil.postgresql.ColumnDescription(this, metaData, i, conn);
        }

        // get primary keys
        if (this.getType().equals(TABLE_TYPE)) {
            // One statement serves both the primary-key and the foreign-key query and is closed
            // after both have run.
            Statement stmt = conn.createStatement();
            // Joins key usage with table constraints of type PRIMARY KEY. Both sides are limited
            // to current_schema(), so a table with the same name in another schema adds no keys.
            ResultSet prim = stmt.executeQuery(
                    "SELECT k.column_name FROM information_schema.key_column_usage k, "
                    + "information_schema.table_constraints c "
                    + "WHERE k.table_name = '"
                    + getName()
                    + "' AND k.constraint_name = c.constraint_name AND c.constraint_type = 'PRIMARY KEY'"
                    + " AND k.constraint_schema = current_schema()"
                    + " AND c.constraint_schema = current_schema()"
            );
            while (prim.next()) {
                // A returned name with no matching column yields null and is skipped.
                dbutil.ColumnDescription colDescr = getColumn(prim.getString(1));
                if (colDescr != null) {
                    colDescr.setPrimaryKey(true);
                    primaryKeys.add(colDescr);
                }
            }
            prim.close();
            // get Foreign Keys
            ResultSet foreign = stmt.executeQuery(
                    "SELECT c.column_name, c2.table_name, c2.column_name " +
                    "FROM information_schema.key_column_usage c, " +
                    "information_schema.constraint_column_usage c2, " +
                    "information_schema.referential_constraints c3 " +
                    "WHERE c.constraint_name = c3.constraint_name AND " +
                    "c.table_name = '" + getName() +
                    "' AND c3.unique_constraint_name = c2.constraint_name" +
                    " AND c.constraint_schema = current_schema()"
                    + " AND c2.constraint_schema = current_schema()"
                    + " AND c3.constraint_schema = current_schema()"
            );
            while (foreign.next()) {
                // Column 2 is the referenced table's name; the referenced column name in column 3
                // is not read.
                dbutil.ColumnDescription colDescr = getColumn(foreign.getString(1));
                if (colDescr != null) {
                    colDescr.setForeignKey(true);
                    colDescr.setRefTableName(foreign.getString(2));
                }
            }
            stmt.close();
        }

		// get dependencies
		Statement dep = conn.createStatement();
		// Finds the parents of an ordinary table (relkind 'r') with this name. Each parent is
		// appended to typeName, so with typeName null and parents a and b the result is "a, b". If
		// typeName was already set, the parents follow it after ", ".
		ResultSet depRes = dep.executeQuery(
				"SELECT c2.relname FROM pg_class c1, pg_inherits i, pg_class c2 WHERE " +
				"c1.relkind='r' AND c1.relname ='" + name +
				"' AND i.inhrelid = c1.oid AND i.inhparent = c2.oid"
		);
		while (depRes.next()) {
			if (typeName == null)
				typeName = depRes.getString(1);
			else
				typeName += ", " + depRes.getString(1);
		}
        dep.close();
    }

    /**
     * The connection comes from the result's own statement. No key or inheritance queries run
     * here, so primaryKeys stays empty.
     */
    protected void getColumns(ResultSet query) throws SQLException {
        columns = new Vector<>(20);
        primaryKeys = new Vector<>(5);
        spatialColumns = new Vector<>(5);
        ResultSetMetaData metaData = query.getMetaData();
        int n = metaData.getColumnCount();
        Connection conn = query.getStatement().getConnection();
        for (int i = 1; i <= n; i++) {
            String datatype = metaData.getColumnTypeName(i);
            if (datatype.equals("geometry") || datatype.equals("geography"))
                new SpatialColumnDescription(this, metaData, i, conn);
            else
                new dbutil.postgresql.ColumnDescription(this, metaData, i, conn);
        }
    }

    public TableDescription(Connection conn, dbutil.TableCatalog cat, String tableName, String tableType, String typeName) throws SQLException {
        super(conn, cat, tableName, tableType, typeName);
    }

    public TableDescription(Connection conn, String tableName) throws SQLException {
        super(conn, tableName);
    }

    public TableDescription(ResultSet query, String name) throws SQLException {
        super(query, name);
    }

    public dbutil.AttributePresentation getAttrPres() {
        return attrPres;
    }

    /**
     * Any failure while building the frame is printed and null is returned, so callers must handle
     * null.
     */
    public JFrame getRasterFrame(final Object rasterAttr, Component parent) {
        try {
            return new RasterFrame(getCatalog().getDbConnection(), rasterAttr, parent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
