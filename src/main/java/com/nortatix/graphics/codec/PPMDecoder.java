/*
 * Reads a plain-text PPM image: a header word, the width, the height and the maximum sample value,
 * then one red, green and blue number for each pixel in row order, with # starting a comment.
 * Samples are scaled to 0–255 and packed into an RGB BufferedImage with no alpha channel. A
 * non-numeric token where a number is expected raises IOException.
 */
package com.nortatix.graphics.codec;

import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Hashtable;

/*** Portable Pixmap image format (PPM) image decoder. */
public class PPMDecoder
  implements ImageDecoder
{

  /**
   * The masks put red, green and blue in the low three bytes of a 32-bit int, and the zero alpha
   * mask leaves the image without alpha.
   */
  public static final ColorModel COLORMODEL =
    new DirectColorModel
      (
        ColorSpace.getInstance(ColorSpace.CS_sRGB),
        32,
        0x00FF0000,
        0x0000FF00,
        0x000000FF,
        0x00000000,
        false,
        DataBuffer.TYPE_INT
      );

  private static final byte[][] SIGNATURES = new byte[][]
  {
    new byte[] { 'P', '3' }
  };

  public Image decode(InputStream stream) throws IOException
  {
    StreamTokenizer tokenizer = new StreamTokenizer(new InputStreamReader(stream));
    tokenizer.commentChar('#');
    // The first token must be a word, but its text is not checked here, so any word is accepted.
    if (tokenizer.nextToken() != StreamTokenizer.TT_WORD)
      throw new IOException("PPMDecoder:decode:Unexpected first token:" + tokenizer.sval);
    if (tokenizer.nextToken() != StreamTokenizer.TT_NUMBER)
      throw new IOException("PPMDecoder:decode:Unexpected width:" + tokenizer.sval);
    // StreamTokenizer returns numbers as doubles, so adding 0.5 before truncating rounds them,
    // e.g. 639.6 becomes 640.
    int width = (int)(tokenizer.nval + 0.5);
    if (tokenizer.nextToken() != StreamTokenizer.TT_NUMBER)
      throw new IOException("PPMDecoder:decode:Unexpected height:" + tokenizer.sval);
    int height = (int)(tokenizer.nval + 0.5);
    // Rejects zero or negative sizes and pixel counts above Integer.MAX_VALUE; the product is
    // computed in long so it cannot wrap.
    if (width <= 0 || height <= 0 || (long)width * (long)height > Integer.MAX_VALUE)
      throw new IOException("PPMDecoder:decode:Invalid image size:" + width + "x" + height);
    if (tokenizer.nextToken() != StreamTokenizer.TT_NUMBER)
      throw new IOException("PPMDecoder:decode:Unexpected maximum value:" + tokenizer.sval);
    // Maps the file's maximum onto 255, e.g. a maximum of 15 gives a scale of 17, and a sample of
    // 7 becomes 119.
    double scale = 255.0 / tokenizer.nval;
    BufferedImage image =
      new BufferedImage
      (
        COLORMODEL,
        COLORMODEL.createCompatibleWritableRaster(width, height),
        COLORMODEL.isAlphaPremultiplied(),
        new Hashtable()
      );
    int rgb;
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        if (tokenizer.nextToken() != StreamTokenizer.TT_NUMBER)
          throw new IOException("PPMDecoder:decode:Unexpected red value:" + tokenizer.sval);
        // Red goes to bits 16–23, green to 8–15 and blue to 0–7, each rounded after scaling.
        rgb = ((int)(tokenizer.nval * scale + 0.5)) << 16;
        if (tokenizer.nextToken() != StreamTokenizer.TT_NUMBER)
          throw new IOException("PPMDecoder:decode:Unexpected green value:" + tokenizer.sval);
        rgb |= ((int)(tokenizer.nval * scale + 0.5)) << 8;
        if (tokenizer.nextToken() != StreamTokenizer.TT_NUMBER)
          throw new IOException("PPMDecoder:decode:Unexpected blue value:" + tokenizer.sval);
        rgb |= ((int)(tokenizer.nval * scale + 0.5));
        image.setRGB(x, y, rgb);
      }
    }
    return image;
  }

  public byte[][] getSignatures() { return SIGNATURES; }

}
