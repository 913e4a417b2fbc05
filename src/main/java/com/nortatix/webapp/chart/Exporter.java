package com.nortatix.webapp.chart;

import com.nortatix.graphics.chart.Chart;

import java.io.IOException;
import java.util.Map;

/**
 * Produces the markup that embeds a chart in a page.
 */
public interface Exporter
{
    /**
     * Tells whether the chart has inline content.
     * @param chart The chart.
     * @return <code>true</code> if the chart has inline content.
     */
    abstract boolean hasInlineContent(final Chart chart);
    
    /**
     * Returns the markup for the chart.
     * @param chart The chart.
     * @param ID The ID.
     * @param src The source path of the chart content.
     * @param tagAttributes The attributes of the tag.
     * @return The markup.
     */
    abstract String getCode(final Chart chart, final String ID, 
    	final String src, final Map tagAttributes) 
    	throws IOException;
}
