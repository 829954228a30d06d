/*
 * Background task that fetches a filtered list of user profiles, requests travel host count info
 * for those users, and returns profile cards filled from locally cached summaries. loadCounts runs
 * the list request on the task thread, collects the non-empty user ids, enqueues the count request
 * and builds the result. fetchCounts does not wait for its reply, so the callback saves counts to
 * LocalDataStore later, and the cards built here see only summaries that are already stored. Any
 * exception or failed list response yields a result with success false, an empty cursor, no items
 * and status 0. Subclasses supply onPostExecute.
 */
package com.zenvitor.android.servers.central;

import android.os.AsyncTask;
import android.util.Pair;

import com.zenvitor.android.bean.UserTravelHostCountInfoBean;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileHistory;
import com.zenvitor.android.entities.profile.ProfileHistorySummary;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.SearchCriteria;
import com.zenvitor.android.messages.ProfileCardItem;
import com.zenvitor.android.messages.RemoteFileModel;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.rest.request.AdminChannelRequest;
import com.zenvitor.android.rest.response.ProfileListResponse;
import com.zenvitor.android.util.DisplayFormatter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class TravelHostCountTask extends AsyncTask<TravelHostCountTask.TravelHostCountParams, Object, TravelHostCountTask.TravelHostCountResult>{
	/**
	 * The requesting user's own profile, used for the list request and the signature. It is
	 * separate from the RemoteFileModel template carried in the params.
	 */
	private final ProfileContext profile;
	/**
	 * Set to false when counts are requested and to true when the reply callback runs, whatever
	 * the reply's outcome.
	 */
	private boolean finished;

	public TravelHostCountTask(ProfileContext profile) {
		this.profile = profile;
	}
	
	@Override
	protected TravelHostCountResult doInBackground(TravelHostCountParams... params) {
		return loadCounts(params);
	}
	
	/**
	 * Reads only params[0]; an empty array throws, and the catch turns that into the failure
	 * result.
	 */
	protected TravelHostCountResult loadCounts(TravelHostCountParams... params){
		TravelHostCountResult result = null;
		try {
			TravelHostCountParams param = params[0];
			ProfileDetails details = profile.getDetails();
			// The request carries the caller's score, id and gender, plus the filter, target user
			// id and cache flag from the params.
			AdminChannelRequest request = new AdminChannelRequest(profile.getLanguageTools(), ProfileHelper.computeScore(details), 
					details.getUserId(), details.getGender(), param.getFilter(), param.getUserId(), param.isUseCache());
			// A response of any other type throws ClassCastException, which becomes the failure
			// result.
			ProfileListResponse response = (ProfileListResponse) request.execute();
			// Success needs a non-null response, isSuccessful true, and getError().isValid() true.
			if(response == null || !response.isSuccessful() || !response.getError().isValid())
				return new TravelHostCountResult(false, new Pair<String, List<IModelPrototype>> ("", new ArrayList<IModelPrototype>()), 0);
			List<String> userIds = collectUserIds(response);
			// Returns once the request is enqueued, so the counts it saves may not be in
			// LocalDataStore yet when buildResult reads the cache.
			fetchCounts(userIds);
			result = buildResult(response, param.getProfile(), param.getFilter());
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			result = new TravelHostCountResult(false, new Pair<String, List<IModelPrototype>> ("", new ArrayList<IModelPrototype>()), 0);
		}
		return result;
	}

	/**
	 * Keeps non-null profiles whose ids are non-null and non-empty, in response order, with
	 * duplicates kept. A null or empty user list gives an empty list.
	 */
	private List<String> collectUserIds(ProfileListResponse res) {
		List<ProfileView> profiles = res.getUsers();
		List<String> userIds = new ArrayList<String>();
		if (profiles != null && profiles.size() > 0){
			for(ProfileView pv : profiles){
				if(pv != null && pv.getUserId() != null && !("").equals(pv.getUserId()))
					userIds.add(pv.getUserId());
			}
		}else
			userIds = new ArrayList<String>();
		return userIds;
	}

	/**
	 * Cursor and success come from the response meta only when there are users; otherwise they
	 * stay empty and false. Status is read from the meta in both cases. Each ProfileView becomes a
	 * ProfileCardItem, wrapped by copyWithEntry on the template model from the params.
	 */
	private TravelHostCountResult buildResult(ProfileListResponse res, RemoteFileModel profile, SearchCriteria filter) throws UnsupportedEncodingException, JSONException {
		String cursor = "";
		List<IModelPrototype> items;
		boolean success = false;
		List<ProfileView> profiles = res.getUsers();
		TravelHostCountResult response;
		if (profiles != null && profiles.size() > 0) {
			cursor = res.getMeta().getCursor();
			success = res.getMeta().isSuccess();
			items = new ArrayList<IModelPrototype>(profiles.size());
			for (ProfileView pv : profiles) {
				ProfileCardItem pb = new ProfileCardItem(this.profile, pv, filter);
				items.add(profile.copyWithEntry(pb));
			}
			// The returned list is ignored, because attachProfiles fills the RemoteFileModel items
			// in place.
			attachProfiles(items);
		}else{
			items = new ArrayList<IModelPrototype>();
		}
		response =  new TravelHostCountResult(res.getMeta().getStatus());
		response.cursor = cursor;
		response.items  = items;
		response.success = success;
		return response;
	}
	
	/**
	 * Requests the travel host count info of the given users and stores it locally.
	 */
	private void fetchCounts(final List<String> userIds) {
		finished = false;
		// Joins the ids with commas: ["12","34"] gives "12,34", and an empty list gives an empty
		// string, with the request still sent.
		StringBuffer signStr = new StringBuffer();
		try {
			JSONArray userJson = new JSONArray(userIds);
			int len = userJson.length();
			for(int i = 0; i < len; i++){
				if(userJson.get(i) != null  && !("").equals(userJson.get(i))){
					if(i < len-1)
						signStr.append(userJson.get(i)).append(",");
					else
						signStr.append(userJson.get(i));
				}
					
			}
		} catch (JSONException e) {
			// A JSON error is only printed; the request still goes out with whatever ids were
			// joined.
			e.printStackTrace();
		}
		String signature = DisplayFormatter.buildSignature(profile, "UserTravelHostCountInfo");
		RequestParams rpDownload = new RequestParams();
		rpDownload.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(ContextHelper.getContext()) != null && !("").equals(AppUtils.getSessionId(ContextHelper.getContext())))
			rpDownload.put("session", AppUtils.getSessionId(ContextHelper.getContext()));
		HttpClientManager.<UserTravelHostCountInfoBean>url(AppUtils.getApiBaseUrl())
				.addParam("signature", signature)
				.addParam("action", "UserTravelHostCountInfo")
				.addParam("AuthToken", DisplayFormatter.getAccountName(profile))
				.addParam("UserId", DisplayFormatter.getUserId(profile))
				.addParam("UserIdArr", signStr.toString())
				.setMode(RequestMode.DEFAULT).enqueue(new JsonCallback<UserTravelHostCountInfoBean>(UserTravelHostCountInfoBean.class) {
					@Override
					public void onResponse(boolean success, UserTravelHostCountInfoBean result, okhttp3.Request request, okhttp3.Response response) {
						// Counts are saved only when the HTTP response succeeded, the body was
						// parsed, and a history could be built from it.
						if (response != null && response.isSuccessful()) {
							if(result != null){
								ProfileHistory history = ProfileHistory.fromString(ResponseHelpter.optObject(result));
								if(history != null)
									saveCounts(userIds, history);
							}
						}
						finished = true;
					}
				});
	}
	
	/**
	 * For each id that has a summary in the history, the stored row is deleted first.
	 * updateProfileField then runs if the delete returned true, and saveProfile runs otherwise.
	 * Ids without a summary keep their stored value.
	 */
	private void saveCounts(List<String> userIds, ProfileHistory history) {
		if (userIds != null && userIds.size() > 0) {
			int size = userIds.size();
			for (int i = 0; i < size; i++) {
				String uid = userIds.get(i).toString();
				ProfileHistorySummary phs = history.buildSummary(uid);
				if(phs != null){
					//It will update current data if available to save.
					if (LocalDataStore.deleteProfile(ContextHelper.getContext(), uid)) {
						LocalDataStore.updateProfileField(ContextHelper.getContext(), uid, phs.toString());
					} else {
						LocalDataStore.saveProfile(ContextHelper.getContext(), uid, phs.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Fills the items with user profile information cached in the local db.
	 */
	private List<RemoteFileModel> attachProfiles(final List<IModelPrototype> items) {
		List<RemoteFileModel> profileItems = null;
		if (items != null && items.size() > 0) {
			profileItems = new ArrayList<RemoteFileModel>();
			for (int i = 0; i < items.size(); i ++){
				// Items that are not RemoteFileModel are skipped and left out of the returned
				// list.
				if (items.get(i) instanceof RemoteFileModel) {
					RemoteFileModel pb = (RemoteFileModel) items.get(i);
					// The entry description serves as the user id key into LocalDataStore.
					ProfileHistorySummary phs = getCachedProfile(pb.getEntryDescription());
					if (phs != null) {
						// Items with no cached summary keep their current values for these four
						// fields.
						pb.setProfileInfo(phs.getFirstHost());
						pb.setProfileExtras(phs.getFirstLastHost());
						pb.setProfileSettings(phs.getFirstTravel());
						pb.setChatList(phs.getLastTravelInfos());
					}
					profileItems.add(pb);
				}
			}
		}
		return profileItems;
	}

	/**
	 * A null or empty id skips the lookup and returns null.
	 */
	private ProfileHistorySummary getCachedProfile(String uid) {
		ProfileHistorySummary profile = null;
		if(uid != null && !("").equals(uid))
			profile = LocalDataStore.getProfile(ProgramHelper.getContext(), uid);
		return profile;
	}

	/**
	 * isOk checks only status == 1, independently of success, which comes from the response meta.
	 */
	public static class TravelHostCountResult {
		private String cursor;
		private List<IModelPrototype> items;
		private boolean success;
		private final int status;
		
		public TravelHostCountResult(int status) {
			this.status = status;
		}
		
		/**
		 * The cursor is taken from the pair's first value and the items from its second.
		 */
		public TravelHostCountResult(boolean success, Pair<String, List<IModelPrototype>> counts, int status) {
			this.cursor  = counts.first;
			this.items   = counts.second;
			this.status  = status;
			this.success = success;
		}
		
		public boolean isSuccess() {
			return success;
		}

		public String getCursor() {
			return cursor;
		}

		public List<IModelPrototype> getItems() {
			return items;
		}
		
		public boolean isOk(){
			return status == 1;
		}
	}
	
	/**
	 * The constructor writes page and pageSize into the given SearchCriteria object itself, so
	 * every other holder of that filter sees the change.
	 */
	public static class TravelHostCountParams {
		private final SearchCriteria filter;
		private String userId;
		private int page;
		private int pageSize;
		private boolean useCache;
		private long timestamp;
		private boolean forceRefresh;
		private RemoteFileModel profile;

		public TravelHostCountParams(String userId, SearchCriteria filter, int page, int pageSize, RemoteFileModel profile, boolean useCache) {
			this.userId = userId;
			this.page = page;
			this.useCache = useCache;
			this.pageSize = pageSize;
			this.profile = profile;
			this.filter = filter;
			this.filter.setTake(page);
			this.filter.setSkip(pageSize);
		}
		
		public RemoteFileModel getProfile() {
			return profile;
		}

		public String getUserId() {
			return userId;
		}

		public boolean isUseCache() {
			return useCache;
		}
		
		public SearchCriteria getFilter() {
			return filter;
		}
		
		public TravelHostCountParams setForceRefresh(boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
			return this;
		}

		public TravelHostCountParams setTimestamp(long timestamp) {
			this.timestamp = timestamp;
			return this;
		}
	}
}
