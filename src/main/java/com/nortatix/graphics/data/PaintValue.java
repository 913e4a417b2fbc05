package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.graphics.BetterPaint;

/**
	This interface defines the standard methods for dynamic paint data.

*/

public interface	PaintValue
	extends	DataValue,
			Dupable,
			BetterPaint {

	/**
		Returns the string format used to create the paint.  This is
		only used to persist/restore the state information for paints.

		@return The string used to create the paint; <code>null</code>
				if the paint was created programatically.
	*/

	public String	getCreationString();

	/**
		Sets the string format used to create the paint.  This is
		only used to persist/restore the state information for paints.

		@param creationString The string format used to create the
				paint.
	*/

	public void	setCreationString(String creationString);
}	// end of class

// end of PaintValue.java
