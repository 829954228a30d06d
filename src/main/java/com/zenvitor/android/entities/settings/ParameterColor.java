/*
 * Stores a colour as a packed ARGB int together with a ShuffleMode kind, serialized to a key/value
 * string through ParamCodec. create and createEmpty first load WHITE's defaults and only then set
 * the colour, kind and notifier. The static constants are built directly and have no notifier.
 * parse accepts the colour as either a signed int or an unsigned 32-bit value, while serialize
 * always writes the signed int.
 */
package com.zenvitor.android.entities.settings;

import android.graphics.Color;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.ColorSettings;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class ParameterColor extends ParametersBase implements ColorSettings, Cloneable, Comparable {
    private int color;
    private EntityTypes.ShuffleMode colorType;

    private static final ParamCodec SEPARATORS = new ParamCodec("#", "!");
    public static final ParameterColor WHITE = new ParameterColor(Color.WHITE, EntityTypes.ShuffleMode.CUSTOM);
    public static final ParameterColor BLACK = new ParameterColor(Color.BLACK, EntityTypes.ShuffleMode.CUSTOM);
    public static final ParameterColor RED_RANDOM_ONCE = new ParameterColor(Color.RED, EntityTypes.ShuffleMode.RANDOM_ONCE);
    public static final ParameterColor RED_RANDOM_ONCE_ALT = new ParameterColor(Color.RED, EntityTypes.ShuffleMode.RANDOM_ONCE);
    public static final ParameterColor BLUE_RANDOM_ONCE = new ParameterColor(Color.BLUE, EntityTypes.ShuffleMode.RANDOM_ONCE);

    /**
     * Returns a new instance from copy, which is null if creation throws, instead of a
     * field-by-field Object.clone copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    private ParameterColor(int color, EntityTypes.ShuffleMode colorKind) {
        this.color = color;
        this.colorType = colorKind;
    }

    private ParameterColor() {
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public EntityTypes.ShuffleMode getColorKind() {
        return this.colorType;
    }

    public int getLatestVersion() {
        return 1;
    }

    @Override
    protected ParamCodec getTable() {
        return SEPARATORS;
    }

    @Override
    protected void parse(String data) {
        final int version = getTable().parseSubVersion(data);
        setVersion(version);
        if (version <= getLatestVersion()) {
            Map<String, String> map = getTable().parse(data);
            switch (version) {
                case 1:
                    // A missing Color key leaves color unchanged (0 on a new instance), and a
                    // non-numeric value makes Long.parseLong throw NumberFormatException.
                    if (map.containsKey("Color")) {
                        long argb = Long.parseLong(map.get("Color"));

                        // positive values hold the colour as an unsigned 32-bit number
                        if (argb > 0) {
                            // Example: 4278190080 keeps its low 32 bits, and the big-endian bytes
                            // FF 00 00 00 become alpha 255 with red, green and blue 0. That is the
                            // same int that serialize writes as -16777216.
                            ByteBuffer b = ByteBuffer.allocate(4);
                            putUnsignedInt(b, argb);
                            byte[] bytes = b.array();

                            this.color = Color.argb(bytes[0] & 0xFF, bytes[1] & 0xFF, bytes[2] & 0xFF, bytes[3] & 0xFF);
                        } else
                            this.color = (int) argb;
                    }
                    // A missing Type falls back to CUSTOM, the kind WHITE uses.
                    this.colorType = readValue(map, "Type", EntityTypes.ShuffleMode.CUSTOM, EntityTypes.ShuffleMode.class);
                    break;
            }
        }
    }

    private static void putUnsignedInt(ByteBuffer buffer, long value)
    {
        buffer.putInt((int) (value & 0xFFFFFFFFL));
    }

    @Override
    protected void setDefaults() {
        assign(WHITE, false);
    }

    @Override
    public String serialize(int version, EntityTypes.DetailLevel level) {
        final Map<String, String> map = new HashMap<>();
        writeHeader(map, version, level);
        // Color is always written, even for white, so stored data always has a Color key; Type is
        // left out in compact mode when it is CUSTOM.
        map.put("Color", String.valueOf(this.color));
        writeValueIfChanged(map, "Type", getColorKind(), ParameterColor.WHITE.getColorKind());
        return ParamCodec.serializeDefault(getLatestVersion(), map, version);
    }

    @Override
    public int compareTo(Object o) {
        int num;
        if (o == null) {
            num = 1;
        } else {
            if (!(o instanceof ParameterColor)) {
                throw new IllegalArgumentException("Object is not a ParametersColor");
            }
            num = compareColor((ParameterColor) o);
        }
        return num;
    }

    /**
     * Colours compare as signed ints, so colours with alpha 128 or more are negative and sort
     * first. When colours are equal, a null kind sorts first and other kinds follow enum
     * declaration order; equal colours and kinds give 0.
     */
    public int compareColor(ParameterColor other) {
        if (other == null)
            return 1;
        int c = Integer.compare(this.color, other.getColor());
        if (c != 0 || this.colorType == other.getColorKind())
            return c;
        if (this.colorType == null)
            return -1;
        if (other.getColorKind() == null)
            return 1;
        return this.colorType.compareTo(other.getColorKind());
    }

    /**
     * Builds a new instance with the same notifier, colour and kind; if creation throws, the
     * exception is caught and null is returned.
     */
    public ParameterColor copy() {
        ParameterColor clone = null;
        try {
            clone = ParameterColor.create(getNotifier(), this.getColor(), this.getColorKind());
        } catch (Exception ignored) {
        }
        return clone;
    }

    @Override
    public void copyFrom(ColorSettings other) {
        copyFrom2(other);
    }

    public void copyFrom2(ColorSettings other) {
        assign(other, true);
    }

    /**
     * Null is ignored. On copyFrom's path notifyListeners is true, so listeners are told once,
     * after both fields have changed.
     */
    public void assign(ColorSettings other, boolean notifyListeners) {
        if (other != null) {
            this.color = other.getColor();
            this.colorType = other.getColorKind();

            if(notifyListeners)
                notifyChanged();
        }
    }

    /**
     * createEmpty loads WHITE's values first; the given colour and kind then overwrite them
     * without a notification.
     */
    public static ParameterColor create(INotifier notifier, int color, EntityTypes.ShuffleMode colorKind) {
        ParameterColor parameterColor = ParameterColor.createEmpty(notifier, "");
        parameterColor.color = color;
        parameterColor.colorType = colorKind;
        return parameterColor;
    }

    public static ParameterColor createEmpty(INotifier notifier, String key) {
        ParameterColor parameterColor = new ParameterColor();
        return createForKey(parameterColor, notifier, key);
    }
}
