/*
 * Renders Oracle values as text and expands object types and collections recursively. A Struct
 * becomes its type name with its attributes in parentheses, and an Array becomes its base type
 * with its elements in brackets. For SDO_GEOMETRY and SDO_POINT_TYPE, attribute names and types
 * come from fixed tables indexed by the attribute position, which starts at 1. Other structs get
 * generic labels.
 */
package dbutil.oracle;

import java.sql.Array;
import java.sql.Clob;
import java.sql.Struct;

import zaldetia.ShapeConversion;

/**
 * Presentation of Oracle values; knows the attributes of SDO_GEOMETRY and SDO_POINT_TYPE.
 */
public class AttributePresentation implements dbutil.AttributePresentation {
    /**
     * The entries follow the attribute order of MDSYS.SDO_GEOMETRY: position n (counted from 1)
     * maps to entry n-1, and GEOMETRY_TYPES runs parallel to GEOMETRY_NAMES.
     */
    private static final String[] GEOMETRY_NAMES = { "SDO_GTYPE", "SDO_SRID", "SDO_POINT", "SDO_ELEM_INFO", "SDO_ORDINATES" };
    private static final String[] GEOMETRY_TYPES = { "NUMBER", "NUMBER", "MDSYS.SDO_POINT_TYPE",
            "MDSYS.SDO_ELEM_INFO_ARRAY", "MDSYS.SDO_ORDINATE_ARRAY" };
    private static final String[] POINT_NAMES = { "X", "Y", "Z" };

    /**
     * @param index the attribute index, starting with 1
     */
    public String getAttributeName(Struct obj, int index) {
        // An index past the table, such as 6 for SDO_GEOMETRY, throws
        // ArrayIndexOutOfBoundsException, which is caught, so the result is "Attribute 6"; a
        // failing getSQLTypeName ends the same way.
        try {
            if (obj.getSQLTypeName().equals("MDSYS.SDO_GEOMETRY"))
                return GEOMETRY_NAMES[index - 1];
            if (obj.getSQLTypeName().equals("MDSYS.SDO_POINT_TYPE"))
                return POINT_NAMES[index - 1];
        } catch (Exception ex) {
        }
        return "Attribute " + index;
    }

    /**
     * @param index the attribute index, starting with 1
     */
    public String getAttributeType(Struct obj, int index) {
        // The same lookup as for names: every SDO_POINT_TYPE attribute is a NUMBER, while unknown
        // structs and failures give "Unknown Type".
        try {
            if (obj.getSQLTypeName().equals("MDSYS.SDO_GEOMETRY"))
                return GEOMETRY_TYPES[index - 1];
            if (obj.getSQLTypeName().equals("MDSYS.SDO_POINT_TYPE"))
                return "NUMBER";
        } catch (Exception ex) {
        }
        return "Unknown Type";
    }

    public String toString(Object atr, String typeName) {
        try {
            if (atr == null)
                return "null";
            if (atr instanceof Struct) {
                Struct struct = (Struct) atr;
                // For example, a point geometry prints as MDSYS.SDO_GEOMETRY(2001, 4326,
                // MDSYS.SDO_POINT_TYPE(1, 2, null), null, null). Nested values receive the outer
                // typeName, so a nested value that fails shows that name in its place.
                StringBuilder sb = new StringBuilder(struct.getSQLTypeName()).append("(");
                Object[] attrs = struct.getAttributes();
                for (int i = 0; i < attrs.length; i++)
                    sb.append(i > 0 ? ", " : "").append(toString(attrs[i], typeName));
                return sb.append(")").toString();
            }
            if (atr instanceof Array) {
                // An array that can't be read as Object[] ends in the catch, and the whole value
                // shows as typeName.
                Object[] values = (Object[]) ((Array) atr).getArray();
                StringBuilder sb = new StringBuilder(((Array) atr).getBaseTypeName()).append("[");
                for (int i = 0; i < values.length; i++)
                    sb.append(i > 0 ? ", " : "").append(toString(values[i], typeName));
                return sb.append("]").toString();
            }
            if (atr instanceof Clob)
                return ((Clob) atr).getSubString(1, (int) ((Clob) atr).length());
            if (atr instanceof byte[])
                return "[" + typeName + "]";
            return atr.toString();
        } catch (Exception ex) {
            // Any failure gives the type name.
            return typeName;
        }
    }

    public Object getValue(Object atr, String typeName) {
        return toString(atr, typeName);
    }

    public Object toShape(Object geom, ShapeConversion sc) {
        // Converting the geometry is left entirely to sc.
        return sc.toShape(geom);
    }
}
