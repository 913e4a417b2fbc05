/*
 * Lets a thread block until an image load ends. imageUpdate records success on ALLBITS or failure
 * on ERROR or ABORT and wakes waiters, and complete waits for that result.
 */
package com.nortatix.graphics;

import java.awt.Image;
import java.awt.image.ImageObserver;

public class ImageCompleteObserver implements ImageObserver {
private Boolean M_complete;

/**
 * The result stays null until imageUpdate sees a final flag. wait releases the monitor so that
 * imageUpdate can run.
 */
public synchronized boolean complete()
throws InterruptedException {
     while (M_complete == null) wait();
     return M_complete.booleanValue();
     }

public synchronized boolean imageUpdate(
          Image img, int infoflags,
          int x, int y, int width, int height) {
     if (((infoflags & ImageObserver.ERROR) != 0) ||
         ((infoflags & ImageObserver.ABORT) != 0)) {
          M_complete = Boolean.FALSE;
          }
     else
     if ((infoflags &  ImageObserver.ALLBITS) != 0) {
          M_complete = Boolean.TRUE;
          }
     // Returning false once a result exists tells the producer that no further updates are wanted.
     if (M_complete == null)
          return true;
     this.notifyAll();
     return false;
     }
}
