package com.nortatix.graphics.chart;

import com.nortatix.core.Annotated;
import com.nortatix.core.Dupable;
import com.nortatix.core.Index;
import com.nortatix.core.InvalidIndexException;
import com.nortatix.core.MIMETypes;
import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.EnumType;
import com.nortatix.data.FloatType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TextType;
import com.nortatix.data.TimestampType;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.JoinedDataBuffer;
import com.nortatix.data.stream.ListDataBuffer;
import com.nortatix.graphics.AbstractScale;
import com.nortatix.graphics.IndirectAnnotatedPaint;
import com.nortatix.graphics.LabelRenderer;
import com.nortatix.graphics.NullStroke;
import com.nortatix.graphics.codec.MimeInfo;
import com.nortatix.graphics.data.ColorData;
import com.nortatix.graphics.data.ColorScaleType;
import com.nortatix.graphics.data.FontType;
import com.nortatix.graphics.data.PaintType;
import com.nortatix.graphics.data.PaintValue;
import com.nortatix.graphics.data.ShapeType;
import com.nortatix.graphics.data.StrokeType;
import com.nortatix.text.DOMFormat;
import com.nortatix.util.Units;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public abstract class ChartFactory implements Dupable, MIMETypes {

	/**
	 * A utility class to contain and resolve metric information about a chart.
	 */
	public class ChartMetrics {
		protected float M_width;

		protected float M_height;

		/**
		 * Constructs an instance.
		 * 
		 * @param width total area width (visible elements)
		 * @param height total area height (visible elements)
		 */
		public ChartMetrics(float width, float height) {
			M_width = width;
			M_height = height;
		}

		/**
		 * Adds to the width or height.
		 * 
		 * @param dim ChartFactory.X or ChartFactory.Y
		 * @param term value to add along dimension
		 */
		public void add(int dim, float term) {
			// Any dim other than X, including Z, NONE and ALL, acts on the height.
			if (dim == ChartFactory.X) M_width += term;
			else M_height += term;
		}

		/**
		 * Answers the height.
		 * @return the height along Y axis
		 */
		public float getHeight() {
			return M_height;
		}

		/**
		 * Answers the width or height.
		 * 
		 * @param dim ChartFactory.X or ChartFactory.Y
		 * @return the width or height along dimension
		 */
		public float getSize(int dim) {
			// As in add, every dim other than X means the height.
			if (dim == ChartFactory.X) return M_width;
			else return M_height;
		}

		/**
		 * Answers the width.
		 * @return the width along X axis
		 */
		public float getWidth() {
			return M_width;
		}

		/**
		 * Scales the width or height.
		 * 
		 * @param dim ChartFactory.X or ChartFactory.Y
		 * @param factor the cumulative multiplier to apply
		 */
		public void scale(int dim, float factor) {
			if (dim == ChartFactory.X) M_width *= factor;
			else M_height *= factor;
		}

		/**
		 * Scales the width and height.
		 * 
		 * @param xFactor the cumulative multiplier to apply to the width
		 * @param yFactor the cumulative multiplier to apply to the height
		 */
		public void scale(float xFactor, float yFactor) {
			M_width *= xFactor;
			M_height *= yFactor;
		}

		/**
		 * Scale metric dimensions to the indicated values, if present.
		 * 
		 * @param width the new width or NULL
		 * @param height the new height or NULL
		 */
		public void scaleToSize(Number width, Number height) {
			// Sets absolute sizes rather than multiplying. A null argument leaves that side
			// unchanged.
			if (width != null) M_width = width.floatValue();
			if (height != null) M_height = height.floatValue();
		}

		/**
		 * Sets the height.
		 * 
		 * @param height the new height
		 */
		public void setHeight(float height) {
			M_height = height;
		}

		/**
		 * Sets the width or height.
		 * 
		 * @param dim ChartFactory.X or ChartFactory.Y
		 * @param size the new size along dimension
		 */
		public void setSize(int dim, float size) {
			if (dim == ChartFactory.X) M_width = size;
			else M_height = size;
		}

		/**
		 * Sets the width.
		 * 
		 * @param width the new width
		 */
		public void setWidth(float width) {
			M_width = width;
		}
	}

	/**
	 * A utility class to contain context information about chart creation.
	 *
	 * The ChartContext is used to gather context information before
	 * the chart is created.
	 */
	public class ChartContext {
		public ChartData data;

		/**
		 * Constructs an instance.
		 * @param data the chart data
		 */
		public ChartContext(ChartData data) {
			this.data = data;
		}
	}

	/** The cosine index into maintained sine/cosine pairs; for convenience **/
	protected static final int COS = 0;

	/** The sine index into maintained sine/cosine pairs; for convenience **/
	protected static final int SIN = 1;

	/** The horizontal dimension number **/
	public static final int X = 0;

	/** The vertical dimension number **/
	public static final int Y = 1;

	/** The depth dimension number **/
	public static final int Z = 2;

	/** No dimension number **/
	public static final int NONE = -1;

	/** All dimensions number **/
	public static final int ALL  = -2;

	/**
	 * One unit drawn, then one unit skipped, for the dotted stroke below.
	 */
	public static final float[] DOTSEQUENCE = new float[] {1, 1};

	/**
	 * The dash stroke.
	 */
	public static final Stroke DOTSTROKE = new BasicStroke(1, BasicStroke.CAP_BUTT,
															BasicStroke.JOIN_BEVEL,
															0, 
															DOTSEQUENCE,
															0);
	/** The 'dotted' (dashed) line stroke width. **/
	public static final float DOTSTROKEWIDTH = 1;

	/**
	 * The MIME type of the default chart graphics Encoder.
	 */
	public static final String MIME_DEFAULT = "image/png";

	/** The encoder info of the default MIME type. **/
	public static MimeInfo ENCODERINFO;

	/* Seek the default MIME encoder info for use as the default content type. */
	static {
		try {
			// If the lookup fails, ENCODERINFO stays null and class initialization continues.
			ENCODERINFO = MimeInfo.getMimeInfo(MIME_DEFAULT);
		} catch (Exception e) {
			System.err.println("ChartFactory:<cinit>:Unable to resolve default encoder info:" +
								Strings.toString(e));
		}
	}

	/** A font-rendering context for convenience. **/
	public static final FontRenderContext FRC = new FontRenderContext(
													new AffineTransform(),
													false,
													false);

	/** A font for convenience...**/
	public static final Font FONT = new Font("Serif", Font.PLAIN, 12);

	/** A reference transform for convenience. **/
	public static final AffineTransform I = new AffineTransform();

	/** A null stroke for convenience **/
	public static final Stroke NULLSTROKE = new NullStroke();

	/** Half of PI for convenience; useful for selected known rotations **/
	public static final double PI2 = Math.PI / 2D;

	/** Shape object constant: a cross of two unit lines **/
	public static Shape SHAPE = new GeneralPath();
	static {
		// Throwable is caught so the class still initializes where AWT cannot be used, in which
		// case SHAPE may hold fewer lines. The cross spans -0.5 to 0.5 on both axes, so scaling by
		// n gives an n-wide marker.
		try {
			((GeneralPath)SHAPE).append(new Line2D.Double(-0.5,  0,   0.5,    0), false);
			((GeneralPath)SHAPE).append(new Line2D.Double(  0, -0.5,   0,    0.5), false);
		} catch (Throwable th) {
			System.err.println("ChartFactory:<cinit>:Unable to use AWT library:" +
								Strings.toString(th));
		}
	}
	/** Stroke object constant: Use BasicStroke defaults **/
	public static final Stroke STROKE = new BasicStroke();

	/** The default stroke width used by built-in renderers. **/
	public static final float STROKEWIDTH = 1;

	/**
	 * A vertical tick from -1 to 1, length 2, centred on the origin.
	 */
	public static final Line2D TIC = new Line2D.Float(0, -1, 0, 1);

	/** Whether or not 3D option is available... **/
	protected static boolean HAS_3D = false;

	/** Brightness adjusted colors - shape darkening, normal, brightening **/
	protected static final int DARK = 0;
	/**
	 * DARK, NORMAL and BRIGHT are indices into the array returned by shade.
	 */
	protected static final int NORMAL = 1;
	protected static final int BRIGHT = 2;

	/** Built-in label field names. **/
	protected static String[] LABELFIELDNAMES = new String[] {"channel", "label", "value", "percent"};

	/** Built-in label field indices. **/
	protected static final int CHANNEL = 0;
	/**
	 * These are positions in LABELFIELDNAMES and must follow its order.
	 */
	protected static final int LABEL   = 1;
	protected static final int VALUE   = 2;
	protected static final int PERCENT = 3;

	/** Built-in label field Index to be used with the LABELFIELDNAMES array. **/
	protected static Index LABELFIELDS = new Index(LABELFIELDNAMES, 0);

	/**
	 * Name of the dump chart factory type.
	 */
	protected static String DUMPFACTORYNAME = "dump";

	/** Maintain the mapping of chart type values to factory instances... */
	private static Hashtable FACTORIES = new Hashtable();

	/** The chart layout factory. **/
	private static ChartFactory LAYOUTFACTORY = new LayoutFactory();

	/**
	 * This initializer must stay above the static block below. Static initializers run in textual
	 * order, so if it were placed after the block, this false would overwrite the value the block
	 * sets.
	 */
	private static boolean HAS_SVG = false;

	static {
		// FACTORIES must already be initialized above this block. A bundle read later replaces an
		// earlier entry with the same lower-cased name.
		Locale locale = Locale.getDefault();

		try {
			loadFactories("com.nortatix.graphics.chart.factories", locale);
		} catch (Throwable th) {
			System.err.println("ChartFactory:<cinit>:Loading Chart " +
								"factories failed:" + Strings.toString(th));
		}

		try {
			// Probes for the SVG option only. A missing class is the normal absent case and is not
			// reported.
			Class.forName("com.nortatix.graphics.svg.SVGGraphics2D");
			HAS_SVG = true;
		} catch (ClassNotFoundException ce) {
			HAS_SVG = false;
		} catch (Throwable th) {
			System.err.println("ChartFactory:<cinit>:Unable to load SVG option: " +
								Strings.toString(th));
			HAS_SVG = false;
		}

		try {
			// The probe comes first so the 3D bundle is read only when the pack is present.
			// loadFactories reports its own failures, so HAS_3D becomes true as soon as the class
			// is found.
			Class.forName("com.nortatix.graphics.j3d.chart.Chart3D");
			loadFactories("com.nortatix.graphics.j3d.chart.factories", locale);
			HAS_3D = true;
		} catch (ClassNotFoundException ce) {
			HAS_3D = false;
		} catch (Throwable th) {
			System.err.println("ChartFactory:<cinit>:Unable to load Chart 3D option: " +
								Strings.toString(th));
			HAS_3D = false;
		}

		try {
			// Optional packs are detected by a marker class. ClassNotFoundException means the pack
			// is absent and is ignored without a message.
			Class.forName("com.nortatix.som.chart.SOMChartFactory");
			loadFactories("com.nortatix.som.chart.factories", locale);
		} catch (ClassNotFoundException ce) {
		} catch (Throwable th) {
			System.err.println("ChartFactory:<cinit>:Unable to load SOM Option Pack: " +
								Strings.toString(th));
		}
		try {
			Class.forName("com.nortatix.graphics.chart.map.MapFactory");
			loadFactories("com.nortatix.graphics.chart.map.factories", locale);
		} catch (ClassNotFoundException ce) {
			//the bundle is not installed
		} catch (Throwable th) {
			System.err.println("ChartFactory:<cinit>:Unable to load Map Option Pack: " +
								Strings.toString(th));
		}
	}

	/**
	 * Registers one instance per bundle key, keyed in lower case to match getFactory. Each class
	 * needs a public no-argument constructor. An entry that fails is logged and skipped, and a
	 * missing bundle registers nothing.
	 */
	private static void loadFactories(String propertyFile, Locale locale) {
		try {
			ResourceBundle factories =
				ResourceBundle.getBundle(propertyFile, locale);

			Enumeration e = factories.getKeys();
			while (e.hasMoreElements()) {
				String factoryName = (String)(e.nextElement());
				String factoryClass = factories.getString(factoryName);
				try {
					FACTORIES.put(factoryName.toLowerCase(),
									Class.forName(factoryClass).newInstance());
				} catch (Exception exception) {
					System.err.println("ChartFactory:<cinit>:" +
										"Invalid factory '" + factoryName + "':" +
										factoryClass + ":" + Strings.toString(exception));
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Creates a chart from command line arguments and prints out its data
	 * and attributes.
	 */
	public static void main(String[] args) {
		try {
			/* Resolve renderer to use... */
			ChartFactory factory = getFactory(args[2]);

			/* Resolve a data source... */
			JoinedDataBuffer buffer = null;
			// With more than 15 arguments, args[14] onward are space-separated lists, and the last
			// two are '|'-separated timestamps. Otherwise args[14] names an XML data file.
			if (args.length > 15) {
				/* ... use a limited set of inputs to create a list buffer */
				DataBuffer[] subBuffers = new DataBuffer[7];
				subBuffers[0] = new ListDataBuffer(new FloatType("value"), args[14], ' ');
				subBuffers[1] = (args.length > 15 ? new ListDataBuffer(new FloatType("value"), args[15], ' ') : null);
				subBuffers[2] = (args.length > 16 ? new ListDataBuffer(new TextType("label"), args[16], ' ') : null);
				subBuffers[3] = (args.length > 17 ? new ListDataBuffer(new PaintType("color"), args[17], ' ') : null);
				subBuffers[4] = (args.length > 18 ? new ListDataBuffer(new PaintType("paint"), args[18], ' ') : null);
				subBuffers[5] = (args.length > 19 ? new ListDataBuffer(new TimestampType("value"), args[19], '|') : null);
				subBuffers[6] = (args.length > 20 ? new ListDataBuffer(new TimestampType("value"), args[20], '|') : null);
				buffer = new JoinedDataBuffer(null, subBuffers, null);
			} else {
				/* ... use file input to create an xml buffer */
				FileReader fileReader = new FileReader(args[14]);
				Class xstlClass = 
					Class.forName("com.nortatix.graphics.chart.ChartXMLDataBuffer");
				Constructor constructor = 
					xstlClass.getConstructor(new Class[] {Class.forName("java.io.Reader")});
				// The XML buffer class is loaded by name and must offer a Reader constructor. Its
				// instance is used as a JoinedDataBuffer.
				buffer = (JoinedDataBuffer)constructor.newInstance(new Object[] {fileReader});
			}
			ChartData chartData = new ChartData(buffer);

			/* Instantiate useful attributes constructs. */
			ChartObjectAttributes chartAttributes = new ChartObjectAttributes();

			/* Fill in passed-in values... */

			/* Chart1D: content type (e.g. image/png) */
			chartAttributes.setContentType(args[0]);

			/* Chart1D: width */
			chartAttributes.setWidth(new Float(args[3]), false);

			/* Chart1D: height */
			chartAttributes.setHeight(new Float(args[4]), false);

			/* ... background paint */
			BackRenderAttributes bra = chartAttributes.getBack();
			bra.setPaint(PaintType.createPaint(args[6]));

			/* ... background stroke */
			bra.setStroke(StrokeType.createStroke(args[7]));

			/* ... axes #0 */
			ChartAxes axes = (ChartAxes)chartAttributes.getAxes().get(0);
			if (axes == null) axes = new ChartAxes();

			/* ... ... x-axis angle */
			axes.getAxis(0).setAngle(new Float(args[8]));

			/* ... ... y-axis angle */
			axes.getAxis(1).setAngle(new Float(args[9]));

			/* ... ... x-axis label rotation */
			axes.getAxis(0).setLabelRotation(Units.degToRad(new Float(args[10])));

			/* ... ... axis render attributes */
			AxisRenderAttributes ara = axes.getRender();

			/* ... ... ... axis paint */
			ara.setPaint(PaintType.createPaint(args[11]));

			/* ... ... ... axis stroke */
			ara.setStroke(StrokeType.createStroke(args[12]));

			/* ... ... ... axis font */
			ara.setFont(FontType.createFont(args[13], null, null));

			/* ... channel attributes #0 */
			ChannelAttributes channelAttributes = new ChannelAttributes();

			/* ... ... channel render attributes */
			DataRenderAttributes pra = channelAttributes.getRender();
			if (pra == null) pra = new DataRenderAttributes();
			channelAttributes.setRender(pra);

			/* ... ... ... data paint */
			pra.setPaint(PaintType.createPaint("darkred"));

			/* ... ... ... data stroke */
			pra.setStroke(StrokeType.createStroke("wide-2"));

			/* ... ... ... data shape */
			pra.setShape(ShapeType.createShape("x"));

			/* ... ... ... value format */
			pra.setValueFormat(args[5]);

			/* ... plot attributes */
			chartAttributes.getPlot().addChannelAttributes(channelAttributes);

			/* Construct an encapsulating chart object... */
			Chart chart = factory.createChart(chartData, chartAttributes);

			/* Store the new chart object for future use. */
			AbstractChart.putChart(args[1], chart);

			/* For troubleshooting, print out rendering specification... */
			DOMFormat prettyPrinter = new DOMFormat();
			StringBuffer buff =
					prettyPrinter.format((chartData.toString()), null, null);
			System.out.println(buff.toString());
			buff = prettyPrinter.format((chartAttributes.toString()), null, null);
			System.out.println(buff.toString());
			System.err.println("Ready.");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including too few arguments, prints the trace and then this argument
			// order.
			System.err.println("Usage: mime file type width height labelformat background stroke xrot yrot zrot axispaint axisstroke axisfont xdata x2data labeldata colordata paintdata startdata stopdata");
		}
	}

	/**
	 * Creates a paint channel ColorScaleType based on the given data channel
	 * and the provided end points. If paint colors are provided, a
	 * color scale is returned; otherwise, a general-purpose paints
	 * channel type is returned. 
	 */
	protected Type createChannelType(
		URL context,
		Color startColor,
		Color stopColor,
		int channel,
		ChartData data) throws InvalidDataException {
		
		// A negative channel means none, and null is returned instead of a type.
		return channel >= 0 ?
				createPaintChannelType(context, startColor, stopColor, new int[]{channel}, data, null) :
				null;
		
	}
	
	/**
	 * Creates a paint channel ColorScaleType based on the given data channels
	 * and the provided end points. If paint colors are provided, a
	 * color scale is returned; otherwise, a general-purpose paints
	 * channel type is returned. 
	 */
	protected Type createChannelType(
			URL context,
			Color startColor,
			Color stopColor,
			int[] channels,
			ChartData data) throws InvalidDataException {
			
			// A null or empty channel array gives null.
			return channels != null && channels.length > 0 ?
					createPaintChannelType(context, startColor, stopColor, channels, data, null) :
					null;
			
		}
	
	/**
	 * Creates a paint channel ColorScaleType based on the given data channel
	 * and the provided end points or paint scale. If the provided paint scale
	 * is non-null, it is returned with all necessary initializations
	 * completed. If paint colors are provided, a color scale is returned;
	 * otherwise, a general-purpose paints channel type is returned. 
	 */
	protected Type createPaintChannelType(
		URL context,
		Color startColor,
		Color stopColor,
		int channel,
		ChartData data,
		AbstractScale paintScale)
		throws InvalidDataException {
			
		return channel >= 0 ? 
				createPaintChannelType(context, startColor, stopColor, new int[]{channel}, 
										data, paintScale)
				: null;
	}
	
	/**
	 * Creates a paint channel ColorScaleType based on the given data channels
	 * and the provided end points or paint scale. If the provided paint scale
	 * is non-null, it is returned with all necessary initializations
	 * completed. If paint colors are provided, a color scale is returned;
	 * otherwise, a general-purpose paints channel type is returned. 
	 */
	protected Type createPaintChannelType(
			URL context,
			Color startColor,
			Color stopColor,
			int[] channels,
			ChartData data,
			AbstractScale paintScale)
			throws InvalidDataException {

		Type paintChannelType;
		if (paintScale != null) {
			// Get ChartDataSummary to know minimum and maximum value
			ChartDataSummary chartDataSummary =
				createSummary(
					data,
					null,
					null,
					null,
					null,
					channels,
					false,
					new int[] {});

			// We need to put all the data values of the drawn channels
			// in the input passed to AbstractScale for scale defintion
			List dataValueList = new ArrayList();
			collectChannelsDataValues(channels, data, dataValueList);

			// The DataValue list is now sorted
                        //here could be ClassCastException
			try
			{
			    // The scale must receive its values sorted. Values that cannot be compared with
			    // each other are reported as InvalidDataException. Min and max come from the
			    // summary, not from the list.
			    Collections.sort(dataValueList);
			}
			catch(ClassCastException cce)
			{
			    throw new InvalidDataException("ChartFactory: createPaintChannelType: " +
                                                "Values in the channels for a paint scale are not comparable with each other.");
			}

			// We can now initialize the paintScale
			paintScale.init(
				chartDataSummary.minValue,
				chartDataSummary.maxValue,
				dataValueList);

			paintChannelType = paintScale;
		} else {
			// A colour scale needs both end colours. If either is missing, a plain paint type is
			// used and no data range is computed.
			if (startColor == null || stopColor == null) {
				// Without both end colors no custom paint modulation
				// is required, so use a standard paint type.
				paintChannelType =
					new PaintType(
						null,
						null, 
						null, 
						context);
						
			} else {
				// Get a ChartDataSummary to know the min and max data value
				ChartDataSummary chartDataSummary = 
					createSummary(data, 
								null, 
								null, 
								null, 
								null, 
								channels, 
								false, 
								new int[] {});
												
				paintChannelType = new ColorScaleType(
														null, 
														null, 
														null, 
														context, 
														chartDataSummary.minValue, 
														chartDataSummary.maxValue, 
														startColor, 
														stopColor, 
														false);
				
			}
		}
		return paintChannelType;
	}

	/**
	 * Creates a shape channel ShapeScaleType based on the given data channel
	 * and the provided end points or shape scale. If the provided shape scale
	 * is non-null, it is returned with all necessary initializations
	 * completed.
	 */
	protected Type createShapeChannelType(int channel, ChartData data, AbstractScale shapeScale)
				throws InvalidDataException {
				
		// A negative channel means none, and null is returned.
		Type shapeChannelType = channel >= 0 ?
				createShapeChannelType(new int[]{channel}, data, shapeScale) : 
				null;
		
		return shapeChannelType;
	}
	
	/**
	 * Creates a shape channel ShapeScaleType based on the given data channels
	 * and the provided end points or shape scale. If the provided shape scale
	 * is non-null, it is returned with all necessary initializations
	 * completed.
	 */
	protected Type createShapeChannelType(int[] channels, ChartData data, AbstractScale shapeScale)
				throws InvalidDataException {
				
		Type shapeChannelType;
		if (shapeScale != null) {
			// Compute the data summary
			ChartDataSummary chartDataSummary =
				createSummary(
					data,
					null,
					null,
					null,
					null,
					channels,
					false,
					new int[] {});

			// We need to put all the data values of the drawn channels
			// in the input passed to AbstractScale for scale defintion
			List dataValueList = new ArrayList();
			collectChannelsDataValues(channels, data, dataValueList);

			// The DataValue list is now sorted
			// here could be ClassCastException

			try
		    {
			    Collections.sort(dataValueList);
	    	}
			catch(ClassCastException cce)
			{
			    throw new InvalidDataException("ChartFactory: createShapeChannelType: " +
                                                "Values in the channels for a shape scale are not comparable with each other.");
			}
	    	// We can now initialize the shapeScale
			shapeScale.init(
				chartDataSummary.minValue,
				chartDataSummary.maxValue,
				dataValueList);

			shapeChannelType = shapeScale;
		} else {
			// Without a scale, a plain shape type is used and no summary is computed.
			shapeChannelType = new ShapeType(
									null,
									null, 
									(Map)null);
		}
		return shapeChannelType; 
		
	}	

	/**
	 * Creates a ChartDataSummary, which maintains an index of data channel
	 * values most-often used in chart creation.
	 */
	protected ChartDataSummary createSummary(
		ChartData data,
		ChartAttributes attr,
		ChartAxes axes,
		PlotRenderAttributes plotAxis,
		EnumType labelType,
		int[] channels,
		boolean isometric,
		int[] labelChannels)
		throws InvalidDataException {

		/* Use the channel attributes of the provided axes, if any. */
		Map axesMap = null;
		// channels and labelChannels must be non-null. An empty channels array gives zero
		// sequences.
		if (axes != null) axesMap =
							 axes.getPlot().getChannelAttributes();
		
		/* Determine if data channels should be summed. */
		boolean[] sums = new boolean[channels.length];

		/* Determine if data channels should be hidden. */
		boolean[] hiddens = new boolean[channels.length];

		/* Determine the number of data elements for channels. */
		int elements = data.getBuffer().getSize();
		
		/* Determine the number of sequences. */
		int sequences = 0;

		int maxSum = 0;
		
		//Iterate over the channel, determing how to render them and in how
		//many sequences/series.
		if (channels.length > 0) {
			
			/* Start with starting channel count of 1. */
			int curSum = 1;
			for (int i=0; i<channels.length; i++) {
				int channel = channels[i];

				// Channel attributes are consulted only when axes are given and the channel has an
				// ID. Otherwise the channel is neither summed nor hidden.
				if (axesMap != null) {
					
					/* Get the channel identifier from the buffer. */
					String channelName = data.getID(channel); 
					
					if (channelName != null) {
					
						/* Get the ChannelAttributes from the ChartAxes Map. */
						ChannelAttributes a = (ChannelAttributes) axesMap.get(channelName);

						/* See if this is summable or if the default stacked behavior is desired. */
						if (a != null) {
							// The first listed channel is never stacked, since there is nothing
							// before it to add to. Later channels follow their cumulative default.
							sums[i] = i == 0 ? false : a.isCumulativeDefault();
							/* See if data is hidden */
							hiddens[i] = a.isHiddenDefault();
						}

					}
				}

				// Counts series and the tallest stack. Cumulative flags false, true, true, false
				// give 2 sequences and maxSum 3. maxSum stays 0 when nothing is stacked.
				if (sums[i]) {
					/* This channel is to be accumulated with the previous.
					 * Increment the current sum and determine max. */
					curSum++;
					if (curSum > maxSum) maxSum = curSum;
				} else {
					/* This channel is not to be accumulated with others.
					 * Reset the current sum and increase the number of
					 * sequences. */
					sequences++;
					curSum = 1;
				}
			}
		}

		/* Determine data limits for channels, considering summables. */
		DataValue[] limits = resolveDataLimits(data, attr, plotAxis, channels, isometric, sums);

		/* Determine data limits for position channels... */
		DataValue[] positions = resolveDataLimits(data, attr, plotAxis, labelChannels, false, null);

		/*
		 * Chart data has been determined. Create and return the summary
		 * with copies of the limit values.
		 */
		DataValue min    = (limits[0] != null ? (DataValue)limits[0].dup() : null);
		// Limits are null when no channel had usable limits, and they stay null in the summary.
		DataValue     max    = (limits[1] != null ? (DataValue)limits[1].dup() : null);
		DataValue positionMin = (positions[0] != null ? (DataValue)positions[0].dup() : null);
		DataValue positionMax = (positions[1] != null ? (DataValue)positions[1].dup() : null);
		return new ChartDataSummary(attr, axes, channels,
									sums, hiddens,
		                            elements, sequences,
		                            maxSum, min, max,
		                            positionMin, positionMax,
		                            labelType);
	}

	/**
	 * Answers the default Paint.
	 * @return the default Paint to use.
	 */
	protected static Paint getDefaultPaint() {
		try {
			// If "default" cannot be parsed, black is used.
			return PaintType.createPaint("default");
		} catch (InvalidDataException e) {
			return Color.black;
		}
	}

	/**
	 * Answers the isometric coefficient of associated axes.
	 * 
	 * @param axes the axes to get isometric coefficients for
	 * @return X |--COS--|--SIN--|, Y |--COS--|--SIN--|
	 */
	protected static float[][] getIsometricCoefficients(ChartAxes axes) {
		float[][] coefficients = new float[2][2];
		for (int i = 0; i < coefficients.length; i++) {
			// Axis angles are in degrees, 0 when unset. An X angle of 30 gives cos 0.866 and sin
			// 0.5. The Y angle is negated, so its sine changes sign while its cosine does not.
			float angle = (float) Units.degToRad(axes.getAxis(i).getAngle(), 0.0);

			/* Invert the angle of the Y axis. */
			if (i == Y) angle = -angle;
			coefficients[i][COS] = (float)Math.cos(angle);
			coefficients[i][SIN] = (float)Math.sin(angle);
		}
		return coefficients;

	}

	/**
	 * Resolves absolute data limits for max and min data extents specified for 
	 * the given inputs.
	 * Note that this routine assumes an ordered set of data value tuples.
	 * 
	 * @param data the min and max limits of each channel
	 * @param sums a mask of summable data channels, or NULL
	 * @return a pair of overall data extents for the given data
	 * @throws InvalidDataException if a data value does not support the basic 
	 * operations of DataValue 
	 */
	protected DataValue[] resolveDataLimits(DataValue[][] data, boolean[] sums)
		throws InvalidDataException {
		
		DataValue     min = null;
		DataValue     max = null;
		DataValue tmpMin = null;
		DataValue tmpMax = null;
		
		// A summed row adds its min and max to the running pair before comparing. With rows [0,5]
		// and [1,3], where the second is summed, the result is [0,8]. A row with a null limit is
		// skipped without resetting the running pair, so the next summed row stacks onto the last
		// non-null one. No usable rows give {null, null}. A non-null sums must be at least as long
		// as data.
		for (int i=0; i<data.length; i++) {
			
			if (Type.isNull(data[i][0]) || Type.isNull(data[i][1])) continue;
								
			if (sums != null &&
			    sums[i] &&
			    !Type.isNull(tmpMin) &&
			    !Type.isNull(tmpMax)) {
			    	
				tmpMin = tmpMin.add(data[i][0]);
				tmpMax = tmpMax.add(data[i][1]);
				
			} else {
				
				tmpMin = data[i][0];
				tmpMax = data[i][1];
			}
				
			if (Type.isNull(min) || Type.isNull(max)) {
				min = tmpMin; 
				max = tmpMax;
			} else {
				min = min.min(tmpMin);
				max = max.max(tmpMax);
			}
		}

		/*
		 * Data limits have been determined. Return them in a 2-element array.
		 */
		return (new DataValue[] { min, max});
	}

	/**
	 * Resolves absolute data limits for max and min data extents specified for 
	 * the given inputs.
	 * @param data the chart data to get limits from
	 * @param attr the chart attributes
	 * @param plot the plot render attributes
	 * @param channels the data channels to get limits for
	 * @param isometric whether or not axes are isometric
	 * @param sums a mask of summable data channels, or NULL
	 * @return a pair of overall data extents for the given data
	 * @throws InvalidDataException 
	 */
	protected DataValue[] resolveDataLimits(
									ChartData data,
									ChartAttributes attr,                                  
		                            PlotRenderAttributes plot,                                  
		                            int[] channels,
		                            boolean isometric,
		                            boolean[] sums)
		throws InvalidDataException {

		/* Determine data limits for channels, considering summables. */
		return resolveDataLimits(data.getLimits(channels, null, null, null), sums);
	}

	/**
	 * Wraps the paint with annotation properties collected from the paint,
	 * the plot and the rendering layer.
	 */
	protected static Paint annotate(Paint         p,
	                                TupleData     t,
	                                long          tupleIndex,
	                                int           channelIndex,
	                                short         dataIndex,
	                                int           hrefChannel,
	                                int           altChannel,
	                                Type          hrefType,
	                                Properties    ppa,
	                                Properties    rpa,
	                                Map           values,
	                                TupleType     format) {
	
		// Properties are layered in order: the paint's own, then the plot's, then href and alt,
		// then the rendering layer's. A later source overwrites an earlier one with the same name.
		Properties props = new Properties();
	
		/* Add annotation properties from paint itself... */
		if (p instanceof Annotated) {
			Annotated a = (Annotated)p;
			Properties pap = a.getProperties();
			Enumeration e = pap.propertyNames();
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				String value = pap.getProperty(name);
					props.setProperty(name, Strings.expand(value, t));
			}
		}

		/* Add annotation properties from Plot... */
		if (ppa != null) {
			Enumeration e = ppa.propertyNames();
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				String value = ppa.getProperty(name);
	
				if (format != null &&
				    value.length() > 0) {
					
					// The format is duplicated for each value, so the caller's format keeps its
					// own settings. If formatting fails, the raw value is kept and only expanded.
					TupleType oldfmt = (TupleType)format.dup();
	
					oldfmt.setAdditionalValues(values);
					
					oldfmt.setFormat(value);
	
					try {
						
						value = Strings.nullify(oldfmt.toData(t));
						
					} catch (InvalidDataException ide) {
						
						System.err.println("ChartFactory:annotate:Warning:" + ide);
					}
				}
				value = Strings.expand(value, t);
				// Properties rejects null values, so a null result is stored as an empty string.
				if (value == null) value = "";
				props.setProperty(name, value);
			}
		}

		String href = Strings.stringify(t.getValue(hrefChannel));
		if (href != null) props.setProperty("href", href);

		String alt = Strings.stringify(t.getValue(altChannel));
		if (alt != null) props.setProperty("alt", alt);

		/* Add annotation properties from Rendering layer... */
		if (rpa != null) {
			Enumeration e = rpa.propertyNames();
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				String value = rpa.getProperty(name);
	
				if (format != null &&
				    value.length() > 0) {
					
					// Same formatting step as for the plot properties, applied to the rendering
					// layer's values.
					TupleType oldfmt = (TupleType)format.dup();
	
					oldfmt.setAdditionalValues(values);
					
					oldfmt.setFormat(value);
	
					try {
						
						value = Strings.nullify(oldfmt.toData(t));
						
					} catch (InvalidDataException ide) {
						
						System.err.println("ChartFactory:annotate:Warning:" + ide);
					}
				}
	
				value = Strings.expand(value, t);
				if (value == null) value = "";
				props.setProperty(name, value);
			}
		}
	
		/* Assign a value node identifier. */
		String identifier = new StringBuffer().append("").append(tupleIndex).toString();

		/* Wrap plotted color with result. */
		Enumeration e = props.propertyNames();
		// The paint is wrapped only if at least one property was gathered; otherwise the same
		// paint object is returned. The identifier is the tuple index in decimal, for example
		// "42".
		if (e != null && e.hasMoreElements()) {
			p = new IndirectAnnotatedPaint(p, props, tupleIndex, channelIndex,
											dataIndex, identifier);
		}
		return p;
	}

	/**
	 * Renders a label.
	 * @param g the graphics context to draw on
	 * @param color the text color
	 * @param paint the background paint
	 * @param font the font to use
	 * @param label the textual content to draw
	 * @param boundsAlignment the alignment of the label bounds
	 * @param textAlignment the alignment of the text within the bounds
	 * @param width the label width
	 * @param height the label height
	 * @param rotation the rotation of the rendered text
	 * @param x the x position to begin rendering at
	 * @param y the y position to begin rendering at
	 * @param ax the x position of text rotation anchor point
	 * @param ay the y position of text rotation anchor point
	 */
	protected static void drawLabel(Graphics2D g, Paint color, Paint paint, Font font, String label,
							int boundsAlignment, int textAlignment, float width, float height,
							float rotation, float x, float y, float ax, float ay) {

		// Nothing is drawn when the label or the font is null.
		if (label != null && font != null) {
			/* Create a label renderer from provided inputs. */
			LabelRenderer labelRenderer =
				new LabelRenderer(font, g.getFontRenderContext(),
								  width, height,
		                          rotation,
		                          ax, ay,
		                          2,
		                          label);

			/* Draw the label. */
			labelRenderer.draw(g, color, paint, x, y, boundsAlignment, textAlignment);
		}
	}

	/**
	 * Computes derivative colors based on the given color.
	 */
	protected static Paint[] shade(Paint color) {
		Paint[] shades;
		// A null paint yields a null array rather than three nulls. Paints that are neither
		// PaintValue nor Color get the same paint at all three positions.
		if (color == null) {
			shades = null;
		} else {
			shades = new Paint[3];
			if (color instanceof PaintValue) {
				shades[DARK] = ((PaintValue) color).darkerPaint();
				shades[NORMAL] = color;
				shades[BRIGHT] = ((PaintValue) color).brighterPaint();
			} else if (color instanceof Color) {
				shades[DARK] = ColorData.darkerPaint((Color) color);
				shades[NORMAL] = color;
				shades[BRIGHT] = ColorData.brighterPaint((Color) color);
			} else {
				shades[DARK] = color;
				shades[NORMAL] = color;
				shades[BRIGHT] = color;
			}
		}
		return shades;
	}

	/**
	 * Constructs an instance.
	 */
	public ChartFactory() {
	}

	/**
	 * Constructs an instance from another factory.
	 */
	public ChartFactory(ChartFactory factory) {
	}

	/**
	 * Creates a chart with requested mime-type, with no data at all.
	 *
	 * @param attr chart attributes detailing parameters for building
	 * the chart
	 * @return the generated chart object.
	 */
	public Chart createChart(ChartAttributes attr) {
		/* Assure a valid content type detail. */
		String contentType = attr.getContentType();
		// The dump chart type, or a missing content type, takes the factory's own default. If the
		// chart type is null, getFactory returns null, and the resulting NullPointerException is
		// caught so MIME_DEFAULT is used. The same happens for an unregistered type.
		if (contentType != null && !DUMPFACTORYNAME.equals(attr.getChartType())) {
			if (contentType.equalsIgnoreCase(MIME_SVG_OLD)) {
				contentType = "image/svg+xml";
				// The older SVG spelling is also replaced in attr, so later readers of the
				// attributes see only image/svg+xml.
				attr.setContentType(contentType);
			}
		} else {
			try {
				contentType = getFactory(attr.getChartType()).getContentType();
			} catch (Exception e) {
				contentType = MIME_DEFAULT;
			}
		}

		/* Construct an abstract chart with data... */
		Chart chart;
		// Text-based types are matched ignoring case and produce a character-stream chart. Every
		// type not listed, including unknown ones, falls through to BufferedChart.
		if (contentType.equalsIgnoreCase("text/html") ||
			contentType.equalsIgnoreCase("text/vnd.nortatix.xsl+xml") ||
			contentType.equalsIgnoreCase("text/xsl+xml") ||
			contentType.equalsIgnoreCase("text/xml")) {

			/* These data forms are delivered as character streams. */
			chart = new StringBufferChart(attr.getWidth(),
			                              attr.getHeight(), attr
				.getResolution(), contentType, null);
		} else if (contentType.equalsIgnoreCase("image/svg+xml")) {
			// Checked before any reflection, so an absent SVG pack reports that cause rather than
			// a reflection failure.
			if (!HAS_SVG)
				throw new Error("ChartFactory:createChart:Unable to create an SVGChart:" +
								"SVG support requires Nortatix SVG option pack.");
			try {
				// SVGChart is loaded by name, so this class holds no direct reference to it. Any
				// failure here is rethrown as an Error, not a ChartException.
				Class svgClass =
					Class.forName("com.nortatix.graphics.chart.SVGChart");
				Constructor constructor = 
					svgClass.getConstructor(new Class[]{ChartAttributes.class});
				chart = (Chart)constructor.newInstance(new Object[]{attr});
			} catch (Exception e) {
				throw new Error("ChartFactory:createChart:Unable to create an SVGChart:" +
								Strings.toString(e));
			}
		} else {
			/* Assume buffered chart since no other specific knowledge at hand. */
			chart = new BufferedChart(contentType, attr);
		}
		return chart;
	}

	/**
	 * Creates a chart sized according to the chart attributes and the given
	 * user-space dimensions. On OutOfMemoryError the size is halved and
	 * creation is retried.
	 *
	 * @param attr chart attributes detailing parameters for building
	 * the chart
	 * @param userWidth the user-space width
	 * @param userHeight the user-space height
	 * @param isometric whether to center the user elements with equal scales
	 * @return the created chart
	 */
	public Chart createChart(ChartAttributes attr,
							 float userWidth,
							 float userHeight,
							 boolean isometric) throws ChartException {

		/* Resolve the new chart size according to provided constructs. */
		float xOffset = 0f;
		float yOffset = 0f;
		float xScale0 = 1f;
		float yScale0 = 1f;
		Number width  = attr.getWidth();
		Number height = attr.getHeight();

		/*
		 * Normalize the user-space dimensions into a 100-point sum.
		 */
		float scale0 = 100f / (userWidth + userHeight);
		userWidth *= scale0;
		userHeight *= scale0;

		/*
		 * Determine how to normalize the device space, given the present
		 * sizes and the isometric setting.
		 */
		if (width == null &&
		    height == null) {
			
			// Neither size is given, so the normalized user size, which sums to 100, becomes the
			// chart size and both scales stay 1.
			width = new Float(userWidth);
			height = new Float(userHeight);
			
		} else if (height == null) {
			/* Width is present, height is not. */
			float w0 = width.floatValue();
			// Only the width is given, so the height uses the same scale. A width of 400 over a
			// user width of 75 gives a scale of about 5.33, and the height becomes 25 * 5.33 =
			// 133.3.
			xScale0 = w0 / userWidth;
			yScale0 = xScale0;
			height = new Float(userHeight * yScale0);
			
		} else if (width == null) {
			/* Height is present, width is not. */
			float h0 = height.floatValue();
			yScale0 = h0 / userHeight;
			xScale0 = yScale0;
			width = new Float(userWidth * xScale0);
			
		} else {
			/* Height and width indicators are present. */
			float w0 = width.floatValue();
			float h0 = height.floatValue();
			xScale0 = w0 / userWidth;
			yScale0 = h0 / userHeight;

			/*
			 * Center the user elements in the device space if we have isometric
			 * axes; this will prevent stretched devices from distorting
			 * elements.
			 */
			if (isometric) {
				// Isometric mode uses the smaller of the two scales for both axes and centres the
				// spare space. A 400 by 200 device with a 50 by 50 user area gives scales 8 and 4,
				// so xScale0 becomes 4 and xOffset = (400 - 50 * 4) / 2 = 100.
				if (xScale0 < yScale0) {
					yOffset = (h0 - userHeight * xScale0) / 2f;
					yScale0 = xScale0;
				} else {
					xOffset = (w0 - userWidth * yScale0) / 2f;
					xScale0 = yScale0;
				}
			}
		}

		/* Pass resolved sizes to chart attributes. */
		attr.setWidth(width, false);
		attr.setHeight(height, false);

		/* Loop attempts to create image, even with multiple failures...*/
		while (true) {
			/* Attempt to build the chart with the current dimensions. */
			try {
				
				Chart chart = createChart(attr);

				/* Resolve adjusted Graphics2D for translation and scaling. */
				if (chart instanceof ImageChart) {
					/* ... apply resolved offsets. */
					Graphics2D g = ((ImageChart)chart).getGraphics();
					// Offsets are applied only to ImageChart results. Other chart kinds get the
					// resolved size but no translation.
					g.translate(xOffset, yOffset);
		
					/* ... apply resolved size reductions. */
					Rectangle2D bounds = ((ImageChart)chart).getBackArea();
					// Shrinks the back area by the offset once per side, so the drawing stays
					// centred after the translate above. With xOffset 100, a 400-wide area becomes
					// 200 wide.
					bounds.setFrame(0, 0,
									bounds.getWidth() - 2 * xOffset,
									bounds.getHeight() - 2 * yOffset);
				}

				/* Return completed chart. */
				return chart;
				
			} catch (OutOfMemoryError error) {
				
				/* Log occurrence of OutOfMemoryError... */
				System.err.println("ChartFactory:createImage:" +
									"OutOfMemoryError:While creating a " +
									width + "x" + height + " image:" +
									Strings.toString(error));

				/* Halve the size suggestions and try again. */
				if (width != null) width = new Float(width.floatValue() / 2f);
				if (height != null) height = new Float(height.floatValue() / 2f);
				xOffset /= 2f;
				yOffset /= 2f;
				if ((width != null && width.floatValue() > 2f) ||
				    (height != null && height.floatValue() > 2f)) {
					attr.setWidth(width, false);
					attr.setHeight(height, false);
							
				} else {
					/* Last resort; give up with retry attempts. */
					throw error;
				}
			}
		}
	}

	/**
	 * Creates a chart for the given data with default chart attributes.
	 */
	public Chart createChart(ChartData data) throws ChartException {
		return createChart(data, null);
	}

	/**
	 * Creates a chart object for given chart data according to the provided
	 * attributes.
	 *
	 * @param data the chart data to use for building the chart
	 * @param attr chart attributes detailing parameters for building
	 * the chart, or null for defaults
	 * @return the generated chart object.
	 */
	public Chart createChart(ChartData data, ChartAttributes attr) throws ChartException {
		return createChart(data, attr, null);
	}

	/**
	 * Creates a chart object for given chart data according to the provided
	 * attributes.
	 *
	 * @param data the chart data to use for building the chart
	 * @param attr chart attributes detailing parameters for building
	 * the chart, or null for defaults
	 * @param chart a cached chart image the factory may wish to use for rendering
	 * @return the generated chart object.
	 */
	public Chart createChart(ChartData data, ChartAttributes attr, Chart chart)
		throws ChartException {

		/* Construct default chart properties. */
		if (attr == null) attr = new ChartObjectAttributes();

		/* Initialize chart internals. */
		attr.addChannelAttributes(data);
		// attr receives channel attributes for the data before the context is built. The metrics
		// come from that context, and both are passed to the subclass's createChart.
		ChartContext context = createContext(data, attr);
		ChartMetrics metrics = createMetrics(context, attr);
		return createChart(context, metrics, attr, chart);
	}

	/**
	 * Merges an incoming set of properties with the given set of defaults.
	 * Note that there is no facility for removal of objects from the defaults
	 * set.
	 *
	 * @param actual incoming current values or null if no current values are present
	 * @param defaults defaults to apply to current value where not already resolved or null
	 *                 to use no defaults
	 * @return null if both are null, else a new properties with a set of
	 *         attributes representing the union of both given sets, and with
	 *         current values overriding default values
	 */
	public static Properties combineProperties(Properties actual, Properties defaults) {
		if (actual == null && defaults == null) return null;

		// Defaults are copied first so actual values overwrite them. propertyNames also lists each
		// input's nested defaults, so the result is flat and neither input is modified.
		Properties res = new Properties();

		if (defaults != null) {
			Enumeration edefs = defaults.propertyNames();
			while (edefs.hasMoreElements()) {
				String name = (String)edefs.nextElement();
				res.setProperty(name, defaults.getProperty(name));
			}
		}

		if (actual != null) {
			Enumeration e = actual.propertyNames();
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				res.setProperty(name, actual.getProperty(name));
			}
		}

		return res;
	}

	/**
	 * Answers the default MIME content type for chart, if one is not provided
	 * in the chart attributes.
	 *
	 * @return the default MIME type
	 */
	public String getContentType() {
		return MIME_DEFAULT;
	}

	/**
	 * Answers the shape to be used to represent the color in the
	 * legend.
	 *
	 * @return the Shape the factory uses to represent the color
	 * in the legend; may be null to suppress rendering of the
	 * colored shape.
	 */
	public Shape getLegendShape() {
		try {
			// Returns null, which suppresses the legend shape, when the name cannot be parsed.
			return ShapeType.createShape("rectangle");
		} catch (InvalidDataException ide) {
			return null; 
		}
	}

	/**
	 * Answers whether or not the 3D option is available.
	 *
	 * @return whether or not three-dimension capability is available
	 */
	public static boolean has3D() {
		return HAS_3D;
	}

	/**
	 * Answers whether or not SVG capability is at hand. If this
	 * returns FALSE, SVG chart creation will fail.
	 *
	 * @return whether or not SVG capability is available
	 */
	public static boolean hasSVG() {
		return HAS_SVG;
	}

	/**
	 * Answers whether or not the data is to be treated as multiple series.
	 * The attribute setting is used if present; otherwise the data is
	 * multi-series if it has more than one value (or object) channel.
	 *
	 * @return whether or not the data is in multi-series mode
	 */
	public static boolean isMultiSeriesMode(ChartData data,
	                                        ChartAttributes attr) {
		int[] types = null;
		Boolean multiSeriesMode = attr.getMultiSeriesMode();
		if (multiSeriesMode != null) {
			return multiSeriesMode.booleanValue();
		} else {
			// This test requires ChartData to be initialized
			try {
				
				// Value channels decide first, and object channels are counted only when there are
				// no value channels. More than one means multi-series. attr must be non-null.
				types = ((TupleType) data.getType()).getTypeIndexes("value");
				
				if (types == null || 
				    types.length == 0) {
					
					types = ((TupleType) data.getType()).getTypeIndexes("object");
				}
				
			} catch (InvalidDataException ide) {
				
				System.err.println("ChartFactory:isMultiseriesMode(): Type determination failed.");
				// If the type cannot be read, the data is treated as single-series.
				return false;
			}
			
			if (
				types != null && types.length >
					1) {
					
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Answers whether or not charts of this factory may have a legend.
	 * @return whether or not charts of this factory may have a legend
	 */
	public boolean mayHaveLegend() {
		return true;
	}

	/**
	 * Creates a context for the given inputs.
	 *
	 * @param data the chart data
	 * @param attr chart attributes detailing parameters for building
	 * the chart
	 * @return a context for convenience
	 * @throws ChartException 
	 */
	public abstract ChartContext createContext(ChartData data, ChartAttributes attr)
		throws ChartException;

	/**
	 * Creates a metrics profile for the chart according to the given data
	 * and initialization details.
	 *
	 * @param context the initialization context to resolve metrics from
	 * @param attr chart attribtues detailing parameters for building
	 * the chart
	 * @return the metrics profile for the given chart
	 * @throws ChartException if an unrecoverable error should occur
	 */
	public abstract ChartMetrics createMetrics(ChartContext context, ChartAttributes attr)
														throws ChartException;

	/* Underlying creator of charts based on creator inputs. */
	public abstract Chart createChart(ChartContext context,
				                      ChartMetrics metrics,
				                      ChartAttributes attr,
	                 				  Chart chart)
						   throws ChartException;

	/**
	 * Creates a new type that can be used for formatting the given value
	 * 
	 * @param streamType the tuple type to copy
	 * @param format a valid format as supported by the type
	 * @param values the values to install as context or null if no context is
	 * to be installed
	 * @return the format type or NULL if the stream type or format is null
	 */
	public static TupleType createFormat(TupleType streamType,
	                                     String format,
	                                     Map values) {
		TupleType syntax = null;
		if (streamType != null &&
		    format != null) {
				
			// Duplicated so streamType keeps its own format and additional values.
			syntax = (TupleType)streamType.dup();
			
			syntax.setAdditionalValues(values);
			
			syntax.setFormat(format);
		}
		return syntax;
	}

	/**
	 * Answers the layout factory.
	 *
	 * @return the factory to use to build layouts
	 */
	public static ChartFactory getFactory() {
		return LAYOUTFACTORY;
	}

	/**
	 * Answers the factory instance associated with the given type.
	 * The type is located in a list of factories and the requested
	 * factory is returned.
	 * 
	 * @param type the chart type
	 * @return the factory to use for the requested type, or null if the type
	 * is null
	 * @throws NotFoundException when there is no factory for the indicated type.
	 */
	public static ChartFactory getFactory(String type) throws NotFoundException {
		
		if (type == null) return null;
		
		// Lookup ignores case because keys are stored lower-cased. A null type returns null
		// instead of throwing.
		ChartFactory factory = (ChartFactory) FACTORIES.get(type.toLowerCase());
		
		if (factory == null) {
			
			throw new NotFoundException("ChartFactory:getFactory:No factory registered for '" +
									type + "'");
		}
		return factory;
	}

	/**
	 * Answers the "group" metadata of the given type.
	 * 
	 * @param type the type to get the group from
	 * @return the group from the type metadata
	 */
	public static String getGroup(Type type) {
		if (type != null) {
			Map metaDataMap = type.getMetaData();
			if (metaDataMap != null) {
				return (String)metaDataMap.get("group");
			}
		}
		return null;
	}

	/**
	 * Answers the "name" metadata of the given type.
	 * 
	 * @param type the type to get the name from
	 * @return the name from the type metadata
	 */
	public static String getName(Type type) {
		if (type != null) {
			Map metaDataMap = type.getMetaData();
			if (metaDataMap != null) {
				return (String)metaDataMap.get("name");
			}
		}
		return null;
	}

	public static boolean isClassAvailable(String name) {
		try {
			// Catches Throwable, so a class that is found but fails to link or initialize also
			// counts as unavailable. A class that is found is initialized here.
			Class.forName(name);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Expands the chart type mapping by registering the factory
	 * associated with the indicated chart type string. A null factory
	 * unregisters the type.
	 */
	public static void registerFactory(String type, ChartFactory factory) {
		if (type != null) {
			// A null factory removes the type, and a null type is ignored. An existing
			// registration under the same name is replaced.
			if (factory == null) unregisterFactory(type);
			else FACTORIES.put(type.toLowerCase(), factory);
		}
	}

	public static void rotateSize(float[] size, float rotation) {
		float sx = size[0];
		float sy = size[1];
		double cosa = Math.abs( Math.cos(rotation) );
		double sina = Math.abs( Math.sin(rotation) );
		// Computes the axis-aligned box around a rotated rectangle, with rotation in radians. 100
		// by 20 at PI2 becomes 20 by 100, and at a quarter turn of PI it becomes about 84.9 by
		// 84.9. size needs at least two elements and is updated in place.
		size[0] = (float)(cosa * sx +sina*sy);
		size[1] = (float)(cosa * sy +sina*sx);
	}

	/**
	 * Retracts the chart type mapping by un-registering the factory
	 * associated with the indicated chart type string.
	 */
	public static void unregisterFactory(String type) {
		if (type != null) FACTORIES.remove(type.toLowerCase());
	}

	private static final String MIME_SVG_OLD = "image/svg-xml";

    private void collectChannelsDataValues(int [] channels, ChartData data, List dataValueList)
    {
	// Values are gathered tuple by tuple, then channel by channel, so the list holds every
	// non-null value of the listed channels. Indices that fail and non-tuple rows are skipped.
	int dataSize = data.getSize();
	DataValue oneTupleData = null;

	for(int i=0; i < dataSize; i++)
	{
	    oneTupleData = null;

	    try
	    {
		oneTupleData = data.getData(i);
	    }
	    catch(InvalidIndexException iie)
	    {
	    }

	    if(oneTupleData != null && oneTupleData instanceof TupleData)
	    {
		DataValue oneDataValue = null;
		DataValue tmpDataValue = null;

		for(int j=0; j < channels.length; j++)
		{
		    oneDataValue = null;
		    tmpDataValue = ((TupleData)oneTupleData).getValue(channels[j]);

		    if(tmpDataValue != null)
		    {
			oneDataValue = (DataValue)tmpDataValue.dup();
		    }

		    if(oneDataValue != null)
		    {
			dataValueList.add(oneDataValue);
		    }
		}
	    }
	}
    }
}
