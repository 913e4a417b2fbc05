package com.nortatix.core;

/**
 * A requested item was not found.
 */

public class NotFoundException
   extends java.lang.Exception {

   /**
    * Thrown by Index lookups for a null or absent key or index.
    */
   public NotFoundException(String msg)
      { super(msg); }
   }
