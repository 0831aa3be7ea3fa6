/*
 * Base class for spatial database viewers: it holds the SpatialConnection, connects in start and
 * disconnects in stop. Query text marks line ends with the LF character. removeLeadingComments
 * strips leading markers and "--" comment lines, and findQueryEnd looks for the semicolon that
 * ends a statement. QueryList collects consecutive statements of one operation and runs them
 * together, batched when getBatchMode is on. It logs each statement, reloads the shown table when
 * that table was changed, and reports the affected row count.
 */
package dbviewer;

import dbutil.ConnectionDialog;
import dbutil.TableContent;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import zaldetia.SpatialConnection;

public abstract class AbstractSpatialDbViewer extends AbstractViewerApplication implements SpatialDb
{
	protected SpatialConnection dbConn;
	protected Properties props = new Properties();

	protected class EventHandler extends AbstractViewerApplication.EventHandler
	{
		public void actionPerformed(ActionEvent ev)
		{
			super.actionPerformed(ev);
		}
	}

	public AbstractSpatialDbViewer()
	{
		super();
		// Sets this viewer as the SpatialDb that the base class reaches through db.
		db = this;
	}

	public abstract void changePassword( String user, String pwd ) throws SQLException;

	public void disconnect()
	{
		if ( dbConn != null )
		{
			try
			{
				dbConn.close();
			}
			catch( SQLException ex )
			{
				ex.printStackTrace();
			}
		}
	}

	public SpatialConnection getConnection()
	{
		return dbConn;
	}

	public ConnectionDialog getConnectionDialog()
	{
		return connDialog;
	}

	public String getUserName()
	{
		return connDialog.getUserName();
	}

	public void init()
	{
		// A subclass can install its own handler before calling init; the default one is made only
		// when none exists.
		if ( eventHandler == null )
			eventHandler = new EventHandler();
		super.init();
		// Database menu items start out disabled.
		setDbMenuItemsEnabled(false);
	}

	protected final char LF = 0xfffd;

	protected String trim( String s )
	{
		int len = s.length();
		// Drops trailing characters up to ' ' (spaces and control characters) but keeps leading
		// ones, unlike String.trim. For example "ab \n" becomes "ab".
		while ( len > 0 && s.charAt( len-1 ) <= ' ' )
			len--;
		return ( len < s.length() ? s.substring( 0, len ) : s );
	}

	protected String removeLeadingComments( String query ) {
		query = query.trim();
		// Repeats while the text starts with a marker or "--". A leading marker is removed
		// together with the whitespace after it. A comment line is removed up to and including the
		// next marker, and a comment with no marker after it leaves "".
		while ( query.startsWith("\ufffd") || query.startsWith("--") )
			if ( query.startsWith("\ufffd"))
				query = query.substring(1).trim();
			else {
				int pos = query.indexOf(LF);
				if ( pos >= 0 )
					query = query.substring(pos+1);
				else
					query = "";
			}
		return query;
	}

	protected int findQueryEnd( String s ) {
		// A semicolon directly followed by a marker takes priority, and the first such one is
		// returned.
		int i = s.indexOf(";\ufffd");
		if ( i >= 0 )
			return i;
		// Otherwise markers become spaces and the search goes backwards from the end, returning -1
		// when there is no semicolon. For "a; b -- c", the last ';' is at 1 and "--" is at 5. "b"
		// lies between them, so the call recurses on "a; b", which has no "--" and returns 1.
		s = s.replace(LF,' ');
		int i1 = s.lastIndexOf(";");
		if ( i1 < 0 )
			return i1;
		int i2 = s.lastIndexOf("--");
		if ( i2 < 0 )
			return i1;
		if ( i1 < i2 ) {
			String betw = s.substring(i1+1,i2).trim();
			if ( "".equals(betw ) )
				return i1;
			return findQueryEnd(s.substring(0,i2).trim());
		};
		String s2 = s.substring(0,i1);
		i1 = s2.lastIndexOf(";");
		if ( i1 < 0 )
			return i1;
		return findQueryEnd(s.substring(0,i1).trim());
	}

	public void start()
	{
		super.start();
		connect();
	}

	public void stop()
	{
		super.stop();
		disconnect();
	}

	/**
	 * Reloads the shown table only if it was read through this viewer's connection. The underlying
	 * connection is compared by identity, and an SQLException is ignored.
	 */
	protected void updateCurrentRecordsAndMap()  {
		TableContent content = appl.getTableContent();
		if ( content == null )
			return;
		Connection conn = dbConn;
		if ( dbConn instanceof SpatialConnection )
			conn = dbConn.getConnection();
		try {
			if ( conn != content.getTable().getConnection() )
				return;
			content.getTable().updateQuery();
			appl.show( content.getTable() );
		} catch ( SQLException e ) {
			return;
		}
	}

	/**
	 * Same as above, but only when the shown table's name matches tableName, ignoring case.
	 */
	protected void updateCurrentRecordsAndMap( String tableName )  {
		TableContent content = appl.getTableContent();
		if ( content == null )
			return;
		if ( ! content.getTable().getName().equalsIgnoreCase(tableName) )
			return;
		Connection conn = dbConn;
		if ( dbConn instanceof SpatialConnection )
			conn = dbConn.getConnection();
		try {
			if ( conn != content.getTable().getConnection() )
				return;
			content.getTable().updateQuery();
			appl.show( content.getTable() );
		} catch ( SQLException e ) {
			return;
		}
	}

	/**
	 * All pending queries share op. Adding a query with a different op runs the pending ones
	 * first, so INSERT, INSERT, UPDATE runs the two inserts when the UPDATE arrives.
	 */
	protected class QueryList {
		String op = "";
		ArrayList<String> queries = new ArrayList<String>();

		public void add( String op, String query ) throws SQLException, IOException {
			if ( ! op.equals(this.op) ) {
				performQueries();
				this.op = op;
			}
			queries.add(query);
		}

		public void performQueries() throws SQLException, IOException {
			if ( queries.size() == 0 )
				return;
			ArrayList<String> tabs = new ArrayList<String>();
			int n = 0;
			try( Statement stmt = dbConn.createStatement() ) {
				for ( String q : queries ) {
					appl.appendToLog(q+";\n");
					if ( getBatchMode() )
						stmt.addBatch(q);
					// Takes the table name from the statement's leading words: the third word for
					// "INSERT INTO t" and "DELETE FROM t", and the second for "UPDATE t". sval
					// holds the last word read.
					StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(q));
					tokenizer.nextToken();
					tokenizer.nextToken();
					if ( ! op.equals("UPDATE") )
						tokenizer.nextToken();
					String tableName = tokenizer.sval;
					if ( ! tabs.contains(tableName) )
						tabs.add(tableName);
					if ( ! getBatchMode() )
						n += stmt.executeUpdate(q);
				};
				if ( getBatchMode() ) {
					for (int i : stmt.executeBatch())
						n += i;
				};
			} finally {
				// Runs even when a statement fails: affected tables are reloaded, the count
				// reached so far is reported, and the list is cleared, so failed queries are not
				// run again.
				for ( String tab : tabs )
					updateCurrentRecordsAndMap(tab);
				if ( op.equals("INSERT") )
					appl.showStatus(n + " " + rsc.getString("ROWS_INSERTED"));
				else if ( op.equals("UPDATE") )
					appl.showStatus(n + " " + rsc.getString("ROWS_UPDATED"));
				else if ( op.equals("DELETE") )
					appl.showStatus(n + " " + rsc.getString("ROWS_DELETED"));
				queries.clear();
				op = "";
			}
		}
	}
}
