/*
 * Shows a modal dialog with a tree of the tables and columns of a TableCatalog, which serves as
 * the tree model, and records the column and table the user picks. Pressing OK hides the dialog
 * and reads the single tree selection into selectedTable and selectedColumn. Cancel only hides it.
 * Both fields are cleared each time the dialog is shown, so after a cancel or an empty selection
 * the getters return null. Callers show the dialog and, once it is hidden, read getSelectedColumn
 * and getSelectedTable.
 */
package dbutil;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A JDialog implementation to select a column from a table catalog.
 */
public class AttributeSelector extends JDialog {
  private static final long serialVersionUID = 2594571402978935949L;

  /**
   * Catalog behind the tree; ok() asks it for the first column when a table, not a column, is
   * selected.
   */
  private TableCatalog tables;
  private JPanel contentPane;
  private JButton cancelButton = new JButton("Cancel");
  private JButton okButton = new JButton("OK");
  private JTree tableTree = null;
  private JScrollPane treeScrollPane = null;
  protected TableDescription selectedTable;
  protected ColumnDescription selectedColumn;

  /**
   * An implementation of the Action Listener interface to handle button
   * selections.
   */

  private EventHandler ivjEventHandler = new EventHandler();

  /**
   * Sends each button press to ok() or cancel() by comparing the event source with the button
   * fields.
   */
  class EventHandler implements ActionListener {
    @Override
    public void actionPerformed(final ActionEvent e) {
      if (e.getSource() == AttributeSelector.this.okButton) {
        ok();
      }
      if (e.getSource() == AttributeSelector.this.cancelButton) {
        cancel();
      }
    }
  }

  /**
   * Builds the fixed 250 by 490 layout without a tree model, and leaves tables unset, so a
   * subclass using this constructor must set both before ok() can handle a selected table.
   * DO_NOTHING_ON_CLOSE means the window's close button does not hide the dialog; only the two
   * buttons do.
   */
  protected AttributeSelector(final Frame owner, final String title) {
    super(owner);
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    setSize(250, 490);
    setModal(true);
    setTitle(title);
    setName(title);
    setContentPane(createContentPane());
    this.cancelButton.addActionListener(this.ivjEventHandler);
    this.okButton.addActionListener(this.ivjEventHandler);
  }

  /**
   * Creates the dialog showing the tables of the given catalog.
   * 
   * @param tables
   *          the table catalog used as tree model
   */
  public AttributeSelector(final Frame owner, final TableCatalog tables, final String title) throws SQLException {
    this(owner, title);
    this.tables = tables;
    getTableTree().setModel(tables);
  }

  protected void cancel() {
    setVisible(false);
  }

  protected JPanel createContentPane() {
    if (this.contentPane == null) {
      this.contentPane = new JPanel();
      // Null layout: each child is placed by its own bounds, so the tree pane (10,10 to 230,410)
      // and the buttons at y 425 must be moved together if the dialog size changes.
      this.contentPane.setLayout(null);
      this.contentPane.add(getTreeScrollPane());
      this.cancelButton.setBounds(10, 425, 100, 25);
      this.contentPane.add(this.cancelButton);
      this.okButton.setBounds(130, 425, 100, 25);
      this.contentPane.add(this.okButton);
    }
    return this.contentPane;
  }

  /**
   * Returns the column selected in the dialog.
   * 
   * @return dbutil.ColumnDescription
   */
  public ColumnDescription getSelectedColumn() {
    return this.selectedColumn;
  }

  /**
   * Returns the table of the column selected in the dialog.
   * 
   * @return dbutil.TableDescription
   */
  public TableDescription getSelectedTable() {
    return this.selectedTable;
  }

  /**
   * Return the TreeScrollPane property value.
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getTreeScrollPane() {
    if (this.treeScrollPane == null) {
      this.treeScrollPane = new JScrollPane();
      this.treeScrollPane.setName("TreeScrollPane");
      this.treeScrollPane.setBounds(10, 10, 220, 400);
      this.treeScrollPane.setViewportView(getTableTree());
    }
    return this.treeScrollPane;
  }

  protected JTree getTableTree() {
    if (this.tableTree == null) {
      this.tableTree = new JTree();
      this.tableTree.setName("TableTree");
      this.tableTree.setBounds(0, 0, 220, 400);
      this.tableTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }
    return this.tableTree;
  }

  /**
   * Only the first selection path is read; single-selection mode keeps it the only one. For a
   * column node, the last component of the parent path is taken as its table. For a table node,
   * the column is the catalog's child at index 0. Any other node, such as the catalog root, leaves
   * both fields null, as cleared on showing.
   */
  protected void ok() {
    setVisible(false);
    final TreePath[] path = getTableTree().getSelectionPaths();
    if (path == null) {
      return;
    }
    if (path[0].getLastPathComponent() instanceof AbstractColumnDescription) {
      this.selectedColumn = (ColumnDescription) path[0].getLastPathComponent();
      this.selectedTable = (TableDescription) path[0].getParentPath().getLastPathComponent();
    } else if (path[0].getLastPathComponent() instanceof TableDescription) {
      this.selectedTable = (TableDescription) path[0].getLastPathComponent();
      this.selectedColumn = (ColumnDescription) this.tables.getChild(this.selectedTable, 0);
    }
  }

  /**
   * Sets the visibility of this JDialog.
   * 
   * @param on
   *          boolean if true makes visible otherwise hidden
   */
  @Override
  public void setVisible(final boolean on) {
    // Places the dialog 30 pixels right of and below the owner's top-left corner, and clears the
    // previous result before showing, so an earlier choice is never reported after a new run.
    if (on) {
      final Point loc = getOwner().getLocation();
      loc.translate(30, 30);
      setLocation(loc);
      this.selectedTable = null;
      this.selectedColumn = null;
    }
    super.setVisible(on);
  }
}
