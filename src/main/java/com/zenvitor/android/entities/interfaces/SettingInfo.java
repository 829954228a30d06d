package com.zenvitor.android.entities.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Marks a settings accessor with the key it is stored under.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SettingInfo
{
	public String name();

	public boolean allowNull();

	public boolean nested();

	/**
	 * Interface of a nested node; flat values use Void.class.
	 */
	public Class<?> type();

	/**
	 * A read-only setting is kept per content source (category, course, playlist).
	 */
	public boolean readOnly() default false;
}
