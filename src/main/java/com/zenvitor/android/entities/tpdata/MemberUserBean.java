/*
 * Persists one ManageUserBean in the profile data as a JSON object under this property's name. put
 * and flush encode the bean with toJSONObject and differ only in the ProfileBase method they call.
 * opt rebuilds the bean through its JSONObject constructor and falls back to the prototype default
 * when nothing is stored.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ProfileProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.ManageUserBean;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class MemberUserBean extends ProfileProperty<ManageUserBean, PropertyPrototype<ManageUserBean>> {
    public MemberUserBean(PropertyPrototype<ManageUserBean> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(ManageUserBean value, ProfileBase data)
    {
        // Errors from toJSONObject or ProfileBase.put are logged and not propagated, so the caller
        // receives true either way.
        try {
            data.put(getName(), value.toJSONObject());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected boolean flush(ManageUserBean value, ProfileBase data) {
        try {
            data.flush(getName(), value.toJSONObject());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected ManageUserBean opt(ProfileBase data)
    {
        ManageUserBean h = null;
        JSONObject jo = null;
        // When getObject finds no object under the name, the prototype default is returned instead
        // of a ManageUserBean built from JSON.
        if ((jo = data.getObject(getName())) != null) {
            h = new ManageUserBean(jo);
        }
        else {
            h = getPrototype().getDefaultValue();
        }
        return h;
    }
}
