package com.nortatix.graphics;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 *  Image observer that waits for and caches an image's width and height.
 */
public class ImageSizeObserver implements ImageObserver {
  private Integer M_width;
  private Integer M_height;

  /**
   * Holding the lock keeps an imageUpdate on another thread from interleaving with the initial
   * reads. A negative result means the size is not known yet and stays null until imageUpdate
   * supplies it.
   */
  public ImageSizeObserver(Image image) {
    synchronized (this) {
      int width = image.getWidth(this);
      int height = image.getHeight(this);

      if (width >= 0) { M_width = new Integer(width); }
      if (height >= 0) { M_height = new Integer(height); }
    }
  }

  public synchronized int getHeight() throws InterruptedException {
    // Blocks until the height arrives. Abort or error sets both sizes to 0, so waiters always
    // wake.
    while (M_height == null) { wait(); }
    return M_height.intValue();
  }

  public synchronized int getWidth() throws InterruptedException {
    while (M_width == null) { wait(); }
    return M_width.intValue();
  }

  public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    // Check to see if any image info has been loaded.
    boolean notify = false;

    if ((infoflags & ABORT) == 0 && (infoflags & ERROR) == 0) {
      if ((infoflags & WIDTH) != 0) { M_width = new Integer(width); notify = true; }
      if ((infoflags & HEIGHT) != 0) { M_height = new Integer(height); notify = true; }
    } else {
      // Setting 0 here lets blocked getters return, and the non-null values stop further updates.
      M_width = new Integer(0);
      M_height = new Integer(0);
      notify = true;
    }

    if (notify) { notifyAll(); }

    // Keep receiving updates until both dimensions are known.
    return (M_width == null || M_height == null);
  }
}
