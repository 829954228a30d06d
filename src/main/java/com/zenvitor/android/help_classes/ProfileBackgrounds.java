/*
 * Holds the catalogue of selectable profile backgrounds in the shared INSTANCE. Each id maps to a
 * localized name plus a full-size and a small drawable. The map is built lazily on the first
 * getBackgrounds call, so ProgramHelper.getContext() must be ready by then. Names are resolved
 * once at that point and cached. getBackgroundIds and the drawable lookups all read from that same
 * map.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileBackgrounds {
    public static ProfileBackgrounds INSTANCE = new ProfileBackgrounds();
    /**
     * Id 0 maps to the "ice" entry, whose drawables are profile_back_9.
     */
    public final Integer defaultId = 0;

    private Map<Integer, BackgroundItem> backgrounds;
    private List<Integer> backgroundIds;

    public Map<Integer, BackgroundItem> getBackgrounds() {
        if (backgrounds == null) {
            // LinkedHashMap keeps insertion order. Ids therefore come out as 6, 9, 2, 3, 4, 5, 1,
            // 7, 8, 0, not sorted. Ids do not match drawable numbers: id 6 uses profile_back_0.
            backgrounds = new LinkedHashMap<Integer, BackgroundItem>();
            backgrounds.put(6, new BackgroundItem(6, ProgramHelper.getContext().getString(R.string.glass), R.drawable.profile_back_0, R.drawable.profile_back_0_small));
            backgrounds.put(9, new BackgroundItem(9, ProgramHelper.getContext().getString(R.string.forms), R.drawable.profile_back_1, R.drawable.profile_back_1_small));
            backgrounds.put(2, new BackgroundItem(2, ProgramHelper.getContext().getString(R.string.cubes), R.drawable.profile_back_2, R.drawable.profile_back_2_small));
            backgrounds.put(3, new BackgroundItem(3, ProgramHelper.getContext().getString(R.string.moonlight), R.drawable.profile_back_3, R.drawable.profile_back_3_small));
            backgrounds.put(4, new BackgroundItem(4, ProgramHelper.getContext().getString(R.string.metal), R.drawable.profile_back_4, R.drawable.profile_back_4_small));
            backgrounds.put(5, new BackgroundItem(5, ProgramHelper.getContext().getString(R.string.stratosphere), R.drawable.profile_back_5, R.drawable.profile_back_5_small));
            backgrounds.put(1, new BackgroundItem(1, ProgramHelper.getContext().getString(R.string.water_resistant_a), R.drawable.profile_back_6, R.drawable.profile_back_6_small));
            backgrounds.put(7, new BackgroundItem(7, ProgramHelper.getContext().getString(R.string.desert), R.drawable.profile_back_7, R.drawable.profile_back_7_small));
            backgrounds.put(8, new BackgroundItem(8, ProgramHelper.getContext().getString(R.string.water_resistant_b), R.drawable.profile_back_8, R.drawable.profile_back_8_small));
            backgrounds.put(0, new BackgroundItem(0, ProgramHelper.getContext().getString(R.string.ice), R.drawable.profile_back_9, R.drawable.profile_back_9_small));
        }
        return backgrounds;
    }

    public List<Integer> getBackgroundIds() {
        if (backgroundIds == null) {
            // A snapshot of the key order, built once and then reused.
            backgroundIds = new ArrayList<Integer>(getBackgrounds().keySet());
        }
        return backgroundIds;
    }

    public int getDrawableRes(int baseId) {
        // The id must be a key of the map. Any other id gets null here, and the next call throws
        // NullPointerException. The same holds in getSmallDrawableRes.
        BackgroundItem data =  getBackgrounds().get(baseId);
        return data.getDrawableRes();
    }

    public int getSmallDrawableRes(int baseId) {
        BackgroundItem data =  getBackgrounds().get(baseId);
        return data.getSmallDrawableRes();
    }

    /**
     * An inner, non-static class, so each item holds a reference to its ProfileBackgrounds
     * instance.
     */
    public class BackgroundItem {
        private final int id;
        private final int drawableRes;
        private final int smallDrawableRes;
        private final String name;

        public BackgroundItem(int id, String name, int resource, int smallResource) {
            this.id = id;
            this.drawableRes = resource;
            this.smallDrawableRes = smallResource;
            this.name = name;
        }

        public int getDrawableRes() {
            return drawableRes;
        }

        public int getSmallDrawableRes() {
            return smallDrawableRes;
        }
    }
}
