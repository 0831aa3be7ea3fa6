/*
 * Converts PostGIS JDBC geometry objects into JTS geometries, and JTS geometries back into PostGIS
 * objects. The generic toJTS(Geometry) dispatches on the PostGIS type code to one overload per
 * type. Those overloads walk points, rings, lines, polygons and sub-geometries and build the JTS
 * objects through one shared factory. Collections call back into the dispatcher, so nesting
 * recurses. toGeometry unwraps a PGgeometry or PGgeography wrapper, and toObject goes the other
 * way through WKT text. Each method returns null for null input.
 */
package zaldetia.postgresql;

import net.postgis.jdbc.PGgeometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;

import zaldetia.GeometryConversion;

/**
 * This class converts the geometry classes of PostgreSQL/PostGis to JTS.
 */
public class GeometryConversion4PostgreSql implements GeometryConversion {
    /**
     * Every geometry built here takes this factory's default SRID of 0, so passing such a geometry
     * to toObject yields plain WKT with no SRID prefix.
     */
    protected GeometryFactory gf=new GeometryFactory();

    /**
     * Only x and y are copied, so any z or m values are dropped and the result is 2D. A null array
     * gives null.
     */
    protected Coordinate[] toJTS(net.postgis.jdbc.geometry.Point[] points) {
        if (points==null)
            return null;
        Coordinate[] c=new Coordinate[points.length];
        int i=0;
        for (net.postgis.jdbc.geometry.Point p : points)
            c[i++]=new Coordinate(p.x,p.y);
        return  c;
    }

    public org.locationtech.jts.geom.Point toJTS(net.postgis.jdbc.geometry.Point p) {
        if (p==null)
            return null;
        return gf.createPoint(new Coordinate(p.x,p.y));
    }

    public LineString toJTS(net.postgis.jdbc.geometry.LineString l) {
        if (l==null)
            return null;
        return gf.createLineString(toJTS(l.getPoints()));
    }

    public LinearRing toJTS(net.postgis.jdbc.geometry.LinearRing l) {
        if (l==null)
            return null;
        // JTS requires a closed ring of at least four coordinates here and throws
        // IllegalArgumentException otherwise.
        return gf.createLinearRing(toJTS(l.getPoints()));
    }

    public Polygon toJTS(net.postgis.jdbc.geometry.Polygon pol) {
        if (pol==null)
            return null;
        // Ring 0 is the outer shell and rings 1 to n-1 become holes, so the index is shifted by
        // one. For example, 3 rings give an array of length 2 filled from rings 1 and 2. With a
        // single ring the array stays null, which createPolygon treats as no holes.
        LinearRing outerRing=toJTS(pol.getRing(0));
        LinearRing[] innerRings=null;
        if (pol.numRings()>1) {
            innerRings=new LinearRing[pol.numRings()-1];
            for (int i=0;i<innerRings.length;i++)
                innerRings[i]=toJTS(pol.getRing(i+1));
        }
        return gf.createPolygon(outerRing,innerRings);
    }

    public MultiPoint toJTS(net.postgis.jdbc.geometry.MultiPoint mp) {
        if (mp==null)
            return null;
        return gf.createMultiPoint(toJTS(mp.getPoints()));
    }

    public MultiLineString toJTS(net.postgis.jdbc.geometry.MultiLineString mline) {
        if (mline==null)
            return null;
        LineString[] lines=new LineString[mline.numLines()];
        for (int i=0;i<lines.length;i++)
            lines[i]=toJTS(mline.getLine(i));
        return gf.createMultiLineString(lines);
    }

    public MultiPolygon toJTS(net.postgis.jdbc.geometry.MultiPolygon mpol) {
        if (mpol==null)
            return null;
        Polygon pols[]=new Polygon[mpol.numPolygons()];
        for (int i=0;i<pols.length;i++)
            pols[i]=toJTS(mpol.getPolygon(i));
        return gf.createMultiPolygon(pols);
    }

    public GeometryCollection toJTS(net.postgis.jdbc.geometry.GeometryCollection coll) {
        if (coll==null)
            return null;
        Geometry[] newColl=new Geometry[coll.numGeoms()];
        // Each member goes through the generic dispatcher, so nested collections recurse, and an
        // unsupported member type leaves a null entry.
        for (int i=0;i<newColl.length;i++)
            newColl[i]=toJTS(coll.getSubGeometry(i));
        return gf.createGeometryCollection(newColl);
    }

    public Geometry toJTS(net.postgis.jdbc.geometry.Geometry geom) {
        if (geom==null)
            return null;
        // The branch is chosen by the type code rather than the class, so each cast relies on the
        // code matching the runtime class. Curved and other types fall to the default case, which
        // logs the class name and returns null.
        switch (geom.getType()) {
            case net.postgis.jdbc.geometry.Geometry.POINT:
                return toJTS((net.postgis.jdbc.geometry.Point)geom);
            case net.postgis.jdbc.geometry.Geometry.LINESTRING:
                return toJTS((net.postgis.jdbc.geometry.LineString)geom);
            case net.postgis.jdbc.geometry.Geometry.POLYGON:
                return toJTS((net.postgis.jdbc.geometry.Polygon)geom);
            case net.postgis.jdbc.geometry.Geometry.MULTIPOINT:
                return toJTS((net.postgis.jdbc.geometry.MultiPoint)geom);
            case net.postgis.jdbc.geometry.Geometry.MULTILINESTRING:
                return toJTS((net.postgis.jdbc.geometry.MultiLineString)geom);
            case net.postgis.jdbc.geometry.Geometry.MULTIPOLYGON:
                return toJTS((net.postgis.jdbc.geometry.MultiPolygon)geom);
            case net.postgis.jdbc.geometry.Geometry.GEOMETRYCOLLECTION:
                return toJTS((net.postgis.jdbc.geometry.GeometryCollection)geom);
            default:
                System.err.println("toJTS(Geometry): not supported: "+geom.getClass().getName());
                return null;
        }
    }

    public Geometry toJTS(PGgeometry geom) {
        if (geom==null)
            return null;
        // Only the inner geometry is converted, and the SRID it carries is not passed on to the
        // JTS result.
        return toJTS(geom.getGeometry());
    }

    public Geometry toJTS(net.postgis.jdbc.PGgeography geom) {
        if (geom==null)
            return null;
        return toJTS(geom.getGeometry());
    }

    @Override
    public Geometry toGeometry(Object geom) {
        if (geom instanceof PGgeometry)
            return toJTS((PGgeometry)geom);
        if (geom instanceof net.postgis.jdbc.PGgeography)
            return toJTS((net.postgis.jdbc.PGgeography)geom);
        // Any other object, including a plain PGobject, yields null.
        return null;
    }

    @Override
    public Object toObject(Geometry jtsGeometry) {
        if (jtsGeometry==null)
            return null;
        try {
            // A positive SRID adds an EWKT prefix, so SRID 4326 with POINT (1 2) becomes
            // "SRID=4326;POINT (1 2)". A zero or negative SRID gives plain WKT.
            String srid=jtsGeometry.getSRID()>0 ? "SRID="+jtsGeometry.getSRID()+";" : "";
            return new PGgeometry(srid+jtsGeometry.toText());
        } catch (java.sql.SQLException ex) {
            // A parse failure from the PGgeometry constructor is rethrown unchecked, keeping the
            // SQLException as the cause.
            throw new IllegalArgumentException("toObject(Geometry): "+ex, ex);
        }
    }

}
