/*
 * Tests the image colour tools on a 32 by 32 gradient in which red rises with x and green with y
 * while blue stays fixed. The filtered helper sends an image through a FilteredImageSource into a
 * PixelGrabber and collects the distinct ARGB values of the output. Octree reduction and
 * Floyd-Steinberg dithering must give more than one colour and use only colours from the reducer's
 * palette. ImageFactory must size, pool and set up images from its option strings.
 */
package com.nortatix.graphics;

import static org.junit.jupiter.api.Assertions.*;


import java.awt.Color;
import java.awt.image.*;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class GraphicsTest {

  private static BufferedImage gradient() {
    BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
    // x * 8 and y * 8 reach at most 31 * 8 = 248, so every channel stays within 0 to 255.
    for (int y = 0; y < 32; y++)
      for (int x = 0; x < 32; x++)
        img.setRGB(x, y, new Color(x * 8, y * 8, 128).getRGB());
    return img;
  }

  private static Set<Integer> filtered(BufferedImage img, ImageFilter filter) throws InterruptedException {
    int[] px = new int[img.getWidth() * img.getHeight()];
    // grabPixels waits until all pixels arrive; with the width as scan line length, px holds the
    // image row by row.
    new PixelGrabber(new FilteredImageSource(img.getSource(), filter), 0, 0, img.getWidth(), img.getHeight(),
        px, 0, img.getWidth()).grabPixels();
    Set<Integer> colours = new HashSet<>();
    for (int p : px)
      colours.add(p);
    return colours;
  }

  @Test
  void octreeReducesToPalette() throws Exception {
    BufferedImage img = gradient();
    OctreeColorReducer reducer = new OctreeColorReducer(8, img);
    // The palette is capped at 8 colours, yet the gradient must still need more than one.
    assertTrue(reducer.getColorCount() <= 8 && reducer.getColorCount() > 1);
    BufferedImage indexed = reducer.filter(img, null);
    // The reduced image comes back in the packed TYPE_BYTE_BINARY type.
    assertEquals(BufferedImage.TYPE_BYTE_BINARY, indexed.getType());
    // Each pixel must end up as the palette colour the reducer picks for its original value.
    assertEquals(reducer.getColor(img.getRGB(5, 7)), indexed.getRGB(5, 7));
    Set<Integer> colours = filtered(img, new OctreeImageFilter(img, 8));
    assertTrue(colours.size() <= 8 && colours.size() > 1, colours.toString());
    // With few colours every output pixel is still one of the palette's.
    OctreeColorReducer two = new OctreeColorReducer(2, img);
    Set<Integer> palette = new HashSet<>();
    for (int c : two.getColorsFromTree())
      palette.add(c);
    // This filter is built from the existing two-colour reducer instead of from the image.
    colours = filtered(img, new OctreeImageFilter(two));
    assertTrue(palette.containsAll(colours), colours + " " + palette);
  }

  @Test
  void floydSteinbergDithersWithPalette() throws Exception {
    BufferedImage img = gradient();
    FloydSteinbergImageFilter filter = new FloydSteinbergImageFilter(img, 4);
    Set<Integer> colours = filtered(img, filter);
    Set<Integer> palette = new HashSet<>();
    // The filter's octree gives the palette that each dithered pixel must belong to.
    for (int c : filter.M_octree.getColorsFromTree())
      palette.add(c);
    assertTrue(palette.containsAll(colours) && colours.size() > 1, colours + " " + palette);
  }

  @Test
  void imageFactoryMakesAndPoolsImages() {
    // A width of 0 becomes 1, and null options give a TYPE_INT_ARGB image.
    BufferedImage img = ImageFactory.createBufferedImage(0, 3, null);
    assertEquals(Arrays.asList(1, 3, BufferedImage.TYPE_INT_ARGB), Arrays.asList(img.getWidth(), img.getHeight(), img.getType()));
    ImageFactory.releaseBufferedImage(img);
    // After release, a request for the same size and type returns the very same image from the
    // pool.
    assertSame(img, ImageFactory.createBufferedImage(1, 3, "type=truecolor"));
    // A palette image with transparent=red must put red in palette entry 0 and mark that entry as
    // transparent.
    BufferedImage pal = ImageFactory.createBufferedImage(4, 4, "type=palette transparent=red");
    IndexColorModel icm = (IndexColorModel)pal.getColorModel();
    assertEquals(BufferedImage.TYPE_BYTE_INDEXED, pal.getType());
    assertEquals(0, icm.getTransparentPixel());
    assertEquals(0xff0000, icm.getRGB(0) & 0xffffff);
  }
}
