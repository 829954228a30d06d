/*
 * Holds multiple-choice exercise settings. A static template, configured once in the static
 * initializer, supplies every default, and the class adds one integer, constraint, to the
 * mode-based settings. load builds an instance through createForKey, and setDefaults copies the
 * template into this instance. readFields and writeFields add the "Constr" key after the inherited
 * keys, and copyFrom adds constraint to the inherited copy.
 */
package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.FlagBits;
import com.zenvitor.android.entities.settings.FontSettings;
import com.zenvitor.android.entities.settings.ParameterColor;
import com.zenvitor.android.entities.settings.TypedSettings;
import com.zenvitor.android.entities.settings.UnitList;
import com.zenvitor.android.entities.interfaces.ExerciseSettings;
import com.zenvitor.android.entities.interfaces.ValueSettings;

import java.util.Map;

public class ChoiceExercise extends ModeBaseExercise implements ValueSettings {
    /**
     * The template returned to every ChoiceExercise through getDefaults; the static block below
     * never sets its constraint, so that value stays 0.
     */
    private static final ChoiceExercise DEFAULT = new ChoiceExercise();
    private int constraint;

    static {
        DEFAULT.setQuestionCount(-1);
        DEFAULT.setRandomMode(EntityTypes.SortOrder.RANDOM);
        DEFAULT.setChoiceCount(EntityTypes.Columns.TWO);
        DEFAULT.setChoiceDirection(EntityTypes.Orientation.HPRIZONTAL);
        DEFAULT.setLetterCase(EntityTypes.CaseMode.ORIGINAL);
        // The question-mode list and the mode-area list each start with only BIT_1.
        DEFAULT.setModeQuestion(new UnitList(FlagBits.BIT_1));
        DEFAULT.setModeArea(new UnitList(FlagBits.BIT_1));
        // The template's font settings are created with a null notifier; copyFrom rebuilds the
        // font and the colors with the receiving instance's notifier.
        DEFAULT.setFont(TypedSettings.createSpecific(null, FontSettings.DEFAULT.copy()));
        DEFAULT.setFontSize(-1);
        DEFAULT.setBackColor(ParameterColor.WHITE.copy());
        DEFAULT.setForeColor(ParameterColor.RED_RANDOM_ONCE.copy());
        DEFAULT.setFontGroup(0);
        DEFAULT.setText("");
        DEFAULT.setStep(EntityTypes.RepeatCount.ONE);
        DEFAULT.setSplit1(ParameterColor.RED_RANDOM_ONCE_ALT.copy());
        DEFAULT.setSplit2(ParameterColor.BLUE_RANDOM_ONCE.copy());
        DEFAULT.setPinyinCase(EntityTypes.CaseMode.ORIGINAL);
        DEFAULT.setHintColor(ParameterColor.RED_RANDOM_ONCE.copy());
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

    public static ChoiceExercise load(INotifier notifier, String key) {
        return createForKey(new ChoiceExercise(), notifier, key);
    }

    @Override
    public EntityTypes.ExerciseType getExerciseType() {
        return EntityTypes.ExerciseType.CHOICE;
    }

    @Override
    protected void writeFields(Map fields, int level, EntityTypes.DetailLevel detailLevel) {
        super.writeFields(fields, level, detailLevel);
        writeValue(fields, "Constr", constraint);
    }

    @Override
    protected void readFields(Map fields, int level) {
        super.readFields(fields, level);
        switch (level) {
            case 1:
                // When Constr is missing, the template's constraint, 0, is passed as the fallback.
                constraint = readValue(fields, "Constr", DEFAULT.constraint, Integer.class);
                break;
        }
    }

    /**
     * super.setDefaults runs first, then the template overwrites the inherited fields and the
     * subclass field; copyFrom's type check passes because both objects report CHOICE.
     */
    @Override
    protected void setDefaults() {
        super.setDefaults();
        copyFrom(DEFAULT, false);
    }

    @Override
    public void copyFrom(ExerciseSettings src, boolean skipParent) {
        if (getExerciseType() != src.getExerciseType())
            return;
        super.copyFrom(src, skipParent);
        // The cast is reached only after the type check, so src reports CHOICE here.
        ChoiceExercise s = (ChoiceExercise)src;
        constraint = s.constraint;
    }

    protected ChoiceExercise getDefault() {
        return DEFAULT;
    }
}
