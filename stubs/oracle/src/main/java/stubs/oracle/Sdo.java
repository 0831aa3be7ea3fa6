/*
 * Stand-in for Oracle Spatial's object types (no Oracle server can be had here): the
 * MDSYS.SDO_GEOMETRY, SDO_POINT_TYPE, SDO_ELEM_INFO_ARRAY and SDO_ORDINATE_ARRAY values as
 * Oracle's JDBC driver returns them (java.sql.Struct and java.sql.Array of BigDecimal), and
 * their constructor functions, registered in H2 by init.sql.
 */
package stubs.oracle;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Struct;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

public class Sdo {

	/** An Oracle object value (named type with its attributes) */
	public static class SdoStruct implements Struct, Serializable {
		private static final long serialVersionUID = 1L;
		private final String typeName;
		private final Object[] attributes;

		public SdoStruct(String typeName, Object... attributes) {
			this.typeName = typeName;
			this.attributes = attributes;
		}

		@Override
		public String getSQLTypeName() {
			return typeName;
		}

		@Override
		public Object[] getAttributes() {
			return attributes;
		}

		@Override
		public Object[] getAttributes(Map<String, Class<?>> map) {
			// The type map is ignored here, unlike a JDBC driver, which uses it to map the
			// attributes of user-defined types.
			return attributes;
		}

		@Override
		public String toString() {
			StringBuilder s = new StringBuilder(typeName).append("(");
			for (int i = 0; i < attributes.length; i++)
				s.append(i > 0 ? ", " : "").append(attributes[i] == null ? "NULL" : attributes[i]);
			return s.append(")").toString();
		}
	}

	/** An Oracle VARRAY of numbers or of objects */
	public static class SdoArray implements Array, Serializable {
		private static final long serialVersionUID = 1L;
		private final String typeName;
		private final Object[] values;

		public SdoArray(String typeName, Object[] values) {
			this.typeName = typeName;
			this.values = values;
		}

		@Override
		public String getBaseTypeName() {
			return values instanceof BigDecimal[] ? "NUMBER" : "MDSYS.SDO_DIM_ELEMENT";
		}

		@Override
		public int getBaseType() {
			return values instanceof BigDecimal[] ? Types.NUMERIC : Types.STRUCT;
		}

		@Override
		public Object getArray() {
			return values.clone();
		}

		@Override
		public Object getArray(Map<String, Class<?>> map) {
			return getArray();
		}

		@Override
		public Object getArray(long index, int count) {
			return Arrays.copyOfRange(values, (int) index - 1, (int) index - 1 + count);
		}

		@Override
		public Object getArray(long index, int count, Map<String, Class<?>> map) {
			return getArray(index, count);
		}

		@Override
		public ResultSet getResultSet() throws SQLException {
			// Every getResultSet variant ends here and throws, whereas Oracle's driver returns the
			// elements as rows holding each index and value.
			throw new SQLFeatureNotSupportedException("not modelled by the Oracle stand-in");
		}

		@Override
		public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
			return getResultSet();
		}

		@Override
		public ResultSet getResultSet(long index, int count) throws SQLException {
			return getResultSet();
		}

		@Override
		public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
			return getResultSet();
		}

		/**
		 * Does nothing, so the array stays usable afterwards, whereas under JDBC any call other
		 * than free then throws.
		 */
		@Override
		public void free() {
		}

		@Override
		public String toString() {
			StringBuilder s = new StringBuilder(typeName).append("(");
			for (int i = 0; i < values.length; i++)
				s.append(i > 0 ? ", " : "").append(values[i]);
			return s.append(")").toString();
		}
	}

	public static Object geometry(BigDecimal gtype, BigDecimal srid, Object point, Object elemInfo, Object ordinates) {
		return new SdoStruct("MDSYS.SDO_GEOMETRY", gtype, srid, point, elemInfo, ordinates);
	}

	public static Object point(BigDecimal x, BigDecimal y, BigDecimal z) {
		return new SdoStruct("MDSYS.SDO_POINT_TYPE", x, y, z);
	}

	public static Object elemInfoArray(BigDecimal... values) {
		return new SdoArray("MDSYS.SDO_ELEM_INFO_ARRAY", values);
	}

	public static Object ordinateArray(BigDecimal... values) {
		return new SdoArray("MDSYS.SDO_ORDINATE_ARRAY", values);
	}

	public static Object dimElement(String name, BigDecimal lower, BigDecimal upper, BigDecimal tolerance) {
		return new SdoStruct("MDSYS.SDO_DIM_ELEMENT", name, lower, upper, tolerance);
	}

	public static Object dimArray(Object... elements) {
		return new SdoArray("MDSYS.SDO_DIM_ARRAY", elements);
	}
}
