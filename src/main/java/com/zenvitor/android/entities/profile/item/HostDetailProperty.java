/*
 * Stores a HostDetail as its string form under the prototype's name and parses it back with
 * HostDetail.parse on read; write and flush differ only in calling ProfileBase.put or
 * ProfileBase.flush.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.HostDetail;
import com.zenvitor.android.entities.profile.ProfileBase;

public class HostDetailProperty extends ProfileProperty<HostDetail, PropertyPrototype<HostDetail>> {

    public HostDetailProperty(PropertyPrototype<HostDetail> prototype, ProfileBase body) {
        super(prototype, body);
    }

    protected boolean writeHostDetail(HostDetail hostDetail, ProfileBase profileBase) {
        profileBase.put(getName(), hostDetail.toString());
        return true;
    }

    /**
     * Whatever getString returns for an absent key is handed unchanged to HostDetail.parse, so the
     * missing-value case is decided there, and the result is cached by ProfileProperty.get.
     */
    protected HostDetail readHostDetail(ProfileBase profileBase) {
        return HostDetail.parse(profileBase.getString(getName()));
    }

    protected boolean flushHostDetail(HostDetail hostDetail, ProfileBase profileBase) {
        profileBase.flush(getName(), hostDetail.toString());
        return true;
    }

    @Override
    protected HostDetail opt(ProfileBase profileBase) {
        return readHostDetail(profileBase);
    }

    @Override
    protected boolean put(HostDetail value, ProfileBase profileBase) {
        return writeHostDetail(value, profileBase);
    }

    @Override
    protected boolean flush(HostDetail value, ProfileBase profileBase) {
        return flushHostDetail(value, profileBase);
    }
}
