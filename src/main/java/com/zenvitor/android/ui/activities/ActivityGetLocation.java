/*
 * Lets the user pick a location by stepping through country, province, city and district screens,
 * each a fragment swapped into one container. onCreate starts at COUNTRY with empty data, or, when
 * launched from search, at a level derived from parcelled data. showLevel finds or creates the
 * fragment for a level, binds it to the static locationData and to callbacks, and records the
 * previous and current level. Level callbacks move between levels, go back, or finish by
 * forwarding locationData to a profile or registration screen chosen by the caller tag, or by
 * returning it as the activity result.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.ui.fragments.FragmentCountry;
import com.zenvitor.android.ui.fragments.FragmentCountryCity;
import com.zenvitor.android.ui.fragments.FragmentCountryDistrict;
import com.zenvitor.android.ui.fragments.FragmentCountryProvince;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

public class ActivityGetLocation extends HPActivityBase{
	
	/**
	 * Depth of the picker, 0 for COUNTRY up to 3 for DISTRICT; each constant's toString name is
	 * also its fragment tag in showLevel, so renaming a constant changes which existing fragment
	 * is found.
	 */
	public enum LocationLevel {
		COUNTRY(0),
		PROVINCE(1),
		CITY(2),
		DISTRICT(3);
		
		private LocationLevel(int value) {
		    this.value = value;    
		    }
		public final int value;
	}
	
	/**
	 * currentLevel is the level on screen; previousLevel is whatever was current before the last
	 * showLevel call; searchStartLevel is set only in search mode and tells the back handlers when
	 * to finish instead of navigating.
	 */
	private ActivityGetLocation.LocationLevel currentLevel, previousLevel, searchStartLevel;
    /**
     * Caller tags matched against callerActivity to forward the chosen location to
     * ActivityRegistrationFull; only regFull3Tag also sends fromExtra back.
     */
    private final String regFull2Tag = "registrationfull2";
    private final String regFull3Tag = "registrationfull3";
    private final String regFull4Tag = "registrationfull4";
    /**
     * Read from the "activity" extra; when it matches neither ActivityProfileMe's simple name nor
     * a registration tag, null included, the location is returned with setResult instead of
     * starting another screen.
     */
    private String callerActivity;
    private final String fromKey = "from";
    /**
     * Taken from the "from" extra only when the caller is "registrationfull3"; in every other
     * case, and when the extra is null, it is set to an empty string.
     */
    private String fromExtra;
    private final int limit = 10;
    /**
     * While true, a back press returns to previousLevel; once cleared, back goes to a fixed parent
     * level. The flag is shared by all levels, so the first back at any level switches every later
     * back to the fixed parent.
     */
    private boolean firstOpen = true;    //becomes false as soon as back is clicked
	
    /**
     * Shared selection handed to each fragment and sent on in every result. Being static, it
     * belongs to the class rather than one instance, and onDestroy nulls it. bindFragment
     * overwrites it whenever non-null data arrives.
     */
    private static ActivityGetLocationData locationData;
    
    /**
     * When true, finish plays the activity_open_down exit animation.
     */
    private boolean animateOnFinish = false;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_get_location);
        
		// This fragments initial state
        Intent intent= getIntent();
        callerActivity = intent.getStringExtra("activity");
        // The from value is kept only for the registrationfull3 caller, which is the only routing
        // branch that sends it back.
        if (callerActivity!=null && callerActivity.equals("registrationfull3")) {
            fromExtra = intent.getStringExtra(fromKey);
            if (fromExtra==null || "".equals(fromExtra))
            	fromExtra = "";
        } else
        	fromExtra = "";

        // Search mode is signalled by the "activity_search_from" extra holding that same string;
        // such a launch must also carry the "DATA" parcelable, because its type is read at once.
        if ("activity_search_from".equals(getIntent().getStringExtra("activity_search_from"))) {
        	locationData = getIntent().getParcelableExtra("DATA");
        	// The starting level is looked up one step past the data's type, so a type of 0 looks
        	// up 1; keeping it in searchStartLevel lets back at that level close the activity.
        	currentLevel = com.zenvitor.android.ui.tpactivities.ActivityLocation.LocationTab.fromInt(locationData.getType() + 1);
        	searchStartLevel = currentLevel;
        } else {
        	currentLevel = LocationLevel.COUNTRY;
        	locationData = new ActivityGetLocationData();
        }
        // Because currentLevel is already set, this first showLevel leaves previousLevel equal to
        // currentLevel, e.g. COUNTRY and COUNTRY on a normal start.
        showLevel(currentLevel, locationData);
	}
	
	private void showLevel(ActivityGetLocation.LocationLevel level, ActivityGetLocationData data) {
		// Create or Get
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment already attached under the level's tag is reused and rebound rather than
		// created again.
		Fragment fragment = fragmentManager.findFragmentByTag(level.toString());
		if (fragment == null) 
			fragment = createFragment(level);
		
		// Binding happens before the transaction so the fragment has its data and callbacks when
		// it is attached.
		bindFragment(fragment, data);
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes whatever level was in fl_content, so only the new level remains in the
		// container.
		fragmentTransaction.replace(R.id.fl_content, fragment, level.toString());
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
		
		// Order matters: previousLevel must take the old currentLevel before currentLevel moves,
		// because the back handlers read previousLevel.
		previousLevel = currentLevel;
		currentLevel = level;
	}
	
	/**
	 * Called only when no fragment carries the level's tag; builds a new instance of the matching
	 * fragment class.
	 */
	private Fragment createFragment(LocationLevel level) {
		HPFragment fragment = null;
		switch (level) {
		case COUNTRY:
			fragment = new FragmentCountry();
			break;
		case PROVINCE:
			fragment = new FragmentCountryProvince();
			break;
		case CITY:
			fragment = new FragmentCountryCity();
			break;
		case DISTRICT:
			fragment = new FragmentCountryDistrict();
		default: 
			break;
		}
		return fragment;
	}
	
	private void bindFragment(Fragment fragment, ActivityGetLocationData data) {
		// Null data keeps the earlier shared selection, though the bind method below still passes
		// the null argument to the fragment.
		if (data != null)
			locationData = data;
		// Dispatches on the fragment's runtime type; each bind method sets the data and installs
		// that level's callbacks.
		if (fragment instanceof FragmentCountry) {
			FragmentCountry f = (FragmentCountry) fragment;
			bindCountry(f, data);
		} else if (fragment instanceof FragmentCountryProvince) {
			FragmentCountryProvince f = (FragmentCountryProvince) fragment;
			bindProvince(f, data);
		} else if (fragment instanceof FragmentCountryCity) {
			FragmentCountryCity f = (FragmentCountryCity) fragment;
			bindCity(f, data);
		} else if (fragment instanceof FragmentCountryDistrict) {
			FragmentCountryDistrict f = (FragmentCountryDistrict) fragment;
			bindDistrict(f, data);
		}
	}
	
	private void bindCountry(FragmentCountry fragment, ActivityGetLocationData data) {
		fragment.setLocationData(data);
		// At country level, back cancels the whole picker, while selecting a level shows that
		// level.
		fragment.setCallback(new FragmentCountry.LocationCallback() {
			@Override
			public void onBack(ActivityGetLocationData data) {
				setResult(RESULT_CANCELED);
				finish();
			}
			
			@Override
			public void onLevelSelected(ActivityGetLocationData data, LocationLevel level) {
				showLevel(level, data);
			}
			
			@Override
			public void onLocationChosen(ActivityGetLocationData data) {
				// Sends the shared locationData, not the callback's data argument, under
				// "location".
				Intent intent = new Intent();
				Bundle b= new Bundle();
				b.putParcelable("location", locationData);
				intent.putExtras(b);
				
				// A ProfileMe caller gets ActivityProfileMe started with the location and caller
				// tag; registration callers get ActivityRegistrationFull, and only regFull3 also
				// gets the from value.
				if (ActivityProfileMe.class.getSimpleName().equals(callerActivity)) {
					intent.putExtra("activity", callerActivity);
					intent.setClass(ActivityGetLocation.this, ActivityProfileMe.class);
					startActivity(intent);
				} else if (regFull2Tag.equals(callerActivity)) {
				    intent.putExtra("activity", callerActivity);
				    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
				} else if (regFull3Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.putExtra(fromKey, fromExtra);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else if (regFull4Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else {
				    setResult(RESULT_OK, intent);
				}
				// Every branch finishes, so the picker closes whether it forwarded the location or
				// set a result.
				finish();
			}
		});
	}

	private void bindProvince(FragmentCountryProvince fragment, ActivityGetLocationData data) {
		fragment.setLocationData(data);
		fragment.setListener(new FragmentCountryProvince.AreaLevelListener() {
			
			@Override
			public void onBack(ActivityGetLocationData data) {
				//If came from searchTab by back press this should get to its parent view, so we should finish the activity
				if ("activity_search_from".equals(getIntent().getStringExtra("activity_search_from")) && currentLevel == searchStartLevel) {
					finish();
				} else {					
					// Trace: COUNTRY to PROVINCE to CITY leaves previousLevel at PROVINCE; the
					// first back at city shows PROVINCE and sets previousLevel to CITY. Without
					// the firstOpen switch, a back here would return to CITY instead of the fixed
					// parent COUNTRY.
					if (firstOpen ) 
						showLevel(previousLevel, data);
					else 
						showLevel(LocationLevel.COUNTRY, data);
					
					if (firstOpen)
						firstOpen = false;
				}
			}
			
			@Override
			public void openLevel(ActivityGetLocationData data, LocationLevel level) {
				showLevel(level, data);							
			}
			
			@Override
			public void onConfirm(ActivityGetLocationData data) {
				Intent intent = new Intent();
				Bundle b= new Bundle();
				b.putParcelable("location", locationData);
				intent.putExtras(b);
				if (ActivityProfileMe.class.getSimpleName().equals(callerActivity)) {
					intent.putExtra("activity", callerActivity);
					intent.setClass(ActivityGetLocation.this, ActivityProfileMe.class);
					startActivity(intent);
				} else if (regFull2Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else if (regFull3Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.putExtra(fromKey, fromExtra);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else if (regFull4Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else {
				    setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
	}

	private void bindCity(FragmentCountryCity fragment, ActivityGetLocationData data) {
		fragment.setLocationData(data);
		fragment.setListener(new FragmentCountryCity.LocationCallback() {
			
			@Override
			public void onLocationBack(ActivityGetLocationData data) {
				//If came from searchTab by back press this should get to its parent view, so we should finish the activity
				if ("activity_search_from".equals(getIntent().getStringExtra("activity_search_from")) && currentLevel == searchStartLevel) {
					finish();
				} else {
					if (firstOpen ) 
						showLevel(previousLevel, data);
					else 
						showLevel(LocationLevel.PROVINCE, data);
					
					if (firstOpen)
						firstOpen = false;
				}
			}
			
			@Override
			public void onLevelSelected(ActivityGetLocationData data, LocationLevel level) {
				showLevel(level, data);
			}
			
			// Forwards the result exactly as the other levels do, again from locationData rather
			// than the data argument.
			@Override
			public void onLocationChosen(ActivityGetLocationData data) {
				Intent intent = new Intent();
				Bundle b= new Bundle();
				b.putParcelable("location", locationData);
				intent.putExtras(b);
				if (ActivityProfileMe.class.getSimpleName().equals(callerActivity)) {
					intent.putExtra("activity", callerActivity);
					intent.setClass(ActivityGetLocation.this, ActivityProfileMe.class);
					startActivity(intent);
				} else if (regFull2Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else if (regFull3Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.putExtra(fromKey, fromExtra);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else if (regFull4Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else {
				    setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
	}

	private void bindDistrict(FragmentCountryDistrict fragment, ActivityGetLocationData data) {
		fragment.setLocationData(data);
		fragment.setListener(new FragmentCountryDistrict.AreaSelectionListener() {
			
			@Override
			public void onAreaSelected(ActivityGetLocationData data) {
				//If came from searchTab by back press this should get to its parent view, so we should finish the activity
				if ("activity_search_from".equals(getIntent().getStringExtra("activity_search_from")) && currentLevel == searchStartLevel) {
					finish();
				} else {
					if (firstOpen ) 
						showLevel(previousLevel, data);
					else 
						showLevel(LocationLevel.CITY, data);
					
					if (firstOpen)
						firstOpen = false;
				}
				
			}
			
			@Override
			public void onAreaConfirmed(ActivityGetLocationData data) {
				// Confirming a district forwards the shared selection with the same caller routing
				// as every other level.
				Intent intent = new Intent();
				Bundle b= new Bundle();
				b.putParcelable("location", locationData);
				intent.putExtras(b);
				if (ActivityProfileMe.class.getSimpleName().equals(callerActivity)) {
					intent.putExtra("activity", callerActivity);
					intent.setClass(ActivityGetLocation.this, ActivityProfileMe.class);
					startActivity(intent);
				} else if (regFull2Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else if (regFull3Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.putExtra(fromKey, fromExtra);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else if (regFull4Tag.equals(callerActivity)) {
                    intent.putExtra("activity", callerActivity);
                    intent.setClass(ActivityGetLocation.this, ActivityRegistrationFull.class);
                    startActivity(intent);
                } else {
				    setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
	}

	@Override
	public void finish() {
		// The transition is overridden after super.finish so that it replaces the default exit
		// animation.
		super.finish();
		if (animateOnFinish)
			overridePendingTransition(0, R.anim.activity_open_down);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so the selection is not held after this activity is
		// destroyed; onCreate assigns it again on the next launch.
		locationData = null;
	}
}
