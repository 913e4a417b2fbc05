/*
 * Checks that CodecFactory writes a half-white, half-black RGB image as type 0 WBMP bytes and
 * reads them back with no MIME type given, and that a second MIME type writes a grey-palette PNG
 * instead. Each test builds its image through encode, then checks the raw bytes and the decoded
 * pixels; one test also reads the bytes with ImageIO's own reader.
 */
package com.nortatix.graphics.wbmp;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.graphics.codec.CodecFactory;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class WBMPTest {

  /** w x h, white where x < 5, black elsewhere: at 10 x 3 rows need 2 bytes, the second padded. */
  private static byte[] encode(String mime, int w, int h) throws Exception {
    // TYPE_INT_RGB starts all black, so only the first five columns need setting.
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < 5; x++)
        im.setRGB(x, y, 0xFFFFFF);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    CodecFactory.putImage((RenderedImage)im, out, mime);
    return out.toByteArray();
  }

  @Test
  void wbmpRoundTripBySignature() throws Exception {
    byte[] wbmp = encode("image/vnd.wap.wbmp", 10, 3);
    // Type 0, fixed header 0, width 10, height 3, then two bytes per row: 0xF8 is 11111000, so
    // five white pixels and three black; the second byte 0 holds black pixels 8 and 9 plus six
    // padding bits.
    assertArrayEquals(new byte[] {0, 0, 10, 3, (byte)0xF8, 0, (byte)0xF8, 0, (byte)0xF8, 0}, wbmp);
    // No MIME type is passed here, so the decoder has to recognise WBMP from the bytes alone.
    BufferedImage back = (BufferedImage)CodecFactory.getImage(new ByteArrayInputStream(wbmp));
    assertEquals(10, back.getWidth());
    for (int y = 0; y < 3; y++)
      for (int x = 0; x < 10; x++)
        assertEquals(x < 5 ? 0xFFFFFFFF : 0xFF000000, back.getRGB(x, y), x + "," + y);
  }

  @Test
  void wbmpSizesOf128AndMoreAreMultiByte() throws Exception {
    byte[] wbmp = encode("image/vnd.wap.wbmp", 200, 72);
    // A width of 200 needs two bytes: 0x81 has its high bit set and carries 1, so the value is
    // 1*128 + 0x48 (72) = 200. The height 72 fits in one byte, 0x48, and the first row starts
    // 0xF8.
    assertArrayEquals(new byte[] {0, 0, (byte)0x81, 0x48, 0x48, (byte)0xF8}, Arrays.copyOf(wbmp, 6));
    BufferedImage back = (BufferedImage)CodecFactory.getImage(new ByteArrayInputStream(wbmp));
    assertEquals(200, back.getWidth());
    assertEquals(0xFF000000, back.getRGB(199, 71));
    // The JDK's WBMP reader must also parse the multi-byte header.
    assertEquals(72, ImageIO.read(new ByteArrayInputStream(wbmp)).getHeight());
  }

  @Test
  void emulatorWritesGreyPalettePng() throws Exception {
    byte[] png = encode("image/vnd.nortatix.wbmp", 10, 3);
    // PNG starts with an 8-byte signature, then IHDR takes 4 + 4 + 13 + 4 = 25 bytes, so offset 33
    // holds the next chunk's length: 36 RGB entries of 3 bytes each.
    assertEquals(36 * 3, ByteBuffer.wrap(png, 33, 8).getInt()); // PLTE follows IHDR
    BufferedImage back = ImageIO.read(new ByteArrayInputStream(png));
    assertTrue(back.getColorModel() instanceof IndexColorModel);
    int[] row = back.getRGB(0, 1, 10, 1, null, 0, 10);
    assertEquals(0xFF000000, row[9]);
    // The white pixel is mapped to a palette entry that is neither pure black nor pure white.
    assertNotEquals(0xFF000000, row[0]);
    assertNotEquals(0xFFFFFFFF, row[0]);
  }
}
