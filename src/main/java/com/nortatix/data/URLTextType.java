/*
 * Describes a text data type that normalises its values by URL-decoding the input and then
 * URL-encoding it, so a string ends up in one encoded form whether or not it was already encoded.
 * check passes the text to stringValue. toData wraps raw text in a URLTextData bound to this type.
 * The value class is String, loaded once and cached in a static field that all instances share.
 */
package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParsePosition;
import java.util.Map;

public class URLTextType extends TextType {
	public static final String TYPENAME = "URLTEXT";
	public static final URLTextType DEFAULT = new URLTextType();
	
	static Class stringClass;
	//
	// PUBLIC CONSTRUCTORS
	//
	public URLTextType() {
		super(TYPENAME,null,null,null,0,null);
	}
	public URLTextType(URLTextType o) {
		super(o);
	}
	public URLTextType(String dataName) {
		this(dataName,null,null);
	}
	public URLTextType(String dataName,String id,String format) {
		super(TYPENAME,dataName,id);
		setFormat(format);
	}
	public URLTextType(String dataName,String id,Map metaData,
		int maxLength,String prefix) {
		this(TYPENAME,dataName,id,metaData,maxLength,prefix);
	}
	//
	// PROTECTED CONSTRUCTORS
	//
	protected URLTextType(String typeName,String dataName,String id,
		Map metaData,int maxLength,String prefix) {
		super(typeName,dataName,id,metaData,maxLength,prefix);
	}
	//
	// PUBLIC METHODS
	//
	public Dupable dup() {
		return new URLTextType(this);
	}
	public String stringValue(String value) throws InvalidDataException {
		try {
			// Decoding first keeps encoded input from being encoded twice: "a%20b" decodes to "a
			// b" and re-encodes to "a+b", the same result that "a b" or "a+b" gives.
			return URLEncoder.encode(URLDecoder.decode(value));
		} catch (Exception e) {
			throw new InvalidDataException("URLTextType:stringValue:Unable" +
				" to URL encode/decode '" + value + "'");
		}
	}
	public String check(String string) throws InvalidDataException {
		return stringValue(string);
	}
	public float getCompatibility(Class clazz) {
		// Any class assignable to String scores 0.25, and every other class scores 0.
		return getValueClass().isAssignableFrom(clazz) ? 0.25f : 0;
	}
	public String getFormat() {
		return null;
	}
	/**
	 * The format is ignored, so getFormat always returns null and the format argument of the
	 * constructor has no effect.
	 */
	public void setFormat(String format) {
		return;
	}
	public Class getValueClass() {
		return stringClass == null ? (stringClass =
			loadClass("java.lang.String")) : stringClass;
	}
	public DataValue toData(String value,ParsePosition status)
		throws InvalidDataException {
		return new URLTextData(this,value,status);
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
