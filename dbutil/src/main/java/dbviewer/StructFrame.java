package dbviewer;

import dbutil.TableDescription;

import java.awt.Component;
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
import javax.swing.JTextField;

/**
 * A window displaying the attributes of an SQL:1999 Structured Type.
 */
public class StructFrame extends JFrame implements ActionListener
{
   private static final long serialVersionUID = -8317952908207831759L;

// custom data
   private String typeName;
   private TableDescription table;

// runtime data
   private Struct struct;
   private Vector<JFrame> frames = new Vector<JFrame>(5);

   /**
    * Prepares the display of structure type data.
    * Every attribute of a Struct object is shown with its name and its value.
    * @param attrName the name of the attribute, the Struct object belongs to
    * @param typeName the name of the Struct type, shown if no Struct is given
    * @param table the table to get user type presentation from
    * @param parent parent window
    */
   public StructFrame(String attrName, String typeName,
                      TableDescription table, Component parent) {
      super(attrName);
      this.setLocationRelativeTo(parent);
      this.typeName = typeName;
      this.table = table;
   }

   /**
    * Creates the frame, to display the struct attribute.
    * @param struct the struct put to be shown in GUI
    * @throws SQLException if something goes wrong while accessing the database
    */
   public void showData(Struct struct) throws SQLException
   {
      JPanel contentPane = new JPanel();
      contentPane.setLayout(null);
      setContentPane(contentPane);

      setSize( 460, 110);

// add title label
      JLabel typeLabel = new JLabel(struct==null? typeName :
                                                  struct.getSQLTypeName());
      typeLabel.setBounds(10, 6, 450, 19);
      contentPane.add(typeLabel);

      // Without a Struct only the type name is shown, and this.struct stays unset, so no attribute
      // buttons exist to use it.
      if (struct == null) { this.setVisible(true); return; }
      String pref;
      this.struct = struct;
      Object[] attr = struct.getAttributes();
      int n = attr.length;
      // The height grows by 20 pixels per attribute, matching the row step below: 3 attributes
      // give 20*3+110 = 170.
      setSize( 460, 20 * n + 110);
      for ( int i = 0; i < n; i++) {
         JLabel label = new JLabel();
         // Attribute positions passed to the presentation are one-based, while attr is zero-based,
         // hence i+1.
         label.setText(table.getAttrPres().getAttributeName(struct, i+1));
         label.setBounds(10, 30 + 20 * i, 140, 19);
         contentPane.add(label);

         JTextField field = new JTextField();
         field.setBounds(155, 30 + 20 * i, 235, 19);
         field.setText( table.getAttrPres().toString(
                                              attr[i],
                                              table.getAttrPres().getAttributeType(struct, i+1))
                       );
         contentPane.add(field);

         // button prefix: type of the nested value to be shown on click
         if (attr[i] instanceof Array) pref = "A";
         else if (attr[i] instanceof Struct)   pref = "S";
         else if (attr[i] instanceof Clob)     pref = "C";
         else if (attr[i] instanceof SQLXML)   pref = "X";
         else                                  pref = null;

         if (pref != null) {
            JButton goButton = new JButton();
            goButton.setBounds(400, 30 + 20 * i, 40, 19);
            goButton.addActionListener(this);

            goButton.setText("...");
            // The name is the type letter plus the zero-based attribute index; actionPerformed
            // splits it at the first character, so "S3" opens the Struct held in attr[3].
            goButton.setName(pref+i);
            contentPane.add(goButton);
         }
      }
      this.setVisible(true);
   }

   /**
    * Dealing with the buttons visualizing fields of
    * Arrays, Structs, Lobs and XMLs.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      if ( ! (e.getSource() instanceof JButton)) return;
      JButton button = (JButton) e.getSource();
      char type = button.getName().charAt(0);
      int index = Integer.parseInt(button.getName().substring(1));
      try {
         if (type == 'S') {
            StructFrame frame = new StructFrame(
            table.getAttrPres().getAttributeName(struct, index+1),
            table.getAttrPres().getAttributeType(struct, index+1),
            table, this);
            // Registering the child lets setVisible on this frame show or hide it as well.
            frames.add(frame);
            frame.showData( (Struct) struct.getAttributes()[index]);
         } else if (type == 'A') {
            ArrayFrame frame = new ArrayFrame(
            table.getAttrPres().getAttributeName(struct, index+1),
            table.getAttrPres().getAttributeType(struct, index+1),
            table, this);
            frames.add(frame);
            frame.showData( (Array) struct.getAttributes()[index]);
         } else if (type == 'C') {
            Clob clob = (Clob)(struct.getAttributes()[index]);
            TextFrame frame = new TextFrame(
            table.getAttrPres().getAttributeName(struct, index+1),
            clob.getSubString(1, (int) clob.length()), this);
            frame.setSize(400, 200);
            frames.add(frame);
            frame.setVisible(true);
         } else if (type == 'X') {
            SQLXML xml = (SQLXML)(struct.getAttributes()[index]);
            TextFrame frame = new TextFrame(
            table.getAttrPres().getAttributeName(struct, index+1),
            xml.getString(), this);
            frame.setSize(400, 200);
            frames.add(frame);
            frame.setVisible(true);
         }
      } catch (Exception ex) {
         // Any failure while opening a nested view is only printed to standard error.
         System.err.println("StructFrame.actionPerformed: "+ex);
      }
   }

   // overridden to keep dependent frames on the screen as well
   @Override
   public void setVisible(boolean flag) {
      super.setVisible(flag);
      // Dependent frames follow this frame's visibility.
      for (JFrame f : frames) f.setVisible(flag);
   }
   
}
