package dbviewer;

import dbutil.SpatialColumnDescription;
import dbutil.TableContent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The map frame displays one or more geometric columns in the same map.
 */
public class MapFrame extends JFrame {
	private static final long serialVersionUID = 7426835196937410211L;
	private MapPanel mapPanel;
	private ResourceBundle rsc;
	private JPanel JFrameContentPane = null;
	private JPanel JMainPanel = null;
	private JPanel JViewPanel = null;
	private JPanel JNorthPanel = null;
	private JPanel JSouthPanel = null;
	private JPanel JWestPanel = null;
	private JPanel JEastPanel = null;
	private JCheckBox JFillCheckBox = null;
	private JCheckBox JFlipXCheckBox = null;
	private JCheckBox JFlipYCheckBox = null;
	private JLabel JMinXLabel = null;
	private JLabel JMaxXLabel = null;
	private JLabel JMinYLabel = null;
	private JLabel JMaxYLabel = null;

	private EventHandler eventHandler = new EventHandler();

 /**
  * Constructor
  * @param content      the TableContent with the spatial data records.
  * @param title        the text that will be displayed at the top of the frame.
  * @param cols         the SpatialColumnDescription objects.
  * @param rsc          the ResourceBundle holding all locale specific texts.
  * @param parentFrame  the component the map frame is placed relative to.
  */
	public MapFrame(TableContent content, String title, SpatialColumnDescription[] cols, 
			        ResourceBundle rsc, Component parentFrame) { 
		// Only the frame is released on close, so closing a map never ends the application.
		this.rsc = rsc;
		setName("MapFrame");
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setBackground(java.awt.SystemColor.window);
		setSize(570, 610);
		// This must follow setSize, because centring uses the frame's current size.
		setLocationRelativeTo(parentFrame);
		this.setTitle(title);
		setContentPane(getJFrameContentPane());
		// The getters build each check box once and return the same instance, so these listeners
		// reach the boxes already placed in the content pane.
		getJFillCheckBox().addActionListener(eventHandler);
		getJFlipXCheckBox().addActionListener(eventHandler);
		getJFlipYCheckBox().addActionListener(eventHandler);
		// Now create the map and add it to the frame content pane
		this.mapPanel = new MapPanel(this, content, cols);
		// The centre slot is the only one left free, since the view panel fills NORTH, SOUTH, WEST
		// and EAST with margin and label panels.
		getJViewPanel().add(mapPanel, java.awt.BorderLayout.CENTER);
		// Finally, show the envelope of the data, i.e. the boundary values
		Rectangle2D env = this.mapPanel.getEnvelope();
		// Numbers follow the default locale with at most five fraction digits. In an English
		// locale 1234.123456 becomes "1,234.12346".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(5);
		// The leading spaces push the X values inward from the frame edge.
		getJMinXLabel().setText("           " + nf.format(env.getMinX()) +" ");
		getJMaxXLabel().setText("           " + nf.format(env.getMaxX()) +" ");
		getJMinYLabel().setText(" " + nf.format(env.getMinY()) +" ");
		getJMaxYLabel().setText(" " + nf.format(env.getMaxY()) +" ");
	}

	/**
	 * This class handles all the action events of the GUI elements.
	 */
	private class EventHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == getJFillCheckBox())
				// The fill check box was hit, change the draw mode
				mapPanel.setDrawMode(getJFillCheckBox().isSelected());
			if (e.getSource() == getJFlipXCheckBox()) {
				// The X flip check box was hit, adjust the envelope label display
				mapPanel.setXFlipping(getJFlipXCheckBox().isSelected());
				// On each axis only one label is visible: the minimum label at first (left,
				// bottom), while the maximum label is hidden. Swapping both text and visibility
				// moves the minimum value to the opposite edge, where the flipped map now has it.
				// A second click restores the original state.
				String s = getJMinXLabel().getText();
				getJMinXLabel().setText(getJMaxXLabel().getText());
				getJMaxXLabel().setText(s);
				boolean p = getJMinXLabel().isVisible();
				getJMinXLabel().setVisible(getJMaxXLabel().isVisible());
				getJMaxXLabel().setVisible(p);
			}
			if (e.getSource() == getJFlipYCheckBox()) {
				// The Y flip check box was hit, adjust the envelope label display
				mapPanel.setYFlipping(getJFlipYCheckBox().isSelected());
				String s = getJMinYLabel().getText();
				getJMinYLabel().setText(getJMaxYLabel().getText());
				getJMaxYLabel().setText(s);
				boolean p = getJMinYLabel().isVisible();
				getJMinYLabel().setVisible(getJMaxYLabel().isVisible());
				getJMaxYLabel().setVisible(p);
			}
		}
	}

	/**
	 * This method initializes JEastPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJEastPanel() {
		if (JEastPanel == null) {
			JEastPanel = new JPanel();
			JEastPanel.setPreferredSize(new java.awt.Dimension(10,200));
		}
		return JEastPanel;
	}

	/**
	 * This method initializes JFillCheckBox
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJFillCheckBox() {
		if (JFillCheckBox == null) {
			JFillCheckBox = new JCheckBox();
			JFillCheckBox.setName("JFillCheckBox");
			JFillCheckBox.setText(rsc.getString("FILL"));
			// The main panel has no layout manager, so these bounds fix the position. The three
			// boxes are 150 wide at x 16, 166 and 316 and sit edge to edge.
			JFillCheckBox.setBounds(16,5,150,22);
			// Only a click calls setDrawMode, so this checked start state is never sent to the map
			// panel.
			JFillCheckBox.setSelected(true);
		}
		return JFillCheckBox;
	}

	/**
	 * This method initializes JFlipXCheckBox
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJFlipXCheckBox() {
		if (JFlipXCheckBox == null) {
			JFlipXCheckBox = new JCheckBox();
			JFlipXCheckBox.setName("JFlipXCheckBox");
			JFlipXCheckBox.setText(rsc.getString("FLIP_X"));
			JFlipXCheckBox.setBounds(166,5,150,22);
		}
		return JFlipXCheckBox;
	}

	/**
	 * This method initializes JFlipYCheckBox
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJFlipYCheckBox() {
		if (JFlipYCheckBox == null) {
			JFlipYCheckBox = new JCheckBox();
			JFlipYCheckBox.setName("JFlipYCheckBox");
			JFlipYCheckBox.setText(rsc.getString("FLIP_Y"));
			JFlipYCheckBox.setBounds(316,5,150,22);
		}
		return JFlipYCheckBox;
	}

	/**
	 * This method initializes JFrameContentPane
	 * @return javax.swing.JPanel
	 */
	private JPanel getJFrameContentPane() {
		if (JFrameContentPane == null) {
			JFrameContentPane = new JPanel();
			JFrameContentPane.setName("JFrameContentPane");
			// The check-box row sits on top and the map view below it.
			JFrameContentPane.setLayout(
					new BoxLayout(JFrameContentPane,BoxLayout.PAGE_AXIS));
			JFrameContentPane.add(
					getJMainPanel(), 
					null);
			JFrameContentPane.add(
					getJViewPanel(), 
					null);
		}
		return JFrameContentPane;
	}

	/**
	 * This method initializes JMainPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJMainPanel() {
		if (JMainPanel == null) {
			JMainPanel = new JPanel();
			JMainPanel.setName("JMainPanel");
			JMainPanel.setLayout(null);
			JMainPanel.setDoubleBuffered(true);
			// With a null layout the name passed as a constraint has no effect on placement.
			JMainPanel.add(
					getJFillCheckBox(), 
					getJFillCheckBox().getName());
			JMainPanel.add(
					getJFlipXCheckBox(), 
					getJFlipXCheckBox().getName());
			JMainPanel.add(
					getJFlipYCheckBox(), 
					getJFlipYCheckBox().getName());
			JMainPanel.setPreferredSize(
					new Dimension(500, 30));
			JMainPanel.setMinimumSize(
					new Dimension(300, 30));
			// The fixed height of 30 keeps the box layout from stretching the check-box row, so
			// extra height goes to the map view.
			JMainPanel.setMaximumSize(
					new Dimension(1600, 30));
		}
		return JMainPanel;
	}

	/**
	 * This method initializes JMaxXLabel
	 * @return javax.swing.JLabel
	 */
	private JLabel getJMaxXLabel() {
		if (JMaxXLabel == null) {
			JMaxXLabel = new JLabel();
			JMaxXLabel.setHorizontalAlignment(JLabel.RIGHT);
			// The maximum X label starts hidden. The flip handler swaps its visibility with the
			// minimum label.
			JMaxXLabel.setVisible(false);
		}
		return JMaxXLabel;
	}

	/**
	 * This method initializes JMaxYLabel
	 * @return javax.swing.JLabel
	 */
	private JLabel getJMaxYLabel() {
		if (JMaxYLabel == null) {
			JMaxYLabel = new JLabel();
			JMaxYLabel.setVerticalAlignment(JLabel.TOP);
			JMaxYLabel.setHorizontalAlignment(JLabel.RIGHT);
			// The maximum Y label starts hidden, like the maximum X label.
			JMaxYLabel.setVisible(false);
		}
		return JMaxYLabel;
	}

	/**
	 * This method initializes JMinXLabel
	 * @return javax.swing.JLabel
	 */
	private JLabel getJMinXLabel() {
		if (JMinXLabel == null) {
			JMinXLabel = new JLabel();
			JMinXLabel.setHorizontalAlignment(JLabel.LEFT);
		}
		return JMinXLabel;
	}

	/**
	 * This method initializes JMinYLabel
	 * @return javax.swing.JLabel
	 */
	private JLabel getJMinYLabel() {
		if (JMinYLabel == null) {
			JMinYLabel = new JLabel();
			JMinYLabel.setVerticalAlignment(JLabel.BOTTOM);
			JMinYLabel.setHorizontalAlignment(JLabel.RIGHT);
		}
		return JMinYLabel;
	}

	/**
	 * This method initializes JNorthPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJNorthPanel() {
		if (JNorthPanel == null) {
			JNorthPanel = new JPanel();
			// BorderLayout uses only the height of a NORTH or SOUTH component and only the width
			// of an EAST or WEST one. The 200 here is ignored.
			JNorthPanel.setPreferredSize(new java.awt.Dimension(200,10));
		}
		return JNorthPanel;
	}

	/**
	 * This method initializes JSouthPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJSouthPanel() {
		if (JSouthPanel == null) {
			JSouthPanel = new JPanel();
			JSouthPanel.setLayout(new BorderLayout());
			JSouthPanel.setPreferredSize(new java.awt.Dimension(200,20));
			JSouthPanel.add(getJMinXLabel(), java.awt.BorderLayout.WEST);
			JSouthPanel.add(getJMaxXLabel(), java.awt.BorderLayout.EAST);
		}
		return JSouthPanel;
	}

	/**
	 * This method initializes JViewPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJViewPanel() {
		if (JViewPanel == null) {
			JViewPanel = new JPanel();
			JViewPanel.setLayout(new BorderLayout());
			JViewPanel.add(getJNorthPanel(), java.awt.BorderLayout.NORTH);
			JViewPanel.add(getJSouthPanel(), java.awt.BorderLayout.SOUTH);
			JViewPanel.add(getJWestPanel(), java.awt.BorderLayout.WEST);
			JViewPanel.add(getJEastPanel(), java.awt.BorderLayout.EAST);
		}
		return JViewPanel;
	}

	/**
	 * This method initializes JWestPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJWestPanel() {
		if (JWestPanel == null) {
			JWestPanel = new JPanel();
			JWestPanel.setLayout(new BorderLayout());
			// This side is 40 wide to make room for the Y values. The north and east panels are
			// only 10-pixel margins.
			JWestPanel.setPreferredSize(new java.awt.Dimension(40,200));
			JWestPanel.add(getJMinYLabel(), java.awt.BorderLayout.SOUTH);
			JWestPanel.add(getJMaxYLabel(), java.awt.BorderLayout.NORTH);
		}
		return JWestPanel;
	}
}
