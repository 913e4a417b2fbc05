package com.nortatix.graphics.chart.data;

/**
 * This class contains information about a group needed to 
 * construct a data stream group.
 */
public class GroupAttributes {
	/**
	 * A plain holder whose public fields all start as null and are set directly.
	 */
	public String type = null;
	public String group = null;
	public String id = null;
	public String name = null;
}
