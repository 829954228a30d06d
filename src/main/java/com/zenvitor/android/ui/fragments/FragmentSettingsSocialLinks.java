/*
 * Shows the social app links settings page with a Facebook button and a Google button whose
 * labels, icons and link states are all fixed in bindViews. A tap on back sends event 0 to the
 * listener, if one is set. A tap on either link button only shows a short "coming soon" toast.
 * Incoming events, key events and setData are ignored.
 */
package com.zenvitor.android.ui.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.SettingsButtonController;
import com.zenvitor.android.controllers.HeaderTextHolder;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

public class FragmentSettingsSocialLinks extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {

	private View backButton;
	private SettingsButtonController facebookView;
	private SettingsButtonController googleView;
	private HeaderTextHolder socialAppLinksHeaderView;
	
	private LayoutInflater inflater;	
	private IEventListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return this.inflater.inflate(R.layout.fragment_sociallinkssettings, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews();
		bindViews();
	}

	@Override
	public void onEvent(Object sender, int notificationId, Object payload) {}

	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics event is logged on every resume, not only the first time the page is
		// shown.
		AnalyticsTracker.logEvent("Show Social LinkVariables");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}
	
	/**
	 * getView() must be non-null here, so this only works from onViewCreated onward.
	 */
	private void findViews(){
		this.backButton = this.getView().findViewById(R.id.btnBack);
		this.facebookView = new SettingsButtonController(this.getView().findViewById(R.id.btnFacebook));
		this.googleView = new SettingsButtonController(this.getView().findViewById(R.id.btnGoogle));
		this.socialAppLinksHeaderView = new HeaderTextHolder(this.getView().findViewById(R.id.viewHeaderSocialAppLinks)); 
	}
	
	private void bindViews(){
		((TextView)this.getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.settings));
		this.backButton.setOnClickListener(this);
		this.facebookView.setText(ProgramHelper.getString(R.string.facebook));
		// Each icon is a BitmapDrawable built with the application's resources from a bitmap
		// loaded from a drawable resource.
		this.facebookView.setIcon(new BitmapDrawable(ProgramHelper.getContext().getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_pals_facebook_pressed)));
		// These states are constants: Facebook always shows UNLINK and Google always shows LINK,
		// whatever any account data says.
		this.facebookView.setState(SettingsButtonController.LinkState.UNLINK);
		this.facebookView.setClickListener(this);
		this.googleView.setText(ProgramHelper.getString(R.string.google_plus));
		this.googleView.setIcon(new BitmapDrawable(ProgramHelper.getContext().getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_pals_google_pressed)));
		this.googleView.setState(SettingsButtonController.LinkState.LINK);
		this.googleView.setClickListener(this);

		this.socialAppLinksHeaderView.setText(ProgramHelper.getString(R.string.social_app_links));
	}
	
	private void showComingSoon(){
		// Uses the application context from ProgramHelper rather than the fragment's activity.
		Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public int getFragmentType() {
		return ActivityNavigationSettings.SettingsPage.SOCIAL_LINKS.getValue();

	}

	@Override
	public void setData(Object data) {
	}

	@Override
	public void onClick(View v) {		
		if (v.getId() == this.backButton.getId()){
			if (this.listener != null)
				this.listener.onEvent(this, 0, null);
		}else
			this.showComingSoon();
	}
}
