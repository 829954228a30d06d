/*
 * Wraps a JSON object that holds a nested travel detail under "travel_detail" and a list of
 * reviews under "reviews". The detail is read through a TravelDetailProperty built over a
 * ProfileExtras on the same object, and the reviews through the base class's wrapField. Most
 * getters forward to the current TravelDetail. Instances come only from fromString or fromJson,
 * which fall back to an empty object when construction fails.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.UserReviewListField;
import com.zenvitor.android.entities.profile.item.UserReviewListProperty;
import com.zenvitor.android.entities.profile.item.TravelDetailProperty;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TravelProfile extends ProfileBase implements ProfileMarkerD {
	/**
	 * Only the JSON name is given to the prototype; the TravelDetailProperty built in the
	 * constructor does the reading.
	 */
	private static final PropertyPrototype<TravelDetail> travelDetailProperty = new PropertyPrototype<TravelDetail>("travel_detail");
	private static final UserReviewListField reviewsProperty = revP("reviews", Collections.<UserReview>emptyList());
	
	private final ProfileExtras details;
	private TravelDetailProperty travelDetailAccessor;
	private UserReviewListProperty reviewListAccessor;
	
	private TravelProfile() {
		this(new JSONObject());
	}
	
	/**
	 * details must be assigned before travelDetailAccessor, which is built from it. The review
	 * accessor is built through wrapField and does not take details.
	 */
	private TravelProfile(JSONObject json) {
		super(json);
		details = new ProfileExtras(json);
		
		travelDetailAccessor = new TravelDetailProperty(travelDetailProperty, details);
		reviewListAccessor = wrapField(reviewsProperty);
	}

	public static TravelProfile fromString(String json) {
		if (!StringHelper.a((CharSequence) json)) {
			try {
				return new TravelProfile(new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return new TravelProfile();
	}

	/**
	 * Only the constructor is guarded. An exception is logged and replaced with a profile over an
	 * empty object, so the result is never null.
	 */
	public static TravelProfile fromJson(JSONObject jsonProfile) {
		TravelProfile profile;
		try {
			profile = new TravelProfile(jsonProfile);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			profile = new TravelProfile(new JSONObject());
		}
		return profile;
	}

	/**
	 * Returns the accessor's toString text. The "" branch applies only if the accessor were unset,
	 * and every constructor path sets it.
	 */
	public String getJson() {
		return travelDetailAccessor == null ? "" : travelDetailAccessor.toString();
	}
	
	public TravelDetail getTravelDetail() {
		return travelDetailAccessor.get();
	}
	
	public List<UserReview> getReviews(){
		return reviewListAccessor.get();
	}
	
	/**
	 * @return travel ID
	 */
	public String getTravelDetailId() {
		// Reads the detail's string id, which differs from the int getId below.
		return getTravelDetail().getId();
	}
	
	/**
	 * Always returns the constant 0, whatever the detail holds, so this value cannot tell two
	 * travel profiles apart.
	 */
	@Override
	public int getId() {
		return 0;
	}
	
	/**
	 * This and every forwarding getter below call getTravelDetail again rather than caching the
	 * detail, so each call goes back through the accessor.
	 */
	public String getUserId() {
		return getTravelDetail().getUserId();
	}
	
	public String getGoingToCountry() {
		return getTravelDetail().getGoingToCountry();
	}
	
	public String getGoingToCity() {
		return getTravelDetail().getGoingToCity();
	}
	
	public String getDepartureDate() {
		return getTravelDetail().getDepartureDate();
	}
	
	public String getArrivalDate() {
		return getTravelDetail().getArrivalDate();
	}
	
	public String getGuestCount() {
		return getTravelDetail().getGuestCount();
	}
	
	public String getMessage() {
		return getTravelDetail().getMessage();
	}
	
	public String getUserCountry() {
		return getTravelDetail().getUserCountry();
	}
	
	public String getUserAuthFlag() {
		return getTravelDetail().getUserAuthFlag();
	}
	
	public String getUserLastOnline() {
		return getTravelDetail().getUserLastOnline();
	}
	
	public String getUserFirstName() {
		return getTravelDetail().getUserFirstName();
	}
	
	public String getUserAvatarUrl() {
		return getTravelDetail().getUserAvatarUrl();
	}
	
	public String getUserTimeZone() {
		return getTravelDetail().getUserTimeZone();
	}
	
	public String getUserEmailFlag() {
		return getTravelDetail().getUserEmailFlag();
	}
	
	public String getService() {
		return getTravelDetail().getService();
	}
	
	public String getFluentLang() {
		return getTravelDetail().getFluentLang();
	}
	
	public String getUserOnlineStatus() {
		return getTravelDetail().getUserOnlineStatus();
	}

	public String getWallpaperId() {
		return getTravelDetail().getWallpaperId();
	}
	
	public String getWallpaperPath() {
		return getTravelDetail().getWallpaperPath();
	}
	
	public String getUserRestrictions() {
		return getTravelDetail().getUserRestrictions();
	}
	
	public String getUserSusp() {
		return getTravelDetail().getUserSusp();
	}
	
	public String getUserSuspsrv() {
		return getTravelDetail().getUserSuspsrv();
	}
	
	public String getUserShowHide() {
		return getTravelDetail().getUserShowHide();
	}
	
	public String getUserProfileType() {
		return getTravelDetail().getUserProfileType();
	}
	
	public String getUserTimeOffset() {
		return getTravelDetail().getUserTimeOffset();
	}
	
}
