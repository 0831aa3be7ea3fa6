/*
 * Swing window listing the elements of a JDBC Array, one numbered row each, with text from the
 * table's attribute presentation using the array's base type name. Elements that are Array,
 * Struct, Clob or SQLXML get a "..." button. actionPerformed decodes the button's name and opens a
 * nested ArrayFrame or StructFrame, or a TextFrame with the element's text. Opened child windows
 * are kept in frames and follow this window's visibility. The window stays empty until showData is
 * called.
 */
package dbviewer;

import dbutil.TableDescription;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Array;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ArrayFrame
    extends JFrame
    implements ActionListener
{
	private static final long serialVersionUID = -45110641326717434L;
	// solange es kein getTypeName() fuer Array in der JDBC API gibt, muss der Typname vom Aufrufer uebergeben werden.
    private String typeName;
    /**
     * Taken from the array in showData and passed to child windows as their type name.
     */
    private String baseTypeName;
    private TableDescription table;
    /**
     * Filled by showData; buttons refer to elements by their position in this array.
     */
    private Object[] attr;
    private Vector<JFrame> frames = new Vector<JFrame>( 5 );

    public ArrayFrame( String attrName, String typeName, TableDescription table, Component parent )
    {
        super( attrName );
        setLocationRelativeTo( parent );
        this.typeName = typeName;
        this.table = table;
    }

    public void showData( Array obj )
            throws SQLException
    {
        JPanel contentPane = new JPanel( new BorderLayout() );
        contentPane.setPreferredSize( new Dimension( 330, 1000 ) );
        setContentPane( contentPane );

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setPreferredSize( new Dimension( 330, 1000 ) );
        scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        contentPane.add( scrollPane, BorderLayout.CENTER );

        JPanel panel = new JPanel();
        // No layout manager: every component is placed with setBounds, rows 20 pixels apart
        // starting at y = 30.
        panel.setLayout( null );
        scrollPane.setViewportView( panel );

        JLabel typeLabel = new JLabel( typeName );
        typeLabel.setBounds( 10, 6, 320, 19 );
        panel.add( typeLabel );

        // A null array shows only the type label in a 330×210 window and returns before
        // setVisible, so the caller decides whether to show it.
        if ( obj == null )
        {
            setSize( 330, 210 );
            return;
        }

        baseTypeName = obj.getBaseTypeName();
        attr = (Object[]) obj.getArray();
        int n = attr.length;
        // Window height grows by 20 per element and is capped at 410. For n = 3 it is 170, and for
        // n = 20 it is 510, cut to 410. The panel's preferred height of 20n + 40 lets the scroll
        // pane reach the remaining rows.
        setSize( 370, Math.min( 20 * n + 110, 410 ) );
        panel.setPreferredSize( new Dimension( 360, 20 * n + 40 ) );
        for ( int i = 0; i < n; i++ )
        {
            JLabel label = new JLabel();
            label.setText( "" + ( i + 1 ) );
            label.setBounds( 10, 30 + 20 * i, 45, 19 );
            label.setHorizontalAlignment( SwingConstants.RIGHT );
            panel.add( label );

            final JTextField field = new JTextField();
            field.setBounds( 70, 30 + 20 * i, 190, 19 );
            field.setText( table.getAttrPres().toString( attr[ i ], baseTypeName ) );
            if ( attr[ i ] instanceof Array || attr[ i ] instanceof Struct ||
                        attr[ i ] instanceof Clob || attr[ i ] instanceof SQLXML )
            {
                final JButton goButton = new JButton();
                goButton.setBounds( 270, 30 + 20 * i, 40, 19 );
                goButton.addActionListener( this );
                // The button name is a type letter plus the zero-based index, such as "S4" for a
                // Struct in the fifth row; actionPerformed parses it back.
                String pref = attr[ i ] instanceof Array ? "A" :
                            attr[ i ] instanceof Struct ? "S" :
                                        attr[ i ] instanceof Clob ? "C" : "X";
                goButton.setText( "..." );
                goButton.setName( pref + i );
                panel.add( goButton );
            }
            panel.add( field );
        }
        setVisible( true );
    }

    public void actionPerformed( ActionEvent e )
    {
        if ( e.getSource() instanceof JButton )
        {
            JButton button = (JButton) e.getSource();
            // The first character selects the kind of window, and the rest is the element index.
            char type = button.getName().charAt( 0 );
            int index = Integer.parseInt( button.getName().substring( 1 ) );
            try
            {
                if ( type == 'S' )
                {
                    // Child windows are titled with the one-based row number and typed with this
                    // array's base type name.
                    StructFrame frame = new StructFrame( "" + ( index + 1 ), baseTypeName,
                                table, this );
                    frames.add( frame );
                    frame.showData( (Struct) attr[ index ] );
                }
                else if ( type == 'A' )
                {
                    ArrayFrame frame = new ArrayFrame( "" + ( index + 1 ), baseTypeName,
                                table, this );
                    frames.add( frame );
                    frame.showData( (Array) attr[ index ] );
                }
                else if ( type == 'C' )
                {
                    Clob clob = (Clob) attr[ index ];
                    TextFrame frame = new TextFrame( baseTypeName + "[" + ( index + 1 ) + "]",
                                clob.getSubString( 1, (int) clob.length() ), this );
                    frame.setSize( 400, 200 );
                    frames.add( frame );
                    frame.setVisible( true );
                }
                else if ( type == 'X' )
                {
                    SQLXML xml = (SQLXML) attr[ index ];
                    TextFrame frame = new TextFrame( baseTypeName + "[" + ( index + 1 ) + "]",
                                xml.getString(), this );
                    frame.setSize( 400, 200 );
                    frames.add( frame );
                    frame.setVisible( true );
                }
            }
            catch ( Exception ex )
            {
                // Failures are only printed to standard error; no window opens.
                System.err.println( "ArrayFrame.actionPerformed: " + ex );
            }
        }
    }

    /**
     * Also shows or hides every child window opened so far. The setVisible(true) call in showData
     * goes through here as well.
     */
    public void setVisible( boolean flag )
    {
        super.setVisible( flag );
        for ( int i = 0; i < frames.size(); i++ )
        {
            Frame f = frames.elementAt( i );
            f.setVisible( flag );
        }
    }
}
