package dbviewer;

import dbutil.AbstractColumnDescription;
import dbutil.ColumnDescription;
import dbutil.SpatialColumnDescription;
import dbutil.TableDescription;
import dbutil.postgresql.AttributePresentation;
import dbutil.postgresql.ConnectionDialog4PostgreSql;
import dbutil.postgresql.TableCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import zaldetia.SpatialDriverManager;
import zaldetia.SpatialResultSet;
import zaldetia.SpatialStatement;

/**
 *  The class <code>SpatialDbViewer4PostgreSql</code> provides the access functions for SpatialDbViewer to PostgreSQL databases.
 *  It implements all database-specific functions. Please refer to the general description of the parent class
 *  <code>AbstractSpatialDbViewer</code> for an overview of the design of SpatialDbViewer.
 *
 */
public class SpatialDbViewer4PostgreSql extends AbstractSpatialDbViewer {

  /** Popup menu for raster column functions  */
  protected JPopupMenu rasterColumnPopupMenu = null;
  /** PopupMenuItem for raster column properties  */
  protected JMenuItem rasterColumnPropertiesMenuItem = null;

  /**
   *  Empty constructor, used when the viewer is started without an application context.
   */
  public SpatialDbViewer4PostgreSql() { }

  public SpatialDbViewer4PostgreSql(ViewerApplication appl, ResourceBundle rsc) {
    this.appl = appl;
    this.rsc = rsc;

    // A missing or unreadable properties file is ignored. The connection dialog then gets null
    // defaults.
    try {
      URL url = getCompleteURL("spatialdbviewer4postgresql.properties");
      try (java.io.InputStream in = url.openStream()) { props.load(in); }
    }
    catch (Exception ex) { }

    tables = new TableCatalog();
    connDialog = new ConnectionDialog4PostgreSql(null, rsc);

    connDialog.initTextFields(props.getProperty("DB_HOST"),props.getProperty("DB_SERVICE"),
                              props.getProperty("DB_USER"), props.getProperty("DB_PORT"));
    attrValue = new AttributePresentation();
  }

  /**
   *  ViewerApplication startup method. If the program is started with an argument, the viewer's locale will be set to the argument.
   */
  public static void main(String[] argv) {
    final AbstractSpatialDbViewer applet = new SpatialDbViewer4PostgreSql();

    applet.init();
    if ((argv != null) && (argv.length >= 1))
      applet.loc = new Locale(argv[0]);

    JFrame frame = new JFrame("Spatial Database Viewer for PostgreSQL");

    frame.getContentPane().add("Center", applet);
    frame.setLocation(100, 100);
    frame.setSize(applet.getWidth() + 20, applet.getHeight() + 60);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        System.exit(0);
      }
    });
    frame.setVisible(true);
    applet.start();
  }

  /**
	 *  Gets the JDbPopupMenu related to the current database.
	 *
	 * @return    The JDbPopupMenu
	 */
  protected JPopupMenu getJDbPopupMenu() {
    if (dbPopupMenu == null) {
      dbPopupMenu = new JPopupMenu();
      dbPopupMenu.setName("JDbPopupMenu");
      dbPopupMenu.add(getJRefreshMenuItem());
      dbPopupMenu.add(new JSeparator());
      dbPopupMenu.add(getJChangeSchemaMenuItem());
    }
    return dbPopupMenu;
  }

	/**
	 *  Gets the JRasterColumnPopupMenu related to raster columns.
	 *
	 * @return    The JRasterColumnPopupMenu
	 */
  protected JPopupMenu getJRasterColumnPopupMenu() {
    if (rasterColumnPopupMenu == null) {
      rasterColumnPopupMenu = new JPopupMenu();
      rasterColumnPopupMenu.setName("JRasterColumnPopupMenu");
      rasterColumnPopupMenu.add(getJRasterColumnPropertiesMenuItem());
    }
    return rasterColumnPopupMenu;
  }

  /**
   *  Gets the JRasterColumnPropertiesMenuItem
   *
   * @return    The JRasterColumnPropertiesMenuItem
   */
  protected JMenuItem getJRasterColumnPropertiesMenuItem() {
    if (rasterColumnPropertiesMenuItem == null) {
      rasterColumnPropertiesMenuItem = new JMenuItem();
      rasterColumnPropertiesMenuItem.setName("JRasterColumnPropertiesMenuItem");
      rasterColumnPropertiesMenuItem.setText(rsc.getString("SHOW_PROPS"));
     }
    return rasterColumnPropertiesMenuItem;
  }

  /**
   *  Initializes the menu event handling.
   */
  protected void initMenuEventHandling() {
    super.initMenuEventHandling();
    getJRasterColumnPropertiesMenuItem().addActionListener(eventHandler);
  }

  /**
   *  Handles a popup trigger event
   *
   *@param  e  the mouse event
   */
  public void handlePopupTrigger(MouseEvent e) {
    if (e.isPopupTrigger()) {

      if (e.getSource() == getJTableOverviewTree()) {
        Object[] selected = getSelectedItems();
        if (selected==null)
          return;

        // Only the first selected item decides the menu. Columns that are neither spatial nor
        // raster get no popup.
        if (selected[0] instanceof AbstractColumnDescription) {

          ColumnDescription col = (ColumnDescription)selected[0];
          if (col.isSpatial()) {
            getJSpatialColumnPopupMenu().show(e.getComponent(), e.getX(), e.getY());
          }
          else if (col.isRaster()) {
            getJRasterColumnPopupMenu().show(e.getComponent(), e.getX(), e.getY());
          }
        }
        else {
          super.handlePopupTrigger(e);
        }
      }
      else {
        System.err.println("handlePopupTrigger source: " + e.getSource());
      }

    }
  }

  /**
   * Inner class for handling menu actions
   */
  protected class EventHandler extends AbstractSpatialDbViewer.EventHandler {

    protected EventHandler() {
      super();
    }

    /**
     *  Receives action notification.
     *
     *@param  e  the action event
     */
    public void actionPerformed(ActionEvent e) {
      // Only the raster properties item is handled here. All other menu actions go to the base
      // handler.
      if (e.getSource() == getJRasterColumnPropertiesMenuItem()) {
        showColumnProperties();
      }
      else {
        super.actionPerformed(e);
      }
    }

  }

  /**
   *  Connects to a PostgreSQL database specified in the connection dialog
   *  and reads the table descriptions of the current schema.
   */
  public boolean connect() {
    try {
      connDialog.setLocationRelativeTo(this);
      connDialog.setVisible(true);
      if (connDialog.getConnectString() != null) {

        // Connect with the database connection string (URL) and user name + password.
        dbConn = SpatialDriverManager.getConnection(connDialog.getConnectString(), connDialog.getUserName(), connDialog.getPassword());
        // Auto-commit is switched on to match the checkbox selected just below.
        dbConn.setAutoCommit(true);

        getJAutoCommitMenuItem().setSelected(true);
        getJConnectMenuItem().setEnabled(false);
        getJDisconnectMenuItem().setEnabled(true);

        appl.showStatus(rsc.getString("DB_CONNECTED"));

        // The schema is set before reading, so the catalog lists the tables of the current schema.
        tables.setSchemaName(getCurrentSchema());
        tables.read(dbConn, connDialog.getDatabase(), connDialog.getUserName(), "");

        appl.showStatus(rsc.getString("READY"));

        setDbMenuItemsEnabled(true);
        return true;
      }
      else {
        getJDisconnectMenuItem().setEnabled(false);
      }
    }
    catch (SQLException ex) {
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
    catch (java.lang.ClassFormatError ex) {
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc.getString("CLASSFORMAT_ERROR"), JOptionPane.WARNING_MESSAGE);
      System.exit(-1);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  public TableDescription createTableDescription(ResultSet query, String name) throws SQLException {
    return new dbutil.postgresql.TableDescription(query, name);
  }

  public TableDescription createTableDescription(String tablename) throws SQLException {
    return new dbutil.postgresql.TableDescription(dbConn, tablename);
  }
  /**
   * @see dbviewer.AbstractSpatialDbViewer#createTableDescription(String, String, Rectangle2D, int)
   */
  public TableDescription createTableDescription(String tablename, String attrName, Rectangle2D window, int srId) throws SQLException {
    SpatialStatement stmt = dbConn.createSpatialStatement();
    String queryText = "SELECT * FROM " + tablename;
    if (window != null) {
      double minx = window.getMinX();
      double miny = window.getMinY();
      double maxx = window.getMaxX();
      double maxy = window.getMaxY();
      // "&&" is the PostGIS bounding-box overlap operator. The window becomes a closed five-point
      // ring. For example, minX 0, minY 0, maxX 10, maxY 5 gives POLYGON((0.0 0.0,0.0 5.0,10.0
      // 5.0,10.0 0.0,0.0 0.0)) in SRID srId.
      queryText +=
          " WHERE " + attrName + " && GeomFromText('POLYGON((" + minx + " " + miny + "," + minx + " " + maxy + "," + maxx + " " + maxy + "," + maxx + " " + miny + "," + minx + " " + miny + "))'," + srId + ");";
    }
    SpatialResultSet res = stmt.executeSpatialQuery(queryText);
    return new dbutil.postgresql.TableDescription(res, tablename);
  }

  /**
   *  Gets the SQL string that defines a view
   *
   * @param  viewName               name of the view
   * @return                        SQL string or <code>null</code>
   * @exception  SQLException       on database error
   */
  public String determineViewDefinition(String viewName) throws SQLException {
    Statement stmt = dbConn.createStatement();

    // Ordinary views and materialized views of the current schema are searched together. Only the
    // first row is used, and null is returned when neither exists.
    ResultSet result = stmt.executeQuery(
      "SELECT view_definition FROM information_schema.views WHERE table_schema = current_schema() " +
      "AND table_name = '" + quoteLiteral(viewName) + "' " +
      "UNION " +
      "SELECT definition FROM pg_matviews WHERE schemaname = current_schema() " +
      "AND matviewname = '" + quoteLiteral(viewName) + "'");

    String definition = result.next() ? result.getString(1) : null;
    stmt.close();
    return definition;
  }

  /**
   *  Quotes a value for use inside an SQL string literal.
   */
  private static String quoteLiteral(String value) {
    // This only doubles single quotes, so the result must go between single quotes. For example,
    // it's becomes it''s. A null value becomes the text "null".
    return String.valueOf(value).replace("'", "''");
  }

  /**
   *  Quotes a name for use as an SQL identifier.
   */
  private static String quoteIdentifier(String name) {
    // Embedded double quotes are doubled, and the result is case-sensitive in PostgreSQL. For
    // example, my"tab becomes "my""tab".
    return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
  }

  public String getAppletInfo() {
    return rsc.getString("INFO_POSTGRESQL");
  }

  public void init() {
    try {  // read the properties
      URL url = getCompleteURL("spatialdbviewer4postgresql.properties");
      try (java.io.InputStream in = url.openStream()) { props.load(in); }
    }
    catch(Exception ex) { }

    // Both are created only if still null, so a catalog made by the constructor is kept. The
    // EventHandler is this subclass's version, which also handles the raster properties item.
    if (tables == null)
      tables = new TableCatalog();
    if (eventHandler == null)
      eventHandler = new EventHandler();
    super.init();

    connDialog = new ConnectionDialog4PostgreSql(null, rsc);

    connDialog.initTextFields(props.getProperty("DB_HOST"),props.getProperty("DB_SERVICE"),
                              props.getProperty("DB_USER"), props.getProperty("DB_PORT"));
    attrValue = new AttributePresentation();
  }

  /**
   *  Executes an SQL query.
   *
   * @param  query  query text - maybe multiple querys separated by ;
   */
  public void performQuery(String query) {
    appl.showStatus("");

    if ((query == null) || (query.length() < 1)) {
      appl.showStatus(rsc.getString("NO_QUERY"));
      return;
    }

    try {
      query = query.trim();
      // Replace all newlines with a single character ('\uFFFD' - Replacement Character)
      int index = query.indexOf('\n');
      while (index >= 0) {
        query = trim(query.substring(0, index)) + '\uFFFD' + query.substring(index+1);
        index = query.indexOf('\n');
      }
      // ensure, that the query string ends with the replacement character
      if (!query.endsWith("\uFFFD"))
        query = query + '\uFFFD';

      Vector<String> queries = new Vector<String>();

      query = removeLeadingComments(query);
      index = query.toLowerCase().indexOf("plpgsql;");
      while (index >= 0) {
        // "plpgsql" has 7 characters, so index now points at the ';' that ends the function
        // definition. That ';' is left out of the substring and appended again below;
        // substring(index+1) then skips it.
        index += 7;
        String singleQuery = query.substring(0, index).replace('\uFFFD', '\n').trim(); // reinsert newline characters
        // A dollar-quoted body is turned into a standard string literal. Existing single quotes
        // are doubled first, and only then does each "$$" become a quote, so the body's own quotes
        // stay escaped inside the new literal.
        if (singleQuery.indexOf("$$") >= 0) { // Function definition
          singleQuery = singleQuery.replace("'", "''");
          singleQuery = singleQuery.replace("$$", "'");
        }
        queries.add(singleQuery+";");

        query = query.substring(index+1);
        query = removeLeadingComments(query);
        index = query.toLowerCase().indexOf("plpgsql;");
      }

      // Function definitions ending in "plpgsql;" are split off first. The remaining text is cut
      // at each index from findQueryEnd, and the two characters starting there are dropped before
      // the next query is searched.
      index = findQueryEnd(query);
      while (index >= 0) {
        String singleQuery = query.substring(0, index).replace('\uFFFD', '\n').trim(); // reinsert newline characters
        queries.add(singleQuery);

        query = query.substring(index+2);
        query = removeLeadingComments(query);
        index = findQueryEnd(query);
      }

      // This remainder may trim to an empty string. performSingleQuery treats that like null and
      // only flushes the cached statements.
      if (query.length() > 0) {
        queries.add(query.replace('\uFFFD', '\n').trim());
      }

      QueryList list = new QueryList();
      boolean ok;

      // Processing stops at the first query that fails. The flush call below still runs either
      // way.
      for (String q: queries) {
        ok = performSingleQuery(q, list);
        if (!ok)
          break;
      }

      // Perform all insert/update/delete queries by calling with null query parameter
      performSingleQuery(null, list);

    }
    catch (SQLException ex) { // display error message and return
      System.err.println(ex.getClass().getName()+": "+ex);
    }
    catch (IOException ex) { // display error message and return
      JOptionPane.showMessageDialog(this,ex.getLocalizedMessage(),rsc.getString("DB_ERROR"),JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * This flag is static, so it is shared by all viewer instances in the JVM. It is cleared only by
   * COMMIT, ROLLBACK or clearTableViews4Rollback.
   */
  static boolean tableStructureModified = false;

  /**
   *  Executes a single SQL query.
   *  Queries of the same type (INSERT/UPDATE/DELETE) are cached in a list.
   *
   * @param  query          query text
   * @param  list   cache for queries of same type
   * @exception  SQLException       on database error
   * @exception  IOException        on IO errors
   */
  protected boolean performSingleQuery(String query, QueryList list) throws SQLException, IOException {
    Statement stmt=null; // Statement or SpatialStatement
    String command = null;

    try {
      if ((query == null) || (query.length() < 1)) {
        // perform the remaining queries in the QueryList
        list.performQueries();
        return true;
      }

      StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(query));
      tokenizer.nextToken();
      command = tokenizer.sval;
      command = command == null ? "" : command.toUpperCase();

      // clear any warnings
      dbConn.clearWarnings();
      // Cached INSERT/UPDATE/DELETE statements are flushed before a SELECT runs, so the result
      // already shows them.
      if (command.equals("SELECT") || (command.equals("EXPLAIN"))) {
        if (list != null)
          list.performQueries();
        boolean tableModified = false;
        String doQuery = query;

        // check for some DDL statements which have to be executed as SELECT queries
        tokenizer.nextToken();
        String command2 = tokenizer.sval;
        if ( command2 != null &&
             (command2.toLowerCase().equals("addgeometrycolumn") ||
              command2.toLowerCase().equals("dropgeometrycolumn") ||
              command2.toLowerCase().equals("addtopogeometrycolumn") ||
              command2.toLowerCase().equals("droptopogeometrycolumn"))) {
          // P O S T G I S   Q U E R Y
          /* in lack of a real executeQuery the DDL postgres statement is transfered to a select
             statement that is empty or a feature collection. */
          if (doQuery.indexOf("--") > 0) {
            // remove trailing comment
            doQuery = doQuery.substring(0, doQuery.indexOf("--"));
          }

          doQuery = "SELECT * FROM ("+doQuery+") pgmq";
          tableModified = true;
        }

        SpatialStatement sstmt = dbConn.createSpatialStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
        SpatialResultSet result = sstmt.executeSpatialQuery(doQuery);
        int n = showRecordsOfQuery(result, query);
        appl.showStatus(n+" "+rsc.getString("ROWS_SELECTED"));

        // The catalog is reset after a PostGIS geometry column call, so the table tree shows the
        // changed structure.
        if (tableModified) {
          // handle query result like a DDL create table statement
          tables.reset();
        }

        appl.appendToLog(query+";\n\n");

        return true;
      }

      if (command.equals("INSERT")) {
        list.add("INSERT",query);
        return true;
      }

      if (command.equals("UPDATE")) {
        list.add("UPDATE",query);
        return true;
      }
      if (command.equals("DELETE")) {
        list.add("DELETE",query);
        return true;
      }
      // Any other statement also flushes the cached data changes first, so COMMIT, ROLLBACK and
      // DDL see them in order.
      if (list != null)
        list.performQueries();
      stmt = dbConn.createStatement();

      if (command.equals("COMMIT")) {
        dbConn.commit();
        appl.showStatus(rsc.getString("COMMITED"));
        // After COMMIT or ROLLBACK, auto-commit goes back to the state of the menu checkbox,
        // undoing the switch made by BEGIN.
        dbConn.setAutoCommit(getJAutoCommitMenuItem().isSelected());
        tableStructureModified = false;
      }
      else if (command.equals("ROLLBACK")) {
        dbConn.rollback();
        appl.showStatus(rsc.getString("ROLLEDBACK"));
        clearTableViews4Rollback();
        dbConn.setAutoCommit(getJAutoCommitMenuItem().isSelected());
        tableStructureModified = false;
      }
      else if (command.equals("BEGIN")) {
        dbConn.setAutoCommit(false);
        appl.showStatus(rsc.getString("BEGIN_TA"));
      }
      else { // all non-query statements
        // special handling for EXECUTE and CALL to execute stored procedures
        if (command.equals("EXECUTE"))
          query = query.replaceFirst("(?i)EXECUTE", "SELECT");
        if (command.equals("CALL"))
          query = query.replaceFirst("(?i)CALL", "SELECT");
        tokenizer.nextToken();
        String command2 = tokenizer.sval;
        boolean tableModified = false;
        if (command2 != null) {
          command2 = command2.toUpperCase();
          // Creating, dropping or altering a TABLE, VIEW or MATERIALIZED VIEW resets the catalog
          // after execution.
          tableModified = command2.equals("TABLE") || command2.equals("VIEW") || command2.equals("MATERIALIZED");
          // Any statement with a second word inside a manual transaction marks the structure as
          // possibly changed. A later rollback then reloads the whole catalog instead of only
          // refreshing records.
          if (!dbConn.getAutoCommit()) {
            tableStructureModified = true;
          }
        }

        stmt.execute(query);
        appl.showStatus(rsc.getString("OP_DONE"));

        if (tableModified) {
          tables.reset();
        }
      }
    }
    catch (Exception ex) { // display error message and return
      System.err.println(rsc.getString("DB_ERROR")+": "+ex);
      String text = ex.getLocalizedMessage();
      // log the SQL statement and its erroneous result
      if (query != null)
        appl.appendToLog(query + ";\n\n");
      appl.appendToLog("*** "+text+"\n\n");
      JOptionPane.showMessageDialog(this,text,rsc.getString("DB_ERROR"),JOptionPane.WARNING_MESSAGE);
      if (stmt != null){
        stmt.close();
      }
      // Rolls back invalid transactions
      try {
        if (!dbConn.getAutoCommit()) {
          dbConn.rollback();
          appl.showStatus(rsc.getString("ROLLEDBACK"));
          clearTableViews4Rollback();
        }

      }
      catch (Exception ignored) { }

      // stops processing of the remaining queries
      return false;
    }

    // log the SQL statement and its successful result
    appl.appendToLog(query + ";\n\n");
    // stmt is always set here, because every path that leaves it null has already returned.
    stmt.close();

    return true;
  }

  /**
   * Clears the table views 4 rollback.
   */
  private void clearTableViews4Rollback() {
    try {
      // A structural change made during the rolled-back transaction needs a full catalog reload.
      // Otherwise, refreshing the shown records and map is enough. Errors here are ignored so the
      // rollback itself still counts as done.
      if (tableStructureModified) {
        tables.reset();
        tableStructureModified = false;
      } else {
        updateCurrentRecordsAndMap();
      }
    } catch (Exception ignore) {

    }
  }

  /**
   *  Shows the base type of a user-defined type
   *
   * @param  typeName          name of the data type
   */
  public void showBaseType(String typeName) {
    JOptionPane.showMessageDialog(this,typeName,rsc.getString("SHOW_BASETYPE"), JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   *  Provides a textual description of the SpatialDbViewer
   *
   *@return    the description string
   */
  public String toString() {
    return "PostgreSQL: " + connDialog.getUserName() + "@" + connDialog.getDatabase();
  }

  private class PLSQLFunction {
    protected String name;
    protected String specificName;
    protected String type;
    protected String lang;
    protected String datatype;
    protected String source;

    /**
     * The column order must match the SELECT in showSourceCode: name, specific name, type,
     * language, return type, source.
     */
    protected PLSQLFunction(ResultSet res) throws SQLException {
      this.name = res.getString(1);
      this.specificName = res.getString(2);
      this.type = res.getString(3);
      this.lang = res.getString(4);
      this.datatype = res.getString(5);
      this.source = res.getString(6);
    }

    public String toString() {
      return this.name+" ("+this.type+","+this.lang+")";
    }
  }

  /**
   *  Shows all check constraints associated with a table
   */
  public void showCheckConstraints() {
    try {
      Object[] selected = getSelectedItems();
      if (selected==null)
        return;
      if (!(selected[0] instanceof dbutil.postgresql.TableDescription))
        return;
      dbutil.postgresql.TableDescription tabDesc = (dbutil.postgresql.TableDescription)selected[0];

      String query = "SELECT t.CONSTRAINT_NAME, CHECK_CLAUSE " +
                     "FROM INFORMATION_SCHEMA.CHECK_CONSTRAINTS c" +
                     " INNER JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS t" +
                     " ON c.CONSTRAINT_NAME = t.CONSTRAINT_NAME" +
                     " WHERE t.CONSTRAINT_SCHEMA = current_schema()" +
                     " AND c.CONSTRAINT_SCHEMA = current_schema()" +
                     " AND TABLE_NAME = '"+quoteLiteral(tabDesc.getName())+"' " +
                     "ORDER BY TABLE_NAME, CONSTRAINT_NAME";

      db.performQuery(query);

    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ""+ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   *  Shows the source of PL/SQL functions and procedures
   */
  public void showSourceCode() {
    try {
      PLSQLFunction sel;
      ResultSet res;

      Statement stmt = dbConn.createStatement();
      res = stmt.executeQuery("SELECT routine_name,specific_name,routine_type,external_language,data_type,routine_definition FROM information_schema.routines WHERE routine_schema = current_schema() ORDER BY routine_name,routine_type,external_language");

      Vector<PLSQLFunction> procs = new Vector<PLSQLFunction>();
      while (res.next()) {
        procs.add(new PLSQLFunction(res));
      }
      res.close();
      // With no routines in the current schema, a message is shown and no selection dialog
      // appears.
      if (procs.isEmpty()) {
        JOptionPane.showMessageDialog(this, rsc.getString("NO_SOURCECODE"), rsc.getString("INFO"), JOptionPane.INFORMATION_MESSAGE);
        stmt.close();
        return;
      }
      Object[] procArray = procs.toArray();
      sel = (PLSQLFunction)JOptionPane.showInputDialog(this, "", rsc.getString("SELECT"), JOptionPane.INFORMATION_MESSAGE, null, procArray, procArray[0]);

      // A cancelled selection returns null, and nothing is shown.
      if (sel==null) {
        stmt.close();
        return;
      }

      // get parameter names and types
      String params = "";
      // specific_name separates overloaded functions, so only the parameters of the chosen
      // overload are listed, in declared order.
      res = stmt.executeQuery("SELECT parameter_mode, parameter_name, data_type FROM information_schema.parameters WHERE specific_schema = current_schema() AND specific_name = '"+quoteLiteral(sel.specificName)+"' ORDER BY ordinal_position");
      while (res.next()) {
        if (params.length()==0)
          params = "PARAMETER:\n";
        params = params + "  "+res.getString(1)+" "+res.getString(2)+" "+res.getString(3)+"\n";
      }
      res.close();

      stmt.close();

      TextFrame textFrame = new TextFrame(sel.toString(), params+"RETURNS: "+sel.datatype+"\n"+sel.source);
      textFrame.setSize(600, 400);
      textFrame.setLocationRelativeTo(this);
      textFrame.setVisible(true);
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, ""+ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Change password
   *
   * @param  userName               user name
   * @param  newPassword            new password
   * @exception  SQLException       on database error
   */
  public void changePassword(String userName, String newPassword) throws SQLException {
    try {
      Statement stmt = dbConn.createStatement();
      // quotes inside the password literal are doubled
      stmt.execute("ALTER USER "+quoteIdentifier(userName)+" WITH PASSWORD '"+String.valueOf(newPassword).replace("'", "''")+"'");
      stmt.close();
    }
    catch (SQLException ex) {
      JOptionPane.showMessageDialog(this, ""+ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   *  Displays Raster column properties
   *
   * @param  col         column descriptor for the Raster column
   */
  public void showRasterProperties(ColumnDescription col) {
    try {
      // The list is null here. This is allowed only because a SELECT never adds to the list.
      performSingleQuery("SELECT * FROM raster_columns WHERE r_table_schema = current_schema() AND r_table_name='" + quoteLiteral(col.getTable().getName())+"' AND r_raster_column = '"+quoteLiteral(col.getName())+"'", null);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ex+"", rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   *  Shows all sequences of a database
   */
  public void showSequences() {
    try {
      String query = "SELECT * FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = current_schema() ORDER BY SEQUENCE_NAME";
      db.performQuery(query);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ""+ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   *  Displays topo column properties; not supported for PostgreSQL.
   *
   * @param col   column descriptor for the topo column
   */
  public void showTopoProperties(ColumnDescription col) {
  }

  /**
   *  Shows properties of the spatial index of a column.
   *
   * @param  col         column descriptor for the spatial column
   */
  public void showSpatialIndexProperties(SpatialColumnDescription col) {
    try {
      String text = "Index:\n";

      Statement stmt = dbConn.createStatement();
  
      System.out.println("SELECT indexname,indexdef FROM pg_indexes WHERE schemaname = current_schema() AND tablename ='"+quoteLiteral(col.getTable().getName().toLowerCase())+"' AND (indexdef LIKE '%("+quoteLiteral(col.getName().toLowerCase())+")%' OR indexdef LIKE '%(\""+quoteLiteral(col.getName().toLowerCase())+"\")')%");
      
      // Names are lower-cased because PostgreSQL stores unquoted names in lower case. The two LIKE
      // patterns match the column in an index definition written either as (col) or as ("col").
      ResultSet res = stmt.executeQuery("SELECT indexname,indexdef FROM pg_indexes WHERE schemaname = current_schema() AND tablename ='"+quoteLiteral(col.getTable().getName().toLowerCase())+"' AND (indexdef LIKE '%("+quoteLiteral(col.getName().toLowerCase())+")%' OR indexdef LIKE '%(\""+quoteLiteral(col.getName().toLowerCase())+"\")%')");
      while (res.next()) {
        text = text + res.getString("indexname")+": "+res.getString("indexdef")+"\n";
      }
      res.close();
      stmt.close();

      JOptionPane.showMessageDialog(this, text, "Index" , JOptionPane.INFORMATION_MESSAGE);

    }
    catch (SQLException ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, ""+ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }


  /**
   *  Shows all unique constraints associated with a table
   */
  public void showUniqueConstraints() {
    try {
      Object[] selected = getSelectedItems();
      if (selected==null)
        return;
      if (!(selected[0] instanceof dbutil.postgresql.TableDescription))
        return;
      dbutil.postgresql.TableDescription tabDesc = (dbutil.postgresql.TableDescription)selected[0];

      String query = "SELECT t.CONSTRAINT_NAME, COLUMN_NAME " +
                     "FROM INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE c" +
                     " INNER JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS t" +
                     " ON c.CONSTRAINT_NAME = t.CONSTRAINT_NAME" +
                     " WHERE t.CONSTRAINT_SCHEMA = current_schema()" +
                     " AND c.CONSTRAINT_SCHEMA = current_schema()" +
                     " AND CONSTRAINT_TYPE='UNIQUE' AND t.TABLE_NAME = '"+quoteLiteral(tabDesc.getName())+"' " +
                     "ORDER BY t.TABLE_NAME, CONSTRAINT_NAME";

      db.performQuery(query);

    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ""+ex, rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   *  Gets the current schema name.
   * 
   * @exception  SQLException       On database error.
   */
  public String getCurrentSchema() throws SQLException {
    Statement stmt = dbConn.createStatement();
    ResultSet res = stmt.executeQuery("SELECT current_schema()");    
    // The name stays null when the query returns no row.
    String name = null;
    if (res.next()) {
      name = res.getString(1);
    }
    res.close();
    stmt.close();
    return name;
  }

  /**
   * Sets the current schema name
   * 
   * @param name Name of the schema.
   */
  public void setCurrentSchema(String name) throws SQLException {
    Statement stmt = dbConn.createStatement();
    // The catalog is switched to the new name only after SET SCHEMA succeeded. The statement is
    // also written to the log.
    String query = "SET SCHEMA '"+quoteLiteral(name)+"'";
    stmt.execute(query);
    stmt.close();
    tables.setSchemaName(name);
    appl.appendToLog(query+";\n\n");
  }
}
