/*
 * Reads the objects of one Oracle owner: the schema when it is set, otherwise the user. A single
 * UNION query over ALL_TABLES, ALL_OBJECT_TABLES, ALL_VIEWS and ALL_MVIEWS returns them, ordered
 * by name. Each row becomes an Oracle TableDescription, and with onlySpatialTables set those
 * without spatial columns are dropped. Each listener gets a structure change at the root when
 * reading is done.
 */
package dbutil.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.event.TreeModelEvent;

import dbutil.TableDescription;

/**
 * The tables, views, materialized views and object tables of an Oracle schema.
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
        // A null or empty schemaName falls back to the user name.
        String owner = schemaName == null || schemaName.length() == 0 ? userName : schemaName;
        // Materialized views are left out of the ALL_TABLES part because ALL_MVIEWS lists them
        // with their own type, and ORDER BY 1 sorts all four parts together by name.
        PreparedStatement stmt = dbConn.prepareStatement(
                "SELECT TABLE_NAME, 'TABLE' AS TABLE_TYPE, NULL AS TYPE_NAME FROM ALL_TABLES WHERE OWNER = ? "
                + "AND TABLE_NAME NOT IN (SELECT MVIEW_NAME FROM ALL_MVIEWS WHERE OWNER = ?) "
                + "UNION ALL SELECT TABLE_NAME, 'OBJECT TABLE', TABLE_TYPE FROM ALL_OBJECT_TABLES WHERE OWNER = ? "
                + "UNION ALL SELECT VIEW_NAME, 'VIEW', VIEW_TYPE FROM ALL_VIEWS WHERE OWNER = ? "
                + "UNION ALL SELECT MVIEW_NAME, 'MATERIALIZED VIEW', NULL FROM ALL_MVIEWS WHERE OWNER = ? ORDER BY 1");
        // All five placeholders take the same owner.
        for (int i = 1; i <= 5; i++)
            stmt.setString(i, owner);
        ResultSet tableset = stmt.executeQuery();
        while (tableset.next()) {
            String name = tableset.getString(1);
            String type = tableset.getString(2);
            String typeName = tableset.getString(3);
            // A view row that carries a type name becomes an object view.
            if (typeName != null && type.equals(TableDescription.VIEW_TYPE))
                type = TableDescription.OBJECT_VIEW_TYPE;
            // The user's own objects keep the plain name; other owners' objects are qualified, so
            // owner GIS and table ROADS give GIS.ROADS.
            String qualified = owner.equalsIgnoreCase(userName) ? name : owner + "." + name;
            try {
                TableDescription tabDescr = new dbutil.oracle.TableDescription(dbConn, this, qualified, type, typeName);
                // The filter runs after the description is built, so the columns are read even for
                // tables that are then dropped.
                if (onlySpatialTables && tabDescr.getNumOfSpatialColumns() <= 0)
                    continue;
                tables.add(tabDescr);
            } catch (SQLException ex) {
                // A table whose description fails is logged and skipped, and reading goes on with
                // the next row.
                System.out.println(name + " " + type + ": " + ex);
            }
        }
        tableset.close();
        stmt.close();
        Object[] path = new Object[] { this };
        for (int j = 0; j < listeners.size(); j++)
            listeners.elementAt(j).treeStructureChanged(new TreeModelEvent(this, path));
    }
}
