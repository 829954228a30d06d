/*
 * Contract for a cache identified by a string key that can be flushed or reset.
 */
package com.zenvitor.android.entities.profile.item;

public interface KeyedCache {
    public String getKey();
    public void flush();
    public void reset();
}
