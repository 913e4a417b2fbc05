package com.nortatix.graphics.chart;

import com.nortatix.data.DataValue;
import com.nortatix.graphics.LabelRenderer;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.data.GradientData;
import com.nortatix.graphics.data.GradientType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class for legend renderers that discretize gradients to plot scales.
 * 
 */
public abstract class ScaleLegendFactory extends LegendFactory {
	/** Default horizontal gap between a label and the shape it marks. */
	public static final int DEFAULT_HORIZONTAL_LABEL_GAP = 20;

	/** Default horizontal padding space before the border of the legend. */
	public static final int DEFAULT_BORDER_PADDING = 3;

	/** 
	 * Creates a new abstract ScaleLegendFactory. 
	 */
	public ScaleLegendFactory() { super(); }

	/** 
	 * Creates a new abstract ScaleLegendFactory with the given ChartFactory
	 * owner. 
	 */
	public ScaleLegendFactory(ChartFactory factory) {
		super(factory);
	}

	/**
	 * Measures the legend from the context's entries. chartContext must be a ScaleLegendContext,
	 * and attr must be non-null whenever chartContext is. A null context yields zero-sized metrics
	 * with null arrays, and only the factor-1 path of scale leaves those arrays untouched.
	 */
	public ChartFactory.ChartMetrics createMetrics(ChartFactory.ChartContext chartContext, 
		ChartAttributes attr) 
		throws ChartException 
	{
		ScaleLegendMetrics metrics = null;

		if (chartContext != null) {
			// Obtaining cached data
			ScaleLegendContext context = (ScaleLegendContext)chartContext;
			boolean isHorizontal = false;
			int borderPadding = context.borderPadding;
			int horizontalLabelOffset = context.horizontalLabelOffset;
			int verticalLabelOffset = context.verticalLabelOffset;
			int horizontalLabelGap = context.horizontalLabelGap;
			int horizontalShapeGap = context.horizontalShapeGap;
			int verticalShapeGap = context.verticalShapeGap;

			// Initializing the maximum values
			int seriesCount = 0;
			if (context.entries != null) {
				seriesCount = context.entries.length;
			}
			ArrayList[] labelHeights = new ArrayList[seriesCount];
			ArrayList[] labelWidths = new ArrayList[seriesCount];
			ArrayList[] shapeHeights = new ArrayList[seriesCount];
			ArrayList[] shapeWidths = new ArrayList[seriesCount];
			boolean[] isFirstValueNull = new boolean[seriesCount];
			float[] maximumEntryHeight = new float[seriesCount];
			float[] maximumLabelHeight = new float[seriesCount];
			float[] maximumLabelWidth = new float[seriesCount];
			float[] maximumShapeHeight = new float[seriesCount];
			float[] maximumShapeWidth = new float[seriesCount];
			int[] shapes = new int[seriesCount];
			
			for (int i = 0; i < seriesCount; i++) {
				isFirstValueNull[i] = false;
				maximumEntryHeight[i] = 0.0f;
				maximumLabelHeight[i] = 0.0f;
				maximumLabelWidth[i] = 0.0f;
				maximumShapeHeight[i] = 0.0f;
				maximumShapeWidth[i] = 0.0f;
				shapes[i] = 0;
				labelHeights[i] = new ArrayList();
				labelWidths[i] = new ArrayList();
				shapeHeights[i] = new ArrayList();
				shapeWidths[i] = new ArrayList();
			}
			float borderWidth = 0;
			float borderHeight = 0;
			float legendBorderWidth = RenderAttributes.getStrokeWidth(
				context.backStroke);

			Rectangle2D labelBounds = null;
			ScaleLegendEntry entry = null;

			// Obtaining metrics for vertical orientation
			if (RenderAttributes.isVertical(context.orientation)) {
				// Getting the widths and heights of shapes and labels
				if (seriesCount > 0) {
					for (int i = 0; i < seriesCount; i++) {
						if (context.entries[i] != null 
							&& context.entries[i].size() > 0) 
						{
							for (Iterator it = context.entries[i].iterator();
								it.hasNext(); ) 
							{
								entry = (ScaleLegendEntry)it.next();
								labelBounds = null;
								labelBounds = LabelRenderer.getTextBounds(
									entry.label, context.labelFont, ChartFactory.FRC, 0,
									labelBounds);
								float tempHeight = (float)labelBounds.getHeight();
								float tempWidth = (float)labelBounds.getWidth();
								if (tempHeight > maximumLabelHeight[i]) {
									maximumLabelHeight[i] = tempHeight;
								}
								if (tempWidth > maximumLabelWidth[i]) {
									maximumLabelWidth[i] = tempWidth;
								}
								if (tempHeight > maximumEntryHeight[i]) {
									maximumEntryHeight[i] = tempHeight;
								}
								// One value per entry, including shapeless ones, whose shape
								// height and width stay 0. This keeps labelHeights, shapeHeights
								// and shapeWidths aligned by index. Only the vertical branch fills
								// labelHeights; only the horizontal branch fills labelWidths.
								labelHeights[i].add(new Float(tempHeight));
								tempHeight = 0.0f;
								tempWidth = 0.0f;
	
								// Calculate point bounds
								if (entry.shape != null) {
									Rectangle2D tempShapeBounds = 
										entry.shape.getBounds2D();
									tempWidth = (float)tempShapeBounds.getWidth();
									tempHeight = (float)tempShapeBounds.getHeight();
									Stroke shapeStroke = entry.shapeStroke;
									float shapeStrokeWidth = 1.0f;
		
									if (shapeStroke instanceof BasicStroke) {
										shapeStrokeWidth =
											((BasicStroke)shapeStroke).getLineWidth();
									}
									
									// Adds the full stroke width once, half on each side. Strokes
									// other than BasicStroke are counted as 1.0 wide.
									tempHeight += shapeStrokeWidth;
									tempWidth += shapeStrokeWidth;
									
									if (tempHeight > maximumShapeHeight[i]) {
										maximumShapeHeight[i] = tempHeight;
									}
									if (tempWidth > maximumShapeWidth[i]) {
										maximumShapeWidth[i] = tempWidth;
									}
									// Entry height accounts for the shape enlarged by
									// verticalShapeGap percent. Example: a 10-high shape with a
									// gap of 50 needs 15.
									if (tempHeight * (1.0 + (verticalShapeGap / 100.0)) 
										> maximumEntryHeight[i]) 
									{
										maximumEntryHeight[i] = 
											tempHeight * (float)(1.0 
											+ (verticalShapeGap / 100.0));
									}
								}
								shapeHeights[i].add(new Float(tempHeight));
								shapeWidths[i].add(new Float(tempWidth));
							}
						}
					}
	
					// Calculating the low-level metrics
					int longestSeries = 1;
					float longestSeriesSize = 0;
					for (int i = 0; i < seriesCount; i++) {
						if ((maximumLabelWidth[i] > 0.0f)
							|| (maximumShapeWidth[i] > 0.0f)) 
						{
							// Add the width of the widest shape and the widest
							// label of this series
							borderWidth += (maximumShapeWidth[i] 
								* (1.0 + (double)(context.horizontalShapeGap 
								+ context.horizontalLabelGap) / 100.0) 
								+ maximumLabelWidth[i] + horizontalLabelOffset);
	
							// While there are elements, calculate the height of them
							float tempLongestSeriesSize = 0.0f;
							for (int j = 0; j < labelHeights[i].size(); j++) {
								float tempLabelHeight = ((Float)
									labelHeights[i].get(j)).floatValue();
								float tempShapeHeight = ((Float)
									shapeHeights[i].get(j)).floatValue();
								// Row height is the larger of the label and the shape plus the gap
								// share of the tallest shape, plus one offset. drawVerticalEntry
								// uses the same expression for its rows. This relies on
								// labelHeights and shapeHeights having equal length.
								tempLongestSeriesSize += 
									(Math.max(tempLabelHeight, tempShapeHeight
									+ ((maximumShapeHeight[i] * verticalShapeGap)
									/ 100.0)) + verticalLabelOffset);
							}
							// If this is the largest series, register a new
							// height for the beast
							if (tempLongestSeriesSize > longestSeriesSize) { 
								longestSeriesSize = tempLongestSeriesSize;
							}
						}
					}
					// Trailing offset after the last series. Height gets the same treatment below.
					borderWidth += horizontalLabelOffset;
					
					// Store the longest series size as the height.
					borderHeight = longestSeriesSize + verticalLabelOffset;
				}

			// Obtaining metrics for horizontal orientation
			} else if (RenderAttributes.isHorizontal(context.orientation)) {
				isHorizontal = true;
				float tempLabelWidth = 0.0f;

				//Getting the widths and heights of shapes and labels
				if (seriesCount > 0) {
					float[] seriesWidth = new float[seriesCount];
					for (int i = 0; i < seriesCount; i++) {
						seriesWidth[i] = 0.0f;
						if (context.entries[i] != null 
							&& context.entries[i].size() > 0) 
						{
							ScaleLegendEntry tempEntry = 
								(ScaleLegendEntry)context.entries[i]
								.get(context.entries[i].size() - 1);
							// Flags series whose last entry has no shape.
							// StringBuffer.append(Object) writes "null" for a null reference, so a
							// shape whose toString() returns "null" is flagged too. In horizontal
							// layout such a trailing entry counts as a label only.
							if (((new StringBuffer()).append("")
								.append(tempEntry.shape)).toString().equals("null")) 
							{
								isFirstValueNull[i] = true;
							}	
							for (Iterator it = context.entries[i].iterator();
								it.hasNext(); )
							{
								entry = (ScaleLegendEntry)it.next();
								// Counts the entries that occupy a shape slot. In a flagged series
								// the last entry is left out, so a series of 6 entries ending in a
								// shapeless one gives shapes[i] = 5.
								if ((isFirstValueNull[i] && it.hasNext()) 
									|| !isFirstValueNull[i]) 
								{
									shapes[i]++;
								}
								labelBounds = null;
								labelBounds = LabelRenderer.getTextBounds(
									entry.label, context.labelFont, ChartFactory.FRC, 0,
									labelBounds);
								float tempHeight = 
									(float)labelBounds.getHeight();
								tempLabelWidth = (float)labelBounds.getWidth();

								if (tempHeight > maximumLabelHeight[i]) {
									maximumLabelHeight[i] = tempHeight;
								}
								if (tempLabelWidth > maximumLabelWidth[i]) {
									maximumLabelWidth[i] = tempLabelWidth;
								}
								if (tempHeight > maximumEntryHeight[i]) {
									maximumEntryHeight[i] = tempHeight;
								}
								labelWidths[i].add(new Float(tempLabelWidth));
								tempHeight = 0.0f;
								float tempWidth = 0.0f;

								// Calculate point bounds
								if (entry.shape != null) {
									Rectangle2D tempShapeBounds = 
										entry.shape.getBounds2D();
									tempWidth = (float)tempShapeBounds.getWidth();
									tempHeight = (float)tempShapeBounds.getHeight();
									Stroke shapeStroke = entry.shapeStroke;
									float shapeStrokeWidth = 1.0f;
	
									if (shapeStroke instanceof BasicStroke) {
										shapeStrokeWidth = 
											((BasicStroke)shapeStroke).getLineWidth();
									}
	
									tempHeight += shapeStrokeWidth;
									tempWidth += shapeStrokeWidth;
	
									if (tempHeight > maximumShapeHeight[i]) {
										maximumShapeHeight[i] = tempHeight;
									}
									if (tempWidth > maximumShapeWidth[i]) {
										maximumShapeWidth[i] = tempWidth;
									}
									if (tempHeight * (1.0 + (verticalShapeGap / 100.0)) 
										> maximumEntryHeight[i]) 
									{
										maximumEntryHeight[i] = 
											tempHeight * (float)(1.0 
											+ (verticalShapeGap / 100.0));
									}
								}
								shapeHeights[i].add(new Float(tempHeight));
								shapeWidths[i].add(new Float(tempWidth));
								
								// Add to the length of the series
								seriesWidth[i] += (!(it.hasNext()) 
									&& isFirstValueNull[i]) ?
									(tempLabelWidth + horizontalLabelOffset) 
									: (tempWidth + tempLabelWidth 
									+ horizontalLabelOffset);
							}
						}
					}
					// Store the longest width as the width. Additionally, treat
					// the length of the scale as a special case.
					float longestWidth = 0.0f;
					for (int i = 0; i < seriesCount; i++) {
						if (maximumEntryHeight[i] > 0.0f) { 
							// Adds the shape and label gaps once per counted shape, as a
							// percentage of the widest shape. Example: widest shape 10, gaps 20
							// and 20, 5 shapes gives 10 * 40 / 100 * 5 = 20 extra.
							seriesWidth[i] += (maximumShapeWidth[i] 
								* (horizontalShapeGap + horizontalLabelGap) / 100.0
								* shapes[i]);
							if (seriesWidth[i] > longestWidth) {
								longestWidth = seriesWidth[i];
							}
							// Only series that produced any entry height take a row, so empty
							// series add no height.
							borderHeight += maximumEntryHeight[i] 
								+ verticalLabelOffset;
						}
					}
					borderWidth += (longestWidth + horizontalLabelOffset);
					borderHeight += verticalLabelOffset;
				}
			}

			// Adding the border padding and the border stroke
			borderWidth += (2 * borderPadding);
			borderHeight += (2 * borderPadding);
			// The border stroke is counted on both sides, matching the interior factor used in
			// scale.
			borderWidth += 2 * legendBorderWidth;
			borderHeight += 2 * legendBorderWidth;

			// Adjusting the width or height of the legend to the size specified
			Number width = attr.getWidth();
			Number height = attr.getHeight();

			float xPositioning = 0.0f, yPositioning = 0.0f;
			// A requested size only grows the legend, never shrinks it below its content. The
			// spare space goes to the left for right orientation, is dropped for left, and is
			// otherwise halved. Example: width 200, border 150 gives a slack of 50, and centred
			// placement uses 25.
			if ((width != null) && (width.floatValue() >= borderWidth)) {
				xPositioning = width.floatValue() - borderWidth;
				if (!RenderAttributes.isRight(context.orientation)) {
					if (RenderAttributes.isLeft(context.orientation)) {
						xPositioning = 0.0f;
					} else {
						xPositioning = xPositioning / 2.0f;
					}
				}
				borderWidth = width.floatValue();
			}
			// Same rule as the width, with down, up and centred placement.
			if ((height != null) && (height.floatValue() >= borderHeight))
			{
				yPositioning = height.floatValue() - borderHeight;
				if (!RenderAttributes.isDown(context.orientation)) {
					if (RenderAttributes.isUp(context.orientation)) {
						yPositioning = 0.0f;
					} else {
						yPositioning = yPositioning / 2.0f;
					}
				}
				borderHeight = height.floatValue();
			}
			metrics = new ScaleLegendMetrics(
				borderWidth, borderHeight, borderPadding,
				horizontalLabelOffset, isFirstValueNull, isHorizontal,
				labelHeights, labelWidths, legendBorderWidth, 
				maximumEntryHeight,	maximumLabelHeight, maximumLabelWidth,
				maximumShapeHeight, maximumShapeWidth, shapeHeights, 
				shapeWidths, verticalLabelOffset, verticalShapeGap,
				xPositioning, yPositioning);
		} else {
			metrics = new ScaleLegendMetrics(
				0.0f, 0.0f, 0, 0, null, false, null, null, 0.0f, null, null, 
				null, null, null, null, null, 0, 0, 0.0f, 0.0f);
		}
		return metrics;
	}

	/*
	 * Draws a label and shape on the horizontal base line.
	 */
	protected void drawHorizontalEntry(
		Graphics2D g, 
		int horizontalLabelGap, 
		int horizontalShapeGap,
		boolean ignoreShape,
		String label,
		boolean labelAtLeft,
		Paint labelColor, 
		Font labelFont, 
		float labelHeight, 
		Paint labelPaint, 
		float labelWidth, 
		float maximumEntryHeight, 
		float maximumShapeHeight, 
		float maximumShapeWidth,
		Paint pointColor, 
		Paint pointPaint, 
		Shape pointShape, 
		Stroke pointStroke, 
		float shapeHeight, 
		float shapeWidth, 
		int verticalShapeGap, 
		float x, 
		float y) 
	{
		// Calculating and drawing the shape
		if (pointShape != null) {
			// Calculate the size factors for the shape if needed
			Rectangle2D pointShapeBounds = pointShape.getBounds2D();
			float entryShapeHeight = (float)pointShapeBounds.getHeight();
			float entryShapeWidth = (float)pointShapeBounds.getWidth();

			// Degenerate shapes are not drawn, which also avoids dividing by zero below.
			if ((entryShapeWidth > 0) && (entryShapeHeight > 0)) {
				float widthScale = 1.0f;
				float heightScale = 1.0f;
				// Shapes are only ever scaled down, by the smaller of the two factors so their
				// aspect ratio holds.
				if ((entryShapeWidth > shapeWidth) 
					|| (entryShapeHeight > maximumShapeHeight))
				{
					widthScale = shapeWidth / entryShapeWidth;
					heightScale = maximumShapeHeight / entryShapeHeight;
				}
				float scalingFactor = (widthScale < heightScale) ?
					widthScale : heightScale;
	
				// Draw shape in legend if necessary
				float xMove;
				if (labelAtLeft) {
					// Centre of the shape slot: half of the shape width plus the gaps. The slot is
					// shifted past the label when the label is on the left.
					xMove = (float)(labelWidth +
						(((shapeWidth + ((maximumShapeWidth * 
						(horizontalShapeGap + horizontalLabelGap)) / 100.0)) / 2)));
				} else {
					xMove = (float)(((shapeWidth + ((maximumShapeWidth *
						(horizontalShapeGap + horizontalLabelGap)) / 100.0)) / 2));
				}
	
				// Apply scaling factor to shape and draw
				AffineTransform scale = AffineTransform.getTranslateInstance(
					x + xMove, y + maximumEntryHeight / 2.0f);
				// The negative y factor mirrors the shape about the horizontal line through the
				// anchor point. The translation puts the shape's origin at that point.
				scale.scale(scalingFactor, -scalingFactor);
				
				Shape newShape = scale.createTransformedShape(pointShape);
	
				// Fill comes before the outline so the stroke is painted on top.
				if (pointPaint != null) {
					g.setPaint(pointPaint);
					g.fill(newShape);
				}
	
				if ((pointColor != null) && (pointStroke != null)) {
					g.setStroke(pointStroke);
					g.setPaint(pointColor);
					g.draw(newShape);
				}
			}
		}
		
		// Drawing labels
		int boundsAlignment = 1;
		int textAlignment = 15;
		drawLabel(g, labelColor, labelPaint, labelFont, label,
			boundsAlignment, textAlignment, labelWidth, labelHeight, 
			0.0f, (!ignoreShape && !labelAtLeft) ? (float)(x + shapeWidth +
			((maximumShapeWidth * (horizontalShapeGap + horizontalLabelGap)) 
			/ 100.0)) : x, y + ((maximumEntryHeight - labelHeight) / 2.0f), 
			1.0f, 1.0f);	
	}

	/*
	 * Draws a label and shape on the vertical base line.
	 */
	protected void drawVerticalEntry(
		Graphics2D g, 
		int horizontalLabelGap, 
		int horizontalShapeGap,
		boolean ignoreShape,
		String label, 
		Paint labelColor, 
		Font labelFont, 
		float labelHeight, 
		Paint labelPaint, 
		float labelWidth, 
		float maximumEntryHeight, 
		float maximumShapeHeight, 
		float maximumShapeWidth,
		Paint pointColor, 
		Paint pointPaint, 
		Shape pointShape, 
		Stroke pointStroke, 
		float shapeHeight, 
		float shapeWidth, 
		int verticalShapeGap, 
		float x, 
		float y) 
	{
		// Calculating the height of the entry
		float maxVertical = (float)Math.max(labelHeight, 
			shapeHeight + ((maximumShapeHeight * verticalShapeGap) / 100.0));

		// Calculating the shape
		if (pointShape != null) {
			// Calculate the size factors for the shape if needed
			Rectangle2D pointShapeBounds = pointShape.getBounds2D();
			float entryShapeHeight = (float)pointShapeBounds.getHeight();
			float entryShapeWidth = (float)pointShapeBounds.getWidth();

			if ((entryShapeWidth > 0) && (entryShapeHeight > 0)) {
				float widthScale = 1.0f;
				float heightScale = 1.0f;
				if ((entryShapeWidth > maximumShapeWidth) 
					|| (entryShapeHeight > shapeHeight))
				{
					widthScale = maximumShapeWidth / entryShapeWidth;
					heightScale = shapeHeight / entryShapeHeight;
				}
				float scalingFactor = (widthScale < heightScale) ?
					widthScale : heightScale;
	
				// Apply scaling factor to shape and draw
				double xMove = maximumShapeWidth * 
					(1.0 + ((horizontalShapeGap 
					+ horizontalLabelGap) / 100.0)) / 2;
				AffineTransform scale = AffineTransform.getTranslateInstance(
					x + xMove, y + maxVertical / 2);
				scale.scale(scalingFactor, -scalingFactor);
					
				Shape newShape = scale.createTransformedShape(pointShape);
	
				if (pointPaint != null) {
					g.setPaint(pointPaint);
					g.fill(newShape);
				}
	
				if ((pointColor != null) && (pointStroke != null)) {
					g.setStroke(pointStroke);
					g.setPaint(pointColor);
					g.draw(newShape);
				}
			}
		}

		int boundsAlignment = 1;
		int textAlignment = 15;
		drawLabel(g, labelColor, labelPaint, labelFont, label,
			boundsAlignment, textAlignment, labelWidth, labelHeight, 
			0.0f, (float)(x + (maximumShapeWidth * 
			(1.0 + ((horizontalShapeGap + horizontalLabelGap) / 100.0)))),
			y + ((maxVertical - labelHeight) / 2), 1.0f, 1.0f);	
	}
	
	/**
	 * Abstract implementation of the specific contextual information for 
	 * scale legend plotting. 
	 */
	public class ScaleLegendContext extends ChartFactory.ChartContext {
		public int alignment = 0;
		public Paint backColor;
		public Paint backPaint;
		public Stroke backStroke;
		public int borderPadding;
		public List[] entries;
		public int horizontalLabelGap;
		public int horizontalLabelOffset;
		public int horizontalShapeGap;
		public Font labelFont;
		public int orientation = 0;
		public int verticalLabelGap;
		public int verticalLabelOffset;
		public int verticalShapeGap;
	
		/**
		 * Creates a new scale legend context from some ChartData
		 */
		public ScaleLegendContext(ChartData data) {
			super(data);
		}
	
		/**
		 * Adds a GradientPaint with the given parameters.
		 *
		 * @param labelColor		the color of the label text.
		 * @param maxColor		the maximum color of the gradient paint.
		 * @param minColor		the minimum color of the gradient paint.
		 * @param shapeColor		the color of the shape.
		 * @param shapeStroke		the stroke of the shape.
		 * @param dataValue		the value corresponding to the shape.
		 * @param series		the series to associate with the shape.
		 */
		public void addGradientPaint(
			Paint labelColor,	
			Color maxColor,	
			Color minColor,	
			Paint	shapeColor, 
			Stroke shapeStroke,	
			DataValue dataValue,
			int series)
		{
			addGradientPaint(
				(dataValue != null) ?
					dataValue.toString() : "",
				labelColor, 
				maxColor, 
				minColor, 
				shapeColor, 
				shapeStroke,	
				dataValue,
				series);
		}
	
		/**
		 * Adds a GradientPaint with the given parameters.
		 *
		 * @param label			the label of the shape.
		 * @param labelColor		the color of the label text.
		 * @param maxColor		the maximum color of the gradient paint.
		 * @param minColor		the minimum color of the gradient paint.
		 * @param shapeColor	the color of the shape.
		 * @param shapeStroke		the stroke of the shape.
		 * @param dataValue		the value corresponding to the shape.
		 * @param series		the series to associate with the shape.
		 */
		public void addGradientPaint(
			String label,
			Paint labelColor,	
			Color maxColor,	
			Color minColor,	
			Paint	shapeColor, 
			Stroke shapeStroke,	
			DataValue dataValue,
			int series)
		{
			if (label == null) {
				label = 
					(dataValue != null) ?
						dataValue.toString() : "";
			}
			// A missing list for this series is created here, but entries itself must already
			// exist.
			if (entries[series] == null) {
				entries[series] = new ArrayList();	
			}
			Paint shapePaint = null;
			float alpha = 1.0f;
			if (RenderAttributes.isVertical(orientation)) {
				shapePaint = (Paint)new GradientData(
					new GradientType(), maxColor, minColor, 
					3, 5, false, alpha);
			} else { 
				shapePaint = (Paint)new GradientData(
					new GradientType(), maxColor, minColor, 
					1, 6, false, alpha);
			}
			// Gradient entries carry no shape, so measuring sees only their label and drawing
			// skips the shape. The two multipliers swap with orientation.
			entries[series].add(
				new ScaleLegendEntry(
					label, 
					labelColor, 
					null,
					shapeColor, 
					shapePaint,
					shapeStroke,	
					RenderAttributes.isVertical(orientation) ? 2.0f : 1.0f,
					RenderAttributes.isVertical(orientation) ? 1.0f : 2.0f));	
		}

		/**
		 * Adds a Solid Paint with the given parameters.	
		 *
		 * @param labelColor		the color of the label text.
		 * @param paintValue		the paint of the shape.
		 * @param shapeColor		the color of the shape.
		 * @param shapeStroke		the stroke of the shape.
		 * @param dataValue		the value corresponding to the shape.
		 * @param series		the series to associate with the shape.
		 */
		public void addSolidPaint(
			Paint labelColor,	
			DataValue paintValue,
			Paint	shapeColor, 
			Stroke shapeStroke,	
			DataValue dataValue,
			int series)
		{
			addSolidPaint(
				(dataValue != null) ?
					dataValue.toString() : "",
				labelColor, 
				paintValue, 
				shapeColor, 
				shapeStroke,	
				dataValue,
				series);
		}
	
		/**
		 * Adds a Solid Paint with the given parameters. 
		 *
		 * @param label			the label of the shape.	
		 * @param labelColor		the color of the label text.
		 * @param paintValue		the paint of the shape.
		 * @param shapeColor		the color of the shape.
		 * @param shapeStroke		the stroke of the shape.
		 * @param dataValue		the value corresponding to the shape.
		 * @param series		the series to associate with the shape.
		 */
		public void addSolidPaint(
			String label,
			Paint labelColor,	
			DataValue paintValue,
			Paint	shapeColor, 
			Stroke shapeStroke,	
			DataValue dataValue,
			int series)
		{
			if (label == null) {
				label = 
					(dataValue != null) ?
						dataValue.toString() : "";
			}
			if (entries[series] == null) {
				entries[series] = new ArrayList();	
			}
			entries[series].add(
				new ScaleLegendEntry(
					label, 
					labelColor, 
					null,
					shapeColor, 
					(Paint)paintValue,
					shapeStroke,	
					1.0f,
					1.0f));	
		}
	
		/**
		 * Adds a Solid Shape with the given parameters. 
		 *
		 * @param labelColor		the color of the label text.
		 * @param shapeColor		the color of the shape.
		 * @param shapePaint		the paint of the shape.
		 * @param shapeStroke		the stroke of the shape.
		 * @param shapeValue		the value of the shape.
		 * @param dataValue		the value corresponding to the shape.
		 * @param series		the series to associate with the shape.
		 */
		public void addSolidShape(
			Paint labelColor,	
			Paint	shapeColor, 
			Paint	shapePaint,
			Stroke shapeStroke,	
			DataValue shapeValue,	
			DataValue dataValue,
			int series)
		{
			addSolidShape(
				(dataValue != null) ?
					dataValue.toString() : "",
				labelColor, 
				shapeColor, 
				shapePaint, 
				shapeStroke,	
				shapeValue,	
				dataValue,
				series);
		}
	
		/**
		 * Adds a Solid Shape with the given parameters. 
		 *
		 * @param label			the label of the shape.	
		 * @param labelColor		the color of the label text.
		 * @param shapeColor		the color of the shape.
		 * @param shapePaint		the paint of the shape.
		 * @param shapeStroke		the stroke of the shape.
		 * @param shapeValue		the value of the shape.
		 * @param dataValue		the value corresponding to the shape.
		 * @param series		the series to associate with the shape.
		 */
		public void addSolidShape(
			String label,
			Paint	labelColor, 
			Paint	shapeColor, 
			Paint	shapePaint,
			Stroke shapeStroke,	
			DataValue shapeValue,	
			DataValue dataValue,
			int series)
		{
			// Adding generic label or the dataValue string.
			if (label == null) {
				label = 
					(dataValue != null) ?
						dataValue.toString() : "";
			}
	
			// Initializing list
			if (entries[series] == null) {
				entries[series] = new ArrayList();	
			}
			entries[series].add(
				new ScaleLegendEntry(
					label, 
					labelColor, 
					((new StringBuffer()).append("")
						.append(shapeValue)).toString().equals("null") ? 
						(Shape)null : (Shape)shapeValue,
					shapeColor, 
					shapePaint,
					shapeStroke,	
					1.0f,
					1.0f));	
		}
	}
	
	/**
	 * Metrics for legend plotting.
	 */
	public class ScaleLegendMetrics extends ChartFactory.ChartMetrics {
		public int borderPadding;
		public int horizontalLabelOffset;
		public boolean isDrawable = true;
		public boolean[] isFirstValueNull;
		public boolean isHorizontal = false;
		public List[] labelHeights;
		public List[] labelWidths;
		public float legendBorderWidth;
		public float[] maximumEntryHeight;
		public float[] maximumLabelHeight;
		public float[] maximumLabelWidth;
		public float[] maximumShapeHeight;
		public float[] maximumShapeWidth;
		public List[] shapeHeights;
		public List[] shapeWidths;
		public int verticalLabelOffset;
		public int verticalShapeGap;
		public float xPositioning;
		public float yPositioning;
	
		/**
		 * Creates new scale legend metrics.
		 */
		public ScaleLegendMetrics(
			float width, 
			float height, 
			int borderPadding,
			int horizontalLabelOffset,
			boolean[] isFirstValueNull,
			boolean isHorizontal,
			List[] labelHeights,
			List[] labelWidths,
			float legendBorderWidth,
			float[] maximumEntryHeight,
			float[] maximumLabelHeight,
			float[] maximumLabelWidth,
			float[] maximumShapeHeight,
			float[] maximumShapeWidth,
			List[] shapeHeights,
			List[] shapeWidths,
			int verticalLabelOffset,
			int verticalShapeGap,
			float xPositioning,
			float yPositioning) 
		{
			super(width, height);
			this.borderPadding = borderPadding;
			this.horizontalLabelOffset = horizontalLabelOffset;
			this.isFirstValueNull = isFirstValueNull;
			this.isHorizontal = isHorizontal;
			this.labelHeights = labelHeights;
			this.labelWidths = labelWidths;
			this.legendBorderWidth = legendBorderWidth;
			this.maximumEntryHeight = maximumEntryHeight;
			this.maximumLabelHeight = maximumLabelHeight;
			this.maximumLabelWidth = maximumLabelWidth;
			this.maximumShapeHeight = maximumShapeHeight;
			this.maximumShapeWidth = maximumShapeWidth;
			this.shapeHeights = shapeHeights;
			this.shapeWidths = shapeWidths;
			this.verticalLabelOffset = verticalLabelOffset;
			this.verticalShapeGap = verticalShapeGap;
			this.xPositioning = xPositioning;
			this.yPositioning = yPositioning;
		}
	
		/**
		 * Scales the legend in only one dimension. 
		 *
		 * @param dimension	the dimension to scale the component (0 for 
		 *			horizontal scaling, any other value for vertical scaling).
		 * @param factor the factor to scale the component.
		 */
		public void scale(int dimension, float factor) {
			float xFactor = 1.0f;
			float yFactor = 1.0f;
			if (dimension == 0) {
				xFactor = factor;
			} else {
				yFactor = factor;
			}
			scale(xFactor, yFactor);
		}
	
		/**
		 * Tries to fit the legend to the requested size, which is specified by
		 * either one or both dimensions. 
		 *
		 * @param width	the width of the scaled component.
		 * @param height	the height of the scaled component.
		 */
		public void scaleToSize(
			Number width, 
			Number height) 
		{
			// Both arguments must be non-null, since they are dereferenced here. Non-positive
			// sizes leave the legend unchanged.
			if ((width.floatValue() <= 0) || (height.floatValue() <= 0)) {
				System.err.println((new StringBuffer())
					.append("ScaleLegendFactory: Cannot scale to size (")
					.append(width).append(", ").append(height).append(").")
					.toString());
				return;
			}
	
			float xFactor = (width != null) 
				? width.floatValue() / M_width : 1.0f;
			float yFactor = (height != null) 
				? height.floatValue() / M_height : 1.0f;
			scale(xFactor, yFactor);
		}
	
		/**
		 * Scales the legend in both dimensions. 
		 *
		 * @param xFactor	the factor to scale the horizontal dimension.
		 * @param yFactor	the factor to scale the vertical dimension.
		 */
		public void scale(float xFactor, float yFactor) {
			// Interior factor that leaves the border stroke at its width on both sides. Example:
			// width 100, border 2, xFactor 0.5 gives (50 - 4) / (100 - 4) ≈ 0.479.
			float xiFactor = 
				((M_width * xFactor) - (2 * legendBorderWidth))
				/ (M_width - (2 * legendBorderWidth));
			float yiFactor = 
				((M_height * yFactor) - (2 * legendBorderWidth))
				/ (M_height - (2 * legendBorderWidth));
			float previousWidth = M_width;
			float previousHeight = M_height;
			// M_width and M_height hold the new size from here on, which is why the previous size
			// was kept first. The early return below still leaves the outer size changed.
			super.scale(xFactor, yFactor);
			if ((xFactor == 1.0f) && (yFactor == 1.0f)) {
				// No change in size
				return;
			}
			if (!isDrawable) {
				System.err.println("ScaleLegendFactory:scale: " +
					"Scaling has rendered end result undrawablable!");
				return;
			}
			float smallerFactor = (xiFactor < yiFactor) ?
				xiFactor : yiFactor;
			float fixedX = 0.0f;
			float fixedY = 0.0f;
	
			// Scaling the scalar size information
			horizontalLabelOffset = (int)Math.floor(
				horizontalLabelOffset * xiFactor);
			verticalLabelOffset = (int)Math.floor(
				verticalLabelOffset * yiFactor);
			borderPadding = (int)Math.floor(
				borderPadding * smallerFactor);
	
			// If either of the maximum entry heights have been 
			// filled then add a vertical label offset.
			if (isHorizontal) {
				for (int i = 0; i < maximumEntryHeight.length; i++) {
					if (maximumEntryHeight[i] > 0.0f) {
						fixedY += verticalLabelOffset;
					}
				}
	
				// Add one more vertical label offset after the last series.
				fixedY += verticalLabelOffset;
	
				fixedY += (2 * borderPadding);	
			} else {
				for (int i = 0; i < maximumEntryHeight.length; i++) {
					if (maximumEntryHeight[i] > 0.0f) {
						fixedX += horizontalLabelOffset;
					}
				}
	
				// Add one more horizontal label offset after the last series.
				fixedX += horizontalLabelOffset;
	
				fixedX += (2 * borderPadding);	
			}
	
			// If the size of the scale cannot be supported by the new dimensions,
			// do not do anything.
			if ((fixedX > M_width) 
				|| (fixedY > M_height)) 
			{
				isDrawable = false;
				System.err.println("ScaleLegendFactory:scale: " +
					"Scaling rendered end result undrawable!");
				return;
			}
	
			// Scaling the component size information
			float[] shapeScaleFactor = new float[maximumEntryHeight.length];
			float[] labelHeightFactor = new float[maximumEntryHeight.length];
			for (int i = 0; i < maximumEntryHeight.length; i++) {
				maximumLabelWidth[i] *= xiFactor;
				float tempHeight = maximumEntryHeight[i] * yiFactor;
				// Clamps the label height to the scaled entry height. labelHeightFactor records
				// the shrink applied to the stored per-label heights. A zero maximum keeps the
				// factor at 1, which avoids dividing by zero.
				if (tempHeight < maximumLabelHeight[i]) {
					if (maximumLabelHeight[i] > 0.0f) {
						labelHeightFactor[i] = tempHeight / maximumLabelHeight[i];
					} else {
						labelHeightFactor[i] = 1.0f;
					}
					maximumLabelHeight[i] = tempHeight;
				} else {
					labelHeightFactor[i] = 1.0f;
				}
	
				// When shrinking, a series whose gapped shape sets the entry height scales its
				// shapes by the smaller factor so they keep their aspect. Otherwise its shapes
				// follow the horizontal factor. When growing, only shape-dominated series scale
				// their shapes, by the vertical factor.
				if (xiFactor < 1.0) {
					if (maximumLabelHeight[i] < (maximumShapeHeight[i] 
						* (1.0 + (verticalShapeGap / 100.0))))
					{
						maximumShapeHeight[i] *= smallerFactor;
						maximumShapeWidth[i] *= smallerFactor;
						shapeScaleFactor[i] = smallerFactor;
					} else {
						maximumShapeHeight[i] *= xiFactor;
						maximumShapeWidth[i] *= xiFactor;
						shapeScaleFactor[i] = xiFactor;
					}
				} else {
					if (maximumLabelHeight[i] < (maximumShapeHeight[i] 
						* (1.0 + (verticalShapeGap / 100.0))))
					{
						maximumShapeHeight[i] *= yiFactor;
						maximumShapeWidth[i] *= yiFactor;
						shapeScaleFactor[i] = yiFactor;
					} else {
						shapeScaleFactor[i] = 1.0f;
					}
				}
	
				// Use the larger of the label height and the gapped shape
				// height as the max entry height
				if (maximumLabelHeight[i] < (maximumShapeHeight[i] 
					* (1.0 + (verticalShapeGap / 100.0))))
				{
					maximumEntryHeight[i] = (float)(maximumShapeHeight[i]
						* (1.0 + (verticalShapeGap / 100.0)));
				} else {
					maximumEntryHeight[i] = maximumLabelHeight[i];
				}
			}
	
			for (int i = 0; i < shapeHeights.length; i++) {
				if (shapeHeights[i] != null) {
					for (int j = 0; j < shapeHeights[i].size(); j++) {
						Float currentHeight = (Float)shapeHeights[i].get(j);
						// Removing and re-adding at the same index keeps the list order and size
						// unchanged.
						shapeHeights[i].remove(j);
						shapeHeights[i].add(j, 
							new Float(currentHeight.floatValue() 
							* shapeScaleFactor[i]));
					}
				}
			}
				
			for (int i = 0; i < shapeWidths.length; i++) {
				if (shapeWidths[i] != null) {
					for (int j = 0; j < shapeWidths[i].size(); j++) {
						Float currentWidth = (Float)shapeWidths[i].get(j);
						shapeWidths[i].remove(j);
						shapeWidths[i].add(j, 
							new Float(currentWidth.floatValue() 
							* shapeScaleFactor[i]));
					}
				}
			}
	
			// This loop reads shapeHeights in the vertical case, so the shape lists must be
			// rescaled before it.
			for (int i = 0; i < labelHeights.length; i++) {
				if (labelHeights[i] != null) {
					for (int j = 0; j < labelHeights[i].size(); j++) {
						Float currentHeight = (Float)labelHeights[i].get(j);
						labelHeights[i].remove(j);
						if (!isHorizontal) {
							// In vertical layout a label shorter than its gapped shape is scaled
							// by labelHeightFactor. Otherwise the stored value becomes the shape
							// height plus the gap.
							if (shapeHeights.length > i && shapeHeights[i].size() > j) {
								float currentShapeHeight = ((Float)shapeHeights[i].get(j)).floatValue();
								float currentLabelHeight = currentHeight.floatValue();
								if (currentLabelHeight < currentShapeHeight + (maximumShapeHeight[i] * verticalShapeGap) / 100.0) {
									labelHeights[i].add(j,
										new Float(currentHeight.floatValue() 
										* labelHeightFactor[i]));
								} else {
									labelHeights[i].add(j, 
										new Float(currentShapeHeight +
										(maximumShapeHeight[i] * verticalShapeGap) / 100.0));
								}
							} else {
								labelHeights[i].add(j, new Float(currentHeight.floatValue() * labelHeightFactor[i]));
							}
						} else {
							labelHeights[i].add(j, 
								new Float(currentHeight.floatValue() 
								* labelHeightFactor[i]));
						}
					}
				}
			}
	
			for (int i = 0; i < labelWidths.length; i++) {
				if (labelWidths[i] != null) {
					for (int j = 0; j < labelWidths[i].size(); j++) {
						Float currentWidth = (Float)labelWidths[i].get(j);
						labelWidths[i].remove(j);
						labelWidths[i].add(j, new Float(currentWidth.floatValue() 
							* xiFactor));
					}
				}
			}
			// Scales positioning in proportion to the size change. Example: width 200 scaled to
			// 100 halves xPositioning.
			xPositioning *= (M_width / previousWidth);
			yPositioning *= (M_height / previousHeight);
		}
	
	
		/**
		 * Scales the legend to the requested width.
		 *
		 * @param width	the requested width of the component.
		 */
		public void setWidth(float width) {
			// Non-positive widths are ignored. setHeight applies the same rule.
			if (width <= 0) {
				return;
			}
	
			float xFactor = (float)(width / M_width);
			float yFactor = 1.0f;
			scale(xFactor, yFactor);
		}
	
		/**
		 * Scales the legend to the requested height. 
		 *
		 * @param height	the requested height of the component.
		 */
		public void setHeight(float height) {
			if (height <= 0) {
				return;
			}
	
			float xFactor = 1.0f;
			float yFactor = (float)(height / M_height);
			scale(xFactor, yFactor);
		}
	
		/**
		 * Sets the size of the legend in 1 dimension.	
		 *
		 * @param dimension	the dimension to scale the component (0 for 
		 *			horizontal scaling, any other value for vertical scaling).
		 * @param size	the new size of the component.
		 */
		public void setSize(
			int dimension, 
			float size) 
		{
			if (dimension == 0) {
				setWidth(size);
			} else {
				setHeight(size);
			}
		}
	
		/**
		 * Sets the size of the legend. 
		 *
		 * @param width	the requested width of the component.
		 * @param height	the requested height of the component.
		 */
		public void setSize(
			float width, 
			float height) 
		{
			scaleToSize(new Float(width), new Float(height));
		}
	}
	
	/**
	 * A single scale legend entry.
	 */
	public class ScaleLegendEntry {
		public String label;
		public Paint labelColor;
		public Shape shape;
		public Paint shapeColor;
		public Paint shapePaint;
		public Stroke shapeStroke;
		public float shapeHeightMultiplier;
		public float shapeWidthMultiplier;
	
		/**
		 * Creates a new scale legend entry
		 */
		public ScaleLegendEntry(
			String label, 
			Paint labelColor, 
			Shape shape,
			Paint shapeColor,
			Paint shapePaint, 
			Stroke shapeStroke,
			float shapeHeightMultiplier,
			float shapeWidthMultiplier)
		{
			this.label = label;
			this.labelColor = labelColor;
			this.shape = shape;
			this.shapeColor = shapeColor;
			this.shapePaint = shapePaint;
			this.shapeStroke = shapeStroke;
			this.shapeHeightMultiplier = shapeHeightMultiplier;
			this.shapeWidthMultiplier = shapeWidthMultiplier;
		}
	}
}
