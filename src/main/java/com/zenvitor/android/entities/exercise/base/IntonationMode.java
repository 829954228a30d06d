/*
 * Marker interface for intonation exercises; adds nothing to ModeExercise.
 */
package com.zenvitor.android.entities.exercise.base;

public interface IntonationMode extends ModeExercise {
}
