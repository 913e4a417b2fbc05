package com.nortatix.graphics.wbmp;

import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is responsible for encoding an image into a Wireless Bitmap,
 * using error diffusion dithering.
 */
public class WBMPEncoder {
   /**
    * The weights 7 + 1 + 5 + 3 sum to DIVISOR, so the whole error of a pixel is passed on to its
    * neighbours.
    */
   private static final int DIVISOR = 16;
   // Error diffusion weights
   private static final int EAST       = 7; // Flow east
   private static final int SOUTH_EAST = 1; // Flow south east
   private static final int SOUTH      = 5; // Flow south
   private static final int SOUTH_WEST = 3; // Flow south west
   /**
    * Encode a wireless bitmap.
    * @param img The image to encode
    * @param out The OutputStream to write the WBMP encoded data to.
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
      final int height = rast.getHeight();
      final int width = rast.getWidth();
      // Write WBMP type 0 header
      out.write(0); out.write(0); writeInt(out, width); writeInt(out, height);
      // Read row and convert data to two dimension array 1-bit per pixel
      // Setup error diffusion matrices
      double[] a1 = new double[width];
      // a1 holds the error already carried into the current row, and a2 collects the error for the
      // next row.
      double[] a2;
      Object data = null; // Buffer to hold an RGB value
      int[] rgb = new int[width];
      // Rows are scanned serpentine, alternating left-to-right and right-to-left, so that errors
      // do not pile up on one side.
      int dir = +1;
      int start = 0;
      int stop = width;
      int byteWidth = width / 8;
      int sx;
      int sy;
      if (width % 8 > 0) byteWidth++;
      sx = rast.getMinX();
      sy = rast.getMinY();
      // The element array must match the raster's transfer type for getDataElements and
      // ColorModel.getRGB(Object).
      switch (rast.getTransferType()) {
         case DataBuffer.TYPE_BYTE:
            data = new byte[rast.getNumDataElements()]; break;
         case DataBuffer.TYPE_USHORT:
            data = new short[rast.getNumDataElements()]; break;
         case DataBuffer.TYPE_INT:
            data = new int[rast.getNumDataElements()]; break;
         default:
            throw new UnsupportedOperationException("This method has not " +
                                                    "been implemented for " +
                                                    "transferType " +
                                                    rast.getTransferType());
      }
      for (int y = 0; y < height; y++) {
         // Extract the rgb values for row y
         for (int x = sx; x < sx + width; x++) {
            // Get data element
            rast.getDataElements(x, sy, data);
            // Convert data element to an RGB int value
            rgb[x - sx] = cmodel.getRGB(data);
         }
         // Only sy addresses the raster; y just counts rows.
         sy++;
         // Store a byte of eight bits of the converted data.
         byte[] dat = new byte[byteWidth];
         // A fresh array per row means no error reaches more than one row ahead.
         a2 = new double[width];
         // start, stop and dir run x over 0..width-1 forward, or over width-1..0 when dir is -1
         // and stop is -1.
         for (int x = start; x != stop; x = x + dir) {
            int i = x / 8;
            // Bit 7 is the leftmost pixel of each byte, matching the decoder.
            int j = 7 - x % 8;
            int xn = x + dir;
            int xp = x - dir;
            // Extract RGB
            int t = rgb[x];
            int a = (t >> 24) & 0xff;
            int r = (t >> 16) & 0xff;
            int g = (t >>  8) & 0xff;
            int b = (t      ) & 0xff;
            // Alpha weighted average of the RGB values, scaled to 0..1,
            // plus the error carried to this pixel
            double ave = (a * (r + g + b) / 255. / 255. / 3.) + a1[x];
            // Map grey value to pure black or white
            if (ave >= 1) {
               // Set a white pixel
               dat[i] = (byte)(dat[i] | (1 << j));
               // Normalize to unit 1
               ave -= 1.;
            }
            // Error diffusion (Floyd-Steinberg Algorithm)
            // Amount of error
            ave /= DIVISOR;
            // Diffuse error as a kernel to surrounding pixels.
            a2[x] += SOUTH * ave;
            // xn is always the next pixel in scan order and xp the previous one. Each bounds test
            // therefore depends on the direction.
            if (dir > 0) {
               if (xn < width) {
                  a1[xn] += EAST * ave;
                  a2[xn] += SOUTH_EAST * ave;
               }
               if (xp >= 0) {
                  a2[xp] += SOUTH_WEST * ave;
               }
            } else {
               if (xn >= 0) {
                  a1[xn] += EAST * ave;
                  a2[xn] += SOUTH_EAST * ave;
               }
               if (xp < width) {
                  a2[xp] += SOUTH_WEST * ave;
               }
            }
         }
         // Write a row of bytes
         out.write(dat);
         // Change processing direction
         if (dir > 0) {
            dir = -1;
            stop = -1;
            start = width - 1;
         } else {
            dir = 1;
            stop = width;
            start = 0;
         }
         // The error diffused to the next row becomes the current row's error
         a1 = a2;
      }
      // The output is flushed once all rows are written. out itself is left open.
      out.flush();
   }
   /**
    * Write a multi-byte integer: 7 bits a byte, most significant first, high bit set on all but
    * the last byte.
    */
   private static void writeInt(OutputStream out, int value) throws IOException {
      for (int shift = 28; shift > 0; shift -= 7)
         if (value >> shift != 0) out.write(value >> shift & 0x7f | 0x80);
      out.write(value & 0x7f);
   }
}
