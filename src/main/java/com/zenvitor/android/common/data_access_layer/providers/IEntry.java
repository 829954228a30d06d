/*
 * Any stored record that exposes an integer id, used for grouping and deletes.
 */
package com.zenvitor.android.common.data_access_layer.providers;

public interface IEntry {
	public int getId();
}
