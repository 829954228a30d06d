/*
 * Adds a question-mode unit list to the shared exercise settings and carries it along the same
 * three paths. writeFields writes it under "ModeQn" after the inherited keys. readFields reads it
 * at level 1 or duplicates the template's list when the key is missing. copyFrom fills it in
 * place. Each template must set a non-null list, because readFields and writeFields both use it
 * without a null check.
 */
package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.settings.UnitList;
import com.zenvitor.android.entities.interfaces.ExerciseSettings;
import com.zenvitor.android.entities.interfaces.PlayModeSettings;

import java.util.Map;

public abstract class ModeBaseExercise<T extends ModeBaseExercise> extends BaseExercise<T> implements ModeExercise {
    private UnitList modeQuestion;

    public PlayModeSettings getPrimary() {
        return modeQuestion;
    }

    protected void setModeQuestion(UnitList modeQuestion) {
        this.modeQuestion = modeQuestion;
    }

    @Override
    protected void writeFields(Map<String, String> fields, int level, EntityTypes.DetailLevel detailLevel) {
        super.writeFields(fields, level, detailLevel);
        fields.put("ModeQn", modeQuestion.serialize(level + 1, detailLevel));
    }

    @Override
    protected void readFields(Map<String, String> fields, int level) {
        super.readFields(fields, level);
        switch (level) {
            case 1:
                // The cast is needed because the subclasses extend this class raw and return
                // BaseExercise from getDefaults.
                ModeBaseExercise defaults = (ModeBaseExercise)getDefaults();
                modeQuestion = (fields.containsKey("ModeQn")) ? UnitList.create(getNotifier(), fields.get("ModeQn")) : (UnitList)defaults.getPrimary().duplicate();
                break;
        }
    }

    @Override
    public void copyFrom(ExerciseSettings src, boolean skipParent) {
        if (getExerciseType() != src.getExerciseType())
            return;

        super.copyFrom(src, skipParent);
        ModeBaseExercise s = (ModeBaseExercise)src;
        // A new list is created only when none exists, so an existing list keeps its identity and
        // is filled in place.
        if (modeQuestion == null)
            modeQuestion = UnitList.create(getNotifier());
        modeQuestion.copyFrom(s.getPrimary(), false);
    }
}
