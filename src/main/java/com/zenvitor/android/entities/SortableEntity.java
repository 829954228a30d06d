/*
 * Extends DatedEntity with a sort index, a label and a key, and orders entries by comparing the
 * key with a name, ignoring case. The copy constructor copies all three fields and then calls the
 * createLocalFormat hook; the copyFrom(DatedEntity) override copies the sort index and label
 * before delegating to the superclass.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.entries.SortableEntry;

public abstract class SortableEntity extends DatedEntity implements SortableEntry {

	protected int sortIndex;
	protected String label;
	/**
	 * initFields does not reset the key; only setKey and the copy constructor give it a value.
	 */
	private String key;

	@Override
	public int compareTo(String o) {
		// Keys are compared ignoring case.
		return compareByName(o);
	}
	
	protected SortableEntity(SortableEntity entityFrom) {
		super(entityFrom);
		// Runs after super(entityFrom) and copies sortIndex, label and key, then calls
		// createLocalFormat.
		copyFrom(entityFrom);
	}
	
	protected SortableEntity(int id) {
		super(id);
	}
	
	protected SortableEntity(int id, int parentId, int sortIndex, int type, int pairId, String name, String description, String label, String guid, String dateString, int version, String value) {
		super(id, parentId, type, pairId, name, description, guid, dateString, version, value);
		this.sortIndex = sortIndex;
		this.label = label;
	}
	
	/**
	 * Returns sortIndex.
	 */
	public int parseDateNow() {
		return sortIndex;
	}

	/**
	 * Returns sortIndex, the same value as parseDateNow.
	 */
	public int getParentId() {
		return sortIndex;
	}

	public int getPosition() {
		return getSortOrder();
	}

	public int getState() {
		return getFlags();
	}
	
	public void setSortIndex(int index) {
		sortIndex = index;
	}
	
	public String createUtcFormat() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	private void copyFrom(SortableEntity entityFrom) {
		this.sortIndex = entityFrom.sortIndex;
		this.label = entityFrom.label;
		this.key = entityFrom.key;
		this.createLocalFormat();
	}

	@Override
	protected void initFields() {
		super.initFields();
		// Defaults: sortIndex -1 and an empty label.
		sortIndex = -1;
		label = "";
	}
	
	// Hook called after the fields were copied from another entity.
	protected void createLocalFormat() {
		
	}

	@Override
	protected void copyFrom(DatedEntity entity) {
		// The casts require a SortableEntity, otherwise ClassCastException; this class's fields
		// are set before super.copyFrom runs.
		this.setSortIndex(((SortableEntity)entity).parseDateNow());
		this.setLabel(((SortableEntity)entity).createUtcFormat());
		super.copyFrom(entity);
	}
	
	/**
	 * Case-insensitive, e.g. key "Apple" against "apple" gives 0; getKey() must not return null.
	 */
	public int compareByName(String name) {
		return getKey().compareToIgnoreCase(name);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getElementName() {
		return key;
	}	
}
