/*
 * Keeps a TravelPendingDetails as the text of its toString under the property's name and reads it
 * back with TravelPendingDetails.parse, so toString output must be something parse accepts.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.TravelPendingDetails;

public class TravelPendingField extends ProfileProperty<TravelPendingDetails, PropertyPrototype<TravelPendingDetails>>  {
    public TravelPendingField(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    /**
     * put and flush write the same string and differ only in the ProfileBase method used. Both
     * return true and need a non-null value.
     */
    @Override
    protected boolean put(TravelPendingDetails travelPendingDetails, ProfileBase aProfileBase){ aProfileBase.put(getName(), travelPendingDetails.toString()); return true;}

    @Override
    protected TravelPendingDetails opt(ProfileBase aProfileBase) {
        return TravelPendingDetails.parse(aProfileBase.getString(getName()));
    }

    @Override
    protected boolean flush(TravelPendingDetails obj, ProfileBase aProfileBase) {
        aProfileBase.flush(getName(), obj.toString()); return true;
    }
}
