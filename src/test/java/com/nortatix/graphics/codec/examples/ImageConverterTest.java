/*
 * Runs the ImageConverter program in a child JVM to turn a PNG into JPEG, GIF, WBMP and PNG files
 * chosen by output suffix. Each output's first two bytes are checked against its format's header,
 * and the exit code is checked for an unknown suffix.
 */
package com.nortatix.graphics.codec.examples;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageConverterTest {

  /** Runs the program in its own JVM, as it ends with System.exit. */
  private static int convert(File in, File out) throws Exception {
    // Uses the running JVM's binary and class path in headless mode, and inherits its output so
    // errors show in the test log.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
        ImageConverter.class.getName(), in.getPath(), out.getPath()).inheritIO().start();
    return p.waitFor();
  }

  @Test
  void convertsByFileSuffix(@TempDir File dir) throws Exception {
    BufferedImage im = new BufferedImage(16, 8, BufferedImage.TYPE_INT_ARGB);
    im.setRGB(3, 3, Color.ORANGE.getRGB());
    File in = new File(dir, "in.png");
    ImageIO.write(im, "png", in);
    // Each case pairs an output file name with the hex of its first two bytes.
    String[][] cases = {{"out.jpg", "ffd8"}, {"out.gif", "4749"}, {"out.wbmp", "0000"}, {"out.png", "8950"}};
    for (String[] c : cases) {
      File out = new File(dir, c[0]);
      assertEquals(0, convert(in, out), c[0]);
      byte[] b = Files.readAllBytes(out.toPath());
      assertEquals(c[1], String.format("%02x%02x", b[0], b[1]), c[0]);
    }
    // PNG is lossless, so the orange pixel must survive exactly.
    assertEquals(Color.ORANGE.getRGB(), ImageIO.read(new File(dir, "out.png")).getRGB(3, 3));
    // An unrecognised suffix must make the program exit with status 1.
    assertEquals(1, convert(in, new File(dir, "out.xyz")));
  }
}
