package dbviewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Locale;

import javax.swing.JFrame;

/**
 * This is a database viewer for HSQL with logging feature for exams. It may also be used as
 * application instead of an applet.
 */
public class DbViewer4HSQL_Exam extends DbViewer4HSQL
{
  /**
   * Writer for the protocol
   */
  private PrintWriter logWriter = null;

  /**
   * Append a new entry to the logfile, i.e. the statement history.
   *
   * @param text The new entry
   */
  @Override
  public void appendToLog(String text)
  {
    // Trimming first keeps trailing whitespace from hiding a final ";" or ".", e.g. "SELECT 1 "
    // becomes "SELECT 1;".
    text = text.trim();
    if (!text.endsWith(";") && !text.endsWith("."))
      text += ";";
    this.log += text + "\n\n";
    // The file is written only while a log is open, i.e. between a successful connect and
    // disconnect.
    if (logWriter != null)
    {
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      logWriter.println("[" + timestamp + "] " + text);
    }
  }

  /**
   * Connect to a database. This method shows a connect dialog, which asks for the parameters to be used.
   *
   * @return Will be true in case the connection has been established. Otherwise the connection establishment has been
   *         canceled, or a problem occurred.
   */
  @Override
  public boolean connect()
  {
    boolean res = super.connect();
    if (res) // successful connection => startup of the logfile
    {
      try
      {
        // On reconnect the old writer is closed first, so only one log file is open.
        if (logWriter != null)
        {
          logWriter.close();
          logWriter = null;
        }
        String cs = connDialog.getConnectString();
        // The log goes into the database directory, e.g. "jdbc:hsqldb:file:/data/exam/db" gives
        // "/data/exam".
        int pos1 = cs.indexOf("file:");
        int pos2 = cs.lastIndexOf("/");
        String path = cs.substring(pos1 + 5, pos2);
        System.out.println("connect path: " + path);
        // The log is opened in append mode, so earlier sessions are kept. Autoflush writes each
        // entry immediately.
        FileOutputStream outStream = new FileOutputStream(path + "/exam.log", true);
        logWriter = new PrintWriter(outStream, true);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        logWriter.println("CONNECT [" + timestamp + "]");
      }
      catch (Exception ex)
      {
        // A failure to open the log does not fail the connection; res stays true.
        ex.printStackTrace();
      }
    }
    return res;
  }

  /**
   * Replaces the text of the Input TextArea. The logfile is updated, too.
   */
  @Override
  public void setInputTextArea(String text)
  {
    getJInputTextArea().setText(text);
    if (logWriter != null)
    {
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      logWriter.println("PASTE/LOAD [" + timestamp + "] " + text);
    }
  }

  /**
   * Disconnect the database connection.
   */
  @Override
  public void disconnect()
  {
    // After this, appendToLog only updates the in-memory log.
    super.disconnect();
    if (logWriter != null)
    {
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      logWriter.println("DISCONNECT [" + timestamp + "]");
      logWriter.close();
      logWriter = null;
    }
  }

  /**
   * This method provides a main frame for this applet, such that the applet can also be started as an application.
   */
  public static void main(String[] args)
  {
    AbstractSpatialDbViewer applet = new DbViewer4HSQL_Exam();
    applet.init();
    if (args != null && args.length >= 1)
    {
      applet.loc = new Locale(args[0]);
    }
    JFrame frame = new JFrame("Database Viewer for HSQL (Pr\u00fcfungsversion)");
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
   * Returns basic information about this applet.
   *
   * @return basic information about this applet.
   */
  @Override
  public String getAppletInfo()
  {
    return rsc.getString("INFO_HSQL_EXAM");
  }
}
