/*
 * Collects profile edits and keeps track of which ones were made. Each setter forwards to one of
 * the inherited sections (private base, public base, private social, public social) or to the
 * extras. The constructor attaches a separate StringSet monitor to each section, and hasChanges
 * reads those sets together with the update request counter. Edits leave by applyTo, which merges
 * four sections into another profile, or by pushTo, which puts this update's sections into that
 * profile's holders. loadFromJson goes the other way: it parses into a temporary instance and
 * copies its sections into this one.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.payloads.PayloadEntry;
import com.zenvitor.android.entities.profile.item.DeepCloneProperty;
import com.zenvitor.android.entities.profile.item.IntegerField;
import com.zenvitor.android.entities.profile.item.IntegerProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.StringSet;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.RatedItem;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ProfileUpdate extends Profile implements ProfileCountable {
	/**
	 * Static descriptors are shared by every instance; the per-instance properties built in the
	 * constructor keep their values in this update's extras.
	 */
	private static final IntegerField updateRequest = new IntegerField("updateRequest", 0);
	private static final PropertyPrototype<AccountProfile> registrationInfo = new PropertyPrototype<AccountProfile>("registrationInfo");
	
	private final IntegerProperty updateRequestProp;
	private final DeepCloneProperty registrationInfoProp;
	
	/**
	 * Monitor sets by section: sDirty is the private base, rDirty the public base, tDirty the
	 * private social, uDirty the public social and lDirty the extras. The letters don't follow
	 * section order, so check the constructor before reading one.
	 */
	private final StringSet rDirty = new StringSet(), sDirty = new StringSet(), tDirty = new StringSet(), uDirty = new StringSet(), lDirty = new StringSet();
	
	ProfileUpdate(JSONObject jsonObject) {
		super(jsonObject);
		
		getPrivateBase().setMonitor(sDirty);
		getPublicBase().setMonitor(rDirty);
		getPrivateSocial().setMonitor(tDirty);
		getPublicSocial().setMonitor(uDirty);
		
		ProfileExtras extras = getExtras();
		extras.setMonitor(lDirty);
		updateRequestProp = new IntegerProperty(updateRequest, extras);
		registrationInfoProp = new DeepCloneProperty(registrationInfo, extras);
	}
	
	/**
	 * Merges only the four base and social sections into the target; its additional base and
	 * extras are left as they were.
	 */
	void applyTo(Profile profile) {
		profile.getPrivateBase().applyFrom(getPrivateBase());
		profile.getPublicBase().applyFrom(getPublicBase());
		profile.getPrivateSocial().applyFrom(getPrivateSocial());
		profile.getPublicSocial().applyFrom(getPublicSocial());
	}

	/**
	 * Unlike applyTo, this replaces the destination's holders outright and also covers the
	 * additional base section.
	 */
	void pushTo(Profile profile) {
		profile.getPrivateBaseHolder().set(getPrivateBase());
		profile.getPublicBaseHolder().set(getPublicBase());
		profile.getPrivateSocialHolder().set(getPrivateSocial());
		profile.getPublicSocialHolder().set(getPublicSocial());
		profile.getAdditionalBaseHolder().set(getAdditionalBase());
	}
	
	/**
	 * A nonzero update request counts as a change even when no monitor holds a key; for example,
	 * all five sets empty with updateRequest 1 gives true.
	 */
	public boolean hasChanges() {
		return !sDirty.isEmpty() || !rDirty.isEmpty() || !tDirty.isEmpty()||
				!uDirty.isEmpty() || !lDirty.isEmpty() || updateRequestProp.get() != 0;
	}
	
	/**
	 * A null or empty string does nothing. If the JSON can't be parsed, the error is logged and
	 * loadFromJson is never reached, so this update stays as it was.
	 */
	public void loadFromJsonString(String json) {
		if (!StringHelper.isEmpty((CharSequence) json)) {
			try {
				loadFromJson(new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
	}
	
	public void loadFromJson(JSONObject jsonObject) {
		// Of the extras, only updateRequest and registrationInfo are taken over, and the
		// additional base is not copied.
		ProfileUpdate update = new ProfileUpdate(jsonObject);
		updateRequestProp.set(update.updateRequestProp.get());
		registrationInfoProp.set(update.registrationInfoProp.get());
		getPrivateBase().copyFrom(update.getPrivateBase());
		getPublicBase().copyFrom(update.getPublicBase());
		getPrivateSocial().copyFrom(update.getPrivateSocial());
		getPublicSocial().copyFrom(update.getPublicSocial());
	}
	
	public String toJsonString() {
		return toJsonObject().toString();
	}
	
	public String getCurrentProfile() {
		return toJsonString();
	}
	
	JSONObject toJsonObject() {
		// A fresh instance built from an empty object is the target, so the output holds only what
		// applyTo and the extras merge put into it.
		ProfileUpdate profile = new ProfileUpdate(new JSONObject());		
		applyTo(profile);
		profile.getExtras().applyFrom(getExtras());
		return profile.buildJson();
	}
	
	// Only the keys changed in the private base section are reported.
	Set<String> getChangedKeys() {
		// The result is a new HashSet, so callers can change it without affecting sDirty.
		Set<String>  changedKeys = new HashSet<>();
		changedKeys.addAll(sDirty.copyValues());
		return changedKeys;
	}
	
	/**
	 * setRetryLimit, setTypeMask and setUpdateFlags write this same regFields value, so whichever
	 * of these four runs last wins.
	 */
	public void setRegFields(int value) {
		getPrivateBase().setRegFields(value);
	}
	
	public void setAppLanguage(String value) {
		getPrivateBase().setAppLang(value);
	}
	
	public void setAppLanguageType(int value) {
		getPrivateBase().setAppLangIsDef(value);
	}
	
	public void setAdminChannel(int value) {
		getPrivateBase().setAdmin(value);
	}
	
	public void setRequests(int value) {
		getPrivateBase().setCacheRequests(value);
	}
	
	public void setFiles(int value) {
		getPrivateBase().setCacheFiles(value);
	}
	
	public void setGlobalRequests(int value) {
		getPrivateBase().setCacheCatalogs(value);
	}
	
	public void setPush(int value) {
		getPrivateBase().setNotifyChatPush(value);
	}
	
	public void setPeriodicEmail(int value) {
		getPrivateBase().setNotifyChatEmail(value);
	}
	
	public void setUsefulTips(int value) {
		getPrivateBase().setNotifyEmailTips(value);
	}
	
	public void setNewsAndUpdates(int value) {
		getPrivateBase().setNotifyEmailNews(value);
	}
	
	/**
	 * Only the mode flag is set here; the hour range goes through setDndFromHour and setDndToHour.
	 */
	public void setDndEnabled(int value) {
		getPrivateBase().setNotDisturbMode(value);
	}
	
	/**
	 * setFlags writes the same seenFeatures value, and getFlags reads it back with bit 256
	 * replaced.
	 */
	public void setSyncFlags(int value) {
		getPrivateBase().setSeenFeatures(value);
	}
	
	public void setTooltipFlags(int value) {
		getPrivateBase().setTipsFlags(value);
	}
	
	public void setTooltipExtras(int value) {
		getPrivateBase().setDoneCares(value);
	}
	
	/**
	 * Writes the client-side susp value that isGroup checks together with the server flag.
	 */
	public void setSusp(int value) {
		getPublicBase().setSusp(value);
	}
	
	public void setPayloads(Map<String, PayloadEntry> map) {
		getPrivateSocial().setPayloads(map);
	}
	
	public void setTranslations(Map<String, String> map) {
		getPrivateSocial().setVocabBindings(map);
	}
	
	public void setMomentPush(int value) {
		getPrivateBase().setNotifyMomentsPush(value);
	}
	
	public void setStage(int value) {
		getPrivateBase().setRegState(value);
	}
	
	public void setSoundMelody(String value) {
		getPrivateSocial().setNotifySoundMelody(value);
	}
	
	public void setSoundState(int value) {
		getPrivateSocial().setNotifyWithSound(value);
	}
	
	public void setVibrationState(int value) {
		getPrivateSocial().setNotifyWithVibration(value);
	}
	
	public void setFirstName(String firstName) {
		getPublicBase().setFirstName(firstName);
	}
	
	public void setAvatarUrl(String avatarUrl) {
		getPublicBase().setAvatarUrl(avatarUrl);
	}
	
	public void setBirthday(String birthday) {
		getPublicBase().setBirthday(birthday);
	}
	
	public void setGender(int value) {
		getPublicBase().setGender(value);
	}
	
	public void setTimeZone(int value) {
		getPublicBase().setTimeZone(value);
	}
	
	public void setFeatures(int value) {
		getPublicBase().setFeatures(value);
	}
	
	public void setTrashFilters(ProfileStatus status) {
		getPublicBase().setTrashFilters(status);
	}
	
	public void setTrashSettings(ProfileStatus status) {
		// Same effect as setTrashFilters.
		setTrashFilters(status);
	}

	public void setAvatars(List<ImageInfo> value) {
		getPublicBase().setAvatars(value);
	}	
	
	public void setLocation(String value) {
		getPublicBase().setLocation(value);
	}
	
	public void setNationality(String value) {
		getPublicBase().setNationality(value);
	}
	
	public void setCity(String value) {
		getPublicBase().setCity(value);
	}
	
	public void setInterests(String value) {
		getPublicBase().setInterests(value);
	}
	
	public void setSchool(String value) {
		getPublicBase().setSchool(value);
	}
	
	public void setOccupation(String value) {
		getPublicBase().setOccupation(value);
	}
	
	public void setCompany(String value) {
		getPublicBase().setCompany(value);
	}
	
	public void setAbout(String value) {
		getPublicBase().setAbout(value);
	}
	
	public void setProvince(String value) {
		getPublicBase().setProvince(value);
	}
	
	public void setConnections(List<LocationDescription> connections) {
		getPublicBase().setConnections(connections);
	}
	
	public void setWallpaperId(int wallpaperId) {
		// Boxed because the public base setter takes an Integer.
		getPublicBase().setWallpaperId(Integer.valueOf(wallpaperId));
	}
	
	public void setWallpaperPath(String wallpaperPath) {
		getPublicBase().setWallpaperPath(wallpaperPath);
	}
	
	/**
	 * Without an avatar URL the settings header shows the default picture.
	 */
	public boolean useDefaultAvatar() {
		return StringHelper.isEmpty((CharSequence) getAvatarUrl());
	}

	/**
	 * A suspended profile shows the group avatar, as the profile lists draw it: susp or suspSrv
	 * set.
	 */
	public boolean isGroup() {
		// For example, susp 0 with a server flag of 2 still returns true, and both zero returns
		// false.
		return getSusp() != 0 || isSuspended();
	}

	public void setInvisibleMode(int value) {
		getPublicBase().setInvisibleMode(value);
	}
	
	public void setInterestsArray(List<String> value) {
		getPublicBase().setInterestsArray(value);
	}
	
	public void setVoipRest(int value) {
		getPublicBase().setVoipRest(value);
	}
	
	public void setLangsTransl(MomentFilter value) {
		getPublicBase().setLangsTransl(value);
	}
	
	public void setLangsLearn(List<MomentFilter> value) {
		getPublicBase().setLangsLearn(value);
	}

	public void setLangsPb(MomentFilter value) {
		getPublicBase().setLangsPb(value);
	}
	
	public void setLangsNative(List<MomentFilter> value) {
		getPublicBase().setLangsNative(value);
	}
	
	public void setCountriesVisited(List<RatedItem> value) {
		getPublicBase().setCountriesVisited(value);
	}
	
	/**
	 * Only passChanged in the private base is reset to 0; the public base privileges value is
	 * untouched.
	 */
	public void clearPrivileges() {
		getPrivateBase().setPassChanged(0);
	}
	
	// Decrements the admin review counter, never below zero.
	public void removeLastFilter() {
		// For example, a counter of 3 becomes 2, while a counter of 0 gives -1 and the write is
		// skipped.
		int filtersRemovers = getPrivateBase().getReviewedByAdmin() - 1;
		if (filtersRemovers >= 0) {
			getPrivateBase().setReviewedByAdmin(filtersRemovers);
		}
	}
	
	/**
	 * A null or empty value leaves the stored email unchanged.
	 */
	void setPrivateField(String value) {
		if (!StringHelper.isEmpty((CharSequence) value))
			getPrivateBase().setEmail(value);
	}
	
	/**
	 * Kept in the extras; any nonzero value alone makes hasChanges return true.
	 */
	public void setUpdateRequest(int value) {
		updateRequestProp.set(value);
	}
	
	/**
	 * Kept in the extras and carried over by loadFromJson.
	 */
	public void setRegistrationInfo(AccountProfile accountProfile) {
		registrationInfoProp.set(accountProfile);
	}
	
	public void setDocumentStatus(int slotId) {
		getPrivateBase().setDocState(slotId);
	}
	
	public void setVerifiedDocType(int slotId) {
		getPrivateBase().setDocType(slotId);
	}
	
	public void setSuspectedFlag(int value) {
		getPrivateBase().setSvisor(value);
	}
	
	public void setRetryLimit(int value) {
		setRegFields(value);
	}
	
	public void setTypeMask(int value) {
		setRegFields(value);
	}
	
	public void setUpdateFlags(int value) {
		setRegFields(value);
	}
	
	/**
	 * Writes svisor through setSuspectedFlag, the same value setSuspectedFlag sets.
	 */
	public void setLevel(int value) {
		setSuspectedFlag(value);
	}
	
	/**
	 * setLanguage and setDeviceType are aliases for the appLang and appLangIsDef setters.
	 */
	public void setLanguage(String value) {
		setAppLanguage(value);
	}
	
	public void setDeviceType(int value) {
		setAppLanguageType(value);
	}
	
	public void setDndFromHour(Integer value) {
		getPrivateBase().setNotDisturbDateFrom(value);
	}
	
	public void setDndToHour(Integer value) {
		getPrivateBase().setNotDisturbDateTo(value);
	}
	
	/**
	 * The settings pages' "seen" marks, which the badges count (ProfileFlags reads getCount),
	 * except bit 256, which User settings reads as the saved invisible mode.
	 */
	@Override
	public int getFlags() {
		// Because & binds tighter than |, this is (syncFlags & ~256) | bit. For example, syncFlags
		// 769 (512+256+1) gives 513 with invisibleMode 0, and 769 again with invisibleMode 2.
		return getSyncFlags() & ~256 | (getInvisibleMode() > 0 ? 256 : 0);
	}

	public void setFlags(int value) {
		setSyncFlags(value);
	}
	
	public void setNotifyVoip(int value) {
		setVoipRest(value);
	}
	
	/**
	 * Writes the public base apps value.
	 */
	public void setAppVersion(int value) {
		getPublicBase().setApps(value);
	}
	
	/**
	 * Writes the time zone value, so it overwrites anything setTimeZone stored.
	 */
	public void setVersionCode(int value) {
		setTimeZone(value);
	}
	
	public void setPhotoUrl(String value) {
		setAvatarUrl(value);
	}
	
	public void setAvatar(String value) {
		setAvatarUrl(value);
	}
	
	public void setBirthDate(String value) {
		setBirthday(value);
	}
	
	public void setStateOfProvince(String value) {
		setProvince(value);
	}
	
	public void setDisplayName(String value) {
		setFirstName(value);
	}
	
	/**
	 * Stores the value in the public base lastName.
	 */
	public void setPhone(String value) {
		getPublicBase().setLastName(value);
	}
	
	/**
	 * setLearnLanguages, setLocations and setPublicBaseLocations all replace the whole langsLearn
	 * list.
	 */
	public void setLearnLanguages(List<MomentFilter> value) {
		setLangsLearn(value);
	}
	
	/**
	 * setLocationList, setPublicBaseLocationList and setSpeakLanguages all replace the whole
	 * langsNative list.
	 */
	public void setLocationList(List<MomentFilter> value) {
		setLangsNative(value);
	}
	
	public void setPublicBaseLocationList(List<MomentFilter> value) {
		setLangsNative(value);
	}
	
	public void setSpeakLanguages(List<MomentFilter> value) {
		setLangsNative(value);
	}
	
	public void setLocations(List<MomentFilter> value) {
		setLangsLearn(value);
	}
	
	public void setPublicBaseLocations(List<MomentFilter> value) {
		setLangsLearn(value);
	}
	
	/**
	 * This and the next two setters store a one-element langsPb list.
	 */
	public void setPhrasebookFilter(MomentFilter value) {
		setLangsPb(value);
	}
	
	public void setMomentFilter(MomentFilter value) {
		setLangsPb(value);
	}
	
	public void setPublicBaseLocation(MomentFilter value) {
		setLangsPb(value);
	}
	
	/**
	 * This and the next four setters all store a one-element langsTransl list, so the last call
	 * wins.
	 */
	public void setTranslationFilter(MomentFilter value) {
		setLangsTransl(value);
	}
	
	public void setCurrentLocation(MomentFilter value) {
		setLangsTransl(value);
	}
	
	public void setPublicBaseCurrentLocation(MomentFilter value) {
		setLangsTransl(value);
	}
	
	public void setFilter(MomentFilter value) {
		setLangsTransl(value);
	}
	
	public void setNativeLanguage(MomentFilter value) {
		setLangsTransl(value);
	}
	
	/**
	 * setPhotoList and setPublicBaseList replace the avatar list; setPendingItems below replaces
	 * countriesVisited.
	 */
	public void setPhotoList(List<ImageInfo> value) {
		setAvatars(value);
	}
	
	public void setPublicBaseList(List<ImageInfo> value) {
		setAvatars(value);
	}
	
	public void setPendingItems(List<RatedItem> value) {
		setCountriesVisited(value);
	}
	
	// Builds an update from a copy of the source's data and pushes its sections into the destination.
	public static void mergeInto(Profile source, Profile destination) {
		// The destination's five section holders, additional base included, end up with the
		// update's sections.
		new ProfileUpdate(source.getStoreClone()).pushTo(destination);
	}
}
