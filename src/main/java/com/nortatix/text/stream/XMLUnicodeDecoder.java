package com.nortatix.text.stream;

import java.io.Reader;
import java.io.StringReader;

/**
* Reads XML hex character references (&amp;#xE9;) as their characters.
* Entities are left to the XML parser.
************************************************/
public class XMLUnicodeDecoder extends UnicodeDecoder
{
  public final static String HEADER = "&#x";
  public final static String TRAILER = ";";

public XMLUnicodeDecoder()
{
  // The StringReader here is empty; create() sets the real input.
  super("xml",new StringReader(""),HEADER,TRAILER);
}

public XMLUnicodeDecoder(Reader in)
{
  super("xml",in,HEADER,TRAILER);
}

  public static String decode(String in)
{
  return decode(new XMLUnicodeDecoder(new StringReader(in)));
}
}
