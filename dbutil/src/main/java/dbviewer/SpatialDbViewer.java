/*
 * The viewer keeps its open spatial database connections in a ComposedTableCatalog, which also
 * serves as the model of the table overview tree. connect() asks the user for a vendor and builds
 * the matching SpatialDb; on success it adds that database to the catalog and makes it current.
 * The inherited field db holds the current database, and the event handlers and popup handling
 * reset it from the tree selection before delegating. The catalog stays null until
 * getJTableOverviewTree first runs, so that must happen before connect, disconnect or stop use it.
 */
package dbviewer;

import dbutil.AbstractColumnDescription;
import dbutil.ColumnDescription;
import dbutil.ComposedTableCatalog;
import dbutil.TableDescription;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.tree.TreePath;

/**
   This program is a Database Viewer for Spatial Databases.
   Only Oracle and PostgreSQL databases are supported yet.
 */
public class SpatialDbViewer extends AbstractViewerApplication implements ViewerApplication {
    private static final long serialVersionUID = -8739774793921296413L;

    /**
     * Root of the tree model, with one child per connected database; disconnect and stop read the
     * remaining databases from its children.
     */
    protected ComposedTableCatalog databases = null;

    protected class EventHandler extends AbstractViewerApplication.EventHandler {
        protected EventHandler() {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Takes the database from the tree selection, so that refresh and inherited actions
            // work on the database the user clicked; with no usable selection the previous db is
            // kept.
            db = getSelectedDatabase(db); // MultiDb stuff

            if (e.getSource() == getJRefreshMenuItem())
                try {
                    // Only the current database is reloaded in the catalog; an SQL error is shown
                    // as a warning dialog and not rethrown.
                    databases.reset(db);
                }
                catch (final SQLException ex) {
                    JOptionPane.showMessageDialog(SpatialDbViewer.this, ex.getLocalizedMessage(),
                            rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
                }
            else
                super.actionPerformed(e);
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            db = getSelectedDatabase(db); // MultiDb stuff
            super.itemStateChanged(e);
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            db = getSelectedDatabase(db); // MultiDb stuff
            super.valueChanged(e);
        }
    }

    public static void main(final String[] args) {
        final SpatialDbViewer applet = new SpatialDbViewer();
        if (args != null && args.length >= 1) {
            // The first argument is passed to the Locale constructor as a language, e.g. "de", and
            // replaces the default locale before init.
            applet.loc = new Locale(args[0]);
        }
        applet.init();

        final JFrame frame = new JFrame("Spatial Database Viewer");
        frame.getContentPane().add("Center", applet);
        frame.setLocation(100, 100);
        // The frame is made 20 pixels wider and 60 pixels taller than the applet.
        frame.setSize(applet.getWidth() + 20, applet.getHeight() + 60);

        frame.addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(final WindowEvent e) {
                // stop disconnects every cataloged database before the JVM exits.
                applet.stop();
                System.exit(0);
            }
        });

        frame.setVisible(true);
        applet.start();
    }

    /**
     * Connects to a spatial database, which is selected
     * via a dialog window. This is the equivalent to the Connect... menu
     * option.
     */
    @Override
    public boolean connect() {
        final String[] dbs = { "Oracle", "PostgreSQL" };

        // showOptionDialog returns the index of the chosen button in dbs, or a negative value when
        // the dialog is closed without a choice.
        final int index = JOptionPane.showOptionDialog (this, rsc.
                getString("SELECT_DBS"), rsc.getString("CONNECT_MI"),
                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                null, dbs, dbs[0]);

        if (index < 0)
            return false;

        try {
            // Index 0 and 1 follow the order of the dbs array, Oracle then PostgreSQL.
            if (index == 0)
                return connect(new SpatialDbViewer4Oracle(this, rsc));
            else if (index == 1)
                return connect(new SpatialDbViewer4PostgreSql(this, rsc));
            else
                return false;
        }
        catch (final SQLException ex) {
            // A failed connection attempt is reported to the user and turned into a false result.
            JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(),
                    rsc.getString("DB_ERROR"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Connects to a spatial database.
     * 
     * @param db the Database object to connect
     * @return true if the connect was successful, otherwise false
     * @throws SQLException if the connect was not successful
     */
    public boolean connect(final SpatialDb db) throws SQLException {
        // State changes only when db.connect() returns true: the database becomes current, is
        // appended to the catalog and the database menus are enabled; on false nothing changes.
        if (db.connect()) {
            this.db = db;
            databases.add(db);
            showStatus(rsc.getString("READY"));
            setDbMenuItemsEnabled(true);
            getJDisconnectMenuItem().setEnabled(true);
            return true;
        }
        else
            return false;
    }

    /**
     * Disconnects from a spatial database.
     * 
     * @param db the Database object to disconnect
     * @throws SQLException if the disconnect was not successful
     */
    @Override
    public void disconnect(SpatialDb db) throws SQLException {
        if (db != null) {
            super.disconnect(db);
            databases.remove(db);
            // With no database left the current db becomes null; otherwise the first remaining
            // child becomes current and its menu items are enabled again.
            if (databases.getChildCount(databases) == 0) {
                this.db = null;
            }
            else {
                this.db = (SpatialDb) databases.getChild(databases, 0);
                setDbMenuItemsEnabled(true);
                getJDisconnectMenuItem().setEnabled(true);
            }
        }
    }

    @Override
    public String getAppletInfo() {
        return rsc.getString("INFO_GENERAL");
    }

    @Override
    protected JTree getJTableOverviewTree() {
        // Built once, together with the catalog, so the tree model and the databases field are the
        // same object.
        if (tableOverviewTree == null) {
            tableOverviewTree = super.getJTableOverviewTree();
            databases = new ComposedTableCatalog(rsc, false);
            tableOverviewTree.setModel(databases);
        }
        return tableOverviewTree;
    }

    /**
     * Returns the selected database in the table overview tree, or db if no
     * database is selected.
     * 
     * @param db previous database
     * @return the selected database, or db if none is selected
     */
    public SpatialDb getSelectedDatabase(final SpatialDb db) {
        try {
            // Path component 0 is the catalog root and component 1 the database node below it. A
            // null selection, a path with only the root, or a non-database node raises an
            // exception, and the previous db is returned.
            final TreePath[] path = getJTableOverviewTree().getSelectionPaths();
            return (SpatialDb) path[0].getPathComponent(1);
        }
        catch (final Exception ex) {
            return db;
        }
    }

    /**
     * Handling popups in table overview window.
     * 
     * @param e mouse event
     */
    @Override
    public void handlePopupTrigger(final MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (e.getSource() == getJTableOverviewTree()) {
                final Object[] selected = getSelectedItems();
                if (selected == null)
                    return;

                // The popup menu is chosen by the type of the first selected node; for a database
                // node the auto-commit item is first set from the connection.
                if (selected[0] instanceof SpatialDb) {
                    db = (SpatialDb) selected[0];
                    try {
                        getJAutoCommitMenuItem().setSelected(db.getConnection().getAutoCommit());
                    }
                    catch (final SQLException ex) {} // keep the item's current state
                    getJDbPopupMenu().show(e.getComponent(), e.getX(), e.getY());
                }
                else if (selected[0] instanceof TableDescription) {
                    final TableDescription tabDesc = (TableDescription) selected[0];

                    db = getSelectedDatabase(db);

                    // The view item is enabled only when the table type ends with VIEW_TYPE, and
                    // the base type item only when a type name is present.
                    getJShowViewMenuItem().setEnabled(tabDesc.getType().endsWith(TableDescription.VIEW_TYPE));
                    getJShowBaseTypeMenuItem().setEnabled(tabDesc.getTypeName() != null);
                    getJTablePopupMenu().show(e.getComponent(), e.getX(), e.getY());
                }
                else if (selected[0] instanceof AbstractColumnDescription)
                {
                    final ColumnDescription col = (ColumnDescription) selected[0];
                    // Only spatial columns get a popup; other columns show nothing.
                    if (col.isSpatial()) {
                        db = getSelectedDatabase(db);
                        getJSpatialColumnPopupMenu().show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
            else
                System.err.println("handlePopupTrigger source: " + e.getSource());
        }
    }

    @Override
    public void init() {
        // An existing handler is kept; otherwise the subclass handler is set before super.init
        // runs.
        if (eventHandler == null)
            eventHandler = new EventHandler();
        super.init();
    }

    @Override
    public void showSourceCode() {
    }

    @Override
    public void stop() {
        super.stop();
        // iterate backwards, since disconnect removes the database from the catalog
        for (int i = databases.getChildCount(databases) - 1; i >= 0; i--)
            try {
                final SpatialDb db = (SpatialDb) databases.getChild(databases, i);
                // A failed disconnect is printed and the loop goes on, so later databases are
                // still disconnected.
                disconnect(db);
            }
            catch (final SQLException ex) {
                ex.printStackTrace();
            }
    }
}
