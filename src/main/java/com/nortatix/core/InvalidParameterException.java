package com.nortatix.core;

/**
  * Parameters or other context for an object are not valid or were not
  * supplied where required.
  */

public class InvalidParameterException
   extends java.lang.Exception {

   /**
    * Thrown by LocaleParser for an empty or uninstalled locale.
    */
   public InvalidParameterException(String msg)
      { super(msg); }
   }
