/*
 * Implements ImageConsumer so an image producer's callbacks can be watched: each method prints its
 * arguments to standard error, one line per value, prefixed with the class and method name.
 * Nothing is stored or forwarded, so attaching it does not change how the image is produced. Only
 * the flag set at construction alters the output, by adding raw pixel dumps.
 */
package com.nortatix.graphics;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Enumeration;
import java.util.Hashtable;

//....................................................................................................
// this image consumer simply prints out the information passed to it.  it is meant
// strictly for debugging purposes.
//....................................................................................................
/**
 *  Simple image consumer that reports on the image data it receives.
 */
public class ImageDebugger implements ImageConsumer {
  /**
   * When true, both setPixels variants also print every element of the pixel array on a single
   * line, which for a full frame can be very long.
   */
  protected boolean M_imageData;
  
  /**
   * Defaults to reporting array lengths only, without dumping pixel values.
   */
  public ImageDebugger() {
    this( false );
  }
  
  public ImageDebugger(boolean imageData) {
    M_imageData = imageData;
  }  
  
  public void imageComplete(int status) {
    System.err.println( "ImageDebugger:imageComplete:status:"+status );
  }
  
  public void setColorModel(ColorModel model ) {
    System.err.println( "ImageDebugger:setColorModel:model:"+model );
  }
  
  public void setDimensions( int width, int height ) {
    System.err.println( "ImageDebugger:setDimensions:width:"+width );
    System.err.println( "ImageDebugger:setDimensions:height:"+height );
  }
  
  public void setHints(int hintflags ) {
    System.err.println( "ImageDebugger:setHints:hintflags:"+hintflags );
  }
  
  public void setPixels(	int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize ) {
    System.err.println( "ImageDebugger:setPixels:x:"+x );
    System.err.println( "ImageDebugger:setPixels:y:"+y );
    System.err.println( "ImageDebugger:setPixels:w:"+w );
    System.err.println( "ImageDebugger:setPixels:h:"+h );
    System.err.println( "ImageDebugger:setPixels:model:"+model );
    System.err.println( "ImageDebugger:setPixels:off:"+off );
    System.err.println( "ImageDebugger:setPixels:scansize:"+scansize );
    // The whole array length is reported and dumped, not just the w by h region starting at off,
    // so pixels outside the delivered rectangle appear too.
    if (pixels != null) {
      System.err.println( "ImageDebugger:setPixels:pixels(byte):"+pixels.length );
      if (M_imageData) {
        for (int n=0;n<pixels.length;n++) { System.err.print( " "+pixels[n] ); }
        System.err.println();
      }
    }
  }
  
  public void setPixels(	int x, int y, int w, int h, ColorModel model, int pixels[], int off, int scansize ) {
    System.err.println( "ImageDebugger:setPixels:x:"+x );
    System.err.println( "ImageDebugger:setPixels:y:"+y );
    System.err.println( "ImageDebugger:setPixels:w:"+w );
    System.err.println( "ImageDebugger:setPixels:h:"+h );
    System.err.println( "ImageDebugger:setPixels:model:"+model );
    System.err.println( "ImageDebugger:setPixels:off:"+off );
    System.err.println( "ImageDebugger:setPixels:scansize:"+scansize );
    if (pixels != null) {
      System.err.println( "ImageDebugger:setPixels:pixels(int):"+pixels.length );
      if (M_imageData) {
        for (int n=0;n<pixels.length;n++) { System.err.print( " "+pixels[n] ); }
        System.err.println();
      }
    }
  }
  
  /**
   * Prints only the property values, not their keys, in Hashtable enumeration order; a null table
   * prints nothing, not even the header line.
   */
  public void setProperties(Hashtable properties) {
    if (properties != null) {
      System.err.println( "ImageDebugger:setProperties:properties:" );
      Enumeration e = properties.elements();
      while (e.hasMoreElements()) { System.err.println( e.nextElement() ); }
    }
  }
}
