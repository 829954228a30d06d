/*
 * Holds settings for the PINYIN exercise type: a static template plus the inherited mode-based
 * behavior, with no fields of its own. load creates an instance through createForKey. readFields,
 * writeFields and copyFrom are all inherited, and getDefaults returns the template below as the
 * fallback source.
 */
package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.FlagBits;
import com.zenvitor.android.entities.settings.FontSettings;
import com.zenvitor.android.entities.settings.ParameterColor;
import com.zenvitor.android.entities.settings.TypedSettings;
import com.zenvitor.android.entities.settings.UnitList;

public class PinyinExercise extends ModeBaseExercise {
    /**
     * Configured once by the static block and returned by getDefaults for every PinyinExercise.
     * Changing a value here changes the fallback for every instance that reads a map without the
     * matching key.
     */
    private static final PinyinExercise DEFAULT = new PinyinExercise();

    static {
        DEFAULT.setQuestionCount(-1);
        DEFAULT.setRandomMode(EntityTypes.SortOrder.RANDOM);
        DEFAULT.setChoiceCount(EntityTypes.Columns.TWO);
        DEFAULT.setChoiceDirection(EntityTypes.Orientation.HPRIZONTAL);
        DEFAULT.setLetterCase(EntityTypes.CaseMode.ORIGINAL);
        // The question modes start with BIT_1, BIT_32 and BIT_16, the largest set among these
        // templates; the mode area holds only BIT_1.
        DEFAULT.setModeQuestion(new UnitList(FlagBits.BIT_1, FlagBits.BIT_32, FlagBits.BIT_16));
        DEFAULT.setModeArea(new UnitList(FlagBits.BIT_1));
        DEFAULT.setFont(TypedSettings.createSpecific(null, FontSettings.DEFAULT.copy()));
        DEFAULT.setFontSize(-1);
        DEFAULT.setBackColor(ParameterColor.WHITE.copy());
        DEFAULT.setForeColor(ParameterColor.RED_RANDOM_ONCE.copy());
        DEFAULT.setFontGroup(0);
        DEFAULT.setText("");
        DEFAULT.setStep(EntityTypes.RepeatCount.ONE);
        DEFAULT.setSplit1(ParameterColor.RED_RANDOM_ONCE_ALT.copy());
        DEFAULT.setSplit2(ParameterColor.BLUE_RANDOM_ONCE.copy());
        DEFAULT.setHintColor(ParameterColor.RED_RANDOM_ONCE.copy());
        DEFAULT.setPinyinCase(EntityTypes.CaseMode.ORIGINAL);
        DEFAULT.setRuleColor(ParameterColor.RED_RANDOM_ONCE_ALT.copy());
        DEFAULT.setTextColor(ParameterColor.BLUE_RANDOM_ONCE.copy());
        DEFAULT.setScrollPosition(0);
        DEFAULT.setFontSecondary(TypedSettings.createSpecific(null, FontSettings.DEFAULT.copy()));
        DEFAULT.setModes(EntityTypes.AnswerFilter.ALL.flag);
        DEFAULT.setDispMode(EntityTypes.VoiceSplitMode.NORMAL.flag);
        DEFAULT.setTempIndex(EntityTypes.VoiceSplitMode.NORMAL.flag);
        DEFAULT.setSpacing(0);
    }

    @Override
    protected BaseExercise getDefaults() {
        return getDefault();
    }

    protected PinyinExercise getDefault() {
        return DEFAULT;
    }

    @Override
    public EntityTypes.ExerciseType getExerciseType() {
        return EntityTypes.ExerciseType.PINYIN;
    }

    /**
     * Creates an empty instance, passes it with the notifier and key to the inherited
     * createForKey, and returns what that call returns.
     */
    public static PinyinExercise load(INotifier notifier, String key) {
        return createForKey(new PinyinExercise(), notifier, key);
    }
}
