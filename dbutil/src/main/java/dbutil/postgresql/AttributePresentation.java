/*
 * Turns PostgreSQL column values into display strings and copy values. Binary, raster and XML
 * content is replaced by short placeholders, and PostGIS geography and geometry objects are
 * unwrapped to their values. Any exception while formatting yields the type name instead.
 */
package dbutil.postgresql;

import java.sql.Struct;

import net.postgis.jdbc.PGgeography;
import net.postgis.jdbc.PGgeometry;
import net.postgis.jdbc.geometry.Geometry;

import zaldetia.ShapeConversion;

public class AttributePresentation implements dbutil.AttributePresentation {
	
    /**
     * Both methods return fixed labels whatever the struct or index.
     */
    public String getAttributeName(Struct attribute, int index) {
        return "Attribute";
    }
	
    public String getAttributeType(Struct attribute, int index) {
        return "Unknown Type";
    }
    
    private String toString(Geometry g) {
    	return g.getTypeString() + " " + g.getValue();
    }

    /**
     * Checks run in order: null first, then the type name for bytea, raster and xml, then the
     * PostGIS wrapper class. Geometry display text carries a label, for example "GEOMETRY: "
     * followed by the value.
     */
    public String toString(Object atr, String typeName) {
    	try {
            if (atr == null)
                return "null";
	    	if (typeName.equals("bytea"))
	    		return "[bytea]";
	    	if (typeName.equals("raster"))
	    		return "[raster]";
	    	if (typeName.equals("xml"))
	    		return "[xml]";
	    	if (atr instanceof PGgeography)
	    		return "GEOGRAPHY: " + ((PGgeography)atr).getValue();
	    	else if (atr instanceof PGgeometry)
	    		return "GEOMETRY: " + ((PGgeometry)atr).getValue();
	    	return atr.toString();
	    	
	    } catch (Exception ex) {
	    	return typeName;
	    }
    }

    /**
     * Follows the same order as toString, but xml values pass through as text and geometry values
     * have no label.
     */
    public Object getValue(Object atr, String typeName) {
    	try {
            if (atr == null)
                return "null";
	    	if (typeName.equals("bytea"))
	    		return "[bytea]";
	    	if (typeName.equals("raster"))
	    		return "[raster]";
	    	if (atr instanceof PGgeography)
	    		return ((PGgeography)atr).getValue();
	    	else if (atr instanceof PGgeometry)
	    		return ((PGgeometry)atr).getValue();
	    	return atr.toString();
	    } catch (Exception ex) {
	    	return typeName;
	    }
    }
    
    /**
     * Delegates entirely to the given ShapeConversion.
     */
    public Object toShape(Object geom, ShapeConversion sc) {
        return sc.toShape(geom);
    }
}
