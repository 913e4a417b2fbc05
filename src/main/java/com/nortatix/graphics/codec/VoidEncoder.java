package com.nortatix.graphics.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/*** Encoder that ignores the image and writes a fixed-size
  * block of bytes, for testing purposes.
  */
public final class VoidEncoder
  extends AbstractImageEncoder
{

  protected static byte[] BUFFER = new byte[180000];
  static
  {
    System.err.println("VoidEncoder:Warning:" + BUFFER.length + " bytes allocated for testing purposes");
  }

  /*** Creates a void encoder object. */
  public VoidEncoder()
  {
    super();
  }

  public void encode(RenderedImage image, OutputStream stream) throws IOException
  {
    stream.write(BUFFER);
  }

}
