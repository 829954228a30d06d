package com.zenvitor.android.util;

import com.zenvitor.android.help_classes.Md5Hasher;

/**
 * Signs request parameters and names files: the lower-case hex MD5 of the UTF-8 text.
 */
public class HashHelper {

    public static String hash(String text) {
        try {
            return new Md5Hasher().hashString(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
