/*
 * Drives an existing avatar image, an optional name label and a clickable container for one
 * PhrasebookViewModel. setPhrasebook removes this controller from the previous model, adds it to
 * the new one, asks that model to load its image and shows the book's name. Image results come
 * back through showProgress and showRemoteFile. Every setPhrasebook call, including one with null,
 * reports the new value to the listener, and a click on the container calls onAvatarClick.
 */
package com.zenvitor.android.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IViewPhrasebook;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.entities.phrasebook.PhrasebookViewModel;
import com.zenvitor.travel.android.R;

public class PhrasebookAvatarController implements View.OnClickListener, IViewPhrasebook{
	private PhrasebookViewModel phrasebook;
	private PhrasebookAvatarListener listener;
	private View view;
	private ImageView avatarView;
	private TextView nameView;
	
	public PhrasebookAvatarController(View view, ImageView avatarView, TextView nameView) {
		this.view = view;
		this.avatarView = avatarView;
		this.nameView = nameView;
		this.view.setOnClickListener(this);
	}
	
	public void setAvatarEnabled(boolean value){
		avatarView.setEnabled(value);
	}
	
	public PhrasebookAvatarController setListener(PhrasebookAvatarListener value){
		listener = value;
		return this;
	}
	
	public ImageView getAvatarView(){
		return avatarView;
	}
	
	public void setPhrasebook(PhrasebookViewModel viewModel){
		// The previous model is released with removeView before the field is overwritten, because
		// after that it is no longer reachable from here.
		if (phrasebook != null)
			phrasebook.removeView(this);
		phrasebook = viewModel;
		if (phrasebook != null){
			phrasebook.addView(this);
			phrasebook.loadImage();
			setNameText(phrasebook.getPhraseBook().getName());
		}
		else{
			// With no model the placeholder is requested, then the drawable and the name are
			// cleared.
			showProgress();
			avatarView.setImageDrawable(null);
			setNameText(null);
		}
		
		if (listener != null)
			listener.onPhrasebookChanged(phrasebook);
	}
	
	private void setNameText(String value){
		// nameView may be passed in as null, in which case name updates are skipped.
		if (nameView != null)
			nameView.setText(value);
	}
	
	/** INTERFACE IMPLEMENTATION	
	 */

	@Override
	public void showProgress() {
		ImageLoaderHelper.displayResource(R.drawable.ic_placeholder_phrasebook, avatarView);
	}

	@Override
	public void showRemoteFile(RemoteFileArgs result) {
		// A download that did not complete shows the phrasebook placeholder again.
		if (result.isDownloaded())
			ImageLoaderHelper.displayFile(result.getFile(), avatarView);
		else
			showProgress();
	}


	/** CALLBACKS
	 */
	@Override
	public void onClick(View v) {
		// The listener was registered only on the container, so the id check passes for its
		// clicks. Without a listener the click is ignored.
		if (v.getId() == view.getId() && listener != null)
			listener.onAvatarClick();
	}

	
	public PhrasebookViewModel getPhrasebook() {
		return phrasebook;
	}
	
	public interface PhrasebookAvatarListener{
		void onPhrasebookChanged(PhrasebookViewModel phrasebook);
		void onAvatarClick();
	}

}
