/*
 * Builds a window that shows one row of a described table, with a name label or button, a type
 * icon and a text field for each column, placed at fixed pixel positions 20 px apart. `showTuple`
 * reads a result-set row into the `tuple` array and the fields. The buttons created in the
 * constructor carry a one-letter action code plus the column index in their name, and
 * `actionPerformed` decodes it. Each action acts on the values stored by the last `showTuple`: it
 * opens struct, array, text or raster frames, highlights a geometry on its map, jumps to a
 * referenced row or starts a raster loader. Frames opened for a row are kept in `frames`, so they
 * follow this window's visibility and are disposed when the next row is shown.
 */
package dbviewer;

import dbutil.ColumnDescription;
import dbutil.ContentMenuCellRenderer;
import dbutil.GeometryType;
import dbutil.SpatialColumnDescription;
import dbutil.TableContent;
import dbutil.TableDescription;
import dbutil.oracle.GeoRasterLoader;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import zaldetia.SpatialConnection;

/**
 *
 *	This class is a metadata-driven view onto a tuple
 *        of a relation showing an input component for each attribute
 *        according to the attribute type
 *
 */

public class TupleFrame extends JFrame implements ActionListener {

  private static final long serialVersionUID = -944609487440481631L;
private JPanel contentPane;
  private TableDescription table;
  /**
   * One text field per column, indexed like the columns of `table` and the entries of `tuple`.
   */
  private JTextField[] field;
  /**
   * Raw column values of the row last shown, zero-based; it stays null until `showTuple` runs.
   */
  private Object[] tuple;
  /**
   * Auxiliary windows opened for the current row; `showTuple` disposes and clears them.
   */
  private Vector<JFrame> frames = new Vector<JFrame>(5);
  /**
   * Null when the two-argument constructor is used; it supplies value, WKT and shape conversion
   * and the raster loader connection.
   */
  private SpatialConnection dbConn;

  public TupleFrame(TableDescription table, Component parent) {
    this(table, parent, null);
  }

  public TupleFrame(TableDescription table, Component parent, SpatialConnection conn) {
    super(table.getName());
    this.table = table;
    this.dbConn = conn;
    // Height grows by 20 px per column plus 100 px of margin, e.g. 10 columns give 460 x 300.
    setSize(460 , 20 * table.getNumOfColumns() + 100);
    setLocationRelativeTo(parent);

    contentPane = new JPanel();
    // With the null layout every component needs explicit bounds; row i sits at y = 20 + 20*i.
    contentPane.setLayout(null);

    int n = table.getNumOfColumns();
    field = new JTextField[n];

    for (int i = 0; i < n; i++) {
      // Create name label
      ColumnDescription col = table.getColumn(i);
      JLabel label = new JLabel();
      String labelText = table.getColumn(i).getName();
      label.setText(labelText);
      label.setBounds(30, 20 + 20 * i, 124, 19);
      JLabel icon = null;

      // Icon choices run in sequence and later ones win: a type icon is replaced by the
      // foreign-key icon, that by the primary-key icon, and all of them by the spatial or raster
      // icon.
      if (col.isStruct())
        icon = new JLabel(ContentMenuCellRenderer.structIcon);

      if (col.isJSON())
        icon = new JLabel(ContentMenuCellRenderer.jsonIcon);
      else if (col.isJSONB())
        icon = new JLabel(ContentMenuCellRenderer.jsonbIcon);

      else if (col.isXML())
        icon = new JLabel(ContentMenuCellRenderer.xmlIcon);
      else if (col.isArray())
        icon = new JLabel(ContentMenuCellRenderer.arrayIcon);
      else if (col.isTopo())
        icon = new JLabel(ContentMenuCellRenderer.topoIcon);
      else if (col.isBLOB())
        icon = new JLabel(ContentMenuCellRenderer.blobIcon);
      else if (col.isCLOB())
        icon = new JLabel(ContentMenuCellRenderer.clobIcon);
      else if (col.isBFile())
        icon = new JLabel(ContentMenuCellRenderer.bfileIcon);
      else if (col.isRowId())
          icon = new JLabel(ContentMenuCellRenderer.rowidIcon);

      if (col.isForeignKey()) {
        icon = new JLabel(ContentMenuCellRenderer.fkeyIcon);
        TableDescription refTab = col.getRefTable();

        if (refTab != null) {
          // Allow to go to the referenced tuple
          JButton goButton = new JButton();
          // The first character is the action code and the rest is the column index, which
          // `actionPerformed` parses back with `substring(1)`.
          goButton.setName("F" + i);
          goButton.setText("...");
          goButton.setBounds(400, 20 + 20 * i, 40, 19);
          goButton.addActionListener(this);
          contentPane.add(goButton);
        }
      }

      if (col.isPrimaryKey())
        icon = new JLabel(ContentMenuCellRenderer.keyIcon);

      // If content is long, enable invocation of browser for content for strings, structs, arrays, and refs
      if (col.isArray() || col.isStruct() || col.isRef() || (col.isText() && col.getPresentationWidth() >= 50) || col.isXML() || col.isJSON() || col.isJSONB()) {
        JButton goButton = new JButton();
        // Code letters are tested in this order: A for arrays, W for spatial, S for structs, R for
        // refs, X for XML or JSON, T for long text.
        goButton.setName((col.isArray() ? "A" : (col.isSpatial() ? "W" : (col.isStruct() ? "S" : (col.isRef() ? "R" : ((col.isXML() || col.isJSON() || col.isJSONB()) ? "X" : "T")))))  + i);
        goButton.setText("...");
        goButton.setBounds(400, 20 + 20 * i, 40, 19);
        goButton.addActionListener(this);
        contentPane.add(goButton);
      }

      // Spatial and raster columns show a button carrying the column name instead of the plain
      // label; the label is added only in the final else.
      if (col instanceof SpatialColumnDescription) {
        SpatialColumnDescription spCol = (SpatialColumnDescription) col;

        if (spCol.getGeometryType() == GeometryType.POINT)
          icon = new JLabel(ContentMenuCellRenderer.pointIcon[0]);
        else if (spCol.getGeometryType() == GeometryType.LINESTRING)
          icon = new JLabel(ContentMenuCellRenderer.lineIcon[0]);
        else icon = new JLabel(ContentMenuCellRenderer.spatialIcon[0]);

        JButton mapButton = new JButton();
        mapButton.setName("M" + i);
        mapButton.setText(spCol.getName());
        mapButton.setHorizontalAlignment(SwingConstants.LEFT);
        mapButton.setBounds(30, 20 + 20 * i, 121, 20);
        Font font = mapButton.getFont();
        // The font shrinks to 85 % with integer arithmetic, e.g. 12 pt gives 12*85/100 = 10 pt.
        Font newFont = new Font(font.getName(), font.getStyle(), font.getSize() * 85 / 100);
        mapButton.setFont(newFont); // to prevent text cut off
        mapButton.addActionListener(this);
        contentPane.add(mapButton);
      } else if (col.isRaster()) {
        icon = new JLabel(ContentMenuCellRenderer.rasterIcon);
        JButton mapButton = new JButton();
        mapButton.setName("G" + i);
        mapButton.setText(col.getName());
        mapButton.setHorizontalAlignment(SwingConstants.LEFT);
        
        mapButton.setMargin(new Insets(0,3,0,3)); // to prevent text cut off
        mapButton.setBounds(30, 20 + 20 * i, 121, 20);
        Font font = mapButton.getFont();
        Font newFont = new Font(font.getName(), font.getStyle(), font.getSize() * 85 / 100);
        mapButton.setFont(newFont); // to prevent text cut off
        mapButton.addActionListener(this);
        contentPane.add(mapButton);

        // Load button allows to load new content
        if (table.getNumOfPrimaryKeyColumns() == 1) {
          try {			// only if the Oracle class is available
            // If the class is absent, `Class.forName` throws, the catch skips the rest of the
            // block, and no load button is added.
            Class.forName("oracle.bali.ewt.access.OracleAccessibleRole");
            JButton loadButton = new JButton();
            loadButton.setName("L" + i);
            loadButton.setText("Laden");
            loadButton.setHorizontalAlignment(SwingConstants.CENTER);
            loadButton.setBounds(347, 20 + 20 * i, 45, 20);
            loadButton.setMargin(new Insets(0, 3, 0, 3)); // to prevent text cut off
            loadButton.setFont(newFont);
            loadButton.addActionListener(this);
            contentPane.add(loadButton);
          } catch (Exception e) {} // Do nothing
        }
      }
      else
        contentPane.add(label);

      if (icon != null) {
        icon.setBounds(5, 20 + 20 * i, 20, 19);
        contentPane.add(icon);
      }

      field[i] = new JTextField();
      // Width is 10 px per presentation character plus 15, capped at 235: width 8 gives 95, width
      // 30 gives 315 and is capped to 235.
      int presWidth = table.getColumn(i).getPresentationWidth()*10 + 15;
      field[i].setBounds(155, 20 + 20 * i, presWidth < 235 ? presWidth : 235, 19);
      contentPane.add(field[i]);
    }

    this.setContentPane(contentPane);
  }


  public void actionPerformed(ActionEvent e) {

    if (e.getSource() instanceof JButton) {
      JButton button = (JButton) e.getSource();
      // Decodes the button name built in the constructor, e.g. "A3" gives action A on column 3.
      char type = button.getName().charAt(0);
      int index = Integer.parseInt(button.getName().substring(1));

      try {
        // A null value disables every action for that column, foreign-key navigation included.
        if (tuple[index] == null)
          return;

        if (type == 'F') {
          // Go to the referenced tuple
          TableDescription refTab = table.getColumn(index).getRefTable();
          // Only the first primary-key column of the referenced table is matched, against the text
          // shown in this row's field.
          String refKeyName = refTab.getFirstPrimaryKeyColumn().getName();
          // One editor per referenced table is cached on the table description and reused for
          // later jumps.
          TupleFrame refEditor = refTab.getEditor();

          if (refEditor == null) {
            refEditor = new TupleFrame(refTab, this, dbConn);
            refTab.setEditor(refEditor);
          }

          ColumnDescription col = refTab.getColumn(refKeyName);
          // Table and key names are concatenated into the SQL, while the key value is bound as a
          // parameter.
          PreparedStatement stmt = refTab.getCatalog().getDbConnection().prepareStatement(
            "SELECT * FROM " + refTab.getName() + " WHERE " +	refKeyName + " = ?");
          String key = field[index].getText();

          if (col.isText())
            stmt.setString(1, key);
          else {
            try {
              // A non-text key is bound as a number after trimming, e.g. " 42 " becomes 42; text
              // that does not parse is bound as a string instead.
              stmt.setBigDecimal(1, new BigDecimal(key.trim()));
            } catch (NumberFormatException nfe) {
              stmt.setString(1, key);
            }
          }

          ResultSet record = stmt.executeQuery();

          // If no row matches, the referenced editor is left unchanged and not shown.
          if (record.next()) {
            refEditor.showTuple(record);
            record.close();
          }

          stmt.close();
          return;
        }

        // S and W open a struct frame only for `Struct` values; other values fall through to the
        // text branch below, which also accepts S and W.
        if ((type == 'S' || type == 'W') && (tuple[index] instanceof Struct)) { // show structured type in extra left pane of frame
          ColumnDescription col = table.getColumn(index);
          StructFrame frame = new StructFrame(col.getName(), col.getDatatype(), table, this);
          frames.add(frame);

          frame.showData((Struct) tuple[index]);

        } else if (type == 'R') { // dereference a ref
          ColumnDescription col = table.getColumn(index);
          StructFrame frame = new StructFrame(col.getName(), col.getDatatype(), table, this);
          frames.add(frame);

          // The ref is dereferenced through `getObject()`, and the result is shown as a struct.
          frame.showData((Struct) ((Ref) tuple[index]).getObject());
        } else if (type == 'A') { // show array in extra pane
          ColumnDescription col = table.getColumn(index);
          ArrayFrame frame = new ArrayFrame(col.getName(), col.getDatatype(), table, this);
          frames.add(frame);

          frame.showData((Array) tuple[index]);
        } else if (type == 'T' || type == 'S' || type == 'X' || type == 'W') { // show text in extra pane
          ColumnDescription col = table.getColumn(index);
          String text = "";

          if (tuple[index] != null) {
                // A CLOB supplies at most its first 100000 characters, starting at position 1.
                if (tuple[index] instanceof Clob)
                	text = ((Clob) tuple[index]).getSubString(1, 100000);
                else if (tuple[index] instanceof SQLXML) {
                	// If reading the XML fails, the text already shown in the field is used
                	// instead.
                	try {
                		SQLXML xml = (SQLXML) tuple[index];
                		text = xml.getString();
                	} catch (Exception ex) {
                		text = field[index].getText();
                	}
                }
        	  else if (type == 'W')
    	          text = dbConn.getWKTConversion().toWKT(tuple[index]);
        	  else
                	text = tuple[index].toString();
          }

          // The new window is registered in `frames` so it closes when another row is shown.
          TextFrame frame = new TextFrame(col.getName(), text, this);
          frame.setSize(400, 200);
          frames.add(frame);
          frame.setVisible(true);

        } else if (type == 'M') { // show geometry in map and highlight
          // The highlight needs a value, a map and a map frame; if any is missing, nothing
          // happens.
          SpatialColumnDescription col = (SpatialColumnDescription) table.getColumn(index);
          MapPanel map = (MapPanel) col.getMap();

          if ((tuple[index] != null) && (map != null) && (map.getFrame() != null)) {
            Object shape = table.getAttrPres().toShape(tuple[index], dbConn.getShapeConversion());
            map.highlightShape(shape);
            map.getFrame().setVisible(true);
          }
        } else if (type == 'G') { // show georaster image
          
          if (tuple[index] != null) {
             // A null result from `getRasterFrame` leaves nothing to show or track.
             JFrame rasterFrame = table.getRasterFrame(tuple[index],this);
             if (rasterFrame != null)
               {
                frames.add(rasterFrame); 
		rasterFrame.setVisible(true);
               }
          }
        } else if (type == 'L') {	 // load new content into georaster table
          if (tuple[index] != null) {
            ColumnDescription grCol = table.getColumn(index);
            ColumnDescription pkCol = table.getFirstPrimaryKeyColumn();
            // The column position is one-based, hence the minus 1, and single quotes are doubled;
            // e.g. key ID with value O'Neil gives ID='O''Neil'.
            String cond = pkCol.getName() + "='" +
              String.valueOf(tuple[pkCol.getPosition() - 1]).replace("'", "''") + "'"; // Note Zero-based numbering of Object array
            GeoRasterLoader loader = new GeoRasterLoader(contentPane,
                    dbConn, table.getName(), grCol.getName(), cond);
            loader.showDialog();
          }
        }
      } catch (Exception ex) {
        // Failures of any action are only printed to standard error, and the frame stays as it
        // was.
        System.err.println("TupleFrame.actionPerformed: " + ex);
      }
    }
  }

  /**
   * Get object from result set depending on type conversion in use.
   * @param record
   * @param i
   * @return the column value
   * @throws SQLException 
   */
  private Object getObject(ResultSet record, int i) throws SQLException {
    // With a null connection the instanceof test is false, so plain JDBC `getObject` is used; i is
    // a one-based column index.
    if (dbConn instanceof SpatialConnection)
      return dbConn.getObject(record, i);
    else
      return record.getObject(i);
  }

  /** Present the given tuple
   * @param record
   */
  public void showTuple(ResultSet record)
  {
    try {
      // Auxiliary frames opened for a previous tuple are closed before a new tuple is shown
      for (JFrame f : frames) f.dispose();

      // Clearing after disposing keeps `frames` limited to windows of the row about to be shown.
      frames.clear();
      // A fresh array per row, so `actionPerformed` never mixes values from two rows.
      tuple = new Object[table.getNumOfColumns()];

      for (int i = 0; i < table.getNumOfColumns(); i++) {
        ColumnDescription col = table.getColumn(i);

        try {
          // JDBC column indexes start at 1, while `tuple` and `field` start at 0.
          tuple[i] = getObject(record, i + 1);

          // Strings, Numbers and geometries are handled by the conversion facility of the table
          field[i].setText(table.getAttrPres().toString(tuple[i], col.getDatatype()));

          // Geometries are highlighted only for non-topology spatial columns with an envelope;
          // unlike the M button, this does not make the map frame visible.
          if (col.isSpatial() && !col.isTopo() && ((SpatialColumnDescription) col).getEnvelope() != null) {
            MapPanel map = (MapPanel) ((SpatialColumnDescription) col).getMap();

            if ((tuple[i] != null) && (map != null) && (map.getFrame() != null)) {
              Object shape = table.getAttrPres().toShape(tuple[i], dbConn.getShapeConversion());
              map.highlightShape(shape);
            }
          }
        } catch (Exception ex) {
          // Conversion to string even didn't work
          String txt = "Unsupported type: Use conversion to string instead.";
          // The placeholder also replaces the value in `tuple`, so buttons for this column then
          // act on this string.
          tuple[i] = txt;
          field[i].setText(txt);
        }
      }

      this.setVisible(true);
    } catch (Exception ex) {
      System.err.println("TupleFrame.showTuple: " + ex);
    }
  }

  public void showTuple(TableContent content, int index) {
    // Takes the row with the given index from the table content and shows it like any other result
    // set.
    showTuple(content.getRow(index));
  }

  public void setVisible(boolean flag) {
    super.setVisible(flag);

    // Auxiliary frames follow this window, so hiding it also hides every window opened for the
    // current row.
    for (JFrame f : frames) f.setVisible(flag);
  }
}
