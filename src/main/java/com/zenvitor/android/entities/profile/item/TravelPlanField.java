/*
 * Keeps a TravelPlanDetails as the text of its toString under the property's name and reads it
 * back with TravelPlanDetails.parse, so the two formats must round-trip.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.TravelPlanDetails;

public class TravelPlanField extends ProfileProperty<TravelPlanDetails, PropertyPrototype<TravelPlanDetails>> {
    public TravelPlanField(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    /**
     * put and flush write the same string and differ only in the ProfileBase method used. Both
     * return true and need a non-null value.
     */
    @Override
    protected boolean put(TravelPlanDetails travelPlanDetails, ProfileBase aProfileBase){ aProfileBase.put(getName(), travelPlanDetails.toString()); return true;}

    @Override
    protected TravelPlanDetails opt(ProfileBase aProfileBase) {
        return TravelPlanDetails.parse(aProfileBase.getString(getName()));
    }

    @Override
    protected boolean flush(TravelPlanDetails obj, ProfileBase aProfileBase) {
        aProfileBase.flush(getName(), obj.toString()); return true;
    }
}
