package com.nortatix.core;

/**
 * A <code>Dupable</code> descendant has not overridden the <code>dup</code>
 * method that was deemed to be required.
 */

public class DupNotSupportedError
extends java.lang.Error {

   /**
    * An Error, so callers of dup need not declare or catch it.
    */
   public DupNotSupportedError(String message) {
     super(message);
   }

}
