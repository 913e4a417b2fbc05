/*
 * Writes a raster as an 8-bit PNG in one pass. The order is the signature and IHDR, then PLTE and,
 * when some palette entry is not opaque, tRNS for palette images, then one IDAT chunk of deflated
 * filtered rows and an empty IEND. Every chunk body is gathered in one shared
 * ByteArrayOutputStream, which writeChunk empties after each chunk, so bodies must be built in
 * chunk order. Each row is filtered with every type the filtering level allows, and the output
 * with the smallest absolute byte sum is kept.
 */
package com.nortatix.graphics.codec.png;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Encodes an image as an 8-bit PNG: a palette image for an
 * <code>IndexColorModel</code>, otherwise RGB, or RGBA when the colour
 * model has alpha. Compression and filtering follow the
 * <code>PNGEncodeParam</code>.
 */
public class PNGImageEncoder implements ImageEncoder {

    /**
     * Written once, ahead of the first chunk.
     */
    private static final byte[] SIGNATURE = { -119, 80, 78, 71, 13, 10, 26, 10 };

    private OutputStream output;
    private ImageEncodeParam param;

    public PNGImageEncoder(OutputStream output, PNGEncodeParam param) {
        this.output = output;
        this.param = param;
    }

    public ImageEncodeParam getParam() {
        return param;
    }

    public void setParam(ImageEncodeParam param) {
        this.param = param;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void encode(RenderedImage im) throws IOException {
        encode(im.getData(), im.getColorModel());
    }

    public void encode(Raster ras, ColorModel cm) throws IOException {
        // The cast needs a PNGEncodeParam; if setParam was given another ImageEncodeParam, encode
        // throws ClassCastException.
        PNGEncodeParam p = (PNGEncodeParam)param;
        int width = ras.getWidth();
        int height = ras.getHeight();
        boolean palette = cm instanceof IndexColorModel;
        // Bytes per pixel: a palette index takes 1 byte, RGB 3 and RGBA 4, so a row of a 100-pixel
        // RGBA image is 400 bytes.
        int bpp = palette ? 1 : (cm.hasAlpha() ? 4 : 3);
        DataOutputStream out = new DataOutputStream(output);
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(chunk);
        out.write(SIGNATURE);
        data.writeInt(width);
        data.writeInt(height);
        data.write(8);
        // Colour type after the bit depth of 8: 3 for palette, 6 for RGBA, 2 for RGB.
        data.write(palette ? 3 : (bpp == 4 ? 6 : 2));
        data.write(new byte[3]); // deflate, adaptive filtering, no interlace
        writeChunk(out, "IHDR", chunk);
        if (palette) {
            IndexColorModel icm = (IndexColorModel)cm;
            int lastTranslucent = -1;
            for (int i = 0; i < icm.getMapSize(); i++) {
                int rgb = icm.getRGB(i);
                // DataOutputStream.write keeps only the low 8 bits, so the shifts pick out red,
                // green and blue.
                data.write(rgb >> 16);
                data.write(rgb >> 8);
                data.write(rgb);
                if (icm.getAlpha(i) != 0xFF) lastTranslucent = i;
            }
            writeChunk(out, "PLTE", chunk);
            // tRNS lists alpha only up to the last entry that is not fully opaque; PNG treats the
            // later entries as opaque.
            if (lastTranslucent >= 0) {
                for (int i = 0; i <= lastTranslucent; i++) data.write(icm.getAlpha(i));
                writeChunk(out, "tRNS", chunk);
            }
        }
        Deflater deflater = new Deflater(p.getCompressionLevel());
        DeflaterOutputStream zip = new DeflaterOutputStream(chunk, deflater);
        byte[] row = new byte[width * bpp];
        byte[] prior = new byte[width * bpp];
        byte[][] filtered = new byte[5][width * bpp];
        // Levels 0, 1 and 2 try filter types up to that number; 3 or more tries all five types, 0
        // through 4.
        int lastFilter = p.getFilteringLevel() < 3 ? p.getFilteringLevel() : 4;
        Object pixel = null;
        for (int y = ras.getMinY(); y < ras.getMinY() + height; y++) {
            for (int x = 0; x < width; x++) {
                if (palette) {
                    row[x] = (byte)ras.getSample(ras.getMinX() + x, y, 0);
                } else {
                    // The pixel object is reused across calls, and getRGB turns its elements into
                    // a default ARGB int.
                    pixel = ras.getDataElements(ras.getMinX() + x, y, pixel);
                    int argb = cm.getRGB(pixel);
                    row[x * bpp] = (byte)(argb >> 16);
                    row[x * bpp + 1] = (byte)(argb >> 8);
                    row[x * bpp + 2] = (byte)argb;
                    if (bpp == 4) row[x * bpp + 3] = (byte)(argb >> 24);
                }
            }
            // Keep the filter type whose output has the smallest sum of absolute values
            int best = 0;
            long bestSum = Long.MAX_VALUE;
            for (int type = 0; type <= lastFilter; type++) {
                long sum = filter(type, row, prior, bpp, filtered[type]);
                if (sum < bestSum) {
                    bestSum = sum;
                    best = type;
                }
            }
            zip.write(best);
            zip.write(filtered[best]);
            // This row becomes the prior row for the next one, and the old prior array is
            // overwritten. The first row sees an all-zero prior.
            byte[] swap = prior;
            prior = row;
            row = swap;
        }
        // finish pushes the remaining deflated bytes into the collector before IDAT reads them;
        // end then frees the deflater's native memory.
        zip.finish();
        deflater.end();
        writeChunk(out, "IDAT", chunk);
        // The collector is empty after the IDAT write, so IEND has no body.
        writeChunk(out, "IEND", chunk);
        out.flush();
    }

    /**
     * Applies PNG filter type 0 (None), 1 (Sub), 2 (Up), 3 (Average) or
     * 4 (Paeth) to a row and returns the sum of the filtered bytes' absolute values.
     */
    private static long filter(int type, byte[] row, byte[] prior, int bpp, byte[] result) {
        long sum = 0;
        for (int i = 0; i < row.length; i++) {
            // a is the byte bpp places back in this row, b the byte above and c the one
            // above-left; past the left edge a and c are 0.
            int a = i >= bpp ? row[i - bpp] & 0xFF : 0;
            int b = prior[i] & 0xFF;
            int c = i >= bpp ? prior[i - bpp] & 0xFF : 0;
            int predictor = 0;
            if (type == 1) predictor = a;
            else if (type == 2) predictor = b;
            else if (type == 3) predictor = (a + b) >> 1;
            else if (type == 4) {
                int pa = Math.abs(b - c), pb = Math.abs(a - c), pc = Math.abs(a + b - 2 * c);
                // Paeth example: a=10, b=20, c=15 give pa=5, pb=5 and pc=0, so c (15) is the
                // predictor.
                predictor = (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
            }
            // The difference wraps modulo 256. The sum uses the signed byte, so a filtered 255
            // counts as 1.
            result[i] = (byte)(row[i] - predictor);
            sum += Math.abs(result[i]);
        }
        return sum;
    }

    /** Writes the chunk with the bytes collected so far, then empties the collector. */
    private static void writeChunk(DataOutputStream out, String type, ByteArrayOutputStream chunk) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        byte[] bytes = chunk.toByteArray();
        chunk.reset();
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(bytes);
        out.writeInt(bytes.length);
        out.write(name);
        out.write(bytes);
        // The CRC covers the type name and the body but not the length.
        out.writeInt((int)crc.getValue());
    }
}
