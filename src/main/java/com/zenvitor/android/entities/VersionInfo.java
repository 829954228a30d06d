/*
 * A profile entity of load part VERSION with two integer members, Major and Minor, which
 * fillMembers reads from and toMap writes to a string map under the keys "Major" and "Minor".
 */
package com.zenvitor.android.entities;

import java.util.Map;

public class VersionInfo extends ProfileEntity {

	private enum VersionField {
		Major, Minor 		   
	}
		
	protected VersionInfo() {
		super();
	}
	
	public VersionInfo(TypedEntity entity) {
		super(entity);
	}

	public int getMajor() {
		return getMember(Integer.class, VersionField.Major);
	}
	
	/**
	 * Returns the Minor member.
	 */
	public int parseDateNow() {
		return getMember(Integer.class, VersionField.Minor);
	}
	
	@Override
	protected void initFields() {
		super.initFields();
		setType(EntityTypes.LoadPart.VERSION);
	}
	
	@Override
	protected void fillMembers(Map<String, String> fields, Map<Enum, Object> members) {
		super.fillMembers(fields, members);
		String tmp = fields.get("Major");
		// A missing Major becomes 1 and a missing Minor becomes 0; text that is not a decimal
		// integer makes parseInt throw NumberFormatException.
		members.put(VersionField.Major, tmp != null ? Integer.parseInt(tmp) : 1);
		tmp = fields.get("Minor");
		members.put(VersionField.Minor, tmp != null ? Integer.parseInt(tmp) : 0);
	}
	
	@Override
	protected Map<String, String> toMap(int index, EntityTypes.DetailLevel level) {
	    Map<String, String> fields = super.toMap(index, level);
	    fields.put("Major", String.valueOf(getMajor()));
	    fields.put("Minor", String.valueOf(parseDateNow()));
	    return fields;
	}
	
	@Override
	public String toString() {
		// E.g. major 2 and minor 5 give "Version: 2.5".
		return String.format("Version: %d.%d", getMajor(), parseDateNow());
	}	
}
