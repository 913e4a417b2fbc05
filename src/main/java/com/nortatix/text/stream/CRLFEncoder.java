package com.nortatix.text.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
* This class is used to enforce compliance to a MIME compliant content
*
* For special text content, this class ensures that all
* content adheres to the following MIME rules:
*
* - CR and LF octets MUST occur only as members of the pair
*   sequence (CR followed by LF)
*
* - NUL octets are invalid
*
* - Lines must not be longer than 998 octets
*
* Certain text content-types can have one additional rule:
*
* - Octet values greater than 127 are invalid
*
* @see com.nortatix.text.stream.EncoderStream
************************************************/
public class CRLFEncoder extends EncoderStream
{
  public static final int MAXOCTETS = 998;
  public static final int CR = 0x0D;
  public static final int LF = 0x0A;
  public static final int NUL = 0x00;

  /**
   * True right after a CR was written as a full CRLF, so a following LF must be dropped, not
   * doubled.
   */
  private boolean M_cr = false;
  /**
   * Octets written on the current line; reset by every CRLF.
   */
  private int M_octets = 0;

public CRLFEncoder(String encoding)
{
  super(encoding);
}

public CRLFEncoder(String encoding,OutputStream out)
{
  super(encoding,out);
}

/*==========================================================
* FUNCTION: write
*
* PURPOSE: Write an octet through the encoder stream to the underlying stream
* enforcing to te best of the encoders ability
*
* INPUT:
*   int b - The octet to write
*
* RETURNS: void
*==========================================================*/
public void write(int b) throws IOException
{
  // Process the new octet

  // If the last octet was an CR(13) ...
  if (M_cr)
  {
    // check for NUL(0) value
    switch(b)
    {
    // NUL is rejected whether or not a CR came just before.
    case NUL:
      throw new IOException("CRLFEncoderStream:write:Invalid NUL byte value");
    case LF:
      // The LF of this pair was already written with the CR.
      M_cr = false;
      break;
    case CR:
      // CR CR gives two CRLF pairs; M_cr stays true for the second CR.
      writeCRLF();
      break;
    default:
      // Reset this flag
      M_cr = false;
      // b is the first octet of the line that the last CRLF opened.
      M_octets = 1;
      super.write(b);
      break;
    }
  }
  else
  {
    // If the last octet was *not* an CR, check for special characters
    switch(b)
    {
    case NUL:
      throw new IOException("CRLFEncoderStream:write:Invalid NUL byte value");
    case CR:
      // Write CRLF now since the next octet is not guaranteed to be
      // a LF character
      writeCRLF();
      // Must follow writeCRLF, which itself leaves M_cr alone.
      M_cr = true;
      break;
    case LF:
      // No CR preceeded this
      writeCRLF();
      break;
    default:
      // If we get to write MAXOCTETS octets without an LF, write CRLF
      // and continue with it shall do we.
      if (++M_octets > MAXOCTETS)
      {
        // The count rises before the test, so the 999th octet opens a new line and no line exceeds
        // 998 octets.
        writeCRLF();
        // reset this variable
        M_octets = 1;
        super.write(b);
        break;
      }

      super.write(b);
      break;
    }
  }
}

  /**
  * Writes out the CRLF pair and resets the internal line octet count
  ****/
private void writeCRLF() throws IOException
{
  // Dump the CR
  super.write(CR);
  // Dump the LF
  super.write(LF);
  // reset this variable
  M_octets = 0;
}
}
