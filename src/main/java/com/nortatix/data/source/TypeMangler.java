package com.nortatix.data.source;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.graphics.chart.data.GroupAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeMangler
{
	public static final boolean DEBUG=false;
	List originalTypes=null;
	/**
	 * Constructor for TypeMangler 
	 * @param types a <code>List</code> of <code>Type</code>
	 */
	public TypeMangler(List types)
	{
		this.originalTypes=types;
	}
	/**
	 * Constructor for TypeMangler 
	 * @param tupleType a <code>TupleType</code> containing the order of <code>Type</code>
	 */
	public TypeMangler(TupleType tupleType)
	{
		List types=new ArrayList();
		for (int i=0;i<tupleType.getSize();i++)
		{
			types.add(tupleType.getType(i));
		}
		this.originalTypes=types;
	}
	/**
	 *  Method getTypes returns a non-hierarchical linear ordering of all 
	 * the contained <code>Type</code> objects in a List.
	 * @return List a <code>List</code> of <code>Type</code> objects
	 */	
	
	public List getTypes()
	{
		// Leaves are returned in depth-first order. Null or empty originalTypes gives a new empty
		// list.
		List returnList=new ArrayList();
		if ((this.originalTypes==null)||(this.originalTypes.size()==0))
		{
			return returnList;
		}
		for (int i=0;i<this.originalTypes.size();i++)
		{
			Type currentType=(Type)this.originalTypes.get(i);
			if (currentType instanceof TupleType)
			{
				returnList=retrieveTupleType(returnList,(TupleType)currentType);
			}
			else
			{
				returnList.add(currentType);
			}
		}
		return returnList;
	}
	/**
	 * Method <code>retrieveTupleType</code> retrieves all 
	 * <code>Type</code> contained within a nested tree group.
	 * @param returnList
	 * @param tupleType
	 * @return <code>List</code> containing all <code>Type</code> objects from the
	 * nested group and added to the provided <code>List</code>.
	 */
	protected List retrieveTupleType(List returnList,TupleType tupleType)
	{
		List childrenTypes=new ArrayList();
		for (int i=0;i<tupleType.getSize();i++)
		{
			childrenTypes.add(tupleType.getType(i));
		}
		for (int i=0;i<childrenTypes.size();i++)
		{
			Type currentType=(Type)childrenTypes.get(i);
			if (currentType instanceof TupleType)
			{
				// Appends to the same list that the caller passed in.
				returnList=retrieveTupleType(returnList,(TupleType)currentType);
			}
			else
			{
				returnList.add(currentType);
			}
		}
		return returnList;		
	}
	/**
	 * Method setTypes an inversion of getTypes...reassigns types to the Tuple
	 * 
	 * @param newTypes a linear ordering List of <code>Type</code> objects
	 * @return <code>boolean</code> indicating success/failure.
	 */
	
	public boolean setTypes(List newTypes)
	{
		int index=0;
		List tempTypes=getTypes();
		// newTypes must match the leaf count of getTypes and is consumed in the same depth-first
		// order.
		if (tempTypes.size()!=newTypes.size())
		{
			System.err.println("TypeMangler.setTypes():\n"+
			"There is disparity in number of types stored currently and number of " +
			"types passed in.\nOpeartion cancelled");
			System.err.println("Number of types current stored="+tempTypes.size());
			System.err.println("Number of types passed="+newTypes.size());
			return false;
		}
		try
		{
			for (int i=0;i<this.originalTypes.size();i++)
			{
				Type currentType=(Type)this.originalTypes.get(i);
				if (currentType instanceof TupleType)
				{
					// Nested TupleType objects are changed in place. If an exception occurs,
					// replacements made before it remain while false is returned.
					index=storeTupleType((TupleType)currentType,newTypes,index);
				}
				else
				{
					//add the correct type here
					originalTypes.remove(i);
					originalTypes.add(i,newTypes.get(index));
					index++;
				}
			}
		}
		catch (Exception e)
		{
			System.err.println("Type setting failed:" + e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Method <code>storeTupleType</code> stores all <code>Type</code> contained
	 * within the extracted <code>List</code> into the nested tree structure
	 * that begins at the <code>TupleType</code>.
	 * @param tupleType
	 * @param newTypes
	 * @param index
	 * @return index The new index position of the current <code>Type</code> moving through the list.
	 */
	protected int storeTupleType(TupleType tupleType,List newTypes,int index)
	{
		List childrenTypes=new ArrayList();
		for (int i=0;i<tupleType.getSize();i++)
		{
			childrenTypes.add(tupleType.getType(i));
		}
		for (int i=0;i<childrenTypes.size();i++)
		{
			Type currentType=(Type)childrenTypes.get(i);
			if (currentType instanceof TupleType)
			{
				index=storeTupleType((TupleType)currentType,newTypes,index);
			}
			else
			{
				//add type
				tupleType.setType(i,(Type)newTypes.get(index));
				index++;
			}
		}	
		return index;	
	}

	public List getGroupTypes()
	{
		// Returns the stored list itself, so changes made through it reach this mangler.
		return this.originalTypes;
	}
	/**
	 * Sets the new grouped types changed by external operation.
	 * @param newGroupTypes The newGroupTypes to set.
	 */
	public void setGroupTypes(List newGroupTypes)
	{
		this.originalTypes=newGroupTypes;
	}
	/**
	 * Gets a grouped TupleType because original list can have nested lists of MultiType
	 * return TupleType
	 */
	public TupleType getGroupTupleType()
	{
		// Only the top level is copied. Nested TupleTypes are shared, not duplicated.
		TupleType tupleType=new TupleType(null,null,this.originalTypes.size());
		for (int i=0;i<this.originalTypes.size();i++)
		{
			tupleType.setType(i,(Type)this.originalTypes.get(i));
		}
		return tupleType;
	}
	/**
	 * Gets a linear TupleType 
	 * return TupleType
	 */
	public TupleType getLinearTupleType()
	{
		List original=getTypes();
		TupleType tupleType=new TupleType(null,null,original.size());
		for (int i=0;i<original.size();i++)
		{
			// The duplicate keeps the rename from changing the types held by this mangler.
			Type newType=(Type)((Type)original.get(i)).dup();
			try
			{
				// getType throws when the id is absent, so the catch handles the usual case and
				// bufferID runs only when an earlier column already uses this id.
				tupleType.getType(newType.getID());
				newType.setID(bufferID(tupleType,newType));
			}
			catch (Exception d)
			{	
			}

			tupleType.setType(i,newType);
		}
		return tupleType;
	}
	/**
	 * Prints out the structure of the Type tree
	 * @param typeList
	 */
	public static void printTypeStructure(List typeList)
	{
		String padding="--";
		String currentPadding="";
		for (int i=0;i<typeList.size();i++)
		{
			Type currentType=(Type)typeList.get(i);
			if (currentType instanceof TupleType)
			{
				printTupleTypeStructure((TupleType)currentType,currentPadding,padding);
			}
			else
			{
				System.err.println(""+currentType.getId());
			}
		}
	}
	/**
	 * <code>printTupleTypeStructure</code> for stepping into tuple types
	 * inside of tuple types.
	 * @param tupleType
	 * @param currentPadding
	 * @param padding
	 */
	protected static void printTupleTypeStructure(
		TupleType tupleType,
		String currentPadding,
		String padding)
	{
		System.err.println(currentPadding+"<group>");
		String oldPadding=currentPadding;
		// Each nesting level adds one "--" to the padding. Top-level leaves are printed without
		// any padding.
		currentPadding=currentPadding+padding;
		List childrenTypes=new ArrayList();
		for (int i=0;i<tupleType.getSize();i++)
		{
			childrenTypes.add(tupleType.getType(i));
		}
		for (int i=0;i<childrenTypes.size();i++)
		{
			Type currentType=(Type)childrenTypes.get(i);
			if (currentType instanceof TupleType)
			{
				printTupleTypeStructure((TupleType)currentType,currentPadding,padding);
			}
			else
			{
				System.err.println(currentPadding+currentType.getId());
			}
		}		
		System.err.println(oldPadding+"</group>");
	}
	
	/**
	 * This function converts a hierarchical tree of given tuple into a flat
	 * tree where no tuples exist that only contain a tuple as children. These
	 * parent tuples are then replaced by their children of which the possesive
	 * parent is replaced by the immediate child of the hierarchical tree.
	 * @param incomingTuple the heriarchical tuple/tree.
	 * @return TupleData the tuple which has been flattened to one level
	 * @throws InvalidDataException
	 */

	public static TupleData linearizeTuple(TupleData incomingTuple) throws InvalidDataException
	{
		TupleType incomingTupleType=(TupleType)incomingTuple.getType();
		TypeMangler tempTypeMangler=new TypeMangler((TupleType)incomingTuple.getType());

		// now we have a list of non-grouped types

		List incomingTypes=tempTypeMangler.getTypes();

		TupleType newTupleType=new TupleType(incomingTupleType.getDataName ( ) ,
		incomingTupleType.getID() ,incomingTypes.size());
		TupleData newTupleData=new TupleData(newTupleType);
		for (int i=0;i<incomingTypes.size();i++)
		{
			Type tempType=(Type)incomingTypes.get(i);
			try
			{
				// The duplicate and rename happen only on an id clash. Types without a clash are
				// placed in the new tuple type without being copied.
				newTupleType.getType(tempType.getID());
				tempType=(Type)tempType.dup();
				tempType.setID(bufferID(newTupleType,tempType));
			}
			catch (Exception d)
			{	
			}
			newTupleType.setType(i,tempType);
		}
		int index=0;
		for (int i=0;i<incomingTuple.size();i++)
		{
			DataValue currentValue=incomingTuple.getValue(i);
			// Nested values are flattened depth first, and index counts leaf positions, so the
			// values line up with the order from getTypes.
			if (currentValue instanceof TupleData) //carefull!-> subtle
			{
				index=linearizeSubTuple((TupleData)currentValue,newTupleData,index);
			}
			else
			{
				try
				{
					newTupleData.setValue(index,incomingTuple.getValue(i));
				}
				catch (Exception d)
				{
				}
				// The index advances even when setValue failed, so later values keep their
				// positions.
				index=index+1;
			}
		}
		return newTupleData;
	}
	/**
	 * Retrieves all values stored in a tuple recursively
	 * @param incomingTuple
	 * @param newTupleData
	 * @param index
	 * @return the index following the last value stored
	 */
	private static int linearizeSubTuple(TupleData incomingTuple,TupleData newTupleData,int index)
	{
		for (int i=0;i<incomingTuple.size();i++)
		{
			DataValue currentValue=incomingTuple.getValue(i);
			if (currentValue instanceof TupleData)
			{
				index=linearizeSubTuple((TupleData)currentValue,newTupleData,index);
			}
			else //just the values
			{
				try
				{
					newTupleData.setValue(index,incomingTuple.getValue(i));
				}
				catch (Exception d)
				{
				}
				index=index+1;
			} 
		}
		return index;
	}
	private int groupIndex=0;
	/**
	 * Method groupTuple reverses the linear process of the former tupleType
	 * 
	 * @param linearTuple the linear <code>TupleData</code>.
	 * @return TupleData the group <code>TupleData</code> with its nested structure.
	 * @throws InvalidDataException
	 */
	public synchronized TupleData groupTuple(TupleData linearTuple) throws InvalidDataException
	{ 
		// groupIndex is the read position in the linear tuple and is shared with the recursion in
		// constructSubTuple. It must restart at zero on each call, and the method is synchronized
		// because this state lives in the instance.
		groupIndex=0;
		// The linear tuple must have exactly one value per leaf type. On a mismatch the input is
		// returned unchanged rather than grouped.
		if (linearTuple.getSize()!=this.getTypes().size())
		{
			System.err.println("Warning tuple sizes do not match,bug in imlpementation! Grouping failed.");
			System.err.println("linearTuple="+linearTuple);
			System.err.println("originalTypes="+this.getTypes());
			return linearTuple;
		}
		TupleType returnTupleType=new TupleType(null,null,this.originalTypes.size());
		TupleData returnTuple=new TupleData(returnTupleType);
		TupleType linearTupleType=(TupleType)linearTuple.getType();
		List finalOrderTypes=new ArrayList();
		for (int i=0;i<this.originalTypes.size();i++)
		{
			Type currentType=(Type)this.originalTypes.get(i);
			DataValue currentValue;
			if (currentType instanceof TupleType)
			{
				currentValue=constructSubTuple((TupleType)currentType,linearTuple,returnTuple,i);
			}
			else
			{
				currentValue=linearTuple.getValue(groupIndex);
				TupleType tType=((TupleType)returnTuple.getType());
				Type transferType=((TupleType)linearTupleType).getType(groupIndex);	
				// This renames the linear tuple's own type object in place, undoing the prefix
				// that bufferID added during linearizing.
				transferType.setID(deBufferID(transferType.getID()));
				tType.setType(i,transferType);	
				groupIndex++;
			}
			try
			{
				returnTuple.setValue(i,currentValue);
			}
			catch (Exception d)
			{
				System.err.println("Problems in setting value:"+currentValue);
				System.err.println(""+d);
				d.printStackTrace();
			}
		}
		return returnTuple;
	
	}
	/**
	 * Duplicates every element of the given list.
	 * @param sourceList a <code>List</code> of <code>Dupable</code> objects
	 * @return a new <code>List</code> holding the duplicates
	 */
	public static List duplicateTypeList(List sourceList)
	{
		List returnList=new ArrayList();
		for (int i=0;i<sourceList.size();i++)
		{
			// Every element must implement Dupable, or the cast throws ClassCastException.
			Dupable object=(Dupable)sourceList.get(i);
			returnList.add(object.dup());
		}
		return returnList;
	}
	
	public static Type tupleGetType(TupleType tupleType,String id) throws NoSuchTypeException
	{
		try
		{
			Type returnType=tupleType.getType(id);
			return returnType;
		}
		catch (NoSuchTypeException nste)
		{
			//see if there are possibly deeper types to look at
			//if there are, then we go in through recursion
			if (id.indexOf(".")<0)
			{
				throw new NoSuchTypeException("No such type.");
			}
			else
			{
				//get on top of the first string
				int dotIndex=id.indexOf(".");
				String firstGroupId=id.substring(0,dotIndex);
				// Throws NoSuchTypeException if the first segment is not present.
				Type firstGroup=tupleType.getType(firstGroupId);
				if (firstGroup instanceof TupleType)
				{
					if (id.length()==dotIndex )
					{
						throw new NoSuchTypeException("No such type.");
					}
					else
					{
						return tupleGetType((TupleType)firstGroup,id.substring(dotIndex+1,id.length()));
					}
				}
				else
				{
					throw new NoSuchTypeException("No such type.");
				}
			}
		}	
	}
	/**
	 * Rebuilds the nested sub tuple described by <code>callerType</code>
	 * from the values of the linear tuple.
	 * @param callerType
	 * @param linearTuple
	 * @param returnTuple
	 * @param i
	 * @return the constructed sub tuple
	 * @throws InvalidDataException
	 */
	private TupleData constructSubTuple(TupleType callerType,TupleData linearTuple,TupleData returnTuple,int i) throws InvalidDataException
	{
		int subTupleSize=callerType.getSize();
		Map metaMap=callerType.getMetaData();
		// Every nested TupleType must carry a GroupAttributes under "groupattributes"; without it
		// the next line fails.
		GroupAttributes groupAttributes=(GroupAttributes)metaMap.get("groupattributes");
		TupleType subTupleType=new TupleType(groupAttributes.type,groupAttributes.id,subTupleSize);
		
		metaMap=subTupleType.getMetaData();
		if (metaMap==null)
			metaMap=new HashMap();
		if (groupAttributes.name!=null)
			metaMap.put("name",groupAttributes.name);
		if (groupAttributes.group!=null)
			metaMap.put("group",groupAttributes.group);
		subTupleType.setMetaData(metaMap);

		TupleData subTuple=new TupleData(subTupleType);
		//we need to use the returnTuple's type to force that it is a parent to the child tuple being created
		TupleType returnTupleType=(TupleType)returnTuple.getType();
		// The sub type is placed in the parent's slot before its children are filled, so the
		// parent holds the same object that is completed below.
		returnTupleType.setType(i,subTupleType);
		for (int j=0;j<callerType.getSize();j++)
		{
			Type currentType=(Type)callerType.getType(j);
			DataValue currentValue;
			if (currentType instanceof TupleType)
			{
				currentValue=constructSubTuple((TupleType)currentType,linearTuple,subTuple,j);
			}
			else
			{
				currentValue=linearTuple.getValue(groupIndex);
				TupleType tType=((TupleType)subTuple.getType());
				Type transferType=((TupleType)linearTuple.getType()).getType(groupIndex);	
				transferType.setID(deBufferID(transferType.getID()));
				tType.setType(j,transferType);
				groupIndex++;
			}
			try
			{
				subTuple.setValue(j,currentValue);
			
			}
			catch (Exception d)
			{
				System.err.println("Problems in setting value:"+currentValue);
				System.err.println(""+d);	
				d.printStackTrace();		
			}
			
		}
		return subTuple;
	}
	public static String bufferID(TupleType tupleType,Type type)
	{
		final String BUFFER_STRING="groupBufferString";
		//if tupleType already contains id
		//set type's id to a buffer string
		String matchingID=type.getID();
		boolean wasException=false;
		// The loop ends only when the lookup throws, meaning the prefixed id is not yet in the
		// tuple. For an id "x" where "x" and "groupBufferStringx" are both taken, the result is
		// "groupBufferStringgroupBufferStringx".
		while (!wasException)
		{
			matchingID=BUFFER_STRING+matchingID;
			try
			{
				tupleType.getType(matchingID);
			}
			catch (Exception d)
			{
				wasException=true;
			}
		}
		return matchingID;
	}
	public static String deBufferID(String bufferedID)
	{
		final String BUFFER_STRING="groupBufferString";
		//strip every leading buffer string added by bufferID
		if ((bufferedID==null)||("".equals(bufferedID)))
			return bufferedID;
		int firstIndex=bufferedID.indexOf(BUFFER_STRING);
		// Strips every leading copy of the prefix, so any number of prefixes added by bufferID
		// comes back to the bare id. A null or empty id is returned unchanged.
		while (firstIndex==0)
		{
			bufferedID=bufferedID.substring(BUFFER_STRING.length(),bufferedID.length());
			firstIndex=bufferedID.indexOf(BUFFER_STRING);
		}
		return bufferedID;
	}
}
