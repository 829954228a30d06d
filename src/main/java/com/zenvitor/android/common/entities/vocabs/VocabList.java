/*
 * Holds a vocabulary list and its items, built either empty for later add calls or from a server
 * JSON object. The JSON constructor parses the list's Data string into VocabListData to get the
 * state bits, parses the Vocabs array into Vocab objects, and uses the state to decide whether a
 * blank local placeholder goes first. The local id is not taken from JSON and must be set through
 * setId.
 */
package com.zenvitor.android.common.entities.vocabs;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocabList implements IVocabList {
	private int id;
	private int remoteId;
	private String referenceName;
	private int sortKey;
	private String data;
	private int state;
	private int position;
	private int version;
	
	private VocabListData listData;
	private List<IVocab> vocabs;
	
	public VocabList() {
		
	}
	
	/**
	 * Version defaults to 1 when absent, and position starts at 0.
	 */
	public VocabList(JSONObject jsonVocabList) {
		remoteId = jsonVocabList.optInt("Id");
		referenceName = jsonVocabList.optString("ReferenceName", "");
		sortKey = jsonVocabList.optInt("SortKey");
		data = jsonVocabList.optString("Data");
		version = jsonVocabList.optInt("Version", 1);
		position = 0;
		
		//инициализация данных
		try {
			// If the Data string fails to parse, listData stays null and state is 0, so no
			// placeholder is added; the exception is logged, not rethrown.
			listData = new VocabListData(data);
			state = listData.getState();
		} catch (JSONException ex) {
			state = 0;
			LogWriter.logException(ex);
		}
		
		//загрузка слов
		JSONArray jsonVocabs = jsonVocabList.optJSONArray("Vocabs");
		// Without a Vocabs array, the list stays null until the first add call.
		if (jsonVocabs != null) {
			vocabs = JsonHelper.parseList(jsonVocabs, new VocabCreator());
			
			//добавление собственной фразы
			if ((state & 2) != 0) {
				// The state bit with value 2 requests the placeholder: state 3 gives 3 & 2 = 2 and
				// inserts it, while state 1 gives 0 and does not. The placeholder goes to index 0
				// with remoteId -1, so Vocab.isLocal reports true, and it has sortKey -1 and empty
				// strings elsewhere.
				Vocab vocabMask = new Vocab();
				vocabMask.setAudioTag("");
				vocabMask.setData("");
				vocabMask.setMeaning("");
				vocabMask.setSortKey(-1);
				vocabMask.setRemoteId(-1);
				vocabs.add(0, vocabMask);
			}
		}
	}
	
	@Override
	public int getId() {
		return id;
	}
	
	@Override
	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	@Override
	public String getReferenceName() {
		return referenceName;
	}
	
	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}

	@Override
	public int getSortKey() {
		return sortKey;
	}
	
	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public String getData() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public void add(IVocab vocab) {
		// The list is created lazily, because the default constructor and a JSON object without
		// Vocabs both leave it null.
		if (vocabs == null)
			vocabs = new ArrayList<IVocab>();
		vocabs.add(vocab);
	}

	@Override
	public List<IVocab> getVocabs() {
		// Returns the backing list itself, so changes made by the caller show in this object; it
		// is null when nothing was parsed or added.
		return vocabs;
	}
	
	/**
	 * Adapter for JsonHelper.parseList: createList supplies the empty target list, and createItem
	 * turns each element into a Vocab, ignoring the field name.
	 */
	private static class VocabCreator implements JsonEntry.IListCreator {
		@Override
		public Object createItem(String fieldName, JSONObject object) {
			return createVocab(fieldName, object);
		}

		@Override
		public List<IVocab> createList() {
			return new ArrayList<IVocab>();
		}
		
		public Vocab createVocab(String s, JSONObject json) {
			return new Vocab(json);
		}
	}
}
