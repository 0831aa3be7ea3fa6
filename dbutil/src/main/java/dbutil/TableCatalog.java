/*
 * Presents a database's tables as a Swing TreeModel with three levels. The catalog itself is the
 * root, TableDescription objects are its children, and their columns are the leaves; only spatial
 * columns appear when onlySpatialAttributes is set. Subclasses fill tables in read and notify the
 * listeners. reset clears the tables and reads again with the connection, name, user and filter
 * kept from the last read. The tree methods answer from the tables vector and the table
 * descriptions.
 */
package dbutil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tables and views of a database as a tree: the catalog is the root, its children are the
 * tables, their children the columns (only the spatial ones if onlySpatialAttributes is set).
 */
public abstract class TableCatalog implements TreeModel {
  /**
   * Set by read in the subclasses; reset passes them back to read.
   */
  protected Connection dbConn;
  protected String dbName;
  protected String userName;
  protected String where;
  protected String schemaName;
  protected boolean onlySpatialTables = false;
  protected boolean onlySpatialAttributes = false;
  /**
   * Children of the root, in display order; getChild and getIndexOfChild index into this vector
   * directly.
   */
  protected Vector<TableDescription> tables = new Vector<TableDescription>(50);
  protected Vector<TreeModelListener> listeners = new Vector<TreeModelListener>(10);

  public TableCatalog() {
  }

  public TableCatalog(boolean onlySpatialTables, boolean onlySpatialAttributes) {
    this.onlySpatialTables = onlySpatialTables;
    this.onlySpatialAttributes = onlySpatialAttributes;
  }

  /**
   * Reads at once with an empty where filter; an SQLException from the read propagates out of the
   * constructor.
   */
  public TableCatalog(Connection conn, String dbName, String userName, boolean onlySpatialTables,
      boolean onlySpatialAttributes) throws SQLException {
    this(onlySpatialTables, onlySpatialAttributes);
    read(conn, dbName, userName, "");
  }

  /**
   * Reads the tables of the database; the listeners are told of the new structure.
   */
  public abstract void read(Connection dbConn, String dbName, String userName, String where) throws SQLException;

  /**
   * Reads the tables again; after a disconnect the catalog becomes empty.
   */
  public void reset() throws SQLException {
    // The tables are cleared before the connection check, so with a closed or null connection the
    // catalog ends up empty, and the listeners are told through a structure change at the root.
    tables.clear();
    if (dbConn != null && !dbConn.isClosed())
      read(dbConn, dbName, userName, where);
    else
      for (int j = 0; j < listeners.size(); j++)
        listeners.elementAt(j).treeStructureChanged(new TreeModelEvent(this, new Object[] { this }));
  }

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public Connection getDbConnection() {
    return dbConn;
  }

  /**
   * A linear search that ignores case; when two names differ only in case, the earlier one in the
   * vector wins, and null is returned when none matches.
   */
  public TableDescription getTableByName(String name) {
    for (TableDescription table : tables)
      if (table.getName().equalsIgnoreCase(name))
        return table;
    return null;
  }

  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listeners.removeElement(l);
  }

  public Object getRoot() {
    return this;
  }

  /**
   * Any parent other than the root is cast to TableDescription, so callers must pass only nodes
   * taken from this model; getIndexOfChild has the same rule.
   */
  public Object getChild(Object parent, int index) {
    if (parent == this)
      return tables.elementAt(index);
    TableDescription table = (TableDescription) parent;
    return onlySpatialAttributes ? table.getSpatialColumn(index) : table.getColumn(index);
  }

  /**
   * Unlike getChild, this returns 0 for columns and other objects instead of casting them.
   */
  public int getChildCount(Object parent) {
    if (parent == this)
      return tables.size();
    if (parent instanceof TableDescription) {
      TableDescription table = (TableDescription) parent;
      return onlySpatialAttributes ? table.getNumOfSpatialColumns() : table.getNumOfColumns();
    }
    return 0;
  }

  public int getIndexOfChild(Object parent, Object child) {
    if (parent == this)
      return tables.indexOf(child);
    TableDescription table = (TableDescription) parent;
    return onlySpatialAttributes ? table.indexOfSpatialColumn(child) : table.indexOfColumn(child);
  }

  /**
   * The root is never a leaf, a table is a leaf only when it shows no columns, and any other node
   * is a leaf; for example, with onlySpatialAttributes set, a table without spatial columns shows
   * as a leaf.
   */
  public boolean isLeaf(Object node) {
    return node != this && !(node instanceof TableDescription && getChildCount(node) > 0);
  }

  /**
   * Edits from the tree are ignored.
   */
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  /**
   * Used as the root label in the tree; it is empty before the first read.
   */
  public String toString() {
    return dbName != null ? dbName : "";
  }
}
