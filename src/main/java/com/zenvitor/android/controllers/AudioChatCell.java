/*
 * Renders one voice-message row and serves as the controller its AudioMessageCell calls back into
 * for playback state, play position and avatar file updates. Binding attaches this cell as
 * controller, applies the current audio state, and resets the view sizes to wrap content. The
 * layout listener then fixes each view at its measured size. The playback callbacks switch between
 * a loading spinner, a blinking play icon and the stopped duration text. applyAssetState and
 * onVisibilityChanged swap the bubble and pointer drawables for failed states and for the secret
 * view.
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
import com.zenvitor.android.messages.AudioController;
import com.zenvitor.android.messages.AudioMessageCell;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.ui.custom.ChatCellState;
import com.zenvitor.travel.android.R;

public class AudioChatCell extends ChatCellBaseController<AudioMessageCell<AudioController>, AudioController> implements View.OnClickListener, View.OnLayoutChangeListener, IEventListener, RemoteFileController, AudioController {

	private View messageContainer;
	private View contentView;
	private View infoView;
	private TextView messageTextView;
	private TextView messageInfoView;
	private View textBubble;
	private ImageView avatarView;
	private ImageView playButton;
	private ViewStub secretStub;
	/**
	 * Null until onVisibilityChanged first inflates secretStub.
	 */
	private View secretView;
	private ProgressBar progressBar;
	private ChatCellState cellState;
	/**
	 * Set only between showPlaying and the next resetPlayback; while it is true, the blink loop in
	 * setVisible keeps rescheduling itself.
	 */
	private boolean playing;
	private AnimatorSet blinkAnimator;
	/**
	 * Created only for AUDIO_LEFT layouts, so every use checks for null.
	 */
	private MessageStatusView messageActions;
	private ImageView angleView;
	/**
	 * Tracks whether the red drawables are applied, so applyAssetState swaps bitmaps only when the
	 * state changes between failed and not failed.
	 */
	private boolean angleRed;

	public AudioChatCell(Context context, ChatCellLayout type,
			HudRootView hudView, IEventListener listener,
			IKeyboardHolder keyboardHolder, ChatRoom sessionService) {
		// The base constructor inflates and wraps the layout. bindViews must run before getIndent,
		// because getIndent uses the fields that bindViews fills.
		super(context, type, hudView, listener, keyboardHolder, sessionService);
		bindViews();
		getIndent();
	}

	private void getIndent() {
		cellState.setIncoming(this.type == ChatCellLayout.AUDIO_LEFT);

		messageContainer.addOnLayoutChangeListener(this);
		contentView.addOnLayoutChangeListener(this);
		messageTextView.addOnLayoutChangeListener(this);
		infoView.addOnLayoutChangeListener(this);
		messageInfoView.addOnLayoutChangeListener(this);
		avatarView.setOnClickListener(this);
		textBubble.setOnLongClickListener(this);
	}

	@Override
	protected int getGravity(ChatCellLayout type) {
		return type == ChatCellLayout.AUDIO_RIGHT ? Gravity.END : Gravity.START;
	}

	/**
	 * The base constructor calls this before this class's fields are bound, so it can rely only on
	 * the context and the device type. On tablets AUDIO_RIGHT gives (i10_indent, indent) as the
	 * left and right padding, and other types give (indent, i10_indent). Phones get indent on both
	 * sides.
	 */
	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int indent) {
		if (My.Device.getDeviceType() == My.EDeviceType.TABLET || My.Device.getDeviceType() == My.EDeviceType.TABLET_HD) {
			if (type == ChatCellLayout.AUDIO_RIGHT) {
				return new Pair<Integer, Integer>(
						(int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent),
						indent);
			} else {
				return new Pair<Integer, Integer>(
						indent,
						(int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent));
			}
		} else{
			return new Pair<Integer, Integer>(indent, indent);
		}
	}

	private void bindViews() {
		View view = getInflatedView();

		bindDecor(view, type == ChatCellLayout.AUDIO_RIGHT);

		if(type == ChatCellLayout.AUDIO_LEFT){
			messageActions = new MessageStatusView(view.findViewById(R.id.pnlMessageActions));
		}

		angleView = (ImageView) view.findViewById(R.id.imgAngle);
		secretStub = (ViewStub) view.findViewById(R.id.viewStubSecret);
		messageContainer = view.findViewById(R.id.pnlMessageContainer);

		avatarView = (ImageView) view.findViewById(R.id.imgAvatar);
		messageTextView = (TextView) view.findViewById(R.id.txtMessageText);
		messageInfoView = (TextView) view.findViewById(R.id.txtMessageInfo);
		contentView = view.findViewById(R.id.pnlMessageContent);
		textBubble = view.findViewById(R.id.pnlMessageText);
		infoView = view.findViewById(R.id.pnlMessageInfo);
		this.cellState = (ChatCellState) view.findViewById(R.id.chatCellState);
		this.playButton = (ImageView) view.findViewById(R.id.imgPlay);
		this.progressBar = (ProgressBar) view.findViewById(R.id.loadProgress);
	}

	/**
	 * Detaches the cell from its old message so that message stops pushing state into a cell now
	 * showing something else. It always returns true, so setMessage rebinds even the same message,
	 * and bindMessage then re-attaches it.
	 */
	@Override
	public boolean shouldUpdate(
			AudioMessageCell<AudioController> oldMessage,
			AudioMessageCell<AudioController> newMessage) {
		super.shouldUpdate(oldMessage, newMessage);
		if (oldMessage != null)
			oldMessage.removeController(this);
		return true;
	}

	@Override
	protected void bindMessage(AudioMessageCell message) {
		super.bindMessage(message);
		// getMessage already returns the new message because setMessage assigns it before
		// bindMessage, so the views match the current audio state right away.
		onPlaybackState(message.getAudioState());

		AudioMessageCell<AudioController> audioCell = getMessage();
		audioCell.setController(this);

		// infoView width is zero before its first layout; onLayoutChange repeats this once the
		// info text is measured.
		textBubble.setMinimumWidth(infoView.getWidth());
		messageInfoView.setText(message.getDescription());
		applyEmotion(message.getImageCount());
		applyAssetState(message.getStatus());

		cellState.setState(message);

		message.subscribeFile();
		// Each view goes back to WRAP_CONTENT so it can size to the new content, then
		// onLayoutChange fixes it at the measured size.
		resetLayoutParams(messageInfoView);
		resetLayoutParams(messageTextView);
		resetLayoutParams(infoView);
		resetLayoutParams(contentView);
		resetLayoutParams(messageContainer);
	}

	@Override
	protected void applyAssetState(MessageStatus status) {
		super.applyAssetState( status);
		// Skipped while the secret view is shown; onVisibilityChanged sets the gray pointer then.
		if(!isVisible()){
			// Example: BROKEN with angleRed false turns the bubble red and picks the right or left
			// red pointer by outgoing. A later NORMAL status restores green (outgoing) or blue and
			// clears the flag, while repeated failures change nothing.
			if(status == MessageStatus.BROKEN || status == MessageStatus.REPEAT){
				if (!angleRed) {
					textBubble.setBackgroundResource(R.drawable.bubble_red);
					if(outgoing)
						angleView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_red_point_right));
					else
						angleView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_red_point_left));
					angleRed = true;
				}
			}
			else if (angleRed) {
				if(outgoing){
					textBubble.setBackgroundResource(R.drawable.bubble_green);
					angleView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_green_point));
				}
				else {
					textBubble.setBackgroundResource(R.drawable.bubble_blue);
					angleView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_blue_point));
				}
				angleRed = false;
			}
		}
	}

	private void updateMessageVisibility(AudioMessageCell value) {
		if(messageActions != null)
			messageActions.setStatus(value.getStatus());

		// Example: a pinned BROKEN message hides the controls and loses its click listener, so
		// taps cannot start playback. A pinned NORMAL message stays playable.
		boolean hideVoiceMessage = value.isPinned()
				&& value.getStatus() != MessageStatus.NONE
				&& value.getStatus() != MessageStatus.NORMAL
				&& value.getStatus() != MessageStatus.REPEAT;
		if (hideVoiceMessage) {
			playButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			messageTextView.setVisibility(View.INVISIBLE);
			textBubble.setOnClickListener(null);
		} else {
			// Decides between spinner and play button after onPlaybackState has set them, so this
			// outcome wins.
			boolean loading = value.getAudioState() == EAudioState.NONE;
			progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
			playButton.setVisibility(loading ? View.GONE : View.VISIBLE);
			messageTextView.setVisibility(View.VISIBLE);
			textBubble.setOnClickListener(this);
		}
	}

	private void onPlaybackState(EAudioState state) {
		switch (state) {
		case NONE:
			showLoading();
			showDecorMenu();
			break;
		case PLAYING:
			showPlaying();
			showDecorMenu();
			break;
		case PAUSED:
			// PAUSED only stops the blink and leaves the icon and text as they were.
			resetPlayback();
			break;
		case STOPPED:
			showStopped();
			cellState.setState(getMessage());
		default:
			break;
		}
		updateMessageVisibility( getMessage());
	}

	private void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		messageTextView.setText(getMessage().getDurationText());
		resetPlayback();
	}

	private void showPlaying() {
		progressBar.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageDrawable(ProgramHelper
				.getDrawable(R.drawable.ic_chat_audio));
		// Clears any old animator before the new loop starts, so one button never runs two loops.
		resetPlayback();
		playing = true;
		setVisible(true);
	}

	private void showStopped() {
		progressBar.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		playButton
				.setImageDrawable(ProgramHelper.getDrawable(R.drawable.ic_chat_play));
		messageTextView.setText(getMessage().getDurationText());
		resetPlayback();
	}

	/**
	 * Clearing playing makes pending animator callbacks stop rescheduling, and alpha returns to
	 * fully opaque.
	 */
	private void resetPlayback() {
		playing = false;
		if (blinkAnimator != null) {
			blinkAnimator.cancel();
			blinkAnimator = null;
		}
		playButton.setAlpha(1f);
	}

	/**
	 * While playing, a 400 ms fade-out finishes by calling setVisible(false) for a fade-in, which
	 * calls setVisible(true) again, and so on. Once playing is cleared, a callback starts nothing
	 * and posts an alpha reset so the button is not left faded.
	 */
	private void setVisible(final boolean visible) {
		if (playing) {
			if (visible) {
				blinkAnimator = AnimationHelper.createFadeOutProgressAnimator(playButton, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						setVisible(!visible);
						if (!playing) {
							playButton.post(new Runnable() {
								@Override
								public void run() {
									playButton.setAlpha(1f);
								}
							});
						}
					}
				});
			} else {
				blinkAnimator = AnimationHelper.createFadeInProgressAnimator(playButton, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						setVisible(!visible);
						if (!playing) {
							playButton.post(new Runnable() {
								@Override
								public void run() {
									playButton.setAlpha(1f);
								}
							});
						}
					}
				});
			}
			blinkAnimator.setDuration(400L);
			blinkAnimator.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Only PLAYING (stop) and STOPPED (play) react to a tap; in NONE or PAUSED only the decor
		// menu shows.
		if (v.getId() == textBubble.getId()) {
			showDecorMenu();
			if (getMessage().getAudioState() == EAudioState.PLAYING) {
				getMessage().stop();
			} else if (getMessage().getAudioState() == EAudioState.STOPPED) {
				getMessage().play();
			}
		} else if (v.getId() == avatarView.getId()) {
			this.notifyPrimaryAction(this.type == ChatCellLayout.AUDIO_RIGHT);
		}

	}

	@Override
	public void onEvent(Object sender, int eventId, Object data) {

	}

	@Override
	public void setPosition(final int position, final int duration) {
		// Posted so the text changes on the UI thread. The state is checked again when it runs, so
		// a late tick after a stop does not overwrite the duration text.
		messageTextView.post(new Runnable() {
			@Override
			public void run() {
				if (getMessage().getAudioState() == EAudioState.PLAYING) {
					showDecorMenu();
					messageTextView.setText(AudioMessageCell.formatDuration(position - duration));
				}
			}
		});
	}

	@Override
	public void setAudioState(EAudioState state) {
		onPlaybackState(state);
	}

	@Override
	public void reset() {
		avatarView
				.setImageBitmap(ImageLoaderHelper
						.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
	}

	@Override
	public void setProgress(int progressResource) {
		avatarView.setImageBitmap(ImageLoaderHelper
				.loadBitmapFromResource(progressResource));
	}

	@Override
	public void setFileArgs(RemoteFileArgs args) {
		// Shows the downloaded file as the avatar; otherwise falls back to the placeholder.
		if (args.isDownloaded()) {
			avatarView.setImageBitmap(ImageLoaderHelper
					.loadBitmapFromFile(args.getFile()));
		} else
			reset();

	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Passes size changes outward: the info text resizes the bubble minimum and content, and
		// the content resizes the container. Params are then pinned to the measured size, and
		// requestLayout runs only on a mismatch, so the cycle ends once they match.
		if (v.getId() == messageInfoView.getId()) {
			textBubble.setMinimumWidth(infoView.getWidth());
			resetLayoutParams(contentView);
		} else if (v.getId() == contentView.getId()) {
			resetLayoutParams(messageContainer);
		}

		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		if (layoutParams.width != v.getWidth()
				|| layoutParams.height != v.getHeight()) {
			layoutParams.width = v.getWidth();
			layoutParams.height = v.getHeight();
			v.requestLayout();
		}
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		if(visible){
			// A ViewStub can be inflated only once, so the inflated view is kept and reused.
			if(secretView == null){
				secretView = secretStub.inflate();
			}
			textBubble.setVisibility(View.GONE);

			if(messageActions != null)
				messageActions.setComplete(false);
			secretView.setVisibility(View.VISIBLE);
			angleView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(type == ChatCellLayout.AUDIO_LEFT ? R.drawable.ic_chat_gray_point_left : R.drawable.ic_chat_gray_point_right));
		}
		else{
			// The bubble and actions are restored only if the secret view was ever inflated, but
			// the blue (left) or green (right) pointer is always set.
			if(secretView != null){
				secretView.setVisibility(View.GONE);
				if(messageActions != null)
					messageActions.setComplete(true);
				textBubble.setVisibility(View.VISIBLE);
			}
			angleView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(type == ChatCellLayout.AUDIO_LEFT ? R.drawable.ic_chat_blue_point : R.drawable.ic_chat_green_point));
		}
	}
}
