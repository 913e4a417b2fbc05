/*
 * Turns a rendered chart into XHTML markup. getCode picks the form by content type. HTML, XSL and
 * XML charts are rendered straight into the returned text. SVG becomes an embed element pointing
 * at src, and any other type becomes an img element, preceded by an image map when the chart has
 * annotated shapes. hasInlineContent reports the same inline set, so callers know beforehand
 * whether a src URL is needed. XSLFOExporter reuses the static appendAttributes helper.
 */
package com.nortatix.webapp.chart;

import com.nortatix.graphics.AnnotatedShape;
import com.nortatix.graphics.chart.AbstractChart;
import com.nortatix.graphics.chart.Chart;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A Builder class for HTML code exporting in various formats. 
 *
 */
public class XHTMLExporter  implements Exporter {
	
	/**
     * Plugin URL written into the embed tag of SVG charts.
     */
    public String ADOBE_PLUGIN_URL = "http://www.adobe.com/svg/viewer/install";
    
    public static final String BORDER = "border";
    public static final String PLUGINSPAGE = "pluginspage";
    public static final String STYLE = "style";
    public static final String TYPE = "type";

    /**
     * True exactly for the types getCode renders inline. SVG is left out, so an SVG chart gets a
     * src URL and is referenced by an embed element rather than pasted in. Matching ignores case,
     * so "TEXT/HTML" also counts.
     */
    public boolean hasInlineContent( Chart chart ) {
        /* SVG is handled differenly */
        if( chart.getContentType().equalsIgnoreCase( "text/html"))  
            return true;

        if( chart.getContentType().equalsIgnoreCase( "text/xsl+xml"))
            return true;

        if( chart.getContentType().equalsIgnoreCase( "text/xml"))
            return true;
        return false;
    }

    /**
     * SVG is tested first. Any type not named here, such as a raster image type, falls through to
     * an img element built around src.
     */
    public String getCode( Chart chart, String ID, String src, Map attributes ) throws IOException {
        String contentType = chart.getContentType();
        if( contentType.equalsIgnoreCase( "image/svg+xml"))  
           return getSVGCode( chart, src, attributes);
        
        if( contentType.equalsIgnoreCase( "text/html"))
            return getInlineContent( chart );
        
        if( contentType.equalsIgnoreCase( "text/xsl+xml"))
            return getInlineContent( chart );

        if( contentType.equalsIgnoreCase( "text/xml"))
            return getInlineContent( chart );
        
        return getImageCode( chart, ID, src, attributes);
    }
    
    protected String getInlineContent( Chart chart)  throws IOException {
        // Renders the whole chart into memory and decodes it with the platform default charset, so
        // the returned text can be pasted straight into the page.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        chart.putContent( os );
        return os.toString();
    }
    
    /**
     * Writes one map element with an area per polygon of each shape. A shape with several
     * sub-paths yields several areas that share the same attributes. Every property becomes an
     * attribute except shape and coords, which this method writes itself.
     */
    public static String createImageMap(  List annotatedShapes, String mapName) {
        StringBuffer map = new StringBuffer();
        map.append("<map name=\"" + mapName + "\">\n");
        for (Iterator shapeIter = annotatedShapes.iterator(); shapeIter.hasNext();) {
            AnnotatedShape annotatedShape = (AnnotatedShape) shapeIter.next();
            StringBuffer areaStart = new StringBuffer();
            areaStart.append( " <area shape=\"poly\" ");
            Properties prop = annotatedShape.getProperties();
            Enumeration names = prop.propertyNames();
            while ( names.hasMoreElements() ) {

	            String name = (String)names.nextElement();
	            String value = prop.getProperty( name );
	            if( name != null && value != null) {

		            // Compared case-insensitively so a property cannot duplicate the shape or
		            // coords attribute written here.
		            if( "shape".equals( name.toLowerCase()) || "coords".equals( name.toLowerCase())) {
		                continue;
		            }
		            // An empty value gives a bare attribute, e.g. property nohref with value ""
		            // becomes nohref.
		            if( value.length() > 0) 
		                areaStart.append( name + "=\"" + value + "\" ");
		            else 
		                areaStart.append( name + " ");
	            }
            }
            String areaStartStr = areaStart.toString();
            for (Iterator coordIter = getAreaCoordsForMultiPoly(annotatedShape).iterator(); coordIter.hasNext();) {
                String coords = (String) coordIter.next();
                // Skips the empty strings getAreaCoordsForMultiPoly emits, e.g. after a path that
                // ends with a close segment, so no area is written without coordinates.
                if (coords != null && coords.length() > 0) {
                    map.append(areaStartStr);
                    map.append("coords=\"" + coords + "\" />\n");
                }
            }
        }
        map.append("</map>\n");

        return map.toString();
    }

    /**
     * Flattens the shape with flatness 0.8, so curves arrive as line segments. All points are
     * joined into one list x1,y1,x2,y2,..., with sub-paths merged. Coordinates are truncated, so
     * 10.9 becomes 10.
     */
    public static String getAreaCoordsForPoly(Shape shape) {
        PathIterator iter = shape.getPathIterator(null, 0.8);
        float[] points = new float[6];
        StringBuffer coords = new StringBuffer();
        String separator = "";
        while (!iter.isDone()) {
            int type = iter.currentSegment(points);
            if (type < PathIterator.SEG_QUADTO) { // only move-to and line-to segments carry coordinates of the flattened path
                coords.append(separator);
                coords.append((int)points[0]);
                coords.append(',');
                coords.append((int)points[1]);
                separator = ",";
            }
            iter.next();
        }

        return coords.toString();
    }

    /**
     * Like getAreaCoordsForPoly, but starts a new string at each close and at each move-to that
     * follows drawn points, so each sub-path is its own polygon. Trace for move(0,0), line(10,0),
     * line(10,10), close: the close adds "0,0,10,0,10,10", and the final add appends "".
     */
    public static List getAreaCoordsForMultiPoly(Shape shape) {
        List coordList = new ArrayList();
        PathIterator iter = shape.getPathIterator(null, 0.8);
        float[] points = new float[6];
        StringBuffer coords = new StringBuffer();
        String separator = "";
        boolean newBufferStarted = true;
        while (!iter.isDone()) {
            int type = iter.currentSegment(points);
            // a closed sub-path or a new sub-path ends the current polygon
            if (type == PathIterator.SEG_CLOSE || (type == PathIterator.SEG_MOVETO && !newBufferStarted)) {
                coordList.add(coords.toString());
                coords = new StringBuffer();
                // Lets a move-to right after a close continue the fresh buffer instead of adding a
                // second empty string.
                newBufferStarted = true;
                separator = "";
            } else {
                newBufferStarted = false;
            }

            if (type < PathIterator.SEG_QUADTO) { // only move-to and line-to segments carry coordinates of the flattened path
                coords.append(separator);
                coords.append((int)points[0]);
                coords.append(',');
                coords.append((int)points[1]);
                separator = ",";
            }
            iter.next();
        }
        coordList.add(coords.toString());

        return coordList;
    }

    /**
     * Appends each entry as name="value" after a space, in the map's iteration order. A null map
     * adds nothing.
     */
    public static void appendAttributes(StringBuffer buf, Map attributes) {
    	if (attributes != null) {
    		Set keySet = attributes.keySet();
        	for(Iterator iter = keySet.iterator(); iter.hasNext();) {
        		String name = iter.next().toString();
        		String value = attributes.get(name).toString();
                buf.append( " ");
                buf.append( name);
                buf.append("=\"");
                buf.append( value);
                buf.append("\"");
        	}
    	}
    	
    } 
    
    /**
     * Width and height are written from the float pixel size, e.g. 400 gives width="400.0".
     * Missing pluginspage, type and style entries are put into the passed map itself. The
     * millimetre style is added only when the chart has a resolution.
     */
    protected String getSVGCode(Chart chart, String src, Map attributes) {
        StringBuffer buf = new StringBuffer();  
        Number resolution = chart.getResolution();
    	float pxWidth = chart.getWidth();
    	float pxHeight = chart.getHeight();
    	
    	buf.append("<embed src=\"");
        buf.append( src );
        buf.append( "\"" );
        buf.append(" width=\"" + pxWidth + "\"");
        buf.append(" height=\"" + pxHeight + "\"");
        if (attributes == null)
        	attributes = new HashMap();
        if (attributes.get(PLUGINSPAGE) == null)
        	attributes.put( PLUGINSPAGE, ADOBE_PLUGIN_URL );
        if (attributes.get(TYPE) == null)
        	attributes.put( TYPE, chart.getContentType() );
    	if (attributes.get(STYLE) == null && (resolution != null)) {
    		float mmWidth = AbstractChart.getSizeInMillimeters(pxWidth, resolution);
    		float mmHeight = AbstractChart.getSizeInMillimeters(pxHeight, resolution);

        	attributes.put(STYLE, "width:"+ mmWidth +"mm;"+"height:"+mmHeight+"mm;");
        }
        appendAttributes( buf, attributes );
        
        buf.append("/>");
        return buf.toString();
    }
    
    /**
     * When the chart has annotated shapes, the map is written before the img, which refers to it.
     * For example, id "sales" gives the map name "salesmap" and usemap="#salesmap". Border 0 and,
     * with a known resolution, a millimetre style are put into the passed map unless already
     * present.
     */
    protected String getImageCode( Chart chart, String id, String src, Map attributes ) {
    	
        StringBuffer buf = new StringBuffer();  
        /* name of the image map the image refers to, if the chart has annotated shapes */
        String useMapValue = null;       
        List annotatedShapes = chart.getAnnotatedShapes();
        Number resolution = chart.getResolution();
    	float pxWidth = chart.getWidth();
    	float pxHeight = chart.getHeight();
 
        if( annotatedShapes != null && annotatedShapes.size() > 0) {
        	useMapValue = id + "map";
             buf.append( createImageMap( annotatedShapes, useMapValue));
        }

        buf.append("<img src=\"");
        buf.append( src );
        buf.append( "\"" );
        buf.append(" width=\"" + pxWidth + "\"");
        buf.append(" height=\"" + pxHeight + "\"");
        if( useMapValue != null)  {
            buf.append(" usemap=\"#");
            buf.append( useMapValue);
            buf.append( "\"");
        }
        if (attributes == null)
        	attributes = new HashMap();
        if (attributes.get(BORDER) == null)
        	attributes.put( BORDER, "0" );
        if (attributes.get(STYLE) == null && (resolution != null)) {
    		float mmWidth = AbstractChart.getSizeInMillimeters(pxWidth, resolution);
    		float mmHeight = AbstractChart.getSizeInMillimeters(pxHeight, resolution);
        	attributes.put(STYLE, "width:"+ mmWidth +"mm;"+"height:"+mmHeight+"mm;");
        }
    
        appendAttributes( buf, attributes );
        
        buf.append("/>");
        return buf.toString();
    }
}
