/*
 * Lets an exercise report its ExerciseType; ExerciseFactory returns exercises through this type.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.EntityTypes;

public interface ExerciseSettings 
{
	public EntityTypes.ExerciseType getExerciseType();
}
