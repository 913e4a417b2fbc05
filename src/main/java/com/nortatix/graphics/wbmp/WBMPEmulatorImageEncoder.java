package com.nortatix.graphics.wbmp;

import com.nortatix.graphics.codec.AbstractImageEncoder;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image encoder that renders a Wireless Bitmap as a grayscale PNG.
 */
public class WBMPEmulatorImageEncoder extends AbstractImageEncoder {
   /**
    * A new encoder is used per call, and out is flushed before returning.
    */
   public void encode(RenderedImage img, OutputStream out)
      throws IOException {
      WBMPEmulatorEncoder encoder = new WBMPEmulatorEncoder();
      encoder.encode(img, out);
      out.flush();
   }
}
