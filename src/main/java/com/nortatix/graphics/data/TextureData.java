/*
 * Holds one texture paint value: a source string, the BufferedImage that TextureType.createTexture
 * builds from it, and alignment, orientation and cyclic settings. A value can come from a
 * parameter string parsed by PaintParameters, from explicit arguments, or from a ready-made image.
 * When Java2D asks for a PaintContext, createContext builds a TexturePaint through createPaint,
 * stores it in the inherited M_paint field and then defers to PaintData's createContext. Ordering
 * and equality look only at the settings and the source text, never at the pixels.
 */
package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.CompareGraphics;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Hashtable;

public
class TextureData
    extends PaintData
    implements java.sql.Blob,com.nortatix.core.Dupable
{


    // Properties
    private   int           M_alignment;
    /**
     * Chooses how createContext anchors the tile. True anchors it once, at the origin and the
     * image's pixel size, and reuses that paint afterwards, so a 32x16 image repeats every 32 by
     * 16 user units. False builds a new paint on each call, anchored to that call's user bounds,
     * so one tile is scaled to cover exactly those bounds.
     */
    protected boolean       M_cyclic;
    /**
     * Decoded texture pixels. This is null when the source was null, because createTexture returns
     * null for null; createContext then paints fully transparent.
     */
    protected BufferedImage M_image;
    /**
     * Text the image was loaded from. toString uses it, and it is the last key in compareTo; it
     * stays null when the value was built from a BufferedImage.
     */
    protected String        M_imageSource;
    private   int           M_orientation;


    // Constructors
    public
    TextureData(TextureData p_copy,boolean p_deep)
    {
        super(p_copy,p_deep);
        M_alignment   = p_copy.M_alignment;
        M_cyclic      = p_copy.M_cyclic;
        M_imageSource = p_copy.M_imageSource;
        M_orientation = p_copy.M_orientation;

        // A shallow copy shares the same BufferedImage object, so pixel edits made through
        // getImage show in both values; a deep copy gets its own raster.
        if (p_copy.M_image==null)
        {
            M_image = null;
        }

        else if (p_deep)
        {
            // Deep copy image
            String[]  names      = p_copy.M_image.getPropertyNames();
            // getPropertyNames returns null when the image has no properties; the table then stays
            // null, which the BufferedImage constructor accepts.
            Hashtable properties = null;
            if (names!=null)
            {
                properties = new Hashtable();
                for (int i=0;i<names.length;i++)
                {
                    properties.put(names[i],p_copy.M_image.getProperty(names[i]));
                }
            }
            // copyData(null) allocates a new raster holding the same pixels, and reusing the color
            // model and premultiplied flag keeps the copy's pixel layout the same as the source's.
            M_image = new BufferedImage(p_copy.M_image.getColorModel(),
                                        p_copy.M_image.copyData(null),
                                        p_copy.M_image.isAlphaPremultiplied(),
                                        properties);
        }

        else
        {
            M_image = p_copy.M_image;
        }
    }
    public
    TextureData(PaintType p_type,Blob p_blob)
    {
        super(p_type,null);
        throw new Error("TextureData:Blob constructor:Not yet implemented");
    }
    public
    TextureData(PaintType p_type,String p_value)
        throws InvalidDataException
    {
        // A null ParsePosition means the whole string is parsed and no error index is reported
        // back.
        this(p_type,p_value,(ParsePosition)null);
    }
    public
    TextureData(PaintType    p_type,
                String       p_value,
                ParsePosition p_status)
        throws InvalidDataException
    {
        super(p_type,null);
        // PaintParameters splits the text into source, alignment, orientation, cyclic flag and
        // crop array. The image is then loaded with the paint type's context URL passed on for URL
        // lookups.
        PaintParameters pv = new PaintParameters(p_value,p_status,null);
        M_alignment   = pv.getAlignment();
        M_cyclic      = pv.isCyclic();
        M_imageSource = pv.getImageSource();
        M_orientation = pv.getOrientation();
        M_image       = TextureType.createTexture(pv.getImageSource(),null,p_type.getContext(),pv.getCrop());
    }
    public
    TextureData(PaintType p_type,
                String    p_source,
                int       p_alignment,
                int       p_orientation,
                boolean   p_cyclic,
                int[]     p_clip)
        throws InvalidDataException
    {
        super(p_type,null);
        M_imageSource = p_source;
        M_alignment   = p_alignment;
        M_orientation = p_orientation;
        M_cyclic      = p_cyclic;
        // p_clip may be null for no cropping; otherwise TextureType.crop reads it as {x, y, width,
        // height} and clamps it to the image.
        M_image       = TextureType.createTexture(p_source,null,p_type.getContext(),p_clip);
    }
    public
    TextureData(PaintType p_type,
                String    p_source,
                Integer   p_alignment,
                Integer   p_orientation,
                Boolean   p_cyclic)
        throws InvalidDataException
    {
        // Unboxing means a null alignment, orientation or cyclic argument throws
        // NullPointerException before any image is loaded; the constructor below behaves the same
        // but forwards its crop array.
        this(p_type,
             p_source,
             p_alignment.intValue(),
             p_orientation.intValue(),
             p_cyclic.booleanValue(),
             null);
    }
    public
    TextureData(PaintType    p_type,
                String       p_source,
                Integer      p_alignment,
                Integer      p_orientation,
                Boolean      p_cyclic,
                int[]        p_clip)
        throws InvalidDataException
    {
        this(p_type,
             p_source,
             p_alignment.intValue(),
             p_orientation.intValue(),
             p_cyclic.booleanValue(),
             p_clip);
    }
    public
    TextureData(PaintType     p_type,
                BufferedImage p_image,
                int           p_alignment,
                int           p_orientation,
                boolean       p_cyclic)
    {
        super(p_type,null);
        // The image is kept as given, not copied, and no source text is recorded, so toString and
        // compareTo both see a null source.
        M_image = p_image;
        M_alignment   = p_alignment;
        M_orientation = p_orientation;
        M_cyclic      = p_cyclic;
    }


    // Overriden java.sql.Blob methods
    public
    InputStream
    getBinaryStream()
        throws SQLException
    {
        throw new SQLException("TextureData:getBinaryStream:Not yet implemented");
    }
    public
    byte[]
    getBytes(long p_position,int p_length)
        throws SQLException
    {
        throw new SQLException("TextureData:getBytes:Not yet implemented");
    }
    public
    long
    length()
        throws SQLException
    {
        throw new SQLException("TextureData:length:Not yet implemented");
    }
    public
    long
    position(Blob p_searchFor,long p_pos)
        throws SQLException
    {
        throw new SQLException("TextureData:position:Not yet implemented");
    }
    public
    long
    position(byte[] p_searchFor,long p_pos)
        throws SQLException
    {
        throw new SQLException("TextureData:position:Not yet implemented");
    }
    public
    OutputStream
    setBinaryStream(long p_position)
        throws SQLException
    {
        throw new SQLException("TextureData:setBinaryStream:Not yet supported");
    }
    public
    int
    setBytes(long p_position,byte[] p_bytes)
        throws SQLException
    {
        return setBytes(p_position,p_bytes,0,p_bytes.length);
    }
    public
    int
    setBytes(long p_position,byte[] p_bytes,int p_offset,int p_length)
        throws SQLException
    {
        throw new SQLException("TextureData:setBytes:Not yet supported");
    }
    public
    void
    truncate(long p_length)
        throws SQLException
    {
        throw new SQLException("TextureData:truncate:Not yet supported");
    }
    public
    InputStream
    getBinaryStream(long p_position,long p_length)
        throws SQLException
    {
        return new ByteArrayInputStream(getBytes(p_position,(int)p_length));
    }
    // Nothing is held apart from the image, so there is nothing to release.
    public
    void
    free()
    {
    }


    // Implementation of Comparable interface
    public
    int
    compareTo(Object p_other)
    {
        // Anything that is not a TextureData, including null, makes this value compare as greater.
        if (p_other==null||!(p_other instanceof TextureData)) return(1);
        TextureData other = (TextureData)p_other;

        // Check alignment
        if (M_alignment!=other.M_alignment)
        {
            if (M_alignment>other.M_alignment) return(1);
            return(-1);
        }

        // Check orientation
        if (M_orientation!=other.M_orientation)
        {
            if (M_orientation>other.M_orientation) return(1);
            return(-1);
        }

        // Check cyclic
        switch (CompareGraphics.compareTo(M_cyclic,other.M_cyclic))
        {
        // Only the sign of CompareGraphics.compareTo is acted on: 0 moves on to the source, 1
        // means greater, and any other result is taken as less.
        case  0: break;
        case  1: return(1);
        default: return(-1);
        }

        // Check image source
        if (M_imageSource==null) return (other.M_imageSource==null) ? 0 : -1;
        if (other.M_imageSource==null) return(1);
        return M_imageSource.compareTo(other.M_imageSource);
    }


    // Implementation of DataValue interface
    public
    void
    setValue(String p_value,ParsePosition p_status)
        throws InvalidDataException
    {
        // Replaces every setting from a fresh parse. Unlike the string constructor it passes no
        // context URL to createTexture, and it does not change M_creationString, so toString keeps
        // returning any earlier creation string.
        PaintParameters pv = new PaintParameters(p_value,p_status,null);
        M_alignment   = pv.getAlignment();
        M_cyclic      = pv.isCyclic();
        M_imageSource = pv.getImageSource();
        M_orientation = pv.getOrientation();
        M_image       = TextureType.createTexture(pv.getImageSource(),null,null,pv.getCrop());
    }
    /**
     * A stored creation string is returned unchanged. Otherwise the text is rebuilt from the
     * source, alignment, orientation and cyclic flag alone; the other slots of
     * PaintParameters.toString get null or a fixed 1.0, and no crop is passed.
     */
    public
    String
    toString()
    {
        // Check creation string
        if (M_creationString!=null) return(M_creationString);

        // Create texture string
        return(PaintParameters.toString(null,
                                        null,
                                        M_imageSource,
                                        M_alignment,
                                        M_orientation,
                                        null,
                                        M_cyclic,
                                        (float)1.0,
                                        null,
                                        null));
    }
    public
    void
    toStatement(PreparedStatement p_statement,int p_column)
        throws SQLException
    {
        // The value binds itself as the Blob parameter, so the driver reads the column through
        // this class's Blob methods.
        p_statement.setBlob(p_column,this);
    }


    // Implementation of Dupable interface
    public
    Dupable
    dup()
    {
        // dup always makes a deep copy, so the duplicate's image has its own raster.
        return(new TextureData(this,true));
    }


    // Overriden Object methods
    public
    boolean
    equals(Object p_other)
    {
        // Both the parent's equality and a zero compareTo must hold, so equal textures need equal
        // alignment, orientation, cyclic flag and source.
        return (super.equals(p_other)&&p_other instanceof TextureData&&compareTo(p_other)==0);
    }


    // Implementation of PaintData methods
    public
    PaintContext
    createContext(ColorModel     p_colorModel,
                  Rectangle      p_deviceBounds,
                  Rectangle2D    p_userBounds,
                  AffineTransform p_xform,
                  RenderingHints p_hints)
    {
        // Without an image there is nothing to tile, so paint nothing.
        if (M_image==null)
        {
            // Fully transparent black supplies the context, so areas filled with this paint are
            // left unchanged.
            return(new Color(0,0,0,0).createContext(p_colorModel,p_deviceBounds,p_userBounds,p_xform,p_hints));
        }

        // Check for non-cyclic image
        if (!M_cyclic)
        {
            // Create static paint
            M_paint = createPaint(p_userBounds,p_xform);
        }

        // Check for unspecified image bounds
        else if (M_paint==null)
        {
            // Create cyclic paint
            M_paint = createPaint(new Rectangle(M_image.getWidth(),M_image.getHeight()),p_xform);
        }

        // Create context
        return super.createContext(p_colorModel,p_deviceBounds,p_userBounds,p_xform,p_hints);
    }
    /**
     * Builds the TexturePaint whose anchor rectangle maps one copy of the image onto p_image. The
     * transform is consulted only for the sign of its scale factors.
     */
    protected
    Paint
    createPaint(Rectangle2D p_image,AffineTransform p_xform)
    {
        // Use untransformed width and height
        double x = p_image.getX();
        double y = p_image.getY();
        double w = p_image.getWidth();
        double h = p_image.getHeight();

        // Account for flipping
        if (p_xform.getScaleX()<0.0) w *= -1.0;
        // A negative x or y scale mirrors the drawing, and the anchor width or height is negated
        // to mirror the tile mapping in that axis. For example, bounds 0,0,32,16 with scaleX -2
        // give the anchor 0,0,-32,16.
        if (p_xform.getScaleY()<0.0) h *= -1.0;

        // Create new texture paint
        return new TexturePaint(M_image,new Rectangle2D.Double(x,y,w,h));
    }


    // Accessors for properties
    public
    int
    getAlignment()
    {
        return M_alignment;
    }
    public
    BufferedImage
    getImage()
    {
        // Returns the held image itself, so changes to it alter this value and any shallow copies.
        return M_image;
    }
    public
    String
    getImageSource()
    {
        return M_imageSource;
    }
    public
    boolean
    isCyclic()
    {
        return M_cyclic;
    }


}
