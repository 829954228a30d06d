/*
 * Stores a TravelOrder as its string form under the prototype's name and rebuilds it with
 * TravelOrder.fromJson on read; write and flush differ only in whether ProfileBase.put or
 * ProfileBase.flush receives the text.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.TravelOrder;

public class TravelOrderProperty extends ProfileProperty<TravelOrder, PropertyPrototype<TravelOrder>> {

    public TravelOrderProperty(PropertyPrototype<TravelOrder> prototype, ProfileBase body) {
        super(prototype, body);
    }

    protected boolean writeTravelOrder(TravelOrder travelOrder, ProfileBase profileBase) {
        profileBase.put(getName(), travelOrder.toString());
        return true;
    }

    /**
     * The round trip relies on toString producing text that fromJson accepts, and whatever
     * getString gives for an absent key is passed through unchecked.
     */
    protected TravelOrder readTravelOrder(ProfileBase profileBase) {
        return TravelOrder.fromJson(profileBase.getString(getName()));
    }

    protected boolean flushTravelOrder(TravelOrder travelOrder, ProfileBase profileBase) {
        profileBase.flush(getName(), travelOrder.toString());
        return true;
    }

    @Override
    protected TravelOrder opt(ProfileBase profileBase) {
        return readTravelOrder(profileBase);
    }

    @Override
    protected boolean put(TravelOrder value, ProfileBase profileBase) {
        return writeTravelOrder(value, profileBase);
    }

    @Override
    protected boolean flush(TravelOrder value, ProfileBase profileBase) {
        return flushTravelOrder(value, profileBase);
    }
}
