/*
 * Keeps the user's recently used smileys, shared through INSTANCE and loaded lazily from a JSON
 * string in user settings. The same RecentSmile objects sit in a list sorted by position, a list
 * sorted by rating and a map by code. The first call to any getter builds all three. recordUse
 * updates counts, positions and ratings, re-sorts both lists and writes the rating-ordered list
 * back to settings. reset drops all three, so the next getter reloads from settings.
 */
package com.zenvitor.android.help_classes.smiles;

import android.text.TextUtils;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentSmilesStore {
    public static final RecentSmilesStore INSTANCE = new RecentSmilesStore();

    private List<RecentSmile> smilesByRating;
    private List<RecentSmile> smilesByPosition;
    private Map<String, RecentSmile> smilesByCode;
    private Comparator<RecentSmile> ratingComparator = new Comparator<RecentSmile>() {
        @Override
        public int compare(RecentSmile lhs, RecentSmile rhs) {
            return compareRatings(lhs, rhs);
        }

        public int compareRatings(RecentSmile lhs, RecentSmile rhs) {
            // Higher rating comes first; on equal ratings the higher position comes first.
            return rhs.rating > lhs.rating ? 1 : rhs.rating < lhs.rating ? -1 : rhs.position - lhs.position;
        }
    };
    private Comparator<RecentSmile> positionComparator = new Comparator<RecentSmile>() {
        @Override
        public int compare(RecentSmile lhs, RecentSmile rhs) {
            return comparePositions(lhs, rhs);
        }

        public int comparePositions(RecentSmile lhs, RecentSmile rhs) {
            // Ascending position, so the most recently used smile ends up last.
            return lhs.position - rhs.position;
        }
    };

    public List<RecentSmile> getRatedSmiles() {
        if (smilesByRating == null) {
            smilesByRating = new ArrayList<RecentSmile>();
            smilesByPosition = new ArrayList<RecentSmile>();
            smilesByCode = new HashMap<String, RecentSmile>();

            try {
                String data = AppConfig.instance.getUserSettings().getRecentSmiles();
                JSONArray json = new JSONArray(data);
                for (int i = 0; i < json.length(); i++) {
                    RecentSmile smile = new RecentSmile(json.getJSONObject(i));
                    // Entries with an empty code, or a code SmileyRegistry does not know, are
                    // dropped. Missing or unparseable data leaves whatever was read before the
                    // exception.
                    if (smile.isValid()) {
                        smilesByRating.add(smile);
                        smilesByCode.put(smile.code, smile);
                        smilesByPosition.add(smile);
                    }
                }
            } catch (Exception ignored) {
            }
            // The lists are already non-null here, so the getters that the sort methods call
            // return them without loading again.
            sortByPosition();
            sortByRating();
        }
        return smilesByRating;
    }

    public List<RecentSmile> getPositionedSmiles() {
        if (smilesByPosition == null)
            getRatedSmiles();
        return smilesByPosition;
    }

    public Map<String, RecentSmile> getSmilesByCode() {
        if (smilesByCode == null)
            getRatedSmiles();
        return smilesByCode;
    }

    private void sortByRating() {
        Collections.sort(getRatedSmiles(), ratingComparator);
    }

    private void sortByPosition() {
        Collections.sort(getPositionedSmiles(), positionComparator);
    }

    public void recordUse(String code) {
        RecentSmile smile = getSmilesByCode().get(code);
        List<RecentSmile> smilesByPosition = getPositionedSmiles();
        if (smile == null) {
            smile = new RecentSmile(code);
            smilesByPosition.add(smile);
            getSmilesByCode().put(code, smile);
            getRatedSmiles().add(smile);
        } else {
            // Removing and appending moves an existing smile to the end of the position order,
            // marking it as the most recent.
            smilesByPosition.remove(smile);
            smilesByPosition.add(smile);
        }
        smile.useCount++;
        // Positions are renumbered 1..n in position order, and rating = 0.66 × uses + 0.33 ×
        // position. Example: 3 uses at position 2 give 1.98 + 0.66 = 2.64, while 1 use at position
        // 5 gives 0.66 + 1.65 = 2.31.
        for(int i = 0; i < smilesByPosition.size(); i++){
            RecentSmile rateSmile = smilesByPosition.get(i);
            rateSmile.position = i +1;
            rateSmile.rating = rateSmile.useCount * 0.66 + rateSmile.position * 0.33;
        }

        sortByPosition();
        sortByRating();
        save();
    }

    private void save() {
        try {
            JSONArray json = new JSONArray();
            // Saved in rating order; on reload, the position order comes back from each entry's
            // saved "p" value.
            for (RecentSmile smile : getRatedSmiles())
                json.put(smile.toJson());
            AppConfig.instance.getUserSettings().setRecentSmiles(json.toString());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Clears only the in-memory state; the saved settings string is untouched.
     */
    public void reset() {
        smilesByCode = null;
        smilesByPosition = null;
        smilesByRating = null;
    }

    public class RecentSmile {
        private String code; // smile code, ex :)
        private int useCount; // how many times the smile was used
        private double rating; // usage score
        private int position;

        public RecentSmile(String code) {
            this.code = code;
        }

        private RecentSmile(JSONObject json) {
            // Keys are "m" for code, "c" for use count, "r" for rating and "p" for position.
            // Missing keys default to empty or zero, and an empty code fails isValid.
            this.code = json.optString("m", "");
            this.useCount = json.optInt("c", 0);
            this.rating = json.optDouble("r", 0);
            this.position = json.optInt("p", 0);
        }

        private JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("c", useCount);
            json.put("r", rating);
            json.put("m", code);
            json.put("p", position);
            return json;
        }

        private boolean isValid() {
            return !TextUtils.isEmpty(code) && getSmile() != null;
        }

        public Smile getSmile() {
            return SmileyRegistry.INSTANCE.findSmiley(code);
        }
    }
}
