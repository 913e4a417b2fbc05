package com.nortatix.graphics;

import com.nortatix.core.Dupable;

import java.awt.BasicStroke;

/**
 *  A BasicStroke with its width and dash pattern scaled, which keeps the
 *  original stroke and the scale factor.
 */
public class ScaledStroke extends BasicStroke implements Dupable
   {
   private float M_scale;
   private BasicStroke M_stroke;
   
   public ScaledStroke(BasicStroke stroke, float scale)
      {
      // Width and each dash length are multiplied by scale. End cap, join and miter limit are
      // copied. Example: width 2 with dash {4, 2} at scale 1.5 gives width 3 with dash {6, 3}.
      super(stroke.getLineWidth() * scale,
             stroke.getEndCap(),
             stroke.getLineJoin(),
             stroke.getMiterLimit(),
             scaleDash(stroke.getDashArray(), scale),
             stroke.getDashPhase());
      
      M_stroke = stroke;
      M_scale = scale;
      }
   
   public Dupable dup()
      {
      // BasicStroke is immutable and both fields are set only in the constructor, so the instance
      // itself serves as the copy.
      return( this ); 
      }
   
   public float getScale()
      {
      return( M_scale );
      }
   
   public BasicStroke getStroke()
      {
      return( M_stroke );
      }
   
   private static final float[] scaleDash(float[] originalDash, float scale)
      {
      // A solid stroke has no dash array
      if ( originalDash == null )
         {
         return( null );
         }
      
      // A fresh array, so the source array is never modified.
      float[] newDash = new float[originalDash.length];
      
      for ( int n = 0; n < newDash.length; ++n )
         {
         newDash[n] = originalDash[n] * scale;
         }
      
      return( newDash );
      }
   }
