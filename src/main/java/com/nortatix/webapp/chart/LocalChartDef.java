package com.nortatix.webapp.chart;

import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.chart.Chart;
import com.nortatix.graphics.chart.ChartAttributes;
import com.nortatix.graphics.chart.ChartData;
import com.nortatix.graphics.chart.ChartException;
import com.nortatix.graphics.chart.ChartFactory;
import com.nortatix.graphics.chart.ChartObjectAttributes;
import com.nortatix.graphics.chart.ChartXMLDataBuffer;
import com.nortatix.graphics.chart.ChartXMLDocumentHandler;
import com.nortatix.text.stream.XMLUnicodeDecoder;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Defines a chart configuration from a ChartXML source, given either as a URL
 * or directly as a document.
 * The LocalChartDef is container for the {@link com.nortatix.graphics.chart.ChartData
 * ChartData} and one or more {@link com.nortatix.graphics.chart.ChartObjectAttributes
 * ChartObjectAttributes}. ChartData is not available if the source does not contain 
 * any data.
 * </p>
 * <p>The instances of this class initialize (its data and attributes) during the 
 * first call to the getChartData() or getChart() methods.
 * </p>
 * @see DefTag
 * @see ChartXMLDocumentHandler
 */
public class LocalChartDef extends ChartDef
{
    /**
     * The whole ChartXML document is held as text and parsed only on the first getChartData or
     * getChart call.
     */
    protected String chartXML;

    protected ChartData chartData;
    protected ChartObjectAttributes firstChartAttributes;
    protected Map chartAttributes;

    /**
     * Create a ChartDef of a chart present in a remote URL source.
     * @param sourceURL The URL source.
     * @param variables External variables needed for the chart.
     * @param contextURL The URL path information of the source.
     * @param cache The Cache associated to this ChartDef (can be <code>null</code>).
     * @exception IOException If there are I/O (streaming) errors.
     */
    LocalChartDef(URL sourceURL, Map variables, URL contextURL, Cache cache) 
    	throws IOException
    {
        super(variables, contextURL, cache);
        // loadDocument runs in the constructor, so its I/O errors surface when the ChartDef is
        // created rather than on first use.
        this.chartXML = loadDocument(sourceURL);
    }

    /**
     * Create a ChartDef of a local chart.
     * @param chartXML A ChartXML document.
     * @param variables External variables needed for the chart.
     * @param contextURL The URL path information of the source.
     * @param cache The Cache associated to this ChartDef (can be <code>null</code>).
     */
    LocalChartDef(String chartXML, Map variables, URL contextURL, Cache cache)
    {
        super(variables, contextURL, cache);
        this.chartXML = chartXML;
    }

    protected LocalChartDef() {}
	
    /**
     * Return the chart data (<code>ChartData</code>) associated with this instance, 
     * parsing the source if not already done.
     * @return The <code>ChartData</code> or <code>null</code> if there is not one. 
     */
    public ChartData getChartData()
    {
        try
        {
		    // A null chartData means not yet parsed, because parse either sets it or throws.
		    if (chartData == null)
		    	parse();
            return chartData;    		
        }
        catch (Exception e) 
        { 
        	// Parse failures are printed and reported as null here, whereas getChart propagates
        	// them.
        	e.printStackTrace();
        	return null; 
	    }
    }

    /**
     * Return the chart (<code>Chart</code>) associated with this instance.
     * @param width The storage width of the chart.
     * @param height The storage height of the chart.
     * @param resolution The storage resolution of the chart, in dots per inch.
     * @param chartType The type of the Chart (e.g. "3D-Bars"). 
     * @param contentType The type of the MIME Chart (e.g. "image/png"). 
     * @param attributesID The configuration to use to render the Chart.
     * @return <code>Chart</code>.
     * @throws ChartException If there are errors in the configuration of the Chart properties 
     * (<code>Attributes</code> and/or <code>ChartData</code>).
     * @throws IOException If there are errors rendering (streaming) the Chart.
     * @throws NotFoundException If no attributes can be found for the given ID.
     * @throws InvalidDataException If the data can not be used. 
     * @throws NumberFormatException If a given parameter is not a number.
     */
    public Chart getChart(String width, String height, String resolution,
    	String chartType, String contentType, String attributesID)
    	throws ChartException, IOException, NotFoundException, 
    		InvalidDataException, NumberFormatException
    {	
	    if (chartData == null)
	    	parse();
			
	    // A null width or height is passed on as null to setWidth and setHeight.
	    Integer w = null, h = null;
		if (width != null)
			w = new Integer(width);
		if (height != null)
			h = new Integer(height);
    		ChartObjectAttributes attr = null;
    		// Without attributesID, the first attributes block of the document is used. An unknown
    		// ID, or a document without attributes, raises NotFoundException.
    		if(attributesID!=null)
    		   attr = (ChartObjectAttributes)chartAttributes.get(attributesID);
    		else
    		   attr = firstChartAttributes;

        if (attr == null)
           throw new NotFoundException("Attributes not found with ID=" + attributesID);

        attr = (ChartObjectAttributes)attr.dup();
        attr.setWidth(w, true);
        attr.setHeight(h, true);
        if (resolution != null)
			attr.setResolution(new Float(resolution));
		if (chartType != null)
			attr.setChartType(chartType);
		if (contentType != null)
			attr.setContentType(contentType);

		ChartFactory factory = ChartFactory.getFactory();
        return factory.createChart(chartData, attr);
    }

    protected void parse() 
    		throws IOException, InvalidDataException
    {
	    // The handler receives the context URL and the external variables, including imported data
	    // and the session ID.
	    ChartXMLDocumentHandler docHandler =
	        new ChartXMLDocumentHandler(contextURL, variables);
        Reader reader = new StringReader(chartXML);
        docHandler.parse(new XMLUnicodeDecoder(reader));

	    ChartXMLDataBuffer buffer = docHandler.getFirstDataBuffer();
	    // A document without a data buffer is rejected, so chartData is never null after a
	    // successful parse. Only the first buffer is used.
	    if (buffer == null)
	    	throw new InvalidDataException("LocalChartDef: parse: No data was " +
	    			"given to the chart and thus no chart is created.");
	    chartData = new ChartData(buffer);
	    
	    firstChartAttributes = docHandler.getFirstAttributes();
	    chartAttributes = new HashMap();
        // Attributes without an ID are not put in the map and can be reached only as
        // firstChartAttributes. A later block with a repeated ID replaces the earlier one.
        for (Iterator iter = docHandler.getAttributes(); iter.hasNext(); )
       	{
    	        ChartAttributes attr = (ChartObjectAttributes)iter.next();
            String attrID = attr.getID();
            if (attrID != null)
            	    chartAttributes.put(attrID, attr);
        }
    }
}
