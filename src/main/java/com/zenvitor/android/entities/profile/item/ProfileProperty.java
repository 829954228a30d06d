/*
 * Base for one named value held in a ProfileBase. The subclass supplies opt to read the value, put
 * to write it and flush to push it; this class caches the value lazily, registers itself with the
 * body on construction, and exposes getKey, reset and flush through KeyedCache.
 */
package com.zenvitor.android.entities.profile.item;

import java.util.concurrent.atomic.AtomicReference;

import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONObject;

public abstract class ProfileProperty<T, V extends PropertyPrototype<T>> implements KeyedCache {

    private final V _prototype;
    private final ProfileBase _body;
    /**
     * Null means the value has not been loaded yet; a non-null reference means it has been loaded,
     * even when the reference holds null.
     */
    private AtomicReference<T> _value = null;

    public ProfileProperty(V prototype, ProfileBase body) {
        _prototype = prototype;
        _body = body;
        _body.register(this);
    }

    public synchronized T get() {
        // The first get calls opt once. A null result is cached too, so later calls return null
        // without reading again until reset clears the reference.
        if (_value == null) {
            T value = opt(_body);
            _value = new AtomicReference<T>(value);
        }
        return _value.get();
    }

    protected String getName() {
        return _prototype.getName();
    }

    protected V getPrototype() {
        return _prototype;
    }

    public synchronized void set(T value) {
        // The cache is updated only when put reports success; a failed put leaves the cached value
        // as it was.
        if (put(value, _body)) {
            if (_value == null)
                _value = new AtomicReference<T>();
            _value.set(value);
        }
    }

    @Override
    public String toString() {
        T value = get();
        if (value == null)
            return new JSONObject().toString();
        return value.toString();
    }

    @Override
    public String getKey() {
        return getPrototype().getName();
    }

    @Override
    public synchronized void reset() {
        _value = null;
    }

    @Override
    public synchronized void flush() {
        // Nothing is flushed until the value has been loaded by get or stored by set.
        if (_value != null)
            flush(_value.get(), _body);
    }

    protected abstract T opt(ProfileBase profileBase);

    protected abstract boolean put(T value, ProfileBase profileBase);

    protected abstract boolean flush(T value, ProfileBase profileBase);
}
