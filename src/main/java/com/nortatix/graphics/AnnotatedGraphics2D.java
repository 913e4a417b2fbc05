package com.nortatix.graphics;

import com.nortatix.core.Annotated;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** An annotated version of <code>Graphics2D</code>.  <code>AnnotatedGraphics2D</code> keeps track of the shapes that are filled 
    with <code>AnnotatedPaint</code>.  For other shapes, it takes the annotation from the shape object, if it is an
    instance of <code>AnnotatedShape</code>.
*/
public class AnnotatedGraphics2D extends Graphics2D
{
        // Public constants
        
    public static final int SHAPE = 0;                  // simple shape
    public static final int TRANSFORM = 1;              // transformation (translate, scale, rotate, shear)
    public static final int ANNOTATION = 2;             // annotation (color or string annotation)
    public static final int SHAPEOBJECTS = 3;           // array of objects

        // Protected instance variables
        
    protected Graphics2D M_g;                           // graphics object
    /**
     * Newest entry first: record() inserts at index 0, so the list runs in reverse drawing order
     * and the shape painted last (on top) comes first.
     */
    protected LinkedList M_log = new LinkedList ();     // list of annotated shapes
    
  /** Construct an annotated graphics object encapsulating another graphics object.
      @param g the graphics object to encapsulate.
  */
    public AnnotatedGraphics2D (Graphics2D g)
    {
        // Every method dereferences M_g, so a null argument fails on the first call, not here.
        M_g = g;
    }
    
    
        // Methods
        
  /** Clears the specified rectangle by filling it with the background color of the
      current drawing surface.
  */
    public void clearRect (int x, int y, int width, int height)
    { M_g.clearRect (x, y, width, height); }
  /** Intersects the current clip with the specified rectangle.
  */
    public void clipRect (int x, int y, int width, int height)
    { M_g.clipRect (x, y, width, height); }
  /** Copies an area of the component by a distance specified by <code>dx</code> and <code>dy</code>.
  */
    public void copyArea (int x, int y, int width, int height, int dx, int dy)
    { M_g.copyArea (x, y, width, height, dx, dy); }
  /** Creates a new <code>Graphics</code> object that is a copy of this <code>Graphics</code> object.
  */
    public Graphics create ()
    {
        AnnotatedGraphics2D g = new AnnotatedGraphics2D ((Graphics2D) M_g.create ());
        g.M_log = M_log;
        return g;
    }
  /** Disposes of this graphics context and releases any system resources that it is using.
  */
    public void dispose ()
    {
        // Null M_g after disposing, so any later drawing call through this wrapper throws
        // NullPointerException. The recorded list stays readable.
        M_g.dispose ();
        M_g = null;
    }
  /** Draws the outline of a circular or elliptical arc covering the specified rectangle.
  */
    public void drawArc (int x, int y, int width, int height, int startAngle, int arcAngle)
    { M_g.drawArc (x, y, width, height, startAngle, arcAngle); }
  /** Draws as much of the specified image as is currently available.
  */
    public boolean drawImage (Image img, int x, int y, Color bgcolor, ImageObserver observer)
    { return M_g.drawImage (img, x, y, bgcolor, observer); }
  /** Draws as much of the specified image as is currently available.
  */
    public boolean drawImage (Image img, int x, int y, ImageObserver observer)
    { return M_g.drawImage (img, x, y, observer); }
  /** Draws as much of the specified image as is currently available.
  */
    public boolean drawImage (Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
    { return M_g.drawImage (img, x, y, width, height, bgcolor, observer); }
  /** Draws as much of the specified image as is currently available.
  */
    public boolean drawImage (Image img, int x, int y, int width, int height, ImageObserver observer)
    { return M_g.drawImage (img, x, y, width, height, observer); }
  /** Draws as much of the specified image as has already been scaled to fit inside the specified rectangle.
  */
    public boolean drawImage (Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
      Color bgcolor, ImageObserver observer)
    { return M_g.drawImage (img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer); }
  /** Draws as much of the specified image as has already been scaled to fit inside the specified rectangle.
  */
    public boolean drawImage (Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
      ImageObserver observer)
    { return M_g.drawImage (img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer); }
  /** Draws a line, using the current color, between the points <code>(x1, y1)</code> and <code>(x2, y2)</code> in this graphics context's coordinate system.
  */
    public void drawLine (int x1, int y1, int x2, int y2)
    { M_g.drawLine (x1, y1, x2, y2); }
  /** Draws the outline of an oval.
  */
    public void drawOval (int x, int y, int width, int height)
    { M_g.drawOval (x, y, width, height); }
  /** Draws the outline of a polygon defined by the specified coordinate arrays.
  */
    public void drawPolygon (int[] xPoints, int[] yPoints, int nPoints)
    { M_g.drawPolygon (xPoints, yPoints, nPoints); }
  /** Draws a sequence of connected lines defined by arrays of <code>x</code> and <code>y</code> coordinates.
  */
    public void drawPolyline (int[] xPoints, int[] yPoints, int nPoints)
    { M_g.drawPolyline (xPoints, yPoints, nPoints); }
  /** Draws an outlined round-cornered rectangle using this graphics context's current color.
  */
    public void drawRoundRect (int x, int y, int width, int height, int arcWidth, int arcHeight)
    { M_g.drawRoundRect (x, y, width, height, arcWidth, arcHeight); }
  /** Fills a circular or elliptical arc covering the specified rectangle.
  */
    public void fillArc (int x, int y, int width, int height, int startAngle, int arcAngle)
    {
        M_g.fillArc (x, y, width, height, startAngle, arcAngle);
        recordFill (new Arc2D.Double (x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }
  /** Fills an oval bounded by the specified rectangle with the current color.
  */
    public void fillOval (int x, int y, int width, int height)
    {
        M_g.fillOval (x, y, width, height);
        recordFill (new Ellipse2D.Double (x, y, width, height));
    }
  /** Fills a closed polygon defined by arrays of <code>x</code> and <code>y</code> coordinates.
  */
    public void fillPolygon (int[] xPoints, int[] yPoints, int nPoints)
    {
        M_g.fillPolygon (xPoints, yPoints, nPoints);
        recordFill (new Polygon (xPoints, yPoints, nPoints));
    }
  /** Fills the specified rectangle.
  */
    public void fillRect (int x, int y, int width, int height)
    {
        M_g.fillRect (x, y, width, height);
        recordFill (new Rectangle (x, y, width, height));
    }
  /** Fills the specified rounded corner rectangle with the current color.
  */
    public void fillRoundRect (int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        M_g.fillRoundRect (x, y, width, height, arcWidth, arcHeight);
        recordFill (new RoundRectangle2D.Double (x, y, width, height, arcWidth, arcHeight));
    }
  /** Returns the current clipping area.
  */
    public Shape getClip ()
    { return M_g.getClip (); }
  /** Returns the bounding rectangle of the current clipping area.
  */
    public Rectangle getClipBounds ()
    { return M_g.getClipBounds (); }
  /** Gets this graphics context's current color.
  */
    public Color getColor ()
    { return M_g.getColor (); }
  /** Gets the current font.
  */
    public Font getFont ()
    { return M_g.getFont (); }
  /** Gets the font metrics for the specified font.
  */
    public FontMetrics getFontMetrics (Font font)
    { return M_g.getFontMetrics (font); }
  /** Sets the current clip to the rectangle specified by the given coordinates.
  */
    public void setClip (int x, int y, int width, int height)
    { M_g.setClip (x, y, width, height); }
  /** Sets the current clipping area to an arbitrary clip shape.
  */
    public void setClip (Shape clip)
    { M_g.setClip (clip); }
  /** Sets this graphics context's current color to the specified color.
  */
    public void setColor (Color color)
    { M_g.setColor (color); }
  /** Sets this graphics context's font to the specified font.
  */
    public void setFont (Font font)
    { M_g.setFont (font); }
  /** Sets the paint mode of this graphics context to overwrite the destination with the current color.
  */
    public void setPaintMode ()
    { M_g.setPaintMode (); }
  /** Sets the paint mode of this graphics context to alternate between this graphics context's current color and the new specified color.
  */
    public void setXORMode (Color c1)
    { M_g.setXORMode (c1); }
  /** Adds a set of rendering hints to the existing rendering hints.
  */
    public void addRenderingHints (Map hints)
    { M_g.addRenderingHints (hints); }
  /** Intersects the current clip with the interior of the specified Shape and sets the clip to the resulting intersection.
  */
    public void clip (Shape s)
    { M_g.clip (s); }
  /** Draws the outline of the specified shape with the current Stroke and the current Paint.
  */
    public void draw (Shape s)
    {
        // The shape is painted before anything is recorded, so a failing record step cannot
        // suppress the drawing. The current paint is read afterwards, and draw() does not change
        // it.
        M_g.draw (s);
        
        Paint p = M_g.getPaint ();
        // An annotated paint takes precedence over an annotated shape. The recorded area is the
        // stroked outline under the current stroke, not the shape's interior.
        if (p instanceof AnnotatedPaint)
            record (s, (AnnotatedPaint) p, M_g.getStroke ());
        else if (s instanceof AnnotatedShape)
            record (s, (AnnotatedShape) s, M_g.getStroke ());
    }
  /** Renders the text of the specified <code>GlyphVector</code> using the current <code>Paint</code> attributes in the <code>Graphics2D</code> context.
  */
    public void drawGlyphVector (GlyphVector g, float x, float y)
    {
        // Only an annotated paint is recorded here; glyph vectors carry no shape annotation.
        M_g.drawGlyphVector (g, x, y);
        
        Paint p = M_g.getPaint ();
        // The visual bounds are relative to the glyph origin, so record() moves them to (x, y)
        // first.
        if (p instanceof AnnotatedPaint)
            record (g.getVisualBounds (), (AnnotatedPaint) p, x, y);
    }
  /** Draws a <code>BufferedImage</code> that is filtered with a <code>BufferedImageOp</code>.
  */
    public void drawImage (BufferedImage img, BufferedImageOp op, int x, int y)
    { M_g.drawImage (img, op, x, y); }
  /** Renders an image, applying a transform from image space into user space before drawing.
  */
    public boolean drawImage (Image img, AffineTransform xform, ImageObserver obs)
    { return M_g.drawImage (img, xform, obs); }
  /** Renders a <code>RenderableImage</code>, applying a transform from image space into user space before drawing.
  */
    public void drawRenderableImage (RenderableImage img, AffineTransform xform)
    { M_g.drawRenderableImage (img, xform); }
  /** Renders a <code>RenderedImage</code>, applying a transform from image space into user space before drawing.
  */
    public void drawRenderedImage (RenderedImage img, AffineTransform xform)
    { M_g.drawRenderedImage (img, xform); }
  /** Renders the text of the specified iterator, using the <code>Graphics2D</code> context's <code>Paint</code> attribute.
  */
    public void drawString (AttributedCharacterIterator iterator, float x, float y)
    { M_g.drawString (iterator, x, y); }
  /** Renders the text of the specified iterator applying its attributes in accordance with the specification of the <code>TextAttribute</code> class.
  */
    public void drawString (AttributedCharacterIterator iterator, int x, int y)
    { M_g.drawString (iterator, x, y); }
  /** Renders the text of the specified <code>String</code>, using the current text attribute state in the <code>Graphics2D</code> context.
  */
    public void drawString (String str, float x, float y)
    {
        // Only an annotated paint is recorded. The area is the logical string bounds from the
        // current font, not the glyph outlines.
        M_g.drawString (str, x, y);
        
        Paint p = M_g.getPaint ();
        if (p instanceof AnnotatedPaint)
            record (str, (AnnotatedPaint) p, x, y);
    }
  /** Renders the text specified by the specified <code>String</code>, using the current text attribute state in the <code>Graphics2D</code> context.
  */
    public void drawString (String str, int x, int y)
    {
        // The int coordinates widen to float and reach the same record(String, ...) as the float
        // overload.
        M_g.drawString (str, x, y);
        
        Paint p = M_g.getPaint ();
        if (p instanceof AnnotatedPaint)
            record (str, (AnnotatedPaint) p, x, y);
    }
  /** Fills the interior of a <code>Shape</code> using the settings of the <code>Graphics2D</code> context.
  */
    public void fill (Shape s)
    {
        // Same precedence as draw(): the paint's annotation wins over the shape's. A fill records
        // the unstroked shape itself.
        M_g.fill (s);
        
        Paint p = M_g.getPaint ();
        if (p instanceof AnnotatedPaint)
            record (s, (AnnotatedPaint) p);
        else if (s instanceof AnnotatedShape)
            record (s, (AnnotatedShape) s);
    }
  /** Returns the background color used for clearing a region.
  */
    public Color getBackground()
    { return M_g.getBackground (); }
  /** Returns the current <code>Composite</code> in use by this graphics context.
  */
    public Composite getComposite()
    { return M_g.getComposite (); }
  /** Returns the device configuration associated with this <code>Graphics2D</code>.
  */
    public GraphicsConfiguration getDeviceConfiguration ()
    { return M_g.getDeviceConfiguration (); }
  /** Gets the current font render context.
  */
    public FontRenderContext getFontRenderContext ()
    { return M_g.getFontRenderContext (); }
  /** Returns the current <code>Paint</code> of the <code>Graphics2D</code> context.
  */
    public Paint getPaint ()
    { return M_g.getPaint (); }
  /** Returns the value of a single preference for the rendering algorithms.
  */
    public Object getRenderingHint (RenderingHints.Key hintKey)
    { return M_g.getRenderingHint (hintKey); }
  /** Returns the preferences for the rendering algorithms.
  */
    public RenderingHints getRenderingHints ()
    { return M_g.getRenderingHints (); }
  /** Returns the current <code>Stroke</code> in the <code>Graphics2D</code> context.
  */
    public Stroke getStroke ()
    { return M_g.getStroke (); }
  /** Returns a copy of the current <code>AffineTransform</code> in the <code>Graphics2D</code> context.
  */
    public AffineTransform getTransform ()
    { return M_g.getTransform (); }
  /** Checks whether or not the specified <code>Shape</code> intersects the specified <code>Rectangle</code>, which is in device space.
  */
    public boolean hit(Rectangle rect, Shape s, boolean onStroke)
    { return M_g.hit (rect, s, onStroke); }
  /** Concatenates the current <code>Graphics2D</code> <code>Transform</code> with a rotation transform.
  */
    public void rotate (double theta)
    { M_g.rotate (theta); }
  /** Concatenates the current <code>Graphics2D</code> <code>Transform</code> with a translated rotation transform.
  */
    public void rotate (double theta, double x, double y)
    { M_g.rotate (theta, x, y); }
  /** Concatenates the current <code>Graphics2D</code> <code>Transform</code> with a scaling transformation.
  */
    public void scale (double sx, double sy)
    { M_g.scale (sx, sy); }
  /** Sets the background color for the <code>Graphics2D</code> context.
  */
    public void setBackground (Color color)
    { M_g.setBackground (color); }
  /** Sets the <code>Composite</code> for the <code>Graphics2D</code> context.
  */
    public void setComposite (Composite comp)
    { M_g.setComposite (comp); }
  /** Sets the <code>Paint</code> attribute for the <code>Graphics2D</code> context.
  */
    public void setPaint (Paint paint)
    { M_g.setPaint (paint); }
  /** Sets the value of a single preference for the rendering algorithms.
  */
    public void setRenderingHint (RenderingHints.Key hintKey, Object hintValue)
    { M_g.setRenderingHint (hintKey, hintValue); }
  /** Sets the values of an arbitrary number of preferences for the rendering algorithms.
  */
    public void setRenderingHints (Map hints)
    { M_g.setRenderingHints (hints); }
  /** Sets the <code>Stroke</code> for the <code>Graphics2D</code> context.
  */
    public void setStroke (Stroke s)
    { M_g.setStroke (s); }
  /** Overwrites the <code>Transform</code> in the <code>Graphics2D</code> context.
  */
    public void setTransform (AffineTransform Tx)
    { M_g.setTransform (Tx); }
  /** Concatenates the current <code>Graphics2D</code> <code>Transform</code> with a shearing transform.
  */
    public void shear (double shx, double shy)
    { M_g.shear (shx, shy); }
  /** Composes an <code>AffineTransform</code> object with the <code>Transform</code> of this <code>Graphics2D</code> according to the rule last-specified-first-applied.
  */
    public void transform (AffineTransform Tx)
    { M_g.transform (Tx); }
  /** Translates the origin of the graphics context to the point <code>(x, y)</code> in the current coordinate system.
  */
    public void translate (int x, int y)
    { M_g.translate (x, y); }
  /** Concatenates the current <code>Graphics2D</code> <code>Transform</code> with a translation transform.
  */
    public void translate (double tx, double ty)
    { M_g.translate (tx, ty); }

  /** Returns the list of annotated shapes added to the graphics.
      @return a list of annotated shapes added to the graphics context.
  */
    public List getAnnotatedShapes ()
    { return M_log; }

        // Protected methods

  /** Record a shape with its annotation.
      @param s the shape.
      @param a the annotation.
  */
    protected void record (Shape s, Annotated a)
    {
        // The transform is applied when recording, so every logged shape is in device space. A
        // later translate, scale or setTransform does not move shapes already logged.
        Shape shape = M_g.getTransform ().createTransformedShape (s);
        M_log.add (0, new IndirectAnnotatedSerializableShape (shape, a));
    }
    
  /** Record a stroked shape with its annotation.
      @param s the shape.
      @param a the annotation.
      @param stroke optional stroke to be applied to the shape.
  */
    protected void record (Shape s, Annotated a, Stroke stroke)
    {
        // A null stroke records the geometry itself. A BetterStroke of width 0 yields
        // NullStroke.NULL here instead of an outline.
        record (stroke != null ? stroke.createStrokedShape (s) : s, a);
    }
    
  /** Record a translated shape with its annotation.
      @param s the shape.
      @param a the annotation.
      @param x the horizontal translation.
      @param y the vertical translation.
  */
    protected void record (Shape s, Annotated a, float x, float y)
    {
        // The (x, y) offset is applied first, in user space; record(Shape, Annotated) then applies
        // the current transform. For example, bounds at (0, -10) drawn at (5, 20) under a 2x scale
        // are logged at (10, 20).
        record (AffineTransform.getTranslateInstance (x, y).createTransformedShape (s), a);
    }
    
  /** Record the bounds of a string with its annotation.
      @param str the string.
      @param a the annotation.
      @param x the x coordinate of the string.
      @param y the y coordinate of the string.
  */
    protected void record (String str, Annotated a, float x, float y)
    {
        // With no font, nothing is recorded although the text was still drawn.
        // Font.getStringBounds measures from the baseline, so its y is negative by the ascent
        // before the offset is added.
        Font font = M_g.getFont ();
        if (font != null)
            record (font.getStringBounds (str, M_g.getFontRenderContext ()), a, x, y);
    }
    
  /** Record a filled shape if the current paint is annotated.
      @param s the shape.
  */
    private void recordFill (Shape s)
    {
        Paint p = M_g.getPaint ();
        if (p instanceof AnnotatedPaint)
            record (s, (AnnotatedPaint) p);
    }
}
