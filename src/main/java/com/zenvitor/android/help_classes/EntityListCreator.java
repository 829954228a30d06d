/*
 * Builds Section objects from JSON for JsonEntry list parsing: createList supplies an empty
 * ArrayList, and createItem turns each JSON object into a Section, ignoring its key.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.tutorials.Section;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EntityListCreator implements JsonEntry.IListCreator {

	@Override
	public Object createItem(String key, JSONObject item) {
		Object entity = createEntity(key, item);
		return entity;
	}

	public Section createEntity(String key, JSONObject item) {
		Section entity = new Section(item);
		return entity;
	}

	@Override
	public List<Section> createList() {
		return new ArrayList<Section>();
	}
}
