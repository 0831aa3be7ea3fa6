/*
 * Turns values from databases without spatial types into display text. Null becomes "null", a CLOB
 * its whole text, a byte array its type name in brackets, and anything else its toString. Struct
 * attributes get fixed generic labels, and getValue returns the same text as toString.
 */
package dbutil.generic;

import java.sql.Clob;
import java.sql.Struct;

import zaldetia.ShapeConversion;

/**
 * Presentation of the values of databases without spatial types.
 */
public class AttributePresentation implements dbutil.AttributePresentation {

    public String getAttributeName(Struct attribute, int index) {
        return "Attribute";
    }

    public String getAttributeType(Struct attribute, int index) {
        return "Unknown Type";
    }

    public String toString(Object atr, String typeName) {
        // Any failure, for example while reading a CLOB, falls back to the type name.
        try {
            if (atr == null)
                return "null";
            if (atr instanceof Clob)
                return ((Clob) atr).getSubString(1, (int) ((Clob) atr).length());
            if (atr instanceof byte[])
                return "[" + typeName + "]";
            return atr.toString();
        } catch (Exception ex) {
            return typeName;
        }
    }

    public Object getValue(Object atr, String typeName) {
        return toString(atr, typeName);
    }

    public Object toShape(Object geom, ShapeConversion sc) {
        // Without a conversion there is no shape, so null is returned.
        return sc == null ? null : sc.toShape(geom);
    }
}
