package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.core.NotFoundException;
import com.nortatix.graphics.BoxModelAttributes;
import com.nortatix.graphics.RenderAttributes;

import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * The LayoutFactory class is used to produce layouts of
 * other charts, with two children charts: one a "chart" and one a "legend".
 * A given legend and chart may be arranged horizontally or vertically
 * within the overall chart, with one preceding the other.
 * <P>
 * The legend alignment codes are: 1 = legend left of the chart,
 * 2 = legend right of the chart, 4 = legend above the chart and
 * 8 = legend below the chart.
 * <P>
 * The layout is achieved by having each component chart calculate its ideal
 * size. The chart then scales itself to the size allocated from the ideal
 * and requested sizes.
 */
public class LayoutFactory extends ChartFactory
{
   /**
    * The default offset between the chart and legend, used when no
    * margin is given on the side of the legend facing the chart.
    */
   static public Number DEFAULT_OFFSET = new Integer(5);
   /**
    * The legend factory name to use when the legend specifies no type.
    */
   protected static final String DEFAULTLEGENDFACTORYNAME="legend";
   /**
    * The name of the dump factory.
    */
   protected static final String DUMPFACTORYNAME="dump";
   /**
    * Set this variable to true to enable debugging calls.
    */
   private static final boolean DEBUG = false;

   /**
    * The LayoutContext holds information calculated for each of the
    * component parts of a layout. It assumes that the two children
    * for the layout are to be positioned horizontally or vertically
    * in their total region based on the legendAlignment.
    */
   public class LayoutContext extends ChartFactory.ChartContext
   {
      ChartFactory chartFactory;
      ChartFactory legendFactory;
      ChartContext chartContext;
      ChartContext legendContext;
      int legendAlignment;
      /**
       * A null original width or height means that dimension is built up from the ideal sizes of
       * the children.
       */
      Number origWidth,origHeight;
      Number legendWidth,legendHeight;
      Number legendMarginTop,legendMarginRight,
             legendMarginBottom,legendMarginLeft;
      Stroke backStroke; // Border stroke of the whole layout.

      /**
       * Initialize this context from a data set.
       */
      public LayoutContext(ChartData data,ChartFactory factory,ChartFactory legendFactory,
                           ChartContext cc,ChartContext lc,int alignment,
                           Number origWidth,Number origHeight,Number legendWidth,Number legendHeight,
                           Number legendMarginTop,Number legendMarginRight,
                           Number legendMarginBottom,Number legendMarginLeft,Stroke backStroke)
      {
         super(data);
         this.chartContext = cc;
         this.legendContext = lc;
         this.chartFactory = factory;
         this.legendFactory = legendFactory;
         this.legendAlignment = alignment;
         this.origWidth = origWidth;
         this.origHeight = origHeight;
         this.legendWidth = legendWidth;
         this.legendHeight = legendHeight;
         this.legendMarginTop = legendMarginTop;
         this.legendMarginRight = legendMarginRight;
         this.legendMarginBottom = legendMarginBottom;
         this.legendMarginLeft = legendMarginLeft;
         this.backStroke = backStroke;
      }
   }

   /**
    * The LayoutMetrics instance provides the basic layout information.
    */
   public class LayoutMetrics extends ChartFactory.ChartMetrics
   {
      ChartMetrics chartMetrics;
      ChartMetrics legendMetrics;
      /**
       * Positions are relative to the layout origin. The totals include the border stroke on both
       * sides.
       */
      float chartX,chartY,chartWidth,chartHeight,
            legendX,legendY,legendWidth,legendHeight,
            totalWidth,totalHeight;
      int legendAlignment;

      /**
       * Creates a new LayoutMetrics instance for the given child metrics
       * and legend alignment.
       */
      public LayoutMetrics(ChartMetrics chartMetrics,ChartMetrics legendMetrics,
      	                   int alignment)
      {
         super(0f,0f);
         this.chartMetrics = chartMetrics;
         this.legendMetrics = legendMetrics;
         this.legendAlignment = alignment;
      }
   	
      /**
       * Return the original ideal size for these metrics.
       */
       public float[] getSize()
       {
          // Along the placement axis the ideal sizes add up. Across it, the larger one wins. For
          // example, chart 300x200 and legend 100x150 placed left or right give 400x200.
          // Alignments other than 1, 2, 4 and 8 use the chart size alone.
          float chartIdealWidth = chartMetrics.getWidth();
          float chartIdealHeight = chartMetrics.getHeight();
          float legendIdealWidth = (legendMetrics != null)? legendMetrics.getWidth() : 0f;
          float legendIdealHeight = (legendMetrics != null)? legendMetrics.getHeight() : 0f;
          float w,h;

          switch (legendAlignment) {
          	case 1:
          	case 2:
          		w = chartIdealWidth + legendIdealWidth;
          		h = (chartIdealHeight > legendIdealHeight)? chartIdealHeight : legendIdealHeight;
          		break;
          	case 4:
          	case 8:
          		w = (chartIdealWidth > legendIdealWidth)? chartIdealWidth : legendIdealWidth;
          		h = chartIdealHeight + legendIdealHeight;
          		break;
          	default:
          		w = chartIdealWidth;
          		h = chartIdealHeight;
          		break;
          }
          return new float[] { w, h};
       }
        
      /**
       * Scale the metrics according to the given
       * scaling of the width and height of the chart.
       */
      public void scale(float xFactor, float yFactor)
      {
         // Scales the total size, both children and every stored position and size by the same
         // factors.
         totalWidth  *= xFactor;
         totalHeight *= yFactor;
         chartMetrics.scale(xFactor,yFactor);
         if (legendMetrics != null) legendMetrics.scale(xFactor,yFactor);
         chartX *= xFactor;
         chartY *= yFactor;
         chartWidth *= xFactor;
         chartHeight *= yFactor;
         legendX *= xFactor;
         legendY *= yFactor;
         legendWidth *= xFactor;
         legendHeight *= yFactor;
      }
   }

   /**
    * Initialize the instance.
    */
   public LayoutFactory()
   {
   }

   /**
    * Initialze the instance from another one. There is nothing
    * to clone here.
    */
   public LayoutFactory(LayoutFactory cf)
   {
      super(cf);
   }

   /**
    * Creates and returns a new chart from the given data and attributes.
    * If the chart type has a legend, the chart and legend are laid out
    * together; otherwise the chart is created by the factory of its type.
    *
    * @param cow - the chart data.
    * @param attr - the chart attributes; defaults are used if null.
    * @param chart - Chart into which to render the source chart
    */
   public Chart createChart(ChartData cow,ChartAttributes attr,Chart chart)
      throws ChartException
   {
      ChartFactory factory;
      String chartType;

      if (attr == null)
         attr = new ChartObjectAttributes();

      chartType = attr.getChartType();
      if (chartType == null)
         throw new ChartException("LayoutFactory:createChart:No chart type specified for chart.");
      try {
         factory = getFactory(chartType);
      } catch (NotFoundException nfe) {
          throw new ChartException("LayoutFactory:createChart:Invalid chart type:"+nfe.getMessage());
      }
      // A legend needs the channel attributes, then a context, metrics and rendering done by this
      // layout. Otherwise the type's own factory does all three steps.
      if (LayoutFactory.hasLegend(factory,attr)) {
         attr.addChannelAttributes((ChartData)cow);
         ChartContext context  = createContext(cow,attr);
         ChartMetrics metrics = createMetrics(context,attr);
         return createChart(context,metrics,attr,chart);
      } else {
         return factory.createChart(cow,attr,chart);
      }
   }

   /**
    * Create the context for a given layout. During the creation of
    * the context, the placement and margins of the legend are found
    * and the contexts of the chart and legend are created.
    */
   public ChartContext createContext(ChartData cow,ChartAttributes attr)
      throws ChartException
   {
      try {
      	 ChartFactory factory,legendFactory;
         String chartType = attr.getChartType();
         // Used when the legend has no render attributes.
         int legendAlignment = 2; // Legend right of the chart by default.
         Number legendWidth,legendHeight,legendMarginTop,legendMarginRight,
                legendMarginBottom,legendMarginLeft;
         Number width;
         Number height;
         Stroke backStroke;

         if (chartType == null)
            throw new ChartException("LayoutFactory:createContext:No chart type specified for chart.");
         factory = getFactory(chartType);
         // Without a visible legend, the context wraps only the chart context, with no legend
         // factory or context and alignment 0.
         if (!LayoutFactory.hasLegend(factory,attr))
            return new LayoutContext(cow,factory,null,factory.createContext(cow,attr),null,0,
                                     null,null,null,null,
                                     null,null,null,null,null);
         /*
          * Grab the placement of the legend and the margins around it.
          */
         LegendAttributes legend = attr.getLegend();
      	 if (legend != null)
         {
      	 	if (legend.getRender() != null)
            {
            	legendAlignment = legend.getRender().getAlignment(3);
            	// Any value other than 1, 2, 4 or 8 falls back to 2, legend right of the chart.
            	if (legendAlignment != 2 && legendAlignment != 1 &&
                    legendAlignment != 8 && legendAlignment != 4) {
            		// Set to default only if set to something bad.
            		legendAlignment = 2;
            	}	
            }
            // Retrieve the margins around the legend.
            BoxModelAttributes bma = legend.getMargins();
            if (bma == null)
            {
               legendMarginTop = legendMarginBottom = legendMarginLeft = legendMarginRight = null;
            } else {
               legendMarginTop = (Number) bma.getTopValue();
               legendMarginBottom = (Number) bma.getBottomValue();
               legendMarginLeft = (Number) bma.getLeftValue();
               legendMarginRight = (Number) bma.getRightValue();
            }
         } else {
            legendAlignment=2;
            legendMarginTop = legendMarginBottom = null;
            legendMarginLeft = legendMarginRight = null;
         }
         // Ensure there is an offset between the legend and the chart.
         switch (legendAlignment) {
            case 1:
               if (legendMarginRight == null) legendMarginRight = DEFAULT_OFFSET;
               break;
            case 4:
               if (legendMarginBottom == null) legendMarginBottom = DEFAULT_OFFSET;
               break;
            case 8:
               if (legendMarginTop == null) legendMarginTop = DEFAULT_OFFSET;
               break;
            default:
               if (legendMarginLeft == null) legendMarginLeft = DEFAULT_OFFSET;
               break;
         }
         // Remove the border from the chart rendering within the Layout
         backStroke = null;
         BackRenderAttributes bra = attr.getBack();
         if (bra != null)
         {
            backStroke = bra.getDefaultStroke();
            // The border stroke is saved in backStroke and removed from the shared attributes so
            // the child charts draw no border of their own. createChart puts it back when
            // rendering ends.
            bra.setStroke((Stroke)null); // Suppress the border for the children charts.
         }
         width = attr.getWidth();
         height = attr.getHeight();
         boolean built = false;
         try {
         // Get legend factories
         String legendFactoryName = legend.getLegendType();
         if (legendFactoryName == null)
             legendFactoryName = (String)DEFAULTLEGENDFACTORYNAME;
         legendFactory = getFactory(legendFactoryName);
         legendWidth = legend.getWidth();
         legendHeight = legend.getHeight();
         // Find out ideal sizes for the chart and legend.
         attr.setWidth(null,false);
         attr.setHeight(null,false);
         ChartContext chartContext = factory.createContext(cow,attr);
         // Cleared again so the legend context never sees a size left in the attributes by the
         // chart factory.
         attr.setWidth(null,false);
         attr.setHeight(null,false);
         ChartContext legendContext = legendFactory.createContext(cow,attr);
         // Restores the size requested for the whole layout, which may be null.
         attr.setWidth(width,false);
         attr.setHeight(height,false);

         built = true;
         return new LayoutContext(cow,factory,legendFactory,chartContext,legendContext,
                                  legendAlignment,width,height,legendWidth,legendHeight,
                                  legendMarginTop,legendMarginRight,legendMarginBottom,legendMarginLeft,
                                  backStroke);
         } finally {
            if (!built) {
               if (bra != null) bra.setStroke(backStroke);
               attr.setWidth(width,false);
               attr.setHeight(height,false);
            }
         }
      } catch (NotFoundException nfe) {
         throw new ChartException("LayoutFactory:createContext:Illegal chart type:"+nfe.getMessage());
      }
   }

   /**
    * Calculates the sizes and locations for the legend and chart.
    * Space for the children is allocated based on the ideal, requested
    * and available sizes. Along the axis on which the legend and chart
    * are placed side by side, the requested total size is split between
    * them; across it, both share the total size and the legend is centered.
    * Margins are kept around the legend.
    */
   public ChartMetrics createMetrics(ChartContext chartContext,ChartAttributes attr)
      throws ChartException
   {
      LayoutContext context = (LayoutContext) chartContext;

      // Without a legend, the layout metrics wrap the chart metrics only, with null legend metrics
      // and alignment 0.
      if (!hasLegend(context.chartFactory,attr))
      {
         ChartMetrics passMetrics = context.chartFactory.createMetrics(context.chartContext,attr);
         return new LayoutMetrics(passMetrics,null,0);
      }
      LayoutMetrics layoutMetrics;
      Number chartWidth,chartHeight;

      // Initialize the chart requested widths or heights.
      chartWidth = null;
      chartHeight = null;
      // With a legend width and a total width given for a horizontal layout, the chart is asked
      // for the remaining width. For example, total 400, legend 100 and margins 5 and 0 give a
      // chart width of 295.
      if (context.origWidth != null && context.legendWidth != null &&
          (context.legendAlignment == 2 || context.legendAlignment == 1))
      {
         // Since space is specified, the chart gets the rest if any.
         double horizontalMargins=0.;
         if (context.legendMarginRight != null)
            horizontalMargins += context.legendMarginRight.doubleValue();
         if (context.legendMarginLeft != null)
            horizontalMargins += context.legendMarginLeft.doubleValue();
     	   chartWidth = new Double (context.origWidth.doubleValue() - context.legendWidth.doubleValue() -
                                    horizontalMargins);
      }
      // The same rule applies vertically for a legend above or below the chart.
      if (context.origHeight != null && context.legendHeight != null &&
          (context.legendAlignment == 8 || context.legendAlignment == 4))
      {
     	   // Since space is specified, the chart gets the rest if any.
         double verticalMargins=0.;
         if (context.legendMarginTop != null)
            verticalMargins += context.legendMarginTop.doubleValue();
         if (context.legendMarginBottom != null)
            verticalMargins += context.legendMarginBottom.doubleValue();
         chartHeight = new Double( context.origHeight.doubleValue() - context.legendHeight.doubleValue() -
                                   verticalMargins);
      }

      // Find out the ideal sizes of the contained chart and legend.
      attr.setWidth(chartWidth,false);
      attr.setHeight(chartHeight,false);
      ChartMetrics chartMetrics = context.chartFactory.createMetrics(context.chartContext,attr);
      // Do the same for the legend.
      attr.setWidth(context.legendWidth,false);
      attr.setHeight(context.legendHeight,false);
      ChartMetrics legendMetrics = context.legendFactory.createMetrics(context.legendContext,attr);
      attr.setWidth(context.origWidth,false);
      attr.setHeight(context.origHeight,false);
      layoutMetrics = new LayoutMetrics(chartMetrics,legendMetrics,context.legendAlignment);
      attr.setWidth(context.origWidth,false);
      attr.setHeight(context.origHeight,false);

      float chartIdealWidth = chartMetrics.getWidth();
      float chartIdealHeight = chartMetrics.getHeight();
      float legendIdealWidth = legendMetrics.getWidth();
      float legendIdealHeight = legendMetrics.getHeight();
      float mtop,mbottom,mleft,mright;
      float legendWithMarginsHeight,legendWithMarginsWidth;
      float borderWidth;

      /*
       * The total area is either the original size or, if that is null,
       * built up from the ideal sizes of the children.
       */
      mtop = (context.legendMarginTop != null)? context.legendMarginTop.floatValue() : 0f;
      mbottom = (context.legendMarginBottom != null)? context.legendMarginBottom.floatValue() : 0f;
      mleft = (context.legendMarginLeft != null)? context.legendMarginLeft.floatValue() : 0f;
      mright = (context.legendMarginRight != null)? context.legendMarginRight.floatValue() : 0f;
      legendWithMarginsHeight = legendIdealHeight + mtop + mbottom;
      legendWithMarginsWidth = legendIdealWidth + mleft + mright;
      // Counts the stroke twice, once for each opposite edge. A 1.5 wide stroke takes 3 units from
      // each axis.
      borderWidth = RenderAttributes.getStrokeWidth(context.backStroke)*2; // Left,right - Top,bottom
      if (context.legendAlignment == 2 || context.legendAlignment == 1)
      {
         // Legend left or right of the chart.
         // 1. The total width is either the given width or built up from the child regions.
         if (context.origWidth == null)
         {
            // Chart and legend are assigned their ideal sizes.
            layoutMetrics.chartWidth = chartIdealWidth;
            layoutMetrics.legendWidth = legendIdealWidth;
            layoutMetrics.totalWidth = (layoutMetrics.chartWidth + layoutMetrics.legendWidth +
                                        borderWidth + mleft + mright);
         } else {
            layoutMetrics.totalWidth = context.origWidth.floatValue();
            // Take out the offset.
            float freeTotalW = layoutMetrics.totalWidth - borderWidth - mleft - mright;

            /*
             * If a legend width was given, that space is allocated first and
             * the chart gets the rest. Otherwise, if the ideal widths do not fit,
             * the space is divided proportional to the two ideal widths.
             */
            if (context.legendWidth != null)
            {
               if (context.legendWidth.floatValue() < freeTotalW)
               {
                  layoutMetrics.legendWidth = context.legendWidth.floatValue();
                  layoutMetrics.chartWidth = freeTotalW - layoutMetrics.legendWidth;
               } else {
                  // Make the legend just smaller than the total space.
                  layoutMetrics.legendWidth = freeTotalW - 1f;
                  layoutMetrics.chartWidth = 1f;
               }
            } else if (chartIdealWidth+legendIdealWidth < freeTotalW)
            {
               layoutMetrics.legendWidth = legendIdealWidth;
               layoutMetrics.chartWidth = freeTotalW - layoutMetrics.legendWidth;
            } else {
               // The chart width is truncated to a whole number and the legend takes the
               // remainder, so the two always add up to freeTotalW. For example, ideal widths 300
               // and 100 with freeTotalW 195 give a chart width of 146 (from 146.25) and a legend
               // width of 49.
               layoutMetrics.chartWidth = (int)(chartIdealWidth*freeTotalW/(chartIdealWidth+legendIdealWidth));
               layoutMetrics.legendWidth = freeTotalW - layoutMetrics.chartWidth;
            }
         }
         // 2. The total height is derived from the height of the child regions and offsets,
         // if the total height wasn't given.
         if (context.origHeight == null)
         {
            // If the chart wasn't taller than the legend, then we match its height.
            // Otherwise, take its ideal height.
            layoutMetrics.legendHeight = legendIdealHeight;
            // Across the placement axis the chart region spans the full height, at least as tall
            // as the legend plus its margins. legendY is the centering offset. For example, chart
            // 200 and legend 80 with margins 5 and 5 give legendY = (200 - 90) / 2 = 55, before
            // mtop is added below.
            if (chartIdealHeight > legendWithMarginsHeight)
            {
               layoutMetrics.chartHeight = chartIdealHeight;
               layoutMetrics.legendY = (chartIdealHeight-legendWithMarginsHeight)/2.f;
            } else {
               layoutMetrics.chartHeight = legendWithMarginsHeight;
            }
            layoutMetrics.totalHeight = layoutMetrics.chartHeight + borderWidth;
         } else {
            layoutMetrics.totalHeight = context.origHeight.floatValue(); // Fixed
            layoutMetrics.chartHeight = layoutMetrics.totalHeight - borderWidth;
            // The legend and its margins do not fit, so the legend shrinks to the space left
            // between its margins. legendY stays at its initial 0, so the legend is not centered.
            if (legendWithMarginsHeight >= layoutMetrics.chartHeight)
               layoutMetrics.legendHeight = layoutMetrics.chartHeight - mtop - mbottom;
            else {
               layoutMetrics.legendHeight = legendIdealHeight;
               layoutMetrics.legendY = (layoutMetrics.chartHeight-legendWithMarginsHeight)/2.f;
            }
         }
         // With the legend on the left, the chart starts after left margin, legend and right
         // margin. For example, mleft 0, legend 100 and mright 5 give chartX 105. On the right,
         // the chart starts at 0 and the legend at chartWidth plus mleft.
         if (context.legendAlignment == 1)
         {
            layoutMetrics.legendX = mleft;
            layoutMetrics.chartX = mleft+layoutMetrics.legendWidth+mright;
         } else {
            layoutMetrics.chartX = 0.f;
            layoutMetrics.legendX = layoutMetrics.chartWidth+mleft;
         }
         // The top margin is added after any centering offset, so legendY always includes mtop.
         layoutMetrics.legendY += mtop;
      } else if (context.legendAlignment == 8 || context.legendAlignment == 4) {
         // Legend above or below the chart.
         // 1. The total height is either the given height or built up from the child regions.
         if (context.origHeight == null)
         {
            // Chart and legend are assigned their ideal sizes.
            layoutMetrics.chartHeight = chartIdealHeight;
            layoutMetrics.legendHeight = legendIdealHeight;
            layoutMetrics.totalHeight = (layoutMetrics.chartHeight + layoutMetrics.legendHeight +
                                         borderWidth + mtop + mbottom);
         } else {
            layoutMetrics.totalHeight = context.origHeight.floatValue();
            // Take out the offset.
            float freeTotalH = layoutMetrics.totalHeight - borderWidth - mtop - mbottom;

            /*
             * If a legend height was given, that space is allocated first and
             * the chart gets the rest. Otherwise, if the ideal heights do not fit,
             * the space is divided proportional to the two ideal heights.
             */
            if (context.legendHeight != null)
            {
               if (context.legendHeight.floatValue() < freeTotalH)
               {
                  layoutMetrics.legendHeight = context.legendHeight.floatValue();
                  layoutMetrics.chartHeight = freeTotalH - layoutMetrics.legendHeight;
               } else {
                  // Make the legend just smaller than the total space.
                  layoutMetrics.legendHeight = freeTotalH - 1f;
                  layoutMetrics.chartHeight = 1f;
               }
            } else if (chartIdealHeight+legendIdealHeight < freeTotalH)
            {
               layoutMetrics.legendHeight = legendIdealHeight;
               layoutMetrics.chartHeight = freeTotalH - layoutMetrics.legendHeight;
            } else {
               // Same split as for widths. Ideal heights 300 and 100 with freeTotalH 200 give 150
               // for the chart and 50 for the legend.
               layoutMetrics.chartHeight = (int)(chartIdealHeight*freeTotalH/(chartIdealHeight+legendIdealHeight));
               layoutMetrics.legendHeight = freeTotalH - layoutMetrics.chartHeight;
            }
         }
         // 2. The total width can be dictated by the original width if there is one, or built
         // up from the child regions otherwise.
         if (context.origWidth == null)
         {
            /*
             * The legend is set to its ideal size while the chart is the larger
             * of the chart ideal width or the legend width with margins. The legend
             * is centered if the chart is wider.
             */
            layoutMetrics.legendWidth = legendIdealWidth;
            // Same rule as for heights. A chart 400 wide and a legend 300 wide with margins 10 and
            // 10 give legendX = (400 - 320) / 2 = 40, before mleft is added.
            if (chartIdealWidth > legendWithMarginsWidth)
            {
               layoutMetrics.chartWidth = chartIdealWidth;
               layoutMetrics.legendX = (chartIdealWidth-legendWithMarginsWidth)/2.f;
            } else {
               layoutMetrics.chartWidth = legendWithMarginsWidth; // Ensure at least as big as the legend margins.
            }
            layoutMetrics.totalWidth = layoutMetrics.chartWidth+borderWidth;
         } else {
            layoutMetrics.totalWidth = context.origWidth.floatValue(); // Fixed
            layoutMetrics.chartWidth = layoutMetrics.totalWidth - borderWidth;
            if (legendWithMarginsWidth >= layoutMetrics.chartWidth)
            {
               // No space for centering, so just allocate all of it to the legend.
               layoutMetrics.legendWidth = layoutMetrics.chartWidth - mleft - mright;
            } else {
               layoutMetrics.legendWidth = legendIdealWidth;
               layoutMetrics.legendX = (layoutMetrics.chartWidth-legendWithMarginsWidth)/2.f;
            }
         }
         // 3. The offset for the chart depends on the legend alignment.
         if (context.legendAlignment == 4)
         {
            layoutMetrics.legendY = mtop;
            layoutMetrics.chartY = mtop+layoutMetrics.legendHeight+mbottom;
         } else {
            layoutMetrics.chartY = 0.f;
            layoutMetrics.legendY = layoutMetrics.chartHeight+mtop;
         }
         layoutMetrics.legendX += mleft;
      } else
         throw new IllegalArgumentException("LayoutFactory:Illegal legend alignment");
      // The legend sizes can come out negative when the margins exceed the available space. They
      // are clamped to 0 before the children are scaled.
      if (layoutMetrics.legendHeight < 0f) layoutMetrics.legendHeight = 0f;
      if (layoutMetrics.legendWidth < 0f) layoutMetrics.legendWidth = 0f;
      // Each child is scaled from its ideal size to the space allocated above.
      chartMetrics.scaleToSize(new Float(layoutMetrics.chartWidth),new Float(layoutMetrics.chartHeight));
      legendMetrics.scaleToSize(new Float(layoutMetrics.legendWidth),new Float(layoutMetrics.legendHeight));

      // Leaves the attributes holding the final layout size for later rendering and for callers.
      attr.setWidth(new Float(layoutMetrics.totalWidth),false);
      attr.setHeight(new Float(layoutMetrics.totalHeight),false);

      return layoutMetrics;
   }
   /**
    * Render the chart and legend.
    * The chart is constrained within the prescribed chart space,
    * and the legend within its prescribed location.
    */
   public Chart createChart(ChartContext chartContext,ChartMetrics chartMetrics,
                            ChartAttributes attr,Chart chart)
      throws ChartException
   {
      LayoutContext context = (LayoutContext) chartContext;
      LayoutMetrics metrics = (LayoutMetrics) chartMetrics;
      /*
       * If there is no legend, just render the chart - the metrics
       * have no special information about the legend to consider.
       */
      if (!hasLegend(context.chartFactory,attr))
         return context.chartFactory.createChart(context.chartContext,metrics.chartMetrics,attr,chart);
   
      BackRenderAttributes bra = attr.getBack();

      Graphics2D g;
      Rectangle2D backArea,plotArea;
      AffineTransform origAF=null;
      if (chart == null)
      {
         // A newly created chart is measured with the layout border stroke in place, so its size
         // accounts for the border.
         if (bra != null) bra.setStroke(context.backStroke); // Put back for logical size measures
         chart = createChart(attr,1f,1f,false); // This generates the stroke size
      }
      // The stroke stays off while the children render, so no child draws the layout border.
      if (bra != null) bra.setStroke((Stroke)null); // Leave rendering of stroke to chart
      if (chart instanceof ImageChart)
      {
         g = ((ImageChart)chart).getGraphics();
         backArea = ((ImageChart)chart).getBackArea();
         // The original transform is kept so each child can be positioned from the layout origin.
         origAF = g.getTransform();
         g.translate(metrics.chartX,metrics.chartY); // Translate to the chart location.
         // The back area is narrowed to the chart region so the chart draws inside its own slot.
         backArea.setRect(0,0,metrics.chartWidth,metrics.chartHeight);
      } else {
         g = null;
         backArea = null;
         origAF = null;
      }

      // Render the chart
      chart = context.chartFactory.createChart(context.chartContext,metrics.chartMetrics,attr,chart);
      // Resets the attributes to the layout totals after the chart renders, before the legend
      // renders.
      attr.setWidth(new Float(metrics.totalWidth),false);
      attr.setHeight(new Float(metrics.totalHeight),false);

      if (g != null)
      {
         // The transform is reset first, so the legend translation is absolute rather than added
         // to the chart offset.
         g.setTransform(origAF);
         g.translate(metrics.legendX,metrics.legendY); // Translate to the legend location.
         backArea.setRect(0,0,metrics.legendWidth,metrics.legendHeight);
         
      }
      // Render the legend
      chart = context.legendFactory.createChart(context.legendContext,metrics.legendMetrics,attr,chart);
      attr.setWidth(new Float(metrics.totalWidth),false);
      attr.setHeight(new Float(metrics.totalHeight),false);
      if (g != null)
      {
         // The original transform is restored, and plot and back areas again cover the whole
         // layout.
         g.setTransform(origAF);
         plotArea = ((ImageChart)chart).getPlotArea();
         plotArea.setRect(0,0,metrics.totalWidth,metrics.totalHeight);
         backArea.setRect(0,0,metrics.totalWidth,metrics.totalHeight);
      }

      // Restores the border stroke that createContext saved, so the attributes end as they were.
      if (bra != null) bra.setStroke(context.backStroke); // Put back stroke settings
      return chart;
   }

   /**
    * Returns true if the attributes have a legend that is not hidden
    * and the chart type may have a legend.
    *
    * @param factory - factory of the chart, or null to look it up from the chart type.
    * @param attr - source attributes containing the legend.
    * @exception ChartException - if the attributes are missing or
    * the chart type is invalid or not found.
    */
   public static boolean hasLegend(ChartFactory factory,ChartAttributes attr)
      throws ChartException
   {
      if (attr == null)
         throw new ChartException("LayoutFactory:hasLegend:missing chart attributes");
      // A null factory is looked up from the chart type in the attributes.
      if (factory == null)
      {
         String chartType = attr.getChartType();
         if (chartType == null)
            throw new ChartException("LayoutFactory:hasLegend:No chart type specified for chart.");
         try {
            factory = getFactory(chartType);
         } catch (NotFoundException nfe) {
             throw new ChartException("LayoutFactory:hasLegend:Invalid chart type:"+nfe.getMessage());
         }
      }
      LegendAttributes legend = attr.getLegend();

      // True only for a legend that exists, is not hidden by default, and whose chart factory
      // allows legends.
      return (legend != null &&
              legend.isHiddenDefault() == false &&
              factory.mayHaveLegend());
   }

   /**
    * duplicate
    */
   public Dupable dup()
   {
      // The copy constructor carries over whatever the base factory copies.
      return new LayoutFactory(this);
   }
}
