package com.nortatix.graphics.chart;

import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;
import com.nortatix.graphics.AnnotatedGraphics2D;
import com.nortatix.graphics.codec.CodecFactory;
import com.nortatix.graphics.codec.ImageEncoder;
import com.nortatix.graphics.codec.MimeInfo;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * This class implements the methods for a <tt>Chart</tt> plotted on
 * a <i>2D </i> graphics environment. It contains the elements that
 * correspond to these 2D graphics, eg. the enclosing <i>back </i> area,
 * the <i>plot </i> area if any, etc.
 *
 * @see     Chart
 * @see     AnnotatedGraphics2D
 * @see     AbstractChart
 */
public class ImageChart
    extends AbstractChart
{
  /**
   * The back area of the graphic,
   */
  protected Rectangle2D M_backArea;

  /**
   * The graphic resource to plot the chart and its contents.
   */
  protected transient AnnotatedGraphics2D M_graphics;

  /**
   * The image resource to render the parent plot.
   */
  protected Image M_image;

  /**
   * The parameters to use when the image is rendered.
   */
  protected String M_imageParams;

  /**
   * The plot area of the chart, if any.
   */
  protected Rectangle2D M_plotArea;

  /**
   * Copy constructor.
   *
   * @param ic   the <tt>ImageChart</tt> to copy.
   */
  public ImageChart (ImageChart ic)
  {
    super (ic);

    // Shallow copy: both charts share the same areas, graphics, image and parameter string, so
    // changing the rectangles or drawing through the graphics affects both.
    M_backArea = ic.M_backArea;
    M_graphics = ic.M_graphics;
    M_image = ic.M_image;
    M_imageParams = ic.M_imageParams;
    M_plotArea = ic.M_plotArea;
  }

  /**
   * Creates a <tt>ImageChart</tt> from the given arguments.
   *
   * @param width            the pixel width of the binary content to put.
   * @param height           the pixel height of the binary content to put.
   * @param resoln           the resolution of the binary content to put.
   * @param contentType      the MIME Type of the binary content to put.
   * @param annotatedShapes  the annotated shapes that define
   *                         the structure of this chart.
   */
  protected ImageChart (Number width,
                        Number height,
                        Number resoln,
                        String contentType,
                        List   annotatedShapes)
  {
    // Leaves the graphics, image and both areas null; methods that use the graphics need it set
    // before they are called.
    this (width, height, resoln, contentType, annotatedShapes, null);
  }

  /**
   * Creates a <tt>ImageChart</tt> from the given arguments.
   *
   * @param width            the pixel width of the binary content to put.
   * @param height           the pixel height of the binary content to put.
   * @param resoln           the resolution of the binary content to put.
   * @param contentType      the MIME Type of the binary content to put.
   * @param annotatedShapes  the annotated shapes that define
   *                         the structure of this chart.
   * @param imageParams      the parameters to the <tt>ImageEncoder</tt>
   *                         used to render the parent plot.
   */
  protected ImageChart (Number width,
                        Number height,
                        Number resoln,
                        String contentType,
                        List   annotatedShapes,
                        String imageParams)
  {
    super (width, height, resoln, contentType, annotatedShapes);

    M_imageParams = imageParams;
  }

  /**
   * Creates an <tt>ImageChart</tt> from the given arguments.
   *
   * @param width            the pixel width of the binary content to put.
   * @param height           the pixel height of the binary content to put.
   * @param resoln           the resolution of the binary content to put.
   * @param contentType      the MIME Type of the binary content to put.
   * @param annotatedShapes  the annotated shapes that define
   *                         the structure of this chart.
   * @param graphics         the graphic resource used to plot the chart.
   * @param image            the image resource used to render the parent plot.
   * @param imageParams      the parameters to the encoder used to render
   *                         the parent plot.
   * @param backArea         the back area of the chart.
   * @param plotArea         the plot area of the chart, if any.
   */
  public ImageChart (Number             width,
                     Number             height,
                     Number             resoln,
                     String             contentType,
                     List               annotatedShapes,
                     AnnotatedGraphics2D graphics,
                     Image              image,
                     String             imageParams,
                     Rectangle2D        backArea,
                     Rectangle2D        plotArea)
  {
    super (width, height, resoln, contentType, annotatedShapes);

    M_graphics = graphics;
    M_image = image;
    M_imageParams = imageParams;
    M_backArea = backArea;
    M_plotArea = plotArea;
  }

  /**
   * Returns the annotated shapes of this image chart.
   *
   * @return the annotated shapes of this image chart.
   */
  public List getAnnotatedShapes ()
  {
    // Needs a non-null graphics; the constructors without a graphics argument leave it null.
    return M_graphics.getAnnotatedShapes ();
  }

  /**
   * Writes the contents of this Chart to the given <tt>OutputStream</tt>
   * with its content type.
   *
   * @param os           the <tt>OutputStream</tt>.
   *
   * @exception IOException if an I/O error occurs.
   *
   * @see    OutputStream
   */
  public void putContent (OutputStream os)
      throws IOException
  {
    // putImage(OutputStream) delegates here, so overriding this method also changes that overload.
    putImage (os, getContentType ());
  }

  /**
   * Sets the antialias mode to use when plotting the chart.
   *
   * @param attr  the <tt>ChartAttributes</tt> that contains the mode.
   *
   * @see    ChartAttributes
   */
  protected void setAntialiasMode (ChartAttributes attr)
  {
    int mode = attr.getAntialiasMode ();

    switch (mode)
    {
      // Explicit modes
      case 1:
      case 2:
      case 4:
      case 5:
        // Only modes 1, 2, 4 and 5 are passed on. Any other value, including 0 and 3, uses the
        // encoder's hints instead of the default branch of the int overload.
        setAntialiasMode (mode);
        break;

      // Anything else falls back to the encoder's preferences
      default:
        setAntialiasDefaults (attr);
    }
  }

  /**
   * Sets the antialias mode to use when plotting the chart.
   *
   * @param alias  the antialiasing mode.
   *
   * @see    ChartAttributes
   */
  protected void setAntialiasMode (int alias)
  {
    switch (alias)
    {
      // Reached only by a direct call with a value other than 1, 2, 4 or 5. Both hints are reset
      // to their platform defaults.
      default:
      {
        M_graphics.setRenderingHint (
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        M_graphics.setRenderingHint (
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
      }
      break;

      // Shapes on, text on
      case 1:
      {
        M_graphics.setRenderingHint (
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        M_graphics.setRenderingHint (
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      }
      break;

      // Shapes off, text off
      case 2:
      {
        M_graphics.setRenderingHint (
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);
        M_graphics.setRenderingHint (
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      }
      break;

      // Shapes on, text off
      case 5:
      {
        M_graphics.setRenderingHint (
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        M_graphics.setRenderingHint (
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      }
      break;

      // Shapes off, text on
      case 4:
      {
        M_graphics.setRenderingHint (
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);
        M_graphics.setRenderingHint (
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      }
      break;
    }
  }

  /**
   * Sets the antialias mode to use when plotting the chart.
   *
   * @param attr  the <tt>ChartAttributes</tt> that contains the properties.
   *
   * @see    ChartAttributes
   * @see    MimeInfo
   */
  protected void setAntialiasDefaults (ChartAttributes attr)
  {
    MimeInfo minfo = attr.getEncoderInfo ();

    // Without encoder info the hints are left unchanged.
    if (minfo != null)
      minfo.configureHints (M_graphics);
  }

  /**
   * Returns the back area of the chart. The back area represents the
   * area covered by the parent <i>box </i> in which the chart is contained.
   *
   * @return the back area of the chart.
   */
  public Rectangle2D getBackArea ()
  {
    return M_backArea;
  }

  /**
   * Returns the <tt>AnnotatedGraphics2D</tt> resources 
   * used to plot the parent plot.
   *
   * @return  the <tt>AnnotatedGraphics2D</tt> resource.
   * @see     AnnotatedGraphics2D
   */ 
  public Graphics2D getGraphics ()
  {
    // Returns the same annotated graphics object, typed as Graphics2D; drawing on it changes this
    // chart.
    return M_graphics;
  }

  /**
   * Returns the <tt>Image</tt> that corresponds to the plot
   * of the chart.
   *
   * @return the <tt>Image</tt> that corresponds to the plot.
   */
  public Image getImage ()
  {
    return M_image;
  }

  /**
   * Returns the image parameters used when outputting the content
   * of this <tt>ImageChart</tt>. The parameters stored in this string
   * are custom parsed for each supported MIME type and are not to be
   * expected to be used uniformly.
   *
   * @return the image parameters stored in this <tt>ImageChart</tt>.
   */
  public String getImageParams ()
  {
    return M_imageParams;
  }

  /**
   * Returns the plot area of the chart. For charts that support a
   * plot area, it represents the area covered by the plot.
   *
   * @return the plot area of the chart.
   */
  public Rectangle2D getPlotArea ()
  {
    return M_plotArea;
  }

  /**
   * Writes the plot of this <tt>ImageChart</tt> to the given filename
   * using its default MIME type.
   *
   * @param filename     the name of the file to write to.
   *
   * @exception IOException if an I/O error occurs.
   */
  public void putImage (String filename)
      throws IOException
  {
    // With a null content type the image is written as PNG.
    putImage (filename, getContentType ());
  }

  /**
   * Writes the plot of this <tt>ImageChart</tt> to the given 
   * <tt>OutputStream</tt> using its default MIME type.
   *
   * @param os           the <tt>OutputStream</tt>.
   *
   * @exception IOException if an I/O error occurs.
   *
   * @see    OutputStream
   */
  public void putImage (OutputStream os)
      throws IOException
  {
    putContent (os);
  }

  /**
   * Writes the plot of this <tt>ImageChart</tt> with the given MIME type
   * to the given filename.
   *
   * @param filename     the name of the file to write to.
   * @param type         the MIME Type of the output file.
   *
   * @exception IOException if an I/O error occurs.
   */
  public void putImage (String filename, String type)
      throws IOException
  {
    FileOutputStream fos = new FileOutputStream (filename);

    try
    {
      putImage (fos, type);
    }
    finally
    {
      // The stream is closed even when encoding fails, so the handle is not leaked; a file that
      // was already created stays on disk, possibly partly written.
      fos.close ();
    }
  }

  /**
   * Writes the content of this <tt>Chart</tt> with the given MIME Type
   * to the given <tt>OutputStream</tt>.
   *
   * @param os           the <tt>OutputStream</tt>.
   * @param type         the MIME Type of the output file.
   *
   * @exception IOException if an I/O error occurs.
   *
   * @see    FileOutputStream
   */
  public void putImage (OutputStream os,
                        String       type)
      throws IOException
  {
    // If no type is specified default to PNG.
    if (type == null)
      type = "image/png";

    try
    {
      // A NotFoundException from this lookup is turned into an IOException that names the
      // requested type.
      ImageEncoder encoder = CodecFactory.getImageEncoder (type, getImageParams ());

      try
      {
        // Encode the image and write it to the output stream.
        encoder.encode (CodecFactory.createBufferedImage (getImage ()), os);

      // Flushed only after a successful encode. The stream stays open and belongs to the caller.
      os.flush ();
      } 
      catch (Exception e)
      {
      // Any failure here, including an IOException from flush, is rewrapped. Only its text is
      // kept, and the original exception is not attached as the cause.
      throw new IOException ("ImageChart:putImage:Encoding failed:" +
                                     Strings.toString (e));
      }
      finally
      {
        // Runs whether encoding succeeded or failed, so the encoder is always released once it has
        // been obtained.
        encoder.dispose ();
      }
    }
    catch (NotFoundException e)
    {
      throw new IOException ("ImageChart:putImage:No such encoder:" + type);
    }
  }

  /**
   * Returns an alternate object to serialize.
   *
   * @return the alternate object to serialize.
   */
  protected Object writeReplace ()
      throws ObjectStreamException
  {
    try
    {
      // The graphics field is transient and is not written, so the chart is serialized as a
      // ByteArrayChart built from this one.
      return new ByteArrayChart (this);
    }
    catch (IOException ioe)
    {
      // writeReplace may only throw ObjectStreamException, so an IOException from building the
      // replacement is rethrown as StreamCorruptedException with its text.
      throw new StreamCorruptedException ("ImageChart:writeReplace:" + ioe);
    }
  }
}
