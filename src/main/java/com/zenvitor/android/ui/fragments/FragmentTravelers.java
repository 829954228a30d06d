/*
 * Shows a paged, pull-to-refresh list of travelers and their travel plans for the location chosen
 * in the hosting ActivityTravel. Each load goes through search, which turns the county into query
 * fields, merges any filter extras, signs the query and posts it. Its callback replaces or extends
 * the travelers list, adjusts pageNum and switches between the loading, empty and error views.
 * Scrolling near the end, pulling, resuming and the reload dialog all call search, and the loading
 * flag keeps at most one request in flight. TravelerAdapter binds each traveler through a recycled
 * ViewHolder, which loads avatar and flag images asynchronously and drops results whose view tag
 * no longer matches.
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
import com.zenvitor.android.bean.TravelPlanBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityProfileFromAvartar;
import com.zenvitor.android.ui.activities.ActivityTravel;
import com.zenvitor.android.ui.activities.ActivityTravelerToTravelerDetail;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fragment whose results live in travelers; pageNum, loading and noMoreShown together decide which
 * page the next search asks for and whether scrolling may start it.
 */
public class FragmentTravelers extends HPFragment {

    private PullToRefreshListView listView;
    private View noFindView;
    private ImageView travelIcon;
    /**
     * Backing list for TravelerAdapter; a first-page response replaces the reference, and later
     * pages append to it.
     */
    private List<TravelPlanBean.TravelerAndPlanBean> travelers = new ArrayList<TravelPlanBean.TravelerAndPlanBean>();
    /**
     * Last page number in effect. search stores its argument plus one here before the request. The
     * callback decrements it when a first page is short, or when a page comes back empty or fails,
     * so the next call that passes pageNum asks for the same page again.
     */
    private int pageNum = 0;
    private Bundle args;
    private TravelerAdapter adapter;
    boolean hasMore = true;
    private RotateAnimation rotateAnimation;
    private FrameLayout loadingLayout;
    /**
     * When set, its extras are copied into every query that search builds from the scroll, pull,
     * resume and dialog paths.
     */
    private Intent filterIntent;
    private TextView noDataText;
    private DialogExtended overtimeDialog;
    /**
     * Together with clickCount, drives the double-tap detection in scrollToTop.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;
    private TextView backTopView;
    public Long firstLoadTime; // 第一页加载时间
    public Long lastEmptyTime;// 上次显示没有更多的时间
    /**
     * Set by search's callback when a page comes back empty or the server answers with a failure
     * status.
     */
    private Boolean noMoreShown = false;

    /**
     * Stores the filter whose extras search merges into the query from the next load on.
     */
    public void setFilterIntent(Intent n) {
        this.filterIntent = n;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_travel, null);
        initViews(view);
        // The adapter reads travelers directly, so it is attached once here and refreshed with
        // notifyDataSetChanged after each response.
        adapter = new TravelerAdapter();
        listView.setAdapter(adapter);
        initListeners();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Once an empty page or an error sets noMoreShown, scrolling no longer starts
                // loads until a pull-down sets it back to false.
                if (!noMoreShown) {//显示下没有更多时后不在执行滑动事件
                    // Index just past the last visible row. Example: first 12, visible 5 and total
                    // 20 give 17, and 17 + 4 >= 20, so the next page is requested; lists of 10
                    // rows or fewer never trigger a load here.
                    int lastItemId = firstVisibleItem + visibleItemCount;
                    if (totalItemCount > 10) {
                        if (lastItemId + 4 >= totalItemCount) {
                            FragmentActivity mParent = getActivity();
                            // Only an ActivityTravel host supplies the location; in any other host
                            // nothing is loaded.
                            if (mParent instanceof ActivityTravel) {
                                // Without a network connection nothing is requested and pageNum
                                // stays as it is.
                                if (DisplayFormatter.isNetworkConnected())
                                    search(filterIntent, ((ActivityTravel) mParent).searchInput.getCounty(), pageNum);
                            }
                        }
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions one higher than indexes into travelers, so position 1
                // opens the first traveler.
                int i = position - 1;
                if (i < travelers.size()) {
                    TravelPlanBean.TravelerAndPlanBean t = travelers.get(i);
                    Intent in = new Intent(getActivity(), ActivityTravelerToTravelerDetail.class);
                    // The detail screen receives the travel and user ids plus a tag naming the
                    // caller.
                    in.putExtra("travel_id", t.travel.id);
                    in.putExtra("user_id", t.user.id);
                    in.putExtra("tag", "ActivityManageTravel");
                    startActivity(in);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging so the search below asks for page 1 and its result replaces the
                // list; clearing noMoreShown lets scrolling load again.
                hasMore = true;
                noMoreShown = false;
                pageNum = 0;
                FragmentActivity mParent = getActivity();
                if (mParent instanceof ActivityTravel) {
                    if (DisplayFormatter.isNetworkConnected())
                        search(filterIntent, ((ActivityTravel) mParent).searchInput.getCounty(), pageNum);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the page after pageNum, the same request that reaching the end
                // by scrolling makes.
                FragmentActivity mParent = getActivity();
                if (mParent instanceof ActivityTravel) {
                    if (DisplayFormatter.isNetworkConnected())
                        search(filterIntent, ((ActivityTravel) mParent).searchInput.getCounty(), pageNum);
                }
            }
        });
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_traveler_list);
        noFindView = view.findViewById(R.id.iv_no_find_travel);
        loadingLayout = (FrameLayout) view.findViewById(R.id.ft_show);
        travelIcon = (ImageView) view.findViewById(R.id.travel);
        noDataText = (TextView) view.findViewById(R.id.no_data);
        // startRotation returns the spinner animation, which is kept so the callback can cancel it
        // once a response arrives.
        rotateAnimation = AppUtils.startRotation(travelIcon);
        args = getArguments();
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initListeners() { //设置监听事件
        if (backTopView != null) {
            backTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads whenever the fragment resumes. With pageNum 0 that is page 1; after page 2 has
        // loaded, it requests page 3, since search adds one to the number it is given.
        AnalyticsTracker.trackScreen("Travel List");
        FragmentActivity mParent = getActivity();
        if (mParent instanceof ActivityTravel) {
            if (DisplayFormatter.isNetworkConnected())
                search(filterIntent, ((ActivityTravel) mParent).searchInput.getCounty(), pageNum);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment, which is the tag search puts on its request.
        HttpClientManager.getInstance().cancel(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Overload with no filter extras; pageSize is passed on as the page number to continue from.
     */
    public void search(final CountryAndCityBean.County county, final int pageSize) {
        search(null, county, pageSize);
    }

    /**
     * True from the start of a search until its callback runs. Calls made in between are dropped,
     * not queued.
     */
    boolean loading = false;

    /**
     * 搜索Travel List
     */
    public void search(Intent intent, final CountryAndCityBean.County county, final int pageSize) {
        if (!loading) {
            loading = true;
            // The request is for the page after pageSize, so passing 0 asks for page 1.
            pageNum = pageSize;
            pageNum++;
            String count = "";
            String pvc = "";
            String city = "";
            // With an empty code, only country_en is sent, as city, and countries is empty.
            // Otherwise code goes into countries and the names fill province and city. With
            // name_en A, city_en B and province_en C, the query has province "B, C" and city "A".
            // Without name_en, a city_en B gives province C and city B. With both empty, only a
            // non-empty province_en is sent.
            if ("".equals(county.code)) {
                city = county.country_en;
            } else {
                count = county.code;
                if ("".equals(county.name_en)) {
                    if ("".equals(county.city_en)) {
                        if (!"".equals(county.province_en)) {
                            pvc = county.province_en;
                        }
                    } else {
                        pvc = county.province_en;
                        city = county.city_en;
                    }
                } else {
                    pvc = county.city_en + ", " + county.province_en;
                    city = county.name_en;
                }
            }
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageNum", String.valueOf(pageNum));
            param.put("countries", count);
            // An empty province or city is left out instead of being sent blank.
            if (!TextUtils.isEmpty(pvc)) param.put("province", pvc);
            if (!TextUtils.isEmpty(city)) param.put("city", city);
            // Extras are copied as strings after the fixed fields, so an extra with the same key,
            // such as pageNum, replaces that value. The intent needs extras, and each extra value
            // must be non-null for toString.
            if (intent != null) {
                Bundle extras = intent.getExtras();
                Iterator<String> iterator = extras.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    param.put(key, extras.get(key).toString());
                }
            }
            // The signature covers only the entries in param at this point; action, token and user
            // id are added to the request separately.
            String signature = DisplayFormatter.buildSignedQuery("SearchTravelersList", param);
            RequestParams data = new RequestParams();
            data.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(ProgramHelper.getContext()) != null)
                if (!"".equals(AppUtils.getSessionId(ProgramHelper.getContext())))
                    data.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
            HttpClientManager.getInstance().addCommonHeaders(data);
            // Tagging the request with this fragment lets onDestroy cancel it.
            UploadRequest postRequest = HttpClientManager
                            .url(AppUtils.getApiBaseUrl()).tag(this)
                            .param("signature", signature, new boolean[0])
                            .param("action", "SearchTravelersList", new boolean[0])
                            .param("AuthToken", DisplayFormatter.getAuthToken(getProfile()), new boolean[0])
                            .param("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
            .params(param, new boolean[0]);
            postRequest.execute(new JsonCallback<TravelPlanBean>(TravelPlanBean.class) {
                @Override
                public void onResponse(boolean success, TravelPlanBean data, Request request, Response response) {
                    // Cleared first so that every branch below, failures included, allows the next
                    // search.
                    loading = false;
                    if (response != null) {
                        if (response.isSuccessful()) {
                            if (data != null && data.list != null && data.list.size() > 0) {
                                if (rotateAnimation != null) {
                                    rotateAnimation.cancel();
                                }
                                // Data arrived, so the spinner and the no-result view are hidden.
                                loadingLayout.setVisibility(View.GONE);
                                noFindView.setVisibility(View.GONE);

                                // First page: the response replaces the list. If it holds fewer
                                // than 10 entries, pageNum drops back to 0, so the next load asks
                                // for page 1 again; for example, 7 results leave pageNum at 0.
                                if (pageNum == 1) {
                                    firstLoadTime = System.currentTimeMillis();
                                    travelers = data.list;
                                    if (travelers.size() < 10)
                                        pageNum--;
                                } else {
                                    if (data.list != null && data.list.size() > 0) {
                                        // A list shorter than 10 is discarded here before the new
                                        // page is appended.
                                        if (travelers.size() < 10) {
                                            travelers.clear();
                                        }
                                        travelers.addAll(data.list);
                                    } else {
                                        hasMore = false;
                                    }
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                listView.onRefreshComplete();
                            } else {
                                // Empty first page: show the no-result view and a toast, and
                                // record the time that the later empty-page check measures from.
                                if (pageNum == 1) {
                                    noMoreShown = true;
                                    if (rotateAnimation != null) {
                                        rotateAnimation.cancel();
                                    }
                                    loadingLayout.setVisibility(View.GONE);
                                    noFindView.setVisibility(View.VISIBLE);
                                    firstLoadTime = System.currentTimeMillis();
                                    Toast.makeText(getActivity(), ProgramHelper.getString(R.string.no_more), Toast.LENGTH_LONG).show();
                                } else {
                                    noMoreShown = true;
                                    lastEmptyTime = System.currentTimeMillis();
                                    // 距第一页加载已过一段时间则弹窗提示重新加载
                                    if ((int) (lastEmptyTime - firstLoadTime) > DateFormatter.toMillis(3)) {
                                        // A new dialog is built only when none exists yet or the
                                        // previous one is no longer showing.
                                        if (overtimeDialog != null) {
                                            if (!overtimeDialog.isShowing()) {
                                                showOvertimeDialog();
                                            }
                                        } else {
                                            showOvertimeDialog();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), ProgramHelper.getString(R.string.no_more), Toast.LENGTH_LONG).show();
                                    }
                                }
                                // In both empty cases the page was not accepted, so pageNum
                                // returns to its previous value.
                                hasMore = false;
                                pageNum--;
                            }
                            listView.onRefreshComplete();
                        } else {
                            // Non-success status: the no-result view shows the combined failure
                            // message, and scroll loading stops until a pull-down.
                            noMoreShown = true;
                            if (rotateAnimation != null) {
                                rotateAnimation.cancel();
                            }
                            loadingLayout.setVisibility(View.GONE);
                            noFindView.setVisibility(View.VISIBLE);
                            noDataText.setText(ProgramHelper.getString(R.string.no_find_data1) + ProgramHelper.getString(R.string.no_find_data2));
                            pageNum--;
                            listView.onRefreshComplete();
                        }
                    } else {
                        // No response at all: undo the page increment and hide the spinner, but
                        // leave noMoreShown unchanged so scrolling can try again.
                        pageNum--;
                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                        }
                        loadingLayout.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                    }
                }
            });
        }
    }

    /**
     * 返回顶部
     */
    private void scrollToTop() {
        // A tap more than one second after the previous one only arms clickCount at 1. A second
        // tap within that second lowers it to 0 and jumps to the first row. Each tap renews
        // lastClickTime.
        if (lastClickTime + 1000 > System.currentTimeMillis()) {
            clickCount--;
            if (clickCount <= 0) {
                listView.getRefreshableView().setSelection(0);
            }
            lastClickTime = System.currentTimeMillis();
        } else {
            lastClickTime = System.currentTimeMillis();
            clickCount = 1;
        }
    }

    /**
     * 弹出 dialog
     */
    private void showOvertimeDialog() {
        // A fresh dialog replaces the field on every call, so the isShowing check in search sees
        // only the latest one.
        overtimeDialog = new DialogExtended(getActivity(), R.style.MyDialogTheme);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.hp_layout_overtime, null);
        overtimeDialog.setContentView(view);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams mLayoutParams = overtimeDialog.getWindow().getAttributes();
        // Width is the screen width in pixels minus 100.
        mLayoutParams.width = display.getWidth() - 100;
        overtimeDialog.getWindow().setAttributes(mLayoutParams);
        overtimeDialog.show();
        TextView ok = (TextView) view.findViewById(R.id.ok);  //返回顶部
        TextView cancel = (TextView) view.findViewById(R.id.cancel); //取消
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart: empty the list, request page 1 and jump to the top. If a search is
                // already loading, that request is skipped, but the list stays cleared.
                travelers.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                FragmentActivity mParent = getActivity();
                if (mParent instanceof ActivityTravel) {
                    if (DisplayFormatter.isNetworkConnected())
                        search(filterIntent, ((ActivityTravel) mParent).searchInput.getCounty(), 0);
                }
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
     * Reads travelers live, so each change to the list has to be followed by notifyDataSetChanged.
     */
    class TravelerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return travelers.size();
        }

        @Override
        public Object getItem(int position) {
            return travelers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay the same across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a ViewHolder is created once per inflated view and read back from
            // its tag after that.
            if (convertView == null) {
                convertView = View.inflate(ProgramHelper.getContext(), R.layout.common_plan_user_layout, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (travelers != null && travelers.size() > 0) {
                // Only the first row hides its divider.
                if (position == 0) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                holder.item = travelers.get(position);
                // The returned level chooses how avatar and flag are drawn. 8 and 4 get fixed
                // images with their tags cleared, 2 loads the flag and shows a group image, and 1
                // loads both the flag and the avatar from its URL.
                int useType = PermissionChecker.computeAccessLevel("0", holder.item.user.restrictions, holder.item.user.profiletype, holder.item.user.susp, holder.item.user.suspsrv);

                if (useType == 8) {
                    // Clearing the tags makes any image load still pending for an earlier row skip
                    // this view.
                    holder.avatar.setTag(null);
                    holder.flag.setTag(null);
                    holder.avatar.setImageResource(R.drawable.ic_user_dele);
                    holder.flag.setImageResource(R.drawable.ic_flag_default);//设置默认国旗
                } else if (useType == 4) {
                    holder.avatar.setTag(null);
                    holder.flag.setTag(null);
                    holder.avatar.setImageResource(R.drawable.ic_user_avatar_banned);
                    holder.flag.setImageResource(R.drawable.ic_flag_default);//设置默认国旗
                } else if (useType == 2) {
                    holder.loadFlag(holder.item.user.country);
                    holder.avatar.setImageResource(R.drawable.avatar_group);

                } else if (useType == 1) {
                    holder.loadFlag(holder.item.user.country);
                    // The URL is stored as the avatar tag before loading, and a callback draws
                    // only while the tag still equals it.
                    String faceUrl = holder.item.user.avartar_url;
                    if (faceUrl != null && !"".equals(faceUrl)) {
                        holder.avatar.setTag(faceUrl);
                        holder.loadAvatar(faceUrl);
                    } else {
                        // With no URL the tag is null, so no loaded bitmap is drawn and the
                        // placeholder stays.
                        holder.avatar.setTag(null);
                        holder.loadAvatar("");
                    }
                }
                DisplayFormatter.setStarBadge(holder.trust, holder.item.user.is_vip, holder.item.user.auth_flag);
                holder.setArea(holder.item.travel.country, holder.item.travel.city);
                holder.name.setText(DisplayFormatter.joinNames(holder.item.user.first_name, ""));
                // "1" means online; any other value shows the formatted last-online time.
                if ("1".equals(holder.item.user.online_status)) {
                    holder.onlineStatus.setText(ProgramHelper.getString(R.string.online));
                } else {
                    holder.onlineStatus.setText(DateFormatter.formatLastOnline(holder.item.user.last_online));
                }
                //设置时间
                if (!TextUtils.isEmpty(holder.item.travel.arrival_date) && !TextUtils.isEmpty(holder.item.travel.departure_date)) { //有值得时候
                    holder.validTimeLayout.setVisibility(View.VISIBLE);
                    holder.notSure.setVisibility(View.GONE);
                    holder.arriveTime.setText(DateFormatter.formatDate(holder.item.travel.arrival_date));
                    holder.departureTime.setText(DateFormatter.formatDate(holder.item.travel.departure_date));
                } else {//没有值
                    holder.validTimeLayout.setVisibility(View.GONE);
                    holder.notSure.setVisibility(View.VISIBLE);
                    holder.notSure.setText(ProgramHelper.getString(R.string.no_sure));
                }

                //设置性别和年龄
                DisplayFormatter.setGenderView(holder.item.user.gender, holder.item.user.birthday, holder.parentLayout, holder.genderIcon, holder.age);
                DisplayFormatter.showGrayRoleIcons(holder.labelLayout, holder.item.travel.service);
                //设置同行的人信息
                UiHelper.applySelection(holder.item.travel.gender, holder.male, holder.female);
                UiHelper.setTextOrBlank(holder.item.travel.guest_count, holder.guestNum);

                holder.language.setText(DisplayFormatter.getUserNamesText(holder.item.user.fluent_lang));
                String langLevel = DisplayFormatter.getOverflowCount(holder.item.user.fluent_lang);
                // The extra-language count appears only when the formatter returns text.
                if (!TextUtils.isEmpty(langLevel)) {
                    holder.languageCount.setVisibility(View.VISIBLE);
                    holder.languageCount.setText(langLevel);
                } else {
                    holder.languageCount.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(holder.item.user.about)) {
                    holder.about.setText(holder.item.user.about);//加载数据
                } else {
                    holder.about.setText(ProgramHelper.getString(R.string.item_plan_empty_about));
                }
                // The listener reads item from the holder at click time, so after recycling it
                // opens the user bound to that row then.
                final ViewHolder clickedHolder = holder;
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActivityProfileFromAvartar.class);
                        intent.putExtra("user_id", clickedHolder.item.user.id);
                        //传递User对象
                        ProfileView obj = getProfileMeta().getUserRepository().findUser(clickedHolder.item.user.id);
                        if (obj != null)
                            intent.putExtra("User", obj.toString());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }


    }

    /**
     * Holds one row's views and its bound item. Its Handler is created on the thread that runs
     * getView, and image callbacks post through it so the views are updated on that thread.
     */
    private class ViewHolder {
        TextView divider;
        ImageView avatar;
        ImageView flag;    //国旗
        ImageView trust;
        TextView name;
        LinearLayout parentLayout;
        ImageView genderIcon;
        TextView age;
        TextView onlineStatus;
        ImageView planFlag;
        TextView area;
        LinearLayout labelLayout;
        TextView language;
        TextView languageCount;
        ImageView female;
        ImageView male;
        TextView guestNum;
        TextView arriveTime;
        TextView departureTime;
        LinearLayout validTimeLayout;
        TextView notSure;
        TextView about;
        TravelPlanBean.TravelerAndPlanBean item;
        Handler handler = new Handler();
        AvatarIconListener flagListener;

        public ViewHolder(View v) {
            divider = (TextView) v.findViewById(R.id.tv_item_divide);
            avatar = (ImageView) v.findViewById(R.id.iv_head);
            flag = (ImageView) v.findViewById(R.id.iv_flag);
            trust = (ImageView) v.findViewById(R.id.iv_trust);
            name = (TextView) v.findViewById(R.id.tv_name);
            parentLayout = (LinearLayout) v.findViewById(R.id.ll_parent);
            genderIcon = (ImageView) v.findViewById(R.id.iv_gender_icon);
            age = (TextView) v.findViewById(R.id.tv_age);
            onlineStatus = (TextView) v.findViewById(R.id.tv_online_status);
            planFlag = (ImageView) v.findViewById(R.id.plan_flag);
            area = (TextView) v.findViewById(R.id.tv_area);
            labelLayout = (LinearLayout) v.findViewById(R.id.ll_lable);
            language = (TextView) v.findViewById(R.id.tv_language);
            languageCount = (TextView) v.findViewById(R.id.tv_num);
            female = (ImageView) v.findViewById(R.id.iv_female);
            male = (ImageView) v.findViewById(R.id.iv_male);
            guestNum = (TextView) v.findViewById(R.id.tv_guest_num);
            arriveTime = (TextView) v.findViewById(R.id.tv_arrive_time);
            departureTime = (TextView) v.findViewById(R.id.tv_departure_time);
            validTimeLayout = (LinearLayout) v.findViewById(R.id.valid_time_layout);
            notSure = (TextView) v.findViewById(R.id.tv_not_sure);
            about = (TextView) v.findViewById(R.id.tv_about);
        }


        /**
         * Asks AvatarLoader for the image in two ways: a listener for a later load and getDrawable
         * for one available now. Either result is drawn only if the avatar tag still equals
         * faceUrl; when no drawable is available now, the male placeholder shows in the meantime.
         */
        public void loadAvatar(final String faceUrl) {//加载图片地址
            AvatarLoader iconLoader = new AvatarLoader(faceUrl);
            iconLoader.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable bmp) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (avatar.getTag() != null) {
                                if (faceUrl.equals(avatar.getTag())) { //判断地址是否变化
                                    avatar.setImageBitmap(bmp.getBitmap());
                                }

                            }
                        }
                    });
                }
            });
            final BitmapDrawable bmp = iconLoader.getDrawable();
            if (bmp != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (avatar.getTag() != null) {
                            if (faceUrl.equals(avatar.getTag())) { //判断地址是否变化
                                avatar.setImageBitmap(bmp.getBitmap());
                            }

                        }
                    }
                });
            } else {
                avatar.setImageResource(R.drawable.ic_startscreen_avatar_male);
            }
        }

        // 加载国旗
        public void loadFlag(String country) {
            // Flags are looked up by the user's country, and an unknown country gets the default
            // flag.
            CountryEntry ca = getProfile().getCountryDirectory().getLanguageItem(country);
            if (ca != null) {
                final CountryItem flagLoader = new CountryItem(getProfile(), ca);
                flagListener = new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable bmp) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (flag.getTag() != null) {
                                    if (flagLoader.getKey().equals(flag.getTag())) { //判断地址是否变化
                                        flag.setImageBitmap(bmp.getBitmap());
                                    }

                                }
                            }
                        });
                    }
                };
                // The tag is set before the listener is added, so a result that arrives right away
                // already matches the key.
                flag.setTag(flagLoader.getKey());
                flagLoader.addListener(flagListener);
                // A drawable that is already available is also drawn through the handler;
                // otherwise the default flag stays until the listener fires.
                final BitmapDrawable bmp = flagLoader.getFlag();
                if (bmp != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (flag.getTag() != null) {
                                if (flagLoader.getKey().equals(flag.getTag())) { //判断地址是否变化
                                    flag.setImageBitmap(bmp.getBitmap());
                                }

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

        //设置城市

        public void setArea(String country, String lableName) {
            // Shows "city , country", e.g. "A , B" for city A in country B, or the country name
            // alone. An unknown country leaves the previous text in place.
            CountryEntry ca = getProfile().getCountryDirectory().getLanguageItem(country);
            if (ca != null) {
                if (lableName != null && (!"".equals(lableName))) {
                    area.setText(lableName + " , " + ca.getName());
                } else {
                    area.setText(ca.getName());
                }
            }

        }

    }
}
