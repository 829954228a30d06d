/*
 * Renders one moment item backed by an AudioMessageHolder as a bubble with top text, bottom
 * subtext, an optional phrasebook image and play and next controls. On bind, the view registers as
 * the holder's controller and sizes itself to the widest text cell. It then colours the bubble by
 * message status and redraws from the holder's audio state. The holder later calls back through
 * the VideoController methods, and each callback redraws from getItem(). The playing flag and the
 * animator field together drive a looping fade of the play icon while audio plays.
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
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.controllers.ControlOverlayImageView;
import com.zenvitor.android.messages.AudioMessageCell;
import com.zenvitor.android.messages.AudioMessageHolder;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.TextNode;
import com.zenvitor.android.messages.VideoController;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

public class MomentDataView extends MomentItemController<AudioMessageHolder<VideoController>> implements View.OnClickListener, VideoController {

	public MomentDataView(Context context, InputController inputController) {
		super(context, inputController, R.layout.control_message_momentdataassembly);
		findViews();
		setupListeners();
	}

	//region Fields

	private View dataPanel;
	private View topPanel;
	private View bottomPanel;
	private ImageView playButton;
	private ControlOverlayImageView phrasebookImage;
	private TextView messageText;
	private TextView messageBottom;
	private View phrasebookPanel;
	private ProgressBar loadProgress;
	private AnimatorSet animator;
	/**
	 * Set from the first PLAYING refresh until stopPlayAnimation. The animator holds the current
	 * fade step so that it can be cancelled.
	 */
	private boolean playing;

	private View playButtonPanel;
	private View nextButtonPanel;

	//endregion

	//region Methods

	private void findViews() {
		View parent = getView();

		dataPanel = parent.findViewById(R.id.pnlData);
		topPanel = parent.findViewById(R.id.pnlTop);
		bottomPanel = parent.findViewById(R.id.pnlBottom);

		playButton = (ImageView) parent.findViewById(R.id.imgPlay);
		playButtonPanel = parent.findViewById(R.id.pnlPlayButton);
		nextButtonPanel = parent.findViewById(R.id.pnlNextButton);
		loadProgress = (ProgressBar) parent.findViewById(R.id.loadProgress);
		phrasebookImage = (ControlOverlayImageView) parent.findViewById(R.id.imgPhrasebook);
		phrasebookPanel = parent.findViewById(R.id.pnlImgPhrasebook);
		messageText = (TextView) parent.findViewById(R.id.txtMessageText);
		messageBottom = (TextView) parent.findViewById(R.id.txtMessageBottom);
	}

	private void setupListeners() {
		phrasebookImage.setOverlayProxySource(R.drawable.ic_chat_translation_transparent);
		// Long clicks on both panels go to this controller. Taps are wired per state instead: the
		// top panel in updateButtonVisibility and the bottom panel in refresh.
		bottomPanel.setOnLongClickListener(this);
		topPanel.setOnLongClickListener(this);
	}

	@Override
	public boolean shouldUpdate(AudioMessageHolder<VideoController> from, AudioMessageHolder<VideoController> to) {
		// Detaches from the previous holder so that its later audio and video callbacks no longer
		// redraw this recycled view. Returning true makes every change of item rebind.
		super.shouldUpdate(from, to);
		if (from != null)
			from.removeController(this);
		return true;
	}

	/**
	 * Resets the width to WRAP_CONTENT and the minimum widths to 0 so that sizes from a previous
	 * item do not inflate the measurement. measure(0, 0) passes UNSPECIFIED specs, so each panel
	 * is measured at its natural width.
	 */
	private void updateLayoutWidth(AudioMessageHolder<VideoController> item) {
		dataPanel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomPanel.setMinimumWidth(0);
		topPanel.setMinimumWidth(0);
		topPanel.requestLayout();
		bottomPanel.requestLayout();
		dataPanel.requestLayout();

		int top_text_width = 0;
		TextNode selected = item.getSelectedCell();
		// Each cell's text is put into the views and measured in turn, and the widest cell is
		// stored on the holder so later binds take the else branch. For example, widths of 120,
		// 180 and 150 select the second cell. Of equal widths, the first is kept. If every width
		// is 0, null is stored.
		if (selected == null) {
			// определяем из каких текстов выбрать наилучший на основании ширины
			int width = 0;
			for (final TextNode node : item.getCells()) {
				if (node.hasTag()) {
					if (phrasebookPanel.getVisibility() != View.VISIBLE)
						phrasebookPanel.setVisibility(View.VISIBLE);
				} else {
					if (phrasebookPanel.getVisibility() != View.GONE)
						phrasebookPanel.setVisibility(View.GONE);
				}

				final CharSequence text = node.getText();
				messageText.setText(text, TextView.BufferType.SPANNABLE);

				final CharSequence text_bttm = node.getSubtext();
				messageBottom.setText(text_bttm, TextView.BufferType.SPANNABLE);

				topPanel.measure(0, 0);
				bottomPanel.measure(0, 0);
				int new_width = Math.max(topPanel.getMeasuredWidth(), bottomPanel.getMeasuredWidth());
				if (width < new_width) {
					width = new_width;
					selected = node;
				}
			}
			item.setSelectedCell(selected);
			top_text_width = width;
		} else {
			if (selected.hasTag()) {
				if (phrasebookPanel.getVisibility() != View.VISIBLE)
					phrasebookPanel.setVisibility(View.VISIBLE);
			} else {
				if (phrasebookPanel.getVisibility() != View.GONE)
					phrasebookPanel.setVisibility(View.GONE);
			}

			final CharSequence text = selected.getText();
			messageText.setText(text, TextView.BufferType.SPANNABLE);

			final CharSequence text_bttm = selected.getSubtext();
			messageBottom.setText(text_bttm, TextView.BufferType.SPANNABLE);

			topPanel.measure(0, 0);
			bottomPanel.measure(0, 0);
			top_text_width = Math.max(topPanel.getMeasuredWidth(), bottomPanel.getMeasuredWidth());
		}

		// widen the panels to the measured text width
		int indent = context.getResources().getDimensionPixelSize(R.dimen.indent_4);
		// For example, a text width of 180 with an indent_4 of 16 px gives 196 as the minimum
		// width of all three panels.
		int width = top_text_width + indent;

		topPanel.setMinimumWidth(width);
		bottomPanel.setMinimumWidth(width);
		dataPanel.setMinimumWidth(width);
		topPanel.requestLayout();
		bottomPanel.requestLayout();
		dataPanel.requestLayout();

		//apply the new size to the main container
		dataPanel.measure(0, 0);
		dataPanel.getLayoutParams().width = dataPanel.getMeasuredWidth();
		dataPanel.requestLayout();
	}

	@Override
	protected void bindItem(AudioMessageHolder<VideoController> item) {
		// Registration comes first so that callbacks target this view. refresh runs last and
		// replaces the texts left over from measurement.
		item.setController(this);

		updateNavigationButtons();
		updateLayoutWidth(item);
		applyBubbleStyle(item.getStatus());

		refresh();
	}

	/**
	 * Lets drawables be reset only on a change. It starts false, so a non-red status on the first
	 * bind keeps the layout's own backgrounds.
	 */
	private boolean bubbleRed;

	protected void applyBubbleStyle(MessageStatus status) {
		if (status == MessageStatus.BROKEN || status == MessageStatus.REPEAT) {
			if (!bubbleRed) {
				dataPanel.setBackgroundResource(R.drawable.bubble_red);
				bottomPanel.setBackgroundResource(R.drawable.bubble_red_bottom);
				bubbleRed = true;
			}
		} else {
			if (bubbleRed) {
				dataPanel.setBackgroundResource(R.drawable.bubble_blue);
				bottomPanel.setBackgroundResource(R.drawable.bubble_blue_bottom);
				bubbleRed = false;
			}
		}
	}

	/**
	 * Any status other than NONE, NORMAL or REPEAT hides the content and removes the top tap
	 * handler. refresh calls this last, so these hides override what it just made visible.
	 */
	private void updateButtonVisibility(AudioMessageHolder item) {
		if (item.getStatus() == MessageStatus.NONE || item.getStatus() == MessageStatus.NORMAL || item.getStatus() == MessageStatus.REPEAT) {
			topPanel.setOnClickListener(this);
			bottomPanel.setVisibility(View.VISIBLE);
		} else {
			messageBottom.setVisibility(View.INVISIBLE);
			messageText.setVisibility(View.INVISIBLE);
			phrasebookImage.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.INVISIBLE);
			loadProgress.setVisibility(View.INVISIBLE);
			topPanel.setOnClickListener(null);
			bottomPanel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds the view state on every call. It shows the text of the holder's getAudioPath node,
	 * then sets the controls from the audio state, and finally applies status-based visibility.
	 */
	private void refresh() {
		if (messageBottom.getVisibility() != View.VISIBLE)
			messageBottom.setVisibility(View.VISIBLE);
		if (messageText.getVisibility() != View.VISIBLE)
			messageText.setVisibility(View.VISIBLE);
		if (phrasebookImage.getVisibility() != View.VISIBLE)
			phrasebookImage.setVisibility(View.VISIBLE);

		AudioMessageHolder<VideoController> holder = getItem();

		// show text and translation
		TextNode single = holder.getAudioPath();
		// A tagged node opens the image through the holder; the picture arrives later through
		// onVideoLoaded or setVideoPosition.
		if (single.hasTag()) {
			if (phrasebookPanel.getVisibility() != View.VISIBLE)
				phrasebookPanel.setVisibility(View.VISIBLE);
			holder.openImage();
		} else {
			if (phrasebookPanel.getVisibility() != View.GONE)
				phrasebookPanel.setVisibility(View.GONE);
		}

		// update the text based on node
		final CharSequence text = single.getText();
		messageText.setText(text, TextView.BufferType.SPANNABLE);

		final CharSequence text_bttm = single.getSubtext();
		messageBottom.setText(text_bttm, TextView.BufferType.SPANNABLE);

		// PLAYING starts the pulse only while playing is false, so repeated PLAYING refreshes do
		// not stack animators. PAUSED only stops the pulse and leaves the icons as they were. The
		// bottom panel accepts taps in every state except PLAYING.
		switch (holder.getAudioState()) {
			case NONE:
				loadProgress.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				stopPlayAnimation();
				bottomPanel.setOnClickListener(this);
				break;
			case PLAYING:
				bottomPanel.setOnClickListener(null);
				loadProgress.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				playButton.setImageDrawable(ProgramHelper.getDrawable(R.drawable.ic_chat_audio));
				if (!playing) {
					playing = true;
					animatePlayButton(true);
				}
				break;
			case PAUSED:
				bottomPanel.setOnClickListener(this);
				stopPlayAnimation();
				break;
			case STOPPED:
				bottomPanel.setOnClickListener(this);
				loadProgress.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				playButton.setImageDrawable(ProgramHelper.getDrawable(R.drawable.ic_chat_play));
				stopPlayAnimation();
				break;
		}

		updateButtonVisibility(holder);
	}

	/**
	 * Clearing playing ends the fade loop, because animatePlayButton does nothing once the flag is
	 * false. Alpha 1 restores a fully opaque icon.
	 */
	private void stopPlayAnimation() {
		playing = false;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		playButton.setAlpha(1.f);
	}

	/**
	 * Alternates fade-out and fade-in steps of 400 ms each, so one pulse takes 800 ms. Each step's
	 * finish listener starts the next step with the flag inverted.
	 */
	private void animatePlayButton(final boolean play) {
		if (playing) {
			if (play) {
				animator = AnimationHelper.createFadeOutProgressAnimator(playButton, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						animatePlayButton(!play);
						// When the loop has stopped, opacity is restored on the view's next queue
						// pass, after the last step's change.
						if (!playing) {
							playButton.post(new Runnable() {
								@Override
								public void run() {
									playButton.setAlpha(1.f);
								}
							});
						}
					}
				});
			} else {
				animator = AnimationHelper.createFadeInProgressAnimator(playButton, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						animatePlayButton(!play);
						if (!playing) {
							playButton.post(new Runnable() {
								@Override
								public void run() {
									playButton.setAlpha(1.f);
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

	/**
	 * Shows the play panel only for playable holders and the next panel only for holders that are
	 * not single. Does nothing while no item is bound.
	 */
	private void updateNavigationButtons() {
		AudioMessageHolder<VideoController> holder = getItem();
		if (holder != null) {
			if (holder.isPlayable())
				playButtonPanel.setVisibility(View.VISIBLE);
			else
				playButtonPanel.setVisibility(View.GONE);

			if (holder.isSingle())
				nextButtonPanel.setVisibility(View.GONE);
			else
				nextButtonPanel.setVisibility(View.VISIBLE);
		}
	}

	//endregion

	//region Listeners

	@Override
	public void onClick(View v) {
		// Bottom taps refresh only when getFileListener returns true. Top taps toggle between
		// playing and stopped, and NONE and PAUSED ignore them.
		if (v.getId() == bottomPanel.getId()) {
			if (getItem().getFileListener())
				refresh();
		} else if (v.getId() == topPanel.getId()) {
			if (getItem().getAudioState() == EAudioState.PLAYING)
				getItem().stop();
			else if (getItem().getAudioState() == EAudioState.STOPPED)
				getItem().play();
		}
	}

	//region Video

	@Override
	public void setPosition(final int position, final int duration) {
		// Posted to the view's thread. The item passes the total first and the current position
		// second, so it shows the remaining time (position - duration, e.g. 30000 - 12000 =
		// 18000), checked as PLAYING when the runnable runs.
		messageText.post(new Runnable() {
			@Override
			public void run() {
				if (getItem().getAudioState() == EAudioState.PLAYING)
					messageText.setText(AudioMessageCell.formatDuration(position - duration));
			}
		});
	}

	@Override
	public void setAudioState(EAudioState state) {
		// The passed state is ignored; refresh reads the current state back from the holder.
		refresh();
	}

	@Override
	public void reset() {

	}

	@Override
	public void setProgress(int value) {
	}

	@Override
	public void setFileArgs(RemoteFileArgs args) {
	}

	@Override
	public void onVideoLoaded(RemoteFileArgs args) {
		// Shows a downloaded file; otherwise clears the image the same way as when playback ends.
		if (args.isDownloaded()) {
			ImageLoaderHelper.displayFile(args.getFile(), phrasebookImage);
		} else {
			onVideoEnded();
		}
	}

	@Override
	public void setVideoPosition(int frameId) {
		ImageLoaderHelper.displayResource(frameId, phrasebookImage);
	}

	@Override
	public void onVideoEnded() {
		ImageLoaderHelper.clearImage(phrasebookImage);
	}

	@Override
	public void onVideoReady(RemoteFileArgs args) {
		if (args.isDownloaded()) {
			// postInvalidate allows this redraw from any thread.
			messageText.postInvalidate();
		}
	}

	//endregion

	//endregion
}
