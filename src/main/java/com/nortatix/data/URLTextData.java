package com.nortatix.data;

import java.text.ParsePosition;

/**
 * URL text data instance.
 */
public class URLTextData extends TextData {



public URLTextData () {
	super(URLTextType.DEFAULT);
}



URLTextData (URLTextType type) {
	super(type);
}



public URLTextData (TextType type, String text) throws InvalidDataException {
	this(type, text, null);
}



public URLTextData (TextType type, String text, ParsePosition pos) throws InvalidDataException {
	super(type, text, pos);
	M_value	= (M_value != null)? ((URLTextType)M_type).stringValue(M_value): null;
}


public DataValue add (DataValue data) throws InvalidDataException {
	try {
		// A null or null-valued addend gives a copy. Otherwise the raw texts are joined, "a/" +
		// "b" giving "a/b", and the joined text is kept as is, not run through stringValue again.
		if (data == null || data.isNull())
			return (DataValue)dup();
		else
		{
			URLTextData result = new URLTextData((URLTextType)getType());
			result.M_value = (M_value == null ? "" : M_value) + ((URLTextData)data).M_value;
			return result;
		}
	} catch (Exception e) {
		// A non-URLText addend fails the cast and is reported as InvalidDataException.
		throw new InvalidDataException("URLTextData:add:'Unable to add '" +
			data + "' to '" + this + "':" + e.getMessage());
	}
}

public DataValue sub (DataValue data) throws InvalidDataException {
	throw new InvalidDataException(
		"URLTextData:sub:'" + data + "' substracting url text data " + "is not supported yet");
}

}
