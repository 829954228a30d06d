/*
 * Declares the full profile that ProfileContext.getDetails and ProfileContainer.getDetails return.
 * It extends ProfileView and ChatMember with private and public sections, notification and
 * do-not-disturb values, cache switches, language lists and raw JSON sections as strings. Many
 * values are offered under more than one name, for example getEmail, getMail and getPrivateEmail,
 * or getNotDisturbMode and getDisturbMode. Nothing in this interface ties such members to one
 * another, so each implementation decides whether they agree. Flag words and states are plain
 * ints, apart from the FlagChecker and ProfileState getters.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.payloads.PayloadEntry;
import com.zenvitor.chat.service.ChatMember;

import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.RatedItem;
import com.zenvitor.android.servers.central.UserStatus;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface ProfileDetails extends ProfileView, com.zenvitor.android.entities.profile.ProfileCountable, ChatMember {
	/**
	 * The Private* and Public* getters form two families. Each one is a separate abstract method
	 * that an implementation must fill.
	 */
	public int getPrivateTravelCount();
	public int getPrivateSocialTotal();
	public int getPrivateSocialCount();
	public int getTipsFlags();
	public int getPrivateRegFields();
	public int getAppLangIsDef();
	public int getAdmin();
	public int getPassChanged();
	/**
	 * Returns a JSONObject, while the *Json getters further down return their sections as strings.
	 */
	public JSONObject getStoreClone();
    public String getPrivateEmail();
    public int getReviewedByAdmin();
    public String getAppLang();
    public int getNotifyChatPush();
    public int getNotDisturbMode();
    public int getNotDisturbDateFrom();
    public int getNotDisturbDateTo();
    public int getDoneCares();
    public boolean isPrivateCacheRequests();
    public boolean isPrivateCacheFiles();
    public boolean isPrivateCacheCatalogs();
    public int getDocState();
    public int getPrivateState();
    public int getNotifyEmailNews();
    public String getVersionMarker();
    public int getNotifyEmailTips();
    public int getSoundIsEarspeaker();
    public Map<String, PayloadEntry> getPublicSocialEntries();
    public Map<String, String> getPublicSocialMap();
    /**
     * The only setter declared in this interface. It takes an int, while getAccountId and the
     * inherited getUserId return a String.
     */
    public void setId(int _nProfileId);
    public String getName();
    public String getPublicBaseJson();
    public String getPrivateTravelJson();
    public String getPrivateBaseJson();
    public String getPublicSocialJson();
    public String getPrivateSocialJson();
    public String getVersionsJson();
    public int getPrivateRegState();
    /**
     * This trio sits beside isPrivateCacheRequests, isPrivateCacheFiles and isPrivateCacheCatalogs
     * above, and beside isMediaCacheEnabled and isPhrasesCacheEnabled below. No rule here links
     * them.
     */
    public boolean isCacheRequests();
    public boolean isCacheFiles();
    public boolean isCacheCatalogs();
    /**
     * Whether lists such as languages and countries load from the local cache first (the
     * cacheCatalogs setting).
     */
    public boolean isLocalPreferred();
    public int getNotifyMomentsPush();
    public int getSvisor();
    public int getPrivateTravelTotal();
    public UserStatus getDynamicData();
    public int getPublicSusp();
    public int getSuspSrv();
    public int getPublicVerifyFlags();
    public int getPublicPrivileges();
    public boolean isPublicRestricted();
    public boolean isPublicSuspended();
    public List<RatedItem> getCountriesVisited();
    public int getPublicProfileType();
    public Date getPublicRegDate();
    public String getPublicNickname();
    public int getPublicGender();
    public int getRoleType();
    public int getPublicTimeZone();
    public int getEndpoint();
    public int getPublicFeatures();
    /**
     * getPublicRestrictions and getPermissions return a FlagChecker, so callers test single
     * positions with check, isSet or hasFlag rather than reading a mask.
     */
    public FlagChecker getPublicRestrictions();
    public ProfileState getPublicTrashFilters();
    public List<ImageInfo> getPublicAvatars();
    public String getPublicLocation();
    public String getPublicNationality();
    public String getPublicCity();
    public String getPublicInterests();
    public String getPublicSchool();
    public String getPublicOccupation();
    public String getPublicCompany();
    public String getPublicAbout();
    public String getPublicProvince();
    public List<LocationDescription> getPublicConnections();
    public int getPublicWallpaperId();
    public String getPublicWallpaperPath();
    public String getPublicLongDesc();
    public String getPublicShortDesc();
    public int getCurEndpoint();
    public List<String> getPublicInterestsArray();
    public int getVoipRest();
    /**
     * getLangsPb and getLangsTransl return a single MomentFilter each, while getLangsLearn and
     * getLangsNative return lists.
     */
    public MomentFilter getLangsPb();
    public List<MomentFilter> getLangsLearn();
    public MomentFilter getLangsTransl();
    public List<MomentFilter> getLangsNative();
    public int getEmailState();
    public int getPhoneState();
    public Map<String, PayloadEntry> getPrivateSocialPayloads();
    public Map<String, String> getPrivateSocialValues();
    /**
     * This getAccountId belongs to the details and returns a String. It is a separate method from
     * ProfileContext.getAccountId, which returns the context's getId().
     */
    public String getAccountId();
    public int getAge();
    public String getAppLanguage();
    public int getAppLanguageType();
    public int getAppVersion();
    public String getAvatarFile();
    public String getChatUserId();
    public String getCurrentAppLanguage();
    public String getDefaultName();
    /**
     * getDisturbStart, getDisturbEnd and getDisturbMode are ints, like getNotDisturbDateFrom,
     * getNotDisturbDateTo and getNotDisturbMode above.
     */
    public int getDisturbEnd();
    public int getDisturbMode();
    public int getDisturbStart();
    public int getDocumentStatus();
    public String getEmail();
    public int getEmailStatus();
    public String getFullName();
    public String getHosterLastName();
    public List<ImageInfo> getImages();
    public String getLanguage();
    public String getLanguageCode();
    public String getLocale();
    public String getMail();
    public int getMomentCount();
    public int getNotificationFlags();
    public int getPendingCount();
    public FlagChecker getPermissions();
    public int getPhoneStatus();
    public String getPhotoUrl();
    public MomentFilter getPrimaryLanguage();
    public String getProfileData();
    public String getProfileJson();
    public int getRegFields();
    public int getRegState();
    public int getRegistration();
    public int getReviewStatus();
    public List<MomentFilter> getSecondaryLanguages();
    public int getServerVersion();
    public int getSoundFlags();
    public List<MomentFilter> getSpokenLanguages();
    public int getSusp();
    public int getSyncFlags();
    public int getTooltipFlags();
    public int getVerifyFlag();
    public int getVersionCode();
    public int getVibrateFlags();
    public boolean isMediaCacheEnabled();
    public boolean isPhrasesCacheEnabled();
    public String getDeviceUuid();
    public int getValueFlags();
    public int getAccessState();
    public int getEndpointId();
    public int getSessionId();
    /**
     * The account type; 1, an ordinary user, may share into a chat after a confirmation.
     */
    public int getMaskMode();
    /**
     * 1 while the profile is invisible.
     */
    public int getInvisibleMode();
}
