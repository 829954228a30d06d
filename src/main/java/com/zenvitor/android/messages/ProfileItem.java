/*
 * Adapts a ProfileView into a list entry that supplies name, age text, tag summary, country item,
 * description and avatar loading, and orders entries by date. Most derived values are computed
 * lazily and cached in fields. getProfileInfo compares a ProfileSnapshot against the profile and,
 * when the snapshot is missing or out of date, takes a fresh one and clears the caches so later
 * getters rebuild them. Timestamps are kept per revision in a SparseArray and drive compareWith.
 */
package com.zenvitor.android.messages;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvitor.android.authorize.ProfileSnapshot;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.AuthStatus;
import com.zenvitor.android.entities.profile.HostSummary;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.TravelCount;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.models.aliases.DateProvider;
import com.zenvitor.android.models.aliases.EntryTimestamp;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.chat.ChatEntry;
import com.zenvitor.android.servers.central.UserStatus;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.chat.model.TravelPlan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileItem extends ProfileHolder implements DateProvider, ProfileSource, ChatEntry {

	private ProfileView profile;
	/**
	 * Snapshot that getProfileInfo uses to detect that the profile changed; it stays null until
	 * the first call there.
	 */
	private ProfileSnapshot authorizer;
	
	private String cachedKey;
	private String cachedName;
	private String cachedSummary;
	
	private CountryItem mainPhoto;
	private CountryItem secondPhoto;
	private List<CountryItem> photos;
	private ArrayList<CountryItem> photoList;
	
	private SparseArray<EntryTimestamp> phraseDates;
	private CharSequence cachedText;
	
	private AuthStatus authStatus;
	private TravelCount travelCount;
	private HostSummary hostSummary;
	private List<TravelPlan> messages;
	
	public ProfileItem(ProfileContext profileContext, ProfileView authorizer) {
		super(profileContext);
		this.profile = authorizer;
	}
	
	private String getUpdateTime(){
		return profile.getAvatarPath();
	}

	@Override
	public String getName() {
		return AliasEntry.resolveAlias(profile, getProfile2());
	}

	@Override
	public String getAvatarUrl() {
		return profile.getUserId();
	}

	@Override
	public void addProfileListener(UserStatus profileListener) {
		
	}

	@Override
	public void addImageListener(FileImageListener imageListener) {
		try {
			// getUpdateTime supplies the path passed to the avatar loader; on any exception the
			// error is logged and a non-null listener still gets onStart.
			getProfile2().getAppHelper().getAvatarLoader().loadAvatar(getUpdateTime(), imageListener);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			if (imageListener != null)
				imageListener.onStart();			
		}
	}
		
	@Override
	public String getPhone() {
		// Computed once and not cleared by resetCache, so it keeps the first formatted value.
		if (cachedName == null)
			cachedName = ProfileHelper.getFormattedAge(profile);
		return cachedName;
	}

	@Override
	public String getStatusText() {		
		// getProfileInfo may reset the caches, so it runs before cachedSummary is checked and a
		// stale summary is rebuilt.
		ProfileView profileInfo = getProfileInfo();
		if (cachedSummary == null){
			List<MomentFilter> lst = ProfileHelper.sortItems(profileInfo.getTagList());
			// Tags are sorted, mapped to display names, joined with single spaces through the
			// upper-case converter, then trimmed.
			cachedSummary = StringHelper.join(ProfileHelper.getDisplayNames(getProfile2(), lst), ProfileHelper.upperCaseConverter, " ").toString().trim();
		}
		return cachedSummary;
	}

	@Override
	public String getEmail() {
		return "";
	}
	
	public CountryItem getMainPhoto(){
		// Built only when the profile has a country code and the cache holds an entry for it;
		// otherwise the field stays null and the lookup is retried on the next call.
		if (mainPhoto == null && !TextUtils.isEmpty(profile.getCountryCode())){
			ProfileContext p = getProfile2();
			CountryEntry countryEntry = p.getCacheHelper().getLanguageItem(profile.getCountryCode());
			if (countryEntry != null)
				mainPhoto = new CountryItem(p, countryEntry);
		}
		return mainPhoto;
	}
	
	@Override
	public List<CountryItem> getTags(){
		// The cached list holds at most the main country item; when there is none, an empty list
		// is cached until resetCache.
		if (photoList == null){
			photoList = new ArrayList<>();
			Set<String> codes = new HashSet<>(); 
			
			CountryItem c = getMainPhoto();
			if (c != null){
				codes.add(c.getCode());
				photoList.add(c);
			}
		}
		return photoList;
	}
	
	@Override
	public ProfileView getProfileInfo() {
		// Snapshot refresh and cache reset happen together, so a getter that calls this first
		// rebuilds its values after a profile change.
		if (authorizer == null || !authorizer.isUpToDate()){
			authorizer = new ProfileSnapshot(profile);
			resetCache();
		}
		return profile;
	}
	
	@Override
	public CharSequence getDescription() {
		// Cached once: text is used only when the profile has flag 64, preferring the localized
		// text and falling back to the about text before formatting; in every other case the empty
		// string is cached.
		if (cachedText == null) {
			ProfileView profileInfo = getProfileInfo();
			if (ProfileHelper.hasFlags((ProfileAccessor) profileInfo, 64)) {
				cachedText = ProfileHelper.getLocalizedText(getProfile2(), profileInfo);
				if (TextUtils.isEmpty(cachedText))
					cachedText = profileInfo.getAbout();

				if (!TextUtils.isEmpty(cachedText))
					cachedText = AboutTexts.format(cachedText);
				else
					cachedText = "";
			}else
				cachedText = "";			
		}
		return cachedText;
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	/**
	 * Clears the derived fields except cachedName and cachedText, which keep the values computed
	 * before the change.
	 */
	private synchronized void resetCache(){
		cachedSummary = null;
		cachedKey = null;
		secondPhoto = null;
		mainPhoto = null;
		photoList = null;
		photos = null;
	}
	
	public EntryTimestamp getPhraseDate(int mask){
		// Null when no date was ever added or none exists for this revision.
		return phraseDates != null ? phraseDates.get(mask) : null;
	}
	
	@Override
	public Date getDateAt(int updateMask) {
		EntryTimestamp et = getPhraseDate(updateMask);		
		return et == null ? null : et.getDate();
	}
	
	public void addPhraseDate(EntryTimestamp date){
		if (phraseDates == null)
			phraseDates = new SparseArray<>(); 
		// Keyed by revision, so a later date with the same revision replaces the earlier one.
		phraseDates.put(date.getRevision(), date);
	}

	@Override
	public int compareWith(ChatEntry source) {		
		// Compares the other entry's revision-1 date with this one's: a missing other date gives
		// -1, a missing own date with the other present gives 1, otherwise Date.compareTo, so an
		// other date earlier than this one gives a negative value.
		int result = 1;		
		Date d1 = source.getDateAt(1);
		Date d2 = getDateAt(1);
		if (d1 == null)
			result = -1;
		else if (d2 != null)
			result = d1.compareTo(d2);
		return result;
	}
	
	@Override
	public boolean matchesId(String text) {
		// The query is not lowercased here, so text containing uppercase letters does not match
		// the lowercased name or id.
		return profile.getDisplayName().toLowerCase().contains(text) 
				|| profile.getUserId().toLowerCase().contains(text);
	}

	public void setAuthStatus(AuthStatus authStatus) {
		this.authStatus = authStatus;
	}

	public void setTravelCount(TravelCount travelCount) {
		this.travelCount = travelCount;
	}

	public void setHostSummary(HostSummary hostSummary) {
		this.hostSummary = hostSummary;
	}

	public void setTravelPlans(List<TravelPlan> travelPlans) {
		this.messages = travelPlans;
	}	
}
