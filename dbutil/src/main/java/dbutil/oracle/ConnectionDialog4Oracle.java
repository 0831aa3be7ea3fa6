/*
 * Collects host, port, service and credentials and builds an Oracle thin-driver URL, with 1521
 * preset as the port.
 */
package dbutil.oracle;

import dbutil.AbstractConnectionDialog;

import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * Connection dialog for Oracle: user, password, SID, host and port.
 */
public class ConnectionDialog4Oracle extends AbstractConnectionDialog {

    private static final long serialVersionUID = 1L;

    public ConnectionDialog4Oracle(Frame owner, ResourceBundle rsc) {
        super(owner, rsc);
        getJPortTextField().setText("1521");
    }

    protected void connect() {
        // For example, host db, port 1521 and service ORCL give jdbc:oracle:thin:@db:1521:ORCL;
        // the field values are used as typed, without trimming.
        connectString = "jdbc:oracle:thin:@" + getJHostTextField().getText() + ":" + getJPortTextField().getText()
                + ":" + getJServiceTextField().getText();
        userName = getJUserNameTextField().getText();
        password = new String(getJPasswordField().getPassword());
        props.setProperty("SERVICE", getDatabase());
        // The field is cleared after its content is copied, so the typed password does not stay in
        // the dialog.
        getJPasswordField().setText("");
        setVisible(false);
    }
}
