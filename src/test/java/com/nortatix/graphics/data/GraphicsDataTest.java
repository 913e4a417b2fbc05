/*
 * Parses paint, colour, gradient, texture, stroke, shape and font specs through the graphics data
 * type classes. Most tests check that a value written back by the matching Parameters class reads
 * back equal to the original. The last test runs ShapeSimplifier in a child JVM on a properties
 * bundle in a temp directory and checks the snapped paths it writes.
 */
package com.nortatix.graphics.data;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.CompareGraphics;
import com.nortatix.graphics.NullStroke;

import java.awt.*;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphicsDataTest {

  @Test
  void paintsColoursAndGradients() throws Exception {
    // Colour names match regardless of case.
    assertEquals(new Color(139, 0, 0), ColorType.createColor("DarkRed"));
    assertEquals("#8b0000", ColorType.toString(ColorType.createColor("darkred")));
    assertEquals(Color.white, new ColorType().toData("white", null));
    Paint p = PaintType.createPaint("#ff0000");
    assertEquals(Color.red, p);
    assertEquals("#ff0000", p.toString());
    // A colour without a name is written as color-#rrggbb and reads back the same.
    String written = PaintParameters.toString(new Paint[] {new Color(1, 2, 3)});
    assertEquals(new Color(1, 2, 3), PaintType.createPaint(written));
    GradientData g = (GradientData)new GradientType().toData("red-blue-vertical", null);
    assertEquals(Color.red, g.getColor1());
    assertEquals(Color.blue, g.getColor2());
    assertEquals("red-blue-vertical", new PaintParameters(g).toString());
    PaintsData palette = (PaintsData)PaintType.createPaint("default");
    assertEquals(Color.blue, palette.getPaint());
    // next must return a different palette object from the current one.
    assertNotSame(palette, palette.next());
    // Bad specs: a colour throws; a paint falls back to a texture and gives null.
    assertThrows(InvalidDataException.class, () -> ColorType.createColor("nosuchcolour"));
    // Unlike createColor, createPaint returns null instead of throwing.
    assertNull(PaintType.createPaint("nosuchcolour"));
    // A list that toString wrote reads back as the same paints.
    Paint[] paints = {Color.red, g};
    assertArrayEquals(paints, PaintParameters.toArray(PaintParameters.toString(paints), null, new GradientType()));
  }

  @Test
  void texturesFromPixelMaps() throws Exception {
    // Registers a 2 by 1 text pixel map under the name redblue: a red pixel, then a blue one.
    TextureType.putTexture("redblue", "P3 2 1 255 0 0 0 0 255");
    TextureData t = (TextureData)new TextureType().toData("texture-redblue", null);
    assertEquals(0xffff0000, t.getImage().getRGB(0, 0));
    assertEquals(0xff0000ff, t.getImage().getRGB(1, 0));
    TextureData back = (TextureData)new TextureType().toData(new PaintParameters(t).toString(), null);
    assertEquals(0xffff0000, back.getImage().getRGB(0, 0));
    // crop-1:0:1:1 keeps the one-pixel region starting at x=1, which is the blue pixel.
    TextureData cropped = (TextureData)new TextureType().toData("texture-redblue-crop-1:0:1:1", null);
    assertEquals(1, cropped.getImage().getWidth());
    assertEquals(0xff0000ff, cropped.getImage().getRGB(0, 0));
    // The header promises two pixels but only one sample triple follows.
    assertThrows(InvalidDataException.class, () -> TextureType.createTexture("P3 2 1 255 0 0"));
    // setValue reads the same parameters as the string constructor.
    TextureData set = (TextureData)new TextureType().toData("texture-redblue", null);
    set.setValue("texture-redblue-right-vertical-acyclic", null);
    // toString writes the spec with the image- prefix, followed by the options that were set.
    assertEquals("image-redblue-right-vertical-acyclic", set.toString());
  }

  @Test
  void strokesNamedAndSized() throws Exception {
    // wide has width 3, and a trailing number overrides that width.
    assertEquals(3f, ((BasicStroke)StrokeType.createStroke("wide")).getLineWidth());
    assertEquals(2f, ((BasicStroke)StrokeType.createStroke("wide-2")).getLineWidth());
    // Width 1.5, dashes of 4 on and 2 off, and a round end cap.
    BasicStroke s = (BasicStroke)StrokeType.createStroke("1.5-dash-4:2-round");
    assertArrayEquals(new float[] {4, 2}, s.getDashArray());
    assertEquals(BasicStroke.CAP_ROUND, s.getEndCap());
    assertEquals(s, StrokeType.createStroke(new StrokeParameters(s).toString()));
    // A dash keeps the named stroke, and a dashed spec reads back what it writes.
    BasicStroke wide = (BasicStroke)StrokeType.createStroke("wide-dash-2:1");
    assertEquals(3f, wide.getLineWidth());
    assertArrayEquals(new float[] {2, 1}, wide.getDashArray());
    // Numbers are written back as floats.
    assertEquals("2.0-dash-2.0:1.0", new StrokeParameters("2-dash-2:1", null).toString());
    // A cap alone gives null, while width 0 gives a NullStroke.
    assertNull(StrokeType.createStroke("round"));
    assertTrue(StrokeType.createStroke("0") instanceof NullStroke);
    assertThrows(InvalidDataException.class, () -> StrokeType.createStroke("1-limit-x", null));
  }

  @Test
  void shapesNamedScaledAndPaths() throws Exception {
    // X spans 10 units centred on the origin; the suffix -2 doubles a shape to 20.
    assertEquals(new Rectangle2D.Float(-5, -5, 10, 10), ShapeType.createShape("X").getBounds2D());
    assertEquals(new Rectangle2D.Double(-10, -10, 20, 20), ShapeType.createShape("rectangle-2").getBounds2D());
    // Upper case commands are absolute and lower case relative.
    assertEquals(new Rectangle2D.Float(0, 0, 10, 10), ShapeType.createShape("svg-M0 0 L10 0 l0 10 L0 10z").getBounds2D());
    // Any shape written out reads back the same.
    Shape circle = new Ellipse2D.Float(1, 2, 3, 4);
    Shape back = ShapeType.createShape(new ShapeParameters(circle).toString());
    assertTrue(CompareGraphics.equals(circle, ((ShapeData)back).getShape()));
    // A path must open with M, and the arc command A is rejected.
    assertThrows(InvalidDataException.class, () -> ShapeType.createShape("svg-L5 5"));
    assertThrows(InvalidDataException.class, () -> ShapeType.createShape("svg-M0 0 A1 1 0 0 0 5 5"));
  }

  @Test
  void fontsFromSpecs() throws Exception {
    Font f = FontType.createFont("SansSerif-14-bold");
    assertEquals(new Font("SansSerif", Font.BOLD, 14), f);
    assertEquals(f, FontType.createFont(new FontParameters(f).toString()));
    // "plain" alone gives the Serif family at size 12.
    assertEquals(new Font("Serif", Font.PLAIN, 12), FontType.createFont("plain"));
  }

  @Test
  void shapeSimplifierSnapsToGrid(@TempDir Path dir) throws Exception {
    // Writes the bundle named ns, holding shape a with three points and shape b with two.
    Files.writeString(dir.resolve("ns_shapes.properties"), "a=M1 1L3 1L13 2z\nb=M2 2L22 2\n");
    // The shapes are read as a bundle, so the working directory goes on the class path.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", "." + File.pathSeparator + System.getProperty("java.class.path"),
        "com.nortatix.graphics.data.ShapeSimplifier", "ns", "out.properties", "10", "10")
      .directory(dir.toFile()).redirectErrorStream(true).start();
    String log = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), log);
    Properties out = new Properties();
    try (FileInputStream in = new FileInputStream(dir.resolve("out.properties").toFile())) {
      out.load(in);
    }
    // (1,1), (3,1) and (2,2) share a cell and are averaged; (3,1) is dropped from a.
    assertEquals("M2.0 1.3333334L13.0 2.0z", out.getProperty("a"));
    // b's first point (2,2) is in the same cell, so it snaps to the same averaged point as a's
    // first point.
    assertEquals("M2.0 1.3333334L22.0 2.0", out.getProperty("b"));
  }
}
