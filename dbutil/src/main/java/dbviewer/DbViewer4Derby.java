package dbviewer;

import dbutil.ColumnDescription;
import dbutil.SpatialColumnDescription;
import dbutil.TableDescription;
import dbutil.generic.AttributePresentation;
import dbutil.generic.ConnectionDialog4Derby;
import dbutil.generic.TableCatalog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import zaldetia.SpatialDriverManager;
import zaldetia.SpatialResultSet;
import zaldetia.SpatialStatement;

/**
 * This is a database viewer for Apache Derby. It may also be used as application instead of an applet.
 */
public class DbViewer4Derby extends AbstractSpatialDbViewer
{
  /**
   * Initialize the capabilities.
   */
  public DbViewer4Derby()
  {
    // Capabilities this viewer switches off.
    supportsSpatial = false;
    supportsServer = false;
    supportsProgram = false;
  }

  /**
   * Create an instance of the database driver for Apache Derby.
   * @param appl               The application, which encloses the viewer.
   * @param rsc                A resource bundle with messages.
   */
  public DbViewer4Derby(ViewerApplication appl, ResourceBundle rsc)
  {
    this();
    this.appl = appl;
    this.rsc = rsc;

    try
    {
      URL url = getCompleteURL("spatialdbviewer4derby.properties");
      // A missing or unreadable properties file is ignored, and the defaults stay in effect.
      try (java.io.InputStream in = url.openStream()) { props.load(in); }
    }
    catch (Exception e)
    {
    }

    tables = new TableCatalog();
    connDialog = new ConnectionDialog4Derby(null, rsc);
    attrValue = new AttributePresentation();
  }

  /**
   * This method provides a main frame for this applet, such that the applet
   * can also be started as an application.
   */
  public static void main(String[] args)
  {
    AbstractSpatialDbViewer applet = new DbViewer4Derby();
    applet.init();
    if (args != null && args.length >= 1)
    {
      // The optional first argument is taken as a language code. It is set after init(), so only
      // code reading loc later sees it.
      applet.loc = new Locale(args[0]);
    }
    JFrame frame = new JFrame("Database Viewer for Apache Derby");
    frame.getContentPane().add("Center", applet);
    frame.setLocation(100, 100); // just a default position, may be changed
    frame.setSize(applet.getWidth() + 20, applet.getHeight() + 60);
    frame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        applet.stop();
        System.exit(0);
      }
    });
    frame.setVisible(true);
    applet.start();
  }

  /**
   * Connect to a database. This method shows a connect dialog, which asks for the parameters to
   * be used.
   *
   * @return Will be true in case the connection has been established. Otherwise the connection
   *        establishment has been canceled, or a problem occurred.
   */
  @Override
  public boolean connect()
  {
    try
    {
      connDialog.setLocationRelativeTo(this);
      connDialog.setVisible(true);
      // A null connect string means the dialog was cancelled. Only the disconnect item is disabled
      // then, and false is returned.
      if (connDialog.getConnectString() != null) // ready to establish the connection now
      {
        dbConn = SpatialDriverManager.getConnection(connDialog.getConnectString(), connDialog
            .getUserName(), connDialog.getPassword());
        // The connection starts in autocommit mode, and the menu item is kept in step with it.
        dbConn.setAutoCommit(true);
        getJAutoCommitMenuItem().setSelected(true);
        getJConnectMenuItem().setEnabled(false);
        getJDisconnectMenuItem().setEnabled(true);
        appl.showStatus(rsc.getString("DB_CONNECTED"));

        // get the table descriptions and put them into the database tree
        tables.setSchemaName(getCurrentSchema());
        tables.read(dbConn, connDialog.getDatabase(), connDialog.getUserName(), "");
        appl.showStatus(rsc.getString("READY"));
        setDbMenuItemsEnabled(true);
        return true;
      }
      else
      {
        getJDisconnectMenuItem().setEnabled(false);
      }
    }
    catch (SQLException ex)
    {
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc
          .getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
    }
    catch (final ClassFormatError ex)
    {
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc
              .getString("CLASSFORMAT_ERROR"), JOptionPane.WARNING_MESSAGE);
      // A ClassFormatError ends the whole application with status -1 after the message is shown.
      System.exit(-1);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * Create a table description for the results of a query.
   *
   * @param query  The relation, on which the description should be generated
   * @param name   Name of the table
   * @return       The description for the given relation
   */
  @Override
  public TableDescription createTableDescription(ResultSet query, String name) throws SQLException
  {
    return new dbutil.generic.TableDescription(query, name);
  }

  /**
   * Create a table description for a table in the current scheme.
   *
   * @param tablename The name of the table, which is to be used. It must be an unqualified table
   *                  name. Using a temporary name, which is not in the public catalog, is
   *                  also allowed.
   * @return        The description for the given table.
   */
  @Override
  public TableDescription createTableDescription(String tablename) throws SQLException
  {
    return new dbutil.generic.TableDescription(dbConn, tablename);
  }

  /**
   * Create a table description for all records of a table.
   *
   * @param tablename Name of the table
   * @param attrName  For compatibility only; it is not used.<br>
   * @param window    For compatibility only; it is not used.<br>
   * @param srId      For compatibility only; it is not used.<br>
   * @return          The description for the given relation
   */
  @Override
  public TableDescription createTableDescription(String tablename, String attrName,
      Rectangle2D window, int srId) throws SQLException
  {
    SpatialStatement stmt = dbConn.createSpatialStatement();
    // The table name goes into the SQL text unchanged, so it must already be a valid,
    // quoted-if-needed name. attrName, window and srId are not used.
    String queryText = "SELECT * FROM " + tablename;
    SpatialResultSet res = stmt.executeSpatialQuery(queryText);
    return new dbutil.generic.TableDescription(res, tablename);
  }

  /**
   * Read the view definition from the database.
   *
   * @param viewName the view name
   * @return the view definition
   * @throws SQLException in case of error
   */
  @Override
  public String determineViewDefinition(String viewName) throws SQLException
  {
    // Looks up the view text in Derby's system catalog by unqualified name and returns null if
    // there is no such view. If several schemas hold the name, the first row found wins.
    PreparedStatement stmt = dbConn.prepareStatement("SELECT VIEWDEFINITION FROM SYS.SYSVIEWS INNER JOIN SYS.SYSTABLES " +
            "ON SYS.SYSVIEWS.TABLEID = SYS.SYSTABLES.TABLEID " +
            "WHERE TABLENAME = ?");
    stmt.setString(1, viewName);
    ResultSet result = stmt.executeQuery();
    String res = null;
    if (result.next())
      res = result.getString(1);
    result.close();
    stmt.close();

    return res;
  }

  /**
   * Returns basic information about this applet.
   * @return basic information about this applet.
   */
  @Override
  public String getAppletInfo()
  {
    return rsc.getString("INFO_DERBY");
  }

  /**
   * The initialization routine, which is called by the context manager immediately after the
   * applet is loaded. This method will be called only after the constructor.
   */
  @Override
  public void init()
  {
    try
    {
      URL url = getCompleteURL("dbviewer4derby.properties");
      try (java.io.InputStream in = url.openStream()) { props.load(in); }
    }
    catch (Exception e)
    {
    }
    // Instances already made by the constructor are kept.
    if (tables == null)
      tables = new TableCatalog();
    if (eventHandler == null)
      eventHandler = new EventHandler();
    super.init();
    // The dialog and presentation are always replaced, even if the constructor created them.
    connDialog = new ConnectionDialog4Derby(null, rsc);
    attrValue = new AttributePresentation();
  }

  /**
   * Append a new entry to the logfile, i.e. the statement history.
   *
   * @param text The new entry
   */
  @Override
  public void appendToLog(String text)
  {
    // Each entry ends with ";" or "." and is followed by a blank line. For example, "SELECT 1 "
    // becomes "SELECT 1;\n\n".
    text = text.trim();
    if (!text.endsWith(";") && !text.endsWith("."))
      text += ";";
    this.log += text + "\n\n";
  }

  /**
   * Static, so it is shared by all viewer instances. It is set by commands other than SELECT,
   * WITH, INSERT, UPDATE, DELETE and BEGIN, and cleared by COMMIT or ROLLBACK.
   */
  static boolean tableStructureModified = false;

  /**
   * This method performs the query, which is currently in the statement area. If a normal command
   * (SELECT, INSERT, UPDATE, or DELETE) is in the statement area, the result of the query will be
   * shown in the table area.
   */
  @Override
  public void performQuery(String query)
  {
    appl.showStatus("");
    if (query == null || query.length() < 1)
    {
      appl.showStatus(rsc.getString("NO_QUERY"));
    }
    else
    {
      try
      {
        // The previous result is closed before new statements run.
        if (tabContent != null)
        {
          tabContent.close();
          getJTableNameLabel().setText("");
          getJTableContentCopyButton().setEnabled(false);
        }
        query = query.trim();
        int index = query.indexOf('\n');
        while (index >= 0)
        {
          query = trim(query.substring(0, index)) + '\ufffd' + query.substring(index + 1);
          index = query.indexOf('\n');
        }
        if (!query.endsWith("\ufffd"))
          query += '\ufffd';
        Vector<String> queries = new Vector<String>(); // will contain the single queries
        query = removeLeadingComments(query);
        // Procedure bodies ending in "plpgsql;" are split off first, because they contain
        // line-ending semicolons of their own.
        index = query.toLowerCase().indexOf("plpgsql;");
        while (index >= 0) // procedure definitions ending with "plpgsql;"
        {
          // Moves index onto the ';' of "plpgsql;". The substring excludes it, and it is appended
          // again below.
          index += 7;
          String singleQuery = query.substring(0, index).replace('\ufffd', '\n').trim();
          // On special case: if the statement contains $$, these must be replaced by '
          if (singleQuery.indexOf("$$") >= 0)
          {
            // Quotes are doubled before "$$" is turned into a quote, so the body becomes one valid
            // string literal.
            singleQuery = singleQuery.replace("'", "''");
            singleQuery = singleQuery.replace("$$", "'");
          }
          queries.add(singleQuery + ";");
          query = query.substring(index + 1);
          query = removeLeadingComments(query);
          index = query.toLowerCase().indexOf("plpgsql;");
        }
        // Only a semicolon at the end of a line splits statements, and it is dropped. index+2
        // skips both the ';' and the marker; a semicolon in mid-line never splits.
        index = query.indexOf(";\ufffd");
        while (index >= 0) // multiple queries for normal statements
        {
          String singleQuery = query.substring(0, index).replace('\ufffd', '\n').trim();
          queries.add(singleQuery);
          query = query.substring(index + 2);
          query = removeLeadingComments(query);
          index = query.indexOf(";\ufffd");
        }
        // Remaining text without a closing semicolon is run as the last statement.
        if (query.length() > 0) // last statement
        {
          queries.add(query.replace('\ufffd', '\n').trim());
        }

        Iterator<String> iterator = queries.iterator();
        boolean ok = true;
        // Stops at the first failing statement, so later statements in the batch are not run.
        while (iterator.hasNext() && ok)
        {
          String q = iterator.next();
          ok = performSingleQuery(q);
        }
      }
      catch (SQLException ex)
      {
        System.err.println(ex.getClass().getName() + ": " + ex);
        JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc
            .getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
      }
      catch (IOException ex)
      {
        JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), rsc
            .getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
      }

      try
      {
        // After structural changes, the shown table's description is reloaded; otherwise only
        // records and map are refreshed. Errors here are ignored.
        if (tableStructureModified && tabContent != null)
        {
          appl.show(new dbutil.generic.TableDescription(dbConn, tabContent.getTable().getName()));
        }
        else
          updateCurrentRecordsAndMap();
      }
      catch (SQLException ex)
      { // ignore
      }
    }
  }

  /* Performs a single query. Called from performQuery
   */
  protected boolean performSingleQuery(String query) throws SQLException, IOException
  {
    // A null or empty query counts as success.
    if (query != null && query.length() >= 1)
    {
      Statement stmt = null;
      try
      {
        StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(query));
        tokenizer.nextToken();
        // If the first token is not a word, for example "(", sval is null. The command is then ""
        // and runs through the generic branch.
        String command = tokenizer.sval; // first part if the query is a statement
        command = command == null ? "" : command.toUpperCase();
        dbConn.clearWarnings();
        if (command.equals("SELECT") || command.equals("WITH"))
        {
          boolean tableModified = false;
          tokenizer.nextToken();
          SpatialStatement sstmt = dbConn.createSpatialStatement(
              ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
          SpatialResultSet result = sstmt.executeSpatialQuery(query);

          int n = showRecordsOfQuery(result, query);

          appl.showStatus(n + " " + rsc.getString("ROWS_SELECTED"));
          appl.appendToLog(query);
          if (tableModified)
            tables.reset(); // to get all tables in the database tree
          return true;
        }
        else
        { // for all other queries
          stmt = dbConn.createStatement();
          if (command.equals("INSERT"))
          {
            int n = stmt.executeUpdate(query);
            appl.showStatus(n + " " + rsc.getString("ROWS_INSERTED"));
          }
          else if (command.equals("UPDATE"))
          {
            int n = stmt.executeUpdate(query);
            appl.showStatus(n + " " + rsc.getString("ROWS_UPDATED"));
          }
          else if (command.equals("DELETE"))
          {
            int n = stmt.executeUpdate(query);
            appl.showStatus(n + " " + rsc.getString("ROWS_DELETED"));
          }
          else if (command.equals("COMMIT"))
          {
            dbConn.commit();
            appl.showStatus(rsc.getString("COMMITED"));
            // After a commit, autocommit is restored from the menu item, which ends a transaction
            // opened by BEGIN.
            dbConn.setAutoCommit(getJAutoCommitMenuItem().isSelected());
            tableStructureModified = false;
          }
          else if (command.equals("ROLLBACK"))
          {
            tokenizer.nextToken();
            String command2 = tokenizer.sval;
            // ROLLBACK TO is sent as a statement; any other ROLLBACK rolls back the whole
            // connection.
            if (command2 != null && command2.toUpperCase().equals("TO")) // ROLLBACK TO SAVEPOINT ...
            {
              stmt.executeUpdate(query);
              appl.showStatus("Savepoint-" + rsc.getString("ROLLEDBACK"));
            }
            else
            {
              dbConn.rollback();
              appl.showStatus(rsc.getString("ROLLEDBACK"));
            }
            clearTableViews4Rollback();
            dbConn.setAutoCommit(getJAutoCommitMenuItem().isSelected());
            tableStructureModified = false;
          }
          else if (command.equals("BEGIN"))
          {
            // BEGIN turns autocommit off until COMMIT or ROLLBACK restores it.
            dbConn.setAutoCommit(false);
            appl.showStatus(rsc.getString("BEGIN_TA"));
          }
          else
          { // all the "other" commands
            if (command.equals("EXECUTE")) // for "EXEC" not needed
              query = query.replaceFirst("(?i)EXECUTE", "SELECT");
            tokenizer.nextToken();
            String command2 = tokenizer.sval;
            boolean tableModified = false;
            if (command2 != null)
            {
              command2 = command2.toUpperCase();
              // special case: ALTER, DROP, CREATE can be used on several DB Objects
              tableModified = command2.equals("TABLE") || command2.equals("VIEW");
              tableStructureModified = true;
            }
            stmt.executeUpdate(query);
            appl.showStatus(rsc.getString("OP_DONE"));
            if (tableModified)
              tables.reset(); // to get all tables in the database tree
          }
        }
      }
      catch (Exception ex)
      {
        String text = ""; // show error message
        System.err.println(rsc.getString("DB_ERROR") + ": " + ex);
        text = ex.getLocalizedMessage();
        appl.appendToLog("*** " + query + "\n" + text);
        JOptionPane.showMessageDialog(this, text, rsc.getString("DB_ERROR"),
            JOptionPane.WARNING_MESSAGE);
        // On failure, the statement is closed, and an open transaction is rolled back when
        // autocommit is off. Returning false stops the remaining statements.
        if (stmt != null)
          stmt.close();
        try
        {
          if (!dbConn.getAutoCommit())
          {
            dbConn.rollback();
            appl.showStatus(rsc.getString("ROLLEDBACK"));
            clearTableViews4Rollback();
          }
        }
        catch (Exception e)
        { // nothing to do
        }
        return false;
      }
      appl.appendToLog(query);
      // Reached only from the non-SELECT branch, where stmt was created.
      stmt.close();
      return true;
    }
    return true;
  }

  /**
   * In case of a rollback, all modifications of the table structure have to be
   * undone, too.
   */
  private void clearTableViews4Rollback()
  {
    try
    {
      // The catalog is reloaded only if structure changes happened since the last commit or
      // rollback.
      if (tableStructureModified)
      {
        tables.reset();
        tableStructureModified = false;
      }
    }
    catch (Exception ex)
    { // ignore
    }
  }

  @Override
  public String getCurrentSchema() throws SQLException
  {
    // This viewer uses an empty schema name, and setCurrentSchema below does nothing.
    return "";
  }

  @Override
  public void setCurrentSchema(String name) throws SQLException
  {
  }

  
  @Override
  public void showRasterProperties(ColumnDescription col)
  {
    
  }

  @Override
  public void showSpatialIndexProperties(SpatialColumnDescription col)
  {
    
  }

  @Override
  public void showTopoProperties(ColumnDescription col)
  {
    
  }

  @Override
  public void showSourceCode() 
  {
    
  }

  @Override
  public void showBaseType(String typeName)
  {
    
  }

  
  /**
   * Returns the name of this viewer, which may be used for Log entries
   *
   * @return  The viewer name
   */
  @Override
  public String toString()
  {
    return "Apache Derby: @" + connDialog.getDatabase();
  }

  /**
   * Change the password of a user.
   *
   * @param userName          The user's name
   * @param newPassword       The new password
   */
  @Override
  public void changePassword(String userName, String newPassword) throws SQLException
  {
    // not supported
  }
}
