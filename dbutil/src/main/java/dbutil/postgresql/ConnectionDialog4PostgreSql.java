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
        connectString =  new StringBuilder()
        		.append("jdbc:postgresql://")
        		.append(getJHostTextField().getText())
        		.append(":")
        		.append(getJPortTextField().getText())
        		.append("/")
        		.append(getJServiceTextField().getText())
        		.append("?allowMultiQueries=true")
        	.toString();
        userName = getJUserNameTextField().getText().toLowerCase();
        password = new String(getJPasswordField().getPassword());
        getJPasswordField().setText("");
        setVisible(false);
    }        
}
