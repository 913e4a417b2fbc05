package com.nortatix.graphics.chart;

import java.lang.reflect.Method;

/**
* Factory for generating chart attributes of the right 
* type. The base implementation returns "plain" 2D instances.
* When 3D support is available, the 3D factory is loaded instead.
*/

public class ChartAttributesFactory
{
	/** The name of the 3D factory class used to load 3D instances. */
	private static final String FACTORY3D =
		"com.nortatix.graphics.j3d.chart.ChartAttributesFactory3D";
	
	/**	A singleton instance that we use to create attribute classes. */
	protected static ChartAttributesFactory	singletonInstance;
	
	/**	Creates an empty attribute factory and registers it as the
	*	singleton instance. External users should use the
	*	<code>getInstance</code> method.
	*/
	
	protected ChartAttributesFactory()
	{
		// Every construction, including by subclasses, replaces the shared instance.
		singletonInstance = this;
	}
	
	/**
	*  Creates a set of attributes for a chart object. The default
	*  implementation creates a basic instance.
	*  @return an empty set of ChartObjectAttributes
	*/
	
	public ChartObjectAttributes createChartObjectAttributes()
	{
		return(new ChartObjectAttributes());
	}

	/**	Returns an instance of ChartAttributesFactory
	*	that can be used to create chart attribute classes.
	*
	*	@return an instance of ChartAttributesFactory.
	*/

	public static ChartAttributesFactory getInstance()
	{
		// The first registered instance is reused. The 2D path below registers itself through the
		// constructor, so later calls return it.
		if(singletonInstance != null) return(singletonInstance);
		if(ChartFactory.HAS_3D) {
			try {
				Class c = Class.forName(FACTORY3D);
				Method m = c.getDeclaredMethod("getInstance");
				ChartAttributesFactory factory;
				
				// The target is null because getInstance is static. Any reflection failure becomes
				// an Error rather than falling back to the 2D factory.
				factory = (ChartAttributesFactory)m.invoke(null, null);
				return(factory);
			} catch(Exception ex) {
				throw new Error("ChartAttributesFactory.getInstance: " + ex);
			}
		}	
		return(new ChartAttributesFactory());
	}
}
