package com.nortatix.text.stream;

import java.io.IOException;
import java.io.Writer;

/**
* Base class of the Unicode notation encoders. Each character outside
* printable ASCII is written as the header, its code in hex and the
* trailer; without a trailer the code has four hex digits, and with one
* a surrogate pair is written as the code of its character. White space
* is written as is unless encodeWhitespace is set. Nothing is buffered.
*
* @see com.nortatix.text.stream.UnicodeDecoder
************************************************/
public class UnicodeEncoder extends EncoderWriter
{
private boolean M_encodeWhitespace;
private String M_header;
private String M_trailer;

public UnicodeEncoder(String coder, Writer out, boolean encodeWhitespace, String header, String trailer)
{
  super(coder,out);
  M_encodeWhitespace = encodeWhitespace;
  M_header = header;
  M_trailer = trailer;
}

public void write(int c) throws IOException
{
  if (Character.isWhitespace((char)c) ? M_encodeWhitespace : (c < 0x20 || c > 0x7E))
  writeCode(c & 0xFFFF);
else
  out.write(c);
}

/**
* Writes the header, the code in hex and the trailer.
***/
private void writeCode(int code) throws IOException
{
  String hex = Integer.toHexString(code).toUpperCase();
  if (M_trailer == null)
    hex = "0000".substring(hex.length())+hex;
  out.write(M_header+hex+(M_trailer == null ? "" : M_trailer));
}

public void write(char[] chars, int offset, int length) throws IOException
{
  for (int i = offset; i < offset+length; i++)
{
  int c = Character.codePointAt(chars,i,offset+length);
  // With a trailer the code may pass four digits, so a surrogate pair is written as one code.
  if (M_trailer != null && Character.isSupplementaryCodePoint(c))
{
  writeCode(c);
  i++;
}
  else
    write(chars[i]);
}
}

public void write(String text, int offset, int length) throws IOException
{
  write(text.toCharArray(),offset,length);
}
}
