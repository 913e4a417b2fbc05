/*
 * Defines the TEXTURE paint type and turns texture specifications into BufferedImages. A static
 * initializer fills DATA with named specifications from a resource bundle. createTexture first
 * tries the soft-reference image cache TEXTURES, then DATA, where it recurses on the stored
 * specification and caches the result. Failing both, it parses the value either as inline "P3"
 * width, height and RGB text or as the name of a classpath resource, file or URL, and passes
 * results through crop. putTexture edits both tables, and the toData methods wrap results in
 * TextureData.
 */
package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.core.URLFactory;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.graphics.NullStroke;
import com.nortatix.graphics.codec.CodecFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public
class TextureType
    extends PaintType
{



    // Constants
    public static final String TYPENAME  = "TEXTURE";
    /**
     * Cache of decoded images keyed by lower-cased name. Entries are SoftReferences, so the
     * collector may clear an image under memory pressure and the next lookup rebuilds it from
     * DATA.
     */
    private static Hashtable   TEXTURES = new Hashtable();
    /**
     * Maps texture names to specification strings. Bundle names are lower-cased to match the
     * lower-casing createTexture applies before every lookup.
     */
    private static Hashtable   DATA     = new Hashtable();
    /**
     * A token starting with this character opens a comment in inline texture text; the rest of
     * that line is skipped.
     */
    private static final char  IMAGEDATA = '#';
    private static final char  IMAGEFILE = '/';


    // Static members
    private static Class CLASS;


    // Static initializer
    static
    {
        // If the bundle is missing or unreadable, the outer catch reports it and DATA stays empty.
        // A failure on a single entry is reported and skipped by the inner catch.
        try
        {
            // Create class
            CLASS = Class.forName("java.awt.Image");

            // Get textures
            ResourceBundle textures = ResourceBundle.getBundle("com.nortatix.graphics.data.textures",Locale.getDefault());
            Enumeration    keys     = textures.getKeys();
            while (keys.hasMoreElements())
            {
                // Load texture
                String key  = (String)keys.nextElement();
                // Keys are lower-cased so they match lookups, which lower-case their input,
                // whatever spelling the bundle uses.
                String name = key.toLowerCase();
                String data = textures.getString(key);
                try
                {
                    // Register texture data
                    DATA.put(name,data);
                }

                // Report errors
                catch (Exception e)
                {
                    System.err.println(new StringBuffer().append("TextureType:init:Texture '").append(name).append("' loading with texture data '").append(data).append("' failed:").append(Strings.toString(e)).toString());
                }
            }
        }

        // Report exceptions
        catch (Exception e)
        {
            // Report
            System.err.println("TextureType:static initializer:");
            e.printStackTrace();
        }
    }


    // Constructors
    public
    TextureType()
    {
        super(TYPENAME,(String)null,(String)null,(Map)null,(URL)null);
    }
    public
    TextureType(TextureType p_copy)
    {
        super(p_copy);
    }
    public
    TextureType(String p_data)
    {
        this(p_data,(String)null,(String)null);
    }
    public
    TextureType(String p_name,String p_data,String p_format)
    {
        super(TYPENAME,p_name,p_data,(Map)null,(URL)null);
        setFormat(p_format);
    }
    public
    TextureType(String p_data,String p_name,Map p_metadata,URL p_context)
    {
        // Routes through the protected constructor, which also lets subclasses supply their own
        // type name.
        this(TYPENAME,p_data,p_name,p_metadata,p_context);
    }
    protected
    TextureType(String p_typename,String p_data,String p_name,Map p_metadata,URL p_context)
    {
        super(p_typename,p_data,p_name,p_metadata,p_context);
    }


    // Tester method
    public static
    void
    main(String[] p_args)
    {
        // Print texture data
        System.out.println();
        // Tester that loads every named texture and lists which cached images are still reachable.
        // It then fills the heap until OutOfMemoryError, which forces the collector to clear soft
        // references, and lists the cache again.
        System.out.println("Textures:");
        System.out.println("---------");
        Iterator keys = DATA.keySet().iterator();
        while (keys.hasNext())
        {
            // Get next key
            String key = keys.next().toString();

            // Create initial texture mapping
            String data = (String)DATA.get(key);
            System.out.print(new StringBuffer().append(key).append(" = ").toString());
            System.out.flush();
            // A successful load caches the image under its lower-cased key; printing the
            // specification marks success, and a stack trace marks failure.
            try
            {
                // Force the texture to load into the cache
                createTexture(key,null,null,null);

                // Verify loading
                System.out.println(data);
            }

            // Report exception
            catch (Exception e)
            {
                System.out.println("FAILED");
                e.printStackTrace();
            }
        }

        // Print cached data
        System.out.println();
        System.out.println("Loaded:");
        System.out.println("-------");
        keys = TEXTURES.keySet().iterator();
        while (keys.hasNext())
        {
            // Print key
            String key = keys.next().toString();
            // A cleared SoftReference returns null from get, which prints as false.
            boolean loaded = ((Reference)TEXTURES.get(key)).get()!=null;
            System.out.println(new StringBuffer().append(key).append(" = ").append(loaded).toString());
        }

        // Flush textures from memory ...
        System.out.println();
        System.out.print("Exhausting memory ... ");
        System.out.flush();
        // The JVM clears softly reachable objects before throwing OutOfMemoryError, so filling the
        // heap with 1 MB blocks empties the cache. The list becomes unreachable once the catch is
        // reached.
        try
        {
            // Create collection
            List l = new ArrayList();
            while (true) l.add(new byte[1024*1024]);
        }

        // Report error
        catch (OutOfMemoryError e)
        {
            // Done
            System.out.println("done.");
        }

        // Reprint texture data
        System.out.println();
        System.out.println("Loaded after GC:");
        System.out.println("----------------");
        keys = TEXTURES.keySet().iterator();
        while (keys.hasNext())
        {
            // Print key
            String key = keys.next().toString();
            boolean loaded = ((Reference)TEXTURES.get(key)).get()!=null;
            System.out.println(new StringBuffer().append(key).append(" = ").append(loaded).toString());
        }
    }


    
    // Overriden com.nortatix.core.Dupable methods
    public
    Dupable
    dup()
    {
        return(new TextureType(this));
    }


    // Overriden Object methods
    public
    boolean
    equals(Object p_other)
    {
        // Adds only a class check to the parent's equality.
        return(super.equals(p_other)&&p_other instanceof TextureType);
    }


    // Helper methods
    private static
    int
    limit(int p_clip,int p_lo,int p_hi)
    {
        // Clamps p_clip into the range p_lo to p_hi; for example limit(120,0,90) is 90 and
        // limit(-5,0,90) is 0.
        if (p_clip<p_lo) return(p_lo);
        if (p_clip>p_hi) return(p_hi);
        return p_clip;
    }
    private static
    int
    parse(String p_token,ParsePosition p_status,int p_index)
        throws InvalidDataException
    {
        // Parses one decimal token. On a non-number, the error index is set to p_index (the start
        // of the offending token) before InvalidDataException is thrown.
        try
        {
            return(Integer.parseInt(p_token));
        }
        catch (NumberFormatException e)
        {
            if (p_status!=null) p_status.setErrorIndex(p_index);
            throw new InvalidDataException(new StringBuffer().append("TextureType:createTexture:Invalid number '").append(p_token).append("'").toString());
        }
    }
    public static
    BufferedImage
    crop(BufferedImage p_image,int[] p_clip)
    {
        // Check for cropping
        if (p_clip!=null&&p_image!=null)
        {
            // Get crop origin and size limited to the image bounds
            int width  = p_image.getWidth();
            int height = p_image.getHeight();
            // p_clip is read as {x, y, width, height} and must have at least four entries. x and y
            // are clamped into the image, then width and height are clamped to what lies past
            // them. For example, a 100x80 image with clip {10,20,200,30} gives
            // getSubimage(10,20,90,30).
            int left   = limit(p_clip[0],0,width);
            int bottom = limit(p_clip[1],0,height);
            int right  = limit(p_clip[2],0,width-left);
            // getSubimage shares pixel storage with p_image, so a crop of a cached texture is a
            // view of it, not a separate copy.
            int top    = limit(p_clip[3],0,height-bottom);

            // Crop image
            p_image = p_image.getSubimage(left,bottom,right,top);
        }

        // Return image
        return p_image;
    }


    // Core support
    public static
    BufferedImage
    createTexture(String p_value)
        throws InvalidDataException
    {
        return createTexture(p_value,null,null,null);
    }
    /**
     * When p_status is given, parsing starts at its index; a cache or table hit moves the index
     * past the rest of the input, and a failure sets its error index. p_context is used only for
     * URL loading and p_clip only for the final crop.
     */
    public static
    BufferedImage
    createTexture(String p_value,ParsePosition p_status,URL p_context,int[] p_clip)
        throws InvalidDataException
    {
        // Check for no value
        if (p_value==null) return(null);

        // Set parse position information
        int index = 0;
        if (p_status!=null)
        {
            // Set current index and strip leading subvalue
            index = p_status.getIndex();
            // Text before the index is dropped, and index keeps the offset, so error positions
            // still refer to the original string.
            p_value = p_value.substring(index);
        }

        // Attempt to find cached image
        String      value = p_value.toLowerCase();
        BufferedImage image = null;
        // Reads and putTexture's writes both lock TEXTURES, so a lookup never sees the table
        // mid-update.
        synchronized (TEXTURES)
        {
            // Get cached image
            Reference reference = (Reference)TEXTURES.get(value);
            image = (reference!=null?(BufferedImage)reference.get():null);
        }
        if (image!=null)
        {
            if (p_status!=null) p_status.setIndex(index+p_value.length());
            return(crop(image,p_clip));
        }

        // Check for texture data
        String data = (String)DATA.get(value);
        // A named specification is expanded by recursing on its text with no status, context or
        // clip. Only the uncropped image is cached, so later requests with any crop reuse it.
        if (data!=null)
        {
            // Create image from mapping
            image = createTexture(data,null,null,null);

            // Cache image
            if (image!=null) putTexture(value,image);
            if (p_status!=null) p_status.setIndex(index+p_value.length());

            // Crop and return image
            return(crop(image,p_clip));
        }

        // Setup parsing
        String delims = " \t\n\r\f";
        // returnDelims is true, so whitespace comes back as tokens. Those tokens are skipped by
        // the indexOf test but still added to index, which keeps index at the current character
        // offset.
        StringTokenizer tokenizer = new StringTokenizer(p_value,delims,true);

        // Load image using raw pixel map textual specifications:
        // Magic value "P3"
        // Width
        // Height
        // Pixels (3 byte RGB values)
        int   l       = 0;
        int   height  = 0;
        int   pi      = 0;
        int[] pixel   = new int[3];
        int   width   = 0;
        int   x       = 0;
        int   y       = 0;
        // p, pw and ph record that the magic token, width and height have been read; pi counts
        // channels within the current pixel, and x and y locate it. For example, "P3 2 1 255 0 0 0
        // 0 255" yields a 2x1 image with a red pixel then a blue one, with no maximum-value token.
        // Running out of tokens before the last pixel, as with "P3 2 1 255 0 0", ends in the
        // exception after the loop.
        boolean p  = false;
        boolean pw = false;
        boolean ph = false;
        // delims is passed on each nextToken call because the comment branch switches the
        // tokenizer to newline-only delimiters, and that setting would otherwise persist.
        while (tokenizer.hasMoreTokens())
        {
            // Read a token and adjust index
            String t = tokenizer.nextToken(delims);
            // Whitespace tokens skip all parsing and only advance index.
            if (delims.indexOf(t)<0)
            {
                // Check for comment
                if (t.charAt(0)==IMAGEDATA)
                {
                    // Read to end of line
                    if(tokenizer.hasMoreTokens())
                    {
                        // A comment must be followed by more input; a comment that is the very
                        // last token is rejected. The rest of its line, up to the newline, is
                        // consumed as one token.
                        l += t.length();
                        t = tokenizer.nextToken("\n");
                    }

                    // Report error
                    else
                    {
                        // Construct error
                        if (p_status!=null) p_status.setErrorIndex(index);

                        // Throw exception
                        throw(new InvalidDataException(new StringBuffer().append("TextureType:create:Unexpected trailing comment:").append(p_value).toString()));
                    }
                }

                // Check for magic value
                else if (!p)
                {
                    // Any first token other than "P3" is treated as an external source name, and
                    // whatever it loads ends the call, either by a return or by an exception.
                    if (!t.equals("P3"))
                    {
                        // Attempt to load texture from external resource
                        InputStream stream = null;
                        try
                        {
                            // Check for a supported external image format
                            String resource = new StringBuffer().append("com/nortatix/graphics/data/textures/").append(t).toString();
                            // The NullStroke instance only supplies a class loader for searching
                            // the classpath.
                            NullStroke reference = new NullStroke();
                            stream = reference.getClass().getClassLoader().getResourceAsStream(resource);
                            // Classpath names normally use '/'. A second lookup joins the same
                            // path with the platform file separator instead, falling back to a
                            // backslash when the property cannot be read.
                            if (stream==null)
                            {
                                // Retry with the platform file separator
                                String separator;
                                try
                                {
                                    separator = System.getProperty("file.separator");
                                }
                                catch (Exception e)
                                {
                                    separator = null;
                                }
                                if (separator==null)
                                {
                                    separator = "\\";
                                }
                                resource = new StringBuffer().append("com").append(separator).append("nortatix").append(separator).append("graphics").append(separator).append("data").append(separator).append("textures").append(separator).append(t).toString();
                                stream   = reference.getClass().getClassLoader().getResourceAsStream(resource);
                            }
                            // A classpath resource is read as text and parsed again, so such
                            // resources hold texture specifications (inline P3 text or another
                            // source name) rather than binary images.
                            if (stream!=null)
                            {
                                // Read input stream into buffer
                                StringBuffer buffer = new StringBuffer();
                                byte[]       bytes  = new byte[100];
                                // Bytes are decoded with the platform default charset, 100 at a
                                // time.
                                for (int j=stream.read(bytes);j>0;j=stream.read(bytes))
                                {
                                    buffer.append(new String(bytes,0,j));
                                }

                                // Create a new texture using the buffered
                                // contents
                                return(createTexture(buffer.toString(),null,p_context,p_clip));
                            }

                            // Check for a file
                            File file = new File(t);
                            // A readable local file is used first; otherwise URLFactory builds a
                            // URL from the token with p_context and opens it.
                            if (file.canRead())
                            {
                                stream = new FileInputStream(file);
                            }

                            // Default to URL
                            else
                            {
                                stream = URLFactory.create(t,p_context).openStream();
                            }

                            // Decode image
                            BufferedImage texture = CodecFactory.createBufferedImage(CodecFactory.getImage(stream));
                            // Images decoded from files or URLs are cropped and returned without
                            // being cached, so each call reads them again.
                            return(crop(texture,p_clip));
                        }

                        // Report failure
                        catch (Exception e)
                        {
                            // Construct error
                            if (p_status!=null) p_status.setErrorIndex(index);

                            // Throw exception
                            throw new InvalidDataException(new StringBuffer().append("TextureType:createTexture:Loading for token '").append(t).append("' failed:").append(Strings.toString(e)).toString());
                        }

                        // Close stream
                        finally
                        {
                            // Close
                            try
                            {
                                // The recursive parse of a classpath resource has already returned
                                // by the time this runs. A failure to close is logged instead of
                                // thrown, so it does not replace the result.
                                if (stream!=null) stream.close();
                            }
                            catch (Exception e)
                            {
                                System.err.println(new StringBuffer().append("TextureType:createTexture:External resource for '").append(t).append("' did not close normally:").append(Strings.toString(e)).toString());
                            }
                        }
                    }

                    // Adjust sentinel
                    p = true;
                }

                // Check for width
                else if (!pw)
                {
                    // Width and height are the two integers that follow "P3".
                    width = parse(t,p_status,index);
                    pw    = true;
                }

                // Check for height
                else if (!ph)
                {
                    // The image is allocated as soon as the height is known. A zero or negative
                    // size makes the BufferedImage constructor throw IllegalArgumentException,
                    // which is not converted to InvalidDataException.
                    height = parse(t,p_status,index);
                    ph     = true;

                    // Create buffered image
                    image  = new BufferedImage(width,height,BufferedImage.TYPE_3BYTE_BGR);
                }

                // Add to pixel
                else
                {
                    // Add channel
                    pixel[pi++] = parse(t,p_status,index);

                    // Check for RGB
                    if (pi==3)
                    {
                        // Add to buffered image
                        image.setRGB(x,y,pixel[0]<<16|pixel[1]<<8|pixel[2]);

                        // Increment and check x index
                        pi = 0;
                        // Channels are packed as 0xRRGGBB, so 255,128,0 becomes 0xFF8000. Pixels
                        // fill each row left to right, top row first, and the call returns as soon
                        // as the last pixel is set, ignoring any remaining text.
                        if (++x==width)
                        {
                            // Increment and check y index
                            x = 0;
                            if (++y==height)
                            {
                                // All information has been read, return
                                // cropped image
                                return(crop(image,p_clip));
                            }
                        }
                    }
                }
            }

            // Update index
            index += t.length();
        }

        // Texture data ended early, report error
        if (p_status!=null) p_status.setErrorIndex(index);

        // Throw exception
        throw new InvalidDataException(new StringBuffer().append("TextureType:createTexture:Unexpected end of texture data:").append(p_value).toString());
    }
    public static
    Hashtable
    getTextures()
    {
        // Returns the live table, not a copy, so changes made through it skip putTexture's locking
        // and cache eviction.
        return(DATA);
    }
    public static
    Hashtable
    getCache()
    {
        // Also the live table; its values are SoftReferences wrapping BufferedImages.
        return(TEXTURES);
    }
    /**
     * Adding, replacing or removing a specification also evicts any cached image of that name, so
     * the next createTexture rebuilds it from the new text. Names should be lower-case, since
     * createTexture lower-cases before looking them up.
     */
    public static
    void
    putTexture(String p_name,String p_data)
    {
        // Check image data hashtable for building texture
        synchronized (DATA)
        {
            // Set value
            if (p_data!=null) DATA.put(p_name,p_data);

            // Erase value
            else              DATA.remove(p_name);
        }

        // Uncache
        putTexture(p_name,(BufferedImage)null);
    }
    /**
     * A null image removes the entry; otherwise the image is held softly and may be cleared by the
     * collector at any time.
     */
    public static
    void
    putTexture(String p_name,BufferedImage p_image)
    {
        // Check image cache
        synchronized (TEXTURES)
        {
            // Set value
            if (p_image!=null) TEXTURES.put(p_name,new SoftReference(p_image));

            // Erase value
            else               TEXTURES.remove(p_name);
        }
    }


    // Overriden accessor methods
    public
    String
    getSQLName()
    {
        return("BLOB");
    }
    public
    int
    getSQLCode()
    {
        return(Types.BLOB);
    }
    public
    Class
    getValueClass()
    {
        // This is java.awt.Image, loaded in the static initializer.
        return(CLASS);
    }


    // Implemenatation of DataType methods
    public
    DataValue
    toData(String p_value,ParsePosition p_status)
        throws InvalidDataException
    {
        // Parsing and image loading happen inside the TextureData constructor, which throws
        // InvalidDataException on bad text.
        return(new TextureData(this,p_value,p_status));
    }
    /**
     * A BufferedImage is wrapped directly as a cyclic texture with alignment and orientation -1
     * and no source text. Any other object is parsed from its toString text, and null throws
     * NullDataException.
     */
    public
    DataValue
    toData(Object p_value)
        throws InvalidDataException
    {
        // Check argument
        if (p_value==null) throw new NullDataException("TextureType:toData");

        // Check for BufferedImage
        if (p_value instanceof BufferedImage) return(new TextureData(this,(BufferedImage)p_value,-1,-1,true));

        // Convert object to string
        return(toData(p_value.toString(),null));
    }
    public
    DataValue
    toData(java.sql.CallableStatement p_statement,int p_column)
        throws SQLException
    {
        return(new TextureData(this,p_statement.getBlob(p_column)));
    }
    public
    DataValue
    toData(java.sql.ResultSet p_result,int p_column)
        throws SQLException
    {
        return(new TextureData(this,p_result.getBlob(p_column)));
    }


}
