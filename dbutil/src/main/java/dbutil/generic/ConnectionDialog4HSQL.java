package dbutil.generic;

import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * Connection dialog for HSQLDB: a database file in a path, or a running HSQL server when a
 * host is given. In the server form (for DbServer4HSQL) only path and database are asked.
 */
public class ConnectionDialog4HSQL extends ConnectionDialog4Derby {

    private static final long serialVersionUID = 1L;

    public ConnectionDialog4HSQL(Frame owner, ResourceBundle rsc) {
        super(owner, rsc, new boolean[] { true, true, true, true, true, true });
    }

    public ConnectionDialog4HSQL(Frame owner, ResourceBundle rsc, boolean server) {
        super(owner, rsc, server ? new boolean[] { false, false, true, false, false, true }
                : new boolean[] { true, true, true, true, true, true });
    }

    protected String getURL(String path, String database) {
        String host = getHost().trim();
        if (host.length() == 0)
            return "jdbc:hsqldb:" + getDatabasePath();
        String port = getPort().trim();
        return "jdbc:hsqldb:hsql://" + host + (port.length() > 0 ? ":" + port : "") + "/" + database;
    }

    /**
     * Returns the database file as the HSQL server names it.
     */
    public String getDatabasePath() {
        // Path /data and database db give file:/data/db.
        return "file:" + getJPathValue().getText() + "/" + getDatabase();
    }
}
