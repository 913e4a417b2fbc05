package com.nortatix.graphics.data;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * StretchedPaint supports the use of stretchable textures.
 * The part of the image inside M_area is stretched (or cycled) to fill
 * the device bounds, while the parts outside it are kept as they are.
 */
public class StretchedPaint implements Paint {
  /**
   * Source image whose pixels are copied or stretched into the painted area.
   */
  protected BufferedImage M_image;

  /**
   * The area of the image that is stretched or cycled.
   */
  protected Rectangle M_area;

  /**
   * Whether the stretched area should be cycled instead of stretched.
   */
  protected boolean M_cyclic;

  protected int M_buttonMode;

  public StretchedPaint(BufferedImage image, 
                         Rectangle area,
                         int buttonMode,
                         boolean cyclic)
  {
    M_image = image;
    M_area = area;
    M_buttonMode = buttonMode;
    M_cyclic = cyclic;
  }

  /**
   * Creates and returns a context used to generate the 
   * color pattern.
   */
  public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
    // A new context is built per call, because it depends on the device bounds being filled.
    return new StretchedPaintContext(M_image, M_area, M_buttonMode, M_cyclic, deviceBounds);
  }

  /**
   * Returns the transparency mode for this StretchedPaint.
   */
  public int getTransparency() {
    // Transparency follows the image's color model, which the context also uses for its output.
    return(M_image.getColorModel().getTransparency());
  }

}
