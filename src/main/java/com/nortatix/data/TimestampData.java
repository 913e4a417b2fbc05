package com.nortatix.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.text.stream.XMLUnicodeEncoder;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Data representation of a date and time data type (Java timestamp).
 */
public class TimestampData extends Date implements DataValue<Date>
{
	/**
	 * Not a time constant.
	 */
	public static final long NaT = Long.MIN_VALUE;

	/**
	 * Time format for this date value.
	 */
	protected DateFormatType M_type;

	/**
	 * Empty constructor.  Uses the default timestamp type
	 * and the current time.
	 */
	public TimestampData()
	{
		// Builds only the type; the implicit Date() super call sets the current time.
		this( TimestampType.DEFAULT );
	}

	/**
	 * Duplicates the value and type parameters.  The deep duplication
	 * parameter is satisfied for the type.
	 *
	 * @param dv the value for this data (may be <code>null</code>).
	 * @param deep <code>true</code> if the type should be duplicated
	 * 			deeply (where possible), <code>false</code> for a shallow
	 *			copy.  Immutable data can always be a shallow copy.
	 */
	public TimestampData( TimestampData dv, boolean deep )
	{
		// With a null source the value is the current time and the type is null.
		super( dv != null ? dv.getTime() : new Date().getTime() );
		// The type is duplicated only when it exists and deep is requested; otherwise the copy
		// shares the source's type object.
		M_type = dv != null ? 
					dv.M_type != null && deep ? (DateFormatType)dv.M_type.dup() :
					dv.M_type 
				:
					null;
	}

	/**
	 * Sets the date from a normal Java date value.
	 *
	 * @param date the date for this data
	 */
	public TimestampData( Date date )
	{
		// A null date becomes NaT, which isNull() then reports as null.
		this( date != null ? date.getTime() : TimestampData.NaT );
	}
	/**
	 * Sets the time (in milliseconds) from a normal Java date value.
	 *
	 * @param date the date for this data
	 */
	public TimestampData( long date )
	{
		this( TimestampType.DEFAULT, date );
	}

	/**
	 * Constructor with a type specified in {@link DateFormatType} format.
	 * The value is the current time.  See {@link #setValue}.
	 *
	 * @param type the best shared type for the value
	 */
	public TimestampData( DateFormatType type )
	{
		// The implicit Date() super call leaves the value at the current time.
		M_type = type;
	}
	/**
	 * Constructor with a type specified in {@link DateFormatType} format,
	 * and a Java date value.
	 *
	 * @param type the best shared type for the value
	 * @param date the date for this data
	 */
	public TimestampData( DateFormatType type, Date date )
	{
		this( type, date != null ? date.getTime() : NaT );
	}
	/**
	 * Constructor with a type specified in {@link DateFormatType} format,
	 * and an initial time date value.
	 *
	 * @param type the best shared type for the value
	 * @param date the date for this data
	 */
	public TimestampData( DateFormatType type, long date )
	{
		// The time is stored as given; no stripping by the type is applied here.
		super( date );
		M_type = type;
	}
	/**
	 * Constructor with a type specified in {@link DateFormatType} format,
	 * and an initial text date value.  Uses the DateFormatType method
	 * {@link DateFormatType#dateValue} to provide the date-parsing
	 * functionality.
	 *
	 * @param type the best shared type for the value
	 * @param value an initial, parseable value for this data
	 * @param pos the parse position where parsing is occurring
	 *				(see {@link java.text.DateFormat#parse})
	 */
	public TimestampData( DateFormatType type, String value, ParsePosition pos )
		throws InvalidDataException
	{
		// The type must be non-null, since its parser supplies the time.
		super( type.dateValue(value, pos).getTime() );
		M_type = type;
	}

	/**
	 * Compares this data value to another.
	 *
	 * @param dv a data value
	 * @return the value <code>0</code> if this date is equal to the date
	 *			argument; a value less than <code>0</code> if this date instance
	 *			is before the date argument; and a value greater than
	 *			<code>0</code> if this date instance is after the date argument.
	 */
	public int compareTo( Date dv )
	{
		// NaT is Long.MIN_VALUE, so null timestamps sort before every real time.
		return compareTo( this, dv );
	}

	/**
	 * Returns the type information for this value.
	 * 
	 * @return the type information for the data
	 */
	public Type getType()
		throws InvalidDataException
	{
		return M_type;
	}

	/**
	 * Returns <code>true</code> if the timestamp is uninitialized.
	 *
	 * @return <code>true</code> if not a time, <code>false</code> otherwise
	 */
	public boolean isNull()
	{
		// A real time of exactly Long.MIN_VALUE milliseconds cannot be told apart from null.
		return getTime() == TimestampData.NaT;
	}

	public DataValue abs()
		throws InvalidDataException
	{
		// The null guard also matters because -Long.MIN_VALUE overflows back to Long.MIN_VALUE.
		if ( isNull()==true ) return (DataValue)dup();

		long dv = getTime();
		// Times before the epoch flip sign, so -1000 becomes 1000.
		return new TimestampData(M_type,dv < 0 ? -dv : dv);
	}
	public DataValue add( DataValue dv )
		throws InvalidDataException
	{
		if (dv instanceof CalendarData) {
			CalendarData dt = (CalendarData)dv;
			Calendar c = createCalendar();
			Calendar r = dt.getCalendar();
			CalendarFields.add(c, r);
			return M_type.toData(c);
		}
		else if (dv instanceof CalendarFieldData) {
			CalendarFieldData fd = (CalendarFieldData)dv;
			CalendarField f = fd.getField();
			Calendar c = createCalendar();
			// Calendar.add carries into larger fields, so adding 13 months moves the year forward
			// by one.
			c.add(f.getCode(), f.getValue());
			return M_type.toData(c);
		}
		else if (dv instanceof Date) {
			Type tt = dv.getType();
			if ( dv.isNull() ) {
				return (DataValue)dup();
			}
			// An absolute moment replaces this value instead of being added to it.
			else if (tt instanceof MomentType) {
				return M_type.toData(dv);
			}
			else if (tt instanceof DateFormatType) {
				DateFormatType tdt = (DateFormatType)tt;
				Calendar c = createCalendar();
				// The operand's calendar is built with its own type, so its zone and locale apply
				// to its fields.
				Calendar t = tdt.createCalendar((Date)dv);
				CalendarFields.add(c, t);
				return M_type.toData(c);
			}
			else {
				throw new InvalidDataException(
					"TimestampData:add:Value '" + 
					dv + "' type '" + 
					tt + "' is not a DateFormatType"
				);
			}
		}
		else if (dv == null || dv.isNull()) {
			return (DataValue)dup();
		}
		else {
			throw new InvalidDataException(
				"TimestampData:add:Unable to add '" + 
				dv + "' to '" + 
				this + "'"
			);
		}
	}

	public DataValue ceil( DataValue dv )
		throws InvalidDataException
	{
		// A null value stays null, whatever the precision.
		if ( isNull()==true ) return (DataValue)dup();

		if (dv instanceof CalendarData) {
			CalendarData dt = (CalendarData)dv;
			Calendar c = createCalendar();
			CalendarFields.ceil(c, dt.getCalendar());
			return M_type.toData(c);
		}
		else if (dv instanceof CalendarFieldData) {
			CalendarFieldData fd = (CalendarFieldData)dv;
			CalendarField f = fd.getField();
			Calendar c = createCalendar();
			CalendarFields.ceil(c, f);
			return M_type.toData(c);
		}
		else if (dv instanceof DateData) {
			DateData dd = (DateData)dv;
			Calendar c = createCalendar();
			// The DateData precision is read through this value's type, not the operand's.
			CalendarFields.ceil(c, M_type.createCalendar(dd));
			return M_type.toData(c);
		}
		else if (dv instanceof Date) {
			// Other dates act as a precision in milliseconds; see ceil(Date).
			return ceil((Date)dv);
		}
		else {
			throw new InvalidDataException(
				"TimestampData:ceil:Unable to use '" + 
				dv + "' as precision"
			);
		}
	}

	/**
	 * Returns where this time lies in [min, max]: min=1000, max=3000, this=2000 gives 0.5. Times
	 * outside the range give values below 0 or above 1.
	 */
	public double deinterpolate(
		DataValue min,
		DataValue max
	)
		throws InvalidDataException
	{
		try {
			long k = getTime();
			long i = ((Date)min).getTime();
			long x = ((Date)max).getTime();
			// Equal bounds return NaN instead of dividing by zero.
			if ( i==x ) return Double.NaN; 
			return (double)(k - i) / (double)(x - i);
		}
		catch (Exception e) {
			throw new InvalidDataException(
				"TimestampData:deinterpolate:Deinterpolation of '" +
				this + "' with respect to range [" +
				min + "," + max + "] failed:" +
				Strings.toString(e)
			);
		}
	}

	/**
	 * Divides this value by a number.
	 * Since dates have strict precision, this will 
	 * allow the value to move to a smaller interval
	 * defined by the type.  Probably only useful
	 * for averages.
	 */
	public DataValue div( DataValue dv )
		throws InvalidDataException
	{
		if (!(dv instanceof Number)) {
			throw new InvalidDataException(
				"Dividing TimestampData with not a number: " + dv
			);
		}
		else if (dv.equals(dv.getType().zero())==true) {
			throw new InvalidDataException(
				"Division by zero."
			);
		}
		else {
			TimestampData dt = (TimestampData)dup();
			// The double result is truncated toward zero, so 1001 / 2 gives 500.
			dt.setTime((long)( (double)getTime() / ((Number)dv).doubleValue() ));
			return dt;
		}
	}

	public DataValue floor( DataValue dv )
		throws InvalidDataException
	{
		// A null value stays null, whatever the precision.
		if ( isNull()==true ) return (DataValue)dup();

		if (dv instanceof CalendarData) {
			CalendarData dt = (CalendarData)dv;
			Calendar c = createCalendar();
			CalendarFields.floor(c, dt.getCalendar());
			return M_type.toData(c);
		}
		else if (dv instanceof CalendarFieldData) {
			CalendarFieldData fd = (CalendarFieldData)dv;
			Calendar c = createCalendar();
			CalendarFields.floor(c, fd.getField());
			return M_type.toData(c);
		}
		else if (dv instanceof DateData) {
			DateData dd = (DateData)dv;
			Calendar c = createCalendar();
			CalendarFields.floor(c, M_type.createCalendar(dd));
			return M_type.toData(c);
		}
		else if (dv instanceof Date) {
			return floor((Date)dv);
		}
		else {
			throw new InvalidDataException(
				"TimestampData:floor:Unable to use '" + 
				dv + "' as precision"
			);
		}
	}

	public String getFormat()
	{
		// The format is picked by which calendar fields this value holds, using the type's locale
		// and zone at the default style.
		Calendar c = createCalendar();
		CalendarFields cf = new CalendarFields(c);
		Locale loc = M_type.getLocale();
		TimeZone tz = M_type.getTimeZone();

		Type t = null;
		if (cf.isDate()==true) {
			t = new DateType(null, null, null, loc, null, null, DateFormat.DEFAULT, tz);
		}
		else if (cf.isTime()==true) {
			t = new TimeType(null, null, null, loc, null, null, DateFormat.DEFAULT, tz);
		}
		else {
			t = new TimestampType(null, null, null, loc, null, null, DateFormat.DEFAULT, tz);
		}

		return t.getFormat();
	}

	public DataValue interpolate( double frac, DataValue range )
		throws InvalidDataException
	{
		try {
			long i = getTime();
			// The range must be a TimestampData; any other value fails the cast and is reported as
			// InvalidDataException.
			long x = ((TimestampData)range).getTime();
			// Adding 0.5 before truncating rounds half up for non-negative results: 1000 to 2000
			// at frac 0.25 gives 1250.5, which becomes 1250.
			Date date = new Date(
				(long)( (double)i + (double)(x - i) * frac + 0.5)
			);
			return M_type.toData(date);
		}
		catch (Exception e) {
			throw new InvalidDataException(
				"TimestampData:interpolate:Interpolation of '" +
				frac + "' with respect to range [" +
				this + "," + range + "] failed:" + 
				Strings.toString(e)
			);
		}
	}

	public DataValue max( DataValue data )
		throws InvalidDataException
	{
		// A null argument leaves this value as the maximum.
		if ( Type.isNull( data ) )  return this;
			
		if ( !(data instanceof Date) ) {
			throw new InvalidDataException(
				"TimestampData:max:'" + data + "' is not a date"
			);
		}
		// On a tie this value is returned.
		return getTime() >= ((Date)data).getTime() ? this : data;
	}
	public DataValue min( DataValue data )
		throws InvalidDataException
	{
		if  (  data == null || data.isNull() )  return this;
		
		if ( !(data instanceof Date) ) {
			throw new InvalidDataException(
				"TimestampData:min:'" + data + "' is not a date"
			);
		}
		// On a tie this value is returned.
		return getTime() <= ((Date)data).getTime() ? this : data;
	}

	/**
	 * Multiplies this value by a number.
	 * Since dates have strict precision, this will 
	 * allow the value to move to a larger interval
	 * defined by the type.  Probably only useful
	 * for averages.
	 */
	public DataValue mul( DataValue dv )
		throws InvalidDataException
	{
		if (!(dv instanceof Number)) {
			throw new InvalidDataException(
				"Multiplying TimestampData with not a number: " + dv
			);
		}
		else {
			TimestampData dt = (TimestampData)dup();
			// The double product is truncated toward zero: 1500 * 2 gives 3000.
			dt.setTime((long)( (double)getTime() * ((Number)dv).doubleValue() ));
			return dt;
		}
	}
	public DataValue negate()
		throws InvalidDataException
	{
		// The guard keeps NaT from being negated, since -Long.MIN_VALUE is Long.MIN_VALUE again.
		if ( isNull()==true ) return (DataValue)dup();
		long dv = getTime();
		return new TimestampData(M_type,-dv);
	}
	public void setValue( String value, ParsePosition pp )
		throws InvalidDataException
	{
		// A null parse result becomes NaT through setTime(Date).
		setTime(M_type.dateValue(value, pp));
	}

	public DataValue sub( DataValue dv )
		throws InvalidDataException
	{
		if (dv instanceof CalendarData) {
			CalendarData dt = (CalendarData)dv;
			Calendar c = createCalendar();
			Calendar r = dt.getCalendar();
			CalendarFields.sub(c, r);
			return M_type.toData(c);
		}
		else if (dv instanceof CalendarFieldData) {
			CalendarFieldData fd = (CalendarFieldData)dv;
			CalendarField f = fd.getField();
			Calendar c = createCalendar();
			// The field amount is negated and added, so larger fields carry the same way they do
			// in add.
			c.add(f.getCode(), -f.getValue());
			return M_type.toData(c);
		}
		else if (dv instanceof Date) {
			if ( dv.isNull() ) {
				return (DataValue)dup();
			}
			else if ( dv.getType() instanceof MomentType ){
				// An absolute moment replaces this value instead of being subtracted.
				return M_type.toData(dv);
			}
			else {
				Date date = (Date)dv;
				// Yields a millisecond span: 5000 minus 2000 gives 3000.
				long dt = getTime() - date.getTime();
				return M_type.toData(dt);
			}
		}
		else if (dv == null || dv.isNull()) {
			return (DataValue)dup();
		}
		else {
			throw new InvalidDataException(
				"TimestampData:sub:Unable to substract '" + 
				dv + "' from '" + 
				this + "'"
			);
		}
	}

	/**
	 * Sets the value as a parameter on a prepared statement.  By default,
	 * setting the parameter to a null value will set the parameter as
	 * a <code>null</code> timestamp value.
	 *
	 * @param statement the prepared statement
	 * @param position position for this parameter
	 *
	 * @throws SQLException if some error occurs setting the parameter
	 */
	public void toStatement( PreparedStatement statement, int position )
			throws SQLException
	{
		// NaT is written as an SQL NULL of type TIMESTAMP.
		if ( isNull() == false )
			{  statement.setTimestamp( position, new Timestamp( getTime() ) ); }
		else
			{  statement.setNull( position, Types.TIMESTAMP ); }
	}

	/**
	 * Returns the XML representation for this value.
	 * See {@link XMLUnicodeEncoder#encode(String,boolean)}.
	 */
	public String toXML()
	{
		return XMLUnicodeEncoder.encode(toString(), false);
	}

	/**
	 * Derives a step unit from a template. A field template steps to the neighbouring field when
	 * its amount is already 1, and otherwise resets the amount to 1.
	 */
	public DataValue unit(
		DataValue tmpl,
		double stretch
	)
		throws InvalidDataException
	{
		if (tmpl instanceof CalendarFieldData) {
			CalendarFieldData fd = (CalendarFieldData)tmpl;
			CalendarField cf = fd.getField();
			// The template is copied before it is changed, so the caller's object is left as it
			// was.
			fd = (CalendarFieldData)fd.dup();
			if (cf.getValue() == 1) {
				fd.setField(
					new CalendarField(
						CalendarFields.prev(cf.getCode()),
						1
					)
				);
			}
			else {
				fd.setValue(1);
			}
			return fd;
		}
		else if (tmpl instanceof TimestampData) {
			TimestampData ts = (TimestampData)tmpl;
			Calendar f = createCalendar();
			Calendar t = ts.createCalendar();
			CalendarFields cf = new CalendarFields();
			// The first field, largest first, where the two calendars differ sets the unit.
			Iterator i = cf.iterator(false);  // big to small
			while (i.hasNext()==true) {
				int c = ((Integer)i.next()).intValue();
				int d = f.get(c) - t.get(c);
				if (d < 0) d = - d;
				if (d > 0) {
					// A difference of one in a field moves the unit to the neighbouring field,
					// sized by the template's maximum for that field.
					if (d == 1) {
						c = CalendarFields.prev(c);
						d = t.getMaximum(c);
					}
					CalendarField cd = new CalendarField(c, d);
					cd = cd.normalize();
					return new CalendarFieldData(null, cd);
				}
			}
			// Identical calendars fall back to one unit of the last field.
			CalendarField cd = new CalendarField(cf.getLast(), 1);
			return new CalendarFieldData(null, cd);
		}
		else {
			throw new InvalidDataException(
				"TimestampData:unit:Unsupported data value type:" + tmpl
			);
		}
	}

	/**
	 * Returns a duplicate of this object.
	 * To duplicate the type field, the duplication
	 * method is deep.
	 *
	 * @return a duplicate of this object
	 */
	public Dupable dup()
	{
		return new TimestampData(this, true);
	}

	/**
	 * Prints the the timestamp data as a string.
	 */
	public String toString()
	{
		// The type does the formatting, so it must be non-null.
		return M_type.stringValue(this);
	}
	
	// Utility methods
	///////////////////////

	/**
	 * Initialization of a time date with a type.
	 * The date is "stripped" with respect to its type.
	 *
	 * @param type calendar manipulation for the value
	 * @param date the initial time date (in milliseconds)
	 * @return the stripped date 
	 */
	protected static long initTime( DateFormatType type, long date )
	{
		// NaT passes through unchanged; no calendar is built for it.
		if ( date == NaT )
			{  return NaT; }
		else
			{ 
				Date jdate = new Date(date);
				Calendar c = type.createCalendar( jdate );
				type.strip(c);
				return c.getTime().getTime();
			}
	}

	/**
	 * Ceiling of this value with respect to some precision.
	 * Ceiling means rounding up so that the value is
	 * always the next higher (about) the precision level.
	 *
	 * @param dv the data value to use for the precision 
	 * @return a ceilinged data value
	 */
	public DataValue ceil( Date dv )
		throws InvalidDataException
	{
		long time = dv.getTime();
		// The precision is in milliseconds: 2500 with 1000 gives 3000. A zero precision produces
		// NaN, which the cast turns into 0.
		return M_type.toData( (long)(Math.ceil( (double)getTime() / (double)time ) * time) );
	}

	/**
	 * Return a calendar that represents this datetime data value.
	 * Should be used by all behavior methods in this class that
	 * need to create a calendar.  Calendars are a good way to
	 * manipulate date components (such as hour, second, etc).
	 *
	 * @return a calendar reflecting this value
	 */
	public Calendar createCalendar()
	{
		return M_type.createCalendar(this);
	}

	/**
	 * Compares this date to another as in {@link #compareTo}.
	 */
	public static int compareTo( Date data, Object dv )
	{
		// A non-Date argument throws ClassCastException, and the result is always -1, 0 or 1.
		Date date = (Date)dv;
		
		long my = data.getTime();
		long you = date.getTime();
		if ( my < you ) return -1;

		if ( my > you ) return 1;

		return 0;
	}
	/**
	 * Floor of this value with respect to some precision.
	 * Floor means rounding down so that the value is
	 * always the next lower (about) the precision level.
	 *
	 * @param dv the data value to use for the precision 
	 * @return a floored data value
	 */
	public DataValue floor( Date dv )
		throws InvalidDataException
	{
		long time = dv.getTime();
		// Rounds toward negative infinity: 2500 with 1000 gives 2000, and -2500 gives -3000.
		return M_type.toData( (long)(Math.floor( (double)getTime() / (double)time ) * time) );
	}

	/**
	 * Sets the time of this date to a new value.
	 * If the specified date has a type, it
	 * is ignored.
	 *
	 * @param date the new date and time for this data
	 */
	public void setTime( Date date )
	{
		// A null date stores NaT, marking this value as null.
		setTime(date != null ? date.getTime() : NaT);
	}
}
