package com.nortatix.graphics;

import com.nortatix.data.InvalidDataException;

import java.awt.Shape;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*****************************************************************************
 * <p>A serializable path that reads and writes the XML (SVG) path syntax,
 * e.g. <tt>M-5 -5L5 5z</tt>. Upper-case commands are absolute, lower-case
 * ones relative; M, L, H, V, C, S, Q, T and Z are understood. toString
 * writes M, L, Q, C and z only, and parses back to the same path.
 ****************************************************************************/
public class BetterPath extends Path2D.Float
{
	// Data.
	/**
	 * Separators (spaces, commas) and then one command letter or one number.
	 */
	private static final Pattern	TOKEN				= Pattern.compile(
																			"[\\s,]*([A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)?");
	private static final String		COMMANDS		= "ZHVMLTSQC";
	private static final int[]		ARGUMENTS		= { 0, 1, 1, 2, 2, 2, 4, 4, 6 };
	/**
	 * Points per PathIterator segment type, indexed by SEG_MOVETO .. SEG_CLOSE.
	 */
	private static final int[]		POINTS			= { 1, 1, 2, 3, 0 };
	private static final String		SEGMENTS		= "MLQCz";

	// Constructors.
	public BetterPath(Shape shape)
	{
		super(shape);
	}

	/**
	 * Parses path data from the status index (or the start) to the end of the string, and moves
	 * status to the end.
	 */
	public BetterPath(String path, ParsePosition status) throws InvalidDataException
	{
		int at							= (status != null) ? status.getIndex() : 0;
		List tokens					= new ArrayList();
		Matcher matcher			= TOKEN.matcher(path);
		while (at < path.length())
		{
			matcher.region(at, path.length());
			matcher.lookingAt();
			if (matcher.group(1) == null && matcher.end() < path.length())
				throw new InvalidDataException("BetterPath: Invalid path data at " + matcher.end() + ": " + path);
			if (matcher.group(1) != null)
				tokens.add(matcher.group(1));
			at								= matcher.end();
		}
		if (status != null)
			status.setIndex(path.length());
		float x = 0, y = 0, startX = 0, startY = 0, controlX = 0, controlY = 0;
		char command				= 0;
		char last						= 0;
		try
		{
			for (int i = 0; i < tokens.size();)
			{
				String token		= (String)tokens.get(i);
				if (Character.isLetter(token.charAt(0)))
				{
					command				= token.charAt(0);
					i++;
				}
				else if (command == 0 || command == 'z' || command == 'Z')
					throw new InvalidDataException("BetterPath: Command expected before '" + token + "': " + path);
				char upper			= Character.toUpperCase(command);
				int k						= COMMANDS.indexOf(upper);
				if (k < 0)
					throw new InvalidDataException("BetterPath: Unsupported command '" + command + "': " + path);
				float[] v				= new float[ARGUMENTS[k]];
				for (int n = 0; n < v.length; n++, i++)
				{
					if (i >= tokens.size() || Character.isLetter(((String)tokens.get(i)).charAt(0)))
						throw new InvalidDataException("BetterPath: Too few numbers for '" + command + "': " + path);
					v[n]					= java.lang.Float.parseFloat((String)tokens.get(i));
				}
				// Relative commands add the current point.
				float dx				= (command == upper) ? 0 : x;
				float dy				= (command == upper) ? 0 : y;
				switch (upper)
				{
					case 'M' :
						moveTo(x = dx + v[0], y = dy + v[1]);
						startX				= x;
						startY				= y;
						// Further pairs after a moveto are lineto.
						command				= (command == upper) ? 'L' : 'l';
						break;
					case 'L' :
						lineTo(x = dx + v[0], y = dy + v[1]);
						break;
					case 'H' :
						lineTo(x = dx + v[0], y);
						break;
					case 'V' :
						lineTo(x, y = dy + v[0]);
						break;
					case 'C' :
						curveTo(dx + v[0], dy + v[1], controlX = dx + v[2], controlY = dy + v[3], x = dx + v[4], y = dy + v[5]);
						break;
					case 'S' :
						// The first control point reflects the previous curve's second one.
						float sx			= ("CS".indexOf(Character.toUpperCase(last)) >= 0) ? 2 * x - controlX : x;
						float sy			= ("CS".indexOf(Character.toUpperCase(last)) >= 0) ? 2 * y - controlY : y;
						curveTo(sx, sy, controlX = dx + v[0], controlY = dy + v[1], x = dx + v[2], y = dy + v[3]);
						break;
					case 'Q' :
						quadTo(controlX = dx + v[0], controlY = dy + v[1], x = dx + v[2], y = dy + v[3]);
						break;
					case 'T' :
						boolean smooth	= "QT".indexOf(Character.toUpperCase(last)) >= 0;
						controlX			= smooth ? 2 * x - controlX : x;
						controlY			= smooth ? 2 * y - controlY : y;
						quadTo(controlX, controlY, x = dx + v[0], y = dy + v[1]);
						break;
					default :
						closePath();
						x							= startX;
						y							= startY;
				}
				last						= upper;
			}
		}
		catch (IllegalPathStateException ipse)
		{
			// A path that does not start with a moveto.
			throw new InvalidDataException("BetterPath: " + ipse.getMessage() + ": " + path);
		}
	}

	// Methods.
	/**
	 * Number of points a PathIterator segment of the given type carries (0 to 3).
	 */
	public static int points(int segmentType)
	{
		return POINTS[segmentType];
	}

	/**
	 * Writes the path as commands with space-separated coordinates, e.g. M-5.0 -5.0L5.0 5.0z.
	 */
	public String toString()
	{
		StringBuffer buffer		= new StringBuffer();
		float[] coords				= new float[6];
		for (PathIterator i = getPathIterator(null); !i.isDone(); i.next())
		{
			int type						= i.currentSegment(coords);
			buffer.append(SEGMENTS.charAt(type));
			for (int n = 0; n < points(type) * 2; n++)
				buffer.append(n == 0 ? "" : " ").append(coords[n]);
		}
		return buffer.toString();
	}
}
