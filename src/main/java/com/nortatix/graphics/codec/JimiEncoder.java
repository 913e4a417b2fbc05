package com.nortatix.graphics.codec;

import com.nortatix.core.Strings;
import com.sun.jimi.core.Jimi;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * JimiEncoder class encodes an image into the format given by a MIME type,
 * using Jimi.
 */
public final class JimiEncoder extends AbstractImageEncoder 
{
    private String M_mimeType;

    public JimiEncoder()
    {
        this(null);
    }
    public JimiEncoder(String mimeType)
    {
        M_mimeType = mimeType;
    }
    /**
     * Sets the MIME type of the image encoding.
     */
    public void setMimeType(String mimeType)
    {
        M_mimeType = mimeType;
    }
    /*
     * @inherited
     */
    public void encode(RenderedImage image, OutputStream output)
    throws IOException
    {
        // Checked first because both constructors and setMimeType allow a null MIME type.
        if (M_mimeType == null) throw (new IOException("JimiEncoder:encode:MIME type is not set"));
        try {
            // Only RenderedImages that are also AWT Images, such as BufferedImage, can be encoded.
            // Others fail the cast and are wrapped as IOException.
            Jimi.putImage(M_mimeType,(Image)image,output);
            output.flush();
        } catch(Exception e) {
            throw (new IOException("JimiEncoder:encode:"+Strings.toString(e)));
        }

        return;
    }
}
