package com.nortatix.graphics.wbmp;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.graphics.codec.CodecFactory;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class WBMPTest {

  /** 10 x 3, white where x < 5, black elsewhere: rows need 2 bytes, the second padded. */
  private static byte[] encode(String mime) throws Exception {
    BufferedImage im = new BufferedImage(10, 3, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 3; y++)
      for (int x = 0; x < 5; x++)
        im.setRGB(x, y, 0xFFFFFF);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    CodecFactory.putImage((RenderedImage)im, out, mime);
    return out.toByteArray();
  }

  @Test
  void wbmpRoundTripBySignature() throws Exception {
    byte[] wbmp = encode("image/vnd.wap.wbmp");
    assertArrayEquals(new byte[] {0, 0, 10, 3, (byte)0xF8, 0, (byte)0xF8, 0, (byte)0xF8, 0}, wbmp);
    BufferedImage back = (BufferedImage)CodecFactory.getImage(new ByteArrayInputStream(wbmp));
    assertEquals(10, back.getWidth());
    for (int y = 0; y < 3; y++)
      for (int x = 0; x < 10; x++)
        assertEquals(x < 5 ? 0xFFFFFFFF : 0xFF000000, back.getRGB(x, y), x + "," + y);
  }

  @Test
  void emulatorWritesGreyPalettePng() throws Exception {
    byte[] png = encode("image/vnd.nortatix.wbmp");
    assertEquals(36 * 3, ByteBuffer.wrap(png, 33, 8).getInt()); // PLTE follows IHDR
    BufferedImage back = ImageIO.read(new ByteArrayInputStream(png));
    assertTrue(back.getColorModel() instanceof IndexColorModel);
    int[] row = back.getRGB(0, 1, 10, 1, null, 0, 10);
    assertEquals(0xFF000000, row[9]);
    assertNotEquals(0xFF000000, row[0]);
    assertNotEquals(0xFFFFFFFF, row[0]);
  }
}
