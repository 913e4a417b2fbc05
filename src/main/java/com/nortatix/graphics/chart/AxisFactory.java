/*
 * Lays out and draws the axes of a chart and leaves the data drawing to a subclass. The work runs
 * in three steps, in this order. createContext resolves channel indexes, paint types, fonts, label
 * offsets, title sizes, the data summary and the axis limits into an AxisContext. createMetrics
 * measures labels and markers, fits the ideal size to the image size and builds an AxisMetrics.
 * createChart and drawChart then set a y-up coordinate system and draw the grid, tics, labels,
 * titles and markers. The context's label sizes and offsets are shared arrays that createMetrics
 * rescales in place, and drawChart finally stores resolved formats and plot styles on the context
 * for the subclass.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleType;
import com.nortatix.data.EnumType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TextType;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.URLType;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.EnumDataBufferType;
import com.nortatix.data.stream.JoinedDataBuffer;
import com.nortatix.graphics.LabelRenderer;
import com.nortatix.graphics.PaintScale;
import com.nortatix.graphics.RenderAttributes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>AxisFactory</code> is an abstract base class for chart factories that
 * draw data on axes.  This class provides the creation and drawing of
 * the axes themselves (grid, tics, labels, titles and markers).  The
 * actual data is drawn on these axes by a derived class.
 */

public
abstract class AxisFactory
  extends ChartFactory
{
  // ************************************************************
  // CONSTANTS
  // ************************************************************

  public static final
  Type DEFAULTLABELTYPE=new DoubleType(null,null,"#,##0");
  /**
   * Column index into each row of labelSizes for the major margin, so labelSizes[n][MAJORMARGIN]
   * is column 2.
   */
  protected static final
  int MAJORMARGIN=2;
  /**
   * Column index into each row of labelSizes for the minor margin, column 3.
   */
  protected static final
  int MINORMARGIN=3;
  /**
   * Fallback length used as the label offset when no font is known, and as the per-step element
   * size when a label measures less than 1.
   */
  protected static final
  int MINSIZE=3;
  /**
   * Mirrors horizontally; applied to a tic shape before the graphics are mirrored for a reversed
   * axis, so the two flips cancel on the tic.
   */
  protected static final
  AffineTransform FLIPX=AffineTransform.getScaleInstance(-1.0,1.0);
  /**
   * Mirrors vertically; used for the tic shape of an axis drawn downward and for marker point
   * shapes on a reversed axis.
   */
  protected static final
  AffineTransform FLIPY=AffineTransform.getScaleInstance(1.0,-1.0);

  // ************************************************************
  // INNER CLASSES
  // ************************************************************

  public
  class AxisContext
    extends ChartFactory.ChartContext
  {
    // ************************************************************
    // PUBLIC VARIABLES
    // ************************************************************

    /**
     * Additional values (created from the summary).
     */
    public Map additionalValues;
    /**
     * The alternative text indexes in the data.
     */
    public int[] altChannels;
    /**
     * The argument attributes.
     */
    public ChartAttributes attr;
    /**
     * The render (plot specific) attributes.
     */
    public PlotRenderAttributes plot;
    /**
     * The resolved color channel types.
     */
    public Type[] colorChannelTypes;
    /**
     * Index of the last value channel that uses the plot color scale.
     */
    public int lastPlotColorChannel;
    /**
     * The color channel indexes.
     */
    public int[] colorChannels;
    /**
     * The chart index.
     */
    public short index;
    /**
     * True if the chart is isometric.
     */
    public boolean isometric;
    /**
     * The resolved label font.
     */
    public Font[] labelFont;
    /**
     * Built from the buffer of the label channel, else from the first position channel, and null
     * when neither exists.
     */
    public EnumType labelType;
    /**
     * The label offset.
     */
    protected float[] labelOffsets;
    /**
     * Rows are the x, y and z axes; columns are width, height, major margin and minor margin;
     * createMetrics rescales these entries in place.
     */
    public float[][] labelSizes;
    /**
     * The marker offset.
     */
    protected float[] markerOffsets;
    /**
     * Indexed [axis][dimension]: for each axis, the widest marker label along its own dimension
     * and the tallest across it, from resolveMarkerSizes.
     */
    public float[][] markerSizes;
    /**
     * The resolved paint channel types.
     */
    public Type[] paintChannelTypes;
    /**
     * Index of the last value channel that uses the plot paint scale.
     */
    public int lastPlotPaintChannel;
    /**
     * The paint channel indexes.
     */
    public int[] paintChannels;
    /**
     * Indexes for channels that have a special position (time and
     * position channels).
     */
    public int[] positionChannels;
    /**
     * The data summary.
     */
    public ChartDataSummary summary;
    /**
     * The resolved title font.
     */
    public Font[] titleFont;
    /**
     * Indexed [axis][dimension] with the rotated title bounds; createContext fills only the x and
     * y rows, so the z row stays zero.
     */
    public float[][] titleSizes;
    /**
     * URL type built relative to the attributes' URL context in createContext.
     */
    public Type urlChannelType;
    /**
     * The url indexes in the data.
     */
    public int[] urlChannels;
    /**
     * The value indexes in the data.
     */
    public int[] valueChannels;

    // ************************************************************
    // CACHE (scratch) VARIABLE
    // ************************************************************

    public TupleType altType;
    /**
     * The fields from here to plotValuePaint are null until drawChart passes them to set() after
     * the axes are drawn.
     */
    public Paint plotLineColor;
    public Paint plotLinePaint;
    public Stroke plotLineStroke;
    public Paint plotPointColor;
    public Paint plotPointPaint;
    public Stroke plotPointStroke;
    /**
     * Per-dimension major scale factors chosen by createMetrics; 1 means the ideal size was used
     * unchanged.
     */
    public float[] scale;
    public TupleType urlType;
    public TupleType valueType;
    public Paint plotValueColor;
    public Font plotValueFont;
    public Paint plotValuePaint;

    // ************************************************************
    // CONSTRUCTORS
    // ************************************************************

    public
    AxisContext
      (ChartData d,
       ChartAttributes a,
       PlotRenderAttributes plot,
       ChartDataSummary summary,
       Font[] labelFont,
       Font[] titleFont,
       Type colorChannelType,
       Type paintChannelType,
       Type urlChannelType,
       EnumType labelType,
       int[] valueChannels,
       int[] colorChannels,
       int[] paintChannels,
       int[] urlChannels,
       int[] altChannels,
       int[] positionChannels,
       float[] labelOffsets,
       float[] markerOffsets,
       float[][] titleSizes,
       boolean isometric,
       short index)
    {
      // Wraps the single color and paint types in one-element arrays and treats the last color and
      // paint channel positions as the last plot-scale channels; colorChannels and paintChannels
      // must be non-null because their lengths are read.
      this(d,a,plot,summary,labelFont,titleFont,
           new Type[] {colorChannelType},
           colorChannels.length-1,
           new Type[] {paintChannelType},
           paintChannels.length-1,
           urlChannelType,labelType,
           valueChannels,colorChannels,paintChannels,urlChannels,
           altChannels,positionChannels,
           labelOffsets,markerOffsets,titleSizes,isometric,index);
    }

    public
    AxisContext
      (ChartData d,
       ChartAttributes a,
       PlotRenderAttributes plot,
       ChartDataSummary s,
       Font[] labelFont,
       Font[] titleFont,
       Type[] colorChannelTypes,
       int lastPlotColorChannel,
       Type[] paintChannelTypes,
       int lastPlotPaintChannel,
       Type urlChannelType,
       EnumType labelType,
       int[] valueChannels,
       int[] colorChannels,
       int[] paintChannels,
       int[] urlChannels,
       int[] altChannels,
       int[] positionChannels,
       float[] labelOffsets,
       float[] markerOffsets,
       float[][] titleSizes,
       boolean isometric,
       short index)
    {
      // The parent context keeps the data; toString reads it back as data.
      super(d);
      this.attr=a;
      this.plot=plot;
      this.summary=s;
      this.labelFont=labelFont;
      this.titleFont=titleFont;
      this.colorChannelTypes=colorChannelTypes;
      this.lastPlotColorChannel=lastPlotColorChannel;
      this.paintChannelTypes=paintChannelTypes;
      this.lastPlotPaintChannel=lastPlotPaintChannel;
      this.urlChannelType=urlChannelType;
      this.labelType=labelType;
      this.valueChannels=valueChannels;
      this.colorChannels=colorChannels;
      this.paintChannels=paintChannels;
      this.urlChannels=urlChannels;
      this.altChannels=altChannels;
      this.positionChannels=positionChannels;
      // The offset arrays are stored as given, so resolveOverlap and createMetrics change the
      // caller's entries when they adjust them.
      this.labelOffsets=labelOffsets;
      this.markerOffsets=markerOffsets;
      this.titleSizes=titleSizes;
      this.isometric=isometric;
      this.index=index;
    }

    // ************************************************************
    // PUBLIC METHODS
    // ************************************************************

    /**
     * Set the size of the axis labels.
     * @param labelSizes The maximum width and height of all labels
     * along each axis, and margin values, each value represented by
     * the columns width, height, major margin, minor margin.
     */
    public
    void setLabelSizes
      (final float[][] labelSizes)
    {
      // Before a new array replaces an earlier one, the earlier minor margins are applied to the
      // new array, so no minor margin shrinks: old [0][3]=12 with new [0][3]=8 leaves 12 in the
      // new array.
      float[][] old=this.labelSizes;
      this.labelSizes=labelSizes;
      if (old!=null)
        setMargins(old[0][3],old[1][3]);
    }

    /**
     * Set the size of the axis markers.
     * @param markerSizes The maximum width and height of all markers
     * along each axis.
     */
    public
    void setMarkerSizes
      (final float[][] markerSizes)
    {
      this.markerSizes=markerSizes;
    }

    /**
     * Set the markers offset.
     * @param markerOffsets The marker width and height offset.
     */
    public
    void setMarkerSizes
      (final float[] markerOffsets)
    {
      // This float[] overload stores the marker offsets, not the sizes; Java picks it over the
      // float[][] version by the argument type.
      this.markerOffsets=markerOffsets;
    }

    /**
     * Set the outer margins of the axes.
     * @param minXMargin The minimum width margin.
     * @param minYMargin The minimum height margin.
     */
    public
    void setMargins
      (final float minXMargin,
       final float minYMargin)
    {
      // With no label sizes yet, a 2x4 array is created holding only the two minor margins;
      // otherwise each minor margin is only raised, never lowered, e.g. an existing 10 with a
      // request of 6 stays 10.
      if (labelSizes==null)
      {
        labelSizes=new float[2][4];
        labelSizes[0][3]=minXMargin;
        labelSizes[1][3]=minYMargin;
      }
      else
      {
        if (minXMargin > labelSizes[0][3])
          labelSizes[0][3]=minXMargin;
        if (minYMargin > labelSizes[1][3])
          labelSizes[1][3]=minYMargin;
      }
    }

    /**
     * Set the scale factor.
     * @param scale The scale factor.
     */
    public
    void setScale
      (final float[] scale)
    {
      this.scale=scale;
    }

    /**
     * Set the values.
     * @param additionalValues The additionalValue map.
     * @param valueType The value type.
     * @param urlType The url type.
     * @param altType The alt type.
     * @param plotLineColor The plot line color.
     * @param plotLinePaint The plot line paint.
     * @param plotLineStroke The plot line stroke.
     * @param plotPointColor The plot point color.
     * @param plotPointPaint The plot point paint.
     * @param plotPointStroke The plot point stroke.
     * @param plotValueColor The plot value color.
     * @param plotValueFont The plot value font.
     * @param plotValuePaint The plot value paint.
     */
    public
    void set
      (final Map additionalValues,
       final TupleType valueType,
       final TupleType urlType,
       final TupleType altType,
       final Paint plotLineColor,
       final Paint plotLinePaint,
       final Stroke plotLineStroke,
       final Paint plotPointColor,
       final Paint plotPointPaint,
       final Stroke plotPointStroke,
       final Paint plotValueColor,
       final Font plotValueFont,
       final Paint plotValuePaint)
    {
      // drawChart calls this once the axes are drawn; the values come from the plot render
      // attributes and the formats built there.
      this.additionalValues=additionalValues;
      this.valueType=valueType;
      this.urlType=urlType;
      this.altType=altType;
      this.plotLineColor=plotLineColor;
      this.plotLinePaint=plotLinePaint;
      this.plotLineStroke=plotLineStroke;
      this.plotPointColor=plotPointColor;
      this.plotPointPaint=plotPointPaint;
      this.plotPointStroke=plotPointStroke;
      this.plotValueColor=plotValueColor;
      this.plotValueFont=plotValueFont;
      this.plotValuePaint=plotValuePaint;
    }

    public
    String toString()
    {
      // Arrays print as object references, not contents; paintChannels and positionChannels must
      // be non-null because their lengths are read.
      String ret=
        "AxisContext="+
        "("+
        "additionalValues="+additionalValues+"\n"+
        "altChannels="+altChannels+"\n"+
        "attr="+attr+"\n"+
        "plot="+plot+"\n"+
        "colorChannelTypes="+colorChannelTypes+"\n"+
        "lastPlotColorChannel="+lastPlotColorChannel+"\n"+
        "colorChannels="+colorChannels+"\n"+
        "data="+data+"\n"+
        "index="+index+"\n"+
        "isometric="+isometric+"\n"+
        "labelFont="+labelFont+"\n"+
        "labelType="+labelType+"\n"+
        "labelOffsets="+labelOffsets+"\n"+
        "labelSizes="+labelSizes+"\n"+
        "markerOffsets="+markerOffsets+"\n"+
        "markerSizes="+markerSizes+"\n"+
        "paintChannelTypes="+paintChannelTypes+"\n"+
        "lastPlotPaintChannel="+lastPlotPaintChannel+"\n"+
        "paintChannels.length="+paintChannels.length+"\n"+
        "positionChannels.length="+positionChannels.length+"\n"+
        "summary="+summary+"\n"+
        "titleFont="+titleFont+"\n"+
        "titleSizes="+titleSizes+"\n"+
        "urlChannelType="+urlChannelType+"\n"+
        "urlChannels="+urlChannels+"\n"+
        "valueChannels="+valueChannels+"\n"+
        "altType="+altType+"\n"+
        "plotLineColor="+plotLineColor+"\n"+
        "plotLinePaint="+plotLinePaint+"\n"+
        "plotLineStroke="+plotLineStroke+"\n"+
        "plotPointColor="+plotPointColor+"\n"+
        "plotPointPaint="+plotPointPaint+"\n"+
        "plotPointStroke="+plotPointStroke+"\n"+
        "scale="+scale+"\n"+
        "urlType="+urlType+"\n"+
        "valueType="+valueType+"\n"+
        "plotValueColor="+plotValueColor+"\n"+
        "plotValueFont="+plotValueFont+"\n"+
        "plotValuePaint="+plotValuePaint+
        ")";
      return ret;
    }
  }

  /**
   * Splits each dimension (0 is width, 1 is height) of the total size held by the parent metrics
   * into a major margin (edge, title, marker, label and axis size), the core with a plot offset on
   * both sides, and a minor margin (symbol size and minor edge). Setters that take keepPlot either
   * grow the total size by the change so the core stays the same, or keep the total and recompute
   * the core.
   */
  public
  class AxisMetrics
    extends ChartFactory.ChartMetrics
  {
    // ************************************************************
    // MEMBER VARIABLES
    // ************************************************************

    /**
     * The axis offset [x,y].
     */
    protected float[] M_axisOffset;

    /**
     * The size of the core [x,y].
     */
    protected transient float[] M_coreSize=new float[2];
    /**
     * Area taken by major measurements [x,y].
     */
    protected float[] M_majorEdge;
    /**
     * Area taken by minor measurements [x,y].
     */
    protected float[] M_minorEdge;
    /**
     * The offset of the axis labels [x,y].
     */
    protected float[] M_labelOffset;
    /**
     * The size of the axis labels [x,y].
     */
    protected float[] M_labelSize;
    /**
     * The offset of the axis markers [x,y].
     */
    protected float[] M_markerOffset;
    /**
     * The size of the axis markers [x,y].
     */
    protected float[] M_markerSize;
    /**
     * The origo position.
     */
    protected float[] M_origo=new float[2];
    /**
     * The plot offset [x,y].
     */
    protected float[] M_plotOffset=new float[2];
    /**
     * The rotation size [x,y].
     */
    protected float[] M_rotSize;
    /**
     * The symbol offset [x,y].
     */
    protected float[] M_symbolOffset=new float[2];
    /**
     * The size of the axis title [x,y].
     */
    protected float[] M_titleSize;
    /**
     * The offset of the axis title [x,y].
     */
    protected float[] M_titleOffset;
    /**
     * Axis orientation x.
     */
    protected float M_ax;
    /**
     * Axis orientation y.
     */
    protected float M_ay;
    /**
     * The clip shapes.
     */
    protected Shape[] M_clip;
    /**
     * True if respective axis is on opposite side by default.
     */
    protected boolean[] M_opposite;
    /**
     * True if respective axis is reversed by default.
     */
    protected boolean[] M_reverse;

    // ************************************************************
    // CONSTRUCTORS
    // ************************************************************

    /**
     * Create the metrics for the given size.
     */
    public
    AxisMetrics
      (float backX,
       float backY)
    {
      // Only the total size is set here; the measurement arrays stay null until init runs, and the
      // margin getters need them.
      super(backX,backY);
    }

    /**
     * Create the metrics for the given size and axis measurements.
     */
    public
    AxisMetrics
      (ChartAxes axes,
       float backX,
       float backY,
       float[] titleSize,
       float[] labelSize,
       float[] markerSize,
       float[] axisOffset,
       float[] labelOffset,
       float[] markerOffset,
       float[] symbolOffset,
       float[] majorEdge,
       float[] minorEdge,
       float[] rotSize)
    {
      // The parent constructor runs first so that init can read the total size when it computes
      // the core.
      super(backX,backY);
      init(axes,titleSize,labelSize,markerSize,axisOffset,labelOffset,
           markerOffset,symbolOffset,majorEdge,minorEdge,rotSize);
    }

    // ************************************************************
    // PUBLIC METHODS
    // ************************************************************

    /**
     * Scale by a given factor.
     */
    public
    void scale
      (float scaleX,
       float scaleY)
    {
      // Delegates to the per-dimension scale, so every margin part and the total size are
      // multiplied for each axis.
      scale(0,scaleX);
      scale(1,scaleY);
    }

    /**
     * Scale to the given size.
     */
    public
    void scaleToSize
      (Number width,
       Number height)
    {
      // A null width or height leaves that dimension unchanged; setSize may scale the whole
      // dimension instead if the core would become too small.
      if (width!=null)
        setSize(0,width.floatValue());
      if (height!=null)
        setSize(1,height.floatValue());
    }

    /**
     * Returns a string representation of the object.
     * @return A string representation of the object.
     */
    public
    String toString()
    {
      // Reads every measurement array, so it needs init to have run.
      return
        "<metrics "+
        "x=\""+M_origo[0]+"\""+
        " y=\""+M_origo[1]+"\""+
        " width=\""+M_width+"\""+
        " height=\""+M_height+"\""+
        " titleWidth=\""+M_titleSize[0]+"\""+
        " titleHeight=\""+M_titleSize[1]+"\""+
        " titleOffsetWidth=\""+M_titleOffset[0]+"\""+
        " titleOffsetHeight=\""+M_titleOffset[1]+"\""+
        " labelWidth=\""+M_labelSize[0]+"\""+
        " labelHeight=\""+M_labelSize[1]+"\""+
        " labelOffsetWidth=\""+M_labelOffset[0]+"\""+
        " labelOffsetHeight=\""+M_labelOffset[1]+"\""+
        " markerWidth=\""+M_markerSize[0]+"\""+
        " markerHeight=\""+M_markerSize[1]+"\""+
        " markerOffsetWidth=\""+M_markerOffset[0]+"\""+
        " markerOffsetHeight=\""+M_markerOffset[1]+"\""+
        " axisOffsetWidth=\""+M_axisOffset[0]+"\""+
        " axisOffsetHeight=\""+M_axisOffset[1]+"\""+
        " symbolOffsetWidth=\""+M_symbolOffset[0]+"\""+
        " symbolOffsetHeight=\""+M_symbolOffset[1]+"\""+
        " rotWidth=\""+M_rotSize[0]+"\""+
        " rotHeight=\""+M_rotSize[1]+"\""+
        " plotOffsetWidth=\""+M_plotOffset[0]+"\""+
        " plotOffsetHeight=\""+M_plotOffset[1]+"\""+
        " coreWidth=\""+M_coreSize[0]+"\""+
        " coreHeight=\""+M_coreSize[1]+"\""+
        " majorEdgeWidth=\""+M_majorEdge[0]+"\""+
        " majorEdgeHeight=\""+M_majorEdge[1]+"\""+
        " minorEdgeWidth=\""+M_minorEdge[0]+"\""+
        " minorEdgeHeight=\""+M_minorEdge[1]+"\""+
        " ax=\""+M_ax+"\""+
        " ay=\""+M_ay+"\""+
        ">";
    }

    // ************************************************************
    // PROTECTED METHODS
    // ************************************************************

    protected
    void computeCoreSize(int dim)
    {
      // Core = rotated plot size minus the plot offset on both sides; with size 400, margins 60,
      // rotation -20 and plot offset 5 the plot is 340, the rotated size 320 and the core 310.
      M_coreSize[dim]=getRotSize(dim)-2*M_plotOffset[dim];
    }

    /**
     * Stores most arrays as passed, without copying, and sets the label and marker offsets, title
     * offsets and core sizes from them.
     */
    protected
    void init
      (ChartAxes axes,
       float[] titleSize,
       float[] labelSize,
       float[] markerSize,
       float[] axisOffset,
       float[] labelOffset,
       float[] markerOffset,
       float[] symbolOffset,
       float[] majorEdge,
       float[] minorEdge,
       float[] rotSize)
    {
      M_titleSize=titleSize;
      M_labelSize=labelSize;
      M_markerSize=markerSize;
      M_axisOffset=axisOffset;
      M_symbolOffset=symbolOffset;
      M_majorEdge=majorEdge;
      M_minorEdge=minorEdge;
      M_rotSize=rotSize;
      // Default orientation: x increases as given and y is marked as inverted; only the
      // orientation getters and setters use these.
      M_ax=1;
      M_ay=-1;
      ChartAxis xAxis=axes.getAxis(0);
      ChartAxis yAxis=axes.getAxis(1);
      // Reversal and opposite-side flags are read once from the axes' defaults; x and y use them
      // for coordinate mirroring and margin choice.
      M_reverse=new boolean[] {xAxis.isReversedDefault(),
                               yAxis.isReversedDefault()};
      M_opposite=new boolean[] {xAxis.isOppositeDefault(),
                                yAxis.isOppositeDefault()};
      // Offsets arrive indexed by axis but are stored by dimension, so they are swapped: the y
      // axis's label offset is a horizontal distance and goes to dimension 0.
      M_labelOffset=new float[] {labelOffset[1],labelOffset[0]};
      M_markerOffset=new float[] {markerOffset[1],markerOffset[0]};
      // Swapped for the same reason: dimension 0 gets the y axis title offset and dimension 1 the
      // x axis one.
      M_titleOffset=new float[] {yAxis.getTitleOffset(0),
                                 xAxis.getTitleOffset(0)};
      // Computed last because the core depends on every margin part set above.
      computeCoreSize(0);
      computeCoreSize(1);
    }

    // ************************************************************
    // PUBLIC METHODS
    // ************************************************************

    /**
     * Set the clip (-2 selects the last clip shape).
     */
    public
    void clip
      (Graphics g,
       int clipIndex)
    {
      // A null graphics leaves nothing to clip.
      if (g!=null)
      {
        Shape clipShape=null;
        // -2 selects the last shape and 0 the first; a positive index is used only when it is
        // below length-1, and any other index leaves the shape null, which removes the clip from
        // g.
        if (clipIndex==-2)
          clipShape=M_clip[M_clip.length-1];
        else if (clipIndex==0||(clipIndex>0&&clipIndex<M_clip.length-1))
          clipShape=M_clip[clipIndex];
        g.setClip(clipShape);
      }
    }

    /**
     * Compute the clip shapes.
     */
    public
    void computeClip
      (boolean isometric)
    {
      // Isometric charts get four shapes, the back rectangle, the two sheared side areas and their
      // combined outline; flat charts get one rectangle.
      float[] backSize=getBackSize();
      if (isometric)
      {
        // Back area, the two sheared sides and the combined outline
        M_clip=new Shape[4];
        // Back rectangle in the back coordinate system, origin at the lower left corner of the
        // back area.
        M_clip[0]=new Rectangle2D.Float
          (0,0,backSize[0],backSize[1]);
        float rotLeft=M_rotSize[0];
        float rotDown=M_rotSize[1];
        GeneralPath path;
        // Left side: a parallelogram from the back's left edge to the same edge shifted by the
        // rotation offsets.
        path=new GeneralPath();
        path.moveTo(0,0);
        path.lineTo(0,backSize[1]);
        path.lineTo(rotLeft,rotDown+backSize[1]);
        path.lineTo(rotLeft,rotDown);
        path.closePath();
        M_clip[1]=path;
        // Bottom side: a parallelogram from the back's bottom edge to the same edge shifted by the
        // rotation offsets.
        path=new GeneralPath();
        path.moveTo(0,0);
        path.lineTo(rotLeft,rotDown);
        path.lineTo(rotLeft+backSize[0],rotDown);
        path.lineTo(backSize[0],0);
        path.closePath();
        M_clip[2]=path;
        path=new GeneralPath();
        // Positive rotation offsets are clamped to zero, so the outline starts at the back corner
        // or at the shifted corner when that lies further down or left.
        if (rotLeft>0)
          rotLeft=0;
        if (rotDown>0)
          rotDown=0;
        path.moveTo(rotLeft,rotDown);
        path.lineTo(rotLeft+backSize[0],rotDown);
        path.lineTo(backSize[0],0);
        path.lineTo(backSize[0],backSize[1]);
        path.lineTo(0,backSize[1]);
        path.lineTo(rotLeft,rotDown+backSize[1]);
        path.closePath();
        M_clip[3]=path;
      }
      else
      {
        // A single rectangle grown by the axis size on every side and rounded outward: axis size
        // (4,3) and back (300,200) give x -4, y -3, width 308, height 206.
        M_clip=new Shape[1];
        float[] axisSize=getAxisSize();
        float[] symbolSize=getSymbolSize();
        M_clip[0]=new Rectangle2D.Double
          (Math.floor(-axisSize[0]),Math.floor(-axisSize[1]),
           Math.ceil(2*axisSize[0]+backSize[0]),
           Math.ceil(2*axisSize[1]+backSize[1]));
      }
    }

    /**
     * Get the axis size.
     */
    public
    float[] getAxisSize()
    {
      return new float[] {getAxisSize(0),getAxisSize(1)};
    }

    /**
     * Get the axis size.
     */
    public
    float getAxisSize
      (int dim)
    {
      // Axis size per dimension is the label offset plus the axis offset; it is counted in the
      // major margin.
      return M_labelOffset[dim]+M_axisOffset[dim];
    }

    /**
     * Get the axis offset.
     */
    public
    float[] getAxisOffset()
    {
      // The stored array is returned, not a copy; writing to it changes these metrics directly, as
      // with the other array getters below.
      return M_axisOffset;
    }

    /**
     * Get the back size.
     */
    public
    float[] getBackSize()
    {
      // Back size is the core plus the plot offset on both sides; the rotation offsets are not
      // included.
      return new float[] {M_coreSize[0]+2*M_plotOffset[0],
                          M_coreSize[1]+2*M_plotOffset[1]};
    }

    /**
     * Get the bottom margin.
     */
    public
    float getBottomMargin()
    {
      // The bottom margin is the major margin of the height dimension; top is its minor margin.
      return getMajorMargin(1);
    }

    /**
     * Get the core size.
     */
    public
    float[] getCoreSize()
    {
      return M_coreSize;
    }

    /**
     * Get the label size.
     */
    public
    float[] getLabelSize()
    {
      return M_labelSize;
    }

    /**
     * Get the label offset.
     */
    public
    float[] getLabelOffset()
    {
      return M_labelOffset;
    }

    /**
     * Get the left margin.
     */
    public
    float getLeftMargin()
    {
      // The left margin is the major margin of the width dimension; right is its minor margin.
      return getMajorMargin(0);
    }

    /**
     * Get the major area.
     */
    public
    float[] getMajorEdge()
    {
      return M_majorEdge;
    }

    /**
     * Get the major margin: major edge, title size and offset, marker
     * size and offset, label size and axis size.
     */
    public
    float getMajorMargin
      (int dim)
    {
      // Sum of the parts that lie before the core: with edge 2, title 14+3, marker 0+0, label 30
      // and axis size 5 the major margin is 54.
      return M_majorEdge[dim]+
        M_titleSize[dim]+M_titleOffset[dim]+
        M_markerSize[dim]+M_markerOffset[dim]+
        M_labelSize[dim]+getAxisSize(dim);
    }

    /**
     * Get the total margin.
     */
    public
    float getMargins
      (int dim)
    {
      // Total space outside the plot; the plot size is the total size minus this.
      return getMajorMargin(dim)+getMinorMargin(dim);
    }

    /**
     * Get the marker size.
     */
    public
    float[] getMarkerSize()
    {
      return M_markerSize;
    }

    /**
     * Get the marker offset.
     */
    public
    float[] getMarkerOffset()
    {
      return M_markerOffset;
    }

    /**
     * Get the minor area.
     */
    public
    float[] getMinorEdge()
    {
      return M_minorEdge;
    }

    /**
     * Get the minor margins.
     */
    public
    float[] getMinorMargin()
    {
      return new float[] {getMinorMargin(0),getMinorMargin(1)};
    }

    /**
     * Get the minor margin: symbol size and minor edge.
     */
    public
    float getMinorMargin
      (int dim)
    {
      // The axis offset is part of both the symbol size here and the axis size in the major
      // margin, so it is counted on both sides.
      return getSymbolSize(dim)+M_minorEdge[dim];
    }

    /**
     * Get the origo.
     */
    public
    float[] getOrigo()
    {
      return M_origo;
    }

    /**
     * Get the plot offset.
     */
    public
    float[] getPlotOffset()
    {
      return M_plotOffset;
    }

    /**
     * Get the plot size.
     */
    public
    float[] getPlotSize()
    {
      return new float[] {getPlotSize(0),getPlotSize(1)};
    }

    /**
     * Get the plot size.
     */
    public
    float getPlotSize
      (int dim)
    {
      // Can become negative when the margins exceed the total size; no clamping is done.
      return getSize(dim)-getMargins(dim);
    }

    /**
     * Get the right margin.
     */
    public
    float getRightMargin()
    {
      return getMinorMargin(0);
    }

    /**
     * Get the rot size.
     */
    public
    float[] getRotSize()
    {
      return M_rotSize;
    }

    /**
     * Get the rot size.
     */
    public
    float getRotSize
      (int dim)
    {
      // Only a negative rotation offset shrinks the usable size: plot 300 with rotation -40 gives
      // 260, while rotation +40 leaves 300.
      return getPlotSize(dim)+
        (M_rotSize[dim]<0?M_rotSize[dim]:0);
    }

    /**
     * Get the symbol offset.
     */
    public
    float[] getSymbolOffset()
    {
      return M_symbolOffset;
    }

    /**
     * Get the symbol size.
     */
    public
    float[] getSymbolSize()
    {
      return new float[] {getSymbolSize(0),getSymbolSize(1)};
    }

    /**
     * Get the symbol Size.
     */
    public
    float getSymbolSize
      (int dim)
    {
      // Symbol size is the symbol offset plus the axis offset.
      return M_symbolOffset[dim]+M_axisOffset[dim];
    }

    /**
     * Get the title offset.
     */
    public
    float[] getTitleOffset()
    {
      return M_titleOffset;
    }

    /**
     * Get the title size.
     */
    public
    float[] getTitleSize()
    {
      return M_titleSize;
    }

    /**
     * Get the top margin.
     */
    public
    float getTopMargin()
    {
      return getMinorMargin(1);
    }

    /**
     * Get the X orientation.
     */
    public
    float getXOrient()
    {
      return M_ax;
    }

    /**
     * Get the Y orientation.
     */
    public
    float getYOrient()
    {
      return M_ay;
    }

    /**
     * Test the axis position.
     */
    public
    boolean isOpposite
      (int dim)
    {
      return M_opposite[dim];
    }

    /**
     * Change the size.
     */
    public
    void modifySize
      (int dim,
       float change)
    {
      // The plot offset grows in proportion to the plot size: plot 200, change +50 and offset 10
      // give factor 1.25 and offset 12.5; the factor is not finite when the old plot size is zero.
      float oldPlotSize=getPlotSize(dim);
      float newPlotSize=oldPlotSize+change;
      float plotFactor=newPlotSize/oldPlotSize;
      float oldOffset=M_plotOffset[dim];
      float newOffset=oldOffset*plotFactor;
      // The parent size grows by the full change before the offset is stored, so the core is
      // recomputed from the new total.
      super.add(dim,change);
      M_plotOffset[dim]=newOffset;
      computeCoreSize(dim);
    }

    /**
     * Scale the metrics.
     */
    public
    void scale
      (int dim,
       float f)
    {
      // Every per-dimension part, the origin and the core are multiplied by the same factor, so
      // they stay consistent with the scaled total without a recompute.
      super.scale(dim,f);
      M_axisOffset[dim]*=f;
      M_labelOffset[dim]*=f;
      M_labelSize[dim]*=f;
      M_markerOffset[dim]*=f;
      M_markerSize[dim]*=f;
      M_majorEdge[dim]*=f;
      M_minorEdge[dim]*=f;
      M_origo[dim]*=f;
      M_plotOffset[dim]*=f;
      M_rotSize[dim]*=f;
      M_symbolOffset[dim]*=f;
      M_titleOffset[dim]*=f;
      M_titleSize[dim]*=f;
      M_coreSize[dim]*=f;
    }

    /**
     * Set the axis offset.
     */
    public
    void setAxisOffset
      (int dim,
       float axisOffset,
       boolean keepPlot)
    {
      // With keepPlot the total grows by twice the change, because the axis offset is part of both
      // the major margin (axis size) and the minor margin (symbol size).
      float oldOffset=M_axisOffset[dim];
      M_axisOffset[dim]=axisOffset;
      if (keepPlot)
        super.add(dim,2*(M_axisOffset[dim]-oldOffset));
      else
        computeCoreSize(dim);
    }

    /**
     * Set the axis size.
     */
    public
    void setAxisSize
      (int dim,
       float axisSize,
       boolean keepPlot)
    {
      // Sets the label offset so that label offset plus axis offset equals the requested axis
      // size.
      setLabelOffset(dim,axisSize-M_axisOffset[dim],keepPlot);
    }

    /**
     * Set the core size.
     */
    public
    void setCoreSize
      (float[] coreSize)
    {
      // Grows the total by the core difference in each dimension and sets the core directly,
      // leaving the margins unchanged.
      for (int n=0;n<2;n++)
      {
        super.add(n,coreSize[n]-M_coreSize[n]);
        M_coreSize[n]=coreSize[n];
      }
    }

    /**
     * Set the major area.
     */
    public
    void setMajorEdge
      (int dim,
       float majorEdge,
       boolean keepPlot)
    {
      float oldSize=M_majorEdge[dim];
      M_majorEdge[dim]=majorEdge;
      // With keepPlot the total grows by the difference so the core keeps its size; otherwise the
      // total stays and the core absorbs the change; the setters below follow the same rule.
      if (keepPlot)
        super.add(dim,M_majorEdge[dim]-oldSize);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the minor area.
     */
    public
    void setMinorEdge
      (int dim,
       float minorEdge,
       boolean keepPlot)
    {
      float oldSize=M_minorEdge[dim];
      M_minorEdge[dim]=minorEdge;
      // A larger minor edge with keepPlot false shrinks the core by the same amount.
      if (keepPlot)
        super.add(dim,M_minorEdge[dim]-oldSize);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the label offset.
     */
    public
    void setLabelOffset
      (int dim,
       float labelOffset,
       boolean keepPlot)
    {
      float oldOffset=M_labelOffset[dim];
      M_labelOffset[dim]=labelOffset;
      // The label offset is part of the axis size, so it widens the major margin.
      if (keepPlot)
        super.add(dim,M_labelOffset[dim]-oldOffset);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the label size.
     */
    public
    void setLabelSize
      (int dim,
       float labelSize,
       boolean keepPlot)
    {
      float oldSize=M_labelSize[dim];
      M_labelSize[dim]=labelSize;
      // Same pattern: keepPlot keeps the core, otherwise the core absorbs the label size change.
      if (keepPlot)
        super.add(dim,M_labelSize[dim]-oldSize);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the minor margin.
     */
    public
    void setMinorMargin
      (int dim,
       float marginSize,
       boolean keepPlot)
    {
      // The minor edge is set so that symbol size plus edge equals the requested margin; it is not
      // clamped, so a margin smaller than the symbol size gives a negative edge.
      float oldSize=M_minorEdge[dim];
      M_minorEdge[dim]=marginSize-getSymbolSize(dim);
      if (keepPlot)
        super.add(dim,M_minorEdge[dim]-oldSize);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the marker offset.
     */
    public
    void setMarkerOffset
      (int dim,
       float markerOffset,
       boolean keepPlot)
    {
      float oldOffset=M_markerOffset[dim];
      M_markerOffset[dim]=markerOffset;
      // Same pattern as the other margin setters, applied to the marker offset.
      if (keepPlot)
        super.add(dim,M_markerOffset[dim]-oldOffset);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the marker size.
     */
    public
    void setMarkerSize
      (int dim,
       float markerSize,
       boolean keepPlot)
    {
      float oldSize=M_markerSize[dim];
      M_markerSize[dim]=markerSize;
      // Same pattern, applied to the marker size.
      if (keepPlot)
        super.add(dim,M_markerSize[dim]-oldSize);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the origo.
     */
    public
    void setOrigo
      (float[] position)
    {
      // The array is stored as given; scale and setOrigo(int,float) then change it in place.
      M_origo=position;
    }

    /**
     * Set the origo.
     */
    public
    void setOrigo
      (int dim,
       float position)
    {
      M_origo[dim]=position;
    }

    /**
     * Set the plot offset.
     */
    public
    void setPlotOffset
      (int dim,
       float plotOffset)
    {
      // No margin is adjusted, so the core shrinks by twice the increase in the offset.
      M_plotOffset[dim]=plotOffset;
      computeCoreSize(dim);
    }

    /**
     * Set the plot offset.
     */
    public
    void setPlotOffset
      (float[] plotOffset,
       boolean keepPlot)
    {
      // Applies the keepPlot variant to both dimensions in order.
      for (int n=0;n<2;n++)
        setPlotOffset(n,plotOffset[n],keepPlot);
    }

    /**
     * Set the plot offset.
     */
    public
    void setPlotOffset
      (int dim,
       float plotOffset,
       boolean keepPlot)
    {
      // Negative offsets become 0, and the growth is first taken out of the minor edge; only the
      // part the edge cannot cover grows the total. Edge 4 and offset 0 to 10 give change 10, edge
      // -6, so the change becomes 16 and the edge 0, which keeps the core unchanged.
      if (plotOffset<0)
        plotOffset=0;
      float offsetChange=plotOffset-M_plotOffset[dim];
      M_plotOffset[dim]=plotOffset;
      M_minorEdge[dim]-=offsetChange;
      if (M_minorEdge[dim]<0)
      {
        offsetChange+=-M_minorEdge[dim];
        M_minorEdge[dim]=0;
      }
      if (keepPlot)
        super.add(dim,offsetChange);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the rot size.
     */
    public
    void setRotSize
      (int dim,
       float rotSize)
    {
      // Only a negative rotation reduces the core, through getRotSize.
      M_rotSize[dim]=rotSize;
      computeCoreSize(dim);
    }

    /**
     * Set the size.
     */
    public
    void setSize
      (Rectangle2D backArea)
    {
      // The width and height of the area become the total sizes, each checked against the core
      // limit in setSize.
      setSize(0,(float)backArea.getWidth());
      setSize(1,(float)backArea.getHeight());
    }

    /**
     * Set the size (scales the metrics if the core would become
     * too small).
     */
    public
    void setSize
      (int dim,
       float size)
    {
      // If the new core would be under a tenth of the size, the old size is restored and the whole
      // dimension scaled instead: old size 400, margins 150, new size 160 gives core 10 below 16,
      // so everything is scaled by 0.4 to a core of 100.
      float oldSize=getSize(dim);
      super.setSize(dim,size);
      computeCoreSize(dim);
      if (M_coreSize[dim]<size/10)
      {
        super.setSize(dim,oldSize);
        computeCoreSize(dim);
        scale(dim,size/oldSize);
      }
    }

    /**
     * Set the symbol offset.
     */
    public
    void setSymbolOffset
      (int dim,
       float symbolOffset,
       boolean keepPlot)
    {
      float oldOffset=M_symbolOffset[dim];
      M_symbolOffset[dim]=symbolOffset;
      // Same pattern as the other margin setters, applied to the symbol offset.
      if (keepPlot)
        super.add(dim,M_symbolOffset[dim]-oldOffset);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the symbol size.
     */
    public
    void setSymbolSize
      (int dim,
       float symbolSize,
       boolean keepPlot)
    {
      // The symbol offset is taken from the minor edge, and only the shortfall beyond the edge is
      // passed on: edge 5 with offset 2 to 10 gives change 8, edge -3, so the total grows by 3
      // with keepPlot; a shrinking symbol widens the edge and passes on 0.
      float symbolOffset=symbolSize-M_axisOffset[dim];
      if (symbolOffset<0)
        symbolOffset=0;
      float offsetChange=symbolOffset-M_symbolOffset[dim];
      M_symbolOffset[dim]=symbolOffset;
      M_minorEdge[dim]-=offsetChange;
      if (M_minorEdge[dim]<0)
      {
        offsetChange=-M_minorEdge[dim];
        M_minorEdge[dim]=0;
      }
      else
        offsetChange=0;
      if (keepPlot)
        super.add(dim,offsetChange);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the title offset.
     */
    public
    void setTitleOffset
      (int dim,
       float titleOffset,
       boolean keepPlot)
    {
      float oldOffset=M_titleOffset[dim];
      M_titleOffset[dim]=titleOffset;
      // Same pattern, applied to the title offset.
      if (keepPlot)
        super.add(dim,M_titleOffset[dim]-oldOffset);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the title size.
     */
    public
    void setTitleSize
      (int dim,
       float titleSize,
       boolean keepPlot)
    {
      float oldSize=M_titleSize[dim];
      M_titleSize[dim]=titleSize;
      // Same pattern, applied to the title size.
      if (keepPlot)
        super.add(dim,M_titleSize[dim]-oldSize);
      else
        computeCoreSize(dim);
    }

    /**
     * Set the X orientation.
     */
    public
    void setXOrient
      (float ax)
    {
      M_ax=ax;
    }

    /**
     * Set the Y orientation.
     */
    public
    void setYOrient
      (float ay)
    {
      M_ay=ay;
    }

    /**
     * Convert x coordinate.
     */
    public
    float x
      (float x)
    {
      // A reversed x axis mirrors the coordinate inside the core: core 300 maps 50 to 250.
      return M_reverse[0]?M_coreSize[0]-x:x;
    }

    /**
     * Convert y coordinate.
     */
    public
    float y
      (float y)
    {
      // Same mirroring for the y coordinate on a reversed y axis.
      return M_reverse[1]?M_coreSize[1]-y:y;
    }
  }

  // ************************************************************
  // CONSTRUCTORS
  // ************************************************************

  /**
   * Creates a new AxisFactory.
   */
  public
  AxisFactory()
  {
    super();
  }

  /**
   * Creates a new AxisFactory as a copy of another.
   */
  public
  AxisFactory
    (AxisFactory factory)
  {
    super(factory);
  }

  // ************************************************************
  // PUBLIC METHODS
  // ************************************************************

  /**
   * Compute context.
   */
  public
  ChartFactory.ChartContext createContext
    (ChartData data,
     ChartAttributes attr)
    throws ChartException
  {
    // Only the first axes set in the attributes is used, with chart index 0.
    ChartAxes axes=(ChartAxes)attr.getAxes().get(0);
    return createContext(data,attr,axes,(short)0);
  }

  /**
   * Compute metrics.
   */
  public
  ChartFactory.ChartMetrics createMetrics
    (ChartFactory.ChartContext context,
     ChartAttributes attr)
    throws ChartException
  {
    ChartAxes axes=(ChartAxes)attr.getAxes().get(0);
    // The context must be an AxisContext from createContext; the cast fails otherwise.
    return createMetrics(axes,(AxisContext)context,false,false);
  }

  /**
   * Returns the chart representation of the data.
   */
  public
  Chart createChart
    (ChartFactory.ChartContext chartContext,
     ChartFactory.ChartMetrics chartMetrics,
     ChartAttributes attr,
     Chart chart)
    throws ChartException
  {
    ChartAxes axes=(ChartAxes)attr.getAxes().get(0);
    // Calls the full variant with grid fill, axes, labels and grid all on.
    return createChart((AxisContext)chartContext,(AxisMetrics)chartMetrics,
                       axes,true,true,true,true,chart);
  }

  // ************************************************************
  // PROTECTED METHODS
  // ************************************************************

  /**
   * Resolve limits.
   */
  protected abstract
  DataValue[][] resolveLimits
    (ChartDataSummary summary);

  /**
   * Provide default minor margin using label sizes.
   */
  protected
  float computeMinorMargin
    (int dim,
     float[][] labelSizes)
  {
    // Half the label extent along its own axis (width for x, height for y), rounded up, plus 1: a
    // label width of 37 gives ceil(18.5)+1 = 20.
    return (float)Math.ceil(labelSizes[dim][dim]/2.0)+1;
  }

  /**
   * Returns the chart representation of the data.
   */
  protected
  Chart createChart
    (AxisContext context,
     AxisMetrics metrics,
     ChartAxes axes,
     boolean fillGrid,
     boolean drawAxes,
     boolean drawLabel,
     boolean drawGrid,
     Chart chart)
    throws ChartException
  {
    // Without a chart a new 1 by 1 chart is made from the attributes.
    if (chart==null)
    {
      chart=createChart(context.attr,1f,1f,false);
    }
    // Only image charts can be drawn on; any other chart is logged and returned unchanged.
    if (!(chart instanceof ImageChart))
    {
      System.err.println("AxisFactory:createChart:Warning:Invalid "+
                         "chart type:"+chart);
      return chart;
    }
    try
    {
      return drawChart(context,metrics,axes,
                       fillGrid,drawAxes,drawLabel,drawGrid,
                       chart);
    }
    catch (InvalidDataException e)
    {
      // Data errors raised while drawing are wrapped so callers see one exception type.
      throw new ChartException
        ("AxisFactory:createChart:"+e);
    }
  }

  /**
   * Create context.
   */
  protected
  AxisContext createContext
    (ChartData data,
     ChartAttributes attr,
     ChartAxes axes,
     short index)
    throws ChartException
  {
    // Channel attributes are added from the data first, so the lookups below can find them; the
    // plot font at index 2 falls back to FONT and becomes the default for label and title fonts.
    attr.addChannelAttributes(data);
    PlotRenderAttributes plot=axes.getPlot();
    Font plotLineFont=plot.getFont(2);
    if (plotLineFont==null)
      plotLineFont=FONT;
    String dataGroup=axes.getDataGroup();
    Map channelAttributeMap=axes.getPlot().getChannelAttributes();
    // Negative when no label channel exists; the label type choice below tests for that.
    int labelChannel=
      data.getTypeIndex("label",dataGroup,channelAttributeMap);
    int[] valueChannels=null; // Values
    int[] colorChannels=null; // PaintScale
    int[] paintChannels=null; // PaintScale
    int[] urlChannels=null; // URLs
    int[] altChannels=null; // Alternative texts
    int[] plotColorChannels=null; // PlotColorScale
    int[] plotPaintChannels=null; // PlotPaintScale
    int[] timeChannels=null; // DateTime channel
    int[] posChannels=null; // General position channels
    // Each lookup returns the data indexes of one channel kind in the axes' data group; any
    // failure aborts the context with a ChartException.
    try
    {
      valueChannels=
        data.getTypeIndexes
        ("value",dataGroup,channelAttributeMap);
      colorChannels=
        data.getTypeIndexes
        ("color",dataGroup,channelAttributeMap);
      paintChannels=
        data.getTypeIndexes
        ("paint",dataGroup,channelAttributeMap);
      urlChannels=
        data.getTypeIndexes
        ("url",dataGroup,channelAttributeMap);
      altChannels=
        data.getTypeIndexes
        ("alt",dataGroup,channelAttributeMap);
      timeChannels=
        data.getTypeIndexes
        ("time",dataGroup,channelAttributeMap);
      posChannels=
        data.getTypeIndexes
        ("position",dataGroup,channelAttributeMap);
    }
    catch (InvalidDataException ide)
    {
      throw new ChartException(""+ide);
    }
    // Special channels
    int[] positionChannels=
      new int[posChannels.length+timeChannels.length];
    // Time channels come first, then general position channels, so positionChannels[0] is a time
    // channel whenever one exists.
    for (int i=0;i<timeChannels.length;i++)
      positionChannels[i]=timeChannels[i];
    for (int i=0;i<posChannels.length;i++)
      positionChannels[i+timeChannels.length]=posChannels[i];
    Type plotColorChannelType=null;
    Type plotPaintChannelType=null;
    // One color and one paint type per value channel, filled by the loop further down.
    Type[] colorChannelType=new Type[valueChannels.length];
    Type[] paintChannelType=new Type[valueChannels.length];
    List plotColorChannelList=new ArrayList();
    List plotPaintChannelList=new ArrayList();
    int lastPlotColorChannel=-1;
    int lastPlotPaintChannel=-1;
    // Value channels without their own color scale (no channel attributes, render or scale) that
    // have a color channel at the same position are grouped to share the plot scale;
    // lastPlotColorChannel is the highest such position, -1 if none. Values 3, colors 2 with
    // channel 1 having its own scale give list [color 0] and last 0.
    for (int i=0;i<valueChannels.length;i++)
    {
      String tmpChannelID=
        data.getID(valueChannels[i]);
      ChannelAttributes tmpCa=
        (ChannelAttributes)channelAttributeMap.get(tmpChannelID);
      PaintScale tmpColorScale=null;
      PaintScale tmpPaintScale=null;
      if (tmpCa!=null)
      {
        DataRenderAttributes tmpDra=tmpCa.getRender();
        if (tmpDra!=null)
        {
          tmpColorScale=
            tmpDra.getColorScale();
          tmpPaintScale=
            tmpDra.getPaintScale();
        }
      }
      // Color and paint channels pair with value channels by position, so extra value channels
      // have no channel of their own.
      if (tmpColorScale==null&&colorChannels.length>i)
      {
        plotColorChannelList.add(new Integer(colorChannels[i]));
        lastPlotColorChannel=i;
      }
      if (tmpPaintScale==null&&paintChannels.length>i)
      {
        plotPaintChannelList.add(new Integer(paintChannels[i]));
        lastPlotPaintChannel=i;
      }
    }
    // Converts the collected Integer lists into plain index arrays for createPaintChannelType.
    plotColorChannels=new int[plotColorChannelList.size()];
    for (int i=0;i<plotColorChannels.length;i++)
      plotColorChannels[i]=((Integer)plotColorChannelList.get(i)).intValue();
    plotPaintChannels=new int[plotPaintChannelList.size()];
    for (int i=0;i<plotPaintChannels.length;i++)
      plotPaintChannels[i]=((Integer)plotPaintChannelList.get(i)).intValue();
    // PaintScales
    PaintScale plotColorScale=plot.getColorScale();
    PaintScale plotPaintScale=plot.getPaintScale();
    try
    {
      URL urlContext=attr.getURLContext();
      Type textType=new TextType();
      // One type is built from all plot-scale channels together, with the plot scale and the
      // plot's min and max colors; the same is done for paint.
      if (plotColorChannels.length>0)
        plotColorChannelType=createPaintChannelType
          (urlContext,
           plot.getMinColor(),plot.getMaxColor(),
           plotColorChannels,data,plotColorScale);
      if (plotPaintChannels.length>0)
        plotPaintChannelType=createPaintChannelType
          (urlContext,
           plot.getMinPaint(),plot.getMaxPaint(),
           plotPaintChannels,data,plotPaintScale);
      Type urlChannelType=
        new URLType(null,null,null,urlContext);
      // With no value channels, all color or paint channels go into one type and the arrays hold
      // that single entry; if those channels are missing too, the arrays stay empty.
      if (valueChannels.length==0)
      {
        if (colorChannels.length>0)
        {
          colorChannelType=new Type[]
          {createPaintChannelType
            (urlContext,
             plot.getMinColor(),plot.getMaxColor(),
             colorChannels,data,plotColorScale)};
        }
        if (paintChannels.length>0)
        {
          paintChannelType=new Type[]
          {createPaintChannelType
            (urlContext,
             plot.getMinPaint(),plot.getMaxPaint(),
             paintChannels,data,plotPaintScale)};
        }
      }
      else
      {
        // Per value channel: its own scale yields its own type; no own scale uses the shared plot
        // type, or a per-channel type with no scale if none was built; a value channel with no
        // paired channel gets the plot type, which may be null.
        for (int i=0;i<valueChannels.length;i++)
        {
          String channelID=
            data.getID(valueChannels[i]);
          ChannelAttributes ca=
            (ChannelAttributes)channelAttributeMap.get(channelID);
          PaintScale colorScale=null;
          PaintScale paintScale=null;
          if (ca!=null)
          {
            DataRenderAttributes cra=ca.getRender();
            if (cra!=null)
            {
              colorScale=cra.getColorScale();
              paintScale=cra.getPaintScale();
            }
          }
          if (colorChannels.length>i)
          {
            if (colorScale==null)
            {
              if (plotColorChannelType!=null)
                colorChannelType[i]=plotColorChannelType;
              else
                colorChannelType[i]=createPaintChannelType
                  (urlContext,
                   plot.getMinColor(),plot.getMaxColor(),
                   colorChannels[i],data,null);
            }
            else
              colorChannelType[i]=createPaintChannelType
                (urlContext,
                 plot.getMinColor(),plot.getMaxColor(),
                 colorChannels[i],data,colorScale);
          }
          else
            colorChannelType[i]=plotColorChannelType;
          if (paintChannels.length>i)
          {
            if (paintScale==null)
            {
              if (plotPaintChannelType!=null)
                paintChannelType[i]=plotPaintChannelType;
              else
                paintChannelType[i]=createPaintChannelType
                  (urlContext,
                   plot.getMinPaint(),plot.getMaxPaint(),
                   paintChannels[i],data,null);
            }
            else
              paintChannelType[i]=createPaintChannelType
                (urlContext,
                 plot.getMinPaint(),plot.getMaxPaint(),
                 paintChannels[i],data,paintScale);
          }
          else
            paintChannelType[i]=plotPaintChannelType;
        }
      }
      EnumType labelType;
      // The label type comes from the label channel buffer, else the first position channel
      // buffer, else none; the data buffer must be a JoinedDataBuffer or the cast fails.
      if (labelChannel>=0)
      {
        JoinedDataBuffer dataBuffer=(JoinedDataBuffer)data.getBuffer();
        DataBuffer[] subBuffers=dataBuffer.getBuffers();
        labelType=new EnumDataBufferType(null,null,subBuffers[labelChannel]);
      }
      else if (positionChannels.length>0)
      {
        JoinedDataBuffer dataBuffer=(JoinedDataBuffer)data.getBuffer();
        DataBuffer[] subBuffers=dataBuffer.getBuffers();
        labelType=new EnumDataBufferType(null,null,subBuffers[positionChannels[0]]);
      }
      else
        labelType=null;

      boolean isometric=axes.isIsometric();
      // The summary gets the label type and channel lists resolved above.
      ChartDataSummary summary=
        createSummary(data,attr,axes,plot,labelType,
                      valueChannels,isometric,positionChannels);

      // The axis values are computed from the subclass limits before fonts and titles are
      // measured, and before createMetrics reads the axis data values.
      axes.computeValues(resolveLimits(summary));
      AxisRenderAttributes[] axisRender=new AxisRenderAttributes[3];
      Font[] labelFont=new Font[3];
      Font[] titleFont=new Font[3];
      float[] labelOffsets=new float[3];
      // Only the x and y axes have marker offsets; z gets 0.
      float[] markerOffsets=new float[]
      {axes.getAxis(0).getMarkerOffset(0),
       axes.getAxis(1).getMarkerOffset(0),
       0};
      // For all three axes the label and title fonts fall back to the plot font; the label offset
      // is the axis value, else a quarter of the label font size (12 pt gives 3), else MINSIZE.
      for (int n=0;n<3;n++)
      {
        ChartAxis axis=axes.getAxis(n);
        axisRender[n]=axis.getRender();
        if (axisRender[n]!=null)
        {
          labelFont[n]=axisRender[n].getFont(3);
          titleFont[n]=axisRender[n].getFont(5);
        }
        if (labelFont[n]==null)
          labelFont[n]=plotLineFont;
        if (titleFont[n]==null)
          titleFont[n]=plotLineFont;
        Number labelOffset=axis.getLabelOffset();
        if (labelOffset!=null)
          labelOffsets[n]=labelOffset.floatValue();
        else if (labelFont[n]!=null)
          labelOffsets[n]=labelFont[n].getSize2D()/4;
        else
          labelOffsets[n]=MINSIZE;
      }
      // Only the x and y titles are measured; empty titles or zero-size fonts leave zeros.
      float[][] titleSizes=new float[3][2];
      for (int n=0;n<2;n++)
      {
        ChartAxis axis=axes.getAxis(n);
        String title=axis.getTitleText();
        if (title!=null&&title.length()>0&&
            titleFont[n].getSize()>0)
        {
          // The title width goes on the axis's own dimension and its height on the other before
          // rotation: an x title of 120 by 14 gives {120,14}, a y title of 80 by 14 gives {14,80}.
          int n2=(n+1)%2;
          Rectangle2D bounds=LabelRenderer.getTextBounds
            (title,titleFont[n],FRC,2);
          titleSizes[n][n]=(float)bounds.getWidth();
          titleSizes[n][n2]=(float)bounds.getHeight();
          rotateSize(titleSizes[n],axis.getTitleRotation());
        }
      }
      return createContext
        (data,attr,plot,summary,labelFont,titleFont,
         colorChannelType,lastPlotColorChannel,
         paintChannelType,lastPlotPaintChannel,
         urlChannelType,labelType,valueChannels,colorChannels,
         paintChannels,urlChannels,altChannels,positionChannels,
         labelOffsets,markerOffsets,titleSizes,
         isometric,index);
    }
    catch (InvalidDataException e)
    {
      throw new ChartException
        ("AxisFactory:createContext:"+e);
    }
  }

  /**
   * Create context.
   */
  protected
  AxisContext createContext
    (ChartData data,
     ChartAttributes attr,
     PlotRenderAttributes plot,
     ChartDataSummary summary,
     Font[] labelFont,
     Font[] titleFont,
     Type colorChannelType,
     Type paintChannelType,
     Type urlChannelType,
     EnumType labelType,
     int[] valueChannels,
     int[] colorChannels,
     int[] paintChannels,
     int[] urlChannels,
     int[] altChannels,
     int[] positionChannels,
     float[] labelOffsets,
     float[] markerOffsets,
     float[][] titleSizes,
     boolean isometric,
     short index)
  {
    // Same one-element wrapping as the matching AxisContext constructor.
    return createContext
      (data,attr,plot,summary,labelFont,titleFont,
       new Type[] {colorChannelType},colorChannels.length-1,
       new Type[] {paintChannelType},paintChannels.length-1,
       urlChannelType,
       labelType,valueChannels,colorChannels,paintChannels,urlChannels,
       altChannels,positionChannels,labelOffsets,markerOffsets,
       titleSizes,isometric,index);
  }

  /**
   * Create context.
   */
  protected
  AxisContext createContext
    (ChartData data,
     ChartAttributes attr,
     PlotRenderAttributes plot,
     ChartDataSummary summary,
     Font[] labelFont,
     Font[] titleFont,
     Type[] colorChannelTypes,
     int lastPlotColorChannel,
     Type[] paintChannelTypes,
     int lastPlotPaintChannel,
     Type urlChannelType,
     EnumType labelType,
     int[] valueChannels,
     int[] colorChannels,
     int[] paintChannels,
     int[] urlChannels,
     int[] altChannels,
     int[] positionChannels,
     float[] labelOffsets,
     float[] markerOffsets,
     float[][] titleSizes,
     boolean isometric,
     short index)
  {
    // Subclasses can override this to return a context subclass; all values are passed through
    // unchanged.
    return new AxisContext
      (data,attr,plot,summary,labelFont,titleFont,
       colorChannelTypes,lastPlotColorChannel,
       paintChannelTypes,lastPlotPaintChannel,
       urlChannelType,
       labelType,valueChannels,colorChannels,paintChannels,urlChannels,
       altChannels,positionChannels,labelOffsets,markerOffsets,
       titleSizes,isometric,index);
  }

  /**
   * Create chart metrics.
   */
  protected
  AxisMetrics createMetrics
    (ChartAxes axes,
     AxisContext context,
     boolean scaleMargins,
     boolean conserveSpace)
    throws ChartException
  {
    // A null width or height means the size was not set and the ideal size is used for it.
    Number[] imageSize=new Number[2];
    imageSize[0]=context.attr.getWidth();
    imageSize[1]=context.attr.getHeight();
    // Compute label size.
    context.setLabelSizes(resolveLabels(axes,context));
    // Label sizes are set on the previous line and marker sizes here, both before the ideal size,
    // which reads them from the context.
    context.setMarkerSizes(resolveMarkerSizes(axes));
    float[] idealSize=
      getIdealSize(axes,context.summary.elements,
                   context.summary.channels.length,context.labelOffsets,
                   context.titleSizes,context.labelSizes,
                   context.markerSizes,context.markerOffsets);
    BackRenderAttributes back=context.attr.getBack();
    Stroke borderStroke=back.getDefaultStroke();
    // The default back stroke is counted twice per dimension and removed from the image size to
    // get the space for the chart.
    float borderWidth=
      borderStroke!=null?back.getDefaultStrokeWidth()*2:0;
    // Compute all scaling
    // (the scale factor could be > 1 if the image size
    //  has been explicitly set).
    float[] majorScale=new float[2];
    float[] minorScale=new float[2];
    ChartAxis majorAxis;
    for (int n=0;n<2;n++)
    {
      int n2=(n+1)%2;
      majorAxis=axes.getAxis(n);
      axes.getAxis(n2);
      // Without an explicit size the image becomes the ideal size plus the border, with no
      // scaling.
      if (imageSize[n]==null)
      {
        imageSize[n]=new Float(idealSize[n]+borderWidth);
        majorScale[n]=1;
        minorScale[n]=1;
      }
      else
      {
        // Never negative, even when the border is wider than the image.
        float availableSize=
          Math.max(0,imageSize[n].floatValue()-borderWidth);
        if (idealSize[n]>availableSize)
        {
          // Reduce plot size only
          // (grid dimensions, min. label dim, axis title dim.).
          float margin=
            context.labelSizes[n][MAJORMARGIN]+
            context.titleSizes[n2][n]+
            context.labelSizes[n2][n]+context.labelOffsets[n2]+
            context.markerSizes[n2][n]+context.markerOffsets[n2]+
            context.labelSizes[n][MINORMARGIN];
          // For the width, the z axis labels' minor margin is added to the fixed part as well.
          if (n==0) // z axis labels
            margin+=context.labelSizes[2][MINORMARGIN];
          float plotSize=Math.max(0,availableSize-margin);
          float plotIdeal=idealSize[n]-margin;
          // The axis is asked to reduce its steps to fit plotSize; the result plus the fixed
          // margin is the new ideal size.
          float newIdealSize=majorAxis.reduceSteps(plotSize,plotIdeal)+
            margin;
          if (newIdealSize < availableSize)
          {
            // scaleMargins scales by the full ratio; otherwise only a tenth of the difference is
            // used: available 500 and new ideal 400 give 1.25 or 1.025; conserveSpace limits
            // enlargement to 1.
            if (scaleMargins)
              majorScale[n]=availableSize/newIdealSize;
            else
              majorScale[n]=(availableSize/newIdealSize-1)*0.1f+1;
            if (majorScale[n]>1&&conserveSpace)
              majorScale[n]=1;
            minorScale[n]=majorScale[n];
          }
          else
          {
            // Reduce inner margins too to the minimum
            // (grid dimensions don't change, only min. label dim).
            float w2=context.titleSizes[n2][n]+
              context.markerSizes[n2][n]+
              context.labelSizes[n2][n];
            // w2 is the cross-axis title, marker and label extent and w1 the rest. Available 300,
            // new ideal 400, w2 100 give minor 1.5, so minor 1 and major (300-100)/300 = 0.67;
            // available 150 gives minor 0.75 and major 0.75*100/300 = 0.25.
            float w1=newIdealSize-w2;
            minorScale[n]=availableSize/(2*w2);
            if (minorScale[n]<1)
              majorScale[n]=(minorScale[n]*w2)/w1;
            else
            {
              minorScale[n]=1;
              majorScale[n]=(availableSize-w2)/w1;
            }
          }
        }
        else
        {
          // Same choice when the ideal size already fits: available 600 and ideal 500 give 1.2, or
          // 1.02 without scaleMargins.
          if (scaleMargins)
            majorScale[n]=availableSize/idealSize[n];
          else
            majorScale[n]=(availableSize/idealSize[n]-1)*0.1f+1;
          if (majorScale[n]>1&&conserveSpace)
            majorScale[n]=1;
          minorScale[n]=majorScale[n];
        }
      }
    }
    // Compute metrics
    context.attr.setWidth(imageSize[0],false);
    // The resolved sizes are written back to the attributes on the previous line and here, before
    // the chart area is derived from them.
    context.attr.setHeight(imageSize[1],false);
    // Chart area per dimension is the image size less the border, never negative.
    float chartWidth=Math.max(0,imageSize[0].floatValue()-borderWidth);
    float chartHeight=Math.max(0,imageSize[1].floatValue()-borderWidth);
    for (int n=0;n<2;n++)
    {
      // Only scaled dimensions change; the minor margin and the cross axis's label offset scale by
      // the major factor, and without scaleMargins the own-axis extents scale by major and the
      // cross-axis ones by minor.
      if (majorScale[n]!=1)
      {
        int n2=(n+1)%2;
        context.labelSizes[n][MINORMARGIN]*=majorScale[n];
        context.labelOffsets[n2]*=majorScale[n];
        if (!scaleMargins)
        {
          context.titleSizes[n][n]*=majorScale[n];
          context.labelSizes[n][n]*=majorScale[n];
          context.markerSizes[n][n]*=majorScale[n];
          context.labelSizes[n2][n]*=minorScale[n];
          context.titleSizes[n2][n]*=minorScale[n];
          context.markerSizes[n2][n]*=minorScale[n];
        }
        // The major margin becomes what the minor margin exceeds of the cross-axis title, label
        // and offset, never negative, matching resolveOverlap.
        context.labelSizes[n][MAJORMARGIN]=Math.max
          (0,context.labelSizes[n][MINORMARGIN]-
           context.titleSizes[n2][n]-
           context.labelSizes[n2][n]-context.labelOffsets[n2]);
      }
    }
    // The z label width and z minor margin scale with the width factor.
    context.labelSizes[2][0]*=majorScale[0];
    context.labelSizes[2][MINORMARGIN]*=majorScale[0];
    context.setScale(majorScale);
    // Create metrics
    AxisMetrics metrics;
    // Isometric metrics get the label size rows as major and minor edges, with the z minor margin
    // added to the width's minor edge; the z axis angle is cleared first.
    if (context.isometric)
    {
      // Compute axis metrics
      axes.getAxis(2).setAngle(null);
      // The width dimension takes the y axis title width and the height dimension the x axis title
      // height, since each title lies across the other dimension.
      metrics=createMetrics
        (axes,chartWidth,chartHeight,
         new float[] {context.titleSizes[1][0],context.titleSizes[0][1]},
         new float[] {context.labelSizes[1][0],context.labelSizes[0][1]},
         new float[] {context.markerSizes[1][0],context.markerSizes[0][1]},
         context.labelOffsets,context.markerOffsets,
         new float[] {context.labelSizes[0][MAJORMARGIN],
                      context.labelSizes[1][MAJORMARGIN]},
         new float[] {context.labelSizes[0][MINORMARGIN]
                      +context.labelSizes[2][MINORMARGIN],
                      context.labelSizes[1][MINORMARGIN]},
         context.labelSizes[2]);
    }
    else
    {
      // Per dimension, the widest stroke that touches it: the axis stroke of the other axis
      // (default 1), the grid stroke of its own axis (default 1) and the back stroke (default 0).
      float[] axisOffset=new float[2];
      for (int n=0;n<2;n++)
      {
        int n1=(n+1)%2;
        ChartAxis axis=axes.getAxis(n);
        AxisRenderAttributes ara=axis.getRender();
        Stroke axisStroke=null;
        Stroke gridStroke=null;
        Stroke backStroke=null;
        if (ara!=null)
        {
          axisStroke=ara.getStroke(1);
          gridStroke=ara.getStroke(2);
          backStroke=ara.getStroke(6);
        }
        float axisStrokeHeight=axisStroke==null?1:
          RenderAttributes.getStrokeWidth(axisStroke);
        float gridStrokeWidth=gridStroke==null?1:
          RenderAttributes.getStrokeWidth(gridStroke);
        float backStrokeSize=backStroke==null?0:
          RenderAttributes.getStrokeWidth(backStroke);
        axisOffset[n1]=Math.max(axisOffset[n1],axisStrokeHeight);
        axisOffset[n]=Math.max(axisOffset[n],gridStrokeWidth);
        axisOffset[n1]=Math.max(axisOffset[n1],backStrokeSize);
        axisOffset[n]=Math.max(axisOffset[n],backStrokeSize);
      }
      // Center axis positions
      for (int n=0;n<2;n++)
      {
        // Halved because a stroke spreads equally on both sides of its line; the half is removed
        // from both edges, never below 0. Axis strokes 2 and grid strokes 1 on both axes give
        // offsets 1 and 1.
        axisOffset[n]*=0.5;
        context.labelSizes[n][MAJORMARGIN]=
          Math.max(0,context.labelSizes[n][MAJORMARGIN]-axisOffset[n]);
        context.labelSizes[n][MINORMARGIN]=
          Math.max(0,context.labelSizes[n][MINORMARGIN]-axisOffset[n]);
      }
      // Compute axis metrics
      metrics=createMetrics
        (axes,chartWidth,chartHeight,
         new float[] {context.titleSizes[1][0],context.titleSizes[0][1]},
         new float[] {context.labelSizes[1][0],context.labelSizes[0][1]},
         new float[] {context.markerSizes[1][0],context.markerSizes[0][1]},
         axisOffset,
         context.labelOffsets,context.markerOffsets,
         new float[] {0,0},
         new float[] {context.labelSizes[0][MAJORMARGIN],
                      context.labelSizes[1][MAJORMARGIN]},
         new float[] {context.labelSizes[0][MINORMARGIN],
                      context.labelSizes[1][MINORMARGIN]});
    }
    return metrics;
  }

  /**
   * Create chart metrics.
   */
  protected
  AxisMetrics createMetrics
    (ChartAxes axes,
     float width,
     float height,
     float[] titleSize,
     float[] labelSize,
     float[] markerSize,
     float[] axisOffset,
     float[] labelOffset,
     float[] markerOffset,
     float[] symbolOffset,
     float[] majorEdge,
     float[] minorEdge)
    throws ChartException
  {
    // The rotation sizes start at zero, so flat charts have no rotation margin.
    return new AxisMetrics
      (axes,width,height,titleSize,labelSize,markerSize,axisOffset,
       labelOffset,markerOffset,symbolOffset,majorEdge,minorEdge,new float[2]);
  }

  /**
   * Create isometric chart metrics.
   */
  protected
  AxisMetrics createMetrics
    (ChartAxes axes,
     float chartWidth,
     float chartHeight,
     float[] titleSize,
     float[] labelSize,
     float[] markerSize,
     float[] labelOffset,
     float[] markerOffset,
     float[] majorEdge,
     float[] minorEdge,
     float[] zLabel)
    throws ChartException
  {
    // Isometric metrics use zero axis and symbol offsets.
    AxisMetrics metrics=
      createMetrics
      (axes,chartWidth,chartHeight,
       titleSize,labelSize,markerSize,new float[] {0,0},
       labelOffset,markerOffset,new float[] {0,0},
       majorEdge,minorEdge);
    // Compensate for isometric shear
    float[][] coefficients=getIsometricCoefficients(axes);
    // Sine values from getIsometricCoefficients set the rotation margins. ySin 0.5 with plot
    // height 300 gives sy 0.667 and rot -100; xSin 0.5 with plot width 400 gives rot +133; xSin
    // -0.5 gives rot -133.
    float xSin=coefficients[1][1];
    float ySin=coefficients[0][1];
    float[] plotSize=metrics.getPlotSize();
    float[] rot=new float[2];
    float sx,sy;
    // Compute rotation margins
    if (ySin>0)
    {
      sy=1/(1+ySin);
      rot[1]=(sy-1)*plotSize[1];
    }
    else // Equals 0 if ySin==0
    {
      sy=1/(1-ySin);
      rot[1]=(1-sy)*plotSize[1];
    }
    if (xSin>0)
    {
      sx=1/(1+xSin);
      rot[0]=(1-sx)*plotSize[0];
    }
    else
    {
      sx=1/(1-xSin);
      rot[0]=(sx-1)*plotSize[0];
    }
    // Only when both axes are on the same side
    boolean xOpposite=axes.getAxis(0).isOppositeDefault();
    boolean yOpposite=axes.getAxis(1).isOppositeDefault();
    // When both axes sit on the same side, a negative rotation is taken from the minor edges (not
    // below 0) with the total kept; for the width this only happens when the z labels have no
    // width.
    boolean optimize=xOpposite==yOpposite;
    if (optimize)
    {
      // Use the rotation space in the minor margins
      float[] oldEdge=metrics.getMinorEdge();
      if (rot[0]<0&&zLabel[0]==0)
        metrics.setMinorEdge(0,Math.max(oldEdge[0]+rot[0],0),false);
      if (rot[1]<0)
        metrics.setMinorEdge(1,Math.max(oldEdge[1]+rot[1],0),false);
    }
    // Setting the rotation recomputes the core, so a negative rotation shrinks it.
    metrics.setRotSize(0,rot[0]);
    metrics.setRotSize(1,rot[1]);
    return metrics;
  }

  /**
   * Draw an axis.
   */
  protected
  void drawAxis
    (final ChartAxis axis,
     final Graphics2D g,
     final AxisMetrics metrics,
     final boolean transpose,
     final float zeroPosition,
     final float offset,
     final boolean drawAxis,
     final boolean drawGrid,
     final boolean down)
    throws InvalidDataException
  {
    // A transposed axis is drawn in a frame rotated by 90 degrees, so width and height swap.
    float[] backSize=metrics.getBackSize();
    if (transpose)
      backSize=transpose(backSize);
    // The transform is saved here and restored at the end, so translations and flips below do not
    // leak to the caller.
    AffineTransform m=g.getTransform();
    AxisRenderAttributes ara=axis.getRender();
    Stroke axisStroke=null;
    Paint axisColor=null;
    if (ara!=null)
    {
      axisColor=ara.getColor(1);
      axisStroke=ara.getStroke(1);
    }
    if (axisColor==null)
      axisColor=Color.black;
    if (axisStroke==null)
      axisStroke=STROKE;
    // The tic shape is scaled by the axis stroke width, so a 2-pixel axis gets tics twice the base
    // size.
    float axisStrokeWidth=AxisRenderAttributes.getStrokeWidth(axisStroke);
    Shape ticShape=null;
    Stroke ticStroke=null;
    Paint ticColor=null;
    if (drawAxis)
    {
      ticShape=axis.getTic();
      if (ticShape==null)
        ticShape=ChartFactory.TIC;
      // A downward axis flips its tic here and flips the graphics below, so the tic keeps its
      // original orientation on screen.
      if (down)
        ticShape=FLIPY.createTransformedShape(ticShape);
      ticShape=AffineTransform.getScaleInstance
        (axisStrokeWidth,axisStrokeWidth).createTransformedShape(ticShape);
      if (ara!=null)
      {
        ticColor=ara.getColor(4);
        ticStroke=ara.getStroke(4);
      }
      if (ticColor==null)
        ticColor=Color.black;
      if (ticStroke==null)
        ticStroke=STROKE;
    }
    // A downward axis flips the graphics vertically.
    if (down)
      g.scale(1,-1);
    // A reversed axis mirrors the graphics across the back width; the tic is mirrored once more so
    // the two flips cancel on it.
    if (axis.isReversedDefault())
    {
      g.translate(backSize[0],0);
      g.scale(-1,1);
      if (ticShape!=null)
        ticShape=FLIPX.createTransformedShape(ticShape);
    }
    // The origin moves to the start of the core and to the axis position across it.
    g.translate(offset,zeroPosition);
    Stroke gridStroke=null;
    Paint gridColor=null;
    float gridStrokeWidth=0;
    // Grid lines need both the drawGrid flag and the axis allowing them; their stroke defaults to
    // DOTSTROKE and color to black.
    if (drawGrid&&hasGridLines(axis))
    {
      if (ara!=null)
      {
        gridColor=ara.getColor(2);
        gridStroke=ara.getStroke(2);
      }
      if (gridColor==null)
        gridColor=Color.black;
      if (gridStroke==null)
        gridStroke=DOTSTROKE;
      gridStrokeWidth=RenderAttributes.getStrokeWidth(gridStroke);
    }
    Integer level=axis.getLevel();
    // Without a level, one tic level is drawn.
    int levelValue=level!=null?level.intValue():1;
    float[] coreSize=metrics.getCoreSize();
    if (transpose)
      coreSize=transpose(coreSize);
    // Tics are spread over the core width, while grid lines span the full back height.
    drawTics(g,
             ticShape,ticStroke,ticColor,
             gridStroke,gridColor,
             levelValue,coreSize[0],backSize[1],zeroPosition,
             axis.getDataValue(0),axis.getDataValue(1),
             axis.getDataValue(2),axis.getMarkers());
    if (drawAxis)
    {
      // Draw axis
      g.setPaint(axisColor);
      g.setStroke(axisStroke);
      // The axis line starts at -offset, so it covers the back width including the plot offsets.
      g.draw(new Line2D.Float(-offset,0,backSize[0]-offset,0));
    }
    g.setTransform(m);
  }

  /**
   * Draws the axes and prepares the context for drawing the data.
   */
  protected
  Chart drawChart
    (AxisContext context,
     AxisMetrics metrics,
     ChartAxes axes,
     boolean fillGrid,
     boolean drawAxes,
     boolean drawLabel,
     boolean drawGrid,
     Chart chart)
    throws InvalidDataException
  {
    // Get graphics context
    Graphics2D g=((ImageChart)chart).getGraphics();
    // The next three transforms move the origin to the lower left of the back area, make y grow
    // upward and then move to the metrics origin.
    Rectangle2D backArea=((ImageChart)chart).getBackArea();
    // Get coordinates
    float[] origo=metrics.getOrigo();
    // Move to lower left corner
    g.translate(0,backArea.getHeight());
    // Flip y coordinates
    g.scale(1,-1);
    // Move back to origo (relative to back area)
    g.translate(origo[0],origo[1]);
    // Draw axes
    ChartAxis xAxis=axes.getAxis(0);
    ChartAxis yAxis=axes.getAxis(1);
    float left;
    // An axis on the opposite side puts its margin on the other edge, so the plot shifts by the
    // minor instead of the major margin.
    if (yAxis.isOppositeDefault())
      left=metrics.getRightMargin();
    else
      left=metrics.getLeftMargin();
    float bottom;
    if (xAxis.isOppositeDefault())
      bottom=metrics.getTopMargin();
    else
      bottom=metrics.getBottomMargin();
    g.translate(left,bottom);
    // Isometric charts pass drawAxes through; the flat branch passes false, so there drawAxis
    // draws grid lines but no axis lines or tics.
    if (context.isometric)
    {
      metrics.computeClip(true);
      drawXYZAxes(g,axes,metrics,fillGrid,drawAxes,drawLabel,drawGrid);
    }
    else
    {
      metrics.computeClip(false);
      drawXYAxes(g,axes,metrics,fillGrid,false,drawLabel,drawGrid);
    }
    // Create resolved format
    TupleType streamType=(TupleType)context.data.getType();
    // Additional values from the summary feed the value, href and alt formats built from the plot
    // attributes.
    Map additionalValues=
      context.summary.createAdditionalValues();
    TupleType valueType=
      createFormat
      (streamType,context.plot.getValueFormat(),additionalValues);
    TupleType urlType=
      createFormat
      (streamType,context.plot.getAnnotationValue("href"),additionalValues);
    TupleType altType=
      createFormat
      (streamType,context.plot.getAnnotationValue("alt"),additionalValues);
    Paint plotLineColor=context.plot.getColor(2);
    Paint plotLinePaint=context.plot.getPaint(2);
    Stroke plotLineStroke=context.plot.getStroke(2);
    Paint plotPointColor=context.plot.getColor(1);
    Paint plotPointPaint=context.plot.getPaint(1);
    Stroke plotPointStroke=context.plot.getStroke(1);
    Paint plotValueColor=context.plot.getColor(3);
    Font plotValueFont=context.plot.getFont(3);
    Paint plotValuePaint=context.plot.getPaint(3);
    // The line stroke falls back to STROKE for the data drawing that follows.
    g.setStroke(plotLineStroke!=null?plotLineStroke:STROKE);
    // The transform set on g above is not restored here, so the subclass draws in the same y-up
    // plot frame.
    context.set(additionalValues,valueType,urlType,altType,
                plotLineColor,plotLinePaint,plotLineStroke,
                plotPointColor,plotPointPaint,plotPointStroke,
                plotValueColor,plotValueFont,plotValuePaint);
    return chart;
  }

  /**
   * Draw the markers.
   */
  protected
  void drawMarkers
    (Graphics2D g,
     ChartAxes axes,
     AxisMetrics metrics)
    throws InvalidDataException
  {
    // Back and core sizes and the plot offset place each marker; the back size is truncated to
    // whole pixels for the lines.
    float[] backSize=metrics.getBackSize();
    float[] coreSize=metrics.getCoreSize();
    float[] plotOffset=metrics.getPlotOffset();
    int w=(int)backSize[0];
    int h=(int)backSize[1];
    ChartAxis axis;
    // Render Markers
    float[] rotSize=metrics.getRotSize();
    // Each axis restores this transform after its markers, since a reversed axis flips the frame.
    AffineTransform m1=g.getTransform();
    for (int n=0;n<2;n++)
    {
      axis=axes.getAxis(n);
      DataValue min=axis.getDataValue(0);
      DataValue max=axis.getDataValue(1);
      // Reads the axis render attributes without a null check, so each axis needs them here; every
      // marker style defaults to these.
      Paint defaultMarkerColor=axis.getRender().getColor(2);
      if (defaultMarkerColor==null)
        defaultMarkerColor=Color.black;
      Stroke defaultMarkerStroke=axis.getRender().getStroke(2);
      if (defaultMarkerStroke==null)
        defaultMarkerStroke=STROKE;
      Paint defaultPointColor=axis.getRender().getColor(4);
      if (defaultPointColor==null)
        defaultPointColor=Color.black;
      Paint defaultPointPaint=axis.getRender().getPaint(4);
      Stroke defaultPointStroke=axis.getRender().getStroke(4);
      if (defaultPointStroke==null)
        defaultPointStroke=STROKE;
      Shape defaultPointShape=axis.getRender().getShape(4);
      if (defaultPointShape==null)
        defaultPointShape=ChartFactory.TIC;
      Type minType=axis.getDataType(0);
      ArrayList markers=axis.getMarkers();
      // Axes without a data type or markers are skipped before any transform change, so no restore
      // is needed.
      if (minType==null||markers==null||markers.isEmpty())
        continue;
      // A reversed x mirrors horizontally across the back width; a reversed y mirrors vertically
      // across the back height.
      if (axis.isReversedDefault())
      {
        if (n==0)
        {
          g.translate(w,0);
          g.scale(-1,1);
        }
        else
        {
          g.translate(0,h);
          g.scale(1,-1);
        }
      }
      float newPosition;
      float basePosition=plotOffset[n];
      AxisMarker marker;
      for (Iterator mit=markers.iterator();mit.hasNext();)
      {
        marker=(AxisMarker)mit.next();
        // Infinite markers have no position to draw.
        if (marker.isInfinite())
          continue;
        DataValue markerValue=marker.getDataValue(minType);
        // Position is the plot offset plus the core times the marker's fraction between min and
        // max: offset 10, core 300 and fraction 0.25 give 85; positions outside the back are
        // skipped.
        newPosition=basePosition+
          (float)(coreSize[n]*markerValue.deinterpolate(min,max));
        if (newPosition<0||newPosition>backSize[n])
          continue;
        // Resolve color and stroke
        Paint markerColor=marker.getRender().getColor(2);
        if (markerColor==null)
          markerColor=defaultMarkerColor;
        Stroke markerStroke=marker.getRender().getStroke(2);
        if (markerStroke==null)
          markerStroke=defaultMarkerStroke;
        // Resolve shape
        Shape pointShape=marker.getRender().getShape(1);
        if (pointShape==null)
          pointShape=defaultPointShape;
        // On a reversed axis the point shape is flipped, as the tics are.
        if (axis.isReversedDefault())
          pointShape=FLIPY.createTransformedShape(pointShape);
        // Resolve stroke
        Stroke pointStroke=marker.getRender().getStroke(1);
        if (pointStroke==null)
          pointStroke=defaultPointStroke;
        // Resolve color
        Paint pointColor=marker.getRender().getColor(1);
        if (pointColor==null)
          pointColor=defaultPointColor;
        // Resolve paint
        Paint pointPaint=marker.getRender().getPaint(1);
        if (pointPaint==null)
          pointPaint=defaultPointPaint;
        // Compute points
        float x1=n==0?newPosition:0;
        float y1=n==0?0:newPosition;
        float x2=n==0?newPosition:w;
        float y2=n==0?h:newPosition;
        float x3=n==0?newPosition+rotSize[0]:rotSize[0];
        float y3=n==0?rotSize[1]:newPosition+rotSize[1];
        float x4;
        float y4;
        if (axis.isOppositeDefault())
        {
          x4=x2;
          y4=y2;
        }
        else
        {
          x4=x3;
          y4=y3;
        }
        // Draw gridLine
        if (markerColor!=null&&markerStroke!=null)
        {
          // Both lines use the marker color and stroke.
          g.setPaint(markerColor);
          g.setStroke(markerStroke);
          Line2D line=new Line2D.Float(x1,y1,x2,y2);
          g.draw(line);
          Line2D shearLine=new Line2D.Float(x1,y1,x3,y3);
          g.draw(shearLine);
        }
        // Draw point
        AffineTransform m4=g.getTransform();
        // The point shape is drawn at its anchor; this transform is restored right after.
        g.translate(x4,y4);
        // The shape is filled with the point paint, then outlined with the point color and stroke
        // when both exist.
        if (pointPaint!=null)
        {
          g.setPaint(pointPaint);
          g.fill(pointShape); // Fill
        }
        if (pointColor!=null&&pointStroke!=null)
        {
          g.setPaint(pointColor);
          g.setStroke(pointStroke);
          g.draw(pointShape); // Stroke
        }
        g.setTransform(m4);
      }
      // Restores the frame before the next axis, undoing any reversal.
      g.setTransform(m1);
    }
  }

  /**
   * Draw the tics and grid lines of an axis.
   * @param g Graphics2D to paint.
   * @param ticShape The tic shape (null for no tics).
   * @param ticStroke The tic stroke.
   * @param ticColor The tic color.
   * @param gridStroke The grid stroke (null for no grid lines).
   * @param gridColor The grid color.
   * @param ticLevel Number of tic levels.
   * @param width The axis width.
   * @param height The grid height.
   * @param zeroPosition The axis position.
   * @param min The start value.
   * @param max The end value.
   * @param step The step value.
   * @param markers The axis markers.
   */
  protected static
  void drawTics
    (Graphics2D g,
     Shape ticShape,
     Stroke ticStroke,
     Paint ticColor,
     Stroke gridStroke,
     Paint gridColor,
     int ticLevel,
     float width,
     float height,
     float zeroPosition,
     DataValue min,
     DataValue max,
     DataValue step,
     ArrayList markers)
    throws InvalidDataException
  {
    // Nothing is drawn for missing values or a level below 1.
    if (Type.isNull(min)||
        Type.isNull(max)||
        Type.isNull(step)||ticLevel<=0)
      return;
    // The grid line runs from the back's bottom to its top, measured from the axis position.
    Line2D gridLine=new Line2D.Float
      (0,-zeroPosition,
       0,height-zeroPosition);
    // Each tic translates from this saved transform, so translations never accumulate.
    AffineTransform m1=g.getTransform();
    int difference=min.compareTo(max);
    Type type=min.getType();
    // Equal min and max give one tic and grid line in the middle of the width.
    if (difference==0)
    {
      g.translate(width/2,0);
      if (gridStroke!=null)
      {
        g.setStroke(gridStroke);
        g.setPaint(gridColor);
        g.draw(gridLine);
      }
      if (ticShape!=null)
      {
        g.setStroke(ticStroke);
        g.setPaint(ticColor);
        g.draw(ticShape);
      }
      g.setTransform(m1);
    }
    else
    {
      // Tics walk from min toward max by step, in fractions 0 to 1 of the range: min 0, max 100
      // and step 25 give tics at 0, 0.25, 0.5, 0.75 and 1.
      boolean add=difference<0; // Increase or decrease coordinate
      DataValue prev=min;
      DataValue next=add?min.add(step):min.sub(step);
      float ticPrev=0;
      float ticNext=(float)next.deinterpolate(min,max);
      while (ticPrev<=1)
      {
        // A step that does not move the fraction forward would never end the loop, so it raises an
        // exception instead.
        if (ticNext<=ticPrev)
          throw new InvalidDataException
            ("AxisFactory:drawTics:Invalid step:'"+prev+"' + '"+step+
             "' = '"+next+"'");
        // Lower levels are drawn between each pair of tics at half scale; width, height and
        // position are doubled to make up for the 0.5 scale, and the step comes from
        // prev.unit(next,0).
        if (ticLevel>1)
        {
          AffineTransform m2=g.getTransform();
          g.translate(ticPrev*width,0);
          g.scale(0.5,0.5); // Half the size
          drawTics(g,
                   ticShape,ticStroke,ticColor,
                   gridStroke,gridColor,
                   ticLevel-1,(ticNext-ticPrev)*width*2,height*2,
                   zeroPosition*2,
                   prev,next,prev.unit(next,0),
                   null);
          g.setTransform(m2);
        }
        // Draw main tic
        g.translate(ticPrev*width,0);
        // The grid line is drawn before the tic so the tic lies on top.
        if (gridStroke!=null)
        {
          g.setStroke(gridStroke);
          g.setPaint(gridColor);
          g.draw(gridLine);
        }
        if (ticShape!=null)
        {
          g.setStroke(ticStroke);
          g.setPaint(ticColor);
          g.draw(ticShape);
        }
        g.setTransform(m1);
        prev=next;
        ticPrev=ticNext;
        // Advances by step in the same direction; the loop ends once the fraction passes 1.
        next=add?next.add(step):next.sub(step);
        ticNext=(float)next.deinterpolate(min,max);
      }
    }
  }

  /**
   * Draw X Y axes.
   */
  protected
  AxisMetrics drawXYAxes
    (Graphics2D g,
     ChartAxes axes,
     AxisMetrics metrics,
     boolean fillGrid,
     boolean drawAxes,
     boolean drawLabel,
     boolean drawGrid)
    throws InvalidDataException
  {
    // Draws x in the base frame and y in a frame rotated by 90 degrees, each with its fill, grid,
    // labels, title and marker labels.
    ChartAxis[] axis=new ChartAxis[2];
    float[] backSize=metrics.getBackSize();
    float[] coreSize=metrics.getCoreSize();
    float[] rotSize=metrics.getRotSize();
    float[] minorMargin=metrics.getMinorMargin();
    float[] zeroPosition=new float[2];
    float[] labelSize=metrics.getLabelSize();
    float[] labelOffset=metrics.getLabelOffset();
    float[] titleOffset=metrics.getTitleOffset();
    float[] titleSize=metrics.getTitleSize();
    float[] plotOffset=metrics.getPlotOffset();
    float[] markerOffset=metrics.getMarkerOffset();
    float[] markerSize=metrics.getMarkerSize();
    float[] axisSize=metrics.getAxisSize();
    float position;
    // Each axis position becomes a coordinate in the other dimension: edge positions snap to 0 or
    // the back size, others map into the core, so 0.5 with offset 10 and core 200 gives 110.
    for (int n=0;n<2;n++)
    {
      int n2=(n+1)%2;
      axis[n]=axes.getAxis(n);
      position=axis[n].getPosition();
      if (axis[n].isReversedDefault())
        position=1-position;
      if (axis[n].isPositionSpecial()) // right,left,top or bottom
      {
        if (position<0.5)
          position=0;
        else
          position=backSize[n];
      }
      else
        position=plotOffset[n]+position*coreSize[n];
      zeroPosition[n2]=position;
    }
    // Render Axes
    AffineTransform m=g.getTransform();
    // Grid fill and grid lines are clipped to the back area.
    metrics.clip(g,0);
    if (fillGrid)
    {
      // The x axis fills the background and its marker bands; the y bands are filled in a frame
      // rotated by 90 degrees and flipped, so y runs along x.
      fillGrid(axis[0],g,metrics,false);
      fillMarkers(axis[0],g,metrics,false);
      g.rotate(Math.PI/2);
      g.scale(1,-1);
      fillMarkers(axis[1],g,metrics,true);
      g.setTransform(m);
    }
    // Shared axes are not drawn; a NaN position draws the axis at 0.
    if (!axis[0].isShared())
      drawAxis(axis[0],g,metrics,false,
               Float.isNaN(zeroPosition[0])?0:zeroPosition[0],plotOffset[0],
               drawAxes,drawGrid,false);
    if (drawLabel)
    {
      // Index -1 clears the clip, so labels can extend into the margins.
      metrics.clip(g,-1);
      float edgeWidth=Math.min(rotSize[0],0);
      // edgeWidth is the margin beside the core that end labels may use: on the opposite side it
      // is bounded by the minor margin, otherwise by the left margin after shifting the labels by
      // the rotation offsets.
      if (axis[0].isOppositeDefault())
        edgeWidth=Math.min(metrics.getLeftMargin()-edgeWidth,minorMargin[0]);
      else
      {
        g.translate(rotSize[0],rotSize[1]);
        edgeWidth=
          Math.min(metrics.getLeftMargin(),minorMargin[0]-edgeWidth);
      }
      labelAxis(axis[0],g,coreSize[0],backSize[1],
                plotOffset[0],edgeWidth,
                labelSize[1],metrics.getAxisSize(1),
                0,true,false,
                axis[0].isOppositeDefault(),false,true);
      titleAxis(axis[0],g,backSize[0],backSize[1],titleSize[1],titleOffset[1],
                markerSize[1],markerOffset[1],
                labelSize[1],metrics.getAxisSize(1),
                false,axis[0].isOppositeDefault(),false,true);
      labelMarkers(axis[0],g,metrics,plotOffset[0],backSize[0],backSize[1],
                   coreSize[0],markerSize[1],markerOffset[1],
                   labelSize[1],labelOffset[1],axisSize[1],
                   false,axis[0].isOppositeDefault(),axis[0].isReversedDefault(),
                   true);
      // Restores the base frame and the back clip before the y axis.
      g.setTransform(m);
      metrics.clip(g,0);
    }
    // The y axis is drawn along x after a quarter turn, transposed and downward.
    g.rotate(Math.PI/2);
    if (!axis[1].isShared())
      drawAxis(axis[1],g,metrics,true,
               Float.isNaN(zeroPosition[1])?0:zeroPosition[1],plotOffset[1],
               drawAxes,drawGrid,true);
    // Clears the clip again so y labels can reach into the margins.
    metrics.clip(g,-1);
    if (drawLabel)
    {
      float edgeHeight=Math.min(rotSize[1],0);
      if (axis[1].isOppositeDefault())
      {
        edgeHeight=Math.min(metrics.getBottomMargin()-edgeHeight,
                            minorMargin[1]);
      }
      else
      {
        // In the rotated frame the rotation offsets swap places and x changes sign.
        g.translate(rotSize[1],-rotSize[0]);
        edgeHeight=
          Math.min(metrics.getBottomMargin(),minorMargin[1]-edgeHeight);
      }
      // y labels get a base rotation of -90 degrees to undo the frame's turn, no gaps, downward
      // placement, and sit above when the axis is not on the opposite side.
      labelAxis(axis[1],g,coreSize[1],backSize[0],
                plotOffset[1],edgeHeight,labelSize[0],metrics.getAxisSize(0),
                (float)(-Math.PI/2),false,true,!axis[1].isOppositeDefault(),false,true);
      titleAxis(axis[1],g,backSize[1],backSize[0],
                titleSize[0],titleOffset[0],markerSize[0],markerOffset[0],
                labelSize[0],metrics.getAxisSize(0),
                true,!axis[1].isOppositeDefault(),false,true);
      labelMarkers(axis[1],g,metrics,plotOffset[1],backSize[1],backSize[0],
                   coreSize[1],markerSize[0],markerOffset[0],
                   labelSize[0],labelOffset[0],axisSize[0],
                   true,!axis[1].isOppositeDefault(),axis[1].isReversedDefault(),
                   true);
    }
    g.setTransform(m);
    return metrics;
  }

  /**
   * Draw X Y Z axes.
   */
  protected
  float[] drawXYZAxes
    (Graphics2D g,
     ChartAxes axes,
     AxisMetrics metrics,
     boolean fillGrid,
     boolean drawAxes,
     boolean drawLabel,
     boolean drawGrid)
    throws InvalidDataException
  {
    // Draws the flat axes shifted back by the rotation, then the sheared side and bottom walls in
    // transformed frames.
    float[] titleSize=metrics.getTitleSize();
    float[] labelSize=metrics.getLabelSize();
    float[] rotSize=metrics.getRotSize();
    float[] backSize=metrics.getBackSize();
    float[] shear=new float[2];
    // Shear factors are the rotation offsets over the back size: rotation (40,-30) with back
    // (400,300) gives 0.1 and 0.1, and aspect 1.333.
    shear[0]=-rotSize[1]/backSize[1];
    shear[1]=rotSize[0]/backSize[0];
    float aspect=backSize[0]/backSize[1];
    g.translate(-rotSize[0],-rotSize[1]);
    // Render Axes
    AffineTransform m=g.getTransform();
    drawXYAxes(g,axes,metrics,fillGrid,drawAxes,drawLabel,drawGrid);
    ChartAxis xAxis=axes.getAxis(0);
    ChartAxis yAxis=axes.getAxis(1);
    ChartAxis zAxis=axes.getAxis(2);
    boolean flip=shear[1]<=0;
    // A nonzero horizontal shear gives a side wall: y grid fill, y marker bands and y grid lines
    // (no axis line or tics), clipped to side shape 1.
    if (shear[1]!=0)
    {
      metrics.clip(g,1);
      g.rotate(Math.PI/2);
      g.scale(1,-shear[1]);
      g.shear(-shear[0]/aspect,0);
      fillGrid(yAxis,g,metrics,true);
      fillMarkers(yAxis,g,metrics,true);
      if (!yAxis.isShared())
        drawAxis(yAxis,g,metrics,true,0,0,false,true,false);
      metrics.clip(g,-1);
    }
    flip=shear[1]<0;
    g.setTransform(m);
    // The z axis grid lines are drawn on the same side shape, in a frame scaled by the horizontal
    // shear.
    if (shear[1]!=0)
    {
      metrics.clip(g,1);
      g.scale(shear[1],1);
      g.shear(0,-shear[0]/aspect);
      if (!zAxis.isShared())
        drawAxis(zAxis,g,metrics,false,0,0,false,true,false);
      metrics.clip(g,-1);
    }
    else
    {
      g.scale(shear[1],1);
      g.shear(0,-shear[0]/aspect);
    }
    g.setTransform(m);
    // A nonzero vertical shear gives the bottom wall: z axis fill, x marker bands and x grid
    // lines.
    if (shear[0]!=0)
    {
      g.scale(1,-shear[0]);
      g.shear(shear[1]*aspect,0);
      fillGrid(zAxis,g,metrics,false);
      fillMarkers(xAxis,g,metrics,false);
      if (!xAxis.isShared())
        drawAxis(xAxis,g,metrics,false,0,0,false,true,false);
      metrics.clip(g,-1);
    }
    g.setTransform(m);
    // Returns the shear factors computed above.
    return shear;
  }

  /**
   * Fill the grid.
   */
  protected
  void fillGrid
    (ChartAxis axis,
     Graphics2D g,
     AxisMetrics metrics,
     boolean transpose)
  {
    // Fills the whole back area, swapped for a transposed axis.
    float[] backSize=metrics.getBackSize();
    if (transpose)
      backSize=transpose(backSize);
    AxisRenderAttributes ra=axis.getRender();
    float x=0.0f;
    float y=0.0f;
    float w=backSize[0];
    float h=backSize[1];
    Paint paint=null;
    Paint color=null;
    Stroke stroke=null;
    if (ra!=null)
    {
      // The paint falls back from index 6 to index 1 and then to light gray; the outline color
      // defaults to black only when render attributes exist.
      paint=ra.getPaint(6);
      if (paint==null)
        paint=ra.getPaint(1);
      color=ra.getColor(6);
      if (color==null)
        color=Color.black;
      stroke=ra.getStroke(6);
    }
    if (paint==null)
      paint=Color.lightGray;
    g.setPaint(paint);
    // Draw background
    g.fill(new Rectangle2D.Float(x,y,w,h));
    // An outline is drawn only when the index-6 stroke is set.
    if (stroke!=null)
    {
      g.setStroke(stroke);
      g.setPaint(color);
      g.draw(new Rectangle2D.Float(x,y,w,h));
    }
  }

  /**
   * Fill the markers.
   */
  protected
  void fillMarkers
    (ChartAxis axis,
     Graphics2D g,
     AxisMetrics metrics,
     boolean transpose)
    throws InvalidDataException
  {
    // Paints bands between sorted markers, each from the previous marker to the current one.
    ArrayList markers=axis.getMarkers();
    DataValue min=axis.getDataValue(0);
    DataValue max=axis.getDataValue(1);
    float[] coreSize=metrics.getCoreSize();
    float[] backSize=metrics.getBackSize();
    float[] plotOffset=metrics.getPlotOffset();
    // A transposed axis swaps width and height and uses the y plot offset.
    float realWidth=transpose?backSize[1]:backSize[0];
    float width=transpose?coreSize[1]:coreSize[0];
    float height=transpose?backSize[0]:backSize[1];
    float offset=transpose?plotOffset[1]:plotOffset[0];
    if (min==null||max==null)
      return;
    Type minType=min.getType();
    if (markers==null||markers.isEmpty())
      return;
    AffineTransform m1=g.getTransform();
    // A reversed axis mirrors across the back width, so bands run from the far end.
    if (axis.isReversedDefault())
    {
      g.translate(realWidth,0);
      g.scale(-1,1);
    }
    // Markers are sorted by value with a comparator built from the axis type, so bands go from low
    // to high.
    Collections.sort(markers,new TypedAxisMarkerComparator(minType));
    AxisMarker marker;
    float newPos;
    Rectangle2D fillArea;
    float prevPos=0;
    for (Iterator mit=markers.iterator();mit.hasNext();)
    {
      marker=(AxisMarker)mit.next();
      // Below markers are skipped; above markers reach the full width; others sit at their
      // position, are skipped before 0 and clamped at the width.
      if (marker.isBelow())
        continue;
      newPos=realWidth;
      if (!marker.isAbove())
      {
        try
        {
          DataValue markerPosition=marker.getDataValue(minType);
          newPos=offset+width*(float)markerPosition.deinterpolate(min,max);
          if (newPos<0)
            continue;
          else if (newPos>realWidth)
            newPos=realWidth;
        }
        catch (InvalidDataException ide)
        {
          // On a position error the message is logged and the band reaches the full width.
          System.err.println("AxisFactory:drawTics:Failed to resolve "+
                             "marker position:"+ide.getMessage());
        }
      }
      // With offset 0 and width 100, markers at 0.3 and 0.7 give bands 0 to 30 and 30 to 70; a
      // marker without index-2 paint leaves its band empty but still moves the start.
      fillArea=
        new Rectangle2D.Float
        (prevPos,0,newPos-prevPos,height);
      Paint markerPaint=marker.getRender().getPaint(2);
      if (markerPaint!=null)
      {
        g.setPaint(markerPaint);
        g.fill(fillArea);
      }
      prevPos=newPos;
    }
    g.setTransform(m1);
  }

  /**
   * Format a double value.
   * @param type The Type for the value (except for special values).
   * @param value The double value to get translated.
   * @return A String representation of the value.
   */
  protected static
  String formatDouble
    (Type type,
     double value)
  {
    // The type formats the value; if it cannot, the plain Java text of the double is used.
    String returnValue="";
    try
    {
      returnValue=type.toData(new Double(value)).toString();
    }
    catch (InvalidDataException e)
    {
      returnValue=""+value;
    }
    // For zero, every '1' in the formatted text becomes '0'.
    if (value==0)
      returnValue=returnValue.replace('1','0');
    return returnValue;
  }

  /**
   * Get the ideal size of the current plot for the default label
   * rotation and label offset.
   * @param axes The ChartAxes.
   * @param elements Number of elements.
   * @param channels Number of channels.
   * @param labelOffsets The label offsets.
   * @param titleSizes The title sizes.
   * @param labelSizes The label sizes.
   * @param markerSizes The marker sizes.
   * @param markerOffsets The marker offsets.
   * @return The inner size.
   */
  protected
  float[] getIdealSize
    (ChartAxes axes,
     int elements,
     int channels,
     float[] labelOffsets,
     float[][] titleSizes,
     float[][] labelSizes,
     float[][] markerSizes,
     float[] markerOffsets)
  {
    // Steps for x and y come from the axes and the channel count serves as the z steps.
    return getIdealSize(axes,new float[] {axes.getAxis(0).getSteps(),
                                          axes.getAxis(1).getSteps(),
                                          channels},
                        labelOffsets,titleSizes,labelSizes,
                        markerSizes,markerOffsets);
  }

  /**
   * Get the ideal size of the current plot for the default label
   * rotation and label offset.
   * @param axes The ChartAxes.
   * @param steps Number of steps along axis (channels for z).
   * @param labelOffsets The label offset values.
   * @param titleSizes The title sizes.
   * @param labelSizes The label sizes.
   * @param markerSizes The marker sizes.
   * @param markerOffsets The marker offsets.
   * @return The inner size.
   */
  protected static
  float[] getIdealSize
    (ChartAxes axes,
     float[] steps,
     float[] labelOffsets,
     float[][] titleSizes,
     float[][] labelSizes,
     float[][] markerSizes,
     float[] markerOffsets)
  {
    // Each dimension adds the margins and the cross axis's title, label and marker parts to one
    // element per step: label width 40 over 5 steps gives 200 plus margins; an element below 1
    // uses MINSIZE.
    float[] idealSize=new float[2];
    float element;
    for (int n=0;n<2;n++)
    {
      int n2=(n+1)%2;
      element=labelSizes[n][n]<1?
                MINSIZE:labelSizes[n][n];
      idealSize[n]=
        labelSizes[n][MAJORMARGIN]+
        titleSizes[n2][n]+
        axes.getAxis(n2).getTitleOffset(0)+
        labelSizes[n2][n]+labelOffsets[n2]+
        markerSizes[n2][n]+markerOffsets[n2]+
        element*Math.max(steps[n],1)+
        labelSizes[n][MINORMARGIN];
    }
    // Add isometric margin
    idealSize[0]+=labelSizes[2][0];
    // Isometric labels add the z label width to the width and its height once per channel to the
    // height.
    idealSize[1]+=labelSizes[2][1]*steps[2];
    return idealSize;
  }

  /**
   * Returns true unless the axis disables grid lines.
   */
  protected
  boolean hasGridLines
    (ChartAxis axis)
  {
    // A missing flag means the axis has grid lines.
    Boolean hasGridLines=axis.hasGridLines();
    return hasGridLines!=null?
      hasGridLines.booleanValue():true;
  }

  /**
   * Test if silent.
   */
  protected
  boolean isSilent
    (ChartAxis axis)
  {
    // A missing flag means the axis is not silent.
    Boolean isSilent=axis.isSilent();
    return isSilent!=null?isSilent.booleanValue():false;
  }

  /**
   * Draw the labels of an axis.
   * @param axis Axis to label.
   * @param g Graphics2D to paint.
   * @param renderWidth The axis width.
   * @param renderHeight The grid height.
   * @param offsetWidth The plot offset.
   * @param edgeWidth The edge width.
   * @param labelHeight The label height.
   * @param axisHeight The axis size.
   * @param rotation The base label rotation.
   * @param gaps True if gaps are left between labels.
   * @param down True iff the axis is down.
   * @param above True iff the labels are above the axis.
   * @param flipx True iff the axis orientation x is flipped.
   * @param flipy True iff the axis orientation y is flipped.
   */
  protected
  void labelAxis
    (final ChartAxis axis,
     final Graphics2D g,
     final float renderWidth,
     final float renderHeight,
     final float offsetWidth,
     final float edgeWidth,
     final float labelHeight,
     final float axisHeight,
     float rotation,
     final boolean gaps,
     final boolean down,
     final boolean above,
     final boolean flipx,
     final boolean flipy)
    throws InvalidDataException
  {
    // Reads the axis render attributes without a null check; color and font default to black and
    // FONT.
    AxisRenderAttributes ra=axis.getRender();
    Paint color=ra.getColor(3);
    if (color==null)
      color=Color.black;
    Font font=ra.getFont(3);
    if (font==null)
      font=FONT;
    // Null bounds (shared or silent axis, or missing values) mean no labels.
    Rectangle2D bounds=resolveLabels(axis,font);
    if (bounds==null)
      return;
    DataValue min=axis.getDataValue(0);
    DataValue max=axis.getDataValue(1);
    DataValue step=axis.getDataValue(2);
    boolean reversed=axis.isReversedDefault();
    // The flip flags become the sign factors passed to the label renderer.
    float ax=flipx?-1:1;
    float ay=flipy?-1:1;
    // The base rotation plus the axis label rotation; the widest label's bounds are rotated and
    // boxed to compare against the slot widths below.
    rotation+=axis.getLabelRotation();
    AffineTransform transform=
      AffineTransform.getRotateInstance(-rotation);
    bounds=transform.createTransformedShape(bounds).getBounds2D();
    // The alignment is split into a vertical part for the bounds and a horizontal part for the
    // text.
    int axisAlignment=ra.getAlignment(3);
    int boundsAlignment=
      RenderAttributes.getVertical(axisAlignment);
    int textAlignment=
      RenderAttributes.getHorizontal(axisAlignment);
    // No label slot may exceed twice the plot offset plus edge width, the space an end label has
    // beside the core.
    float maxSlotWidth=(offsetWidth+edgeWidth)*2;
    float y;
    // Labels above go past the far side of the grid (or 0 when down) plus the axis size, default
    // bounds alignment 8; labels below sit under the axis and their own height, default 4.
    if (above)
    {
      y=(down?0:renderHeight)+axisHeight;
      if (boundsAlignment==0)
        boundsAlignment=8;
    }
    else
    {
      y=(down?-renderHeight:0)-axisHeight-labelHeight;
      if (boundsAlignment==0)
        boundsAlignment=4;
    }
    List labels=new ArrayList();
    float minSlotWidth=maxSlotWidth;
    // Equal min and max give one label in the middle.
    int difference=min.compareTo(max);
    if (difference==0)
    {
      labels.add(new Object[] {Strings.stringify(min),
                               new Float(renderWidth/2)});
    }
    else
    {
      // Walks the tics like drawTics, recording each label with its position; reversed axes
      // measure from the right end.
      boolean add=difference<0; // Increase or decrease coordinate
      DataValue current=min;
      DataValue next=add?current.add(step):current.sub(step);
      double ticCurrent=0;
      double ticNext=next.deinterpolate(min,max);
      float xCurrent=0;
      float xNext=(float)(ticNext*renderWidth);
      float gap=gaps?Math.min(font.getSize2D(),labelHeight):0;
      if (reversed)
      {
        xCurrent=renderWidth;
        xNext=renderWidth-xNext;
      }
      while (ticCurrent<=1)
      {
        // Fails for a step that does not advance, as in drawTics.
        if (ticNext<=ticCurrent)
          throw new InvalidDataException
            ("AxisFactory:drawTics:Invalid step:'"+current+"' + '"+step+
             "' = '"+next+"'");
        // The slot is the distance to the next tic, capped, less a gap of at most a twentieth of
        // it: tics 50 apart, cap 80 and gap 12 give 50 less 2.5, so 47.5; the smallest slot is
        // kept.
        float labelSlotWidth=Math.min(Math.abs(xNext-xCurrent),
                                      maxSlotWidth);
        float labelGap=Math.min(gap,labelSlotWidth/20);
        labelSlotWidth-=labelGap;
        if (labelSlotWidth<minSlotWidth)
          minSlotWidth=labelSlotWidth;
        labels.add(new Object[] {Strings.stringify(current),
                                 new Float(xCurrent)});
        current=next;
        ticCurrent=ticNext;
        xCurrent=xNext;
        next=add?next.add(step):next.sub(step);
        ticNext=next.deinterpolate(min,max);
        xNext=(float)(ticNext*renderWidth);
        if (reversed)
          xNext=renderWidth-xNext;
      }
      // Add a label for max if the last step only slightly overshoots it
      double overflow=(ticCurrent-1.0)/(ticNext-ticCurrent);
      if (0<overflow&&overflow<0.1)
      {
        float labelSlotWidth=(float)
          Math.min(Math.abs(xNext-xCurrent),maxSlotWidth*(2-ticCurrent));
        labelSlotWidth-=Math.min(gap,labelSlotWidth/20);
        if (labelSlotWidth<minSlotWidth)
          minSlotWidth=labelSlotWidth;
        labels.add(new Object[] {Strings.stringify(max),new Float(xCurrent)});
      }
    }
    // Resolve best font size
    float scale=(float)(minSlotWidth/bounds.getWidth());
    if (scale<1)
      font=font.deriveFont((float)(font.getSize2D()*scale));
    // Positions are shifted by half a slot so each label slot is centered on its tic.
    float zeroPosition=offsetWidth-minSlotWidth/2;
    LabelRenderer labelRenderer=
      new LabelRenderer(font,FRC,minSlotWidth,labelHeight,
                        rotation,ax,ay,2);
    // The renderer draws with the default stroke.
    g.setStroke(STROKE);
    for (Iterator i=labels.iterator();i.hasNext();)
    {
      Object[] o=(Object[])i.next();
      String label=(String)o[0];
      float position=((Float)o[1]).floatValue();
      labelRenderer.draw(g,color,null,
                         zeroPosition+position,y,
                         boundsAlignment,textAlignment,
                         label);
    }
  }

  /**
   * Resolve the labels size.
   * @param axes The ChartAxes.
   * @param context The AxisContext.
   * @return The label sizes.
   */
  protected
  float[][] resolveLabels
    (ChartAxes axes,
     AxisContext context)
  {
    // Rows are x, y and z; each holds width, height, major margin and minor margin.
    float[][] labelSizes=new float[3][4];
    Font[] font=new Font[3];
    Rectangle2D bounds;
    ChartAxis axis;
    for (int n=0;n<2;n++)
    {
      axis=axes.getAxis(n);
      // Reads the axis render attributes without a null check; the font defaults to FONT.
      font[n]=axis.getRender().getFont(3);
      if (font[n]==null)
        font[n]=FONT;
      bounds=resolveLabels(axis,font[n]);
      if (bounds!=null)
      {
        labelSizes[n][0]=(float)bounds.getWidth();
        labelSizes[n][1]=(float)bounds.getHeight();
      }
      // Sizes are rotated by the label rotation before the minor margin is derived from them.
      rotateSize(labelSizes[n],axis.getLabelRotation());
      labelSizes[n][MINORMARGIN]=
        computeMinorMargin(n,labelSizes);
    }
    // Increase height and width by fontSize/2 each
    float gap=font[0].getSize2D()/2;
    // Half the x label font size is added to the x width and the y height, spacing labels from
    // each other.
    labelSizes[0][0]+=gap;
    labelSizes[1][1]+=gap;
    // Adjusts the context label offsets and fills both major margins.
    resolveOverlap(context,labelSizes);
    // For isometric charts the z labels are sized from the names of the value channels, measured
    // with the z axis font.
    if (context.isometric)
    {
      Map channelAttributes=
        axes.getPlot().getChannelAttributes();
      bounds=null;
      axis=axes.getAxis(2);
      font[2]=
        axis.getRender().getFont(3);
      if (font[2]==null)
        font[2]=FONT;
      ChannelAttributes ca;
      String name;
      for (int n=0;n<context.valueChannels.length;n++)
      {
        ca=(ChannelAttributes)
          channelAttributes.get
          (context.data.getID(context.valueChannels[n]));
        if (ca!=null)
        {
          name=ca.getName();
          bounds=LabelRenderer.getTextBounds
            (Strings.stringify(name),font[2],
             FRC,2,bounds);
        }
      }
      if (bounds!=null)
      {
        labelSizes[2][0]=(float)bounds.getWidth();
        labelSizes[2][1]=(float)bounds.getHeight();
        // Minor margin for the z axis labels
        labelSizes[2][MINORMARGIN]=
          Math.max(labelSizes[2][0]-labelSizes[0][MINORMARGIN],0);
      }
    }
    return labelSizes;
  }

  /**
   * Resolve the labels size.
   * @param axis Axis to instantiate.
   * @param font Font to use for render labels.
   */
  protected
  Rectangle2D resolveLabels
    (ChartAxis axis,
     Font font)
  {
    // Returns null for shared or silent axes and missing values; otherwise bounds cover min, max
    // and steps-1 values in between, so 4 steps measure 3 inner labels.
    Rectangle2D bounds=null;
    if (!axis.isShared()&&!isSilent(axis))
    {
      DataValue min=axis.getDataValue(0);
      DataValue max=axis.getDataValue(1);
      DataValue step=axis.getDataValue(2);
      if (!Type.isNull(min)&&!Type.isNull(max)&&!Type.isNull(step))
      {
        boolean add=min.compareTo(max)<0;
        DataValue value=min;
        bounds=LabelRenderer.getTextBounds
          (Strings.stringify(min),font,FRC,2,bounds);
        bounds=LabelRenderer.getTextBounds
          (Strings.stringify(max),font,FRC,2,bounds);
        try
        {
          float maxn=axis.getSteps();
          for (float n=1;n<maxn;n++)
          {
            value=add?value.add(step):value.sub(step);
            bounds=LabelRenderer.getTextBounds
              (Strings.stringify(value),font,FRC,2,bounds);
          }
        }
        catch (InvalidDataException e)
        {
          // A failed step is logged and the bounds measured so far are returned.
          System.err.println("ChartFactory:resolveLabels:Warning:"+e);
        }
      }
    }
    return bounds;
  }

  /**
   * Resolve overlap between the labels of the two axes.
   */
  protected static
  void resolveOverlap
    (AxisContext context,
     float[][] labelSizes)
  {
    // h0 is the x label offset (vertical) and w0 the y label offset (horizontal); w and h are how
    // far each minor margin exceeds the other axis's offset.
    float h0=context.labelOffsets[0];
    float w0=context.labelOffsets[1];
    float w=labelSizes[0][MINORMARGIN]-w0;
    float h=labelSizes[1][MINORMARGIN]-h0;
    // Only the smaller positive excess is absorbed: x minor 20 and w0 3 give w 17, y minor 8 and
    // h0 3 give h 5, so the x label offset grows to 8.
    if (w<h) // Expand Y offset
    {
      if (w>0)
      {
        w0+=w;
        context.labelOffsets[1]=w0;
      }
    }
    else // Expand X offset
    {
      if (h>0)
      {
        h0+=h;
        context.labelOffsets[0]=h0;
      }
    }
    // The x major margin is what the x minor margin exceeds of the y title, y label and offset: 20
    // against 14+30+3 gives 0.
    float majorWidth=
      context.titleSizes[1][0]+ // Horizontal space needed for V title
      labelSizes[1][0]+w0; // Horizontal space needed for V labels and offset
    if (labelSizes[0][MINORMARGIN]>majorWidth)
      labelSizes[0][MAJORMARGIN]=labelSizes[0][MINORMARGIN]-majorWidth;
    else
      labelSizes[0][MAJORMARGIN]=0;
    // Same rule for the y major margin against the x title, x label and offset.
    float majorHeight=
      context.titleSizes[0][1]+ // Vertical space needed for H title
      labelSizes[0][1]+h0; // Vertical space needed for H labels and offset
    if (labelSizes[1][MINORMARGIN]>majorHeight)
      labelSizes[1][MAJORMARGIN]=labelSizes[1][MINORMARGIN]-majorHeight;
    else
      labelSizes[1][MAJORMARGIN]=0;
  }

  /**
   * Draw the title of an axis.
   * @param axis Axis to title.
   * @param g Graphics2D to paint.
   * @param renderWidth The axis width.
   * @param renderHeight The grid height.
   * @param titleHeight The height of the axis title.
   * @param titleOffset The offset of the axis title.
   * @param markerHeight The height of the axis markers.
   * @param markerOffsetHeight The offset of the axis markers.
   * @param labelHeight The height of the axis labels.
   * @param axisHeight The axis size.
   * @param down True iff the axis is down.
   * @param above True iff the title is above the axis.
   * @param flipx True iff the axis orientation x is flipped.
   * @param flipy True iff the axis orientation y is flipped.
   */
  protected static
  void titleAxis
    (final ChartAxis axis,
     final Graphics2D g,
     final float renderWidth,
     final float renderHeight,
     final float titleHeight,
     final float titleOffset,
     final float markerHeight,
     final float markerOffsetHeight,
     final float labelHeight,
     float axisHeight,
     final boolean down,
     final boolean above,
     final boolean flipx,
     final boolean flipy)
    throws InvalidDataException
  {
    // Only a non-empty title is drawn, with its color and font defaulting to black and FONT.
    String text=axis.getTitleText();
    if (text!=null&&text.length()>0)
    {
      // Render Title
      AxisRenderAttributes tr=axis.getRender();
      Paint color=tr.getColor(5);
      if (color==null)
        color=Color.black;
      Font font=tr.getFont(5);
      if (font==null)
        font=FONT;
      int alignment=tr.getAlignment(5);
      float sx=flipx?-1:1;
      float sy=flipy?-1:1;
      // The title lies beyond the markers, labels, title offset and axis, above or below the axis
      // like the labels; one alignment is used for both bounds and text.
      float d=
        markerHeight+markerOffsetHeight+
        labelHeight+titleOffset+
        axisHeight;
      float y;
      if (above)
        y=(down?0:renderHeight)+d;
      else
        y=(down?-renderHeight:0)-d-titleHeight;
      drawLabel(g,color,null,font,text,alignment,alignment,
                renderWidth,titleHeight,
                axis.getTitleRotation(),0,y,sx,sy);
    }
  }

  /**
   * Label the markers of an axis.
   * @param axis Axis to instantiate.
   * @param g Graphics2D to paint.
   * @param metrics The metrics.
   * @param plotOffsetWidth The plot offset.
   * @param renderWidth The axis width.
   * @param renderHeight The grid height.
   * @param coreWidth The core width.
   * @param markerHeight The height of the axis markers.
   * @param markerOffsetHeight The offset of the axis markers.
   * @param labelHeight The height of the axis labels.
   * @param labelOffsetHeight The offset of the axis labels.
   * @param axisHeight The axis size.
   * @param down True iff the axis is down.
   * @param above True iff the labels are above the axis.
   * @param flipx True iff the axis orientation x is flipped.
   * @param flipy True iff the axis orientation y is flipped.
   */
  protected
  void labelMarkers
    (ChartAxis axis,
     Graphics2D g,
     AxisMetrics metrics,
     float plotOffsetWidth,
     float renderWidth,
     float renderHeight,
     float coreWidth,
     float markerHeight,
     float markerOffsetHeight,
     float labelHeight,
     float labelOffsetHeight,
     float axisHeight,
     boolean down,
     boolean above,
     boolean flipx,
     boolean flipy)
    throws InvalidDataException
  {
    float newPosition;
    float basePosition;
    AxisMarker marker;
    String label;
    float rotation;
    Number rot;
    Paint color;
    Font font;
    float sx=flipx?-1:1;
    float sy=flipy?-1:1;
    AffineTransform m=g.getTransform();
    // Marker labels lie past the regular labels, the marker offset and the axis, or below them by
    // their own height.
    float d=
      labelHeight+
      markerOffsetHeight+
      axisHeight;
    float y;
    if (above)
      y=(down?0:renderHeight)+d;
    else
      y=(down?-renderHeight:0)-d-markerHeight;
    Type minType=axis.getDataType(0);
    DataValue minValue=axis.getDataValue(0);
    DataValue maxValue=axis.getDataValue(1);
    ArrayList markers=axis.getMarkers();
    // Nothing is drawn without a type, min, max or markers.
    if (minValue==null||maxValue==null||
        minType==null||markers==null||markers.isEmpty())
      return;
    // A reversed axis mirrors across the render width, and each label's rotation is negated below
    // so it keeps its look.
    if (axis.isReversedDefault())
    {
      g.translate(renderWidth,0);
      g.scale(-1,1);
    }
    basePosition=plotOffsetWidth;
    for (Iterator mit=markers.iterator();mit.hasNext();)
    {
      marker=(AxisMarker)mit.next();
      // Infinite markers are skipped; a label falls back to the marker position text and empty
      // labels are skipped.
      if (marker.isInfinite())
        continue;
      label=marker.getLabelText();
      if (label==null)
        label=marker.getPosition();
      if (label==null||label.length()<=0)
        continue;
      try
      {
        DataValue markerValue=marker.getDataValue(minType);
        // Position as in drawMarkers; labels outside 0 to the render width are skipped.
        newPosition=basePosition+
          (float)(coreWidth*markerValue.deinterpolate(minValue,maxValue));
        if (newPosition<0||newPosition>renderWidth)
          continue;
        // Resolve color
        color=marker.getRender().getColor(3);
        if (color==null)
          color=axis.getRender().getColor(3);
        if (color==null)
          color=Color.black;
        // Resolve paint
        Paint paint=marker.getRender().getPaint(3);
        // Resolve font
        font=marker.getRender().getFont(3);
        if (font==null)
          font=axis.getRender().getFont(3);
        if (font==null)
          font=FONT;
        // Resolve rotation
        rot=marker.getLabelRotation();
        rotation=rot!=null?rot.floatValue():0;
        if (axis.isReversedDefault())
          rotation=-rotation;
        // Resolve alignment
        int alignment=marker.getRender().getAlignment(3);
        if (alignment==0)
          alignment=15;
        Rectangle2D labelSize=
          LabelRenderer.getTextBounds(label,font,FRC,2);
        // Only an explicit rotation changes the measured bounds.
        if (rot!=null)
        {
          AffineTransform rotTransform=
            AffineTransform.getRotateInstance(rotation);
          labelSize=rotTransform.createTransformedShape(labelSize).getBounds2D();
        }
        float xOffset=(float)(labelSize.getWidth());
        // The slot is twice the label width plus 2 and starts one width before the marker:
        // position 120 and width 30 give a slot of 62 from 90.
        LabelRenderer labelRenderer=
          new LabelRenderer(font,FRC,2*(xOffset+1),markerHeight,
                            rotation,sx,sy,2);
        labelRenderer.draw(g,color,paint,newPosition-xOffset,y,
                           alignment,alignment,label);
      }
      catch (InvalidDataException ide)
      {
        // A failing marker is logged and the rest are still drawn.
        System.err.println("AxisFactory:labelMarkers:Warning:Invalid data: "+
                           ide.getMessage()+": marker="+marker);
      }
    }
    g.setTransform(m);
  }

  /**
   * Resolve the markers size.
   * @param axes The ChartAxes.
   * @return The marker sizes.
   */
  protected
  float[][] resolveMarkerSizes
    (ChartAxes axes)
  {
    // For each of x and y, the widest marker label along its own dimension and the tallest across
    // it, after the label rotation; unlabelled and infinite markers are skipped.
    float[][] ret={{0,0},{0,0}};
    ChartAxis axis;
    ArrayList markers;
    String label;
    Number rotationObj;
    for (int n=0;n<2;n++)
    {
      int n2=(n+1)%2;
      axis=axes.getAxis(n);
      markers=axis.getMarkers();
      if (markers==null||markers.isEmpty())
        continue;
      Font labelFont;
      for (Iterator mit=markers.iterator();mit.hasNext();)
      {
        AxisMarker marker=(AxisMarker)mit.next();
        if (marker.isInfinite())
          continue;
        label=marker.getLabelText();
        if (label==null)
          label=marker.getPosition();
        if (label==null||label.length()<=0)
          continue;
        labelFont=marker.getRender().getFont(3);
        if (labelFont==null)
          labelFont=axis.getRender().getFont(3);
        if (labelFont==null)
          labelFont=FONT;
        Rectangle2D bounds=
          LabelRenderer.getTextBounds(label,labelFont,FRC,2);
        rotationObj=marker.getLabelRotation();
        if (rotationObj!=null)
        {
          AffineTransform transform=
            AffineTransform.getRotateInstance(rotationObj.floatValue());
          bounds=transform.createTransformedShape(bounds).getBounds2D();
        }
        if (bounds.getWidth()>ret[n][n])
          ret[n][n]=(float)bounds.getWidth();
        if (bounds.getHeight()>ret[n][n2])
          ret[n][n2]=(float)bounds.getHeight();
      }
    }
    return ret;
  }

  /**
   * Transpose size.
   */
  protected static
  float[] transpose
    (float[] size)
  {
    // Returns a new array with the two entries swapped; the argument is not changed.
    return new float[] {size[1],size[0]};
  }
}
