package com.nortatix.core;

/**
 * Some component of the system already holds an entry with the same key.
 */

public class DuplicateKeyException
extends InvalidKeyException {

   /**
    * Any handler for InvalidKeyException, its superclass, also catches this.
    */
   public DuplicateKeyException(String message) {
     super(message);
   }
}
