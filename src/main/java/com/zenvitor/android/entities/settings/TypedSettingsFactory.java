/*
 * Chooses a settings parser by content kind and returns the result as Tagged: GAME strings go to
 * QuizSettings.parse, and every other kind goes to DefaultSettings.parse. A null contentKind makes
 * the switch throw NullPointerException.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.MediaEntity;
import com.zenvitor.android.entities.interfaces.Tagged;

public class TypedSettingsFactory
{
	public static Tagged create(INotifier notifier, String s, MediaEntity.ContentKind contentKind)
	{
		AbstractSettings tagged;
		switch (contentKind)
		{
			case GAME:
				tagged = QuizSettings.parse(notifier, s);
				break;
			default:
				tagged = DefaultSettings.parse(notifier, s);
				break;
		}
		return tagged;
	}
}
