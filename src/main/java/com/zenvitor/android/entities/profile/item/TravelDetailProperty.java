/*
 * Keeps a TravelDetail as the text of its toString under the property's name, and opt parses it
 * back with TravelDetail.fromString, so the two formats must round-trip.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.TravelDetail;

public class TravelDetailProperty extends ProfileProperty<TravelDetail, PropertyPrototype<TravelDetail>> {

    public TravelDetailProperty(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    /**
     * put and flush both write the toString of the value and differ only in which ProfileBase
     * method takes it. A null value fails at toString.
     */
    @Override
    protected boolean put(TravelDetail travelDetail, ProfileBase aProfileBase){ aProfileBase.put(getName(), travelDetail.toString()); return true;}

    @Override
    protected TravelDetail opt(ProfileBase aProfileBase) {
        return TravelDetail.fromString(aProfileBase.getString(getName()));
    }

    @Override
    protected boolean flush(TravelDetail obj, ProfileBase aProfileBase) {
        aProfileBase.flush(getName(), obj.toString()); return true;
    }

}
