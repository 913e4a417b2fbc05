/*
 * Fills each requested device tile by mapping every pixel back to a source pixel in the image, as
 * in a nine-patch. The left and top margins are copied one to one, the right and bottom margins
 * are pinned to the image's far edges, and the middle area is scaled or repeated to fill the span
 * between them.
 */
package com.nortatix.graphics.data;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * StretchedPaintContext provides the PaintContext to a StretchedPaint.
 */
public class StretchedPaintContext implements PaintContext {
  protected BufferedImage M_image;

  /**
   * The area of the image that is stretched or cycled.
   */
  protected Rectangle M_area;

  /**
   * Whether the stretched area should be cycled instead of stretched.
   */
  protected boolean M_cyclic;

  protected int M_buttonMode;

  /**
   * The device bounds to fill.
   */
  protected Rectangle M_deviceBounds;

  public StretchedPaintContext(BufferedImage image, 
                               Rectangle area, 
                               int buttonMode,
                               boolean cyclic,
                               Rectangle deviceBounds) 
  {
    M_image = image;
    M_area = area;
    M_buttonMode = buttonMode;
    M_cyclic = cyclic;
    M_deviceBounds = deviceBounds;
  }

  /**
   * Releases any resources used to hold rendering state.
   */
  public void dispose() {
  }

  /**
   * Returns the ColorModel of the output.
   */
  public ColorModel getColorModel() {
      return M_image.getColorModel();
  }

  public Raster getRaster(int x, int y, int w, int h) {
    ColorModel cm = getColorModel();
    WritableRaster raster = cm.createCompatibleWritableRaster(w,h);                  
    int nComp = cm.getNumComponents();
    int[] data = new int[w*h*nComp];
    // Width of the right margin, the image columns after the area. For example, an image 30 wide
    // with area x 10 and width 10 gives 10.
    int endX = M_image.getWidth() - M_area.width - M_area.x;
    int endY = M_image.getHeight() - M_area.height - M_area.y;
    double stretchFactorX = 1;
    // Scales only when the middle span is positive. With device width 100 the span is
    // 100-10-10=80, so the factor is 10/80=0.125; otherwise it stays 1.
    if(M_deviceBounds.width - endX > M_area.x) {
      stretchFactorX = (double)M_area.width /
                       (double)((double) M_deviceBounds.width - (double) M_area.x - endX);
    }
    double stretchFactorY = 1;
    if(M_deviceBounds.height - endY > M_area.y) {
      stretchFactorY = (double)M_area.height /
                       (double)((double)M_deviceBounds.height - (double)M_area.y - endY);
    }

    // get the color for each pixel
    for(int j=0; j<h; j++) {
      // Coordinates are taken relative to the device bounds origin, not the tile, so margins line
      // up across tiles.
      int currY = j+y-M_deviceBounds.y;
      int fromY = currY;
      if(currY >= M_area.y && currY < M_deviceBounds.height - endY) { // stretch
        if(M_cyclic) {
          // Repeats the area's rows. With area y 10 and height 10, currY 35 reads row 10+25%10=15.
          fromY = M_area.y+((currY-M_area.y) % M_area.height);
        } else {
          fromY = (int)(M_area.y+(currY - M_area.y)*stretchFactorY);
        }
      } else if(currY >= M_deviceBounds.height - endY) { // end margin
        // Anchors the bottom margin to the image's bottom edge, so the last device row reads the
        // last image row.
        fromY = M_image.getHeight() - (M_deviceBounds.height - currY);
      }
      for(int i=0; i<w; i++) {
        int currX = i+x-M_deviceBounds.x;
        int base = ((j*w)+i)*4;
        try {
          int fromX = currX;
          if(currX >= M_area.x && currX < M_deviceBounds.width - endX) {// stretch                               
            if(M_cyclic) {
              fromX = M_area.x+((currX-M_area.x) % M_area.width);
            } else {
              // With the numbers above, currX 50 reads column 10+40*0.125=15, and currX 95 reads
              // 30-5=25.
              fromX = (int)(M_area.x+(currX - M_area.x)*stretchFactorX);
            }
          } else if(currX >= M_deviceBounds.width - endX) { // end margin                        
            fromX = M_image.getWidth() - (M_deviceBounds.width - currX);
          }
          int[] pixel = new int[nComp];
          pixel = M_image.getData().getPixel(fromX, fromY, pixel);
          // Tile coordinates (i, j) index the raster created for the w-by-h tile, not device
          // space.
          raster.setPixel(i, j, pixel);  
        } catch(ArrayIndexOutOfBoundsException e) {
          System.err.println("pixel error: " + currX + "," + currY);
        }
      }
    }

    return raster;
 }

} // end StretchedPaintContext
