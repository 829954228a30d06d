package com.zenvitor.android.help_classes.config;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text in UTF-8 for a url: as a path segment spaces become "%20", as a query value "+".
 */
public class TextEncoder {
    private final boolean pathSegment;

    TextEncoder(final boolean pathSegment) {
        this.pathSegment = pathSegment;
    }

    public String encode(final String text) {
        if (pathSegment)
            return Uri.encode(text);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return Uri.encode(text);
        }
    }
}
