package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.InvalidDataException;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * The StretchedTextureData specifies data representation for a stretchable texture.
 */
public class StretchedTextureData extends TextureData implements Dupable {
  private int M_buttonMode;

  /**
   * The margins of the image that are not stretched, in pixels:
   * [left, right, top, bottom]
   */
  private int[] M_margins;

  /**
   * The original image width
   */
  protected int M_width;

  /**
   * The original image height
   */
  protected int M_height;

  /**
   * The margins array is copied, so the duplicate does not share it with td.
   */
  public StretchedTextureData(StretchedTextureData td, boolean deep) {
    super(td, deep);
    M_buttonMode = td.M_buttonMode;
    if(td.M_margins != null) {
      M_margins = new int[td.M_margins.length];
      for(int k=0;k<td.M_margins.length;k++) {
        M_margins[k] = td.M_margins[k];
      }
    }
    M_width = td.M_width;
    M_height = td.M_height;
  }

  public StretchedTextureData(PaintType type, String imageSource, Boolean cyclic, Integer buttonMode, int[] margins)
    throws InvalidDataException 
  {
    super(type, imageSource, 0, 0, cyclic.booleanValue(), null);
    M_buttonMode = buttonMode;
    M_margins = margins;
    // Without an image, width and height stay 0.
    if(M_image != null) { // image may be missing
      M_width = M_image.getWidth();
      M_height = M_image.getHeight();
    }
  }

  /**
   * Creates and returns a context used to generate the 
   * color pattern.
   */
  public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
    // Without an image there is nothing to stretch; TextureData then paints nothing.
    if(M_image == null) {
      return(super.createContext(cm, deviceBounds, userBounds, xform, hints));
    }
    // The paint is built once and reused, so later margin or image changes do not affect it.
    if(M_paint == null) {
      int stretchStartX, stretchEndX;
      if(M_margins != null && M_margins.length >= 2) {
        // Margin order is left, right, top, bottom. An array of 2 or 3 values sets only the
        // horizontal margins.
        stretchStartX = (int)(M_margins[0]);
        stretchEndX = (int)(M_margins[1]);
      } else {
        // without margins only the middle column is stretched
        stretchStartX = (int)(M_image.getWidth()/2);
        stretchEndX = (int)(M_image.getWidth()-stretchStartX-1); 
      }
      int stretchWidth = M_image.getWidth()-stretchStartX-stretchEndX;
      int stretchStartY, stretchEndY;
      if(M_margins != null && M_margins.length >= 4) {
        stretchStartY =  (int)(M_margins[2]);
        stretchEndY =  (int)(M_margins[3]);
       } else {
        stretchStartY = (int)(M_image.getHeight()/2); 
        stretchEndY = (int)(M_image.getHeight()-stretchStartY-1);
      }
      int stretchHeight = M_image.getHeight()-stretchStartY-stretchEndY;
      M_paint = new StretchedPaint(M_image, 
                              new Rectangle(stretchStartX,
                                            stretchStartY,
                                            stretchWidth,
                                            stretchHeight),
                              M_buttonMode,
                              M_cyclic);
    }
    return(M_paint.createContext(cm, deviceBounds, userBounds, xform, hints));
  } // end createContext

  /**
   * Returns a (deep) duplicate of this.
   */
  public Dupable dup() {
    // Always deep, including a fresh copy of the margins.
    return(new StretchedTextureData(this, true));
  } // end dup

  public void setWidth(int width) {
    M_width = width;
  } // end setWidth

  public int getWidth() {
    return M_width;
  } // end getWidth

  public void setHeight(int height) {
    M_height = height;
  } // end setHeight

  public int getHeight() {
    return M_height;
  } // end getHeight

  public int getButtonMode() {
    return M_buttonMode;
  } // end getButtonMode

  /**
   * Returns the stored array itself, so changes to it affect this texture.
   */
  public int[] getMargins() {
    return M_margins;
  } // end getMargins

}
