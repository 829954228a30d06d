/*
 * A sortable entity with a sub-type and a version number. setTitle is overridden to ignore every
 * call, including the constructor's setTitle(""), so the title keeps whatever the parent
 * constructor or the BaseEntity default set.
 */
package com.zenvitor.android.entities;

public class VersionedEntity extends SortableEntity{
	//PROPERTIES
	private int m_subType;
	private int m_version;
	
	//INIT
	protected VersionedEntity(int flags) {
		super(flags);
	}
	
	public VersionedEntity(int id, int rev, int group, int flags, int owner, int type, String key, String name,
			String label, String label2, String label3, int sortOrder, int level2,
			String payload) {
		super(id, rev, group, flags, type, key, name, label, label2, label3, sortOrder, payload);
		// level2 becomes the sub-type, and the owner argument becomes the version.
		m_subType = level2;
		m_version = owner;
		setTitle(""); //set empty
	}
	
	@Override
	public void setTitle(String title) {
		//ignore it
	}
	
	/**
	 * Same value as the constructor's owner argument.
	 */
	public void setOwner(int owner) {
		m_version = owner;
	}

	/**
	 * ContentEntity's parser accepts versions up to this value.
	 */
	public int maxVersion(){ return 1; }
	
	@Override
	protected void initFields() {
		super.initFields();
		m_subType = 0;
		m_version = 0;
	}
	
	@Override
	public String toString() { return getKey(); }
}
