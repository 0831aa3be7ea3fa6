/*
 * Holds a PostGIS column's coordinate dimension count and spatial reference id.
 */
package dbutil.postgresql;

public class SpatialMetadata extends dbutil.SpatialMetadata {
	
	public SpatialMetadata(int dimNum, int srId) {
		this.dimNum = dimNum;
		this.srId = srId;
    }	
}
