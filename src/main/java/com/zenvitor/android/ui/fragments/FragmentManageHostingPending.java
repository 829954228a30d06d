/*
 * Shows the user's pending hosting bills in a pull-to-refresh list. Rows come either from paged
 * server requests (online) or from pages kept in a local store (offline). Online results are
 * cached back into that store in the background. Pulling down reloads from the first page, while
 * pulling up or scrolling near the end fetches the next page; the fields pageNum, noMoreData and
 * loading keep these calls in step. Tapping a row filters out operations with code "7" and then
 * opens the invite screen or the request screen, depending on who made the first remaining
 * operation.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.ManageHostPendingBean;
import com.zenvitor.android.bean.ManageHostPendingBean.BillOpInfo;
import com.zenvitor.android.bean.ManageHostPendingBean.ManageHostRight;
import com.zenvitor.android.bean.ManageTravelBookingsBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.BillOperation;
import com.zenvitor.android.entities.profile.HostPending;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.TutorialUrls;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.ui.activities.ActivityHost;
import com.zenvitor.android.ui.activities.ActivityHostPendingInvite;
import com.zenvitor.android.ui.activities.ActivityHostPendingRequest;
import com.zenvitor.android.ui.activities.ActivityManageHost;
import com.zenvitor.android.ui.activities.ActivityWebView;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Response;
import okhttp3.Call;

/**
 * The type parameter only types the shared items list. Online it holds
 * ManageHostPendingBean.ManageHostPending rows and offline it holds HostPending rows, added
 * through unchecked casts, and the adapter and click handler tell them apart with instanceof.
 */
public class FragmentManageHostingPending<T> extends HPFragment {
	private PullToRefreshListView listView;
	private HostingPendingAdapter adapter;
	/**
	 * Server rows gathered across pages; online, items is rebuilt as a copy of this list, so the
	 * click handler can read the bill id from it at the same position.
	 */
	private ArrayList<ManageHostPendingBean.ManageHostPending> pendingList;
	private ArrayList<ManageHostPendingBean.BillOpInfo> billOpInfos;
	private View ftShowView;
	private Context appContext;
	private View travelPlanView;
	/**
	 * Scratch fields that getView overwrites for every online row it binds; they hold no state
	 * between rows.
	 */
	private ManageHostPendingBean.ManageHostPending currentPending;
	private ManageHostPendingBean.BillOpInfo currentBillOp;
	private ImageView travelImage;
	private LinearLayout lookCourseLayout;
	private RotateAnimation rotateAnimation;
	private ImageView noDataImage;
	/**
	 * Compared against msg.arg1 in the handler below.
	 */
	private final int TYPE_REQUEST = 1;
	private final int TYPE_INVITE = 2;
	/**
	 * Written by getCount and read by getView, which treats the position itemCount - 1 as the
	 * footer row.
	 */
	int itemCount;
	boolean isRefresh = true;
	/**
	 * Saved in onPause in offline mode and restored in onResume so the list comes back at the same
	 * row.
	 */
	private int scrollPosition;
	private ActivityManageHost hostActivity;
	/**
	 * Filled by the click handler for the row just tapped and read when choosing which screen to
	 * open.
	 */
	private String billUserId;
	private String lastBillUserId;
	private String lastBillRead;
	private String billId;
	/**
	 * Backing data for the adapter; the refresh handlers, onResume and loadPage clear and refill
	 * it.
	 */
	private List<T> items;
	/**
	 * Online, this is the number of the last server page loaded: loadPage increments it before
	 * sending and steps it back on an empty, failed or rejected reply. Offline, it is the page
	 * index passed as a string to LocalDataStore.getRequests.
	 */
	private int pageNum = 0;
	/**
	 * Set after a short first page or an empty later page; a pull-down refresh sets it back to
	 * false.
	 */
	private boolean noMoreData = false;
	/**
	 * Created with no Looper, so it posts to the thread that builds the fragment; the delayed
	 * refresh-complete tasks and the onResume cache read are posted through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == TYPE_REQUEST) {
			} else if (msg.arg1 == TYPE_INVITE) {
			}
		}
	};

	public FragmentManageHostingPending() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the list, the empty-state views and the spinner, then wires the click, refresh
		// and scroll listeners that drive loading.
		View view = View.inflate(getActivity(), R.layout.fragment_manage_hosting_pending, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_manage_list);
		// BOTH turns on both callbacks below: pull-down for reloading from the start and pull-up
		// for the next page.
		listView.setMode(Mode.BOTH);
		travelPlanView = view.findViewById(R.id.lt_travel_plan);
		ftShowView = view.findViewById(R.id.ft_show);
		noDataImage = (ImageView) view.findViewById(R.id.no_data_find);
		appContext = ProgramHelper.getAppContext();
		travelImage = (ImageView) view.findViewById(R.id.travel);
		lookCourseLayout = (LinearLayout) view.findViewById(R.id.look_course);
		// The spinner keeps running until a result decides which of the list, travel-plan, no-data
		// or ft_show views is visible; every such path cancels it first.
		rotateAnimation = AppUtils.startRotation(travelImage);
		pendingList = new ArrayList<ManageHostPendingBean.ManageHostPending>();
		items = new ArrayList<T>();
		adapter = new HostingPendingAdapter();
		listView.setAdapter(adapter);
		listView.setMode(Mode.BOTH);
		lookCourseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tutorial link does nothing in offline mode.
				if (!ProgramHelper.getProgramController().isOfflineMode()) {
					String currentLanguage = AppLanguageHelper.getUserLanguage(getProfile());
					// Both tutorial URL helpers are called with the user's language, but only the
					// host-plan URL is passed to the web view.
					TutorialUrls.addTravelPlanUrl(currentLanguage);
					String url = TutorialUrls.addHostPlanUrl(currentLanguage);
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(getActivity(), ActivityWebView.class);
					startActivity(intent);
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The refreshable list counts a header row ahead of the data, so one is subtracted
				// to index items; the trailing footer row then maps to items.size() and fails the
				// check below.
				position = position-1;
				// Cleared first so that a row with no operations cannot reuse the user ids from an
				// earlier tap.
				billUserId = null;
				lastBillUserId = null;
				if (position < items.size()) {

					if (items!=null && items.size()>0 && items!=null && items.size()!=0&&items.get(position) != null) {
						// Online rows are ManageHostPending beans and offline rows are HostPending
						// entities; each branch extracts the same three values: the first
						// operation's user, the last operation's user and its read flag.
						if (!ProgramHelper.getProgramController().isOfflineMode()) {
							if (items.get(position) instanceof ManageHostPendingBean.ManageHostPending) {
								ManageHostPendingBean.ManageHostPending bean = (ManageHostPendingBean.ManageHostPending) items
										.get(position);
								if (bean != null) {
									if (bean.bill_op != null) {
										if (bean.bill_op.size() > 0 && bean.bill_op.get(0) != null) {
											ArrayList<BillOpInfo> allBillOp = bean.bill_op;
											// removeDeclinedItems drops code "7" entries from the
											// bean's own list. For example, operations by users
											// A(2), B(7), C(3) become A, C, so billUserId is A and
											// lastBillUserId is C.
											List<BillOpInfo> billOps = removeDeclinedItems(allBillOp);
											billUserId = billOps.get(0).billop_user_id;
											// Taken from pendingList at the same index, which
											// matches items only because online items is rebuilt
											// as a copy of pendingList.
											billId = pendingList.get(position).id;
											lastBillUserId = billOps.get(billOps.size() - 1).billop_user_id;
											lastBillRead = billOps.get(billOps.size() - 1).billop_read;
										}
									}
								}
								billId = pendingList.get(position).id;
							}
						} else if (items.get(position) instanceof HostPending) {
							HostPending bean = (HostPending) items.get(position);
							if (bean != null) {
								if (bean.getGalleries() != null) {
									if (bean.getGalleries().size() > 0 && bean.getGalleries().get(0) != null) {
										List<BillOperation> allHostPending = bean.getGalleries();
										List<BillOperation> hostPending = removeDeclinedItems(allHostPending);
										billUserId = hostPending.get(0).getUserId();
										lastBillUserId = hostPending.get(hostPending.size() - 1).getUserId();
										lastBillRead = hostPending.get(hostPending.size() - 1).getRead();
									}
								}
								billId = bean.getPendingId();
							}
						}
					}

					// If the first remaining operation belongs to the current user, the invite
					// screen opens; otherwise the request screen opens. Both receive the bill id
					// and the last operation's user id.
					if(!ProgramHelper.getProgramController().isOfflineMode()){
					if (billUserId != null && !"".equals(billUserId)) {
						if (billUserId.equals(DisplayFormatter.getUserId(getProfile()))) {
							Intent intent = new Intent(getActivity(), ActivityHostPendingInvite.class);
							intent.putExtra("bill_id", billId);
							intent.putExtra("bill_user_id", lastBillUserId);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), ActivityHostPendingRequest.class);
							intent.putExtra("bill_id", billId);
							intent.putExtra("bill_user_id", lastBillUserId);
							startActivity(intent);
						}
					} else {
						// Reached online when the row had no operations, so no user id could be
						// taken from it.
						Toast.makeText(getActivity(), ProgramHelper.getString(R.string.exception), Toast.LENGTH_SHORT).show();
					}}else{
						// Offline, the tap only goes through when LocalDataStore.deleteChatInfo
						// returns true for this bill; otherwise the offline-unavailable toast is
						// shown.
						boolean deleteChatInfo = LocalDataStore.deleteChatInfo(ProgramHelper.getAppContext(), billId);
						if(deleteChatInfo){
							if (billUserId != null && !"".equals(billUserId)) {
								if (billUserId.equals(DisplayFormatter.getUserId(getProfile()))) {
									Intent intent = new Intent(getActivity(), ActivityHostPendingInvite.class);
									intent.putExtra("bill_id", billId);
									intent.putExtra("bill_user_id", lastBillUserId);
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(), ActivityHostPendingRequest.class);
									intent.putExtra("bill_id", billId);
									intent.putExtra("bill_user_id", lastBillUserId);
									startActivity(intent);
								}
							} else {
								Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
						}
						
					}
				}
			}
		});

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down resets paging, so loadPage(0) asks the server for page 1 and the
				// first-page branch replaces the list.
				pageNum = 0;
				noMoreData = false;
				isRefresh = true;
				if (DisplayFormatter.isProfileComplete()) {
					if (!ProgramHelper.getProgramController().isOfflineMode()) {
						loadPage(pageNum);
					} else {
						// Offline pages are keyed by their index as a string; the first page is
						// "0".
						String po = ""+pageNum;
						List<HostPending> pendings = LocalDataStore.getRequests(ProgramHelper.getAppContext(), po);
						if (pendings != null && pendings.size() > 0) {
							items.clear();
							items.addAll((Collection<? extends T>) pendings);
							rotateAnimation.cancel();
							listView.setVisibility(View.VISIBLE);
							ftShowView.setVisibility(View.GONE);
							travelPlanView.setVisibility(View.GONE);
							noDataImage.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}
						// The refresh indicator is always closed 500 ms later, whether or not the
						// store returned rows.
						Runnable finishTask = new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						};
						handler.postDelayed(finishTask, 500);
					}
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				if (DisplayFormatter.isProfileComplete()) {
					if (!ProgramHelper.getProgramController().isOfflineMode()) {
						// Passing the current field makes loadPage request the following page; for
						// example, after page 1 pageNum is 1 and the request sends pageNum=2.
						loadPage(pageNum);
					} else {
						// The index is advanced before the read and stepped back when that page is
						// empty, so the next pull tries the same index again.
						pageNum++;
						String po = ""+pageNum;
						List<HostPending> pendings = LocalDataStore.getRequests(ProgramHelper.getAppContext(), po);
						if (pendings != null && pendings.size() > 0) {
							items.addAll((Collection<? extends T>) pendings);
							rotateAnimation.cancel();
							listView.setVisibility(View.VISIBLE);
							ftShowView.setVisibility(View.GONE);
							travelPlanView.setVisibility(View.GONE);
							noDataImage.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}else{
							pageNum--;
						}
						Runnable finishTask = new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						};
						handler.postDelayed(finishTask, 500);
					}
				}
			}

		});
		// Loads the next page automatically as the user nears the end of the list, but only online
		// and only until noMoreData is set.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				// The trigger needs at least 5 rows and a last visible row within two of the
				// total. For example, first=3 and visible=5 give last=8, and with total=10 the
				// test 8+2 >= 10 fires. onScroll fires repeatedly, so the loading flag in loadPage
				// is what stops duplicate requests.
				if (totalItemCount >= 5) {
					if (!noMoreData) {
						if (lastVisibleItem + 2 >= totalItemCount) {
							if (!DisplayFormatter.isProfileComplete()) {
								return;
							}
							if (!ProgramHelper.getProgramController().isOfflineMode()) {
								loadPage(pageNum);
							}

						}
					}
				}
			}
		});
		return view;
	}

	// 移除操作类型为 "7" 的记录
	private <T> List<T> removeDeclinedItems(List<T> items) {
		// Collects the indices of entries whose operation code is "7", for either BillOperation or
		// BillOpInfo elements, and then removes them from the same list it was given. Elements of
		// any other type are kept. The method's own type parameter hides the class's T.
		if (items != null ||items.size()>0) {
			int size = items.size();
			List<Integer> remove = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				if (items.get(i) instanceof BillOperation) {
					if (((BillOperation) items.get(i)).getBillOp().equals("7"))
						remove.add(i);
				}else if (items.get(i) instanceof ManageHostPendingBean.BillOpInfo) {
					if (((BillOpInfo) items.get(i)).billop_bill_op.equals("7"))
						remove.add(i);
				}
			}
			if (remove.size() > 0) {
				for (int i = 0; i < remove.size(); i++) {
					// Each earlier removal shifts later entries left by one, so the stored index
					// is reduced by the number already removed. For example, indices [1, 3] lead
					// to remove(1) and then remove(2).
					items.remove(remove.get(i) - i);
				}
			}
		}
		return items;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Offline, the scroll row is saved and pageNum is stepped back one. For example, when only
		// page 0 is shown, the 1 left by an empty pull-up drops back to 0, so onResume reloads
		// page "0" and restores the row.
		if(ProgramHelper.getProgramController().isOfflineMode()){
			scrollPosition = listView.getRefreshableView().getFirstVisiblePosition();
			if(pageNum>0){
				pageNum --;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ActivityManageHost; the cast throws for any other activity.
		hostActivity = (ActivityManageHost) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only on a first visit, or when paging is back at zero. Online, after page 1 has
		// loaded pageNum is 1, so returning to the fragment keeps the current list.
		if (pageNum == 0) {
			Runnable runnable  = new Runnable() {
				
				@Override
				public void run() {
					// The worker thread below only posts this runnable to handler, so this store
					// read and the view updates run on the handler's thread. Cached page "0" is
					// shown first.
					List<HostPending> pendings = LocalDataStore.getRequests(ProgramHelper.getAppContext(), "0");
					if (pendings != null && pendings.size() > 0) {
						items.clear();
						items.addAll((Collection<? extends T>) pendings);
						rotateAnimation.cancel();
						listView.setVisibility(View.VISIBLE);
						ftShowView.setVisibility(View.GONE);
						travelPlanView.setVisibility(View.GONE);
						noDataImage.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}else if (ProgramHelper.getProgramController().isOfflineMode()) {
						rotateAnimation.cancel();
						listView.setVisibility(View.GONE);
						ftShowView.setVisibility(View.GONE);
						travelPlanView.setVisibility(View.VISIBLE);
						noDataImage.setVisibility(View.GONE);
					}
				}
			};
			
			Thread currentThread = new Thread() {
				
				@Override
				public void run() {
					super.run();
					handler.post(runnable);

				}
			};
			currentThread.start();
				// Online, a fresh page-1 request follows; its reply replaces whatever the cache
				// put in items.
				if (DisplayFormatter.isProfileComplete()) {
					if (!ProgramHelper.getProgramController().isOfflineMode()) {
						loadPage(0);
					} else {
						listView.getRefreshableView().setSelection(scrollPosition);
					}
				}
			}
	}

	/**
	 * The argument is the number of the last loaded page, and the request asks for the one after
	 * it. Online only; while a request is in flight, further calls return at once.
	 */
	public void loadPage(int pageNum) {
		if (!ProgramHelper.getProgramController().isOfflineMode()) {
			// Only one request runs at a time; the flag is cleared in onSuccess and onFailure.
			if (loading)
				return;
			loading = true;
			// For example, loadPage(0) sets the field to 1 and sends pageNum=1.
			this.pageNum = pageNum;
			this.pageNum ++;
			final String signature = DisplayFormatter.buildSignature(getProfile(), "ManageHostPendingNew");
			RequestParams params = new RequestParams();
			params.put("BundleID", My.Application.getBundleId());
			// The session id is read up to three times and added only when it is non-null and
			// non-empty.
			if (AppUtils.getSessionId(ProgramHelper.getAppContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getAppContext()))) {
				String sessionId = AppUtils.getSessionId(ProgramHelper.getAppContext());
				params.put("session",sessionId);
			}
			HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
					.params("signature", signature, new boolean[] {})
					.params("action", "ManageHostPendingNew", new boolean[] {})
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[] {})
					.params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[] {})
					.params("pageNum", String.valueOf(this.pageNum), new boolean[] {})
					.setRequestMode(RequestMode.DEFAULT).setTag("ManageTravelPending").enqueue(new BodyResultCallback() {
						@Override
						public void onSuccess(String sbody, Call call, Response response) {
							loading = false;
							// A null bean, or one whose responseIsSuccess is false, goes to the
							// no-data branch further down.
							ManageHostPendingBean responseBean = ResponseHelpter.getObject(sbody, ManageHostPendingBean.class);
							if (responseBean != null && responseBean.responseIsSuccess()) {
								ManageHostRight list = responseBean.data;
								if (list != null && list.list != null && list.list.size() > 0) {
									if (rotateAnimation != null) {
										rotateAnimation.cancel();
										listView.setVisibility(View.VISIBLE);
										ftShowView.setVisibility(View.GONE);
										travelPlanView.setVisibility(View.GONE);
										noDataImage.setVisibility(View.GONE);
									}
									// This pageNum is the argument, not the field, so 0 means the
									// first page: it replaces pendingList, and fewer than 10 rows
									// marks the end of the data.
									if (pageNum == 0) {
										FragmentManageHostingPending.this.pendingList = list.list;
										if (pendingList.size() < 10) {
											noMoreData = true;
										}
									} else {
										// For a later page, an accumulated list shorter than 10 is
										// emptied before appending. For example, with 8 rows held
										// and a page of 3, the list ends with just those 3.
										if (pendingList.size() < 10) {
											pendingList.clear();
										}
										FragmentManageHostingPending.this.pendingList.addAll(list.list);
									}
									// items is rebuilt from the whole of pendingList on every
									// successful page, so existing rows are replaced rather than
									// appended.
									items.clear();
									items.addAll((ArrayList<T>) pendingList);
									adapter.notifyDataSetChanged();
									listView.onRefreshComplete();
									// The returned data is serialized and handed to cacheData for
									// the offline store.
									cacheData(ResponseHelpter.optObject(list));
								} else {
									// Empty data on the first page shows the travel-plan view; on
									// a later page it marks the end and undoes the page increment,
									// so pageNum stays on the last page that had rows.
									if (pageNum == 0) {
										rotateAnimation.cancel();
										listView.setVisibility(View.GONE);
										ftShowView.setVisibility(View.GONE);
										travelPlanView.setVisibility(View.VISIBLE);
										noDataImage.setVisibility(View.GONE);
									} else {
										noMoreData = true;
										FragmentManageHostingPending.this.pageNum--;
									}
									listView.onRefreshComplete();
								}

							} else {
								// A missing or unsuccessful reply shows the no-data image and
								// undoes the page increment.
								listView.onRefreshComplete();
								rotateAnimation.cancel();
								listView.setVisibility(View.GONE);
								travelPlanView.setVisibility(View.GONE);
								ftShowView.setVisibility(View.GONE);
								noDataImage.setVisibility(View.VISIBLE);
								FragmentManageHostingPending.this.pageNum--;
							}

						}

						@Override
						public void onFailure(Call call, Response response, Exception e) {
							super.onFailure(call, response, e);
							loading = false;
							// Undoing the increment lets the next refresh or scroll ask for the
							// same page again.
							FragmentManageHostingPending.this.pageNum--;
							listView.onRefreshComplete();
						}
					});}
	}

	
	/**
	 * Guards loadPage against overlapping requests; it is set just before enqueue and cleared in
	 * both callbacks.
	 */
	private boolean loading = false;

	/**
	 * Binds one row per entry in items plus a trailing footer row that offers a host search and a
	 * tutorial link.
	 */
	class HostingPendingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 末尾多出一项用于显示底部搜索栏
			if (items != null && items.size() > 0) {
				// The extra row is the footer. An empty list reports 0, so neither rows nor the
				// footer are shown.
				itemCount = items.size() + 1;
			} else {
				itemCount = 0;
			}
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_manage_travel_pending, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every position before the last is a data row; the last position is the footer.
			if (position < itemCount - 1) {
				holder.topLayout.setVisibility(View.VISIBLE);
				holder.bottomLayout.setVisibility(View.GONE);
				if (items != null && items.size() > 0) {
					if (items.get(position) instanceof ManageHostPendingBean.ManageHostPending) {

						currentPending = (ManageHostPendingBean.ManageHostPending) items.get(position);
						if (currentPending != null) {
							if (currentPending.bill_op != null) {
								if (currentPending.bill_op.size() > 0) {
									billOpInfos = currentPending.bill_op;
									// The first operation decides the organizer icons and
									// services. The last operation decides between the red dot and
									// the time.
									currentBillOp = billOpInfos.get(0);
									// 判断是否是组织者
									if (currentBillOp.billop_user_id.equals(DisplayFormatter.getUserId(getProfile()))) {
										holder.gotoIcon.setVisibility(View.GONE);
										holder.comingIcon.setVisibility(View.VISIBLE);
										DisplayFormatter.showRoleIcons(holder.labelLayout, currentPending.bill_services);
									} else {
										holder.gotoIcon.setVisibility(View.VISIBLE);
										holder.comingIcon.setVisibility(View.GONE);
										DisplayFormatter.showGrayRoleIcons(holder.labelLayout, currentPending.bill_services);
									}
									// 判断最后一条是否是自己的，是的话隐藏红点，不是的话需要判断是否已读
									if (!billOpInfos.get(billOpInfos.size() - 1).billop_user_id.equals(DisplayFormatter.getUserId(getProfile()))) {
										// 如果为未读，那么显示红点；否则显示时间
										if ("0".equals(billOpInfos.get(billOpInfos.size() - 1).billop_read)) {
											holder.redPointIcon.setVisibility(View.VISIBLE);
											holder.modifyTimeText.setVisibility(View.GONE);
										} else {
											holder.redPointIcon.setVisibility(View.GONE);
											holder.modifyTimeText.setVisibility(View.VISIBLE);
											// The red dot replaces the time only for an unread
											// last operation made by someone else. Otherwise the
											// first operation's time is shown, in short form in
											// this branch and through formatDateTime when the last
											// operation is the user's own. An empty time shows
											// "-".
											if ("".equals(currentBillOp.billop_date_time)) {
												holder.modifyTimeText.setText("-");
											} else {
												holder.modifyTimeText.setText(
														com.zenvitor.android.util.DateFormatter.formatShortDate(currentBillOp.billop_date_time));
											}
										}
									} else {
										holder.redPointIcon.setVisibility(View.GONE);
										holder.modifyTimeText.setVisibility(View.VISIBLE);
										if ("".equals(currentBillOp.billop_date_time)) {
											holder.modifyTimeText.setText("-");
										} else {
											holder.modifyTimeText.setText(com.zenvitor.android.util.DateFormatter.formatDateTime(currentBillOp.billop_date_time));
										}
									}

								}
							}

							// Four levels change the images: 8 shows the deleted-user avatar and
							// the default flag, 4 shows the banned avatar and the default flag, 2
							// loads the flag and shows the group avatar, and 1 loads the flag and
							// the avatar from its URL. Any other value leaves both images as the
							// recycled view had them.
							int accessLevel = PermissionChecker.computeAccessLevel(currentPending.traveler_user_show_hide, currentPending.traveler_user_restrictions,
									currentPending.traveler_user_profiletype, currentPending.traveler_user_susp, currentPending.traveler_user_suspsrv);
							// Tags are cleared so that image callbacks still pending for a
							// recycled view fail their tag check and cannot paint another row's
							// avatar or flag.
							holder.headIcon.setTag(null);
							holder.flagIcon.setTag(null);
							if (accessLevel == 8) {
								holder.headIcon.setImageResource(R.drawable.ic_user_dele);
								holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
							} else if (accessLevel == 4) {
								holder.headIcon.setImageResource(R.drawable.ic_user_avatar_banned);
								holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
							} else if (accessLevel == 2) {
								String codeString = currentPending.traveler_user_country;
								holder.loadFlag(codeString);
								holder.headIcon.setImageResource(R.drawable.avatar_group);
							} else if (accessLevel == 1) {
								String traveler_user_country =  currentPending.traveler_user_country;
								holder.loadFlag(traveler_user_country);
								if(currentPending.traveler_avartar_url!=null&&!"".equals(currentPending.traveler_avartar_url)){
									String url = currentPending.traveler_avartar_url;
									if(url!=null&&!"".equals(url)){
										holder.headIcon.setTag(url);
										holder.loadAvatar(url, holder.headIcon);
									}
								}
							}

							// 设置国家地区
							holder.setArea(currentPending.going_to_country, currentPending.going_to_city);
							holder.nameText.setText(DisplayFormatter.joinNames(currentPending.traveler_first_name, currentPending.traveler_last_name));
							DisplayFormatter.setDateNightsText(currentPending.arrival_date, currentPending.departure_date, holder.arriveTimeText, holder.stayTimeText);
							DisplayFormatter.setStarBadge(holder.trustIcon, currentPending.traveler_user_is_vip, currentPending.traveler_auth_flag);
							holder.vipIcon.setVisibility(View.GONE);

							// Status strings map to labels: "0" pending, "1" accepted, "-2"
							// declined, "-3" canceled, "4" to be completed and "5" completed, each
							// with its color; any other value gets the wrong-state label in red.
							if ("0".equals(currentPending.bill_status)) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_pending));
								holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
							} else if ("1".equals(currentPending.bill_status)) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_accepted));
								holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
							} else if ("-2".equals(currentPending.bill_status)) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_declined));
								holder.travelStateText.setTextColor(Color.rgb(251, 82, 64));
							} else if ("-3".equals(currentPending.bill_status)) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_canceled));
								holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
							} else if ("4".equals(currentPending.bill_status)) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.bill_status_to_be_completed));
								holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
							} else if ("5".equals(currentPending.bill_status)) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_state_completed));
								holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
							} else {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_state_wrong_state));
								holder.travelStateText.setTextColor(Color.rgb(250, 0, 0));
							}
						}
					} else if (items.get(position) instanceof HostPending) {
						// Mirrors the online binding for offline HostPending rows, reading the
						// same facts through the entity's getters.
						HostPending hostPending = (HostPending) items.get(position);
						if (hostPending != null) {
							if (hostPending.getGalleries() != null) {
								if (hostPending.getGalleries().size() > 0) {
									List<BillOperation> bills = hostPending.getGalleries();
									BillOperation bill = bills.get(0);
									// 判断是否是组织者
									if (bill.getUserId().equals(DisplayFormatter.getUserId(getProfile()))) {
										holder.gotoIcon.setVisibility(View.GONE);
										holder.comingIcon.setVisibility(View.VISIBLE);
										DisplayFormatter.showRoleIcons(holder.labelLayout, hostPending.getPending().getBillServices());
									} else {
										holder.gotoIcon.setVisibility(View.VISIBLE);
										holder.comingIcon.setVisibility(View.GONE);
										DisplayFormatter.showGrayRoleIcons(holder.labelLayout, hostPending.getPending().getBillServices());
									}
									// Unlike the online branch, the trust badge is set here only
									// when the row has at least one operation.
									DisplayFormatter.setStarBadge(holder.trustIcon, hostPending.getPending().getTravelerUserIsVip(), hostPending.getUserAuthFlag());

									// 判断最后一条是否是自己的，是的话隐藏红点，不是的话需要判断是否已读
									if (!bills.get(bills.size() - 1).getUserId().equals(DisplayFormatter.getUserId(getProfile()))) {
										// 如果为未读，那么显示红点；否则显示时间
										if ("0".equals(bills.get(bills.size() - 1).getRead())) {
											holder.redPointIcon.setVisibility(View.VISIBLE);
											holder.modifyTimeText.setVisibility(View.GONE);
										} else {
											holder.redPointIcon.setVisibility(View.GONE);
											holder.modifyTimeText.setVisibility(View.VISIBLE);
											if ("".equals(bill.getDateTime())) {
												holder.modifyTimeText.setText("-");
											} else {
												// Offline rows always use formatDateTime, including
												// the read case where the online branch uses
												// formatShortDate.
												holder.modifyTimeText.setText(com.zenvitor.android.util.DateFormatter.formatDateTime(bill.getDateTime()));
											}
										}
									} else {
										holder.redPointIcon.setVisibility(View.GONE);
										holder.modifyTimeText.setVisibility(View.VISIBLE);
										if ("".equals(bill.getDateTime())) {
											holder.modifyTimeText.setText("-");
										} else {
											holder.modifyTimeText.setText(com.zenvitor.android.util.DateFormatter.formatDateTime(bill.getDateTime()));
										}
									}

								}
							}

							int accessLevel = PermissionChecker.computeAccessLevel(hostPending.getPending().getTravelerUserShowHide(), hostPending.getPending().getTravelerUserRestrictions(),
									hostPending.getPending().getTravelerUserProfileType(), hostPending.getPending().getTravelerUserSusp(), hostPending.getPending().getTravelerUserSuspSrv());
							holder.headIcon.setTag(null);
							holder.flagIcon.setTag(null);
							if (accessLevel == 8) {
								holder.headIcon.setImageResource(R.drawable.ic_user_dele);
								holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
							} else if (accessLevel == 4) {
								holder.headIcon.setImageResource(R.drawable.ic_user_avatar_banned);
								holder.flagIcon.setImageResource(R.drawable.ic_flag_default);
							} else if (accessLevel == 2) {
								String codeString = hostPending.getUserCountry();
								holder.loadFlag(codeString);
								holder.headIcon.setImageResource(R.drawable.avatar_group);

							} else if (accessLevel == 1) {
								String traveler_user_country =  hostPending.getUserCountry();
								holder.loadFlag(traveler_user_country);
								if(hostPending.getUserAvatarUrl()!=null&&!"".equals(hostPending.getUserAvatarUrl())){
									String url =  hostPending.getUserAvatarUrl();
									if(url!=null&&!"".equals(url)){
										holder.headIcon.setTag(url);
										holder.loadAvatar(url, holder.headIcon);
									}
								}
							}
							// 设置国家地区
							holder.setArea(hostPending.getHostCountry(), hostPending.getHostProvince());

							holder.nameText.setText(DisplayFormatter.joinNames(hostPending.getUserFirstName(), hostPending.getUserLastName()));
							DisplayFormatter.setDateNightsText(hostPending.getStartDate(), hostPending.getEndDate(), holder.arriveTimeText, holder.stayTimeText);
							holder.vipIcon.setVisibility(View.GONE);
							if ("0".equals(hostPending.getBillStatus())) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_pending));
								holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
							} else if ("1".equals(hostPending.getBillStatus())) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_accepted));
								holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
							} else if ("-2".equals(hostPending.getBillStatus())) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_declined));
								holder.travelStateText.setTextColor(Color.rgb(251, 82, 64));
							} else if ("-3".equals(hostPending.getBillStatus())) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.botton_canceled));
								holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
							} else if ("4".equals(hostPending.getBillStatus())) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.bill_status_to_be_completed));
								holder.travelStateText.setTextColor(Color.rgb(38, 122, 166));
							} else if ("5".equals(hostPending.getBillStatus())) {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_state_completed));
								holder.travelStateText.setTextColor(Color.rgb(119, 121, 124));
							} else {
								holder.travelStateText.setText(ProgramHelper.getString(R.string.manage_state_wrong_state));
								holder.travelStateText.setTextColor(Color.rgb(250, 0, 0));
							}

						}
					}
				}
			} else {
				// The footer row hides the bill layout and shows the search and tutorial entries;
				// their listeners are set again each time the row is bound.
				holder.topLayout.setVisibility(View.GONE);
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.searchTipText.setText(R.string.search_for_travel);
				holder.searchHostsLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// checkRestricted(true) must return false for either footer action to go
						// ahead.
						if (!ProgramHelper.getProgramController().checkRestricted(true)) {
							Intent intent = new Intent();
							// An empty County is passed as the search location.
							CountryAndCityBean.County county = new CountryAndCityBean.County();
							intent.putExtra("search_location", county);
							intent.setClass(getActivity(), ActivityHost.class);
							startActivity(intent);
						}
					}
				});
				holder.tutorialLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!ProgramHelper.getProgramController().checkRestricted(true)) {
							String currentLanguage = AppLanguageHelper.getUserLanguage(getProfile());
							TutorialUrls.addTravelPlanUrl(currentLanguage);
							String url = TutorialUrls.inviteTravelersUrl(currentLanguage);
							Intent intent = new Intent();
							intent.putExtra("url", url);
							intent.setClass(getActivity(), ActivityWebView.class);
							startActivity(intent);
						}
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's views and loads its avatar and flag images asynchronously.
	 */
	class ViewHolder {
		ImageView trustIcon;
		ImageView headIcon;
		ImageView flagIcon;
		ImageView gotoIcon;
		ImageView comingIcon;
		ImageView redPointIcon;
		ImageView vipIcon;
		TextView nameText;
		TextView areaText;
		TextView travelStateText;
		TextView modifyTimeText;
		TextView stayTimeText;
		TextView arriveTimeText;
		LinearLayout labelLayout;
		LinearLayout bottomLayout;
		LinearLayout topLayout;
		LinearLayout searchHostsLayout;
		LinearLayout tutorialLayout;
		/**
		 * Built in the constructor, which getView calls, so image callbacks are posted back to the
		 * thread that binds rows.
		 */
		Handler mainHandler;
		AvatarIconListener flagLoader;
		TextView searchTipText;

		public ViewHolder(View convertView) {
			mainHandler = new Handler();
			trustIcon = (ImageView) convertView.findViewById(R.id.iv_trust);
			headIcon = (ImageView) convertView.findViewById(R.id.iv_head);
			flagIcon = (ImageView) convertView.findViewById(R.id.iv_flag);
			gotoIcon = (ImageView) convertView.findViewById(R.id.iv_manage_goto);
			comingIcon = (ImageView) convertView.findViewById(R.id.iv_manage_coming);
			redPointIcon = (ImageView) convertView.findViewById(R.id.iv_red_point);
			vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
			nameText = (TextView) convertView.findViewById(R.id.tv_name);
			areaText = (TextView) convertView.findViewById(R.id.tv_area);
			travelStateText = (TextView) convertView.findViewById(R.id.tv_travel_state);
			modifyTimeText = (TextView) convertView.findViewById(R.id.tv_modify_time);
			stayTimeText = (TextView) convertView.findViewById(R.id.tv_stay_time);
			arriveTimeText = (TextView) convertView.findViewById(R.id.tv_arrive_time);
			labelLayout = (LinearLayout) convertView.findViewById(R.id.ll_lable);
			bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
			topLayout = (LinearLayout) convertView.findViewById(R.id.ll_top);
			searchHostsLayout = (LinearLayout) convertView.findViewById(R.id.ll_search_hosts);
			tutorialLayout = (LinearLayout) convertView.findViewById(R.id.ll_see_tutorial);
			searchTipText = (TextView) convertView.findViewById(R.id.tv_search_tip);

		}

		/**
		 * Registers a load listener first and then checks for an already cached drawable. Both
		 * paths post the bitmap and apply it only while the view's tag still equals this URL, so a
		 * recycled view keeps just its latest image. With no cached drawable, default_male is
		 * shown until the listener delivers one.
		 */
		public void loadAvatar(final String url, final ImageView img) {
			final AvatarLoader loader = new AvatarLoader(url);
			loader.loadIcon(new IconListener() {

				@Override
				public void onIconLoaded(final BitmapDrawable drawable) {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							if (img.getTag() != null && url.equals(img.getTag())) {
								img.setImageBitmap(drawable.getBitmap());
							}

						}
					});

				}
			});
			final BitmapDrawable cachedDrawable = loader.getDrawable();
			if (cachedDrawable != null) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (img.getTag() != null && url.equals(img.getTag())) {
							img.setImageBitmap(cachedDrawable.getBitmap());
						}

					}
				});

			} else {
				img.setImageResource(R.drawable.default_male);
			}
		}

		public void loadFlag(final String code) {
			// Looks up the country entry by code; when it is unknown, the default flag is shown
			// and nothing is loaded.
			CountryEntry country = getProfile().getGeoData().getLanguageItem(code);
			if (country != null) {
				final CountryItem item = new CountryItem(getProfile(), country);
				flagLoader = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable image) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (flagIcon.getTag() != null && item.getCode().equals(flagIcon.getTag())) {
									flagIcon.setImageBitmap(image.getBitmap());
								}

							}
						});

					}
				};
				// The tag is set before the listener and cache check, so the tag comparisons in
				// both posted runnables can match this code.
				flagIcon.setTag(item.getCode());
				item.addListener(flagLoader);
				final BitmapDrawable cachedIcon = item.getFlag();
				if (cachedIcon != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (flagIcon.getTag() != null && item.getCode().equals(flagIcon.getTag())) {
								flagIcon.setImageBitmap(cachedIcon.getBitmap());
							}

						}
					});

				} else {
					flagIcon.setImageResource(R.drawable.ic_flag_default);
				}

			} else {
				flagIcon.setImageResource(R.drawable.ic_flag_default);
			}

		}

		/**
		 * Shows "City, Country", or just the country when the city is null or empty. An unknown
		 * country code leaves the text the recycled view already had.
		 */
		public void setArea(String code, String cityName) {
			CountryEntry countryEntry = getProfile().getGeoData().getLanguageItem(code);
			if (countryEntry != null) {
				String country = countryEntry.getName();
				if(cityName == null || "".equals(cityName)){
					areaText.setText(country);
				}else{
					areaText.setText(cityName+", "+country);
				}

			}
		}
	}

	/**
	 * Imports the serialized page into the local store on ThreadPools.executor, keyed by the
	 * profile id, so the database write stays off the thread that received the reply.
	 */
	private void cacheData(final String jsonData) {
		Runnable refresh = new Runnable() {

			@Override
			public void run() {
				LocalDataStore.importTravelBills(ProgramHelper.getAppContext(), jsonData, getProfileId());
			}
		};
		ThreadPools.executor.execute(refresh);
	}
}
