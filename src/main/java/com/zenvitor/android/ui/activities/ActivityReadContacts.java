/*
 * Hosts the contacts-reading flow as a single fragment page. onResume always shows that page
 * through showPage, which reuses the fragment by tag or creates it, gives it the account and
 * registers this activity as its listener. The activity finishes when the fragment sends event 0.
 * It also gives the base class a combined session-and-profile timer and a single lazily created
 * full-screen progress.
 */
package com.zenvitor.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentReadContacts;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityReadContacts extends HPActivityBase implements IEventListener {
    public enum ReadContactsPage {
        READ_CONTACTS
    }

    private IFullScreenProgress progress;
    private ReadContactsPage currentPage = ReadContactsPage.READ_CONTACTS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set only while the activity is not already finishing, so when
        // super.onCreate has called finish, no views are inflated.
        if (!isFinishing()) {
            setContentView(R.layout.activity_read_contacts);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPage(currentPage);
    }

    private void showPage(ReadContactsPage page) {
        // initialize fragment manager
        FragmentManager fm = getSupportFragmentManager();

        // lookup fragments
        Fragment frgNew = fm.findFragmentByTag(page.toString());
        Fragment frgOld =
                currentPage == null ? null :
                        fm.findFragmentByTag(currentPage.toString());

        // create fragment
        if (frgNew == null) {
            frgNew = createFragment(page);
        }

        // set user account
        if (frgNew instanceof HPFragment) {
            ((HPFragment) frgNew).setSession(getAccount());
        }

        // null old listener
        if (frgOld != null && frgOld instanceof IFragmentBaseExtended)
            ((IFragmentBaseExtended) frgOld).setEventListener(null);

        // set new listener
        if (frgNew instanceof IFragmentBaseExtended) {
            IFragmentBaseExtended ifb = (IFragmentBaseExtended) frgNew;
            ifb.setEventListener(this);
        }

        // commit fragment
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, frgNew, page.toString());
        ft.show(frgNew);
        ft.commit();
        currentPage = page;
    }

    @Override
    protected TimedAction createServerClient() {
        // Groups a SessionTimer and a ProfileTimer over the same profile into one TimedAction for
        // the base class.
        return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
    }

    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        // Created on first request and returned on every later call, so the activity keeps a
        // single progress instance.
        if (progress == null)
            progress = new FullScreenProgress(this);
        return progress;
    }

    @Override
    public void onEvent(Object sender, int id, Object params) {
        if (sender instanceof FragmentReadContacts) {
            // Event 0 from the contacts fragment closes the activity; other ids and senders are
            // ignored.
            if (id == 0) {
                finish();
            }
        }
    }

    private Fragment createFragment(ReadContactsPage page) {
        FragmentReadContacts frg = null;
        switch (page) {
            case READ_CONTACTS:
                frg = new FragmentReadContacts();
                break;
        }
        return frg;
    }
}
