/*
 * Implements JsonEntry's list-creator hook for profiles. createList supplies an empty ArrayList,
 * and createItem turns each JSON object into a ProfileView through ProfileFactory, ignoring the
 * entry key.
 */
package com.zenvitor.android.servers.central;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfileListCreator implements JsonEntry.IListCreator{
	@Override
	public List<ProfileView> createList() {
		return new ArrayList<ProfileView>();
	}

	@Override
	public Object createItem(String key, JSONObject jo) {
		return parseEntry(key, jo);
	}
	
	public ProfileView parseEntry(String key, JSONObject jo){
		return ProfileFactory.profileFromJson(jo);
	}
}
