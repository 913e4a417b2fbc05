package com.nortatix.core;

/**
 * An object that can make a copy of itself.
 */

public interface Dupable {

   /**
    * Returns a copy of this object; a descendant that cannot be copied throws
    * <code>DupNotSupportedError</code>.
    */
   public Dupable dup();

}
