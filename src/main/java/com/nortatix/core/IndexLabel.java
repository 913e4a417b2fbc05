package com.nortatix.core;

/**
 * An indexed context, managed by way of a strict label, for an object.
 * IndexLabel objects are immutable.
 */

public class IndexLabel
   extends Wrapper {


  protected int M_index;


  /**
   * A null labelRef yields index 0.
   */
  public IndexLabel(IndexLabel labelRef) throws ClassCastException {
    super(labelRef);
    M_index = (labelRef == null ? 0 : labelRef.M_index);
  }

  public IndexLabel(Object label, int index) {
    super(label);
    M_index = index;
  }


   // com.nortatix.core.Dupable interface implementation.


  /**
   * Returns a copy of this label.<br>
   *@throws DupNotSupportedError
   */

   public com.nortatix.core.Dupable dup() throws DupNotSupportedError {
     return new IndexLabel(this);
   }


   /**
    * Equal only when the Wrapper part matches and the other object is an IndexLabel with the same
    * index.
    */
   public boolean equals(Object object) {
      if (super.equals(object)  &&  object instanceof IndexLabel) {
         IndexLabel label = (IndexLabel)object;
         return label.M_index == M_index;
         }
      return false;
      }


   /**
    * Adding the index keeps hashes consistent with equals.
    */
   public int hashCode()
     { return super.hashCode() + M_index; }


   /**
    * Index 3 gives "(3," then the Wrapper text and ")".
    */
   public String toString()
     { return "(" + M_index + "," + super.toString() + ")"; }


   /*** Attributes ***/


   /**
    * Returns the index with which this label is associated.<br>
    *@return  Value for [M_index].<br>
    */

   public int getIndex()
      { return M_index; }
   }
