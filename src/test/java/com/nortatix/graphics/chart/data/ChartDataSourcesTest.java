/*
 * Builds charts whose data comes from data source elements: CSV, XLS, XPath, SQL, bean and
 * collection sources, and the memory buffer, moving average, pivot and sort wrappers around them.
 * The chart helper writes a fixed CSV file into the temp directory, parses the document with that
 * directory as its base and a map of named objects, and draws a 200 by 150 chart to confirm that
 * PNG bytes come out. It returns the first data buffer as XML, which the tests search for "<e>"
 * cells.
 */
package com.nortatix.graphics.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.graphics.chart.ChartXMLDocumentHandler;

import java.io.*;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import org.apache.poi.hssf.usermodel.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Charts whose ChartXML data comes from each registered data source element. */
class ChartDataSourcesTest {

  @TempDir Path dir;

  /**
   * Row 1 holds the names and data starts at row 2. Column 1 is a label, column 2 takes its name
   * from the names row, and column 3 is named w.
   */
  static final String CSV = "<csv source='d.csv' separatorChar=',' namesRow='1' firstDataRow='2'>"
      + "<csvColumn column='1' type='label'/><csvColumn column='2'/><csvColumn column='3' name='w'/></csv>";

  /** Report bean: each getter gives one column. */
  public static class Report {
    public List<String> getRegion() { return List.of("A", "B", "C"); }
    public List<Double> getAmount() { return List.of(3.0, 7.0, 4.0); }
  }

  /** Parses the document (relative sources resolve against the temp dir), draws it and returns its data as XML. */
  String chart(String data, Map<String, Object> objects) throws Exception {
    // Rewritten on every call so each test finds d.csv, with v holding 3, 7, 4 and w holding 5, 2,
    // 6.
    Files.writeString(dir.resolve("d.csv"), "cat,v,w\nA,3,5\nB,7,2\nC,4,6\n");
    ChartXMLDocumentHandler h = new ChartXMLDocumentHandler(dir.toUri().toURL(), objects);
    h.parse(new StringReader("<chart><data>" + data + "</data><attributes chartType='column'/></chart>"));
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    h.createChart(200, 150, null, null).putContent(png);
    // Bytes 1 to 3 of the PNG signature spell "PNG", which shows the chart was drawn.
    assertEquals("PNG", new String(png.toByteArray(), 1, 3, "ISO-8859-1"));
    return String.valueOf(h.getFirstDataBuffer());
  }

  String chart(String data) throws Exception {
    return chart(data, new HashMap<>());
  }

  static void assertRows(String data, String... cells) {
    for (String c : cells)
      assertTrue(data.contains("<e>" + c + "</e>"), data + " lacks " + c);
  }

  @Test
  void csvFile() throws Exception {
    // The element names are upper-cased here; the parse must still recognise them.
    String d = chart(CSV.replace("<csv ", "<CSV ").replace("</csv>", "</CSV>"));
    assertRows(d, "A", "C", "7.0", "6.0");
    assertTrue(d.contains("name=\"v\"") && d.contains("name=\"w\""), d);
  }

  @Test
  void xlsWorkbook() throws Exception {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet s = wb.createSheet();
    for (int i = 0; i < 3; i++) {
      HSSFRow r = s.createRow(i);
      // Column 0 gets A, B, C and column 1 gets 3, 4, 5.
      r.createCell(0).setCellValue("ABC".substring(i, i + 1));
      r.createCell(1).setCellValue(3 + i);
    }
    File f = dir.resolve("d.xls").toFile();
    try (OutputStream o = new FileOutputStream(f)) { wb.write(o); }
    assertRows(chart("<xls source='d.xls'/>"), "B", "5.0");
    // range '1' picks the column at index 1, so the values are 3 to 5 with the given id, name and
    // type.
    assertEquals("<column id=\"qty\" type=\"value\" dataType=\"DOUBLE\" name=\"Q\"><e>3.0</e><e>4.0</e><e>5.0</e></column>",
        chart("<xls source='d.xls'><xlsColumn range='1' id='qty' name='Q' type='value'/></xls>"));
  }

  @Test
  void xpathSelect() throws Exception {
    Files.writeString(dir.resolve("d.xml"), "<r><i><c>A</c><v>3</v></i><i><c>B</c><v>7</v></i></r>");
    assertRows(chart("<xpath source='d.xml' select='/r/i'><xpathColumn column='c' type='label'/>"
        + "<xpathColumn column='v' dataType='float'/></xpath>"), "B", "7.0");
  }

  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections, so the chart's
   * own connection sees the table.
   */
  static final String DB = "jdbc:h2:mem:chartdata;DB_CLOSE_DELAY=-1";

  @Test
  void sqlQuery() throws Exception {
    try (Connection c = DriverManager.getConnection(DB)) {
      c.createStatement().execute("create table s(cat varchar(9), v int)");
      PreparedStatement p = c.prepareStatement("insert into s values(?, ?)");
      for (int i = 0; i < 3; i++) {
        p.setString(1, "ABC".substring(i, i + 1));
        p.setInt(2, 3 + i);
        p.execute();
      }
      // The source gives the JDBC URL and then the driver class after a comma. Columns are chosen
      // by name (CAT, as H2 reports it) or by position 2.
      assertRows(chart("<sql source='" + DB + ",org.h2.Driver' query='select cat, v from s order by v desc'>"
          + "<sqlColumn column='CAT' type='label'/><sqlColumn column='2' dataType='float'/></sql>"), "C", "5");
      // An unknown column in the query takes the parse error path.
      IOException e = assertThrows(IOException.class,
          () -> chart("<sql source='" + DB + ",org.h2.Driver' query='select nosuch from s'/>"));
      // The failure message names the missing column in upper case.
      assertTrue(e.getMessage().contains("NOSUCH"), e.getMessage());
    }
  }

  @Test
  void beanAndCollectionFromObjectMap() throws Exception {
    // Copied into a HashMap so the object map is mutable.
    Map<String, Object> objects = new HashMap<>(Map.of("report", new Report(), "nums", List.of(4.0, 8.0)));
    assertRows(chart("<bean source='report'><beanColumn column='region' type='label'/>"
        + "<beanColumn column='amount' dataType='float'/></bean>", objects), "B", "7.0");
    assertRows(chart("<collection source='nums'/>", objects), "4.0", "8.0");
    // A bare collection becomes column0 with an objectsource meta entry, and a descending sort
    // puts 8.0 before 4.0.
    assertEquals("<column id=\"column0\" type=\"value\" dataType=\"DOUBLE\"><meta name=\"objectsource\" value=\"nums\"/>"
        + "<e>8.0</e><e>4.0</e></column>",
        chart("<sort><collection source='nums'/><sortRows byColumn='column0' descending='true'/></sort>", objects));
  }

  @Test
  void memoryBuffer() throws Exception {
    assertRows(chart("<memoryBuffer>" + CSV + "</memoryBuffer>"), "A", "7.0");
  }

  @Test
  void movingAverage() throws Exception {
    // Period 2 over 3, 7, 4: the first row has no average.
    String d = chart("<movingAverage period='2'>" + CSV + "<movAvgColumn column='2'/></movingAverage>");
    // The empty string matches the first row's empty cell; (3+7)/2 = 5.0 and (7+4)/2 = 5.5.
    assertRows(d, "", "5.0", "5.5");
  }

  @Test
  void pivot() throws Exception {
    // No names row: years become categories and regions become series, and region s appears only
    // in 2001 with 9.
    Files.writeString(dir.resolve("p.csv"), "2001,n,5\n2001,s,9\n2002,n,3\n2002,n,2\n");
    String d = chart("<pivot><csv source='p.csv' separatorChar=','><csvColumn column='1' type='label' id='y'/>"
        + "<csvColumn column='2' type='label' id='r'/><csvColumn column='3' id='a'/></csv>"
        + "<pivotCategories column='y'/><pivotSeries column='r'/><pivotValues column='a'/></pivot>");
    assertRows(d, "2002", "5.0", "9.0");
    assertTrue(d.contains("name=\"s\""), d);
  }

  @Test
  void sortRows() throws Exception {
    String d = chart("<sort>" + CSV + "<sortRows byColumn='2' descending='true'/></sort>");
    // Sorting v descending (7, 4, 3) puts the labels in the order B, C, A.
    assertTrue(d.contains("<e>B</e><e>C</e><e>A</e>"), d);
  }

  @Test
  void unreadableSourcesFailTheParse() {
    // A missing CSV, an absent XLS file and a bean with no source must each fail the parse with
    // IOException.
    assertThrows(IOException.class, () -> chart("<csv source='missing.csv'><csvColumn column='1'/></csv>"));
    assertThrows(IOException.class, () -> chart("<xls source='" + dir.resolve("no.xls").toUri() + "'/>"));
    assertThrows(IOException.class, () -> chart("<bean/>"));
  }
}
