package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.data.PaintParameters;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * An PlotRenderAttributes instance provides common attributes for modifying
 * chart data.  In addition, an PlotRenderAttributes instance can refer to
 * default settings.  If a particular attribute is undefined, its default
 * value is obtained from its default settings
 */

public class PlotRenderAttributes extends DataRenderAttributes
{

  /**
   * A map of ChannelAttributes (of PlotRenderAttributes) keyed to their channel IDs. Type = Map(String, ChannelAttributes)
   */
  protected Map M_channelAttributes = new HashMap();

  /**
   * A null value here defers to the defaults; see the getters.
   */
  protected Color M_maxColor, M_maxPaint, M_minColor, M_minPaint;

  protected Float M_maxSize, M_minSize;

  /**
   * The default minimum scaling size multiplier.
   */
  public static final float DEFAULTMINSIZE = 0.5f;

  /**
   * The default maximum scaling size multiplier.
   */
  public static final float DEFAULTMAXSIZE = 2.0f;

  protected Boolean M_enclose;

  public static final boolean DEBUG = false;

  public PlotRenderAttributes() {
  }

  public PlotRenderAttributes(PlotRenderAttributes pra)
  {
    // The copy inherits the same defaults object as the source, whatever its type: with a null
    // here, RenderAttributes keeps the source's defaults.
    this(pra, (pra != null && pra.M_defaults instanceof PlotRenderAttributes ? (PlotRenderAttributes) pra.M_defaults : null ));
  }


  public PlotRenderAttributes(PlotRenderAttributes pra, PlotRenderAttributes defaults)
  {
    super(pra, defaults);

    if (pra != null)
    {
      M_maxColor = pra.M_maxColor;
      M_maxPaint = pra.M_maxPaint;

      M_maxSize = pra.M_maxSize;

      M_minColor = pra.M_minColor;
      M_minPaint = pra.M_minPaint;

      M_minSize = pra.M_minSize;

      M_enclose = pra.M_enclose;

      // Each channel is duplicated through Dupable, so the copy and the source never share
      // ChannelAttributes. Every value in the map must implement Dupable.
      Iterator iter = pra.M_channelAttributes.keySet().iterator();
      Object key, val;

      while (iter.hasNext())
      {
        key = iter.next();
        val = ((Dupable) pra.M_channelAttributes.get(key)).dup();
        M_channelAttributes.put(key, val);
      }
    }
  }


  /**
   * Construct a PlotRenderAttributes given the standard listTemp of
   * drawing attributes: color (fill), paint (draw), stroke, shape, font,
   * alignment, defaults settings, annotation, data format, and value
   * format.
   */
  public PlotRenderAttributes(Paint color, Paint paint,
                                Stroke stroke, Shape shape,
                                Font font, int alignment,
                                Composite composite,
                                com.nortatix.graphics.RenderAttributes defaults,
                                Properties annotation,
                                String dataFormat, String valueFormat) {
    this(color, paint, stroke, shape,
          font, alignment, composite,
          defaults, annotation, dataFormat, valueFormat,
          null, null, null, null, null, null, null);
    M_channelAttributes = new HashMap();
  }

  /**
   * Construct an PlotRenderAttributes given the standard listTemp of an array
   * of drawing attributes: colors, colormap, strokes, shapes, fonts,
   * alignments, defaults settings, annotation, data format, and
   * value format.
   */
  public PlotRenderAttributes(Paint[] colors, Paint[] paints,
                                Stroke[] strokes, Shape[] shapes,
                                Font[] fonts, int[] alignments,
                                Composite[] composites,
                                com.nortatix.graphics.RenderAttributes defaults,
                                Properties annotation,
                                String dataFormat, String valueFormat) {
    this(colors, paints, strokes, shapes,
          fonts, alignments, composites,
          defaults, annotation, dataFormat, valueFormat,
          null, null, null, null, null, null, null);
    M_channelAttributes = new HashMap();
  }


  /**
   * Construct an PlotRenderAttributes given the standard listTemp of
   * drawing attributes: color (fill), paint (draw), stroke, shape, font,
   * alignment, defaults settings, annotation, data format, and value
   * format.
   */
  public PlotRenderAttributes(Paint color, Paint paint,
                                      Stroke stroke, Shape shape,
                                      Font font, int alignment,
                                      Composite composite,
                                      com.nortatix.graphics.RenderAttributes defaults,
                                      Properties annotation,
                                      String dataFormat, String valueFormat,
                                      Color minColor, Color maxColor,
                                      Color minPaint, Color maxPaint,
                                      Float minSize, Float maxSize,
                                      Boolean enclose) {
    super(color, paint,
          stroke, shape,
          font, alignment, composite,
          defaults, annotation, dataFormat, valueFormat);

    M_minColor = minColor;
    M_maxColor = maxColor;

    M_minPaint = minPaint;
    M_maxPaint = maxPaint;

    M_minSize = minSize;
    M_maxSize = maxSize;

    M_enclose = enclose;
  }


  /**
   * Construct an PlotRenderAttributes given the standard listTemp of an array
   * of drawing attributes: colors, colormap, strokes, shapes, fonts,
   * alignments, defaults settings, annotation, data format, and
   * value format.
   */
  public PlotRenderAttributes(Paint[] colors, Paint[] paints,
                                      Stroke[] strokes, Shape[] shapes,
                                      Font[] fonts, int[] alignments,
                                      Composite[] composites,
                                      com.nortatix.graphics.RenderAttributes defaults,
                                      Properties annotation,
                                      String dataFormat, String valueFormat,
                                      Color minColor, Color maxColor,
                                      Color minPaint, Color maxPaint,
                                      Float minSize, Float maxSize,
                                      Boolean enclose) {
    super(colors, paints,
          strokes, shapes,
          fonts, alignments, composites,
          defaults, annotation, dataFormat, valueFormat);

    M_minColor = minColor;
    M_maxColor = maxColor;

    M_minPaint = minPaint;
    M_maxPaint = maxPaint;

    M_minSize = minSize;
    M_maxSize = maxSize;

    M_enclose = enclose;
  }

  public Dupable dup()
  {
    return new PlotRenderAttributes(this);
  }


  public String toString()
  {
    StringBuffer xml = new StringBuffer();
    xml.append(Strings.toXML("minSize", M_minSize, false));
    xml.append(Strings.toXML("maxSize", M_maxSize, false));
    xml.append(Strings.toXML("enclose", M_enclose));

    xml.append(Strings.toXML("minColor", M_minColor != null ? new PaintParameters(M_minColor) : null));
    xml.append(Strings.toXML("maxColor", M_maxColor != null ? new PaintParameters(M_maxColor) : null));
    xml.append(Strings.toXML("minPaint", M_minPaint != null ? new PaintParameters(M_minPaint) : null));
    xml.append(Strings.toXML("maxPaint", M_maxPaint != null ? new PaintParameters(M_maxPaint) : null));

    toString(xml);

    boolean anyAnnotations = (M_annotation != null && M_annotation.size() > 0);
    boolean anyScales = false;

    if (M_paintScale != null)
    {
      List stringPoints = M_paintScale.getStringPoints();

      if (stringPoints.size() > 0)
      {
        anyScales = true;
      }
    }

    if (!anyScales && M_colorScale != null)
    {
      List stringPoints = M_colorScale.getStringPoints();

      if (stringPoints.size() > 0)
      {
        anyScales = true;
      }
    }

    if (!anyScales && M_shapeScale != null)
    {
      List stringPoints = M_shapeScale.getStringPoints();

      if (stringPoints.size() > 0)
      {
        anyScales = true;
      }
    }

    StringBuffer channelAttr = new StringBuffer();
    Iterator i = M_channelAttributes.values().iterator();
    Object next;
    while(i.hasNext()) {
      next = i.next();
      if(next != null) {
        channelAttr.append(next.toString());
      }
      else {
        channelAttr.append(next);
      }
    }

    // With no attributes the tag is opened plainly and holds only channel children. The whole
    // result is the empty string when there are none.
    if (xml.length() == 0)
    {
      if (channelAttr.length() == 0)
      {
        return "";
      }

      return "<plot>" + channelAttr +"</plot>";
    }

    if (channelAttr.length() == 0)
    {
      if (anyAnnotations || anyScales)
      {
        // No '>' is added here, so this relies on toString(xml) having already closed the start
        // tag and written the annotation or scale elements. The same holds for the branch that
        // appends channel children.
        return "<plot" + xml + "</plot>";
      }

      return "<plot" + xml + "/>";
    }

    if (anyAnnotations || anyScales)
    {
      return "<plot" + xml + channelAttr + "</plot>";
    }

    // Only here is the start tag closed locally, because attributes exist but nothing else wrote
    // child content.
    return "<plot" + xml + ">" + channelAttr + "</plot>";
  }


  public Color getMaxColor()
  {
    Color maxColor = M_maxColor;

    // Unset values are looked up through the chain of defaults, but only while each link is a
    // PlotRenderAttributes. For example, if this object and its defaults both leave maxColor null,
    // the defaults' own defaults decide. The other getters follow the same rule.
    if (maxColor == null && M_defaults instanceof PlotRenderAttributes)
    {
      maxColor = ((PlotRenderAttributes) M_defaults).getMaxColor();
    }

    return maxColor;
  }

  public Color getMaxPaint()
  {
    Color maxPaint = M_maxPaint;

    if (maxPaint == null && M_defaults instanceof PlotRenderAttributes)
    {
      maxPaint = ((PlotRenderAttributes) M_defaults).getMaxPaint();
    }

    return maxPaint;
  }

  public Float getMaxSize()
  {
    Float maxSize = M_maxSize;

    if (maxSize == null && M_defaults instanceof PlotRenderAttributes)
    {
      maxSize = ((PlotRenderAttributes) M_defaults).getMaxSize();
    }

    return maxSize;
  }

  public float getMaxSizeDefault()
  {
    Float maxSize = getMaxSize();

    // Falls back to 2.0 only when no object in the defaults chain sets a value.
    return (maxSize != null ? maxSize.floatValue() : DEFAULTMAXSIZE);
  }


  public Color getMinColor()
  {
    Color minColor = M_minColor;

    if (minColor == null && M_defaults instanceof PlotRenderAttributes)
    {
      minColor = ((PlotRenderAttributes) M_defaults).getMinColor();
    }

    return minColor;
  }

  public Color getMinPaint()
  {
    Color minPaint = M_minPaint;

    if (minPaint == null && M_defaults instanceof PlotRenderAttributes)
    {
      minPaint = ((PlotRenderAttributes) M_defaults).getMinPaint();
    }

    return minPaint;
  }

  public Float getMinSize()
  {
    Float minSize = M_minSize;

    if (minSize == null && M_defaults instanceof PlotRenderAttributes)
    {
      minSize = ((PlotRenderAttributes) M_defaults).getMinSize();
    }

    return minSize;
  }

  public float getMinSizeDefault()
  {
    Float minSize = getMinSize();

    // Falls back to 0.5 only when no object in the defaults chain sets a value.
    return (minSize != null ? minSize.floatValue() : DEFAULTMINSIZE);
  }


  public Boolean enclose()
  {
    Boolean enclose = M_enclose;

    if (enclose == null && M_defaults instanceof PlotRenderAttributes)
    {
      enclose = ((PlotRenderAttributes) M_defaults).enclose();
    }

    return enclose;
  }

  public boolean encloseDefault()
  {
    Boolean enclose = enclose();

    // Enclosing is on unless some object in the defaults chain sets it.
    return (enclose != null ? enclose.booleanValue() : true);
  }

  public void setMaxColor(Color maxColor)
  {
    M_maxColor = maxColor;
  }

  public void setMaxPaint(Color maxPaint)
  {
    M_maxPaint = maxPaint;
  }

  public void setMaxSize(Float maxSize)
  {
    M_maxSize = maxSize;
  }

  public void setMinColor(Color minColor)
  {
    M_minColor = minColor;
  }

  public void setMinPaint(Color minPaint)
  {
    M_minPaint = minPaint;
  }

  public void setMinSize(Float minSize)
  {
    M_minSize = minSize;
  }

  public void setEnclose(Boolean enclose)
  {
    M_enclose = enclose;
  }

  /**
   * Uses ChartData.getType() to add ChannelAttributes for the top level and possibly nested subchannels for each Type from ChartData.
   * The Type hierarchy is as follows:
   *   RealType
   *   TextType
   *   ImageType
   *   TupleType:  Contains n RealTypes, TextTypes, and ImageTypes within it.
   *   IsoContourType
   *   MapType
   *   FunctionType
   * Any 'nested' or grouped Types are ONLY TupleTypes in ChartData, so subchannels
   * are recursively detected and added using the TupleType.
   * For any TupleType, its members can be any Type, but ultimately
   * they are one of the terminal Types listed above.  There is always 1 member for
   * each element in the tuple defined by Type instances.
   */
  public void addChannelAttributes(ChartData data) {
    TupleType type = null;
    try {
      // Only InvalidDataException is caught here. The top-level type is expected to be a tuple,
      // and each of its members becomes one top-level channel keyed by its ID.
      type = (TupleType)data.getType();
    } catch(InvalidDataException ide) {
      System.err.println("PlotRenderAttributes:addChannelAttributes():Warning! Type determination failed.");
    }
    if (type == null) {
      return;
    }
    int channels = type.getSize();
    ChannelAttributes channelAttr;
    for(int c = 0; c < channels; c++) {
      // A failure on one member is swallowed, so the remaining channels are still added.
      try {
        Type insideType = type.getType(c);
        if(insideType != null) {
          String id = insideType.getID();
          if(id != null) {
            // An existing channel keeps its own settings; only its type and subchannels are
            // refreshed from the data.
            channelAttr = (ChannelAttributes)M_channelAttributes.get(id);
            if (channelAttr != null) {
              channelAttr.setType(insideType);
              if (insideType instanceof TupleType) {
                addSubChannelAttributes((TupleType)insideType, channelAttr);
              } else {
                // A member that is no longer a tuple must not keep subchannels from an earlier
                // type.
                channelAttr.setSubChannels((ChannelAttributes[])null);
              }
            } else {
              channelAttr = new ChannelAttributes(id, null, null, null, null, null, null, null, insideType);
              if (insideType instanceof TupleType) {
                addSubChannelAttributes((TupleType)insideType, channelAttr);
              }
              M_channelAttributes.put(id, channelAttr);
            }
          }
        }
      } catch(Exception e) {}
    }
  }

  /**
   * Helper method for the top level addChannelAttributes method, allows sub tuples
   * to be added recursively.
   */
  private void addSubChannelAttributes(TupleType tupleType, ChannelAttributes channelAttributes) {
    // Rebuilds the subchannel list from the tuple's members. Existing subchannels are reused by ID
    // and get the new type, and missing ones are created. Any old subchannel whose ID is not among
    // the members is dropped, since the list is replaced.
    if (tupleType != null) {
      int channels = tupleType.getSize();
      ChannelAttributes[] subChannelAttributes = new ChannelAttributes[channels];
      for(int c = 0; c < channels; c++) {
        try {
          Type insideType = tupleType.getType(c);
          if (insideType != null) {
            String insideId = insideType.getID();
            if (insideId != null) {
              ChannelAttributes oneSubChannelAttributes = channelAttributes.getSubChannel(insideId);
              if (oneSubChannelAttributes != null) {
                oneSubChannelAttributes.setType(insideType);
                if (insideType instanceof TupleType) {
                  addSubChannelAttributes((TupleType)insideType, oneSubChannelAttributes);
                } else {
                  oneSubChannelAttributes.setSubChannels((ChannelAttributes[])null);
                }
              } else {
                oneSubChannelAttributes = new ChannelAttributes(insideId, null, null, null, null, null, null, null, insideType);
                if (insideType instanceof TupleType) {
                  addSubChannelAttributes((TupleType)insideType, oneSubChannelAttributes);
                }
              }
              subChannelAttributes[c] = oneSubChannelAttributes;
            }
          }
        } catch(Exception e) {}
      }
      // Compacts out members skipped for a null type, a null ID or an exception, keeping member
      // order. For example, four members where member 2 lacks an ID give three subchannels, from
      // members 0, 1 and 3.
      int filledSubChannels = 0;
      for(int c = 0; c < channels; c++) {
        if (subChannelAttributes[c] != null) {
          filledSubChannels ++;
        }
      }
      ChannelAttributes[] newSubChannelAttributes = new ChannelAttributes[filledSubChannels];
      int nc = 0;
      for(int c = 0; c < channels; c++) {
        if (subChannelAttributes[c] != null) {
          newSubChannelAttributes[nc] = subChannelAttributes[c];
          nc++;
        }
      }
      channelAttributes.setSubChannels(newSubChannelAttributes);

    }
  }

  /**
   * @return Map of ChannelAttributes keyed to their ids.  Only the top level
   * ChannelAttributes are included.
   */
  public Map getChannelAttributes() {
    // Returns the live map, so changes made through it change this object.
    return M_channelAttributes;
  }

  /**
   * Sets the attributes and subattributes to inherit from their corresponding defaults
   * If a ChannelAttributes id exists in the defaults, but not the current attributes, the
   * default is added to the current attributes.
   */
  public void setDefaults(PlotRenderAttributes defaults) {
    // defaults must be non-null. The superclass defaults are set before the channels are merged.
    super.setDefaults(defaults);
    Map defaultChannelAttributes = defaults.getChannelAttributes();
    if (defaultChannelAttributes != null && defaultChannelAttributes.keySet().size() != 0) {
      Set defaultChannelAttributesKeys = defaultChannelAttributes.keySet();
      Iterator defaultCAIterator = defaultChannelAttributesKeys.iterator();
      ChannelAttributes defaultCA;
      ChannelAttributes matchingCA;
      Object currentID;
      while (defaultCAIterator.hasNext()) {
        currentID = defaultCAIterator.next();
        defaultCA = (ChannelAttributes)defaultChannelAttributes.get(currentID);
        matchingCA = (ChannelAttributes)(M_channelAttributes.get(currentID));
        // A channel present only in the defaults is added as an empty channel that inherits
        // everything from the default one. Keys are expected to be String IDs.
        if(matchingCA == null) {
          matchingCA = new ChannelAttributes();
          matchingCA.setID((String)currentID);
          matchingCA.setDefaults(defaultCA);
          M_channelAttributes.put((String)currentID,matchingCA);
        }
        else {
          matchingCA.setDefaults(defaultCA);
        }
        // Subchannels are merged whether or not the channel already existed.
        setSubchannelDefaults(defaultCA, matchingCA);
      }
    }
  }

  /**
   * Helper method for setDefaults(), allows recursive setting of subchannel defaults.
   */
  private void setSubchannelDefaults(ChannelAttributes defaultChannelAttributes, ChannelAttributes currentChannelAttributes) {
    ChannelAttributes[] defaultSubchannels = defaultChannelAttributes.getSubChannels();
    currentChannelAttributes.getSubChannels();
    // When the defaults have no subchannels, the current list is left untouched. Otherwise the
    // result follows the defaults' order and count, and current subchannels whose IDs are absent
    // from the defaults are dropped.
    if (defaultSubchannels != null && defaultSubchannels.length != 0) {
      ChannelAttributes[] newSubChannels = new ChannelAttributes[defaultSubchannels.length];
      ChannelAttributes currentCA;
      ChannelAttributes defaultCA;
      for (int i = 0; i < defaultSubchannels.length; i++) {
        defaultCA = defaultSubchannels[i];
        currentCA = currentChannelAttributes.getSubChannel(defaultCA.getID());
        if(currentCA == null) {
          currentCA = new ChannelAttributes();
          String defaultCAID = defaultCA.getID();
          currentCA.setID(defaultCAID);
          currentCA.setDefaults(defaultCA);
        }
        else {
          currentCA.setDefaults(defaultCA);
        }
        newSubChannels[i] = currentCA;
        // Recursion stops at default subchannels that have no subchannels of their own.
        if (defaultCA.getSubChannels() != null && defaultCA.getSubChannels().length > 0)
          setSubchannelDefaults(defaultCA, currentCA);
      }
      currentChannelAttributes.setSubChannels(newSubChannels);
    }
  }

  /**
   * Adds attributes to attributes currently in use
   */
  public void addChannelAttributes(java.lang.String id, ChannelAttributes atts) {
    // A null id is ignored, and an existing entry with the same id is replaced.
    if (id != null)
      M_channelAttributes.put(id,atts);
  }

  /**
   * Add channel attributes, using the attribute id as the id.
   * @param atts ChannelAttributes to add
   */
  public void addChannelAttributes(ChannelAttributes atts) {
    // atts must be non-null; its own ID is used as the key.
    addChannelAttributes(atts.getID(), atts);
  }

  /**
   * @param id channel id
   * @return true if ChannelAttributes for the specified Id is contained in this PlotRenderAttributes, false otherwise.
   */
  public boolean hasChannelAttributes(String id) {
    if(id == null)
      return false;
    else
      return M_channelAttributes.containsKey(id);
  }

  /**
   * @param id channel id
   * @return the name of the ChannelAttributes for the specified id.
   */
  public String getName(String id) {
    try {
    // A missing id surfaces as an exception from the null lookup and yields null.
    return ((ChannelAttributes)(M_channelAttributes.get(id))).getName();
    } catch(Exception e) {
      return null;
    }
  }

  /**
   * @param id channel id
   * @return true if ChannelAttributes for the specified id have isSeries == true.  False if there is no such ChannelAttributes or if isSeries == false for
   * that ChannelAttributes.
   */
  public boolean isSeries(String id) {
    try {
      // A missing id or a null entry yields false.
      return ((ChannelAttributes)(getChannelAttributes().get(id))).isSeries();
    } catch(Exception e) {
      return false;
    }
  }
}
