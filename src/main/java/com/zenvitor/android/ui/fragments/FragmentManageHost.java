/*
 * Shows a host's home screen with a host card, a grid of recommended travelers, a horizontal list
 * of nearby travelers and a row of stories. When the view is created it wires every view and
 * listener, binds the host-home JSON cached in preferences if it belongs to the current user
 * (otherwise it shows the progress image), and starts the story feed tasks. Each resume fetches
 * the host home from the server, binds it, caches it under the user id and hides the progress
 * image. It also fetches plan flags that toggle a red point on the card. Role-switch clicks go to
 * the IEventListener as event 0, and a scroll listener shows a pinned search bar once the scroll
 * passes a measured offset.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.ManageListAdapter;
import com.zenvitor.android.adapters.tpAdapter.RecyclerHostAdapter;
import com.zenvitor.android.adapters.tpAdapter.TravelStoriesAdapter;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.FlagBeen;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.fields.GridSectionHolder;
import com.zenvitor.android.controllers.fields.HorizontalSectionHolder;
import com.zenvitor.android.controllers.fields.TravelHostCard;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.TravelProfileData;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.entities.tpdata.bean.HostPlanBean;
import com.zenvitor.android.entities.tpdata.bean.ManageHostDataBase;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.FeedRequestTask;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.rest.response.StoriesResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityAddHost;
import com.zenvitor.android.ui.activities.ActivityHost;
import com.zenvitor.android.ui.activities.ActivityHostToTravelerDetail;
import com.zenvitor.android.ui.activities.ActivityManageHost;
import com.zenvitor.android.ui.activities.ActivityManageHostingBook;
import com.zenvitor.android.ui.activities.ActivityNavigationDiscoverTravel;
import com.zenvitor.android.ui.activities.ActivitySearch;
import com.zenvitor.android.ui.custom.travel_view.ObservableScrollView;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentManageHost  extends HPFragment implements IFragmentBaseExtended {
	/**
	 * Null until setEventListener is called; both role-switch handlers check for null, so a switch
	 * click before then does nothing.
	 */
	private IEventListener eventListener;
	/**
	 * Never reassigned in this class, so it stays 0 and isInitialLoad always returns true.
	 */
	private int mode = 0;
	private HorizontalSectionHolder headerSwitch;
	private TravelHostCard hostCard;
	private LinearLayout rootLayout;
	private ImageView progressView;

	private ObservableScrollView scrollView;
	private View pinnedSearchLayout;
	private TextView pinnedRedPoint;
	/**
	 * Stays 0 until measured; the scroll listener measures again while it is zero or negative.
	 */
	private int pinnedSearchOffset;
	private HorizontalSectionHolder recommandTravelers;
	private HorizontalSectionHolder surroundTravelers;
	private HorizontalSectionHolder stories;
	private GridSectionHolder hotDestinations;
	/**
	 * The three adapters are created once in initViews and reused on every bind, so each bind
	 * replaces their items rather than building new adapters.
	 */
	private RecyclerHostAdapter travelAdapter;
	private ManageListAdapter surroundAdapter;
	private TravelStoriesAdapter storyAdapter;

	public FragmentManageHost(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_manage_travel, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		// initViews must run first: loadCache binds into hostCard and the adapters, and
		// onLoading uses progressView and rootLayout, all of which initViews assigns.
		loadCache();
		// The field mode is 0 here, so loadHosts takes its initial path and also starts the task
		// that reads from the cache.
		loadHosts(mode);
	}

	private void loadCache() {
		// Reads the same preference key and file that saveCache writes, so this sees the last
		// successful GetHostHome response.
		String cacheString = UiHelper.loadPreferenceIn(ProgramHelper.getAppContext(), "manage_cache", "manage_host");
		// With no cache the progress image is shown and the content hidden until requestHostHome's
		// response calls onLoading(false).
		if(!TextUtils.isEmpty(cacheString)) {
			try {
				JSONObject mainJson = new JSONObject(cacheString);
				if(mainJson != null) {
					String uid = mainJson.optString("userId");
					// The cache is used only when its stored userId matches the current profile,
					// so another account's cached home is not bound and loading is shown instead.
					if (uid != null && uid.equals(DisplayFormatter.getUserId(getProfile()))) {
						JSONObject jsonObject = mainJson.optJSONObject("data");
						if (jsonObject != null) {
							ManageHostDataBase hostDataBase = new ManageHostDataBase(jsonObject);
							if (hostDataBase != null) {
								// Binding from the cache leaves visibility unchanged, so cached
								// content appears at once while the fresh request runs.
								bindHostData(hostDataBase);
								hostCard.bindData(hostDataBase);
							} else {
								onLoading(true);
							}
						} else {
							onLoading(true);
						}
					} else {
						onLoading(true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			onLoading(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both requests run on every resume, including the first one after onViewCreated, so
		// cached data is shown only until the server response replaces it.
		requestHostHome();
		requestPlansFlag();
	}

	/**
	 * true shows the progress image and hides the content root; false does the reverse.
	 */
	private void onLoading(boolean isLoading) {
		this.progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		this.rootLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
	}

	private void initViews() {
		// getView is non-null here because this runs from onViewCreated, after onCreateView has
		// returned the view.
		View view = getView();
		this.pinnedSearchLayout = view.findViewById(R.id.pinned_search_layout);
		((TextView)view.findViewById(R.id.search_bar_tip)).setText(R.string.host_search_traveler);
		((TextView)view.findViewById(R.id.pinned_search_bar_tip)).setText(R.string.host_search_traveler);
		((LinearLayout)view.findViewById(R.id.search_bar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsTracker.logEvent("Search Bar（Travel home screen）");
				ActivitySearch.start(getActivity());
			}
		});

		((ImageView)view.findViewById(R.id.iv_pinned_role_switch)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (eventListener != null) {
					AnalyticsTracker.logEvent("Switch （Travel home screen）");
					// Event code 0 with a null payload; what a role switch does is left to the
					// listener.
					eventListener.onEvent(FragmentManageHost.this, 0, null);
				}
			}
		});

		// Scroll position past which the pinned search bar is shown
		final LinearLayout searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
		// Posting defers the measurement until after layout, when the on-screen position is real.
		// The offset is the layout's screen Y minus the status bar height (the visible frame's
		// top) plus 10. Example: Y 400 and top 60 give 350.
		searchLayout.post(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];
				searchLayout.getLocationOnScreen(location);
				int width = searchLayout.getWidth();
				int height = searchLayout.getHeight();
				Rect frame = new Rect();
				getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				pinnedSearchOffset = location[1] - statusBarHeight + 10;
			}
		});

		scrollView = (ObservableScrollView)view.findViewById(R.id.sv);
		scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Measures again on each scroll while the posted measurement has left the offset
				// at zero or below.
				if (pinnedSearchOffset <= 0) {
					int[] location = new int[2];
					searchLayout.getLocationOnScreen(location);
					int width = searchLayout.getWidth();
					int height = searchLayout.getHeight();
					Rect frame = new Rect();
					getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					pinnedSearchOffset = location[1] - statusBarHeight + 10;
				}
				// The comparison is strict, so at exactly y == offset the pinned bar stays hidden.
				if (y > pinnedSearchOffset) {
					pinnedSearchLayout.setVisibility(View.VISIBLE);
				} else {
					pinnedSearchLayout.setVisibility(View.GONE);
				}
			}
		});

		if (view != null) {
			rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
			progressView = (ImageView)view.findViewById(R.id.iv_progress);
			// The card draws over viewBackGround and gets the profile so that bindData can fill it
			// for this user.
			hostCard = new TravelHostCard<Object>(getActivity(), view.findViewById(R.id.viewBackGround), getProfile());
			hostCard.setRoleIcon(R.drawable.ic_switch_role);
			hostCard.setTitleAndPlanText(ProgramHelper.getString(R.string.best_host_title), ProgramHelper.getString(R.string.host_plan_title));
			hostCard.setListener(new TravelHostCard.CardListener() {
				@Override
				public void onRoleSwitch() {
					if (eventListener != null) {
						AnalyticsTracker.logEvent("Switch （Reception home screen）");
						eventListener.onEvent(FragmentManageHost.this, 0, null);
					}
				}

				@Override
				public void onSearchClick() {
					AnalyticsTracker.logEvent("Search Bar（Reception home screen）");
					ActivitySearch.start(getActivity());
				}

				@Override
				public void onAddPlanClick() {
					// Continues only when checkRestricted returns false, and opens the add screen
					// only when promptCompleteProfile returns false.
					if (!ProgramHelper.getProgramController().checkRestricted(true)) {
						AnalyticsTracker.logEvent("Add Hostings");
						if(!ProfileCompletionDialogs.promptCompleteProfile(getActivity(), getProfile(), 3)) {
							// Request code 2; onActivityResult only calls super, so the new plan
							// shows up through the requestHostHome on the next resume.
							startActivityForResult(new Intent(getActivity(), ActivityAddHost.class), 2);
							// Called right after startActivity so the new screen slides up, with 0
							// meaning no exit animation for this one.
							getActivity().overridePendingTransition(R.anim.activity_open_up, 0);
						}
					}
				}

				@Override
				public void onMoreClick() {
					Intent intent = new Intent(getActivity(), ActivityManageHost.class);
					startActivity(intent);
				}

				@Override
				public void onPlanSelected(int position, Object item) {
					// Items that are not HostPlanBean are ignored, so the booking screen opens
					// only with a plan's id, services and location fields.
					if (item instanceof HostPlanBean) {
						HostPlanBean hostBean = (HostPlanBean)item;
						Intent intent = new Intent(getActivity(), ActivityManageHostingBook.class);
						intent.putExtra("host_id", hostBean.id);
						intent.putExtra("service", hostBean.services);
						intent.putExtra("city", hostBean.host_city);
						intent.putExtra("province",hostBean.host_province);
						intent.putExtra("country",hostBean.host_country);
						intent.putExtra("status",hostBean.status);
						startActivity(intent);
					}
				}
			});
			pinnedRedPoint = (TextView)view.findViewById(R.id.tv_pinned_switch_red_point);
			// Copies the card's switch red-point visibility to the pinned bar once at setup; later
			// changes to it are not mirrored.
			if (view.findViewById(R.id.tv_switch_red_point).getVisibility() == View.VISIBLE) {
				pinnedRedPoint.setVisibility(View.VISIBLE);
			} else {
				pinnedRedPoint.setVisibility(View.GONE);
			}

			// This holder is hidden at setup and nothing in this class shows it again.
			headerSwitch = new HorizontalSectionHolder(view.findViewById(R.id.viewHotDestination));
			headerSwitch.setVisible(false);

			// A grid titled as recommended travelers, filled from getTravelList in bindHostData.
			hotDestinations = new GridSectionHolder(view.findViewById(R.id.viewRecommandHosts));
			hotDestinations.setTitle(ProgramHelper.getString(R.string.recommend_traveler));
			hotDestinations.setIcon(R.drawable.icon_plan);
			travelAdapter = new RecyclerHostAdapter(ProgramHelper.getAppContext(), getProfile());
			hotDestinations.setListener(new GridSectionHolder.SectionListener() {
				@Override
				public void onHeaderClick() {
					AnalyticsTracker.logEvent("All（Recommended Travelers）");
					Intent intent = new Intent(getActivity(), ActivityHost.class);
					Bundle bd = new Bundle();
					// An empty County is passed as the search location; the "from" extra tells the
					// recommended list apart from the nearby list opened below.
					bd.putParcelable("search_location", new CountryAndCityBean.County());
					intent.putExtras(bd);
					intent.putExtra("from", "manage_recommend");
					startActivity(intent);
				}

				@Override
				public void onItemClick(Object item) {
					TravelProfileData travelProfileData = (TravelProfileData) item;
					// A null item is skipped; otherwise the traveler detail screen opens with the
					// travel id and the user id.
					if(travelProfileData != null) {
						Intent intent2 = new Intent(getActivity(), ActivityHostToTravelerDetail.class);
						intent2.putExtra("travel_id", travelProfileData.getId());
						intent2.putExtra("user_id", travelProfileData.getUserId());
						startActivity(intent2);
					}
				}
			});

			surroundTravelers = new HorizontalSectionHolder(view.findViewById(R.id.viewRecommandTravelers));
			surroundTravelers.setTitle(ProgramHelper.getString(R.string.surround_traveler));
			surroundTravelers.setIcon(R.drawable.icon_plan);
			surroundAdapter = new ManageListAdapter(getActivity(), getProfile());
			surroundTravelers.setListener(new HorizontalSectionHolder.HeaderListener() {
				@Override
				public void onHeaderClick() {
					AnalyticsTracker.logEvent("All（Nearby Travelers）");
					Intent intent = new Intent(getActivity(), ActivityHost.class);
					Bundle bd = new Bundle();
					bd.putParcelable("search_location", new CountryAndCityBean.County());
					intent.putExtras(bd);
					intent.putExtra("from", "near_traveler");
					startActivity(intent);
				}

				@Override
				public void onItemClick(View view, int position, Object item) {
					TravelProfileData travelProfileData = (TravelProfileData)item;
					if(travelProfileData != null){
						Intent intent = new Intent(getActivity(), ActivityHostToTravelerDetail.class);
						intent.putExtra("travel_id", travelProfileData.getId());
						intent.putExtra("user_id", travelProfileData.getUserId());
						startActivity(intent);
					}
				}
			});

			stories = new HorizontalSectionHolder(view.findViewById(R.id.viewStories));
			stories.setTitle(ProgramHelper.getString(R.string.recommend_stories));
			stories.setIcon(R.drawable.icon_story);
			storyAdapter = new TravelStoriesAdapter(getActivity(), getProfile());
			stories.setListener(new HorizontalSectionHolder.HeaderListener() {
				@Override
				public void onHeaderClick() {
					Intent intent = new Intent(getActivity(), ActivityNavigationDiscoverTravel.class);
					intent.putExtra("TOPIC", EntityTypes.NavigationTab.NEWS.getValue());
					startActivity(intent);
				}

				@Override
				public void onItemClick(View view, int position, Object item) {
					// Only the first two story positions are logged; other taps log nothing here.
					if (position == 0) {
						AnalyticsTracker.logEvent("Travel Story 1（Reception home screen）");
					} else if (position == 1) {
						AnalyticsTracker.logEvent("Trave Story 2（Reception home screen）");
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestPlansFlag() {
		// The signature covers the profile and the action name, and the same action string is sent
		// below.
		String signature2 = DisplayFormatter.buildSignature(getProfile(), "HostPlansFlag");

		RequestParams params2 = new RequestParams();
		params2.put("BundleID", My.Application.getBundleId());
		// The session is added only when it is non-null and non-empty; otherwise the request goes
		// without it.
		if(AppUtils.getSessionId(getActivity()) != null && !"".equals(AppUtils.getSessionId(getActivity()))){
			params2.put("session", AppUtils.getSessionId(getActivity()));
		}
		HttpClientManager.getInstance().addCommonHeaders(params2);

		// All three timeouts are 10 seconds and NO_CACHE is used, so each resume asks the server
		// for fresh flags.
		UploadRequest multiRequest2 = HttpClientManager.url(AppUtils.getApiBaseUrl())
				.tag(this)
				.setConnectTimeout(10 * 1000)
				.setReadTimeout(10 * 1000)
				.setWriteTimeout(10 * 1000)
				.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.param("action", "HostPlansFlag")
				.param("signature", signature2)
				.param("archive", "0")
				.param("UserId", DisplayFormatter.getUserId(getProfile()))
				.mode(RequestMode.NO_CACHE);

		multiRequest2.execute(new JsonCallback<FlagBeen>(FlagBeen.class) {
			@Override
			public void onResponse(boolean b, FlagBeen flagBeen, Request request, Response response2) {
				// A null response or flag body leaves the red point as it was.
				if(response2 != null && flagBeen != null) {
					int plans = flagBeen.plans_flag;
					int pending = flagBeen.pending_flag;

					if (hostCard != null) {
						// Shown when either flag equals 1. Example: plans 0 and pending 1 shows
						// it; any other pair of values hides it.
						if (plans == 1 || pending == 1) {
							hostCard.setPlanRedPointVisible(true);
						} else {
							hostCard.setPlanRedPointVisible(false);
						}
					}
				}
			}
		});
	}

	private void requestHostHome() {
		RequestParams params2 = new RequestParams();
		params2.put("BundleID", My.Application.getBundleId());
		if(AppUtils.getSessionId(getActivity()) != null && !"".equals(AppUtils.getSessionId(getActivity()))){
			params2.put("session", AppUtils.getSessionId(getActivity()));
		}
		Map<String, String> params = new HashMap<>();
		params.put("LocalLanguage", getProfile().getDetails().getAppLanguage());
		// The signature is built from the action and the LocalLanguage map, and .params below
		// sends the same map, so the signed and sent values match.
		String signature = DisplayFormatter.buildSignedQuery("GetHostHome", params);
		HttpClientManager.getInstance().addCommonHeaders(params2);

		UploadRequest multiRequest2 = HttpClientManager.url(AppUtils.getV2BaseUrl())
				.tag(this)
				.setConnectTimeout(10 * 1000)
				.setReadTimeout(10 * 1000)
				.setWriteTimeout(10 * 1000)
				.param("action", "GetHostHome")
				.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.param("signature", signature)
				.param("UserId", getProfile().getProfileSource().getUserId())
				.params(params)
				.mode(RequestMode.NO_CACHE);

		multiRequest2.execute(new BodyResultCallback() {
			@Override
			public void onResponse(String respString, Call call, Response response) {
				// When no data object can be extracted, nothing is bound and the progress image
				// stays visible.
				JSONObject jsonObject = ResponseHelpter.getDataObj(respString);
				if (jsonObject != null) {
					ManageHostDataBase hostDataBase = new ManageHostDataBase(jsonObject);
					if (hostDataBase != null) {
						bindHostData(hostDataBase);
						hostCard.bindData(hostDataBase);
						// Only the data object is cached; saveCache wraps it under "data", which
						// is where loadCache reads it back.
						saveCache(jsonObject);
					}
					// Called after binding, so the content root becomes visible already filled.
					onLoading(false);
				}
			}
		});
	}

	private void saveCache(JSONObject jsonObject) {
		// Wraps the data with the current userId so loadCache can reject a cache written by a
		// different account.
		JSONObject mainJson = new JSONObject();
		try {
			mainJson.put("userId", DisplayFormatter.getUserId(getProfile()));
			mainJson.put("data", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "manage_cache", mainJson.toString(), "manage_host");
	}

	private void bindHostData(ManageHostDataBase hostDataBase) {
		// A null list leaves the section's previous items in place; a non-null one replaces them
		// and sets the adapter again.
		if (hostDataBase.getTravelList() != null) {
			travelAdapter.setItems(hostDataBase.getTravelList());
			hotDestinations.setAdapter(travelAdapter);
		}

		if (hostDataBase.getSurroundList() != null) {
			surroundAdapter.setItems(hostDataBase.getSurroundList());
			surroundTravelers.setAdapter(surroundAdapter);
		}
	}

	@Override
	public void setData(Object result) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed for the caller to handle.
		return false;
	}

	@Override
	public void setEventListener(IEventListener listener) {
		eventListener = listener;

	}

	@Override
	public int getFragmentType() {
		// This fragment always reports type 0.
		return 0;
	}

	private boolean isInitialLoad() {
		return mode == 0;
	}

	private void showStories(final StoriesResponse.StoryPage stories) {
		try {
			// Returns early when the page is null or the adapter is not yet created; any exception
			// from binding is logged rather than thrown.
			if (stories == null || storyAdapter == null)
				return;
			storyAdapter.setItems(stories.getStories());
			this.stories.setAdapter(storyAdapter);
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}

	/**
	 * The parameter shadows the field mode, and the initial check reads the field, not this
	 * argument.
	 */
	private void loadHosts(final int mode){
		final boolean isInitial = isInitialLoad();

		// On the initial load, also run a request that reads from the cache
		if (isInitial) {
			// An anonymous subclass with no overrides; setFromCache(true) makes it read from the
			// cache, and its result is not bound here.
			new FeedRequestTask(getProfile()) {
			}.executeOnExecutor(ThreadPools.executor, new FeedRequestTask.FeedTaskArgs(20, mode, getUserName()).setStore(isInitial, 180000).setFromCache(true));
		}

		// This task has no cache flag; its result reaches the stories row through onPostExecute
		// and the inner showStories.
		new FeedRequestTask(getProfile()) {
			@Override
			protected void onPostExecute(StoriesResponse.StoryPage result) {
				// Delivered on the UI thread by the task. The result must be a StoryPage; a
				// different type throws ClassCastException.
				showStories(result);
			}

			protected void showStories(StoriesResponse.StoryPage stories) {
				// Runs the base class's post-execute first, then hands the page to the fragment's
				// showStories, which the inner method's name hides.
				super.onPostExecute(stories);
				FragmentManageHost.this.showStories(stories);
			}
		}.executeOnExecutor(ThreadPools.executor, new FeedRequestTask.FeedTaskArgs(20, mode, getUserName()).setStore(isInitial, 180000));
	}
}
