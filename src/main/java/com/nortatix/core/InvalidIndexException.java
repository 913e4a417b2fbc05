package com.nortatix.core;

/**
  * Some component of the system did not fulfil all of its obligations;
  * an index was not valid.
  */

public class InvalidIndexException
   extends java.lang.Exception {

   /**
    * Checked exception carrying only a message, with no cause.
    */
   public InvalidIndexException(String msg)
      { super(msg); }
   }
