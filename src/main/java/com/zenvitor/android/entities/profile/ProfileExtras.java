/*
 * A plain ProfileBase over the given JSON, with no members of its own.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONObject;

public class ProfileExtras extends ProfileBase {

    public ProfileExtras(JSONObject json){
        super(json);
    }
}
