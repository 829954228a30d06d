/*
 * Hosts the user's own profile screen as two fragment pages, a read-only ME page and an EDIT page,
 * both shown in the same container. onResume picks the page and connects the connection-state
 * panel, and onPause disconnects it again. showPage is the single route for every page switch: it
 * applies the restriction check, loads the session data, reuses or creates the fragment and hands
 * it this activity as its event listener. Fragment events come back through onEvent, which
 * navigates away, switches pages, opens the moments screen or saves an edit on a background
 * executor before returning to ME.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.EditProfileData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentChatRoom;
import com.zenvitor.android.ui.fragments.FragmentProfileEdit;
import com.zenvitor.android.ui.fragments.FragmentProfileMe;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityProfileMe extends HPActivityBase implements IEventListener, ControlConnectionState.ConnectionListener {

    /**
     * The int value is exposed through getValue; inside this activity pages are told apart by the
     * enum itself and by its name, which serves as the fragment tag.
     */
    public enum ProfileMePage {
        ME(0), EDIT(1);
        private final int value;
        public int getValue() {
            return value;
        }
        ProfileMePage(int value) {
            this.value = value;
        }
    }

    private final static ProfileMePage defaultPage = ProfileMePage.ME;
    /**
     * Panel from the layout that is connected in onResume and disconnected in onPause, so it is
     * only connected while the activity is in the foreground.
     */
    private ControlConnectionState connectionState;
    /**
     * Parsed from the "User" extra in onCreate; openMoments takes its user id from here.
     */
    private ProfileView userProfile;
    private String backSettings;
    /**
     * Caller tag from the "Tag" extra, defaulting to an empty string; onEvent compares it with the
     * chat room fragment's simple name to decide where a close goes.
     */
    private String tag;
    /**
     * Starts on ME and is updated only after a successful commit in showPage, so it always names
     * the page last committed.
     */
    private ProfileMePage currentPage = defaultPage;
    /**
     * Static, so it outlives any one instance of the activity and is reached through setEditData
     * and getEditData.
     */
    private static EditProfileData sharedProfile = null;
    private static boolean skipResume = false;
    /**
     * Set in onDestroy and checked by showPage, so a callback that arrives late, such as the save
     * task's onPostExecute, does not start a fragment transaction on a destroyed activity.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_me);
        Intent intent = getIntent();
        backSettings = intent.getStringExtra("backsettings");
        // The "User" extra must be present; its string is handed to ProfileFactory to build the
        // profile used throughout the screen.
        userProfile = ProfileFactory.parseProfile(intent.getExtras().getString("User"));
        tag = getIntent().getExtras().getString("Tag", "");
        initViews();

        ProgramHelper.getProgramController().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if(intent != null){
            String activity_name = intent.getStringExtra("activity");
            // The EDIT page opens straight away only when the "activity" extra equals this class's
            // simple name, "ActivityProfileMe"; any other value or a missing extra keeps the page
            // last shown.
            if((activity_name != null) && (!"".equals(activity_name)) && (activity_name.equals(ActivityProfileMe.class.getSimpleName()))){
                showPage(ProfileMePage.EDIT);
            }
            else{
                showPage(currentPage);
            }
        }
        else{
            showPage(currentPage);
        }

        skipResume = false;
        connectionState.connect(getProfile());
    }

    @Override
    protected void onPause(){
        super.onPause();
        connectionState.disconnect();
    }

    @Override
    protected void onDestroy(){
        // Set before super.onDestroy so the flag is already true for anything that runs during
        // teardown.
        destroyed = true;
        super.onDestroy();
    }

    private void initViews(){
        connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
        connectionState.setListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ME page finishes here, for any key; on EDIT the event is passed on unchanged.
        if (currentPage == ProfileMePage.ME){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoading(boolean status) { }

    private void showPage(ProfileMePage page) {
        // Nothing is done once the activity is finishing or destroyed, and currentPage keeps its
        // old value.
        if( !this.isFinishing() && !destroyed ){
            // Only non-ME pages are gated; when the app is restricted, asking for EDIT triggers
            // the restriction check and the current page stays as it is.
            if( ProgramHelper.getProgramController().isRestricted() && !isMePage(page) ){
                ProgramHelper.getProgramController().checkRestricted(true);
                return;
            }
            ProfileUpdate pu = getSession();
            // Without a session there is no data to give the fragment, so the switch is abandoned
            // and currentPage is left unchanged.
            if( pu == null ){
                return;
            }
            FragmentManager fm = getSupportFragmentManager();

            // lookup fragments
            Fragment frgNew = fm.findFragmentByTag(page.toString());
            Fragment frgOld = currentPage == null ? null : fm.findFragmentByTag(currentPage.toString());

            // create fragment
            if( frgNew == null ){
                frgNew = createFragment(page);
            }
            if( frgNew instanceof HPFragment){
                ((HPFragment)frgNew).setSession(getAccount());
            }

            // null old listener
            if( frgOld != null && frgOld instanceof IFragmentBaseExtended )
                ((IFragmentBaseExtended) frgOld).setEventListener(null);

            // set new listener
            if( frgNew instanceof IFragmentBaseExtended ){
                IFragmentBaseExtended ifb = (IFragmentBaseExtended)frgNew;
                ifb.setEventListener(this);
                ifb.setData(pu);
            }

            // commit fragment
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_content, frgNew, page.toString());
            ft.show(frgNew);
            ft.commit();
            currentPage = page;
        }
    }

    private Fragment createFragment(ProfileMePage page){
        HPFragment frg = null;
        switch (page) {
            case ME:
                frg = new FragmentProfileMe();
                break;
            case EDIT:
                frg = new FragmentProfileEdit();
                break;
        }
        return frg;
    }

    /**
     * Only EDIT counts as restricted; every other page, currently just ME, is treated as the ME
     * page.
     */
    private boolean isMePage(ProfileMePage page){
        switch ( page ) {
            case EDIT:
                return false;
            default:
                return true;
        }
    }

    private void openMoments(ActivityMomentsUser.UserTab selected_tab){
        Intent i = ActivityMomentsUser.newIntent(this, userProfile.getUserId(), userProfile, selected_tab);
        startActivity(i);
        overridePendingTransition(-1, -1);
    }

    @Override
    public void initFacebook() {
    }

    @Override
    public void getServerClient() {
    }

    @Override
    public void onEvent(Object sender, int id, Object params) {
        if (sender instanceof FragmentProfileMe) {
            if (id == 0) {
                // When opened from the chat room, closing simply returns there; otherwise the
                // settings screen is started on its NEW_SETTINGS tab. The activity finishes in
                // both cases.
                if ((tag != null) && tag.equals(FragmentChatRoom.class.getSimpleName())) {
                    this.finish();
                } else {
                    Intent intent = new Intent(this, ActivityNavigationSettings.class);
                    intent.putExtra(
                            "currentTab",
                            ActivityNavigationSettings.SettingsPage.NEW_SETTINGS.getValue());
                    startActivity(intent);
                }
                this.finish();
            }
            else if( id == 1 ){
                // checkRestricted(true) both reports and handles the restricted state; EDIT opens
                // only when it returns false.
                boolean isRestricted = ProgramHelper.getProgramController().checkRestricted(true);
                if(!isRestricted) {
                    showPage(ProfileMePage.EDIT);
                }
            }
            else if( id == 3){
                openMoments(ActivityMomentsUser.UserTab.MOMENTS);
            }
            else if( id == 5){
                openMoments(ActivityMomentsUser.UserTab.FANS);
            }
            else if( id == 4){
                openMoments(ActivityMomentsUser.UserTab.FOLLOWS);
            }
        }
        else if( sender instanceof FragmentProfileEdit){
            if( id == 0 ){
                showPage(ProfileMePage.ME);
            }
            else if( id == 1 ){
                boolean isRestricted = ProgramHelper.getProgramController().checkRestricted(true);
                if(!isRestricted) {
                    // params must be a ProfileUpdate for id 1 from the edit fragment; when nothing
                    // changed, the screen returns to ME without contacting the server.
                    ProfileUpdate profileUpdate = (ProfileUpdate) params;
                    if (profileUpdate.hasChanges()) {
                        showProgress(true);
                        setSkipResume(true);
                        new AsyncTask<ProfileUpdate, Integer, Boolean>() {
                            @Override
                            protected Boolean doInBackground(ProfileUpdate... params) {
                                try {
                                    // Runs off the main thread on the shared executor; any
                                    // exception is logged and counted as a failed save, so
                                    // onPostExecute always receives a non-null result.
                                    return SessionManager.updateItem(params[0]);
                                } catch (Exception e) {
                                    AppLogger.logUntaggedError(e);
                                    return false;
                                }
                            }
                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                // The progress indicator is turned off and skipResume is reset
                                // before the page switch, whatever the result of the save.
                                showProgress(false);
                                setSkipResume(false);
                                // A failed save says so. The session is reloaded and ME shown either
                                // way.
                                if (!result)
                                    Toast.makeText(ActivityProfileMe.this, ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                loadSession(true);
                                showPage(ProfileMePage.ME);
                            }
                        }.executeOnExecutor(ThreadPools.executor, profileUpdate);
                    } else {
                        showPage(ProfileMePage.ME);
                    }
                }
            }
        }
    }

    /**
     * Writes the static flag, so the value is shared by every instance of this activity; onResume
     * resets it to false.
     */
    public void setSkipResume(boolean skip){
        skipResume = skip;
    }

    public static void setEditData(EditProfileData epd){
        sharedProfile = epd;
    }

    public static EditProfileData getEditData(){
        return sharedProfile;
    }
}
