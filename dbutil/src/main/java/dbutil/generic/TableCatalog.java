/*
 * Fills the catalog from DatabaseMetaData.getTables for the chosen schema, keeping tables and
 * views. Each row becomes a generic TableDescription. The list is then sorted by name, and each
 * listener gets a structure change at the root.
 */
package dbutil.generic;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.event.TreeModelEvent;

import dbutil.TableDescription;

/**
 * The user's tables and views of a database without spatial types (Derby, H2, HSQL),
 * read through the DatabaseMetaData; system tables are left out.
 */
public class TableCatalog extends dbutil.TableCatalog {

    public TableCatalog() {
    }

    public void read(Connection dbConn, String dbName, String userName, String where) throws SQLException {
        this.dbConn = dbConn;
        this.dbName = dbName;
        this.userName = userName;
        this.where = where;
        tables.clear();
        // A null or empty schemaName falls back to the connection's current schema.
        String schema = schemaName == null || schemaName.length() == 0 ? dbConn.getSchema() : schemaName;
        ResultSet tableset = dbConn.getMetaData().getTables(null, schema, "%",
                new String[] { "TABLE", "BASE TABLE", "VIEW" });
        while (tableset.next()) {
            String name = tableset.getString("TABLE_NAME");
            String type = tableset.getString("TABLE_TYPE");
            // H2 reports ordinary tables as "BASE TABLE"; mapping that to TABLE_TYPE lets later
            // type checks, such as the one for the renderer's table icon, treat them as tables.
            if (type.equals("BASE TABLE")) // H2
                type = TableDescription.TABLE_TYPE;
            try {
                // A table whose description fails is logged and skipped, so one bad table does not
                // stop the rest.
                tables.add(new dbutil.generic.TableDescription(dbConn, this, name, type, null));
            } catch (SQLException ex) {
                System.out.println(name + " " + type + ": " + ex);
            }
        }
        tableset.close();
        // The order is case-sensitive, so upper-case names sort before lower-case ones; for
        // example, "ZONE" comes before "area".
        tables.sort((a, b) -> a.getName().compareTo(b.getName()));
        Object[] path = new Object[] { this };
        for (int j = 0; j < listeners.size(); j++)
            listeners.elementAt(j).treeStructureChanged(new TreeModelEvent(this, path));
    }
}
