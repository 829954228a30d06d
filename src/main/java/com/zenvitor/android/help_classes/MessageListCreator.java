package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The tag name is ignored, so every JSON entry in the list becomes a Message2.
 */
public class MessageListCreator implements JsonEntry.IListCreator {
	
	@Override
	public Object createItem(String sTagName, JSONObject jsonObject) {
		return createMessage(sTagName, jsonObject);	
	}
	
	@Override
	public List<Message2> createList() {
		return new ArrayList<Message2>();
	}

	public Message2 createMessage(String sTagName, JSONObject jsonObject) {
		return new Message2(jsonObject); 
	}
	
}
