/*
 * Caches values keyed by K through soft references in a concurrent map, so the garbage collector
 * may reclaim values under memory pressure while their keys stay in the map.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.IEntityCache;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoftEntityCache<K, V> implements IEntityCache {
    private final Map<K, SoftReference<V>> entries = new ConcurrentHashMap<K, SoftReference<V>>();

    protected SoftReference<V> putEntry(K keyEntry, V entity) {
        return entries.put(keyEntry, new SoftReference<V>(entity));
    }

    public V getEntry(K keyEntry) {
        SoftReference<V> sr = entries.get(keyEntry);
        // Returns null both for an absent key and for a value the collector has already reclaimed.
        return sr != null ? sr.get() : null;
    }

    public boolean hasEntry(K keyEntry) {
        // Stays true after the value is reclaimed, so a following getEntry can still return null.
        return entries.containsKey(keyEntry);
    }

    public SoftReference<V> removeEntry(K keyEntry) {
        return entries.remove(keyEntry);
    }

    public void clearEntries() {
        entries.clear();
    }

}
