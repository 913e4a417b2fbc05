/*
 * Renders charts from ChartXML strings and checks the pixels and output of candlestick, OHLC,
 * scatter, combo, rectangular and hexagonal grid, and table charts, and also checks that attribute
 * XML round-trips. parse wraps the attribute and data text in a chart document, and png draws the
 * chart and decodes the PNG it writes. plot finds the plot area by its gray background. center,
 * rows and line then sample pixel columns relative to that area, so plot must run first on each
 * image.
 */
package com.nortatix.graphics.chart;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.data.FloatType;
import com.nortatix.data.spreadsheet.function.CandlestickColor;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.ListDataBuffer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class StockScatterGridTableTest {

  /**
   * Turns off the y grid lines, so that dark rows counted in a column come only from the chart's
   * own marks.
   */
  private static final String NOGRID = "<axes><axis dim=\"y\" gridLines=\"false\"/></axes>";

  private static ChartXMLDocumentHandler parse(String attributes, String data) throws IOException {
    // Passes no base location and an empty object map, because these tests use only inline data.
    ChartXMLDocumentHandler h = new ChartXMLDocumentHandler(null, new HashMap());
    // The attribute text is spliced after "<attributes " with no closing bracket, so each caller
    // supplies its own ">" and may add child elements before "</attributes>".
    h.parse(new StringReader("<chart><attributes " + attributes + "</attributes><data>" + data + "</data></chart>"));
    return h;
  }

  private static BufferedImage png(String attributes, String data) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    parse(attributes, data).createChart().putContent(out);
    return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
  }

  /** The plot area: the bounds of the gray plot background, as {x, y, width, height}. */
  private static int[] plot(BufferedImage im) {
    // Minimums start at the image size and maximums at zero, so an image with no gray gives a
    // negative width and height instead of throwing.
    int x0 = im.getWidth(), y0 = im.getHeight(), x1 = 0, y1 = 0;
    for (int y = 0; y < im.getHeight(); y++)
      for (int x = 0; x < im.getWidth(); x++)
        if ((im.getRGB(x, y) & 0xffffff) == 0xc0c0c0) {
          x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y);
        }
    // Width and height are the maximum minus the minimum, one less than the pixel span; for
    // example, gray from x=40 to x=279 gives a width of 239.
    return new int[] {x0, y0, x1 - x0, y1 - y0};
  }

  /** Center of category i of n on the plot. */
  private static int center(int[] p, int i, int n) {
    // With p[0]=40 and p[2]=240, category 1 of 3 gives 40 + (int)(1.5*240/3) = 160.
    return p[0] + (int)((i + 0.5) * p[2] / n);
  }

  /** Rows of the column x inside the plot whose pixel is dark (mask 1) or white (mask 2). */
  private static List<Integer> rows(BufferedImage im, int[] p, int x, int mask) {
    List<Integer> rows = new ArrayList<>();
    // Starts one row below the top edge and stops before the bottom edge, so the plot border rows
    // are never sampled.
    for (int y = p[1] + 1; y < p[1] + p[3]; y++) {
      int rgb = im.getRGB(x, y), r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
      // Sums the channels: below 450 counts as dark and above 720 as white, so the c0c0c0
      // background (576) is neither. Mask 3 collects both.
      if (((mask & 1) != 0 && r + g + b < 450) || ((mask & 2) != 0 && r + g + b > 720))
        rows.add(y);
    }
    return rows;
  }

  /** The dark rows of the darkest column near x: a vertical line drawn at x. */
  private static List<Integer> line(BufferedImage im, int[] p, int x) {
    List<Integer> best = rows(im, p, x, 1);
    // Also tries x-1 and x+1, because integer rounding can place a one-pixel line beside the
    // computed center.
    for (int dx = -1; dx <= 1; dx += 2)
      if (rows(im, p, x + dx, 1).size() > best.size())
        best = rows(im, p, x + dx, 1);
    return best;
  }

  private static boolean reddish(int rgb) {
    // Red above 120 with green and blue below 80, so both red and darkred (139,0,0) pass.
    return ((rgb >> 16) & 255) > 120 && ((rgb >> 8) & 255) < 80 && (rgb & 255) < 80;
  }

  @Test
  void candlestickFilledByCandlestickColor() throws Exception {
    // Opens 10, 12, 11 and closes 12, 11, 12.5: days that close above their open get white, and
    // the falling Tuesday gets black.
    DataBuffer colors = new CandlestickColor().evaluate(new DataBuffer[] {
      new ListDataBuffer(new FloatType(), "10 12 11"), new ListDataBuffer(new FloatType(), "12 11 12.5")});
    String paint = "";
    for (int i = 0; i < colors.getSize(); i++)
      paint += colors.getData(i) + " ";
    assertEquals("white black white ", paint);
    BufferedImage im = png("chartType=\"candlestick\"><image width=\"300\" height=\"240\"/>" + NOGRID,
      "<column type=\"label\" values=\"Mon Tue Wed\"/><group type=\"value\" id=\"ohlc\">"
      + "<column id=\"o\" type=\"value\" values=\"10 12 11\"/><column id=\"h\" type=\"value\" values=\"14 15 13\"/>"
      + "<column id=\"l\" type=\"value\" values=\"8 10 9\"/><column id=\"c\" type=\"value\" values=\"12 11 12.5\"/></group>"
      + "<column type=\"paint\" id=\"fill\" values=\"" + paint + "\"/>");
    int[] p = plot(im);
    // The wick and body run down the middle of each category: hollow (white) up days, a filled down day.
    assertTrue(rows(im, p, center(p, 0, 3), 2).size() > 10);
    assertEquals(0, rows(im, p, center(p, 1, 3), 2).size());
    assertTrue(line(im, p, center(p, 1, 3)).size() > line(im, p, center(p, 0, 3)).size() + 10);
  }

  @Test
  void ohlcFromFourValueChannels() throws Exception {
    BufferedImage im = png("chartType=\"ohlc\"><image width=\"300\" height=\"240\"/>" + NOGRID,
      "<column type=\"label\" values=\"Mon Tue\"/><column id=\"o\" type=\"value\" values=\"10.3 12.3\"/>"
      + "<column id=\"h\" type=\"value\" values=\"14.3 15.3\"/><column id=\"l\" type=\"value\" values=\"8.3 10.3\"/>"
      + "<column id=\"c\" type=\"value\" values=\"12.3 11.3\"/>");
    int[] p = plot(im);
    for (int i = 0; i < 2; i++) {
      int x = center(p, i, 2);
      // The open and close ticks are sampled 5 pixels left and right of each bar's center.
      List<Integer> open = rows(im, p, x - 5, 1), close = rows(im, p, x + 5, 1), line = line(im, p, x);
      assertFalse(open.isEmpty() || close.isEmpty(), "ticks of bar " + i);
      // The open tick is on the left, the close tick on the right; Monday rises, Tuesday falls.
      assertEquals(i == 0, open.get(0) > close.get(0));
      // The high lies above both open and close, so the vertical line starts above both ticks and
      // spans more than 20 rows.
      assertTrue(line.get(0) < Math.min(open.get(0), close.get(0)) && line.size() > 20);
    }
  }

  @Test
  void stockChartNeedsFourValues() throws Exception {
    // Only three value columns (o, h, l) are given, one short of what a stock chart requires.
    ChartXMLDocumentHandler h = parse("chartType=\"candlestick\">",
      "<column type=\"label\" values=\"Mon\"/><column id=\"o\" type=\"value\" values=\"10\"/>"
      + "<column id=\"h\" type=\"value\" values=\"14\"/><column id=\"l\" type=\"value\" values=\"8\"/>");
    ChartException e = assertThrows(ChartException.class, h::createChart);
    assertTrue(e.getMessage().contains("4 value channels needed"), e.getMessage());
  }

  @Test
  void scatterPlacesPointsByPosition() throws Exception {
    BufferedImage im = png("chartType=\"scatter\"><image width=\"400\" height=\"240\"/><plot pointShape=\"x\" pointColor=\"darkred\"/>"
      + "<axes><axis dim=\"x\" min=\"0\" max=\"10\"/></axes>",
      "<column type=\"position\" id=\"x\" values=\"1 2 8\"/><column type=\"value\" id=\"y\" values=\"5 6 7\"/>");
    // Columns holding the point marks, grouped into marks; each mark's center is kept.
    List<Double> centers = new ArrayList<>();
    // last starts at -9 so that the first mark column always opens a new mark.
    int first = -1, last = -9;
    // Runs to the width inclusive; at x equal to the width the inner loop is skipped and mark
    // stays false, which closes a mark touching the right edge.
    for (int x = 0; x <= im.getWidth(); x++) {
      boolean mark = false;
      for (int y = 0; x < im.getWidth() && y < im.getHeight() && !mark; y++)
        mark = reddish(im.getRGB(x, y));
      // A gap of four or more blank columns starts a new mark, so gaps of up to three inside one
      // x-shaped point keep it whole.
      if (mark && x - last > 3) first = x;
      // Reached exactly when the four columns after the mark's last column are all blank, so the
      // mark's midpoint is recorded once.
      if (!mark && x - last == 4) centers.add((first + last) / 2.0);
      if (mark) last = x;
    }
    assertEquals(3, centers.size(), centers.toString());
    // Placed by position, not evenly as categories: the gaps are 1 and 6 units.
    assertEquals(6, (centers.get(2) - centers.get(1)) / (centers.get(1) - centers.get(0)), 0.3);
  }

  @Test
  void comboDrawsColumnAndLineAxes() throws Exception {
    // The column axes draw the "bars" group and the line axes draw the "lines" group in red, with
    // that group's y axis on the opposite side.
    BufferedImage im = png("chartType=\"combo\"><image width=\"400\" height=\"300\"/><axes subChartType=\"column\" dataGroup=\"bars\"/>"
      + "<axes subChartType=\"line\" dataGroup=\"lines\"><plot lineColor=\"red\"/><axis dim=\"y\" opposite=\"true\"/></axes>",
      "<column type=\"label\" group=\"bars\" values=\"Q1 Q2 Q3\"/><column type=\"label\" group=\"lines\" values=\"Q1 Q2 Q3\"/>"
      + "<column id=\"sales\" type=\"value\" group=\"bars\" values=\"10 14 12\"/>"
      + "<column id=\"margin\" type=\"value\" group=\"lines\" values=\"0.3 0.25 0.4\"/>");
    int blue = 0, red = 0;
    for (int y = 0; y < im.getHeight(); y++)
      for (int x = 0; x < im.getWidth(); x++) {
        int rgb = im.getRGB(x, y) & 0xffffff;
        // Blue counts only exact 0000ff pixels. Red uses reddish so that antialiased line pixels
        // also count.
        blue += rgb == 0x0000ff ? 1 : 0;
        red += reddish(rgb) ? 1 : 0;
      }
    assertTrue(blue > 1000 && red > 50, blue + " " + red);
  }

  @Test
  void axesXmlRoundTrip() throws Exception {
    ChartXMLAttributes attr = parse("chartType=\"combo\"><axes gap=\"40\" subChartType=\"column\" dataGroup=\"bars\"/>"
      + "<axes subChartType=\"line\" viewport=\"v\"><plot lineColor=\"red\"/><axis dim=\"y\" opposite=\"true\"/></axes>", "").getFirstAttributes();
    String xml = attr.toString();
    // The gap is written back as 40.0, and dataGroup now comes before subChartType.
    assertTrue(xml.contains("<axes gap=\"40.0\" dataGroup=\"bars\" subChartType=\"column\"/><axes subChartType=\"line\" viewport=\"v\">"), xml);
    // Strips the "<attributes " prefix and the "</attributes>" suffix so the remainder fits the
    // splice in parse.
    ChartXMLAttributes again = parse(xml.substring("<attributes ".length(), xml.length() - "</attributes>".length()), "").getFirstAttributes();
    assertEquals(attr, again);
    assertEquals(xml, again.toString());
    // Axes inherit the attributes of their <axes>.
    assertEquals(40f, ((ChartAxes) attr.getAxes().get(0)).getAxis(0).getGap().floatValue());
    // Markup characters in a title are written as references and read back.
    attr = parse("chartType=\"column\"><axes><axis dim=\"y\" titleText=\"R&amp;D &lt;&quot;k&quot;&gt;\"/></axes>", "").getFirstAttributes();
    xml = attr.toString();
    // The markup characters come back as numeric character references, not the named entities the
    // input used.
    assertTrue(xml.contains("titleText=\"R&#38;D &#60;&#34;k&#34;&#62;\""), xml);
    again = parse(xml.substring("<attributes ".length(), xml.length() - "</attributes>".length()), "").getFirstAttributes();
    assertEquals(xml, again.toString());
  }

  @Test
  void gridChartsFillCellsRowByRow() throws Exception {
    // Twelve paints fill a 4 by 3 grid: row one red, green, blue, yellow; row two gray, red,
    // green, blue; row three white, black, red, green.
    String data = "<column type=\"paint\" id=\"cell\" values=\"red green blue yellow gray red green blue white black red green\"/>";
    String axes = "<axes><axis dim=\"x\" max=\"4\"/><axis dim=\"y\" max=\"3\" step=\"1\"/></axes>";
    BufferedImage rect = png("chartType=\"rectgrid\"><image width=\"300\" height=\"300\"/>" + axes, data);
    // Rows fill from the bottom, left to right.
    assertEquals(0xff0000, rect.getRGB(37, 250) & 0xffffff);
    assertEquals(0xffff00, rect.getRGB(262, 250) & 0xffffff);
    assertEquals(0x808080, rect.getRGB(37, 150) & 0xffffff);
    assertEquals(0xffffff, rect.getRGB(37, 50) & 0xffffff);
    BufferedImage hex = png("chartType=\"hexgrid\"><image width=\"300\" height=\"300\"/>" + axes, data);
    Set<Integer> colors = new HashSet<>();
    for (int y = 0; y < hex.getHeight(); y++)
      for (int x = 0; x < hex.getWidth(); x++)
        colors.add(hex.getRGB(x, y) & 0xffffff);
    assertTrue(colors.containsAll(List.of(0xff0000, 0x008000, 0x0000ff, 0xffff00, 0x808080, 0xffffff, 0x000000)));
    // Hexagon rows are shifted: the second row starts half a cell right, over a gap in the first row.
    assertNotEquals(0x808080, hex.getRGB(5, 150) & 0xffffff);
  }

  @Test
  void tableRendersByContentType() throws Exception {
    String data = "<column type=\"label\" values=\"Mon Tue\"/><column type=\"value\" id=\"a\" name=\"Sales\" values=\"10 12\"/>";
    // Each case holds the requested content type, the content type the chart reports, and text the
    // output must contain, or null for empty output.
    String[][] cases = {
      {"text/html", "text/html", "<th >Sales</th>"},
      {"Text/HTML", "Text/HTML", "<th >Sales</th>"},
      {"text/xsl+xml", "text/xsl+xml", "<fo:block>Sales</fo:block>"},
      {"text/vnd.nortatix.xsl+xml", "text/html", "&lt;fo:block&gt;Sales&lt;/fo:block&gt;"},
      // No renderer: the chart comes back empty after a warning.
      {"text/xml", "text/xml", null}};
    for (String[] c : cases) {
      Chart chart = parse("chartType=\"table\"><image width=\"300\" height=\"200\" contentType=\"" + c[0] + "\"/>", data).createChart();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      chart.putContent(out);
      // The reported type keeps the case of the request; the vendor XSL type reports text/html,
      // with the fo markup escaped.
      assertEquals(c[1], chart.getContentType());
      if (c[2] == null)
        assertEquals(0, out.size());
      else
        assertTrue(out.toString("UTF-8").contains(c[2]) && out.toString("UTF-8").contains("12"), out.toString("UTF-8"));
    }
  }
}
