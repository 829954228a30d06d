/*
 * Presents a pending travel order as a list item. The JSON's host_pending entry is read into a
 * TravelOrder through TravelOrderProperty, and each getter re-reads that order and returns one of
 * its fields. Several getters keep HostDetail-style names while reading differently named order
 * fields; for example, getMessage returns the review flag and getModifyDate returns the host
 * review.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.TravelOrderProperty;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.List;

import org.json.JSONObject;

public class HostPending extends ProfileBase implements PendingListItem {
	private static final PropertyPrototype<TravelOrder> hostPendingKey = new PropertyPrototype<TravelOrder>("host_pending");
	
	private TravelOrderProperty pendingRef;
	
	private final ProfileExtras hostInfo;
	
	private HostPending() {
		this(new JSONObject());
	}
	
	private HostPending(JSONObject json) {
		super(json);

		// hostInfo is built from the same JSON as the base and must be assigned before pendingRef,
		// which is constructed from it.
		hostInfo = new ProfileExtras(json);
		pendingRef = new TravelOrderProperty(hostPendingKey, hostInfo);
	}

	public static HostPending parse(String json) {
		if (!StringHelper.isEmpty((CharSequence) json)) {
			try {
				return new HostPending(new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return new HostPending();
	}
	
	/**
	 * Unlike parse, this takes an already parsed object. If the constructor throws, the error is
	 * logged and an instance over an empty JSONObject is returned. An exception from that second
	 * construction is not caught.
	 */
	public static HostPending fromJson(JSONObject json) {
		try {
			return new HostPending(json);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		return new HostPending(new JSONObject());
	}

	public String getDetailJson() {
		// Returns an empty string only when pendingRef is null; otherwise it returns the
		// property's string form.
		return pendingRef == null ? "" : pendingRef.toString();
	}
	
	/**
	 * Each delegate below calls this again, so every read goes through pendingRef.get().
	 */
	public TravelOrder getPending() {
		return pendingRef.get();
	}
	
	public String getPendingId() {
		return getPending().getOrderId();
	}

	public String getPendingUserId() {
		return getPending().getHostId();
	}

	/**
	 * Always 0, whatever the JSON holds.
	 */
	@Override
	public int getId() {
		return 0;
	}
	
	public String getHostCountry() { return getPending().getGoingToCountry(); }

	public String getHostProvince() { return getPending().getGoingToProvince(); }

	public String getHostCity() { return getPending().getGoingToCity(); }

	public String getStartDate() { return getPending().getArrivalDate(); }

	public String getEndDate() { return getPending().getDepartureDate(); }

	public String getGender() { return getPending().getGender(); }

	public String getGuestCount() { return getPending().getGuestCount(); }

	public String getStatus() { return getPending().getBillStatus(); }

	/**
	 * Returns the same value as getStatus, the order's bill status.
	 */
	public String getBillStatus() { return getStatus(); }

	public String getMessage() { return getPending().getReviewFlag(); }

	public String getModifyDate() { return getPending().getHostReview(); }

	public String getAddress() { return getPending().getHosterAddress(); }

	public String getPhone() {
		return getPending().getHosterPhone();
	}

	public String getUserCountry() {
		return getPending().getTravelerUserCountry();
	}

	public String getUserLocation() {
		return getPending().getTravelerUserLocation();
	}

	public String getUserBirthday() {
		return getPending().getTravelerUserBirthday();
	}

	public String getUserGender() {
		return getPending().getTravelerUserGender();
	}

	public String getUserAuthFlag() {
		return getPending().getTravelerAuthFlag();
	}

	public String getUserFirstName() {
		return getPending().getTravelerFirstName();
	}

	/**
	 * Returns the order's bill operations.
	 */
	public List<BillOperation> getGalleries() { return getPending().getBillOps(); }

	public String getUserLastName() {
		return getPending().getTravelerLastName();
	}

	public String getUserAvatarUrl() {
		return getPending().getTravelerAvatarUrl();
	}
}
