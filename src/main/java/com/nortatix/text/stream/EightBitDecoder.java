package com.nortatix.text.stream;

import java.io.IOException;
import java.io.InputStream;

/**
* A 8bit data -> 8bit data decoder filter stream.
* Valid 8bit octets are octets within the range of a 8bit
* data octet from 0 up to 255, excluding the NUL octet
*
* @see com.nortatix.text.stream.EightBitEncoder
*      com.nortatix.text.stream.SevenBitEncoder
************************************************/
public class EightBitDecoder extends DecoderStream
{
  static final String TAG = "8bit";

public EightBitDecoder()
{
  super(TAG);
}

public EightBitDecoder(InputStream in)
{
  super(TAG,in);
}

  /*==========================================================
  * FUNCTION: read
  *
  * PURPOSE: Read an octet from the decoder stream enforcing to
  *	the best of the decoders ability
  *
  * INPUT: None
  *
  * RETURNS: int b - The octet read from decoder stream
  *==========================================================*/
public int read() throws IOException
{
  // Process the new octet
  int b = super.read();

  // Check for bad octets
  if( (b!=0) && (b<=255) )
return b;
else
{
  // An InputStream's read yields -1 to 255, so end of stream (-1) is returned and only NUL reaches
  // this throw.
  throw new IOException("EightBitDecoderStream:write:Invalid byte value:"+b);
}
}
}
