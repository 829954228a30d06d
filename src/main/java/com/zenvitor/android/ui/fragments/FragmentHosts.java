/*
 * Shows a paged, pull-to-refresh list of hosts that the server returns for the location chosen in
 * the hosting ActivityTravel. requestHosts turns a County into location parameters, signs them and
 * sends a SearchHostsList request. Its callback either replaces the host list (first page) or
 * appends to it, then refreshes HostAdapter, or switches to the empty view. The fields pageNum,
 * requesting and noMoreData are shared by the scroll listener, both pull listeners and the
 * overtime dialog, and together they decide which page is asked for next. HostAdapter binds each
 * host into a HostViewHolder, which loads avatar and flag images asynchronously and uses view tags
 * to drop images that arrive for a row already recycled.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.zenvitor.android.bean.HostPlanBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityHostDetail;
import com.zenvitor.android.ui.activities.ActivityProfileFromAvartar;
import com.zenvitor.android.ui.activities.ActivityTravel;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Request;

public class FragmentHosts extends HPFragment {

    /**
     * Frame holding the rotating loading image; hidden once a response with data or an error
     * arrives.
     */
    private FrameLayout contentFrame;
    private PullToRefreshListView listView;
    private HostAdapter adapter;
    private View emptyView;
    /**
     * When non-null, every extra of this intent is copied into the request parameters by
     * requestHosts.
     */
    private Intent intent;
    private RotateAnimation loadingAnimation;
    private ImageView travelImage;
    private TextView noDataText;
    private DialogExtended overtimeDialog;
    /**
     * Backing list read by HostAdapter on every call; a first-page response replaces the whole
     * object, so the adapter must not keep its own reference.
     */
    private List<HostPlanBean.HosterAndPlanBean> hosts = new ArrayList<HostPlanBean.HosterAndPlanBean>();
    /**
     * Number of the page last requested. requestHosts stores page + 1 here before sending, so
     * callers pass the current value to get the next page: 0 asks for page 1, 1 asks for page 2.
     */
    private int pageNum = 0;
    /**
     * Time when page 1 last came back with results; compared with requestTime when a later page
     * comes back empty.
     */
    public Long lastSuccessTime;
    public Long requestTime;
    boolean needReload = true;
    private long startTime = 0;
    private int page = 0;
    private Boolean noMoreData = false;//是否更多数据
    
	/**
	 * Set while a request is in flight so that repeated scroll events or pulls do not start
	 * overlapping requests; cleared at the top of the response callback.
	 */
	boolean requesting = false;
   
    /**
     * Stores the intent whose extras become extra query parameters for later requests.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_host, null);
        initViews(view);
        // Prefetches the next page when the user nears the end of the list, instead of waiting for
        // a pull-up gesture.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 12 and visibleItemCount 5 give last 17; with
                // totalItemCount 20, 17 + 4 >= 20, so the next page is requested.
                int last = firstVisibleItem + visibleItemCount;

                // Paging by scroll needs more than 10 rows and is stopped by noMoreData. onScroll
                // fires many times, but the requesting flag in requestHosts lets only one request
                // run.
                if (!noMoreData && totalItemCount > 10) {
	                if (last + 4 >= totalItemCount) {
	                    FragmentActivity activity = getActivity();
	                    if (activity instanceof ActivityTravel) {
	                        if (DisplayFormatter.isProfileComplete()) {
	                            // Requests go out only inside ActivityTravel and only when
	                            // DisplayFormatter reports a complete profile. The same check
	                            // guards every call site in this class.
	                            requestHosts(intent, ((ActivityTravel) activity).searchInput.getCounty(), pageNum);
	                        }
	                    }
	                }
                }
            }
        });
        // Opens the detail screen for the tapped host, passing both the host id and the user id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position--;//headview占了头部
                // Positions past the end of hosts, such as a footer row, are ignored.
                if (position < hosts.size()) {
                    HostPlanBean.HosterAndPlanBean hostplanBean = hosts.get(position);
                    Intent intent = new Intent(getActivity(), ActivityHostDetail.class);
                    intent.putExtra("host_id", hostplanBean.host.id);
                    intent.putExtra("user_id", hostplanBean.user.id);
                    intent.putExtra("tag", "ActivityManageTravel");
				    startActivity(intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 makes requestHosts ask for page 1, so the callback replaces the
                // list instead of appending.
                pageNum = 0;
                needReload = true;
                // Re-enables scroll paging after an empty page or an error set noMoreData.
                noMoreData = false;
                FragmentActivity activity = getActivity();
                if (activity instanceof ActivityTravel) {
                    if (DisplayFormatter.isProfileComplete()) {
                        requestHosts(intent, ((ActivityTravel) activity).searchInput.getCounty(), pageNum);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after pageNum without resetting anything, so results are
                // appended.
                FragmentActivity activity = getActivity();
                if (activity instanceof ActivityTravel) {
                    if (DisplayFormatter.isProfileComplete()) {
                        requestHosts(intent, ((ActivityTravel) activity).searchInput.getCounty(), pageNum);
                    }
                }
            }
        });

        // First load when the view is created; the list stays hidden behind the loading animation
        // until the callback runs.
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityTravel) {
            if (DisplayFormatter.isProfileComplete()) {
                requestHosts(intent, ((ActivityTravel) activity).searchInput.getCounty(), pageNum);
            }
        }
        return view;
    }

    /**
     * Looks up the views and starts the loading rotation. Mode.BOTH enables both the pull-down
     * refresh and the pull-up paging listeners.
     */
    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_host_list);
        emptyView = view.findViewById(R.id.iv_no_find);
        contentFrame = (FrameLayout) view.findViewById(R.id.ft_show);
        travelImage = (ImageView) view.findViewById(R.id.travel);
        noDataText = (TextView) view.findViewById(R.id.no_data);
        // The animation is kept so the response callback can cancel it.
        loadingAnimation = AppUtils.startRotation(travelImage);
        adapter = new HostAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen event on every resume, not only on the first one.
        AnalyticsTracker.logEvent("Host List");
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests that requestHosts tagged with this fragment.
        HttpClientManager.getInstance().cancel(this);
    }

    /**
     * Same as requestHosts but without intent extras.
     */
    public void loadHosts(CountryAndCityBean.County county, int page) {
        requestHosts(null, county, page);
    }

      /**
       * Does nothing if a request is already in flight. Otherwise it advances pageNum, builds
       * location, extra and header parameters, and posts a signed request whose callback updates
       * hosts and the visible views.
       */
      public void requestHosts(Intent intent, CountryAndCityBean.County county, int page) {
    	  if(requesting){
    		  return ;
    	  }
    	  requesting = true;
	      pageNum = page;
	      pageNum++;
	      String countries = "";
	      String province = "";
	      String city = "";
	      // An empty country code means a free-text location: country_en is sent as city and
	      // countries stays empty. Only the exact empty string counts as empty in these checks.
	      if("".equals(county.code)){
	    	  province = "";
	    	  city = county.country_en;
	      }else {
		      // With a code, the most specific non-empty field wins. If name_en is set, city is
		      // name_en and province is "city_en, province_en". Otherwise, if city_en is set, city
		      // is city_en and province is province_en. Otherwise only province_en is sent.
		      countries = county.code;
		      if("".equals(county.name_en)){
		    	  if("".equals(county.city_en)){
		    		  if (!"".equals(county.province_en)){
		    			  province = county.province_en;
		    		  }
		    	  }else{
			    	  province = county.province_en;
			    	  city = county.city_en;
		    	  }
		      }else {
		    	  province = county.city_en + ", " + county.province_en;
				  city = county.name_en;
		      }
	      }
	      Map<String, String> params = new HashMap<String, String>();
	      params.put("pageNum", pageNum + "");
	      params.put("countries", countries);
	      // Empty province or city values are left out of the request; countries is always sent,
	      // even when empty.
	      if(!TextUtils.isEmpty(province)){
	    	  params.put("province", province);
	      }
	      if(!TextUtils.isEmpty(city)){
	    	  params.put("city", city);
	      }
	      
	      // Extras are put after the computed values, so an extra with the same key, pageNum for
	      // example, replaces the computed one.
	      if (intent != null) {
	          Bundle bundle = intent.getExtras();
	          for (String name : bundle.keySet()) {
	              params.put(name, bundle.get(name).toString());
	          }
	      }
	      String action = "SearchHostsList";
	      // The signature is computed over the action and the parameters collected so far, and is
	      // then sent alongside them.
	      String query = DisplayFormatter.buildSignedQuery(action, params);
	      RequestParams headersParams = new RequestParams();
	      // BundleID is always sent as a common header; session is added only when a non-empty
	      // session id exists.
	      headersParams.put("BundleID", My.Application.getBundleId());
	      if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
	    	  headersParams.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
	      }
	      HttpClientManager.getInstance().addCommonHeaders(headersParams);
		  // tag(this) lets onDestroy cancel this request; the response is cached under a fixed
		  // key.
		  HttpClientManager.url(AppUtils.getV2BaseUrl()).tag(this)
						  .params("signature", query)
						  .params("action", "SearchHostsList")
						  .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
						  .params("UserId", DisplayFormatter.getUserId(getProfile()))
						  .params(params)
						  .cacheMode(RequestMode.DEFAULT)
						  .cacheKey("framentHostsData")
						  .execute(new JsonCallback<HostPlanBean>(HostPlanBean.class) {
				  			@Override
				  			public void onResponse(boolean rawSuccess, HostPlanBean obj, Request req, Response resp) {
				  					// Cleared before anything else so that a new request can start
				  					// whatever the outcome.
				  					requesting = false;
							  		if (resp != null){
					                    if (resp.isSuccessful()) {
	                            			// The list is treated as present only if it is
	                            			// non-null and non-empty; anything else takes the
	                            			// no-data branch.
	                            			if (obj != null && obj.list != null && obj.list.size() > 0) {
				                                // Swaps the loading frame for the list. initViews
				                                // always sets loadingAnimation, so this runs on
				                                // every non-empty response.
				                                if (loadingAnimation != null) {
				                                    loadingAnimation.cancel();
				                                    listView.setVisibility(View.VISIBLE);
				                                    contentFrame.setVisibility(View.GONE);
				                                    emptyView.setVisibility(View.GONE);
				                                }
				                                // Page 1 replaces the list and records the success
				                                // time used later for the staleness check.
				                                if (pageNum == 1) {
				                                    lastSuccessTime = System.currentTimeMillis();
				                                    hosts = obj.list;
				                                    // A first page shorter than 10 rows moves pageNum
				                                    // back to 0. Example: 7 hosts leave pageNum 0, so
				                                    // the next pull-up asks for page 1 again and
				                                    // replaces the list.
				                                    if (hosts.size() < 10) {
				                                        pageNum--;
				                                    }
				                                } else {
				                                    // A current list with fewer than 10 rows is
				                                    // discarded before appending, so the new page takes
				                                    // its place instead of following it.
				                                    if (hosts.size() < 10) {
				                                        hosts.clear();
				                                    }
				                                    hosts.addAll(obj.list);
				                                    listView.onRefreshComplete();
				                                }
				                                if (adapter != null) {
				                                    adapter.notifyDataSetChanged();
				                                }
				                            } else {
				                                // An empty first page means the search found
				                                // nothing: the empty view with its message and a
				                                // toast are shown.
				                                if (pageNum == 1) {
				                                    if (loadingAnimation != null)
				                                        loadingAnimation.cancel();
				                                    listView.setVisibility(View.GONE);
				                                    contentFrame.setVisibility(View.GONE);
				                                    emptyView.setVisibility(View.VISIBLE);
				                                    noDataText.setText(ProgramHelper.getString(R.string.no_find_data1)
		                                                + ProgramHelper.getString(R.string.no_find_data2));
		                                        Toast.makeText(getActivity(), ProgramHelper.getString(R.string.no_more), Toast.LENGTH_LONG).show();
				                                } else {
				                                	// An empty later page stops onScroll from loading
				                                	// more. Pull-down resets this flag.
				                                	noMoreData = true;
				                                    requestTime = System.currentTimeMillis();
				                                    // If the first page loaded longer ago than
				                                    // DateFormatter.toMillis(3), the user is offered a
				                                    // reload; otherwise they only see a "no more" toast.
				                                    if ((requestTime - lastSuccessTime) > DateFormatter.toMillis(3)) {
				                                        showOvertimeDialog();
				                                    } else {
				                                        Toast.makeText(getActivity(), ProgramHelper.getString(R.string.no_more), Toast.LENGTH_LONG).show();
				                                    }
				                                }
				                                listView.onRefreshComplete();
				                            }
					                        // Ends the pull indicator on every successful
					                        // response, whether or not rows arrived.
					                        listView.onRefreshComplete();
	                    				}else{
						                    //请求出错
						                    noMoreData = true;
		                  					listView.onRefreshComplete();
		                                    if (loadingAnimation != null) {
		                                        loadingAnimation.cancel();
		                                    }
		                                    contentFrame.setVisibility(View.GONE);
		                                    emptyView.setVisibility(View.VISIBLE);
		                                    listView.setVisibility(View.GONE);
		                                    noDataText.setText(ProgramHelper.getString(R.string.no_find_data1) + ProgramHelper.getString(R.string.no_find_data2));
										}
					                }
					  			}
						  });  
		 }
    /**
     * Builds the reload dialog at the display width minus 100 pixels. Confirming starts again from
     * page 1; cancelling only dismisses the dialog.
     */
    private void showOvertimeDialog() {
        overtimeDialog = new DialogExtended(getActivity(), R.style.MyDialogTheme);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.hp_layout_overtime, null);
        overtimeDialog.setContentView(contentView);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = overtimeDialog.getWindow().getAttributes();
        params.width = display.getWidth() - 100;
        overtimeDialog.getWindow().setAttributes(params);
        overtimeDialog.show();
        TextView ok = (TextView) contentView.findViewById(R.id.ok);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared and the adapter notified before the request, so no stale
                // rows show while page 1 loads. noMoreData is not reset here, so scroll paging
                // stays off until a pull-down.
                hosts.clear();
                adapter.notifyDataSetChanged();
                pageNum = 0;
                FragmentActivity activity = getActivity();
                if (activity instanceof ActivityTravel) {
                    if (DisplayFormatter.isProfileComplete()) {
                        requestHosts(intent, ((ActivityTravel) activity).searchInput.getCounty(), pageNum);
                    }
                }
                // Scrolls the inner ListView back to the top so the reloaded page is seen from its
                // first row.
                listView.getRefreshableView().setSelection(0);
                overtimeDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overtimeDialog.dismiss();
            }
        });
    }

    /**
     * Adapter over the hosts field. It reads the field on each call, so replacing the list and
     * calling notifyDataSetChanged is enough to refresh it.
     */
    class HostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hosts.size();
        }

        @Override
        public Object getItem(int position) {
            return hosts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HostViewHolder holder;
            // Recycled rows reuse the holder stored in the view's tag; only new rows are inflated
            // and looked up.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.common_plan_user_layout, null);
                holder = new HostViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HostViewHolder) convertView.getTag();
            }
            if (hosts!=null && hosts.size()>0) {
	            // The top divider is hidden on the first row only.
	            if (position == 0) {
	               holder.divider.setVisibility(View.GONE);
	            } else {
	            	holder.divider.setVisibility(View.VISIBLE);
	            }
	            holder.planBean = hosts.get(position);
	
				// Clearing both tags makes late image callbacks that were started for the row's
				// previous host fail their tag check, so they are ignored.
				holder.avatar.setTag(null);
				holder.flag.setTag(null);
				// The access level picks the images: 8 and 4 get fixed avatar and flag drawables,
				// 2 loads the flag with a fixed avatar, and 1 loads both. Any other level leaves
				// whatever images the recycled row had.
				int level = PermissionChecker.computeAccessLevel("0", holder.planBean.user.restrictions, holder.planBean.user.profiletype, holder.planBean.user.susp, holder.planBean.user.suspsrv);
				if(level == 8){
					holder.avatar.setImageResource(R.drawable.ic_user_dele);
		        	holder.flag.setImageResource(R.drawable.ic_flag_default);
				}else if(level == 4){
					holder.avatar.setImageResource(R.drawable.ic_user_avatar_banned);
			        holder.flag.setImageResource(R.drawable.ic_flag_default);
				}else if(level == 2){
					holder.loadFlag(holder.planBean.user.country);
					holder.avatar.setImageResource(R.drawable.avatar_group);
				}else if(level == 1){
					holder.loadFlag(holder.planBean.user.country);
		            String avatar = holder.planBean.user.avartar_url;
		            // With no URL the avatar tag stays null, so loadAvatar shows the default image
		            // and its callbacks never match.
		            if(avatar != null && !"".equals(avatar)){
		            	holder.avatar.setTag(avatar);
		            	holder.loadAvatar(avatar);
		            }else{
		            	holder.loadAvatar("");
		            }
				}
	            DisplayFormatter.setStarBadge(holder.trustIcon, holder.planBean.user.is_vip, holder.planBean.user.auth_flag);
	            holder.setLocation(holder.planBean.host.country, holder.planBean.host.city);
	            holder.name.setText(DisplayFormatter.joinNames(holder.planBean.user.first_name,  ""));
	
	            // Only the exact string "1" counts as online; anything else shows the formatted
	            // last-online time.
	            if ("1".equals(holder.planBean.user.online_status)) {
	                holder.onlineStatus.setText(ProgramHelper.getString(R.string.online));
	            } else {
	                holder.onlineStatus.setText(DateFormatter.formatLastOnline(holder.planBean.user.last_online));
	            }
	            // The arrival and departure time block is always hidden in this list.
	            holder.timeLayout.setVisibility(View.GONE);
	
	            DisplayFormatter.setGenderView(holder.planBean.user.gender, holder.planBean.user.birthday, holder.parentLayout, holder.genderIcon, holder.age);
	
	            DisplayFormatter.showRoleIcons(holder.labelLayout, holder.planBean.host.service);
	            UiHelper.applySelection(holder.planBean.host.gender, holder.maleIcon, holder.femaleIcon);
	            UiHelper.setTextOrBlank(holder.planBean.host.guest_count, holder.guestCount);
	            holder.planFlag.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_host));
	            holder.language.setText(DisplayFormatter.getShortUserNames(holder.planBean.user.fluent_lang));
	            // The extra-language count is shown only when DisplayFormatter returns non-empty
	            // text.
	            String text = DisplayFormatter.getOverflowCount(holder.planBean.user.fluent_lang);
	            if (!TextUtils.isEmpty(text)) {
	                holder.countText.setVisibility(View.VISIBLE);
	                holder.countText.setText(text);
	            } else {
	                holder.countText.setVisibility(View.GONE);
	            }
	            if (!TextUtils.isEmpty(holder.planBean.user.about)) {
	            	holder.about.setText(holder.planBean.user.about);
	            } else {
	                holder.about.setText(ProgramHelper.getString(R.string.item_plan_empty_about));
	            }
	            // The listener reads planBean when it is clicked; because the holder is rebound on
	            // recycling, it opens the host the row shows at that moment.
	            final HostViewHolder viewHolder = holder;
	            holder.avatar.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
		                	Intent intent = new Intent(getActivity(), ActivityProfileFromAvartar.class);
	                        intent.putExtra("user_id",  viewHolder.planBean.user.id);
	                        // If the user repository already has this profile, its string form is
	                        // passed along with the id.
	                        ProfileView profileView = getProfileMeta().getUserRepository().findUser(viewHolder.planBean.user.id);
	                        if (profileView != null) {
	                        	intent.putExtra("User", profileView.toString());
	                        }
	                        startActivity(intent);                        	
	                }
	            });
            }
            return convertView;
        }
    }

    /**
     * Caches the row's views and binds images for one host. Its handler posts image updates that
     * check view tags, so images for a recycled row's old host are skipped.
     */
    private class HostViewHolder {
        TextView divider;//上分割线
        ImageView avatar;//头像
        ImageView flag;//国旗
        ImageView trustIcon;//信任度
        TextView name;//姓名
        LinearLayout parentLayout;
        ImageView genderIcon;//性别
        TextView age;//年龄
        TextView onlineStatus;//在线情况
        ImageView planFlag;//计划类型标识
        TextView area;//计划在该国家的地区
        LinearLayout labelLayout;
        TextView language;//语言缩写
        TextView countText;//语言多余的计数
        ImageView femaleIcon;
        ImageView maleIcon;
        TextView guestCount;
        LinearLayout timeLayout;//时间布局
        TextView arriveTime;
        TextView departureTime;
        LinearLayout validTimeLayout;//计划有效时间布局
        TextView notSure;
        TextView about;//自己的个性及旅行介绍

        /**
         * Created when getView builds the holder, so posted runnables run on that same thread.
         */
        Handler handler = new Handler();
        HostPlanBean.HosterAndPlanBean planBean;
        /**
         * Replaced on each loadFlag call with a listener for the newly requested country.
         */
        AvatarIconListener flagCallback;


        public HostViewHolder(View view) {
            divider = (TextView) view.findViewById(R.id.tv_item_divide);
            avatar = (ImageView) view.findViewById(R.id.iv_head);
            flag = (ImageView) view.findViewById(R.id.iv_flag);
            trustIcon = (ImageView) view.findViewById(R.id.iv_trust);
            name = (TextView) view.findViewById(R.id.tv_name);
            
            parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
            genderIcon = (ImageView) view.findViewById(R.id.iv_gender_icon);
            age = (TextView) view.findViewById(R.id.tv_age);
            onlineStatus = (TextView) view.findViewById(R.id.tv_online_status);
            
            planFlag = (ImageView) view.findViewById(R.id.plan_flag);
            area = (TextView) view.findViewById(R.id.tv_area);
            labelLayout = (LinearLayout) view.findViewById(R.id.ll_lable);
            
            language = (TextView) view.findViewById(R.id.tv_language);
            countText = (TextView) view.findViewById(R.id.tv_num);
            femaleIcon = (ImageView) view.findViewById(R.id.iv_female);
            maleIcon = (ImageView) view.findViewById(R.id.iv_male);
            guestCount = (TextView) view.findViewById(R.id.tv_guest_num);
            
            
            timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
            arriveTime = (TextView) view.findViewById(R.id.tv_arrive_time);
            departureTime = (TextView) view.findViewById(R.id.tv_departure_time);
            validTimeLayout = (LinearLayout) view.findViewById(R.id.valid_time_layout);
            notSure = (TextView) view.findViewById(R.id.tv_not_sure);
            
            about = (TextView) view.findViewById(R.id.tv_about);

        }

        /**
         * Registers a listener for the loaded icon, then checks whether a drawable is already
         * available. Both paths post the update and apply it only while the avatar tag still
         * equals this URL. With no drawable yet, the default avatar shows until the listener
         * fires.
         */
        public void loadAvatar(String url) {
            final String avatarUrl = url;
            AvatarLoader avatarLoader = new AvatarLoader(url);
            avatarLoader.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable icon) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (avatar.getTag() != null && avatarUrl.equals(avatar.getTag())) {
                                avatar.setImageBitmap(icon.getBitmap());
                            }
                        }
                    });
                }
            });
            final BitmapDrawable icon = avatarLoader.getDrawable();
            if (icon != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (avatar.getTag() != null && avatarUrl.equals(avatar.getTag())) {
                            avatar.setImageBitmap(icon.getBitmap());
                        }
                    }
                });
            } else {
                avatar.setImageResource(R.drawable.ic_startscreen_avatar_male);
            }
        }

        /**
         * Looks the country up by code. It sets the flag tag to the item's code before registering
         * the listener, so a callback fired during registration already matches. An unknown code
         * shows the default flag and leaves the tag null.
         */
        public void loadFlag(String countryCode) {
        	
            CountryEntry country = getProfile().getCountries().getLanguageItem(countryCode);
            if (country != null) {
            	final CountryItem countryItem = new CountryItem(getProfile(), country);
            	flagCallback = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable icon) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (flag.getTag() != null && countryItem.getCode().equals(flag.getTag())) {
                                    flag.setImageBitmap(icon.getBitmap());
                                }
                            }
                        });
                    }
                };

                flag.setTag(countryItem.getCode());
                countryItem.addListener(flagCallback);
                final BitmapDrawable icon = countryItem.getFlag();
                if (icon != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (flag.getTag() != null && countryItem.getCode().equals(flag.getTag())) {
                                flag.setImageBitmap(icon.getBitmap());
                            }
                        }
                    });
                } else {
                    flag.setImageResource(R.drawable.ic_flag_default);
                }
            } else {
                flag.setImageResource(R.drawable.ic_flag_default);
            }
        }

        /**
         * Shows "city , country name", or just the country name when city is null or empty. For an
         * unknown country code the text is left unchanged, so a recycled row keeps its previous
         * area.
         */
        public void setLocation(String countryCode, String city) {
            CountryEntry country = getProfile().getCountries().getLanguageItem(countryCode);
            if (country != null) {
            	if(city != null && !"".equals(city)){
            		area.setText(city + " , " + country.getName());
            	}else{
            		area.setText(country.getName());
            	}
            }
        }
    }

}
