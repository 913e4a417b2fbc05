package com.nortatix.text.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
* A 8bit data -> 7bit data encoder filter stream.
* Valid 7bit octets are octets within the range of a 7bit
* data octet from 0 up to 127, excluding the NUL octet
*
* @see com.nortatix.text.stream.CRLFEncoder
************************************************/
public class SevenBitEncoder extends CRLFEncoder
{
  /**
   * Also the coder name for CRLFEncoder, so 7bit output gets CRLF pairing, NUL rejection and
   * 998-octet lines. Values outside 0..127 (write(byte[]) hands octets above 127 over as negative
   * values) are refused before that.
   */
  static final String TAG = "7bit";

public SevenBitEncoder()
{
  super(TAG);
}

public SevenBitEncoder(OutputStream out)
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
  if(b < 0 || b > 127)
throw new IOException("SevenBitEncoderStream:write:Invalid byte value:"+b);
else
  super.write(b);
}
}
