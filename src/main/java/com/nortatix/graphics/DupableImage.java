/*
 * An Image that keeps its pixels in a BufferedImage, can be duplicated with dup, and can fill
 * itself from an ImageProducer. load starts the producer with this object as consumer.
 * setDimensions and setColorModel each record their part, and once both have arrived initImage
 * builds a new raster and BufferedImage, which later setPixels calls write into. Registered
 * observers hear of size, properties, pixels and completion, and are dropped when imageUpdate
 * returns false. As a producer it forwards to the current BufferedImage's source, while
 * rendered-image and tile queries delegate to M_image.
 */
package com.nortatix.graphics;

import com.nortatix.core.DupNotSupportedError;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.TileObserver;
import java.awt.image.WritableRaster;
import java.awt.image.WritableRenderedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DupableImage
extends Image implements Dupable, ImageConsumer, ImageProducer, WritableRenderedImage {
/**
 * The backing image is replaced by initImage, so references to it or to M_raster taken earlier go
 * stale.
 */
private BufferedImage M_image;
private ColorModel M_color;
private Hashtable M_properties;
private ImageProducer M_producer;
/**
 * Producer of the current backing image, used for all consumer calls.
 */
private ImageProducer M_source;
/**
 * Consumers registered through this object, kept so that initImage can attach them to each new
 * backing source.
 */
private List M_consumers = new ArrayList();
private List M_observers = new ArrayList();
private WritableRaster M_raster;
/**
 * M_colorSet and M_sizeSet are cleared by load and set by setColorModel and setDimensions.
 * initImage runs once both are true.
 */
private boolean M_colorSet;
private boolean M_sizeSet;
/**
 * Scratch buffer for one pixel's components. initImage sizes it to the color model, and setPixels
 * reuses it.
 */
private int[] M_components;
private int M_height;
private int M_hintflags;
private int M_status;
private int M_width;

/**
 * Starts as a 1x1 RGB image with empty properties, so queries work before any load.
 */
public DupableImage() {
     M_image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
     M_source = M_image.getSource();
     M_properties = new Hashtable();
     }

/**
 * Allocates a fresh raster of the same layout and copies the pixels into it, so drawing on the
 * copy leaves di unchanged. Only pixels, color model and a clone of the properties are carried
 * over; consumers, observers and load state start empty.
 */
public DupableImage(DupableImage di) {
     M_raster =
          di.M_image.getRaster().
               createCompatibleWritableRaster();
     M_image =
          new BufferedImage(
               di.M_image.getColorModel(), M_raster,
               di.M_image.isAlphaPremultiplied(), null);
     M_raster.setRect(di.M_image.getRaster());
     M_source = M_image.getSource();
     M_properties = (Hashtable)(di.M_properties.clone());
     }

public Dupable dup() throws DupNotSupportedError {
     return new DupableImage(this);
     }

public void flush() {
     M_image.flush();
     }

public Graphics getGraphics() {
     return M_image.getGraphics();
     }

public int getHeight(ImageObserver observer) {
     return M_image.getHeight(observer);
     }

public Object getProperty(String name, ImageObserver observer) {
     return M_image.getProperty(name, observer);
     }

public Image getScaledInstance(int width, int height, int hints) {
     return M_image.getScaledInstance(width, height, hints);
     }

/**
 * Returns this rather than M_image's source, so consumers pass through addConsumer and are
 * remembered for reattachment.
 */
public ImageProducer getSource() {
     return this;
     }

public int getWidth(ImageObserver observer) {
     return M_image.getWidth(observer);
     }

/**
 * The producer calls this at the end. It needs M_producer set by a prior load with a non-null
 * producer. It detaches from that producer, records the status, and sends ALLBITS to observers
 * whatever the status value.
 */
public void imageComplete(int status) {
     M_producer.removeConsumer(this);
     M_producer = null;
     M_status = status;
     for (Iterator i = M_observers.iterator(); i.hasNext(); ) {
          if (!((ImageObserver)(i.next())).imageUpdate(
               this, ImageObserver.ALLBITS, 0, 0, 0, 0))
               i.remove();
          }
     }

public void setColorModel(ColorModel model) {
     M_color = model;
     // The assignment inside the condition sets the flag every time, so the test reduces to
     // whether dimensions have already arrived. Size and color model may come in either order.
     if ((M_colorSet = true) && M_sizeSet) this.initImage();
     }

public void setDimensions(int width, int height) {
     M_width = width;
     M_height = height;
     M_sizeSet = true;
     if (M_colorSet && M_sizeSet) this.initImage();
     for (Iterator i = M_observers.iterator(); i.hasNext(); ) {
          if (!((ImageObserver)(i.next())).imageUpdate(
               this, ImageObserver.WIDTH|ImageObserver.HEIGHT,
               0, 0, width, height))
               i.remove();
          }
     }

public void setHints(int hintflags) {
     M_hintflags = hintflags;
     }

/**
 * Needs initImage to have run, because M_raster and M_components come from it. Pixels are read row
 * by row from off, and after each row n skips scansize - w entries. For example, x=2, w=3,
 * scansize=5, off=0 reads indices 0-2 into columns 2-4, then jumps to index 5. Any failure is
 * rethrown as an Error.
 */
public void setPixels(
               int x, int y, int w, int h,
               ColorModel model, byte[] pixels,
               int off, int scansize) {
     try {
          int    x0 = x;
          int    n  = off;
          int    d  = scansize - w;
          // w and h become exclusive end coordinates.
          w += x;
          h += y;
          while (y < h) {
               x = x0;
               while (x < w) {
                    M_raster.setPixel(x++, y,
                         model.getComponents(
                              pixels[n++]&0xff, M_components, 0));
                    }
               y++;
               n += d;
               }
          for (Iterator i = M_observers.iterator(); i.hasNext(); ) {
               if (!((ImageObserver)(i.next())).imageUpdate(
                    this, ImageObserver.SOMEBITS,
                    0, 0, 0, 0))
                    i.remove();
               }
          }
     catch (Exception e) {
          throw new Error("DupableImage:setPixels:"+Strings.toString(e));
          }
     }

/**
 * Same walk as the byte version, except that each int is passed whole to the color model.
 */
public void setPixels(
               int x, int y, int w, int h,
               ColorModel model, int[] pixels,
               int off, int scansize) {
     try {
          int x0 = x;
          int n  = off;
          int d  = scansize - w;
          w += x;
          h += y;
          while (y < h) {
               x = x0;
               while (x < w) {
                    M_raster.setPixel(x++, y,
                         model.getComponents(
                              pixels[n++], M_components, 0));
                    }
               y++;
               n += d;
               }
          for (Iterator i = M_observers.iterator(); i.hasNext(); ) {
               if (!((ImageObserver)(i.next())).imageUpdate(
                    this, ImageObserver.SOMEBITS,
                    0, 0, 0, 0))
                    i.remove();
               }
          }
     catch (Exception e) {
          throw new Error("DupableImage:setPixels:"+Strings.toString(e));
          }
     }

/**
 * Stores a copy. The table reaches the next BufferedImage that initImage builds, not the current
 * one.
 */
public void setProperties(Hashtable props) {
     M_properties = (Hashtable)(props.clone());
     for (Iterator i = M_observers.iterator(); i.hasNext(); ) {
          if (!((ImageObserver)(i.next())).imageUpdate(
                    this, ImageObserver.PROPERTIES, 0, 0, 0, 0))
               i.remove();
          }
     }

/**
 * A consumer that equals one already in the list is not added again.
 */
public void addConsumer(ImageConsumer ic) {
     if (!this.isConsumer(ic)) {
          M_consumers.add(ic);
          M_source.addConsumer(ic);
          }
     }

public boolean isConsumer(ImageConsumer ic) {
     return (M_consumers.contains(ic));
     }

public void removeConsumer(ImageConsumer ic) {
     M_consumers.remove(ic);
     M_source.removeConsumer(ic);
     }

public void requestTopDownLeftRightResend(ImageConsumer ic) {
     M_source.requestTopDownLeftRightResend(ic);
     }

public void startProduction(ImageConsumer ic) {
     this.addConsumer(ic);
     M_source.startProduction(ic);
     }

/**
 * Resets both readiness flags so that a new image is built for this producer's data, then starts
 * production with this object as consumer. It returns this for chaining. The observer is added
 * even when the producer is null.
 */
public DupableImage load(
          ImageProducer producer,
          ImageObserver observer) {
     M_sizeSet = M_colorSet = false;
     M_producer = producer;
     M_observers.add(observer);
     if (M_producer != null)
          M_producer.startProduction(this);
     return this;
     }

/**
 * Builds the raster and BufferedImage from the recorded color model and size, with the stored
 * properties, then attaches every remembered consumer to the new source.
 */
private void initImage() {
     M_components = new int[M_color.getNumComponents()];
     M_raster = M_color.createCompatibleWritableRaster(
          M_width, M_height);
     M_image =
          new BufferedImage(
               M_color, M_raster, M_color.isAlphaPremultiplied(), M_properties);
     M_source = M_image.getSource();
     for (Iterator i = M_consumers.iterator(); i.hasNext(); )
          M_source.addConsumer((ImageConsumer)(i.next()));
     }

/**
 * This and all the RenderedImage and tile methods below act on whichever image initImage last
 * built.
 */
public WritableRaster copyData(WritableRaster raster) {
     return M_image.copyData(raster);
     }

public ColorModel getColorModel() {
     return M_image.getColorModel();
     }

public Raster getData() {
     return M_image.getData();
     }

public Raster getData(Rectangle rect) {
     return M_image.getData(rect);
     }

public int getHeight() {
     return M_image.getHeight();
     }

public int getMinTileX() {
     return M_image.getMinTileX();
     }

public int getMinTileY() {
     return M_image.getMinTileY();
     }

public int getMinX() {
     return M_image.getMinX();
     }

public int getMinY() {
     return M_image.getMinY();
     }

public int getNumXTiles() {
     return M_image.getNumXTiles();
     }

public int getNumYTiles() {
     return M_image.getNumYTiles();
     }

public Object getProperty(String name) {
     return M_image.getProperty(name);
     }

public String[] getPropertyNames() {
     return M_image.getPropertyNames();
     }

public SampleModel getSampleModel() {
     return M_image.getSampleModel();
     }

public Vector getSources() {
     return M_image.getSources();
     }

public Raster getTile(int tileX, int tileY) {
     return M_image.getTile(tileX, tileY);
     }

public int getTileGridXOffset() {
     return M_image.getTileGridXOffset();
     }

public int getTileGridYOffset() {
     return M_image.getTileGridYOffset();
     }

public int getTileHeight() {
     return M_image.getTileHeight();
     }

public int getTileWidth() {
     return M_image.getTileWidth();
     }

public int getWidth() {
     return M_image.getWidth();
     }

public void addTileObserver(TileObserver to) {
     M_image.addTileObserver(to);
     }

public WritableRaster getWritableTile(int tileX, int tileY) {
     return M_image.getWritableTile(tileX, tileY);
     }

public Point[] getWritableTileIndices() {
     return M_image.getWritableTileIndices();
     }

public boolean hasTileWriters() {
     return M_image.hasTileWriters();
     }

public boolean isTileWritable(int tileX, int tileY) {
     return M_image.isTileWritable(tileX, tileY);
     }

public void releaseWritableTile(int tileX, int tileY) {
     M_image.releaseWritableTile(tileX, tileY);
     }

public void removeTileObserver(TileObserver to) {
     M_image.removeTileObserver(to);
     }

public void setData(Raster r) {
     M_image.setData(r);
     }
}
