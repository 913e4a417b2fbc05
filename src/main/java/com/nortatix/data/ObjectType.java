package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;
import java.util.Map;

/**	The ObjectType class represents object data types.

	Object types can be used to store arbitrary serializable 
	objects in DataWindows.
	They are stored in Blob columns of the database.

@see ObjectValue
@see VoidType
*/

public
class ObjectType extends VoidType {

	/**	The default type instance.
	*/
	public static final ObjectType DEFAULT = new ObjectType();

	/**	Type name.
	*/
	static final public String TYPENAME = "OBJECT";

	/**	Constructor.
	*/
	public
	ObjectType()
	{
		super(TYPENAME, null, null);
	}

	/**	Constructor.
	*/
	public
	ObjectType(ObjectType s)
	{
		super(s);
	}

	/**	Constructor.
	*/
	public
	ObjectType(String n)
	{
		this(n, null, null);
	}

	/**	Constructor.
	*/
	public
	ObjectType(String n, String c, String p)
	{
		super(TYPENAME, n, c, null, false);
	}

	/**	Constructor.
	*/
	protected
	ObjectType(
		String	tn,
		String	n,
		String	c,
		Map	m,
		boolean	a)
	{
		super(tn, n, c, m, a);
	}

	/**	Create a deep copy of this object.
	*/
	public Dupable	dup()
	{
		return new ObjectType(this);
	}

	/**	Data type code in java.sql.Types.
	*/
	public int	getSQLCode()
	{
		return Types.BLOB;
	}

	/**	Get the class that this object implements.
	*/
	public Class
	getValueClass()
	{
		return (objectClass == null)
			? (objectClass = classForName("java.lang.Object"))
			: objectClass;
	}

	/**	Object input.
	*/
	public
	DataValue	toData(CallableStatement s, int index)
	throws InvalidDataException, SQLException
	{
		Blob			b	= s.getBlob(index);
		ObjectInputStream	o	= null;
		ObjectValue		retval;
		if (b == null)
			return new ObjectValue(this);
		try
		{
			o = new ObjectInputStream(b.getBinaryStream());
			retval = new ObjectValue(this, (Serializable)o.readObject());
		}
		catch (Exception e)
		{
			throw new InvalidDataException(
			"ObjectType:toData:Object deserialization failed:"+e);
		}
		finally
		{
			try
			{
				if (o != null)
					o.close();
			}
			catch (Exception e)
			{
				throw new SQLException(
				"ObjectType:toData:While closing blob:"+e);
			}
		}
		return retval;
	}

	/**	Object from Object input.
	*/
	public DataValue toData(Object o)
	throws InvalidDataException
	{
		if (o instanceof Serializable)
			return new ObjectValue(this, (Serializable)o);
		return (o != null)
			? toData(o.toString(), null)
			: new ObjectValue(this);
	}

	/**	Object from String input.
	*/
	public DataValue toData(String s, ParsePosition pp)
	throws InvalidDataException
	{
		return new ObjectValue(this, s);
	}

	/**	Object from ResultSet.
	*/
	public
	DataValue	toData(ResultSet rs, int index)
	throws InvalidDataException, SQLException
	{
		ObjectInputStream	o	= null;
		Object			v	= null;
		ObjectValue		retval;
		try
		{
			InputStream	in	= rs.getBinaryStream(index);
			if (in == null)
				return new ObjectValue(this);
			o = new ObjectInputStream(in);
			retval = new ObjectValue(this, (Serializable)o.readObject());
		}
		catch (Exception e)
		{
			throw new InvalidDataException(
			"ObjectType:toData:Object deserialization failed:"+e);
		}
		finally
		{
			try
			{
				if (o != null)
					o.close();
			}
			catch (Exception e)
			{
				throw new SQLException(
				"ObjectType:toData:While closing blob:"+e);
			}
		}
		return retval;
	}

	/**	Zero data value.
	*/
	public
	DataValue	zero()
	{
		throw new Error("ObjectType:zero:Unimplemented");
	}

	/**	Private Class.forName.
	*/
	private static
	Class	classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class objectClass;
}
