/*
 * Shows the signed-in user's archived travel plans as a paged, pull-to-refresh list that ends in a
 * footer row for searching hosts and opening a tutorial. When online, loadPage posts an
 * "ArchiveTravelList" request, keeps the returned rows in travelPlans, copies them into items for
 * the adapter and writes them to LocalDataStore through submitArchive. When offline, pages are
 * read back from LocalDataStore straight into items. onResume builds the adapter and loads the
 * first page; pulling down, pulling up, scrolling near the end and a result from a started
 * activity load further pages. pageNum, noMoreData and isRequesting are shared by all of these
 * paths and decide which page comes next and whether a request may start.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.TravelPlan;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.TutorialUrls;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityManageTravelBook;
import com.zenvitor.android.ui.activities.ActivityTravel;
import com.zenvitor.android.ui.activities.ActivityWebView;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * T is the row type held in items. The code stores either ManageTravelPlanBean.ManageTravelPlan
 * rows (online) or TravelPlan rows (offline) through unchecked casts, and the adapter tells the
 * two apart with instanceof.
 */
public class FragmentTravelPigeonhole<T> extends HPFragment {
	
	/**
	 * Rows from the server, built up across pages. The online click handler reads plan ids and
	 * details from this list by position, so it must keep the same order as items.
	 */
	private ArrayList<ManageTravelPlanBean.ManageTravelPlan> travelPlans;
	private PullToRefreshListView listView;
	private View contentView, noDataView;
	/**
	 * The rows the adapter renders. It is rebuilt from travelPlans after each online page, or
	 * filled directly from LocalDataStore when offline.
	 */
	private List<T> items;
	//数据列表的itemCount
	int itemCount;
	private ImageView loadingIcon;
	/**
	 * Rotation on loadingIcon that onResume starts. A finished load cancels it, and the null
	 * checks guard callbacks that could run before it is set.
	 */
	private RotateAnimation Animation;
	private Context appContext;
	private final String zeroDateTime = "0000-00-00 00:00:00";
	//页面请求页码
	private int pageNum = 0;
	boolean isRefresh = true;
	//请求超时
	private int timeoutMillis = 10000;
	//成功返回码
	private int okResultCode = 1;
	//是否已无更多数据
	private boolean noMoreData = false;
	/**
	 * Posts the onRefreshComplete calls used by the offline and incomplete-profile paths, so they
	 * run after the current refresh callback has returned.
	 */
	private Handler handler = new Handler();
	private TravelAdapter adapter;
	private boolean isRequesting = false;
	
	public FragmentTravelPigeonhole() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = View.inflate(getActivity(), R.layout.fragment_host_pigeonhole, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_manage_list);
		// Mode.BOTH turns on both gestures handled below: pull-down reloads from page 0 and
		// pull-up fetches the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		contentView = view.findViewById(R.id.ft_show);
		noDataView = view.findViewById(R.id.no_data_find);
		travelPlans = new ArrayList<ManageTravelPlanBean.ManageTravelPlan>();
		items = new ArrayList<T>();
		loadingIcon = (ImageView)view.findViewById(R.id.travel);
		appContext = ProgramHelper.getContext();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
				// The pull-to-refresh list puts its loading header at position 0 of the wrapped
				// ListView, so every position is shifted down by one to index items. For example,
				// a tap on the first plan arrives as 1 and becomes 0.
				position -= 1;
	        	// Skips the footer row, whose adjusted position equals items.size() because
	        	// getCount adds one row for it.
	        	if(position < items.size()){
	        		// Online rows come from travelPlans and are read by field; offline rows come
	        		// from items and are read through getters. This branch picks which list
	        		// supplies the intent extras.
	        		if(!ProgramHelper.getAppState().isOffline()){
	        			// A row without a server id cannot be opened, so a toast is shown instead
	        			// of starting ActivityManageTravelBook.
	        			if(travelPlans.get(position).id==null||"".equals(travelPlans.get(position).id)){
	        				Toast.makeText(getActivity(),ProgramHelper.getString(R.string.travel_plan_not_exist), Toast.LENGTH_SHORT).show();
	        			}else{
	        				Intent intent = new Intent(getActivity(),ActivityManageTravelBook.class);
							intent.putExtra("tag", "tag");
							intent.putExtra("travel_id", travelPlans.get(position).id);
							intent.putExtra("service", travelPlans.get(position).services);
							intent.putExtra("city", travelPlans.get(position).going_to_city);
							intent.putExtra("country", travelPlans.get(position).going_to_country);
							intent.putExtra("province", travelPlans.get(position).going_to_province);
							intent.putExtra("arrive_date", travelPlans.get(position).arrival_date); 
							intent.putExtra("departure_date", travelPlans.get(position).departure_date);	
							intent.putExtra("status", travelPlans.get(position).status);
							startActivity(intent);
	        			}
	        		}else{
	        			// Offline, a row is opened only when it really is a local TravelPlan; any
	        			// other row type is ignored.
	        			if(items != null&&items.get(position) != null&&items.get(position) instanceof TravelPlan){
	        				TravelPlan profileTravelPlan = (TravelPlan) items.get(position);
		        			Intent intent = new Intent(getActivity(),ActivityManageTravelBook.class);
							intent.putExtra("travel_id", profileTravelPlan.getRecordId());
							intent.putExtra("service", profileTravelPlan.getServices());
							intent.putExtra("city", profileTravelPlan.getGoingToCity());
							intent.putExtra("country", profileTravelPlan.getGoingToCountry());
							intent.putExtra("province", profileTravelPlan.getGoingToProvince());
							intent.putExtra("arrive_date", profileTravelPlan.getArrivalDate()); 
							intent.putExtra("departure_date", profileTravelPlan.getDepartureDate());	
							intent.putExtra("status", profileTravelPlan.getStatus());
							startActivity(intent);
	        			}
	        		}
	        	}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Pull-down starts over: the page counter goes back to 0 and paging is turned on
            	// again for scroll and pull-up loads.
            	pageNum = 0;
            	noMoreData = false;
            	isRefresh = true;
            	// Without a complete profile nothing is loaded, and the else branch at the end
            	// only closes the refresh indicator.
            	if(DisplayFormatter.isProfileComplete()){
            		if (!ProgramHelper.getAppState().isOffline()) {
                		loadPage(pageNum);
            		} else {//离线模式
            			// Offline, page 0 is read from the local store using the same "1" argument
            			// that submitArchive writes with. An empty result leaves the current items
            			// and the animation unchanged.
            			List<TravelPlan> offlineList = LocalDataStore.getTravelList(ProgramHelper.getContext(),"1",""+pageNum);
    	                if(offlineList!=null&&offlineList.size()>0){
	    	                listView.setVisibility(View.VISIBLE);
	    	                contentView.setVisibility(View.GONE);
	    	                noDataView.setVisibility(View.GONE);
	    	                items.clear();
	    	                items.addAll((Collection<? extends T>) offlineList);
	    	                adapter.notifyDataSetChanged();
	    	                Animation.cancel();
    	                }
    	                // The refresh indicator is closed 500 ms later through handler instead of
    	                // inside this callback.
    	                Runnable myRunnable = new Runnable() {
	                        public void run() {
	                            listView.onRefreshComplete();
	                        }
	                    };
	                    handler.postDelayed(myRunnable, 500);
            		}
            	} else {
            		// onRefreshComplete is posted rather than called here, so it runs after the
            		// refresh callback has returned.
            		handler.post(new Runnable() {
            			public void run() {
            				listView.onRefreshComplete();
            			}
            		});
            	}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				if(DisplayFormatter.isProfileComplete()){
                	if (!ProgramHelper.getAppState().isOffline()) {
						// Online pull-up passes the current pageNum. After a successful load it
						// already points at the next page, because loadPage does the incrementing.
						loadPage(pageNum);
					} else {//离线模式
						// Offline, the counter is moved forward here before reading. For example,
						// from 0 it reads page 1 and appends those rows to items.
						pageNum++;
						List<TravelPlan> offlineList = LocalDataStore.getTravelList(ProgramHelper.getContext(),"1",""+pageNum);
	    	             if(offlineList!=null&&offlineList.size()>0){
	    	                listView.setVisibility(View.VISIBLE);
	    	                contentView.setVisibility(View.GONE);
	    	                noDataView.setVisibility(View.GONE);
	    	                items.addAll((Collection<? extends T>) offlineList);
			                adapter.notifyDataSetChanged();
			                Animation.cancel();
	    	             }else{//没数据就不动
	                    	// If that page is empty the counter is moved back, so the next pull-up
	                    	// asks for the same page again instead of skipping ahead.
	                    	pageNum--;
	                    }
	    	             Runnable myRunnable = new Runnable() {
	                        public void run() {
	                            listView.onRefreshComplete();
	                        }
	                        };
	                    handler.postDelayed(myRunnable, 500);
					}
                }
			}
		});
		// 滚动时一屏中的第一个条目不断变化
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}
			//firstVisibleItem 当前第一个条目的下标
			//visibleItemCount 当前一屏显示多少条目
			//totalItemCount 数据总数
			@Override 
			public void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {
				// The index just past the last visible row. totalItemCount counts the list's
				// header and the adapter's footer row as well as the plans.
				int scollPosition = firstVisibleItem + visibleItemCount;
				//加载更多
				if (totalItemCount >= 5) {//至少5条才加载更多
					if(!noMoreData){
						// Loads early, once the last visible row comes within two rows of the end.
						// For example, with a total of 12, first visible 5 and 5 rows visible: 10
						// + 2 = 12, which is at least 12, so the next page is requested.
						int preloadRange = 2;
						scollPosition += preloadRange;
						if (scollPosition >= totalItemCount ) {
							if(DisplayFormatter.isProfileComplete()){
								// onScroll fires again and again while the end is on screen. The
								// isRequesting check inside loadPage drops the repeats, and
								// offline loadPage returns at once.
								loadPage(pageNum);
							}
						}
					}
				}
			}
		});
		return view;
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts again from page 0 with a new adapter, so coming back from a started
		// activity reloads the first page.
		pageNum = 0;
		adapter = new TravelAdapter();
		listView.setAdapter(adapter);
		// loadingIcon keeps spinning until a load result cancels it.
		Animation = AppUtils.startRotation(loadingIcon);
		if (!ProgramHelper.getAppState().isOffline()) {//在线
			loadPage(pageNum);
		}else{//离线
            // Offline, the first page is read synchronously from the local store. Because pageNum
            // was just set to 0, an empty result shows the no-data view.
            List<TravelPlan> offlineList = LocalDataStore.getTravelList(ProgramHelper.getContext(),"1",""+pageNum);
            if(offlineList!=null&&offlineList.size()>0){	             
                listView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                if(pageNum==0){
                	items.clear();
                }
                items.addAll((Collection<? extends T>) offlineList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if(Animation!=null){
        			Animation.cancel();
        		}
            }else{
        		if(pageNum==0){
    	             listView.setVisibility(View.GONE);
    	             contentView.setVisibility(View.GONE);
    	             noDataView.setVisibility(View.VISIBLE);
                }else{
                	listView.setVisibility(View.VISIBLE);
                	contentView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                	noMoreData = true;
                	pageNum--;
                }
            }
            if(Animation!=null){
    			Animation.cancel();
    		}
            listView.onRefreshComplete();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the started activity returns okResultCode (1). It passes the current
		// pageNum, which loadPage then moves forward by one before sending.
		if(resultCode == okResultCode){
			if(DisplayFormatter.isProfileComplete()){
				loadPage(pageNum);
		     }
		}
	}
	
	public void loadPage(int page) {
		// There is no server request offline. Offline paging is handled by the refresh listener
		// and onResume.
		if (ProgramHelper.getAppState().isOffline()){
			return;
		}
		// Only one request runs at a time. The flag is cleared at the start of onSuccess and in
		// onFailure, so scroll events that arrive while a page is loading are dropped.
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		// The argument is the zero-based count of pages already loaded, and the request sends that
		// count plus one. For example, loadPage(0) sends pageNum "1" and leaves pageNum at 1, so
		// the next call asks for "2". Each failure path moves it back by one.
		pageNum = page;
		pageNum++;
		// The signature is built from the profile and the same action name that is sent in the
		// "action" parameter.
		String sharedPreSignature = DisplayFormatter.buildSignature(getProfile(),
				"ArchiveTravelList");
		RequestParams requestParams = new RequestParams();
		requestParams.put("BundleID", My.Application.getBundleId());
		// A session parameter is added only when AppUtils returns a non-empty id.
		if(AppUtils.getSessionId(ProgramHelper.getContext())!=null&&!"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))){
			requestParams.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
		}
		HttpClientManager.getInstance().addCommonHeaders(requestParams);
		// tag(this) ties the call to this fragment. The connect, read and write timeouts all take
		// timeoutMillis (10000 ms).
		HttpClientManager.url(AppUtils.getApiBaseUrl())
    			.tag(this).connTimeOut(timeoutMillis).readTimeOut(timeoutMillis).writeTimeOut(timeoutMillis)
		        .params("signature", sharedPreSignature, new boolean[0])
		        .params("action", "ArchiveTravelList", new boolean[0])
		        .params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
		        .params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
		        .params("pageNum", String.valueOf(pageNum), new boolean[0])
		        .requestMode(RequestMode.DEFAULT)
		        .cacheKey("FragmentManageTravelPlan")
		        .execute(new BodyResultCallback() {
				@Override
				public void onSuccess(String responseBody, Call request, Response response) {
					// Cleared first, so that whichever return path follows, the next load is
					// allowed to start.
					isRequesting = false;
					// A body that cannot be parsed, or one whose response is not a success, falls
					// through to the last else, which only updates the views and the page counter.
					ManageTravelPlanBean manageTravelPlanBase = ResponseHelpter.getObject(responseBody, ManageTravelPlanBean.class);
					if (manageTravelPlanBase != null && manageTravelPlanBase.responseIsSuccess()) {
			                ManageTravelPlanBean.ManageTravelLeft data = manageTravelPlanBase.data;
			                if (data != null && data.list !=null&& data.list.size() > 0 ) {//有数据
			                	if(Animation!=null){
				        			Animation.cancel();
				        		}
				        		listView.setVisibility(View.VISIBLE);
				        		contentView.setVisibility(View.GONE);
				                noDataView.setVisibility(View.GONE);
			                	// page is the argument passed to loadPage, not the already
			                	// increased pageNum, so 0 here means the first page.
			                	if(page==0){//第一页，替换大list
			                		travelPlans = data.list;
				                	// A first page with fewer than ten rows is treated as the
				                	// whole archive: the counter goes back and scroll loading
				                	// stops. For example, 7 rows move pageNum from 1 to 0 and set
				                	// noMoreData to true.
				                	if(travelPlans.size()<10){//最后一页 
				                		pageNum--;
			                			noMoreData = true;
				                	}
			                	} else{//非第一页，向大list加数据
			                		 if(travelPlans.size()<10){
			                			 travelPlans.clear();
			                			 travelPlans.addAll(data.list);
			                		 }else{
			                			 travelPlans.addAll(data.list);
			                		 }
			                	}
			                	// items is rebuilt from travelPlans on every successful page, so
			                	// both lists hold the same rows in the same order, which the click
			                	// handler depends on.
			                	items.clear();
			                	items.addAll((Collection<? extends T>) travelPlans);
			                	adapter.notifyDataSetChanged();
			                    listView.onRefreshComplete();
			                    //同步到离线本地数据库
			                    String traveList = ResponseHelpter.optObject(data);
			                    submitArchive(traveList);
			                } else {//列表为空
			                	// An empty first page shows the no-data view. An empty later page
			                	// keeps the list, stops scroll loading and moves pageNum back to
			                	// the last page that had rows.
			                	if(page==0){
			                		 listView.setVisibility(View.GONE);
			    	                 contentView.setVisibility(View.GONE);
			    	                 noDataView.setVisibility(View.VISIBLE);
			                	}else{//非第一页，没数据
			                		listView.setVisibility(View.VISIBLE);
			    	                 contentView.setVisibility(View.GONE);
			    	                 noDataView.setVisibility(View.GONE);
			                		 noMoreData = true;
			                		 pageNum--;
			                	}
			                	if(Animation!=null){
					    			Animation.cancel();
					    		}
			                	 listView.onRefreshComplete();
			                }
			        } else {
			        	// On an error response, the first page falls back to the no-data view. For
			        	// a later page the list stays visible and pageNum is moved back, so the
			        	// same page is asked for again.
			        	if(page==0){
			        		//请求失败 显示噗噗空页面
				             listView.onRefreshComplete();
				             if(Animation!=null){
					    			Animation.cancel();
					    		}
				             listView.setVisibility(View.GONE);
				             contentView.setVisibility(View.GONE);
				             noDataView.setVisibility(View.VISIBLE);
			        	}else{
			        		listView.onRefreshComplete();
				            if(Animation!=null){
				    			Animation.cancel();
				    		}
					        listView.setVisibility(View.VISIBLE);
					        contentView.setVisibility(View.GONE);
					        noDataView.setVisibility(View.GONE);
					        pageNum--;
			        	}
			        }
			}

				@Override
				public void onFailure(Call call, Response response, Exception e) {
					// A transport failure releases the request guard and undoes the increment made
					// by loadPage, so the next attempt asks for the same page. Apart from closing
					// the refresh indicator, the views are left as they were.
					super.onFailure(call, response, e);
					isRequesting = false;
					pageNum--;
					listView.onRefreshComplete();
				}
		});
	}
	//同步到离线本地数据库
	private void submitArchive(String response) {
		// Writes under the current profile id, using the same "1" argument that the offline reads
		// pass to LocalDataStore.getTravelList.
		String userId = getProfileId();
		LocalDataStore.importTravels(ProgramHelper.getContext(), response, userId, "1");
	}
	
	/**
	 * Adapter over items plus one footer row at the end. It stores its count in itemCount so that
	 * getView can tell the footer apart from plan rows.
	 */
	class TravelAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Returns 0 when there are no items, so the footer appears only once at least one plan
			// is loaded. For example, 3 plans give 4 rows.
			if(items!=null&&items.size()>0){
				itemCount = items.size()+1;
			}else{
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TravelViewHolder holder;
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.pigeonhole_item_travel, null);
				holder = new TravelViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (TravelViewHolder) convertView.getTag();
			}
			// Every position before the last one is a plan row. For example, with itemCount 4,
			// positions 0 to 2 show plans and position 3 shows the footer. Rows are recycled, so
			// each branch sets the visibility of both layouts.
			if(position < itemCount-1){
				holder.topLayout.setVisibility(View.VISIBLE);
				holder.bottomLayout.setVisibility(View.GONE);

				//设置数据
				if(items!= null && items.size() >0 )
				{
					// Online rows are ManageTravelPlan beans read by field. The TravelPlan branch
					// below does the same binding through getters for offline rows.
					if (items.get(position) instanceof ManageTravelPlanBean.ManageTravelPlan){
						holder.travelPlan = (ManageTravelPlanBean.ManageTravelPlan) items.get(position);
						if (holder.travelPlan.going_to_country != null && !"".equals(holder.travelPlan.going_to_country)) {
							// bindFlag fills both the flag image and the area label for this
							// country code.
							holder.bindFlag(holder.travelPlan.going_to_country, holder.travelPlan.going_to_city, holder.flagView);
						}
						if(holder.travelPlan.services!=null&&!"".equals(holder.travelPlan.services)){
							DisplayFormatter.showGrayRoleIcons(holder.requestContent,holder.travelPlan.services);
						}
						DisplayFormatter.setDateNightsText(holder.travelPlan.arrival_date, holder.travelPlan.departure_date,holder.arriveTimeText,holder.stayDayText);
						// The unread badge shows the count only when it is present and not "0".
						// Otherwise it is hidden, so a recycled row does not keep an old count.
						if(holder.travelPlan.count_op_read !=null && !"".equals(holder.travelPlan.count_op_read) && !"0".equals(holder.travelPlan.count_op_read)){
							holder.unreadText.setVisibility(View.VISIBLE);
							holder.unreadText.setText(holder.travelPlan.count_op_read);
						}else{
							holder.unreadText.setVisibility(View.GONE);
						}
						//已约旅行者人数
						String bookedStr = ProgramHelper.getString(R.string.manage_booked)+" ("+holder.travelPlan.count_booked+"/"+holder.travelPlan.count_all_booked+")";
						// Both branches use the same green. When the booked count is non-zero,
						// setBookedText also styles the booked number; otherwise the plain
						// "(booked/total)" text is shown.
						if(holder.travelPlan.count_booked != null && !holder.travelPlan.count_booked.equals("0") && !holder.travelPlan.count_booked.equals("")){
							holder.bookedText.setTextColor(Color.parseColor("#26A65B"));
							setBookedText(holder.travelPlan.count_booked,holder.travelPlan.count_all_booked,holder.bookedText);
						}else{
							holder.bookedText.setText(bookedStr);
							holder.bookedText.setTextColor(Color.parseColor("#26A65B"));
						}

						// Status "0" hides the closed label and shows the incomplete label unless
						// incomplete is "0". Any other status shows the closed label instead. When
						// incomplete is null or empty, its label keeps its previous visibility.
						if("0".equals(holder.travelPlan.status)){
							holder.closeText.setVisibility(View.GONE);
							if(holder.travelPlan.incomplete != null && !"".equals(holder.travelPlan.incomplete)){
								if("0".equals(holder.travelPlan.incomplete)){
									holder.incompleteText.setVisibility(View.GONE);
								}else{
									holder.incompleteText.setVisibility(View.VISIBLE);
								}
							}
						}else{
							holder.incompleteText.setVisibility(View.GONE);
							holder.closeText.setVisibility(View.VISIBLE);
						}
						// The click reads holder.travelPlan at the moment of the tap. The holder
						// is rebound whenever the row is recycled, so it searches for the plan the
						// row currently shows.
						holder.searchRight.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent();
								CountryAndCityBean.County county = new CountryAndCityBean.County();
								county.city_en = holder.travelPlan.going_to_city;
								county.province_en = holder.travelPlan.going_to_province;
								county.code = holder.travelPlan.going_to_country;
								// The country name is filled in only when the geo data knows the
								// code. Otherwise the County carries just the city, the province
								// and the country code.
								CountryEntry ce = getProfile().getGeoData().getLanguageItem(holder.travelPlan.going_to_country);
								if (ce != null) {
									county.country = ce.getName();
								}
								intent.putExtra("search_location", county);
								intent.setClass(getActivity(), ActivityTravel.class);
								startActivity(intent);
							}
						});
					}else if (items.get(position) instanceof TravelPlan){
						holder.pigeonholeTravel = (TravelPlan) items.get(position);
						// 设置数据
						if (holder.pigeonholeTravel != null) {
							if (holder.pigeonholeTravel.getGoingToCountry() != null && !"".equals(holder.pigeonholeTravel.getGoingToCountry())) {
								holder.bindFlag(holder.pigeonholeTravel.getGoingToCountry(), holder.pigeonholeTravel.getGoingToCity(), holder.flagView);
							}
							if(holder.pigeonholeTravel.getServices()!=null&&!"".equals(holder.pigeonholeTravel.getServices())){
								DisplayFormatter.showGrayRoleIcons(holder.requestContent,holder.pigeonholeTravel.getServices());
							}
							
							DisplayFormatter.setDateNightsText(holder.pigeonholeTravel.getArrivalDate(), holder.pigeonholeTravel.getDepartureDate(),holder.arriveTimeText,holder.stayDayText);
							if(holder.pigeonholeTravel.getCountOpRead() !=null && !"".equals(holder.pigeonholeTravel.getCountOpRead()) && !"0".equals(holder.pigeonholeTravel.getCountOpRead())){
								holder.unreadText.setVisibility(View.VISIBLE);
								holder.unreadText.setText(holder.pigeonholeTravel.getCountOpRead());
							}else{
								holder.unreadText.setVisibility(View.GONE);
							}
							//已约旅行者人数
							String bookedStr = ProgramHelper.getString(R.string.manage_booked)+" ("+holder.pigeonholeTravel.getCountBooked()+"/"+holder.pigeonholeTravel.getCountAllBooked()+")";
							if(holder.pigeonholeTravel.getCountBooked() != null && !holder.pigeonholeTravel.getCountBooked().equals("0") && !holder.pigeonholeTravel.getCountBooked().equals("")){
								holder.bookedText.setTextColor(Color.parseColor("#26A65B"));
								setBookedText(holder.pigeonholeTravel.getCountBooked(),holder.pigeonholeTravel.getCountAllBooked(),holder.bookedText);
							}else{
								holder.bookedText.setText(bookedStr);
								holder.bookedText.setTextColor(Color.parseColor("#26A65B"));
							}
							//是否关闭，是否预约
							if("0".equals(holder.pigeonholeTravel.getStatus())){
								holder.closeText.setVisibility(View.GONE);
								// Offline rows use getReserved where online rows use incomplete,
								// to drive the same label.
								if(holder.pigeonholeTravel.getReserved() != null && !"".equals(holder.pigeonholeTravel.getReserved())){
									if("0".equals(holder.pigeonholeTravel.getReserved())){
										holder.incompleteText.setVisibility(View.GONE);
									}else{
										holder.incompleteText.setVisibility(View.VISIBLE);
									}
								}
							}else{
								holder.incompleteText.setVisibility(View.GONE);
								holder.closeText.setVisibility(View.VISIBLE);
							}
							// Offline, the search button does not open a screen; it only sets the
							// app state flag that shows the offline notice.
							holder.searchRight.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									ProgramHelper.getAppState().setShowOfflineNotice(true);
								}
							});
						}
					}
				}
			}else{
				// Footer row: the plan content is hidden and the search and tutorial actions are
				// shown.
				holder.topLayout.setVisibility(View.GONE);
				holder.bottomLayout.setVisibility(View.VISIBLE);
				
				//设置点击事件
				holder.searchHostsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both footer actions do nothing while the app is offline.
						if(!ProgramHelper.getAppState().isOffline()){
							Intent intent = new Intent();
							intent.putExtra("activity", "ActivityManageTravel");
							CountryAndCityBean.County county = new CountryAndCityBean.County();
							// An empty County is passed as the search location, along with an
							// "activity" extra naming the caller.
							intent.putExtra("search_location", county);
							intent.setClass(getActivity(), ActivityTravel.class);
							startActivity(intent);
						}
					}
				});
				holder.tutorialLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!ProgramHelper.getAppState().isOffline()){
							// The tutorial URL is chosen by the user's language and opened in
							// ActivityWebView.
							String lang = AppLanguageHelper.getUserLanguage(getProfile());
							TutorialUrls.addTravelPlanUrl(lang);
							String url = TutorialUrls.addTravelPlanUrl(lang);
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
	 * Caches a row's views and the plan last bound to it. There is one holder per inflated row,
	 * and it is reused as the ListView recycles rows.
	 */
	private class TravelViewHolder {
		ImageView flagView;
		TextView areaText;
		TextView unreadText;
		TextView stateText;
		TextView stayDayText;
		TextView arriveTimeText;
		TextView bookedText;
		LinearLayout requestContent;
		TextView closeText;
		RelativeLayout searchRight;
		LinearLayout bottomLayout;
		LinearLayout topLayout;
		LinearLayout searchHostsLayout;
		LinearLayout tutorialLayout;
		public ManageTravelPlanBean.ManageTravelPlan travelPlan;
		public TravelPlan pigeonholeTravel;
		LinearLayout verticalParent;
		TextView incompleteText;
		AvatarIconListener flagLoader;
		/**
		 * Created in getView on the UI thread, so runnables posted from flag callbacks update the
		 * ImageView on that thread.
		 */
		Handler handler = new Handler();
		
		public TravelViewHolder(View convertView){
			flagView = (ImageView)convertView.findViewById(R.id.iv_flag_trip);
			areaText = (TextView)convertView.findViewById(R.id.tv_travelplan_area);
			unreadText = (TextView)convertView.findViewById(R.id.tv_unread_num);
			stateText = (TextView)convertView.findViewById(R.id.tv_travel_state);
			stayDayText = (TextView)convertView.findViewById(R.id.tv_stay_day_travelplan);
			arriveTimeText = (TextView)convertView.findViewById(R.id.tv_arrivetime_travelplan);
			bookedText = (TextView)convertView.findViewById(R.id.tv_booked_travelplan);
			requestContent = (LinearLayout)convertView.findViewById(R.id.ll_request_content);
			closeText = (TextView)convertView.findViewById(R.id.tv_close);
			searchRight = (RelativeLayout)convertView.findViewById(R.id.search_right);
			bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
			topLayout = (LinearLayout) convertView.findViewById(R.id.ll_top);
			searchHostsLayout = (LinearLayout) convertView.findViewById(R.id.ll_search_hosts);
			tutorialLayout = (LinearLayout) convertView.findViewById(R.id.ll_see_tutorial);
			verticalParent = (LinearLayout)convertView.findViewById(R.id.ver_parent_lt);
			incompleteText =  (TextView)convertView.findViewById(R.id.incomplite);
		}
		
		/**
		 * For a known country code, registers a flag listener, tags the ImageView with the code,
		 * and writes "city (country)" into areaText, or only the country name when there is no
		 * city. An unknown code clears the area text and shows the default flag.
		 */
		public void bindFlag(String countryCode, String city, final ImageView flagImage) {
			CountryEntry ce = getProfile().getGeoData().getLanguageItem(countryCode);
			if (ce != null) {
				final CountryItem countryItem = new CountryItem(getProfile(),ce);
				flagLoader = new AvatarIconListener()
				{
					@Override
					public void onIconLoaded(final BitmapDrawable bitmapDrawable) 
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// By the time the flag arrives, the ImageView may have been
								// rebound to another country. The tag check drops the bitmap
								// unless the view still shows this country.
								if(flagImage.getTag() == null || !countryItem.getCode().equals(flagImage.getTag()))
									return;
								flagImage.setImageBitmap(bitmapDrawable.getBitmap());
							}
						});
					}
				};
				countryItem.addListener(flagLoader);
				// The tag is set before either posted runnable can run, so both of them compare
				// against the current country.
				flagImage.setTag(countryItem.getCode());
				if (city != null && !"".equals(city)) {
					areaText.setText(city+" ("+ce.getName()+")");
				} else {
					areaText.setText(ce.getName());
				}
				// A flag that is already available is still set through the handler, with the same
				// tag check. Without one, the default flag shows until the listener delivers a
				// bitmap.
				final BitmapDrawable flagDrawable = countryItem.getFlag();
				if(flagDrawable != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(flagImage.getTag() == null || !countryItem.getCode().equals(flagImage.getTag()))
								return;
							Bitmap bitmap = flagDrawable.getBitmap();
							flagImage.setImageBitmap(bitmap);
						}
					});
				}
				else
					flagImage.setImageResource(R.drawable.ic_flag_default);
			} else {
				areaText.setText("");
				flagImage.setImageResource(R.drawable.ic_flag_default);
			}
		}
	}
	
	/**
	 * Builds "label (booked/settings)" and applies the tv_color_red text style only to the booked
	 * number. For example, if the label were "Booked" and the counts 3 and 5, the text is "Booked
	 * (3/5)" and the span covers only "3".
	 */
	public void setBookedText(String bookeds, String settings, TextView bookedNum){
		String str = ProgramHelper.getString(R.string.manage_booked)+" ("+bookeds+"/"+settings+")";
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		int start = str.indexOf("(");
		int end = str.indexOf("/");
		// The span runs from just after the first "(" up to the first "/", and is exclusive at
		// both ends.
		builder.setSpan(new TextAppearanceSpan(ProgramHelper.getContext(), R.style.tv_color_red), start + 1 , end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bookedNum.setText(builder);
	}
}
