/*
 * Builds small inputs and reads them back through getType and getStream to check each data source:
 * CSV and XML text written to a temporary folder, an XLS workbook written with POI, an in-memory
 * H2 table, and beans and lists held in a map. The rows helper turns each stream row into a string
 * such as "(apple,3.0)", and columns turns a tuple type into "TYPE:name" pairs, so every check
 * compares plain strings. The memory buffer, moving average, pivot and sort sources are fed from
 * the csv helper, so they all split on commas and take column names from the first line.
 */
package com.nortatix.data.source;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.data.*;
import com.nortatix.data.stream.*;

import java.io.OutputStream;
import java.net.URL;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import org.apache.poi.hssf.usermodel.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourcesTest {

  /**
   * JUnit fills this with a temporary folder before each test, and file() writes every input into
   * it.
   */
  @TempDir Path dir;

  /**
   * Calls hasNext and next until the stream ends and keeps String.valueOf of each row, so a
   * two-column row becomes "(apple,3.0)" and a null cell an empty slot, as in "(pear, green,)".
   */
  static List<String> rows(DataStream s) throws Exception {
    List<String> out = new ArrayList<>();
    while (s.hasNext())
      out.add(String.valueOf(s.next()));
    return out;
  }

  /**
   * Casts to TupleType, so any other type throws ClassCastException, and joins each member as
   * typeName:name, where name comes from its "name" metadata; a member without that metadata
   * prints "null", as the bean test expects.
   */
  static String columns(Type t) {
    TupleType tt = (TupleType)t;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < tt.getSize(); i++)
      b.append(i > 0 ? " " : "").append(tt.getType(i).getTypeName()).append(':').append(tt.getType(i).getMetaData("name"));
    return b.toString();
  }

  /**
   * Writes text to the named file in the temporary folder, replacing any earlier content, and
   * returns its file: URL for sources that read from a URL.
   */
  URL file(String name, String text) throws Exception {
    return Files.writeString(dir.resolve(name), text).toUri().toURL();
  }

  DataSource csv(String text) throws Exception {
    CSVDataSource s = new CSVDataSource(file("in.csv", text));
    s.setSeparatorChar(',');
    s.setDataNameLine(1);
    return s;
  }

  /**
   * Reads meta as key and value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
   * the last key; it replaces the type's metadata with the map and returns the same type so it can
   * go straight into a list.
   */
  static Type column(Type t, String... meta) {
    Map<String, String> m = new HashMap<>();
    for (int i = 0; i < meta.length; i += 2)
      m.put(meta[i], meta[i + 1]);
    t.setMetaData(m);
    return t;
  }

  @Test
  void csvWithNamesCommentsQuotesAndNulls() throws Exception {
    // The expected rows show how these arguments act: the "# note" line is skipped, the quoted
    // field keeps its comma, and "-" comes back as an empty, null value.
    DataSource s = new CSVDataSource(new ArrayList(), file("a.csv", "name,qty\n# note\napple,3\n\"pear, green\",-\n"),
        "-", '#', "#", ',', 2, 1);
    // qty is typed DOUBLE although it is written as 3, so its rows print 3.0.
    assertEquals("TEXT:name DOUBLE:qty", columns(s.getType()));
    assertEquals(List.of("(apple,3.0)", "(pear, green,)"), rows(s.getStream()));
    // An empty file has no names line and no rows.
    assertNull(csv("").getType());
    assertEquals(List.of(), rows(csv("").getStream()));
  }

  @Test
  void xlsWorkbook() throws Exception {
    Path f = dir.resolve("a.xls");
    // try-with-resources closes the workbook and the output stream after write, so the file is
    // complete before the source opens it.
    try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream o = Files.newOutputStream(f)) {
      HSSFSheet sheet = wb.createSheet();
      // Only rows 0 and 2 are created, so the sheet has no row 1 at all.
      for (int i : new int[] {0, 2}) {
        HSSFRow r = sheet.createRow(i);
        r.createCell(0).setCellValue(i == 0 ? "a" : "b");
        r.createCell(1).setCellValue(i == 0 ? 1 : 2.5);
      }
      wb.write(o);
    }
    DataSource s = new XLSDataSource(f.toUri().toURL().toString());
    // The sheet has no header row, so the columns are named column0 and column1 and typed from the
    // cell values.
    assertEquals("TEXT:column0 DOUBLE:column1", columns(s.getType()));
    // The empty row in the middle gives empty values, and the rows after it are still read.
    assertEquals(List.of("(a,1.0)", "(,)", "(b,2.5)"), rows(s.getStream()));
  }

  @Test
  void xpathNodesAndValue() throws Exception {
    String xml = "<r><i><n>a</n><v>1</v></i><i><n>b</n><v>2.5</v></i></r>";
    // Each node that matches /r/i becomes one row, and its child elements n and v become the
    // columns, with v typed DOUBLE.
    DataSource s = new XPathDataSource("/r/i", xml, null);
    assertEquals("TEXT:n DOUBLE:v", columns(s.getType()));
    assertEquals(List.of("(a,1.0)", "(b,2.5)"), rows(s.getStream()));
    // A column whose chartcolumn is "." takes the value of the whole expression, here count(/r/i)
    // read from the file, which gives 2.0.
    List types = new ArrayList(List.of(column(new DoubleType("value", "c", null), "chartcolumn", ".")));
    assertEquals(List.of("(2.0)"), rows(new XPathDataSource("count(/r/i)", file("a.xml", xml), types).getStream()));
    // xpatheval is evaluated for each matched node, so v * 2 gives 2.0 and 5.0 for v = 1 and 2.5.
    List eval = new ArrayList(List.of(column(new DoubleType("value", "v", null), "chartcolumn", "v", "xpatheval", "v * 2")));
    assertEquals(List.of("(2.0)", "(5.0)"), rows(new XPathDataSource("/r/i", xml, eval).getStream()));
  }

  @Test
  void sqlThroughJdbcUrlAndResultSet() throws Exception {
    // A named H2 in-memory database lasts while a connection to it is open, so the sources below
    // that connect by the same URL see the fruit table.
    try (Connection c = DriverManager.getConnection("jdbc:h2:mem:nx")) {
      c.createStatement().execute("create table fruit(name varchar(9), qty double, n integer)");
      PreparedStatement ps = c.prepareStatement("insert into fruit values(?,?,?)");
      for (Object[] r : new Object[][] {{"apple", 3.0, 1}, {"pear", 4.5, 2}}) {
        for (int i = 0; i < 3; i++)
          ps.setObject(i + 1, r[i]);
        ps.execute();
      }
      // The second argument holds the JDBC URL and the driver class, joined by a comma; H2 reports
      // the column names in upper case and the integer column comes back as LONG.
      DataSource s = new SQLDataSource(null, "jdbc:h2:mem:nx,org.h2.Driver", "select * from fruit order by name", null);
      assertEquals("TEXT:NAME DOUBLE:QTY LONG:N", columns(s.getType()));
      assertEquals(List.of("(apple,3.0,1)", "(pear,4.5,2)"), rows(s.getStream()));
      PreparedStatement query = c.prepareStatement("select name from fruit where n = ?");
      query.setInt(1, 2);
      ResultSet rs = query.executeQuery();
      // Given "rs" and a map that holds a ResultSet under that key, the source reads from that
      // already executed ResultSet, which has only the pear row with n = 2.
      assertEquals(List.of("(pear)"), rows(new SQLDataSource(null, "rs", null, Map.of("rs", rs)).getStream()));
      // A query on a table that does not exist must fail as InvalidDataException when getType
      // runs.
      assertThrows(InvalidDataException.class,
          () -> new SQLDataSource(null, "jdbc:h2:mem:nx,org.h2.Driver", "select * from nosuch", null).getType());
    }
  }

  /**
   * The chartcolumn values "names" and "values" below select these two getters' lists as the two
   * columns.
   */
  public static class Bean {
    public List getNames() { return List.of("a", "b"); }
    public List getValues() { return List.of(1.5, 2.0); }
  }

  @Test
  void beansAndCollections() throws Exception {
    Map objects = Map.of("bean", new Bean(), "names", List.of("x", "y", "z"), "vals", List.of(1, 2));
    List beanTypes = new ArrayList(List.of(column(new VoidType(), "objectsource", "bean", "chartcolumn", "names"),
        column(new VoidType(), "objectsource", "bean", "chartcolumn", "values")));
    DataSource s = new BeanDataSource(beanTypes, objects);
    // The names print null because the VoidType columns carry only objectsource and chartcolumn
    // metadata; the TEXT and DOUBLE types come from the list contents.
    assertEquals("TEXT:null DOUBLE:null", columns(s.getType()));
    assertEquals(List.of("(a,1.5)", "(b,2.0)"), rows(s.getStream()));
    List collTypes = new ArrayList(List.of(column(new VoidType(), "objectsource", "names"),
        column(new VoidType(), "objectsource", "vals")));
    // The lists are paired by index, so the shorter vals list leaves the third row's second value
    // empty: (z,).
    assertEquals(List.of("(x,1)", "(y,2)", "(z,)"), rows(new JspCollectionDataSource(collTypes, "names", objects).getStream()));
  }

  @Test
  void memoryBufferServesEveryStream() throws Exception {
    // The wrapped CSV source is read into memory, and every getStream call must give the same
    // rows.
    DataSource s = new MemoryBufferDataSource(csv("k,v\na,1\nb,2\n"));
    assertEquals("TEXT:k DOUBLE:v", columns(s.getType()));
    assertEquals(List.of("(a,1.0)", "(b,2.0)"), rows(s.getStream()));
    // Two fresh streams compared, which fails if the buffer can serve its rows only once.
    assertEquals(rows(s.getStream()), rows(s.getStream()));
  }

  @Test
  void movingAverages() throws Exception {
    String data = "k,v\na,2\nb,4\nc,\nd,8\ne,10\n";
    // Period 2 averages the values present in the last two rows: b gives (2 + 4) / 2 = 3, c sees
    // only 4, d sees only 8, e gives (8 + 10) / 2 = 9, and a has no value to show.
    assertEquals(List.of("(a,)", "(b,3.0)", "(c,4.0)", "(d,8.0)", "(e,9.0)"),
        rows(new MovAvgDataSource(new ArrayList(), false, csv(data).getStream(), null, false, 2).getStream()));
    // The exponential average with period 2 starts at b with 3.0 and stays at 3.0 through the
    // empty c.
    List<String> ema = rows(new MovAvgDataSource(new ArrayList(), false, csv(data).getStream(), null, true, 2).getStream());
    assertEquals(List.of("(a,)", "(b,3.0)", "(c,3.0)"), ema.subList(0, 3));
    // With weight 2 / (2 + 1), d gives 3 + 2/3 * (8 - 3) = 6.3333…, which has no exact decimal
    // form, so it is compared with a tolerance.
    assertEquals(6.3333, Double.parseDouble(ema.get(3).replaceAll(".*,|\\)", "")), 1e-4);
    // Period 3: the seed is the window's simple average (2 + 4) / 2; getType keeps the rows for getStream.
    DataSource ema3 = new MovAvgDataSource(new ArrayList(), false, csv(data).getStream(), null, true, 3);
    assertEquals("TEXT:k DOUBLE:v", columns(ema3.getType()));
    // With weight 2 / (3 + 1) = 0.5 after the 3.0 seed at c, d gives 3 + 0.5 * (8 - 3) = 5.5 and e
    // gives 5.5 + 0.5 * (10 - 5.5) = 7.75.
    assertEquals(List.of("(a,)", "(b,)", "(c,3.0)", "(d,5.5)", "(e,7.75)"), rows(ema3.getStream()));
    // chartcolumn "2" selects v, the second column, as the column to average.
    List types = new ArrayList(List.of(column(new DoubleType(), "chartcolumn", "2")));
    // With true as the second argument the average is added as a new column named "mov.avg. for v"
    // and v is kept; the calls above, with false, put the average in v's place.
    DataStream s = new MovAvgDataSource(types, true, csv(data).getStream(), null, false, 3).getStream();
    assertEquals("TEXT:k DOUBLE:v DOUBLE:mov.avg. for v", columns(s.getType()));
    // Period 3 averages the values present in the last three rows: c gives (2 + 4) / 2 = 3, d
    // gives (4 + 8) / 2 = 6, e gives (8 + 10) / 2 = 9, and a and b stay empty.
    assertEquals(List.of("(a,2.0,)", "(b,4.0,)", "(c,,3.0)", "(d,8.0,6.0)", "(e,10.0,9.0)"), rows(s));
    // Two averaged columns, one of them without an id.
    types = new ArrayList(List.of(column(new DoubleType("value", "m", null), "chartcolumn", "2"),
        column(new DoubleType(), "chartcolumn", "2")));
    // Both types select column 2, so the same period-2 average shows up twice, as in 3.0 for b.
    s = new MovAvgDataSource(types, true, csv("k,v\na,2\nb,4\nc,6\n").getStream(), null, false, 2).getStream();
    assertEquals(List.of("(a,2.0,,)", "(b,4.0,3.0,3.0)", "(c,6.0,5.0,5.0)"), rows(s));
  }

  /**
   * Column "1" gives the row labels, "2" the new column names and "3" the values to aggregate, and
   * function names the aggregate.
   */
  static PivotDataSource pivot(DataStream in, String function) throws Exception {
    return new PivotDataSource(in, "1", null, null, null, null, null, null, "2", null, null, null, null, null, null,
        "3", function, true, true, true);
  }

  @Test
  void pivotWithFunctions() throws Exception {
    String data = "m,f,q\njan,apple,1\njan,pear,2\nfeb,apple,3\njan,apple,4\n";
    PivotDataSource sum = pivot(csv(data).getStream(), null);
    // The distinct values of column 2 become DOUBLE columns, and the rows come out ordered by
    // label, feb before jan.
    assertEquals("TEXT:m DOUBLE:apple DOUBLE:pear", columns(sum.getType()));
    // With no function the values are summed: jan apple is 1 + 4 = 5, jan pear is 2, and feb has
    // no pear, so that cell is empty.
    assertEquals(List.of("(feb,3.0,)", "(jan,5.0,2.0)"), rows(sum.getStream()));
    // average gives (1 + 4) / 2 = 2.5 for jan apple, and count gives the number of rows in each
    // cell, 2 for jan apple.
    assertEquals(List.of("(feb,3.0,)", "(jan,2.5,2.0)"), rows(pivot(csv(data).getStream(), "average").getStream()));
    assertEquals(List.of("(feb,1.0,)", "(jan,2.0,1.0)"), rows(pivot(csv(data).getStream(), "count").getStream()));
    // An unknown function name fails only when getStream runs, not in the constructor.
    assertThrows(InvalidDataException.class, () -> pivot(csv(data).getStream(), "nosuch").getStream());
  }

  @Test
  void sortByLabelAndByColumn() throws Exception {
    String data = "m,q\njan,1\nfeb,3\nmar,2\n";
    // With no sort column and "false", the rows are ordered by label: feb, jan, mar.
    assertEquals(List.of("(feb,3.0)", "(jan,1.0)", "(mar,2.0)"),
        rows(new SortDataSource(csv(data), true, null, "false", false, null).getStream()));
    // With column "2" and "true", the rows come out in descending order of q: 3, 2, 1.
    assertEquals(List.of("(feb,3.0)", "(mar,2.0)", "(jan,1.0)"),
        rows(new SortDataSource(csv(data), true, "2", "true", false, null).getStream()));
  }
}
