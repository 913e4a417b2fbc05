/*
 * Maps each pixel's ARGB value through an octree color reducer, so a filtered image draws only
 * colors from the reducer's tree; pixels with alpha below 0x80 become 0.
 */
package com.nortatix.graphics;

import java.awt.image.RGBImageFilter;
import java.awt.image.RenderedImage;

/**
 * Color reduction with Octree Teehnique
 */
public class OctreeImageFilter extends RGBImageFilter
{
	// Instance variables
	protected OctreeColorReducer M_octree;
	
	public OctreeImageFilter(OctreeColorReducer or)
	{
		// The mapping ignores x and y, so RGBImageFilter may filter an index color model's palette
		// entries rather than every pixel.
		canFilterIndexColorModel = true;
		
		M_octree = or;
	}
	
 	public OctreeImageFilter(RenderedImage image, int maxNumOfColors)
	{
		this(new OctreeColorReducer(maxNumOfColors, image));
	}

	/* (non-Javadoc)
	 * @see java.awt.image.RGBImageFilter#filterRGB(int, int, int)
	 */
	public int filterRGB(int x, int y, int rgb)
	{
		return M_octree.getColor(rgb);
	}
}
