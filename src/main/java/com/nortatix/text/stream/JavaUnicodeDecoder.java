package com.nortatix.text.stream;

import java.io.Reader;
import java.io.StringReader;

public class JavaUnicodeDecoder extends UnicodeDecoder
{
  /**
   * Two characters, backslash then u; the encoder uses the same header.
   */
  public final static String HEADER = "\\u";

public JavaUnicodeDecoder()
{
  // The StringReader here is empty; create() sets the real input.
  super("ju",new StringReader(""),HEADER,null);
}

public JavaUnicodeDecoder(Reader in)
{
  super("ju",in,HEADER,null);
}

  public static String decode(String in)
{
  return decode(new JavaUnicodeDecoder(new StringReader(in)));
}
}
