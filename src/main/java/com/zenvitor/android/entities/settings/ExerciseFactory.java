/*
 * Builds an exercise from its serialized string by choosing the loader that fits the given
 * ExerciseType, passing the notifier along. The result is returned as ExerciseSettings.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.interfaces.ExerciseSettings;
import com.zenvitor.android.entities.exercise.base.BaseExercise;
import com.zenvitor.android.entities.exercise.base.ChoiceExercise;
import com.zenvitor.android.entities.exercise.base.IntonationExercise;
import com.zenvitor.android.entities.exercise.base.PinyinExercise;
import com.zenvitor.android.entities.exercise.base.QuizQuestion;

public class ExerciseFactory
{
	public static ExerciseSettings create(INotifier notifier, String s, EntityTypes.ExerciseType exerciseType)
	{
		BaseExercise exercise = null;
		// A null exerciseType makes the switch throw NullPointerException.
		switch (exerciseType)
		{
			case CHOICE:
				exercise = ChoiceExercise.load(notifier, s);
				break;
			case PINYIN:
				exercise = PinyinExercise.load(notifier, s);
				break;
			case CHINESE_INTONATION:
				exercise = IntonationExercise.load(notifier, s);
				break;
			// QUIZ is built through QuizQuestion.create, while the other cases call a load method.
			case QUIZ:
				exercise = QuizQuestion.create(notifier, s);
				break;
			// Types without a case leave exercise null, so the caller gets null back.
			default:
				break;
		}
		return exercise;
	}
}
