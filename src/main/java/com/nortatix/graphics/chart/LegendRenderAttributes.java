/*
 * Holds the render attributes of a chart legend as indexed attribute sets kept by the
 * RenderAttributes base class. Each constructor hands its arguments to the base, dup copies
 * through the copy constructor, and toString joins the XML fragment of every set in index order.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.graphics.RenderAttributes;

import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * This class represents the legend render attributes.
 */
public class LegendRenderAttributes extends RenderAttributes {


  /**
   * Attribute set indices.
   */
  public static final int  DEFAULTS     = 0;
  /**
   * BACK, LABEL and LEGEND index the sets after DEFAULTS; NROFSETS is their count and equals the 4
   * that the constructors pass to the base.
   */
  public static final int  BACK         = 1;
  public static final int  LABEL        = 2;
  public static final int  LEGEND       = 3;
  public static final int  NROFSETS     = 4;



 /**
  * Default constructor.
  */
  public LegendRenderAttributes() {
    super(4, null, 0);
  }


  /**
   * Copy constructor.
   */
  public LegendRenderAttributes(LegendRenderAttributes ra) {
    super(ra);
  }


  /**
   * Copy constructor.
   */
  public LegendRenderAttributes(LegendRenderAttributes ra, LegendRenderAttributes defaults) {
    super(ra, defaults);
  }


  /**
   * Magnum constructor.
   */
  public LegendRenderAttributes(
    Paint       color,
    Paint       paint,
    Stroke      stroke,
    Shape       shape,
    Font        font,
    int         alignment,
    Composite   composite,
    RenderAttributes defaults) {
    // Takes one value per attribute kind plus the defaults and passes them straight to the base
    // with the set count of 4.
    super(4, defaults, 0, color, paint, stroke, shape, font, alignment, composite);
  }


  /**
   * Duplicate the current object.
   */
  public Dupable dup() {
    return new LegendRenderAttributes(this);
  }


  /**
   * Print the legend render attributes.
   */
  public String toString() {
    // The defaults set is printed with a null name, the others under "back", "label" and "legend".
    String xml = new StringBuffer()
                       .append(toString(LegendRenderAttributes.DEFAULTS, null))
                       .append(toString(LegendRenderAttributes.BACK,     "back"))
                       .append(toString(LegendRenderAttributes.LABEL,     "label"))
                       .append(toString(LegendRenderAttributes.LEGEND,     "legend"))
                       .toString();
    return xml;
  }


}
