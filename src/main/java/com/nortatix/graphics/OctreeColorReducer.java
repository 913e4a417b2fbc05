package com.nortatix.graphics;

import com.nortatix.core.NotFoundException;

import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;

/**
 * A general class of image processing filters for reducing a number of colors in the input image using 
 * the palette control technique Octree Quantization.
 * <p>This general concept of palette control allows particular filters to combine color 
 * reduction with any color specific image processing, for example, in color correction and color scaling routines.
 * 
 */
public class OctreeColorReducer extends DynamicColorReducer
{
	// Instance variables:
	protected ColorTree M_tree;
	
	/**
	 * @param maxColors maximum colors allowed after reduction.
	 */
	public OctreeColorReducer(int maxColors)
	{
		M_tree = new ColorTree(maxColors);	
	}

	/**
	 * @param maxColors maximum colors allowed after reduction.
	 * @param colorMask mask of input image bits.
	 */
	public OctreeColorReducer(int maxColors, int colorMask)
	{
		super(colorMask);
		M_tree = new ColorTree(maxColors);	
	}

	/**
	 * @param maxColors maximum colors allowed after reduction.
	 * @param image initial image. The vast reductions are performed when generating color palette or building the tree.
	 */
	public OctreeColorReducer(int maxColors, RenderedImage image)
	{
		// A mask of -1 keeps every bit of each added pixel.
		this(maxColors, -1, image);	
	}
	
	/**
	 * @param maxColors maximum colors allowed after reduction.
	 * @param colorMask mask of input image bits.
	 * @param image initial image. The vast reductions are performed when generating color palette or building the tree.
	 */
	public OctreeColorReducer(int maxColors, int colorMask, RenderedImage image)
	{
		this(maxColors, colorMask);
		addColors(image);
	}
	
	/* (non-Javadoc)
	 * @see com.nortatix.graphics.DynamicColorReducer#getColor(int)
	 */
	public int getColor(int argb)
	{
		return M_tree.getColor(argb);
	}
	
	/**
	 * Get an index to the palette for a specified ARGB color.<br>
	 * <b>Note:</b><br>
	 * The palette must have been generated before invoking this method.
	 * @param argb is color.
	 * @return Index in palette. 
	 * @see com.nortatix.graphics.DynamicColorReducer#addColor(int)
	 */
	public int getIndex(int argb)
	{
		return M_tree.getIndex(argb);
	}
	
	public int[] getColorsFromTree()
	{
		return M_tree.getColors();
	}
	
	/* (non-Javadoc)
	 * @see com.nortatix.graphics.DynamicColorReducer#getPalette()
	 */
	public IndexColorModel getPalette()
	{
		int []palette = M_tree.getColors(); 
		// The transparent entry is placed right after the leaf colours, as getColors appends it.
		int transparent = M_tree.M_transparent ? M_tree.M_leafCount : -1;
		int colors = getColorCount();
		
		// Depth follows the array length, which is M_maxColors rather than the colours used, e.g.
		// 16 gives 4 bits.
		int bits;
		if(palette.length<=2)
			bits = 1;
		else if(palette.length<=4)
			bits = 2;
		else if(palette.length<=16)
			bits = 4;
		else if(palette.length<=256)
			bits = 8;
		else 
			bits = 16;
		
		// The transparent entry is value 0 with a zero alpha byte, so hasalpha marks it and the
		// trans index stays -1.
		return new IndexColorModel(bits, colors, palette, 0, (transparent!=-1), -1, DataBuffer.TYPE_BYTE);
	}
	
	public void addColor(int argb)
	{
		M_tree.addColor(argb & M_colorMask);
	}
	
	/* (non-Javadoc)
	 * @see com.nortatix.graphics.DynamicColorReducer#getColorCount()
	 */
	public int getColorCount()
	{
		// Transparency takes one palette slot of its own.
		return M_tree.M_leafCount + (M_tree.M_transparent ? 1 : 0);
	}
	
	protected class ColorTree
	{
		/** Semi-transparent colors, for which aplha <b>c.getAlpha()</b> is lower than this constant, are considered transparent */
		public static final int ALPHA_THRESHOLD = 0x80;
		public static final int MAX_DEPTH = 8;

		protected int M_leafCount = 0;
		protected int M_maxColors;
		/** Reducible nodes organized into linked lists by depth; each array entry points to the most recently
		 * added reducible node at that depth.
		 */ 
		protected ColorNode[] M_nodesAtDepth = new ColorNode[MAX_DEPTH];  
		protected ColorNode M_root;
		protected boolean M_transparent;
		
		protected ColorTree(int maxColors)
		{
			M_maxColors = maxColors;
			// The root is a branch with depth -1, so it never joins a reducible list.
			M_root = new ColorNode(0, 0, 0, false, -1, M_nodesAtDepth); 
		}

		protected void addColor(int argb)
		{
			// 0xFF000000 is certainly higher than ALPHA_THRESHOLD, so consider it non-transparent  
			if((argb >>> 24) < ALPHA_THRESHOLD)
			{
				// Pixels with alpha below 0x80 add no leaf, only the single transparent slot.
				M_transparent = true; 
			} else
			{
				int r = (argb>>16) & 0xFF;
				int g = (argb>>8) & 0xFF;    
				int b = (argb) & 0xFF;
				
				M_leafCount += M_root.addColor(r, g, b, 0, M_nodesAtDepth);
			}
			
			try
			{
				// A merge may remove no leaf (a node with one child), so this loops. If nothing
				// can be reduced, the exception ends the loop with the count still over the limit.
				while(getColorCount()>M_maxColors)
				{
					reduce();
				}
			}
			catch(NotFoundException nfe)
			{
				System.err.println("OctreeColorReducer:Warning:Internal inconsistency:Unable to reduce the color tree:"+nfe.getMessage());
			}
		}
		
		protected int[] getColors()
		{
			// Sized to M_maxColors, so the count must not exceed it; unused tail entries stay 0.
			// This also assigns leaf palette indices, so it must run before getIndex.
			int[] palette = new int[M_maxColors]; 
			int ind = M_root.fillPalette(palette, 0);
			
			if(M_transparent) palette[ind++] = 0;

			return palette;
		}
		
		protected int getColor(int argb)
		{
			int r, g, b;

			if((argb >>> 24) < ALPHA_THRESHOLD)
			{
				System.err.println("Fully transparent");
				System.err.println("argb >>>24="+(argb >>> 24)); 
				// Transparent
				return 0;
			}
			else
			{
				r = (argb>>16) & 0xFF;
				g = (argb>>8) & 0xFF;    
				b = (argb) & 0xFF;
			}

			return M_root.getColor(r, g, b, 0);
		}
		
		protected int getIndex(int argb)
		{
			int r, g, b;

			// Low alpha maps to the transparent slot only if transparent pixels were added;
			// otherwise it falls through to a leaf.
			if(((argb >>> 24) < ALPHA_THRESHOLD) && M_transparent)
			{
				// Transparent
				return M_leafCount;
			}
			else
			{
				r = (argb>>16) & 0xFF;
				g = (argb>>8) & 0xFF;    
				b = (argb) & 0xFF;
			}

			return M_root.getIndex(r, g, b, 0);
		}
		
		protected void reduce() throws NotFoundException
		{
			float r = 0, g = 0, b = 0;
			
			// Obtain last added reducible node from the deepest level available
			int depth=MAX_DEPTH-1;
			// Finds the deepest non-empty list; depth 0 is read even when empty, giving null.
			for(; depth>0 && M_nodesAtDepth[depth]==null; depth--);
			ColorNode node = M_nodesAtDepth[depth];
				
			// It's not simple if all reducible nodes (that are parents of the leaf nodes) are reduced and the leaf nodes
			// are still in excess. So try to reduce the leaf nodes though that may not preserve color distribution.
			if(node==null)
			{
				// No reducible nodes -> its descendants are only leafs. So, to reduce the tree we merge one of the 
				// descendant child nodes into its parent.
				
				// Search for the child with the smallest count to merge into the sibling its colours fall to
				int minCount = 0;
				// Every branch below the root joins a list when created and is turned into a leaf
				// when taken off, so with all lists empty the root's children are leaves. The one
				// with the smallest count is folded into the average of the sibling that getChild picks for it.
				int minChild = -1;
				for(int i=0; i<8; i++)
				{
					ColorNode child = M_root.M_children[i]; 
					if(M_root.M_children[i]!=null)
					{
						if((minChild<0) || (minCount>child.M_count))
						{
							minCount = child.M_count;
							minChild = i;
						}
					}
				}

				if(minChild<0) throw new NotFoundException("OctreeColorReducer:reduce:Can't reduce an empty tree");
				ColorNode child = M_root.M_children[minChild];
				
				M_root.M_children[minChild] = null;
				ColorNode into;
				try
				{
					// The sibling that colours of the removed child are looked up in from now on
					into = M_root.getChild((int)child.M_avgRed, (int)child.M_avgGreen, (int)child.M_avgBlue, 0);
				}
				catch(IllegalStateException ise)
				{
					M_root.M_children[minChild] = child;
					throw new NotFoundException("OctreeColorReducer:reduce:Can't reduce a single color");
				}
				
				int count = into.M_count + child.M_count;
				into.M_avgRed = (into.M_avgRed*into.M_count+child.M_avgRed*child.M_count)/count;
				into.M_avgGreen = (into.M_avgGreen*into.M_count+child.M_avgGreen*child.M_count)/count;
				into.M_avgBlue = (into.M_avgBlue*into.M_count+child.M_avgBlue*child.M_count)/count;
				into.M_count = count;
				
				M_leafCount--;
			} else
			{
				// Unlink first, so this node is never reduced twice.
				M_nodesAtDepth[depth] = node.M_next;
				
				// Merge children leaves into this node
				int reduced = -1;
				for(int i=0; i<8; i++)
				{
					ColorNode child = node.M_children[i];

					if(child!=null)
					{
						r += child.M_avgRed * child.M_count;
						g += child.M_avgGreen * child.M_count;
						b += child.M_avgBlue * child.M_count;
	
						// Transfer ref-cube count to parent
						node.M_count += child.M_count;
						node.M_children[i] = null;
						
						reduced++;
					}
				}

				node.M_children = null;
	
				// Convert node to leaf replacing the children
				// Update the node statistics
				node.M_avgRed = r / node.M_count;
				node.M_avgGreen = g / node.M_count;
				node.M_avgBlue = b / node.M_count;

				M_leafCount -= reduced;
			}
		}
	}

	protected class ColorNode
	{
		/** Link to the next reducible node with same depth */
		protected ColorNode M_next;
		protected ColorNode[] M_children;
		/** Average blue */
		protected float M_avgBlue;
		/** Average green */
		protected float M_avgGreen;
		/** Average red */
		protected float M_avgRed;
		protected int M_count;
		/** Index in palette */
		protected int M_paletteIndex = -1; 

		/**
		 * A leaf starts with count 1 for its creating colour; a branch gets 8 slots and is pushed
		 * onto its depth's list.
		 */
		protected ColorNode(int r, int g, int b, boolean isLeaf, int depth, ColorNode[] nodesAtDepth)
		{
			if(isLeaf)
			{
				M_avgRed = r;
				M_avgGreen = g;
				M_avgBlue = b;
				
				M_count = 1;
			} else
			{
				M_children = new ColorNode[8];
				// Link into the list of reducible nodes at this depth
				if(depth>=0 && depth<ColorTree.MAX_DEPTH)
				{
					M_next = nodesAtDepth[depth];
					nodesAtDepth[depth] = this;
				}
			}
		}

		/** 
		 * @param depth nodes depth.
		 * @param nodesAtDepth next reduciblity links.
		 * @return Number of new leaf nodes created for the added color.
		 */
		protected int addColor(int r, int g, int b, int depth, ColorNode[] nodesAtDepth)
		{
			int newNodes = 0;
			
			if(isLeaf())
			{
				// Update statistics
				int count = M_count+1;
				M_avgRed = (M_count*M_avgRed+r)/count;
				M_avgGreen = (M_count*M_avgGreen+g)/count;
				M_avgBlue = (M_count*M_avgBlue+b)/count;
				M_count = count;
			}
			else// Is a branch
			{
				// The child index uses the bit at this depth, e.g. r=0xC0, g=0x40, b=0 at depth 0
				// gives 4. Depth is raised for the child.
				int ind = getBits(r, g, b, depth++);
				
				// Children at depth 7 are leaves, so bits below 0x02 never select a branch.
				boolean leaf = (depth>=ColorTree.MAX_DEPTH-1);
				if(M_children[ind]==null)
				{
					M_children[ind] = new ColorNode(r, g, b, leaf, depth, nodesAtDepth);
					if(leaf)
					{
						newNodes++;
					}
					else
					{
						// A new branch recurses, so the leaf created under it is still counted.
						newNodes = M_children[ind].addColor(r, g, b, depth, nodesAtDepth);
					}
				} else
				{ 
					newNodes = M_children[ind].addColor(r, g, b, depth, nodesAtDepth);
				}
			}
			
			return newNodes;
		}
		
		protected int getBits(int r, int g, int b, int depth)
		{
			int ind = 0;
			int mask = 0x80 >> depth;
			if((r & mask)!=0) ind |= 4;
			if((g & mask)!=0) ind |= 2;
			if((b & mask)!=0) ind |= 1;
			
			return ind;
		}
		
		protected int getColor()
		{
			// Averages are truncated, and alpha is always opaque.
			return 0xFF000000 |	((int)M_avgRed << 16) | ((int)M_avgGreen << 8) | (int)M_avgBlue;
		}
		
		protected int getColor(int r, int g, int b, int depth)
		{
			int color;
			
			if(isLeaf())
			{
				color = getColor();
			}
			else // Not a leaf
			{ 
				// A missing branch goes on to the sibling getIndex takes, so this gives a palette color
				color = getChild(r, g, b, depth).getColor(r, g, b, depth+1);
			}
				
			return color;
		}
		
		protected int getIndex(int r, int g, int b, int depth)
		{
			if(isLeaf())
			{
				if(M_paletteIndex<0) throw new IllegalStateException("OctreeColorReducer:getIndex:Color tree leafs have not been assosiated with a color palette");
				return M_paletteIndex;
			}
			return getChild(r, g, b, depth).getIndex(r, g, b, depth+1);
		}

		/** Gets the child branch the given color falls to or, if that is missing, an existing sibling. */
		protected ColorNode getChild(int r, int g, int b, int depth)
		{
			// See what color branch the given color falls to
			int ind = getBits(r, g, b, depth);
			if(M_children[ind]!=null)
			{
				return M_children[ind];
			} else
			{
				depth++;

				boolean rb = ((ind & 1)!=0);
				boolean gb = ((ind & 2)!=0);
				boolean bb = ((ind & 4)!=0);

				// Search the sibling branches, flipping bits of the missing index, for an existing child
				for(int dr=0; dr<2; dr++)
				{
					boolean c = (dr==0) ? rb : !rb;
					int ri = (c ? 1 : 0);
					for(int dg=0; dg<2; dg++)
					{
						c = (dg==0) ? gb : !gb;
						int gi = (c ? 2 : 0);
						for(int db=0; db<2; db++)
						{
							c = (db==0) ? bb : !bb;
							int bi = (c ? 4 : 0);
							ind = ri+gi+bi;
							if(M_children[ind]!=null)
							{
								return M_children[ind];
							}
						}
					}
				}
				throw new IllegalStateException("OctreeColorReducer:getIndex:Color tree unstable:Unable to locate an index: r="+r+" g="+g+" b="+b+" d="+depth);
			}
		}
		
		protected int fillPalette(int[] palette, int index)
		{
			if(isLeaf())
			{
				// Indices are given depth-first in child order 0..7; getIndex returns them.
				M_paletteIndex = index;
				palette[index] = getColor();
				index++;
			} else
			{
				for(int i=0; i<8; i++)
				{
					if(M_children[i]!=null)
					{
						index = M_children[i].fillPalette(palette, index);
					}
				}
			}
			
			return index;
		}
		
		protected boolean isLeaf()
		{
			// reduce turns a branch into a leaf by clearing its children.
			return M_children==null;
		}
	}
}
