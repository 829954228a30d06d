/*
 * Adapts one ProfileView into a ProfileSource for a card, computing display values lazily and
 * caching most of them in fields. getPhone returns the formatted age, getEmail the formatted
 * status, getStatusText the joined language names, getAvatarUrl the user id and getTags up to four
 * country items. Country items come from cache-helper lookups by code, using the main code, the
 * second code and the profile locations. A status given through addProfileListener takes
 * precedence over the profile's server status.
 */
package com.zenvitor.android.messages;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.IConvert;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.SearchCriteria;
import com.zenvitor.android.servers.central.UserStatus;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.web.geo.CountryEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileCardItem extends ProfileHolder implements ProfileSource {
	private final ProfileView profile;
	private CharSequence statusText;
	private ArrayList<CountryItem> thumbnails;
	private List<MomentFilter> languageList;
	private String displayName;
	private String languages;
	private CountryItem mainPhoto;
	private CountryItem secondPhoto;
	private List<CountryItem> photos;
	/**
	 * Set by addProfileListener. When non-null, getEmail formats this status instead of the
	 * profile's own.
	 */
	private UserStatus imageListener;
	/**
	 * May be null, in which case the language order is left as sorted.
	 */
	private SearchCriteria locationHelper;

	public ProfileCardItem(ProfileContext pc, ProfileView profile, SearchCriteria locHelper) {
		super(pc);
		this.profile = profile;
		this.locationHelper = locHelper;
	}

	@Override
	public ProfileView getProfileInfo() {
		return profile;
	}

	private UserStatus getUserStatus() {
		return getProfileInfo().getServerStatus();
	}

	/**
	 * Requests the profile photo. If the request throws, the error is logged and a non-null
	 * listener still gets onStart.
	 */
	@Override
	public void addImageListener(FileImageListener listener) {
		try {
			getProfile2().getAppHelper().getServer().loadImage(getPhotoPath(), listener);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			if(listener !=null)
				listener.onStart();
		}
	}

	@Override
	public void addProfileListener(UserStatus listener) {
		this.imageListener = listener;
	}

	private String getPhotoPath() {
		return profile.getPhotoPath();
	}

	@Override
	public String getName() {
		return getProfileInfo().getFirstName();
	}

	@Override
	public String getAvatarUrl() {
		return getProfileInfo().getUserId();
	}

	@Override
	public String getPhone() {
		ProfileView profile = getProfileInfo();
		// Caches the formatted age, which is what this getter returns.
		if(displayName == null)
			displayName = ProfileHelper.getFormattedAge(profile);
		return displayName;
	}

	/**
	 * Not cached, so each call reflects the latest status.
	 */
	@Override
	public String getEmail() {
		return imageListener != null ? getProfile2().getCameraHelper().formatStatus(imageListener) : getProfile2().getCameraHelper().formatStatus(getUserStatus());
	}

	/**
	 * The sorted list is cached on its own. Duplicates are then removed, fluent languages are
	 * moved to the front, and the display names are upper-cased, joined with spaces and trimmed.
	 * The final string is cached.
	 */
	@Override
	public String getStatusText() {
		ProfileView profile = getProfileInfo();
		if(languages == null) {
			if(languageList == null)
				languageList = ProfileHelper.sortItems(profile.getLanguages());

			List<MomentFilter> distinctList = AppLanguageHelper.distinctByKey(languageList);
			List<MomentFilter> orderedList = locationHelper != null ? orderLanguages(distinctList, locationHelper.getFluentLanguages()) : distinctList;

			languages = StringHelper.join(ProfileHelper.getDisplayNames(getProfile2(), orderedList), toUpperConverter, " ").toString().trim();
		}
		return languages;
	}

	/**
	 * Works on a copy, so langAll is not changed. For each filter, the last matching locale is
	 * moved to the front group in filter order, and filters with no match are skipped. Example:
	 * [en, fr, de] with filters [de, en] gives [de, en, fr].
	 */
	private List<MomentFilter> orderLanguages(List<MomentFilter> langAll, String[] langFilters) {
		List<MomentFilter> newList = new ArrayList<MomentFilter>(langAll);
		List<MomentFilter> foundList = new ArrayList<MomentFilter>();
		for(String filter : langFilters) {
			for(int i = newList.size() - 1; i >= 0; i--) {
				MomentFilter lang = newList.get(i);
				if(lang.getLocale().equals(filter)) {
					foundList.add(lang);
					newList.remove(i);
					break;
				}
			}
		}
		newList.addAll(0, foundList);
		return newList;
	}

	public CountryItem getMainPhoto() {
		ProfileView profile = getProfileInfo();
		// Built only when the code is non-empty. An unknown code leaves it null, and it is looked
		// up again on the next call.
		if(mainPhoto == null && !TextUtils.isEmpty(profile.getMainPhotoCode())) {
			ProfileContext pc = getProfile2();
			CountryEntry country = pc.getCacheHelper().getLanguageItem(profile.getMainPhotoCode());
			if(country != null)
				mainPhoto = new CountryItem(pc, country);
		}
		return mainPhoto;
	}
	
	public CountryItem getSecondPhoto() {
		ProfileView profile = getProfileInfo();
		if(secondPhoto == null && !TextUtils.isEmpty(profile.getSecondPhotoCode())) {
			ProfileContext pc = getProfile2();
			CountryEntry country = pc.getCacheHelper().getLanguageItem(profile.getSecondPhotoCode());
			if(country != null)
				secondPhoto = new CountryItem(pc, country);
		}
		return secondPhoto;
	}	
	
	/**
	 * One item per location with a non-empty code, built once and cached.
	 */
	public List<CountryItem> getPhotoList() {
		ProfileView profile = getProfileInfo();
		if(photos == null) {
			photos = new ArrayList<CountryItem>();
			for(LocationDescription location : profile.getLocations()) {
				if(!TextUtils.isEmpty(location.getLocation()))
					photos.add(new CountryItem(getProfile2(), getProfile2().getCacheHelper().getLanguageItem(location.getLocation())));
			}
		}
		return photos;
	}	

	@Override
	public List<CountryItem> getTags() {
		// Order is main, second, then locations, with each code used at most once and at most four
		// items in total. Example: main FR, second FR, locations DE, IT, ES, PT gives FR, DE, IT,
		// ES.
		if(thumbnails == null) {
			Set<String> positions = new HashSet<String>();
			CountryItem mainPhoto = getMainPhoto();
			CountryItem secondPhoto = getSecondPhoto();
			List<CountryItem> photos = getPhotoList();
			
			final int maxPhotos = 4;
			thumbnails = new ArrayList<CountryItem>();
			if(mainPhoto != null) {
				positions.add(mainPhoto.getCode());
				thumbnails.add(mainPhoto);
			}
			// Set.add returns false for a code already present, so that duplicate is skipped.
			if(secondPhoto != null && positions.add(secondPhoto.getCode()))
				thumbnails.add(secondPhoto);
			
			for(CountryItem photo : photos) {
				if(thumbnails.size() >= maxPhotos)
					break;
				
				if(photo != null && positions.add(photo.getCode()))
					thumbnails.add(photo);
			}
		}
		return thumbnails;
	}

	@Override
	public CharSequence getDescription() {
		// Only profiles with flag 64 get a description. It tries the localized text first, then
		// the raw text, and formats it through AboutTexts. Empty results are cached as "".
		if(statusText == null) {
			ProfileView profile = getProfileInfo();
			if(ProfileHelper.hasFlags(profile, 64)) {
				statusText = ProfileHelper.getLocalizedText(getProfile2(), profile);
				if(TextUtils.isEmpty(statusText))
					statusText = profile.getRawDescription();

				if(!TextUtils.isEmpty(statusText))
					statusText = AboutTexts.format(statusText);
				else
					statusText = "";
			} else
				statusText = "";
		}
		return statusText;
	}

	/**
	 * Upper-cases each language name for the join; null names become "".
	 */
	private static final IConvert<String, String> toUpperConverter = new IConvert<String, String>() {
		@Override
		public String convert(String from) {
			return from == null ? "" : from.toUpperCase();
		}
	};
}
