package com.nortatix.graphics.codec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Encodes PNG through a native library loaded at class initialisation. A missing library fails
 * there with UnsatisfiedLinkError, before any instance exists.
 */
public final class LIBPNGEncoder extends AbstractImageEncoder
{
    static {
        System.loadLibrary("com.nortatix.graphics.codec.LIBPNGEncoder");
    }
    // Number of output buffers allocated so far
    private static int ALLOCATED = 0;
    // Whether to let the native code write straight to the output stream
    private static final boolean DIRECT = 
        Boolean.getBoolean("LIBPNGEncoder.direct");
    // Total number of output buffers to allocate
    private static final int BUFFERS = 
        Integer.getInteger("LIBPNGEncoder.buffers",5).intValue();
    // Size of each output buffer
    private static final int BUFFERSIZE = 
        Integer.getInteger("LIBPNGEncoder.buffersize",65536).intValue();
    /** Stack of buffers used for PNG encoding */
    private static final Stack STACK = new Stack();
    /**
     * Construct an instance of a LIBPNGEncoder.
     */
    public LIBPNGEncoder() {}
    /**
     * Encodes an image and writes it to the output stream.
     *
     * @exception IOException
     */
    public void encode(RenderedImage image, OutputStream output) 
    throws IOException
    {
        // DIRECT is read once from the system property at class initialisation, so changing the
        // property later has no effect.
        if(DIRECT) {
            encodeDirect(image,output);
        } else {
            encodeBuffered(image,output);
        }
    }
    // The native method signatures
    private native void encode(int width, int height, int[] pixels, OutputStream output);
    /**
     * Returns the number of bytes placed in buffer, and exactly that many are written out.
     */
    private native int encode(int width, int height, int[] pixels, byte[] buffer);
    /**
     * Encode the image into a pooled buffer and write it to the output stream.
     */
    public void encodeBuffered(RenderedImage image, OutputStream output)
    throws IOException
    {
        byte[] buffer = null;

        // Obtain a buffer from the stack, allocating or waiting if necessary...
        synchronized(STACK) {
            // At most BUFFERS buffers (default 5) are ever created, and ALLOCATED changes only
            // under the STACK lock. When all buffers are in use the thread waits, and the loop
            // re-checks because a wake-up does not guarantee a free buffer.
            do {
                try {
                    buffer = (byte[])STACK.pop();
                } catch(EmptyStackException ese) {
                    if(ALLOCATED < BUFFERS) {
                        buffer = new byte[BUFFERSIZE];
                        ALLOCATED++;
                    } else {
                        try {
                            STACK.wait();
                        } catch(InterruptedException ie) {
                            // An interrupt here leaves before the try block, so nothing is pushed
                            // back onto the stack.
                            throw(new IOException("LIBPNGEncoder:encode:"+ie));
                        }
                    }
                }
            } while(buffer == null);
        }

        // buffer is non-null here, because the loop above exits only once a buffer is held.
        try {
            Raster raster = image.getData();
            int width = image.getWidth();
            int height = image.getHeight();
            // Requires an int-backed raster, such as TYPE_INT_ARGB. Other data buffers throw
            // ClassCastException.
            DataBufferInt dataBuffer = (DataBufferInt)raster.getDataBuffer();
            int written = encode(width,height,dataBuffer.getData(),buffer);
            output.write(buffer,0,written);
            output.flush();
        } finally {
            // Return the buffer to the stack.
            synchronized(STACK) {
                // Returned even when encoding fails, so the pool never shrinks. One notify wakes
                // one waiter, matching the one buffer freed.
                STACK.push(buffer);
                STACK.notify();
            }
        }
    }
    /**
     * Encode the image directly to the output stream without using a
     * pooled buffer.
     */
    public void encodeDirect(RenderedImage image, OutputStream output)
    throws IOException
    {
        Raster raster = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        DataBufferInt dataBuffer = (DataBufferInt)raster.getDataBuffer();
        encode(width,height,dataBuffer.getData(),output);
        output.flush();
    }
    /*
     * For testing purposes.
     */
    static public void main(String[] args)
    {
        // Times 100 direct, 100 buffered and 100 pure-Java encodes. The Java encoder is skipped
        // silently if it cannot be loaded.
        try {
            LIBPNGEncoder encoder = new LIBPNGEncoder();
            BufferedImage image = new BufferedImage(300,200,BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();

            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // Create some simple images
            g.setPaint(Color.white);
            g.fill(new Rectangle2D.Float(0,0,300,200));
            g.setPaint(Color.red);
            g.fill(new Rectangle2D.Float(50,50,100,50));
            g.setPaint(new Color(0,0,255,128));
            g.fill(new Rectangle2D.Float(125,25,100,50));
            g.setPaint(Color.black);
            g.drawString("PNG",150,100);

            // Do timing test using JNI
            long start = System.currentTimeMillis();
            for(int i=0; i<100; i++) {
                encoder.encodeDirect(image,output);
                // Resetting keeps the ByteArrayOutputStream from growing across iterations.
                output.reset();
            }
            long stop = System.currentTimeMillis();

            System.err.println("100x Direct encoding took "+(stop-start)+"ms");

            // Do timing test using JNI
            start = System.currentTimeMillis();
            for(int i=0; i<100; i++) {
                encoder.encodeBuffered(image,output);
                output.reset();
            }
            stop = System.currentTimeMillis();

            System.err.println("100x Buffered encoding took "+(stop-start)+"ms");

            // Do timing test using Java-impl
            try {
                Class pngClass = Class.forName("com.nortatix.graphics.codec.PNGEncoder");
                AbstractImageEncoder javaEncoder = (AbstractImageEncoder)pngClass.newInstance();
                start = System.currentTimeMillis();
                for(int i=0; i<100; i++) {
                    javaEncoder.encode(image,output);
                    output.reset();
                }
                stop = System.currentTimeMillis();
                System.err.println("100x Java encoding took "+(stop-start)+"ms");
            } catch(Exception ex) {
                // Ignore
            }

            // Save the image
            output.close();
            if(args.length > 0) {
                FileOutputStream foutput = new FileOutputStream(args[0]);
                try {
                    encoder.encodeBuffered(image,foutput);
                } finally {
                    foutput.close();
                }
                System.err.println("Encoded image saved as "+args[0]);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
