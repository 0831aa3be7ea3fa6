/*
 * Provides the shared Swing window of the viewers: init builds a menu bar, a catalog tree on the
 * left, an SQL input area over a result table on the right and a status line, then wires every
 * item and button to one EventHandler and disables the database items until a connection exists.
 * The handler dispatches on the event source to methods here, to the SpatialDb in db, or to db
 * cast to AbstractViewerApplication. Rows are displayed through appl and selections are read from
 * appl's tree, so an owning window can receive the output of another. Components are created
 * lazily by getters, and some items only inside getJMenuBar or getJTableOverviewTree, so those
 * must run before initMenuEventHandling. tabContent holds the rows currently shown and is closed
 * whenever it is replaced or the database disconnects.
 */
package dbviewer;

import dbutil.AbstractColumnDescription;
import dbutil.AttributePresentation;
import dbutil.ChangePasswordDialog;
import dbutil.ColumnDescription;
import dbutil.ConnectionDialog;
import dbutil.ContentMenuCellRenderer;
import dbutil.SpatialColumnDescription;
import dbutil.StandardFileFilter;
import dbutil.TableCatalog;
import dbutil.TableContent;
import dbutil.TableDescription;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The window of every viewer: menu bar, catalog tree, SQL input area, result table and status line.
 * The database work is done by the SpatialDb in <code>db</code>: the viewer itself, or the
 * database selected in a SpatialDbViewer.
 */
public abstract class AbstractViewerApplication extends JPanel implements ViewerApplication {
  private static final long serialVersionUID = 1L;

  protected SpatialDb db;
  /**
   * Window that shows query results and whose tree supplies the selection; init sets it to this
   * only when nothing was assigned before.
   */
  protected ViewerApplication appl;
  protected ResourceBundle rsc;
  protected Locale loc = Locale.getDefault();
  protected TableCatalog tables;
  protected ConnectionDialog connDialog;
  protected AttributePresentation attrValue;
  protected EventHandler eventHandler;
  /**
   * Text of the log menu item, grown by appendToLog for the whole session.
   */
  protected String log = "";
  /**
   * Content of the result table; null before the first show and after disconnect.
   */
  protected TableContent tabContent;
  /**
   * supportsSpatial hides the map button and the spatial column popup, supportsServer leaves the
   * schema, password, sequence and constraint items out of the menus, supportsProgram drops the
   * program menu; all take effect only if set before init builds the menus.
   */
  protected boolean supportsSpatial = true;
  protected boolean supportsServer = true;
  protected boolean supportsProgram = true;

  protected JPopupMenu dbPopupMenu;
  protected JMenu programMenu;
  protected JMenuItem loadScriptMenuItem;
  protected JTree tableOverviewTree;
  /**
   * Starts in the working directory; its SQL filter is set in init.
   */
  protected JFileChooser sqlFileChooser = new JFileChooser(".");
  protected TextFrame errorFrame;
  protected TextFrame errorSourceFrame;

  private JMenuBar menuBar;
  private JMenuItem connectMenuItem;
  private JMenuItem disconnectMenuItem;
  private JCheckBoxMenuItem autoCommitMenuItem;
  private JCheckBoxMenuItem batchMenuItem;
  private JMenuItem refreshMenuItem;
  private JMenuItem changeSchemaMenuItem;
  private JMenuItem changePasswordMenuItem;
  private JMenuItem logMenuItem;
  private JMenuItem sequencesMenuItem;
  private JMenuItem sourceCodeMenuItem;
  private JMenuItem aboutMenuItem;
  private JPopupMenu tablePopupMenu;
  private JMenuItem showTableMenuItem;
  private JMenuItem showViewMenuItem;
  private JMenuItem showBaseTypeMenuItem;
  private JMenuItem checkConstraintsMenuItem;
  private JMenuItem uniqueConstraintsMenuItem;
  private JPopupMenu spatialColumnPopupMenu;
  private JMenuItem showMapMenuItem;
  private JMenuItem columnPropertiesMenuItem;
  private JMenuItem spatialIndexMenuItem;
  private JTextArea inputTextArea;
  private JButton executeButton;
  private JTable contentTable;
  private JLabel tableNameLabel;
  private JButton tableContentCopyButton;
  private JButton mapButton;
  private JLabel statusLabel;
  private JLabel errorLabel;

  /**
   * Handles the menus, buttons, the row selection in the result table and the mouse on the catalog tree.
   */
  protected class EventHandler extends MouseAdapter implements ActionListener, ItemListener, ListSelectionListener {

    /**
     * The handler is one shared instance; init creates it only if a subclass has not set
     * eventHandler already.
     */
    protected EventHandler() {
    }

    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      try {
        // The source is compared by identity; fields and getters return the same objects, as both
        // are filled before the handler is registered.
        if (src == getJConnectMenuItem())
          connect();
        else if (src == getJDisconnectMenuItem())
          disconnect(db);
        else if (src == getJRefreshMenuItem())
          db.getTableCatalog().reset();
        else if (src == getJChangeSchemaMenuItem())
          changeSchema();
        else if (src == changePasswordMenuItem)
          changePassword();
        else if (src == getJLoadScriptMenuItem())
          loadScript(null);
        else if (src == logMenuItem)
          showText(rsc.getString("LOG"), log);
        else if (src == sequencesMenuItem)
          ((AbstractViewerApplication) db).showSequences();
        else if (src == sourceCodeMenuItem)
          ((AbstractViewerApplication) db).showSourceCode();
        else if (src == aboutMenuItem)
          JOptionPane.showMessageDialog(AbstractViewerApplication.this, getAppletInfo(), rsc.getString("ABOUT_MI"),
              JOptionPane.INFORMATION_MESSAGE);
        else if (src == showTableMenuItem)
          showSelectedTable();
        else if (src == getJShowViewMenuItem())
          showViewDefinition();
        else if (src == getJShowBaseTypeMenuItem())
          showBaseType();
        else if (src == checkConstraintsMenuItem)
          ((AbstractViewerApplication) db).showCheckConstraints();
        else if (src == uniqueConstraintsMenuItem)
          ((AbstractViewerApplication) db).showUniqueConstraints();
        else if (src == showMapMenuItem)
          showColumnMap();
        else if (src == columnPropertiesMenuItem)
          showColumnProperties();
        else if (src == spatialIndexMenuItem) {
          // Only the first selected tree node is considered here and in the other selection
          // actions.
          Object[] selected = getSelectedItems();
          if (selected != null && selected[0] instanceof SpatialColumnDescription)
            db.showSpatialIndexProperties((SpatialColumnDescription) selected[0]);
        } else if (src == executeButton)
          db.performQuery(getJInputTextArea().getText());
        else if (src == getJTableContentCopyButton())
          copyTableContent();
        else if (src == mapButton)
          showMap(tabContent, tabContent.getTable());
      } catch (Exception ex) {
        ex.printStackTrace();
        // Every failure of an action ends here; concatenating with "" turns a null message into
        // the text "null".
        JOptionPane.showMessageDialog(AbstractViewerApplication.this, "" + ex.getLocalizedMessage(),
            rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
      }
    }

    public void itemStateChanged(ItemEvent e) {
      // Without a connection the check box only changes its own state; the setting is applied to
      // the connection once one is open.
      if (e.getSource() == getJAutoCommitMenuItem() && db != null && db.getConnection() != null) {
        try {
          db.getConnection().setAutoCommit(getJAutoCommitMenuItem().isSelected());
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(AbstractViewerApplication.this, ex.getLocalizedMessage(),
              rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
        }
      }
    }

    public void valueChanged(ListSelectionEvent e) {
      int row = getContentTable().getSelectedRow();
      // Ignores intermediate selection events and a cleared selection (row -1).
      if (e.getValueIsAdjusting() || row < 0 || tabContent == null || tabContent.getTable() == null)
        return;
      TableDescription table = tabContent.getTable();
      // One TupleFrame per table description is kept on the description itself and reused for
      // every later row selection.
      TupleFrame editor = table.getEditor();
      if (editor == null) {
        editor = new TupleFrame(table, getAsComponent(), db.getConnection());
        table.setEditor(editor);
      }
      editor.showTuple(tabContent, row);
    }

    public void mousePressed(MouseEvent e) {
      // Both press and release are checked because platforms differ in which of the two is the
      // popup trigger.
      popup(e);
    }

    public void mouseReleased(MouseEvent e) {
      popup(e);
    }

    private void popup(MouseEvent e) {
      if (!e.isPopupTrigger())
        return;
      // The mouse listener is registered only on the catalog tree, so the source is always that
      // tree.
      JTree tree = (JTree) e.getSource();
      TreePath path = tree.getPathForLocation(e.getX(), e.getY());
      // Right-clicking selects the node under the pointer first so that the popup acts on it; over
      // empty space the previous selection stays.
      if (path != null)
        tree.setSelectionPath(path);
      handlePopupTrigger(e);
    }

    public void mouseClicked(MouseEvent e) {
      // A left double-click on a table node behaves like the show-table item by sending a
      // synthetic event with that item as source.
      if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
        Object[] selected = getSelectedItems();
        if (selected != null && selected[0] instanceof TableDescription)
          actionPerformed(new ActionEvent(showTableMenuItem, ActionEvent.ACTION_PERFORMED, null));
      }
    }
  }

  public abstract boolean connect();

  public abstract void showSourceCode();

  public abstract String getAppletInfo();

  /**
   * Empty defaults for viewers that offer no sequences or constraint lists.
   */
  public void showSequences() {
  }

  public void showCheckConstraints() {
  }

  public void showUniqueConstraints() {
  }

  /**
   * Builds the window.
   */
  public void init() {
    // Fields already set by a subclass or an owning window are kept; only missing ones get
    // defaults.
    if (rsc == null)
      rsc = ResourceBundle.getBundle("spatialdbviewer_messages", loc);
    if (appl == null)
      appl = this;
    if (eventHandler == null)
      eventHandler = new EventHandler();
    setLayout(new BorderLayout());
    setSize(1000, 700);
    // getJMenuBar creates the password, log, sequence, source code and about items that
    // initMenuEventHandling needs.
    add(getJMenuBar(), BorderLayout.NORTH);

    JPanel inputPanel = new JPanel(new BorderLayout());
    inputPanel.add(new JScrollPane(getJInputTextArea()), BorderLayout.CENTER);
    executeButton = new JButton(rsc.getString("EXECUTE"));
    JPanel executePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    executePanel.add(executeButton);
    inputPanel.add(executePanel, BorderLayout.SOUTH);

    JPanel resultPanel = new JPanel(new BorderLayout());
    JPanel resultHeader = new JPanel(new FlowLayout(FlowLayout.LEFT));
    resultHeader.add(getJTableNameLabel());
    resultHeader.add(getJTableContentCopyButton());
    mapButton = new JButton(rsc.getString("MAP"));
    mapButton.setEnabled(false);
    mapButton.setVisible(supportsSpatial);
    resultHeader.add(mapButton);
    resultPanel.add(resultHeader, BorderLayout.NORTH);
    resultPanel.add(new JScrollPane(getContentTable()), BorderLayout.CENTER);

    JSplitPane rightPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, inputPanel, resultPanel);
    rightPane.setDividerLocation(220);
    // getJTableOverviewTree creates the popup items; calling it after tables is set makes that
    // catalog the tree's model.
    JScrollPane treePane = new JScrollPane(getJTableOverviewTree());
    treePane.setPreferredSize(new Dimension(280, 600));
    add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, rightPane), BorderLayout.CENTER);

    JPanel statusPanel = new JPanel(new BorderLayout());
    statusLabel = new JLabel(" ");
    statusPanel.add(statusLabel, BorderLayout.CENTER);
    statusPanel.add(getJErrorLabel(), BorderLayout.EAST);
    add(statusPanel, BorderLayout.SOUTH);

    sqlFileChooser.setFileFilter(new StandardFileFilter(new String[] { "sql" }, rsc.getString("SQL_FILES")));
    initMenuEventHandling();
    // Database actions stay disabled until a connection is made.
    setDbMenuItemsEnabled(false);
  }

  public void start() {
  }

  public void stop() {
  }

  /**
   * Registers the event handler with the menu items and buttons.
   */
  protected void initMenuEventHandling() {
    // Every element must already exist: a null here would end init with a NullPointerException,
    // which the construction order in init prevents.
    JMenuItem[] items = { getJConnectMenuItem(), getJDisconnectMenuItem(), getJRefreshMenuItem(),
        getJChangeSchemaMenuItem(), changePasswordMenuItem, getJLoadScriptMenuItem(), logMenuItem, sequencesMenuItem,
        sourceCodeMenuItem, aboutMenuItem, showTableMenuItem, getJShowViewMenuItem(), getJShowBaseTypeMenuItem(),
        checkConstraintsMenuItem, uniqueConstraintsMenuItem, showMapMenuItem, columnPropertiesMenuItem,
        spatialIndexMenuItem };
    for (JMenuItem item : items)
      item.addActionListener(eventHandler);
    getJAutoCommitMenuItem().addItemListener(eventHandler);
    executeButton.addActionListener(eventHandler);
    getJTableContentCopyButton().addActionListener(eventHandler);
    mapButton.addActionListener(eventHandler);
    getContentTable().getSelectionModel().addListSelectionListener(eventHandler);
    getJTableOverviewTree().addMouseListener(eventHandler);
  }

  private JMenuItem menuItem(String key) {
    JMenuItem item = new JMenuItem(rsc.getString(key));
    // The resource key doubles as the component name.
    item.setName(key);
    return item;
  }

  protected JMenuBar getJMenuBar() {
    if (menuBar == null) {
      menuBar = new JMenuBar();
      JMenu dbMenu = new JMenu(rsc.getString("DATABASE_MENU"));
      dbMenu.add(getJConnectMenuItem());
      dbMenu.add(getJDisconnectMenuItem());
      dbMenu.addSeparator();
      dbMenu.add(getJAutoCommitMenuItem());
      // A subclass returning null simply gets no batch item in the menu.
      if (getJBatchMenuItem() != null)
        dbMenu.add(getJBatchMenuItem());
      dbMenu.add(getJRefreshMenuItem());
      // The password, sequence and source code items are created even when their menus are left
      // out, because event wiring and setDbMenuItemsEnabled refer to them.
      changePasswordMenuItem = menuItem("CHANGE_PASSWORD");
      if (supportsServer) {
        dbMenu.add(getJChangeSchemaMenuItem());
        dbMenu.add(changePasswordMenuItem);
      }
      menuBar.add(dbMenu);

      JMenu sqlMenu = new JMenu(rsc.getString("SQL_MENU"));
      sqlMenu.add(getJLoadScriptMenuItem());
      logMenuItem = menuItem("LOG_MI");
      sqlMenu.add(logMenuItem);
      sequencesMenuItem = menuItem("SEQUENCES_MI");
      if (supportsServer)
        sqlMenu.add(sequencesMenuItem);
      menuBar.add(sqlMenu);

      sourceCodeMenuItem = menuItem("SOURCECODE_MI");
      if (supportsProgram)
        menuBar.add(getJProgramMenu());

      JMenu helpMenu = new JMenu(rsc.getString("HELP_MENU"));
      aboutMenuItem = menuItem("ABOUT_MI");
      helpMenu.add(aboutMenuItem);
      menuBar.add(helpMenu);
    }
    return menuBar;
  }

  protected JMenuItem getJConnectMenuItem() {
    if (connectMenuItem == null)
      connectMenuItem = menuItem("CONNECT_MI");
    return connectMenuItem;
  }

  protected JMenuItem getJDisconnectMenuItem() {
    if (disconnectMenuItem == null) {
      disconnectMenuItem = menuItem("DISCONNECT_MI");
      disconnectMenuItem.setEnabled(false);
    }
    return disconnectMenuItem;
  }

  protected JCheckBoxMenuItem getJAutoCommitMenuItem() {
    if (autoCommitMenuItem == null) {
      autoCommitMenuItem = new JCheckBoxMenuItem(rsc.getString("AUTOCOMMIT_MI"));
      autoCommitMenuItem.setName("AUTOCOMMIT_MI");
    }
    return autoCommitMenuItem;
  }

  /**
   * The check box for the batch mode of INSERT, UPDATE and DELETE; a viewer may return null: then there is no such item.
   */
  protected JMenuItem getJBatchMenuItem() {
    if (batchMenuItem == null) {
      batchMenuItem = new JCheckBoxMenuItem(rsc.getString("BATCH_MI"));
      batchMenuItem.setName("BATCH_MI");
    }
    return batchMenuItem;
  }

  public boolean getBatchMode() {
    JMenuItem item = getJBatchMenuItem();
    // False whenever the viewer has no batch item.
    return item != null && item.isSelected();
  }

  protected JMenuItem getJRefreshMenuItem() {
    if (refreshMenuItem == null)
      refreshMenuItem = menuItem("REFRESH_MI");
    return refreshMenuItem;
  }

  protected JMenuItem getJChangeSchemaMenuItem() {
    if (changeSchemaMenuItem == null)
      changeSchemaMenuItem = menuItem("CHANGE_SCHEMA_MI");
    return changeSchemaMenuItem;
  }

  protected JMenuItem getJShowViewMenuItem() {
    if (showViewMenuItem == null)
      showViewMenuItem = menuItem("SHOW_VIEW_MI");
    return showViewMenuItem;
  }

  protected JMenuItem getJShowBaseTypeMenuItem() {
    if (showBaseTypeMenuItem == null)
      showBaseTypeMenuItem = menuItem("SHOW_BASETYPE");
    return showBaseTypeMenuItem;
  }

  protected JMenuItem getJLoadScriptMenuItem() {
    if (loadScriptMenuItem == null)
      loadScriptMenuItem = menuItem("LOADSCRIPT_MI");
    return loadScriptMenuItem;
  }

  protected JMenu getJProgramMenu() {
    if (programMenu == null) {
      programMenu = new JMenu(rsc.getString("PROGRAM_MENU"));
      programMenu.add(sourceCodeMenuItem);
    }
    return programMenu;
  }

  protected JPopupMenu getJDbPopupMenu() {
    if (dbPopupMenu == null) {
      dbPopupMenu = new JPopupMenu();
      dbPopupMenu.add(getJRefreshMenuItem());
    }
    return dbPopupMenu;
  }

  protected JPopupMenu getJTablePopupMenu() {
    if (tablePopupMenu == null) {
      tablePopupMenu = new JPopupMenu();
      tablePopupMenu.add(showTableMenuItem);
      tablePopupMenu.add(getJShowViewMenuItem());
      if (supportsServer) {
        tablePopupMenu.add(getJShowBaseTypeMenuItem());
        tablePopupMenu.add(checkConstraintsMenuItem);
        tablePopupMenu.add(uniqueConstraintsMenuItem);
      }
    }
    return tablePopupMenu;
  }

  protected JPopupMenu getJSpatialColumnPopupMenu() {
    if (spatialColumnPopupMenu == null) {
      spatialColumnPopupMenu = new JPopupMenu();
      spatialColumnPopupMenu.add(showMapMenuItem);
      spatialColumnPopupMenu.add(columnPropertiesMenuItem);
      spatialColumnPopupMenu.add(spatialIndexMenuItem);
    }
    return spatialColumnPopupMenu;
  }

  protected JTree getJTableOverviewTree() {
    if (tableOverviewTree == null) {
      // The tree keeps the model that tables holds at first call; assigning the field later does
      // not reach the tree.
      tableOverviewTree = new JTree(tables);
      tableOverviewTree.setName("TableOverviewTree");
      tableOverviewTree.setCellRenderer(new ContentMenuCellRenderer());
      // the popup menu items exist before the event handling is initialized
      showTableMenuItem = menuItem("SHOW_TABLE_MI");
      checkConstraintsMenuItem = menuItem("CHECK_CONSTRAINTS_MI");
      uniqueConstraintsMenuItem = menuItem("UNIQUE_CONSTRAINTS_MI");
      showMapMenuItem = menuItem("SHOW_MAP_MI");
      columnPropertiesMenuItem = menuItem("SHOW_PROPS");
      spatialIndexMenuItem = menuItem("SHOW_INDEX_PROPS_MI");
    }
    return tableOverviewTree;
  }

  protected JTextArea getJInputTextArea() {
    if (inputTextArea == null) {
      inputTextArea = new JTextArea() {
        private static final long serialVersionUID = 1L;

        // Pasted text is passed through setInputTextArea, so an override of that method treats
        // pasted text the same way as a loaded script.
        public void paste() {
          super.paste();
          setInputTextArea(getText());
        }
      };
      inputTextArea.setName("InputTextArea");
    }
    return inputTextArea;
  }

  protected JLabel getJErrorLabel() {
    if (errorLabel == null)
      errorLabel = new JLabel("");
    return errorLabel;
  }

  protected JLabel getJTableNameLabel() {
    if (tableNameLabel == null)
      tableNameLabel = new JLabel("");
    return tableNameLabel;
  }

  protected JButton getJTableContentCopyButton() {
    if (tableContentCopyButton == null) {
      tableContentCopyButton = new JButton(rsc.getString("COPY"));
      tableContentCopyButton.setEnabled(false);
    }
    return tableContentCopyButton;
  }

  public JTable getContentTable() {
    if (contentTable == null) {
      contentTable = new JTable();
      contentTable.setName("ContentTable");
      // Automatic resizing is off so the widths set in show hold and wide results scroll
      // horizontally; only one row can be selected for the tuple editor.
      contentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      contentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    return contentTable;
  }

  public TableContent getTableContent() {
    return tabContent;
  }

  public Component getAsComponent() {
    return this;
  }

  public void setDbMenuItemsEnabled(boolean on) {
    JMenuItem[] items = { getJAutoCommitMenuItem(), getJBatchMenuItem(), getJRefreshMenuItem(),
        getJChangeSchemaMenuItem(), changePasswordMenuItem, getJLoadScriptMenuItem(), sequencesMenuItem,
        sourceCodeMenuItem };
    // The batch item can be null and the execute button exists only after init, hence the null
    // checks.
    for (JMenuItem item : items)
      if (item != null)
        item.setEnabled(on);
    if (executeButton != null)
      executeButton.setEnabled(on);
  }

  public void showStatus(String txt) {
    if (statusLabel != null)
      statusLabel.setText(txt);
  }

  public void appendToLog(String txt) {
    log += txt;
  }

  public void setInputTextArea(String text) {
    getJInputTextArea().setText(text);
  }

  /**
   * The selected nodes of the catalog tree that is shown, or null if none is selected.
   */
  public Object[] getSelectedItems() {
    // When another window displays results, its tree decides the selection; each selected path
    // contributes its last node.
    JTree tree = appl instanceof AbstractViewerApplication ? ((AbstractViewerApplication) appl).getJTableOverviewTree()
        : getJTableOverviewTree();
    TreePath[] paths = tree.getSelectionPaths();
    if (paths == null || paths.length == 0)
      return null;
    Object[] selected = new Object[paths.length];
    for (int i = 0; i < paths.length; i++)
      selected[i] = paths[i].getLastPathComponent();
    return selected;
  }

  public SpatialDb getSelectedDatabase(SpatialDb db) {
    return db;
  }

  public void handlePopupTrigger(MouseEvent e) {
    Object[] selected = getSelectedItems();
    if (selected == null)
      return;
    // The kind of the first selected node picks the popup: catalog root, table, or a spatial
    // column; other nodes get none.
    if (selected[0] instanceof TableCatalog)
      getJDbPopupMenu().show(e.getComponent(), e.getX(), e.getY());
    else if (selected[0] instanceof TableDescription) {
      TableDescription tabDesc = (TableDescription) selected[0];
      // The view item is enabled only for objects whose type ends with the view type, the base
      // type item only for tables with a type name.
      getJShowViewMenuItem().setEnabled(tabDesc.getType().endsWith(TableDescription.VIEW_TYPE));
      getJShowBaseTypeMenuItem().setEnabled(tabDesc.getTypeName() != null);
      getJTablePopupMenu().show(e.getComponent(), e.getX(), e.getY());
    } else if (selected[0] instanceof AbstractColumnDescription && supportsSpatial
        && ((ColumnDescription) selected[0]).isSpatial())
      getJSpatialColumnPopupMenu().show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * Shows the rows of a table or query in the result table.
   */
  public void show(TableDescription table) throws SQLException {
    // The previous content is closed before the new one replaces it.
    if (tabContent != null)
      tabContent.close();
    tabContent = new TableContent(db.getConnection(), table, db.getAttrPresentation());
    // Each spatial column's extent is computed from the new content, so its envelope is ready for
    // the properties dialog and the map.
    for (int i = 0; i < table.getNumOfSpatialColumns(); i++) {
      SpatialColumnDescription col = table.getSpatialColumn(i);
      col.setEnvelope(tabContent.computeExtent(col.getPosition()));
    }
    getContentTable().setModel(tabContent);
    for (int i = 0; i < table.getNumOfColumns(); i++)
      getContentTable().getColumnModel().getColumn(i).setPreferredWidth(table.getColumn(i).getPresentationWidth() * 8 + 10);
    getJTableNameLabel().setText(table.getName());
    getJTableContentCopyButton().setEnabled(true);
    if (mapButton != null)
      mapButton.setEnabled(table.getNumOfSpatialColumns() > 0);
  }

  /**
   * Shows the rows of a query result; returns their number.
   */
  public int showRecordsOfQuery(ResultSet result, String query) throws SQLException {
    // Display goes through appl, and the row count is read from appl's content, the one just
    // filled.
    appl.show(db.createTableDescription(result, query));
    return appl.getTableContent().getRowCount();
  }

  private void showSelectedTable() throws SQLException {
    Object[] selected = getSelectedItems();
    if (selected != null && selected[0] instanceof TableDescription)
      appl.show((TableDescription) selected[0]);
  }

  private void showText(String title, String text) {
    TextFrame frame = new TextFrame(title, text, this);
    frame.setSize(600, 400);
    frame.setVisible(true);
  }

  private void showViewDefinition() throws SQLException {
    Object[] selected = getSelectedItems();
    if (selected != null && selected[0] instanceof TableDescription) {
      String name = ((TableDescription) selected[0]).getName();
      showText(name, db.determineViewDefinition(name));
    }
  }

  public void showBaseType() {
    Object[] selected = getSelectedItems();
    if (selected != null && selected[0] instanceof TableDescription)
      db.showBaseType(((TableDescription) selected[0]).getTypeName());
  }

  private void changeSchema() throws SQLException {
    String schema = JOptionPane.showInputDialog(this, rsc.getString("SCHEMA"), db.getCurrentSchema());
    // A cancelled dialog returns null and leaves the schema unchanged; otherwise the catalog is
    // reset so the tree is reloaded for the new schema.
    if (schema == null)
      return;
    db.setCurrentSchema(schema);
    db.getTableCatalog().reset();
  }

  private void changePassword() throws SQLException {
    // The window containing this panel is cast to Frame to serve as the dialog owner.
    ChangePasswordDialog dialog = new ChangePasswordDialog((Frame) SwingUtilities.getWindowAncestor(this), rsc);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    // A null password means the dialog was cancelled.
    if (dialog.getPassword() != null) {
      db.changePassword(db.getUserName(), dialog.getPassword());
      showStatus(rsc.getString("OP_DONE"));
    }
  }

  private void copyTableContent() {
    // Builds tab-separated text: a header line of column names, then one line per row, e.g.
    // columns ID and NAME with one row gives "ID\tNAME\n1\tA\n".
    StringBuilder text = new StringBuilder();
    for (int j = 0; j < tabContent.getColumnCount(); j++)
      text.append(j > 0 ? "\t" : "").append(tabContent.getTable().getColumn(j).getName());
    text.append("\n");
    for (int i = 0; i < tabContent.getRowCount(); i++) {
      for (int j = 0; j < tabContent.getColumnCount(); j++)
        text.append(j > 0 ? "\t" : "").append(tabContent.getValueAtForCopy(i, j));
      text.append("\n");
    }
    StringSelection selection = new StringSelection(text.toString());
    // The selection is also passed as its own clipboard owner.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
  }

  private void showMap(TableContent content, TableDescription table) {
    // The map gets every spatial column of the table whose rows are currently shown.
    SpatialColumnDescription[] cols = new SpatialColumnDescription[table.getNumOfSpatialColumns()];
    for (int i = 0; i < cols.length; i++)
      cols[i] = table.getSpatialColumn(i);
    new MapFrame(content, table.getName(), cols, rsc, this).setVisible(true);
  }

  /**
   * Shows the map of the spatial column selected in the tree.
   */
  private void showColumnMap() throws SQLException {
    Object[] selected = getSelectedItems();
    if (selected == null || !(selected[0] instanceof SpatialColumnDescription))
      return;
    SpatialColumnDescription col = (SpatialColumnDescription) selected[0];
    // A fresh description is built from the table name and shown, and the column is looked up
    // again by name so the map uses the column belonging to the displayed content, not the tree's.
    TableDescription table = db.createTableDescription(col.getTable().getName());
    appl.show(table);
    SpatialColumnDescription mapCol = (SpatialColumnDescription) table.getColumn(col.getName());
    new MapFrame(appl.getTableContent(), table.getName() + "." + col.getName(), new SpatialColumnDescription[] { mapCol },
        rsc, this).setVisible(true);
  }

  /**
   * Shows the spatial, raster or topology properties of the column selected in the tree.
   */
  public void showColumnProperties() {
    Object[] selected = getSelectedItems();
    if (selected == null || !(selected[0] instanceof ColumnDescription))
      return;
    ColumnDescription col = (ColumnDescription) selected[0];
    // Spatial columns take precedence; otherwise raster, then topology; any other column shows
    // nothing.
    if (col instanceof SpatialColumnDescription)
      db.showSpatialProperties((SpatialColumnDescription) col);
    else if (col.isRaster())
      db.showRasterProperties(col);
    else if (col.isTopo())
      db.showTopoProperties(col);
  }

  public void showSpatialProperties(SpatialColumnDescription col) {
    try {
      // When no extent is known yet, a temporary content computes it and is closed right after.
      if (col.getEnvelope() == null) {
        TableDescription table = db.createTableDescription(col.getTable().getName());
        TableContent content = new TableContent(db.getConnection(), table, attrValue);
        col.setEnvelope(content.computeExtent(col.getPosition()));
        content.close();
      }
      Rectangle2D env = col.getEnvelope();
      String text = col.getTable().getName() + "." + col.getName() + "\n" + rsc.getString("DIMENSION") + ": "
          + col.getMetadata().getDimNum() + "\n" + rsc.getString("SRID") + ": " + col.getMetadata().getSrId() + "\n"
          + rsc.getString("GEOMETRY_TYPE") + ": " + col.getGeometryType() + "\n" + rsc.getString("ENVELOPE") + ": "
          + (env == null ? "-" : "(" + env.getMinX() + ", " + env.getMinY() + ") - (" + env.getMaxX() + ", "
              + env.getMaxY() + ")");
      JOptionPane.showMessageDialog(this, text, rsc.getString("SHOW_PROPS"), JOptionPane.INFORMATION_MESSAGE);
    } catch (SQLException ex) {
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc.getString("DB_ERROR"),
          JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Loads an SQL script into the input area; with a variable prefix (e.g. "&amp;") the values of its
   * variables are asked for and put in.
   */
  public void loadScript(String variablePrefix) {
    // Cancelling the chooser leaves the input area untouched.
    if (sqlFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    try {
      File file = sqlFileChooser.getSelectedFile();
      String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      if (variablePrefix != null) {
        // Variables are the quoted prefix followed by word characters; with prefix "&" the text
        // "id = &id AND x = &idx" yields &id and &idx.
        Matcher m = Pattern.compile(Pattern.quote(variablePrefix) + "(\\w+)").matcher(text);
        // The linked set asks each variable once, in order of first appearance.
        LinkedHashSet<String> variables = new LinkedHashSet<String>();
        while (m.find())
          variables.add(m.group());
        for (String var : variables) {
          String value = JOptionPane.showInputDialog(this, var, file.getName(), JOptionPane.QUESTION_MESSAGE);
          // Cancelling any prompt abandons the whole load; the input area keeps its former text.
          if (value == null)
            return;
          // The lookahead keeps &id from replacing the start of &idx, and quoteReplacement makes $
          // or \ in the entered value literal.
          text = text.replaceAll(Pattern.quote(var) + "(?!\\w)", Matcher.quoteReplacement(value));
        }
      }
      setInputTextArea(text);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Returns the URL of a file beside the program, else of the resource on the classpath.
   */
  public URL getCompleteURL(String name) {
    try {
      // A name relative to the working directory is tried first; errors while building its URL are
      // ignored.
      File file = new File(name);
      if (file.exists())
        return file.toURI().toURL();
    } catch (Exception ex) {
    }
    // The leading slash makes the name absolute on the classpath; a missing resource yields null.
    return getClass().getResource("/" + name);
  }

  /**
   * Disconnects the database; the catalog and the result table are emptied.
   */
  public void disconnect(SpatialDb db) throws SQLException {
    // A null database is a no-op.
    if (db == null)
      return;
    db.disconnect();
    if (tabContent != null) {
      tabContent.close();
      tabContent = null;
    }
    // An empty model replaces the closed content so the table shows nothing.
    getContentTable().setModel(new TableContent());
    getJTableNameLabel().setText("");
    getJTableContentCopyButton().setEnabled(false);
    if (mapButton != null)
      mapButton.setEnabled(false);
    db.getTableCatalog().reset();
    // Reverses the connected state: connect is available again, disconnect and the database items
    // are disabled.
    getJConnectMenuItem().setEnabled(true);
    getJDisconnectMenuItem().setEnabled(false);
    setDbMenuItemsEnabled(false);
    showStatus("");
  }

  public AttributePresentation getAttrPresentation() {
    return attrValue;
  }

  public TableCatalog getTableCatalog() {
    return tables;
  }
}
