/*
 * Quiz settings holding an answer-state type, a title and two title flags, read and written
 * through the AbstractSettings hooks. readFields fills the four fields only for version 1, and
 * writeFields adds all four keys after the base keys. setDefaults resets only the type.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.AnswerState;
import com.zenvitor.android.entities.interfaces.TaggedExt;

import java.util.Map;

public class QuizSettings extends AbstractSettings implements TaggedExt {

	public static QuizSettings parse(INotifier notifier, String data) {
		return createForKey(new QuizSettings(), notifier, data);
	}

	private AnswerState type;
	private String title;
	private boolean asTitle;
	private boolean isTitleForAll;

	@Override
	protected void readFields(Map<String, String> fields, int version) {
		super.readFields(fields, version);
		// Only version 1 has a case; a version such as 0 matches nothing and the fields keep their
		// current values.
		switch (version) {
		case 1: {
			// Each key falls back to the given default when it is missing, so a missing Title
			// becomes "" rather than null.
			type =  readValue(fields, "Type", AnswerState.CORRECT_ANSWER, AnswerState.class);
			title =  readValue(fields, "Title", "", String.class);
			asTitle =  readValue(fields, "AsTitle", false, Boolean.class);
			isTitleForAll =  readValue(fields, "IsTitleForAll", false, Boolean.class);
			break;
		}
		}
	}

	@Override
	protected void writeFields(Map<String, String> fields, int nestingLevel) {
		super.writeFields(fields, nestingLevel);
		// All four keys are written every time, with no comparison against defaults.
		writeValue(fields, "Type", type);
		writeValue(fields, "Title", title);
		writeValue(fields, "AsTitle", asTitle);
		writeValue(fields, "IsTitleForAll", isTitleForAll);
	}

	@Override
	protected void setDefaults() {
		// Only type gets a default here; title and the two flags keep whatever the object already
		// holds.
		super.setDefaults();
		type = AnswerState.CORRECT_ANSWER;
	}
}
