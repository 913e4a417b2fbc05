/*
 * Runs the webapp in an embedded Jetty on a loopback port, started once for the class, behind a
 * wrapper that counts requests for /chart.xml, and drives it with java.net.http clients. The tests
 * check the markup the chart tags write into index.jsp, one-time and cached images from /getChart,
 * exports to request scope and to files, a JSP created at test time, and the servlets' error text
 * and script output. The server, base URL, temp dir and counter are shared by all tests; the
 * counter is only compared before and after within one test, so requests made by other tests do
 * not affect it.
 */
package com.nortatix.webapp.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The webapp of src/main/webapp in an embedded Jetty; files the page writes go to a temp dir laid over it. */
class WebappTest {

  /**
   * Static, so one directory serves the whole class: it receives the page's exported files and the
   * JSP a test writes.
   */
  @TempDir static Path written;
  static Server server;
  static String base;
  static final AtomicInteger chartXmlFetches = new AtomicInteger();

  @BeforeAll
  static void start() throws Exception {
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    // The port is left unset, so one is picked at start and read back after start.
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    WebAppContext ctx = new WebAppContext();
    ctx.setContextPath("/");
    // Resources are looked up in src/main/webapp and then in the temp dir; the relative path
    // assumes the project root is the working directory.
    ctx.setBaseResource(new ResourceCollection(Resource.newResource("src/main/webapp"), Resource.newResource(written.toFile())));
    ctx.setParentLoaderPriority(true);
    // A startup failure then makes server.start throw instead of leaving the context unavailable.
    ctx.setThrowUnavailableOnStartupException(true);
    // Registers Jasper so the JSPs compile in the embedded server.
    ctx.addBean(new ServletContextHandler.Initializer(ctx, new JettyJasperInitializer()), true);
    HandlerWrapper counter = new HandlerWrapper() {
      public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse res) throws java.io.IOException, javax.servlet.ServletException {
        // Counts only the exact target, then passes every request on unchanged.
        if (target.equals("/chart.xml"))
          chartXmlFetches.incrementAndGet();
        super.handle(target, baseRequest, req, res);
      }
    };
    counter.setHandler(ctx);
    server.setHandler(counter);
    server.start();
    base = "http://127.0.0.1:" + connector.getLocalPort();
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static HttpClient browser() {
    // A separate cookie store per client keeps any session of one test out of the others.
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }

  static HttpResponse<byte[]> get(HttpClient client, String path) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  static String text(HttpResponse<byte[]> res) {
    return new String(res.body());
  }

  static int pngWidth(HttpResponse<byte[]> res) throws Exception {
    // The body is the assertion message, so a servlet's error page shows when the status is wrong.
    assertEquals(200, res.statusCode(), text(res));
    assertEquals("image/png", res.headers().firstValue("Content-Type").orElse(""));
    return ImageIO.read(new ByteArrayInputStream(res.body())).getWidth();
  }

  static String find(String regex, String in) {
    Matcher m = Pattern.compile(regex).matcher(in);
    // Fails with the pattern and the searched text when nothing matches; returns the first group.
    assertTrue(m.find(), regex + " in " + in);
    return m.group(1);
  }

  @Test
  void pageWritesMarkupAndExportsData() throws Exception {
    HttpClient client = browser();
    HttpResponse<byte[]> res = get(client, "/index.jsp");
    String page = text(res);
    assertEquals(200, res.statusCode(), page);
    // def by source + out with attr: map, then img pointing at getChart
    assertTrue(page.contains("<map name=\"_index_jsp1map\">") && page.contains("<area shape=\"poly\" href=\"#sales\""), page);
    // Width and height are written as decimals, 400.0 and 300.0.
    assertTrue(page.contains("<img src=\"/getChart?id=_index_jsp1\" width=\"400.0\" height=\"300.0\" usemap=\"#_index_jsp1map\""), page);
    assertTrue(page.contains("alt=\"Sales by region\""), page);
    // inline def whose collection data source reads the imported variable; data exported to request scope
    assertTrue(page.contains("<textarea><data><column") && page.contains("<e>3</e><e>5</e><e>8</e><e>6</e>"), page);
    // XSL-FO markup type, and the exported data file
    assertTrue(page.contains("<fo:external-graphic  content-width=\"400.0px\"  content-height=\"300.0px\" src=\"url(/getChart?id=_index_jsp3&amp;ts="), page);
    // The exported file is written into the temp dir, not into src/main/webapp.
    assertTrue(Files.readString(written.resolve("sales.xml")).contains("<e>South</e>"));
    // the image of the inline def is served once, then it is gone
    String src = find("<img src=\"(/getChart\\?id=_index_jsp2[^\"]*)\"", page).replace("&amp;", "&");
    assertEquals(300, pngWidth(get(client, src)));
    // A second fetch of the same one-time image fails because it was removed after the first.
    assertEquals(500, get(client, src).statusCode());
  }

  @Test
  void cacheKeepsDefinitionAndImage() throws Exception {
    HttpClient client = browser();
    get(client, "/index.jsp");
    // Read after the first page, so only the second page's fetches are counted.
    int fetches = chartXmlFetches.get();
    String page = text(get(client, "/index.jsp"));
    // only the uncached def reads chart.xml again; the cached image stays after it is served
    assertEquals(fetches + 1, chartXmlFetches.get());
    assertTrue(page.contains("<img src=\"/getChart?id=_index_jsp1\""), page);
    assertEquals(400, pngWidth(get(client, "/getChart?id=_index_jsp1")));
    // A second fetch still succeeds, unlike the one-time image in the first test.
    assertEquals(400, pngWidth(get(client, "/getChart?id=_index_jsp1")));
  }

  @Test
  void cachedDefExportsSameDataOnLaterRequests() throws Exception {
    // The placeholders are the def id, the export id and the scope; each def is wrapped in a
    // ten-minute cache.
    String def = "<d:cache timeout=\"10m\"><d:def id=\"%s\" source=\"chart.xml\"><d:exportData id=\"%s\" scope=\"%s\"/></d:def></d:cache>";
    Files.writeString(written.resolve("cached.jsp"), "<%@ taglib uri=\"http://www.nortatix.com/webapp/chart\" prefix=\"d\" %>"
        + String.format(def, "f", "cached.xml", "file") + String.format(def, "r", "data", "request") + "${data}");
    HttpClient client = browser();
    String page = text(get(client, "/cached.jsp")), file = Files.readString(written.resolve("cached.xml"));
    assertTrue(page.contains("<e>South</e>") && file.contains("<e>South</e>"), page);
    // Later requests, served from the cache, must still export the same data to the page and leave
    // the file unchanged.
    for (int i = 0; i < 2; i++) {
      assertEquals(page, text(get(client, "/cached.jsp")));
      assertEquals(file, Files.readString(written.resolve("cached.xml")));
    }
  }

  @Test
  void contentServletRendersSourceAndRejectsBadRequests() throws Exception {
    HttpClient client = browser();
    // The source parameter renders straight from chart.xml at the requested width, with no stored
    // definition.
    assertEquals(480, pngWidth(get(client, "/getChart?source=chart.xml&contentType=image/png&width=480")));
    HttpResponse<byte[]> none = get(client, "/getChart");
    assertEquals(500, none.statusCode());
    // The apostrophes in the error text are escaped as &apos;.
    assertTrue(text(none).contains("Request does not contain &apos;id&apos; or &apos;source&apos; parameter."));
    HttpResponse<byte[]> unknown = get(client, "/getChart?id=nothing");
    assertEquals(500, unknown.statusCode());
    assertTrue(text(unknown).contains("Chart data object not found (id=&apos;nothing&apos;)."));
  }

  @Test
  void markupServletWritesScriptForStoredImage() throws Exception {
    HttpClient client = browser();
    HttpResponse<byte[]> res = get(client, "/getChartMarkup?source=chart.xml&ID=m1&width=300");
    String script = text(res);
    assertTrue(res.headers().firstValue("Content-Type").orElse("").startsWith("text/javascript"));
    // The ID parameter gives the map name, m1map, and each markup line is emitted as a
    // document.write call.
    assertTrue(script.startsWith("document.write('<map name=\"m1map\">');\n"), script);
    String src = find("document.write\\('<img src=\"([^\"]*)\"", script).replace("&amp;", "&");
    // Fetches the image that the markup request stored, through the src URL from the script.
    assertEquals(300, pngWidth(get(client, src)));
  }
}
