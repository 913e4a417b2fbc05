/*
 * Builds one chart from several axis-based sub-charts that share one drawing surface.
 * createContext gets a factory and context for each axes set, merges compatible axes and rounds
 * their limits. createMetrics gives the sub-charts a common core size, step and grid settings,
 * plot offset and axis and symbol space, then stacks their origins and scales them to the
 * available size. createChart draws the first sub-chart with every flag set and the rest over it
 * with fewer flags. The context lists and the metrics list run in parallel, one entry per axes
 * set, with null where a sub-chart failed, so their iterators always advance together.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.RenderAttributes;

import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Inherits AxisFactory but does no axis layout itself: the two abstract size and limit methods
 * return null, and the work goes to the sub-chart factories returned by getFactory for each chart
 * type.
 */
public class ComboFactory extends AxisFactory {

  public ComboFactory() {}

  /**
   * Copy constructor used by dup; all copying is left to the superclass.
   */
  public ComboFactory(ComboFactory factory) {
    super(factory);
  }

  /// ---------- Abstract methods of AxisFactory (not implemented) ----------

  @Override
  protected float[] getIdealSize(ChartAxes axes, int elements, int channels, float[] labelOffsets,
                                 float[][] titleSizes, float[][] labelSizes, float[][] markerSizes,
                                 float[] markerOffsets) {
    return null;
  }

  @Override
  protected DataValue[][] resolveLimits(ChartDataSummary summary) {
    return null;
  }

  /// ---------- ChartFactory methods (partially or fully overriden) ----------

  public ChartFactory.ChartContext createContext(ChartData data, ChartAttributes attr)
  throws ChartException {
    // Each entry of the axes list becomes one sub-chart; i is its index, passed to the sub-chart
    // factory and used in log messages.
    List axesList = attr.getAxes();
    List factoryList = new ArrayList();
    List contextList = new ArrayList();
    short i = 0;

    // Save edges
    Number width = attr.getWidth();
    Number height = attr.getHeight();

    // Save background border stroke
    Stroke backStroke = null;
    // The border stroke is moved into the context and cleared on the attributes; createChart puts
    // it back around the base chart only, and createMetrics uses its width as border space.
    BackRenderAttributes bra = attr.getBack();
    if (bra != null) {
      backStroke = bra.getDefaultStroke();
      bra.setStroke((Stroke)null);
    }

    // Create factories and contexts, and record them
    for (Iterator it = axesList.iterator(); it.hasNext();) {

      AxisFactory factory = null;
      AxisFactory.AxisContext context = null;

      // Create factory according to chart type (use column chart as default)
      ChartAxes axes = (ChartAxes)it.next();
      // A missing chart type falls back to the column factory.
      String type = axes.getChartType();
      if (type == null) {
        type = "column";
      }

      // Nullify axis angle
      for (int a = 0; a < 2; a++) {
        // Only axes 0 and 1 of a set are used anywhere in this class; both lose any angle setting.
        ChartAxis axis = axes.getAxis(a);
        axis.setAngle(null);
      }

      // Default for category axis position is 'before'
      ChartAxis categoryAxis = axes.getAxis(0);
      // Axis 0 is the category axis here; it gets position "before" only when no position has been
      // set.
      if (categoryAxis.getPositionStringValue() == null) {
        categoryAxis.setPositionStringValue("before");
      }

      // Create context with expceptions caught
      try {
        // Any exception is logged and leaves the factory, the context or both null: a failed
        // getFactory leaves both null, a failed createContext leaves a factory with a null
        // context.
        factory = (AxisFactory)getFactory(type);
        context = factory.createContext(data, attr, axes, i);
      } catch (Exception  ex) { // Null-factories are possible
        System.err.println("ComboFactory:createChart:Sub-chart " + i + ":" + type + ":" + Strings.toString(ex));
      }

      // Add factory and context to the list of all possible created factories
      factoryList.add(factory);
      contextList.add(context);

      // Check whether it tried to modify original chart size
      if (!Compare.equals(width, attr.getWidth()) || !Compare.equals(height, attr.getHeight())) {
        System.err.println("ComboFactory:createChart:Warning:Sub-chart " + i + " tried to modify original chart size");
        attr.setWidth(width, false);
        attr.setHeight(height, false);
      }

      // Move to next index
      ++i;
    }

    // Combine each axis with the first compatible preceding axis
    for (Iterator it = axesList.iterator(); it.hasNext();) {
      ChartAxes prevAxes = (ChartAxes)it.next();
      int maxa = 0;
      while (it.hasNext()) {
        ChartAxes nextAxes = (ChartAxes)it.next();
        ++maxa;
        for (int a = 0; a < 2; a++) {
          int ca = (a + 1) % 2;
          ChartAxis nextAxis = (ChartAxis)nextAxes.getAxis(a);
          for(int ida = 0; ida < maxa; ida++) {
            ChartAxis prevAxis = (ChartAxis)((ChartAxes)axesList.get(ida)).getAxis(a);
            try {
              prevAxis.combine(nextAxis);
              ida = maxa; // Break the loop
            }
            catch (Exception ex) {}
          }
        }
      }
    }

    // Round axis limits
    try {
      for (Iterator it = axesList.iterator(); it.hasNext();) {
        ChartAxes axes = (ChartAxes)it.next();
        for(int a = 0; a < 2; a++) {
          ChartAxis axis = axes.getAxis(a);
          axis.round();
        }
      }
    } catch(InvalidDataException ex) {
      System.err.println("ComboFactory:createChart:Warning:Axis limit unification failed:"+ex);
    }

    return new ComboContext(data, axesList, factoryList, contextList, backStroke);
  }

  public ChartFactory.ChartMetrics createMetrics(ChartFactory.ChartContext chartContext,
                                                 ChartAttributes attr)
  throws ChartException {
    // Width or height may be null here; createMetrics then derives them from the sub-charts or
    // falls back to defaults.
    return createMetrics((ComboContext)chartContext, attr.getWidth(), attr.getHeight());
  }

  public Chart createChart(ChartFactory.ChartContext chartContext,
                           ChartFactory.ChartMetrics chartMetrics,
                           ChartAttributes attr, Chart chart)
  throws ChartException {
    ComboContext comboContext = (ComboContext)chartContext;
    ComboMetrics comboMetrics = (ComboMetrics)chartMetrics;
    BackRenderAttributes bra = attr.getBack();

    // Create the resulting chart
    if (chart == null) {
      attr.setWidth(new Float(chartMetrics.getWidth()), false);
      attr.setHeight(new Float(chartMetrics.getHeight()), false);
      if (bra != null) {
        bra.setStroke(comboContext.backStroke);
      }
      chart = createChart(attr, 1f, 1f, false);
    }

    // Ensure that the background border doesn't get overwritten
    if (bra != null) {
      bra.setStroke((Stroke)null);
    }

    // Draw each sub-chart
    if (chart instanceof ImageChart) {
      Graphics2D g = ((ImageChart)chart).getGraphics();
      AffineTransform m = g.getTransform();
      boolean[][] drawnAxes = new boolean[3][2];
      Iterator factoryIterator = comboContext.factoryList.iterator();
      Iterator axesIterator = comboContext.axesList.iterator();
      Iterator contextIterator = comboContext.contextList.iterator();
      Iterator metricsIterator = comboMetrics.metricsList.iterator();
      // The first entry is drawn with all four flags true. If its factory, context, metrics or
      // axes is null, no sub-chart is drawn at all.
      if (axesIterator.hasNext()) {
        AxisFactory af = (AxisFactory)factoryIterator.next();
        AxisFactory.AxisContext ac = (AxisFactory.AxisContext)contextIterator.next();
        AxisFactory.AxisMetrics am = (AxisFactory.AxisMetrics)metricsIterator.next();
        ChartAxes ca = (ChartAxes)axesIterator.next();
        if (af != null && ac != null && am != null && ca != null) {
          try {
            af.drawChart(ac, am, ca, true, true, true, true, chart);
            // The saved transform is restored after each draw, so every sub-chart starts from the
            // same transform as the first.
            g.setTransform(m);
            while (axesIterator.hasNext()) {
              af = (AxisFactory)factoryIterator.next();
              ac = (AxisFactory.AxisContext)contextIterator.next();
              am = (AxisFactory.AxisMetrics)metricsIterator.next();
              ca = (ChartAxes)axesIterator.next();
              if (af != null && ac != null && am != null && ca != null) {
                // Later sub-charts use only the third flag; null entries are skipped and the
                // iterators still advance.
                af.drawChart(ac, am, ca, false, false, true, false, chart);
                g.setTransform(m);
              }
            }
          } catch (InvalidDataException ex) {
            // The first failure stops the remaining sub-charts and surfaces as a ChartException.
            throw new ChartException("ComboFactory:drawChart:Sub-chart drawing failed:"+ex);
          }
        }
      }
    }

    // Restore background border
    if (bra != null) {
      // Puts the border back on the attributes, so a later metrics or chart call sees the saved
      // stroke again.
      bra.setStroke(comboContext.backStroke);
    }

    return chart;
  }

  /**
   * Duplicates through the copy constructor.
   */
  public Dupable dup() {
    return (Dupable)new ComboFactory(this);
  }

  /// --------- New internals ----------

  private static final float SIZE_REDUCTION = 0.8f;

  protected ComboMetrics createMetrics(ComboContext comboContext, Number comboWidth,
                                       Number comboHeight)
  throws ChartException {
    List metricsList = new ArrayList();
    Number maxWidth  = null;
    Number maxHeight = null;
    // Stroke width counted on both sides, e.g. a 1.5 stroke gives 3.
    float borderWidth = RenderAttributes.getStrokeWidth(comboContext.backStroke)*2f;
    Number reducedWidth =
      (comboWidth != null ? new Float(comboWidth.floatValue()*SIZE_REDUCTION-borderWidth) : null);
    Number reducedHeight =
      (comboHeight != null ? new Float(comboHeight.floatValue()*SIZE_REDUCTION-borderWidth) : null);

    short index = 0;
    // The three iterators move in step. Metrics stays null when the factory or context is null or
    // creation throws, and null is still recorded to keep positions aligned.
    for (Iterator factoryIterator = comboContext.factoryList.iterator(),
         contextIterator = comboContext.contextList.iterator(),
         axesIterator = comboContext.axesList.iterator();
         axesIterator.hasNext();) {

      // Obtain combo axis
      ChartAxes axes = (ChartAxes)axesIterator.next();

      // Obtain factory and context, or skip if any is null
      AxisFactory factory = (AxisFactory)factoryIterator.next();
      AxisFactory.AxisContext context = (AxisFactory.AxisContext)contextIterator.next();
      AxisFactory.AxisMetrics metrics = null;

      if (factory != null && context != null) {

        // Create metrics
        try {
          metrics = factory.createMetrics(axes, context, false, true);
        } catch (Exception ex) {
          System.err.println("ComboFactory:createChart:Sub-chart " +
                             index + ":Metrics creation failed:" + Strings.toString(ex));
        }

        // Get original proportions if supplied values aren't complete
        if (metrics != null) {
          // With no width given, the widest sub-chart's own width is kept, e.g. 300 and 250 give
          // 300; height works the same way.
          if (reducedWidth == null) {
            float subWidth = metrics.getWidth();
            if (maxWidth == null || subWidth > maxWidth.floatValue()) {
              maxWidth = new Float(subWidth);
            }
          }
          if (reducedHeight == null) {
            float subHeight = metrics.getHeight();
            if (maxHeight == null || subHeight > maxHeight.floatValue()) {
              maxHeight = new Float(subHeight);
            }
          }
        }
      }

      // Record metrics
      metricsList.add(metrics);

      // Move to next index
      ++index;
    }

    // Resolve available size - use reasonable figures if no sizes can be determined
    if (comboWidth == null) {
      comboWidth = maxWidth;
    }
    if (comboHeight == null) {
      comboHeight = maxHeight;
    }
    if (comboWidth == null) {
      comboWidth = new Float(200f);
    }
    if (comboHeight == null) {
      comboHeight = new Float(200f);
    }

    // Resolve the smallest core size of all sub-charts
    float[] size = new float[] { comboWidth.floatValue()-borderWidth,
                                 comboHeight.floatValue()-borderWidth };
    // Element-wise minimum over the non-null metrics, copied into a new array; e.g. cores
    // (300,200) and (250,220) give (250,200).
    float[] commonCoreSize = null;
    for (Iterator metricsIterator = metricsList.iterator(); metricsIterator.hasNext();) {
      AxisFactory.AxisMetrics metrics = (AxisFactory.AxisMetrics)metricsIterator.next();
      if (metrics != null) {
        float[] cs = metrics.getCoreSize();
        if (commonCoreSize == null) {
          commonCoreSize = new float[2];
          for (int d = 0; d < 2; d++) {
            commonCoreSize[d] = cs[d];
          }
        } else {
          for (int d = 0; d < 2; d++) {
            commonCoreSize[d] = Math.min(commonCoreSize[d], cs[d]);
          }
        }
      }
    }

    // Ensure that all axes have the same core size
    if (commonCoreSize == null) {
      // Reached only when every metrics entry is null.
      throw new ChartException("ComboFactory:createChart:No valid sub-chart metrixes");
    }
    for (Iterator metricsIterator = metricsList.iterator(); metricsIterator.hasNext();) {
      AxisFactory.AxisMetrics metrics = (AxisFactory.AxisMetrics)metricsIterator.next();
      if (metrics != null) {
        metrics.setCoreSize(commonCoreSize);
      }
    }

    // Find common step (minimum values and AND of grid lines)
    float[] steps = new float[2];
    boolean[] gridLines = new boolean[2];
    for (Iterator axesIterator = comboContext.axesList.iterator(),
         factoryIterator = comboContext.factoryList.iterator();
         axesIterator.hasNext();) {
      ChartAxes prevAxes = (ChartAxes)axesIterator.next();
      AxisFactory prevFactory = (AxisFactory)factoryIterator.next();
      for (int d = 0; d < steps.length; d++) {
        ChartAxis axis = prevAxes.getAxis(d);
        steps[d] = axis.getSteps();
        gridLines[d] =
          (prevFactory != null ? prevFactory.hasGridLines(axis) : true);
      }
      while(axesIterator.hasNext()) {
        ChartAxes nextAxes = (ChartAxes)axesIterator.next();
        AxisFactory nextFactory = (AxisFactory)factoryIterator.next();
        for (int d = 0; d < 2; d++) {
          ChartAxis nextAxis = nextAxes.getAxis(d);
          steps[d] = Math.min(steps[d], nextAxis.getSteps());
          if (nextFactory != null && !nextFactory.hasGridLines(nextAxis)) {
            gridLines[d] = false;
          }
        }
      }
    }

    // Set step and grid line settings common to all axes
    for (Iterator axesIterator = comboContext.axesList.iterator();
         axesIterator.hasNext();) {
      ChartAxes axes = (ChartAxes)axesIterator.next();
      for (int d = 0; d < 2; d++) {
        ChartAxis axis = axes.getAxis(d);
        // A shared grid reduces every axis to the common step; otherwise grid lines go off in that
        // dimension for all sets and steps stay as they are.
        if (gridLines[d]) {
          axis.reduceSteps(steps[d]);
        } else {
          axis.setGridLines(false);
        }
      }
    }

    // Resolve and align plot offsets
    float[] commonPlotOffset = new float[2];
    // Maximum plot offset per dimension, starting from 0; e.g. (10,20) and (15,5) give (15,20).
    for (Iterator metricsIterator = metricsList.iterator(); metricsIterator.hasNext();) {
      AxisFactory.AxisMetrics metrics = (AxisFactory.AxisMetrics)metricsIterator.next();
      if (metrics != null) {
        float[] po = metrics.getPlotOffset();
        for (int d = 0; d < 2; d++) {
          commonPlotOffset[d] = Math.max(commonPlotOffset[d], po[d]);
        }
      }
    }
    for (Iterator metricsIterator = metricsList.iterator(); metricsIterator.hasNext();) {
      AxisFactory.AxisMetrics metrics = (AxisFactory.AxisMetrics)metricsIterator.next();
      if (metrics != null) {
        metrics.setPlotOffset(commonPlotOffset, true);
      }
    }

    // Resolve and align axis and symbol dimensions
    float[] commonAxis = new float[2];
    float[] commonSymbol = new float[2];
    // Largest axis and symbol size per dimension across all valid metrics.
    for (Iterator metricsIterator = metricsList.iterator(); metricsIterator.hasNext();) {
      AxisFactory.AxisMetrics metrics = (AxisFactory.AxisMetrics)metricsIterator.next();
      if (metrics != null) {
        float[] as = metrics.getAxisSize();
        float[] so = metrics.getSymbolSize();
        for (int d = 0; d < 2; d++) {
          commonAxis[d] = Math.max(commonAxis[d], as[d]);
          commonSymbol[d] = Math.max(commonSymbol[d], so[d]);
        }
      }
    }

    // The first chart gets the common sizes, the others get zero offsets
    Iterator metricsIterator = metricsList.iterator();
    // Only the first entry takes the common axis and symbol sizes; the rest get zero offsets. If
    // the first metrics is null, no entry is changed.
    if (metricsIterator.hasNext()) {
      AxisFactory.AxisMetrics metrics = (AxisFactory.AxisMetrics)metricsIterator.next();
      if (metrics != null) {
        for (int d = 0; d < 2; d++) {
          metrics.setAxisSize(d, commonAxis[d], true);
          metrics.setSymbolSize(d, commonSymbol[d], true);
        }
        while(metricsIterator.hasNext()) {
          metrics = (AxisFactory.AxisMetrics)metricsIterator.next();
          if (metrics != null) {
            for (int d = 0; d < 2; d++) {
              metrics.setAxisOffset(d, 0f, true);
              metrics.setSymbolOffset(d, 0f, true);
            }
          }
        }
      }
    }

    // Resolve origins by stacking charts
    boolean[] prevOpposite = new boolean[2];
    boolean[] nextOpposite = new boolean[2];

    // Smallest origo
    float x0 = 0f, y0 = 0f;

    Iterator contextIterator = comboContext.contextList.iterator();
    metricsIterator = metricsList.iterator();
    if (metricsIterator.hasNext()) {
      AxisFactory.AxisContext prevContext = (AxisFactory.AxisContext)contextIterator.next();
      AxisFactory.AxisMetrics prevMetrics = (AxisFactory.AxisMetrics)metricsIterator.next();
      // If the first context or metrics is null, stacking and scaling are skipped and the metrics
      // stay unscaled.
      if (prevContext != null && prevMetrics != null) {

        // Align each chart axis to fit next
        while (metricsIterator.hasNext()) {
          AxisFactory.AxisContext nextContext = (AxisFactory.AxisContext)contextIterator.next();
          AxisFactory.AxisMetrics nextMetrics = (AxisFactory.AxisMetrics)metricsIterator.next();
          // Null entries are skipped without becoming prev, so the next valid sub-chart aligns to
          // the last valid one.
          if (nextContext == null || nextMetrics == null) {
            continue;
          }

          float[] prevOrigo = prevMetrics.getOrigo();
          float[] prevSymbol = prevMetrics.getSymbolSize();
          float prevLeft = prevMetrics.getLeftMargin();
          float prevRight = prevMetrics.getRightMargin();
          float prevBottom = prevMetrics.getBottomMargin();
          float prevTop = prevMetrics.getTopMargin();
          float[] nextSymbol = nextMetrics.getSymbolSize();
          float[] nextAxis = nextMetrics.getAxisSize();
          float nextRight = nextMetrics.getRightMargin();
          float nextTop = nextMetrics.getTopMargin();

          // Resolve horizontal space requirement
          float newAxisWidth, newSymbolWidth;
          // Equal isOpposite(1) flags compare like with like; different flags cross them over.
          // Example: prevLeft 40, prevSymbol 10, nextAxis 30, nextSymbol 12 give axis 40 and
          // symbol 12 when equal, axis 30 and symbol 40 when different.
          if (prevMetrics.isOpposite(1) == nextMetrics.isOpposite(1)) {
            newAxisWidth = Math.max(prevLeft, nextAxis[0]);
            newSymbolWidth = Math.max(prevSymbol[0], nextSymbol[0]);
          } else {
            newAxisWidth = Math.max(prevSymbol[0], nextAxis[0]);
            newSymbolWidth = Math.max(prevLeft, nextSymbol[0]);
          }

          // Resolve vertical space requirement
          float newAxisHeight, newSymbolHeight;
          // Same rule vertically, using isOpposite(0) and the bottom margin in place of the left
          // margin.
          if (prevMetrics.isOpposite(0) == nextMetrics.isOpposite(0)) {
            newAxisHeight = Math.max(prevBottom, nextAxis[1]);
            newSymbolHeight = Math.max(prevSymbol[1], nextSymbol[1]);
          } else {
            newAxisHeight = Math.max(prevSymbol[1], nextAxis[1]);
            newSymbolHeight = Math.max(prevBottom, nextSymbol[1]);
          }

          // Record size
          nextMetrics.setAxisSize(0, newAxisWidth, true);
          nextMetrics.setAxisSize(1, newAxisHeight, true);
          nextMetrics.setSymbolSize(0, newSymbolWidth, true);
          nextMetrics.setSymbolSize(1, newSymbolHeight, true);

          // Resolve and set individual axis offset
          float prevXOffset = prevMetrics.isOpposite(1) ? prevRight : prevLeft;
          float nextXOffset = nextMetrics.isOpposite(1) ? nextMetrics.getRightMargin()
                                                        : nextMetrics.getLeftMargin();
          float prevYOffset = prevMetrics.isOpposite(0) ? prevTop : prevBottom;
          float nextYOffset = nextMetrics.isOpposite(0) ? nextMetrics.getTopMargin()
                                                        : nextMetrics.getBottomMargin();

          // Update origin
          float x = prevOrigo[0] + prevXOffset - nextXOffset;
          float y = prevOrigo[1] + prevYOffset - nextYOffset;
          nextMetrics.setOrigo(0, x);
          nextMetrics.setOrigo(1, y);
          x0 = Math.min(x0, x);
          y0 = Math.min(y0, y);

          // Move forward
          prevContext = nextContext;
          prevMetrics = nextMetrics;
        }

        // Find size of resulting chart
        float[] optimalSize = new float[2];
        // Shifting by -x0 and -y0 makes the lowest origin 0; e.g. origins 0 and -10 become 10 and
        // 0. Needed size is the largest origin plus sub-chart size in each dimension.
        for (metricsIterator = metricsList.iterator(); metricsIterator.hasNext();) {
          AxisFactory.AxisMetrics am = (AxisFactory.AxisMetrics)metricsIterator.next();
          if (am != null) {
            float[] amOrigo = am.getOrigo();
            amOrigo[0] -= x0;
            amOrigo[1] -= y0;
            am.setOrigo(amOrigo);
            for (int d = 0; d < 2; d++) {
              optimalSize[d] = Math.max(optimalSize[d], amOrigo[d]+am.getSize(d));
            }
          }
        }

        // Fit and align axes
        float[] factors = new float[2];

        // Optimal factors
        for (int d = 0; d < 2; d++) {
          // Ratio of available to needed size; e.g. available (398,298) and needed (500,300) give
          // about 0.796 and 0.993.
          factors[d] = size[d] / optimalSize[d];
        }

        // Scale and align
        float minFactor = Math.min(factors[0], factors[1]);
        for (metricsIterator = metricsList.iterator(); metricsIterator.hasNext();) {
          AxisFactory.AxisMetrics metrics = (AxisFactory.AxisMetrics)metricsIterator.next();
          if (metrics != null) {
            metrics.scale(minFactor, minFactor);
          }
        }
        for (int d = 0; d < 2; d++) {
          // Space left after scaling is passed to every valid metrics; with the numbers above,
          // width leaves about 0 and height about 298 - 300*0.796 = 59.2.
          float change = (float)size[d] - optimalSize[d]*minFactor;
          for (metricsIterator = metricsList.iterator(); metricsIterator.hasNext();) {
            AxisFactory.AxisMetrics metrics = (AxisFactory.AxisMetrics)metricsIterator.next();
            if (metrics != null) {
              metrics.modifySize(d, change);
            }
          }
        }
      }
    }

    // Reports the full resolved size, border included, not the reduced drawing area.
    return new ComboMetrics(comboWidth.floatValue(), comboHeight.floatValue(), comboContext, metricsList);
  }

  // --------- Context and metrics ----------

  public class ComboContext extends ChartFactory.ChartContext {

    // Contexts
    public List axesList;
    /**
     * Parallel to axesList; null where getFactory or context creation threw.
     */
    public List factoryList;
    /**
     * Parallel to axesList; null where context creation failed.
     */
    public List contextList;

    // Factory variables
    public Stroke backStroke;

    /// --------- Constructors ----------

    public ComboContext(ChartData data, List axesList, List factoryList, List contextList,
                        Stroke backStroke) {
      // The lists are stored as passed, so the caller's lists and these fields are the same
      // objects.
      super(data);
      this.axesList = axesList;
      this.factoryList = factoryList;
      this.contextList = contextList;
      this.backStroke = backStroke;
    }
  }


  /**
   * Holds the overall size plus one AxisMetrics per axes set, null for failed sub-charts, in the
   * same order as the context lists.
   */
  public class ComboMetrics extends ChartFactory.ChartMetrics {

    // Context
    public ComboContext context;

    // Metrixes
    public List metricsList;

    /// --------- Constructors ----------

    public ComboMetrics(float width, float height, ComboContext context, List metricsList) {
      super(width, height);
      this.context = context;
      this.metricsList = metricsList;
    }

    /**
     * Scales the combined size and each non-null sub-chart metrics by the same factors.
     */
    public void scale(float xFactor, float yFactor) {
      super.scale(xFactor, yFactor);
      for (Iterator it = metricsList.iterator(); it.hasNext();) {
        ChartFactory.ChartMetrics metrics = (ChartFactory.ChartMetrics)it.next();
        if (metrics != null) {
          metrics.scale(xFactor, yFactor);
        }
      }
    }

    /**
     * A null dimension keeps its current value. The layout is rebuilt at the new size and replaces
     * the metrics list. If createMetrics throws, for example when every entry is null,
     * proportional scaling is used instead; e.g. 400x300 asked for width 200 gives factors 0.5 and
     * 1.
     */
    public void scaleToSize(Number width, Number height) {
      if (width == null) {
        width = new Float((float)getWidth());
      }
      if (height == null) {
        height = new Float((float)getHeight());
      }
      try {
        // The outer factory instance is reached through ComboFactory.this, so rebuilding uses the
        // same settings.
        ComboMetrics newMetrics = ComboFactory.this.createMetrics(context, width, height);
        metricsList = newMetrics.metricsList;
        setWidth(width.floatValue());
        setHeight(height.floatValue());
      } catch (ChartException ex) {
        scale(width.floatValue()/getWidth(), height.floatValue()/getHeight());
      }
    }

  }

}
