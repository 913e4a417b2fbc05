package com.nortatix.graphics.chart;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.graphics.BoxModelAttributes;
import com.nortatix.graphics.RenderAttributes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class represents the legend attributes.
 * This class allow custom margins and gap control.
 */
public class LegendAttributes implements Dupable, Serializable {


  /**
   * Render attributes used to draw the legend.
   */
  protected LegendRenderAttributes M_render;

  /**
   * Gap distance between the legend and the backround.
   * This value override the background gap.
   */
  protected Number M_gap;

  /**
   * Label offset.
   * This value override the background label offset.
   */
  protected Number    M_labelOffset;

  /**
   * Margins distance between the legend and the background.
   * This value override the background margins.
   */
  protected BoxModelAttributes  M_margins;

  /**
   * Legend orientation.
   */
  protected int  M_orientation;


  /**
   * Null means not set; isHiddenDefault reads null as not hidden.
   */
  protected Boolean   M_hidden;
  protected String    M_legendType;
  /**
   * Width and height are set only through their setters or the copy constructor.
   */
  protected Number M_width;
  protected Number M_height;



  /**
   * Default constructor.
   */
  public LegendAttributes() {
    // Only this constructor creates render attributes. The others keep whatever render is passed,
    // null included.
    M_render = new LegendRenderAttributes();
  }


  /**
   * Copy constructor.
   *
   */
  public LegendAttributes(LegendAttributes la) {
    // A null source leaves every field unset and the render attributes null, unlike the default
    // constructor.
    if(la != null) {
      M_gap         = la.M_gap;
      M_hidden      = la.M_hidden;
      M_labelOffset = la.M_labelOffset;
      M_orientation = la.M_orientation;
      // Margins and render attributes are duplicated, so edits on the copy do not reach the
      // source. The remaining fields are copied by reference.
      M_margins     = la.M_margins != null ?(BoxModelAttributes) la.M_margins.dup() : null;
      M_render      = la.M_render != null ? (LegendRenderAttributes) la.M_render.dup() : null;
      M_legendType  = la.M_legendType;
      M_width       = la.M_width; 
      M_height      = la.M_height;
    }
  }



  /**
   * Magnum constructor.
   *
   */
  public LegendAttributes(String legendType, LegendRenderAttributes render, Number gap,  BoxModelAttributes  margins, Boolean hidden) {
    // Orientation defaults to 0, which toString omits, and the label offset defaults to null.
    this(legendType, render, gap, margins, hidden, 0, null);
  }

  /**
   * Magnum constructor.
   *
   */
  public LegendAttributes(String legendType, LegendRenderAttributes render, Number gap,  BoxModelAttributes  margins, Boolean hidden, int orientation, Number labelOffset) {
    M_legendType  = legendType;
    M_render      = render;
    M_gap         = gap;
    M_margins     = margins;
    M_hidden      = hidden;
    M_orientation = orientation;
    M_labelOffset = labelOffset;
   
  }



  /**
   * Duplicate the current object.
   *
   */
  public Dupable dup() {
    return new LegendAttributes(this);
  }


  /**
   * Equality tester.
   *
   */
  public boolean equals(Object object) {
    if(!(object instanceof LegendAttributes)) return false;
    LegendAttributes la = (LegendAttributes)object;
    // Every field must match, orientation included.
    return
      Compare.equals(  M_gap,         la.M_gap)          &&
      Compare.equals(  M_hidden,      la.M_hidden)       &&
      Compare.equals(  M_height,      la.M_height)       &&
      Compare.equals(  M_margins,     la.M_margins)      &&
      Compare.equals(  M_render,      la.M_render)       &&
      Compare.equals(  M_legendType,  la.M_legendType)   &&
      Compare.equals(  M_labelOffset, la.M_labelOffset)  &&
      Compare.equals(  M_width,       la.M_width)        &&
      M_orientation ==  la.M_orientation;
  }


  /**
   * Print the legend attributes as XML.
   */
  public String toString() {
    StringBuffer xml = new StringBuffer();
    xml.append("<legend ");
    xml.append(Strings.toXML("gap",         M_gap,   false));
    xml.append(Strings.toXML("height",      M_height,   false));

    xml.append(Strings.toXML("hidden",      M_hidden,   false));
    xml.append(Strings.toXML("labelOffset", M_labelOffset, false));
    xml.append(Strings.toXML("legendType",  M_legendType,   false));
    xml.append(Strings.toXML("width",       M_width,   false));

    // Margins and render output go after the attributes and before the closing "/>". Either one is
    // skipped when null.
    if(M_margins != null) xml.append(M_margins.toString());

    if(M_render != null) xml.append(M_render.toString());

    // Orientation 0 is left out of the output.
    if(M_orientation != 0) xml.append(Strings.toXML("orientation",   RenderAttributes.toAlignment(M_orientation)));

    xml.append("/>");
    return xml.toString();
  }


  /**
   * Get the gap.
   */
  public Number getGap() {
    return M_gap;
  }


  /**
   * Get the label offset.
   */
  public Number getLabelOffset() {
    return M_labelOffset;
  }


  /**
   * Get the label offset.
   */
  public float getLabelOffset(float defaultOffset) {
    // A null offset yields the caller's default, so callers need no null check.
    return M_labelOffset != null ? M_labelOffset.floatValue() : defaultOffset;
  }


  /**
   * Get the height.
   */
  public Number getHeight() {
    return M_height;
  }


  /**
   * Get the legend type.
   */
  public String getLegendType() {
    return M_legendType;
  }

  /**
   * Get the legend margins.
   */
  public BoxModelAttributes getMargins() {
    return M_margins;
  }

  /**
   * Get the orientation.
   */
  public int getOrientation() {
    return M_orientation;
  }


  /**
   * Get the render attributes.
   */
  public LegendRenderAttributes getRender() {
    return M_render;
  }


  /**
   * Is hidden.
   */
  public Boolean isHidden() {
    return M_hidden;
  }


  /**
   * Is hidden.
   */
  public boolean isHiddenDefault() {
    Boolean hidden = isHidden();
    // Null, meaning unset, counts as visible.
    return hidden != null ? hidden.booleanValue() : false;
  }


  /**
   * Get the width.
   */
  public Number getWidth() {
    return M_width;
  }


  /**
   * Set the gap.
   */
  public void setGap(Number gap) {
    M_gap = gap;
  }


  /**
   * Set the height.
   */
  public void setHeight(Number height) {
    M_height = height;
  }


  /**
   * Set hidden.
   */
  public void setHidden(Boolean hidden) {
    M_hidden = hidden;
  }


  /**
   * Set the label offset.
   */
  public void setLabelOffset(float labelOffset) {
    // Boxes the value so it is stored the same way as through the Number setter.
    setLabelOffset(new Float(labelOffset));
  }


  /**
   * Set the label offset.
   */
  public void setLabelOffset(Number labelOffset) {
    M_labelOffset = labelOffset;
  }


  /**
   * Set the orientation.
   */
  public void setOrientation(int orientation) {
    M_orientation = orientation;
  }


  /**
   * Set the margins.
   */
  public void setMargins(BoxModelAttributes  margins) {
    M_margins = margins;
  }


  /**
   * Set the width.
   */
  public void setWidth(Number width) {
    M_width = width;
  }


  /**
   * Read the object from the supplied stream.
   *
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Fields must be read in exactly the order writeObject writes them. Reordering either side
    // breaks streams already written.
    M_gap         = (Number) in.readObject();
    M_hidden      = (Boolean) in.readObject();
    M_legendType  = (String) in.readObject();
    M_margins     = (BoxModelAttributes) in.readObject();
    M_render      = (LegendRenderAttributes) in.readObject();
    M_width       = (Number) in.readObject();
    M_height      = (Number) in.readObject();
    M_labelOffset = (Number) in.readObject();
    M_orientation = in.readInt();
  }


  /**
   * Save the object to the supplied stream.
   *
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // The order of these writes defines the stream layout that readObject reads back.
    out.writeObject(M_gap);
    out.writeObject(M_hidden);
    out.writeObject(M_legendType);
    out.writeObject(M_margins);
    out.writeObject(M_render);
    out.writeObject(M_width);
    out.writeObject(M_height);
    out.writeObject(M_labelOffset);
    out.writeInt(M_orientation);
  }


}
