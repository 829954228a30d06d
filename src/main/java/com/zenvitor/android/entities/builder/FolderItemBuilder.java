/*
 * Wraps a TypedEntity in the ProfileEntity subclass that matches its type, and uses a plain
 * ProfileEntity for any other type.
 */
package com.zenvitor.android.entities.builder;

import com.zenvitor.android.entities.ChildProfile;
import com.zenvitor.android.entities.ContentInfo;
import com.zenvitor.android.entities.LicenseInfo;
import com.zenvitor.android.entities.ProfileEntity;
import com.zenvitor.android.entities.TypedEntity;
import com.zenvitor.android.entities.VersionInfo;

public class FolderItemBuilder extends Builder<TypedEntity, ProfileEntity> {
	public ProfileEntity build(TypedEntity e) {
		// A null input gives null rather than an exception.
		if (e == null)
			return null;
		
		ProfileEntity profEntity = null;
		// A switch on an enum throws NullPointerException if getType() returns null.
		switch (e.getType()) {
		case VERSION:
			profEntity = new VersionInfo(e);
			break;
		case CONTENT_VERSION:
			profEntity = new ContentInfo(e);
			break;
		case LICENSE:
			profEntity = new LicenseInfo(e);
			break;
		case CHILD_PROFILE:
			profEntity = new ChildProfile(e);
			break;
		default:
			profEntity = new ProfileEntity(e);
			break;
		}
		return profEntity;
	}
}
