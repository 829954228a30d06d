/*
 * Shows an audio item as a cell with a play/stop panel, a close button, a loading spinner and a
 * duration label. The view is inflated once, on the first getView call, which also hands the cell
 * to its AudioItem and paints the item's current state. Later states arrive through setAudioState
 * and go to updateState, which picks the loading, playing or stopped look. While playing,
 * animateIcon loops a fade-out/fade-in pulse on the icon until resetState clears the shared
 * animating flag and cancels the animator.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AudioController;
import com.zenvitor.android.messages.AudioItem;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.travel.android.R;

public class CommentAudioCell implements View.OnClickListener, RemoteFileController, AudioController {

	public static interface CloseListener {
		void onCloseClicked();
	}

	/**
	 * May be null; close clicks are then ignored.
	 */
	private final CloseListener listener;
	/**
	 * True while the icon pulse should keep looping; cleared by resetState and checked by
	 * animateIcon and its finish callbacks.
	 */
	private boolean animating;
	private View rootView;
	private View closeButton;
	private View messagePanel;
	private ImageView playImage;
	private TextView messageText;
	private ProgressBar loadProgress;
	private Context context;
	private AudioItem audioPlayer;
	private AnimatorSet animator;

	public CommentAudioCell(Context context, CloseListener listener, AudioItem audioPlayer) {
		this.context = context;
		this.listener = listener;
		this.audioPlayer = audioPlayer;
	}

	/**
	 * Inflates and wires the layout only once; later calls return the same view. initViews must
	 * run before bindEvents, because binding uses the views it finds.
	 */
	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_cell_comment_audio, null);
			initViews();
			bindEvents();
		}

		return rootView;
	}

	private void initViews() {
		messageText = (TextView) rootView.findViewById(R.id.txtMessageText);
		messagePanel = rootView.findViewById(R.id.pnlMessageText);
		playImage = (ImageView) rootView.findViewById(R.id.imgPlay);
		loadProgress = (ProgressBar) rootView.findViewById(R.id.loadProgress);
		closeButton = rootView.findViewById(R.id.btnClose);
	}

	private void bindEvents() {
		messagePanel.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// Registers this cell with the audio item, then paints the current state right away so the
		// cell is correct before any callback arrives.
		audioPlayer.setCachedValue(this);
		updateState(audioPlayer.getState());
	}

	@Override
	public void onClick(View v) {
		if (messagePanel.getId() == v.getId()) {
			if (audioPlayer.getState() == EAudioState.PLAYING) {
				audioPlayer.stop();
			} else if (audioPlayer.getState() == EAudioState.STOPPED) {
				audioPlayer.play();
			}
		} else if (v.getId() == closeButton.getId() && listener != null) {
			listener.onCloseClicked();
		}
	}

	private void updateState(EAudioState state) {
		switch (state) {
		case NONE:
			showLoading();
			break;
		case PLAYING:
			showPlaying();
			break;
		case STOPPED:
			showStopped();
			break;
		// PAUSED only stops the pulse and restores full opacity, leaving the icon and label as
		// they were.
		case PAUSED:
			resetState();
			break;
		default:
			break;
		}
	}

	private void showLoading() {
		loadProgress.setVisibility(View.VISIBLE);
		playImage.setVisibility(View.GONE);
		messageText.setText(audioPlayer.getDurationText());
		resetState();
	}

	private void showPlaying() {
		loadProgress.setVisibility(View.GONE);
		playImage.setVisibility(View.VISIBLE);
		playImage.setImageDrawable(ProgramHelper.getDrawable(R.drawable.ic_chat_audio));
		// resetState clears animating and cancels any running animator, so the flag is set again
		// afterwards to start exactly one new pulse loop.
		resetState();
		animating = true;
		animateIcon(true);
	}

	private void showStopped() {
		loadProgress.setVisibility(View.GONE);
		playImage.setVisibility(View.VISIBLE);
		playImage.setImageDrawable(ProgramHelper.getDrawable(R.drawable.ic_chat_play));
		messageText.setText(audioPlayer.getDurationText());
		resetState();
	}

	private void resetState() {
		animating = false;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		playImage.setAlpha(1.0f);
	}

	/**
	 * Alternates fade-out and fade-in of the play icon, 400 ms each, by calling itself with the
	 * opposite flag when each animation finishes. Once animating is false the next call starts
	 * nothing, and the posted runnable sets the icon back to full opacity in case the loop ended
	 * mid-fade.
	 */
	private void animateIcon(final boolean animate) {
		if (animating) {
			if (animate) {
				animator = AnimationHelper.createFadeOutProgressAnimator(playImage, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						animateIcon(!animate);
						if (!animating) {
							playImage.post(new Runnable() {
								@Override
								public void run() {
									playImage.setAlpha(1.0f);
								}
							});
						}
					}
				});
			} else {
				animator = AnimationHelper.createFadeInProgressAnimator(playImage, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						animateIcon(!animate);
						if (!animating) {
							playImage.post(new Runnable() {
								@Override
								public void run() {
									playImage.setAlpha(1.0f);
								}
							});
						}
					}
				});
			}
			animator.setDuration(400);
			animator.start();
		}
	}

	public void pausePlayback() {
		audioPlayer.stop();
	}
	
	@Override
	public void setFileArgs(RemoteFileArgs args) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void setProgress(int progress) {
	}

	@Override
	public void setPosition(final int position, final int duration) {
		// Runs on the label's UI thread, and the state is read when the runnable runs, so an
		// update landing after playback stopped does not overwrite the duration text set by
		// showStopped.
		messageText.post(new Runnable() {
			@Override
			public void run() {
				if (audioPlayer.getState() == EAudioState.PLAYING) {
					messageText.setText(AudioItem.formatDuration(position - duration));	
				}
			}
		});
	}

	@Override
	public void setAudioState(EAudioState state) {
		updateState(state);
	}
	
}
