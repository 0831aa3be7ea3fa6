package zaldetia.postgresql;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import net.postgis.jdbc.PGgeometry;

import org.postgresql.util.PGobject;

import zaldetia.ShapeConversion;

/**
 * A class that transforms PostgreSQL/PostGIS geometries into JAVA-Shapes.
 */
public class ShapeConversion4PostgreSql implements ShapeConversion {
        private Connection conn;
        /**
         * Prefixed verbatim to PostGIS function names in SQL, so it is either empty or a schema
         * name ending in a dot, such as "public.", as propagateConnection sets it.
         */
        private String postGisSchema="";


        /**
         * conn may be null, as the SpatialConnection4PostgreSql constructors pass it. Until
         * setConnection is called, every conversion that runs SQL (PGobject input, circular
         * strings, curve polygons) fails and returns null.
         */
        public ShapeConversion4PostgreSql(Connection conn, String postGisSchema) {
            this.conn=conn;
            this.postGisSchema=postGisSchema;
        }

    /**
     * Sets the new JDBC connection.
     * @param c The new PostgreSQL connection.
     * @param postGisSchema The schema where PostGIS in installed.
     */
    public void setConnection(Connection c, String postGisSchema) {
            conn=c;
            this.postGisSchema=postGisSchema;
        }

    /**
     * Converts a PostgreSQL geometry into a Rectangle2D object (bounding box).
     * @param geom PostGIS geometry. The type of geometry can be geometry or geography or PgObject (from a query, which result has a geometry type). 
     * @return A bounding box of the geometry. If geom is null or cannot be converted the method returns null.
     */
    @Override
    public Rectangle2D toRectangle2D(Object geom) {
        // Anything that is not null, a PGgeometry or a PGgeography must be a PGobject, or the cast
        // throws ClassCastException. The converted value comes back through this same method as an
        // Object, and a null from a failed query yields null.
        if (geom==null)
            return null;
        else
        if (geom instanceof PGgeometry)
            return toRectangle2D((PGgeometry)geom);
        else
        if (geom instanceof net.postgis.jdbc.PGgeography)
            return toRectangle2D((net.postgis.jdbc.PGgeography)geom);
        else
            return toRectangle2D(toPGgeometry((PGobject)geom));
    }

    /**
     * The text of obj is cast to geography on the server and turned back into geometry. Whether
     * the result is a PGgeometry depends on the data types registered on the connection. Any
     * exception, including a null connection, gives null.
     */
    private Object toPGgeometry(PGobject obj) {
        try (PreparedStatement stmt=conn.prepareStatement("SELECT "+postGisSchema+"Geometry(?::"+postGisSchema+"geography)")) {
            stmt.setString(1, obj.toString());
            ResultSet res=stmt.executeQuery();
            // A SELECT without FROM returns exactly one row, so the result of next() is not
            // checked.
            res.next();
            Object pgGeometry=res.getObject(1);
            res.close();
            stmt.close();
            return pgGeometry;
        } catch (Exception ex) {
            return null;
        }        
    }

    /**
     * Converts the PostGIS geometry into a Rectangle2D object (bounding box).
     * @param geom Postgis geometry.
     * @return A bounding box of the geometry.
     */
    public Rectangle2D toRectangle2D(PGgeometry geom) {
            Rectangle2D rect=null;
            if (geom==null)
                return null;
            net.postgis.jdbc.geometry.Geometry gg=geom.getGeometry();
            net.postgis.jdbc.geometry.Point p=gg.getFirstPoint();
            // Seeds a zero-size box at the first vertex. Rectangle2D.add then grows it. For (0 0,
            // 5 5, 10 0) the result is x=0, y=0, width=10, height=5.
            rect=new Rectangle2D.Double(p.x, p.y,0,0);
            // Starts at 1 because vertex 0 already seeded the box. Only stored vertices are
            // visited.
            for (int i=1;i<gg.numPoints();i++) {
                p=gg.getPoint(i);
                rect.add(p.x, p.y);
            }
            return rect;
        }

        /**
         * Converts the PostGIS geography geometry into a Rectangle2D object (bounding box).
         * @param geom Postgis geometry.
         * @return A bounding box of the geometry.
         */
        public Rectangle2D toRectangle2D(net.postgis.jdbc.PGgeography geom) {
                // Same vertex walk as the geometry overload. Coordinates are used as stored, with
                // no adjustment for geography.
                Rectangle2D rect=null;
                if (geom==null)
                    return null;
                net.postgis.jdbc.geometry.Geometry gg=geom.getGeometry();
                net.postgis.jdbc.geometry.Point p=gg.getFirstPoint();
                rect=new Rectangle2D.Double(p.x, p.y,0,0);
                for (int i=1;i<gg.numPoints();i++) {
                    p=gg.getPoint(i);
                    rect.add(p.x, p.y);
                }
                return rect;
            }

    /**
     * Converts a PostgreSQL geometry to its Java-Shape analog.
     * @param geom PostGIS geometry. The type of geometry can be geometry or geography or PgObject (from a query, which result has a geometry type).
     * @return Java-Shape object (Point2D, Area, GeneralPath or array of Shapes). If the type of geometry is not supported or geom is null the method returns null.
     */
    @Override
    public Object toShape(Object geom) {
        // Same dispatch rules as toRectangle2D(Object), including the PGobject cast.
        if (geom==null)
            return null;
        else
        if (geom instanceof PGgeometry)
            return toShape((PGgeometry)geom);
        else
        if (geom instanceof net.postgis.jdbc.PGgeography)
            return toShape((net.postgis.jdbc.PGgeography)geom);
        else
            return toShape(toPGgeometry((PGobject)geom));
    }

    /**
     * Method for transformation of any PostgreSQL/PostGIS geometry, except PGgeography.
     * @param geom PostGIS geometry. This geometry will be transformed into its JAVA-Shape-analog.
     * @return If the parameter <code>geom</code> is a Point, method returns an object of <code>Point2D</code>-class.
     * If the parameter <code>geom</code> contains a LineString/Ring, we obtain an object <code>GeneralPath</code>.
     * For Polygon objects the method returns an object <code>Area</code>.
     * For MultiPoint geometries we have an array of Point2D instances.
     * For MultiLineString and MultiPolygon geometries we have an array of GeneralPath or Area objects respectively.
     * For GeometryCollection an array of shapes of different types is returned.
     */
    public Object toShape(PGgeometry geom) {
        if (geom==null)
            return null;
        else
            return toShape(geom.getGeometry());
    }

    /**
     * Method for transformation of any PostgreSQL/PostGIS geometry, except PGgeography.
     * @param geom PostGIS geometry. This geometry will be transformed into its JAVA-Shape-analog.
     * @return If the parameter <code>geom</code> is a Point, method returns an object of <code>Point2D</code>-class.
     * If the parameter <code>geom</code> contains a LineString/Ring, we obtain an object <code>GeneralPath</code>.
     * For Polygon objects the method returns an object <code>Area</code>.
     * For MultiPoint geometries we have an array of Point2D instances.
     * For MultiLineString and MultiPolygon geometries we have an array of GeneralPath or Area objects respectively.
     * For GeometryCollection an array of shapes of different types is returned.
     */
    public Object toShape(net.postgis.jdbc.geometry.Geometry geom) {
        // geom must not be null; only the PGgeometry overload checks that. Type codes not listed
        // here return null. The curve types below need a live connection.
        int geomType=geom.getType();
        if (geomType==net.postgis.jdbc.geometry.Geometry.POINT) {
            net.postgis.jdbc.geometry.Point p=(net.postgis.jdbc.geometry.Point) geom;
            return new Point2D.Double(p.x, p.y);
        }
        else
        if (geomType==net.postgis.jdbc.geometry.Geometry.LINESTRING) {
            // The cast selects the private overload at compile time. Without the cast this call
            // would recurse into this method.
            return toShape((net.postgis.jdbc.geometry.LineString)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.Geometry.POLYGON) {
            return toShape((net.postgis.jdbc.geometry.Polygon)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.Geometry.MULTIPOINT) {
            return toShape((net.postgis.jdbc.geometry.MultiPoint)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.Geometry.MULTILINESTRING) {
            return toShape((net.postgis.jdbc.geometry.MultiLineString)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.Geometry.MULTIPOLYGON) {
            return toShape((net.postgis.jdbc.geometry.MultiPolygon)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.CircularString.CIRCULARSTRING) {
            return toShape((net.postgis.jdbc.geometry.CircularString)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.CompoundCurve.COMPOUNDCURVE) {
            return toShape((net.postgis.jdbc.geometry.CompoundCurve)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.CurvePolygon.CURVEPOLYGON) {
            return toShape((net.postgis.jdbc.geometry.CurvePolygon)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.MultiCurve.MULTICURVE) {
            return toShape((net.postgis.jdbc.geometry.MultiCurve)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.MultiSurface.MULTISURFACE) {
            return toShape((net.postgis.jdbc.geometry.MultiSurface)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.Triangle.TRIANGLE) {
            return toShape((net.postgis.jdbc.geometry.Triangle)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.TIN.TIN) {
            return toShape((net.postgis.jdbc.geometry.TIN)geom);
        } else
        if (geomType==net.postgis.jdbc.geometry.PolyhedralSurface.POLYHEDRALSURFACE) {
            return toShape((net.postgis.jdbc.geometry.PolyhedralSurface)geom);
        } else 
        if (geomType==net.postgis.jdbc.geometry.Geometry.GEOMETRYCOLLECTION) {
            return toShape((net.postgis.jdbc.geometry.GeometryCollection) geom);
        } else
            return null;
    }

    /**
     * The path stays open because closePath is never called. (0 0, 1 1, 2 0) becomes moveTo(0,0),
     * lineTo(1,1), lineTo(2,0).
     */
    private GeneralPath toShape(net.postgis.jdbc.geometry.LineString l) {
        GeneralPath path=new GeneralPath();
        net.postgis.jdbc.geometry.Point p=l.getFirstPoint();
        path.moveTo(p.x, p.y);
        for (int i=1;i<l.numPoints();i++) {
            p=l.getPoint(i);
            path.lineTo(p.x, p.y);
        }
				return path;
    }

    /**
     * All rings, shell first, go into one path as separate subpaths. Area applies the path's
     * default non-zero winding rule, so an inner ring is left out of the area only where its
     * winding runs opposite to the shell's.
     */
    private Area toShape(net.postgis.jdbc.geometry.Polygon pol) {
        GeneralPath path=new GeneralPath();
        net.postgis.jdbc.geometry.LinearRing l;
        net.postgis.jdbc.geometry.Point p;
        for (int j=0;j<pol.numRings();j++) {
            l = pol.getRing(j);
            p = l.getFirstPoint();
            path.moveTo(p.x, p.y);
            for (int i=1;i<l.numPoints();i++) {
                p=l.getPoint(i);
                path.lineTo(p.x, p.y);
            }
        }
        // Area treats every subpath as closed, so the repeated closing vertex of each ring adds no
        // edge.
        return new Area(path);
    }
    
    /**
     * A triangle has exactly one ring, so it is built like a one-ring polygon.
     */
    private Area toShape(net.postgis.jdbc.geometry.Triangle t) {
        GeneralPath path=new GeneralPath();
        net.postgis.jdbc.geometry.LinearRing l=t.getRing();
        net.postgis.jdbc.geometry.Point p=l.getFirstPoint();
        path.moveTo(p.x, p.y);
        for (int i=1;i<l.numPoints();i++) {
            p=l.getPoint(i);
            path.lineTo(p.x, p.y);
        }
        return new Area(path);        
    }
    
    /**
     * One Point2D per point, in stored order. An empty MultiPoint gives a zero-length array.
     */
    private Point2D[] toShape(net.postgis.jdbc.geometry.MultiPoint mp) {
        Point2D[] res=new Point2D[mp.numPoints()];
        for  (int i=0; i<mp.numPoints();i++) {
            net.postgis.jdbc.geometry.Point p=mp.getPoint(i);
            res[i]=new Point2D.Double(p.x, p.y);
        }
        return res;
    }

    /**
     * All lines go into a single GeneralPath with one moveTo per line, so the lines stay
     * unconnected but cannot be told apart as objects.
     */
    private GeneralPath toShape(net.postgis.jdbc.geometry.MultiLineString ml) {
				GeneralPath path = new GeneralPath();
        net.postgis.jdbc.geometry.LineString l;
        net.postgis.jdbc.geometry.Point p;
        for (int j=0;j<ml.numLines();j++) {
            l = ml.getLine(j);
            p = l.getFirstPoint();
            path.moveTo(p.x, p.y);
            for (int i=1;i<l.numPoints();i++) {
                p=l.getPoint(i);
                path.lineTo(p.x, p.y);
            }
        }
        return path;
    }

    /**
     * Each polygon becomes its own Area, and the polygons are not merged. Index k in the array
     * matches polygon k.
     */
    private Area[] toShape(net.postgis.jdbc.geometry.MultiPolygon mpol) {
        Area[] areas=new Area[mpol.numPolygons()];
        net.postgis.jdbc.geometry.Polygon pol;
        for (int k=0;k<mpol.numPolygons();k++) {
            pol=mpol.getPolygon(k);
            areas[k]=toShape(pol);
        }
        return areas;
    }
    
    /**
     * The server turns the arc into straight segments with ST_CurveToLine, and the result is
     * converted like any PGgeometry. The WKT is built from the type string and value of l. A null
     * connection, an unregistered geometry type or any SQL error gives null.
     */
    private Object toShape(net.postgis.jdbc.geometry.CircularString l) {
        try (Statement stmt=conn.createStatement()) {
            ResultSet res=stmt.executeQuery("SELECT ST_CurveToLine(ST_GeomFromText('"+l.getTypeString()+l.getValue()+"'))");
            res.next();
            // This cast works only if "geometry" is registered as PGgeometry on the connection.
            // Otherwise the ClassCastException is caught and null is returned.
            return toShape((PGgeometry)res.getObject(1));
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Same server-side linearization as for circular strings, so the result is a plain polygon and
     * converts to an Area.
     */
    private Object toShape(net.postgis.jdbc.geometry.CurvePolygon pol) {
        try (Statement stmt=conn.createStatement()) {
            ResultSet res=stmt.executeQuery("SELECT ST_CurveToLine(ST_GeomFromText('"+pol.getTypeString()+pol.getValue()+"'))");
            res.next();
            return toShape((PGgeometry) res.getObject(1));
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Each segment is converted on its own through the general dispatcher, so segments are not
     * joined into one path. An element is null when its segment type is unsupported or its
     * conversion failed.
     */
    private Object[] toShape(net.postgis.jdbc.geometry.CompoundCurve cc) {
        Object[] paths=new Object[cc.numCurves()];
        net.postgis.jdbc.geometry.Geometry c;
        for (int j=0;j<cc.numCurves();j++) {
            c = cc.getCurve(j);
            paths[j]=toShape(c);
        }
        return paths;
    }
    
    /**
     * Same per-member conversion as CompoundCurve. Elements may mix GeneralPath, Area or null.
     */
    private Object[] toShape(net.postgis.jdbc.geometry.MultiCurve mc) {
        Object[] paths=new Object[mc.numCurves()];
        net.postgis.jdbc.geometry.Geometry c;
        for (int j=0;j<mc.numCurves();j++) {
            c = mc.getCurve(j);
            paths[j]=toShape(c);
        }
        return paths;
    }
    
    /**
     * Surfaces convert one by one. Curve polygons need the connection, and a failed surface leaves
     * a null element.
     */
    private Object[] toShape(net.postgis.jdbc.geometry.MultiSurface ms) {
        Object[] paths=new Object[ms.numSurfaces()];
        net.postgis.jdbc.geometry.Geometry c;
        for (int j=0;j<ms.numSurfaces();j++) {
            c = ms.getSurface(j);
            paths[j]=toShape(c);
        }
        return paths;        
    }

    /**
     * Each triangle gets its own path and Area, which matches the Triangle overload written
     * inline.
     */
    private Area[] toShape(net.postgis.jdbc.geometry.TIN tin) {
        Area[] areas=new Area[tin.numTriangles()];
        net.postgis.jdbc.geometry.Triangle t;
        net.postgis.jdbc.geometry.LinearRing l;
        net.postgis.jdbc.geometry.Point p;
        for (int k=0;k<tin.numTriangles();k++) {
            t=tin.getTriangle(k);
            l=t.getRing();
            p=l.getFirstPoint();
            GeneralPath path=new GeneralPath();
            path.moveTo(p.x, p.y);
            for (int i=1;i<l.numPoints();i++) {
                p=l.getPoint(i);
                path.lineTo(p.x, p.y);
            }            
            areas[k]=new Area(path);
        }
        return areas;        
    }
    
    /**
     * Same layout as MultiPolygon: one Area per member polygon, not merged.
     */
    private Area[] toShape(net.postgis.jdbc.geometry.PolyhedralSurface psurf) {
        Area[] areas=new Area[psurf.numPolygons()];
        net.postgis.jdbc.geometry.Polygon pol;
        for (int k=0;k<psurf.numPolygons();k++) {
            pol=psurf.getPolygon(k);
            areas[k]=toShape(pol);
        }
        return areas;                
    }

    /**
     * Dispatches on instanceof rather than on type codes. Nested collections give nested Object
     * arrays.
     */
    private Object[] toShape(net.postgis.jdbc.geometry.GeometryCollection coll) {
        ArrayList<Object> shapes=new ArrayList<Object>();
        for (int k=0; k<coll.numGeoms();k++) {
            Object subGeom=coll.getSubGeometry(k);
            if (subGeom instanceof net.postgis.jdbc.geometry.Point) {
                net.postgis.jdbc.geometry.Point p=(net.postgis.jdbc.geometry.Point) subGeom;
                Point2D.Double pt=new Point2D.Double(p.x, p.y);
                shapes.add(pt);
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.LineString) {
                shapes.add(toShape((net.postgis.jdbc.geometry.LineString)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.Polygon) {
                shapes.add(toShape((net.postgis.jdbc.geometry.Polygon)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.MultiPoint) {
                shapes.add(toShape((net.postgis.jdbc.geometry.MultiPoint)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.MultiLineString) {
                shapes.add(toShape((net.postgis.jdbc.geometry.MultiLineString)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.MultiPolygon) {
                shapes.add(toShape((net.postgis.jdbc.geometry.MultiPolygon)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.CircularString) {
                shapes.add(toShape((net.postgis.jdbc.geometry.CircularString)subGeom));
            } else 
            if (subGeom instanceof net.postgis.jdbc.geometry.CompoundCurve) {
                shapes.add(toShape((net.postgis.jdbc.geometry.CompoundCurve)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.CurvePolygon) {
                shapes.add(toShape((net.postgis.jdbc.geometry.CurvePolygon)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.MultiCurve) {
                shapes.add(toShape((net.postgis.jdbc.geometry.MultiCurve)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.MultiSurface) {
                shapes.add(toShape((net.postgis.jdbc.geometry.MultiSurface)subGeom));
            } else 
            if (subGeom instanceof net.postgis.jdbc.geometry.Triangle) {
                shapes.add(toShape((net.postgis.jdbc.geometry.Triangle)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.TIN) {
                shapes.add(toShape((net.postgis.jdbc.geometry.TIN)subGeom));
            } else 
            if (subGeom instanceof net.postgis.jdbc.geometry.PolyhedralSurface) {
                shapes.add(toShape((net.postgis.jdbc.geometry.PolyhedralSurface)subGeom));
            } else
            if (subGeom instanceof net.postgis.jdbc.geometry.GeometryCollection) {
                shapes.add(toShape((net.postgis.jdbc.geometry.GeometryCollection)subGeom));
            } else
                System.err.println("ShapeConversion4PostgreSql.toShape: "+subGeom.getClass().getName()+" in GeometryCollection is not implemented!");
        }
        return shapes.toArray();
    }
    
    /**
     * Method for transformation of PostgreSQL geography geometry into its JAVA-Shape-analog.
     * Only point, line, polygon, their multi variants and geometry collections are supported.
     * @param geom geography geometry.
     * @return Java-Shape object (Point2D, Area, GeneralPath or array of Shapes) or null if geom is null or its type is not supported.
     */
    public Object toShape(net.postgis.jdbc.PGgeography geom) {
        // Only point, line, polygon, their multi forms and collections are handled. Curve and
        // surface types return null even when geom is not null.
        if (geom==null)
            return null;
        int geomType=geom.getGeoType();
        if (geomType==net.postgis.jdbc.geometry.Geometry.POINT) {
            net.postgis.jdbc.geometry.Point p=(net.postgis.jdbc.geometry.Point) geom.getGeometry();
            return new Point2D.Double(p.x, p.y);
        }
        else
        if (geomType==net.postgis.jdbc.geometry.Geometry.LINESTRING) {
            return toShape((net.postgis.jdbc.geometry.LineString) geom.getGeometry());
        } else
        if (geomType==net.postgis.jdbc.geometry.Geometry.POLYGON) {
            return toShape((net.postgis.jdbc.geometry.Polygon) geom.getGeometry());
        } else
        if (geomType==net.postgis.jdbc.geometry.Geometry.MULTIPOINT) {
            return toShape((net.postgis.jdbc.geometry.MultiPoint) geom.getGeometry());
        } else
        if (geomType==net.postgis.jdbc.geometry.Geometry.MULTILINESTRING) {
            return toShape((net.postgis.jdbc.geometry.MultiLineString) geom.getGeometry());
        } else
        if (geomType==net.postgis.jdbc.geometry.Geometry.MULTIPOLYGON) {
            return toShape((net.postgis.jdbc.geometry.MultiPolygon) geom.getGeometry());
        } else
        if (geomType==net.postgis.jdbc.geometry.Geometry.GEOMETRYCOLLECTION) {
            return toShape((net.postgis.jdbc.geometry.GeometryCollection) geom.getGeometry());
        } else
            return null;
    }   
}
