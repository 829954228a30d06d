/*
 * Wraps one JSON object in a ProfileExtras store and exposes it as a set of typed profile
 * sections: public base, private base, public and private social, private travel, versions and
 * dynamic. Seven property holders are built over that one store, each with its own static key, and
 * every getter reaches a value by taking a holder's section and reading one field from it. Most
 * public getters are aliases that end in one of these section reads, sometimes through two or
 * three hops. The numeric id and the status are kept in fields of this object. getStoreClone,
 * getStoreMembers and toString call flush on the store, under the object's lock, before reading
 * it.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.payloads.PayloadEntry;
import com.zenvitor.android.entities.profile.item.BasicProfileProperty;
import com.zenvitor.android.entities.profile.item.PrivateBaseProfileProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.SocialVerificationProperty;
import com.zenvitor.android.entities.profile.item.PublicBaseProfileProperty;
import com.zenvitor.android.entities.profile.item.UserProfileHolderProperty;
import com.zenvitor.android.entities.profile.item.UserSettingsProperty;
import com.zenvitor.android.entities.profile.item.UserStatusProperty;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.RatedItem;
import com.zenvitor.android.servers.central.UserStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Profile implements ProfileDetails, ProfileEntity, ProfileView {
	/**
	 * In-memory field, filled from the account state when the profile is built; never written to
	 * the JSON store.
	 */
	private int status = 0;
	/**
	 * Taken from the public base's user id when the profile is built. setName changes only this
	 * field, so the stored user id and getUserId can differ from it afterwards.
	 */
	private String name;
	/**
	 * No constructor path sets this, so it stays 0 until setId is called; getId and getSenderId
	 * both read it.
	 */
	private int profileId;
	
	/**
	 * Shared by every holder below: all seven are constructed over this same instance, and the
	 * JSON methods flush and read it.
	 */
	private final ProfileExtras store;
	
	/**
	 * Static keys shared by all instances, one per section; each is passed with the store to the
	 * matching holder's constructor.
	 */
	private static final PropertyPrototype<PublicBaseProfile> publicBaseKey = new PropertyPrototype<PublicBaseProfile>("publicBase");
	private static final PropertyPrototype<PrivateBaseProfile> privateBaseKey = new PropertyPrototype<PrivateBaseProfile>("privateBase");
	private static final PropertyPrototype<BasicProfile> publicSocialKey = new PropertyPrototype<BasicProfile>("publicSocial");
	private static final PropertyPrototype<UserSettings> privateSocialKey = new PropertyPrototype<UserSettings>("privateSocial");
	private static final PropertyPrototype<UserProfileHolder> privateTravelKey = new PropertyPrototype<UserProfileHolder>("privateTravel");
	
	/**
	 * The versions section also supplies the counters that getPrivateTravelCount and
	 * getPrivateTravelTotal read.
	 */
	private static final PropertyPrototype<SocialVerification> versionsKey = new PropertyPrototype<SocialVerification>("versions");
	private static final PropertyPrototype<UserStatus> dynamicKey = new PropertyPrototype<UserStatus>("dynamic");
	
	/**
	 * Final and assigned once in the constructor, so a holder is never replaced; a section changes
	 * only through its holder's set call.
	 */
	private final PublicBaseProfileProperty publicBaseHolder;
	private final PrivateBaseProfileProperty privateBaseHolder;
	private final BasicProfileProperty publicSocialHolder;
	private final UserSettingsProperty privateSocialHolder;
	private final UserProfileHolderProperty privateTravelHolder;
	private final UserStatusProperty dynamicHolder;
	private final SocialVerificationProperty versionsHolder;
	
	/**
	 * Any exception thrown by the store or a holder while building propagates from here; create
	 * catches it and falls back to an empty profile.
	 */
	protected Profile(JSONObject _json) {
		store = new ProfileExtras(_json);

		// The holders must exist before the two lines at the end of the constructor run, because
		// those reads go through publicBaseHolder and privateBaseHolder.
		publicBaseHolder = new PublicBaseProfileProperty(publicBaseKey, store);
		privateBaseHolder = new PrivateBaseProfileProperty(privateBaseKey, store);
		publicSocialHolder = new BasicProfileProperty(publicSocialKey, store);
		privateSocialHolder = new UserSettingsProperty(privateSocialKey, store);
		privateTravelHolder = new UserProfileHolderProperty(privateTravelKey, store);
		dynamicHolder = new UserStatusProperty(dynamicKey, store);
		versionsHolder = new SocialVerificationProperty(versionsKey, store);
		
		// Seeds the name from the public base's user id; with an empty JSON object this is
		// whatever that section yields when nothing is stored.
		name = getPublicBaseData().getUserId();
		// Seeds status from the private base state through getAccessState, so a profile starts
		// with the stored account state until setStatus overrides it.
		status = getAccessState();
	}
	
	/**
	 * Builds a profile over a new empty JSONObject, so every section holds whatever its holder
	 * produces when nothing is stored.
	 */
	public static Profile createEmpty() { return new Profile(new JSONObject()); }
	/**
	 * Returns null, after logging, when the string cannot be parsed as a JSON object. A parsed
	 * object goes to create, which does its own catching, so a construction failure there yields
	 * an empty profile rather than null.
	 */
	public static Profile parse(String _sJson) {
		try {
			JSONObject jRoot = new JSONObject(_sJson);
			return create(jRoot);
		}
		catch(Exception e) {
			AppLogger.logUntaggedError(e);
		}		
		return null;
	}
	
	/**
	 * Never returns null: a failure while building over the given JSON is logged and the result is
	 * a profile over a new empty JSONObject.
	 */
	public static Profile create(JSONObject _json) {
		try {
			return new Profile(_json);
		}
		catch(Exception ex) {
			AppLogger.logUntaggedError(ex);
		}		
		return new Profile(new JSONObject());
	}
	
	/**
	 * Used by the synchronized JSON readers below; subclasses in the package can reach the same
	 * store.
	 */
	protected ProfileExtras getStore() { return store; }
	
	/**
	 * Package-level access to the holders themselves, for code that calls set on a section rather
	 * than reading it.
	 */
	PublicBaseProfileProperty getPublicBaseHolder() { return publicBaseHolder; }
	PrivateBaseProfileProperty getPrivateBaseHolder() { return privateBaseHolder; }
	BasicProfileProperty getPublicSocialHolder() { return publicSocialHolder; }
	UserSettingsProperty getPrivateSocialHolder() { return privateSocialHolder; }
	SocialVerificationProperty getVersionsHolder() { return versionsHolder; }

	/**
	 * Only setId changes this value; it is not read from the JSON.
	 */
	@Override
	public int getId() { return profileId; }
	@Override
	public void setId(int _nProfileId) { profileId = _nProfileId; }
	
	@Override
	public String getName() { return name; }
	/**
	 * Leaves the store untouched: the public base still holds the old user id.
	 */
	public void setName(String _sName) { name = _sName; }
	
	@Override
	public int getStatus() { return status; }
	/**
	 * Overrides the value copied from the private base state at construction; the store is not
	 * changed.
	 */
	public void setStatus(int _nStatus) { status = _nStatus; }
	
	/**
	 * Each get…Json method returns its holder's toString, so its text is whatever that holder
	 * renders for the section it holds now.
	 */
	@Override
	public String getPublicBaseJson() { return publicBaseHolder.toString(); }
	@Override
	public String getPrivateTravelJson() { return privateTravelHolder.toString(); }
	
	/**
	 * Each setter parses the string with its section's own parser and hands the result to the
	 * holder's set, replacing the whole section rather than merging fields into it.
	 */
	public void setPublicBase(String _sJson) { publicBaseHolder.set(PublicBaseProfile.fromJson(_sJson)); }
	
	@Override
	public String getPrivateBaseJson() { return privateBaseHolder.toString(); }

	/**
	 * A string the parser cannot handle behaves as PrivateBaseProfile.parse decides; nothing here
	 * catches an exception.
	 */
	public void setPrivateBase(String _sJson) { privateBaseHolder.set(PrivateBaseProfile.parse(_sJson)); }

	@Override
	public String getPublicSocialJson() { return publicSocialHolder.toString(); }
	public void setPublicSocial(String _sJson) { publicSocialHolder.set(BasicProfile.parse(_sJson)); }
	public void setPrivateSocial(String _sJson) { privateSocialHolder.set(UserSettings.parse(_sJson)); }
	public void setPrivateTravel(String _sJson) { privateTravelHolder.set(UserProfileHolder.parse(_sJson)); }

	@Override
	public String getPrivateSocialJson() { return privateSocialHolder.toString(); }

	@Override
	public String getVersionsJson() { return versionsHolder.toString(); }
	/**
	 * The versions section is parsed with SocialVerification.fromJson and its counters feed
	 * getPrivateTravelCount and getPrivateTravelTotal.
	 */
	public void setVersions(String _sJson) { versionsHolder.set(SocialVerification.fromJson(_sJson)); }

	//================================================================================================================
	// private base profile
	//================================================================================================================
	
	PublicBaseProfile getPublicBaseData() { return publicBaseHolder.get(); }
	/**
	 * getPublicBase and getPublicBaseData return the same holder value; the other pairs below,
	 * such as getPrivateBase and getPrivateBaseData, match in the same way.
	 */
	PublicBaseProfile getPublicBase() { return publicBaseHolder.get(); }
	PrivateBaseProfile getPrivateBase() { return privateBaseHolder.get(); }
	UserSettings getPrivateSocial() { return privateSocialHolder.get(); }
	BasicProfile getPublicSocial() { return publicSocialHolder.get(); }
	UserProfileHolder getAdditionalBase() { return privateTravelHolder.get(); }
	UserProfileHolderProperty getAdditionalBaseHolder() { return privateTravelHolder; }
	ProfileExtras getExtras() { return store; }
	/**
	 * Returns getStoreClone's result, so it flushes the store under the lock and hands back a deep
	 * copy.
	 */
	JSONObject buildJson() { return getStoreClone(); }
	/**
	 * Almost every private-base getter below goes through this method, so each call fetches the
	 * section from its holder anew.
	 */
	PrivateBaseProfile getPrivateBaseData() { return privateBaseHolder.get(); }
	UserSettings getPrivateSocialData() { return privateSocialHolder.get(); }
	BasicProfile getPublicSocialData() { return publicSocialHolder.get(); }
	SocialVerification getVersionsData() { return versionsHolder.get(); }
	
	@Override
	public String getPrivateEmail() { return getPrivateBaseData().getEmail(); }
	public ProfileLabels getPrivatePhone() { return getPrivateBaseData().getPhone(); }
	public ProfileLabels2 getDocInfo() { return getPrivateBaseData().getDocInfo(); }

	
	@Override
	public int getPrivateRegFields() { return getPrivateBaseData().getRegFields(); }
	@Override
	public int getPrivateRegState() { return getPrivateBaseData().getRegState(); }
	@Override
	public String getAppLang() { return getPrivateBaseData().getAppLang(); }
	@Override
	public int getAppLangIsDef() { return getPrivateBaseData().getAppLangIsDef(); }
	@Override
	public int getAdmin() { return getPrivateBaseData().getAdmin(); }
	@Override
	public int getPassChanged() { return getPrivateBaseData().getPassChanged(); }
	@Override
	public int getReviewedByAdmin() { return getPrivateBaseData().getReviewedByAdmin(); }
	public int getNotifyEmailTips() { return getPrivateBaseData().getNotifyEmailTips(); }
	public int getNotifyEmailNews() { return getPrivateBaseData().getNotifyEmailNews(); }
	@Override
	public int getNotifyChatPush() { return getPrivateBaseData().getNotifyChatPush(); }
	public int getNotifyChatEmail() { return getPrivateBaseData().getNotifyChatEmail(); }

	
	@Override
	public boolean isCacheRequests() { return getPrivateBaseData().isCacheRequests(); }
	@Override
	public boolean isCacheFiles() { return getPrivateBaseData().isCacheFiles(); }
	@Override
	public boolean isCacheCatalogs() { return getPrivateBaseData().isCacheCatalogs(); }
	/**
	 * Returns the private base's isCacheCatalogs value, the same one isCacheCatalogs and
	 * isPrivateCacheCatalogs return.
	 */
	@Override
	public boolean isLocalPreferred() { return getPrivateBaseData().isCacheCatalogs(); }
	
	@Override
	public int getNotDisturbMode() { return getPrivateBaseData().getNotDisturbMode(); }
	/**
	 * Returns the private base's seen-features value; getSyncFlags returns the same field.
	 */
	@Override
	public int getCount() { return getPrivateBaseData().getSeenFeatures(); }
	@Override
	public int getNotDisturbDateFrom() { return getPrivateBaseData().getNotDisturbDateFrom(); }
	public Calendar getNotDisturbFromCalendar() { return getPrivateBaseData().getNotDisturbFromCalendar(); }
	public Calendar getNotDisturbToCalendar() { return getPrivateBaseData().getNotDisturbToCalendar(); }
	@Override
	public int getNotDisturbDateTo() { return getPrivateBaseData().getNotDisturbDateTo(); }
	@Override
	public String getVersionMarker() { return getPrivateBaseData().getVersionMarker(); }
	@Override
	public int getDoneCares() { return getPrivateBaseData().getDoneCares(); }
	@Override
	public int getDocState() { return getPrivateBaseData().getDocState(); }
	public int getDocType() { return getPrivateBaseData().getDocType(); }
	@Override
	public int getTipsFlags() { return getPrivateBaseData().getTipsFlags(); }
	@Override
	public int getNotifyMomentsPush() { return getPrivateBaseData().getNotifyMomentsPush(); }
	@Override
	public int getSvisor() { return getPrivateBaseData().getSvisor(); }

	/**
	 * Reads the versions section's private-social counter; getTravelCount and getPrivateVersion
	 * end here too.
	 */
	@Override
	public int getPrivateTravelCount() { return getVersionsData().getPrivateSocial();  }
	/**
	 * Reads the versions section's public-social counter; getHostCount, getVersion, getRevision
	 * and getServerVersion all end here.
	 */
	@Override
	public int getPrivateTravelTotal() { return getVersionsData().getPublicSocial();  }
	
	//================================================================================================================
	// dynamic profile
	//================================================================================================================

	@Override
	public UserStatus getDynamicData() { return dynamicHolder.get(); }

	//================================================================================================================
	// public base profile
	//================================================================================================================
	
	@Override
	public int getPublicSusp() { return getPublicBaseData().getSusp(); }

	@Override
	public int getSuspSrv() { return getPublicBaseData().getSuspSrv(); }

	@Override
	public int getPublicVerifyFlags() { return getPublicBaseData().getVerifyFlags(); }

	@Override
	public int getPublicPrivileges() { return getPublicBaseData().getPrivileges(); }

	@Override
	public boolean isPublicRestricted() { return getPublicBaseData().isRestricted(); }

	@Override
	public boolean isPublicSuspended() { return getPublicBaseData().isSuspended(); }

	@Override
	public List<RatedItem> getCountriesVisited() { return getPublicBaseData().getCountriesVisited(); }

	@Override
	public int getPublicProfileType() { return getPublicBaseData().getProfileType(); }

	@Override
	public Date getPublicRegDate() { return getPublicBaseData().getRegDate(); }

	@Override
	public String getPublicNickname() { return getPublicBaseData().getNickname(); }

	@Override
	public String getFirstName() { return getPublicBaseData().getFirstName(); }

	@Override
	public String getPhone() { return getPublicBaseData().getLastName(); }

	@Override
	public String getAvatarUrl() { return getPublicBaseData().getAvatarUrl(); }

	@Override
	public int getPublicGender() { return getPublicBaseData().getGender(); }

	@Override
	public int getRoleType() { return getPublicBaseData().getRoleType(); }

	@Override
	public int getPublicTimeZone() { return getPublicBaseData().getTimeZone(); }

	@Override
	public int getEndpoint() { return getPublicBaseData().getEndpoint(); }

	@Override
	public int getPublicFeatures() { return getPublicBaseData().getFeatures(); }

	@Override
	public FlagChecker getPublicRestrictions() { return getPublicBaseData().getRestrictions(); }

	@Override
	public ProfileState getPublicTrashFilters() { return getPublicBaseData().getTrashFilters(); }

	@Override
	public List<ImageInfo> getPublicAvatars() { return getPublicBaseData().getAvatars(); }

	@Override
	public String getPublicLocation() { return getPublicBaseData().getLocation(); }

	@Override
	public String getPublicNationality() { return getPublicBaseData().getNationality(); }

	@Override
	public String getPublicCity() { return getPublicBaseData().getCity(); }

	@Override
	public String getPublicInterests() { return getPublicBaseData().getInterests(); }

	@Override
	public String getPublicSchool() { return getPublicBaseData().getSchool(); }

	@Override
	public String getPublicOccupation() { return getPublicBaseData().getOccupation(); }

	@Override
	public String getPublicCompany() { return getPublicBaseData().getCompany(); }

	@Override
	public String getPublicAbout() { return getPublicBaseData().getAbout(); }

	@Override
	public String getPublicProvince() { return getPublicBaseData().getProvince(); }

	@Override
	public List<LocationDescription> getPublicConnections() { return getPublicBaseData().getConnections(); }

	@Override
	public int getPublicWallpaperId() { return getPublicBaseData().getWallpaperId(); }

	@Override
	public String getPublicWallpaperPath() { return getPublicBaseData().getWallpaperPath(); }

	@Override
	public String getPublicLongDesc() { return getPublicBaseData().getLongDesc(); }

	@Override
	public String getPublicShortDesc() { return getPublicBaseData().getShortDesc(); }

	@Override
	public int getCurEndpoint() { return getPublicBaseData().getCurEndpoint(); }

	@Override
	public List<String> getPublicInterestsArray() { return getPublicBaseData().getInterestsArray(); }

	@Override
	public int getVoipRest() { return getPublicBaseData().getVoipRest(); }

	@Override
	public MomentFilter getLangsPb() { return getPublicBaseData().getLangsPb(); }

	@Override
	public List<MomentFilter> getLangsLearn() { return getPublicBaseData().getLangsLearn(); }

	@Override
	public MomentFilter getLangsTransl() { return getPublicBaseData().getLangsTransl(); }

	@Override
	public List<MomentFilter> getLangsNative() { return getPublicBaseData().getLangsNative(); }

	@Override
	public String getStatusText() {
		// Returns the locale of the public base's translation filter, or null when that filter is
		// absent.
		MomentFilter curLocation = getLangsTransl();
		return curLocation != null ? curLocation.getLocale() : null;
	}

	/**
	 * Synchronized so that flush and deepClone run as one step with respect to other synchronized
	 * calls on this profile; flush runs first so the copy is taken after it.
	 */
	@Override
	public synchronized JSONObject getStoreClone() {
		ProfileExtras pes = getStore();
		pes.flush();
		return pes.deepClone();
	}
	
	/**
	 * Like getStoreClone, but returns the store's getMembers result instead of a deep copy;
	 * toString uses it, so printing a profile also calls flush and takes the lock.
	 */
	synchronized JSONObject getStoreMembers() {
		ProfileExtras pes = getStore();
		pes.flush();
		return pes.getMembers();
	}

    @Override
    public int getEmailState() {
        return getPrivateBaseData().getEmailState();
    }

    @Override
    public int getPhoneState() {
        return getPrivateBaseData().getPhoneState();
    }

    /**
     * Returns the private social section's notification melody text.
     */
    public String getPrivateSocialJsonText() {
        return getPrivateSocialData().getNotifySoundMelody();
    }

	@Override
	public Map<String, PayloadEntry> getPrivateSocialPayloads() {
		return getPrivateSocialData().getPayloads();
	}

	@Override
	public Map<String, String> getPrivateSocialValues() {
		return getPrivateSocialData().getVocabBindings();
	}

	/**
	 * The private social count and total return the sound and vibration notification values;
	 * getSoundState and getVibrationState read the same two fields.
	 */
	@Override
	public int getPrivateSocialCount() {
		return getPrivateSocialData().getNotifyWithSound();
	}

	@Override
	public int getPrivateSocialTotal() {
		return getPrivateSocialData().getNotifyWithVibration();
	}

	//================================================================================================================
	// named accessors over the sections above
	//================================================================================================================

	@Override
	public String getUserId() { return getPublicBaseData().getUserId(); }
	/**
	 * The identity aliases from here to getTravelerUserId all return getUserId, the public base's
	 * user id; getSenderId returns the int id instead.
	 */
	@Override
	public String getNickname() { return getUserId(); }
	/**
	 * Returns the public base nickname, not the user id that getNickname returns.
	 */
	public String getUsername() { return getPublicNickname(); }
	public String getKey() { return getUserId(); }
	public String getLogin() { return getUserId(); }
	public String getGuid() { return getUserId(); }
	public String getUid() { return getUserId(); }
	public String getUserKey() { return getUserId(); }
	public String getAccountId() { return getUserId(); }
	public String getProfileId() { return getUserId(); }
	public String getMemberId() { return getUserId(); }
	public String getDisplayId() { return getUserId(); }
	public String getChatUserId() { return getUserId(); }
	public String getTravelerUserId() { return getUserId(); }
	/**
	 * Returns profileId, which is 0 unless setId was called.
	 */
	public int getSenderId() { return getId(); }

	/**
	 * getDisplayName, getDescription, getDefaultName and getFullName all return the public base
	 * first name only.
	 */
	@Override
	public String getDisplayName() { return getFirstName(); }
	public String getDescription() { return getFirstName(); }
	public String getDefaultName() { return getFirstName(); }
	public String getFullName() { return getFirstName(); }
	/**
	 * Goes through getPhone, which returns the public base last name.
	 */
	public String getHosterLastName() { return getPhone(); }

	public String getAvatar() { return getAvatarUrl(); }
	public String getPhotoUrl() { return getAvatarUrl(); }
	public String getPhotoPath() { return getAvatarUrl(); }
	public String getAvatarPath() { return getAvatarUrl(); }
	public String getAvatarFile() { return getAvatarUrl(); }
	/**
	 * getLocationCode and getPrimaryPlaceId return the avatar URL through getAvatarUrl.
	 */
	public String getLocationCode() { return getAvatarUrl(); }
	public String getPrimaryPlaceId() { return getAvatarUrl(); }
	public List<ImageInfo> getAvatars() { return getPublicBaseData().getAvatars(); }
	@Override
	public List<ImageInfo> getImageList() { return getAvatars(); }
	public List<ImageInfo> getImageInfos() { return getAvatars(); }
	public List<ImageInfo> getImages() { return getAvatars(); }
	public List<ImageInfo> getPlaces() { return getAvatars(); }
	public List<ImageInfo> getProfileImages() { return getAvatars(); }

	@Override
	public int getWallpaperId() { return getPublicBaseData().getWallpaperId(); }
	/**
	 * getAvatarId and getBackgroundId return the wallpaper id.
	 */
	public int getAvatarId() { return getWallpaperId(); }
	public int getBackgroundId() { return getWallpaperId(); }
	@Override
	public String getWallpaperPath() { return getPublicBaseData().getWallpaperPath(); }
	public String getBackgroundUrl() { return getWallpaperPath(); }

	@Override
	public String getNationality() { return getPublicBaseData().getNationality(); }
	/**
	 * These three return the nationality; getMainPhotoCode ends at the same field.
	 */
	public String getCountryCode() { return getNationality(); }
	public String getNationalityCode() { return getNationality(); }
	public String getMainPhotoCode() { return getNationality(); }
	@Override
	public String getLocation() { return getPublicBaseData().getLocation(); }
	@Override
	public String getAddress() { return getLocation(); }
	public String getCountry() { return getLocation(); }
	public String getLocationCountry() { return getLocation(); }
	/**
	 * getSecondPhotoCode and getCoverId return the public base location, as getAddress and
	 * getCountry do.
	 */
	public String getSecondPhotoCode() { return getLocation(); }
	public String getCoverId() { return getLocation(); }
	@Override
	public String getProvince() { return getPublicBaseData().getProvince(); }
	public String getStateOfProvince() { return getProvince(); }
	public String getState() { return getProvince(); }
	@Override
	public String getCity() { return getPublicBaseData().getCity(); }
	@Override
	public String getSchool() { return getPublicBaseData().getSchool(); }
	public String getEducation() { return getSchool(); }
	@Override
	public String getOccupation() { return getPublicBaseData().getOccupation(); }
	public String getJob() { return getOccupation(); }
	@Override
	public String getCompany() { return getPublicBaseData().getCompany(); }
	@Override
	public String getAbout() { return getPublicBaseData().getAbout(); }
	public String getSummary() { return getAbout(); }
	public String getAboutYou() { return getAbout(); }
	@Override
	public String getInterests() { return getPublicBaseData().getInterests(); }
	public String getFurtherInfo() { return getInterests(); }
	public String getAdvancedInterests() { return getInterests(); }
	@Override
	public String getLongDesc() { return getPublicBaseData().getLongDesc(); }
	@Override
	public String getShortDesc() { return getPublicBaseData().getShortDesc(); }
	public String getLocalizedTextJson() { return getLongDesc(); }
	public String getFallbackTextJson() { return getShortDesc(); }
	public String getRawDescription() { return getShortDesc(); }
	public List<String> getInterestsArray() { return getPublicBaseData().getInterestsArray(); }
	public List<String> getInterestCodes() { return getInterestsArray(); }
	public List<String> getInterestIds() { return getInterestsArray(); }
	public List<String> getFavoriteKeys() { return getInterestsArray(); }
	/**
	 * Counts the interests array; depends on getInterestsArray returning a list.
	 */
	@Override
	public int getInterestCount() { return getInterestsArray().size(); }
	public List<LocationDescription> getConnections() { return getPublicBaseData().getConnections(); }
	public List<LocationDescription> getConnectionIds() { return getConnections(); }
	public List<LocationDescription> getLocations() { return getConnections(); }
	@Override
	public List<LocationDescription> getLocationList() { return getConnections(); }
	/**
	 * getPendingItems and getPrivilegesList also end here, at the public base's visited-countries
	 * list.
	 */
	public List<RatedItem> getRatedItems() { return getPublicBaseData().getCountriesVisited(); }
	public List<RatedItem> getPendingItems() { return getRatedItems(); }
	@Override
	public List<RatedItem> getPrivilegesList() { return getRatedItems(); }

	@Override
	public String getBirthday() { return getPublicBaseData().getBirthday(); }
	public String getBirthDate() { return getBirthday(); }
	/**
	 * Whole years since the birthday; 0 when none is set or it cannot be read.
	 */
	@Override
	public int getUserAge() { return yearsSince(getBirthday()); }

	/**
	 * Computes whole years between the parsed birthday and the current time in the default time
	 * zone. The year difference drops by one when this year's birthday has not yet come: born on
	 * day 20 of a month 30 years ago and asked on day 10 of that same month gives 30, then 29.
	 * Null or empty input returns 0 without parsing.
	 */
	static int yearsSince(String birthday) {
		if (birthday == null || birthday.length() == 0)
			return 0;
		try {
			Calendar born = Calendar.getInstance();
			// Any exception from parsing or from setTime, including a null parse result, falls
			// through to the catch and yields 0.
			born.setTime(com.zenvitor.chat.data.ChatTime.parseDateTime(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			// Goes back one year when the current month is earlier, or the month is the same and
			// the current day is earlier; on the birthday itself the full difference stands.
			if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
					|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)))
				age--;
			// A birthday in the future gives a negative difference, which this clamps to 0.
			return Math.max(age, 0);
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * getAge and getUserAge both go through yearsSince, so they recompute on every call.
	 */
	public int getAge() { return getUserAge(); }
	@Override
	public Date getRegDate() { return getPublicBaseData().getRegDate(); }
	public Date getCreatedDate() { return getRegDate(); }
	public Date getJoinDate() { return getRegDate(); }
	public Date getMemberSince() { return getRegDate(); }

	@Override
	public int getGender() { return getPublicBaseData().getGender(); }
	@Override
	public int getUserGender() { return getGender(); }
	public int getGenderCode() { return getGender(); }
	/**
	 * The chat trash filter for the opposite gender compares this between the two profiles.
	 */
	public int getGroupId() { return getGender(); }
	@Override
	public int getGenderId() { return getGender(); }
	@Override
	public int getProfileType() { return getPublicBaseData().getProfileType(); }
	@Override
	public int getUserLevel() { return getProfileType(); }
	/**
	 * Returns the public base role type; getMaskMode also ends here.
	 */
	public int getAccountType() { return getPublicBaseData().getRoleType(); }
	@Override
	public int getPurposeId() { return getPublicBaseData().getPurpose(); }
	public int getTimeOffset() { return getPublicBaseData().getTimeZone(); }
	public int getTimeOffsetSeconds() { return getTimeOffset(); }
	/**
	 * Turns the integer offset into its decimal text, so an offset of -180 gives "-180";
	 * getVersionCode returns the same offset as an int.
	 */
	@Override
	public String getTimeZone() { return String.valueOf(getTimeOffset()); }
	@Override
	public int getFeatures() { return getPublicBaseData().getFeatures(); }
	/**
	 * Returns the public base VoIP restriction value; getProfileFlags ends here.
	 */
	public int getNotifyVoip() { return getPublicBaseData().getVoipRest(); }
	public int getSusp() { return getPublicBaseData().getSusp(); }

	@Override
	public int getPrivileges() { return getPublicBaseData().getPrivileges(); }
	/**
	 * Privilege bits, as ProfileHelper.hasFlags reads them: 128 marks a banned account.
	 */
	@Override
	public int getFlags() { return getPrivileges(); }
	@Override
	public int getVerifyFlags() { return getPublicBaseData().getVerifyFlags(); }
	@Override
	public int getAuthFlag() { return getVerifyFlags(); }
	public int getVerifyFlag() { return getVerifyFlags(); }
	public int getVerifyStatus() { return getVerifyFlags(); }
	public int getSettingFlags() { return getVerifyFlags(); }
	@Override
	public boolean isRestricted() { return getPublicBaseData().isRestricted(); }
	@Override
	public boolean isSuspended() { return getPublicBaseData().isSuspended(); }
	public FlagChecker getRestrictions() { return getPublicBaseData().getRestrictions(); }
	public FlagChecker getFlagChecker() { return getRestrictions(); }
	public FlagChecker getPermissions() { return getRestrictions(); }
	@Override
	public FlagChecker getSortFilter() { return getRestrictions(); }
	@Override
	public ProfileState getProfileState() { return getPublicBaseData().getTrashFilters(); }
	public ProfileStatus getTrashFilters() { return getPublicBaseData().getTrashFilters(); }
	public ProfileState getTrashSettings() { return getProfileState(); }
	/**
	 * VoIP restriction bits: 1 blocks calls, 2 blocks video.
	 */
	@Override
	public int getProfileFlags() { return getNotifyVoip(); }
	@Override
	public int getAccountFlags() { return getFeatures(); }
	/**
	 * Privilege bits 1 and 2 mark a star user.
	 */
	@Override
	public int getActiveFlags() { return getPrivileges(); }
	@Override
	public int getSpecialType() { return getPrivileges(); }
	/**
	 * Privilege bit 128 hides all images but the first; restriction bit 128 keeps only the avatar.
	 */
	@Override
	public boolean isGalleryHidden() { return (getPrivileges() & 128) == 128; }
	/**
	 * Delegates the 128 test to the FlagChecker from getRestrictions. isGalleryHidden, by
	 * contrast, masks the privilege int directly: 129 gives 129 & 128 = 128, so true; 127 gives 0,
	 * so false.
	 */
	@Override
	public boolean isOnlyAvatar() { return getRestrictions().check(128); }
	/**
	 * Registration state: 1 once the profile is complete.
	 */
	@Override
	public int getCompletionState() { return getRegState(); }
	/**
	 * The private base "admin" bits; 4 lets the owner see reported moments.
	 */
	@Override
	public int getValueFlags() { return getAdminChannel(); }
	/**
	 * Account state from the private base: 1 and 2 may sign in, 0 is refused.
	 */
	@Override
	public int getAccessState() { return getPrivateBaseData().getState(); }
	@Override
	public int getEndpointId() { return getPublicBaseData().getEndpoint(); }
	@Override
	public int getSessionId() { return getPublicBaseData().getCurEndpoint(); }
	/**
	 * The account type, read as a pal page's Chat reads it: 1, an ordinary user, may share into a chat.
	 */
	@Override
	public int getMaskMode() { return getAccountType(); }
	/**
	 * The invisible mode written by ProfileUpdate.setInvisibleMode.
	 */
	@Override
	public int getInvisibleMode() { return getPublicBaseData().getInvisibleMode(); }
	@Override
	public UserStatus getServerStatus() { return getDynamicData(); }

	public List<MomentFilter> getLearningLanguages() { return getPublicBaseData().getLangsLearn(); }
	public List<MomentFilter> getLearnLanguages() { return getLearningLanguages(); }
	public List<MomentFilter> getSecondaryLanguages() { return getLearningLanguages(); }
	public List<MomentFilter> getTagList() { return getLearningLanguages(); }
	@Override
	public List<MomentFilter> getMomentFilterList() { return getLearningLanguages(); }
	@Override
	public int getLangsLearnCount() { return getLearningLanguages().size(); }
	public List<MomentFilter> getNativeLanguages() { return getPublicBaseData().getLangsNative(); }
	public List<MomentFilter> getSpeakLanguages() { return getNativeLanguages(); }
	public List<MomentFilter> getSpokenLanguages() { return getNativeLanguages(); }
	public List<MomentFilter> getFluentLanguages() { return getNativeLanguages(); }
	public List<MomentFilter> getLanguages() { return getNativeLanguages(); }
	public List<MomentFilter> getFilters() { return getNativeLanguages(); }
	@Override
	public List<MomentFilter> getMomentFilters() { return getNativeLanguages(); }
	@Override
	public int getLangsNativeCount() { return getNativeLanguages().size(); }
	/**
	 * Locales of the native languages, in stored order.
	 */
	@Override
	public List<String> getLanguageList() {
		// Builds a new list on each call, one locale per native-language filter in the same order,
		// so changing the result does not touch the stored filters; no native languages gives an
		// empty list.
		List<String> result = new java.util.ArrayList<String>();
		for (MomentFilter filter : getNativeLanguages())
			result.add(filter.getLocale());
		return result;
	}
	/**
	 * Null when the native-language list is null or empty, otherwise its first entry;
	 * getMainLanguage ends here.
	 */
	public MomentFilter getPrimaryLanguage() { List<MomentFilter> l = getNativeLanguages(); return l == null || l.isEmpty() ? null : l.get(0); }
	public MomentFilter getMainLanguage() { return getPrimaryLanguage(); }
	public MomentFilter getPhrasebookFilter() { return getPublicBaseData().getLangsPb(); }
	@Override
	public MomentFilter getMomentFilter() { return getPhrasebookFilter(); }
	public MomentFilter getStoredFilter() { return getPhrasebookFilter(); }
	public MomentFilter getTranslationFilter() { return getPublicBaseData().getLangsTransl(); }
	public MomentFilter getCurrentLocation() { return getTranslationFilter(); }
	public MomentFilter getLanguageFilter() { return getTranslationFilter(); }
	public MomentFilter getFilter() { return getTranslationFilter(); }
	@Override
	public MomentFilter getActiveMomentFilter() { return getTranslationFilter(); }
	public String getCurrentLocationCode() { return getLocation(); }

	/**
	 * getTravelCount and getHostCount read the two version counters through getPrivateTravelCount
	 * and getPrivateTravelTotal.
	 */
	@Override
	public int getTravelCount() { return getPrivateTravelCount(); }
	@Override
	public int getHostCount() { return getPrivateTravelTotal(); }
	public int getVersion() { return getPrivateTravelTotal(); }
	public int getRevision() { return getVersion(); }
	public int getServerVersion() { return getVersion(); }
	public int getPrivateVersion() { return getPrivateTravelCount(); }

	/**
	 * Returns the public base apps value.
	 */
	public int getAppVersion() { return getPublicBaseData().getApps(); }
	/**
	 * Returns the time offset, the same value as getTimeOffset and getTimeOffsetSeconds.
	 */
	public int getVersionCode() { return getTimeOffset(); }
	public String getProfileJson() { return getPublicBaseJson(); }
	public String getTravelJson() { return getPrivateTravelJson(); }
	public String getProfileData() { return getPrivateTravelJson(); }

	// private base

	public String getEmail() { return getPrivateBaseData().getEmail(); }
	public String getMail() { return getEmail(); }
	/**
	 * The version marker names the device that wrote the last change.
	 */
	public String getDeviceUuid() { return getPrivateBaseData().getVersionMarker(); }
	/**
	 * Passwords are hashed with the account email as salt, as AuthParams does at registration.
	 */
	public String getSalt() { return getEmail(); }
	/**
	 * getLabels and getPhoneLabels return the private base phone labels; getRejectionReason
	 * returns the document info.
	 */
	public ProfileLabels getLabels() { return getPrivateBaseData().getPhone(); }
	public ProfileLabels getPhoneLabels() { return getLabels(); }
	public ProfileLabels2 getRejectionReason() { return getPrivateBaseData().getDocInfo(); }
	public int getRegFields() { return getPrivateBaseData().getRegFields(); }
	public int getRegState() { return getPrivateBaseData().getRegState(); }
	public int getRegistration() { return getRegState(); }
	public String getAppLanguage() { return getPrivateBaseData().getAppLang(); }
	public String getLanguage() { return getAppLanguage(); }
	public String getLanguageCode() { return getAppLanguage(); }
	public String getCurrentAppLanguage() { return getAppLanguage(); }
	public String getLocale() { return getAppLanguage(); }
	public int getAppLanguageType() { return getPrivateBaseData().getAppLangIsDef(); }
	public int getAdminChannel() { return getPrivateBaseData().getAdmin(); }
	/**
	 * Returns the private base password-changed value.
	 */
	public int getPendingCount() { return getPrivateBaseData().getPassChanged(); }
	public int getReviewStatus() { return getPrivateBaseData().getReviewedByAdmin(); }
	public int getUsefulTips() { return getPrivateBaseData().getNotifyEmailTips(); }
	public int getNewsAndUpdates() { return getPrivateBaseData().getNotifyEmailNews(); }
	public int getPush() { return getPrivateBaseData().getNotifyChatPush(); }
	public int getNotificationFlags() { return getPush(); }
	public int getPeriodicEmail() { return getPrivateBaseData().getNotifyChatEmail(); }
	public int getMomentPush() { return getPrivateBaseData().getNotifyMomentsPush(); }
	public int getMomentCount() { return getMomentPush(); }
	public boolean isRequests() { return getPrivateBaseData().isCacheRequests(); }
	public boolean isFiles() { return getPrivateBaseData().isCacheFiles(); }
	public boolean isMediaCacheEnabled() { return isFiles(); }
	public boolean isGlobalRequests() { return getPrivateBaseData().isCacheCatalogs(); }
	public boolean isPhrasesCacheEnabled() { return isGlobalRequests(); }
	@Override
	public boolean isPrivateCacheRequests() { return isRequests(); }
	@Override
	public boolean isPrivateCacheFiles() { return isFiles(); }
	@Override
	public boolean isPrivateCacheCatalogs() { return isGlobalRequests(); }
	@Override
	public int getPrivateState() { return getPrivateBaseData().getState(); }
	@Override
	public int getSoundIsEarspeaker() { return getPrivateBaseData().getSoundIsEarspeaker(); }
	public int getDndEnabled() { return getPrivateBaseData().getNotDisturbMode(); }
	public int getDisturbMode() { return getDndEnabled(); }
	/**
	 * Boxes the private base int into an Integer.
	 */
	public Integer getDndFromHour() { return getPrivateBaseData().getNotDisturbDateFrom(); }
	/**
	 * Unboxes the Integer from getDndFromHour back to int; getDisturbEnd does the same with
	 * getDndToHour.
	 */
	public int getDisturbStart() { return getDndFromHour(); }
	public Calendar getDndFromTime() { return getPrivateBaseData().getNotDisturbFromCalendar(); }
	public Integer getDndToHour() { return getPrivateBaseData().getNotDisturbDateTo(); }
	public int getDisturbEnd() { return getDndToHour(); }
	public Calendar getDndToTime() { return getPrivateBaseData().getNotDisturbToCalendar(); }
	/**
	 * getSyncFlags, getTooltipFlags and getTooltipExtras read seen features, tips flags and done
	 * cares from the private base.
	 */
	public int getSyncFlags() { return getPrivateBaseData().getSeenFeatures(); }
	public int getTooltipFlags() { return getPrivateBaseData().getTipsFlags(); }
	public int getTooltipExtras() { return getPrivateBaseData().getDoneCares(); }
	public int getEmailStatus() { return getPrivateBaseData().getEmailState(); }
	public int getEmailVerificationStatus() { return getEmailStatus(); }
	public int getPhoneStatus() { return getPrivateBaseData().getPhoneState(); }
	public int getDocumentStatus() { return getPrivateBaseData().getDocState(); }
	public int getDocumentType() { return getPrivateBaseData().getDocType(); }

	// private social

	public int getSoundState() { return getPrivateSocialData().getNotifyWithSound(); }
	/**
	 * The sound and vibration readers and their aliases all go through getPrivateSocialData, the
	 * same section the private social count and total read.
	 */
	public int getSoundFlags() { return getSoundState(); }
	public int getVibrationState() { return getPrivateSocialData().getNotifyWithVibration(); }
	public int getVibrateFlags() { return getVibrationState(); }
	public String getSoundMelody() { return getPrivateSocialData().getNotifySoundMelody(); }
	/**
	 * Returns the private social vocab bindings; getPublicSocialMap ends here, as
	 * getPublicSocialEntries ends at the private social payloads.
	 */
	public Map<String, String> getTranslations() { return getPrivateSocialData().getVocabBindings(); }
	@Override
	public Map<String, String> getPublicSocialMap() { return getTranslations(); }
	@Override
	public Map<String, PayloadEntry> getPublicSocialEntries() { return getPrivateSocialPayloads(); }

	/**
	 * Renders the store's members after a flush, so it takes the lock like getStoreMembers.
	 */
	@Override
	public String toString() {
		return getStoreMembers().toString();
	}
}
