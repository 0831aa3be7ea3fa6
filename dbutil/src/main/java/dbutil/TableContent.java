/*
 * Exposes the rows of one table or query as a read-only Swing TableModel backed by a single
 * scrollable JDBC ResultSet. The constructor runs the description's query and counts the rows by
 * jumping to the last one. Each cell read then moves that shared cursor with absolute() and
 * formats the value through the AttributePresentation, so callers must not expect the cursor to
 * stay put between calls. close() releases the result set and tells listeners to refresh, after
 * which the model reports no rows.
 */
package dbutil;

import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import zaldetia.SpatialConnection;
import zaldetia.SpatialResultSet;

public class TableContent implements TableModel {
    /**
     * Only close() fires events to these listeners, because the model never changes otherwise.
     */
    private Vector<TableModelListener> listeners = new Vector<TableModelListener>(10);
    private TableDescription tabDesc;
    private Connection conn;
    private ResultSet rows;
    private int rowNum;
    /**
     * Every column reports String as its class, matching the text that getValueAt returns.
     */
    private Class<String> cellClass = String.class;
    private AttributePresentation attrValue;

    /**
     * Leaves the description and result set null, so the model shows no columns and no rows.
     */
    public TableContent() {
    }

    public TableContent(Connection dbConn, TableDescription tabDesc, AttributePresentation attrValue)
            throws SQLException {
        this.tabDesc = tabDesc;
        this.attrValue = attrValue;
        this.conn = dbConn;

        // last() followed by getRow() needs a scrollable result set. On an empty set getRow()
        // gives 0, so rowNum is 0 and computeExtent returns early.
        rows = tabDesc.updateQuery();
        rows.last();
        rowNum = rows.getRow();
    }

    public void addTableModelListener(TableModelListener l) {
        listeners.add(l);
    }

    public void close() throws SQLException {
        if (rows == null)
            return;
        rows.close();
        for (TableModelListener e : listeners)
            e.tableChanged(new TableModelEvent(this));
    }

    /**
     * Unions the bounding rectangles of one spatial column over all rows. index is the 1-based
     * JDBC column number: index 3 reads description entry 2 and calls getMBR(3). Rows whose MBR is
     * null or throws are skipped, and the result is null if no row contributes.
     */
    public Rectangle2D computeExtent(int index) throws SQLException {
        if (tabDesc == null)
            return null;
        ColumnDescription col = tabDesc.getColumn(index-1);
        if (!col.isSpatial())
            return null;

        if (rowNum == 0)
            return null;

        if (!(rows instanceof SpatialResultSet))
            return null;

        Rectangle2D env = null;
        SpatialResultSet sRows = (SpatialResultSet)rows;
        // Earlier cell reads may have left the cursor anywhere, so the scan restarts at the first
        // row. It finishes on the last row.
        rows.first();
        do {
            Rectangle2D mbr = null;
            try {
                mbr = sRows.getMBR(index);
            } catch (Exception e) {
            }
            if (mbr != null) {
                if (env == null)
                    env = mbr;
                else
                    env.add(mbr);
            }
        } while (rows.next());
        return env;
    }

    public Class<?> getColumnClass(int columnIndex) {
        return cellClass;
    }

    public int getColumnCount() {
        if (tabDesc == null)
            return 0;
        else
            return tabDesc.getNumOfColumns();
    }

    public String getColumnName(int columnIndex) {
        if (tabDesc == null)
            return "";
        else if (tabDesc.getColumn(columnIndex).isPrimaryKey())
            return "* " + tabDesc.getColumn(columnIndex).getName();
        else
            return tabDesc.getColumn(columnIndex).getName();
    }

    /**
     * Returns the shared cursor moved to the given 0-based row. It returns null if the model is
     * empty or closed, or if positioning fails. Its values stay valid only until the next call
     * that moves the cursor.
     */
    public ResultSet getRow(int index) {
        try {
            if (tabDesc == null || rows.isClosed())
                return null;
            rows.absolute(index+1);
            return rows;
        } catch (SQLException ex) {
            System.err.println("TableContent.getRow: " + ex);
            return null;
        }
    }

    public int getRowCount() {
        try {
            if (tabDesc == null || rows.isClosed())
                return 0;
        } catch (SQLException e) {
            return 0;
        }
        // Uses the count taken at construction, so rows added to the table later are not seen. A
        // closed result set counts as 0 rows.
        return rowNum;
        }
	
    public TableDescription getTable() {
        return tabDesc;
    }

    private Object getObject(int i) throws SQLException {
        // A SpatialConnection gets the chance to convert spatial values; otherwise the plain JDBC
        // object is returned.
        if (conn instanceof SpatialConnection)
            return ((SpatialConnection)conn).getObject(rows, i);
        else
            return rows.getObject(i);
    }

    /**
     * Works like getValueAt but returns the presentation's copy value instead of its display
     * string. Any failure yields an empty string.
     */
    public Object getValueAtForCopy(int rowIndex, int columnIndex) {
        try {
            if (tabDesc == null || rows.isClosed())
                return "";
            // JTable indices are 0-based and JDBC ones are 1-based, so cell (0, 0) reads row 1,
            // column 1.
            rows.absolute(rowIndex+1);
            Object obj = getObject(columnIndex+1);
            // wasNull() refers to the column just read, so it must follow getObject. SQL NULL is
            // shown as the text null.
            if (rows.wasNull())
                return "null";
            return attrValue.getValue(obj, tabDesc.getColumn(columnIndex).getDatatype());
        } catch (Exception ex) {
            return "";
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (tabDesc == null || rows.isClosed())
                return "";
            rows.absolute(rowIndex+1);
            Object obj = getObject(columnIndex+1);
            if (rows.wasNull())
                return "null";
            return attrValue.toString(obj, tabDesc.getColumn(columnIndex).getDatatype());
        } catch (Exception ex) {
            // Any failure in reading or formatting shows a fixed message in the cell instead of
            // throwing into the table view.
            return "Unsupported type: Use conversion to string instead.";
        }
    }

    /**
     * All cells are read-only, so JTable never calls the empty setValueAt below for edits.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public void removeTableModelListener(TableModelListener l) {
        listeners.removeElement(l);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }
}
