/*
 * Stand-in for an Oracle server (none can be had here): a JDBC driver for
 * jdbc:oracle:thin:@host:port:sid and jdbc:oracle:thin:@//host:port/service URLs that hands the
 * work to an H2 database in Oracle mode, one file per SID, in the folder named by the system
 * property oracle.standin.dir (default: .oracle-standin in the user's home). User and password
 * go to H2 unchanged; each user works in a schema of its name. On top of H2 it gives what the project's Oracle code sends and reads:
 * SDO_GEOMETRY values as MDSYS.SDO_GEOMETRY structs, also so reported in the result set metadata and
 * made by createStruct,
 * the data dictionary views of init.sql, and the effect of statements H2 does not know: Java
 * sources are stored in USER_SOURCE and compiled in memory with the JDK's compiler, their errors
 * written to USER_ERRORS; PL/SQL units are stored (not compiled), spatial indexes recorded in
 * the SDO index views, EXPLAIN PLAN fills PLAN_TABLE from H2's plan, ALTER USER sets the password.
 */
package stubs.oracle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URI;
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
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import com.sun.source.util.JavacTask;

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
		try (Statement stmt = c.createStatement()) { // as in Oracle, each user has a schema of its name
			String schema = "\"" + c.getMetaData().getUserName().toUpperCase().replace("\"", "") + "\"";
			ResultSet known = stmt.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = '"
					+ schema.replace("\"", "") + "'");
			known.next();
			boolean newSchema = known.getInt(1) == 0;
			stmt.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
			stmt.execute("SET SCHEMA " + schema);
			if (newSchema)
				runScript(c, "schema.sql");
			stmt.execute("SET SCHEMA_SEARCH_PATH " + schema + ", PUBLIC, SYS");
		}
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
		if (target instanceof Statement && method.getName().startsWith("execute") && args != null
				&& args[0] instanceof String) {
			args[0] = translate(((Statement) target).getConnection(), (String) args[0]);
			if (args[0] == null) // done by the stand-in
				return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : 0L;
		}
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
			case "getPrecision":
				return 0;
			default:
			}
		}
		if (target instanceof Connection && method.getName().equals("createStruct")) { // an SDO object value
			Object[] attributes = ((Object[]) args[1]).clone();
			for (int i = 0; i < attributes.length; i++)
				if (attributes[i] instanceof Object[])
					attributes[i] = new Sdo.SdoArray(i == 3 ? "MDSYS.SDO_ELEM_INFO_ARRAY" : "MDSYS.SDO_ORDINATE_ARRAY",
							Arrays.copyOf((Object[]) attributes[i], ((Object[]) attributes[i]).length, BigDecimal[].class));
			return new Sdo.SdoStruct((String) args[0], attributes);
		}
		if (target instanceof ResultSet && method.getName().equals("getArray")) { // a VARRAY value as Oracle gives it
			Object value = method.getParameterTypes()[0] == int.class ? ((ResultSet) target).getObject((Integer) args[0])
					: ((ResultSet) target).getObject((String) args[0]);
			if (value == null || value instanceof java.sql.Array)
				return value;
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

	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final Pattern JAVA_SOURCE = Pattern.compile(
			"\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:AND\\s+(?:RESOLVE|COMPILE)\\s+)?(?:NOFORCE\\s+)?JAVA\\s+SOURCE\\s+NAMED\\s+\"?([^\"\\s]+)\"?\\s+AS\\s*\n?(.*)", FLAGS);
	private static final Pattern PROGRAM_UNIT = Pattern.compile(
			"\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?(PROCEDURE|FUNCTION|PACKAGE\\s+BODY|PACKAGE|TRIGGER|TYPE\\s+BODY|TYPE)\\s+\"?(\\w+)\"?.*", FLAGS);
	private static final Pattern DROP_JAVA = Pattern.compile("\\s*DROP\\s+JAVA\\s+SOURCE\\s+\"?([^\"\\s]+)\"?\\s*", FLAGS);
	private static final Pattern SPATIAL_INDEX = Pattern.compile("\\s*CREATE\\s+INDEX\\s+(\\w+)\\s+ON\\s+(\\w+)\\s*\\(\\s*(\\w+)\\s*\\)\\s+"
			+ "INDEXTYPE\\s+IS\\s+(?:MDSYS\\.)?SPATIAL_INDEX\\w*(?:\\s+PARAMETERS\\s*\\(\\s*'([^']*)'\\s*\\))?\\s*", FLAGS);
	private static final Pattern EXPLAIN = Pattern.compile("\\s*EXPLAIN\\s+PLAN\\s+(?:SET\\s+STATEMENT_ID\\s*=\\s*'([^']*)'\\s+)?"
			+ "(?:INTO\\s+\\w+\\s+)?FOR\\s+(.*)", FLAGS);
	private static final Pattern ALTER_USER = Pattern.compile("\\s*ALTER\\s+USER\\s+(\"?[\\w$#]+\"?)\\s+IDENTIFIED\\s+BY\\s+\"?([^\"\\s]+)\"?\\s*", FLAGS);

	/**
	 * Turns an Oracle statement that H2 does not know into its effect.
	 * @return the statement for H2, or null if the stand-in has done the work
	 */
	static String translate(Connection c, String sql) throws SQLException {
		Matcher m;
		if ((m = JAVA_SOURCE.matcher(sql)).matches()) {
			storeSource(c, m.group(1), "JAVA SOURCE", m.group(2).split("\n", -1), "");
			compile(c, m.group(1), m.group(2));
		} else if ((m = PROGRAM_UNIT.matcher(sql)).matches())
			storeSource(c, m.group(2).toUpperCase(), m.group(1).toUpperCase().replaceAll("\\s+", " "),
					sql.trim().replaceFirst("(?i)^CREATE\\s+(OR\\s+REPLACE\\s+)?", "").split("\n", -1), "\n");
		else if ((m = DROP_JAVA.matcher(sql)).matches()) {
			update(c, "DELETE FROM SYS.ALL_SOURCE WHERE OWNER = CURRENT_SCHEMA AND NAME = ? AND TYPE = 'JAVA SOURCE'", m.group(1));
			update(c, "DELETE FROM SYS.USER_ERRORS WHERE NAME = ? AND TYPE = 'JAVA SOURCE'", m.group(1));
		} else if ((m = SPATIAL_INDEX.matcher(sql)).matches()) {
			String params = m.group(4) == null ? "" : m.group(4);
			Matcher gtype = Pattern.compile("(?i)layer_gtype\\s*=\\s*(\\w+)").matcher(params);
			update(c, "INSERT INTO SYS.USER_SDO_INDEX_INFO VALUES (?, CURRENT_SCHEMA, ?, ?, 'RTREE')",
					m.group(1).toUpperCase(), m.group(2).toUpperCase(), m.group(3).toUpperCase());
			update(c, "INSERT INTO SYS.USER_SDO_INDEX_METADATA VALUES (CURRENT_SCHEMA, ?, ?, ?, 2, ?)", m.group(1).toUpperCase(),
					"MDRT_" + m.group(1).toUpperCase() + "$", gtype.find() ? gtype.group(1).toUpperCase() : "COLLECTION", params);
		} else if ((m = EXPLAIN.matcher(sql)).matches())
			explain(c, m.group(1), m.group(2));
		else if ((m = ALTER_USER.matcher(sql)).matches())
			return "ALTER USER " + m.group(1) + " SET PASSWORD '" + m.group(2).replace("'", "''") + "'";
		else
			return sql;
		return null;
	}

	private static void update(Connection c, String sql, Object... params) throws SQLException {
		try (PreparedStatement stmt = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			stmt.executeUpdate();
		}
	}

	/** Stores a program unit or Java source, one row a line, in place of an older one */
	private static void storeSource(Connection c, String name, String type, String[] lines, String lineEnd) throws SQLException {
		update(c, "DELETE FROM SYS.ALL_SOURCE WHERE OWNER = CURRENT_SCHEMA AND NAME = ? AND TYPE = ?", name, type);
		for (int i = 0; i < lines.length; i++)
			update(c, "INSERT INTO SYS.ALL_SOURCE VALUES (CURRENT_SCHEMA, ?, ?, ?, ?)", name, type, i + 1, lines[i] + lineEnd);
	}

	/** Compiles a Java source in memory and writes its errors to USER_ERRORS, in place of older ones */
	private static void compile(Connection c, String name, String source) throws SQLException {
		update(c, "DELETE FROM SYS.USER_ERRORS WHERE NAME = ? AND TYPE = 'JAVA SOURCE'", name);
		JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///" + name + ".java"), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return source;
			}

			@Override
			public boolean isNameCompatible(String simpleName, Kind kind) { // the source's name need not be its class's
				return true;
			}
		};
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		try { // analyzed only: no class files are written
			((JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics, null, null, List.of(file))).analyze();
		} catch (IOException ex) {
			throw new SQLException(ex);
		}
		int sequence = 0;
		for (Diagnostic<? extends JavaFileObject> error : diagnostics.getDiagnostics())
			if (error.getKind() == Diagnostic.Kind.ERROR)
				update(c, "INSERT INTO SYS.USER_ERRORS VALUES (?, 'JAVA SOURCE', ?, ?, ?, ?)", name, ++sequence,
						error.getLineNumber(), error.getColumnNumber(), error.getMessage(null));
	}

	/** Fills PLAN_TABLE with the lines of H2's plan of the query */
	private static void explain(Connection c, String statementId, String query) throws SQLException {
		String plan;
		try (Statement stmt = c.createStatement(); ResultSet res = stmt.executeQuery("EXPLAIN " + query)) {
			res.next();
			plan = res.getString(1);
		}
		int planId;
		try (Statement stmt = c.createStatement(); ResultSet res = stmt.executeQuery("SELECT COALESCE(MAX(PLAN_ID), 0) + 1 FROM SYS.PLAN_TABLE")) {
			res.next();
			planId = res.getInt(1);
		}
		int id = 0;
		for (String line : plan.split("\n")) {
			int depth = line.length() - line.stripLeading().length();
			update(c, "INSERT INTO SYS.PLAN_TABLE (STATEMENT_ID, PLAN_ID, ID, DEPTH, OPERATION) VALUES (?, ?, ?, ?, ?)",
					statementId, planId, id++, depth / 4, line.trim());
		}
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
