/*
 * Picks a tree icon for each catalog node by its kind, and keeps the default icon that
 * DefaultTreeCellRenderer sets when no rule fits. getTreeCellRendererComponent lets the superclass
 * prepare the label first and then chooses an icon. Catalogs and catalog providers get the
 * database icon. A table gets the icon of its first spatial column's geometry, or else the table
 * or view icon. Columns are passed to columnIcon. geometryIcon returns a pair, so one choice
 * serves both a column ([0]) and the table that holds it ([1]).
 */
package dbutil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the catalog tree with an icon by their kind: databases, tables and views,
 * and columns by their type and key marks. The icons are placeholders (the art is missing).
 */
public class ContentMenuCellRenderer extends DefaultTreeCellRenderer {
  private static final long serialVersionUID = 1L;

  /**
   * All icons are loaded once, when the class is initialised, and every renderer shares them.
   */
  public static ImageIcon dbIcon = icon("db");
  public static ImageIcon tableIcon = icon("table");
  public static ImageIcon viewIcon = icon("view");
  public static ImageIcon columnIcon = icon("column");
  public static ImageIcon keyIcon = icon("key");
  public static ImageIcon fkeyIcon = icon("fkey");
  public static ImageIcon structIcon = icon("struct");
  public static ImageIcon jsonIcon = icon("json");
  public static ImageIcon jsonbIcon = icon("jsonb");
  public static ImageIcon xmlIcon = icon("xml");
  public static ImageIcon arrayIcon = icon("array");
  public static ImageIcon topoIcon = icon("topo");
  public static ImageIcon blobIcon = icon("blob");
  public static ImageIcon clobIcon = icon("clob");
  public static ImageIcon bfileIcon = icon("bfile");
  public static ImageIcon rowidIcon = icon("rowid");
  public static ImageIcon rasterIcon = icon("raster");
  /** [0] for a column, [1] for a table with such a column */
  public static ImageIcon[] pointIcon = { icon("point"), icon("point_table") };
  public static ImageIcon[] lineIcon = { icon("line"), icon("line_table") };
  public static ImageIcon[] spatialIcon = { icon("spatial"), icon("spatial_table") };

  /**
   * Resolves "icons/<name>.png" relative to this class's package; for example, "key" gives
   * icons/key.png beside ContentMenuCellRenderer.class.
   */
  private static ImageIcon icon(String name) {
    return new ImageIcon(ContentMenuCellRenderer.class.getResource("icons/" + name + ".png"));
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
      boolean leaf, int row, boolean hasFocus) {
    // The superclass call sets text, colours and its own leaf or folder icon first; setIcon below
    // replaces that icon only when a rule fits, so other nodes keep the default.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    Icon icon = null;
    if (value instanceof TableCatalog || value instanceof ComposedTableCatalog || value instanceof TableCatalogProvider)
      icon = dbIcon;
    else if (value instanceof TableDescription) {
      TableDescription table = (TableDescription) value;
      // Only the first spatial column decides a table's icon: if column 0 is a POINT, the table
      // shows point_table even when later spatial columns are lines.
      if (table.getNumOfSpatialColumns() > 0)
        icon = geometryIcon(table.getSpatialColumn(0))[1];
      else
        icon = table.getType().equals(TableDescription.TABLE_TYPE) ? tableIcon : viewIcon;
    } else if (value instanceof ColumnDescription)
      icon = columnIcon((ColumnDescription) value);
    if (icon != null)
      setIcon(icon);
    return this;
  }

  /**
   * Only POINT and LINESTRING have their own pairs; every other geometry type, such as MULTIPOINT
   * or GEOMETRY, falls to the generic spatial pair.
   */
  private ImageIcon[] geometryIcon(SpatialColumnDescription col) {
    if (col.getGeometryType() == GeometryType.POINT)
      return pointIcon;
    if (col.getGeometryType() == GeometryType.LINESTRING)
      return lineIcon;
    return spatialIcon;
  }

  /**
   * The checks run in order and the first match wins, so key marks outrank the data type. For
   * example, a primary key column that is also spatial shows keyIcon, and a column that is both
   * primary and foreign key shows keyIcon, not fkeyIcon.
   */
  private Icon columnIcon(ColumnDescription col) {
    if (col.isPrimaryKey())
      return keyIcon;
    if (col.isForeignKey())
      return fkeyIcon;
    if (col instanceof SpatialColumnDescription)
      return geometryIcon((SpatialColumnDescription) col)[0];
    if (col.isRaster())
      return rasterIcon;
    if (col.isTopo())
      return topoIcon;
    if (col.isJSON())
      return jsonIcon;
    if (col.isJSONB())
      return jsonbIcon;
    if (col.isXML())
      return xmlIcon;
    if (col.isArray())
      return arrayIcon;
    if (col.isStruct())
      return structIcon;
    if (col.isBLOB())
      return blobIcon;
    if (col.isCLOB())
      return clobIcon;
    if (col.isBFile())
      return bfileIcon;
    if (col.isRowId())
      return rowidIcon;
    // Columns with none of the marks above get the plain column icon.
    return columnIcon;
  }
}
