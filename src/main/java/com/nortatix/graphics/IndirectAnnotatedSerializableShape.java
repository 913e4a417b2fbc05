package com.nortatix.graphics;

import com.nortatix.core.Annotated;
import com.nortatix.core.DupNotSupportedError;
import com.nortatix.core.Dupable;

import java.awt.Shape;
import java.io.Serializable;
import java.util.Properties;

/**
 * The <code>IndirectAnnotatedSerializableShape</code> class is an object that contains
 * any <code>Shape</code> and <code>Annotated</code> implementation
 * and delegates to the <code>Shape</code> component for all methods of the
 * <code>Shape</code> interface and delegates to the <code>Annotated</code>
 * component for all methods of the annotation interface.
 * 
 * <p> 
 * 
 * If the specified shape is serializable as indicated by implementing
 * the <code>Serializable</code> interface then an optimized implementation is
 * employed whereas if the shape is not serializable then it will be copied into
 * a serializable equivalent.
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
 * inheritance (interfaces) that requires one or more objects in its existence.)
 * </ul>
 * 
 * @see Shape
 * @see Annotated
 */
public class IndirectAnnotatedSerializableShape extends IndirectAnnotatedShape implements AnnotatedSerializableShape {
  /**
   * No conversion is needed here: the source is itself an instance of this class, built through
   * makeSerializable.
   */
  public IndirectAnnotatedSerializableShape(IndirectAnnotatedSerializableShape ias) {
    super( ias );
  }
  /**
   * Create instance.
   * @param shape <i>Shape</i> implementation instance.
   * @param annotation <i>Annotation</i> implementation instance.
   */
  public IndirectAnnotatedSerializableShape(Shape shape, Annotated annotation) {
    super( makeSerializable( shape ), annotation );
  }
  /**
   * Create instance.
   * @param ias Annotated shape whose shape and annotation are used.
   */
  public IndirectAnnotatedSerializableShape(IndirectAnnotatedShape ias) {
    // ias must be non-null. Its annotation goes through the Annotated constructor, which shares
    // the properties object instead of copying it.
    super( makeSerializable( ias.getShape() ), ias );
  }
  /**
   * Create instance.
   * @param shape <i>Shape</i> implementation instance.
   * @param properties Annotation properties.
   */
  public IndirectAnnotatedSerializableShape(Shape shape, Properties properties, long elementIndex, int channelIndex, short contextIndex) {
    super( makeSerializable( shape ), properties, elementIndex, channelIndex, contextIndex );
  }
  /**
   * Create instance.
   * @param shape <i>Shape</i> implementation instance.
   * @param properties Annotation properties.
   */
  public IndirectAnnotatedSerializableShape(Shape shape, Properties properties, long elementIndex, int channelIndex, short contextIndex, String id) {
    super( makeSerializable( shape ), properties, elementIndex, channelIndex, contextIndex, id );
  }
  /**
   * The copy gets its own Properties copy via the IndirectAnnotatedShape copy constructor.
   */
  public Dupable dup() throws DupNotSupportedError { return new IndirectAnnotatedSerializableShape( this ); }
  /**
   * Null stays null. A Serializable shape is returned as the same object, not copied. Any other
   * shape is replaced by a new BetterPath built from it.
   */
  public static Shape makeSerializable(Shape shape) {
    if (shape == null) { return null; }
    if (shape instanceof Serializable) { return shape; }
    return new BetterPath( shape );
  }
}
