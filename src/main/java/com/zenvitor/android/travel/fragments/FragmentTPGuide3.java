/*
 * Shows the third guide step: a primary button and an optional secondary button, set up once the
 * view exists. Their labels and behaviour depend on whether VersionInfoHandler.instance.hasMask(2)
 * holds when the view is created. Clicks go to an OnGuideActionListener along with the
 * TravelRequest supplied through setTravel. The primary button's tag holds a Boolean chosen at
 * setup, and onClick passes it as the listener's second argument.
 */
package com.zenvitor.android.travel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.travel.ActivityTravelGuide;
import com.zenvitor.android.travel.TravelRequest;
import com.zenvitor.travel.android.R;

public class FragmentTPGuide3 extends Fragment implements View.OnClickListener, IFragmentBase {

	//region Members
	private ControlTextView downloadNowButton;
	private View downloadLaterButton;
	private TravelRequest travel;
	private OnGuideActionListener listener;
	//endregion

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root view does not get layout params from the
		// container.
		return inflater.inflate(R.layout.fragment_tpguide3, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		// bindViews must run first because setupButtons uses both button fields.
		setupButtons();
	}

	private void bindViews(View view){
		downloadNowButton = (ControlTextView)view.findViewById(R.id.btnDownloadNow);
		downloadLaterButton = view.findViewById(R.id.btnDownloadLater);
	}

	private void setupButtons() {
		downloadNowButton.setOnClickListener(this);
		// The tag set in each branch is read back in onClick, so with the mask the listener gets
		// true and without it false.
		if (VersionInfoHandler.instance.hasMask(2)) {
			downloadNowButton.setTag(true);
			downloadNowButton.setText(ProgramHelper.getString(R.string.download_travel_pal));
			downloadLaterButton.setVisibility(View.VISIBLE);
			downloadLaterButton.setOnClickListener(this);
		}else{
			downloadNowButton.setTag(false);
			downloadNowButton.setText(ProgramHelper.getString(R.string.continue_reading));
			// INVISIBLE keeps the button's layout space, unlike GONE, and removing its listener
			// means taps on it reach nothing here.
			downloadLaterButton.setVisibility(View.INVISIBLE);
			downloadLaterButton.setOnClickListener(null);
		}

		refresh();
	}

	private void refresh() {
		if (this.travel == null || this.downloadLaterButton == null)
			return;
	}

	@Override
	public void onClick(View view) {
		// Matches by view id; this listener is only attached after bindViews, so both button
		// fields are set by then.
		if (view.getId() == downloadNowButton.getId()){
			if (listener != null)
				listener.onDownloadClicked(this.travel, (Boolean)downloadNowButton.getTag());
			return;
		}
		if (view.getId() == downloadLaterButton.getId()) {
			if (listener != null)
				listener.onNextClicked(this.travel);
			return;
		}
	}

	public void setListener(OnGuideActionListener listener) {
		this.listener = listener;
	}

	public void setTravel(TravelRequest travel){
		this.travel = travel;
		refresh();
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getFragmentType() {
		// Reports this fragment as step 3 in ActivityTravelGuide's TravelStep order.
		return ActivityTravelGuide.TravelStep.STEP3.index;
	}

	//region Nested Types
	public static interface OnGuideActionListener {
		void onNextClicked(TravelRequest travel);
		/**
		 * next receives the primary button's tag, which is true only when hasMask(2) held at
		 * setup.
		 */
		void onDownloadClicked(TravelRequest travel, boolean next);
	}
	//endregion
}
