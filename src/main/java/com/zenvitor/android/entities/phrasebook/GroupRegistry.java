/*
 * Maps group ids to EntryGroup instances and sends each phrase operation to the group keyed by the
 * phrase's source language. Groups are created on demand, either when a server result is loaded or
 * on the first add, remove or increment for a language. Change tracking is kept per group.
 * getChangedItems takes a snapshot of each changed group, and clearChanges resets the flags once
 * those changes are handled.
 */
package com.zenvitor.android.entities.phrasebook;

import android.util.SparseArray;

import com.zenvitor.android.common.servers.phrasebook.PhrasebookArgs;
import com.zenvitor.android.entities.phrase.PhraseEntry;
import com.zenvitor.android.servers.mode.PhraseBookResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GroupRegistry {
	private SparseArray<EntryGroup> groupsById = new SparseArray<EntryGroup>();

	EntryGroup getGroup(PhrasebookArgs args) {
		return groupsById.get(args.getPhrasebookId());
	}

	/**
	 * The caller passes in the result of getGroup. A null group causes a new group to be
	 * registered under the phrasebook id. Loading into an existing group adds to its map and does
	 * not clear it first.
	 */
	EntryGroup obtainGroup(EntryGroup group, PhrasebookArgs args, PhraseBookResult result) {
		if (group == null){
			group = new EntryGroup();
			groupsById.put(args.getPhrasebookId(), group);
		}
		group.load(result.extras);
		return group;
	}

	public void addItem(SpannedPhrase phrase) {
		EntryGroup group = groupsById.get(phrase.getSourceLang());
		if (group == null) {
			group = new EntryGroup();
			groupsById.put(phrase.getSourceLang(), group);
		}
		group.addItem(phrase);
	}

	/**
	 * This also creates an empty group when none exists, so removing a phrase for an unknown
	 * language leaves an unchanged group registered.
	 */
	public void removeItem(SpannedPhrase phrase) {
		EntryGroup group = groupsById.get(phrase.getSourceLang());
		if (group == null) {
			group = new EntryGroup();
			groupsById.put(phrase.getSourceLang(), group);
		}
		group.removeItem(phrase);
	}

	void incrementItem(SpannedPhrase phrase) {
		EntryGroup group = groupsById.get(phrase.getSourceLang());
		if (group == null) {
			group = new EntryGroup();
			groupsById.put(phrase.getSourceLang(), group);
		}
		group.incrementCount(phrase);
	}

	/**
	 * Unlike add, remove and increment, this check never creates a group.
	 */
	boolean containsItem(SpannedPhrase phrase) {
		EntryGroup group = groupsById.get(phrase.getSourceLang());
		return group != null && group.containsItem(phrase);
	}

	Map<Integer, List<PhraseEntry>> getChangedItems() {
		Map<Integer, List<PhraseEntry>> result = new HashMap<Integer, List<PhraseEntry>>();
		for (int i = 0; i < groupsById.size(); i++) {
			int key = groupsById.keyAt(i);
			EntryGroup group = groupsById.get(key);
			if (group.hasChanges()) {
				// The values are copied into a new list, so later changes to the group's map do
				// not alter the result. Every entry of a changed group is included, not only the
				// entries that changed.
				result.put(key, new ArrayList<PhraseEntry>(group.getItemsByKey().values()));
			}
		}
		return result;
	}

	/**
	 * Stops at the first group that reports changes.
	 */
	boolean hasChanges() {
		boolean hasChanges = false;
		for (int i = 0; i < groupsById.size(); i++) {
			int key = groupsById.keyAt(i);
			if (groupsById.get(key).hasChanges()){
				hasChanges = true;
				break;
			}
		}
		return hasChanges;
	}

	void clearChanges(){
		for (int i = 0; i < groupsById.size(); i++) {
			groupsById.valueAt(i).clearChanged();
		}
	}

	/**
	 * Groups are reset rather than removed, so their ids stay registered with empty, unloaded
	 * groups.
	 */
	public void clearAll() {
		for (int i = 0; i < groupsById.size(); i++) {
			groupsById.valueAt(i).reset();
		}

	}
}
