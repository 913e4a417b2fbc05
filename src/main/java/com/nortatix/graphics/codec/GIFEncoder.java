package com.nortatix.graphics.codec;

import com.nortatix.graphics.OctreeImageFilter;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The GIFEncoder class encodes GIF images.
 */
public class GIFEncoder extends AbstractImageEncoder
{
    /**
     * The property used to set the maximum number of colors
     * in the encoded image
     */
    static final String MAX_COLORS_PROPERTY = "maxcolors";
    /**
     * The default number of colors
     */
    static final int MAX_COLORS = 256;

    /**
     * Loaded reflectively so this class loads even without the external encoder. Null means the
     * encoder is absent.
     */
    private static Class encoderClass = null;

    // load the external GIF encoder class, if it is there...
    static {
        try {
            encoderClass = Class.forName("Acme.JPM.Encoders.GifEncoder");
        } catch (Exception ex) {
            // ignore at this point, deal with failure in the <init> method
        }
    }
    /**
     * Construct an instance of a GIFEncoder.
     */
    public GIFEncoder() 
    throws InstantiationException
    {
        // A failed load surfaces here, so every constructed instance has a non-null encoderClass.
        if(encoderClass == null) {
            throw (new InstantiationException("GIFEncoder:<init>:Runtime environment does not contain GIF encoder class Acme.JPM.Encoders.GifEncoder."));
        }
    }
    /**
     * Convert the image to a GIF and store it in the OutputStream.
     *
     * @param image The image 
     * @param output The output stream the image will be written to
     * @exception IOException if any problem occurs during the encoding process.
     */
    public void encode(RenderedImage image, OutputStream output) 
    throws IOException
    {
        int colors;
        String property;
        Constructor constructor;

        try {
            // The external encoder is built from an ImageProducer and an OutputStream.
            constructor = encoderClass.getConstructor(new Class[] {Class.forName("java.awt.image.ImageProducer"),Class.forName("java.io.OutputStream")});

            // encoder requires an Image...
            Image img = null;
            // Other inputs are copied, with their properties, into a BufferedImage, because only
            // an Image can supply the ImageProducer the encoder needs.
            if (!(image instanceof Image)) {
                ColorModel cm = image.getColorModel();
                WritableRaster raster = image.copyData(cm.createCompatibleWritableRaster(image.getWidth(),image.getHeight()));

                // copy all operation-related properties
                Hashtable properties = new Hashtable();
                String[] propertyNames = image.getPropertyNames();
                if(propertyNames != null) {
                    for(int i=0; i<propertyNames.length; i++) {
                        properties.put(propertyNames[i],image.getProperty(propertyNames[i]));
                    }
                }

                img = new BufferedImage(cm,raster,cm.isAlphaPremultiplied(),properties);
            } else {
                img = (Image)image;
            }

            colors = MAX_COLORS;
            // This reads the inherited properties field, not the local table above. An unparsable
            // value keeps 256 and is logged. A value that parses is used with no range check.
            property = (String)properties.getProperty(MAX_COLORS_PROPERTY);
            if(property != null) {
                try {
                    colors = Integer.parseInt(property);
                } catch(NumberFormatException ex) {
                    System.err.println("GIFEncoder.encode(): Invalid "+MAX_COLORS_PROPERTY+" property value: "+ex.getMessage());
                }
            }

            RGBImageFilter filter = new OctreeImageFilter(image,colors);
            ImageProducer source = new FilteredImageSource(img.getSource(),filter);
            Object encoder = constructor.newInstance(new Object[] {source,output});
            // encode() is looked up on the direct superclass of the encoder class, declared there
            // with no arguments.
            Method encode = encoderClass.getSuperclass().getDeclaredMethod("encode",null);
            encode.invoke(encoder,null);
        } catch(InvocationTargetException ite) {
            // The encoder's own exception is unwrapped. IOExceptions and Errors propagate
            // unchanged, and anything else becomes an IOException. Throws from this handler are
            // not caught by the handler below.
            Throwable t = ite.getTargetException();
            if(t instanceof IOException) {
                throw((IOException)t);
            } else if(t instanceof Error) {
                throw((Error)t);
            } else {
                throw (new IOException(getClass().getName()+":encode: "+t.toString()));
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw (new IOException(getClass().getName()+":encode: "+e.toString()));
        }
    }
}
