package com.nortatix.graphics.chart;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.InvalidParameterException;
import com.nortatix.core.LocaleParser;
import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.codec.MimeInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The <code>ChartObjectAttributes</code> class provides a default implementation
 * of <code>ChartAttributes</code>.
 */

public class ChartObjectAttributes implements ChartAttributes {
	/*
	 * Members
	 ***********************************************************************************************/

	protected int M_antialiasMode = 0;
	/**
	 * Holds ChartAxes entries only. The copy constructor casts each element to ChartAxes.
	 */
	protected List M_axes;
	protected BackRenderAttributes M_back;
	protected String M_chartType;
	protected MimeInfo M_encoderInfo;
	protected String M_contentType;
	protected Number M_height;
	protected String M_id;
	protected String M_imageParams;
	protected Locale M_locale;
	protected Boolean M_multiSeriesMode;
	protected String M_namespace;
	protected PlotRenderAttributes M_plot;
	protected Number M_resolution;
	protected URL M_urlContext;
	protected Number M_width;
	protected LegendAttributes M_legendAttributes;

	/*
	 * Constructors
	 ***********************************************************************************************/

	/**
	 * Constructs a new <code>ChartObjectAttributes</code>.
	 */
	public ChartObjectAttributes() {
		// The list starts empty. getAxes adds a default ChartAxes on its first call.
		M_axes = new ArrayList();
	}

	/**
	 * Constructs a new <code>ChartObjectAttributes</code> as a duplicate of the specified
	 * <code>ChartObjectAttributes</code> together with support for both a shallow and a
	 * deep duplication.
	 *
	 * @param ca   the chart object attributes the new chart object attributes duplicates.
	 * @param deep <code>true</code> for a deep duplication, <code>false</code> for a shallow.
	 */
	public ChartObjectAttributes(ChartObjectAttributes ca, boolean deep) {
		// Content type and encoder info are copied as they stand rather than looked up again, so
		// both keep the source's pairing.
		M_antialiasMode = ca.M_antialiasMode;
		M_chartType = ca.M_chartType;
		M_contentType = ca.M_contentType;
		M_encoderInfo = ca.M_encoderInfo;
		M_height = ca.M_height;
		M_id = ca.M_id;
		M_imageParams = ca.M_imageParams;
		M_locale = ca.M_locale;
		M_multiSeriesMode = ca.M_multiSeriesMode;
		M_namespace = ca.M_namespace;
		M_resolution = ca.M_resolution;
		M_urlContext = ca.M_urlContext;
		M_width = ca.M_width;

		// Axes are duplicated whether or not deep is set. Even a shallow copy never shares
		// ChartAxes objects with the source.
		M_axes = new ArrayList();
		{
			Iterator i = ca.M_axes.iterator();

			while (i.hasNext()) {
				M_axes.add(((ChartAxes) i.next()).dup());
			}
		}

		// Only back, plot and legend differ between deep and shallow copies. A shallow copy shares
		// these three objects with the source, so changing one changes both.
		if (deep) {
			if (ca.M_back != null) {
				M_back = (BackRenderAttributes) ca.M_back.dup();
			}
			if (ca.M_plot != null) {
				M_plot = (PlotRenderAttributes) ca.M_plot.dup();
			}
			if (ca.M_legendAttributes != null) {
				M_legendAttributes = (LegendAttributes) ca.M_legendAttributes.dup();
			}

			/*
			 * Ensure the axis plots inherit from the top level plot
			 */
			if (M_plot != null) {
				// Runs only when deep and a plot exists. Each copied axis plot then takes its
				// defaults from the new top-level plot, not from the source's.
				Iterator i = M_axes.iterator();

				while (i.hasNext()) {
					((ChartAxes) i.next()).getPlot().setDefaults(M_plot);
				}
			}

		} else {
			M_back = ca.M_back;
			M_plot = ca.M_plot;
			M_legendAttributes = ca.M_legendAttributes;
		}
	}

	/**
	 * Constructs a new <code>ChartObjectAttributes</code> for the specified attributes.
	 *
	 * @see com.nortatix.graphics.chart.ChartFactory
	 */
	public ChartObjectAttributes(
		Number width,
		Number height,
		Number resolution,
		BackRenderAttributes back,
		PlotRenderAttributes plot,
		List axes,
		Locale locale,
		URL urlContext,
		String contentType,
		String chartType,
		Boolean multiSeriesMode) {
		M_width = width;
		M_height = height;
		M_resolution = resolution;
		M_back = back;
		M_plot = plot;
		// The caller's list is kept by reference, not copied, and getAxes may add to it.
		M_axes = axes != null ? axes : new ArrayList();
		M_locale = locale;
		M_multiSeriesMode = multiSeriesMode;
		M_urlContext = urlContext;
		M_chartType = chartType;
		// contentType is stored and used to look up the encoder.
		M_contentType = contentType;
		try {
			M_encoderInfo = MimeInfo.getMimeInfo(contentType);
		} catch (NotFoundException e) {
			// An unknown content type leaves the encoder null, which getEncoderInfo answers with
			// ChartFactory.ENCODERINFO.
			M_encoderInfo = null;
		}
		M_imageParams = null;
	}

	/*
	 * ChartAttributes
	 ***********************************************************************************************/

	/**
	 * Gets the optional antialias mode.
	 *
	 * @return the antialias mode.
	 * @see RenderAttributes#VALUE_OFF
	 * @see RenderAttributes#VALUE_ON
	 * @see RenderAttributes#VALUE_DISABLE
	 */
	public int getAntialiasMode() {
		// 0 means the mode was never set. It is then reported as 3, and appendXMLBodyTags leaves
		// the attribute out.
		if (M_antialiasMode == 0) {
			return 3;
		} else {
			return M_antialiasMode;
		}
	}

	/**
	 * Returns the list of <code>ChartAxes</code>.
	 *
	 * @return a list of <code>ChartAxes</code>.
	 */
	public List getAxes() {
		// Never returns an empty list. A default ChartAxes is added and kept on the first call, so
		// this getter changes state.
		if (M_axes.isEmpty()) {
			M_axes.add(new ChartAxes());
		}

		return M_axes;
	}

	/**
	 * Returns the plot back attributes.
	 *
	 * @return the plot back attributes.
	 */
	public BackRenderAttributes getBack() {
		// Creates and keeps a default back on the first call, so this never returns null.
		if (M_back == null) {
			M_back = new BackRenderAttributes();
		}

		return M_back;
	}

	/**
	 * Gets the symbolic chart type. This value may be one of the built in chart types, one of
	 * the custom type names provided by <code>ChartExtension</code>s or <code>null</code>.
	 *
	 * @return the symbolic chart type.
	 * @see ChartFactory#CHARTTYPE_AREA
	 * @see ChartFactory#CHARTTYPE_BAR
	 * @see ChartFactory#CHARTTYPE_DOUBLEBAR
	 * @see ChartFactory#CHARTTYPE_GANTT
	 * @see ChartFactory#CHARTTYPE_LINE
	 * @see ChartFactory#CHARTTYPE_PIE
	 * @see ChartFactory#CHARTTYPE_STACKBAR
	 * @see ChartFactory#CHARTTYPE_XYSCATTER
	 * @see ChartFactory#CHARTTYPE_XYSTEP
	 */
	public String getChartType() {
		return M_chartType;
	}

	/**
	 * Returns the content type encoder information.
	 * Returns the default if the content type is invalid or not set.
	 *
	 * @return the content type encoder information.
	 */
	public MimeInfo getEncoderInfo() {
		// A null encoder comes from an unset or unknown content type.
		return M_encoderInfo != null ? M_encoderInfo : ChartFactory.ENCODERINFO;
	}

	/**
	 * Gets the content type. Use <code>getEncoderInfo()</code> to retrieve the content
	 * type encoder information for this content type.
	 *
	 * @return the content type.
	 */
	public String getContentType() {
		return M_contentType;
	}

	/**
	 * Returns the height.
	 *
	 * @return the height.
	 */
	public Number getHeight() {
		return M_height;
	}

	/**
	 * Gets the chart identity. This value may be <code>null</code>.
	 *
	 * @return the chart identity.
	 */
	public String getID() {
		return M_id;
	}

	/**
	 * Returns the image parameters.
	 *
	 * @return the image parameters.
	 */
	public String getImageParams() {
		return M_imageParams;
	}

	/**
	 * Returns the chart legend.
	 *
	 * @return the chart legend.
	 */
	public LegendAttributes getLegend() {
		return M_legendAttributes;
	}

	/**
	 * Returns the locale.
	 *
	 * @return the locale.
	 */
	public Locale getLocale() {
		return M_locale;
	}

	/**
	 * Gets the multiple series interdependent flag. This value may be <code>null</code>.
	 *
	 * @return the multiple series interdependent flag.
	 */
	public Boolean getMultiSeriesMode() {
		return M_multiSeriesMode;
	}

	/**
	 * Gets the optional channel name.
	 *
	 * @param id   the series identity.
	 * @return the channel name.
	 */
	public String getName(String id) {
		// Goes through getPlot, so asking for a name creates a default plot if none was set.
		return getPlot().getName(id);
	}

	/**
	 * Gets the chart namespace. This value may be <code>null</code>.
	 *
	 * @return the chart namespace.
	 */
	public String getNamespace() {
		return M_namespace;
	}

	/**
	 * Returns the plot render attributes.
	 *
	 * @return the plot render attributes.
	 */
	public PlotRenderAttributes getPlot() {
		// Same lazy default as getBack. getName, isSeries and addChannelAttributes rely on this so
		// they never see a null plot.
		if (M_plot == null) {
			M_plot = new PlotRenderAttributes();
		}

		return M_plot;
	}

	/**
	 * Gets the resolution.
	 *
	 * @return the resolution in images/inch.
	 */
	public Number getResolution() {
		return M_resolution;
	}

	/**
	 * Returns the URL context.
	 *
	 * @return the URL context.
	 */
	public URL getURLContext() {
		return M_urlContext;
	}

	/**
	 * Gets the image width.
	 *
	 * @return the image width.
	 */
	public Number getWidth() {
		return M_width;
	}

	/**
	 * Determines whether the identified plot channel should be plotted as if it were
	 * an area.
	 *
	 * @param id     the channel identity.
	 * @param plot   the top level plot attributes.
	 * @return <code>true</code> if this plot should be treated as an area.
	 */
	public boolean isArea(String id, PlotRenderAttributes plot) {
		// Any non-null plot.getPaint(2) makes every channel an area, whatever the channel's own
		// setting.
		if ((plot != null) && (plot.getPaint(2) != null)) {
			return true;
		} else {
			try {
				// A null plot, or no entry for id, throws here. The exception is caught and
				// reported as false.
				return ((ChannelAttributes) plot.getChannelAttributes().get(id)).isArea();
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Determines if a series has an associated name, paint, stroke or symbol. When applied to a
	 * multi channel chart, this implies that the series relates to a group of channels as a whole,
	 * rather than each individual channel.
	 *
	 * @param id   the series identity.
	 * @return <code>true</code> if the identified series is a series, as opposed to single
	 *         channel values.
	 */
	public boolean isSeries(String id) {
		return getPlot().isSeries(id);
	}

	/**
	 * Sets the optional antialias mode.
	 *
	 * @param antialiasMode   the antialias mode.
	 * @see RenderAttributes#VALUE_OFF
	 * @see RenderAttributes#VALUE_ON
	 * @see RenderAttributes#VALUE_DISABLE
	 */
	public void setAntialiasMode(int antialiasMode) {
		M_antialiasMode = antialiasMode;
	}

	/**
	 * Sets the content type. Note that this does not have any immediate effect on the generated image.
	 * The value is stored until required by the <code>ChartRenderer</code> at which time it is used to
	 * select the appropriate format encoder.
	 *
	 * @param contentType   the content type.
	 */
	public void setContentType(String contentType) {
		// Call this before setWidth. Width is rounded with the encoder current at that time and is
		// not rounded again when the content type changes.
		M_contentType = contentType;
		try {
			// Any lookup failure leaves the encoder null, so getEncoderInfo falls back to the
			// factory default.
			M_encoderInfo = MimeInfo.getMimeInfo(M_contentType);
		} catch (Exception e) {
			M_encoderInfo = null;
		}
	}

	/**
	 * Sets the height.
	 *
	 * @param height    the height.
	 * @param inherit <code>true</code> if to be inherited.
	 */
	public void setHeight(Number height, boolean inherit) {
		// Only positive heights are stored. A null, zero or negative height keeps the current
		// value when inherit is true and clears it otherwise.
		if ((height != null) && (height.floatValue() > 0.0f)) {
			M_height = height;
		} else if (!inherit) {
			M_height = null;
		}
	}

	/**
	 * Sets the image parameters.
	 *
	 * @param imageParams   the image parameters.
	 */
	public void setImageParams(String imageParams) {
		M_imageParams = imageParams;
	}

	/**
	 * Sets the resolution.
	 *
	 * @param resolution   the resolution in images/inch.
	 */
	public void setResolution(Number resolution) {
		M_resolution = resolution;
	}

	/**
	 * Sets the URL context to apply relative URL's to.
	 *
	 * @param urlContext   the URL context.
	 */
	public void setURLContext(URL urlContext) {
		M_urlContext = urlContext;
	}

	/**
	 * Sets the image width. Note that this value may be rounded up to the next available image
	 * size base boundary of the content type encoder. The code <code>getWidth()</code> can be used
	 * to retrieve the actual image width.
	 *
	 * @param width     the image width.
	 * @param inherit <code>true</code> if to be inherited.
	 */
	public void setWidth(Number width, boolean inherit) {
		if ((width != null) && (width.floatValue() > 0.0f)) {
			M_width = width;
		} else if (!inherit) {
			M_width = null;
		}

		// Rounding applies to whatever width is now held, including one kept through inherit. It
		// is skipped when there is no encoder.
		if (M_encoderInfo != null && M_width != null) {
			int widthBase = M_encoderInfo.getSizeBase();
			if (widthBase > 1) {
				// Rounds up to the next multiple of the size base. For base 8 and width 100: 100 %
				// 8 = 4, so 100 + 8 - 4 = 104. The fraction is dropped before the test, and a
				// value already on a boundary keeps its original Number, so 96.5 with base 8 stays
				// 96.5.
				int value = M_width.intValue();
				int mod = value % widthBase;
				if (mod > 0) {
					M_width = new Integer(value + widthBase - mod);
				}
			}
		}
	}

	/*
	 * Dupable
	 ***********************************************************************************************/

	/**
	 * Creates a <i>deep</i> duplicate of this chart object attributes.
	 *
	 * @return a duplicate chart object attributes.
	 */
	public Dupable dup() {
		// Deep copy: back, plot and legend are duplicated as well.
		return new ChartObjectAttributes(this, true);
	}

	/*
	 * Object
	 ***********************************************************************************************/

	/**
	 * Creates a <i>shallow</i> duplicate of this chart object.
	 *
	 * @return a duplicate chart object attributes.
	 */
	public Object clone() {
		// Shallow copy: back, plot and legend are shared, while axes are still duplicated.
		return new ChartObjectAttributes(this, false);
	}

	/**
	 * Determines whether this object is equal to the specified object. Two chart object
	 * attributes equal each other if they have the same attribute values.
	 *
	 * @param     object   the object to compare for equality.
	 * @return <code>true</code> if the specified object is equal to this object.
	 */
	public boolean equals(Object object) {
		/*
		 * Test type
		 */
		if (!(object instanceof ChartAttributes)) {
			return false;
		}

		/*
		 * Check each attribute
		 */
		ChartAttributes ca = (ChartAttributes) object;

		// The getters create default axes, back and plot on this object, so comparing fills them
		// in. Identity, namespace, legend and multi-series mode are not compared.
		return getAntialiasMode() == ca.getAntialiasMode() &&
		        Compare.equals(getAxes(), ca.getAxes()) &&
		        Compare.equals(getBack(), ca.getBack()) &&
		        Compare.equals(getChartType(), ca.getChartType()) &&
		        Compare.equals(getLocale(), ca.getLocale()) &&
		        Compare.equals(getEncoderInfo(), ca.getEncoderInfo()) &&
		        Compare.equals(getContentType(), ca.getContentType()) &&
		        Compare.equals(getPlot(), ca.getPlot()) &&
		        Compare.equals(getWidth(), ca.getWidth()) &&
		        Compare.equals(getHeight(), ca.getHeight()) &&
		        Compare.equals(getResolution(), ca.getResolution()) &&
		        Compare.equals(getURLContext(), ca.getURLContext()) &&
		        Compare.equals(getImageParams(), ca.getImageParams());
	}

	/**
	 * Returns an XML representation of this object.
	 *
	 * @return an XML representation of this object.
	 */
	public String toString() {
		StringBuffer xml;

		/*
		 * Construct stream
		 */
		xml = new StringBuffer();
		// The start tag carries the chart-level attributes. The body writes image, back, legend,
		// plot and axes in that order.
		appendXMLStartTag(xml);
		appendXMLBodyTags(xml);
		appendXMLEndTag(xml);

		return xml.toString();
	}

	/*
	 * ChartObjectAttributes
	 ***********************************************************************************************/

	/**
	 * Sets the optional antialias mode.
	 *
	 * @param antialiasMode   the antialias mode.
	 */
	public void setAntialiasMode(String antialiasMode) {
		setAntialiasMode(RenderAttributes.toAntialiasMode(antialiasMode));
	}

	/**
	 * Sets the plot back attributes.
	 *
	 * @param back   the plot back attributes.
	 */
	public void setBack(BackRenderAttributes back) {
		M_back = back;
	}

	/**
	 * Sets the symbolic chart type. This may be either a built in type or one supplied by a
	 * <code>ChartExtension</code>.
	 *
	 * @param chartType   the symbolic chart type.
	 * @see ChartFactory#CHARTTYPE_AREA
	 * @see ChartFactory#CHARTTYPE_BAR
	 * @see ChartFactory#CHARTTYPE_DOUBLEBAR
	 * @see ChartFactory#CHARTTYPE_GANTT
	 * @see ChartFactory#CHARTTYPE_LINE
	 * @see ChartFactory#CHARTTYPE_PIE
	 * @see ChartFactory#CHARTTYPE_STACKBAR
	 * @see ChartFactory#CHARTTYPE_XYSCATTER
	 * @see ChartFactory#CHARTTYPE_XYSTEP
	 */
	public void setChartType(String chartType) {
		M_chartType = chartType;
	}

	/**
	 * Sets the legend.
	 *
	 * @param legend   the legend.
	 */
	public void setLegend(LegendAttributes legend) {
		M_legendAttributes = legend;
	}

	/**
	 * Sets the locale.
	 *
	 * @param locale   the locale.
	 */
	public void setLocale(Locale locale) {
		M_locale = locale;
	}

	/**
	 * Sets the locale.
	 *
	 * @param locale   the locale string.
	 */
	public void setLocale(String locale) throws InvalidParameterException {
		setLocale(LocaleParser.createLocale(locale));
	}

	/**
	 * Sets the multiple series interdependent flag.
	 *
	 * @param multiSeriesMode   the multiple series interdependent flag.
	 */
	public void setMultiSeriesMode(Boolean multiSeriesMode) {
		M_multiSeriesMode = multiSeriesMode;
	}

	/**
	 * Sets the chart namespace. Chart namespaces uniquely identify a chart.
	 *
	 * @param namespace   the chart namespace.
	 */
	public void setNamespace(String namespace) {
		M_namespace = namespace;
	}

	/**
	 * Sets the plot render attributes.
	 *
	 * @param plot   the plot render attributes.
	 */
	public void setPlot(PlotRenderAttributes plot) {
		M_plot = plot;
	}

	/**
	 * Adds chart channel attributes for the identified channel.
	 *
	 * @param data   the model data.
	 */
	public void addChannelAttributes(ChartData data) {
		getPlot().addChannelAttributes(data);
	}

	/*
	 * ChartObjectAttributes
	 ****************************************************************************************************
	 */

	/**
	 * Appends the start tag for this object's xml
	 *
	 * @param xml   the StringBuffer to append in to.
	 */
	protected void appendXMLStartTag(StringBuffer xml) {
		xml.append("<attributes");
		xml.append(Strings.toXML("chartType", M_chartType));
		xml.append(Strings.toXML("locale", M_locale));
		xml.append(Strings.toXML("multiSeriesMode", M_multiSeriesMode));
		xml.append(Strings.toXML("namespace", M_namespace));
		xml.append(Strings.toXML("urlContext", M_urlContext));
		xml.append(">");
	}

	/**
	 * Appends the end tag for this object's xml
	 *
	 * @param xml   the StringBuffer to append in to.
	 */
	protected void appendXMLEndTag(StringBuffer xml) {
		xml.append("</attributes>");
	}

	/**
	 * Appends this object's xml
	 *
	 * @param xml   the StringBuffer to append in to.
	 */
	protected void appendXMLBodyTags(StringBuffer xml) {
		StringBuffer imageAttrs = new StringBuffer();
		// Fields are read directly rather than through the getters, so defaults that were never
		// created are not written. An unset antialias mode is left out.
		if (M_antialiasMode != 0) {
			imageAttrs.append(
			    " antialiasMode=\"" + RenderAttributes.toAntialiasMode(M_antialiasMode) + "\"");
		}
		imageAttrs.append(Strings.toXML("width", M_width, false));
		imageAttrs.append(Strings.toXML("height", M_height, false));
		imageAttrs.append(Strings.toXML("contentType", M_contentType));
		imageAttrs.append(Strings.toXML("resolution", M_resolution, false));
		imageAttrs.append(Strings.toXML("imageParams", M_imageParams));
		// The image element is written only when at least one image attribute produced text.
		if (imageAttrs.length() > 0) {
			xml.append("<image");
			xml.append(imageAttrs.toString());
			xml.append("/>");
		}

		if (M_back != null) {
			xml.append(M_back.toString());
		}
		if (M_legendAttributes != null) {
			xml.append(M_legendAttributes.toString());
		}
		if (M_plot != null) {
			xml.append(M_plot.toString());
		}
		Iterator i = M_axes.iterator();
		while (i.hasNext()) {
			xml.append(i.next().toString());
		}
	}
}
