/*
 * Holds the id, level, title, type bits and permission flags that every entity shares, plus a
 * hidden switch kept apart from the flags. setFlags takes the hidden bit out of the incoming int
 * and records it in m_hidden instead. getFlagSet and setFlagSet convert the stored int to and from
 * an EnumSet. initialize runs the overridable initFields on a new object and returns it, so
 * subclasses can chain their defaults.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.ContentPermission;
import com.zenvitor.android.entities.EntityTypes.SkillFlags;

import java.util.EnumSet;

public abstract class BaseEntity {	
	//PROPERTIES
	private int m_id;
	private int m_level;
	private String m_title = "";
	private int m_type;
	protected int flags;
	private boolean m_hidden;
	
	protected final int hiddenFlag = 0x00100000; //1048576
	
	//INIT
	protected BaseEntity(int types) { 
		m_type = types;
	}
	
	/**
	 * Title is assigned directly here, so subclasses that override setTitle do not see this value.
	 * Flags go through setFlags for the hidden-bit handling.
	 */
	protected BaseEntity(int types, int id, int level, int flags, String title) {
		m_type = types;
		m_id = id;
		m_level = level;
		m_title = title == null ? "" : title; 
		setFlags(flags);
	}
	
	public int getId() { return m_id; }
	protected void setId(int id) { m_id = id; }
	
	public int getLevel() { return m_level; }
	
	protected void setLevel(int level) { this.m_level = level; }
	
	public String getTitle() { return m_title; }
	
	public void setTitle(String title) { this.m_title = title == null ? "" : title; }
	
	public EnumSet<ContentPermission> getFlagSet(){ return ContentPermission.fromFlags(flags); }

	public int getFlags() { return flags; }
	
	public void setFlagSet(EnumSet<ContentPermission> set){ flags = ContentPermission.toFlags(set); }

	public boolean isHidden() { return m_hidden; }
	public void setHidden(boolean hidden) { m_hidden = hidden; }
	
	public boolean isSystem(){ return getFlagSet().contains(ContentPermission.SYSTEM); }
	
	public EnumSet<SkillFlags> getTypes() { return SkillFlags.fromFlags(m_type); }
	
	/**
	 * Title and type bits are left as they are.
	 */
	protected void initFields(){
		m_id = -1;
		m_level = 1;
		flags = 0;
		m_hidden = false;
	}
	
	/**
	 * A negative value becomes 0, so a value with the sign bit set clears every flag. Example:
	 * 0x00100005 sets hidden and stores 5. A value without the hidden bit leaves m_hidden
	 * unchanged rather than setting it false.
	 */
	public void setFlags(int value){
		if (value < 0)
			value = 0;
		
		boolean is_hidden = ((value & hiddenFlag) == hiddenFlag);
		if (is_hidden){
			setHidden(true);
			value = value & ~hiddenFlag; //clear hidden flag
		}
		flags = value;
	}
	
	/**
	 * Returns the same object, so a caller can write initialize(new X()) and still get the
	 * subclass type back.
	 */
	protected static <T extends BaseEntity> T initialize(T o){
		o.initFields();
		return o;
	}
}
