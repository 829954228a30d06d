/*
 * Abstract reader entity over ExtendableEntity. The no-argument constructor tags it with the
 * READER skill flag, and the full constructor passes every column through unchanged.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.SkillFlags;

public abstract class ReaderBase extends ExtendableEntity{
	
	protected ReaderBase() {
		super(SkillFlags.READER.flag);
	}

	protected ReaderBase(int id, int package_id, int level,
			int status_id, int file_encoding, int types, String key,
			String caption, String label1, String label2, String label3, String payload, int sort_index,
			String media, String settings, String translation) {
		super(id, package_id, level, status_id, file_encoding, types, key, caption, label1, label2, label3, payload, sort_index, media, settings, translation);
	}

}
