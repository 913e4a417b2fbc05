package com.nortatix.text.stream;

import java.io.IOException;
import java.io.Reader;

/**
* Base class of the Unicode notation decoders: the header, a hex code
* and the trailer become the character of that code. Without a trailer
* the code has four hex digits. Text that does not form a complete
* notation is passed on as it is.
*
* @see com.nortatix.text.stream.UnicodeEncoder
************************************************/
public class UnicodeDecoder extends DecoderReader
{
private String M_header;
private String M_trailer;
private StringBuffer M_pending = new StringBuffer();

public UnicodeDecoder(String coder, Reader in, String header, String trailer)
{
  super(coder,in);
  M_header = header;
  M_trailer = trailer;
}

public static String decode(Reader in)
{
  try
{
  StringBuffer out = new StringBuffer();
  for (int c = in.read(); c >= 0; c = in.read())
    out.append((char)c);
  return out.toString();
}
catch(IOException e)
{
  throw new Error("UnicodeDecoder:decode:"+e.getMessage());
}
}

private int next() throws IOException
{
  if (M_pending.length() == 0)
    return in.read();
  char c = M_pending.charAt(0);
  M_pending.deleteCharAt(0);
  return c;
}

private int codePoint(int code)
{
  if (!Character.isSupplementaryCodePoint(code))
    return code;
  char[] pair = Character.toChars(code);
  M_pending.insert(0,pair[1]);
  return pair[0];
}

public int read() throws IOException
{
  int c = next();
  if (c != M_header.charAt(0))
    return c;
  // Reads ahead as far as the notation goes; on a mismatch all but the first character is
  // read again as plain text.
  StringBuffer text = new StringBuffer().append((char)c);
  int digits = 0;
  while (true)
{
  c = next();
  if (c < 0)
    break;
  text.append((char)c);
  if (text.length() <= M_header.length())
{
  if (c != M_header.charAt(text.length()-1))
    break;
  continue;
}
  if (Character.digit((char)c,16) >= 0 && digits < (M_trailer == null ? 4 : 6)
      && text.length()-1 == M_header.length()+digits)
{
  digits++;
  if (M_trailer == null && digits == 4)
    return Integer.parseInt(text.substring(M_header.length()),16);
  continue;
}
  if (M_trailer != null && digits > 0 && text.toString().endsWith(M_trailer))
    return codePoint(Integer.parseInt(text.substring(M_header.length(),text.length()-M_trailer.length()),16));
  if (M_trailer == null || !M_trailer.startsWith(text.substring(M_header.length()+digits)))
    break;
}
  M_pending.insert(0,text.substring(1));
  return text.charAt(0);
}

public int read(char[] chars, int offset, int length) throws IOException
{
  int n = 0;
  while (n < length)
{
  int c = read();
  if (c < 0)
    return (n == 0) ? -1 : n;
  chars[offset+n++] = (char)c;
}
  return n;
}

public boolean ready() throws IOException
{
  return M_pending.length() > 0 || in.ready();
}
}
