package com.nortatix.graphics.codec;

import com.nortatix.core.Compare;
import com.nortatix.core.MIMETypes;
import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * <code>CodecFactory</code> encapsulates the selection of a particular Codec to accomplish 
 * a specific imaging task.  The need for <code>CodecFactory</code> arises from the number of 
 * options available in Java for imaging needs.  While there are many available options, the 
 * caller should not need to worry about the decision.<p>
 *
 * Things currently factored in to the selection process include the default codecs
 * registered in this package's resource bundles, the native libpng encoder, and
 * Java's ImageIO and Jimi (if they are available) together with what they support.
 *
 */

public class CodecFactory implements MIMETypes
{
	/**
	 * Library class names are kept as strings and resolved by reflection, so this class loads even
	 * when those libraries are absent.
	 */
	private static final String IMAGEIOCLASS = "javax.imageio.ImageIO";

	// Optional extensions to jimi, loaded if present.
	private static final String JIMIEXTENSIONCLASS = "com.nortatix.graphics.jimi.JimiExtensions";

	private static final String JAICLASS = "javax.media.jai.JAI";
	private static final String JIMICLASS = "com.sun.jimi.core.Jimi";

	// Class introspection needs for the native libpng encoder,
	// used when this library is present and the user wants a PNG.
	private static final String LIBPNGCLASS = "com.nortatix.graphics.codec.LIBPNGEncoder";

	// <mimetype, Class> - mimetype maps to the default codec class
	private static HashMap decoders = new HashMap ();
	/**
	 * Keys are MIME types exactly as written in the bundle after trimming. Values are the codec
	 * classes instantiated on each lookup.
	 */
	private static HashMap encoders = new HashMap ();

	// this will be true if they are present
	private static boolean HASIMAGEIO = false;
	/**
	 * These flags are written only by the static initializer. True means the library was found and
	 * not disabled by its system property.
	 */
	private static boolean HASJAI = false;
	private static boolean HASJIMI = false;
	private static boolean HASLIBPNG = false;

	static
	{
		// Allow debugging of this section when verbose debugging is desired.
		boolean verbose = Boolean.getBoolean( "CodecFactory.verbose" );
		// Boolean.getBoolean is true only when the system property "CodecFactory.verbose" equals
		// "true", ignoring case.
		if( verbose )
		{
			System.err.println( "CodecFactory:<cinit>:Verbose mode activated" );	
		}

		// Load decoders from the decoders resource bundle in this package

		try 
		{
			ResourceBundle bundle = ResourceBundle.getBundle( "com.nortatix.graphics.codec.decoders", Locale.getDefault() );
	
			Enumeration e = bundle.getKeys();
	
			while( e.hasMoreElements() )
			{
				String classname = (String)e.nextElement();
				try
				{
					// Each class is loaded in its own try, so one missing codec class does not
					// stop the rest from being registered.
					Class decoderClass = Class.forName( classname );
		
					// Register all the mimetypes supported by this decoder.
					StringTokenizer mimetypes = new StringTokenizer( bundle.getString( classname ), "," );
					while( mimetypes.hasMoreTokens() )
					{
						// A later class listing the same MIME type replaces an earlier one. Bundle
						// key order is not defined, so which class wins such a clash is not fixed.
						decoders.put( mimetypes.nextToken().trim(), decoderClass );
					}
				}
				catch ( Throwable t )
				{
					if( verbose )
					{
						System.err.println( "CodecFactory:<cinit>:Initialization of decoder "
							+ classname + " failed:" + t.getMessage() );	
					}
				}
			}	
		}
		catch( Throwable t )
		{
			// Reached when the bundle itself is missing. The map then stays empty and only the
			// optional libraries can decode.
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:" + Strings.toString( t ) );	
			}
		}

		// Load encoders from the encoders resource bundle in this package

		try 
		{
			ResourceBundle bundle = ResourceBundle.getBundle( "com.nortatix.graphics.codec.encoders", Locale.getDefault() );
	
			Enumeration e = bundle.getKeys();
	
			while( e.hasMoreElements() )
			{
				String classname = (String)e.nextElement();
				try 
				{	
					Class encoderClass = Class.forName( classname );
			
					// Register all the mimetypes supported by this encoder.
					StringTokenizer mimetypes = new StringTokenizer( bundle.getString( classname ), "," );
					while( mimetypes.hasMoreTokens() )
					{
						encoders.put( mimetypes.nextToken().trim(), encoderClass );
					}
				}
				catch( Throwable t )
				{
					if( verbose ) 
					{
					 	System.err.println( "CodecFactory:<cinit>:Initialization of encoder "
							+ classname + " failed:" + t.getMessage() );
					}
				}
			}		
		}
		catch( Throwable t )
		{
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:" + "Default encoders not detected:" + t );
			}
		}

		// Attach ImageIO if available
		try
		{
			Class imageIO = Class.forName( IMAGEIOCLASS );

			Method scanForPlugins = imageIO.getDeclaredMethod( "scanForPlugins", null );
			// ImageIO is reached by reflection so this class still loads where ImageIO is absent.
			// The plug-in scan registers readers and writers on the class path before any lookup.
			scanForPlugins.invoke( null, null );

			HASIMAGEIO = true;					
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:ImageIO libraries detected" );	
			}

			// The property only has to be present, with any value. Detection still runs first, so
			// the verbose log reports both detection and disabling.
			if( System.getProperty( "CodecFactory.disable.imageio" ) != null )
			{
				HASIMAGEIO = false;
				if( verbose )
				{
					System.err.println( "CodecFactory:<cinit>:ImageIO libraries disabled" );	
				}
			}
		}
		catch( SecurityException e )
		{
			// Permission failures are printed even when verbose mode is off.
			System.err.println( "CodecFactory:<cinit>:Permission denied:" + e );
		}
		catch( Throwable t )
		{
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:" + "ImageIO libraries not detected:" + t );
			}
		}

		// Attach JAI if available
		try
		{
			Class jai = Class.forName( JAICLASS );
			HASJAI = true;					
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:JAI libraries detected" );	
			}

			if( System.getProperty( "CodecFactory.disable.jai" ) != null )
			{
				HASJAI = false;
				if( verbose )
				{
					System.err.println( "CodecFactory:<cinit>:JAI libraries disabled" );	
				}
			}
		}
		catch( SecurityException e )
		{
			System.err.println( "CodecFactory:<cinit>:Permission denied:" + e );
		}
		catch( Throwable t )
		{
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:" + "JAI libraries not detected:" + t );
			}
		}

		// Attach Jimi if available
		try
		{
			Class jimi = Class.forName( JIMICLASS );
			HASJIMI = true;					
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:Jimi libraries detected" );	
			}

			if( System.getProperty( "CodecFactory.disable.jimi" ) != null )
			{
				HASJIMI = false;
				if( verbose )
				{
					System.err.println( "CodecFactory:<cinit>:Jimi libraries disabled" );	
				}
			}

			// Load the Jimi extensions silently if present.
			try
			{
				// Loading the class runs its static initializer, which is its only use here. It is
				// loaded even when Jimi is disabled by property.
				Class jimiExtensions = Class.forName( JIMIEXTENSIONCLASS );
			}
			catch( Throwable t )
			{
			}
		}
		catch( SecurityException e )
		{
			System.err.println( "CodecFactory:<cinit>:Permission denied:" + e );
		}
		catch( Throwable t )
		{
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:" + "JIMI libraries not detected:" + t );
			}
		}

		// Attach library encoder if available
		try
		{
			Class libpng = Class.forName( LIBPNGCLASS );
			HASLIBPNG = true;
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:LIBPNG encoder detected" );	
			}

			if( System.getProperty( "CodecFactory.disable.libpng" ) != null )
			{
				HASLIBPNG = false;
				if( verbose )
				{
					System.err.println( "CodecFactory:<cinit>:LIBPNG encoder disabled" );	
				}
			}
		}
		catch( SecurityException e )
		{
			System.err.println( "CodecFactory:<cinit>:Permission denied:" + e );
		}
		catch( Throwable t )
		{
			if( verbose )
			{
				System.err.println( "CodecFactory:<cinit>:" + "LIBGPNG encoder not detected:" + t );
			}
		}
	}

	/**
	 * Display all of the encoders and decoders supported by this Codec factory.
	 * <i>This does not mean that in your current run-time configuration that the
	 * codecs are available!</i>  This method will display the MIME type and
	 * the corresponding codec class name.  After the default entries the detected
	 * ImageIO and Jimi codecs are displayed.
	 */
	public static void main( String[] args )
	{
		System.out.println();
		System.out.println( "Encoders supported by CodecFactory" );
		System.out.println( "----------------------------------" );
		System.out.println();
		System.out.println( "Default encoders:" );
		// HashMap iteration order is unspecified, so the listing order can change between runs.
		Iterator iter = encoders.keySet().iterator();
		while( iter.hasNext() )
		{
			String mimeType = iter.next().toString();
			String encoder = ((Class)encoders.get( mimeType )).getName();
			System.out.println( "  " + mimeType + " = " + encoder );
		}
		System.out.println();
		if( HASIMAGEIO )
		{
			try
			{
				Class imageIO = Class.forName( IMAGEIOCLASS );

				Method getWriterMIMETypes = imageIO.getDeclaredMethod( "getWriterMIMETypes", null );			
				String[] mimeTypes = (String[])getWriterMIMETypes.invoke( null, null );

				System.out.println( "ImageIO compatible encoders:" );

				Method getWriters = imageIO.getDeclaredMethod( "getImageWritersByMIMEType", 
								   new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass } );

				for( int i = 0; i < mimeTypes.length; i++ )
				{
					Iterator iter1 = (Iterator)getWriters.invoke( null, new Object[] { mimeTypes[i] } );
					while( iter1.hasNext() )
					{
						System.out.println( "  " + mimeTypes[i] + " = " + iter1.next().getClass().getName() );
					}
				}				
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			System.out.println( "No ImageIO compatible encoders available" );
		}
		System.out.println();
		System.out.println();
		if( HASJIMI )
		{
			try
			{
				Class jimi = Class.forName( "com.sun.jimi.core.Jimi" );

				Method getEncoderTypes = jimi.getDeclaredMethod( "getEncoderTypes", null );			
				String[] mimeTypes = (String[])getEncoderTypes.invoke( null, null );

				System.out.println( "Jimi compatible encoders:" );

				Method createTypedWriter = jimi.getDeclaredMethod( "createTypedJimiWriter", 
										   new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass } ); 

				for( int i = 0; i < mimeTypes.length; i++ )
				{
					Object writer = createTypedWriter.invoke( null, new Object[] { mimeTypes[i] } );
					System.out.println( "  " + mimeTypes[i] + " = " + writer.getClass().getName() );
				}				
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}

		}
		else
		{
			System.out.println( "No Jimi compatible encoders available" );
		}

		System.out.println();
		System.out.println( "Decoders supported by CodecFactory" );
		System.out.println( "----------------------------------" );
		System.out.println();
		System.out.println( "Default decoders:" );
		Iterator iter1 = decoders.keySet().iterator();
		while( iter1.hasNext() )
		{
			String mimeType = iter1.next().toString();
			String decoder = ((Class)decoders.get( mimeType )).getName();
			System.out.println( "  " + mimeType + " = " + decoder );
		}
		System.out.println();
		if( HASIMAGEIO )
		{
			try
			{
				Class imageIO = Class.forName( IMAGEIOCLASS );

				Method getReaderMIMETypes = imageIO.getDeclaredMethod( "getReaderMIMETypes", null );			
				String[] mimeTypes = (String[])getReaderMIMETypes.invoke( null, null );

				System.out.println( "ImageIO compatible decoders:" );

				Method getReaders = imageIO.getDeclaredMethod( "getImageReadersByMIMEType", 
								   new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass } );

				for( int i = 0; i < mimeTypes.length; i++ )
				{
					Iterator iter2 = (Iterator)getReaders.invoke( null, new Object[] { mimeTypes[i] } );
					while( iter2.hasNext() )
					{
						System.out.println( "  " + mimeTypes[i] + " = " + iter2.next().getClass().getName() );
					}
				}				
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}

		}
		else
		{
			System.out.println( "No ImageIO compatible decoders available" );
		}
		System.out.println();
		if( HASJIMI )
		{
			try
			{
				Class jimi = Class.forName( "com.sun.jimi.core.Jimi" );

				Method getDecoderTypes = jimi.getDeclaredMethod( "getDecoderTypes", null );			
				String[] mimeTypes = (String[])getDecoderTypes.invoke( null, null );

				System.out.println( "Jimi compatible decoders:" );

				Method createTypedReader = jimi.getDeclaredMethod( "createTypedJimiReader", 
									   new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass } );

				for( int i = 0; i < mimeTypes.length; i++ )
				{
					Object reader = createTypedReader.invoke( null, new Object[] { mimeTypes[i] } );
					System.out.println( "  " + mimeTypes[i] + " = " + reader.getClass().getName() );
				}				
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}

		}
		else
		{
			System.out.println( "No Jimi compatible decoders available" );
		}
	}

	/**
	 * This method ensures that you create an Image which has been 
	 * completely loaded.<p>
	 *
	 * <i>Be aware that this method will block until the image has been loaded!</i>
	 * While this method may be a little costly, it is usually worth it to ensure
	 * that the Image is fully decoded before returning the image to a caller.<p>
	 * 
	 * @param image The image we wish to convert to a BufferedImage.
	 * <i>This method will wait until the image has been fully decoded!.</i>
	 * @return A BufferedImage based on the Image source image.
	 */
	public static BufferedImage createBufferedImage( Image image )
		throws IOException
	{
		if( image == null )
		{
			throw new IOException( "CodecFactory:createBufferedImage:Source image is null!" );
		}

		// If there is no need to create a new object, just return the source image.
		if( image instanceof BufferedImage )
		{
			return (BufferedImage)image;
		}

		BufferedImage dest = null;

		// Use a MediaTracker to monitor the loading.
		MediaTracker tracker = new MediaTracker( (new Component() {}) );
	        tracker.addImage( image, 0 );
		try {
			tracker.waitForAll();
		} catch( InterruptedException e ) {
			// The image is released from the tracker before the interrupt is reported as an
			// IOException.
			tracker.removeImage( image );
			throw new IOException( "CodecFactory:createBufferedImage:Error in loading source image." );
		}
		tracker.removeImage( image );
		if( tracker.isErrorAny() ) {
			throw new IOException( "CodecFactory:createBufferedImage:Error in loading source image." );
		}
		
		int width = image.getWidth( null );
		int height = image.getHeight( null );

		// getWidth and getHeight return -1 while the size is still unknown, which after a
		// completed load means the image has no usable size.
		if( width < 0 || height < 0 )
		{
			throw new IOException( "CodecFactory:createBufferedImage:Source image has no size." );
		}
		else
		{ 
			// use the constructor to make the image
			dest = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );

			// now draw the source image into it
			Graphics2D destContext = dest.createGraphics();
			// A null observer is enough here because the image is fully loaded before it is drawn.
			destContext.drawImage( image, 0, 0, null );
			destContext.dispose();

			return dest;
		}
	} 

	/**
	 * Try to convert the contents of an InputStream to an Image.
	 * Take note that this will be an I/O intensive and computationally
	 * complex method.  Further note that checking for a image based
	 * on the MIME type is the most efficient way to generate
	 * an image.
	 *
	 * @return The Image produced by the first codec that accepts the data.
	 */
	public static Image getImage( InputStream input ) throws IOException
	{
		if( input == null )
		{
			throw new IOException( "CodecFactory:getImage:Input is null!" );
		}

		// Wrap the input in a PushbackInputStream so that the
		// signature bytes can be read and pushed back again.
		InputStream imageDataStream = new PushbackInputStream( input, 4096 );

		// Check against the default decoders
		try {
			boolean match = false;
			ImageDecoder decoder = null;
		        
			Iterator iter = decoders.values().iterator();
			// Decoders are tried in HashMap order, which is unspecified. If two decoders'
			// signatures match the same data, either one may win. When the loop ends with a match,
			// decoder holds the instance whose signature matched.
			while( iter.hasNext() && !match )
			{
				Class decoderClass = (Class)iter.next();
				decoder = (ImageDecoder)decoderClass.newInstance();
			
				// Match up the signature
				byte signatures[][] = decoder.getSignatures();
				// A decoder with no signatures cannot be picked here. It is reached only through
				// the MIME-type lookup.
				if( signatures != null ) 
				{
					for( int i = 0; i < signatures.length; i++ )
					{
						byte signature[] = signatures[ i ];
						byte[] header = new byte[signature.length];
						// Each signature is read and then pushed back, so every decoder sees the
						// stream from its first byte. A short read (count below the signature
						// length) can never match. At end of stream read returns -1, so nothing is
						// unread. A signature longer than 4096 bytes would overflow the pushback
						// buffer and make unread throw an IOException. An empty signature matches
						// any input.
						int count = imageDataStream.read( header );
						int j = 0;
						for( ; j < count && signature[ j ] == header[ j ]; j++ );
						if( count > 0 )
						{
							((PushbackInputStream)imageDataStream).unread( header, 0, count );
						}
						if( j == signature.length )
						{
							match = true;
							break;
						}
					}
				}
				else
				{
					continue;
				}
			}

		        if( match )
			{
        	        	return decoder.decode( imageDataStream );
			}
		}
		catch( IOException ioe )
		{
			throw ioe;
		}
		catch( Exception ex )
		{
			// Failures other than IOException, such as a decoder class without a usable
			// no-argument constructor, are rethrown as IOException prefixed with this class name.
			throw new IOException( ( codecFactoryClass == null ? codecFactoryClass = classForName("com.nortatix.graphics.codec.CodecFactory") : codecFactoryClass ).getName() + ":getImage: " + ex.toString() );
		}


		// No default decoder matched. From here the remaining stream, including the pushed-back
		// header, is read into memory once and shared by the fallback decoders.
		byte[] imageBuffer = getImageData( imageDataStream );
	
		// Try the native AWT functionality
		Image image = getImage( imageBuffer );
		if( image != null )
		{
			return image;
		}

		// Check for the Jimi library
		if( HASJIMI ) 
        	{
           		// first check to see if this is Jimi...
	           	try 
			{
        	   		Class jimi = Class.forName( "com.sun.jimi.core.Jimi" );

	           		// There are no errors (class really exists)
        	   		// Time to get the reader!
	           		try 
				{
        		  		Method getImage = jimi.getDeclaredMethod( "getImage", new Class[] { inputStreamClass == null ? inputStreamClass = classForName("java.io.InputStream") : inputStreamClass } );
	           			// The pushback stream has already been drained by getImageData, so each
	           			// fallback reads from a fresh stream over the same buffer.
	           			imageDataStream = new ByteArrayInputStream( imageBuffer );
					Object returnValue = getImage.invoke( null, new Object[] { imageDataStream } );
	        			if( returnValue != null )
					{
        	         			return (Image)returnValue;
					}
				}
	           		catch( InvocationTargetException ite )
				{
					// Data Jimi cannot decode ends up here; fall through
					// to the next decoder.
				}
				catch( Exception e )
				{
				}
			}
        	    	catch( Exception e )
			{
			}
        	}

		if( HASIMAGEIO ) 
		{ 
			try 
			{
				// first check to see if this is ImageIO...
				Class imageIO = Class.forName( IMAGEIOCLASS );

				try 
				{
					Method read = imageIO.getDeclaredMethod( "read", new Class[] { inputStreamClass == null ? inputStreamClass = classForName("java.io.InputStream") : inputStreamClass } );
					imageDataStream = new ByteArrayInputStream( imageBuffer );
					// ImageIO.read returns null when no reader claims the data; the search then
					// ends with the exception below.
					Object returnValue = read.invoke( null, new Object[] { imageDataStream } );
					if( returnValue != null )
					{
						return (Image)returnValue;
					}
				}
				catch( InvocationTargetException ite )
				{
					Throwable t = ite.getTargetException();
					// An ImageIO failure ends the search with an IOException. In the Jimi branch
					// above, a failure falls through to the next decoder instead.
					throw new IOException( new StringBuffer().append( ( codecFactoryClass == null ? codecFactoryClass = classForName("com.nortatix.graphics.codec.CodecFactory") : codecFactoryClass ).getName() ).append( ":getImage: " ).append( t.toString() ).toString() );
				}
				catch( Exception e )
				{
				}
			} 
	    		catch( IOException ioe ) { throw ioe; }
	    		catch( Exception e ) 
			{
			}
		}

		throw new IOException( ( codecFactoryClass == null ? codecFactoryClass = classForName("com.nortatix.graphics.codec.CodecFactory") : codecFactoryClass ).getName() + "getImage: no proper decoder available" );
	
	}
	
	/**
	 * Here is where the real work takes place.
	 *
	 * @return The Image we read from the Input object.
	 */
	public static Image getImage( InputStream input, String mimeType )
		throws IOException, NotFoundException
	{
		// getImageDecoder throws NotFoundException when nothing matches, so an unknown type
		// surfaces as that exception.
		ImageDecoder decoder = getImageDecoder( mimeType );
		if( decoder != null )
		{
			return decoder.decode( input );
		}
		else
		{
                           	byte[] imageBuffer = getImageData( input );
				Image image = getImage( imageBuffer );
				if( image == null )
				{
					throw new NotFoundException( "CodecFactory:getImage:No decoder for MIME type '" + mimeType + "' available." );
				}
				else
				{	
					return image;
				}	
		}
	}

	/**
	 * Return the appropriate decoder for the given MIME type.  Look at the
	 * default first, then use Jimi then ImageIO.
	 */
	public static ImageDecoder getImageDecoder( String mimeType ) 
		throws NotFoundException
	{
		// Order is the default bundle, then Jimi, then ImageIO. The first non-null decoder wins,
		// and NotFoundException is thrown only when all three fail.
		ImageDecoder decoder = getDefaultDecoder( mimeType );
		if( decoder == null )
		{
			decoder = getJimiDecoder( mimeType );
		}
		if( decoder == null )
		{
			decoder = getImageIODecoder( mimeType );
		}
		if( decoder == null )
		{
			throw new NotFoundException( "CodecFactory:getImageDecoder:No decoder for MIME type '" + mimeType + "' available." );
		}

		return decoder;
	}

	/**
	 * Get a list of the MIME types supported by the decoders.
	 */
	public static String[] getImageDecoderMIMETypes()
	{
		// get all supported MIME types for all decoders
		TreeSet mimeTypeSet = new TreeSet();
		// The TreeSet sorts the types and merges ones offered by several libraries. A library that
		// fails here only drops its own types from the result.
		mimeTypeSet.addAll( decoders.keySet() );
		
		// Check to see if this is on the system
		if( HASIMAGEIO )
		{
			try
			{
				Class imageIO = Class.forName( IMAGEIOCLASS );

				Method getReaderMIMETypes = imageIO.getDeclaredMethod( "getReaderMIMETypes", null );					
				String[] mimeTypes = (String[])getReaderMIMETypes.invoke( null, null );

                                for( int i = 0; i < mimeTypes.length; i++ )
				{
					mimeTypeSet.add( mimeTypes[ i ] );
				}
			}
			catch( Exception e )
			{
			}
		}

		// Check to see if this is on the system
		if( HASJIMI )
		{
			try
			{
				Class jimi = Class.forName( "com.sun.jimi.core.Jimi" );

				Method getDecoderTypes = jimi.getDeclaredMethod( "getDecoderTypes", null );					
				String[] mimeTypes = (String[])getDecoderTypes.invoke( null, null );

                                for( int i = 0; i < mimeTypes.length; i++ )
				{
					mimeTypeSet.add( mimeTypes[ i ] );
				}
			}
			catch( Exception e )
			{
			}
		}
		// The array is sorted and contains each type once.
		return (String[])mimeTypeSet.toArray( new String[ mimeTypeSet.size() ] );
	}

	/**
	 * Find the corrent ImageEncoder for this MIME type (if possible).
	 *
	 * @param mimeType The mime type of the collateral we wish to write out.
	 *
	 * @return The ImageEncoder for the MIME type.
	 */
	public static ImageEncoder getImageEncoder( String mimeType )
		throws NotFoundException
	{
		// Specially check to see if there is a Native PNG, if so
		// use that instead of the default we have.
		ImageEncoder encoder = getLIBPNGEncoder( mimeType );
		// Encoder order is libpng, then the defaults, then ImageIO, then Jimi. Decoders try Jimi
		// before ImageIO.
		if( encoder == null )
		{
			encoder = getDefaultEncoder( mimeType );
		}

		// Determine the best value to use for the encoder
		if( encoder == null )
		{
			encoder = getImageIOEncoder( mimeType );
		}
		if( encoder == null )
		{
			encoder = getJimiEncoder( mimeType );
		}
		if( encoder == null )
		{
			throw new NotFoundException( "CodecFactory:getImageEncoder:No encoder for MIME type '" + mimeType + "' available." );
		}
		return encoder;
	}

	/**
	 * Essentially based on the MIME type ask for the Encoder then set it's
	 * parameters from the assumed property "name = value\n" list.
	 *
	 * @param mimeType the mime image type.
	 * @param imageParams "name = value\n" list of parameters 
	 *
	 * @return the correct ImageEncoder and parameters, if possible
	 */
        public static ImageEncoder getImageEncoder( String mimeType, String imageParams ) 
		throws NotFoundException
	{
		ImageEncoder encoder = getImageEncoder( mimeType );

		try
		{
			Properties props = new Properties();
			// Both "=" and whitespace are delimiters, so names and values are taken as alternating
			// tokens and cannot contain spaces. For example, "quality = 0.8\nprogressive=TRUE"
			// yields quality=0.8 and progressive=true.
			StringTokenizer tokenizer = new StringTokenizer( imageParams, "= \t\n\r\f", false );
			while( tokenizer.hasMoreTokens() )
			{
				// Names and values are both lowercased. An odd number of tokens makes the second
				// nextToken throw before setProperties runs, so the whole list is ignored. A null
				// list throws inside the try and is ignored in the same way.
				props.put( tokenizer.nextToken().trim().toLowerCase(), tokenizer.nextToken().trim().toLowerCase() );
			}
			encoder.setProperties( props );
		} catch( Exception e ) { 
			// Malformed parameters are ignored.
		}

		return encoder;
	}

	/** 
	 * Based on the MIME type ask for the Encoder then set
	 * the parameters of the properties list.  If no properties
	 * are given the encoder is returned unchanged.
	 *
	 * @param mimeType the mime image type.
	 * @param props Parameters for the encoder 
	 *
	 * @return the correct ImageEncoder and parameters, if possible
	 */
        public static ImageEncoder getImageEncoder( String mimeType, Properties props ) 
		throws NotFoundException
	{
		ImageEncoder encoder = getImageEncoder( mimeType );

		// With null properties the encoder keeps its own defaults.
		if( props != null )
		{
			encoder.setProperties( props );
		}

		return encoder;
	}

	/**
	 * Essentially, the capabilities of the existing library set.  If you
	 * need extended capabilities then extend the valid list of encoders
	 * by adding them to the property file.
	 *
	 * @return the MIME types that we support.
	 */	
	public static String[] getImageEncoderMIMETypes()
	{
		// get all supported MIME types for all encoders
		TreeSet mimeTypeSet = new TreeSet();
		mimeTypeSet.addAll( encoders.keySet() );
		
		// Check to see if this is on the system
		if( HASIMAGEIO )
		{
			try
			{
				Class imageIO = Class.forName( IMAGEIOCLASS );

				Method getWriterMIMETypes = imageIO.getDeclaredMethod( "getWriterMIMETypes", null );					
				String[] mimeTypes = (String[])getWriterMIMETypes.invoke( null, null );

                                for( int i = 0; i < mimeTypes.length; i++ )
				{
					mimeTypeSet.add( mimeTypes[ i ] );
				}
			}
			catch( Exception e )
			{
			}
		}

		// Check to see if this is on the system
		if( HASJIMI )
		{
			try
			{
				Class jimi = Class.forName( "com.sun.jimi.core.Jimi" );

				Method getEncoderTypes = jimi.getDeclaredMethod( "getEncoderTypes", null );					
				String[] mimeTypes = (String[])getEncoderTypes.invoke( null, null );

                                for( int i = 0; i < mimeTypes.length; i++ )
				{
					mimeTypeSet.add( mimeTypes[ i ] );
				}
			}
			catch( Exception e )
			{
			}
		}
		return (String[])mimeTypeSet.toArray( new String[ mimeTypeSet.size() ] );
	}

	public static boolean hasImageIO()
	{
		return HASIMAGEIO;
	}

	public static boolean hasJimi()
	{
		return HASJIMI;
	}

	/**
	 * Return the image to the caller.  If the passed image is <code>RenderedImage</code>
	 * then use the same.  If this is just an image then we can create a new <code>BufferedImage</code>
	 * and pass this into the <code>RenderedImage</code> version of <code>putImage</code>.
	 *
	 * @param image The collateral we wish to encode and write to the location pointed by output.
	 * @param output The Output Stream to send the encoded collateral to.
	 * @param mimeType The mime image type.
	 */
	public static void putImage( Image image, OutputStream output, String mimeType ) 
		throws IOException, NotFoundException
	{
		RenderedImage dest = null;

                // A null image is not a RenderedImage, so it goes to createBufferedImage, which
                // throws an IOException.
                if( image instanceof RenderedImage )
		{
			// If there is no need to create a new object, just return the source image.
                	dest = (RenderedImage)image;
		}
		else
		{
			dest = createBufferedImage( image );
		}

		putImage( dest, output, mimeType );		
	} 		

	/**
	 * Encode the image with the encoder for the given MIME type and write
	 * it to the output stream.
	 *
	 * @param image The collateral we wish to write to the location pointed by output.
	 * @param output The OutputStream stream pointer to send the collateral to.
	 * @param mimeType The mime image type.
	 */
	public static void putImage( RenderedImage image, OutputStream output, String mimeType )
		throws IOException, NotFoundException
	{
		//
		// Call the appropriate image encoder.
		//		
		ImageEncoder encoder = getImageEncoder( mimeType );

		try {
			// The encoder is disposed even when encoding throws. The stream is flushed but not
			// closed, so the caller still owns it.
			encoder.encode( image, output );
			output.flush();
		} finally {
			if( encoder != null )
			{
				encoder.dispose();
			}
		}
	}

	/**
	 * Here we throw in the MediaTracker to ensure that all of the image gets into memory.
	 *
	 * @param imageData A byte array which we assume has the full image in it.
	 */
	static Image getImage( byte[] imageData )
	{
		// Returns null rather than throwing when the toolkit image fails to load, is interrupted,
		// or has no known size. Callers treat null as "try the next decoder". imageData must not
		// be null.
		Image image = Toolkit.getDefaultToolkit().createImage( imageData, 0, imageData.length );
		if( image != null )
                {
                	MediaTracker tracker = new MediaTracker( (new Component() {}) );
                        tracker.addImage( image , 0 );
                        try {
                        	tracker.waitForAll();
                       	} catch( InterruptedException e ) {
                        	// The image is nulled before finally runs, so the finally block skips
                        	// the second removeImage and the error checks.
                        	tracker.removeImage( image );
                        	image = null;
                        } finally {
                        	if( image != null )
                       		{
        	                		tracker.removeImage( image );
                       			if( tracker.isErrorAny() )
        	             		{
      		               			image = null;
        		               	}
                		        else if( image.getWidth( null ) < 0 || image.getHeight( null ) < 0 )
                        		{
                       				image = null;
                       			}
        	               	}
       		        }
                }

		return image;
	}
		
	/**
	 * Read the whole stream into a byte array.
	 */
	static byte[] getImageData( InputStream input ) throws IOException
	{
		List imageData = new ArrayList();
		int size = 0;
		int blockSize = 4096;
		do
		{
			byte[] tmpBuffer = new byte[ blockSize ];
			// Each block is filled until it is full or the stream ends, and the loop stops at the
			// first block that is not full. For example, 10000 bytes give two full blocks plus 1808
			// bytes. For exactly 8192 bytes the third block gets no data, so both stored blocks
			// count as full.
			size = 0;
			int count;
			while( size < blockSize && ( count = input.read( tmpBuffer, size, blockSize - size ) ) > 0 )
			{
				size += count;
			}
			if( size > 0 ) 
			{
				imageData.add( tmpBuffer );
			}
		}
		while( size == blockSize );

		int numFullBlocks;
		// When the last read was partial, its block is the final list entry and is not counted as
		// full.
		if( size > 0 )
		{
			// Remove last block from list, will add this back at end.
			numFullBlocks = imageData.size() - 1;
		}
		else
		{
			numFullBlocks = imageData.size();
		}

		// An empty stream gives a zero-length array.
		byte[] imageBuffer = new byte[ ( numFullBlocks * blockSize ) + ( (size>0) ? size : 0 ) ];
	
		// Iterate over the list (if any)
		for( int i = 0; i < numFullBlocks; i++ )
		{
			System.arraycopy( (byte[])imageData.remove( 0 ), 0, imageBuffer, ( i * blockSize ), blockSize );
		}
		
		// Do the last block
		if( size > 0 )
		{
			// After the full blocks have been removed from the front, the partial block is the
			// only entry left, at index 0.
			System.arraycopy( (byte[])imageData.get( 0 ), 0, imageBuffer, numFullBlocks * blockSize, size );
		}

		return imageBuffer;			
	}

	private static ImageDecoder getImageIODecoder( String mimeType ) 
	{
		ImageDecoder decoder = null;
		if( HASIMAGEIO ) 
		{
			try 
			{
				Class imageIO = Class.forName( IMAGEIOCLASS );
			
				Method getReaders = imageIO.getDeclaredMethod( "getImageReadersByMIMEType", 
									       new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass } );
				Iterator readers = (Iterator)getReaders.invoke( null, new Object[] { mimeType } );

				// Only the first reader ImageIO offers for this type is used.
				if( readers.hasNext() )
				{	
					decoder = new ImageIODecoder( readers.next() );
				}
			} 
			catch( Exception e ) 
			{
				// Any reflective failure is printed and treated as "no decoder".
				e.printStackTrace();
				decoder = null;
			}
		}			
		return decoder;
	}

	private static ImageEncoder getImageIOEncoder( String mimeType )
	{
		ImageEncoder encoder = null;	
		if( HASIMAGEIO ) 
		{
			try
			{
				Class imageIO = Class.forName( IMAGEIOCLASS );

				Method getWriters = imageIO.getDeclaredMethod( "getImageWritersByMIMEType", new Class[] { stringClass == null ? stringClass = classForName("java.lang.String") : stringClass } );
				Iterator writers = (Iterator)getWriters.invoke( null, new Object[] { mimeType } );
	
				if( writers.hasNext() )
				{
					// Wrap the first writer found.
					encoder = new ImageIOEncoder( writers.next() );
				}

			} 
			catch( Exception e ) 
			{
				e.printStackTrace();
				encoder = null;
			}
		}
		return encoder;
	}

	private static ImageEncoder getJAIEncoder( String mimeType )
	{
		// JAI encoding is not supported.
		return null;
	}			

	private static ImageDecoder getJimiDecoder( String mimeType )
	{
		ImageDecoder decoder = null;
		if( HASJIMI ) 
		{
			try
			{
				Class jimi = Class.forName( "com.sun.jimi.core.Jimi" );

				Method getDecoderTypes = jimi.getDeclaredMethod( "getDecoderTypes", null );			
				String[] mimeTypes = (String[])getDecoderTypes.invoke( null, null );

				for( int i = 0; i < mimeTypes.length; i++ )
				{
					// found one so use it (assuming it is the right one)
					if( mimeTypes[i].equalsIgnoreCase( mimeType ) ) 
					{
						decoder = new JimiDecoder( mimeType );
						break;
					}
				}
			} 
			catch( Exception e ) 
			{
				e.printStackTrace();
				decoder = null;
			}
		}
		return decoder;
	}

	private static ImageEncoder getJimiEncoder( String mimeType )
	{
		ImageEncoder encoder = null;
		if( HASJIMI )
		{
			try
			{
				Class jimi = Class.forName( "com.sun.jimi.core.Jimi" );

				Method getEncoderTypes = jimi.getDeclaredMethod( "getEncoderTypes", null );		
				String[] mimeTypes = (String[])getEncoderTypes.invoke( null, null );
				for( int i = 0; i < mimeTypes.length; i++ )
				{
					// found one so use it (assuming it is the right one)
					if( mimeTypes[i].equalsIgnoreCase( mimeType ) )
					{
						encoder = new JimiEncoder( mimeType );
						break;
					}
				}
			} 
			catch( Exception e ) 
			{
				e.printStackTrace();
				encoder = null;
			}
		}
		return encoder;
	}

	private static ImageEncoder getLIBPNGEncoder( String mimeType )
	{
		// Only exactly "image/png" selects the native encoder.
		if( HASLIBPNG && Compare.equals( mimeType, "image/png" ) )
		{
			// The native encoder only handles PNG.
			return new LIBPNGEncoder();
		}

		return null;
	}

	/**
	 * Check for a decoder.
	 */ 
	private static ImageDecoder getDefaultDecoder( String mimeType )
	{
                // The lookup is an exact, case-sensitive match on the trimmed bundle string. The
                // Jimi lookups below ignore case.
                Class decoderClass = (Class)decoders.get( mimeType );
		ImageDecoder decoder = null;
		if( decoderClass != null )
		{
	        	try 
			{
				// A new instance is made on every call, so callers never share decoder state. The
				// class needs an accessible no-argument constructor.
				decoder = (ImageDecoder)decoderClass.newInstance();
			}
			catch( NoClassDefFoundError nce )
			{
				decoder = null;
			}
			catch( Exception e )
			{
				decoder = null;
			}
		}

		return decoder;
	}

	/**
	 * Do a pure lookup for the encoder in the default list of encoders.
	 */
	private static ImageEncoder getDefaultEncoder( String mimeType )
	{
		// Do a pure lookup based on the entry in the map.
                Class encoderClass = (Class)encoders.get( mimeType );
		ImageEncoder encoder = null;
		if( encoderClass != null )
		{
	        	try 
			{
				// Unlike the decoder lookup, every Throwable is caught here, including Errors.
				encoder = (ImageEncoder)encoderClass.newInstance();
			} 
			catch( Throwable t )
			{
				// Any failure to instantiate means no encoder.
				encoder = null;
			}
		}
		
		return encoder;
	}

    static Class stringClass;
    static Class codecFactoryClass;
    static Class inputStreamClass;
    /**
     * Fills the cached class fields on first use. A missing class is reported as
     * NoClassDefFoundError, an unchecked Error, so callers need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
