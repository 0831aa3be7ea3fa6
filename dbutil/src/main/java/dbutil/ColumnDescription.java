package dbutil;

/**
 * Describes one column of a TableDescription; instances serve as the leaf nodes of the catalog
 * trees.
 */
public interface ColumnDescription {

  /**
   * getDatatype gives the type name, while getDatatypeId gives the numeric java.sql.Types code.
   */
  public String getDatatype();

  /**
   * Returns the SQL type constant as defined by java.sql.Types
   * 
   * @see java.sql.Types
   * 
   * @return int
   */
  public int getDatatypeId();

  /*
   * Returns the digits (precision) of a numeric value, or decimal digits of a
   * time type.
   */
  public int getDigits();

  /*
   * Returns the fractional digits (scale) of a numeric.
   */
  public int getFractionalDigits();

  /**
   * Returns the name of this column.
   * 
   * @return java.lang.String
   */
  public String getName();

  /**
   * Returns the order position of the column in the table.
   * 
   * @return int
   */
  public int getPosition();

  public int getPresentationWidth();

  public TableDescription getRefTable();

  public String getRefTableName();

  /**
   * Returns the table which this column belongs to.
   * 
   * @return dbutil.TableDescription
   */
  public TableDescription getTable();

  public boolean isArray();

  public boolean isForeignKey();

  public boolean isNullable();

  /*
   * returns if this columns is displayable in a JTextArea.
   */
  public boolean isPresentable();

  public boolean isPrimaryKey();

  public boolean isRaster();

  public boolean isRef();

  public boolean isSpatial();

  public boolean isStruct();

  public boolean isText();

  public boolean isTopo();

  public boolean isXML();
  
  public boolean isJSON();
  
  public boolean isJSONB();
  
  public boolean isBFile();
  
  public boolean isBLOB();
  
  public boolean isCLOB();
  
  public boolean isRowId();

  /**
   * The key flags and the referenced table name can be changed after the column has been created.
   */
  public void setForeignKey(boolean isForeignKey);

  public void setPrimaryKey(boolean isPrimaryKey);
  
  public void setRefTableName(String refTableName);
  
}
