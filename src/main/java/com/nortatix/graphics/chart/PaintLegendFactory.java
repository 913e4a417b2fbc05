/*
 * Builds and draws a legend that explains how a chart's paint channels map values to colors.
 * createContext settles fonts, colors, gaps and orientation from the legend and plot attributes,
 * and pairs value channel n with paint channel n. For each pair it builds a paint channel type and
 * turns it into per-series legend entries: a PaintScale gives one solid or gradient entry per
 * scale point, and a ColorScaleType gives min and max entries from a data summary. One
 * maximumLabelHeight, shared by every series, then sizes each entry's shape. createChart takes
 * that context and a ScaleLegendMetrics and draws each series as a column or a row into an
 * ImageChart's graphics.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.graphics.LabelRenderer;
import com.nortatix.graphics.PaintScale;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.data.ColorScaleType;
import com.nortatix.graphics.data.PaintParameters;
import com.nortatix.graphics.data.PaintValue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * PaintLegendFactory extends ScaleLegendFactory to create a paint based legend
 * using attributes specified in a <code>ChartAttributes</code> object.
 * 
 */
public class PaintLegendFactory extends ScaleLegendFactory {

	// The horizontal and vertical gaps between the shapes and labels for
	// this legend factory.
	public static final int		DEFAULT_HORIZONTAL_GAP		= 20;
	/**
	 * Replaced, together with the horizontal default, by legend.getGap() when that is set.
	 * createChart divides the gaps by 100 and multiplies them by the largest shape width or
	 * height, so they act as percentages of shape size.
	 */
	public static final int		DEFAULT_VERTICAL_GAP		= 0;

	/**
	 * Create a new PaintLegendFactory.
	 */
	public PaintLegendFactory ()
	{
	}

	/**
	 * Returns a <code>PaintLegendFactory</code> with the
	 * same properties as the specified factory.
	 * @param factory The factory to copy
	 */
	public PaintLegendFactory (PaintLegendFactory factory)
	{
		// Only static constants are declared here, so the superclass copy is all that needs
		// copying.
		super (factory);
	}

	/**
	 * Creates a context object for laying out and rendering this paint
	 * legend.
	 * 
	 * @param data		The data to be rendered.
	 * @param attr		The attributes for this chart.
	 * @exception 		ChartException Thrown if an error occurs while
	 *                	creating the context.
	 */
	public ChartFactory.ChartContext createContext (ChartData data, ChartAttributes attr)
		throws ChartException 
	{
		// Get the axes.
		ChartAxes axes = (ChartAxes) attr.getAxes ().get (0);

		// Get the attributes.
		PlotRenderAttributes plot = axes.getPlot ();
		// legend and lra may both be null; every later read of them is guarded, so the hard-coded
		// defaults below then apply.
		LegendAttributes legend = attr.getLegend ();
		LegendRenderAttributes lra = (legend != null) ? legend.getRender ()
				: null;

		// Zero means unset: an orientation of 0 is replaced further down by a value derived from
		// the alignment.
		int alignment = 0;
		int orientation = 0;

		Font labelFont = null;
		Stroke backStroke = null;
		Paint backPaint = null;
		Paint backColor = null;
		Paint labelColor = null;

		// Filled at most once, by the first series that falls back to the plot's paint scale. It
		// holds the paint channels of every series sharing that scale.
		int[] plotPaintChannels = null; 

		// When true, PaintValue label colors advance once per series (at the end of the loop)
		// instead of once per entry. Line colors then stay fixed within the PaintScale branch.
		boolean multiSeriesMode = isMultiSeriesMode(data, attr);
		
		if (lra != null) {
			alignment = lra.getAlignment (3);
			labelFont = lra.getFont (2);
			labelColor = lra.getColor (2);

			backStroke = lra.getStroke (1);
			backPaint = lra.getPaint (1);
			backColor = lra.getColor (1);
		}

		// The label font falls back from the legend render attributes, to the plot's font, to the
		// inherited FONT constant, so it is never null past this point.
		if (labelFont == null) {
			labelFont = plot.getFont (0);
		}

		if (labelFont == null) {
			labelFont = FONT;
		}
		
		if (labelColor == null) {
			labelColor = Color.black;
		}

		int horizontalShapeGap = DEFAULT_HORIZONTAL_GAP;
		int verticalShapeGap = DEFAULT_VERTICAL_GAP;

		// Determine the horizontal and vertical gaps
		Number tmpGap = null;
		if (legend != null)
			tmpGap = legend.getGap ();

		// A single gap number sets both the horizontal and vertical shape gaps; the horizontal
		// label gap below is never overridden.
		if (tmpGap != null) {
			horizontalShapeGap = tmpGap.intValue ();
			verticalShapeGap = tmpGap.intValue ();
		} 

		int horizontalLabelGap = DEFAULT_HORIZONTAL_GAP;
				
		// Determine the orientation that we will be using to render the
		// paint legend.
		if (legend != null) {
			orientation = legend.getOrientation ();
		}
		// With no orientation given, a vertical alignment selects 3 and any other alignment
		// selects 12.
		if (orientation == 0) {
			orientation = RenderAttributes.isVertical (alignment)
						? 3 : 12;
		}

		// If the orientation is invalid set it to something reasonable.
		if ((!RenderAttributes.isVertical (orientation) && !RenderAttributes.isHorizontal (orientation))
			|| (RenderAttributes.isVertical (orientation) && RenderAttributes.isHorizontal (orientation))) {
			// An orientation counts as invalid when it is neither vertical nor horizontal, or both
			// at once. It is then reset by the same alignment rule as above.
			orientation = RenderAttributes.isVertical (alignment)
							? 3 : 12;
		}
		
		boolean isHorizontal = RenderAttributes.isHorizontal (orientation);
		boolean isVertical = RenderAttributes.isVertical (orientation);
		boolean isLeft = RenderAttributes.isLeft (orientation);
		boolean isDown = RenderAttributes.isDown (orientation);

		// Determine the vertical and horizontal space between the labels
		// and their surroundings.
		Number labelOffset = (legend != null) ? legend.getLabelOffset () : null;
		int horizontalLabelOffset;
		int verticalLabelOffset;
		// An explicit offset applies to both axes. Otherwise the horizontal offset is a quarter of
		// the font size (a 12pt font gives 3), and the vertical offset is 3 only in horizontal
		// orientation, else 0.
		if (labelOffset != null) {
			horizontalLabelOffset = labelOffset.intValue ();
			verticalLabelOffset = labelOffset.intValue ();
		} 
		else {
			horizontalLabelOffset = (int) (labelFont.getSize2D () / 4);
			verticalLabelOffset = 0;
			if (isHorizontal) {
				verticalLabelOffset = (int) (labelFont.getSize2D () / 4);
			}
		} 

		// Determine size of border around legends item
		int borderPadding = 3;
		
		// Create the line drawing objects for the legend items
		Paint plotLineColor = plot.getColor (2);
		// Plot line color and stroke supply the entry outline whenever a channel gives none; black
		// and STROKE are the last fallbacks.
		Stroke plotLineStroke = plot.getStroke (2);
		if (plotLineColor == null) {
			plotLineColor = Color.black;
		}
		if (plotLineStroke == null) {
			plotLineStroke = STROKE;
		}
		
		// Saved so that each series restarts from the same outline and label color, undoing any
		// PaintValue.next() advances made by the previous series.
		Paint firstPlotLineColor = plotLineColor;
		Paint firstLabelColor = labelColor;
						
		// Find the value (or object) channels and the paint channels
		String dataGroup = axes.getDataGroup ();
		Map channelAttributesMap = axes.getPlot().getChannelAttributes ();
		int[] valueChannels = null; 
		int[] paintChannels = null; 
		
		// Value channels are looked up first; an exception or an empty result falls back to
		// "object" channels. A failure in the object or paint lookup is rethrown as a
		// ChartException.
		try {
			try {
				valueChannels = data.getTypeIndexes ("value",
					dataGroup, channelAttributesMap);
			} catch (InvalidDataException ide) {
				// No value channels; fall back below
				valueChannels = null;
			}
			
			// If we were unable to find a channel with data type of "value" then look
			// for one of type "object".
			if (valueChannels == null || valueChannels.length == 0) {
				valueChannels = data.getTypeIndexes ("object",
					dataGroup, channelAttributesMap);
			}
			paintChannels = data.getTypeIndexes ("paint", dataGroup,
					channelAttributesMap);
		} catch (InvalidDataException ide) {
			throw new ChartException (ide + "");
		}
		
		// If there are no value channels then use the paint channels instead
		if (valueChannels == null || valueChannels.length == 0) {
			// With no value or object channels, each paint channel is paired with itself, so it
			// serves as its own series.
			valueChannels = paintChannels;
		}
			
		ScaleLegendContext context = null;
		
		// Keeps track if the paint scale attributes on the plot element have
		// already been added to the list of paint channels or not. Since
		// multiple series can use the paint scale attributes on the plot element,
		// we want to make sure we only use it once.
		boolean paintScaleFromPlotAdded = false;
		
		Rectangle2D labelBounds = null;
		// Grows across every series and entry; after the loop it sets the size of every entry
		// shape, so all series share one shape scale.
		float maximumLabelHeight = 0.0f;
		
		// Iterates over the value channels, with index n as the series number; it also indexes
		// context.entries and the metrics arrays in createChart.
		for (int n = 0; n < valueChannels.length; n++){
			// reset the plotLineColor and labelColor if they were
			// modified by the previous series
			plotLineColor = firstPlotLineColor;
			labelColor = firstLabelColor;
			
			// make sure there is a corresponding paint channel
			int paintChannel = (paintChannels.length > n) ? paintChannels[n] : -1;
			
			// A series with no paint channel at index n gets no entries, so its context.entries
			// slot stays null.
			if (paintChannel >= 0) {
				boolean paintScaleFromPlot = false;
				URL urlContext = attr.getURLContext ();
				String channelID = data.getID (valueChannels[n]);
				ChannelAttributes ca = (ChannelAttributes) channelAttributesMap
						.get (channelID);
				Paint lineColor = null;
				Stroke lineStroke = null;
				DataRenderAttributes dra = null;
				PaintScale paintScale = null;

				// Channel render attributes override the plot: a channel's own paint scale, line
				// color and stroke win when present.
				if (ca != null) {
					dra = ca.getRender ();
				}
			
				if (dra != null) {
					paintScale = dra.getPaintScale ();
					lineColor = dra.getColor (2);
					lineStroke = dra.getStroke (2);
				}
				
				// if no paint scale was specified for the channel, get
				// paint scale from the plot element
				if (paintScale == null) {
					paintScale = plot.getPaintScale ();
					// Several series may share the plot's scale. The first such series gathers all
					// of their paint channels so one combined legend entry set covers them.
					paintScaleFromPlot = true;
					
					// Make sure the color scale attributes on the plot element
					// haven't already been added to list 
					if (paintScaleFromPlotAdded == false) {
						// Create a list of paint channels, adding only channels
						// that do not have a paint scale of their own
						List plotPaintChannelList = new ArrayList ();
						// add the first paint channel
						plotPaintChannelList.add (new Integer (paintChannel));
						// check if any other channels without their own paint scale
						// are present in the stream
						for (int m = n + 1; m < valueChannels.length && m < paintChannels.length; m++) {
							// Only later series are scanned, bounded by both channel arrays. For
							// example, value channels [0,1,2] with paint channels [3,4,5], where
							// series 1 has its own scale, give plotPaintChannels [3,5].
							String tmpChannelID = data.getID (valueChannels[m]);
							ChannelAttributes tmpCa = (ChannelAttributes) 
									channelAttributesMap.get (tmpChannelID);
							
							PaintScale tmpPaintScale = null;
							
							if (tmpCa != null) {
								DataRenderAttributes tmpDra = tmpCa.getRender ();
					
								if (tmpDra != null) {
									tmpPaintScale = tmpDra.getPaintScale ();
								}
							}
							
							// add only the channels that do not have a
							// paint scale specified.
							if (tmpPaintScale == null) {
								plotPaintChannelList.add (new Integer (paintChannels[m]));
							}
						}
						// create the array of paint channels from those 
						// on the paint channel list
						plotPaintChannels = new int[plotPaintChannelList.size ()];
						// Copies the collected Integer list into the int array that
						// createPaintChannelType and createSummary take.
						for (int m = 0; m < plotPaintChannels.length; m++) {
							plotPaintChannels[m] = 
									((Integer) plotPaintChannelList.get (m)).intValue ();
						}
					}
				}
				
				// Create the paint channel type for this series
				Type paintChannelType = null;
				
				// if the paint scale information on the plot element was already
				// added there is no need to add it again.
				if ((paintScaleFromPlotAdded == false) || 
					(paintScaleFromPlot == false)) {
					// Skipped for a series that uses the plot scale after an earlier series
					// already added it. paintChannelType then stays null and the series gets no
					// entries, so each shared scale appears once.
					try {
						// A plot scale is built over every channel gathered for it; a channel's
						// own scale only over its single paint channel.
						if (paintScaleFromPlot) {
							paintChannelType = createPaintChannelType (urlContext,
									plot.getMinPaint (), plot.getMaxPaint (), 
									plotPaintChannels, data, paintScale);
						} else {
							paintChannelType = createPaintChannelType (urlContext,
									plot.getMinPaint (), plot.getMaxPaint (), 
									paintChannel, data, paintScale);
						}
					} catch (InvalidDataException ide) { 
						throw new ChartException ("PaintLegendFactory:createContext:" + 
								ide.getMessage ()); 
					}
				}
				
				if (paintChannelType != null) {
					// The context is created lazily by the first series that yields a type. Its
					// entries array is sized to all value channels so that index n matches the
					// series even when some are skipped.
					if (context == null) {
						// Create the ScaleLegendContext object
						
						context = new ScaleLegendContext (data);
						context.entries = new List [valueChannels.length];

						// Set the context properties
						context.alignment = alignment;
						context.borderPadding = borderPadding;
						context.backColor = backColor;
						context.backPaint = backPaint;
						context.backStroke = backStroke;
						context.horizontalLabelGap = horizontalLabelGap;
						context.horizontalLabelOffset = horizontalLabelOffset;
						context.horizontalShapeGap = horizontalShapeGap;
						context.labelFont = labelFont;
						context.orientation = orientation;
						context.verticalLabelOffset = verticalLabelOffset;
						context.verticalShapeGap = verticalShapeGap;

						// Set default backColor if none is present
						if (context.backColor == null) {
							// Leaves backColor non-null, so in createChart only backStroke decides
							// whether the border outline is drawn.
							context.backColor = Color.black;
						}
					}
					
					// A PaintScale gives one entry per scale point, preceded by an entry for the
					// infinity point when the scale has one.
					if (paintChannelType instanceof PaintScale) {
						boolean infinityExists = ((PaintScale) paintChannelType)
								.getInfinityPoint () != null;

						String scaleLegendFormat = ((PaintScale) paintChannelType)
								.getLegendFormat ();
						Map allAdditionalValues = ((PaintScale) paintChannelType)
								.getAdditionalValues ();
						String scaleInterpolationMode = ((PaintScale) paintChannelType)
								.getDefaultInterpolationMode ();
						
						if (infinityExists) {
							// The infinity entry's label stays empty unless the scale has a legend
							// format or an infinity-point format.
							String label = "";

							Paint shapeColor = null;
							Stroke shapeStroke = null;

							// Outline color comes from the channel's line color if set, else from
							// the plot line color. Only the color actually used is advanced, and
							// only outside multi-series mode.
							if (lineColor != null) {
								shapeColor = lineColor;
								if (lineColor instanceof PaintValue && !multiSeriesMode) {
									lineColor = ((PaintValue) lineColor).next ();
								}
							}

							if (shapeColor == null) {
								shapeColor = plotLineColor;
								if (plotLineColor instanceof PaintValue && !multiSeriesMode) {
									plotLineColor = ((PaintValue) plotLineColor).next ();
								}
							}

							if (lineStroke != null) {
								shapeStroke = lineStroke;
							}
							if (shapeStroke == null) {
								shapeStroke = plotLineStroke;
							}
							
							String pointLegendFormat = 
									((PaintScale) paintChannelType).
										getInfinityPointLegendFormat ();

							// The infinity-point format wins over the scale format. It is applied
							// to a dup of the stream's tuple type with null data, since the
							// infinity point has no value of its own.
							if ((scaleLegendFormat != null) ||
								(pointLegendFormat != null)) {
								Map additionalValues = 
									((PaintScale) paintChannelType).
										getInfinityAdditionalValues ();
								try {
									TupleType streamType = (TupleType) context.data
											.getType ().dup ();
									Type type = createFormat (streamType, 
										(pointLegendFormat != null) ? pointLegendFormat :
											scaleLegendFormat, additionalValues);
									label = type.toData (null).toString ();
								} catch (InvalidDataException ide) { 
									throw new ChartException ("PaintLegendFactory:createContext:" + 
										ide.getMessage ()); 
								}
								
								labelBounds = null;
								labelBounds = LabelRenderer.getTextBounds (label, labelFont, 
										ChartFactory.FRC, 0, labelBounds);
								// Label heights are compared as they are measured, so the tallest
								// label across all series ends up in maximumLabelHeight.
								float labelHeight = (float) labelBounds.getHeight ();
								if (labelHeight > maximumLabelHeight) {
									maximumLabelHeight = labelHeight;
								}
							}

							// The infinity entry passes null as its value point, unlike the scale
							// point entries below.
							context.addSolidPaint (label, labelColor,
									((PaintScale) paintChannelType).getInfinityPoint ()
											.getValue (), shapeColor, shapeStroke,
											null, n);

							if (labelColor != null && labelColor instanceof PaintValue && !multiSeriesMode) {
								labelColor = ((PaintValue) labelColor).next ();
							}
						}
						
						List points = ((PaintScale) paintChannelType).getPoints (true);

						for (Iterator it = points.iterator (); it.hasNext ();) {
							DataValue valuePoint = (DataValue) it.next ();

							String label = "";

							// A null point keeps an empty label but still gets an entry with its
							// values and interpolation mode.
							if (valuePoint != null) {
								String pointLegendFormat = 
									((PaintScale) paintChannelType).
										getPointLegendFormat (valuePoint);
		
								// With neither a scale format nor a point format, the label is the
								// point's own string form.
								if ((scaleLegendFormat == null) &&
									(pointLegendFormat == null)) {
									label = valuePoint.toString ();
								}
								else {
									Map additionalValues =
											(allAdditionalValues != null) ?
												(Map) allAdditionalValues.get (valuePoint) :
												null;
									
									try {
										// Wraps the point's type in a TupleType named after its
										// data name, so the format can be applied to the point
										// alone. Any additional values are looked up by that
										// point.
										TupleType tempTupleType = new TupleType (valuePoint
												.getType ().getDataName (), null, valuePoint
												.getType ());
		
										Type type = createFormat (tempTupleType,
											(pointLegendFormat != null) ? pointLegendFormat :
												scaleLegendFormat, additionalValues);
										label = type.toData (valuePoint).toString ();
									} catch (InvalidDataException ide) { 
										throw new ChartException ("PaintLegendFactory:createContext:" + 
											ide.getMessage ()); 
									}
								}
							}

							DataValue[] values = ((PaintScale) paintChannelType)
									.getValues (valuePoint);

							String interpolationMode = ((PaintScale) paintChannelType)
									.getInterpolationMode (valuePoint);
							
							// A point without its own interpolation mode takes the scale's default
							// mode.
							if (interpolationMode == null) {
								interpolationMode = scaleInterpolationMode;
							}
							
							labelBounds = null;
							labelBounds = LabelRenderer.getTextBounds (label, labelFont, 
									ChartFactory.FRC, 0, labelBounds);
							float labelHeight = (float) labelBounds.getHeight ();
							
							// A linear gradient entry in vertical orientation contributes half its
							// label height; for example, a 14px label counts as 7. Every other
							// entry contributes its full height.
							if (values[1] != null && "linear".equalsIgnoreCase(interpolationMode) 
								&& isVertical) {
								if (labelHeight / 2.0f > maximumLabelHeight) {
									maximumLabelHeight = labelHeight / 2.0f;
								}
							}
							else {
								if (labelHeight > maximumLabelHeight) {
									maximumLabelHeight = labelHeight;
								}
							}

							Paint shapeColor = null;
							Stroke shapeStroke = null;
							if (lineColor != null) {
								shapeColor = lineColor;
								if (lineColor instanceof PaintValue && !multiSeriesMode ) {
									lineColor = ((PaintValue) lineColor).next ();
								}
							}
							if (shapeColor == null) {
								shapeColor = plotLineColor;
								if (plotLineColor instanceof PaintValue  && !multiSeriesMode) {
									plotLineColor = ((PaintValue) plotLineColor).next ();
								}
							}
							if (lineStroke != null) {
								shapeStroke = lineStroke;
							}
							if (shapeStroke == null) {
								shapeStroke = plotLineStroke;
							}
							
							// A gradient needs both values and linear interpolation; otherwise
							// values[0] is drawn as a solid paint.
							if (values[1] != null &&
									"linear".equalsIgnoreCase (interpolationMode)) {
								Color minColor = null;
								Color maxColor = null;
								// values[0] supplies the max color and values[1] the min color,
								// each taken as color1 of its PaintParameters. A value that is not
								// a Paint leaves its color null.
								if (values[0] instanceof Paint) {
									maxColor = new PaintParameters ((Paint) values[0])
											.getColor1 ();
								}
								if (values[1] instanceof Paint) {
									minColor = new PaintParameters ((Paint) values[1])
											.getColor1 ();
								}
								
								// Neither left nor down puts the max color first; a left or down
								// orientation puts the min color first, so the gradient follows
								// the drawing direction.
								if (!isLeft && !isDown) {
									context.addGradientPaint (label,
											labelColor, maxColor, minColor,
											shapeColor, shapeStroke, 
											valuePoint, n);
								}
								else {
									context.addGradientPaint (label,
											labelColor, minColor, maxColor,
											shapeColor, shapeStroke, 
											valuePoint, n);
								}
							} 
							else {
								context.addSolidPaint (label, labelColor,
										values[0], shapeColor, shapeStroke,
										valuePoint, n);
							}
							
							if (labelColor != null && labelColor instanceof PaintValue && !multiSeriesMode) {
								labelColor = ((PaintValue) labelColor).next ();
							}
						}

						if (paintScaleFromPlot) {
							// Set only after this series' points are added; later series on the
							// plot scale then skip type creation.
							paintScaleFromPlotAdded = true;
						}
					} else if (paintChannelType instanceof ColorScaleType) {
						try {
							Paint shapeColor = null;
							Stroke shapeStroke = null;

							if (lineColor != null) {
								shapeColor = lineColor;
								if (lineColor instanceof PaintValue) {
									lineColor = ((PaintValue) lineColor).next ();
								}
							}

							if (shapeColor == null) {
								shapeColor = plotLineColor;
								if (plotLineColor instanceof PaintValue) {
									plotLineColor = ((PaintValue) plotLineColor).next ();
								}
							}

							if (lineStroke != null) {
								shapeStroke = lineStroke;
							}
							if (shapeStroke == null) {
								shapeStroke = plotLineStroke;
							}
							
							// Summarizes either every channel sharing the plot scale or just this
							// series' paint channel.
							ChartDataSummary summary = createSummary (data, null,
									null, null, null, 
									paintScaleFromPlot ? plotPaintChannels : 
									new int [] {paintChannel}, false, new int [] { });
							
							String maxLabel = "";
							if (summary.maxValue != null) {
								maxLabel = summary.maxValue.toString ();
							}

							String minLabel = "";
							if (summary.minValue != null) {
								minLabel = summary.minValue.toString ();
							}

							// Vertical orientation gives one gradient entry with a two-line label.
							// Down puts the min label on top; otherwise the max label is on top.
							if (isVertical) {
								String label = "";
								if (isDown) {
									label = minLabel + "\n" + maxLabel;
								}
								else {
									label = maxLabel + "\n" + minLabel;
								}
								
								labelBounds = null;
								labelBounds = LabelRenderer.getTextBounds (label, labelFont, 
										ChartFactory.FRC, 0, labelBounds);
								float labelHeight = (float) labelBounds.getHeight ();
								// Half the two-line label's height is compared; for example, a
								// 28px label counts as 14.
								if (labelHeight / 2.0f > maximumLabelHeight) {
									maximumLabelHeight = labelHeight / 2.0f;
								}
								
								if (isDown) {
									context.addGradientPaint (label, labelColor, plot
											.getMinPaint (), plot.getMaxPaint (),
											shapeColor, shapeStroke,
											summary.maxValue, n);
								}
								else {
									context.addGradientPaint (label, labelColor, plot
											.getMaxPaint (), plot.getMinPaint (),
											shapeColor, shapeStroke,
											summary.maxValue, n);
								}
							}
							else {
								// Horizontal orientation measures the max and min labels
								// separately and adds two entries: an unlabeled gradient, then a
								// solid entry with a null paint that carries the minimum value.
								labelBounds = null;
								labelBounds = LabelRenderer.getTextBounds (maxLabel, labelFont, 
										ChartFactory.FRC, 0, labelBounds);
								float labelHeight = (float) labelBounds.getHeight ();
								if (labelHeight > maximumLabelHeight) {
									maximumLabelHeight = labelHeight;
								}
								
								labelBounds = null;
								labelBounds = LabelRenderer.getTextBounds (minLabel, labelFont, 
										ChartFactory.FRC, 0, labelBounds);
								labelHeight = (float) labelBounds.getHeight ();
								if (labelHeight > maximumLabelHeight) {
									maximumLabelHeight = labelHeight;
								}
								
								// Left runs the gradient from min paint to max paint; right
								// reverses it.
								if (isLeft) {
									context.addGradientPaint (labelColor, plot
											.getMinPaint (), plot.getMaxPaint (),
											shapeColor, shapeStroke,
											summary.maxValue, n);
								}
								else {
									context.addGradientPaint (labelColor, plot
											.getMaxPaint (), plot.getMinPaint (),
											shapeColor, shapeStroke,
											summary.maxValue, n);
								}
								
								context.addSolidPaint (labelColor, null, shapeColor,
										shapeStroke, summary.minValue, n);
							}
						}
						catch (InvalidDataException ide) {
							throw new ChartException ("PaintLegendFactory:createContext:" + ide.getMessage ());
						}

						if (paintScaleFromPlot) {
							paintScaleFromPlotAdded = true;
						}
					}
				}
			}
			// In multi-series mode the label color advances here once per series, so every entry
			// of the next series starts from the next color.
			if (multiSeriesMode && firstLabelColor != null && firstLabelColor instanceof PaintValue) {
				firstLabelColor = ((PaintValue) firstLabelColor).next ();
			}
		}
		
		// Shapes can be sized only now, once every label has been measured and maximumLabelHeight
		// is final.
		if (context != null) {
			// Get the shapes used to represent the legend entries shapes
			
			int seriesCount = 0;
			if (context.entries != null) {
				seriesCount = context.entries.length;
				for (int i = 0; i < seriesCount; i++) {
					if (context.entries[i] != null
							&& context.entries[i].size () > 0) {
						
						boolean isFirstValueNull = false;
						// Despite its name, this reads the last entry in the list. Concatenating
						// with "" turns a null shapePaint into the string "null", so a null paint
						// is detected without a null check.
						ScaleLegendEntry firstEntry = (ScaleLegendEntry)context.entries[i].get (context.entries[i].size () -1);
						if ((firstEntry.shapePaint + "").equals ("null")) {
							isFirstValueNull = true;
						}
						
						for (Iterator it = context.entries[i].iterator (); it
								.hasNext ();) {
							ScaleLegendEntry entry = (ScaleLegendEntry) it
									.next ();
							
							float shapeHeightMultiplier = entry.shapeHeightMultiplier;
							float shapeWidthMultiplier = entry.shapeWidthMultiplier;
							Stroke shapeStroke = entry.shapeStroke;
							// Strokes other than BasicStroke are treated as 1 unit wide when
							// insetting the shape.
							float strokeWidth = 1.0f;
							if (shapeStroke instanceof BasicStroke) {
								strokeWidth = ((BasicStroke) shapeStroke).getLineWidth ();
							}
							
							Rectangle2D shape = null;
							 
							// Shapes are centered on the origin and shrunk by the stroke width.
							// With maximumLabelHeight 12, stroke 1 and both multipliers 1, this
							// gives (-5.5, -5.5, 11, 11); a height multiplier of 2 gives y -11.5
							// and height 23.
							if (isVertical) {
								shape = new Rectangle2D.Float (
								(strokeWidth - maximumLabelHeight) / 2.0f, 
								(strokeWidth - maximumLabelHeight - maximumLabelHeight * (shapeHeightMultiplier - 1.0f)) / 2.0f, 
								maximumLabelHeight * shapeWidthMultiplier - strokeWidth, 
								maximumLabelHeight * shapeHeightMultiplier - strokeWidth);
							}
							else {
								// In horizontal orientation the last entry gets no shape when its
								// paint is null, so shape remains null for it.
								if (it.hasNext() || (!isFirstValueNull)) {
									shape = new Rectangle2D.Float (
										(strokeWidth - maximumLabelHeight - maximumLabelHeight * (shapeWidthMultiplier - 1.0f)) / 2.0f, 
										(strokeWidth - maximumLabelHeight) / 2.0f, 
										maximumLabelHeight * shapeWidthMultiplier - strokeWidth, 
										maximumLabelHeight * shapeHeightMultiplier - strokeWidth);
								}
							}

							// Assigned even when null, which clears any shape the entry held
							// before.
							entry.shape = shape;
						}
					}
				}
			}
		}

		// Return the context object
		return context;
	}

	/**
	 * Reuses the given chart or creates one from attr. Drawing happens only for an ImageChart
	 * whose context has at least one non-empty series; any other chart is returned unchanged.
	 */
	public Chart createChart (ChartFactory.ChartContext chartContext, ChartFactory.ChartMetrics chartMetrics, ChartAttributes attr, Chart chart)
	throws ChartException {
			
		// Cast the ChartContext object to a ScaleLegendContext object
		ScaleLegendFactory.ScaleLegendContext context = (ScaleLegendFactory.ScaleLegendContext) chartContext;
		
		// Cast the ChartMetrics object to a ScaleLegendMetrics object
		ScaleLegendFactory.ScaleLegendMetrics metrics = (ScaleLegendFactory.ScaleLegendMetrics) chartMetrics;
		
		if (chart == null) {
			// A new chart is sized to the metrics, so the legend fills it exactly.
			if (metrics != null) {
				// Set the width and height attributes so that they will match the size of the chart
				attr.setWidth (new Float (metrics.getWidth ()), false);
				attr.setHeight (new Float (metrics.getHeight ()), false);
			}
			chart = createChart (attr);
		}
		
		if (context != null && context.entries != null && context.entries.length != 0) {
			
			// Start the rendering
			int seriesCount = context.entries.length;
			
			// Series skipped in createContext leave null or empty slots; if every slot is empty,
			// nothing is drawn.
			int entriesExist = 0;
			for (int i = 0; i < seriesCount; i++){
				if (context.entries[i] != null && context.entries[i].size () > 0) {
					entriesExist++;
				}
			}
			
			if (entriesExist == 0) {
				return chart;
			}
			
			if (chart instanceof ImageChart) {
			
				Graphics2D g = ((ImageChart) chart).getGraphics ();
				AffineTransform origT = g.getTransform ();
	
				// Grab the border line thickness from the chart attributes
				// store it in strokeWidth for later on
				BackRenderAttributes bra = attr.getBack ();
				// Without back attributes the stroke width is 0, and the legend box is not shrunk
				// for it.
				float strokeWidth = bra != null ? bra.getDefaultStrokeWidth ()
						: 0.0f;
	
				// Round up to whole pixels
				int strokeWidth2 = (int) Math.ceil (strokeWidth * 2);
	
				// Draw the border around the legend
				float legendBorderWidth = metrics.legendBorderWidth;
				// The box is inset by half the border width on the top and left sides. With border
				// 2 and stroke 0.6, strokeWidth2 = ceil(1.2) = 2, giving (1, 1, width-4,
				// height-4).
				Rectangle2D back = new Rectangle2D.Float (legendBorderWidth / 2,
						legendBorderWidth / 2, metrics.getWidth () - legendBorderWidth
								- strokeWidth2, metrics.getHeight () - legendBorderWidth
								- strokeWidth2);
				
				// Optionally fill the back
				if (context.backPaint != null) {
					// The fill is drawn before the outline so the outline stays visible on top.
					g.setPaint (context.backPaint);
					g.fill (back);
				}
				// The outline is drawn only when both a color and a stroke are present.
				if (context.backColor != null && context.backStroke != null) {
	
					g.setPaint (context.backColor);
					g.setStroke (context.backStroke);
					g.draw (back);
	
				}
				
				// Move the origin inside the legend border
				g.translate (legendBorderWidth, legendBorderWidth);  
	
				// Draw the entries of each series according to the orientation
				if (RenderAttributes.isVertical (context.orientation)) {
					// Vertical orientation draws each series as a column, with entries stacked
					// downward.
					boolean isDown = RenderAttributes.isDown (context.orientation);
					
					for (int i = 0; i < seriesCount; i++) {
						float currX = metrics.borderPadding
									  + metrics.horizontalLabelOffset
									  + metrics.xPositioning;
						float currY = metrics.borderPadding + metrics.verticalLabelOffset
								+ metrics.yPositioning;
						// Columns are placed one after another, counting only non-empty earlier
						// series. Each adds its label width, its shape width times (1 + gaps/100),
						// and the offset; for example, 40 + 12×1.4 + 3 = 59.8.
						for (int j = 0; j < i; j++) {
							if (context.entries[j] != null && context.entries[j].size () > 0) {
								currX += metrics.maximumLabelWidth[j] + metrics.maximumShapeWidth[j]*(1.0+(context.horizontalShapeGap+context.horizontalLabelGap)/100.0)
								 + metrics.horizontalLabelOffset;
							}
						}
	
										
						if (context.entries[i] != null && context.entries[i].size () > 0) {
							
							List tempVector = new ArrayList ();
							
							Iterator labelHeightIterator = null;
							Iterator shapeHeightIterator = null;
							Iterator shapeWidthIterator = null;

							// When drawing downwards the entries are reversed, and
							// their heights and widths are reversed with them so that
							// each entry is drawn using its own metrics.
							
							if (isDown) {
								// Reversing the entries and their three metric lists together
								// keeps each entry paired with its own label height, shape height
								// and shape width.
								Iterator tempIterator = context.entries[i].iterator ();
								while (tempIterator.hasNext ()) {
									tempVector.add (0, tempIterator.next ());
								}
							
								tempIterator = metrics.labelHeights[i].iterator ();
								List labelHeightVector = new ArrayList ();
								while (tempIterator.hasNext ()) {
									labelHeightVector.add (0, tempIterator.next ());
								}
								labelHeightIterator = labelHeightVector.iterator ();
								tempIterator = metrics.shapeHeights[i].iterator ();
								List shapeHeightVector = new ArrayList ();
								while (tempIterator.hasNext ()) {
									shapeHeightVector.add (0, tempIterator.next ());
								}
								shapeHeightIterator = shapeHeightVector.iterator ();
								tempIterator = metrics.shapeWidths[i].iterator ();
								List shapeWidthVector = new ArrayList ();
								while (tempIterator.hasNext ()) {
									shapeWidthVector.add (0, tempIterator.next ());
								}
								shapeWidthIterator = shapeWidthVector.iterator ();
								
							}
							else {
								Iterator tempIterator = context.entries[i].iterator ();
								while (tempIterator.hasNext ()) {
									tempVector.add (tempIterator.next ());
								}
								labelHeightIterator = metrics.labelHeights[i].iterator ();
								shapeHeightIterator = metrics.shapeHeights[i].iterator ();
								shapeWidthIterator = metrics.shapeWidths[i].iterator ();
							}

								
							Iterator it = tempVector.iterator ();
							while (it.hasNext ()) {
								ScaleLegendEntry entry = (ScaleLegendEntry) it.next ();
								// The three metric iterators advance in lockstep with the entries,
								// so each metric list must be the same length as its entry list.
								float currentLabelHeight = ((Float) labelHeightIterator.next ()).floatValue ();
								float currentShapeHeight = ((Float) shapeHeightIterator.next ()).floatValue ();
								float currentShapeWidth = ((Float) shapeWidthIterator.next ()).floatValue ();

								Paint labelPaint = getLabelBackgroundPaint (
										entry.shapePaint, null, context.backPaint);

								// After each entry, y moves down by the larger of the label height
								// and the shape height plus maxShapeHeight×verticalShapeGap/100,
								// then by the vertical offset. With the default gap of 0, a 14px
								// label over a 12px shape steps 14 plus the offset.
								drawVerticalEntry (g, context.horizontalLabelGap,
										context.horizontalShapeGap, false,
										entry.label, entry.labelColor,
										context.labelFont, currentLabelHeight, labelPaint, metrics.maximumLabelWidth[i],
										metrics.maximumEntryHeight[i], metrics.maximumShapeHeight[i],
										metrics.maximumShapeWidth[i], entry.shapeColor,
										entry.shapePaint, entry.shape, entry.shapeStroke,
										currentShapeHeight, currentShapeWidth, context.verticalShapeGap, currX, currY);

								// Calculate the next y coordinate
								currY += Math.max (currentLabelHeight, 
										currentShapeHeight + metrics.maximumShapeHeight[i] 
										    * context.verticalShapeGap / 100.0) + metrics.verticalLabelOffset;
							}
						}
					}
				} else if (RenderAttributes.isHorizontal (context.orientation)) {
					// Horizontal orientation draws each series as a row, with entries placed left
					// to right.
					boolean isLeft = RenderAttributes.isLeft (context.orientation);
					for (int i = 0; i < seriesCount; i++) {
						float currX = metrics.borderPadding
									  + metrics.horizontalLabelOffset
									  + metrics.xPositioning;
						float currY = metrics.borderPadding + metrics.verticalLabelOffset
								+ metrics.yPositioning;
						
								
						// Rows stack by each earlier non-empty series' maximum entry height plus
						// the vertical offset.
						for (int j = 0; j < i; j++) {
							if (context.entries[j] != null && context.entries[j].size () > 0) {
								currY += metrics.maximumEntryHeight[j] + metrics.verticalLabelOffset;
							}
						}
						
						
						if (context.entries[i] != null && context.entries[i].size () > 0) {

							List tempVector = new ArrayList ();

							Iterator labelWidthIterator = null;
							Iterator shapeHeightIterator = null;
							Iterator shapeWidthIterator = null;

							// Unless drawing to the left the entries are reversed, and
							// their widths and heights are reversed with them so that
							// each entry is drawn using its own metrics.
							
							if (RenderAttributes.isLeft (context.orientation)) {
								Iterator tempIterator = context.entries[i].iterator ();
								while (tempIterator.hasNext ()) {
									tempVector.add (tempIterator.next ());
								}
								labelWidthIterator = metrics.labelWidths[i].iterator ();
								shapeHeightIterator = metrics.shapeHeights[i].iterator ();
								shapeWidthIterator = metrics.shapeWidths[i].iterator ();							
							}
							else {
								Iterator tempIterator = context.entries[i].iterator ();
								while (tempIterator.hasNext ()) {
									tempVector.add (0, tempIterator.next ());
								}
								tempIterator = metrics.labelWidths[i].iterator ();
								List labelWidthVector = new ArrayList ();
								while (tempIterator.hasNext ()) {
									labelWidthVector.add (0, tempIterator.next ());
								}
								labelWidthIterator = labelWidthVector.iterator ();
								tempIterator = metrics.shapeHeights[i].iterator ();
								List shapeHeightVector = new ArrayList ();
								while (tempIterator.hasNext ()) {
									shapeHeightVector.add (0, tempIterator.next ());
								}
								shapeHeightIterator = shapeHeightVector.iterator ();
								tempIterator = metrics.shapeWidths[i].iterator ();
								List shapeWidthVector = new ArrayList ();
								while (tempIterator.hasNext ()) {
									shapeWidthVector.add (0, tempIterator.next ());
								}
								shapeWidthIterator = shapeWidthVector.iterator ();								
							}								
							// Marks the leading entry, which is drawn as label-only when
							// metrics.isFirstValueNull reports a null-paint entry for this series.
							boolean isFirst = true;
							Iterator it = tempVector.iterator ();
							while (it.hasNext ()) {								
								ScaleLegendEntry entry = (ScaleLegendEntry) it.next ();
								float currentLabelWidth = ((Float) labelWidthIterator.next ()).floatValue ();
								float currentShapeHeight = ((Float) shapeHeightIterator.next ()).floatValue ();
								float currentShapeWidth = ((Float) shapeWidthIterator.next ()).floatValue ();
							
								Paint labelPaint  = getLabelBackgroundPaint (
										entry.shapePaint, null, context.backPaint);

								// Label widths are floored here and in the x advance below, so
								// drawing and spacing use the same whole-pixel width.
								drawHorizontalEntry (g, context.horizontalLabelGap,
										context.horizontalShapeGap, isFirst && metrics.isFirstValueNull[i], 
										entry.label, isLeft, entry.labelColor, context.labelFont,
										metrics.maximumLabelHeight[i], labelPaint, (float) Math.floor(currentLabelWidth), 
										metrics.maximumEntryHeight[i], metrics.maximumShapeHeight[i], 
										metrics.maximumShapeWidth[i], entry.shapeColor, entry.shapePaint,	
										entry.shape, entry.shapeStroke, currentShapeHeight, currentShapeWidth, context.verticalShapeGap,
										currX, currY);

								// Calculate the next x coordinate; a leading entry
								// without a paint only advances by its label width
								if (!isLeft && isFirst && metrics.isFirstValueNull[i]) {
									currX += (float)Math.floor(currentLabelWidth);
								}
								else {
									// The step is the shape width, plus the largest shape width
									// times the gap percentages, plus the floored label width. For
									// example, 12 + 12×40/100 + floor(30.7) = 46.8.
									currX += currentShapeWidth + metrics.maximumShapeWidth[i] *
										(context.horizontalShapeGap + context.horizontalLabelGap) / 100.0 
										+ (float)Math.floor(currentLabelWidth);
								}
								
								isFirst = false;
							}
						}
					}
				}
	
				// Restores the transform so the translate done for the border does not carry over
				// to later drawing on the shared graphics.
				g.setTransform (origT);
			}		
		}
		
		// Return the chart object
		return chart;
	  }

	/**
	 * Create a copy of this object.
	 *
	 * @return 	A copy of this object.  
	 *
	 */
	
	public Dupable dup () {
		// Copies through the copy constructor, which defers entirely to ScaleLegendFactory.
		return new PaintLegendFactory (this);
	}
	
}
