/*
 * Holds the public part of a user profile as typed properties over the JSON object handed to
 * ProfileBase. Each value has a static descriptor naming its JSON key, shared by every instance,
 * and a per-instance property that pairs the descriptor with this profile, built by wrapField or a
 * dedicated property class. The getters and setters read and write only through these properties.
 * Instances come only from fromJson, since both constructors are private. ProfileUpdate reaches
 * the setters through getPublicBase() and attaches its own monitor to the instance.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.ImageInfoListProperty;
import com.zenvitor.android.entities.profile.item.IntegerField;
import com.zenvitor.android.entities.profile.item.IntegerProperty;
import com.zenvitor.android.entities.profile.item.LocationDescriptionListProperty;
import com.zenvitor.android.entities.profile.item.MomentFilterListField;
import com.zenvitor.android.entities.profile.item.MomentFilterListProperty;
import com.zenvitor.android.entities.profile.item.ProfileFlagsProperty;
import com.zenvitor.android.entities.profile.item.ProfileLocationProperty;
import com.zenvitor.android.entities.profile.item.ProfileStatusProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.RatedItemListField;
import com.zenvitor.android.entities.profile.item.RatedItemListProperty;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringListField;
import com.zenvitor.android.entities.profile.item.StringListProperty;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.RatedItem;
import com.zenvitor.chat.data.ChatTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PublicBaseProfile extends ProfileBase {
	/**
	 * The strP, intP, langP, strListP and counP helpers create these descriptors; a second
	 * argument, where given, is passed along with the key.
	 */
	private static final StringField userId = strP("userID");
	private static final StringField regDate = strP("regDate");
	private static final StringField nickname = strP("nickname");
	private static final StringField firstName = strP("firstName");
	private static final StringField lastName = strP("lastName");
	private static final StringField avatarUrl = strP("avatarUrl");
	private static final PropertyPrototype<List<ImageInfo>> avatars = new PropertyPrototype<List<ImageInfo>>("avatars", Collections.<ImageInfo>emptyList());
	private static final StringField birthday = strP("birthday");
	private static final IntegerField	gender= intP("gender", 0);
	private static final IntegerField	roleType = intP("roleType");
	private static final IntegerField	profileType = intP("profileType", 4);
	private static final IntegerField	timeZone = intP("timeZone");
	private static final IntegerField	endpoint = intP("endpoint", 0);
	private static final IntegerField	features = intP("features", 0);
	private static final PropertyPrototype<ProfileFlags> restrictions = new PropertyPrototype<ProfileFlags>("restrictions", ProfileFlags.createDefault());
	private static final PropertyPrototype<ProfileStatus> trashFilters = new PropertyPrototype<ProfileStatus>("trashFilters", new ProfileStatus());

	private static final MomentFilterListField langsNative = langP("langsNative", Collections.<MomentFilter>emptyList());
	private static final MomentFilterListField langsLearn = langP("langsLearn", Collections.<MomentFilter>emptyList());
	private static final MomentFilterListField langsPb = langP("langsPB", Collections.<MomentFilter>emptyList());
	private static final MomentFilterListField langsTransl = langP("langsTransl", Collections.<MomentFilter>emptyList());	
	private static final StringField location = strP("location");
	private static final StringField nationality = strP("nationality");
	private static final StringField city = strP("city");
	private static final StringField interests = strP("interests");
	private static final StringField school = strP("school");
	private static final StringField occupation = strP("occupation");
	private static final StringField company = strP("company");
	private static final StringField about = strP("about");
	private static final StringField province = strP("province");	
	private static final PropertyPrototype<List<LocationDescription>> connections = new PropertyPrototype<List<LocationDescription>>("connections", Collections.<LocationDescription>emptyList());
	private static final IntegerField	wallpaperId = intP("wallpaperId");
	private static final StringField wallpaperPath = strP("wallpaperPath");
	private static final StringField shortDesc = strP("shortDesc");
	private static final StringField longDesc = strP("longDesc");
	private static final IntegerField	apps = intP("apps");
	private static final IntegerField curEndpoint = intP("curEndpoint");
	private static final StringListField	interestsArray = strListP("interestsArray", Collections.<String>emptyList());
	private static final StringListField	introRecords = strListP("introRecords", Collections.<String>emptyList());
	private static final IntegerField	invisibleMode = intP("invisibleMode");
	private static final IntegerField	voipRest = intP("voipRest");
	private static final IntegerField	susp = intP("susp", 0);
	private static final IntegerField	suspSrv = intP("suspSrv", 0);
	private static final IntegerField	purpose = intP("purpose");
	private static final IntegerField	verifyFlags = intP("verifyFlags");
	private static final PropertyPrototype<ProfileLocation> curLocation = new PropertyPrototype<ProfileLocation>("curLocation", new ProfileLocation());
	private static final IntegerField	privileges = intP("privileges");
	private static final RatedItemListField countriesVisited = counP("countriesVisited", Collections.<RatedItem>emptyList());
	
	/**
	 * Builds from an empty JSON object; fromJson uses it as the fallback result.
	 */
	private PublicBaseProfile() {
		this(new JSONObject());
	}
	
	private PublicBaseProfile(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	/**
	 * Never returns null. A null or empty string, or JSON that fails to parse, yields an empty
	 * profile, and a parse failure is logged first.
	 */
	public static PublicBaseProfile fromJson(final String json) {
		if (!StringHelper.isEmpty((CharSequence) json)) {
			try {
				return new PublicBaseProfile(new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return new PublicBaseProfile();
	}
	
	/**
	 * Instance initializers like this one run in text order after super(jsonObject) has returned,
	 * so every property is created after the base has its JSON. They refer only to static
	 * descriptors and this, never to each other.
	 */
	private StringProperty userIdProp = wrapField(userId);
	public String getUserId() {
		return userIdProp.get();
	}

	/**
	 * Parsed once and then cached. A ParseException caches Date(0), the epoch, so an unparseable
	 * value is not parsed again on later calls.
	 */
	private Date cachedRegDate;
	private StringProperty regDateProp = wrapField(regDate);
	public Date getRegDate() {
		if (cachedRegDate == null) {
			try {
				cachedRegDate = ChatTime.parseDateTime(regDateProp.get());
			} catch (ParseException e) {
				cachedRegDate = new Date(0);
			}
		}
		return cachedRegDate;
	}

	private StringProperty nicknameProp = wrapField(nickname);
	public String getNickname() {
		return nicknameProp.get();
	}
	
	/**
	 * Written by ProfileUpdate.setFirstName and by its alias setDisplayName.
	 */
	private StringProperty firstNameProp = wrapField(firstName);
	public String getFirstName() {
		return firstNameProp.get();
	}
	public void setFirstName(String firstName) {
		firstNameProp.set(firstName);
	}

	private StringProperty lastNameProp = wrapField(lastName);
	public String getLastName() {
		return lastNameProp.get();
	}
	/**
	 * ProfileUpdate.setPhone writes this lastName value.
	 */
	public void setLastName(String value) {
		lastNameProp.set(value);
	}

	/**
	 * Avatars use a dedicated list property built with this, not wrapField.
	 */
	private ImageInfoListProperty avatarsProp = new ImageInfoListProperty(avatars, this);
	public void setAvatars(List<ImageInfo> value) {
		avatarsProp.set(value);
	}
	
	private StringProperty avatarUrlProp = wrapField(avatarUrl);
	public String getAvatarUrl() {
		return avatarUrlProp.get();
	}
	/**
	 * ProfileUpdate.useDefaultAvatar checks only whether this value is empty.
	 */
	public void setAvatarUrl(String value) {
		avatarUrlProp.set(value);
	}
	
	private IntegerProperty genderProp = wrapField(gender);
	public int getGender() {
		return genderProp.get();
	}
	public void setGender(int value) {
		genderProp.set(value);
	}
	
	private IntegerProperty roleTypeProp = wrapField(roleType);
	public int getRoleType() {
		return roleTypeProp.get();
	}
	
	private IntegerProperty	profileTypeProp = wrapField(profileType);
	public int getProfileType() {
		return profileTypeProp.get();
	}
	/**
	 * Declared ahead of timeZoneProp, which is allowed because method bodies run only after field
	 * initialization. ProfileUpdate.setVersionCode also writes this value.
	 */
	public void setTimeZone(int value) {
		timeZoneProp.set(value);
	}
	
	private IntegerProperty	timeZoneProp = wrapField(timeZone);
	public int getTimeZone() {
		return timeZoneProp.get();
	}
	
	private IntegerProperty	endpointProp = wrapField(endpoint);
	public int getEndpoint() {
		return endpointProp.get();
	}
	
	private IntegerProperty	featuresProp = wrapField(features);
	public int getFeatures() {
		return featuresProp.get();
	}
	
	public void setFeatures(int value) {
		featuresProp.set(value);
	}
	
	/**
	 * isRestricted tests a bit of the flags this property returns.
	 */
	private ProfileFlagsProperty	restrictionsProp = new ProfileFlagsProperty(restrictions, this);
	public ProfileFlags getRestrictions() {
		return restrictionsProp.get();
	}
	
	private ProfileStatusProperty trashFiltersProp = new ProfileStatusProperty(trashFilters, this);
	public ProfileStatus getTrashFilters() {
		return trashFiltersProp.get();
	}
	public void setTrashFilters(ProfileStatus value) {
		trashFiltersProp.set(value);
	}

	/**
	 * langsNative and langsLearn are exposed as whole lists, while langsPb and langsTransl are set
	 * and read as a single filter kept in a list.
	 */
	private MomentFilterListProperty langsNativeProp = wrapField(langsNative);
	private MomentFilterListProperty langsLearnProp = wrapField(langsLearn);
	private MomentFilterListProperty langsPbProp = wrapField(langsPb);
	private MomentFilterListProperty langsTranslProp = wrapField(langsTransl);
	
	/**
	 * The single value is wrapped by the inherited toArgsList. getLangsPb returns only element 0,
	 * so any further entries loaded from JSON are not visible through this pair.
	 */
	public void setLangsPb(MomentFilter value) {
		langsPbProp.set(toArgsList(value));
	}
	
	/**
	 * Stored like setLangsPb; getLangsTransl reads back only the first entry.
	 */
	public void setLangsTransl(MomentFilter value) {
		langsTranslProp.set(toArgsList(value));
	}
	
	private StringProperty birthdayProp = wrapField(birthday);
	public String getBirthday() {
		return birthdayProp.get();
	}
	
	public void setBirthday(String value) {
		birthdayProp.set(value);
	}
	
	public List<ImageInfo> getAvatars() {
		return avatarsProp.get();
	}
	
	private StringProperty locationProp = wrapField(location);
	public String getLocation() {
		return locationProp.get();
	}
	
	public void setLocation(String location) {
		locationProp.set(location);
	}
	
	private StringProperty nationalityProp = wrapField(nationality);
	public String getNationality() {
		return nationalityProp.get();
	}
	
	public void setNationality(String nationality) {
		nationalityProp.set(nationality);
	}
	
	private StringProperty cityProp = wrapField(city);
	public String getCity() {
		return cityProp.get();
	}
	
	public void setCity(String city) {
		cityProp.set(city);
	}
	
	private StringProperty interestsProp = wrapField(interests);
	public String getInterests() {
		return interestsProp.get();
	}
	
	public void setInterests(String interests) {
		interestsProp.set(interests);
	}
	
	private StringProperty schoolProp = wrapField(school);
	public String getSchool() {
		return schoolProp.get();
	}
	
	public void setSchool(String school) {
		schoolProp.set(school);
	}
	
	private StringProperty occupationProp = wrapField(occupation);
	public String getOccupation() {
		return occupationProp.get();
	}
	
	public void setOccupation(String occupation) {
		occupationProp.set(occupation);
	}
	
	private StringProperty companyProp = wrapField(company);
	public String getCompany() {
		return companyProp.get();
	}
	
	public void setCompany(String company) {
		companyProp.set(company);
	}
	
	private StringProperty aboutProp = wrapField(about);
	public String getAbout() {
		return aboutProp.get();
	}
	
	public void setAbout(String about) {
		aboutProp.set(about);
	}
	
	private StringProperty provinceProp = wrapField(province);
	public String getProvince() {
		return provinceProp.get();
	}
	
	public void setProvince(String value) {
		provinceProp.set(value);
	}	
	
	private LocationDescriptionListProperty connectionsProp = new LocationDescriptionListProperty(connections, this);
	public List<LocationDescription> getConnections() {
		return connectionsProp.get();
	}
	
	/**
	 * The connection list uses its own property class constructed with this.
	 */
	public void setConnections(List<LocationDescription> value) {
		connectionsProp.set(value);
	}
	
	private IntegerProperty wallpaperIdProp = wrapField(wallpaperId);
	/**
	 * Returns an Integer, boxed from the property value.
	 */
	public Integer getWallpaperId() {
		return wallpaperIdProp.get();
	}
	
	public void setWallpaperId(Integer value) {
		wallpaperIdProp.set(value);
	}
	
	private StringProperty wallpaperPathProp = wrapField(wallpaperPath);
	public String getWallpaperPath() {
		return wallpaperPathProp.get();
	}
	
	public void setWallpaperPath(String value) {
		wallpaperPathProp.set(value);
	}
	
	/**
	 * Each description getter reads the property of its own name, even though the declarations
	 * alternate with the getters.
	 */
	private StringProperty shortDescProp = wrapField(shortDesc);
	public String getLongDesc() {
		return longDescProp.get();
	}
	
	private StringProperty longDescProp = wrapField(longDesc);
	public String getShortDesc() {
		return shortDescProp.get();
	}
	
	/**
	 * Written by setApps, which ProfileUpdate.setAppVersion calls.
	 */
	private IntegerProperty appsProp = wrapField(apps);
	
	private IntegerProperty	curEndpointProp = wrapField(curEndpoint);
	public int getCurEndpoint() {
		return curEndpointProp.get();
	}
	
	private IntegerProperty invisibleModeProp = wrapField(invisibleMode);
	/**
	 * ProfileUpdate.getFlags turns any value above 0 into bit 256.
	 */
	public void setInvisibleMode(int value) {
		invisibleModeProp.set(value);
	}

	private StringListProperty interestsArrayProp = wrapField(interestsArray);	
	public List<String> getInterestsArray() {
		return interestsArrayProp.get();
	}
	
	public void setInterestsArray(List<String> value) {
		// Stores a fresh ArrayList, so later edits to the caller's list don't reach the profile; a
		// null list throws NullPointerException here.
		interestsArrayProp.set(new ArrayList<String>(value));
	}
	
	/**
	 * Intro records and purpose can only be read through this class.
	 */
	private StringListProperty introRecordsProp = wrapField(introRecords);
	
	private IntegerProperty	voipRestProp = wrapField(voipRest);
	public int getVoipRest() {
		return voipRestProp.get();
	}
	
	public void setVoipRest(int value) {
		voipRestProp.set(value);
	}
	
	private IntegerProperty purposeProp = wrapField(purpose);
	/**
	 * susp can be set from the client, while suspSrv has only a getter. isSuspended looks only at
	 * suspSrv, and ProfileUpdate.isGroup checks both.
	 */
	private IntegerProperty suspProp = wrapField(susp);
	private IntegerProperty suspSrvProp = wrapField(suspSrv);	
	
	private RatedItemListProperty countriesVisitedProp = wrapField(countriesVisited);
	private IntegerProperty verifyFlagsProp = wrapField(verifyFlags);
	private ProfileLocationProperty curLocationProp = new ProfileLocationProperty(curLocation, this);
	private IntegerProperty privilegesProp = wrapField(privileges);
	
	public int getPrivileges() {
		return privilegesProp.get();
	}
	
	public void setPrivileges(int value) {
		privilegesProp.set(value);
	}
	
	public int getPurpose() {
		return purposeProp.get();
	}
	
	public int getInvisibleMode() {
		return invisibleModeProp.get();
	}
	
	public int getApps() {
		return appsProp.get();
	}
	
	public void setApps(int value) {
		appsProp.set(value);
	}
	
	public List<String> getIntroRecords() {
		return introRecordsProp.get();
	}
	
	public ProfileLocation getCurLocation() {
		return curLocationProp.get();
	}
	
	/**
	 * The fully qualified return type is the same MomentFilter class as the import.
	 */
	public com.zenvitor.android.help_classes.MomentFilter getLangsTransl() {
		return firstItem(langsTranslProp.get());
	}
	
	public List<MomentFilter> getLangsLearn() {
		return langsLearnProp.get();
	}
	
	/**
	 * langsLearn and langsNative keep the whole list, unlike the single-filter setters.
	 */
	public void setLangsLearn(List<MomentFilter> value) {
		langsLearnProp.set(value);
	}
	
	public MomentFilter getLangsPb() {
		return firstItem(langsPbProp.get());
	}
	
	public List<MomentFilter> getLangsNative() {
		return langsNativeProp.get();
	}
	
	public void setLangsNative(List<MomentFilter> value) {
		langsNativeProp.set(value);
	}
	
	/**
	 * Returns null for a null or empty list, so getLangsPb and getLangsTransl can return null.
	 */
	private MomentFilter firstItem(List<MomentFilter> list) {
		return list != null && !list.isEmpty() ? list.get(0) : null;
	}
	
	public int getSusp() {
		return suspProp.get();
	}
	
	public void setSusp(int value) {
		suspProp.set(value);
	}
	
	public int getSuspSrv() {
		return suspSrvProp.get();
	}

	public int getVerifyFlags() {
		return verifyFlagsProp.get();
	}
	
	// Checks bit 1024 of the restrictions flags.
	public boolean isRestricted() {
		return getRestrictions().check(1024);
	}
	
	/**
	 * A nonzero suspSrv alone counts; the susp value is ignored here.
	 */
	public boolean isSuspended() {
		return suspSrvProp.get() != 0;
	}

	public List<RatedItem> getCountriesVisited() {
		return countriesVisitedProp.get();
	}
	
	/**
	 * Replaces the whole countriesVisited list, which ProfileUpdate.setPendingItems also writes.
	 */
	public void setCountriesVisited(List<RatedItem> list) {
		countriesVisitedProp.set(list);
	}
	
}
