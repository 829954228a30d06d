/*
 * Describes how text is drawn: a letter case, a font choice wrapped in TypedSettings, a font group
 * id, a font size, a set of VoiceSplitMode values stored as int flags, two booleans and three
 * ParameterColor values. It is stored as a ParamCodec string with ':' and '|'. The font and colors
 * are serialized one version deeper and nested as values. DEFAULT, built in a static block from
 * copies of shared constants, supplies the fallbacks for serialize and parse. The package-level
 * copyFrom replaces the nested objects with fresh ones, while the public copyFrom writes into the
 * existing nested objects.
 */
package com.zenvitor.android.entities.settings;

import android.graphics.Color;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.interfaces.ColorSettings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TextStyle extends ParametersBase implements com.zenvitor.android.entities.interfaces.WordSettings {
    private final static ParamCodec codec = new ParamCodec(":", "|");

    public final static TextStyle DEFAULT;

    static {
        // Copies are taken so DEFAULT shares no instances with the FontSettings and ParameterColor
        // constants it starts from.
        ParameterColor defaultColor = ParameterColor.RED_RANDOM_ONCE.copy();
        FontSettings font = FontSettings.DEFAULT.copy();
        ParameterColor defaultSplit1 = ParameterColor.RED_RANDOM_ONCE_ALT.copy();
        ParameterColor defaultSplit2 = ParameterColor.BLUE_RANDOM_ONCE.copy();

        // This gives font size -1, font group 0 and split audio off. The three colors land in
        // color, split1 and split2, in that order.
        DEFAULT = new TextStyle(EntityTypes.CaseMode.ORIGINAL, TypedSettings.<FontSettings>createSpecific(null, font),
                -1, EnumSet.of(EntityTypes.VoiceSplitMode.SPLIT), true, defaultColor, defaultSplit1, defaultSplit2, false, 0);
    }

    private EntityTypes.CaseMode caseMode;
    private TypedSettings<FontSettings> fontSettings;
    private int fontGroupId;
    /**
     * -1 matches the font size of DEFAULT.
     */
    private int fontSize = -1;
    private int mode;
    private boolean doubleSpace;
    private boolean useSplitAudio;
    private ParameterColor color;
    private ParameterColor split1;
    private ParameterColor split2;

    public TextStyle() {
    }

    /**
     * Parameter names do not match the fields: cLang1 becomes color, cLang2 becomes split1 and
     * cLang1Alt becomes split2. The mode set is folded into an int with toFlags.
     */
    private TextStyle(EntityTypes.CaseMode caseMode, TypedSettings<FontSettings> fontSettings, int fontSize,
                      EnumSet<EntityTypes.VoiceSplitMode> mode, boolean doubleSpace, ParameterColor cLang1,
                      ParameterColor cLang2, ParameterColor cLang1Alt, boolean useSplitAudio, int fontGroupId) {
        this.useSplitAudio = useSplitAudio;
        this.caseMode = caseMode;
        this.fontSettings = fontSettings;
        this.fontSize = fontSize;
        this.mode = EntityTypes.VoiceSplitMode.toFlags(mode);
        this.doubleSpace = doubleSpace;
        this.color = cLang1;
        this.split1 = cLang2;
        this.split2 = cLang1Alt;
        this.fontGroupId = fontGroupId;
    }

    public static TextStyle create(INotifier notifier, String str) {
        return TextStyle.createForKey(new TextStyle(), notifier, str);
    }

    public static TextStyle create(INotifier notifier) {
        return create(notifier, "");
    }

    @Override
    public EntityTypes.CaseMode getLetterCase() {
        return caseMode;
    }

    @Override
    public void setLetterCase(EntityTypes.CaseMode value) {
        caseMode = value;
    }

    @Override
    public TypedSettings<FontSettings> getFontName() {
        return fontSettings;
    }

    @Override
    public int getFontGroupId() {
        return this.fontGroupId;
    }

    @Override
    public void setFontGroupId(int value) {
        this.fontGroupId = value;
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    @Override
    public void setFontSize(int value) {
        fontSize = value;
    }

    /**
     * Returns the int of mode flags, the same value that getDisplayMode expands into a set.
     */
    @Override
    public int getOutlineWidth() {
        return mode;
    }

    /**
     * The color getters map onto fields as follows: shadow to color, text to split1, outline to
     * split2.
     */
    @Override
    public ColorSettings getShadowColor() {
        return color;
    }

    @Override
    public ColorSettings getTextColor() {
        return split1;
    }

    @Override
    public ColorSettings getOutlineColor() {
        return split2;
    }

    @Override
    public EnumSet<EntityTypes.VoiceSplitMode> getDisplayMode() {
        return EntityTypes.VoiceSplitMode.toSet(mode);
    }

    @Override
    public void setDisplayMode(EnumSet<EntityTypes.VoiceSplitMode> mode) {
        this.mode = EntityTypes.VoiceSplitMode.toFlags(mode);
    }

    @Override
    public boolean isUseSplitAudio() {
        return useSplitAudio;
    }

    @Override
    public void setUseSplitAudio(boolean useSplitAudio) {
        this.useSplitAudio = useSplitAudio;
    }

    @Override
    public boolean isDoubleSpace() {
        return doubleSpace;
    }

    @Override
    public void setDoubleSpace(boolean doubleSpace) {
        this.doubleSpace = doubleSpace;
    }

    public int getFormatVersion() {
        return 1;
    }

    @Override
    protected ParamCodec getTable() {
        return codec;
    }

    @Override
    protected void setDefaults() {
        copyFrom(DEFAULT, false);
    }

    /**
     * Puts Split1 and Split2 into params, each serialized at version + 1. At FULL detail, a color
     * whose kind is not CUSTOM is serialized from a temporary copy whose color is forced to red
     * for Split1 or blue for Split2. split1 and split2 themselves stay unchanged.
     */
    @Override
    protected void writeHeader(Map<String, String> params, int version, EntityTypes.DetailLevel level) {
        ParameterColor insColor1 = split1;
        ParameterColor insColor2 = split2;
        if (level == EntityTypes.DetailLevel.FULL && insColor1.getColorKind() != EntityTypes.ShuffleMode.CUSTOM) {
            insColor1 = ParameterColor.createEmpty(null, "");
            insColor1.copyFrom(split1);
            insColor1.setColor(Color.RED);
        }
        if (level == EntityTypes.DetailLevel.FULL && insColor2.getColorKind() != EntityTypes.ShuffleMode.CUSTOM) {
            insColor2 = ParameterColor.createEmpty(null, "");
            insColor2.copyFrom(split2);
            insColor2.setColor(Color.BLUE);
        }

        params.put("Split1", insColor1.serialize(version + 1, level));
        params.put("Split2", insColor2.serialize(version + 1, level));
    }

    @Override
    public String serialize(int version, EntityTypes.DetailLevel level) {
        HashMap<String, String> params = new HashMap<String, String>();
        writeHeader(params, version, level);
        writeValueIfChanged(params, "FntGrpId", fontGroupId, DEFAULT.getFontGroupId());
        writeValueIfChanged(params, "Case", caseMode, DEFAULT.getLetterCase());
        writeValueIfChanged(params, "Mode", mode, DEFAULT.getDisplayMode());
        writeValueIfChanged(params, "DSpace", doubleSpace, DEFAULT.isDoubleSpace());
        writeValueIfChanged(params, "FontSize", fontSize, DEFAULT.getFontSize());
        writeValueIfChanged(params, "SAud", useSplitAudio, DEFAULT.isUseSplitAudio());
        // Font and Color are always written, with no comparison to DEFAULT, and each is nested one
        // version deeper.
        params.put("Font", fontSettings.serialize(version + 1, level));
        params.put("Color", color.serialize(version + 1, level));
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
                caseMode = readValue(params, "Case", DEFAULT.getLetterCase(), EntityTypes.CaseMode.class);
                mode = readValue(params, "Mode", DEFAULT.mode, Integer.class);
                doubleSpace = readValue(params, "DSpace", DEFAULT.isDoubleSpace(), Boolean.class);
                useSplitAudio = readValue(params, "SAud", DEFAULT.isUseSplitAudio(), Boolean.class);
                fontSize = readValue(params, "FontSize", DEFAULT.getFontSize(), Integer.class);
                // Without a Font key, the existing fontSettings object is kept.
                if (params.containsKey("Font"))
                    this.fontSettings = TypedSettings.fromString(getNotifier(), params.get("Font"), FontSettings.class);

                // Font must be read first, because a missing FntGrpId is derived from it. A
                // SPECIFIC font falls back to the DEFAULT group id 0, and any other selection uses
                // the font's id, so id 5 gives group 5.
                if (params.containsKey("FntGrpId")) {
                    this.fontGroupId = readValue(params, "FntGrpId", DEFAULT.getFontGroupId(), Integer.class);
                } else {
                    if (fontSettings.getValueType() == EntityTypes.SelectionMode.SPECIFIC)
                        setFontGroupId(DEFAULT.getFontGroupId());
                    else
                        setFontGroupId(fontSettings.getId());
                }

                // Each color is rebuilt only when its key exists, so absent keys keep the existing
                // objects.
                if (params.containsKey("Color"))
                    color = ParameterColor.createEmpty(getNotifier(), params.get("Color"));
                if (params.containsKey("Split1"))
                    split1 = ParameterColor.createEmpty(getNotifier(), params.get("Split1"));
                if (params.containsKey("Split2"))
                    split2 = ParameterColor.createEmpty(getNotifier(), params.get("Split2"));
            }
            break;
        }
    }

    /**
     * Makes a deep copy. A present source font is copied and given this object's notifier, and
     * each color is rebuilt from its color and kind. A null font value keeps the current
     * fontSettings. bNotify decides whether notifyChanged fires once at the end.
     */
    void copyFrom(com.zenvitor.android.entities.interfaces.WordSettings source, boolean bNotify) {
        if (source != null) {
            caseMode = source.getLetterCase();
            if (source.getFontName().getValue() != null) {
                FontSettings copy = source.getFontName().getValue().copy();
                copy.setNotifier(getNotifier());
                TypedSettings<FontSettings> ts = source.getFontName();
                fontSettings = TypedSettings.create(getNotifier(), ts.getValueType(), ts.getCustomType(), ts.getId(), copy);
            }
            fontGroupId = source.getFontGroupId();
            fontSize = source.getFontSize();
            mode = source.getOutlineWidth();
            doubleSpace = source.isDoubleSpace();
            useSplitAudio = source.isUseSplitAudio();
            color = ParameterColor.create(getNotifier(), source.getShadowColor().getColor(), source.getShadowColor().getColorKind());
            split1 = ParameterColor.create(getNotifier(), source.getTextColor().getColor(), source.getTextColor().getColorKind());
            split2 = ParameterColor.create(getNotifier(), source.getOutlineColor().getColor(), source.getOutlineColor().getColorKind());
            if (bNotify)
                notifyChanged();
        }
    }

    /**
     * Copies into the existing color and font objects instead of replacing them, so any objects
     * already taken from the getters stay the live ones. Those nested objects must already be set.
     * No notifyChanged is called here.
     */
    @Override
    public void copyFrom(com.zenvitor.android.entities.interfaces.WordSettings source) {
        if (source != null) {
            setLetterCase(source.getLetterCase());
            mode = source.getOutlineWidth();
            setUseSplitAudio(source.isUseSplitAudio());
            setDoubleSpace(source.isDoubleSpace());
            setFontGroupId(source.getFontGroupId());
            setFontSize(source.getFontSize());
            getTextColor().copyFrom(source.getTextColor());
            getOutlineColor().copyFrom(source.getOutlineColor());
            getShadowColor().copyFrom(source.getShadowColor());
            getFontName().copyFrom(source.getFontName());
        }
    }
}
