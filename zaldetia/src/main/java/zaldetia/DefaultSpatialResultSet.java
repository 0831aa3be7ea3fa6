/*
 * Adapts an existing JDBC ResultSet so callers can read and write spatial columns as JTS
 * geometries, AWT rectangles, shape objects or WKT text, while every ordinary ResultSet call
 * passes straight through to the wrapped object. The spatial getters all follow one path: read the
 * raw column value with getObject on the wrapped result set, then hand it to one of three
 * converter objects supplied at construction. updateGeometry runs the reverse path, through the
 * geometry converter and then updateObject. The wrapper keeps no cursor or row state of its own,
 * so cursor position, pending updates, warnings and closed status all live in the wrapped result
 * set and follow normal JDBC ordering rules, such as positioning on a row before reading it.
 */
package zaldetia;

import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class DefaultSpatialResultSet implements SpatialResultSet {

    /**
     * The wrapped driver result set. Every cursor move, column read and update is forwarded here,
     * and it is the only place row state lives. The same reference is handed out by getResultSet,
     * so moves made through that object change which row this wrapper reads.
     */
    protected ResultSet s;
    /**
     * Statement returned by getSpatialStatement. It is only stored and handed back; no other
     * method here reads or closes it.
     */
    protected SpatialStatement stmt;
    /**
     * Converter used by getMBR and getShape to turn a raw column value into a Rectangle2D or a
     * shape object.
     */
    protected ShapeConversion sc;
    /**
     * Converter used in both directions: toGeometry backs every geometry getter, and toObject
     * backs both updateGeometry overloads.
     */
    protected GeometryConversion gc;
    /**
     * Converter used only by the two getWKT overloads.
     */
    protected WKTConversion wc;

    /**
     * Stores the collaborators as given, without checks. A null converter fails only when a method
     * that needs it runs. A null gc makes getGeometry throw NullPointerException, while a null wc
     * is caught inside getWKT and reported as its wrapped SQLException.
     */
    public DefaultSpatialResultSet(ResultSet rs, SpatialStatement stmt, ShapeConversion sc, GeometryConversion gc, WKTConversion wc) {
        this.s = rs;
        this.stmt = stmt;
        this.sc = sc;
        this.gc = gc;
        this.wc = wc;
    }

    /**
     * Returns the statement passed to the constructor, not the one the driver reports;
     * getStatement gives the driver's.
     */
    @Override
    public SpatialStatement getSpatialStatement() throws SQLException {
        return stmt;
    }

    /**
     * Reads the column's raw value from the current row of the wrapped result set and converts it
     * with gc.toGeometry. The conversion runs again on every call; nothing is cached. The cursor
     * must be on a valid row, and indexes start at 1 as in JDBC. A bad index or cursor position
     * raises the wrapped result set's SQLException before the converter is reached.
     */
    @Override
    public Geometry getGeometry(int columnIndex) throws SQLException {
        return gc.toGeometry(this.s.getObject(columnIndex));
    }

    /**
     * Same as the index form, but the column is resolved by label in the wrapped result set, so
     * label matching follows that driver's rules.
     */
    @Override
    public Geometry getGeometry(String columnName) throws SQLException {
        return gc.toGeometry(this.s.getObject(columnName));
    }

    /**
     * Reads through getGeometry and casts the result, so a type mismatch surfaces as
     * ClassCastException rather than SQLException; a Polygon column read here fails at the cast.
     * MultiPoint, MultiLineString and MultiPolygon values pass, because in JTS they subclass
     * GeometryCollection. A null from the converter casts to null and is returned as is.
     */
    @Override
    public GeometryCollection getGeometryCollection(int columnIndex) throws SQLException {
        return (GeometryCollection) getGeometry(columnIndex);
    }

    @Override
    public GeometryCollection getGeometryCollection(String columnName) throws SQLException {
        return (GeometryCollection) getGeometry(columnName);
    }

    /**
     * Casts to LineString. In JTS, LinearRing subclasses LineString, so ring values pass this cast
     * too.
     */
    @Override
    public LineString getLineString(int columnIndex) throws SQLException {
        return (LineString) getGeometry(columnIndex);
    }

    @Override
    public LineString getLineString(String columnName) throws SQLException {
        return (LineString) getGeometry(columnName);
    }

    /**
     * Each typed getter below repeats the same pattern: convert once through getGeometry, then
     * cast. Only the cast differs between the index and label forms.
     */
    @Override
    public MultiLineString getMultiLineString(int columnIndex) throws SQLException {
        return (MultiLineString) getGeometry(columnIndex);
    }

    @Override
    public MultiLineString getMultiLineString(String columnName) throws SQLException {
        return (MultiLineString) getGeometry(columnName);
    }

    @Override
    public MultiPoint getMultiPoint(int columnIndex) throws SQLException {
        return (MultiPoint) getGeometry(columnIndex);
    }

    @Override
    public MultiPoint getMultiPoint(String columnName) throws SQLException {
        return (MultiPoint) getGeometry(columnName);
    }

    @Override
    public MultiPolygon getMultiPolygon(int columnIndex) throws SQLException {
        return (MultiPolygon) getGeometry(columnIndex);
    }

    @Override
    public MultiPolygon getMultiPolygon(String columnName) throws SQLException {
        return (MultiPolygon) getGeometry(columnName);
    }

    /**
     * Casts to Point. A MultiPoint holding a single point is still a MultiPoint, so it fails here
     * and needs getMultiPoint.
     */
    @Override
    public Point getPoint(int columnIndex) throws SQLException {
        return (Point) getGeometry(columnIndex);
    }

    @Override
    public Point getPoint(String columnName) throws SQLException {
        return (Point) getGeometry(columnName);
    }

    /**
     * Polygon and MultiPolygon are not related by inheritance, so a MultiPolygon read here throws
     * ClassCastException, and the reverse holds for getMultiPolygon.
     */
    @Override
    public Polygon getPolygon(int columnIndex) throws SQLException {
        return (Polygon) getGeometry(columnIndex);
    }

    @Override
    public Polygon getPolygon(String columnName) throws SQLException {
        return (Polygon) getGeometry(columnName);
    }

    /**
     * Converts the geometry with gc.toObject and places the result in the wrapped result set's
     * pending row via updateObject. As with any JDBC update, it reaches the database only after
     * updateRow, or after insertRow when the cursor is on the insert row. It is discarded by
     * cancelRowUpdates or by moving the cursor first.
     */
    @Override
    public void updateGeometry(String columnName, Geometry x) throws SQLException {
        s.updateObject(columnName, gc.toObject(x));
    }

    /**
     * Index form of the same conversion. The converter runs before the wrapped call, so if
     * conversion throws, updateObject is never reached and the pending row keeps its previous
     * value.
     */
    @Override
    public void updateGeometry(int columnIndex, Geometry x) throws SQLException {
        s.updateObject(columnIndex, gc.toObject(x));
    }

    /**
     * Hands out the wrapped result set itself, the same reference held in the field. Reads and
     * updates made through it bypass every converter, but it shares the cursor and closed state
     * with this wrapper.
     */
    public ResultSet getResultSet() {
        return s;
    }

    /**
     * Cursor methods from here on forward unchanged, so return values and the rules for scrollable
     * versus forward-only results are the driver's. Each move also changes which row the spatial
     * getters convert.
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        return s.absolute(row);
    }

    @Override
    public void afterLast() throws SQLException {
        s.afterLast();
    }

    @Override
    public void beforeFirst() throws SQLException {
        s.beforeFirst();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        s.cancelRowUpdates();
    }

    @Override
    public void clearWarnings() throws SQLException {
        s.clearWarnings();
    }

    /**
     * Closes only the wrapped result set; stmt and the three converters are not touched.
     */
    @Override
    public void close() throws SQLException {
        s.close();
    }

    @Override
    public void deleteRow() throws SQLException {
        s.deleteRow();
    }

    /**
     * Lookup runs against the wrapped result set, so the index it returns can be passed to any
     * spatial getter of this class.
     */
    @Override
    public int findColumn(String columnName) throws SQLException {
        return s.findColumn(columnName);
    }

    @Override
    public boolean first() throws SQLException {
        return s.first();
    }

    @Override
    public Array getArray(int i) throws SQLException {
        return s.getArray(i);
    }

    @Override
    public Array getArray(String colName) throws SQLException {
        return s.getArray(colName);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return s.getAsciiStream(columnIndex);
    }

    @Override
    public InputStream getAsciiStream(String columnName) throws SQLException {
        return s.getAsciiStream(columnName);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return s.getBigDecimal(columnIndex);
    }

    /**
     * The scale-taking getBigDecimal overloads, like getUnicodeStream further down, are deprecated
     * in JDBC but forwarded as is. Whether they still work is up to the wrapped driver.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        return s.getBigDecimal(columnIndex, scale);
    }

    @Override
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return s.getBigDecimal(columnName);
    }

    @Override
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return s.getBigDecimal(columnName, scale);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return s.getBinaryStream(columnIndex);
    }

    @Override
    public InputStream getBinaryStream(String columnName) throws SQLException {
        return s.getBinaryStream(columnName);
    }

    @Override
    public Blob getBlob(int i) throws SQLException {
        return s.getBlob(i);
    }

    @Override
    public Blob getBlob(String colName) throws SQLException {
        return s.getBlob(colName);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        return s.getBoolean(columnIndex);
    }

    @Override
    public boolean getBoolean(String columnName) throws SQLException {
        return s.getBoolean(columnName);
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        return s.getByte(columnIndex);
    }

    @Override
    public byte getByte(String columnName) throws SQLException {
        return s.getByte(columnName);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        return s.getBytes(columnIndex);
    }

    @Override
    public byte[] getBytes(String columnName) throws SQLException {
        return s.getBytes(columnName);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return s.getCharacterStream(columnIndex);
    }

    @Override
    public Reader getCharacterStream(String columnName) throws SQLException {
        return s.getCharacterStream(columnName);
    }

    @Override
    public Clob getClob(int i) throws SQLException {
        return s.getClob(i);
    }

    @Override
    public Clob getClob(String colName) throws SQLException {
        return s.getClob(colName);
    }

    /**
     * Concurrency and type come from the driver. updateGeometry and the other update methods need
     * CONCUR_UPDATABLE here.
     */
    @Override
    public int getConcurrency() throws SQLException {
        return s.getConcurrency();
    }

    @Override
    public String getCursorName() throws SQLException {
        return s.getCursorName();
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        return s.getDate(columnIndex);
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return s.getDate(columnIndex, cal);
    }

    @Override
    public Date getDate(String columnName) throws SQLException {
        return s.getDate(columnName);
    }

    @Override
    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return s.getDate(columnName, cal);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        return s.getDouble(columnIndex);
    }

    @Override
    public double getDouble(String columnName) throws SQLException {
        return s.getDouble(columnName);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return s.getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException {
        return s.getFetchSize();
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        return s.getFloat(columnIndex);
    }

    @Override
    public float getFloat(String columnName) throws SQLException {
        return s.getFloat(columnName);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        return s.getInt(columnIndex);
    }

    @Override
    public int getInt(String columnName) throws SQLException {
        return s.getInt(columnName);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        return s.getLong(columnIndex);
    }

    @Override
    public long getLong(String columnName) throws SQLException {
        return s.getLong(columnName);
    }

    /**
     * Bounding rectangle for the column, built by sc.toRectangle2D from the raw column value. Like
     * getGeometry, it re-reads and re-converts on every call.
     */
    @Override
    public Rectangle2D getMBR(int columnIndex) throws SQLException {
        return sc.toRectangle2D(this.s.getObject(columnIndex));
    }

    @Override
    public Rectangle2D getMBR(String columnName) throws SQLException {
        return sc.toRectangle2D(this.s.getObject(columnName));
    }

    /**
     * Metadata is the driver's view of each column; the conversions done by the spatial getters
     * are not reflected in it.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return s.getMetaData();
    }

    /**
     * The plain getObject overloads return the raw driver value with no conversion. This is the
     * same value the spatial getters feed to their converters.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        return s.getObject(columnIndex);
    }

    @Override
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
        return s.getObject(i, map);
    }

    @Override
    public Object getObject(String columnName) throws SQLException {
        return s.getObject(columnName);
    }

    @Override
    public Object getObject(String colName, Map<String, Class<?>> map) throws SQLException {
        return s.getObject(colName, map);
    }

    @Override
    public Ref getRef(int i) throws SQLException {
        return s.getRef(i);
    }

    @Override
    public Ref getRef(String colName) throws SQLException {
        return s.getRef(colName);
    }

    @Override
    public int getRow() throws SQLException {
        return s.getRow();
    }

    /**
     * Returns whatever sc.toShape builds from the raw value, typed as Object, so callers must cast
     * to the shape type they expect.
     */
    @Override
    public Object getShape(int columnIndex) throws SQLException {
        return sc.toShape(this.s.getObject(columnIndex));
    }

    @Override
    public Object getShape(String columnName) throws SQLException {
        return sc.toShape(this.s.getObject(columnName));
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        return s.getShort(columnIndex);
    }

    @Override
    public short getShort(String columnName) throws SQLException {
        return s.getShort(columnName);
    }

    /**
     * Comes from the wrapped result set, so it may differ from the SpatialStatement held in stmt;
     * use getSpatialStatement for that one.
     */
    @Override
    public Statement getStatement() throws SQLException {
        return s.getStatement();
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        return s.getString(columnIndex);
    }

    @Override
    public String getString(String columnName) throws SQLException {
        return s.getString(columnName);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        return s.getTime(columnIndex);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return s.getTime(columnIndex, cal);
    }

    @Override
    public Time getTime(String columnName) throws SQLException {
        return s.getTime(columnName);
    }

    @Override
    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return s.getTime(columnName, cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return s.getTimestamp(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return s.getTimestamp(columnIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(String columnName) throws SQLException {
        return s.getTimestamp(columnName);
    }

    @Override
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return s.getTimestamp(columnName, cal);
    }

    /**
     * If this reports TYPE_FORWARD_ONLY, only next() can move the cursor; absolute, previous and
     * the other scroll moves then fail in the driver.
     */
    @Override
    public int getType() throws SQLException {
        return s.getType();
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return s.getUnicodeStream(columnIndex);
    }

    @Override
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return s.getUnicodeStream(columnName);
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        return s.getURL(columnIndex);
    }

    @Override
    public URL getURL(String columnName) throws SQLException {
        return s.getURL(columnName);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return s.getWarnings();
    }

    /**
     * Sends the insert row built in the wrapped result set. That row includes any geometry staged
     * by updateGeometry, since that value went into the same result set through updateObject.
     */
    @Override
    public void insertRow() throws SQLException {
        s.insertRow();
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        return s.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        return s.isBeforeFirst();
    }

    @Override
    public boolean isFirst() throws SQLException {
        return s.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException {
        return s.isLast();
    }

    @Override
    public boolean last() throws SQLException {
        return s.last();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        s.moveToCurrentRow();
    }

    /**
     * After this call, updateGeometry and the other update methods fill the insert row, which only
     * insertRow sends. moveToCurrentRow returns the cursor to the row it was on before.
     */
    @Override
    public void moveToInsertRow() throws SQLException {
        s.moveToInsertRow();
    }

    /**
     * Advancing moves the wrapped cursor, and the spatial getters then convert values from the new
     * row. A false return means no row is current, and any column read then fails in the driver.
     */
    @Override
    public boolean next() throws SQLException {
        return s.next();
    }

    @Override
    public boolean previous() throws SQLException {
        return s.previous();
    }

    @Override
    public void refreshRow() throws SQLException {
        s.refreshRow();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        return s.relative(rows);
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return s.rowDeleted();
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return s.rowInserted();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return s.rowUpdated();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        s.setFetchDirection(direction);
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        s.setFetchSize(rows);
    }

    /**
     * The update methods below place values in the wrapped result set without conversion.
     * Geometries should go through updateGeometry instead, so that gc.toObject prepares them.
     */
    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        s.updateArray(columnIndex, x);
    }

    @Override
    public void updateArray(String columnName, Array x) throws SQLException {
        s.updateArray(columnName, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        s.updateAsciiStream(columnIndex, x, length);
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        s.updateAsciiStream(columnName, x, length);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        s.updateBigDecimal(columnIndex, x);
    }

    @Override
    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        s.updateBigDecimal(columnName, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        s.updateBinaryStream(columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        s.updateBinaryStream(columnName, x, length);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        s.updateBlob(columnIndex, x);
    }

    @Override
    public void updateBlob(String columnName, Blob x) throws SQLException {
        s.updateBlob(columnName, x);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        s.updateBoolean(columnIndex, x);
    }

    @Override
    public void updateBoolean(String columnName, boolean x) throws SQLException {
        s.updateBoolean(columnName, x);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        s.updateByte(columnIndex, x);
    }

    @Override
    public void updateByte(String columnName, byte x) throws SQLException {
        s.updateByte(columnName, x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        s.updateBytes(columnIndex, x);
    }

    @Override
    public void updateBytes(String columnName, byte[] x) throws SQLException {
        s.updateBytes(columnName, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        s.updateCharacterStream(columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
        s.updateCharacterStream(columnName, x, length);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        s.updateClob(columnIndex, x);
    }

    @Override
    public void updateClob(String columnName, Clob x) throws SQLException {
        s.updateClob(columnName, x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        s.updateDate(columnIndex, x);
    }

    @Override
    public void updateDate(String columnName, Date x) throws SQLException {
        s.updateDate(columnName, x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        s.updateDouble(columnIndex, x);
    }

    @Override
    public void updateDouble(String columnName, double x) throws SQLException {
        s.updateDouble(columnName, x);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        s.updateFloat(columnIndex, x);
    }

    @Override
    public void updateFloat(String columnName, float x) throws SQLException {
        s.updateFloat(columnName, x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        s.updateInt(columnIndex, x);
    }

    @Override
    public void updateInt(String columnName, int x) throws SQLException {
        s.updateInt(columnName, x);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        s.updateLong(columnIndex, x);
    }

    @Override
    public void updateLong(String columnName, long x) throws SQLException {
        s.updateLong(columnName, x);
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        s.updateNull(columnIndex);
    }

    @Override
    public void updateNull(String columnName) throws SQLException {
        s.updateNull(columnName);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        s.updateObject(columnIndex, x);
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        s.updateObject(columnIndex, x, scale);
    }

    @Override
    public void updateObject(String columnName, Object x) throws SQLException {
        s.updateObject(columnName, x);
    }

    @Override
    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        s.updateObject(columnName, x, scale);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        s.updateRef(columnIndex, x);
    }

    @Override
    public void updateRef(String columnName, Ref x) throws SQLException {
        s.updateRef(columnName, x);
    }

    /**
     * Writes the pending changes of the current row, including values staged by updateGeometry,
     * back through the driver.
     */
    @Override
    public void updateRow() throws SQLException {
        s.updateRow();
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        s.updateShort(columnIndex, x);
    }

    @Override
    public void updateShort(String columnName, short x) throws SQLException {
        s.updateShort(columnName, x);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        s.updateString(columnIndex, x);
    }

    @Override
    public void updateString(String columnName, String x) throws SQLException {
        s.updateString(columnName, x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        s.updateTime(columnIndex, x);
    }

    @Override
    public void updateTime(String columnName, Time x) throws SQLException {
        s.updateTime(columnName, x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        s.updateTimestamp(columnIndex, x);
    }

    @Override
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        s.updateTimestamp(columnName, x);
    }

    /**
     * Refers to the last column read from the wrapped result set. Every spatial getter reads
     * through s.getObject, so after getGeometry or getWKT this tells whether that raw column was
     * SQL NULL.
     */
    @Override
    public boolean wasNull() throws SQLException {
        return s.wasNull();
    }

    @Override
    public int getHoldability() throws SQLException {
        return s.getHoldability();
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return s.getNCharacterStream(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return s.getNCharacterStream(columnLabel);
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        return s.getNClob(columnIndex);
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return s.getNClob(columnLabel);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return s.getNString(columnIndex);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return s.getNString(columnLabel);
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        return s.getRowId(columnIndex);
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return s.getRowId(columnLabel);
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        return s.getSQLXML(columnIndex);
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return s.getSQLXML(columnLabel);
    }

    /**
     * Closed status belongs to the wrapped result set, so closing it through getResultSet shows up
     * here as well.
     */
    @Override
    public boolean isClosed() throws SQLException {
        return s.isClosed();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        s.updateAsciiStream(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        s.updateAsciiStream(columnLabel, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        s.updateAsciiStream(columnIndex, x, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        s.updateAsciiStream(columnLabel, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        s.updateBinaryStream(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        s.updateBinaryStream(columnLabel, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        s.updateBinaryStream(columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        s.updateBinaryStream(columnLabel, x, length);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        s.updateBlob(columnIndex, inputStream);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        s.updateBlob(columnLabel, inputStream);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        s.updateBlob(columnIndex, inputStream, length);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        s.updateBlob(columnLabel, inputStream, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
        s.updateCharacterStream(columnIndex, reader);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        s.updateCharacterStream(columnLabel, reader);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        s.updateCharacterStream(columnIndex, reader, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        s.updateCharacterStream(columnLabel, reader, length);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        s.updateClob(columnIndex, reader);
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        s.updateClob(columnLabel, reader);
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        s.updateClob(columnIndex, reader, length);
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        s.updateClob(columnLabel, reader, length);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
        s.updateNCharacterStream(columnIndex, reader);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        s.updateNCharacterStream(columnLabel, reader);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        s.updateNCharacterStream(columnIndex, reader, length);

    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        s.updateNCharacterStream(columnLabel, reader, length);
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        s.updateNClob(columnIndex, x);
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        s.updateNClob(columnLabel, x);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        s.updateNClob(columnIndex, reader);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        s.updateNClob(columnLabel, reader);
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        s.updateNClob(columnIndex, reader, length);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        s.updateNClob(columnLabel, reader, length);
    }

    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        s.updateNString(columnIndex, nString);
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        s.updateNString(columnLabel, nString);
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        s.updateRowId(columnIndex, x);
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        s.updateRowId(columnLabel, x);
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        s.updateSQLXML(columnIndex, xmlObject);
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        s.updateSQLXML(columnLabel, xmlObject);
    }

    /**
     * Answered by the wrapped result set alone, so the check concerns the driver's object; this
     * class and SpatialResultSet are not tested here.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return s.isWrapperFor(iface);
    }

    /**
     * Delegated in the same way, so the result comes from the driver's unwrapping rather than from
     * this class.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return s.unwrap(iface);
    }

    /**
     * The typed getObject uses the driver's own type mapping and does not go through gc. Asking
     * for a JTS class here does not convert; use getGeometry for that.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return s.getObject(columnIndex, type);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return s.getObject(columnLabel, type);
    }

    /**
     * Converts the raw column to WKT text with wc.toWKT. SQLExceptions, such as those from a bad
     * column index, pass through untouched. Any other exception, including an unchecked one such
     * as ClassCastException or NullPointerException from the converter, is wrapped in a new
     * SQLException whose message points to ST_AsText and whose cause keeps the original.
     */
    @Override
    public String getWKT(int columnIndex) throws SQLException {
        try {

            return this.wc.toWKT(this.s.getObject(columnIndex));
        } catch (SQLException ex) {
            // Rethrown as is, so the caller keeps the original SQL state and error code instead of
            // the generic message below.
            throw ex;
        } catch (Exception ex) {
            // Turns every other failure, checked or unchecked, into the SQLException this method
            // declares, so callers need only one catch; the original exception stays available as
            // the cause.
            throw new SQLException("Driver does not support this type of geometry - use ST_AsText instead", ex);
        }
    }

    /**
     * Label form with the same error handling; a label the wrapped result set cannot resolve
     * arrives as its own SQLException and keeps its message.
     */
    @Override
    public String getWKT(String columnName) throws SQLException {
        try {
            return this.wc.toWKT(this.s.getObject(columnName));
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SQLException("Driver does not support this type of geometry - use ST_AsText instead", ex);
        }
    }

}
