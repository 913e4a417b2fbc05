package com.nortatix.text.stream;

import java.io.IOException;
import java.io.InputStream;

/**
* A 7bit data -> 8bit data decoder filter stream.
* Valid 7bit octets are octets within the range of a 7bit
* data octet from 0 up to 127, excluding the NUL octet
*
* @see com.nortatix.text.stream.CRLFEncoder
************************************************/
public class SevenBitDecoder extends DecoderStream
{
  static final String TAG = "7bit";

public SevenBitDecoder()
{
  super(TAG);
}

public SevenBitDecoder(InputStream in)
{
  super(TAG,in);
}

/**
 * End of stream (-1) is returned; NUL and octets above 127 throw.
 */
public int read() throws IOException
{
  // Process the new octet
  int b = super.read();

  // Check for bad octets
  if( (b!=0) && (b<=127) )
return b;
else
{
  throw new IOException("" +
    "SevenBitDecoderStream:write:Invalid byte value:"+b);
}
}
}
