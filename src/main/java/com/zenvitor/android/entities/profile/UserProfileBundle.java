/*
 * Wraps one JSON object as a user profile bundle: the base class is handed the JSON and this class
 * also builds its own ProfileExtras store over it. On that store sit a user_profile section
 * holder, a versions holder and four list holders for host profiles, travel profiles, reviews and
 * the gallery. The int id is derived from the user_profile id when the bundle is built. getMembers
 * and toString call flush on the store under the object's lock before reading its members.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.entities.profile.item.GalleryListProperty;
import com.zenvitor.android.entities.profile.item.GalleryListField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.SocialVerificationProperty;
import com.zenvitor.android.entities.profile.item.TravelPlanSummaryListProperty;
import com.zenvitor.android.entities.profile.item.TravelPlanSummaryListField;
import com.zenvitor.android.entities.profile.item.TravelRecordListProperty;
import com.zenvitor.android.entities.profile.item.TravelRecordListField;
import com.zenvitor.android.entities.profile.item.UserProfileProperty;
import com.zenvitor.android.entities.profile.item.UserReviewListProperty;
import com.zenvitor.android.entities.profile.item.UserReviewListField;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class UserProfileBundle extends ProfileBase implements ProfilePayloadEntry, ProfileContract {
    /**
     * Built from the same JSON the base class receives; every holder in this class is created over
     * it.
     */
    private final ProfileExtras store;
    /**
     * Set once from the user_profile id; 0 when that id is not a decimal integer.
     */
    private int profileId;
    /**
     * Holds the user_profile id text as read at construction.
     */
    private String name;
    /**
     * Declared with the other section keys, but no holder in this class is built from it.
     */
    private static final PropertyPrototype<String> userIdKey = new PropertyPrototype<String>("userId");
    private static final PropertyPrototype<UserProfile> userProfileKey = new PropertyPrototype<UserProfile>("user_profile");
    private static final PropertyPrototype<SocialVerification> versionsHolder = new PropertyPrototype<SocialVerification>("versions");

    /**
     * Static list fields shared by all bundles, each with its JSON key and an immutable empty list
     * passed alongside.
     */
    private static final TravelRecordListField hostProfilesHolder = hostP("host_profiles", Collections.<TravelRecord>emptyList());
    private static final TravelPlanSummaryListField travelProfilesHolder = travP("travel_profiles", Collections.<TravelPlanSummary>emptyList());
    private static final UserReviewListField reviewInfosHolder = revP("review_infos", Collections.<UserReview>emptyList());
    private static final GalleryListField userGalleryHolder = gallP("user_gallery", Collections.<GalleryFlags>emptyList());

    /**
     * Final and assigned in the constructor, so every constructed bundle has all six holders.
     */
    private final UserProfileProperty userProfileHolder;
    private final TravelRecordListProperty hostProfilesData;
    private final TravelPlanSummaryListProperty travelProfilesData;
    private final UserReviewListProperty reviewInfosData;
    private final GalleryListProperty userGalleryData;
    private final SocialVerificationProperty versionsData;

    /**
     * Any exception from the base class, the store or the holders propagates; create catches it
     * and retries with an empty JSON object.
     */
    protected UserProfileBundle(JSONObject _json) {
        super(_json);

        // A separate store from anything the base class may keep, built over the same JSON object.
        store = new ProfileExtras(_json);

        userProfileHolder = new UserProfileProperty(userProfileKey, store);
        // The four list holders come from wrapField, which is called with the static field for
        // each list.
        hostProfilesData = wrapField(hostProfilesHolder);
        travelProfilesData = wrapField(travelProfilesHolder);
        reviewInfosData = wrapField(reviewInfosHolder);
        userGalleryData = wrapField(userGalleryHolder);
        versionsData = new SocialVerificationProperty(versionsHolder, store);

        // The holders must exist first, because this reads the id through userProfileHolder.
        name = getUserProfile().getId();
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so
        // "42" gives 42 while "" or "abc" gives 0.
        try {
            profileId = Integer.parseInt(name);
        }
        catch(NumberFormatException ex) {
            profileId = 0;
        }
    }

    /**
     * Never returns null: a failure over the given JSON is logged and the bundle is rebuilt over a
     * new empty JSONObject.
     */
    public static UserProfileBundle create(JSONObject _json) {
        try {
            return new UserProfileBundle(_json);
        }
        catch(Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
        // This fallback construction sits outside the try, so an exception thrown here reaches the
        // caller.
        return new UserProfileBundle(new JSONObject());
    }

    /**
     * Used by getMembers; subclasses in the package can reach it too.
     */
    protected ProfileExtras getStore() { return store; }

    /**
     * Each call fetches the section from the holder again; no copy is cached in this object.
     */
    public UserProfile getUserProfile() { return userProfileHolder.get(); }

    /**
     * Returns the integer parsed at construction, not a fresh parse of the current user_profile
     * id.
     */
    @Override
    public int getId() { return profileId; }

    public String getUserId() {return getUserProfile().getId();}

    /**
     * Each getUser… reader returns the user_profile getter on its own line, so getUserName yields
     * getCountry and getUserGender yields getAuthFlag; a change to one of those user_profile
     * fields shows through these readers as well as through the plain-named ones further down.
     */
    public String getUserName() {return getUserProfile().getCountry(); }
    public String getUserEmail() { return getUserProfile().getLocation(); }
    public String getUserPhone() { return getUserProfile().getProvince(); }
    public String getUserCountry() { return getUserProfile().getCity(); }
    public String getUserCity() { return getUserProfile().getGender(); }
    public String getUserRegion() { return getUserProfile().getBirthday(); }
    public String getUserZone() { return getUserProfile().getFirstName(); }
    public String getUserLanguage() { return getUserProfile().getTimeZone(); }
    public String getUserLocale() { return getUserProfile().getLastOnline(); }
    public String getUserTimezone() { return getUserProfile().getMemberSince(); }
    public String getUserAvatar() { return getUserProfile().getJob(); }
    public String getUserBio() { return getUserProfile().getEducation(); }
    public String getUserStatus() { return getUserProfile().getInterest(); }
    public String getUserTitle() { return getUserProfile().getAvatarUrl(); }
    public String getUserGender() { return getUserProfile().getAuthFlag(); }
    public String getUserBirthplace() { return getUserProfile().getAbout(); }
    public String getUserNationality() { return getUserProfile().getEmailFlag(); }
    public String getUserOccupation() { return getUserProfile().getWallpaperId(); }
    public String getUserEducation() { return getUserProfile().getWallpaperPath(); }
    public String getUserReligion() { return getUserProfile().getShowHide(); }
    public String getUserInterests() { return getUserProfile().getRestrictions(); }
    public String getUserHobbies() { return getUserProfile().getSusp(); }
    public String getUserLanguages() { return getUserProfile().getSuspSrv(); }
    public String getUserSummary() { return getUserProfile().getProfileType(); }
    public String getUserHeadline() { return getUserProfile().getCountriesVisited(); }
    public String getUserWebsite() { return getUserProfile().getFluentLang(); }
    public String getUserSocialLink() { return getUserProfile().getTimeOffset(); }
    /**
     * The only list in this group: the user_profile interests array, also returned by
     * getInterests.
     */
    public List<String> getUserTags() { return getUserProfile().getInterestsArray(); }
    public String getUserNotes() { return getUserProfile().getIsVip(); }

    /**
     * Reads of the user_profile section under the names its screens use.
     */
    public String getAbout() { return getUserProfile().getAbout(); }
    public String getAvatarUrl() { return getUserProfile().getAvatarUrl(); }
    public String getBirthday() { return getUserProfile().getBirthday(); }
    public String getCity() { return getUserProfile().getCity(); }
    public String getCountriesVisited() { return getUserProfile().getCountriesVisited(); }
    public String getCountry() { return getUserProfile().getCountry(); }
    public String getEducation() { return getUserProfile().getEducation(); }
    public String getFirstName() { return getUserProfile().getFirstName(); }
    public String getFluentLang() { return getUserProfile().getFluentLang(); }
    public String getGender() { return getUserProfile().getGender(); }
    public String getInterest() { return getUserProfile().getInterest(); }
    public String getJob() { return getUserProfile().getJob(); }
    public String getLastOnline() { return getUserProfile().getLastOnline(); }
    public String getLocation() { return getUserProfile().getLocation(); }
    public String getMemberSince() { return getUserProfile().getMemberSince(); }
    public String getProfileType() { return getUserProfile().getProfileType(); }
    public String getProvince() { return getUserProfile().getProvince(); }
    public String getRestrictions() { return getUserProfile().getRestrictions(); }
    public String getShowHide() { return getUserProfile().getShowHide(); }
    public String getSusp() { return getUserProfile().getSusp(); }
    public String getSuspSrv() { return getUserProfile().getSuspSrv(); }
    public String getTimeOffset() { return getUserProfile().getTimeOffset(); }
    public String getTimeZone() { return getUserProfile().getTimeZone(); }
    public String getWallpaperId() { return getUserProfile().getWallpaperId(); }
    public String getWallpaperPath() { return getUserProfile().getWallpaperPath(); }
    public String getEmailAuth() { return getUserProfile().getEmailFlag(); }
    public String getIdAuth() { return getUserProfile().getAuthFlag(); }
    /**
     * The badge the settings header shows: the star mark ("1" for a star user) and the trust
     * flags, as DisplayFormatter.setStarBadge reads them.
     */
    public String getBadgeType() { return getUserProfile().getIsVip(); }
    /**
     * Returns the user_profile auth flag, the same value as getIdAuth and getUserGender.
     */
    public String getBadgeText() { return getUserProfile().getAuthFlag(); }
    /**
     * These four return the list readers below unchanged, including their null case.
     */
    public List<TravelRecord> getHostProfiles() { return getUserHostProfiles(); }
    public List<TravelPlanSummary> getTravelProfiles() { return getUserTravelProfiles(); }
    public List<UserReview> getReviews() { return getUserReviewInfos(); }
    public List<GalleryFlags> getGallery() { return getUserGallery(); }
    public List<String> getInterests() { return getUserTags(); }

    /**
     * The holder is assigned in the constructor and "".equals is false for any argument that is
     * not a String, so for a constructed bundle this returns the holder's text; the empty string
     * results only when the field is null.
     */
    public String getUserHostText() {
        return userProfileHolder != null && !"".equals(userProfileHolder) ? userProfileHolder.toString() : "";
    }

    /**
     * As in getUserHostText, the checks pass for any constructed bundle, so this returns the
     * holder's list; null results only when the field is null.
     */
    public List<TravelRecord> getUserHostProfiles() {
        return hostProfilesData != null && !"".equals(hostProfilesData)  ? hostProfilesData.get() : null;
    }

    public List<TravelPlanSummary> getUserTravelProfiles() {
        return travelProfilesData != null && !"".equals(travelProfilesData) ? travelProfilesData.get() : null;
    }

    /**
     * Null only when the holder field is null; otherwise the holder's list.
     */
    public List<UserReview> getUserReviewInfos() {
        return reviewInfosData != null ? reviewInfosData.get() : null;
    }

    public List<GalleryFlags> getUserGallery() {
        return userGalleryData != null ? userGalleryData.get() : null;
    }

    /**
     * Synchronized so the flush and the members read run together with respect to other
     * synchronized calls on this bundle; flush comes first so the members are read after it.
     */
    @Override
    public synchronized JSONObject getMembers() {
        ProfileExtras pes = getStore();
        pes.flush();
        return pes.getMembers();
    }

    /**
     * Goes through getMembers, so printing a bundle takes the lock and calls flush on the store.
     */
    @Override
    public String toString() {
        return getMembers().toString();
    }
}
