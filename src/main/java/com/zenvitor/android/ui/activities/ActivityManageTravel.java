/*
 * Runs the travel management screen. It shows a plans tab and a pending tab as fragments that swap
 * in one container, with a sliding underline indicator, red-dot badges loaded from the server, a
 * connection-state bar and links to other screens. onCreate binds the views (c), reads the screen
 * width (o) and then attaches click listeners (f). onResume chooses a tab from the "tag" extra or
 * the saved "table"/"tab" preference, runs the same animate-and-swap sequence that tab clicks use,
 * registers the connection listener and, for a complete and unrestricted profile, fires both flag
 * requests. onPause undoes the listener registration and the connection made in onResume.
 */
package com.zenvitor.android.ui.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.bean.FlagBeen;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.servers.session.PushTokenManager;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentManageTravelPending;
import com.zenvitor.android.ui.fragments.FragmentManageTravelPlan;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import okhttp3.Request;
import okhttp3.Response;

/**
 * activity for travelplans trip（travel management page）
 */
public class ActivityManageTravel extends HPActivityBase implements View.OnClickListener,
        ControlConnectionState.ConnectionListener,
        FragmentManageTravelPlan.ListAttachListener,
        FragmentManageTravelPlan.EmptyStateListener {

    // tab
    private final static TravelPage defaultTab = TravelPage.TRAVELPlan;

    /**
     * The constant names double as fragment tags through toString(), for example "TRAVELPlan", so
     * showTabFragment can find an already added fragment again.
     */
    public enum TravelPage {
        TRAVELPlan(0), TRAVELPlaning(1);

        private final int code;

        TravelPage(int code) {
            this.code = code;
        }
    }

    /**
     * These match the preference strings "1" and "2" that onClick saves for the plan and pending
     * tabs.
     */
    private final int planValue = 1;
    private final int pendingValue = 2;

    private String tabValue;
    private LinearLayout leftTabLayout;
    private LinearLayout rightTabLayout;
    private int screenWidth;
    private TextView planTab;
    private TextView pendingTab;
    private View tabIndicator;
    /**
     * Every tab switch sets currentTab to the new tab, calls p(), and only then sets targetTab. So
     * while p() runs, targetTab still holds the previously selected tab.
     */
    private int currentTab = planValue;
    private int targetTab = planValue;
    private Intent intent;
    private String tag;

    // connect
    private ControlConnectionState connectionState;
    private ImageView hostIcon;
    private TextView hostText;
    private ImageView chatIcon;
    private TextView chatText;
    private ImageView meIcon;
    private TextView meText;
    private TextView homeText;
    private ImageView backButton;

    // red point
    private TextView hostRedDot;
    private TextView travelRedDot;
    private TextView chatRedDot;
    private TextView meRedDot;
    private TextView pigeonholeRedDot;
    /**
     * Request code passed to startActivityForResult when the float button opens ActivityAddTrip.
     * onActivityResult only defers to super.
     */
    private int addTripRequestCode = 1;
    private ImageView pendingRedPoint;
    private ImageView planRedPoint;
    /**
     * Tab whose fragment was last placed in the container. It starts at defaultTab, so the first
     * showTabFragment looks up a plan fragment that may not exist yet, and gets null.
     */
    private ActivityManageTravel.TravelPage shownTab = defaultTab;
    private int flagCount = 0;

    private ImageView addButton;
    private ImageView pigeonholeButton;
    private TextView floatButton;
    private TextView scrollTopButton;

    /**
     * c() must run before f(), because f() registers listeners on the fields that c() assigns. o()
     * fills screenWidth before any p() call in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_travel);
        c();
        o();
        f();

    }

    /*
    * 初始化控件
    * */
    private void c() {
        intent = new Intent();

        PushTokenManager.getInstance().getToken();
        leftTabLayout = (LinearLayout) findViewById(R.id.ll_left);
        rightTabLayout = (LinearLayout) findViewById(R.id.ll_right);
        planTab = (TextView) findViewById(R.id.tv_manage_travel_plan);
        pendingTab = (TextView) findViewById(R.id.tv_manage_travel_pending);
        tabIndicator = findViewById(R.id.view_line);

        pendingRedPoint = (ImageView) findViewById(R.id.iv_redpoint_right);
        planRedPoint = (ImageView) findViewById(R.id.iv_redpoint_left);


        // floatbutton virable
        floatButton = (TextView) findViewById(R.id.tv_floatbutton);

        // toolbar virable
        hostIcon = (ImageView) findViewById(R.id.iv_host);
        chatIcon = (ImageView) findViewById(R.id.iv_chat);
        meIcon = (ImageView) findViewById(R.id.iv_me);
        hostText = (TextView) findViewById(R.id.tv_host);
        chatText = (TextView) findViewById(R.id.tv_chat);
        meText = (TextView) findViewById(R.id.tv_me);
        homeText = (TextView) findViewById(R.id.tv_home);
        backButton = (ImageView) findViewById(R.id.iv_back);

        hostRedDot = (TextView) findViewById(R.id.iv_hosting_red);
        travelRedDot = (TextView) findViewById(R.id.iv_travel_red);
        chatRedDot = (TextView) findViewById(R.id.iv_chat_red);
        meRedDot = (TextView) findViewById(R.id.iv_me_red);

        addButton = (ImageView) findViewById(R.id.index_add);
        pigeonholeButton = (ImageView) findViewById(R.id.iv_pigeonhole);
        pigeonholeRedDot = (TextView) findViewById(R.id.iv_pigeonhole_red);
        scrollTopButton = (TextView) findViewById(R.id.scroll_top);

        // control change
        connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);

    }

    /*
    * 添加监听事件
    * */
    private void f() {
        planTab.setOnClickListener(this);
        pendingTab.setOnClickListener(this);

        leftTabLayout.setOnClickListener(this);
        rightTabLayout.setOnClickListener(this);
        floatButton.setOnClickListener(this);
        pigeonholeButton.setOnClickListener(this);
        scrollTopButton.setOnClickListener(this);
        findViewById(R.id.frameLayout).setOnClickListener(this);
        findViewById(R.id.bar_home).setOnClickListener(this);

        // toolbar
        backButton.setOnClickListener(this);


        connectionState.setListener(this);
    }

    /**
     * Width of the default display in pixels. p() uses half of it as the indicator offset between
     * the two tabs.
     */
    private void o() {
        screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
    }


    /*
    * 切换动画，红色矩形条从一半到一半
    */
    private void p() {

        // Compares the new tab (currentTab) with the previous one (targetTab). Leaving pending for
        // plan slides the indicator from half the width back to 0. Leaving plan for pending slides
        // it from 0 to half. Reselecting the same tab skips the animation.
        if (currentTab != targetTab) {
            ObjectAnimator objectAnimator = null;
            if (targetTab == pendingValue) {
                // screenWidth / 2 is integer division before the float conversion. For example,
                // 1081 pixels gives 540.0.
                objectAnimator = ObjectAnimator.ofFloat(tabIndicator, "translationX", new float[]{screenWidth / 2, 0});
            } else {
                objectAnimator = ObjectAnimator.ofFloat(tabIndicator, "translationX", new float[]{0, screenWidth / 2});
            }
            objectAnimator.setDuration(200);
            objectAnimator.setRepeatCount(0);
            objectAnimator.start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void startServerClient() {
        super.startServerClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //页面跳转
        tag = getIntent().getStringExtra("tag");
        // A non-empty "tag" extra forces the pending tab and skips the saved preference. This
        // choice is not written back to the preference.
        if (tag != null && !"".equals(tag)) {
            currentTab = pendingValue;
            //显示动画
            p();
            //切换正在计划Fragment
            showTabFragment(TravelPage.TRAVELPlaning);
            planTab.setSelected(false);
            pendingTab.setSelected(true);
            targetTab = pendingValue;
        } else {
            // 读取上次浏览界面
            Boolean hostFragment = toBooleanFlag(UiHelper.loadPreferenceIn(this,
                    "table", "tab"));

            // True when nothing is saved or the saved value is "1", so a missing value opens the
            // plan tab and a saved "2" opens pending.
            if (hostFragment) {
                currentTab = planValue;
                p();
                showTabFragment(TravelPage.TRAVELPlan);
                planTab.setSelected(true);
                pendingTab.setSelected(false);
                targetTab = planValue;
            } else {
                currentTab = pendingValue;
                p();
                showTabFragment(TravelPage.TRAVELPlaning);
                planTab.setSelected(false);
                pendingTab.setSelected(true);
                targetTab = pendingValue;
            }
        }

        // 统计Log
        AnalyticsTracker.logEvent("Travel Management");

        // 添加连接状态回调
        getServerApi().addListener(connectListener, new int[]{0});

        // 链接客户端连接状态栏
        connectionState.connect(getProfile());

        // 加载红点标记
        if (getAccount() != null && DisplayFormatter.isProfileComplete()
                && !ProgramHelper.getProgramController().isRestricted()) {
            // Badges are only requested for a signed-in account whose profile is complete and
            // whose program controller does not report a restriction. Otherwise the red dots keep
            // their layout default.
            loadPlanFlags();
            loadArchiveFlag();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the profile is complete, the "table" preference group that onResume reads the last
        // tab from is cleared. If no value is left, toBooleanFlag falls back to the plan tab.
        if (DisplayFormatter.isProfileComplete()) {
            UiHelper.clearPreferences(ProgramHelper.getAppContext(), "table");
        }


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Groups a session timer and a profile timer that both run against the current profile under
     * one TimedAction root.
     */
    @Override
    protected TimedAction createServerClient() {
        // registering the server timers
        TimedAction root = new TimedGroup(getProfile()
                , new SessionTimer(getProfile())
                , new ProfileTimer(getProfile())
        );
        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:// 返回首页
                this.finish();
                DisplayFormatter.onBaseActivity(this);
                break;
            // Starts a fresh instance of this same activity and finishes the current one.
            case R.id.iv_controler_back: {// 控制面板
                Intent intent = new Intent();
                intent.setClass(this, ActivityManageTravel.class);
                startActivity(intent);
                finish();
                break;
            }

            //罐少页面
            case R.id.iv_pigeonhole: {
                Intent intent = new Intent();
                intent.putExtra("tag", "travel");
                intent.setClass(this, ActivityPigeonhole.class);
                startActivity(intent);
                break;
            }

            // Saves "1" as the last tab, then runs the shared switch sequence.
            // tv_manage_travel_plan repeats the same steps, and the "2" cases mirror them for
            // pending.
            case R.id.ll_left:
                tabValue = "1";
                UiHelper.savePreferenceIn(this, "table", tabValue, "tab");
                currentTab = planValue;
                p();
                showTabFragment(TravelPage.TRAVELPlan);
                planTab.setSelected(true);
                pendingTab.setSelected(false);
                targetTab = planValue;
                break;
            case R.id.ll_right:
                tabValue = "2";
                UiHelper.savePreferenceIn(this, "table", tabValue, "tab");

                currentTab = pendingValue;
                p();
                showTabFragment(TravelPage.TRAVELPlaning);
                planTab.setSelected(false);
                pendingTab.setSelected(true);
                targetTab = pendingValue;
                break;
            // Opens the add-trip screen only when isDenied(true) returns false and
            // promptCompleteProfile returns false for this profile.
            case R.id.tv_floatbutton: {
                // 外出权限，验证档案是否完整
                if (!ProgramHelper.getProgramController().isDenied(true)
                        && !ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
                    startActivityForResult(new Intent(this, ActivityAddTrip.class), addTripRequestCode);
                }
                break;
            }
            case R.id.frameLayout://点击home图标
                startActivity(new Intent(this, ActivityHome.class));
                finish();
                break;
            case R.id.tv_manage_travel_plan:
                tabValue = "1";
                UiHelper.savePreferenceIn(this, "table", tabValue, "tab");
                currentTab = planValue;
                p();
                showTabFragment(TravelPage.TRAVELPlan);
                planTab.setSelected(true);
                pendingTab.setSelected(false);
                targetTab = planValue;
                break;
            case R.id.tv_manage_travel_pending:
                tabValue = "2";
                UiHelper.savePreferenceIn(this, "table", tabValue, "tab");
                currentTab = pendingValue;
                p();
                showTabFragment(TravelPage.TRAVELPlaning);
                planTab.setSelected(false);
                pendingTab.setSelected(true);
                targetTab = pendingValue;

                break;
            case R.id.bar_home://点击主页图标
                startActivity(new Intent(this, ActivityHome.class));
                finish();
                break;
            case R.id.bar_chat://点击聊天图标
                startActivity(new Intent(this, ActivityNavigationChat.class));
                finish();
                break;
            case R.id.bar_me://点击我的图标
                startActivity(new Intent(this, ActivityNavigationSettings.class));
                finish();
                break;
            case R.id.bar_host://点击主机图标
                startActivity(new Intent(this, ActivityManageHost.class));
                finish();
                break;

        }

    }

    /**
     * 加载计划请求
     */
    private void loadPlanFlags() {
        // The signature is built for the action name "TravelPlansFlag". loadArchiveFlag builds it
        // the same way and differs only in the "archive" parameter.
        String sign = DisplayFormatter.buildSignature(getProfile(),
                "TravelPlansFlag");
        RequestParams headps = new RequestParams();

        headps.put("BundleID",
                My.Application.getBundleId());

        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            headps.put("session",
                    AppUtils.getSessionId(this));
        }

        // The BundleID header, plus the session header when a non-empty session id exists, is
        // handed to HttpClientManager as common headers before the request is built.
        HttpClientManager.getInstance().addCommonHeaders(headps);

        // Connect, read and write timeouts are each 10000 ms. The request is tagged with this
        // activity, and archive "0" asks for flags on active plans.
        HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
                .connectTimeout(10000).readTimeout(10000).writeTimeout(10000)
                .params("AuthToken", DisplayFormatter.getAuthToken(getProfile()), new boolean[0])
                .params("action", "TravelPlansFlag", new boolean[0])
                .params("signature", sign, new boolean[0])
                .params("archive", "0", new boolean[0])
                .params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
                .execute(new JsonCallback<FlagBeen>(FlagBeen.class) {
            @Override
            public void onResponse(boolean isFromCache, FlagBeen element, Request request, Response response) {
                // A null response or unparsed body leaves both dots as they were. A flag value of
                // exactly 1 shows its dot, and any other value hides it.
                if (response != null && element != null) {
                    int planFlags = element.plans_flag;
                    int pendingFlags = element.pending_flag;

                    if (planFlags == 1) {
                        planRedPoint.setVisibility(View.VISIBLE);
                    } else {
                        planRedPoint.setVisibility(View.GONE);
                    }
                    if (pendingFlags == 1) {
                        pendingRedPoint.setVisibility(View.VISIBLE);
                    } else {
                        pendingRedPoint.setVisibility(View.GONE);
                    }

                }

            }
        });

    }

    /**
     * 加载存档请求
     */
    private void loadArchiveFlag() {
        // Sends the same "TravelPlansFlag" request with archive "1", and its result drives the
        // pigeonhole button's red dot.
        String sign = DisplayFormatter.buildSignature(getProfile(),
                "TravelPlansFlag");
        RequestParams headps = new RequestParams();

        headps.put("BundleID",
                My.Application.getBundleId());

        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            headps.put("session",
                    AppUtils.getSessionId(this));
        }

        HttpClientManager.getInstance().addCommonHeaders(headps);

        HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
                .connectTimeout(10000).readTimeout(10000).writeTimeout(10000)
                .params("AuthToken", DisplayFormatter.getAuthToken(getProfile()), new boolean[0])
                .params("action", "TravelPlansFlag", new boolean[0])
                .params("signature", sign, new boolean[0])
                .params("archive", "1", new boolean[0])
                .params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
                .execute(new JsonCallback<FlagBeen>(FlagBeen.class) {
            @Override
            public void onResponse(boolean isFromCache, FlagBeen element, Request request, Response response) {
                if (response != null && element != null) {
                    // Only plans_flag is read from the archive response, and only the value 1
                    // shows the dot.
                    int flags = element.plans_flag;
                    if (flags == 1) {
                        pigeonholeRedDot.setVisibility(View.VISIBLE);
                    } else {
                        pigeonholeRedDot.setVisibility(View.GONE);
                    }
                }

            }
        });

    }


    /**
     * 隐藏添加按钮
     */
    @Override
    public void onDataStateChanged(Boolean bIsEmpty) {
        // Registered by createFragment on the plan fragment. It hides the add button whatever
        // bIsEmpty says.
        addButton.setVisibility(View.GONE);
    }


    @Override
    public void attachTo(PullToRefreshListView listView) {
    }


    /**
     * Disconnects the connection bar and removes the listener under id 0, pairing with the
     * registration done in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // disconnect from server
        connectionState.disconnect();
        getServerApi().removeListener(connectListener, 0);
    }

    @Override
    public void initFacebook() {
        startServerClient();
    }

    @Override
    public void getServerClient() {
        // control server client start
        startServerClient();
    }

    @Override
    public void onLoading(boolean isLoading) {
    }

    /**
     * Forwards count changes to the connection-state bar. It is added in onResume and removed in
     * onPause, so it only receives updates while the screen is resumed.
     */
    private final ConnectStateListener connectListener = new ChatSessionRefresher() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onCountChanged(int count) {
            // The null check covers callbacks that arrive before c() has assigned connectionState.
            if (connectionState != null)
                connectionState.setConnectState(count);
        }

    };

    /**
     * 展现tab页
     */
    private void showTabFragment(ActivityManageTravel.TravelPage page) {
        // Reuses a fragment already registered under the page's tag, or creates one. It gives the
        // fragment the current account, replaces the container content with it under that tag, and
        // records the page in shownTab.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(page.toString());
        // Looked up before the transaction, so the previously shown fragment can still be found to
        // clear its event listener.
        Fragment fragmentShow = shownTab == null ? null
                : fm.findFragmentByTag(shownTab.toString());
        if (fragment == null) {
            fragment = createFragment(page);
        }

        // session参数注入
        if (fragment instanceof HPFragment) {
            ((HPFragment) fragment).setSession(getAccount());
        }

        // The outgoing fragment's event listener is set to null before it is replaced.
        if (fragmentShow != null && fragmentShow instanceof IFragmentBaseExtended) {
            ((IFragmentBaseExtended) fragmentShow).setEventListener(null);
        }
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragments are in fl_control_content, so only one tab's fragment
        // is attached at a time.
        ft.replace(R.id.fl_control_content, fragment, page.toString());
        ft.show(fragment);
        ft.commit();
        // Set after commit(), which schedules the transaction rather than running it at once.
        shownTab = page;
    }

    /**
     * 生成tab
     */
    private Fragment createFragment(ActivityManageTravel.TravelPage page) {
        // Returns null for a page that matches no case. Only the plan fragment gets this activity
        // as its empty-state listener.
        HPFragment fragment = null;
        switch (page) {
            case TRAVELPlan:
                FragmentManageTravelPlan tmpFragment = new FragmentManageTravelPlan();
                fragment = tmpFragment;
                tmpFragment.setEmptyListener(this);

                break;
            case TRAVELPlaning:
                fragment = new FragmentManageTravelPending();
                break;
        }
        return fragment;
    }

    /**
     * null, "" and "1" map to true (the plan tab), and every other string maps to false. For
     * example, a saved "2" gives false, which selects the pending tab.
     */
    private Boolean toBooleanFlag(String s) {
        Boolean flag = true;
        if (s == null || "".equals(s))
            flag = true;
        else if (s.equals("1")) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
