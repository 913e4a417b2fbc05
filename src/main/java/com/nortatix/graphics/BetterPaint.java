package com.nortatix.graphics;

import java.awt.Paint;

/** A better version of <code>Paint</code> interface, one that provides methods for <code>next()</code>, <code>brighterPaint()</code> and <code>darkerPaint()</code> for
    easier manipulation of the visual attributes of the paint.
*/
public interface BetterPaint
extends Paint
{
  /** Returns a new <code>Paint</code> which is brighter than this paint.
      @return the new <code>Paint</code>.
  */
    public Paint brighterPaint ();
    
  /** Returns a new <code>Paint</code> which is darker than this paint.
      @return the new <code>Paint</code>.
  */
    public Paint darkerPaint ();

  /** Returns a new <code>Paint</code> which differs enough from this paint to satisfy some contrasting criterion (in color most likely).
      @return the new <code>Paint</code>.
  */
    public BetterPaint next ();
}
