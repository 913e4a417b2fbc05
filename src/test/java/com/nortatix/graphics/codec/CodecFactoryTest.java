/*
 * Encodes a small drawn picture through CodecFactory encoders, chosen by MIME type and a parameter
 * string. The results are read back with ImageIO or with CodecFactory.getImage, which detects the
 * format from the bytes or takes an explicit type. The tests compare pixels, sizes or colour
 * counts across PNG compression and palette modes, a transparent palette entry, JPEG quality, a
 * GIF colour limit, and text PPM decoding. They also cover the error paths and the codec list that
 * main prints.
 */
package com.nortatix.graphics.codec;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.core.NotFoundException;

import java.awt.*;
import java.awt.image.*;
import java.io.*;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class CodecFactoryTest {

  /** Opaque: a red to blue gradient, a yellow disc, a black bar at the bottom. */
  private static BufferedImage picture() {
    // A 40 by 24 opaque RGB image, built fresh on each call so every encode and comparison starts
    // from identical pixels.
    BufferedImage im = new BufferedImage(40, 24, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = im.createGraphics();
    g.setPaint(new GradientPaint(0, 0, Color.RED, 40, 0, Color.BLUE));
    g.fillRect(0, 0, 40, 24);
    g.setColor(Color.YELLOW);
    g.fillOval(4, 4, 14, 14);
    g.setColor(Color.BLACK);
    g.fillRect(0, 20, 40, 4);
    g.dispose();
    return im;
  }

  private static byte[] encode(String mime, String params) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    CodecFactory.getImageEncoder(mime, params).encode(picture(), out);
    return out.toByteArray();
  }

  private static Image decode(byte[] bytes) throws IOException {
    return CodecFactory.getImage(new ByteArrayInputStream(bytes));
  }

  private static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
    for (int y = 0; y < expected.getHeight(); y++)
      for (int x = 0; x < expected.getWidth(); x++)
        assertEquals(expected.getRGB(x, y), actual.getRGB(x, y), x + "," + y);
  }

  @Test
  void pngHonoursCompressionAndPalette() throws Exception {
    byte[] none = encode("image/png", "compression=none");
    byte[] high = encode("image/png", "compression=high");
    // Uncompressed output must exceed the raw 40*24*3 = 2880 bytes, and high compression must come
    // in under a quarter of that.
    assertTrue(none.length > 40 * 24 * 3 && high.length < none.length / 4);
    assertSamePixels(picture(), ImageIO.read(new ByteArrayInputStream(none)));
    // high filters rows with all five filter types; read back by sniffing, through PNGDecoder
    assertSamePixels(picture(), (BufferedImage)decode(high));
    BufferedImage palette = ImageIO.read(new ByteArrayInputStream(encode("image/png", "type=palette")));
    assertTrue(palette.getColorModel() instanceof IndexColorModel);
    assertSamePixels(picture(), palette);
  }

  @Test
  void pngPaletteTransparentColourIsExactlyThatColour() throws Exception {
    // The four pixels are white, light gray, black and red; each loop pass makes one of them
    // transparent.
    int[] rgb = {0xFFFFFF, 0xC8C8C8, 0x000000, 0xFF0000};
    BufferedImage im = new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB);
    im.setRGB(0, 0, 4, 1, rgb, 0, 4);
    for (int transparent : new int[] {0xFFFFFF, 0x000000}) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Integer.toHexString(0) is "0", so the black case is passed as "#0".
      CodecFactory.getImageEncoder("image/png", "type=palette transparent=#" + Integer.toHexString(transparent))
          .encode(im, out);
      BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
      for (int x = 0; x < 4; x++)
        assertEquals((rgb[x] == transparent ? 0 : 0xFF000000) | rgb[x], back.getRGB(x, 0), transparent + " at " + x);
    }
  }

  @Test
  void jpegHonoursQuality() throws Exception {
    byte[] best = encode("image/jpeg", "compression=none");
    byte[] worst = encode("image/jpeg", "compression=high");
    assertTrue(worst.length < best.length);
    BufferedImage back = (BufferedImage)CodecFactory.getImage(new ByteArrayInputStream(best), "image/jpeg");
    // (11,11) lies inside the yellow disc drawn from 4 to 18, so a low-loss JPEG keeps it near
    // pure yellow.
    Color disc = new Color(back.getRGB(11, 11));
    assertTrue(disc.getRed() > 235 && disc.getGreen() > 235 && disc.getBlue() < 30, disc.toString());
    // Even the lowest-quality JPEG must decode to the full 40-pixel width.
    assertEquals(40, decode(worst).getWidth(null));
  }

  @Test
  void gifThroughOctreePalette() throws Exception {
    byte[] gif = encode("image/gif", "maxcolors=4");
    // The first six bytes must be the GIF89a header.
    assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
    BufferedImage back = ImageIO.read(new ByteArrayInputStream(gif));
    Set<Integer> colours = new HashSet<Integer>();
    for (int y = 0; y < 24; y++)
      for (int x = 0; x < 40; x++)
        colours.add(back.getRGB(x, y));
    // maxcolors=4 must leave between two and four distinct colours in the decoded image.
    assertTrue(colours.size() > 1 && colours.size() <= 4, colours.toString());
    assertEquals(24, decode(gif).getHeight(null));
  }

  @Test
  void ppmAndErrorPaths() throws Exception {
    // the maximum value 255 precedes the samples
    BufferedImage ppm = (BufferedImage)decode("P3\n2 1\n255\n255 0 0  0 0 255\n".getBytes("US-ASCII"));
    assertEquals(0xFFFF0000, ppm.getRGB(0, 0));
    assertEquals(0xFF0000FF, ppm.getRGB(1, 0));
    // A comment line, and samples scaled up from a maximum of 15.
    ppm = (BufferedImage)decode("P3\n# written by hand\n2 1\n15\n15 0 0  0 15 0\n".getBytes("US-ASCII"));
    assertEquals(0xFFFF0000, ppm.getRGB(0, 0));
    assertEquals(0xFF00FF00, ppm.getRGB(1, 0));
    assertThrows(IOException.class, () -> decode("no image".getBytes("US-ASCII")));
    // A PNG signature followed by two stray bytes must fail as an IOException.
    assertThrows(IOException.class, () -> decode(new byte[] {-119, 80, 78, 71, 13, 10, 26, 10, 1, 2}));
    assertThrows(NotFoundException.class, () -> CodecFactory.getImageEncoder("image/x-none"));
  }

  @Test
  void mainListsCodecs() {
    // System.out is replaced to capture main's listing and restored in finally even if main
    // throws.
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      CodecFactory.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String list = bytes.toString();
    for (String line : new String[] {"image/png = com.nortatix.graphics.codec.PNGEncoder",
        "image/vnd.nortatix.wbmp = com.nortatix.graphics.wbmp.WBMPEmulatorImageEncoder",
        "image/ppm = com.nortatix.graphics.codec.PPMDecoder"})
      assertTrue(list.contains(line), line);
  }
}
