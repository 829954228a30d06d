/*
 * Shows the user's travel plans in a pull-to-refresh list with paging. When online, pages come
 * from the server's "ManageTravelPlans" action; when offline, they come from LocalDataStore. Each
 * server page is merged into plans, copied into items (the one list PlanAdapter reads) and saved
 * to the local store on a pool thread. Offline paths put TravelPlan records into items directly,
 * so a row can be either kind of object. The callbacks share pageIndex, isLoading and
 * lastPageReached. Tapping a row opens the booking screen or an incomplete-information prompt, and
 * the trash action sends a booking check before it confirms and archives.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.ManageTravelPlanBean;
import com.zenvitor.android.bean.PigeonholeBeen;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.TravelPlan;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.TutorialUrls;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityEditTrip;
import com.zenvitor.android.ui.activities.ActivityManageTravel;
import com.zenvitor.android.ui.activities.ActivityManageTravelBook;
import com.zenvitor.android.ui.activities.ActivityTravel;
import com.zenvitor.android.ui.activities.ActivityWebView;
import com.zenvitor.android.ui.custom.travel_view.SwipeLayout;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by ActivityManageTravel, since onAttach casts its activity to that type. Paging
 * state fields are declared further down, next to the Handler.
 */
public class FragmentManageTravelPlan<T> extends HPFragment {

	private PullToRefreshListView	listView;
	private LinearLayout			courseButton;
	private TextView				courseText;
	private View					emptyView;
	private View					footerView;
	private ImageView				noDataImage;
	private ImageView				loadingImage;
	private RotateAnimation			loadingAnimation;

	/**
	 * plans holds server beans in page order, and items is what the adapter shows. After every
	 * non-empty server page, items is rebuilt from plans. showIncompleteDialog, archiveTravel and
	 * checkBookingThenArchive index plans by adapter position, so they expect items to have been
	 * built from plans.
	 */
	private ArrayList<ManageTravelPlanBean.ManageTravelPlan> plans;
	private ArrayList<Object>	items;
	
	/**
	 * Set in onAttach and kept for the life of the attachment.
	 */
	private ActivityManageTravel	activity;
	private FragmentManageTravelPlan<T>.PlanAdapter		adapter;
	/**
	 * Told whether rows are on screen. true is sent from onResume and from the paths that show
	 * rows; false is sent only when the first server page comes back empty.
	 */
	public EmptyStateListener		emptyListener;
	/**
	 * Called once in initListeners with the list view, and only if it was set before onCreateView
	 * runs.
	 */
	private ListAttachListener		listAttachListener;
	/**
	 * Swipe rows that are open right now, recreated in every onResume. Opening a row closes and
	 * forgets all of them first, so at most one stays open.
	 */
	private ArrayList<SwipeLayout>	openSwipeLayouts;
	private Context context;
	/**
	 * Last value returned by getCount. getView uses it to tell the trailing footer row from data
	 * rows.
	 */
	int itemCount;
	
	private final int	MIN_VISIBLE_ROWS		= 3;
	private final int	MAX_VISIBLE_ROWS		= 4;
	private final String EMPTY_DATE_TIME        = "0000-00-00 00:00:00";

	/**
	 * Gives an outside component the pull-to-refresh list once the views are bound.
	 */
	public interface ListAttachListener {
		void attachTo(PullToRefreshListView listView);
	}

	/**
	 * Receives the data state chosen in this fragment; see the field comment for when true or
	 * false is sent.
	 */
	public interface EmptyStateListener {
		void onDataStateChanged(Boolean isEmpty);
	}

	public FragmentManageTravelPlan() {

	}

	/**
	 * bindViews must run before initListeners, because the course button it wires is looked up
	 * there. The adapter is not set here but in onResume, which also starts the first load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_manage, null);
		bindViews(view);
		initListeners();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts from the first page. Offline, that means local page 0;
				// online, loadPlans(0) asks the server for page 1 and replaces the list.
				pageIndex = 0;
				isRefreshing = true;
				if (DisplayFormatter.isProfileComplete()) {

					// Offline, local page 0 replaces items only if the store returns rows. If it
					// returns none, the current rows stay on screen.
					if (ProgramHelper.getProgramController().isOffline()) {
						List<TravelPlan> travels = LocalDataStore.getTravelList(ProgramHelper.getContext(), "0",pageIndex + "");
						if (travels != null && travels.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							footerView.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							noDataImage.setVisibility(View.GONE);
							items.clear();
							items.addAll(travels);
							adapter.notifyDataSetChanged();
							loadingAnimation.cancel();
							if (emptyListener != null)
								emptyListener.onDataStateChanged(true);
						}
						
						// Completing the refresh is posted to the handler with a 500 ms delay, so
						// it runs after this refresh callback has returned.
						Runnable updateTask = new Runnable() {
							public void run() {
								listView.onRefreshComplete();
							}
						};

						handler.postDelayed(updateTask, 500);
	
					}else{
						// Only reached when online. The request's page number is set inside
						// loadPlans, so pageIndex here only matters as the page-0 signal.
						loadPlans(pageIndex);
					}


					
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isRefreshing marks which gesture started the load: true for pull-down, false for
				// pull-up.
				isRefreshing = false;
				if (DisplayFormatter.isProfileComplete()) {
					if (ProgramHelper.getProgramController().isOffline()) {
						// Offline paging moves to the next local page first. If that page is
						// empty, the step is undone below, so the next pull asks for the same page
						// again.
						pageIndex += 1;
						List<TravelPlan> travels = LocalDataStore.getTravelList(ProgramHelper.getContext(), "0",pageIndex + "");
						if (travels != null && travels.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							footerView.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							noDataImage.setVisibility(View.GONE);
							items.addAll(travels);
							adapter.notifyDataSetChanged();
							loadingAnimation.cancel();
							if (emptyListener != null)
								emptyListener.onDataStateChanged(true);
						}else{
							pageIndex -=1;
						}
						
						Runnable updateTask = new Runnable() {
							public void run() {
								listView.onRefreshComplete();
							}
						};

						handler.postDelayed(updateTask, 500);
						
					}else{
						// pageIndex holds the last server page number that was requested.
						// loadPlans adds one and, because page is not 0, appends the result. For
						// example, after the first load pageIndex is 1, so loadPlans(1) sends
						// travelPageNum 2.
						loadPlans(pageIndex);
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// lastvisible is one past the last visible position. With 10 rows,
				// firstVisibleItem 5 and visibleItemCount 4, lastvisible is 9, and 9 + 2 >= 10
				// triggers the next page. Lists with fewer than 5 rows never load more this way.
				int lastvisible = firstVisibleItem + visibleItemCount;
				if (totalItemCount < 5) {
					return;
				}
				if (lastPageReached) {
					return;
				}
				// This fires on every scroll event near the end. Repeat calls are dropped by
				// isLoading inside loadPlans, and loadPlans does nothing offline.
				if (lastvisible + 2 >= totalItemCount) {
					if (DisplayFormatter.isProfileComplete()) {
						loadPlans(pageIndex);
					}
				}
			}
		});

		return view;
	}

	/**
	 * The course button opens the add-travel-plan tutorial, in the user's language, in the web
	 * view activity.
	 */
	private void initListeners() {
		courseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lang=AppLanguageHelper.getUserLanguage(getProfile());
				String url = TutorialUrls.addTravelPlanUrl(lang);

				url=TutorialUrls.addTravelPlanUrl(lang);


				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(getActivity(), ActivityWebView.class);
				startActivity(intent);

			}

		});
		if (listAttachListener != null)
			listAttachListener.attachTo(listView);

	}

	/**
	 * Also gives plans and items new empty lists, so a recreated view starts with no rows until
	 * onResume loads them. Mode BOTH turns on both pull-down and pull-up gestures.
	 */
	private void bindViews(View parentView) {

		listView = (PullToRefreshListView) parentView.findViewById(R.id.lv_manage_list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		emptyView = parentView.findViewById(R.id.lt_travel_plan);
		footerView = parentView.findViewById(R.id.ft_show);
		noDataImage = (ImageView) parentView.findViewById(R.id.no_data_find);
		plans = new ArrayList<ManageTravelPlanBean.ManageTravelPlan>();
		items=new ArrayList<Object>();
		loadingImage = (ImageView) parentView.findViewById(R.id.travel);
		courseText = (TextView) parentView.findViewById(R.id.travel_plan_course);
		courseButton = (LinearLayout) parentView.findViewById(R.id.look_course);
		TextView tutorialText = (TextView) parentView.findViewById(R.id.travel_plan_course);
		tutorialText.setText(ProgramHelper.getString(R.string.travel_plan));
		// Application context from ProgramHelper, kept for later use.
		context = ProgramHelper.getContext();

	}
	
	
	/**
	 * The preference stores one JSON object of the form {userId, data:[{travelId, hasShow}]}. The
	 * first write creates it for the current user, and later writes append an entry when the
	 * stored userId matches that user, or else start it again for that user. Repeated ids are
	 * allowed, because the lookup stops at the first match.
	 */
	private void markTravelShown(ManageTravelPlanBean.ManageTravelPlan item) {
		// Without a session nothing is written, and a later isTravelShown call returns false for
		// the same plan.
		if (item == null || getSession() == null)
			return;
		try {
			JSONObject json = null;
			String data = UiHelper.loadPreference(getActivity(),
					"incompleteTravel");
			// A missing or empty preference takes the else branch, which writes a new object
			// holding one entry.
			if (data != null && !"".equals(data)) {
				JSONObject obj = new JSONObject(data);
				if (obj != null) {
					String userid = obj.optString("userId");
					// The stored list is kept only if it belongs to the current user id. Otherwise
					// the whole object is replaced, which drops entries recorded for another user.
					if (userid != null && !"".equals(userid)
							&& userid.equals(DisplayFormatter.getUserId(getProfile()))) {
						JSONArray array = obj.optJSONArray("data");
						json = new JSONObject();
						json.put("travelId", item.id);
						json.put("hasShow", true);
						array.put(json);
						
						obj.put("data", array);
					} else {
						obj = new JSONObject();
						obj.put("userId", DisplayFormatter.getUserId(getProfile()));
						json = new JSONObject();
						json.put("travelId", item.id);
						json.put("hasShow", true);
						obj.put("data", new JSONArray().put(json));
					}
				}
				// A single save covers both the append branch and the replace branch.
				UiHelper.savePreference(getActivity(), obj.toString(),								
						"incompleteTravel");
			} else {
				json = new JSONObject();
				json.put("travelId", item.id);
				json.put("hasShow", true);
				JSONArray array = new JSONArray();
				array.put(json);
				JSONObject res = new JSONObject();
				res.put("userId", DisplayFormatter.getUserId(getProfile()));
				res.put("data", array);
				UiHelper.savePreference(getActivity(), res.toString(),
						"incompleteTravel");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the stored userId matches the current user and some entry has a
	 * travelId equal to item.id with hasShow true. A missing preference, another user's data or a
	 * parse error all give false.
	 */
	private boolean isTravelShown(ManageTravelPlanBean.ManageTravelPlan item) {
		if (item == null || getSession().getUser() == null)
			return false;
		String data = UiHelper.loadPreference(getActivity(),
				"incompleteTravel");
		if (data != null && !"".equals(data)) {
			try {
				JSONObject obj = new JSONObject(data);
				if (obj != null) {
					String userid = obj.optString("userId");
					if (userid != null && !"".equals(userid)
							&& userid.equals(DisplayFormatter.getUserId(getProfile()))) {
						JSONArray array = obj.optJSONArray("data");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								// Each entry is cast directly to JSONObject, which matches the
								// objects that markTravelShown writes.
								JSONObject json = (JSONObject) array.get(i);
								if (json != null) {
									String id = json.optString("travelId");
									if (id != null && !"".equals(id)
											&& id.equals(item.id)
											&& json.optBoolean("hasShow", false)) {
										return true;
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * A host activity of any other type makes this cast throw ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ActivityManageTravel) activity;
	}

	/**
	 * Each resume builds a new adapter and a new open-row list, and resets pageIndex and
	 * savedScrollPosition to 0. Any paging from before the pause starts over.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadingAnimation=AppUtils.startRotation(loadingImage);
		openSwipeLayouts=new ArrayList<SwipeLayout>();
		adapter=new PlanAdapter();
		listView.setAdapter(adapter);
		pageIndex=0;
		savedScrollPosition=0;
		// Online: the cached local page 0 is shown first, then the server's first page replaces it
		// when the response arrives.
		if(!ProgramHelper.getProgramController().isOffline()){
			Runnable r = new Runnable() {
				public void run() {
					List<TravelPlan> travels = LocalDataStore.getTravelList(ProgramHelper.getContext(), "0","0");
					if (travels != null && travels.size() > 0) {
						
						listView.setVisibility(View.VISIBLE);
						footerView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						noDataImage.setVisibility(View.GONE);
						items.clear();
						items.addAll(travels);
						adapter.notifyDataSetChanged();
						loadingAnimation.cancel();
					
					}
				}
			};
			// The worker thread only posts r, so the local-store read and the view updates run on
			// the handler's thread, after onResume has returned.
			new Thread(new Runnable() {
				public void run() {
					handler.post(r);
				}
			}).start();
			// Sent as soon as the load starts, before either the local rows or the server rows
			// exist.
			if (emptyListener != null)
				emptyListener.onDataStateChanged(true);

			
			
			if (DisplayFormatter.isProfileComplete()) {
				if (!ProgramHelper.getProgramController().isOffline()) {
				loadPlans(pageIndex);
				}
			}
			
			// savedScrollPosition was reset to 0 above, so this selects the first row.
			listView.getRefreshableView().setSelection(savedScrollPosition);
		}else{

			// Offline: local page 0 fills the list, or the empty-state view is shown when the
			// store has nothing. Either way the pull-to-refresh state is completed.
			Runnable r = new Runnable() {
				public void run() {
					List<TravelPlan> travels = LocalDataStore.getTravelList(ProgramHelper.getContext(), "0",pageIndex + "");
					if (travels != null && travels.size() > 0) {
						
						listView.setVisibility(View.VISIBLE);
						footerView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						noDataImage.setVisibility(View.GONE);

						items.clear();
						items.addAll(travels);
						adapter.notifyDataSetChanged();
						loadingAnimation.cancel();
					
					}else{
						listView.setVisibility(View.GONE);
						footerView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						noDataImage.setVisibility(View.GONE);
						loadingAnimation.cancel();
					}
					listView.onRefreshComplete();
					listView.getRefreshableView().setSelection(savedScrollPosition);
				}
			};
			new Thread(new Runnable() {
				public void run() {
					handler.post(r);
				}
			}).start();
	
		}
		
	}

	/**
	 * OK opens the trip editor with editRequestCode. Cancel opens the booking screen with the
	 * plan's id, services, destination, dates and status. Both read plans by position.
	 */
	private void showIncompleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(ProgramHelper.getString(R.string.incomplete_travel_information));
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), ActivityEditTrip.class);
						intent.putExtra("travel_id", plans.get(position).id);
						startActivityForResult(intent, editRequestCode);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), ActivityManageTravelBook.class);
						intent.putExtra("travel_id", plans.get(position).id);
						intent.putExtra("service", plans.get(position).services);
						intent.putExtra("city",
								plans.get(position).going_to_city);
						intent.putExtra("province",
								plans.get(position).going_to_province);
						intent.putExtra("country",
								plans.get(position).going_to_country);
						intent.putExtra("arrive_date",
								plans.get(position).arrival_date);
						intent.putExtra("departure_date",
								plans.get(position).departure_date);
						intent.putExtra("status", plans.get(position).status);
						startActivity(intent);
						dialog.dismiss();								
					}
				});
		builder.show();
	}
	
	/**
	 * Results from the trip editor are not used here. The list is reloaded by onResume when the
	 * fragment comes back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Steps pageIndex back one page when it is above 0. Offline, it also records the first visible
	 * row.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (pageIndex > 0) {
			pageIndex -= 1;
		}
		
		if(ProgramHelper.getProgramController().isOffline()){
			savedScrollPosition=listView.getRefreshableView().getFirstVisiblePosition();
		}
		
		
	}

	/**
	 * Online, the 1-based number of the last server page requested. Offline, the 0-based local
	 * page index.
	 */
	private int				pageIndex		= 0; 
	/**
	 * true for pull-down loads, false for pull-up loads.
	 */
	boolean					isRefreshing	= true;
	/**
	 * Created without a Looper, so it runs work on the thread that creates the fragment. Messages
	 * with arg1 1 show the list, arg1 2 shows the empty-state view, and other values are ignored.
	 * The fragment also posts list-update runnables to it.
	 */
	private Handler			handler			= new Handler() { 
													@Override
													public void handleMessage(Message msg) {
														if (msg.arg1 == 1) {
															listView.setVisibility(View.VISIBLE);
															footerView.setVisibility(View.GONE);
															emptyView.setVisibility(View.GONE);
															noDataImage.setVisibility(View.GONE);
														} else if (msg.arg1 == 2) {
															listView.setVisibility(View.GONE);
															footerView.setVisibility(View.GONE);
															emptyView.setVisibility(View.VISIBLE);
															noDataImage.setVisibility(View.GONE);
														}
													}
											};

	/**
	 * Used for the connect, read and write timeouts of loadPlans only. The archive requests do not
	 * set timeouts.
	 */
	private int				timeoutMillis	= 10000; 
	private int				editRequestCode	= 1; 
	/**
	 * Stops loads triggered by scrolling. It is set when a later page is empty, and recomputed on
	 * each non-empty first page: true when that page holds fewer than 10 plans. Pull-up loads do
	 * not check it.
	 */
	private boolean			lastPageReached	= false;
	private boolean			isLoading		= false;
	/**
	 * Offline first visible row, recorded in onPause and applied after the offline reload.
	 */
	private int 			savedScrollPosition;

	
	/**
	 * Does nothing offline. page 0 replaces plans with the server's first page; any other page
	 * appends. Callers pass the current pageIndex.
	 */
	public void loadPlans(final int page) {
		if (!ProgramHelper.getProgramController().isOffline()) {
			// Only one page request runs at a time. Scroll and pull events that arrive while a
			// request is pending are dropped, and isLoading is cleared again in onSuccess or
			// onFailure.
			if(isLoading)
				return;
			isLoading = true;

			// The request asks for page + 1, so loadPlans(0) sends travelPageNum 1 and
			// loadPlans(2) sends 3.
			pageIndex = page;
			pageIndex = pageIndex + 1;
			String signature = DisplayFormatter.buildSignature(getProfile(), "ManageTravelPlans");
			RequestParams params=new RequestParams();
			params.put("BundleID", My.Application.getBundleId());

			// The session id is added only when it is non-empty.
			if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
				params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
			}

			HttpClientManager.getInstance().addCommonHeaders(params);
			// cancel(this) tags the request with this fragment. The response is also cached under
			// the fragment's key.
			HttpClientManager
					.url(AppUtils.getApiBaseUrl())
					.cancel(this)
					.connTimeout(timeoutMillis).readTimeout(timeoutMillis).writeTimeout(timeoutMillis)
					.params("signature", signature)
					.params("action", "ManageTravelPlans")
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
					.params("UserId", DisplayFormatter.getUserId(getProfile()))
					.params("travelPageNum", String.valueOf(pageIndex))
					.requestMode(RequestMode.DEFAULT)
					.cacheKey("FragmentManageTravelPlan")
					.execute(new BodyResultCallback() {

						@Override
						public void onSuccess(String response, Call call, Response response2) {

							isLoading = false;
							// A null bean or a response not marked successful goes to the outer
							// else branch.
							ManageTravelPlanBean bean = ResponseHelpter.getObject(response, ManageTravelPlanBean.class);
							if (bean != null && bean.responseIsSuccess()
									) {
								ManageTravelPlanBean.ManageTravelLeft manageTravelLeft = bean.data;
								if (manageTravelLeft != null
										&& manageTravelLeft.list != null
										&& manageTravelLeft.list.size() > 0) {
									
									if (loadingAnimation != null) {
										loadingAnimation.cancel();
									}
									listView.setVisibility(View.VISIBLE);
									footerView.setVisibility(View.GONE);
									emptyView.setVisibility(View.GONE);
									noDataImage.setVisibility(View.GONE);
									// A first page with fewer than 10 plans is taken as the only
									// page. For example, 7 plans set lastPageReached to true, and
									// 10 plans leave it false.
									if (page == 0) {
										plans = manageTravelLeft.list;
										lastPageReached = plans.size() < 10;
									} else {
										plans.addAll(manageTravelLeft.list);
									}
									
									// items is rebuilt from plans on every page, which drops any
									// local TravelPlan rows shown before.
									items.clear();
									items.addAll(plans);
									
									adapter.notifyDataSetChanged();
									listView.onRefreshComplete();
									// The page's data object is serialized and written to the
									// local store on a pool thread, so it is available offline.
									saveTravelAsync(ResponseHelpter.optObject(manageTravelLeft));

								} else {
									// An empty first page shows the empty-state view. An empty
									// later page marks the end and steps pageIndex back. For
									// example, after pages 1 and 2, an empty page 3 leaves
									// pageIndex at 2.
									if (page == 0) {
										emptyView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										footerView.setVisibility(View.GONE);
										noDataImage.setVisibility(View.GONE);
										if (emptyListener != null)
											emptyListener.onDataStateChanged(false);
									} else {
										emptyView.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
										footerView.setVisibility(View.GONE);
										noDataImage.setVisibility(View.GONE);
										if (emptyListener != null)
											emptyListener.onDataStateChanged(true);
										lastPageReached = true;
										pageIndex -=1;
									}
									loadingAnimation.cancel();
									listView.onRefreshComplete();
								}
							} else {
								// For a failed response, a first page shows the no-data image. A
								// later page keeps the existing rows and steps pageIndex back so
								// the same page is asked for again.
								if (page == 0) {
									listView.onRefreshComplete();
									loadingAnimation.cancel();
									listView.setVisibility(View.GONE);
									emptyView.setVisibility(View.GONE);
									footerView.setVisibility(View.GONE);
									noDataImage.setVisibility(View.VISIBLE);
								}
								else
								{
									listView.onRefreshComplete();
									loadingAnimation.cancel();
									listView.setVisibility(View.VISIBLE);
									emptyView.setVisibility(View.GONE);
									footerView.setVisibility(View.GONE);
									noDataImage.setVisibility(View.GONE);
									pageIndex -=1;
								}
							}

						}

						// isLoading must be cleared here too, or no further page could load. page
						// 0 is not stepped back, so pageIndex stays at 1.
						@Override
						public void onFailure(Call call, Response response, Exception e) {
							super.onFailure(call, response, e);
							isLoading = false;
							if (page > 0) {
								pageIndex -=1;
							}
							listView.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * Runs on the shared ThreadPools executor so the database write stays off the calling thread.
	 * The "0" argument matches the one passed to getTravelList when reading.
	 */
	private void saveTravelAsync(final String service) {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				LocalDataStore.importTravels(ProgramHelper.getContext(), service, getProfileId(), "0");
			}
		};
		ThreadPools.executor.execute(r);

	}

	/**
	 * Replaces any listener set before. null stops the notifications, since every call site checks
	 * for null.
	 */
	public void setEmptyListener(EmptyStateListener emptyListener) {
		this.emptyListener = emptyListener;
	}

	// 设置显示预定的格式
	public void showBookedCount(String requested, String totalRequested,
			TextView tv) {
		// Builds "label (requested/total)" and colours only the requested count. With label
		// "Booked", requested "2" and total "5", the text is "Booked (2/5)", begin is 8 and end is
		// 9, so only "2" gets the span. A "(" or "/" inside the label would move these bounds.
		String formatString = ProgramHelper.getString(R.string.manage_booked) + " ("
				+ requested + "/" + totalRequested + ")";
		SpannableStringBuilder builder = new SpannableStringBuilder(
				formatString);
		int begin = formatString.indexOf("(") + 1;
		int end = formatString.indexOf("/");
		TextAppearanceSpan span = new TextAppearanceSpan(ProgramHelper.getContext(),
				R.style.tv_color_red);
		builder.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(builder);
	}

	/**
	 * Confirmation dialog sized to the display width minus 80 pixels. OK hands the still-open
	 * container to archiveTravel, which dismisses it once the server confirms or reports failure.
	 * Cancel only dismisses.
	 */
	public void showArchiveDialog(final int position, String mesage) {
		final DialogExtended dialog = new DialogExtended(getActivity(), R.style.MyDialogTheme);
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.request_pigeonhole_seting, null);
		dialog.setContentView(layout);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(mesage);
		TextView sureBtn = (TextView) layout.findViewById(R.id.ok);
		TextView canlcelBtn = (TextView) layout.findViewById(R.id.cancel);
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		p.width = d.getWidth() - 80;
		dialog.getWindow().setAttributes(p);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final DialogContainer container = new DialogContainer(dialog);
		container.show();
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				archiveTravel(position, container);
			}
		});
		canlcelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.dismiss();
			}
		});
	}

	/**
	 * Sends SetArchiveTravel with archive=1 for the plan at position, and only when online. A
	 * reply of archive "1" removes the plan at the same index from both plans and items. Reply
	 * "2", or a reply with an empty list, leaves the dialog open.
	 */
	public void archiveTravel(final int position,
			final DialogContainer container) {
		if (!ProgramHelper.getProgramController().isOffline()) {
			String action = "SetArchiveTravel";
			String signature = DisplayFormatter.buildSignature(getProfile(), action);
			RequestParams params=new RequestParams();
			params.put("BundleID", My.Application.getBundleId());

			if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
				params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
			}

			HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager
					.url(AppUtils.getApiBaseUrl())
					.cancel(this)
					.params("action", action)
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
					.params("signature", signature)
					.params("UserId", DisplayFormatter.getUserId(getProfile()))
					.params("TravelId", plans.get(position).id)
					.params("archive", "1")
					.requestMode(RequestMode.DEFAULT)
					.execute(new JsonCallback<PigeonholeBeen>(PigeonholeBeen.class) {
						@Override
						public void onResponse(boolean byJsonParse, PigeonholeBeen bean,
								Request request, Response response) {

							if (response != null && bean != null && bean.list != null && bean.list.size() > 0) {
								String archive = bean.list.get(0).archive;
								if (archive != null && !"".equals(archive)) {
									if (archive.equals("1")) {
										Toast.makeText(getActivity(), ProgramHelper.getString(R.string.archive_successful), Toast.LENGTH_SHORT).show();
										ManageTravelPlanBean.ManageTravelPlan mtp = plans.get(position);
										// Must run before the removal below, because it reads the
										// plan at position.
										syncBookingState(plans.get(position).id,ResponseHelpter.optObject(plans.get(position)));
										plans.remove(position);
										items.remove(position);
										// When the last row is archived, the empty-state view
										// replaces the list.
										if(items==null || items.size()==0){
											
											listView.setVisibility(View.GONE);
											footerView.setVisibility(View.GONE);
											emptyView.setVisibility(View.VISIBLE);
											noDataImage.setVisibility(View.GONE);
										}
										adapter.notifyDataSetChanged();
										container.dismiss();
									} else if (archive.equals("2")) {
									}

								} else {
									// An empty archive value is treated as failure: a toast is
									// shown and the dialog closed.
									Toast.makeText(getActivity(),ProgramHelper.getString(R.string.archive_failed), Toast.LENGTH_SHORT).show();
									container.dismiss();
								}

							}
						}
					});
		}
	}

	/**
	 * If the local record for planId is deleted, its status is saved as "1". Otherwise the
	 * serialized plan is passed to importTravel with planId.
	 */
	private void syncBookingState(String planId, final String planJson) {
		if (LocalDataStore.deleteTravelList(ProgramHelper.getContext(), planId))
			LocalDataStore.saveTravelStatus(ProgramHelper.getContext(), planId, "1");
		else
			LocalDataStore.importTravel(ProgramHelper.getContext(), planJson, getProfileId(), planId);
	}

	
	/**
	 * Notice shown instead of archiving when the plan already has booked requests. Its only button
	 * dismisses it.
	 */
	private void showGuideDialog() {
		final DialogExtended dialog = new DialogExtended(getActivity(),
				R.style.MyDialogTheme);
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.hp_no_guidang, null);
		dialog.setContentView(layout);
		TextView sureBtn = (TextView) layout.findViewById(R.id.ok);
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		p.width = d.getWidth() - 80;
		dialog.getWindow().setAttributes(p);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final DialogContainer container = new DialogContainer(dialog);
		container.show();
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.dismiss();
			}
		});

	}

	/**
	 * Shown when the booking check reports bookings. OK opens the archive confirmation with the
	 * pending-booking message. Only that second dialog's OK archives.
	 */
	private void showBookingDialog(final int position) {
		final DialogExtended dialog = new DialogExtended(getActivity(),
				R.style.MyDialogTheme);
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.request_pigeonhole_seting, null);
		dialog.setContentView(layout);
		TextView sureBtn = (TextView) layout.findViewById(R.id.ok);
		TextView canlcelBtn = (TextView) layout.findViewById(R.id.cancel);
		TextView tv = (TextView) layout.findViewById(R.id.title);
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		p.width = d.getWidth() - 80;
		tv.setText(ProgramHelper.getString(R.string.have_you_booking));
		dialog.getWindow().setAttributes(p);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final DialogContainer container = new DialogContainer(dialog);
		container.show();
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showArchiveDialog(position, ProgramHelper.getString(R.string.have_you_booking_peding));
				container.dismiss();
			}
		});
		canlcelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.dismiss();
			}
		});
	}

	/**
	 * Same action as archiveTravel but with flag=1, and it does not check connectivity itself. The
	 * trash handler does that first. The progress container is dismissed on every response, and
	 * count_num picks the next dialog.
	 */
	public void checkBookingThenArchive(final int position,
			final DialogContainer container) {
		String action = "SetArchiveTravel";
		String signature = DisplayFormatter.buildSignature(getProfile(), action);
		RequestParams params=new RequestParams();
		params.put("BundleID", My.Application.getBundleId());


		if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
			params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
		}

		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl()).cancel(this)
				.params("action", action)
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.params("signature", signature)
				.params("UserId", DisplayFormatter.getUserId(getProfile()))
				.params("TravelId", plans.get(position).id).params("archive", "1")
				.params("flag", "1").requestMode(RequestMode.DEFAULT)
				.execute(new JsonCallback<PigeonholeBeen>(PigeonholeBeen.class) {
					@Override
					public void onResponse(boolean byJsonParse, PigeonholeBeen bean,
							Request request, Response response) {
							if (response != null) {
								if (bean != null && bean.list != null && bean.list.size() > 0) {
									container.dismiss();
									String data = bean.list.get(0).count_num;
									if (data != null && !"".equals(data)) {
										// A positive count shows the booking notice, for example
										// count_num "3". A count of "0" goes straight to the
										// archive confirmation. An empty count_num shows nothing.
										boolean hasBooking = (Integer
												.valueOf(data) > 0) ? true
												: false;
										if (hasBooking) {
											showBookingDialog(position);
										} else {
											showArchiveDialog(position,ProgramHelper.getString(R.string.have_you_booking));
										}

									}
								} else {
									container.dismiss();
								}
							} else {
								container.dismiss();
							}

					};

				});
	}

	// adapter定义
	
	class PlanAdapter extends BaseAdapter{

		/**
		 * Reports one more row than items, for a trailing footer with the host-search and tutorial
		 * links. An empty list reports 0, so the footer is hidden too. For example, 3 items give 4
		 * rows, and position 3 is the footer.
		 */
		@Override
		public int getCount() {

			if(items!=null && items.size()>0){
                itemCount=items.size()+1;
			}else{
				itemCount=0;
			}
	
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
	
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
	
			return position;
		}

		/*
		 * 画面数据加载
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Row views are reused through the tag, so every field set below must be set again for
			// each position.
			final PlanViewHolder holderRef;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),R.layout.item_manage_travelplan, null);
				holderRef = new PlanViewHolder(convertView);
				convertView.setTag(holderRef);
			} else {
				holderRef = (PlanViewHolder) convertView.getTag();
			}
			
			
			// The listeners are set again on every bind because row views are recycled and must
			// not keep handlers or the open offset of their previous position: each row is bound closed.
			holderRef.swipeLayout.reset();
			// Opening a row first closes every row recorded as open and clears the list. onOpen
			// then records the new row, so at most one stays open.
			holderRef.swipeLayout.setOnSwipeListener(new com.zenvitor.android.ui.custom.travel_view.SwipeLayout.OnSwipeListener() {
				@Override
				public void onStartOpen(SwipeLayout target) {
					int size = openSwipeLayouts.size();
					for (int i = 0; i < size; i++) {
						openSwipeLayouts.get(i).close(true);
					}
					openSwipeLayouts.clear();
				}
				
				@Override
				public void onStartClose(SwipeLayout target) {
					
				}
				
				@Override
				public void onOpen(SwipeLayout target) {
					openSwipeLayouts.add(target);
				}
				
				@Override
				public void onClose(SwipeLayout piece) {
					
				}
			});
	
			// Reads holderRef.plan, which is set only for server rows. Offline the handler returns
			// after checkOffline(true).
			holderRef.trashText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(ProgramHelper.getProgramController().checkOffline(true))
						return;
					
					if(holderRef.plan==null){
						return;
					}
					String pending=holderRef.plan.count_booked;
					if (pending != null && !"".equals(pending)) {
						// A positive count_booked, for example "2", shows the guide notice and
						// does not archive. "0", null or empty shows a progress dialog and starts
						// the server booking check.
						boolean hasPending = (Integer.valueOf(pending) > 0) ? true: false;
						if (hasPending) {
							showGuideDialog();
						}else{
							DialogContainer cont = AppUtils.showProgressDialog(getActivity());
							checkBookingThenArchive(position, cont);
						}
					}else{
						DialogContainer cont = AppUtils.showProgressDialog(getActivity());
						checkBookingThenArchive(position, cont);
					}
				}
			});
	
			
			// Every position before the last is a data row. The last position, itemCount - 1, is
			// the footer.
			if (position < itemCount-1) {
				holderRef.topLayout.setVisibility(View.VISIBLE);
				holderRef.bottomLayout.setVisibility(View.GONE);
	
				if (items != null && items.size() > 0) {

					// items can hold server beans, after an online load, or TravelPlan records
					// from the local store. Each kind is bound through its own fields below.
					if(items.get(position) instanceof ManageTravelPlanBean.ManageTravelPlan){
						holderRef.plan=(ManageTravelPlanBean.ManageTravelPlan)items.get(position);
						// bindFlag sets both the flag image and the area text, and only runs for a
						// non-empty country code.
						if (holderRef.plan.going_to_country != null && !"".equals(holderRef.plan.going_to_country)) 
						{
							holderRef.bindFlag(holderRef.plan.going_to_country, holderRef.plan.going_to_city, holderRef.flagImage);
						}
						
						DisplayFormatter.showGrayRoleIcons(holderRef.requestContent, holderRef.plan.services);
	
						DisplayFormatter.setDateNightsText(holderRef.plan.arrival_date,holderRef.plan.departure_date, holderRef.arriveTimeText,holderRef.stayDaysText);
	
						// The unread badge is shown only for a count that is non-empty and not
						// "0".
						if (holderRef.plan.count_op_read != null && !"".equals(holderRef.plan.count_op_read) && !"0".equals(holderRef.plan.count_op_read)) {
							holderRef.unreadText.setVisibility(View.VISIBLE);
							holderRef.unreadText.setText(holderRef.plan.count_op_read);
						} else {
							holderRef.unreadText.setVisibility(View.GONE);
						}
	
						String bookedStr = ProgramHelper.getString(R.string.manage_booked) + " ("+ holderRef.plan.count_booked + "/"+ holderRef.plan.count_all_booked + ")";
						// A non-zero booked count gets the spanned text with the count
						// highlighted. Otherwise the plain label is shown. Both use the same text
						// colour.
						if (holderRef.plan.count_booked != null && !holderRef.plan.count_booked.equals("0")&& !holderRef.plan.count_booked.equals("")) {
							holderRef.bookedText.setTextColor(Color.parseColor("#26A65B"));
							showBookedCount(holderRef.plan.count_booked,holderRef.plan.count_all_booked, holderRef.bookedText);
						} else {
							holderRef.bookedText.setText(bookedStr);
							holderRef.bookedText.setTextColor(Color.parseColor("#26A65B"));
						}
					
						// Status "0" hides the closed label and shows the incomplete label unless
						// incomplete is "0". An empty incomplete value leaves that label as the
						// reused view had it. Any other status shows only the closed label.
						if ("0".equals(holderRef.plan.status)) {
							holderRef.closeText.setVisibility(View.GONE);
							if (holderRef.plan.incomplete != null && !"".equals(holderRef.plan.incomplete)) {
								if ("0".equals(holderRef.plan.incomplete)) {
									holderRef.incompleteText.setVisibility(View.GONE);
								} else {
									holderRef.incompleteText.setVisibility(View.VISIBLE);
								}
							}
						} else {
							holderRef.incompleteText.setVisibility(View.GONE);
							holderRef.closeText.setVisibility(View.VISIBLE);
						}
	
						
						// Online, opens the travel search prefilled with the plan's city, province
						// and country code. The country name is added only when the profile knows
						// the code.
						holderRef.searchRight.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!ProgramHelper.getProgramController().isOffline()) {

									Intent intent = new Intent();
									CountryAndCityBean.County countries = new CountryAndCityBean.County();
									countries.city_en = holderRef.plan.going_to_city;
									countries.province_en = holderRef.plan.going_to_province;
									countries.code = holderRef.plan.going_to_country;
									CountryEntry countryEntry = getProfile().getCountries().getLanguageItem(holderRef.plan.going_to_country);
									if (countryEntry != null)
										countries.country = countryEntry.getName();
									intent.putExtra("search_location", countries);
									intent.putExtra("activity","ActivityManageTravel");
									intent.setClass(getActivity(),ActivityTravel.class);
									startActivity(intent);									
								}
							}
						});
						// Taps open the plan only when online.
						holderRef.parentLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!ProgramHelper.getProgramController().isOffline()) {
									openPlanDetail(position, items);
								}
							}
						});
					}else if(items.get(position) instanceof TravelPlan){

						TravelPlan plan=(TravelPlan)items.get(position);
						holderRef.item=plan;
						if (holderRef.item.getGoingToCountry() != null && !"".equals(holderRef.item.getGoingToCountry())) {
							holderRef.bindFlag(holderRef.item.getGoingToCountry(), holderRef.item.getGoingToCity(), holderRef.flagImage);
						}
	
						DisplayFormatter.showGrayRoleIcons(holderRef.requestContent, holderRef.item.getServices());
	
						DisplayFormatter.setDateNightsText(holderRef.item.getArrivalDate(), holderRef.item.getDepartureDate(), holderRef.arriveTimeText,holderRef.stayDaysText);
	
						if (holderRef.item.getCountOpRead() != null && !"".equals(holderRef.item.getCountOpRead()) && !"0".equals(holderRef.item.getCountOpRead())) {
							holderRef.unreadText.setVisibility(View.VISIBLE);
							holderRef.unreadText.setText(holderRef.item.getCountOpRead());
						} else {
							holderRef.unreadText.setVisibility(View.GONE);
						}
	
						String bookedStr = ProgramHelper.getString(R.string.manage_booked) + " ("+ holderRef.item.getCountBooked() + "/" + holderRef.item.getCountAllBooked() + ")";
						if (holderRef.item.getCountBooked() != null && !holderRef.item.getCountBooked().equals("0")&& !holderRef.item.getCountBooked().equals("")) {
							holderRef.bookedText.setTextColor(Color.parseColor("#26A65B"));
							showBookedCount(holderRef.item.getCountBooked(),holderRef.item.getCountAllBooked(), holderRef.bookedText);
						} else {
							holderRef.bookedText.setText(bookedStr);
							holderRef.bookedText.setTextColor(Color.parseColor("#26A65B"));
						}
	
						if ("0".equals(holderRef.item.getStatus())) {
							holderRef.closeText.setVisibility(View.GONE);
							if (holderRef.item.getReserved() != null && !"".equals(holderRef.item.getReserved())) {
								if ("0".equals(holderRef.item.getReserved())) {
									holderRef.incompleteText.setVisibility(View.GONE);
								} else {
									holderRef.incompleteText.setVisibility(View.VISIBLE);
								}
							}
						} else {
							holderRef.incompleteText.setVisibility(View.GONE);
							holderRef.closeText.setVisibility(View.VISIBLE);
						}

						// For local rows the search button only runs checkOffline(true) and opens
						// nothing.
						holderRef.searchRight.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ProgramHelper.getProgramController().checkOffline(true);
							}
						});
						
						// Local rows open the booking screen whatever the connectivity.
						holderRef.parentLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openPlanDetail(position, items);
							}
						});
				
					}
	
				} 
				
			} else {
				// The footer row hides the plan layout. It offers a host search with an empty
				// location and the tutorial page, both blocked while offline.
				holderRef.topLayout.setVisibility(View.GONE);
				holderRef.bottomLayout.setVisibility(View.VISIBLE);
				holderRef.hostsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(ProgramHelper.getProgramController().checkOffline(true))
							return;
						Intent intent = new Intent();
						intent.putExtra("activity", "ActivityManageTravel");
						intent.putExtra("search_location",
								new CountryAndCityBean.County());
						intent.setClass(getActivity(), ActivityTravel.class);
						startActivity(intent);
					}
				});
				holderRef.tutorialLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(ProgramHelper.getProgramController().checkOffline(true))
							return;
						String lang=AppLanguageHelper.getUserLanguage(getProfile());
						String url = TutorialUrls.addTravelPlanUrl(lang);
						url=TutorialUrls.addTravelPlanUrl(lang);
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(getActivity(), ActivityWebView.class);
						startActivity(intent);
					}
				});	
			}
	
			return convertView;
		}
		
	}
	
	//adapter-end--------------------
	
	private class PlanViewHolder{
		
		/**
		 * Caches one row's views. plan or item keeps the last record of that kind bound to the
		 * row. handler posts flag bitmaps to the thread that created the holder.
		 */
		TextView areaText;
		TextView stateText;
		TextView stayDaysText;
		TextView bookedText;
		TextView arriveTimeText;
		TextView unreadText;
		TextView closeText;
		TextView incompleteText;
		TextView trashText;
		
		ImageView flagImage;
		RelativeLayout searchRight;
		LinearLayout topLayout;
		LinearLayout bottomLayout;
		LinearLayout requestContent;
		LinearLayout parentLayout;
		LinearLayout hostsLayout;
		LinearLayout tutorialLayout;
		SwipeLayout swipeLayout;
		
		/**
		 * Only one of these is refreshed per bind. The other can still hold a record from an
		 * earlier position.
		 */
		public TravelPlan item;
		public ManageTravelPlanBean.ManageTravelPlan plan;
		AvatarIconListener imageCallback;
		Handler  handler=new Handler();
		
		public PlanViewHolder(View view){
			swipeLayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
			flagImage=(ImageView)view.findViewById(R.id.iv_flag_trip);
			areaText=(TextView)view.findViewById(R.id.tv_travelplan_area);
			unreadText=(TextView)view.findViewById(R.id.tv_unread_num);
			stateText=(TextView)view.findViewById(R.id.tv_travel_state);
			stayDaysText=(TextView)view.findViewById(R.id.tv_stay_day_travelplan);
			arriveTimeText=(TextView)view.findViewById(R.id.tv_arrivetime_travelplan);
			bookedText=(TextView)view.findViewById(R.id.tv_booked_travelplan);
			requestContent=(LinearLayout)view.findViewById(R.id.ll_request_content);
			closeText=(TextView)view.findViewById(R.id.tv_close);
			searchRight=(RelativeLayout)view.findViewById(R.id.search_right);
			bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
			parentLayout = (LinearLayout) view.findViewById(R.id.ver_parent_lt);
			topLayout = (LinearLayout) view.findViewById(R.id.ll_top);	
			hostsLayout = (LinearLayout) view.findViewById(R.id.ll_search_hosts);
			tutorialLayout = (LinearLayout) view.findViewById(R.id.ll_see_tutorial);	
			incompleteText = (TextView) view.findViewById(R.id.incomplite);
			trashText=(TextView)view.findViewById(R.id.trash);
			
		}
		
		/**
		 * Looks up the country by code and shows "city (country)", or just the country name when
		 * city is empty. For example, "Lyon" and "France" give "Lyon (France)". An unknown code
		 * clears the area text and shows the default flag.
		 */
		public void bindFlag(String code,String city,final ImageView icon) {
		
			CountryEntry countryEntry = getProfile().getCountries().getLanguageItem(code);
			if (countryEntry != null) {
				
					final CountryItem countryItem=new CountryItem(getProfile(),countryEntry);
					imageCallback = new AvatarIconListener() {	
					@Override
					public void onIconLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (icon.getTag() != null&& countryItem.getCode().equals(icon.getTag())) {
									icon.setImageBitmap(drawable.getBitmap());
								}
							}
						});
					}
				};
				// The icon is tagged with the country code before the listener is registered. A
				// late icon callback then sets its bitmap only if the reused view still shows the
				// same country.
				icon.setTag(countryItem.getCode());
				countryItem.addListener(imageCallback);
				
				if (city == null || "".equals(city)) {
					areaText.setText(countryEntry.getName());
				} else {
					areaText.setText(city + " (" + countryEntry.getName() + ")");
				}
				
				// A flag that is already available is posted at once, under the same tag check.
				// Otherwise the default flag stays until onIconLoaded delivers one.
				final BitmapDrawable flagDrawable=countryItem.getFlag();
				if (flagDrawable != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (icon.getTag() != null&&countryItem.getCode().equals(icon.getTag())) {
								icon.setImageBitmap(flagDrawable.getBitmap());
							}
						}
					});
				} else 
					icon.setImageResource(R.drawable.ic_flag_default);

			}else{
				areaText.setText("");
				icon.setImageResource(R.drawable.ic_flag_default);
			}
			
		}
		
	}
	
	
	
	// open dialog

	private <T>  void openPlanDetail(int pos, List<T> items) {
		
		// A server plan goes straight to the booking screen when incomplete is "0" or its prompt
		// was shown before. Otherwise it gets the incomplete-information dialog. A local
		// TravelPlan always goes straight to the booking screen.
		if (items != null && items.size() > 0 && pos <= items.size()) {
			if(items.get(pos) instanceof ManageTravelPlanBean.ManageTravelPlan){
				ManageTravelPlanBean.ManageTravelPlan item = (ManageTravelPlanBean.ManageTravelPlan)items.get(pos);

				if ("0".equals(item.incomplete)) {
					Intent intent = new Intent(getActivity(), ActivityManageTravelBook.class);
					intent.putExtra("travel_id", item.id);
					intent.putExtra("service", item.services);
					intent.putExtra("city", item.going_to_city);
					intent.putExtra("country", item.going_to_country);
					intent.putExtra("province", item.going_to_province);
					intent.putExtra("arrive_date", item.arrival_date);
					intent.putExtra("departure_date", item.departure_date);
					intent.putExtra("status", item.status);
					startActivity(intent);
				} else {
					if (isTravelShown(item)) {
						Intent intent = new Intent(getActivity(), ActivityManageTravelBook.class);
						intent.putExtra("travel_id", item.id);
						intent.putExtra("service", item.services);
						intent.putExtra("city", item.going_to_city);
						intent.putExtra("country", item.going_to_country);
						intent.putExtra("province", item.going_to_province);
						intent.putExtra("arrive_date", item.arrival_date);
						intent.putExtra("departure_date",item.departure_date);
						intent.putExtra("status", item.status);
						startActivity(intent);
					} else {

						// The plan is marked as shown right after the dialog opens, so the next
						// tap on it skips the prompt and opens the booking screen.
						showIncompleteDialog(pos);
						markTravelShown(item);
					}
				}
				
			}else if(items.get(pos) instanceof TravelPlan){
				// Local records send the same extras as server plans, using getRecordId as the
				// travel id.
				TravelPlan plan=(TravelPlan)items.get(pos);
				Intent intent = new Intent(
						getActivity(), ActivityManageTravelBook.class);
				intent.putExtra("travel_id", plan.getRecordId());
				intent.putExtra("service", plan.getServices());
				intent.putExtra("city", plan.getGoingToCity());
				intent.putExtra("country", plan.getGoingToCountry());
				intent.putExtra("province", plan.getGoingToProvince());
				intent.putExtra("arrive_date", plan.getArrivalDate());
				intent.putExtra("departure_date", plan.getDepartureDate());
				intent.putExtra("status", plan.getStatus());
				startActivity(intent);
			}
		}

		
	}

}
