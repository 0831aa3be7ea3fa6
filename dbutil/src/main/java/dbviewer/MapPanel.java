package dbviewer;

import dbutil.SpatialColumnDescription;
import dbutil.TableContent;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;

import zaldetia.SpatialResultSet;

/**
 * This class implements a map visualization of geometry objects.
 */
public class MapPanel extends JPanel {
	private static final long serialVersionUID = 8045722837727256771L;

	/** The frame holding the map visualization */ 
	private Frame frame;

	/** The collection of all objects to be drawn */ 
	private Vector<Object> coll;
	
	/** The envelope of all objects */
	private Rectangle2D env;
	
	/** The initial affine transformation */
	private AffineTransform initialAT;
	
	/** The current affine transformation */
	private AffineTransform currAT;
	
	/** The possible combinations of affine transformations for horizontal/vertical flip of the 
	 * image */
	private AffineTransformOp[][] rasterAT;
	/** The color used to paint unselected regions in area drawing mode. */
	private final Color FILL_COLOR = new Color(180, 250, 110, 160);
	/** The color used to paint the highlighted region in area drawing mode. */
	private final Color HFILL_COLOR = new Color(250, 210, 110, 160);
	
	/** The image containing only the lines of all geometries */
	private BufferedImage lineBuffer = null;
	
	/** The image containing the fill colors of all geometries */
	private BufferedImage areaBuffer = null;
	
	/**
	 * width and height record the size used for the last transform and buffers. A change in the
	 * panel size triggers a rebuild.
	 */
	private boolean fill = true;
	private boolean flipX = false;
	private boolean flipY = false;
	private int width;
	private int height;
	private Object highlightGeom = null;
	

 /**
 * Constructor. The geometries of the columns cols in content are visualized.     
 */
	public MapPanel(Frame frame, TableContent content, SpatialColumnDescription[] cols) { 
		super();
		this.frame = frame;
		setName("MapPanel");
		setLayout(null);
		setBackground(Color.white);
		// Get the total envelope of all geometries of all geometric columns
		for (int i=0; i<cols.length; i++) {
			// Columns with a null envelope are skipped. The first non-null envelope is cloned so
			// that later add() calls do not alter the column's own envelope.
			if (env == null) {
				if (cols[i].getEnvelope() != null)
					env = (Rectangle2D)cols[i].getEnvelope().clone();
			}
			else if (cols[i].getEnvelope() != null)
				env.add(cols[i].getEnvelope());
			// See, if there is any other geometric column already with a map visualization.
			// If so, place the new map frame relative to it and hide that one 
			if (cols[i].getMap() != null) {
				// Any existing map of a column must be a MapPanel. Its frame is hidden and the new
				// frame is positioned relative to it.
				Frame f = ((MapPanel)cols[i].getMap()).frame;
				if (f != null) {
					frame.setLocationRelativeTo(f);
					f.setVisible(false);
				}
			}
			cols[i].setMap(this);  // let this column know of its map
		}
		// Thrown when cols is empty or every envelope is null. Columns processed before this point
		// already point to this panel.
		if (env == null) throw new IllegalArgumentException("MapPanel: all envelopes are null.");
		// Get all values	
		coll = new Vector<Object>();
		for (int k=0; k<content.getRowCount(); k++) {
			// Every row must be a SpatialResultSet. Unreadable or null shapes are left out of coll
			// without notice.
			SpatialResultSet row = (SpatialResultSet)content.getRow(k);
			for (int i=0; i<cols.length; i++) {
				Object shape = null;
				try {
					shape = row.getShape(cols[i].getPosition());
				}
				catch (Exception e) {}
				if (shape != null)
					coll.add(shape);
			}
		}
	}
	
	/**
	 * Compute transformation matrix
	 */
	private void computeTransform() {
		width  = getWidth();
		height = getHeight();
		// Leaves a 5-pixel margin on each side.
		int w = width  - 10;
		int h = height - 10;
		double minX = env.getMinX();
		double maxX = env.getMaxX();
		// A zero extent, for example a single point, is widened to 1 so the scale below does not
		// divide by zero.
		if (minX == maxX) maxX += 1;
		double mapWidth = maxX - minX;
		double minY = env.getMinY();
		double maxY = env.getMaxY();
		if (minY == maxY) maxY += 1;
		double mapHeight = maxY - minY;
		double xscale = w / mapWidth;
		double yscale = h / mapHeight;
		// The smaller scale is used for both axes, which preserves the aspect ratio.
		double scale = xscale < yscale ? xscale : yscale;
		// Create initial transformation to get all graphics objects into the 
		// positive quadrant and with proper x/y scale  
		initialAT = new AffineTransform(1, 0, 0, 1, -minX, -minY);
		// Maps (x, y) to (5 + s*(x-minX), 5 + 2*(h/2) - s*(y-minY)), so larger y is drawn higher.
		// Example: envelope 0..100 by 0..50 in a 210x110 panel gives w=200, h=100, s=2; (0,0)
		// becomes (5,105) and (100,50) becomes (205,5).
		initialAT.preConcatenate(new AffineTransform(scale, 0, 0, scale, 0, -h/2));
		initialAT.preConcatenate(new AffineTransform(1f, 0f, 0f, -1f, 0f, h/2));
		initialAT.preConcatenate(new AffineTransform(1f, 0f, 0f, 1f,   5,    5));
		// Create current AT for possible application of mirrored render operation
		currAT = (AffineTransform)initialAT.clone();
		// Create all affine operators for flipping of image
		rasterAT = new AffineTransformOp[2][2];
		// The array is indexed [flipX][flipY]. [0][0] means no flip; the others mirror the whole
		// image about the panel width and/or height.
		rasterAT[0][0] = null;
		rasterAT[1][0] = new AffineTransformOp(
				new AffineTransform(-1f,0f,0f,1f,width,0), null);
		rasterAT[0][1] = new AffineTransformOp(
				new AffineTransform(1f,0f,0f,-1f,0,height), null);
		rasterAT[1][1] = new AffineTransformOp(
				new AffineTransform(-1f,0f,0f,-1f,width,height), null);
	}
	
	public Rectangle2D getEnvelope() {return env;}
	
	public Frame getFrame() {return frame;}
	
	public void highlightShape (Object g) {
		highlightGeom = g; repaint();
	}
	
	/**
	 * Unknown types yield an empty array. Points become 4-pixel circles centred on the transformed
	 * point.
	 */
	private Shape[] toShape(Object obj, AffineTransform currAT) {
		if (obj instanceof Area) {
			return new Shape[] {((Area)obj).createTransformedArea(currAT)};
		}
		else if (obj instanceof GeneralPath) {
			return new Shape[] {((GeneralPath)obj).createTransformedShape(currAT)};
		}
		else if (obj instanceof Point2D) {
			Point2D point = (Point2D)obj;
			Point2D newPoint = currAT.transform(point, null);
			return new Shape[] {new Ellipse2D.Double(
					newPoint.getX() - 2, newPoint.getY() - 2, 4, 4)};
		}
		else if (obj instanceof Point2D[]) {
			// This branch must stay before the Object[] branch, because a Point2D[] is also an
			// Object[].
			Point2D[] points = (Point2D[])obj;
			Shape[] shapes = new Shape[points.length];
			for (int j=0; j<points.length; j++) {
				Point2D dest = currAT.transform(points[j], null);
				shapes[j] = new Ellipse2D.Double(dest.getX()-2, dest.getY()-2, 4, 4);
			}
			return shapes;
		}
		else if (obj instanceof Object[]) {
			// Nested arrays are flattened recursively into one shape list.
			Object[] patches = (Object[])obj;
			ArrayList<Shape> shapes = new ArrayList<Shape>();
			for (int j=0; j<patches.length; j++) {
				Shape[] shapesOfPatch = toShape(patches[j], currAT);
				for (Shape sh : shapesOfPatch) shapes.add(sh);
			}
			return shapes.toArray(new Shape[0]);
		}
		else 
			return new Shape[0];
	}
 
 /**
 * Paint all geometric objects. For the sake of improved performance use an off-screen image. 
 */    
	@Override
	public void paintComponent(Graphics g) {
		// Render the visualization
		super.paintComponent(g);
		// Buffers are rebuilt only on the first paint or after a resize. Changes to highlight,
		// fill mode or flipping reuse them.
		if (lineBuffer == null || getWidth() != width || getHeight() != height) {
			// First paint or the window has been resized. Compute the transformation matrix
			computeTransform();
			// Prepare construction of the off-screen image
			lineBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			areaBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) ;
			Graphics2D pg = (Graphics2D)lineBuffer.getGraphics();
			Graphics2D ag = (Graphics2D)areaBuffer.getGraphics();
			// Iterate over all geometric objects and draw them in the line buffer
			for (int i=0; i<coll.size(); i++) {
				Shape[] shapes = toShape(coll.elementAt(i), currAT);
				for (int j=0; j<shapes.length; j++) {
					if (shapes[j] != null) {
						pg.setColor(Color.BLACK);
						pg.draw(shapes[j]);
						// Only Area results are filled; paths and points stay as outlines.
						if (shapes[j] instanceof Area) {
							ag.setColor(FILL_COLOR);  
							ag.fill(shapes[j]);
						}
					}
				}
			}
			pg.setColor(Color.BLACK);
			pg.drawRect(0, 0, width-1, height-1);
			// Copies the lines over the fills, so areaBuffer holds fills plus outlines while
			// lineBuffer holds outlines only.
			ag.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
			ag.drawImage(lineBuffer, 0, 0, null);
		}
		// The highlight is rendered afresh on every paint and uses the same flip as the base
		// image.
		BufferedImage highlightBuffer = null;
		if (highlightGeom != null) {
			highlightBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D hg = (Graphics2D)highlightBuffer.getGraphics();
			Shape[] shapes = toShape(highlightGeom, currAT);
			for (int j=0; j<shapes.length; j++) {
				if (shapes[j] != null) {
					// The highlight fill appears only in fill mode; the red outline is always
					// drawn.
					if (fill &&
							shapes[j] instanceof Area) {
						hg.setColor(HFILL_COLOR);
						hg.fill(shapes[j]);
					}
					hg.setStroke(new BasicStroke(3));
					hg.setColor(Color.RED);
					hg.draw(shapes[j]);
				}
			}
		}
		// Finally paint the off-screen image onto the screen 
		if (fill)
			((Graphics2D)g).drawImage(areaBuffer, rasterAT[flipX?1:0][flipY?1:0], 0, 0);
		else {
			((Graphics2D)g).drawImage(lineBuffer, rasterAT[flipX?1:0][flipY?1:0], 0, 0);
		}
		if (highlightBuffer != null) {
			((Graphics2D)g).setComposite(
					AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
			((Graphics2D)g).drawImage(highlightBuffer, rasterAT[flipX?1:0][flipY?1:0], 0, 0);
		}
	}

 /**
 * Select the drawing mode: fill areas or just outlines. 
 */    
	public void setDrawMode(boolean fill) {this.fill = fill; repaint();}
	
	/**
	 * Flipping mirrors only the finished image, so neither currAT nor the buffers are recomputed.
	 */
	public void setXFlipping(boolean flip) {flipX = flip; repaint();}
	
	public void setYFlipping(boolean flip) {flipY = flip; repaint();}
}
