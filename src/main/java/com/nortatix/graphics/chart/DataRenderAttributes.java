package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.graphics.PaintScale;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.ShapeScale;

import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * This class is a <code>LineRenderAttributes</code> that contains
 * additional information about how the data should be plotted.
 * When searching for an attribute, if it is not found in
 * this attributes, the parent attributes are search if one is set.
 * @see com.nortatix.graphics.RenderAttributes
 */

public class DataRenderAttributes extends LineRenderAttributes {

  /**
   * The annotation attributes for this object. These are
   * currently name=value pairs with the exception of the
   * names "href" and "alt". The "href" name refers to the
   * value of the hypertext reference for the object.
   * The "alt" name refers to the value alternative text
   * for the object.
   */
  protected Properties M_annotation;

  /**
   * The format for the data associated with the value
   * that is plotted.
   */
  protected String M_dataFormat;

  /**
   * The degree of line smoothing to be done. Zero means
   * no line smoothing; anything greater means an increase
   * in line smoothness.
   */
  protected Integer M_lineSmoothness;

  /**
   * The format for the value that is plotted.
   */
  protected String M_valueFormat;

  /**
   * Paint scale that represents metadata assigned to the data item
   * following the scale protocol. May be null to indicate dynamic
   * lookup according to the parent's scale or a decrete value when
   * the parent scale may have several alternatives.
   */
  protected PaintScale M_paintScale;

  /**
   * Paint scale that represents metadata assigned to the data item
   * following the color protocol used for colormap cbvi file. May be null
   * to indicate dynamic lookup according to the parent's scale
   * or a decrete value when the parent scale may have several alternatives.
   */
  protected PaintScale M_colorScale;

  /**
   * Shape scale that represents metadata assigned to the data item
   * following the shape protocol. May be null to indicate dynamic
   * lookup according to the parent's scale or a decrete value
   * when the parent scale may have several alternatives.
   */
  protected ShapeScale M_shapeScale;

  /**
   * Constructor.
   */
  public DataRenderAttributes() {
  }

  /**
   * Constructor, copies the attributes passed.
   *
   * @param dra data values being copied.
   */
  public DataRenderAttributes(DataRenderAttributes dra) {
    // The defaults of dra are kept; when they are not a DataRenderAttributes, the null passed here
    // lets RenderAttributes keep them. A null dra gives an object with no local values and no
    // defaults.
    this(dra,(null != dra && dra.M_defaults instanceof DataRenderAttributes)
      ? ((DataRenderAttributes)dra.M_defaults) : null);
  }

  /**
   * Constructor, copies the attributes passed.
   *
   * @param dra data values being copied
   * @param defaults attributes used to resolve calls triggered
   *                 for data contained.  For example, the
   *                 local shape value is null but the
   *                 shape from the defaults returned
   *                 when the method <code>getShape()</code>
   *                 is called with no arguments.
   * @see #getFont()
   * @see #getLineSmoothness()
   * @see #getPaint()
   * @see #getPaintScale()
   * @see #getColor()
   * @see #getColorScale()
   * @see #getStroke()
   * @see #getShape()
   * @see #getShapeScale()
   * @see #getDataFormat()
   * @see #getComposite()
   */
  public DataRenderAttributes(DataRenderAttributes dra,DataRenderAttributes defaults) {
    // The defaults go to the superclass first, so the getters below can already fall back to them
    // once the local fields are copied.
    super(dra, defaults);
    if (null != dra) {
      // Fields are copied by reference, so the copy and dra share the same annotation Properties.
      // setAnnotationNameValue on either one changes both, until setAnnotationAttributes gives one
      // of them its own Properties.
      M_annotation = dra.M_annotation;
      M_dataFormat = dra.M_dataFormat;
      M_lineSmoothness = dra.M_lineSmoothness;
      M_valueFormat = dra.M_valueFormat;
      M_paintScale = dra.M_paintScale;
      M_colorScale = dra.M_colorScale;
      M_shapeScale = dra.M_shapeScale;
    }
  }

  /**
   * Constructor.
   *
   * @param color color used
   * @param paint paint used
   * @param stroke stroke used
   * @param shape shape used
   * @param font font used
   * @param alignment alignment of labels
   * @param composite composite used
   * @param defaults attributes used to resolve calls triggered
   *                 for data contained.  For example, the
   *                 local shape value is null but the
   *                 shape from the defaults returned
   *                 when the method <code>getShape()</code>
   *                 is called with no arguments.
   * @see GraphicUtil
   * @see #getAlignment()
   * @see #getColor()
   * @see #getFont()
   * @see #getPaint()
   * @see #getStroke()
   * @see #getShape()
   * @see #getDataFormat()
   * @see #getValueFormat()
   * @see #getComposite()
   */
  public DataRenderAttributes(
    Paint color,
    Paint paint,
    Stroke stroke,
    Shape shape,
    Font font,
    int alignment,
    Composite composite,
    RenderAttributes defaults
  ) {
    // The annotation, formats and scales all start null, so their getters fall through to the
    // defaults.
    this(
      color,
      paint,
      stroke,
      shape,
      font,
      alignment,
      composite,
      defaults,
      null, // annotation
      null, // dataFormat
      null, // valueFormat
      null, // paintScale
      null, // colorScale
      null  // shapeScale
    );
  }

  /**
   * Constructor.
   *
   * An index i points to all the values in each array i. Any arrays equal to null
   * or too small for index i are ignored.
   *
   * @param colors colors used
   * @param paints paints used
   * @param strokes strokes used
   * @param shapes shapes used
   * @param fonts fonts used
   * @param alignments alignments of labels
   * @param composites composites used
   * @param defaults attributes used to resolve calls triggered
   *                 for data contained.  For example, the
   *                 local shape value is null but the
   *                 shape from the defaults returned
   *                 when the method <code>getShape()</code>
   *                 is called with no arguments.
   * @see GraphicUtil
   * @see #getAlignment()
   * @see #getColor()
   * @see #getFont()
   * @see #getPaint()
   * @see #getStroke()
   * @see #getShape()
   * @see #getDataFormat()
   * @see #getValueFormat()
   * @see #getComposite()
   */
  public DataRenderAttributes(
    Paint[] colors,
    Paint[] paints,
    Stroke[] strokes,
    Shape[] shapes,
    Font[] fonts,
    int[] alignments,
    Composite[] composites,
    RenderAttributes defaults
  ) {
    this(
      colors,
      paints,
      strokes,
      shapes,
      fonts,
      alignments,
      composites,
      defaults,
      null, // annotation
      null, // dataFormat
      null, // valueFormat
      null, // paintScale
      null, // colorScale
      null  // shapeScale
    );
  }

  /**
   * Constructor.
   *
   * @param color color used
   * @param paint paint used
   * @param stroke stroke used
   * @param shape shape used
   * @param font font used
   * @param alignment alignment of labels
   * @param composite composite used
   * @param defaults attributes used to resolve calls triggered
   *                 for data contained.  For example, the
   *                 local shape value is null but the
   *                 shape from the defaults returned
   *                 when the method <code>getShape()</code>
   *                 is called with no arguments.
   * @param   annotation  annotation used for the object
   * @param dataFormat the format for the data triggering
   *                   this attribute
   * @param valueFormat the format for the value associated with
   *                    triggering this attribute
   * @see GraphicUtil
   * @see #getAlignment()
   * @see #getAnnotation()
   * @see #getColor()
   * @see #getFont()
   * @see #getPaint()
   * @see #getStroke()
   * @see #getShape()
   * @see #getDataFormat()
   * @see #getValueFormat()
   * @see #getComposite()
   */
  public DataRenderAttributes(
    Paint color,
    Paint paint,
    Stroke stroke,
    Shape shape,
    Font font,
    int alignment,
    Composite composite,
    RenderAttributes defaults,
    Properties annotation,
    String dataFormat,
    String valueFormat,
    PaintScale paintScale,
    PaintScale colorScale,
    ShapeScale shapeScale
  ) {
    super(
      color,
      paint,
      stroke,
      shape,
      font,
      alignment,
      composite,
      defaults
    );
    // These local values are stored as given. A null value means the getter falls back to the
    // defaults.
    M_annotation = annotation;
    M_dataFormat = dataFormat;
    M_valueFormat = valueFormat;
    M_paintScale = paintScale;
    M_colorScale = colorScale;
    M_shapeScale = shapeScale;
    // Only the copy constructor and setLineSmoothness ever give this a value. Every other
    // constructor leaves it to the defaults.
    M_lineSmoothness = null;
  }

  /**
   * Constructor.
   *
   * An index i points to all the values in each array i. Any arrays equal to null
   * or too small for index i are ignored.
   *
   * @param colors colors used
   * @param paints paints used
   * @param strokes strokes used
   * @param shapes shapes used
   * @param fonts fonts used
   * @param alignments alignments of labels
   * @param composites composites used
   * @param defaults attributes used to resolve calls triggered
   *                 for data contained.  For example, the
   *                 local shape value is null but the
   *                 shape from the defaults returned
   *                 when the method <code>getShape()</code>
   *                 is called with no arguments.
   * @param   annotation  annotation used for the object
   * @param dataFormat the format for the data triggering
   *                   this attribute
   * @param valueFormat the format for the value associated with
   *                    triggering this attribute
   * @see GraphicUtil
   * @see #getAlignment()
   * @see #getAnnotation()
   * @see #getColor()
   * @see #getFont()
   * @see #getPaint()
   * @see #getStroke()
   * @see #getShape()
   * @see #getDataFormat()
   * @see #getValueFormat()
   * @see #getComposite()
   */
  public DataRenderAttributes(
    Paint[] colors,
    Paint[] paints,
    Stroke[] strokes,
    Shape[] shapes,
    Font[] fonts,
    int[] alignments,
    Composite[] composites,
    RenderAttributes defaults,
    Properties annotation,
    String dataFormat,
    String valueFormat,
    PaintScale paintScale,
    PaintScale colorScale,
    ShapeScale shapeScale
  ) {
    super(
      colors,
      paints,
      strokes,
      shapes,
      fonts,
      alignments,
      composites,
      defaults
    );
    M_annotation = annotation;
    M_dataFormat = dataFormat;
    M_valueFormat = valueFormat;
    M_paintScale = paintScale;
    M_colorScale = colorScale;
    M_shapeScale = shapeScale;
    M_lineSmoothness = null;
  }

  /**
   * Constructor.
   *
   * @param color color used
   * @param paint paint used
   * @param stroke stroke used
   * @param shape shape used
   * @param font font used
   * @param alignment alignment of labels
   * @param composite composite used
   * @param defaults attributes used to resolve calls triggered
   *                 for data contained.  For example, the
   *                 local shape value is null but the
   *                 shape from the defaults returned
   *                 when the method <code>getShape()</code>
   *                 is called with no arguments.
   * @param   annotation  annotation used for the object
   * @param dataFormat the format for the data triggering
   *                   this attribute
   * @param valueFormat the format for the value associated with
   *                    triggering this attribute
   * @see GraphicUtil
   * @see #getAlignment()
   * @see #getAnnotation()
   * @see #getColor()
   * @see #getFont()
   * @see #getPaint()
   * @see #getStroke()
   * @see #getShape()
   * @see #getDataFormat()
   * @see #getValueFormat()
   * @see #getComposite()
   */
  public DataRenderAttributes(
    Paint color,
    Paint paint,
    Stroke stroke,
    Shape shape,
    Font font,
    int alignment,
    Composite composite,
    RenderAttributes defaults,
    Properties annotation,
    String dataFormat,
    String valueFormat
  ) {
    this(
      color,
      paint,
      stroke,
      shape,
      font,
      alignment,
      composite,
      defaults,
      annotation,
      dataFormat,
      valueFormat,
      null, // paintScale
      null, // colorScale
      null  // shapeScale
    );
  }

  /**
   * Constructor.
   *
   * An index i points to all the values in each array i. Any arrays equal to null
   * or too small for index i are ignored.
   *
   * @param colors colors used
   * @param paints paints used
   * @param strokes strokes used
   * @param shapes shapes used
   * @param fonts fonts used
   * @param alignments alignments of labels
   * @param composites composites used
   * @param defaults attributes used to resolve calls triggered
   *                 for data contained.  For example, the
   *                 local shape value is null but the
   *                 shape from the defaults returned
   *                 when the method <code>getShape()</code>
   *                 is called with no arguments.
   * @param   annotation  annotation used for the object
   * @param dataFormat the format for the data triggering
   *                   this attribute
   * @param valueFormat the format for the value associated with
   *                    triggering this attribute
   * @see GraphicUtil
   * @see #getAlignment()
   * @see #getAnnotation()
   * @see #getColor()
   * @see #getFont()
   * @see #getPaint()
   * @see #getStroke()
   * @see #getShape()
   * @see #getDataFormat()
   * @see #getValueFormat()
   * @see #getComposite()
   */
  public DataRenderAttributes(
    Paint[] colors,
    Paint[] paints,
    Stroke[] strokes,
    Shape[] shapes,
    Font[] fonts,
    int[] alignments,
    Composite[] composites,
    RenderAttributes defaults,
    Properties annotation,
    String dataFormat,
    String valueFormat
  ) {
    this(
      colors,
      paints,
      strokes,
      shapes,
      fonts,
      alignments,
      composites,
      defaults,
      annotation,
      dataFormat,
      valueFormat,
      null, // paintScale
      null, // colorScale
      null  // shapeScale
    );
  }

  /**
   * Creates a polymorphic duplicate of this object.
   *
   * @return copy of the object based on the current value
   * @see #dup()
   */
  public Dupable dup() {
    // The duplicate keeps the same defaults and shares the annotation and scale objects with this
    // one.
    return (Dupable)new DataRenderAttributes(this);
  }

  /**
   * Translates this attributes into an XML representation.
   *
   * @param xml buffer used to gather the XML
   * @see LineRenderAttributes#toString(StringBuffer)
  */
//@ OVERRIDE
  protected void toString(StringBuffer xml) {
    // The local attributes are written before the superclass's attributes. The '>' appended
    // further down depends on the element's start tag still being open when the superclass
    // returns.
    xml.append(Strings.toXML("dataFormat", M_dataFormat));
    xml.append(Strings.toXML("valueFormat", M_valueFormat));
    if (null != M_lineSmoothness) {
      xml.append(Strings.toXML("lineSmoothness",
        "" + M_lineSmoothness.intValue(), false));
    }
    super.toString(xml);
    // The scale text is gathered first so it can follow the annotation as child content. It goes
    // into the element only when there is an annotation or a scale.
    StringBuffer scaleAttr = new StringBuffer();
    if (null != M_paintScale) {
      scaleAttr.append(M_paintScale.toString());
    }
    if (null != M_colorScale) {
      scaleAttr.append(M_colorScale.toString());
    }
    if (null != M_shapeScale) {
      scaleAttr.append(M_shapeScale.toString());
    }
    // An empty Properties is treated the same as null. With no annotation and no scale, nothing
    // follows the attributes, and this method never closes the start tag.
    if ((null != M_annotation) && (M_annotation.size() > 0)) {
      xml.append(">");
      // Only href becomes an attribute of the annotation element. alt becomes a text child, and
      // every other name becomes an attr child.
      xml.append("<annotation");
      if (M_annotation.containsKey("href")) {
        xml.append(Strings.toXML("href", M_annotation.getProperty("href")));
      }
      // Gather the nested content: alt text and the other attributes
      StringBuffer xmlAnnotation = new StringBuffer();
      if (M_annotation.containsKey("alt")) {
        xmlAnnotation.append("<text>");
        xmlAnnotation.append(Strings.toXML(M_annotation.getProperty("alt")));
        xmlAnnotation.append("</text>");
      }
      // propertyNames also lists keys from the Properties object's own default list.
      for (Enumeration e = M_annotation.propertyNames();e.hasMoreElements();) {
        String propertyName = (String)e.nextElement();
        // href and alt are left out here because they were already written above as the attribute
        // and the text child.
        if (!("href".equals(propertyName) || ("alt".equals(propertyName)))) {
          xmlAnnotation.append("<attr");
          xmlAnnotation.append(Strings.toXML("name", propertyName));
          xmlAnnotation.append(Strings.toXML("value",
            M_annotation.getProperty(propertyName)));
          xmlAnnotation.append("/>");
        }
      }
      // When there is neither alt nor any other name, the annotation element closes itself.
      if (xmlAnnotation.length() > 0) {
        xml.append(">");
        xml.append(xmlAnnotation.toString());
        xml.append("</annotation>");
      }
      else {
        xml.append("/>");
      }
      if (scaleAttr.length() > 0) {
        xml.append(scaleAttr.toString());
      }
    }
    else if (scaleAttr.length() > 0) {
      xml.append(">");
      xml.append(scaleAttr.toString());
    }
  }

  /**
   * Returns the annotations associated with this attributes.
   *
   * @return annotation; may be null
   * @see #getAnnotationAttributes(boolean)
   * @see #getAnnotationNames()
   * @see #getAnnotationValue(String)
   * @see #setAnnotationAttributes(Properties)
   * @see #setAnnotationNameValue(String,String)
   */
  public Properties getAnnotationAttributes() {
    return getAnnotationAttributes(true);
  }

  /**
   * Returns the annotations associated with this attributes.
   *
   * @param defaults if true look in the defaults if the attribute is not set locally.
   * @return annotation; may be null
   * @see #getAnnotationNames()
   * @see #getAnnotationValue(String)
   * @see #setAnnotationAttributes(Properties)
   * @see #setAnnotationNameValue(String,String)
   */
  public Properties getAnnotationAttributes(boolean defaults) {
    // With false, the live local Properties is returned and may be null. With true, a new merged
    // Properties is built every call, so changing it does not change this object.
    if (!defaults) {
      return M_annotation;
    }
    // An empty set of names gives null, not an empty Properties.
    Set names = getAnnotationNames();
    if (null == names || 0 == names.size()) {
      return null;
    }
    Properties res = new Properties();
    Iterator it = names.iterator();
    while (it.hasNext()) {
      String name = (String)it.next();
      // getAnnotationValue checks the local value first, so a local value wins over the same name
      // in the defaults.
      String value = getAnnotationValue(name);
      res.setProperty(name, value);
    }
    return res;
  }

  /**
   * Returns the names of the annotations associated with
   * this attributes.
   *
   * @return set of names of annotations
   * @see #getAnnotationAttributes()
   * @see #getAnnotationValue(String)
   */
  public HashSet getAnnotationNames() {
    // This collects the union of the local names and the names along the whole defaults chain; a
    // name found in both appears once. The chain is walked by recursion, so the defaults must not
    // form a cycle.
    HashSet annotationNames = new HashSet();
    if ((null != M_annotation) && (M_annotation.size() > 0)) {
      for (Enumeration e = M_annotation.propertyNames();
        e.hasMoreElements();
        ) {
        annotationNames.add(e.nextElement());
      }
    }
    // Defaults that are only a RenderAttributes add no names.
    if ((null != M_defaults) && (M_defaults instanceof DataRenderAttributes)) {
      HashSet defaultAnnotationNames =
        ((DataRenderAttributes)M_defaults).getAnnotationNames();
      for (Iterator i = defaultAnnotationNames.iterator();
        i.hasNext();
        ) {
        annotationNames.add(i.next());
      }
    }
    return annotationNames;
  }

  /**
   * Returns the value of the designated annotation
   * associated with the attributes.
   *
   * @param   name    name of annotation
   * @return  the corresponding annotation value; may be null
   * @see #getAnnotationAttributes()
   * @see #getAnnotationNames()
   * @see #getValueFormat()
   */
  public String getAnnotationValue(String name) {
    // A null name is answered before the lookup, because a Hashtable lookup with a null key throws
    // NullPointerException.
    if (null == name) {
      return null;
    }
    // containsKey decides, so a name present locally hides the same name in the defaults.
    // containsKey does not look in the Properties object's own default list.
    if ((null != M_annotation) && M_annotation.containsKey(name)) {
      return M_annotation.getProperty(name);
    }
    else if ((null != M_defaults)
      && (M_defaults instanceof DataRenderAttributes)
    ) {
      return ((DataRenderAttributes)M_defaults).getAnnotationValue(name);
    }
    return null;
  }

  /**
   * Returns the Scale associated with the attribute.
   *
   * @return scale shape associated with this attribute;
   *         null returned if not defined
   * @see #getColorScale(boolean)
   * @see #setColorScale(PaintScale)
   */
  public PaintScale getColorScale() {
    return getColorScale(true);
  }

  /**
   * Returns the Scale associated with the attribute.
   *
   * @param defaults if true look in the defaults if the scale is not set locally.
   * @return scale shape associated with this attribute;
   *         null returned if not defined
   * @see #setColorScale(PaintScale)
   */
  public PaintScale getColorScale(boolean defaults) {
    // A local scale wins. The recursive call always passes true, so once this object defers, the
    // whole chain is searched. With false, only the local value is returned.
    PaintScale colorScale = M_colorScale;
    if (colorScale == null) {
      if (defaults && M_defaults != null && M_defaults instanceof
          DataRenderAttributes) {
        colorScale =
            ((DataRenderAttributes) M_defaults).getColorScale(true);
      }
    }
    return colorScale;
  }

  /**
   * Returns the value of the attribute associated with the format of the data.
   *
   * @return value shape associated with this attribute; null if not defined
   * @see #getValueFormat()
   */
  public String getDataFormat() {
    // Any non-null local value hides the defaults. Set it to null to inherit again.
    if (null != M_dataFormat) {
      return M_dataFormat;
    }
    else if ((null != M_defaults) && (M_defaults instanceof DataRenderAttributes)) {
      return ((DataRenderAttributes)M_defaults).getDataFormat();
    }
    return null;
  }

  /**
   * Returns the degree to which the data should be line smoothed.
   *
   * @return value associated with this attribute; null if not defined
   * @see #getDataFormat()
   */
  public Integer getLineSmoothness() {
    // A local 0 stops the lookup, so setting 0 forces straight lines even under a parent that
    // smooths. Null inherits the parent's value.
    if (null != M_lineSmoothness) {
      return M_lineSmoothness;
    }
    else if ((null != M_defaults) && (M_defaults instanceof DataRenderAttributes)) {
      return ((DataRenderAttributes)M_defaults).getLineSmoothness();
    }
    return null;
  }

  /**
   * Returns the Scale associated with the attribute.
   *
   * @return scale shape associated with this attribute;
   *         null returned if not defined
   * @see #getPaintScale(boolean)
   * @see #setPaintScale(PaintScale)
   */
  public PaintScale getPaintScale() {
    return getPaintScale(true);
  }

  /**
   * Returns the Scale associated with the attribute.
   *
   * @param defaults if true look in the defaults if the scale is not set locally.
   * @return scale shape associated with this attribute;
   *         null returned if not defined
   * @see #setPaintScale(PaintScale)
   */
  public PaintScale getPaintScale(boolean defaults) {
    PaintScale paintScale = M_paintScale;
    if (paintScale == null) {
      if (defaults && M_defaults != null && M_defaults instanceof
          DataRenderAttributes) {
        paintScale =
            ((DataRenderAttributes) M_defaults).getPaintScale(true);
      }
    }
    return paintScale;
  }

  /**
   * Returns the Scale associated with the attribute.
   *
   * @return scale shape associated with this attribute;
   *         null returned if not defined
   * @see #getShapeScale(boolean)
   * @see #setShapeScale(ShapeScale)
   */
  public ShapeScale getShapeScale() {
    return getShapeScale(true);
  }

  /**
   * Returns the Scale associated with the attribute.
   *
   * @param defaults if true look in the defaults if the scale is not set locally.
   * @return scale shape associated with this attribute;
   *         null returned if not defined
   * @see #setShapeScale(ShapeScale)
   */
  public ShapeScale getShapeScale(boolean defaults) {
    ShapeScale shapeScale = M_shapeScale;
    if (shapeScale == null) {
      if (defaults && M_defaults != null && M_defaults instanceof
          DataRenderAttributes) {
        shapeScale =
            ((DataRenderAttributes) M_defaults).getShapeScale(true);
      }
    }
    return shapeScale;
  }

  /**
   * Returns the value of the attribute associated with the value of the data.
   *
   * @return value shape associated with this attribute; null if not defined
   * @see #getDataFormat()
   */
  public String getValueFormat() {
    if (null != M_valueFormat) {
      return M_valueFormat;
    }
    else if ((null != M_defaults) && (M_defaults instanceof DataRenderAttributes)) {
      return ((DataRenderAttributes)M_defaults).getValueFormat();
    }
    return null;
  }

  /**
   * Sets the annotation attributes.
   *
   * @param   annotation  annotation used for the object
   * @see #getAnnotationAttributes()
   * @see #setAnnotationNameValue(String, String)
   */
  public void setAnnotationAttributes(Properties annotation) {
    // The Properties is kept by reference, not copied. Null clears the local annotations, so
    // lookups fall back to the defaults.
    M_annotation = annotation;
  }

  /**
   * Adds or modifies the name/value pair representing an
   * annotation associated with the attributes.
   *
   * @param name name of annotation
   * @param value corresponding value of annotation
   * @see #setAnnotationAttributes(Properties)
   */
  public void setAnnotationNameValue(String name, String value) {
    // If name or value is null, the call does nothing; Properties.setProperty would throw
    // NullPointerException on a null key or value.
    if ((name != null) && (value != null)) {
      // The Properties is created only when first needed. If it is shared with a copy, the new
      // pair shows up in both.
      if (null == M_annotation) {
        M_annotation = new Properties();
      }
      M_annotation.setProperty(name, value);
    }
  }

  /**
   * Sets the scale used for colormap cbvi files.
   *
   * @param colorScale a scale for the paint
   * @see #getColorScale()
   * @see #setPaintScale(PaintScale)
   */
  public void setColorScale(PaintScale colorScale) {
    M_colorScale = colorScale;
  }

  /**
   * Sets the data format associated with the attributes.
   *
   * @param dataFormat data format to be associated with the attributes
   * @see #getDataFormat()
   * @see #getValueFormat()
   */
  public void setDataFormat(String dataFormat) {
    M_dataFormat = dataFormat;
  }

  /**
   * Sets the degree to which the data should be smoothed. Smoothed
   * lines are interpolated with cubics.
   *
   * @param smoothness the degree to which the line should be smoothed.
   *                   Zero means straight lines. Anything greater
   *                   means an increase in number of steps used in
   *                   calculating the cubics for smoothing.
   * @see #getLineSmoothness()
   */
  public void setLineSmoothness(Integer smoothness) {
    M_lineSmoothness = smoothness;
  }

  /**
   * Sets the scale used for pains.
   *
   * @param paintScale a scale for the paint
   * @see #getPaintScale()
   * @see #setColorScale(PaintScale)
   */
  public void setPaintScale(PaintScale paintScale) {
    // Passing null makes getPaintScale() fall back to the defaults.
    M_paintScale = paintScale;
  }

  /**
   * Sets the scale used for shapes.
   *
   * @param shapeScale a scale for the shape
   * @see #getShapeScale()
   */
  public void setShapeScale(ShapeScale shapeScale) {
    M_shapeScale = shapeScale;
  }

  /**
   * Sets the value format associated with the attributes.
   *
   * @param valueFormat value format to be associated with the attributes
   * @see #getValueFormat()
   * @see #getDataFormat()
   */
  public void setValueFormat(String valueFormat) {
    M_valueFormat = valueFormat;
  }
}
