package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.graphics.RenderAttributes;

import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * This class represents the line render attributes.
 *
 */
public class LineRenderAttributes  extends RenderAttributes
{


  /**
   * Attribute set indices.
   */
  public static final int  DEFAULTS     = 0;
  /**
   * Attribute set indices. NROFSETS must equal the set count passed to the superclass.
   */
  public static final int  POINT        = 1;
  public static final int  LINE         = 2;
  public static final int  VALUE        = 3;
  public static final int  BACK         = 4;
  public static final int  NROFSETS     = 5;




 /**
  * Default constructor.
  *
  */
  public LineRenderAttributes() {
    // Five sets, matching NROFSETS; change both together.
    super(5, null, 0);
  }


  /**
   * Copy constructor.
   *
   * @param lra Line render attributes.
   */
  public LineRenderAttributes(LineRenderAttributes lra) {
    // The copy keeps the source's defaults. A null source gives null defaults.
    this(lra, (lra != null && lra.M_defaults instanceof LineRenderAttributes) ?(LineRenderAttributes) lra.M_defaults : null);
  }


  /**
   * Copy constructor.
   *
   * @param lra Line Render attributes.
   * @param defaults Defaults.
   */
  public LineRenderAttributes(LineRenderAttributes lra, LineRenderAttributes defaults) {
    super(lra, defaults);
  }


  /**
   * Magnum constructor.
   *
   * @param color Colors.
   * @param background Background color.
   * @param stroke  Line stroke.
   * @param marker  Marker shape
   * @param labelFont Label Font.
   * @param labelAlign  Label alignment.
   * @param composite Composite.
   * @param defaults Default attributes.
   */
  public LineRenderAttributes( Paint color, Paint background, Stroke stroke, Shape marker, Font labelFont, int labelAlign, Composite composite, RenderAttributes defaults){
    super(5, defaults, 0, color, background, stroke, marker, labelFont, labelAlign, composite);
  }


  /**
   * Magnum constructor.
   *
   * @param defaults Default attributes.
   */
  public LineRenderAttributes(Paint[] colors, Paint[] background, Stroke[] stroke, Shape[] marker, Font[] labelFont, int[] labelAlign, Composite[] composite, RenderAttributes defaults) {
    // Array form of the constructor above, using the same set count and the same third argument.
    super(5, defaults, 0, colors, background, stroke, marker, labelFont, labelAlign, composite);
  }

  /**
   * Duplicate the current object.
   *
   */
  public Dupable dup() {
    return new LineRenderAttributes(this);
  }



  /**
   * Print the line render attributes.
   *
   */
  protected void  toString(StringBuffer xml) {
    // The defaults set is printed unnamed, then the named sets in index order. Keep this list in
    // step with the indices when adding a set.
    xml.append(toString(LineRenderAttributes.DEFAULTS, null));
    xml.append(toString(LineRenderAttributes.POINT,   "point"));
    xml.append(toString(LineRenderAttributes.LINE,    "line"));
    xml.append(toString(LineRenderAttributes.VALUE,   "value"));
    xml.append(toString(LineRenderAttributes.BACK,    "back"));
  }
}
