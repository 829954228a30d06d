/*
 * Concrete ContentEntity for reader content. The protected constructor uses the READER flag, and
 * the public one forwards all columns to ContentEntity.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.SkillFlags;

public class ReaderContent extends ContentEntity implements IContentEntity{
	
	protected ReaderContent(){
		super(SkillFlags.READER.flag);
	}

	public ReaderContent(int id, int rev, int group, int flags, int owner, int type, String key, String name,
			String label, String label2, String label3, int sortOrder, int level2,
			String payload){
		super(id, rev, group, flags, owner, type, key, name, label, label2, label3, sortOrder, level2, payload);
	}
}
