package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.net.URL;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
	This class contains a name, metadata (key/value pairs) and the data type
	definition for the current paint.  A paint type also defines the paint
	format and provides serialization and deserialization support for its
	paints.
*/

public class PaintType
	extends	Type {

	/**
		The default type.
	*/

	public static final PaintType DEFAULT = new PaintType();

	/**
		The type identifier string for this class.
	*/

	public static final String TYPENAME = "PAINT";

	// This is the map between string constants and created paints.
	private static Hashtable PAINTS;

	// The context url for paint resolutions (forwarded to the paint data).
	private URL M_context;

	// The Java class.
	private static Class CLASS;

	static {
		// If the class cannot be loaded, the failure is only printed and CLASS stays null, so
		// getValueClass returns null.
		try {
			CLASS = Class.forName("java.awt.Paint");
		} catch (Exception exception) {
			System.err.println(Strings.toString(exception));
		}	// end of try-catch
	}	// end of static

	/**
		Constructs a <code>PaintType</code> object.
	*/

	public PaintType() {
		// This constructor has no id, metadata or context; DEFAULT uses it and is shared by every
		// createPaint call that has no context.
		super(TYPENAME, null, null, null);
	}	// PaintType::PaintType
	
	/**
		Constructs a <code>PaintType</code> object.

		@param	pt - The paint type object to clone.
	*/

	public PaintType(PaintType pt) {
		super(pt);
		// The context URL is shared by reference with the source type.
		M_context = pt.M_context;
	}	// PaintType::PaintType

	/**
		Constructs a <code>PaintType</code> object.

		@param dataName - The name of the data type.
	*/
	public PaintType(String dataName) {
		super(TYPENAME, dataName, null, null);
	}	// PaintType::PaintType

	/**
		Constructs a <code>PaintType</code> object.

		@param dataName - The name of the data type.
		@param id - The numeric identifier as a Hex string (Typically used
				when persisting data to a database).
		@param metaData - The data associated with this type.
		@param format - The format used to display/edit the data value.
	*/
	public PaintType(
						String dataName,
						String id,
						Map metaData,
						String format) {
		super(TYPENAME, dataName, id, metaData);
		// The format is applied after the base type has been set up by super.
		setFormat(format);
	}	// PaintType::PaintType

	/**
		Constructs a <code>PaintType</code> object.

		@param dataName	Display name for this data type object.
		@param id The numeric identifier as a Hex string (Only used to
				persist the data to a database).
		@param metaData The data associated with this type.
		@param context The defining context for paint references.
	*/
	public PaintType(
				String dataName,
				String id,
				Map metaData,
				URL context) {
		this(TYPENAME, dataName, id, metaData, context);
	}	// PaintType::PaintType

	/**
		Constructs a <code>PaintType</code> object.

		@param typeName	Name of the type (as used in the XML DTD).
		@param dataName	Display name for this data type object.
		@param id The numeric identifier as a Hex string (Only used to
				persist the data to a database).
		@param metaData The data associated with this type.
		@param context The defining context for paint references.
	*/
	protected PaintType(
				String typeName,
				String dataName,
				String id,
				Map metaData,
				URL context) {
		super(typeName, dataName, id, metaData);
		M_context = context;
	}	// PaintType::PaintType

	/**
		Creates a duplicate of the current data object.  Only
		the contents of the object are duplicated, not the members.

		@return	A copy of the current object.  All internal data
			members are simply copied by reference.

		@see Dupable#dup
	*/
	public Dupable dup() {
		return	new PaintType(this);
	}	// PaintType::dup

	/**
		This method compares two objects.

		@param	obj - The object to compare with.

		@return	<code>true</code> if the objects are the same;
			<code>false</code> otherwise.
	*/

	public boolean equals(Object obj) {
		// M_context is not compared, so two paint types that differ only in context are equal.
		return	super.equals(obj) && (obj instanceof PaintType);
	}	// PaintType::equals

	// This method initializes and loads the predefined paints.
	private static void initPaints() {
		// PAINTS is assigned before the loop fills it. createPaint below re-enters the same lock,
		// finds a non-null table and does not start initPaints again. Entries load in getKeys
		// order, so a definition naming another constant finds it only if that constant was stored
		// earlier.
		PAINTS = new Hashtable();
		ResourceBundle	paints =
							ResourceBundle.getBundle(
									"com.nortatix.graphics.data.paints",
									Locale.getDefault());
		String			paintName;
		String			paintData;
		Enumeration		e;
		Paint			p;

		e = paints.getKeys() ;
		while (e.hasMoreElements()) {
			paintName = (String) e.nextElement();
			paintData = paints.getString(paintName);
			try {
				p = createPaint(paintData, null, null);
				// The lower-cased key becomes the creation string, so the paint prints back as its
				// constant name.
				if (p instanceof PaintValue) {
					((PaintValue) p).setCreationString(paintName.toLowerCase());
				}	// end of if ()
				// Keys are lower-cased here and lookups are lower-cased too, so constant names are
				// case-insensitive. Names that differ only in case overwrite each other, and the
				// last one loaded is kept.
				PAINTS.put(paintName.toLowerCase(), p);
			} catch (Exception exception) {
				// A bad entry is reported and skipped; the remaining constants still load.
				System.err.println(
						"PaintType:initPaints:Invalid paint '" +
						paintName + "':" + Strings.toString(exception));
			}	// end of try-catch
		}	// end of while ()
	}	// PaintType::initPaints

	/**
		Utility method to create a color from the passed string.

		@param value - The generic color specification.

		@return The color object.
	*/

	public static Color createColor(String value)
			throws	InvalidDataException {
		return	createColor(value, null, null);
	}	// PaintType::createColor

	/**
		Utility method to create a color from the passed string.

		@param value - The generic color specification.

		@param status The parse position information.

		@param context The context URL used to resolve any references.

		@return The color object.
	*/

	public static Color createColor(String value, ParsePosition status, URL context)
			throws	InvalidDataException {
		Paint	paint;

		// A null value gives a null paint, which matches neither branch below and is reported as
		// an InvalidDataException.
		paint = createPaint(value, status, context);
		if (paint instanceof Color) {
			return	(Color) paint;
		}	// end of if ()

		// A gradient is reduced to its first colour; any other paint kind is rejected.
		if (paint instanceof GradientPaint) {
			return	((GradientPaint) paint).getColor1();
		}	// end of if ()

		throw	new InvalidDataException(
						"PaintType:createColor:The value '" +
						value + "' spesifies a paint '" +
						paint + "' which can not be converted to a" +
						" Java Color object");
	}	// PaintType::createColor

	/**
		Utility method to create a paint from the specified generic
		information.

		@param value - The generic paint specification.

		@return The paint object.
	*/

	public static Paint createPaint(String value) throws InvalidDataException {
		return	createPaint(value, null, null);
	}	// PaintType::createPaint

	/**
		Utility method to create a paint from the specified generic
		information.

		@param value - The generic paint specification.

		@param status The parse position information.

		@param context The context URL used to resolve any references.

		@return The paint object.
	*/

	public static Paint createPaint(String value, ParsePosition status, URL context)
			throws InvalidDataException {
		Paint		paint;
		PaintType	type;

		if (value == null)
			return	null;

		// A context needs its own type instance so that the shared DEFAULT is never changed.
		if (context == null)
			type = DEFAULT;
		else	type = new PaintType(null, null, null, context);

		// The lazy load and the lookup share the TYPENAME lock with getPaints, so the table is
		// built only once.
		synchronized (TYPENAME) {
			if (PAINTS == null) {
				initPaints();
			}	// end of if ()

			paint = (Paint) PAINTS.get(value.toLowerCase());
		}	// end of synchronized block

		// A predefined PaintData is duplicated before setType so that the shared table entry keeps
		// its type. Any other hit, or a miss, is parsed from the value string, so a predefined
		// plain Paint is not returned as is.
		if (paint instanceof PaintData) {
			paint = (Paint) ((PaintData) paint).dup();
			((PaintData) paint).setType(type);
		} else {
			paint = (Paint) new PaintParameters(value, status, null).toData(type);
		}	// end of if-else ()

		return	paint;
	}	// PaintType::createPaint

	/**
		Retrieves the URL context used to resolve referenced paints.

		@return The current context.
	*/

	public URL getContext() {
		return	M_context;
	}	// PaintType::getContext

	/**
		Sets the URL context to be used to resolve referenced paints.

		@param context The new context.
	*/

	public void setContext(URL context) {
		M_context = context;
	}	// PaintType::setContext

	/**
	 * The first argument names the head of the list that a parsed tail is linked to; PaintsData
	 * uses it.
	 */
	public DataValue toData(String value, ParsePosition status, PaintsData first)
			throws	InvalidDataException {
		return	new PaintParameters(value, status, first).toData(this);
	}	// PaintType::toData

	/**
		Returns a hash table containing all of the available paint objects.
		The key for each paint object is the constant name (in lower case).
		The value is a <code>PaintData</code> or <code>java.awt.Paint</code>
		object.

		@return	A hash table of the predefined paints.
	*/

	public static Hashtable getPaints() {
		// This returns the live shared table. Changing it changes what createPaint finds.
		synchronized (TYPENAME) {
			if (PAINTS == null)
				initPaints();

			return	PAINTS;
		}	// end of synchronized block
	}	// PaintType::getPaints

	/**
		Returns the Java class name for this data type.

		@return The Java class of the data value.
	*/

	public	Class getValueClass() {
		// This is null when the static load of java.awt.Paint failed.
		return	CLASS;
	}	// PaintType::getValueClass

	/**
		Creates a paint with a value of one.  Not implemented; always
		throws an <code>Error</code>.

		@return Never returns.
	*/

	public DataValue one() {
		throw	new Error("PaintType:one:Unimplemented");
	}	// PaintType::one

	/**
		Converts a string to a value for the current domain.

		@param value The string to convert.

		@param status The parse position information.

		@return The newly created value.
	*/

	public DataValue toData(String value, ParsePosition status)
			throws	InvalidDataException {
		return	new PaintParameters(value, status, null).toData(this);
	}	// PaintType::toData

	/**
		Converts the passed object to the specified domain.

		@param value The object to convert.

		@return The equivalent value in the domain of the data type.

		@exception InvalidDataException Raised if unable to create a value
				from the specified object.
	*/

	public DataValue toData(Object value)
		throws	InvalidDataException {
		// Object conversion goes to PaintParameters with this type as the target domain.
		return	PaintParameters.toData(this, value);
	}	// PaintType::toData

	/**
		Creates a paint with a value of zero.  Not implemented; always
		throws an <code>Error</code>.

		@return	Never returns.
	 */

	public DataValue zero() {
		throw new Error("PaintType:zero:Unimplemented");
	}	// PaintType::zero
}	// end of class

// end of PaintType.java
