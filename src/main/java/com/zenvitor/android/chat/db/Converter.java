/*
 * Abstract conversion from a V source to a T result; the package-private constructor limits
 * subclasses to this package.
 */
package com.zenvitor.android.chat.db;

public abstract class Converter<T, V>{

	Converter() {}

	public abstract T convert(V source);
	
}
