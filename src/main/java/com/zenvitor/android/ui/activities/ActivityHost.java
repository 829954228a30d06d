/*
 * Shows a paged, pull-to-refresh list of travelers and their travel plans, filtered by a chosen
 * location and by optional extras returned from an exact-search screen. onCreate binds the views,
 * sets the header from the "from" extra, wires the list listeners and asks for the first page.
 * fetchTravelers builds and signs the request parameters from the county and extras, and its
 * callback updates planList, pageNum, noMoreData and the empty-state views before notifying
 * PlanAdapter. The isRequesting flag keeps a new fetch from starting while one is outstanding.
 * pageNum is shared by the scroll listener, pull-to-refresh, the overtime dialog and the callback.
 * PlanAdapter and PlanItemHolder render each row, loading avatars and flags asynchronously and
 * checking view tags so that a recycled row never shows another row's image.
 */
package com.zenvitor.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.CountryAndCityBean.County;
import com.zenvitor.android.bean.TravelPlanBean;
import com.zenvitor.android.bean.TravelPlanBean.TravelerAndPlanBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.UserProfileBundle;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.SearchAutoCompleteTextView;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements SearchCallback so the search box can report a chosen county or a cleared search back
 * to this screen.
 */
public class ActivityHost extends HPActivityBase implements OnClickListener,
		SearchAutoCompleteTextView.SearchCallback {
	private SearchAutoCompleteTextView etSearch;
	private LinearLayout ll_parent_hide;
	private LinearLayout ll_parent_head;
	private ImageView iv_exact_search;
	private TextView tvScrollTop;// 滚动置顶
	private RelativeLayout search_bar_layout;// 搜索框
	private ImageView ivBack;
	private ImageView ivSearch;
	private ImageView iv_search_clear;
	private TextView tvNoData;
	/**
	 * Spinning loading indicator on ivTravel, started during view binding and cancelled when the
	 * first rows or an empty state arrive.
	 */
	private RotateAnimation rotateAnimation;
	private ImageView ivTravel;
	// 下拉刷新列表
	private PullToRefreshListView mList;
	private FrameLayout FTShow;
	// 请求的页码
	private int pageNum = 0;
	private View iv_nofind_host;
	private PlanAdapter adapter;
	// 请求更多优化
	boolean canLoadMore = true;
	private String from;
	// 计划列表
	private List<TravelPlanBean.TravelerAndPlanBean> planList = new ArrayList<TravelPlanBean.TravelerAndPlanBean>();
	private String activityName;
	// 选择地址
	private CountryAndCityBean.County county = new CountryAndCityBean.County();
	/**
	 * Result intent from the exact-search screen; its extras are merged into every fetch's
	 * parameters and handed back when that screen is reopened.
	 */
	Intent lastResultIntent;
	private long lastLoadTime = 0;
	private int retryCount = 0;
	private static boolean isLoading = false;
	/**
	 * Set when page 1 returns rows; compared with emptyCheckTime when the list runs out, to choose
	 * between the overtime dialog and a toast.
	 */
	public Long lastFetchTime;
	public Long emptyCheckTime;
	/**
	 * Stops scroll-triggered loading; set on the last page or a failed response, and cleared
	 * whenever a page returns rows.
	 */
	private Boolean noMoreData = false;
	private DialogExtended overtimeDialog;
	private UserProfileBundle profile;

	// 超时加载
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoading = false;
		};
	};
	/**
	 * Set at the start of fetchTravelers and cleared in its callback, so overlapping calls return
	 * without sending a request.
	 */
	boolean isRequesting = false;

	@Override
	public Context provideContext() {
		return this;
	}

	@Override
	public void onCountySelected(County county) {
		iv_search_clear.setVisibility(View.VISIBLE);
		this.reloadTravelers(county, 0);

		this.county = county;
	}

	@Override
	public void onSearchCleared() {
		iv_search_clear.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host);

		// Must run first: it binds every view the following lines use, such as etSearch and
		// tvScrollTop.
		redirectToSplashIfNeeded();
		Intent intent = getIntent();
		activityName = intent.getStringExtra("activity");
		county = intent.getParcelableExtra("search_location");
		etSearch.setCounty(county);
		if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
			iv_search_clear.setVisibility(View.VISIBLE);
		}
		from = intent.getStringExtra("from");
		// Any non-empty "from" switches to a titled list with the search bar hidden; values not
		// matched below keep the title's layout text but still show it.
		if (!TextUtils.isEmpty(from)) {
			if (from.equals("manage_recommend")) { 
				tvScrollTop.setText(ProgramHelper
						.getString(R.string.recommend_traveler));
			} else if (from.equals("near_traveler")) { 
				 //自己家附近旅游
				tvScrollTop.setText(ProgramHelper
						.getString(R.string.surround_traveler));
			} else if ("recommend_companion".equals(from)) {
				tvScrollTop.setText(ProgramHelper
						.getString(R.string.recommend_companion));
			}

			tvScrollTop.setVisibility(View.VISIBLE);
			search_bar_layout.setVisibility(View.GONE);
		} else {
			tvScrollTop.setVisibility(View.GONE);
			search_bar_layout.setVisibility(View.VISIBLE);
		}
		initFacebook();
		adapter = new PlanAdapter();
		mList.setAdapter(adapter);
		mList.setMode(Mode.BOTH);
		mList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Prefetches before the end is reached, and only once more than ten rows are
				// loaded. Example: first visible 8, 5 visible, 15 total gives 13 + 4 = 17 > 15, so
				// the next page is fetched. Repeated scroll events during a request are dropped by
				// isRequesting.
				if (!noMoreData) {
					int visibleLastIndex = firstVisibleItem + visibleItemCount;
					if (totalItemCount > 10) {
						visibleLastIndex = visibleLastIndex + 4;
						if (visibleLastIndex > totalItemCount) {
							fetchTravelers(lastResultIntent, county, pageNum);
						}
					}
				}
			}
		});

		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count the pull-to-refresh header row, so one is subtracted; the
				// size check skips rows past the data.
				int i = position - 1;
				if (i < planList.size()) {
					TravelerAndPlanBean planDetail = planList.get(i);
					Intent intent = new Intent(getApplicationContext(),
							ActivityHostToTravelerDetail.class);
					intent.putExtra("travel_id", planDetail.travel.id);
					intent.putExtra("user_id", planDetail.user.id);
					intent.putExtra("tag", "ActivityManageHost");
					startActivity(intent);
				}
			}
		});
		mList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // 下拉刷新
				// Pull-down restarts at page 0, so the request asks for page 1 and its result
				// replaces planList.
				pageNum = 0;
				canLoadMore = true;
				fetchTravelers(lastResultIntent, county, pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // 上拉加载更多
				if (canLoadMore) {
					fetchTravelers(lastResultIntent, county, pageNum);
				}
			}
		});
		etSearch.saveHistory();
		// The first page loads only when connected; lastResultIntent is still null here, so no
		// exact-search filters are sent.
		if (DisplayFormatter.isNetworkConnected()) {
			if (activityName != null) {
				fetchTravelers(lastResultIntent, county, pageNum);
			} else {
				fetchTravelers(lastResultIntent, county, pageNum);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the exact-search launch in onClick; on RESULT_OK the returned
		// extras become the filters and the list restarts from page 0.
		switch (requestCode) {
		case 2: { // request for search
			if (resultCode == RESULT_OK) {
				lastResultIntent = data;
				fetchTravelers(lastResultIntent, county, 0);
			}
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Travel List");
	}

	@Override
	protected void onDestroy() {
		// Clears the screen's stored preferences and cancels requests tagged with this activity in
		// fetchTravelers.
		super.onDestroy();
		UiHelper.clearPreferencesIn(this, "findTravel");
		HttpClientManager.getInstance().cancel(this);
		etSearch.saveHistory();
	}

	/**
	 * 绑定界面控件，并设置顶部提示的显示状态
	 */
	public void redirectToSplashIfNeeded() {
		tvScrollTop = (TextView) findViewById(R.id.tv_scroll_top);
		search_bar_layout = (RelativeLayout) findViewById(R.id.search_bar_layout);
		iv_exact_search = (ImageView) findViewById(R.id.iv_search_exact);
		etSearch = (SearchAutoCompleteTextView) findViewById(R.id.et_search_context_travel);
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		iv_search_clear = (ImageView) findViewById(R.id.iv_search_clear);
		mList = (PullToRefreshListView) findViewById(R.id.lv_list);
		iv_nofind_host = findViewById(R.id.iv_nofind_host);
		FTShow = (FrameLayout) findViewById(R.id.ft_show);
		ivTravel = (ImageView) findViewById(R.id.travel);
		rotateAnimation = AppUtils.startRotation(ivTravel);
		etSearch.bind(this, getProfile());
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvNoData = (TextView) findViewById(R.id.no_data);
		ll_parent_hide = (LinearLayout) findViewById(R.id.ll_parent_hide);
		ll_parent_head = (LinearLayout) findViewById(R.id.ll_parent_head);
		ll_parent_hide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_parent_head.setVisibility(View.GONE);
				UiHelper.savePreferenceIn(ActivityHost.this,
						DisplayFormatter.getUserId(getProfile()) + "search",
						"1", "type");
			}
		});
		ll_parent_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityHost.this,
						ActivityNavigationSettings.class);
				intent.putExtra("ActivityDetail", "ActivityDetail");
				intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.STAR_USER.getValue());
				startActivity(intent);
			}
		});
		// The profile is loaded from the local store when unset, because the banner check below
		// reads its auth flag.
		if (profile == null) {
			profile = LocalDataStore
					.getUser(ProgramHelper.getContext(), getAccountKey());
		}
		// The banner stays hidden when the dismiss preference is set; the first test reads the
		// per-user key and the second the plain "search" key. Otherwise it is shown only when
		// calculateServiceFee of the auth flag is below 3.
		if (UiHelper.loadPreferenceIn(this,
				DisplayFormatter.getUserId(getProfile()) + "search", "type") != null
				&& !"".equals(UiHelper.loadPreferenceIn(this, "search", "type"))) {
			ll_parent_head.setVisibility(View.GONE);
		} else {
			if (DisplayFormatter.calculateServiceFee(profile.getUserProfile().getAuthFlag()) < 3) {
				ll_parent_head.setVisibility(View.VISIBLE);
			} else {
				ll_parent_head.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 界面初始化时需要的相关事件
	 */
	public void initFacebook() {
		// Routes clicks on these five views to onClick; etSearch has no case there and falls to
		// default.
		iv_exact_search.setOnClickListener(this);
		etSearch.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		iv_search_clear.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // back,search,edittext,iv_exact_search
		case R.id.iv_back:
			// When opened from "item", the search text is cleared before leaving.
			if (from != null && from.equals("item")) {
				etSearch.setText("");
			}
			UiHelper.clearPreferencesIn(this, "findTravel");
			finish();
			break;

		case R.id.iv_search_clear:
			// Fields are blanked to empty strings, not null, so fetchTravelers' empty-string tests
			// treat the county as having no location. Example: code "" sends countries "" and,
			// with country_en also "", no city parameter. No reload happens here.
			county.city_en = "";
			county.city = "";
			county.country_en = "";
			county.country = "";
			county.code = "";
			etSearch.setCounty(county);
			etSearch.setText("");
			iv_search_clear.setVisibility(View.GONE);
			break;
		case R.id.iv_search_exact: {
			AnalyticsTracker.logEvent("Home");
			// Reopens the exact-search screen with the previous filters so they can be edited; its
			// answer arrives in onActivityResult as request code 2.
			Intent intent = new Intent(this, ActivityFindTravel.class);
			if (lastResultIntent != null)
				intent.putExtras(lastResultIntent.getExtras());
			startActivityForResult(intent, 2);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reloads with a null intent, so only the county filters the request.
	 */
	public void reloadTravelers(CountryAndCityBean.County county, int page) {
		fetchTravelers(null, county, page);
	}

	/**
	 * The third argument is the page to continue from; the page actually requested is that value
	 * plus one.
	 */
	public void fetchTravelers(final Intent intent,
			CountryAndCityBean.County county, int tt) {
		if (isRequesting)
			return;
		isRequesting = true;
		this.pageNum = tt;
		this.pageNum++;
		String countryCode = "";
		String province = "";
		String city = "";

		// Maps the county onto countries, province and city parameters. Example: code "" sends
		// country_en as the city. Code "FR" with empty name_en, city_en "Paris" and province_en
		// "IDF" sends province "IDF" and city "Paris". A non-empty name_en sends "city_en,
		// province_en" as the province and name_en as the city.
		if ("".equals(county.code)) {
			city = county.country_en;
		} else {
			countryCode = county.code;
			if ("".equals(county.name_en)) {
				if ("".equals(county.city_en)) {
					if (!"".equals(county.province_en)) {
						province = county.province_en;
					}
				} else {
					province = county.province_en;
					city = county.city_en;
				}
			} else {
				province = county.city_en + ", " + county.province_en;
				city = county.name_en;
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", String.valueOf(this.pageNum));
		params.put("countries", countryCode);
		if (!TextUtils.isEmpty(province))
			params.put("province", province);
		if (!TextUtils.isEmpty(city))
			params.put("city", city);
		// Each extra is copied as a string after the fixed keys, so an extra with the same key,
		// such as pageNum, replaces the value set above.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				params.put(key, bundle.get(key).toString());
			}
		}

		String action = "SearchHostTravelersList";
		// Nearby-traveler mode calls a different action and adds return_type 1.
		if (from != null && "near_traveler".equals(from)) {
			action = "SearchSurroundTraveler";
			params.put("return_type", "1");
		}
		// The signature is computed from the action and params at this point, so params must be
		// complete before this call.
		String signature = DisplayFormatter.buildSignedQuery(action, params);
		RequestParams headers = new RequestParams();
		headers.put("BundleID", My.Application.getBundleId());

		// The session header is sent only when a non-empty session id exists.
		if (AppUtils.getSessionId(this) != null
				&& !"".equals(AppUtils.getSessionId(this))) {
			headers.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(headers);
		// tag(this) lets onDestroy cancel this request; AuthToken and UserId come from the current
		// profile, and caching is disabled so every page comes from the server.
		HttpClientManager
				.url(AppUtils.getV2BaseUrl()).tag(this)
				.params("action", action, new boolean[0]) // 请求的方法
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()),
						new boolean[0])
				.params("signature", signature, new boolean[0])
				.params("UserId", getProfile().getAccount().getUserId(), new boolean[0])
				.params(params, new boolean[0])
				.cacheMode(RequestMode.NO_CACHE)
				.execute(new JsonCallback<TravelPlanBean>(TravelPlanBean.class) {
					@Override
					public void onResponse(boolean isFromCache,
							TravelPlanBean planBean, Request request,
							Response mResponse) {
						// This is cleared before the null check, so a call with no response still
						// lets later fetches run, and the refresh indicator is completed.
						isRequesting = false;
						// With no response, pageNum keeps the requested page and planList is
						// untouched.
						if (mResponse == null) {
							mList.onRefreshComplete();
						}
						if (mResponse != null) {
							if (mResponse.isSuccessful()) {
								if (planBean != null && planBean.list != null
										&& planBean.list.size() > 0) {
									noMoreData = false;
									if (rotateAnimation != null) {
										rotateAnimation.cancel();
									}
									FTShow.setVisibility(View.GONE);
									iv_nofind_host.setVisibility(View.GONE);
									// Page 1 replaces the list. Fewer than ten rows means there is
									// no further page, so pageNum drops back to 0 and the next
									// fetch asks for page 1 again. Example: 6 rows leave pageNum
									// at 0.
									if (pageNum == 1) {
										lastFetchTime = System
												.currentTimeMillis();
										planList = planBean.list;
										if (planList.size() < 10) {
											pageNum--;
										}

									} else if (pageNum == 0) {
										planList = planBean.list;
									} else {
										// For later pages, a current list of fewer than ten rows
										// is cleared before the new rows are appended.
										if (planList.size() < 10) {
											planList.clear();
										}
										planList.addAll(planBean.list);
										mList.onRefreshComplete();
									}
								} else {
									// An empty first page shows the not-found view and a toast,
									// and clears the list.
									if (pageNum == 1) { // 找不到数据
										mList.onRefreshComplete();
										if (rotateAnimation != null) {
											rotateAnimation.cancel();
										}
										FTShow.setVisibility(View.GONE);
										iv_nofind_host.setVisibility(View.VISIBLE);
										mList.setVisibility(View.VISIBLE);
										tvNoData.setText(ProgramHelper
												.getString(R.string.no_find_data1)
												+ ProgramHelper
														.getString(R.string.no_find_data2));
										Toast.makeText(
												ActivityHost.this,
												ProgramHelper
														.getString(R.string.no_more),
												Toast.LENGTH_LONG).show();
										planList.clear();
									} else {// 请求到最后一页数据
										// Past the last page, loading stops. If more time has
										// passed since the first page loaded than
										// DateFormatter.getIntervalMillis(3), the overtime dialog
										// offers a reload, unless one is already showing;
										// otherwise a toast is shown.
										noMoreData = true;// 不再请求接口
										emptyCheckTime = System
												.currentTimeMillis();
										int check_interval = lastFetchTime == null ? 0 : (int) (emptyCheckTime - lastFetchTime);
										if (check_interval > DateFormatter
												.getIntervalMillis(3)) {
											if (overtimeDialog != null) {
												if (!overtimeDialog
														.isShowing()) {
													showOvertimeDialog();
												}
											} else {
												showOvertimeDialog();
											}
										} else {
											Toast.makeText(
													ActivityHost.this,
													ProgramHelper
															.getString(R.string.no_more),
													Toast.LENGTH_LONG).show();
										}

									}
									// Steps back so the next fetch requests the same page again.
									// Example: an empty page 3 leaves pageNum 2, and fetching from
									// 2 asks for page 3.
									pageNum--;
								}

								mList.onRefreshComplete();
								adapter.notifyDataSetChanged();
							} else {
								// A non-successful HTTP status stops scroll loading, steps the
								// page back and shows the not-found view, but keeps the rows
								// already loaded.
								noMoreData = true;
								pageNum--;
								mList.onRefreshComplete();
								if (rotateAnimation != null) {
									rotateAnimation.cancel();
								}
								FTShow.setVisibility(View.GONE);
								iv_nofind_host.setVisibility(View.VISIBLE);
								tvNoData.setText(ProgramHelper
										.getString(R.string.no_find_data1)
										+ ProgramHelper
												.getString(R.string.no_find_data2));
							}
						}
					}

				});

	}

	/**
	 * 超时显示对话框
	 * 
	 */
	private void showOvertimeDialog() {
		overtimeDialog = new DialogExtended(this, R.style.MyDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.hp_layout_overtime, null);
		overtimeDialog.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		LayoutParams lp = overtimeDialog.getWindow().getAttributes();
		lp.width = display.getWidth() - 100; // 设置宽度
		overtimeDialog.getWindow().setAttributes(lp);
		overtimeDialog.show();
		TextView ok = (TextView) view.findViewById(R.id.ok);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is cleared and the adapter notified before the refetch, so stale rows
				// disappear at once.
				planList.clear();
				adapter.notifyDataSetChanged();
				pageNum = 0;
				if (DisplayFormatter.isNetworkConnected()) {
					if (activityName != null) {
						fetchTravelers(lastResultIntent, county, pageNum);
					} else {
						fetchTravelers(lastResultIntent, county, pageNum);
					}
					mList.getRefreshableView().setSelection(0);
				}
				overtimeDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				overtimeDialog.dismiss();
			}
		});

	}

	/**
	 * 计划列表adapter
	 * 
	 * 
	 */
	class PlanAdapter extends BaseAdapter

	{
		@Override
		public int getCount() {
			return planList.size();
		}

		@Override
		public Object getItem(int position) {
			return planList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlanItemHolder holder;
			// Reuses the recycled row's holder from its tag, inflating a new row only when none is
			// given.
			if (convertView == null) {
				convertView = View.inflate(ProgramHelper.getContext(),
						R.layout.common_plan_user_layout, null);
				holder = new PlanItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PlanItemHolder) convertView.getTag();
			}
			if (planList != null && planList.size() > 0) {
				// The first row hides its divider.
				if (position == 0) {
					holder.mTvDivide.setVisibility(View.GONE);
				} else {
					holder.mTvDivide.setVisibility(View.VISIBLE);
				}
				holder.planBean = planList.get(position);
				// The access level picks how the avatar and flag are shown: 8 and 4 use fixed
				// images, 2 a group avatar with the country flag, and 1 the user's own photo with
				// the flag. Other values set neither image.
				int accessLevel = PermissionChecker
						.computeAccessLevel("0",
								holder.planBean.user.restrictions,
								holder.planBean.user.profiletype,
								holder.planBean.user.susp,
								holder.planBean.user.suspsrv);
				// Tags are cleared before binding, so any pending async load for the user this
				// view showed before fails its tag check.
				holder.iv_head.setTag(null);
				holder.iv_flag.setTag(null);
				if (accessLevel == 8) {
					holder.iv_head.setImageResource(R.drawable.ic_user_dele);
					holder.iv_flag
							.setImageResource(R.drawable.ic_flag_default);
				} else if (accessLevel == 4) {
					holder.iv_head
							.setImageResource(R.drawable.ic_user_avatar_banned);
					holder.iv_flag
							.setImageResource(R.drawable.ic_flag_default);
				} else if (accessLevel == 2) {
					holder.loadFlag(holder.planBean.user.country);
					holder.iv_head
							.setImageResource(R.drawable.avatar_group);
				} else if (accessLevel == 1) {
					holder.loadFlag(holder.planBean.user.country);

					final String avartar_url = holder.planBean.user.avartar_url;
					{ // load a photo
						if (avartar_url != null && !"".equals(avartar_url)) {
							holder.iv_head.setTag(avartar_url);
							holder.loadAvatar(avartar_url);
						} else {
							// With an empty URL the head tag stays null, so only the placeholder
							// set when loadAvatar finds no cached drawable can change the image.
							holder.loadAvatar("");
						}
					}
				}

				DisplayFormatter.setStarBadge(holder.iv_trust,
						holder.planBean.user.is_vip,
						holder.planBean.user.auth_flag);
				holder.showArea(holder.planBean.travel.country,
						holder.planBean.travel.city);
				holder.tv_name.setText(DisplayFormatter.joinNames(
						holder.planBean.user.first_name, ""));
				if ("1".equals(holder.planBean.user.online_status)) {
					holder.tv_online_status.setText(ProgramHelper
							.getString(R.string.online));// "Online" online
				} else {
					holder.tv_online_status
							.setText(DateFormatter.formatLastOnline(holder.planBean.user.last_online));
				}
				if (!TextUtils.isEmpty(holder.planBean.travel.arrival_date)
						&& !TextUtils
								.isEmpty(holder.planBean.travel.departure_date)) {
					holder.ll_valid_time.setVisibility(View.VISIBLE);
					holder.tv_not_sure.setVisibility(View.GONE);
					holder.tv_arrive_time.setText(DateFormatter
							.formatDate(holder.planBean.travel.arrival_date));
					holder.tv_departure_time.setText(DateFormatter
							.formatDate(holder.planBean.travel.departure_date));
				} else {
					holder.ll_valid_time.setVisibility(View.GONE);
					holder.tv_not_sure.setVisibility(View.VISIBLE);
					holder.tv_not_sure.setText(ProgramHelper
							.getString(R.string.no_sure));
				}

				DisplayFormatter.setGenderView(holder.planBean.user.gender,
						holder.planBean.user.birthday, holder.ll_parent,
						holder.iv_gender_icon, holder.tv_age);
				DisplayFormatter.showGrayRoleIcons(holder.ll_lable,
						holder.planBean.travel.service);
				UiHelper.applySelection(holder.planBean.travel.gender,
						holder.iv_male, holder.iv_female);
				UiHelper.setTextOrBlank(holder.planBean.travel.guest_count,
						holder.tv_guest_num);

				holder.tv_language.setText(DisplayFormatter
						.getShortUserNames(holder.planBean.user.fluent_lang));
				String num = DisplayFormatter
						.getOverflowCount(holder.planBean.user.fluent_lang);
				if (!TextUtils.isEmpty(num)) {
					holder.tv_num.setVisibility(View.VISIBLE);
					holder.tv_num.setText(num);

				} else {
					holder.tv_num.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(holder.planBean.user.about)) {
					holder.tv_about.setText(holder.planBean.user.about);
				} else {
					holder.tv_about.setText(ProgramHelper
							.getString(R.string.item_plan_empty_about));// (Empty)
				}

				final PlanItemHolder finalHolder = holder;
				// Reads finalHolder.planBean at click time, so a recycled row opens the user it
				// currently shows; a cached profile is passed along as a string when available.
				holder.iv_head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityHost.this,
								ActivityProfileFromAvartar.class);
						intent.putExtra("user_id",
								finalHolder.planBean.user.id);
						ProfileView profile = getUserDetails()
								.getCache().getUser(finalHolder.planBean.user.id);
						if (profile != null) {
							intent.putExtra("User", profile.toString());
						}
						startActivity(intent);

					}
				});

			}

			return convertView;
		}
	}

	/**
	 * 计划的Holder
	 * 
	 * 
	 */
	private class PlanItemHolder {
		Handler handler = new Handler();
		LinearLayout ll_lable;
		TextView tv_num;
		ImageView iv_flag;
		ImageView iv_trust;
		ImageView plan_flag;
		TextView tv_name;
		TextView tv_online_status;
		TextView tv_area;
		TextView tv_about;
		ImageView iv_head;
		ImageView iv_gender_icon;
		TextView tv_age;
		ImageView iv_male;
		ImageView iv_female;
		TextView tv_guest_num;
		TextView tv_not_sure;
		TextView tv_arrive_time;
		TextView tv_departure_time;
		LinearLayout ll_valid_time;
		TextView tv_language;
		LinearLayout ll_parent;
		TextView mTvDivide;
		TravelerAndPlanBean planBean;
		com.zenvitor.android.controllers.AvatarIconListener avatarListener;

		public PlanItemHolder(View view) {
			mTvDivide = (TextView) view.findViewById(R.id.tv_item_divide);
			iv_head = (ImageView) view.findViewById(R.id.iv_head);
			iv_flag = (ImageView) view.findViewById(R.id.iv_flag);
			iv_trust = (ImageView) view.findViewById(R.id.iv_trust);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
			iv_gender_icon = (ImageView) view
					.findViewById(R.id.iv_gender_icon);
			tv_age = (TextView) view.findViewById(R.id.tv_age);
			tv_online_status = (TextView) view
					.findViewById(R.id.tv_online_status);
			plan_flag = (ImageView) view.findViewById(R.id.plan_flag);
			tv_area = (TextView) view.findViewById(R.id.tv_area);
			ll_lable = (LinearLayout) view.findViewById(R.id.ll_lable);
			tv_language = (TextView) view.findViewById(R.id.tv_language);
			tv_num = (TextView) view.findViewById(R.id.tv_num);
			iv_female = (ImageView) view.findViewById(R.id.iv_female);
			iv_male = (ImageView) view.findViewById(R.id.iv_male);
			tv_guest_num = (TextView) view.findViewById(R.id.tv_guest_num);
			tv_arrive_time = (TextView) view.findViewById(R.id.tv_arrive_time);
			tv_departure_time = (TextView) view
					.findViewById(R.id.tv_departure_time);
			ll_valid_time = (LinearLayout) view
					.findViewById(R.id.valid_time_layout);
			tv_not_sure = (TextView) view.findViewById(R.id.tv_not_sure);
			tv_about = (TextView) view.findViewById(R.id.tv_about);
		}

		/**
		 * Registers a listener for the loaded icon and also checks for an already available
		 * drawable. Both paths set the bitmap only if the head tag still equals this URL. With no
		 * drawable, the male placeholder is set at once.
		 */
		public void loadAvatar(final String url) {
			AvatarLoader avatarLoader = new AvatarLoader(url);
			avatarLoader.loadIcon(new IconListener() {

				@Override
				public void onIconLoaded(final BitmapDrawable d) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (iv_head.getTag() != null
									&& url.equals(iv_head.getTag())) {
								iv_head.setImageBitmap(d.getBitmap());
							}
						}
					});

				}
			});
			final BitmapDrawable d = avatarLoader.getDrawable();
			if (d != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (iv_head.getTag() != null
								&& url.equals(iv_head.getTag())) {
							iv_head.setImageBitmap(d.getBitmap());
						}
					}
				});
			} else {
				iv_head.setImageResource(R.drawable.ic_startscreen_avatar_male);
			}
		}

		/**
		 * Same tag-checked pattern for the flag, keyed by the country code; an unknown code or a
		 * missing flag shows the default flag.
		 */
		public void loadFlag(String code) {
			CountryEntry country = getProfile().getCountries().getLanguageItem(code);
			if (country != null) {
				final CountryItem item = new CountryItem(getProfile(), country);
				avatarListener = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (iv_flag.getTag() != null
										&& item.getCode().equals(
												iv_flag.getTag())) {
									iv_flag.setImageBitmap(drawable.getBitmap());
								}
							}
						});
					}
				};

				iv_flag.setTag(item.getCode());
				item.addListener(avatarListener);
				final BitmapDrawable flag = item.getFlag();
				if (flag != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (iv_flag.getTag() != null
									&& item.getCode()
											.equals(iv_flag.getTag())) {
								iv_flag.setImageBitmap(flag.getBitmap());
							}
						}
					});
				} else {
					iv_flag.setImageResource(R.drawable.ic_flag_default);
				}
			} else {
				iv_flag.setImageResource(R.drawable.ic_flag_default);
			}
		}

		/**
		 * Shows "city , country", for example "Lyon , France", or just the country name; an
		 * unknown country code leaves tv_area untouched.
		 */
		public void showArea(String countryCode, String city) {
			CountryEntry country = getProfile().getCountries()
					.getLanguageItem(countryCode);
			if (country != null) {
				if (city != null && !"".equals(city)) {
					tv_area.setText(city + " , " + country.getName());
				} else {
					tv_area.setText(country.getName());
				}
			}
		}
	}
}
