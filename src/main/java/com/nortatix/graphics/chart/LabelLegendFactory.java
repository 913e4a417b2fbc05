/*
 * Builds, sizes and draws a chart legend with one entry per series or per data item, each a small
 * symbol beside a text label. createContext walks every axes group, resolves the chart type and
 * the default paints, strokes and shapes, and reads the matching data channels. It collects
 * LabelLegendEntry objects into a LabelLegendContext, together with the running label bounds, the
 * largest symbol size, the gap and the legend paints. createMetrics turns that context and any
 * requested width and height into a column count, row and column sizes, margins and a label offset
 * held in LabelLegendMetrics, shrinking the ideal sizes to fit unless the font is not scalable.
 * createChart takes both results, fills and outlines the background, and hands each entry to
 * drawLegend at its grid cell, row by row.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.URLType;
import com.nortatix.data.stream.DataStream;
import com.nortatix.graphics.IndirectAnnotatedPaint;
import com.nortatix.graphics.LabelRenderer;
import com.nortatix.graphics.PaintScale;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.Scalable;
import com.nortatix.graphics.ShapeScale;
import com.nortatix.graphics.data.PaintValue;
import com.nortatix.graphics.data.StrokeType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A legend factory that draws a symbol and a text label for each
 * series or data item of the chart.
 *
 * <p>In multi series mode the labels come from the plot's channel
 * names, otherwise from the label channel of each data item.
 *
 * @see ChartFactory
 */
public class LabelLegendFactory extends LegendFactory {

    /**
     * Used when the chart does not explicitly set this
     * value.
     */
    public static final int DEFAULT_GAP = 20;

    /** The series name */
    public static final String SERIES_NAME = "Series ";

    /** The label name */
    public static final String LABEL_NAME = "Value ";

    /**
     * Creates an instance of this object.
     */
    public LabelLegendFactory() {
        super();
    }

    /**
     * Creates a copy of the given factory.
     */
    public LabelLegendFactory(LabelLegendFactory factory) {
        // Copies through the superclass copy constructor only; every field declared in this class
        // is a static constant, so nothing else needs copying.
        super(factory);
    }
    /**
     * @algorithm Find any specific settings from the render
     * attributes. For each ChartAxes: (a) In multi series mode, add
     * one LabelLegendEntry per value channel, named by the plot's
     * channel name, skipping any "href" or "alt" property that the
     * plot has when the data has url or alt channels. (b) Otherwise
     * add one LabelLegendEntry per data item, named by its label
     * value and annotated the same way as the value data.
     * Return a new LabelLegendContext.
     */
    public ChartFactory.ChartContext createContext(ChartData data,
                                                   ChartAttributes attr) 
        throws ChartException {
        // Decides which path runs for every axes group below: one entry per value channel when
        // true, one entry per data item when false.
        boolean multiSeriesMode = isMultiSeriesMode(data, attr);

        // Plot settings for the whole chart; besides the font fallback, the same plot supplies the
        // paint, color and shape scales when an axes group has none of its own.
        PlotRenderAttributes plot = attr.getPlot ();
        LegendAttributes lg = attr.getLegend();
        // The legend and its render settings may be absent; every use of lg and lra below is
        // guarded, and the defaults then apply: alignment 0, orientation derived from it, font
        // from the plot.
        LegendRenderAttributes lra = lg != null ? lg.getRender () : null;
        // Back settings supply the fallback fill paint and outline color of the legend after the
        // loop.
        BackRenderAttributes bra = attr.getBack ();
        URL urlContext = attr.getURLContext();
        URLType urlType = new URLType (null, null, null, urlContext);
        TupleType st = null;
        // The data type must be a TupleType; a failure to read it is rethrown as a ChartException
        // carrying the original exception's text.
        try {
            st = (TupleType) data.getType ();
        } catch( InvalidDataException ide ) {
            throw new ChartException (""+ide);
        }
        // Array of ChartAxess 
        List axesList = attr.getAxes();

        // Current ChartAxes
        ChartAxes axes;

        // Number of charts
        int charts = axesList.size();

        // Legend Alignment
        int alignment = 0;

        // Legend Orientation
        int orientation = 0;
        
        // Label Font
        Font labelFont = null;
        
        // Channel properties of current ChartAxes
        Map channelAttributes;
        
        // Alignment and label font are taken from the legend's render settings only when those
        // exist.
        if (lra != null) {
            alignment = lra.getAlignment   (3);
            labelFont = lra.getFont(2);
        }
        // An orientation of 0 means none was set; it is then replaced by 3 when the alignment
        // counts as vertical and by 12 otherwise, and createMetrics reads its horizontal and
        // vertical parts from that value.
        if (lg != null) {
            orientation = lg.getOrientation ();
        }

        // default orientation handling
        if (orientation == 0)
            orientation = RenderAttributes.isVertical (alignment) 
                        ? 3 
                        : 12;

        // The label font falls back from the legend, to the plot, to the class-wide FONT, so
        // labelFont is not null after this; createMetrics relies on that when it reads the font
        // size for the default label offset.
        if (labelFont == null) labelFont = plot.getFont(0);
        if (labelFont == null) labelFont = FONT;
                
        // The gap starts at DEFAULT_GAP (20). A gap set on the legend wins outright: it is copied
        // now and useDefaultGap turns true, which blocks the override after the loop. Without one,
        // the first axis gap found is adopted, and the loop sets useDefaultGap if a later axis
        // disagrees. Example: axis gaps 10 and 10 give a gap of 10; gaps 10 and 30 leave it at 20.
        int gap = DEFAULT_GAP;
        boolean useDefaultGap = false;
        Number tmpGap = (Number)(lg == null ? null : lg.getGap());
        if (tmpGap != null) {
            gap = tmpGap.intValue();
            useDefaultGap = true;
        }

        // labelBounds is passed back into every getTextBounds call and replaced by its result; its
        // final width and height become the label width and symbol size in createMetrics, and it
        // stays null when no label is measured. maxShapeSize tracks the larger side of the biggest
        // point shape seen, so every symbol is later scaled against the same size.
        Rectangle2D labelBounds = null;
        double maxShapeSize = 0;

        // Current ChartAxes index
        int axesIndex = 0;

        // Current label number
        int labelNumber;
        // The counter is shared by all axes groups and both paths and is never reset, so generated
        // names run across the whole chart: two groups with two and three unnamed series yield
        // Series 1 to Series 5.
        labelNumber = 1;

        // Channel indexes and types for the per-item lookups
        int colorChannel;
        Type colorChannelType;
        int paintChannel;
        Type paintChannelType;
        int shapeChannel;
        Type shapeChannelType;
        int strokeChannel;
        Type strokeChannelType;

        // Labels
        List labels = new ArrayList ();

        // Each pass handles one axes group; axesIndex rises in step with it and is passed, cast to
        // short, into the annotated paints of that group's entries.
        Iterator i = axesList.iterator();
        while (i.hasNext()) {
            // Current data stream
            DataStream cds;
            axes = (ChartAxes) i.next();
            // Channel attributes are keyed by channel ID; both paths look up the render settings
            // of a value channel in this map.
            channelAttributes = axes.getPlot().getChannelAttributes();

            // The chart type comes from the axes group, else from the chart; a missing type, or
            // one equal to legend in any letter case, becomes column. Lowercasing makes every
            // later equals test, here and in drawLegend, match regardless of the case the type was
            // given in.
            String chartType = null;
            chartType = axes.getChartType();
            if (chartType == null) {
                chartType = attr.getChartType ();
            }
            if (chartType == null || "legend".equalsIgnoreCase(chartType)) {
                chartType = "column";
            }
            chartType = chartType.toLowerCase();
            // Now must get the channels, etc. for the labels in
            // each ChartAxes
            if (axes != null) {
                // Only the first axis of the group contributes its gap to the gap check described
                // above.
                ChartAxis axis = axes.getAxis(0);
                Number currGap = axis.getGap();
                if (currGap != null) {
                    if (tmpGap == null) {
                        tmpGap = currGap;
                    } else if (!currGap.equals(tmpGap)) {
                        useDefaultGap = true;
                    }
                }
                // Group-level defaults; each entry starts from its own channel's settings and
                // falls back to these.
                PlotRenderAttributes rc = axes.getPlot();
                Paint axesDefaultLineColor   = rc.getColor  (2);
                Paint axesDefaultLinePaint   = rc.getPaint  (2);
                Stroke axesDefaultLineStroke  = rc.getStroke (2);
                Paint axesDefaultPointColor  = rc.getColor  (1);
                Paint axesDefaultPointPaint  = rc.getPaint  (1);
                Stroke axesDefaultPointStroke = rc.getStroke (1);
                Shape  axesDefaultPointShape  = rc.getShape  (1);

                Color axesMinColor = rc.getMinColor();
                Color axesMaxColor = rc.getMaxColor();
                Color axesMinPaint = rc.getMinPaint();
                Color axesMaxPaint = rc.getMaxPaint();
                // Scales missing on the group fall back to the chart's plot; they are used only in
                // the per-item path, to turn color, paint and shape channel values into paints and
                // shapes.
                PaintScale axesPaintScale = rc.getPaintScale();
                if (axesPaintScale == null) axesPaintScale = attr.getPlot().getPaintScale();
                PaintScale axesColorScale = rc.getColorScale();
                if (axesColorScale == null) axesColorScale = attr.getPlot().getColorScale();
                ShapeScale axesShapeScale = rc.getShapeScale();
                if (axesShapeScale == null) axesShapeScale = attr.getPlot().getShapeScale();

              	// Group annotation properties; in the multi-series path the href and alt keys may
              	// be removed from this object before merging.
              	Properties axesAnnotationProperties = rc.getAnnotationAttributes ();
                // Line color default: black for area charts; for other types the factory's default
                // paint in multi-series mode and black otherwise, so series of a multi-series
                // chart can step through a paint sequence while item legends share black.
                if (axesDefaultLineColor == null) {
                    if (chartType.equals ("area")) {
                        axesDefaultLineColor = Color.black;
                    } else {
                        axesDefaultLineColor = multiSeriesMode ? getDefaultPaint() : Color.black;
                    }
                }
                if (axesDefaultLineStroke == null) axesDefaultLineStroke = STROKE;
                if (axesDefaultPointStroke == null) axesDefaultPointStroke = STROKE;
                // Point color default: the factory's default paint for line and scatter charts,
                // black for every other type.
                if (axesDefaultPointColor == null) {
                    if (chartType.equals ("line") ||
                        chartType.equals ("scatter")) {
                        axesDefaultPointColor = getDefaultPaint();
                    } else {
                        axesDefaultPointColor = Color.black;
                    }
                }
                // Point paint default: white for candlestick charts, else the default paint. Line
                // paint gets a default only for area charts; for other types it stays null unless
                // set, which makes drawLegend draw a plain line rather than a filled block for
                // line and scatter entries.
                if (axesDefaultPointPaint == null) {
                    if (chartType.equals ("candlestick")) {
                        axesDefaultPointPaint = Color.white;
                    } else {
                        axesDefaultPointPaint = getDefaultPaint();
                    }
                }
                if (axesDefaultLinePaint == null && chartType.equals ("area")) {
                    axesDefaultLinePaint = getDefaultPaint();
                }

                // Find channels by type
                String dataGroup = axes.getDataGroup();
                // Channel lookups are limited to the group's data group. The single-index lookups
                // for url and alt are tested with >= 0 below, so a negative result means the data
                // has no such channel.
                int labelChannel = data.getTypeIndex ("label", dataGroup, channelAttributes);
                int[] valueChannels = null;
                int[] colorChannels = null;
                int[] paintChannels = null;
                int[] shapeChannels = null;
                int[] strokeChannels = null;
                try {
                    valueChannels = data.getTypeIndexes ("value",
                                                         dataGroup,
                                                         channelAttributes);
                } catch( InvalidDataException ide ) {
                    throw new ChartException (""+ide);
                }
                try {
                    // When the value lookup yields no channels, object channels are used instead;
                    // if that is empty too, the multi-series loop makes no entries and the item
                    // path reads no value.
                    if (valueChannels == null || valueChannels.length == 0) {
                        // If no value channels found, perhaps a stock
                        // type "object"
                        valueChannels = data.getTypeIndexes ("object",
                                                             dataGroup,
                                                             channelAttributes);
                    }
                    // In the item path only the first channel of each of these kinds is read per
                    // tuple; in multi-series mode only whether any exist matters.
                    colorChannels = data.getTypeIndexes ("color",
                                                         dataGroup,
                                                         channelAttributes);
                    paintChannels = data.getTypeIndexes ("paint",
                                                         dataGroup,
                                                         channelAttributes);
                    shapeChannels = data.getTypeIndexes ("shape",
                                                         dataGroup,
                                                         channelAttributes);
                    strokeChannels = data.getTypeIndexes ("stroke",
                                                          dataGroup,
                                                          channelAttributes);
                } catch( InvalidDataException ide ) {
                    throw new ChartException (""+ide);
                }
                int urlChannel = data.getTypeIndex ("url", 
                                                    dataGroup,
                                                    channelAttributes);
                int altChannel = data.getTypeIndex ("alt", 
                                                    dataGroup,
                                                    channelAttributes);

                // One entry per value channel, in channel order.
                if (multiSeriesMode) {
                    // Capture label names of stream of values and 
                    // create optional annotation for that item
                    for (int i1 = 0; i1 < valueChannels.length; i1++) {
                        // The entry is named after the plot's name for that channel ID, else
                        // Series plus the running counter; the counter advances for named and
                        // hidden series as well.
                        String label = axes.getPlot().getName (data.getID(valueChannels[i1]));
                        if (label == null) {
                            label = SERIES_NAME + 
                               labelNumber;
                        }
                        labelNumber++;
                        // Each label is measured with the shared label font; the previous bounds
                        // go back in and the result replaces labelBounds.
                        labelBounds = LabelRenderer.getTextBounds (label,
                                                                   labelFont,
                                                                   ChartFactory.FRC,
	                                                               0,
	                                                 			   labelBounds);
                        Paint lineColor = null;
                        Paint linePaint = null;
                        Stroke lineStroke = null;
                        Paint pointColor = null;
                        Paint pointPaint = null;
                        Stroke pointStroke = null;
                        Shape pointShape = null;
                        Properties annotationProps = null;
                        boolean hidden = false;

                        String channelID = data.getID (valueChannels[i1]);
                        // Channel-level render settings override the group defaults, and a channel
                        // may be hidden by default.
                        ChannelAttributes ca = (ChannelAttributes) channelAttributes.get (channelID);
                        if (ca != null) {
                            DataRenderAttributes dra = ca.getRender();
                            if (dra != null) {
                                lineColor = dra.getColor (2);
                                linePaint = dra.getPaint (2);
                                lineStroke = dra.getStroke (2);
                                pointShape = dra.getShape (1);
                                pointStroke = dra.getStroke (1);
                                pointColor = dra.getColor (1);
                                pointPaint = dra.getPaint (1);
                                annotationProps = dra.getAnnotationAttributes();
                            }
                            hidden = ca.isHiddenDefault();
                        }
                        // A point default is applied only when the data has no channel of that
                        // kind. If, say, a color channel exists and the channel sets no point
                        // color, pointColor stays null, since this path has no single item whose
                        // color could be read; drawLegend then outlines the shape in black.
                        if (pointColor == null && colorChannels.length == 0) {
                            pointColor = axesDefaultPointColor;
                        }
                        if (pointPaint == null && paintChannels.length == 0) {
                            pointPaint = axesDefaultPointPaint;
                        }
                        if (pointShape == null && shapeChannels.length == 0) {
                            pointShape = axesDefaultPointShape;
                        }
                        if (pointStroke == null && strokeChannels.length == 0) {
                            pointStroke = axesDefaultPointStroke;
                        }
                        // Line settings always fall back to the group defaults, whatever channels
                        // the data has.
                        if (lineColor == null) {
                            lineColor = axesDefaultLineColor;
                        }
                        if (linePaint == null) {
                            linePaint = axesDefaultLinePaint;
                        }
                        if (lineStroke == null) {
                            lineStroke = axesDefaultLineStroke;
                        }
                        // When the data carries url or alt channels, href and alt are dropped from
                        // the group properties before they are merged.
                        if (urlChannel >= 0 && axesAnnotationProperties != null)
                            axesAnnotationProperties.remove ("href");
                        if (altChannel >= 0 && axesAnnotationProperties != null)
                            axesAnnotationProperties.remove ("alt");
                        // Merges the channel's annotation properties with the group's through
                        // combineProperties; the result may be null, which leaves the paints
                        // unwrapped below.
                        annotationProps =
                                        combineProperties (annotationProps,
                                                           axesAnnotationProperties);
                        // Remove annotations with {...} placeholders, which
                        // cannot be filled in without a data item.
                        if (annotationProps != null) {
                            // Drops each annotation whose value contains a { anywhere and a } past
                            // the first position, such as Total {value}; such placeholders need an
                            // item's values, which a series entry does not have. Values without
                            // braces stay.
                            Enumeration keys = annotationProps.propertyNames ();
                            while (keys.hasMoreElements ()) {
                                String key = (String) keys.nextElement ();
                                String value = (String) annotationProps.getProperty (key);
                                if (value.indexOf ('{') >= 0 &&
                                    value.indexOf ('}') > 0)
                                    annotationProps.remove (key);
                            }
                            // With annotations present, each non-null paint is wrapped in an
                            // IndirectAnnotatedPaint carrying them, -1L, the series position i1
                            // and the group index; strokes and the shape are not wrapped.
                            if (lineColor != null)
                                lineColor = new IndirectAnnotatedPaint (lineColor,
                                                                        annotationProps,
                                                                        -1L,
                                                                        i1,
                                                                        (short)axesIndex); 
                            if (linePaint != null)
                                linePaint = new IndirectAnnotatedPaint (linePaint,
                                                                        annotationProps,
                                                                        -1L,
                                                                        i1,
                                                                        (short)axesIndex); 
                            if (pointColor != null)
                                pointColor = new IndirectAnnotatedPaint (pointColor,
                                                                         annotationProps,
                                                                         -1L,
                                                                         i1,
                                                                         (short)axesIndex); 
                            if (pointPaint != null)
                                pointPaint = new IndirectAnnotatedPaint (pointPaint,
                                                                         annotationProps,
                                                                         -1L,
                                                                         i1,
                                                                         (short)axesIndex); 
                        }
                        // Hidden series get no entry, yet they still count toward maxShapeSize and
                        // still advance the default paints below.
                        if (!hidden)
                            labels.add(new LabelLegendEntry(label,
                                                            chartType,
                                                            lineColor,
                                                            linePaint,
                                                            lineStroke,
                                                            pointColor,
                                                            pointPaint,
                                                            pointStroke,
                                                            pointShape));
                        // The symbol size is the larger of the shape's bounding width and height;
                        // the maximum over all entries lets drawLegend scale every symbol alike,
                        // so larger shapes stay larger.
                        if (pointShape != null) {
                            Rectangle2D rectangle = pointShape.getBounds2D ();
                            double maxX = rectangle.getWidth ();
                            double maxY = rectangle.getHeight ();
                            double max = Math.max (maxX, maxY);
                            if (max > maxShapeSize) {
                                maxShapeSize = max;
                            }
                        }

                        // Advance axes paints if necessary
                        if (axesDefaultLineColor instanceof PaintValue) axesDefaultLineColor = ((PaintValue) axesDefaultLineColor).next ();
                        // Default paints that are PaintValue sequences step to their next value
                        // after each series, the line color just above included, so consecutive
                        // series get successive paints; paints of other types stay as they are.
                        if (axesDefaultLinePaint instanceof PaintValue) axesDefaultLinePaint = ((PaintValue) axesDefaultLinePaint).next ();
                        if (axesDefaultPointColor instanceof PaintValue) axesDefaultPointColor = ((PaintValue) axesDefaultPointColor).next ();
                        if (axesDefaultPointPaint instanceof PaintValue) axesDefaultPointPaint = ((PaintValue) axesDefaultPointPaint).next ();
                    }
                    // endfor(i1)
                } else {
                    // Local values of these properties on the channel level, if any.
                    Paint channelLineColor = null;
                    // Settings of the first value channel, read once per group and reused for
                    // every item; other value channels play no part in this path.
                    Paint channelLinePaint = null;
                    Stroke channelLineStroke = null;
                    Paint channelPointColor = null;
                    Paint channelPointPaint = null;
                    Stroke channelPointStroke = null;
                    Shape channelPointShape = null;
                    Properties channelAnnotationProperties = null;
                    String channelID = null;

                    // Only the first value channel's ID is looked up in the channel attributes.
                    if (valueChannels != null && valueChannels.length > 0) {
                        channelID = data.getID (valueChannels[0]);
                    }
                    ChannelAttributes ca = (channelAttributes != null) ? 
                        (ChannelAttributes) channelAttributes.get (channelID) : null;
                    if (ca != null) {
                        DataRenderAttributes dra = ca.getRender();
                        if (dra != null) {
                            channelLineColor = dra.getColor (2);
                            channelLinePaint = dra.getPaint (2);
                            channelLineStroke = dra.getStroke (2);
                            channelPointColor = dra.getColor (1);
                            channelPointPaint = dra.getPaint (1);
                            channelPointStroke = dra.getStroke (1);
                            channelPointShape = dra.getShape (1);
                            channelAnnotationProperties = dra.getAnnotationAttributes();
                        }
                    }
                    // Cycle through each data triple of
                    // pane data, creating an entry for each 
                    try {
                        // One entry per tuple of the data stream, in stream order; tupleIndex
                        // counts tuples from 0 and is passed on to annotate.
                        cds = data.getStream ();
                        for (int tupleIndex = 0; cds.hasNext (); ++tupleIndex) {
                            // Get the next DataTuple in the DataStream
                            TupleData tup = (TupleData)cds.next ();

                            // Get the label and value from the tuple
                            String label = null;
                            // The label is the tuple's label value as text, or Value plus the
                            // running counter; the counter advances for every item, so with a
                            // fresh counter an unlabeled third item reads Value 3.
                            DataValue labelValue = tup.getValue (labelChannel);
                            if (labelValue != null) {
                                label = labelValue.toString ();
                            } else {
                                label = LABEL_NAME + labelNumber;
                            }
                            labelNumber++;
                            // Measured like the series labels, carrying the running bounds
                            // forward.
                            labelBounds = LabelRenderer.getTextBounds (label,
                                                                       labelFont,
                                                                       ChartFactory.FRC,
	                                                                   0,
	                                                     			   labelBounds);
                            // Passed to annotate with each paint under the keys value, label and
                            // name; value is the tuple's first value channel, or null when there
                            // is none.
                            Map additionalValues = new HashMap ();
                            DataValue dataValue = null;
                            int firstValueChannelInd = -1;
                            if (valueChannels != null && valueChannels.length > 0) {
                                firstValueChannelInd = valueChannels[0];
                                dataValue = tup.getValue (firstValueChannelInd);
                            }
                            additionalValues.put ("value", dataValue);
                            additionalValues.put ("label", labelValue);
                            // Add channel name
                            String channelName = rc.getName (data.getID (firstValueChannelInd));
                            // The name comes from the group's plot, looked up by the first value
                            // channel's ID.
                            additionalValues.put ("name", channelName);
                            
                            // Start from the channel's own settings, if any,
                            // then fill in the rest item-wise.
                            Paint lineColor = channelLineColor;
                            // Channel-level settings come first; only those still null are read
                            // from the tuple's channels, and then from the group defaults.
                            Paint linePaint = channelLinePaint;
                            Stroke lineStroke = channelLineStroke;
                            Paint pointColor = channelPointColor;
                            Paint pointPaint = channelPointPaint;
                            Stroke pointStroke = channelPointStroke;
                            Shape  pointShape = channelPointShape;

                            // A color channel value is converted through a paint type built from
                            // the URL context, the group's min and max colors, the channel, the
                            // data and the color scale; the type is rebuilt for every tuple, and
                            // only the first color channel counts.
                            if (pointColor == null && colorChannels.length > 0) {
                                colorChannel = colorChannels[0];
                                colorChannelType = createPaintChannelType (urlContext,
                                                                           axesMinColor,
                                                                           axesMaxColor,
                                                                           colorChannel,
                                                                           data,
                                                                           axesColorScale);
                                pointColor = (Paint) tup.getValue( colorChannel,
                                                                   colorChannelType);
                            }
                            // Same for paint, using the group's min and max paints and its paint
                            // scale.
                            if (pointPaint == null && paintChannels.length > 0) {
                                paintChannel = paintChannels[0];
                                paintChannelType = createPaintChannelType (urlContext,
                                                                           axesMinPaint,
                                                                           axesMaxPaint,
                                                                           paintChannel,
                                                                           data,
                                                                           axesPaintScale);
                                pointPaint = (Paint)(tup.getValue( paintChannel,
                                                                  paintChannelType));
                            }
                            // The shape channel value is read through a shape type built with the
                            // group's shape scale.
                            if (pointShape == null && shapeChannels.length > 0) {
                                shapeChannel = shapeChannels[0];
                                shapeChannelType = createShapeChannelType (shapeChannel,
                                                                           data,
                                                                           axesShapeScale);
                                pointShape = (Shape) tup.getValue( shapeChannel,
                                                                  shapeChannelType);
                            }
                            if (pointStroke == null && strokeChannels.length > 0) {
                                strokeChannel = strokeChannels[0];
                                // The stroke value is read through a StrokeType created without
                                // any settings.
                                strokeChannelType = new StrokeType (null, null, (Map) null);
                                pointStroke = (Stroke)(tup.getValue( strokeChannel,
                                                                    strokeChannelType));
                            }
                            // Whatever is still null takes the group default; unlike the
                            // multi-series path, these point defaults apply whether or not
                            // channels of that kind exist.
                            if (lineColor == null) 
                                lineColor = axesDefaultLineColor;
                            if (linePaint == null) 
                                linePaint = axesDefaultLinePaint;
                            if (lineStroke == null) 
                                lineStroke = axesDefaultLineStroke;
                            if (pointColor == null) 
                                pointColor = axesDefaultPointColor;
                            if (pointPaint == null) 
                                pointPaint = axesDefaultPointPaint;
                            if (pointShape == null) 
                                pointShape = axesDefaultPointShape;
                            if (pointStroke == null) 
                                pointStroke = axesDefaultPointStroke;
                            // Each non-null paint is replaced by the result of annotate, which
                            // gets the tuple, its index, the first value channel, the group index,
                            // the url and alt channels, the group and channel annotation
                            // properties and additionalValues; strokes and the shape pass through
                            // unchanged.
                            if (lineColor != null) 
                                lineColor = annotate (lineColor,
                                                      tup,
                                                      tupleIndex,
                                                      firstValueChannelInd,
                                                      (short) axesIndex,
                                                      urlChannel,
                                                      altChannel,
                                                      null,
                                                      axesAnnotationProperties,
                                                      channelAnnotationProperties,
                                                      additionalValues,
                                                      (TupleType)data.getType());
                            if (linePaint != null) 
                                linePaint = annotate (linePaint,
                                                      tup,
                                                      tupleIndex,
                                                      firstValueChannelInd,
                                                      (short) axesIndex,
                                                      urlChannel,
                                                      altChannel,
                                                      null,
                                                      axesAnnotationProperties,
                                                      channelAnnotationProperties,
                                                      additionalValues,
                                                      (TupleType)data.getType());
                            if (pointColor != null) 
                                pointColor = annotate (pointColor,
                                                       tup,
                                                       tupleIndex,
                                                       firstValueChannelInd,
                                                       (short) axesIndex,
                                                       urlChannel,
                                                       altChannel,
                                                       null,
                                                       axesAnnotationProperties,
                                                       channelAnnotationProperties,
                                                       additionalValues,
                                                       (TupleType)data.getType());
                            if (pointPaint != null) 
                                pointPaint = annotate (pointPaint,
                                                       tup,
                                                       tupleIndex,
                                                       firstValueChannelInd,
                                                       (short) axesIndex,
                                                       urlChannel,
                                                       altChannel,
                                                       null,
                                                       axesAnnotationProperties,
                                                       channelAnnotationProperties,
                                                       additionalValues,
                                                       (TupleType)data.getType());

                            // Make new LabelLegendEntry and 
                            // add it to the list of labels.
                            labels.add(new LabelLegendEntry (label,
                                                             chartType,
                                                             lineColor,
                                                             linePaint,
                                                             lineStroke,
                                                             pointColor,
                                                             pointPaint,
                                                             pointStroke,
                                                             pointShape));
                            // Every item gets an entry, with no hidden check, and its shape size
                            // is folded into maxShapeSize as in the series path.
                            if (pointShape != null) {
                                Rectangle2D rectangle = pointShape.getBounds2D ();
                                double maxX = rectangle.getWidth ();
                                double maxY = rectangle.getHeight ();
                                double max = Math.max (maxX, maxY);
                                if (max > maxShapeSize) {
                                    maxShapeSize = max;
                                }
                            }

                            // Advance axes, channel attrs paints if necessary
                            if (chartType.equals ("map")) {
                                // Line paints step to their next value per item only for map
                                // charts; for other types every item shares one line color and
                                // paint.
                                if (channelLineColor instanceof PaintValue) channelLineColor = ((PaintValue) channelLineColor).next ();
                                if (channelLinePaint instanceof PaintValue) channelLinePaint = ((PaintValue) channelLinePaint).next ();
                                if (axesDefaultLineColor instanceof PaintValue) axesDefaultLineColor = ((PaintValue) axesDefaultLineColor).next ();
                                if (axesDefaultLinePaint instanceof PaintValue) axesDefaultLinePaint = ((PaintValue) axesDefaultLinePaint).next ();
                            }
                            // Point paints, both channel-level and group defaults, step after
                            // every item, so items without their own color get successive paints
                            // of a PaintValue sequence.
                            if (channelPointColor instanceof PaintValue) channelPointColor = ((PaintValue) channelPointColor).next ();
                            if (channelPointPaint instanceof PaintValue) channelPointPaint = ((PaintValue) channelPointPaint).next ();
                            if (axesDefaultPointColor instanceof PaintValue) axesDefaultPointColor = ((PaintValue) axesDefaultPointColor).next ();
                            if (axesDefaultPointPaint instanceof PaintValue) axesDefaultPointPaint = ((PaintValue) axesDefaultPointPaint).next ();
                        }
                    } catch (InvalidDataException e) {
                        // Data errors while streaming are rethrown with the class and method name
                        // in front of the message.
                        throw new ChartException ("LabelLegendFactory:createContext:"+e);
                    }
                }
                // endelse (!multiSeriesMode)
            }
            // Advanced for every group, including groups that produced no entries, so the index
            // matches the group's position in the axes list.
            axesIndex++;
        }
        // Applies the single agreed axis gap; skipped when the legend set its own gap or the axes
        // disagreed.
        if (!useDefaultGap && tmpGap != null) {
            gap = tmpGap.intValue();
        }

        // Always use legend's paints first.
        Paint labelColor = null;
        // Legend colors are resolved in layers: the legend's render settings, then the back
        // settings for fill paint and outline color, then black for the label and outline colors.
        // backPaint and backStroke may still be null, and createChart then skips the fill or the
        // outline.
        Paint backColor = null;
        Paint backPaint = null;
        Stroke backStroke = null;

        Map additionalValues = new TreeMap ();
        if (lra != null) {
            labelColor = lra.getColor (2);
            backColor  = lra.getColor (1);
            backPaint  = lra.getPaint (1);
            backStroke = lra.getStroke(1);
        }

        // Then the backs paint.
        if (backPaint == null && bra != null) backPaint = bra.getDefaultPaint ();
        if (backColor == null && bra != null) backColor = bra.getDefaultColor ();

        // Insure that all required items exist
        if (labelColor == null) {
            labelColor = Color.black;
        }
        if (backColor == null) {
            backColor = Color.black;
        }

        // Return the context
        return new LabelLegendContext (data,
		                                   labels,
                                       charts,
                                       gap,
		                                   labelBounds,
                                       labelFont,
                                       labelColor,
                                       backColor,
                                       backPaint,
                                       backStroke,
                                       orientation,
                                       alignment,
                                       additionalValues,
                                       multiSeriesMode,
                                       maxShapeSize);
    }
    /**
     * @algorithm Return a new LabelLegendMetrics by calculating
     * it from scratch.  
     */
    public ChartFactory.ChartMetrics createMetrics(ChartFactory.ChartContext chartContext,
                                  ChartAttributes attr) 
        throws ChartException {
        // The context must come from this factory's createContext; any other type fails the cast
        // with a ClassCastException.
        LabelLegendContext context = (LabelLegendContext) chartContext;

        // An orientation can count as both horizontal and vertical; the sizing branches below
        // treat that case as a roughly square grid, horizontal alone as one row, vertical alone as
        // one column, and neither as a grid fitted to whatever size is given.
        boolean isHorizontal = RenderAttributes.isHorizontal (context.orientation);
        boolean isVertical   = RenderAttributes.isVertical (context.orientation);

        // entries counts legend entries; with none, rows ends at 0 and the legend shrinks to its
        // borders.
        int entries = context.labels.size(),
            rows, 
            cols;
        float idealRowHeight, 
              idealColWidth,
              rowHeight, 
              rowMargin, 
              colWidth, 
              colMargin,
              labelOffset,             // Room on top of row for text label.
              labelWidth;              // Width of the text label.

        BackRenderAttributes bra = attr.getBack ();
        float borderWidth = bra != null ? bra.getDefaultStrokeWidth () : 0;
        // Both border widths are doubled and taken off any requested size; the chart border is
        // rounded up, the legend border truncated. Example: borders of 0.5 and 1.5 take 1 and 3
        // pixels off.
        int borderWidth2 = (int) Math.ceil (2 * borderWidth); // x2 because drawn centered on edge

        float legendBorderWidth = RenderAttributes.getStrokeWidth (context.backStroke);
        int legendBorderWidth2 = (int) (2 * legendBorderWidth);               // x2 because drawn centered on edge

        float r = 0;

        float symbolSize;
        // The running label bounds give the label width, and their height doubles as the symbol
        // size; with no bounds both are 0.
        if (context.labelBounds != null) {
            labelWidth  = (float) context.labelBounds.getWidth();
            symbolSize  = (float) context.labelBounds.getHeight();
        } else {
            labelWidth = 0;
            symbolSize  = 0;
        }

        idealColWidth = labelWidth + 2 * symbolSize;  // twice label height to make room for the symbol

        // Labels in a non-scalable font keep their exact size
        // and are not shrunk to fit.
        boolean exactLabels = false;
        // Only a font implementing Scalable can turn exactLabels on; for any other font the sizes
        // below may shrink to fit.
        if (context.labelFont instanceof Scalable) {
            exactLabels = !((Scalable)context.labelFont).isScalable();
        }


        Number legendWidth = attr.getWidth ();
        Number legendHeight = attr.getHeight ();
        LegendAttributes lg = attr.getLegend ();

        // The label offset is room left above each row; without a legend setting it is a quarter
        // of the font size.
        Number labelOffsetValue = lg != null ? lg.getLabelOffset () : null;
        labelOffset = labelOffsetValue != null
                       ? labelOffsetValue.floatValue ()
                       : ((float ) context.labelFont.getSize2D()) / 4;
        // Example: a 60 by 12 label gives an ideal column of 84; with a 12 point font and no
        // offset set, labelOffset is 3 and the ideal row 15.
        idealRowHeight = symbolSize + labelOffset;

        if (legendWidth != null) {
            float width = legendWidth.floatValue() - borderWidth2 - legendBorderWidth2;
            if (legendHeight != null) {
                float height = legendHeight.floatValue() - borderWidth2 - legendBorderWidth2;
                // r1 and r2 are how many ideal columns and rows fit, rounded to nearest and at
                // least 1. Example: width 200, height 60, column 84 and row 15 give r1 =
                // (int)(2.38 + 0.5) = 2 and r2 = 4.
                int r1 = (int) (width / idealColWidth + .5);
                int r2 = (int) (height / idealRowHeight + .5);
                if (r1 == 0) r1 = 1;
                if (r2 == 0) r2 = 1;
                if (isHorizontal) {
                    if (isVertical) {
                        // The square grid aims at ceil(sqrt(entries)) columns: 10 entries give 4.
                        int ceilingSqrtEntries = (int) Math.ceil (Math.sqrt(entries));
                        // If the target does not fit one way or the other, the search below looks
                        // for the largest column count under the target whose columns hold every
                        // entry in r2 rows and still fit the width.
                        if (r1 < ceilingSqrtEntries || r2 < ceilingSqrtEntries) {
                            int foundCenterSetting = -1;
                            // Trace with 10 entries, r2 = 4 and width 200: z = 3 holds 12 entries
                            // but needs 252 pixels; z = 2 and 1 hold too few, so nothing is found.
                            for (int z = ceilingSqrtEntries-1; z > 0; z--) {
                                if ((z*r2 >= entries) && ((z*idealColWidth) <= width)) {
                                    foundCenterSetting = z;
                                    break;
                                }
                            }
                            if (foundCenterSetting != -1) {
                                cols = foundCenterSetting;
                            } else if (!exactLabels && (entries > r1*r2)) {
				                // Scaling by the square root of available area over needed area
				                // keeps each cell's aspect; the trace above gives sqrt(12000 /
				                // 12600) = 0.976, a column of 82.0, a row of 14.6 and ceil(200 /
				                // 82.0) = 3 columns.
				                double scale = Math.sqrt ((width*height) / (idealColWidth*idealRowHeight*entries));
                                idealColWidth *= scale;
                                idealRowHeight *= scale;
                                labelOffset *= scale;
                                cols = (int) Math.ceil (width / idealColWidth);
                            } else {
                                // With exact labels, or when every entry already fits, the column
                                // count is r1, but never above the entry count.
                                cols = r1;
                                if (cols > entries) cols = entries;
                            }
                        }else{
                            // When both r1 and r2 reach the target, the grid is exactly
                            // ceil(sqrt(entries)) columns wide.
                            cols = ceilingSqrtEntries;
                        }
                    } else {
                        // One row holding every entry; if it is too wide or too tall, the column
                        // width and row height shrink by their own factors, each capped at 1, and
                        // the label offset by the smaller one.
                        cols = entries;
                        if (!exactLabels && (cols*idealColWidth>width || idealRowHeight>height)) {
                            double widthS = width / (cols * idealColWidth);
                            if (widthS > 1) widthS = 1;
                            double heightS = height / idealRowHeight;
                            if (heightS > 1) heightS = 1;
                            double minS = Math.min (widthS, heightS);
                            idealColWidth *= widthS;
                            idealRowHeight *= heightS;
                            labelOffset *= minS;
                        }
                    }
                } else if (isVertical) {
                    // One column; the same shrinking as for the single row, with the entry count
                    // applied to the height instead of the width.
                    cols = 1;
                    if (!exactLabels && (idealColWidth>width || entries*idealRowHeight>height)) {
                        double widthS = width / idealColWidth;
                        if (widthS > 1) widthS = 1;
                        double heightS = height / (entries * idealRowHeight);
                        if (heightS > 1) heightS = 1;
                        double minS = Math.min (widthS, heightS);
                        idealColWidth *= widthS;
                        idealRowHeight *= heightS;
                        labelOffset *= minS;
                    }
                } else { // Legend Horiz Align assumed.
                    // More entries than r1 times r2 cells: both ideals shrink by the same area
                    // ratio as in the square case, and the column count is as many as fit the
                    // width.
                    if (!exactLabels && (entries > r1*r2)) {
                        double scale = Math.sqrt (width*height/(idealColWidth*idealRowHeight*entries));
                        idealColWidth *= scale;
                        idealRowHeight *= scale;
                        labelOffset *= scale;
                        cols = (int) Math.ceil (width / idealColWidth);
                    } else {
                        cols = r1;
                        if (cols > entries) cols = entries;
                    }
                }
            } else {
                // Have width but no height.
                cols = (int) (width / idealColWidth + .5);
                // Width only: as many ideal columns as fit, rounded, at least 1; each orientation
                // then adjusts that count.
                if (cols == 0) cols = 1;

                if (isHorizontal) {
                    if (isVertical) {
                        // Square case: capped at floor(sqrt(entries)), so 10 entries allow at most
                        // 3 columns.
                        if (cols > ((int) Math .sqrt (entries))) cols = (int) Math .sqrt (entries);
                    } else {
                        cols = entries;

                        // Single row: only the column width and label offset shrink, since the
                        // height is free.
                        if (!exactLabels && ((cols*idealColWidth) > width)) {
                            double scale = width / (idealColWidth * entries);
                            idealColWidth *= scale;
                            labelOffset *= scale;
                        }
                    }
                } else if (isVertical) {
                    cols = 1;
                } else { // Legend Horiz Align assumed.
                    // Never more columns than entries.
                    if (cols > entries) cols = entries;
                }
            }
        } else if (legendHeight != null) {
            float height = legendHeight.floatValue() - borderWidth2 - legendBorderWidth2;
            // Height only: rows that fit at ideal height, truncated rather than rounded, at least
            // 1.
            int r2 = (int) (height / idealRowHeight); // # at ideal height
            if (r2 == 0) r2 = 1;
            if (isHorizontal) {
                if (isVertical) {
                    // If fewer rows fit than the square target, the columns grow to hold every
                    // entry, so 10 entries with r2 = 2 give 5 columns; otherwise
                    // floor(sqrt(entries)).
                    if (r2 < (int) (Math.ceil (Math.sqrt(entries))))
                        cols = (int) (Math.ceil ((float) entries / r2));
                    else
                        cols = (int) (Math.sqrt(entries));
                } else {
                    cols = entries;
                }
            } else if (isVertical) {
                cols = 1;
                // One column; only the row height and label offset shrink to fit the height.
                if (!exactLabels && (entries*idealRowHeight>height)) {
                    double scale = height / (idealRowHeight * entries);
                    idealRowHeight *= scale;
                    labelOffset *= scale;
                }
            } else { // Legend Horiz Align assumed.
                // Enough columns to hold every entry in r2 rows, or one column when they all fit.
                if (r2 < entries)
                    cols = (int) (Math.ceil ((float) entries / r2));
                else
                    cols = 1;
            }
        } else {
            // No dimensions at all.
            if (isHorizontal) {
                // No size given: square and unaligned legends use floor(sqrt(entries)) columns,
                // horizontal ones a single row and vertical ones a single column; 1 to 3 entries
                // give one column in the square case, and 0 entries give 0 columns.
                if (isVertical) {
                    cols = (int) (Math.sqrt (entries));
                } else {
                    cols = entries;
                }
            } else if (isVertical) {
                cols = 1;
            } else { // Legend Horiz Align assumed.
                cols = (int) (Math.sqrt (entries));
            }
        }
        // Rows hold every entry at cols per row, rounded up, so 10 entries in 3 columns make 4
        // rows; when cols is 0, rows falls back to the entry count.
        rows = cols == 0 ? entries : (int) (Math.ceil ((float) entries / cols));
        if (rows == 0) {
            // No entries: zero row measures and a legend height made of the borders alone.
            rowHeight = rowMargin = colMargin = labelOffset = 0;
            legendHeight = new Float (borderWidth2+legendBorderWidth2);
        } else if (legendHeight != null) {
            // With exact labels the ideal row height stands even if the rows overflow the
            // requested height; r is computed but the requested height is kept.
            if (exactLabels) {
                rowHeight = idealRowHeight;
                r = rowHeight * rows + labelOffset;
                rowMargin = 0;
            } else {
                float height = legendHeight.floatValue() - borderWidth2 - legendBorderWidth2;
                // The height is shared by the rows plus the label offset, counted in rows.
                // Example: height 60, 4 rows, offset 3 and ideal row 15 give 60 / 4.2 = 14.29, so
                // the offset shrinks to 2.86 and there is no margin; height 100 gives 23.8, capped
                // at 15, and a row margin of 100 - 60 = 40.
                rowHeight = height / (rows + labelOffset / idealRowHeight);
                if (rowHeight > idealRowHeight) {
                    rowHeight = idealRowHeight;
                    rowMargin = height - rows * rowHeight;
                } else {
                    rowMargin = 0;
                    labelOffset *= (rowHeight / idealRowHeight);
                }
            }
        } else {
            // No height given: ideal rows plus one label offset, plus both borders, become the
            // legend height.
            rowHeight = idealRowHeight;
            r = rowHeight * rows + labelOffset;
            rowMargin = 0;
            legendHeight = new Float (r+borderWidth2+legendBorderWidth2);
        }
        if (legendWidth != null) {
            if (exactLabels) {
                colWidth = idealColWidth;
                r = colWidth * cols;
                colMargin = 0;
            } else {
                float width = legendWidth.floatValue() - borderWidth2 - legendBorderWidth2;
                // The columns share the width; when that exceeds the ideal, columns keep the ideal
                // width and the rest becomes the column margin.
                colWidth = width / cols;
                if (colWidth > idealColWidth) {
                    colWidth = idealColWidth;
                    colMargin = width - cols * colWidth;
                } else {
                    colMargin = 0;
                }
            }
        } else {
            // No width given: ideal columns plus both borders set the legend width.
            colWidth = idealColWidth;
            r = colWidth * cols;
            colMargin = 0;
            legendWidth = new Float (r+borderWidth2+legendBorderWidth2);
        }


        /*
         * Now handle justification.  If legend is not justified in either
         * direction, center it in the available space.
         */
        switch (RenderAttributes.getHorizontal (context.orientation)) {
            // The margin becomes the x offset of every column in createChart: 0 starts the grid at
            // the left edge, keeping it whole pushes the grid to the far edge, and halving it, for
            // any other value, centers the grid.
            case 1:
                colMargin = 0;
                break;
            case 2:
                break;
            default:
                colMargin = colMargin / 2;
                break;
        }
        // Likewise for rows: the row margin is added to each row's y offset in createChart, so 0
        // starts at the top, the whole margin moves the grid to the bottom and half centers it.
        switch (RenderAttributes.getVertical (context.orientation)) {
            case 4:
                rowMargin = 0;
                break;
            case 8:
                break;
            default:
                rowMargin = rowMargin / 2;
                break;
        }

        // Check again to make sure all values have been set.
        if (legendWidth == null) {
            throw new ChartException ("LabelLegendFactory:createMetrics:Legend width was null. Is input data missing ?");
        }
        if (legendHeight == null) {
            throw new ChartException ("LabelLegendFactory:createMetrics:Legend height was null. Is input data missing ?");
        }

        // The metrics carry both final sizes and the column count; createChart derives each
        // entry's position from them.
        return new LabelLegendMetrics (legendWidth.floatValue(),
                                       legendHeight.floatValue(),
                                       rowHeight,
                                       rowMargin,
                                       colWidth,
                                       colMargin,
                                       labelOffset,
                                       cols);
    }
    /**
     * @algorithm Fill and outline the legend background, then draw
     * each entry of the LabelLegendContext, its symbol followed by
     * its label, row by row in the computed columns.
     */
    public Chart createChart(ChartFactory.ChartContext chartContext, 
                             ChartFactory.ChartMetrics chartMetrics,
                             ChartAttributes attr,
                             Chart chart) 
        throws ChartException {
        // Both arguments must be the objects made by this factory's createContext and
        // createMetrics.
        LabelLegendContext context = (LabelLegendContext) chartContext;
        LabelLegendMetrics metrics = (LabelLegendMetrics)chartMetrics;
        ChartData data             = context.data;

        // If the chart hasn't yet been allocated, create it here
        if (chart == null) {
            // Without a chart, the measured size is written into the attributes first, so the
            // chart created from them gets the legend's size.
            attr.setWidth (new Float (metrics.getWidth ()), false);
            attr.setHeight (new Float (metrics.getHeight ()), false);
            chart = createChart (attr);
        }

        // Draw the legend
        if (chart instanceof ImageChart) {
            // Only image charts are drawn on; any other chart is returned as it came in.
            Graphics2D g = ((ImageChart) chart).getGraphics();
            AffineTransform i = g.getTransform();

            BackRenderAttributes bra = attr.getBack ();
            float borderWidth = bra != null ? bra.getDefaultStrokeWidth () : 0;

            int borderWidth2 = (int) Math.ceil (2 * borderWidth); // x2 because drawn centered on edge

            float legendBorderWidth = RenderAttributes.getStrokeWidth (context.backStroke);

            // The background is inset by half the legend border so a stroke centered on its edge
            // stays inside, and shrinks by the full legend border and the doubled chart border.
            Rectangle2D back = new Rectangle2D.Float (legendBorderWidth/2, legendBorderWidth/2,
                                                      (float)metrics.getWidth() - legendBorderWidth - borderWidth2,
                                                      (float)metrics.getHeight() - legendBorderWidth - borderWidth2);
            // Fill only with a back paint; outline only with both a color and a stroke, and the
            // outline goes over the fill.
            if (context.backPaint != null) {
                g.setPaint (context.backPaint);
                g.fill (back);
            }
            if (context.backColor != null &&
                context.backStroke != null) {
                g.setPaint (context.backColor);
                g.setStroke (context.backStroke);
                g.draw (back);
            }

            // Entries are laid out from the inner side of the legend border.
            g.translate (legendBorderWidth, legendBorderWidth);
            int row = 0;
            int col = 0;
            Iterator i1;
            // Each entry is drawn below the label offset of its row; upperMargin adds that offset
            // and the row margin to every row's top.
            float height = metrics.rowHeight - metrics.labelOffset;
            float upperMargin = metrics.labelOffset + metrics.rowMargin;

            i1 = context.labels.iterator();
            while (i1.hasNext()) {
                LabelLegendEntry entry = (LabelLegendEntry) i1.next();
                // Entries go left to right, then down: with 3 columns the fifth entry sits in row
                // 1, column 1, at x = colWidth + colMargin and y = rowHeight + upperMargin.
                drawLegend(g,
                           entry.chartType,
                           entry.lineColor,
                           entry.linePaint,
                           entry.lineStroke,
                           entry.pointColor,
                           entry.pointPaint,
                           entry.pointStroke,
                           entry.pointShape,
                           context.backPaint,
                           entry.label,
                           context.labelColor,
                           context.labelFont,
                           metrics.colWidth * col + metrics.colMargin,
                           metrics.rowHeight * row + upperMargin,
                           metrics.colWidth,
                           height,
                           context.gap,
                           context.maxShapeSize);

                // Wraps to the next row once the column count is reached.
                col++;
                if (col >= metrics.cols) {
                    row++;
                    col = 0;
                }
            }

            // Reset the graphics
            g.setClip (null);
            // The saved transform is restored after the clip is cleared, and the plot area is set
            // to the legend's full size, offset by the border width.
            g.setTransform (i);
            ((ImageChart) chart).getPlotArea().setRect (borderWidth, borderWidth, metrics.getWidth(), metrics.getHeight());
        } // endif(chart instanceof ImageChart)

        // Returns the chart passed in, or the one created above.
        return chart;
    }
    /**
     * @algorithm Return a new LabelLegendFactory.
     */
    public Dupable dup() {
        // The copy keeps the superclass state through the copy constructor.
        return new LabelLegendFactory( this );
    }
    /*==========================================================================
     * Helper Routines
     *==========================================================================
     */
    /**
     * Draw the legend entries.
     */
    private void drawLegend(Graphics2D g,
                            String chartType,
                            Paint lineColor,
                            Paint linePaint,
                            Stroke lineStroke,
                            Paint pointColor,
                            Paint pointPaint,
                            Stroke pointStroke,
                            Shape  pointShape,
                            Paint backPaint,
                            String labelText,
                            Paint labelColor,
                            Font labelFont,
                            float x, float y, float w, float h,
                            int gap, double maxShapeSize) {
        // Draws one entry in its cell: x and y are the cell's top left, w and h its width and its
        // height without the label offset. The symbol goes at the left and the label after it; the
        // transform is saved and restored so the caller's translation holds between entries.
        Paint labelPaint;
        float h2 = h/2,
              symbolSize,
              symbolSize2,
              symbolOffset,
              padding,
              lineStrokeWidth,
              pointStrokeWidth;
        AffineTransform m = g.getTransform ();

        g.translate (x, y);
        // Line color defaults to black, since the line and block drawing below paint with it.
        if (lineColor == null) lineColor = Color.black;

        // Background for the label text
        labelPaint = getLabelBackgroundPaint (linePaint, pointPaint, backPaint);

        // Determine the symbol's size and the associated legend's measurements
        symbolSize = w / 3;
        // The symbol takes a third of the cell width but no more than the cell height, and is
        // centered vertically. Example: w = 84 and h = 12 give 28, capped to 12, with an offset of
        // 0.
        if (h < symbolSize) symbolSize = h;
        symbolSize2 = symbolSize / 2;
        symbolOffset = (h - symbolSize) / 2;

        // The gap shrinks the drawn symbol within its space
        float scaling = 1.0f - (float) (gap/100.);
        // The gap is the percentage of the symbol left empty: gap 20 gives scaling 0.8, and the
        // clamp to 0 through 1 means gaps of 100 or more hide the symbol and negative gaps act as
        // 0. A 12 pixel symbol then draws at 9.6 with 1.2 of padding on each side.
        if (scaling < 0) {
            scaling = 0;
        } else if (scaling > 1) {
            scaling = 1;
        }
        float relativeSymbolSize = scaling * symbolSize;
        padding = (symbolSize - relativeSymbolSize) / 2;

        // Determine the stroke properties
        lineStrokeWidth = RenderAttributes.getStrokeWidth (lineStroke);
        // Missing strokes use the class STROKE, with a width of 1 for the size math.
        if (lineStroke == null) {
            lineStroke = STROKE;
            lineStrokeWidth = 1;
        }
        pointStrokeWidth = RenderAttributes.getStrokeWidth (pointStroke);
        if (pointStroke == null) {
            pointStroke = STROKE;
            pointStrokeWidth = 1;
        }

        
        // Line, scatter and area charts get a line or a filled block;
        // all other charts use the point shape, falling back to the
        // chart factory's legend shape.
        if (chartType.equals ("line") ||
            chartType.equals ("scatter") ||
            chartType.equals ("area")) {
           // Draw a block with the color.
           if (linePaint == null) {
              // Without a line paint, the symbol is a horizontal line across the middle of the
              // cell in the line color and stroke.
              Line2D line = new Line2D.Float (padding, h2,
                                              padding + relativeSymbolSize, h2);
              g.setStroke (lineStroke);
              g.setPaint (lineColor);
              g.draw (line);
           } else {
              // With a line paint, a square is filled inside the stroke and then outlined: for a
              // 9.6 symbol and stroke width 1, the fill is 7.6 wide at padding + 1 and the outline
              // 8.6 wide at padding + 0.5. When twice the stroke exceeds the symbol, the stroke
              // width is taken as 0 and the fill covers the whole symbol.
              float sizeWithoutBorder = relativeSymbolSize - lineStrokeWidth*2;
              if (sizeWithoutBorder < 0) {
                 lineStrokeWidth = 0;
                 sizeWithoutBorder = relativeSymbolSize;
              }
              Rectangle2D rectangle =
                 new Rectangle2D.Float (padding + lineStrokeWidth,
                                        padding + lineStrokeWidth + symbolOffset,
                                        sizeWithoutBorder,
                                        sizeWithoutBorder);
              g.setPaint (linePaint);
              g.fill (rectangle);

              // Now draw the line stroke.
              sizeWithoutBorder += lineStrokeWidth;
              lineStrokeWidth /= 2;
              rectangle = new Rectangle2D.Float (padding + lineStrokeWidth,
                                                 padding + lineStrokeWidth +
                                                 symbolOffset,
                                                 sizeWithoutBorder,
                                                 sizeWithoutBorder);
              g.setStroke (lineStroke);
              g.setPaint (lineColor);
              g.draw (rectangle);
              // The outline size becomes the symbol size for any point shape drawn on top.
              relativeSymbolSize = sizeWithoutBorder;
           }
        } else if (pointShape == null) {
           try {
              // Without a point shape, entries of other chart types borrow the legend shape of the
              // factory that ChartFactory.getFactory returns for the chart type.
              ChartFactory factory = ChartFactory.getFactory (chartType);
              pointShape = factory.getLegendShape ();
              Rectangle2D rectangle = pointShape.getBounds2D ();
              // For this shape the scale reference is twice its farthest coordinate from the
              // origin: bounds from -5 to 5 in x and -3 to 3 in y give 10. This replaces the
              // shared maxShapeSize for this entry only.
              double maxX = Math.max (Math.abs (rectangle.getX ()), Math.abs (rectangle.getX() + rectangle.getWidth ()));
              double maxY = Math.max (Math.abs (rectangle.getY ()), Math.abs (rectangle.getY() + rectangle.getHeight ()));
              maxShapeSize = 2*Math.max (maxX, maxY);
           } catch (NotFoundException ide) {
              // No factory for this chart type; no symbol is drawn.
           }
        }

        // Leave an appropriate vertical margin to left of image depending
        // on the ratio of symbolSize to label size.
        float margin = Math.min (symbolSize2, w/10);

        // Draw the label text.
        float symbolWidth = symbolSize + margin;
        // The label starts after the symbol plus a margin of half the symbol or a tenth of the
        // cell, whichever is smaller, and leaves the same margin at the end. Example: symbol 12
        // and w = 84 give a margin of 6, a start of 18 and a width of 60.
        drawLabel(g,
                  labelColor, labelPaint, labelFont,
                  labelText, 
                  1, 1,
                  // Leave an appropriate margin of empty space at end of entry
                  w - symbolWidth - margin, h, 0.0f, symbolWidth, 0.0f,
                  1.0f,
                  1.0f);

        // The point shape, from the entry or the factory, is drawn for line, scatter and area
        // entries too, over the line or block.
        if (pointShape != null) {
            // The stroke as well as the fill for the point shape is specified
            if (pointColor == null) pointColor = Color.black;

            // Scale and center the point shape
            double scale = (relativeSymbolSize - pointStrokeWidth) / maxShapeSize;
            // The shape is scaled so that maxShapeSize, less room for the stroke, fits the symbol,
            // and flipped vertically by the negative y scale. Example: symbol 9.6, stroke 1 and
            // maximum size 10 give a scale of 0.86.
            AffineTransform af = AffineTransform.getScaleInstance (scale, -scale);
            Shape scaledShape = af.createTransformedShape (pointShape);
            Rectangle2D symbolBounds = scaledShape.getBounds2D ();
            float symbolCenterX = (float) (symbolBounds.getMinX () + symbolBounds.getWidth ()/2);
            float symbolCenterY = (float) (symbolBounds.getMinY () + symbolBounds.getHeight ()/2);
            // Moves the scaled shape's center to the middle of the symbol area.
            g.translate (symbolSize/2 - symbolCenterX, h2 - symbolCenterY);

            // Draw the point shape with its own stroke
            g.setStroke (pointStroke);
            // Filled with the point paint when there is one, then outlined with the point color,
            // which defaults to black above.
            if (pointPaint != null) {
                g.setPaint (pointPaint);
                g.fill (scaledShape);
            }
            g.setPaint (pointColor);
            g.draw (scaledShape);
        }
        // Restores the transform saved on entry, undoing both translations.
        g.setTransform (m);
    }
    /*======================================================================
     * Inner classes
     *======================================================================
     */
    /**
     * The context for the legend: its entries and the settings
     * used to lay them out and draw them.
     */
    public class LabelLegendContext extends ChartFactory.ChartContext {
        /**
         * The entries in drawing order, one LabelLegendEntry each; createMetrics takes its entry
         * count from this list.
         */
        List labels;
        /**
         * charts is the number of axes groups, labelBounds the running label bounds or null,
         * orientation the resolved value read by createMetrics, and alignment the legend's
         * alignment as read.
         */
        int charts;
        int gap;
        Rectangle2D labelBounds;
        Font labelFont;
        Paint labelColor;
        Paint backColor;
        Paint backPaint;
        Stroke backStroke;
        int orientation;
        int alignment;
        Map additionalValues;
        boolean multiSeriesMode;
        /**
         * The largest symbol side over all entries, the common reference for scaling point shapes
         * in drawLegend.
         */
        double maxShapeSize;

        public LabelLegendContext(ChartData data,
                                  List labels,
                                  int charts,
                                  int gap,
                                  Rectangle2D labelBounds,
                                  Font labelFont,
                                  Paint labelColor,
                                  Paint backColor,
                                  Paint backPaint,
                                  Stroke backStroke,
                                  int orientation,
                                  int alignment,
                                  Map additionalValues,
                                  boolean multiSeriesMode,
                                  double maxShapeSize) {
            super(data);
            this.labels = labels;
            this.charts = charts;
            this.gap = gap;
            this.labelBounds = labelBounds;
            this.labelFont = labelFont;
            this.labelColor = labelColor;
            this.backColor = backColor;
            this.backPaint = backPaint;
            this.backStroke = backStroke;
            this.orientation = orientation;
            this.alignment = alignment;
            this.additionalValues = additionalValues;
            this.multiSeriesMode = multiSeriesMode;
            this.maxShapeSize = maxShapeSize;
        }
    }
    /**
     * Layout results of createMetrics: row and column sizes, the margins that position the grid,
     * the possibly shrunk label offset and the column count.
     */
    public class LabelLegendMetrics extends ChartFactory.ChartMetrics {
        float rowHeight, rowMargin, colWidth, colMargin, labelOffset;
        int cols;

        public LabelLegendMetrics(float width,
                                  float height,
                                  float rowHeight, float rowMargin,
                                  float colWidth,  float colMargin,
                                  float labelOffset, int cols) {
            super(width, height);
            this.rowHeight = rowHeight;
            this.rowMargin = rowMargin;
            this.colWidth = colWidth;
            this.colMargin = colMargin;
            this.labelOffset = labelOffset;
            this.cols = cols;
        }
        /**
         * Scales the vertical measures by yFactor and the horizontal ones by xFactor along with
         * the overall size; the column count stays, so the grid keeps its shape.
         */
        public void scale(float xFactor, float yFactor) {
            super.scale (xFactor, yFactor);
            rowHeight *= yFactor;
            rowMargin *= yFactor;
            labelOffset *= yFactor;
            colWidth *= xFactor;
            colMargin *= xFactor;
        }
        /**
         * Scales to a target size: each factor is the target over the current size, or 1 where no
         * target is given. Example: current width 100 and target 200 double every horizontal
         * measure.
         */
        public void scaleToSize(Number width, Number height) {
            scale (width != null ? width.floatValue () / getWidth () : 1,
                   height != null ? height.floatValue () / getHeight () : 1);
        }
    }
    /**
     * One legend entry: its label, the lowercased chart type that picks the symbol style in
     * drawLegend, and the resolved, possibly annotated paints, strokes and shape.
     */
    protected class LabelLegendEntry {
        String label;
        String chartType;
        Paint lineColor;
        Paint linePaint;
        Stroke lineStroke;
        Paint pointColor;
        Paint pointPaint;
        Stroke pointStroke;
        Shape  pointShape;
        public LabelLegendEntry(String label,
                                String chartType,
                                Paint lineColor,
                                Paint linePaint,
                                Stroke lineStroke,
                                Paint pointColor,
                                Paint pointPaint,
                                Stroke pointStroke,
                                Shape pointShape) {
            this.label = label;
            this.chartType = chartType;
            this.lineColor = lineColor;
            this.linePaint = linePaint;
            this.lineStroke = lineStroke;
            this.pointColor = pointColor;
            this.pointPaint = pointPaint;
            this.pointStroke = pointStroke;
            this.pointShape = pointShape;
        }
    }
}
