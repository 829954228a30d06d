/*
 * Holds a property's key name and an optional default value; the name-only constructor sets the
 * default to null.
 */
package com.zenvitor.android.entities.profile.item;

public class PropertyPrototype<T> {

    private final String _name;
    private final T _defaultValue;
    public PropertyPrototype(String name) {
        this(name, null);
    }
    public PropertyPrototype(String name, T defaultValue) {
        _name = name;
        _defaultValue = defaultValue;
    }

    public String getName() {
        return _name;
    }

    public T getDefaultValue() {
        return _defaultValue;
    }
}
