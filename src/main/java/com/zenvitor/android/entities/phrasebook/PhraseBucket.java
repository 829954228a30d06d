/*
 * Keeps phrases by id in a LinkedHashMap whose order puts newer phrases first, plus an append-only
 * list of phrases added since the last clearRecent or reset. getLatest takes up to 20 from the
 * front of the map, getRecent up to 20 from the end of the recent list.
 */
package com.zenvitor.android.entities.phrasebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

class PhraseBucket {
	
	private Map<Integer, SpannedPhrase> phrasesById;
	private List<SpannedPhrase> recentPhrases;
	private boolean loaded;
	
	public PhraseBucket(){
		phrasesById = new LinkedHashMap<Integer, SpannedPhrase>();
		recentPhrases = new ArrayList<SpannedPhrase>();
	}

	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Loaded phrases go in front of existing ones; for a duplicate id the old value wins but the
	 * new position is kept, so {5:a} loaded with [5:b, 6:c] gives {5:a, 6:c}.
	 */
	void load(List<SpannedPhrase> phrases){
		loaded = true;
		if (phrasesById.size() == 0){
			for(SpannedPhrase phrase : phrases){
				phrasesById.put(phrase.getId(), phrase);
			}
		} else {
			Map<Integer, SpannedPhrase> prepend = new LinkedHashMap<Integer, SpannedPhrase>();
			for(SpannedPhrase phrase : phrases){
				prepend.put(phrase.getId(), phrase);
			}
			prepend.putAll(phrasesById);
			phrasesById = prepend;
		}
	}

	/**
	 * A known id is replaced where it stands; a new id is moved to the front by rebuilding the
	 * map.
	 */
	public void add(SpannedPhrase phrase) {
		if (phrasesById.containsKey(phrase.getId())){
			phrasesById.put(phrase.getId(), phrase);
		} else {
			LinkedHashMap<Integer, SpannedPhrase> map = new LinkedHashMap<Integer, SpannedPhrase>();
			map.put(phrase.getId(), phrase);
			map.putAll(phrasesById);
			phrasesById = map;
		}
		recentPhrases.add(phrase);
	}
	
	public List<SpannedPhrase> getLatest() {
		return latestPhrases(20); 
	}
	
	private List<SpannedPhrase> latestPhrases(int limit){
		return firstItems(phrasesById, limit);
	}
	
	List<SpannedPhrase> getRecent(){
		return recentPhrases.size() > 0
				? lastItems(recentPhrases, 20) 
				: new ArrayList<SpannedPhrase>(); 
	}

	boolean hasRecentPhrases() {
		return recentPhrases.size() > 0;
	}
	
	/**
	 * Walks back from the end and then reverses, so [a, b, c] with limit 2 gives [b, c] in
	 * original order.
	 */
	private static List<SpannedPhrase> lastItems(List<SpannedPhrase> list, int limit){
		List<SpannedPhrase> items = new ArrayList<SpannedPhrase>(20);
		ListIterator<SpannedPhrase> iter = list.listIterator(list.size());
		while(limit > 0 && iter.hasPrevious()){
			--limit;
			items.add(iter.previous());
		}
		Collections.reverse(items);
		return items;
	}
	
	private static List<SpannedPhrase> firstItems(Map<Integer, SpannedPhrase> map, int limit){
		List<SpannedPhrase> items = new ArrayList<SpannedPhrase>(Math.min(limit, map.size()));		
		for(Map.Entry<Integer, SpannedPhrase> entry : map.entrySet()){
			if (limit <= 0)
				break;
			--limit;
			items.add(entry.getValue());
		}		
		return items;
	}

	void clearRecent() {
		recentPhrases.clear();
	}

	public void reset() {
		loaded = false;
		phrasesById.clear();
		recentPhrases.clear();
	}
	
}
