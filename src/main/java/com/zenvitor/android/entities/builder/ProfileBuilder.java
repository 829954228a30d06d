package com.zenvitor.android.entities.builder;

import com.zenvitor.android.entities.BaseEntity3;
import com.zenvitor.android.entities.EntityTypes.PresetSource;
import com.zenvitor.android.entities.PresetProfile;
import com.zenvitor.android.entities.ProfileEntity2;

public class ProfileBuilder extends Builder<BaseEntity3, ProfileEntity2>{

	public ProfileEntity2 build(BaseEntity3 e) {
		ProfileEntity2 profLocal = null;
		// The entity's version is read as a PresetSource ordinal. An out-of-range value throws,
		// and any kind other than the two below yields null.
		PresetSource psKind = PresetSource.values()[e.getVersion()];
		switch (psKind) {
		case PRESET:
			profLocal = new ProfileEntity2(e);
			break;
		case PRESET_PROFILE:
			profLocal = new PresetProfile(e);
			break;
		}
		return profLocal;
	}
}
