package com.nortatix.graphics.wbmp;

import com.nortatix.core.MIMETypes;
import com.nortatix.core.NotFoundException;
import com.nortatix.graphics.codec.CodecFactory;
import com.nortatix.graphics.codec.ImageEncoder;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * This class is responsible for rendering a Wireless Bitmap into PNG,
 * using a color map that produces a grayscale.
 */
public class WBMPEmulatorEncoder extends com.nortatix.graphics.wbmp.WBMPEncoder
   implements MIMETypes {
   /** The first non zero value in the color table */
   private final static int FIRST = 1;
   /** The number of shades of gray between black and white */
   private final static int SHADES = 34;
   /** The black sample */
   private final static int BLACK = FIRST + SHADES;
   /**
    * Index 0 is white, indices FIRST..FIRST+SHADES-1 (1..34) are the gray shades, and index BLACK
    * (35) is black. All three arrays must keep the same length, because the color model takes its
    * size from RED.
    */
   private final static byte[] RED =
   { (byte)0xFF,
     (byte)0xA0, (byte)0xA0, (byte)0xA0, (byte)0xA0, (byte)0xA0, (byte)0xA0,
     (byte)0xA8, (byte)0xA8, (byte)0xA8, (byte)0xA8, (byte)0xA8, (byte)0xA8,
     (byte)0xA8, (byte)0xA8, (byte)0xB0, (byte)0xB0, (byte)0xB0, (byte)0xB0,
     (byte)0xB0, (byte)0xB0, (byte)0xB0, (byte)0xB0, (byte)0xB0, (byte)0xB0,
     (byte)0xB8, (byte)0xB8, (byte)0xB8, (byte)0xB8, (byte)0xB8, (byte)0xB8,
     (byte)0xB8, (byte)0xB8, (byte)0xB8, (byte)0xB8, (byte) 0x00
   };
   private final static byte[] GREEN =
   { (byte)0xFF,
     (byte)0xC8, (byte)0xC8, (byte)0xC8, (byte)0xCC, (byte)0xCC, (byte)0xD0,
     (byte)0xC8, (byte)0xCC, (byte)0xCC, (byte)0xD0, (byte)0xD0, (byte)0xD0,
     (byte)0xD4, (byte)0xD4, (byte)0xD8, (byte)0xD0, (byte)0xD0, (byte)0xD4,
     (byte)0xD4, (byte)0xD8, (byte)0xD8, (byte)0xD8, (byte)0xDC, (byte)0xDC,
     (byte)0xDC, (byte)0xD8, (byte)0xDC, (byte)0xDC, (byte)0xDC, (byte)0xDC,
     (byte)0xE0, (byte)0xE0, (byte)0xE0, (byte)0xE4, (byte) 0x00
   };
   private final static byte[] BLUE =
   { (byte)0xFF,
     (byte)0x98, (byte)0xA0, (byte)0xA8, (byte)0xA0, (byte)0xA4, (byte)0xA8,
     (byte)0xA0, (byte)0xA0, (byte)0xA8, (byte)0xA0, (byte)0xA8, (byte)0xB0,
     (byte)0xA8, (byte)0xB0, (byte)0xA8, (byte)0xA8, (byte)0xB0, (byte)0xA8,
     (byte)0xB0, (byte)0xA8, (byte)0xB0, (byte)0xB8, (byte)0xA8, (byte)0xB0,
     (byte)0xB8, (byte)0xB8, (byte)0xA8, (byte)0xB0, (byte)0xB8, (byte)0xC0,
     (byte)0xB0, (byte)0xB8, (byte)0xC0, (byte)0xC0, (byte) 0x00
   };
   private final static IndexColorModel COLORMODEL =
      new IndexColorModel(8, RED.length, RED, GREEN, BLUE);
   /**
    * Encode a wireless bitmap.
    * @param img The image to encode
    * @param out The OutputStream to write the PNG encoded data to.
    * @throws IOException when an I/O error occurs.
    */
   public void encode(RenderedImage img, OutputStream out) throws IOException {
      Raster rast = img.getData();
      ColorModel cmodel = img.getColorModel();
      encode(rast, cmodel, out);
   }
   /**
    * Encode an image.
    */
   public void encode(Raster rast, ColorModel cmodel, OutputStream out)
      throws IOException {
      // Stats
      int height = rast.getHeight();
      int width = rast.getWidth();
      // Calculate line length. A line is padded to be an even multiple of
      // 8-bits per row.
      int byteWidth = width / 8;
      if (width % 8 > 0) byteWidth++;
      int byteCount = 2 + 2 + byteWidth * height;
      // Create byte array output stream to hold the 1-bit per pixel data
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The superclass writes a type 0 WBMP. That is a header (4 bytes below 128 pixels) followed
      // by rows padded to byteWidth, which is why pixel offsets below start at header.
      super.encode(rast, cmodel, baos);
      baos.close();
      byte[] data = baos.toByteArray();
      int header = data.length - byteWidth * height;
      // Create the image
      BufferedImage img = new BufferedImage(width, height,
                                            BufferedImage.TYPE_BYTE_INDEXED,
                                            COLORMODEL);
      img.createGraphics();
      WritableRaster rast2 = img.getRaster();
      // Make predictable
      Random rand12 = new Random(0);
      // Create a pseudo-color array which renders the 1-bit per pixel data
      // as grayscale
      int x;
      int y;
      int b;
      int sample;
      int octet;
      int bit;
      for (y = 0; y < height; y++) {
         for (x = 0; x < width; x++) {
            // Example: x = 10, y = 2 and byteWidth = 2 give octet 4 + 1 + 4 = 9 and bit 5.
            octet = header + x / 8 + y * byteWidth;
            bit = 7 - x % 8;
            b = (int)data[octet];
            // A clear bit is black, because the superclass sets the bit only for white pixels.
            if ((b & (1 << bit)) == 0) {
               sample = BLACK;
            } else {
               // Generate a random number for improved pattern pallette
               // results.
               sample = FIRST + rand12.nextInt(SHADES);
            }
            rast2.setSample(x, y, 0, sample);
         }
      }
      String mimetype = "image/png";
      // Write output
      try {
         // The PNG output comes from whichever encoder CodecFactory has for this MIME type. A
         // missing encoder surfaces as an IOException.
         ImageEncoder enc = CodecFactory.getImageEncoder(mimetype);
         enc.encode(img, out);
      } catch (NotFoundException ex) {
         throw new IOException("WBMPEmulatorEncoder:encode:" +
                               "No encoder for MIME type '" + mimetype + "'");
      }
   }
}
