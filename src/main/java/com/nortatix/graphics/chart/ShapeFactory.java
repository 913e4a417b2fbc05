package com.nortatix.graphics.chart;

import com.nortatix.core.Compare;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.Deinterpolator;
import com.nortatix.data.EnumType;
import com.nortatix.data.FloatData;
import com.nortatix.data.FloatType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NumberType;
import com.nortatix.data.TextData;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.DataStream;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.ShapeScale;
import com.nortatix.graphics.data.PaintValue;
import com.nortatix.graphics.data.StrokeType;
import com.nortatix.graphics.data.TransformedShapeData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 *	This class is the base class for all factories that contain shape-like objects.
 */

public abstract class ShapeFactory extends AxisFactory
{

	protected static final int OVER = 0;

	protected static final int BELOW = 1;

	protected static final int CENTER = 2;

	protected static final int LEFT = 0;

	protected static final int RIGHT = 1;

/**
 *	Creates a new shape factory.
 */

public ShapeFactory ()
{
	super();
}

/**
 *	Creates a new shape factory.
 */

public ShapeFactory (ShapeFactory factory)
{
	super(factory);
}

/**
 *	Returns true if a chart should display absolute values instead of negative ones.
 */

protected abstract boolean absCumulativeValues (boolean isometric);

/**
 *	Returns the value for the specified sub-channel.
 *	@param value				the tuple's value at the channel
 *	@param subChannel		the sub-channel
 */

protected abstract DataValue getSubChannel (DataValue value, int subChannel);

/**
 *	Returns the number of sub-channels for a given type (zero indicates no sub-channels).
 *	@param type			the channel type
 */

protected abstract int getSubChannels (Type type);

/**
 *	Returns true if a chart should sum cumulative values.
 */

protected abstract boolean sumCumulativeValues ();

/**
 *	Returns true if a chart should zero absent (null) cumulative values.
 */

protected abstract boolean zeroCumulativeValues ();

/**
 *	Draws the values.
 *	@param g					the graphics context
 *	@param color				the color
 *	@param paint				the pixel pattern
 *	@param font					the font
 *	@param values				the values
 *	@param metrics				the metrics
 *	@param alignment			the alignment
 *	@param bounds				the bounds of the drawn shapes
 *	@param multiSeriesMode		whether or not single or multi-series mode is active
 */

protected abstract void drawValues (Graphics2D g, Paint color, Paint paint, Font font, String[] values, AxisMetrics metrics, int alignment, Rectangle2D[] bounds, boolean multiSeriesMode);

/**
 *	Returns a legend shape.
 *	@return						a shape to be used when drawing this factory's instances in the legend.
 */

public Shape getLegendShape ()
{
	return null;
}

/**
 *	Creates information common to all shape-based charts.
 *	@param	data				data to chart
 *	@param	attr				the chart attributes.
 *	@param	axes				the chart axes.
 *	@param	index				the chart index number
 */

protected AxisContext createContext (ChartData data, ChartAttributes attr, ChartAxes axes, short index)
	throws ChartException
{
	ShapeContext context = (ShapeContext)super.createContext(data,attr,axes,index);

	String dataGroup = axes.getDataGroup();
	int shapeChannels[] = context.data.getTypeIndexes("shape",dataGroup);
	int points;
	DataBuffer buffer;
	DataStream stream;
	TupleType tupleType;
	try
	{
		buffer = context.data.getBuffer();
		points = buffer.getSize();
		stream = buffer.getStream();
		tupleType = ((TupleType)(stream.getType()));
	}	catch (InvalidDataException e) {
		throw new ChartException("ShapeFactory:createContext:"+e);
	}

	Map channelAttributes = axes.getPlot().getChannelAttributes();
	context.pointShape = new Shape[context.valueChannels.length][][];
	context.pointStroke = new Stroke[context.valueChannels.length][][];
	context.channel = new DataRenderAttributes[context.valueChannels.length][];
	context.group = new DataRenderAttributes[context.valueChannels.length];
	context.subChannels = new boolean[context.valueChannels.length];

	List plotShapeChannelList = new ArrayList();
	int lastPlotShapeChannel = -1;
	context.shapeChannelTypes = new Type[context.valueChannels.length];
	for (int c=0; c<context.valueChannels.length; c++)
	{
		int valueChannel = context.valueChannels[c];
		// Zero sub-channels is treated as a single slot, so every per-point array has at least one
		// row.
		int subs = getSubChannels(tupleType.getType(valueChannel));
		ShapeScale tmpShapeScale = null;
		if (subs > 0)
			context.subChannels[c] = true;
		else
		{
			context.subChannels[c] = false;
			subs = 1;
		}
		context.pointShape[c] = new Shape[subs][points];
		context.pointStroke[c] = new Stroke[subs][points];
		context.channel[c] = new DataRenderAttributes[subs];

		// Achieve superimposition for provided attributes
		ChannelAttributes ca = (ChannelAttributes)channelAttributes.get(context.data.getID(valueChannel));
		if (ca != null)
		{
			context.group[c] = ca.getRender();
			if (context.group[c] != null)
				tmpShapeScale = context.group[c].getShapeScale();
			if (context.subChannels[c])
			{
				ChannelAttributes[] subChannelAttributes = ca.getSubChannels();
				if (subChannelAttributes != null)
					for (int sc=0; sc<subs; sc++)
						if (subChannelAttributes[sc] != null)
							context.channel[c][sc] = subChannelAttributes[sc].getRender();
			}
			else
			{
				// Without sub-channels, the single slot shares the group attributes.
				context.channel[c][0] = context.group[c];
			}
		}

		// If there isn't already a defined shape scale, then add to list
		// to be used in conjunction with plot attributes. Note: if number
		// of shape channels provided is less than value channels, we'll
		// use the last shape channel.
		if (tmpShapeScale == null && shapeChannels.length > c)
		{
			plotShapeChannelList.add(new Integer(shapeChannels[c]));
			lastPlotShapeChannel = c;
		}
	}
	int[] plotShapeChannels = new int[plotShapeChannelList.size()];
	for(int i=0; i < plotShapeChannels.length; i++)
		plotShapeChannels[i] = ((Integer)plotShapeChannelList.get(i)).intValue();
	context.lastPlotShapeChannel = lastPlotShapeChannel;

	// Create shape channel type using plot scale
	Type plotShapeChannelType = null;
	ShapeScale plotShapeScale = context.plot.getShapeScale();
	try
	{
		// One type, built on the plot scale, serves every shape channel without its own scale.
		if (plotShapeChannels.length > 0)
			plotShapeChannelType = createShapeChannelType(plotShapeChannels,data,plotShapeScale);
	}	catch (InvalidDataException ide) {
		throw new ChartException("ShapeFactory:createContext:"+ide);
	}

	// Create shape channel types for value channels and handle specific scale achievement
	for (int c=0; c<context.valueChannels.length; c++)
	{
		int valueChannel = context.valueChannels[c];

		// Achieve superimposition for provided attributes (same logic as previous loop)
		ChannelAttributes ca = (ChannelAttributes)channelAttributes.get(context.data.getID(valueChannel));
		ShapeScale shapeScale = null;
		if (ca != null)
		{
			DataRenderAttributes cra = ca.getRender();
			if (cra != null)
				shapeScale = cra.getShapeScale();
		}

		// Channels with their own scale get their own type. All others, including value channels
		// beyond the shape channel count, share the plot-scaled type.
		if (shapeChannels.length > c)
		{
			if (shapeScale == null)
				context.shapeChannelTypes[c] = plotShapeChannelType;
			else
			{
				try
				{
					context.shapeChannelTypes[c] = createShapeChannelType(shapeChannels[c],data,shapeScale);
				}	catch (InvalidDataException ide) {
					throw new ChartException("ShapeFactory:createContext:"+ide);
				}
			}
		}
		else
			context.shapeChannelTypes[c] = plotShapeChannelType;
	}

	// Create .minSize and .maxSize plot attributes
	float plotMinSize = context.plot.getMinSizeDefault();
	float plotMaxSize = context.plot.getMaxSizeDefault();
	// If the plot leaves min or max size unset, the chart-level plot defaults apply.
	if (context.plot.getMinSize() == null)
		plotMinSize = context.attr.getPlot().getMinSizeDefault();
	if (context.plot.getMaxSize() == null)
		plotMaxSize = context.attr.getPlot().getMaxSizeDefault();

	// Create summary for handling bubble type (multiple value channels handled below).
	int sizeChannels[] = context.data.getTypeIndexes("size",dataGroup);
	context.bubble = sizeChannels.length > 0;
	Deinterpolator sizeDeinterpolator;
	try
	{
		ChartDataSummary sizeSummary = createSummary(context.data,context.attr,axes,context.plot,context.labelType,sizeChannels,false,new int[0]);
		// Sizes are mapped linearly from the data range of the size channels onto
		// plotMinSize..plotMaxSize.
		sizeDeinterpolator = new Deinterpolator(sizeSummary.minValue,sizeSummary.maxValue,plotMinSize,plotMaxSize);
	}	catch (InvalidDataException e) {
		throw new ChartException("ShapeFactory:createContext:"+e);
	}

	StrokeType strokeType = new StrokeType();
	int strokeChannels[] = context.data.getTypeIndexes("stroke",dataGroup);
	// The bounds start at the origin with zero size, so the origin always lies inside them and
	// each extent below is measured from it.
	Rectangle2D bounds = new Rectangle2D.Float();
	try
	{
		int p = 0;
		while (stream.hasNext())
		{
			TupleData tuple = (TupleData)stream.next();
			for (int c=0; c<context.valueChannels.length; c++)
			{
				int valueChannel = context.valueChannels[c];
				int subs = context.pointShape[c].length;
				for (int sc=0; sc<subs; sc++)
				{

					// Figure shapes and strokes
					if (context.channel[c][sc] != null)
					{
						context.pointShape[c][sc][p] = context.channel[c][sc].getShape(1);
						context.pointStroke[c][sc][p] = context.channel[c][sc].getStroke(1);
					}
					if (context.pointShape[c][sc][p] == null && shapeChannels.length > 0)
					{
						// Value channels beyond the shape channel count use the last plot-scaled
						// shape channel. A value of -1 leaves the shape to the later fallbacks.
						int channel = (c < shapeChannels.length ? c : context.lastPlotShapeChannel);
						if (channel >= 0)
							context.pointShape[c][sc][p] = (Shape)(context.shapeChannelTypes.length > channel && context.shapeChannelTypes[channel] != null ? tuple.getValue(shapeChannels[channel],context.shapeChannelTypes[channel]) : null);
					}
					if (context.pointStroke[c][sc][p] == null && strokeChannels.length > 0)
						context.pointStroke[c][sc][p] = (Stroke)tuple.getValue(strokeChannels[Math.min(c,strokeChannels.length-1)],strokeType);
					if (context.group[c] != null)
					{
						if (context.pointShape[c][sc][p] == null)
							context.pointShape[c][sc][p] = context.group[c].getShape(1);
						if (context.pointStroke[c][sc][p] == null)
							context.pointStroke[c][sc][p] = context.group[c].getStroke(1);
					}
					if (context.pointShape[c][sc][p] == null)
						context.pointShape[c][sc][p] = context.plot.getShape(1);
					if (context.pointStroke[c][sc][p] == null)
						context.pointStroke[c][sc][p] = context.plot.getStroke(1);
					if (context.pointStroke[c][sc][p] == null)	// must do after PlotRenderAttributes calls
						context.pointStroke[c][sc][p] = STROKE;

					// Sweep data
					if (context.pointShape[c][sc][p] != null)
					{

						// Establish transforms
						if (context.pointShape[c][sc][p] instanceof TransformedShapeData)
							((TransformedShapeData)context.pointShape[c][sc][p]).setTransform(tuple);
						else if (context.bubble)
						{
							// Size channels are matched by index, clamped to the last one.
							int n = Math.min(c,sizeChannels.length-1);
							DataValue sizeValue = tuple.getValue(sizeChannels[n]);
							sizeDeinterpolator.setValue(sizeValue);
							double s = sizeDeinterpolator.doubleValue();
							// A size that cannot be mapped, such as a missing value, uses the
							// largest size.
							if (Double.isNaN(s))
								s = sizeDeinterpolator.getMaxValue();
							context.pointShape[c][sc][p] = AffineTransform.getScaleInstance(s,s).createTransformedShape(context.pointShape[c][sc][p]);
						}

						// Resolve shape bounds (both drawing and data)
						Rectangle2D sb = context.pointShape[c][sc][p].getBounds2D();
						// The stroke is centred on the outline, so half its width extends past the
						// shape bounds.
						float sw = RenderAttributes.getStrokeWidth(context.pointStroke[c][sc][p])/2;
						bounds.add(sb.getMinX()-sw,sb.getMinY()-sw);
						bounds.add(sb.getMaxX()+sw,sb.getMaxY()+sw);
					}
				}
			}
			p++;
		}
	}	catch (InvalidDataException e) {
		throw new ChartException("ShapeFactory:createContext:"+e);
	}
	// These are the extents left, right, up and down from the point origin, each at least 0, and
	// maxBounds is at least 1. For example, x from -3 to 5, y from -2 to 4 and a stroke of 2 give
	// left 4, right 6, bottom 3, top 5 and maxBounds 6.
	float boundsLeft = (float)(-bounds.getMinX());
	float boundsRight = (float)bounds.getMaxX();
	float boundsTop = (float)bounds.getMaxY();
	float boundsBottom = (float)(-bounds.getMinY());
	if (boundsLeft < 0) boundsLeft = 0;
	if (boundsRight < 0) boundsRight = 0;
	if (boundsTop < 0) boundsTop = 0;
	if (boundsBottom < 0) boundsBottom = 0;
	context.maxBounds = 1;
	if (boundsLeft > context.maxBounds)
		context.maxBounds = boundsLeft;
	if (boundsRight > context.maxBounds)
		context.maxBounds = boundsRight;
	if (boundsTop > context.maxBounds)
		context.maxBounds = boundsTop;
	if (boundsBottom > context.maxBounds)
		context.maxBounds = boundsBottom;

	// Create initial bubble scale
	context.enclose = context.plot.encloseDefault();
	if (context.bubble)
	{
		float maxBounds2 = context.maxBounds*2;
		if (context.enclose)
		{
			// The largest enclosed shape size approaches 100 as plotMaxSize grows. For example, 8
			// gives 800/16 = 50, and with maxBounds 6 the scale is 50/12 ≈ 4.17.
			float maxShapeSize = (100*plotMaxSize)/(Math.abs(plotMaxSize)+8);
			context.bubbleScale = maxShapeSize/maxBounds2;
		}
		else
			context.bubbleScale = (10*plotMaxSize)/maxBounds2;
		boundsLeft *= context.bubbleScale;
		boundsRight *= context.bubbleScale;
		boundsBottom *= context.bubbleScale;
		boundsTop *= context.bubbleScale;
	}
	else context.bubbleScale = 1;

	ChartAxis xAxis = axes.getAxis(0);
	ChartAxis yAxis = axes.getAxis(1);
	// Unenclosed shapes can stick out of the plot, so their extents widen the label offsets and
	// margins.
	if (!context.enclose)
	{
		if (context.labelOffsets[0] < boundsBottom)
			context.labelOffsets[0] = boundsBottom;
		if (context.labelOffsets[1] < boundsLeft)
			context.labelOffsets[1] = boundsLeft;
		context.setMargins(boundsRight,boundsTop);
	}

	// If bubble points are at the extremes, make room
	else if (context.bubble)
	{
		// These sizes are used by createMetrics as fractions of the core size, so it must run
		// after this method.
		context.bubbleXSize = xAxis.bumpValue(100,boundsLeft,boundsRight);
		context.bubbleYSize = yAxis.bumpValue(100,boundsBottom,boundsTop);
	}
	return context;
}

/**
 *	Creates the metrics and resolves the final bubble scale.
 *	@param	axes				the chart axes.
 *	@param	context				the context from createContext().
 *	@param	scaleMargins		whether or not margins are scaled
 *	@param	conserveSpace		whether or not space is conserved
 */

protected AxisMetrics createMetrics (ChartAxes axes, AxisContext context, boolean scaleMargins, boolean conserveSpace)
	throws ChartException
{
	AxisMetrics metrics = super.createMetrics(axes,context,scaleMargins,conserveSpace);
	ShapeContext shapeContext = (ShapeContext)context;
	if (shapeContext.enclose)
	{
		if (shapeContext.bubble)
		{
			// The final bubble scale makes maxBounds fit the smaller of the allowed width and
			// height.
			float coreSize[] = metrics.getCoreSize();
			float maxWidth = coreSize[0]*shapeContext.bubbleXSize;
			float maxHeight = coreSize[1]*shapeContext.bubbleYSize;
			float maxRadius = maxWidth < maxHeight ? maxWidth : maxHeight;
			shapeContext.bubbleScale = maxRadius/shapeContext.maxBounds;
		}
		else
			shapeContext.bubbleScale = Math.min(context.scale[0],context.scale[1]);
	}
	else
		shapeContext.bubbleScale *= Math.min(context.scale[0],context.scale[1]);
	return metrics;
}

/**
 *	Draws the lines, shapes and values of the chart and, for isometric charts, the series names.
 *	@param	context		the appropriate context from createContext().
 *	@param	metrics		the metrics from createMetrics().
 *	@param	axes		the chart axes.
 *	@param	chart		the chart to draw into.
 */

protected Chart drawChart (AxisContext context, AxisMetrics metrics, ChartAxes axes, boolean fillGrid, boolean drawAxes, boolean drawLabel, boolean drawGrid, Chart chart)
	throws InvalidDataException
{
	super.drawChart(context,metrics,axes,fillGrid,drawAxes,drawLabel,drawGrid,chart);
	Graphics2D g = ((ImageChart)chart).getGraphics();
	float coreSize[] = metrics.getCoreSize();
	float plotOffset[] = metrics.getPlotOffset();
	boolean zeroCumulativeValues = zeroCumulativeValues();
	Map additionalValues = context.additionalValues;

	// Resolve axis limits
	ChartAxis axis[] = new ChartAxis[3];
	DataValue limit[][] = new DataValue[3][2];
	boolean equal[] = new boolean[3];
	for (int n=0; n<3; n++)
	{
		axis[n] = axes.getAxis(n);
		for (int m=0; m<2; m++)
			limit[n][m] = axis[n].getDataValue(m);
		equal[n] = Compare.equals(limit[n][0],limit[n][1]);
	}

	// Gap between isometric slices as a fraction
	Number zGapValue = context.isometric ? axis[2].getGap() : null;
	// The gap is given as a percentage and clamped to a fraction from 0 to 1. For example, 25
	// gives 0.25 and 150 gives 1.
	float zGap = zGapValue != null ? zGapValue.floatValue() : 0;
	if (zGap < 0)
		zGap = 0;
	else if (zGap > 100)
		zGap = 1;
	else
		zGap /= 100;

	boolean multiSeriesMode = isMultiSeriesMode(context.data,context.attr);
	int points = context.data.getBuffer().getSize();
	// Points are spaced evenly across the core width. For example, width 300 and 4 points give
	// 100. Math.max keeps a single point from dividing by zero.
	float elementWidth = coreSize[0]/Math.max(1,points-1);
	DataStream stream = context.data.getStream();
	TupleType tupleType = (TupleType)stream.getType();
	ShapeContext shapeContext = (ShapeContext)context;
	boolean sumCumulativeValues = sumCumulativeValues();
	boolean zeroValues[] = new boolean[context.valueChannels.length];
	boolean absValues[] = new boolean[context.valueChannels.length];
	boolean skipMissingPoints[] = new boolean[context.valueChannels.length];

	// Plot defaults
	Paint defaultPointColor = context.plot.getColor(1);
	if (defaultPointColor == null)
		defaultPointColor = getDefaultPaint();
	Paint defaultPointPaint = context.plot.getPaint(1);
	if (defaultPointPaint == null)
		defaultPointPaint = getDefaultPaint();
	Paint defaultLineColor = context.plot.getColor(2);
	if (defaultLineColor == null)
		defaultLineColor = getDefaultLineColor(multiSeriesMode);
	Integer defaultLineSmoothness = context.plot.getLineSmoothness();
	Paint defaultLinePaint = context.plot.getPaint(2);
	if (defaultLinePaint == null)
		defaultLinePaint = getDefaultLinePaint(multiSeriesMode);
	Stroke defaultLineStroke = context.plot.getStroke(2);
	if (defaultLineStroke == null)
		defaultLineStroke = STROKE;
	Paint defaultValueColor = context.plot.getColor(3,false);
	Font defaultValueFont = context.plot.getFont(3);
	Paint defaultValuePaint = context.plot.getPaint(3,false);
	int defaultValueAlignment = context.plot.getAlignment(3);
	if (defaultValueColor == null)
		defaultValueColor = Color.black;
	if (defaultValueFont == null)
		defaultValueFont = FONT;
	if (defaultValueAlignment == 0)
		defaultValueAlignment = 15;
	TupleType streamType = (TupleType)context.data.getType();
	TupleType defaultValueType = createFormat(streamType,context.plot.getValueFormat(),context.additionalValues);
	Properties plotAnnotationProperties = context.plot.getAnnotationAttributes();
	if (defaultValueType == null)
		defaultValueType = context.valueType;

	// Group, sub-channel and point attributes
	Paint groupPointColor[] = new Paint[context.valueChannels.length];
	Paint groupPointPaint[] = new Paint[context.valueChannels.length];
	Paint groupLineColor[] = new Paint[context.valueChannels.length];
	Paint groupLinePaint[] = new Paint[context.valueChannels.length];
	Integer groupLineSmoothness[] = new Integer[context.valueChannels.length];
	Stroke groupLineStroke[] = new Stroke[context.valueChannels.length];
	Paint groupValueColor[] = new Paint[context.valueChannels.length];
	Paint groupValuePaint[] = new Paint[context.valueChannels.length];
	Font groupValueFont[] = new Font[context.valueChannels.length];
	int groupValueAlignment[] = new int[context.valueChannels.length];
	TupleType groupValueType[] = new TupleType[context.valueChannels.length];
	Properties groupAnnotationAttributes[] = new Properties[context.valueChannels.length];
	Paint subPointColor[][] = new Paint[context.valueChannels.length][];
	Paint subPointPaint[][] = new Paint[context.valueChannels.length][];
	Paint subLineColor[][] = new Paint[context.valueChannels.length][];
	Paint subLinePaint[][] = new Paint[context.valueChannels.length][];
	Stroke subLineStroke[][] = new Stroke[context.valueChannels.length][];
	Paint subValueColor[][] = new Paint[context.valueChannels.length][];
	Paint subValuePaint[][] = new Paint[context.valueChannels.length][];
	Font subValueFont[][] = new Font[context.valueChannels.length][];
	int subValueAlignment[][] = new int[context.valueChannels.length][];
	Integer subLineSmoothness[][] = new Integer[context.valueChannels.length][];
	Paint lineColor[][] = new Paint[context.valueChannels.length][];
	Integer lineSmoothness[][] = new Integer[context.valueChannels.length][];
	Paint linePaint[][] = new Paint[context.valueChannels.length][];
	Stroke lineStroke[][] = new Stroke[context.valueChannels.length][];
	Paint valueColor[][] = new Paint[context.valueChannels.length][];
	Paint valuePaint[][] = new Paint[context.valueChannels.length][];
	Font valueFont[][] = new Font[context.valueChannels.length][];
	int valueAlignment[][] = new int[context.valueChannels.length][];
	TupleType valueType[][] = new TupleType[context.valueChannels.length][];
	Properties renderingAnnotationProperties[][] = new Properties[context.valueChannels.length][];
	float x[][][] = new float[context.valueChannels.length][][];
	float y[][][] = new float[context.valueChannels.length][][];
	Paint pointColor[][][] = new Paint[context.valueChannels.length][][];
	Paint pointPaint[][][] = new Paint[context.valueChannels.length][][];
	String valueStrings[][][] = new String[context.valueChannels.length][][];
	for (int c=0; c<context.valueChannels.length; c++)
	{
		int valueChannel = context.valueChannels[c];
		int subs = shapeContext.pointShape[c].length;
		DataRenderAttributes groupRenderAttributes = shapeContext.group[c];
		if (groupRenderAttributes != null)
		{
			groupPointColor[c] = groupRenderAttributes.getColor(1);
			groupPointPaint[c] = groupRenderAttributes.getPaint(1);
			groupLineColor[c] = groupRenderAttributes.getColor(2);
			groupLinePaint[c] = groupRenderAttributes.getPaint(2);
			groupLineSmoothness[c] = groupRenderAttributes.getLineSmoothness();
			groupLineStroke[c] = groupRenderAttributes.getStroke(2);
			groupValueColor[c] = groupRenderAttributes.getColor(3,false);
			groupValuePaint[c] = groupRenderAttributes.getPaint(3,false);
			groupValueFont[c] = groupRenderAttributes.getFont(3);
			groupValueAlignment[c] = groupRenderAttributes.getAlignment(3);
			groupValueType[c] = createFormat(streamType,groupRenderAttributes.getValueFormat(),additionalValues);
			groupAnnotationAttributes[c] = groupRenderAttributes.getAnnotationAttributes();
		}
		if (groupPointColor[c] == null)
			groupPointColor[c] = defaultPointColor;
		if (groupPointPaint[c] == null)
			groupPointPaint[c] = defaultPointPaint;
		if (groupLineColor[c] == null)
			groupLineColor[c] = defaultLineColor;
		if (groupLinePaint[c] == null)
			groupLinePaint[c] = defaultLinePaint;
		if (groupLineSmoothness[c] == null)
			groupLineSmoothness[c] = defaultLineSmoothness;
		if (groupLineStroke[c] == null)
			groupLineStroke[c] = defaultLineStroke;
		if (groupValueColor[c] == null)
			groupValueColor[c] = defaultValueColor;
		if (groupValuePaint[c] == null)
			groupValuePaint[c] = defaultValuePaint;
		if (groupValueFont[c] == null)
			groupValueFont[c] = defaultValueFont;
		if (groupValueAlignment[c] == 0)
			groupValueAlignment[c] = defaultValueAlignment;
		if (groupValueType[c] == null)
			groupValueType[c] = defaultValueType;

		// Shift default colors per series
		if (isMultiSeriesMode(context.data,context.attr))
		{
			if (defaultPointColor instanceof PaintValue)
				defaultPointColor = ((PaintValue)defaultPointColor).next();
			if (defaultPointPaint instanceof PaintValue)
				defaultPointPaint = ((PaintValue)defaultPointPaint).next();
			if (defaultValueColor instanceof PaintValue)
				defaultValueColor = ((PaintValue)defaultValueColor).next();
			if (defaultValuePaint instanceof PaintValue)
				defaultValuePaint = ((PaintValue)defaultValuePaint).next();
		}
		if (defaultLineColor instanceof PaintValue)
			defaultLineColor = ((PaintValue)defaultLineColor).next();
		if (defaultLinePaint instanceof PaintValue)
			defaultLinePaint = ((PaintValue)defaultLinePaint).next();

		absValues[c] = isAbsolute(c,valueChannel,context.summary.cumulative,context.data,context.attr,context.plot,context.isometric);
		skipMissingPoints[c] = isCumulative(c,context.summary.cumulative);
		zeroValues[c] = zeroCumulativeValues && isCumulative(c,context.summary.cumulative);
		x[c] = new float[subs][points];
		y[c] = new float[subs][points];
		pointColor[c] = new Paint[subs][points];
		pointPaint[c] = new Paint[subs][points];
		valueStrings[c] = new String[subs][points];
		subPointColor[c] = new Paint[subs];
		subPointPaint[c] = new Paint[subs];
		subLineColor[c] = new Paint[subs];
		subLinePaint[c] = new Paint[subs];
		subLineSmoothness[c] = new Integer[subs];
		subLineStroke[c] = new Stroke[subs];
		subValueColor[c] = new Paint[subs];
		subValuePaint[c] = new Paint[subs];
		subValueFont[c] = new Font[subs];
		subValueAlignment[c] = new int[subs];
		lineColor[c] = new Paint[subs];
		linePaint[c] = new Paint[subs];
		lineSmoothness[c] = new Integer[subs];
		lineStroke[c] = new Stroke[subs];
		valueColor[c] = new Paint[subs];
		valuePaint[c] = new Paint[subs];
		valueFont[c] = new Font[subs];
		valueAlignment[c] = new int[subs];
		valueType[c] = new TupleType[subs];
		renderingAnnotationProperties[c] = new Properties[subs];
		for (int sc=0; sc<subs; sc++)
		{
			DataRenderAttributes scra = shapeContext.channel[c][sc];
			if (scra != null)
			{
				subPointColor[c][sc] = scra.getColor(1);
				subPointPaint[c][sc] = scra.getPaint(1);
				subLineColor[c][sc] = scra.getColor(2);
				subLinePaint[c][sc] = scra.getPaint(2);
				subLineSmoothness[c][sc] = scra.getLineSmoothness();
				subLineStroke[c][sc] = scra.getStroke(2);
				subValueColor[c][sc] = scra.getColor(3,false);
				subValuePaint[c][sc] = scra.getPaint(3,false);
				subValueFont[c][sc] = scra.getFont(3);
				subValueAlignment[c][sc] = scra.getAlignment(3);
				valueType[c][sc] = createFormat(streamType,scra.getValueFormat(),additionalValues);
				renderingAnnotationProperties[c][sc] = scra.getAnnotationAttributes();
			}
			if (valueType[c][sc] == null)
				valueType[c][sc] = groupValueType[c];
			renderingAnnotationProperties[c][sc] = combineProperties(renderingAnnotationProperties[c][sc],groupAnnotationAttributes[c]);
		}
	}

	// Compute point positions, colors and value strings
	int p = 0;
	while (stream.hasNext())
	{
		TupleData tuple = (TupleData)stream.next();
		long tupleIndex = stream.getIndex();
		DataValue cumulValueX = null;
		DataValue cumulValueY = null;
		for (int c=0; c<context.valueChannels.length; c++)
		{
			int valueChannel = context.valueChannels[c];
			DataValue dataValues = tuple.getValue(valueChannel);
			int subs = shapeContext.pointShape[c].length;
			for (int sc=0; sc<subs; sc++)
			{
				DataValue dataValue = getSubChannel(dataValues,sc);
				// Null values are replaced by the channel type's zero only when zeroing applies.
				// Otherwise a point whose coordinates cannot be resolved is hidden.
				if (!Type.isNull(dataValue))
				{
					if (absValues[c])
						dataValue = dataValue.abs();
				}
				else if (zeroValues[c])
					dataValue = tupleType.getType(valueChannel).zero();
				// Running coordinates reset unless the channel is cumulative and summing is on. In
				// a summed cumulative channel, sub-channels also add onto each other in order.
				if (!context.summary.cumulative[c] || !sumCumulativeValues)
				{
					cumulValueX = null;
					cumulValueY = null;
				}

				// Values available to value formats
				if (additionalValues != null)
				{
					additionalValues.put("value",dataValue);
					DataValue sumVal = (DataValue)additionalValues.get("sum");
					DataValue absVal = (DataValue)additionalValues.get("abs");
					if (!Type.isNull(dataValue))
					{
						DataValue absValue = dataValue.abs();
						// Cumulative channels add to the running sum and absolute total. Other
						// channels restart them from their own value. A null in a cumulative
						// channel keeps the running totals, while a null elsewhere clears them.
						if (context.summary.cumulative[c])
						{
							sumVal = sumVal != null ? sumVal.add(dataValue) : dataValue;
							absVal = absVal != null ? absVal.add(absValue) : absValue;
						}
						else
						{
							sumVal = dataValue;
							absVal = absValue;
						}
					}
					else if (!context.summary.cumulative[c])
					{
						sumVal = null;
						absVal = null;
					}
					additionalValues.put("sum",sumVal);
					additionalValues.put("abs",absVal);
					String label = context.labelType != null ? context.labelType.enumValue(p,TextData.EMPTY).toString() : "";
					additionalValues.put("label",label);
					DataValue position = context.positionChannels.length > 0 ? tuple.getValue(context.positionChannels[0]) : null;
					additionalValues.put("time",position);
					additionalValues.put("position",position);
					String channelName = axes.getPlot().getName(context.data.getID(valueChannel));
					additionalValues.put("name",channelName);
				}
				if (valueType[c][sc] != null)
				{
					try
					{
						// A format failure leaves the value string null, so that point shows no
						// value.
						valueStrings[c][sc][p] = Strings.nullify(valueType[c][sc].toData(tuple));
					}	catch (InvalidDataException e) {
					}
				}

				// Resolve coordinates (unresolvable points are hidden)
				boolean hidden = false;
				// Tuple values carry x and y as elements 0 and 1. In summed cumulative channels
				// both coordinates accumulate.
				if (dataValue instanceof TupleData)
				{
					DataValue xValue = ((TupleData)dataValue).getValue(0);
					try
					{
						if (Type.isNull(cumulValueX))
							cumulValueX = xValue;
						else
							cumulValueX = cumulValueX.add(xValue);
						// Equal axis limits give a zero range, so the point is centred instead.
						double v = equal[0] ? 0.5 : cumulValueX.deinterpolate(limit[0][0],limit[0][1]);
						x[c][sc][p] = plotOffset[0]+metrics.x((float)(coreSize[0]*v));
					}	catch (Exception e) {
						hidden = true;
					}
					DataValue yValue = ((TupleData)dataValue).getValue(1);
					try
					{
						if (Type.isNull(cumulValueY))
							cumulValueY = yValue;
						else
							cumulValueY = cumulValueY.add(yValue);
						double v = equal[1] ? 0.5 : cumulValueY.deinterpolate(limit[1][0],limit[1][1]);
						y[c][sc][p] = plotOffset[1]+metrics.y((float)(coreSize[1]*v));
					}	catch (Exception e) {
						hidden = true;
					}
				}
				else
				{
					if (context.positionChannels.length > 0)
					{
						DataValue xValue = tuple.getValue(context.positionChannels[0]);
						try
						{
							double v = equal[0] ? 0.5 : xValue.deinterpolate(limit[0][0],limit[0][1]);
							x[c][sc][p] = plotOffset[0]+metrics.x((float)(coreSize[0]*v));
						}	catch (Exception e) {
							hidden = true;
						}
					}
					else
						x[c][sc][p] = plotOffset[0]+(equal[0] ? coreSize[0]/2 : metrics.x(p*elementWidth));
					try
					{
						if (Type.isNull(cumulValueY))
							cumulValueY = dataValue;
						else
							cumulValueY = cumulValueY.add(dataValue);
						double v = equal[1] ? 0.5 : cumulValueY.deinterpolate(limit[1][0],limit[1][1]);
						y[c][sc][p] = plotOffset[1]+metrics.y((float)(coreSize[1]*v));
					}	catch (Exception e) {
						hidden = true;
					}
				}
				// NaN coordinates mark hidden points, and every drawing routine treats them as
				// gaps.
				if (hidden)
				{
					x[c][sc][p] = Float.NaN;
					y[c][sc][p] = Float.NaN;
				}

				// Resolve point colors
				pointColor[c][sc][p] = subPointColor[c][sc];
				pointPaint[c][sc][p] = subPointPaint[c][sc];
				if (pointColor[c][sc][p] == null && context.colorChannels.length > 0)
				{
					int channel = c < context.colorChannels.length ? c : context.lastPlotColorChannel;
					if (channel >= 0)
						pointColor[c][sc][p] = (Paint)(context.colorChannelTypes.length > c && context.colorChannelTypes[c] != null ? tuple.getValue(context.colorChannels[channel],context.colorChannelTypes[c]) : null);
				}
				if (pointPaint[c][sc][p] == null && context.paintChannels.length > 0)
				{
					int channel = c < context.paintChannels.length ? c : context.lastPlotPaintChannel;
					if (channel >= 0)
						pointPaint[c][sc][p] = (Paint)(context.paintChannelTypes.length > c && context.paintChannelTypes[c] != null ? tuple.getValue(context.paintChannels[channel],context.paintChannelTypes[c]) : null);
				}
				if (pointColor[c][sc][p] == null)
					pointColor[c][sc][p] = groupPointColor[c];
				if (pointPaint[c][sc][p] == null)
					pointPaint[c][sc][p] = groupPointPaint[c];
				// Annotation applies only to points that have a fill paint.
				if (pointPaint[c][sc][p] != null)
					pointPaint[c][sc][p] = annotate(pointPaint[c][sc][p],tuple,tupleIndex,valueChannel,context.index,c < context.urlChannels.length ? context.urlChannels[c] : -1,c < context.altChannels.length ? context.altChannels[c] : -1,context.urlChannelType,plotAnnotationProperties,renderingAnnotationProperties[c][sc],additionalValues,streamType);

				// Shift colors per point in single series mode
				if (!multiSeriesMode)
				{
					if (subPointColor[c][sc] instanceof PaintValue)
						subPointColor[c][sc] = ((PaintValue)subPointColor[c][sc]).next();
					if (subPointPaint[c][sc] instanceof PaintValue)
						subPointPaint[c][sc] = ((PaintValue)subPointPaint[c][sc]).next();
				}
			}
			if (!multiSeriesMode)
			{
				if (groupPointColor[c] instanceof PaintValue)
					groupPointColor[c] = ((PaintValue)groupPointColor[c]).next();
				if (groupPointPaint[c] instanceof PaintValue)
					groupPointPaint[c] = ((PaintValue)groupPointPaint[c]).next();
			}
		}
		p++;
	}

	// The base level for unstacked fills comes from the y axis position, mirrored when the axis is
	// reversed. For example, height 200 and position 0.25 give 50, or 150 when reversed.
	float position = axis[1].getPosition();
	if (axis[1].isReversedDefault())
		position = 1-position;
	float baseLevel = coreSize[1]*position;
	if (!context.isometric)
		drawXYAxes(g,axes,metrics,false,drawAxes,false,false);
	drawMarkers(g,axes,metrics);
	metrics.clip(g,-2);
	float rotSize[] = metrics.getRotSize();
	// Each run gets an equal share of the depth, shrunk by the gap and centred. For example, depth
	// 60, 3 sequences and a gap of 0.2 give slices 20 wide, each drawn 16 wide at an offset of 2.
	float sliceRotWidth = rotSize[0]/context.summary.sequences;
	float sliceRotHeight = rotSize[1]/context.summary.sequences;
	float sliceGapWidth = zGap*sliceRotWidth;
	float sliceGapHeight = zGap*sliceRotHeight;
	float sliceGapWidth2 = sliceGapWidth/2;
	float sliceGapHeight2 = sliceGapHeight/2;
	float sliceWidthOffset = 0;
	float sliceHeightOffset = 0;
	float plotWidth = 2*plotOffset[0]+coreSize[0];

	// Draw lines, one slice per run of cumulative channels
	float oldControlPoints[] = null;
	int valueChannel = 0;
	while (valueChannel < context.valueChannels.length)
	{
		int maxCumulInd = valueChannel+1;
		// A run is one channel plus every following channel flagged cumulative, and it shares one
		// isometric slice. For example, cumulative {false,true,true,false} gives runs 0..2 and
		// 3..3.
		while (maxCumulInd < context.valueChannels.length && context.summary.cumulative[maxCumulInd])
			maxCumulInd++;
		maxCumulInd--;
		// Pass 0 draws the extruded sides (threeD true) and pass 1 draws the flat faces over them.
		// Line attributes are resolved only in pass 0 and reused in pass 1.
		for (int part=0; part<2; part++)
		{
			boolean side = part == 0;
			// prevY starts with null rows, so the first channel of a run fills down to the base
			// level. Every later channel in the run fills down to the line before it.
			float prevX[][] = x[valueChannel];
			float prevY[][] = new float[x[valueChannel].length][];
			for (int c=valueChannel; c<=maxCumulInd; c++)
			{
				if (!context.summary.hidden[c])
				{
					if (x[c].length > 1)
					{
						for (int p1=0; p1<points; p1++)
							drawGroup(g,p1,side,groupLineColor[valueChannel],groupLinePaint[valueChannel],groupLineStroke[valueChannel],x[c],y[c],sliceWidthOffset+sliceGapWidth2,sliceHeightOffset+sliceGapHeight2,sliceRotWidth-sliceGapWidth,sliceRotHeight-sliceGapHeight);
					}
					for (int sc=0; sc<x[c].length; sc++)
					{
						if (part == 0)
						{
							lineColor[c][sc] = subLineColor[c][sc];
							linePaint[c][sc] = subLinePaint[c][sc];
							lineSmoothness[c][sc] = subLineSmoothness[c][sc];
							lineStroke[c][sc] = subLineStroke[c][sc];
							if (lineColor[c][sc] == null)
								lineColor[c][sc] = groupLineColor[c];
							if (linePaint[c][sc] == null)
								linePaint[c][sc] = groupLinePaint[c];
							if (lineSmoothness[c][sc] == null)
								lineSmoothness[c][sc] = groupLineSmoothness[c];
							if (lineStroke[c][sc] == null)
								lineStroke[c][sc] = groupLineStroke[c];
						}
						float newControlPoints[] = null;
						if (lineSmoothness[c][sc] != null && !context.isometric)
							newControlPoints = drawSmoothedLine(g,side,skipMissingPoints[c],lineColor[c][sc],shade(lineColor[c][sc]),shade(linePaint[c][sc]),lineStroke[c][sc],x[c][sc],y[c][sc],prevX[sc],prevY[sc],baseLevel,sliceWidthOffset+sliceGapWidth2,sliceHeightOffset+sliceGapHeight2,sliceRotWidth-sliceGapWidth,sliceRotHeight-sliceGapHeight,lineSmoothness[c][sc],oldControlPoints);
						else
							drawLine(g,side,skipMissingPoints[c],lineColor[c][sc],shade(lineColor[c][sc]),shade(linePaint[c][sc]),lineStroke[c][sc],x[c][sc],y[c][sc],prevX[sc],prevY[sc],baseLevel,sliceWidthOffset+sliceGapWidth2,sliceHeightOffset+sliceGapHeight2,sliceRotWidth-sliceGapWidth,sliceRotHeight-sliceGapHeight);
						// The control points pass to the next channel in the stack so its fill can
						// follow this spline back. A plain line resets them to null.
						oldControlPoints = newControlPoints;
					}
				}
				// prevX and prevY advance even past hidden channels, so a visible channel stacks
				// on the hidden one's coordinates.
				prevX = x[c];
				prevY = y[c];
			}
		}
		valueChannel = maxCumulInd+1;
		sliceWidthOffset += sliceRotWidth;
		sliceHeightOffset += sliceRotHeight;
	}

	// Draw shapes
	Rectangle2D shapeBounds[][][] = new Rectangle2D[context.valueChannels.length][][];
	metrics.clip(g,shapeContext.enclose ? -2 : -1);
	if (context.valueChannels.length > 0)
	{
		sliceWidthOffset = 0;
		sliceHeightOffset = 0;
		if (!context.summary.hidden[0])
		{
			shapeBounds[0] = new Rectangle2D[x[0].length][];
			for (int sc=0; sc<x[0].length; sc++)
				shapeBounds[0][sc] = drawShapes(g,pointColor[0][sc],pointPaint[0][sc],shapeContext.pointStroke[0][sc],shapeContext.pointShape[0][sc],x[0][sc],y[0][sc],shapeContext.bubbleScale,sliceGapWidth2,sliceGapHeight2,sliceRotWidth-sliceGapWidth,sliceRotHeight-sliceGapHeight);
		}
		for (int c=1; c<context.valueChannels.length; c++)
		{
			// The slice advances only when a channel starts a new run. The first channel is drawn
			// in slice 0.
			if (!context.summary.cumulative[c])
			{
				sliceWidthOffset += sliceRotWidth;
				sliceHeightOffset += sliceRotHeight;
			}
			if (!context.summary.hidden[c])
			{
				shapeBounds[c] = new Rectangle2D[x[c].length][];
				for (int sc=0; sc<x[c].length; sc++)
					shapeBounds[c][sc] = drawShapes(g,pointColor[c][sc],pointPaint[c][sc],shapeContext.pointStroke[c][sc],shapeContext.pointShape[c][sc],x[c][sc],y[c][sc],shapeContext.bubbleScale,sliceWidthOffset+sliceGapWidth2,sliceHeightOffset+sliceGapHeight2,sliceRotWidth-sliceGapWidth,sliceRotHeight-sliceGapHeight);
			}
		}
	}

	// Draw values
	sliceWidthOffset = 0;
	sliceHeightOffset = 0;
	for (int c=0; c<context.valueChannels.length; c++)
	{
		// This uses the same slice rule as the shapes, so values line up with their shapes.
		if (c > 0 && !context.summary.cumulative[c])
		{
			sliceWidthOffset += sliceRotWidth;
			sliceHeightOffset += sliceRotHeight;
		}
		if (!context.summary.hidden[c])
		{
			for (int sc=0; sc<x[c].length; sc++)
			{
				valueColor[c][sc] = subValueColor[c][sc];
				valuePaint[c][sc] = subValuePaint[c][sc];
				valueFont[c][sc] = subValueFont[c][sc];
				valueAlignment[c][sc] = subValueAlignment[c][sc];
				if (valueColor[c][sc] == null)
					valueColor[c][sc] = groupValueColor[c];
				if (valuePaint[c][sc] == null)
					valuePaint[c][sc] = groupValuePaint[c];
				if (valueFont[c][sc] == null)
					valueFont[c][sc] = groupValueFont[c];
				if (valueAlignment[c][sc] == 0)
					valueAlignment[c][sc] = groupValueAlignment[c];
				drawValues(g,valueColor[c][sc],valuePaint[c][sc],valueFont[c][sc],valueStrings[c][sc],metrics,valueAlignment[c][sc],shapeBounds[c][sc],multiSeriesMode);
			}
		}
	}
	metrics.clip(g,-1);

	// Draw series names beside isometric slices
	if (context.isometric)
	{
		Map channelAttributes = axes.getPlot().getChannelAttributes();
		AxisRenderAttributes sr = axis[2].getRender();
		Paint seriesColor = null;
		Font seriesFont = null;
		if (sr != null)
		{
			seriesColor = sr.getColor(3);
			seriesFont = sr.getFont(3);
		}
		if (seriesFont == null)
			seriesFont = FONT;
		if (seriesColor == null)
			seriesColor = Color.black;
		float h;
		// A negative slice height moves the label box up by that height and keeps h positive.
		if (sliceRotHeight < 0)
		{
			sliceHeightOffset = sliceRotHeight;
			h = -sliceRotHeight;
		}
		else
		{
			sliceHeightOffset = 0;
			h = sliceRotHeight;
		}
		sliceWidthOffset = plotWidth+metrics.getSymbolOffset()[0];
		float w = metrics.getMinorEdge()[0];
		for (int channel=0; channel<context.valueChannels.length; channel++)
		{
			int nextChannel = channel+1;
			// There is one series name per run, taken from the run's last channel, and it is
			// placed beside that run's slice.
			if (nextChannel >= context.valueChannels.length || !context.summary.cumulative[nextChannel])
			{
				String id = context.data.getID(context.valueChannels[channel]);
				ChannelAttributes ca = (ChannelAttributes)channelAttributes.get(id);
				String seriesName = ca != null ? ca.getName() : null;
				if (seriesName != null)
					drawLabel(g,seriesColor,null,seriesFont,seriesName,1,1,w,h,0,sliceWidthOffset+sliceGapWidth2,sliceHeightOffset+sliceGapHeight2,metrics.getXOrient(),metrics.getYOrient());
				sliceWidthOffset += sliceRotWidth;
				sliceHeightOffset += sliceRotHeight;
			}
		}
	}
	return chart;
}

/**
 *	Creates a shape context, wrapping the single color and paint channel types into arrays
 *	and using the last color and paint channel indexes as the last plot channels.
 */

protected AxisContext createContext (ChartData data, ChartAttributes attr, PlotRenderAttributes plot, ChartDataSummary summary, Font labelFont[], Font titleFont[], Type colorChannelType, Type paintChannelType, Type urlChannelType, EnumType labelType, int[] valueChannels, int[] colorChannels, int[] paintChannels, int[] urlChannels, int[] altChannels, int[] positionChannels, float[] labelOffsets, float[] markerOffsets, float[][] titleSizes, boolean isometric, short index)
{
	// The last plot color and paint channel is the final index, or -1 when there are none.
	return new ShapeContext(data,attr,plot,summary,labelFont,titleFont,new Type[] {colorChannelType},colorChannels.length-1,new Type[] {paintChannelType},paintChannels.length-1,urlChannelType,labelType,valueChannels,colorChannels,paintChannels,urlChannels,altChannels,positionChannels,labelOffsets,markerOffsets,titleSizes,isometric,index);
}

/**
 *	Creates a shape context.
 */

protected AxisContext createContext (ChartData data, ChartAttributes attr, PlotRenderAttributes plot, ChartDataSummary summary, Font labelFont[], Font titleFont[], Type[] colorChannelTypes, int lastPlotColorChannel, Type[] paintChannelTypes, int lastPlotPaintChannel, Type urlChannelType, EnumType labelType, int[] valueChannels, int[] colorChannels, int[] paintChannels, int[] urlChannels, int[] altChannels, int[] positionChannels, float[] labelOffsets, float[] markerOffsets, float[][] titleSizes, boolean isometric, short index)
{
	return new ShapeContext(data,attr,plot,summary,labelFont,titleFont,colorChannelTypes,lastPlotColorChannel,paintChannelTypes,lastPlotPaintChannel,urlChannelType,labelType,valueChannels,colorChannels,paintChannels,urlChannels,altChannels,positionChannels,labelOffsets,markerOffsets,titleSizes,isometric,index);
}

/**
 *	Utility method for subclases to invoke to shift edges around using summary information.
 */

protected DataValue[][] resolveLimits (ChartDataSummary summary)
{

	// Shift limits
	DataValue[][] returnValue = new DataValue[2][2];
	try
	{
		if (summary.minValue != null && summary.maxValue != null)
		{
			// The limits widen by one unit on each side but never cross zero when the data did
			// not. For example, min 3, max 47 and unit 10 give -7 clamped to 0, and 57 ceiled to
			// 60.
			DataValue unit = summary.minValue.unit(summary.maxValue,0);
			DataValue zeroValue = summary.minValue.getType().zero();
			DataValue minValue = summary.minValue.sub(unit);
			DataValue maxValue = summary.maxValue.add(unit);
			if (summary.minValue.compareTo(zeroValue) >= 0 && minValue.compareTo(zeroValue) < 0) minValue = zeroValue;
			if (summary.maxValue.compareTo(zeroValue) <= 0 && maxValue.compareTo(zeroValue) > 0) maxValue = zeroValue;

			// Fit to grid
			returnValue[1][0] = minValue.floor(unit);
			returnValue[1][1] = maxValue.ceil(unit);

			// Element limits from positions if available, otherwise from element count
			if (summary.minPosValue != null && summary.maxPosValue != null)
			{
				returnValue[0][0] = summary.minPosValue;
				returnValue[0][1] = summary.maxPosValue;
				summary.minPosValue.unit(summary.maxPosValue,0);
				ChartAxis elementAxis = summary.axes.getAxis(0);
				Boolean isSilent = elementAxis.isSilent();
				// The element axis is made non-silent only when no setting was given.
				if (isSilent == null) elementAxis.setSilent(false);
			}
			else
			{
				// Without positions, the element axis runs from 0 to elements-1 in steps of 1. For
				// example, 5 elements give 0..4, and 0 elements give 0..0.
				NumberType type = (NumberType)(summary.labelType != null ? summary.labelType : new FloatType());
				float max = (float)Math.max(0,summary.elements-1);
				returnValue[0][0] = new FloatData(type,(float)0);
				returnValue[0][1] = new FloatData(type,(float)max);
				ChartAxis elementAxis = summary.axes.getAxis(0);
				elementAxis.setDataValue(2,new FloatData(type,(float)1),true);
			}
		}
	}	catch (Exception e) {
		System.err.println("LineFactory:resolveLimits:Warning:Limit resolvation failed:"+Strings.toString(e));
	}
	return returnValue;
}

/**
 *	Draws shape in a "group" render (i.e., does not vary by point).
 *	@param g				the 2D graphics object
 *	@param p				the point
 *  @param threeD           indicates whether or not we're drawing in 3D mode
 *	@param color			the color
 *	@param paint			the paint
 *	@param stroke			specifies whether or not lines are drawn
 *	@param x				the x-coords
 *	@param y				the y-coords
 *	@param x0				the origin x-coordinate
 *	@param y0				the origin y-coordinate
 *	@param dx				the width
 *	@param dy				the height
 */

protected void drawGroup (Graphics2D g, int p, boolean threeD, Paint color, Paint paint, Stroke stroke, float x[][], float y[][], float x0, float y0, float dx, float dy)
{
	// Without a stroke or a paint nothing would be visible.
	if (stroke == null && paint == null) return;	// short-circuit return
	float dx0 = dx+x0;
	float dy0 = dy+y0;
	int dataLength = Math.min(x.length,y.length);
	Paint linePaint;
	if (color != null)
		linePaint = color;
	else if (paint != null)
		linePaint = paint;
	else
		linePaint = Color.black;

	// Fill each figure
	for (int start = 0; start < dataLength; start++)
	{
		// drawGroup joins the sub-channel values of a single point p (x[sub][p]). NaN entries
		// split the figure.
		if (Float.isNaN(x[start][p]) || Float.isNaN(y[start][p]))
			continue;
		GeneralPath drawPath = new GeneralPath();
		drawPath.moveTo(x[start][p]+dx0,y[start][p]+dy0);
		boolean continueWork = true;
		int n = start+1;
		int end = start;
		do
		{
			if (n < dataLength)
			{
				if (Float.isNaN(x[n][p]) || Float.isNaN(y[n][p]))
					continueWork = false;
				else
				{
					drawPath.lineTo(x[n][p]+dx0,y[n][p]+dy0);
					end = n;
				}
				n++;
			}
			else
				continueWork = false;
		}	while (continueWork);
		// n is one past the point that ended the run, which is either a NaN point or the array
		// end.
		int nextStart = n;
		int lineSegments = nextStart-start-1;

		drawSegments(g,threeD,shade(color),shade(paint),stroke,lineSegments,linePaint,drawPath,drawPath,dx,dy);

		// Same as in drawLine: after the increment, the next figure starts past the current run.
		start = nextStart-1;

		// Shift colors
		if (color instanceof PaintValue)
			color = ((PaintValue)color).next();
		if (paint instanceof PaintValue)
			paint = ((PaintValue)paint).next();
		if (linePaint instanceof PaintValue)
			linePaint = ((PaintValue)linePaint).next();
	}
}

/**
 *	Draws a line.
 *	@param g				the 2D graphics object
 *  @param threeD           indicates whether or not we're drawing in 3D mode
 *	@param skipMissingPoints specifies whether or not to skip missing points for this render
 *	@param pen				the pen (used for per point rendering)
 *	@param color			the color
 *	@param paint			the fill paint (may be null)
 *	@param stroke			specifies whether or not lines are drawn
 *	@param x				the x-coords
 *	@param y				the y-coords
 *	@param prevX			the previous line x-coords
 *	@param prevY			the previous line y-coords
 *	@param baseLevel		the baseLevel
 *	@param x0				the origin x-coordinate
 *	@param y0				the origin y-coordinate
 *	@param dx				the width
 *	@param dy				the height
 */

protected void drawLine (Graphics2D g, boolean threeD, boolean skipMissingPoints, Paint pen, Paint color[], Paint paint[], Stroke stroke, float x[], float y[], float prevX[], float prevY[], float baseLevel, float x0, float y0, float dx, float dy)
{
	if (stroke == null && paint == null) return;	// short-circuit return
	float dx0 = dx+x0;
	float dy0 = dy+y0;
	int dataLength = Math.min(x.length,y.length);
	Paint linePaint;
	if (color != null)
		linePaint = color[1];
	else if (paint != null)
		linePaint = paint[1];
	else if (pen != null)
		linePaint = pen;
	else
		linePaint = Color.black;

	// Fill under each line
	for (int start = 0; start < dataLength; start++)
	{
		if (Float.isNaN(x[start]) || Float.isNaN(y[start]))
			continue;
		GeneralPath drawPath = new GeneralPath();
		drawPath.moveTo(x[start]+dx0,y[start]+dy0);
		boolean continueWork = true;
		int n = start+1;
		int end = start;
		do
		{
			if (n < dataLength)
			{
				if (Float.isNaN(x[n]) || Float.isNaN(y[n]))
					continueWork = skipMissingPoints;
				else
				{
					drawPath.lineTo(x[n]+dx0,y[n]+dy0);
					end = n;
				}
				n++;
			}
			else
				continueWork = false;
		}	while (continueWork);
		int nextStart = n;
		int lineSegments = nextStart-start-1;

		GeneralPath fillPath;
		if (paint != null)
		{
			// The fill gets a copy so that its closing edges never end up in the outline that the
			// stroke draws.
			fillPath = new GeneralPath(drawPath);	// needed to preserve original stroke
			// Closing edges are added only when the run holds more than one distinct point. A
			// single point simply closes on itself.
			if (end != start && (x[end] != x[start] || y[end] != y[start]))
			{

				// Unstacked: draw to baseline in reverse order
				if (prevY == null)
				{
					fillPath.lineTo(x[end]+dx0,baseLevel+dy0);
					fillPath.lineTo(x[start]+dx0,baseLevel+dy0);
				}

				// Stacked: draw to previous line in reverse order
				else
				{
					int prevStart = start;
					if (skipMissingPoints)
					{
						prevStart = 0;
						n = dataLength;
					}
					// This walks back along the previous line. When skipping, it covers the whole
					// previous line from its end, because the run can span gaps. Otherwise it
					// covers start up to the break. NaN previous points are left out.
					while (--n >= prevStart)
					{
						float px = n < prevX.length ? prevX[n] : Float.NaN;
						float py = n < prevY.length ? prevY[n] : Float.NaN;
						if (!Float.isNaN(px) && !Float.isNaN(py))
							fillPath.lineTo(px+dx0,py+dy0);
					}
				}
			}
			fillPath.closePath();
		}
		else
			fillPath = drawPath;
		drawSegments(g,threeD,color,paint,stroke,lineSegments,linePaint,drawPath,fillPath,dx,dy);

		// The loop's increment then lands on nextStart, so points already consumed by this run are
		// not revisited.
		start = nextStart-1;
	}
}

/**
 *	Draw line segments (either fill region or draw polygon lines or both).
 *	@param g				the 2D graphics object
 *  @param threeD           indicates whether or not we're drawing in 3D mode
 *	@param color			the color
 *	@param paint			the fill paint (may be null)
 *	@param stroke			specifies whether or not lines are drawn
 *	@param lineSegments		number of segments to draw
 *	@param linePaint		paint for line flagging
 *	@param drawPath			the lines to draw (also used for flagging region lines)
 *	@param fillPath			the region lines to fill (may be same as drawPath object)
 *	@param dx				the width
 *	@param dy				the height
 */

protected void drawSegments (Graphics2D g, boolean threeD, Paint color[], Paint paint[], Stroke stroke, int lineSegments, Paint linePaint, Shape drawPath, Shape fillPath, float dx, float dy)
{

	// Use threeD while drawn flagged polygon segments are traversed
	if (threeD)
	{
		// i1 walks the front outline and i2 walks the same outline shifted back by the depth. Each
		// step builds a quad from a front segment (p1→p4) and its back copy (p2→p3).
		AffineTransform m = AffineTransform.getTranslateInstance(-dx,-dy);
		PathIterator i1 = fillPath.getPathIterator(null);
		PathIterator i2 = fillPath.getPathIterator(m);
		int segment = 0;
		float p1[] = new float[6];
		float p2[] = new float[6];
		if (!i1.isDone())
		{
			i1.currentSegment(p1);
			i2.currentSegment(p2);
			float p10[] = p1, p20[] = p2;
			i1.next();
			i2.next();
			while (!i1.isDone())
			{
				float p3[] = new float[6];
				float p4[] = new float[6];
				int type = i1.currentSegment(p4);
				i2.currentSegment(p3);
				if (type == PathIterator.SEG_CLOSE)
				{
					// SEG_CLOSE carries no coordinates, so the closing quad reuses the path's
					// first front and back points.
					p4 = p10; p3 = p20;
				}
				// The first lineSegments path segments come from the data line, and the rest are
				// the closing edges of the fill. Line segments use paint, or color when there is
				// no paint. Closing edges are drawn only when paint exists, and then only if they
				// face the viewer.
				boolean lineSegment = segment++ < lineSegments;
				Paint segmentPaint[];
				if (lineSegment)
					segmentPaint = paint != null ? paint : color;
				else
					segmentPaint = paint;

				// Line or facing polygon segments
				if (segmentPaint != null)
				{
					float px = p1[1]-p4[1];
					float py = p4[0]-p1[0];
					// (px, py) is the segment p1→p4 turned a quarter turn. A negative dot product
					// with the depth offset (dx, dy) marks the side face as facing. For example, a
					// segment from (0,0) to (10,0) gives (0,10), and with dx=5, dy=-5 the sum is
					// -50, so that face counts as facing.
					boolean facing = (px*dx + py*dy) < 0;
					if (lineSegment || facing)
					{
						GeneralPath segmentPath = new GeneralPath();
						segmentPath.moveTo(p1[0],p1[1]);
						segmentPath.lineTo(p2[0],p2[1]);
						segmentPath.lineTo(p3[0],p3[1]);
						segmentPath.lineTo(p4[0],p4[1]);
						segmentPath.closePath();

						// Compute lighting
						boolean dark = true;
						if (p1[0] > p4[0]) dark = !dark;
						if (p1[1] > p4[1]) dark = !dark;
						if (!facing) dark = !dark;

						// Fill segment
						g.setPaint(segmentPaint[dark ? 0 : 2]);
						g.fill(segmentPath);
					}
				}
				i1.next();
				i2.next();
				p1 = p4;
				p2 = p3;
			}
		}
	}

	// Use non-threeD for single-tone polygons
	else if (paint != null)
	{
		g.setPaint(paint[1]);
		g.fill(fillPath);
	}

	// Draw line (may overlap fill by half stroke size)
	if (stroke != null)
	{
		g.setStroke(stroke);
		g.setPaint(linePaint);
		g.draw(drawPath);
	}
}

/**
 *	Draw shapes, returning rectangle to be used to display value around shape).
 *	@param g				the 2D graphics object
 *	@param color			the shape border color(s)
 *	@param paint			the shape fill paint(s)
 *	@param stroke			the shape border stroke(s)
 *	@param shape			the shape(s) to draw
 *	@param x				the x-coords
 *	@param y				the y-coords
 *	@param s				scale applied to each shape
 *	@param x0				the origin x-coordinate
 *	@param y0				the origin y-coordinate
 *	@param dx				the width
 *	@param dy				the height
 */

protected Rectangle2D[] drawShapes (Graphics2D g, Paint color[], Paint paint[], Stroke stroke[], Shape shape[], float x[], float y[], float s, float x0, float y0, float dx, float dy)
{
	// Each shape is drawn around its own origin after translating to the point and scaling. The
	// finally block restores the transform even when drawing fails.
	AffineTransform initialPosition = g.getTransform();
	float dx0 = dx+x0;
	float dy0 = dy+y0;
	int dataLength = Math.min(x.length,y.length);
	Rectangle2D ret[] = new Rectangle2D[dataLength];

	// Fill each point
	for (int n = 0; n < dataLength; n++)
	{
		// Hidden points leave a null entry, so drawValues gets null bounds for them.
		if (Float.isNaN(x[n]) || Float.isNaN(y[n]))
			continue;
		if (shape[n] == null)
		{
			// A missing shape still yields a 1×1 box at the point so that its value has an anchor.
			ret[n] = new Rectangle2D.Float(x[n]+dx0,y[n]+dy0,1,1);
			continue;
		}
		AffineTransform af = new AffineTransform();
		af.translate(x[n]+dx0,y[n]+dy0);
		af.scale(s,s);
		g.transform(af);
		try
		{
			Shape transformedShape;
			if (stroke[n] != null)
				g.setStroke(stroke[n]);
			else
				g.setStroke(STROKE);
			if (paint[n] != null)
			{
				g.setPaint(paint[n]);
				g.fill(shape[n]);
			}
			if (color[n] != null)
			{
				g.setPaint(color[n]);
				g.draw(shape[n]);
			}
			float strokeWidth = RenderAttributes.getStrokeWidth(g.getStroke());
			transformedShape = af.createTransformedShape(shape[n]);
			ret[n] = transformedShape.getBounds2D();
			// Empty bounds at the origin get the same 1×1 anchor box.
			if (ret[n].getX() == 0 && ret[n].getY() == 0 && ret[n].getWidth() == 0 && ret[n].getHeight() == 0)
				ret[n] = new Rectangle2D.Float(x[n]+dx0,y[n]+dy0,1,1);
			else
				ret[n].setRect(ret[n].getX()-strokeWidth/2,ret[n].getY()-strokeWidth/2,ret[n].getWidth()+strokeWidth,ret[n].getHeight()+strokeWidth);
		}	catch (Exception e) {
		}	finally {
			g.setTransform(initialPosition);
		}
	}
	return ret;
}

/**
 *	Returns true if the chart should display absolute values instead of negative ones for the channel.
 *	@param channel			the channel
 *	@param cumulative		the cumulative flags of the channels
 *	@param data				data to chart
 *	@param attr				the chart attributes.
 *	@param plot				plot attributes.
 *	@param isometric		whether or not this is for an isometric chart
 */

protected boolean isAbsolute (int channel, boolean[] cumulative, ChartData data, ChartAttributes attr, PlotRenderAttributes plot, boolean isometric)
{
	// Absolute values apply only when the subclass allows them, and then only to cumulative or
	// area channels.
	return absCumulativeValues(isometric) && (isCumulative(channel,cumulative) || attr.isArea(data.getID(channel),plot));
}

/**
 *	Returns true if the chart should display absolute values for the value channel at the given position.
 *	@param position			the position of the channel among the value channels
 *	@param valueChannel		the tuple channel of the value
 */

protected boolean isAbsolute (int position, int valueChannel, boolean[] cumulative, ChartData data, ChartAttributes attr, PlotRenderAttributes plot, boolean isometric)
{
	return absCumulativeValues(isometric) && (isCumulative(position,cumulative) || attr.isArea(data.getID(valueChannel),plot));
}

/**
 *	Returns true if the channel or the following channel is cumulative.
 *	@param channel			the channel
 *	@param cumulative		the cumulative flags of the channels
 */

protected boolean isCumulative (int channel, boolean[] cumulative)
{
	int nextChannel = channel+1;
	// A channel counts as cumulative if it or the next channel is flagged, so the base channel of
	// a stack is included. For example, {false,true,false} gives true, true, false.
	return (channel < cumulative.length && cumulative[channel]) || (nextChannel < cumulative.length && cumulative[nextChannel]);
}

/**
*	Draws spline methods using the points of a line
*	@see #drawLine
*/

protected float[] drawSmoothedLine (Graphics2D g, boolean threeD, boolean skipMissingPoints, Paint pen, Paint color[], Paint paint[], Stroke stroke, float x[], float y[], float prevX[], float prevY[], float baseLevel, float x0, float y0, float dx, float dy, int lineSmoothness, float oldControlPoints[])
{
	float controlPoints[] = null;

	// Determine the smoothness
	if(lineSmoothness < 0)
		lineSmoothness = 0;
	double smoothness = 0.5;					// default smoothness
	// A smoothness of 0 to 100 maps to a handle factor of 0 to 0.4, so 50 gives 0.2. Zero or
	// negative values draw a plain line.
	smoothness = 0.4*(lineSmoothness/ 100.0);	// line smoothness as percentage scale into values from 0..0.4

	// Find if it is a scatter plot
	boolean isScatter = false;

	if(this instanceof ScatterFactory)
 		isScatter = true;

  	// if there are less than 3 data points, or smoothness is set to 0 draw a regular line
	if (x.length < 3 || lineSmoothness == 0)
	{
		drawLine(g,threeD,skipMissingPoints,pen,color,paint,stroke,x,y,prevX,prevY,baseLevel,x0,y0,dx,dy);
		return controlPoints;
	}

	// If data length is 3 or greater draw spline
	else
	{

		// find if there are invalid points
		boolean isAnyNans = false;
		int nonNaNLength = 0;

		for (int i = 0; i < x.length; i++)
		{

			// if any values not valid and scatter plot, then adjust dataLength
			if(Float.isNaN(x[i]) || Float.isNaN(y[i]))
			{
				isAnyNans = true;

				/* default to only drawing the line if 1st and 2nd index is invalid
				   or (if more points are planned) check to see if
				   there are any valid points after this invalid point
				 */
				if((i < 2) || !isScatter)
				{
					drawLine(g,threeD,skipMissingPoints,pen,color,paint,stroke,x,y,prevX,prevY,baseLevel,x0,y0,dx,dy);
					return controlPoints;
				}
				// check if the rest are NaN
				else
				{
					boolean allRestNaNs = true;
					for (int j = i; j < x.length; j++)
					{
						if(!Float.isNaN(x[j]) || !Float.isNaN(y[j]))
							allRestNaNs = false;
					}
					// if they are not all NaNs draw a regular line
					if(!allRestNaNs)
					{
						drawLine(g,threeD,skipMissingPoints,pen,color,paint,stroke,x,y,prevX,prevY,baseLevel,x0,y0,dx,dy);
						return controlPoints;
					}
					// if all NaNs set it so the last valid point is dataLength,
					else
					{
						// The spline stops before the first NaN. For example, with six points and
						// NaN at 4 and 5, dataLength becomes 4.
						nonNaNLength = i;
						break;
					}
				}
			}
		}

		int dataLength = Math.min(x.length,y.length);

		if(isScatter && isAnyNans)	// scatter containing invalid points...
			dataLength = nonNaNLength;

		// Four floats per segment are stored in the order first control x, y, then second control
		// x, y. Line 1847 reads them back in that layout.
		controlPoints = new float[(dataLength-1)*4];

		int lineSegments;

		// Fill under each line
		if (stroke != null)
		{
		 	float dx0 = dx+x0;
		 	float dy0 = dy+y0;
		 	Paint linePaint;
		 	if (color != null)			// specified by color rendering
				linePaint = color[1];
			else if (paint != null)		// specified by paint rendering
				linePaint = paint[1];
			else if (pen != null)		// specified by renderer default
				linePaint = pen;
			else						// default rendering
				linePaint = Color.black;

			GeneralPath drawPath = new GeneralPath();
			float x_1=0,y_1=0,x_2=0,y_2=0;
			float x_0 = (float)(x[0] + dx0);
			float y_0 = (float)(y[0] + dy0);
			float x_3 = (float)(x[1]+dx0);
			float y_3 = (float)(y[1]+dy0);
			drawPath.moveTo((float)(x_0+dx0),(float)(y_0+dy0));

			for(int i=0 ; i<dataLength-1 ; i++)
			{
				// initialize four points used for the curve
				float w1=0,z1=0,w2=0,z2=0;
				// alpha and beta are the absolute value of the angles between the line and the axis
				double alpha=0,beta=0,length=0,length2 = 0,minLength = 0;

				if (i== 0)
				{
					// find the distance between p1 and p2
					length = Math.sqrt((x_3-x_0)*(x_3-x_0) + (y_3-y_0)*(y_3-y_0));

					// find the third point past p1
					float x_5 = (float)(x[2]+dx0);
					float y_5 = (float)(y[2]+dy0);
					length2 = Math.sqrt((x_5-x_3)*(x_5-x_3) + (y_5-y_3)*(y_5-y_3));
					// find the minimum distance between p1 and p2 and p2 and p3
					minLength = Math.min(length, length2);

					// calculate the difference between x and y values of points 1 and 3
					double deltaX = x_5 - x_0;
					double deltaY = y_5 - y_0;
					// calculate the difference between x and y values of points 1 and 2
					double deltaX2 = x_3 - x_0;
					double deltaY2 = y_3 - y_0;

					// atan returns only -π/2..π/2, so adding π when deltaX is negative gives the
					// full direction of the chord.
					double alphaFlip = 0;
					if(deltaX < 0)
						alphaFlip = Math.PI;
					double betaFlip = 0;
					if(deltaX2 < 0)
						betaFlip = Math.PI;

					// set alpha to be the angle between the line formed by points 1 and 3 and the axis
					alpha = Math.atan(deltaY/deltaX);
					// set beta to be the angle between the line formed by points 1 and 2 and the axis.
					beta = Math.atan(deltaY2/deltaX2);

					// find w1 and z1 the control points on the first line
					z1 = (float)(x_0 + length * smoothness * Math.cos(beta+betaFlip));
					w1 = (float)(y_0 + length * smoothness * Math.sin(beta+betaFlip));

					// find the smallest inner angle that p1p2 and p2p3 will make, using the dot product.
					double angle = getAngle(x_0,y_0,x_3,y_3,x_5,y_5);

					// if that angle is less than 90 degrees use the sin of that angle scaled by 2/3
					double angleCorrection = 1;
					// Turns sharper than 90° shorten the handle to 2/3 of the sine of the angle.
					// For example, 30° gives 0.5*2/3 ≈ 0.33, which keeps the curve from
					// overshooting.
					if(angle < Math.PI/2)
						angleCorrection = (Math.sin(angle)*2)/3;

					// find w2 and z2 the control points on the second line
					z2 = (float)(x_3 + angleCorrection * minLength * smoothness* Math.cos(Math.PI+alpha+alphaFlip));
					w2 = (float)(y_3 + angleCorrection * minLength * smoothness* Math.sin(Math.PI+alpha+alphaFlip));
				}
				else
				{
					// find the control points for the middle (cardinal spline) points

					// symmetricDerivate determines the derivate at p2 by reflecting the previous
					// control point over p1.
					boolean symmetricDerivate = true;

					float tempz1=0, tempw1=0, tempDistance=1;
					if(symmetricDerivate)
					{
						// The first control point mirrors the previous segment's second control
						// point (x_2, y_2) through the shared point (x_3, y_3). Both segments then
						// leave that point along the same tangent, so the curve has no kink.
						z1 = (float)(2*x_3 - x_2);
						w1 = (float)(2*y_3 - y_2);
					}
					else	// use the hermite method to determine where the line reaches p1
					{
						tempz1 = (float)(x_3 - x_2);
						tempw1 = (float)(y_3 - y_2);
						tempDistance = (float)Math.sqrt(tempz1*tempz1 + tempw1*tempw1);
					}

					// if 3 or more more points remain
					if(i < dataLength - 2)
					{
						float x_next = (float)(x[i + 2]+dx0);
						float y_next = (float)(y[i + 2]+dy0);

						float x_current = (float)(x[i]+dx0);
						float y_current = (float)(y[i]+dy0);

						// x_current2 and y_current2 actually represent data in index i+1.
						float x_current2 = (float)(x[i+1]+dx0);
						float y_current2 = (float)(y[i+1]+dy0);

						// find difference between y and x of the point at i+2 to the point at i
						float deltaY = (y_next - y_current);
						float deltaX = (x_next - x_current);

						// find alpha the angle that the line from point at i to point at i+2 makes with the axis
						alpha = Math.atan(deltaY/deltaX);

						double alphaFlip = 0;
						// if x values need to be flipped
						if(deltaX < 0)
							alphaFlip = Math.PI;

						// find the distance between p1 and p2
						length = Math.sqrt((x_current2-x_current)*(x_current2-x_current) + (y_current2-y_current)*(y_current2-y_current));
						// find the distance between p2 and p3
						length2 = Math.sqrt((x_next - x_current2)*(x_next - x_current2) + (y_next - y_current2)*(y_next - y_current2));
						minLength = Math.min(length, length2);

						// if you don't want your curve to rely on past curves
						if(!symmetricDerivate)
						{
							// find where the line reaches p1 using the two surrounding functions
							z1 = (float)(x_3 + tempz1/tempDistance*length*smoothness);
							w1 = (float)(y_3 + tempw1/tempDistance*length*smoothness);
						}

						double angle = getAngle(x_current,y_current,x_current2,y_current2,x_next, y_next);
						double angleCorrection = 1;
						if(angle < Math.PI/2)
							angleCorrection = (Math.sin(angle)*2)/3;

						// find where the line reaches p2 using the smaller distance between the two(p1p2 and p2p3)
						z2 = (float)(x_current2 + angleCorrection * minLength*smoothness* Math.cos(Math.PI+alpha+alphaFlip));
						w2 = (float)(y_current2 + angleCorrection * minLength*smoothness* Math.sin(Math.PI+alpha+alphaFlip));
					}
					// if the point is the second to the last point
					else
					{
						// find where the spline should be for point 2
						float x_5 = (float)(x[i+1]+dx0);
						float y_5 = (float)(y[i+1]+dy0);

						// difference in x and y between second to last point and last point.
						double deltaX = x_5-x_3;
						double deltaY = y_5-y_3;
						double gamma = Math.atan(deltaY/deltaX);

						double gammaFlip = 0;
						if(deltaX < 0)
							gammaFlip = Math.PI;

						// find distance between point 2 and point 3
						length = Math.sqrt((x_5-x_3)*(x_5-x_3) + (y_5-y_3)*(y_5-y_3));

						// if you don't want your curve to rely on past curves
						if(!symmetricDerivate)
						{
							// find where the line reaches p1
							z1 = (float)(x_3 + tempz1/tempDistance*length*smoothness);
							w1 = (float)(y_3 + tempw1/tempDistance*length*smoothness);
						}

						// find where the line reaches p2
						z2 = (float)(x_5 + length*smoothness*Math.cos(Math.PI + gamma+gammaFlip));
						w2 = (float)(y_5 + length*smoothness*Math.sin(Math.PI + gamma+gammaFlip));
					}
				}
				// assign the calculated spline points to the PathIterator
				x_0 =(float)( x[i] + dx0);
				y_0 =(float)( x[i] + dy0);
				x_1 = z1;
				y_1 = w1;
				x_2 = z2;
				y_2 = w2;
				x_3 = (float)(x[i+1] + dx0);
				y_3 = (float)(y[i+1] + dy0);

				// if regular line render curve
				if(!isScatter)
				{
					// render the line or polygon
					drawPath.curveTo(x_1, y_1, x_2, y_2, x_3, y_3);
				}
				else
				{
					// A NaN control point makes the scatter line fall back to a straight segment
					// into the end point.
					boolean blankParts = Float.isNaN(x_1) ||  Float.isNaN(x_2) ||  Float.isNaN(y_1) ||  Float.isNaN(y_2);
					// draw curve only if all four points in the curve are not blank
					if(!blankParts)
					{
						// render the line for scatter plot
						drawPath.curveTo(x_1, y_1, x_2, y_2, x_3, y_3);
					}
					else	// simply render the line segment that goes into the invalid point
					{
						// render the line for scatter plot
						drawPath.lineTo(x_3,y_3);
					}
				}

				int tempLength = i*4;
				// assign entire control point group to the list of points in the line
				controlPoints[tempLength++] = x_1;
				controlPoints[tempLength++] = y_1;
				controlPoints[tempLength++] = x_2;
				controlPoints[tempLength++] = y_2;
			}

			lineSegments = dataLength - 1;
			GeneralPath fillPath = null;
			if (paint != null)
			{

				// Unstacked: draw to baseline in reverse order
				fillPath = drawPath;
				fillPath = new GeneralPath(drawPath);	// needed to preserve original stroke
				// Scatter lines always fill to the base level and never stack.
				if (prevY == null || isScatter)
				{
					if(isScatter && isAnyNans)
					{
						lineSegments = nonNaNLength - 1;

						fillPath.lineTo((float)(x[nonNaNLength - 1] + dx0),baseLevel+dy0);
						fillPath.lineTo((float)(x[0] + dx0) ,baseLevel+dy0);
					}
					else
					{
						fillPath.lineTo((float)(x[x.length - 1] + dx0) ,baseLevel+dy0);
						fillPath.lineTo((float)(x[0] + dx0) ,baseLevel+dy0);
					}
				}

				// Stacked: draw to previous line in reverse order unless it's a scatterplot
				else
				{
					// A null here means the previous line in the stack was drawn straight, or was
					// the first line, so it is traced back point by point.
					if(oldControlPoints == null)		// it must be linear
					{
						int n = Math.min(prevX.length,prevY.length);
						while (--n >= 0)
						{
							float px = prevX[n];
							float py = prevY[n];
							if (!Float.isNaN(px) && !Float.isNaN(py))
								fillPath.lineTo((float)(px+dx0),(float)(py+dy0));
						}
					}
					else
					{
						// get the stacked fill working for splines
						int n = Math.min(prevX.length,prevY.length);
						// The stacked spline fill walks the previous line backwards. Each
						// segment's two control points are swapped so that the reversed curve
						// traces the same shape. oldControlPoints must hold four floats per
						// segment of that previous line.
						float px = prevX[n-1];
						float py = prevY[n-1];
						fillPath.lineTo((float)(px+dx0),(float)(py+dy0));
						n--;
						while (--n >= 0)
						{
							// get 2 curve points
							float cx_1 = oldControlPoints[4*n];
							float cy_1 = oldControlPoints[4*n+1];
							float cx_2 = oldControlPoints[4*n+2];
							float cy_2 = oldControlPoints[4*n+3];

							// get last point
							float cx_0 = (float)(prevX[n]);
							float cy_0 = (float)(prevY[n]);

							fillPath.curveTo(cx_2, cy_2, cx_1, cy_1, cx_0, cy_0);
						}
					}
				}
			}

			// Draw and fill each poly line
			drawSegments(g,false,color,paint,stroke,lineSegments,linePaint,drawPath,fillPath,dx, dy);
		}
	}
	return controlPoints;
}

/** Get the angle formed by the line made by x0,y0,x1,y1 and x1,y1,x2,y2 using the dot product method
 */
protected double getAngle(float x0, float y0, float x1, float y1, float x2, float y2)
{
	double alpha = 0;
	float a_x = x0-x1;
	float a_y = y0-y1;
	float b_x = x2-x1;
	float b_y = y2-y1;

	double a_dot_b = a_x * b_x + a_y * b_y;	// calculate the dot product
	// find magnitude of a and b
	double a_len = Math.sqrt(a_x * a_x + a_y * a_y);
	double b_len = Math.sqrt(b_x * b_x + b_y * b_y);

	// This is the angle at (x1,y1) between the rays to the other two points, from 0 to π. For
	// example, (0,1),(0,0),(1,0) gives π/2, and three points in a straight line give π.
	alpha = Math.acos(a_dot_b/(a_len*b_len));

	return alpha;
}

/**
*	Determine the default line color, based on if the data is multi-series or purely single series.
*	@param multiSeriesMode		whether or not multi-series mode is active
*/

protected Paint getDefaultLineColor (boolean multiSeriesMode)
{
	Paint defaultLineColor = multiSeriesMode ? getDefaultPaint() : Color.black;
	return defaultLineColor;
}

/**
*	Determine the default line paint, based on if the data is multi-series or purely single series.
*	@param multiSeriesMode		whether or not multi-series mode is active
*/

protected Paint getDefaultLinePaint (boolean multiSeriesMode)
{
	return null;
}

/**
 *	This class contains shape context information.
 */

public class ShapeContext extends AxisContext
{

/**
 *	True if shapes are kept inside the plot area.
 */

public boolean enclose;

/**
 *	True if shapes are sized by size channels (bubble chart).
 */

public boolean bubble;

/**
 *	Adjusted bubble size.
 */

public float bubbleXSize;

/**
 *	Adjusted bubble size.
 */

public float bubbleYSize;

/**
 *	Adjusted bubble scale.
 */

public float bubbleScale;

/**
 *	Largest shape extent from the point origin (at least 1).
 */

public float maxBounds;

/**
 *	Last plot shape channel (or -1 if none)
 */

public int lastPlotShapeChannel;

/**
 *	True if the channels have sub-channels.
 */

public boolean subChannels[];

/**
 *	Rendering definitions applied to each group.
 */

public DataRenderAttributes group[];

/**
 *	The type of channels containing shape data.
 */

public Type shapeChannelTypes[];

/**
 *	Rendering definitions applied to each channel/sub-channel.
 */

public DataRenderAttributes channel[][];

/**
 *	Shapes for each channel/sub-channel and point.
 */

public Shape pointShape[][][];

/**
 *	Strokes for each channel/sub-channel and point.
 */

public Stroke pointStroke[][][];

	public ShapeContext (ChartData data, ChartAttributes attr, PlotRenderAttributes plot, ChartDataSummary summary, Font labelFont[], Font titleFont[], Type colorChannelType, Type paintChannelType, Type urlChannelType, EnumType labelType, int[] valueChannels, int[] colorChannels, int[] paintChannels, int[] urlChannels, int[] altChannels, int[] positionChannels, float[] labelOffsets, float[] markerOffsets, float[][] titleSizes, boolean isometric, short index)
	{
		super(data,attr,plot,summary,labelFont,titleFont,new Type[] {colorChannelType},colorChannels.length-1,new Type[] {paintChannelType},paintChannels.length-1,urlChannelType,labelType,valueChannels,colorChannels,paintChannels,urlChannels,altChannels,positionChannels,labelOffsets,markerOffsets,titleSizes,isometric,index);
	}
	public ShapeContext (ChartData data, ChartAttributes attr, PlotRenderAttributes plot, ChartDataSummary summary, Font labelFont[], Font titleFont[], Type[] colorChannelTypes, int lastPlotColorChannel, Type[] paintChannelTypes, int lastPlotPaintChannel, Type urlChannelType, EnumType labelType, int[] valueChannels, int[] colorChannels, int[] paintChannels, int[] urlChannels, int[] altChannels, int[] positionChannels, float[] labelOffsets, float[] markerOffsets, float[][] titleSizes, boolean isometric, short index)
	{
		super(data,attr,plot,summary,labelFont,titleFont,colorChannelTypes,lastPlotColorChannel,paintChannelTypes,lastPlotPaintChannel,urlChannelType,labelType,valueChannels,colorChannels,paintChannels,urlChannels,altChannels,positionChannels,labelOffsets,markerOffsets,titleSizes,isometric,index);
	}
}

}
