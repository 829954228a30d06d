/*
 * A PresetEntity whose initFields sets its version to the PRESET_PROFILE ordinal. getFlagMap
 * returns a new initialized instance, and createCopy fills such an instance through copyFrom.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.PresetSource;

public class PresetProfile extends PresetEntity {
	
	protected PresetProfile(){}
	
	public PresetProfile(final BaseEntity3 baseEntity){
		super(baseEntity);
	}
	
	@Override
	protected ParamEntity createCopy() {
		PresetProfile profile = getFlagMap();
		profile.copyFrom(this);
		return profile;
	}
	
	@Override
	protected void initFields() {
		super.initFields();
		setVersion(PresetSource.PRESET_PROFILE.ordinal());
	}
	
	public static PresetProfile getFlagMap(){
		return initialize(new PresetProfile());
	}
}
