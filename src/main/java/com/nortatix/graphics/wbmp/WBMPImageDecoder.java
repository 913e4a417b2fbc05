/*
 * Adapts WBMPDecoder to the ImageDecoder interface: decode passes the stream to one reused decoder
 * and returns its indexed image.
 */
package com.nortatix.graphics.wbmp;

import com.nortatix.graphics.codec.ImageDecoder;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

/**
 * Codec for the WBMP image format.
 */
public class WBMPImageDecoder implements ImageDecoder {
   /**
    * Two zero bytes, the type 0 and extension fields WBMPEncoder writes first.
    */
   private final static byte[][] SIGNATURES =
   { {(byte)0x00, (byte)0x00}
   };
   private WBMPDecoder decoder = new WBMPDecoder();
   public Image decode(InputStream in) throws IOException {
      return decoder.decode(in);
   }
   public byte[][] getSignatures() {
      return SIGNATURES;
   }
}
