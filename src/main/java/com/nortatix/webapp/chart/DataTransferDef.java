package com.nortatix.webapp.chart;

public class DataTransferDef {
	
	protected String id;
	protected int scope;
	
	/**
	 * Creates a new DataTransferDef object with the given id and scope.
	 * 
	 * @param id The ID for the DataTransferObject to be used to store this
	 * DataTransferDef object.
	 * @param scope The scope in which this object is stored.
	 */
	public DataTransferDef( String id, int scope ) {
		this.id = id;
		this.scope = scope;
	}
	
	/**
	 * Returns the ID associated with this DataTransferDef object.
	 * 
	 * @return The ID for the DataTransferDef object.
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Returns the scope associated with this DataTransferDef object.
	 * 
	 * @return The scope for the DataTransferDef object.
	 */
	public int getScope() {
		return scope;
	}
}
