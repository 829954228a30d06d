/*
 * Keeps a versioned entity's parameter text alongside a MembersArray of parsed fields (File,
 * Extras and ExtrasBasic). initMembers reads the text's version, parses version 1 into a key/value
 * map for fillFields, and then clears the raw text. serialize returns the raw text until the
 * members are initialized, and otherwise rebuilds the text from buildParams, where fillMap lets
 * subclasses add entries. New text set through setText resets the members via onTextChanged.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.common.entities.interfaces.IElementNotifier;
import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.settings.FileParameters;
import com.zenvitor.android.entities.valuemap.NestedValueMap;
import com.zenvitor.android.entities.valuemap.StringEntityMap;

import java.util.HashMap;
import java.util.Map;

public abstract class ContentEntity extends VersionedEntity implements IElementNotifier, IContentEntity{
	//PROPERTIES
	private MembersArray<FieldKey> m_members = new MembersArray<FieldKey>(FieldKey.class, new MembersArray.IActionInit<FieldKey>() {
		@Override
		public void init(MembersArray<FieldKey>.Fields f) {
			// Runs when the MembersArray invokes its init action, filling the slots from the
			// current raw text.
			initMembers(f);
		}
	});
	
	//INITS
	protected ContentEntity(int flags) {
		super(flags);
	}
	
	protected ContentEntity(int id, int rev, int group, int flags, int owner, int type, String key, String name,
			String label, String label2, String label3, int sortOrder, int level2,
			String payload) {
		super(id, rev, group, flags, owner, type, key, name, label, label2, label3, sortOrder, level2, payload);
	}
	
	public FileParameters getFile(){
		return (FileParameters)getValue(FieldKey.File); 
	}
	
	protected <T> T getValue(FieldKey key){ return m_members.get(key); }
	
	/**
	 * DatedEntity.setText calls this hook, so the parsed members are reset rather than left
	 * describing the previous text.
	 */
	@Override
	protected void onTextChanged() { m_members.reset(); }
	@Override
	protected void initFields() { super.initFields(); }
	/**
	 * Stores the parsed version as the sub-version before fillFields runs. Only versions up to maxVersion
	 * are parsed. The raw text is cleared on every path that does not throw, so afterwards
	 * serialize depends on the fields alone.
	 */
	private void initMembers(MembersArray<FieldKey>.Fields f){
		// The version is read from the raw text before anything else, because it decides which
		// parser branch runs.
		int version = ParamCodec.defaultCodec.parseSubVersion(getRawText());
		setSubVersion(version);
		// versions newer than supported are left unparsed
		if (version <= maxVersion()){
			switch(version){
				case 1:
					Map<String, String> m = ParamCodec.defaultCodec.parse(getRawText());
					fillFields(m, f);
					break;
				// With maxVersion at 1, a version of 0 or below ends up here.
				default:
					throw new IllegalArgumentException("parameters version");
			}
		}
		else
			throw new IllegalArgumentException("parameters version");
		clearRawText();
	}
	
	/**
	 * File is set on both branches, either from the "File" entry or as a fresh default, so
	 * buildParams can call getFile().serialize. Extras and ExtrasBasic stay unset when their keys
	 * are missing, which is why buildParams checks them for null. The stored key is "Extra", and
	 * buildParams writes that same key back.
	 */
	protected void fillFields(Map<String, String> m, MembersArray<FieldKey>.Fields f){
		FileParameters e;
		if (m.containsKey("File"))
			e = FileParameters.createWithKey(this, m.get("File"));
		else
			e = FileParameters.create(this);
		f.set(FieldKey.File, e);

		String s = m.get("Extra");
		if (s != null)
			f.set(FieldKey.Extras, NestedValueMap.create(null, s));
		
		s = m.get("ExtrasBasic");
		if (s != null)
			f.set(FieldKey.ExtrasBasic, StringEntityMap.create(null, s));
	}
	
	
	@Override
	public void onNotify(Object source, INotifier.NotifierArgs args) {
	}
	
	@Override
	public final String serialize(DetailLevel detail){ return serialize(1, detail); }
	
	/**
	 * Once the members are initialized, the output is encoded with maxVersion() rather than the
	 * sub-version read at parse time.
	 */
	public final String serialize(int level, DetailLevel detail){
		if (m_members.isInitialized())
			return ParamCodec.defaultCodec.serializeEntries(maxVersion(), buildParams(level, detail));
		else
			return getRawText();
	}
	
	/**
	 * Children serialize one level deeper: called with level 1, File, Extra and ExtrasBasic get
	 * level 2. fillMap runs first, so a subclass entry under "File", "Extra" or "ExtrasBasic"
	 * would be replaced by the puts below.
	 */
	protected Map<String, String> buildParams(int level, DetailLevel detail){
		int childLevel = level + 1;
		Map<String, String> m = new HashMap<String, String>();
		fillMap(m, level, detail);
		m.put("File", getFile().serialize(childLevel, detail));
		
		NestedValueMap extras = getExtras();
		if (extras != null){
			m.put("Extra", extras.serialize(childLevel, detail));
		}
		
		StringEntityMap extras_basic = getExtrasBasic();
		if (extras_basic != null){
			m.put("ExtrasBasic", extras_basic.serialize(childLevel, detail));
		}
		return m;
	}
	
	/**
	 * Hook for subclasses to add their own entries; it adds nothing here.
	 */
	protected void fillMap(Map<String, String> params, int level, DetailLevel detail){}
	
	@Override
	public boolean equals(Object o) {
		// Compares ids only, so two entities of different ContentEntity subclasses with the same
		// id are equal.
		if (!(o instanceof ContentEntity))
			return false;
		return ((ContentEntity)o).getId() == getId();
	}
	
	@Override
	public String toString() { return getFile().getFileName(); }
	
	private NestedValueMap getExtras() { return (NestedValueMap)getValue(FieldKey.Extras); }
	private StringEntityMap getExtrasBasic(){ return (StringEntityMap)getValue(FieldKey.ExtrasBasic); }
	
	/**
	 * Slot names in the MembersArray.
	 */
	protected enum FieldKey{
		File,
		Extras,
		ExtrasBasic
	}
}
