/*
 * Screen that shows a travel plan fragment or a hosting plan fragment in one container, chosen by
 * the "tag" intent extra. It also has a back button that closes the screen and a connection-state
 * panel. The panel reports to this activity as its listener, connects to the profile in onResume
 * and disconnects in onPause.
 */
package com.zenvitor.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentHostingPigeonhole;
import com.zenvitor.android.ui.fragments.FragmentTravelPigeonhole;
import com.zenvitor.travel.android.R;

public class ActivityPigeonhole extends HPActivityBase implements ControlConnectionState.ConnectionListener{

	private LinearLayout childContainer;
	private ImageView backButton;
	private ControlConnectionState connectionState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pige_onhole);
		childContainer = (LinearLayout) findViewById(R.id.child_ll);
		backButton = (ImageView) findViewById(R.id.iv_back_detail_host);
		connectionState = (ControlConnectionState)findViewById(R.id.pnlStates);
		connectionState.setListener(this);

		// The value "travel" selects the travel fragment and any other non-empty value selects the
		// hosting fragment. A missing or empty extra leaves the container empty.
		String str = getIntent().getStringExtra("tag");
		if (str != null && !"".equals(str)) {
			if (str.equals("travel")) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				FragmentTravelPigeonhole fragment = new FragmentTravelPigeonhole();
				ft.replace(R.id.child_ll, fragment);
				// commitAllowingStateLoss lets the transaction run even after the activity state
				// has been saved, at the cost of it being lost on restore.
				ft.commitAllowingStateLoss();
				showPlan(PlanType.TRAVELPLAN.value);
			} else {
				showPlan(PlanType.HOSTPLAN.value);
			}
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public enum PlanType {
		/**
		 * value is the code showPlan compares against: 0 for travel, 1 for hosting.
		 */
		TRAVELPLAN(0), HOSTPLAN(1);

		private PlanType(final int newValue) {
			value = newValue;
		}

		private final int value;
	}

	// puts the fragment of the given plan into the child container
	private void showPlan(final int code) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Only the travel code is tested, so any other code, not just HOSTPLAN's, shows the
		// hosting fragment.
		if (code == PlanType.TRAVELPLAN.value) {
			FragmentTravelPigeonhole fragment = new FragmentTravelPigeonhole();
			ft.replace(R.id.child_ll, fragment);
			ft.commitAllowingStateLoss();

		} else {
			FragmentHostingPigeonhole fragment = new FragmentHostingPigeonhole();
			ft.replace(R.id.child_ll, fragment);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		connectionState.connect(getProfile());
	}

	@Override
	protected void onPause() {
		super.onPause();
		connectionState.disconnect();
	}

	/**
	 * These base-class and listener hooks do nothing on this screen.
	 */
	@Override
	public void getServerClient() {
	}

	@Override
	public void initFacebook() {
	}

	@Override
	public void onLoading(boolean isLoading) {
	}

}
