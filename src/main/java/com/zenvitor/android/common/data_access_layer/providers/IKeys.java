/*
 * A keyed object that also exposes a collection of keys besides its single key.
 */
package com.zenvitor.android.common.data_access_layer.providers;

import java.util.Collection;

public interface IKeys<T> extends IKey<T> {
	public Collection<T> getKeys();
}
