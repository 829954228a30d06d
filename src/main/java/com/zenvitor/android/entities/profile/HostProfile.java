/*
 * Models one host entry in a list. The JSON's host_detail entry becomes a HostDetail through
 * HostDetailProperty, and the reviews and host_gallery entries become typed lists that default to
 * an empty list. Most getters forward to getHostDetail(), so the detail's fields are exposed
 * directly, and a few getters add other names for the same values. Instances come from parse for
 * raw strings or fromJson for parsed objects; both log a failure and fall back to an empty
 * JSONObject.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.GalleryListField;
import com.zenvitor.android.entities.profile.item.GalleryListProperty;
import com.zenvitor.android.entities.profile.item.HostDetailProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.UserReviewListField;
import com.zenvitor.android.entities.profile.item.UserReviewListProperty;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class HostProfile extends ProfileBase implements HostListItem {
	private static final PropertyPrototype<HostDetail> hostDetailKey = new PropertyPrototype<HostDetail>("host_detail");
	/**
	 * The defaults are Collections.emptyList(), which is immutable. If get() hands back this
	 * default, adding to the list throws UnsupportedOperationException.
	 */
	private static final UserReviewListField reviewsKey = revP("reviews", Collections.<UserReview> emptyList());
	private static final GalleryListField galleryKey = gallP("host_gallery", Collections.<GalleryFlags> emptyList());
	
	private HostDetailProperty hostDetailRef;
	private UserReviewListProperty reviews;
	private GalleryListProperty gallery;
	
	private final ProfileExtras hostInfo;
	
	private HostProfile() {
		this(new JSONObject());
	}
	
	private HostProfile(JSONObject json) {
		super(json);

		// hostInfo is built from the same JSON as the base and must be assigned before
		// hostDetailRef, which is constructed from it.
		hostInfo = new ProfileExtras(json);
		hostDetailRef = new HostDetailProperty(hostDetailKey, hostInfo);
		// Both lists are bound in the constructor body, after super(json) and after hostDetailRef
		// is set.
		reviews = bind(reviewsKey);
		gallery = bind(galleryKey);
	}

	public static HostProfile parse(String json) {
		if (!StringHelper.isEmpty((CharSequence) json)) {
			try {
				return new HostProfile(new JSONObject( json ));
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return new HostProfile();
	}
	
	/**
	 * Unlike parse, this takes an already parsed object. If the constructor throws, the error is
	 * logged and an instance over an empty JSONObject is returned. An exception from that second
	 * construction is not caught.
	 */
	public static HostProfile fromJson(JSONObject json) {
		try {
			return new HostProfile(json);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		return new HostProfile(new JSONObject());
	}
	
	/**
	 * Returns an empty string only when hostDetailRef is null; otherwise it returns the property's
	 * string form.
	 */
	public String getDetailJson() {
		return hostDetailRef == null ? "" : hostDetailRef.toString();
	}
	
	/**
	 * Every forwarding getter calls this, so each read goes through hostDetailRef.get().
	 */
	public HostDetail getHostDetail() {
		return hostDetailRef.get();
	}

	public List<UserReview> getReviews() {
		return reviews.get();
	}
	
	public List<GalleryFlags> getGallery() {
		return gallery.get();
	}
	
	/**
	 * The detail's string id from its id key, which is distinct from getId.
	 */
	public String getDetailId() { return getHostDetail().getId(); }

	@Override
	public int getId() {
		return 0;
	}

	/**
	 * Reads the nested detail's user_id.
	 */
	public String getDetailUserId() {
		return getHostDetail().getUserId();
	}

	public String getHostCountry() { return getHostDetail().getHostCountry(); }

	public String getHostCity() { return getHostDetail().getHostCity(); }

	public String getGender() { return getHostDetail().getGender(); }

	public String getGuestCount() { return getHostDetail().getGuestCount(); }

	public String getMessage() { return getHostDetail().getMessage(); }

	public String getUserCountry() {
		return getHostDetail().getUserCountry();
	}

	public String getUserAuthFlag() {
		return getHostDetail().getUserAuthFlag();
	}

	public String getUserFirstName() {
		return getHostDetail().getUserFirstName();
	}

	public String getUserAvatarUrl() {
		return getHostDetail().getUserAvatarUrl();
	}

	public String getUserTimeZone() {
		return getHostDetail().getUserTimeZone();
	}

	public String getUserEmailFlag() {
		return getHostDetail().getUserEmailFlag();
	}

	public String getService() {
		return getHostDetail().getService();
	}

	public String getHostTypes() {
		return getHostDetail().getHostTypes();
	}

	public String getHostAccommodation() {
		return getHostDetail().getHostAccommodation();
	}

	public String getHostFavourates() {
		return getHostDetail().getHostFavourates();
	}

	public String getFluentLang() {
		return getHostDetail().getFluentLang();
	}

	public String getUserOnlineStatus() {
		return getHostDetail().getUserOnlineStatus();
	}

	public String getWallpaperId() {
		return getHostDetail().getWallpaperId();
	}

	public String getWallpaperPath() {
		return getHostDetail().getWallpaperPath();
	}

	public String getUserRestrictions() {
		return getHostDetail().getUserRestrictions();
	}

	public String getUserSusp() {
		return getHostDetail().getUserSusp();
	}

	public String getUserSuspSrv() {
		return getHostDetail().getUserSuspSrv();
	}

	public String getUserShowHide() {
		return getHostDetail().getUserShowHide();
	}

	public String getUserProfileType() {
		return getHostDetail().getUserProfileType();
	}

	public String getUserTimeOffset() {
		return getHostDetail().getUserTimeOffset();
	}

	/**
	 * Other names under which the host detail screen reads the values above.
	 */
	public String getUserLastName() { return getHostDetail().getUserLastName(); }

	public String getUserJob() { return getHostDetail().getUserJob(); }

	public String getUserShowHideAlt() { return getFluentLang(); }

	/**
	 * Returns user_timeoffset through getUserTimeOffset, not the user_time_zone value that
	 * getUserTimeZone gives.
	 */
	public String getUserTimeZoneOffset() { return getUserTimeOffset(); }

	public String getStartDate() { return getHostDetail().getStartDate(); }

	public String getHostProvince() { return getHostDetail().getHostProvince(); }

	public String getStatus() { return getHostDetail().getStatus(); }

	public String getAddress() { return getHostDetail().getAddress(); }

	public String getPhone() { return getHostDetail().getPhone(); }

	public String getUserLocation() { return getHostDetail().getUserLocation(); }

	public String getUserBirthday() { return getHostDetail().getUserBirthday(); }

	public String getUserLastOnline() { return getHostDetail().getUserLastOnline(); }

	public String getUserMemberSince() { return getHostDetail().getUserMemberSince(); }

	public String getUserAbout() { return getHostDetail().getUserAbout(); }

	/**
	 * Returns only the first name; the last name is not appended.
	 */
	public String getUserDisplayName() { return getUserFirstName(); }
}
