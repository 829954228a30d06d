/*
 * Records where a phrase sits as a row id plus phrase book, phrase and category ids, along with a
 * timestamp, note, flags and the Phrase itself. Built from a Phrase, it copies the three ids from
 * that phrase and stamps the current time. The empty constructor leaves every field at its Java
 * default for setters to fill. toJObject exports only the three ids.
 */
package com.zenvitor.android.entities.phrase;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;
import com.zenvitor.android.common.entities.phrasebook.IPhraseId;
import com.zenvitor.android.common.entities.phrasebook.Phrase;
import com.zenvitor.android.common.help_classes.TimeConverter;
import com.zenvitor.android.common.log.LogWriter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhraseEntry implements IEntry, IPhraseId {
	private int rowId;
	private int phraseBookId;
	private int phraseId;
	private int categoryId;
	private String timestamp;
	private String note;
	private int flags;
	private Phrase phrase;

	public PhraseEntry() {
	}

	public PhraseEntry(Phrase phrase) {
		this.phrase = phrase;
		// The phrase must be non-null, since its getters are called at once; phraseBookId comes
		// from getSourceLang, phraseId from getPollInterval and categoryId from getTargetLang.
		phraseBookId = phrase.getSourceLang();
		phraseId = phrase.getPollInterval();
		categoryId = phrase.getTargetLang();
		// Creation time, formatted with the shared TimeConverter date format.
		timestamp = TimeConverter.getDateFormat().format(new Date());
		this.note = "";
	}

	public Phrase getPhrase() {
		return phrase;
	}

	public void setPhrase(Phrase phrase) {
		this.phrase = phrase;
	}

	@Override
	public int getId() {
		return rowId;
	}

	public void setId(int value) {
		rowId = value;
	}

	public void setPhraseBookId(int value) {
		phraseBookId = value;
	}

	public int getPhraseBookId() {
		return phraseBookId;
	}

	public void setCategoryId(int value) {
		categoryId = value;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setPhraseId(int value) {
		phraseId = value;
	}

	public int getPhraseId() {
		return phraseId;
	}

	public void setTimestamp(String value) {
		timestamp = value;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int value) {
		flags = value;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public JSONObject toJObject() throws JSONException {
		JSONObject oJObj = new JSONObject();

		try {
			oJObj.put("phraseBookId", getPhraseBookId());
			oJObj.put("categoryId", getCategoryId());
			oJObj.put("phraseId", getPhraseId());
		} catch (Exception ex) {
			LogWriter.error(ex);
		}

		return oJObj;
	}
}
