package com.nortatix.graphics.codec;

import com.nortatix.core.Strings;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The JPEGEncoder class encodes a RenderedImage as a JPEG image.
 * <br><br><b>Properties</b><p>
 * <table><tr><th width=10></th><th align="left" width=100>Name</th><th align="left">Allowed Values</th></tr>
 * <tr><td></td><td><code>compression</code></td><td>
 * <ul><li><code>none</code>
 * <li><code>low</code>
 * <li><code>medium</code>
 * <li><code>high</code></ul></td></tr></table> 
 */

public class JPEGEncoder extends AbstractImageEncoder
{
    private JPEGImageEncoder encoder;

    final static private float LOW_QUALITY = 0.25f;
    final static private float MEDIUM_QUALITY = 0.5f;
    final static private float HIGH_QUALITY = 0.75f;
    final static private float BEST_QUALITY = 1.0f;

    /**
     * Construct the encoder.
     */
    public JPEGEncoder()
    {
        encoder = null;
    }
    /**
     * Convert the image to an JPEG and store it in the OutputStream.
     *
     * @param image The image 
     * @param output The output stream the image will be written to
     * @exception IOException if any problem occurs during the encoding process.
     */
    public void encode(RenderedImage image, OutputStream output) 
    throws IOException
    {
        // convert the RenderedImage to a BufferedImage if necessary
        BufferedImage bi;
        // The codec needs a BufferedImage, so other images are copied pixel by pixel into one with
        // the same colour model.
        if(!(image instanceof BufferedImage)) {
            ColorModel cm = image.getColorModel();
            WritableRaster wr = image.copyData(cm.createCompatibleWritableRaster(image.getWidth(),image.getHeight()));
            Properties properties = new Properties();
            String[] propertyNames = image.getPropertyNames();
            if(propertyNames != null) {
                for(int i=0; i<propertyNames.length; i++) {
                    properties.put(propertyNames[i],image.getProperty(propertyNames[i]));
                }
            }
            bi = new BufferedImage(cm,wr,cm.isAlphaPremultiplied(),properties);
        } else {
            bi = (BufferedImage)image;
        }

        // If the image has an alpha channel, strip it; JPEG doesn't support it...
        if(bi.getColorModel().hasAlpha()) {
            bi = stripAlphaChannel(bi);
        }

        try {
            JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(bi);

            // This reads the inherited properties field, since the local properties above is out
            // of scope here. Compression maps inversely to quality, matched ignoring case: none
            // gives 1.0, low 0.75, medium 0.5 and high 0.25. Unknown values keep the codec's
            // default quality.
            String compression = (String)properties.getProperty("compression");
            if(compression != null) {
                if(compression.equalsIgnoreCase("none")) {
                    param.setQuality(BEST_QUALITY,false);
                } else if(compression.equalsIgnoreCase("low")) {
                    param.setQuality(HIGH_QUALITY,false);
                } else if(compression.equalsIgnoreCase("medium")) {
                    param.setQuality(MEDIUM_QUALITY,false);
                } else if(compression.equalsIgnoreCase("high")) {
                    param.setQuality(LOW_QUALITY,false);
                }
            }
            encoder = JPEGCodec.createJPEGEncoder(output,param);
            encoder.encode(bi);
            output.flush();
        } catch(IOException ioe) {
            throw (ioe);
        } catch(Exception e) {
            throw (new IOException(Strings.toString(e)));
        }

    }
    /**
     * Returns an opaque image only for the four 8-bit ARGB/ABGR types. Any other type, including
     * indexed images with alpha, is returned unchanged, alpha included.
     */
    private BufferedImage stripAlphaChannel(BufferedImage bi)
    {
        int width = bi.getWidth();
        int height = bi.getHeight();

        ColorModel colorModel;

        // Create the color model without alpha we need...
        switch(bi.getType()) {
        case BufferedImage.TYPE_INT_ARGB:
        case BufferedImage.TYPE_INT_ARGB_PRE:
            // A 24-bit model with alpha mask 0 describes bands 0 to 2 of the ARGB packing, which
            // hold red, green and blue.
            colorModel = new DirectColorModel(24,0xff0000,0x00ff00,0x0000ff,0);
            break;
        case BufferedImage.TYPE_4BYTE_ABGR:
        case BufferedImage.TYPE_4BYTE_ABGR_PRE:
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
            int[] nBits = { 8, 8, 8 };
            int[] bOffs = { 2, 1, 0 };
            // Opaque sRGB at 8 bits per channel. It matches bands 0 to 2 of the ABGR byte layout,
            // which are red, green and blue.
            colorModel = new ComponentColorModel(cs,nBits,false,false,Transparency.OPAQUE,DataBuffer.TYPE_BYTE);
            break;
        default:
            // Cannot strip the alpha channel
            return(bi);
        }

        ColorModel cm = bi.getColorModel();
        WritableRaster source = bi.getRaster();

        // Undo any pre-multiplication of the alpha channel...
        if(cm.isAlphaPremultiplied()) {
            // The copy is un-premultiplied, so colours are divided by alpha before alpha is
            // dropped and the caller's image is untouched. For example, red 64 at alpha 128
            // becomes about 127.
            source = bi.copyData(cm.createCompatibleWritableRaster(width,height));
            cm.coerceData(source,false);
        }

        // Create the new (compatible) WritableRaster we shall need...
        int minX = source.getMinX();
        int minY = source.getMinY();
        // The child keeps bands 0, 1 and 2 and shares storage with source. For non-premultiplied
        // input, the result therefore views the original pixels rather than a copy.
        WritableRaster dest = source.createWritableChild(minX,minY,width,height,minX,minY,new int[] { 0, 1, 2 });

        // Copy all operation-related properties
        Hashtable properties = new Hashtable();
        String[] propertyNames = bi.getPropertyNames();
        if(propertyNames != null) {
            for(int i=0; i<propertyNames.length; i++) {
                properties.put(propertyNames[i],bi.getProperty(propertyNames[i]));
            }
        }

        // Not premultiplied, matching the data coerced above.
        return ((BufferedImage)new BufferedImage(colorModel,dest,false,properties));
    }
}
