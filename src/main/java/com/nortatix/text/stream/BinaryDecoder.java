package com.nortatix.text.stream;

import java.io.IOException;
import java.io.InputStream;

/**
* A binary "identity" decoder filter stream.
* All octets are passed through unchanged.
*
* @see com.nortatix.text.stream.EightBitEncoder
*      com.nortatix.text.stream.EightBitDecoder
*      com.nortatix.text.stream.SevenBitEncoder
************************************************/
public class BinaryDecoder extends DecoderStream
{
  /**
   * This tag is the coder name handed to DecoderStream and reported by getCoder.
   */
  static final String TAG = "binary";

public BinaryDecoder()
{
  super(TAG);
}

public BinaryDecoder(InputStream in)
{
  super(TAG,in);
}

/**
 * Returns each octet, and -1 at end of stream, exactly as the underlying stream gives it.
 */
public int read() throws IOException
{
  return super.read();
}
}
