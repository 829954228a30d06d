/*
 * Media item with extra details: a compression flag, string extras, locale settings, a caption,
 * and title and subtitle texts. The abstract modifiers are already implied for interfaces, and
 * getSize and getFile are redeclared from MediaItem with the same signatures.
 */
package com.zenvitor.chat.service.items;

import com.zenvitor.chat.service.LocaleSettings;

import java.io.File;
import java.util.Map;

public abstract interface MediaDetails
        extends MediaItem
{
    public abstract boolean isCompressed();

    public abstract Map<String, String> getExtras();

    @Override
    public abstract int getSize();

    public abstract LocaleSettings getLocaleInfo();

    public abstract String getCaption();

    @Override
    public abstract File getFile();

    public abstract CharSequence getTitleText();

    public abstract CharSequence getSubtitle();
}
