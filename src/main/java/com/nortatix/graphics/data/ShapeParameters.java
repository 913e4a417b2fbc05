/*
 * Turns a dash-separated parameter string, or a raw path string, into a shape description, and
 * turns that description into a java.awt Shape. parse and parsePath fill the fields, and
 * setParameters fills them from an existing Shape instead. toShape lays the own fields over
 * defaults looked up by name, then rotates and scales the path, using a built-in circle when there
 * is no path. toData wraps that result in ShapeData or TransformedShapeData for a given type, and
 * readResolve applies toData when the object is deserialized. M_creationString holds the text the
 * object came from; toString returns it and toData copies it onto the wrapper.
 */
package com.nortatix.graphics.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.Deinterpolator;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.graphics.BetterPath;
import com.nortatix.graphics.ParameterConstants;
import com.nortatix.text.stream.XMLUnicodeDecoder;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.text.ParsePosition;

/*****************************************************************************
 * <p>The ShapeParameters class describes how to modify an existing Shape
 * to achieve a new shape.
 ****************************************************************************/
public class ShapeParameters
	implements ParameterConstants,
						 Serializable
{
	// Data.
	private static GeneralPath CIRCLE 			= new GeneralPath();
	// Bezier control point offset for a circle of radius 5.
	private static final float C	= 2.7614238F;
	/**
	 * These constants are positions in KEYWORDS and the values INDEX returns, so their order must
	 * match that array; parse also uses them as its pending-keyword state, with -1 meaning none.
	 */
	public static final int			ANGLE						= 0;
	public static final int			ANGLEFROM				= 1;
	public static final int			ANGLEKEY				= 2;
	public static final int			ANGLEMAX				= 3;
	public static final int			ANGLEMIN				= 4;
	public static final int			ANGLETO					= 5;
	public static final int			NAME						= 6;
	public static final int			PATH						= 7;
	public static final int			SCALE						= 8;
	public static final int			SCALEFROM				= 9;
	public static final int			SCALEKEY				= 10;
	public static final int			SCALEMAX				= 11;
	public static final int			SCALEMIN				= 12;
	public static final int			SCALETO					= 13;
	public static final int			SVG							= 14;
	private static final String[]	KEYWORDS		= {
																							"angle",
																							"angleFrom",
																							"angleKey",
																							"angleMax",
																							"angleMin",
																							"angleTo",
																							"name",
																							"path",
																							"scale",
																							"scaleFrom",
																							"scaleKey",
																							"scaleMax",
																							"scaleMin",
																							"scaleTo",
																							"svg"
																						};
	/**
	 * parse looks up lowercased tokens here; a token that is not found throws NotFoundException,
	 * and parse then reads it as a scale or a name.
	 */
	private static final Index		INDEX				= new Index(KEYWORDS, 0);
	/**
	 * Min and max are kept as raw text and only handed to Deinterpolator in toData, while from, to
	 * and key values are parsed to Float when read.
	 */
	private String								M_angleMax;
	private String								M_angleMin;
	private Float								M_angle;
	private Float								M_angleFrom;
	private Float								M_angleKey;
	private Float								M_angleTo;
	private BetterPath						M_path;
	private String								M_name;
	private Float				 					M_scale;
	private Float								M_scaleFrom;
	private Float								M_scaleKey;
	private String								M_scaleMax;
	private String								M_scaleMin;
	private Float								M_scaleTo;
	/**
	 * Set only by setParameters from a ShapeData; readResolve passes it to toData, where null
	 * means the bare shape is returned unwrapped.
	 */
	private ShapeType							M_type;
	private String								M_creationString;
	/**
	 * An instance flag fixed at false that gates the stderr tracing below.
	 */
	private boolean 							DEBUG		= false;

	// Constructors.
	public ShapeParameters() {}
	public ShapeParameters(Shape shape)
	{
		setParameters(shape);
	}
	public ShapeParameters(String shapePath,String shapeName) throws InvalidDataException
	{
		parsePath(shapePath,shapeName);
	}
	/**
	 * status may be null to start at index 0; after the call its index sits at the first space
	 * after the start, or at the end of the text.
	 */
	public ShapeParameters(String parameters,ParsePosition status ) throws InvalidDataException
	{
		parse(parameters, status);
	}
	/**
	 * No creation string is set here, so toString builds its text from these four values.
	 */
	public ShapeParameters(String name, Float angle, Float scale, BetterPath path)
	{
		M_name = name;
		M_angle = angle;
		M_scale = scale;
		M_path = path;
	}

	/**
	 * Builds a circle of radius 5 centred on the origin from four cubic quarter arcs, with C about
	 * 0.5523 times the radius as the control offset.
	 */
	static
	{
		CIRCLE.moveTo(-5f,0f);
		CIRCLE.curveTo(-5f,C,-C,5f,0f,5f);
		CIRCLE.curveTo(C,5f,5f,C,5f,0f);
		CIRCLE.curveTo(5f,-C,C,-5f,0f,-5f);
		CIRCLE.curveTo(-C,-5f,-5f,-C,-5f,0f);
	}

	// Methods.
	public String toString()
	{
		// Without a creation string the text is rebuilt from name, angle, scale and path only,
		// skipping nulls; name "leaf" with angle 1.5 gives "name-leaf-angle-1.5".
		if (M_creationString != null)
			return M_creationString;
		StringBuffer buffer 		= new StringBuffer();
		String space						= "";
		if (M_name != null)
		{
			buffer.append(KEYWORDS[NAME] + "-" + M_name);
			space				= "-";
		}
		if (M_angle != null)
		{
			buffer.append(space + KEYWORDS[ANGLE] + "-" + M_angle);
			space				= "-";
		}
		if (M_scale != null)
		{
			buffer.append(space + KEYWORDS[SCALE] + "-" + M_scale);
			space				= "-";
		}
		if (M_path != null)
			buffer.append(space + KEYWORDS[PATH] + "-" + M_path);
		return buffer.toString();
	}

	public Float getAngle()
	{
		return M_angle;
	}

	public String getName()
	{
		return M_name;
	}

	public BetterPath getPath()
	{
		return M_path;
	}

	public Float getScale()
	{
		return M_scale;
	}

	/**
	 * Trace of "leaf-scale-2 x": to is 12, "leaf" is neither keyword nor number so it becomes the
	 * name, "scale" sets mark, and "2" sets the scale; " x" is left for the caller.
	 */
	public void parse(String parameters, ParsePosition status ) throws InvalidDataException
	{
		if (parameters == null)
			throw new NullDataException("ShapeParameters: parse: Invalid null parameters.");
		if (DEBUG)
			System.err.println("ShapeParameters: parse: parameters:" + parameters);
		M_creationString = parameters;
		int from			= 0;
		if (status != null)
			from				= status.getIndex(); 
		int mark			= -1;
		// Only text up to the first space is read here, so the caller's ParsePosition can move on
		// to the next item.
		int to				= parameters.indexOf(' ',from);
		if (to < 0)
			to				= parameters.length();
		if (status != null)
			status.setIndex(to);
		while (from < to)
		{
			int index			= parameters.indexOf("-",mark < 0 ? from : from + 1);
			String substr;
			// A dash beyond the first space does not split tokens, so the rest up to the space is
			// taken as the last token.
			if (index < 0 || index > to)
			{
				substr			= parameters.substring(from,to);
				from				= to;
			}
			else
			{
				substr			= parameters.substring(from,index);
				from				= index + 1;
			}
			// Empty tokens from doubled dashes are skipped without clearing mark. A dash right after
			// a keyword starts its value, so angle--1 sets the angle to -1.
			if (substr.length() > 0)
			{
				switch (mark)
				{
					case ANGLE :
					{
						// A value that is not a number throws NumberFormatException from new
						// Float, which leaves parse uncaught.
						M_angle			= new Float(substr);
						mark			= -1;
						break;
					}
					case ANGLEFROM :
					{
						M_angleFrom			= new Float(substr);
						mark				= -1;
						break;
					}
					case ANGLEKEY :
					{
						M_angleKey			= new Float(substr);
						mark				= -1;
						break;
					}
					case ANGLEMAX :
					{
						// Stored as text with no number check.
						M_angleMax			= substr;
						mark					= -1;
						break;
					}
					case ANGLEMIN :
					{
						M_angleMin			= substr;
						mark					= -1;
						break;
					}
					case ANGLETO :
					{
						M_angleTo			= new Float(substr);
						mark				= -1;
						break;
					}
					case NAME :
					{
						M_name			= XMLUnicodeDecoder.decode(substr);
						mark				= -1;
						break;
					}
					case SCALE :
					{
						M_scale			= new Float(substr);
						mark			= -1;
						break;
					}
					case SCALEFROM :
					{
						M_scaleFrom			= new Float(substr);
						mark				= -1;
						break;
					}
					case SCALEKEY :
					{
						M_scaleKey			= new Float(substr);
						mark				= -1;
						break;
					}
					case SCALEMAX :
					{
						M_scaleMax			= substr;
						mark					= -1;
						break;
					}
					case SCALEMIN :
					{
						M_scaleMin			= substr;
						mark					= -1;
						break;
					}
					case SCALETO :
					{
						M_scaleTo			= new Float(substr);
						mark				= -1;
						break;
					}
					default:
					{
						try
						{
							// A token with no keyword pending either names a keyword, whose value
							// follows, or is a bare value: "2" sets the scale and "leaf" sets the
							// name.
							mark						= INDEX.index(substr.toLowerCase());
							if( mark == SVG || mark == PATH )
							{
								// Everything after the svg or path token is path data, including text past
								// the space. The creation string is passed as the name so it
								// survives. Setting from to to ends the loop.
								parsePath( parameters.substring( from ), M_creationString );
								from = to;
							}
							  
						}
						catch (NotFoundException nfe)
						{
							try
							{
								M_scale = new Float(substr);
							}
							catch (NumberFormatException nfe2)
							{
								M_name			= XMLUnicodeDecoder.decode(substr);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only the path and creation string change; a later toString returns shapeName instead of
	 * rebuilding text.
	 */
	public void parsePath(String shapePath,String shapeName) throws InvalidDataException
	{
		if (shapePath == null)
			throw new NullDataException("ShapeParameters: parsePath: Invalid null path.");
		if (DEBUG)
			System.err.println("ShapeParameters: parsePath: calling BetterPath with path:" + shapePath);
		M_creationString = shapeName;
		M_path						= new BetterPath(shapePath,null);
		if (DEBUG)
			System.err.println("ShapeParameters: parsePath: betterpath: " + (M_path == null ? "null" : M_path.toString()));
	}
	
	/**
	 * A ShapeData is unwrapped recursively, so its type and creation string are taken and an inner
	 * ShapeData overwrites them; a null shape leaves every field as it was.
	 */
	public void setParameters(Shape shape)
	{
		if (shape instanceof ShapeData)
		{
			ShapeData shape2	= (ShapeData)shape;
			try
			{
				M_type				= (ShapeType)shape2.getType();
			}
			catch (InvalidDataException ide)
			{
				// The failure is only logged, and M_type keeps its earlier value.
				System.err.println("ShapeParameters:setParameters:Warning! Shape getType failed!");
			}
			M_creationString				= shape2.getCreationString();
			setParameters(shape2.getShape());
		} else if (shape instanceof BetterPath)
			M_path				= (BetterPath)shape;
		else if (shape != null)
			M_path				= new BetterPath(shape);
	}

	/**
	 * Without a type the transformed shape is returned as is; with one it is wrapped for that
	 * type.
	 */
	public Shape toData(ShapeType type)
	{
		Shape result						= toShape();
		if (type != null)
		{
			Deinterpolator angleDeinterpolator		= null;
			// A Deinterpolator is made only when min, max, from and to are all set; if either
			// exists the shape becomes TransformedShapeData, and the key values are passed even
			// when null.
			if (M_angleMin != null && M_angleMax != null	&& M_angleFrom != null
					&& M_angleTo != null)
				angleDeinterpolator	= new Deinterpolator(M_angleMin,M_angleMax,
																						M_angleFrom.doubleValue(),M_angleTo.doubleValue());
			Deinterpolator scaleDeinterpolator		= null;
			if (M_scaleMin != null && M_scaleMax != null	&& M_scaleFrom != null
					&& M_scaleTo != null)
				scaleDeinterpolator	= new Deinterpolator(M_scaleMin,M_scaleMax,
																						M_scaleFrom.doubleValue(),M_scaleTo.doubleValue());
			if (angleDeinterpolator == null  &&  scaleDeinterpolator == null)
			{
				ShapeData data			= new ShapeData(type,result);
				result					= data;
			}
			else
			{
				TransformedShapeData data	= new TransformedShapeData(type,result,M_angleKey,
									M_scaleKey,angleDeinterpolator,scaleDeinterpolator);
				result						= data;
			}
		}
		if (result instanceof ShapeData && M_creationString != null)
			((ShapeData)result).setCreationString(M_creationString);
		return result;
	}

	/**
	 * Dispatch on the argument: null throws, a ShapeParameters converts itself, a Shape is wrapped
	 * unchanged, and any other object's toString is parsed from index 0 and then converted.
	 */
	public static Shape toData(ShapeType type,Object object) throws InvalidDataException
	{
		if (object == null)
			throw new NullDataException("ShapeType:toData");
		else if (object instanceof ShapeParameters)
			return ((ShapeParameters)object).toData(type);
		else if (object instanceof Shape)
			return new ShapeData(type,(Shape)object);
		else
			return new ShapeParameters(object.toString(),(ParsePosition)null).toData(type);
	}

	/**
	 * Replace this object with an object of the appropriate class.
	 */
	protected Object readResolve() throws ObjectStreamException
	{
		// Deserializing therefore yields the Shape from toData, not a ShapeParameters.
		return toData(M_type);
	}

	public Shape toShape()
	{
		Float angle																= null;
		Float scale																= null;
		Shape path																= null;
		// Defaults come from a shape registered under M_name; each non-null own field below
		// replaces the matching default, so default path P with own scale 2 gives P scaled by 2.
		ShapeParameters parameters								= ShapeType.getShapeParameters(M_name);
		if (parameters != null)
		{
			angle																		= parameters.getAngle();
			scale																		= parameters.getScale();
			path																		= parameters.getPath();
		}//end if parameters != null
		
		if (M_angle != null)
			angle																		= M_angle;
		if (M_scale != null)
			scale																		= M_scale;
		if (M_path != null)
			path																		= M_path;
		if (DEBUG)
			System.err.println("ShapeParameters:toShape:path=" + path);
		Shape result;
		if( path == null )
			path = CIRCLE;
		if (angle != null)
		{
			float a																	= angle.floatValue();
			// The angle is in radians; scale is added after the rotation, so points are scaled
			// first and then rotated: (5,0) with scale 2 and angle π/2 ends at (0,10).
			AffineTransform transform								= AffineTransform.getRotateInstance(a);
			if (scale != null)
			{
				float s																= scale.floatValue();
				transform.scale(s,s);
			}
			result																	= transform.createTransformedShape(path);
		}
		else
		{
			if (scale != null)
			{
				float s																= scale.floatValue();
				AffineTransform transform							= AffineTransform.getScaleInstance(s,s);
				result																=	transform.createTransformedShape(path);
			} else
			{
				// With no angle or scale the path object itself is returned, so callers share
				// M_path, the default's path or CIRCLE.
				result																= path;
			}
		}//end if scale != null
		if (DEBUG)
			System.err.println("ShapeParameters:toShape:result=" + result);
		return result;
	}
}
