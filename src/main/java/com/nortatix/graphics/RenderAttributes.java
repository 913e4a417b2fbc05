/*
 * Holds drawing attributes for a fixed number of slots: color, paint, stroke, shape, font,
 * alignment and composite, kept in seven parallel arrays indexed by slot number, with one slot
 * chosen as the local default. Each single-slot getter resolves a value in order: the slot itself,
 * then the local default slot, then the same slot in an optional chain of parent RenderAttributes
 * objects. Alignments are int bit masks that combine plane, diagonal and through bits, and static
 * helpers convert them to and from hyphen-joined keywords using word tables. Instances can be
 * duplicated, compared, written as XML-style text, and serialized with graphics values wrapped in
 * parameter objects.
 */
package com.nortatix.graphics;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Index;
import com.nortatix.core.Strings;
import com.nortatix.graphics.data.FontParameters;
import com.nortatix.graphics.data.PaintParameters;
import com.nortatix.graphics.data.ShapeParameters;
import com.nortatix.graphics.data.StrokeParameters;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

public class RenderAttributes
	implements Dupable, Serializable
{
	/** Kept at the value computed before hashCode was added, so stored forms still read. */
	private static final long serialVersionUID = 7718204788383737997L;

//
// Constants
//

	// Special alignment constants
	//
	public static final int NONE	= -1;
	/**
	 * Zero marks an alignment slot as empty, so getAlignment falls through to the local default
	 * slot and then to the parent chain.
	 */
	public static final int UNSET	= 0;

	// Special paths
	//
	public static final Line2D LINE			= new Line2D.Double(0, 0, 0, 1);

	// Plane constants
	//
	public static final int LEFT		= 1;
	public static final int RIGHT		= 2;
	/**
	 * Plane alignment uses the low four bits, LEFT 1, RIGHT 2, UP 4 and DOWN 8, and the compound
	 * values OR them together; for example NE = 2|4 = 6 and CENTER = 15.
	 */
	public static final int HORIZONTAL	= LEFT | RIGHT;

	public static final int UP			= 4;
	public static final int NW			= LEFT | UP;
	public static final int NE			= RIGHT | UP;
	public static final int CEILING		= HORIZONTAL | UP;

	public static final int DOWN		= 8;
	public static final int SW			= LEFT | DOWN;
	public static final int SE			= RIGHT | DOWN;
	public static final int FLOOR		= HORIZONTAL | DOWN;

	public static final int VERTICAL	= UP | DOWN;
	public static final int LEFTWALL	= LEFT | VERTICAL;
	public static final int RIGHTWALL	= RIGHT | VERTICAL;
	public static final int CENTER		= HORIZONTAL | VERTICAL;

	// Diagonal constants
	//
	public static final int FRONT		= 16;
	/**
	 * Diagonal bits are 16 and 32 and through bits are 64 and 128, so the three groups never
	 * overlap and fit in one int; for example INSIDE|FRONT|NW = 64+16+5 = 85.
	 */
	public static final int BACK		= 32;
	public static final int DIAGONAL	= FRONT | BACK;

	// Through constants
	//
	public static final int INSIDE		= 64;
	public static final int OUTSIDE		= 128;
	public static final int THROUGH		= INSIDE | OUTSIDE;

	/**
	 * Row selectors shared by ALIGNMENTWORDS and ALIGNMENTINDEX.
	 */
	private static final int PLANEALIGNMENT		= 0;
	private static final int DIAGONALALIGNMENT	= 1;
	private static final int THROUGHALIGNMENT	= 2;

	/**
	 * Each word's position in its row equals the value of its bit group after shifting it down.
	 * Plane words run from 0 to 15, so "ne" sits at 6 = NE. The diagonal and through rows hold
	 * their group shifted right by 4 and 6, and position 0 there is an empty string.
	 */
	private static final String[][] ALIGNMENTWORDS = {
		{   "unset",
			"left",     "right",     "horizontal",
			"up",       "nw",        "ne",        "ceiling",
			"down",     "sw",        "se",        "floor",
			"vertical", "leftwall",  "rightwall", "center"
		},
		{ "", "front", "back", "diagonal" },
		{ "", "inside", "outside", "through" }
	};

	/**
	 * One Index per row, used by both toAlignment methods; those callers catch the exceptions
	 * these lookups throw.
	 */
	private static final Index ALIGNMENTINDEX[] =
		{ new Index(ALIGNMENTWORDS[PLANEALIGNMENT], 0),
		  new Index(ALIGNMENTWORDS[DIAGONALALIGNMENT], 0),
		  new Index(ALIGNMENTWORDS[THROUGHALIGNMENT], 0)
		};

	/**
	 * Each antialias code equals the position of its word in ANTIALIASWORDS, and 0 is unset.
	 */
	public static final int ON			= 1;
	public static final int OFF			= 2;
	public static final int AUTO		= 3;
	public static final int TEXT		= 4;
	public static final int GRAPHICS	= 5;

	public static final String[] ANTIALIASWORDS = { "unset", "on", "off", "auto", "text", "graphics" };
	protected static final Index ANTIALIASINDEX = new Index(ANTIALIASWORDS, 0);

//
// Variables
//

	protected int[] M_alignment;
	/**
	 * All seven arrays have length M_size and are allocated together by init or readObject. A null
	 * entry, or UNSET for alignment, means the slot has no value of its own.
	 */
	protected Paint[] M_color;
	protected Composite[] M_composite;
	protected Font[] M_font;
	protected Paint[] M_paint;
	protected Shape[] M_shape;
	protected Stroke[] M_stroke;

	// Transient variables
	//
	protected transient int M_defaultIndex;
	/**
	 * These three fields are transient, yet writeObject stores them itself because it writes all
	 * state without defaultWriteObject. M_defaults is the parent, queried with the same slot index
	 * when both the slot and the local default slot are empty.
	 */
	protected transient RenderAttributes M_defaults;
	protected transient int M_size;

//
// Public
//

	public RenderAttributes(RenderAttributes ra)
	{
		// Keeps ra's parent; a null ra gives no parent and no source.
		this(ra,(ra != null)? ra.M_defaults : null);
	}

	public RenderAttributes(RenderAttributes ra, RenderAttributes defaults)
	{
		// References are copied slot by slot, so the element objects are shared with ra. If ra and
		// defaults are both null, init is never called, which leaves the arrays null and the size
		// at 0.
		if (ra != null) {
			init(ra.size());

			for (int n = 0; n < M_size; n++) {
				M_color[n] = ra.M_color[n];
				M_paint[n] = ra.M_paint[n];
				M_stroke[n] = ra.M_stroke[n];
				M_shape[n] = ra.M_shape[n];
				M_font[n] = ra.M_font[n];
				M_alignment[n] = ra.M_alignment[n];
				M_composite[n] = ra.M_composite[n];
			}
			M_defaultIndex = ra.M_defaultIndex;
			// A non-null defaults argument replaces ra's parent; a null one keeps it.
			M_defaults = (defaults != null)? defaults : ra.M_defaults;
		}
		else if (defaults != null) {
			// With no source, the arrays are sized to match the parent, so lookups that pass the
			// same index on to it stay in range.
			init(defaults.size());
			M_defaults = defaults;
		}
	}

	public RenderAttributes(int size)
	{
		this(size,null);
	}

	public RenderAttributes(int size,
		RenderAttributes defaults)
	{
		this(size,defaults,0);
	}

	public RenderAttributes(int size,
		RenderAttributes defaults,
		int defaultIndex)
	{
		init(size);
		M_defaults = defaults;
		// defaultIndex must be below size, or the fallback step in every getter throws
		// ArrayIndexOutOfBoundsException.
		M_defaultIndex = defaultIndex;
	}

	public RenderAttributes(int size,
		RenderAttributes defaults,
		int defaultIndex,
		Paint color,
		Paint paint,
		Stroke stroke,
		Shape shape,
		Font font,
		int alignment,
		Composite composite)
	{
		this(size,defaults,defaultIndex);
		// Only the default slot is filled. The other slots start empty and resolve to these values
		// through the local-default fallback.
		M_color[defaultIndex] = color;
		M_paint[defaultIndex] = paint;
		M_stroke[defaultIndex] = stroke;
		M_shape[defaultIndex] = shape;
		M_font[defaultIndex] = font;
		M_alignment[defaultIndex] = alignment;
		M_composite[defaultIndex] = composite;
	}

	public RenderAttributes(int size,
		RenderAttributes defaults,
		int defaultIndex,
		Paint[] colors,
		Paint[] paints,
		Stroke[] strokes,
		Shape[] shapes,
		Font[] fonts,
		int[] alignments,
		Composite[] composites)
	{
		this(size,defaults,defaultIndex);

		// Each array fills slots from 0 up to the smaller of its length and size, and a null or
		// short array leaves the remaining slots empty. For example, size 4 with two colors fills
		// slots 0 and 1.
		if (colors != null)
		for (int n = 0; n < colors.length && n < M_size; n++) {
			M_color[n] = colors[n];
		}

		if (paints != null)
		for (int n = 0; n < paints.length && n < M_size; n++) {
			M_paint[n] = paints[n];
		}

		if (strokes != null)
		for (int n = 0; n < strokes.length && n < M_size; n++) {
			M_stroke[n] = strokes[n];
		}

		if (shapes != null)
		for (int n = 0; n < shapes.length && n < M_size; n++) {
			M_shape[n] = shapes[n];
		}

		if (fonts != null)
		for (int n = 0; n < fonts.length && n < M_size; n++) {
			M_font[n] = fonts[n];
		}

		if (alignments != null)
		for (int n = 0; n < alignments.length && n < M_size; n++) {
			M_alignment[n] = alignments[n];
		}

		if (composites != null)
		for (int n = 0; n < composites.length && n < M_size; n++) {
			M_composite[n] = composites[n];
		}
	}

	public Dupable dup()
	{
		// Shallow copy that keeps the same parent.
		return new RenderAttributes(this);
	}

	public boolean equals(Object object)
	{
		if (!(object instanceof RenderAttributes))
			return false;

		RenderAttributes ra = (RenderAttributes)object;

		if (M_defaultIndex != ra.M_defaultIndex ||
			M_size != ra.M_size)
			return false;

		for (int n = 0; n < M_size; n++) {
			// Graphics values are compared through CompareGraphics and composites through Compare.
			if (M_alignment[n] != ra.M_alignment[n] ||
				!CompareGraphics.equals(M_color[n],ra.M_color[n]) ||
				!CompareGraphics.equals(M_font[n],ra.M_font[n]) ||
				!CompareGraphics.equals(M_paint[n],ra.M_paint[n]) ||
				!CompareGraphics.equals(M_shape[n],ra.M_shape[n]) ||
				!CompareGraphics.equals(M_stroke[n],ra.M_stroke[n]) ||
				!Compare.equals(M_composite[n],ra.M_composite[n]))
				return false;
		}

		// Parents are compared as well, so equality recurses down both chains.
		return Compare.equals(M_defaults,ra.M_defaults);
	}

	public int hashCode()
	{
		// Only the plain fields are hashed, so values that CompareGraphics finds equal hash alike.
		return 31 * M_size + M_defaultIndex;
	}

	public String toString()
	{
		StringBuffer xml = new StringBuffer();
		StringBuffer attr = new StringBuffer();

		xml.append("<renderAttributes");
		// Appends one group of attributes per slot, with the prefixes set0, set1 and so on.
		toString(xml);
		xml.append("/>");

		return xml.toString();
	}

//
// Protected
//

	protected void init(int size)
	{
		// A negative size throws NegativeArraySizeException from the array allocation.
		M_size = size;
		M_color = new Paint[size];
		M_paint = new Paint[size];
		M_stroke = new Stroke[size];
		M_shape = new Shape[size];
		M_font = new Font[size];
		M_alignment = new int[size];
		M_composite = new Composite[size];
	}

	protected void toString(StringBuffer xml)
	{
		for (int n = 0; n < M_size; n++)
			xml.append(toString(n,new StringBuffer().append("set").append(n).toString()));
	}

//
// Public
//

	public static int exchangeOrientation(int alignment)
	{
		// Swaps the axes and drops the diagonal and through bits. For NE = 6, the horizontal part
		// 2<<2 = 8 (DOWN) and the vertical part 4>>2 = 1 (LEFT), giving 9 = SW.
		return ((getHorizontal(alignment) << 2) | (getVertical(alignment) >> 2));
	}

	public int[] getAlignment()
	{
		// Returns the internal array itself, so writes through it change this object; the other
		// array getters behave the same way.
		return M_alignment;
	}

	public int getAlignment(int index)
	{
		return getAlignment(index,true);
	}

	public int getAlignment(int index,boolean useLocalDefault)
	{
		// Resolution order is the own slot, then the local default slot when useLocalDefault is
		// true, then the parent with the same index and flag, and otherwise UNSET. The parent
		// needs more than index slots. For example, if slot 2 is unset and default slot 0 holds
		// LEFT, LEFT is returned without asking the parent.
		if (M_alignment[index] != UNSET)
			return M_alignment[index];
		else if (useLocalDefault && M_alignment[M_defaultIndex] != UNSET)
			return M_alignment[M_defaultIndex];
		else if (M_defaults != null)
			return M_defaults.getAlignment(index,useLocalDefault);
		else
			return UNSET;
	}

	public Paint[] getColor()
	{
		return M_color;
	}

	public Paint getColor(int index)
	{
		return getColor(index,true);
	}

	public Paint getColor(int index,boolean useLocalDefault)
	{
		// Same three-step lookup as getAlignment, with null as the empty marker.
		if (M_color[index] != null)
			return M_color[index];
		else if (useLocalDefault && M_color[M_defaultIndex] != null)
			return M_color[M_defaultIndex];
		else if (M_defaults != null)
			return M_defaults.getColor(index,useLocalDefault);
		else
			return null;
	}

	public Composite[] getComposite()
	{
		return M_composite;
	}

	public Composite getComposite(int index)
	{
		return getComposite(index,true);
	}

	public Composite getComposite(int index,boolean useLocalDefault)
	{
		if (M_composite[index] != null)
			return M_composite[index];
		else if (useLocalDefault && M_composite[M_defaultIndex] != null)
			return M_composite[M_defaultIndex];
		else if (M_defaults != null)
			return M_defaults.getComposite(index,useLocalDefault);
		else
			return null;
	}

	public int getDefaultAlignment()
	{
		return getAlignment(M_defaultIndex);
	}

	public Paint getDefaultColor()
	{
		return getColor(M_defaultIndex);
	}

	public Composite getDefaultComposite()
	{
		return getComposite(M_defaultIndex);
	}

	public Composite getDefaultComposite(int index)
	{
		// Falls back to AlphaComposite.Src when the slot, the local default and the whole parent
		// chain yield no composite.
		Composite composite = getComposite(index);

		if (composite == null)
			composite = AlphaComposite.Src;

		return composite;
	}

	public Font getDefaultFont()
	{
		return getFont(M_defaultIndex);
	}

	public Paint getDefaultPaint()
	{
		return getPaint(M_defaultIndex);
	}

	public Shape getDefaultShape()
	{
		return getShape(M_defaultIndex);
	}

	public Stroke getDefaultStroke()
	{
		return getStroke(M_defaultIndex);
	}

	public float getDefaultStrokeWidth()
	{
		return getStrokeWidth(M_defaultIndex);
	}

	public int getDefaults()
	{
		// Counts parent links: 0 with no parent, 1 when the parent has no parent of its own, and
		// so on.
		return (M_defaults != null)? M_defaults.getDefaults() + 1 : 0;
	}

	public Font[] getFont()
	{
		return M_font;
	}

	public Font getFont(int index)
	{
		return getFont(index,true);
	}

	public Font getFont(int index, boolean useLocalDefault)
	{
		if (M_font[index] != null)
			return M_font[index];
		else if (useLocalDefault && M_font[M_defaultIndex] != null)
			return M_font[M_defaultIndex];
		else if (M_defaults != null)
			return M_defaults.getFont(index,useLocalDefault);
		else
			return null;
	}

	public static int getHorizontal(int alignment)
	{
		return alignment & (LEFT | RIGHT);
	}

	public Paint[] getPaint()
	{
		return M_paint;
	}

	public Paint getPaint(int index)
	{
		return getPaint(index,true);
	}

	public Paint getPaint(int index, boolean useLocalDefault)
	{
		if (M_paint[index] != null)
			return M_paint[index];
		else if (useLocalDefault && M_paint[M_defaultIndex] != null)
			return M_paint[M_defaultIndex];
		else if (M_defaults != null)
			return M_defaults.getPaint(index,useLocalDefault);
		else
			return null;
	}

	public Shape[] getShape()
	{
		return M_shape;
	}

	public Shape getShape(int index)
	{
		return getShape(index,true);
	}

	public Shape getShape(int index, boolean useLocalDefault)
	{
		if (M_shape[index] != null)
			return M_shape[index];
		else if (useLocalDefault && M_shape[M_defaultIndex] != null)
			return M_shape[M_defaultIndex];
		else if (M_defaults != null)
			return M_defaults.getShape(index,useLocalDefault);
		else
			return null;
	}

	public Stroke[] getStroke()
	{
		return M_stroke;
	}

	public Stroke getStroke(int index)
	{
		return getStroke(index,true);
	}

	public Stroke getStroke(int index, boolean useLocalDefault)
	{
		if (M_stroke[index] != null)
			return M_stroke[index];
		else if (useLocalDefault && M_stroke[M_defaultIndex] != null)
			return M_stroke[M_defaultIndex];
		else if (M_defaults != null)
			return M_defaults.getStroke(index,useLocalDefault);
		else
			return null;
	}

	public static float getStrokeWidth(Stroke stroke)
	{
		float width;

		if (stroke != null) {
			// A BasicStroke reports its width directly. Any other stroke outlines LINE, the
			// vertical unit segment from (0,0) to (0,1), and the horizontal extent of that outline
			// is taken as the width. A null stroke gives 0.
			if (stroke instanceof BasicStroke)
				width = ((BasicStroke)stroke).getLineWidth();
			else
				width = (float)stroke.createStrokedShape(LINE).getBounds2D().getWidth();
		}
		else
			width = 0;

		return width;
	}

	public float getStrokeWidth(int index)
	{
		// Uses the resolved stroke, so the width can come from the default slot or a parent.
		return getStrokeWidth(getStroke(index));
	}

	public static int getVertical(int alignment)
	{
		return alignment & (UP | DOWN);
	}

	public static int getDiagonal(int alignment)
	{
		return alignment & DIAGONAL;
	}

	public static boolean isDown(int alignment)
	{
		// Exact match on the vertical bits: FLOOR (8|3) counts as down, while VERTICAL (12) does
		// not.
		return getVertical(alignment) == DOWN;
	}

	public static boolean isHorizontal(int alignment)
	{
		int h = getHorizontal(alignment);
		int v = getVertical(alignment);
		// True when both horizontal bits are set, or when one is set and no vertical bit is. LEFT
		// is true, NW (5) is false, CEILING (7) is true, and CENTER (15) is true.
		return h == HORIZONTAL || (h != 0 && v == 0);
	}

	public static boolean isLeft(int alignment)
	{
		return getHorizontal(alignment) == LEFT;
	}

	public static boolean isRight(int alignment)
	{
		return getHorizontal(alignment) == RIGHT;
	}

	public static boolean isUp(int alignment)
	{
		return getVertical(alignment) == UP;
	}

	public static boolean isVertical(int alignment)
	{
		int h = getHorizontal(alignment);
		int v = getVertical(alignment);
		// Mirror of isHorizontal: CENTER is true, while CEILING (v=4, h=3) is false.
		return v == VERTICAL || (v != 0 && h == 0);
	}

	public void next()
	{
		Paint color;
		Paint paint;

		for (int n = 0; n < M_size; n++) {
			// The lookups skip the local default but still reach the parent chain. An empty slot
			// can therefore pick up an inherited BetterPaint, and its next() result is then stored
			// in this object's own slot.
			color = getColor(n,false);
			paint = getPaint(n,false);

			if (color instanceof BetterPaint)
				setColor(n,((BetterPaint)color).next());

			if (paint instanceof BetterPaint)
				setPaint(n,((BetterPaint)paint).next());
		}
	}

	public void setAlignment(int alignment)
	{
		setAlignment(M_defaultIndex,alignment);
	}

	public void setAlignment(String alignment)
	{
		setAlignment(M_defaultIndex,alignment);
	}

	public void setAlignment(int[] alignment)
	{
		// Copies up to the smaller of the array length and size, then sets the rest to UNSET. A
		// null array clears every slot; with size 3 and a 5-element array, only the first 3 values
		// are used.
		int size = (alignment != null)? alignment.length : 0;
		int maxn = (size > M_size)? M_size : size;
		int n;

		for (n = 0; n < maxn; n++)
			M_alignment[n] = alignment[n];

		for (; n < M_size; n++)
			M_alignment[n] = UNSET;
	}


	public void setAlignment(int index, int alignment)
	{
		M_alignment[index] = alignment;
	}

	public void setAlignment(int index, String alignment)
	{
		setAlignment(index,toAlignment(alignment));
	}

	public void setColor(Paint color)
	{
		setColor(M_defaultIndex,color);
	}

	public void setColor(Paint[] color)
	{
		// Same truncate-and-clear rule as setAlignment(int[]); a null array empties every slot.
		int size = (color != null)? color.length : 0;
		int maxn = (size > M_size)? M_size : size;
		int n;

		for (n = 0; n < maxn; n++)
			M_color[n] = color[n];

		for (; n < M_size; n++)
			M_color[n] = null;
	}

	public void setColor(int index, Paint color)
	{
		M_color[index] = color;
	}

	public void setComposite(Composite composite)
	{
		setComposite(M_defaultIndex,composite);
	}

	public void setComposite(Composite[] composite)
	{
		int size = (composite != null)? composite.length : 0;
		int maxn = (size > M_size)? M_size : size;
		int n;

		for (n = 0; n < maxn; n++)
			M_composite[n] = composite[n];

		for (; n < M_size; n++)
			M_composite[n] = null;
	}

	public void setComposite(int index, Composite composite)
	{
		M_composite[index] = composite;
	}

	public void setDefaults(RenderAttributes defaults)
	{
		// Replacing the parent changes what every empty slot resolves to, and the parent's size is
		// not checked against this object's.
		M_defaults = defaults;
	}
	public void setFont(Font font)
	{
		setFont(M_defaultIndex,font);
	}

	public void setFont(Font[] font)
	{
		int size = (font != null)? font.length : 0;
		int maxn = (size > M_size)? M_size : size;
		int n;

		for (n = 0; n < maxn; n++)
			M_font[n] = font[n];

		for (; n < M_size; n++)
			M_font[n] = null;
	}

	public void setFont(int index, Font font)
	{
		M_font[index] = font;
	}

	public void setPaint(Paint paint)
	{
		setPaint(M_defaultIndex,paint);
	}

	public void setPaint(Paint[] paint)
	{
		int size = (paint != null)? paint.length : 0;
		int maxn = (size > M_size)? M_size : size;
		int n;

		for (n = 0; n < maxn; n++)
			M_paint[n] = paint[n];

		for (; n < M_size; n++)
			M_paint[n] = null;
	}

	public void setPaint(int index, Paint paint)
	{
		M_paint[index] = paint;
	}

	public void setShape(Shape shape)
	{
		setShape(M_defaultIndex,shape);
	}

	public void setShape(Shape[] shape)
	{
		int size = (shape != null)? shape.length : 0;
		int maxn = (size > M_size)? M_size : size;
		int n;

		for (n = 0; n < maxn; n++)
			M_shape[n] = shape[n];

		for (; n < M_size; n++)
			M_shape[n] = null;
	}

	public void setShape(int index, Shape shape)
	{
		M_shape[index] = shape;
	}

	public void setStroke(Stroke stroke)
	{
		setStroke(M_defaultIndex,stroke);
	}

	public void setStroke(Stroke[] stroke)
	{
		int size = (stroke != null)? stroke.length : 0;
		int maxn = (size > M_size)? M_size : size;
		int n;

		for (n = 0; n < maxn; n++)
			M_stroke[n] = stroke[n];

		for (; n < M_size; n++)
			M_stroke[n] = null;
	}

	public void setStroke(int index, Stroke stroke)
	{
		M_stroke[index] = stroke;
	}

	public int size()
	{
		return M_size;
	}

	public static String toAlignment(int alignment)
	{
		try {
			// Splits the mask into its three groups, each shifted down to a row position. For 85,
			// through is 1 ("inside"), diagonal is 1 ("front") and plane is 5 ("nw"), joined as
			// inside-front-nw.
			int plane = alignment & (UP | DOWN | LEFT | RIGHT);
			int diagonal = (alignment & DIAGONAL) >> 4;
			int through = (alignment & THROUGH) >> 6;
			String ret = "";

			if (through != 0)
				ret += ALIGNMENTINDEX[THROUGHALIGNMENT].index(through).toString();

			if (diagonal != 0) {
				if (ret.length() > 0)
					ret += "-";
				ret += ALIGNMENTINDEX[DIAGONALALIGNMENT].index(diagonal).toString();
			}

			// After a through or diagonal word, the plane word is appended only when plane is
			// nonzero. When the plane stands alone, 0 looks up position 0 of the plane row,
			// "unset".
			if (ret.length() > 0) {
				if (plane != 0)
					ret += "-" + ALIGNMENTINDEX[PLANEALIGNMENT].index(plane).toString();
			}
			else
				ret = ALIGNMENTINDEX[PLANEALIGNMENT].index(plane).toString();

			return ret;
		}
		catch (Exception e) {
			// Any lookup failure prints the message and returns null.
			System.err.println("RenderAttributes:toAlignment:error:" + e.getMessage());
			return null;
		}
	}

	public static int toAlignment(String alignment)
	{
		int val = 0;
		// Splits on hyphens after lowercasing, so token order and case do not matter. A null
		// argument throws NullPointerException here, outside any catch.
		StringTokenizer tok = new StringTokenizer(alignment.toLowerCase(),"-");
		String curr;

		while (tok.hasMoreTokens()) {
			curr = tok.nextToken();

			// Each token is tried against all three rows. A lookup that throws adds nothing, so
			// unknown words are skipped, and a repeated word has no further effect because the
			// results are ORed.
			try { val |= ALIGNMENTINDEX[PLANEALIGNMENT].index(curr); } catch (Exception e) {}
			try { val |= ALIGNMENTINDEX[DIAGONALALIGNMENT].index(curr) << 4; } catch (Exception e) {}
			try { val |= ALIGNMENTINDEX[THROUGHALIGNMENT].index(curr) << 6; } catch (Exception e) {}
		}

		return val;
	}

	public static String toAntialiasMode(int antialiasMode)
	{
		try {
			// Returns null when the code has no word.
			return ANTIALIASINDEX.index(antialiasMode).toString();
		}
		catch (Exception e) {
			return null;
		}
	}

	public static int toAntialiasMode(String antialiasMode)
	{
		try {
			// Unknown words, and a null argument whose toLowerCase throws, both come back as 0,
			// the unset code.
			return ANTIALIASINDEX.index(antialiasMode.toLowerCase());
		}
		catch (Exception e) {
			return 0;
		}
	}

	public String toString(int index, String prefix)
	{
		StringBuffer xml = new StringBuffer();

		// Reads only the slot's own values, with no default or parent fallback, and the composite
		// is not written.
		int alignment = M_alignment[index];
		Paint color = M_color[index];
		Font font = M_font[index];
		Paint paint = M_paint[index];
		Shape shape = M_shape[index];
		Stroke stroke = M_stroke[index];

		String alignmentKeyword;

		// Translate possibly illegal constants
		//
		try {
			// An UNSET alignment is passed on as null.
			if (alignment != UNSET)
				alignmentKeyword = toAlignment(alignment);
			else
				alignmentKeyword = null;
		}
		catch (Exception e) {
			alignmentKeyword = null;
		}

		xml.append(Strings.toXML("alignment",prefix,alignmentKeyword));
		xml.append(Strings.toXML("color",prefix,(color != null)? new PaintParameters(color) : null));
		xml.append(Strings.toXML("font",prefix,(font != null)? new FontParameters(font) : null, false));
		xml.append(Strings.toXML("paint",prefix,(paint != null)? new PaintParameters(paint) : null));
		xml.append(Strings.toXML("shape",prefix,(shape != null)? new ShapeParameters(shape) : null));
		xml.append(Strings.toXML("stroke",prefix,(stroke != null)? new StrokeParameters(stroke) : null));

		return xml.toString();
	}

//
// Private
//

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		StrokeParameters stroke;

		try {
			// Reads in exactly the order writeObject writes, so changing either side breaks stored
			// forms.
			M_defaultIndex = in.readInt();
			M_size = in.readInt();

			M_alignment = (int[])in.readObject();
			M_font = (Font[])in.readObject();
			M_color = new Paint[M_size];
			M_composite = new Composite[M_size];
			M_paint = new Paint[M_size];
			M_shape = new Shape[M_size];
			M_stroke = new Stroke[M_size];

			for (int n = 0; n < M_size; n++) {
				M_color[n] = (Paint)in.readObject();
				M_paint[n] = (Paint)in.readObject();
				M_shape[n] = (Shape)in.readObject();
				// Strokes arrive as StrokeParameters and are turned back into Stroke objects by
				// toData; a null stroke leaves the slot empty.
				stroke = (StrokeParameters)in.readObject();
				if (stroke != null)
					M_stroke[n] = stroke.toData();
			}

			// The parent chain is read recursively as whole RenderAttributes objects.
			M_defaults = (RenderAttributes)in.readObject();
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown as an IOException that carries the original message.
			throw new IOException(e.getMessage());
		}
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// The size is written ahead of the arrays so that readObject can allocate the per-slot
		// arrays before it reads them.
		out.writeInt(M_defaultIndex);
		out.writeInt(M_size);
		out.writeObject(M_alignment);
		out.writeObject(M_font);

		PaintParameters colParam;
		PaintParameters paintParam;
		StrokeParameters strokeParam;

		for (int n = 0; n < M_size; n++) {
			// Color, paint, shape and stroke are written per slot, each wrapped in a parameter
			// object or written as null for an empty slot.
			colParam = (M_color[n] != null)? new PaintParameters(M_color[n]) : null;
			out.writeObject(colParam);

			paintParam = (M_paint[n] != null)? new PaintParameters(M_paint[n]) : null;
			out.writeObject(paintParam);

			out.writeObject((M_shape[n] != null)? new ShapeParameters(M_shape[n]) : null);

			strokeParam = (M_stroke[n] != null)? new StrokeParameters(M_stroke[n]) : null;
			out.writeObject(strokeParam);
		}

		// Writing the parent recurses through the whole defaults chain.
		out.writeObject(M_defaults);
	}

}
