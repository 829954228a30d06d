/*
 * Read-only contract for an exercise described by flag-bit groups, case, colors, font, placement
 * and a list of QuizChoice questions. It declares only getters; its getPrimary returns FlagBits,
 * while ModeBaseExercise's getPrimary returns PlayModeSettings.
 */
package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.FlagBits;
import com.zenvitor.android.entities.settings.FontSettings;
import com.zenvitor.android.entities.settings.ParameterColor;
import com.zenvitor.android.entities.settings.TypedSettings;

import java.util.List;

public interface ExerciseSpec extends Exercise {
    FlagBits getPrimary();

    int getCount();

    FlagBits getSecondary();

    FlagBits getTertiary();

    boolean isEnabled();

    boolean isQuestionAllowRepeat();

    int getIndex();

    EntityTypes.CaseMode getCase();

    ParameterColor getColor();

    int getLevel();

    ParameterColor getSplitA();

    ParameterColor getSplitB();

    EntityTypes.Placement getMode();

    int getDisplay();

    TypedSettings<FontSettings> getFontSpec();

    List<QuizChoice> getQuestions();

    EntityTypes.OrderMode getOptions();
}
