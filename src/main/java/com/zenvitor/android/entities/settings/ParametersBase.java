/*
 * Base for settings objects that are stored as a key/value string. load chooses between parse and
 * setDefaults, serialize builds the string, and readValue and writeValueIfChanged convert single
 * entries. Changes reach an optional INotifier through notifyChanged. createForKey fixes the order
 * as load first, then attach the notifier, so loading never fires a notification.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.common.help_classes.EnumInfo;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;

import java.lang.reflect.Field;
import java.util.Map;

abstract public class ParametersBase {
    private INotifier notifier;
    /**
     * Overwritten by each subclass's parse with the stored sub-version; stays 1 until then.
     */
    private int version = 1;
    private boolean enabled = true;
    /**
     * Shared by all instances and never changed within this class, so values equal to their
     * default are skipped on write.
     */
    private static boolean compactStorage = true;

    protected ParametersBase() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    abstract protected ParamCodec getTable();

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public INotifier getNotifier() {
        return notifier;
    }

    public void setNotifier(INotifier notifier) {
        this.notifier = notifier;
    }

    abstract public String serialize(int version, EntityTypes.DetailLevel level);

    abstract protected void parse(String data);

    abstract protected void setDefaults();

    /**
     * Empty hook that subclasses call first in serialize.
     */
    protected void writeHeader(Map<String, String> map, int version, EntityTypes.DetailLevel level) {
    }

    public static boolean isCompactStorage() {
        return compactStorage;
    }

    /**
     * The key string is the serialized data itself; null or empty means there is no data, so
     * defaults apply.
     */
    protected void load(String key) {
        if (key != null && !key.isEmpty())
            parse(key);
        else
            setDefaults();
    }

    protected void notifyChanged() { notifyListeners(INotifier.NotifierArgs.DEFAULT); }

    protected void notifyListeners(INotifier.NotifierArgs args) {
        // Notifications are dropped while no notifier is attached, which is the case during load.
        if(notifier != null && isEnabled())
            notifier.onNotify(this, args);
    }

    protected <T> T readValue(Map<String, String> map, String name, T defaultValue, Class<T> type) {
        if (map == null)
            throw new NullPointerException("pairs");
        // A null map throws NullPointerException. A present key is converted by ValueParser to the
        // requested type, and an absent key yields the default.
        return map.containsKey(name) ? ValueParser.parse(map.get(name), type) : defaultValue;
    }

    protected <T> void writeValue(Map<String, String> map, String name, T value) {
        // With a null default, value.equals(null) is false for standard types, so the value is
        // written even in compact mode.
        writeValueChecked(map, name, value, null, true);
    }

    protected <T> void writeValueIfChanged(Map<String, String> map, String name, T value, T defaultValue) {
        writeValueChecked(map, name, value, defaultValue, true);
    }

    private <T> void writeValueChecked(Map<String, String> map, String name, T value, T defaultValue, boolean checkValue) {
        // in compact mode values equal to the default are not stored
        if (!isCompactStorage() || !checkValue || !value.equals(defaultValue)) {
            // value must be non-null, because equals and getClass are called on it.
            final Class valueClass = value.getClass();
            String sValue;
            if (valueClass.isEnum()) {
                // Enums without EnumInfo are stored by ordinal. Enums with it are stored by the
                // public int field named value or flag, as isDefault selects, and any reflection
                // failure becomes IllegalArgumentException.
                EnumInfo enumInfo = (EnumInfo)valueClass.getAnnotation(EnumInfo.class);
                if (enumInfo == null)
                    sValue = Integer.toString(((Enum)value).ordinal());
                else {
                    try {
                        Field mainField = enumInfo.isDefault() ? valueClass.getField("value") : valueClass.getField("flag");
                        sValue = String.valueOf(mainField.getInt(value));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Parameters - setValue");
                    }
                }
            } else
                sValue = value.toString();

            map.put(name, sValue);
        }
    }

    protected static <T extends ParametersBase> T createFor(T parameters, INotifier notifier) {
        return createForKey(parameters, notifier, "");
    }

    protected static <T extends ParametersBase> T createForKey(T parameters, INotifier notifier, String key) {
        parameters.load(key);
        parameters.setNotifier(notifier);
        return parameters;
    }
}
