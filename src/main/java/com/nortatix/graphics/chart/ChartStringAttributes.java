package com.nortatix.graphics.chart;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.graphics.codec.MimeInfo;

import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A String based chart attribute implementation. The content of this chart attributes is an
 * arbitrary <code>String</code>. The methods to access the attributes are all no-ops returning
 * or expecting the exact defaults for NULL chart attributes values.
 */

public class ChartStringAttributes implements ChartAttributes {
	/** Kept at the value computed before hashCode was added, so stored forms still read. */
	private static final long serialVersionUID = 691477022130205545L;

	/*
	 * Members
	 **********************************************************************************************/

	protected String M_xml;

	/*
	 * Constructors
	 ***********************************************************************************************/

	/**
	 * Constructs a new <code>ChartStringAttributes</code>.
	 */
	public ChartStringAttributes() {}

	/**
	 * Constructs a new <code>ChartStringAttributes</code> from the string representation of the
	 * specified <code>ChartAttributes</code>.
	 *
	 * @param ca   the chart attributes the new chart string attributes duplicates.
	 */
	public ChartStringAttributes(ChartAttributes ca) {
		// Copies only the text of ca.toString(), so ca must not be null. For a
		// ChartObjectAttributes this text is its generated attributes XML.
		M_xml = ca.toString();
	}

	/**
	 * Constructs a new <code>ChartStringAttributes</code> initialised by the specified
	 * <code>String</code>, which is assumed to contain a well formed chart attributes XML
	 * document.
	 *
	 * @param xml   the chart XML.
	 */
	public ChartStringAttributes(String xml) {
		// The string is stored as given and never parsed. Every getter below ignores it.
		M_xml = xml;
	}

	/*
	 * ChartAttributes
	 ***********************************************************************************************/

	/**
	 * Adds chart channel attributes for the identified channel.
	 *
	 * @param data   the model data.
	 */
	public void addChannelAttributes(ChartData data) {}

	/**
	 * Adds chart channel attributes for the identified channel.
	 *
	 * @param id     the channel identity.
	 * @param atts   the channel attributes to add.
	 */
	public void addChannelAttributes(String id, ChannelAttributes atts) {}

	/**
	 * Gets the default item alternative link generator format.
	 *
	 * @return the default item alternative URL generation format. This may be <code>null</code>.
	 * @see #getURLFormat()
	 */
	public String getAltFormat() {
		// The getters answer as an unset chart would: null for every object value and false for
		// every test.
		return null;
	}

	/**
	 * Gets the optional antialias mode.
	 *
	 * @return the antialias mode.
	 * @see RenderAttributes#VALUE_ON
	 * @see RenderAttributes#VALUE_OFF
	 * @see RenderAttributes#VALUE_DISABLE
	 */
	public int getAntialiasMode() {
		// Matches the value ChartObjectAttributes reports when no antialias mode has been set.
		return 3;
	}

	/**
	 * Returns the list of <code>ChartAxes</code>.
	 *
	 * @return a list of <code>ChartAxes</code>.
	 */
	public List getAxes() {
		// Unlike ChartObjectAttributes, no default axes, back or plot is created here, so callers
		// get null.
		return null;
	}

	/**
	 * Returns the plot back attributes.
	 *
	 * @return the plot back attributes.
	 */
	public BackRenderAttributes getBack() {
		return null;
	}

	/**
	 * Gets the channel attributes.
	 *
	 * @return a map of the channel attributes keyed by the channel identity, or <code>null</code>
	 *         if none.
	 * @see #addChannelAttributes(String,ChannelAttributes)
	 */
	public Map getChannelAttributes() {
		return null;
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
		return null;
	}

	/**
	 * Returns the content type encoder information.
	 *
	 * @return the content type encoder information.
	 */
	public MimeInfo getEncoderInfo() {
		return null;
	}

	/**
	 * Gets the content type. Use <code>getEncoderInfo()</code> to retrieve the content
	 * type encoder information for this content type.
	 *
	 * @return the content type.
	 */
	public String getContentType() {
		return null;
	}

	/**
	 * Returns the height.
	 *
	 * @return the height.
	 */
	public Number getHeight() {
		return null;
	}

	/**
	 * Gets the chart identity. This value may be <code>null</code>.
	 *
	 * @return the chart identity.
	 */
	public String getID() {
		return null;
	}

	/**
	 * Returns the image parameters.
	 *
	 * @return the image parameters.
	 */
	public String getImageParams() {
		return null;
	}

	/**
	 * Returns the chart legend.
	 *
	 * @return the chart legend.
	 */
	public LegendAttributes getLegend() {
		return null;
	}

	/**
	 * Returns the locale.
	 *
	 * @return the locale.
	 */
	public Locale getLocale() {
		return null;
	}

	/**
	 * Gets the multiple series interdependent flag. This value may be <code>null</code>.
	 *
	 * @return the multiple series interdependent flag.
	 */
	public Boolean getMultiSeriesMode() {
		return null;
	}

	/**
	 * Gets the optional channel name.
	 *
	 * @param id   the series identity.
	 * @return the channel name.
	 */
	public String getName(String id) {
		return null;
	}

	/**
	 * Gets the chart namespace. This value may be <code>null</code>.
	 *
	 * @return the chart namespace.
	 */
	public String getNamespace() {
		return null;
	}

	/**
	 * Returns the plot render attributes.
	 *
	 * @return the plot render attributes.
	 */
	public PlotRenderAttributes getPlot() {
		return null;
	}

	/**
	 * Gets the resolution.
	 *
	 * @return the resolution in images/inch.
	 */
	public Number getResolution() {
		return null;
	}

	/**
	 * Returns the URL context.
	 *
	 * @return the URL context.
	 */
	public URL getURLContext() {
		return null;
	}

	/**
	 * Gets the default link generator format.
	 *
	 * @return the default link generation format. This may be <code>null</code>.
	 * @see #getAltFormat()
	 */
	public String getURLFormat() {
		return null;
	}

	/**
	 * Gets the default value generation format.
	 *
	 * @return the default value generation format. This may be <code>null</code>.
	 * @see #getURLFormat()
	 */
	public String getValueFormat() {
		return null;
	}

	/**
	 * Gets the image width.
	 *
	 * @return the image width.
	 */
	public Number getWidth() {
		return null;
	}

	/**
	 * Determines whether the identified channel is configured.
	 *
	 * @param id   the channel identity.
	 * @return <code>true</code> if the identified channel is configured.
	 */
	public boolean hasChannelAttributes(String id) {
		return false;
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
		return false;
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
		return false;
	}

	/**
	 * Sets the default item alternative URL generation format.
	 *
	 * @param altFormat   the default item alternative URL generation format.
	 * @see #setURLFormat(String)
	 */
	public void setAltFormat(String altFormat) {}

	/**
	 * Sets the optional antialias mode.
	 *
	 * @param antialiasMode   the antialias mode.
	 * @see RenderAttributes#VALUE_ON
	 * @see RenderAttributes#VALUE_OFF
	 * @see RenderAttributes#VALUE_DISABLE
	 */
	public void setAntialiasMode(int antialiasMode) {}

	/**
	 * Sets the content type.
	 *
	 * @param contentType   the content type.
	 */
	public void setContentType(String contentType) {}

	/**
	 * Sets the height.
	 *
	 * @param height    the height.
	 * @param inherit <code>true</code> if to be inherited.
	 */
	public void setHeight(Number height, boolean inherit) {}

	/**
	 * Sets the image parameters.
	 *
	 * @param imageParams   the image parameters.
	 */
	public void setImageParams(String imageParams) {}

	/**
	 * Sets the resolution.
	 *
	 * @param resolution   the resolution in images/inch.
	 */
	public void setResolution(Number resolution) {}

	/**
	 * Sets the URL context to apply relative URL's to.
	 *
	 * @param urlContext   the URL context.
	 */
	public void setURLContext(URL urlContext) {}

	/**
	 * Sets the default item link generation format.
	 *
	 * @param urlFormat   the default item link generation format.
	 */
	public void setURLFormat(String urlFormat) {}

	/**
	 * Sets the default value generation format.
	 *
	 * @param valueFormat   the default value generation format.
	 */
	public void setValueFormat(String valueFormat) {}

	/**
	 * Sets the image width.
	 *
	 * @param width     the image width.
	 * @param inherit <code>true</code> if to be inherited.
	 */
	public void setWidth(Number width, boolean inherit) {}

	/*
	 * Dupable
	 ***********************************************************************************************/

	/**
	 * Creates a duplicate of this chart string attributes.
	 *
	 * @return a duplicate chart object attributes.
	 */
	public Dupable dup() {
		// Goes through the ChartAttributes constructor, which reads toString, so the copy holds
		// the same XML string. Deep and shallow copies are therefore identical here.
		return new ChartStringAttributes(this);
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
		// Gives the same result as dup.
		return new ChartStringAttributes(this);
	}

	/**
	 * Determines whether this object is equal to the specified object. Two chart string
	 * attributes equal each other if their <code>String</code> values are the same.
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
		 * Compare Strings
		 */
		ChartAttributes ca = (ChartAttributes) object;

		// Compares the stored XML with the other object's toString. Any ChartAttributes whose XML
		// text is identical matches, including a ChartObjectAttributes.
		return Compare.equals(M_xml, ca.toString());
	}

	/**
	 * Returns a hash code based on the <code>String</code> value of this chart attributes.
	 *
	 * @return the hash code.
	 */
	public int hashCode() {
		return (M_xml == null) ? 0 : M_xml.hashCode();
	}

	/**
	 * Returns the <code>String</code> used to initialise this chart attributes object.
	 *
	 * @return the chart attributes <code>String</code>.
	 */
	public String toString() {
		// Null when the object was built with the no-argument constructor.
		return M_xml;
	}
}
