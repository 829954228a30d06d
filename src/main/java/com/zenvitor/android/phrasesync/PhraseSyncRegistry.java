package com.zenvitor.android.phrasesync;

import android.util.SparseArray;

import com.zenvitor.android.entities.profile.ProfileContext;

/**
 * The sync modules of a profile, by payload id. Payload 1 holds the stored phrases.
 */
public class PhraseSyncRegistry {
	private final SparseArray<PhraseSync> modules = new SparseArray<PhraseSync>();

	public PhraseSyncRegistry(ProfileContext profile) {
		modules.put(1, new PhraseSync(profile, 1));
	}

	/**
	 * Null for an id without a module.
	 */
	public PhraseSync get(int id) {
		return modules.get(id);
	}
}
