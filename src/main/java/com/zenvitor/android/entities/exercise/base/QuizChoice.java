/*
 * Holds three flag settings for one quiz choice under the keys shw1, shw2 and aud, and turns them
 * into and out of a keyed string through a ParamCodec built with ':' and '|'. serialize writes the
 * header first, then the three flags, and tags the result with sub-version 1. parse reads the
 * sub-version first and fills the fields only when that version is 1. create passes a new
 * instance, its owner and the text to createForKey, and copy puts the flags of an existing choice
 * into a new instance for another owner.
 */
package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.FlagBits;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.settings.ParametersBase;

import java.util.HashMap;
import java.util.Map;

public class QuizChoice extends ParametersBase {

    /**
     * Shared by every instance and returned by getTable. parse uses it both to read the
     * sub-version and to split the key/value pairs.
     */
    private static final ParamCodec SEPARATORS = new ParamCodec(":", "|");

    private FlagBits showFirst;
    private FlagBits showSecond;
    private FlagBits audio;

    public int getSubVersion() {
        return 1;
    }

    @Override
    protected ParamCodec getTable() {
        return SEPARATORS;
    }

    @Override
    public String serialize(int version, EntityTypes.DetailLevel legacyFormat) {
        Map<String, String> parameters = new HashMap<String, String>();

        writeHeader(parameters, version, legacyFormat);

        // Each flag is written against FlagBits.NONE.value, which is the same value parse falls
        // back to when the key is absent.
        writeValueIfChanged(parameters, "shw1", showFirst.value, FlagBits.NONE.value);
        writeValueIfChanged(parameters, "shw2", showSecond.value, FlagBits.NONE.value);
        writeValueIfChanged(parameters, "aud", audio.value, FlagBits.NONE.value);

        return ParamCodec.serializeDefault(getSubVersion(), parameters, version);
    }

    @Override
    protected void parse(String serializedData) {
        setVersion(getTable().parseSubVersion(serializedData));
        // Data tagged with a sub-version above 1 is not read. The switch handles only 1, so any
        // other version leaves the flags unchanged, though the version is still recorded.
        if (getVersion() <= getSubVersion()) {
            ParamCodec codec = getTable();
            Map<String, String> parameters = codec.parse(serializedData);
            switch (getVersion()) {
                case 1:
                    showFirst = FlagBits.fromValue(readValue(parameters, "shw1", FlagBits.NONE.value, Integer.class));
                    showSecond = FlagBits.fromValue(readValue(parameters, "shw2", FlagBits.NONE.value, Integer.class));
                    audio = FlagBits.fromValue(readValue(parameters, "aud", FlagBits.NONE.value, Integer.class));
                    break;
            }
        }
    }

    @Override
    protected void setDefaults() {
        showFirst = FlagBits.NONE;
        showSecond = FlagBits.NONE;
        audio = FlagBits.NONE;
    }

    public static QuizChoice create(INotifier owner) {
        return create(owner, "");
    }

    public static QuizChoice create(INotifier owner, String serializedData) {
        return createForKey(new QuizChoice(), owner, serializedData);
    }

    public static QuizChoice copy(INotifier owner, QuizChoice source) {
        // Starts from empty serialized data and then takes the source's three flag references as
        // they are.
        QuizChoice result = create(owner);
        result.audio = source.audio;
        result.showFirst = source.showFirst;
        result.showSecond = source.showSecond;
        return result;
    }

}
