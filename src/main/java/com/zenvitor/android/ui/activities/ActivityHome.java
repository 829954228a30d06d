/*
 * Drives the home screen: a three-column staggered grid of other members' cards, loaded page by
 * page from the server action AllProfileNew, plus a bottom tab bar, unread badges, a
 * connection-state panel and a press-twice-to-exit back key. When the profile is complete and the
 * app is online, onCreate asks for the signed-in user's own host and travel profiles, and each
 * page reply is flattened into allProfiles. messageHandler waits until both own-profile replies
 * and a page have arrived, then buildHomeProfiles turns each member into at most one card by
 * matching their locations against those own profiles. pageIndex, loadingInProgress, reachedEnd
 * and the static noMoreData are shared by the swipe, scroll and dialog triggers and decide which
 * page is asked for next. The first page's cards are cached as JSON in preferences, and onResume
 * shows them again before the network reply arrives.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.AllProfileNewBean;
import com.zenvitor.android.bean.HomeCacheProfileBean;
import com.zenvitor.android.bean.HomeProfileBean;
import com.zenvitor.android.bean.ReadControllerBeen;
import com.zenvitor.android.bean.UserHostProfileBean;
import com.zenvitor.android.bean.UserTravelProfileBean;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.PublicBaseProfile;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TabViewBinder;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.BodyResultCallback;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.chat.ChatNotifier;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.custom.travel_view.CustomGridLayout;
import com.zenvitor.android.ui.custom.travel_view.ProfileAdapter;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.HashHelper;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.chat.state.IntArrays;
import com.zenvitor.travel.android.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHome extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {

    /**
     * Pull-to-refresh container; setupRecycler enables both directions, with a top swipe reloading
     * page 1 and a bottom swipe asking for the next page.
     */
    private SwipyRefreshLayout swipeRefresh;
    private RecyclerView profileRecycler;
    private LinearLayout barManage,barChat,barMe,barHome,scrollTopLayout;
    private ImageView manageIcon,chatIcon,meIcon,homeIcon;
    /**
     * Red count badges on the manage, chat and me tabs; noDataText carries the no-result message
     * shown inside noFindView.
     */
    private TextView manageRedBadge, chatRedBadge, meRedBadge,noDataText;
    /**
     * noFindView is the empty-result view and loadingDialogView the spinner overlay; the result
     * paths switch these against the grid's visibility.
     */
    private View noFindView,loadingDialogView;
    private ImageView travelImage;
    /**
     * Spin animation started on travelImage in bindViews; it is cancelled once cards, cached or
     * fresh, are shown or a load ends empty.
     */
    private RotateAnimation rotateAnimation;
    private ProfileAdapter profileAdapter;
    /**
     * Three-column vertical staggered layout; the scroll listener reads its last visible positions
     * to trigger paging, and the scroll-to-top gesture moves it to position 0.
     */
    private CustomGridLayout gridLayout;
    /**
     * Kept after first use so that a second end-of-data reply does not stack another dialog while
     * one is still showing.
     */
    private DialogExtended overtimeDialog;
    private ControlConnectionState connectionState;

    /**
     * Set when a page from the third onward comes back with all four groups empty; compared with
     * lastLoadTime to choose between the reload dialog and the no-more toast.
     */
    public Long loadTimeNow;
    /**
     * Set when page 1 returns at least one member, marking how long ago the displayed list was
     * reloaded from the top.
     */
    public Long lastLoadTime;

    /**
     * The four member groups of the latest page reply; a group that came back empty keeps its
     * previous list, so the empty flags below decide whether it is merged.
     */
    private ArrayList<AllProfileNewBean.HostAndTravelerNewBean> hostByTravelerList;
    private ArrayList<AllProfileNewBean.HostAndTravelerNewBean> travelByTravelerList;
    private ArrayList<AllProfileNewBean.HostAndTravelerNewBean> travelByHosterList;
    private ArrayList<AllProfileNewBean.HostAndTravelerNewBean> noTravelHostList;
    private ArrayList<UserHostProfileBean.HostProfile> hostProfiles;
    private ArrayList<UserTravelProfileBean.TravelProfile> travelProfiles;

    /**
     * Reset to false before each page request and set true for each group that came back null or
     * empty; all four true means the page had no members.
     */
    private Boolean hostListEmpty;
    private Boolean travelListEmpty;
    private Boolean travelByHosterEmpty;
    private Boolean noTravelHostEmpty;
    /**
     * Set when the server reports no further members, either an empty page from the third onward
     * or a reply without data; it stops scroll paging until a page-1 load clears it.
     */
    private Boolean reachedEnd = false;

    private final int flagHostProfile = 3;
    private final int flagTravelProfile = 2;
    private final int flagHostTravel = 4;
    private final int flagTravelHost = 8;
    private final int flagNoTravel = 16;
    private final int flagOffline = 32;

    int hostStateFlag = -1;
    /**
     * Card tags: the click listener sends a card tagged "0" to the host detail screen and any
     * other tag to the traveler detail screen.
     */
    private final String travelTagHost = "0";
    private final String travelTagTravel = "1";

    /**
     * Gate flags for messageHandler: hostLoaded and travelLoaded stay true once the own-profile
     * replies arrive, while allLoaded is cleared after each build, so every page needs a fresh
     * signal.
     */
    private boolean hostLoaded;
    private boolean travelLoaded;
    private boolean allLoaded;

    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;

    Handler mainHandler = new Handler();
    /**
     * Incremented in loadProfiles before each request and decremented when a later page fails or
     * comes back empty, so after a first successful load it equals 1; the handler and the merge
     * treat 1 as the first page.
     */
    private int pageIndex = 0;//滚动加载的页数

    /**
     * Every member received since the last page-1 load, in arrival order; buildHomeProfiles
     * rebuilds all cards from it.
     */
    private ArrayList<AllProfileNewBean.HostAndTravelerNewBean> allProfiles = new ArrayList<AllProfileNewBean.HostAndTravelerNewBean>();
    /**
     * Members of the latest page only; its size is the count of rows reported as inserted into the
     * adapter for a later page.
     */
    private ArrayList<AllProfileNewBean.HostAndTravelerNewBean> mergedProfiles = new ArrayList<AllProfileNewBean.HostAndTravelerNewBean>();
    /**
     * The card list given to ProfileAdapter; code here changes it in place and follows each change
     * with a notify call, and the item click listener indexes it by adapter position.
     */
    private ArrayList<HomeProfileBean> homeProfiles = new ArrayList<HomeProfileBean>();

    /**
     * True during the window after a first back press; a second press while it is set closes the
     * app.
     */
    private boolean exitPending = false;

    /**
     * Static, so it outlives this activity instance; once an empty later page sets it, onResume
     * and the scroll listener stop asking for pages until a swipe-loaded later page comes back
     * non-empty.
     */
    static boolean noMoreData = false;
    boolean loadingInProgress = false;

    /**
     * Card count before the latest rebuild; used as the start position of the inserted range.
     */
    int homeProfileCount = 0;

    /**
     * Tap timing for the scroll-to-top area: two taps less than 1000 ms apart scroll the grid to
     * the top.
     */
    private long lastBackPressTime = 0L;
    private int backPressCount = 0;
    /**
     * Posts the delayed spinner dismissal used when a swipe happens while offline.
     */
    private Handler postHandler = new Handler();

    /**
     * Clears exitPending when the delayed message sent by handleBackPress arrives, ending the
     * window for the second press.
     */
    Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };

    /**
     * Registered in onResume with id 0 and removed in onPause; refresh events update the chat
     * badge and count changes go to the connection panel.
     */
    private final ConnectStateListener connectionCallback = new ChatSessionRefresher() {

        @Override
        public void onRefresh() {
            redirectToSplashIfNeeded();
        }

        @Override
        public void onCountChanged(int count) {
            if (connectionState != null)
                connectionState.setConnectState(count);
        }
    };

    /**
     * Created with the looper of the thread constructing the activity, so handleMessage runs there
     * and may touch views. It collects three signals from the network callbacks: what 1 after the
     * user's host profiles, 2 after the travel profiles, 3 after a page has been merged into
     * allProfiles.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hostLoaded = true;
                    break;
                case 2:
                    travelLoaded = true;
                    break;
                case 3:
                    allLoaded = true;
                    break;
            }
            // Cards are built only when all three have arrived, since matching needs both
            // own-profile lists; a page that arrives earlier waits in allProfiles until the last
            // own-profile reply sends its signal.
            if (allLoaded && hostLoaded && travelLoaded) {
                // Records the count before rebuilding; e.g. with 30 cards on screen and a later
                // page of 15 members, the rebuild yields up to 45 cards and 15 rows are reported
                // as inserted from position 30.
                if (homeProfiles.size() > 0){
                    homeProfileCount = homeProfiles.size();
                }else{
                    homeProfileCount = 0;
                }
                buildHomeProfiles();
                // The refresh spinner is stopped once cards are built, whichever trigger started
                // the load.
                swipeRefresh.setRefreshing(false);
                if (profileAdapter != null){
                    // Page 1 replaces the whole list, so the adapter is fully refreshed; later
                    // pages only append, so only the new range is announced.
                    if (pageIndex == 1){
                        profileAdapter.notifyDataSetChanged();
                    }else{
                        profileAdapter.notifyItemRangeInserted(homeProfileCount,mergedProfiles.size());
                    }
                }
                // Only the first page is cached, under the key ActivityHome, for onResume to show
                // before the next network reply; an empty JSON result is not saved.
                if (pageIndex == 1){
                    if (homeProfiles != null && homeProfiles.size()>0){
                        String result_home_cache =  profilesToJson(homeProfiles);
                        if (result_home_cache!=null && !"".equals(result_home_cache)){
                            UiHelper.savePreference(getApplicationContext(),result_home_cache,"ActivityHome");
                        }
                    }

                    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
                    int height = wm.getDefaultDisplay().getHeight();
                    if (profileRecycler.getMeasuredHeight() <= height
                            && DisplayFormatter.isProfileComplete()){
                    }
                }
                // Cleared so the next page needs its own signal 3; the own-profile flags stay set.
                allLoaded = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registered so that ActivityStack.finishAll in handleBackPress closes this screen along
        // with the rest.
        ActivityStack.register(this,"ActivityHome");
        // Views must be bound before listeners are set and before setupRecycler, both of which use
        // them.
        bindViews();
        setClickListeners();
        // The own-profile lists are fetched once per creation and only when the profile is
        // complete and the app is online; without both replies, page replies are stored but no
        // cards are built from them.
        if (DisplayFormatter.isProfileComplete() && !ProgramHelper.getProgramController().checkOffline(false)){
            loadHostProfiles();
            loadTravelProfiles();
        }
        // Creates the adapter that onResume uses, so it has to run here in onCreate.
        setupRecycler();
    }

    /**
     * Only refreshes the chat badge with the number of cached items of the IntArrays.VALUES types.
     */
    private void redirectToSplashIfNeeded() {
        int i = getServerApi().countItems(IntArrays.VALUES);
        TabViewBinder.instance.setBadgeCount(chatRedBadge,i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Home");
        homeIcon.setSelected(true);
        updateTabIcon();
        // Listener id 0 matches the removeListener call in onPause.
        this.getServerApi().addListener(connectionCallback, new int[]{0});
        // Connects the connection panel for the current profile; onPause disconnects it.
        connectionState.connect(getProfile());
        // Shows the current chat count right away instead of waiting for the first refresh event.
        redirectToSplashIfNeeded();

        if(!ProfileCompletionDialogs.promptCompleteProfileFully(this, getProfile()))
            ProfileCompletionDialogs.promptCompleteProfileFully(this, getProfile());

        // While no page beyond the first has been counted, the cached page-1 cards are shown at
        // once, replacing the in-memory list, and the spinner and empty view are hidden.
        if (pageIndex == 0 || pageIndex == 1){
            String result_home_cache =  UiHelper.loadPreference(getApplicationContext(),"ActivityHome");
            // A missing or empty cache leaves the current list as it is.
            if (result_home_cache!=null && !"".equals(result_home_cache)){
                // The cache string has the form written by profilesToJson, e.g.
                // {"list":[card,card]}, and is parsed back into HomeCacheProfileBean.list.
                HomeCacheProfileBean homeCacheProfileBean = ResponseHelpter.getObject(result_home_cache, HomeCacheProfileBean.class);
                if (homeCacheProfileBean!=null){
                    List<HomeProfileBean> list = homeCacheProfileBean.list;
                    if (list != null && list.size()>0){
                        homeProfiles.clear();
                        homeProfiles.addAll(list);
                        profileAdapter.notifyDataSetChanged();
                        if (rotateAnimation != null){
                            rotateAnimation.cancel();
                            loadingDialogView.setVisibility(View.GONE);
                            noFindView.setVisibility(View.GONE);
                            profileRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // Page loading, the manage badge and the me badge all require a complete profile.
        if (DisplayFormatter.isProfileComplete()){
            // Asks for the page after pageIndex: the first resume sends pageNum 1, and a later
            // resume with pageIndex 1 sends pageNum 2; nothing is sent once noMoreData is set or
            // there is no account key.
            if (!noMoreData && getAccountKey() != null && !"".equals(getAccountKey())){
                loadProfiles(pageIndex);
            }
            if(DisplayFormatter.isProfileComplete()){

                // The manage badge first shows the stored counts, then loadUnreadCounts replaces
                // them with the server's.
                showRedCount(manageRedBadge);
                loadUnreadCounts();

            }
            // Refreshes the me-tab badge from the profile's role type.
            updateProfileBadge();
        }
        // When offline, loadProfiles returns without a request, so any spinner left on is stopped
        // here.
        if(ProgramHelper.getProgramController().isOffline())
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Rebuilds homeProfiles from every member in allProfiles, at most one card per member and in
     * order. A host profile located where the user plans to travel is tried first, then a travel
     * profile heading where the user hosts, then the fallback in addMergedProfile. With no members
     * it hides the grid and shows the empty view instead; in both cases the spinner animation is
     * stopped.
     */
    private void buildHomeProfiles() {
        if (allProfiles != null && allProfiles.size()>0){
            homeProfiles.clear();
            for (int i = 0;i<allProfiles.size();i++){
                AllProfileNewBean.HostAndTravelerNewBean hostAndTravelerNewBean = allProfiles.get(i);
                ArrayList<AllProfileNewBean.HostProfileHomeBean> allHostProfileList  = hostAndTravelerNewBean.host_profile;
                ArrayList<AllProfileNewBean.TravelProfileHomeBean> allTravelProfileList  = hostAndTravelerNewBean.travel_profile;
                Boolean addResult = false;
                // Takes the first of the member's host profiles that matches any of the user's
                // travel destinations, tagged "0" with the host location as the card's place.
                if (allHostProfileList!=null && allHostProfileList.size()>0){
                    for (int k = 0;k<allHostProfileList.size();k++){
                        AllProfileNewBean.HostProfileHomeBean hostProfileHomeBean = allHostProfileList.get(k);
                        if (isHostMatchingTravel(hostProfileHomeBean)){
                            HomeProfileBean homeProfileBean = new HomeProfileBean();
                            homeProfileBean.setUserId(hostAndTravelerNewBean.id);
                            homeProfileBean.setAvatarUrl(hostAndTravelerNewBean.avartar_url);

                            homeProfileBean.setCountry(hostProfileHomeBean.host_country);
                            homeProfileBean.setProvince(hostProfileHomeBean.host_province);
                            homeProfileBean.setCity(hostProfileHomeBean.host_city);
                            homeProfileBean.setOnlineState(hostAndTravelerNewBean.online_status);
                            homeProfileBean.setNationality(hostAndTravelerNewBean.country);
                            homeProfileBean.setTravelTag(travelTagHost);
                            homeProfileBean.setId(hostProfileHomeBean.id);
                            homeProfileBean.setFirstName(hostAndTravelerNewBean.first_name);
                            homeProfileBean.setLastName(hostAndTravelerNewBean.last_name);
                            homeProfileBean.setSuspsrv(hostAndTravelerNewBean.suspsrv);
                            homeProfileBean.setSusp(hostAndTravelerNewBean.susp);

                            homeProfileBean.setRestrictions(hostAndTravelerNewBean.restrictions);
                            homeProfileBean.setShowHide(hostAndTravelerNewBean.show_hide);
                            homeProfileBean.setProfileType(hostAndTravelerNewBean.profiletype);
                            homeProfileBean.setLastOnline(hostAndTravelerNewBean.last_online);

                            homeProfiles.add(homeProfileBean);
                            addResult = true;
                            break;
                        }
                    }
                }
                // Tried only when no host card was made and the user has host profiles of their
                // own, since isTravelMatchingHost walks hostProfiles; the first travel profile
                // whose destination matches one of them becomes a card tagged "1".
                if (!addResult && allTravelProfileList!=null && allTravelProfileList.size()>0 && hostProfiles!=null && hostProfiles.size()>0){
                    for (int k = 0;k<allTravelProfileList.size();k++){
                        AllProfileNewBean.TravelProfileHomeBean travelProfileHomeBean = allTravelProfileList.get(k);
                        if (isTravelMatchingHost(travelProfileHomeBean)){
                            HomeProfileBean homeProfileBean = new HomeProfileBean();
                            homeProfileBean.setUserId(hostAndTravelerNewBean.id);
                            homeProfileBean.setAvatarUrl(hostAndTravelerNewBean.avartar_url);
                            homeProfileBean.setCountry(travelProfileHomeBean.going_to_country);
                            homeProfileBean.setProvince(travelProfileHomeBean.going_to_province);
                            homeProfileBean.setCity(travelProfileHomeBean.going_to_city);
                            homeProfileBean.setOnlineState(hostAndTravelerNewBean.online_status);
                            homeProfileBean.setNationality(hostAndTravelerNewBean.country);
                            homeProfileBean.setTravelTag(travelTagTravel);
                            homeProfileBean.setId(travelProfileHomeBean.id);
                            homeProfileBean.setFirstName(hostAndTravelerNewBean.first_name);
                            homeProfileBean.setLastName(hostAndTravelerNewBean.last_name);
                            homeProfileBean.setSuspsrv(hostAndTravelerNewBean.suspsrv);
                            homeProfileBean.setSusp(hostAndTravelerNewBean.susp);

                            homeProfileBean.setRestrictions(hostAndTravelerNewBean.restrictions);
                            homeProfileBean.setShowHide(hostAndTravelerNewBean.show_hide);
                            homeProfileBean.setProfileType(hostAndTravelerNewBean.profiletype);
                            homeProfileBean.setLastOnline(hostAndTravelerNewBean.last_online);

                            homeProfiles.add(homeProfileBean);
                            addResult = true;
                            break;
                        }
                    }
                }
                //既不是旅行者,也不是Host
                if (!addResult){
                    addMergedProfile(hostAndTravelerNewBean);
                }
            }
            // Members exist, so the grid replaces both the spinner and the empty view.
            if (rotateAnimation != null){
                rotateAnimation.cancel();
            }
            loadingDialogView.setVisibility(View.GONE);
            noFindView.setVisibility(View.GONE);
            profileRecycler.setVisibility(View.VISIBLE);
        }else{
            // No members: the grid is hidden and the empty view shown, while homeProfiles keeps
            // whatever cards it already held.
            if (rotateAnimation != null){
                rotateAnimation.cancel();
            }
            profileRecycler.setVisibility(View.GONE);
            loadingDialogView.setVisibility(View.GONE);
            noFindView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the host location matches the destination of any of the user's travel
     * profiles. The host country must be non-empty and equal; a non-empty host province must
     * equal, and a non-empty host city must equal; empty host province or city matches anything.
     * E.g. host (A, empty, C) matches travel (A, P, C) for any P, and host (A, B, empty) matches
     * (A, B, any city). Returns false when travelProfiles is null or the host country is empty.
     */
    private Boolean isHostMatchingTravel(AllProfileNewBean.HostProfileHomeBean hostProfileHomeBean) {
        if (hostProfileHomeBean != null && travelProfiles != null){
            for (int i = 0;i<travelProfiles.size();i++){
                UserTravelProfileBean.TravelProfile travelProfile = travelProfiles.get(i);
                if (travelProfile != null && hostProfileHomeBean!=null && hostProfileHomeBean.host_country != null && !"".equals(hostProfileHomeBean.host_country)){
                    if (hostProfileHomeBean.host_country.equals(travelProfile.going_to_country)){
                        if (hostProfileHomeBean.host_province != null && !"".equals(hostProfileHomeBean.host_province)){
                            if (hostProfileHomeBean.host_province.equals(travelProfile.going_to_province)){
                                if (hostProfileHomeBean.host_city != null && !"".equals(hostProfileHomeBean.host_city)){
                                    if (hostProfileHomeBean.host_city.equals(travelProfile.going_to_city)){
                                        return true;
                                    }
                                }else{
                                    return true;
                                }
                            }
                        }else{
                            if (hostProfileHomeBean.host_city != null && !"".equals(hostProfileHomeBean.host_city)){
                                if (hostProfileHomeBean.host_city.equals(travelProfile.going_to_city)){
                                    return true;
                                }
                            }else{
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mirror of isHostMatchingTravel with the member's travel destination as the fixed side,
     * checked against each of the user's host profiles: a non-empty destination country, province
     * and city must each equal the host's, and an empty province or city matches any. The caller
     * checks hostProfiles for null and empty before calling.
     */
    private Boolean isTravelMatchingHost(AllProfileNewBean.TravelProfileHomeBean travelProfileHomeBean) {
        if (travelProfileHomeBean != null){
            for (int i = 0;i<hostProfiles.size();i++){
                UserHostProfileBean.HostProfile hostProfile = hostProfiles.get(i);
                if (hostProfile != null && travelProfileHomeBean!=null && travelProfileHomeBean.going_to_country != null && !"".equals(travelProfileHomeBean.going_to_country)){
                    if (travelProfileHomeBean.going_to_country.equals(hostProfile.host_country)){
                        if (travelProfileHomeBean.going_to_province != null && !"".equals(travelProfileHomeBean.going_to_province)){
                            if (travelProfileHomeBean.going_to_province.equals(hostProfile.host_province)){
                                if (travelProfileHomeBean.going_to_city != null && !"".equals(travelProfileHomeBean.going_to_city)){
                                    if (travelProfileHomeBean.going_to_city.equals(hostProfile.host_city)){
                                        return true;
                                    }
                                }else{
                                    return true;
                                }
                            }
                        }else{
                            if (travelProfileHomeBean.going_to_city != null && !"".equals(travelProfileHomeBean.going_to_city)){
                                if (travelProfileHomeBean.going_to_city.equals(hostProfile.host_city)){
                                    return true;
                                }
                            }else{
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fallback card for a member matching none of the user's profiles, made from the first entries
     * only. With both a host and a travel profile, DateFormatter.compareDates over their modify
     * dates decides: "0" picks the host, any other result the travel profile. With only one kind,
     * its first entry is used; with neither, the member's own place fills the card. Nothing is
     * added for a null member or a null first entry.
     */
    private void addMergedProfile(AllProfileNewBean.HostAndTravelerNewBean allProfileNewBean) {
        if (allProfileNewBean != null){
            ArrayList<AllProfileNewBean.HostProfileHomeBean> hostProfileHomeBeanList = allProfileNewBean.host_profile;
            ArrayList<AllProfileNewBean.TravelProfileHomeBean> travelProfileHomeBeanList = allProfileNewBean.travel_profile;
            if (hostProfileHomeBeanList!=null && hostProfileHomeBeanList.size()>0 && travelProfileHomeBeanList!=null && travelProfileHomeBeanList.size()>0){
                AllProfileNewBean.HostProfileHomeBean hostProfileHomeBean = hostProfileHomeBeanList.get(0);
                AllProfileNewBean.TravelProfileHomeBean travelProfileHomeBean = travelProfileHomeBeanList.get(0);
                if (hostProfileHomeBean!=null && travelProfileHomeBean!=null){
                    String result = DateFormatter.compareDates(hostProfileHomeBean.modify_date,travelProfileHomeBean.modify_date);
                    if (result.equals("0")){
                        HomeProfileBean homeProfileBean = new HomeProfileBean();
                        homeProfileBean.setUserId(allProfileNewBean.id);
                        homeProfileBean.setAvatarUrl(allProfileNewBean.avartar_url);
                        homeProfileBean.setCountry(hostProfileHomeBean.host_country);
                        homeProfileBean.setProvince(hostProfileHomeBean.host_province);
                        homeProfileBean.setCity(hostProfileHomeBean.host_city);
                        homeProfileBean.setOnlineState(allProfileNewBean.online_status);
                        homeProfileBean.setNationality(allProfileNewBean.country);
                        homeProfileBean.setTravelTag(travelTagHost);
                        homeProfileBean.setId(hostProfileHomeBean.id);
                        homeProfileBean.setFirstName(allProfileNewBean.first_name);
                        homeProfileBean.setLastName(allProfileNewBean.last_name);
                        homeProfileBean.setSuspsrv(allProfileNewBean.suspsrv);
                        homeProfileBean.setSusp(allProfileNewBean.susp);

                        homeProfileBean.setRestrictions(allProfileNewBean.restrictions);
                        homeProfileBean.setShowHide(allProfileNewBean.show_hide);
                        homeProfileBean.setProfileType(allProfileNewBean.profiletype);
                        homeProfileBean.setLastOnline(allProfileNewBean.last_online);

                        homeProfiles.add(homeProfileBean);
                    }else{
                        HomeProfileBean homeProfileBean = new HomeProfileBean();
                        homeProfileBean.setUserId(allProfileNewBean.id);
                        homeProfileBean.setAvatarUrl(allProfileNewBean.avartar_url);
                        homeProfileBean.setCountry(travelProfileHomeBean.going_to_country);
                        homeProfileBean.setProvince(travelProfileHomeBean.going_to_province);
                        homeProfileBean.setCity(travelProfileHomeBean.going_to_city);
                        homeProfileBean.setOnlineState(allProfileNewBean.online_status);
                        homeProfileBean.setNationality(allProfileNewBean.country);
                        homeProfileBean.setTravelTag(travelTagTravel);
                        homeProfileBean.setId(travelProfileHomeBean.id);
                        homeProfileBean.setFirstName(allProfileNewBean.first_name);
                        homeProfileBean.setLastName(allProfileNewBean.last_name);
                        homeProfileBean.setSuspsrv(allProfileNewBean.suspsrv);
                        homeProfileBean.setSusp(allProfileNewBean.susp);

                        homeProfileBean.setRestrictions(allProfileNewBean.restrictions);
                        homeProfileBean.setShowHide(allProfileNewBean.show_hide);
                        homeProfileBean.setProfileType(allProfileNewBean.profiletype);
                        homeProfileBean.setLastOnline(allProfileNewBean.last_online);

                        homeProfiles.add(homeProfileBean);
                    }
                }
            }else{
                // At least one list is missing or empty: a host entry is used if there is one,
                // otherwise a travel entry.
                if (hostProfileHomeBeanList!=null && hostProfileHomeBeanList.size()>0){
                    AllProfileNewBean.HostProfileHomeBean hostProfileHomeBean = hostProfileHomeBeanList.get(0);
                    if (hostProfileHomeBean!=null){
                        HomeProfileBean homeProfileBean = new HomeProfileBean();
                        homeProfileBean.setUserId(allProfileNewBean.id);
                        homeProfileBean.setAvatarUrl(allProfileNewBean.avartar_url);
                        homeProfileBean.setCountry(hostProfileHomeBean.host_country);
                        homeProfileBean.setProvince(hostProfileHomeBean.host_province);
                        homeProfileBean.setCity(hostProfileHomeBean.host_city);
                        homeProfileBean.setOnlineState(allProfileNewBean.online_status);
                        homeProfileBean.setNationality(allProfileNewBean.country);
                        homeProfileBean.setTravelTag(travelTagHost);
                        homeProfileBean.setId(hostProfileHomeBean.id);
                        homeProfileBean.setFirstName(allProfileNewBean.first_name);
                        homeProfileBean.setLastName(allProfileNewBean.last_name);
                        homeProfileBean.setSuspsrv(allProfileNewBean.suspsrv);
                        homeProfileBean.setSusp(allProfileNewBean.susp);

                        homeProfileBean.setRestrictions(allProfileNewBean.restrictions);
                        homeProfileBean.setShowHide(allProfileNewBean.show_hide);
                        homeProfileBean.setProfileType(allProfileNewBean.profiletype);
                        homeProfileBean.setLastOnline(allProfileNewBean.last_online);

                        homeProfiles.add(homeProfileBean);
                    }
                }else if (travelProfileHomeBeanList!=null && travelProfileHomeBeanList.size()>0){
                    AllProfileNewBean.TravelProfileHomeBean travelProfileHomeBean = travelProfileHomeBeanList.get(0);
                    if (travelProfileHomeBean!=null){
                        HomeProfileBean homeProfileBean = new HomeProfileBean();
                        homeProfileBean.setUserId(allProfileNewBean.id);
                        homeProfileBean.setAvatarUrl(allProfileNewBean.avartar_url);
                        homeProfileBean.setCountry(travelProfileHomeBean.going_to_country);
                        homeProfileBean.setProvince(travelProfileHomeBean.going_to_province);
                        homeProfileBean.setCity(travelProfileHomeBean.going_to_city);
                        homeProfileBean.setOnlineState(allProfileNewBean.online_status);
                        homeProfileBean.setNationality(allProfileNewBean.country);
                        homeProfileBean.setTravelTag(travelTagTravel);
                        homeProfileBean.setId(travelProfileHomeBean.id);
                        homeProfileBean.setFirstName(allProfileNewBean.first_name);
                        homeProfileBean.setLastName(allProfileNewBean.last_name);
                        homeProfileBean.setSuspsrv(allProfileNewBean.suspsrv);
                        homeProfileBean.setSusp(allProfileNewBean.susp);
                        homeProfileBean.setShowHide(allProfileNewBean.show_hide);
                        homeProfileBean.setRestrictions(allProfileNewBean.restrictions);
                        homeProfileBean.setLastOnline(allProfileNewBean.last_online);

                        homeProfiles.add(homeProfileBean);
                    }
                }else{
                    // Neither list has entries: the card uses the member's location, province and
                    // city with id "0", tagged as a host card, so a tap opens the host detail
                    // screen with host id "0".
                    HomeProfileBean homeProfileBean = new HomeProfileBean();
                    homeProfileBean.setUserId(allProfileNewBean.id);
                    homeProfileBean.setAvatarUrl(allProfileNewBean.avartar_url);
                    homeProfileBean.setCountry(allProfileNewBean.location);
                    homeProfileBean.setProvince(allProfileNewBean.province);
                    homeProfileBean.setCity(allProfileNewBean.city);
                    homeProfileBean.setOnlineState(allProfileNewBean.online_status);
                    homeProfileBean.setNationality(allProfileNewBean.country);
                    homeProfileBean.setTravelTag(travelTagHost);
                    homeProfileBean.setId("0");
                    homeProfileBean.setFirstName(allProfileNewBean.first_name);
                    homeProfileBean.setLastName(allProfileNewBean.last_name);
                    homeProfileBean.setSuspsrv(allProfileNewBean.suspsrv);
                    homeProfileBean.setSusp(allProfileNewBean.susp);

                    homeProfileBean.setRestrictions(allProfileNewBean.restrictions);
                    homeProfileBean.setShowHide(allProfileNewBean.show_hide);
                    homeProfileBean.setProfileType(allProfileNewBean.profiletype);
                    homeProfileBean.setLastOnline(allProfileNewBean.last_online);

                    homeProfiles.add(homeProfileBean);
                }
            }
        }
    }

    /**
     * Builds the page-1 cache string by joining each card's toString inside a list field; e.g. two
     * cards a and b give {"list":[a,b]}, which onResume parses back into HomeCacheProfileBean. A
     * null or empty list yields the empty string, which the caller does not save.
     */
    private String profilesToJson(ArrayList<HomeProfileBean> allProfileList){
        StringBuffer result_profiles = new StringBuffer();
        if (allProfileList != null && allProfileList.size()>0){
            StringBuffer list = new StringBuffer();
            for (int i = 0;i<allProfileList.size();i++){
                HomeProfileBean homedProfile = allProfileList.get(i);
                if (i == 0){
                    list.append(homedProfile.toString());
                }else{
                    list.append(",").append(homedProfile.toString());
                }
            }
            String listField = String.format("\"%s\":%s", "list", "["+list.toString()+"]");
            result_profiles.append("{").append(listField).append("}");
        }
        return result_profiles.toString();
    }

    /**
     * Looks up the views and starts the loading state, with the spinner overlay visible and
     * rotating and the empty view hidden, until a cached or fresh result switches them.
     */
    private void bindViews() {

        swipeRefresh = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        profileRecycler = (RecyclerView) findViewById(R.id.test_recycler_view);
        barManage = (LinearLayout) findViewById(R.id.bar_manage);
        barChat = (LinearLayout) findViewById(R.id.bar_chat);
        barMe = (LinearLayout) findViewById(R.id.bar_me);
        barHome = (LinearLayout) findViewById(R.id.bar_home);

        manageIcon = (ImageView) findViewById(R.id.iv_manage);
        chatIcon = (ImageView) findViewById(R.id.iv_chat);
        meIcon = (ImageView) findViewById(R.id.iv_me);
        homeIcon = (ImageView) findViewById(R.id.iv_home);

        manageRedBadge = (TextView) findViewById(R.id.tv_manage_red);
        chatRedBadge = (TextView) findViewById(R.id.tv_chat_red);
        meRedBadge = (TextView) findViewById(R.id.tv_me_red);
        noFindView = findViewById(R.id.iv_no_find);

        travelImage = (ImageView) findViewById(R.id.travel);
        loadingDialogView = findViewById(R.id.view_dialog);
        rotateAnimation = AppUtils.startRotation(travelImage);
        loadingDialogView.setVisibility(View.VISIBLE);
        noFindView.setVisibility(View.GONE);

        noDataText = (TextView) findViewById(R.id.no_data);
        scrollTopLayout = (LinearLayout) findViewById(R.id.ly_parent_ScrollTop);
        connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
    }

    /**
     * Routes the four tabs and the scroll-to-top area to onClick, and makes this activity the
     * panel's connection listener.
     */
    private void setClickListeners() {
        barManage.setOnClickListener(this);
        barChat.setOnClickListener(this);
        barMe.setOnClickListener(this);
        barHome.setOnClickListener(this);
        scrollTopLayout.setOnClickListener(this);
        connectionState.setListener(this);
    }

    /**
     * Picks the manage tab icon from the role stored for the account: "HOST" gives the host
     * selector, "TRAVEL" or no stored role gives the travel selector, and any other value leaves
     * the icon as it was; the icon is left unselected since home is the current tab.
     */
    private void updateTabIcon(){
        String role = DisplayFormatter.loadManageRole(getAccountKey());
        if (!TextUtils.isEmpty(role)){
            if (role.equals("HOST")){
                Drawable tabIcon = ProgramHelper.getDrawable(R.drawable.selector_tab_host);
                manageIcon.setImageDrawable(tabIcon);
                manageIcon.setSelected(false);
            }else if(role.equals("TRAVEL")){
                Drawable tabIcon = ProgramHelper.getDrawable(R.drawable.selector_tab_travel);
                manageIcon.setImageDrawable(tabIcon);
                manageIcon.setSelected(false);
            }
        }else{
            Drawable tabIcon = ProgramHelper.getDrawable(R.drawable.selector_tab_travel);
            manageIcon.setImageDrawable(tabIcon);
            manageIcon.setSelected(false);
        }
    }

    /**
     * Wires the grid to homeProfiles and sets up three paging triggers: a swipe at the top reloads
     * page 1, while a swipe at the bottom and scrolling near the end ask for the next page. It
     * also routes card taps to the detail screens by tag.
     */
    private void setupRecycler() {
        profileAdapter = new ProfileAdapter(getProfile(), this, homeProfiles);
        gridLayout = new CustomGridLayout(3, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the staggered layout from moving items to fill gaps, so cards
        // keep their positions while pages are appended.
        gridLayout.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        gridLayout.setSpanCount(3);
        profileRecycler.setHasFixedSize(true);
        // No item animator, so the bulk notify calls redraw without change animations.
        profileRecycler.setItemAnimator(null);
        profileRecycler.setPadding(0, 0, 0, 0);
        profileRecycler.setLayoutManager(gridLayout);
        profileRecycler.setAdapter(profileAdapter);

        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Resetting to 0 makes loadProfiles treat this as page 1: it clears
                    // reachedEnd, sets pageIndex to 1 and sends pageNum 1. If a request is already
                    // in flight it returns early and pageIndex stays 0.
                    pageIndex = 0;
                    if(ProgramHelper.getProgramController().checkOffline(true)){
                        Runnable dismissSwipeRefresh = new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        };
                        // Offline: no request is made, and the spinner started by the gesture is
                        // dismissed after 500 ms.
                        postHandler.postDelayed(dismissSwipeRefresh, 500);
                    }else{
                        if (DisplayFormatter.isProfileComplete()){
                            loadProfiles(pageIndex);
                        }
                    }
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {// 上拉加载更多
                    if(ProgramHelper.getProgramController().checkOffline(true)){
                        Runnable dismissSwipeRefresh = new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        };
                        postHandler.postDelayed(dismissSwipeRefresh, 500);
                    }else{
                        if (DisplayFormatter.isProfileComplete()){
                            loadProfiles(pageIndex);
                        }
                    }
                }
            }
        });

        // Scroll-driven paging runs only on downward scrolls, while neither reachedEnd nor
        // noMoreData is set, and when the furthest visible item is within six of the end. E.g.
        // with 30 cards and a last visible position of 24, 24 + 6 >= 30 triggers loadProfiles; at
        // position 23 it does not.
        profileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!reachedEnd){
                    if (dy > 0) {
                        int lastPositions[] = gridLayout.findLastVisibleItemPositions(null);
                        int lastPos = maxPosition(lastPositions);
                        if (!noMoreData && (lastPositions == null || lastPos + 6 >= profileAdapter.getItemCount())) {
                            if (DisplayFormatter.isProfileComplete()){
                                loadProfiles(pageIndex);
                            }
                        }
                    }
                }
            }
        });

        profileAdapter.setItemClickListener(new ProfileAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // position is an index into homeProfiles, the adapter's list.
                HomeProfileBean homedProfile = homeProfiles.get(position);
                String travelTag = homedProfile.getTravelTag();
                if (travelTag != null && !"".equals(travelTag)){
                    if (travelTag.equals("0")){
                        // Online, the LocalDataStore call is skipped by short-circuit and the
                        // detail screen opens. Offline, it opens only when
                        // LocalDataStore.updateHostField returns true for the card's ids;
                        // otherwise a toast says the feature is unavailable offline.
                        if(ProgramHelper.getProgramController().checkOffline(false) && !LocalDataStore.updateHostField(ContextHelper.getContext(),homedProfile.getId(),homedProfile.getUserId())){
                            Toast.makeText(ActivityHome.this, ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_LONG).show();
                        }else{
                            Intent intent = new Intent(ActivityHome.this, ActivityHostDetail.class);
                            intent.putExtra("tag", "ActivityHome");
                            intent.putExtra("user_id", homedProfile.getUserId());
                            intent.putExtra("host_id", homedProfile.getId());
                            // Request code 1 is matched in onActivityResult, where result code 2
                            // finishes this screen.
                            startActivityForResult(intent,1);
                        }
                    }else{
                        // The same offline rule applies to traveler cards, using
                        // LocalDataStore.removeTravel on the card's id; this screen is started
                        // without expecting a result.
                        if(ProgramHelper.getProgramController().checkOffline(false) && !LocalDataStore.removeTravel(ContextHelper.getContext(),homedProfile.getId())){
                            Toast.makeText(ActivityHome.this, ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_LONG).show();
                        }else{
                            Intent intent = new Intent(ActivityHome.this, ActivityHostToTravelerDetail.class);
                            intent.putExtra("user_id", homedProfile.getUserId());
                            intent.putExtra("travel_id", homedProfile.getId());
                            intent.putExtra("tag", "ActivityHome");
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Largest of the last visible positions, one per span of the staggered grid; e.g. {24, 22, 23}
     * gives 24. The array must hold at least one element, since the first one seeds the maximum.
     */
    private int maxPosition(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            max = value > max ? value : max;
        }
        return max;
    }

    /**
     * Requests the user's own host profiles, signed with DisplayFormatter.buildSignature and
     * carrying the token and user id, with 10000 ms connect, read and write timeouts. On a
     * successful reply the list goes to hostProfiles and signal 1 goes to messageHandler; a failed
     * or unparsable reply sends nothing, so cards stay unbuilt.
     */
    private void loadHostProfiles(){
        String url = AppUtils.getApiBaseUrl();
        String signatureStr = DisplayFormatter.buildSignature(this.getProfile(),"GetUserHostProfile");
        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        // The session entry is added only when a non-empty session id exists.
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))){
            requestParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(requestParams);
        HttpClientManager.url(url).tag(this).connectTimeout(10000).readTimeout(10000).writeTimeout(10000)
                .param("signature", signatureStr)
                .param("action", "GetUserHostProfile")
                .param("AuthToken",this.getProfile().getSession().getCredentials().getToken())
                .param("UserId", this.getProfile().getDetails().getUserId())
                .execute(new BodyResultCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        UserHostProfileBean userHostProfileBean = ResponseHelpter.getObject(s,UserHostProfileBean.class);
                        if (userHostProfileBean!=null && userHostProfileBean.responseIsSuccess()){
                            hostProfiles = userHostProfileBean.data;
                            Message message = new Message();
                            message.what = 1;
                            messageHandler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Same request as loadHostProfiles, for the travel profiles: a successful reply fills
     * travelProfiles and sends signal 2.
     */
    private void loadTravelProfiles(){
        String url = AppUtils.getApiBaseUrl();
        String signatureStr = DisplayFormatter.buildSignature(this.getProfile(),"GetUserTravelProfile");
        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))){
            requestParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(requestParams);
        HttpClientManager.url(url).tag(this).connectTimeout(10000).readTimeout(10000).writeTimeout(10000)
                .param("signature", signatureStr)
                .param("action", "GetUserTravelProfile")
                .param("AuthToken", this.getProfile().getSession().getCredentials().getToken())
                .param("UserId", this.getProfile().getDetails().getUserId())
                .execute(new BodyResultCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        UserTravelProfileBean userTravelProfileBean = ResponseHelpter.getObject(s,UserTravelProfileBean.class);
                        if (userTravelProfileBean!=null && userTravelProfileBean.responseIsSuccess()){
                            travelProfiles = userTravelProfileBean.data;
                            Message message = new Message();
                            message.what = 2;
                            messageHandler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Fetches one page of members. page is the pageIndex before the increment, so loadProfiles(0)
     * leaves pageIndex at 1. A non-empty reply is merged into allProfiles and signal 3 is sent.
     * When a later page comes back empty or the request fails, pageIndex is rolled back so the
     * same page is asked for again next time.
     */
    private void loadProfiles(final int page) {
        // A page-1 load re-enables scroll paging by clearing reachedEnd, even if the request below
        // is then skipped.
        if(page == 0){
            reachedEnd = false;
        }
        // Offline, nothing is sent and the in-flight flag is cleared, so pageIndex is not
        // advanced.
        if(ProgramHelper.getProgramController().isOffline()){
            loadingInProgress = false;
            return;
        }
        // Only one page request may be in flight. The flag is cleared when a response arrives or
        // the request fails, when going offline, and in onPause while the refresh indicator is active.
        if (loadingInProgress)
            return;
        loadingInProgress = true;
        // Advanced before the request, so the handler and mergeLoadedProfiles see 1 for the first
        // page when the reply arrives.
        pageIndex ++;

        // Cleared for each request; the reply sets them for each empty group.
        hostListEmpty = false;
        travelListEmpty = false;
        travelByHosterEmpty = false;
        noTravelHostEmpty = false;

        String url = AppUtils.getApiBaseUrl();
        // The signature is the hash of the base URL, action name, token and user id concatenated
        // in that order; changing the order or the action text changes the hash.
        String signatureStr = url + "AllProfileNew" + this.getProfile().getSession().getCredentials().getToken() + this.getProfile().getDetails().getUserId();
        String signature = HashHelper.hash(signatureStr);

        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))){
            requestParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(requestParams);
        // pageNum is one-based while page is zero-based; e.g. loadProfiles(2) asks for pageNum 3.
        HttpClientManager.url(url).tag(this).connectTimeout(10000).readTimeout(10000).writeTimeout(10000)
                .param("signature", signature)
                .param("action", "AllProfileNew")
                .param("AuthToken", this.getProfile().getSession().getCredentials().getToken())
                .param("UserId", this.getProfile().getDetails().getUserId())
                .param("pageNum", String.valueOf(page+1))
                .execute(new BodyResultCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Cleared first, so whichever branch below runs, the next request is free
                        // to go.
                        loadingInProgress = false;
                        AllProfileNewBean allProfileNewBean = ResponseHelpter.getObject(s,AllProfileNewBean.class);
                        if (allProfileNewBean != null && allProfileNewBean.responseIsSuccess()){
                            AllProfileNewBean.HostAndTravelInfo hostAndTravelerNews = allProfileNewBean.data;
                            if (hostAndTravelerNews != null){
                                // First page: groups that came back empty are flagged, and the
                                // rest replace the stored lists.
                                if(page == 0){
                                    if (hostAndTravelerNews.HostByTravelerNew != null && hostAndTravelerNews.HostByTravelerNew.size() > 0){
                                        hostByTravelerList = hostAndTravelerNews.HostByTravelerNew;
                                    }else{
                                        hostListEmpty = true;
                                    }
                                    if (hostAndTravelerNews.TravelByTravelerNew != null && hostAndTravelerNews.TravelByTravelerNew.size() > 0){
                                        travelByTravelerList = hostAndTravelerNews.TravelByTravelerNew;
                                    }else{
                                        travelListEmpty = true;
                                    }
                                    if (hostAndTravelerNews.TravelByHosterNew != null && hostAndTravelerNews.TravelByHosterNew.size() > 0){
                                        travelByHosterList = hostAndTravelerNews.TravelByHosterNew;
                                    }else{
                                        travelByHosterEmpty = true;
                                    }
                                    if (hostAndTravelerNews.NoTravelHostNew != null && hostAndTravelerNews.NoTravelHostNew.size() > 0){
                                        noTravelHostList = hostAndTravelerNews.NoTravelHostNew;
                                    }else{
                                        noTravelHostEmpty = true;
                                    }
                                    // No members at all on page 1: the empty view is shown with
                                    // the two no-data strings joined, nothing is built, and the
                                    // grid's visibility is not changed here.
                                    if (hostListEmpty && travelListEmpty && travelByHosterEmpty && noTravelHostEmpty){
                                        if (swipeRefresh!=null){
                                            swipeRefresh.setRefreshing(false);
                                        }
                                        loadingDialogView.setVisibility(View.GONE);
                                        noFindView.setVisibility(View.VISIBLE);
                                        noDataText.setText(ContextHelper.getContextString(R.string.no_find_data1)  + ContextHelper.getContextString(R.string.no_find_data2));
                                    }else{
                                        // lastLoadTime marks when the list was last reloaded from
                                        // page 1, for the elapsed-time check on later empty pages.
                                        lastLoadTime = System.currentTimeMillis();
                                        mergeLoadedProfiles();
                                        Message message = new Message();
                                        message.what = 3;
                                        messageHandler.sendMessage(message);
                                    }
                                }else{
                                    // Later page: same per-group handling as page 1.
                                    if (hostAndTravelerNews.HostByTravelerNew != null && hostAndTravelerNews.HostByTravelerNew.size() > 0){
                                        hostByTravelerList = hostAndTravelerNews.HostByTravelerNew;
                                    }else{
                                        hostListEmpty = true;
                                    }
                                    if (hostAndTravelerNews.TravelByTravelerNew != null && hostAndTravelerNews.TravelByTravelerNew.size() > 0){
                                        travelByTravelerList = hostAndTravelerNews.TravelByTravelerNew;
                                    }else{
                                        travelListEmpty = true;
                                    }
                                    if (hostAndTravelerNews.TravelByHosterNew != null && hostAndTravelerNews.TravelByHosterNew.size() > 0){
                                        travelByHosterList = hostAndTravelerNews.TravelByHosterNew;
                                    }else{
                                        travelByHosterEmpty = true;
                                    }
                                    if (hostAndTravelerNews.NoTravelHostNew != null && hostAndTravelerNews.NoTravelHostNew.size() > 0){
                                        noTravelHostList = hostAndTravelerNews.NoTravelHostNew;
                                    }else{
                                        noTravelHostEmpty = true;
                                    }
                                    // A later page with no members marks the end of the data.
                                    if (hostListEmpty && travelListEmpty && travelByHosterEmpty && noTravelHostEmpty){
                                        if (rotateAnimation != null){
                                            rotateAnimation.cancel();
                                        }
                                        if (swipeRefresh!=null){
                                            swipeRefresh.setRefreshing(false);
                                        }
                                        // Only when page is 2 or more (pageNum 3 or higher):
                                        // reachedEnd stops scroll paging. If more than
                                        // DateFormatter.toMillis(3) has passed since page 1
                                        // loaded, the reload dialog is shown unless it is already
                                        // showing; otherwise a toast reports no more data and
                                        // noMoreData is set.
                                        if (page > 1){
                                            reachedEnd = true;
                                            loadTimeNow = System.currentTimeMillis();
                                            if (loadTimeNow - lastLoadTime > DateFormatter.toMillis(3)) {
                                                if (overtimeDialog != null){
                                                    if (!overtimeDialog.isShowing()){
                                                        showOvertimeDialog();
                                                    }
                                                }else{
                                                    showOvertimeDialog();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), ContextHelper.getContextString(R.string.no_more), Toast.LENGTH_SHORT).show();
                                                noMoreData = true;
                                            }
                                        }
                                        loadingDialogView.setVisibility(View.GONE);
                                        noFindView.setVisibility(View.GONE);
                                        // The empty page is not counted, so the next trigger asks
                                        // for the same pageNum again; e.g. an empty reply to
                                        // loadProfiles(2) takes pageIndex from 3 back to 2.
                                        pageIndex--;
                                    }else{
                                        // Members arrived, so paging from onResume and scrolling
                                        // is enabled again.
                                        noMoreData = false;
                                        mergeLoadedProfiles();
                                        Message message = new Message();
                                        message.what = 3;
                                        messageHandler.sendMessage(message);
                                    }
                                }
                            }else{
                                // A success with no data object also stops scroll paging; for
                                // later pages, the elapsed time since page 1, taken as 0 while
                                // loadTimeNow is still null, picks between the reload dialog and
                                // the no-more toast.
                                reachedEnd = true;
                                if(page>0){
                                    int timeLong = loadTimeNow == null ? 0 : (int)(loadTimeNow - lastLoadTime);
                                    if (timeLong > DateFormatter.toMillis(3)){
                                        if (overtimeDialog != null){
                                            if (!overtimeDialog.isShowing()){
                                                showOvertimeDialog();
                                            }
                                        }else{
                                            showOvertimeDialog();
                                        }
                                    }else{
                                        Toast.makeText(ActivityHome.this, ProgramHelper.getString(R.string.no_more), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }else{
                            // Unsuccessful or unparsable reply: later pages roll pageIndex back.
                            // When page is 1 (pageNum 2), the empty view with the no-data text is
                            // shown; otherwise only the spinners are stopped.
                            if (page > 0){
                                pageIndex--;
                            }
                            if (page == 1){
                                if (rotateAnimation != null){
                                    rotateAnimation.cancel();
                                }
                                if (swipeRefresh!=null){
                                    swipeRefresh.setRefreshing(false);
                                }
                                loadingDialogView.setVisibility(View.GONE);
                                noFindView.setVisibility(View.VISIBLE);
                                noDataText.setText(ContextHelper.getContextString(R.string.no_find_data1) +ContextHelper.getContextString(R.string.no_find_data2));
                            }else{
                                if (rotateAnimation != null){
                                    rotateAnimation.cancel();
                                }
                                if (swipeRefresh!=null){
                                    swipeRefresh.setRefreshing(false);
                                }
                                loadingDialogView.setVisibility(View.GONE);
                                noFindView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        super.onFailure(call, response, e);
                        // A network failure frees the in-flight flag and undoes the increment for
                        // later pages.
                        loadingInProgress = false;
                        if (page > 0){
                            pageIndex--;
                        }
                    }
                });
    }

    @Override
    public void startServerClient() {
        super.startServerClient();
    }

    /**
     * Supplies the base class with a TimedGroup combining a SessionTimer and a ProfileTimer for
     * the current profile.
     */
    @Override
    protected TimedAction createServerClient() {
        return new TimedGroup(this.getProfile(), new SessionTimer(this.getProfile()), new ProfileTimer(this.getProfile()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies the latest page's non-empty groups into mergedProfiles in a fixed order,
     * HostByTravelerNew, TravelByTravelerNew, TravelByHosterNew, NoTravelHostNew, which becomes
     * the card order. The empty flags keep a group's stale list from an earlier page out of the
     * merge.
     */
    private void mergeLoadedProfiles(){
        mergedProfiles.clear();
        if (!hostListEmpty && hostByTravelerList != null){
            if (hostByTravelerList.size() > 0){
                mergedProfiles.addAll(hostByTravelerList);
            }
        }
        if (!travelListEmpty && travelByTravelerList != null){
            if (travelByTravelerList.size() > 0){
                mergedProfiles.addAll(travelByTravelerList);
            }
        }
        if (!travelByHosterEmpty && travelByHosterList != null){
            if (travelByHosterList.size() > 0){
                mergedProfiles.addAll(travelByHosterList);
            }
        }
        if (!noTravelHostEmpty && noTravelHostList != null){
            if (noTravelHostList.size() > 0){
                mergedProfiles.addAll(noTravelHostList);
            }
        }
        // On the first page the accumulated list restarts, so a refresh from the top replaces the
        // old members instead of appending; e.g. after three pages of 15 members, a top refresh
        // returning 12 leaves 12.
        if(pageIndex == 1)
            allProfiles.clear();
        allProfiles.addAll(mergedProfiles);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ly_parent_ScrollTop:
                scrollToTopOrReset();
                break;
            case R.id.bar_manage:
                Intent intent = new Intent();
                // CLEAR_TOP brings an existing manage screen forward and closes those above it,
                // instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this,ActivityManage.class);
                startActivity(intent);
                break;
            case R.id.bar_home:
                // Already on home: the tab is only reselected.
                homeIcon.setSelected(true);
                break;
            case R.id.bar_chat:
                Intent intentChat = new Intent();
                intentChat.setClass(this, ActivityNavigationChat.class);
                startActivity(intentChat);
                break;
            case R.id.bar_me:
                Intent intentMe = new Intent();
                intentMe.setClass(this, ActivityNavigationSettings.class);
                startActivity(intentMe);
                break;
            default:
                break;
        }
    }

    /**
     * Back goes to handleBackPress and super.onKeyDown is not called for it, so the activity is
     * not simply closed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Press-twice exit: the first press shows a toast and opens a 2000 ms window that backHandler
     * ends. A second press inside the window tells the server the app is closing when the profile
     * is complete, then finishes every activity registered in ActivityStack.
     */
    private void handleBackPress() {
        if (!exitPending){
            exitPending = true;
            Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_exit),
                    Toast.LENGTH_SHORT).show();
            backHandler.sendEmptyMessageDelayed(0, 2000);
        }else{
            if (DisplayFormatter.isProfileComplete()){
                sendCloseApp();
            }
            ActivityStack.finishAll();
        }
    }

    /**
     * Shows "1" on the me tab when the stored public profile JSON parses to role type 0, and hides
     * it for any other role type; missing details, empty JSON or a null parse result leave the
     * badge as it was.
     */
    private void updateProfileBadge(){
        ProfileContainer profileContainer = SessionManager.getApi();
        if (profileContainer != null && profileContainer.getDetails() != null){
            String susp = profileContainer.getDetails().getPublicBaseJson();
            if (susp != null && !"".equals(susp)){
                PublicBaseProfile publicBaseProfile = PublicBaseProfile.fromJson(susp);
                if (publicBaseProfile != null){
                    int roleType = publicBaseProfile.getRoleType();
                    if (roleType == 0){
                        meRedBadge.setVisibility(View.VISIBLE);
                        meRedBadge.setText("1");
                    }else{
                        meRedBadge.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Fetches travel and host plan counts for the session's account. The manage badge first shows
     * the travel count alone; then both counts are saved for the account and showRedCount replaces
     * the badge with their sum, e.g. host "2" and travel "3" show 3, then 5. A reply with no
     * response or no parsed body changes nothing.
     */
    private void loadUnreadCounts(){
        final ProfileContainer profileContainer = SessionManager.getApi();
        String url = AppUtils.getApiBaseUrl();
        // Signed like the page request, but using SessionManager's container and its getProfile2
        // credentials instead of this activity's profile.
        String signatureStr = url + "UnreadAllCountTravelHost" + profileContainer.getProfile2().getSession().getCredentials().getToken() + profileContainer.getDetails().getUserId();
        String signature = HashHelper.hash(signatureStr);
        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))){
            requestParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(requestParams);
        HttpClientManager.url(url).tag(this).connectTimeout(10000).readTimeout(10000).writeTimeout(10000)
                .param("signature", signature)
                .param("action", "UnreadAllCountTravelHost")
                .param("AuthToken", profileContainer.getProfile2().getSession().getCredentials().getToken())
                .param("UserId", profileContainer.getDetails().getUserId())
                .requestMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<ReadControllerBeen>( ReadControllerBeen.class) {

                    @Override
                    public void onResponse(boolean arg0, ReadControllerBeen readControllerBeen, Request request, Response response) {
                        if(response != null){
                            if (readControllerBeen != null){
                                String travel_plans_count = readControllerBeen.travel_plans_count;
                                String host_plans_count = readControllerBeen.host_plans_count;

                                // A null or "0" travel count hides the badge for now; showRedCount
                                // below may show it again with the host count included.
                                if (travel_plans_count == null || travel_plans_count.equals("0")){
                                    manageRedBadge.setVisibility(View.GONE);
                                }else{
                                    manageRedBadge.setVisibility(View.VISIBLE);
                                    manageRedBadge.setText(travel_plans_count);
                                }

                                saveRedCounts(host_plans_count,travel_plans_count);
                                showRedCount(manageRedBadge);

                            }
                        }
                    }
                });
    }

    /**
     * Stores the two counts with the account key as JSON in the TPRedCount preference, overwriting
     * what was there, so showRedCount can ignore counts saved for another account.
     */
    private void saveRedCounts(String host_count,String travel_count) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId",getAccountKey());
            jsonObject.put("hostCount",host_count);
            jsonObject.put("travelCount",travel_count);
            UiHelper.savePreferenceIn(ProgramHelper.getContext(), "TPRedCount", jsonObject.toString(), "TPRedCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the sum of the stored host and travel counts on the given badge, or hides it when
     * nothing is stored, both counts are empty or the sum is 0. Counts saved for another account
     * leave the badge untouched, and a JSON parse error is printed and also leaves it.
     */
    private void showRedCount(TextView textview){
        String TPRedCountString = UiHelper.loadPreferenceIn(ProgramHelper.getContext(), "TPRedCount", "TPRedCount");
        int totalCount = 0;
        if (TPRedCountString != null && !"".equals(TPRedCountString)){
            try {
                JSONObject jsonObject = new JSONObject(TPRedCountString);
                if (jsonObject != null){
                    String userId = jsonObject.optString("userId");
                    if (userId != null && userId.equals(getAccountKey())){
                        String hostCount = jsonObject.optString("hostCount");
                        String travelCount = jsonObject.optString("travelCount");
                        if (!TextUtils.isEmpty(hostCount) || !TextUtils.isEmpty(travelCount)){
                            int hostCountInt = 0;
                            int travelCountInt = 0;
                            // An empty count or "0" is taken as 0 without parsing; e.g. host ""
                            // and travel "4" give 4.
                            if (!TextUtils.isEmpty(hostCount) && !hostCount.equals("0")){
                                hostCountInt = Integer.parseInt(hostCount);
                            }
                            if (!TextUtils.isEmpty(travelCount) && !travelCount.equals("0")){
                                travelCountInt = Integer.parseInt(travelCount);
                            }
                            // E.g. host "2" and travel "3" show "5" on the badge; a sum of 0 hides
                            // it.
                            totalCount = hostCountInt + travelCountInt;
                            if (totalCount > 0 ){
                                textview.setVisibility(View.VISIBLE);
                                textview.setText(""+totalCount);
                            }else{
                                textview.setVisibility(View.GONE);
                            }
                        }else{
                            textview.setVisibility(View.GONE);
                        }
                    }
                }else{
                    textview.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            textview.setVisibility(View.GONE);
        }
    }

    /**
     * Closes home when the host detail screen, started with request code 1, ends with result code
     * 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 2) {
            this.finish();
        }
    }

    /**
     * Sends the CloseApp action, signed like the other requests; handleBackPress calls it just
     * before all activities are finished, and its reply is not acted on.
     */
    private void sendCloseApp(){
        String url = AppUtils.getApiBaseUrl();
        String signatureStr = url + "CloseApp" + this.getProfile().getSession().getCredentials().getToken() + this.getProfile().getDetails().getUserId();
        String signature = HashHelper.hash(signatureStr);

        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))){
            requestParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(requestParams);
        HttpClientManager.url(url).tag(this).connectTimeout(10000).readTimeout(10000).writeTimeout(10000)
                .param("signature", signature)
                .param("action", "CloseApp")
                .param("AuthToken", this.getProfile().getSession().getCredentials().getToken())
                .param("UserId", this.getProfile().getDetails().getUserId())
                .requestMode(RequestMode.DEFAULT)
                .execute(new JsonCallback() {

                    @Override
                    public void onResponse(boolean arg0, Object o, Request request, Response response) {
                        if (response != null && o != null && "".equals(o)){

                        }
                    }
                });
    }

    /**
     * Double tap to go to the top: a tap more than 1000 ms after the last one sets the count to 1;
     * a tap within 1000 ms decrements it, and at 0 or below the grid jumps to position 0 and
     * redraws. E.g. taps at t and t+400 ms scroll, while taps at t and t+1500 ms only restart the
     * count.
     */
    private void scrollToTopOrReset() {
        if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
            backPressCount--;
            if (backPressCount <= 0) {
                gridLayout.scrollToPositionWithOffset(0,0);
                profileAdapter.notifyDataSetChanged();
            }
            lastBackPressTime = System.currentTimeMillis();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            backPressCount = 1;
        }
    }

    /**
     * Builds a new reload dialog on each call and stores it in overtimeDialog so callers can check
     * whether one is showing. OK restarts from page 1 when the profile is complete and scrolls to
     * the top; both buttons dismiss the dialog.
     */
    private void showOvertimeDialog(){
        overtimeDialog = new DialogExtended(this, R.style.MyDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.hp_layout_overtime, null);
        overtimeDialog.setContentView(view);
        //获取当前Activity所在的窗体
        Display display = getWindowManager().getDefaultDisplay();
        //获取对话框当前的参数值
        WindowManager.LayoutParams p = overtimeDialog.getWindow().getAttributes();
        // The width is the display width minus 100 pixels, e.g. 980 on a screen 1080 pixels wide.
        p.width = display.getWidth() -100;
        overtimeDialog.getWindow().setAttributes(p); //设置生效
        overtimeDialog.show();

        TextView ok = (TextView) view.findViewById(R.id.ok);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting pageIndex to 0 makes loadProfiles send pageNum 1 and clear reachedEnd,
                // and through mergeLoadedProfiles the reply replaces allProfiles.
                if (DisplayFormatter.isProfileComplete()){
                    pageIndex = 0;
                    loadProfiles(pageIndex);
                    gridLayout.scrollToPositionWithOffset(0,0);
                }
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
     * Undoes what onResume set up: disconnects the panel and, when getServerApi returns an object,
     * removes the chat listener registered with id 0.
     */
    @Override
    protected void onPause() {
        super.onPause();
        connectionState.disconnect();
        // If a swipe load is still spinning, its in-flight flag is released, so a later trigger is
        // not held back by a reply that arrives after the screen has left.
        if(swipeRefresh.isRefreshing()){
            loadingInProgress = false;
            swipeRefresh.setRefreshing(false);
        }
        ChatNotifier settings = getServerApi();
        if(null != settings)
            settings.removeListener(connectionCallback, 0);
    }

    /**
     * Both initFacebook and getServerClient only start the server client through the base class.
     */
    @Override
    public void initFacebook() {
        startServerClient();
    }

    @Override
    public void getServerClient() {
        startServerClient();
    }

    @Override
    public void onLoading(boolean progressing) {

    }
}
