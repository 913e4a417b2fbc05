package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NumberValue;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.ListDataBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Exponential Moving Average. The size of the period to compute the
 * moving average is passed in as the last argument.
 * 
 * Calulates the Exponential moving average of DataValues. 
 * 
 */
public class ExponentialMovingAverage extends Average {
  /**
   * Performs moving average of DataValue's period.
   * DataBuffer[DataBuffer.getSize() - 1] must contain a number.
   * This number is how many units to perform the EMA on. i.e.:
   * 2 day pediod ema = 2, 10 day pediold ema = 10
   * @param arguments <code>DataBuffer[]</code> each including last element
   * representing how many units to perform the EMA over. 
   * @exception <code>InvalidDataException</code>
   * @return <code>DataBuffer</code>
   */
  public DataBuffer evaluate(DataBuffer[] arguments)
    throws InvalidDataException {
    DataValue[] input = Functions.toArray(arguments);
    if(input == null) 
      throw new InvalidDataException("Null arguments.");
    int emaPeriods = 0; // Number of periods in EMA.
    int numResults = 0; // Number of results we compute.
    try {
      if(input.length < 2) 
	throw new InvalidDataException("Too few arguments: " + input.length);
      // The last input is the period, not data. A non-number here throws ClassCastException, which
      // is handled below.
      emaPeriods = ((NumberValue)input[input.length - 1]).intValue();
      // With n data values and period p, this yields n - p + 1 results. For example, 5 values with
      // period 3 give 3 results.
      numResults = input.length - emaPeriods;
      List results = new ArrayList(numResults);
      DataValue prevEMA = null;
      // The smoothing factor is 2/(p+1). For p = 3 it is 0.5.
      DataValue k = (DataValue)new DoubleData((double)2/(1 + emaPeriods));
      DataValue current = null;
      for(int i = 0; i < numResults; i++) {
          // The seed is the simple average of the first p data values.
          if(prevEMA == null)
	       // Find initial average of first emaPeriod number of results.
	       prevEMA = average(input, 0, emaPeriods);
          // The first result is the seed; each later step uses input[i+p-1]. For data 1,2,3,4,5
          // with p = 3 the seed is 2 and the results are 2, 3 and 4.
          else {
            current = input[i + emaPeriods - 1];
            prevEMA = prevEMA.add(k.mul(current.sub(prevEMA)));
          }
          results.add(prevEMA);
      }
      return(new ListDataBuffer(results));
    } catch(InvalidDataException ex) {
      // Rethrown as is, so the generic handler below does not rewrap it.
      throw ex;
    } catch(ClassCastException ex) {
	throw new InvalidDataException("Period length not a number: " + 
				       input[input.length - 1]);
    } catch(Exception ex) {
      // Other failures land here too. For example, a period larger than the data gives a negative
      // numResults, and ArrayList rejects it.
      throw new InvalidDataException("Unable to calculate " + input[input.length - 1] + 
				     "-unit pediod moving average over " + 
				     "data vector of " + (input.length - 1) + " units.");
    }
  } // End of evaluate(...).
} // End of ExponentialMovingAverage.
