/*
 * Adapts the abstract spatial database viewer to Oracle, with the connection opened through
 * SpatialDriverManager. It loads connection defaults from a properties file and opens the
 * connection through a dialog, which then fills the table catalog. SQL text entered by the user
 * goes to performQuery, which splits it into statements and passes each one to performSingleQuery.
 * That method queues INSERT, UPDATE and DELETE in a QueryList and flushes the queue before any
 * other statement and at the end. Extra menu items are created lazily by their getters, wired to
 * the nested EventHandler in initMenuEventHandling and dispatched in its actionPerformed. The
 * browse helpers query Oracle dictionary views and share the connection dbConn, so they can run
 * only after connect.
 */
package dbviewer;

import dbutil.AbstractColumnDescription;
import dbutil.ColumnDescription;
import dbutil.SpatialColumnDescription;
import dbutil.StandardFileFilter;
import dbutil.TableDescription;
import dbutil.oracle.AttributePresentation;
import dbutil.oracle.ConnectionDialog4Oracle;
import dbutil.oracle.TableCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URL;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import zaldetia.SpatialDriverManager;
import zaldetia.SpatialResultSet;
import zaldetia.SpatialStatement;

/**
 * An implementation of an AbstractSpatialDbViewer for Oracle.<br>
 */
public class SpatialDbViewer4Oracle extends AbstractSpatialDbViewer {

  /**
  * EventHandler for menu operations of "SpatialDbViewer4Oracle".
  */
   protected class EventHandler extends AbstractSpatialDbViewer.EventHandler {
      /**
       * Matches the event source by identity against each extra menu item; this works because
       * every getter returns the one cached instance that initMenuEventHandling registered. Any
       * source not matched here, including items of the base viewer, falls through to the
       * superclass handler.
       */
      public void actionPerformed(ActionEvent e) {
        if (e.getSource() == getJTopoColumnPropertiesMenuItem())
          showColumnProperties();
        else
          if (e.getSource() == getJShowFaceMapMenuItem())
            showTopoFaceMap();
          else
            if (e.getSource() == getJShowLinkMapMenuItem())
              showTopoLinkMap();
            else
              if (e.getSource() == getJShowBaseTypeMenuItem())
                showBaseType();
              else
                if (e.getSource() == getJErrorMenuItem())
                  showSourceCodeErrors();
                else
                  if (e.getSource() == getJStoreJavaMenuItem())
                    storeJavaCode();
                  else
                    if (e.getSource() == getJDropJavaMenuItem())
                      dropJavaCode();
                    else
                      if (e.getSource() == getJLoadScriptMenuItem())
                        loadScript("&");
                      else
                        super.actionPerformed(e);
       }
     }





  /**
   * Runs the viewer as a standalone program: init is called before the frame exists, the panel is
   * placed in the frame's center, and the frame is made 20 pixels wider and 60 pixels taller than
   * the panel.
   */
  public static void main(String[] args) {
    final AbstractSpatialDbViewer applet = new SpatialDbViewer4Oracle();
    applet.init();

    // The first argument becomes the locale's language code; because this happens after init, only
    // code that reads loc later (such as the German check in connect) sees it.
    if (args != null && args.length >= 1) {
      applet.loc = new Locale(args[0]);
    }

    JFrame frame = new JFrame("Spatial Database Viewer for Oracle");
    frame.getContentPane().add("Center", applet);
    frame.setLocation(100, 100);
    frame.setSize(applet.getWidth() + 20, applet.getHeight() + 60);
    // Closing the window stops the viewer first and then ends the whole JVM with status 0.
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        System.exit(0);
      }
    });
    // start runs only after the frame is visible.
    frame.setVisible(true);
    applet.start();
  }



  /**
  * Show errors menu item.
  */
  protected JMenuItem errorMenuItem = null;



  /**
  * Store program menu item.
  */
  protected JMenuItem storeJavaMenuItem = null;



  /**
  * Drop program menu item.
  */
  protected JMenuItem dropJavaMenuItem = null;



  /**
  * Popup menu for topology columns
  */
  protected JPopupMenu topoColumnPopupMenu = null;



  /**
  * menu item for topology column properties
  */
  protected JMenuItem topoColumnPropertiesMenuItem = null;



  /**
  * menu item for face map display
  */
  protected JMenuItem showFaceMapMenuItem = null;



  /**
  * menu item for link map display
  */
  protected JMenuItem showLinkMapMenuItem = null;



  /**
   * Leaves all setup to init, which main calls right after construction.
   */
  public SpatialDbViewer4Oracle() {
  }



  /**
   * Embeds the viewer in a ViewerApplication without calling init, so this path creates no
   * EventHandler and sets no file filter; it only loads properties and builds the catalog,
   * connection dialog and attribute presentation.
   */
  public SpatialDbViewer4Oracle(ViewerApplication appl, ResourceBundle rsc) {
    this.appl = appl;
    this.rsc = rsc;
    try {
      URL url = getCompleteURL("spatialdbviewer4oracle.properties");
      // Any failure while locating or reading the properties file is swallowed, so missing keys
      // reach initTextFields as null.
      try (java.io.InputStream in = url.openStream()) { props.load(in); }
    }
    catch (Exception e) {
    }
    tables = new TableCatalog();
    connDialog = new ConnectionDialog4Oracle(null, rsc);
    connDialog.initTextFields(props.getProperty("DB_HOST"), props.getProperty("DB_SERVICE"), 
      props.getProperty("DB_USER"), props.getProperty("DB_PORT"));
    attrValue = new AttributePresentation();
  }



  /**
   * Builds an ALTER USER statement with the user name upper-cased and double-quoted; quoted Oracle
   * identifiers are case-sensitive, so upper-casing matches names that were created unquoted.
   */
  public void changePassword(String userName, String newPassword) throws SQLException {
    Statement stmt = dbConn.createStatement();
    stmt.execute("ALTER USER \"" + userName.toUpperCase() + "\" IDENTIFIED BY \"" + newPassword + "\"");
    stmt.close();
  }



  /**
  * Establish a database connection using the ConnectionDialog.
  * Provides an abstract layer for using the Oracle Driver.
  * @return true if the connection was established, otherwise false.
  */
  public boolean connect() {
    // Shows the connection dialog; a null connect string afterwards is treated as "no connection
    // wanted" and only disables the disconnect item.
    try {
      connDialog.setLocationRelativeTo(this);
      connDialog.setVisible(true);
      if (connDialog.getConnectString() != null) {
        dbConn = SpatialDriverManager.getConnection(connDialog.getConnectString(), connDialog.getUserName(), connDialog.getPassword());
        // Auto-commit is switched off, and the menu check box is updated to match so that COMMIT
        // and ROLLBACK in performSingleQuery restore the state the user sees.
        dbConn.setAutoCommit(false);
        getJAutoCommitMenuItem().setSelected(false);
        getJConnectMenuItem().setEnabled(false);
        getJDisconnectMenuItem().setEnabled(true);
        appl.showStatus(rsc.getString("DB_CONNECTED"));
        // getDisplayLanguage(loc) names the language in that language itself, so a German locale
        // yields "Deutsch"; the session territory is then set to Germany, and a failure there is
        // only logged and does not abort the connect.
        if (loc.getDisplayLanguage(loc).equals("Deutsch")) {
          try {
            Statement stmt = dbConn.createStatement();
            stmt.execute("ALTER SESSION SET NLS_TERRITORY = GERMANY");
            stmt.close();
          }
          catch (SQLException ex) {
            System.err.println("NLS: " + ex);
          }
        }
        // The catalog gets the current schema first and then reads with the user name upper-cased,
        // since Oracle stores unquoted names in upper case.
        tables.setSchemaName(getCurrentSchema());
        tables.read(dbConn, connDialog.getDatabase(), connDialog.getUserName().toUpperCase(), "");
        // Refreshes the compile-error counter at once, so errors that already exist in the schema
        // show up right after login.
        showErrorNum();
        appl.showStatus(rsc.getString("READY"));
        setDbMenuItemsEnabled(true);
        return true;
      } else
        getJDisconnectMenuItem().setEnabled(false);
    }
    catch (ExceptionInInitializerError initEx) {
      initEx.printStackTrace();
    }
    catch (NoClassDefFoundError noClassEx) {
      noClassEx.printStackTrace();
    }
    catch (SQLException ex) {
      // ORA-28001 is Oracle's password-expired error; it gets a dedicated localized message, while
      // every other SQL error shows the driver's own text.
      if (ex.getLocalizedMessage().startsWith("ORA-28001"))
        JOptionPane.showMessageDialog(this, rsc.getString("PASSWORD_EXP"), rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
      else
        JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
    catch (ClassFormatError ex) {
      // A ClassFormatError while loading the driver is treated as fatal: after the message the
      // process exits with -1.
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc.getString("CLASSFORMAT_ERROR"), JOptionPane.WARNING_MESSAGE);
      System.exit(-1);
    }
    return false;
  }



  /**
   * Builds the Oracle-specific description from the columns of an already executed result set;
   * showSpatialIndexProperties uses this to display dictionary rows.
   */
  public TableDescription createTableDescription(ResultSet query, String name) throws SQLException {
    return new dbutil.oracle.TableDescription(query, name);
  }



  public TableDescription createTableDescription(String tablename) throws SQLException {
    return new dbutil.oracle.TableDescription(dbConn, tablename);
  }



  /**
   * Reads a whole table, optionally restricted to the geometries in attrName whose bounding boxes
   * interact with the window. The window is encoded as an optimized rectangle (gtype 2003, element
   * info 1,1003,3), which takes only the lower-left and upper-right corners, and
   * SDO_CS.VIEWPORT_TRANSFORM maps it into the reference system srId. Example: window x 0..10, y
   * 0..5 gives SDO_ORDINATE_ARRAY(0.0,0.0,10.0,5.0).
   */
  public TableDescription createTableDescription(String tablename, String attrName, Rectangle2D window, int srId) throws SQLException {
    SpatialStatement stmt = dbConn.createSpatialStatement();
    String queryText = "SELECT * FROM " + tablename;

    if (window != null) {
      double minx = window.getMinX();
      double miny = window.getMinY();
      double maxx = window.getMaxX();
      double maxy = window.getMaxY();

      queryText += " WHERE SDO_FILTER (" + attrName + ",SDO_CS.VIEWPORT_TRANSFORM(" +
      		" SDO_GEOMETRY(2003,0,null,SDO_ELEM_INFO_ARRAY(1,1003,3), SDO_ORDINATE_ARRAY(" + minx + "," + miny + "," + maxx + "," + maxy + ")),"
            + srId + ")) = 'TRUE'";
    }
    // The generated query text is echoed to standard output before it runs.
    System.out.println(queryText);
    SpatialResultSet res = stmt.executeSpatialQuery(queryText);
    return new dbutil.oracle.TableDescription(res, tablename);
  }



  /**
   * Looks up the view text in User_Views first and, if no row is found, the query of a
   * materialized view in User_MViews; it returns null when neither exists. Running the second
   * query on the same statement closes the first result set, and try-with-resources closes the
   * statement on every path.
   */
  public String determineViewDefinition(String viewName) throws SQLException {
    try (Statement stmt = dbConn.createStatement()) {
      ResultSet result = stmt.executeQuery("SELECT text FROM User_Views WHERE view_name = '" + viewName + "'");
      if (result.next()) // View found ?
        return result.getString(1);
      else {
        result = stmt.executeQuery("SELECT query FROM User_MViews WHERE mview_name = '" + viewName + "'");
        if (result.next()) // Materialized view found ?
          return result.getString(1);
      }
      return null;
    }
  }



  public String getAppletInfo() {
    return rsc.getString("INFO_ORACLE");
  }



  /**
  * Get the Program menu item.
  * @return the Program menu item.
  */
  protected JMenu getJProgramMenu() {
    // Extends the inherited Program menu only on the first call; the null check keeps the error,
    // store and drop items from being appended again on later calls.
    if (programMenu == null) {
      programMenu = super.getJProgramMenu();
      programMenu.add(getJErrorMenuItem());
      programMenu.add(new JSeparator());
      programMenu.add(getJStoreJavaMenuItem());
      programMenu.add(getJDropJavaMenuItem());
    }
    return programMenu;
  }



  /**
  * This method initializes LoadScript menu item.
  *
  * @return javax.swing.JMenuItem
  */
  protected JMenuItem getJLoadScriptMenuItem() {
    // Creates the load-script item once and caches it; the text comes from the resource bundle, so
    // rsc must be set before the first call.
    if (loadScriptMenuItem == null) {
      loadScriptMenuItem = new JMenuItem();
      loadScriptMenuItem.setName("JLoadScriptMenuItem");
      loadScriptMenuItem.setText(rsc.getString("LOADPROG_MI"));
    }
    return loadScriptMenuItem;
  }



  /**
  * This method initializes Error menu item.
  *
  * @return javax.swing.JMenuItem
  */
  protected JMenuItem getJErrorMenuItem() {
    // Like the other item getters, this one creates its item once and then always returns the same
    // instance; actionPerformed relies on that instance for its identity comparison.
    if (errorMenuItem == null) {
      errorMenuItem = new JMenuItem();
      errorMenuItem.setName("JErrorMenuItem");
      errorMenuItem.setText(rsc.getString("SHOW_ERRORS"));
    }
    return errorMenuItem;
  }



  /**
  * This method initializes Store program menu item.
  *
  * @return javax.swing.JMenuItem
  */
  protected JMenuItem getJStoreJavaMenuItem() {
    if (storeJavaMenuItem == null) {
      storeJavaMenuItem = new JMenuItem();
      storeJavaMenuItem.setName("JStoreJavaMenuItem");
      storeJavaMenuItem.setText(rsc.getString("STORE_JAVA"));
    }
    return storeJavaMenuItem;
  }



  /**
  * This method initializes Drop program menu item.
  *
  * @return javax.swing.JMenuItem
  */
  protected JMenuItem getJDropJavaMenuItem() {
    if (dropJavaMenuItem == null) {
      dropJavaMenuItem = new JMenuItem();
      dropJavaMenuItem.setName("JDropJavaMenuItem");
      dropJavaMenuItem.setText(rsc.getString("DROP_JAVA"));
    }
    return dropJavaMenuItem;
  }



  /**
  * This method initializes Show face map menu item.
  *
  * @return javax.swing.JMenuItem
  */
  protected JMenuItem getJShowFaceMapMenuItem() {
    // Item of the topology popup that shows the table together with the geometries derived from
    // its topology column.
    if (showFaceMapMenuItem == null) {
      showFaceMapMenuItem = new JMenuItem();
      showFaceMapMenuItem.setName("JShowFaceMapMenuItem");
      showFaceMapMenuItem.setText(rsc.getString("SHOW_FACEMAP"));
    }
    return showFaceMapMenuItem;
  }



  /**
  * This method initializes the show link map menu item.
  *
  * @return javax.swing.JMenuItem
  */
  protected JMenuItem getJShowLinkMapMenuItem() {
    // Item of the topology popup that lists the edges and nodes of the topology behind the
    // selected column.
    if (showLinkMapMenuItem == null) {
      showLinkMapMenuItem = new JMenuItem();
      showLinkMapMenuItem.setName("JShowLinkMapMenuItem");
      showLinkMapMenuItem.setText(rsc.getString("SHOW_LINKMAP"));
    }
    return showLinkMapMenuItem;
  }



  /**
  * This method initializes the popup menu for topology columns
  *
  * @return javax.swing.JPopupMenu
  */
  protected JPopupMenu getJTopoColumnPopupMenu() {
    // Built once with three items: properties, face map and link map; handlePopupTrigger shows it
    // only for topology columns.
    if (topoColumnPopupMenu == null) {
      topoColumnPopupMenu = new JPopupMenu();
      topoColumnPopupMenu.setName("JTopoColumnPopupMenu");
      topoColumnPopupMenu.add(getJTopoColumnPropertiesMenuItem());
      topoColumnPopupMenu.add(getJShowFaceMapMenuItem());
      topoColumnPopupMenu.add(getJShowLinkMapMenuItem());
    }
    return topoColumnPopupMenu;
  }



  /**
  * This method initializes the topology column properties menu item
  *
  * @return javax.swing.JMenuItem
  */
  protected JMenuItem getJTopoColumnPropertiesMenuItem() {
    if (topoColumnPropertiesMenuItem == null) {
      topoColumnPropertiesMenuItem = new JMenuItem();
      topoColumnPropertiesMenuItem.setName("JColumnTopoPropertiesMenuItem");
      topoColumnPropertiesMenuItem.setText(rsc.getString("SHOW_PROPS"));
    }
    return topoColumnPropertiesMenuItem;
  }



  /**
  * Handle the system-dependent popup trigger event.
  * Not every GUI environment has the same popup-trigger gesture on the mouse.
  * @param e the mouse event that might trigger the PopupMenu
  */
  public void handlePopupTrigger(MouseEvent e) {
    // Only mouse events from the table overview tree are handled; other sources are only logged.
    // For a selected column node the popup depends on its kind: spatial columns get the spatial
    // popup, topology columns get the topology popup, and any other column gets none. Non-column
    // selections such as table nodes are passed to the superclass.
    if (e.isPopupTrigger()) {
      if (e.getSource() == getJTableOverviewTree()) {
        Object[] selected = getSelectedItems();
        if (selected == null)
          return;
        if (selected[0] instanceof AbstractColumnDescription) {
          ColumnDescription col = (ColumnDescription) selected[0];
          if (col.isSpatial())
            getJSpatialColumnPopupMenu().show(e.getComponent(), e.getX(), e.getY());
          else if (col.isTopo())
            getJTopoColumnPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        }
        else
          super.handlePopupTrigger(e); // handle also if popup trigger due to root table node
      } else
        System.err.println("handlePopupTrigger source: " + e.getSource());
    }
  }



  /**
  * Initialize the event handling for the menu bar.
  */
  protected void initMenuEventHandling() {
    // Registers the shared eventHandler on the extra items after the superclass has wired its own
    // items; each item must be registered only once, or its action would be handled twice.
    super.initMenuEventHandling();
    getJTopoColumnPropertiesMenuItem().addActionListener(eventHandler);
    getJShowFaceMapMenuItem().addActionListener(eventHandler);
    getJShowLinkMapMenuItem().addActionListener(eventHandler);
    getJErrorMenuItem().addActionListener(eventHandler);
    getJStoreJavaMenuItem().addActionListener(eventHandler);
    getJDropJavaMenuItem().addActionListener(eventHandler);
  }



  /**
   * Sets up the standalone viewer: properties and the catalog first, then the EventHandler
   * (created only if none exists yet) before super.init runs, then the Oracle connection dialog
   * and the attribute presentation.
   */
  public void init() {
    try {
      URL url = getCompleteURL("spatialdbviewer4oracle.properties");
      try (java.io.InputStream in = url.openStream()) { props.load(in); }
    }
    catch (Exception e) {
    }
    tables = new TableCatalog();
    if (eventHandler == null)
      eventHandler = new EventHandler();
    super.init();

    connDialog = new ConnectionDialog4Oracle(null, rsc);
    connDialog.initTextFields(props.getProperty("DB_HOST"), props.getProperty("DB_SERVICE"), 
      props.getProperty("DB_USER"), props.getProperty("DB_PORT"));
    attrValue = new AttributePresentation();

    // add "*.sql" and "*.java" filter to FileChooser
    sqlFileChooser.setFileFilter(new StandardFileFilter(new String[] { "sql", "java" }, rsc.getString("PROG_FILES")));
  }



  /**
  * Executes one or more SQL queries.
  * Multiple queries can be executed in one call, queries are terminated with ';'
  * or with a line containing only '/'.
  * INSERT, UPDATE and DELETE queries are collected and executed together,
  * other queries are executed consecutively.
  * @param query the database query, can also be an empty string or null (ignored)
  * @see #performSingleQuery(String, QueryList)
  */
  public void performQuery(String query) {
    // The status line is cleared first, so an earlier message does not remain after a new run.
    appl.showStatus("");
    if (query == null || query.length() < 1) {
      appl.showStatus(rsc.getString("NO_QUERY"));
      return;
    }
    try {
      query = query.trim();

      // temporary replace '\n' with 0xFFFD to split query at ';'
      int index;
      // Each newline is replaced by the marker U+FFFD, and the line before it passes through trim.
      // The loop ends once no newline is left, because the replaced ones no longer match. This
      // gives the whole text one line separator that the splitting steps below can search for.
      for (index = query.indexOf('\n'); index >= 0; index = query.indexOf('\n'))
        query = trim(query.substring(0, index)) + '\uFFFD' + query.substring(index + 1);
      // read all queries into the Vector queries
      if (!query.endsWith("\uFFFD"))
        query += '\uFFFD';
      // A final marker guarantees that a "/" on the last line is still found as marker, "/",
      // marker.
      Vector<String> queries = new Vector<String>();
      query = removeLeadingComments(query); // Remove comments before first query
      // Splits at lines that hold only "/" and skips the three characters of that pattern.
      // Example: "BEGIN p; END;\n/\nSELECT 1 FROM dual;" yields the block "BEGIN p; END;" and
      // leaves "SELECT 1 FROM dual;" plus the marker. All slash splits happen before any semicolon
      // split, so everything before the last "/" line stays inside slash-terminated blocks.
      for (index = query.indexOf("\uFFFD/\uFFFD"); index >= 0; index = query.indexOf("\uFFFD/\uFFFD")) {
        String singleQuery = query.substring(0, index).replace('\uFFFD', '\n').trim();
        queries.add(singleQuery);
        query = query.substring(index + 3);
        query = removeLeadingComments(query);
      }
      // Semicolon splits are found by findQueryEnd, and the remainder is cut two characters after
      // the returned index; each chunk gets its markers turned back into newlines.
      for (index = findQueryEnd(query); index >= 0; index = findQueryEnd(query)) { // find ';'
        String singleQuery = query.substring(0, index).replace('\uFFFD', '\n').trim();
        queries.add(singleQuery);
        query = query.substring(index + 2);
        query = removeLeadingComments(query);
      }
      // Text that has no terminator becomes the last statement; if it trims to an empty string,
      // performSingleQuery treats it like null and only flushes the list.
      if (query.length() > 0)
        queries.add(query.replace('\uFFFD', '\n').trim());

      QueryList list = new QueryList();
      // Statements run in order and stop at the first one reported as failed.
      for (String q : queries) { // execute all queries ...
        boolean ok = performSingleQuery(q, list);
        if (!ok)
          break; // ... until an error has been found
      }
      // The null call flushes the queued DML even after an error, so inserts, updates and deletes
      // queued before the failing statement are still executed.
      performSingleQuery(null, list); // end of transaction, all statements in list to be executed
    }
    catch (SQLException ex) {
      System.err.println(ex.getClass().getName() + ": " + ex);
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
  * Executes a single SQL query.
  * @param query the (single) database query; if null or empty, the collected queries of the list are executed.
  * @param list list of transactional queries (INSERT, UPDATE, DELETE) which have to be executed together.
  * @return true if no problems occurred.
  */
  protected boolean performSingleQuery(String query, QueryList list) throws SQLException, IOException {
    // Returns false after a failure has been shown to the user and true otherwise; SELECT and DML
    // return early, and all other statements reach the logging below.
    Statement stmt = null;
    String command = null;
    boolean explain = false;
    try {
      if (query == null || query.length() < 1) {
        list.performQueries();
        return true;
      }
      // The first word of the statement, upper-cased, selects the branch; if the first token is
      // not a word, sval is null and the command becomes an empty string, so the statement is
      // handled as DDL.
      StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(query));
      tokenizer.nextToken();
      command = tokenizer.sval;
      command = command == null ? "" : command.toUpperCase();
      dbConn.clearWarnings(); // clear previous SQL warnings

      // Before a SELECT or WITH runs, pending DML is flushed so the query sees it; the
      // scroll-insensitive, read-only result set is handed to showRecordsOfQuery, whose row count
      // goes to the status line.
      if (command.equals("SELECT") || command.equals("WITH")) { // SELECT query?
        if (list != null)
          list.performQueries(); // perform previous queries that may lead to an updated schema
        SpatialStatement sstmt = dbConn.createSpatialStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        SpatialResultSet result = sstmt.executeSpatialQuery(query);
        int n = showRecordsOfQuery(result, query);
        appl.showStatus(n + " " + rsc.getString("ROWS_SELECTED"));
        appl.appendToLog(query + ";\n\n");
        return true;
      } else { // All other (transactions and command) queries
        // INSERT, UPDATE and DELETE are only queued here, so they run as one group at the next
        // flush, and this method neither logs them nor closes a statement for them.
        if (command.equals("INSERT")) {
          list.add("INSERT", query);
          return true;
        }
        if (command.equals("UPDATE")) {
          list.add("UPDATE", query);
          return true;
        }
        if (command.equals("DELETE")) {
          list.add("DELETE", query);
          return true;
        }
        // Any other statement also flushes the queue first, because it may depend on the queued
        // changes or alter the schema.
        if (list != null)
          list.performQueries(); // perform previous queries that may lead to an updated schema
        stmt = dbConn.createStatement();

        // now perform commands
        if (command.equals("COMMIT")) {
          dbConn.commit();
          appl.showStatus(rsc.getString("COMMITED"));
          dbConn.setAutoCommit(getJAutoCommitMenuItem().isSelected());
        } else if (command.equals("ROLLBACK")) {
          // A second token "TO" marks a rollback to a savepoint, which is sent as plain SQL; any
          // other ROLLBACK undoes the whole transaction through the connection. Either way the
          // displayed records and the map are refreshed.
          tokenizer.nextToken();
          String command2 = tokenizer.sval;
          if (command2 != null && command2.toUpperCase().equals("TO")) { // undo to savepoint
            stmt.executeUpdate(query);
            appl.showStatus("Savepoint-" + rsc.getString("ROLLEDBACK"));
          } else { // undo database operations
            dbConn.rollback();
            appl.showStatus(rsc.getString("ROLLEDBACK"));
          }
          updateCurrentRecordsAndMap();
          dbConn.setAutoCommit(getJAutoCommitMenuItem().isSelected());
        } else { // DDL query (BEGIN, CREATE, DROP, etc.)
          // Statements that contain "JAVA SOURCE" run with JDBC escape processing off, so brace
          // sequences in the Java code are not rewritten by the driver.
          if (query.contains("JAVA SOURCE"))
            stmt.setEscapeProcessing(false);
          // Only the first "EXECUTE", found case-insensitively, is rewritten, e.g. "EXECUTE p(1)"
          // becomes "CALL p(1)".
          if (command.equals("EXECUTE"))
            query = query.replaceFirst("(?i)EXECUTE", "CALL");
          // A second word of TABLE, VIEW or MATERIALIZED causes a catalog reset after success:
          // "CREATE TABLE t (...)" resets it, "CREATE INDEX i ..." does not.
          explain = command.equals("EXPLAIN");
          tokenizer.nextToken();
          String command2 = tokenizer.sval;
          boolean tableModified = false;
          if (command2 != null) {
            command2 = command2.toUpperCase();
            tableModified = command2.equals("TABLE") || command2.equals("VIEW") || command2.equals("MATERIALIZED");
          }
          stmt.execute(query);
          appl.showStatus(rsc.getString("OP_DONE"));
          if (tableModified) // table or view modified ?
            tables.reset(); // reread table & column info
        }
      }
    }
    catch (Exception ex) {
      // Every exception, including a missing list for DML, is logged together with the statement
      // and shown in a dialog; the method returns false so that performQuery stops.
      String text = "";
      System.err.println(rsc.getString("DB_ERROR") + ": " + ex);
      text = ex.getLocalizedMessage();
      appl.appendToLog(query + "\n" + text + "\n");
      JOptionPane.showMessageDialog(this, text, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
      if (stmt != null)
        stmt.close();
      return false;
    }
    // execution was successful, therefore write query to log ..
    if (query.endsWith(";")) { // Text ends with ';' ?
      // the usual method to write Procedures, Triggers and Functions
      if (query.endsWith("END;"))
        appl.appendToLog(query + "\n/\n\n");
      // the standard way to write statements
      else
        appl.appendToLog(query + "\n\n");
    } else
      appl.appendToLog(query + ";\n\n");
    // Every path that reaches this point has created stmt, since SELECT, DML and empty input all
    // returned earlier.
    stmt.close();
    // CREATE and DROP may add or remove compile errors of stored code, so the error counter is
    // refreshed; EXPLAIN shows the plan it has just written.
    if ("CREATE".equals(command) || "DROP".equals(command))
      showErrorNum();
    else if (explain)
      showLastQueryPlan();
    return true;
  }



  /**
  * Show the logged query plan with the highest plan ID.
  * This function only works if a PLAN_TABLE is accessible from the current connection.
  */
  protected void showLastQueryPlan() {
    // Max over PLAN_ID always returns exactly one row, so the plan for the highest ID is requested
    // whenever PLAN_TABLE can be read. LPAD with 2*DEPTH indents each operation by its tree depth:
    // depth 2 gives four spaces.
    try (Statement stmt = dbConn.createStatement()) {
      ResultSet res = stmt.executeQuery("SELECT Max(PLAN_ID) FROM PLAN_TABLE");
      if (res.next()) {
        String maxID = res.getString(1);
        db.performQuery("SELECT ID, LPAD(' ',2*DEPTH)||OPERATION||' '||OPTIONS||' '||OBJECT_NAME AS \"PLAN\", " +
        		"BYTES, CARDINALITY, OTHER_TAG AS \"S/P\", COST, CPU_COST AS \"CPU-COST (#Cycles)\", IO_COST AS \"I/O-COST (#Blocks)\", TEMP_SPACE, " +
        		"TIME AS \"TIME (sec)\" FROM PLAN_TABLE WHERE PLAN_ID=" + maxID + " ORDER BY ID");
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
  }



  /**
  * Enable or disable the database related menu items,
  * including those of the "Program" menu.
  * @param on enables database related menu items if true.
  */
  public void setDbMenuItemsEnabled(boolean on) {
    // The Program menu items follow the same enable state as the inherited database items.
    super.setDbMenuItemsEnabled(on);
    getJErrorMenuItem().setEnabled(on);
    getJDropJavaMenuItem().setEnabled(on);
    getJStoreJavaMenuItem().setEnabled(on);
  }



// -----------------------------------------------
// - Special Oracle Methods for Source-Code-Browse -
// -----------------------------------------------

  public void showBaseType(String typeName) {
    // Shows the stored source of an object type through showSourceCode, using the source type
    // "TYPE".
    try {
      showSourceCode(typeName, "TYPE");
    }
    catch (SQLException e) {
      JOptionPane.showMessageDialog(this, "" + e, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
  * Show number of errors in the error label.
  */
  public void showErrorNum() {
    // Counts all rows of User_Errors; zero clears the label, any other count is shown after the
    // localized ERROR_NUM text, e.g. ": 3". Failures are only printed.
    try {
      Statement stmt = dbConn.createStatement();
      ResultSet res = stmt.executeQuery("SELECT count(*) FROM User_Errors");
      res.next();
      int errorNum = res.getInt(1);
      res.close();
      stmt.close();
      if (errorNum == 0)
        getJErrorLabel().setText("");
      else
        getJErrorLabel().setText(rsc.getString("ERROR_NUM") + ": " + errorNum);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }



  /**
   * Reads the raster metadata of the first row only, as a CLOB produced by getClobVal, and shows
   * at most its first 100000 characters (CLOB positions start at 1). An empty table returns
   * silently.
   */
  public void showRasterProperties(ColumnDescription col) {
    try {
      String query = "SELECT gr." + col.getName() + ".metadata.getClobVal() FROM " + col.getTable().getName() + " gr";
      Statement stmt = dbConn.createStatement();
      ResultSet res = stmt.executeQuery(query);
      if (!res.next())
        return;
      Clob clob = res.getClob(1);
      String text = clob.getSubString(1, 100000);
      TextFrame textFrame = new TextFrame(rsc.getString("METADATA"), text);
      textFrame.setSize(600, 400);
      textFrame.setLocationRelativeTo(this);
      textFrame.setVisible(true);
      stmt.close();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
   * Joins the All_Source rows of one object in line order. Only Java source rows get a newline
   * appended; the rows of other types are joined exactly as they are stored.
   */
  protected void showSourceCode(String name, String type) throws SQLException {
    Statement stmt = dbConn.createStatement();
    ResultSet res = stmt.executeQuery("SELECT text FROM All_Source WHERE name = '" + name + "' AND type = '" + type + "' ORDER BY line");
    String source = "";
    while (res.next()) {
      source += res.getString(1);
      // Zeilenumbruch fuer Source-Code in Java
      if (type.equals("JAVA SOURCE"))
        source += "\n";
    }
    res.close();
    stmt.close();
    TextFrame textFrame = new TextFrame(name + " : " + type, source);
    textFrame.setSize(600, 400);
    textFrame.setLocationRelativeTo(this);
    textFrame.setVisible(true);
  }



  /**
   * Rows with line = 1 give one entry per stored object in User_Source, written as "name : type".
   * The choice is split at the first " : ", e.g. "MY_PKG : PACKAGE BODY" gives name MY_PKG and
   * type PACKAGE BODY. Cancelling the dialog returns null, and nothing more is done.
   */
  public void showSourceCode() {
    try {
      Statement stmt = dbConn.createStatement();
      ResultSet res = stmt.executeQuery("SELECT name,type FROM User_Source WHERE line = 1 ORDER BY name,type");
      Vector<String> procs = new Vector<String>();
      while (res.next()) {
        String text = res.getString(1) + " : " + res.getString(2);
        procs.add(text);
      }
      res.close();
      stmt.close();
      if (procs.isEmpty()) {
        JOptionPane.showMessageDialog(this, rsc.getString("NO_SOURCECODE"), rsc.getString("INFO"), JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      Object[] procArray = procs.toArray();
      Object selectedValue =
        JOptionPane.showInputDialog(this, "", rsc.getString("SELECT"),
                                    JOptionPane.INFORMATION_MESSAGE, null, procArray, procArray[0]);
      if (selectedValue == null)
        return;
      String name = (String) selectedValue;
      int pos = name.indexOf(" : ");
      String type = name.substring(pos + 3);
      name = name.substring(0, pos);
      showSourceCode(name, type);
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
   * Lets the user pick one compile error, written as "name : type : sequence", then loads its
   * line, position and message and the whole source of the object. The error's line is selected in
   * a source frame, and the message appears in a second frame beneath it. With no errors left,
   * both frames are hidden.
   */
  public void showSourceCodeErrors() {
    try {
      Statement stmt = dbConn.createStatement();
      ResultSet res = stmt.executeQuery("SELECT name,type,sequence FROM User_Errors ORDER BY name,type,sequence");
      Vector<String> errors = new Vector<String>();
      while (res.next()) {
        String text = res.getString(1) + " : " + res.getString(2) + " : " + res.getString(3);
        errors.add(text);
      }
      res.close();
      if (errors.isEmpty()) {
        if (errorFrame != null)
          errorFrame.setVisible(false);
        if (errorSourceFrame != null)
          errorSourceFrame.setVisible(false);
        JOptionPane.showMessageDialog(this, rsc.getString("NO_ERRORS"), rsc.getString("INFO"), JOptionPane.INFORMATION_MESSAGE);
        stmt.close();
        return;
      }
      Object[] errorArray = errors.toArray();
      Object selectedValue =
        JOptionPane.showInputDialog(this, "", rsc.getString("SELECT"),
          JOptionPane.INFORMATION_MESSAGE, null, errorArray, errorArray[0]);
      if (selectedValue == null) {
        stmt.close();
        return;
      }
      String name = (String) selectedValue;
      // The entry is split at the first two " : " separators, e.g. "P1 : PROCEDURE : 2" gives name
      // P1, type PROCEDURE and sequence 2.
      int pos1 = name.indexOf(" : ");
      int pos2 = name.indexOf(" : ", pos1 + 3);
      String type = name.substring(pos1 + 3, pos2);
      String seq = name.substring(pos2 + 3);
      name = name.substring(0, pos1);
      // read error information
      res = stmt.executeQuery("SELECT line,position,text FROM User_Errors WHERE name = '" + name + "' AND type = '" + type + "' AND sequence = " + seq);
      res.next();
      int line = res.getInt(1);
      int col = res.getInt(2);
      String text = res.getString(3);
      res.close();
      // read source code
      res = stmt.executeQuery("SELECT text FROM User_Source WHERE name = '" + name + "' AND type = '" + type + "' ORDER BY line");
      String source = "";
      while (res.next()) {
        source += res.getString(1);
        // Zeilenumbruch fuer Source-Code in Java
        if (type.equals("JAVA SOURCE"))
          source += "\n";
      }
      // The trailing newline gives the last line an end delimiter too, so the scan below always
      // finds an end offset.
      source += '\n';
      res.close();
      // compute line-position in source code
      pos1 = -1;
      pos2 = source.indexOf('\n');
      for (int i = 1; i < line; i++) {
        pos1 = pos2;
        pos2 = source.indexOf('\n', pos2 + 1);
      }
      // now show source with error message
      if (errorSourceFrame == null) {
        errorSourceFrame = new TextFrame(name + " : " + type, source);
        errorSourceFrame.setSize(600, 400);
        errorSourceFrame.setLocationRelativeTo(this);
      } else
        errorSourceFrame.getInputTextArea().setText(source);
      if (errorFrame == null) {
        errorFrame = new TextFrame(rsc.getString("ERROR"), rsc.getString("LINE") + " " + line
          + " POS." + col + ":\n" + text);
        errorFrame.setSize(600, 200);
        errorFrame.setLocation(errorSourceFrame.getX(),
                               errorSourceFrame.getY() + errorSourceFrame.getHeight() + 2);
      } else
        errorFrame.getInputTextArea().setText(rsc.getString("LINE") + " " + line + " POS." + col + ":\n" + text);
      errorSourceFrame.getInputTextArea().select(pos1 + 1, pos2);
      errorSourceFrame.setDependentFrame(errorFrame);
      errorSourceFrame.setVisible(true);
      stmt.close();
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
   * Joins the spatial index info with the index metadata for this column and shows only the first
   * matching row in a TupleFrame; if no index exists, nothing is shown.
   */
  public void showSpatialIndexProperties(SpatialColumnDescription col) {
    try {
      String query = "SELECT i.*, m.* FROM USER_SDO_INDEX_INFO i "
        + "INNER JOIN USER_SDO_INDEX_METADATA m ON i.INDEX_NAME = m.SDO_INDEX_NAME "
        + "WHERE i.TABLE_NAME = '" + col.getTable().getName() + "' AND i.COLUMN_NAME = '" + col.getName() + "'";
      Statement stmt = dbConn.createStatement();
      ResultSet res = stmt.executeQuery(query);
      if (!res.next())
        return;
      TableDescription desc = createTableDescription(res, rsc.getString("METADATA"));
      TupleFrame frame = new TupleFrame(desc, appl.getAsComponent(), dbConn);
      frame.showTuple(res);
      stmt.close();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
  * Show the current topology column with its faces map.
  */
  protected void showTopoFaceMap() {
    // Selects all table columns plus the geometry derived from the selected topology column and
    // runs the query as a SELECT. The null list is accepted because the SELECT branch checks for
    // null before flushing.
    try {
      Object[] selected = getSelectedItems();
      if (selected == null || selected.length == 0)
        return;
      ColumnDescription col = (ColumnDescription) selected[0];
      if (!col.isTopo())
        return;
      String query = "SELECT g.*, g." + col.getName() + ".get_geometry() AS GET_GEOM FROM " + col.getTable().getName() + " g";
      performSingleQuery(query, null);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
  * Show the edges and nodes of the topology of the current topology column.
  */
  protected void showTopoLinkMap() {
    // First looks up the topology name registered for the column, then joins the edges and nodes
    // of that topology's tables. Example: topology CITY reads CITY_EDGE$ and CITY_NODE$; sorting
    // by type lists all edges before the nodes.
    try {
      Object[] selected = getSelectedItems();
      if (selected == null || selected.length == 0)
        return;
      ColumnDescription col = (ColumnDescription) selected[0];
      if (!col.isTopo())
        return;
      // search for connected topology name
      String query = "SELECT topology FROM USER_SDO_TOPO_METADATA WHERE TABLE_NAME = '"
        + col.getTable().getName() + "' AND COLUMN_NAME = '" + col.getName() + "'";
      Statement stmt = dbConn.createStatement();
      ResultSet res = stmt.executeQuery(query);
      if (!res.next())
        return;
      String topoName = res.getString("topology");
      stmt.close();
      // now query edges and nodes
      query = "SELECT 'EDGE' AS type, edge_id AS id, geometry FROM " + topoName +
        "_EDGE$ UNION ALL SELECT 'NODE' AS type, node_id AS id, geometry FROM " + topoName + "_NODE$ ORDER BY type, id";
      performSingleQuery(query, null);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
   * Shows the first USER_SDO_TOPO_METADATA row for the column in a TupleFrame; if no row matches,
   * nothing is shown.
   */
  public void showTopoProperties(ColumnDescription col) {
    try {
      String query = "SELECT * FROM USER_SDO_TOPO_METADATA WHERE TABLE_NAME = '"
        + col.getTable().getName() + "' AND COLUMN_NAME = '" + col.getName() + "'";
      Statement stmt = dbConn.createStatement();
      ResultSet res = stmt.executeQuery(query);
      if (!res.next())
        return;
      dbutil.oracle.TableDescription desc = new dbutil.oracle.TableDescription(res, rsc.getString("METADATA"));
      TupleFrame frame = new TupleFrame(desc, appl.getAsComponent(), dbConn);
      frame.showTuple(res);
      stmt.close();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
  * Create or replace a Java object with the Java code in the TextArea.
  */
  protected void storeJavaCode() {
    // Wraps the whole input text area in CREATE OR REPLACE AND RESOLVE JAVA SOURCE under the name
    // the user enters. The statement contains "JAVA SOURCE" and starts with CREATE, so
    // performSingleQuery turns off escape processing and refreshes the error count. A cancelled
    // prompt returns null, and nothing happens.
    try {
      String schemaName = JOptionPane.showInputDialog(this, "Java Schema Name:");
      if (schemaName == null)
        return;
      String query = "CREATE OR REPLACE AND RESOLVE JAVA SOURCE NAMED \"" + schemaName + "\" AS \n" + getJInputTextArea().getText();
      performSingleQuery(query, null);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
  * Drop a Java object.
  */
  protected void dropJavaCode() {
    // Drops the named Java source; because the command is DROP, performSingleQuery refreshes the
    // error counter afterwards.
    try {
      String schemaName = JOptionPane.showInputDialog(this, "Java Schema Name:");
      if (schemaName == null)
        return;
      String query = "DROP JAVA SOURCE \"" + schemaName + "\"";
      performSingleQuery(query, null);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
  * Show all sequences of the current user.
  */
  public void showSequences() {
    try {
      String query = "SELECT * FROM USER_SEQUENCES ORDER BY SEQUENCE_NAME";
      db.performQuery(query);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
  * Show all check restrictions of the current selected table.
  */
  public void showCheckConstraints() {
    // Acts only when the first selected item is an Oracle table description; CONSTRAINT_TYPE 'C'
    // picks check constraints, and the table name is upper-cased to match the dictionary.
    try {
      Object[] selected = getSelectedItems();
      if (selected == null || !(selected[0] instanceof dbutil.oracle.TableDescription))
        return;
      dbutil.oracle.TableDescription tabDesc = (dbutil.oracle.TableDescription) selected[0];
      String query = "SELECT TABLE_NAME, CONSTRAINT_TYPE, CONSTRAINT_NAME, SEARCH_CONDITION, STATUS, LAST_CHANGE FROM USER_CONSTRAINTS"
        + " WHERE CONSTRAINT_TYPE = 'C' AND TABLE_NAME = '" + tabDesc.getName().toUpperCase() + "' ORDER BY TABLE_NAME, CONSTRAINT_NAME";
      db.performQuery(query);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
  * Show all unique restrictions of the current selected table.
  */
  public void showUniqueConstraints() {
    try {
      Object[] selected = getSelectedItems();
      if (selected == null || !(selected[0] instanceof dbutil.oracle.TableDescription))
        return;
      dbutil.oracle.TableDescription tabDesc = (dbutil.oracle.TableDescription) selected[0];
      // CONSTRAINT_TYPE 'U' picks unique constraints; the join through the constraint's index
      // gives one row per indexed column, ordered by its position in the constraint.
      String query = "SELECT USER_CONSTRAINTS.TABLE_NAME, CONSTRAINT_TYPE, CONSTRAINT_NAME, COLUMN_NAME, COLUMN_POSITION, STATUS, LAST_CHANGE FROM USER_CONSTRAINTS "
        + "INNER JOIN USER_IND_COLUMNS ON USER_CONSTRAINTS.INDEX_NAME = USER_IND_COLUMNS.INDEX_NAME "
        + "WHERE CONSTRAINT_TYPE = 'U' AND USER_CONSTRAINTS.TABLE_NAME = '" + tabDesc.getName().toUpperCase() +
        "' ORDER BY USER_CONSTRAINTS.TABLE_NAME, CONSTRAINT_NAME, COLUMN_POSITION";
      db.performQuery(query);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "" + ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }



  /**
   * Shown as "Oracle: user@database", using the values currently in the connection dialog.
   */
  public String toString() {
    return "Oracle: " + connDialog.getUserName() + "@" + connDialog.getDatabase();
  }



  public String getCurrentSchema() throws SQLException {
    return dbConn.getSchema();
  }



  /**
   * Switches the schema on the connection and in the catalog together, so that later catalog reads
   * use the same schema as the session.
   */
  public void setCurrentSchema(String name) throws SQLException {
    dbConn.setSchema(name);
    tables.setSchemaName(name);
  }

}
