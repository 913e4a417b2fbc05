package com.nortatix.text.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
* A 8bit data -> 8bit data encoder filter stream.
* Valid 8bit octets are octets within the range of a 8bit
* data octet from 0 up to 255, excluding the NUL octet
*
* @see com.nortatix.text.stream.EightBitDecoder
************************************************/
public class EightBitEncoder extends CRLFEncoder
{
  /**
   * Also the coder name for CRLFEncoder, so 8bit output gets CRLF pairing, NUL rejection and
   * 998-octet lines. Only values above 255 are refused before that.
   */
  static final String TAG = "8bit";

public EightBitEncoder()
{
  super(TAG);
}

public EightBitEncoder(OutputStream out)
{
  super(TAG,out);
}

  /*==========================================================
  * FUNCTION: write
  *
  * PURPOSE: Write an octet through the encoder stream to the underlying stream
  * enforcing to the best of the encoders ability
  *
  * INPUT:
  *   int b - The octet to write
  *
  * RETURNS: void
  *==========================================================*/
public void write(int b) throws IOException
{
  // Check for bad octets
  if(b>255)
throw new IOException("EightBitEncoderStream:write:Invalid byte value:"+b);
else
  super.write(b);
}
}
