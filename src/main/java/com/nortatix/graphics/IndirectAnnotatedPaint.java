package com.nortatix.graphics;

import com.nortatix.core.Annotated;
import com.nortatix.core.Compare;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The <code>IndirectAnnotatedPaint</code> class is an object that contains
 * any <code>Paint</code> and <code>Annotated</code> implementation
 * and delegates to the <code>Paint</code> component for all methods of the
 * <code>Paint</code> interface and delegates to the <code>Annotated</code>
 * component for all methods of the annotation interface.
 *
 * <p>
 *
 * This class is intended for: <ul>
 *
 * <li>Cases where it is not feasible to derive from
 * <code>Paint</code> to create a more dynamic wrapper.
 *
 * <li>When it is desirable to put part of an implementation into deeper
 * hierarchy.  (For example: Implementations not based upon
 * <code>GeneralPath</code> of multiple inheritance (interfaces) that
 * requires one or more objects in its existence.) </ul>
 *
 * @see Paint
 * @see Annotated
 */
public class IndirectAnnotatedPaint implements AnnotatedPaint {
  protected int    M_channelIndex;
  protected short  M_contextIndex;
  protected long   M_elementIndex;
  protected String M_id;
  protected Paint  M_paint;
  protected Properties M_properties;

  /**
   * Paint and properties are shared with the source, not copied. A null source leaves zero indices
   * and null fields.
   */
  public IndirectAnnotatedPaint(IndirectAnnotatedPaint iap) {
    if (iap != null) {
      M_channelIndex = iap.M_channelIndex;
      M_contextIndex = iap.M_contextIndex;
      M_elementIndex = iap.M_elementIndex;
      M_id           = iap.M_id;
      M_paint        = iap.M_paint;
      M_properties   = iap.M_properties;
    }
  }
  /**
   * Create instance.
   * @param paint <i>Paint</i> implementation instance.
   * @param annotation <i>Annotation</i> implementation instance.
   */
  public IndirectAnnotatedPaint(Paint paint, Annotated annotation) {
    M_paint = paint;

    // A null annotation leaves all indices at 0 and id and properties null. The annotation's
    // properties object is shared, so later changes to it show here.
    if (annotation != null) {
      M_channelIndex = annotation.getChannelIndex();
      M_contextIndex = annotation.getContextIndex();
      M_elementIndex = annotation.getElementIndex();
      M_id           = annotation.getID();
      M_properties   = annotation.getProperties();
    }
  }
  /**
   * Create instance.
   * @param paint <i>Paint</i> implementation instance.
   * @param properties Annotation properties.
   */
  public IndirectAnnotatedPaint(Paint paint, Properties properties, long elementIndex, int channelIndex, short contextIndex) {
    // This form sets no id, so getID returns null.
    M_paint        = paint;
    M_properties   = properties;
    M_elementIndex = elementIndex;
    M_channelIndex = channelIndex;
    M_contextIndex = contextIndex;
  }
  /**
   * Create instance.
   * @param paint <i>Paint</i> implementation instance.
   * @param properties Annotation properties.
   */
  public IndirectAnnotatedPaint(Paint paint, Properties properties, long elementIndex, int channelIndex, short contextIndex, String id) {
    M_paint        = paint;
    M_properties   = properties;
    M_elementIndex = elementIndex;
    M_channelIndex = channelIndex;
    M_contextIndex = contextIndex;
    M_id           = id;
  }
  /**
   * Return the address/URL associated with the element.
   */
  public String getAddress() { return getProperty( "href" ); }
  /**
   * Return the user description of this element.
   */
  public String getDescription() { return getProperty( "alt" ); }
  /**
   * Return the channel index associated with the element.
   */
  public int getChannelIndex() { return M_channelIndex;  }
  /**
   * Return the context index associated with the element.
   */
  public short getContextIndex() { return M_contextIndex;  }
  /**
   * Return the element index associated with the element.
   */
  public long getElementIndex() { return M_elementIndex;  }
  /**
   * Return the identifier associated with the element - possibly <code>null</code>.
   */
  public String getID() { return M_id;  }
  /**
   * Return the properties associated with the element - possibly <code>null</code>.
   */
  public Properties getProperties() { return M_properties;  }
  /**
   * Return the property for the attribute of the element.
   * @param name Attribute name.
   * @return Attribute value.
   */
  public String getProperty(String name) {
    // Every named accessor such as getAddress passes through here, so each returns null when there
    // are no properties.
    if (M_properties == null) { return null; }
    return M_properties.getProperty( name );
  }
  /**
   * Return the property names for the element.
   * @return Set of property names or null if no properties exist.
   */
  public Set getPropertyNames() {
    // Returns null rather than an empty set when there are no properties. propertyNames also
    // includes names found only in the Properties defaults.
    Set res = null;
    if (M_properties != null) {
      res = new HashSet();
      Enumeration enumeration  = M_properties.propertyNames();
      while (enumeration.hasMoreElements()) { res.add( enumeration.nextElement() ); }
    }
    return res;
  }
  /**
   * Return the target associated with the element.
   */
  public String getTarget() { return getProperty( "target" ); }
  /**
   * @see Paint#equals(Object)
   */
  public boolean equals(Object o) {
    // Only paint, id and properties are compared. Instances differing only in their indices are
    // equal.
    if (o == this) { return true; }
    if (!(o instanceof IndirectAnnotatedPaint)) { return false; }
    IndirectAnnotatedPaint iap = (IndirectAnnotatedPaint) o;
    return Compare.equals(M_paint,iap.M_paint) &&
           Compare.equals(M_id,iap.M_id) &&
           Compare.equals( M_properties, iap.M_properties );
  }
  /**
   * @see Paint#hashCode()
   */
   public int hashCode() {
     // Uses the same three fields as equals, so equal instances hash alike.
     return Compare.hashCode(M_paint) +
            Compare.hashCode(M_id) +
            Compare.hashCode( M_properties );
   }
  /**
   * Return a string describing the identifier, paint and properties.
   */
  public String toString() {
      return new StringBuffer()
      .append( "(" ).append( M_id ).append( " '" ).append( M_paint ).append( "' '" ).
           append( M_properties ).append( ")" ).toString();
    }
    /*
     * Paint Interface
     */
  public PaintContext createContext(
    ColorModel cm,
    Rectangle deviceBounds,
    Rectangle2D userBounds,
    AffineTransform xform,
    RenderingHints hints) { return M_paint.createContext( cm, deviceBounds, userBounds, xform, hints );  }

  /**
   * The Paint methods delegate directly and need a non-null paint, or they throw
   * NullPointerException.
   */
  public int getTransparency() { return M_paint.getTransparency();  }

  public Paint getPaint() { return M_paint;  }
}
