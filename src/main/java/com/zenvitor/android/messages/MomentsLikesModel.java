/*
 * A MomentItem of item type 0 that exposes a moment's like, comment and location data to a view.
 * Several accessors map onto flags in the moment's location details: isCurrentUser and setLiked
 * use the loaded flag, and isCommentsShown and setCommentsShown use the enabled flag. getLoader
 * works out an address string for the moment's geo entry and caches it. onIndexChanged forwards
 * the position and moment to the feed's updateProfileSettings and then asks the controller to
 * play. The feed's list-loaded callback triggers that same controller call again.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.location.ManagerLocation;
import com.zenvitor.android.controllers.IIndexListener;
import com.zenvitor.android.controllers.moments.MomentsViewCallbacks;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.contracts.IMoment;
import com.zenvitor.android.module.moments.contracts.IMomentKeyJson;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.LocationEntry;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.translate.TranslatorSettings;

import java.util.List;
import java.util.Map;

public class MomentsLikesModel extends MomentItem implements IIndexListener, TranslatorSettings {
	private CharSequence text;
	
	public MomentsLikesModel(Context context, InputController server,
			int id) {
		super(context, server, id);
	}

	private void notifyChanged() {
		// The controller is cast to MomentsViewCallbacks; a null controller makes the notification
		// a no-op.
		MomentsViewCallbacks controller = (MomentsViewCallbacks)getController();
		if (controller != null)
			controller.onPlay();
	}

	public MomentsLikesModel withMoment(Moment value) {
		MomentsLikesModel m = new MomentsLikesModel(getContext(), getServer(), getModelId());
		m.setMoment(value);
		return m;
	}
	
	@Override
	public int getItemType() {
		return 0;
	}

	public boolean resolveTextType() {
		// True when the moment's count is non-zero; a count of 0 gives false.
		return getMoment().getCount() != 0;
	}

	// Uses the stored address, otherwise reverse geocodes the coordinates; the result is cached
	public CharSequence getLoader() {
		// text is null only until the first call; after that the cached value, including an empty
		// one, is returned without recomputing.
		if (text == null) {
			LocationEntry geo = getMoment().getStatusInfo().getGeo();
			// A moment without a geo entry yields an empty string.
			if (geo == null)
				text = "";
			else {
				if (!StringHelper.isEmpty((CharSequence) geo.getAddress()))
					text = geo.getAddress();
				else {
					// The Location gets an empty provider name; only its coordinates are used for
					// the lookup.
					Location loc = new Location("");
					loc.setLongitude(geo.getLongitude());
					loc.setLatitude(geo.getLatitude());
					
					ManagerLocation.LocationDevice.LocationInfo reverseLoc = null;
					// Any exception from the geocoder or the profile lookup is logged and treated
					// as no result, so an empty string is cached and later calls do not retry.
					try {
						reverseLoc = new ManagerLocation().getDevice().reverseGeocode(getContext(), getProfile().getDispatcher().getLocale(), loc);
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);						
					}
					text = reverseLoc != null ? reverseLoc.toAddressString() : "";
				}
			}
		}
		return text;
	}

	public List<String> getUpdateChannel() {
		return getMoment().getCategories();
	}

	public boolean isCurrentUser() {
		return getMoment().getLocationDetails().isLoaded();
	}

	public void setLiked() {
		getMoment().getLocationDetails().setLoaded(true);
	}

	public boolean isCommentsShown() {
		return getMoment().getLocationDetails().isEnabled();
	}

	public void setCommentsShown() {
		getMoment().getLocationDetails().setEnabled(true);
	}

	public long getLikeCount() {
		return getMoment().getLocationInfo().getComments();
	}

	public Map<String, Integer> getLikeCounts() {
		return getMoment().getLocationInfo().getLikes();
	}

	public Map<String, Integer> getLikeUsers() {
		return getMoment().getLocationInfo().getMyLikes();
	}

	/**
	 * The translator settings give fixed answers: not available, an empty server URL, and every
	 * language rejected with an empty message.
	 */
	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public String getServerUrl() {
		return "";
	}

	@Override
	public Pair<Boolean, String> validateLanguage(String langId) {
		return new Pair<Boolean, String>(false, "");
	}

	public String getPostId() {
		return getMoment().getTitle();
	}

	@Override
	public void onIndexChanged(int position) {
		final IMoment moment = getMoment();
		// The listener field is passed so that the feed's later list-loaded callback notifies the
		// controller once more.
		getProfile().getMomentsModule().getFeed().updateProfileSettings(position, moment, listener);
		notifyChanged();
	}
	
	/**
	 * Initialised with the instance, so it is non-null whenever onIndexChanged runs even though it
	 * is declared after that method.
	 */
	private final MomentLoadListener<IMomentKeyJson> listener = new MomentLoadListener<IMomentKeyJson>() {
		@Override
		public void onListLoaded(List<IMomentKeyJson> list) {
			// The parent's handling runs before the controller is notified.
			super.onListLoaded(list);
			notifyChanged();
		}
	};	
}
