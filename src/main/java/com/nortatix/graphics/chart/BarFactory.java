/*
 * Lays out and paints grouped, stacked bar charts on top of the inherited axis machinery, leaving
 * orientation-specific geometry to subclasses through the category-axis, value-axis, drawBar and
 * drawValue hooks. resolveDataLimits and resolveLimits set the axis ranges: the value range is
 * padded by one unit, and the category axis is pinned to element indices. drawChart draws the
 * inherited background, then markers, then bars via renderChart, and finally the axes on top.
 * renderChart makes one pass over the data stream to build per-tuple lists of BarEntry and
 * BarLabel records, then draws every bar before any label so labels are painted over the bars.
 * BarMetrics uses the category step count to size each group slot and its half-step plot offset.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Strings;
import com.nortatix.data.CalendarData;
import com.nortatix.data.DataValue;
import com.nortatix.data.EnumType;
import com.nortatix.data.FloatData;
import com.nortatix.data.FloatType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NumberType;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataStream;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.data.PaintValue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Base factory for bar charts with a category axis and a value axis.
 */
public abstract
class BarFactory
extends AxisFactory {

    /** Negative. */
    protected static final int NEG = 0;

    /** Positive.*/
    protected static final int POS = 1;

    // CONSTRUCTORS
    // //////////////////////////////////////////////////////////////////////////

    /** Void constructor. */
    public BarFactory() {}

    /**
     * Copy constructor.
     * @param factory copy source
     */
    public BarFactory(BarFactory factory) {
        // Copies the inherited configuration; this class adds no instance state of its own to
        // copy.
        super(factory);
    }

    // DATA-CHART FACTORY ABSTRACT INTERFACE
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Return the desired category axis - typically X for vertical bars, Y for horizontal.
     * @return category axis index
     */
    protected abstract int getCategoryAxis();

    /**
     * Returns the value axis - typically Y for vertical bars, X for horizontal.
     * @return value axis index
     */
    protected abstract int getValueAxis();

    /** Draws a single bar. */
    protected abstract void
    drawBar(Graphics2D g,
            Paint color, Paint[] paint, int group, int bar,
            float zero, float groupWidth, float barSize, float gapSize,
            float borderWidth, float beginValue, float size,
            float rotWidth, float rotHeight);

    /** Draws the value label of a single bar. */
    protected abstract void
    drawValue(Graphics2D g,
              Paint color, Paint paint, Font font, String label,
              AxisFactory.AxisMetrics info, int group, int bar,
              float groupWidth, float barSize, float gapSize,
              float beginValue, float endValue, int alignment, float padding);

    /**
     * Resolve the general data limits.
     * @param data stream info
     * @param attr chart attributes
     * @param plot local plot attributes
     * @param channels channel selection
     * @param isometric boolean flag
     * @param cumulative cumulative value flags
     * @return a data value array <code>[minValue,maxValues]</code>
     * @exception InvalidDataException bad data
     */

    protected
    DataValue[] resolveDataLimits(ChartData data,
                                  ChartAttributes attr,
                                  PlotRenderAttributes plot,
                                  int[] channels,
                                  boolean isometric,
                                  boolean[] cumulative)
    throws InvalidDataException
    {
        // Both limits stay null until the first non-null value is seen, so a stream with no usable
        // values returns [null, null].
        DataValue minValue = null;
        DataValue maxValue = null;
        // The zero of each channel's own type decides which side of the axis a value falls on, and
        // so which running total it joins.
        DataValue[] zero = new DataValue[channels.length];
        for(int n = 0; n < channels.length; n++) { zero[n] = data.getType(channels[n]).zero(); }
        DataStream stream = data.getStream();
        // Each tuple is one category group, and its running totals start from scratch because
        // prevPositive and prevNegative are reset per tuple.
        while(stream.hasNext()) {
            TupleData tuple = (TupleData)stream.next();
            // Separate running totals for the positive and negative sides, mirroring how stacked
            // bars grow away from zero in both directions.
            DataValue prevPositive = null, prevNegative = null;
            for(int n = 0; n < channels.length; n++) {
                DataValue value = tuple.getValue(channels[n]);
                // Null values are skipped and neither reset nor extend a running total.
                if (!Type.isNull(value)) {
                    DataValue current;
                    if(value.compareTo(zero[n]) < 0) {
                        // A cumulative negative value is added to the previous negative total. A
                        // non-cumulative one starts afresh and clears the positive total, so a
                        // later cumulative channel does not stack onto an earlier bar. Example:
                        // cumulative values -2 then -3 give totals -2 and -5, so -5 becomes the
                        // candidate minimum.
                        if(cumulative != null && cumulative[n] == true) current = (prevNegative != null) ? prevNegative.add(value) : value;
                        else { current = value; prevPositive = null; }
                        prevNegative = current;
                    } else {
                        // Zero counts as positive here. Example: cumulative values 4 then 6 give
                        // totals 4 and 10, so 10 becomes the candidate maximum.
                        if(cumulative != null && cumulative[n] == true) current = (prevPositive != null) ? prevPositive.add(value) : value;
                        else { current = value; prevNegative = null; }
                        prevPositive = current;
                    }
                    // Every running total feeds the limits, not only the final one, so
                    // intermediate stack heights are covered as well.
                    if(Type.isNull(minValue) || Type.isNull(maxValue)) { minValue = maxValue = current; }
                    else { minValue = minValue.min(current); maxValue = maxValue.max(current); }
                }
            }
        }
        // When the running minimum is itself a tuple, the smallest of its members becomes the
        // scalar lower limit.
        if(minValue instanceof TupleData) minValue = (DataValue)Collections.min(((TupleData)minValue).values());
        // Likewise, the largest member of a tuple maximum becomes the upper limit.
        if(maxValue instanceof TupleData) maxValue = (DataValue)Collections.max(((TupleData)maxValue).values());
        return new DataValue[] { minValue, maxValue };
    }

    /**
     * Compute the total additional margin (both sides on a single axis) thickness.
     * If <code>dim</code> is the category axis, return <code>0</code>.
     * @param dim dimension scope
     * @param labelSizes label size matrix
     * @return minor margin bounds
     */

    protected
    float computeMinorMargin(int dim, float[][] labelSizes) {
        // The category axis gets no extra margin because BarMetrics already reserves a step-based
        // margin on that axis; other axes keep the inherited margin.
        return (dim == getCategoryAxis()) ? (float)0.0 : super.computeMinorMargin(dim, labelSizes);
    }

    /**
     * Create and return a chart context.
     * Sets the category axis and its default position.
     * @param data data helper
     * @param attr chart global attributes
     * @param axes axes
     * @param index chart sequence index
     * @return the new context or <code>null</code> on error
     */

    protected
    AxisFactory.AxisContext
    createContext(ChartData data, ChartAttributes attr, ChartAxes axes, short index)
    throws ChartException
    {
        // Records which dimension holds categories on the shared axes object, and overrides that
        // axis's default position, before the inherited context is built.
        axes.setCategoryAxis(getCategoryAxis());
        axes.getAxis(getCategoryAxis()).setDefaultPosition((float)-1.0);
        return super.createContext(data, attr, axes, index);
    }

    /**
     * Create a metrics helper.
     * @param axes axes
     * @param chartWidth total width
     * @param chartHeight total height
     * @param titleSize axis title dimensions
     * @param labelSize axis label dimensions
     * @param markerSize axis markers dimensions
     * @param axisOffset axis length offsets
     * @param labelOffset axis label offsets
     * @param markerOffset axis marker offset adjustments
     * @param symbolOffset data symbol offset adjustments
     * @param majorEdge major edge adjustments
     * @param minorEdge minor edge adjustments
     * @exception ChartException chart processing error
     * @return a new metrics helper, or <code>null</code> if failed
     */

    protected
    AxisFactory.AxisMetrics
    createMetrics(ChartAxes axes,
                  float chartWidth, float chartHeight,
                  float[] titleSize, float[] labelSize, float[] markerSize,
                  float[] axisOffset, float[] labelOffset, float[] markerOffset,
                  float[] symbolOffset, float[] majorEdge, float[] minorEdge)
    throws ChartException
    {
        // The metrics are always the bar-specific kind, which renderChart relies on when it casts
        // to BarMetrics for the group size; a new two-slot array is passed as the rotated-size
        // buffer.
        return new BarFactory.BarMetrics(axes, chartWidth, chartHeight, titleSize, labelSize, markerSize, axisOffset, labelOffset, markerOffset, symbolOffset, majorEdge, minorEdge, new float[2]);
    }

    /**
     * Draw the new chart.
     * @param context basic drawing settings
     * @param metrics basic size information
     * @param axes axis data
     * @param fillGrid flood-fill flag
     * @param drawAxes draw axes flag
     * @param drawLabel draw label flag
     * @param drawGrid draw grid flag
     * @param chart base chart interface
     * @return the base chart (no longer abstract)
     * @exception InvalidDataException bad data
     */

    protected
    Chart
    drawChart(AxisFactory.AxisContext context,
              AxisFactory.AxisMetrics metrics,
              ChartAxes axes,
              boolean fillGrid, boolean drawAxes, boolean drawLabel, boolean drawGrid,
              Chart chart)
    throws InvalidDataException
    {
        // Order matters: the inherited background and grid come first, then markers, then the
        // bars, and the axes last so axis lines sit over bar ends.
        super.drawChart(context, metrics, axes, fillGrid, drawAxes, drawLabel, drawGrid, chart);
        drawMarkers(((ImageChart)chart).getGraphics(), axes, metrics);
        renderChart(context, metrics, axes, chart);
        // The axes are redrawn over the bars only for non-isometric charts.
        if(!context.isometric) drawXYAxes(((ImageChart)chart).getGraphics(), axes, metrics, false, drawAxes, false, false);
        return chart;
    }

    /**
     * Draws the elements of the new chart.
     * @param context basic drawing settings
     * @param metrics basic size information
     * @param axes axis data
     * @param chart the new chart
     * @exception InvalidDataException bad data
     */

    protected
    void
    renderChart(AxisFactory.AxisContext context,
                AxisFactory.AxisMetrics metrics,
                ChartAxes axes, Chart chart)
    throws InvalidDataException
    {
        // Both values are dimension indices into per-axis arrays such as coreSize, rotSize and
        // plotOffset.
        int valueIndex = getValueAxis(); int barIndex = getCategoryAxis();

        // Point colours and paints start from the context and may be PaintValue sequences, which
        // are advanced once per channel below.
        Paint plotPointColor = context.plotPointColor;
        Paint plotPointPaint = context.plotPointPaint;
        if(plotPointColor == null) plotPointColor = Color.black;
        if(plotPointPaint == null) plotPointPaint = getDefaultPaint();
        // The starting values are kept so the colour sequences can be rewound in multi-series
        // mode.
        Paint firstPlotPointColor = plotPointColor;
        Paint firstPlotPointPaint = plotPointPaint;

        // Value-label colour and paint come from index 3 of the plot attributes, the same index
        // used later for value fonts and alignment.
        Paint plotValueColor = context.plot.getColor(3, false);
        if(plotValueColor == null) plotValueColor = Color.black;
        Paint plotValuePaint = context.plot.getPaint(3, false);
        Paint firstPlotValueColor = plotValueColor;
        Paint firstPlotValuePaint = plotValuePaint;

        // get axes
        ChartAxis valueAxis = axes.getAxis(valueIndex);
        ChartAxis barAxis = axes.getAxis(barIndex);

        // value end points
        DataValue minValue = valueAxis.getDataValue(0);
        DataValue maxValue = valueAxis.getDataValue(1);
        // The zero of the value type decides each value's sign; with no minimum there is no zero,
        // and every value is treated as positive below.
        DataValue zeroValue = (minValue != null) ? minValue.getType().zero() : null;

        // bar axis attributes
        AxisRenderAttributes bra = barAxis.getRender();
        int labelAlignment = bra.getAlignment(3);
        Paint labelColor = bra.getColor(3);
        Stroke path = bra.getStroke(2);

        // chart attributes
        Paint backPaint = context.attr.getBack().getDefaultPaint();

        // fetch various values
        Graphics2D g = ((ImageChart)chart).getGraphics();
        // coreSize is the plot length per dimension and plotOffset the margin before the first
        // group, both computed by the metrics.
        float[] coreSize = metrics.getCoreSize();
        float[] plotOffset = metrics.getPlotOffset();
        String dataGroup = axes.getDataGroup();
        // Index of the channel named label in the axes' data group; its value is exposed to
        // annotations under the key label.
        int labelChannel = context.data.getTypeIndex("label", dataGroup);
        // A shared, mutable map handed to annotate; it is rewritten for every tuple and channel,
        // so its content holds only for that channel's annotate calls.
        Map additionalValues = context.additionalValues;

        // set defaults
        if(labelColor == null) labelColor = Color.black;
        if(backPaint == null) backPaint = Color.white;

        // count the number of bar tracks
        int nonCumulativeBars = 0;
        // Each non-cumulative channel opens a new bar track within a group, while cumulative
        // channels stack onto the current track; tuple-typed channels always count as a track of
        // their own. Example: channels flagged non-cumulative, cumulative, non-cumulative give two
        // tracks.
        for(int channel = 0; channel < context.valueChannels.length; channel++) {
            if(!(context.summary.cumulative[channel]) || context.data.getType(context.valueChannels[channel]) instanceof TupleType) nonCumulativeBars++;
        }

        // compute approximate label size and angle
        float[] rotSize = metrics.getRotSize();
        // Fractional position where the value axis crosses, later scaled to the coordinate where
        // every stack starts.
        float translate = valueAxis.getPosition();
        float angle = barAxis.getLabelRotation();
        float valuex = -rotSize[0] / (float)2.0;

        // compute the bar dimensions
        float valuey = (float)0.0;
        float sliceRotHeight = rotSize[1] / context.summary.sequences;
        float sliceRotWidth = rotSize[0] / context.summary.sequences;
        // groupSize is one category step of the core length, and the gap fraction is taken on each
        // side of the group. Example: groupSize 60 with the default gap 0.25 gives gapSize 15 per
        // side.
        float groupSize = ((BarFactory.BarMetrics)metrics).getGroupSize();
        float gapSize = getGap(barAxis) * groupSize;
        // On a reversed value axis the crossing is mirrored before scaling, matching the mirrored
        // bar ends computed below.
        if(valueAxis.isReversedDefault()) translate = (float)1.0 - translate;
        translate *= coreSize[valueIndex];

        DataStream stream = context.data.getStream();

        int group = 0;
        // The length left after both gaps is split evenly across the bar tracks. Example:
        // groupSize 60 minus two gaps of 15 leaves 30, so 3 tracks give barSize 10.
        float barSize = (groupSize - gapSize * (float)2.0)/ nonCumulativeBars;

        Map channelAttributes = axes.getPlot().getChannelAttributes();
        boolean multiSeriesMode = isMultiSeriesMode(context.data, context.attr);

        // Bars and labels are buffered per tuple so the group order can be reversed for a reversed
        // category axis, and so every bar is drawn before any label.
        List tupleEntries = new ArrayList();
        List tupleLabels = new ArrayList();

        while(stream.hasNext()) {
            List entries = new ArrayList();
            List labels = new ArrayList();

            TupleData tuple = (TupleData)stream.next();
            // The stream index identifies the data point to annotate.
            long tupleIndex = stream.getIndex();
            // Multi-series mode rewinds the colour sequences at each tuple, so the n-th channel
            // takes the n-th colour in every group.
            if(multiSeriesMode == true) { // the color and paint set has to be repeated for each value sequence
                plotPointColor = firstPlotPointColor;
                plotPointPaint = firstPlotPointPaint;
                plotValueColor = firstPlotValueColor;
                plotValuePaint = firstPlotValuePaint;
            }

            // The instanceof test also skips the update when the map is null.
            if(additionalValues instanceof Map)
                additionalValues.put("label", tuple.getValue(labelChannel));

            List channelDrawingOrder = new ArrayList();

            // sum holds the running NEG and POS totals of the current stack as data values, and
            // pos holds their current end positions; both are indexed by NEG and POS.
            DataValue[] sum = new DataValue[2];
            float[] pos = new float[2];
            float[] beginValue = new float[context.valueChannels.length];
            float[] endValue = new float[context.valueChannels.length];
            // stack maps each channel to its bar track within the group.
            int[] stack = new int[context.valueChannels.length];
            int currStack = -1;
            Paint[] plotColors = new Paint[context.valueChannels.length];
            Paint[] plotPaints = new Paint[context.valueChannels.length];
            Paint[] valueColors = new Paint[context.valueChannels.length];
            Paint[] valuePaints = new Paint[context.valueChannels.length];
            boolean reverseValueAxis = valueAxis.isReversedDefault();
            TupleType[] valueType = new TupleType[context.valueChannels.length];
            Properties plotAnnotationProperties = context.plot.getAnnotationAttributes();
            Properties[] renderingAnnotationProperties = new Properties[context.valueChannels.length];
            // Final negative and positive totals of each stack, keyed by stack index, supply the
            // sum annotation value.
            Map negSum = new HashMap();
            Map posSum = new HashMap();

            // Colours at the start of this tuple, used to rewind the sequence per channel when not
            // in multi-series mode.
            Paint tuplePlotPointColor = plotPointColor;
            Paint tuplePlotPointPaint = plotPointPaint;
            Paint tuplePlotValueColor = plotValueColor;
            Paint tuplePlotValuePaint = plotValuePaint;

            // First pass over channels: compute stack positions, per-channel colours and value
            // formats, and the order in which channels will be drawn.
            for(int channel = 0; channel < context.valueChannels.length; channel++) {
                // Each channel restarts from the tuple's starting colour, so all channels in a
                // group share one colour and the sequence advances by one per group.
                if(multiSeriesMode == false) { // the color and paint set has to be repeated for each value
                    plotPointColor = tuplePlotPointColor;
                    plotPointPaint = tuplePlotPointPaint;
                    plotValueColor = tuplePlotValueColor;
                    plotValuePaint = tuplePlotValuePaint;
                }

                // value and ID
                int valueChannel = context.valueChannels[channel];
                String channelID = context.data.getID(valueChannel);

                boolean cumulative = context.summary.cumulative[channel];
                // Tuple-typed channels are never stacked, even when flagged cumulative.
                if(context.data.getType(context.valueChannels[channel]) instanceof TupleType) cumulative = false;

                // A non-cumulative channel closes the previous stack, saving its totals, and
                // starts a new stack at the axis crossing. A cumulative channel seen before any
                // non-cumulative one stays at stack index -1.
                if(!cumulative) {
                    if(currStack > -1) {
                        negSum.put(new Integer(currStack), sum[NEG]);
                        posSum.put(new Integer(currStack), sum[POS]);
                    }
                    currStack++; sum[NEG] = sum[POS] = null;
                    pos[POS] = pos[NEG] = translate;
                }
                stack[channel] = currStack;

                // process data value
                DataValue dataValue = tuple.getValue(valueChannel);
                if(!Type.isNull(dataValue)) {
                    // Tuple values are positioned later by drawBar from their own members, so only
                    // their draw order is recorded here.
                    if(dataValue instanceof TupleData) channelDrawingOrder.add(new Integer(channel));
                    else {
                        int sign = POS;
                        // Values equal to zero count as positive.
                        if(zeroValue != null) sign = (zeroValue.compareTo(dataValue) <= 0) ? POS : NEG;
                        // On a reversed value axis the slot is swapped, so the running total and
                        // position are kept on the opposite side.
                        if(reverseValueAxis) sign = 1 - sign;
                        // The value is added to its side's running total, and deinterpolate maps
                        // that total to a fraction of the value range, which is clamped to 0..1
                        // and scaled by the core length. Example: with a linear range of 0..100
                        // and a core length of 200, values 20 then 30 on one stack give totals 20
                        // and 50, so the second bar spans 40 to 100.
                        sum[sign] = (sum[sign] == null) ? dataValue : sum[sign].add(dataValue);
                        float rawEndValue = (float)sum[sign].deinterpolate(minValue, maxValue);
                        if(reverseValueAxis) rawEndValue = (float)1.0 - rawEndValue;
                        // Clamping keeps a bar inside the plot area when its total lies beyond the
                        // axis limits.
                        if(rawEndValue < (float)0.0) rawEndValue = (float)0.0;
                        else if(rawEndValue > (float)1.0) rawEndValue = (float)1.0;
                        // The bar begins where the previous bar on the same side ended, or at the
                        // crossing for a new stack, and its end becomes the next begin on that
                        // side.
                        beginValue[channel] = pos[sign];
                        endValue[channel] = rawEndValue * coreSize[valueIndex];
                        pos[sign] = endValue[channel];
                        try {
                            Integer channelIndex = new Integer(channel);
                            // Cumulative negative bars are inserted at the front, so they are
                            // drawn before all others and in reverse channel order; every other
                            // channel is appended.
                            if(cumulative == true && sign == NEG) channelDrawingOrder.add(0, channelIndex);
                            else channelDrawingOrder.add(channelIndex);
                        } catch(ArrayIndexOutOfBoundsException aioobe) {
                            System.err.println("BarFactory:createChart: Warning: Value for channel " + channel + " will not be drawn.");
                        }
                    }
                }

                // default colors
                plotColors[channel] = plotPointColor;
                plotPaints[channel] = plotPointPaint;
                valueColors[channel] = plotValueColor;
                valuePaints[channel] = plotValuePaint;

                // rotate the colors
                if(plotPointColor instanceof PaintValue) plotPointColor = ((PaintValue)plotPointColor).next();
                // Only PaintValue sequences advance; a plain Paint stays the same for every
                // channel.
                if(plotPointPaint instanceof PaintValue) plotPointPaint = ((PaintValue)plotPointPaint).next();
                if(plotValueColor instanceof PaintValue) plotValueColor = ((PaintValue)plotValueColor).next();
                if(plotValuePaint instanceof PaintValue) plotValuePaint = ((PaintValue)plotValuePaint).next();

                // prepare the date format and save the value format type
                String valueFormat = null;
                // Per-channel render attributes can override the plot's value format and supply
                // annotation properties for the channel.
                ChannelAttributes ca = (ChannelAttributes)channelAttributes.get(channelID);
                if(ca != null) {
                    DataRenderAttributes dra = (DataRenderAttributes)ca.getRender();
                    if(dra != null) {
                        valueFormat = dra.getValueFormat();
                        renderingAnnotationProperties[channel] = dra.getAnnotationAttributes();
                    }
                }
                // Without any format the context's default value type is used; a null type later
                // suppresses this channel's label.
                if(valueFormat == null) valueFormat = context.plot.getValueFormat();
                TupleType streamType = (TupleType)context.data.getType();
                if(valueFormat != null) valueType[channel] = createFormat(streamType, valueFormat, context.additionalValues);
                else valueType[channel] = context.valueType;
            }

            // The last open stack is saved here, since stacks are otherwise saved only when a new
            // one starts.
            if(currStack > -1) {
                negSum.put(new Integer(currStack), sum[NEG]);
                posSum.put(new Integer(currStack), sum[POS]);
            }

            // Stack of the previously drawn channel, used to accumulate the abs annotation value
            // and to find the first bar of a stack.
            int prevStack = -1;
            Iterator it = channelDrawingOrder.iterator();
            // The iterator runs one step ahead so the loop knows the next channel to be drawn,
            // which the last-positive-bar test for labels needs.
            int nextChannelIndex = (it.hasNext() == true) ? ((Integer)it.next()).intValue() : -1;
            while(nextChannelIndex != -1) {
                int channelIndex = nextChannelIndex;
                nextChannelIndex = (it.hasNext() == true) ? ((Integer)it.next()).intValue() : -1;

                // value and ID
                int valueChannel = context.valueChannels[channelIndex];
                String channelID = context.data.getID(valueChannel);
                DataValue dataValue = tuple.getValue(valueChannel);

                // hide this channel if necessary
                boolean hidden = context.summary.hidden[channelIndex];
                boolean cumulative = context.summary.cumulative[channelIndex];

                // determine the measured levels to be used in the annotation
                if(additionalValues instanceof Map) {
                    String channelName = axes.getPlot().getName(context.data.getID(valueChannel));
                    additionalValues.put("name", channelName);
                    additionalValues.put("value", dataValue);
                    DataValue sumVal = null;
                    // The side is judged by drawing direction, so a bar that ends before it begins
                    // takes the negative total.
                    if(endValue[channelIndex] < beginValue[channelIndex]) sumVal = (DataValue)negSum.get(new Integer(stack[channelIndex]));
                    else sumVal = (DataValue)posSum.get(new Integer(stack[channelIndex]));
                    additionalValues.put("sum", sumVal);
                    DataValue absVal = (DataValue)additionalValues.get("abs");
                    if(stack[channelIndex] == prevStack) {
                        if(absVal != null) absVal = absVal.add(dataValue.abs());
                        else absVal = dataValue.abs();
                    } else absVal = dataValue.abs();
                    additionalValues.put("abs", absVal);
                }

                // retrieve symbol attributes
                Paint color = null;
                Paint paint = null;
                Stroke stroke = null;
                ChannelAttributes ca = (ChannelAttributes)channelAttributes.get(channelID);
                // Index 1 of the channel's render attributes supplies the bar's own colour, paint
                // and stroke; any left null are filled in below.
                if(ca != null) {
                    LineRenderAttributes cra = (LineRenderAttributes)ca.getRender();
                    if(cra != null) {
                        color = cra.getColor(1);
                        paint = cra.getPaint(1);
                        stroke = cra.getStroke(1);
                    }
                }

                // process color channel directives (if any) by overriding
                // color, paint, and symbol attributes
                if(color == null && context.colorChannels.length > 0) {
                    int colorChannel = (channelIndex < context.colorChannels.length) ? channelIndex : context.lastPlotColorChannel;
                    if(colorChannel >= 0) {
                        PaintValue colorData = (PaintValue)((context.colorChannelTypes.length > channelIndex && context.colorChannelTypes[channelIndex] != null) ? tuple.getValue(context.colorChannels[colorChannel], context.colorChannelTypes[channelIndex]) : (DataValue)null);
                        color = (colorData != null) ? (Paint)colorData : null;
                    }
                }

                // process paint channel directives (if any) by overriding paint and symbol attributes
                if(paint == null && context.paintChannels.length > 0) {
                    int paintChannel = (channelIndex < context.paintChannels.length) ? channelIndex : context.lastPlotPaintChannel;
                    if(paintChannel >= 0) {
                        PaintValue paintData = (PaintValue)((context.paintChannelTypes.length > channelIndex && context.paintChannelTypes[channelIndex] != null) ? tuple.getValue(context.paintChannels[paintChannel], context.paintChannelTypes[channelIndex]) : (DataValue)null);
                        paint = (paintData != null) ? (Paint)paintData : null;
                    }
                }

                // now for the default preferences
                if(color == null) color = plotColors[channelIndex];
                if(paint == null) paint = plotPaints[channelIndex];

                // annotate content, if necessary
                if(paint != null)
                    paint = annotate(paint, tuple, tupleIndex, valueChannel, context.index,
                                     (channelIndex < context.urlChannels.length) ? context.urlChannels[channelIndex] : -1,
                                     (channelIndex < context.altChannels.length) ? context.altChannels[channelIndex] : -1,
                                     context.urlChannelType, plotAnnotationProperties, renderingAnnotationProperties[channelIndex], additionalValues, (TupleType)context.data.getType());

                // shade turns the single paint into the set of face paints handed on to the bar
                // drawing hook.
                Paint[] paints = shade(paint);

                // default stroke
                if(stroke == null) stroke = context.plotPointStroke;
                // The stroke falls back from the channel to the plot and then to the class
                // default; its width serves as the border width and as the label padding.
                if(stroke == null) stroke = STROKE;
                float borderWidth = RenderAttributes.getStrokeWidth(stroke);

                // Each member of a tuple value becomes its own bar, and the track width is split
                // among the members. Bar index stack*members+n places them side by side. Example:
                // stack 1 with 3 members gives bars 3, 4 and 5, each one third of barSize wide.
                if(dataValue instanceof TupleData) {
                    TupleData tupleDataValue = (TupleData)dataValue;
                    int members = tupleDataValue.getSize();
                    for(int n = 0; n < members; n++) {
                         // In tuple mode, beginValue carries the crossing and size the full core
                         // length, and the limits are swapped on a reversed value axis; drawBar
                         // turns the member value into an end position. Hidden tuple entries are
                         // still recorded, and drawBar skips them.
                         entries.add(new BarEntry(true, color, paints, stroke, group, stack[channelIndex] * members + n, plotOffset[barIndex], groupSize, barSize / members, gapSize, borderWidth, translate, coreSize[valueIndex], rotSize[0], rotSize[1], tupleDataValue.getValue(n), reverseValueAxis ? maxValue : minValue, reverseValueAxis ? minValue : maxValue, hidden));

                    }
                } else if(dataValue != null && hidden == false) {
                    // A scalar bar carries its precomputed begin and end positions; hidden
                    // channels get no entry at all.
                    entries.add(new BarEntry(false, color, paints, stroke, group, stack[channelIndex], plotOffset[barIndex], groupSize, barSize, gapSize, borderWidth, beginValue[channelIndex], endValue[channelIndex], rotSize[0], rotSize[1], null, null, null, false));

                }

                // From here channelIndex is one past the current channel, so the current channel
                // is addressed as channelIndex - 1, and channelIndex alone names the channel that
                // follows it in channel order.
                channelIndex++;
                // Hidden channels and channels without a value type get no label, but still update
                // prevStack.
                if(valueType[channelIndex - 1] == null || hidden == true) { prevStack = stack[channelIndex - 1]; continue; }

                // process value annotation
                Paint valueColor = null;
                Paint valuePaint = null;
                Font valueFont = null;
                int valueAlignment = 0;
                // Label attributes come from index 3 of the channel's render attributes; the
                // colour and paint are read only when the channel sets its own.
                ca = (ChannelAttributes)channelAttributes.get(channelID);
                if(ca != null) {
                    LineRenderAttributes cra = (LineRenderAttributes)ca.getRender();
                    if(cra != null) {
                        if(cra.getColor() != null) valueColor = cra.getColor(3, false);
                        if(cra.getPaint() != null) valuePaint = cra.getPaint(3, false);
                        valueFont = cra.getFont(3, true);
                        valueAlignment = cra.getAlignment(3, true);
                    }
                }

                // apply defaults as necessary
                if(valueColor == null) valueColor = valueColors[channelIndex - 1];
                if(valuePaint == null) valuePaint = valuePaints[channelIndex - 1];
                if(valueFont == null) valueFont = context.plotValueFont;
                if(valueFont == null) valueFont = FONT;
                // An alignment of 0 means unset, so the plot's alignment is tried next and a
                // computed default after that.
                if(valueAlignment == 0) valueAlignment = context.plot.getAlignment(3);

                // annotate content, if necessary
                if(valueColor != null)
                    valueColor = annotate(valueColor, tuple, tupleIndex, valueChannel, context.index,
                                          (channelIndex - 1 < context.urlChannels.length) ? context.urlChannels[channelIndex - 1] : -1,
                                          (channelIndex - 1 < context.altChannels.length) ? context.altChannels[channelIndex - 1] : -1,
                                          context.urlChannelType, plotAnnotationProperties, renderingAnnotationProperties[channelIndex -1], additionalValues, (TupleType)context.data.getType());
                // Value colour and paint are annotated with the same url and alt channels as the
                // bar.
                if(valuePaint != null)
                    valuePaint = annotate(valuePaint, tuple, tupleIndex, valueChannel, context.index,
                                          (channelIndex - 1 < context.urlChannels.length) ? context.urlChannels[channelIndex - 1] : -1,
                                          (channelIndex - 1 < context.altChannels.length) ? context.altChannels[channelIndex - 1] : -1,
                                          context.urlChannelType, plotAnnotationProperties, renderingAnnotationProperties[channelIndex -1], additionalValues, (TupleType)context.data.getType());

                // construct value and draw
                String stringValue;
                // The label text is the whole tuple formatted by the channel's value type; a
                // formatting failure yields no text instead of aborting the chart.
                try { stringValue = Strings.nullify(valueType[channelIndex - 1].toData(tuple)); }
                catch(InvalidDataException de) { stringValue = null; }
                // The default alignment is 64 when this channel or the next channel in order is
                // cumulative, otherwise 128; the 128 bit marks a label placed outside the bar.
                if(valueAlignment == 0) valueAlignment = (cumulative || (channelIndex - 1 < context.valueChannels.length - 1 && context.summary.cumulative[channelIndex]) == true) ? 64 : 128; boolean outsideLabel = (valueAlignment & 128) != 0;
                // An outside label is kept only at the outer end of a stack: on the first negative
                // bar of a stack, or on a positive bar whose successor in draw order is missing or
                // not cumulative. Example: a positive stack of three cumulative channels labels
                // only its top bar. Inside labels are always kept.
                boolean firstNegativeBar = ((endValue[channelIndex - 1] < beginValue[channelIndex - 1]) && stack[channelIndex - 1] != prevStack);
                boolean lastPositiveBar = ((endValue[channelIndex - 1] >= beginValue[channelIndex - 1]) && (nextChannelIndex == -1 || context.summary.cumulative[nextChannelIndex] != true));
                if(outsideLabel == false || firstNegativeBar == true || lastPositiveBar == true)
                    labels.add(new BarLabel(valueColor, valuePaint, valueFont, stringValue, metrics, group, stack[channelIndex - 1], groupSize, barSize, gapSize, beginValue[channelIndex - 1], endValue[channelIndex - 1], valueAlignment, borderWidth));
                prevStack = stack[channelIndex - 1];
            }
            group++;
            // Each tuple's entries and labels form one group, in stream order.
            tupleEntries.add(entries);
            tupleLabels.add(labels);
        }

        // A reversed category axis reverses the group lists, and each stored group index is
        // mirrored at draw time against groupMaxInd, so groups run from the far end.
        boolean reverse = barAxis.isReversedDefault();
        if(reverse == true) {
            Collections.reverse(tupleEntries);
            Collections.reverse(tupleLabels);
        }
        // With no groups this is -1, and the drawing loops below do nothing.
        int groupMaxInd = tupleEntries.size() - 1;

        // Every bar of every group is drawn before any label.
        for(Iterator tupleEntryIt = tupleEntries.iterator(); tupleEntryIt.hasNext();) {
            List entries = (List)tupleEntryIt.next();
            for(Iterator it = entries.iterator(); it.hasNext();) {  
                BarEntry e = (BarEntry)it.next();
                int groupInd = (reverse == true) ? (groupMaxInd - e.group) : e.group;
                // The data-aware overload resolves tuple members and hidden state before calling
                // the subclass hook.
                drawBar(g, e.tupleMode, e.color, e.paints, e.stroke, groupInd, e.bar,
                        e.zero, e.groupWidth, e.barSize, e.gapSize, e.borderWidth,
                        e.beginValue, e.size, e.rotWidth, e.rotHeight,
                        e.dataValue, e.minValue, e.maxValue, e.hidden);
            }
        }

        // Labels are drawn in a second pass so they are painted over every bar.
        for(Iterator tupleLabelIt = tupleLabels.iterator(); tupleLabelIt.hasNext();) {
            List labels = (List)tupleLabelIt.next();
            for(Iterator it = labels.iterator(); it.hasNext();) {  
                BarLabel l = (BarLabel)it.next();
                int groupInd = (reverse == true) ? (groupMaxInd - l.group) : l.group;
                drawValue(g, l.color, l.paint, l.font, l.label, l.info, groupInd, l.bar, l.groupWidth, l.barSize, l.gapSize, l.beginValue, l.endValue, l.alignment, l.padding);
            }
        }
    }

    /**
     * Computes the ideal chart size using the value axis steps and the element count on the category axis.
     */

    protected
    float[]
    getIdealSize(ChartAxes axes, int elements, int channels, float[] labelOffsets,
                 float[][] titleSizes, float[][] labelSizes, float[][] markerSizes, float[] markerOffsets)
    {
        // Steps are indexed by dimension in a three-slot array: the value axis uses its tick
        // steps, the category axis uses one step per element, and the remaining slot stays 0.
        int v = getValueAxis();
        int e = getCategoryAxis();
        float[] steps = new float[3];
        steps[v] = axes.getAxis(v).getSteps();
        steps[e] = elements;
        return getIdealSize(axes, steps, labelOffsets, titleSizes, labelSizes, markerSizes, markerOffsets);
    }

    /**
     * By default, only the value axis has grid lines.
     * @param axis background axis
     * @return grid line flag
     */

    protected
    boolean
    hasGridLines(ChartAxis axis) {
        // An explicit axis setting wins; otherwise only non-category axes get grid lines.
        Boolean hasGridLines = axis.hasGridLines();
        if(hasGridLines == null) {
            axis.getDim();
            boolean isCategory = (axis.getAxes().getAxis(getCategoryAxis()) == axis);
            hasGridLines = new Boolean(!isCategory);
        }
        return hasGridLines.booleanValue();
    }

    /**
     * This decides if the graph can be used without explicit labels.
     * By default, the category axis is automatically labeled.
     * @param axis background axis
     * @return silence flag
     */

    protected
    boolean
    isSilent(ChartAxis axis) {
        // An explicit silence flag wins, and value axes are never silent by default.
        Boolean isSilent = axis.isSilent();
        if(isSilent != null) return isSilent.booleanValue();
        boolean isCategory = (axis.getAxes().getAxis(getCategoryAxis()) == axis);
        if(isCategory == false) return false;
        // A category axis is silent unless its step value has an enumerated type; a missing step
        // value also makes it silent.
        DataValue stepValue = axis.getDataValue(2);
        try {
            Type stepType = (stepValue != null) ? stepValue.getType() : null;
            return !(stepType instanceof EnumType);
        } catch(InvalidDataException de) {
            System.err.println("BarFactory:isSilent:Warning:" + de);
            return false;
        }
    }

    /**
     * Resolves the main axis end-points.
     * @param summary summary information
     * @return end-point limits data array
     */

    protected
    DataValue[][]
    resolveLimits(ChartDataSummary summary)
    {
        // Indexed [dimension][min, max], so both axis indices must be 0 or 1. Entries stay null
        // when the summary has no values or resolution fails partway.
        DataValue[][] returnValue = new DataValue[2][2];

        try {
         int v = getValueAxis();
         int e = getCategoryAxis();
          // The value range is widened by one unit on each side, without crossing zero, then
          // snapped outward to whole units. Example: with a unit of 10, data 3..47 becomes -7..57,
          // is clamped to 0..57, and snaps to 0..60.
          if(Type.isNull(summary.minValue) == false && Type.isNull(summary.maxValue) == false) {
                DataValue unit = summary.minValue.unit(summary.maxValue, 0.0);
                DataValue zeroValue = summary.minValue.getType().zero();
                DataValue minValue = summary.minValue.sub(unit);
                DataValue maxValue = summary.maxValue.add(unit);
                if(minValue instanceof CalendarData) {
                    CalendarData calendarData = (CalendarData)minValue;
                    calendarData.getCalendar();
                    calendarData = (CalendarData)maxValue;
                    calendarData.getCalendar();
                }
                // When all data lies on one side of zero, the padded limit on that side stops at
                // zero.
                if(summary.minValue.compareTo(zeroValue) >= 0 && minValue.compareTo(zeroValue) < 0) minValue = zeroValue;
                if(summary.maxValue.compareTo(zeroValue) <= 0 && maxValue.compareTo(zeroValue) > 0) maxValue = zeroValue;
                returnValue[v][0] = minValue.floor(unit);
                returnValue[v][1] = maxValue.ceil(unit);
            }

            // string or numeric dimension data is not yet available?
            // simply make something up:
            NumberType type = (summary.labelType != null) ? summary.labelType : new FloatType();
            // The category axis spans element indices 0..elements-1 with step 1, using the label
            // type when known; Math.max keeps an empty summary at 0..0.
            float max = Math.max(0, summary.elements - 1);
            returnValue[e][0] = new FloatData(type, (float)0.0);
            returnValue[e][1] = new FloatData(type, max);
            ChartAxis categoryAxis = summary.axes.getAxis(e);
            categoryAxis.setDataValue(2, new FloatData(type, (float)1.0), true);
        } catch(Exception e) {
            // Any failure is logged, and the partly filled limits are returned.
            System.err.println("BarFactory:resolveLimits:Warning:Limit value resolvation failed:" + Strings.toString(e));
        }

        return returnValue;
    }

    /**
     * Draws a bar entry; in tuple mode the end value is computed from the data value.
     * @return the end value of the drawn bar
     */

    protected
    float
    drawBar(Graphics2D g,
            boolean tupleMode,
            Paint color, Paint[] paints, Stroke stroke,
            int group, int bar, float zero,
            float groupWidth, float barSize, float gapSize,
            float borderWidth, float beginValue, float size,
            float rotWidth, float rotHeight, DataValue dataValue,
            DataValue minValue, DataValue maxValue, boolean hidden)
    {
        // The stroke is set on the shared graphics and stays set after the call.
        if(stroke != null) g.setStroke(stroke);
        try {
            // endValue defaults to size, which for scalar entries is already the bar's end
            // position.
            float endValue = size;
            boolean outOfBounds = false;
            if(tupleMode == true) {
                // In tuple mode size is the core length, so the member value is mapped into the
                // limits, clamped, and scaled. Example: a fraction of 0.4 on a core length of 200
                // ends at 80.
                float rawEndValue = (float)dataValue.deinterpolate(minValue, maxValue);
                endValue = ((rawEndValue < (float)0.0) ? (float)0.0 : ((rawEndValue > (float)1.0) ? (float)1.0 : rawEndValue)) * size;
                // A member outside the limits whose clamped end equals the begin would give a
                // zero-length bar, so it is not drawn.
                if((rawEndValue < (float)0.0 || rawEndValue > (float)1.0) && beginValue == endValue) outOfBounds = true;
            }
            if(hidden == false && outOfBounds == false) {
                drawBar(g, color, paints, group, bar, zero, groupWidth, barSize, gapSize, borderWidth, beginValue, endValue, rotWidth, rotHeight);
            }
            // The end is returned so a caller can continue from it; if an exception occurs first,
            // a warning is printed and the original begin is returned.
            beginValue = endValue;
        } catch(Exception e) {
            System.err.println("BarFactory:drawBar:Warning:Bar not drawn:" + Strings.toString(e));
        }
        return beginValue;
    }

    /**
     * Fills a bar face and, for a non-zero offset, its sheared top and side faces.
     */

    protected
    void
    drawBar(Graphics2D g, Paint[] paint,
            float x1, float y1,
            float x2, float y2,
            float dx, float dy)
    {
        // The current transform is saved so it can be restored after each sheared face.
        AffineTransform m = g.getTransform();
        GeneralPath path = new GeneralPath();

        // The rectangle shifted by (dx, dy) is filled with paint[1]; the faces below join its
        // edges to the unshifted rectangle.
        float x1shear = x1 + dx;
        float y1shear = y1 + dy;
        float x2shear = x2 + dx;
        float y2shear = y2 + dy;

        if(paint != null) {
            path.moveTo(x1shear, y1shear);
            path.lineTo(x2shear, y1shear);
            path.lineTo(x2shear, y2shear);
            path.lineTo(x1shear, y2shear);
            path.closePath();
            g.setPaint((Paint)paint[1]);
            g.fill(path);
        }

        // The dy face is a parallelogram of width x2-x1, built at the origin, moved to the edge at
        // the larger y, and sheared by dx/dy so its far edge meets the shifted rectangle; it is
        // filled with paint[0]. Example: dx 4 and dy 8 shear by 0.5, so the far edge at height 8
        // moves 4 along x.
        if(dy != (float)0 && paint != null) {
            float w = x2 - x1;
            path.reset();
            path.moveTo((float)0, (float)0);
            path.lineTo((float)0, dy);
            path.lineTo(w, dy);
            path.lineTo(w, (float)0);
            path.closePath();
            g.translate((double)x1, (y2 > y1) ? (double)y2 : (double)y1);
            g.shear((float)(dx / dy), (float)0);
            g.setPaint((Paint)paint[0]);
            g.fill(path);
            g.setTransform(m);
        }

        // The dx face has height y2-y1. It is moved to the edge at the larger x and sheared
        // vertically by dy/dx so its far edge meets the shifted rectangle, then filled with
        // paint[2].
        if(dx != (float)0 && paint != null) {
            float h = y2 - y1;
            path.reset();
            path.moveTo((float)0, (float)0);
            path.lineTo(dx, (float)0);
            path.lineTo(dx, h);
            path.lineTo((float)0, h);
            path.closePath();
            g.translate((x2 > x1) ? (double)x2 : (double)x1, (double)y1);
            g.shear((float)0, dy / dx);
            g.setPaint((Paint)paint[2]);
            g.fill(path);
            g.setTransform(m);
        }

        g.setPaint((Paint)Color.yellow);
    }

    /**
     * Return the size of the gap between bars in bar series.
     * @param axis reference axis
     * @return the gap size (category axis length fraction)
     */

    protected static
    float
    getGap(ChartAxis axis)
    {
        // The axis gap is a percentage of the group, divided by 200 because it applies on both
        // sides: 50 gives 0.25 per side. The result is clamped to 0..0.5, and 0.25 is used when
        // the gap is unset.
        Number gapValue = axis.getGap();
        float gap = (gapValue != null) ? gapValue.floatValue() / (float)200 : (float)0.25;
        if(gap < (float)0) gap = (float)0;
        else if(gap > 0.5) gap = (float)0.5;
        return gap;
    }

    /** Axis metrics for bar and column charts. */

    public class BarMetrics
    extends AxisFactory.AxisMetrics {

        /**
         * Category axis whose step count sets the group spacing in every metric below.
         */
        protected ChartAxis categoryAxis;

        /**
         * Constructor.
         * @param axes axes
         * @param chartWidth total width
         * @param chartHeight total height
         * @param titleSize axis title dimensions
         * @param labelSize axis label dimensions
         * @param markerSize axis markers dimensions
         * @param axisOffset axis length offsets
         * @param labelOffset axis label offsets
         * @param markerOffset axis marker offset adjustments
         * @param symbolOffset data symbol offset adjustments
         * @param majorEdge major edge adjustments
         * @param minorEdge minor edge adjustments
         */

        public BarMetrics(ChartAxes axes,
                          float chartWidth, float chartHeight,
                          float[] titleSize, float[] labelSize, float[] markerSize,
                          float[] axisOffset, float[] labelOffset, float[] markerOffset,
                          float[] symbolOffset, float[] majorEdge, float[] minorEdge, float[] rotSize)
        {
            // The category axis is assigned before init because the overridden methods in this
            // class read it.
            super(chartWidth, chartHeight);
            this.categoryAxis = axes.getAxis(BarFactory.this.getCategoryAxis());
            this.init(axes, titleSize, labelSize, markerSize, axisOffset, labelOffset, markerOffset, symbolOffset, majorEdge, minorEdge, rotSize);
        }

        /**
         * Compute the core chart size of dimension <code>dim</code>.
         * The category axis reserves a margin of one step; other dimensions get no margin.
         * @param dim dimension
         */

        protected
        void
        computeCoreSize(int dim)
        {
            // On the category axis one step's worth of length is held back and split into two half
            // margins. Example: a length of 600 with 5 steps reserves 100, giving an offset of 50
            // and a core of 500.
            float plotSize = getRotSize(dim);
            float marginSize = (dim == BarFactory.this.getCategoryAxis()) ? plotSize / (categoryAxis.getSteps()  + (float)1.0) : (float)0.0;
            M_plotOffset[dim] = marginSize / (float)2.0;
            M_coreSize[dim] = plotSize - marginSize;
        }

        /**
         * Initialize a set of axis project box locator parameters.
         * @param coreSize core size array
         */

        public
        void
        setCoreSize(float[] coreSize)
        {
            // The plot offset is half a step of the given category length; with no steps the core
            // collapses to 0 and the offset is half the given length. Example: a core of 500 with
            // 5 steps gives an offset of 50.
            float steps = categoryAxis.getSteps();
            int ea = BarFactory.this.getCategoryAxis();
            float offset = (steps > (float)0) ? coreSize[ea] / (steps  * (float)2.0) : coreSize[ea] / (float)2.0;
            if(steps <= (float)0) coreSize[ea] = (float)0.0;
            super.setCoreSize(coreSize);
            setPlotOffset(ea, offset, true);
        }

        /**
         * Get the effective group box width measuring the spacing between two consecutive tics.
         * @return the group size
         */

        public
        float
        getGroupSize()
        {
            // One step's share of the category core, the width available to a group; with no steps
            // it falls back to twice the plot offset. Example: a core of 500 over 5 steps gives
            // 100.
            float steps = categoryAxis.getSteps();
            int ea = BarFactory.this.getCategoryAxis();
            return (steps > (float)0) ? M_coreSize[ea] / steps : M_plotOffset[ea] * (float)2.0;
        }
    }

    /**
     * Snapshot of one bar to draw later, holding exactly the arguments the data-aware drawBar
     * overload takes; the paints array is copied, so later changes to the caller's array do not
     * reach the entry.
     */
    protected class BarEntry {

        boolean tupleMode;
        Paint color;
        Paint[] paints;
        Stroke stroke;
        int group;
        int bar;
        float zero;
        float groupWidth;
        float barSize;
        float gapSize;
        float borderWidth;
        float beginValue;
        float size;
        float rotWidth;
        float rotHeight;
        DataValue dataValue;
        DataValue minValue;
        DataValue maxValue;
        boolean hidden;

        BarEntry(boolean tupleMode, Paint color, Paint[] paints, Stroke stroke, int group, int bar,
                 float zero, float groupWidth, float barSize, float gapSize, float borderWidth, float beginValue,
                 float size, float rotWidth, float rotHeight, DataValue dataValue,
                 DataValue minValue, DataValue maxValue, boolean hidden)
        {
            this.tupleMode = tupleMode;
            this.color = color;
            this.stroke = stroke;
            this.group = group; // group is wrong here. (preordering)
            this.bar = bar;
            this.zero = zero;
            this.groupWidth = groupWidth;
            this.barSize = barSize;
            this.gapSize = gapSize;
            this.borderWidth = borderWidth;
            this.beginValue = beginValue;
            this.size = size;
            this.rotWidth = rotWidth;
            this.rotHeight = rotHeight;
            this.dataValue = dataValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.hidden = hidden;
            // A null paint set leaves the field null.
            if(paints != null) {
                this.paints = new Paint[paints.length];
                for(int i = 0; i < paints.length; i++) this.paints[i] = paints[i];
            }
        }
    }

    /**
     * Snapshot of one value label with the arguments of drawValue, buffered so labels are drawn
     * after all bars; padding carries the bar's border width.
     */
    protected class BarLabel {

        Paint color;
        Paint paint;
        Font font;
        String label;
        AxisFactory.AxisMetrics info;
        int group;
        int bar;
        float groupWidth;
        float barSize;
        float gapSize;
        float beginValue;
        float endValue;
        int alignment;
        float padding;

        BarLabel(Paint color, Paint paint, Font font, String label, AxisFactory.AxisMetrics info, int group, int bar,
                 float groupWidth, float barSize, float gapSize, float beginValue, float endValue, int alignment, float padding)
        {
            this.color = color;
            this.paint = paint;
            this.font = font;
            this.label = label;
            this.info = info;
            this.group = group;
            this.bar = bar;
            this.groupWidth = groupWidth;
            this.barSize = barSize;
            this.gapSize = gapSize;
            this.beginValue = beginValue;
            this.endValue = endValue;
            this.alignment = alignment;
            this.padding = padding;
        }
    }

}
