package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.payloads.PayloadEntry;
import com.zenvitor.android.entities.profile.properties.BasicProfileProperty;
import com.zenvitor.android.entities.profile.properties.Profile2Property;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.properties.SocialVerificationProperty;
import com.zenvitor.android.entities.profile.properties.UserProfile3Property;
import com.zenvitor.android.entities.profile.properties.UserProfileHolderProperty;
import com.zenvitor.android.entities.profile.properties.UserSettingsProperty;
import com.zenvitor.android.entities.profile.properties.UserStatusProperty;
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

/**
 * Profile data is split into sections held in one shared store. Each section is exposed through a
 * typed holder, and these getters forward to the decoded sections.
 */
public class Profile implements ProfileDetails, ProfileEntity, ProfileView {
	/**
	 * Plain in-memory field that is never read from or written to the JSON store.
	 */
	private int status = 0;
	private String name;
	private int profileId;
	
	private final ProfileExtras store;
	
	/**
	 * Keys are static and shared by every Profile. Each is paired with exactly one holder below.
	 */
	private static final PropertyPrototype<UserProfile3> publicBaseKey = new PropertyPrototype<UserProfile3>("publicBase");
	private static final PropertyPrototype<Profile2> privateBaseKey = new PropertyPrototype<Profile2>("privateBase");
	private static final PropertyPrototype<BasicProfile> publicSocialKey = new PropertyPrototype<BasicProfile>("publicSocial");
	private static final PropertyPrototype<UserSettings> privateSocialKey = new PropertyPrototype<UserSettings>("privateSocial");
	private static final PropertyPrototype<UserProfileHolder> privateTravelKey = new PropertyPrototype<UserProfileHolder>("privateTravel");
	
	/**
	 * versionsKey and dynamicKey get holders like the sections above.
	 */
	private static final PropertyPrototype<SocialVerification> versionsKey = new PropertyPrototype<SocialVerification>("versions");
	private static final PropertyPrototype<UserStatus> dynamicKey = new PropertyPrototype<UserStatus>("dynamic");
	
	private final UserProfile3Property publicBaseHolder;
	private final Profile2Property privateBaseHolder;
	private final BasicProfileProperty publicSocialHolder;
	private final UserSettingsProperty privateSocialHolder;
	private final UserProfileHolderProperty privateTravelHolder;
	private final UserStatusProperty dynamicHolder;
	private final SocialVerificationProperty versionsHolder;
	
	/**
	 * Order matters. The store must exist before any holder is bound to it. The name lookup must
	 * come last, because it reads through publicBaseHolder.
	 */
	protected Profile(JSONObject _json) {
		store = new ProfileExtras(_json);

		publicBaseHolder = new UserProfile3Property(publicBaseKey, store);
		privateBaseHolder = new Profile2Property(privateBaseKey, store);
		publicSocialHolder = new BasicProfileProperty(publicSocialKey, store);
		privateSocialHolder = new UserSettingsProperty(privateSocialKey, store);
		privateTravelHolder = new UserProfileHolderProperty(privateTravelKey, store);
		dynamicHolder = new UserStatusProperty(dynamicKey, store);
		versionsHolder = new SocialVerificationProperty(versionsKey, store);
		
		name = getPublicBaseData().getUserId();
	}
	
	/**
	 * Builds a profile over an empty JSON object, so every section starts unset.
	 */
	public static Profile createEmpty() { return new Profile(new JSONObject()); }
	/**
	 * Returns null if the text is not valid JSON, after logging the error. Callers must check for
	 * null.
	 */
	public static Profile parse(String _sJson) {
		try {
			JSONObject jRoot = new JSONObject(_sJson);
			// create never returns null, so past this point a malformed document still yields a
			// profile.
			return create(jRoot);
		}
		catch(Exception e) {
			AppLogger.logError2(e);
		}		
		return null;
	}
	
	/**
	 * On any exception from the constructor, the error is logged and a profile over an empty JSON
	 * object is returned instead of null. The data that was passed in is dropped.
	 */
	public static Profile create(JSONObject _json) {
		try {
			return new Profile(_json);
		}
		catch(Exception ex) {
			AppLogger.logError2(ex);
		}		
		return new Profile(new JSONObject());
	}
	
	/**
	 * All holders read and write through this one store, and the flush/read methods below act on
	 * it.
	 */
	protected ProfileExtras getStore() { return store; }
	
	UserProfile3Property getPublicBaseHolder() { return publicBaseHolder; }
	Profile2Property getPrivateBaseHolder() { return privateBaseHolder; }
	BasicProfileProperty getPublicSocialHolder() { return publicSocialHolder; }
	UserSettingsProperty getPrivateSocialHolder() { return privateSocialHolder; }
	SocialVerificationProperty getVersionsHolder() { return versionsHolder; }

	@Override
	public int getId() { return profileId; }
	@Override
	public void setId(int _nProfileId) { profileId = _nProfileId; }
	
	@Override
	public String getName() { return getPublicBaseData().getUserId(); }
	public void setName(String _sName) { name = _sName; }
	
	@Override
	public int getStatus() { return status; }
	public void setStatus(int _nStatus) { status = _nStatus; }
	
	@Override
	public String getPublicBaseJson() { return publicBaseHolder.toString(); }
	@Override
	public String getPrivateTravelJson() { return privateTravelHolder.toString(); }
	
	/**
	 * Each setter parses the JSON text and replaces the whole section in its holder.
	 */
	public void setPublicBase(String _sJson) { publicBaseHolder.set(UserProfile3.fromJson(_sJson)); }
	
	@Override
	public String getPrivateBaseJson() { return privateBaseHolder.toString(); }

	public void setPrivateBase(String _sJson) { privateBaseHolder.set(Profile2.parse(_sJson)); }

	@Override
	public String getPublicSocialJson() { return publicSocialHolder.toString(); }
	public void setPublicSocial(String _sJson) { publicSocialHolder.set(BasicProfile.parse(_sJson)); }
	public void setPrivateSocial(String _sJson) { privateSocialHolder.set(UserSettings.parse(_sJson)); }
	public void setPrivateTravel(String _sJson) { privateTravelHolder.set(UserProfileHolder.parse(_sJson)); }

	@Override
	public String getPrivateSocialJson() { return privateSocialHolder.toString(); }

	@Override
	public String getVersionsJson() { return versionsHolder.toString(); }
	public void setVersions(String _sJson) { versionsHolder.set(SocialVerification.fromJson(_sJson)); }

	//================================================================================================================
	// private base profile
	//================================================================================================================
	
	UserProfile3 getPublicBaseData() { return publicBaseHolder.get(); }
	Profile2 getPrivateBaseData() { return privateBaseHolder.get(); }
	UserSettings getPrivateSocialData() { return privateSocialHolder.get(); }
	BasicProfile getPublicSocialData() { return publicSocialHolder.get(); }
	SocialVerification getVersionsData() { return versionsHolder.get(); }
	
	@Override
	public String getPrivateBaseTitle() { return getPrivateBaseData().getEmail(); }
	public ProfileLabels getPrivateBaseAddress() { return getPrivateBaseData().getPhone(); }
	public ProfileLabels2 getPrivateBaseLocation() { return getPrivateBaseData().getDocInfo(); }

	
	@Override
	public int getPrivateBaseAge() { return getPrivateBaseData().getRegFields(); }
	@Override
	public int getPrivateBaseHeight() { return getPrivateBaseData().getRegState(); }
	@Override
	public String getPrivateBaseCity() { return getPrivateBaseData().getAppLang(); }
	@Override
	public int getPrivateBaseCountry() { return getPrivateBaseData().getAppLangIsDef(); }
	@Override
	public int getPrivateBaseRegion() { return getPrivateBaseData().getAdmin(); }
	@Override
	public int getPrivateBaseZone() { return getPrivateBaseData().getPassChanged(); }
	@Override
	public int getPrivateBaseRank() { return getPrivateBaseData().getReviewedByAdmin(); }
	public int getPrivateBaseLevel() { return getPrivateBaseData().getNotifyEmailTips(); }
	public int getPrivateBaseScore() { return getPrivateBaseData().getNotifyEmailNews(); }
	@Override
	public int getPrivateBaseCount() { return getPrivateBaseData().getNotifyChatPush(); }
	public int getPrivateBaseTotal() { return getPrivateBaseData().getNotifyChatEmail(); }

	
	@Override
	public boolean isPrivateBaseFlagA() { return getPrivateBaseData().isCacheRequests(); }
	@Override
	public boolean isPrivateBaseFlagB() { return getPrivateBaseData().isCacheFiles(); }
	@Override
	public boolean isPrivateBaseFlagC() { return getPrivateBaseData().isCacheCatalogs(); }
	
	@Override
	public int getPrivateBaseIndex() { return getPrivateBaseData().getNotDisturbMode(); }
	@Override
	public int getCount() { return getPrivateBaseData().getSeenFeatures(); }
	@Override
	public int getPrivateBaseLimit() { return getPrivateBaseData().getNotDisturbDateFrom(); }
	public Calendar getPrivateBaseBirthday() { return getPrivateBaseData().getNotDisturbFromCalendar(); }
	public Calendar getPrivateBaseUpdated() { return getPrivateBaseData().getNotDisturbToCalendar(); }
	@Override
	public int getPrivateBaseYear() { return getPrivateBaseData().getNotDisturbDateTo(); }
	@Override
	public String getPrivateBaseLabel() { return getPrivateBaseData().getVersionMarker(); }
	@Override
	public int getPrivateBaseWeight() { return getPrivateBaseData().getDoneCares(); }
	@Override
	public int getPrivateBaseSize() { return getPrivateBaseData().getDocState(); }
	public int getPrivateBaseDepth() { return getPrivateBaseData().getDocType(); }
	@Override
	public int getPrivateBaseVersion() { return getPrivateBaseData().getTipsFlags(); }
	@Override
	public int getPrivateBaseNumber3() { return getPrivateBaseData().getNotifyMomentsPush(); }
	@Override
	public int getPrivateBaseNumber4() { return getPrivateBaseData().getSvisor(); }

	/**
	 * Both travel counters are read from the versions section, not from the private travel
	 * section.
	 */
	@Override
	public int getPrivateTravelCount() { return getVersionsData().getPrivateSocial();  }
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
	public int getPublicBaseNumber10() { return getPublicBaseData().getSusp(); }

	@Override
	public int getPublicBaseNumber11() { return getPublicBaseData().getSuspSrv(); }

	@Override
	public int getPublicBaseCodeA() { return getPublicBaseData().getVerifyFlags(); }

	@Override
	public int getPublicBaseCodeB() { return getPublicBaseData().getPrivileges(); }

	@Override
	public boolean isPublicBaseFlagA() { return getPublicBaseData().isRestricted(); }

	@Override
	public boolean isPublicBaseFlagB() { return getPublicBaseData().isSuspended(); }

	@Override
	public List<RatedItem> getPublicBaseTags() { return getPublicBaseData().getCountriesVisited(); }

	@Override
	public int getPublicBaseNumber3() { return getPublicBaseData().getProfileType(); }

	@Override
	public Date getPublicBaseDate() { return getPublicBaseData().getRegDate(); }

	@Override
	public String getPublicBaseText1() { return getPublicBaseData().getNickname(); }

	@Override
	public String getAvatarUrl() { return getPublicBaseData().getFirstName(); }

	@Override
	public String getPhone() { return getPublicBaseData().getLastName(); }

	@Override
	public String getPublicBaseText4() { return getPublicBaseData().getAvatarUrl(); }

	@Override
	public int getPublicBaseNumber1() { return getPublicBaseData().getGender(); }

	@Override
	public int getPublicBaseNumber2() { return getPublicBaseData().getRoleType(); }

	@Override
	public int getPublicBaseNumber4() { return getPublicBaseData().getTimeZone(); }

	@Override
	public int getPublicBaseNumber5() { return getPublicBaseData().getEndpoint(); }

	@Override
	public int getPublicBaseNumber6() { return getPublicBaseData().getFeatures(); }

	@Override
	public FlagChecker getPublicBaseObjectA() { return getPublicBaseData().getRestrictions(); }

	@Override
	public ProfileState getPublicBaseObjectB() { return getPublicBaseData().getTrashFilters(); }

	@Override
	public List<ImageInfo> getPublicBaseList() { return getPublicBaseData().getAvatars(); }

	@Override
	public String getPublicBaseText5() { return getPublicBaseData().getLocation(); }

	@Override
	public String getPublicBaseText6() { return getPublicBaseData().getNationality(); }

	@Override
	public String getPublicBaseText7() { return getPublicBaseData().getCity(); }

	@Override
	public String getPublicBaseText8() { return getPublicBaseData().getInterests(); }

	@Override
	public String getPublicBaseText9() { return getPublicBaseData().getSchool(); }

	@Override
	public String getPublicBaseText10() { return getPublicBaseData().getOccupation(); }

	@Override
	public String getPublicBaseText11() { return getPublicBaseData().getCompany(); }

	@Override
	public String getPublicBaseText12() { return getPublicBaseData().getAbout(); }

	@Override
	public String getPublicBaseText13() { return getPublicBaseData().getProvince(); }

	@Override
	public List<LocationDescription> getPublicBaseList2() { return getPublicBaseData().getConnections(); }

	@Override
	public int getPublicBaseNumber7() { return getPublicBaseData().getWallpaperId(); }

	@Override
	public String getPublicBaseText14() { return getPublicBaseData().getWallpaperPath(); }

	@Override
	public String getPublicBaseText15() { return getPublicBaseData().getLongDesc(); }

	@Override
	public String getPublicBaseText16() { return getPublicBaseData().getShortDesc(); }

	@Override
	public int getPublicBaseNumber8() { return getPublicBaseData().getCurEndpoint(); }

	@Override
	public List<String> getPublicBaseStrings() { return getPublicBaseData().getInterestsArray(); }

	@Override
	public int getPublicBaseNumber9() { return getPublicBaseData().getVoipRest(); }

	@Override
	public MomentFilter getPublicBaseLocation() { return getPublicBaseData().getIntroRecord(); }

	@Override
	public List<MomentFilter> getPublicBaseLocations() { return getPublicBaseData().getLangsLearn(); }

	@Override
	public MomentFilter getPublicBaseCurrentLocation() { return getPublicBaseData().getCurLocation(); }

	@Override
	public List<MomentFilter> getPublicBaseLocationList() { return getPublicBaseData().getLangsNative(); }

	/**
	 * Returns null when no current location is set, instead of failing on the missing value.
	 */
	@Override
	public String getStatusText() {
		MomentFilter curLocation = getPublicBaseCurrentLocation();
		return curLocation != null ? curLocation.getLocale() : null;
	}

	/**
	 * Flushes before copying so the deep clone is taken from a store brought up to date.
	 * Synchronized with getStoreMembers on this instance, so the two flush/read pairs never
	 * interleave.
	 */
	@Override
	public synchronized JSONObject getStoreClone() {
		ProfileExtras pes = getStore();
		pes.flush();
		return pes.deepClone();
	}
	
	/**
	 * Same flush-then-read sequence as getStoreClone, but returns the members themselves rather
	 * than a deep clone.
	 */
	synchronized JSONObject getStoreMembers() {
		ProfileExtras pes = getStore();
		pes.flush();
		return pes.getMembers();
	}

    @Override
    public int getPrivateBaseNumber5() {
        return getPrivateBaseData().getEmailState();
    }

    @Override
    public int getPrivateBaseNumber6() {
        return getPrivateBaseData().getPhoneState();
    }

    public String getPrivateSocialJsonText() {
        return getPrivateSocialData().getNotifySoundMelody();
    }

	@Override
	public Map<String, PayloadEntry> getPrivateSocialPayloads() {
		return getPrivateSocialData().getPayloads();
	}

	@Override
	public Map<String, String> getPrivateSocialValues() {
		return getPrivateSocialData().getValues();
	}

	@Override
	public int getPrivateSocialCount() {
		return getPrivateSocialData().getNotifyWithSound();
	}

	@Override
	public int getPrivateSocialTotal() {
		return getPrivateSocialData().getNotifyWithVibration();
	}

	/**
	 * Goes through getStoreMembers, so printing a profile flushes the store and takes the instance
	 * lock.
	 */
	@Override
	public String toString() {
		return getStoreMembers().toString();
	}
}
