/*
 * Persists one object and reads it back through a string converter.
 */
package com.zenvitor.android.module.moments.cache;

import com.zenvitor.android.help_classes.CollectionHelper;

interface Storage {
	boolean store(Object jObj);
	<T> T read(CollectionHelper.Converter<T, String> converter);
	boolean isReady();
}
