package dbutil;

/**
 * The geometry types by their PostGIS names.
 */
public enum GeometryType {
  GEOMETRY, POINT, LINESTRING, POLYGON, MULTIPOINT, MULTILINESTRING, MULTIPOLYGON, GEOMETRYCOLLECTION,
  CIRCULARSTRING, COMPOUNDCURVE, CURVEPOLYGON, MULTICURVE, MULTISURFACE, POLYHEDRALSURFACE, TRIANGLE, TIN;

  /**
   * Finds the type of a name.
   * @param name the type name, e.g. "POINT"
   * @return the type; GEOMETRY if the name is unknown
   */
  public static GeometryType find(String name) {
    // Case-insensitive match; a null or unknown name yields GEOMETRY.
    for (GeometryType type : values())
      if (type.name().equalsIgnoreCase(name))
        return type;
    return GEOMETRY;
  }
}
