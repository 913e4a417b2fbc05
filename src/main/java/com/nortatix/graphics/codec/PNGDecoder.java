/*
 * Decodes a PNG stream by running PNGImageDecoder with default parameters on the first image. Its
 * colour model, pixel data and properties are then copied into a new BufferedImage. getSignatures
 * exposes the leading byte pattern that identifies the format.
 */
package com.nortatix.graphics.codec;

import com.nortatix.graphics.codec.png.PNGDecodeParam;
import com.nortatix.graphics.codec.png.PNGImageDecoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/*** Portable Network Graphics (PNG) image decoder.
 */
public class PNGDecoder
  implements ImageDecoder
{

  private static byte[][] SIGNATURES = new byte[][]
  {
    new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 }
  };

  /*** Returns an Image represented by the given InputStream. */
  public Image decode(InputStream stream) throws IOException
  {
    PNGImageDecoder decoder =
      new PNGImageDecoder
      (
        stream,
        new PNGDecodeParam()
      );
    RenderedImage image = decoder.decodeAsRenderedImage(0);
    // A null list of property names leaves the properties table empty instead of failing.
    String[] propertyNames = image.getPropertyNames();
    Hashtable properties = new Hashtable();
    if (propertyNames != null)
    {
      for (int i = 0; i < propertyNames.length; i++)
      {
        properties.put(propertyNames[i], image.getProperty(propertyNames[i]));
      }
    }
    // copyData(null) allocates a fresh raster holding all the decoded pixels, which the new
    // BufferedImage wraps together with the decoder's colour model.
    return
      new BufferedImage
      (
        image.getColorModel(),
        image.copyData(null),
        image.getColorModel().isAlphaPremultiplied(),
        properties
      );
  }

  public byte[][] getSignatures() { return SIGNATURES; }

}
