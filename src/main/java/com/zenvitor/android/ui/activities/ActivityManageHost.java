/*
 * Hosts two fragment tabs in one activity, one built with a plan fragment and one with a pending
 * fragment, and switches them by replacing one container and sliding an indicator line. Each
 * resume picks the tab from a non-empty "tag" intent extra or else from the stored "table"
 * preference. It then connects the connection panel and, when allowed, requests two flag sets
 * whose replies toggle red dots. Tab taps write "1" or "2" to that preference, which onDestroy
 * clears once the profile is complete. The listener added in onResume is removed in onPause, so
 * those two calls must stay paired.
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

import com.zenvitor.android.bean.FlagBeen;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentManageHosting;
import com.zenvitor.android.ui.fragments.FragmentManageHostingPending;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles taps on the tab bar and navigation, callbacks from the connection panel, and the count
 * callback from the plan fragment.
 */
public class ActivityManageHost extends HPActivityBase implements View.OnClickListener,
        ControlConnectionState.ConnectionListener,FragmentManageHosting.OnCountChangeListener {
    /**
     * displayedTab starts at this value, so the first showTab looks for an outgoing fragment
     * tagged "HOSTPlan" and gets null if none has been added yet.
     */
    private static final HostTab defaultTab = HostTab.HOSTPlan;
    private String intentTag;
    private int screenWidth;
    private TextView tabLeftText, tabRightText;
    private View tabIndicator;
    private LinearLayout tabLeftLayout, tabRightLayout;
    private ImageView leftPoint, rightPoint;
    private TextView floatButton;
    private TextView travelText, chatText, meText,hostingRedDot,travelRedDot,chatRedDot,meRedDot,pigeonholeRedDot;
    private ImageView backButton;
    /**
     * Tab ids used by the switch code. Callers set previousTab to the tab being opened, and
     * currentTab still holds the tab on screen until after animateTabIndicator runs.
     */
    private final int rightTab = 2;
    private final int leftTab = 1;
    private int previousTab = 1;
    private int currentTab = 1;
    private ImageView indexHostImage,pigeonholeButton;
    private ControlConnectionState connectionState;
    /**
     * Used as both the expected request code and the expected result code in onActivityResult.
     */
    private int activityResultCode = 1;
    private HostTab displayedTab = defaultTab;
    private int needsRefresh = 0;
    /**
     * "1" stands for the left tab and "2" for the right tab; this is the value written to the
     * "table" preference.
     */
    private String tableValue = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_host);
        initScreenWidth();
        intentTag = getIntent().getStringExtra("tag");
        findViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty "tag" extra always opens the right tab and ignores the stored preference.
        if (null != intentTag && !"".equals(intentTag)) {
            previousTab = rightTab;
            animateTabIndicator();
            showTab(HostTab.HOSTPlaning);
            currentTab = rightTab;
            tabLeftText.setSelected(false);
            tabRightText.setSelected(true);
        } else {

            // parseFlag maps "1", null or empty to the left tab; any other value, such as "2",
            // opens the right tab.
            String param = UiHelper.loadPreferenceIn(ActivityManageHost.this, "table", "table");
            if (parseFlag(param)) {
                previousTab = leftTab;
                animateTabIndicator();
                showTab(HostTab.HOSTPlan);
                currentTab = leftTab;
                tabLeftText.setSelected(true);
                tabRightText.setSelected(false);
            } else {

                previousTab = rightTab;
                animateTabIndicator();
                showTab(HostTab.HOSTPlaning);
                currentTab = rightTab;
                tabLeftText.setSelected(false);
                tabRightText.setSelected(true);
            }
        }
        // The connection listener is added on every resume; onPause removes it and disconnects
        // connectionState.
        getServerApi().addListener(connectionListener, 0);
        connectionState.connect(getProfile());
        AnalyticsTracker.logEvent("Host Management");
        // Both flag requests are skipped unless the profile is complete and the program is not
        // restricted. In that case the dots keep whatever visibility they already have.
        if(DisplayFormatter.isProfileComplete() && !ProgramHelper.getProgramController().isRestricted()) {
            loadHostFlags();
            loadArchivedFlags();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the stored tab choice when the activity is destroyed, but only for a complete
        // profile.
        if (DisplayFormatter.isProfileComplete())
            UiHelper.clearPreferences(ActivityManageHost.this, "table");
    }

    @Override
    protected TimedAction createServerClient() {
        // Groups a session timer and a profile timer, both built from the same profile, as this
        // screen's server client.
        return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
    }

    @Override
    public void startServerClient() {
        super.startServerClient();
    }

    private void findViews() {
        tabLeftText = (TextView) findViewById(R.id.tv_tab_left);
        tabRightText = (TextView) findViewById(R.id.tv_tab_right);
        tabLeftLayout = (LinearLayout) findViewById(R.id.ll_left);
        tabRightLayout = (LinearLayout) findViewById(R.id.ll_right);
        leftPoint = (ImageView) findViewById(R.id.iv_point_left);
        rightPoint = (ImageView) findViewById(R.id.iv_point_right);
        tabIndicator = findViewById(R.id.view_line);
        floatButton = (TextView) findViewById(R.id.tv_floatbutton);
        travelText = (TextView) findViewById(R.id.tv_travel);
        chatText = (TextView) findViewById(R.id.tv_chat);
        meText = (TextView) findViewById(R.id.tv_me);
        backButton = (ImageView) findViewById(R.id.iv_back);
        indexHostImage = (ImageView) findViewById(R.id.index_host);
        hostingRedDot = (TextView) findViewById(R.id.iv_hosting_red);
        travelRedDot = (TextView) findViewById(R.id.iv_travel_red);
        chatRedDot = (TextView) findViewById(R.id.iv_chat_red);
        meRedDot = (TextView) findViewById(R.id.iv_me_red);
        pigeonholeButton = (ImageView) findViewById(R.id.iv_pigeonhole);
        pigeonholeRedDot = (TextView) findViewById(R.id.iv_pigeonhole_red);
        connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
    }

    private void bindListeners() {
        tabRightText.setOnClickListener(this);
        tabLeftText.setOnClickListener(this);
        tabLeftLayout.setOnClickListener(this);
        tabRightLayout.setOnClickListener(this);
        floatButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        pigeonholeButton.setOnClickListener(this);
        findViewById(R.id.frameLayout).setOnClickListener(this);
        findViewById(R.id.bar_home).setOnClickListener(this);
        connectionState.setListener(this);
    }

    private void initScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // screenWidth / 2 later uses integer division, so a width of 1081 gives an offset of 540.
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    // Slides the indicator line between the two halves of the screen when the tab changes.
    private void animateTabIndicator() {
        // Tapping the tab that is already shown sets previousTab equal to currentTab, so nothing
        // moves.
        if (previousTab == currentTab)
            return;

        ObjectAnimator objectAnimator;

        // Example: with the left tab shown (currentTab 1), tapping right sets previousTab to 2.
        // currentTab is still 1, so the else branch animates from 0 to screenWidth/2 and the line
        // moves to the right half.
        if (currentTab == rightTab)
            objectAnimator = ObjectAnimator.ofFloat(tabIndicator, "translationX", screenWidth / 2, 0);
        else
            objectAnimator = ObjectAnimator.ofFloat(tabIndicator, "translationX", 0, screenWidth / 2);

        objectAnimator.setDuration(200);
        objectAnimator.setRepeatCount(0);
        objectAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Finishes before calling onBaseActivity, which is given this activity.
                finish();
                DisplayFormatter.onBaseActivity(this);
                break;
            // The left layout and the left text run the same steps, so a tap on either switches to
            // the plan tab and saves "1".
            case R.id.ll_left:
                tableValue = "1";
                UiHelper.savePreferenceIn(ActivityManageHost.this, "table", tableValue, "table");
                previousTab = leftTab;
                animateTabIndicator();
                showTab(HostTab.HOSTPlan);
                currentTab = leftTab;
                tabLeftText.setSelected(true);
                tabRightText.setSelected(false);
                break;
            case R.id.ll_right:
                tableValue = "2";
                UiHelper.savePreferenceIn(ActivityManageHost.this, "table", tableValue, "table");
                previousTab = rightTab;
                animateTabIndicator();
                showTab(HostTab.HOSTPlaning);
                currentTab = rightTab;
                tabLeftText.setSelected(false);
                tabRightText.setSelected(true);
                break;
            case R.id.tv_tab_left:
                tableValue = "1";
                UiHelper.savePreferenceIn(ActivityManageHost.this, "table", tableValue, "table");
                previousTab = leftTab;
                animateTabIndicator();
                showTab(HostTab.HOSTPlan);
                currentTab = leftTab;
                tabLeftText.setSelected(true);
                tabRightText.setSelected(false);
                break;
            case R.id.tv_tab_right:
                tableValue = "2";
                UiHelper.savePreferenceIn(ActivityManageHost.this, "table", tableValue, "table");
                previousTab = rightTab;
                animateTabIndicator();
                showTab(HostTab.HOSTPlaning);
                currentTab = rightTab;
                tabLeftText.setSelected(false);
                tabRightText.setSelected(true);
                break;
            // The frame layout and the home bar both open the home screen and finish this one, so
            // it does not stay on the back stack.
            case R.id.frameLayout:
                startActivity(new Intent(ActivityManageHost.this, ActivityHome.class));
                this.finish();
                break;
            case R.id.bar_home:
                startActivity(new Intent(ActivityManageHost.this, ActivityHome.class));
                this.finish();
                break;
            case R.id.bar_travel:
                startActivity(new Intent(ActivityManageHost.this, ActivityManageTravel.class));
                this.finish();
                break;
            case R.id.bar_chat:
                startActivity(new Intent(ActivityManageHost.this, ActivityNavigationChat.class));
                this.finish();
                break;
            case R.id.bar_me:
                startActivity( new Intent(ActivityManageHost.this, ActivityNavigationSettings.class));
                this.finish();
                break;
            // Opens the pigeonhole screen with tag "host" and does not finish, so back returns
            // here.
            case R.id.iv_pigeonhole:
                Intent intent = new Intent();
                intent.putExtra("tag", "host");
                intent.setClass(this, ActivityPigeonhole.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh is marked only when both codes equal 1.
        if (requestCode == activityResultCode && resultCode == activityResultCode)
            needsRefresh = 1;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void loadHostFlags() {
        final String key = "HostPlansFlag";
        // The signature is built from the profile and the action name, and that name is also sent
        // as "action".
        final String signature = DisplayFormatter.buildSignature(getProfile(), key);
        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            requestParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(requestParams);
        // tag(this) ties the request to this activity, each timeout is 10000 ms, and archive "0"
        // asks for the current plan flags.
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .connectTimeout(10000)
                .readTimeout(10000)
                .writeTimeout(10000)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("action",key)
                .params("signature", signature)
                .params("archive","0")
                .params("UserId",DisplayFormatter.getUserId(getProfile()))
                .execute(new JsonCallback<FlagBeen>(FlagBeen.class) {
                    @Override
                    public void onSuccess(boolean isFromCache, FlagBeen flagBeen, Request request, Response response) {
                        // If the response or the parsed bean is null, the dots stay as they were.
                        if (response != null && flagBeen != null) {
                            int hostPlansFlag = flagBeen.plans_flag;
                            int hostingPlansFlag = flagBeen.pending_flag;
                            // Only a value of exactly 1 shows a dot; 0 or any other number hides
                            // it. plans_flag drives the left dot and pending_flag the right one.
                            if (hostPlansFlag == 1) {
                                leftPoint.setVisibility(View.VISIBLE);
                            }else {
                                leftPoint.setVisibility(View.GONE);
                            }
                            if (hostingPlansFlag == 1) {
                                rightPoint.setVisibility(View.VISIBLE);
                            }else {
                                rightPoint.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    // Same request with archive=1; only the plans flag drives the pigeonhole dot.
    private void loadArchivedFlags() {
        final String key = "HostPlansFlag";
        final String signature = DisplayFormatter.buildSignature(getProfile(), key);
        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            requestParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(requestParams);
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .connectTimeout(10000)
                .readTimeout(10000)
                .writeTimeout(10000)
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("action",key)
                .params("signature", signature)
                .params("archive","1")
                .params("UserId",DisplayFormatter.getUserId(getProfile()))
                .execute(new JsonCallback<FlagBeen>(FlagBeen.class) {
                    @Override
                    public void onSuccess(boolean isFromCache, FlagBeen flagBeen, Request request, Response response) {
                        if (response != null && flagBeen != null) {
                            int hostArchivedFlag = flagBeen.plans_flag;
                            int hostingArchivedFlag = flagBeen.pending_flag;
                            // A flag of 1 shows the pigeonhole dot; any other value hides it.
                            if (hostArchivedFlag == 1) {
                                pigeonholeRedDot.setVisibility(View.VISIBLE);
                            }else {
                                pigeonholeRedDot.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    public void onCountChanged(Boolean hasItems) {
        // Hides the index image whatever hasItems says.
        indexHostImage.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the connect and addListener calls from onResume. Without this, a resume after
        // each pause would add the listener again.
        connectionState.disconnect();
        getServerApi().removeListener(connectionListener, 0);
    }

    /**
     * Both this callback and getServerClient just start the server client.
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
    public void onLoading(boolean isLoading) {

    }

    private void showTab(HostTab tab) {
        FragmentManager manager = getSupportFragmentManager();
        // Fragments are added under the enum constant's name, such as "HOSTPlan", so this lookup
        // finds one that was added before and reuses it.
        Fragment nextFragment = manager.findFragmentByTag(tab.toString());
        Fragment currentFragment;
        // Finds the fragment being replaced, only so its event listener can be cleared.
        if (displayedTab == null)
            currentFragment = null;
        else
            currentFragment = manager.findFragmentByTag(displayedTab.toString());

        if (nextFragment == null)
            nextFragment = createFragment(tab);

        // The session is set again on every switch, including on a reused fragment.
        if (nextFragment instanceof HPFragment)
            ((HPFragment) nextFragment).setSession(getAccount());

        if (currentFragment != null) {
            // Clears the event listener on the outgoing fragment so it stops reporting to this
            // activity once it is replaced.
            if (currentFragment instanceof IFragmentBaseExtended)
                ((IFragmentBaseExtended) currentFragment).setEventListener(null);
        }

        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever is in the container and adds nextFragment under the tab's name
        // as its tag.
        transaction.replace(R.id.fl_control_content, nextFragment, tab.toString());
        transaction.show(nextFragment);
        // This is a plain commit, so it must run before the activity state is saved. Here it is
        // called from onResume and from clicks.
        transaction.commit();

        // Updated after the commit so the next call finds this fragment as the outgoing one.
        displayedTab = tab;
    }

    private Fragment createFragment(HostTab tab) {
        HPFragment fragment;
        switch (tab) {
            case HOSTPlan:
                // Only the plan fragment gets this activity as its count listener, which is what
                // drives onCountChanged.
                FragmentManageHosting request = new FragmentManageHosting();
                fragment = request;
                request.setOnCountChangeListener(this);
                break;
            case HOSTPlaning:
                fragment = new FragmentManageHostingPending();
                break;
            default:
                // Both enum constants are handled above, so this branch returns null only if
                // another constant is added.
                fragment = null;
                break;
        }
        return fragment;
    }

    // An unset or empty preference falls back to the left tab.
    private Boolean parseFlag(String flag) {
        // Examples: "1" gives true (left), "2" gives false (right), and null or "" gives true.
        if (flag != null && !"".equals(flag)) {
            if (flag.equals("1")) {
                return true;
            }else
                return false;
        }else
            return true;
    }

    /**
     * The tab's name() is the fragment tag used in showTab, so renaming a constant changes which
     * saved fragment is found.
     */
    public enum HostTab {
        HOSTPlan(0), HOSTPlaning(1);

        private final int value;

        HostTab(int value) {
            this.value = value;
        }
    }

    /**
     * Registered in onResume and removed in onPause; it forwards connection states to the panel.
     */
    private final ConnectStateListener connectionListener = new ChatSessionRefresher() {
        @Override
        public void onCountChanged(int state) {
            // The null check guards a callback that could arrive before findViews has set
            // connectionState.
            if (connectionState != null)
                connectionState.setConnectState(state);
        }

        @Override
        public void onRefresh() {
        }
    };
}
