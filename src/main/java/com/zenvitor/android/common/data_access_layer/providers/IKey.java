/*
 * Exposes one key value of type T for an object.
 */
package com.zenvitor.android.common.data_access_layer.providers;

public interface IKey<T> {
	public T getKey();
}
