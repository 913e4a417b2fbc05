/*
 * Renders a grid chart in which each data tuple fills one cell of a steps[0] by steps[1] grid,
 * laid out row by row. The public drawChart reads the column and row counts and a level from the
 * axes and clears label spacing in the metrics. It then hands off to the protected drawChart,
 * which lets the superclass draw first, resolves cell and point attributes for each paint channel,
 * and turns each tuple into an annotated paint. Finally it calls drawCells once per paint channel
 * and drawLabels last. Subclasses supply the cell outline and cell position through
 * createCellShape and getCellPoint, which both drawing loops call with the same rect, steps and
 * level.
 */
package com.nortatix.graphics.chart;

import com.nortatix.data.DataValue;
import com.nortatix.data.EnumType;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TextData;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.stream.DataStream;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Base implementation for grid charts.
 */
public abstract class GridFactory extends AxisFactory {

    /**
     * Constructs a new grid chart.
     */
    public GridFactory() {
        super();
    }

    /**
     * Constructs a duplicate of another grid chart.
     */
    public GridFactory(GridFactory gridFactory) {
        super(gridFactory);
    }

    /**
     * Draws a grid chart with the given metrics.
     */
    public Chart drawChart(AxisContext context, AxisMetrics metrics, ChartAxes axes, boolean fillGrid,
                           boolean drawAxes, boolean drawLabel, boolean drawGrid, Chart chart) throws InvalidDataException {
        // Axis 0 gives the column count and axis 1 the row count, each read from data value 1 of
        // its axis; the level is data value 2 of axis 1.
        ChartAxis hAxis, vAxis;
        ChartAxis[] cAxes = new ChartAxis[2];
        int[] steps = new int[2];
        int level = 0;

        try {
            for (int i = 0; i < steps.length; i++) {
                hAxis = cAxes[i] = axes.getAxis(i);
                // Any failure in this block, such as a missing value or one that is not a Number,
                // is turned into the InvalidDataException below.
                steps[i] = ((Number) hAxis.getDataValue(1)).intValue();
                // Label offset, minor edge and label size are zeroed on both axes so no room is
                // reserved for axis labelling around the grid.
                hAxis.setLabelOffset(0);
                metrics.setMinorEdge(i, 0, false);
                metrics.setLabelSize(i, 0, false);
                metrics.setLabelOffset(i, 0, false);
            }
            vAxis = cAxes[1];
            level = ((Number) vAxis.getDataValue(2)).intValue();
        } catch (Exception e) {
            throw new InvalidDataException("GridFactory:drawChart: Cannot determine grid size:Please give max values for x and y axes, and step for y axis");
        }

        // fillGrid is passed on, while drawAxes, drawLabel and drawGrid are replaced by false,
        // true and false whatever the caller gave.
        return drawChart(context, metrics, axes, fillGrid, false, true, false, chart, steps, level);
    }

    /**
     * Returns the ideal size for rendering the chart.
     */
    protected float[] getIdealSize(ChartAxes axes, int width, int height, float[] resolution, float[][] titleSize, float[][] labelSize, float[][] markerSize, float[] markerAdv) {
        float[] ret = new float[2];
        float[] steps = {axes.getAxis(0).getSteps(), axes.getAxis(1).getSteps()};
        // 64 times ln 10 divided by ln(steps) equals 64 / log10(steps), so a cell is 64 units at
        // 10 steps and 32 at 100; an axis with one step or fewer uses 250.
        float logTen = (float) (64 * Math.log(10));
        float cellSizeX = steps[0] > 1 ? (float) (logTen / Math.log(steps[0])) : 250;
        float cellSizeY = steps[1] > 1 ? (float) (logTen / Math.log(steps[1])) : 250;
        // The smaller cell size is used on both axes so cells stay square; for steps 10 and 4 the
        // sizes are 64 and about 106.3, so the result is [640, 256].
        float cellSize = cellSizeX < cellSizeY ? cellSizeX : cellSizeY;
        ret[0] = cellSize * steps[0];
        ret[1] = cellSize * steps[1];
        return ret;
    }

    /**
     * Returns the axis limits for the given data summary.
     * Returns a 2-dimensional array [2][2], with [x min, x max] and [y min, y max],
     * all set to zero.
     */
    protected DataValue[][] resolveLimits(ChartDataSummary data) {
        // The data summary is not read: both axes get the limits 0 and 0, as IntegerData values.
        DataValue[][] ret = new DataValue[2][2];
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                ret[i][j] = new IntegerData(0);
            }
        }
        return ret;
    }

    /**
     * Creates the basic shape for a cell.
     */
    protected abstract Shape createCellShape(Rectangle2D rect, int[] steps, int level);

    /**
     * Draws the cells of the grid chart.
     */
    protected void drawCells(Graphics2D g2d, Rectangle2D rect, int[] steps, Paint[] paint,
                             Stroke stroke, Paint color, Paint pointColor, Paint pointPaint, Stroke pointStroke,
                             Shape pointShape, int level) {

        // Save graphics transformation
        AffineTransform m = g2d.getTransform();

        // Draw cells
        int index = 0;
        // The shape is built once and reused for every cell, since each cell is reached by
        // translating the graphics to its cell point rather than by moving the shape.
        Shape cell = createCellShape(rect, steps, level);
        Point2D point;
        for (int j = 0; j < steps[1]; j++) {
            // Cells are numbered row-major, so with steps {3, 2} cell (i=1, j=1) uses paint[4].
            index = j * steps[0];
            for (int i = 0; i < steps[0]; i++) {
                int idx = index + i;
                // Move to cell position
                point = getCellPoint(i, j, rect, steps, level);
                g2d.translate(point.getX(), point.getY());
                // An index past the end of paint or a null entry leaves the cell unfilled and
                // unoutlined, but the point shape below is still drawn there.
                if(idx< paint.length && paint[idx] != null){
                    g2d.setPaint(paint[idx]);
                    g2d.fill(cell);
                    // The outline is drawn only after a fill, and only when both the border colour
                    // and the stroke are set.
                    if (color != null && stroke != null) {
                        g2d.setPaint(color);
                        g2d.setStroke(stroke);
                        g2d.draw(cell);
                    }
                }
                if (pointShape != null) {
                    if (pointPaint != null) {
                        g2d.setPaint(pointPaint);
                        g2d.fill(pointShape);
                    }
                    if (pointColor != null && pointStroke != null) {
                        g2d.setPaint(pointColor);
                        g2d.setStroke(pointStroke);
                        g2d.draw(pointShape);
                    }
                }
                // Restore transformation
                g2d.setTransform(m);
            }
        }
    }

    /**
     * Draws cells and labels onto the ImageChart's graphics after the superclass has drawn; chart
     * must be an ImageChart or the cast fails, and steps[0] must be positive because it divides
     * the tuple position.
     */
    protected Chart drawChart(AxisContext context, AxisMetrics metrics, ChartAxes axes, boolean fillGrid,
                              boolean drawAxes, boolean drawLabel, boolean drawGrid, Chart chart,
                              int[] steps, int level) throws InvalidDataException {

        super.drawChart(context, metrics, axes, fillGrid, drawAxes, drawLabel, drawGrid, chart);

        ImageChart image = (ImageChart) chart;
        Graphics2D g = image.getGraphics();

        // Get the paint,stroke and shape for the cell color, optional color border and plot point
        Stroke[] cellStroke = new Stroke[context.paintChannels.length];
        // All six attribute arrays are indexed by position in paintChannels, not by channel
        // number.
        Paint[] cellColor = new Paint[context.paintChannels.length];
        Paint[] plotColor = new Paint[context.paintChannels.length];
        Paint[] plotPaint = new Paint[context.paintChannels.length];
        Stroke[] plotStroke = new Stroke[context.paintChannels.length];
        Shape[] plotShape = new Shape[context.paintChannels.length];

        PlotRenderAttributes plot = axes.getPlot();
        Map channelAttributes = plot.getChannelAttributes();
        DataRenderAttributes[] primary = new DataRenderAttributes[context.paintChannels.length];


        // When the context supplies a map it is filled in place, and entries set for one tuple
        // stay until a later tuple overwrites them.
        Map additionalValues = context.additionalValues;
        if (additionalValues == null) {
            additionalValues = new HashMap();
        }
        String dataGroup = axes.getDataGroup();

        Properties plotAnnotationProperties = plot.getAnnotationAttributes();
        Properties renderingAnnotationProperties = null;

        // A negative index means the data group has no label column, and no label entry is added.
        int labelChannel = context.data.getTypeIndex("label", dataGroup);

        for (int i = 0; i < context.paintChannels.length; i++) {
            int channel = context.paintChannels[i];

            //Sets the cell attributes
            ChannelAttributes channelAttributes1 = (ChannelAttributes) channelAttributes.get(context.data.getID(channel));
            if (channelAttributes1 != null) {
                primary[i] = channelAttributes1.getRender();
            }
            // Each attribute resolves from the channel's own render attributes, then the plot's,
            // then a fixed default; slot 2 holds the cell border and slot 1 the plot point.
            if (primary[i] == null) {
                primary[i] = plot;
            }
            cellStroke[i] = primary[i].getStroke(2);
            if (cellStroke[i] == null) {
                cellStroke[i] = plot.getStroke(2);
            }
            // cellColor always ends non-null and cellStroke falls back to STROKE, so filled cells
            // get an outline; plotColor, plotPaint and plotShape may stay null, and drawCells then
            // skips that part of the point.
            if (cellStroke[i] == null) {
                cellStroke[i] = STROKE;
            }
            cellColor[i] = (primary[i]).getColor(2);
            if (cellColor[i] == null) {
                cellColor[i] = plot.getColor(2);
            }
            if (cellColor[i] == null) {
                cellColor[i] = Color.black;
            }
            plotColor[i] = (primary[i]).getColor(1);
            if (plotColor[i] == null) {
                plotColor[i] = plot.getColor(1);
            }
            plotPaint[i] = (primary[i]).getPaint(1);
            if (plotPaint[i] == null) {
                plotPaint[i] = plot.getPaint(1);
            }
            plotStroke[i] = primary[i].getStroke(1);
            if (plotStroke[i] == null) {
                plotStroke[i] = plot.getStroke(1);
            }
            if (plotStroke[i] == null) {
                plotStroke[i] = STROKE;
            }
            plotShape[i] = primary[i].getShape(1);
            if (plotShape[i] == null) {
                plotShape[i] = plot.getShape(1);
            }
        }

        float[] offset = metrics.getPlotOffset();
        float[] size = metrics.getCoreSize();
        Rectangle2D rect = new Rectangle2D.Float(offset[0], offset[1], size[0], size[1]);

        // Draw cells

        DataStream data = context.data.getStream();
        TupleType dataType = (TupleType) context.data.getStream().getType();
        int dataIndex = 0;
        TupleData tuple;
        long index;
        int x, y;
        // Each paint row is sized to the buffer, with one slot per tuple in stream order.
        int size1 = context.data.getBuffer().getSize();

        Paint[][] paint = new Paint[context.paintChannels.length][size1];

        for (int j = 0; data.hasNext(); j++, dataIndex++) {
            tuple = (TupleData) data.next();
            index = data.getIndex();
            // Row-major placement: with steps[0] = 4, the tenth tuple (dataIndex 9) goes to y = 2,
            // x = 1.
            y = dataIndex / steps[0];
            x = dataIndex - (y * steps[0]);

            // x and y are stored as strings so that annotate sees them alongside label, paint,
            // color and value.
            additionalValues.put("x", "" + x);
            additionalValues.put("y", "" + y);
            if (labelChannel >= 0) {
                additionalValues.put("label", tuple.getValue(labelChannel));
            }

            for (int i = 0; i < context.paintChannels.length; i++) {
                int channel = context.paintChannels[i];


                // Without a paint type for this position the cell gets no paint, so annotate is
                // skipped and the cell stays empty.
                paint[i][j] = i < context.paintChannelTypes.length && context.paintChannelTypes[i] != null
                        ? (Paint) tuple.getValue(channel, context.paintChannelTypes[i]) : null;

                additionalValues.put("paint", paint[i][j]);
                if (i < context.colorChannels.length) {
                    additionalValues.put("color", tuple.getValue(context.colorChannels[i]));
                }
                if (i < context.valueChannels.length) {
                    additionalValues.put("value", tuple.getValue(context.valueChannels[i]));
                }

                if (paint[i][j] != null) {
                    // Value, URL and alt channels default to -1 when their arrays are null or too
                    // short for position i.
                    int vChannel = -1;
                    if (context.valueChannels != null && context.valueChannels.length >= i + 1) {
                        vChannel = context.valueChannels[i];
                    }
                    int urlChannel = -1;
                    if (context.urlChannels != null && context.urlChannels.length >= i + 1) {
                        urlChannel = context.urlChannels[i];
                    }
                    int altChannel = -1;
                    if (context.altChannels != null && context.altChannels.length >= i + 1) {
                        altChannel = context.altChannels[i];
                    }
                    // The annotated result replaces the raw paint; renderingAnnotationProperties
                    // is always null here.
                    paint[i][j] = annotate(paint[i][j], tuple, index, vChannel, (short) 0, urlChannel, altChannel,
                            context.urlChannelType, plotAnnotationProperties, renderingAnnotationProperties,
                            additionalValues, dataType);
                }
            }
        }


        // Channels are drawn in order over the same grid, so later channels paint over earlier
        // ones in shared cells.
        for (int i = 0; i < context.paintChannels.length; i++) {
            drawCells(g, rect, steps, paint[i], cellStroke[i], cellColor[i], plotColor[i], plotPaint[i], plotStroke[i], plotShape[i], level);
        }

        // Draw labels
        Font labelFont = plot.getFont(3, true);
        // Labels use plot slot 3; the font falls back to FONT and the colour to black, while
        // labelPaint may stay null.
        if (labelFont == null) {
            labelFont = FONT;
        }
        Paint labelColor = plot.getColor(3, true);
        if (labelColor == null) {
            labelColor = Color.black;
        }
        Paint labelPaint = plot.getPaint(3, true);
        drawLabels(g, rect, steps, context.labelType, labelFont, labelColor, labelPaint, level, metrics);

        return chart;

    }

    /**
     * Draws the labels for the cells of the grid chart.
     */
    protected void drawLabels(Graphics2D g2d, Rectangle2D rect, int[] steps, EnumType labelType, Font font,
                              Paint color, Paint paint, int level, AxisMetrics metrics) {

        // Nothing is drawn without a label type.
        if (labelType != null) {
            String label;
            // The bounds of the cell shape give every label box its size and its offset from the
            // cell point; the graphics are translated by that offset once for all labels and
            // restored once after the loop.
            Rectangle2D corner = createCellShape(rect, steps, level).getBounds();
            int hAlign = 15;
            int vAlign = 15;
            float rotate = 0;

            // Save graphics transformation
            AffineTransform m = g2d.getTransform();

            g2d.translate(corner.getX(), corner.getY());

            // Draw labels
            int index = 0;
            Point2D point;
            float width = (float) corner.getWidth();
            float height = (float) corner.getHeight();

            for (int j = 0; j < steps[1]; j++) {
                index = j * steps[0];
                for (int i = 0; i < steps[0]; i++) {
                    int idx = index + i;
                    // Cell position
                    point = getCellPoint(i, j, rect, steps, level);
                    // Label text comes from the label type by the same row-major index as the
                    // cells, with TextData.EMPTY as the second argument.
                    label = labelType.enumValue(idx, TextData.EMPTY).toString();
                    drawLabel(g2d, color, paint, font, label, hAlign, vAlign, width, height, rotate, (float) point.getX(),
                            (float) point.getY(), metrics.getXOrient(), metrics.getYOrient());
                }
            }

            // Restore transformation
            g2d.setTransform(m);
        }
    }

    /**
     * Returns the center of the cell with column-row (i,j).
     */
    protected abstract Point2D getCellPoint(int i, int j, Rectangle2D rect, int[] steps, int level);

}
