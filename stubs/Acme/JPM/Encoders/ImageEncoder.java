/*
 * Stand-in for Acme.JPM.Encoders.ImageEncoder, the base class of the ACME Labs
 * image encoders: it gathers the pixels of an ImageProducer and hands them to the
 * subclass. Only what GifEncoder and this project's reflective call of encode() use.
 */
package Acme.JPM.Encoders;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public abstract class ImageEncoder implements ImageConsumer {

    protected OutputStream out;
    private ImageProducer producer;
    private int width;
    private int height;
    private int[] rgb;
    private int status = -1; // imageComplete status, -1 while producing

    public ImageEncoder(ImageProducer producer, OutputStream out) {
        this.producer = producer;
        this.out = out;
    }

    /** Writes the image from its default-RGB pixels, row by row. */
    abstract void encodePixels(int width, int height, int[] rgb) throws IOException;

    /** Produces the image, waiting for all its pixels, then writes it. */
    public synchronized void encode() throws IOException {
        producer.startProduction(this);
        try {
            while (status < 0) wait();
        } catch (InterruptedException e) {
            throw new IOException("ImageEncoder:encode:interrupted");
        }
        if (status != STATICIMAGEDONE && status != SINGLEFRAMEDONE) {
            throw new IOException("ImageEncoder:encode:image production failed");
        }
        encodePixels(width, height, rgb);
    }

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        rgb = new int[width * height];
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                rgb[(y + j) * width + x + i] = model.getRGB(pixels[off + j * scansize + i] & 0xFF);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                rgb[(y + j) * width + x + i] = model.getRGB(pixels[off + j * scansize + i]);
    }

    public synchronized void imageComplete(int status) {
        producer.removeConsumer(this);
        this.status = status;
        notifyAll();
    }

    public void setProperties(Hashtable props) {
    }

    public void setColorModel(ColorModel model) {
    }

    public void setHints(int hints) {
    }
}
