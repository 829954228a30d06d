/*
 * Holds settings for the CHINESE_INTONATION exercise type. It has its own static template plus one
 * boolean, shuffleTones, stored under "ShfflTones". load creates an instance through createForKey,
 * and readFields and writeFields add the boolean after the inherited keys. The class overrides
 * neither setDefaults nor copyFrom, so the inherited copyFrom carries the shared settings and
 * leaves shuffleTones unchanged.
 */
package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.FlagBits;
import com.zenvitor.android.entities.settings.FontSettings;
import com.zenvitor.android.entities.settings.ParameterColor;
import com.zenvitor.android.entities.settings.TypedSettings;
import com.zenvitor.android.entities.settings.UnitList;

import java.util.Map;

public class IntonationExercise extends ModeBaseExercise implements IntonationMode {
    /**
     * The template returned through getDefaults; the static block never sets shuffleTones, so the
     * template holds false.
     */
    private static final IntonationExercise DEFAULT = new IntonationExercise();
    private boolean shuffleTones;

    static {
        DEFAULT.setQuestionCount(-1);
        DEFAULT.setRandomMode(EntityTypes.SortOrder.RANDOM);
        DEFAULT.setChoiceCount(EntityTypes.Columns.TWO);
        DEFAULT.setChoiceDirection(EntityTypes.Orientation.HPRIZONTAL);
        DEFAULT.setLetterCase(EntityTypes.CaseMode.ORIGINAL);
        // The question modes start with BIT_1 and BIT_32 instead of BIT_1 alone; this list is the
        // only value that differs from the ChoiceExercise template.
        DEFAULT.setModeQuestion(new UnitList(FlagBits.BIT_1, FlagBits.BIT_32));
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

    @Override
    protected void writeFields(Map fields, int level, EntityTypes.DetailLevel detailLevel) {
        super.writeFields(fields, level, detailLevel);
        writeValue(fields, "ShfflTones", shuffleTones);
    }

    @Override
    protected void readFields(Map fields, int level) {
        super.readFields(fields, level);
        switch (level) {
            case 1:
                // When ShfflTones is missing, the template's value, false, is passed as the
                // fallback.
                shuffleTones = readValue(fields, "ShfflTones", DEFAULT.shuffleTones, Boolean.class);
                break;
        }
    }

    protected IntonationExercise getDefault() {
        return DEFAULT;
    }

    @Override
    public EntityTypes.ExerciseType getExerciseType() {
        return EntityTypes.ExerciseType.CHINESE_INTONATION;
    }

    public static IntonationExercise load(INotifier notifier, String key) {
        return createForKey(new IntonationExercise(), notifier, key);
    }
}
