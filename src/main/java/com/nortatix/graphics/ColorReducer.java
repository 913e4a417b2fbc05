package com.nortatix.graphics;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

/** A image filter that reduces the color palette of an image.  The original image is treated as a (R, G, B) one in which each
    component is an 8-bit quantity.  The filtered image is represented using an indexed color model with an associated color palette.
    The destination image is created with the palette of this reducer (either BYTE_BINARY or BYTE_INDEXED).
*/
public abstract class ColorReducer
implements BufferedImageOp
{
        // Public constants
    
    public static final int COLORMASK_24BITS = -1;             // 24-bit color mask
    /**
     * Alpha is kept, with six bits per channel: 0xFFFCFCFC, equal to getColorMask(6). The 12- and
     * 6-bit masks are getColorMask(4) = 0xFFF0F0F0 and getColorMask(2) = 0xFFC0C0C0.
     */
    public static final int COLORMASK_18BITS = -197380;         // 18-bit color mask
    public static final int COLORMASK_12BITS = -986896;         // 12-bit color mask
    public static final int COLORMASK_6BITS = -4144960;         // 6-bit color mask
    
        // Protected instance variables
    
    protected int M_colorMask;                                  // color mask
    
  /** Construct a color reducer using a 24-bit color mask.
  */
    public ColorReducer ()
    {
        // 0xFFFFFFFF keeps every bit, so quantizing changes nothing until the mask is narrowed.
        M_colorMask = COLORMASK_24BITS;
    }

  /** Construct a color reducer using a custom color mask.
      @param colorMask an integer value represeting the color mask.
  */
    public ColorReducer (int colorMask)
    {
        M_colorMask = colorMask;
    }
    
        // Abstract methods
        
  /** Returns the palette color corresponding to a specified color.
      @param argb the color to match.
      @return the 32-bit RGB palette color corresponding to the color.
  */
    public abstract int getColor (int argb);
    
  /** Return an index into the palette matrix corresponding to a specified color.
      @param argb the color to match.
      @return the color index corresponding to the color.
  */
    public abstract int getIndex (int argb);
    
  /** Return the color palette.
      @return the color palette (implemented with an indexed color model).
  */
    public abstract IndexColorModel getPalette ();

        // Protected methods
  
  /** Converts a number of bits to a byte mask in which the highest numBits bits are set.  For example, ColorReducer.getColorBits (3) will return 11100000.
      @param numBits the number of bits of the color to be used.
      @return an integer representing a bit mask.
  */
    protected static int getColorBits (int numBits)
    { return (~((1 << (8 - numBits)) - 1)) & 0xFF; }
    
        // Zip methods
        
  /** Return the (possibly reduced) palette color corresponding to a specified color.  The color can be reduced by the color mask set.
      @param argb the color to match.
      @param quantize should the color be reduced according to the color mask or not?
      @return the (possibly reduced) palette color corresponding to the color.
  */
    public int getColor (int argb, boolean quantize)
    {
        int color = getColor (argb);
        
        // The mask is applied to the palette color, not to the input, and it covers alpha too.
        if (quantize) color &= M_colorMask;
        
        return color;
    }
    
  /** Return the value of the color mask.  The color mask indicates which bits of each color will be used.
      @return the value of the color mask.
  */
    public int getColorMask ()
    { return M_colorMask; }
    
  /** Return a color mask for a specified number of bits per color element.
      @param numBits the number of bits per color element.
      @return the color mask.
  */
    public static int getColorMask (int numBits)
    {
        int mask = getColorBits (numBits);
        // Alpha is always fully kept. For example, 5 bits gives 0xF8 per channel, so 0xFFF8F8F8.
        return 0xFF000000 | (mask << 16) | (mask << 8) | mask;
    }
   
  /** Return a color mask for a specified number of bits per color element.
      @param redNumBits the number of red bits.
      @param greenNumBits the number of green bits.
      @param blueNumBits the number of blue bits.
      @return the color mask.
  */
    public static int getColorMask (int redNumBits, int greenNumBits, int blueNumBits)
    {
        int redmask = getColorBits (redNumBits);
        int greenmask = getColorBits (greenNumBits);
        int bluemask = getColorBits (blueNumBits);
        
        // For example, (5, 6, 5) gives 0xFFF8FCF8.
        return 0xFF000000 | (redmask << 16) | (greenmask << 8) | bluemask;
    }
    
  /** Set the number of bits to be used for the alpha channel.  Set them to 0 to ignore the channel.
      @param numBits the number of bits to be used.
  */
    public void setAlphaBits (int numBits)
    { setAlphaMask (getColorBits (numBits)); }
    
  /** Set the mask to be used for the alpha channel.  Set it to 0 to ignore the channel.
      @param mask the mask to be used with the alpha channel with only the high-order byte (alpha) considered.
  */
    public void setAlphaMask (int mask)
    { M_colorMask = (M_colorMask & 16777215) | (mask << 24); }
    
  /** Set the number of bits to be used for the blue channel.  Set them to 0 to ignore the channel.
      @param numBits the number of bits to be used.
  */
    public void setBlueBits (int numBits)
    { setBlueMask (getColorBits (numBits)); }
    
  /** Set the mask to be used for the blue channel.  Set it to 0 to ignore the channel.
      @param mask the mask to be used with the blue channel with only the low-order byte (blue) considered.
  */
    public void setBlueMask (int mask)
    { M_colorMask = (M_colorMask & (~255)) | mask; }
    
  /** Set the number of bits to be used for the red, green and blue channels.
      @param numBits the number of bits to be used.
  */
    public void setColorBits (int numBits)
    {
        // Alpha is left untouched.
        int mask = getColorBits (numBits);
        setRedMask (mask);
        setGreenMask (mask);
        setBlueMask (mask);
    }
    
  /** Set the value of the color mask.  The color mask indicates which bits of each color will be used.
      @param colorMask the value of the color mask.
  */
    public void setColorMask (int colorMask)
    { M_colorMask = colorMask; }
    
  /** Set the number of bits to be used for the green channel.  Set them to 0 to ignore the channel.
      @param numBits the number of bits to be used.
  */
    public void setGreenBits (int numBits)
    { setGreenMask (getColorBits (numBits)); }

  /** Set the mask to be used for the green channel.  Set it to 0 to ignore the channel.
      @param mask the mask to be used with the green channel with only the 8 bits (mid-order byte) considered.
  */
    public void setGreenMask (int mask)
    { M_colorMask = ((M_colorMask) & (~65280)) | (mask << 8); }
    
  /** Set the number of bits to be used for the red channel.  Set them to 0 to ignore the channel.
      @param numBits the number of bits to be used.
  */
    public void setRedBits (int numBits)
    { setRedMask (getColorBits (numBits)); }

  /** Set the mask to be used for the red channel.  Set it to 0 to ignore the channel.
      @param mask the mask to be used with the red channel with only the 8 bits (higher 8 bits that are not alpha) considered.
  */
    public void setRedMask (int mask)
    { M_colorMask = (M_colorMask & (~16711680)) | (mask << 16); }
    
        // BufferedImageOp implementation
        
  /** Construct a destination image based on the source image.  The image has the size of the source image and uses the palette
      of this reducer.
      @param src the source image.
      @param destCM the destination color model.  It is ignored.
      @return the generated destination image.
  */
    public BufferedImage createCompatibleDestImage (BufferedImage src, ColorModel destCM)
    {
        IndexColorModel palette = getPalette ();
        
        // With an IndexColorModel, TYPE_BYTE_BINARY packs 1, 2 or 4 bits per pixel according to
        // the map size. Palettes larger than 16 need a full byte per pixel.
        int type = (palette.getMapSize () <= 16 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_INDEXED);
        
        return new BufferedImage (src.getWidth (), src.getHeight (), type, palette);
    }

  /** Process the image.  The destination image receives the palette indices of the source image colors.
      @param src the original image.
      @param dest the destination image.  If it is null, create a new image based on
        <code>createCompatibleDestImage()</code>. 
      @return the filtered image.
  */
    public BufferedImage filter (BufferedImage src, BufferedImage dest)
    {
        // A supplied dest must be at least as large as src and hold palette indices in band 0;
        // otherwise setSample throws.
        if (dest == null)
            dest = createCompatibleDestImage (src, null);
            
        WritableRaster raster = dest.getRaster ();
        
    	int h = src.getHeight ();
    	int w = src.getWidth ();

        // getRGB returns default sRGB ARGB whatever the source model. getIndex must return an
        // index valid for the destination raster's pixel depth.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                raster.setSample (x, y, 0, getIndex (src.getRGB (x, y)));
        
        return dest;
    }
    
  /** Compute the bounding box of the destination image.  We return the same bounding box as the source image since all the images have the
      same size.
      @param src the source image.  It must not be null.
      @return the bounding box of the destination image.
  */
    public Rectangle2D getBounds2D (BufferedImage src)
    { return new Rectangle2D.Float (src.getMinX (), src.getMinY (), src.getWidth (), src.getHeight ()); }
    
  /** Return the location of the destination point given a source point.  No transformation is applied.
      @param srcPoint the source point.
      @param dstPoint the destination point.  If null, a new destination point object will be created.
      @return the destination point representing the destination point.
  */
    public Point2D getPoint2D (Point2D srcPoint, Point2D dstPoint)
    {
        // Identity mapping: the destination point always equals the source point.
        if (dstPoint == null) dstPoint = (Point2D) srcPoint.clone ();
        else
            dstPoint.setLocation (srcPoint);
        
        return dstPoint;
    }
    
    /**
     * Null means this filter uses no rendering hints.
     */
    public RenderingHints getRenderingHints ()
    { return null; }
}
