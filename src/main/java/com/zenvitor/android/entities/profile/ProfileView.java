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
     * The returned checker answers one int position at a time.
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
    public MomentFilter getMomentFilter();
    public List<MomentFilter> getMomentFilters();
    public MomentFilter getActiveMomentFilter();
    public List<MomentFilter> getMomentFilterList();
    public int getStatus();
}
