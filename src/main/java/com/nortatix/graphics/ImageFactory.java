/*
 * Hands out BufferedImages sized from a width, a height and a space-separated parameter string,
 * either as a new 8-bit paletted image or as a 32-bit ARGB image. The ARGB path reuses a pooled
 * image of the same size when one is available. Callers return ARGB images through
 * releaseBufferedImage, which files them under a "WxH" key in a static map of soft-reference
 * lists; that map is shared by all threads and guarded by synchronizing on it. Paletted images are
 * always built fresh and are never pooled.
 */
package com.nortatix.graphics;

import com.nortatix.graphics.data.ColorData;
import com.nortatix.graphics.data.ColorType;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

//------------------------------------------------------------------------------
/**
 *  Creates buffered images and pools released images by size
 *	for reuse as true-color images.
 */
//------------------------------------------------------------------------------
public class ImageFactory implements ImageParams {
	/*
	 * Types
	 */
	public static final ColorType COLORTYPE = new ColorType();
	/*
	 * Members
	 */
    private static Map MAP = new HashMap();
	/*
	 * Implementation
	 */
	public static BufferedImage createBufferedImage(
		int a_width, int a_height, String a_params) {
		BufferedImage brd_image = null;
		Properties prp_params = new Properties();
		// Sizes below 1 are raised to 1, so a 0x0 request yields a 1x1 image.
		if (a_width < 1) {
			a_width = 1;
		}
		if (a_height < 1) {
			a_height = 1;
		}
		try {
			// Spaces and '=' both separate tokens and runs of them collapse, so "type = palette"
			// gives the pair type/palette. An odd token count or a null string throws, which is
			// caught; an odd count keeps the pairs read so far, and a null string falls back to
			// truecolor.
			StringTokenizer tok = new StringTokenizer(a_params, " =", false);
			while (tok.hasMoreTokens()) {
				prp_params.put(
					tok.nextToken().trim().toLowerCase(),
					tok.nextToken().trim().toLowerCase());
			}
		} catch (Exception e) {
			/* ignore; we just won't understand the params */
		}
		String str_type = prp_params.getProperty(TYPE);
		if (str_type == null) {
			str_type = TYPE_TRUECOLOR;
		}
		// Any type value other than palette, including unknown ones, takes the pooled ARGB path.
		if (str_type.equalsIgnoreCase(TYPE_PALETTE)) {
			brd_image = createPalettedBufferedImage(
				a_width, a_height, prp_params.getProperty(TRANSPARENT));
		} else {
			StringBuffer psb_key = new StringBuffer().append(a_width);
			psb_key.append("x").append(a_height);
			synchronized (MAP) {
				List rpl_images = (List) MAP.get(psb_key.toString());
				if (rpl_images != null) {
					if (rpl_images.size() > 0) {
						// Pops entries whose soft reference was cleared until a live image is
						// found or the list empties; a reused image keeps whatever pixels it had.
						do {
							brd_image =
								(BufferedImage) ((Reference) rpl_images
									.remove(0))
									.get();
						} while ((brd_image == null)
							&& (rpl_images.size() > 0));
					}
				}
			}
			if (brd_image == null) {
				brd_image =
					new BufferedImage(
						a_width,
						a_height,
						BufferedImage.TYPE_INT_ARGB);
			}
		}
		return brd_image;
	}

	/**
	 * The pool is keyed by size only, so only ARGB images are kept for the truecolor path to hand
	 * out; images of other types are not pooled. A null image throws at getWidth.
	 */
	public static void releaseBufferedImage(BufferedImage a_image) {
		int i_width = a_image.getWidth();
		int i_height = a_image.getHeight();
		if (a_image.getType() != BufferedImage.TYPE_INT_ARGB) {
			return;
		}
		StringBuffer psb_key = new StringBuffer().append(i_width);
		psb_key.append("x").append(i_height);
		synchronized (MAP) {
			List rpl_images = (List) MAP.get(psb_key.toString());
			if (rpl_images == null) {
				rpl_images = new LinkedList();
				MAP.put(psb_key.toString(), rpl_images);
			}
			rpl_images.add(new SoftReference(a_image));
		}
	}

	private static BufferedImage createPalettedBufferedImage(
		int a_width,
		int a_height,
		String a_transparent) {
		IndexColorModel icm_model = null;
		BufferedImage brd_image = null;
		// -1 means no transparent colour; real colours are masked to 24 bits and are never
		// negative, so they never equal it.
		int i_transparentRGB = -1;
		if (a_transparent != null) {
			try {
				ColorData dta_color =
					(ColorData) COLORTYPE.toData(a_transparent, null);
				if (dta_color != null) {
					i_transparentRGB =
						(dta_color.getRed() << 16
							| dta_color.getGreen() << 8
							| dta_color.getBlue());
				}
			} catch (Exception e) {
				/* ignore bad transparent color strings */
			}
		}
		int[] ira_cmap = new int[256];
		int i_color = 0;
		int i_transparentIndex = -1;
		/* 6x6x6 color cube */
		for (int i_red = 0; i_red < 256; i_red += 51) {
			for (int i_green = 0; i_green < 256; i_green += 51) {
				for (int i_blue = 0; i_blue < 256; i_blue += 51) {
					ira_cmap[i_color] = (i_red << 16 | i_green << 8 | i_blue);
					// A matching entry is swapped into index 0 and recorded as the transparent
					// index.
					if ((i_transparentRGB != -1)
						&& ((ira_cmap[i_color] & 0x00FFFFFF)
							== i_transparentRGB)) {
						/* put first in the colormap */
						int i_temp = ira_cmap[i_color];
						ira_cmap[i_color] = ira_cmap[0];
						ira_cmap[0] = i_temp;
						i_transparentIndex = 0;
					}
					i_color++;
				}
			}
		}
		/* fill the rest of the colormap with grays */
		int i_incr = 256 / (256 - i_color);
		int i_gray = i_incr * 3;
		while (i_color < 256) {
			ira_cmap[i_color] = (i_gray << 16 | i_gray << 8 | i_gray);
			if ((i_transparentRGB != -1)
				&& ((ira_cmap[i_color] & 0x00FFFFFF) == i_transparentRGB)) {
				/* put first in the colormap */
				int i_temp = ira_cmap[i_color];
				ira_cmap[i_color] = ira_cmap[0];
				ira_cmap[0] = i_temp;
				i_transparentIndex = 0;
			}
			i_gray += i_incr;
			i_color++;
		}
		/* create the color model */
		icm_model =
			new IndexColorModel(
				8,
				256,
				ira_cmap,
				0,
				(i_transparentIndex > -1),
				i_transparentIndex,
				DataBuffer.TYPE_BYTE);
		brd_image =
			new BufferedImage(a_width, a_height, BufferedImage.TYPE_BYTE_INDEXED, icm_model);
		return brd_image;
	}
}
