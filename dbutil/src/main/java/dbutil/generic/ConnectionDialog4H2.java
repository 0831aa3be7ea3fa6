package dbutil.generic;

import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * Connection dialog for an embedded H2 database: path, database, user and password.
 */
public class ConnectionDialog4H2 extends ConnectionDialog4Derby {

    private static final long serialVersionUID = 1L;

    public ConnectionDialog4H2(Frame owner, ResourceBundle rsc, String dbPath) {
        super(owner, rsc);
        if (dbPath != null)
            getJPathValue().setText(dbPath);
    }

    /**
     * Same form as Derby without the create attribute: /data and db give jdbc:h2:/data/db.
     */
    protected String getURL(String path, String database) {
        return "jdbc:h2:" + path + "/" + database;
    }
}
