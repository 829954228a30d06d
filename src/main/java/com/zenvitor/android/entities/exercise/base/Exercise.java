/*
 * Marker interface for exercise settings; adds nothing to ExerciseSettings.
 */
package com.zenvitor.android.entities.exercise.base;

import com.zenvitor.android.entities.interfaces.ExerciseSettings;

public interface Exercise extends ExerciseSettings {
}
