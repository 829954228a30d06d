/*
 * Keeps an ordered list of FlagBits in a KeyCombination and stores it as a ParamCodec string with
 * '#' and '!', with each entry filed under its index. DEFAULT holds BIT_1 followed by BITS_2_4.
 * setDefaults builds a fresh list and copies DEFAULT into it. duplicate, clone and the public
 * copyFrom reach the two-argument copyFrom with notification off.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.FlagBits;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.PlayModeSettings;

import java.util.HashMap;
import java.util.Map;

public class UnitList extends ParametersBase implements PlayModeSettings {
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to duplicate, so the result is a new UnitList built through create, or null on
        // failure.
        return duplicate();
    }

    private final static ParamCodec codec = new ParamCodec("#", "!");
    public final static UnitList DEFAULT = new UnitList(FlagBits.BIT_1, FlagBits.BITS_2_4);

    private KeyCombination units;

    /**
     * units stays null until setDefaults or parse assigns it, and size and getKeys depend on that.
     */
    public UnitList() {
    }

    public UnitList(FlagBits ...bits) {
        units = new KeyCombination(bits);
    }

    public static UnitList create(INotifier notifier, String str) {
        return UnitList.createForKey(new UnitList(), notifier, str);
    }

    public static UnitList create(INotifier notifier) {
        return create(notifier, "");
    }

    public int size() {
        return units.size();
    }

    @Override
    public KeyCombination getKeys() {
        return units;
    }

    public int getFormatVersion() {
        return 1;
    }

    @Override
    protected ParamCodec getTable() {
        return codec;
    }

    @Override
    public String serialize(int version, EntityTypes.DetailLevel level) {
        HashMap<String, String> params = new HashMap<>();
        writeHeader(params, version, level);
        // Entries go under the keys "0", "1" and so on, each holding the FlagBits int value.
        for (int ii = 0; ii < size(); ++ii)
            params.put(String.valueOf(ii), String.valueOf(getKeys().get(ii).value));
        return ParamCodec.serializeDefault(getFormatVersion(), params, version);
    }

    @Override
    protected void parse(String str) {
        Map<String, String> params;
        int version = getTable().parseSubVersion(str);
        setVersion(version);

        if (getFormatVersion() < version)
            return;

        params = getTable().parse(str);
        switch (version) {
            case 1: {
                units = new KeyCombination();
                // Reading stops at the first missing index, so keys 0, 1 and 3 yield two entries.
                // A non-numeric value makes parseInt throw NumberFormatException.
                for (int ii = 0; params.containsKey((String.valueOf(ii))); ++ii)
                    units.add(FlagBits.fromValue(Integer.parseInt(params.get(String.valueOf(ii)))));
            }
            break;
        }
    }

    @Override
    protected void setDefaults() {
        // A list must exist first because copyFrom clears units in place.
        units = new KeyCombination();
        copyFrom(DEFAULT, false);
    }

    void copyWithoutNotify(PlayModeSettings source) {
        copyFrom(source, false);
    }

    public void copyFrom(PlayModeSettings source, boolean bNotify) {
        if (source != null) {
            // Clearing and refilling keeps the same KeyCombination, so holders of getKeys see the
            // new content.
            units.clear();
            for (FlagBits bit : source.getKeys())
                units.add(bit);

            if (bNotify)
                notifyChanged();
        }
    }

    @Override
    public PlayModeSettings duplicate() {
        UnitList target;
        try {
            // Any exception during creation or copying returns null instead of propagating.
            target = create(null);
            target.copyWithoutNotify(this);
        } catch (Exception ignored) {
            target = null;
        }
        return target;
    }

    @Override
    public void copyFrom(PlayModeSettings source) {
        if (source != null)
            copyWithoutNotify(source);
    }
}
