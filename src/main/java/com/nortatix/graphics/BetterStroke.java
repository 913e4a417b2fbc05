package com.nortatix.graphics;

import java.awt.BasicStroke;
import java.awt.Shape;

/** A better version of <code>BasicStroke</code> class, one that can be compared with other strokes and converted into a readable string.
*/
public class BetterStroke
extends BasicStroke
{
        // Public constants
        
    public static final char DASHSEPARATOR = ':';       // standard dash pattern separator
    
  /** Construct a default stroke.
  */
    public BetterStroke ()
    {
        // No-argument BasicStroke: width 1, square caps, miter joins, miter limit 10, no dashes.
        super ();
    }
    
  /** Construct a default stroke with a width on the device.
      @param width the width on the device.
  */
    public BetterStroke (float width)
    {
        super (width);
    }
    
  /** Construct a stroke with attributes.
      @param width the width on the device.
      @param cap the style of the endings.
      @param join the style of the corners.
  */
    public BetterStroke (float width, int cap, int join)
    {
        super (width, cap, join);
    }
    
  /** Construct a stroke with attributes and miter limit.
      @param width the width on the device.
      @param cap the style of the endings.
      @param join the style of the corners.
      @param miterlimit the limit used for mitering.
  */
    public BetterStroke (float width, int cap, int join, float miterlimit)
    {
        super (width, cap, join, miterlimit);
    }
    
  /** Construct a stroke with attributes, miter limit, dash style and phase.
      @param width the width on the device.
      @param cap the style of the endings.
      @param join the style of the corners.
      @param miterlimit the limit used for mitering.
      @param dash the dash style.
      @param dash_phase the phase used for dash.
  */
    public BetterStroke (float width, int cap, int join, float miterlimit, float[] dash, float dash_phase)
    {
        super (width, cap, join, miterlimit, dash, dash_phase);
    }
    

  /** Compare this object with another one.
      @param o the other object.
      @return a positive number, 0, or negative number according to whether this object is greater than, equal to, or less than, respectively,
        the other object.
  */
    public int compareTo (Object o)
    {
        // Null or a non-BasicStroke argument sorts this stroke after it.
        if (o == null || !(o instanceof BasicStroke)) return 1;
        else
            return CompareGraphics.compareTo (this, (BasicStroke) o);
    }
  /** Converts this object into a string.
      @return the object converted into a string.
  */    
    public String toString ()
    {
        // Format: width-cap-join-miterlimit, then -dashes-phase only when a dash array is set. For
        // example, new BetterStroke(2f) gives "2.0-square-miter-10.0", and dashes {4, 2} with
        // phase 0 add "-4.0:2.0-0.0".
        StringBuffer buffer = new StringBuffer ();
        
        buffer.append (getLineWidth ());
        buffer.append ("-");
        
	    // A cap or join value outside the three known constants appends nothing, leaving two
	    // adjacent dashes.
	    switch (getEndCap ())
	    {
	        case CAP_BUTT:
	            buffer.append ("butt");
	            break;
	        case CAP_ROUND:
                buffer.append ("round");
	            break;
	        case CAP_SQUARE:
                buffer.append ("square");
	            break;
        }
        
        buffer.append ("-");
        
        switch (getLineJoin ())
        {
            case JOIN_MITER:
                buffer.append ("miter");
                break;
            case JOIN_ROUND:
                buffer.append ("round");
                break;
            case JOIN_BEVEL:
                buffer.append ("bevel");
                break;
        }
        
        buffer.append ("-");
        buffer.append (getMiterLimit ());
        
        float[] dash = getDashArray ();
        if (dash != null && dash.length > 0)
        {
            buffer.append ("-");
            buffer.append (dash [0]);
            for (int d = 1; d < dash.length; d++)
            {
                buffer.append (DASHSEPARATOR);
                buffer.append (dash [d]);
            }
            
            buffer.append ("-");
            buffer.append (getDashPhase ());
        }
        
        return (buffer.toString ());
    }

  /** Create a shape for the stroke.
      @param shape the shape to apply the stroke to.
      @return a shape of the object stroked.
  */
    public Shape createStrokedShape (Shape shape)
    {
        // A zero width returns NullStroke.NULL instead of the thin outline BasicStroke would
        // build. AnnotatedGraphics2D records this result for zero-width draws.
        return getLineWidth () == 0 ? NullStroke.NULL : super.createStrokedShape (shape);
    }
}
