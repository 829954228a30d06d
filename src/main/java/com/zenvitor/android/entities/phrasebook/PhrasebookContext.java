/*
 * Extends the phrase context with access to the profile context.
 */
package com.zenvitor.android.entities.phrasebook;

import com.zenvitor.android.common.entities.phrasebook.IPhraseContext;
import com.zenvitor.android.entities.profile.ProfileContext;

public interface PhrasebookContext extends IPhraseContext {
	ProfileContext getProfile2();
}
