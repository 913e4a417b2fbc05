/*
 * Stand-in for Acme.JPM.Encoders.GifEncoder of ACME Labs: encodes the image of an
 * ImageProducer, at most 256 colours, as GIF. Pixels with alpha below 128 share one
 * transparent entry. The GIF itself is written by javax.imageio.
 */
package Acme.JPM.Encoders;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class GifEncoder extends ImageEncoder {

    public GifEncoder(ImageProducer producer, OutputStream out) {
        super(producer, out);
    }

    void encodePixels(int width, int height, int[] rgb) throws IOException {
        HashMap<Integer, Integer> palette = new HashMap<Integer, Integer>();
        byte[] r = new byte[256], g = new byte[256], b = new byte[256];
        byte[] pixels = new byte[rgb.length];
        int transparent = -1;
        for (int i = 0; i < rgb.length; i++) {
            int color = (rgb[i] >>> 24) < 128 ? 0 : rgb[i] | 0xFF000000;
            Integer index = palette.get(color);
            if (index == null) {
                if (palette.size() == 256) throw new IOException("GifEncoder:too many colors for a GIF");
                index = palette.size();
                palette.put(color, index);
                r[index] = (byte)(color >> 16);
                g[index] = (byte)(color >> 8);
                b[index] = (byte)color;
                if (color == 0) transparent = index;
            }
            pixels[i] = index.byteValue();
        }
        IndexColorModel cm = new IndexColorModel(8, Math.max(palette.size(), 1), r, g, b, transparent);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, cm);
        image.getRaster().setDataElements(0, 0, width, height, pixels);
        if (!ImageIO.write(image, "gif", out)) throw new IOException("GifEncoder:no GIF writer");
    }
}
