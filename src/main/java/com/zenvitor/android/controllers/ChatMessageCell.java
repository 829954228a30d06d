/*
 * Renders an audio chat message as a bubble with text variants, a play control, an avatar and a
 * translation image. The constructor looks up child views once and wires clicks. Each bind
 * registers the cell as the message's controller, sizes the bubble to its widest text variant,
 * applies error or normal styling, and refreshes the controls from the message's audio state. The
 * message then calls back through the controller methods to update the same views. The flags
 * isErrorStyled and isAudioPlaying record the styling and blink animation currently applied, so
 * repeated calls can skip redundant work.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AudioMessageCell;
import com.zenvitor.android.messages.AudioMessageHolder;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.messages.TextNode;
import com.zenvitor.android.messages.VideoController;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.ui.custom.ChatCellState;
import com.zenvitor.travel.android.R;

public class ChatMessageCell extends ChatCellBaseController<AudioMessageHolder<VideoController>, VideoController>
		implements View.OnClickListener, RemoteFileController, VideoController {

	private View playButtonPanel;
	private View nextButtonPanel;
	private ImageView playImage;
	private ImageView nextImage;
	private ImageView angleImage;
	/**
	 * True while the red bubble and angle are applied; only applyAssetState sets or clears it, and
	 * showSecretView reads it to pick the angle image.
	 */
	private boolean isErrorStyled;
	/**
	 * Set in the PLAYING branch of updatePlaybackState and cleared by stopPlayAnimation; the blink
	 * loop in setVisible keeps running only while it is true.
	 */
	private boolean isAudioPlaying;
	private View messageContainer;
	private View messageInfoPanel;
	private ImageView avatarImage;
	private View messageContentPanel;
	private View dataPanel;
	private View dataContainer;
	private View topPanel;
	private View bottomPanel;
	private ControlOverlayImageView phrasebookImage;
	private View phrasebookPanel;
	private TextView infoText;
	private TextView messageText;
	private TextView bottomText;
	private ProgressBar loadProgress;
	private ChatCellState chatCellState;
	private ViewStub secretViewStub;
	/**
	 * Stays null until the first showSecretView(true) inflates the stub, and resizeSecretView does
	 * nothing while it is null.
	 */
	private View secretView;
	/**
	 * Created only for CELL_ASSEMBLY_LEFT and null for other layouts, so every use checks for
	 * null.
	 */
	private MessageStatusView actionsPresenter;
	/**
	 * The running blink animator, or null when no blink is active.
	 */
	private AnimatorSet playAnimator;

	public ChatMessageCell(Context context, ChatCellLayout type, HudRootView rootHudView, IEventListener listener, IKeyboardHolder keyboardManager, ChatRoom chatRoom) {
		super(context, type, rootHudView, listener, keyboardManager, chatRoom);

		// initViews must run first because bindListeners uses the fields it assigns.
		initViews();
		bindListeners();
	}

	private void initViews() {
		View parent = getInflatedView();
		bindDecor(parent, type == ChatCellLayout.CELL_ASSEMBLY_RIGHT);
		if (type == ChatCellLayout.CELL_ASSEMBLY_LEFT)
			actionsPresenter = new MessageStatusView(parent.findViewById(R.id.pnlMessageActions));
		angleImage = (ImageView) parent.findViewById(R.id.imgAngle);
		secretViewStub = (ViewStub) parent.findViewById(R.id.viewStubSecret);
		messageContainer = parent.findViewById(R.id.pnlMessageContainer);
		messageInfoPanel = parent.findViewById(R.id.pnlMessageInfo);
		dataPanel = parent.findViewById(R.id.pnlData);
		dataContainer = parent.findViewById(R.id.pnlDataContainer);
		topPanel = parent.findViewById(R.id.pnlTop);
		bottomPanel = parent.findViewById(R.id.pnlBottom);
		playImage = (ImageView) parent.findViewById(R.id.imgPlay);
		playButtonPanel = parent.findViewById(R.id.pnlPlayButton);
		nextButtonPanel = parent.findViewById(R.id.pnlNextButton);
		loadProgress = (ProgressBar) parent.findViewById(R.id.loadProgress);
		nextImage = (ImageView) parent.findViewById(R.id.imgNext);
		phrasebookImage = (ControlOverlayImageView) parent.findViewById(R.id.imgPhrasebook);
		phrasebookPanel = parent.findViewById(R.id.pnlImgPhrasebook);
		avatarImage = (ImageView) parent.findViewById(R.id.imgAvatar);
		chatCellState = (ChatCellState) parent.findViewById(R.id.chatCellState);
		infoText = (TextView) parent.findViewById(R.id.txtMessageInfo);
		messageText = (TextView) parent.findViewById(R.id.txtMessageText);
		bottomText = (TextView) parent.findViewById(R.id.txtMessageBottom);
		messageContentPanel = parent.findViewById(R.id.pnlMessageContent);
	}

	private void bindListeners() {
		phrasebookImage.setOverlayProxySource(R.drawable.ic_chat_translation_transparent);
		// Left-assembled cells are marked as incoming messages.
		chatCellState.setIncoming(type == ChatCellLayout.CELL_ASSEMBLY_LEFT);
		avatarImage.setOnClickListener(this);
		bottomPanel.setOnLongClickListener(this);
		topPanel.setOnLongClickListener(this);
	}

	@Override
	protected int getGravity(ChatCellLayout type) {
		// Right-assembled cells align to the end; every other layout aligns to the start.
		return type == ChatCellLayout.CELL_ASSEMBLY_RIGHT ? Gravity.END : Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int originalPadding) {
		// On tablets the extra indent goes on the side facing away from the bubble's edge, and the
		// pair is (left, right). With originalPadding 8 and an indent of 20, a right cell gets
		// (20, 8) and a left cell gets (8, 20). Phones keep originalPadding on both sides.
		if (My.Device.getType() == My.EDeviceType.TABLET || My.Device.getType() == My.EDeviceType.TABLET_HD) {
			if (type == ChatCellLayout.CELL_ASSEMBLY_RIGHT) {
				int leftPadding = (int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent);
				return new Pair<Integer, Integer>(leftPadding, originalPadding);
			} else {
				int rightPadding = (int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent);
				return new Pair<Integer, Integer>(originalPadding, rightPadding);
			}
		}
		return new Pair<Integer, Integer>(originalPadding, originalPadding);
	}

	@Override
	public boolean shouldUpdate(AudioMessageHolder<VideoController> oldMessage, AudioMessageHolder<VideoController> newMessage) {
		// The result of super is ignored and this always returns true, so every rebind redraws.
		// Detaching from the old message stops it from calling back into a cell that now shows
		// another message.
		super.shouldUpdate(oldMessage, newMessage);
		if (oldMessage != null)
			oldMessage.removeController(this);
		return true;
	}

	private void measureBubble(AudioMessageHolder<VideoController> msg) {

		// Clears the fixed widths and minimums left by the previous bind, so they cannot inflate
		// the new measurement.
		messageContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		messageContentPanel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		dataPanel.setMinimumWidth(0);
		bottomPanel.setMinimumWidth(0);
		topPanel.setMinimumWidth(0);
		messageContainer.requestLayout();
		messageContentPanel.requestLayout();
		topPanel.requestLayout();
		bottomPanel.requestLayout();
		dataPanel.requestLayout();

		TextNode textNode = msg.getSelectedCell();
		int maxWidth = 0;
		// With no selected variant, each variant is measured in turn and the widest is kept.
		// Because the comparison is strict, the first of equally wide variants wins. If getCells
		// is empty, null is stored as the selection.
		if (textNode == null) {
			// measure all variants of text node and keep the widest
			TextNode resultNode = null;
			for (TextNode node : msg.getCells()) {
				if (node.hasTranslation()) {
					// Visibility is set before measuring, so each variant is measured with its own
					// translation-panel state.
					if (phrasebookPanel.getVisibility() != View.VISIBLE)
						phrasebookPanel.setVisibility(View.VISIBLE);
				} else {
					if (phrasebookPanel.getVisibility() != View.GONE)
						phrasebookPanel.setVisibility(View.GONE);
				}

				messageText.setText(node.getText(), TextView.BufferType.SPANNABLE);
				bottomText.setText(node.getSubtext(), TextView.BufferType.SPANNABLE);

				// UNSPECIFIED lets each panel report its natural width without a parent
				// constraint.
				topPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				bottomPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

				int measuredWidth = Math.max(topPanel.getMeasuredWidth(), bottomPanel.getMeasuredWidth());
				if (maxWidth < measuredWidth) {
					maxWidth = measuredWidth;
					resultNode = node;
				}
			}

			// Storing the winner makes later binds take the else branch and measure only that
			// variant.
			textNode = resultNode;
			msg.setSelectedCell(textNode);
		} else {
			// measure the selected text node
			if (textNode.hasTranslation()) {
				if (phrasebookPanel.getVisibility() != View.VISIBLE)
					phrasebookPanel.setVisibility(View.VISIBLE);
			} else {
				if (phrasebookPanel.getVisibility() != View.GONE)
					phrasebookPanel.setVisibility(View.GONE);
			}

			messageText.setText(textNode.getText(), TextView.BufferType.SPANNABLE);
			bottomText.setText(textNode.getSubtext(), TextView.BufferType.SPANNABLE);

			topPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			bottomPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			maxWidth = Math.max(topPanel.getMeasuredWidth(), bottomPanel.getMeasuredWidth());
		}

		// For example, a top width of 180 and a bottom width of 200 give 200 plus indent_4.
		maxWidth += getContext().getResources().getDimensionPixelSize(R.dimen.indent_4);
		// The same minimum on all three panels keeps their edges aligned.
		topPanel.setMinimumWidth(maxWidth);
		bottomPanel.setMinimumWidth(maxWidth);
		dataPanel.setMinimumWidth(maxWidth);
		topPanel.requestLayout();
		bottomPanel.requestLayout();
		dataPanel.requestLayout();

		// The data container is measured after the minimums are set, so the secret view is sized
		// to the final data area.
		dataContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		resizeSecretView(dataContainer.getMeasuredWidth(), dataContainer.getMeasuredHeight());

		messageContentPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The inner content panel is pinned before the outer container, because the outer
		// measurement includes the inner width.
		messageContentPanel.getLayoutParams().width = messageContentPanel.getMeasuredWidth();
		messageContentPanel.requestLayout();

		messageContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		messageContainer.getLayoutParams().width = messageContainer.getMeasuredWidth();
		messageContainer.requestLayout();
	}

	@Override
	protected void bindMessage(AudioMessageHolder<VideoController> msg) {
		// A collapsed cell skips everything, including registering as the message's controller.
		if (isCollapsed())
			return;

		super.bindMessage(msg);
		msg.setController(this);
		// Shows or hides the secret view and resets it to wrap content before measureBubble gives
		// it a fixed size.
		refreshLayoutState();
		updateButtons();
		measureBubble(msg);

		infoText.setText(msg.getDescription());

		// Starts a blink step only if isAudioPlaying is already true from earlier playback state.
		setVisible(msg.getAudioState() == EAudioState.PLAYING);
		applyAssetState(msg.getStatus());
		chatCellState.setState(msg);
		msg.subscribeFile();
		// Runs after measuring, so the texts it sets replace those left by the measuring loop.
		updatePlaybackState();
	}

	@Override
	protected void applyAssetState(MessageStatus status) {
		super.applyAssetState(status);
		// While the secret view is shown, styling is skipped and isErrorStyled keeps its value.
		if (isVisible()) return;
		// BROKEN and REPEAT repaint the bubble red only once. Other statuses restore green for
		// outgoing or blue for incoming, and only when red is currently applied.
		if (status == MessageStatus.BROKEN || status == MessageStatus.REPEAT) {
			if (!isErrorStyled) {
				dataPanel.setBackgroundResource(R.drawable.bubble_red);
				bottomPanel.setBackgroundResource(R.drawable.bubble_red_bottom);
				if (outgoing)
					angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_red_point_right));
				else
					angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_red_point_left));
				isErrorStyled = true;
			}
		} else if (isErrorStyled) {
			if (outgoing) {
				dataPanel.setBackgroundResource(R.drawable.bubble_green);
				bottomPanel.setBackgroundResource(R.drawable.bubble_green_bottom);
				angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_green_point));
			} else {
				dataPanel.setBackgroundResource(R.drawable.bubble_blue);
				bottomPanel.setBackgroundResource(R.drawable.bubble_blue_bottom);
				angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_blue_point));
			}
			isErrorStyled = false;
		}
	}

	private void refreshLayoutState() {
		showSecretView(isVisible());
		resizeSecretView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@SuppressWarnings("rawtypes")
	private void updateActions(AudioMessageHolder msg) {
		if (actionsPresenter != null)
			actionsPresenter.setStatus(msg.getStatus());

		// The message stays interactive unless it is locked with a status other than NONE, NORMAL
		// or REPEAT. A locked BROKEN message, for instance, hides its content with INVISIBLE,
		// which keeps the bubble's measured size, and loses its top click.
		if (!msg.isLocked() || msg.getStatus() == MessageStatus.NONE || msg.getStatus() == MessageStatus.NORMAL || msg.getStatus() == MessageStatus.REPEAT) {
			topPanel.setOnClickListener(this);
			bottomPanel.setVisibility(View.VISIBLE);
		} else {
			messageText.setVisibility(View.INVISIBLE);
			bottomText.setVisibility(View.INVISIBLE);
			phrasebookImage.setVisibility(View.INVISIBLE);
			playImage.setVisibility(View.INVISIBLE);
			loadProgress.setVisibility(View.INVISIBLE);
			topPanel.setOnClickListener(null);
			bottomPanel.setVisibility(View.INVISIBLE);
		}
	}

	private void updatePlaybackState() {
		// Undoes any hiding from an earlier updateActions; the updateActions call at the end may
		// hide these views again.
		if (bottomText.getVisibility() != View.VISIBLE) bottomText.setVisibility(View.VISIBLE);
		if (messageText.getVisibility() != View.VISIBLE) messageText.setVisibility(View.VISIBLE);
		if (phrasebookImage.getVisibility() != View.VISIBLE) phrasebookImage.setVisibility(View.VISIBLE);

		AudioMessageHolder<VideoController> message = getMessage();
		TextNode selectedTextNode = message.getAudioPath();
		if (selectedTextNode.hasTranslation()) {
			if (phrasebookPanel.getVisibility() != View.VISIBLE) phrasebookPanel.setVisibility(View.VISIBLE);
			// The image is opened only for a node that has a translation.
			message.openImage();
		} else {
			if (phrasebookPanel.getVisibility() != View.GONE) phrasebookPanel.setVisibility(View.GONE);
		}
		messageText.setText(selectedTextNode.getText(), TextView.BufferType.SPANNABLE);
		bottomText.setText(selectedTextNode.getSubtext(), TextView.BufferType.SPANNABLE);
		// NONE shows the spinner. PLAYING swaps in the audio icon and starts the blink after
		// stopPlayAnimation has cancelled any old loop. PAUSED only rebinds the click and stops
		// the blink, leaving the icons unchanged. STOPPED shows the play icon. Any other state
		// changes nothing here.
		switch (message.getAudioState()) {
			case NONE:
				showDecorMenu();
				loadProgress.setVisibility(View.VISIBLE);
				playImage.setVisibility(View.GONE);
				stopPlayAnimation();

				bottomPanel.setOnClickListener(this);
				break;
			case PLAYING:
				showDecorMenu();
				bottomPanel.setOnClickListener(null);
				loadProgress.setVisibility(View.GONE);
				playImage.setVisibility(View.VISIBLE);
				playImage.setImageDrawable(ProgramHelper.getDrawable(R.drawable.ic_chat_audio));
				stopPlayAnimation();
				isAudioPlaying = true;
				setVisible(true);
				break;
			case PAUSED:
				bottomPanel.setOnClickListener(this);
				stopPlayAnimation();
				break;
			case STOPPED:
				bottomPanel.setOnClickListener(this);
				loadProgress.setVisibility(View.GONE);
				playImage.setVisibility(View.VISIBLE);
				playImage.setImageDrawable(ProgramHelper.getDrawable(R.drawable.ic_chat_play));
				stopPlayAnimation();
				chatCellState.setState(message);
				break;
		}

		updateActions(message);
	}

	/**
	 * The flag is cleared before the cancel, so any finish callback that fires sees false and does
	 * not start another blink step.
	 */
	private void stopPlayAnimation() {
		isAudioPlaying = false;
		if (playAnimator != null) {
			playAnimator.cancel();
			playAnimator = null;
		}
		playImage.setAlpha(1.0f);
	}

	// blinks the play image while audio is playing, alternating fade directions
	private void setVisible(final boolean visible) {
		if (isAudioPlaying) {
			if (visible) {
				playAnimator = AnimationHelper.createFadeOutProgressAnimator(playImage, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						setVisible(!visible);
						if (!isAudioPlaying) {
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
				playAnimator = AnimationHelper.createFadeInProgressAnimator(playImage, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						setVisible(!visible);
						if (!isAudioPlaying) {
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
			playAnimator.setDuration(400);
			playAnimator.start();
		}
	}

	/**
	 * Shows the play panel only for playable messages and hides the next panel for single
	 * messages. A null message leaves both panels as they were.
	 */
	private void updateButtons() {
		AudioMessageHolder<VideoController> message = getMessage();
		if (message != null) {
			if (message.isPlayable()) {
				playButtonPanel.setVisibility(View.VISIBLE);
			} else {
				playButtonPanel.setVisibility(View.GONE);
			}

			if (message.isSingle()) {
				nextButtonPanel.setVisibility(View.GONE);
			} else {
				nextButtonPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A bottom tap refreshes the playback views only when getFileListener returns true. A top
		// tap toggles between PLAYING and STOPPED and ignores other states. An avatar tap reports
		// whether the cell is right-assembled.
		if (v.getId() == bottomPanel.getId()) {
			showDecorMenu();
			if (getMessage().getFileListener()) {
				updatePlaybackState();
			}
		} else if (v.getId() == topPanel.getId()) {
			showDecorMenu();
			if (getMessage().getAudioState() == EAudioState.PLAYING) {
				getMessage().stop();
			} else if (getMessage().getAudioState() == EAudioState.STOPPED) {
				getMessage().play();
			}
		} else if (v.getId() == avatarImage.getId()) {
			notifyPrimaryAction(type == ChatCellLayout.CELL_ASSEMBLY_RIGHT);
		}
	}

	@Override
	public void setPosition(final int position, final int duration) {
		// Posted so the work runs on the view's thread, and the PLAYING check uses the state at
		// that moment rather than at call time. Position 3000 with duration 10000 passes -7000 to
		// formatDuration.
		messageText.post(new Runnable() {
			@Override
			public void run() {
				showDecorMenu();
				if (getMessage().getAudioState() == EAudioState.PLAYING) {
					messageText.setText(AudioMessageCell.formatDuration(position - duration));
				}
			}
		});
	}

	@Override
	public void setAudioState(EAudioState state) {
		updatePlaybackState();
	}

	@Override
	public void reset() {
		avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
	}

	@Override
	public void setProgress(int progress) {
		// progress is passed as a resource id to the bitmap loader.
		avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(progress));
	}

	@Override
	public void setFileArgs(RemoteFileArgs args) {
		// On failure, the avatar falls back to the placeholder through reset.
		if (args.isSuccessful())
			avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromFile(args.getFile()));
		else
			reset();
	}

	// secret panel
	private void resizeSecretView(int width, int height) {
		// Does nothing until the stub has been inflated and the secret state is on.
		if (isVisible() && secretView != null) {
			ViewGroup.LayoutParams layout = secretView.getLayoutParams();
			layout.width = width;
			layout.height = height;
			secretView.requestLayout();
		}
	}

	private void showSecretView(boolean isVisible) {
		// The stub is inflated once and the resulting view is reused. The data panel goes
		// INVISIBLE rather than GONE, so it keeps its space, and the angle turns gray.
		if (isVisible) {
			if (secretView == null) {
				secretView = secretViewStub.inflate();
			}
			dataPanel.setVisibility(View.INVISIBLE);
			secretView.setVisibility(View.VISIBLE);
			if (actionsPresenter != null)
				actionsPresenter.setComplete(false);

			angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(type == ChatCellLayout.CELL_ASSEMBLY_LEFT ? R.drawable.ic_chat_gray_point_left : R.drawable.ic_chat_gray_point_right));
		} else {
			// Acts only if the secret view exists. The angle is restored to match the side and the
			// current error styling.
			if (secretView != null) {
				dataPanel.setVisibility(View.VISIBLE);
				secretView.setVisibility(View.GONE);
				if (actionsPresenter != null)
					actionsPresenter.setComplete(true);

				angleImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(type == ChatCellLayout.CELL_ASSEMBLY_LEFT
						? (isErrorStyled ? R.drawable.ic_chat_red_point_left : R.drawable.ic_chat_blue_point)
						: (isErrorStyled ? R.drawable.ic_chat_red_point_right : R.drawable.ic_chat_green_point)));
			}
		}
	}

	@Override
	public void onVideoLoaded(RemoteFileArgs args) {
		// On success the file is shown in the translation image; on failure the image is cleared
		// through onVideoEnded.
		if (args.isSuccessful()) {
			ImageLoaderHelper.displayFile(args.getFile(), phrasebookImage);
		} else {
			onVideoEnded();
		}
	}

	@Override
	public void setVideoPosition(int procent) {
		// The value is passed straight to displayResource as the image to show.
		ImageLoaderHelper.displayResource(procent, phrasebookImage);
	}

	@Override
	public void onVideoEnded() {
		ImageLoaderHelper.clearImage(phrasebookImage);
	}

	@Override
	public void onVideoReady(RemoteFileArgs args) {
		if (args.isSuccessful()) {
			// postInvalidate requests a redraw of the message text from any thread, but only for a
			// successful result.
			messageText.postInvalidate();
		}
	}
}
