package com.nortatix.graphics.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.graphics.ParameterConstants;
import com.nortatix.graphics.Scalable;
import com.nortatix.text.stream.XMLUnicodeDecoder;
import com.nortatix.text.stream.XMLUnicodeEncoder;

import java.awt.Font;
import java.io.Serializable;
import java.text.ParsePosition;

/**
 * This class contains font parameters.
 *
 * @see com.nortatix.graphics.data.FontData
 */

public class FontParameters implements ParameterConstants,Serializable
{
/**
 * Default font name.
 */

	public static final String DEFAULTNAME = "Serif";

/**
 * Default font size.
 */

	public static final int DEFAULTSIZE = 12;

/**
 * Default font weight.
 */

	public static final boolean DEFAULTBOLD = false;

/**
 * Default font style.
 */

	public static final boolean DEFAULTITALIC = false;
/**
 * Keyword for plain font.
 */

	public static final int PLAIN = 0;

/**
 * Keyword for bold font.
 */

	public static final int BOLD = 1;

/**
 * Keyword for italic font.
 */

	public static final int ITALIC = 2;

/**
 * Keyword for bold-italic font.
 */

	public static final int BOLDITALIC = 3;

/**
 * Keyword for italic-bold font.
 */

	public static final int ITALICBOLD = 4;

/**
 * Keyword for a non-scalable (exact) font.
 */

	public static final int EXACT = 5;

/**
 * Font options keywords.
 */

	private static final String[] KEYWORDS =
	{
		"plain",
		"bold",
		"italic",
		"boldItalic",
		"italicBold",
		"exact"
	};

/**
 * Index for keywords.
 */

	private static final Index INDEX = new Index(KEYWORDS,0,true);

/**
 * Font name. If it's null name wasn't found in parameters.
 */

	private String M_name;

/**
 * Font bold flag. If it's null bold flag wasn't found in parameters.
 */

	private Boolean M_bold;

/**
 * Font italic flag.
 */

	private Boolean M_italic;

/**
 * Font size. If it's null size wasn't found in parameters.
 */

	private Float M_size;

/**
 * Font scalable flag.
 */

	private Boolean M_scalable;

/**
 * Create a basic empty parameters list.
 */

	public FontParameters()
	{
		// M_scalable is not set and stays null, which FontData reads as scalable.
		M_name=null;
		M_bold=null;
		M_italic=null;
		M_size=null;
		return;
	}

/**
 * Create a parameters list out of a given font.
 *
 * @param font		Font.
 */

	public FontParameters(Font font)
	{
		// A null font leaves every field null, so toFont takes all values from its default font.
		if (font!=null)
		{
			M_bold=new Boolean(font.isBold());
			M_italic=new Boolean(font.isItalic());
			M_name=font.getName();
			M_size=new Float(font.getSize2D());
			if (font instanceof Scalable)
				M_scalable=new Boolean(((Scalable)font)
							.isScalable());
		}
		return;
	}

/**
 * Create a parameters list out of a given string with parameters as text.
 * Parameters that are not keywords are taken as the size if numeric,
 * otherwise as the name.
 *
 * @param parameters	String with parameters separated by dashes.
 * @param position	Parse position. Parsing begins in current position.
 * If no position is provided the whole string is parsed.
 * @exception com.nortatix.data.InvalidDataException
 * when the parameters are null.
 */

	public FontParameters(String parameters,ParsePosition position)
		throws InvalidDataException
	{
		parse(parameters,position);
		return;
	}

/**
 * Create a font data out of the given font information.
 *
 * @param name	Font name.
 * @param bold	Flag for bold.
 * @param italic Flag for italic.
 * @param size	Font size.
 */

	public FontParameters(String name,boolean bold,boolean italic,Float size)
	{
		M_name=name;
		M_bold=new Boolean(bold);
		M_italic=new Boolean(italic);
		M_size=size;
		return;
	}

/**
 * Create a font data out of the given font information.
 *
 * @param name	Font name.
 * @param bold	Flag for bold.
 * @param italic Flag for italic.
 * @param size	Font size.
 */

	public FontParameters(String name,Boolean bold,Boolean italic,Float size)
	{
		M_name=name;
		M_bold=bold;
		M_italic=italic;
		M_size=size;
		return;
	}

/**
 * Create a font data out of the given font information.
 *
 * @param name	Font name.
 * @param bold	Flag for bold.
 * @param italic Flag for italic.
 * @param size	Font size.
 * @param scalable	Flag for scalability.
 */

	public FontParameters(String name,Boolean bold,Boolean italic,Float size,
								Boolean scalable)
	{
		M_name=name;
		M_bold=bold;
		M_italic=italic;
		M_size=size;
		M_scalable=scalable;
		return;
	}

/**
 * Get the string representation of this font.
 *
 * @return		This font represented as a string.
 */

	public String toString()
	{
		String format;			// Current format

		// A null name is written as empty. The name is encoded with XMLUnicodeEncoder here and
		// decoded with XMLUnicodeDecoder in parse, so the two must stay paired.
		format=(M_name!=null)?XMLUnicodeEncoder.encode(M_name,true):"";
		if (M_size!=null)
			format+="-"+M_size;
		// When both flags are set, the output gets "-bold-italic", "-bold", "-italic" or "-plain".
		// When one flag is null, only a TRUE flag is written, so FALSE stays implicit.
		if (M_bold!=null)
		{
			if (M_italic!=null)
				if (M_bold.booleanValue())
				{
					format+="-"+KEYWORDS[BOLD];
					if (M_italic.booleanValue())
						format+="-"+KEYWORDS[ITALIC];
				}
				else
				if (M_italic.booleanValue())
					format+="-"+KEYWORDS[ITALIC];
				else
					format+="-"+KEYWORDS[PLAIN];
			else
			if (M_bold.booleanValue())
				format+="-"+KEYWORDS[BOLD];
		}
		else
		if (M_italic!=null && M_italic.booleanValue())
			format+="-"+KEYWORDS[ITALIC];
		// The exact keyword is written only for an explicit FALSE; a null flag means scalable.
		if (M_scalable!=null && !M_scalable.booleanValue())
			format+="-"+KEYWORDS[EXACT];
		return format;
	}

/**
 * Get the name.
 *
 * @return		Name.
 */

	public String getName()
	{
		return M_name;
	}

/**
 * Get the size.
 *
 * @return		Size.
 */

	public Float getSize()
	{
		return M_size;
	}

/**
 * Is this font bold?
 *
 * @return		Bold flag.
 */

	public Boolean isBold()
	{
		return M_bold;
	}

/**
 * Is this font bold?
 *
 * @return		Bold flag with default value.
 */

	public boolean isBoldDefault()
	{
		return M_bold!=null?M_bold.booleanValue():false;
	}

/**
 * Is this font italic?
 *
 * @return		Italic flag.
 */

	public Boolean isItalic()
	{
		return M_italic;
	}

/**
 * Is this font italic?
 *
 * @return		Italic flag with default value.
 */

	public boolean isItalicDefault()
	{
		return M_italic!=null?M_italic.booleanValue():false;
	}

/**
 * Parse the given string with parameters as text.
 * Parameters that are not keywords are taken as the size if numeric,
 * otherwise as the name.
 *
 * @param parameters	String with parameters separated by dashes.
 * @param position	Parse position. Parsing begins in current position.
 * If no position is provided the whole string is parsed.
 * @exception com.nortatix.data.InvalidDataException
 * when the parameters are null.
 */

	public void parse(String parameters,ParsePosition position)
		throws InvalidDataException
	{
/**
 * Check for null string.
 */

		if (parameters==null)
			throw new NullDataException("FontParameters:"
							+"Invalid null parameters");
/**
 * Trim the string.
 */

		parameters=parameters.trim();
/**
 * Parsing text.
 */

		int i,j,k;			// Indexes
		String s;			// String for each parameter

		// The start index applies to the trimmed string. The rest of the string is always
		// consumed, so position ends at its length.
		i=(position!=null)?position.getIndex():0;
		j=parameters.length();
		if (position!=null)
			position.setIndex(j);
/**
 * Reset parameter values.
 */

		M_name=null;
		M_bold=null;
		M_italic=null;
		M_size=null;
		M_scalable=null;
/**
 * Iterate parameters searching for keywords.
 */

		while(i<j)
		{
			// Tokens are split on every literal '-', and empty tokens from leading or doubled
			// dashes are skipped. "Arial-10.5-bold" gives name Arial, size 10.5 and bold TRUE,
			// with italic left null.
			k=parameters.indexOf("-",i);
			if (k<0)
			{
				s=parameters.substring(i,j);
				i=j;
			}
			else
			{
				s=parameters.substring(i,k);
				i=k+1;
			}
			try
			{
				// The INDEX position must equal the PLAIN..EXACT constants, because toString also
				// indexes KEYWORDS by them. Keywords apply in order, so "bold-plain" ends plain
				// and "plain-bold" ends bold but not italic.
				switch(INDEX.index(s.toLowerCase()))
				{
					case BOLD:
					{
						M_bold=Boolean.TRUE;
						break;
					}
					case ITALIC:
					{
						M_italic=Boolean.TRUE;
						break;
					}
					case PLAIN:
					{
						M_bold=Boolean.FALSE;
						M_italic=Boolean.FALSE;
						break;
					}
					case BOLDITALIC:
					case ITALICBOLD:
					{
						M_bold=Boolean.TRUE;
						M_italic=Boolean.TRUE;
						break;
					}
					case EXACT:
					{
						M_scalable=Boolean.FALSE;
						break;
					}
				}
			}
			catch (NotFoundException e)
			{
				// Numeric unknown tokens set the size and all others set the name. A later token
				// of either kind replaces an earlier one.
				if (s.length()>0)
					try
					{
						M_size=new Float(s);
					}
					catch (NumberFormatException f)
					{
						M_name=XMLUnicodeDecoder.decode(s);
					}
			}
		}
		return;
	}

/**
 * Create a font data out of the given font information.
 *
 * @param type		Data type.
 * @param def		Default font for non-defined fields. May be null.
 * @return		Font data.
 */

	public FontData toData(FontType type,Font def)
	{
		return new FontData(type,toFont(def));
	}

/**
 * From a given object convert to a font data object if possible.
 *
 * @param type		Data type.
 * @param value		Object.
 * @param def		Default font for non-defined fields. May be null.
 * @return		Font data.
 */

	public static FontData toData(FontType type,Object value,Font def)
		throws InvalidDataException
	{
		if (value==null)
			throw new NullDataException("FontType:toData");
		else
		if (value instanceof FontParameters)
			return ((FontParameters)value).toData(type,def);
		else
		if (value instanceof Font)
			return new FontData(type,(Font)value);
		else
			return new FontParameters(value.toString(),null)
							.toData(type,def);
	}

/**
 * Get this object as a font.
 *
 * @param def		Default font for non-defined fields. May be null.
 * @return		Font.
 */

	public Font toFont(Font def)
	{
		return toFont(FontType.DEFAULT,def);
	}

/**
 * Get this object as a font.
 *
 * @param type		Font type.
 * @param def		Default font for non-defined fields. May be null.
 * @return		Font.
 */

	public Font toFont(FontType type,Font def)
	{
		String name;		// Font name
		float size;		// Font size
		int i;			// Integral font size
		boolean bold,italic;	// Flag of font style
		int flags;		// Font style flags
		Font font;		// Result font

/**
 * Set defaults.
 */

		if (def!=null)
		{
			// def supplies every field the parameters leave null. Without it, the fallback is a
			// plain 12-point Serif font.
			name=def.getName();
			size=def.getSize2D();
			bold=def.isBold();
			italic=def.isItalic();
		}
		else
		{
			name=DEFAULTNAME;
			size=DEFAULTSIZE;
			bold=DEFAULTBOLD;
			italic=DEFAULTITALIC;
		}
/**
 * Override with defined values.
 */

		if (M_name!=null)
			name=M_name;
		if (M_size!=null)
			size=M_size.floatValue();
/**
 * Instantiate the inner font using the size rounded up.
 */

		i=(int)Math.ceil(size);
		if (M_bold!=null)
			bold=M_bold.booleanValue();
		if (M_italic!=null)
			italic=M_italic.booleanValue();
		// PLAIN, BOLD and ITALIC equal the AWT style bits 0, 1 and 2, so bold and italic together
		// give 3. Renumbering these constants changes the style passed to Font.
		flags=(bold?BOLD:PLAIN)|(italic?ITALIC:PLAIN);
		// The size here is the integer ceiling of size, so 10.5 gives 11.
		font=new Font(name,flags,i);
/**
 * Scale the font as much as we can.
 */

		if (i-size>0)
			font=font.deriveFont(size);
		return new FontData(type,font,M_scalable);
	}
}
