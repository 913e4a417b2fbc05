package com.nortatix.graphics;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** <code>BoxModelAttributes</code> provides a general way for storing and retrieving any object attribute values for the four sides of a rectangle.
    The values can be specified for each side separately or only for a pair of opposite sides (just vertical or just horizontal) or all four sides
    simultaneously.  The default value is used if the value for a side is not specified for any side at all.
*/
public class BoxModelAttributes
implements Dupable, Serializable
{
        /** Kept at the value computed before hashCode was added, so stored forms still read. */
        private static final long serialVersionUID = 5024558945793868958L;

        // Public constants
        
    public static int DEFAULT = 0;      // default values for all sides
    /**
     * These are indices into M_values. A side resolves in the order side slot, then its pair
     * (VERTICAL for top/bottom, HORIZONTAL for left/right), then DEFAULT.
     */
    public static int VERTICAL = 1;     // values for top and bottom sides
    public static int HORIZONTAL = 2;   // values for left and right sides
    public static int TOP = 3;          // values for top side
    public static int RIGHT = 4;        // values for right side
    public static int BOTTOM = 5;       // values for bottom side
    public static int LEFT = 6;         // values for left side
    /**
     * Length of M_values; every index above must stay below it.
     */
    public static int SIZE = 7;         // number of values

        // Protected instance variables
        
    protected Object[] M_values;        // attribute values
    protected String M_name;            // name
    
  /** Construct an attribute object storing four values for the sides of a rectangle.
      @param name the name of these attributes.
  */
    public BoxModelAttributes (String name)
    {
        M_values = new Object [SIZE];
        M_name = name;
    }
    
  /** Construct an attribute object storing four values for the sides of a rectangle.
      @param name the name of these attributes.
      @param def the default value of the attributes.  Used when a side value for the attribute is not specified.
      @param vertical the value for the vertical sides (top, bottom).
      @param horizontal the value for the horizontal sides (left, right).
      @param top the value for the top side.
      @param right the value for the right side.
      @param bottom the value for the bottom side.
      @param left the value for the left side.
  */
    public BoxModelAttributes (String name, Object def, Object vertical, Object horizontal, Object top, Object right, Object bottom, Object left)
    {
        this (name);
        M_values [DEFAULT] = def;
        M_values [VERTICAL] = vertical;
        M_values [HORIZONTAL] = horizontal;
        M_values [TOP] = top;
        M_values [RIGHT] = right;
        M_values [BOTTOM] = bottom;
        M_values [LEFT] = left;
    }
    
  /** Construct an attribute object as a copy of another <code>BoxModelAttributes</code> object.  Dupable values are duplicated.
      @param bma the object to copy from.
  */
    public BoxModelAttributes (BoxModelAttributes bma)
    {
        M_name = bma.M_name;
        M_values = new Object [SIZE];
        for (int i = 0; i < SIZE; i++)
        {
            Object val = bma.M_values [i];
            // Dupable values are deep-copied through dup(); all others are shared between the copy
            // and the original.
            if (val instanceof Dupable) M_values [i] = ((Dupable) val).dup ();
            else
                M_values [i] = val;
        }          
    }
    
    
        // Methods
        
  /** Compare this object with another one.
      @param object the other object.
      @return <b>true</b> if the objects are equal and <b>false</b> otherwise.
  */
    public boolean equals (Object object)
    {
        if (!(object instanceof BoxModelAttributes)) return false;
        
        BoxModelAttributes bma = (BoxModelAttributes) object;
        // Names compare null-safely; two null names are equal.
        if (M_name == null ? bma.M_name != null : !M_name.equals (bma.M_name)) return false;

        // Compares the seven raw slots, not the resolved side values. DEFAULT = x is therefore not
        // equal to all four sides set to x, although every getter returns x for both.
        for (int i = 0; i < SIZE; i++)
            if (M_values [i] != null)
            {
                if (!M_values [i].equals (bma.M_values [i])) return false;
            }
            else if (bma.M_values [i] != null)
                return false;
        
        return true;
    }
    
  /** Return a hash code consistent with <code>equals</code>.
      @return the hash code of this object.
  */
    public int hashCode ()
    {
        int hash = (M_name == null ? 0 : M_name.hashCode ());
        for (int i = 0; i < SIZE; i++)
            hash = 31 * hash + (M_values [i] == null ? 0 : M_values [i].hashCode ());
        return hash;
    }
    
  /** Convert this object into a string.
      @return a string representation of this object.
  */
    public String toString ()
    {
        StringBuffer xml = new StringBuffer ();
        // Unlike equals(), this writes the resolved values, so the two objects just mentioned
        // print the same.
        xml.append (Strings.toXML ("top", M_name, getTopValue ()));
        xml.append (Strings.toXML ("right", M_name, getRightValue ()));
        xml.append (Strings.toXML ("bottom", M_name, getBottomValue ()));
        xml.append (Strings.toXML ("left", M_name, getLeftValue ()));
        return (xml.toString ());
    }


  /** Duplicate this object.
      @return a duplicate of this object.
  */
    public Dupable dup ()
    { return new BoxModelAttributes (this); }
    
  /** Return the value of the bottom side attribute.
      @return the value for the bottom side.
  */
    public Object getBottomValue ()
    {
        // A null slot means "not set" and falls through, so a side cannot be set explicitly to
        // null while its pair or the default is non-null. All three null gives null.
        Object value = M_values [BOTTOM];
        if (value == null)
        {
            value = M_values [VERTICAL];
            if (value == null) value = M_values [DEFAULT];
        }
        return value;
    }
    
  /** Return the value of the left side attribute.
      @return the value for the left side.
  */
    public Object getLeftValue ()
    {
        Object value = M_values [LEFT];
        if (value == null)
        {
            value = M_values [HORIZONTAL];
            if (value == null) value = M_values [DEFAULT];
        }
        return value;
    }
    
  /** Return the value of the right side attribute.
      @return the value for the right side.
  */
    public Object getRightValue ()
    {
        Object value = M_values [RIGHT];
        if (value == null)
        {
            value = M_values [HORIZONTAL];
            if (value == null) value = M_values [DEFAULT];
        }
        return value;
    }
    
  /** Return the value of the top side attribute.
      @return the value for the top side.
  */
    public Object getTopValue ()
    {
        Object value = M_values [TOP];
        if (value == null)
        {
            value = M_values [VERTICAL];
            if (value == null) value = M_values [DEFAULT];
        }
        return value;
    }
    
  /** Returns the attribute value corresponding to the key attribute.
      @param attribute the key attribute (DEFAULT, VERTICAL, HORIZONTAL, TOP, RIGHT, BOTTOM, LEFT).
      @return the attribute value.
  */
    public Object getValue (int attribute)
    { return M_values [attribute]; }
    
  /** Set the attribute value corresponding to the key attribute.
      @param attribute the key attribute (DEFAULT, VERTICAL, HORIZONTAL, TOP, RIGHT, BOTTOM, LEFT).
      @param value the attribute value.
  */
    public void setValue (int attribute, Object value)
    { M_values [attribute] = value; }
    
  /** Set the attributes to an array of values.
      @param def the default value of the attributes.  Used when a side value for the attribute is not specified.
      @param vertical the value for the vertical sides (top, bottom).
      @param horizontal the value for the horizontal sides (left, right).
      @param top the value for the top side.
      @param right the value for the right side.
      @param bottom the value for the bottom side.
      @param left the value for the left side.
  */
    public void setValues (Object def, Object vertical, Object horizontal, Object top, Object right, Object bottom, Object left)
    {
        // Every slot is overwritten. The shorter overloads below therefore reset the slots they do
        // not take, including DEFAULT, to null.
        M_values [DEFAULT] = def;
        M_values [VERTICAL] = vertical;
        M_values [HORIZONTAL] = horizontal;
        M_values [TOP] = top;
        M_values [RIGHT] = right;
        M_values [BOTTOM] = bottom;
        M_values [LEFT] = left;
    }
    
  /** Set the attributes to a default value.
      @param def the default value of the attributes.
  */
    public void setValues (Object def)
    { setValues (def, null, null, null, null, null, null); }

  /** Set the attributes to an array of values.
      @param vertical the value for the vertical sides (top, bottom).
      @param horizontal the value for the horizontal sides (left, right).
  */
    public void setValues (Object vertical, Object horizontal)
    { setValues (null, vertical, horizontal, null, null, null, null); }
    
  /** Set the attributes to an array of values.
      @param top the value for the top side.
      @param horizontal the value for the horizontal sides (left, right).
      @param bottom the value for the bottom side.
  */
    public void setValues (Object top, Object horizontal, Object bottom)
    { setValues (null, null, horizontal, top, null, bottom, null); }

  /** Set the attributes to an array of values.
      @param top the value for the top side.
      @param right the value for the right side.
      @param bottom the value for the bottom side.
      @param left the value for the left side.
  */
    public void setValues (Object top, Object right, Object bottom, Object left)
    { setValues (null, null, null, top, right, bottom, left); }
    
  /** Reconstruct the object from an object input stream.
      @param in the object input stream.
      @exception IOException I/O exception has occured.
      @exception ClassNotFoundException class of a serialized object cannot be found.
  */
    private void readObject (ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        // Reads must mirror writeObject exactly: the name first, then exactly SIZE values in index
        // order.
        try
        {
            // Initialize attributes
            
            M_name = (String) in.readObject ();
            
            M_values = new Object [SIZE];
            for (int n = 0; n < SIZE; n++)
                M_values [n] = in.readObject ();
        }
        catch (Exception e)
        {
            // Any failure, including a ClassCastException when the first object is not a String,
            // surfaces as an IOException carrying only the message.
            e.printStackTrace ();
            throw new IOException (e.getMessage ());
        }
    }
    
  /** Save the object to an object output stream.
      @param out the object output stream.
      @exception IOException I/O exception has occured.
  */
    private void writeObject (ObjectOutputStream out)
    throws IOException
    {
        // Slots are written raw, nulls included, so the fallback structure survives a round trip.
        out.writeObject (M_name);
        
        for (int n = 0; n < SIZE; n++)
            out.writeObject (M_values [n]);
    }
}
