/*
 * Exposes one SupportInfo object stored in the profile data under this property's name. Reading
 * looks up the JSON object for the name and builds a SupportInfo from it, or returns the
 * prototype's default when none is stored. put and flush forward to writeTo and flushTo, which
 * report true and leave the data as it is.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.SupportInfo;

import org.json.JSONObject;

public class MemberGObject extends ProfileProperty<SupportInfo, PropertyPrototype<SupportInfo>> {
    public MemberGObject(PropertyPrototype<SupportInfo> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(SupportInfo value, ProfileBase data)
    {
        return writeTo(value, data);
    }

    @Override
    protected boolean flush(SupportInfo value, ProfileBase data)
    {
        return flushTo(value, data);
    }

    @Override
    protected SupportInfo opt(ProfileBase data)
    {
        return readFrom(data);
    }

    protected boolean writeTo(SupportInfo value, ProfileBase data)
    {
        return true;
    }

    protected boolean flushTo(SupportInfo value, ProfileBase data)
    {
        return true;
    }

    protected SupportInfo readFrom(ProfileBase data)
    {
        SupportInfo si = null;
        JSONObject jo = null;
        // getObject returns null for a name that has nothing stored, and in that case no
        // SupportInfo is constructed. The caller gets the prototype default instead.
        if ((jo = data.getObject(getName())) != null) {
            si = new SupportInfo(jo);
        }
        else {
            si = getPrototype().getDefaultValue();
        }
        return si;
    }
}
