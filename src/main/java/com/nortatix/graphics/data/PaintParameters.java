package com.nortatix.graphics.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.graphics.AnnotatedPaint;
import com.nortatix.graphics.IndirectAnnotatedPaint;
import com.nortatix.graphics.ParameterConstants;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**  
 * A class to parse Paint parameter strings. Types of parameters that can be
 *  handled are: <p>
 *  
 *  simple parameters: "black", "blue" <br>
 *  gradient parameters: "red-blue" <br>
 *  texture parameters: "image-filename" <br>
 *  cropped texture parameters: "image-filename-0:0:100:100" <br>
 *  stretched texture parameters:
 *  "image-filename-margins-0:0:0:0" <br>
 *  annotation parameters:
 *  "red-blue?href=url&target=name&alt=description" <br>
 *  polymorphic paint parameters: "red-blue,black-imagefile" <br>
 */
public class PaintParameters
    implements ParameterConstants, Serializable
{
    /** A collection of keywords */
    private static final String[] KEYWORDS = {
        "left", "right", "center", // Alignments
        "up", "down", // Spatials
        "horizontal", "vertical", "diagonal", "ascending", "descending", // Orientations
        "crop",
        "cyclic", "acyclic",
        "pattern", "texture", "image", "picture", "color", "paint",
        "url", "alt", "target",
        "button",
        "margins",
    };
    /** Out of band crop struct position indices */
    public static final int X = 0;
    /**
     * These index into the crop array as {x, y, width, height}.
     */
    public static final int Y = 1;
    public static final int W = 2;
    public static final int H = 3;
    /** The indices for the keywords array */
    public static final int HORIZONTAL = 5;
    /**
     * Each index constant must equal its keyword's position in KEYWORDS, because parse and
     * toString look keywords up by these numbers.
     */
    public static final int VERTICAL   = 6;
    public static final int DIAGONAL   = 7;
    public static final int ASCENDING  = 8;
    public static final int DESCENDING = 9;
    public static final int CROP       = 10;
    public static final int CYCLIC     = 11;
    public static final int ACYCLIC    = 12;
    public static final int PATTERN    = 13;
    public static final int TEXTURE    = 14;
    public static final int IMAGE      = 15;
    public static final int PICTURE    = 16;
    public static final int COLOR      = 17;
    public static final int PAINT      = 18;
    public static final int URL        = 19;
    public static final int ALT        = 20;
    public static final int TARGET     = 21;
    public static final int BUTTON     = 22;
    public static final int MARGINS    = 23;

    /** Index util */
    private static final Index INDEX = new Index(KEYWORDS, 0, true);
    /** The foreground color */
    private Color M_color1;
    /** The background color */
    private Color M_color2;
    /** The image source or URL */
    private String M_imageSource;
    /** The alpha value for gradients */
    private float M_alpha = 1.0F;
    /** True if a cyclic gradients should be used */
    private boolean M_cyclic = true;
    /** The alignment of gradients and textures */
    private int M_alignment = -1;
    /** The orientation of gradients */
    private int M_orientation = -1;

    /**
     * The crop boundaries.  M_crop[X] = x position (pixels) of the top-left point of the crop
     * M_crop[Y] = y position (pixels) of the top-left point of the crop
     * M_crop[W] = the width of the crop
     * M_crop[H] = the height of the crop
     */
    private int[] M_crop;
    /** 
     * The first paint of the polymorphic chain, null if this is the first paint
     */
    private PaintsData M_first;
    /** 
     * The PaintParameters string to be used as a tail of this one, null if there is no tail
     */
    private String M_tail;
    /** The mode of the button resize algorithm */
    private int M_buttonMode = -1;
    /**
     * The desired distances from the 2D image scale boundaries to the area to be filled with this
     * texture (aka margin).  The margins mark the boundaries to which the texture should be scaled
     * in the x and y directions
     */
    private int[] M_margins;
    /** 
     * The string from which this PaintParameters was created; null if unknown
     */
    private String M_creationString;
    /** Properties of an annotatable Paint */
    private Properties M_annotationProperties;

    /** The type of paint this represents */
    private PaintType M_type;

    /**
     * Default constructor
     */
    public PaintParameters() {
        super();
    }

    /**
     * Construct a PaintParameterizer filled with the values of paint.
     * <p>
     * Reverse engineering is not supported for all paints.
     */
    public PaintParameters(Paint paint) {
        setPaint(paint);
    }

    /**
     * Construct a PaintParameters equivalent to that parse from parameters referenced by
     * status beginning at status index.  Status index is advanced to the point beyond the
     * parameter referenced.
     * @param parameters the parameters from which to create this paintparameters
     * @param status the position to start and advanced through the parameters
     * @param first the first Paint, if this is not the first paint in a PaintsData series (can be null)
     * @exception InvalidDataException the parameters are syntactically incorrect.
     */
    public PaintParameters(String parameters, ParsePosition status, PaintsData first)
        throws InvalidDataException
    {
        super();
        parse(parameters, status, first);
    }

    /**
     * Construct a paintparameters from all possible arguments.
     * @param color1 the first gradient color
     * @param color2 the second gradient color
     * @param imageSource the texture URL
     * @param alignment the texture/gradient alignment (left, right, center)
     * @param orientation the texture/gradient orientation (horizontal, vertical, diagonal,
     * ascending, descending)
     * @param crop the crop boundaries of a texture
     * @param cyclic if true cyclic (tiled) textures and gradients will be used
     * @param alpha the alpha value
     * @param annotationProperties Properties of an annotatable Paint
     * @param first the first paint of this chain
     */
    public PaintParameters(Color color1, Color color2, String imageSource,
                           int alignment, int orientation, int[] crop,
                           boolean cyclic, float alpha,
                           Properties annotationProperties,
                           PaintsData first)
    {
        // The tail, button mode, margins and creation string keep their defaults with this
        // constructor.
        super();
        M_color1 = color1;
        M_color2 = color2;
        M_imageSource = imageSource;
        M_alignment = alignment;
        M_orientation = orientation;
        M_crop = crop;
        M_cyclic = cyclic;
        M_alpha = alpha;
        M_annotationProperties = annotationProperties;
        M_first = first;
    }

    /** Return the string representation of this object */
    public String toString() {
        // The creation string is returned verbatim, so later changes such as setTail are not
        // reflected while it is set.
        if (null != M_creationString) {
            // Return the original creation string if available
            return M_creationString;
        }
        // The rebuilt string omits M_first; only this paint and its tail are written.
        return toString(M_color1, M_color2, M_imageSource, M_alignment, M_orientation, M_crop,
                M_cyclic, M_alpha, M_annotationProperties, M_tail, M_buttonMode, M_margins);
    }

    /** Add arguments from annotationProperties to the internal properties */
    protected void addAnnotationProperties(String annotationProperties) {
        // Pairs are split on '&'. A pair with no '=' or an empty name is skipped. A repeated name
        // keeps its last value. Only the value is URL-decoded, using the platform default charset.
        // The Properties object is created only when a pair is stored, so isAnnotated stays false
        // otherwise.
        if (annotationProperties != null && annotationProperties.length() != 0) {
            StringTokenizer tok = new StringTokenizer(annotationProperties, "&");
            while (tok.hasMoreTokens()) {
                String attr = tok.nextToken();
                if (attr != null) {
                    int k = attr.indexOf('=');
                    if (k > 0) {
                        String name = attr.substring(0, k);
                        String value = URLDecoder.decode(attr.substring(k + 1));
                        if (M_annotationProperties == null) {
                            M_annotationProperties = new Properties();
                        }
                        M_annotationProperties.setProperty(name, value);
                    }
                }
            }
        }
    }

    /**
     * Add parameter to the location of the cropping information.
     * @param parameter a parameter describing cropping points
     */
    protected void addCrop(String parameter) {
        int x; // The x position of the upper left-hand corner of the cropping rectangle
        int y; // The y position of the upper left-hand corner of the cropping rectangle
        int w; // The width of the cropping rectangle
        int h; // The height of the cropping rectangle
        // Exactly three colons are needed. Example: "0:0:100:100" gives {0, 0, 100, 100}. With
        // fewer colons the crop is left unchanged. A non-numeric field throws
        // NumberFormatException, which parse does not catch.
        int c1 = parameter.indexOf(':');
        int c2;
        int c3;
        if (c1 >= 0) {
            x = Integer.parseInt(parameter.substring(0, c1));
            c2 = ++c1;
            c1 = parameter.indexOf(':', c2);
            if (c1 >= 0) {
                y = Integer.parseInt(parameter.substring(c2, c1));
                c3 = ++c1;
                c1 = parameter.indexOf(':', c3);
                if (c1 >= 0) {
                    w = Integer.parseInt(parameter.substring(c3, c1));
                    h = Integer.parseInt(parameter.substring(++c1));
                    M_crop = new int[] { x, y, w, h };
                }
            }
        }
    }

    /**
     * Add parameter to the location of the resizing information for stretched textures.
     * @param parameter a parameter describing resizing parameters
     */
    protected void addMargins(String parameter) {
        int left;
        int right;
        int down;
        int up;
        // One value sets all four margins. With two values the first is left and right, the second
        // down and up, so "5:7" gives {5, 5, 7, 7}. With four values the order is
        // left:right:down:up. The array order is always {left, right, down, up}.
        int c1 = parameter.indexOf(':');
        int c2;
        int c3;
        if (c1 == -1) {
            left = Integer.parseInt(parameter);
            right = left;
            down = left;
            up = left;
            M_margins = new int[] {left, right, down, up};
        } else {
            left = Integer.parseInt(parameter.substring(0, c1));
            c2 = c1 + 1;
            c1 = parameter.indexOf(':', c2);
            if (c1 == -1) {
                down = Integer.parseInt(parameter.substring(c2));
                right = left;
                up = down;
                M_margins = new int[] {left, right, down, up};
            } else {
                right = Integer.parseInt(parameter.substring(c2, c1));
                c2 = c1 + 1;
                c3 = parameter.indexOf(':', c2);
                down = Integer.parseInt(parameter.substring(c2, c3));
                up = Integer.parseInt(parameter.substring(c3 + 1));
                M_margins = new int[] {left, right, down, up};
            }
        }
    }

    /**
     * Add parameter to the location of the image source (URL) information.
     * Note: Only the first defined image source is retained.
     * @param parameter the image source
     */
    protected void addImageSource(String parameter) {
        // Only the first image source is kept; later ones are ignored.
        if (M_imageSource == null)
            M_imageSource = parameter;
    }

    /**
     * Add parameter to the location of the color information.
     * Note: Only the first two defined colors are retained.  A parameter that is not
     * a color is taken as an image source.
     * @param parameter a color/paint parameter
     */
    protected void addColor(String parameter) {
        // Only the first two colors are kept, and later ones are dropped. Text that is not a color
        // falls back to the image source.
        try {
            Color color = ColorType.createColor(parameter, null);
            if (M_color1 == null)
                M_color1 = color;
            else if (M_color2 == null)
                M_color2 = color;
        } catch(InvalidDataException e) {
            addImageSource(parameter);
        }
    }

    /**
     * Return null if internal properties null; else return the property if it exists or return null
     * @param property the property to get
     */
    public String getAnnotationProperty(String property) {
        if (M_annotationProperties == null) {
            return null;
        } else {
            return M_annotationProperties.getProperty(property);
        }
    }

    /**
     * Returns the alignment.
     * @return int
     */
    public int getAlignment() {
        return M_alignment;
    }

    /**
     * Returns the alpha.
     * @return float
     */
    public float getAlpha() {
        return M_alpha;
    }

    /**
     * Returns the annotation properties.
     * @return Properties
     */
    public Properties getAnnotationProperties() {
        return M_annotationProperties;
    }

    /**
     * Returns the color1.
     * @return Color
     */
    public Color getColor1() {
        return M_color1;
    }

    /**
     * Returns the color2.
     * @return Color
     */
    public Color getColor2() {
        return M_color2;
    }

    /**
     * Returns the crop.
     * @return int[]
     */
    public int[] getCrop() {
        return M_crop;
    }

    /**
     * Returns the image source.
     * @return String
     */
    public String getImageSource() {
        return M_imageSource;
    }

    /**
     * Returns the orientation.
     * @return int
     */
    public int getOrientation() {
        return M_orientation;
    }

    /**
     * Get the tail PaintParameters string
     */
    public String getTail() {
        return M_tail;
    }

    /**
     * If any Annotation properties exist then return true; else return false.
     */
    public boolean isAnnotated() {
        return M_annotationProperties != null;
    }

    /**
     * Returns the cyclic.
     * @return boolean
     */
    public boolean isCyclic() {
        return M_cyclic;
    }

    /**
     * Parse parameters into this paint parameters.  Invoked implicitly by simple constructor.
     * @param parameters the parameters from which to create this paintparameters
     * @param status the position to start and advanced through the parameters
     * @param first the first Paint, if this is not the first paint in a PaintsData series (can be null)
     * @exception InvalidDataException the parameters are syntactically incorrect.
     */
    public void parse(String parameters, ParsePosition status, PaintsData first)
        throws InvalidDataException
    {
        // Validate non-nullness of parameters
        if (parameters == null)
            throw new NullDataException("PaintParameters:Invalid null parameters");
        // Remember the head of the chain
        M_first = first;
        // Declare working variables
        int prev = -1;
        int here = status != null ? status.getIndex() : 0;
        // A space separates paints in a list, so this paint ends at the next space or at the end
        // of the string.
        int there = parameters.indexOf(' ', here);
        if (there < 0)
            there = parameters.length();
        if (status != null)
            status.setIndex(there);
        // Delimit this paintparameters and its tail paintparameters (split by a ',' if necessary)
        parameters = parameters.substring(here, there);
        // Remember the source string of this paint only
        M_creationString = parameters;
        // Indices are rebased onto the narrowed string, so there becomes its length.
        there -= here;
        here = 0;
        // Everything after the first comma is kept unparsed as the tail for the rest of the
        // polymorphic chain. Example: "red-blue,black-imagefile" parses "red-blue" here and keeps
        // "black-imagefile" as the tail.
        int comma = parameters.indexOf(",");
        if (0 <= comma) {
            M_tail = parameters.substring(comma + 1);
            parameters = parameters.substring(0, comma);
            there = comma;
        } else {
            M_tail = null;
        }
        // Parse the properties
        int qmark = parameters.indexOf("?", here);
        // The query part is cut off before the dash split, so dashes inside annotation values are
        // not taken as token separators. The comma split comes first, so the '?' only applies to
        // this head paint.
        if (0 <= qmark) {
            addAnnotationProperties(parameters.substring(qmark + 1, there));
            parameters = parameters.substring(0, qmark);
            there = qmark;
        }
        // Parse the remaining attributes
        while (here < there) {
            String parameter;
            int dash = parameters.indexOf("-", here);
            if (dash < 0) {
                parameter = parameters.substring(here, there);
                here = there;
            } else {
                parameter = parameters.substring(here, dash);
                here = dash + 1;
            }
            if (parameter.length() > 0) {
                switch (prev) {
                case CROP:
                    addCrop(parameter);
                    prev = -1;
                    break;
                case PICTURE:
                case TEXTURE:
                case PATTERN:
                case IMAGE:
                    // Splitting on '-' happens before decoding, so a '-' inside an image name has
                    // to be written encoded to stay in one token.
                    addImageSource(URLDecoder.decode(parameter));
                    prev = -1;
                    break;
                case PAINT:
                case COLOR:
                    addColor(URLDecoder.decode(parameter));
                    prev = -1;
                    break;
                case URL:
                    if (M_annotationProperties == null)
                        M_annotationProperties = new Properties();
                    M_annotationProperties.setProperty("href", URLDecoder.decode(parameter));
                    prev = -1;
                    break;
                case ALT:
                    if (M_annotationProperties == null)
                        M_annotationProperties = new Properties();
                    M_annotationProperties.setProperty("alt", URLDecoder.decode(parameter));
                    prev = -1;
                    break;
                case TARGET:
                    if (M_annotationProperties == null)
                        M_annotationProperties = new Properties();
                    M_annotationProperties.setProperty("target", URLDecoder.decode(parameter));
                    prev = -1;
                    break;
                case MARGINS:
                    addMargins(parameter);
                    prev = -1;
                    break;
                default:
                    prev = -1;
                    // A token with '%' sets alpha as a percentage, clamped to 0..1. Example: "50%"
                    // gives 0.5 and "150%" gives 1. An unparseable number is ignored.
                    int percent = parameter.indexOf('%');
                    if (percent >= 0) {
                        try {
                            M_alpha = (new Float(parameter.substring(0, percent)).floatValue() / 100);
                            if (M_alpha < 0) {
                                M_alpha = 0;
                            } else if (M_alpha > 1) {
                                M_alpha = 1;
                            }
                        } catch(Exception e) {}
                    } else {
                        // Any token with ':' is read as a crop, even without a "crop" keyword
                        // before it.
                        if (parameter.indexOf(':') >= 0) {
                            addCrop(parameter);
                        } else {
                            try {
                                // Keywords match case-insensitively. An unknown token is tried as
                                // a color, and if it is not one, it becomes the image source, so a
                                // bare "filename" also works.
                                int index = INDEX.index(parameter.toLowerCase());
                                switch (index) {
                                    // left, right, center, up, down
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        M_alignment = index;
                                        break;
                                    case HORIZONTAL:
                                    case VERTICAL:
                                    case DIAGONAL:
                                    case ASCENDING:
                                    case DESCENDING:
                                        M_orientation = index;
                                        break;
                                    case CROP:
                                    case PATTERN:
                                    case TEXTURE:
                                    case IMAGE:
                                    case PICTURE:
                                    case COLOR:
                                    case PAINT:
                                    case URL:
                                    case ALT:
                                    case TARGET:
                                        prev = index;
                                        break;
                                    case CYCLIC:
                                        M_cyclic = true;
                                        break;
                                    case ACYCLIC:
                                        M_cyclic = false;
                                        break;
                                    case BUTTON:
                                        // The mode is set to the BUTTON index itself; toData only
                                        // checks that it is not -1.
                                        M_buttonMode = BUTTON;
                                        break;
                                    case MARGINS:
                                        // "margins" implies button mode and also waits for its
                                        // value in the next token.
                                        M_buttonMode = BUTTON;
                                        prev = index;
                                        break;
                                }
                            } catch(NotFoundException e) {
                                addColor(parameter);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the PaintParameters state to be filled with the values of paint.
     * <p>
     * Reverse engineering is not supported for all paints.
     */
    public void setPaint(Paint paint) {
        // The creation string is kept only if none is set yet. The type is recorded for
        // readResolve.
        if (paint instanceof PaintValue) {
            // Store the creation string if available
            if (null == M_creationString) {
                M_creationString = ((PaintValue)paint).getCreationString();
            }
            try {
                M_type = (PaintType)((PaintValue)paint).getType();
            } catch (InvalidDataException ide) {}
        }
        // The wrapped paint is read first, then the annotation properties replace any found during
        // that recursion.
        if (paint instanceof IndirectAnnotatedPaint) {
            IndirectAnnotatedPaint iap = (IndirectAnnotatedPaint)paint;
            setPaint(iap.getPaint());
            M_annotationProperties = iap.getProperties();
        } else if (paint instanceof ColorData) {
            ColorData paint1 = (ColorData)paint;
            // This assignment compiles only because ColorData is a Color, so this branch must stay
            // ahead of the plain Color branch to be reached.
            M_color1 = paint1;
        } else if (paint instanceof GradientData) {
            GradientData paint1 = (GradientData)paint;
            M_alignment = paint1.getAlignment();
            M_alpha = paint1.getAlpha();
            M_color1 = paint1.getColor1();
            M_color2 = paint1.getColor2();
            M_cyclic = paint1.isCyclic();
            M_orientation = paint1.getOrientation();
        } else if (paint instanceof PaintsData) {
            PaintsData paint1 = (PaintsData)paint;
            // The head paint is read recursively, and the rest of the chain is kept as a tail
            // string.
            setPaint(paint1.getPaint());
            M_tail = paint1.toTailString();
        } else if (paint instanceof StretchedTextureData) {
            StretchedTextureData paint1 = (StretchedTextureData)paint;
            M_alignment = paint1.getAlignment();
            M_cyclic = paint1.isCyclic();
            M_imageSource = paint1.getImageSource();
            M_buttonMode = paint1.getButtonMode();
            M_margins = paint1.getMargins();
        } else if (paint instanceof TextureData) {
            TextureData paint1 = (TextureData)paint;
            M_alignment = paint1.getAlignment();
            M_cyclic = paint1.isCyclic();
            M_imageSource = paint1.getImageSource();
        } else if (paint instanceof Color) {
            M_color1 = (Color) paint;
        } else if (paint instanceof GradientPaint) {
            GradientPaint paint1 = (GradientPaint)paint;
            M_color1 = paint1.getColor1();
            M_color2 = paint1.getColor2();
            M_cyclic = paint1.isCyclic();
            M_alpha = GradientData.getAlpha(M_color1, M_color2);
            M_alignment = GradientData.getAlignment(paint1.getPoint1(), paint1.getPoint2());
            M_orientation = GradientData.getOrientation(paint1.getPoint1(), paint1.getPoint2());
        } else if (paint instanceof TexturePaint) {
            // Unsupported paints leave the fields at their defaults and only print a message.
            System.err.println("PaintParameters:setPaint:TexturePaint reverse engineering not yet supported");
        } else {
            System.err.println("PaintParameters:setPaint:Reverse engineering not supported for class:"
                                + paint.getClass());
        }
    }

    /**
     * Sets the tail.
     * @param tail The tail to set
     */
    public void setTail(String tail) {
        M_tail = tail;
    }

    /**
     * Return the array of Paint objects defined by the parameter string.
     * @param parameters a list of parameter strings per a single view
     */
    public static Paint[] toArray(String parameters, ParsePosition position, PaintType type) {
        // With no position given, parsing starts at the beginning of the string.
        if (position == null)
            position = new ParsePosition(0);
        List list = new ArrayList();
        int stop = parameters.length();
        try {
            // Each pass consumes one space-delimited paint. Any exception ends the loop and
            // returns the paints built so far, so a bad entry cuts the list short.
            do {
                list.add(new PaintParameters(parameters, position, null).toData(type));
                position.setIndex(position.getIndex() + 1);
            } while(position.getIndex() < stop);
        } catch(Exception e) {
            // Do nothing
        }
        return (Paint[])list.toArray(new Paint[0]);
    }

    /**
     * Return the PaintValue equivalent offer by this paint parameters.
     * @param type the paint type
     */
    public DataValue toData(PaintType type)
        throws InvalidDataException
    {
        PaintValue paint = null;
        // A color takes precedence over an image source. Two colors give a gradient. One color
        // with an alignment or orientation gives a single-color gradient. Otherwise the result is
        // a plain color.
        if (M_color1 != null) {
            if (M_color2 != null) {
                paint = new GradientData(type, M_color1, M_color2, M_alignment, M_orientation,
                                         M_cyclic, M_alpha);
                if (isAnnotated())
                    paint = new AnnotatedPaintValue(paint, getAnnotationProperties(), 0, 0, (short)0);
            } else if (M_alignment != -1 || M_orientation != -1) {
                paint = new GradientData(type, M_color1, M_alignment, M_orientation, M_cyclic,
                                         M_alpha);
                if (isAnnotated())
                    paint = new AnnotatedPaintValue(paint, getAnnotationProperties(), 0, 0, (short)0);
            } else {
                paint = new ColorData(type, M_color1, M_alpha, true);
                if (isAnnotated())
                    paint = new AnnotatedPaintValue(paint, getAnnotationProperties(), 0, 0, (short)0);
            }
        } else if (M_imageSource != null) {
            try {
                Class pd;
                Object[] initargs;

                // Any button mode other than -1 selects the stretched texture, which takes no
                // alignment, orientation or crop; null margins are passed as an empty array.
                if (M_buttonMode != -1) {
                    // This is a stretched texture
                    pd = Class.forName("com.nortatix.graphics.data.StretchedTextureData");
                    initargs = new Object[]
                    {
                        type,
                        M_imageSource,
                        new Boolean(M_cyclic),
                        new Integer(M_buttonMode),
                        M_margins == null ? new int[0] : M_margins
                    };
                } else {
                    // This is an un-stretched texture
                    pd = Class.forName("com.nortatix.graphics.data.TextureData");
                    if (M_crop != null) {
                        initargs = new Object[]
                        {
                            type,
                            M_imageSource,
                            new Integer(M_alignment),
                            new Integer(M_orientation),
                            new Boolean(M_cyclic),
                            M_crop,
                        };
                    } else {
                        initargs = new Object[]
                        {
                            type,
                            M_imageSource,
                            new Integer(M_alignment),
                            new Integer(M_orientation),
                            new Boolean(M_cyclic),
                        };
                    }
                }
                // getConstructor matches exact parameter types, so the target constructors must
                // declare Integer, Boolean and int[] parameters, not int or boolean; a mismatch
                // ends in the catch below and yields no texture.
                Class[] cargs = new Class[initargs.length];
                for (int i = 0; i < cargs.length; i++) {
                    cargs[i] = initargs[i].getClass();
                }

                Constructor c = pd.getConstructor(cargs);
                paint = (PaintValue)c.newInstance(initargs);
                if (isAnnotated())
                    paint = new AnnotatedPaintValue(paint, getAnnotationProperties(), 0, 0, (short)0);
            } catch(Exception e) {
                // Texture paints could not be created
                System.err.println("Warning:PaintParameters:toData:Textures not available:" + e.getMessage());
                paint = null;
            }
        }
        // Wrap this paint with polymorphic support if necessary
        if (M_tail != null) {
            // A tail means more paints follow in the chain. A non-null first with no tail marks
            // the last paint of the chain.
            paint = new PaintsData(type, paint, M_first, M_tail, null);
        } else if (M_first != null) {
            paint = new PaintsData(type, paint, M_first);
        }
        // Set the creation string of paint
        if (null != paint) {
            // The creation string is attached so that later toString calls reproduce the input
            // text.
            paint.setCreationString(M_creationString);
        }
        return paint;
    }
    
    /**
     * Return the PaintValue for value, which may be a PaintParameters, a Color, a Number
     * or a parameter string.
     */
    public static DataValue toData(PaintType type, Object value)
        throws InvalidDataException
    {
        // Null has no paint form and is rejected.
        if (value == null) {
            throw new NullDataException("PaintType:toData");
        }
        PaintValue result;
        if (value instanceof PaintParameters) {
            result = (PaintValue)((PaintParameters)value).toData(type);
        } else if (value instanceof Color) {
            result = new ColorData(type, (Color)value);
        } else if (value instanceof Number) {
            result = new ColorData(type, ((Number)value).intValue());
        } else {
            // Any other object is parsed from its toString text.
            result = (PaintValue)(new PaintParameters(value.toString(), null, null)).toData(type);
        }
                
        // An AnnotatedPaint input keeps its annotation by wrapping the result.
        if (value instanceof AnnotatedPaint) {
            result = new AnnotatedPaintValue(result, (AnnotatedPaint)value);
        }

        return result;
    }

    /**
     * Return the Paint string for the specified target object.
     * @param target the target whose Paint string is desired
     * @return String the string representation of target parameters
     */
    public static String toString(Paint[] target) {
        // A null array gives null and an empty array gives "".
        if (target == null)
            return null;
        StringBuffer result = new StringBuffer();
        if (target.length > 0) {
            result.append(new PaintParameters(target[0]).toString());
            for (int i = 1; i < target.length; i++) {
                // A single space separates paints, which is the separator parse expects between
                // list entries.
                result.append(" ");
                result.append(new PaintParameters(target[i]).toString());
            }
        }
        return result.toString();
    }

    /**
     * Return the Paint string for the given parameters, without button mode or margins.
     * @return String the string representation of the parameters
     */
    public static String toString(Color color1, Color color2, String imageSource,
                                  int alignment, int orientation, int[] crop, boolean cyclic,
                                  float alpha, Properties annotationProperties, String tail)
    {
        return toString(color1, color2, imageSource, alignment, orientation, crop, cyclic, alpha,
                annotationProperties, tail, -1, null);
    }

    /**
     * Return the Paint string for the given parameters.
     * @return String the string representation of the parameters
     */
    public static String toString(
                Color color1, Color color2, String imageSource,
                int alignment, int orientation, int[] crop, boolean cyclic,
                float alpha, Properties annotationProperties,
                String tail, int buttonMode, int[] margins)
    {
        // Tokens are joined by '-'. dash stays empty until the first token is written, so the
        // result never starts with '-'.
        String result = "";
        String dash = "";
        if (color1 != null) {
            String paintCreationStr = null;
            // A color that has its own creation string is written as that string, not as "color-"
            // plus a value.
            if (color1 instanceof PaintValue) {
                paintCreationStr = ((PaintValue)color1).getCreationString();
            }
            if (paintCreationStr != null) {
                result += dash + ((PaintValue)color1).getCreationString();
                dash = "-";
            } else {
                // The "color" keyword makes parse take the next token as a color rather than a
                // keyword.
                result += dash + KEYWORDS[COLOR];
                dash = "-";
                result += dash + ColorType.toString(color1);
            }
        }
        if (color2 != null) {
            String paintCreationStr = null;
            if (color2 instanceof PaintValue) {
                paintCreationStr = ((PaintValue)color2).getCreationString();
            }
            if (paintCreationStr != null) {
                result += dash + ((PaintValue)color2).getCreationString();
                dash = "-";
            } else {
                result += dash + KEYWORDS[COLOR];
                dash = "-";
                result += dash + ColorType.toString(color2);
            }
        }
        if (imageSource != null) {
            result += dash + KEYWORDS[IMAGE];
            dash = "-";
            result += dash + URLEncoder.encode(imageSource).replace("-", "%2D");
            // Stretched texture
            if (buttonMode != -1) {
                // Margins are written as "margins-l:r:d:u". Button mode without margins is written
                // as the "button" keyword.
                if (margins != null && margins.length > 0) {
                    result += dash + KEYWORDS[MARGINS];
                    dash = "-";
                    result += dash + margins[0];
                    for (int margInd = 1; margInd < margins.length; margInd++) {
                        result += ":" + margins[margInd];
                    }
                } else {
                    result += dash + KEYWORDS[BUTTON];
                    dash = "-";
                }
            }
        }
        // INDEX throws for an unset value (-1), and the catch skips the alignment token.
        try { result += dash + INDEX.index(alignment).toString(); dash = "-"; } catch(Exception e) {}
        // A null crop throws here, and nothing is appended.
        try {
            result += dash + KEYWORDS[CROP] + "-"
                    + crop[0] + ":" + crop[1] + ":" + crop[2] + ":" + crop[3];
            dash = "-";
        } catch(Exception e) {}
                
        try { result += dash + INDEX.index(orientation).toString(); dash = "-"; } catch(Exception e) {}
        // Cyclic is the parse default, so only "acyclic" is written.
        if (!cyclic) {
            result += dash + KEYWORDS[ACYCLIC];
            dash = "-";
        }
        // Alpha is written as a truncated whole percent, so 0.755 gives "75%". An alpha of 1 is
        // omitted because that is the default.
        if (0 <= alpha && alpha < 1) {
            result += dash + (int)(alpha * 100) + "%";
            dash = "-";
        }        
        // Names are written as they are and values URL-encoded. The pair order follows
        // propertyNames and is not fixed.
        if (annotationProperties != null) {
            result += "?";
            String ampersand = "";
            for (Enumeration e = annotationProperties.propertyNames(); e.hasMoreElements(); ) {
                String attrName = (String)e.nextElement();
                String value = annotationProperties.getProperty(attrName);
                result += ampersand;
                result += attrName;
                result += "=";
                result += URLEncoder.encode(value);
                ampersand = "&";
            }
        }
        // The tail comes after the annotations; parse splits at the comma before looking for '?'.
        if (tail != null)
            result += "," + tail;
        return result;
    }

    /**
     * Return the paint value as the replacement object for Serialization.
     */
    protected Object readResolve()
        throws ObjectStreamException
    {
        // A deserialized PaintParameters is replaced by the paint it describes, using the type
        // recorded in setPaint. A parse failure is rethrown as InvalidObjectException.
        try {
            return toData(M_type);
        } catch(InvalidDataException e) {
            throw new InvalidObjectException("PaintParameters:readResolve:InvalidDataException '"
                            + Strings.toString(e)
                            + "' while digesting '" + this + "'");
        }
    }
}
