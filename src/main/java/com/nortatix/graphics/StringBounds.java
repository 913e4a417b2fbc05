package com.nortatix.graphics;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class StringBounds
   {
   private Font M_font;
   private float M_size;
   private FontRenderContext M_context;
   
   public StringBounds( Font font )
      {
      M_font = font;
      
      //  Bounds are measured through a transform that normalizes the font
      //  to size 100 and come back in user space at the font's own size.
      M_size = M_font != null ? M_font.getSize2D() / 100.0f : 0.0f;
      // Example: size 12 gives M_size 0.12 and a transform scale of about 8.33. A null font gives
      // Infinity here, but getBounds then never uses the context.
      float ezis = 1.0f/M_size;
      AffineTransform af = AffineTransform.getScaleInstance( ezis, ezis );
      
      // Anti-aliasing is off and fractional metrics are on.
      M_context = new FontRenderContext( af, false, true );
      }
   
   public Rectangle2D getBounds( String string )
      {
      Rectangle2D bounds;
      
      if ( M_font != null )
         {
         // The returned rectangle is already in user space at the font's
         // size.
         bounds = M_font.getStringBounds( string, M_context );
         bounds.setRect
            (
            bounds.getX(),
            bounds.getY(),
            bounds.getWidth(),
            bounds.getHeight()
            );
         }
      else
         {
         // A null font yields an empty rectangle at the origin, never null.
         bounds = new Rectangle2D.Float( 0.0f, 0.0f, 0.0f, 0.0f );
         }
      
      return( bounds );
      }
   }
