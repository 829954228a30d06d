/*
 * Stores a HostPlan as text under the prototype's name, using toString on write and flush and
 * HostPlan.fromJson on read. Each write reports success, so ProfileProperty.set always caches the
 * value.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.HostPlan;
import com.zenvitor.android.entities.profile.ProfileBase;

public class HostPlanProperty extends ProfileProperty<HostPlan, PropertyPrototype<HostPlan>> {

    public HostPlanProperty(PropertyPrototype<HostPlan> prototype, ProfileBase body) {
        super(prototype, body);
    }

    protected boolean writeHostPlan(HostPlan hostPlan, ProfileBase profileBase) {
        profileBase.put(getName(), hostPlan.toString());
        return true;
    }

    /**
     * The stored text must be what HostPlan.toString produced for fromJson to rebuild it; the
     * getString result for an absent key is passed through without a check.
     */
    protected HostPlan readHostPlan(ProfileBase profileBase) {
        return HostPlan.fromJson(profileBase.getString(getName()));
    }

    protected boolean flushHostPlan(HostPlan hostPlan, ProfileBase profileBase) {
        profileBase.flush(getName(), hostPlan.toString());
        return true;
    }

    @Override
    protected HostPlan opt(ProfileBase profileBase) {
        return readHostPlan(profileBase);
    }

    @Override
    protected boolean put(HostPlan value, ProfileBase profileBase) {
        return writeHostPlan(value, profileBase);
    }

    @Override
    protected boolean flush(HostPlan value, ProfileBase profileBase) {
        return flushHostPlan(value, profileBase);
    }
}
