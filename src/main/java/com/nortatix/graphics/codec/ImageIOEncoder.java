package com.nortatix.graphics.codec;

import com.nortatix.core.Strings;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * The ImageIOEncoder class encodes a RenderedImage as a series of bytes.
 */
public final class ImageIOEncoder extends AbstractImageEncoder 
{
    private ImageWriter writer;

    /**
     * Construct a new instance of an ImageIOEncoder.
     */
    public ImageIOEncoder()
    {
    }
    /**
     * Construct a new instance of an ImageIOEncoder.
     */
    public ImageIOEncoder(Object writer)
    throws InstantiationException
    {
        // Null is rejected here, whereas the no-argument constructor leaves the writer unset.
        if(writer instanceof ImageWriter) {
            this.writer = (ImageWriter)writer;
        } else {
            throw (new InstantiationException(
                "ImageIOEncoder:<init>:"+
                writer+
                " is not an instance of "+
                "javax.imageio.ImageWriter"
            ));
        }
    }
    /**
     * Set the image writer to be used during the encoding process.
     */
    public void setWriter(ImageWriter writer)
    {
        this.writer = writer;
    }
    /**
     * Frees up any resources held by an image encoder, in this case the
     * ImageWriter used during the encoding process.
     */
    public void dispose()
    {
        if(writer != null) {
            writer.dispose();
        }
        // Cleared after disposal, so a later encode fails with IOException until setWriter is
        // called.
        writer = null;
    }    
    /*
     * @inherited
     */
    public void encode(RenderedImage image, OutputStream output)
    throws IOException
    {
    	if(writer == null) {
    		throw (new IOException("ImageIOEncoder:encode:no ImageWriter set"));
    	}

        ImageOutputStream ostream = null;
        try {
            ostream = ImageIO.createImageOutputStream(output);
            // Setting the output and writing share the writer's lock, so callers sharing one
            // writer do not interleave. Null stream metadata leaves it to the writer's defaults.
            synchronized(writer) {
                try {
                    IIOImage iioImage = new IIOImage(image,null,null);
                    ImageWriteParam param = writer.getDefaultWriteParam();
                    writer.setOutput(ostream);
                    writer.write(null,iioImage,param);
                    // Pushes any buffered bytes to output before returning.
                    ostream.flush();
                } finally {
                    // Runs on success and failure alike, clearing the writer's output so it can be reused.
                    writer.reset();
                }
            }
        } catch(IOException ioe) {
            // IOException and RuntimeException pass through unchanged, and only other checked
            // exceptions are wrapped. The Exception handler must stay last.
            throw (ioe);
        } catch(RuntimeException re) {
            throw (re);
        } catch(Exception e) {
            throw (new IOException(Strings.toString(e)));
        } finally {
            if(ostream != null) {
                ostream.close();
            }
        }

        return;
    }
}
