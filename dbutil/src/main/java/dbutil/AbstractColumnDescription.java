/*
 * Describes one database column, filled once by a constructor from either query ResultSetMetaData
 * or a catalog metadata row, then read through getters. Both constructors sort the type into
 * flags, set digits and scale, and derive a display width kept between 1 and 50. Primary key,
 * foreign key and referenced table name are set afterwards through setters. getRefTable then
 * resolves that name through the owning table's catalog and caches the result.
 */
package dbutil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
* Abstract column description - specific implementations are in the derived classes.
*/
public abstract class AbstractColumnDescription implements ColumnDescription {
  protected TableDescription table;            // table it belongs to
  protected String name;                       // column name
  /**
   * The flags below mix tests on this JDBC type code with tests on the upper-cased type name.
   */
  protected int datatypeId;                    // column datatype code ( java.sql.Types )
  protected String datatype;                   // column datatype as string
  /**
   * Both constructors copy datatype into this field; the first does so after adding the REF
   * prefix. getDatatype and toString use this field, not datatype.
   */
  protected String presDatatype;               // presentation datatype as string
  protected int presWidth;                     // presentation width
  /**
   * digits and scale stay 0 for BLOB, CLOB and XML columns, because both constructors skip the
   * precision lookup for them.
   */
  protected int digits = 0;                    // digits
  protected int scale = 0;                     // fractional digits
  protected int position;                      // position
  protected boolean isNullable;                // is nullable
  protected boolean isPresentable;             // is presentable
  protected boolean isPrimaryKey = false;      // is table primary key field
  protected boolean isForeignKey = false;      // is table foreign key field
  /**
   * Set only by setRefTableName. getRefTable resets it to null when the name can't be resolved to
   * a usable table, which also removes the arrow from toString.
   */
  protected String refTableName;               // name of referenced table in case of foreign Key 
  /**
   * Cache filled on the first successful getRefTable call.
   */
  protected TableDescription refTable;         // reference table in case of foreign Key
  protected boolean isArray;                   // has array type
  protected boolean isRef;                     // has REF type
  protected boolean isRaster;                  // has Raster type
  protected boolean isSpatial = false;         // has Spatial type
  protected boolean isStruct;                  // has user defined type
  protected boolean isText;                    // is text ( CHAR, VARCHAR )
  protected boolean isTopo;                    // has topology type
  protected boolean isXML;                     // has XML type
  protected boolean isJSON;                    // has JSON type
  protected boolean isJSONB;                   // has JSONB type
  protected boolean isBFile;                   // has BFILE type
  protected boolean isBLOB;                    // has BLOB type
  protected boolean isCLOB;                    // has CLOB type
  protected boolean isRowId;                   // isRowid type
  protected boolean isAutoIncremented;         // is autoincremented

  /**
   * Builds the description from column number column of a result's metadata; JDBC metadata columns
   * are 1-based, and the same number becomes position.
   */
  @SuppressWarnings("unused")
  public AbstractColumnDescription ( TableDescription table, ResultSetMetaData meta, int column, Connection dbConn ) throws SQLException {
    this.table = table;
    name = meta.getColumnLabel( column );
    position = column;
    isNullable = meta.isNullable( column ) == ResultSetMetaData.columnNullable;
    datatype = meta.getColumnTypeName( column );
    
    // A null type name becomes "***", so the toUpperCase and startsWith calls below never run on
    // null.
    datatype = datatype != null ? datatype : "***";
    datatypeId = meta.getColumnType( column );

    // classify type
    String upType=datatype.toUpperCase();
    // These flags come from the type code, while BFILE, text and presentable below are judged from
    // name prefixes, so VARCHAR2 and NVARCHAR2 both count as text.
    isArray = datatypeId == Types.ARRAY;
    isXML = datatypeId == Types.SQLXML;
    isStruct = datatypeId == Types.STRUCT;
    isRef = datatypeId == Types.REF;
    isBLOB = datatypeId == Types.BLOB;
    isCLOB = datatypeId == Types.CLOB;
    isRowId = datatypeId == Types.ROWID;
    isAutoIncremented = meta.isAutoIncrement( column );

    isBFile = upType.equals( "BFILE" );
    isText = upType.startsWith( "VARCHAR" ) || upType.startsWith( "CHAR" ) || upType.startsWith( "NCHAR" ) || 
             upType.startsWith( "NVARCHAR" ) || upType.startsWith( "TEXT" ) || upType.startsWith( "BPCHAR" ) || isCLOB || isXML;
    // Only text types and names starting with NUM, TIME, DATE, ROWID or BOOLEAN are presentable; a
    // name such as BLOB or GEOMETRY is not.
    isPresentable = isText || upType.startsWith( "NUM" ) || upType.startsWith( "TIME" ) || upType.startsWith( "DATE" ) || upType.startsWith( "ROWID" ) || upType.startsWith( "BOOLEAN" );

    // The prefix is added before presDatatype copies datatype, so a REF column shows as "REF "
    // plus its type name.
    if( isRef )
      datatype = "REF " + datatype;
      
    // make presentation datatype name
    presDatatype = datatype;
    
    // define digits
    if( !isBLOB && !isCLOB && !isXML ) {
      digits = meta.getPrecision( column );
      scale = meta.getScale( column );
    }
    
    // A precision of Integer.MAX_VALUE counts as no precision. toString then prints no
    // parentheses, and the width falls back to the type defaults.
    if( digits == Integer.MAX_VALUE )
      digits = 0;
      
    // define presentation width
    presWidth = 25;
    // Text columns use the display size, TIME and DATE prefixes use 22, the exact name BOOLEAN
    // uses 5, and other types use their digits, or 25 when there are none.
    if( isText )
      presWidth = meta.getColumnDisplaySize( column );
    else if( upType.startsWith( "TIME" ) || upType.startsWith( "DATE" ) )
      presWidth = 22;
    else if( upType.equals( "BOOLEAN" ) )
      presWidth = 5;
    else if( digits > 0 )
      presWidth = digits;

    // Wide columns are compressed: 100 becomes 40 + 7 + 1 = 48, 20 becomes (20 + 10) / 2 = 15, and
    // 10 or less stays as is; 1000 gives 40 + 30 + 1 = 71 and is then capped to 50.
    if( presWidth > 40 )
      presWidth = 40 + (int) Math.sqrt( presWidth - 40 ) + 1;
    else if( presWidth > 10 )
      presWidth = ( presWidth + 10 ) / 2;
    
    if( presWidth > 50 )
      presWidth = 50;
    
    // A zero or negative width, such as a display size of 0, falls back to 25.
    if( presWidth <= 0 )
      presWidth = 25;
      
  }

  /**
   * Builds the description from the current row of a catalog result set, read by the labels
   * DatabaseMetaData.getColumns uses; the caller must first place the cursor on that row.
   */
  public AbstractColumnDescription( TableDescription table, ResultSet meta, Connection dbConn ) throws SQLException {
    this.table = table;
    name = meta.getString( "COLUMN_NAME" );
    position = meta.getInt( "ORDINAL_POSITION" );
    // Only the exact string "YES" counts, so "NO" and an empty value both mean not nullable.
    isNullable = "YES".equals( meta.getString( "IS_NULLABLE" ) );

    datatype = meta.getString( "TYPE_NAME" );
    datatypeId = meta.getInt( "DATA_TYPE" );
    
    String upType=datatype.toUpperCase();
    // Here LOB and XML come from exact type names rather than type codes, and the array, REF,
    // struct, rowid and BFILE flags keep their default false. Only VARCHAR and CHAR prefixes count
    // as text, and BOOLEAN does not make a column presentable.
    isBLOB = "BLOB".equals( upType );
    isCLOB = "CLOB".equals( upType );
    isXML = "XML".equals( upType );
    isText = upType.startsWith( "VARCHAR" ) || upType.startsWith( "CHAR" ) || isCLOB || isXML;
    isPresentable = isText || upType.startsWith( "NUM" ) || upType.startsWith( "TIME" ) || upType.startsWith( "DATE" ) || upType.startsWith( "ROWID" );
    isAutoIncremented = "YES".equals( meta.getString( "IS_AUTOINCREMENT" ) );
      
    // make presentation datatype name
    presDatatype = datatype;
    
    // define digits
    if( !isBLOB && !isCLOB && !isXML ) {
      // Scale comes from DECIMAL_DIGITS and digits from COLUMN_SIZE; for text the same COLUMN_SIZE
      // later sets the width.
      scale = meta.getInt( "DECIMAL_DIGITS" );
      digits = meta.getInt( "COLUMN_SIZE" );
    }

    if( digits == Integer.MAX_VALUE )
      digits = 0;
      
    // define presentation width
    presWidth = 25;
    // Same width rules as the other constructor: VARCHAR(255) gives 40 + 14 + 1 = 55, which is
    // capped to 50.
    if( isText )
      presWidth = meta.getInt( "COLUMN_SIZE" );
    else if( upType.startsWith( "TIME" ) || upType.startsWith( "DATE" ) )
      presWidth = 22;
    else if( upType.equals( "BOOLEAN" ) )
      presWidth = 5;
    else if( digits > 0 )
      presWidth = digits;

    if( presWidth > 40 )
      presWidth = 40 + (int) Math.sqrt( presWidth - 40 ) + 1;
    else if( presWidth > 10 )
      presWidth = ( presWidth + 10 ) / 2;
    
    if( presWidth > 50 )
      presWidth = 50;
    
    if( presWidth <= 0 )
      presWidth = 25;
      
  }

  public String getDatatype() {
    return presDatatype;
  }
  
  public int getDatatypeId() {
    return datatypeId;
  }

  public int getDigits() {
    return digits;
  }
  
  public int getFractionalDigits() {
    return scale;
  }
  
  public String getName() {
    return name;
  }
  
  public int getPosition() {
    return position;
  }
  
  public int getPresentationWidth() {
    return presWidth;
  }
  
  /**
   * Resolves only for foreign key columns that have a name set. If the catalog lacks the table, or
   * that table's primary key doesn't have exactly one column, both the cache and the name are
   * cleared, so later calls return null at once. A missing catalog returns null without clearing,
   * so a later call can try again.
   */
  public TableDescription getRefTable() {
    if( !isForeignKey )
      return null;
    if( refTable != null )
      return refTable;
    if( refTableName == null )
      return null;
    TableCatalog catalog = table.getCatalog();
    if( catalog == null )
      return null;
    refTable = catalog.getTableByName( refTableName );
    if( refTable == null )
      refTableName = null;
    else if( refTable.getNumOfPrimaryKeyColumns() != 1 ) { //ignored
      refTable = null;
      refTableName = null;
    }
    return refTable;
  }

  public String getRefTableName() {
    return refTableName;
  }

  public TableDescription getTable() {
    return table;
  }
  
  public boolean isArray() {
    return isArray;
  }

  public boolean isForeignKey() {
    return isForeignKey;
  }
  
  public boolean isNullable() {
    return isNullable;
  }

  public boolean isPresentable() {
    return isPresentable;
  }
  
  public boolean isPrimaryKey() {
    return isPrimaryKey;
  }
  
  public boolean isRaster() {
    return isRaster;
  }
  
  public boolean isRef() {
    return isRef;
  }
  
  public boolean isSpatial() {
    return isSpatial;
  }
  
  public boolean isStruct() {
    return isStruct;
  }
  
  public boolean isText() {
    return isText;
  }

  public boolean isTopo() {
    return isTopo;
  }
  
  public boolean isXML() {
    return isXML;
  }
  
  public boolean isJSON() {
    return isJSON;
  }
  
  public boolean isJSONB() {
    return isJSONB;
  }
  
  public boolean isBFile() {
    return isBFile;
  }

  public boolean isBLOB() {
    return isBLOB;
  }

  public boolean isCLOB() {
    return isCLOB;
  }

  public boolean isRowId() {
    return isRowId;
  }

  public void setPrimaryKey( boolean v ) {
    isPrimaryKey = v;
  }

  public void setRefTableName( String name ) {
    refTableName = name;
  }

  public void setForeignKey( boolean v ) {
    isForeignKey = v;
  }

  public String toString() {
    String res = name + ": " + ( isNullable && !isPrimaryKey ? "\u25CB " : "" ) + presDatatype + ( digits > 0 ? "(" + digits + ( scale == 0 ? "" : "," + scale ) + ")" : "" );
      
    if( refTableName != null )
      res = res + " \u2192 " + refTableName;
    if( isAutoIncremented )
      res = res + " (+)";
    return res;
  }
  
}
