/*
 * Collects PostgreSQL connection settings from the dialog, with the port preset to 5432.
 */
package dbutil.postgresql;

import dbutil.AbstractConnectionDialog;

import java.awt.Frame;
import java.util.ResourceBundle;

public class ConnectionDialog4PostgreSql extends AbstractConnectionDialog {

    private static final long serialVersionUID = -373558821407764048L;

    public ConnectionDialog4PostgreSql(Frame owner, ResourceBundle rsc) {
        super(owner, rsc);
        getJPortTextField().setText("5432");
    }
    
    protected void connect() {
        connectString = "jdbc:postgresql://" + getJHostTextField().getText() + ":" + getJPortTextField().getText()
        		+ "/" + getJServiceTextField().getText() + "?allowMultiQueries=true";
        userName = getJUserNameTextField().getText().toLowerCase();
        password = new String(getJPasswordField().getPassword());
        getJPasswordField().setText("");
        setVisible(false);
    }        
}
