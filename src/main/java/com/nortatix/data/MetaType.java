package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.Types;
import java.text.ParsePosition;
import java.util.Map;

/**
 * Object type for embedded meta data.
 */
public class MetaType extends Type
{

/**
 * Type name.
 */
public static final String TYPENAME="META";

/**
 * Dimension of data
 */
private int M_dimension;
/**
 * Index usefull for selection in headers
 */
private Integer M_index;


/**
 * Cunstructs a type object without name or id.
 * <p>&nbsp;
 */
public MetaType()
{
     super(TYPENAME, null, null, null);
}

/**
 * Copy Constructor
 */
public MetaType(MetaType mt)
{
     super(mt);
     M_dimension = mt.M_dimension;
     // The index is copied into a new Integer. A null index stays null.
     M_index     = (mt.M_index!=null) ? new Integer(mt.M_index.intValue()) : null;
}

/**
 * Cunstructs a type object.
 * <p>&nbsp;
 *
 * @param dataName
 * @param id the unique id of this type
 * @param metaData meta data holding this, can be null
 * @param dimension
 * @param index
 */
public MetaType(String dataName,
                   String id,
                   Map metaData,
                   int dimension,
                   Integer index)
{
     this(TYPENAME, dataName, id, metaData, dimension, index);
}

/**
 * Cunstructs a Meta type object.
 * <p>&nbsp;
 *
 * @param typeName the subtype's unique type name.
 * @param dataName
 * @param id       the unique id.
 * @param metaData metadata this represents.
 * @param dimension
 * @param index
 */
protected MetaType(String typeName, String dataName, String id, Map metaData, int dimension, Integer index)
{
     super(typeName, dataName, id, metaData);
     M_dimension = dimension;
     M_index     = index;
}

/**
 * Gets the SQL type name of this data type.
 * <p>&nbsp;</p>
 * @return null
 */
public String getSQLName()
{
     // Embedded metadata has no SQL type name.
     return null;
}

/**
 * Gets the Java sql code of the type
 *
 * @return java.sql.Types.ARRAY
 */
public int getSQLCode()
{
     return Types.ARRAY;
}

/**
 * Cached class of the data value.
 */
static Class dataStreamClass=null;

/**
 * Returns the class of the data value held by this data type.
 * <p>&nbsp;</p>
 * @return com.nortatix.data.stream.DataStream
 */
public Class getValueClass()
{
     // Loaded by name on the first call. A missing class shows up only then, as
     // NoClassDefFoundError.
     return (MetaType.dataStreamClass==null) ? (MetaType.dataStreamClass=MetaType.classForName("com.nortatix.data.stream.DataStream")) : MetaType.dataStreamClass;
}

/**
 * Converts a string into a value of this type
 *
 * @param vString the string to be interpreted
 * @param status status of the parse operation
 * @return the interpreted DataValue, it is of this type
 * @exception InvalidDataException if an error occurs, at least the this operation is always unsupported
 */
public DataValue toData(String vString, ParsePosition status) throws InvalidDataException 
{
     // Always throws; values of this type cannot be parsed from strings.
     throw new InvalidDataException("MetaType:toData:Could not interprete '"+vString+"' (operation not supported)");
}

/**
 * Gets object instance of this object
 *
 * @return new object
 */
public Dupable dup()
{
     return new MetaType(this);
}

/**
 * Gets the format of this object
 *
 * @return dimension+" "+index
 */
public String getFormat()
{
     String format;

     // A dimension of 0 or less yields null even if an index is set. Example: dimension 2 with
     // index 1 gives "2 1".
     if(M_dimension>0)
     {
          format = ""+M_dimension+((M_index!=null) ? " "+M_index : "");
     }
     else
     {
          format = null;
     }

     return format;
}

/**
 * Sets the format of this object
 *
 * @param format dimension+[" "+index]
 */
public void setFormat(String format)
{
    try
    {
         // A null format throws NullPointerException here, since only NumberFormatException is
         // caught below.
         format = format.trim();
         // Splits at the first space after trimming. "3 1" sets dimension 3 and index 1; "3" sets
         // dimension 3 and no index.
         int n = format.indexOf(" ");
         if(n<0)
         {
              // No index given
              M_dimension=Integer.parseInt(format);
              M_index=null;
              return;
         }
         M_dimension=Integer.parseInt(format.substring(0,n));
         // Everything after the first space must parse, so "3  1" with two spaces fails and resets
         // both fields.
         M_index=new Integer(format.substring(n+1));
    }
    catch(NumberFormatException e)
    {
     	// Any parse failure leaves dimension 0 and no index, even if the dimension was already
     	// set.
     	M_dimension = 0;
     	M_index     = null;
    }
}

/**
 * Returns a zero valued object of this type
 */
public DataValue zero()
{
     // An unchecked Error, so callers see no declared exception.
     throw new Error("MetaType:zero:Unimplemented");
}

/**
 * ClassLoader helper
 */
static Class classForName(String className)
{
     try
     {
          return Class.forName(className);
     }
     catch(ClassNotFoundException e)
     {
          throw new NoClassDefFoundError(e.getMessage());
     }
}

}
