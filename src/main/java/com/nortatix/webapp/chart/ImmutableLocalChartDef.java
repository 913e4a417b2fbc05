package com.nortatix.webapp.chart;

import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.chart.Chart;
import com.nortatix.graphics.chart.ChartData;
import com.nortatix.graphics.chart.ChartException;

import java.io.IOException;

/**
 * <p>A {@link ChartDef ChartDef} wrapper embedding an
 * {@link com.nortatix.graphics.chart.Chart Chart} instance locally in any 
 * context.</p> 
 * 
 * <p>Any {@link com.nortatix.graphics.chart.ChartData ChartData} operation 
 * will throw a RuntimeException noticing that the data is not available.</p> 
 */
public class ImmutableLocalChartDef extends LocalChartDef
{
	protected Chart chart;

	/**
	 * Constructor.
	 * @param  chart A previously rendered Chart.
	 */
	public ImmutableLocalChartDef(Chart chart)
	{
	    // Uses the no-argument LocalChartDef constructor, so chartXML stays null and getChart
	    // below never parses.
	    this.chart = chart;
	}

	/**
	 * The chart data is not available.
	 * @throws RuntimeException Always.
	 */
	public ChartData getChartData()
	{
	    throw new RuntimeException("ChartData not available");
	}

    /**
     * Return the embedded chart.
     * @return The rendered Chart.
     */
    public Chart getChart(String width, String height, String resolution, 
		String chartType, String contentType, String attributesID)
		throws ChartException, IOException, NotFoundException, 
			InvalidDataException, NumberFormatException
	{
		// All rendering parameters are ignored, and the same Chart instance is returned on every
		// call.
		return chart;
	}
}
