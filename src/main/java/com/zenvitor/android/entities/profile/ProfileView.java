/*
 * Declares read-only getters for a profile's identity, dates, places, languages, images,
 * descriptions and flag words, on top of ProfileEntity, ProfileAccessor and ChatMember.
 * ProfileDetails extends it, so every method here must also be implemented there. Many values are
 * offered under several names with different types, such as getTimeZone as a String beside
 * getTimeOffset and getTimeOffsetSeconds as ints, or getImageList, getImageInfos and getPlaces as
 * the same element type. Nothing here ties such members together.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.RatedItem;
import com.zenvitor.chat.service.ChatMember;

import java.util.Date;
import java.util.List;

public interface ProfileView extends ProfileEntity, ProfileAccessor, ChatMember {
	@Override
	public String getUserId();
	public Date getRegDate();
	public String getTimeZone();
	@Override
	public String getFirstName();
	@Override
	public String getAvatarUrl();
	@Override
	public String getBirthday();
	@Override
	public int getGender();
	public int getTravelCount();
	public int getHostCount();
	public int getAuthFlag();
	public int getVerifyFlags();
	public com.zenvitor.android.servers.central.UserStatus getServerStatus();
	public int getLangsLearnCount();
	public int getLangsNativeCount();
	public int getInterestCount();
	@Override
	public int getPrivileges();
	public boolean isRestricted();
	public boolean isSuspended();
	public List<RatedItem> getPrivilegesList();
    public int getFeatures();
    /**
     * getSortFilter, getFlagChecker and getRestrictions each return a FlagChecker, which callers
     * query by position through check, isSet or hasFlag.
     */
    public FlagChecker getSortFilter();
    public ProfileState getProfileState();
    public List<ImageInfo> getImageList();
    public String getSchool();
    @Override
    public String getNationality();
    public String getCity();
    public String getProvince();
    public String getAddress();
    public String getOccupation();
    public String getCompany();
    public String getAbout();
    public String getWallpaperPath();
    public List<LocationDescription> getLocationList();
    public int getWallpaperId();
    public String getInterests();
    public String getLongDesc();
    public String getShortDesc();
    public int getPurposeId();
    public List<String> getLanguageList();
    public int getGenderId();
    /**
     * The single-filter getters (getMomentFilter, getActiveMomentFilter, getFilter,
     * getLanguageFilter, getMainLanguage, getStoredFilter) sit beside list getters with similar
     * names, such as getMomentFilters, getMomentFilterList, getFilters and getLanguages.
     */
    public MomentFilter getMomentFilter();
    public List<MomentFilter> getMomentFilters();
    public MomentFilter getActiveMomentFilter();
    public List<MomentFilter> getMomentFilterList();
    public int getStatus();
    public int getAccountType();
    public String getAvatar();
    public int getAvatarId();
    public String getAvatarPath();
    public int getBackgroundId();
    public String getBackgroundUrl();
    public String getBirthDate();
    public List<LocationDescription> getConnectionIds();
    public String getCountry();
    public String getCountryCode();
    public String getCoverId();
    public Date getCreatedDate();
    public String getDescription();
    public String getEducation();
    public String getFallbackTextJson();
    public List<String> getFavoriteKeys();
    public MomentFilter getFilter();
    public List<MomentFilter> getFilters();
    public FlagChecker getFlagChecker();
    public List<MomentFilter> getFluentLanguages();
    public String getFurtherInfo();
    public int getGenderCode();
    public String getGuid();
    public List<ImageInfo> getImageInfos();
    public List<String> getInterestCodes();
    public List<String> getInterestIds();
    public String getJob();
    public Date getJoinDate();
    public String getKey();
    public MomentFilter getLanguageFilter();
    public List<MomentFilter> getLanguages();
    public List<MomentFilter> getLearningLanguages();
    public String getLocalizedTextJson();
    public String getLocationCode();
    public String getLocationCountry();
    public List<LocationDescription> getLocations();
    public String getLogin();
    public MomentFilter getMainLanguage();
    public String getMainPhotoCode();
    public String getMemberId();
    public List<MomentFilter> getNativeLanguages();
    public String getPhotoPath();
    public List<ImageInfo> getPlaces();
    public String getPrimaryPlaceId();
    public String getProfileId();
    public List<RatedItem> getRatedItems();
    public String getRawDescription();
    public FlagChecker getRestrictions();
    public int getRevision();
    public String getSecondPhotoCode();
    /**
     * getSenderId returns an int, while getMemberId, getProfileId, getGuid, getUid and the other
     * identifier getters return a String.
     */
    public int getSenderId();
    public int getSettingFlags();
    public MomentFilter getStoredFilter();
    public String getSummary();
    public List<MomentFilter> getTagList();
    public int getTimeOffset();
    public int getTimeOffsetSeconds();
    public String getTravelerUserId();
    public String getUid();
    public String getUserKey();
    public String getUsername();
    public int getVerifyStatus();
    public int getVersion();
    public String getState();
    public String getName();
    public int getGroupId();
    public int getProfileFlags();
    public int getAccountFlags();
    public int getActiveFlags();
    public int getSpecialType();
    /**
     * isGalleryHidden and isOnlyAvatar are, with isRestricted and isSuspended, the only four
     * boolean getters in this interface.
     */
    public boolean isGalleryHidden();
    public boolean isOnlyAvatar();
    public int getCompletionState();
}
