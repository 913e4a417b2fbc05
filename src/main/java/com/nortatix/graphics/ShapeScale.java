/*
 * Scale whose values are shapes. Lookups go through getScaledValue and are cast to Shape. The
 * deinterpolation used by the base class does not blend shapes. It picks one endpoint and turns it
 * back into a data value.
 */
package com.nortatix.graphics;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.Type;
import com.nortatix.graphics.data.ShapeData;
import com.nortatix.graphics.data.ShapeParameters;
import com.nortatix.graphics.data.ShapeType;

import java.awt.Shape;

/**
 *       <shapeScale basename = "name">
 *          <minShape> some shapetype</minShape>
 *          <shape> some shapetype </shape>
 *       </shapeScale>
 */

public class ShapeScale extends AbstractScale
   {
   /*--- Constants  ---------------------------------*/

   public static final String SHAPE = "shape";
   private static final String MINVALUE = "minShape";

   public ShapeScale(ShapeScale SD)
      {
      super(SD);
      }

   public ShapeScale(Type dataType, String defaultMode, String legendFormat)
      {
      super( dataType, defaultMode, legendFormat);
      }

   public Dupable dup()
      {
      return new ShapeScale( this );
      }

   /**
    * The factor is ignored. If the maximum is a Shape, it is returned, otherwise the minimum,
    * otherwise null. For example, a max that is not a Shape and a min that is give the min's data.
    */
   protected DataValue getDeinterpolatedValue(
                                double factor,
                                DataValue minV,
                                DataValue maxV)
      {
      try
         {
         System.err.println("ShapeScale:getDeinterpolatedValue");

         if ( maxV != null && maxV instanceof Shape )
            {
            // A ShapeData keeps its own type, and any other Shape gets a default ShapeType for the
            // conversion.
            ShapeType st = maxV instanceof ShapeData ?
                                    (ShapeType)((ShapeData)maxV).getType() :
                                    new ShapeType();

            return (DataValue)ShapeParameters.toData(st, maxV);
            }
         else if ( minV != null && minV instanceof Shape )
            {
            ShapeType st = minV instanceof ShapeData ?
                                    (ShapeType)((ShapeData)minV).getType() :
                                    new ShapeType();

            return (DataValue)ShapeParameters.toData(st, minV);
            }
         }
      catch ( Throwable t )
         {
         // Any Throwable, including a failed cast, is printed, and the method falls through to
         // return null.
         t.printStackTrace();
         }

         return null;
      }

   public Shape getShape( DataValue value )
      {
      try
         {
         // A scaled value that is not a Shape throws ClassCastException, which is caught below and
         // gives null.
         return( (Shape)getScaledValue( value ) );
         }
      catch( Exception e )
         {
         System.err.println( "ShapeScale:getShape() failed:" + e.getMessage() );
         }
         
      return( null );
      }
   
   public String toString()
      {
      // Passes the element names used in the XML form shown above.
      return toString(MINVALUE, SHAPE);
      }      
   }
