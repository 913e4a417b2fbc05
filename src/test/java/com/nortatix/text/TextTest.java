/*
 * Tests the byte and character coders that are picked by name, the static Unicode escape helpers,
 * two small programs and three format classes. The stream tests write through an encoder into
 * memory and read the result back through the decoder of the same name. The read helper drains any
 * Reader into a String.
 */
package com.nortatix.text;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.core.NotFoundException;
import com.nortatix.text.stream.*;

import java.io.*;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class TextTest {

  private static String read(Reader r) throws IOException {
    StringBuilder b = new StringBuilder();
    // Stops at -1, the end-of-stream value; each other value is one UTF-16 char.
    for (int c = r.read(); c >= 0; c = r.read())
      b.append((char)c);
    return b.toString();
  }

  @Test
  void byteCodersByName() throws Exception {
    // These names must pass CRLF ASCII text through unchanged in both directions.
    for (String name : new String[] {"binary", "7bit", "8bit"}) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      OutputStream out = EncoderStream.create(bytes, name);
      out.write("one\r\ntwo\r\n".getBytes("US-ASCII"));
      // Flushes so that any buffered bytes reach the array before it is read.
      out.flush();
      InputStream in = DecoderStream.create(new ByteArrayInputStream(bytes.toByteArray()), name);
      assertEquals("one\r\ntwo\r\n", new String(in.readAllBytes(), "US-ASCII"), name);
    }
    OutputStream out = EncoderStream.create(new ByteArrayOutputStream(), "7bit");
    // The lambda also flushes, so the 7bit rejection of a NUL byte may surface on write or on
    // flush.
    assertThrows(IOException.class, () -> { out.write(0); out.flush(); });
    // In UTF-8, é is two bytes above 127, which 7bit refuses on write alone.
    assertThrows(IOException.class, () -> out.write("\u00e9".getBytes("UTF-8")));
    InputStream in = DecoderStream.create(new ByteArrayInputStream(new byte[] {(byte)200}), "7bit");
    // 200 is above 127, so the first read fails.
    assertThrows(IOException.class, in::read);
    // 8bit decoding also rejects a 0 byte; readAllBytes makes sure it is reached.
    assertThrows(IOException.class, () -> DecoderStream.create(new ByteArrayInputStream(new byte[] {'a', 0}), "8bit").readAllBytes());
    // An unknown name fails when the coder is created, with NotFoundException rather than
    // IOException.
    assertThrows(NotFoundException.class, () -> EncoderStream.create(new ByteArrayOutputStream(), "base64"));
  }

  @Test
  void unicodeCodersByName() throws Exception {
    String text = "a\u00e9 <b>\u20ac";
    // The ju form is backslash-u with four upper-case hex digits, su is U+, and xml uses hex
    // character references and also escapes < and >.
    String[][] cases = {{"ju", "a\\u00E9 <b>\\u20AC"}, {"su", "aU+00E9 <b>U+20AC"},
                        {"xml", "a&#xE9; &lt;b&gt;&#x20AC;"}};
    for (String[] c : cases) {
      StringWriter target = new StringWriter();
      Writer w = EncoderWriter.create(target, c[0]);
      w.write(text);
      assertEquals(c[1], target.toString());
      String back = read(DecoderReader.create(new StringReader(c[1]), c[0]));
      // The xml decoder turns only numeric references back, so &lt; and &gt; stay as written.
      assertEquals(c[0].equals("xml") ? "a\u00e9 &lt;b&gt;\u20ac" : text, back);
    }
    // incomplete notations pass through as text
    assertEquals("\\n\\u00", JavaUnicodeDecoder.decode("\\n\\u00"));
    assertEquals("&amp;&#x;", XMLUnicodeDecoder.decode("&amp;&#x;"));
    // With true, a space is written as a reference as well.
    assertEquals("a&#x20;b", XMLUnicodeEncoder.encode("a b", true));
    // a character outside the BMP comes back as its surrogate pair
    assertEquals("x\ud83d\ude00y", XMLUnicodeDecoder.decode("x&#x1F600;y"));
    // The encoder joins the surrogate pair into one reference for the code point.
    assertEquals("x&#x1F600;y", XMLUnicodeEncoder.encode("x\ud83d\ude00y", false));
  }

  @Test
  void programs() {
    assertEquals("dDAoGAeNAIjAAaAAeDAKGAAPAAnAA", AsciiLetterEncoder.encode("some text"));
    assertEquals("", AsciiLetterEncoder.encode(""));
    // main prints to System.out, so the stream is swapped and put back in finally, even if main
    // throws.
    PrintStream old = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      BetterDecimalFormat.main(new String[] {"en", "US", "0.###E0", "12345.678"});
    } finally {
      System.setOut(old);
    }
    // In 0.###E0, 12345.678 becomes a mantissa of 1.2345678, rounded to three fraction digits,
    // 1.235, with exponent 4.
    assertTrue(printed.toString().contains("double: 1.235E4"), printed.toString());
  }

  @Test
  void formats() throws Exception {
    // The quoted '{1}' is literal text, so only {0}, {2,number} and the second {0} are counted.
    assertEquals(3, new ImprovedMessageFormat("{0} and '{1}' {2,number} {0}").getFormatCount());
    assertEquals(-1, new ImprovedMessageFormat("{10}").getFormatCount());
    // In the German locale the unquoted decimal point becomes a comma; the quoted 'x.y ' keeps its
    // dot.
    assertEquals("'x.y '0,00", new BetterDecimalFormat(Locale.GERMANY, "'x.y '0.00").toLocalizedPattern());
    // 2500 is 2.50 times ten to the third and is written with the pattern's k; the test expects
    // the pattern's euro sign to come out as $ in the US locale.
    assertEquals("2.50k$", new BetterDecimalFormat(Locale.US, "0.00Ek\u20ac").format(2500L));
    DOMFormat dom = new DOMFormat();
    Document doc = dom.parse(new StringReader("<chart><data a='1'><e>x</e></data></chart>"));
    String pretty = dom.format(doc, new StringBuffer()).toString();
    assertTrue(pretty.contains("<data a=\"1\">"), pretty);
    // trim is needed because pretty printing may put whitespace around the text.
    assertEquals("x", dom.parse(new StringReader(pretty)).getElementsByTagName("e").item(0).getTextContent().trim());
    // A single element is written with its own tag and attributes.
    assertTrue(dom.format(doc.getElementsByTagName("data").item(0), null).toString().startsWith("<data a=\"1\">"));
  }
}
