package com.nortatix.graphics.chart;

import com.nortatix.graphics.AnnotatedGraphics2D;
import com.nortatix.graphics.ImageFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.List;

/**
 * This class implements in memory chart.
 */
public class BufferedChart extends ImageChart {

	/**
	 * BufferedChart copy constructor.
	 *
	 * 			 @param bc reference to the source BufferedChart
	 */
	public BufferedChart(BufferedChart bc) {
		super(bc);
	}

	/**
	 * BufferedChart constructor with parameters.
	 *
	 * 			 @param width chart width
	 * 			 @param height chart height
	 * 			 @param resolution chart resolution
	 * 			 @param contentType chart content type
	 * 			 @param annotatedShapes List of annotated shapes
	 */
	protected BufferedChart(Number width, Number height, Number resolution,
			String contentType, List annotatedShapes) {
		super(width, height, resolution, contentType, annotatedShapes);
	}

	/**
	 * BufferedChart constructor, generates image and image graphics from the image parameters of the chart attributes.
	 *
	 * 			 @param contentType chart content type
	 * 			 @param attr chart attributes
	 */
	public BufferedChart(String contentType, ChartAttributes attr) {
		super(attr.getWidth(), attr.getHeight(), attr.getResolution(), contentType, null);
		M_imageParams = attr.getImageParams();
		// Fractional sizes round up so the image covers the whole chart, so 100.2 by 50 becomes
		// 101 by 50 pixels.
		int pxWidth = (int) Math.ceil(getWidth());
		int pxHeight = (int) Math.ceil(getHeight());
		BufferedImage bi = ImageFactory.createBufferedImage(pxWidth, pxHeight, M_imageParams);
		M_image = bi;
		M_graphics = new AnnotatedGraphics2D(((BufferedImage) M_image).createGraphics());
		// Set the antialiasing mode.
		setAntialiasMode(attr);
		// These hints are set before anything is drawn, so the background fill and border are
		// rendered with them.
		M_graphics.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		M_graphics.setRenderingHint(java.awt.RenderingHints.KEY_STROKE_CONTROL, java.awt.RenderingHints.VALUE_STROKE_PURE);
		M_backArea = new Rectangle2D.Float(0.0f, 0.0f, pxWidth, pxHeight);
		// The plot area starts as a separate copy, so later changes to one area do not move the
		// other.
		M_plotArea = (Rectangle2D) M_backArea.clone();
		// Set chart background.
		BackRenderAttributes bra = attr.getBack();
		Paint background = bra != null ? bra.getDefaultPaint(): null;
		// A missing background set or paint falls back to white. The fill is done before the
		// border so it does not cover the border.
		if (background == null) {
			background = Color.white;
		}
		M_graphics.setPaint(background);
		M_graphics.fill(M_backArea);
		// Set border.
		if (bra != null) {
			Stroke stroke = bra.getDefaultStroke();
			Paint color = bra.getDefaultColor();
			if (stroke != null) {
				if (color == null) {
					color = Color.black;
				}
				float lw = bra.getDefaultStrokeWidth();
				float lw2 = lw / 2.0f;
				M_graphics.setStroke(stroke);
				M_graphics.setPaint(color);
				// A stroke is centered on its path, so the rectangle is inset by half the line
				// width to keep the whole line inside the image. A width of 4 on 200 pixels draws
				// at 2 with a size of 196.
				M_graphics.draw(new Rectangle2D.Float(lw2, lw2, pxWidth - lw, pxHeight - lw));
				// Later drawing is shifted past the border, and both areas shrink by a full width
				// on each side. A width of 4 on 200 pixels leaves 192 pixels starting at 4.
				lw2 = lw * 2.0f;
				M_graphics.translate(lw, lw);
				M_backArea.setRect(0.0, 0.0, pxWidth - lw2, pxHeight - lw2);
				M_plotArea.setRect(M_backArea);
			}
			// Set default font.
			Font font = bra.getDefaultFont();
			if (font != null) {
				M_graphics.setFont(font);
			}
		}
	}

	/**
	 * Return image in memory as an instance of java.awt.Image.
	 *
	 * 			 @return java.awt.Image
	 */
	public Image getImage() {
		return super.getImage();
	}

	/**
	 * Set antialiasing default (based on chart attributes).
	 *
	 * 			 @param attr ChartAttributes object containing chart configuration parameters
	 */
	protected void setAntialiasDefaults(ChartAttributes attr) {
		BufferedImage bi = (BufferedImage) M_image;
		// The cast needs M_image to be a BufferedImage. A transparent pixel of -1 means there is
		// none. Only the indexed, transparent, mode 3 case is overridden, and every other case
		// keeps the inherited defaults.
		if (bi.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
			// Indexed images with a transparent pixel use mode 2 instead of mode 3.
			if (((IndexColorModel) bi.getColorModel()).getTransparentPixel() != -1
					&& attr.getAntialiasMode() == 3) {
				setAntialiasMode(2);
			} else {
				super.setAntialiasDefaults(attr);
			}
		} else {
			super.setAntialiasDefaults(attr);
		}
	}
}
