package dbviewer;

import dbutil.TableContent;
import dbutil.TableDescription;

import java.awt.Component;
import java.sql.SQLException;

import javax.swing.JTable;

/**
 * Common interface of viewer applications, so that they can be embedded in a suitable
 * container for displaying the viewer.
 **/

public interface ViewerApplication {


  /**
   * Display status-text in ViewerApplication
   * @param txt
   */
  public void showStatus(String txt);
  
  /**
   * Append message to log pane
   */
  public void appendToLog(String txt);
  
  /**
   * Update viewer with new tableContent
   * @param table
   * @throws SQLException
   */
  public void show(TableDescription table) throws SQLException;

  
  /**
   * Presents content as JTable
   * @return the content table
   */
  public JTable getContentTable();

  /**
   * Returns the table content of the viewer application
   * @return the table content
   */
  public TableContent getTableContent();

  
  /**
   * Return viewer as a component, which can be added to other containers
   * @return a component rendering the viewer
   */
  public Component getAsComponent();
  
  
}
