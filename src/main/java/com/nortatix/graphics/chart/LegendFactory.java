package com.nortatix.graphics.chart;

import com.nortatix.core.Annotated;
import com.nortatix.graphics.IndirectAnnotatedPaint;

import java.awt.Paint;

/**
 * Base class of chart factories that may have a legend.
 *
 */
public abstract class LegendFactory extends ChartFactory {


  /**
   * Default constructor.
   *
   */
  public LegendFactory() {
  }


  /**
   * Copy constructor.
   *
   */
  public LegendFactory(ChartFactory factory) {
    super(factory);
  }




  /**
   * Does this factory support a legend.
   *
   */
  public boolean mayHaveLegend() {
    // Defaults to no legend; factories that draw one override this.
    return false;
  }


  /**
   * Get the label background paint, annotated by the line or point paint.
   */
  public Paint getLabelBackgroundPaint(Paint linePaint, Paint pointPaint, Paint backPaint) {
    Annotated annotated = null;
    // The line paint wins over the point paint when both are annotated.
    if(linePaint instanceof Annotated) {
      annotated = (Annotated)linePaint;
    } else if(pointPaint instanceof Annotated) {
      annotated = (Annotated)pointPaint;
    }
    // Null when neither paint is annotated or there is no background paint.
    Paint labelPaint = annotated != null && backPaint != null ? new IndirectAnnotatedPaint(backPaint, annotated) : null;
    return labelPaint;
  }


}
