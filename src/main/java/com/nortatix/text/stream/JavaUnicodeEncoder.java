/*
 * Encodes text through UnicodeEncoder under coder name "ju", using the header it shares with
 * JavaUnicodeDecoder; encode writes a string into a StringWriter and returns the collected text.
 */
package com.nortatix.text.stream;

import java.io.PipedWriter;
import java.io.StringWriter;
import java.io.Writer;

public class JavaUnicodeEncoder extends UnicodeEncoder
{
public JavaUnicodeEncoder()
{
  super("ju",new PipedWriter(),false,JavaUnicodeDecoder.HEADER,null);
}

public JavaUnicodeEncoder(Writer out, boolean encodeWhitespace)
{
  super("ju",out,encodeWhitespace,JavaUnicodeDecoder.HEADER,null);
}

  public static String encode(String in, boolean encodeWhitespace)
{
  try
{
  StringWriter out = new StringWriter();
  UnicodeEncoder encoder = new JavaUnicodeEncoder(out,encodeWhitespace);
  encoder.write(in);
  out.close();
  return out.toString();
}
catch(Exception e)
{
  // Any exception from writing is rethrown as an Error that keeps only the message.
  throw new Error("JavaUnicodeEncoder:encode:"+e.getMessage());
}
}
}
