/*
 * Static gateway to the app's per-user local stores: each public method checks its arguments,
 * makes sure the shared userId is set, builds a fresh store object bound to that id, and returns
 * that store call's result. The only shared state is the static userId, set through setUserId or
 * lazily by ensureUserId from the session's current account; while it stays empty, each method
 * below returns false or null without touching a store. The import methods parse server JSON and,
 * record by record, look the id up through another method of this class to choose between saving a
 * new row and updating the stored one.
 */
package com.zenvitor.android.db;

import android.content.Context;
import android.text.TextUtils;

import com.zenvitor.android.data.store.HostCache;
import com.zenvitor.android.data.store.PendingBillCache;
import com.zenvitor.android.data.store.HostPlanStore;
import com.zenvitor.android.data.store.TravelPendingStore;
import com.zenvitor.android.data.store.TravelPlanStore;
import com.zenvitor.android.data.store.RequestInviteStore;
import com.zenvitor.android.data.store.TravelDao;
import com.zenvitor.android.data.store.TravelInfoCache;
import com.zenvitor.android.data.store.UserDao;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.HostProfile;
import com.zenvitor.android.entities.profile.HostPending;
import com.zenvitor.android.entities.profile.HostPlanContainer;
import com.zenvitor.android.entities.profile.InviteRequest;
import com.zenvitor.android.entities.profile.TravelProfile;
import com.zenvitor.android.entities.profile.ProfileHistorySummary;
import com.zenvitor.android.entities.profile.TravelPending;
import com.zenvitor.android.entities.profile.TravelPlan;
import com.zenvitor.android.entities.profile.ProfileJsonMapper;
import com.zenvitor.android.entities.profile.UserProfileBundle;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataStore {
	/**
	 * Account id that every store is opened with; it starts empty, and once non-empty it is only
	 * replaced through setUserId, never cleared here.
	 */
	private static String userId = "";

	public static void setUserId(ProfileContext ctx) {
		// An empty or null id from the context is ignored, so the previous id, or the session
		// fallback in ensureUserId, stays in force.
		String sUserId = ctx.getId();
		if (!TextUtils.isEmpty(sUserId))
			userId = sUserId;
	}

	// Table User
	public static boolean deleteUser(Context mContext, String id) {
		// Delegates to UserDao.insertUserId and passes its boolean through; false when the context
		// or id is null or no account id can be resolved.
		if (mContext != null && id != null) {
			// ensureUserId has to run before the check below: on first use the field is still
			// empty and only this call can fill it from the session.
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				// A new UserDao is built on every call, keyed by the resolved account id; the id
				// argument is handed to the DAO method instead.
				UserDao userDao = new UserDao(mContext, userId);
				return userDao.insertUserId(id);
			}
		}
		return false;
	}

	public static UserProfileBundle getUser(Context mContext, String id) {
		// Returns the bundle from UserDao.updateUserId, or null on null arguments or an unresolved
		// account id.
		if (mContext != null && id != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				UserDao userDao = new UserDao(mContext, userId);
				return userDao.updateUserId(id);
			}
		}
		return null;
	}

	public static boolean updateUser(Context mContext, String id, String jsonData) {
		// Unlike the other user methods, jsonData must be non-null too; it reaches
		// UserDao.updateUser together with id.
		if (mContext != null && id != null && jsonData != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				UserDao userDao = new UserDao(mContext, userId);
				return userDao.updateUser(id, jsonData);
			}
		}
		return false;
	}

	public static boolean clearUser(Context mContext, String id) {
		UserDao userDao;
		if (mContext != null && id != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				userDao = new UserDao(mContext, userId);
				// Any Throwable from resolveUserId, Errors included, is logged and turned into a
				// false result instead of propagating.
				try {
					return userDao.resolveUserId(id);
				} catch (Throwable e) {
					AppLogger.logUntaggedError(e);
				}
			}
		}
		return false;
	}

	// TABLE HOST
	public static boolean deleteHost(Context mContext, String userId1) {
		HostCache hostCache;
		// Returns HostCache.insertHost(userId1); the static userId still decides which cache is
		// opened.
		if (mContext != null && userId1 != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				hostCache = new HostCache(mContext, userId);
				return hostCache.insertHost(userId1);
			}
		}
		return false;
	}

	public static HostProfile getHost(Context mContext, String userId1,
			String host_id) {
		HostCache hostCache;
		// Only userId1 is null-checked; host_id reaches loadHost as given, null included.
		if (mContext != null && userId1 != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				hostCache = new HostCache(mContext, userId);
				return hostCache.loadHost(userId1, host_id);
			}
		}
		return null;
	}

	public static boolean updateHost(Context mContext, String userId1,
			String host_id, String jsonData) {
		HostCache hostCache;
		// jsonData is required here, but host_id is again passed to updateHost unchecked.
		if (mContext != null && userId1 != null && jsonData != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				hostCache = new HostCache(mContext, userId);
				return hostCache.updateHost(userId1, host_id, jsonData);
			}
		}
		return false;
	}

	public static boolean updateHostField(Context mContext, String hostId, String sReview) {
		HostCache hostCache;
		// sReview may be null; the result is whatever HostCache.hasHost(hostId, sReview) returns.
		if (mContext != null && hostId != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				hostCache = new HostCache(mContext, userId);
				return hostCache.hasHost(hostId, sReview);
			}
		}
		return false;
	}

	// =========================TABLE TRAVEL ==========================
	public static boolean deleteTravel(Context mContext, String userId1) {
		TravelDao travelDao;
		// Returns TravelDao.insertUserId(userId1) under the usual null and account-id checks.
		if (mContext != null && userId1 != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelDao = new TravelDao(mContext, userId);
				return travelDao.insertUserId(userId1);
			}
		}
		return false;
	}

	public static TravelProfile getTravel(Context mContext, String userId1) {
		TravelDao travelDao;
		if (mContext != null && userId1 != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelDao = new TravelDao(mContext, userId);
				return travelDao.updateUserId(userId1);
			}
		}
		return null;
	}

	public static boolean updateTravel(Context mContext, String userId1,
			String jsonData) {
		TravelDao travelDao;
		if (mContext != null && userId1 != null && jsonData != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelDao = new TravelDao(mContext, userId);
				return travelDao.updateTravel(userId1, jsonData);
			}
		}
		return false;
	}

	public static boolean saveTravelStatus(Context mContext, String travelId,
			String status) {
		TravelPlanStore travelPlanStore;
		// Writes through TravelPlanStore.updateArchiveTag, the same store that importTravels
		// fills, not TravelDao.
		if (mContext != null && travelId != null && status != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelPlanStore = new TravelPlanStore(mContext, userId);
				return travelPlanStore.updateArchiveTag(travelId, status);
			}
		}
		return false;
	}

	public static boolean removeTravel(Context mContext, String travelId) {
		TravelDao travelDao;
		// Returns TravelDao.resolveUserId(travelId); unlike clearUser, exceptions from the DAO are
		// not caught here.
		if (mContext != null && travelId != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelDao = new TravelDao(mContext, userId);
				return travelDao.resolveUserId(travelId);
			}
		}
		return false;
	}

	public static List<HostPlanContainer> getHostList(Context mContext, String hostId, String status) {
		HostPlanStore hostPlanStore;
		// status may be null and reaches loadHostPlans unchanged; null comes back when the context
		// or hostId is null or no account id resolves.
		if (mContext != null && hostId != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				hostPlanStore = new HostPlanStore(mContext, userId);
				return hostPlanStore.loadHostPlans(hostId, status);
			}
		}
		return null;
	}
	
	

	public static boolean importTravels(Context mContext, String jsonData,
			String sUid, String sUemail) {
		TravelPlanStore travelPlanStore;
		JSONArray arr;
		// Each element of the parsed array is handled on its own: a JSONException on one element
		// is printed and the loop moves on to the next. Returns false on every path, whatever was
		// saved or updated.
		if (mContext != null && jsonData != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelPlanStore = new TravelPlanStore(mContext, userId);
				// Parsing is left to ProfileJsonMapper.parseTravelPlans; a null or empty array
				// means nothing is written.
				arr = ProfileJsonMapper.parseTravelPlans(jsonData);
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						try {
							JSONObject obj = (JSONObject) arr.get(i);
							// The value of deleteTravelList, which is TravelPlanStore.insertUserId
							// for this travel_id, picks the branch: false leads to saveTravelPlan
							// with sUid and sUemail, true to updateTravelPlan keyed by travel_id.
							if (obj != null && obj.optString("travel_id") != null) {
								// Insert unknown plans, update the ones already stored
								if (!deleteTravelList(mContext, obj.optString("travel_id")))
									travelPlanStore.saveTravelPlan(obj.toString(), sUid, sUemail);
								else
									travelPlanStore.updateTravelPlan(obj.optString("travel_id"), obj.toString());

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}
	
	
	public static boolean importTravel(Context mContext, String jsonData, String sUid, String sUemail) {
		TravelPlanStore travelPlanStore;
		JSONObject obj;
		// Same save-or-update rule as importTravels for a single object, but the key is read from
		// "id" instead of "travel_id", and jsonData is parsed directly rather than through
		// ProfileJsonMapper.
		if(mContext != null && jsonData != null) {
			ensureUserId();
			if(userId != null && !"".equals(userId)) {
				travelPlanStore = new TravelPlanStore(mContext, userId);
				try {
					// Malformed jsonData throws JSONException here; it is printed, and nothing is
					// saved or updated.
					obj = new JSONObject(jsonData);
					if(obj != null && obj.optString("id") != null) {
						if(!deleteTravelList(mContext, obj.optString("id")))
							travelPlanStore.saveTravelPlan(obj.toString(), sUid, sUemail);
						else travelPlanStore.updateTravelPlan(obj.optString("id"), obj.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
		
	}

	public static List<TravelPlan> getTravelList(Context mContext, String travelId, String status) {
		TravelPlanStore travelPlanStore;
		// Returns TravelPlanStore.loadTravelPlans(travelId, status); status is not null-checked.
		if (mContext != null && travelId != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelPlanStore = new TravelPlanStore(mContext, userId);
				return travelPlanStore.loadTravelPlans(travelId, status);
			}
		}
		return null;
	}

	public static boolean importHost(Context mContext, String jsonData, String uid, String uemail) {
		HostPlanStore hostPlanStore;
		JSONObject obj;
		// Stricter than importTravel: uid and uemail must also be non-null. Existence is tested
		// directly with HostPlanStore.insertUserId, the same call hasHostPlan makes.
		if(mContext != null && jsonData != null && uid != null && uemail != null) {
			ensureUserId();
			if(userId != null && !"".equals(userId)) {
				hostPlanStore = new HostPlanStore(mContext, userId);
				try {
					obj = new JSONObject(jsonData);
					if(obj != null && obj.optString("id") != null) {
						if(!hostPlanStore.insertUserId(obj.optString("id")))
							hostPlanStore.saveHostPlan(obj.toString(), uid, uemail);
						else hostPlanStore.updateHostPlan(obj.optString("id"), obj.toString());
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static boolean importHosts(Context mContext, String jsonData,
			String uid, String uemail) {
		HostPlanStore hostPlanStore;
		JSONArray arr;
		// The per-record key here is "host_id", whereas importHost reads "id"; a failure on one
		// element is printed and skipped.
		if (mContext != null && jsonData != null && uid != null && uemail != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				hostPlanStore = new HostPlanStore(mContext, userId);
				arr = ProfileJsonMapper.parseHostPlans(jsonData);
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						try {
							JSONObject obj = (JSONObject) arr.get(i);
							if (obj != null && obj.optString("host_id") != null) {
								if (!hostPlanStore.insertUserId(obj.optString("host_id")))
									hostPlanStore.saveHostPlan(obj.toString(), uid, uemail);
								else
									hostPlanStore.updateHostPlan(obj.optString("host_id"), obj.toString());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean saveHostStatus(Context mContext, String hostId,
			String status) {
		HostPlanStore hostPlanStore;
		// Host counterpart of saveTravelStatus, writing status through
		// HostPlanStore.updateArchiveTag.
		if (mContext != null && hostId != null && status != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				hostPlanStore = new HostPlanStore(mContext, userId);
				return hostPlanStore.updateArchiveTag(hostId, status);
			}
		}
		return false;
	}

	public static boolean hasHostPlan(Context mContext, String hostId) {
		HostPlanStore hostPlanStore;
		// Returns HostPlanStore.insertUserId(hostId), the same check importHost and importHosts
		// use to choose between save and update.
		if (mContext != null && hostId != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				hostPlanStore = new HostPlanStore(mContext, userId);
				return hostPlanStore.insertUserId(hostId);
			}
		}
		return false;
	}

	public static boolean deleteTravelPlan(Context mContext, String uid) {
		TravelPendingStore travelPendingStore;
		// Returns TravelPendingStore.updateUserId(uid); importHostBills uses this result to decide
		// between saveTravelPending and updateTravelPending.
		if (mContext != null && uid != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelPendingStore = new TravelPendingStore(mContext, userId);
				return travelPendingStore.updateUserId(uid);
			}
		}
		return false;
	}

	public static boolean importTravelBills(Context mContext, String jsonData,
			String user_id) {
		PendingBillCache pendingBillCache;
		JSONArray arr;
		// Fills PendingBillCache from ProfileJsonMapper.parseHostPending. For each bill_id,
		// deleteRequest (PendingBillCache.hasPending) decides: false inserts the object with
		// user_id, true updates the row for that bill_id.
		if (mContext != null && jsonData != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				pendingBillCache = new PendingBillCache(mContext, userId);
				arr = ProfileJsonMapper.parseHostPending(jsonData);
				if (arr != null && arr.length() > 0) {

					for (int i = 0; i < arr.length(); i++) {
						try {
							JSONObject obj = (JSONObject) arr.get(i);
							if (obj != null && obj.optString("bill_id") != null) {
								if (!deleteRequest(mContext, obj.optString("bill_id")))
									pendingBillCache.insertPending(obj.toString(), user_id);
								else
									pendingBillCache.updatePending(obj.optString("bill_id"), obj.toString());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean importHostBills(Context mContext, String jsonData,
			String uid) {
		TravelPendingStore travelPendingStore;
		JSONArray arr;
		// Mirrors importTravelBills on the other store: records come from parseTravelPending,
		// deleteTravelPlan picks the branch, and new rows get uid. Neither bill import null-checks
		// its user id argument.
		if (mContext != null && jsonData != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelPendingStore = new TravelPendingStore(mContext, userId);
				arr = ProfileJsonMapper.parseTravelPending(jsonData);
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						try {
							JSONObject obj = (JSONObject) arr.get(i);
							if (obj != null && obj.optString("bill_id") != null) {
								if (!deleteTravelPlan(mContext, obj.optString("bill_id")))
									travelPendingStore.saveTravelPending(obj.toString(), uid);
								else travelPendingStore.updateTravelPending(obj.optString("bill_id"), obj.toString());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}

	public static List<TravelPending> getTravelPlans(Context mContext, String userid) {
		TravelPendingStore travelPendingStore;
		// Only the context is checked; userid, null included, goes straight to
		// TravelPendingStore.insertUserId, whose list is returned.
		if (mContext != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelPendingStore = new TravelPendingStore(mContext, userId);
				return travelPendingStore.insertUserId(userid);
			}
		}
		return null;
	}

	public static List<TravelPending> getTravelPlansByTag(Context mContext,
			String travelId, String filterTag) {
		TravelPendingStore travelPendingStore;
		// travelId and filterTag are unchecked and passed to loadTravelPendingByTravel as given.
		if (mContext != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelPendingStore = new TravelPendingStore(mContext, userId);
				return travelPendingStore.loadTravelPendingByTravel(travelId,
						filterTag);
			}
		}
		return null;
	}

	public static boolean deleteTravelList(Context mContext, String travelId) {
		TravelPlanStore travelPlanStore;
		// Returns TravelPlanStore.insertUserId(travelId); importTravels and importTravel branch on
		// this value to save or update.
		if (mContext != null && travelId != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelPlanStore = new TravelPlanStore(mContext, userId);
				return travelPlanStore.insertUserId(travelId);
			}
		}
		return false;
	}

	public static List<HostPending> getRequests(Context mContext, String hostId) {
		PendingBillCache pendingBillCache;
		// hostId is not null-checked here; it is passed to PendingBillCache.listPending.
		if (mContext != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				pendingBillCache = new PendingBillCache(mContext, userId);
				return pendingBillCache.listPending(hostId);
			}
		}
		return null;
	}

	public static List<HostPending> getRequestsByUser(Context mContext,
			String hostId, String userId) {
		PendingBillCache pendingBillCache;
		// The userId parameter hides the static field, so this guard tests the caller's value and
		// the field has to be written LocalDataStore.userId. An empty parameter returns null
		// before ensureUserId runs. The cache is opened with the account id, and the parameter
		// goes to listHostPending with hostId.
		if (mContext != null && userId != null && !"".equals(userId)) {
			ensureUserId();
			if (LocalDataStore.userId != null && !"".equals(LocalDataStore.userId)) {
				pendingBillCache = new PendingBillCache(mContext,
						LocalDataStore.userId);
				return pendingBillCache.listHostPending(hostId, userId);
			}
		}
		return null;
	}

	public static boolean deleteRequest(Context mContext, String bill_id) {
		PendingBillCache pendingBillCache;
		// Returns PendingBillCache.hasPending(bill_id); importTravelBills branches on this value.
		if (mContext != null && bill_id != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				pendingBillCache = new PendingBillCache(mContext, userId);
				return pendingBillCache.hasPending(bill_id);
			}
		}
		return false;
	}

	public static boolean saveChatInfo(Context mContext, String user_id,
			String profiledata) {
		RequestInviteStore requestInviteStore;
		// Both user_id and profiledata must be non-empty; they go to saveRequestInvite in the
		// order (user_id, profiledata).
		if (mContext != null && profiledata != null
				&& !"".equals(profiledata) && user_id != null
				&& !"".equals(user_id)) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				requestInviteStore = new RequestInviteStore(mContext, userId);
				return requestInviteStore.saveRequestInvite(user_id, profiledata);
			}
		}
		return false;
	}
	
	public static boolean saveLastChatInfo(Context mContext, String user_id, String jsondata) {
		RequestInviteStore requestInviteStore;
		// The argument order is swapped: updateRequestInvite receives (jsondata, user_id), the
		// reverse of saveRequestInvite above.
		if(mContext != null && jsondata != null && !"".equals(jsondata) && user_id != null && !"".equals(user_id)) {
			ensureUserId();
			if(userId != null && !"".equals(userId)) {
				requestInviteStore = new RequestInviteStore(mContext, userId);
				return requestInviteStore.updateRequestInvite(jsondata, user_id);
			}
		}
		return false;
	}

	public static InviteRequest getChatInfo(Context mContext, String user_id) {
		RequestInviteStore requestInviteStore;
		// An empty user_id yields null; otherwise the InviteRequest from
		// RequestInviteStore.insertUserId is returned.
		if (mContext != null && user_id != null && !"".equals(user_id)) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				requestInviteStore = new RequestInviteStore(mContext, userId);
				return requestInviteStore.insertUserId(user_id);
			}
		}
		return null;
	}

	public static boolean deleteChatInfo(Context mContext, String user_id) {
		RequestInviteStore requestInviteStore;
		// Returns RequestInviteStore.updateUserId(user_id) when user_id is non-empty.
		if (mContext != null && user_id != null && !"".equals(user_id)) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				requestInviteStore = new RequestInviteStore(mContext, userId);
				return requestInviteStore.updateUserId(user_id);
			}
		}
		return false;
	}

	public static boolean saveProfile(Context mContext, String user_id,
			String profiledata) {
		TravelInfoCache travelInfoCache;
		// Only the context is checked; user_id and profiledata may be null when they reach
		// saveTravelInfo.
		if (mContext != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelInfoCache = new TravelInfoCache(mContext, userId);
				return travelInfoCache.saveTravelInfo(user_id, profiledata);
			}
		}
		return false;
	}

	public static ProfileHistorySummary getProfile(Context mContext,
			String user_id) {
		TravelInfoCache travelInfoCache;
		// user_id is unchecked; the summary from loadTravelInfo is returned, or null without a
		// context or account id.
		if (mContext != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelInfoCache = new TravelInfoCache(mContext, userId);
				return travelInfoCache.loadTravelInfo(user_id);
			}
		}
		return null;
	}
	
	public static boolean updateProfileField(Context mContext, String best_host, String best_travel) {
		TravelInfoCache travelInfoCache;
		// No user id is passed: TravelInfoCache.updateTravelInfo gets only best_host and
		// best_travel, with the cache bound to the account id.
		if(mContext != null) {
			ensureUserId();
			if(userId != null && !"".equals(userId)) {
				travelInfoCache = new TravelInfoCache(mContext, userId);
				return travelInfoCache.updateTravelInfo(best_host, best_travel);
			}
		}
		return false;
	}

	public static boolean deleteProfile(Context mContext, String user_id) {
		TravelInfoCache travelInfoCache;
		if (mContext != null) {
			ensureUserId();
			if (userId != null && !"".equals(userId)) {
				travelInfoCache = new TravelInfoCache(mContext, userId);
				// As in clearUser, any Throwable from hasTravelInfo is logged and reported as
				// false.
				try {
					return travelInfoCache.hasTravelInfo(user_id);
				} catch (Throwable e) {
					AppLogger.logUntaggedError(e);
				}
			}
		}
		return false;
	}

	// Falls back to the current account's id when no user id has been set yet
	private static void ensureUserId() {
		// Acts only while the field is empty. The getApi().getCurrentAccount() chain is called
		// again at each step, and the id is copied only when every link is non-null and the id is
		// non-empty. If the session has no account yet, the field stays empty and the caller
		// returns false or null.
		if (userId == null || "".equals(userId))
			if (SessionManager.getApi() != null
					&& SessionManager.getApi().getCurrentAccount() != null
					&& SessionManager.getApi().getCurrentAccount().getId() != null
					&& !"".equals(SessionManager.getApi().getCurrentAccount()
							.getId())) {
				userId = SessionManager.getApi().getCurrentAccount().getId();
			}
	}
}
