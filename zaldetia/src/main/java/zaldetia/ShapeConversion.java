package zaldetia;

import java.awt.geom.Rectangle2D;

/**
 * Conversion of database specific shapes
 * 
 */
public interface ShapeConversion {
	/**
	 * Bounding rectangle of a database specific shape.
	 */
	public Rectangle2D toRectangle2D(Object shape);
	/**
	 * Takes and returns Object, so type mismatches surface only at run time.
	 */
	public Object toShape(Object shape);
}
