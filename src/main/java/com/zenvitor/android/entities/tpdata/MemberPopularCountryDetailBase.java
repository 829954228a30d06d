/*
 * Holds a single PopularCountryDetailBase in the profile data as a JSON object under this
 * property's name. Values are encoded with toJSONObject and written through ProfileBase.put or
 * ProfileBase.flush. Reading passes the stored object to the PopularCountryDetailBase constructor,
 * or returns the prototype default when getObject finds nothing.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ProfileProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryDetailBase;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class MemberPopularCountryDetailBase extends ProfileProperty<PopularCountryDetailBase, PropertyPrototype<PopularCountryDetailBase>> {
    public MemberPopularCountryDetailBase(PropertyPrototype<PopularCountryDetailBase> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(PopularCountryDetailBase value, ProfileBase data) {
        // Exceptions from encoding or storing are logged through AppLogger and swallowed, so the
        // method always returns true.
        try {
            data.put(getName(), value.toJSONObject());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected boolean flush(PopularCountryDetailBase value, ProfileBase data) {
        // This takes the same path as put but writes through ProfileBase.flush.
        try {
            data.flush(getName(), value.toJSONObject());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected PopularCountryDetailBase opt(ProfileBase data) {
        PopularCountryDetailBase h = null;
        JSONObject jo = null;
        // getObject returns null for an unset name, and that selects the prototype default instead
        // of constructing a bean.
        if ((jo = data.getObject(getName())) != null) {
            h = new PopularCountryDetailBase(jo);
        }
        else {
            h = getPrototype().getDefaultValue();
        }
        return h;
    }
}
