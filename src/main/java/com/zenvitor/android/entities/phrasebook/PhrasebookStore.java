/*
 * Maps integer keys to PhraseBucket objects and creates a bucket on first use. updateBucket loads
 * server results under the args' phrasebook id, while add files a single phrase under its
 * getSourceLang value; the remaining methods walk every bucket to collect, test or clear their
 * phrases.
 */
package com.zenvitor.android.entities.phrasebook;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.servers.phrasebook.PhrasebookArgs;
import com.zenvitor.android.servers.mode.PhraseBookResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PhrasebookStore {

	private Map<Integer, PhraseBucket> buckets;
	
	PhrasebookStore(){
		buckets = new HashMap<Integer, PhraseBucket>();
	}
	
	PhraseBucket bucketFor(PhrasebookArgs args){
		return buckets.get(args.getPhrasebookId());
	}
	
	/**
	 * A null bucket is created and registered under the args' phrasebook id; a given one is loaded
	 * in place without being registered again.
	 */
	PhraseBucket updateBucket(PhraseBucket bucket, PhrasebookArgs args, PhraseBookResult result){
		if (bucket == null){
			bucket = new PhraseBucket();
			buckets.put(args.getPhrasebookId(), bucket);
		}
		bucket.load(toPhrases(result.categories));
		return bucket;
	}


	public void add(SpannedPhrase spannedPhrase) {
		PhraseBucket bucket = buckets.get(spannedPhrase.getSourceLang());
		if (bucket == null){
			bucket = new PhraseBucket();
			buckets.put(spannedPhrase.getSourceLang(), bucket);
		}
		bucket.add(spannedPhrase);		
	}


	/**
	 * Only items of type PHRASE are kept, each cast to SpannedPhrase; other types are skipped.
	 */
	private List<SpannedPhrase> toPhrases(Collection<CategoryItemBase> items) {
		List<SpannedPhrase> list = new ArrayList<SpannedPhrase>(items.size());
		for(CategoryItemBase item : items)
			if (item.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE)
				list.add((SpannedPhrase) item);
		return list;
	}

	/**
	 * Buckets with no recent phrases are left out, so an empty map means nothing recent.
	 */
	Map<Integer, List<SpannedPhrase>> getRecentByBucket(){
		Map<Integer, List<SpannedPhrase>> result = new HashMap<Integer, List<SpannedPhrase>>();
		for(Map.Entry<Integer, PhraseBucket> entry : buckets.entrySet()){
			List<SpannedPhrase> phrases = entry.getValue().getRecent();
			if (phrases.size() > 0)
				result.put(entry.getKey(), phrases);
		}
		return result;
	}
	

	boolean hasRecentPhrases(){
		for(Map.Entry<Integer, PhraseBucket> entry : buckets.entrySet()){
			if (entry.getValue().hasRecentPhrases()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets every bucket, emptying its phrases and clearing its loaded flag; the buckets
	 * themselves stay in the map.
	 */
	public void markAllReady() {
		for(Map.Entry<Integer, PhraseBucket> entry : buckets.entrySet()){
			entry.getValue().reset();
		}
	}

	void clearAllRecent() {
		for(Map.Entry<Integer, PhraseBucket> entry : buckets.entrySet()){
			PhraseBucket bucket = entry.getValue();
			bucket.clearRecent();
		}
	}
}
