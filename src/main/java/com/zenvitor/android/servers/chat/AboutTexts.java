/*
 * Maps a fixed set of string ids to pairs of string resources, and formats those texts with smile
 * spans when they are requested. The static initializer fills systemIds and aboutById once, when
 * the class loads. getAbout returns an AboutEntry, whose getShortText and getLongText resolve a
 * resource through ProgramHelper.getString and pass the result to format. isSystemId and
 * isSpecialId only test membership against hard-coded ids. Each getter call builds and formats the
 * text again.
 */
package com.zenvitor.android.servers.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AboutTexts {

    /**
     * Keyed by id string. "2112" and "10" share one AboutEntry instance, while "1004" and "1002"
     * hold separate entries with the same resources. Every key is also in systemIds, but "1234" is
     * in systemIds only, so getAbout returns null for it.
     */
    private static final Map<String, AboutEntry> aboutById;
    private static final Set<String> systemIds;
    static {
        systemIds = new HashSet<>();
        systemIds.add("1911");
        systemIds.add("1004");
        systemIds.add("1002");
        systemIds.add("1000");
        systemIds.add("1001");
        systemIds.add("2112");
        systemIds.add("10");
        systemIds.add("1234");
        systemIds.add("1005");

        aboutById = new HashMap<>();

        AboutEntry aeMirror = new AboutEntry()
                .setLongTextRes(R.string.mirror_about_long)
                .setShortTextRes(R.string.mirror_about_short);

        aboutById.put("2112" ,aeMirror);
        aboutById.put("10" ,aeMirror);

        aboutById.put("1001", new AboutEntry()
                .setLongTextRes(R.string.feedback_about_long2)
                .setShortTextRes(R.string.feedback_about_short));

        aboutById.put("1004" ,new AboutEntry()
                .setLongTextRes(R.string.hp_guide_about_long)
                .setShortTextRes(R.string.hp_guide_about_short));

        aboutById.put("1002" ,new AboutEntry()
                .setLongTextRes(R.string.hp_guide_about_long)
                .setShortTextRes(R.string.hp_guide_about_short));

        aboutById.put("1000" ,new AboutEntry()
                .setLongTextRes(R.string.news_about_long)
                .setShortTextRes(R.string.news_about_short));

        aboutById.put("1911" ,new AboutEntry()
                .setLongTextRes(R.string.police_about_long)
                .setShortTextRes(R.string.police_about_short));

        aboutById.put("1005" ,new AboutEntry()
                .setLongTextRes(R.string.news_about_long_travel)
                .setShortTextRes(R.string.news_about_short));
    }

    /**
     * Returns null for any id without an entry, and HashMap also gives null for a null id, so
     * callers must check the result before calling the text getters.
     */
    public static AboutEntry getAbout(String id){
        return aboutById.get(id);
    }

    /**
     * HashSet.contains accepts null and returns false, so a null userId simply counts as not a
     * system id.
     */
    public static boolean isSystemId(String userId){
        return systemIds.contains(userId);
    }

    /**
     * Uses compareTo rather than equals, so a null userId throws NullPointerException instead of
     * returning false.
     */
    public static boolean isSpecialId(String userId){
        return "2112".compareTo(userId) == 0 || "10".compareTo(userId) == 0;
    }

    /**
     * Each call fetches the resource string again and returns a new formatted Spannable.
     */
    private static CharSequence getText(int resourceId) {
        return format(ProgramHelper.getString(resourceId));
    }

    /**
     * Copies the text into a SpannableStringBuilder and has TextFormatter apply a span from
     * SmileSpanCreator wherever SMILE_TAG_PATTERN matches. The builder is returned as the
     * Spannable result.
     */
    public static Spannable format(CharSequence text) {
        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
        TextFormatter.applySpans(spannableText, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
        return spannableText;
    }

    /**
     * Holds two resource ids that stay 0 until set. The setters are private, so only AboutTexts
     * can build entries. Each setter returns this so the static block can chain the calls.
     */
    public static class AboutEntry {
        private int shortTextRes;
        private int longTextRes;

        public CharSequence getShortText() {
            return AboutTexts.getText(shortTextRes);
        }

        private AboutEntry setShortTextRes(int textRes) {
            this.shortTextRes = textRes;
            return this;
        }

        public CharSequence getLongText() {
            return AboutTexts.getText(longTextRes);
        }

        private AboutEntry setLongTextRes(int textRes) {
            this.longTextRes = textRes;
            return this;
        }
    }
}
