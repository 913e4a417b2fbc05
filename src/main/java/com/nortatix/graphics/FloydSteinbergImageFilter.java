/*
 * Reduces an image to an octree palette with Floyd-Steinberg error diffusion, as an
 * RGBImageFilter. The constructor builds the OctreeColorReducer from the image and the color
 * limit, then ditherImage computes every output pixel ahead of time into ditheredRGBArray.
 * filterRGB later only looks values up by position. Rows are scanned in serpentine order, and each
 * pixel's rounding error is pushed to neighbors that have not yet been visited.
 */
package com.nortatix.graphics;

import java.awt.image.ColorModel;
import java.awt.image.RGBImageFilter;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/**
 * Implements Floyd-Steinberg image dithering.
 */


public class FloydSteinbergImageFilter extends RGBImageFilter {

    protected OctreeColorReducer M_octree;	
    /**
     * Indexed [x][y] and filled once by the constructor.
     */
    private int[][] ditheredRGBArray = null;
    
    public FloydSteinbergImageFilter(RenderedImage image, int maxNumOfColors) {
	 canFilterIndexColorModel = true;
	 M_octree = new OctreeColorReducer(maxNumOfColors, image);
	 ditherImage(image);
	}

    /**
     * The rgb argument is ignored. Any position outside the precomputed array is logged and yields
     * 0.
     */
    public int filterRGB(int x, int y, int rgb) {
	try {
	    return ditheredRGBArray[x][y];
	} catch (Exception e) {
	    System.err.println("warning index out of bounds !"+e);
	    e.printStackTrace();
	    return 0;
	}
	
    }
  
    /**
     * Converts every pixel through the image's color model to a packed ARGB int, indexed [x][y].
     */
    protected int[][] prepareRGBArray(RenderedImage image) {
      Raster raster = image.getData();
      ColorModel cm = image.getColorModel();
      int width = raster.getWidth();
      int height = raster.getHeight();
      int[][] returnArray = new int[width][height];
      
      for (int y = 0; y < height; y++) {
	 for (int x = 0; x < width; x++) {
	     returnArray[x][y] = 
		 cm.getRGB(
		     raster.getDataElements(x, y, null));
	 }
      }
      return returnArray;
    }

    public int[][] getAllRGBValues() {
	return ditheredRGBArray;
    }

    protected void ditherImage(RenderedImage image) {
	int width = image.getWidth();
	int height = image.getHeight();
	int[][] originalRGBArray = prepareRGBArray(image);
	
	ditheredRGBArray = new int[width][height];

	
	
        // The planes have a one-cell border, so pixel (x,y) sits at (x+1,y+1) and the neighbors at
        // i±1 and j+1 stay inside.
        double redErrorPlane[][] = new double[width + 2][height + 2];
	double greenErrorPlane[][] = new double[width + 2][height + 2];
	double blueErrorPlane[][] = new double[width + 2][height + 2];


	int cd = 1;
	// j and i are 1-based plane indices. Odd j runs left to right with cd=1, and even j runs right
	// to left with cd=-1, so forward neighbors lie in the scan direction. For example, with width
	// 3, row j=2 visits i=3,2,1.
	for (int j = 1; j < height+1; j++)  {
	    for (int iTemp = 1; iTemp < width+1; iTemp++)  {
	        int i = 0;
		if (j % 2 == 0)  {
		    i = ((width+1) - iTemp); //backwards row
  		    cd = -1;
		}
		else {
		    i = iTemp; //normal row
 		    cd = 1;
		}
		int originalColor = originalRGBArray[i-1][j-1];
	        // The alpha byte is replaced by 0xC8. Only the RGB channels are dithered.
	        originalColor = (originalColor & 0x00FFFFFF)|0xC8000000;
		
		// The int casts truncate the accumulated errors toward zero before they are added and
		// clamped.
		int currentColor = 
		    addRGBErrors(originalColor, 
				 (int)redErrorPlane[i][j], 
				 (int)greenErrorPlane[i][j], 
				 (int)blueErrorPlane[i][j]);
		
		int destinationColor = findNearestColor(currentColor);
		// The 0xC8 alpha of originalColor is ORed onto the palette color.
		destinationColor = (~0x00FFFFFF & originalColor ) | destinationColor;
	
		ditheredRGBArray[i-1][j-1] = destinationColor;	
 
	        double redError = 0.0;
		double greenError = 0.0;
		double blueError = 0.0;
				
		// Error is measured against the error-adjusted value, not the pixel's original one. The
		// weights 7, 3, 5 and 1 add up to 16, so the whole error is spread.
		if (currentColor != destinationColor)  {
		    redError = redError(currentColor, destinationColor);
		    greenError = greenError(currentColor, destinationColor);
		    blueError = blueError(currentColor, destinationColor);
		}

		// For example, a red error of 16 gives 7 to the next pixel in the row, 3 to the pixel
		// diagonally behind on the next row, 5 to the one below and 1 to the one diagonally ahead.
		redErrorPlane[i+cd][j] += 7.0/16.0 * redError;
		greenErrorPlane[i+cd][j] += 7.0/16.0 * greenError;
		blueErrorPlane[i+cd][j] += 7.0/16.0 * blueError;
		
		redErrorPlane[i-cd][j+1] += 3.0/16.0 * redError;
		greenErrorPlane[i-cd][j+1] += 3.0/16.0 * greenError;
		blueErrorPlane[i-cd][j+1] += 3.0/16.0 * blueError;
		
		redErrorPlane[i][j+1] += 5.0/16.0 * redError;
		greenErrorPlane[i][j+1] += 5.0/16.0 * greenError;
		blueErrorPlane[i][j+1] += 5.0/16.0 * blueError;

		redErrorPlane[i+cd][j+1] += 1.0/16.0 * redError;
		greenErrorPlane[i+cd][j+1] += 1.0/16.0 * greenError;
		blueErrorPlane[i+cd][j+1] += 1.0/16.0 * blueError;
	    }
	}		
    }


    /**
     * Returns first minus second for the red byte, in the range -255 to 255. greenError and
     * blueError work the same way on their bytes.
     */
    protected int redError(int firstRGB, int secondRGB)  {
	int error = 0;
	int first = (firstRGB >>16) & 0xFF;
	int second = (secondRGB >>16) & 0xFF;
	error = first - second;
	return error;
    }
    
    protected int greenError(int firstRGB, int secondRGB)  {
	int error = 0;
	int first = (firstRGB >>8) & 0xFF;
	int second = (secondRGB >>8) & 0xFF;
	error =   first - second;
	return error;
    }


    protected int blueError(int firstRGB, int secondRGB)  {
	int error = 0;
	int first = firstRGB & 0xFF;
	int second = secondRGB & 0xFF;
	error =  first - second;
	return error;
    }

    /**
     * Each channel is offset by its error and clamped to 0-255, and the alpha byte of originalRGB
     * is kept. For example, red 250 with an error of 12 clamps to 255.
     */
    protected int addRGBErrors(int originalRGB,  //with the alpha part
			       int redError, 
			       int greenError, 
			       int blueError)  {
	int returnColor = 0;
       
	int originalRed = (originalRGB >>16) & 0xFF;
	int originalGreen = (originalRGB >>8) & 0xFF;
        int originalBlue = originalRGB & 0xFF;
	
	int summedRed = redError + originalRed;
	int summedGreen = greenError + originalGreen;
	int summedBlue = blueError + originalBlue;
	
	if (summedRed < 0) summedRed = 0;
	if (summedRed > 255) summedRed = 255; 
	if (summedGreen < 0) summedGreen = 0;
	if (summedGreen > 255) summedGreen = 255; 
	if (summedBlue < 0) summedBlue = 0;
	if (summedBlue > 255) summedBlue = 255; 
	    
	  
	int tempRGB = originalRGB & 0xFF000000;
    
	// + binds tighter than |, but the shifted channels occupy separate bytes, so their sum equals
	// their bitwise OR.
	returnColor = tempRGB | (summedRed << 16) + (summedGreen << 8) + summedBlue;
	
	
	return returnColor;
        
    }
   


    /**
     * Picks the palette entry with the smallest squared RGB distance, and a tie keeps the earliest
     * index. For (10,10,10), entries (0,0,0) and (20,20,20) both score 300, so the first wins. The
     * palette is fetched on every call, and an empty palette makes the final index access throw.
     */
    protected int findNearestColor(int currentColor)  {
	int[] octreeColors = M_octree.getColorsFromTree();
	int red =  (currentColor>>16) & 0xFF ;
	int green =  (currentColor>>8) & 0xFF;
	int blue =  currentColor & 0xFF;
	boolean isFirst = true;
	
	long sumError = 0;
	long smallestError = 0;
	
	int bestIndex = 0;
	for(int i=0; i<octreeColors.length; i++) {
	    sumError = 0;
	    int tempColor = octreeColors[i];
	    
	    
	    int tempRed = (tempColor >> 16) & 0xFF;
	    int tempGreen = (tempColor >> 8) & 0xFF;
	    int tempBlue = tempColor & 0xFF;
	   
	    sumError += (tempRed-red) * (tempRed-red);
	    sumError += (tempGreen-green) * (tempGreen-green);
	    sumError += (tempBlue-blue) * (tempBlue-blue);
	   
     
	    if (isFirst) {
		smallestError = sumError;
		bestIndex=0;
		isFirst = false;
	    }
	    else {
		if (sumError < smallestError) {
		    smallestError = sumError;
		    bestIndex = i;
		}
	    }
	}
	return octreeColors[bestIndex]; 
    }

}
