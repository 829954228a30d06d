/*
 * An owned entity whose parameter text parses into Extras and ExtrasBasic maps, kept in a
 * MembersArray keyed by SemesterField; subclasses such as CourseEntity fill the Semester slot.
 * initMembers reads the text's version, parses version 1 through fillFields and clears the raw
 * text, and setText resets the members through onTextChanged. serialize returns the raw text until
 * the members are initialized, and otherwise encodes buildParams. create and createForOwner build
 * instances through initialize so the defaults apply first, and copy and clone reuse
 * createForOwner followed by copyFrom.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.ContentPermission;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.SkillFlags;
import com.zenvitor.android.entities.EntityTypes.SourceType;
import com.zenvitor.android.entities.interfaces.ExtendedSettings;
import com.zenvitor.android.entities.interfaces.SettingsEntry;
import com.zenvitor.android.entities.valuemap.NestedValueMap;
import com.zenvitor.android.entities.valuemap.StringEntityMap;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class SemesterEntity extends OwnedEntity implements INotifier, ExtendedSettings, SettingsEntry, IContentEntity {
	
	
	//PROPERTIES
	private final MembersArray<SemesterField> m_members = new MembersArray<SemesterField>(SemesterField.class, new MembersArray.IActionInit<SemesterField>() {
		@Override
		public void init(MembersArray<SemesterField>.Fields f) {
			initMembers(f);
		}
	});
	
	//INIT
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Returns the result of copy() instead of Object.clone, so this never throws
		// CloneNotSupportedException.
		return copy();
	}
	
	protected SemesterEntity(){
		super(SkillFlags.NONE.flag);
	}
	
	public SemesterEntity(OwnedEntity value){
		super(value);
	}
	
	/**
	 * initialize must run first: OwnedEntity's initFields resets the owner to 0, which would undo
	 * a setOwner made before it.
	 */
	public static SemesterEntity create(SourceType owner, int id, EnumSet<ContentPermission> flags){
		SemesterEntity entity = initialize(new SemesterEntity());
		entity.setIdentifier(id);
		entity.setOwner(owner.flag);
		entity.setFlagSet(flags);
		return entity;
	}
	
	public static SemesterEntity createForOwner(int owner){
		SemesterEntity entity = initialize(new SemesterEntity());
		entity.setOwner(owner);
		return entity;
	}
	
	@Override
	protected void initFields() { super.initFields(); }
	
	@Override
	public final String serialize(DetailLevel detail){ return serialize(1, detail); }
	
	public final String serialize(int level, DetailLevel detail){
		if (getMembersFlag())
			return ParamCodec.serializeDefault(maxVersion(), buildParams(level, detail), level);
		else
			return getRawText();
	}
	protected Map<String, String> buildParams(int level, DetailLevel detail){
		// Incremented before use, so the children of a level-1 entity serialize at level 2, the
		// same depth as ContentEntity's childLevel.
		level++;
		Map<String, String> m = new HashMap<String, String>();
		
		NestedValueMap extras = getExtras();
		if (extras != null)
			m.put("Extra", extras.serialize(level, detail));
		
		StringEntityMap extras_basic = getExtrasBasic();
		if (extras_basic != null)
			m.put("ExtrasBasic", extras_basic.serialize(level, detail));
		
		return m;
	}
	
	@Override
	public String toString() { return getKey(); }
	
	/**
	 * The owner is copied here first; the rest is left to the parent's copy reached through super.
	 */
	protected void copyFrom(OwnedEntity value){
		setOwner(value.getOwner());
		super.copyFrom(value);
	}
	
	/**
	 * Always constructs a plain SemesterEntity, so copying or cloning a CourseEntity does not
	 * produce a CourseEntity.
	 */
	protected SemesterEntity copy(){
		SemesterEntity c = createForOwner(getOwner());
		c.copyFrom(this);
		return c;
	}
	
	@Override
	public void onNotify(Object sender, NotifierArgs args) {
	}
	
	/**
	 * Unlike ContentEntity, a version above maxVersion does not throw: parsing is skipped but the
	 * raw text is still cleared. Version 0 or below throws before the text is cleared.
	 */
	private void initMembers(MembersArray<SemesterField>.Fields f){
		int version = ParamCodec.defaultCodec.parseSubVersion(getRawText());
		setSubVersion(version);
		// versions newer than supported are left unparsed
		if (version <= maxVersion()){
			switch(version){
				case 1:
					Map<String, String> m = ParamCodec.defaultCodec.parse(getRawText());
					fillFields(m, f);
					break;
				default:
					throw new IllegalArgumentException("parameters version");
			}
		}
		clearRawText();
	}
	
	/**
	 * Semester is not set here; CourseEntity sets it after calling super. Missing keys leave
	 * Extras and ExtrasBasic unset, which buildParams checks for.
	 */
	protected void fillFields(Map<String, String> m, MembersArray<SemesterField>.Fields f){
		String s = m.get("Extra");
		if (s != null)
			f.set(SemesterField.Extras, NestedValueMap.create(null, s));
		
		s = m.get("ExtrasBasic");
		if (s != null)
			f.set(SemesterField.ExtrasBasic, StringEntityMap.create(null, s));
	}
	
	protected Boolean getMembersFlag(){ return m_members.isInitialized(); }
	protected <T> T getValue(SemesterField key){ return m_members.get(key); }
	@Override
	protected void onTextChanged() { m_members.reset();	}
	
	private NestedValueMap getExtras() { return (NestedValueMap)getValue(SemesterField.Extras); }
	private StringEntityMap getExtrasBasic(){ return (StringEntityMap)getValue(SemesterField.ExtrasBasic); }
	protected enum SemesterField{
		Semester,
		Extras,
		ExtrasBasic
	}
}
