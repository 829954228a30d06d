/*
 * Shows one of two role fragments in content_frame, each tagged with its role string, and keeps
 * the role shown in currentRole and in storage for the account. onCreate and onNewIntent both work
 * out the role from the intent and call showRole. showRole reuses a fragment the manager still
 * holds under that tag, hands it the session, moves the event listener from the old fragment to
 * the new one and replaces the frame. A fragment's event 0 flips the role through the same path.
 * The other bottom tabs start their activity and finish this one.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.fragments.FragmentManageHost;
import com.zenvitor.android.ui.fragments.FragmentManageTravel;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

/**
 * Main screen, the manage tab: the travel home (FragmentManageTravel) or the host home
 * (FragmentManageHost), as the user's role is. The "tab" extra picks the role: "TRAVEL" or "HOST",
 * and "TYPE_ROLE" or none the role last stored for the user. Either fragment's event 0 switches to
 * the other role, which is stored again.
 */
public class ActivityManage extends ActivityNavigationMenu implements View.OnClickListener, IEventListener {

    private static final String ROLE_TRAVEL = "TRAVEL";
    private static final String ROLE_HOST = "HOST";

    /**
     * The role shown now; it is null until the first showRole, so no old fragment is detached on
     * that first call.
     */
    private String currentRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base onCreate has already put the activity into finishing, the layout, tabs and
        // fragment work are skipped.
        if (isFinishing()) return;

        setContentView(R.layout.activity_manage);
        redirectToSplashIfNeeded();
        updateTabs(this, EntityTypes.MainTab.MANAGE);
        showRole(getRequestedRole(getIntent()));
        // A share or link the splash kept while signed out runs once, now signed in.
        DisplayFormatter.launchPendingArgs(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this tab extra rather than the one that first
        // started the activity.
        setIntent(intent);
        showRole(getRequestedRole(intent));
    }

    private String getRequestedRole(Intent intent) {
        // Any other value, such as "TYPE_ROLE", null or a missing intent, falls through to the
        // role stored for the account.
        String tab = intent != null ? intent.getStringExtra("tab") : null;
        if (ROLE_TRAVEL.equals(tab) || ROLE_HOST.equals(tab))
            return tab;
        return DisplayFormatter.loadManageRole(getAccountKey());
    }

    private void showRole(String role) {
        final FragmentManager fragManager = getSupportFragmentManager();
        // The role is also the tag passed to replace below, so a fragment the manager still holds
        // for this role is reused instead of duplicated.
        Fragment fragmentNew = fragManager.findFragmentByTag(role);
        final Fragment fragmentCurrent = currentRole != null ? fragManager.findFragmentByTag(currentRole) : null;

        if (fragmentNew == null)
            fragmentNew = ROLE_HOST.equals(role) ? new FragmentManageHost() : new FragmentManageTravel();

        if (fragmentNew instanceof HPFragment)
            ((HPFragment) fragmentNew).setSession(getAccount());

        // Clearing the old fragment's listener stops a replaced fragment from switching roles
        // through this activity.
        if (fragmentCurrent != null && fragmentCurrent instanceof IFragmentBaseExtended)
            ((IFragmentBaseExtended) fragmentCurrent).setEventListener(null);
        if (fragmentNew instanceof IFragmentBaseExtended)
            ((IFragmentBaseExtended) fragmentNew).setEventListener(this);

        fragManager.beginTransaction()
                .replace(R.id.content_frame, fragmentNew, role)
                .commit();

        // The role is saved on every call, the first included, so a later launch without a tab
        // extra opens the same role.
        currentRole = role;
        DisplayFormatter.saveManageRole(getAccountKey(), role);
    }

    @Override
    protected TimedAction createServerClient() {
        return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
    }

    @Override
    public void onEvent(Object sender, int event, Object param) {
        // Example: with currentRole HOST, event 0 shows TRAVEL; with TRAVEL or null it shows HOST.
        if (event == 0 && (sender instanceof FragmentManageTravel || sender instanceof FragmentManageHost))
            showRole(ROLE_HOST.equals(currentRole) ? ROLE_TRAVEL : ROLE_HOST);
    }

    @Override
    public void onClick(View v) {
        // The manage tab has no branch of its own, so tapping it does nothing here.
        if (v.getId() == chatTab.getId()) {
            startActivity(new Intent(this, ActivityNavigationChat.class));
            finish();
        } else if (v.getId() == momentsTab.getId()) {
            startActivity(new Intent(this, ActivityNavigationMoments.class));
            finish();
        } else if (v.getId() == settingsTab.getId()) {
            startActivity(new Intent(this, ActivityNavigationSettings.class));
            finish();
        }
    }
}
