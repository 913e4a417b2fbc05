/*
 * Holds a time-of-day value as a specialisation of TimestampData, tied to a DateFormatType. Each
 * millisecond value given to the long constructor or to setTime first goes through initTime with
 * the type. It writes itself to JDBC as a SQL TIME or as SQL NULL. It maps interval bounds onto
 * clock time before handing interpolation to the superclass, so ranges that cross midnight stay
 * ordered.
 */
package com.nortatix.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

public class TimeData extends TimestampData
{
  // ============================================================
  public TimeData()
  { super(TimeType.DEFAULT);
  }				// constructor


  public TimeData(TimeData copy, boolean deep)
  { super(copy, deep);
  }				// constructor


  public TimeData(DateFormatType type)
  { super(type);
  }				// constructor


  /**
   * A null Date is passed on as Long.MIN_VALUE, the value that TimeType.stringValue shows as an
   * empty string.
   */
  public TimeData(DateFormatType type, Date time)
  { this(type, time != null ? time.getTime() : Long.MIN_VALUE);
  }				// constructor


  public TimeData(DateFormatType type, long time)
  { super(type, initTime(type, time));
  }				// constructor


  public TimeData(DateFormatType type, String text, ParsePosition status)
      throws InvalidDataException
  { super(type);
    setValue(text, status);
  }				// constructor


  // ============================================================
  public void toStatement(PreparedStatement statement, int position)
      throws SQLException
  { if (!isNull())
      statement.setTime(position, new Time(getTime()));
    else
      statement.setNull(position, Types.TIME);
  }				// toStatement


  // ============================================================
  public void setTime(long time)
  { super.setTime(initTime(M_type, time));
  }				// setTime


  // ============================================================
  public double deinterpolate(DataValue lwb, DataValue upb)
      throws InvalidDataException
  { try
    { Calendar lwbCalendar= M_type.createCalendar((Date)lwb);
      Calendar upbCalendar= M_type.createCalendar((Date)upb);

      // Clearing the date fields leaves only the time of day, so bounds taken on different days
      // compare by clock time alone.
      M_type.strip(lwbCalendar);
      M_type.strip(upbCalendar);
      Date lwbDate= lwbCalendar.getTime();
      Date upbDate= upbCalendar.getTime();

      long lt= lwbDate.getTime();
      long ut= upbDate.getTime();
      // An upper bound before the lower one means the range wraps past midnight: lower 22:00 and
      // upper 02:00 become 22:00 and 02:00 on the next day, a four-hour span.
      if (ut < lt)
	upbCalendar.add(Calendar.DAY_OF_MONTH, 1);
      lwb= new TimestampData(M_type, lwbCalendar.getTime());
      upb= new TimestampData(M_type, upbCalendar.getTime());
    }
    catch (Exception fail)
    { throw new InvalidDataException("TimeData:"+
				     "deinterpolate:"+
				     "Deinterpolation of '"+this+
				     "' with respect to range ["+
				     lwb+","+upb+"] failed:"+
				     Strings.toString(fail));
    }
    // Bounds that cannot be read as dates surface above as InvalidDataException naming this value
    // and the range.
    return super.deinterpolate(lwb, upb);
  }				// deinterpolate


  public Dupable dup()
  { return new TimeData(this, true);
  }				// dup
}				// class TimeData
