package com.zenvitor.android.common.help_classes.config;

/**
 * An item listed by its name.
 */
public interface INamedItem {
    String getItemName();

    default String getName() {
        return getItemName();
    }
}
