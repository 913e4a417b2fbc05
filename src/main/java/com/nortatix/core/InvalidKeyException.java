package com.nortatix.core;

/**
 * Some component of the system did not fulfil all of its obligations;
 * parameters of a &quot;request&quot; or &quot;response&quot; data item were
 * not valid.
 */

public class InvalidKeyException
   extends Exception {

   /**
    * Checked; DuplicateKeyException extends it, so catching this also catches duplicates.
    */
   public InvalidKeyException(String msg)
      { super(msg); }
   }
