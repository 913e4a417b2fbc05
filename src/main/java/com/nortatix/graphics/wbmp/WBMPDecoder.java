package com.nortatix.graphics.wbmp;

import com.nortatix.core.Strings;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is responsible for decoding a Wireless Bitmap into an
 * image or other graphical object.
 */
public class WBMPDecoder {
   /**
    * Index 0 maps to black and index 1 to white; passing the same array for red, green and blue
    * keeps both entries gray.
    */
   private static byte[] COMPONENTS = {0, (byte)255};
   public static final IndexColorModel COLORMODEL =
      new IndexColorModel(1, 2, COMPONENTS, COMPONENTS, COMPONENTS);
   /**
    * Decode a Wireless Bitmap.
    */
   public BufferedImage decode(InputStream in) throws IOException {
      in.read(); // Skip fixed header 0
      in.read(); // Skip extension header 0
      // Read width
      int width = readInt(in);
      // Read height
      int height = readInt(in);
      // Create image
      BufferedImage img =
         new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED,
                           COLORMODEL);
      WritableRaster rast = img.getRaster();
      // Pixels are placed relative to the raster origin, which need not be (0,0).
      final int sx = rast.getMinX();
      final int sy = rast.getMinY();
      // Calculate line length. A line is padded to be an even multiple of
      // 8-bits per row.
      final int linelen = width / 8 + (width % 8 > 0 ? 1 : 0);
      // Read a line of bits
      byte[] line = new byte[linelen];
      DataInputStream rows = new DataInputStream(in);
      // setPixel takes one sample per band. This one-band array is reused for every pixel.
      int[] value = new int[1];
      int y = 0;
      try {
         for (; y < height; y++) {
            // Read a line of input ...
            rows.readFully(line);
            for (int x = 0; x < line.length; x++) {
               int b = line[x]; // Read a byte
               // Process this byte
               for (int k = 0; k < 8; k++) {
                  // Bit 7 of each byte is the leftmost pixel. For example, x = 1 and k = 7 give
                  // pixel i = 8.
                  int i = x * 8 + (7 - k);
                  // Bits past the width are row padding and are skipped. For example, width 10
                  // uses 2 bytes per row, and pixels 10..15 of the second byte are dropped.
                  if (i < width) { // Check end of line
                     value[0] = (b >> k) & 1;
                     rast.setPixel(sx + i, sy + y, value);
                  }
               }
            }
         }
         return img;
      } catch (EOFException ex) {
         // y counts the rows completed before the failure, so y * line.length is the number of
         // bytes consumed.
         throw new EOFException("Expected " + line.length * height +
                                " bytes of data. Got only " +
                                (y * line.length) + " bytes." +
                                Strings.toString(ex));
      } catch (IOException ex) {
         throw ex;
      } catch (Exception ex) {
         // Any other failure, such as from the raster, is rethrown as an IOException.
         throw new IOException(Strings.toString(ex));
      }
   }
   /**
    * Read a multi-byte integer: 7 bits a byte, most significant first, high bit set on all but
    * the last byte.
    */
   private static int readInt(InputStream in) throws IOException {
      int value = 0;
      int b;
      while ((b = in.read()) > 0x7f) value = value << 7 | b & 0x7f;
      return value << 7 | b;
   }
}
