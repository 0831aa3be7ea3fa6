/*
 * Wraps a JDBC PreparedStatement so callers can bind JTS geometries as parameters alongside every
 * standard JDBC parameter type. The constructor hands the same statement to
 * DefaultSpatialStatement together with the connection and the three conversions, and also keeps
 * it in ps. Every method here forwards to ps. Only setGeometry adds work: it turns the geometry
 * into a database value through the inherited conversion gc, then binds that value with plain
 * setObject. The usual order is to bind parameters (indexes start at 1 in JDBC), then call
 * executeQuery, executeUpdate, execute or addBatch; bound values stay in place until they are
 * overwritten or clearParameters is called.
 */
package zaldetia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import org.locationtech.jts.geom.Geometry;

public class DefaultPreparedSpatialStatement extends DefaultSpatialStatement implements PreparedSpatialStatement {

	/**
	 * The same object the superclass receives, kept with its PreparedStatement type so the
	 * prepared-only calls below need no cast; protected, so subclasses can bind or execute on it
	 * directly.
	 */
	protected PreparedStatement ps;

	/**
	 * One JDBC statement is shared by the superclass and this class, so parameters bound here and
	 * statement settings made through the superclass act on the same object; sc, gc and wc are
	 * only passed up, and this class reads back gc alone.
	 */
	public DefaultPreparedSpatialStatement(PreparedStatement ps, SpatialConnection conn, ShapeConversion sc, GeometryConversion gc, WKTConversion wc) {
		super(ps, conn, sc, gc, wc);
		this.ps = ps;
	}

	@Override
	public void setGeometry(int parameterIndex, Geometry geom) throws SQLException {
		// The conversion runs before binding, so if gc throws, the parameter keeps its previous
		// value; with GeometryConversion4Oracle the conversion builds a struct through its
		// connection, which must have been set first, and SRID 0 is sent as a null SRID.
		ps.setObject(parameterIndex, gc.toObject(geom));
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		// Runs the prepared SQL with the parameters bound so far; geometry columns in the result
		// come back as raw driver objects, and this method does not convert them.
		return ps.executeQuery();
	}

	@Override
	public int executeUpdate() throws SQLException {
		// Returns the driver's update count for the prepared SQL, with the current bindings.
		return ps.executeUpdate();
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// sqlType is a java.sql.Types code that lets the driver type the null.
		ps.setNull(parameterIndex, sqlType);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		ps.setBoolean(parameterIndex, x);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		ps.setByte(parameterIndex, x);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		ps.setShort(parameterIndex, x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		ps.setInt(parameterIndex, x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		ps.setLong(parameterIndex, x);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		ps.setFloat(parameterIndex, x);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		ps.setDouble(parameterIndex, x);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		ps.setBigDecimal(parameterIndex, x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		ps.setString(parameterIndex, x);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		ps.setBytes(parameterIndex, x);
	}

	@Override
	public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
		ps.setDate(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
		ps.setTime(parameterIndex, x);
	}

	@Override
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
		ps.setTimestamp(parameterIndex, x);
	}

	/**
	 * The int-length stream setters here and below have long-length and no-length overloads
	 * further down; all three forms go unchanged to the same ps.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		ps.setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		ps.setUnicodeStream(parameterIndex, x, length);
	}

	@Override
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		ps.setBinaryStream(parameterIndex, x, length);
	}

	/**
	 * Also drops geometries bound by setGeometry, because they live on the same ps as every other
	 * parameter.
	 */
	@Override
	public void clearParameters() throws SQLException {
		ps.clearParameters();
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		ps.setObject(parameterIndex, x, targetSqlType);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		// The driver picks the SQL type from the Java class of x; setGeometry relies on this form
		// for converted geometries.
		ps.setObject(parameterIndex, x);
	}

	@Override
	public boolean execute() throws SQLException {
		// Returns true when the first result is a ResultSet and false when it is an update count
		// or there is no result.
		return ps.execute();
	}

	@Override
	public void addBatch() throws SQLException {
		// Copies the current bindings into the statement's batch, so the next row's values can be
		// bound without losing these.
		ps.addBatch();
	}

	@Override
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
		ps.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		ps.setRef(parameterIndex, x);
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		ps.setBlob(parameterIndex, x);
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		ps.setClob(parameterIndex, x);
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		ps.setArray(parameterIndex, x);
	}

	/**
	 * Describes the columns of the ResultSet that executeQuery would return, not the parameters;
	 * getParameterMetaData further down covers those.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return ps.getMetaData();
	}

	/**
	 * The Calendar supplies the time zone the driver uses to build the value; the Time and
	 * Timestamp overloads below work the same way.
	 */
	@Override
	public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
		ps.setDate(parameterIndex, x, cal);
	}

	@Override
	public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException {
		ps.setTime(parameterIndex, x, cal);
	}

	@Override
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException {
		ps.setTimestamp(parameterIndex, x, cal);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// typeName names a user-defined or REF type where sqlType alone does not identify the
		// column type.
		ps.setNull(parameterIndex, sqlType, typeName);
	}

	@Override
	public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
		ps.setURL(parameterIndex, x);
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return ps.getParameterMetaData();
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		ps.setRowId(parameterIndex, x);
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		// The N-variants here and below bind through the national character set types (NCHAR,
		// NVARCHAR, NCLOB).
		ps.setNString(parameterIndex, value);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		ps.setNCharacterStream(parameterIndex, value, length);
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		ps.setNClob(parameterIndex, value);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		ps.setClob(parameterIndex, reader, length);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		ps.setBlob(parameterIndex, inputStream, length);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		ps.setNClob(parameterIndex, reader, length);
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		ps.setSQLXML(parameterIndex, xmlObject);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		// scaleOrLength is the number of decimal digits for DECIMAL or NUMERIC targets, and the
		// data length for stream or reader values.
		ps.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}

	@Override
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
		ps.setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
		ps.setBinaryStream(parameterIndex, x, length);
	}

	@Override
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		ps.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
		ps.setAsciiStream(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
		ps.setBinaryStream(parameterIndex, x);
	}

	@Override
	public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
		ps.setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		ps.setNCharacterStream(parameterIndex, value);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		ps.setClob(parameterIndex, reader);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		ps.setBlob(parameterIndex, inputStream);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		ps.setNClob(parameterIndex, reader);
	}
}
