/*
 * Stand-in for an Oracle server (none can be had here): a JDBC driver for
 * jdbc:oracle:thin:@host:port:sid and jdbc:oracle:thin:@//host:port/service URLs that hands the
 * work to an H2 database in Oracle mode, one file per SID, in the folder named by the system
 * property oracle.standin.dir (default: .oracle-standin in the user's home). User and password
 * go to H2 unchanged. On top of H2 it gives what the project's Oracle code reads: SDO_GEOMETRY
 * values as MDSYS.SDO_GEOMETRY structs, also so reported in the result set metadata.
 */
package stubs.oracle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;

public class StandInDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String address = url.substring(PREFIX.length());
		String sid = address.startsWith("//") ? address.substring(address.lastIndexOf('/') + 1)
				: address.substring(address.lastIndexOf(':') + 1);
		File dir = new File(System.getProperty("oracle.standin.dir", System.getProperty("user.home") + "/.oracle-standin"));
		boolean fresh = !new File(dir, sid + ".mv.db").exists();
		Connection c = new org.h2.Driver().connect("jdbc:h2:" + dir.getAbsolutePath() + "/" + sid
				+ ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH", info);
		if (fresh)
			runScript(c, "init.sql");
		return (Connection) wrap(c);
	}

	private static void runScript(Connection c, String name) throws SQLException {
		try (InputStream in = StandInDriver.class.getResourceAsStream(name); Statement stmt = c.createStatement()) {
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n"))
				if (!sql.replaceAll("--[^\n]*", "").isBlank())
					stmt.execute(sql);
		} catch (IOException ex) {
			throw new SQLException(ex);
		}
	}

	/** Puts a proxy around a JDBC object, so that its statements, results and metadata are those of Oracle */
	static Object wrap(Object target) {
		Class<?> iface = target instanceof CallableStatement ? CallableStatement.class
				: target instanceof PreparedStatement ? PreparedStatement.class
				: target instanceof Statement ? Statement.class
				: target instanceof ResultSet ? ResultSet.class
				: target instanceof ResultSetMetaData ? ResultSetMetaData.class : Connection.class;
		return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] { iface },
				(proxy, method, args) -> invoke(target, method, args));
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		if (target instanceof ResultSetMetaData && args != null && args.length == 1
				&& ((ResultSetMetaData) target).getColumnType((Integer) args[0]) == Types.JAVA_OBJECT) {
			ResultSetMetaData md = (ResultSetMetaData) target;
			switch (method.getName()) {
			case "getColumnType":
				return Types.STRUCT;
			case "getColumnTypeName":
				return "MDSYS." + domain(md, (Integer) args[0]);
			case "getColumnClassName":
				return "java.sql.Struct";
			default:
			}
		}
		Object result;
		try {
			result = method.invoke(target, args);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		if (result instanceof Statement || result instanceof ResultSet || result instanceof ResultSetMetaData)
			return wrap(result);
		return result;
	}

	/** The SDO type of a column: its domain, SDO_GEOMETRY for computed values */
	private static String domain(ResultSetMetaData md, int column) throws SQLException {
		String typeName = md.getColumnTypeName(column);
		return typeName.startsWith("SDO_") ? typeName : "SDO_GEOMETRY";
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
