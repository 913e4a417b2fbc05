package com.nortatix.text.stream;

import java.io.Reader;
import java.io.StringReader;

public class StandardUnicodeDecoder extends UnicodeDecoder
{
/**
 * The header shared with StandardUnicodeEncoder.
 */
public final static String HEADER = "U+";

public StandardUnicodeDecoder()
{
  // The StringReader here is empty; create() sets the real input.
  super("su",new StringReader(""),HEADER,null);
}

public StandardUnicodeDecoder(Reader in)
{
  super("su",in,HEADER,null);
}

  public static String decode(String in)
{
  return decode(new StandardUnicodeDecoder(new StringReader(in)));
}
}
