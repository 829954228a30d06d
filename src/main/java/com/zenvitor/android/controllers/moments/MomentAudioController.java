/*
 * Drives the view for one audio moment: it attaches itself as the IAudioView of an AudioPlayer,
 * turns each player state into a loading, playing, paused or stopped look, and lets a tap on the
 * message panel toggle play and stop. While playing, the play icon fades out and in repeatedly,
 * and progress callbacks replace the text with a formatted time. The message status picks a red or
 * blue bubble and decides whether the controls are shown and clickable at all. Panel and text
 * sizes are pinned after each layout and reset to wrap content on each bind.
 */
package com.zenvitor.android.controllers.moments;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AudioMessageCell;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.module.moments.playback.AudioPlayer;
import com.zenvitor.android.module.moments.playback.IAudioView;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

public class MomentAudioController extends MomentItemController<AudioPlayer<IAudioView>> implements View.OnClickListener, View.OnLayoutChangeListener, IAudioView {
	
	/**
	 * Tracks which bubble background was last applied, so the drawable is only set again when the
	 * status moves between the red and non-red groups.
	 */
	private boolean bubbleRed;
	private TextView messageText;
	private View messagePanel;
	private ImageView playButton;
	private ProgressBar progressBar;
	/**
	 * True while the fade loop should keep going; stopAnimation clears it, and the loop checks it
	 * before starting the next half.
	 */
	private boolean animating;
	/**
	 * The half of the fade loop now running, kept so stopAnimation can cancel it.
	 */
	private AnimatorSet playAnimator;

	public MomentAudioController(Context context, InputController servers) {
		super(context, servers, R.layout.control_message_audio);
		// Views must be found before the layout listeners are registered on them.
		findViews();
		registerLayoutListeners();
	}
	private void findViews(){
		View v = getView();
		messageText = (TextView)v.findViewById(R.id.txtMessageText);
		messagePanel = v.findViewById(R.id.pnlMessage);
		playButton = (ImageView)v.findViewById(R.id.imgPlay);
		progressBar = (ProgressBar)v.findViewById(R.id.loadProgress);
	}
	
	private void registerLayoutListeners(){
		messagePanel.addOnLayoutChangeListener(this);
		messageText.addOnLayoutChangeListener(this);	
	}
	
	/**
	 * Detaches this view from the previous player so its callbacks stop reaching this controller;
	 * returning true makes every setItem rebind, and for the same player bindItem re-attaches it
	 * right away.
	 */
	@Override
	public boolean shouldUpdate(AudioPlayer<IAudioView> oldItem, AudioPlayer<IAudioView> newItem){
		super.shouldUpdate(oldItem, newItem);
    	if (oldItem != null)
    		oldItem.detach(this);
    	return true;
	}
	
	@SuppressWarnings("deprecation")
	protected void setMessageStatus(MessageStatus messageStatus){
		// BROKEN and REPEAT show the red bubble, any other status the blue one.
		if (messageStatus == MessageStatus.BROKEN || messageStatus == MessageStatus.REPEAT){
			if (!bubbleRed){
				messagePanel.setBackgroundResource(R.drawable.bubble_red);
				bubbleRed = true;	
			}
		}
		else{
			if (bubbleRed){
				messagePanel.setBackgroundResource(R.drawable.bubble_blue);
				bubbleRed = false;	
			}
		}
	}
	
	private void updateControls(AudioPlayer audio){
		// Only NONE, NORMAL and REPEAT messages are playable: their text shows and the panel takes
		// taps; any other style hides the icon, spinner and text and drops the click listener.
		if (audio.getStyle() == MessageStatus.NONE || audio.getStyle() == MessageStatus.NORMAL || audio.getStyle() == MessageStatus.REPEAT){
			messageText.setVisibility(View.VISIBLE);
			messagePanel.setOnClickListener(this);
		}
		else{
			playButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			messageText.setVisibility(View.INVISIBLE);
			messagePanel.setOnClickListener(null);
		}
	}
	
	/**
	 * NONE is shown as still loading; PAUSED only stops the fade and leaves the current icon and
	 * text.
	 */
	private void handleAudioState(EAudioState audioState){
		switch (audioState) {
			case NONE:
				showLoading();
				break;
			case PLAYING: 
				showPlaying();
				break;
			case PAUSED:
				stopAnimation();
				break;
			case STOPPED:
				showStopped();
				break;			
		}
		
		// Runs after the state step so that, for unplayable styles, the hiding in updateControls
		// overrides the spinner or icon the state step just made visible.
		updateControls(getItem());
	}
	
	private void showLoading(){
		progressBar.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		messageText.setText(getItem().getFileName());
		stopAnimation();
	}
	
	private void showPlaying(){
		progressBar.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageDrawable(ProgramHelper.getDrawable(R.drawable.ic_chat_audio));
		// Keeps a repeated PLAYING report from starting a second fade loop.
		if (!animating){
			animating = true;
			animatePlayIcon(true);
		}
	}
	
	private void showStopped(){
		progressBar.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageDrawable(ProgramHelper.getDrawable(R.drawable.ic_chat_play));
		messageText.setText(getItem().getFileName());
		stopAnimation();
	}
	
	private void stopAnimation(){
		animating = false;
		if (playAnimator != null){
			playAnimator.cancel();
			playAnimator = null;
		}
		// A cancelled fade leaves the icon at whatever alpha it had reached, so full opacity is
		// restored here.
		playButton.setAlpha(1);
	}
	
	// Alternates the two animations on the play icon while playback is running
	private void animatePlayIcon(final boolean animate){
		if (animating){
			if (animate){
				playAnimator = AnimationHelper.fadeOut(playButton, new AnimationHelper.IAnimationListener() {		
					@Override
					public void onAnimationFinished() {
						// Starts the opposite half, fade in after fade out and back; once
						// animating is false this call does nothing, so the loop ends by itself.
						animatePlayIcon(!animate);
						if (!animating){
							// When the loop has been stopped, alpha is reset on a later frame so
							// the icon ends fully opaque.
							playButton.post(new Runnable() {
								@Override
								public void run() {
									playButton.setAlpha(1);
								}
							});				
						}
					}
				});				
			}
			else{
				playAnimator = AnimationHelper.fadeIn(playButton, new AnimationHelper.IAnimationListener() {		
					@Override
					public void onAnimationFinished() {
						animatePlayIcon(!animate);
						if (!animating){
							playButton.post(new Runnable() {
								@Override
								public void run() {
									playButton.setAlpha(1);
								}
							});				
						}
					}
				});					
			}
			
			// Each half lasts 400 ms, so one fade-out and fade-in cycle takes 800 ms.
			playAnimator.setDuration(400);
			playAnimator.start();
		}
	}

	@Override
	public void onClick(View v){
		// Only a PLAYING player is stopped and only a STOPPED one started; taps while loading
		// (NONE) or PAUSED do nothing.
		if (v.getId() == messagePanel.getId()){
			if (getItem().getState() == EAudioState.PLAYING)
				getItem().stop();
			else if (getItem().getState() == EAudioState.STOPPED)
				getItem().play();
		}
	}

	@Override
	public void onProgress(final int progress,final int duration) {
		// The update is posted to the text view, and the state is checked again when it runs, so a
		// late progress tick can't overwrite the file name that showStopped put back.
		messageText.post(new Runnable() {
			public void run() {
				if(getItem().getState() == EAudioState.PLAYING){
					// Passes progress minus duration, which is negative before the end: progress
					// 3000 with duration 10000 passes -7000.
					messageText.setText(AudioMessageCell.formatDuration(progress - duration));}
			}
		});
	}

	@Override
	public void onStateChanged(EAudioState state) {
		handleAudioState(state);
	}

	// Pins the view's layout size to its current measured size
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// The comparison ends the cycle: after requestLayout the next layout change finds the
		// params already equal and does nothing.
		if (lp.width != v.getWidth() || lp.height != v.getHeight()){
			lp.width = v.getWidth();
			lp.height = v.getHeight();
			v.requestLayout();
		}
	}
	
	@Override
	protected void bindItem(AudioPlayer<IAudioView> value) {
		// setItem has already stored the player, so getItem() inside handleAudioState is this same
		// value; the state is drawn before attaching and the status applied afterwards.
		handleAudioState(value.getState());
		getItem().attach(this);
		setMessageStatus(value.getStyle());
		// Sizes pinned for the previous item are cleared so the panel and text can measure again;
		// onLayoutChange pins them anew.
		resetLayoutParams(messageText);
		resetLayoutParams(messagePanel);
	}
	
}
