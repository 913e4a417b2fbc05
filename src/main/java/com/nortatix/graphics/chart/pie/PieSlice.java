package com.nortatix.graphics.chart.pie;

import java.awt.Paint;
import java.awt.geom.Point2D;

/**
 * Base class used to represent a pie slice.
 */

public abstract class PieSlice {
  protected Paint outlinePaint;
  /** 2Pi */
  protected static final double PI2 = 2 * Math.PI;
  protected PieSliceLabel label;
  protected Paint fillPaint;
  /** Start angle of slice in radians */
  protected double start = 0;
  /** Extent of slice in radians */
  protected double extent = 0;
  /** Average angle of slice, used to compute label position */
  protected double center = 0;
  /** Explode slice by this much */
  protected double explode = 0;
  protected double x = 0,y = 0;
  //-------------------------------------------------------------------------------------
  /**
   * Constructor.
   * @param context The pie context.
   * @param start Starting angle. Range [0,1].
   * @param extent Extent of slice in range [0,1].
   * @param radialOffset How much to radially offset the slice, specified as fraction of radius.
   * @param fillPaint The slice fill paint.
   * @param outlinePaint The slice outline paint.
   */
  protected PieSlice(PieContext context, double start, double extent, double radialOffset,
                     Paint fillPaint, Paint outlinePaint) {
    // Start and extent arrive as fractions of a turn and are stored in radians. Example: start
    // 0.25 and extent 0.5 give π/2 and π, with center π. The start may lie outside [0,1], so
    // angles can exceed 2π.
    this.start = start * PI2;
    this.extent = extent * PI2;
    this.center = this.extent / 2 + this.start; // Use to position label
    this.explode = radialOffset;
    this.fillPaint = fillPaint;
    this.outlinePaint = outlinePaint;
  }
  //-------------------------------------------------------------------------------------
  /**
   * Render the pie slice.
   */
  protected abstract void render(PieContext context);
  //-------------------------------------------------------------------------------------
  /**
   * Set the label for the slice.
   * @param label The label.
   */
  protected void setLabel(PieSliceLabel label) {
    this.label = label;
  }
  //-------------------------------------------------------------------------------------
  /**
   * Return the lower left point of the slice, offset by the explode amount.
   * @param context The pie context.
   */
  protected Point2D getLowerLeftPoint(PieContext context) {
    // The slice is moved along its mid angle by explode times the radius. Example: radius 100,
    // explode 0.25 and center 0 give x + 25.
    if (explode > 0) {
      double x = this.x + Math.cos(center) * (context.radius * explode);
      double y = this.y + Math.sin(center) * (context.radius * explode);
      return new Point2D.Double(x, y);
    } else {
      return new Point2D.Double(x, y);
    }
  }
}
