/*
 * Static helpers over profile views: bitmask tests on the several flag words, localized text
 * lookup, sorting and naming of language lists, age and time conversions, and conversion of
 * profile lists to and from strings. Trust checks add configured values for each verification bit
 * and compare the sum with a configured threshold. Text and names follow the current language code
 * from the ProfileContext dispatcher. maxVisibleItems is set once at class load from the screen
 * width and caps getDisplayNames. The later methods are other names that delegate to the earlier
 * checks.
 */
package com.zenvitor.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.IConvert;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

public class ProfileHelper {

    /**
     * Every bit of flag must be present, so flag 0 always matches.
     */
    public static boolean hasFlags(ProfileAccessor profile, int flag) {
        return (profile.getFlags() & flag) == flag;
    }

    public static boolean hasProfileFlags(ProfileView profile, int flag) {
        return (profile.getProfileFlags() & flag) == flag;
    }

    public static boolean hasAccountFlags(ProfileView profile, int flag) {
        return (profile.getAccountFlags() & flag) == flag;
    }

    public static boolean hasSettingFlags(ProfileView profile, int flag) {
        return (profile.getSettingFlags() & flag) == flag;
    }

    /**
     * Flags 0b1011 with mask 0b0011 gives true; with mask 0b0101 it gives false, because only bit
     * 0b0001 overlaps.
     */
    public static boolean hasMask(int flags, int mask) {
        return (flags & mask) == mask;
    }

    /**
     * Picks the entry for the current language code and falls back to the default entry when that
     * text is empty. Null or "" JSON gives null without logging; parse errors are logged and also
     * give null.
     */
    public static CharSequence getLocalizedText(ProfileContext profileContext, ProfileView puser) {
        try {
            if (puser.getLocalizedTextJson() != null && !"".equals(puser.getLocalizedTextJson())) {
                EntriesText entries = new EntriesText(new org.json.JSONObject(puser.getLocalizedTextJson()));
                String val = entries.getText(profileContext.getDispatcher().getLanguageCode());
                if (TextUtils.isEmpty(val))
                    val = entries.getDefaultText();
                return val;
            }
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
        return null;
    }


    /**
     * Same lookup on the fallback JSON, with no empty check first: an empty string fails to parse,
     * is logged, and gives null.
     */
    public static CharSequence getLocalizedFallback(ProfileContext profileContext, ProfileView puser) {
        String val = null;
        try {
            EntriesText entries = new EntriesText(new org.json.JSONObject(puser.getFallbackTextJson()));
            val = entries.getText(profileContext.getDispatcher().getLanguageCode());
            if (TextUtils.isEmpty(val))
                val = entries.getDefaultText();
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
        return val;
    }

    public static MomentFilter getPrimaryPlace(ProfileView profile) {
        return firstSorted(profile.getNativeLanguages());
    }

    /**
     * Sorts the caller's list in place by RATING_ORDER, so its order changes; an empty list gives
     * null and a null list throws.
     */
    public static MomentFilter firstSorted(List<MomentFilter> items) {
        if (items.size() == 0)
            return null;
        Collections.sort(items, MomentFilter.RATING_ORDER);
        return items.get(0);
    }

    /**
     * Public and mutable. The static block lowers it to 2 below 360 dp, so 320 dp gives 2 and 360
     * dp keeps 3.
     */
    public static int maxVisibleItems = 3;
    static {
        float vx = My.Device.getScreenWidthDp();
        if (vx < 360)
            maxVisibleItems = 2;
    }

    /**
     * Null passes through unchanged; otherwise the same list is sorted in place and returned.
     */
    public static List<MomentFilter> sortItems(List<MomentFilter> items) {
        if (items != null)
            Collections.sort(items, MomentFilter.RATING_ORDER);
        return items;
    }

    public final static IConvert<String, String> upperCaseConverter = new IConvert<String, String>() {
        @Override
        public String convert(String source) {
            // Null maps to the empty string; toUpperCase here uses the default locale.
            return source == null ? "" : source.toUpperCase();
        }
    };

    /**
     * Sorts the items, drops duplicates by key and names at most maxVisibleItems of them. Each
     * name is the cached entry's translation, or the raw locale code when no entry is cached. With
     * 5 distinct items and a limit of 3, the result is three names and then "+2...".
     */
    public static List<String> getDisplayNames(ProfileContext profileContext, List<MomentFilter> items) {

        List<String> result = new ArrayList<>();
        List<MomentFilter> localized = AppLanguageHelper.distinctByKey(sortItems(items));
        ListManager cacheHelper = profileContext.getCacheHelper();
        String curLang = profileContext.getDispatcher().getLanguageCode();
        for (int ix = 0; ix < Math.min(localized.size(), maxVisibleItems); ix++) {
            MomentFilter item = localized.get(ix);
            LanguageEntry entry = cacheHelper.getPrimaryItem(item.getLocale());
            if (entry == null)
                result.add(item.getLocale());
            else
                result.add(AppLanguageHelper.getTranslationOrDefault(entry, curLang));
        }

        if (localized.size() > maxVisibleItems)
            result.add(String.format("+%s...", String.valueOf(localized.size() - maxVisibleItems)));

        return result;
    }

    public static String getFormattedAge(ProfileView user) {
        return computeAge(user.getBirthDate());
    }

    public static String computeAge(String bdate) {
        String age;
        if (!TextUtils.isEmpty(bdate)) {
            try {
                // Years from the parsed birth date to now, raised to at least 6, so a date 4 years
                // back shows "6".
                int diff = DateHelper.yearsBetween(ChatTime.parseDateTime(bdate), Calendar.getInstance().getTime());
                age = String.valueOf(diff < 6 ? 6 : diff);
            } catch (Exception e) {
                e.printStackTrace();
                age = ProgramHelper.getString(R.string.empty_age);
            }
        } else {
            age = ProgramHelper.getString(R.string.empty_age);
        }
        return age;
    }

    /**
     * On today's UTC date; seconds and milliseconds keep the current time's values. 615 gives
     * 10:15, and 1500 gives hour 25, which the lenient calendar rolls into 01:00 the next day.
     */
    public static Calendar minutesToCalendar(int mins) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.set(Calendar.HOUR_OF_DAY, mins / 60);
        c.set(Calendar.MINUTE, mins % 60);
        return c;
    }

    public static int toMinutes(int hour, int minute) {
        // Reverses the split in minutesToCalendar, so 10 and 15 give 615.
        return hour * 60 + minute;
    }

    /**
     * An element whose toString throws, including a null element, is logged and skipped, so the
     * result can be shorter than the input.
     */
    public static ArrayList<String> toStrings(Collection<ProfileView> profiles) {
        if (profiles == null || profiles.isEmpty())
            return new ArrayList<String>();
        ArrayList<String> pp = new ArrayList<String>(profiles.size());
        for (ProfileView p : profiles) {
            try {
                pp.add(p.toString());
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return pp;
    }

    /**
     * parseRaw returns null rather than throwing on bad text, so such a string leaves a null in
     * its slot and the result keeps the input's size.
     */
    public static ArrayList<ProfileView> parseProfiles(Collection<String> profiles) {
        if (profiles == null || profiles.isEmpty())
            return new ArrayList<>();
        ArrayList<ProfileView> pp = new ArrayList<>(profiles.size());
        for (String p : profiles) {
            try {
                pp.add(ProfileFactory.parseRaw(p));
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return pp;
    }

    public static boolean hasValueFlags(ProfileDetails puser, int flag) {
        return (puser.getValueFlags() & flag) == flag;
    }

    /**
     * The special type of a profile is its privileges value, so any nonzero value is special.
     */
    public static boolean isSpecial(int privileges) {
        return privileges != 0;
    }

    /**
     * True when the special type is nonzero or the account type is neither 0 nor 1, so account
     * type 2 counts and 1 doesn't; null gives false.
     */
    public static boolean isSpecial(ProfileView user) {
        if (user != null) {
            if (user.getSpecialType() != 0) return true;

            if (user.getAccountType() != 0) {
                if (user.getAccountType() != 1)
                    return true;
            }
        }
        return false;
    }

    public static boolean hasActiveFlags(ProfileView profile) {
        return hasLowBits(profile.getActiveFlags());
    }

    public static boolean hasLowBits(int flags) {
        // Tests the two lowest bits: 1, 2 or 3 give true, 4 gives false.
        return (flags & 0x3) > 0;
    }

    // Adds the trust value of each verification bit (1, 2, 4) set in the setting flags
    public static int computeScore(ProfileView profile) {
        // Starts from the configured default; with bits 1 and 4 set the score is tsDef + tsEmail +
        // tsDoc.
        LinkVariables.VariablesData.TrustValues tv = ProgramHelper.getConfig().getVariables().getTrustValues();
        int ts = tv.getTsDef();
        if (ProfileHelper.hasSettingFlags(profile, 1))
            ts += tv.getTsEmail();
        if (ProfileHelper.hasSettingFlags(profile, 2))
            ts += tv.getTsPhone();
        if (ProfileHelper.hasSettingFlags(profile, 4))
            ts += tv.getTsDoc();
        return ts;
    }

    public static boolean hasCounter(ProfileView profile) {
        // Any positive value counts, so a value with the sign bit set gives false even when other
        // bits are set.
        return profile.getSettingFlags() > 0;
    }

    public static boolean isAboveThreshold(ProfileView profile) {
        // Reads the threshold from config on each call; a score equal to tsGood passes.
        return computeScore(profile) >= ProgramHelper.getConfig().getVariables().getTrustValues().getTsGood();
    }

    public static boolean isDefaultOrFlagged(ProfileAccessor profile) {
        int flags = profile.getFlags();
        // True for no flags at all or when bit 0x80 is set, so 0x81 passes and 0x01 doesn't.
        return flags == 0 || (flags & 0x80) != 0;
    }

    public static boolean isBlocked(ProfileView puser) {
        // The same 128 bit that isDefaultOrFlagged tests, but without its zero case.
        return hasFlags(puser, 128);
    }

    /**
     * Other names under which callers make the checks above.
     */
    public static boolean hasFlag(ProfileAccessor profile, int flag) {
        return hasFlags(profile, flag);
    }

    public static boolean isBanned(ProfileView puser) {
        return isBlocked(puser);
    }

    public static boolean isVerified(ProfileView profile) {
        // Any positive setting-flags value counts, not one specific verification bit.
        return hasCounter(profile);
    }

    public static boolean isPhoneVerified(ProfileView profile) {
        return hasSettingFlags(profile, 2);
    }

    /**
     * isTrusted, isTrustVerified and isTsVerified all apply the same threshold test.
     */
    public static boolean isTrusted(ProfileView profile) {
        return isAboveThreshold(profile);
    }

    public static boolean isTrustVerified(ProfileView profile) {
        return isAboveThreshold(profile);
    }

    public static boolean isTsVerified(ProfileView profile) {
        return isAboveThreshold(profile);
    }

    public static int getTrustLevel(ProfileView profile) {
        return computeScore(profile);
    }

    public static MomentFilter getPreferredLanguage(ProfileDetails profile) {
        return profile.getPrimaryLanguage();
    }

    /**
     * The profile's language codes, native ones first, then the learned ones, as moment requests
     * send them under "ids".
     */
    public static JSONArray getFlagsJson(ProfileDetails profile) {
        // Native codes come as plain strings and learned ones through each item's getLocale;
        // duplicates are kept.
        JSONArray ids = new JSONArray();
        for (String locale : profile.getLanguageList())
            ids.put(locale);
        for (MomentFilter item : profile.getLearningLanguages())
            ids.put(item.getLocale());
        return ids;
    }
}
