package com.nortatix.graphics;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.Type;
import com.nortatix.graphics.data.ColorData;
import com.nortatix.graphics.data.PaintType;

import java.awt.Color;

/**
 *       <paintScale>
 *          <paintPoint position = "..." minPaint = "some paint" paint = "some paint"/>
 *       </paintScale>
 * The kind "color" writes colorScale, colorPoint, minColor and color instead.
 */

public class PaintScale extends AbstractScale
   {
   /*--- Data  ---------------------------------*/

   /**
    * "color" or "paint"; names the XML elements and attributes.
    */
   protected String M_kind;

   public PaintScale(PaintScale ps)
      {
      super(ps);
      M_kind = ps.M_kind;
      }

   public PaintScale(Type dataType, String defaultMode, String kind, String legendFormat)
      {
      super( dataType, defaultMode, legendFormat);
      M_kind = kind;
      }

   public Dupable dup()
      {
      return new PaintScale( this );
      }

   /**
    * Two colours are blended channel by channel, alpha included: factor 0 gives minV, 1 gives
    * maxV. Any other paint is not blended, and maxV (else minV) is returned.
    */
   protected DataValue getDeinterpolatedValue(
                                double factor,
                                DataValue minV,
                                DataValue maxV)
      {
      if ( minV instanceof Color && maxV instanceof Color )
         {
         float[] c1 = ((Color)minV).getRGBComponents(null);
         float[] c2 = ((Color)maxV).getRGBComponents(null);
         for ( int i = 0; i < 4; i++ )
            c1[i] += (float)((c2[i] - c1[i]) * factor);
         PaintType pt = M_dataType instanceof PaintType ? (PaintType)M_dataType : PaintType.DEFAULT;
         return new ColorData(pt, new Color(c1[0], c1[1], c1[2], c1[3]));
         }
      return maxV != null ? maxV : minV;
      }

   public String toString()
      {
      // kind "color" gives <colorScale>, <colorPoint> and the minColor and color attributes.
      String kind = M_kind != null ? M_kind : "paint";
      return toString("min" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1), kind);
      }
   }
