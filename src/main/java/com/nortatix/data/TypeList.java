/*
 * Holds a list of Type objects, each with an id that is unique within its level; a type with no id
 * gets one from an id factory. It can also build nested TupleTypes. While startTupleType has a
 * level open, added types do not go into the list. They go into that level's State, which gives
 * them its own id set and marks each with METADATA_PARENT set to the level's dotted path.
 * Enclosing levels wait on a stack. Each startTupleType must be matched by endTupleType, which
 * wraps the collected types in a TupleType and adds it to the enclosing level, or to the list
 * itself at the outermost level.
 */
package com.nortatix.data;

import com.nortatix.util.IndirectList;
import com.nortatix.util.IntegerSequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * List of types with unique ids, supporting nested tuple type construction.
 */
public class TypeList extends IndirectList {

/**
 * The innermost tuple under construction, or null when adds go straight into this list.
 */
protected transient State M_state;
protected transient Stack M_stack = new Stack();

/**
 * Only checked for top-level adds; each open tuple level has its own id set in State, so one id
 * may repeat across levels.
 */
protected transient Set M_ids = new HashSet();

/**
 * Supplies ids for types that arrive without one; each value is used through its toString.
 */
protected Iterator M_idFactory;


public TypeList() {
	this(new IntegerSequence());
}



public TypeList(Iterator idFactory) {
	M_idFactory = idFactory;
}



public TypeList(List types) {
	this(types, new IntegerSequence());
}



public TypeList(List types, Iterator idFactory) {
	super(types);
	M_idFactory = idFactory;
}



/**
 * Always returns true; a non-Type or duplicate id throws instead. Inside a tuple, the type's
 * metadata map is created if absent, then its parent entry is overwritten with the current level's
 * path.
 */
public boolean add(Object type) {
	if(!(type instanceof Type))
		throw new IllegalArgumentException("TypeList:add:Not a type:" + type);

	if(M_state == null) {
		add((Type)type, M_ids);
		super.add(type);
	} else {
		add((Type)type, M_state.ids);
		Map metaData = ((Type)type).getMetaData();
		if(metaData == null) {
			metaData = new HashMap();
			((Type)type).setMetaData(metaData);
		}
		metaData.put(Type.METADATA_PARENT, M_state.parent);
		M_state.types.add(type);
	}

	return true;
}



/**
 * Adds in iteration order and stops at the first exception, so earlier elements stay added.
 */
public boolean addAll(Collection collection) {
	boolean changed = false;

	for(Iterator i = collection.iterator(); i.hasNext(); )
		if(add(i.next())) changed = true;

	return changed;
}



public void add(int index, Object type) {
	if(!(type instanceof Type))
		throw new IllegalArgumentException("TypeList:add:Not a type:" + type);

	if(M_state == null) {
		super.add(index, type);
	} else {
		Map metaData = ((Type)type).getMetaData();
		if(metaData == null) {
			metaData = new HashMap();
			((Type)type).setMetaData(metaData);
		}
		metaData.put(Type.METADATA_PARENT, M_state.parent);
		M_state.types.add(index, type);
	}
}



/**
 * The index moves forward after each insert so the elements keep the collection's order; any
 * non-empty collection reports a change.
 */
public boolean addAll(int index, Collection c) {
	boolean changed = false;

	for(Iterator i = c.iterator(); i.hasNext(); ) {
		add(index++, i.next());
		changed = true;
	}

	return changed;
}



/**
 * Assigns an id from the id factory if the type has none, and
 * registers it in the given id set, rejecting duplicates.
 */
public void add(Type type, Set ids) {
	String id = type.getID();

	if(id == null) {
		// The generated id is written back into the caller's Type object. A null or exhausted
		// factory throws.
		if(M_idFactory != null && M_idFactory.hasNext()) {
			id = M_idFactory.next().toString();
			type.setID(id);
		} else
			throw new IllegalArgumentException("TypeList:add:ID factory out of IDs:" + M_idFactory);
	}

	if(ids.contains(id))
		throw new IllegalArgumentException("TypeList:add:Duplicate id:" + id);

	// The id is recorded only after the duplicate check passes, so a rejected type leaves the set
	// unchanged.
	ids.add(id);
}



/**
 * Completes the tuple type under construction and adds it to the enclosing level.
 */
public TupleType endTupleType() {
	if(M_state == null)
		throw new IllegalStateException("TypeList:No tuple construction in progress");

	int size = M_state.types.size();
	// The tuple's size is the number of types collected at this level, and its name and group
	// metadata come from the matching startTupleType call.
	TupleType tuple = new TupleType(M_state.dataName, M_state.id, size);
	Map metaData = new HashMap();
	metaData.put(Type.METADATA_NAME, M_state.metaName);
	metaData.put(Type.METADATA_GROUP, M_state.metaGroup);
	tuple.setMetaData(metaData);

	for(int i = 0; i < size; i++)
		tuple.setType(i, (Type)M_state.types.get(i));

	// The enclosing level is restored before add, so the finished tuple is placed, parent-tagged
	// and id-checked as a member of that level.
	M_state = M_stack.isEmpty() ? null : (State)M_stack.pop();

	add(tuple);

	return tuple;
}



/**
 * Begins construction of a (possibly nested) tuple type; following adds go into it.
 */
public void startTupleType(String name, String id, String metaName, String metaGroup) {
	// Example: a top-level start with null id gets id "0" and path "". After two adds, a nested
	// start with null id gets id "2" and path "" + "." + "2" = ".2".
	if(M_state == null) {
		if(id == null) id = "0";
		M_state = new State(name, id, metaName, metaGroup, "");
	} else {
		if(id == null) id = M_state.types.size() + "";
		M_stack.push(M_state);
		M_state = new State(name, id, metaName, metaGroup, M_state.parent + "." + id);
	}
}



/**
 * Per-level buffer: the pending types, their id set, the path given to members, and the name and
 * metadata the tuple will get.
 */
protected static class State {
	public String dataName;
	public String id;
	public String metaName;
	public String metaGroup;
	public String parent;
	public List types;
	public Set ids;

	public State(String dataName, String id, String metaName, String metaGroup, String parent) {
		this.dataName = dataName;
		this.id = id;
		this.metaName = metaName;
		this.metaGroup = metaGroup;
		this.parent = parent;

		types = new ArrayList();
		ids = new HashSet();
	}
}

}
