/*
 * An entry with an id that collects child items, as Joiner fills it.
 */
package com.zenvitor.android.common.data_access_layer.providers;

public interface IContainer<V> extends IEntry {
	void add(V item);
}
