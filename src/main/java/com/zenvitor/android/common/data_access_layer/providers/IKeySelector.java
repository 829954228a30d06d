/*
 * Maps an item of type T to its key of type V.
 */
package com.zenvitor.android.common.data_access_layer.providers;

public interface IKeySelector<T,V> {
	public V selectKey(T item);
}
