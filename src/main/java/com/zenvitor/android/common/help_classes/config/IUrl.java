package com.zenvitor.android.common.help_classes.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a url field of a holder with its path below the server root; the path is given either as
 * path or as value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IUrl {
    String path() default "";

    String value() default "";
}
