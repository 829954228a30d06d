/*
 * Builds a menu screen with a header, four feature rows and a back button, and routes every click
 * back to this fragment. onCreateView inflates the layout, and onViewCreated then looks up the
 * buttons before setupItems labels them, so the lookup must come first. onClick tells the buttons
 * apart by view id. The guide row starts the guide, and the back button reports event code 1 to
 * the listener given through setEventListener. The other rows launch activities from the program's
 * current activity: contacts only after the READ_CONTACTS permission is granted, and phone
 * verification only after its session is reset.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.travel.guide.GuideLauncher;
import com.zenvitor.android.ui.activities.ActivityImageManager;
import com.zenvitor.android.ui.activities.ActivityReadContacts;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.travel.android.R;

public class FragmentFeatures extends HPFragment implements View.OnClickListener, IFragmentBaseExtended {

	private LayoutInflater inflater;
	private Context context;
	private View backButton;
	private View guideButton;
	private View contactsButton;
	private View imageManagerButton;
	private View verifyPhoneButton;
	private IEventListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.context = inflater.getContext();
		// No parent is passed, so the layout is inflated detached and the fragment machinery
		// attaches it to the container.
		return this.inflater.inflate(R.layout.fragment_features, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setupItems dereferences the button fields, so they must be assigned first or it would
		// throw a NullPointerException.
		findViews(view);
		setupItems();
	}
	
	private void findViews(View view) {
		backButton = view.findViewById(R.id.btnBack);
		guideButton = view.findViewById(R.id.btnTPGuide);
		contactsButton = view.findViewById(R.id.btnContacts);
		imageManagerButton = view.findViewById(R.id.btnImageManager);
		verifyPhoneButton = view.findViewById(R.id.btnVerifyPhone);
	}

	private void setupItems() {
		// The header is looked up from the fragment root, while each row below reuses the same
		// child ids txt and imgLeft, so those lookups are scoped to the row view.
		TextView TextView = (TextView) getView().findViewById(R.id.txtHeader);
		TextView.setText("Features");

		TextView = (TextView) guideButton.findViewById(R.id.txt);
		TextView.setText("Show Travel Pal Guide");

		ImageView ImageView = (ImageView) guideButton.findViewById(R.id.imgLeft);
		// Clears the row's left icon, so each row shows only its text.
		ImageView.setImageBitmap(null);
		guideButton.setOnClickListener(this);
		
		TextView = (TextView) contactsButton.findViewById(R.id.txt);
		TextView.setText("Find Contacts");

		ImageView = (ImageView) contactsButton.findViewById(R.id.imgLeft);
		ImageView.setImageBitmap(null);
		contactsButton.setOnClickListener(this);

		TextView = (TextView) imageManagerButton.findViewById(R.id.txt);
		TextView.setText("Image Manager");

		ImageView = (ImageView) imageManagerButton.findViewById(R.id.imgLeft);
		ImageView.setImageBitmap(null);
		imageManagerButton.setOnClickListener(this);

		TextView = (TextView) verifyPhoneButton.findViewById(R.id.txt);
		TextView.setText("Verify Phone");

		ImageView = (ImageView) verifyPhoneButton.findViewById(R.id.imgLeft);
		ImageView.setImageBitmap(null);
		verifyPhoneButton.setOnClickListener(this);

		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by view id, and the first branch whose id matches wins.
		if (view.getId() == guideButton.getId()) {
			GuideLauncher.instance.startGuide();
		} else if (view.getId() == backButton.getId()) {
			// With no listener set, pressing back does nothing; the event carries code 1 and no
			// data.
			if (listener != null)
				listener.onEvent(this, 1, null);
		} else if (view.getId() == imageManagerButton.getId()) {
			// Every launch needs a current activity, and when there is none the click is silently
			// dropped.
			Activity parentActivity = ProgramHelper.getInstance().getCurrentActivity();
			if (parentActivity != null) {
				Intent intent = new Intent(parentActivity, ActivityImageManager.class);
				// The intent targets the current activity but is started through this fragment.
				startActivity(intent);
			}
		} else if (view.getId() == contactsButton.getId()) {
			// Declared final so the anonymous permission callback can capture it.
			final Activity parentActivity = ProgramHelper.getInstance().getCurrentActivity();
			if (parentActivity != null) {
				ProgramHelper.getInstance().getPermissionManager().requestPermission(parentActivity, EPermission.READ_CONTACTS, new IPermissionListener() {
					@Override
					public void onPermissionResult(EPermission permission, boolean granted, boolean dbnd) {
						// Only a granted READ_CONTACTS result opens the contacts screen, and a
						// denial does nothing.
						if (permission == EPermission.READ_CONTACTS && granted) {
                            Intent intent = new Intent(parentActivity, ActivityReadContacts.class);
                            parentActivity.startActivity(intent);
						}
					}
				});
			}
		} else if (view.getId() == verifyPhoneButton.getId()) {
			Activity parentActivity = ProgramHelper.getInstance().getCurrentActivity();
			if (parentActivity != null) {
				// The phone-attach session is reset before the verification screen opens, so that
				// screen starts from a reset session.
				getProfile().getRoster().getAttachPhone().getSession().reset();
				Intent intent = new Intent(parentActivity, ActivityVerifyPhone.class);
				parentActivity.startActivity(intent);
				// Passing 0 for both animations turns off the transition.
				parentActivity.overridePendingTransition(0, 0);
			}
		} 
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed, so it passes on to other handlers.
		return false;
	}

	/**
	 * Incoming data is ignored, because this screen takes no input.
	 */
	@Override
	public void setData(Object data) {
	}

	@Override
	public void setEventListener(IEventListener eventListener) {
		this.listener = eventListener;
	}

	@Override
	public int getFragmentType() {
		// The fragment identifies itself by the FEATURES navigation tab value.
		return EntityTypes.NavigationTab.FEATURES.getValue();
	}

}
