package com.nortatix.webapp.chart;

import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.chart.Chart;
import com.nortatix.graphics.chart.ChartData;
import com.nortatix.graphics.chart.ChartException;
import com.nortatix.xml.XMLStrings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

// This class abstracts a chart definition used for one or more chart
// markups.  A chart definition includes one of the following:
//  1. Chart definition -- Definition of chart source and attributes.
//  2. Chart data-source -- Definition or pre-defined object for retrieval
//     and assembly of chart data.
//  3. Data binding information -- Definition for which column contains
//     the labels, different cell data behaviors, etc.
//
// The purpose of this design is to allow for a new ChartDef implementation
// for a TagDef or chart servlet implementation.
public abstract class ChartDef
{
    // Session scope.
    protected static final int DEFAULT_RESULT_SCOPE = 3;

    protected Map variables;
    protected Cache cache;
    protected URL contextURL;

    // Constructs an empty instance.
    protected ChartDef()
    {
    }


    // Constructs a new chart-def instance
    //
    // @param variables The map of attributes.
    // @param contextURL The reference url if not in the servlet session.
    // @param cache     The cache information.
    protected ChartDef(Map variables, URL contextURL, Cache cache)
    {
        this.variables = variables;
        this.contextURL = contextURL;
        this.cache = cache;
    }


    // Determines if the caching is enabled for this chart definition.
    //
    // @return <code>true</code> if caching is enabled. Otherwise, returns <code>false</code>.
    public boolean isCacheEnabled()
    {
        if ( cache != null )
            return true;
        else
            return false;
    }


    // Gets the result scope to be used defined from the tagdef cache parameters.
    //
    // @return The scope.
    public int getResultScope()
    {
        if ( cache != null )
            return cache.getScope();
        else
            return DEFAULT_RESULT_SCOPE;
    }


    // Gets chart data with the chart definition.
    //
    // @return The chart data.
    public abstract ChartData getChartData();


    // Gets a chart with the chart definition.
    //
    // @param  chartType   The chart type.
    // @param  height      The height.
    // @param  width       The width.
    // @param  resolution  The resolution.
    // @param  contentType The content type.
    // @param  markupType  The markup type.
    // @return The chart.
    public abstract Chart getChart(String chartType, String height, String width,
        String resolution, String contentType, String markupType)
            throws ChartException, IOException,
                NotFoundException, InvalidDataException, NumberFormatException;


    // Loads a document and returns its content.
    //
    // @param  sourceURL The document URL.
    // @return The document content.
    protected static String loadDocument(URL sourceURL) throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        BufferedReader in = null;

        try {
            BufferedInputStream stream = new BufferedInputStream(sourceURL.openStream());
            in = new BufferedReader(new InputStreamReader(stream, XMLStrings.xmlEncoding(stream)));
            String line = in.readLine();
            while(line != null) {
                buffer.append(line + "\n");
                line = in.readLine();
            }

            return buffer.toString();
        }
        finally {
            if(in != null)
                in.close();
        }
    }
}
