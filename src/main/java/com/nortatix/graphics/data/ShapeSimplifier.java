package com.nortatix.graphics.data;

import com.nortatix.data.InvalidDataException;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/*****************************************************************************
 * <p>The ShapeSimplifier simplifies shapes by grouping points in a grid
 * of given cell dimensions.
 ****************************************************************************/
public class ShapeSimplifier
{
	//Data.
	protected Map M_shapes;
	/**
	 * Maps each cell's Coords to the averaged GridPoint of all endpoints falling in it, across
	 * every shape added.
	 */
	protected Map M_grid;
	protected float M_gridWidth;
	protected float M_gridHeight;
	protected AffineTransform M_transform;

	/**
	 * Grid sizes are in transformed units. af may be null to keep shapes as given.
	 */
	public ShapeSimplifier( float gridWidth, float gridHeight, AffineTransform af )
	{
		M_gridWidth = gridWidth;
		M_gridHeight = gridHeight;
		M_shapes = new HashMap();
		M_grid = new HashMap();
		M_transform = af;
	}

	/**
	 * Process a shape, store the modified shape.
	 * @param shape Shape to be processed
	 * @param id String Id of shape to be processed
	 */
	public void addShape( String id, Shape shape )
	{
		// The transform comes first, so both the grid and the stored shape are in transformed
		// coordinates.
		if( M_transform != null )
			shape = M_transform.createTransformedShape( shape );
		float[] coords = new float[ 6 ];
		PathIterator iter = shape.getPathIterator( null );
		while( !iter.isDone() )
		{
			int type = iter.currentSegment( coords );
			float valX = Float.NaN, valY = Float.NaN;
			// Only segment endpoints enter the grid, not curve control points. SEG_CLOSE carries
			// no point and stays NaN.
			switch( type )
			{
				case PathIterator.SEG_LINETO :
				case PathIterator.SEG_MOVETO :
					valX = coords[ 0 ];
					valY = coords[ 1 ];
					break;
				case PathIterator.SEG_QUADTO :
					valX = coords[ 2 ];
					valY = coords[ 3 ];
					break;
				case PathIterator.SEG_CUBICTO :
					valX = coords[ 4 ];
					valY = coords[ 5 ];
					break;
				default :
					break;
			}
			if( !( Float.isNaN( valX ) || Float.isNaN( valY ) ) )
			{
				// The cast truncates toward zero. With width 10, x = -7 and x = 7 both fall in
				// column 0, which spans -10 to 10.
				Coords cc = new Coords( ( ( int )( valX / M_gridWidth ) ), ( ( int )( valY / M_gridHeight ) ) );
				GridPoint point = ( GridPoint )M_grid.get( cc );
				if( point == null )
					point = new GridPoint( valX, valY );
				else
					point.addPoint( valX, valY );
				M_grid.put( cc, point );
			}
			iter.next();
		}
		// A repeated id replaces the stored shape, while the earlier shape's points stay in the
		// grid.
		M_shapes.put( id, shape );
	}

	/**
	 * Returns path of a shape converted to an XML path.
	 * Converted shape is returned as the string value of an attribute's
	 * path property.
	 * @param id String Shape id
	 * @return Returns converted shape path or null if the shape id is invalid
	 * or the shape is too small.
	 */
	public String getConvertedPath( String id )
	{
		Shape shape = ( Shape )M_shapes.get( id );
		if( shape == null )
			return( null );
		String retPath = "";
		float[] coords = new float[ 6 ];
		int pointCnt = 0;
		Coords currCoords = null;
		Coords prevCoords = null;
		// Each endpoint is replaced by its cell's averaged point, while control points are written
		// unchanged. A segment ending in the same cell as the previous one is dropped, MOVETO
		// included. Commands are joined without separators, e.g. M2.0 3.0L12.0 3.0z.
		PathIterator iter = shape.getPathIterator( null );
		while( !iter.isDone() )
		{
			int type = iter.currentSegment( coords );
			float valX = Float.NaN, valY = Float.NaN;
			GridPoint point = null;
			switch( type )
			{
				case PathIterator.SEG_CLOSE :
					// The close is written only after at least one point, so a path never starts
					// with z.
					if( pointCnt > 0 )
						retPath = retPath + "z";
					break;
				case PathIterator.SEG_CUBICTO :
					currCoords = new Coords( ( ( int )( coords[ 4 ] / M_gridWidth ) ), ( ( int )( coords[ 5 ] / M_gridHeight ) ) );
					point = ( GridPoint )M_grid.get( currCoords );
					if( ( point != null ) && ( prevCoords == null || !currCoords.equals( prevCoords ) ) )
					{
						pointCnt++;
						retPath = retPath + "C" + coords[ 0 ] + " " + coords[ 1 ] + " " + coords[ 2 ] + " " + coords[ 3 ] + " " + point.x + " " + point.y;
					}
					break;
				case PathIterator.SEG_LINETO :
					currCoords = new Coords( ( ( int )( coords[ 0 ] / M_gridWidth ) ), ( ( int )( coords[ 1 ] / M_gridHeight ) ) );
					point = ( GridPoint )M_grid.get( currCoords );
					if( ( point != null ) && ( prevCoords == null || !currCoords.equals( prevCoords ) ) )
					{
						pointCnt++;
						retPath = retPath + "L" + point.x + " " + point.y;
					}
					break;
				case PathIterator.SEG_MOVETO :
					currCoords = new Coords( ( ( int )( coords[ 0 ] / M_gridWidth ) ), ( ( int )( coords[ 1 ] / M_gridHeight ) ) );
					point = ( GridPoint )M_grid.get( currCoords );
					if( ( point != null ) && ( prevCoords == null || !currCoords.equals( prevCoords ) ) )
					{
						retPath = retPath + "M" + point.x + " " + point.y;
						pointCnt++;
					}
					break;
				case PathIterator.SEG_QUADTO :
					currCoords = new Coords( ( ( int )( coords[ 2 ] / M_gridWidth ) ), ( ( int )( coords[ 3 ] / M_gridHeight ) ) );
					point = ( GridPoint )M_grid.get( currCoords );
					if( ( point != null ) && ( prevCoords == null || !currCoords.equals( prevCoords ) ) )
					{
						pointCnt++;
						retPath = retPath + "Q" + coords[ 0 ] + " " + coords[ 1 ] + " " + point.x + " " + point.y;
					}
					break;
				default :
					break;
			}//end switch
			// Updated after every segment, so a close keeps the last endpoint cell for the next
			// comparison.
			prevCoords = currCoords;
			iter.next();
		}//end while !iter.isDone()
		// A shape with no emitted point gives null, and getSimplifiedShapes leaves it out.
		if( pointCnt > 0 )
			return( retPath );
		else
			return( null );
	}//end ShapeSimplifer:getConvertedPath

	/**
	 * Returns a set of shapes converted to XML path format.
	 * @return Returns a Properties object which contains properties of 
	 * shape Id-converted shape path tuples.
	 */
	public Properties getSimplifiedShapes()
	{
		Properties result = new Properties();
		Iterator it = M_shapes.keySet().iterator();
		while( it.hasNext() )
		{
			String id = ( String )it.next();
			String path = getConvertedPath( id );
			if( path != null )
				result.setProperty( id, path );
		}
		return( result );
	}

	/**
	 * @param namespace Name of shape namespace. Must have a shape file with 
	 * this namespace name. By convention shape file name must be 
	 * <namespace>_shapes.properties. The form of this file must be
	 * shape Id=<valid XML path>.
	 * For example:
	 *  leaf=M-100 200 l-20 100z
	 * @param outfile Name of properties file to hold converted shapes.
	 * @param grid Grid cell height and width. Two values required.
	 * These dimensions determine the size of shape points which will be kept
	 * during conversion.
	 * @param matrix Transform matrix. Six parameters required. These parameters
	 * are applied on shapes prior to simplification. Can be used to scale
	 * or translate shapes.
	 * For example, to scale a shape with width = 240, height = 200, set 
	 * parameters to 0.2, 0, 0, 0.2, 0, 0.
 */
	public static void main( String[] args )
	{
		// Arguments are namespace, output file, grid width, grid height, then up to six matrix
		// values. Only the input file's property names are used; each shape is fetched through
		// ShapeType.getShapeById.
		String namespace = args[ 0 ];
		String outfile = args[ 1 ];
		String filename = namespace + "_shapes.properties";
		try
		{
			float gridW = Float.parseFloat( args[ 2 ] );
			float gridH = Float.parseFloat( args[ 3 ] );
			AffineTransform af = null;
			if( args.length > 4 )
			{
				// A missing or unparsable value stays 0. The order is m00 m10 m01 m11 m02 m12 as
				// in AffineTransform, so 0.2 0 0 0.2 0 0 scales by 0.2.
				double[] mtrx = new double[ 6 ];
				for( int ix = 0; ix < mtrx.length; ix++ )
				{
					mtrx[ ix ] = 0;
					int ind = 4 + ix;
					if( args.length > ind )
					{
						try
						{
							mtrx[ ix ] = Double.parseDouble( args[ 4 + ix ] );
						}
						catch( Exception nfe1 )
						{
							System.err.println( "Ivalid matrix value: " + args[ 4 + ix ] );
						}
					}
				}
				af = new AffineTransform( mtrx[ 0 ], mtrx[ 1 ], mtrx[ 2 ], mtrx[ 3 ], mtrx[ 4 ], mtrx[ 5 ] );
			}
			ShapeSimplifier simplifier = new ShapeSimplifier( gridW, gridH, af );
			Properties prop = new Properties();
			FileInputStream in = new FileInputStream( filename );
			try
			{
				prop.load( in );
			}
			finally
			{
				in.close();
			}
			Enumeration enumeration = prop.propertyNames();
			while( enumeration.hasMoreElements() )
			{
				String propName = ( String )enumeration.nextElement();
				simplifier.addShape( propName, ShapeType.getShapeById( namespace, propName ) );
			}
			Properties result = simplifier.getSimplifiedShapes();
			FileOutputStream out = new FileOutputStream( outfile );
			try
			{
				result.store( out, null );
			}
			finally
			{
				out.close();
			}
		}
		catch( IOException ioe )
		{
			System.err.println( ioe. getMessage() );
		}
		catch( InvalidDataException ide )
		{
			ide.printStackTrace();
		}
	}//end ShapeSimplifier:main

	protected class GridPoint
	{
		float x;
		float y;
		int cnt = 1;

		public GridPoint( float x, float y )
		{
			this.x = x;
			this.y = y;
		}

		/**
		 * Running mean, where the old mean is weighted by cnt. From (1,1), adding (3,5) gives
		 * (2,3), then adding (5,0) gives (3,2).
		 */
		public void addPoint( float x, float y )
		{
			float tmpX = cnt * this.x + x;
			float tmpY = cnt * this.y + y;
			cnt++;
			this.x = tmpX / cnt;
			this.y = tmpY / cnt;
		}

		public String toString()
		{
			return( "(" + x + "," + y + ")" );
		}
	}

	/**
	 * A cell index pair, (int)(x / gridWidth) and (int)(y / gridHeight), used as the M_grid key.
	 */
	protected class Coords
	{
		int x;
		int y;

		public Coords( int x, int y )
		{
			this.x = x;
			this.y = y;
		}//end Coords constructor

		public String toString()
		{
			return( "(" + x + "," + y + ")" );
		}

		public boolean equals( Object obj )
		{
			if( obj instanceof Coords )
			{
				Coords c = ( Coords )obj;
				return( x == c.x && y == c.y );
			}
			return( false );
		}//end Coords:equals

		/**
		 * Equal cells give equal hashes, as the HashMap lookups in M_grid require.
		 */
		public int hashCode()
		{
			return( x * y );
		}//end Coords:hashCode
	}//end class Coords
}
