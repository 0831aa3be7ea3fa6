/*
 * Lets the user choose an image file and writes it into the GeoRaster column of the row that
 * matches a condition. showDialog takes the format from the file extension. It then runs one
 * PL/SQL block that locks the row, imports the image into the GeoRaster object with
 * SDO_GEOR.importFrom and writes the object back. Success and failure are both reported in a
 * message dialog.
 */
package dbutil.oracle;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import zaldetia.SpatialConnection;

/**
 * Loads an image file into a GeoRaster value of a row, chosen by a file dialog.
 */
public class GeoRasterLoader {
    private Component parent;
    private SpatialConnection conn;
    private String table;
    private String column;
    private String condition;

    public GeoRasterLoader(Component parent, SpatialConnection conn, String table, String column, String condition) {
        this.parent = parent;
        this.conn = conn;
        this.table = table;
        this.column = column;
        this.condition = condition;
    }

    public void showDialog() {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setFileFilter(new FileNameExtensionFilter("Images", "png", "jpg", "jpeg", "gif", "bmp", "tif", "tiff"));
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        // For example, "map.tif" gives "TIF", which is renamed below; a name without a dot gives
        // the whole name in upper case.
        String format = file.getName().substring(file.getName().lastIndexOf('.') + 1).toUpperCase();
        // Only JPG and TIF are renamed, to JPEG and TIFF; other extensions such as PNG pass
        // unchanged.
        if (format.equals("JPG"))
            format = "JPEG";
        else if (format.equals("TIF"))
            format = "TIFF";
        // SELECT INTO needs exactly one row matching the condition, and the FOR UPDATE lock holds
        // that row until the UPDATE writes gr back. Table, column and condition are placed into
        // the text, and only the format and image data are bound as parameters.
        try (InputStream in = new FileInputStream(file); PreparedStatement stmt = conn.prepareStatement(
                "DECLARE gr SDO_GEORASTER; BEGIN SELECT " + column + " INTO gr FROM " + table + " WHERE " + condition
                + " FOR UPDATE; SDO_GEOR.importFrom(gr, '', ?, ?); UPDATE " + table + " SET " + column + " = gr WHERE "
                + condition + "; END;")) {
            stmt.setString(1, format);
            // The stream length is the file size; try-with-resources closes both the stream and
            // the statement, including on failure.
            stmt.setBinaryStream(2, in, file.length());
            stmt.execute();
            JOptionPane.showMessageDialog(parent, file.getName() + ": " + table + "." + column);
        } catch (Exception ex) {
            // Any error, including a failed import or a missing row, is shown only as a warning
            // dialog.
            JOptionPane.showMessageDialog(parent, "" + ex, "GeoRaster", JOptionPane.WARNING_MESSAGE);
        }
    }
}
