/*
 * Declares operations for presenting database values: naming and typing Struct attributes by
 * index, converting values to shapes, quoting values as text, and reading named values.
 */
package dbutil;

import java.sql.Struct;

import zaldetia.ShapeConversion;

/**
* AttributePresentation interface defines attribute and geometry presentation
*/
public interface AttributePresentation {
  public String getAttributeName ( Struct obj, int index );
  public String getAttributeType ( Struct obj, int index );
  public Object toShape ( Object obj, ShapeConversion sc );
  public String toString ( Object obj, String quote );
  public Object getValue ( Object obj, String name );
}
