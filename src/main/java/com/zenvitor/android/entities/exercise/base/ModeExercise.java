/*
 * Marker interface for mode-based exercises; adds nothing to Exercise.
 */
package com.zenvitor.android.entities.exercise.base;

public interface ModeExercise extends Exercise {
}
