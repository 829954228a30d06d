/*
 * Builds a travel home screen that has a header card, a pinned search bar and sections for popular
 * countries, recommended hosts, recommended travelers and stories. After the view is created,
 * initViews wires every section holder and click handler. The screen then shows JSON cached for
 * the current user, or a progress image when there is none. It then requests the "GetTravelHome"
 * action and, on success, refreshes the sections and the card and rewrites the cache. Stories come
 * from a separate feed task, and the plan red point is refetched on every resume. The fragment
 * listens on the EventBus only between onStart and onStop, and an add-trip event reloads the whole
 * home.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.tpAdapter.PopularCountryAdapter;
import com.zenvitor.android.adapters.tpAdapter.RecyclerHostAdapter;
import com.zenvitor.android.adapters.tpAdapter.TravelStoriesAdapter;
import com.zenvitor.android.adapters.tpAdapter.ManageListAdapter;
import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.bean.FlagBeen;
import com.zenvitor.android.bean.UserTravelProfileBean;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.HostProfileData;
import com.zenvitor.android.entities.profile.TravelProfileData;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.entities.tpdata.bean.ManageTravelDataBase;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;
import com.zenvitor.android.entities.tpdata.bean.TravelPlanBean;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.FeedRequestTask;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.BaseResultCallback;
import com.zenvitor.android.rest.response.StoriesResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityHost;
import com.zenvitor.android.ui.activities.ActivityHostDetail;
import com.zenvitor.android.ui.activities.ActivityHostToTravelerDetail;
import com.zenvitor.android.ui.activities.ActivityManageTravelBook;
import com.zenvitor.android.ui.activities.ActivityNavigationDiscoverTravel;
import com.zenvitor.android.ui.activities.ActivityPopularCountry;
import com.zenvitor.android.ui.activities.ActivityPopularCountryDetail;
import com.zenvitor.android.ui.activities.ActivitySearch;
import com.zenvitor.android.ui.activities.ActivityTravel;
import com.zenvitor.android.ui.custom.travel_view.ObservableScrollView;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Request;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Role switching is not handled here: both switch controls forward to m_eventListener as
 * onEvent(this, 0, null), and nothing happens if no listener was set.
 */
public class FragmentManageTravel extends HPFragment implements IFragmentBaseExtended {
    /**
     * The same key is used by loadCachedData and saveCache inside the "manage_cache" preferences,
     * so the two methods must stay in step.
     */
    private static final String TRAVEL_CACHE_KEY = "manage_travel";

    private IEventListener m_eventListener;
    private com.zenvitor.android.controllers.fields.TravelHostCard<ManageTravelDataBase> travelCard;
    private com.zenvitor.android.controllers.fields.HorizontalSectionHolder popularCountryView;
    private PopularCountryAdapter popularCityAdapter;
    private com.zenvitor.android.controllers.fields.GridSectionHolder recommendHostsView;
    private RecyclerHostAdapter hostAdapter;
    private com.zenvitor.android.controllers.fields.HorizontalSectionHolder recommendTravelersView;
    private ManageListAdapter travelerAdapter;
    private com.zenvitor.android.controllers.fields.HorizontalSectionHolder storiesView;
    private TravelStoriesAdapter storyAdapter;
    private ObservableScrollView scrollView;

    private LinearLayout rootLayout;
    private ImageView progressView;

    private List<UserTravelProfileBean.TravelProfile> travelProfiles = new ArrayList<>();

    private TextView pinnedRedPoint;
    private View pinnedSearchLayout;

    /**
     * Scroll offset past which the pinned search layout is shown. It stays 0 until the posted
     * layout measurement runs, and it is measured again on scroll while it is still 0 or less.
     */
    private int searchBarTop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_travel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loadCachedData, because that method uses progressView, rootLayout and
        // travelCard, which are only assigned in initViews.
        initViews();
        loadCachedData();
        // The network request starts after the cache is shown, so a successful response replaces
        // the cached content.
        fetchTravelHome();
    }

    /**
     * Reads the {"userId", "data"} wrapper written by saveCache and shows it only when userId
     * matches the current profile. A missing cache, a different user (for example cached "42"
     * while the profile is "57") or a missing "data" object falls back to the progress image. A
     * malformed cache string only logs its JSONException and leaves visibility as it is.
     */
    private void loadCachedData() {
        String cacheData =  UiHelper.loadPreferenceIn(ProgramHelper.getContext(), "manage_cache", TRAVEL_CACHE_KEY);
        if (!TextUtils.isEmpty(cacheData))
        {
            try {
                JSONObject jsonObject = new JSONObject(cacheData);
                if (jsonObject != null) {
                    String userId = jsonObject.optString("userId");
                    if (!TextUtils.isEmpty(userId) && userId.equals(DisplayFormatter.getUserId(getProfile()))) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null){
                            ManageTravelDataBase bean = new ManageTravelDataBase(dataObject);
                            if (bean != null) {
                                // Fills the three sections and then the header card from the same
                                // bean, the same order used after a network load.
                                showTravelHome(bean);
                                travelCard.bindData(bean);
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
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onAddTripEvent is delivered only while the
        // fragment is started.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the plan red point reflects plan changes made on other screens.
        fetchTravelPlansFlag();
    }

    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread. It reloads the home data, and through fetchTravelHome it also
     * reloads stories.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddTripEvent(com.zenvitor.android.travel.model.AddTripEvent event) {
        fetchTravelHome();
    }

    /**
     * true shows the progress image and hides the content; false does the reverse. After a load,
     * only a successful network response calls it with false.
     */
    private void onLoading(boolean isLoading){
        progressView.setVisibility(isLoading?View.VISIBLE:View.GONE);
        rootLayout.setVisibility(isLoading?View.GONE:View.VISIBLE);
    }

    /**
     * Relies on getView(), so it can only be called after onCreateView has returned the inflated
     * layout, as onViewCreated does.
     */
    private void initViews() {
        View view = this.getView();
        pinnedSearchLayout = view.findViewById(R.id.pinned_search_layout);
        ((TextView) view.findViewById(R.id.search_bar_tip)).setText(R.string.traveler_search_host);
        ((TextView) view.findViewById(R.id.pinned_search_bar_tip)).setText(R.string.traveler_search_host);
        LinearLayout searchBar = (LinearLayout) view.findViewById(R.id.search_bar);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("Search Bar（Travel home screen）");
                ActivitySearch.start(getActivity());
            }
        });
        ((ImageView) view.findViewById(R.id.iv_pinned_role_switch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_eventListener != null) {
                    AnalyticsTracker.logEvent("Switch （Travel home screen）");
                    m_eventListener.onEvent(FragmentManageTravel.this, 0, null);
                }
            }
        });
        //search layout
        final LinearLayout searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
        // Posted so the measurement runs after layout, when the on-screen position and the decor
        // frame are valid.
        searchLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                searchLayout.getLocationOnScreen(location);
                int width = searchLayout.getWidth();
                int height = searchLayout.getHeight();
                Rect rect = new Rect();
                Window window = getActivity().getWindow();
                View vieww = window.getDecorView();
                vieww.getWindowVisibleDisplayFrame(rect);
                int rectTop = rect.top;

                // The screen y of the search layout minus the top of the visible window frame,
                // plus 10. For example, a layout at y 420 with a frame top of 60 gives 370, and
                // the pinned bar appears once the scroll offset passes 370.
                searchBarTop = location[1] - rectTop + 10;
            }
        });
        scrollView = (ObservableScrollView) view.findViewById(R.id.sv);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                // Covers the case where a scroll arrives before the posted measurement ran, or
                // where that measurement gave 0 or less.
                if(searchBarTop <=0){
                    int[] location = new int[2];
                    searchLayout.getLocationOnScreen(location);
                    int width = searchLayout.getWidth();
                    int height = searchLayout.getHeight();
                    Rect rect = new Rect();
                    Window window = getActivity().getWindow();
                    View vieww = window.getDecorView();
                    vieww.getWindowVisibleDisplayFrame(rect);
                    int rectTop = rect.top;

                    searchBarTop  = location[1] - rectTop + 10;
                }
                // Strictly greater than the offset: at exactly searchBarTop the pinned bar stays
                // hidden.
                if (t > searchBarTop) {
                    pinnedSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    pinnedSearchLayout.setVisibility(View.GONE);
                }
            }
        });
        if (view == null) {
            return;
        }
        rootLayout = (LinearLayout)  view.findViewById(R.id.ll_root);
        progressView = (ImageView)  view.findViewById(R.id.iv_progress);

        // The card is bound with a ManageTravelDataBase, both from the cache and from the network
        // response.
        travelCard = new com.zenvitor.android.controllers.fields.TravelHostCard<>(getActivity(), view.findViewById(R.id.viewBackGround),
                getProfile());
        travelCard.setRoleIcon(R.drawable.ic_switch_role);
        travelCard.setTitleAndPlanText(ProgramHelper.getString(R.string.travel_title), ProgramHelper.getString(R.string.travel_plan_title));
        travelCard.setListener(new com.zenvitor.android.controllers.fields.TravelHostCard.CardListener() {
            @Override
            public void onRoleSwitch() {
                if (m_eventListener != null) {
                    AnalyticsTracker.logEvent("Switch （Travel home screen）");
                    m_eventListener.onEvent(FragmentManageTravel.this, 0, null);
                }
            }

            @Override
            public void onSearchClick() {
                AnalyticsTracker.logEvent("Search Bar（Travel home screen）");
                ActivitySearch.start(getActivity());
            }

            @Override
            public void onAddPlanClick() {
                // The add-trip flow stops here when checkBlocked(true) reports the account as
                // blocked, and again below when the profile-completion prompt returns true.
                if (ProgramHelper.getAccountState().checkBlocked(true)) {
                    return;
                }
                AnalyticsTracker.logEvent("Add Trips");
                if (ProfileCompletionDialogs.promptCompleteProfile(getActivity(), getProfile(), 3)) {
                    return ;
                }

                // Request code 1. onActivityResult only calls super, so this result gets no
                // handling in this fragment.
                startActivityForResult(new Intent(getActivity(), com.zenvitor.android.ui.activities.ActivityAddTrip.class), 1);
                // Slide-up enter animation for the new screen, with no exit animation for this
                // one.
                getActivity().overridePendingTransition(R.anim.activity_open_up, 0);
            }

            @Override
            public void onMoreClick() {
                Intent t = new Intent(getActivity(), com.zenvitor.android.ui.activities.ActivityManageTravel.class);
                startActivity(t);
            }

            @Override
            public void onPlanSelected(int position, Object item) {
                // Only TravelPlanBean items open the booking screen. Any other item type is
                // ignored, and the plan's fields are copied into extras one by one.
                if (item instanceof TravelPlanBean) {
                    TravelPlanBean bean = (TravelPlanBean) item;
                    Intent it = new Intent(getActivity(), ActivityManageTravelBook.class);

                    it.putExtra("travel_id", bean.id);
                    it.putExtra("service", bean.services);
                    it.putExtra("city", bean.going_to_city);
                    it.putExtra("province", bean.going_to_province);
                    it.putExtra("country", bean.going_to_country);
                    it.putExtra("arrive_date", bean.arrivalDate);
                    it.putExtra("departure_date", bean.departureDate);
                    it.putExtra("status", bean.status);

                    startActivity(it);
                }
            }
        });

        //faint red point
        pinnedRedPoint = (TextView) view.findViewById(R.id.tv_pinned_switch_red_point);
        View normalRedPoint = view.findViewById(R.id.tv_switch_red_point);
        // The pinned red point copies the normal red point's visibility only once, at setup. Later
        // changes to the normal point are not mirrored.
        if(normalRedPoint.getVisibility() == View.VISIBLE){
            pinnedRedPoint.setVisibility(View.VISIBLE);
        }else{
            pinnedRedPoint.setVisibility(View.GONE);
        }

        //热门旅游城市
        popularCountryView = new com.zenvitor.android.controllers.fields.HorizontalSectionHolder<>(view.findViewById(R.id.viewHotDestination));
        popularCountryView.setTitle(ProgramHelper.getString(R.string.popular_country));
        popularCountryView.setIcon(R.drawable.icon_popular_country);
        popularCityAdapter = new PopularCountryAdapter(getActivity());
        popularCountryView.setListener(new com.zenvitor.android.controllers.fields.HorizontalSectionHolder.HeaderListener() {
            @Override
            public void onHeaderClick() {
                AnalyticsTracker.logEvent("All（Popular Destinations）");
                Intent intent = new Intent(getActivity(), ActivityPopularCountry.class);//所有城市
                startActivity(intent);
            }

            @Override
            public void onItemClick(View view, int position, Object dataObject) {
                Intent intent = new Intent(getActivity(), ActivityPopularCountryDetail.class);
                Bundle bundle = new Bundle();
                // Assumes every item in this section is a PopularCountryBean; any other type would
                // throw ClassCastException.
                PopularCountryBean bean = (PopularCountryBean) dataObject;
                bundle.putParcelable("popularCountry", bean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //推荐主人
        recommendHostsView = new com.zenvitor.android.controllers.fields.GridSectionHolder<HostProfileData>(view.findViewById(R.id.viewRecommandHosts));
        recommendHostsView.setTitle(ProgramHelper.getString(R.string.recommend_hoster));
        recommendHostsView.setIcon(R.drawable.icon_recommended_host);
        hostAdapter = new com.zenvitor.android.adapters.tpAdapter.RecyclerHostAdapter(ProgramHelper.getContext(), getProfile() );
        recommendHostsView.setListener(new com.zenvitor.android.controllers.fields.GridSectionHolder.SectionListener() {
            @Override
            public void onHeaderClick() {
                AnalyticsTracker.logEvent("All（Recommended Hosts）");
                Intent intent = new Intent(getActivity(), ActivityTravel.class);//所有主人
                Bundle bundle = new Bundle();
                // An empty County is passed as the search location, and "from" tells the host list
                // that it was opened from this section.
                bundle.putParcelable("search_location", new CountryAndCityBean.County());
                intent.putExtras(bundle);
                intent.putExtra("from", "manage_recommend");
                startActivity(intent);
            }

            @Override
            public void onItemClick(Object dataObject) {
                // A null item is skipped, so a click without data does nothing.
                HostProfileData profileData = (HostProfileData) dataObject;
                if (profileData != null) {
                    Intent intent = new Intent(getActivity(), ActivityHostDetail.class);
                    intent.putExtra("host_id", profileData.getId());
                    intent.putExtra("user_id", profileData.getUserId());
                    startActivity(intent);
                }
            }
        });

        //推荐旅伴
        recommendTravelersView = new com.zenvitor.android.controllers.fields.HorizontalSectionHolder<TravelProfileData>(view.findViewById(R.id.viewRecommandTravelers));
        recommendTravelersView.setTitle(ProgramHelper.getString(R.string.recommend_companion));
        recommendTravelersView.setIcon(R.drawable.icon_plan);
        travelerAdapter = new ManageListAdapter(getActivity(), getProfile());
        recommendTravelersView.setListener(new com.zenvitor.android.controllers.fields.HorizontalSectionHolder.HeaderListener() {
            @Override
            public void onHeaderClick() {
                AnalyticsTracker.logEvent("All（Recommended Travel Partners）");
                Intent intent = new Intent(getActivity(), ActivityHost.class);//推荐旅伴
                Bundle bundle = new Bundle();
                // Same empty location as the hosts list. Only the target screen and the "from"
                // value "recommend_companion" differ.
                bundle.putParcelable("search_location", new CountryAndCityBean.County());
                intent.putExtras(bundle);
                intent.putExtra("from", "recommend_companion");
                startActivity(intent);
            }

            @Override
            public void onItemClick(View view, int position, Object dataObject) {
                TravelProfileData profileData = (TravelProfileData) dataObject;
                if (profileData != null) {
                    Intent intent = new Intent(getActivity(), ActivityHostToTravelerDetail.class);
                    intent.putExtra("travel_id", profileData.getId());
                    intent.putExtra("user_id", profileData.getUserId());
                    startActivity(intent);
                }
            }
        });

        //推荐随笔
        storiesView = new com.zenvitor.android.controllers.fields.HorizontalSectionHolder<>(view.findViewById(R.id.viewStories));
        storiesView.setTitle(ProgramHelper.getString(R.string.recommend_stories));
        storiesView.setIcon(R.drawable.icon_story);
        storyAdapter = new TravelStoriesAdapter(getActivity(), getProfile());
        storiesView.setListener(new com.zenvitor.android.controllers.fields.HorizontalSectionHolder.HeaderListener() {
            @Override
            public void onHeaderClick() {
                Intent intent = new Intent(getActivity(), ActivityNavigationDiscoverTravel.class);
                // Opens the discover screen on the NEWS tab, passing its value as the TOPIC extra.
                intent.putExtra("TOPIC", EntityTypes.NavigationTab.NEWS.getValue());
                startActivity(intent);
            }

            @Override
            public void onItemClick(View view, int position, Object dataObject) {
                // Only the first two story positions are logged. A click does nothing else here.
                if(position == 0){
                    AnalyticsTracker.logEvent("Travel Story 1（Travel home screen）");
                }else if(position == 1){
                    AnalyticsTracker.logEvent("Travel Story 2（Travel home screen）");
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    //#region data request
    private void fetchTravelHome() {
        // Starts the stories load first, then builds a signed request for the home data. The
        // session is sent only when it is non-empty, and all three timeouts are 10 seconds.
        final String act = "GetTravelHome";
        loadStories(loadState);
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        // The session id is looked up again for each check and again for the put, and it is added
        // only when it is neither null nor "".
        if (!(AppUtils.getSessionId(getActivity()) == null || "".equals(AppUtils
                .getSessionId(getActivity())))) {
            params.put("session", AppUtils.getSessionId(getActivity()));
        }
        Map<String, String> queryParams = new HashMap<String, String>();
        String local = getProfile().getDetails().getAppLanguage();
        queryParams.put("LocalLanguage", local);
        // The signature covers the action and queryParams, and that same map is sent below as
        // parameters, so LocalLanguage must sit in both places.
        String signature = DisplayFormatter.buildSignedQuery(act, queryParams);
        HttpClientManager.getInstance().addCommonHeaders(params);

        String url = AppUtils.getV2BaseUrl();
        HttpClientManager.url(url).tag(this)
                .connTimeOut(10000L)
                .readTimeOut(10000L)
                .writeTimeOut(10000L)
                .params("action", act)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("signature", signature)
                .params("UserId", getProfile().getUser().getUserId())
                .params(queryParams)
                .execute(new BaseResultCallback() {
                    @Override
                    public void onResult(boolean success, String responseBody, Request request, Response response, int errorCode) {
                        // Only errorCode 0 with a non-null data object changes the screen. Any
                        // other outcome leaves the cached content or the progress image in place.
                        if (errorCode == 0) {
                            JSONObject data = ResponseHelpter.getDataObject(responseBody);
                            if(data != null) {
                                ManageTravelDataBase dataBase = new ManageTravelDataBase(data);
                                if(dataBase != null) {
                                    showTravelHome(dataBase);
                                    travelCard.bindData(dataBase);
                                    // Caches the inner data object, not the whole response body,
                                    // which matches the "data" field that loadCachedData reads
                                    // back.
                                    saveCache(data);
                                }
                                // The only call that hides the progress image and shows the
                                // content.
                                onLoading(false);
                            }
                        }

                    }
                });
    }

    /**
     * Wraps the data with the current user id so loadCachedData can reject another account's
     * cache. If put fails, the exception is logged and the partly built object is still saved.
     */
    private void saveCache(JSONObject data){
        JSONObject saveData = new JSONObject();
        try {
            saveData.put("userId", DisplayFormatter.getUserId(getProfile()));
            saveData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiHelper.savePreferenceIn(ProgramHelper.getContext(), "manage_cache", saveData.toString(), TRAVEL_CACHE_KEY);
    }

    /**
     * fetch plan red point flag
     */
    private void fetchTravelPlansFlag() {
        // Unlike fetchTravelHome, this signs with the profile, uses the API base URL instead of
        // the V2 URL and sends archive "0".
        final String act = "TravelPlansFlag";
        String signature = DisplayFormatter.buildSignature(getProfile(), act);
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (!(AppUtils.getSessionId(getActivity()) == null || "".equals(AppUtils
                .getSessionId(getActivity())))) {
            params.put("session", AppUtils.getSessionId(getActivity()));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        String url = AppUtils.getApiBaseUrl();
        HttpClientManager.url(url).tag(this)
                .connTimeOut(10000L)
                .readTimeOut(10000L)
                .writeTimeOut(10000L)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("action", act)
                .params("signature", signature)
                .params("archive", "0")
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .execute(new JsonCallback<FlagBeen>(FlagBeen.class) {
                    @Override
                    public void onResponse(boolean success, FlagBeen flagBeen, Request request, Response response) {
                        // A null response or an unparsed bean ends the call without changing the
                        // red point.
                        if ((response == null) || (flagBeen == null))
                            return;
                        int plansFlag =  flagBeen.plans_flag;
                        int pendingJobsFlag =  flagBeen.pending_flag;
                        if (travelCard != null) {
                            // Either flag equal to 1 shows the point. For example, plans 0 with
                            // pending 1 shows it, and any other pair, such as 2 and 0, hides it.
                            if ((plansFlag == 1) || (pendingJobsFlag == 1)) {
                                travelCard.setPlanRedPointVisible(true);
                            } else {
                                travelCard.setPlanRedPointVisible(false);
                            }
                        }
                    }
                });
    }
    //#endregion data request

    private void showTravelHome(ManageTravelDataBase dataBase) {

        // Each section is updated only when its list is non-null, so a null list keeps whatever
        // was shown before, such as cached items. Stories are not set here; they come from
        // loadStories.
        if (dataBase.getPopularCity() != null) {
            popularCityAdapter.setCountries(dataBase.getPopularCity());
            popularCountryView.setAdapter(popularCityAdapter);
        }

        if (dataBase.getHostList() != null) {
            hostAdapter.setItems(dataBase.getHostList());
            recommendHostsView.setAdapter(hostAdapter);
        }

        if (dataBase.getTravelList() != null) {
            travelerAdapter.setItems(dataBase.getTravelList());
            recommendTravelersView.setAdapter(travelerAdapter);
        }
    }

    @Override
    public void setEventListener(IEventListener eventListener) {
        // This listener receives the role-switch events from both the pinned switch icon and the
        // header card.
        m_eventListener = eventListener;
    }

    @Override
    public void setData(Object data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always returns false, so no key event is consumed here.
        return false;
    }

    @Override
    public int getFragmentType() {
        // Fixed type 0 for this fragment.
        return 0;
    }


    /**
     * Defaults to 0, so isFirstPage stays true and loadStories keeps requesting unless something
     * assigns it.
     */
    private int loadState;
    private boolean isFirstPage() {
        return loadState == 0;
    }

    /**
     * A null page or a missing adapter leaves the stories section unchanged. Any exception while
     * binding is logged instead of propagated.
     */
    private void showStories(StoriesResponse.StoryPage storyPage) {

        try{
            if (null != storyPage && storyAdapter != null) {
                storyAdapter.setItems(storyPage.getStories());
                storiesView.setAdapter(storyAdapter);
            }
        }catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
    /**
     * Only the first page is requested, and a later page returns without a request. The task asks
     * for 20 items for the given page and user name, with storing enabled and reading from the
     * cache allowed.
     */
    private void loadStories(int page) {
        boolean cacheable = isFirstPage();
        if (cacheable) {
            new FeedRequestTask(getProfile()) {

                @Override
                protected void onPostExecute(StoriesResponse.StoryPage result) {
                    // Routes through onFeedLoaded, which still runs the base onPostExecute before
                    // showing the stories.
                    onFeedLoaded(result);
                }

                protected void onFeedLoaded(StoriesResponse.StoryPage storyPage) {
                    super.onPostExecute(storyPage);
                    showStories(storyPage);
                }
            }.executeOnExecutor(ThreadPools.executor,
                    new FeedRequestTask.FeedTaskArgs(20, page, getUserName())
                            .setStore(cacheable , 180000L)
                            .setFromCache(true));
        }
    }

}
