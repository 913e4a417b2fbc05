/*
 * Encodes text through UnicodeEncoder under coder name "su", using the "U+" header it shares with
 * StandardUnicodeDecoder; encode writes a string into a StringWriter and returns the collected
 * text.
 */
package com.nortatix.text.stream;

import java.io.PipedWriter;
import java.io.StringWriter;
import java.io.Writer;

public class StandardUnicodeEncoder extends UnicodeEncoder
{
public StandardUnicodeEncoder()
{
  super("su",new PipedWriter(),false,StandardUnicodeDecoder.HEADER,null);
}

public StandardUnicodeEncoder(Writer out, boolean encodeWhitespace)
{
  super("su",out,encodeWhitespace,StandardUnicodeDecoder.HEADER,null);
}

  public static String encode(String in, boolean encodeWhitespace)
{
  try
{
  StringWriter out = new StringWriter();
  UnicodeEncoder encoder = new StandardUnicodeEncoder(out,encodeWhitespace);
  encoder.write(in);
  out.close();
  return out.toString();
}
catch(Exception e)
{
  // Any exception from writing is rethrown as an Error that keeps only the message.
  throw new Error("StandardUnicodeEncoder:encode:"+e.getMessage());
}
}
}
