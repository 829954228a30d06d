/*
 * Runs a press-and-hold voice recording button alongside a back button. A touch-down asks for the
 * audio recording permission. Once it is granted, the panel marks itself as recording and sends
 * commands to a lazily built VoiceInputController. Move, release and cancel events become
 * HudInputVoiceArgs commands, chosen by whether the finger is still within the button plus a slop
 * margin. Sent recordings reach the VoiceInputListener as a FileMessage, and timer values are
 * forwarded as onTick. getView must be called first, because the touch and recorder callbacks use
 * the buttons it looks up.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.HudInputVoiceArgs;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.media.IMediaContext;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.DelayedValueSetter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.controller.ValueProvider;
import com.zenvitor.travel.android.R;

public class VoiceInputPanel implements View.OnClickListener,
		View.OnTouchListener {

	private final Context context;
	private final ProfileProvider profileProvider;
	private final HudRootView rootView;
	private final IKeyboardHolder keyboardHolder;
	private View view;
	private TextView recordButton;
	private View backButton;
	private final IMediaContext mediaContext;
	private final boolean enabled;
	private final ValueProvider durationLimit;

	private VoiceInputListener listener;

	private VoiceInputController voiceRecorder;
	private float touchSlop;

	/**
	 * recording matches the red or gray button style. permissionGranted is reset on each
	 * touch-down and set only by the permission callback. Move, release and cancel are ignored
	 * unless both flags are true.
	 */
	private boolean recording;
	private boolean permissionGranted;

	/**
	 * Forwards each value from the DelayedValueSetter to listener.onTick. The panel submits 2 on
	 * record start, move and cancel, and 0 on a voice tap or a reset.
	 */
	private final DelayedValueSetter timer = new DelayedValueSetter(new DelayedValueSetter.ValueListener() {
		@Override
		public void onValueChanged(int value) {
			if (listener != null)
				listener.onTick(value);
		}
	}, 1000);

	public VoiceInputPanel(Context context,
                                 IMediaContext mediaContext, ProfileProvider profileProvider,
                                 HudRootView rootView, IKeyboardHolder keyboardHolder,
                                 boolean isEnabled, ValueProvider durationLimit) {
		this.context = context;
		this.profileProvider = profileProvider;
		this.rootView = rootView;
		this.keyboardHolder = keyboardHolder;
		this.mediaContext = mediaContext;
		this.enabled = isEnabled;
		this.durationLimit = durationLimit;
	}
	
	private VoiceInputController getVoiceRecorder() {
		// The recorder is built once, on first use, so the profile and its media cache path are
		// read at that moment.
		if (voiceRecorder == null) {
			// The duration limit is multiplied by 1000 before it is passed on, so a provider value
			// of 60 becomes 60000.
			voiceRecorder = new VoiceInputController(profileProvider.getProfile(), rootView, 
					context, new VoiceInputController.VoiceInputListener() {
						@Override
						public void onVoiceSent(String localPath, int duration, String title, String description) {
							// A release with signal or a timeout disabled both buttons; they are
							// enabled again here, in onVoiceDiscarded and in onVoiceTapped.
							recordButton.setEnabled(true);
							backButton.setEnabled(true);
							if (listener != null) {
								FileMessage message =  new FileMessage("-1000", localPath, duration).setTitle(title).setDescription(description);
								listener.onSent(message);
							}
						}

						@Override
						public void onVoiceDiscarded() {
							recordButton.setEnabled(true);
							backButton.setEnabled(true);
						}

						@Override
						public void onVoiceTapped() {
							timer.submit(0);
							setRecordingState(false);
							recordButton.setEnabled(true);
							backButton.setEnabled(true);
						}

						@Override
						public void onTimeout() {
							// Reaching the limit during a hold ends the hold and sends the same
							// sampleRate 2 command as a release with signal, and both buttons are
							// disabled.
							if (recording) {
								setRecordingState(false);
								getVoiceRecorder().cancelRecording();
								HudInputVoiceArgs voiceArgs = new HudInputVoiceArgs();
								voiceArgs.sampleRate = 2;
								recordButton.setEnabled(false);
								backButton.setEnabled(false);
								getVoiceRecorder().handleInput(voiceArgs);
							}
						}

					}, profileProvider.getProfile().getMediaCache().getPath(), true, mediaContext, enabled, keyboardHolder, 0)
						.setMaxDuration(durationLimit.getValue() * 1000);
		}
		return voiceRecorder;
	}
	
	public void setListener(VoiceInputListener listener) {
		this.listener = listener;
	}
	
	
	private float getTouchSlop() {
		// The slop is computed once as a tenth of the screen width, for example 108 px on a 1080
		// px wide screen. Zero means it has not been computed yet.
		if (touchSlop == 0)
			touchSlop = My.Device.getScreenWidth() * 0.1f; 
		return touchSlop;
	}

	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.control_inputaudio, null);
			bindViews();
			setupListeners();
			// Applies the idle colors, so the button starts in the not-recording style.
			setRecordingState(false);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			if (listener != null)
				listener.onBack();
		}
	}
	
	private void bindViews() {
		this.recordButton = (TextView) getView().findViewById(
				R.id.btnRecordAudio);
		this.backButton = getView().findViewById(R.id.btnBack);
	}

	private void setupListeners() {
		this.backButton.setOnClickListener(this);
		this.recordButton.setOnTouchListener(this);
	}
	
	 private void closeKeyboard() {
		 keyboardHolder.hide();
	 }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the record button goes to handleTouch, which always returns true, so the whole
		// gesture is consumed and move and up events keep arriving.
		if (v.getId() == recordButton.getId())
			return handleTouch(v, event);
		return false;
	}

	private boolean handleTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		
		// tap down
		case MotionEvent.ACTION_DOWN: {
			// Cleared before asking, so a grant from an earlier press cannot carry over.
			permissionGranted = false;
			if (listener != null && listener.canStartRecording()) {
				EPermission permissionAudio = EPermission.RECORD_AUDIO;
				ProgramHelper.getProgramController().getPermissionManager()
						.requestPermission(
								ProgramHelper.getProgramController().getActivity(),
								permissionAudio, new IPermissionListener() {
									@Override
									public void onPermissionResult(EPermission ep, boolean x, boolean xx) {
										// Recording starts only for RECORD_AUDIO with the first
										// flag true and the second false, and only when the
										// recorder reports isShortRecording. Any other result
										// leaves the panel idle.
										if (ep == EPermission.RECORD_AUDIO
												&& x == true && xx == false) {
											permissionGranted = true;
											if (getVoiceRecorder()
													.isShortRecording()) {
												timer.submit(2);
												setRecordingState(true);
												HudInputVoiceArgs voiceArgs = new HudInputVoiceArgs();
												voiceArgs.sampleRate = 0;
												getVoiceRecorder().handleInput(
														voiceArgs);
											}
										}
									}
								});
			}
		}
			break;

		// tap up
		case MotionEvent.ACTION_UP:
			if (recording && permissionGranted) {
				setRecordingState(false);
				getVoiceRecorder().cancelRecording();
				HudInputVoiceArgs voiceArgs = new HudInputVoiceArgs();

				// The hit area is the button grown by the slop on every side. With a 200x100
				// button and a 108 px slop, a release at x = -50 counts as inside and one at x =
				// 310 as outside.
				if (event.getX() >= 0 - getTouchSlop()
						&& event.getY() >= 0 - getTouchSlop()
						&& event.getX() <= v.getWidth() + getTouchSlop()
						&& event.getY() <= v.getHeight() + getTouchSlop()) {

					// Inside the area, a recording with signal sends sampleRate 2 and disables
					// both buttons. Without signal, sampleRate 1 is sent, with a short-sound toast
					// if anything was recorded. Outside the area, sampleRate 1 is always sent.
					if (getVoiceRecorder().hasSignal()) {
						voiceArgs.sampleRate = 2;
						backButton.setEnabled(false);
						recordButton.setEnabled(false);
					} else {
						if (getVoiceRecorder().isRecorded())
							Toast.makeText(
									context,
									ProgramHelper
											.getString(R.string.very_short_sound),
									Toast.LENGTH_SHORT).show();
						voiceArgs.sampleRate = 1;
					}
					
					getVoiceRecorder().handleInput(voiceArgs);
					return true;
				} else {
					voiceArgs.sampleRate = 1;
					getVoiceRecorder().handleInput(voiceArgs);
				}
			}

			break;

		// tap move
		case MotionEvent.ACTION_MOVE:
			if (recording && permissionGranted) {
				timer.submit(2);
				HudInputVoiceArgs voiceArgs = new HudInputVoiceArgs();
				// taped in the view
				if (event.getX() >= 0 - getTouchSlop()
						&& event.getY() >= 0 - getTouchSlop()
						&& event.getX() <= v.getWidth() + getTouchSlop()
						&& event.getY() <= v.getHeight() + getTouchSlop()) {
					// During a move, sampleRate stays 3 and channels reports the position: 0
					// inside the slop area, 1 outside.
					voiceArgs.sampleRate = 3;
					voiceArgs.channels = 0;
					getVoiceRecorder().handleInput(voiceArgs);
				} else {
					voiceArgs.sampleRate = 3;
					voiceArgs.channels = 1;
					getVoiceRecorder().handleInput(voiceArgs);
				}
			}
			break;

		// tap cancel
		case MotionEvent.ACTION_CANCEL: {
			// Cancel restores the idle style and sends sampleRate 1, the same command as a release
			// outside the area.
			if (recording && permissionGranted) {
				timer.submit(2);
				setRecordingState(false);
				HudInputVoiceArgs voiceArgs = new HudInputVoiceArgs();
				voiceArgs.sampleRate = 1;
				getVoiceRecorder().handleInput(voiceArgs);
			}
		}
			break;
		}

		return true;
	}

	private void setRecordingState(boolean isRecording) {
		this.recording = isRecording;

		// Update record button view
		if (isRecording) {
			recordButton
					.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
			recordButton
					.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_red);
		} else {
			recordButton
					.setTextColor(ProgramHelper
							.getColor(R.color.lrp_black1));
			recordButton
					.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_gray1);
		}
	}

	// Public

	public void cancel() {
		stopRecordingIfActive();
	}
	

	public void hideKeyboard(){
		closeKeyboard();
	}
		
	/**
	 * Acts only when the recorder exists and its HUD is visible. It then resets the recorder,
	 * submits 0 to the timer and restores the idle button state. It returns whether that happened;
	 * cancel ignores the result.
	 */
	private boolean stopRecordingIfActive() {
		boolean recordingCanceled = true;
		if (voiceRecorder != null && voiceRecorder.isHudVisible()){
			voiceRecorder.reset();
			timer.submit(0);
			setRecordingState(false);
			recordButton.setEnabled(true);
			backButton.setEnabled(true);
		}
		else{
			recordingCanceled = false;
		}
		return recordingCanceled;
	}

	public interface VoiceInputListener {
		void onSent(FileMessage file);
		void onBack();
		void onTick(int value);
		boolean canStartRecording();
	}

	public interface ProfileProvider{
		ProfileContext getProfile();
	}

	
}
