/*
 * Stores one ManageListBean in the profile data as a JSON object under this property's name.
 * Writes convert the bean with toJSONObject and go through ProfileBase.put or ProfileBase.flush.
 * Reads rebuild the bean with the ManageListBean constructor and fall back to the prototype
 * default when nothing is stored.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ProfileProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.ManageListBean;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class MemberListBean extends ProfileProperty<ManageListBean, PropertyPrototype<ManageListBean>> {
    public MemberListBean(PropertyPrototype<ManageListBean> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(ManageListBean value, ProfileBase data)
    {
        // Any exception from toJSONObject or from the store is logged and not rethrown, so the
        // method returns true in every case.
        try {
            data.put(getName(), value.toJSONObject());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected boolean flush(ManageListBean value, ProfileBase data) {
        try {
            data.flush(getName(), value.toJSONObject());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected ManageListBean opt(ProfileBase data)
    {
        ManageListBean h = null;
        JSONObject jo = null;
        // A null from getObject, as for a name never stored, yields the prototype default instead
        // of a new bean.
        if ((jo = data.getObject(getName())) != null) {
            h = new ManageListBean(jo);
        }
        else {
            h = getPrototype().getDefaultValue();
        }
        return h;
    }
}
