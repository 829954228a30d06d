/*
 * Supplies the per-item conversion for a ListField of ImageInfo: each item is written with its own
 * toJson and read back from the JSON object found at a given array index.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.help_classes.ImageInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfoListProperty extends ListField<ImageInfo, PropertyPrototype<List<ImageInfo>>> {
    public ImageInfoListProperty(PropertyPrototype<List<ImageInfo>> aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    @Override
    protected Object toJson(ImageInfo obj) throws JSONException {
        return obj.toJson();
    }

    @Override
    protected ImageInfo createItem(JSONArray jaPrms, int prmnInd) {
        // optJSONObject gives null instead of throwing when the element at that index is missing
        // or is not a JSON object, and that null goes on to ImageInfo.fromJson.
        JSONObject joItem = jaPrms.optJSONObject(prmnInd);
        return ImageInfo.fromJson(joItem);
    }
}
