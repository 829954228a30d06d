/*
 * Mutable holder for phrasebook result data, filled through direct field access: a status, several
 * lists, a query string and a count.
 */
package com.zenvitor.android.servers.mode;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.products.PhrasebookHeader;
import com.zenvitor.android.entities.phrase.PhraseEntry;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;

import java.util.List;

public class PhraseBookResult{
	public int status;
	public List<PhraseCategory> users;
	public List<CategoryItemBase> categories;
	public List<PhrasebookHeader> headers;
	public List<CategoryItemBase> recentCategories;
	public List<PhraseEntry> extras;
	public String query;
	public int count;
	
	/**
	 * Both checks test only for null, so an empty list still counts as present.
	 */
	public boolean hasUsers(){
		return users != null;
	}
	
	public boolean hasCategories(){
		return categories != null;
	}
}
