/*
 * Describes a dialog that collects database connection settings: fields to prefill before showing,
 * getters to read the values afterwards, and window-style placement and visibility.
 */
package dbutil;

import java.awt.Component;

public interface ConnectionDialog {

  public String getConnectString();

  public String getDatabase();

  public String getHost();

  public String getPassword();

  public String getPort();

  public String getUserName();

  public void initTextFields(String host, String service, String userName);

  public void initTextFields(String host, String service, String userName, String port);

  public void setLocationRelativeTo(Component c);

  public void setVisible(boolean vis);

}
