/*
 * Turns an OwnedEntity into a SemesterEntity, or into a CourseEntity when the owner is -11, after
 * rejecting protocol levels above 1.
 */
package com.zenvitor.android.entities.builder;

import com.zenvitor.android.entities.CourseEntity;
import com.zenvitor.android.entities.OwnedEntity;
import com.zenvitor.android.entities.SemesterEntity;

public class FolderBuilder extends Builder<OwnedEntity, SemesterEntity> {

	public SemesterEntity build(OwnedEntity e) {
		// проверка
		if (e.getLevel() > 1) {
			// A level of 2 or more throws. Levels of 1 and below go on to be built.
			throw new UnsupportedOperationException(String.format(
					"Folder Builder can't generate folder with more fresh protocol version (%d) then current (%d)",
					e.getLevel(), 1));
		}

		// folder type -11 is built as a course
		if (e.getOwner() == -11)
			return new CourseEntity(e);
		else
			return new SemesterEntity(e);
	}

}
