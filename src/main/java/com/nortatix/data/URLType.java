package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.URLFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.util.Map;

public class URLType extends Type {
	public static final String TYPENAME = "URL";
	public static final URLType DEFAULT = new URLType();
	
	static Class urlClass;
	//
	// PRIVATE FIELD SPACE
	//
	private URL M_context;
	//
	// PUBLIC CONSTRUCTORS
	//
	public URLType() {
		super(TYPENAME,null,null,null);
	}
	public URLType(URLType o) {
		super(o);
		if (o != null)
			M_context = o.M_context;
	}
	public URLType(String dataName) {
		this(dataName,(String)null,(String)null);
	}
	public URLType(String dataName,String id,String format) {
		super(TYPENAME,dataName,id,null);
		setFormat(format);
	}
	public URLType(String dataName,String id,Map metaData,URL context) {
		this(TYPENAME,dataName,id,metaData,context);
	}
	//
	// PROTECTED CONSTRUCTORS
	//
	protected URLType(String typeName,String dataName,String id,Map metaData,
		URL context) {
		super(typeName,dataName,id,metaData);
		M_context = context;
	}
	//
	// PUBLIC METHODS
	//
	public Dupable dup() {
		return new URLType(this);
	}
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (super.equals(o) && 
			(o instanceof URLType)) {
			URLType data = (URLType)o;
			// Two types that match in their base fields still differ if their contexts differ.
			return Compare.equals(M_context,data.M_context);
		} 
		return false;
	}
	public int hashCode() {
		return super.hashCode() +
			Compare.hashCode(M_context);
	}
	public URL getContext() {
		return M_context;
	}
	public URL urlValue(String value,ParsePosition status)
		throws InvalidDataException {
		// Null or empty text maps to a null URL rather than an error.
		if (value == null || value.length() == 0)
			return null;
		if (status != null)
			System.err.println("Warning:CountType:countValue:" +
				"Parse status not supported yet");
		try {
			return new URL(M_context,value);
		} catch (MalformedURLException e) {
		}
		try {
			return new URL(M_context,"http://" + value);
		} catch (MalformedURLException e) {
		}
		throw new InvalidDataException("URLType:urlValue:" +
			"Invalid URL value '" + value + "'");
	}
	public String check(String string) throws InvalidDataException {
		URLData data = new URLData(this,string,null);
		return data.toString();
	}
	public String getFormat() {
		return M_context != null ? M_context.toString() : null;
	}
	public void setFormat(String format) {
		try {
			// Text that URLFactory cannot parse clears the context instead of raising an error.
			M_context = URLFactory.create(format);
		} catch (MalformedURLException e) {
			M_context = null;
		}
	}
	public Class getValueClass() {
		return urlClass == null ? (urlClass=
			loadClass("java.net.URL")) : urlClass;
	}
	public DataValue toData(Object value) throws InvalidDataException {
		if (value instanceof URL)
			return new URLData(this,(URL)value);
		if (value instanceof URLData) {
			URLData urlValue = (URLData)value;
			// A URLData already bound to an equal type is returned unchanged; otherwise its URL is
			// wrapped again under this type.
			if (equals(urlValue.getType()))
				return urlValue;
			return new URLData(this,(URL)urlValue.getValue());
		}
		if (value != null)
			return toData(value.toString(),null);
		return new URLData(this,(URL)null);
	}
	public DataValue toData(String value,ParsePosition status) 
		throws InvalidDataException {
		return new URLData(this,value,status);
	}
	public DataValue zero() {
		throw new Error("URLType:zero:Unimplemented");
	}
	//
	// STATIC METHODS
	//
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
