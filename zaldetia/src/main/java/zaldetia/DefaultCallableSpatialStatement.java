/*
 * Wraps a JDBC CallableStatement so that OUT parameters of stored procedures can be read as
 * spatial values and named IN parameters can be set from a JTS geometry, while every other call is
 * passed unchanged to the wrapped statement. Each spatial read fetches the driver's raw object
 * with getObject and hands it to sc or gc; the typed JTS getters only cast the result of
 * getGeometry. The constructor also passes cs to the superclass, so calls handled there and those
 * here reach one statement. As in JDBC, OUT parameters are registered before execution and read
 * after it.
 */
package zaldetia;

import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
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

public class DefaultCallableSpatialStatement extends DefaultPreparedSpatialStatement implements CallableSpatialStatement {

	/**
	 * The same object given to the superclass, kept with its callable type so OUT-parameter and
	 * named-parameter methods can be called without a cast.
	 */
	protected CallableStatement cs;

	/**
	 * Statement, connection and the three converters all go to the superclass; this class itself
	 * calls only sc and gc.
	 */
	public DefaultCallableSpatialStatement(CallableStatement cs, SpatialConnection conn, ShapeConversion sc, GeometryConversion gc, WKTConversion wc) {
		super(cs, conn, sc, gc, wc);
		this.cs = cs;
	}

	/**
	 * Passes the raw OUT value to sc.toShape with no null or type check, so what a SQL NULL or a
	 * non-spatial parameter gives rests with that call; read only after the statement has run.
	 */
	@Override
	public Object getShape(int parameterIndex) throws SQLException {
		return sc.toShape(cs.getObject(parameterIndex));
	}

	/**
	 * Same as the indexed form, but the parameter is found by name, which the driver must support.
	 */
	@Override
	public Object getShape(String parameterName) throws SQLException {
		return sc.toShape(cs.getObject(parameterName));
	}

	/**
	 * Returns sc.toRectangle2D of the raw value; as with getShape, null handling is left to that
	 * call.
	 */
	@Override
	public Rectangle2D getMBR(int parameterIndex) throws SQLException {
		return sc.toRectangle2D(cs.getObject(parameterIndex));
	}

	@Override
	public Rectangle2D getMBR(String parameterName) throws SQLException {
		return sc.toRectangle2D(cs.getObject(parameterName));
	}

	/**
	 * Central read for every JTS getter below: the raw value goes to gc.toGeometry and its result
	 * is returned unchanged.
	 */
	@Override
	public Geometry getGeometry(int parameterIndex) throws SQLException {
		return gc.toGeometry(cs.getObject(parameterIndex));
	}

	@Override
	public Geometry getGeometry(String parameterName) throws SQLException {
		return gc.toGeometry(cs.getObject(parameterName));
	}

	/**
	 * A parameter holding another JTS type makes this cast throw ClassCastException, not
	 * SQLException. In JTS, MultiPoint, MultiLineString and MultiPolygon extend
	 * GeometryCollection, so those values pass this cast too.
	 */
	@Override
	public GeometryCollection getGeometryCollection(int parameterIndex) throws SQLException {
		return (GeometryCollection) getGeometry(parameterIndex);
	}

	@Override
	public GeometryCollection getGeometryCollection(String parameterName) throws SQLException {
		return (GeometryCollection) getGeometry(parameterName);
	}

	/**
	 * Nothing here widens a single Polygon to a MultiPolygon, so if gc.toGeometry returns a
	 * Polygon this cast fails.
	 */
	@Override
	public MultiPolygon getMultiPolygon(int parameterIndex) throws SQLException {
		return (MultiPolygon) getGeometry(parameterIndex);
	}

	@Override
	public MultiPolygon getMultiPolygon(String parameterName) throws SQLException {
		return (MultiPolygon) getGeometry(parameterName);
	}

	/**
	 * Same pattern: a single LineString returned for the parameter fails this cast.
	 */
	@Override
	public MultiLineString getMultiLineString(int parameterIndex) throws SQLException {
		return (MultiLineString) getGeometry(parameterIndex);
	}

	@Override
	public MultiLineString getMultiLineString(String parameterName) throws SQLException {
		return (MultiLineString) getGeometry(parameterName);
	}

	/**
	 * A single Point is not a MultiPoint in JTS, so it fails here even though it holds one
	 * coordinate.
	 */
	@Override
	public MultiPoint getMultiPoint(int parameterIndex) throws SQLException {
		return (MultiPoint) getGeometry(parameterIndex);
	}

	@Override
	public MultiPoint getMultiPoint(String parameterName) throws SQLException {
		return (MultiPoint) getGeometry(parameterName);
	}

	/**
	 * A null result passes any of these casts, so if gc.toGeometry maps SQL NULL to null, the
	 * caller gets null rather than an exception.
	 */
	@Override
	public Polygon getPolygon(int parameterIndex) throws SQLException {
		return (Polygon) getGeometry(parameterIndex);
	}

	@Override
	public Polygon getPolygon(String parameterName) throws SQLException {
		return (Polygon) getGeometry(parameterName);
	}

	@Override
	public LineString getLineString(int parameterIndex) throws SQLException {
		return (LineString) getGeometry(parameterIndex);
	}

	@Override
	public LineString getLineString(String parameterName) throws SQLException {
		return (LineString) getGeometry(parameterName);
	}

	/**
	 * Point is the narrowest cast; a MultiPoint with one member still fails it.
	 */
	@Override
	public Point getPoint(int parameterIndex) throws SQLException {
		return (Point) getGeometry(parameterIndex);
	}

	@Override
	public Point getPoint(String parameterName) throws SQLException {
		return (Point) getGeometry(parameterName);
	}

	/**
	 * gc.toObject turns the geometry into the value handed to the driver, which is then bound by
	 * name with setObject; the driver must accept that object for the parameter's SQL type.
	 */
	@Override
	public void setGeometry(String parameterName, Geometry geom) throws SQLException {
		cs.setObject(parameterName, gc.toObject(geom));
	}

	/**
	 * From here on each method forwards its arguments to cs and returns its result, with no
	 * conversion. Register an OUT parameter before executing, or the driver decides what reading
	 * it does.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		cs.registerOutParameter(parameterIndex, sqlType);
	}

	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		cs.registerOutParameter(parameterIndex, sqlType, scale);
	}

	/**
	 * Refers to the last getter called on cs. The spatial getters also read through cs.getObject,
	 * so after getGeometry this tells whether that parameter was SQL NULL.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return cs.wasNull();
	}

	@Override
	public String getString(int parameterIndex) throws SQLException {
		return cs.getString(parameterIndex);
	}

	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return cs.getBoolean(parameterIndex);
	}

	@Override
	public byte getByte(int parameterIndex) throws SQLException {
		return cs.getByte(parameterIndex);
	}

	@Override
	public short getShort(int parameterIndex) throws SQLException {
		return cs.getShort(parameterIndex);
	}

	@Override
	public int getInt(int parameterIndex) throws SQLException {
		return cs.getInt(parameterIndex);
	}

	@Override
	public long getLong(int parameterIndex) throws SQLException {
		return cs.getLong(parameterIndex);
	}

	@Override
	public float getFloat(int parameterIndex) throws SQLException {
		return cs.getFloat(parameterIndex);
	}

	@Override
	public double getDouble(int parameterIndex) throws SQLException {
		return cs.getDouble(parameterIndex);
	}

	/**
	 * This scale variant is deprecated in the JDBC API; the rounding to scale is done by the
	 * driver.
	 */
	@Override
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return cs.getBigDecimal(parameterIndex, scale);
	}

	@Override
	public byte[] getBytes(int parameterIndex) throws SQLException {
		return cs.getBytes(parameterIndex);
	}

	@Override
	public java.sql.Date getDate(int parameterIndex) throws SQLException {
		return cs.getDate(parameterIndex);
	}

	@Override
	public java.sql.Time getTime(int parameterIndex) throws SQLException {
		return cs.getTime(parameterIndex);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return cs.getTimestamp(parameterIndex);
	}

	/**
	 * Returns the driver's own object, the same value the spatial getters pass to their
	 * converters, which helps to see what arrives before conversion.
	 */
	@Override
	public Object getObject(int parameterIndex) throws SQLException {
		return cs.getObject(parameterIndex);
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return cs.getBigDecimal(parameterIndex);
	}

	/**
	 * The map goes to the driver for mapping user-defined types; this class does not read it.
	 */
	@Override
	public Object getObject(int parameterIndex, java.util.Map<String,Class<?>> map) throws SQLException {
		return cs.getObject(parameterIndex, map);
	}

	@Override
	public Ref getRef(int parameterIndex) throws SQLException {
		return cs.getRef(parameterIndex);
	}

	@Override
	public Blob getBlob(int parameterIndex) throws SQLException {
		return cs.getBlob(parameterIndex);
	}

	@Override
	public Clob getClob(int parameterIndex) throws SQLException {
		return cs.getClob(parameterIndex);
	}

	@Override
	public Array getArray(int parameterIndex) throws SQLException {
		return cs.getArray(parameterIndex);
	}

	@Override
	public java.sql.Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return cs.getDate(parameterIndex, cal);
	}

	@Override
	public java.sql.Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return cs.getTime(parameterIndex, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return cs.getTimestamp(parameterIndex, cal);
	}

	/**
	 * The typeName form is the one for user-defined and REF OUT parameters, such as a structured
	 * geometry type, and takes the type's fully qualified name.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		cs.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	/**
	 * Named forms need a driver that supports named parameters; the name must match the
	 * procedure's parameter name.
	 */
	@Override
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		cs.registerOutParameter(parameterName, sqlType);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		cs.registerOutParameter(parameterName, sqlType, scale);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		cs.registerOutParameter(parameterName, sqlType, typeName);
	}

	/**
	 * URL values are forwarded as is; the driver throws if the parameter's type has no URL form.
	 */
	@Override
	public java.net.URL getURL(int parameterIndex) throws SQLException {
		return cs.getURL(parameterIndex);
	}

	@Override
	public void setURL(String parameterName, java.net.URL val) throws SQLException {
		cs.setURL(parameterName, val);
	}

	/**
	 * Binds SQL NULL to a named IN parameter; sqlType tells the driver which type of NULL to send.
	 */
	@Override
	public void setNull(String parameterName, int sqlType) throws SQLException {
		cs.setNull(parameterName, sqlType);
	}

	@Override
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		cs.setBoolean(parameterName, x);
	}

	@Override
	public void setByte(String parameterName, byte x) throws SQLException {
		cs.setByte(parameterName, x);
	}

	@Override
	public void setShort(String parameterName, short x) throws SQLException {
		cs.setShort(parameterName, x);
	}

	@Override
	public void setInt(String parameterName, int x) throws SQLException {
		cs.setInt(parameterName, x);
	}

	@Override
	public void setLong(String parameterName, long x) throws SQLException {
		cs.setLong(parameterName, x);
	}

	@Override
	public void setFloat(String parameterName, float x) throws SQLException {
		cs.setFloat(parameterName, x);
	}

	@Override
	public void setDouble(String parameterName, double x) throws SQLException {
		cs.setDouble(parameterName, x);
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		cs.setBigDecimal(parameterName, x);
	}

	@Override
	public void setString(String parameterName, String x) throws SQLException {
		cs.setString(parameterName, x);
	}

	@Override
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		cs.setBytes(parameterName, x);
	}

	@Override
	public void setDate(String parameterName, java.sql.Date x) throws SQLException {
		cs.setDate(parameterName, x);
	}

	@Override
	public void setTime(String parameterName, java.sql.Time x) throws SQLException {
		cs.setTime(parameterName, x);
	}

	@Override
	public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
		cs.setTimestamp(parameterName, x);
	}

	/**
	 * The int-length stream setters forward unchanged; the long-length and no-length forms further
	 * down do the same. In the no-length form the driver reads to the end of the stream, so the
	 * stream should stay open until the statement has run.
	 */
	@Override
	public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
		cs.setAsciiStream(parameterName, x, length);
	}

	@Override
	public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
		cs.setBinaryStream(parameterName, x, length);
	}

	/**
	 * The three setObject forms differ only in how much type information reaches the driver;
	 * setGeometry above is built on the one without targetSqlType.
	 */
	@Override
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		cs.setObject(parameterName, x, targetSqlType, scale);
	}

	@Override
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		cs.setObject(parameterName, x, targetSqlType);
	}

	@Override
	public void setObject(String parameterName, Object x) throws SQLException {
		cs.setObject(parameterName, x);
	}

	/**
	 * Character streams are read by the driver as the parameter's character data, with length
	 * counted in characters.
	 */
	@Override
	public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
		cs.setCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException {
		cs.setDate(parameterName, x, cal);
	}

	@Override
	public void setTime(String parameterName, java.sql.Time x, Calendar cal) throws SQLException {
		cs.setTime(parameterName, x, cal);
	}

	@Override
	public void setTimestamp(String parameterName, java.sql.Timestamp x, Calendar cal) throws SQLException {
		cs.setTimestamp(parameterName, x, cal);
	}

	/**
	 * typeName is needed when the NULL is for a user-defined or REF parameter, such as a
	 * structured geometry type.
	 */
	@Override
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		cs.setNull(parameterName, sqlType, typeName);
	}

	/**
	 * Named getters mirror the indexed ones above; as there, read only after execution and check
	 * wasNull for primitives, which return 0 or false on SQL NULL.
	 */
	@Override
	public String getString(String parameterName) throws SQLException {
		return cs.getString(parameterName);
	}

	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		return cs.getBoolean(parameterName);
	}

	@Override
	public byte getByte(String parameterName) throws SQLException {
		return cs.getByte(parameterName);
	}

	@Override
	public short getShort(String parameterName) throws SQLException {
		return cs.getShort(parameterName);
	}

	@Override
	public int getInt(String parameterName) throws SQLException {
		return cs.getInt(parameterName);
	}

	@Override
	public long getLong(String parameterName) throws SQLException {
		return cs.getLong(parameterName);
	}

	@Override
	public float getFloat(String parameterName) throws SQLException {
		return cs.getFloat(parameterName);
	}

	@Override
	public double getDouble(String parameterName) throws SQLException {
		return cs.getDouble(parameterName);
	}

	@Override
	public byte[] getBytes(String parameterName) throws SQLException {
		return cs.getBytes(parameterName);
	}

	@Override
	public java.sql.Date getDate(String parameterName) throws SQLException {
		return cs.getDate(parameterName);
	}

	@Override
	public java.sql.Time getTime(String parameterName) throws SQLException {
		return cs.getTime(parameterName);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
		return cs.getTimestamp(parameterName);
	}

	/**
	 * Raw value by name: the same object getShape(String) and getGeometry(String) convert.
	 */
	@Override
	public Object getObject(String parameterName) throws SQLException {
		return cs.getObject(parameterName);
	}

	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return cs.getBigDecimal(parameterName);
	}

	/**
	 * As with the indexed form, the type map is only passed on to the driver.
	 */
	@Override
	public Object getObject(String parameterName, java.util.Map<String,Class<?>> map) throws SQLException {
		return cs.getObject(parameterName, map);
	}

	@Override
	public Ref getRef(String parameterName) throws SQLException {
		return cs.getRef(parameterName);
	}

	@Override
	public Blob getBlob(String parameterName) throws SQLException {
		return cs.getBlob(parameterName);
	}

	@Override
	public Clob getClob(String parameterName) throws SQLException {
		return cs.getClob(parameterName);
	}

	@Override
	public Array getArray(String parameterName) throws SQLException {
		return cs.getArray(parameterName);
	}

	@Override
	public java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException {
		return cs.getDate(parameterName, cal);
	}

	@Override
	public java.sql.Time getTime(String parameterName, Calendar cal) throws SQLException {
		return cs.getTime(parameterName, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return cs.getTimestamp(parameterName, cal);
	}

	@Override
	public java.net.URL getURL(String parameterName) throws SQLException {
		return cs.getURL(parameterName);
	}

	/**
	 * RowId support varies by driver; the call is forwarded and any
	 * SQLFeatureNotSupportedException reaches the caller unchanged.
	 */
	@Override
	public RowId getRowId(int parameterIndex) throws SQLException {
		return cs.getRowId(parameterIndex);
	}

	@Override
	public RowId getRowId(String parameterName) throws SQLException {
		return cs.getRowId(parameterName);
	}

	@Override
	public void setRowId(String parameterName, RowId x) throws SQLException {
		cs.setRowId(parameterName, x);
	}

	/**
	 * National character setters send Unicode data to NCHAR, NVARCHAR or NCLOB parameters; they
	 * forward unchanged like the others.
	 */
	@Override
	public void setNString(String parameterName, String value) throws SQLException {
		cs.setNString(parameterName, value);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		cs.setNCharacterStream(parameterName, value, length);
	}

	@Override
	public void setNClob(String parameterName, NClob value) throws SQLException {
		cs.setNClob(parameterName, value);
	}

	@Override
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		cs.setClob(parameterName, reader, length);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		cs.setBlob(parameterName, inputStream, length);
	}

	@Override
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		cs.setNClob(parameterName, reader, length);
	}

	@Override
	public NClob getNClob(int parameterIndex) throws SQLException {
		return cs.getNClob(parameterIndex);
	}

	@Override
	public NClob getNClob(String parameterName) throws SQLException {
		return cs.getNClob(parameterName);
	}

	/**
	 * SQLXML values pass in both directions without conversion.
	 */
	@Override
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		cs.setSQLXML(parameterName, xmlObject);
	}

	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return cs.getSQLXML(parameterIndex);
	}

	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return cs.getSQLXML(parameterName);
	}

	@Override
	public String getNString(int parameterIndex) throws SQLException {
		return cs.getNString(parameterIndex);
	}

	@Override
	public String getNString(String parameterName) throws SQLException {
		return cs.getNString(parameterName);
	}

	@Override
	public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return cs.getNCharacterStream(parameterIndex);
	}

	@Override
	public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
		return cs.getNCharacterStream(parameterName);
	}

	@Override
	public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
		return cs.getCharacterStream(parameterIndex);
	}

	@Override
	public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
		return cs.getCharacterStream(parameterName);
	}

	/**
	 * Blob and Clob setters that take an existing object bind it directly, while the stream forms
	 * let the driver read the data.
	 */
	@Override
	public void setBlob(String parameterName, Blob x) throws SQLException {
		cs.setBlob(parameterName, x);
	}

	@Override
	public void setClob(String parameterName, Clob x) throws SQLException {
		cs.setClob(parameterName, x);
	}

	@Override
	public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
		cs.setAsciiStream(parameterName, x, length);
	}

	@Override
	public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
		cs.setBinaryStream(parameterName, x, length);
	}

	@Override
	public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
		cs.setCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
		cs.setAsciiStream(parameterName, x);
	}

	@Override
	public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
		cs.setBinaryStream(parameterName, x);
	}

	@Override
	public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
		cs.setCharacterStream(parameterName, reader);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		cs.setNCharacterStream(parameterName, value);
	}

	@Override
	public void setClob(String parameterName, Reader reader) throws SQLException {
		cs.setClob(parameterName, reader);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		cs.setBlob(parameterName, inputStream);
	}

	@Override
	public void setNClob(String parameterName, Reader reader) throws SQLException {
		cs.setNClob(parameterName, reader);
	}

	/**
	 * The JDBC typed read: the driver converts to the requested class and throws SQLException if
	 * it cannot; no converter of this class is involved, so asking for a JTS Geometry here does
	 * not go through gc.
	 */
	@Override
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return cs.getObject(parameterIndex, type);
	}

	/**
	 * Same as the indexed typed read, with the parameter found by name.
	 */
	@Override
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return cs.getObject(parameterName, type);
	}
}
