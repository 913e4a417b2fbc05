package com.nortatix.core;

/**
 * An indexed context, managed by way of a strict label, for a string.<br>
 * StringLabel objects are immutable.<br>
 */

public
class StringLabel extends Wrapper {


  protected String M_string;


  /**
   * A null labelRef yields a null string.
   */
  public StringLabel( StringLabel labelRef ) throws ClassCastException {
    super( labelRef );
    M_string = labelRef != null ? labelRef.M_string : null;
  }


  /**
   * Allocates a new {@link StringLabel} referring to an object and string.<br>
   * <p>
   *@param object Object with which this label is primarily associated.<br>
   *@param string String to be attached to this label.
   */
  public StringLabel( Object object, String string ) {
    super( object );
    M_string = string;
  }


  // com.nortatix.core.Dupable interface implementation.


  /**
   * Returns a copy of this label.<br>
   *
   *@throws DupNotSupportedError
   */

  public com.nortatix.core.Dupable dup() throws DupNotSupportedError {
    return new StringLabel( this );
  }


  /**
   * Equal only when the Wrapper part matches and the other object is a StringLabel whose string
   * matches by Compare.equals.
   */
  public boolean equals( Object object ) {
    if ( super.equals( object ) && object instanceof StringLabel ) {
      StringLabel label = ( StringLabel ) object;
      return Compare.equals( M_string, label.M_string );
    }
    return false;
  }


  /**
   * Adds the string's hash so labels that are equal under equals hash alike.
   */
  public int hashCode() {
    return super.hashCode() + Compare.hashCode( M_string );
  }


  /**
   * String "x" gives "(x," then the Wrapper text and ")".
   */
  public String toString() {
    return "(" + M_string + "," + super.toString() + ")";
  }


  /*** Attributes ***/


  /**
   * Returns the string parameter of this labelled object.
   *@return  Value for [M_string].<br>
   */

  public String getString() {
    return M_string;
  }
}
