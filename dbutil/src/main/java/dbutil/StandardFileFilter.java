package dbutil;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choosers that accepts folders and the files with the given extensions.
 */
public class StandardFileFilter extends FileFilter {
  private String[] extensions;
  private String description;

  public StandardFileFilter(String[] extensions, String description) {
    this.extensions = extensions;
    this.description = description;
  }

  /**
   * Directories are always accepted so the chooser can navigate; extensions match
   * case-insensitively after a dot, so "png" accepts "A.PNG" but not "apng".
   */
  public boolean accept(File f) {
    if (f.isDirectory())
      return true;
    String name = f.getName().toLowerCase();
    for (String ext : extensions)
      if (name.endsWith("." + ext.toLowerCase()))
        return true;
    return false;
  }

  public String getDescription() {
    return description;
  }
}
