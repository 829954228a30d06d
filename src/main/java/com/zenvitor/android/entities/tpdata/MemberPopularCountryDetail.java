/*
 * Keeps one PopularCountryBean in the profile data as a JSON object under this property's name.
 * Unlike the sibling single-object properties, it encodes with toJson and decodes with the static
 * PopularCountryBean.fromJson rather than a constructor. The prototype default stands in when
 * nothing is stored.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ProfileProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class MemberPopularCountryDetail extends ProfileProperty<PopularCountryBean, PropertyPrototype<PopularCountryBean>> {
    public MemberPopularCountryDetail(PropertyPrototype<PopularCountryBean> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(PopularCountryBean value, ProfileBase data) {
        // Serialization or store errors are caught and only logged, so put reports true regardless
        // of the outcome.
        try {
            data.put(getName(), value.toJson());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected boolean flush(PopularCountryBean value, ProfileBase data) {
        // flush differs from put only in calling ProfileBase.flush, and it follows the same
        // catch-log-return-true pattern.
        try {
            data.flush(getName(), value.toJson());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected PopularCountryBean opt(ProfileBase data) {
        PopularCountryBean h = null;
        JSONObject jo = null;
        // A null from getObject means nothing is stored under the name, and in that case the
        // prototype default is returned.
        if ((jo = data.getObject(getName())) != null) {
            h = PopularCountryBean.fromJson(jo);
        }
        else {
            h = getPrototype().getDefaultValue();
        }
        return h;
    }
}
