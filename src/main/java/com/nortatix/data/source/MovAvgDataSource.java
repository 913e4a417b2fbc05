package com.nortatix.data.source;

import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleData;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;
import com.nortatix.data.stream.IteratorDataStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This datasource implements moving average calculations.
 * 
 */
public class MovAvgDataSource implements DataSource, DataSourceConstants {

	protected boolean isMovAvgColumnDefined = false;
	public DataStream dataStreamIn = null;
	public DataSource dataSourceIn = null;
	protected int period = 5;
	/**
	 * This is set only in init, and only for the exponential average.
	 */
	protected double percentage = 0;
	protected boolean isExponential = false;
	public final boolean DEBUG = false;
	
	protected List movavgInput_columnId = null;
	protected List movavgInput_columnIndex = null;
	protected List movavgOutput_id = null;
	protected List movavgOutput_columnIndex = null;

	private MovAvgDataStream M_stream;
	private boolean createDataStream = true;
	private List typesList = null;
	private List linearTypesList = null;
	private TypeMangler typeMangler;
	private boolean hasInternalStateBeenInitialized = false;
	private Type M_dataTypeIn;
	private List inTuples = new ArrayList();
	private boolean hasBeenClosed = false;

	/**
	 * Constructor
	 */
	public MovAvgDataSource() {
		movavgInput_columnId = new ArrayList();
		movavgInput_columnIndex = new ArrayList();
		movavgOutput_id = new ArrayList();
		movavgOutput_columnIndex = new ArrayList();
	}

	/**
	 * Constructor
	 * 
	 * @param types
	 *            The types
	 * @param isMAColumnDefined
	 *            Is moving average type defined?
	 * @param dStreamIn
	 *            In data stream
	 * @param dSourceIn
	 *            in data source
	 * @param exponential
	 *            Should we calculate exponential moving average?
	 * @param perio
	 *            Period of the moving average.
	 */
	public MovAvgDataSource(List types, boolean isMAColumnDefined, DataStream dStreamIn, DataSource dSourceIn, boolean exponential, int perio) {
		this();

		typesList = types;
		typeMangler = new TypeMangler(typesList);
		linearTypesList = typeMangler.getTypes();
		isMovAvgColumnDefined = isMAColumnDefined;
		dataStreamIn = dStreamIn;
		dataSourceIn = dSourceIn;
		isExponential = exponential;
		period = perio;

	}

	/**
	 * @see DataSource#getType()
	 */
	public Type getType() throws InvalidDataException {
		if (hasBeenClosed)
			throw new InvalidDataException("MovAvgDataSource:getType:" + "This data source has already been " + "closed.");

		try {
			getStream();
			// The stream built here has read the input, so the next getStream hands it out.
			createDataStream = false;
			return M_stream.getType();
		} catch (InvalidDataException ide) {
			// A failure to read the type leaves the source closed.
			close();

			throw ide;
		}
	}

	/**
	 * @see DataSource#close()
	 */
	public boolean close() {
		// Container method to implement the close() method of
		// DataSource interface.
		// Calling this method will bring the data source to an unusable state.

		boolean wasSuccess = true;

		// Closing is idempotent. Only the result of closing the stream is reported.
		if (!hasBeenClosed) {
			movavgInput_columnId = null;
			movavgInput_columnIndex = null;
			movavgOutput_id = null;
			movavgOutput_columnIndex = null;

			if (M_stream != null) {
				wasSuccess = M_stream.close();
				M_stream = null;
			} else if (dataStreamIn != null) {
				wasSuccess = dataStreamIn.close();
			}

			typesList = null;
			linearTypesList = null;
			typeMangler = null;
			M_dataTypeIn = null;

			hasBeenClosed = true;
		}

		return wasSuccess;
	}

	private void initializeInternalState() throws InvalidDataException {
		this.init();

	}

	/**
	 * Get the containing data stream
	 * 
	 * @return The date stream for the operator
	 * @throws InvalidDataException
	 *             if there is error producing the stream.
	 */
	public DataStream getStream() throws InvalidDataException {
		// Container method implements getStream() method of
		// DataSource intf.

		if (hasBeenClosed)
			throw new InvalidDataException("MovAvgDataSource:getStream:" + "This data source has already been " + "closed.");

		try {
			if (!hasInternalStateBeenInitialized) {
				initializeInternalState();
				hasInternalStateBeenInitialized = true;
			}

			// A new stream is built on every call but the first after getType, and init runs only
			// once. Any failure closes the whole source, so it cannot be used again.
			if (createDataStream)
				M_stream = new MovAvgDataStream(dataStreamIn, isExponential, typeMangler.getGroupTypes(), movavgInput_columnIndex, movavgInput_columnId, movavgOutput_columnIndex,
					movavgOutput_id, percentage);
			createDataStream = true;
		} catch (InvalidDataException e) {
			hasInternalStateBeenInitialized = false;
			close();

			throw e;
		}

		return M_stream;
	}

	/**
	 * Returns the XML element describing this operator.
	 */
	public String toString(String id, String dataName) {
		StringBuffer sb = new StringBuffer();

		// The same element is returned whatever the arguments.
		sb.append("<movingAverage/>");

		return sb.toString();
	}

	/**
	 * Initialize the operator.
	 * 
	 * @throws InvalidDataException
	 *             if the operator cannot be initialized.
	 */
	private void init() throws InvalidDataException {
		TupleType tupleType = null;

		try {
			M_dataTypeIn = dataStreamIn.getType();
		} catch (InvalidDataException ide) {
			throw ide;
		}

		if (M_dataTypeIn == null || !(M_dataTypeIn instanceof TupleType)) {
			throw new InvalidDataException("MovAvgDataSource:init:" + "Type of data in data stream is not tuple " + "type but "
					+ ((M_dataTypeIn != null) ? M_dataTypeIn.toString() : "null") + ". No input data?");
		}
		tupleType = (TupleType) M_dataTypeIn;

		TypeMangler inputTypeMangler = new TypeMangler(tupleType);
		List linearInputTypes = inputTypeMangler.getTypes();
		Type tempType = null;

		try {
			// 1. Generate a list of columns to be smoothed
			if (isExponential) {
				// This is the usual EMA smoothing factor 2 / (N + 1). For example, period 5 gives
				// 1/3 and period 9 gives 0.2.
				percentage = 2.0 / (1.0 + period);
			}

			// If no columns were requested, the first input column whose data name is "value" is
			// smoothed. If there is none, init fails.
			if (linearTypesList.size() == 0) {
				// This is the initial attemp of moving average. Use the first
				// value column
				int firstIndex = -1;

				for (int i = 0; i < linearInputTypes.size(); i++) {
					Type currType = (Type) linearInputTypes.get(i);
					String dataName = currType.getDataName();

					if ("value".equals(dataName)) {
						firstIndex = i;
						// Setting the loop index to the list size stops at the first match.
						i = linearInputTypes.size();
					}
				}

				if (firstIndex == -1)
					throw new InvalidDataException("MovAvgDataSource:init: " + "No value columns in incoming data.");

				// Duplicate type description from the field being examined
				tempType = (Type) linearInputTypes.get(firstIndex);
				linearTypesList.add(tempType);
				// The mangler is rebuilt so that getGroupTypes includes the column just added.
				typeMangler = new TypeMangler(TypeMangler.duplicateTypeList(linearTypesList));
				movavgInput_columnIndex.add(new Integer(firstIndex));
				movavgInput_columnId.add(((Type) linearInputTypes.get(firstIndex)).getID());
			} else {
				// Add the smoothed columns to the column list.
				String currID = null;

				for (int k = 0; k < linearTypesList.size(); k++) {
					tempType = (Type) linearTypesList.get(k);
					String columnName = (String) tempType.getMetaData().get("chartcolumn");
					tempType = TypeMangler.tupleGetType(tupleType, columnName);

					String linearTypePlainId = tempType.getID();
					String typePrefix = (String) tempType.getMetaData().get("groupidprefix");
					int firstIndex = -1;

					for (int i = 0; i < linearInputTypes.size(); i++) {
						tempType = (Type) linearInputTypes.get(i);
						currID = tempType.getID();

						// Compare the group ID prefixes too, so that grouped
						// columns sharing the same ID are told apart.
						if (currID != null && currID.equals(linearTypePlainId)) {
							String currTP = (String) tempType.getMetaData().get("groupidprefix");

							boolean isSame = false;
		
							// A requested column with no group prefix matches an input column
							// whose prefix is null or empty. Otherwise the prefixes must be equal.
							if (typePrefix == null && (currTP == null || "".equals(currTP))) {
								isSame = true;
							} else {
								if (typePrefix != null && typePrefix.equals(tempType.getMetaData().get("groupidprefix"))) {
									isSame = true;
								}
							}
		
							if (isSame) {
								firstIndex = i;
								i = linearInputTypes.size();
							}
						}
					}

					if (firstIndex == -1) {
						throw new InvalidDataException("MovAvgDataSource:init:" + "No mathing column ID in input " + "input data:" + currID);
					}

					this.movavgInput_columnIndex.add(new Integer(firstIndex));
					this.movavgInput_columnId.add(currID);
				}
			}
			
			// 2. Generate IDs for the smoothed columns if they do not exist
			for (int i = 0; i < linearTypesList.size(); i++) {
				tempType = (Type) linearTypesList.get(i);

				if (tempType.getID() == null) {
					// Candidate IDs start just past the input size. For example, a tuple of 3
					// columns gives "column4" for i = 0. An exception from the checks ends the
					// search and keeps the current candidate.
					String newID = "column" + (tupleType.getSize() + 1 + i);
					int tempCounter = 2;
					boolean match = true;

					while (match) {
						try {
							// Check for a uniqueness
							boolean oldMatch = false;

							for (int j = 0; j < i; j++) {
								if (((Type) linearTypesList.get(j)).getID() != null && ((Type) linearTypesList.get(j)).getID().equals(newID)) {
									oldMatch = true;
								}
							}

							if (!oldMatch)
								tupleType.getType(newID);

							newID = "column" + (tupleType.getSize() + tempCounter);
							tempCounter = tempCounter + 1;
						} catch (Exception d) {
							match = false;
						}
					}

					tempType.setID(newID);
					movavgOutput_id.add(newID);
				}
			}
			
			// 3. Match the output columns to the columns in the tuple struct
			//	       and if they are not found there,
			//         then expand the tuple struct
			int newColumnsCounter = 0;

			for (int i = 0; i < linearTypesList.size(); i++) {
				Type temp = (Type) linearTypesList.get(i);
				int index = -1;
				try {
					Type typ = null;

					typ = TypeMangler.tupleGetType(tupleType, temp.getID());

					if (typ != null) {
						typ.getID();
					}

					for (int k = 0; k < linearInputTypes.size(); k++) {
						Type spareTyp = (Type) linearInputTypes.get(k);
						// The types are compared by reference, so a match needs the very same Type
						// object that is in the linearized input.
						if (typ == spareTyp) {
							index = k;
							k = linearInputTypes.size();
						}
					}
				} catch (Exception NSTE) {
					index = -1;
				}

				if (index == -1) {
					// Columns not found in the input are appended after the input columns in list
					// order. For example, 6 input columns and two new outputs give indexes 6 and
					// 7.
					movavgOutput_columnIndex.add(new Integer(linearInputTypes.size() + newColumnsCounter));
					newColumnsCounter++;
				} else {
					movavgOutput_columnIndex.add(new Integer(index));
				}
			}

			// 4. Set the data name of the output columns if not defined
			for (int i = 0; i < linearTypesList.size(); i++) {
				tempType = (Type) linearTypesList.get(i);

				if (tempType.getDataName() == null)
					tempType.setDataName("value");
			}

			// Set meta data for the columns if absent
			for (int i = 0; i < linearTypesList.size(); i++) {
				Type tempType2 = (Type) linearTypesList.get(i);
				Map metaMap = tempType2.getMetaData();
				String currentName = (String) metaMap.get("name");

				if (currentName == null) {
					Map metaData = null;
					// The series name falls back to the input column index, giving for example
					// "mov.avg. for 2".
					String seriesName = "" + movavgInput_columnIndex.get(i);

					try {
						metaData = tupleType.getType((String) movavgInput_columnId.get(i)).getMetaData();

						String tempName = (String) metaData.get("name");

						if (tempName != null)
							seriesName = tempName;
					} catch (Exception e) {
						// Keep the column index as the series name.
					}

					metaMap.put("name", "mov.avg. for " + seriesName);
					tempType2.setMetaData(metaMap);
				}
			}
		} catch (InvalidDataException ide) {
			throw ide;
		} catch (Exception d) {
			// Any other failure is reported as an InvalidDataException, so callers handle only
			// that one type.
			throw new InvalidDataException("MovAvgDataSource:init: \n" + d);
		}

		// The mangler receives the final list, including generated IDs, data names and names.
		typeMangler.setTypes(linearTypesList);
	}

	/**
	 * A class that is used by the MovAvgDataSource class.
	 * 
	 */
	public class MovAvgDataStream extends IteratorDataStream {

		public final boolean DEBUG = false;
		protected DataStream M_inDataStream;
		protected boolean M_isExponential = false;
		protected List M_inputColID = null;
		protected List M_inputColIndex = null;
		protected List M_outputIndex = null;
		protected List M_outputID = null;
		protected double M_percentage = 0;

		private List typesList;
		private List linearTypesList;
		private TypeMangler typeMangler;

		private List inputTypesList;
		private List linearInputTypesList;
		private TypeMangler inputTypeMangler;

		private TypeMangler outputTypeMangler;
		private List linearOutputType;
		private boolean hasStreamBeenClosed = false;
		private List pastValuesStore = new ArrayList();
		private List sumStore = new ArrayList();
		private List oldEMAStore = new ArrayList();
		private List currentEMAStore = new ArrayList();
		private List averageNullCounterStore = new ArrayList();

		/**
		 * Constrctor. Create a data stream.
		 * 
		 * @param inData
		 *            In data stream
		 * @param isExponential
		 *            Is the moving average exponential?
		 * @param types
		 *            Types that should be contained in the output
		 * @param inputColIndex
		 *            Columns to be smoothed
		 * @param inputColID
		 *            Column IDs to be smoothed.
		 * @param outputIndex
		 *            Output indecies of the smoothed data
		 * @param outputID
		 *            Output IDs of the smoothed data
		 * @param percentage
		 *            Percentage of the smoothing
		 * 
		 * @throws InvalidDataException
		 *             if the output type cannot be determined.
		 */
		public MovAvgDataStream(DataStream inData, boolean isExponential, List types, List inputColIndex, List inputColID, List outputIndex, List outputID, double percentage)
				throws InvalidDataException {
			super((Type) null);

			this.M_inDataStream = inData;
			this.M_isExponential = isExponential;
			typesList = types;
			M_inputColIndex = inputColIndex;
			M_inputColID = inputColID;
			M_outputIndex = outputIndex;
			M_outputID = outputID;
			M_percentage = percentage;

			typeMangler = new TypeMangler(types);
			// So we get a linearized list of types.
			linearTypesList = typeMangler.getTypes();

			inputTypeMangler = new TypeMangler((TupleType) M_inDataStream.getType());
			linearInputTypesList = inputTypeMangler.getTypes();

			// determineTupleType must run before createList because createList reads
			// outputTypeMangler.
			determineTupleType();

			// The whole input stream is read and averaged here, in the constructor, before the
			// first value is handed out.
			List resultList = createList();
			M_iterator = resultList.iterator();

			// This primes the look-ahead value that the base iterator stream returns next.
			if (M_iterator.hasNext()) {
				M_hasNext = true;

				Object o = M_iterator.next();

				if (o != null)
					M_nextData = getDataValue(o);
				else
					M_nextData = null;
			} else {
				M_hasNext = false;

				M_nextData = null;
			}

		}

		/**
		 * Is the stream closed and doing garbage collection if necessary.
		 */
		public boolean close() {
			boolean wasSuccess = true;

			if (!hasStreamBeenClosed) {
				if (M_inDataStream != null) {
					wasSuccess = M_inDataStream.close();
					M_inDataStream = null;
				}

				typeMangler = null;
				inputTypeMangler = null;
				outputTypeMangler = null;
				pastValuesStore = null;
				sumStore = null;
				oldEMAStore = null;
				currentEMAStore = null;
				averageNullCounterStore = null;

				hasStreamBeenClosed = true;
			}

			return wasSuccess;
		}

		private List createList() throws InvalidDataException {
			List resultList = new ArrayList();
			DataValue inValue;
			DataValue value = null;

			if (M_inDataStream != null) {
				int index = 0;

				while (M_inDataStream.hasNext()) {
					TupleData incomingRawTuple = (TupleData) M_inDataStream.next();
					
					TupleData incomingTuple = TypeMangler.linearizeTuple(incomingRawTuple);

					List linearTupleList = outputTypeMangler.getTypes();
					// Each row gets its own copy of the output structure. An ID already present in
					// the row type is replaced by bufferID, and an exception here means the ID is
					// not present, so it is kept.
					TupleType newTupleType = new TupleType(null, null, linearTupleList.size());

					// Duplicate the structure of the 'outputType'
					for (int i = 0; i < linearTupleList.size(); i++) {
						Type newType = (Type) ((Type) linearTupleList.get(i)).dup();

						try {
							newTupleType.getType(newType.getID());

							// Now we'll reset the ID.
							newType.setID(TypeMangler.bufferID(newTupleType, newType));

						} catch (Exception d) {
						}

						newTupleType.setType(i, newType);
					}

					TupleData tuple = new TupleData(newTupleType);

					// Input values keep their positions, and the appended average columns are
					// filled in below.
					for (int i = 0; i < incomingTuple.size(); i++) {
						tuple.setValue(i, incomingTuple.getValue(i));
					}

					for (int k = 0; k < M_outputIndex.size(); k++) {
						inValue = incomingTuple.getValue(((Integer) M_inputColIndex.get(k)).intValue());
						value = calculateAverageValue(inValue, index, k);

						tuple.setValue(((Integer) M_outputIndex.get(k)).intValue(), value);
					}

					// The flat row is regrouped into the nested group structure of the output
					// type.
					tuple = (TupleData) outputTypeMangler.groupTuple(tuple);

					resultList.add(tuple);

					// The row index drives the window phases in calculateAverageValue.
					index = index + 1;
				}
			}

			return resultList;
		}

		/**
		 * Smooth a value.
		 * 
		 * @param inValue
		 *            The value.
		 * @param index
		 *            The index of the data in the data stream.
		 * @param k
		 *            The index of the smoothed column.
		 * @return The smoothed value.
		 */

		protected DataValue calculateAverageValue(DataValue inValue, int index, int k) {
			DataValue returnValue = null;
			
			// Per-column state is created on the first call for column k by appending to each
			// store. This only lines up because createList calls k in order 0, 1, 2, ... on the
			// first row.
			if (pastValuesStore.size() <= k) {
				pastValuesStore.add(new ArrayList());
				sumStore.add(null);
				oldEMAStore.add(null);
				currentEMAStore.add(null);
				averageNullCounterStore.add(new Integer(0));
			}
			
			List pastValues = (List) pastValuesStore.get(k);
			DataValue sum = (DataValue) sumStore.get(k);
			DataValue oldEMA = (DataValue) oldEMAStore.get(k);
			DataValue currentEMA = (DataValue) currentEMAStore.get(k);
			int averageNullCounter = 0;
			try {
				averageNullCounter = ((Integer)averageNullCounterStore.get(k)).intValue();
			} catch (Exception e) {
				// Keep the counter at zero.
			}
			
			// The input (or the sum) is copied only to get a value of the right data type. It is
			// then cleared, so an exception during the calculation returns a null value rather
			// than the input.
			if (inValue != null) {
				returnValue = (DataValue) inValue.dup();
			} else if (sum != null) {
				returnValue = (DataValue) sum.dup();
			}

			try {
				if (returnValue != null) returnValue.setValue(null,null);

				// The exponential average starts from the simple average of
				// the first period.
				if (M_isExponential && index >= period) {
					// The exponential average is seeded once, at index == period, with the simple
					// average of rows 0 to period-1. Rows after that reuse the previous EMA.
					if (index == period && sum != null && !sum.isNull()) 

					{
						oldEMA = sum.div(new IntegerData(period - averageNullCounter));

						currentEMA = (DataValue) oldEMA.dup();
					}
					if (inValue != null && !inValue.isNull())
					{
						// EMA = old + (in - old) * percentage. With period 5 the percentage is
						// 1/3, so an old value of 10 and an input of 16 give 12. Null inputs leave
						// the EMA unchanged.
						currentEMA = ((inValue.sub(oldEMA)).mul(new DoubleData(M_percentage))).add(oldEMA);
					}
					returnValue = (DataValue) currentEMA.dup();
					oldEMA = currentEMA;
				} else {
					if (index < period) {
						pastValues.add(inValue);

						if (inValue == null || inValue.isNull()) averageNullCounter++;
						if ((index != 0) && (sum != null)) {
							sum = sum.add(inValue);
						} else {
							if ((inValue != null)) {
								sum = (DataValue) inValue.dup();
							}
						}
					} else {
						// This slides the window by one row. A null leaving the window lowers the
						// null count, and any other value leaving it is subtracted from the sum,
						// so the sum always covers only the non-null values in the window.
						if (pastValues.size() > 0) {
							DataValue oldestValue = (DataValue) pastValues.remove(0);

						
							if (oldestValue == null || oldestValue.isNull()) { 
								averageNullCounter--;
							} else {
								sum = sum.sub(oldestValue);
							}
							
						}

						pastValues.add(inValue);

						
						if (inValue == null|| inValue.isNull()) { 
							averageNullCounter++;
						} else {
							if (sum == null) {
								sum = (DataValue) inValue.dup();
							} else {
								sum = sum.add(inValue);
							}
						}
						
					}

					// The divisor counts only the non-null values in the window. With period 5,
					// one null and the other four summing to 20, the result is 20 / 4 = 5 rather
					// than 20 / 5.
					int periodWithNull = period - averageNullCounter;

					// Nothing is averaged before the window first fills. With period 5, rows 0 to
					// 3 get a cleared value and row 4 gets the first average of rows 0 to 4.
					if ((index < period - 1) && (periodWithNull != 0)) {
						
						if (returnValue != null) {
							returnValue.setValue(null, null);
						}
						
					} else {
						if (sum != null) {
							returnValue = (DataValue) sum.div(new IntegerData(periodWithNull)).dup();
						}
					}
					
				}
			} catch (Exception e) {
				// The value cannot be calculated; return what we have.
			}
			
			// The updated per-column state is written back at the same position k, so the stores
			// stay aligned by column.
			pastValuesStore.remove(k);
			sumStore.remove(k);
			oldEMAStore.remove(k);
			currentEMAStore.remove(k);
			averageNullCounterStore.remove(k);
			pastValuesStore.add(k,pastValues);
			sumStore.add(k,sum);
			oldEMAStore.add(k,oldEMA);
			currentEMAStore.add(k,currentEMA);
			averageNullCounterStore.add(k,new Integer(averageNullCounter));
			
			return returnValue;
		}

		/**
		 * Create tuple structure for the moving average operator.
		 * 
		 * @throws InvalidDataException
		 *             if the types cannot be matched to the output structure.
		 */
		private void determineTupleType() throws InvalidDataException {
			TupleType tupleType = (TupleType) M_inDataStream.getType();
			TupleType outputType = null;
			List results = new ArrayList();
			boolean addingType = false;
			int noOfNewTypes = 0;
			List typesToBeAdded = new ArrayList();
			List inputIDs = new ArrayList();

			// 1. Check whether the new type has to be added or not.
			for (int i = 0; i < linearTypesList.size(); i++) {
				Type linearType = (Type) linearTypesList.get(i);

				try {
					// Only columns whose IDs are absent from the input tuple are added as new
					// columns.
					TypeMangler.tupleGetType(tupleType, linearType.getID());
				} catch (NoSuchTypeException nste) {
					addingType = true;
					noOfNewTypes = noOfNewTypes + 1;
					typesToBeAdded.add(linearType);
					inputIDs.add(M_inputColID.get(i));
				}
			}

			// 2. Adding stuff to the type stracture. At the same time,
			//    we will copy the columns openned by the group operator.
			//    They will be copied in the same order as they pass
			//    the linearTypesList.
			if (!addingType) {
				outputType = new TupleType(tupleType);
			} else {
				outputType = new TupleType(null, null, tupleType.getSize() + noOfNewTypes);

				for (int i = 0; i < tupleType.getSize(); i++) {
					outputType.setType(i, (Type) tupleType.getType(i).dup());
				}

				for (int i = 0; i < typesToBeAdded.size(); i++) {
					Type newColumnType = (Type) typesToBeAdded.get(i);
					String colName = (String) newColumnType.getMetaData().get("chartcolumn");
					Type sourceColumnType = null;
					try {
						// A new column copies the type of the column named by "chartcolumn" and
						// then takes the average's ID.
						sourceColumnType = (Type) TypeMangler.tupleGetType(tupleType, colName).dup();
					} catch (Exception NSTE) {
						System.err.println("MovAvgDataStream:determineTupleType:Warning! We got nste:\n" + NSTE);
						NSTE.printStackTrace();
					}
					sourceColumnType.setID(newColumnType.getID());
					outputType.setType(tupleType.getSize() + i, sourceColumnType);
				}
			}

			outputTypeMangler = new TypeMangler(outputType);
			linearOutputType = outputTypeMangler.getTypes();

			// 3. Fix missing data (metadata in particular) in the types
			//    to be generated; if there is no match, an exception is thrown.
			for (int i = 0; i < linearTypesList.size(); i++) {
				Type tempType = (Type) linearTypesList.get(i);
				Type targetType = null;
				try {
					targetType = TypeMangler.tupleGetType(outputType, tempType.getID());
				} catch (Exception d) {
					throw new InvalidDataException("MovAvgDataStream:determineTupleType:\n" + "Did not match for id = " + tempType.getID() + d);
				}

				String targetId = targetType.getID();

				int matchingIndex = -1;

				for (int k = 0; k < linearOutputType.size(); k++) {
					if (targetId != null && targetId.equals(((Type) linearOutputType.get(k)).getID())) {
						matchingIndex = k;
						k = linearOutputType.size();
					}
				}

				if (matchingIndex == -1) 
					throw new InvalidDataException("MovAvgDataStream:determineTupleType:\n" + "Problems supporting group structure!");
				
				// Removing and re-adding at the same index replaces the type without changing the
				// column order.
				Type originalType = (Type) linearOutputType.remove(matchingIndex);

				if (tempType.getDataName() != null)
					originalType.setDataName(tempType.getDataName());

				if (tempType.getMetaData() != null)
					originalType.setMetaData(tempType.getMetaData());

				linearOutputType.add(matchingIndex, originalType);
			}

			outputTypeMangler.setTypes(linearOutputType);
			// The stream's type is the regrouped form of the linear output types.
			M_type = outputTypeMangler.getGroupTupleType();
		}
	}
}
