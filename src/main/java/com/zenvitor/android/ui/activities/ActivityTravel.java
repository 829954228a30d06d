/*
 * Search screen that shows either a hosts list or a travelers list in the fl_content container,
 * with a location search box above it. onCreate binds the views, reads the start extras, wires the
 * click handlers and shows the first list. initFacebook swaps fragments and flips travelersNext
 * and showingHosts on each call, so every tab switch goes through it. Filter screens report back
 * through onActivityResult with request codes 1 and 2. The stored result intents are reused by
 * later searches and by the next filter launch.
 */
package com.zenvitor.android.ui.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.bean.CountryAndCityBean;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.UserProfileBundle;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.SearchAutoCompleteTextView;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.fragments.FragmentHosts;
import com.zenvitor.android.ui.fragments.FragmentTravelers;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.HashMap;

public class ActivityTravel extends HPActivityBase implements View.OnClickListener, SearchAutoCompleteTextView.SearchCallback {

	/**
	 * Last filter result for the hosts list and for the travelers list; each stays null until its
	 * filter screen returns RESULT_OK.
	 */
	Intent hostIntent;
	Intent travelerIntent;
	private RelativeLayout searchBarLayout;
	private LinearLayout switchBarLayout;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	/**
	 * True while the hosts fragment is in the container; search, filter and tab clicks all branch
	 * on it.
	 */
	private boolean showingHosts;
	/**
	 * When true, the next initFacebook call shows hosts, otherwise travelers; initFacebook inverts
	 * it on every call.
	 */
	private boolean travelersNext = true;

	private String tag;
	private String sourceActivity;
	private String source;

	HashMap<Integer, String> idNameMap = new HashMap<Integer, String>();

	private TextView hostsTab;
	private TextView travelersTab;

	private ImageView searchIcon;
	private ImageView clearButton;
	private ImageView searchExactButton;
	private ImageView backButton;
	private LinearLayout parentHeadLayout;
	private LinearLayout parentHideLayout;

	private UserProfileBundle userProfile;

	private FragmentHosts hostsFragment;
	private FragmentTravelers travelersFragment;
	public SearchAutoCompleteTextView searchInput;
	private TextView scrollTopView;

	private View lineView;
	private int screenWidth;
	/**
	 * On a tab tap, currentTab is set to the tapped tab before animateTabIndicator runs, while
	 * targetTab still holds the previous tab and is updated only afterwards.
	 */
	private int currentTab = 1;
	private int targetTab = currentTab;
	private final int tabLeft = 1;
	private final int tabRight = 2;
	/**
	 * onCreate replaces this with the "search_location" extra, which can be null; the code that
	 * reads its fields checks for null first.
	 */
	private CountryAndCityBean.County selectedCounty = new CountryAndCityBean.County();

	@Override
	public Context provideContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel);
		ActivityStack.register(this, "ActivityTravel");
		Intent it = getIntent();
		selectedCounty = (CountryAndCityBean.County) it.getParcelableExtra("search_location");
		// The width must be known before any tab animation runs.
		initScreenWidth();
		// Binds the views; every later step in onCreate uses them.
		redirectToSplashIfNeeded();
		tag = it.getStringExtra("tag");
		sourceActivity = it.getStringExtra("activity");
		source = it.getStringExtra("from");

		searchInput.setCounty(selectedCounty);

		if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
			clearButton.setVisibility(View.VISIBLE);
		}
		// A non-empty "activity" extra takes precedence; otherwise "from" equal to
		// "manage_recommend" hides the search and tab bars and shows the recommendation title.
		if (!TextUtils.isEmpty(sourceActivity)) {
			searchBarLayout.setVisibility(View.VISIBLE);
			scrollTopView.setVisibility(View.GONE);
		} else if (source != null && source.equals("manage_recommend")) {
			scrollTopView.setVisibility(View.VISIBLE);
			searchBarLayout.setVisibility(View.GONE);
			scrollTopView.setText(ProgramHelper.getString(R.string.recommend_hoster));
			switchBarLayout.setVisibility(View.GONE);
		} else {
			searchBarLayout.setVisibility(View.VISIBLE);
			scrollTopView.setVisibility(View.GONE);
		}
		getServerClient();

		// Tag "TRAVEL" opens on travelers by setting travelersNext to false before initFacebook;
		// any other tag opens on hosts.
		if (!TextUtils.isEmpty(tag) && tag.equals("TRAVEL")) {
			travelersNext = false;
			initFacebook();
			travelersTab.setSelected(true);
			travelersTab.setTextColor(getResources().getColor(R.color.travel_search_tab_selected_color));
			hostsTab.setTextColor(getResources().getColor(R.color.travel_search_tab_normal_color));
		} else {
			travelersNext = true;
			initFacebook();
			hostsTab.setSelected(true);
			hostsTab.setTextColor(getResources().getColor(R.color.travel_search_tab_selected_color));
			travelersTab.setTextColor(getResources().getColor(R.color.travel_search_tab_normal_color));
		}

	}

	private void initScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
	}

	/**
	 * Slides the indicator line by half the screen width over 200 ms. Example with a width of 1080
	 * and hosts showing: tapping right sets currentTab to 2 while targetTab is still 1, so the
	 * line moves from 0 to 540; tapping left later moves it from 540 back to 0. screenWidth / 2 is
	 * integer division, so 1081 also gives 540.
	 */
	private void animateTabIndicator() {
		if (currentTab == targetTab)
			return;
		ObjectAnimator tabIndicatorAnim = null;
		if (targetTab == tabRight) {
			tabIndicatorAnim = ObjectAnimator.ofFloat(lineView, "translationX", new float[] { screenWidth / 2, 0 });
		} else {
			tabIndicatorAnim = ObjectAnimator.ofFloat(lineView, "translationX", new float[] { 0, screenWidth / 2 });
		}
		tabIndicatorAnim.setDuration(200);
		tabIndicatorAnim.setRepeatCount(0);
		tabIndicatorAnim.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The search box's history is saved when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		searchInput.saveHistory();
	}

	/**
	 * Binds the views and decides whether the hint header shows. Tapping the hide area hides the
	 * header and saves "1" under the user id plus "search"; tapping the header opens navigation
	 * settings with currentTab 18. The header shows only when nothing is saved there and
	 * calculateServiceFee of the user's gender returns less than 3.
	 */
	public void redirectToSplashIfNeeded() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		scrollTopView = (TextView) findViewById(R.id.tv_scroll_top);
		searchBarLayout = (RelativeLayout) findViewById(R.id.search_bar_layout);
		searchExactButton = (ImageView) findViewById(R.id.iv_search_exact);
		searchInput = (SearchAutoCompleteTextView) findViewById(R.id.et_search_context_travel);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		clearButton = (ImageView) findViewById(R.id.iv_search_clear);
		switchBarLayout = (LinearLayout) findViewById(R.id.switch_bar_layout);
		lineView = findViewById(R.id.view_line);
		hostsTab = (TextView) findViewById(R.id.tv_hosts);
		travelersTab = (TextView) findViewById(R.id.tv_travelers);
		leftLayout = (LinearLayout) findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) findViewById(R.id.ll_right);
		searchInput.bind(this, getProfile());

		parentHideLayout = (LinearLayout) findViewById(R.id.ll_parent_hide);
		parentHeadLayout = (LinearLayout) findViewById(R.id.ll_parent_head);

		parentHideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentHeadLayout.setVisibility(View.GONE);
				UiHelper.savePreferenceIn(ActivityTravel.this, DisplayFormatter.getUserId(getProfile()) + "search", "1", "type");
			}
		});

		parentHeadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityTravel.this, ActivityNavigationSettings.class);
				intent.putExtra("ActivityDetail", "ActivityDetail");
				intent.putExtra("currentTab", 18);
				startActivity(intent);
			}
		});

		// The locally stored user supplies the gender for the check below.
		if (userProfile == null) {
			userProfile = LocalDataStore.getUser(ProgramHelper.getContext(), getAccountKey());
		}
		if (UiHelper.loadPreferenceIn(this, DisplayFormatter.getUserId(getProfile()) + "search", "type") == null || "".equals(UiHelper.loadPreferenceIn(this, DisplayFormatter.getUserId(getProfile()) + "search", "type"))) {
			if (DisplayFormatter.calculateServiceFee(userProfile.getUserGender()) < 3) {
				parentHeadLayout.setVisibility(View.VISIBLE);
			} else {
				parentHeadLayout.setVisibility(View.GONE);
			}
		} else {
			parentHeadLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Each call builds a new fragment, gives it the stored filter intent and starts its first
	 * request with selectedCounty before the replace is committed. Allowing state loss keeps the
	 * commit from throwing after state has been saved. The clear button shows only when
	 * selectedCounty has a non-empty code.
	 */
	public void initFacebook() {
		if (travelersNext) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			hostsFragment = new FragmentHosts();
			hostsFragment.setIntent(hostIntent);
			hostsFragment.requestHosts(hostIntent, selectedCounty, 0);
			t.replace(R.id.fl_content, hostsFragment);
			if (selectedCounty != null && selectedCounty.code != null && !"".equals(selectedCounty.code)) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
			t.commitAllowingStateLoss();
			travelersNext = false;
			showingHosts = true;
		} else {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			travelersFragment = new FragmentTravelers();
			travelersFragment.setFilterIntent(travelerIntent);
			travelersFragment.search(travelerIntent, selectedCounty, 0);
			t.replace(R.id.fl_content, travelersFragment);
			t.commitAllowingStateLoss();
			if (selectedCounty != null && selectedCounty.code != null && !"".equals(selectedCounty.code)) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
			showingHosts = false;
			travelersNext = true;
		}
	}

	/**
	 * Registers this activity as the click listener for all six controls, which are handled in
	 * onClick.
	 */
	public void getServerClient() {
		searchExactButton.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Codes 1 and 2 match the hosts and travelers filter launches in onClick. An OK result
	 * replaces the stored intent and the matching fragment reloads with it; any other result keeps
	 * the previous filter.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				hostIntent = data;
				hostsFragment.setIntent(hostIntent);
				hostsFragment.requestHosts(hostIntent, selectedCounty, 0);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				travelerIntent = data;
				travelersFragment.setFilterIntent(travelerIntent);
				travelersFragment.search(travelerIntent, selectedCounty, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Searching uses the county held by the search box, not selectedCounty; non-empty text is
		// also added to the history.
		case R.id.iv_search:
			if (!"".equals(searchInput.getText().toString())) {
					clearButton.setVisibility(View.VISIBLE);
					searchInput.addToHistory();
			}

			if (showingHosts) {
				hostsFragment.loadHosts(searchInput.getCounty(), 0);
			} else {
				travelersFragment.search(searchInput.getCounty(), 0);
			}
			break;
		case R.id.iv_search_clear:
			// The fields are blanked in place rather than the object being replaced, so the next
			// initFacebook sees an empty code and hides the clear button.
			if (selectedCounty != null) {
				selectedCounty.city_en = "";
				selectedCounty.city = "";
				selectedCounty.country_en = "";
				selectedCounty.country = "";
				selectedCounty.code = "";
			}
			searchInput.setText("");
			searchInput.dismissDropDown();
			clearButton.setVisibility(View.GONE);
			break;
		// The previous filter's extras are passed in so the filter screen starts from them, and
		// the request code tells onActivityResult which list to update.
		case R.id.iv_search_exact:
			AnalyticsTracker.logEvent("Filter（Host）");
			if (showingHosts) {
				Intent i = new Intent(this, ActivityFindHost.class);
				if (hostIntent != null) {
					i.putExtras(hostIntent.getExtras());
				}
				startActivityForResult(i, 1);
			} else {
				Intent i = new Intent(this, ActivityFindTravel.class);
				if (travelerIntent != null) {
					i.putExtras(travelerIntent.getExtras());
				}
				startActivityForResult(i, 2);
			}
			break;
		// The text is cleared only when the screen was opened from "item"; both filter preference
		// sets are cleared on every back tap.
		case R.id.iv_back:
			if (source != null && source.equals("item")) {
				searchInput.setText("");
			}
			UiHelper.clearPreferencesIn(this, "findTravel");
			UiHelper.clearPreferencesIn(this, "findHost");
			finish();
			break;
		// Acts only when the other list is showing, so tapping the current tab does nothing.
		case R.id.ll_left:
			if (!showingHosts) {
				currentTab = tabLeft;
				animateTabIndicator();
				hostsTab.setSelected(true);
				hostsTab.setTextColor(getResources().getColor(R.color.travel_search_tab_selected_color));
				travelersTab.setSelected(false);
				travelersTab.setTextColor(getResources().getColor(R.color.travel_search_tab_normal_color));
				targetTab = tabLeft;
				initFacebook();
			}
			break;
		case R.id.ll_right:
			if (showingHosts) {
				currentTab = tabRight;
				animateTabIndicator();
				hostsTab.setSelected(false);
				hostsTab.setTextColor(getResources().getColor(R.color.travel_search_tab_normal_color));
				travelersTab.setSelected(true);
				travelersTab.setTextColor(getResources().getColor(R.color.travel_search_tab_selected_color));
				targetTab = tabRight;
				initFacebook();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A county picked in the search box reloads the visible list, using the stored filter intent
	 * if there is one, and then becomes selectedCounty for later tab switches.
	 */
	@Override
	public void onCountySelected(CountryAndCityBean.County county) {
		if (showingHosts && (hostsFragment != null)) {
			if (hostIntent != null) {
				hostsFragment.requestHosts(hostIntent, county, 0);
			} else {
				hostsFragment.loadHosts(county, 0);
			}
		} else {
			if (travelerIntent != null) {
				travelersFragment.search(travelerIntent, county, 0);
			} else {
				travelersFragment.search(county, 0);
			}
		}
		clearButton.setVisibility(View.VISIBLE);
		selectedCounty = county;
	}
	/**
	 * Clearing the search text shows the search icon again and hides the clear button.
	 */
	@Override
	public void onSearchCleared() {
		searchIcon.setVisibility(View.VISIBLE);
		clearButton.setVisibility(View.GONE);
	}
}
