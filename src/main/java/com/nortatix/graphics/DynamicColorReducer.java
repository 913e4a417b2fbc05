package com.nortatix.graphics;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/** A color reducer whose palette is built from the colors added to it, for example the pixels of an image.
*/
public abstract class DynamicColorReducer
extends ColorReducer
{
  /** Construct a dynamic color reducer using a 24-bit color mask.
  */
    public DynamicColorReducer ()
    { super (); }

  /** Construct a dynamic color reducer using a custom color mask.
      @param colorMask an integer value represeting the color mask.
  */
    public DynamicColorReducer (int colorMask)
    { super (colorMask); }

        // Abstract methods

  /** Add a color to the palette being built.
      @param argb the 32-bit ARGB color.
  */
    public abstract void addColor (int argb);

  /** Return the number of colors in the palette.
      @return the color count.
  */
    public abstract int getColorCount ();

        // Public methods

  /** Add every pixel of an image, converted to ARGB by the image's color model.
      @param image the image whose colors are added.
  */
    public void addColors (RenderedImage image)
    {
        Raster raster = image.getData ();
        ColorModel cm = image.getColorModel ();
        Object pixel = null;
        int x0 = raster.getMinX ();
        int y0 = raster.getMinY ();

        for (int y = y0; y < y0 + raster.getHeight (); y++)
            for (int x = x0; x < x0 + raster.getWidth (); x++)
            {
                pixel = raster.getDataElements (x, y, pixel);
                addColor (cm.getRGB (pixel));
            }
    }
}
