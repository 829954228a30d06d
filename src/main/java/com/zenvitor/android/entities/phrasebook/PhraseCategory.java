/*
 * Builds category trees from JSON. Each creator turns an object that has a "subItems" key into a
 * nested PhraseCategory, and any other object into a leaf phrase. The root creator produces
 * SpannedPhrase leaves and the sub creator produces OrderedPhrase leaves. Each creator passes
 * itself down to the nested categories, so every level of one tree uses the same leaf type.
 */
package com.zenvitor.android.entities.phrasebook;

import com.zenvitor.android.common.entities.phrasebook.Category;
import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhraseCategory extends Category {

	public static final RootCategoryCreator rootCreator = new RootCategoryCreator();
	public static final SubCategoryCreator subCreator = new SubCategoryCreator();
	public boolean expanded;

	public PhraseCategory(JSONObject item, JsonEntry.IListCreator<CategoryItemBase> subItemCreator) {
		super(item, subItemCreator);
	}

	private static class RootCategoryCreator implements JsonEntry.IListCreator<CategoryItemBase> {
		@Override
		public CategoryItemBase create(String parentKey, JSONObject item) {
			// The parent key is passed through but plays no part in choosing the item type.
			return createItem(parentKey, item);
		}

		@Override
		public List<CategoryItemBase> createList() {
			return new ArrayList<CategoryItemBase>();
		}

		public CategoryItemBase createItem(String parentKey, JSONObject item){
			return item.has("subItems") ?
					new PhraseCategory(item, rootCreator) : new SpannedPhrase(item);
		}
	}

	private static class SubCategoryCreator implements JsonEntry.IListCreator<CategoryItemBase> {
		@Override
		public CategoryItemBase create(String parentKey, JSONObject item) {
			// Works like the root creator, except that leaves become OrderedPhrase and nested
			// categories keep using subCreator.
			return createItem(parentKey, item);
		}

		@Override
		public List<CategoryItemBase> createList() {
			return new ArrayList<CategoryItemBase>();
		}

		public CategoryItemBase createItem(String parentKey, JSONObject item){
			return item.has("subItems") ?
					new PhraseCategory(item, subCreator) : new OrderedPhrase(item);
		}
	}
}
