/*
 * Returns the url unchanged when it or the language is empty. Otherwise it splits off the
 * fragment, picks the separator, and appends the URI-encoded language.
 */
package com.zenvitor.android.util;

import android.net.Uri;
import android.text.TextUtils;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLanguageHelper;

/**
 * Adds the user's language ("lang") to a web page url, before any #fragment. Without a profile
 * the app language is used.
 */
public class UrlUtils {

    public static String addProfileParams(ProfileContext profile, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String language = AppLanguageHelper.getUserLanguage(profile);
        if (TextUtils.isEmpty(language)) {
            return url;
        }
        String fragment = "";
        // For example, "page?a=1#top" with language "de" becomes "page?a=1&lang=de#top".
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        // "&" only when a query already exists, so "page" becomes "page?lang=de".
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "lang=" + Uri.encode(language) + fragment;
    }

    /**
     * Both remaining methods delegate unchanged to addProfileParams.
     */
    public static String appendParams(ProfileContext profile, String url) {
        return addProfileParams(profile, url);
    }

    public static String buildUrl(ProfileContext profile, String url) {
        return addProfileParams(profile, url);
    }
}
