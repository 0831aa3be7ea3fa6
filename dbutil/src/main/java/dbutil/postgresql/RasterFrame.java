/*
 * Shows a PostGIS raster value as an image in its own window. The database renders the raster as
 * PNG with ST_AsPNG, and the decoded picture is drawn on a panel.
 */
package dbutil.postgresql;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class RasterFrame extends JFrame {
    public RasterFrame(Connection conn, Object rasterAttr, Component parent) throws Exception {
        super("RASTER");
        setLocationRelativeTo(parent);
        Statement stmt = conn.createStatement();
        // The raster's text form is embedded as a string literal with its single quotes doubled,
        // so a'b becomes a''b.
        ResultSet res = stmt.executeQuery("SELECT ST_AsPNG('" + rasterAttr.toString().replace("'", "''") + "'::raster)");
        
        // When no row comes back, the frame is left without content and is not packed.
        if (res.next()) {
            InputStream data = res.getBinaryStream(1);
            final BufferedImage img = ImageIO.read(data);
            JPanel panel = new JPanel() {
                public void paintComponent(Graphics g) {
                    Graphics2D g2 = (Graphics2D)g;
                    g2.drawRenderedImage(img, null);
                }                
            };
            // The panel's preferred size equals the image size, so pack() fits the window to the
            // image, which is drawn at the top-left.
            panel.setPreferredSize(new Dimension(img.getWidth(), img.getHeight()));
            add(panel);
            pack();
            data.close();
        }
        res.close();
        stmt.close();
    }
}
