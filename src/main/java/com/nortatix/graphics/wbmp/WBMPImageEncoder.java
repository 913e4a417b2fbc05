/*
 * Adapts WBMPEncoder to the codec encoder interface, using a new encoder for each image and
 * flushing the stream after the dithered bitmap is written.
 */
package com.nortatix.graphics.wbmp;

import com.nortatix.graphics.codec.AbstractImageEncoder;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image encoder for the WBMP image format.
 */
public class WBMPImageEncoder extends AbstractImageEncoder {
   public void encode(RenderedImage img, OutputStream out)
      throws IOException {
      WBMPEncoder encoder = new WBMPEncoder();
      encoder.encode(img, out);
      out.flush();
   }
}
