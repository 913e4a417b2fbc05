package com.nortatix.graphics;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A utility class for drawing scalable and rotatable rectangular labels.
 * An instance of this class is bound to a Java font, rotation angle and scales, and a string of text.
 */
public class LabelRenderer
{
	// Class variables:
	/** 
	 * Use <code>getStringBounds</code> method of <code>Font</code> class to calculate text rectangle. This is the default.
	 */
	public static final int STRINGBOUNDS = 0;
	/** Use logical bounds It measures more characters (e.g.: &quot;^&quot; and &quot;;&quot;) than <code>STRINGBOUNDS</code>.
	 * Note: It's calculated by the performance spending GlyphVector.getLogicalBounds(). */
	public static final int LOGICALBOUNDS = 1;
	/** Use visual bounds. This measures even underlined text. It's very slow. */
	public static final int VISUALBOUNDS = 2;
	/** Use the median of visual bounds heights in the string (plus line feeds) for calculating the text rectangle.
	 *  This prevents from the effects on the bounds height of the upper or lower parts of the string's characters. */
	public static final int MEDIAN = 3;
	/** Use the minimum of visual bounds heights in the string (plus line feeds) for calculating the text rectangle.
	 *  This prevents from the effects on the bounds height of the upper or lower parts of the string's characters. */
	public static final int MIN = 4;
	/** Use the maximum of visual bounds heights in the string (plus line feeds) for calculating the text rectangle.
	 *  This prevents from the effects on the bounds height of the upper or lower parts of the string's characters. */
	public static final int MAX = 5;
	
	/** Derived font */
	protected Font M_derivedFont;
	/** Initial font */
	protected Font M_originalFont;
	/** Font rendering context */
	protected FontRenderContext M_frc;
	/** Text bounds before applying scales (during derivation of the font) and rotation angle. */
	protected Rectangle2D M_naturalBounds;
	/** Text bounds after scaling by M_ax, M_ay and rotating by M_rotation radians. */
	protected Rectangle2D M_rotatedBounds;
	/** Text string */
	protected String M_text;
	/** X scale */
	protected float M_ax;
	/** Y scale */
	protected float M_ay;
	/** A factor by which to bloat text glyphs to make them occupy the entire area of the bounds (M_W * M_H) */
	protected float M_derivedBloat;
	/** Rendered height */
	protected float M_height;
	/** Rotation in radian. */
	protected float M_rotation;
	/** Rendered width */
	protected float M_width;
	/** Requested width; below 1 means the text's own width */
	private float M_requestedWidth;
	/** Requested height; below 1 means the text's own height */
	private float M_requestedHeight;
	/** Text rendering mode */
	protected int M_mode = 0;
	
	/**
	 * @param font The font to scale. Recommended to be logical (composite/logical/dialog plus style) to enable embelishments 
	 * like subscripting/superscripting as indicated in character &quot;<code>^</code>&quot;
	 * @param frc .
	 * @param W width.
	 * @param H height.
	 * @param rotation rotation in clock wise radians.
	 * @param ax X scale.
	 * @param ay Y scale.
	 */
	public LabelRenderer(Font font, FontRenderContext frc, float W, float H, 
		float rotation, float ax, float ay, int mode)
	{
		// Only font and frc are checked here; a null text is allowed and measures as an empty
		// rectangle in init. A W or H below 1 means that side takes the text's own size.
		if(font==null || frc==null) throw new IllegalArgumentException("Font and frc are mandatory:\nfont = "+font+"\nfrc = "+frc);
		
		M_originalFont = font;
		M_frc = frc;
		M_width = W;
		M_height = H;
		M_requestedWidth = W;
		M_requestedHeight = H;
		M_rotation = rotation;
		M_ax = ax;
		M_ay = ay;
		M_mode = mode;
	}
	
	/**
	 * @param font The font to scale.
	 * @param frc .
	 * @param W .
	 * @param H .
	 * @param rotation in radians. It's also <b>CLOCK WISE</b>.
	 * @param ax .
	 * @param ay .
	 * @param text .
	 */
	public LabelRenderer(Font font, FontRenderContext frc, float W, float H, 
		float rotation, float ax, float ay, int mode, String text)
	{
		this(font, frc, W, H, rotation, ax, ay, mode);
		
		M_text = text;
	}	

	/**
	 * @param font The font to scale.
	 * @param frc .
	 * @param W .
	 * @param H .
	 * @param rotation in radians. It's also <b>CLOCK WISE</b>.
	 * @param ax .
	 * @param ay .
	 * @param text .
	 */
	public LabelRenderer(String text, Font font, FontRenderContext frc, float W, float H, 
		float rotation, float ax, float ay, int mode)
	{
		this(font, frc, W, H, rotation, ax, ay, mode, text);
	}	
	
	/**
	 * Lazy setup, re-run whenever M_derivedFont is null, which every setter causes. If the
	 * rotated, scaled text overflows the box, it derives a smaller font and then a bloat factor
	 * that grows it back to fill the box.
	 */
	protected void init()
	{
		M_naturalBounds = getTextBounds(M_text, M_originalFont, M_frc, M_mode);
		
		// A null text gives null bounds; the empty rectangle keeps the transform and draw working.
		if(M_naturalBounds==null) M_naturalBounds = new Rectangle2D.Double(0, 0, 0, 0);
		
		// Only width and height of the transformed bounds are read. For a rectangle centred first,
		// these are the same for either sign of the angle.
		AffineTransform transform = AffineTransform.getRotateInstance(-M_rotation);
		transform.scale(M_ax, M_ay);
		// The translate is applied to points first, so rotation and scaling happen about the text
		// centre.
		transform.translate(-M_naturalBounds.getCenterX(), -M_naturalBounds.getCenterY());
		
		M_rotatedBounds = transform.createTransformedShape(M_naturalBounds).getBounds2D();
		
		float width = (float)M_rotatedBounds.getWidth();
		float height = (float)M_rotatedBounds.getHeight();
		
		// A side below 1 takes the text's rotated size, so its scale factor stays 1.
		if(M_requestedWidth<1) M_width = width;
		if(M_requestedHeight<1) M_height = height;
		
		// Choose the smaller scale (between X and Y)	
		float sx = (M_width<width)? M_width/width: 1;
		// The factors only shrink. Each is 1 when there is room, e.g. text 200x20 in a 100x50 box
		// gives sx=0.5, sy=1, scale=0.5.
		float sy = (M_height<height)? M_height/height: 1;
		float scale = Math.min(sx, sy);
		
		// A Scalable font can refuse derivation; it is then drawn at full size even if it
		// overflows.
		boolean scalable = M_originalFont instanceof Scalable ? ((Scalable)M_originalFont).isScalable() : true;
		
		if(scalable && (scale<1))
		{
			/* The resulting scaled-down and rotated width and height are still greater 
			 * than the permitted space W and H. So we need to derive a version of the font
			 * at some smaller size. I mean some noticeably smaller size, say a size that at scale factor
			 * scalx * sy will be significantly smaller. Well, a more simple logic is to choose
			 * the 0.(some noticeable percentage) less than smaller of the two scale factors...
			 */
			
			float size = M_originalFont.getSize2D() * scale * 0.9f;
			// The extra 0.9 leaves a margin, e.g. size 12 at scale 0.5 becomes 5.4.
			M_derivedFont = M_originalFont.deriveFont(size);
			
			// Now recalculate bounds of text for the derived font
			M_naturalBounds = getTextBounds(M_text, M_derivedFont, M_frc, M_mode);
			// The transform still centres on the old bounds, but translation does not change the
			// width or height read below.
			M_rotatedBounds = transform.createTransformedShape(M_naturalBounds).getBounds2D();
			
			width = (float)M_rotatedBounds.getWidth();
			height = (float)M_rotatedBounds.getHeight();
			
			// Apply the smaller scale (between X and Y)	
			sx = (M_width>width && width>0)? M_width/width: 1;
			sy = (M_height>height && height>0)? M_height/height: 1;
			// The factors only grow, so bloat is at least 1. For example, text now 90 wide in a
			// 100 box gives about 1.11, filling the space lost to the 0.9 margin.
			M_derivedBloat = Math.min(sx, sy);
		} else
		{
			// The text fits, or the font is not scalable: draw as is with no bloat.
			M_derivedFont = M_originalFont;
			M_derivedBloat = 1;
		}
	}
	
	/**
	 * Draws this label on a specified graphics context.
	 * @param G graphics context to use.
	 * @param labelPaint paint of the text, or null to keep the current paint.
	 * @param backgroundPaint paint to fill the text bounds with, or null for no fill.
	 * @param X X-coordinate.
	 * @param Y Y-coordinate.
	 * @param boundsAlignment horizontal and vertical alignment of the rendered text 
	 * inside its bounding box, as decoded by <code>RenderAttributes</code>.
	 * @param textAlignment horizontal alignment of the rows of the text.
	 */
	public void draw(Graphics2D G, Paint labelPaint, Paint backgroundPaint, float X, float Y, int boundsAlignment, int textAlignment)
	{
		if(M_derivedFont==null) init();
		
		float dx = 0;
		float width = (float)M_rotatedBounds.getWidth()*M_derivedBloat;
		// Horizontal codes 1 and 2 move the centre by half the size difference, e.g. box 100 and
		// text 80 give -10 or +10. Any other code keeps the text centred.
		switch(RenderAttributes.getHorizontal(boundsAlignment))
		{
			case 1: dx = (width-M_width)/2; break;
			case 2: dx = (M_width-width)/2; break;
		}
		
		float dy = 0;
		float height = (float)M_rotatedBounds.getHeight()*M_derivedBloat;
		// Vertical codes 4 and 8 behave the same way; any other code keeps the text centred.
		switch(RenderAttributes.getVertical(boundsAlignment))
		{
			case 4: dy = (M_height-height)/2; break;
			case 8: dy = (height-M_height)/2; break;
		}
		
		// Only the transform is restored at the end; the font and label paint set below stay on G.
		AffineTransform m = G.getTransform();
		
		G.setFont(M_derivedFont);
		// The steps run in reverse on points: the text centre moves to the origin, is bloated,
		// scaled, rotated, then placed at the box centre plus the alignment offset.
		G.translate(X+M_width/2+dx, Y+M_height/2+dy);
		G.rotate(M_rotation);
		G.scale(M_ax, M_ay);
		G.scale(M_derivedBloat, M_derivedBloat);
		G.translate(-M_naturalBounds.getCenterX(), -M_naturalBounds.getCenterY());
		
		// Fill height-corrected bounds of the detected text with a background brush
		if(backgroundPaint!=null)
		{
			Paint p = G.getPaint();
			G.setPaint(backgroundPaint);
			// The fill is made in text space, so the background rotates and scales with the
			// glyphs.
			G.fill(M_naturalBounds); 
			G.setPaint(p);
		}
		
		if(labelPaint!=null) G.setPaint(labelPaint);
		
		String text = M_text;
		// For rows, 1 is flush left, 2 is flush right within the bounds width, and anything else
		// is centred.
		int ta = RenderAttributes.getHorizontal(textAlignment);
		float bWidth = (float)M_naturalBounds.getWidth();
		float y = 0;
		
		while(text!=null)
		{
			// Get the next row of the depicted text
			int i = text.indexOf('\n');
			String row;
			if(i<0)
			{
				row = text;
				text = null;
			} else
			{
				row = text.substring(0, i);
				text = text.substring(i+1);
			}
			
			if(ta==1)
				dx = 0;
			else
			{
				// Rows are measured in the same mode as the overall bounds, so the widths compare
				// consistently.
				float rWidth = (float)getRowBounds(row, M_derivedFont, M_frc, M_mode).getWidth();
				if(ta==2)
					dx = bWidth-rWidth;
				else
					dx = (bWidth-rWidth)/2;
			}
				
			// Each row's baseline is at y, truncated to whole units; row bounds lie mostly above
			// the baseline.
			G.drawString(row, dx, (int)y); 
			// Steps by line height exactly as getTextBounds does, so rows land inside the measured
			// bounds.
			y += M_derivedFont.getLineMetrics(row, M_frc).getHeight();
		}
		G.setTransform(m);
	}

	public void draw(Graphics2D G, Paint labelPaint, Paint backgroundPaint, float X, float Y, int boundsAlignment, int textAlignment, String text)
	{
		// setText clears the derived font, so every call re-runs init.
		setText(text);
		draw(G, labelPaint, backgroundPaint, X, Y, boundsAlignment, textAlignment);
	}
	
	/**
	 * Obtain the actual rendering font of this object. 
	 * The returned font may be of smaller size than that originally designed 
	 * to match the specified <code>width</code> and <code>height</code>.
	 * @return actual rendering font.
	 */
	public Font getFont()
	{
		if(M_derivedFont==null) init();
		return M_derivedFont;
	}
	/**
	 * Actual rendered height.
	 * @return Actual rendered height.
	 */
	public float getHeight()
	{
		// This is the box height; init replaces a value below 1 with the text's height.
		if(M_derivedFont==null) init();
		return M_height;
	}
	
	public String getText()
	{
		return M_text;
	}
	
	/**
	 * Actual rendered width.
	 * @return Actual rendered width.
	 */
	public float getWidth()
	{
		if(M_derivedFont==null) init();
		return M_width;
	}
	
	public void setFont(Font font)
	{
		M_originalFont = font;
		M_derivedFont = null;
	}
	
	public void setSize(float width, float height)
	{
		M_width = width;
		M_height = height;
		M_requestedWidth = width;
		M_requestedHeight = height;
		M_derivedFont = null;
	}
	
	public void setText(String text)
	{
		M_text = text;
		M_derivedFont = null;
	}
	
	/**
	 * B1 is changed in place and returned. B2 is copied only when B1 is null, and null is returned
	 * only when both are null.
	 */
	public static Rectangle2D addBounds(Rectangle2D B1, Rectangle2D B2)
	{
		if(B1==null)
		{
			if(B2==null)
				return null;
			else
				return new Rectangle2D.Double(B2.getX(), B2.getY(), B2.getWidth(), B2.getHeight());
		}
		
		if(B2==null) return B1;
		
		B1.add(B2);
		return B1;
	}
	
	/**
	 * Measures one row; newlines are not split here. Empty text or a size below 1 gives a zero
	 * rectangle without the one-pixel margin.
	 */
	public static Rectangle2D getRowBounds(String text, Font font, FontRenderContext frc, int mode)
	{
		if(text==null || font==null) return null;
		
		// To avoid exceptions from the java.awt package 
		if(font.getSize2D()<1 || text.length()==0)
		{
			return new Rectangle2D.Double(0, 0, 0, 0);
		}
			
		Rectangle2D bounds;
			
		switch(mode)
		{
			case LOGICALBOUNDS: 
			{
				GlyphVector t = font.createGlyphVector(frc, text);
				bounds = t.getLogicalBounds();
				break;
			}
				
			case VISUALBOUNDS: 
			{
				GlyphVector t = font.createGlyphVector(frc, text);
				bounds = t.getVisualBounds(); 
				break;
			}
			
			case MAX:
			case MIN:
			case MEDIAN:
			{
				GlyphVector t = font.createGlyphVector(frc, text);
				bounds = t.getVisualBounds();
				
				// Heights of non-whitespace glyphs only. After sorting, MIN takes index 0, MAX the
				// last, and MEDIAN size/2, e.g. index 2 of 4.
				List heights = new ArrayList();
				for(int i=0; i<t.getNumGlyphs(); i++)
				{
					GlyphMetrics metrics = t.getGlyphMetrics(i);
					if(!metrics.isWhitespace())
					{
						double currHeight = metrics.getBounds2D().getHeight();
						heights.add(new Double(currHeight));
					}
				}
				
				Collections.sort(heights);
				int ind=0;
				if(mode==MEDIAN)
				{
					ind = heights.size()/2;
				} else if(mode==MAX)
				{
					ind = heights.size()-1;
				}
				
				// Replace height
				double h = bounds.getHeight();
				try
				{
					// An all-whitespace row leaves the list empty; the exception is swallowed and
					// the visual height is kept.
					h = ((Double)heights.get(ind)).doubleValue();
				}catch(Exception e) { }

				// Only the height is replaced; x, y and width stay those of the visual bounds.
				bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), h); 
			
				break;
			}
			default:
			{
				bounds = font.getStringBounds(text, frc); 
				break;
			}
		}
		
		// To make it happen, that the text fits inside the bounds, add one pixel for every border to avoid 0 width or height.
		bounds.setRect(bounds.getX()-1, bounds.getY()-1, bounds.getWidth()+2, bounds.getHeight()+2);
		
		return bounds;
	}
	
	public static Rectangle2D getRowBounds(String text, Font font, FontRenderContext frc, int mode, Rectangle2D B)
	{
		return addBounds(B, getRowBounds(text, font, frc, mode));
	}
	
	/**
	 * @param mode can be:
	 * <ol>
	 * <li><code>STRINGBOUNDS</code>: use <code>getStringBounds</code> method of <code>Font</code> class to calculate text rectangle. This is the default.
	 * <li><code>LOGICALBOUNDS</code>: use logical bounds. It measures more characters (e.g.: "^" and ";") than 
	 * <code>STRINGBOUNDS</code>.<br>
	 * Note: It's calculated by the performance spending <code>GlyphVector.getLogicalBounds()</code>
	 * <li><code>VISUALBOUNDS</code>: use visual bounds. This measures even underlined text. It's very slow.
	 * <li><code>MEDIAN</code>: Use the median of visual bounds height in the strings (plus line feeds) for calculating
	 *  the text rectangle. This prevents the effects of upper or lower parts of the string's characters.
	 * <li><code>MIN</code>: use minimum visual bounds height instead.
	 * <li><code>MAX</code>: use maximum visual bounds height instead.
	 * </ol>
	 * @return bounds of the text in the actual rendering font.
	 */
	public Rectangle2D getTextBounds(int mode)
	{
		// Measures with the derived font only, without bloat, scale or rotation.
		if(M_derivedFont==null) init();
		
		return getTextBounds(M_text, M_derivedFont, M_frc, mode);
	}
	
	/**
	 * Rows split on '\n' are stacked by line height, e.g. with 15-unit lines the second row's
	 * bounds move 15 down. A trailing newline adds an empty row at x=0.
	 */
	public static Rectangle2D getTextBounds(String text, Font font, FontRenderContext frc, int mode)
	{
		if(text==null || font==null) return null;
		
		// To avoid exceptions from the java.awt package 
		if(font.getSize2D()<1 || text.length()==0)
		{
			return new Rectangle2D.Double(0, 0, 0, 0);
		}
		
		// Now obtain the line-by-line cumulative bounds of the depicted	
		Rectangle2D bounds = null;
		float y = 0;
		while(text!=null)
		{
			// Get the next row of the depicted text
			int i = text.indexOf('\n');
			String row;
			if(i<0)
			{
				row = text;
				text = null;
			} else
			{
				row = text.substring(0, i);
				text = text.substring(i+1);
			}
			
			LineMetrics metrics = font.getLineMetrics(row, frc);
			Rectangle2D b = getRowBounds(row, font, frc, mode);

			if(bounds==null)
			{
				// The first row's rectangle, newly created by getRowBounds, becomes the
				// accumulator.
				bounds = b;
			} else
			{
				// Properly translate the row bounds before merging it in the overall bounds structure
				bounds.add(b.getX(), b.getY()+y);
				bounds.add(b.getMaxX(), b.getMaxY()+y);
			}
			y += metrics.getHeight();
		}
		return bounds;
	}
	
	public static Rectangle2D getTextBounds(String text, Font font, FontRenderContext frc, int mode, Rectangle2D B)
	{
		return addBounds(B, getTextBounds(text, font, frc, mode));
	}
}
