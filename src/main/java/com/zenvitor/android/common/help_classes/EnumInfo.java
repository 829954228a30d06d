/*
 * Runtime-retained annotation for types, so reflection can read whether a type is visible and
 * whether it is the default; both values have no defaults and must be given.
 */
package com.zenvitor.android.common.help_classes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface EnumInfo {
	boolean isVisible();
	boolean isDefault();
}
