/*
 * Adds an envelope, an attached map object, spatial metadata and a geometry type to a column
 * description.
 */
package dbutil;

import java.awt.geom.Rectangle2D;

/**
 * A column with a spatial type.
 */
public interface SpatialColumnDescription extends ColumnDescription {

  public Rectangle2D getEnvelope();

  public void setEnvelope(Rectangle2D env);

  public Object getMap();

  public void setMap(Object map);

  public SpatialMetadata getMetadata();

  public GeometryType getGeometryType();

}
