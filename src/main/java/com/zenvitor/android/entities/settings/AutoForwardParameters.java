/*
 * Holds the auto-forward settings (an on/off flag, a speed and a minimum slide time) and converts
 * them to and from a key/value string through ParamCodec. createWithKey first loads a serialized
 * string, or DEFAULT when the string is empty, and only then attaches the notifier, so
 * construction never notifies. In compact storage mode, serialize writes only values that differ
 * from DEFAULT. parse restores any missing key from DEFAULT, so the two stay symmetric.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.AutoFlipSettings;

import java.util.HashMap;
import java.util.Map;

public class AutoForwardParameters extends ParametersBase implements AutoFlipSettings {
    private boolean isUsed;
    private int speed;
    private int minTime;

    private static final ParamCodec SEPARATORS = new ParamCodec("#", "!");
    /**
     * Reference values for defaults and for change detection: a key equal to these is left out on
     * save and filled back in on load.
     */
    public static final AutoForwardParameters DEFAULT = new AutoForwardParameters(true, 0, 1000);
    public AutoForwardParameters() {}
    public AutoForwardParameters(boolean isUsed, int speed, int minTime) {
        this.isUsed = isUsed;
        this.speed = speed;
        this.minTime = minTime;
    }

    @Override
    public boolean isUsed() {
        return this.isUsed;
    }

    @Override
    public void setUsed(boolean used) {
        this.isUsed = used;
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public int getSlideMinTime() {
        return minTime;
    }

    @Override
    public void setSlideMinTime(int slideMinTime) {
        this.minTime = slideMinTime;
    }

    @Override
    protected ParamCodec getTable() {
        return SEPARATORS;
    }

    public int getLatestVersion() {
        return 1;
    }

    @Override
    protected void parse(String data) {
        // Versions above getLatestVersion skip parsing, and versions below 1 match no case. In
        // both cases the fields keep their current values, which on a new instance are false, 0
        // and 0.
        final int version = getTable().parseSubVersion(data);
        setVersion(version);
        if (getLatestVersion() >= version) {
            Map<String, String> map = getTable().parse(data);
            switch (version) {
                case 1:
                    this.isUsed = readValue(map, "IsUsed", DEFAULT.isUsed(), Boolean.class);
                    this.speed = readValue(map, "Speed", DEFAULT.getSpeed(), Integer.class);
                    this.minTime = readValue(map, "MinTime", DEFAULT.getSlideMinTime(), Integer.class);
                    break;
            }
        }
    }

    @Override
    protected void setDefaults() {
        assign(DEFAULT, false);
    }

    @Override
    public String serialize(int version, EntityTypes.DetailLevel level) {
        // Example: isUsed true, speed 5 and minTime 1000 put only Speed=5 in the map, because the
        // other two equal DEFAULT.
        final Map<String, String> map = new HashMap<>();
        writeHeader(map, version, level);
        writeValueIfChanged(map, "IsUsed", isUsed, DEFAULT.isUsed());
        writeValueIfChanged(map, "Speed", speed, DEFAULT.getSpeed());
        writeValueIfChanged(map, "MinTime", minTime, DEFAULT.getSlideMinTime());
        return ParamCodec.serializeDefault(getLatestVersion(), map, version);
    }

    /**
     * A null source is ignored. Listeners are told only when notifyListeners is true, and
     * setDefaults passes false.
     */
    void assign(AutoFlipSettings autoFlip, boolean notifyListeners) {
        if (autoFlip != null) {
            this.isUsed = autoFlip.isUsed();
            this.speed = autoFlip.getSpeed();
            this.minTime = autoFlip.getSlideMinTime();

            if (notifyListeners)
                notifyChanged();
        }
    }

    /**
     * Copies through the setters, which raise no notification; other must be non-null.
     */
    @Override
    public void copyFrom(AutoFlipSettings other) {
        this.setUsed(other.isUsed());
        this.setSpeed(other.getSpeed());
        this.setSlideMinTime(other.getSlideMinTime());
    }

    public static AutoForwardParameters createWithKey(INotifier notifier, String key) {
        AutoForwardParameters autoForwardParameters = new AutoForwardParameters();
        return createForKey(autoForwardParameters, notifier, key);
    }

    /**
     * An empty key makes load call setDefaults, so the result holds DEFAULT's values.
     */
    public static AutoForwardParameters create(INotifier notifier) {
        return createWithKey(notifier, "");
    }
}
