/*
 * Base for charts that keep a size, a resolution, a content type and a list of annotated shapes.
 * Content output is left to putContent, and putChart sends it into a file that is always closed
 * afterwards. Sizes in millimeters are the stored size divided by the resolution.
 */
package com.nortatix.graphics.chart;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

abstract public class AbstractChart implements Chart
   {
   public AbstractChart( AbstractChart c )
      {
      // The list reference is shared, not copied, so shapes added to a non-null list by either
      // chart are seen by both.
      M_annotatedShapes = c.M_annotatedShapes;
      M_contentType = c.M_contentType;
      M_height = c.M_height;
      M_resolution = c.M_resolution;
      M_width = c.M_width;
      }
   
   protected AbstractChart
                  (
                  Number width,
                  Number height,
                  Number resolution,
                  String contentType,
                  List annotatedShapes
                  )
      {
      M_width = width;
      M_height = height;
      M_resolution = resolution;
      M_contentType = contentType;
      M_annotatedShapes = annotatedShapes;
      }
   
   public List getAnnotatedShapes()
      {
      return M_annotatedShapes;
      }
   
   public void addAnnotatedShape( Object shape )
      {
      // The list is created on first use, so a chart built with null gains a list only when a
      // shape is added.
      if ( M_annotatedShapes == null )
         {
         M_annotatedShapes = new ArrayList();
         }
      
      System.err.println("Abstract chart: Adding to the annotated shapes");
      M_annotatedShapes.add( shape );
      }

   public String getContentType()
      {
      return( M_contentType );
      }
   
   public float getHeight()
      {
      // A missing height reads as 0.
      return( M_height != null ? M_height.floatValue() : 0.0f );
      }
   
   public Number getResolution()
      {
      return( M_resolution );
      }
   
   public float getWidth()
      {
      return( M_width != null ? M_width.floatValue() : 0.0f );
      }
   
   public float getHeightInMillimeters()
      {
      return( getSizeInMillimeters( getHeight(), getResolution() ) );
      }
   
   public float getWidthInMillimeters()
      {
      return( getSizeInMillimeters( getWidth(), getResolution() ) );
      }
   
   public static float getSizeInMillimeters( float size, Number resolution )
      {
      // With no resolution the size is returned unchanged. For example, a size of 600 with
      // resolution 10 gives 60.
      if ( resolution != null )
         {
         size /= resolution.floatValue();
         }
      
      return( size );
      }
   
   public void putChart( String filespec ) throws IOException
      {
      putChart( filespec, this );
      }
   
   public static void putChart( String filespec, Chart chart ) throws IOException
      {
      // Opening the file creates it or truncates it before any content is written.
      FileOutputStream    output = new FileOutputStream( filespec );
      
      try
         {
         chart.putContent( output );
         }
      finally
         {
         // The stream is closed even when putContent throws.
         output.close();
         }
      }
   
   public void setContentType(String contentType)
      {
      M_contentType = contentType;
      }
   
   protected List M_annotatedShapes;
   protected String M_contentType;
   protected Number M_height, M_resolution, M_width;
   }
