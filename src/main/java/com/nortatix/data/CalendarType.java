package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Values of this type are read from JDBC as timestamps and wrapped in CalendarData.
 */
public class CalendarType extends TimestampType
{
   // constants

      public static final CalendarType DEFAULT = new CalendarType() ;

      public static final String TYPENAME = "CALENDAR" ;

   /**
    * Constructor for CalendarType.
    */

      public CalendarType()
      {
         // Every setting except the type name and the MEDIUM style is left null.
         super(TYPENAME, null, null, null, null, null, null, DateFormat.MEDIUM, null) ;
      }

   /**
    * Constructor for CalendarType.
    */

      public CalendarType(CalendarType ct)
      {
         super(ct) ;
      }

   /**
    * Constructor for CalendarType.
    *
    * @param dataName
    */

      public CalendarType(String dataName)
      {
         super(TYPENAME, dataName, null, null, null, null, null, DateFormat.MEDIUM, null) ;
      }

   /**
    * Constructor for CalendarType.
    *
    * @param dataName
    */

      public CalendarType(String dataName, String id, String format)
      {
         super(TYPENAME, dataName, id, null, null, null, null, DateFormat.MEDIUM, null) ;

         // The format string is applied after the superclass is built, through setFormat.
         setFormat(format) ;
      }

   /**
    * Constructor for CalendarType.
    *
    * @param dataName
    * @param id
    * @param metaData
    * @param locale
    * @param pattern
    * @param sample
    * @param style
    * @param timeZone
    */

      public CalendarType(String dataName, String id, Map metaData, Locale locale, String pattern, Object sample,
          int style, TimeZone timeZone)
      {
         super(TYPENAME, dataName, id, metaData, locale, pattern, sample, style, timeZone) ;
      }

   /**
    * Constructor for CalendarType.
    *
    * @param typeName
    * @param dataName
    * @param id
    * @param metaData
    * @param locale
    * @param pattern
    * @param sample
    * @param style
    * @param timeZone
    */

      protected CalendarType(String typeName, String dataName, String id, Map metaData, 
         Locale locale, String pattern, Object sample, int style, TimeZone timeZone)
      {
         super(typeName, dataName, id, metaData, locale, pattern, sample, style, timeZone) ;
      }

   // DataType method

      public Dupable dup()
      {
         // The copy keeps the CalendarType class, which equals requires.
         return new CalendarType(this) ;
      }

   // Object methods

      public boolean equals(Object o)
      {
         if (this == o) return true ;

         // A TimestampType that is not a CalendarType is never equal, even with the same settings.
         if (o instanceof CalendarType)

            return super.equals(o) ;

         return false ;
      }

   // DataType methods

      public DataValue toData(CallableStatement statement, int column)
         throws InvalidDataException, SQLException
      {
         return new CalendarData(this, statement.getTimestamp(column)) ;
      }

      public DataValue toData(ResultSet resultSet, int column)
         throws InvalidDataException, SQLException
      {
         return new CalendarData(this, resultSet.getTimestamp(column)) ;
      }

      public DataValue zero()
      {
         // The zero value is 0 milliseconds, which is the epoch instant.
         return new CalendarData(this, 0L) ;
      }
}
