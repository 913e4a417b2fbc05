package com.nortatix.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedSet;

/**
 * A collection of calendar field codes (defined in {@link Calendar Calendar})
 * which have a contiguous span within a calendar.  The elements are traversed
 * in a particular order from least to most significant
 * {@link Calendar Calendar} field.
 *
 * @see Calendar
 */

public class CalendarFields
       implements SortedSet 
{
   // constants

      public static final int FIELD = 0 ;
      /**
       * FIELD and VALUE index the two-element array returned by fieldValue: the Calendar code and
       * then the count.
       */
      public static final int VALUE = 1 ;
      public static final int FIRSTDATECODE = 4 ;

      /**
       * These are row indices into FIELDS, ordered from least to most significant. M_first and
       * M_last hold these indices, never Calendar codes.
       */
      public static final int MILLISECOND = 0 ;
      public static final int SECOND      = 1 ;
      public static final int MINUTE      = 2 ;
      public static final int HOUR        = 3 ;
      public static final int DAY         = 4 ;
      public static final int MONTH       = 5 ;
      public static final int YEAR        = 6 ;
      public static final int ERA         = 7 ;

      /**
       * Each row groups the Calendar codes that share one level of significance. Entry 0 is the
       * code that fieldCode returns and that iteration yields. floor(Calendar, CalendarField)
       * clears every entry of each row below the precision's row.
       */
      protected static final Integer[][] FIELDS = {
         { new Integer(Calendar.MILLISECOND) },
         { new Integer(Calendar.SECOND) },
         { new Integer(Calendar.MINUTE) },
         { new Integer(Calendar.HOUR_OF_DAY),
            new Integer(Calendar.HOUR),
            new Integer(Calendar.AM_PM) },
         { new Integer(Calendar.DAY_OF_MONTH),
            new Integer(Calendar.DAY_OF_WEEK_IN_MONTH),
            new Integer(Calendar.DAY_OF_WEEK),
            new Integer(Calendar.DAY_OF_YEAR),
            new Integer(Calendar.WEEK_OF_MONTH),
            new Integer(Calendar.WEEK_OF_YEAR) },
         { new Integer(Calendar.MONTH) },
         { new Integer(Calendar.YEAR) },
         { new Integer(Calendar.ERA) }
      } ;

   // statics

      private static final String[] KEYS =
         { "millisecond", "second", "minute", "hour", "day", "week", "month", "year" } ;

      /**
       * CODES must stay parallel to KEYS by position. For example, "week" maps to WEEK_OF_YEAR and
       * "hour" maps to HOUR_OF_DAY.
       */
      private static final int[] CODES =
         { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY,
           Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR } ;

      /**
       * An unknown keyword makes index throw NotFoundException. The static initializer relies on
       * that to fall back to a millisecond value.
       */
      private static Index KEYCODES = new Index(KEYS, CODES) ;

      /**
       * Maps each bundle key either to a CalendarFieldData keyword entry or to a fixed Date. It is
       * filled only by the static initializer below.
       */
      private static Map DATES = new HashMap() ;

      static
      {
         try
         {
         // get the dates table
         // store all of the special dates as CalendarFieldData value objects

            Map specials = new HashMap() ;

            // The bundle is read once, in the default locale at class load. If it is missing, the
            // trace is printed and DATES stays empty, so dateValue never matches a keyword.
            ResourceBundle fields = ResourceBundle.getBundle
               ("com.nortatix.data.calendarfields", Locale.getDefault()) ;

            Enumeration keys = fields.getKeys() ;

            while (keys.hasMoreElements())
            {
               String timeName = (String) keys.nextElement() ;
               String timeData = fields.getString(timeName) ;

               try
               {
               // parse calendar field and store it as a calendar data value

                  Date date = (Date) specials.get(timeData) ;

                  if (date == null)
                  {
                     CalendarField field = new CalendarField(KEYCODES.index(timeData), 1) ;

                     date = new CalendarFieldData(null, field) ;

                     specials.put(timeData, date) ;
                  }

                  DATES.put(timeName, date) ;
               }
               catch (NotFoundException nfe)
               {
               // not one of the predefined special values
               // parse the value as a long date value

                  try
                  {
                     // A value that is not a keyword is read as milliseconds since the epoch.
                     // Anything unparseable is reported and skipped without stopping the other
                     // keys.
                     DATES.put(timeName, new Date(Long.parseLong(timeData))) ;
                  }
                  catch (Exception e)
                  {
                     System.err.println
                        ("CalendarFields:static initializer:Invalid calendar field:" +
                         timeName + "=" + timeData + ":" + Strings.toString(e)) ;
                  }
               }
            }
         }
         catch (Exception e)
         {
            e.printStackTrace() ;
         }
      }

   // attributes

      protected int M_first ;
      /**
       * The set is empty whenever M_last < M_first; clear() uses 0 and -1 for this.
       */
      protected int M_last ;

   /**
    * Constructs a new instance of <code>CalendarFields</code> with all calendar
    * fields from <b>MILLISECONDS</b> to <b>ERA</b>.
    */

      public CalendarFields()
      {
         M_first = 0 ;
         M_last  = FIELDS.length - 1 ;
      }

   /**
    * Constructs a new instance of <code>CalendarFields</code>.
    *
    * @param last  final field
    */

      public CalendarFields(int last)
      {
         M_first = 0 ;
         // fieldIndex returns -1 for a code it does not know, and that value lands in the range
         // unchanged.
         M_last  = fieldIndex(last) ;
      }

   /**
    * Constructs a new instance of <code>CalendarFields</code>.
    *
    * @param first initial field
    * @param last  final field
    */

      public CalendarFields(int first, int last)
      {
         M_first = fieldIndex(first) ;
         M_last  = fieldIndex(last) ;
      }

   /**
    * Constructs a new instance of <code>CalendarFields</code>.
    *
    * @param calendar calendar
    */

      public CalendarFields(Calendar calendar)
      {
         // The span runs from the first to the last representative field whose value differs from
         // its actual minimum.
         M_first = getFirst(calendar) ;
         M_last  = getLast(calendar) ;
      }

   /**
    * Adds a new value to the set of calendar fields.
    *
    * @param o  value to add
    */

      public boolean add(Object o)
      {
         // The argument must be another CalendarFields, or a ClassCastException is thrown. The
         // range only ever widens, and negative bounds are ignored. For example, SECOND..MINUTE
         // plus DAY..DAY gives SECOND..DAY, which also takes in HOUR.
         CalendarFields cf = (CalendarFields) o ;
         boolean changed = false ;

         if (isEmpty()  &&  0 <= cf.M_first  &&  cf.M_first <= cf.M_last)
         {
            M_first = cf.M_first ;
            M_last  = cf.M_last ;

            return true ;
         }

         if (0 <= cf.M_first  &&  cf.M_first < M_first)
         {
            M_first = cf.M_first ;

            changed = true ;
         }

         if (0 <= cf.M_last  &&  cf.M_last > M_last)
         {
            M_last = cf.M_last ;

            changed = true ;
         }

         return changed ;
      }

   /**
    * Adds a collection of new values to the set of calendar fields.
    *
    * @param c  values to add
    */

      public boolean addAll(Collection c)
      {
         boolean changed = false ;

         Iterator i = c.iterator() ;

         while (i.hasNext())

            if (add(i.next()))

               changed = true ;

         return changed ;
      }

   /**
    * Clears all values from this collection.
    */

      public void clear()
      {
         M_first = 0 ;
         M_last  = -1 ;
      }

   /**
    * Determines if the value is in this collection.
    *
    * @param o  value to test
    */

      public boolean contains(Object o)
      {
         // Members are tested by significance row. Calendar.HOUR, HOUR_OF_DAY and AM_PM all count
         // as contained whenever the hour row is in range.
         if (o instanceof Number)
         {
            Number number = (Number) o ;

            int index = fieldIndex(number.intValue()) ;

            return M_first <= index  &&  index <= M_last ;
         }

         return false ;
      }

   /**
    * Determines if the entire collection is in this collection.
    *
    * @param c  collection to test
    */

      public boolean containsAll(Collection c)
      {
         Iterator i = c.iterator() ;

         while (i.hasNext())

            if (!contains(i.next()))

               return false ;

         return true ;
      }

   /**
    * Determines if this collection is empty or not.
    */

      public boolean isEmpty()
      {
         return M_last < M_first ;
      }

   /**
    * Gets an iterator over within this collection.
    */

      public Iterator iterator()
      {
         return new FieldIterator(M_first, true) ;
      }

   /**
    * Does not remove the indicated value from the collection.
    *
    * @param o  value to remove
    *
    * @exception UnsupportedOperationException
    */

      public boolean remove(Object o)
      {
         throw new UnsupportedOperationException("CalendarFields:remove") ;
      }

   /**
    * Does not remove the indicated collection of values from this collection.
    *
    * @param c  collection to remove
    *
    * @exception UnsupportedOperationException
    */

      public boolean removeAll(Collection c)
      {
         throw new UnsupportedOperationException("CalendarFields:removeAll") ;
      }

   /**
    * Does not retain the indicated collection of values.
    *
    * @param c  collection to retain
    *
    * @exception UnsupportedOperationException
    */

      public boolean retainAll(Collection c)
      {
         throw new UnsupportedOperationException("CalendarFields:retainAll") ;
      }

   /**
    * Returns the number of fields in this collection.
    */

      public int size()
      {
         // Example: M_first 1 and M_last 3 give 3 fields (second, minute, hour).
         return M_last < M_first ? 0 : M_last - M_first + 1 ;
      }

   /**
    * Converts this collection to an array.
    */

      public Object[] toArray()
      {
         Object[] array = new Object[size()] ;

         for (int n = 0 ; n < array.length ; n++)

            array[n] = fieldCode(M_first + n) ;

         return array ;
      }

   /**
    * Converts this collection to an array.
    *
    * @param a  array to return
    */

      public Object[] toArray(Object[] a)
      {
         int length = size() ;

         // A new array of the same type is made when the given one is too small.
         if (a.length < length)

            a = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), length) ;

         for (int n = 0 ; n < length ; n++)

            a[n] = fieldCode(M_first + n) ;

         return a ;
      }

   /**
    * Determines if this collection is equivalent to the given object.
    *
    * @param o  value to compare
    */

      public boolean equals(Object o)
      {
         if (this == o) return true ;

         if (o == null  ||  !(o instanceof CalendarFields)) return false ;

         CalendarFields fields = (CalendarFields) o ;

         return M_first == fields.M_first &&  M_last == fields.M_last ;
      }

   /**
    * Gets a hash code for this collection.
    */

      public int hashCode()
      {
         // Consistent with equals, which compares only the two bounds. Example: 1 + 3 * 100 = 301.
         return M_first + M_last * 100 ;
      }

   /**
    * Adds a time interval to a calendar.
    *
    * @param calendar  calendar object to add the interval to
    * @param term      time interval
    */

      public static boolean add(Calendar calendar, Calendar term)
      {
         boolean modified = false ;

         CalendarFields cf = new CalendarFields() ;

         Iterator i = cf.iterator() ;

         while (i.hasNext())
         {
            Integer obj = (Integer) i.next() ;

            int field = obj.intValue() ;

            // The term is read as an interval. Each set field adds its offset from the actual
            // minimum: DAY_OF_MONTH 3 (minimum 1) adds 2 days, and MILLISECOND 500 (minimum 0)
            // adds 500 ms. Only the first code of each row is examined, least significant first.
            if (!term.isSet(field)) continue ;

            int tv = term.get(field) ;
            int minimum = term.getActualMinimum(field) ;

            int value = tv - minimum ;

            if (value != 0)
            {
               calendar.add(field, value) ;

               modified = true ;
            }
         }

         return modified ;
      }

   /**
    * Quantizes a calendar to a classification.
    *
    * @param calendar   calendar object to quantize
    * @param precision  classification
    */

      public static boolean ceil(Calendar calendar, Calendar precision)
      {
         boolean modified = false ;

         // Only fields between the precision's first and last non-minimal rows are rounded.
         CalendarFields cf = new CalendarFields(precision) ;

         Iterator i = cf.iterator() ;

         while (i.hasNext())
         {
			Integer one = (Integer) i.next() ;

            int field = one.intValue() ;

            if (!calendar.isSet(field)) continue ;

            if (!precision.isSet(field)) continue ;

            int pv = precision.get(field) ;

            // A precision value of zero or less leaves the field untouched, which also avoids
            // dividing by zero.
            if (pv <= 0) continue ;

            int cv = calendar.get(field) ;
            int min = calendar.getActualMinimum(field) ;
            int max = calendar.getActualMaximum(field) ;

            // The field is raised to the next multiple of pv, and the + 0.5 before the cast rounds
            // the double to the nearest int. Example: minute 17 with precision 15 gives ceil(1.13)
            // * 15 = 30.
            int quantized = (int) (Math.ceil((double) cv / pv) * pv + 0.5) ;

            int value ;

            // The result is clamped to the field's actual range, so minute 50 with precision 40
            // gives 80, which becomes 59.
            if (quantized < min)
            {
               value = min ;
            }
            else
            if (quantized > max)
            {
               value = max ;
            }
            else
            {
               value = quantized ;
            }

            if (value != cv)
            {
               calendar.set(field, value) ;

               modified = true ;
            }
         }

         return modified ;
      }

   /**
    * Quantizes a calendar to a classification.
    *
    * @param calendar   calendar object to quantize
    * @param precision  classification
    */

      public static boolean ceil(Calendar calendar, CalendarField precision)
      {
         // One step is added only when flooring changed the time, so an exact value stays as it
         // is. Example: 10:17 with 15 minutes floors to 10:15 and then becomes 10:30; 10:15 stays
         // 10:15.
         boolean modified = floor(calendar, precision) ;

         if (modified)
         {
            calendar.add(precision.getCode(), precision.getValue()) ;
         }

         return modified ;
      }

   /**
    * Creates the appropriate date/time object from a character string.
    *
    * @param stringValue  string being parsed
    * @param status       position data
    * @param format       format of data
    *
    * @exception InvalidDataException
    */

      public static Date dateValue(String stringValue, ParsePosition status, Format format)
         throws InvalidDataException
      {
         if (stringValue == null) return null ;

         // Parsing tries three ways in order: the keyword table, then the format, then the JDBC
         // escape forms.
         int start = status != null ? status.getIndex() : 0 ;
         int stop = stringValue.length() ;

         if (stop <= start) return null ;

         try
         {
         // skip leading white space and record number as well as any following white space
         // locate end of word

            int numberStart ;
            int numberStop ;

            int keywordStart ;
            int keywordStop ;

            // The keyword form is optional whitespace, optional digits, whitespace, then letters.
            // For example, "3 day" gives a copy of the "day" entry with count 3.
            for (numberStart = start ;
               numberStart < stop  &&  Character.isWhitespace(stringValue.charAt(numberStart)) ;
                 numberStart++) ;

            for (numberStop = numberStart ;
               numberStop < stop  &&  Character.isDigit(stringValue.charAt(numberStop)) ;
                 numberStop++) ;

            for (keywordStart = numberStop ;
               keywordStart < stop  &&  Character.isWhitespace(stringValue.charAt(keywordStart)) ;
                 keywordStart++) ;

            for (keywordStop = keywordStart ;
               keywordStop < stop  &&  Character.isLetter(stringValue.charAt(keywordStop)) ;
                 keywordStop++) ;

            Object date = DATES.get(stringValue.substring(keywordStart, keywordStop)) ;

            // Only keyword entries are returned here. A fixed Date entry, or no entry at all,
            // falls through to the parsing below.
            if (date instanceof CalendarFieldData)
            {
            // get the date
            // get the record number (defaults to one)
            // override/modify the date associated with the code
            // finished

               CalendarFieldData cfd = (CalendarFieldData) ((CalendarFieldData) date).dup() ;


               // With no digits, parseInt fails on the empty text and the copy keeps its default
               // count.
               try
               {
                  cfd.setValue(Integer.parseInt(stringValue.substring(numberStart, numberStop))) ;
               }
               catch (Exception e) {;}

               // The position moves just past the keyword letters; anything after them is left for
               // the caller.
               if (status != null) status.setIndex(keywordStop) ;

               return cfd ;
            }
         }
         catch (Exception nfe) {;}

         if (format != null)
         {
            ParsePosition pos = new ParsePosition(start) ;

            Date result = (Date) format.parseObject(stringValue, pos) ;

            // The second attempt starts from the position that Strings.trimHead gives for start.
            if (result == null)

               result = (Date) format.parseObject
                  (stringValue, pos = Strings.trimHead(stringValue, new ParsePosition(start))) ;

            if (result == null)
            {
               String extra = format instanceof SimpleDateFormat ?
                  " (Date:" + ((SimpleDateFormat) format).toPattern() + ")" : "" ;

               throw new InvalidDataException
                  ("CalendarFields:dateValue:Invalid value '" + stringValue + "'" + extra) ;
            }

            // The position reported is the end position of whichever attempt succeeded.
            if (status != null) status.setIndex(pos.getIndex()) ;

            return result ;
         }
         else
         {
            stringValue = stringValue.substring(start) ;

            try
            {
               // valueOf must match all of the remaining text, so nothing may follow the value.
               // The position then moves to the end of the text.
               Timestamp result = Timestamp.valueOf(stringValue) ;

               if (status != null) status.setIndex(start + stringValue.length()) ;

               return result ;
            }
            catch (IllegalArgumentException iae)
            {
               try
               {
                  // This is the yyyy-mm-dd form; the position moves to the end of the text.
                  java.sql.Date result = java.sql.Date.valueOf(stringValue) ;

                  if (status != null) status.setIndex(start + stringValue.length()) ;

                  return result ;
               }
               catch (IllegalArgumentException iae2)
               {
                  try
                  {
                     // This is the hh:mm:ss form; the position moves to the end of the text.
                     Time result = Time.valueOf(stringValue) ;

                     if (status != null) status.setIndex(start + stringValue.length()) ;

                     return result ;
                  }
                  catch (IllegalArgumentException iae3)
                  {
                     throw new InvalidDataException
                        ("CalendarFields:dateValue:Invalid value '" + stringValue + "'") ;
                  }
               }
            }
         }
      }

   /**
    * Gets the <code>Calendar</code> class field code for an index into the fields array.
    *
    * @param fieldIndex  index
    */

      public static Integer fieldCode(int fieldIndex)
      {
         // Returns entry 0 of the row. An index outside 0..7, such as the -1 from fieldIndex,
         // throws ArrayIndexOutOfBoundsException.
         return FIELDS[fieldIndex][0] ;
      }

   /**
    * Gets the index into the fields array for a <code>Calendar</code> class field code.
    *
    * @param fieldCode  field code
    */

      public static int fieldIndex(int fieldCode)
      {
         // Several Calendar codes collapse onto one row. The result is -1 for any other code.
         switch (fieldCode)
         {
         default                    : return -1 ;
         case Calendar.ERA          : return ERA ;
         case Calendar.YEAR         : return YEAR ;
         case Calendar.MONTH        : return MONTH ;
         case Calendar.DAY_OF_WEEK_IN_MONTH:
         case Calendar.DAY_OF_WEEK  :
         case Calendar.DAY_OF_YEAR  :
         case Calendar.DAY_OF_MONTH :
         case Calendar.WEEK_OF_YEAR :
         case Calendar.WEEK_OF_MONTH: return DAY ;
         case Calendar.AM_PM        :
         case Calendar.HOUR         :
         case Calendar.HOUR_OF_DAY  : return HOUR ;
         case Calendar.MINUTE       : return MINUTE ;
         case Calendar.SECOND       : return SECOND ;
         case Calendar.MILLISECOND  : return MILLISECOND ;
         }
      }

   /**
    * Extracts a calendar field value from a character string.
    *
    * @param value   value to parse
    * @param status  information about the parse operation
    *
    * @exception InvalidDataException
    */

      public static int[] fieldValue(String value, ParsePosition status)
         throws InvalidDataException
      {
         try
         {
            int start = status != null ? status.getIndex() : 0 ;

            String field ;
            int count ;

            // The text is split at the first space after the start. For example, "15 minute" gives
            // {Calendar.MINUTE, 15}, and text with no space counts 1. The position is never
            // advanced.
            int index = value.indexOf(' ', start) ;

            if (index < 0)
            {
               count = 1 ;
               field = value.substring(start) ;
            }
            else
            {
               count = Integer.parseInt(value.substring(start, index)) ;
               // Everything after that first space is the keyword, so an extra space makes the
               // lookup fail.
               field = value.substring(index + 1) ;
            }

            int[] result = new int[2] ;

            result[FIELD] = KEYCODES.index(field) ;
            result[VALUE] = count ;

            return result ;
         }
         catch (Exception e)
         {
            // Any failure, including an unknown keyword or a bad count, is reported as
            // InvalidDataException.
            throw new InvalidDataException
               ("CalendarFields:fieldValue:Unable to interprete '" + value +
                  "' as a calendar field:" + Strings.toString(e)) ;
         }
      }

   /**
    * Rounds down a calendar to a classification.
    *
    * @param calendar   calendar object to round
    * @param precision  classification
    */

      public static boolean floor(Calendar calendar, Calendar precision)
      {
         boolean modified = false ;

         CalendarFields cf = new CalendarFields(precision) ;

         Iterator tempIter = cf.iterator() ;

         while (tempIter.hasNext())
         {
        	Integer one = (Integer) tempIter.next() ;

            int field = one.intValue() ;
         }

         Iterator i = cf.iterator() ;

         while (i.hasNext())
         {
			Integer one = (Integer) i.next() ;

            int field = one.intValue() ;

            if (!calendar.isSet(field)) continue ;

            if (!precision.isSet(field)) continue ;

            int pv = precision.get(field) ;

            if (pv <= 0) continue ;

            int cv = calendar.get(field) ;
            int min = calendar.getActualMinimum(field) ;
            int max = calendar.getActualMaximum(field) ;

            // Example: minute 17 with precision 15 gives 15. Unlike the CalendarField version,
            // multiples are counted from zero, not from the field's minimum.
            int quantized = (int) (Math.floor(cv / pv) * pv + 0.5) ;

            int value ;

            if (quantized < min)
            {
               value = min ;
            }
            else
            if (quantized > max)
            {
               value = max ;
            }
            else
            {
               value = quantized ;
            }

            if (value != cv)
            {
               calendar.set(field, value) ;

               modified = true ;
            }
         }

         return modified ;
      }

   /**
    * Rounds down a calendar to a classification.
    *
    * @param calendar   calendar object to round
    * @param precision  classification
    */

      public static boolean floor(Calendar calendar, CalendarField precision)
      {
         int code = precision.getCode() ;
         int value = precision.getValue() ;

         int index = fieldIndex(code) ;

         Date time = calendar.getTime() ;

         // Every row below the precision's row is cleared. A day precision, for example, drops
         // hours, minutes, seconds and milliseconds.
         for (int i = 0 ; i < index ; i++)
         {

            int maxj = FIELDS[i].length ;

            for (int j = 0 ; j < maxj ; j++)

               calendar.clear(FIELDS[i][j].intValue()) ;
         }

         // AM_PM shares the hour row, which the loop leaves alone, so HOUR is cleared here
         // explicitly.
         if (code == Calendar.AM_PM)

            calendar.clear(Calendar.HOUR) ;

         // This relies on the Calendar constants WEEK_OF_YEAR 3 through DAY_OF_WEEK_IN_MONTH 8.
         // Every day code numbered above the precision's code is cleared; WEEK_OF_YEAR, for
         // example, clears codes 4 to 8.
         if (Calendar.WEEK_OF_YEAR <= code  &&  code <= Calendar.DAY_OF_WEEK_IN_MONTH)

            for (int i = Calendar.DAY_OF_WEEK_IN_MONTH ; i > code ; i--)

               calendar.clear(i) ;

         if (value > 0)
         {
            int cv = calendar.get(code) ;

            int min = calendar.getActualMinimum(code) ;
            int max = calendar.getActualMaximum(code) ;

            // Multiples are counted from the actual minimum. Example: DAY_OF_MONTH 17, step 7,
            // minimum 1 gives 16 / 7 = 2, so 2 * 7 + 1 = 15.
            int quantized = (int) (Math.floor((cv - min) / value) * value + min + 0.5) ;

            if (quantized < min)
            {
               value = min ;
            }
            else if (quantized > max)
            {
               value = max ;
            }
            else
               value = quantized ;

            calendar.set(code, value) ;
         }

         // The result compares instants, so clearing fields that were already at rest counts as no
         // change.
         return !calendar.getTime().equals(time) ;
      }

   /**
    * Gets the first field of the calendar that is meaningful.
    */

      public int getFirst()
      {
         return M_first ;
      }

   /**
    * Gets the first field of the calendar that is meaningful.
    *
    * @param calendar  calendar to get the first field from
    */

      public static int getFirst(Calendar calendar)
      {
         // Only entry 0 of each row is compared. If every field is at its minimum, the result is
         // 0.
         for (int n = 0 ; n < FIELDS.length ; n++)
         {
			int field = FIELDS[n][0].intValue() ;

            if (calendar.get(field) != calendar.getActualMinimum(field))

               return n ;
         }

         return 0 ;
      }

   /**
    * Gets the last field of the calendar that is meaningful.
    */

      public int getLast()
      {
         return M_last ;
      }

   /**
    * Gets the last field of the calendar that is meaningful.
    *
    * @param calendar  calendar to get the last field from
    */

      public static int getLast(Calendar calendar)
      {
         // Row 0 is never tested. For a GregorianCalendar in the AD era, ERA is 1 against a
         // minimum of 0, so this usually returns 7.
         for (int n = FIELDS.length - 1 ; n > 0 ; n--)
         {
			int field = FIELDS[n][0].intValue() ;

            if (calendar.get(field) != calendar.getActualMinimum(field))

               return n ;
         }

         return 0 ;
      }

   /**
    * Gets the <code>SimpleDateFormat </code> pattern string to use for a particular field.
    *
    * @param field Calendar field code
    */

      public static String getPattern(int field)
      {
         String pattern ;

         switch (field)
         {
         // The letters are SimpleDateFormat pattern letters. A code not listed gets the empty
         // pattern.
         default                    : pattern = "" ; break ;
         case Calendar.ERA          : pattern = "G" ; break ;
         case Calendar.YEAR         : pattern = "y" ; break ;
         case Calendar.MONTH        : pattern = "M" ; break ;
         case Calendar.WEEK_OF_YEAR : pattern = "w" ; break ;
         case Calendar.WEEK_OF_MONTH: pattern = "W" ; break ;
         case Calendar.DAY_OF_MONTH : pattern = "d" ; break ;
         case Calendar.DAY_OF_YEAR  : pattern = "D" ; break ;
         case Calendar.DAY_OF_WEEK  : pattern = "E" ; break ;
         case Calendar.DAY_OF_WEEK_IN_MONTH:
                                      pattern = "F" ; break ;
         case Calendar.AM_PM        : pattern = "a" ; break ;
         case Calendar.HOUR         : pattern = "h" ; break ;
         case Calendar.HOUR_OF_DAY  : pattern = "H" ; break ;
         case Calendar.MINUTE       : pattern = "m" ; break ;
         case Calendar.SECOND       : pattern = "s" ; break ;
         case Calendar.MILLISECOND: pattern = "S" ; break ;
         }

         return pattern ;
      }

   /**
    * Determines if the calendar classification is a date or not.
    */

      public boolean isDate()
      {
         // DAY is the boundary between time rows and date rows.
         return M_first >= DAY ;
      }

   /**
    * Determines if the calendar classification is a time or not.
    */

      public boolean isTime()
      {
         return M_last < DAY ;
      }

   /**
    * Determines if the calendar classification is a timestamp or not.
    */

      public boolean isTimestamp()
      {
         return M_first < DAY && M_last >= DAY ;
      }

   /**
    * Gets an iterator over within this collection.
    *
    * @param forward if true iterates from least significant to most, else
    *                the reverse
    */

      public Iterator iterator(boolean forward)
      {
         return new FieldIterator(forward ? M_first : M_last, forward) ;
      }

   /**
    * Gets the next field code.
    *
    * @param fieldCode  field code to lookup
    */

      public static int next(int fieldCode)
      {
         int fieldIndex = fieldIndex(fieldCode) ;

         if (fieldIndex < FIELDS.length - 1) fieldIndex++ ;

         return fieldCode(fieldIndex) ;
      }

   /**
    * Gets the previous field code.
    *
    * @param fieldCode  field code to lookup
    */

      public static int prev(int fieldCode)
      {
         int fieldIndex = fieldIndex(fieldCode) ;

         if (fieldIndex > 0) fieldIndex-- ;

         return fieldCode(fieldIndex) ;
      }

   /**
    * Gets a character representation of this object.
    *
    * @param calendar  calendar
    */

      public static String stringValue(Calendar calendar)
      {
         StringBuffer sb = new StringBuffer() ;

         CalendarFields cf = new CalendarFields() ;

         Iterator i = cf.iterator(false) ;

         // Leading fields whose value is zero are skipped, most significant first. Each later
         // field adds a space before its own text.
         while (i.hasNext() && sb.length() == 0)

            sb.append(stringValue(calendar, ((Number) i.next()).intValue())) ;

         while (i.hasNext())
         {
            sb.append(" ") ;

            sb.append(stringValue(calendar, ((Number) i.next()).intValue())) ;
         }

         // A calendar with every field zero prints as "0S".
         if (sb.length() == 0)

            sb.append("0" + getPattern(Calendar.MILLISECOND)) ;

         return sb.toString() ;
      }

   /**
    * Gets a character representation of a calendar field.
    *
    * @param calendar  calendar
    * @param field     field code
    */

      public static String stringValue(Calendar calendar, int field)
      {
         int value = calendar.get(field) ;

         // Example: MINUTE 15 gives "15m"; zero gives the empty string.
         return value != 0 ?

            value + getPattern(field) :

            "" ;
      }

   /**
    * Subtracts a time interval from a calendar.
    *
    * @param calendar  calendar object to subtract the interval from
    * @param term      time interval
    */

      public static boolean sub(Calendar calendar, Calendar term)
      {
         boolean modified = false ;

         CalendarFields cf = new CalendarFields() ;

         Iterator i = cf.iterator() ;

         while (i.hasNext())
         {
			Integer obj = (Integer) i.next() ;

            int field = obj.intValue() ;

            if (!term.isSet(field)) continue ;

            int tv = term.get(field) ;
            int minimum = term.getActualMinimum(field) ;

            int value = tv - minimum ;

            if (value != 0)
            {
               // This mirrors add(Calendar, Calendar), with each offset from the minimum applied
               // negatively.
               calendar.add(field, -value) ;

               modified = true ;
            }
         }

         return modified ;
      }

   // SortedSet methods

      public Comparator comparator()
      {
         return null;
      }

   /**
    * Gets the first value in this collection.
    */

      public Object first()
      {
         // This returns the Calendar code that the iterator yields first.
         return fieldCode(getFirst()) ;
      }

   /**
    * Does not get a subset of this collection.
    *
    * @param toElement  end value to in the subset
    *
    * @exception Error
    */

      public SortedSet headSet(Object toElement)
      {
         throw new Error("CalendarFields:headSet:Not implemented yet") ;
      }

   /**
    * Gets the last value in this collection.
    */

      public Object last()
      {
         return fieldCode(getLast()) ;
      }

   /**
    * Does not get a subset of this collection
    *
    * @param fromElement  first value in the subset
    * @param toElement    end value to in the subset
    *
    * @exception Error
    */

      public SortedSet subSet(Object fromElement, Object toElement)
      {
         throw new Error("CalendarFields:subSet:Not implemented yet") ;
      }

   /**
    * Does not get a subset of this collection
    *
    * @param fromElement  first value in the subset
    *
    * @exception Error
    */

      public SortedSet tailSet(Object fromElement)
      {
         throw new Error("CalendarFields:tailSet:Not implemented yet") ;
      }

   // inner classes

   /**
    * This class provides an iterator to traverse the fields within the calendar fields
    * collection.
    */

      public class FieldIterator
         implements Iterator
      {
         /**
          * The iterator reads the enclosing M_first and M_last on every call, so add or clear
          * during iteration moves its bounds.
          */
         int M_field ;
         boolean M_forward ;

         public FieldIterator(int field, boolean forward)
         {
            M_field = field ;
            M_forward = forward ;
         }

         public boolean hasNext()
         {
            return M_forward ? M_field <= M_last : M_field >= M_first ;
         }

         public Object next()
         {
            // Past the end, next returns null instead of throwing.
            return M_forward ?

               M_field <= M_last ? fieldCode(M_field++) : null :

               M_field >= M_first ? fieldCode(M_field--) : null ;
         }

         public void remove()
         {
            throw new UnsupportedOperationException("FieldIterator:remove") ;
         }
      }


}
