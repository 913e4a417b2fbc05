/*
 * Resolves axis limits, ideal size and label placement for line charts by overriding hooks of its
 * ShapeFactory base. Data limits are gathered per axis with bounded and cumulative flags, tuple
 * minima and maxima are reduced to one element each, and the result goes to the two-argument
 * resolver. Tuple channel values are split into sub-channels by index. Value labels are drawn one
 * per shape bound, placed against that shape and, unless drawn by set, each in the next paint of a
 * PaintValue sequence.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.EnumType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.graphics.LabelRenderer;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.data.PaintValue;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * This class defines the line chart shape factory.
 */
public class LineFactory extends ShapeFactory {

 
  /**
   * Default constructor.
   */
  public LineFactory() {
  }


  /**
   * Copy constructor.
   */
  public LineFactory(LineFactory factory) {
    super(factory);
  }


  /**
   * Resolve the x, y, and z limits of the provided data.
   * In the derived case the data is bounded by the data minimum and maximum values.
   */
  protected DataValue[] resolveDataLimits(
                                          ChartData         data,
                                          ChartAttributes   attributes,
                                          PlotRenderAttributes  render,
                                          int[]             axisIndices,
                                          boolean           isometric,
                                          boolean[]         allowCumulative
                                          ) throws InvalidDataException {

    // Both flag arrays start all false, so an axis whose check throws below stays unbounded and
    // non-cumulative.
    boolean[] bounded = new boolean[axisIndices.length];
    boolean[] cumulate = new boolean[axisIndices.length];
    for(int c=0; c<axisIndices.length; c++) {
      try {
        bounded[c]  = isAbsolute(c, axisIndices[c], allowCumulative, data, attributes, render, isometric);
        cumulate[c] = isCumulative(c, allowCumulative);
      } catch(Exception e) {
      }
    }
    DataValue[][] limits  = data.getLimits(axisIndices, null, bounded, cumulate);

    // Limits come back as a min/max pair per axis; a tuple minimum is replaced by its own smallest
    // element and a tuple maximum by its largest, so tuple bounds are reduced to one element each.
    for(int n=0; n<limits.length; n++) {
      if(limits[n][0] instanceof TupleData) {
        TupleData min = (TupleData)limits[n][0];
        limits[n][0] = min.getValue(min.getMinIndex());
      }
      if(limits[n][1] instanceof TupleData) {
        TupleData max = (TupleData)limits[n][1];
        limits[n][1] = max.getValue(max.getMaxIndex());
      }
    }

    return resolveDataLimits(limits, allowCumulative);
  }


  /**
   * Return the ideal size of the chart.
   */
  protected float[] getIdealSize(ChartAxes axes, int xDataSize, int yDataSize, float[] markerOffsets, float[][] shapeSizes, float[][] lineSizes, float[][] paintSizes, float[] axisOffsets) {
     if(xDataSize > 1) xDataSize--;
     // The size is computed from the step counts of axes 0 and 1 and from yDataSize.
     return getIdealSize(   axes,
                            new float[] {
                              axes.getAxis(0).getSteps(),
                              axes.getAxis(1).getSteps(),
                              yDataSize
                            },
                            markerOffsets, shapeSizes, lineSizes, paintSizes, axisOffsets);
  }


  /**
   * Is the axis 'silent'.
   *
   */
  protected boolean isSilent(ChartAxis axis) {
    Boolean isSilent = axis.isSilent();
    // An explicit setting on the axis wins over the rule below.
    if(isSilent != null) {
      return isSilent.booleanValue();
    }
    // Only the first axis of its axes can be silent by default; it is silent unless its step
    // value, data value 2, has an EnumType, so a null step value also gives true.
    boolean isCategory = axis.getAxes().getAxis(0) == axis;
    if(!isCategory)
      return false;

    DataValue stepValue = axis.getDataValue(2);
    try {
      Type stepType = stepValue != null ? stepValue.getType() : null;
      return !(stepType instanceof EnumType);
    } catch(InvalidDataException ide) {
      // A failing type lookup is logged and treated as not silent.
      System.err.println("LineFactory:isSilent:Warning:"+ide);
    }
    return false;
  }


  /**
   * Duplicate this shape factory.
   */
  public Dupable dup() {
    return new LineFactory(this);
  }


  /**
   * Returns 'true' if the absolute cumulative
   * values should be rendered; here the same as isometric.
   */
  protected boolean absCumulativeValues(boolean isometric) {
    return isometric;
  }


  /**
   * Get the sub-channel value.
   *
   */
  protected DataValue
                        getSubChannel(
                          DataValue channelValue,
                          int       subChannel)
  {
    try {
      // A tuple yields its element at subChannel and any other value is returned as is; a failing
      // lookup is logged and yields null.
      return channelValue instanceof TupleData ? ((TupleData)channelValue).getValue(subChannel) : channelValue;
    } catch(Exception e) {
      System.err.println("LineFactory:getSubChannel:Warning:Sub-channel '"+subChannel+"' from '"+channelValue+"' failed:"+Strings.toString(e));
    }
    return null;
  }


  /**
   * Get the # of sub-channels.
   *
   */
  protected int
                        getSubChannels(
                          Type channelType)
  {
    // Non-tuple channel types report zero sub-channels.
    return channelType instanceof TupleType ? ((TupleType)channelType).getSize() : 0;
  }


  /**
   * Returns 'true' if the cumulative values should be summed.
   */
  protected boolean sumCumulativeValues() {
    return true;
  }


  /**
   * Returns 'true' if the cumulative values should start from zero.
   */
  protected boolean zeroCumulativeValues() {
    return true;
  }


  /**
   * Draw the value labels.
   *
   */
  protected void drawValues(
                        Graphics2D              g,
                        Paint                   lineColor,
                        Paint                   lineBackground,
                        Font                    labelFont,
                        String[]                value,
                        AxisFactory.AxisMetrics info,
                        int                     orientation,
                        Rectangle2D[]           shapeBounds,
                        boolean                 bySet
                        )
  {
    int dataSize = shapeBounds.length;


    for(int v=0; v<dataSize; v++) {
      // Shapes with null bounds get no label.
      if(v >= shapeBounds.length || shapeBounds[v] == null)
        continue;

      try {
        // Label size comes from the text bounds in the graphics context's current font render
        // context.
        Rectangle2D labelBounds = LabelRenderer.getTextBounds(value[v], labelFont, g.getFontRenderContext(), 2);
        float w = (float)labelBounds.getWidth();
        float h = (float)labelBounds.getHeight();

        float shapeHeight = (float)shapeBounds[v].getHeight();

        float ty = (float)shapeBounds[v].getY();
        // Vertical placement, e.g. shape y 100, height 20, label height 10: code 4 puts the label
        // top at 120 below the shape, code 8 at 90 so it ends on the shape top, anything else
        // centres it at 105.
        switch(RenderAttributes.getVertical(orientation)) {
          case 4:
            ty += shapeHeight;
          break;
          case 8:
            ty -= h;
          break;
          default:
            ty = ty + shapeHeight/2 - h/2;
        }

        // The first label starts at the shape's horizontal centre; e.g. centre 50 and label width
        // 20 give x 50 for the first label, 40 for inner ones and 30 for the last, and a single
        // label counts as the first.
        float tx = (float)(shapeBounds[v].getX() + shapeBounds[v].getWidth()/2);
        // Center inner labels, right-align the last one
        if(v > 0) {
          if(v < dataSize - 1) {
            tx -= w/2;
          } else {
            tx -= w;
          }
        }


        drawLabel(g,
                  lineColor, lineBackground,
                  labelFont,
                  value[v],
                  15, 15,
                  w, h, 0,
                  tx, ty,
                  info.getXOrient(),
                  info.getYOrient());

        // Unless labels are drawn by set, each label advances the PaintValue paints so the next
        // label takes the next colour and background.
        if(!bySet) {
          if(lineColor instanceof PaintValue)
            lineColor = ((PaintValue)lineColor).next();
          if(lineBackground instanceof PaintValue)
            lineBackground = ((PaintValue)lineBackground).next();

        }


      } catch(Exception e) {
        // Ignore
      }

    }
  }




}
