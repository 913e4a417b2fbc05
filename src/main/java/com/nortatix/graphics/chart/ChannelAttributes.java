package com.nortatix.graphics.chart;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.graphics.PaintScale;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.ShapeScale;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * ChannelAttributes describes specific data channels or channel sets. It contains general
 * properties like name, or it can contain rendering attributes.
 */

public class ChannelAttributes implements Dupable, Serializable
{
	/** Kept at the value computed before hashCode was added, so stored forms still read. */
	private static final long serialVersionUID = 3958098093980634109L;

	/** The ID refering to the channel or channel set described. */
	protected String M_idRef;
	/** A collection of channels which are clustered together. */
	protected String M_group;
	/** The name of the data set. */
	protected String M_name;
	/** Direct cumulative flag */
	protected Boolean M_cumulative;
	/** Identifies whether the series is hidden */
	protected Boolean M_hidden;
	/** The rendering attributes associated with these attributes. */
	protected DataRenderAttributes M_render;
	/** The type for our data */
	protected Type M_dataType;
	/** Sub-attributes of a set. */
	protected ChannelAttributes[] M_subChannels;
	/** A set of the same type of channel attributes as ourselves. */
	protected ChannelAttributes M_defaults;

	/**
	 * Initializes a default set of attributes.
	 */

	public ChannelAttributes()
	{
	}

	/**
	 * Creates a copy of a <code>ChannelAttributes</code> which uses the
	 * defaults of the source.
	 */

	public ChannelAttributes(ChannelAttributes src)
	{
		// A null source gives empty attributes with no defaults.
		this(src, ((src != null) ? src.M_defaults : null));
	}

	/**
	 * Creates a copy of a <code>ChannelAttributes</code> with a given set of defaults.
	 */

	public ChannelAttributes(ChannelAttributes src, ChannelAttributes defs)
	{
		// Strings and Booleans are shared. The type, render and sub-channels are duplicated so the
		// copy can change independently. The defaults are shared by reference and never
		// duplicated.
		if(src != null) {
			M_idRef = src.M_idRef;
			M_group = src.M_group;
			M_name = src.M_name;
			M_cumulative = src.M_cumulative;
			M_hidden = src.M_hidden;
			if(src.M_dataType != null)
				M_dataType = (Type)src.M_dataType.dup();
			if(src.M_render != null)
				M_render = (DataRenderAttributes)src.M_render.dup();
			if(src.M_subChannels != null) {
				M_subChannels = new ChannelAttributes[src.M_subChannels.length];
				for(int n = 0; n < src.M_subChannels.length; n++) {
					// Null entries stay null and the array length is kept, so indexes still match.
					if(src.M_subChannels[n] != null)
						M_subChannels[n] = (ChannelAttributes)src.M_subChannels[n].dup();
				}
			}
		}
		if(defs != null)
			M_defaults = defs;
	}

	/**
	 * Initializes the attributes based off of a general description.
	 *
	 * @param id the ID refering to the channel
	 * @param group the grouping the channel is a part of
	 * @param name the name of the channel
	 * @param attr the specific rendering attributes
	 * @param cumulative is the channel cumulative
	 * @param hidden is the channel hidden
	 * @param subs the array of subsets if you have them (null otherwise)
	 * @param defs the set of defaults (same as ChannelAttributes if necessary)
	 * @param type the type of the data underlying the channel
	 */

	public ChannelAttributes(String id, String group, String name,
		DataRenderAttributes attr, Boolean cumulative, Boolean hidden,
		ChannelAttributes[] subs, ChannelAttributes defs, Type type)
	{
		M_idRef = id;
		M_group = group;
		M_name = name;
		M_cumulative = cumulative;
		M_hidden = hidden;
		// Unlike the copy constructor, this keeps the subs array by reference.
		M_subChannels = subs;
		M_defaults = defs;
		if(type != null)
			M_dataType = (Type)type.dup();
		if(attr != null) {
			// A null attr leaves M_render null; getRender later derives one from the defaults.
			M_render = new DataRenderAttributes(attr, ((defs != null) ?
				defs.getRender() : null));
		}
	}

	/**
	 * Duplicates a ChannelAttributes.
	 */

	public Dupable dup()
	{
		return(new ChannelAttributes(this));
	}

	/**
	 * Determines whether two channel attributes are equal. This compares ID, name,
	 * flags, rendering attributes, subset channels, defaults and data type.
	 */

	public boolean equals(Object o)
	{
		if (!(o instanceof ChannelAttributes))
			return false;

		ChannelAttributes attr = (ChannelAttributes)o;
		// The group is not part of this comparison.
		return ((Compare.equals(M_idRef, attr.M_idRef)) &&
				(Compare.equals(M_name, attr.M_name)) &&
				(Compare.equals(M_cumulative, attr.M_cumulative)) &&
				(Compare.equals(M_hidden, attr.M_hidden)) &&
				(Compare.equals(M_render, attr.M_render)) &&
				(Compare.equals(M_subChannels, attr.M_subChannels)) &&
				(Compare.equals(M_defaults, attr.M_defaults)) &&
				(Compare.equals(M_dataType, attr.M_dataType)));
	}

	/**
	 * Returns a hash code consistent with equals, based on the ID and name.
	 */

	public int hashCode()
	{
		int h = (M_idRef != null) ? M_idRef.hashCode() : 0;
		h = 31 * h + ((M_name != null) ? M_name.hashCode() : 0);
		return(h);
	}

	/**
	 * Returns the attributes as a &lt;series&gt; XML element.
	 * @return the XML text, empty if there is no ID or nothing to write
	*/

	public String toString()
	{
		String idRef = getID();

		// Without an ID nothing is written, including the sub-channels.
		if(idRef == null) return("");

		boolean hasAnnotatedAttributes = false;
		boolean hasScaledAttributes = false;
		// b collects this series' own content, and its length selects the element form at the end.
		StringBuffer b = new StringBuffer();
		b.append(Strings.toXML("group", M_group));
		b.append(Strings.toXML("name", M_name));
		b.append(Strings.toXML("cumulative", M_cumulative));
		b.append(Strings.toXML("hidden", M_hidden));
		if(M_render != null) M_render.toString(b);
		if(M_render != null) {
			// These flags choose the closing form below: when they are set, no '>' is inserted
			// after b and the element ends with </series>.
			Properties p = M_render.getAnnotationAttributes(false);
			if(p != null && p.size() > 0)
				hasAnnotatedAttributes = true;
			PaintScale s = M_render.getPaintScale(false);
			if(s != null) {
				List l = s.getStringPoints();
				if(l.size() > 0) {
					hasScaledAttributes = true;
				}
			}
			// The search stops at the first non-empty scale, checking paint, then color, then
			// shape.
			if(!hasScaledAttributes) {
				s = M_render.getColorScale(false);
				if(s != null) {
					List l = s.getStringPoints();
					if(l.size() > 0) hasScaledAttributes = true;
				}
			}
			if(!hasScaledAttributes) {
				ShapeScale ss = M_render.getShapeScale(false);
				if(ss != null) {
					List l = ss.getStringPoints();
					if(l.size() > 0) hasScaledAttributes = true;
				}
			}
		}

		// Each sub-channel writes its own element, and one without an ID contributes nothing.
		StringBuffer subs = new StringBuffer();
		if(M_subChannels != null) {
			for(int n = 0; n < M_subChannels.length; n++) {
				if(M_subChannels[n] != null)
					subs.append(M_subChannels[n].toString());
			}
		}

		idRef = Strings.toXML("idRef", idRef);

		// Now let's make some decisions based on the issues above

		if(b.length() == 0) {
			// A set with an ID but no content and no sub-channels writes nothing.
			if(subs.length() == 0) return("");
			return("<series" + idRef + ">" + subs + "</series>");
		} else if(subs.length() == 0) {
			if(hasAnnotatedAttributes || hasScaledAttributes)
				return("<series" + idRef + b + "</series>");
			return("<series" + idRef + b + "/>");
		}
		if(hasAnnotatedAttributes || hasScaledAttributes)
			return("<series" + idRef + b + subs + "</series>");
		return("<series" + idRef + b + ">" + subs + "</series>");
	}

	/**
	 * Returns the set of defaults used by the attributes.
	 */

	public ChannelAttributes getDefaults()
	{
		return(M_defaults);
	}

	/**
	 * Returns the group the channel set belongs to.
	 */

	public String getGroup()
	{
		// Lookup order is the explicit group, then the group derived from the data type, then the
		// defaults chain, walked recursively.
		if(M_group != null)
			return(M_group);
		else if(M_dataType != null && ChartFactory.getGroup(M_dataType) != null)
			return(ChartFactory.getGroup(M_dataType));
		else if(M_defaults != null && M_defaults.getGroup() != null)
			return(M_defaults.getGroup());
		return(null);
	}

	/**
	 * Returns the ID of the channels. This can be either
	 * a channel ID or a channel set.
	 */

	public String getID()
	{
		return(M_idRef);
	}

	/**
	 * Returns the name of the data structure represented by a set.
	 */

	public String getName()
	{
		if(M_name != null)
			return(M_name);
		else if(M_dataType != null && ChartFactory.getName(M_dataType) != null)
			return(ChartFactory.getName(M_dataType));
		else if(M_defaults != null && M_defaults.getName() != null)
			return(M_defaults.getName());
		return(null);
	}

	/**
	 * Returns the rendering attributes.
	 */

	public DataRenderAttributes getRender()
	{
		// This getter has a side effect: the first call caches a new render backed by the
		// defaults' render, and later calls return that same object.
		if(M_render == null && M_defaults != null) {
			DataRenderAttributes d = M_defaults.getRender();

			if(d != null)
				M_render = new DataRenderAttributes(null, d);
		}
		return(M_render);
	}

	/**
	 * Returns a subchannel set by some index, if available.
	 */

	public ChannelAttributes getSubChannel(int idx)
	{
		try {
			// A null array or an out-of-range index is caught and returns null. An empty slot is
			// filled lazily from the defaults' sub-channel at the same index and cached.
			if(M_subChannels[idx] == null &&
				M_defaults != null) {
				ChannelAttributes ca = M_defaults.getSubChannel(idx);

				if(ca != null)
					M_subChannels[idx] = new ChannelAttributes(null, ca);
			}
			return(M_subChannels[idx]);
		} catch(Throwable t) {
			return(null);
		}
	}

	/**
	 * Gets a sub channel attribute set by a given ID.
	 */

	public ChannelAttributes getSubChannel(String id)
	{
		try {
			// A null id matches the first sub-channel without an ID. The defaults are not
			// consulted here.
			for(int n = 0; n < M_subChannels.length; n++) {
				if(M_subChannels[n] != null) {
					if(id != null) {
						if(id.equals(M_subChannels[n].getID()))
							return(M_subChannels[n]);
					} else if(M_subChannels[n].getID() == null)
						return(M_subChannels[n]);
				}
			}
			return(null);
		} catch(Throwable t) {
			return(null);
		}
	}

	/**
	 * Returns all available sub channel attributes in the set.
	 */

	public ChannelAttributes[] getSubChannels()
	{
		return(M_subChannels);
	}

	/**
	 * Returns the type of data the channel represents.
	 */

	public Type getType() throws InvalidDataException
	{
		return(M_dataType);
	}

	/**
	 * Determines whether the channel/channel set has an ID.
	 */

	public boolean hasID()
	{
		return(getID() != null);
	}

	/**
	 * Determines whether the series is represented as an area.
	 */

	public boolean isArea()
	{
		RenderAttributes ra = getRender();

		// A series counts as an area only when its render has a paint in slot 2.
		return(ra != null && ra.getPaint(2) != null);
	}

	/**
	 * Determines whether the series as specified by the attributes should
	 * be cumulative.
	 *
	 * @return the result of search lookup
	 */

	public Boolean isCumulative()
	{
		// This is three-valued and inherits through the defaults chain; it returns null when no
		// level sets it.
		return((M_cumulative != null) ? M_cumulative :
			((M_defaults != null) ? M_defaults.isCumulative() : null));
	}

	/**
	 * Determines whether the series as specified by the attributes should
	 * be cumulative relative to the set default. This method returns
	 * false instead of null.
	 *
	 * @return the result of search lookup
	 */

	public boolean isCumulativeDefault()
	{
		Boolean b = isCumulative();

		return((b != null) ? b.booleanValue() : false);
	}

	/**
	 * Determines whether the series as specified by the attributes should
	 * be hidden.
	 *
	 * @return the result of search lookup
	 */

	public Boolean isHidden()
	{
		// Same inheritance as isCumulative: the local value wins, then the defaults chain.
		Boolean b = M_hidden;

		if(b == null && M_defaults != null)
			b = M_defaults.isHidden();
		return(b);
	}

	/**
	 * Determines whether the series as specified by the attributes should
	 * be hidden. This method returns false instead of null.
	 *
	 * @return the result of search lookup
	 */

	public boolean isHiddenDefault()
	{
		Boolean b = isHidden();

		return((b != null) ? b.booleanValue() : false);
	}

	/**
	 * Returns whether the attributes represent a series instead of a series
	 * set. A series is any channel type which has a name assigned to it.
	 */

	public boolean isSeries()
	{
		return(getName() != null);
	}

	/**
	 * Assigns the channels to be cumulative.
	 */

	public void setCumulative(Boolean b)
	{
		M_cumulative = b;
	}

	/**
	 * Assigns whether the channel is to be cumulative.
	 */

	public void setCumulative(boolean b)
	{
		M_cumulative = new Boolean(b);
	}

	/**
	 * Assigns the default set of channel attributes. This reuses the pointer
	 * to a defaults set therefore it is important to not change the set's
	 * attributes directly as they will be used elsewhere. For instance, set
	 * the defaults to the render and then change the defaults render's settings
	 * directly will produce undesirable results.
	 */

	public void setDefaults(ChannelAttributes defs)
	{
		// Keeps the render's defaults in step with the new defaults. An empty render is created
		// only when the defaults carry a render, and it is cleared otherwise.
		M_defaults = defs;
		if(M_defaults != null) {
			DataRenderAttributes d = M_defaults.getRender();
			if(d != null) {
				if(M_render == null)
					M_render = new DataRenderAttributes();
				M_render.setDefaults(d);
			} else if(M_render != null)
				M_render.setDefaults(null);
		} else if(M_render != null)
			M_render.setDefaults(null);
	}

	/**
	 * Assigns the group for the attributes.
	 */

	public void setGroup(String group)
	{
		M_group = group;
	}

	/**
	 * Assigns whether the series is to be hidden.
	 */

	public void setHidden(Boolean b)
	{
		M_hidden = b;
	}

	/**
	 * Assigns whether the series is to be hidden.
	 */

	public void setHidden(boolean b)
	{
		M_hidden = new Boolean(b);
	}

	/**
	 * Assigns the ID of the channel(s) to which the attributes apply.
	 */

	public void setID(String id)
	{
		M_idRef = id;
	}

	/**
	 * Assigns the name of the channel set.
	 */

	public void setName(String name)
	{
		M_name = name;
	}

	/**
	 * Assigns the sub-channel set to be at some index and makes this
	 * set its defaults. This method is not thread-safe, and the array
	 * size is not checked, so the sub-channel array must already be
	 * large enough; use <code>setSubChannels</code> to assign a new array.
	 */

	public void setSubChannel(int index, ChannelAttributes chan)
	{
		// The array must already exist and the index must be in range, or a runtime exception is
		// thrown. The child then inherits from this set.
		M_subChannels[index] = chan;
		if(chan != null) chan.setDefaults(this);
	}

	/**
	 * Assigns the set of sub-channels. This assigns the array reference
	 * itself.
	 */

	public void setSubChannels(ChannelAttributes[] subs)
	{
		M_subChannels = subs;
	}

	/**
	 * Assigns the rendering attributes associated with the channels/set.
	 */

	public void setRender(DataRenderAttributes r)
	{
		M_render = r;
	}

	/**
	 * Sets the type of data.
	 */

	public void setType(Type type)
	{
		M_dataType = type;
	}
}
