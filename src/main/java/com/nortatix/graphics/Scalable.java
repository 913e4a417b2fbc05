package com.nortatix.graphics;

/**
 *  Objects that may contribute to a scale.
 *  isScalable false indicates that the contribution should be ignored.
 */
public interface Scalable
   {
   /**
    * Answered per instance, so objects of the same class may differ.
    */
   public boolean isScalable();
   }
