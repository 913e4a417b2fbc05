/*
 * Builds pie charts from chart data: createContext walks the data stream once, turns each numeric
 * value into a slice whose start and extent are fractions of a full turn, and resolves colours,
 * paints, fonts and alignment from the value channel's render attributes with the plot's
 * attributes as fallback. Slices, labels and the PieContext that holds them come from the three
 * abstract hooks, so subclasses decide how they are drawn. Both createChart(ChartContext, ...) and
 * createMetrics cast their context to PieChartContext, so they need a context made by
 * createContext. PieMetrics keeps a width and height and pushes each change into the shared
 * PieContext.
 */
package com.nortatix.graphics.chart.pie;

import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.URLType;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.DataStream;
import com.nortatix.graphics.AnnotatedGraphics2D;
import com.nortatix.graphics.IndirectAnnotatedShape;
import com.nortatix.graphics.PaintScale;
import com.nortatix.graphics.chart.ChannelAttributes;
import com.nortatix.graphics.chart.Chart;
import com.nortatix.graphics.chart.ChartAttributes;
import com.nortatix.graphics.chart.ChartAttributesFactory;
import com.nortatix.graphics.chart.ChartAxes;
import com.nortatix.graphics.chart.ChartAxis;
import com.nortatix.graphics.chart.ChartData;
import com.nortatix.graphics.chart.ChartException;
import com.nortatix.graphics.chart.ChartFactory;
import com.nortatix.graphics.chart.DataRenderAttributes;
import com.nortatix.graphics.chart.ImageChart;
import com.nortatix.graphics.chart.PlotRenderAttributes;
import com.nortatix.graphics.data.PaintType;
import com.nortatix.graphics.data.PaintValue;
import com.nortatix.util.Units;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Factory class capable of creating pie charts.
 */

public abstract class PieFactory extends ChartFactory {
  //-------------------------------------------------------------------------------------
  public final boolean DEBUG = false;
  //-------------------------------------------------------------------------------------
  public PieFactory() {
  }
  //-------------------------------------------------------------------------------------
  /**
   * Copy constructor.
   * @param pf The pie factory to copy.
   */

  public PieFactory(PieFactory pf) {
    super(pf);
  }
  //-------------------------------------------------------------------------------------
  public Chart createChart(ChartContext chartContext,
                           ChartMetrics metrics,
                           ChartAttributes attr,
                           Chart chart)
                           throws ChartException {
    // Fails with ClassCastException unless the context came from createContext of a pie factory.
    PieChartContext rc = (PieChartContext) chartContext;
    ImageChart chart3D = (ImageChart) rc.pieContext.getChart(this, attr);
    // If there is no nested chart then simply return the new one...
    if (chart == null) {
      // With no chart to nest into, the pie's own ImageChart is the result.
      return chart3D;
    }
    // ...otherwise add into nested chart graphics...
    BufferedImage bImg = (BufferedImage) chart3D.getImage();
    Graphics2D g2 = ((ImageChart) chart).getGraphics(); // previous chart
    // The pie image is drawn at the origin of the previous chart's graphics, so it overlays that
    // chart at its current transform.
    g2.drawImage(bImg, null, 0, 0);
    // ...and update the coordinates of the new chart shapes to match the nested chart
    // size.
    AnnotatedGraphics2D anno2D = (AnnotatedGraphics2D) ((ImageChart) chart).getGraphics();
    List annoList = anno2D.getAnnotatedShapes();
    // The nested chart's transform maps the pie's own coordinates into the nested chart's space;
    // applying it to each shape keeps the clickable regions aligned with the pixels just drawn.
    AffineTransform transform = anno2D.getTransform();
    List annoShapesList = chart3D.getAnnotatedShapes();
    if (annoShapesList != null && annoShapesList.size() > 0) {
      for (int k = 0; k < annoShapesList.size(); k++) {
        IndirectAnnotatedShape currentAnnotatedShape =
        (IndirectAnnotatedShape) annoShapesList.get(k);
        Shape transformedShape =
        transform.createTransformedShape(currentAnnotatedShape.getShape());
        // A new shape is built rather than editing the original, keeping the element, channel and
        // context indices and properties while swapping only the geometry.
        IndirectAnnotatedShape transformedAnnotatedShape =
        new IndirectAnnotatedShape(transformedShape, currentAnnotatedShape.getProperties(),
                            currentAnnotatedShape.getElementIndex(),
                            currentAnnotatedShape.getChannelIndex(),
                            currentAnnotatedShape.getContextIndex());
        annoList.add(transformedAnnotatedShape);
      }
    }
    // The nested chart is returned, not chart3D, because the pie has been merged into it.
    return chart;
  }
  //-------------------------------------------------------------------------------------
  public Chart createChart(ChartData data, ChartAttributes attr) throws ChartException {
    // Builds all slices first; the context's PieContext then renders them into a chart.
    PieChartContext context = (PieChartContext) createContext(data, attr);
    return context.pieContext.getChart(this, attr);
  }
  //-------------------------------------------------------------------------------------
  public ChartContext createContext(ChartData data, ChartAttributes attr)
                                    throws ChartException {
    if (attr == null) {
      // A null attributes argument is replaced by fresh defaults, so later calls on attr never see
      // null.
      attr = ChartAttributesFactory.getInstance().createChartObjectAttributes();
    }
    attr.addChannelAttributes(data);
    ChartAxes axes = (ChartAxes) attr.getAxes().get(0);
    String dataGroup = axes.getDataGroup();
    // Only associate axes for first:
    ChartAxis xAxis = axes.getAxis(0);
    // Only the first axes set is read; its three axis angles set the view, and the z angle sets
    // where the first slice starts.
    float angleX = (float) Units.degToRad(xAxis.getAngle(), 0);
    ChartAxis yAxis = axes.getAxis(1);
    boolean reversed = yAxis.isReversedDefault();
    float angleY = (float) Units.degToRad(yAxis.getAngle(), 0);
    ChartAxis zAxis = axes.getAxis(2);
    float angleZ = (float) Units.degToRad(zAxis.getAngle(), 0);
    // IEEEremainder gives a value in [-0.5, 0.5], and the next step lifts negatives into [0, 1).
    // For example angleZ = 5π/2 gives 1.25, remainder 0.25; angleZ = -π/2 gives -0.25, which
    // becomes 0.75.
    float zAngleOffset = (float) Math.IEEEremainder(angleZ / PieSlice.PI2, 1);
    if (zAngleOffset < 0f) {
      zAngleOffset += 1f; // Make positive value
    }
    URL urlContext = attr.getURLContext();
    Type valueType = new DoubleType();
    Type urlChannelType = new URLType(null, null, null, urlContext);
    Map channelAttributes = axes.getPlot().getChannelAttributes();
    // Each channel is found by its role name within the axes' data group; these indices are used
    // for every tuple in the loop below.
    int colorChannel = data.getTypeIndex("color", dataGroup,
                                         channelAttributes);
    int paintChannel = data.getTypeIndex("paint", dataGroup,
                                         channelAttributes);
    int urlChannel = data.getTypeIndex("url", dataGroup,
                                       channelAttributes);
    int altChannel = data.getTypeIndex("alt", dataGroup,
                                       channelAttributes);
    int valueChannel = data.getTypeIndex("value", dataGroup,
                                         channelAttributes);
    int labelChannel = data.getTypeIndex("label", dataGroup,
                                         channelAttributes);
    int explodeChannel = data.getTypeIndex("explode", dataGroup,
                                           channelAttributes);
    PlotRenderAttributes plot = axes.getPlot();
    // Plot-level settings at index 1 style slice shapes and at index 3 style value labels; each
    // gets a default when unset so later fallbacks are never null.
    Paint plotPointColor = plot.getColor(1);
    Paint plotPointPaint = plot.getPaint(1);
    Stroke plotPointStroke = plot.getStroke(1);
    if (plotPointColor == null) {
      plotPointColor = Color.black;
    }
    if (plotPointPaint == null) {
      try {
        // If the "default" paint cannot be built, plain black is used instead of failing the
        // chart.
        plotPointPaint = PaintType.createPaint("default");
      } catch (InvalidDataException e) {
        plotPointPaint = Color.black;
      }
    }
    if (plotPointStroke == null) {
      plotPointStroke = STROKE;
    }
    Font plotValueFont = plot.getFont(3);
    Paint plotValueColor = plot.getColor(3,
                                         false);
    Paint plotValuePaint = plot.getPaint(3,
                                         false);
    int plotValueAlignment = plot.getAlignment(3,
                                               false);
    Stroke plotValueStroke = plot.getStroke(3);
    if (plotValueFont == null) {
      plotValueFont = FONT;
    }
    if (plotValueColor == null) {
      plotValueColor = Color.black;
    }
    if (plotValueStroke == null) {
      plotValueStroke = STROKE;
    }
    String channelID = data.getID(valueChannel);
    // Render attributes of the value channel override the plot settings; when the channel has
    // none, each override is null and the plot values are used.
    ChannelAttributes ca = (ChannelAttributes) channelAttributes.get(channelID);
    DataRenderAttributes cra = (ca != null) ? ca.getRender() : null;
    Paint pointColor = cra != null ? cra.getColor(1) : null;
    Paint pointPaint = cra != null ? cra.getPaint(1) : null;
    Stroke pointStroke = cra != null ? cra.getStroke(1) : null;
    if (pointStroke == null) {
      pointStroke = plotPointStroke;
    }
    Paint valueColor = cra != null ? cra.getColor(3) : null;
    if (valueColor == null) {
      valueColor = plotValueColor;
    }
    Paint valuePaint = cra != null ? cra.getPaint(3) : null;
    if (valuePaint == null) {
      valuePaint = plotValuePaint;
    }
    Font valueFont = cra != null ? cra.getFont(3) : null;
    if (valueFont == null) {
      valueFont = plotValueFont;
    }
    int valueAlignment = cra != null ? cra.getAlignment(3,
                                                        false) : 0;
    // An alignment of 0 counts as unset, so the plot alignment is used.
    if (valueAlignment == 0) {
      valueAlignment = plotValueAlignment;
    }
    Stroke valueStroke = cra != null ? cra.getStroke(3,
                                                     false) : null;
    if (valueStroke == null) {
      valueStroke = plotValueStroke;
    }
    PaintScale colorScale = plot.getColorScale();
    // The axes' plot scale is tried first, then the chart-wide plot scale.
    if (colorScale == null) {
      colorScale = attr.getPlot().getColorScale();
    }
    PaintScale paintScale = plot.getPaintScale();
    if (paintScale == null) {
      paintScale = attr.getPlot().getPaintScale();
    }
    try {
      Type colorChannelType = createPaintChannelType(urlContext,
                                                     plot.getMinColor(),
                                                     plot.getMaxColor(),
                                                     colorChannel,
                                                     data,
                                                     colorScale);
      Type paintChannelType = createPaintChannelType(urlContext,
                                                     plot.getMinPaint(),
                                                     plot.getMaxPaint(),
                                                     paintChannel,
                                                     data,
                                                     paintScale);
      // limits[3] is the divisor for every slice extent and is also exposed to formats as "abs";
      // if it is 8, a value of 2 or -2 gives extent 0.25.
      Number[] limits = data.getValues(valueChannel, valueType);
      double sum = limits[3].doubleValue();
      if (sum == 0.0) {
        // Zero would make every extent a division by zero, so the chart is refused.
        throw new ChartException("PieFactory:createChart:No slices, or all have zero value");
      }
      // This map is shared across the loop: min, max, sum and abs stay fixed, while value, percent
      // and label are overwritten for each slice before its text is formatted and before annotate
      // receives the map.
      Map additionalValues = new TreeMap();
      additionalValues.put("min", limits[0]);
      additionalValues.put("max", limits[1]);
      additionalValues.put("sum", limits[2]);
      additionalValues.put("abs", limits[3]);
      String valueFormat = null;
      Properties plotAnnotationProperties = plot.getAnnotationAttributes();
      Properties renderingAnnotationProperties = null;
      if (cra != null) {
        valueFormat = cra.getValueFormat();
        renderingAnnotationProperties = cra.getAnnotationAttributes();
      }
      if (valueFormat == null) {
        valueFormat = plot.getValueFormat();
      }
      TupleType streamType = (TupleType) data.getStream().getType();
      TupleType valueFormatType = createFormat(streamType, valueFormat, additionalValues);
      PieContext context = createPieContext(angleX, angleY, valueFont, valueAlignment);
      context.setSize(attr.getWidth(), attr.getHeight());
      // In single-series mode each PaintValue below is advanced after every slice, so consecutive
      // slices take consecutive colours.
      boolean singleSeriesMode = !isMultiSeriesMode(data, attr);
      DataBuffer buffer = data.getBuffer();
      DataStream stream = buffer.getStream();
      // previous holds the running boundary as a fraction of a turn; in reversed mode slices are
      // laid out backwards from the negated offset.
      double previous = reversed ? zAngleOffset * -1f : zAngleOffset;
      while (stream.hasNext()) {
        TupleData tuple = (TupleData) stream.next();
        long tupleIndex = stream.getIndex();
        Paint currentColor = (Paint) tuple.getValue(colorChannel, colorChannelType);
        Paint currentPaint = (Paint) tuple.getValue(paintChannel, paintChannelType);
        // Simply extract first value from groups
        DataValue dataValue = tuple.getValue(valueChannel, valueType);
        // Grouped values are unwrapped to their first element, however deeply nested.
        while (dataValue instanceof TupleData) {
          dataValue = ((TupleData) dataValue).getValue(0);
        }
        // Null or non-numeric values add no slice, leave previous unchanged and do not advance any
        // colour sequence.
        if (!Type.isNull(dataValue) && dataValue instanceof Number) {
          Number number = (Number) dataValue;
          double extent = Math.abs(number.doubleValue()) / sum;
          double start;
          if (reversed) {
            // Reversed slices end at the previous boundary. With offset 0.25, previous starts at
            // -0.25; an extent of 0.25 gives start -0.5, lifted to 0.5 below.
            start = previous - extent;
          } else {
            start = previous;
          }
          // Only one turn is added, so a negative start is lifted only once.
          if (start < 0) {
            start += 1;
          }
          additionalValues.put("value", new Double(number.doubleValue()));
          additionalValues.put("percent", new Double(extent * 100));
          additionalValues.put("label", tuple.getValue(labelChannel));
          DataValue explodeVal = tuple.getValue(explodeChannel);
          double explode = 0;
          // Explode is read as a percentage of the radius, clamped to 0..100 and turned into a
          // fraction: 150 becomes 1.0, 25 becomes 0.25, -5 becomes 0.
          if (explodeVal != null && explodeVal instanceof Number) {
            explode = ((Number) explodeVal).doubleValue();
            if (explode < 0) {
              explode = 0;
            }
            if (explode > 100) {
              explode = 100;
            }
            explode /= 100;
          }
          String text = null;
          if (valueFormatType != null) {
            try {
              // An empty or failed format leaves text null, and the slice then gets no label.
              text = Strings.nullify(valueFormatType.toData(tuple));
            } catch (InvalidDataException e) {
              text = null;
            }
          }
          // A channel colour replaces the tuple's own colour channel value for every slice.
          if (pointColor != null) {
            currentColor = pointColor;
            // Increment to next series value after use. Only do for single series
            // mode.
            if (pointColor instanceof PaintValue && singleSeriesMode) {
              pointColor = ((PaintValue) pointColor).next();
            }
          }
          if (currentColor == null) {
            currentColor = plotPointColor;
          }
          // The plot colour sequence advances for each slice even when a channel or tuple colour
          // was used, so it stays in step with the slice count.
          if (plotPointColor != null && plotPointColor instanceof PaintValue
              && singleSeriesMode) {
            plotPointColor = ((PaintValue) plotPointColor).next();
          }
          if (pointPaint != null) {
            currentPaint = pointPaint;
            if (pointPaint instanceof PaintValue && singleSeriesMode) {
              pointPaint = ((PaintValue) pointPaint).next();
            }
          }
          if (currentPaint == null) {
            currentPaint = plotPointPaint;
          }
          if (plotPointPaint != null && plotPointPaint instanceof PaintValue
              && singleSeriesMode) {
            plotPointPaint = ((PaintValue) plotPointPaint).next();
          }
          if (currentPaint != null) {
            // Wraps the fill paint with URL, alt and annotation data for this tuple, so the slice
            // shape can later carry link information.
            currentPaint = annotate(currentPaint, tuple, tupleIndex,
                                 valueChannel, (short) 0,
                                 urlChannel, altChannel, urlChannelType,
                                 plotAnnotationProperties, renderingAnnotationProperties,
                                 additionalValues, streamType);
          }
          // start and extent are fractions of a turn; PieSlice multiplies both by 2π.
          PieSlice slice = createPieSlice(context, start, extent, explode,
                                          currentPaint, currentColor);
          if (text != null) {
            Paint currentValuePaint = valuePaint;
            // Alignment 128 is the value PieSliceLabel.getLowerLeftPoint tests to place a label
            // outside the slice at full radius; only then is the label background annotated as
            // well.
            if (currentValuePaint != null && valueAlignment == 128) {
              currentValuePaint = annotate(valuePaint, tuple,
                                  tupleIndex, valueChannel, (short) 0,
                                  urlChannel, altChannel, urlChannelType,
                                  plotAnnotationProperties, renderingAnnotationProperties,
                                  additionalValues, streamType);
            }
            PieSliceLabel label = createPieSliceLabel(context, text, valueColor,
                                                      currentValuePaint);
            slice.setLabel(label);
          }
          context.add(slice);
          if (valueColor instanceof PaintValue && singleSeriesMode) {
            valueColor = ((PaintValue) valueColor).next();
          }
          if (valuePaint instanceof PaintValue && singleSeriesMode) {
            valuePaint = ((PaintValue) valuePaint).next();
          }
          // Reversed mode keeps the new slice's start as the next boundary; otherwise the boundary
          // moves to its end, which can pass 1 without being wrapped.
          if (reversed) {
            previous = start;
          } else {
            previous = start + extent;
          }
        }
      }
      return new PieChartContext(context);
    } catch (InvalidDataException e) {
      // Data errors raised while iterating or formatting are rethrown as a ChartException carrying
      // the original message.
      throw new ChartException("PieFactory:createChart:While iterating data:" + e);
    }
  }
  //-------------------------------------------------------------------------------------
  public ChartMetrics createMetrics(ChartContext context, ChartAttributes attr)
                                    throws ChartException {
    // Starts at 0 by 0; a caller is expected to set a size before the metrics mean anything.
    return new PieMetrics(context);
  }
  //-------------------------------------------------------------------------------------
  protected abstract PieContext createPieContext(float angleX, float angleY,
                                                 Font font, int alignment);
  //-------------------------------------------------------------------------------------
  protected abstract PieSlice createPieSlice(PieContext context, double start, double extent,
                                             double radialOffset,
                                             Paint fillPaint, Paint outlinePaint);
  //-------------------------------------------------------------------------------------
  protected abstract PieSliceLabel createPieSliceLabel(PieContext context, String text,
                                                       Paint fontPaint, Paint backgroundPaint);
  /**
   * Chart context wrapping the renderable pie context.
   */

  public class PieChartContext extends ChartContext {
    /**
     * Holds every slice built by createContext; createChart reads it to render the chart.
     */
    public PieContext pieContext;
    //-------------------------------------------------------------------------------------
    public PieChartContext(PieContext pieContext) {
      // No value is passed to the base context; all pie state lives in pieContext.
      super(null);
      this.pieContext = pieContext;
    }
  }
  //-------------------------------------------------------------------------------------
  /**
   * Implementation of ChartMetrics for pie class
   */

  public class PieMetrics extends ChartMetrics {
    /**
     * Shares the PieContext with the chart context, so size changes here affect rendering.
     */
    private PieContext context;
    //-------------------------------------------------------------------------------------
    protected PieMetrics(ChartContext context) {
      super(0f, 0f);
      this.context = ((PieChartContext) context).pieContext;
    }
    //-------------------------------------------------------------------------------------
    public float getHeight() {
      // Reading a dimension also pushes the current size into the pie context.
      context.setSize(new Float(M_width), new Float(M_height));
      return M_height;
    }
    //-------------------------------------------------------------------------------------
    public float getWidth() {
      context.setSize(new Float(M_width), new Float(M_height));
      return M_width;
    }
    //-------------------------------------------------------------------------------------
    public void scale(int dim, float factor) {
      // Dimension 0 scales the width; any other value scales the height.
      if (dim == 0) {
        M_width *= factor;
      } else {
        M_height *= factor;
      }
      context.setSize(new Float(M_width), new Float(M_height));
    }
    //-------------------------------------------------------------------------------------
    public void scale(float xFactor,
                      float yFactor) {
      M_width *= xFactor;
      M_height *= yFactor;
      context.setSize(new Float(M_width), new Float(M_height));
    }
    //-------------------------------------------------------------------------------------
    public void scaleToSize(Number width, Number height) {
      // A null argument leaves that dimension unchanged, and the stored float pair is then pushed
      // to the context.
      if (width != null) {
        M_width = width.floatValue();
      }
      if (height != null) {
        M_height = height.floatValue();
      }
      context.setSize(new Float(M_width), new Float(M_height));
    }
    //-------------------------------------------------------------------------------------
    public void setSize(Number width, Number height) {
      if (width != null) {
        M_width = width.floatValue();
      }
      if (height != null) {
        M_height = height.floatValue();
      }
      // Unlike scaleToSize, the raw arguments, nulls included, are passed to the context rather
      // than the stored values.
      context.setSize(width, height);
    }
  }
}
