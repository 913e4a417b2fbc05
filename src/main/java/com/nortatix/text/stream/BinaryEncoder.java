package com.nortatix.text.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
* A binary "identity" encoder filter stream.
* All octets are passed through unchanged.
*
* @see com.nortatix.text.stream.SevenBitEncoder
*      com.nortatix.text.stream.SevenBitDecoder
************************************************/
public class BinaryEncoder extends EncoderStream
{
  /**
   * This tag is the coder name handed to EncoderStream and reported by getCoder.
   */
  static final String TAG = "binary";

  public BinaryEncoder()
{
  super(TAG);
}

public BinaryEncoder(OutputStream out)
{
  super(TAG,out);
}

/**
 * Passes each octet through with no range or NUL check.
 */
public void write(int b) throws IOException
{
  super.write(b);
}
}
