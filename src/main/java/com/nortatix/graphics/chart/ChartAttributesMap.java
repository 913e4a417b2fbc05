package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* ChartAttributesMap is a map of named chart attributes. Only
* ChartAttributes values are stored, and the first one added becomes
* the default.
* <p>
* ChartAttributesMap is a special kind of Dupable because it can do a
* shallow clone and also create a deep-copy of its elements.
*/

public class ChartAttributesMap extends HashMap implements Dupable
{
	/**	Stores a reference to the default elements. */
	
	private ChartAttributes	defaults;
	
	/**	Creates a new empty attributes map. */
	
	public ChartAttributesMap()
	{
	}
	
	/**	Creates a duplicate attributes map from another.
	*	
	*	@param map a source map to use to clone onto ourselves
	*	@param deep if true will deep copy the elements in the map (meaning
	*		that they deep-copy themselves), otherwise a straight duplicate
	*/
	
	public ChartAttributesMap(ChartAttributesMap map, boolean deep)
	{
		if(deep) {
			if(map.defaults != null)
				defaults = (ChartAttributes)map.defaults.dup();
			// Every value must be Dupable or a ClassCastException is thrown. put below keeps only
			// ChartAttributes.
			Iterator iter = map.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				Dupable value = (Dupable)entry.getValue();
				Dupable copy = value.dup();
				
				if(value == map.defaults)
					defaults = (ChartAttributes)copy;
				put(entry.getKey(), copy);
			}
		} else {
			// A shallow copy shares both the value objects and the default.
			defaults = map.defaults;
			putAll(map);
		}
	}
	
	/**
	 * Shallow: the clone shares its values with this map.
	 */
	public Object clone()
	{
		return(new ChartAttributesMap(this, false));
	}
	
	public Dupable dup()
	{
		return(new ChartAttributesMap(this, true));
	}
	
	public Object put(Object key, Object value)
	{
		Object ret = null;
		
		// Values that are not ChartAttributes are dropped and null is returned. A value with a
		// null key is not stored, but it can still become the default.
		if(value instanceof ChartAttributes) {
			if(key != null) ret = super.put(key, value);
			if(defaults == null) defaults = (ChartAttributes)value;
		}
		return(ret);
	}
	
	public void putAll(Map t)
	{
		Iterator iter = t.entrySet().iterator();
		
		// The source's default is adopted before the entries, so it wins over the first entry put.
		if(t instanceof ChartAttributesMap && defaults == null)
			defaults = ((ChartAttributesMap)t).defaults;
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
	
			put(entry.getKey(), entry.getValue());
		}
	}

	public String toString()
	{
		StringBuffer xml = new StringBuffer();
		
		// Output the default if available
		
		if(defaults != null)
			xml.append(defaults.toString());
			
		// Output all elements except the default, if it happens to be there.
			
		Iterator i = values().iterator();
		while(i.hasNext()) {
			Object a = i.next();
			// The identity check keeps the default from being written twice; the rest follow
			// HashMap order, which is unspecified.
			if(a != defaults)
				xml.append(a.toString());
		}
		return(xml.toString());
	}

	/**	Returns the default rendering attributes. You should not
	*	change this. We don't expose a method to change it, but you shouldn't
	*	change the default or you can lose some essential base elements
	*	in the chart. Also, it might be better to use a copy constructor and 
	*	then use set methods on the copy itself
	*
	*	@return the default rendering attributes, null if no elements
	*/
	
	public ChartAttributes getDefaults()
	{
		return(defaults);
	}
}
