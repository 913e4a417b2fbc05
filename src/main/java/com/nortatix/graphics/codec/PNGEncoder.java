/*
 * Writes a RenderedImage as PNG through PNGImageEncoder, using this object's compression and
 * filtering levels and the "compression", "type" and "transparent" entries of the inherited
 * properties. When "type" is "palette", a non-indexed image is reduced with an OctreeColorReducer
 * built for 256 colours. The source is turned into an ImageProducer, passed through
 * OctreeImageFilter and pushed into PaletteImageRenderer, which blocks until production ends and
 * paints each pixel into an indexed BufferedImage. A colour named as "transparent" is moved to
 * palette slot 0 and given zero alpha. encode calls setCompressionLevel, so a property value stays
 * on the encoder for later calls.
 */
package com.nortatix.graphics.codec;

import com.nortatix.graphics.OctreeColorReducer;
import com.nortatix.graphics.OctreeImageFilter;
import com.nortatix.graphics.codec.png.PNGEncodeParam;
import com.nortatix.graphics.codec.png.PNGImageEncoder;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/*** Portable Network Graphics (PNG) image encoder. */
public class PNGEncoder
  extends AbstractImageEncoder
{

  /**
   * Only these four values survive setCompressionLevel; any other level falls back to
   * PNG_COMPRESS_FAST.
   */
  public static final int PNG_COMPRESS_NONE = 0;
  public static final int PNG_COMPRESS_FAST = 1;
  public static final int PNG_COMPRESS_MEDIUM = -1;
  public static final int PNG_COMPRESS_BEST = 9;

  /**
   * Both are set together by setCompressionLevel, which derives filteringLevel from
   * compressionLevel.
   */
  private int compressionLevel;
  private int filteringLevel;

  public PNGEncoder()
  {
    super();
    // Starts at fast compression with filtering level 0 until a setter call or the "compression"
    // property changes it.
    setCompressionLevel(PNG_COMPRESS_FAST);
  }

  public void encode(RenderedImage image, OutputStream stream) throws IOException
  {
    // Recognised values are none, low, medium and high in any letter case; anything else leaves
    // the current level unchanged.
    String compression = (String)properties.getProperty("compression");
    if (compression != null)
    {
      if (compression.equalsIgnoreCase("none")) setCompressionLevel(PNG_COMPRESS_NONE);
      else
        if (compression.equalsIgnoreCase("low")) setCompressionLevel(PNG_COMPRESS_FAST);
        else
          if (compression.equalsIgnoreCase("medium")) setCompressionLevel(PNG_COMPRESS_MEDIUM);
          else
            if (compression.equalsIgnoreCase("high")) setCompressionLevel(PNG_COMPRESS_BEST);
    }
    // Only the exact lower-case string "palette" triggers conversion; a null from
    // createPaletteImage means rendering was interrupted or ended with ABORT set.
    if ("palette".equals(properties.getProperty("type")))
    {
      image = createPaletteImage(image);
      if (image == null)
        throw new IOException("PNGEncoder:encode:Conversion to palette image failed");
    }    
    // Defaults are derived from the image as possibly converted, so a palette result is encoded
    // with its indexed colour model.
    PNGEncodeParam param = PNGEncodeParam.getDefaultEncodeParam(image);
    param.setFilteringLevel(filteringLevel);
    param.setCompressionLevel(compressionLevel);
    PNGImageEncoder encoder = new PNGImageEncoder(stream, param);
    encoder.encode(image);
    // The stream is flushed but left open for the caller.
    stream.flush();
  }

  /*** Compression level that varies between -1 and 9, where
    * -1 means use default level (medium compression), 0 means
    * no compression, 1 means fastest and often less
    * compressed compression, and 9 means slowest but often
    * best compressed compression.
    */
  public void setCompressionLevel(int cl)
  {
    compressionLevel = cl;
    // NONE and FAST use filtering 0, MEDIUM (-1) uses 2 and BEST (9) uses 3. Any other value, e.g.
    // 5, resets compressionLevel to 1 with filtering 0, so levels 2 to 8 cannot be kept.
    switch (compressionLevel)
    {
      case PNG_COMPRESS_NONE:
      {
        filteringLevel = 0;
        break;
      }
      case PNG_COMPRESS_FAST:
      {
        filteringLevel = 0;
        break;
      }
      case PNG_COMPRESS_MEDIUM:
      {
        filteringLevel = 2;
        break;
      }
      case PNG_COMPRESS_BEST:
      {
        filteringLevel = 3;
        break;
      }
      default:
      {
        compressionLevel = PNG_COMPRESS_FAST;
        filteringLevel = 0;
        break;
      }
    }
  }

  /**
   * Turns the push-style ImageProducer API into a blocking call. render starts production, the
   * producer calls setPixels and finally imageComplete, which records the outcome and wakes the
   * waiting thread.
   */
  private class PaletteImageRenderer
    implements ImageConsumer
  {

    private ImageProducer producer;
    private BufferedImage dest;
    // ImageConsumer completion code combined with ImageObserver flags
    private int status;
    /**
     * True from starting production until imageComplete; it keeps render from starting the
     * producer a second time.
     */
    private boolean rendering;

    /**
     * RENDEREDBITS marks success. DONEBITS adds ERROR, so an errored run counts as finished and is
     * not restarted, while an abort alone can be rendered again.
     */
    private static final int RENDEREDBITS =
      ImageObserver.FRAMEBITS |
      ImageObserver.ALLBITS;

    private static final int DONEBITS =
                   ImageObserver.FRAMEBITS |
                   ImageObserver.ALLBITS |
                   ImageObserver.ERROR;

    PaletteImageRenderer(ImageProducer producer, BufferedImage dest)
    {
      this.producer = producer;
      this.dest = dest;
    }

    // ImageConsumer interface
    public void setColorModel(ColorModel cm) { }
    public void setDimensions(int width, int height) { }
    public void setHints(int hintflags) { }
    /**
     * Each value in pix is converted to a colour by the supplied model and written at (x+xx,
     * y+yy); setRGB lets dest's indexed model choose the palette entry for that colour.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte pix[], int off, int scansize)
    {
      for (int yy = 0; yy < h; yy++)
      {
        for (int xx = 0; xx < w; xx++)
        {
          int rgb = model.getRGB((int)pix[off + yy*scansize + xx]);
          dest.setRGB(xx + x, yy + y, rgb);
        }
      }
    }
    public void setPixels(int x, int y, int w, int h, ColorModel model, int pix[], int off, int scansize)
    {
      for (int yy = 0; yy < h; yy++)
      {
        for (int xx = 0; xx < w; xx++)
        {
          int rgb = model.getRGB(pix[off + yy*scansize + xx]);
          dest.setRGB(xx + x, yy + y, rgb);
        }
      }
    }
    public void setProperties(Hashtable props) { }
    /**
     * Aborted gives ABORT, a single frame gives FRAMEBITS and a static image gives ALLBITS; any
     * other code gives ERROR and ABORT. The consumer then detaches, and notifyAll releases render.
     */
    public synchronized void imageComplete(int status)
    {
      rendering = false;
      this.status = status;
      switch (status)
      {
        case ImageConsumer.IMAGEABORTED:
        {
          this.status |= ImageObserver.ABORT;
          break;
        }
        case ImageConsumer.SINGLEFRAMEDONE:
        {
          this.status |= ImageObserver.FRAMEBITS;
          break;
        }
        case ImageConsumer.STATICIMAGEDONE:
        {
          this.status |= ImageObserver.ALLBITS;
          break;
        }
        default:
        {
          this.status |= ImageObserver.ERROR | ImageObserver.ABORT;
          break;
        }
      }
      producer.removeConsumer(this);
      notifyAll();
    }

    int getStatus() { return status; }
    synchronized boolean render() throws InterruptedException { return render(0L); }
    public synchronized boolean render(long ms) throws InterruptedException
    {
      // A finished run returns its stored result at once without producing again.
      if ((status & DONEBITS) != 0) return (status & RENDEREDBITS) != 0;
      // Taken before starting production, so time spent in startProduction counts against ms.
      long end = ms + System.currentTimeMillis();
      if (!rendering)
      {
        rendering = true;
        // Clears an earlier abort so the outcome is judged only by what imageComplete sets for
        // this run.
        status &= ~(ImageObserver.ABORT);
        producer.startProduction(this);
      }
      while (rendering)
      {
        long timeout;
        // An ms of 0 waits with no limit until imageComplete; otherwise the loop leaves at the
        // deadline and the result is false unless RENDEREDBITS were already set.
        if (ms == 0L)
        {
          timeout = 0L;
        }
        else
        {
          timeout = end - System.currentTimeMillis();
          if (timeout <= 0L) break;
        }
        wait(timeout);
      }
      return ((status & RENDEREDBITS) != 0);
    }

  }

  /**
   * Returns the source unchanged when it already uses an IndexColorModel. Otherwise it returns a
   * TYPE_BYTE_INDEXED image, or null when rendering is interrupted or ends with ABORT set.
   */
  private RenderedImage createPaletteImage(RenderedImage source)
  {
    if (source.getColorModel() instanceof IndexColorModel) return source;
    String rgbString = (String)properties.getProperty("transparent");
    int rgb;
    try
    {
      // Alpha is dropped so that opaque white does not equal -1
      rgb = Color.decode(rgbString).getRGB() & 0x00FFFFFF;
    }
    catch (Exception ex)
    {
      // A missing or unparsable "transparent" value leaves rgb at -1, meaning no transparency.
      rgb = -1;
    }
    OctreeColorReducer colorReducer = new OctreeColorReducer(256, source);
    IndexColorModel indexModel = colorReducer.getPalette();
    int index = -1;
    IndexColorModel alphaModel = null;
    if (rgb != -1)
    {
      // The lookup uses the colour with alpha set to 0xFF; a negative index means no slot was
      // found and every entry stays opaque.
      index = colorReducer.getIndex(0xFF000000 | rgb);
      int size = indexModel.getMapSize();
      byte[] red = new byte[size];
      indexModel.getReds(red);
      byte[] green = new byte[size];
      indexModel.getGreens(green);
      byte[] blue = new byte[size];
      indexModel.getBlues(blue);
      byte[] alpha = new byte[size];
      for (int i = 0; i < size; i++)
      {
        alpha[i] = (byte)0xFF;
      }
      // Swapping the found entry into slot 0 and zeroing only alpha[0] makes index 0 the single
      // transparent entry.
      if (index >= 0)
      {
        byte c;
        c = red[0];
        red[0] = red[index];
        red[index] = c;
        c = green[0];
        green[0] = green[index];
        green[index] = c;
        c = blue[0];
        blue[0] = blue[index];
        blue[index] = c;
        alpha[0] = 0;
      }
      // Bits per pixel is the base-2 logarithm of the palette size rounded up, e.g. 256 entries
      // give 8 and 200 entries give ceil(7.64) = 8.
      indexModel = new IndexColorModel((int)(Math.ceil(Math.log((double)size)/Math.log((double)2.0))), size, red, green, blue);
      // Shares the pixel size and colours of indexModel and adds the alpha table, so it can later
      // reinterpret dest's raster without changing any pixel index.
      alphaModel = new IndexColorModel(indexModel.getPixelSize(), size, red, green, blue, alpha);
    }
    BufferedImage dest =
      new BufferedImage
      (
        source.getWidth(),
        source.getHeight(),
        BufferedImage.TYPE_BYTE_INDEXED,
        indexModel
      );
    ImageFilter filter = new OctreeImageFilter(colorReducer);
    ImageProducer producer = new FilteredImageSource(getImageProducer(source), filter);
    PaletteImageRenderer renderer = new PaletteImageRenderer(producer, dest);
    try
    {
      // Blocks with no timeout until the producer completes.
      renderer.render();
    }
    catch (InterruptedException e)
    {
      System.err.println("interrupted rendering!");
      return null;
    }
    if ((renderer.getStatus() & ImageObserver.ABORT) != 0)
    {
      System.err.println("image fetch aborted or errored");
      return null;
    }
    // Drawn with the opaque palette, so that setRGB matches pixels by colour and not by alpha
    return alphaModel == null ? dest : new BufferedImage(alphaModel, dest.getRaster(), false, null);
  }

  /**
   * An Image already exposes a producer. Any other RenderedImage is copied, with its properties,
   * into a compatible raster and wrapped as a BufferedImage only to obtain getSource.
   */
  private ImageProducer getImageProducer(RenderedImage image)
  {
    if (image instanceof Image)
    {
      return ((Image)image).getSource();
    }
    ColorModel cm = image.getColorModel();
    WritableRaster raster = image.copyData(cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight()));
    Hashtable properties = new Hashtable();
    String[] propertyNames = image.getPropertyNames();
    if (propertyNames != null)
    {
      for (int i = 0; i < propertyNames.length; i++)
      {
        properties.put(propertyNames[i], image.getProperty(propertyNames[i]));
      }
    }
    return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), properties).getSource();
  }

}
