/*
 * Encodes text for XML: each character first goes through CharacterEntity.encode, so the markup
 * characters become entities, and any other is left to UnicodeEncoder, which writes characters
 * outside printable ASCII as &#x…; references.
 */
package com.nortatix.text.stream;

import com.nortatix.xml.CharacterEntity;

import java.io.PipedWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
* Writes characters outside printable ASCII as XML character references
* (&amp;#xE9;), and the markup characters as entities.
************************************************/
public class XMLUnicodeEncoder extends UnicodeEncoder
{
public XMLUnicodeEncoder()
{
  super("xml",new PipedWriter(),false,XMLUnicodeDecoder.HEADER,XMLUnicodeDecoder.TRAILER);
}

public XMLUnicodeEncoder(Writer out, boolean encodeWhitespace)
{
  super("xml",out,encodeWhitespace,XMLUnicodeDecoder.HEADER,XMLUnicodeDecoder.TRAILER);
}

public void write(int c) throws java.io.IOException
{
  String entity = CharacterEntity.encode(String.valueOf((char)c));
  // Only &, <, > and the double quote grow: '<' gives "&lt;", while 'é' stays one character and
  // the superclass writes "&#xE9;".
  if (entity.length() > 1)
    out.write(entity);
  else
    super.write(c);
}

  public static String encode(String in, boolean encodeWhitespace)
{
  try
{
  StringWriter out = new StringWriter();
  // The string path ends in the write(int) above for each character, so entities apply here too.
  new XMLUnicodeEncoder(out,encodeWhitespace).write(in);
  return out.toString();
}
catch(Exception e)
{
  throw new Error("XMLUnicodeEncoder:encode:"+e.getMessage());
}
}
}
