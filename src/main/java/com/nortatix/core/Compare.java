package com.nortatix.core;

import java.util.Arrays;

/**
 * Null-safe comparison helpers. A null value equals only null and sorts below any other value.
 */

public class Compare {

   public static boolean equals(Object o1, Object o2) {
     if (o1 == o2)
       return true;
     if (o1 == null || o2 == null)
       return false;
     if (o1 instanceof Object[] && o2 instanceof Object[])
       return Arrays.deepEquals((Object[])o1,(Object[])o2);
     return o1.equals(o2);
   }


   public static int hashCode(Object o) {
     if (o == null)
       return 0;
     if (o instanceof Object[])
       return Arrays.deepHashCode((Object[])o);
     return o.hashCode();
   }


   /**
    * Values of the Java core classes (String, Boolean, Number, Date...) compare by their own
    * order; any other values, which may call back here from their own compareTo, compare by
    * their text.
    */
   public static int compareTo(Object o1, Object o2) {
     if (o1 == o2)
       return 0;
     if (o1 == null)
       return -1;
     if (o2 == null)
       return 1;
     if (o1 instanceof Comparable && o1.getClass() == o2.getClass()
         && o1.getClass().getName().startsWith("java."))
       return ((Comparable)o1).compareTo(o2);
     return compare(o1.toString(),o2.toString());
   }


   public static int compare(String s1, String s2) {
     if (s1 == null)
       return (s2 == null) ? 0 : -1;
     if (s2 == null)
       return 1;
     int result = s1.compareTo(s2);
     return (result < 0) ? -1 : (result > 0 ? 1 : 0);
   }

}
