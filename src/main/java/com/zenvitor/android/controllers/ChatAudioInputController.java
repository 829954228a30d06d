/*
 * Drives the chat bar's hold-to-record voice input and its alternate text mode with translation.
 * getView inflates the layout once. Touches on the record button go through handleRecordTouch,
 * which asks for the audio permission and then passes each step to a lazily built
 * VoiceInputController. That controller's callbacks re-enable the buttons and hand finished
 * messages to the ChatAudioInputListener. The toggle button switches between AUDIO and TEXT, and
 * in TEXT mode the translate button opens a dialog holding a lazily built
 * TranslateSpeakController. The recording and permissionGranted flags are shared by the touch
 * handler and the recorder callbacks, and onLeave and onRefresh save and restore a per-chat draft
 * of the typed text.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.HudInputVoiceArgs;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ChatItem;
import com.zenvitor.android.help_classes.DelayedValueSetter;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.messages.ChatMessage;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.ControlInputText;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class ChatAudioInputController extends ChatInputController implements View.OnClickListener,
		View.OnTouchListener {
	private VoiceInputController voiceRecorder;
	private ChatAudioInputListener listener;
	private DialogContainer dialogContainer;
	private DialogView dialogView;
	/**
	 * Set as soon as showTranslateDialog commits to opening. It is cleared by the dialog's dismiss
	 * listener or on a connection error, so a second tap cannot stack another dialog.
	 */
	private boolean dialogShowing;
	private TranslateSpeakController translator;
	private final ChatRoom chat;

	private enum EntryMode {
		AUDIO, TEXT
	}

	/**
	 * Starts in AUDIO and is changed only by the toggle button in onClick; applyMode,
	 * updateTranslateButton and adjustInputHeight all branch on it.
	 */
	private EntryMode mode = EntryMode.AUDIO;
	private View inputView;
	private ImageView toggleButton;
	private View recordButton;
	private ImageView translateButton;
	private TextView recordLabel;
	private ImageView recordIcon;
	private ControlInputText textInput;
	private View inputPanel;

	/**
	 * State values from the touch handler, the recorder callbacks and the translator's timer all
	 * pass through this setter before reaching listener.onRecordingState. The listener field is
	 * read when a value is delivered, so a listener set later still receives values.
	 */
	private final DelayedValueSetter throttle = new DelayedValueSetter(
			new DelayedValueSetter.ValueListener() {
				@Override
				public void onValueChanged(int value) {
					if (listener != null) {
						listener.onRecordingState(value);
					}
				}
			}, 1000);
	/**
	 * True only between setRecordingState(true) and setRecordingState(false); the UP, MOVE and
	 * CANCEL branches and onTimeout do nothing while it is false.
	 */
	private boolean recording;
	/**
	 * Cleared on every ACTION_DOWN and set only by a granted RECORD_AUDIO result, so the events of
	 * a gesture are ignored until that result arrives.
	 */
	private boolean permissionGranted;

	public ChatAudioInputController(Context context, HudRootView rootView,
			IKeyboardHolder keyboardHolder, ChatRoom chat) {
		super(context, rootView, keyboardHolder);
		this.chat = chat;
	}

	/**
	 * Built on first call and kept for the controller's life. Each callback dismisses any open
	 * dialog, whose dismiss listener then resets the translator. onSendMessage also empties the
	 * text box and re-enables the record and toggle buttons, so a later saveDraft stores empty
	 * text.
	 */
	public TranslateSpeakController getTranslator() {
		if (translator == null) {
			translator = new TranslateSpeakController(context, chat,
					new TranslateSpeakController.TranslateListener() {
						@Override
						public void onClose() {
							if (dialogContainer != null)
								dialogContainer.dismiss();
						}

						@Override
						public void onChangeInput(ChatItem chatItem) {
							if (dialogContainer != null)
								dialogContainer.dismiss();

							if (listener != null) {
								listener.onTranslated(chatItem);
							}
						}

						@Override
						public void onTimerTick(int mode) {
							throttle.submit(mode);
						}

						@Override
						public void onSendMessage(ChatMessage message) {
							textInput.setText("");
							recordButton.setEnabled(true);
							toggleButton.setEnabled(true);

							if (dialogContainer != null)
								dialogContainer.dismiss();
							if (listener != null) {
								listener.onMessageSent(message);
							}
						}
					}, getKeyboardHolder());
			translator.getView();
		}
		return translator;
	}

	private VoiceInputController getVoiceInput() {
		// Created lazily. It needs chat.getProfile2(), so chat must not be null here.
		if (voiceRecorder == null) {
			voiceRecorder = new VoiceInputController(chat.getProfile2(),
					rootView, getContext(), new VoiceInputController.VoiceInputListener() {
						// Re-enables the buttons that were disabled on release, and wraps the
						// recorded file in a FileMessage tagged with chat.getTag(), with id as
						// title and filecode as description.
						@Override
						public void onVoiceSent(String filePath, int len,
								String id, String filecode) {
							recordButton.setEnabled(true);
							toggleButton.setEnabled(true);
							if (listener != null) {
								FileMessage message = new FileMessage(chat
										.getTag(), filePath, len)
										.setTitle(id).setDescription(filecode);
								listener.onAudioSent(message);
							}
						}

						@Override
						public void onVoiceDiscarded() {
							recordButton.setEnabled(true);
							toggleButton.setEnabled(true);
						}

						@Override
						public void onVoiceTapped() {
							throttle.submit(0);
							setRecordingState(false);
							recordButton.setEnabled(true);
							toggleButton.setEnabled(true);
						}

						// While a recording is still held, ends it the same way as a release
						// inside the button with a signal: it clears the state, cancels, and
						// passes sampleRate 2. The record button stays disabled until a later
						// recorder callback re-enables it.
						@Override
						public void onTimeout() {
							if (recording) {
								setRecordingState(false);
								getVoiceInput().cancelRecording();
								HudInputVoiceArgs args = new HudInputVoiceArgs();
								args.sampleRate = 2;
								recordButton.setEnabled(false);
								getVoiceInput().handleInput(args);
							}
						}
					}, chat.getProfile2().getSettings()
							.getVoiceMaxDuration(), true, chat, true,
					getKeyboardHolder(), 1);
			voiceRecorder.setOwnerId(chat.getTag());
		}
		return voiceRecorder;
	}

	public void setListener(ChatAudioInputListener listener) {
		this.listener = listener;
	}

	private float touchThreshold;

	/**
	 * Computed once as a tenth of My.Device.getScreenSize() and cached; a result of 0 is
	 * recomputed on each call. Example: a size of 1080 gives 108, so on a 200-wide button a
	 * release at x = 300 still counts as inside (300 ≤ 308), while x = -120 is outside (-120 <
	 * -108).
	 */
	private float getTouchThreshold() {
		if (touchThreshold == 0)
			touchThreshold = My.Device.getScreenSize() * 0.1f;
		return touchThreshold;
	}

	/**
	 * inputView must be assigned before findViews, because findViews reaches the children through
	 * getView(); in the other order it would inflate again and recurse. The view starts GONE and
	 * in the idle recording skin, and applyMode runs later from onRefresh.
	 */
	@Override
	public View getView() {
		if (inputView == null) {
			inputView = LayoutInflater.from(getContext()).inflate(
					R.layout.control_chatinputaudio, null);
			inputView.setVisibility(View.GONE);
			findViews();
			setupListeners();
			setRecordingState(false);
		}
		return inputView;
	}

	private void findViews() {
		recordButton = getView().findViewById(R.id.btnRecordAudio);
		recordLabel = (TextView) getView().findViewById(R.id.txtRecordAudio);
		recordIcon = (ImageView) getView().findViewById(R.id.imgRecordAudio);
		translateButton = (ImageView) getView().findViewById(R.id.btnTranslate);
		toggleButton = (ImageView) getView().findViewById(R.id.btnChangeInput);
		inputPanel = getView().findViewById(R.id.pnlInput);
		textInput = (ControlInputText) getView().findViewById(R.id.editText);
	}

	private void setupListeners() {
		recordButton.setOnTouchListener(this);
		translateButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		textInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusInput();
			}

		});
		textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					focusInput();
			}
		});
		// onTextChanged refreshes the translate button's enabled state. afterTextChanged resizes
		// the box once the edit, and so its line count, has settled.
		textInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateTranslateButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				adjustInputHeight();
			}
		});

		// Android's LengthFilter returns null when the input fits and a shortened replacement
		// otherwise. A non-null result therefore means the input was cut to maxLength, and the
		// limit error is shown on the field.
		final int maxLength = textInput.getResources().getInteger(
				R.integer.max_length_chat_text);
		textInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				CharSequence result = super.filter(source, start, end, dest,
						dstart, dend);
				if (result != null) {
					textInput.setError(String.format(
							ProgramHelper.getString(R.string.text_limit_error),
							maxLength));
				}
				return result;
			}
		} });
	}

	/**
	 * TEXT shows the text box, panel and translate button and hides the record button; AUDIO
	 * reverses this and also hides the keyboard. Both modes end by refreshing the translate button
	 * for the current text.
	 */
	private void applyMode() {
		if (mode == EntryMode.TEXT) {
			toggleButton.setImageBitmap(ImageLoaderHelper
					.loadBitmapFromResource(R.drawable.ic_chat_hold_to_record));
			recordButton.setVisibility(View.INVISIBLE);
			translateButton.setVisibility(View.VISIBLE);
			textInput.setVisibility(View.VISIBLE);
			inputPanel.setVisibility(View.VISIBLE);
		} else {
			toggleButton.setImageBitmap(ImageLoaderHelper
					.loadBitmapFromResource(R.drawable.ic_chat_translate_textbox_translation));
			recordButton.setVisibility(View.VISIBLE);
			translateButton.setVisibility(View.GONE);
			textInput.setVisibility(View.GONE);
			inputPanel.setVisibility(View.INVISIBLE);
			hideKeyboard();
		}
		updateTranslateButton();
	}

	private void focusInput() {
		textInput.requestFocus();
		getKeyboardHolder().show();
	}

	/**
	 * Focus is moved off the text box so it does not keep focus with the keyboard closed; the
	 * box's focus listener reopens the keyboard only when focus is gained.
	 */
	private void hideKeyboard() {
		getKeyboardHolder().hide();
		if (textInput.isFocused()) {
			translateButton.requestFocus();
		}
	}

	/**
	 * In TEXT mode, blank or whitespace-only text greys the translate button and removes its click
	 * listener. Any other text, or AUDIO mode, restores both. Example: "  " trims to empty and
	 * disables it.
	 */
	private void updateTranslateButton() {
		if (mode == EntryMode.TEXT) {
			if (TextUtils.isEmpty(textInput.getText().toString().trim())) {
				translateButton
						.setImageBitmap(ImageLoaderHelper
								.loadBitmapFromResource(R.drawable.ic_chat_translate_textbox_translation_gray));
				translateButton.setOnClickListener(null);
			} else {
				translateButton
						.setImageBitmap(ImageLoaderHelper
								.loadBitmapFromResource(R.drawable.ic_chat_translate_textbox_translation));
				translateButton.setOnClickListener(this);
			}
		} else {
			translateButton
					.setImageBitmap(ImageLoaderHelper
							.loadBitmapFromResource(R.drawable.ic_chat_translate_textbox_translation));
			translateButton.setOnClickListener(this);
		}
	}

	/**
	 * Acts only in TEXT mode. With up to three lines the box wraps its content; from four lines
	 * its height is fixed at four line heights plus vertical padding, e.g. 40 × 4 + 10 + 10 = 180.
	 * lastHeight is read right after requestLayout, before the new layout applies, so the posted
	 * notifyHeightChanged compares it with the height measured later.
	 */
	private void adjustInputHeight() {
		if (mode == EntryMode.TEXT) {
			int lineCount = textInput.getLineCount();
			if (lineCount < 4) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textInput
						.getLayoutParams();
				if (layoutParams.height != LinearLayout.LayoutParams.WRAP_CONTENT) {
					layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					textInput.setLayoutParams(layoutParams);
					textInput.requestLayout();
				}

				// Below four lines, the height notice is posted only when the line count differs
				// from the previous call.
				if (lastLineCount != lineCount) {
					textInput.postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyHeightChanged();
						}
					}, 1);
				}
			} else {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textInput
						.getLayoutParams();
				if (layoutParams.height == LinearLayout.LayoutParams.WRAP_CONTENT) {
					int height = (textInput.getLineHeight() * 4)
							+ textInput.getPaddingTop()
							+ textInput.getPaddingBottom();
					if (layoutParams.height != height) {
						layoutParams.height = height;
						textInput.setLayoutParams(layoutParams);
						textInput.requestLayout();
						textInput.postDelayed(new Runnable() {
							@Override
							public void run() {
								notifyHeightChanged();
							}
						}, 1);
					}
				}
			}

			lastLineCount = lineCount;
			lastHeight = textInput.getHeight();
		}
	}

	private int lastLineCount;
	private int lastHeight;

	/**
	 * The delta is the old height minus the new one, so growth is negative: going from 100 to 140
	 * reports -40. A zero delta is not reported.
	 */
	private void notifyHeightChanged() {
		int deltaHeight = lastHeight - textInput.getHeight();
		if (deltaHeight != 0 && listener != null) {
			listener.onHeightChanged(deltaHeight);
		}
	}

	@Override
	public EntityTypes.InputMode getType() {
		return EntityTypes.InputMode.AUDIO;
	}

	@Override
	public void onHidden() {

	}

	/**
	 * Entering TEXT also reports onTranslateOpened. The translate button opens the dialog only in
	 * TEXT mode, and passes null so the current text is translated.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == toggleButton.getId()) {
			if (mode == EntryMode.TEXT) {
				mode = EntryMode.AUDIO;
				applyMode();
			} else {
				mode = EntryMode.TEXT;
				applyMode();
				if (listener != null)
					listener.onTranslateOpened(inputView, translateButton);
			}
		} else if (v.getId() == translateButton.getId()) {
			if (mode == EntryMode.TEXT) {
				showTranslateDialog(null);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean processed = false;
		if (v.getId() == recordButton.getId()) {
			processed = handleRecordTouch(v, event);
		}
		return processed;
	}

	/**
	 * Always returns true so the record button keeps receiving the MOVE, UP and CANCEL events that
	 * follow DOWN. DOWN only requests the permission; recording starts in the result callback, and
	 * only when isShortRecording() is true. The sampleRate and channels values are handed to
	 * VoiceInputController unchanged.
	 */
	private boolean handleRecordTouch(final View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			permissionGranted = false;
			ProgramHelper
					.getProgramController()
					.getPermissionGate()
					.requestPermission(
							ProgramHelper.getProgramController().getActivity(),
							EPermission.RECORD_AUDIO, new IPermissionListener() {
								@Override
								public void onPermissionResult(
										EPermission permission, boolean granted,
										boolean denied) {
									if (permission == EPermission.RECORD_AUDIO
											&& granted && !denied) {
										permissionGranted = true;
										if (getVoiceInput().isShortRecording()) {
											toggleButton.setEnabled(false);
											throttle.submit(2);
											setRecordingState(true);
											HudInputVoiceArgs args = new HudInputVoiceArgs();
											args.sampleRate = 0;
											getVoiceInput().handleInput(args);
										}
									}
								}
							});
		}
			break;
		// The bounds are the button's area widened on each side by the touch threshold. Inside
		// with a signal, sampleRate 2 is passed and both buttons are disabled until a recorder
		// callback re-enables them. Inside without a signal, the very_short_sound toast appears if
		// isRecorded() is true and 1 is passed. Outside the bounds, 1 is passed.
		case MotionEvent.ACTION_UP: {
			if (recording && permissionGranted) {
				setRecordingState(false);
				getVoiceInput().cancelRecording();
				HudInputVoiceArgs args = new HudInputVoiceArgs();
				if (event.getX() >= -getTouchThreshold()
						&& event.getY() >= -getTouchThreshold()
						&& event.getX() <= v.getWidth() + getTouchThreshold()
						&& event.getY() <= v.getHeight() + getTouchThreshold()) {
					if (getVoiceInput().hasSignal()) {
						args.sampleRate = 2;
						recordButton.setEnabled(false);
						toggleButton.setEnabled(false);
					} else {
						toggleButton.setEnabled(true);
						if (getVoiceInput().isRecorded()) {
							Toast.makeText(
									getContext(),
									getContext().getResources().getString(
											R.string.very_short_sound),
									Toast.LENGTH_SHORT).show();
						}
						args.sampleRate = 1;
					}
					getVoiceInput().handleInput(args);
				} else {
					toggleButton.setEnabled(true);
					args.sampleRate = 1;
					getVoiceInput().handleInput(args);
				}
			}
		}
			break;
		// Unlike UP, this branch does not call cancelRecording before handing sampleRate 1 to the
		// recorder.
		case MotionEvent.ACTION_CANCEL: {
			if (recording && permissionGranted) {
				toggleButton.setEnabled(true);
				throttle.submit(2);
				setRecordingState(false);
				HudInputVoiceArgs args = new HudInputVoiceArgs();
				args.sampleRate = 1;
				getVoiceInput().handleInput(args);
			}
		}
			break;
		// Passes sampleRate 3 with channels 0 inside the widened bounds and 1 outside, and
		// resubmits 2 to the throttle on every move.
		case MotionEvent.ACTION_MOVE: {
			if (recording && permissionGranted) {
				throttle.submit(2);
				HudInputVoiceArgs args = new HudInputVoiceArgs();
				if (event.getX() >= -getTouchThreshold()
						&& event.getY() >= -getTouchThreshold()
						&& event.getX() <= v.getWidth() + getTouchThreshold()
						&& event.getY() <= v.getHeight() + getTouchThreshold()) {
					args.sampleRate = 3;
					args.channels = 0;
					getVoiceInput().handleInput(args);
				} else {
					args.sampleRate = 3;
					args.channels = 1;
					getVoiceInput().handleInput(args);
				}
			}
		}
			break;
		}
		return true;
	}

	/**
	 * Sets the flag that gates the touch branches, then swaps the label colour, icon and
	 * background between the held and idle skins.
	 */
	private void setRecordingState(boolean record) {
		recording = record;
		if (record) {
			recordLabel
					.setTextColor(ProgramHelper.getColorCompat(R.color.lrp_white));
			recordIcon
					.setImageBitmap(ImageLoaderHelper
							.loadBitmapFromResource(R.drawable.ic_chat_hold_to_record_white));
			recordButton
					.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_red);
		} else {
			recordLabel
					.setTextColor(ProgramHelper
							.getColorCompat(R.color.lrp_black1));
			recordIcon
					.setImageBitmap(ImageLoaderHelper
							.loadBitmapFromResource(R.drawable.ic_chat_hold_to_record_red));
			recordButton
					.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_white);
		}
	}

	/**
	 * The draft is saved after the recording is cancelled and the keyboard hidden, storing
	 * whatever text is in the box for this chat's tag.
	 */
	@Override
	public void onLeave() {
		cancelRecording();
		hideKeyboard();
		saveDraft();
	}

	/**
	 * Saves text from input edit box to internal draft storage per contact
	 */
	private void saveDraft() {
		if (chat != null) {
			String userId = chat.getTag();
			if (!StringHelper.isEmpty(userId)) {
				// Failures in the settings store are only logged, so leaving the chat goes on even
				// if the draft is lost.
				try {
					chat.getProfile2().getSettings()
							.putDraft(userId, textInput.getText().toString());
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		}
	}

	/**
	 * Back is consumed when an open recording HUD was reset, or in TEXT mode by clicking the
	 * toggle back to AUDIO; otherwise it returns false.
	 */
	@Override
	public boolean onBackPressed() {
		super.onBackPressed();

		boolean back = cancelRecording();
		if (!back && mode == EntryMode.TEXT) {
			toggleButton.performClick();
			back = true;
		}

		return back;
	}

	/**
	 * Acts only when the recorder has already been built and its HUD is visible, and never builds
	 * it. It resets the recorder, submits 0, restores the idle skin and both buttons, hides the
	 * keyboard, and returns whether it acted.
	 */
	private boolean cancelRecording() {
		boolean processed = true;
		if (voiceRecorder != null && voiceRecorder.isHudVisible()) {
			voiceRecorder.reset();
			throttle.submit(0);
			setRecordingState(false);
			recordButton.setEnabled(true);
			toggleButton.setEnabled(true);
			getKeyboardHolder().hide();
		} else {
			processed = false;
		}
		return processed;
	}

	/**
	 * Returns early when the program controller is busy, a dialog is already showing, or there is
	 * no activity. When getChatClient().getThrottle().getState() is 2, the guard is cleared again
	 * and the connection error is shown instead of the dialog. A null chatItem translates the box
	 * text into chat.getLanguageLabel(); otherwise the translator restores that item.
	 */
	private void showTranslateDialog(final ChatItem chatItem) {
		if (ProgramHelper.getProgramController().isBusy(true))
			return;

		Activity parent = ProgramHelper.getProgramController().getActivity();
		if (dialogShowing || parent == null)
			return;
		dialogShowing = true;

		if (chat.getProfile2().getChatClient().getThrottle().getState() == 2) {
			dialogShowing = false;
			showConnectionError();
		} else {
			hideKeyboard();

			// The one-time analytics event is logged only while isTranslateAudioOnce() is false;
			// the flag is then set. The regular event is logged every time.
			if (!AppConfig.instance.getUserSettings()
					.isTranslateAudioOnce()) {
				AppConfig.instance.getUserSettings()
						.setTranslateAudioOnce(true);
				Map<String, String> event = new HashMap<String, String>();
				event.put("Action", "Show translate text audio once");
				AnalyticsTracker.logEventWithParams("Action Chat", event);
			}
			Map<String, String> event = new HashMap<String, String>();
			event.put("Action", "Show translate text audio");
			AnalyticsTracker.logEventWithParams("Action Chat", event);

			TranslateSpeakController speak = getTranslator();
			if (chatItem == null) {
				speak.setInputAndTranslate(textInput.getText().toString(), "",
						chat.getLanguageLabel());
			} else {
				speak.restoreState(chatItem);
			}

			dialogView = new DialogView(getContext());
	        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
	        dialogView.setContent(speak.getView());
	        dialogView.setColorScheme(DialogView.EColorScheme.Transparent);
	        dialogContainer = Dialogs.show(parent, dialogView);
			// Undoes everything the dialog set up: it resets the translator, clears the guard and
			// container, and releases the view, so the next call can open a fresh dialog.
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					getTranslator().reset();
					dialogShowing = false;
					dialogContainer = null;
					if (dialogView != null) {
						dialogView.release();
						dialogView = null;
					}
				}
			});
		}
	}

	/**
	 * A true result while a translate dialog is open closes it and reports the connection error.
	 */
	@Override
	public void onDialogResult(boolean dialogResult) {
		if (dialogResult && dialogContainer != null) {
			dialogContainer.dismiss();
			showConnectionError();
		}
	}

	private void showConnectionError() {
		Activity parent = ProgramHelper.getProgramController().getActivity();
		if (parent != null) {
			Dialogs.showMessage(parent, ProgramHelper.getString(R.string.information),
					ProgramHelper
							.getString(R.string.report_cant_connect_to_server_try_again),
					ProgramHelper.getString(R.string.ok), null, null, null,
					null, null);
		}
	}

	/**
	 * The draft is loaded before applyMode, so the translate button state reflects the restored
	 * text. A ChatItem passed as data reopens the translate dialog from that item.
	 */
	@Override
	public void onRefresh(boolean forced, Object data) {
		loadDraft();
		applyMode();
		if (listener != null)
			listener.onAudioShown(inputView, recordButton, toggleButton);

		if (data != null && data instanceof ChatItem)
			showTranslateDialog((ChatItem) data);
	}

	/**
	 * Gets text from internal draft storage per contact and setup it into edit
	 * box
	 */
	private void loadDraft() {
		if (chat != null) {
			String userId = chat.getTag();
			if (!StringHelper.isEmpty(userId)) {
				String draft = chat.getProfile2().getSettings()
						.getDraft(userId);
				// An empty or missing draft leaves the text already in the box unchanged.
				// Otherwise smile tags matching SMILE_TAG_PATTERN become spans before the text is
				// set.
				if (!StringHelper.isEmpty(draft)) {
					SpannableStringBuilder spannable = new SpannableStringBuilder(
							draft);
					TextFormatter.applySpans(spannable,
							SmileSpanCreator.SMILE_TAG_PATTERN,
							new SmileSpanCreator());
					textInput.setText(spannable);
				}
			}
		}
	}

	/**
	 * Receives recording-state values, mode and panel notices, finished voice, translated and text
	 * messages, and height deltas of the text box.
	 */
	public interface ChatAudioInputListener {
		void onRecordingState(int state);

		void onTranslateOpened(View inputView, View btnTranslate);

		void onAudioShown(View inputView, View btnVoice, View btnSwitch);

		void onTranslated(ChatItem chatItem);

		void onAudioSent(FileMessage fileMessage);

		void onMessageSent(ChatMessage message);

		void onHeightChanged(int delta);
	}
}
