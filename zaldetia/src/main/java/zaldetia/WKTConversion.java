package zaldetia;

/**
 * Conversion of database specific shapes to Well Known Text
 * 
 *
 */
public interface WKTConversion {
	/**
	 * Well Known Text for a database specific shape passed in untyped as Object.
	 */
	public String toWKT(Object shape);
}
