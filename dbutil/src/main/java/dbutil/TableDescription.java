/*
 * Describes a table, view or ad hoc query: its name, its type and its columns, with primary-key
 * and spatial columns also kept in separate lists. Subclasses decide how columns are read: by name
 * from the database through readColumns, or from an existing result through getColumns. Each
 * column registers itself through addColumn. updateQuery re-runs SELECT * through the column
 * statement, using the spatial variant when available, and finalize closes that statement and the
 * last query.
 */
package dbutil;

import dbviewer.TupleFrame;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JFrame;

import zaldetia.SpatialStatement;

public abstract class TableDescription {

    /**
     * Type labels stored in type. TABLE_TYPE is the default for a description built from a name
     * only, and QUERY_TYPE marks one built from a result set.
     */
    public static String TABLE_TYPE = "TABLE";
    public static String OBJECT_TABLE_TYPE = "OBJECT TABLE";
    public static String VIEW_TYPE = "VIEW";
    public static String MVIEW_TYPE = "MATERIALIZED VIEW";
    public static String OBJECT_VIEW_TYPE = "OBJECT VIEW";
    public static String SYSTEM_TABLE_TYPE = "SYSTEM TABLE";
    public static String GLOBAL_TEMPORARY_TYPE = "GLOBAL TEMPORARY";
    public static String LOCAL_TEMPORARY_TYPE = "LOCAL TEMPORARY";
    public static String ALIAS_TYPE = "ALIAS";
    public static String SYNONYM_TYPE = "SYNONYM";
    public static String QUERY_TYPE = "QUERY";

    protected TableCatalog catalog;
    protected String name;
    protected String type;
    protected String typeName;
    /**
     * columns holds every column in order, and primaryKeys and spatialColumns are subsets filled
     * by addColumn. None of the three is created here, so a subclass must create them before any
     * column is added.
     */
    protected Vector<ColumnDescription> columns;
    protected Vector<ColumnDescription> primaryKeys;
    protected Vector<SpatialColumnDescription> spatialColumns;
    protected TupleFrame editor;
    /**
     * Statement used for re-querying. While it is null, getConnection returns null and updateQuery
     * leaves query unchanged.
     */
    protected Statement colStmt;
    protected ResultSet query;

    protected abstract void readColumns(Connection conn) throws SQLException;

    protected abstract void getColumns(ResultSet rs) throws SQLException;

    public TableDescription(Connection conn, TableCatalog cat, String tableName, String tableType, String typeName)
            throws SQLException {
        catalog = cat;
        name = tableName;
        type = tableType;
        this.typeName = typeName;
        // readColumns runs after catalog, name and type are set, so an implementation can use
        // them. Field initialisers declared in the subclass have not run yet at this point,
        // because Java runs them after this constructor returns.
        readColumns(conn);
    }

    public TableDescription(Connection conn, String tableName) throws SQLException {
        name = tableName;
        type = TABLE_TYPE;
        readColumns(conn);
    }

    public TableDescription(ResultSet query, String name) throws SQLException {
        // Line breaks in the query text become spaces and outer blanks are removed, so "SELECT
        // *\nFROM t " becomes "SELECT * FROM t".
        this.name = name.replace('\n', ' ').trim();
        this.type = QUERY_TYPE;
        // getColumns reads the columns before query is assigned, so it cannot rely on getQuery.
        getColumns(query);
        this.query = query;
    }

    /**
     * A column can land in both subsets. A spatial column must be a SpatialColumnDescription, or
     * the cast fails.
     */
    public void addColumn(ColumnDescription column) {
        columns.add(column);
        if (column.isPrimaryKey())
            primaryKeys.add(column);
        if (column.isSpatial())
            spatialColumns.add((SpatialColumnDescription)column);
    }
    
    public abstract AttributePresentation getAttrPres();

    public TableCatalog getCatalog() {
        return catalog;
    }

    public Connection getConnection() throws SQLException {
        if (colStmt != null)
            return colStmt.getConnection();
        else
            return null;
    }

    public ColumnDescription getColumn(int index) {
        return columns.elementAt(index);
    }

    /**
     * Linear, case-sensitive match on the name; returns null when no column matches.
     */
    public ColumnDescription getColumn(String name) {
        for (ColumnDescription col : columns)
            if (col.getName().equals(name))
                return col;
        return null;
    }

    public TupleFrame getEditor() {
        return editor;
    }

    public abstract JFrame getRasterFrame(Object rasterAttr, Component parent);

    /**
     * Throws ArrayIndexOutOfBoundsException when the table has no primary key, so check
     * getNumOfPrimaryKeyColumns first.
     */
    public ColumnDescription getFirstPrimaryKeyColumn() {
        return primaryKeys.elementAt(0);
    }

    public String getName() {
        return name;
    }

    public int getNumOfColumns() {
        return columns.size();
    }

    public int getNumOfPrimaryKeyColumns() {
        return primaryKeys.size();
    }

    public int getNumOfSpatialColumns() {
        return spatialColumns.size();
    }

    public ColumnDescription getPrimaryKeyColumn(int index) {
        return primaryKeys.elementAt(index);
    }

    public ResultSet getQuery() {
        return query;
    }

    public SpatialColumnDescription getSpatialColumn(int index) {
        return spatialColumns.elementAt(index);
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Matches by equals and returns -1 when the object is not one of this table's columns.
     */
    public int indexOfColumn(Object column) {
        return columns.indexOf(column);
    }

    public int indexOfSpatialColumn(Object column) {
        return spatialColumns.indexOf(column);
    }

    public void setEditor(TupleFrame editor) {
        this.editor = editor;
    }

    /**
     * A SpatialStatement runs the query through executeSpatialQuery, and each run replaces query
     * with a new result. Without a statement the stored query is returned unchanged; for a
     * description built from a query, that is the result it was built from.
     */
    public ResultSet updateQuery() throws SQLException {
        if (colStmt != null)
            query = colStmt instanceof SpatialStatement ?
                    ((SpatialStatement)colStmt).executeSpatialQuery("SELECT * FROM " + getName()) :
                    colStmt.executeQuery("SELECT * FROM " + getName());
        return query;
    }

    public String toString() {
        return name;
    }

    /**
     * Closes the query's statement before the query itself, then the column statement. Errors are
     * ignored so that one failed close does not stop the other.
     */
    protected void finalize() {
        try {
            if (query != null) {
                query.getStatement().close();
                query.close();
            }
        } catch (Exception e) {
        }
        try {
            if (colStmt != null)
                colStmt.close();
        } catch (Exception e) {
        }
    }
}
