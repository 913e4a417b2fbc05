package com.nortatix.util;

/**
 * Conversions between units. Angles are kept in radians and given by users in degrees.
 */

public class Units {

   public static float degToRad(float degrees) {
     return (float)Math.toRadians(degrees);
   }


   /**
    * A null angle gives the default, which is already in radians.
    */
   public static double degToRad(Number degrees, double defaultRadians) {
     return (degrees == null) ? defaultRadians : Math.toRadians(degrees.doubleValue());
   }


   public static float radToDeg(float radians) {
     return (float)Math.toDegrees(radians);
   }


   /**
    * Throws NumberFormatException for text that is not a number.
    */
   public static float toFloat(String value) {
     return Float.parseFloat(value.trim());
   }

}
