package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The tag name is ignored, so every JSON entry in the list becomes a NewsMessage.
 */
public class MessageListCreator implements JsonEntry.IListCreator {
	
	@Override
	public Object createItem(String sTagName, JSONObject jsonObject) {
		return createMessage(sTagName, jsonObject);	
	}
	
	@Override
	public List<NewsMessage> createList() {
		return new ArrayList<NewsMessage>();
	}

	public NewsMessage createMessage(String sTagName, JSONObject jsonObject) {
		return new NewsMessage(jsonObject); 
	}
	
}
