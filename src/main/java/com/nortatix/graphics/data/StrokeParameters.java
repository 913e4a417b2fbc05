package com.nortatix.graphics.data;

import com.nortatix.core.Index;
import com.nortatix.data.NullDataException;
import com.nortatix.graphics.ParameterConstants;

import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

/** Stroke parameters specify the rendering properties of strokes along
 *  lines and shape borders. They are a partial encoding of the attributes
 *  of the BasicStroke class, and can be parsed from and written to a
 *  textual stroke specification.
 *
 *  A stroke specification ends at the first space. Its parts are
 *  separated by "-" and may be in any order:
 *  <pre>
 *  StrokeSpec   ::= Part {"-" Part}
 *  Part         ::= LineWidth | StrokeName |
 *                   "dash" "-" DashPattern |
 *                   "phase" "-" Real |
 *                   "limit" "-" Real |
 *                   "cap" "-" CapStyle | "butt" | "square" |
 *                   "join" "-" JoinStyle | "bevel" | "miter" |
 *                   "round"
 *  LineWidth    ::= Real
 *  DashPattern  ::= Real {":" Real}
 *  CapStyle     ::= "butt" | "round" | "square"
 *  JoinStyle    ::= "bevel" | "miter" | "round"
 *  </pre>
 *  Keywords are case insensitive. A lone "round" sets both the cap and
 *  the join style. A part which is not a keyword is a line width if it is
 *  a number, and otherwise the name of a stroke.
 *
 *  Examples of valid stroke definitions are:
 *  <pre>
 *  2
 *  12.5
 *  0.5-dash-10:10-join-miter-cap-round
 *  </pre>
 *
 *  Named strokes are defined in the resource bundle
 *  <code>com.nortatix.graphics.data.strokes</code>. The attributes given in the
 *  specification override those of the named stroke.
 *
 *  <table>
 *  <caption>Table of Stroke Keywords</caption>
 *  <tr><th>Keyword<th>Description
 *  <tr><td>bevel<td>Triangular joins are used.
 *  <tr><td>butt<td>Line must stop at end point.
 *  <tr><td>cap<td>Indicates that endpoint attribute follows.
 *  <tr><td>dash<td>Indicates that dash pattern follows.
 *  <tr><td>join<td>Indicates that join attribute follows.
 *  <tr><td>limit<td>Indicates that the miter limit follows.
 *  <tr><td>miter<td>Pointed joins are used.
 *  <tr><td>phase<td>Indicates that dash phase definition follows.
 *  <tr><td>square<td>Lines go slightly past the end points.
 *  <tr><td>round<td>Lines go past the end points, but in a round shape.
 *  </table>
 *
 *  Default stroke attributes are:
 *  <ul>
 *  <li>Butt endpoints.
 *  <li>Bevel joins.
 *  <li>Miter limit 10.
 *  <li>Dash phase 0.
 *  <li>Solid lines with no dash pattern.
 *  </ul>
 */
public class StrokeParameters implements ParameterConstants, java.io.Serializable {

    /** This is a null stroke.
     */
    public final static java.awt.Stroke NULL = new com.nortatix.graphics.NullStroke();

    // Legal property values:
    public final static int BEVEL  = 0;
    /**
     * These codes index KEYWORDS and also act as the cap and join style codes. Reordering either
     * one breaks parse, toString and toStroke together.
     */
    public final static int BUTT   = 1;
    public final static int CAP    = 2;
    public final static int DASH   = 3;
    public final static int JOIN   = 4;
    public final static int LIMIT  = 5;
    public final static int MITER  = 6;
    public final static int PHASE  = 7;
    public final static int SQUARE = 8;
    public final static int ROUND  = 9;

    /** These are recognized keywords for stroke cap, join, dash, etc.,
     *  indexed by the property values above.
     */
    private final static String[] KEYWORDS = {
        "bevel", "butt",  "cap",    "dash",  "join",
        "limit", "miter", "phase",  "square","round",
    };

    /** Defines access to the keywords.
     */
    private final static Index INDEX = new Index(KEYWORDS,0);

    /** This is the default stroke type. It must follow INDEX: creating it loads StrokeType,
     *  which parses the named strokes with INDEX.
     */
    public final static StrokeType DEFAULT = new StrokeType();

    /** This is the default cap style (butt).
     */
    public final static int DEFAULTCAPSTYLE = BUTT;

    /** This is the default dash phase.
     */
    public final static float DEFAULTDASHPHASE = 0.0F;

    /** This is the default join style (bevel).
     */
    public final static int DEFAULTJOINSTYLE = BEVEL;

    /** This is the default miter limit.
     */
    public final static float DEFAULTMITERLIMIT = 10.0F;

    // Stroke values:
    /** The stroke cap property specifies how to render the endpoints of a stroke.
     *  Valid values are BUTT, SQUARE and ROUND. Null if undefined.
     */
    protected Integer M_capStyle;

    /** The dash pattern property specifies the alternating lengths of the
     *  drawn and blank segments of a stroke. Null if undefined.
     */
    protected float[] M_dashPattern;

    /** The dash phase property specifies how far into the dash pattern the
     *  dashing used to fill the stroke is offset. Null if undefined.
     */
    protected Float M_dashPhase;

    /** The stroke join property specifies how corners are connected when
     *  rendering polygonal lines. Null if undefined.
     *
     *  <table cellpadding="2">
     *  <caption>JOIN Types</caption>
     *  <tr><th>Join</th><th>Stroke Property</th><th>Graphics Attribute</th><th>Description</th>
     *  <tr><td>Bevel</td>
     *      <td>bevel</td>
     *      <td>BasicStroke set to JOIN_BEVEL</td>
     *      <td>A triangular join of the corner</td>
     *  <tr><td>Miter</td>
     *      <td>miter</td>
     *      <td>BasicStroke set to JOIN_MITER</td>
     *      <td>A pointed join</td>
     *  <tr><td>Round</td>
     *      <td>round</td>
     *      <td>BasicStroke set to JOIN_ROUND</td>
     *      <td>An arc join of the corner</td>
     *  </table>
     */
    protected Integer M_joinStyle;

    /** The stroke line width specifies the width of the line stroke.
     *  Null if undefined.
     */
    protected Float M_lineWidth;

    /** The miter limit of mitered joins. Null if undefined.
     */
    protected Float M_miterLimit;

    /** This is the symbolic stroke name associated with the stroke.
     */
    protected String M_strokeName;

    /** The stroke type associated with this stroke parameter. This may
     *    be null.
     */
    private StrokeType M_type;

    // StrokeParameter constructors:

    public StrokeParameters() {}

    /** Creates a copy of the stroke parameters.
     *
     *  @param sp is the other set of stroke parameters.
     */
    public StrokeParameters(StrokeParameters sp) {
        M_capStyle    = sp.M_capStyle;
        M_dashPattern = sp.M_dashPattern;
        M_dashPhase   = sp.M_dashPhase;
        M_joinStyle   = sp.M_joinStyle;
        M_lineWidth   = sp.M_lineWidth;
        M_miterLimit  = sp.M_miterLimit;
        M_strokeName   = sp.M_strokeName;
        M_type        = sp.M_type;
    }

    /** Constructs the stroke parameter initialized from the given stroke.
     *
     *  @param stroke is the stroke used to set all parameters.
     */
    public StrokeParameters(java.awt.Stroke stroke) {
        setStroke(stroke);
    }

    /** Constructs the stroke parameter as a parsed string.
     *  This may simply set the line width, or it may contain many stroke parameters.
     *
     *  @param parameters is the stroke parameter specification (see class documentation)
     *  @param status is the read/write position indicator. May be null.
     *
     *  @throws InvalidDataException if the string cannot be successfully
     *          parsed according to the grammar in StrokeParameters
     */
    public StrokeParameters(String parameters, java.text.ParsePosition status)
    throws com.nortatix.data.InvalidDataException
    {
        parse(parameters, status);
    }

    /** Constructs the stroke parameter from the optional arguments.
     *
     *  @param strokeName is the symbolic stroke name to be used.
     *  @param lineWidth is the basic stroke line width (thickness).
     *  @param capStyle is the style of the end point of a stroke.
     *         One of BUTT, SQUARE, or ROUND (see class documentation).
     *         The default is BUTT.
     *  @param joinStyle is the style of joins between two line segments.
     *         One of BEVEL, MITER, or ROUND (see class documentation).
     *         The default is BEVEL.
     *  @param miterLimit is the limit for mitered joins.
     *         The default is 10.
     *  @param dashPattern specifies a repeating pattern of alternating on and off
     *         segments of a stroke. For example, the pattern
     *         <PRE>
     *             1:2
     *         </PRE>
     *         draws the stroke using line segments 1 unit on, 2 units off,
     *         1 unit on, 2 units off, etc.
     *         The default is with no dash pattern.
     *  @param dashPhase specifies from where in the dashPattern segment to start.
     *         The default is zero.
     */
    public StrokeParameters(String  strokeName,
                            Float   lineWidth,
                            Integer capStyle,
                            Integer joinStyle,
                            Float   miterLimit,
                            float[] dashPattern,
                            Float   dashPhase)
    {
        // Set the member data.
        M_strokeName  = strokeName;
        M_lineWidth  = lineWidth;
        M_capStyle   = capStyle;
        M_joinStyle  = joinStyle;
        M_miterLimit = miterLimit;
        M_dashPattern= dashPattern;
        M_dashPhase  = dashPhase;
    }

    /** Computes the textual stroke specification of these
     *  stroke values (see class documentation).
     *
     *  @return is the stroke specification, or an empty string if neither
     *          a stroke name nor a line width is defined.
     */
    public String toString() {
        String s;
        String style;
        String join  = null;
        String cap   = null;
        String miter = null;
        String phase = null;
        String pat   = null;
        // Initialize the line width.
        if (M_strokeName!=null) {
            // The width comes first, so width 2 and name thin give "2.0-thin". Parse accepts the
            // parts in any order.
            if (M_lineWidth!=null) {
                s = M_lineWidth + "-" + M_strokeName;
            } else {
                s = M_strokeName;
            }
        } else if (M_lineWidth!=null) {
            s = M_lineWidth.toString();
        } else {
            // Without a name or a width nothing is written, even if other attributes are set. Such
            // parameters also make toStroke return null.
            return "";
        }
        // Special optimization: save typing for cap==round, join==round.
        if (M_capStyle!=null &&
             M_capStyle.intValue() == ROUND &&
            M_joinStyle!=null &&
             M_joinStyle.intValue() == ROUND)
        {
              // A lone "round" sets both styles when parsed back, so this shorter form
              // round-trips.
              style = KEYWORDS[ROUND];
        }
        else
        {
            // Negotiate cap and join.
            if (M_capStyle!=null) {
                switch (M_capStyle.intValue()) {
                    case BUTT:
                        // Default, so only written when it must override a named stroke's cap.
                        if (M_strokeName!=null) {
                            cap = KEYWORDS[BUTT];
                        }
                        break;
                    case ROUND:
                        cap = KEYWORDS[CAP]+"-"+KEYWORDS[ROUND];
                        break;
                    case SQUARE:
                        cap = KEYWORDS[SQUARE];
                        break;
                }
            }
            if (M_joinStyle!=null) {
                switch (M_joinStyle.intValue()) {
                    case BEVEL:
                        // Default, so only written when it must override a named stroke's join,
                        // just as BUTT is for caps.
                        if (M_strokeName!=null) {
                            join = KEYWORDS[BEVEL];
                        }
                        break;
                    case MITER:
                        join = KEYWORDS[MITER];
                        break;
                    case ROUND:
                        join = KEYWORDS[JOIN]+"-"+KEYWORDS[ROUND];
                        break;
                }
            }
            // Combine cap and join.
            if (cap!=null) {
                // For example, cap round with join miter gives "cap-round-miter".
                style = cap + (join!=null ? "-"+join : "");
            } else if (join!=null) {
                style = join;
            } else {
                style = null;
            }
        }
        // Separate the style from the line width.
        if (style!=null) {
            style = "-" + style;
        } else {
            style = "";
        }

        // Sort out the miter limit
        if (M_miterLimit!=null && (M_miterLimit.floatValue()!=DEFAULTMITERLIMIT || M_strokeName!=null)) {
            // The default limit 10 and phase 0 are left out because toStroke supplies them again,
            // unless they must override a named stroke's values.
            miter = "-"+KEYWORDS[LIMIT]+"-"+M_miterLimit;

        } else {
            miter =  "";
        }

        // Sort out dash phase.
        if (M_dashPhase!=null && (M_dashPhase.floatValue()!=DEFAULTDASHPHASE || M_strokeName!=null)) {
            phase = "-"+KEYWORDS[PHASE]+"-"+M_dashPhase;

        } else {
            phase = "";
        }

        // Sort out the dash pattern.
        if (M_dashPattern!=null) {
            // For example, width 0.5, cap round, join miter and dash {10,10} give
            // "0.5-cap-round-miter-dash-10.0:10.0".
            pat = "-"+KEYWORDS[DASH]+"-"+toString(M_dashPattern);
        } else {
            pat = "";
        }

        // Combine the attributes.
        String format = s + style + miter + phase + pat;

        return format;
    }

    /** Converts a dash pattern to array form.
     */
    private static float[] toArray(String pattern) {
        // A null or empty pattern means no dashing.
        if (pattern==null || pattern.length()==0) {
            return null;
        } else {
            String s;
            int i;
            List l;
            float[] v;
            // Decompose pattern at ":" boundaries into strings.
            l = new ArrayList();
            s = pattern;
            // "4:2:1" splits into "4", "2" and "1", giving {4,2,1}. An empty segment such as the
            // middle one in "4::2" makes Float throw NumberFormatException.
            for (i=s.indexOf(':'); i>=0; i=s.indexOf(':')) {
                l.add(s.substring(0,i));
                s = s.substring(i+1);
            }
            l.add(s);
            // Convert to a array of float values.
            v = new float[l.size()];
            for (i=0; i<v.length; i++) {
                v[i] = (new Float(l.get(i).toString())).floatValue();
            }
            return v;
        }
    }
    /** Converts a float array to a dash pattern string.
     */
    private static String toString(float[] pat) {
        StringBuffer sb = new StringBuffer();
        if (pat.length>0) {
            // Signs are dropped because "-" separates parts and a negative value could not be
            // parsed back.
            sb.append(Math.abs(pat[0]));
            for (int i=1; i<pat.length; i++ ) {
                sb.append(":"+Math.abs(pat[i]));
            }
        }
        return sb.toString();
    }

    // StrokeParameters methods:

    /** This resets all of the stroke properties similar to the state when
     *  the stroke parameters instance is first constructed.
     */
    public void clear() {
        // The type is cleared too, so parse and setStroke start with no type.
        M_capStyle   = null;
        M_dashPattern= null;
        M_dashPhase  = null;
        M_joinStyle  = null;
        M_lineWidth  = null;
        M_miterLimit = null;
        M_strokeName  = null;
        M_type       = null;
    }

    /** Gets the ending properties of a stroke.
     *
     *  @return is the cap style if defined. This returns null if the
     *          parameter is undefined.
     */
    public Integer getCapStyle() {
        return M_capStyle;
    }

    /** Gets the dash pattern of a stroke.
     *
     *  @return is the dash pattern if defined. This returns null if the
     *          parameter is undefined.
     */
    public float[] getDashPattern() {
        return M_dashPattern;
    }

    /** Gets the dash phase of a stroke. That is, the offset in the dash
     *  pattern to start from.
     *
     *  @return is the dash phase if defined. This returns null if the
     *          parameter is undefined.
     */
    public Float getDashPhase() {
        return M_dashPhase;
    }

    /** Gets the join property of the stroke.
     *
     *  @return is the join style if defined. This returns null if the
     *          parameter is undefined.
     */
    public Integer getJoinStyle() {
        return M_joinStyle;
    }

    /** Gets the line width of the stroke.
     *
     *  @return is the line width if defined. This returns null if the
     *          parameter is undefined.
     */
    public Float getLineWidth() {
        return M_lineWidth;
    }

    /** Gets the miter limit of the stroke for joins.
     *
     *  @return is the miter limit if defined. This returns null if the
     *          parameter is undefined.
     */
    public Float getMiterLimit() {
        return M_miterLimit;
    }

    /** Gets the stroke name of the stroke.
     *
     *  @return is the stroke name if defined. This returns null if the
     *          parameter is undefined.
     */
    public String getStrokeName() {
        return M_strokeName;
    }

    /** Parses a set of stroke parameters definitions. The definitions are
     *  converted to lower case.
     *
     *  @param line is the string encoded set of stroke parameters
     *  @param status is the read/write position indicator. May be null.
     */
    public void parse(String line, java.text.ParsePosition status)
    throws com.nortatix.data.InvalidDataException
    {
        // Clear member variables so that default values are used instead.
        clear();
        // A null line leaves every field undefined, and toStroke then returns null.
        if (line!=null) {
            int i0,i2;
            int stop;
            // Obtain the indexing range.
            i0   = status!=null ? status.getIndex() : 0;
            // A space ends the stroke specification.
            stop = line.indexOf(' ',i0);
            if (stop<0) {
                stop = line.length();
            }
            // The position moves past the whole specification before parsing starts, so it has
            // advanced even if parsing throws.
            if (status!=null) {
                status.setIndex(stop);
            }
            // Parse the "-" separated parts up to the end of the specification.
            int lastId = -1;
            // lastId is the keyword whose value the next part supplies. -1 means a new part is
            // expected.
            while (i0 < stop) {
                // Mark end of current property, and update the character starting point.
                i2 = line.indexOf("-",i0);
                String strokeProperty = null;
                if (i2 < 0 || i2 > stop) {
                    strokeProperty = line.substring(i0,stop);
                    i0 = stop;
                } else {
                    strokeProperty = line.substring(i0,i2);
                    i0 = i2+1;
                }
                // Empty parts, such as those from "--" or a leading "-", are skipped. For the same
                // reason a negative number cannot be written.
                if (strokeProperty.length()>0) {
                    // Lower-casing makes keywords case insensitive and stores names in the same
                    // case as the STROKES keys.
                    strokeProperty = strokeProperty.toLowerCase();
                    try {
                        // Set the value, if valid.
                        switch (lastId) {
                            case CAP: {
                                // Cap constant.
                                lastId = -1;
                                // Any keyword is accepted after "cap". toStroke maps codes other
                                // than SQUARE and ROUND to butt. A non-keyword raises
                                // NotFoundException and is taken as a width or name instead.
                                M_capStyle = new Integer(INDEX.index(strokeProperty));
                                break;
                            }
                            case DASH: {
                                // Dash pattern specification.
                                lastId = -1;
                                M_dashPattern = toArray(strokeProperty);
                                break;
                            }
                            case JOIN: {
                                // Join constant.
                                lastId = -1;
                                // toStroke maps join codes other than MITER and ROUND to bevel.
                                M_joinStyle = new Integer(INDEX.index(strokeProperty));
                                break;
                            }
                            case LIMIT: {
                                // Limit constant. Must be a valid real number
                                lastId = -1;
                                M_miterLimit = new Float(strokeProperty);
                                break;
                            }
                            case PHASE: {
                                // Dash phase. Must be a valid real number
                                lastId = -1;
                                M_dashPhase = new Float(strokeProperty);
                                break;
                            }
                            default: {
                                // A keyword is expected.
                                lastId = -1;
                                // A part that is not a keyword makes INDEX.index throw
                                // NotFoundException, which is handled below. A number becomes the
                                // line width and anything else the stroke name, and a later part
                                // overrides an earlier one.
                                switch (INDEX.index(strokeProperty)) {
                                    case BEVEL: {
                                        // Just a join style (no qualifier given).
                                        M_joinStyle = new Integer(BEVEL);
                                        break;
                                    }
                                    case BUTT: {
                                        // Just a cap style (no qualifier given).
                                        M_capStyle = new Integer(BUTT);
                                        break;
                                    }
                                    case CAP: {
                                        // Indicates a cap follows.
                                        lastId = CAP;
                                        break;
                                    }
                                    case DASH: {
                                        // Indicates a dash pattern follows.
                                        lastId = DASH;
                                        break;
                                    }
                                    case JOIN: {
                                        // Indicates a join follows.
                                        lastId = JOIN;
                                        break;
                                    }
                                    case LIMIT: {
                                        // Indicates a limit follows.
                                        lastId = LIMIT;
                                        break;
                                    }
                                    case MITER: {
                                        // Just a join style.
                                        M_joinStyle = new Integer(MITER);
                                        break;
                                    }
                                    case PHASE: {
                                        // Indicates a dash phase follows.
                                        lastId = PHASE;
                                        break;
                                    }
                                    case SQUARE: {
                                        // Just a cap style.
                                        M_capStyle = new Integer(SQUARE);
                                        break;
                                    }
                                    case ROUND: {
                                        // Like just a cap style and join style.
                                        M_capStyle = new Integer(ROUND);
                                        // Cap and join share the same ROUND code, which both
                                        // switches in toStroke understand.
                                        M_joinStyle = M_capStyle;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    } catch (com.nortatix.core.NotFoundException notfound) {
                        // Not a supported keyword.
                        try {
                            // Try to interpret it as a line width spec.
                            M_lineWidth = new Float(strokeProperty);
                        }
                        catch (NumberFormatException err)
                        {
                            // Nope, so assume it is a named stroke.
                            M_strokeName = strokeProperty;
                        }
                    } catch (NumberFormatException badNumber) {
                        // A limit, phase or dash value that is not a number.
                        throw new com.nortatix.data.InvalidDataException(
                            "StrokeParameters:parse:Invalid number '"+strokeProperty+"' in '"+line+"'");
                    }
                }
            }
        }
    }

    /** Sets all of the stroke parameters based on this stroke.
     *
     *  @param stroke is the arbitrary stroke instance to be converted.
     */
    public void setStroke(java.awt.Stroke stroke) {
        // Clear member variables, since we are about to get a new set.
        clear();
        // Strokes of other classes leave every field null, so toString is empty and toStroke
        // returns null.
        if (stroke instanceof StrokeData) {
            // Stroke adaptor.
            StrokeData strokeData = (StrokeData) stroke;
            // The recursive call clears all fields again, so the type must be read after it, not
            // before.
            setStroke(strokeData.getStroke());
            try {
                M_type = (StrokeType) strokeData.getType();
            } catch (com.nortatix.data.InvalidDataException ide) {
                System.err.println("StrokeParameters:setStroke:Warning! StrokeData getType() failed.");
            }
        } else if (stroke instanceof com.nortatix.graphics.NullStroke) {
            // Null stroke.
            M_lineWidth = new Float(0.0f);
        } else if (stroke instanceof java.awt.BasicStroke) {
            // JDK BasicStroke adaptor.
            java.awt.BasicStroke basicStroke = (java.awt.BasicStroke) stroke;
            switch (basicStroke.getEndCap()) {
                case java.awt.BasicStroke.CAP_BUTT: {
                    M_capStyle = new Integer(BUTT);
                    break;
                }
                case java.awt.BasicStroke.CAP_ROUND: {
                    M_capStyle = new Integer(ROUND);
                    break;
                }
                case java.awt.BasicStroke.CAP_SQUARE: {
                    M_capStyle = new Integer(SQUARE);
                    break;
                }
            }
            switch (basicStroke.getLineJoin()) {
                case java.awt.BasicStroke.JOIN_BEVEL: {
                    M_joinStyle = new Integer(BEVEL);
                    break;
                }
                case java.awt.BasicStroke.JOIN_MITER: {
                    M_joinStyle = new Integer(MITER);
                    break;
                }
                case java.awt.BasicStroke.JOIN_ROUND: {
                    M_joinStyle = new Integer(ROUND);
                    break;
                }
            }
            // BasicStroke returns null for a solid line, which leaves the pattern undefined here.
            M_dashPattern= basicStroke.getDashArray();
            M_dashPhase  = new Float(basicStroke.getDashPhase());
            M_miterLimit = new Float(basicStroke.getMiterLimit());
            // Every other field is now defined, so toStroke uses neither defaults nor a named
            // stroke for this stroke.
            M_lineWidth  = new Float(basicStroke.getLineWidth());
        }
    }

    /** Converts these stroke parameters to stroke data based on current type.
     *
     *  @return is the instance of this stroke parameters as stroke data.
     */
    public java.awt.Stroke toData() {
        return toData(M_type);
    }
    /** Converts these stroke parameters to stroke data given an type.
     *
     * This calls <code>toStroke()</code> to create the basic stroke
     * instance, and then wraps this with the specified type.
     *
     *  @return is the instance of this stroke parameters as stroke data.
     *
     *  @see #toStroke
     */
    public java.awt.Stroke toData(StrokeType strokeType) {
        java.awt.Stroke stroke = toStroke();
        // Without a type the bare stroke is returned, which may be null or a NullStroke (see
        // toStroke).
        if (strokeType!=null) {
            stroke = new StrokeData(strokeType,stroke);
        }
        return stroke;
    }
    /** Coerce a stroke-castable type into a stroke data instance.
     *
     *  @return is the typed value as stroke data
     *
     *  @throws com.nortatix.data.InvalidDataException is thrown if the given coercion cannot be done.
     */
    public static java.awt.Stroke toData(StrokeType strokeType,Object value)
    throws com.nortatix.data.InvalidDataException
    {
        if (value==null) {
            throw new NullDataException("StrokeType:toData");
        }
        if (value instanceof StrokeParameters) {
            return ((StrokeParameters) value).toData(strokeType);
        } else if (value instanceof java.awt.Stroke) {
            // A stroke is wrapped even when the type is null, unlike the parameters branch above.
            // A StrokeData value gets wrapped again.
            return new StrokeData(strokeType,(java.awt.Stroke) value);
        } else {
            // Any other value is parsed from its text, starting at index 0.
            return (new StrokeParameters(value.toString(),null)).toData(strokeType);
        }
    }

    /** Converts the stroke parameters to a stroke instance. The parameters
     *  of the named stroke, if any, are overridden by the parameters of this
     *  instance, and default values are used for the remaining ones.
     *
     *  @return is the stroke, a null stroke if the line width is not positive,
     *          or null if no line width is defined.
     */
    public java.awt.Stroke toStroke() {
        float[]      patternFloat= null;
        Integer      oJoin   = null;
        Integer      oCap    = null;
        Float        oMiter  = null;
        Float        oPhase  = null;

        // Unknown names, and no name at all, give null and leave every field to this instance and
        // the defaults.
        StrokeParameters sp = StrokeType.getStrokeParameters(M_strokeName);

        // Obtain fields of NAMED stroke.  Only override these fields below.
        Float        oLineWidth = null;
        Float        oMaybeLine = null;
        if (sp!=null) {
            oCap       = sp.getCapStyle();
            patternFloat = sp.getDashPattern();
            oPhase     = sp.getDashPhase();
            oJoin      = sp.getJoinStyle();
            oLineWidth = sp.getLineWidth();
            oMiter     = sp.getMiterLimit();
            // The stock width is kept only when the named stroke has a dash pattern. It is the
            // reference width for scaling that pattern below.
            oMaybeLine = patternFloat!=null ? oLineWidth : null;
        }

        // Override with THIS stroke parameters.
        if (M_capStyle  !=null) {
            // From here on, each field this instance defines replaces the named stroke's value.
            oCap        = M_capStyle;
        }
        if (M_dashPattern !=null) {
            patternFloat  = M_dashPattern;
        }
        if (M_dashPhase !=null) {
            oPhase       = M_dashPhase;
        }
        if (M_joinStyle !=null) {
            oJoin        = M_joinStyle;
        }
        if (M_lineWidth !=null) {
            oLineWidth   = M_lineWidth;
        }
        if (M_miterLimit!=null) {
            oMiter       = M_miterLimit;
        }

        // All default values are taken care of here.
        int         capStyle  = oCap      !=null ? oCap.intValue()           : DEFAULTCAPSTYLE;
        float       dashPhase = oPhase    !=null ? oPhase.floatValue()       : DEFAULTDASHPHASE;
        int         joinStyle = oJoin     !=null ? oJoin.intValue()          : DEFAULTJOINSTYLE;
        float       miterLimit= oMiter    !=null ? oMiter.floatValue()       : DEFAULTMITERLIMIT;
        Stroke      stroke    = null;

        // Without a width from either this instance or the named stroke, no stroke is built and
        // null is returned.
        if (oLineWidth!=null) {
            // Now package everything together
            float lineWidth = oLineWidth.floatValue();
            // A zero, negative or NaN width gives a NullStroke.
            if (lineWidth > 0) {
                // The codes here are this class's constants and are mapped to the BasicStroke
                // constants. Unknown codes fall back to butt and bevel.
                switch (capStyle) {
                    case ROUND: {
                        capStyle = java.awt.BasicStroke.CAP_ROUND;
                        break;
                    }
                    case SQUARE: {
                        capStyle = java.awt.BasicStroke.CAP_SQUARE;
                        break;
                    }
                    default: {
                        capStyle = java.awt.BasicStroke.CAP_BUTT;
                        break;
                    }
                }
                switch (joinStyle) {
                    case MITER: {
                        joinStyle = java.awt.BasicStroke.JOIN_MITER;
                        break;
                    }
                    case ROUND: {
                        joinStyle = java.awt.BasicStroke.JOIN_ROUND;
                        break;
                    }
                    default: {
                        joinStyle = java.awt.BasicStroke.JOIN_BEVEL;
                        break;
                    }
                }
                // Only a pattern inherited from the named stroke is scaled. A pattern given in
                // this instance is used as is. patternFloat is non-null here because oMaybeLine is
                // set only together with a pattern.
                if (oMaybeLine!=null && M_dashPattern==null) {
                    // Scale the dash pattern of the named stroke to the line width.
                    float stockLineWidth = oMaybeLine.floatValue();
                    if (stockLineWidth>0 && lineWidth>0 && stockLineWidth!=lineWidth) {
                        // For example, a stock width of 1 with pattern 4:2 and a line width of 3
                        // gives s = 3 and pattern 12:6.
                        float s = (float) lineWidth / (float) stockLineWidth;
                        float[] newPattern = new float[patternFloat.length];
                        for (int i=0; i<newPattern.length; i++) {
                            newPattern[i] = s * patternFloat[i];
                        }
                        patternFloat = newPattern;
                    }
                }
                stroke = new com.nortatix.graphics.BetterStroke(lineWidth,
                                                               capStyle, joinStyle, miterLimit,
                                                               patternFloat, dashPhase);
            } else {
                stroke = new com.nortatix.graphics.NullStroke();
            }
        }
        return stroke;
    }
}
