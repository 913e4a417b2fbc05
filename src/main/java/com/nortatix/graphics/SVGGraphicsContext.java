/*
 * Holds an SVG-producing Graphics2D whose class is looked up by name once, when the class is
 * initialized, and all of whose SVG-specific calls are made through reflection. A context either
 * creates a new instance or wraps an existing one of that class. Callers draw on getGraphics, may
 * set the canvas size, then write the SVG to a file, stream or Writer. Because the class is found
 * by name, a missing SVG class only shows up when the no-argument constructor runs.
 */
package com.nortatix.graphics;

import com.nortatix.core.Strings;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Document;

/**
 * Wraps an SVG Graphics2D instance, loaded and driven through reflection.
 */

public class SVGGraphicsContext
{
   protected   Graphics2D        graphics;
   protected   Document          domFactory;

   /**
    * Stays null when the lookup failed, and the no-argument constructor checks for this.
    */
   private     static Class      SVG_GRAPHICS;
   private     static final String SVG_GRAPHICS_CLASS_NAME =
                                       "com.nortatix.graphics.svg.SVGGraphics2D";
   /**
    * Any exception is caught and logged, so class initialization still succeeds when the SVG class
    * is absent.
    */
   static
      {
      try
         {
         SVG_GRAPHICS = Class.forName(SVG_GRAPHICS_CLASS_NAME);
         }
      catch(Exception E)
         {
         SVG_GRAPHICS = null;
         System.err.println
         (
         "SVGGraphcsContext:static initializer: Batik SVG toolkit not "  +
         "available. Exception: " + Strings.toString(E)
         );
         }
      }

   public SVGGraphicsContext()
      {
      if(SVG_GRAPHICS == null)
         {
         throw new IllegalStateException("Batik SVG toolkit not available. " +
         "Class " + SVG_GRAPHICS_CLASS_NAME + " not found.");
         }
      try
         {
         // newInstance uses the public no-argument constructor, and any failure is rethrown as an
         // IllegalStateException.
         graphics = (Graphics2D)SVG_GRAPHICS.newInstance();
         }
      catch(Exception Ex)
         {
         throw new IllegalStateException("SVGGraphicsContext:constructor " +
         "failed: " + Strings.toString(Ex));
         }
      }

   public SVGGraphicsContext(Graphics2D graphics2d)
      {
      // Only instances of the loaded class are accepted, because the reflective calls below look
      // up methods on SVG_GRAPHICS and invoke them on this object.
      if(SVG_GRAPHICS.isInstance(graphics2d))
         {
         graphics = graphics2d;
         }
      else
         {
         throw new IllegalArgumentException("The Graphics2D instance of " +
         "class " + graphics2d.getClass().getName() +
         " is not instance of class " + SVG_GRAPHICS.getName());
         }
      }

   public Graphics2D getGraphics()
      {
      return graphics;
      }

   /**
    * Shared cache for the Dimension class, filled on the first call to setSVGCanvasSize.
    */
   static Class dimensionClass;
   
   public void setSVGCanvasSize(Dimension size)
      {
      try
         {
         Class               argumentClass[] =
                                 {
                                  dimensionClass != null ? dimensionClass :
                                  (dimensionClass = loadClass("java.awt.Dimension"))
                                 };
         // getMethod needs the exact parameter types, so this finds setSVGCanvasSize(Dimension)
         // only.
         Method setSVGCanvasSize = SVG_GRAPHICS.getMethod("setSVGCanvasSize",
         argumentClass );

         Object argument[] = { size };

         setSVGCanvasSize.invoke(graphics, argument);
         }
      catch (Exception e)
         {
         // Failures are printed rather than thrown, so the caller goes on with the canvas size
         // unchanged.
         e.printStackTrace();
         }
      }

      static Class writerClass;
      
   public void write(String filespec) throws IOException
      {
      // The file writer is closed in the finally block even when writing fails.
      Writer writer = new BufferedWriter(new FileWriter(filespec));
      try
         {
         write(writer);
         }
      finally
         {
         writer.close();
         }
      }

   public void write(OutputStream output) throws IOException
      {
      // The stream is not closed here, only flushed by write(Writer), so the caller still owns it.
      // OutputStreamWriter without a charset uses the platform default encoding.
      write(new BufferedWriter(new OutputStreamWriter(output)));
      }

   public void write(Writer writerStream) throws IOException
      {
      try
         {

         Class               argumentClass[] =
                                 {
                                  writerClass != null ? writerClass :
                                  (writerClass = loadClass("java.io.Writer"))
                                 };
         Method write =  SVG_GRAPHICS.getMethod("write", argumentClass );

         Object argument[] = { writerStream };

         // Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
         write.invoke(graphics, argument);
         }
      catch(InvocationTargetException ite)
         {
         Throwable Ex = ite.getTargetException();

         // An IOException from the SVG writer is rethrown as it is, and any other cause is wrapped
         // in a new IOException.
         if(Ex instanceof IOException)throw (IOException)Ex;
         throw new IOException("SVGGraphicsContext:write: " + Strings.toString(Ex));
         }
      catch(Exception Ex)
         {
         throw new IOException("SVGGraphicsContext:write: " + Strings.toString(Ex));
         }
      // The flush is reached only after a successful write.
      writerStream.flush();
      }


   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, which is an Error and so passes
    * through the catch(Exception) blocks of its callers.
    */
   static Class loadClass(String classname)
      {
      try
         {
         return Class.forName(classname);
         }
      catch(ClassNotFoundException CNFE)
         {
         throw new NoClassDefFoundError(CNFE.getMessage());
         }
      }
   }
