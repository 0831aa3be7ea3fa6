package zaldetia.generic;

import zaldetia.AbstractSpatialConnection;

/**
 * A spatial connection without any conversions, for databases without spatial types
 * (Apache Derby, H2, HSQLDB, ...).
 */
public class SpatialConnection4Generic extends AbstractSpatialConnection {

	/**
	 * Adds no conversions of its own beyond those of the base class.
	 */
	public SpatialConnection4Generic() {
		super();
	}
}
