package dbutil;

/**
 * Metadata of a spatial column: number of dimensions and spatial reference system.
 */
public abstract class SpatialMetadata {
  /**
   * Set by subclasses; both stay 0 until then.
   */
  protected int dimNum;
  protected int srId;

  public int getDimNum() {
    return dimNum;
  }

  public int getSrId() {
    return srId;
  }
}
