/*
 * A connection dialog for Derby. connect stores the path and database in props, builds the JDBC
 * URL through getURL, copies the user and password, and then hides the dialog. Subclasses for
 * other embedded databases override getURL and may pass their own field configuration through the
 * protected constructor.
 */
package dbutil.generic;

import dbutil.AbstractConnectionDialog;

import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * Connection dialog for an embedded Apache Derby database: path, database, user and password.
 */
public class ConnectionDialog4Derby extends AbstractConnectionDialog {

    private static final long serialVersionUID = 1L;

    public ConnectionDialog4Derby(Frame owner, ResourceBundle rsc) {
        super(owner, rsc, new boolean[] { true, true, true, false, false, true });
    }

    protected ConnectionDialog4Derby(Frame owner, ResourceBundle rsc, boolean[] config) {
        super(owner, rsc, config);
    }

    /**
     * The JDBC URL of the database in the path.
     */
    protected String getURL(String path, String database) {
        // For example, path /data and database test give jdbc:derby:/data/test;create=true, and
        // create=true lets Derby create the database if it does not exist yet.
        return "jdbc:derby:" + path + "/" + database + ";create=true";
    }

    protected void connect() {
        String path = getJPathValue().getText();
        props.setProperty("PATH", path);
        props.setProperty("SERVICE", getDatabase());
        connectString = getURL(path, getDatabase());
        userName = getJUserNameTextField().getText();
        password = new String(getJPasswordField().getPassword());
        // The field is cleared after its content is copied, so the typed password is not shown
        // again when the dialog reopens.
        getJPasswordField().setText("");
        setVisible(false);
    }
}
