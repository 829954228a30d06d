/*
 * Holds a child's profile: description, name, image, a set of excluded integer ids, and a list of
 * key/value settings. fillMembers reads these from a string map, using empty defaults for missing
 * keys. The settings sit under consecutive numeric keys "0", "1" and so on. toMap writes every
 * field back under the same keys, so data written by toMap reads back through fillMembers. All
 * access goes through the parent's getMember, and putExternalProfile keeps setting keys unique.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.LoadPart;
import com.zenvitor.android.entities.settings.KeyValueSetting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChildProfile extends ProfileEntity {

	protected ChildProfile() {
	}
	
	public ChildProfile(final TypedEntity entity) {
		super(entity);
	}
	
	@SuppressWarnings("unchecked")
	public String getDescription(){
		return getMember(String.class, ChildField.Description);
	}
	
	@SuppressWarnings("unchecked")
	public String getName(){
		return getMember(String.class, ChildField.Name);
	}
	
	@SuppressWarnings("unchecked")
	public String getImage(){
		return getMember(String.class, ChildField.Image);
	}
	
	@SuppressWarnings("unchecked")
	private Set<Integer> getExcludeIds(){
		return getMember(Set.class, ChildField.Exclude);
	}
	
	@SuppressWarnings("unchecked")
	private List<KeyValueSetting> getExternalProfiles(){
		return getMember(List.class, ChildField.External);
	}
	
	@Override
	protected void initFields() {
		super.initFields();
		// Marks this entity as the CHILD_PROFILE load part.
		setType(LoadPart.CHILD_PROFILE);
	}
	
	@Override
	protected void fillMembers(final Map<String, String> fields, final Map<Enum, Object> members) {
		super.fillMembers(fields, members);
		// Missing keys become "", so the three string getters return an empty string rather than
		// null for absent data.
		if (fields.containsKey("desc"))
			members.put(ChildField.Description, fields.get("desc"));
		else
			members.put(ChildField.Description, "");
		
		if (fields.containsKey("CName"))
			members.put(ChildField.Name, fields.get("CName"));
		else
			members.put(ChildField.Name, "");
		
		if (fields.containsKey("Img"))
			members.put(ChildField.Image, fields.get("Img"));
		else
			members.put(ChildField.Image, "");
		
		if (fields.containsKey("Exclude")){
			// A stored value of "3|7|" yields the set {3, 7}; duplicates such as "3|3" collapse
			// into one id.
			Set<Integer> excludeIds = new HashSet<Integer>(parseExcludeIds(fields.get("Exclude")));
			members.put(ChildField.Exclude, excludeIds);
		}
		else
			members.put(ChildField.Exclude, new HashSet<Integer>());
		
		members.put(ChildField.External, new ArrayList<KeyValueSetting>());
		// Settings are read from "0" upward and stop at the first missing index, so with keys "0"
		// and "2" only "0" is loaded.
		int index = 0;
		while (fields.containsKey(String.valueOf(index)))
			putExternalProfile(KeyValueSetting.create(this, fields.get(String.valueOf(index++))));
	}
	
	private Set<Integer> parseExcludeIds(final String jsExcludeIds){
		Set<Integer> parseResult = new HashSet<Integer>();
		// Empty pieces, such as the one after a trailing "|", are skipped. A non-numeric piece
		// throws NumberFormatException.
		for (String val : jsExcludeIds.split("\\|"))
			if (val != null && !val.isEmpty())
				parseResult.add(Integer.parseInt(val));
		
		return parseResult;
	}
	
	@Override
	protected Map<String, String> toMap(int nestingLevel, DetailLevel detailLevel) {
		Map<String, String> props = super.toMap(nestingLevel, detailLevel);
		StringBuilder strIds = new StringBuilder();
		// Each id is followed by "|", so {3, 7} becomes "3|7|" in HashSet iteration order;
		// parseExcludeIds ignores the trailing separator.
		for(Integer id : getExcludeIds()){
			strIds.append(id.intValue());
			strIds.append("|");
		}
		props.put("Exclude", strIds.toString());
		props.put("CName", getName());
		props.put("Img", getImage());
		props.put("desc", getDescription());
		
		List<KeyValueSetting> externalProfiles = getExternalProfiles();
		if (externalProfiles.size() > 0){
			// The level is raised once, and every external setting is serialized at that same
			// deeper level.
			++nestingLevel;
			for (int idx = 0; idx < externalProfiles.size(); ++idx){
				props.put(String.valueOf(idx), externalProfiles.get(idx).serialize(nestingLevel, detailLevel));
			}
		}
		
		return props;
	}
	
	/**
	 * Looks for an entry by key equality. A match is replaced in place and keeps its position;
	 * otherwise the new item is appended at the end.
	 */
	public void putExternalProfile(final KeyValueSetting keyValueItem){
		List<KeyValueSetting> extProfile = getExternalProfiles();
		boolean add = true;
		for (int idx = 0; idx < extProfile.size(); ++idx){
			KeyValueSetting item = extProfile.get(idx);
			if (item.getKey().equals(keyValueItem.getKey())){
				extProfile.set(idx, keyValueItem);
				add = false;
				break;
			}
		}
		
		if (add)
			extProfile.add(keyValueItem);
	}
	
	private static enum ChildField {
		Name,
		Image,
		Description,
		Exclude,
		External
	}
}
