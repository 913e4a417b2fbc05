/*
 * Turns a rendered chart into XSL-FO markup. SVG charts are embedded as their own SVG text inside
 * fo:instream-foreign-object, and XSL and XML charts are pasted in as rendered text. Any other
 * type is referenced through fo:external-graphic with the given src. hasInlineContent names the
 * same three inline types, so callers supply a src only for the external form.
 */
package com.nortatix.webapp.chart;

import com.nortatix.graphics.chart.AbstractChart;
import com.nortatix.graphics.chart.Chart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A Builder class for XSL FO code exporting in various formats.
 *
 */
public class XSLFOExporter implements Exporter {
    /**
     * Local element names; each builder adds the fo: prefix.
     */
    public static final String INSTREAM_FOREIGN_OBJECT = "instream-foreign-object";
    public static final String EXTERNAL_GRAPHIC = "external-graphic";


    public boolean hasInlineContent( Chart chart) {
        if( chart.getContentType().equalsIgnoreCase( "text/xsl+xml"))
            return true;
        if( chart.getContentType().equalsIgnoreCase( "image/svg+xml"))  
            return true;
        if( chart.getContentType().equalsIgnoreCase( "text/xml"))
            return true;
        return false;
    }

    /**
     * Matching ignores case. Any type not named here goes to the external-graphic form.
     */
    public String getCode( Chart chart, String id, String src, Map attributes) throws IOException {
        if( chart.getContentType().equalsIgnoreCase( "image/svg+xml"))  
            return getInstreamSVGCode( chart, attributes);
        if( chart.getContentType().equalsIgnoreCase( "text/xsl+xml"))
            return getInlineContent( chart );
        if( chart.getContentType().equalsIgnoreCase( "text/xml"))
            return getInlineContent( chart );
        return getExternalGraphicCode( chart, src, attributes );
    }
    
    protected String getInlineContent( Chart chart)  throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        chart.putContent( os );
        return os.toString();
    }

    /**
     * Renders the chart into the element body on every call. Given attributes follow the size
     * attributes unchanged, with no defaults added.
     */
    protected String getInstreamSVGCode(Chart chart, Map attributes) throws IOException {
        Number resolution = chart.getResolution();
        float pxWidth = chart.getWidth();
        float pxHeight = chart.getHeight();
        String nameSpace  = "fo:";
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(nameSpace);
        buf.append(INSTREAM_FOREIGN_OBJECT);

        // With a resolution, sizes are converted by AbstractChart.getSizeInMillimeters and written
        // in mm. Without one, a 400 pixel width is written as content-width="400.0px".
        if (resolution != null) {
            float mmWidth = AbstractChart.getSizeInMillimeters(pxWidth, resolution);
            float mmHeight = AbstractChart.getSizeInMillimeters(pxHeight, resolution);
            
            buf.append(" content-width=\"" + mmWidth + "mm\""
                    + " content-height=\"" + mmHeight + "mm\"");
        } else {
            buf.append("  content-width=\"" + pxWidth + "px\""
                    + "  content-height=\"" + pxHeight + "px\"");
        }
        XHTMLExporter.appendAttributes(buf, attributes);
        buf.append(">");
        String svgCode = getInlineContent( chart);
        // strip the DOCTYPE declaration before embedding the SVG
        int docTypeIndex = svgCode.indexOf("<!DOCTYPE");
        // Cuts everything up to the first > after <!DOCTYPE, including any XML declaration before
        // it, because XML allows a document type declaration only ahead of the root element.
        if (docTypeIndex >= 0) {
            int docTypeEnd = svgCode.indexOf(">", docTypeIndex);
            if (docTypeEnd >= 0 && (docTypeEnd + 1) <= svgCode.length()) {
                svgCode = svgCode.substring(docTypeEnd + 1);
            }
        }

        buf.append(svgCode);
        buf.append("</");
        buf.append(nameSpace);
        buf.append(INSTREAM_FOREIGN_OBJECT);
        buf.append(">");

        return buf.toString();
    }

    /**
     * Wraps src in url(...), e.g. src "getChart?id=c1" becomes src="url(getChart?id=c1)". Given
     * attributes follow, with no defaults.
     */
    protected String getExternalGraphicCode( Chart chart, String src, Map attributes) {
        Number resolution = chart.getResolution();
        float pxWidth = chart.getWidth();
        float pxHeight = chart.getHeight();        
        String nameSpace  = "fo:";
                
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(nameSpace);
        buf.append(EXTERNAL_GRAPHIC);

        if (resolution != null) {
            float mmWidth = AbstractChart.getSizeInMillimeters(pxWidth, resolution);
            float mmHeight = AbstractChart.getSizeInMillimeters(pxHeight, resolution);
        	
            buf.append(" content-width=\"" + mmWidth + "mm\""
                    + " content-height=\"" + mmHeight + "mm\"");
        } else {
            buf.append("  content-width=\"" + pxWidth + "px\""
                    + "  content-height=\"" + pxHeight + "px\"");
        }
        buf.append(" src=\"");
        buf.append("url(");
        buf.append( src );
        buf.append( ")" );
        buf.append( "\"" );
        XHTMLExporter.appendAttributes(buf, attributes);

        buf.append("/>");
        return buf.toString();
    }
    
}
