package com.nortatix.core;

import java.io.Serializable;

/**
 * Wraps a single object, which may be null.
 */
public class Wrapper implements Dupable, Serializable
{
  /**
   * Stores an object.
   * 
   */
  protected Object M_object;

  /**
   * Create a new wrapper from the given Wrapper, duplicating its object. The
   * object must be Dupable.
   * 
   */
  public Wrapper(Wrapper wrapper) throws ClassCastException
  {
    // A null wrapper or a null object gives an empty wrapper. Otherwise the object must be
    // Dupable, or the cast throws ClassCastException.
    if ((wrapper == null) || (wrapper.M_object == null))
    {
      M_object = null;
    }
    else
    {
      M_object = ((Dupable) wrapper.M_object).dup();
    }
  } // Wrapper(Wrapper)

  /**
   * Wrap the given object into a Wrapper
   * 
   */
  public Wrapper(Object object)
  {
    M_object = object;
  } // Wrapper(Object)

  /**
   * Create a new wrapper holding a dup() of the wrapped object, if it is
   * non-null.
   * 
   * @throws DupNotSupportedError
   *           when the wrapped object does not support the dup method.
   */
  public Dupable dup() throws DupNotSupportedError
  {
    // The copy is made through the copy constructor, so a wrapped object that is not Dupable fails
    // there.
    return (new Wrapper(this));
  } // dup

  /**
   * Equal to another Wrapper whose object is equal by
   * Compare.equals(Object,Object).
   * 
   */
  public boolean equals(Object o)
  {
    if ((o != null) && (o instanceof Wrapper))
    {
      // get others object

      Wrapper wrapper = (Wrapper) o;

      // use the compare equals

      return (Compare.equals(M_object, wrapper.M_object));
    }
    else
    {
      // not equal.

      return (false);
    }
  } // equals

  /**
   * Use the hashCode of the wrapped object, or 0 if it is null.
   */
  public int hashCode()
  {
    // A null object hashes to 0.
    return ((M_object != null) ? M_object.hashCode(): 0);
  } // hashCode

  /**
   * Surround the object string with brackets.
   * 
   */
  public String toString()
  {
    // A null object prints as "()".
    return ("("
      + ((M_object != null) ? M_object.toString(): "") + ")");
  } // toString

  /**
   * Get the Object wrapped.
   * 
   */
  public Object getObject()
  {
    return (M_object);
  } // getObject

  /**
   * @return true if the wrapped object is null
   */
  public boolean isNull()
  {
    // true if null

    return (M_object == null);
  } // isNull
  
} // Wrapper
