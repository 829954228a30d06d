/*
 * Chooses PresetEntity or PresetProfile for a BaseEntity3 by reading its version as a PresetSource
 * ordinal.
 */
package com.zenvitor.android.entities.builder;

import com.zenvitor.android.entities.BaseEntity3;
import com.zenvitor.android.entities.EntityTypes.PresetSource;
import com.zenvitor.android.entities.PresetProfile;
import com.zenvitor.android.entities.PresetEntity;

public class ProfileBuilder extends Builder<BaseEntity3, PresetEntity>{

	public PresetEntity build(BaseEntity3 e) {
		PresetEntity profLocal = null;
		// There is no null check, so a null entity throws here. A version outside the enum range
		// also throws, and any other kind returns null.
		PresetSource psKind = PresetSource.values()[e.getVersion()];
		switch (psKind) {
		case PRESET:
			profLocal = new PresetEntity(e);
			break;
		case PRESET_PROFILE:
			profLocal = new PresetProfile(e);
			break;
		}
		return profLocal;
	}
}
