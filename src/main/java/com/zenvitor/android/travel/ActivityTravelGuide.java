/*
 * Runs a three-step guide as fragments swapped into one content frame, each tagged with its step
 * name so it can be found again. A single TravelRequest is carried across the steps, saved as JSON
 * together with the current step's ordinal, and filled in from a location picker started for
 * result. Steps 1 and 2 either advance or defer the guide. Binding step 3 marks the request as
 * co-traveling and commits it through GuideLauncher before offering download or read-more actions,
 * each of which closes the activity. Back goes from step 2 to step 1 and is swallowed on step 3.
 */
package com.zenvitor.android.travel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.AppInfoHelpers;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.travel.fragments.FragmentTPGuide1;
import com.zenvitor.android.travel.fragments.FragmentTPGuide2;
import com.zenvitor.android.travel.fragments.FragmentTPGuide3;
import com.zenvitor.android.travel.guide.GuideLauncher;
import com.zenvitor.android.ui.activities.HPActivityBase;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class ActivityTravelGuide extends HPActivityBase  {
	
	/**
	 * Each constant's toString() doubles as the fragment tag that showStep and getCurrentFragment
	 * look up.
	 */
	public enum TravelStep  {
		STEP1(0), 
		STEP2(1), 
		STEP3(2);

		public final int index;
		
		private TravelStep(int index) {
			this.index = index;
		}
	}
	
	/**
	 * final int fields with constant initializers are compile-time constants, which lets
	 * onActivityResult use them as switch labels to tell the two pickers apart.
	 */
	final int hostCountryRequestCode = 1;
	final int travelToRequestCode = 2;
	/**
	 * Set to STEP1 in onCreate, possibly replaced from saved state, and updated at the end of
	 * every showStep.
	 */
	private TravelStep currentStep;
	/**
	 * Replaced whenever showStep gets a non-null selection and when state is restored; picker
	 * results write into it directly.
	 */
	private TravelRequest guideData = new TravelRequest();
	
	//region android methods
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the base class already finished the activity, skip inflating the layout.
		if (isFinishing())
			return;
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    setContentView(inflater.inflate(R.layout.activity_travelpalguide, null));
        currentStep = TravelStep.STEP1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onRestoreInstanceState and onActivityResult both run before this, so the restored step
		// is shown with the restored or updated data.
		showStep(currentStep, guideData);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (currentStep != null)
			outState.putInt("fragment", currentStep.ordinal());
		if (guideData != null)
			outState.putString("data", TravelRequest.toJson(guideData));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState.containsKey("fragment")) {
			int ordinal = savedInstanceState.getInt("fragment");
			// An out-of-range value falls back to the first step instead of failing on the array
			// index.
			if (ordinal < 0 || ordinal >= TravelStep.values().length)
				ordinal = TravelStep.STEP1.ordinal();
			currentStep = TravelStep.values()[ordinal];
		}
		
		if (savedInstanceState.containsKey("data")) {
			guideData = TravelRequest.fromJson(getProfile(), savedInstanceState.getString("data"));
		}
	}
	
	//endregion
	
	private void showStep(TravelStep step, TravelRequest travelSelection) {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		// Reuses a fragment already registered under this step's tag, e.g. after recreation,
		// before creating a new one.
		Fragment fragment = supportFragmentManager.findFragmentByTag(step.toString());
		if (fragment == null)
			fragment = createFragment(step);
		if (fragment instanceof HPFragment)
			((HPFragment)fragment).setSession(getAccount());
        // Binding happens before the transaction, so data and listeners are set on reused
        // fragments too.
        bindFragment(fragment, travelSelection);
		FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(com.zenvitor.android.common.R.anim.fadein, com.zenvitor.android.common.R.anim.fadeout);
        fragmentTransaction.replace(R.id.content_frame, fragment, step.toString());
		fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
        // Recorded after commit so getCurrentFragment and the Back handling see the new step.
        currentStep = step;
	}
	
	private void bindFragment(Fragment fragment, TravelRequest travelSelection) {
        // A null selection keeps the existing guideData but is still passed on to the bind
        // methods, where step 3 treats null as an error.
        if (travelSelection != null)
        	guideData = travelSelection;
        
        if (fragment instanceof FragmentTPGuide1) {
        	FragmentTPGuide1 guide1 = (FragmentTPGuide1)fragment;
        	bindGuide1(guide1, travelSelection);
        } else if (fragment instanceof FragmentTPGuide2) {
        	FragmentTPGuide2 guide2 = (FragmentTPGuide2)fragment;
        	bindGuide2(guide2, travelSelection);
        } else if (fragment instanceof FragmentTPGuide3) {
        	FragmentTPGuide3 guide3 = (FragmentTPGuide3)fragment;
        	bindGuide3(guide3, travelSelection);
        }
	}
	
	//	***** Guide 1 *****
	
	private void bindGuide1(FragmentTPGuide1 guide1, TravelRequest guideData) {
		guide1.setGuide(guideData);
		guide1.setListener(new FragmentTPGuide1.Guide1Callback() {
			@Override
			public void onNext(TravelRequest travelData) {
				showStep(TravelStep.STEP2, travelData);
			}
			
			@Override
			public void onDoLater(TravelRequest travelData) {
				Map<String, String> p = new HashMap<String, String>();
				p.put("Action", "Do Later");
				FlurryAgent.logEvent("TP Guide 1", p );
				
				// Defers the guide for this profile and closes without saving the request.
				GuideLauncher.instance.advanceTpdlStep(getProfile());
	    		finish();
			}

			@Override
			public void onPlaceClicked() {
				Map<String, String> p = new HashMap<String, String>();
				p.put("Action", "Open Travel To");
				FlurryAgent.logEvent("TP Guide 1", p );
				
				Intent intent = new Intent(ActivityTravelGuide.this, ActivityTravelLocation.class);
				// The chosen destination returns through onActivityResult under this request code.
				startActivityForResult(intent, travelToRequestCode);
			}
		});
	}
	
	
	//	***** Guide 2 *****
	
	private void bindGuide2(FragmentTPGuide2 guide2, TravelRequest guideData) {
		guide2.setGuide(guideData);
		guide2.setListener(new FragmentTPGuide2.Guide2Callback() {

			@Override
			public void onNext(TravelRequest travelData) {
				showStep(TravelStep.STEP3, travelData);
			}

			@Override
			public void onDoLater(TravelRequest travelData) {
				Map<String, String> p = new HashMap<String, String>();
				p.put("Action", "Do Later");
				FlurryAgent.logEvent("TP Guide 2", p );
				
				GuideLauncher.instance.advanceTpdlStep(getProfile());
				finish();
			}

			@Override
			public void onPlaceClicked() {
				Map<String, String> p = new HashMap<String, String>();
				p.put("Action", "Open Host Country");
				FlurryAgent.logEvent("TP Guide 2", p );
				
				Intent intent = new Intent(ActivityTravelGuide.this, ActivityTravelLocation.class);
				startActivityForResult(intent, hostCountryRequestCode);				
			}
		});
	}
	
	//	***** Guide 3 *****
	
	private void bindGuide3(FragmentTPGuide3 guide3, final TravelRequest guideData) {
		ProfileUpdate session = getSession();		
		// Step 3 needs a session and a complete request; otherwise it shows an error toast and
		// closes the activity.
		if (session == null || guideData == null || !guideData.isComplete()) {
			Toast.makeText(ProgramHelper.getAppContext(), R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
			finish();
			return;			
		}
		
		// The co-traveling flag acts as a commit-once marker: it is set before committing, so
		// re-binding step 3 on resume skips the save.
		if (!guideData.isCoTraveling()) {
			
			guideData.setCoTraveling(true);
			showProgress(true);
			
			// Failures while building the analytics event are logged and don't block the commit.
			try {
				Map<String, String> p = new HashMap<String, String>();
				p.put("Action", "Save");
				p.put("Services", guideData.describeServices());
				p.put("Travel To", guideData.getTravelLabel());	
				p.put("Host Country", guideData.getHomeLabel());
				FlurryAgent.logEvent("TP Guide 2", p );
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);				
			}
			
			try {
				// The progress indicator is hidden whatever the success value in the callback.
				GuideLauncher.instance.commitTravelRequest(getProfile(), new GuideLauncher.GuideCallback() {
					@Override
					public void onResult(boolean success) {
						showProgress(false);
					}
				}, session, guideData, true);
			} catch (Exception e) {
				// A synchronous failure closes the activity before the step-3 fragment gets its
				// data or listener.
				AppLogger.logUntaggedError(e);
				showProgress(false);
				finish();
				return;
			}			
		}
		
		guide3.setTravel(guideData);
		guide3.setListener(new FragmentTPGuide3.OnGuideActionListener() {			
			@Override
			public void onNextClicked(TravelRequest request) {
				Map<String, String> p = new HashMap<String, String>();
				p.put("Action", "Download later");
				FlurryAgent.logEvent("TP Guide 3", p );
				finish();
			}
			
			@Override
			public void onDownloadClicked(TravelRequest request, boolean fromStore) {
    			// fromStore chooses between the store page, which opens only if a current Activity
    			// is available, and a web page; both paths log the action and close the guide.
    			String action;
    			if (fromStore) {
    				action = "Download now";
    				Activity activity = ProgramHelper.getInstance().requestActivity();
    				if (activity != null) {
    					AppInfoHelpers.ApplicationHelper.openInStore(activity, "com.zenvitor.travel.android");
    				}
    			} else {
    				action = "Read more";
    				AppInfoHelpers.DeviceHelper.openUrl(ProgramHelper.getAppContext(), "http://www.travelguide.example/travel/");
    			}
    			
    			Map<String, String> p = new HashMap<String, String>();
    			p.put("Action", action);
    			FlurryAgent.logEvent("TP Guide 3", p );
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getCurrentFragment();
		// The fragment gets first look at every key; for Back its answer can be overridden below.
		boolean isHandled = false;
		if (fragment instanceof IFragmentBase)
			isHandled = ((IFragmentBase)fragment).onKeyEvent(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed on step 3, so earlier steps can't be reopened after the commit; on
			// step 2 it returns to step 1 with the current data; on step 1 it falls through.
			switch (currentStep) {
			case STEP3:
				isHandled = true;
				break;
			case STEP2:
				showStep(TravelStep.STEP1, guideData);
				isHandled = true;
				break;
			}
		}
		
		if (isHandled)
			return isHandled;
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns null before any step is set or when no fragment is registered under the current tag
	 * yet.
	 */
	private Fragment getCurrentFragment() {
		if (currentStep != null) {
			FragmentManager supportFragmentManager = getSupportFragmentManager();
			return supportFragmentManager.findFragmentByTag(currentStep.toString());
		} else {
			return null;
		}
	}
	
	/**
	 * Only called by showStep when no fragment with the step's tag exists.
	 */
	private Fragment createFragment(TravelStep step) {
		Fragment fragment = null;
		switch (step) {
		case STEP1:
			fragment = new FragmentTPGuide1();
			break;
		case STEP2:
			fragment = new FragmentTPGuide2();
			break;
		case STEP3:
			fragment = new FragmentTPGuide3();
			break;
		}

		return fragment;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves guideData unchanged.
		if (resultCode != RESULT_OK) 
			return;
				
		switch (requestCode) {
		case hostCountryRequestCode:
			// The picker returns its selection as JSON in the "Tag" extra, which is parsed against
			// the current profile.
			guideData.setHomeLocation(TravelSelection.fromJson(getProfile(), data.getStringExtra("Tag")));
			break;
		case travelToRequestCode:
			guideData.setTravelLocation(TravelSelection.fromJson(getProfile(), data.getStringExtra("Tag")));
			break;
		}
				
		refreshCurrentFragment();
	}	
	
	// Pushes the current guide data into the visible step fragment
	private void refreshCurrentFragment() {
		Fragment fragment = getCurrentFragment();
		// Only the first two steps display the chosen locations, so step 3 is not refreshed.
		if (fragment instanceof FragmentTPGuide1)
			((FragmentTPGuide1)fragment).setGuide(guideData);
		else if (fragment instanceof FragmentTPGuide2)
			((FragmentTPGuide2)fragment).setGuide(guideData);
	}
}
