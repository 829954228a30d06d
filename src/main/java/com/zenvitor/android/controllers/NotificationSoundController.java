/*
 * Shows one notification sound as a row with its title, a play/stop button and a check marker.
 * getView inflates the layout on first use and tags the root with this controller. setSoundPath
 * and setChecked use the child views found there, so getView must run before them. The play
 * button's tag holds a Boolean "playing" flag: a click starts playback through the shared
 * NotificationSounds instance when the flag is false and stops it when it is true. The playback
 * callbacks switch the icon and the flag on the UI thread through View.post.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.NotificationSounds;
import com.zenvitor.travel.android.R;

public class NotificationSoundController implements View.OnClickListener {
	private Context context;
	
	private View rootView;
	private String soundPath;
	private TextView nameView;
	private ImageView playButton;
	private View checkView;
		
	public NotificationSoundController(Context context){
		this.context = context;
	}

	
	/************************************************************************ 
	 * INIT
	 ***********************************************************************/

	public View getView() {
		// Inflated once with no parent. Later calls return the same view, and the tag lets code
		// that holds only the view get back to this controller.
		if (rootView == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.control_notificationsound, null);
			rootView.setTag(this);
			findViews();
			bindListeners();
		}
		return rootView;
	}
	
	private void bindListeners(){
		// Only the play button gets a click listener, so onClick's id check matches this button
		// alone.
		playButton.setOnClickListener(this);
	}

	private void findViews(){
		nameView = (TextView)rootView.findViewById(R.id.txtName);
		playButton = (ImageView)rootView.findViewById(R.id.btnPlay);
		checkView = rootView.findViewById(R.id.viewCheck);
	}

	
	/************************************************************************ 
	 * PUBLIC METHODS
	 ***********************************************************************/
	
	public void setSoundPath(String value){
		this.soundPath = value;
		refreshViews();
	}



	/************************************************************************ 
	 * PRIVATE METHODS
	 ***********************************************************************/
		
	private void refreshViews(){
		nameView.setText(NotificationSounds.instance.getSoundTitle(this.soundPath));
		// Every new path resets the flag to false and shows the play icon. onClick unboxes this
		// tag, so setSoundPath must run before the first click.
		playButton.setTag(false);
		playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_play));
	}


	/************************************************************************ 
	 * CALLBACKS
	 ***********************************************************************/
	
	@Override
	public void onClick(View v) {
		if (v.getId() == playButton.getId()){
			// A false flag starts playback. The listener passed here moves the button between its
			// stop and play states as the sound starts and ends.
			if (!(Boolean)playButton.getTag())
				NotificationSounds.instance.playSound(soundPath, new NotificationSounds.PlaybackListener() {		
					@Override
					public void onPlaybackStart() {
						// Posting to the button makes the icon and the flag change on the UI
						// thread, whatever thread the playback callback runs on.
						playButton.post(new Runnable() {
							@Override
							public void run() {
								playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_stop));
								playButton.setTag(true);						
							}
						});
					}
					
					@Override
					public void onPlaybackEnd() {
						playButton.post(new Runnable() {
							@Override
							public void run() {
								playButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_play));
								playButton.setTag(false);
							}
						});						
					}
				});
			else{
				// Only the flag is reset in this branch. The icon is not touched here.
				NotificationSounds.instance.stopSound();
				playButton.setTag(false);
			}
				
		}
	}

	public void setChecked(boolean value) {
		// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
		// when it is toggled.
		checkView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);		
	}	
}
