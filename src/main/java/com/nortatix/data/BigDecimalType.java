/*
 * Describes BigDecimal-valued numbers: it builds BigDecimalData values from JDBC results, plain
 * objects and strings, and converts between BigDecimal and Number or text. BigDecimalData calls
 * back into decode for every operand and for parsing, so the conversion rules here set the
 * precision of arithmetic on those values. DEFAULT is the shared instance used by the
 * BigDecimalData constructors that take no type.
 */
package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Map;

public class BigDecimalType extends SimpleNumberType {


   public static final BigDecimalType DEFAULT = new BigDecimalType();

   public static final String TYPENAME = "BIGDECIMAL";

   public BigDecimalType() {
      super(TYPENAME, null, null, null, null, null, null);
   }

   public BigDecimalType(BigDecimalType t) {
      super(t);
   }

   public BigDecimalType(String dataname) {
      this(dataname, null, null);
   }

   public BigDecimalType(String dataname, String id, String format) {
      super(TYPENAME, dataname, id, null, null, null, null);
      // The format is applied through setFormat once the superclass is built, instead of being
      // passed as the pattern argument.
      setFormat(format);
   }

   public BigDecimalType(String dataname, String id, Map metadata, Locale locale, String pattern, Object sample) {
      this(TYPENAME, dataname, id, metadata, locale, pattern, sample);
   }

   protected BigDecimalType(String name, String dataname, String id, Map metadata, Locale locale, String pattern, Object sample) {
      super(name, dataname, id, metadata, locale, pattern, sample);
   }

   public Dupable dup() {
      return new BigDecimalType(this);
   }

   public boolean equals(Object o) {
      if (this == o)
         return true;

      if (!super.equals(o) || !(o instanceof BigDecimalType))
         return false;

      // No fields of its own, so equality needs nothing beyond the superclass check and the class
      // test.
      return true;
   }

   public int getSQLCode() {
      return java.sql.Types.DECIMAL;
   }

   static Class bigDecimalClass;

   public Class getValueClass() {
      // The Class is looked up on the first call and kept in the static field for later calls.
      return bigDecimalClass != null
         ?  bigDecimalClass 
	 : (bigDecimalClass = classForName("java.math.BigDecimal"));
   }

   public DataValue toData(CallableStatement stmt, int pos) throws InvalidDataException, SQLException {
      // getBigDecimal returns null for SQL NULL, which gives a null-valued BigDecimalData.
      BigDecimal d = stmt.getBigDecimal(pos);
      return new BigDecimalData(this, d);
   }

   public DataValue toData(Object v) throws InvalidDataException {
      String s = null;
      if (v instanceof Number) {
         return new BigDecimalData(this, (Number)v);
      } else if (v != null) {
         s = v.toString();
         // Other objects are parsed from their toString with no position, so the whole text must
         // be a valid BigDecimal.
         return toData(s, null);
      } else {
         return new BigDecimalData(this, (Number)null);
      }
   }

   public DataValue toData(String str, ParsePosition position) throws InvalidDataException {
      return new BigDecimalData(this,str,position);
   }

   public DataValue toData(ResultSet set, int pos) throws InvalidDataException, SQLException {
      BigDecimal d = set.getBigDecimal(pos);
      return new BigDecimalData(this, d);
   }

   public BigDecimal decode(Number n) {
      BigDecimal d = null;

      if (n instanceof SimpleNumberValue) {
         // A SimpleNumberValue is unwrapped to its held M_value and decoded again.
         d = decode(((SimpleNumberValue)n).M_value);
      } else if (n instanceof BigDecimal) {
         d = (BigDecimal)n;
      } else if (n instanceof BigInteger) {
         d = new BigDecimal((BigInteger)n);
      } else if (n != null) {
         // Other Numbers pass through doubleValue: an Integer 3 gives exactly 3, a Float 0.1f
         // gives its full binary expansion, and a long above 2^53 may lose low digits.
         d = new BigDecimal(n.doubleValue());
      }

      return d;
   }

   public BigDecimal decode(String s, ParsePosition position) throws InvalidDataException {
      BigDecimal d = null;

      String token = s;

      if (token == null) {
         d = null;
      } else {

         if (position != null) {
            // Only the text from the current index is parsed, and all of it must form a
            // BigDecimal: with 'x=12.5' at index 2 the token is '12.5' and the index moves to 6,
            // while 'x=12.5 kg' fails because BigDecimal(String) rejects spaces and letters.
            token = token.substring(position.getIndex());
         }
 
         // nothing left to parse
         if (token.length() == 0) {
            // An empty remainder returns null without moving the position.
            return null;
         }
 
         try {
            d = new BigDecimal(token);
 
            // Advance position in case of subsequent parse
            if (position != null)
               position.setIndex(position.getIndex() + token.length());
         } catch (Exception e) {
            // mark where parsing failed
            if (position != null) {
               // The error index is the start of the token, since BigDecimal(String) does not
               // report where inside it parsing stopped.
               position.setErrorIndex(position.getIndex());
            }
            throw new InvalidDataException("BigDecimalType:decode:" +
                "Invalid big decimal value '" + token + "'");
         }
      }

      return d;
   }

   public String encode(BigDecimal d) throws InvalidDataException {
      // toString may use exponent notation, as in 1E+3 for a value with negative scale.
      return d != null
         ? d.toString()
	 : null;
   }

   public DataValue zero() {
      // Resolves to BigDecimalData(NumberType), which holds zero with this type.
      return new BigDecimalData(this);
   }

   static Class classForName(String s) {
      try {
         return Class.forName(s);
      } catch (ClassNotFoundException e) {
         // A missing standard class becomes an unchecked error, so callers of getValueClass need
         // not handle it.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
