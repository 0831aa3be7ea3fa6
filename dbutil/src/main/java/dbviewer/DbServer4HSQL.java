/*
 * Runs an HSQLDB server with a console window. Once the user picks a database in
 * ConnectionDialog4HSQL, the server gets that path and name as database 0, and its log and error
 * output is sent to the console and standard output through MyStringWriter. After starting the
 * server, it connects once to switch transaction control to MVCC. If the dialog returns no connect
 * string, the program exits.
 */
package dbviewer;

import dbutil.generic.ConnectionDialog4HSQL;

import java.awt.Font;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.hsqldb.persist.HsqlProperties;
import org.hsqldb.server.Server;

public class DbServer4HSQL
{
    /**
     * Sends every write to the console frame and System.out instead of the buffer, so the
     * StringWriter's own buffer stays empty.
     */
    static class MyStringWriter extends StringWriter
    {
        public void write( String str )
        {
            frame.appendText( str );
            System.out.print( str );
        }

        public void write( int c )
        {
            frame.appendText( "" + (char) c );
            System.out.print( (char) c );
        }

        public void write( String str, int off, int len )
        {
            // Only the range from off to off + len of the string is written.
            str = str.substring( off, off + len );
            frame.appendText( str );
            System.out.print( str );
        }

        public StringWriter append( char c )
        {
            frame.appendText( "" + c );
            System.out.print( c );
            return this;
        }
    }

    /**
     * Static so that the static nested writer can reach it; it is created when the class loads.
     */
    static TextFrame frame = new TextFrame( "HSQL Database Server Console", "" );

    public static void main( String[] args )
    {
        try
        {
            // If this fails, the default look and feel stays in place.
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch ( Exception e )
        {
            // Ignoriert
        }
        ResourceBundle rsc = ResourceBundle.getBundle( "spatialdbviewer_messages", Locale.getDefault() );

        frame.setSize( 800, 500 );
        frame.setLocation(150,100);
        // Closing the console ends the JVM and the server with it.
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.getInputTextArea().setFont( new Font( "Consolas", Font.PLAIN, 12 ) );
        frame.setVisible( true );

        ConnectionDialog4HSQL connDialog = new ConnectionDialog4HSQL(frame,rsc,true);
        connDialog.setLocation(250,150);
  		connDialog.setVisible( true );
  		if ( connDialog.getConnectString() == null )
  			System.exit(0);

        HsqlProperties p = new HsqlProperties();
        // Index 0 pairs the database path with its name, which is the single database this server
        // serves.
        p.setProperty( "server.database.0", connDialog.getDatabasePath() );
        p.setProperty( "server.dbname.0", connDialog.getDatabase() );

        Server server = new Server();
        try
        {
            server.setProperties( p );
            server.setSilent( false );
            // One writer takes both log and error output, so both end up in the console.
            PrintWriter pw = new PrintWriter( new MyStringWriter() );
            server.setLogWriter( pw );
            server.setErrWriter( pw );
            server.start();
            // Connects with the dialog's connect string after the server has started. A failure
            // here is only logged to the console, and the server keeps running.
            try ( Connection conn = DriverManager.getConnection( connDialog.getConnectString() ) ) {
                Statement stmt = conn.createStatement();
                stmt.execute("SET DATABASE TRANSACTION CONTROL MVCC;");
                stmt.close();
                conn.close();
            } catch ( Exception ex2 ) {
                pw.print( "Set Database Transaction: " + ex2 + "\n" );
            }

            pw.print( "Server is ready!\n" );
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
