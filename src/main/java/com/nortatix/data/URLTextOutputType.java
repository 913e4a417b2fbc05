/*
 * Text type registered as "OURLTEXT" whose stringValue URL-encodes text with the single-argument
 * URLEncoder.encode, which uses the platform default charset. For example, "a b&c" becomes
 * "a+b%26c". URLTextData applies this when it is built from text.
 */
package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Text type for output an URL.
 * Its string values are url encoded.
 */

public class URLTextOutputType extends URLTextType {

public static final String TYPENAME	= "OURLTEXT";


public URLTextOutputType() {
	super(TYPENAME, null, null, null, 0, null);
}

public URLTextOutputType(URLTextOutputType utot) {
	super(utot);
}

public URLTextOutputType(String dataName) {
	this(dataName, null, null);
}

public URLTextOutputType(String dataName, String id, String format) {
	super(TYPENAME, dataName, id, null, 0, null);

	// The format is applied after the superclass constructor, since that constructor takes no
	// format argument.
	setFormat(format);
}




public URLTextOutputType (
			String dataName, String id, Map metaData, int maxLength, String allowedCharacters) {
	this(TYPENAME, dataName, id, metaData, maxLength, allowedCharacters);
}



protected URLTextOutputType (String typeName,
			String dataName, String id, Map metaData, int maxLength, String allowedCharacters) {
	super(typeName, dataName, id, metaData, maxLength, allowedCharacters);
}



/**
 * Copies through the copy constructor, keeping the "OURLTEXT" type name and encoding behaviour.
 */
public Dupable dup () {
	return new URLTextOutputType(this);
}

public String stringValue (String text) throws InvalidDataException {
	return URLEncoder.encode(text);
}

}
