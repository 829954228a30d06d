/*
 * Holds one font description (a display name, a separate font name, a float size and an integer
 * type) that round-trips through a ParamCodec string using '#' and '!'. The create overloads start
 * from an empty string through createForKey and then overwrite the fields. serialize and parse
 * pair each field with the matching DEFAULT value. copyFrom, copyAndNotify and setDefaults all go
 * through the two-argument copyFrom, whose flag decides whether notifyChanged fires.
 */
package com.zenvitor.android.entities.settings;

import android.text.TextUtils;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;

import java.util.HashMap;
import java.util.Map;

public class FontSettings extends ParametersBase implements com.zenvitor.android.entities.interfaces.FontSettings, Cloneable, Comparable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so a refused base clone yields null instead of an exception.
        return copy();
    }

    private final static ParamCodec codec = new ParamCodec("#", "!");
    /**
     * DEFAULT and DEFAULT_ALT hold the same values: name Arial, size 8, type 0, and an empty
     * fontName supplied by the four-argument create.
     */
    public final static FontSettings DEFAULT = FontSettings.create(null, "Arial", 8.f, 0);
    public final static FontSettings DEFAULT_ALT = FontSettings.create(null, "Arial", 8.f, 0);

    private String name;
    private String fontName;
    private float size = 8.f;
    private int type;

    private FontSettings() {

    }

    public static FontSettings create(INotifier notifier, String name, float size, int type) {
        return create(notifier, name, "", size, type);
    }

    /**
     * The fields are assigned straight after the empty-string create, so they overwrite whatever
     * createForKey set up, and notifyChanged is not called.
     */
    public static FontSettings create(INotifier notifier, String name, String fontName, float size, int type) {
        FontSettings settings = FontSettings.create(notifier);
        settings.name = name;
        settings.fontName = fontName;
        settings.size = size;
        settings.type = type;
        return settings;
    }

    public static FontSettings create(INotifier notifier, String str) {
        return FontSettings.createForKey(new FontSettings(), notifier, str);
    }

    public static FontSettings create(INotifier notifier) {
        return create(notifier, "");
    }

    public int getFormatVersion() {
        return 1;
    }

    /**
     * Makes a shallow copy through super.clone and returns null if CloneNotSupportedException is
     * caught.
     */
    public FontSettings copy() {
        FontSettings clone = null;
        try {
            clone = (FontSettings) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return clone;
    }

    /**
     * Reports the name field. fontName is kept apart and is only read by serialize, parse and
     * copyFrom.
     */
    @Override
    public String getFontName() {
        return name;
    }

    @Override
    public float getFontSize() {
        return size;
    }

    /**
     * Truncates size toward zero, so a size of 8.7 gives 8.
     */
    @Override
    public int getWeight() {
        return (int) size;
    }

    @Override
    public int getAlign() {
        return type;
    }

    @Override
    protected ParamCodec getTable() {
        return codec;
    }

    @Override
    protected void setDefaults() {
        copyFrom(DEFAULT, false);
    }

    @Override
    public String serialize(int version, EntityTypes.DetailLevel level) {
        HashMap<String, String> params = new HashMap<String, String>();
        writeHeader(params, version, level);
        // Each value is paired with its DEFAULT counterpart so writeValueIfChanged can compare the
        // two. Both name strings are escaped here and unescaped in parse.
        writeValueIfChanged(params, "Name", ParamCodec.escape(getFontName()), DEFAULT.getFontName());
        writeValueIfChanged(params, "FontName", ParamCodec.escape(fontName), DEFAULT.fontName);
        writeValueIfChanged(params, "Size", getFontSize(), DEFAULT.getFontSize());
        writeValueIfChanged(params, "Type", getAlign(), DEFAULT.getAlign());
        return ParamCodec.serializeDefault(getFormatVersion(), params, version);
    }

    @Override
    protected void parse(String str) {
        Map<String, String> params;
        int version = getTable().parseSubVersion(str);
        setVersion(version);

        // For a newer format only the version is recorded, and every field keeps its prior value.
        if (version > getFormatVersion())
            return;

        params = getTable().parse(str);
        switch (version)
        {
            case 1:
            {
                name = ParamCodec.unescape(readValue(params, "Name", DEFAULT.getFontName(), String.class));
                fontName = ParamCodec.unescape(readValue(params, "FontName", DEFAULT.fontName, String.class));
                size = readValue(params, "Size", DEFAULT.getFontSize(), Float.class);
                type = readValue(params, "Type", DEFAULT.getAlign(), Integer.class);
            }
            break;
        }
    }

    @Override
    public int compareTo(Object obj) {
        if(obj != null && obj instanceof FontSettings)
            return compare((FontSettings)obj);

        return 1;
    }

    /**
     * Returns 0 when weight, name and type all match, and 1 otherwise, so it only tells equal from
     * unequal. Sizes meet only through the truncated weight, so 8.2 and 8.9 count as equal.
     */
    public int compare(FontSettings comparable) {
        if(comparable != null && getWeight() == comparable.getWeight() && TextUtils.equals(name, comparable.getFontName()) && type == comparable.getAlign())
            return 0;
        return 1;
    }

    void copyAndNotify(com.zenvitor.android.entities.interfaces.FontSettings source) {
        copyFrom(source, true);
    }

    /**
     * A null source is ignored. The source must be a FontSettings, because its fontName field is
     * read through a cast.
     */
    void copyFrom(com.zenvitor.android.entities.interfaces.FontSettings source, boolean bNotify) {
        if(source != null)
        {
            size = source.getFontSize();
            name = source.getFontName();
            fontName = ((FontSettings)source).fontName;
            type = source.getAlign();
            if(bNotify)
                notifyChanged();
        }
    }

    /**
     * The public copy always notifies listeners.
     */
    @Override
    public void copyFrom(com.zenvitor.android.entities.interfaces.FontSettings source) {
        copyAndNotify(source);
    }
}
