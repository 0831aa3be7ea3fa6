package dbviewer;

import dbutil.generic.AttributePresentation;
import dbutil.generic.ConnectionDialog4H2;
import dbutil.generic.TableCatalog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * This is a database viewer for H2. It may also be used as application instead of an applet.
 */
public class DbViewer4H2 extends DbViewer4Derby
{
  /**
   * Create an instance of the database driver for H2.
   */
  public DbViewer4H2()
  {
    super();
  }

  /**
   * Create an instance of the database driver for H2.
   * @param appl               The application, which encloses the viewer.
   * @param rsc                A resource bundle with messages.
   */
  public DbViewer4H2(ViewerApplication appl, ResourceBundle rsc)
  {
    // Runs the no-argument constructor first, so appl and rsc are assigned only after the
    // superclass constructor has finished.
    this();
    this.appl = appl;
    this.rsc = rsc;

    // Any failure to find or read the property file is swallowed. props then keeps whatever it
    // held, and DB_PATH may be null for the dialog below.
    try
    {
      // get properties from property file, which can be in the jar archive or in
      // another directory. The property file points to the database file
      URL url = getCompleteURL("spatialdbviewer4h2.properties");
      try (java.io.InputStream in = url.openStream()) { props.load(in); }
    }
    catch (Exception e)
    {
    }

    tables = new TableCatalog();
    // Created after the property file is read, so DB_PATH from that file becomes the dialog's
    // database path.
    connDialog = new ConnectionDialog4H2(null, rsc, props.getProperty("DB_PATH"));
    attrValue = new AttributePresentation();
  }

  /**
   * This method provides a main frame for this applet, such that the applet
   * can also be started as an application.
   */
  public static void main(String[] args)
  {
    AbstractSpatialDbViewer applet = new DbViewer4H2();
    applet.init();
    // The locale is assigned only after init() has already run.
    if (args != null && args.length >= 1)
    {
      applet.loc = new Locale(args[0]);
    }
    JFrame frame = new JFrame("Database Viewer for H2");
    frame.getContentPane().add("Center", applet);
    frame.setLocation(100, 100); // just a default position, may be changed
    // Makes the frame slightly larger than the applet so the frame decorations fit around it.
    frame.setSize(applet.getWidth() + 20, applet.getHeight() + 60);
    frame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        // Stops the applet before the JVM exits.
        applet.stop();
        System.exit(0);
      }
    });
    frame.setVisible(true);
    applet.start();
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
    // TABLE_NAME is compared exactly, so the view name must match the case stored in
    // INFORMATION_SCHEMA. Only the first matching row is used.
    PreparedStatement stmt = dbConn.prepareStatement("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS " +
            "WHERE TABLE_NAME = ?");
    stmt.setString(1, viewName);
    ResultSet result = stmt.executeQuery();
    String res = null;
    if (result.next())
      res = result.getString(1);
    // Returns null if no view matched. Every occurrence of "PUBLIC." is removed, e.g. "SELECT *
    // FROM PUBLIC.T" becomes "SELECT * FROM T".
    if (res != null)
      res = res.replace("PUBLIC.", "");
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
    return rsc.getString("INFO_H2");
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
      URL url = getCompleteURL("dbviewer4h2.properties");
      try (java.io.InputStream in = url.openStream()) { props.load(in); }
    }
    catch (Exception e)
    {
    }
    // tables and eventHandler are created only if absent, so existing ones are kept, and they
    // exist before super.init() runs.
    if (tables == null)
      tables = new TableCatalog();
    if (eventHandler == null)
      eventHandler = new EventHandler();
    super.init();
    // Assigned after super.init(), so this H2 dialog replaces any dialog set there.
    connDialog = new ConnectionDialog4H2(null, rsc, props.getProperty("DB_PATH"));
    attrValue = new AttributePresentation();
  }

  /**
   * Returns the name of this viewer, which may be used for Log entries
   *
   * @return  The viewer name
   */
  @Override
  public String toString()
  {
    // connDialog must be non-null here, i.e. the instance was constructed or initialised.
    return "H2: @" + connDialog.getDatabase();
  }
}
