package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.BetterPaint;

import java.awt.Paint;
import java.text.ParsePosition;
import java.util.HashSet;
import java.util.Set;

/**
	This class contains the methods that are used to support a list of
	paints.

	@see	PaintData PaintType
*/

public class PaintsData
	extends	PaintData {

	// The next paint in the list.
	protected PaintsData	M_next;

	/**
		Constructs a <code>PaintsData</code> object that copies the
		specified paint value.

		@param value The paint value to copy.

		@param deep	Also dups the internal members.
	*/

	public PaintsData(PaintsData value, boolean deep) {
		super(value, deep);
		// Even when deep is set, the tail list is shared by reference and not duplicated.
		M_next = value.M_next;
	}	// PaintsData::PaintsData

	/**
		Creates a reference paint data value.

		@param type The domain type of the paint.

		@param paint Instantiated paint representing the information.

		@param next The paint tail list.

		@exception InvalidDataException If the paint could not be
				converted into its data value form.
	*/

	public PaintsData(PaintType type, Paint paint, PaintsData next)
		throws	InvalidDataException {
		super(type, paint);
		M_next = next;
	}	// PaintsData::PaintsData

	/**
		Creates a paint list value by joining the reference paint value
		to the paint value parsed from the specified string.

		@param type	The domain type of the paint.

		@param paint Paint object to prepend to the tail values.

		@param next The first value in the compound value list.

		@param	paints Specifies the string representation of the paint tail
				list.

		@param	status	Refines where/how the string should be parsed.

		@exception InvalidDataException	If the creation string or
				parameters string could not be parsed.
	*/

	public PaintsData(PaintType type, Paint paint, PaintsData next, String paints,
							ParsePosition status)
			throws InvalidDataException {
		super(type, paint);

		// The tail is parsed with a list head of next when one is given, and this node otherwise.
		// The result must be a PaintsData or the cast fails.
		M_next =
				(PaintsData)
					type.toData(paints, status, (next != null) ? next : this);
	}	// PaintsData::PaintsData

	/**
		Returns the first value following the current value in a compound
		or extended value list.

		@return Returns a pointer to the next sub-value or extended value
				for the current object.
	*/

	public BetterPaint next() {
		// At the end of the list this returns the node itself, never null. A loop over next() must
		// stop on identity; getNext gives null instead.
		return M_next != null ? M_next : this;
	}	// PaintsData::next

	/**
		Paints are not comparable; always throws an <code>Error</code>.

		@return	Never returns.
	*/

	public int compareTo(Object x) {
		throw new Error("TextureData:compareTo:Not yet implemented");
	}	// PaintsData::compareTo

	/**
		Sets the value of the current object based on the passed
		string.

		@param dataValue The string contains the value to create
				in the domain of the reference type.

		@param status The parse position information.

		@exception InvalidDataException If the string could not be
				converted into a data value.
	 */

	public void setValue(String dataValue, ParsePosition status)
		throws	InvalidDataException {
		PaintParameters		pp;
		String				tail;

		// Only the first paint of dataValue is converted into M_paint. The tail is detached first
		// and then parsed separately, without the parse position.
		pp = new PaintParameters(dataValue, status, null);
		tail = pp.getTail();
		pp.setTail(null);

		M_paint = (Paint) pp.toData((PaintType) M_type);
		M_next = (PaintsData) M_type.toData(tail, null);
	}	// PaintsData::setValue

	/**
		Creates a duplicate of the current data object.

		@return A deep copy of the current object.

		@see	Dupable#dup
	 */

	public Dupable dup() {
		return	new PaintsData(this, true);
	}	// PaintsData::dup

	/**
		Returns the data value following the current value.

		@return A pointer to the next data value.
	 */

	public PaintsData getNext() {
		return	M_next;
	}	// PaintsData::getNext

	/**
		This method compares two objects.

		@param obj The object to be compared with the
				current <code>PaintsData</code> object.

		@return	<code>true</code> if and only if the argument is not
				<code>null</code> and is a <code>PaintsData</code> object
				with the same paint as this
				<code>PaintsData</code> object.
	 */

	public boolean equals(Object obj) {
		PaintsData	data;

		if (this == obj)
			return true;

		if (super.equals(obj) && (obj instanceof PaintsData)) {
			data = (PaintsData) obj;
			// The paints are compared by reference, not with equals. hashCode stays super's, which
			// holds because equality here also requires super.equals.
			return this.M_paint == data.M_paint;
		}	// end of if ()

		return false;
	}	// PaintsData::equals

	/**
		Returns the hash table entry for the current object.

		@return	The hash identifier for the current object.
	 */

	public int hashCode() {
		return super.hashCode();
	}	// PaintsData::hashCode

	// This method is used to display the current objects value.
	//
	// Display just the paint text (overrides parameterized format).
	//
	public String toString() {
		// A stored creation string takes priority over the paint list.
		if (M_creationString != null) {
			return	M_creationString;
		}	// end of if ()

		// A paint A followed by B and C prints "A,B,C". With no tail it prints "A," with a
		// trailing comma.
		return	(M_paint != null ? M_paint + "," : "") + toTailString();
	}	// PaintsData::toString

	/**
		Displays the string representation of the linked paint values.

		@return The text version of the linked items as a string (joined).
	*/

	public String toTailString() {
		StringBuffer	result;
		PaintsData		next;
		Set				set;

		result = new StringBuffer();
		// The visited set stops the walk at the first repeated node, so a tail that loops back
		// does not run forever. The set uses equals, so a node equal to one already seen also ends
		// the walk.
		set = new HashSet();
		set.add(this);

		next = M_next;

		if (next != null && !set.contains(next)) {
			set.add(next);

			// Null paints are skipped; only entries after the first printed one get a leading comma.
			if (next.M_paint != null)
				result.append(next.M_paint.toString());

			for (next = next.M_next; next != null && !set.contains(next); next = next.M_next) {
				set.add(next);

				if (next.M_paint != null) {
					if (result.length() > 0)
						result.append(",");
					result.append(next.M_paint.toString());
				}	// end of if ()
			}	// end of for ()
		}	// end of if ()

		return	result.toString();
	}	// PaintsData::toTailString
}	// end of class

// end of PaintsData.java
