/*
 * Hosts a single location-picking fragment and returns the user's choice to the caller as an
 * activity result. An optional "showNearMe" extra, written by putShowNearMe, sets a flag on the
 * MomentFilter that is handed to the fragment. Each onResume finds or creates the fragment by its
 * page tag, gives it the session and the filter, and swaps it into the content frame. A chosen
 * place ends the activity with RESULT_OK and the place as JSON under "Tag", while back from the
 * fragment ends it with RESULT_CANCELED. The page and the filter are kept across recreation
 * through the saved instance state.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.json.MomentFilter;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentLocation;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityLocation extends HPActivityBase {

    /**
     * The page name doubles as the fragment tag, and its ordinal is what the saved state stores.
     */
    private enum LocationPage {
        LOCATION(0);

        private final int code;
        LocationPage(int code) { this.code = code; }
    };

    /**
     * Callers set this on the launching intent; onCreate reads the same key.
     */
    public static void putShowNearMe(Intent intent, boolean showNearMe) {
        intent.putExtra("showNearMe", showNearMe);
    }

	private static final LocationPage defaultPage = LocationPage.LOCATION;

    private LocationPage currentPage = defaultPage;
    private FullScreenProgress progressIndicator;
    private MomentFilter locationData = new MomentFilter();
    public MomentFilter getLocationData() {
        return locationData;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skips setup when the activity is already finishing after the base onCreate.
		if (!isFinishing()) {
            Bundle data = getIntent().getExtras();
            if (data != null && data.containsKey("showNearMe"))
                locationData.setShowNtm(data.getBoolean("showNearMe"));

			setContentView(R.layout.activity_location);
        }
	}
    
    @Override        
    protected void onResume() {
        super.onResume();
        showPage(currentPage, locationData);
    }
    
    private void showPage(LocationPage page, MomentFilter filter) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses a fragment already added under this page's tag, such as one restored by the
        // fragment manager, instead of creating a second one.
        Fragment fragment = fragmentManager.findFragmentByTag(page.toString());
        if (fragment == null)
            fragment = createFragment(page);
        if (fragment instanceof HPFragment)
            ((HPFragment)fragment).setSession(getAccount());
        // Also stores the filter as locationData when it is not null.
        applyLocation(fragment, filter);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in content_frame and adds this one under the page
        // tag.
        transaction.replace(R.id.content_frame, fragment, page.toString());
        transaction.show(fragment);
        transaction.commit();
        currentPage = page;
    }
    
    private Fragment createFragment(LocationPage page) {
        Fragment fragment = null;
        switch(page) {
            // Any page not handled by this switch yields null.
            case LOCATION: com.zenvitor.android.ui.fragments.FragmentLocation attitudeFragment = new com.zenvitor.android.ui.fragments.FragmentLocation();
                fragment = attitudeFragment;
				break;
        }
        return fragment;
    }
    
    private void applyLocation(Fragment fragment, MomentFilter filter) {
        if (filter != null)
            locationData = filter;
        if (fragment instanceof com.zenvitor.android.ui.fragments.FragmentLocation)
            setupLocationFragment((com.zenvitor.android.ui.fragments.FragmentLocation)fragment, filter);
    }

    private void setupLocationFragment(com.zenvitor.android.ui.fragments.FragmentLocation locationFragment, MomentFilter filter) {
        locationFragment.setLocationSource(filter);
        locationFragment.setListener(new com.zenvitor.android.ui.fragments.FragmentLocation.LocationSelectionListener() {
            @Override
            public void onLocationChosen(MomentFilter place) {
                if (place != null) {
                    Intent intent = new Intent();
                    // The chosen place is serialized with MomentFilter.toJson, and the caller
                    // reads it from the result under "Tag".
                    intent.putExtra("Tag", MomentFilter.toJson(place));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onBack() {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }

            @Override
            public void onBusyChanged(boolean busy) {
                // Passes the fragment's busy state to the inherited showProgress.
                showProgress(busy);
            }
        });
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = currentFragment();  
		// The fragment sees the key first; if it reports the key as handled, the activity does
		// nothing more with it.
		boolean bHandled = fragment instanceof IFragmentBase ? ((IFragmentBase)fragment).onKeyEvent(keyCode, event) : false;
	    // With LOCATION as the only page this branch does not run, so an unhandled back press goes
	    // to the base class.
	    if (keyCode == KeyEvent.KEYCODE_BACK && !bHandled && currentPage != LocationPage.LOCATION) {
            showPage(LocationPage.LOCATION, locationData);
            bHandled = true;
        }
		return bHandled || super.onKeyDown(keyCode, event);
	}

	private Fragment currentFragment() {
		return currentPage == null ? null : getSupportFragmentManager().findFragmentByTag(currentPage.toString());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentPage != null)
			outState.putInt("fragment", currentPage.ordinal());
        if (locationData != null)
            outState.putString("data", MomentFilter.toJson(locationData));
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("fragment")) {
			int pageIndex = savedInstanceState.getInt("fragment");
			// A stored 0 gives LOCATION; a stored 3 or -1 gives defaultPage.
			currentPage = pageIndex < 0 || pageIndex >= LocationPage.values().length ? defaultPage : LocationPage.values()[pageIndex];
        }
        if (savedInstanceState.containsKey("data"))
            locationData = MomentFilter.fromJson(savedInstanceState.getString("data"));
	}
	
	@Override
	protected TimedAction createServerClient() {
		return new TimedGroup(getProfile(), new SessionTimer(getProfile()),
				new ProfileTimer(getProfile()));
	}
    
    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        // Created on first use and cached, so repeated calls share one progress view.
        if (progressIndicator == null)
            progressIndicator = new FullScreenProgress(this);
        return progressIndicator;
    }
}
