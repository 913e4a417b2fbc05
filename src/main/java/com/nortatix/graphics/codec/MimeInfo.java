/*
 * Holds rendering settings for each MIME type, parsed from a comma-separated string: a
 * BufferedImage type keyword, an integer size base, and fractional-metrics and anti-alias flags.
 * The static initializer reads every key of the resource bundle
 * com.nortatix.graphics.codec.mimeinfo for the default locale. It parses each value through the
 * constructor and stores the result in a shared map keyed by MIME type, reporting and skipping
 * entries that fail. getMimeInfo serves lookups from that map, and configureHints applies the two
 * flags to a Graphics2D as rendering hints.
 */
package com.nortatix.graphics.codec;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

public class MimeInfo implements Serializable
{
  private static final char SEPARATOR = ',';
  /**
   * KEYWORDS and IMAGETYPES are paired by position when INDEX is built, so a new type needs its
   * keyword and its constant inserted at the same place in both arrays.
   */
  private static final String[] KEYWORDS = new String[]
  {
    "3BYTE_BGR",
    "4BYTE_ABGR",
    "4BYTE_ABGR_PRE",
    "BYTE_BINARY",
    "BYTE_GRAY",
    "BYTE_INDEXED",
    "INT_ARGB",
    "INT_ARGB_PRE",
    "INT_BGR",
    "INT_RGB",
    "USHORT_555_RGB",
    "USHORT_565_RGB",
    "USHORT_GRAY"
  };
  private static final int[] IMAGETYPES = new int[]
  {
    BufferedImage.TYPE_3BYTE_BGR,
    BufferedImage.TYPE_4BYTE_ABGR,
    BufferedImage.TYPE_4BYTE_ABGR_PRE,
    BufferedImage.TYPE_BYTE_BINARY,
    BufferedImage.TYPE_BYTE_GRAY,
    BufferedImage.TYPE_BYTE_INDEXED,
    BufferedImage.TYPE_INT_ARGB,
    BufferedImage.TYPE_INT_ARGB_PRE,
    BufferedImage.TYPE_INT_BGR,
    BufferedImage.TYPE_INT_RGB,
    BufferedImage.TYPE_USHORT_555_RGB,
    BufferedImage.TYPE_USHORT_565_RGB,
    BufferedImage.TYPE_USHORT_GRAY
  };
  private static final Index INDEX = new Index(KEYWORDS, IMAGETYPES);

  private int imageType;
  private int sizeBase;
  private boolean fractionalMetrics;
  private boolean antiAlias;
  /**
   * Filled once by the static initializer and only read afterwards; if the bundle cannot be loaded
   * it stays empty.
   */
  private static HashMap infoMap;

  /**
   * Expects exactly "type,size,fractional,antialias", e.g. "INT_RGB,12,true,false" gives
   * TYPE_INT_RGB, 12, true and false. A missing comma makes indexOf return -1 so substring throws,
   * and a non-numeric size makes parseInt throw NumberFormatException.
   */
  public MimeInfo(String encoderInfo) throws NotFoundException
  {
    int start = 0;
    int end = encoderInfo.indexOf(SEPARATOR);
    imageType = INDEX.index(encoderInfo.substring(start, end));
    start = end + 1;
    end = encoderInfo.indexOf(SEPARATOR, start);
    sizeBase = Integer.parseInt(encoderInfo.substring(start, end));
    start = end + 1;
    end = encoderInfo.indexOf(SEPARATOR, start);
    // Boolean parsing yields true only for "true" in any letter case; any other text, such as
    // "yes" or "1", gives false rather than an error.
    fractionalMetrics = new Boolean(encoderInfo.substring(start, end)).booleanValue();
    start = end + 1;
    // The last field runs to the end of the string, so any text after a fourth comma becomes part
    // of it and reads as false.
    antiAlias = new Boolean(encoderInfo.substring(start)).booleanValue();
  }
  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (!(o instanceof MimeInfo)) return false;
    MimeInfo other = (MimeInfo)o;
    return (imageType == other.imageType &&
            sizeBase == other.sizeBase &&
            fractionalMetrics == other.fractionalMetrics &&
            antiAlias == other.antiAlias);
  }
  public String toString()
  {
    try
    {
      // Produces the same layout the constructor parses, so the output of toString can be passed
      // back into a new MimeInfo.
      StringBuffer result =
        new StringBuffer
        (
          ""                 + INDEX.index(imageType) +
          SEPARATOR + sizeBase +
          SEPARATOR + fractionalMetrics +
          SEPARATOR + antiAlias
        );
      return result.toString();
    }
    catch (NotFoundException e)
    {
      // This should be impossible, since the image type can only be
      // set by the constructor, which makes sure the image type is valid.
      throw new Error("MimeInfo:toString:Invalid image type:" + Strings.toString(e));
    }
  }
  public int getImageType() { return imageType; }
  public static MimeInfo getMimeInfo(String mimeType) throws NotFoundException
  {
    // HashMap lookup needs the exact key string from the bundle, so a mimeType differing in case
    // or extra parameters is not found.
    MimeInfo result = (MimeInfo)infoMap.get(mimeType);
    if (result == null) throw new NotFoundException("MimeInfo:getMimeInfo:MIME type not recognized:" + mimeType);
    return result;
  }
  public int getSizeBase() { return sizeBase; }
  public boolean getFractionalMetrics() { return fractionalMetrics; }
  public boolean getAntiAlias() { return antiAlias; }
  /**
   * One flag drives both shape and text anti-aliasing, and the same Graphics2D is returned so the
   * call can be chained.
   */
  public Graphics2D configureHints(Graphics2D g2)
  {
    if (fractionalMetrics)
    {
      g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }
    else
    {
      g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }
    if (antiAlias)
    {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
    else
    {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
    return g2;
  }

  static
  {
    infoMap = new HashMap();
    try
    {
      ResourceBundle mimeInfos = ResourceBundle.getBundle("com.nortatix.graphics.codec.mimeinfo", Locale.getDefault());
      Enumeration e = mimeInfos.getKeys();
      while (e.hasMoreElements())
      {
        String mimeType = (String)e.nextElement();
        String mimeInfo = mimeInfos.getString(mimeType);
        try
        {
          // Catching each entry separately keeps one malformed value from dropping the remaining
          // MIME types.
          infoMap.put(mimeType, new MimeInfo(mimeInfo));
        }
        catch (Exception exception)
        {
          System.err.println("MimeInfo:static initializer:MIME type '" + mimeType + "' (" + mimeInfo + ") failed:");
          exception.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
      // Reached when the bundle itself is missing or unreadable; the map then stays empty and
      // every getMimeInfo call throws NotFoundException.
      System.err.println("MimeInfo:static initializer:");
      e.printStackTrace();
    }
  }
}
