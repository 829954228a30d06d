/*
 * Binds an InviteDetail profile property to ProfileBase. It stores the detail's toString form
 * under the property name and rebuilds it with InviteDetail.fromString on read.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.InviteDetail;
import com.zenvitor.android.entities.profile.ProfileBase;

public class InviteDetailField extends ProfileProperty<InviteDetail, PropertyPrototype<InviteDetail>> {
    public InviteDetailField(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    /**
     * Both write paths store the same string and always report success. They differ only in
     * whether ProfileBase.put or ProfileBase.flush receives it.
     */
    @Override
    protected boolean put(InviteDetail inviteDetail, ProfileBase aProfileBase){ aProfileBase.put(getName(), inviteDetail.toString()); return true;}

    @Override
    protected InviteDetail opt(ProfileBase aProfileBase) {
        return InviteDetail.fromString(aProfileBase.getString(getName()));
    }

    @Override
    protected boolean flush(InviteDetail obj, ProfileBase aProfileBase) {
        aProfileBase.flush(getName(), obj.toString()); return true;
    }
}
