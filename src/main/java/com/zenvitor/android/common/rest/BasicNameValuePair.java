/*
 * Keeps an immutable name and value: the name must be given, while the value may be null.
 */
package com.zenvitor.android.common.rest;

public class BasicNameValuePair implements NameValuePair {
    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        if (name == null)
            throw new IllegalArgumentException("Name may not be null");
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Name "q" with value "x" gives "q=x"; with a null value it gives just "q".
        return value == null ? name : name + "=" + value;
    }
}
