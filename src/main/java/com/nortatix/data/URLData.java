/*
 * Wraps a java.net.URL as a data value typed by URLType. Text is parsed into a URL by the type's
 * urlValue method. Ordering uses the URL's string form, with a null value sorting first. Addition,
 * subtraction, interpolation and unit steps all throw InvalidDataException.
 */
package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;

import java.net.URL;
import java.text.ParsePosition;

/**
 * URL data instance.
 */
public class URLData extends GenericValue {
/** Main data value */
private URL M_value;



public URLData () {
	super(URLType.DEFAULT);
}



/**
 * Copies the URL reference; deep is passed only to the superclass copy.
 */
public URLData (URLData data, boolean deep) {
	super(data, deep);
	M_value = data.M_value;
}



public URLData (URLType type, URL value) {
	super(type);
	M_value = value;
}



public URLData (URLType type, String stringVal, ParsePosition pos) throws InvalidDataException {
	super(type);
	setValue(stringVal, pos);
}



public int compareTo(Object o) {
	URLData o_data = (URLData)o;

	if (o_data == null)
		return 1;
	if (M_value == null)
		return (o_data.M_value==null) ? 0 : -1;
	if (o_data.M_value == null)
		return 1;

	return M_value.toString().compareTo(o_data.M_value.toString());
}



public boolean isNull () {
	return M_value == null;
}

public DataValue add (DataValue data) throws InvalidDataException {
	throw new InvalidDataException("URLData:add:Adding url addresses is not supported yet");
}

public double deinterpolate (DataValue data1, DataValue data2) throws InvalidDataException {
	throw new InvalidDataException("URLData:deinterpolate:Operation not supported");
}

public String getFormat() {
	return null;
}

public DataValue interpolate (double value, DataValue unit) throws InvalidDataException {
	throw new InvalidDataException("URLData:interpolate:Operation not supported");
}



public void setValue (String stringVal, ParsePosition position) throws InvalidDataException {
	// Requires the type to be a URLType; parse errors from urlValue propagate unchanged.
	M_value	= ((URLType)M_type).urlValue(stringVal, position);
}



public DataValue sub (DataValue data) throws InvalidDataException {
	throw new InvalidDataException(
		"URLData:sub:'" + data + "' substracting url addresses " + "is not supported yet");
}



/**
 * A null URL yields null, not an empty string.
 */
public String toString() {
	return (M_value != null) ? M_value.toString() : null;
}



public DataValue unit (DataValue limit, double direction) throws InvalidDataException {
	throw new InvalidDataException("URLData:unit:Undefined operation");
}

public Dupable dup() {
	return new URLData(this, true);
}



public boolean equals (Object object) {
	if (this == object)
		return true;

	// Both the superclass state and the URL must match; hashCode below combines the same two
	// parts.
	if (super.equals(object) && object instanceof URLData) {
		URLData data = (URLData)object;
		return Compare.equals(M_value, data.M_value);
	}

	return false;
}



public int hashCode () {
	return super.hashCode()
		+ Compare.hashCode(M_value);
}


/**
 * Returns the URL value.
 * @return URL value.
 */

public URL getValue ()		{ return M_value; }
/**
 * Sets the URL value.
 * @param in New URL value.
 */

public void setValue (URL in)		{ M_value = in; }

}
