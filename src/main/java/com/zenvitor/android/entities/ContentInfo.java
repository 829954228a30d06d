/*
 * Wraps a profile entity of load part CONTENT_VERSION, turning a string field map into typed
 * members (id, name, localized name, commentary, version) and writing them back. fillMembers reads
 * the keys "Name", "ContentId", "Commentary", "LocalizedName" and "VersionC", and toMap writes the
 * same keys, so a map survives a round trip through the members.
 */
package com.zenvitor.android.entities;

import java.util.Map;

public class ContentInfo extends ProfileEntity {

	/**
	 * Keys of the typed members map; getMember looks each value up by one of these constants.
	 */
	private enum ContentField {
		ContentId, ContentName, LocalizedName, Commentary, ContentVersion
	}

	protected ContentInfo(){
		super();
	}
	
	public ContentInfo(TypedEntity entity) {
		super(entity);
	}

	@Override
	protected void initFields() {
		super.initFields();
		setType(EntityTypes.LoadPart.CONTENT_VERSION);
	}
	
	public String getContentId() {
		return getMember(String.class, ContentField.ContentId);
	}
	
	/**
	 * Returns the LocalizedName member, read from the "LocalizedName" field.
	 */
	public String parseDateNow() {
		return getMember(String.class, ContentField.LocalizedName);
	}
    /**
     * Returns the Commentary member.
     */
    public String createUtcFormat() {
        return getMember(String.class, ContentField.Commentary);
    }

    /**
     * Unboxes an Integer member; fillMembers stores one in every case, defaulting to 1.
     */
    public int getContentVersion(){
        return getMember(Integer.class, ContentField.ContentVersion);
    }

    public String getContentName(){
        return getMember(String.class, ContentField.ContentName);
    }

    @Override
    protected void fillMembers(Map<String, String> fields, Map<Enum, Object> members) {
        super.fillMembers(fields, members);
        // Each missing key gets a default: an empty string for the names and commentary, "default"
        // for the id, and 1 for the version.
        String tmp = fields.get("Name");
        members.put(ContentField.ContentName, tmp != null ? tmp : "");
        tmp = fields.get("ContentId");
        members.put(ContentField.ContentId, tmp != null ? tmp : "default");
        tmp = fields.get("Commentary");
        members.put(ContentField.Commentary, tmp != null ? tmp : "");
        tmp = fields.get("LocalizedName");
        members.put(ContentField.LocalizedName, tmp != null ? tmp :  "");
        tmp = fields.get("VersionC");
        // A VersionC value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException.
        members.put(ContentField.ContentVersion, tmp != null ? Integer.parseInt(tmp) : 1);
    }
	
	@Override
	public String toString() {
		return getContentName();
	}

	@Override
	protected Map<String, String> toMap(int index, EntityTypes.DetailLevel level) {
	    Map<String, String> fields = super.toMap(index, level);
	    fields.put("ContentId", getContentId());
        fields.put("Name", getContentName());
	    fields.put("LocalizedName", parseDateNow());
	    fields.put("Commentary", createUtcFormat());
	    // The version is written as decimal text, e.g. 3 becomes "3", which fillMembers parses
	    // back to 3.
	    fields.put("VersionC", String.valueOf(getContentVersion()));
	    return fields;
	}
}
