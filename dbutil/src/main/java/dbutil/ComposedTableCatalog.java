/*
 * Combines several table catalogs under one tree root so that a single JTree can browse them all.
 * The model is itself the root, and its children are the registered TableCatalogProvider objects.
 * Each provider's children are read from its TableCatalog as that catalog's own top level. Table
 * nodes below show their columns, or only their spatial columns when onlySpatialAttributes is set.
 * add, remove and both reset methods tell every registered listener that the structure changed, so
 * an attached tree redraws the new state.
 */
package dbutil;

import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ComposedTableCatalog implements TreeModel {
  private ResourceBundle rsc;

  /**
   * Fixed at construction; it switches getChild, getChildCount, getIndexOfChild and isLeaf
   * together between all columns and spatial columns, which keeps the four views of a table
   * consistent.
   */
  protected boolean onlySpatialAttributes = false;

  protected Vector<TableCatalogProvider> catalogs = new Vector<TableCatalogProvider>(10);
  protected Vector<TreeModelListener> listeners = new Vector<TreeModelListener>(10);

  public ComposedTableCatalog(final ResourceBundle rsc, final boolean onlySpatialAttributes) {
    this.rsc = rsc;
    this.onlySpatialAttributes = onlySpatialAttributes;
  }

  public void add(final TableCatalogProvider cat) {
    this.catalogs.add(cat);
    final Object[] path = new Object[] { this };
    for (int j = 0; j < this.listeners.size(); j++) {
      this.listeners.elementAt(j).treeStructureChanged(new TreeModelEvent(this, path));
    }
  }

  @Override
  public void addTreeModelListener(final TreeModelListener l) {
    this.listeners.add(l);
  }

  @Override
  public Object getChild(final Object parent, final int index) {
    // A parent that is neither the root nor a provider is cast to TableDescription, so other node
    // types raise ClassCastException here, while getChildCount returns 0 for them.
    if (parent == this) {
      return this.catalogs.elementAt(index);
    } else if (parent instanceof TableCatalogProvider) {
      final TableCatalog cat = ((TableCatalogProvider) parent).getTableCatalog();
      // The provider's catalog is its own root, so it is passed as both the model and the parent.
      return cat.getChild(cat, index);
    } else {
      if (this.onlySpatialAttributes) {
        final TableDescription table = (TableDescription) parent;
        return table.getSpatialColumn(index);
      } else {
        final TableDescription table = (TableDescription) parent;
        return table.getColumn(index);
      }
    }
  }

  @Override
  public int getChildCount(final Object parent) {
    if (parent == this) {
      return this.catalogs.size();
    } else if (parent instanceof TableCatalogProvider) {
      final TableCatalog cat = ((TableCatalogProvider) parent).getTableCatalog();
      return cat.getChildCount(cat);
    } else if (parent instanceof TableDescription) {
      final TableDescription table = (TableDescription) parent;
      if (this.onlySpatialAttributes) {
        return table.getNumOfSpatialColumns();
      } else {
        return table.getNumOfColumns();
      }
    }
    return 0;
  }

  @Override
  public int getIndexOfChild(final Object parent, final Object child) {
    if (parent == this) {
      return this.catalogs.indexOf(child);
    } else if (parent instanceof TableCatalogProvider) {
      final TableCatalog cat = ((TableCatalogProvider) parent).getTableCatalog();
      return cat.getIndexOfChild(cat, child);
    } else {
      if (this.onlySpatialAttributes) {
        final TableDescription table = (TableDescription) parent;
        return table.indexOfSpatialColumn(child);
      } else {
        final TableDescription table = (TableDescription) parent;
        return table.indexOfColumn(child);
      }
    }
  }

  @Override
  public Object getRoot() {
    return this;
  }

  @Override
  public boolean isLeaf(final Object node) {
    // The root and providers are never leaves, even with no children. A table is a leaf only when
    // it has no columns of the kind shown. Columns and any other node are always leaves.
    if (node == this) {
      return false;
    }
    if (node instanceof TableCatalogProvider) {
      return false;
    }
    if (node instanceof TableDescription) {
      final TableDescription table = (TableDescription) node;
      if (this.onlySpatialAttributes) {
        if (table.getNumOfSpatialColumns() == 0) {
          return true;
        } else {
          return false;
        }
      } else {
        if (table.getNumOfColumns() == 0) {
          return true;
        } else {
          return false;
        }
      }
    }
    return true;
  }

  public void remove(final TableCatalogProvider cat) {
    // Listeners are notified from the root even if cat was not registered. Vector.remove drops
    // only the first occurrence, so a provider added twice stays listed once.
    this.catalogs.remove(cat);
    final Object[] path = new Object[] { this };
    for (int j = 0; j < this.listeners.size(); j++) {
      this.listeners.elementAt(j).treeStructureChanged(new TreeModelEvent(this, path));
    }
  }

  @Override
  public void removeTreeModelListener(final TreeModelListener l) {
    this.listeners.removeElement(l);
  }

  /**
   * Resets every provider's catalog, then sends one structure change for the whole tree. An
   * SQLException from any catalog stops the loop before the remaining catalogs are reset and
   * before listeners are told.
   */
  public void reset() throws SQLException {
    for (int i = 0; i < this.catalogs.size(); i++) {
      final TableCatalogProvider cat = this.catalogs.elementAt(i);
      cat.getTableCatalog().reset();
    }
    final Object[] path = new Object[] { this };
    for (int j = 0; j < this.listeners.size(); j++) {
      this.listeners.elementAt(j).treeStructureChanged(new TreeModelEvent(this, path));
    }
  }

  public void reset(final TableCatalogProvider cat) throws SQLException {
    cat.getTableCatalog().reset();
    // The event path ends at the provider, so listeners learn that only that provider's subtree
    // changed.
    final Object[] path = new Object[] { this, cat };
    for (int j = 0; j < this.listeners.size(); j++) {
      this.listeners.elementAt(j).treeStructureChanged(new TreeModelEvent(this, path));
    }
  }

  @Override
  public String toString() {
    return this.rsc.getString("DATABASES");
  }

  /**
   * Node values cannot be edited; changes coming from the tree are ignored.
   */
  @Override
  public void valueForPathChanged(final TreePath path, final Object newValue) {
  }
}
