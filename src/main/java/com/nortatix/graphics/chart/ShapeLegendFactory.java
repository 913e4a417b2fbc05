/*
 * Builds and draws a shape legend for a chart. createContext reads the first axes. For each value
 * channel it takes the shape channel at the same position and resolves a ShapeScale, either from
 * the channel's own render attributes or, failing that, from the plot. It turns that scale's
 * infinity point and points into labelled, coloured entries in a ScaleLegendContext. createChart
 * then takes that context, plus ScaleLegendMetrics computed elsewhere, and paints the background
 * and every entry onto an ImageChart's graphics: one column per series when vertical, one row per
 * series when horizontal. The context's entries array, indexed by value-channel position, is the
 * shared state, and the metrics' per-series lists must line up with it entry by entry.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.ShapeScale;
import com.nortatix.graphics.data.PaintValue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <code>ShapeLegendFactory</code> creates shape-specific <code>Chart</code>
 * s.
 * @see com.nortatix.graphics.chart.ChartFactory
 * @see com.nortatix.graphics.chart.Chart
 * @see com.nortatix.graphics.chart.ChartAttributes
 */
public class ShapeLegendFactory extends ScaleLegendFactory {

    /**
     * The default value for the gap between the shape and the label for all
     * the entries in a horizontal legend.
     */
    public static final int DEFAULT_HORIZONTAL_GAP = 20;

    /**
     * The default value for the gap between two subsequent entries for all
     * the entries in a vertical legend.
     */
    public static final int DEFAULT_VERTICAL_GAP = 20;

    /**
     * Constructor for <code>ShapeLegendFactory</code>.
     */
    public ShapeLegendFactory() {
    }

    /**
     * copy constructor for <code>ShapeLegendFactory</code>.
     */
    public ShapeLegendFactory(ShapeLegendFactory factory) {
	// This class declares no fields of its own, so copying is left entirely to the superclass.
	super( factory );
    }
    
    /**
     * Create the <code>ChartContext</code> from the
     * <code>ChartData</code>.
     * <p>
     * The context holds the following legend values.
     * <dl>
     * <dt>horizontalShapeGap</dt>
     * <dd>The gap between the shape and the label for all the entries in a
     * horizontal legend.</dd>
     * <dt>verticalShapeGap</dt>
     * <dd>The gap between two subsequent entries for all the entries in a
     * vertical legend.</dd>
     * <dt>labelFont</dt>
     * <dd>The font for all the labels in this legend.</dd>
     * <dt>labelColor</dt>
     * <dd>The color for all the labels in this legend.</dd>
     * <dt>alignment</dt>
     * <dd>The alignment for this legend.</dd>
     * <dt>orientation</dt>
     * <dd>The orientation for this legend.</dd>
     * <dt>borderPadding</dt>
     * <dd>The space between the legend border and the internal objects.</dd>
     * <dt>backColor</dt>
     * <dd>The color for the legend border.</dd>
     * <dt>backPaint</dt>
     * <dd>The background paint for this legend.</dd>
     * <dt>backStroke</dt>
     * <dd>The stroke for the legend border.</dd>
     * </dl>
     * @see com.nortatix.graphics.chart.ChartFactory
     */
    public ChartFactory.ChartContext createContext( ChartData data, ChartAttributes attr )
	throws ChartException {

	// Only the first axes is consulted; its plot supplies the fallback font, colours, stroke and
	// shape scale used below.
	ChartAxes axes = (ChartAxes) (attr.getAxes().get(0));
	PlotRenderAttributes plot = axes.getPlot();

	LegendAttributes legend = attr.getLegend();
	// The legend and its render attributes may both be absent; every legend-derived value then
	// keeps the default set here.
	LegendRenderAttributes lra = (legend != null) ? legend.getRender() : null;

	// Options for global values dealing with shapes
	int alignment = 0;
	// Without a legend this -1 is left for the validity check below to judge and possibly replace.
	int orientation = -1;
	Font labelFont = null;
	Paint labelColor = null;
	Stroke backStroke = null;
	Paint backPaint = null;
	Paint backColor = null;
	int[] plotShapeChannels = null;

	// Decides whether the colour sequences advance once per value channel (multi-series) or once
	// per added entry (otherwise).
	boolean multiSeriesMode = isMultiSeriesMode( data, attr );
	
	if ( lra != null ) {
	    alignment = lra.getAlignment( 3 );
	    labelFont = lra.getFont( 2 );
	    labelColor = lra.getColor( 2 );
	    backStroke = lra.getStroke( 1 );
	    backPaint = lra.getPaint( 1 );
	    backColor = lra.getColor( 1 );
	}

	// The label font falls back from the legend font to the plot font to the inherited FONT, so it
	// is non-null where getSize2D is called below.
	if (labelFont == null) {
	    labelFont = plot.getFont( 0 );
	}
	if (labelFont == null) {
	    labelFont = FONT; // use default font
	}
	if ( labelColor == null ) {
	    labelColor = Color.black;
	}

	int horizontalShapeGap = DEFAULT_HORIZONTAL_GAP;
	int verticalShapeGap = DEFAULT_VERTICAL_GAP;

	// A single legend gap sets both gaps, e.g. a gap of 10 gives 10 and 10 instead of 20 and 20.
	Number tmpGap = ((legend == null) ? null : legend.getGap());
	if (tmpGap != null) {
	    horizontalShapeGap = tmpGap.intValue();
	    verticalShapeGap = horizontalShapeGap;
	}

	// Never reassigned in this method, so every context gets DEFAULT_HORIZONTAL_GAP here.
	int horizontalLabelGap = DEFAULT_HORIZONTAL_GAP;

	if ( legend != null ) {
	    orientation = legend.getOrientation();
	}

	// An orientation of 0 is chosen from the alignment: 3 when the alignment is vertical,
	// otherwise 12.
	if ( orientation == 0 ) {
	    orientation = ( RenderAttributes.isVertical(alignment) ) ?
		3 : 12; 
	}
	// An orientation that is neither, or both, vertical and horizontal is replaced the same way.
	// Afterwards it satisfies exactly one of the two tests, which createChart relies on to pick
	// its layout branch.
	if ((!RenderAttributes.isVertical(orientation) &&
	     !RenderAttributes.isHorizontal(orientation)) ||
	    ((RenderAttributes.isVertical(orientation) && RenderAttributes.isHorizontal(orientation)))) {
	    orientation = ( RenderAttributes.isVertical(alignment) ) ?
		3 : 12; 
	}

	RenderAttributes.isVertical(orientation);
	RenderAttributes.isLeft(orientation);
	Number labelOffset = (legend != null) ? legend.getLabelOffset() : null;

	int horizontalLabelOffset;
	int verticalLabelOffset;
	
	// An explicit offset is used on both axes; otherwise each is a quarter of the font size,
	// truncated: 12pt gives 3, 10pt gives 2.
	if (labelOffset != null) {
	    horizontalLabelOffset = labelOffset.intValue();
	    verticalLabelOffset = labelOffset.intValue();
	}
	else {
	    horizontalLabelOffset =
		(int)(labelFont.getSize2D()/4);
	    verticalLabelOffset =
		(int)(labelFont.getSize2D()/4);
	}

	// Fixed padding, not read from any attribute.
	int borderPadding = 3; // Default

	// Option for per-shape values

	Paint plotPointColor = plot.getColor( 1 );
	Paint plotPointPaint = plot.getPaint( 1 );
	Stroke plotPointStroke = plot.getStroke( 1 );

	// Point colour and stroke get defaults, but the point paint may stay null.
	if ( plotPointColor == null ) {
	    plotPointColor = Color.black;
	}
	if ( plotPointStroke == null ) {
	    plotPointStroke = STROKE;
	}

	// These hold the start of each colour sequence for a channel. Every channel resets its working
	// colours to them, and they advance only in multi-series mode.
	Paint firstPlotPointColor = plotPointColor;
	Paint firstPlotPointPaint = plotPointPaint;
	Paint firstLabelColor = labelColor;

	String dataGroup = axes.getDataGroup();
	
	// Set Data Map
	Map channelAttributesMap = plot.getChannelAttributes();
	
	int valueChannels[] = null;
	int shapeChannels[] = null;

	ScaleLegendContext context = null;

	boolean shapeScaleFromPlotAdded = false;
	
	try {
	    // A failing or empty "value" lookup falls back to "object" channels. An exception from the
	    // "object" or "shape" lookup reaches the outer catch.
	    try {
		valueChannels = data.getTypeIndexes( "value",
						     dataGroup,
						     channelAttributesMap);
	    } catch (InvalidDataException ide) {
		valueChannels = null;
	    }
	    
	    if (valueChannels == null || valueChannels.length == 0) {
		valueChannels = data.getTypeIndexes( "object",
						     dataGroup,
						     channelAttributesMap);
	    }
	    
	    // Shape channels are paired with value channels by array position, not by ID.
	    shapeChannels = data.getTypeIndexes( "shape",
						 dataGroup,
						 channelAttributesMap );
	    
	    for (int channelsCounter = 0;
		 channelsCounter < valueChannels.length;
		 channelsCounter++) {
		
		// Each channel starts from the current sequence start, so outside multi-series mode every
		// channel begins with the same colours.
		plotPointColor = firstPlotPointColor;
		plotPointPaint = firstPlotPointPaint;
		labelColor = firstLabelColor;

		int shapeChannel = -1;

		// A value channel with no shape channel at its position keeps -1 and is skipped.
		if (shapeChannels.length > channelsCounter) {
		    shapeChannel = shapeChannels[channelsCounter];
		}

		// if there is no shape channel for this value channel
		// skip to the next one
		if (shapeChannel < 0) {
		    // The sequence still advances for a skipped channel, so in multi-series mode a
		    // channel's colour depends on its position, not on how many channels were drawn.
		    if ( multiSeriesMode ) {
			if ( firstPlotPointColor != null &&
			     firstPlotPointColor instanceof PaintValue ) {
			    firstPlotPointColor = ((PaintValue)firstPlotPointColor).next();
			}
			if ( firstPlotPointPaint != null &&
			     firstPlotPointPaint instanceof PaintValue ) {
			    firstPlotPointPaint = ((PaintValue)firstPlotPointPaint).next();
			}    
			if ( firstLabelColor != null &&
			     firstLabelColor instanceof PaintValue ) {
			    firstLabelColor = ((PaintValue)firstLabelColor).next();
			}
		    }
		    continue;
		}

		boolean shapeScaleFromPlot = false;

		attr.getURLContext();
		
		// Channel attributes are looked up by the value channel's ID and may be absent, leaving
		// only the plot fallbacks.
		String channelID = data.getID( valueChannels[channelsCounter] );
		
		ChannelAttributes ca = (ChannelAttributes)channelAttributesMap.get( channelID );
		
		DataRenderAttributes dra;
		ShapeScale shapeScale = null;

		Paint pointColor = null;
		Paint pointPaint = null;
		Stroke pointStroke = null;
		
		if (ca != null) {
		    dra = ca.getRender();
		    
		    if (dra != null ) {
			shapeScale = dra.getShapeScale();
			pointColor = dra.getColor( 1 );
			pointPaint = dra.getPaint( 1 );
			pointStroke =
			    dra.getStroke( 1 );
		    }
		}
		
		// Without a channel-level scale the plot's scale is used, and shapeScaleFromPlot records
		// that.
		if (shapeScale == null) {
		    // See if the plot has a shapeScale
		    shapeScale = plot.getShapeScale();
		    if ( shapeScale != null ) {
			shapeScaleFromPlot = true;
		    }
		    
		    // The first channel that falls back to the plot scale collects its own shape channel
		    // plus every later paired channel without its own scale. For example, value channels
		    // A, B, C with shape channels 4, 5, 6, where only B has its own scale, give {4, 6}.
		    if ( !shapeScaleFromPlotAdded &&
			 shapeScaleFromPlot ) {

			// Make a new shape channels list containing
			// only the channels using plot-based shapeScale
			List plotShapeChannelList = new ArrayList();
			
			// Add current channel
			plotShapeChannelList.add( new Integer( shapeChannel ) );
			
			for (int p = channelsCounter + 1;
			     p < valueChannels.length && p < shapeChannels.length;
			     p++) {
			    
			    String tmpChannelID =
				data.getID( valueChannels[p] );
			    ChannelAttributes tmpCa =
				(ChannelAttributes)channelAttributesMap.get( tmpChannelID );

			    ShapeScale tmpShapeScale = null;
			    
			    if (tmpCa != null) {
				DataRenderAttributes tmpDra =
				    tmpCa.getRender();
				if (tmpDra != null) {
				    tmpShapeScale = tmpDra.getShapeScale();
				}
			    }

			    if (tmpShapeScale == null) {
				plotShapeChannelList.add( new Integer( shapeChannels[p] ) );
			    }
			}
			// end of for
			plotShapeChannels =
			    new int[plotShapeChannelList.size()];

			for (int p = 0; p < plotShapeChannels.length; p++ ) {
			    plotShapeChannels[p] =
				((Integer)plotShapeChannelList.get( p )).intValue();
			}
		    }
		}

		Type shapeChannelType = null;
		
		// Once the plot scale's entries were added, a later channel that also falls back to it
		// gets no type and so adds nothing. The shared scale's entries therefore appear once,
		// under the first channel that used it.
		if (shapeScale != null && (!(shapeScaleFromPlotAdded && shapeScaleFromPlot))) {
		    // Try to create the correct shapeChannel
		    try {
			// The plot-scale path passes the collected channel array; a channel with its own scale
			// passes only its own shape channel.
			if (shapeScaleFromPlot) {
			    shapeChannelType =
				createShapeChannelType( plotShapeChannels, data,
							shapeScale);
			}
			else {
			    shapeChannelType =
				createShapeChannelType( shapeChannel, data,
							shapeScale );
			}
		    }
		    catch (InvalidDataException ide) {
			// Data errors while building the type surface as a ChartException prefixed with the
			// class and method.
			throw new ChartException( "ShapeLegendFactory:createContext:"
						  + ide.getMessage() );
		    }
		}

		// The context is created lazily on the first channel that yields a type; if none does, the
		// method returns null.
		if (shapeChannelType != null) {
		    // If clause for context creation
		    if ( context == null ) {
			// Create Legend Context
			context = new ScaleLegendContext( data );
			// One entry slot per value channel, filled through the channelsCounter passed to
			// addSolidShape; slots of channels that add nothing stay null.
			context.entries = new List[valueChannels.length];
		    
			// Global Render attributes
			// used also for colors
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

			// The border colour defaults to black, while the background paint and stroke may
			// remain null.
			if ( context.backColor == null ) {
			    context.backColor = Color.black;
			}
		    }
		    
		    // Only a ShapeScale result produces entries; any other type adds nothing for this
		    // channel.
		    if ( shapeChannelType instanceof ShapeScale ) {
			// Handle Infinity Point in ShapeScale
			boolean infinityExists =
			    ( ((ShapeScale)shapeChannelType).getInfinityPoint() != null );

			String scaleLegendFormat =
			    ((ShapeScale)shapeChannelType).getLegendFormat();

			Map allAdditionalValues =
			    ((ShapeScale)shapeChannelType).getAdditionalValues();
			
			// The infinity point, when present, becomes the first entry for this channel, ahead of
			// the regular points.
			if ( infinityExists ) {
			    String label = "";
			    
			    Paint shapeColor = null;
			    Paint shapePaint = null;
			    Stroke shapeStroke = null;

			    // Colour comes from the channel first, else the plot. Outside multi-series mode
			    // the PaintValue actually used advances, so the next entry takes the next colour.
			    // The stroke is never advanced.
			    if ( pointColor != null ) {
				shapeColor = pointColor;
				if (pointColor instanceof PaintValue && !multiSeriesMode ) {
				    pointColor = ((PaintValue)pointColor).next();
				}
			    }

			    if ( shapeColor == null ) {
				shapeColor = plotPointColor;
				if (plotPointColor instanceof PaintValue && !multiSeriesMode ) {
				    plotPointColor =
					((PaintValue)plotPointColor).next();
				}
			    }

			    if ( pointPaint != null ) {
				shapePaint = pointPaint;
				if (pointPaint instanceof PaintValue && !multiSeriesMode ) {
				    pointPaint =
					((PaintValue)pointPaint).next();
				}
			    }

			    if ( shapePaint == null ) {
				shapePaint = plotPointPaint;
				if ((plotPointPaint != null) &&
				    (plotPointPaint instanceof PaintValue && !multiSeriesMode )) {
				    plotPointPaint =
					((PaintValue)plotPointPaint).next();
				}
			    }

			    if ( pointStroke != null ) {
				shapeStroke = pointStroke;
			    }

			    if ( shapeStroke == null ) {
				shapeStroke = plotPointStroke;
			    }

			    String pointLegendFormat = ((ShapeScale)shapeChannelType).getInfinityPointLegendFormat();

			    // The label stays empty unless some format exists; an infinity-specific format
			    // takes precedence over the scale's format.
			    if ((scaleLegendFormat != null) || (pointLegendFormat != null)) {

				Map additionalValues =
				    ((ShapeScale)shapeChannelType).getInfinityAdditionalValues();
				
				try {
				    // The format is applied to a duplicate of the data's tuple type, with
				    // toData(null) because the infinity point carries no data value.
				    TupleType streamType = (TupleType)context.data.getType().dup();
				    
				    Type type = createFormat( streamType,
							      pointLegendFormat != null ? pointLegendFormat : scaleLegendFormat,
							      additionalValues );
				    label = type.toData(null).toString();
				} catch (InvalidDataException ide) {
				    throw new ChartException( "ShapeLegendFactory:createContext:"
							      + ide.getMessage() );
				}
			    }
			    
			    // The infinity point's own value is the shape, and no data value is stored for
			    // this entry.
			    context.addSolidShape( label,
						   labelColor,
						   shapeColor,
						   shapePaint,
						   shapeStroke,
						   ((ShapeScale)shapeChannelType).getInfinityPoint().getValue(),
						   null,
						   channelsCounter );
			    
			    // The label colour advances per entry outside multi-series mode only.
			    if ( labelColor != null && labelColor instanceof PaintValue && !multiSeriesMode ) {
				labelColor = ((PaintValue)labelColor).next();
			    }
			}

			List points = ((ShapeScale)shapeChannelType).getPoints( true );

			for (Iterator it = points.iterator();
			     it.hasNext();) {

			    DataValue valuePoint = (DataValue)it.next();
			    String label = "";

			    // A null point keeps an empty label but still gets an entry built from getValues.
			    if ( valuePoint != null ) {
				String pointLegendFormat = ((ShapeScale)shapeChannelType).getPointLegendFormat( valuePoint );

				// Without any legend format the point value is the label
				if (scaleLegendFormat == null && pointLegendFormat == null) {
				    // For example, a point whose value prints as "5" is labelled "5" when neither
				    // the scale nor the point has a format.
				    label = valuePoint.toString();
				}
				else {
				    Map additionalValues = null;

				    // Additional values are kept per point, keyed by the point itself, and may be
				    // missing for a given point.
				    if (allAdditionalValues != null) {
					additionalValues =
					    (Map)allAdditionalValues.get( valuePoint );
				    }
			    
				    try {
					// Translate valuePoint to special case tupletype
					TupleType tempTupleType =
					    new TupleType( valuePoint.getType().getDataName(), null, valuePoint.getType() );
				
					Type type = createFormat( tempTupleType,
								  pointLegendFormat != null ? pointLegendFormat : scaleLegendFormat,
								  additionalValues );
					label = type.toData(valuePoint).toString();
				    } catch (InvalidDataException ide) {
					throw new ChartException( "ShapeLegendFactory:createContext:"
								  + ide.getMessage() );
				    }
				}
			    }
			    
			    // Only the first value returned for the point is used as its shape.
			    DataValue[] values = ((ShapeScale)shapeChannelType).getValues( valuePoint );

			    Paint shapeColor = null;
			    Paint shapePaint = null;
			    Stroke shapeStroke = null;
    
			    if ( pointColor != null ) {
				shapeColor = pointColor;
				if (pointColor instanceof PaintValue && !multiSeriesMode ) {
				    pointColor = ((PaintValue)pointColor).next();
				}
			    }

			    if ( shapeColor == null ) {
				shapeColor = plotPointColor;
				if (plotPointColor instanceof PaintValue && !multiSeriesMode ) {
				    plotPointColor =
					((PaintValue)plotPointColor).next();
				}
			    }

			    if ( pointPaint != null ) {
				shapePaint = pointPaint;
				if (pointPaint instanceof PaintValue && !multiSeriesMode ) {
				    pointPaint =
					((PaintValue)pointPaint).next();
				}
			    }

			    if ( shapePaint == null ) {
				shapePaint = plotPointPaint;
				if ((plotPointPaint != null) &&
				    (plotPointPaint instanceof PaintValue && !multiSeriesMode )) {
				    plotPointPaint =
					((PaintValue)plotPointPaint).next();
				}
			    }

			    if ( pointStroke != null ) {
				shapeStroke = pointStroke;
			    }

			    if ( shapeStroke == null ) {
				shapeStroke = plotPointStroke;
			    }
			    
			    // Add the point to context.entries
			    context.addSolidShape( label,
						   labelColor,
						   shapeColor,
						   shapePaint,
						   shapeStroke,
						   values[0],
						   valuePoint,
						   channelsCounter );
			    
			    if ( labelColor != null && labelColor instanceof PaintValue && !multiSeriesMode ) {
				labelColor = ((PaintValue)labelColor).next();
			    }
			}

			// Set only after the plot scale's entries have been added, which turns on the skip
			// condition above for later channels.
			if (shapeScaleFromPlot) {
			    shapeScaleFromPlotAdded = true;
			}
		    } // instanceof ShapeScale
		}

		// In multi-series mode each value channel, drawn or not, moves every colour sequence one
		// step for the next channel.
		if ( multiSeriesMode ) {
		    if ( firstPlotPointColor != null &&
			 firstPlotPointColor instanceof PaintValue ) {
			firstPlotPointColor = ((PaintValue)firstPlotPointColor).next();
		    }
		    if ( firstPlotPointPaint != null &&
			 firstPlotPointPaint instanceof PaintValue ) {
			firstPlotPointPaint = ((PaintValue)firstPlotPointPaint).next();
		    }    
		    if ( firstLabelColor != null &&
			 firstLabelColor instanceof PaintValue ) {
			firstLabelColor = ((PaintValue)firstLabelColor).next();
		    }
		}
	    }

	} catch (InvalidDataException ide) {
	    // Errors from the channel lookups outside the inner handlers are reported through the
	    // exception's string form.
	    throw new ChartException( ide + "" );
	}	    

	// Finished Populating Context

	return context;
    }

    /**
     * Create the <code>Chart</code> using the
     * <code>ScaleLegendContext</code> and
     * <code>ScaleLegendMetrics</code>.
     * <p>
     * From the <code>ScaleLegendContext</code> we make use of the values
     * set by the <code>addSolidShape()</code> methods.
     * <p>
     * The graphic objects drawn by this factory and stored in the
     * final Shape Legend Chart are the shapes and texts, present in the
     * Shape Context Entries field, specified by the Render Attributes
     * and with the translation effects described and computed in the
     * <code>ScaleLegendMetrics</code>.
     * @see com.nortatix.graphics.chart.Chart
     * @see com.nortatix.graphics.chart.ChartFactory
     * @see com.nortatix.graphics.chart.ChartAttributes
     */
    public Chart createChart( ChartFactory.ChartContext chartContext,
			      ChartFactory.ChartMetrics chartMetrics,
			      ChartAttributes attr,
			      Chart chart )
	throws ChartException {

	// The context and metrics must be the ScaleLegend types produced for this factory; other types
	// fail the cast.
	ScaleLegendContext context = (ScaleLegendContext)chartContext;
	ScaleLegendMetrics metrics = (ScaleLegendMetrics)chartMetrics;

	// When no chart is supplied, one is created and sized from the metrics if they exist.
	if (chart == null) {
	    if (metrics != null) {
		attr.setWidth( new Float(metrics.getWidth()), false );
		attr.setHeight( new Float(metrics.getHeight()), false );
	    }
	    chart = createChart( attr );
	}

	// A null context, which createContext returns when no channel had a shape scale, yields an
	// empty chart.
	if (context == null ||
	    context.entries == null ||
	    context.entries.length == 0 ) {
	    return chart;	// Empty Chart
	}

	boolean isDown = RenderAttributes.isDown( context.orientation );

	// Are we 'legal' ? i.e. do we have something to do here
	
	int seriesCount = context.entries.length;

	// Counts series with at least one entry; slots for skipped channels are null.
	int entriesExist = 0;

	for (int x = 0; x < seriesCount; x++) {
	    if ( context.entries[x] != null &&
		 context.entries[x].size() > 0 ) {
		entriesExist++;
	    }
	}

	if (entriesExist == 0) {
	    return chart; // We can exit
	}

	// Drawing happens only on an ImageChart; any other chart type is returned undrawn.
	if ( chart instanceof ImageChart ) {
	    Graphics2D g = ((ImageChart)chart).getGraphics();
	    AffineTransform origT = g.getTransform();
	    
	    BackRenderAttributes bra = attr.getBack();
	    
	    float borderWidth =
		(bra != null ? bra.getDefaultStrokeWidth() : 0.0f);

	    // Doubles the back stroke width and rounds up, e.g. 1.5 gives 3.
	    int borderWidth2 = (int) Math.ceil( borderWidth * 2.0f );

	    // Draw Background
	    float legendBorderWidth =
		metrics.legendBorderWidth;
	    
	    // The rectangle is inset by half the legend border width. For example, a border width of
	    // 2, a borderWidth2 of 3 and a 200x100 legend give a rectangle at (1,1), 195 by 95.
	    Rectangle2D back =
		new Rectangle2D.Float( legendBorderWidth / 2.0f,
				       legendBorderWidth / 2.0f,
				       metrics.getWidth() - legendBorderWidth - borderWidth2,
				       metrics.getHeight() - legendBorderWidth - borderWidth2);


	    if ( context.backPaint != null ) {
		g.setPaint( context.backPaint );
		g.fill( back );
	    }
	    
	    // The border is drawn only when both colour and stroke are set. createContext defaults the
	    // colour to black, so the stroke usually decides.
	    if ( context.backColor != null &&
		 context.backStroke != null ) {
		g.setPaint( context.backColor );
		g.setStroke( context.backStroke );
		g.draw( back );
	    }
	    
	    // Translate by the legend border width
	    g.translate( legendBorderWidth, legendBorderWidth );
	    
	    // Vertical layout puts each series in its own column and stacks that column's entries
	    // downward.
	    if ( RenderAttributes.isVertical( context.orientation ) ) {
		for (int i = 0; i < seriesCount; i++) {

		    // Both positions restart from the padded origin for every series, then move by the
		    // widths of earlier columns.
		    float currX = metrics.borderPadding + metrics.horizontalLabelOffset + metrics.xPositioning;
		    float currY = metrics.borderPadding + metrics.verticalLabelOffset + metrics.yPositioning;

		    // I need to determine the correct column to start and
		    // the correct row to start 
		    for (int j = 0; j < i; j++) {
		    	// Each earlier non-empty column adds its label width, plus its shape width scaled
		    	// by the gaps, plus the offset. For example, label 40, shape 10, gaps 20 and 20,
		    	// offset 3 give 40 + 10 * 1.4 + 3 = 57.
		    	if (context.entries[j] != null &&
			    context.entries[j].size() > 0) {
		    	    currX += (metrics.maximumLabelWidth[j] +
				      metrics.maximumShapeWidth[j] * (1 + (context.horizontalShapeGap +
									 context.horizontalLabelGap )/ 100.0) +
				      metrics.horizontalLabelOffset);
		    	} // number of columns
		    }
		    
		    // An empty series is skipped here; since only non-empty columns add width above, it
		    // takes no space.
		    if (context.entries[i] == null ||
			context.entries[i].size() <= 0) {
			continue;
		    }
		    
		    // Iteration through vectors differs depending on orientation
		    List tempVector = new ArrayList();
		    Iterator labelHeightIterator = null;
		    Iterator shapeHeightIterator = null;
		    Iterator shapeWidthIterator = null;
		    
		    // Down orientation reverses the entries and their height and width lists together, so
		    // each entry keeps its own measurements.
		    if (isDown) {
			Iterator tempIterator = context.entries[i].iterator();
			while (tempIterator.hasNext()) {
			    tempVector.add(0, tempIterator.next());
			}
			
			tempIterator = metrics.labelHeights[i].iterator();		
			List labelHeightVector = new ArrayList();
			
			while (tempIterator.hasNext()) {
			    labelHeightVector.add(0, tempIterator.next());
			}
			
			labelHeightIterator = labelHeightVector.iterator();		
			
			tempIterator = metrics.shapeHeights[i].iterator();		
			List shapeHeightVector = new ArrayList();
			
			while (tempIterator.hasNext()) {
			    shapeHeightVector.add(0, tempIterator.next());
			}	       
			
			shapeHeightIterator = shapeHeightVector.iterator();		
			
			tempIterator = metrics.shapeWidths[i].iterator();		
			List shapeWidthVector = new ArrayList();
			
			while (tempIterator.hasNext()) {
			    shapeWidthVector.add(0, tempIterator.next());
			}	       
			
			shapeWidthIterator = shapeWidthVector.iterator();
		    }
		    else {
			Iterator tempIterator = context.entries[i].iterator();
			while (tempIterator.hasNext()) {
			    tempVector.add(tempIterator.next());
			}
			
			labelHeightIterator = metrics.labelHeights[i].iterator();
			shapeHeightIterator = metrics.shapeHeights[i].iterator();
			shapeWidthIterator = metrics.shapeWidths[i].iterator();				
		    }
		    
		    // For each item in the given column i, draw the shape and
		    // label.
		    
		    for (Iterator it = tempVector.iterator();
			 it.hasNext();) {

			ScaleLegendEntry entry = (ScaleLegendEntry)(it.next());
			
			// Each metrics list must hold at least one Float per entry of its series, or next()
			// fails.
			float currentLabelHeight = ((Float)(labelHeightIterator.next())).floatValue();
			float currentShapeHeight = ((Float)(shapeHeightIterator.next())).floatValue();
			float currentShapeWidth = ((Float)(shapeWidthIterator.next())).floatValue();

			// The label's background paint is derived from the entry's shape paint and the
			// legend's back paint.
			Paint labelPaint =
			    getLabelBackgroundPaint( null,
						     entry.shapePaint,
						     context.backPaint );

			drawVerticalEntry( g,
					   context.horizontalLabelGap,
					   context.horizontalShapeGap,
					   false,
					   entry.label, entry.labelColor, context.labelFont,
					   currentLabelHeight, labelPaint, metrics.maximumLabelWidth[i],
					   metrics.maximumEntryHeight[i], metrics.maximumShapeHeight[i],
					   metrics.maximumShapeWidth[i], entry.shapeColor,
					   entry.shapePaint, entry.shape, entry.shapeStroke, currentShapeHeight,
					   currentShapeWidth, context.verticalShapeGap, currX, currY );
			// Moves down by the larger of the label height and the shape height plus its gap
			// share, then adds the offset. For example, label 14, shape 10, maximum shape 10, gap
			// 20 and offset 3 give max(14, 12) + 3 = 17.
			currY += ( Math.max(currentLabelHeight,
					    currentShapeHeight + (metrics.maximumShapeHeight[i] * context.verticalShapeGap / 100.0)) + 
				   metrics.verticalLabelOffset );
		    }
		}
	    }
	    else if (RenderAttributes.isHorizontal( context.orientation )) {
		// Horizontal layout puts each series in its own row and lays that row's entries out
		// across.
		boolean isLeft = RenderAttributes.isLeft( context.orientation );
		
		for (int i = 0; i < seriesCount; i++) {

		    float currX = metrics.borderPadding + metrics.horizontalLabelOffset + metrics.xPositioning;
		    float currY = metrics.borderPadding + metrics.verticalLabelOffset + metrics.yPositioning;

		    // I need to determine the correct column to start and
		    // the correct row to start 
		    for (int j = 0; j < i; j++) {
			if (context.entries[j] != null &&
			    context.entries[j].size() > 0) {
		    	    // Each earlier non-empty row adds its tallest entry height plus the vertical
		    	    // offset.
		    	    currY += (metrics.maximumEntryHeight[j] +
				      metrics.verticalLabelOffset);
			} // row height
		    }
		    
		    if (context.entries[i] == null ||
			context.entries[i].size() <= 0) {
			continue;
		    }

		    // Iteration through vectors differs depending on orientation
		    List tempVector = new ArrayList();
		    Iterator labelWidthIterator = null;
		    Iterator shapeHeightIterator = null;
		    Iterator shapeWidthIterator = null;
		    
		    // A left orientation keeps the entry order. Otherwise the entries and their width and
		    // height lists are reversed together so they stay aligned.
		    if (RenderAttributes.isLeft(context.orientation)) {
		    	Iterator tempIterator = context.entries[i].iterator();
			while (tempIterator.hasNext()) {
		    	    tempVector.add(tempIterator.next());
			}
			
			labelWidthIterator = metrics.labelWidths[i].iterator();
			shapeHeightIterator = metrics.shapeHeights[i].iterator();
			shapeWidthIterator = metrics.shapeWidths[i].iterator();
		    }
		    else {
			Iterator tempIterator = context.entries[i].iterator();
			while (tempIterator.hasNext()) {
		    	    tempVector.add(0, tempIterator.next());
			}
			
			tempIterator = metrics.labelWidths[i].iterator();
			
			List labelWidthVector = new ArrayList();
			while (tempIterator.hasNext()) {
		    	    labelWidthVector.add(0, tempIterator.next());
			}
			
			labelWidthIterator = labelWidthVector.iterator();
			
			tempIterator = metrics.shapeHeights[i].iterator();
			List shapeHeightVector = new Vector();
			while (tempIterator.hasNext()) {
		    	    shapeHeightVector.add(0, tempIterator.next());
			}	   	 
			shapeHeightIterator = shapeHeightVector.iterator();
			
			tempIterator = metrics.shapeWidths[i].iterator();
			List shapeWidthVector = new Vector();
			while (tempIterator.hasNext()) {
			    shapeWidthVector.add(0, tempIterator.next());
			}	        
			
			shapeWidthIterator = shapeWidthVector.iterator();
		    }
		    
		    // Marks the first entry drawn in this row, which may get special spacing below.
		    boolean isFirst = true;		    
		    
		    for (Iterator it = tempVector.iterator();
			 it.hasNext();) {

			ScaleLegendEntry entry = (ScaleLegendEntry)(it.next());
			
			float currentLabelWidth = ((Float)(labelWidthIterator.next())).floatValue();
			float currentShapeHeight = ((Float)(shapeHeightIterator.next())).floatValue();
			float currentShapeWidth = ((Float)(shapeWidthIterator.next())).floatValue();

			Paint labelPaint =
			    getLabelBackgroundPaint( null,
						     entry.shapePaint,
						     context.backPaint );			
			drawHorizontalEntry( g,
					     context.horizontalLabelGap,
					     context.horizontalShapeGap,
					     isFirst && metrics.isFirstValueNull[i],
					     entry.label, isLeft,
					     entry.labelColor, context.labelFont,
					     metrics.maximumLabelHeight[i], labelPaint, 
					     (float)Math.floor( currentLabelWidth ),
					     metrics.maximumEntryHeight[i],
					     metrics.maximumShapeHeight[i],
					     metrics.maximumShapeWidth[i],
					     entry.shapeColor, entry.shapePaint, entry.shape, entry.shapeStroke,
					     currentShapeHeight, currentShapeWidth, context.verticalShapeGap,
					     currX, currY );

			// Usually advances by the shape width, plus the maximum shape width scaled by the
			// gaps, plus the floored label width. For example, 10 + 10 * 40 / 100 + floor(25.7) =
			// 39. For the first entry of a non-left row flagged isFirstValueNull, only the label
			// width is added.
			if (isLeft || !isFirst || !metrics.isFirstValueNull[i]) {
			    currX += ( (float)currentShapeWidth + metrics.maximumShapeWidth[i] * (context.horizontalShapeGap + context.horizontalLabelGap) / 100.0 +
				       (float)Math.floor( currentLabelWidth ) );
			}
			else {
			    currX += ( (float)Math.floor( currentLabelWidth ) );
			}
			
			isFirst = false;
		    } // shapes column
		}
	    }
	    
	    // Restores the transform so the border translation does not remain on the chart's graphics
	    // after this call.
	    g.setTransform( origT );
	}
	
	return chart;
    }

    /**
     * Returns a new factory built through the copy constructor.
     */
    public Dupable dup() {
        return new ShapeLegendFactory( this );
    }
    
}
