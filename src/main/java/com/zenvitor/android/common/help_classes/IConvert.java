/*
 * Generic one-method conversion from a value of type T to a value of type V.
 */
package com.zenvitor.android.common.help_classes;

public interface IConvert<T, V> {
	V convert(T value);
}
