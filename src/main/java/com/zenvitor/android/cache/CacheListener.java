/*
 * Callback type that receives a key and its new display value.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.module.moments.contracts.UniqueIdHolder;

public abstract class CacheListener extends UniqueIdHolder {

    public abstract void onEntryUpdated(String key, String newValue);
}
