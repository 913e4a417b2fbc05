package com.nortatix.graphics.chart;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.DataStream;
import com.nortatix.data.stream.JoinedDataBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data of a chart: a joined buffer whose sub-buffers are the channels.
 * Channels are found by their usage (the data name of their type, such as
 * "value" or "label") and their group (the "group" metadata of the type, or
 * the group of their channel attributes).
 */
public class ChartData
{
	/** The joined channels. */
	protected JoinedDataBuffer M_buffer;
	/** The tuple type of the joined channels. */
	protected TupleType M_type;

	/**
	 * Wraps the given buffer.
	 *
	 * @param buffer the joined channels
	 * @throws InvalidDataException if there is no buffer or its type cannot be determined
	 */
	public ChartData(JoinedDataBuffer buffer) throws InvalidDataException
	{
		if(buffer == null)
			throw new InvalidDataException("ChartData:<init>:No data");
		M_buffer = buffer;
		M_type = (TupleType)buffer.getType();
	}

	/**
	 * Returns the joined buffer; its sub-buffer index is the channel index.
	 */
	public DataBuffer getBuffer()
	{
		return(M_buffer);
	}

	/**
	 * Returns the row (tuple) type.
	 */
	public Type getType() throws InvalidDataException
	{
		return(M_buffer.getType());
	}

	/**
	 * Returns the type of a channel, or null.
	 */
	public Type getType(int channel)
	{
		return(M_type.getType(channel));
	}

	/**
	 * Returns the ID of a channel, or null.
	 */
	public String getID(int channel)
	{
		try {
			return(M_type.getID(channel));
		} catch(NoSuchTypeException e) {
			return(null);
		}
	}

	/**
	 * Returns the first channel of the given usage and group, or -1.
	 */
	public int getTypeIndex(String usage, String group)
	{
		return(getTypeIndex(usage, group, null));
	}

	/**
	 * Returns the first channel of the given usage and group, or -1.
	 */
	public int getTypeIndex(String usage, String group, Map channelAttributes)
	{
		try {
			int[] indexes = getTypeIndexes(usage, group, channelAttributes);
			return((indexes.length > 0) ? indexes[0] : -1);
		} catch(InvalidDataException e) {
			return(-1);
		}
	}

	/**
	 * Returns the channels of the given usage and group.
	 */
	public int[] getTypeIndexes(String usage, String group)
	{
		try {
			return(getTypeIndexes(usage, group, null));
		} catch(InvalidDataException e) {
			// Only channel attributes can fail, and none are given.
			return(new int[0]);
		}
	}

	/**
	 * Returns the channels of the given usage and group, in channel order.
	 * A null group matches every channel. The channel attributes, keyed by
	 * channel ID, may give a channel another type or group.
	 */
	public int[] getTypeIndexes(String usage, String group, Map channelAttributes)
		throws InvalidDataException
	{
		List indexes = new ArrayList();
		for(int n = 0; n < M_type.getSize(); n++) {
			Type type = M_type.getType(n);
			if(type == null)
				continue;
			String channelGroup = ChartFactory.getGroup(type);
			ChannelAttributes ca = (channelAttributes != null) ?
				(ChannelAttributes)channelAttributes.get(type.getID()) : null;
			if(ca != null) {
				if(ca.getType() != null)
					type = ca.getType();
				if(ca.getGroup() != null)
					channelGroup = ca.getGroup();
			}
			if(usage.equals(type.getDataName()) &&
				(group == null || group.equals(channelGroup)))
				indexes.add(new Integer(n));
		}
		int[] result = new int[indexes.size()];
		for(int n = 0; n < result.length; n++)
			result[n] = ((Integer)indexes.get(n)).intValue();
		return(result);
	}

	/**
	 * Returns a stream over the rows.
	 */
	public DataStream getStream() throws InvalidDataException
	{
		return(M_buffer.getStream());
	}

	/**
	 * Returns a stream over the rows, last row first if reversed.
	 */
	public DataStream getStream(boolean reversed) throws InvalidDataException
	{
		return(M_buffer.getStream(reversed));
	}

	/**
	 * Returns the number of rows.
	 */
	public int getSize()
	{
		return(M_buffer.getSize());
	}

	/**
	 * Returns a row (a TupleData).
	 */
	public DataValue getData(int row) throws InvalidIndexException
	{
		return(M_buffer.getData(row));
	}

	/**
	 * Returns the [min, max] limits of each of the given channels.
	 *
	 * @param channels the channels
	 * @param types per channel, the type to convert values to, or null
	 * @param bounded per channel, whether absolute values count, or null
	 * @param cumulate per channel, whether a missing value counts as zero, or null
	 * @return one pair per channel; null when a channel has no values
	 */
	public DataValue[][] getLimits(int[] channels, Type[] types,
		boolean[] bounded, boolean[] cumulate) throws InvalidDataException
	{
		DataValue[][] limits = new DataValue[channels.length][2];
		DataStream stream = getStream();
		while(stream.hasNext()) {
			TupleData tuple = (TupleData)stream.next();
			for(int n = 0; n < channels.length; n++) {
				DataValue value = tuple.getValue(channels[n],
					(types != null) ? types[n] : null);
				if(Type.isNull(value)) {
					Type type = getType(channels[n]);
					if(cumulate == null || !cumulate[n] || type == null)
						continue;
					value = type.zero();
					if(value == null)
						continue;
				}
				if(bounded != null && bounded[n])
					value = value.abs();
				if(limits[n][0] == null) {
					limits[n][0] = value;
					limits[n][1] = value;
				} else {
					limits[n][0] = limits[n][0].min(value);
					limits[n][1] = limits[n][1].max(value);
				}
			}
		}
		return(limits);
	}

	/**
	 * Returns the minimum, maximum, sum and sum of absolute values of the
	 * numeric values of a channel. Minimum and maximum are null if the
	 * channel has no numeric value.
	 *
	 * @param channel the channel
	 * @param type the type to convert values to, or null
	 */
	public Number[] getValues(int channel, Type type) throws InvalidDataException
	{
		Double min = null, max = null;
		double sum = 0, abs = 0;
		DataStream stream = getStream();
		while(stream.hasNext()) {
			DataValue value = ((TupleData)stream.next()).getValue(channel, type);
			while(value instanceof TupleData)
				value = ((TupleData)value).getValue(0);
			if(Type.isNull(value) || !(value instanceof Number))
				continue;
			double d = ((Number)value).doubleValue();
			if(min == null || d < min.doubleValue())
				min = new Double(d);
			if(max == null || d > max.doubleValue())
				max = new Double(d);
			sum += d;
			abs += Math.abs(d);
		}
		return(new Number[] {min, max, new Double(sum), new Double(abs)});
	}

	/**
	 * Returns the data as a ChartXML data element.
	 */
	public String toString()
	{
		return("<data>" + M_buffer.toString() + "</data>");
	}
}
