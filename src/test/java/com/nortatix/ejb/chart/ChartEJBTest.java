/*
 * Starts an embedded OpenEJB container once for the class, looks up the chart bean's remote home
 * and creates one bean that every test shares. A chart made through the bean is compared byte for
 * byte with the PNG made by parsing the same document in this JVM, so going through the container
 * must not change the output. Data can also come from the attributes map sent with a document, and
 * failures must come back as their declared exception types. shutdown closes the context after all
 * tests, and the "destroy" setting makes that close shut down the container.
 */
package com.nortatix.ejb.chart;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.graphics.chart.Chart;
import com.nortatix.graphics.chart.ChartException;
import com.nortatix.graphics.chart.ChartXMLDocumentHandler;

import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import javax.naming.Context;
import javax.naming.InitialContext;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Calls the bean through embedded OpenEJB, which copies arguments and results by serialization. */
class ChartEJBTest {

  /**
   * The first %s takes the contents of the data element and the second the chart type.
   */
  static final String PIE = "<chart><data>%s</data><attributes chartType=\"%s\"><plot paint=\"default\"/></attributes></chart>";
  static final String VALUES = "<column type=\"value\" values=\"10 20 30\"/>";

  static InitialContext ctx;
  static ChartEJBObject bean;

  @BeforeAll
  static void boot() throws Exception {
    Properties p = new Properties();
    p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
    // With "destroy", closing the InitialContext also shuts down the embedded container.
    p.put("openejb.embedded.initialcontext.close", "destroy");
    ctx = new InitialContext(p);
    // The home is looked up by its JNDI name, and create gives the remote bean every test calls.
    bean = ((ChartEJBHome) ctx.lookup("ChartEJBRemoteHome")).create();
  }

  @AfterAll
  static void shutdown() throws Exception {
    ctx.close();
  }

  static byte[] content(Chart chart) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    chart.putContent(out);
    return out.toByteArray();
  }

  /** The PNG the chart package draws for the document in this JVM, without the container. */
  static byte[] localPng(String xml) throws Exception {
    // The parser gets no context and no attribute map, since the document holds its data inline.
    ChartXMLDocumentHandler parser = new ChartXMLDocumentHandler(null, (Map) null);
    parser.parse(new StringReader(xml));
    return content(parser.createChart());
  }

  @Test
  void chartFromStringComesBackAsPng() throws Exception {
    String xml = String.format(PIE, VALUES, "pie");
    // An empty attributes map is passed because the data are inline in the string.
    Chart chart = bean.createChartFromString(null, xml, new HashMap());
    assertEquals("image/png", chart.getContentType());
    assertArrayEquals(localPng(xml), content(chart));
  }

  @Test
  void chartFromDocumentTakesDataFromAttributes(@TempDir Path dir) throws Exception {
    // The document takes its data from the collection named "nums", which the attributes map
    // supplies, and must draw the same PNG as the inline values 10 20 30.
    Files.writeString(dir.resolve("doc.xml"), String.format(PIE, "<collection source=\"nums\"/>", "pie"));
    Map attributes = new HashMap();
    attributes.put("nums", new ArrayList(List.of(10, 20, 30)));
    Chart chart = bean.createChart(dir.toUri().toURL(), "doc.xml", attributes);
    assertArrayEquals(localPng(String.format(PIE, VALUES, "pie")), content(chart));
  }

  @Test
  void failuresArriveAsDeclared(@TempDir Path dir) throws Exception {
    URL context = dir.toUri().toURL();
    // An unknown chart type must arrive as ChartException, and a missing document as
    // FileNotFoundException.
    assertThrows(ChartException.class, () -> bean.createChartFromString(context, String.format(PIE, VALUES, "nosuch"), null));
    assertThrows(FileNotFoundException.class, () -> bean.createChart(context, "missing.xml", null));
  }
}
