/*
 * Renders charts from small XML documents and checks the output as image pixels, raw bytes or
 * parsed XML. doc puts data columns into a 400 by 300 chart with titled x and y axes; chart parses
 * it with ChartXMLDocumentHandler and creates the chart with an optional content type; content
 * writes the chart out as bytes for ImageIO to read. The pixel checks count pure blue and pure
 * red, the first two series paints, and white in the right-hand strip where a legend goes. Other
 * tests cover how ChartData finds channels and limits, nested groups, serializing a legend, the
 * ChartFactory command line, and the Designer run in a separate JVM.
 */
package com.nortatix.graphics.chart;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.data.DataValue;
import com.nortatix.data.FloatType;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.graphics.chart.designer.Designer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class ChartTest {

  /**
   * One label column and two value series: Sales adds up to 85 and Costs to 50, which the bar-area
   * test relies on.
   */
  static final String DATA = "<column type='label' values='Q1 Q2 Q3 Q4'/>"
      + "<column type='value' id='s1' name='Sales' values='10 20 30 25'/>"
      + "<column type='value' id='s2' name='Costs' values='5 15 10 20'/>";

  static String doc(String type, String columns, String attributes) {
    return "<chart><data>" + columns + "</data><attributes chartType='" + type + "'>"
        + "<image width='400' height='300'/><axes><axis dim='x' titleText='Quarter'/>"
        + "<axis dim='y' titleText='Amount' gridLines='true'/></axes>" + attributes + "</attributes></chart>";
  }

  /**
   * The handler gets an empty attribute map, and contentType chooses the output format; with null
   * the format is left to the handler.
   */
  static Chart chart(String xml, String contentType) throws Exception {
    ChartXMLDocumentHandler handler = new ChartXMLDocumentHandler(null, new HashMap());
    handler.parse(new StringReader(xml));
    return handler.createChart(null, null, null, contentType);
  }

  static byte[] content(Chart chart) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    chart.putContent(out);
    return out.toByteArray();
  }

  static BufferedImage image(byte[] bytes) throws Exception {
    return ImageIO.read(new ByteArrayInputStream(bytes));
  }

  /** Checks the size, and that more than background and one other colour were drawn. */
  static BufferedImage assertDrawn(BufferedImage im, int width, int height) {
    assertEquals(width, im.getWidth());
    assertEquals(height, im.getHeight());
    Set colours = new HashSet();
    // Samples every second pixel in each direction, and needs more than three distinct colours
    // before it counts the image as drawn.
    for (int y = 0; y < height; y += 2)
      for (int x = 0; x < width; x += 2)
        colours.add(im.getRGB(x, y));
    assertTrue(colours.size() > 3, "blank image");
    return im;
  }

  /**
   * Counts pixels whose RGB, with alpha masked off, equals rgb over the full height, from column
   * x0 to the right edge; x0 = 340 covers the last 60 columns of a 400-wide image.
   */
  static int count(BufferedImage im, int x0, int rgb) {
    int n = 0;
    for (int y = 0; y < im.getHeight(); y++)
      for (int x = x0; x < im.getWidth(); x++)
        if ((im.getRGB(x, y) & 0xffffff) == rgb) n++;
    return n;
  }

  @Test
  void chartTypesRenderAsImages() throws Exception {
    // Every listed chart type is drawn with a legend and must give a 400 by 300 image that is not
    // blank.
    for (String type : new String[] {"pie", "column", "row", "line", "area"})
      assertDrawn(image(content(chart(doc(type, DATA, "<legend/>"), null))), 400, 300);
    byte[] jpeg = content(chart(doc("column", DATA, ""), "image/jpeg"));
    // The bytes 0xff and 0xd8 begin every JPEG file, and the check below reads the GIF signature.
    assertEquals(0xff, jpeg[0] & 0xff);
    assertEquals(0xd8, jpeg[1] & 0xff);
    assertDrawn(image(jpeg), 400, 300);
    byte[] gif = content(chart(doc("line", DATA, ""), "image/gif"));
    assertEquals("GIF", new String(gif, 0, 3));
    assertDrawn(image(gif), 400, 300);
  }

  @Test
  void rowChartSkipsEmptyValueLabels() throws Exception {
    // {.name} gives no text on channels without a name: the bars are drawn, with no labels.
    String unnamed = DATA.replaceAll(" name='\\w+'", "");
    // Both charts must give identical bytes: the empty label text draws nothing, so the bars are
    // unchanged.
    assertArrayEquals(content(chart(doc("row", unnamed, ""), null)),
        content(chart(doc("row", unnamed, "<plot valueFormat='{.name}'/>"), null)));
  }

  @Test
  void columnBarsShowSeriesColours() throws Exception {
    BufferedImage im = image(content(chart(doc("column", DATA, ""), null)));
    // The series take the first default paints; their bar areas follow the sums 85 and 50.
    double ratio = (double) count(im, 0, 0x0000ff) / count(im, 0, 0xff0000);
    assertEquals(85.0 / 50, ratio, 0.15);
    // The tallest bar (Sales, Q3) reaches above the tallest Costs bar (Q4).
    int topBlue = im.getHeight(), topRed = im.getHeight();
    // Scanning from the bottom up and overwriting leaves the smallest y for each colour, which is
    // the top of its tallest bar.
    for (int y = im.getHeight() - 1; y >= 0; y--)
      for (int x = 0; x < im.getWidth(); x++) {
        int rgb = im.getRGB(x, y) & 0xffffff;
        if (rgb == 0x0000ff) topBlue = y;
        if (rgb == 0xff0000) topRed = y;
      }
    // Sales peaks at 30 and Costs at 20, so blue must start more than 50 pixels above red.
    assertTrue(topBlue < topRed - 50);
  }

  @Test
  void tupleBarsKeepTheirLengthOnAReversedAxis() throws Exception {
    // The value group t has two members, a and b, so each label gets one tuple bar.
    String tuple = "<column type='label' values='Q1 Q2 Q3'/><group type='value' id='t'>"
        + "<column id='a' type='value' values='10 20 30'/><column id='b' type='value' values='5 15 25'/></group>";
    String up = doc("column", tuple, "");
    BufferedImage plain = image(content(chart(up, null)));
    // The replace works because only the y axis has gridLines, so reversed='true' is added to the
    // value axis alone.
    BufferedImage reversed = image(content(chart(up.replace("gridLines='true'", "gridLines='true' reversed='true'"), null)));
    // Flipping the value axis flips the bars; their areas stay the same.
    assertEquals(count(plain, 0, 0x0000ff), count(reversed, 0, 0x0000ff), count(plain, 0, 0x0000ff) * 0.05);
  }

  @Test
  void attrInsideSeriesAndPlotIsRead() throws Exception {
    // attr elements under plot and series must be read without stopping the chart from drawing.
    String xml = doc("column", DATA, "<plot><attr name='p' value='q'/><series idRef='s1'><attr name='k' value='v'/></series></plot>");
    assertDrawn(image(content(chart(xml, null))), 400, 300);
  }

  @Test
  void legendTypesLayOutBesideThePlot() throws Exception {
    String paints = "<column type='paint' id='p' values='10 20 30 25'/>";
    String shapes = "<column type='shape' id='h' values='10 20 30 25'/>";
    String[][] cases = {
        {"column", DATA, "<legend legendType='legend'/>"},
        {"column", DATA + paints, "<plot><paintScale><paintPoint position='10' paint='blue'/>"
            + "<paintPoint position='30' paint='red'/></paintScale></plot><legend legendType='paintlegend'/>"},
        {"line", DATA + shapes, "<plot><shapeScale><shapePoint position='10' shape='x'/>"
            + "<shapePoint position='30' shape='rectangle'/></shapeScale></plot><legend legendType='shapelegend'/>"}};
    for (String[] c : cases) {
      BufferedImage im = assertDrawn(image(content(chart(doc(c[0], c[1], c[2]), null))), 400, 300);
      // strip is the number of pixels in the 60-column right edge; with a legend there, more than
      // half of it is white but not all of it.
      int strip = 60 * 300, white = count(im, 340, 0xffffff);
      assertTrue(white > strip / 2 && white < strip, c[2]);
    }
    BufferedImage plain = image(content(chart(doc("column", DATA, ""), null)));
    // Without a legend the same strip is less than half white, so the white found above comes from
    // the legend layout.
    assertTrue(count(plain, 340, 0xffffff) < 60 * 300 / 2);
  }

  @Test
  void dumpGivesDataAndAttributesAsXml() throws Exception {
    // The "dump" type writes the parsed data and attributes back out as XML, not as an image.
    Chart dump = chart(doc("dump", DATA, ""), null);
    assertEquals("text/xml", dump.getContentType());
    byte[] xml = content(dump);
    Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    assertEquals("chart", d.getDocumentElement().getNodeName());
    assertEquals(3, d.getElementsByTagName("column").getLength());
    // item(1) is the second column, Sales, since the label column comes first.
    assertEquals("Sales", d.getElementsByTagName("column").item(1).getAttributes().getNamedItem("name").getNodeValue());
    assertEquals(1, d.getElementsByTagName("attributes").getLength());
    // The dump is itself a document that draws again.
    String again = new String(xml).replace("chartType=\"dump\"", "chartType=\"column\"");
    // The dump writes chartType with double quotes, and the replace above depends on that to turn
    // it back into a column chart.
    assertDrawn(image(content(chart(again, "image/png"))), 400, 300);
  }

  @Test
  void failuresEndInChartException() {
    // Each of these must fail with ChartException: an unknown chart type, a pie whose values are
    // all zero, and a document with no data element.
    assertThrows(ChartException.class, () -> chart(doc("nosuch", DATA, ""), null));
    // A pie whose values are all 0 must fail as ChartException.
    assertThrows(ChartException.class, () -> chart(doc("pie", "<column type='value' values='0 0'/>", ""), null));
    assertThrows(ChartException.class, () -> chart("<chart><attributes chartType='pie'/></chart>", null));
  }

  @Test
  void chartDataFindsChannelsAndLimits() throws Exception {
    String xml = "<chart><data><column type='label' values='a b c'/>"
        + "<column type='value' id='v1' group='g1' values='-4 2 3'/>"
        + "<column type='value' id='v2' group='g2' values='1 5 6'/>"
        + "<column type='value' id='v3' group='g1' values='2'/></data></chart>";
    ChartXMLDocumentHandler handler = new ChartXMLDocumentHandler(null, new HashMap());
    handler.parse(new StringReader(xml));
    // Channels are numbered in document order: label 0, v1 1, v2 2, v3 3.
    ChartData data = new ChartData(handler.getFirstDataBuffer());
    assertArrayEquals(new int[] {1, 2, 3}, data.getTypeIndexes("value", null));
    assertArrayEquals(new int[] {1, 3}, data.getTypeIndexes("value", "g1"));
    assertEquals(0, data.getTypeIndex("label", null));
    // With no color channel, the lookup gives -1.
    assertEquals(-1, data.getTypeIndex("color", null, new HashMap()));
    // Channel attributes move a channel to another group.
    HashMap attributes = new HashMap();
    attributes.put("v2", new ChannelAttributes("v2", "g1", null, null, null, null, null, null, null));
    // The ChannelAttributes for v2 put it in group g1, so g1 now holds channels 1, 2 and 3.
    assertArrayEquals(new int[] {1, 2, 3}, data.getTypeIndexes("value", "g1", attributes));

    // Limits are asked for channels 1 and 3; as the checks show, limits[0] holds the least and
    // greatest of v1 and limits[1] those of v3.
    DataValue[][] limits = data.getLimits(new int[] {1, 3}, null, new boolean[] {true, false}, new boolean[] {false, true});
    assertEquals(2.0, ((Number) limits[0][0]).doubleValue());  // |-4| is 4, so 2 is the least
    assertEquals(4.0, ((Number) limits[0][1]).doubleValue());
    assertEquals(0.0, ((Number) limits[1][0]).doubleValue());  // missing values of v3 count as 0
    Number[] values = data.getValues(1, new FloatType());
    assertArrayEquals(new double[] {-4, 3, 1, 9},
        new double[] {values[0].doubleValue(), values[1].doubleValue(), values[2].doubleValue(), values[3].doubleValue()});
  }

  @Test
  void nestedGroupsKeepTheirOwnIdAndName() throws Exception {
    String xml = "<data><group id='outer' name='Outer'><group id='inner' name='Inner'>"
        + "<column type='value' id='a' values='1'/></group><column type='value' id='b' values='2'/></group></data>";
    // The first member of the buffer's tuple type is the outer group, and it keeps its own id and
    // name, not the inner group's.
    Type outer = ((TupleType) new ChartXMLDataBuffer(new StringReader(xml)).getType()).getType(0);
    assertEquals("outer", outer.getID());
    assertEquals("Outer", outer.getMetaData("name"));
    // A buffer made with the URL alone also serves as the handler of a parse.
    ChartXMLDataBuffer buffer = new ChartXMLDataBuffer((URL) null);
    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    reader.setContentHandler(buffer);
    reader.parse(new InputSource(new StringReader(xml)));
    assertEquals("outer", ((TupleType) buffer.getType()).getType(0).getID());
  }

  @Test
  void legendKeepsItsOrientationWhenSerialized() throws Exception {
    LegendAttributes legend = new LegendAttributes();
    legend.setOrientation(1);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // A Java serialization round trip must give back an equal object, so the orientation set above
    // must survive it.
    new ObjectOutputStream(bytes).writeObject(legend);
    assertEquals(legend, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
  }

  @Test
  void chartFactoryMainWritesChart(@TempDir File dir) throws Exception {
    File dataFile = new File(dir, "data.xml"), xmlOut = new File(dir, "xml.png"), listOut = new File(dir, "list.png");
    Files.writeString(dataFile.toPath(), "<data>" + DATA + "</data>");
    // Positional arguments for ChartFactory.main: content type, output path (slot 1, filled in
    // below), chart type, width and height, then further display settings, with the data added at
    // the end.
    String[] common = {"image/png", null, "column", "400", "300", "{value}", "white", "1", "0", "0", "0", "gray", "1", "SansSerif-12"};
    String[] xmlArgs = common.clone();
    xmlArgs[1] = xmlOut.getPath();
    // A single trailing argument is the path of an XML data file.
    ChartFactory.main(concat(xmlArgs, dataFile.getPath()));
    assertDrawn(ImageIO.read(xmlOut), 400, 300);
    String[] listArgs = common.clone();
    listArgs[1] = listOut.getPath();
    listArgs[2] = "line";
    // Here the data come as three space-separated lists, with no data file.
    ChartFactory.main(concat(listArgs, "1 4 2 8", "3 3 5 6", "a b c d"));
    assertDrawn(ImageIO.read(listOut), 400, 300);
  }

  static String[] concat(String[] a, String... b) {
    // copyOf fills the new tail with nulls, and arraycopy then copies b into it.
    String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  /** Runs the Designer in its own JVM in the given folder, as it ends with System.exit. */
  static int designer(File dir, String... args) throws Exception {
    // Runs the java binary from the running JDK with the test class path and headless AWT, so no
    // display is needed.
    String[] cmd = concat(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), Designer.class.getName()}, args);
    // Standard output goes to out.txt in dir, and waitFor returns the exit status, which the tests
    // require to be 0.
    return new ProcessBuilder(cmd).directory(dir).redirectOutput(new File(dir, "out.txt")).start().waitFor();
  }

  @Test
  void designerWritesChartPng(@TempDir File dir) throws Exception {
    File png = new File(dir, "chart.png");
    // With -test the Designer writes chart.png into its working directory: the built-in pie at 200
    // by 200.
    assertEquals(0, designer(dir, "-test"));
    assertDrawn(ImageIO.read(png), 200, 200);  // the built-in pie
    // Deleting the file makes sure the next check reads an image written by the second run.
    png.delete();
    Files.writeString(new File(dir, "doc.xml").toPath(), doc("row", DATA, ""));
    assertEquals(0, designer(dir, "-test", "doc.xml"));
    assertDrawn(ImageIO.read(png), 400, 300);
  }
}
