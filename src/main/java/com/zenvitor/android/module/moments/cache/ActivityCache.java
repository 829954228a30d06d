/*
 * Keeps per-history-type lists of moment entries for one profile. The constructor seeds comment,
 * like and follow lists, and only those keys exist afterwards, so iteration and JSON loading cover
 * exactly these three.
 */
package com.zenvitor.android.module.moments.cache;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.HistoryType;
import com.zenvitor.android.module.moments.data.MomentEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityCache extends KeyedListCache<HistoryType, MomentEntry> {

	ActivityCache(ProfileContext profileContext) {
		super(profileContext);
		putList(HistoryType.COMMENTS, new ArrayList<MomentEntry>());
		putList(HistoryType.LIKES, new ArrayList<MomentEntry>());
		putList(HistoryType.FOLLOWS, new ArrayList<MomentEntry>());
	}

	/**
	 * Walks each list backward so a removal never shifts an unvisited index. Unlike the base
	 * class, it edits the stored lists in place. It matches entries on getPlaceId.
	 */
	public void removeByOwner(String ownerId){
		for(HistoryType k : keys()){
			List<MomentEntry> e = getList(k);
			for(int i = e.size()-1; i >= 0; i--){
				MomentEntry momentEntry = e.get(i);
				if(momentEntry.getPlaceId().equals(ownerId)){
					e.remove(momentEntry);
				}
			}
		}
	}

	/**
	 * Adds the cached entries after the caller's entries and stores the caller's list as the key's
	 * new list, so entries [a,b] with cached [c] become [a,b,c]. Without a cached list nothing is
	 * stored.
	 */
	public List<MomentEntry> appendTo(HistoryType key, List<MomentEntry> entries, int limit) {
		List<MomentEntry> list = listFor(key);
		if(list != null){
			entries.addAll(list);
			putList(key, entries);
		}
		return entries;
	}

	@Override
	protected JsonEntry.IListCreator<MomentEntry> createListCreator() {
		return new JsonEntry.IListCreator<MomentEntry>() {
			@Override
			public List<MomentEntry> createList() {
				return new ArrayList<MomentEntry>();
			}
			@Override
			public MomentEntry createItem(String key, JSONObject json) {
				return new MomentEntry(json);
			}
		};
	}
}
