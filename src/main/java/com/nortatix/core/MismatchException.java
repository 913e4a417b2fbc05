package com.nortatix.core;

/**
 * Some component of the system did not fulfil all of its obligations;
 * parameters of a &quot;request&quot; or &quot;response&quot; data item were
 * not valid, or were not mutually compatible.<br>
 */

public class MismatchException
   extends java.lang.Exception {


   private Object M_first, M_second;


   /**
    * Without a message, getMessage starts with "null": ("a", "b") gives "null:a is not compatible
    * with b".
    */
   public MismatchException(Object first, Object second) {
      M_first = first;
      M_second = second;
      }

   public MismatchException(String msg, Object first, Object second) {
      super(msg);
      M_first = first;
      M_second = second;
      }


   /**
    * The format is the message, ':', first, " is not compatible with ", then second.
    */
   public String getMessage()
      { return super.getMessage() + ":" + M_first + " is not compatible with "
         + M_second; }


  // Attributes.


  public Object getFirst()
    { return M_first; }

  public Object getSecond()
    { return M_second; }
  }
