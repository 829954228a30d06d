/*
 * Shows the user's pending travel bills in a pull-to-refresh list. When online the rows come from
 * the server, and when offline they come from the local database. Online pages come from loadPage,
 * which raises pageIndex before each request, merges the reply into travelPendings, copies it into
 * items and hands the reply to saveToCache. Offline pages are read from LocalDataStore by page
 * number. Because items may hold either server beans or database TravelPending rows, the adapter
 * and the click handler test each row with instanceof. The pull handlers, scroll listener,
 * onResume and onPause all steer paging through the shared pageIndex, noMoreData and isLoading
 * fields.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.ManageTravelBookingsBean;
import com.zenvitor.android.bean.MyAllTravelPendingBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.BillOperation;
import com.zenvitor.android.entities.profile.TravelPending;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.globle.TutorialUrls;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityManageTravel;
import com.zenvitor.android.ui.activities.ActivityTravel;
import com.zenvitor.android.ui.activities.ActivityTravelPendingInvite;
import com.zenvitor.android.ui.activities.ActivityTravelPendingRequest;
import com.zenvitor.android.ui.activities.ActivityWebView;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * T only types the items list, which is filled with two unrelated row classes through unchecked
 * casts; nothing in the class constrains it.
 */
public class FragmentManageTravelPending<T> extends HPFragment
{
	/**
	 * Server rows gathered since the last page-0 reply; loadPage merges each new page into it and
	 * then copies the whole list into items.
	 */
	private ArrayList<MyAllTravelPendingBean.MyAllTravelPending> travelPendings;
	/**
	 * Rows the adapter draws: MyAllTravelPending beans from the server or TravelPending rows from
	 * the local database, so every reader checks each element's type before casting.
	 */
	private List<T> items;
	private TravelListAdapter adapter;
	/**
	 * Scratch fields that getView overwrites for each row it binds; they carry nothing from one
	 * row to the next.
	 */
	private MyAllTravelPendingBean.MyAllTravelPending mTravelPending;
	/**
	 * Row count last returned by getCount, including the footer; getView compares positions
	 * against it to tell data rows from the footer.
	 */
	int itemCount;
	private ActivityManageTravel mActiviytManageTravel;
	private ArrayList<MyAllTravelPendingBean.BillOpInfo> mBillOps;
	private MyAllTravelPendingBean.BillOpInfo mBillOp;
	/**
	 * Set by the item click handler from the clicked row's bill operations and read right
	 * afterwards to pick and start the next screen; they keep their previous values when a clicked
	 * row has no operations.
	 */
	private String firstBillUserId;
	private String billId;
	private String lastBillUserId;
	private String lastBillRead;
	private  ImageView mIvTravel;
	private LinearLayout lookCourse;
	private View noItemsLayout;
	private FrameLayout showFrame;
	private ImageView noItemsImg;
	private Context mContext;
	private PullToRefreshListView list;
	private FragmentManageTravelPending.BooleanCallback resumeListener;

	/**
	 * Builds the list, empty-state views and spinner, then wires the click, pull and scroll
	 * listeners; rotateView runs here so rotateAnimation exists before those listeners or onResume
	 * cancel it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = View.inflate(getActivity(), R.layout.fragment_manage_travel_pening, null);
		list = (PullToRefreshListView) view.findViewById(R.id.lv_manage_list);
		
		// BOTH turns on pull-down, which reloads from the start, and pull-up, which asks for the
		// next page, both handled by the OnRefreshListener2 below.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		noItemsLayout=view.findViewById(R.id.lt_travel_plan);
		showFrame=(FrameLayout) view.findViewById(R.id.ft_show);
		noItemsImg=(ImageView)view.findViewById(R.id.no_data_find);
		mIvTravel=(ImageView) view.findViewById(R.id.travel);
		rotateView(mIvTravel);
		lookCourse=(LinearLayout) view.findViewById(R.id.look_course);
		
		
		
		// Builds the tutorial URL from the user's language and opens it in ActivityWebView under
		// the "url" extra; the footer's tutorial button does the same but returns first when
		// offline.
		lookCourse.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				String language = AppLanguageHelper.getUserLanguage(getProfile());
				TutorialUrls.addTravelPlanUrl(language);
				String url = TutorialUrls.requestHostsUrl(language);
				Intent intent=new Intent();
				intent.putExtra("url", url);
				intent.setClass(getActivity(), ActivityWebView.class);
				startActivity(intent);
			}
		});
		
		travelPendings = new ArrayList<MyAllTravelPendingBean.MyAllTravelPending>();
		items=new ArrayList<T>();
		adapter = new TravelListAdapter();
		list.setAdapter(adapter);
		mContext=ProgramHelper.getAppContext();
		list.setOnItemClickListener(
			new AdapterView.OnItemClickListener() 
			{
				// position is one higher than the index into items, so position 1 opens items[0].
				// With 3 rows plus the footer, the footer click gives index 3, which fails the
				// bounds check and does nothing.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id)
				{
					//item index
					int item = position-1 ;
					if (item<items.size()) {
						if (items != null&&items.size()>0)
						{
							if (items.get(item) != null)
							{

								// Online rows are server beans and offline rows are database
								// records, so each mode reads the bill-operation fields through
								// its own type.
								if (!ProgramHelper.getProgramController().isOffline())
								{


									if(items.get(item) instanceof MyAllTravelPendingBean.MyAllTravelPending)
									{
										MyAllTravelPendingBean.MyAllTravelPending data=(MyAllTravelPendingBean.MyAllTravelPending)items.get(item);
										if(data!=null&&data.bill_op!=null&&data.bill_op.size()>0)
										{
											if (data.bill_op.get(0) != null)
											{
												ArrayList<MyAllTravelPendingBean.BillOpInfo> bill_op=data.bill_op;
												// After removeCancelled, the first remaining
												// operation's user decides between invite and
												// request below, and the last one's user and read
												// flag are kept as well.
												List<MyAllTravelPendingBean.BillOpInfo> ops=removeCancelled(bill_op);
												firstBillUserId = ops.get(0).billop_user_id;
												billId = data.id;
												lastBillUserId = ops.get(ops.size()- 1).billop_user_id;
												lastBillRead = ops.get(ops.size() - 1).billop_read;

											}
										}

									}

								} else
								{
									if (items.get(item) instanceof TravelPending)
									{
										TravelPending items_single = (TravelPending) items.get(item);
										if (items_single.getBillOps() != null && items_single.getBillOps().size() > 0)
										{

											List<BillOperation> bill_op=items_single.getBillOps();
											List<BillOperation> ops=removeCancelled(bill_op);

											firstBillUserId = ops.get(0).getUserId();
											billId = items_single.getRecordId();
											lastBillUserId = ops.get(ops.size()- 1).getUserId();
											lastBillRead = ops.get(ops.size() - 1).getRead();
											
										}
									}
								}

							}
						}
						// The chosen screen receives the last operation's user id as bill_user_id
						// and the bill id as bill_id; a null or empty first-operation user shows
						// the exception toast instead.
						if (!ProgramHelper.getProgramController().isOffline())
						{
							if (firstBillUserId == null || "".equals(firstBillUserId))
							{
								Toast.makeText(getActivity(), ProgramHelper.getString(R.string.exception), Toast.LENGTH_SHORT).show();

							} else
							{
								// bill_user_id != user_id then show invite
								// bill_user_id == user_id then show request
								if (!firstBillUserId.equals(DisplayFormatter.getUserId(getProfile())))
								{
									Intent intent = new Intent(getActivity(), ActivityTravelPendingInvite.class);
									intent.putExtra("bill_user_id", lastBillUserId);
									intent.putExtra("bill_id", billId);
									startActivity(intent);
								} else
								{
									Intent intent = new Intent(getActivity(), ActivityTravelPendingRequest.class);
									intent.putExtra("bill_user_id", lastBillUserId);
									intent.putExtra("bill_id", billId);
									startActivity(intent);
								}
							}
						} else
						{
							// Offline, a screen opens only when LocalDataStore.deleteChatInfo
							// returns true for this bill id; a false result shows the
							// not-available-offline toast.
							if (LocalDataStore.deleteChatInfo(ProgramHelper.getAppContext(), billId))
							{
								if (firstBillUserId == null || "".equals(firstBillUserId))
								{
									Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();
								} else
								{
									// bill_user_id != user_id then show
									// invite
									// bill_user_id == user_id then show
									// request
									if (!firstBillUserId.equals(DisplayFormatter.getUserId(getProfile())))
									{

										Intent intent = new Intent(getActivity(), ActivityTravelPendingInvite.class);
										intent.putExtra("bill_user_id", lastBillUserId);
										intent.putExtra("bill_id", billId);
										startActivity(intent);
									} else
									{

										Intent intent = new Intent(getActivity(), ActivityTravelPendingRequest.class);
										intent.putExtra("bill_user_id", lastBillUserId);
										intent.putExtra("bill_id", billId);
										startActivity(intent);
									}
								}

							} else
							{
								Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_SHORT).show();

							}
						}
					}

				}
			});
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			// Pull-down clears noMoreData and restarts paging. Online, loadPage(0) requests server
			// page 1, and that page replaces travelPendings. Offline, local page "0" replaces
			// items; if it is empty, pageIndex drops to -1 and items stay as they were.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				//是否是下拉刷新
				pageIndex=0;
				noMoreData=false;
				isRefreshing=true;
				if (!ProgramHelper.getProgramController().isOffline())
				{
					loadPage(pageIndex);
				} else
				{
					
					
					List<TravelPending> bills=LocalDataStore.getTravelPlans(ProgramHelper.getAppContext(), pageIndex+"");
					if(bills!=null&&bills.size()>0)
					{
						items.clear();
						items.addAll((List<T>) bills);
						rotateAnimation.cancel();
						list.setVisibility(View.VISIBLE);
						 showFrame.setVisibility(View.GONE);
						 noItemsLayout.setVisibility(View.GONE);
						 noItemsImg.setVisibility(View.GONE);
						

						adapter.notifyDataSetChanged();
					}else
					{
						pageIndex--;
					}

					// Offline reads finish at once, so the refresh header is closed through
					// handler 500 ms later instead of from a network callback.
					Runnable task = new Runnable()
					{
						public void run()
						{
							list.onRefreshComplete();
						}
					};
					handler.postDelayed(task, 500);
				}
				
			}

			// Pull-up asks for the page after pageIndex. Online, loadPage raises pageIndex itself.
			// Offline, it is raised here, and an empty local page lowers it again so the next pull
			// tries the same page. Offline pages are appended with no check for repeated rows.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				//不是下拉刷新
				isRefreshing=false;
				if (!ProgramHelper.getProgramController().isOffline())
				{
					loadPage(pageIndex);
				} else
				{
					pageIndex++;
					List<TravelPending> bills=LocalDataStore.getTravelPlans(ProgramHelper.getAppContext(), pageIndex+"");
					
					if(bills!=null&&bills.size()>0)
					{
						
						
						
						items.addAll((List<T>) bills);
						rotateAnimation.cancel();
						list.setVisibility(View.VISIBLE);
						 showFrame.setVisibility(View.GONE);
						 noItemsLayout.setVisibility(View.GONE);
						 noItemsImg.setVisibility(View.GONE);

						adapter.notifyDataSetChanged();
					}else
					{
						pageIndex--;
					}

					Runnable task = new Runnable()
					{
						public void run()
						{
							list.onRefreshComplete();
						}
					};
					handler.postDelayed(task, 500);
				}
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				
			}
			

			// Loads the next page when the last visible row is within two of the end. For example,
			// with 12 rows, first visible 5 and 5 visible, 5 + 5 + 2 = 12 reaches the total. Fewer
			// than 5 rows, noMoreData, an incomplete profile or offline mode skip it.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount)
			{

				//判断滚动到底部  
				if (totalItemCount < 5 || noMoreData) return;

				if (firstVisibleItem + visibleItemCount + 2 >= totalItemCount)
				{
					if (DisplayFormatter.isProfileComplete() && !ProgramHelper.getProgramController().isOffline())
					{
						loadPage(pageIndex);
					}
				}
			}
		});
		
		
		return view;
	}
	/**
	 * Deletes, in place, entries that pass its instanceof checks and carry op code "7", and
	 * returns the same list object, so the caller's row data loses them too. Indexes are gathered
	 * first, then each is lowered by the number already removed: for hits at [1, 3], remove(1)
	 * shifts the list, so the second removal uses 3 - 1 = 2.
	 */
	private <T> List<T> removeCancelled(List<T> objects)
	{
			if(objects!=null||objects.size()>0)
			{
				int size=objects.size();
				List<Integer>mCancelIndex=new ArrayList<>();
				for(int i=0;i<size;i++)
				{
					if(objects.get(i) instanceof BillOperation)
					{
						if(((BillOperation) objects.get(i)).getBillOp().equals("7"))
						{
							mCancelIndex.add(i);
						}
					}else if(objects.get(i) instanceof ManageTravelBookingsBean.BillOpInfo)
					{
						if(((MyAllTravelPendingBean.BillOpInfo) objects.get(i)).billop_bill_op.equals("7"))
						{
							mCancelIndex.add(i);
						}
					}
				}
				if(mCancelIndex.size()>0)
				{
					for(int i=0;i<mCancelIndex.size();i++)
					{
						objects.remove(mCancelIndex.get(i)-i);
					}
				}
			}
			return objects;

	}
	/**
	 * First visible list position, saved in onPause only in offline mode; onResume reapplies it in
	 * both modes.
	 */
	private int savedScrollPosition;

	/**
	 * The host is cast to ActivityManageTravel, so attaching to any other activity throws
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActiviytManageTravel=(ActivityManageTravel) activity;
	}

	/**
	 * Online, onResume notifies resumeListener, shows local page "0" at once, then asks the server
	 * again through loadPage. Offline, and only while pageIndex is 0, it shows local page "0", or
	 * the empty layout when there is none.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!ProgramHelper.getProgramController().isOffline())
		{
			if (resumeListener != null) {
				resumeListener.onResult(true);
			}
			Runnable run = new Runnable()
			{
				List<TravelPending> bills;
				@Override
				public void run()
				{
					//加载本地数据库
					bills = LocalDataStore.getTravelPlans(ProgramHelper.getAppContext(), "0");

					if (bills != null && bills.size() > 0)
					{
						items.clear();
						//将获取到的数据加载到list中
						items.addAll((List<T>) bills);

						rotateAnimation.cancel();
						list.setVisibility(View.VISIBLE);
						showFrame.setVisibility(View.GONE);
						noItemsLayout.setVisibility(View.GONE);
						noItemsImg.setVisibility(View.GONE);
						//刷新列表
						adapter.notifyDataSetChanged();
					}

				}
			};
			// The worker thread only posts run to handler, so the database read and the view
			// updates both run on the handler's thread, queued after onResume returns.
			new Thread(new Runnable()
			{
					public void run()
					{

						handler.post(run);

					}


			}

			).start();
			// onPause lowered pageIndex by one and loadPage raises it again, so the last page is
			// asked for again. For example, pageIndex 2 at pause becomes 1, and loadPage(1) sends
			// pageNum 2, whose rows replace their earlier copies.
			if (DisplayFormatter.isProfileComplete() && !ProgramHelper.getProgramController().isOffline())
			{
				loadPage(pageIndex);
			}
		}else if (pageIndex == 0) {
			Runnable run = new Runnable() {
				List<TravelPending> bills;
				@Override
				public void run() {
					//加载本地数据库
					bills = LocalDataStore.getTravelPlans(ProgramHelper.getAppContext(), pageIndex + "");
					if (bills != null && bills.size() > 0) {
						items.clear();
						//将获取到的数据加载到list中
						items.addAll((List<T>) bills);
						rotateAnimation.cancel();
						list.setVisibility(View.VISIBLE);
						showFrame.setVisibility(View.GONE);
						noItemsLayout.setVisibility(View.GONE);
						noItemsImg.setVisibility(View.GONE);
						//刷新列表
						adapter.notifyDataSetChanged();

					} else {
							list.setVisibility(View.GONE);
							showFrame.setVisibility(View.GONE);
							noItemsLayout.setVisibility(View.VISIBLE);
							noItemsImg.setVisibility(View.GONE);
							rotateAnimation.cancel();

					}
				}
			};
			new Thread(new Runnable() {
				public void run() {

					handler.post(run);

				}


			}

			).start();

		}
		list.getRefreshableView().setSelection(savedScrollPosition);
	}
	
	/**
	 * Steps pageIndex back by one, never below 0, so the next loadPage(pageIndex) repeats the last
	 * page instead of skipping ahead.
	 */
	@Override
	public void onPause() {
		
		super.onPause();
		if(pageIndex>0)
			pageIndex--;
		if (ProgramHelper.getProgramController().isOffline())
			savedScrollPosition = list.getRefreshableView().getFirstVisiblePosition();
	}
	
	
	/**
	加载网络数据
	 * @param page
	 */
	public void loadPage(int page) {
		// Offline calls and calls made while a request is in flight are ignored. isLoading is
		// cleared in onSuccess or onFailure.
		if (ProgramHelper.getProgramController().isOffline() || isLoading) return;

		// pageIndex becomes page + 1 and is sent as pageNum, so server pages start at 1:
		// loadPage(0) sends 1 and loadPage(1) sends 2. The empty-later-page, unsuccessful-reply
		// and onFailure paths lower it again so a retry asks for the same page.
		isLoading = true;
		pageIndex = page;
		++pageIndex;
		String billAction="ManageTravelPendingNew";
		 // The signature is built from the profile and the same action name that goes out in the
		 // action parameter.
		 String billSignature=DisplayFormatter.buildSignature(getProfile(), billAction);
		RequestParams params=new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session parameter is added only when a non-null, non-empty session id exists.
		if(AppUtils.getSessionId(ProgramHelper.getAppContext())!=null&&!"".equals(AppUtils.getSessionId(ProgramHelper.getAppContext())))
		{
			params.put("session", AppUtils.getSessionId(ProgramHelper.getAppContext()));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
				.tag(this)
				.connectTimeout(10000L)
				.readTimeout(10000L)
				.writeTimeout(10000L)
				.param("signature", billSignature)
				.param("action", billAction)
				.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.param("UserId", DisplayFormatter.getUserId(getProfile()))
				.requestMode(RequestMode.DEFAULT)
				.param("pageNum", String.valueOf(pageIndex))
				.cacheKey("ManageTravelPending")
				.execute(new BodyResultCallback()
				{

					@Override
					public void onSuccess(String result, Call request, Response response)
					{

				// isLoading is cleared before the reply is examined, so even an unusable reply
				// lets the next load start.
				isLoading = false;
					MyAllTravelPendingBean bean = ResponseHelpter.getObject(result, MyAllTravelPendingBean.class);
						// A reply that does not parse or does not report success stops the refresh
						// header and spinner and undoes the pageIndex increment.
						if (bean != null && bean.responseIsSuccess())
						{
							//有数据
							MyAllTravelPendingBean.ManageTravelRight data = bean.data;

							if (data != null && data.list != null&& data.list.size() > 0)
							{
								if(rotateAnimation!=null)
								{
									rotateAnimation.cancel();
									list.setVisibility(View.VISIBLE);
									showFrame.setVisibility(View.GONE);
									noItemsLayout.setVisibility(View.GONE);
									noItemsImg.setVisibility(View.GONE);
								}
								// page is the argument given to loadPage, not pageIndex. A page-0
								// reply replaces the list, and fewer than 10 rows sets noMoreData
								// so the scroll listener stops loading.
								if(page==0)
								{
									travelPendings =data.list;
									if(travelPendings.size()<10)
									{
										noMoreData = true;
									}
								}else
								{
									// A held list under 10 rows is emptied first, so the reply
									// becomes the whole list. Otherwise, with held rows A to L and
									// a reply of K, L, M, the loop below drops the old K and L,
									// and addAll gives A to J, K, L, M. The inner loop walks
									// backwards so remove(i) cannot shift rows it has yet to test.
									if(travelPendings.size()<10)
									{
										travelPendings.clear();
									}
									// Rows already held for this page are replaced rather than
									// appended twice.
									for (MyAllTravelPendingBean.MyAllTravelPending row : data.list)
									{
										for (int i = travelPendings.size() - 1; i >= 0; i--)
										{
											if (row != null && row.id != null && row.id.equals(travelPendings.get(i).id))
											{
												travelPendings.remove(i);
											}
										}
									}
									travelPendings.addAll(data.list);
								}
								
								// items is rebuilt from travelPendings, replacing any database
								// rows onResume put in, and the reply data is then handed to
								// saveToCache.
								items.clear();
								items.addAll((List<T>) travelPendings);
								adapter.notifyDataSetChanged();
								list.onRefreshComplete();
								saveToCache(ResponseHelpter.optObject(data));

							} else
							{
								// An empty page 0 shows the no-items layout; an empty later page
								// sets noMoreData and undoes the pageIndex increment.
								if(page==0)
								{
									
										rotateAnimation.cancel();
										list.setVisibility(View.GONE);
										showFrame.setVisibility(View.GONE);
										noItemsLayout.setVisibility(View.VISIBLE);
										noItemsImg.setVisibility(View.GONE);
								
								}else
								{
									noMoreData = true;
									pageIndex--;
								}
								
								list.onRefreshComplete();
							}

						} else
						{
							list.onRefreshComplete();
							rotateAnimation.cancel();
							pageIndex--;
						}
					}

					@Override
					public void onFailure(Call call, Response response, Exception e) {
						super.onFailure(call, response, e);
						// A network failure clears isLoading, undoes the increment and closes the
						// refresh header, but leaves the spinner and list visibility unchanged.
						isLoading = false;
						pageIndex--;
						list.onRefreshComplete();
					}
				});

	}

	/**
	 * Imports the reply JSON into LocalDataStore under the current profile id on
	 * ThreadPools.executor, off the calling thread.
	 */
	private void saveToCache(final String json) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				LocalDataStore.importHostBills(ProgramHelper.getAppContext(), json, getProfileId());
			}
		};
		ThreadPools.executor.execute(task);
	}
	
	/**
	 * A no-argument Handler, bound to the looper of the thread that creates the fragment; it runs
	 * the delayed refresh completions and the onResume database loads.
	 */
	private Handler handler = new Handler();

	private final int initialPage=1;
	private final int pageStep=2;
	private RotateAnimation rotateAnimation;
	
	/**
	 * Last page number requested or read: online it equals the last pageNum sent, offline the last
	 * local page read. Pull-down resets it to 0, and onPause lowers it by one.
	 */
	private int pageIndex =0;//刷新页数

	boolean isRefreshing=true;

	/**
	 * Set when a page-0 reply has fewer than 10 rows or a later page comes back empty; only
	 * pull-down clears it. It gates the scroll listener, but pull-up still calls loadPage.
	 */
	private boolean noMoreData = false;

	/**
	 * True from the moment loadPage sends a request until onSuccess or onFailure runs; while true,
	 * loadPage returns without sending.
	 */
	private boolean isLoading = false;

	/**
	 * Draws items followed by one footer row holding the search-hosts and tutorial buttons; both
	 * live in the same item layout and are switched by visibility.
	 */
	class TravelListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// For example, 3 items give a count of 4, where positions 0 to 2 are rows and 3 is the
			// footer. No items give 0, so no footer appears either and the empty layout stands
			// alone.
			if (items != null && items.size() > 0)
			{
				itemCount = items.size()+1;
			} else
			{
				itemCount =0;
			}

			return itemCount;
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			getItemViewType(position);

			TravelViewHolder viewHolder;

			// A new row view gets a holder stored in its tag; a recycled one reuses that holder,
			// so every field must be set on each bind.
			if (null == convertView)
			{
				convertView = View.inflate(ProgramHelper.getAppContext(), R.layout.item_manage_travel_pending, null);

				viewHolder = new TravelViewHolder(convertView);

				convertView.setTag(viewHolder);

			} else
			{
				viewHolder = (TravelViewHolder) convertView.getTag();
			}
			
			// Positions before itemCount - 1 show the top data layout; the last position shows the
			// footer. Each branch sets both layouts because a recycled view may have served as the
			// other kind.
			if (position<itemCount-1) {
				viewHolder.topLayout.setVisibility(View.VISIBLE);
				viewHolder.bottomLayout.setVisibility(View.GONE);
				if (items != null&&items.size()>0) {
						if (items.get(position) instanceof MyAllTravelPendingBean.MyAllTravelPending)
						{
							mTravelPending = (MyAllTravelPendingBean.MyAllTravelPending) items.get(position);
							if (mTravelPending != null)
							{
								// bill_op
								if (mTravelPending.bill_op != null && mTravelPending.bill_op.size() > 0)
								{
									mBillOps = mTravelPending.bill_op;
									// bill op first
									mBillOp = mBillOps.get(0);

									// When the first operation is the current user's, the row
									// shows the coming icon with gray role icons; otherwise it
									// shows the goto icon with colored ones.
									if (mBillOp.billop_user_id.equals(DisplayFormatter.getUserId(getProfile())))
									{
										// if hoser goto
										viewHolder.gotoIcon.setVisibility(View.GONE);
										viewHolder.comingIcon.setVisibility(View.VISIBLE);
										DisplayFormatter.showGrayRoleIcons(viewHolder.labelLayout, mTravelPending.bill_services);

									} else
									{
										viewHolder.gotoIcon.setVisibility(View.VISIBLE);
										viewHolder.comingIcon.setVisibility(View.GONE);
										DisplayFormatter.showRoleIcons(viewHolder.labelLayout, mTravelPending.bill_services);
									}


									// The red dot shows only when the last operation is someone
									// else's and its read flag is "0". Otherwise the first
									// operation's time is shown, formatted by formatOwnModifyTime
									// when the last operation is the user's own. An empty date
									// time clears the text.
									if (!mBillOps.get(mBillOps.size() - 1).billop_user_id.equals(DisplayFormatter.getUserId(getProfile())))
									{
										if ("0".equals(mBillOps.get(mBillOps.size() - 1).billop_read))
										{

											viewHolder.redDot.setVisibility(View.VISIBLE);
											viewHolder.modifyTimeView.setVisibility(View.GONE);

										} else
										{

											viewHolder.redDot.setVisibility(View.GONE);
											viewHolder.modifyTimeView.setVisibility(View.VISIBLE);
											if ("".equals(mBillOp.billop_date_time))
											{
												viewHolder.modifyTimeView.setText("");
											} else
											{
												viewHolder.modifyTimeView.setText(DateFormatter.formatModifyTime(mBillOp.billop_date_time));
											}

										}

									} else
									{
										viewHolder.redDot.setVisibility(View.GONE);
										viewHolder.modifyTimeView.setVisibility(View.VISIBLE);
										if ("".equals(mBillOp.billop_date_time))
										{
											viewHolder.modifyTimeView.setText("");
										} else
										{
											viewHolder.modifyTimeView.setText(DateFormatter.formatOwnModifyTime(mBillOp.billop_date_time));
										}
									}
								}
								// The result picks the images. 8 and 4 set fixed avatar drawables
								// with the default flag; 2 loads the flag with the group avatar; 1
								// loads the flag and the host's avatar URL. Any other value, or 1
								// with an empty URL, sets no avatar, so a recycled row keeps its
								// previous image.
								int accessLevel = PermissionChecker.computeAccessLevel(mTravelPending.hoster_user_show_hide, mTravelPending.hoster_user_restrictions
										, mTravelPending.hoster_user_profiletype, mTravelPending.hoster_user_susp, mTravelPending.hoster_user_suspsrv);
								if (accessLevel == 8)
								{

									viewHolder.avatarView.setImageResource(R.drawable.ic_user_dele);
									viewHolder.flagView.setImageResource(R.drawable.ic_flag_default);

								} else if (accessLevel == 4)
								{
									viewHolder.avatarView.setImageResource(R.drawable.ic_user_avatar_banned);
									viewHolder.flagView.setImageResource(R.drawable.ic_flag_default);
								} else if (accessLevel == 2)
								{
									viewHolder.loadFlag(mTravelPending.hoster_user_country);
									viewHolder.avatarView.setImageResource(R.drawable.avatar_group);
								} else if (accessLevel == 1)
								{
									viewHolder.loadFlag(mTravelPending.hoster_user_country);

									if (mTravelPending.hoster_avartar_url != null&& !"".equals(mTravelPending.hoster_avartar_url))
									{
										String avartar = mTravelPending.hoster_avartar_url;
										if (avartar != null && !"".equals(avartar))
										{

											// The URL goes into the tag before loading so
											// loadAvatar's callbacks can tell whether this view
											// has since been rebound to another host.
											viewHolder.avatarView.setTag(avartar);
											viewHolder.loadAvatar(avartar);
										}
									}
								}
								viewHolder.setArea(mTravelPending.going_to_country, mTravelPending.going_to_city);
								// 用户名
								viewHolder.nameView.setText(DisplayFormatter.joinNames(mTravelPending.hoster_first_name, mTravelPending.hoster_last_name));
								DisplayFormatter.setDateNightsText(mTravelPending.arrival_date, mTravelPending.departure_date, viewHolder.arriveTimeView, viewHolder.stayTimeView);
								DisplayFormatter.setStarBadge(viewHolder.trustIcon, mTravelPending.hoster_user_is_vip, mTravelPending.hoster_auth_flag);
							}
							//认证状态
							viewHolder.vipIcon.setVisibility(View.GONE);
							//状态设置
							if ("0".equals(mTravelPending.bill_status))
							{
								// Here and in the branches below, bill_status strings map to a
								// label and a color. "-1" and "-3" share the canceled label, and
								// any unmatched value, null included, gets the wrong-state label
								// in red.
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.manage_pending));
								//蓝色
								viewHolder.stateView.setTextColor(Color.rgb(38, 122, 166));
							}else if ("1".equals(mTravelPending.bill_status))
							{
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.manage_booked));
								//红色
								viewHolder.stateView.setTextColor(Color.rgb(251, 82, 64));
							}else if ("-1".equals(mTravelPending.bill_status)){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.botton_canceled));
								//灰色
								viewHolder.stateView.setTextColor(Color.rgb(119, 121, 124));
							}else if ("-2".equals(mTravelPending.bill_status)){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.botton_declined));
								//红色
								viewHolder.stateView.setTextColor(Color.rgb(251, 82, 64));
							}else if ("-3".equals(mTravelPending.bill_status)){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.botton_canceled));
								//灰色
								viewHolder.stateView.setTextColor(Color.rgb(119, 121, 124));
							}else if ("4".equals(mTravelPending.bill_status)){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.bill_status_to_be_completed));
								//蓝色
								viewHolder.stateView.setTextColor(Color.rgb(38, 122, 166));
							}else if ("5".equals(mTravelPending.bill_status)){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.manage_state_completed));
								//蓝色
								viewHolder.stateView.setTextColor(Color.rgb(38, 122, 166));
							}else
							{
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.manage_state_wrong_state));
								//红色
								viewHolder.stateView.setTextColor(Color.rgb(250, 0, 0));
							}
						}else if (items.get(position) instanceof TravelPending) 
						{
							TravelPending singleTravelPending=(TravelPending) items.get(position);
						
							if (singleTravelPending != null)
							{
								// bill_op
								if (singleTravelPending.getBillOps() != null && singleTravelPending.getBillOps().size() > 0)
								{
									List<BillOperation> bills=singleTravelPending.getBillOps();
									BillOperation bill=bills.get(0);
									if (bill.getUserId().equals(DisplayFormatter.getUserId(getProfile())))
									{
										// if hoser goto
										viewHolder.gotoIcon.setVisibility(View.GONE);
										viewHolder.comingIcon.setVisibility(View.VISIBLE);
										DisplayFormatter.showGrayRoleIcons(viewHolder.labelLayout, singleTravelPending.getBillServices());

									} else
									{
										viewHolder.gotoIcon.setVisibility(View.VISIBLE);
										viewHolder.comingIcon.setVisibility(View.GONE);
										DisplayFormatter.showRoleIcons(viewHolder.labelLayout, singleTravelPending.getBillServices());
									}

									// Same red-dot and time rules as the server-bean branch above,
									// except that the own-last-operation case also uses
									// formatModifyTime.
									if (!bills.get(bills.size()-1).getUserId().equals(DisplayFormatter.getUserId(getProfile())))
									{
										if ("0".equals(bills.get(bills.size()-1).getRead()))
										{

											viewHolder.redDot.setVisibility(View.VISIBLE);
											viewHolder.modifyTimeView.setVisibility(View.GONE);

										} else
										{

											viewHolder.redDot.setVisibility(View.GONE);
											viewHolder.modifyTimeView.setVisibility(View.VISIBLE);
											if ("".equals(bill.getDateTime()))
											{
												viewHolder.modifyTimeView.setText("");
											} else
											{
												viewHolder.modifyTimeView.setText(DateFormatter.formatModifyTime(bill.getDateTime()));
											}

										}

									} else
									{
										viewHolder.redDot.setVisibility(View.GONE);
										viewHolder.modifyTimeView.setVisibility(View.VISIBLE);
										if ("".equals(bill.getDateTime()))
										{
											viewHolder.modifyTimeView.setText("");
										} else
										{
											viewHolder.modifyTimeView.setText(DateFormatter.formatModifyTime(bill.getDateTime()));
										}
									}
								}
								// Database rows feed the same access-level choice through their
								// getters, with the same fall-through for unmatched values.
								int accessLevel = PermissionChecker.computeAccessLevel(singleTravelPending.getHostShowHide(), singleTravelPending.getHostRestrictions()
										, singleTravelPending.getHostProfileType(), singleTravelPending.getHostSuspended(), singleTravelPending.getHostSuspendedServer());
								if (accessLevel == 8)
								{

									viewHolder.avatarView.setImageResource(R.drawable.ic_user_dele);
									viewHolder.flagView.setImageResource(R.drawable.ic_flag_default);

								} else if (accessLevel == 4)
								{
									viewHolder.avatarView.setImageResource(R.drawable.ic_user_avatar_banned);
									viewHolder.flagView.setImageResource(R.drawable.ic_flag_default);
								} else if (accessLevel == 2)
								{
									viewHolder.loadFlag(singleTravelPending.getHostCountry());
									viewHolder.avatarView.setImageResource(R.drawable.avatar_group);
								} else if (accessLevel == 1)
								{
									viewHolder.loadFlag(singleTravelPending.getHostCountry());

									if (singleTravelPending.getHostAvatarUrl() != null&& !"".equals(singleTravelPending.getHostAvatarUrl()))
									{
										String avartar = singleTravelPending.getHostAvatarUrl();
										if (avartar != null && !"".equals(avartar))
										{

											viewHolder.avatarView.setTag(avartar);
											viewHolder.loadAvatar(avartar);
										}
									}
								}
								viewHolder.setArea(singleTravelPending.getGoingToCountry(), singleTravelPending.getGoingToCity());
								// 用户名
								viewHolder.nameView.setText(DisplayFormatter.joinNames(singleTravelPending.getHostFirstName(), singleTravelPending.getHostLastName()));
								DisplayFormatter.setDateNightsText(singleTravelPending.getArrivalDate(), singleTravelPending.getDepartureDate(), viewHolder.arriveTimeView, viewHolder.stayTimeView);
								DisplayFormatter.setStarBadge(viewHolder.trustIcon, singleTravelPending.getHostIsVip(), singleTravelPending.getHostAuthFlag());
							}
							//认证状态
							viewHolder.vipIcon.setVisibility(View.GONE);
							//状态设置
							if ("0".equals(singleTravelPending.getBillStatus()))
							{
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.manage_pending));
								//蓝色
								viewHolder.stateView.setTextColor(Color.rgb(38, 122, 166));
							}else if ("1".equals(singleTravelPending.getBillStatus()))
							{
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.manage_booked));
								//红色
								viewHolder.stateView.setTextColor(Color.rgb(251, 82, 64));
							}else if ("-1".equals(singleTravelPending.getBillStatus())){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.botton_canceled));
								//灰色
								viewHolder.stateView.setTextColor(Color.rgb(119, 121, 124));
							}else if ("-2".equals(singleTravelPending.getBillStatus())){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.botton_declined));
								//红色
								viewHolder.stateView.setTextColor(Color.rgb(251, 82, 64));
							}else if ("-3".equals(singleTravelPending.getBillStatus())){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.botton_canceled));
								//灰色
								viewHolder.stateView.setTextColor(Color.rgb(119, 121, 124));
							}else if ("4".equals(singleTravelPending.getBillStatus())){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.bill_status_to_be_completed));
								//蓝色
								viewHolder.stateView.setTextColor(Color.rgb(38, 122, 166));
							}else if ("5".equals(singleTravelPending.getBillStatus())){
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.manage_state_completed));
								//蓝色
								viewHolder.stateView.setTextColor(Color.rgb(38, 122, 166));
							}else
							{
								viewHolder.stateView.setText(ProgramHelper.getString(R.string.manage_state_wrong_state));
								//红色
								viewHolder.stateView.setTextColor(Color.rgb(250, 0, 0));
							}
						
						}
				}
			}else
			{
				// The footer's listeners are set again on each bind because any recycled view may
				// become the footer; both buttons return early when checkOffline(true) reports
				// offline mode.
				viewHolder.topLayout.setVisibility(View.GONE);
				viewHolder.bottomLayout.setVisibility(View.VISIBLE);
				
				viewHolder.searchTipView.setText(R.string.search_for_hosts);
				viewHolder.searchHostsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (ProgramHelper.getProgramController().checkOffline(true)) return;
						Intent intent = new Intent();
						intent.putExtra("activity", "ActivityManageTravel");
						// The search opens ActivityTravel with an empty County as its search
						// location and an "activity" extra naming ActivityManageTravel.
						intent.putExtra("search_location", new CountryAndCityBean.County());
						intent.setClass(getActivity(), ActivityTravel.class);
						startActivity(intent);
					}

				});
				viewHolder.tutorialLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (ProgramHelper.getProgramController().checkOffline(true)) return;		
						String language = AppLanguageHelper.getUserLanguage(getProfile());
						TutorialUrls.addTravelPlanUrl(language);
						String url = TutorialUrls.requestHostsUrl(language);
						Intent intent=new Intent();
						intent.putExtra("url", url);
						intent.setClass(getActivity(), ActivityWebView.class);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's child views for reuse through the view tag, plus its own Handler that posts
	 * image results back to the thread that created the holder.
	 */
	class TravelViewHolder
	{

		ImageView trustIcon;
		ImageView avatarView;
		ImageView flagView;
		ImageView gotoIcon;
		ImageView comingIcon;
		ImageView redDot;
		ImageView vipIcon;

		TextView nameView;
		TextView areaView;
		TextView stateView;

		TextView modifyTimeView;
		TextView stayTimeView;
		TextView arriveTimeView;
		LinearLayout labelLayout;
		LinearLayout bottomLayout;
		LinearLayout topLayout;

		AvatarIconListener flagCallback;
		Handler handler = new Handler();
		LinearLayout searchHostsLayout;
		TextView searchTipView;
		LinearLayout tutorialLayout;

		public TravelViewHolder(View view)
		{

			trustIcon = (ImageView) view.findViewById(R.id.iv_trust);
			avatarView = (ImageView) view.findViewById(R.id.iv_head);
			flagView = (ImageView) view.findViewById(R.id.iv_flag);
			gotoIcon = (ImageView) view.findViewById(R.id.iv_manage_goto);
			comingIcon = (ImageView) view.findViewById(R.id.iv_manage_coming);
			// if exist red point
			redDot = (ImageView) view.findViewById(R.id.iv_red_point);
			vipIcon = (ImageView) view.findViewById(R.id.iv_vip);

			nameView = (TextView) view.findViewById(R.id.tv_name);
			areaView = (TextView) view.findViewById(R.id.tv_area);
			stateView = (TextView) view.findViewById(R.id.tv_travel_state);
			modifyTimeView = (TextView) view.findViewById(R.id.tv_modify_time);
			stayTimeView = (TextView) view.findViewById(R.id.tv_stay_time);
			arriveTimeView = (TextView) view.findViewById(R.id.tv_arrive_time);
			labelLayout = (LinearLayout) view.findViewById(R.id.ll_lable);
			bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
			topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
			searchHostsLayout = (LinearLayout) view.findViewById(R.id.ll_search_hosts);
			tutorialLayout = (LinearLayout) view.findViewById(R.id.ll_see_tutorial);
			searchTipView = (TextView) view.findViewById(R.id.tv_search_tip);

		}

		/**
		 * Registers a listener for the download, then posts the loader's drawable at once if it
		 * already has one, or shows default_male until the listener fires. Both paths compare url
		 * with avatarView's tag, so a row rebound to another host ignores this image.
		 */
		public void loadAvatar(final String url)
		{
			AvatarLoader loader = new AvatarLoader(url);
			loader.loadIcon(new IconListener()
			{

				@Override
				public void onIconLoaded(final BitmapDrawable drawable)
				{
					// post back to the holder's handler
					TravelViewHolder.this.handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							if (TravelViewHolder.this.avatarView.getTag() != null && url.equals(TravelViewHolder.this.avatarView.getTag()))
							{
								TravelViewHolder.this.avatarView.setImageBitmap(drawable.getBitmap());
							}
						}
					});
				}
			});
			final BitmapDrawable avatar = loader.getDrawable();
			if (avatar != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (TravelViewHolder.this.avatarView.getTag() != null && url.equals(TravelViewHolder.this.avatarView.getTag())) TravelViewHolder.this.avatarView.setImageBitmap(avatar.getBitmap());
					}
				});
			} else
			{
				this.avatarView.setImageResource(R.drawable.default_male);
			}
		}

		/**
		 * Looks the code up in the profile's country catalog and sets the default flag when there
		 * is no entry. Otherwise the tag is set to the entry's code before the listener is added,
		 * so the listener and the immediate cached-flag post both apply the image only while the
		 * view still shows that country.
		 */
		public void loadFlag(final String code)
		{
			CountryEntry entry = getProfile().getCountryCatalog().getLanguageItem(code);
			if (entry != null)
			{
				final CountryItem item = new CountryItem(getProfile(), entry);
				flagCallback = new AvatarIconListener()
				{
					@Override
					public void onIconLoaded(final BitmapDrawable bitmap)
					{
						TravelViewHolder.this.handler.post(new Runnable()
						{

							@Override
							public void run()
							{
								if (TravelViewHolder.this.flagView.getTag() != null && item.getCode().equals(TravelViewHolder.this.flagView.getTag()))
								{
									TravelViewHolder.this.flagView.setImageBitmap(bitmap.getBitmap());
								}

							}
						});
					}
				};
				flagView.setTag(item.getCode());
				item.addListener(flagCallback);
				final BitmapDrawable bitmap = item.getFlag();
				if (bitmap != null)
				{
					TravelViewHolder.this.handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (TravelViewHolder.this.flagView.getTag() != null && item.getCode().equals(TravelViewHolder.this.flagView.getTag()))
								TravelViewHolder.this.flagView.setImageBitmap(bitmap.getBitmap());

						}
					});
				}
			}else
			{
				this.flagView.setImageResource(R.drawable.ic_flag_default);
			}
		}

		/**
		 * Shows "city, country" when a city is given, for example "Lyon, France", and just the
		 * country name when city is null or empty; a code with no catalog entry leaves the old
		 * text in place.
		 */
		public void setArea(String countryCode, String city)
		{
			CountryEntry entry = getProfile().getCountryCatalog().getLanguageItem(countryCode);
			if (entry != null)
			{
				if (city == null||"".equals(city))
				{
					areaView.setText(entry.getName());
				}else
				{
					areaView.setText(city+", "+entry.getName());
				}
			}
		}
	}
	/**
	 * Spins the image about its center from 0 to 359 degrees every 1500 ms at constant speed; the
	 * data-shown and empty-state paths call cancel() when they replace the loading frame.
	 */
	public void rotateView(ImageView image) {
		rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		// It repeats forever, so only cancel() stops the spinner.
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		rotateAnimation.setDuration(1500L);// 动画持续时间
		image.setAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});

	}
	/**
	 * Callback type of resumeListener, which receives true on each online onResume when a listener
	 * is set.
	 */
	interface BooleanCallback {
		void onResult(Boolean result);
	}
	
}
