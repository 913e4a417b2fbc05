package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.GenericValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.CompareGraphics;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ObjectStreamException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;

/**
	This class manages any data parametrized using the shape parameters
	infrastructure.  It interfaces with the data views as well as with the
	SQL database manager.
*/

public class ShapeData
	extends	GenericValue
	implements Shape {

	/**
		Character used to separate multiple shapes.
	*/

	public static final char PATTERNSEPARATOR = ';';

	/**
		Character used to separate shape and size parameters.
	*/

	public static final char SIZESEPARATOR = '-';

	/**
		Character used to separate points.
	*/

	public static final char POINTSEPARATOR = '_';

	/**
		Character used to separate elements in a shape.
	*/

	public static final char COORDINATESEPARATOR = ',';

	/**
		Number of coordinates for a simple point.
	*/

	public static final int NORMALPOINTCOORDINATES = 2;

	/**
		Number of coordinates in a quad point (two control/two items).
	*/

	public static final int QUADPOINTCOORDINATES = 4;

	/**
		Number of coordinates in a bezier point (two control/two control/two
		items).
	*/

	public static final int BEZIERPOINTCOORDINATES = 6;

	/**
		The NULL shape.
	*/

	public static final String NULLSHAPE = "null";

	// The current shape.
	protected Shape	M_shape;

	// The string used to create the shape (if non-empty).
	protected String	M_creationString;

	/**
		Constructs a <code>ShapeData</code> object.

		@param data The data object to copy.

		@param deep	<code>true</code> duplicates the object,
				rather than copying references.
	*/

	public ShapeData(ShapeData data, boolean deep) {
		// A deep copy always holds a GeneralPath, whatever the source shape's class was. The
		// creation string is an immutable String and is shared.
		super(data, deep);

		// Clone the shape as well.
		if (deep && data.M_shape != null)
			M_shape = new GeneralPath(data.M_shape);
		else	M_shape = data.M_shape;

		M_creationString = data.M_creationString;
	}	// ShapeData::ShapeData

	/**
		Constructs a <code>ShapeData</code> object.

		@param type	The current shape definition.

		@param shape The underlying shape.
	*/

	public ShapeData(ShapeType type, Shape shape) {
		super(type);
		M_shape = shape;

		// Wrapping another ShapeData keeps its creation string, so toString matches the wrapped
		// value.
		if (shape instanceof ShapeData) {
			M_creationString = ((ShapeData) shape).getCreationString();
		}	// end of if ()
	}	// ShapeData::ShapeData

	/**
		Constructs a <code>ShapeData</code> object.

		@param	type - The shape type.

		@param	shapeFormat - The string representation of the shape.

		@param status The parse position information.

		@exception InvalidDataException	Raised if invalid parameters are
				specified.
	*/

	public ShapeData(ShapeType type, String shapeFormat, ParsePosition status)
		throws	InvalidDataException {
		// The parsed format replaces any creation string taken from a ShapeData that createShape
		// returned.
		this(type, ShapeType.createShape(shapeFormat, status));
		M_creationString = shapeFormat;
	}	// ShapeData::ShapeData

	/**
		Implements <code>Comparable</code> interface.

		@param obj Second shape.

		@return +1 if comparable value larger,
					-1 if less,
					0 if equal.
	*/

	public int compareTo(Object obj) {
		// Null and non-shape values order below this one (result 1); instanceof already rejects
		// null.
		return	(obj == null || !(obj instanceof ShapeData)) ?
							1 :
							CompareGraphics.compareTo(
									this,
									(ShapeData) obj);
	}	// ShapeData::compareTo

	/**
		This method tests whether or not the value for the current
		object is a <code>null</code> value.  A <code>null</code> value
		is NOT the same as an empty string.

		@return	The enclosing value is a <code>null</code>.
	 */

	public boolean isNull() {
		// A null shape is the null value. The Shape methods below then report no containment or
		// intersection, empty bounds and a null path iterator.
		return	M_shape == null;
	}	// ShapeData::isNull

	/**
	 * Arithmetic is not defined for shapes; callers get a checked exception rather than an Error.
	 */
	public DataValue add(DataValue operand) throws InvalidDataException {
		throw	new InvalidDataException(
						"ShapeData:add:" +
						" adding shape data is not supported yet");
	}	// ShapeData::add

	/**
		Not supported for shapes; always throws an <code>Error</code>.

		@param delta Unused.

		@return	Never returns.
	 */

	public DataValue ceil(DataValue delta) {
		throw	new Error("ShapeData:ceil:Operation not supported");
	}	// ShapeData::ceil

	/**
		Not supported for shapes; always throws.
		@param left Unused.
		@param right Unused.
		@return Never returns.
		@exception InvalidDataException Always raised.
	*/

	public double deinterpolate(DataValue left, DataValue right)
			throws InvalidDataException {
		throw	new InvalidDataException(
						"ShapeData:deinterpolate:Operation not supported");
	}	// ShapeData::deinterpolate

	/**
		Not supported for shapes; always throws an <code>Error</code>.

		@param delta Unused.

		@return	Never returns.
	 */

	public DataValue floor(DataValue delta) {
		throw new Error("ShapeData:floor:Operation not supported");
	}	// ShapeData::floor

	/**
		Not supported for shapes; always throws.

		@param ud Unused.

		@param right Unused.

		@return	Never returns.

		@exception InvalidDataException	Always raised.
	 */

	public DataValue interpolate(double ud, DataValue right)
		throws	InvalidDataException {
		throw new InvalidDataException("ShapeData:interpolate:Operation not supported");
	}	// ShapeData::interpolate

	/**
		Returns the largest value of this value and the passed value.

		@param other The other value to compare with.

		@return	The largest of the two values.

		@exception	InvalidDataException Raised if the other value is not
				shape data.
	 */

	public DataValue max(DataValue other) throws InvalidDataException {
		if (!(other instanceof ShapeData)) {
			throw new InvalidDataException(
							"ShapeData:max:'" +
							other + "' is not a shape data");
		}	// end of if ()

		// On a tie (compareTo == 0) max returns this.
		return	(this.compareTo(other) < 0) ? other : this;
	}	// ShapeData::max

	/**
		Returns the smallest value of this value and the passed value.

		@param other The other value to compare with.

		@return	The smallest of the two values.

		@exception InvalidDataException Raised if the other value is not
				shape data.
	 */

	public DataValue min(DataValue other) throws InvalidDataException {
		if (!(other instanceof ShapeData)) {
			throw new InvalidDataException(
							"ShapeData:min:'" +
							other + "' is not a shape data");
		}	// end of if ()

		// On a tie min also returns this, so max and min can both return the same object.
		return	(this.compareTo(other) <= 0) ? this : other;
	}	// ShapeData::min

	/**
		Sets the shape values based on the passed string.

		@param	shapeFormat	The string format of the shape.

		@param status The parse position information.

		@exception InvalidDataException Raised if the string could not be
				converted to a shape.
	 */

	public void setValue(String shapeFormat, ParsePosition status) throws InvalidDataException {
		ShapeType type = (ShapeType) M_type;
		// The creation string follows the newly parsed shape, as in the parsing constructor.
		M_shape = ShapeType.createShape(shapeFormat, status);
		M_creationString = shapeFormat;
	}	// ShapeData::setValue

	public DataValue sub(DataValue operand) throws InvalidDataException {
		throw	new InvalidDataException(
						"ShapeData:add:" +
						" adding shape data is not supported yet");
	}	// ShapeData::sub

	/**
		Saves the object to the specified SQL prepared statement.

		@param	statement The SQL statement to use.

		@param	index Which index in the statement this value should be
				saved as.

		@exception SQLException	Raised if an error occurs while adding the
				statement parameters.
	 */

	public void toStatement(PreparedStatement statement, int index) throws SQLException {
		// The stored text is toString: the creation string when present, otherwise the XML-wrapped
		// shape.
		statement.setString(index, this.toString());
	}	// ShapeData::toStatement

	/**
		Not supported for shapes; always throws an <code>Error</code>.

		@param targetValue Unused.
		@param maxLength Unused.

		@return Never returns.
	 */

	public DataValue unit(DataValue targetValue, double maxLength) {
		throw	new Error("ShapeData:unit:Operation not supported");
	}	// ShapeData::unit

	/**
		Creates a copy of the current data object.

		@return A deep copy of the current object.

		@see Dupable#dup
	 */

	public Dupable dup() {
		return	new ShapeData(this, true);
	}	// ShapeData::dup

	// This is used to display the current value.
	public String toString() {
		if (M_creationString != null) {
			return	M_creationString;
		}	// end of if ()

		// A null shape prints as "null" between the type's XML start and end.
		return	M_type.xmlStart() + M_shape + M_type.xmlEnd();
	}	// ShapeData::toString

	/**
		Returns the underlying shape for the current shape data.

		@return Shape object associated with this value.
	 */

	public Shape getShape() {
		return	M_shape;
	}	// ShapeData::getShape

	/**
		Sets the string used to create the shape.

		@param creationString The shape creation string.
	*/

	public void setCreationString(String creationString) {
		M_creationString = creationString;
	}	// ShapeData::setCreationString

	/**
		Returns the string format used to create the shape.

		@return The creation string format.
	*/

	public String getCreationString() {
		return	M_creationString;
	}	// ShapeData::getCreationString

	// Replaces this object with its shape parameters when it is written
	// to an object stream.
	protected Object writeReplace() throws ObjectStreamException {
		// Serialization writes a ShapeParameters in place of this object.
		return	new ShapeParameters(this);
	}	// ShapeData::writeReplace

	/**
		Tests if a specified coordinate is inside the boundary of the
		current shape.

		@param x The specified x coordinate.

		@param y The specified y coordinate.

		@return True if the shape contains the point; else false.
	*/

	public boolean contains(double x, double y) {
		Shape shape = this.getShape();
		return	(shape != null ? shape.contains(x, y) : false);
	}	// ShapeData::contains

	/**
		Tests if the specified rectangle's interior entirely bounds
		as a subset of the interior of the shape.

		@param x The specified x coordinate.

		@param y The specified y coordinate.

		@param w The width of the specified rectangular area.

		@param h The height of the specified rectangular area.

		@return True if the shape bounds the rectangle; else false.

	 */

	public boolean contains(double x, double y, double w, double h)
	{
		Shape shape = this.getShape();
		return (shape != null ? shape.contains(x, y, w, h) : false);
	}	// ShapeData::contains

	/**
		Tests if a specified Point2D is inside the boundary of the current
		shape.

		@param p The specified Point2D.

		@return True if the shape bounds the point; else false.
	 */

	public boolean contains(Point2D p) {
		Shape shape = this.getShape();
		return	(shape != null ? shape.contains(p) : false);
	}	// ShapeData::contains

	/**
		Tests if the interior of the shape entirely bounds as a subset
		of the interior of the specified Rectangle2D.

		@param r The specified rectangle.

		@return True if the shape bounds the rectangle; else false.
	 */

	public boolean contains(Rectangle2D r) {
		Shape shape = this.getShape();
		return (shape != null ? shape.contains(r) : false);
	}	// ShapeData::contains

	/**
		Returns an integer Rectangle that completely encloses the current
		shape.

		@return An integer rectangle that encloses the shape.
	 */

	public Rectangle getBounds() {
		Shape shape = this.getShape();
		// A missing shape yields an empty rectangle at the origin, not null.
		return	(shape != null ? shape.getBounds() : new Rectangle());
	}	// ShapeData::getBounds

	/**
		Returns a high precision Rectangle2D that completely encloses the
		current shape.

		@return A Rectangle2D that encloses the shape with high precision.
	 */

	public Rectangle2D getBounds2D() {
		Shape shape = this.getShape();
		return	shape != null ? shape.getBounds2D() : new Rectangle2D.Double();
	}	// ShapeData::getBounds2D

	/**
		Returns a path iterator which represents the current shape.

		@param at The specified transform.

		@return A path iterator representing the shape.
	 */

	public PathIterator getPathIterator(AffineTransform at) {
		Shape shape = this.getShape();
		// Unlike the bounds methods, this returns null for a missing shape, so callers must check
		// before iterating.
		return	shape != null ? shape.getPathIterator(at) : null;
	}	// ShapeData::getPathIterator

	/**
		Returns a flatness path iterator which represents the current shape.

		@param at The specified transform.

		@param flatness The specified flatness value.

		@return A flatness path iterator representing the shape.
	 */

	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		Shape shape = this.getShape();
		// As in the single-argument form, a missing shape gives null rather than an empty
		// iterator.
		return	shape != null ? shape.getPathIterator(at, flatness) : null;
	}	// ShapeData::getPathIterator

	/**
		Tests if the interior of the current shape intersects the interior
		of a specified rectangular area.

		@param x The specified x coordinate.

		@param y The specified y coordinate.

		@param w The width of the specified rectangular area.

		@param h The height of the specified rectangular area.

		@return True if the shape intersects the rectangular area; else
					false.
	 */

	public boolean intersects(double x, double y, double w, double h)
	{
		Shape shape = this.getShape();
		return (shape != null ? shape.intersects(x, y, w, h) : false);
	}	// ShapeData::intersects

	/**
		Tests if the interior of the current shape intersects the interior
		of a specified rectangle.

		@param r The specified rectangle shape.

		@return True if the shape intersects the rectangle; else false.
	 */

	public boolean intersects(Rectangle2D r)
	{
		Shape shape = this.getShape();
		return (shape != null ? shape.intersects(r) : false);
	}	// ShapeData::intersects
}	// end of class

// end of ShapeData.java
