package com.nortatix.graphics;

import com.nortatix.core.Annotated;
import com.nortatix.core.Compare;
import com.nortatix.core.DupNotSupportedError;
import com.nortatix.core.Dupable;
import com.nortatix.core.Wrapper;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The <code>IndirectAnnotatedShape</code> class is an object that contains
 * any <code>Shape</code> and <code>Annotated</code> implementation
 * and delegates to the <code>Shape</code> component for all methods of the
 * <code>Shape</code> interface and delegates to the <code>Annotated</code>
 * component for all methods of the annotation interface.
 *
 * <p>
 *
 * This class is intended for: <ul>
 *
 * <li>Cases where it is not feasible to derive from
 * <code>Shape</code>, such as <code>GeneralPath</code> to create a more dynamic
 * wrapper.
 *
 * <li>When it is desirable to put part of an implementation into deeper hierarchy.
 * (For example: Implementations not based upon <code>GeneralPath</code> of multiple
 * inheritance (interfaces) that requires one or more objects in its existence.) </ul>
 *
 * @see Shape
 * @see Annotated
 */
public class IndirectAnnotatedShape extends Wrapper implements AnnotatedShape {
  protected int    M_channelIndex;
  protected short  M_contextIndex;
  protected long   M_elementIndex;
  protected String M_id;
  protected Properties M_properties;

  /**
   * Properties are copied entry by entry, so changes to a dup do not affect the source. Names that
   * resolve only through defaults become plain entries in the copy.
   */
  public IndirectAnnotatedShape(IndirectAnnotatedShape ias) {
    super( ias );
    if (ias != null) {
      M_channelIndex = ias.M_channelIndex;
      M_contextIndex = ias.M_contextIndex;
      M_elementIndex = ias.M_elementIndex;
      M_id           = ias.M_id;
      if (ias.M_properties != null) {
        M_properties = new Properties();
        Enumeration enumeration = ias.M_properties.propertyNames();
        while (enumeration.hasMoreElements()) {
          // An entry whose value is not a String makes getProperty return null, and setProperty
          // then throws NullPointerException.
          String name = (String) enumeration.nextElement();
          M_properties.setProperty( name, ias.M_properties.getProperty( name ) );
        }
      }
    }
  }
  /**
   * Create instance.
   * @param shape <i>Shape</i> implementation instance.
   * @param annotation <i>Annotation</i> implementation instance.
   */
  public IndirectAnnotatedShape(Shape shape, Annotated annotation) {
    super( shape );

    // Unlike the copy constructor, this shares the annotation's properties object. A null
    // annotation leaves zero indices and null id and properties.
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
   * @param shape <i>Shape</i> implementation instance.
   * @param properties Annotation properties - possibly <code>null</code>.
   */
  public IndirectAnnotatedShape(Shape shape, Properties properties, long elementIndex, int channelIndex, short contextIndex) {
    super( shape );
    // Stored without copying, so later changes by the caller are visible here.
    M_properties   = properties;
    M_elementIndex = elementIndex;
    M_channelIndex = channelIndex;
    M_contextIndex = contextIndex;
  }
  /**
   * Create instance.
   * @param shape <i>Shape</i> implementation instance.
   * @param properties Annotation properties - possibly <code>null</code>.
   */
  public IndirectAnnotatedShape(Shape shape, Properties properties, long elementIndex, int channelIndex, short contextIndex, String id) {
    super( shape );
    M_properties   = properties;
    M_elementIndex = elementIndex;
    M_channelIndex = channelIndex;
    M_contextIndex = contextIndex;
    M_id           = id;
  }
  /**
   * @see AnnotatedShape#getAddress()
   */
  public String getAddress() { return getProperty( "href" ); }
  /**
   * @see AnnotatedShape#getDescription()
   */
  public String getDescription() { return getProperty( "alt" ); }
  /**
   * @see AnnotatedShape#getChannelIndex()
   */
  public int getChannelIndex() { return M_channelIndex;  }
  /**
   * @see AnnotatedShape#getContextIndex()
   */
  public short getContextIndex() { return M_contextIndex;  }
  /**
   * @see AnnotatedShape#getElementIndex()
   */
  public long getElementIndex() { return M_elementIndex;  }
  /**
   * @see AnnotatedShape#getID()
   */
  public String getID() { return M_id;  }
  /**
   * @see AnnotatedShape#getProperties()
   */
  public Properties getProperties() { return M_properties;  }
  /**
   * @see AnnotatedShape#getProperty(String)
   */
  public String getProperty(String name) {
      // Returns null for every name when there are no properties, which covers href, alt and
      // target too.
      if (M_properties == null) { return null; }
      return M_properties.getProperty( name );
    }
    /**
     * @see AnnotatedShape#getTarget()
     */
  public String getTarget() { return getProperty( "target" ); }
  /**
   * @see com.nortatix.core.Wrapper#dup
   */
  public Dupable dup() throws DupNotSupportedError { return new IndirectAnnotatedShape( this ); }
  /**
   * @see Object#equals
   */
  public boolean equals(Object o) {
    // Beyond Wrapper.equals, only properties are compared. The id and indices are not consulted
    // here.
    if (super.equals(o) && o instanceof IndirectAnnotatedShape) {
      IndirectAnnotatedShape as = (IndirectAnnotatedShape) o;
      return Compare.equals( M_properties, as.M_properties );
    }
    return false;
  }
  /**
   * @see Object#hashCode()
   */
  public int hashCode() { return super.hashCode() + Compare.hashCode( M_properties ); }
  /**
   * @see Object#toString
   */
  public String toString() {
    return new StringBuffer()
                        .append( "(" ).append( M_properties ).append( " " ).append( super.toString() ).append( ")" ).toString();
  }
  /**
   * @see AnnotatedShape#getShape()
   */
  public Shape getShape() { return (Shape) getObject(); }
  /*
   * Shape Interface
   */
  public boolean contains(double x, double y) { return ((Shape) M_object).contains( x, y );  }

  /**
   * All Shape methods cast the wrapped object and need it to be a non-null Shape.
   */
  public boolean contains(double x, double y, double w, double h) { return ((Shape) M_object).contains( x, y, w, h );  }

  public boolean contains(Point2D p) { return ((Shape) M_object).contains( p );  }

  public boolean contains(Rectangle2D r) { return ((Shape) M_object).contains( r );  }

  public Rectangle getBounds() { return ((Shape) M_object).getBounds();  }

  public Rectangle2D getBounds2D() { return ((Shape) M_object).getBounds2D();  }

  public PathIterator getPathIterator(AffineTransform at) { return ((Shape) M_object).getPathIterator( at );  }

  public PathIterator getPathIterator(AffineTransform at, double flatness) { return ((Shape) M_object).getPathIterator( at, flatness ); }

  public boolean intersects(double x, double y, double w, double h) { return ((Shape) M_object).intersects( x, y, w, h );  }

  public boolean intersects(Rectangle2D r) { return ((Shape) M_object).intersects( r );  }
}
