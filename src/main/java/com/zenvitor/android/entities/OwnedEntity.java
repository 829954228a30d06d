/*
 * Adds an owner number and a label2 string to a sortable entity. The constructors, initFields and
 * the copy constructor set or reset both together.
 */
package com.zenvitor.android.entities;

public class OwnedEntity extends SortableEntity{
	//PROPERTIES
	private int m_owner;
	public String label2 = "";
	
	//INIT
	protected OwnedEntity(int flags) {
		super(flags);
	}
	
	/**
	 * The label2 argument goes to the parent, while this class's label2 field takes extraLabel.
	 */
	public OwnedEntity(int id, int rev, int group, int flags, int owner, int type, String key, String name,
			String label, String label2, String label3, int sortOrder, String extraLabel,
			String payload) {
		super(id, rev, group, flags, type, key, name, label, label2, label3, sortOrder, payload);
		m_owner = owner;
		this.label2 = extraLabel;
	}
	
	protected OwnedEntity(OwnedEntity value){
		super(value);
		// This copyFrom is private, so the call binds to it and copies only owner and label2; a
		// subclass copyFrom with the same signature does not run here.
		copyFrom(value);
	}
	
	public int getOwner(){ return m_owner; }
	
	public void setOwner(int owner){
		m_owner = owner;
	}

	public int maxVersion(){ return 1; }
	
	@Override
	protected void initFields() {
		super.initFields();
		m_owner = 0;
		label2 = "";
	}
	
	private void copyFrom(OwnedEntity value){
		m_owner = value.getOwner();
		label2 = value.label2;
	}
}
