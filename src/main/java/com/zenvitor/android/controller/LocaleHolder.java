/*
 * Pairs a language code with the Locale parsed from it once, at construction, so getCode and
 * getLocale always return the same pair.
 */
package com.zenvitor.android.controller;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleHolder {
    private final String code;
    private final Locale locale;

    public LocaleHolder(String code){
        this.code = code;
        this.locale = parseLocale(code);
    }

    public String getCode() {
        return code;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Only the exact strings "zh-CN" and "zh-TW" map to the Chinese locales that carry a country;
     * any other non-empty code, such as "de", becomes the language of a Locale with no country.
     */
    private static Locale parseLocale(String localeStr){
        Locale locale;
        if (!TextUtils.isEmpty(localeStr)) {
            // zh-CN, zh-TW
            if (localeStr.compareTo("zh-CN") == 0)
                locale = Locale.SIMPLIFIED_CHINESE;
            else if (localeStr.compareTo("zh-TW") == 0)
                locale = Locale.TRADITIONAL_CHINESE;
            else
                locale = new Locale(localeStr);
        } else {
            // A null or empty code takes the device default locale at construction time, and later
            // changes to the default do not reach this holder.
            locale = Locale.getDefault();
        }
        return locale;
    }

}
