package com.nortatix.text;

import com.nortatix.core.DupNotSupportedError;
import com.nortatix.core.Dupable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * <P>A class to format and parse decimal and scientific notation.</P>
 *
 * <P>The formatting of the mantissa is delegated to a DecimalFormat.
 *    The object keeps separate settings for positive and for negative
 *    values.</P>
 *
 * <P>The patterns of java.text.DecimalFormat are extended by an
 *    exponent part:</P>
 * <UL>
 * <LI>
 * <code>E      -> scientific exponent indicator, shown as SI indicator</code></LI>
 * <LI>
 * <code>e      -> same as `E', hide the SI indicator</code></LI>
 * <LI>
 * An SI indicator following <code>E</code> or <code>e</code> fixes the
 * exponent; without one, the exponent is chosen from the value.</LI>
 * </UL>
 * <P>A typical pattern looks like:
 *    <pre>    #,##0.00E</pre>
 * </P>
 * <P>When parsing, an SI indicator or <code>E</code> followed by an
 *    exponent may follow the number.</P>
 *
 * @see java.text.DecimalFormat
 */
public class BetterDecimalFormat extends NumberFormat implements Dupable {
    /**
     * These are row indices into SI, not exponents; the exponent is (constant - NONE) * 3, so MEGA
     * 10 gives 6 and YOCTO 0 gives -24.
     */
    public static final int YOTTA = 16;
    public static final int ZETTA = 15;
    public static final int EKSA  = 14;
    public static final int PETA  = 13;
    public static final int TERA  = 12;
    public static final int GIGA  = 11;
    public static final int MEGA  = 10;
    public static final int KILO  =  9;
    public static final int NONE  =  8;
    public static final int MILLI =  7;
    public static final int MIKRO =  6;
    public static final int NANO  =  5;
    public static final int PIKO  =  4;
    public static final int FEMTO =  3;
    public static final int ATTO  =  2;
    public static final int ZEPTO =  1;
    public static final int YOCTO =  0;

    protected static final  char    NOCHAR  = (char)0xFFFF;

    /**
     * Row i stands for exponent (i - NONE) * 3, so row 9 ('k') is 3 and row 0 ('y') is -24.
     * indicator() returns only the first entry of a row; the other entries are extra spellings
     * accepted by exponent(). The first entry of the NONE row is never returned, since indicator()
     * rejects zero; its 'i' is what toPattern writes for a fixed exponent of zero.
     */
    public static final char[][] SI = new char[][]
        {{'y'},
         {'z'},
         {'a'},
         {'f'},
         {'p'},
         {'n'},
         {'\u00b5','u','\u03bc'},
         {'m'},
         {NOCHAR,'i'},
         {'k'},
         {'M'},
         {'G'},
         {'T'},
         {'P'},
         {'E'},
         {'Z'},
         {'Y'},
        };

    private static final int POS = 0;
    private static final int NEG = 1;

    // === pattern ===
    /** The SI indicator when formating. */
    protected Integer[] M_exponent             = new Integer[] {null, null};
    /** Show the SI indicator when formating? */
    protected boolean[] M_showSIIndicator      = new boolean[] {true, true};
    /** Handled trough us rather than directly trough the DecimalFormat. */
    protected String[]  M_pattern              = new String[]  {null, null};
    /** Pattern part after the SI indicator. */
    protected String[]  M_rest                 = new String[]  {"", ""};
    /**
     * Flag indication, if the format is controlled
     * by Exponent indicator or by SI suffix or by exponent hints.
     */
    protected boolean[] M_special              = new boolean[]  {false, false};

    // === formatting ===
    /** The formatter used for the mantissa. */
    protected NumberFormat M_format;


    // == pattern parser states ==
    protected static final int PREFIX    = 0;
    protected static final int MANTISSA  = 1;
    protected static final int EXPONENT  = 2;
    protected static final int SUFFIX    = 3;
    protected static final int QUOTATION = 5;


    // === construction ===

    /** Constructor with the given locale. */
    public BetterDecimalFormat(Locale locale) {
	M_format = NumberFormat.getInstance(locale);
    }

    /** Constructor with with the formating and parsing pattern. */
    public BetterDecimalFormat(Locale locale, String pattern) {
	this(locale);
	applyPattern(pattern);
    }

    /** Constructor with the DecimalFormatSymbols. */
    public BetterDecimalFormat(Locale locale, String pattern,
			       DecimalFormatSymbols symbols) {
        this(locale);
	// Symbols are set before applyPattern because the pattern is split at their pattern separator.
	if (M_format instanceof DecimalFormat) {
	    ((DecimalFormat)M_format).setDecimalFormatSymbols(symbols);
	    applyPattern(pattern);
	} else {
	    throw new IllegalArgumentException(
		(new StringBuffer())
		    .append("BetterDecimalFormat:<init>:Unable to apply symbols:")
		    .append(symbols).toString());
	}
    }

    /** Copy constructor. */
    public BetterDecimalFormat(BetterDecimalFormat bdf) {
	M_format = (NumberFormat)bdf.M_format.clone();
	if (M_format instanceof DecimalFormat) {
	    DecimalFormatSymbols symbols = 
		((DecimalFormat)bdf.M_format).getDecimalFormatSymbols();
	    ((DecimalFormat)M_format).setDecimalFormatSymbols(symbols);
	}
	// Rebuilding from toPattern derives the exponent, indicator and rest settings anew rather than
	// copying the arrays.
	applyPattern(bdf.toPattern());
    }


    // === public methods ===

    // == configuration ==

    /**
     * Apply the given description of the format to this formatter.
     */
    public void applyPattern(String pattern) {
	// applySpecialPattern strips the exponent parts first. DecimalFormat then gets both mantissa
	// halves joined by the locale's separator, so it always holds explicit positive and negative
	// subpatterns. Any failure, including a formatter that is not a DecimalFormat, surfaces as
	// IllegalArgumentException.
	try {
	    applySpecialPattern(pattern);
	    DecimalFormatSymbols dfs
		= ((DecimalFormat)M_format).getDecimalFormatSymbols();
	    char sep = dfs.getPatternSeparator();
	    pattern = 
		new StringBuffer().append(M_pattern[POS]).append(sep)
				    .append(M_pattern[NEG]).toString();
	    ((DecimalFormat)M_format).applyPattern(pattern);
	} catch (Exception e) {
	    throw new IllegalArgumentException(
		(new StringBuffer())
		    .append("BetterDecimalFormat:applyPattern:Invalid pattern:")
		    .append(pattern).append(":").append(e).toString());
	}
    }

    /**
     * Apply the given description of the format to this formatter.
     */
    public void applyLocalizedPattern(String pattern) {
	try {
	    applySpecialPattern(pattern);
	    DecimalFormatSymbols dfs
		= ((DecimalFormat)M_format).getDecimalFormatSymbols();
	    char sep = dfs.getPatternSeparator();
	    pattern = 
		new StringBuffer().append(M_pattern[POS]).append(sep)
				    .append(M_pattern[NEG]).toString();
	    ((DecimalFormat)M_format).applyLocalizedPattern(pattern);
	} catch (Exception e) {
	    throw new IllegalArgumentException(
		(new StringBuffer())
		    .append("BetterDecimalFormat:applyPattern:Invalid pattern:")
		    .append(pattern).append(":").append(e).toString());
	}
    }

    // == formatting ==

    /**
     * Append the scientific number to the buffer for a given double.
     */
    public StringBuffer format(double number, StringBuffer result,
			       FieldPosition fieldPosition) {

	// The side is picked by sign; each side has its own exponent, indicator visibility and rest.
	int ind = (number < 0) ? NEG : POS;

	if (!M_special[ind]) {
	    // normal double
	    return M_format.format(number, result, fieldPosition);
	}

	int    unit    = 0;
	double divider = 1.;

	// A zero value is never scaled and gets no indicator, whether or not the exponent is fixed.
	if (M_exponent[ind] == null && number != 0.) {
	    // Brings the mantissa into [1, 1000) in steps of three decimal digits, stopping at -24 and
	    // 24. Example: 0.0042 becomes 4.2 with unit -3 ('m'), and 1234567 becomes 1.234567 with
	    // unit 6 ('M'). Values beyond the SI range stay outside [1, 1000) with unit at the limit.
	    while (Math.abs(number) < 1.
		   && unit > -24) {
		number *= 1e3;
		unit   -= 3;
	    }
	    while (Math.abs(number) >= 1e3
		   && unit < 24) {
		number /= 1e3;
		unit   += 3;
	    }
	} else if (number != 0.) {
	    // Unlike the automatic branch, where number is already scaled and divider stays 1, a fixed
	    // exponent divides the value by 10^unit below.
	    unit    = M_exponent[ind].intValue();
	    divider = Math.pow(10.,unit);
	}
	String indicator = "";
	// indicator() throws for unit 0, which leaves the indicator empty and the value unscaled.
	// Fixed exponents come from exponent() or setExponentHint and are multiples of three, so zero
	// is the only value taking this path.
	try {
	    indicator = (new StringBuffer())
				.append(indicator)
				.append(indicator(unit))
				.toString();
	} catch (Exception e) {
	}
	StringBuffer buff = null;
	if (indicator.length() > 0) {
	    buff = M_format.format(number / divider,
				   result,
				   fieldPosition);
	} else {
	    buff = M_format.format(number, result, fieldPosition);
	}
	// With 'e' the value is still scaled and only the letter is left out, so "0.0eM" prints
	// 2500000 as "2.5".
	if (M_showSIIndicator[ind]) buff.append(indicator);
	// M_rest is the pattern text after the exponent part, appended as is apart from currency
	// substitution. For example, "0.0EkW" prints 2500 as "2.5kW".
	buff.append(replaceCurrency(M_rest[ind]));
	return buff;
    }

    /**
     * Append the scientific number to the buffer for a given long.
     */
    public StringBuffer format (long number, StringBuffer result,
				FieldPosition fieldPosition) {
	int ind = (number < 0) ? NEG : POS;

	if (!M_special[ind]) {
	    // normal long
	    return M_format.format(number, result, fieldPosition);
	}

	int unit = 0;
	double divider = 1.;

	if (M_exponent[ind] == null && number != 0) {
	    // A nonzero long is at least 1 in magnitude, so it is only ever scaled upward.
	    while (Math.abs(number / divider) >= 1e3
		   && unit < 24) {
		divider *= 1e3;
		unit   += 3;
	    }
	} else if (number != 0.) {
	    unit    = M_exponent[ind].intValue();
	    divider = Math.pow(10.,unit);
	}
	String indicator = "";
	try {
	    indicator = (new StringBuffer())
				.append(indicator)
				.append(indicator(unit))
				.toString();
	} catch (Exception e) {
	}
	StringBuffer buff = null;
	if (indicator.length() > 0) {
	    // The quotient keeps its fraction: 1999 / 1e3 = 1.999 is formatted, not 1. With a negative fixed
	    // exponent the divider is below 1 and the value grows, so 5 with 'm' prints as "5000m".
	    buff = M_format.format(number / divider,
				   result,
				   fieldPosition);
	} else {
	    buff = M_format.format(number, result, fieldPosition);
	}
	if (M_showSIIndicator[ind]) buff.append(indicator);
	buff.append(replaceCurrency(M_rest[ind]));
	return buff;
    }

    /**
     * Parse a string to number.
     */
    public Number parse(String text, ParsePosition parsePosition) {
	int    startInd = parsePosition.getIndex();
	Number n        = M_format.parse(text, parsePosition);
	int    stopInd  = parsePosition.getIndex();
	// Only one character after the parsed mantissa is examined, and only when the mantissa
	// consumed something.
	if (stopInd > startInd && stopInd < text.length()) {
	    try {
		char    expChar = text.charAt(stopInd);
		Number  exp     = exponent(expChar);
		parsePosition.setIndex(stopInd + 1);
		// 'E' is also the SI indicator for 18, so "2E3" takes the parsed 3, while a bare "2E"
		// falls back to 18.
		if (expChar == 'E') {
		    // Scientific exponent indicator.
		    Number ne = M_format.parse(text,parsePosition);
		    if (ne != null) {
			exp = ne;
		    }
		}
		if (exp != null) {
		    // Handle exponent we've found.
		    double value = n.doubleValue()
			    * Math.pow(10,exp.intValue());
		    // An integral mantissa stays a Long while the product is below Long.MAX_VALUE, with
		    // any fraction cast away; otherwise the result is a Double. So "3k" gives Long 3000
		    // and "1.5k" gives Double 1500.0.
		    if ((n instanceof Integer || n instanceof Long)
		      && value < Long.MAX_VALUE) {
			n = new Long((long)value);
		    } else {
			n = new Double(value);
		    }
		}
	    } catch (IndexOutOfBoundsException ie) {}
	}
	return n;
    }


    // == modified DecimalFormat methods ==

    /**
     * Reconstructs the pattern according to given data.
     */
    public String toPattern() {
	if (M_pattern[POS] == null && M_pattern[NEG] == null) {
	    return ((DecimalFormat)M_format).toPattern();
	}
	StringBuffer positive = new StringBuffer();
	if (M_pattern[POS] != null) {
	    positive.append(M_pattern[POS]);
	    if (M_special[POS]) {
		if (M_showSIIndicator[POS]) {
		    positive.append('E');
		} else {
		    positive.append('e');
		}
		try {
		    // Without a letter after E or e, the exponent is chosen from the value. Zero is
		    // written as 'i' so that exponent() reads it back as 0 when the pattern is reapplied.
		    if (M_exponent[POS] != null) {
			if (M_exponent[POS].intValue() == 0) {
			    // An explicit exponent of zero has no
			    // SI indicator of its own.
			    positive.append(SI[NONE][1]);
			} else {
			    positive.append(indicator(M_exponent[POS]
							    .intValue()));
			}
		    }
		} catch (Exception nosuitable) {}
		positive.append(M_rest[POS]);
	    }
	}
	StringBuffer negative = new StringBuffer();
	if (M_pattern[NEG] != null) {
	    negative.append(M_pattern[NEG]);
	    if (M_special[NEG]) {
		if (M_showSIIndicator[NEG]) {
		    negative.append('E');
		} else {
		    negative.append('e');
		}
		try {
		    if (M_exponent[NEG] != null) {
			if (M_exponent[NEG].intValue() == 0) {
			    negative.append(SI[NONE][1]);
			} else {
			    negative.append(indicator(M_exponent[NEG]
							    .intValue()));
			}
		    }
		} catch (Exception nosuitable) {}
		negative.append(M_rest[NEG]);
	    }
	}

	// A pattern without a separator is copied to both sides by applySpecialPattern, so identical
	// halves collapse back to one pattern.
	if (positive.toString().equals(negative.toString())) {
	    // Combind pattern.
	    return positive.toString();
	}

	// Separate patterns.
	DecimalFormatSymbols symbols
			= ((DecimalFormat)M_format).getDecimalFormatSymbols();
	positive.append(symbols.getPatternSeparator());
	positive.append(negative.toString());
	return positive.toString();
    }

    /**
     * Reconstructs the pattern according to given data and the locale.
     */
    public String toLocalizedPattern() {
	if (M_pattern[POS] == null && M_pattern[NEG] == null) {
	    return ((DecimalFormat)M_format).toLocalizedPattern();
	}
	DecimalFormatSymbols dfs
		= ((DecimalFormat)M_format).getDecimalFormatSymbols();
	String          patt   = toPattern();
	StringBuffer    res    = new StringBuffer(patt.length()+1);
	boolean         bQuotation = false;
	// Only the pattern characters listed below are replaced by the locale's symbols; everything
	// else, including E, e and SI letters, passes unchanged.
	for (int i=0;i<patt.length();i++) {
	    char curr = patt.charAt(i);
	    if (bQuotation) {
		if (curr == '\'') {
		    bQuotation = false;
		}
		res.append(curr);
		continue;
	    }
	    switch (curr) {
		case '#':
			res.append(dfs.getDigit());
			break;
		case '.':
			res.append(dfs.getDecimalSeparator());
			break;
		case ';':
			res.append(dfs.getPatternSeparator());
			break;
		case '%':
			res.append(dfs.getPercent());
			break;
		case ',':
			res.append(dfs.getGroupingSeparator());
			break;
		case '\u2030':
			res.append(dfs.getPerMill());
			break;
		default:
		    bQuotation = (curr == '\'');
		    res.append(curr);
	    }
	}
	return res.toString();
    }

    /**
     * returns a copy of this object
     */
    public Dupable dup() throws DupNotSupportedError {
	return new BetterDecimalFormat(this);
    }


    // == helper ==

    /**
     * Scan for the EXPONENT keyword and split the patterns accordingly.
     */
    protected void applySpecialPattern(String pattern) {
	DecimalFormatSymbols dfs = 
	    ((DecimalFormat)M_format).getDecimalFormatSymbols();
	char patternSeparator = dfs.getPatternSeparator();

	// -- Split the pattern at the pattern separator.
	int pattSepInd = pattern.indexOf(patternSeparator);
	if (pattSepInd >= 0) {
	    M_pattern[POS] = pattern.substring(0,pattSepInd);
	    M_pattern[NEG] = pattern.substring(pattSepInd+1);
	} else {
	    M_pattern[POS] = pattern;
	    M_pattern[NEG] = pattern;
	}

	// -- Search for the exponent part.
	int	indexOfE	= -1;
	for (int ind=POS;ind<=NEG;ind++) {
	    M_special[ind]         = false;
	    M_exponent[ind]        = null;
	    M_showSIIndicator[ind] = true;
	    M_rest[ind]            = "";

	    // PREFIX skips text, including quoted text, until a digit, '.', '-' or ','. MANTISSA runs
	    // until 'E' or 'e'; any other character there ends the scan without an exponent.
	    int	state		= PREFIX;
	    int	swapState	= PREFIX;
	    for (int i=0;i<M_pattern[ind].length();i++) {
		char curr = M_pattern[ind].charAt(i);
		switch (state) {
		    case QUOTATION:
			if (curr == '\'') {
			    state = swapState;
			}
			break;
		    case PREFIX:
			if (curr == '\'') {
			    state = QUOTATION;
			    swapState = PREFIX;
			    break;
			} else if (   curr == '#' || curr == '0' || curr == '.'
				   || curr == '-' || curr == ',') {
			    // Might contain rest mark as prefix.
			    state = MANTISSA;
			    break;
			}
			break;
		    case MANTISSA:
			if (curr == 'E') {
			    state = EXPONENT;
			    indexOfE = i;
			    break;
			} else if (curr == 'e') {
			    // Hide exponent (not SI suffix).
			    M_showSIIndicator[ind] = false;
			    state = EXPONENT;
			    indexOfE = i;
			    break;
			} else if (   curr == '#' || curr == '0' || curr == '.'
				   || curr == '-' || curr == ',') {
			} else {
			    // Doesn't contain the exponent indicator.
			    i = M_pattern[ind].length();
			}
			break;
		    case EXPONENT:
			// The single character after E or e decides the outcome. An SI letter fixes the
			// exponent and the rest follows it. "0" leaves the pattern untouched so that
			// DecimalFormat handles "E0" itself. Anything else selects an automatic exponent and
			// starts the rest. Example: "0.0EkW" gives mantissa "0.0", exponent 3 and rest "W".
			M_exponent[ind] = exponent(curr);
			// Might be NULL for double zero (scientification "E0").
			if (M_exponent[ind] != null) {
			    M_special[ind] = true;
			    M_rest[ind] = M_pattern[ind].substring(i + 1);
			    M_pattern[ind] = M_pattern[ind].substring(0, indexOfE);
			} else if (curr != '0') { // that is, something with meaning
			    M_special[ind] = true;
			    M_rest[ind] = M_pattern[ind].substring(i);
			    M_pattern[ind] = M_pattern[ind].substring(0, indexOfE);
			}
			// Moving i past the end stops the loop; the pattern may just have been shortened.
			i = M_pattern[ind].length();
			state = SUFFIX;
			break;
		}
	    }

	    // E or e as the last character means an automatic exponent with an empty rest.
	    if (state == EXPONENT) {
		// Scientification exponent indicator at end.
		M_special[ind] = true;
		M_pattern[ind] = M_pattern[ind].substring(0,indexOfE);
	    }
	}

    }

    /**
     * Replace currency symbol by correct localized one in the given pattern.
     */
    protected String replaceCurrency(String pattern) {
	// A null or empty suffix is returned as is.
	if (pattern == null || pattern.length() == 0) return pattern;

	DecimalFormatSymbols dfs = 
	    ((DecimalFormat)M_format).getDecimalFormatSymbols();

	StringBuffer res = new StringBuffer(pattern.length()+1);
	for (int i=0;i<pattern.length();i++) {
	    char curr = pattern.charAt(i);
	    // Each euro sign in the suffix becomes the locale's currency symbol.
	    if (curr == '\u20ac') {
		res.append(dfs.getCurrencySymbol());
	    } else {
		res.append(curr);
	    }
	}
	return res.toString();
    }
    // == static members ==

    /**
     * Returns the <code>Integer</code> exponent coresponding to the
     * specified <code>char</code> indicator, or null if there is none.
     * In the range from Integer(-24) (yocto) to Integer(24) (yotta).
     */
    public static Integer exponent(char indicator) {
	// Every entry of a row is accepted, so 'u' gives -6, 'k' gives 3 and 'E' gives 18.
	for (int i=0;i<SI.length;i++) {
	    for (int j=0;j<SI[i].length;j++) {
		if (indicator == SI[i][j]) {
		    return new Integer((i-NONE) * 3);
		}
	    }
	}
	return null;
    }

    /**
     * Returns the char coresponding to the <code>Integer</code> exponent,
     * which must be a nonzero multiple of 3.
     * In the range from 'y' (yocto) to 'Y' (yotta).
     */
    public static char indicator(int exponent) {
	// Example: 6 selects row 6 / 3 + 8 = 10, 'M'; -24 selects row 0, 'y'.
	if (exponent < -24 || exponent > 24
	  || exponent % 3 != 0 || exponent == 0) {
	    throw new IllegalArgumentException("no suitable SI unit");
	}
	int transformed = exponent / 3 + NONE;
	return SI[transformed][0];
    }


    /**
     * Set a default value for the scientific notation component.
     */
    public void setExponentHint(int exponent) {
	// Values outside -24..24 or not a multiple of three are ignored. A hint only fills special
	// sides that still lack an exponent, so a letter in the pattern wins and the first accepted
	// hint sticks. A hint of zero is accepted and makes the value print unscaled without
	// indicator.
	if (exponent < -24 || exponent > 24
	 || exponent % 3 != 0) return;
	if (M_special[POS] && M_exponent[POS] == null) {
	    M_exponent[POS] = new Integer(exponent);
	}
	if (M_special[NEG] && M_exponent[NEG] == null) {
	    M_exponent[NEG] = new Integer(exponent);
	}
    }

    // === main ===
    public static void main(String[] args) {
	// Expects language, country, pattern and number, and prints format and parse round trips as
	// double and as long.
	try {
	    BetterDecimalFormat form
		    = new BetterDecimalFormat(new Locale (args[0], args[1]),
					      args[2]);
	    Number n = form.parse(args[3],new ParsePosition(0));
	    String formatted = form.format(n.doubleValue());
	    System.out.print("double: "+formatted+" = ");
	    Number n2 = form.parse(formatted,new ParsePosition(0));
	    System.out.println(n2.getClass().getName()+": "+n2);
	    formatted = form.format(n.longValue());
	    System.out.print("long: "+formatted+" = ");
	    n2 = form.parse(formatted,new ParsePosition(0));
	    System.out.println(n2.getClass().getName()+": "+n2);
	    System.out.println("pattern: "+form.toPattern());
	    System.out.println("Localized pattern: "
			     + form.toLocalizedPattern());
	} catch (Exception e) {
	    System.err.println("Args: language country pattern number");
	    e.printStackTrace();
	}
    }
}
