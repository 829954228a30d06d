/*
 * Maps each key to a list of items in a concurrent map and offers lookup, append, removal and JSON
 * loading over those lists. Most updates copy the current list, change the copy and swap it into
 * the map, so a list already handed out stays unchanged. Subclasses seed the keys and supply the
 * item parser through createListCreator.
 */
package com.zenvitor.android.module.moments.cache;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.contracts.IMomentKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KeyedListCache<K, T extends IMomentKey> extends ProfileHolder {
	private final Map<K, List<T>> listsByKey = new ConcurrentHashMap<K, List<T>>();

	KeyedListCache(ProfileContext profileContext) {
		super(profileContext);
	}

	/**
	 * Returns a snapshot of the keys, so callers may replace lists while looping.
	 */
	protected List<K> keys(){
		return new ArrayList<K>(listsByKey.keySet());
	}

	protected List<T> listFor(K key){
		return listsByKey.get(key);
	}

	void putList(K key, List<T> items){
		listsByKey.put(key, items);
	}

	public void reset(K k){
		putList(k, new ArrayList<T>());
	}

	/**
	 * Removes the first item whose created date equals the given string, working on a copy. It
	 * returns that item, or null when the key or the item is missing.
	 */
	public T removeItem(K k, String uuid){
		T found = null;
		List<T> list = listFor(k);
		if(list != null){
			int pos = -1;
			for(int i = 0; i < list.size(); i++){
				if(list.get(i).getCreatedDate().equals(uuid)){
					pos = i;
					break;
				}
			}
			if(pos >= 0) {
				List<T> copy = new ArrayList<T>(list);
				found = copy.remove(pos);
				putList(k, copy);
			}
		}
		return found;
	}

	public void removeItemFromAll(String uuid){
		for(K k : keys()){
			removeItem(k, uuid);
		}
	}

	/**
	 * Appends by building a new list and swapping it in. A key with no list starts from an empty one.
	 */
	public void appendList(K k, List<T> list){
		List<T> current = listFor(k);
		List<T> updated = current == null ? new ArrayList<T>() : new ArrayList<T>(current);
		updated.addAll(list);
		putList(k, updated);
	}

	/**
	 * Copies at most count items from the front: with 5 items, count 3 gives the first 3 and count
	 * 10 gives all 5.
	 */
	public List<T> firstItems(K k, int count){
		List<T> list = listFor(k);
		List<T> firstItems = count >= list.size() ? new ArrayList<T>(list) : new ArrayList<T>(list.subList(0, count));
		return firstItems;
	}

	public T firstItem(K k){
		T fItem = null;
		List<T> list = listFor(k);
		if(list != null && !list.isEmpty())
			fItem = list.get(0);
		return fItem;
	}

	public List<T> getList(K k){
		return listFor(k);
	}

	/**
	 * Searches keys in the map's iteration order and returns the first item whose uid matches.
	 */
	public T findItem(String sUid){
		T found = null;
		for(K k : keys()){
			found = findItemIn(k, sUid);
			if(found != null)
				break;
		}
		return found;
	}

	public T findItemIn(K k, String sUid){
		T found = null;
		List<T> list = getList(k);
		if(list != null)
			for(T item : list){
				if(item.getUid().equals(sUid)){
					found = item;
					break;
				}
			}
		return found;
	}

	/**
	 * Only keys already in the map are read, each from the array named by the key's toString. Keys
	 * absent from the JSON keep their current list.
	 */
	void loadFromJson(JSONObject json){
		if(json != null){
			JsonEntry.IListCreator<T> listCreator = createListCreator();
			for(K k : keys()){
				JSONArray array = json.optJSONArray(k.toString());
				if(array != null){
					putList(k, JsonHelper.parseList(array, listCreator));
				}
			}
		}
	}

	protected abstract JsonEntry.IListCreator<T> createListCreator();
}
