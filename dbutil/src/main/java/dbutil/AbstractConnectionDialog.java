/*
 * Modal Swing dialog that collects database connection parameters in stacked rows of absolutely
 * placed fields, chosen by a boolean config array. Each component is made lazily by its getter and
 * cached, so the constructor, the layout and the event handler all share the same instances. At
 * construction the saved path and service are loaded from a properties file in the user's home
 * directory, and the file is written back after each connect. Subclasses implement connect to fill
 * connectString, userName and password, which the caller reads after the modal dialog is hidden;
 * cancel resets them to null.
 */
package dbutil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
Connection Parameters dialog panel class. <br>
*/
@SuppressWarnings("unused")
public abstract class AbstractConnectionDialog extends JDialog implements ConnectionDialog {
  private JPanel dialogContentPane = null;
  private JButton cancelButton = null;
  private JButton connectButton = null;
  private JLabel userNameLabel = null;
  private JTextField userNameTextField = null;
  private JLabel passwordLabel = null;
  private JPasswordField passwordField = null;
  protected JLabel serviceLabel = null;
  private JTextField serviceTextField = null;
  private JLabel hostLabel = null;
  private JTextField hostTextField = null;
  private JLabel portLabel = null;
  private JTextField portTextField = null;
  private JLabel pathLabel = null;
  private JLabel pathValue = null;
  private JButton setPathButton = null;
  /**
   * Starts in the working directory; the constructor moves it to the saved PATH if one exists.
   */
  protected JFileChooser fileChooser = new JFileChooser( "." );
  /**
   * Loaded from the file named by getPropertyFilePath in the constructor, and written back to it
   * by writeProperties.
   */
  protected Properties props = new Properties();
  private EventHandler eventHandler = new EventHandler();
  /**
   * Index flags for the rows: 0 user, 1 password, 2 service, 3 host, 4 port, 5 path; null shows
   * every row except path.
   */
  private boolean[] config;
  /**
   * Result values that a subclass's connect is expected to set; cancel resets all three to null.
   */
  protected String connectString = null;
  protected String userName = null;
  protected String password = null;
  protected ResourceBundle rsc;

  /**
   * Inner class to handle dialog events. <br>
   */
  class EventHandler implements ActionListener {
    /**
     * @see      ActionListener#actionPerformed
     */
    public void actionPerformed( ActionEvent e ) {
      // The getters return the cached button instances, so comparing by identity with the event
      // source works.
      if( e.getSource() == AbstractConnectionDialog.this.getJCancelButton() ) {
        cancel();
      }
      if( e.getSource() == AbstractConnectionDialog.this.getJConnectButton() ) {
        // Writing comes after connect, so the file reflects the properties as they stand once the
        // subclass's connect code has run.
        connect();
        writeProperties();
      }
      if( e.getSource() == AbstractConnectionDialog.this.getJSetPathButton() ) {
        setPath();
      }
    }
  }

  /**
   * AbstractConnectionDialog constructor. <br>
   */
  public AbstractConnectionDialog() {
    // Five true flags show every row except the path row, which needs a sixth flag.
    this( null, null, new boolean[] { true, true, true, true, true } );
  }
  
  /**
   * AbstractConnectionDialog constructor. <br>
   * @param owner frame
   * @param rsc resource for localized strings 
   */
  public AbstractConnectionDialog( Frame owner, ResourceBundle rsc ) {
    // A null config shows the same rows as the default constructor.
    this( owner, rsc, null );
  }

  /**
   * ConnectionDialog constructor. <br>
   * @param owner frame
   * @param rsc resource for localized strings 
   * @param config show config
   * @see getJDialogContentPane()
   */
  public AbstractConnectionDialog( Frame owner, ResourceBundle rsc, boolean[] config ) {
    super( owner );
    // If the system look and feel can't be set, the default one stays.
    try {
      UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
    }
    catch ( Exception e ) {
    }
    this.rsc = rsc;

    // A missing or unreadable file, as on a first run, is ignored, leaving the default path and an
    // empty service. Setting the texts here creates those components early, and the layout below
    // reuses the same cached instances.
    try ( FileInputStream in = new FileInputStream( getPropertyFilePath() ) ) {
      props.load( in );
      if( props.getProperty( "PATH" ) != null ) {
        getJPathValue().setText( props.getProperty( "PATH" ) );
        fileChooser.setCurrentDirectory( new File( props.getProperty( "PATH" ) ) );
      }
      if( props.getProperty( "SERVICE" ) != null )
        getJServiceTextField().setText( props.getProperty( "SERVICE" ) );
    }
    catch ( Exception e ) {
    }
    // config must be set before the content pane is built below, because the layout reads it once
    // and caches the panel.
    this.config = config;
    connectString = null;
    setName( "ConnectionDialog" );
    // The title-bar close button doesn't hide the dialog by itself; cancel does hide it.
    setDefaultCloseOperation( javax.swing.JDialog.DO_NOTHING_ON_CLOSE );
    setSize( 380, 270 );
    // Being modal, setVisible(true) blocks the caller until the dialog is hidden; the caller then
    // reads getConnectString and the other getters.
    setModal( true );
    setTitle( rsc != null ? rsc.getString( "CONNECTION_TITLE" ) : "Connection Dialog" );
    setContentPane( getJDialogContentPane() );
    getJCancelButton().addActionListener( eventHandler );
    getJConnectButton().addActionListener( eventHandler );
    getJSetPathButton().addActionListener( eventHandler );
    // Pressing Enter activates Connect.
    getRootPane().setDefaultButton( getJConnectButton() );
    
    // Only directories can be picked, and entries whose path ends in ".tmp" are hidden from the
    // list.
    fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
    fileChooser.setFileFilter( new FileFilter() {
      public boolean accept( File f ) {
        return !f.getAbsolutePath().endsWith( ".tmp" );
      }

      public String getDescription() {
        return null;
      }
    } );
  }

  /**
   * Processes dialog cancel event. <br>
   */
  private void cancel() {
    // Clearing the results lets the caller treat a null connect string as cancel. The typed
    // password is wiped from the field as well.
    connectString = null;
    userName = null;
    password = null;
    getJPasswordField().setText( "" );
    this.setVisible( false );
  }

  /**
   * Processes dialog connect event. <br>
   */
  protected abstract void connect();

  /**
   * Returns connection string. <br>
   */
  public String getConnectString() {
    return connectString;
  }

  /**
   * Returns connect cancel button. <br>
   */
  private JButton getJCancelButton() {
    if( cancelButton == null ) {
      cancelButton = new JButton( rsc != null ? rsc.getString( "CANCEL" ) : "Cancel" );
      // Explicit bounds matter because each row panel has no layout manager.
      cancelButton.setBounds( 215, 3, 100, 25 );
    }
    return cancelButton;
  }
  
  /**
   * Returns connect button. <br>
   */
  private JButton getJConnectButton() {
    if( connectButton == null ) {
      connectButton = new JButton( rsc != null ? rsc.getString( "CONNECT" ) : "Connect" );
      connectButton.setDefaultCapable( true );
      connectButton.setBounds( 95, 3, 100, 25 );
    }
    return connectButton;
  }

  /**
  * Returns field panel. <br>
  */
  private JPanel createFieldPanel() {
    // Each row has no layout manager and a fixed 310x30 size, so the vertical BoxLayout stacks
    // equal strips and each component sits where its setBounds puts it.
    JPanel panel = new JPanel();
    panel.setLayout( null );
    panel.setSize( 310, 30 );
    panel.setMinimumSize( new Dimension( 310, 30 ) );
    panel.setPreferredSize( new Dimension( 310, 30 ) );
    return panel;
  }

  /**
   * Returns connection parameter input fields panel. <br>
   * @return JPanel
   */
  private JPanel getJDialogContentPane() {
    // Built once and cached, so changing config later has no effect. Row order: path, set-path
    // button and, when flag 2 is set, service, all three only with flag 5; then user, password,
    // service if not placed yet, host, port and the buttons.
    if( dialogContentPane == null ) {
      dialogContentPane = new JPanel();
      dialogContentPane.setLayout( new BoxLayout( dialogContentPane, BoxLayout.Y_AXIS ) );
      JPanel p;
      boolean service = false;
      
      // The path rows need at least six flags with index 5 true; when service is also enabled, it
      // moves up under the path button.
      if( config != null && config.length > 5 && config[ 5 ] ) {
        p = createFieldPanel();
        p.add( getJPathLabel() );
        p.add( getJPathValue() );
        dialogContentPane.add( p );

        p = createFieldPanel();
        p.add( getJSetPathButton() );
        dialogContentPane.add( p );
        
        if( config[ 2 ] ) {
          p = createFieldPanel();
          p.add( getJServiceLabel() );
          p.add( getJServiceTextField() );
          dialogContentPane.add( p );
          service = true;
        }
      }
      
      if( config == null || config[ 0 ] ) {
        p = createFieldPanel();
        p.add( getJUserNameLabel() );
        p.add( getJUserNameTextField() );
        dialogContentPane.add( p );
      }
      if( config == null || config[ 1 ] ) {
        p = createFieldPanel();
        p.add( getJPasswordLabel() );
        p.add( getJPasswordField() );
        dialogContentPane.add( p );
      }
      // The service flag keeps the same label and field from being added a second time.
      if( !service && ( config == null || config[ 2 ] ) ) {
        p = createFieldPanel();
        p.add( getJServiceLabel() );
        p.add( getJServiceTextField() );
        dialogContentPane.add( p );
      }
      if( config == null || config[ 3 ] ) {
        p = createFieldPanel();
        p.add( getJHostLabel() );
        p.add( getJHostTextField() );
        dialogContentPane.add( p );
      }
      
      if( config == null || config[ 4 ] ) {
        p = createFieldPanel();
        p.add( getJPortLabel() );
        p.add( getJPortTextField() );
        dialogContentPane.add( p );
      }

      // The button row is added whatever the config.
      p = createFieldPanel();
      p.add( getJCancelButton() );
      p.add( getJConnectButton() );
      dialogContentPane.add( p );
    }
    return dialogContentPane;
  }

  /**
   * Returns host label. <br>
   * @return JLabel
   */
  private JLabel getJHostLabel() {
    if( hostLabel == null ) {
      hostLabel = new JLabel( rsc != null ? rsc.getString( "HOST" ) : "Host" );
      hostLabel.setBounds( 10, 8, 80, 14 );
    }
    return hostLabel;
  }

  /**
   * Returns host input field. <br>
   * @return JTextField
   */
  protected JTextField getJHostTextField() {
    if( hostTextField == null ) {
      hostTextField = new JTextField();
      hostTextField.setBounds( 95, 5, 250, 20 );
    }
    return hostTextField;
  }

  /**
   * Returns password label. <br>
   * @return JLabel
   */
  private JLabel getJPasswordLabel() {
    if( passwordLabel == null ) {
      passwordLabel = new JLabel( rsc != null ? rsc.getString( "PASSWORD" ) : "Password" );
      passwordLabel.setBounds( 10, 8, 80, 14 );
    }
    return passwordLabel;
  }

  /**
   * Returns password input field. <br>
   * @return JPasswordField
   */
  protected JPasswordField getJPasswordField() {
    if( passwordField == null ) {
      passwordField = new JPasswordField();
      passwordField.setBounds( 95, 5, 250, 20 );
    }
    return passwordField;
  }

  /**
   * Returns port label. <br>
   * @return JLabel
   */
  private JLabel getJPortLabel() {
    if( portLabel == null ) {
      portLabel = new JLabel( rsc != null ? rsc.getString( "PORT" ) : "Port" );
      portLabel.setBounds( 10, 8, 80, 14 );
    }
    return portLabel;
  }

  /**
   * Returns port input field. <br>
   * @return JTextField
   */
  protected JTextField getJPortTextField() {
    if( portTextField == null ) {
      portTextField = new JTextField();
      portTextField.setBounds( 95, 5, 100, 20 );
    }
    return portTextField;
  }

  /**
   * Returns service name label. <br>
   * @return JLabel
   */
  protected JLabel getJServiceLabel() {
    if( serviceLabel == null ) {
      serviceLabel = new JLabel( rsc != null ? rsc.getString( "SERVICE" ) : "Database" );
      serviceLabel.setBounds( 10, 8, 80, 14 );
    }
    return serviceLabel;
  }

  /**
   * Returns service name input field. <br>
   * @return JTextField
   */
  protected JTextField getJServiceTextField() {
    if( serviceTextField == null ) {
      serviceTextField = new JTextField();
      serviceTextField.setBounds( 95, 5, 250, 20 );
    }
    return serviceTextField;
  }

  /**
   * Returns user name label. <br>
   * @return JLabel
   */
  private JLabel getJUserNameLabel() {
    if( userNameLabel == null ) {
      userNameLabel = new JLabel( rsc != null ? rsc.getString( "USER" ) : "User" );
      userNameLabel.setBounds( 10, 8, 80, 14 );
    }
    return userNameLabel;
  }

  /**
   * Returns path label. <br>
   * @return JLabel
   */
  private JLabel getJPathLabel() {
    if( pathLabel == null ) {
      pathLabel = new JLabel( rsc != null ? rsc.getString( "PATH" ) : "Path" );
      pathLabel.setBounds( 10, 10, 80, 14 );
    }
    return pathLabel;
  }

  /**
   * Returns path value label. <br>
   * @return JLabel
   */
  protected JLabel getJPathValue() {
    if( pathValue == null ) {
      // The default text is the absolute form of the working directory, still ending in a "."
      // segment, until a saved PATH or setPath replaces it.
      pathValue = new JLabel( new File( "." ).getAbsolutePath() );
      pathValue.setBounds( 95, 10, 250, 14 );
    }
    return pathValue;
  }

  /**
   * Returns set path button. <br>
   * @return JButton
   */
  protected JButton getJSetPathButton() {
    if( setPathButton == null ) {
      setPathButton = new JButton( rsc != null ? rsc.getString( "SET_PATH" ) : "Set Path" );
      setPathButton.setBounds( 95, 0, 160, 25 );
    }
    return setPathButton;
  }

  /**
   * Returns user name input field. <br>
   * @return JTextField
   */
  protected JTextField getJUserNameTextField() {
    if( userNameTextField == null ) {
      userNameTextField = new JTextField();
      userNameTextField.setBounds( 95, 5, 250, 20 );
    }
    return userNameTextField;
  }
  
  /**
  * Lets the user choose the path and shows it. <br>
  */
  public void setPath() {
    // Any chooser result other than cancel shows the chosen directory's absolute path in the path
    // label.
    if( fileChooser.showOpenDialog( this ) == JFileChooser.CANCEL_OPTION )
      return;
    getJPathValue().setText( fileChooser.getSelectedFile().getAbsolutePath() );
  }
  
  /**
  * Write properties to file. <br>
  */
  public void writeProperties() {
    // If the file can't be opened for writing, the IOException is caught and printed. Whatever
    // props holds at that moment is stored.
    try ( PrintWriter out = new PrintWriter( getPropertyFilePath() ) ) {
      props.store( out, "Connection dialog properties" );
    }
    catch ( IOException e ) {
      e.printStackTrace();
    }
  } 

  /**
  * Get properties file name. <br>
  */
  public String getPropertyFilePath() {
    // The same file is read in the constructor, built from user.home and a "/" separator.
    return System.getProperty( "user.home" ) + "/" + ".dbviewerconnect";
  }

  /**
   * Returns database . <br>
   */
  public String getDatabase() {
    // Database, host and port read the live field text, while the user name and password getters
    // return the values set by connect.
    return getJServiceTextField().getText();
  }
  
  /**
   * Returns host. <br>
   */
  public String getHost() {
    return getJHostTextField().getText();
  }

  /**
   * Returns password. <br>
   */
  public String getPassword() {
    // Null until connect sets it, and null again after cancel.
    return password;
  }

  /**
   * Returns port. <br>
   */
  public String getPort() {
    return getJPortTextField().getText();
  }

  /**
   * Returns user name. <br>
   */
  public String getUserName() {
    return userName;
  }
  
  /**
   * Init connection dialog input fields. <br>
   */
  public void initTextFields( String host, String service, String userName ) {
    // A null argument leaves its field unchanged, so callers can prefill only some fields.
    if( host != null )
      getJHostTextField().setText( host );
    if( service != null )
      getJServiceTextField().setText( service );
    if( userName != null )
      getJUserNameTextField().setText( userName );
  }

  /**
   * Init connection dialog input fields. <br>
   */
  public void initTextFields( String host, String service, String userName, String port ) {
    initTextFields( host, service, userName );
    if( port != null )
      getJPortTextField().setText( port );
  }
  
  /**
   * Set connection dialog visibility. <br>
   */
  public void setVisible( boolean vis ) {
    // The focus request comes before super.setVisible, because for this modal dialog
    // setVisible(true) blocks until the dialog is hidden.
    if( vis )
      getJPasswordField().requestFocusInWindow();
    super.setVisible( vis );
  }
  
}
