/*
 * The stored record behind a preset: SortableEntity data plus a version number, a secondary label
 * and a context tag. The version is also read as the content source ordinal, which PresetBuilder
 * uses to choose the Preset subclass. getParamVersion gives the highest parameter sub-version that
 * Preset parses.
 */
package com.zenvitor.android.entities;

public class PresetData extends SortableEntity {
	/**
	 * Doubles as the content source ordinal that getContentSource returns.
	 */
	private int version;
	public String label2;
	private String contextTag = "";

	protected PresetData(int skills) {
		super(skills);
	}
	
	public PresetData(int eid, int skills, int caps, int rating, int version, int iOrder, String label, String title, String mid, String coid, 
			String owner, int create, String text, String name)
	{
		super(eid, skills, caps, rating, iOrder, label, title, mid, coid, owner, create, name);
		this.version = version;
		// The text argument is stored in label2.
		this.label2 = text;
	}
	
	public PresetData(PresetData p) {
		super(p);
		copyValues(p);
	}

	public int getVersion() {
		return version;
	}

	/**
	 * The content source ordinal the preset was stored with, the same value as getVersion.
	 */
	public int getContentSource() {
		return version;
	}

	protected void setVersion(int version) {
		this.version = version;
	}

	/**
	 * The tag of the database the preset was read from.
	 */
	public void setContextTag(String tag) {
		contextTag = tag;
	}

	@Override
	protected void initFields() {
		super.initFields();
		// The context tag is not reset here.
		version = 0;
		label2 = "";
	}

	private void copyValues(PresetData s) {
		// The copy constructor carries over the context tag together with version and label2.
		version = s.version;
		label2 = s.label2;
		contextTag = s.contextTag;
	}
	
	@Override
	public String toString() {
		return getTitle();
	}

	public int getParamVersion() {
		// Preset parses sub-versions up to this value and throws for any other value at or below
		// it.
		return 1;
	}
}
