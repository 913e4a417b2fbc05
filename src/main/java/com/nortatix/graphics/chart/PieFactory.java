package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.URLType;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.DataStream;
import com.nortatix.graphics.LabelRenderer;
import com.nortatix.graphics.PaintScale;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.data.PaintValue;
import com.nortatix.util.Units;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Builds pie charts in three steps: createContext turns the data into slices, createMetrics fits
 * the pie and its labels into a size, and createChart draws sides, tops and labels.
 */
public class PieFactory extends ChartFactory {
  //
  // public methods
  // constructor
  public PieFactory() {}
  public PieFactory( PieFactory ref ) { super( ref ); }

  // implementation

  // PieContext
  /*
    A PieContext stores values associated with the rendered values for
    the pie slices, as well as information which pertains to the
    entire pie chart. Since the PieContext determines values for pie
    slices, most of the values are deterministic with respect to the
    information contained in the ChartData, ChartAxes and
    ChartAttributes.
  */
  public class PieContext extends ChartFactory.ChartContext {
    // public fields
    // information which applies to all of the pie slices
    float angleOffset;
    Stroke pointStroke;
    Font valueFont;
    int valueAlignment = 0;
    Stroke valueStroke;
    float areaStrokeWidth;
    /**
     * Slices in data order, leaving out tuples without a numeric value.
     */
    List slices;
    float [][] angleCoefficient; // isometric coefficients; [0][0] scales the
                                 // vertical radius, [0][1] the pie depth
    float maxExplode;
    
    // constructor
    public PieContext( ChartData data ) { super( data ); }
  }
  
  // createContext
  /*
    (re)create the PieContext pertaining to this chart.

    The primary presentation structure is the PieSlice, which holds
    the start angle and extent of each slice along with its label
    and paints.

    Plot context information is generally broken first into the back
    area stroke, then into the information associated with the primary
    context structure, the PieSlice.
  */
  public ChartContext createContext( ChartData data, ChartAttributes attr ) 
    throws ChartException {

    // create the pie factory context
    PieContext context = new PieContext( data );

    // get the appropriate axis of interest, as well as the plot
    // attributes, axes, its plot and the data group of interest
    ChartAxes axes = (ChartAxes) attr.getAxes().get( 0 );
    String dataGroup = axes.getDataGroup();

    // get the angle coefficient 
    context.angleCoefficient = getIsometricCoefficients( axes );

    // compute the start angle offset (in turns) from the z axis angle
    ChartAxis zAxis = axes.getAxis( 2 );
    float angle = (float) Units.degToRad( zAxis.getAngle(), 0 );
    // Turns the z axis angle into a fraction of a full turn in [0, 1). IEEEremainder yields [-0.5,
    // 0.5], and negatives get 1 added. For example 270 degrees gives 0.75, which IEEEremainder
    // maps to -0.25 and the correction back to 0.75.
    context.angleOffset = (float) 
      Math.IEEEremainder( angle / ( 2.0f * Math.PI ), 1 );
    if( context.angleOffset < 0 )
      context.angleOffset += 1;
    
    // get the slice direction, and the stroke width of the back area
    ChartAxis yAxis = axes.getAxis( 1 );
    boolean reversed = yAxis.isReversedDefault();

    BackRenderAttributes bra = attr.getBack();
    context.areaStrokeWidth = bra.getDefaultStrokeWidth();

    // get the plot attributes and axes for which this chart 
    // is associated and obtain the appropriate channels for
    // each primary channel
    Map channelAttributesMap = axes.getPlot().getChannelAttributes();
    URL urlContext = attr.getURLContext();

    // get the defaults (for types)
    Type valueType = new DoubleType();
    Type urlChannelType = new URLType( null, null, null, urlContext );

    // get the indexes relative to the data
    int colorChannel = 
      data.getTypeIndex( "color", 
                         dataGroup, 
                         channelAttributesMap );

    int paintChannel = 
      data.getTypeIndex( "paint", 
                         dataGroup, 
                         channelAttributesMap );

    int urlChannel = 
      data.getTypeIndex( "url", 
                         dataGroup, 
                         channelAttributesMap );
    int altChannel = 
      data.getTypeIndex( "alt", 
                         dataGroup, 
                         channelAttributesMap );

    int valueChannel = 
      data.getTypeIndex( "value", 
                         dataGroup, 
                         channelAttributesMap );

    int labelChannel = 
      data.getTypeIndex( "label", 
                         dataGroup, 
                         channelAttributesMap );

    int explodeChannel = 
      data.getTypeIndex( "explode", 
                         dataGroup, 
                         channelAttributesMap );

    // get the plot attributes
    PlotRenderAttributes plot = axes.getPlot();

    // get the channel attributes from the plot
    Map channelAttributes = plot.getChannelAttributes();

    // for non-data based visual quantities, get the defaults associated 
    // with the general plot attributes (1 = point, 3 = value)
    Paint plotPointColor = plot.getColor( 1 );
    Paint plotPointPaint = plot.getPaint( 1 );
    Stroke plotPointStroke = plot.getStroke( 1 );

    Font plotValueFont = plot.getFont( 3 );
    Paint plotValueColor = plot.getColor( 3, false );
    Paint plotValuePaint = plot.getPaint( 3, false );
    int plotValueAlignment = plot.getAlignment( 3 );
    Stroke plotValueStroke = plot.getStroke( 3 );

    if( plotPointColor == null )
      plotPointColor = Color.black;
    if( plotPointPaint == null )
      plotPointPaint = getDefaultPaint();
    if( plotPointStroke == null )
      plotPointStroke = STROKE;
    if( plotValueFont == null )
      plotValueFont = FONT;
    if( plotValueColor == null )
      plotValueColor = Color.black;
    if( plotValueStroke == null )
      plotValueStroke = STROKE;

    // get the attributes for the value channel
    String channelID = data.getID( valueChannel );
    ChannelAttributes ca = (ChannelAttributes) channelAttributes.get( channelID );
    DataRenderAttributes cra = ( ca != null ) ? ca.getRender() : null;

    // get the point and value rendering values for the channel,
    // falling back to the plot defaults
    Paint pointColor = ( cra != null ) ? 
      cra.getColor( 1 ) : null;
    Paint pointPaint = ( cra != null ) ?
      cra.getPaint( 1 ) : null;

    context.pointStroke = ( cra != null ) ? 
      cra.getStroke( 1 ) : null;
    if( context.pointStroke == null )
      context.pointStroke = plotPointStroke;

    Paint valueColor = ( cra != null ) ? 
      cra.getColor( 3 ) : null;
    if( valueColor == null )
      valueColor = plotValueColor;

    Paint valuePaint = ( cra != null ) ? 
      cra.getPaint( 3 ) : null;
    if( valuePaint == null )
      valuePaint = plotValuePaint;

    context.valueFont = ( cra != null ) ? 
      cra.getFont( 3 ) : null;
    if( context.valueFont == null )
      context.valueFont = plotValueFont;

    // A zero alignment counts as unset and falls back to the plot's.
    context.valueAlignment = ( cra != null ) ? 
      cra.getAlignment( 3 ) : 0;
    if( context.valueAlignment == 0 )
      context.valueAlignment = plotValueAlignment;

    context.valueStroke = ( cra != null ) ? 
      cra.getStroke( 3, false ) : null;
    if( context.valueStroke == null )
      context.valueStroke = plotValueStroke;

    // get the color and paint scales from the plot,
    // falling back to the chart's plot attributes
    PaintScale colorScale = plot.getColorScale();
    if( colorScale == null )
      colorScale = attr.getPlot().getColorScale();

    PaintScale paintScale = plot.getPaintScale();
    if( paintScale == null )
      paintScale = attr.getPlot().getPaintScale(); 

    // Get the appropriate colors for this range of data.
    // Iterate over the chart data and create the paints
    // based on the data values in the channel.
    try {
      Type colorChannelType = createPaintChannelType( urlContext,
                                                      plot.getMinColor(), 
                                                      plot.getMaxColor(),
                                                      colorChannel,  
                                                      data,
                                                      colorScale );

      Type paintChannelType = createPaintChannelType( urlContext,
                                                      plot.getMinPaint(), 
                                                      plot.getMaxPaint(),
                                                      paintChannel,  
                                                      data,
                                                      paintScale );

      Number [] limits = data.getValues( valueChannel, valueType );
      // The divisor is the "abs" limit, so each extent below is |value| / abs and no extent is
      // negative. A zero total would make every extent NaN, hence the exception.
      float sum = limits[ 3 ].floatValue();
      if( sum == 0 )
        throw new InvalidDataException( "PieFactory:createContext:" + 
                                        "No slices, or all have zero value" );

      // get the tuple type
      TupleType streamType = (TupleType) data.getStream().getType();

      // create the format type from the plot annotation
      // attributes. First create a map with the minimum
      // and maximum, as well as the sum.
      Map additionalValues = new TreeMap();
      additionalValues.put( "min", limits[ 0 ] );
      additionalValues.put( "max", limits[ 1 ] );
      additionalValues.put( "sum", limits[ 2 ] );
      additionalValues.put( "abs", limits[ 3 ] );

      // put the channel name into the map
      String channelName = axes.getPlot().getName( context.data.getID( valueChannel ) );
      additionalValues.put( "name", channelName );

      // next, check the plot level and channel level annotation formats
      // as well as the format strings themselves
      String valueFormat = null;
      Properties plotAnnotationProperties = plot.getAnnotationAttributes();
      Properties renderingAnnotationProperties = null;
      if( cra != null ) {
        valueFormat = cra.getValueFormat();
        renderingAnnotationProperties = cra.getAnnotationAttributes();
      }
      
      if( valueFormat == null )
        valueFormat = plot.getValueFormat();

      // next, create the format type that will
      // be used for each value label
      TupleType valueFormatType =
        createFormat( streamType, valueFormat, additionalValues );

      // is this chart multiseries?
      boolean singleSeriesMode = !isMultiSeriesMode( data, attr );
      
      long index;
      TupleData tuple;
      
      // iterate over the contents of the data in this stream
      DataBuffer buffer = data.getBuffer();
      DataStream stream = buffer.getStream();

      // compute each slice of the pie, the
      // first slice start point determined here
      float previous = 
        reversed ? -1.0f * context.angleOffset : context.angleOffset;
      context.slices = new ArrayList();
      while( stream.hasNext() ) {
        tuple = (TupleData) stream.next();
        index = stream.getIndex();

        // get the paints for the point color and
        // point paint
        java.awt.Paint color = 
          (java.awt.Paint) tuple.getValue( colorChannel, colorChannelType );
        java.awt.Paint paint = 
          (java.awt.Paint) tuple.getValue( paintChannel, paintChannelType );

        // get the object associated with the value channel
        DataValue dataValue = tuple.getValue( valueChannel, valueType );
        
        // strip away the tuple data
        while( dataValue instanceof TupleData )
          dataValue = ((TupleData) dataValue).getValue( 0 );

        // if the value is null or not a number, then skip the slice,
        // otherwise compute the parameters for the display and the start 
        // angle of the next slice
        if( !Type.isNull( dataValue ) && ( dataValue instanceof Number ) ) {
          // Tuples without a numeric value add no slice and do not move previous, so the remaining
          // slices close up with no gap.
          Number number = (Number) dataValue;
          PieSlice slice = new PieSlice( number );
          slice.extent = 
            (float) ( Math.abs( number.doubleValue() ) / sum );

          // Reversed slices run clockwise, each one ending where the previous one began. A start
          // below zero is wrapped once: with previous -0.1 and extent 0.25 the start becomes -0.35
          // + 1 = 0.65.
          if( reversed )
            slice.start = previous - slice.extent;
          else
            slice.start = previous;
        
          if( slice.start < 0 )
            slice.start += 1;
        
          // The center angle is brought into [0, 1) before quarterInd is taken, so quarterInd is
          // always 0 to 3, counterclockwise from three o'clock: 0 upper right, 1 upper left, 2
          // lower left, 3 lower right. Example: start 0.5 and extent 0.2 give center 0.6, which is
          // quarter 2.
          slice.centerAngle = 
            (float) Math.IEEEremainder( slice.start + slice.extent / 2.0f, 1 );
          if( slice.centerAngle < 0 )
            slice.centerAngle += 1;

          slice.quarterInd = (int) ( slice.centerAngle * 4.0 );

          // From here on centerAngle is in radians, while start and extent stay in turns.
          slice.centerAngle *= ( Math.PI * 2 );

          // now work on the slice's label 
          // first, get the number, percent, etc...
          // and try and apply it to the defined format
          additionalValues.put( "value", new Double( number.doubleValue() ) );
          // Percent of the absolute total; extent 0.25 gives 25.
          additionalValues.put( "percent", new Double( 100.0f * slice.extent ) );
          additionalValues.put( "label", tuple.getValue( labelChannel ) );

          // get the explode value
          DataValue explodeVal = tuple.getValue( explodeChannel );
          // Explode is read as a percentage, clamped to 0..100 and stored as a fraction 0..1, so
          // 150 becomes 1.0 and 25 becomes 0.25. maxExplode keeps the largest fraction so the
          // radius can later shrink to make room for it.
          if( ( explodeVal != null ) && ( explodeVal instanceof Number ) ) {
            slice.explode = ((Number) explodeVal).floatValue();
            if( slice.explode < 0 )
              slice.explode = 0;
            if( slice.explode > 100 )
              slice.explode = 100;
            slice.explode /= 100;
            if( slice.explode > context.maxExplode )
              context.maxExplode = slice.explode;
          }
          else
            slice.explode = 0;

          if( valueFormatType != null ) {
            // create the label
            try {
              // A label that cannot be formatted becomes null, and slices with null text get no
              // bounds and no label in the layout.
              slice.text = Strings.nullify( valueFormatType.toData( tuple ) );
            }
            catch( InvalidDataException idexc ) {
              slice.text = null;
            }
          }

          // copy down the paints
          if( pointColor != null )
            color = pointColor;
          if( color == null )
            color = plotPointColor;
          slice.pointColor = color;

          if( pointPaint != null )
            paint = pointPaint;
          if( paint == null )
            paint = plotPointPaint;
          if( paint != null )
            paint = annotate( paint, tuple, 
                              index, valueChannel, (short) 0,
                              urlChannel, altChannel, 
                              urlChannelType, plotAnnotationProperties,
                              renderingAnnotationProperties,
                              additionalValues, streamType );
          
          slice.pointPaint = paint;

          // the hot spots for the value are annotated
          // separately from those of the point
          slice.valueColor = valueColor;
          slice.valuePaint = valuePaint;
          // Value paints are annotated as hot spots only when bit 0x80 of the alignment is set.
          if( ( context.valueAlignment & 0x80 ) != 0 ) {
            if( slice.valueColor != null )
              slice.valueColor = annotate( slice.valueColor, tuple, 
                                           index, valueChannel, (short) 0,
                                           urlChannel, altChannel, 
                                           urlChannelType, plotAnnotationProperties,
                                           renderingAnnotationProperties,
                                           additionalValues, streamType );
            if( slice.valuePaint != null )
              slice.valuePaint = annotate( slice.valuePaint, tuple, 
                                           index, valueChannel, (short) 0,
                                           urlChannel, altChannel, 
                                           urlChannelType, plotAnnotationProperties,
                                           renderingAnnotationProperties,
                                           additionalValues, streamType );
          }
          
          // add the slice to the list
          context.slices.add( slice );

          // preserve previous as the start point of the next slice
          if( reversed )
            previous = slice.start;
          else
            previous = slice.start + slice.extent;
        }

        // in single series mode, advance the
        // colors of the paint
        if( singleSeriesMode ) {
          // The paints advance for every tuple, including skipped ones, so each series color stays
          // tied to its tuple position rather than to the count of drawn slices.
          if( pointColor != null ) {
            if( pointColor instanceof PaintValue )
              pointColor = ((PaintValue) pointColor).next();
          }
          if( plotPointColor != null ) {
            if( plotPointColor instanceof PaintValue )
              plotPointColor = ((PaintValue) plotPointColor).next();
          }
          if( pointPaint != null ) {
            if( pointPaint instanceof PaintValue )
              pointPaint = ((PaintValue) pointPaint).next();
          }  
          if( plotPointPaint != null ) {
            if( plotPointPaint instanceof PaintValue ) {
              plotPointPaint = ((PaintValue) plotPointPaint).next();
            }
          }
          
          // advance the value paints as well
          if( valueColor != null ) {
            if( valueColor instanceof PaintValue )
              valueColor = ((PaintValue) valueColor).next();
          }
          
          if( valuePaint != null ) {
            if( valuePaint instanceof PaintValue )
              valuePaint = ((PaintValue) valuePaint).next();
          }
        }
      }
      
    }
    catch( InvalidDataException idexc ) {
      throw new ChartException( "PieFactory:createContext:" + idexc );
    }

    return context;
  }

  // duplicate this factory
  public Dupable dup() { return new PieFactory( this ); }

  // createPieMetrics
  /*
    Creates the pie contents information. This includes the angles,
    the radius of the circle and the metrics for each data element.
    The parameters 'width' and 'height' are used to represent a
    potential width and height to which we would like to fit the
    pie.
  */
  protected PieMetrics createMetrics( PieContext context,
                                      Number width, 
                                      Number height ) {

    // Offset the width and height parameters to account for stroke width
    if( width != null )
      width = new Float( width.floatValue() - ( 2.0f * context.areaStrokeWidth ) );
    // Width and height lose the back area stroke on both sides here; createChart adds 2 *
    // areaStrokeWidth back before sizing the chart.
    if( height != null )
      height = new Float( height.floatValue() - ( 2.0f * context.areaStrokeWidth ) );
      
    // the pie information
    PieMetrics metrics = new PieMetrics( context );
    metrics.font = context.valueFont;
    float strokeWidth = RenderAttributes.getStrokeWidth( context.pointStroke );
    // Half the font size; the outside label layout recomputes it for each font it tries.
    metrics.offset = metrics.font.getSize2D() / 2;
    // The list is new but holds the same PieSlice objects as context.slices, so the layout below
    // writes x, y and bounds into slices shared with every other metrics built from this context,
    // including those rebuilt by scaleToSize.
    metrics.slices = new ArrayList( context.slices.size() );
    metrics.slices.addAll( context.slices );

    Iterator it;
    float w = 0, h = 0;

    // ok compute the bounds; labels placed outside the pie
    if( ( metrics.font != null ) && 
        ( metrics.font.getSize() > 0 ) && 
        ( ( context.valueAlignment & 0xc0 ) == 128 ) ) {
  
      // Outside labels (bits 0xc0 equal to 128) need room around the pie, so slices are grouped by
      // quarter and each quarter's labels are stacked.
      List [] quarter = new List[ 4 ];
      for( int i = 0;i < quarter.length;i++ )
        quarter[ i ] = new ArrayList();
      float minWidth;
      float minHeight;
      float minY;
      float minX;
      boolean doAgain = false;

      // repeat with a smaller font until the labels fit
      do {
        // Each pass measures every label with the current font. When the result does not fit the
        // given width or height, the font shrinks and the pass repeats.
        doAgain = false;
        for( int i = 0;i < quarter.length;i++ )
          quarter[ i ].clear();
        float r = metrics.font.getSize2D();
        metrics.offset = r / 2;
      
        float [] 
          quarterHeights = new float[] { 0, 0, 0, 0 },
          quarterWidths = new float[] { 0, 0, 0, 0 };
        
        // build quarter lists and quarter heights
        for( it = metrics.slices.iterator(); it.hasNext(); ) {
          PieSlice slice = (PieSlice) it.next();

          if( slice == null || slice.text == null )
            continue;
    
          quarter[ slice.quarterInd ].add( slice );    

          // get the bounds for this slice
          AffineTransform transform = new AffineTransform();
          FontRenderContext frcForBounds = new FontRenderContext( transform, false, false );
          slice.bounds = 
            LabelRenderer.getTextBounds( slice.text, 
                                         metrics.font, 
                                         frcForBounds,
                                         2 );
    
          // Labels of one quarter stack vertically, so their heights add up, while the width
          // needed is that of the widest label plus r times |cos| plus the offset.
          quarterHeights[ slice.quarterInd ] += (float) slice.bounds.getHeight();
    
          // measure the width for the slice which will be the width of the bounds
          // plus r * the cosine's magnitude of the center angle plus the offset
          w = (float) ( slice.bounds.getWidth() + ( r * Math.abs( Math.cos( slice.centerAngle ) ) ) + metrics.offset );
    
          // if the slice value's width is wider than a known slice width
          // then keep it, as it could be the widest width
          if( w > quarterWidths[ slice.quarterInd ] )
            quarterWidths[ slice.quarterInd] = w;
        }
      
        // compute the min width and min height
        minX = quarterWidths[ 1 ] > quarterWidths[ 2 ] ? quarterWidths[ 1 ] : quarterWidths[ 2 ];
        // Left labels (quarters 1 and 2) and right labels (0 and 3) sit on opposite sides, so the
        // widest label of each side adds up. Vertically, the upper and lower stacks add up with r
        // above and below. minX and minY are the space left of and above the pie center.
        minWidth = minX + ( quarterWidths[ 0 ] > quarterWidths[ 3 ] ? quarterWidths[ 0 ] : quarterWidths[ 3 ] );
        minY = r + ( quarterHeights[ 0 ] > quarterHeights[ 1 ] ? quarterHeights[ 0 ] : quarterHeights[ 1 ] );
        minHeight = ( minY ) + r  + ( quarterHeights[ 2 ] > quarterHeights[ 3 ] ? quarterHeights[ 2 ] : quarterHeights[ 3 ] );

        // shrink the font if the labels don't fit
        // into the requested width or height
        float newFontSizeW = metrics.font.getSize2D();
        float newFontSizeH = metrics.font.getSize2D();
        if( width != null && width.floatValue() < minWidth ) {
          doAgain = true;
          newFontSizeW *= width.floatValue() / minWidth;
        }
        if( height != null && height.floatValue() < minHeight ) {
          doAgain = true;
          newFontSizeH *= height.floatValue() / minHeight;
        }
        
        if( doAgain ) {
          // Scales by the tighter of the two ratios and rounds down. When that is not at least one
          // point below the current size, it drops one more point, so every pass shrinks the font:
          // 11.5 scaled to 11.3 becomes 10.
          float newFontSize = (float)Math.floor( newFontSizeW < newFontSizeH ? newFontSizeW : newFontSizeH );
          if( newFontSize + 1 > metrics.font.getSize2D() ) {
            newFontSize -= 1;
          }
          metrics.font = metrics.font.deriveFont( newFontSize );
        }

        // Only a font that fits reaches the layout. An unset side falls back to at least the other
        // side; with neither set, the minimum is padded by 4r across and 5r down.
        if( !doAgain ) {
          // is width defined
          if( width != null ) {
              
            // set w to width
            w = width.floatValue();
            
            // is height defined
            if( height == null )
              // no, height is at least the width
              h = w > minHeight ? w : minHeight;
            else
              // yes, set h to height
              h = height.floatValue();
          }
          else {
            // yes, set h to height
            if( height != null ) { 
              h = height.floatValue();
              // width is at least the height
              w = h > minWidth ? h : minWidth;
            }
            // neither given, pad the minimum size
            else {
              h = minHeight + ( 5f * r );
              w = minWidth + ( 4f * r );
            }
          }
          // The center sits past the left labels by half the slack, so extra width is split
          // evenly: minX 60, w 300 and minWidth 200 give centerX 110.
          metrics.centerX = minX + ( ( w - minWidth ) / 2 );
          metrics.centerY = minY + ( ( h - minHeight ) / 2 );

          // sort quarter lists by the magnitude of the center angle's cosine
          for( int i = 0;i < 4;i++ )
            Collections.sort( quarter[ i ], 
                              new PieSliceComparator() );
          // Sorting by descending |cos| puts labels nearest the horizontal first. In the radius
          // loop the first label therefore sees the whole quarter height still stacked beyond it,
          // and each later label sees one label fewer.
          float maxRx = w / 2;
          // The pie needs 2 * r * angleCoefficient[0][0] for the top ellipse plus r *
          // angleCoefficient[0][1] / 5 for the side depth. With coefficients 0.5 and 1.0 this
          // bound is h / 1.2.
          float maxRy = h / ( ( 2.0f * context.angleCoefficient[ 0 ][ 0 ] ) +
                              ( context.angleCoefficient[ 0 ][ 1 ] / 5.0f ) );
          // Half of the side depth per unit of r; the center is later raised by this amount.
          float relativePieDepth = context.angleCoefficient[ 0 ][ 1 ] / 10.0f;

          float spaceX, spaceY; // the amount of space left
          // find a lower bound of the radius
          for( int ind = 0;ind < 4;ind++ ) {
            switch( ind ) {
            case 0: spaceX =  w - metrics.centerX; spaceY = metrics.centerY; break;
            case 1: spaceX =  metrics.centerX; spaceY = metrics.centerY; break;
            case 2: spaceX =  metrics.centerX; spaceY = h - metrics.centerY; break;
            default: spaceX =  w - metrics.centerX; spaceY = h - metrics.centerY; break;
            }
      
            // each labelled slice of this quarter
            for( it = quarter[ ind ].iterator(); it.hasNext(); ) {
              PieSlice slice = (PieSlice) it.next();
              if( slice.text == null || slice.bounds == null )
                continue;
              
              // This is the radius at which this label's rim point still leaves room for the
              // labels stacked beyond it. It is the remaining vertical space divided by the
              // vertical drop per unit of r at this angle, plus half the depth.
              float maxRyForThis = (float)( ( spaceY - quarterHeights[ ind ] ) / ( ( context.angleCoefficient[ 0 ][ 0 ] 
                                                                                     * Math.abs( Math.sin( slice.centerAngle ) ) ) +
                                                                                   relativePieDepth ) );
              if( maxRyForThis < maxRy )
                maxRy = maxRyForThis;
              quarterHeights[ ind ] -= slice.bounds.getHeight();
              
              // The label extends outward from the rim by its width plus the offset, weighted by
              // |cos|, so near-vertical labels barely limit the horizontal radius.
              float maxRxForThis = (float) ( spaceX - 
                                             ( ( slice.bounds.getWidth() + metrics.offset ) * Math.abs( Math.cos( slice.centerAngle ) ) ) );
              
              if( maxRxForThis < maxRx )   
                maxRx = maxRxForThis;
            }
          }
                
          // make sure that the slices don't go over the top and 
          // bottom bounds of the pie
          // first bounds check the right side & left side
          if( w - metrics.centerX - ( strokeWidth / 2 ) < maxRx )
            maxRx = w - metrics.centerX - ( strokeWidth / 2 );
          // Both horizontal sides are checked because centerX need not be w / 2 when the left and
          // right labels differ in width.
          if( metrics.centerX - ( strokeWidth / 2 ) < maxRx )
            maxRx = metrics.centerX - ( strokeWidth / 2 );
          // check the top bound of the pie
          float maxRyForTop =  ( metrics.centerY - ( strokeWidth / 2 ) ) / ( context.angleCoefficient[ 0 ][ 0 ] + relativePieDepth );
          if( maxRyForTop < maxRy )
            maxRy = maxRyForTop;
          // check the bottom bound of the pie
          float maxRyForBottom = ( h - metrics.centerY - ( strokeWidth / 2 ) ) / ( context.angleCoefficient[ 0 ][ 0 ] + relativePieDepth );
          if( maxRyForBottom < maxRy )
            maxRy = maxRyForBottom;

          // set the final r
          metrics.r = ( maxRx < maxRy ) ? maxRx : maxRy;
          // Raising the center by half the depth centers the top face and the sides together in
          // the box.
          metrics.centerY -= ( relativePieDepth ) * metrics.r;

          // now place the labels
          float prevY = metrics.centerY;

          // first quadrant - above right side
          for( it = quarter[ 0 ].iterator(); it.hasNext(); ) {
            PieSlice slice = (PieSlice) it.next();
            if( slice.bounds == null )
              continue;
            
            slice.x = metrics.centerX + metrics.r * (float) Math.cos( slice.centerAngle ) +
              metrics.offset; 
            slice.y = metrics.centerY - (float) slice.bounds.getHeight() -
              ( metrics.r * (float)  Math.sin( slice.centerAngle ) * context.angleCoefficient[ 0 ][ 0 ] ); 
            
            // Upper labels stack upward from the center. A label whose bottom would fall below the
            // previous label's top is pushed up to touch it.
            if( slice.y + (float) slice.bounds.getHeight() > prevY )
              slice.y = prevY - (float) slice.bounds.getHeight(); 

            prevY = slice.y;
          }
          
          // first quadrant - above left side   
          prevY = metrics.centerY;
          for( it = quarter[ 1 ].iterator(); it.hasNext(); ) {
            PieSlice slice = (PieSlice) it.next();
            if( slice.bounds == null )
              continue;

            slice.x = metrics.centerX + metrics.r * (float) Math.cos( slice.centerAngle ) -
              (float) slice.bounds.getWidth() - metrics.offset; 
            slice.y = metrics.centerY - (float) slice.bounds.getHeight() -
              ( metrics.r * (float) Math.sin( slice.centerAngle ) * context.angleCoefficient[ 0 ][ 0 ] );  
            
            if( slice.y +  (float) slice.bounds.getHeight() > prevY )
              slice.y = prevY -  (float) slice.bounds.getHeight();
            
            prevY = slice.y;
          }
          
          // second quadrant-below the left side
          prevY = metrics.centerY;
          for( it = quarter[ 2 ].iterator(); it.hasNext(); ) {
            PieSlice slice = (PieSlice) it.next();
            if( slice.bounds == null )
              continue;
            
            slice.x = metrics.centerX + metrics.r * (float) Math.cos( slice.centerAngle ) -
              (float) slice.bounds.getWidth() - metrics.offset; 
            // Lower labels hang below the side wall, so they move down by the full depth 2 *
            // relativePieDepth * r. They stack downward, each starting no higher than the previous
            // label's bottom.
            slice.y = metrics.centerY - 
              ( metrics.r * (float) Math.sin( slice.centerAngle ) * context.angleCoefficient[ 0 ][ 0 ] ) + ( 2.0f * relativePieDepth * metrics.r );
            
            if( slice.y < prevY )
              slice.y = prevY; 
            
            prevY = slice.y +  (float) slice.bounds.getHeight();
          }
          
          // second quadrant-below the right side
          prevY = metrics.centerY;
          for( it = quarter[ 3 ].iterator(); it.hasNext(); ) {
            PieSlice slice = (PieSlice) it.next();
            if( slice.bounds == null )
              continue;
            
            slice.x = metrics.centerX + metrics.r * (float) Math.cos( slice.centerAngle ) + metrics.offset; 
            slice.y = metrics.centerY - ( metrics.r * (float) Math.sin( slice.centerAngle ) * context.angleCoefficient[ 0 ][ 0 ] ) + 
              ( 2.0f * relativePieDepth * metrics.r );
            
            if( slice.y <  prevY )
              slice.y = prevY; 
            
            prevY = slice.y + (float) slice.bounds.getHeight();
          }
                
          // reduce the radius by the stroke, a margin and the font
          metrics.r = metrics.r - ( strokeWidth / 2.0f ) - 1.0f;
          metrics.r -= metrics.font.getSize2D() / 5.0f;

          if( context.maxExplode > 0.0f )
            metrics.r /= 1.0f + context.maxExplode;

          // The layout is complete, so the loop ends here even though doAgain is already false.
          break;
        }
      }
      while( doAgain );
    } else {
      // is width defined
      if( width != null ) {
          
        // set w to width
        w = width.floatValue();
        
        // is height defined
        if( height == null )
          // no, height follows from the width and the isometric coefficients
          h = w * ( context.angleCoefficient[ 0 ][ 0 ] + context.angleCoefficient[ 0 ][ 1 ] / 10.0f );
        else
          // yes, set h to height
          h = height.floatValue();
      }
      else {
        // yes, set h to height
        if( height != null ) { 
          h = height.floatValue();
          // width follows from the height
          w = h / ( context.angleCoefficient[ 0 ][ 0 ] + context.angleCoefficient[ 0 ][ 1 ] / 10.0f );
        }
        // neither given, use a default width
        else {
          // With no size given the pie is 200 wide, and the height follows from w *
          // (angleCoefficient[0][0] + angleCoefficient[0][1] / 10). That is the ellipse height
          // plus the depth for r = w / 2.
          w = 200f;
          h = w * ( context.angleCoefficient[ 0 ][ 0 ] + context.angleCoefficient[ 0 ][ 1 ] / 10.0f );
        }
      }
      
      // The radius comes from the height budget, top ellipse 2 * r * [0][0] plus depth r * [0][1]
      // / 5, and is then capped at half the width.
      metrics.r = h / ( 2.0f * context.angleCoefficient[ 0 ][ 0 ] + context.angleCoefficient[ 0 ][ 1 ] / 5.0f );
      metrics.centerX = w / 2f;

      if( metrics.centerX < metrics.r )
        metrics.r = metrics.centerX;
      
      // Centers the top ellipse in the height left over after the side depth.
      metrics.centerY = ( h - ( metrics.r * context.angleCoefficient[ 0 ][ 1 ] / 5.0f ) ) / 2.0f;

      // reduce the radius by the stroke and a margin
      metrics.r = metrics.r - ( strokeWidth / 2.0f ) - 1.0f;
      
      if( context.maxExplode > 0.0f )
        metrics.r /= 1.0f + context.maxExplode;

      // compute the positions of the labels based on the radius determined prior
      for( it = metrics.slices.iterator(); it.hasNext(); ) {
        PieSlice slice = (PieSlice) it.next();

        if( slice == null || slice.text == null )
          continue;
        
        AffineTransform transform = new AffineTransform();
        FontRenderContext frcForBounds = new FontRenderContext( transform, false, false );
        slice.bounds = LabelRenderer.getTextBounds( slice.text, metrics.font, frcForBounds, 2 );
        // Inside labels are centered on the slice's mid angle at (explode + 0.5) * r, halfway out
        // along the exploded slice.
        slice.x = (float) (metrics.centerX + ( Math.cos( slice.centerAngle ) * metrics.r * ( slice.explode + 0.5 ) ) - ( slice.bounds.getWidth() / 2 ));
        slice.y = (float) (metrics.centerY - ( Math.sin( slice.centerAngle ) * context.angleCoefficient[ 0 ][ 0 ] * metrics.r * ( slice.explode + 0.5 ) ) - ( slice.bounds.getHeight() / 2 ));
      }
    }

    if( context.maxExplode > 100.0f )
      context.maxExplode = 100.0f;
    metrics.setWidth( w );
    metrics.setHeight( h );

    return metrics;
  }
  
  // drawSlice
  /*
    Draws a slice of the pie, moved outward by its explode amount.
  */
  protected static void
    drawSlice( ImageChart chart, 
               PieMetrics metrics,
               PieContext context,
               PieSlice slice, 
               Rectangle2D pieBounds ) {
    // get the graphics for drawing
    Graphics2D g = chart.getGraphics();
    
    // The explode shift follows the slice's mid angle. y is negated because screen y grows
    // downward, and it is scaled by the vertical ellipse ratio. The transform is restored
    // afterwards so the shift does not carry into later slices.
    float explosionDist = slice.explode * metrics.r;
    AffineTransform t = g.getTransform();
    if( slice.explode > 0 )
      g.translate( explosionDist * Math.cos( slice.centerAngle ), 
          -explosionDist * Math.sin( slice.centerAngle )
          * context.angleCoefficient[ 0 ][ 0 ] );
    // Arc2D takes degrees counterclockwise from three o'clock, so start and extent in turns are
    // multiplied by 360.
    Arc2D arc = new Arc2D.Float( pieBounds, 
                          360.0f * slice.start,
                          360.0f * slice.extent,
                          Arc2D.PIE );
    g.setPaint( slice.pointPaint );
    g.fill( arc );
    g.setPaint( slice.pointColor );
    g.draw( arc );

    g.setTransform( t );
  }

  // labelSlice
  /*
    Code that places a label relative to the slice and its information.
    Labels placed outside the pie get a leader line to the slice.
  */
  protected static void labelSlice
    ( ImageChart chart,
      PieSlice slice,
      PieMetrics metrics,
      PieContext context ) {
    // apply the alignment
    if( slice.text != null ) {
      int boundsAlignment = 15;
      int textAlignment = 15;
      Graphics2D g = chart.getGraphics();

      float x1, y1;
      float x2, y2;
      
      // draw the text, use the text's alignment hint
      switch( context.valueAlignment & 0xc0 ) {
      // For outside labels, x1, y1 is the rim point at the slice's mid angle, pushed out by the
      // explode fraction.
      case 128:
        // get the anchor point on the edge of the slice
        x1 = (float)( metrics.centerX + 
                      Math.cos( slice.centerAngle ) * ( 1.0f + slice.explode ) * metrics.r
                      );
        y1 = (float) ( metrics.centerY - 
                       ( Math.sin( slice.centerAngle ) * context.angleCoefficient[ 0 ][ 0 ] *
                         ( 1.0f + slice.explode ) * metrics.r ) );
        // the label end point, vertically centered on the label
        x2 = slice.x;
        y2 = (float) ( slice.y + 
                       ( slice.bounds.getHeight() / 2 ) );
        
        // adjust the placement of the anchor point
        // and the position of the text by quarter
        float angle = 
          (float) Math.IEEEremainder( slice.start + slice.extent / 2.0f, 1 );
        if( angle < 0 )
          angle += 1;
        // Gives the same quarter as quarterInd in createContext, derived again from start and
        // extent.
        int quarter = (int) ( angle * 4 );

        switch( quarter ) {
        case 0:
          textAlignment = 1;
          x2 -= 2.0f;
          break;
        case 1:
          textAlignment = 2;
          // Labels in quarters 1 and 2 lie left of the pie, so the leader line ends at their right
          // edge plus 2.
          x2 += ( slice.bounds.getWidth() + 2.0 );
          break;
        case 2:
          textAlignment = 2;
          x2 += ( slice.bounds.getWidth() + 2.0 );
          // Lower quarters start the leader at the bottom of the side wall, one depth of [0][1] /
          // 5 * r lower.
          y1 += context.angleCoefficient[ 0 ][ 1 ] / 5.0f * metrics.r;
          break;
        case 3:
          textAlignment = 1;
          x2 -= 2.0f;
          y1 += context.angleCoefficient[ 0 ][ 1 ] / 5.0f * metrics.r;
          break;
        }
        
        // The leader is drawn only with a visible value stroke, and only when anchor and label are
        // farther apart than the font size plus half the point stroke. It runs vertically from the
        // anchor, then horizontally to the label.
        if( RenderAttributes.getStrokeWidth( context.valueStroke ) > 0 ) {
          // the distance between the two points should be greater
          // than the font size plus half the point stroke width
          if( Math.sqrt( ( ( x1 - x2 ) * ( x1 - x2 ) ) + 
              ( ( y1 - y2 ) * ( y1 - y2 ) ) ) > 
              ( metrics.font.getSize2D() + 
                ( RenderAttributes.getStrokeWidth( context.pointStroke ) / 2f ) ) ) {
            g.setStroke( context.valueStroke );
            g.setPaint( slice.pointColor );
            Line2D line = new Line2D.Float( x1, y1, x1, y2 );
            g.draw( line );
            line = new Line2D.Float( x1, y2, x2, y2 );
            g.draw( line );
          }
        }
        break;
      default:
        textAlignment = 15;
        break;
      }

      // draw the label
      drawLabel( g, slice.valueColor, slice.valuePaint, 
                 metrics.font, slice.text, boundsAlignment, textAlignment,
                 (float) slice.bounds.getWidth(), (float) slice.bounds.getHeight(), 
                 0.0f, slice.x, slice.y, 
                 1.0f, 1.0f );
    }
  }

  // createMetrics
  /*
    Generates the metric information for the pie from the width and
    height of the chart attributes.
  */
  public ChartMetrics
    createMetrics( ChartContext chartContext, ChartAttributes attr )
    throws ChartException {
    return createMetrics( (PieContext) chartContext, 
                          attr.getWidth(), 
                          attr.getHeight() );
  }
  
  // createChart
  /*
    Code that creates the PieChart. Duties include creating the
    appropriate dimensions for the ImageChart, rendering slices into
    the chart and annotating the slices.
  */
  public Chart createChart( ChartContext chartContext,
                            ChartMetrics chartMetrics, 
                            ChartAttributes attr,
                            Chart chart )
    throws ChartException {
    
    // get the metric data
    PieContext context = (PieContext) chartContext;
    PieMetrics metrics = (PieMetrics) chartMetrics;
      
    // account for the background area's stroke
    Number width = new Float( metrics.getWidth() + ( 2.0f * context.areaStrokeWidth ) );
    // Adds back the back area stroke that createMetrics took off, so the chart gets the full size.
    Number height = new Float( metrics.getHeight() + ( 2.0f * context.areaStrokeWidth ) );

    // create the chart
    if( chart == null ) {
      // The attributes are resized only when a new chart is made; a chart passed in keeps its own
      // size.
      attr.setWidth( width, false );
      attr.setHeight( height, false );
      chart = super.createChart( attr );
    }

    if( chart instanceof ImageChart ) {
      // get the graphics for this page
      Graphics2D g = ((ImageChart) chart).getGraphics();
      g.setStroke( context.pointStroke );
      // The top face is an ellipse with horizontal radius r and vertical radius r * [0][0].
      float ry = metrics.r * context.angleCoefficient[ 0 ][ 0 ];
      Rectangle2D pieBounds = new Rectangle2D.Float ( metrics.centerX - metrics.r, 
                                                      metrics.centerY - ry, 
                                                      2 * metrics.r, 
                                                      2 * ry );

      // Side depth, the same r * [0][1] / 5 used in the metrics.
      float pieDepth = context.angleCoefficient[ 0 ][ 1 ] / 5 * metrics.r ;
      // the 3D "sides" of the pie will always be behind the top pie.  This list and sort
      // only handles sides.
      if( context.angleCoefficient[ 0 ][ 1 ] != 0 ) {
        // All side walls are drawn first, sorted back to front, so the top faces drawn next cover
        // them. A zero depth coefficient produces no sides.
        AffineTransform down =
           AffineTransform.getTranslateInstance( 0, pieDepth );
        List sides = new ArrayList();
        Iterator it = metrics.slices.iterator();
        for( ; it != null && it.hasNext(); ) {
          PieSlice slice = (PieSlice) it.next();
          sides.addAll( create3DSides( slice, pieBounds, down ) );
        }
        Collections.sort( sides, new Side3DComparator() );
        Iterator sideIt = sides.iterator();
        for( ; sideIt != null && sideIt.hasNext(); ) {
          Side3D side = (Side3D) sideIt.next();
          float explosionDist = side.slice.explode * metrics.r;
          AffineTransform t = g.getTransform();
          // Sides move with their exploded slice by the same shift as in drawSlice.
          if( side.slice.explode > 0 )
            g.translate( explosionDist * Math.cos( side.slice.centerAngle ),
                     -explosionDist * Math.sin( side.slice.centerAngle )
                     * context.angleCoefficient[ 0 ][ 0 ] );
          Iterator pathIt = side.paths.iterator();
          GeneralPath currPath;
          for( ; pathIt.hasNext(); ) {
            currPath = (GeneralPath) pathIt.next();
            g.setPaint( side.slice.pointPaint );
            g.fill( currPath );
            g.setPaint( side.slice.pointColor );
            g.draw( currPath );
          }
          g.setTransform( t );
        }
      }
      
      // draw the slices of the pie
      Iterator it = metrics.slices.iterator();
      while( it.hasNext() ) {
        PieSlice slice = (PieSlice) it.next();
        drawSlice( (ImageChart) chart, metrics, context, slice, pieBounds );
      }

      // now, label each of the slices of the pie
      it = metrics.slices.iterator();
      // Labels come last so they sit on top of every slice.
      while( it.hasNext() ) {
        PieSlice slice = (PieSlice) it.next();
        labelSlice( (ImageChart) chart, slice, metrics, context );
      }

      // cleanup the chart
      g.setClip( null );
      g.setTransform( I );
      ((ImageChart) chart).getPlotArea().setRect( ((ImageChart) chart).getBackArea() );
    }

    return chart;
  }

  // PieSliceComparator class
  /*
    Compare class used to order PieSlice objects by the descending
    magnitude of the cosine of their center angles.
  */
  class PieSliceComparator implements Comparator {
    // identity equality
    public boolean equals( Object obj ) {
      if( obj == this )
        return true;
      else
        return false;
    }

    // compare the center angles of the PieSlices provided
    public int compare( Object arg0, Object arg1 ) {
      PieSlice slice1 = (PieSlice) arg0;
      PieSlice slice2 = (PieSlice) arg1;      
      // (2 * start + extent) * PI is the mid angle in radians, with start and extent in turns.
      // Larger |cos| sorts first, so labels nearest the horizontal lead.
      double abscos1 = Math.abs( Math.cos( ( 2*slice1.start + slice1.extent ) * Math.PI ) );
      double abscos2 = Math.abs( Math.cos( ( 2*slice2.start + slice2.extent ) * Math.PI ) );

      if( abscos1 == abscos2 )
        return 0;
      else if( abscos1 < abscos2 )
        return 1;
      else
        return -1; 
    }
  }
 
  /*
    Class that wraps the data for PieMetrics
  */
  public class PieMetrics extends ChartMetrics {
    // public fields
    // constructor
    public PieMetrics( PieContext context  ) { super( 0f, 0f ); this.context = context; }

    // the context
    protected PieContext context;

    // font
    public Font font;
    public float centerX, centerY, r, offset;

    // list of slice value bounds maintained here for orientation of
    // slice labels.
    public List slices;

    // implementation
    
    // scale
    public void scale( float x_factor, float y_factor ) {
      super.scale( x_factor, y_factor );
      // Radius and offset use the smaller factor so the circle still fits in both directions;
      // factors 2 and 1.5 scale r by 1.5. Label positions scale about the moved center by the same
      // factor, while bound sizes take each axis's own factor.
      float r_factor = ( x_factor < y_factor ) ? x_factor : y_factor;
      float oldCenterX = this.centerX;
      float oldCenterY = this.centerY;
      // scale the PieMetrics fields
      this.centerX *= x_factor;
      this.centerY *= y_factor;
      this.r *= r_factor;
      this.offset *= r_factor;
      // scale the individual PieSlices
      if( this.slices != null ) {
        Iterator it = this.slices.iterator();
        while( it.hasNext() ) {
          PieSlice slice = (PieSlice) it.next();
          if( slice.bounds != null ) {
            float newX = centerX + ( (float) slice.bounds.getX() - oldCenterX ) * r_factor;
            float newY = centerY + ( (float) slice.bounds.getY() - oldCenterY ) * r_factor;
            slice.bounds.setRect( newX,
                                  newY,
                                  slice.bounds.getWidth() * x_factor,
                                  slice.bounds.getHeight() * y_factor );
          }
          slice.x = centerX + ( slice.x - oldCenterX ) * r_factor;
          slice.y = centerY + ( slice.y - oldCenterY ) * r_factor;
        }
      }
    }

    // scaleToSize
    public void scaleToSize( Number width, Number height ) {
      // A missing size keeps the current one. The layout is then rebuilt from the context,
      // starting again from its font, rather than stretched.
      if( width == null )
        width = new Float( getWidth() );
      if( height == null )
        height = new Float( getHeight() );

      // create a new PieMetrics, using the current PieContext(sans the
      // width and height)
      PieMetrics newMetrics = PieFactory.this.createMetrics( context, width, height );

      // set the fields in this one appropriately
      this.font = newMetrics.font;
      this.centerX = newMetrics.centerX;
      this.centerY = newMetrics.centerY;
      this.r = newMetrics.r;
      this.offset = newMetrics.offset;
      if( newMetrics.slices != null ) {
        this.slices = new ArrayList( newMetrics.slices.size() );
        Iterator it = newMetrics.slices.iterator();
        while( it.hasNext() )
          this.slices.add( it.next() );
      }
      this.setWidth( width.floatValue() );
      this.setHeight( height.floatValue() );
    }
  }

  /*
    Class that wraps the data for the slices of the Pie
  */
  class PieSlice {
    // number contained in the slice
    Number number;
    /**
     * Radians once createContext is done, while start and extent are fractions of a turn;
     * quarterInd is 0 to 3.
     */
    float centerAngle;
    int quarterInd;

    // start angle, extent
    float start, extent;
    
    // the label text
    String text;
    
    // place to compute the label bounds
    Rectangle2D bounds;
    
    // position of the label
    float x = -1, y = -1;

    // the explode amount as a fraction of the radius (0..1)
    float explode;

    // paints of the value (label) and of the point (data marker)
    Paint valueColor;
    Paint valuePaint;
    Paint pointColor;
    Paint pointPaint;

    // constructor
    PieSlice( Number number ) { this.number = number; }
  }

  class Side3DComparator implements Comparator {

    // identity equality
    public boolean equals( Object obj ) {
      if( obj == this )
        return true;
      else
        return false;
    }

    // compare the Side3Ds provided by drawing order
    public int compare( Object arg0, Object arg1 ) {
      // Pieces containing 90 degrees, the back of the ellipse, sort first, and pieces containing
      // 270 degrees, the front, sort last. The rest are ordered by their mid angle.
      Side3D side1 = (Side3D) arg0;
      Side3D side2 = (Side3D) arg1;
      // First cover cases involving 90 and 270 degrees
      // compare side1 to 90
      if( side1.angle.start <= 90 && side1.angle.stop >= 90 )
        return -1;
      //compare side2 to 90
      if( side2.angle.start <= 90 && side2.angle.stop >= 90 )
        return 1;
      //compare side1 to 270
      if( side1.angle.start <= 270 && side1.angle.stop >= 270 )
        return 1;
      //compare side2 to 270
      if( side2.angle.start <= 270 && side2.angle.stop >= 270 )
        return -1;

      // Mid angle in radians: (start + stop) / 2 degrees times PI / 180.
      double angle1 = (side1.angle.start + side1.angle.stop) / 360.0f * Math.PI;
      double angle2 = (side2.angle.start + side2.angle.stop) / 360.0f * Math.PI;
      
      double cos1 = Math.cos( angle1 );
      double cos2 = Math.cos( angle2 );
      double sin1 = Math.sin( angle1 );
      double sin2 = Math.sin( angle2 );

      // if both are on the same side make largest y win
      if( cos1 <= 0 && cos2 <= 0 || cos1 >= 0 && cos2 >= 0 ) {
        // On the same horizontal side, the piece further back, with larger sin, is drawn first.
        if( sin1 == sin2 )
          return 0;
        else if( sin1 > sin2 )
          return -1;
        else 
          return 1;
      }
      
      // make the largest x win
      if( cos1 > cos2 )
        return -1;
      else
        return 1;          
    }
  }

  class Angle {
    float start, stop;
    Angle( float start, float stop ){
      this.start = start;
      this.stop = stop;
    }
  }
  
  class Side3D {
    PieSlice slice;
    Angle angle;
    List paths;
  }

  // builds the 3D side paths of a slice, split at 180 degree bounds
  private List create3DSides( PieSlice slice, Rectangle2D pieBounds, AffineTransform down ) {
    if( slice == null || down == null )
      return null;
    List ret = new ArrayList();
    float from = slice.start * 360.0f;
    float extent = slice.extent * 360.0f;
    float to = from + extent; 
    Arc2D arc1, arc2;
    Line2D line1, line2;
    GeneralPath band = null;
    GeneralPath side2 = null;
    Point2D centerPoint = new Point2D.Double( pieBounds.getCenterX(), pieBounds.getCenterY() );
    List angles = new ArrayList(); // no segments bigger than 180 degrees
    Iterator it;
    // divide the slice into pieces 0-180, 180-360
    float prev = from;
    // Cuts the slice at every multiple of 180 degrees so each piece lies wholly in the back or the
    // front half. From 150 to 250 gives 150-180 and 180-250; from 0 to 180 gives only 0-180, since
    // to is not past the last bound.
    for( int i = (int)( from / 180 ); i < (int)( to / 180 ); i++ ) {
      float halfBound = (float) ( i + 1 ) * 180;
      angles.add( new Angle( prev, halfBound ) );
      prev = halfBound;
    }
    if( to > prev )
      angles.add( new Angle( prev, to ) );
    
    it = angles.iterator();
    float ext;
    Point2D endPoint = null;
    Point2D startPoint = null;
    Side3D side = null;
    
    if( it != null && it.hasNext() ) {
      Angle curr = (Angle) it.next();
      
      side = new Side3D();
      side.slice = slice;
      side.angle = curr;
      side.paths = new ArrayList();
      ret.add( side );

      ext = curr.stop - curr.start;
      arc1 = new Arc2D.Float( pieBounds, curr.start, ext, Arc2D.OPEN );
      arc2 = new Arc2D.Float( pieBounds, curr.stop, -ext, Arc2D.OPEN );
      // The outer wall: the top arc forward, then the same arc shifted down by the depth and
      // traced backward, closed into a band.
      band = new GeneralPath( arc1 );
      band.append( arc2.getPathIterator( down ), true ); 
      band.closePath();
      
      startPoint = arc1.getStartPoint();
      endPoint = arc1.getEndPoint();
    
      line1 = new Line2D.Float( centerPoint, startPoint );
      line2 = new Line2D.Float( startPoint, centerPoint );
      
      // The radial wall at the slice's start edge, from the center to the rim and back along the
      // shifted copy.
      side2 = new GeneralPath( line1 );
      side2.append( line2.getPathIterator( down ), true );
      side2.closePath();
      double sinStart = Math.sin( curr.start / 180.0f * Math.PI );
      double sinStop = Math.sin( curr.stop / 180.0f * Math.PI );
      // Paths are drawn in list order, so the later one covers the earlier; the order depends on
      // whether the start edge lies in the upper half.
      if( sinStart >= 0 ) {
        side.paths.add( band );
        side.paths.add( side2 );
      }
      else {
        side.paths.add( side2 );
        side.paths.add( band );
      }
    }
    // Middle and last pieces get only their band; the end wall is added once, below.
    while( it != null && it.hasNext() ) {
      Angle curr = (Angle) it.next();
      
      side = new Side3D();
      side.slice = slice;
      side.angle = curr;
      side.paths = new ArrayList();
      ret.add( side );

      ext = curr.stop - curr.start;
      arc1 = new Arc2D.Float( pieBounds, curr.start, ext, Arc2D.OPEN );
      arc2 = new Arc2D.Float( pieBounds, curr.stop, -ext, Arc2D.OPEN );
      band = new GeneralPath( arc1 );
      band.append( arc2.getPathIterator( down ), true ); 
      band.closePath();
      
      endPoint = arc1.getEndPoint();
      side.paths.add( band );
    }
    if( side != null ) {
      line1 = new Line2D.Float( centerPoint, endPoint );
      line2 = new Line2D.Float( endPoint, centerPoint );
      
      side2 = new GeneralPath( line1 );
      side2.append( line2.getPathIterator( down ), true );
      side2.closePath();

        try {
          // The end wall joins the last piece. It goes last when its end point is left of the
          // center; otherwise it goes at index 1 when the end point is above the center, or first
          // when it is below.
          if( endPoint.getX() < centerPoint.getX() ) {
            side.paths.add( side2 );
          }
          else {
          if( endPoint.getY() < centerPoint.getY() )
            side.paths.add( 1, side2 );
          else
            side.paths.add( 0, side2 );
          }
        }
        catch( ArrayIndexOutOfBoundsException aioobe ) {
          aioobe.printStackTrace();
        }
    }
    
    return ret;
  }
}
