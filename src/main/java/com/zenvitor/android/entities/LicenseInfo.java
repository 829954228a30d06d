/*
 * A profile entity that adds no members of its own and only sets its type to load part LICENSE
 * during field initialization.
 */
package com.zenvitor.android.entities;

public class LicenseInfo  extends ProfileEntity {

	protected LicenseInfo() {
		super();
	}
	
	public LicenseInfo(TypedEntity entity) {
		super(entity);
	}

	@Override
	protected void initFields() {
		super.initFields();
		setType(EntityTypes.LoadPart.LICENSE);
	}
}
