/*
 * Stores a single key and value pair as a ParamCodec string with ':' and '?' separators. The
 * constructor is private, so instances come only from create.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;

import java.util.HashMap;
import java.util.Map;

public class KeyValueSetting extends ParametersBase {
    private final static ParamCodec codec = new ParamCodec(":", "?");

    private String key;
    private String value;

    private KeyValueSetting() {

    }

    public static KeyValueSetting create(INotifier notifier, String str) {
        return KeyValueSetting.createForKey(new KeyValueSetting(), notifier, str);
    }

    public String getKey() {
        return key;
    }

    public int getFormatVersion() {
        return 1;
    }

    @Override
    protected ParamCodec getTable() {
        return codec;
    }

    /**
     * Both fields start empty, which is also the baseline that serialize compares against.
     */
    @Override
    protected void setDefaults() {
        key = "";
        value = "";
    }

    @Override
    public String serialize(int version, EntityTypes.DetailLevel level) {
        HashMap<String, String> params = new HashMap<String, String>();
        writeHeader(params, version, level);
        // Escaping here is undone by unescape in parse, so the two must stay paired.
        writeValueIfChanged(params, "Key", ParamCodec.escape(key), "");
        writeValueIfChanged(params, "Value", ParamCodec.escape(value), "");
        return ParamCodec.serializeDefault(getFormatVersion(), params, version);
    }

    @Override
    protected void parse(String str) {
        Map<String, String> params;
        int version = getTable().parseSubVersion(str);
        setVersion(version);

        // For a newer format key and value keep their previous contents, and only the version is
        // stored.
        if (version > getFormatVersion())
            return;

        params = getTable().parse(str);
        switch (version)
        {
            case 1:
            {
                // Missing keys fall back to the empty string.
                key = ParamCodec.unescape(readValue(params, "Key", "", String.class));
                value = ParamCodec.unescape(readValue(params, "Value", "", String.class));
            }
            break;
        }
    }
}
