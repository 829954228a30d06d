package com.zenvitor.android.net;

import java.util.LinkedHashMap;

/**
 * Form fields sent with every request, before the request's own fields.
 */
public class CommonParams extends LinkedHashMap<String, String> {

    public void addAll(CommonParams other) {
        if (other != null) {
            putAll(other);
        }
    }
}
