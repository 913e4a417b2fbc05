package com.nortatix.graphics.codec.examples;

import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;
import com.nortatix.graphics.codec.CodecFactory;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * An image conversion program that reads an image file
 * using <CODE>CodecFactory</CODE> and writes it out
 * again.  The parameters are:</P>
 *
 * <OL>
 *   <LI>The filename of the input image.</LI>
 *   <LI>The output filename.</LI>
 *   <LI>The MIME type of the output file (optional).</LI>
 * </OL>
 *
 * <P> If the third parameter is not specified, then the MIME type
 * is taken to be <CODE>image/</CODE> followed by the last
 * dot-separated part of the output filename.  If no encoder is
 * found for the MIME type, the program exits with status 1.</P>
 */
public class ImageConverter {

    public static void main(String[] args) {

            try {  
	    // A missing first or second argument throws an index exception that reaches the last catch
	    // and prints the usage text. Both files are opened before anything is decoded, so the
	    // output file is created or truncated even when reading then fails.
	    FileInputStream fis = new FileInputStream(args[0]);
	    FileOutputStream fos = new FileOutputStream(args[1]);


	    String mimeType = null;

	    if (args.length < 3) {
		// The MIME type comes from the last dot-separated token of the output name, so "out.png"
		// gives "image/png". A name without a dot uses the whole name.
		StringTokenizer st = new StringTokenizer(args[1], ".");

		while (st.hasMoreTokens()) {
		    mimeType = st.nextToken();
		}
		mimeType = "image/" + mimeType;
	    } else {
		mimeType = args[2]; 
	    }

	    Image img = null;
	    // read the input image
	    try { 
		img =  CodecFactory.getImage(fis) ;
		fis.close();
	    } catch (IOException ioe) {
		System.err.println("ImageConverter failed: "+Strings.toString(ioe));
		System.exit(1);
	    }

	    // write the output image
	    try {
		CodecFactory.putImage(img, fos, mimeType);
		fos.close();
	    } catch (NotFoundException nfe) {
		System.err.println("ImageConverter failed: no encoder for MIME type "
				   +mimeType);

		// The output stream is closed before exiting, because System.exit skips any later close.
		fos.close();
		System.exit(1);
	    }

	} 

	
	catch (IOException ioe) {
	    System.err.println("ImageConverter failed:");
	    ioe.printStackTrace();
	    System.exit(1);
	} catch (Exception ex) {
	    System.out.println("ImageConverter usage:");
	    System.out.println("java com.nortatix.graphics.codec.examples.ImageConverter "+
			       "[input file] [output file] [output MIME type]");
            System.out.println();
	    ex.printStackTrace();
	    System.exit(1);
	}

	// Status 0 is reached only after both decoding and encoding have finished.
	System.exit(0);
    }
}
