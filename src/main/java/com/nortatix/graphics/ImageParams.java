/*
 * Shared string constants naming the keys and values of the parameter strings that ImageFactory
 * parses, such as "type=palette".
 */
package com.nortatix.graphics;

//------------------------------------------------------------------------------
/**
 * Params that can be used with images to hint generation/reconstitution. 
 */
//------------------------------------------------------------------------------
public interface ImageParams {
	public static final String COMPRESSION = "compression";
	public static final String COMPRESSION_NONE = "none";
	public static final String COMPRESSION_LOW = "low";
	public static final String COMPRESSION_MEDIUM = "medium";
	public static final String COMPRESSION_HIGH = "high";

	/**
	 * Values are lowercased when parsed, then matched ignoring case.
	 */
	public static final String TYPE = "type";
	public static final String TYPE_TRUECOLOR = "truecolor";
	public static final String TYPE_PALETTE = "palette";

	/**
	 * Its value is a colour string read through ColorType; unreadable values are ignored.
	 */
	public static final String TRANSPARENT = "transparent";
}
//------------------------------------------------------------------------------------- ImageParams
