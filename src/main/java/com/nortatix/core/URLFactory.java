package com.nortatix.core;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Makes URLs from text, relative to a context URL where one is given.
 */

public class URLFactory {

   public static URL create(String spec) throws MalformedURLException {
     return create(spec,null);
   }


   /**
    * A null context makes the specification an absolute URL.
    */
   public static URL create(String spec, URL context) throws MalformedURLException {
     return (context == null) ? new URL(spec) : new URL(context,spec);
   }

}
