/*
 * Shows the outcome of phone verification, read from the profile's phone session state, and
 * reports the finish button to a ResultListener. updateView runs on every resume and through
 * refresh(). A null success value clears the image and both texts; true or false picks the success
 * or the failure graphic and shows the state's message and detail.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.attach_phone.PhoneVerifier;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.travel.android.R;

public class FragmentVerifyPhoneResult extends HPFragment implements View.OnClickListener, IFragmentBase {
	public interface ResultListener {
		void onFinish();
	}

	private ResultListener listener;
	private ImageView resultImage;
	private TextView headerText;
	private TextView infoText;
	private View btnFinish;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verifyphoneresult, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindViews(view);
		setupListeners();
	}

	private void bindViews(View view) {
		resultImage = (ImageView) view.findViewById(R.id.imgResult);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		infoText = (TextView) view.findViewById(R.id.txtInfo);
		btnFinish = view.findViewById(R.id.btnFinish);
	}

	private void setupListeners() {
		btnFinish.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}

	public void refresh() {
		updateView();
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	private void updateView() {
		// headerText is null until onViewCreated binds the views, so a refresh() before that does
		// nothing.
		if (headerText == null)
			return;

		ProfileContext profile = getProfile();
		PhoneVerifier.VerificationState state = null;
		String errorMessage = null;
		String errorDetail = null;
		// Stays null when there is no profile or the state has no outcome yet, which selects the
		// blank display below.
		Boolean success = null;

		if (profile != null) {
			state = profile.getRoster().getAttachPhone().getSession().getState();
			success = state.getSuccess();
			errorMessage = state.getErrorMessage();
			errorDetail = state.getErrorDetail();			
		}
				
		if (success == null) {
			resultImage.setImageBitmap(null);
			headerText.setText("");
			infoText.setText("");
		} else {
			// The header and info come from the state's error message and detail fields in both
			// the success and the failure case.
			if (success) {
				resultImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_graphic_success));
			} else {
				resultImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_graphic_fail));
			}
			headerText.setText(errorMessage);
			infoText.setText(errorDetail);
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getFragmentType() {
		return ActivityVerifyPhone.Step.RESULT.code;
	}

	@Override
	public void onClick(View v) {
		// The listener is optional; without one the tap does nothing.
		if (v.getId() == btnFinish.getId()) {
	        if (listener != null) {
	            listener.onFinish();
            }
        }
	}
}
