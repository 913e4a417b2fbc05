package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.graphics.codec.MimeInfo;

import java.io.Serializable;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * An interface describing the properties necessary to render a chart.
 */

public interface ChartAttributes extends Dupable, Serializable
{
	/**
	 * Adds the channel attributes of the given chart data.
	 *
	 * @param channel the ChartData to use
	 */

	public void addChannelAttributes(ChartData channel);

	/**
	 * Return the anti-alias mode for the chart.
	 */

	public int getAntialiasMode();

	/**
	 * Returns the axes used in the renderings.
	 */

	public List getAxes();

	/**
	 * Returns the <em>rendering</em> back attributes of a Chart.
	 */

	public BackRenderAttributes getBack();

	/**
	 * Returns the chart type.
	 */

	public String getChartType();

	/**
	 * Returns the encoder information of the content type.
	 *
	 * @return the information associated with the mime
	 */
	public MimeInfo getEncoderInfo();

	/**
	 * Returns the content-type of the output.
	 */
	public String getContentType();

	/**
	 * Gets the suggested height of the Chart.
	 */

	public Number getHeight();

	/**
	 * Gets the ID of the object.
	 */

	public String getID();

	/**
	 * Returns the image parameters as written in the source (if used).
	 */

	public String getImageParams();

	/**
	 * Gets the <em>rendering</em> legend attributes of a Chart.
	 */

	public LegendAttributes getLegend();

	/**
	 * Returns any locale information (if available.)
	 */

	public Locale getLocale();

	/**
	 * Returns the explicitly specified multiseries mode.
	 *
	 * @return true or false if specified, null if undecided.
	 */

	public Boolean getMultiSeriesMode();

	/**
	 * Gets a name in a specified namespace.
	 */

	public String getName(String namespace);

	/**
	 * Gets the default namespace for most simple lookups.
	 */

	public String getNamespace();

	/**
	 * Returns the <em>rendering</em> plot attributes.
	 */

	public PlotRenderAttributes getPlot();

	/**
	 * Gets the suggested resolution, or null if unknown.
	 */

	public Number getResolution();

	/**
	 * Returns the context used for resolving local references.
	 */

	public URL getURLContext();

	/**
	 * Gets the suggested width of the Chart.
	 */

	public Number getWidth();

	/**
	 * Returns whether the given channel is rendered as an area.
	 */

	public boolean isArea(String channelID, PlotRenderAttributes plot);

	/**
	 * Returns information about whether a data element refers to a series instead of a data channel.
	 *
	 * @param elementID the ID of the element
	 * @return true if the ID refers to a series
	 */

	public boolean isSeries(String elementID);

	/**
	 * Assigns the anti-alias mode for the chart.
	 */

	public void setAntialiasMode(int mode);

	/**
	 * Sets the content type of the chart.
	 */

	public void setContentType(String mime);

	/**
	 * Sets the height of the Chart.
	 *
	 * @param height the new height
	 * @param isDefault false if this height is being set explicitly, true if we just calculated
	 * it as a result of our interior model.
	 */

	public void setHeight(Number height, boolean isDefault);

	/**
	 * Assigns the image parameters as written in the source.
	 */

	public void setImageParams(String params);

	/**
	 * Assigns the suggested resolution.
	 */

	public void setResolution(Number resolution);

	/**
	 * Sets the context used for resolving local references.
	 */

	public void setURLContext(URL url);

	/**
	 * Sets the width of the Chart.
	 *
	 * @param width the new width
	 * @param isDefault false if this width is being set explicitly, true if we just calculated
	 * it as a result of our interior model.
	 */

	public void setWidth(Number width, boolean isDefault);
}
