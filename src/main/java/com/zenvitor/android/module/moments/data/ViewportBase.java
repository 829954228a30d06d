/*
 * Package-private JSON base for viewports: stores corner coordinates under keys and returns nested
 * viewport objects.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

class ViewportBase extends JsonEntry {

    ViewportBase() {
    }

    ViewportBase(JSONObject json) {
        super(json);
    }

    void putViewport(String pinbase, LatLngEntry base) {
        put(pinbase, base.toJObject());
    }

    /**
     * A missing key yields a fresh, empty ViewportBase that is not yet attached to this JSON.
     */
    ViewportBase getViewport(String pinbase) {
        JSONObject viewport = optJSONObject(pinbase);
        if (viewport == null)
            return new ViewportBase();
        else
            return new ViewportBase(viewport);
    }
}
