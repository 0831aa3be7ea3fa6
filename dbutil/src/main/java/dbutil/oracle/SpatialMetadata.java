/*
 * Holds an Oracle spatial column's dimension count and SRID, both set at construction.
 */
package dbutil.oracle;

public class SpatialMetadata extends dbutil.SpatialMetadata {

    public SpatialMetadata(int dimNum, int srId) {
        this.dimNum = dimNum;
        this.srId = srId;
    }
}
