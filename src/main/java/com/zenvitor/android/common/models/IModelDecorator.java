package com.zenvitor.android.common.models;

/**
 * Turns a loaded item into the model the screen shows.
 */
public interface IModelDecorator<T, V> {
	V decorate(T item);
}
