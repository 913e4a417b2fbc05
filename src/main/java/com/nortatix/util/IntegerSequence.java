package com.nortatix.util;

import java.util.Iterator;

/**
 * An endless sequence of Integers counting up from 0.
 */

public class IntegerSequence implements Iterator {

   private int M_next;


   public boolean hasNext() {
     return true;
   }


   public Object next() {
     return Integer.valueOf(M_next++);
   }

}
