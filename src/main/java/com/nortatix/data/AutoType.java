package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Map;

/**
 * Stands in for a type that is not known until the first value is converted. Until then M_type is
 * null and each method falls back to a default. After that it delegates to M_type and keeps it.
 * Any format set before that point is handed to the chosen type, and M_format is then cleared.
 */
public class AutoType extends Type {

   public static final String TYPENAME = "AUTO";

   protected String M_format;
   protected Type M_type;

   public AutoType() {
      super(TYPENAME, null, null, null);
   }

   public AutoType(AutoType t) {
      super(t);
      M_format = t.M_format;
      // The resolved type is duplicated so that a later setFormat on the copy does not change the
      // original's type.
      M_type = t.M_type != null
         ? (Type)t.M_type.dup()
         : null;
   }

   public AutoType(String dataname, String id, String format) {
      this(TYPENAME, dataname, id, null, format);
   }

   protected AutoType(String name, String dataname, String id, Map metadata, String format) {
      super(name, dataname, id, metadata);
      M_format = format;
   }

   public Dupable dup() {
      return new AutoType(this);
   }

   public boolean equals(Object o) {
      if (this == o)
         return true;

      if (!super.equals(o) || !(o instanceof AutoType))
         return false;

      AutoType t = (AutoType)o;
      // Only the resolved type is compared beyond the superclass. A pending M_format does not
      // affect equality or hashCode.
      return Compare.equals(M_type,t.M_type);
   }

   public int hashCode() {
      return super.hashCode() + Compare.hashCode(M_type);
   }

   // may return null while the type has not yet been determined
   public Type getType() throws InvalidDataException {
      return M_type;
   }

   public void setType(Type t) {
      M_type = t;
   }

   public String check(String s) throws InvalidDataException {
      return (M_type != null) ? M_type.check(s) : s;
   }

   public String[] check(String[] s) throws InvalidDataException {
      return (M_type != null) ? M_type.check(s) : s;
   }

   public float getCompatibility(Class c) {
      // While unresolved, every class is reported as fully compatible.
      return (M_type != null) ? M_type.getCompatibility(c) : 1.0f;
   }

   public String getFormat() {
      return (M_type != null) ? M_type.getFormat() : M_format;
   }

   public String getSQLName() {
      return (M_type != null) ? M_type.getSQLName() : super.getSQLName();
   }

   public int getSQLCode() {
      return (M_type != null) ? M_type.getSQLCode() : super.getSQLCode();
   }

   static Class objectClass;

   public Class getValueClass() {
      // The class is cached in a static field. Concurrent first calls only assign the same Class
      // twice.
      return objectClass != null
         ?  objectClass
         : (objectClass = classForName("java.lang.Object"));
   }

   public void register(CallableStatement statement, int parameter) throws SQLException {
      // Nothing is registered while the type is unresolved.
      if (M_type != null) {
         M_type.register(statement,parameter);
      }
   }

   public void setFormat(String format) {
      if (M_type != null) {
         M_type.setFormat(format);
      } else {
         M_format = format;
      }
   }

   /**
    * A null value returns null and leaves the type unresolved. The first non-null value fixes
    * M_type for all later calls.
    */
   public DataValue toData(Object v) throws InvalidDataException {
      DataValue value = null;

      if (v != null) {
	 if (M_type == null) {
	    if (v instanceof DataValue) {
	       // derive type from data to avoid change of identity...
	       value = (DataValue)v;
	       // The given value is returned unchanged, so the caller keeps the same object.
	       M_type = value.getType();

	       // A void type does not fix this type. M_format stays pending for the next value.
	       if (VoidType.isVoidType(M_type)) {
	          M_type = null;
	       } else {
	          // ...by ensure a type dup is used as this type
	          // and not that wrapped by the value
	          M_type = (Type)M_type.dup();
	          // and format must also be set on our type, then
	          // we take responsibility to pass it on to each value
	          // and then cannot pass it again...
                  M_type.setFormat(M_format);
	          M_format = null;
	       }

            } else {
               try {
                  // If create throws, M_type stays null and a later call can try again.
                  M_type = Type.create(v.getClass(),getDataName(),getID(),M_format);
                  M_format = null;
               } catch (Exception e) {
                  throw new InvalidDataException("AutoType:toData:" +
	            "Unable to determine type for '" + v + "':" +
                    Strings.toString(e));
               }

	       // M_type is already fixed here, so a conversion failure does not undo the choice.
	       value = M_type.toData(v);
	    }
	 } else {
	    value = M_type.toData(v);
	 }
      }

      return value;
   }

   public DataValue toData(CallableStatement statement, int column) throws InvalidDataException, SQLException {
      DataValue value = null;

      if (statement != null) {
	 if (M_type == null) {
            try {
	       // The SQL type code from the parameter metadata picks the concrete type.
	       int type = statement.getParameterMetaData().getParameterType(column);
	       M_type = Type.create(type,getDataName(),getID(),M_format);
               // we take responsibility for format...
               M_format = null;
            } catch (Exception e) {
               throw new InvalidDataException("AutoType:toData:" +
	          "Unable to determine type for column '" + column + "':" +
                  Strings.toString(e));
            }
	 }

	 value = M_type.toData(statement, column);
      }

      return value;
   }

   public DataValue toData(ResultSet set, int column) throws InvalidDataException, SQLException {
      DataValue value = null;

      if (set != null) {
	 if (M_type == null) {
            try {
               int type = set.getMetaData().getColumnType(column);
               M_type = Type.create(type,getDataName(),getID(),M_format);
               // we take responsibility for format...
               M_format = null;
            } catch (Exception e) {
               // Building this message calls getObject, which can itself throw SQLException.
               throw new InvalidDataException("AutoType:toData:" +
	          "Unable to determine type for '" + set.getObject(column) + "':" +
                  Strings.toString(e));
            }
	 }

	 value = M_type.toData(set, column);
      }

      return value;
   }

   public DataValue toData(String s, ParsePosition p) throws InvalidDataException {
      DataValue value = null;

      // this is where we try to guess what the type is like on the fly...
      // we currently just probe numbers, timestamp and if all else fails,
      // text... Note that we do not probe again once we found the initial
      // type such that any subsequent text that does not match will throw
      // an exception instead...
      if (M_type == null) {
         // A null or empty string returns null and resolves nothing.
         if (s != null && s.length() > 0) {
            String dn = getDataName();
	    String id = getID();

            try {
               // Each probe assigns M_type before it parses. The first probe that does not throw
               // InvalidDataException becomes the permanent type.
               M_type = new DoubleType(dn,id,M_format);
	       value = M_type.toData(s,p);
	    } catch (InvalidDataException e) {
               try {
                  M_type = new TimestampType(dn,id,M_format);
   	          value = M_type.toData(s,p);
               } catch (InvalidDataException e2) {
                  M_type = new TextType(dn,id,M_format);
	          value = M_type.toData(s,p);
               }
            }

            // we take responsibility for format...
            M_format = null;
         }
      } else {
         value = M_type.toData(s,p);
      }

      return value;
   }

   public DataValue zero() {
      // No zero value exists until the type is resolved.
      return (M_type != null) ? M_type.zero() : null;
   }

   static Class classForName(String string) {
      try {
         return Class.forName(string);
      } catch (ClassNotFoundException e) {
         // A missing class is rethrown as an Error, so callers need no checked exception.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }


}
