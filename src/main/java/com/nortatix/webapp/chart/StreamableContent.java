package com.nortatix.webapp.chart;

import com.nortatix.graphics.chart.Chart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class represents any content object that can stream the rendered
 * form of content object and provide its own markup.
 * <p>Markup depends on content type and is created by the given exporter.</p>
 *
 */
public class StreamableContent extends Content {

	protected byte[] encodedImage;

	protected Chart chart;

	protected static final String DEFAULT_CHART_SERVLET_URL  = "getChart";

	public StreamableContent( CustomAttributes attrs, String ID,
			                  ChartDef def, String contextPath, 
			                  Exporter exporter) throws Exception {
		
		// Caching and result scope come from the definition, not from the tag.
		super(def.isCacheEnabled(), def.getResultScope());
		chart = def.getChart( attrs.width, 
				              attrs.height, 
				              attrs.resolution, 
				              attrs.chartType, 
				              attrs.contentType, 
				              attrs.attributesID);
		
		contentType = chart.getContentType();
		
		hasInlineContent = exporter.hasInlineContent(chart);
		// With a null ID no markup is generated.
		if( ID != null) {    	
			if (hasInlineContent) {
				markup = exporter.getCode(chart, ID, null, attrs.tagAttributes);  
			}
			else {
				// Only non-inline content needs a URL to fetch the rendered image from.
				String src  = createSrc( ID, contextPath, attrs.servletURL);
				markup = exporter.getCode(chart, ID, src, attrs.tagAttributes);
			}
		}

	}   

	public void putImage( OutputStream out ) throws IOException {
		/* if caching is enabled, store byte image so repeating the render is not necessary */
		if (encodedImage == null) {			
			// When caching, the chart is rendered once into bytes and then dropped, so later calls
			// replay the bytes. Otherwise it renders straight to out on every call.
			if( isCacheEnabled()) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				chart.putContent(os);
				encodedImage = os.toByteArray();
				os.close();           	       		
				out.write(encodedImage);
				chart = null;
			}
			else
				chart.putContent(out);
        }
        else {
            out.write(encodedImage);
        }
	}
    
	/**
	 * For example context "/app" with ID "x1" gives "/app/getChart?id=x1".
	 */
	protected String createSrc( String ID, String contextPath, String servletURL) {
        StringBuffer srcb = new StringBuffer();
        if( servletURL == null)
            srcb.append(contextPath + "/"  + DEFAULT_CHART_SERVLET_URL); 
        else
            srcb.append(servletURL);
        
        srcb.append( "?");
        srcb.append( "id" );
        srcb.append( "=");
        srcb.append( ID);
        /* force the browser to expect new content*/
        if( !isCacheEnabled()) {
        	// Written as "&amp;" because the URL goes into a markup attribute. The timestamp makes
        	// every uncached URL distinct, so the browser refetches it.
        	srcb.append( "&amp;");
        	srcb.append( "ts=" );
        	srcb.append( System.currentTimeMillis());
        }
        return srcb.toString();
    }


}
