/*
 * A category item of type SYSTEM whose text and display text both come from the label given to the
 * constructor rather than from the JSON. Setting a book on it has no effect.
 */
package com.zenvitor.android.entities.phrasebook;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.IPhraseBook;

import org.json.JSONObject;

public class SystemCategoryItem extends CategoryItemBase {

	private final String label;

	public SystemCategoryItem(JSONObject item, String label) {
		super(item);
		this.label = label;
	}

	@Override
	public ECategoryItemType getItemType() {
		return ECategoryItemType.SYSTEM;
	}

	@Override
	public String getText() {
		return label;
	}

	@Override
	public void setBook(IPhraseBook book) {
	}

	@Override
	public String getDisplayText() {
		return getText();
	}
}
