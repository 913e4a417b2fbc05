package com.nortatix.data.source;

import com.nortatix.data.AutoType;
import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.TextType;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.VoidType;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;
import com.nortatix.data.stream.XMLDataStream;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SQLDataSource 
implements DataSource, DataSourceConstants
{
	/**
	 * Toggle debugging on/off.
	 */
	public static final boolean DEBUG = false;
	
	
	/**
	 * The list of types provided by outside.
	 */
	private List typesList = null;
	
	/**
	 * Identifier for data source
	 */
	protected String datasourceString = "";
	
	/**
	 * Keeps a reference of the datastream
	 */
	protected DataStream ownStream = null;
	
	protected String queryString = "";
	
	
	protected String urlString = "";
	
	private Map objectMap = null;
	
	/**
	 * Tells if this data source has been closed
	 */
	private boolean hasBeenClosed = false;
	
	private Connection connection = null;
	
	private ResultSet resultSet = null;
	
	/**
	 * Creates a SQLDataSource
	 *
	 * @param types The list of types in sql data
	 * @param datasource Identifier for data in string
	 * @param query SQL query string
	 * @param objects Objects that may hold a ready result set for the data source
	 */
	public SQLDataSource(List types, 
						 String datasource, 
						 String query, 
						 Map objects)
	{
		typesList = types;
		datasourceString = datasource;
		queryString = query;
		objectMap = objects;
	}
	

	/*
	 * Creates a database connection either from a JNDI data source
	 * or through the DriverManager.
	 */
	private Connection getConnection( String jndiName, 
                                      String conUser, 
                                      String conPassword, 
                                      String conDriver, 
                                      String conUrl)
	       throws NamingException, SQLException, ClassNotFoundException 
    {
		Connection con = null;
		
		// if a jndi name is given, the data source is looked up from it,
		// otherwise the driver and url values are used
		if (jndiName != null) 
        {
			// get datasource referenced by the the jndi reference.
			Context ctx = new InitialContext();
			// Names that do not start with "java:" are resolved under java:comp/env, so "jdbc/X"
			// becomes java:comp/env/jdbc/X.
			if (!jndiName.startsWith("java:")) 
            {
				ctx = (Context)ctx.lookup("java:comp/env");
			}
			javax.sql.DataSource sqlDataSource = (javax.sql.DataSource) 
				  ctx.lookup(jndiName);
			// Credentials are used only when both user and password are given. Otherwise the data
			// source's defaults apply.
			if(conUser != null && conPassword != null) 
            {
				con = sqlDataSource.getConnection(conUser,conPassword);
			} 
            else 
            {
				con = sqlDataSource.getConnection();
			}
		} 
        else 
        {
			// Use whatever connection information is provided.
			if (conDriver != null) 
            {
				// Loading the driver class lets it register with DriverManager before the URL is
				// resolved.
				Class.forName(conDriver);
			}
			// As with JNDI, a user without a password, or the reverse, connects without
			// credentials.
			if (conUser != null && conPassword != null) 
            {
				con = DriverManager.getConnection(conUrl,conUser,conPassword);
			} 
            else 
            {
				con = DriverManager.getConnection(conUrl);
			}
		}
		return con;
	}
	
	private Connection getJNDIConnection( String jndiName )
		throws Exception
	{
		Connection con = null;
		// get datasource referenced by the jndi reference.
		Context ctx = new InitialContext();
		javax.sql.DataSource sqlDataSource = 
			(javax.sql.DataSource) ctx.lookup(jndiName);
		con = sqlDataSource.getConnection();
		return con;
	}
	
	/**
	 * Closes the datasource. After a data source has been closed
	 * all the subsequent function calls will raise an InvalidDataException.
	 *
	 * @return true, if succeeded<br> false, otherwise.
	 */
	public boolean close(){
		boolean wasSuccess = true;
		if(!hasBeenClosed) {
			if(ownStream != null) {
				// The stream's result is the starting value. A failed connection close can only
				// turn it to false.
				wasSuccess = ownStream.close();
				ownStream = null;
			}
			if(connection != null){
				try{
					connection.close();
				}catch(Exception e){
					// the connection could not be closed, report failure
					wasSuccess = false;
				}
				connection = null;
			}
			// The source is marked closed even when closing failed. Later calls then return true
			// without retrying.
			hasBeenClosed = true;
		}
		return wasSuccess;
	}
	
	/**
	 * Gets the type of this data source.
	 *
	 * @return The type of this data source.
	 * @exception InvalidDataException If the type could not be retrieved.
	 */
	public Type getType()
	  throws InvalidDataException
	{
		if(hasBeenClosed) {
			throw new InvalidDataException("SQLDataSource:getType:This " +
				"data source has already been closed.");
		}

		// The stream is created lazily. Asking it for its type runs the query and reads the first
		// row.
		if(ownStream == null) {
			try{
				ownStream = getStream();
			}catch(InvalidDataException ide){
				// The source is closed on failure so that no connection is left open.
				this.close();
				throw ide;
			}
		}
		return ownStream.getType();
	}
	
	/**
	 * Gets a stream that is connected to this data source.
	 * If multiple streams corresponding to the same data sources exist,
	 * implementations are allowed to share streams among
	 * different <code>getStream</code> calls.
	 *
	 * @return The stream that is connected with this data source.
	 * @exception InvalidDataException If the stream cannot be retrieved.
	 */
	public DataStream getStream()
	  throws InvalidDataException
	{
		if(hasBeenClosed) {
			throw new InvalidDataException("SQLDataSource:getStream:This " +
				"data source has already been closed.");
		}
		
		SQLDataStream returnStream = null;
		try{
			if (ownStream != null)
			{
				ownStream.close();
				ownStream = null;
			}
			
			// These are cleared first so that a failure part-way leaves close() no reference from
			// an earlier call.
			connection = null;
			resultSet = null;
			
			// A ready result set stored under the data source string skips parsing and connecting.
			// The connection then stays null and is never closed here. An entry that is not a
			// ResultSet leaves resultSet null as well.
			if (objectMap != null && objectMap.get(datasourceString) != null)
			{
				Object matchObject = objectMap.get(datasourceString);
				if (matchObject instanceof ResultSet)
				{
					resultSet = (ResultSet)matchObject;
				}
			}
			else
			{
				String connectionString = null;
				String jndiName = null;
				String currentUser = null;
				String currentPassword = null;
				String currentDriver = null;
				String currentConnectionString = null;
				
				JSTLDataSourceParser parser 
					= new JSTLDataSourceParser(datasourceString);
				parser.parse();
				if(!parser.isValidString()){
					throw new InvalidDataException("SQLDataSource:getStream:" +
						" source string not according to the specification!" 
						+ datasourceString);
				}
				
				jndiName = parser.getJNDIString();
				currentUser = parser.getUserString();
				currentPassword = parser.getPasswordString();
				currentDriver = parser.getDriverString();
				currentConnectionString = parser.getURLString();

				// The JNDI name is first looked up as given. Any failure, including a null name,
				// falls back to getConnection, which tries java:comp/env and then DriverManager.
				try{
					if (currentUser != null && currentPassword != null)
					{
						javax.sql.DataSource directDataSource = (javax.sql.DataSource)
							new InitialContext().lookup(jndiName);
						connection = directDataSource.getConnection(currentUser,
																	currentPassword);
					}
					else
					{
						connection = this.getJNDIConnection(jndiName);
					}
				}catch(Exception nE){
					connection = this.getConnection(jndiName,
													currentUser,
													currentPassword,
													currentDriver,
													currentConnectionString);
				}
			}
			
			returnStream = new SQLDataStream(typesList,
											 connection,
											 queryString,
											 resultSet);
		}catch(InvalidDataException ide){
			this.close();
			throw ide;
		}catch(Exception e){
			this.close();
			throw new InvalidDataException("SQLDataSource:getStream: " 
			  + e);
		}
		// The stream kept for getType() was closed above, so getType() creates one again when
		// needed.
		return returnStream;
	}
		
	/**
	 * Converts the data source to its string representation.
	 *
	 * @param id The unique id used to identify this data source
	 * @param dataName The name of the data 
	 * @return The string representation of this data source
	 */
	public String toString(String id, String dataName){
		StringBuffer sb = new StringBuffer();
		// The same fixed element is returned for every id and data name.
		sb.append("<sql/>");		
		return sb.toString();
	}
	
	
	/**
	 * This is an inner class. Its queryString, connection, resultSet and DEBUG fields shadow those
	 * of the enclosing data source.
	 */
	public class  SQLDataStream
	implements XMLDataStream
	{
	
		/**
		 * Toggle debugging on/off during runtime.
		 */
		public static final boolean DEBUG = false;
	
		/**
		 * Current index
		 */
		protected long currentIndex = -1;
		
		/**
		 * Current meta data information 
		 */
		protected Object currentMetaData = null;
		
		/**
		 * A flag that tells if the data stream has been prepared,
		 * i.e. the data has been read to buffer.
		 */
		protected boolean preparedData = false;
		
		/**
		 * A data value that will be returned before outside stream readings,
		 * if we have prepared data
		 */
		DataValue firstDataValue = null;
	
		/**
		 * Result set which contains the data
		 */
		protected ResultSet resultSet = null;

		
		/**
		 * Meta data information that describes the result set 
		 */
		protected ResultSetMetaData rsMetaData = null;
		
		/**
		 * Number of columns in the result set
		 */
		protected int noOfColumns = -1;
		
		/**
		 * tells whether the connection has already been closed
		 */
		protected boolean connectionClosed = false;
		
		private Statement statement = null;
		
		/**
		 * SQL query string
		 */
		protected String queryString = "";
		
		protected boolean determiningType = false;
		
		/**
		 * a JDBC connection to the database.
		 */
		protected Connection connection = null;

		private List typesList;
		private List linearTypesList;
		private List outputTypesList;
		private TypeMangler typeMangler;
		private TypeMangler outputTypeMangler;
		private Type M_dataSourceType;
		private Type M_type = null;
		protected boolean isNull = true;
		
		/**
		 * tells if the stream has already been closed.
		 */
		private boolean hasStreamBeenClosed = false;
		
		public SQLDataStream(List types, 
							  Connection conn, 
							  String sqlString,
							  ResultSet outsideResultSet)
		{
			typesList = types;
			// The mangler flattens the user types, and position i in linearTypesList corresponds
			// to output column i.
			typeMangler = new TypeMangler(types);
			
			linearTypesList = typeMangler.getTypes();	
			
			connection = conn;

			
			queryString = sqlString;
			
			// A ready result set is used as is. next() then only reads its metadata and does not
			// execute the query.
			if (outsideResultSet != null)
			{
				resultSet = outsideResultSet;
			}
		}

		protected TupleType determineType(int noOfTypes)
			throws Exception
		{
			outputTypesList = new ArrayList();
			TupleType tupleType = new TupleType(null, null, noOfTypes);
			
			// if types are defined by user model
			boolean anyUserDefinedColumns = false;
			
			// The count is the number of user types if any were given, otherwise the column count.
			for (int i=0; i<noOfTypes; i++)
			{							
				Type currentType = null;
				Map currentMeta = null;
				if (linearTypesList != null
					&& linearTypesList.size() > i)
				// if types are defined by user
				{
					currentType = (Type)linearTypesList.get(i);
					currentMeta = currentType.getMetaData();
				}
								
				String columnSelect = null;
				
				String columnID = null;
				if (currentType != null
					&& currentType.getID() != null)
				{
					columnID = currentType.getID();
				}
				
				String columnName = null;
				
				boolean selectSetByUser = false;
				
				if (currentMeta != null) 
				{
					// A missing chartcolumn entry becomes the string "null", which then has to
					// match a column name.
					columnSelect 
						= ""+currentMeta.get("chartcolumn");
					selectSetByUser = true;
				}
				else
				{
					// Without user metadata, column i+1 is taken by position.
					columnSelect = rsMetaData.getColumnName(i+1);
				}
				
				int index = i+1;
				
				if (selectSetByUser)
				{
					boolean foundMatch = false;
					boolean wasInteger = false;
					
					try
					{
						int tempInt = Integer.parseInt(columnSelect);
						wasInteger = true;
						index = tempInt;
						foundMatch = true;
						// A numeric chartcolumn is a 1-based column index: "2" selects column 2.
						// It is rewritten to that column's name because next() matches user types
						// to columns by name only.
						currentMeta.put("chartcolumn",
										rsMetaData.getColumnName(index));
						currentType.setMetaData(currentMeta);
					}
					catch(Exception e)
					{
					}
					
					// search all columns to find if there really is
					// a columns with columnSelect id string
					for (int j=1; 
						 j<rsMetaData.getColumnCount()+1 && !foundMatch; 
						 j++)
					{
						String tempString = rsMetaData.getColumnName(j);
						if (columnSelect.equals(tempString))
						{
							index = j;
							foundMatch = true;
						}
					}
					
					if (!foundMatch)
					{
						throw new InvalidDataException("SQLDataStream:" +
							"determineType:Could not find" +
							"database column with id:"+
							columnSelect);
					}
				}
			
				// set column name
				columnName = rsMetaData.getColumnLabel(index);
				// if name is given by the user, use it instead of the 
				// labelName
				if (currentMeta != null
					&& currentMeta.get("name") != null)
				{
					columnName = (String)currentMeta.get("name");
				}
												
				if (columnID == null)
				{
					columnID = rsMetaData.getColumnName(index);
				}
				
				Type tempType = null;
				// determine the data and type string in order
				// to make type.
				String typeString= "";
				String dataName = null;
				String typeName = null;
				String formatString = null;
				if (currentType != null)
				{
					dataName = currentType.getDataName();
					typeName = currentType.getTypeName();
					formatString = currentType.getFormat();
				}
				
				if (dataName != null)
				{
					typeString = dataName;
				}
				else
				{
					// the data type was not given, so we have to 
					// determine it from the metadata
					int rsCT = rsMetaData.getColumnType(index);
					// Numeric SQL types become "value" data. Every other SQL type, including
					// dates, becomes "label".
					if (rsCT == Types.BIGINT
						|| rsCT == Types.DECIMAL
						|| rsCT == Types.DOUBLE
						|| rsCT == Types.FLOAT
						|| rsCT == Types.INTEGER
						|| rsCT == Types.NUMERIC
						|| rsCT == Types.REAL
						|| rsCT == Types.SMALLINT
						|| rsCT == Types.TINYINT)
					{
						typeString = "value";
					}
					else
					{
						typeString = "label";
					}
				}

				try
				{
					boolean isDataTypeNull = false;
					// With no user type name, or a VoidType, the type is derived from the SQL
					// column type. If that has no match, the fallback is TextType for labels,
					// DoubleType for values, and AutoType otherwise.
					if (typeName == null
						|| currentType instanceof VoidType)
					{
						isDataTypeNull = true;
					}
					
					String dataType = null;
					if(isDataTypeNull)
                    {
						try
						{
							int columnIndex = i;
							tempType = 
								Type.create(rsMetaData.getColumnType(index), 
										    typeString, 
										    columnID, 
										    (String)null);
						}
						catch(NoSuchTypeException e)
						{
							if ("label".equals(typeString))
							{
								tempType = new TextType(typeString,
											columnID,
											null);
							}
							else if ("value".equals(typeString))
							{
								tempType = new DoubleType(typeString,
											  columnID,
											  null);
							}
							else
							{
								tempType = new AutoType(typeString,
											  columnID,
											  null);
							}
						}
					}
					else
					{
						dataType = typeName.toLowerCase();
						tempType = 
							Type.create(dataType, 
										typeString, 
										columnID, 
										(String)null);
					}
				}
				catch(Exception d)
				{
					throw new InvalidDataException("SQLDataStream:" 
						+ "determineType:" + d);
				}
				// The format comes from the user type and is null when no user type applies.
				tempType.setFormat(formatString);
				if (currentMeta != null)
				{
					currentMeta.put("name",
									columnName);
					tempType.setMetaData(currentMeta);
				}
				else
				{
					Map metaMap = new HashMap();
					metaMap.put("name", columnName);
					tempType.setMetaData(metaMap);
				}
				
				String bufferID = tempType.getID();
				try
				{
					// getType throws NoSuchTypeException when the ID is free. Reaching the next
					// line means the ID is a duplicate, so a distinct buffer ID is taken.
					tupleType.getType(tempType.getID());
					// An exception was not generated, the tuple type 
					// contains already a type with that ID
					// So we will change the ID of the type.
					bufferID = TypeMangler.bufferID(tupleType, tempType);
				}
				catch(NoSuchTypeException nste){}

				
				outputTypesList.add(tempType);
				
				// The renamed copy goes into the tuple type, while outputTypesList keeps the type
				// with its original ID.
				Type newIDType = (Type)tempType.dup();
				newIDType.setID(bufferID);
				
				tupleType.setType(i, newIDType);
			}
			
			// Without user types, grouping follows the derived column types. Otherwise the user's
			// structure is kept and the derived types are swapped in.
			if (typesList == null
				|| typesList.size() == 0)
			{
				outputTypeMangler = new TypeMangler(outputTypesList);
			}
			else
			{
				outputTypeMangler = new TypeMangler(typesList);
				outputTypeMangler.setTypes(outputTypesList);
			}
			M_dataSourceType = outputTypeMangler.getGroupTupleType();
			
			return tupleType;
		}
			
		/**
		 * closes the datastream
		 */
		public boolean close(){
			boolean wasSuccess = true;
			if(!hasStreamBeenClosed){
				// The result set is only dropped here. Statement and connection are the resources
				// actually closed.
				resultSet = null;
				rsMetaData = null;
				
				if(statement != null){
					try{
						statement.close();
					}catch(Exception e){
						wasSuccess = false;
					}
					statement = null;
				}
				
				if(connection != null){
					try{
						connection.close();
					}catch(Exception e){
						// the connection could not be closed, report failure
						wasSuccess = false;
					}
					connection = null;
				}
				hasStreamBeenClosed = true;
			}
			return wasSuccess;
		}


		/**
		 * gets current index
		 */
		public long getIndex()
		{
			return currentIndex;
		}
		
		/**
		 * Function for indicating there are still values in the stream.
		 *
		 * @return <code>true</code>, if there are more values in the data 
		 * stream <br> <code>false</code>, otherwise.
		 */
		public boolean hasNext()
		{
			if(hasStreamBeenClosed){
				return false;
			}
			try
			{
				// The first call runs the query (or opens a given result set) and derives the type
				// without consuming a row.
				if (rsMetaData == null)
				{
					determiningType = true;
					// runs the query, reads the first row and
					// determines the type without returning a value
					this.next();
				}
			
				// Row 0 means there is no current row: the result was empty or the cursor is past
				// the end.
				if (resultSet.getRow() == 0)
				{
					return false;
				}
				else
				{
					return !resultSet.isAfterLast();
				}
			}
			catch (Exception e)
			{
				// Any failure, including one from running the query, is reported as no more
				// values.
				return false;
			}
		}
		
		/**
		 * Gets the next <code>DataValue</code> of a data stream.
		 *
		 * @return The next value of a data stream.
		 * @exception InvalidDataException If the stream cannot be read.
		 */
		public DataValue next() throws InvalidDataException
		{
			if(hasStreamBeenClosed) {
				throw new InvalidDataException("SQLDataStream:next:This data " +
					"stream has already been closed.");
			}
					
			try 
			{
				boolean thereAreValidRows = true;
				
				if (resultSet == null)
				{
					statement = connection.createStatement();
					statement.executeQuery(queryString);
					
					// Create <resultSet> from <statement>
					resultSet = statement.getResultSet();
				
					// create meta object data
					rsMetaData = resultSet.getMetaData();
					
					// Number of columns in table
					noOfColumns = rsMetaData.getColumnCount();
					
					currentIndex = -1;
					// The first row is fetched here. false means an empty result, in which case
					// only the type is built.
					thereAreValidRows = resultSet.next();
				}
				else if (rsMetaData == null) /*Resultsets already exists*/
				{
					// create meta object data
					rsMetaData = resultSet.getMetaData();
					// Number of columns in table
					noOfColumns = rsMetaData.getColumnCount();
					
					currentIndex = -1;
					thereAreValidRows = resultSet.next();
				}
				
				List readedObjects = new ArrayList();
				List readedIDs = new ArrayList();
				
				if (thereAreValidRows)
				{
					if (resultSet.isAfterLast() == true)
					{
						return null;
					}
					else
					{
						currentIndex++;
						// Makes one line of data
						for(int i=0; i<noOfColumns; i++){
							rsMetaData.getColumnLabel(i+1);
							Object readedValue = resultSet.getObject(i+1);
							
							readedObjects.add(readedValue);
							
							String readedColumnName = rsMetaData.getColumnName(i+1);
							readedIDs.add(readedColumnName);
						}
					}
				}
			
				int noOfTypes = 0;
				
				if (linearTypesList == null
					|| linearTypesList.size() ==0 )
				{
					noOfTypes = noOfColumns;
				}
				else
				{
					noOfTypes = linearTypesList.size();
				}
				
				// On the first call the tuple type is built from the first row. When called in
				// type-determining mode, this returns null before the cursor is advanced, so the
				// first row is still returned by the following next() call.
				if (determiningType
					|| M_type == null)
				{
					M_type = this.determineType(noOfTypes);
					if (determiningType)
					{
						determiningType = false;
						// nothing should be returned when determining type
						return null;
					}
				}
				
				if (thereAreValidRows == false)
				{
					return null;
				}
				
				// creating a DataValue with readed objects
				TupleData tuple 
					= new TupleData((TupleType)M_type.dup());
				
				for(int i=0; i < noOfTypes; i++)
				{
					Object value = null;
					
					// we have to find out which object goes into which
					// type
					if (linearTypesList != null
						&& linearTypesList.size() != 0)
					{
						// This local shadows the row counter field. It is the position in
						// readedIDs of the column named by chartcolumn; with duplicate column
						// names the last match wins. If there is no match, the value is null.
						int currentIndex = -1;
						Type currentType = (Type)linearTypesList.get(i);
						
						Map checkMeta = currentType.getMetaData();
						String checkString 
							= checkMeta != null
								? (String)checkMeta.get("chartcolumn")
								: (String)readedIDs.get(i);
						for (int j=0; j<readedIDs.size(); j++)
						{
							if (checkString.equals(readedIDs.get(j)))
							{
								currentIndex = j;
							}
						}
						if (currentIndex != -1)
						{
							value = readedObjects.get(currentIndex);
						}
						else
						{
							value = null;
						}
					}
					else
					{
						value = readedObjects.get(i);
					}
					
					tuple.setValue(i, value);
				}
					
				// advance to the next row so that the end of the
				// result set can be detected
				resultSet.next();

  				// Statement and connection are released as soon as the last row is read.
  				// connectionClosed keeps this from running twice. close() may still close them
  				// again, which JDBC treats as a no-op.
  				if (resultSet.isAfterLast() == true
  					&& connectionClosed == false) {
					/* Closing db resources */
					try
					{
						if(statement != null){
							statement.close();
						}
						if(connection != null){
							connection.close();
						}
					}
					catch (Exception e)
					{
						this.close();
						throw new InvalidDataException("SQLDataStream:next:" +
							"Problems in freeing data base" +
							"resources." + e);
					}
  					connectionClosed = true;
 				}
  				
			    TupleData rTupleData 
			    	= (TupleData)outputTypeMangler.groupTuple(tuple);
				
				return rTupleData;

			}
			catch(InvalidDataException ide){
				this.close();
				throw ide;
			}catch (Exception d) 
			{
				this.close();
				throw new InvalidDataException("SQLDataStream:next:" 
												+ d);
			}
		}
		
		
		/**
		 * Gets the type describing the values in the stream.
		 *
		 * @return the type describing the values in the stream.
		 * @exception InvalidDataException If for some reason the type
		 * could not be extracted (e.g. the stream has already been closed).
		 */
		public Type getType()
			throws InvalidDataException{
			
			if(hasStreamBeenClosed) {
				throw new InvalidDataException("SQLDataStream:getType:This " +
					"data stream has already been closed.");
			}
			
			if (M_type == null)
			{
				// determining the type requires reading the
				// first row of the result set
				determiningType = true;
				
				try
				{
					// In type-determining mode next() returns null, so firstDataValue stays null
					// whenever the type is determined here.
					firstDataValue = this.next();
				}
				catch(InvalidDataException ide){
					// The stream is closed on failure so its statement and connection are released
					// before the error is passed on.
					isNull = true;
					// close the stream to release the resources
					// before passing the error on
					this.close();
					throw ide;
				}
				
				if (firstDataValue != null)
				{
					preparedData = true;
				}
			}
			// This returns the grouped type, which matches the grouped tuples that next() returns,
			// not the flat tuple type M_type.
			return M_dataSourceType;
		}
		
	}
}
