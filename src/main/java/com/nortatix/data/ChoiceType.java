package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.text.ChoiceFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
 * A DoubleType whose text form comes from a ChoiceFormat pattern when one is set.
 */
public class ChoiceType extends DoubleType 
{
   // constants

      public static final String TYPENAME = "CHOICE" ;

   /**
    * Constructor for ChoiceType.
    */

      public ChoiceType()
      {
         super(TYPENAME, null, null) ;
      }

   /**
    * Constructor for ChoiceType.
    */

      public ChoiceType(ChoiceType ct)
      {
         super(ct) ;
      }

   /**
    * Constructor for ChoiceType.
    *
    * @param dataName
    */

      public ChoiceType(String dataName)
      {
         this(dataName, null, null) ;
      }

   /**
    * Constructor for ChoiceType.
    *
    * @param dataName
    * @param id
    * @param format
    */

      public ChoiceType(String dataName, String id, String format)
      {
         super(TYPENAME, dataName, id, null, null, null, null) ;

         setFormat(format) ;
      }

   /**
    * Constructor for ChoiceType.
    *
    * @param dataName
    * @param id
    * @param metaData
    * @param locale
    * @param pattern
    * @param sample
    */

      public ChoiceType(String dataName, String id, Map metaData, Locale locale, String pattern, Object sample)
      {
         // Delegates with TYPENAME so that subclasses can pass their own type name through the
         // protected constructor.
         this(TYPENAME, dataName, id, metaData, locale, pattern, sample) ;
      }

   /**
    * Constructor for ChoiceType.
    *
    * @param typeName
    * @param dataName
    * @param id
    * @param metaData
    * @param locale
    * @param pattern
    * @param sample
    */

      protected ChoiceType(String typeName, String dataName, String id, Map metaData,
         Locale locale, String pattern, Object sample)
      {
         super(typeName, dataName, id, metaData, locale, pattern, sample) ;
      }

   // DataType methods

      public Dupable dup()
      {
         return new ChoiceType(this) ;
      }

   // NumberType methods

      protected Format createFormatter()
      {
         // With a pattern, ranges of numbers map to texts, as in "0#none|1#one|1<many". Without
         // one, the default-locale NumberFormat is used.
         return M_pattern != null ? new ChoiceFormat(M_pattern) : NumberFormat.getInstance() ;
      }

      public float getCompatibility(Class type)
      {
         // Any type assignable to the value class scores 0.75; every other type scores 0.
         return getValueClass().isAssignableFrom(type) ? 0.75f : 0.0f ;
      }
}
