package com.nortatix.graphics.chart.pie;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.geom.Point2D;

/**
 * Formatting information (font, color, paint) attached to a renderable pie slice label,
 * including size.
 */

public abstract class PieSliceLabel {
  protected String text;
  protected Font font;
  protected Paint fontPaint;
  protected Paint backgroundPaint;
  //-------------------------------------------------------------------------------------
  /**
   * Constructor.
   * @param context The pie context
   * @param text The label text.
   * @param fontPaint The paint to draw the label with.
   * @param backgroudPaint The paint to draw the label background with.
   */
  protected PieSliceLabel(PieContext context, String text, Paint fontPaint,
                          Paint backgroudPaint) {
    this.text = text;
    // The font comes from the context rather than being passed in.
    this.font = context.getLabelFont();
    this.fontPaint = fontPaint;
    this.backgroundPaint = backgroudPaint;
  }
  //-------------------------------------------------------------------------------------
  public abstract void render(PieContext context, PieSlice slice);
  //-------------------------------------------------------------------------------------
  public abstract double getWidth();
  //-------------------------------------------------------------------------------------
  public abstract double getHeight();
  //-------------------------------------------------------------------------------------
  public Dimension getDimension() {
    double width = getWidth();
    double height = getHeight();
    Dimension dim = new Dimension();
    // Dimension holds ints, and setSize(double, double) rounds up, so 10.2 by 4.0 becomes 11 by 4.
    dim.setSize(width, height);
    return(dim);
  }
  //-------------------------------------------------------------------------------------
  /**
   * Return the lower left point of the label, being a function of slice position and size.
   * @param context The pie context.
   * @param slice The pie slice.
   * @return The label lower left point.
   */
  protected Point2D getLowerLeftPoint(PieContext context, PieSlice slice) {
    double width = getWidth();
    double height = getHeight();
    Point2D slicePoint = slice.getLowerLeftPoint(context);
    int textAlignment = 15;
    // One addition or subtraction brings the mid angle into one turn, which covers centers from -2π to 4π.
    double xc, yc, c = slice.center < 0 ? slice.center + PieSlice.PI2 : slice.center;
    if (c > PieSlice.PI2) {
      c -= PieSlice.PI2;
    }
    // Alignment 128 anchors the label at the slice's rim. It is shifted by its width for angles
    // from π/2 to 3π/2 and by its height from π to 2π, so the box grows away from the anchor.
    if (context.labelAlignment == 128) {
      xc = slicePoint.getX() + Math.cos(slice.center) * context.radius;
      yc = slicePoint.getY() + Math.sin(slice.center) * context.radius;
      if (c < Math.PI / 2) {
        textAlignment = 1;
      } else if (c < Math.PI) {
        textAlignment = 2;
        xc -= width;
      } else if (c < Math.PI * 1.5) {
        textAlignment = 2;
        xc -= width;
        yc -= height;
      } else {
        textAlignment = 1;
        yc -= height;
      }
    } else {
      // Otherwise the label is centered on the point at half the radius along the mid angle.
      xc = slicePoint.getX() + Math.cos(slice.center) * (context.radius / 2);
      yc = slicePoint.getY() + Math.sin(slice.center) * (context.radius / 2);
      xc -= width / 2;
      yc -= height / 2;
      if (c < Math.PI / 2) {
        textAlignment = 1;
      } else if (c < Math.PI) {
        textAlignment = 2;
      } else if (c < Math.PI * 1.5) {
        textAlignment = 2;
      } else {
        textAlignment = 1;
      }
    }
    return new Point2D.Double(xc, yc);
  }
}
