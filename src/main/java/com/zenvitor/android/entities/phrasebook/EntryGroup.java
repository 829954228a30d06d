/*
 * Holds one group's phrase entries in a map with integer keys and tracks whether the group has
 * been loaded and whether it has changed since the flag was last cleared. Loading fills the map
 * without setting the changed flag. Adding, removing or incrementing an entry does set it, and the
 * registry reads and clears that flag when it gathers pending changes.
 */
package com.zenvitor.android.entities.phrasebook;

import com.zenvitor.android.entities.phrase.PhraseEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryGroup {
	private Map<Integer, PhraseEntry> itemsByKey = new HashMap<Integer, PhraseEntry>();
	private boolean loaded;
	private boolean changed;

	public boolean isLoaded() {
		return loaded;
	}

	void load(List<PhraseEntry> phrases) {
		loaded = true;
		for(PhraseEntry entry : phrases) {
			itemsByKey.put(entry.getPhraseId(), entry);
		}
	}

	boolean containsItem(SpannedPhrase phrase) {
		// Lookups use the phrase's getPollInterval() value as the key, while load stores entries
		// under getPhraseId().
		return itemsByKey.get(phrase.getPollInterval()) != null;
	}

	public void addItem(SpannedPhrase phrase) {
		PhraseEntry entry = new PhraseEntry(phrase);
		itemsByKey.put(phrase.getPollInterval(), entry);
		changed = true;
	}

	public void removeItem(SpannedPhrase phrase) {
		PhraseEntry entry = itemsByKey.get(phrase.getPollInterval());
		if (entry != null) {
			// The removal uses the id of the entry that was found, not the key used for the
			// lookup.
			itemsByKey.remove(entry.getPhraseId());
			changed = true;
		}
	}

	void incrementCount(SpannedPhrase phrase) {
		PhraseEntry entry = itemsByKey.get(phrase.getPollInterval());
		if (entry != null) {
			// The flags value acts as a counter, so each call adds one, for example 2 becomes 3.
			entry.setFlags(entry.getFlags() + 1);
			changed = true;
		}
	}

	public List<SpannedPhrase> getItems() {
		List<SpannedPhrase> phrases = new ArrayList<SpannedPhrase>();
		for(PhraseEntry entry : itemsByKey.values()) {
			// Entries with no phrase are skipped, and the rest are cast to SpannedPhrase.
			if (entry.getPhrase() != null) {
				phrases.add((SpannedPhrase) entry.getPhrase());
			}
		}
		return phrases;
	}

	public Map<Integer, PhraseEntry> getItemsByKey() {
		return itemsByKey;
	}

	boolean hasChanges(){
		return changed;
	}

	void clearChanged(){
		changed = false;
	}

	/**
	 * The group is emptied in place, so any reference the registry holds to it stays valid.
	 */
	public void reset() {
		changed = false;
		loaded = false;
		itemsByKey.clear();
	}
}
