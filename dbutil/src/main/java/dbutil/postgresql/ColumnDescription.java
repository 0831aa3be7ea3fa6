/*
 * Refines the generic column metadata for PostgreSQL types by setting type flags and display
 * widths, then registers the column with its table.
 */
package dbutil.postgresql;

import dbutil.AbstractColumnDescription;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ColumnDescription extends AbstractColumnDescription {
	
	public ColumnDescription(dbutil.TableDescription table, ResultSetMetaData meta, int index, Connection dbConn)
		throws SQLException {
		super(table, meta, index, dbConn);
		// Text columns take their width in digits from the driver's display size.
		if (isText)
            digits = meta.getColumnDisplaySize(index);
		if (isArray) {
			// Drops the first character of the array type name, so _int4 is shown as array int4.
			presDatatype = "array " + datatype.substring(1);
			presWidth = 50;
		}
		if (datatypeId == Types.OTHER) { // composite
			isStruct = true;
			presWidth = 50;
		}
		// Only geometry and geography are marked spatial. json, jsonb, raster, xml and bool get
		// their own flags or widths.
		if (datatype.equals("geometry"))
			isSpatial = true;
		else if (datatype.equals("geography"))
			isSpatial = true;
		else if ((datatype.equals("json"))) {
            isJSON = true;
			presWidth = 50;
		}
		else if ((datatype.equals("jsonb"))) {
            isJSONB = true;
			presWidth = 50;
		}
		else if (datatype.equals("raster")) {
			isRaster = true;
			presWidth = 10;
		}
		else if (datatype.equals("xml")) {
			isXML = true;
			presWidth = 10;
		}
		else if (datatype.equals("bool"))
			presWidth = 5;

        // Registration comes last so that addColumn sees the final primary-key and spatial flags.
        if (table != null)
            table.addColumn(this);
    }
}
