/*
 * Builds a panel with one phrasebook button and a progress indicator, and lets the caller switch
 * between them while data loads. A PhrasebookAvatarController, created when the view is first
 * inflated, drives the button's icon and text. Only avatar clicks are passed on to the
 * constructor's listener; phrasebook change callbacks are ignored.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.entities.phrasebook.PhrasebookViewModel;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.travel.android.R;

public class InviteGameParamsController {
	
	private PhrasebookAvatarController.PhrasebookAvatarListener listener;
	
	private View view;

	private View phrasebookButton;
	private ImageView icon;
	private TextView text;
	private View progressView;
	private PhrasebookAvatarController presenter;
	
	private Context context;
	
	public InviteGameParamsController(Context context, PhrasebookAvatarController.PhrasebookAvatarListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_invitegameparams, null);
			bindViews();
		}

		return view;
	}

	private void bindViews() {
			phrasebookButton = view.findViewById(R.id.btnPhrasebook);
			icon = (ImageView) phrasebookButton.findViewById(R.id.imgValue);
			text = (TextView) phrasebookButton.findViewById(R.id.txtValue);
			progressView = view.findViewById(R.id.progress);
			// The presenter exists only after getView has inflated the layout, so setItem and
			// setLoading depend on getView having been called.
			presenter = new PhrasebookAvatarController(phrasebookButton,
				icon, text)
				.setListener(new PhrasebookAvatarController.PhrasebookAvatarListener() {
					@Override
					public void onAvatarClick() {
						if (listener != null)
							listener.onAvatarClick();
					}

					@Override
					public void onPhrasebookChanged(PhrasebookViewModel phrasebook) {

					}
				});
	}
	
	public void setItem(PhrasebookViewModel phrasebook) {
		// Any exception from the presenter, including one caused by the presenter not existing
		// yet, is logged and swallowed instead of reaching the caller.
		try {
			presenter.setPhrasebook(phrasebook);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	public void setLoading(boolean isLoading) {
		// Exactly one of the button and the progress view is visible at a time.
		if (isLoading) {
			phrasebookButton.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
		else {
			phrasebookButton.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
	}
	
	
}
