/*
 * Lists the tables, views and materialized views of the current PostgreSQL schema and builds a
 * TableDescription for each one. It can keep only the tables that have spatial columns. read()
 * queries information_schema.tables together with pg_matviews, converts the reported type,
 * collects the descriptions and then tells tree listeners that the whole structure changed.
 */
package dbutil.postgresql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.event.TreeModelEvent;

public class TableCatalog extends dbutil.TableCatalog {

    public TableCatalog() {
    }

    public TableCatalog(boolean onlySpatialTables, boolean onlySpatialAttributes) {
        super(onlySpatialTables, onlySpatialAttributes);
    }

    public TableCatalog(Connection conn, String dbName, String userName, boolean onlySpatialTables, boolean onlySpatialAttributes)
    	throws SQLException {
        super(conn, dbName, userName, onlySpatialTables, onlySpatialAttributes);
    }

    public TableCatalog(Connection conn, String dbName, String userName, String tableName, boolean onlySpatialAttributes)
    	throws SQLException {
    	// Reads a single table by name, which is lower-cased and has its quotes doubled before
    	// going into the filter. Only onlySpatialAttributes is set here; onlySpatialTables keeps
    	// whatever the no-argument superclass constructor leaves.
    	this.onlySpatialAttributes = onlySpatialAttributes;
        read(conn, dbName, userName, " WHERE table_name = '" + tableName.toLowerCase().replace("'", "''") + "'");
    }

    public void read(Connection dbConn, String dbName, String userName, String where) throws SQLException {
        // The fields keep the caller's filter as given, before the schema condition is added
        // below.
        this.dbConn = dbConn;
        this.dbName = dbName;
        this.userName = userName;
        this.where = where;
        Statement stmt = dbConn.createStatement();
        // Either way the list is limited to the current schema, so WHERE table_name = 'roads'
        // becomes WHERE table_name = 'roads' AND table_schema = current_schema().
        if (where == null || where.length() == 0)
            where = "WHERE table_schema = current_schema()";
        else
            where += " AND table_schema = current_schema()";
        // The same condition applies to both halves of the UNION, which is why the pg_matviews
        // subquery renames its columns to table_name and table_schema.
        ResultSet tableset = stmt.executeQuery(
        		   "SELECT TABLE_NAME, table_type AS SCHEMA_TYPE, null AS TYPE_NAME FROM information_schema.tables " + where +
        		   " UNION SELECT table_name,'MATERIALIZED VIEW',null FROM (SELECT matviewname AS table_name, schemaname AS table_schema FROM pg_matviews) m " +
        		   where + " ORDER BY TABLE_NAME");
        String name;
        while (tableset.next()) {
            name = tableset.getString("TABLE_NAME");
            String type = tableset.getString("SCHEMA_TYPE"); // "BASE TABLE", "VIEW"            
            // information_schema reports plain tables as BASE TABLE, which is mapped to the shared
            // TABLE label. Other types, such as VIEW, pass through unchanged.
            if(type.equals("BASE TABLE"))
            	type = TableDescription.TABLE_TYPE;
            String typeName = tableset.getString("TYPE_NAME");            
            if (typeName != null && typeName.length() > 0 && type.equals(TableDescription.VIEW_TYPE))
                type = TableDescription.OBJECT_VIEW_TYPE; 
            // A table whose description fails is printed and left out. When onlySpatialTables is
            // set, a table without spatial columns is skipped.
            try {
                TableDescription tabDescr = new TableDescription(dbConn, this, name, type, typeName);
                int spatialNum = tabDescr.getNumOfSpatialColumns();
                if (onlySpatialTables && spatialNum <= 0) continue;
                tables.add(tabDescr);
            } catch (SQLException ex) {
                System.out.println(name + " " + type + ": " + ex);
            }
        }
        tableset.close();
        stmt.close();
        // The event path holds only this catalog, which marks the root, so listeners reload the
        // whole tree.
        Object[] path = new Object[1];
        path[0] = this;
        for (int j = 0; j < listeners.size(); j++)
            listeners.elementAt(j).treeStructureChanged(new TreeModelEvent(this, path));
    }
}
