/*
 * Abstract JSON-backed content item shared by sections and tutorials. The JsonEntry base is built
 * from the JSON object, while the read flag and the ProfileContext are set afterwards through
 * setters. Subclasses report which ContentType they are.
 */
package com.zenvitor.android.entities.tutorials;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;

import org.json.JSONObject;

public abstract class ContentEntry extends JsonEntry {

	public enum ContentType{
		SECTION(0),
		TUTORIAL(1);
		@SuppressWarnings("unused")
		private final int value;
		ContentType(int value){
			this.value = value;
		}
	}

	/**
	 * Null until setProfile runs; Tutorial.loadImage reads it to reach the server client.
	 */
	private ProfileContext profile;
	private boolean read;
	
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
	
	public ContentEntry(JSONObject obj){
		super(obj);
	}
	
	public void setProfile(ProfileContext profile){
		this.profile = profile;
	}
	
	public ProfileContext getProfile(){
		return profile;
	}
	
	public abstract ContentType getContentType();
}
