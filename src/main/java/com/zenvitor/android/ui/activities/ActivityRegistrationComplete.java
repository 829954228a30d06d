/*
 * Shows the registration-complete page and leads the new user into the main screen. The fragment's
 * listener callbacks start the tutorial, open a tutorial video chosen by region and language, or
 * start the sync. startSync enters the main screen at once when chats already exist; otherwise it
 * shows an inflated progress view and starts a session-and-profile timer group. A local chat-state
 * receiver, registered only between onResume and onPause, calls onGlobalChange, and a positive
 * "State" there moves on to the main screen. Back must be pressed twice within three seconds to
 * leave.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IntentHelper;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RegionHelper;
import com.zenvitor.android.loaders.messages.ChatStateReceiver;
import com.zenvitor.android.servers.callbacks.ChatStateListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.fragments.FragmentPreviewProfile;
import com.zenvitor.android.ui.fragments.FragmentRegistrationComplete;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class ActivityRegistrationComplete extends HPActivityBase implements IEventListener, ChatStateListener {

    public enum RegistrationCompletePage {
        REGISTRATION_COMPLETE(0);

        private final int value;

        public int getValue() {
            return value;
        }

        RegistrationCompletePage(int value) {
            this.value = value;
        }
    }

    private RegistrationCompletePage currentPage = RegistrationCompletePage.REGISTRATION_COMPLETE;
    /**
     * Time of the last back press in milliseconds; zero until the first press, so the first press
     * always shows the hint instead of finishing.
     */
    public  long lastBackPressTime;
    private ChatStateReceiver chatStateReceiver;
    private ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;
    /**
     * Holds the timer group started by startSync when the user has no chats yet.
     */
    private TimedGroup syncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            setContentView(R.layout.activity_registration_complete);
            chatStateReceiver = new ChatStateReceiver(this);
            // The stub is inflated only the first time progress is shown, so screens that never
            // sync do not inflate the progress view.
            progressStub = (ViewStub) findViewById(R.id.viewStubProgressInProcess);
        }
    }

    private void setProgressVisible( boolean visible ){
        if( visible ){
            showProgress();
        }
        else{
            hideProgress();
        }
    }

    public void showProgress(){
        // The first call inflates the stub and styles the animator; later calls reuse the same
        // view and only make it visible and restart the animation.
        if( progressView == null ){
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(LoadingStyle.createDefault());
        }
        progressView.setVisibility(View.VISIBLE);
        progressAnimator.startAnimation();
    }

    private void hideProgress(){
        // A no-op before the first showProgress, because the stub has not been inflated yet.
        if((progressView != null)){
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any progress left from an earlier sync is hidden before the page is shown again.
        setProgressVisible(false);
        AnalyticsTracker.logEventTimed("Show Reg Complete", true);
        showPage(currentPage);

        // register receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(chatStateReceiver, chatStateReceiver.getFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatStateReceiver);
        AnalyticsTracker.endTimedEvent("Show Reg Complete");
    }

    private void startSync(){
        // Counts the chats already stored for the profile; with at least one, the sync is skipped
        // and the main screen opens directly.
        int recordsCount = getProfile().getStorage().getChatStore().getChats().size();
        if( recordsCount > 0 ){
            enterMainScreen();
        }
        else {
            setProgressVisible(true);
            // Session and profile timers over the same profile, grouped and started together;
            // completion is picked up through onGlobalChange rather than here.
            syncTask = new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
            syncTask.start();
        }
    }

    private void showPage(RegistrationCompletePage page) {
        // initialize fragment manager
        FragmentManager fm = getSupportFragmentManager();

        // lookup fragments
        Fragment frgNew = fm.findFragmentByTag(page.toString());
        if (frgNew == null) {
            frgNew = createFragment(page);
        }

        attachListener(frgNew);

        // commit fragment
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, frgNew, page.toString());
        ft.show(frgNew);
        ft.commit();
        currentPage = page;
    }

    /**
     * The listener is attached every time the page is shown, including when an existing fragment
     * is reused after recreation, so its callbacks always reach the current activity.
     */
    private void attachListener(Fragment fragment){
        if (fragment instanceof FragmentRegistrationComplete) {
            FragmentRegistrationComplete fragmentRegistrationComplete = (FragmentRegistrationComplete) fragment;
            fragmentRegistrationComplete.setCompleteListener(new FragmentRegistrationComplete.RegistrationCompleteListener() {
                @Override
                public void onEnterZenviTor() {
                    startSync();
                }

                @Override
                public void onSeeTutorial() {
                    openTutorial();
                }

                @Override
                public void onPreviewClick() {
                    Map<String, String> params = new HashMap<String, String>();
                    // In the CHINA region this button plays the fallback URL, the Tudou link
                    // (getSecondaryVideoUrl); elsewhere it plays the YouTube link. The analytics
                    // action is labelled to match.
                    if( RegionHelper.currentRegion() == RegionHelper.Region.CHINA ) {
                        params.put("Action", "Tutorial Play Tudou");
                    }
                    else{
                        params.put("Action", "Tutorial Play YouTube");
                    }
                    AnalyticsTracker.logEventWithParams("Action Reg Complete", params);

                    Intent intent = new Intent("android.intent.action.VIEW");
                    if (IntentHelper.canHandle(ProgramHelper.getAppContext(), intent)) {
                        intent.setData(Uri.parse(getFallbackVideoUrl()));
                        startActivity(intent);
                    }
                }

                @Override
                public void onShowOnClick() {
                    String uri = getPreferredVideoUrl();
                    // The URL can be null, in which case nothing is logged or opened. In the CHINA
                    // region the preferred URL is the YouTube link; elsewhere it is the Tudou
                    // link.
                    if( uri != null) {
                        Map<String, String> params = new HashMap<String, String>();
                        if( RegionHelper.currentRegion() == RegionHelper.Region.CHINA ) {
                            params.put("Action", "Tutorial Play YouTube");
                        }
                        else{
                            params.put("Action", "Tutorial Play Tudou");
                        }
                        AnalyticsTracker.logEventWithParams("Action Reg Complete", params);

                        Intent intent = new Intent("android.intent.action.VIEW");
                        if (IntentHelper.canHandle(ProgramHelper.getAppContext(), intent)) {
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    private String getPrimaryVideoUrl() {
        LinkVariables.VariablesData.LinkUrls urls = ProgramHelper.getProgramController().getSession().getLinks();
        // compareTo returning 0 means the language string is exactly "zh-CN"; any other value,
        // including "zh-TW" or "zh", gets the non-Cn link.
        if(getProfile().getDispatcher().getLanguage().compareTo("zh-CN")==0)
        {
            return urls.getThumbYoutubeCn();
        }
        return urls.getThumbYoutube();
    }

    private String getSecondaryVideoUrl() {
        LinkVariables.VariablesData.LinkUrls urls = ProgramHelper.getProgramController().getSession().getLinks();
        if(getProfile().getDispatcher().getLanguage().compareTo("zh-CN")==0)
        {
            return urls.getThumbTudouCn();
        }
        return urls.getThumbTudou();
    }

    /**
     * Region decides the order: in CHINA, preferred is the primary (YouTube) link and fallback the
     * secondary (Tudou) link; elsewhere the two are swapped.
     */
    private String getPreferredVideoUrl() {
        return (RegionHelper.currentRegion() == RegionHelper.Region.CHINA ? getPrimaryVideoUrl() : getSecondaryVideoUrl());
    }

    private String getFallbackVideoUrl() {
        return (RegionHelper.currentRegion() == RegionHelper.Region.CHINA ? getSecondaryVideoUrl() : getPrimaryVideoUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes when the previous press was less than 3000 ms ago; for example, a press at
            // 10000 followed by one at 12500 finishes, because 13000 > 12500, while a second press
            // at 13500 only restarts the window.
            if (this.lastBackPressTime + 3000 > System.currentTimeMillis()) {
                this.finish();
            } else {
                this.lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, ProgramHelper.getString(R.string.press_again_to_exit),
                        Toast.LENGTH_SHORT).show();
            }
            // Back is always consumed here; other keys return false and are not passed to the base
            // class.
            return true;
        }
        return false;
    }

    private void openTutorial() {
        Intent t = new Intent();
        t.setClass(this, ActivityTutorial.class);
        this.startActivity(t);

    }

    private void enterMainScreen() {
        // Turning the flag off is done before navigating, since this screen will not be returned
        // to.
        this.getAppDataProvider()
                .getUserSettings()
                .setShowRegistrationComplete(false);

        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "Enter Acme Chat");
        AnalyticsTracker.logEventWithParams("Action Reg Complete", params);

        ProgramController programController = ProgramHelper.getProgramController();
        Class<?> activityClass = programController.getMainActivityClass();

        Intent intent = new Intent(this, activityClass);
        // CLEAR_TASK together with NEW_TASK clears the current task, so the main activity starts
        // as its new root and Back cannot return to registration screens.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    private Fragment createFragment(RegistrationCompletePage page){
        FragmentRegistrationComplete frg = null;
        switch (page) {
            case REGISTRATION_COMPLETE:
                frg = new FragmentRegistrationComplete();
                break;
        }
        return frg;
    }

    @Override
    public void onEvent(Object sender, int id, Object params) {
        if (sender instanceof FragmentPreviewProfile) {
            // Only event 1 from a FragmentPreviewProfile sender is handled here; this activity's
            // own page does not report through onEvent.
            if (id == 1) {
                finish();
            }
        }
    }

    @Override
    public void onChatChange(String sessionId, Bundle state) {

    }

    @Override
    public void onChatUpdate(String sessionId, Bundle state) {

    }

    @Override
    public void onGlobalChange(Bundle state) {
        // A missing "State" key reads as 0 and is ignored; only a positive state ends the wait and
        // opens the main screen.
        int stateId = state.getInt("State");
        if( stateId > 0 ){
            enterMainScreen();
            setProgressVisible(false);
        }
    }
}
