/*
 * Sorts the values of the first argument buffer and returns them as a list buffer, typed by the
 * first element's type when that element is a DataValue. The remaining buffers are flattened into
 * an order array that the inner comparator walks. Each entry picks a tuple field, by position if
 * numeric or by key string otherwise, and an optional BooleanData right after it flags that field
 * as descending. When the order array is null, values compare by natural order with nulls first.
 */
package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.BooleanData;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NumberValue;
import com.nortatix.data.TupleData;
import com.nortatix.data.Type;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.ListDataBuffer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sort function sorts given data. The first argument is the data,
 * the rest are the sort criteria.
 */
public class Sort implements Function 
{
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
		throws InvalidDataException 
	{
		if(arguments == null || arguments.length == 0)
			throw new InvalidDataException(
				"Null data. nothing to sort.");
		
		// Convert arguments to list
		List list = Functions.toList(new DataBuffer[] {arguments[0]});
		
		// Convert rest to array
		DataBuffer[] compares = new DataBuffer[arguments.length-1];
		// Copies arguments 1..n-1 into compares, so with a single argument compares is empty.
		for(int i=1; i<arguments.length; i++)
			compares[i-1] = arguments[i];
		DataValue[] orders = Functions.toArray(compares);
		
		// Sort
		Collections.sort(list,new DataValueComparator(orders));
		
		// Determine type
		Type listType = null;
		// Guards an empty list, where get(0) would throw.
		Object firstObject = list.size() > 0 ? list.get(0) : null;
		// The list type is taken from the first element only.
		if(firstObject != null && firstObject instanceof DataValue)
			listType = ((DataValue)firstObject).getType();
			
		// Return list buffer
		if(listType != null)
			return new ListDataBuffer(listType,list);
		else	
			return new ListDataBuffer(list);
	}
	
	/**
	 * Data value comparator
	 */
	private class DataValueComparator implements Comparator
	{
		/**
		 * The list of orders for comparison
		 */
		private DataValue[] orders;
		
		/**
		 * Constructor
		 */
		DataValueComparator(DataValue[] orders)
		{
			this.orders = orders;
		}
			
		/**
		 * @see java.util.Comparator#compare(Object, Object)
		 */
		public int compare(Object o1, Object o2)
		{
			// No orders, natural order ascending
			if(orders == null)
			{
				// This branch assumes every element is a DataValue or null.
				DataValue d1 = (DataValue)o1;
				DataValue d2 = (DataValue)o2;
				// A null sorts before any non-null value, and two nulls are equal.
				if(d1 == null)
				{
					if(d2 != null)
						return -1;
					else
						return 0;
				} else
				{
					if(d2 != null)
						return d1.compareTo(d2);
					else
						return 1;
				}
			}
			
			// Tuples
			TupleData t1 = (TupleData)o1;
			// With criteria, every element must be a TupleData, or the cast throws
			// ClassCastException out of Collections.sort.
			TupleData t2 = (TupleData)o2;
				
			// Compare
			for(int i=0; i<orders.length; i++)
			{
				// get data objects
				DataValue d1 = null;
				DataValue d2 = null;
				boolean descending = false;
				if(orders[i] instanceof NumberValue)
				{
					// A numeric criterion is used as a positional index into each tuple.
					int index = ((NumberValue)orders[i]).intValue();
					d1 = t1.getValue(index);
					d2 = t2.getValue(index);
				}
				else
				{
					// Any other criterion is used as a lookup key through its string form.
					Object key = orders[i].toString();
					d1 = (DataValue)t1.get(key);
					d2 = (DataValue)t2.get(key);
				}
				// A BooleanData right after a criterion is its direction flag and is consumed by
				// ++i, so it is never read as a criterion. E.g. orders {1, true, "name"} sorts by
				// field 1 descending, then by name ascending.
				if(i+1 < orders.length && orders[i+1] instanceof BooleanData)
				{
					descending = 
						((BooleanData)orders[++i]).getValueDefault();
				}
					
				// Compare
				if(d1 == null)
				{
					// Nulls rank low in ascending order and high in descending order.
					if(d2 != null)
						return descending ? 1 : -1;
					else
						continue;
				}
				else
				{
					if(d2 == null)
						return descending ? -1 : 1;
					int comparison = d1.compareTo(d2);
					// Only the first differing criterion decides; equal fields fall through to the
					// next one.
					if(comparison != 0)
						// return if not equal
						return descending ? -comparison : comparison;
					else
						continue;
				}
			}						
			
			// Reached when all criteria are equal or the order array is empty, so the elements
			// tie.
			return 0;		
		}
		
		/**
		 * @see Object#equals(Object)
		 */
		public boolean equals(Object obj)
		{
			// Equals if same order content
			if(obj instanceof DataValueComparator)
			{
				DataValueComparator other = (DataValueComparator)obj;
				// Arrays.equals compares element by element and is also true when both arrays are
				// null.
				return Arrays.equals(orders,other.orders);
			}
			else
				return false;
		}
	}
}
