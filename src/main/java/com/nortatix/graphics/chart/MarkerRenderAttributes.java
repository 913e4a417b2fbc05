/*
 * Holds the render attributes of a chart marker as four indexed attribute sets in the
 * RenderAttributes base: defaults, point, line and label. Constructors pass the set count, the
 * defaults and either single values or per-kind arrays to the base; dup copies through the copy
 * constructor, and toString concatenates each set's XML fragment in index order.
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
 * This class represents the marker render attributes.
 *
 */
public class MarkerRenderAttributes extends RenderAttributes {


  /**
   * Attribute set indices.
   */
  public static final int  DEFAULTS     = 0;
  /**
   * POINT, LINE and LABEL follow DEFAULTS; NROFSETS equals the 4 that every constructor here
   * passes to the base.
   */
  public static final int  POINT        = 1;
  public static final int  LINE         = 2;
  public static final int  LABEL        = 3;
  public static final int  NROFSETS     = 4;




 /**
  * Default constructor.
  */
  public MarkerRenderAttributes() {
    super(4, null, 0);
  }

  /**
   * Copy constructor.
   */
  public MarkerRenderAttributes(MarkerRenderAttributes ra) {
    super(ra);
  }


  /**
   * Copy constructor.
   */
  public MarkerRenderAttributes(MarkerRenderAttributes ra, MarkerRenderAttributes defaults) {
    // Takes both the attributes to copy and a separate defaults object, and passes both straight
    // to the base.
    super(ra, defaults);
  }


  /**
   * Magnum constructor.
   */
  public MarkerRenderAttributes(
    Paint       color,
    Paint       paint,
    Stroke      stroke,
    Shape       shape,
    Font        font,
    int         labelAlign,
    Composite   composite,
    RenderAttributes defaults) {
    super(4, defaults, 0, color, paint, stroke, shape, font, labelAlign, composite);
  }


  /**
   * Magnum constructor.
   */
  public MarkerRenderAttributes(
    Paint[]       color,
    Paint[]       paint,
    Stroke[]      stroke,
    Shape[]       shape,
    Font[]        font,
    int[]         labelAlign,
    Composite[]   composite,
    RenderAttributes defaults) {
    // Array form of the constructor above, taking each attribute kind as an array of values.
    super(4, defaults, 0, color, paint, stroke, shape, font, labelAlign, composite);
  }


  /**
   * Duplicate the current object.
   */
  public Dupable dup() {
    return new MarkerRenderAttributes(this);
  }


  /**
   * Print the marker render attributes.
   */
  public String toString() {
    // The defaults set is written with a null name, the others under "point", "line" and "label".
    String  xml = new StringBuffer()
                       .append(toString(MarkerRenderAttributes.DEFAULTS, null))
                       .append(toString(MarkerRenderAttributes.POINT, "point"))
                       .append(toString(MarkerRenderAttributes.LINE,  "line"))
                       .append(toString(MarkerRenderAttributes.LABEL, "label"))
                       .toString();
    return xml;
  }


}
