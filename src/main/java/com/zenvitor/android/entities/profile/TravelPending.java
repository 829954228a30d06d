/*
 * Wraps a JSON object whose "travel_pending" entry holds a pending trip's details, and exposes
 * those details through flat getters. Construction builds a ProfileExtras over the same object and
 * a TravelPendingField keyed by KEY. Every getter except getId calls getDetails, which asks that
 * field for a TravelPendingDetails on each call, and forwards to one of its getters. parse and
 * fromJson catch exceptions from construction, log them and fall back to an instance over an empty
 * JSON object.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.TravelPendingField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.List;

import org.json.JSONObject;

public class TravelPending extends ProfileBase implements TravelPendingEntity {
	private final ProfileExtras json;
	private TravelPendingField pending;
	private final static PropertyPrototype<TravelPendingDetails> KEY = new PropertyPrototype<TravelPendingDetails>("travel_pending");

	private TravelPending() {
		this(new JSONObject());
	}
	
	private TravelPending(JSONObject obj) {
		super(obj);
		json = new ProfileExtras(obj);
		this.pending = new TravelPendingField(KEY, json);
	}
	
	public static TravelPending parse(String str) {
		// A string that StringHelper treats as empty skips parsing. Malformed JSON makes the
		// JSONObject constructor throw, which is logged. Both cases end in the empty-object
		// instance below.
		if (!StringHelper.isEmpty((CharSequence) str)) {
			try {
				return new TravelPending(new JSONObject(str));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return new TravelPending();
	}
	
	public static TravelPending fromJson(JSONObject obj) {
		TravelPending instance;
		try {
			instance = new TravelPending(obj);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			instance = new TravelPending(new JSONObject());
		}
		return instance;
	}

	public String toJsonString() {
		if (pending == null)
			return "";
		return pending.toString();
	}
	
	public TravelPendingDetails getDetails() {
		return pending.get();
	}
	
	public String getRecordId(){
		return getDetails().getRecordId();
	}
	
	public String getTravelId(){
		return getDetails().getTravelId();
	}

	/**
	 * Reads the details' going_to_country entry, which the details class exposes as
	 * getHostGoingToCountry.
	 */
	public String getGoingToCountry(){
		return getDetails().getHostGoingToCountry();
	}
	
	/**
	 * Every instance reports 0 here; the record's own id is available as a string through
	 * getRecordId.
	 */
	@Override
	public int getId(){
		return 0;  
	}

	public String getGoingToCity(){
		return getDetails().getGoingToCity();
	}
	
	public String getDepartureDate(){
		return getDetails().getDepartureDate();
	}
	
	public String getArrivalDate(){
		return getDetails().getArrivalDate();
	}
	
	/**
	 * Reads hoster_user_country, not hoster_country.
	 */
	public String getHostCountry(){
		return getDetails().getHostCountry();
	}
	
	public String getHostAuthFlag(){
		return getDetails().getHostAuthFlag();
	}
	
	public String getHostFirstName(){
		return getDetails().getHostFirstName();
	}
	
	public String getHostLastName(){
		return getDetails().getHostLastName();
	}
	
	public String getHostAvatarUrl(){
		return getDetails().getHostAvatarUrl();
	}
	
	public String getHostShowHide() {
		return getDetails().getHostShowHide();
	}
	
	public String getHostRestrictions() {
		return getDetails().getHostRestrictions();
	}
	
	public String getHostSuspended() {
		return getDetails().getHostSuspended();
	}
	
	public String getHostSuspendedServer() {
		return getDetails().getHostSuspendedServer();
	}
	
	public String getHostProfileType() {
		return getDetails().getHostProfileType();
	}
	
	public String getBillServices(){
		return getDetails().getBillServices();
	}
	
	public String getBillStatus(){
		return getDetails().getBillStatus();
	}
	
	public String getIsReview(){
		return getDetails().getIsReview();
	}
	
	public List<BillOperation> getBillOps() {
		return getDetails().getBillOps();
	}
	
	public String getHostIsVip() {
		return getDetails().getHostIsVip();
	}
}
