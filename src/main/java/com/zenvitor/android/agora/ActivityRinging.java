package com.zenvitor.android.agora;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvitor.android.agora.CallStateListener.CallState;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.media.AudioFocusWrapper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ProfileImageSource;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VoipErrorHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.intents.DialogIntent;
import com.zenvitor.android.intents.RingingIntent;
import com.zenvitor.android.media.AudioPlayer;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.servers.call.CallLauncher;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.activities.HPActivityBase;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.CallParams;
import com.zenvitor.travel.android.R;

import java.util.List;

/**
 * Full-screen call screen for a ringing call, incoming or outgoing. The finished flag records that
 * the call outcome has been handled. Most handlers return early once it is set, and initFacebook
 * reports a cancel only while it is still false.
 */
@SuppressWarnings("deprecation")
public class ActivityRinging
	extends HPActivityBase {
	private ProfileView peerUser;
	private ProfileDetails peerProfile;
	private String callSessionId;
	private int callerCode;
	private int callSource;
	private int callDirection;
	private boolean incoming;

	private CallLauncher callManager;
	private CallListener callListener;

	private ActivityRinging.CallMode callMode;
	private boolean finished;
	private RingtonePlayer ringtonePlayer;
	/**
	 * Time of the last back press in ms. A second press within 3000 ms of it ends the call.
	 */
	public long lastBackPressTime;
	
	private Handler finishHandler = new Handler();
	/**
	 * Finish is posted rather than called at once. The isFinishing check means a leftover post
	 * does nothing.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing())
				finish();
		}
	};

	private Handler ringHandler = new Handler();
	/**
	 * Moves an outgoing call to Ringing if no Ringing state arrived first.
	 * onCallStateChanged(Ringing) and initFacebook remove this pending post.
	 */
	private Runnable ringRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing())
				onCallStateChanged(CallState.Ringing);
		}
	};

	public RingtonePlayer getRingtonePlayer() {
		return ringtonePlayer;
	}

	private enum CallMode {
		VoipIncoming, VoipOutgoing
	}

	public void setCallListener(CallListener callListener) {
		this.callListener = callListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base class may already be finishing, so skip all setup then.
		if (isFinishing())
			return;

		finished = false;

		setContentView(R.layout.activity_ringing);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Lets the call screen show over the lock screen, wake the display and keep it lit while
		// ringing.
		params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		window.setAttributes(params);

		callManager = CallLauncher.getInstance(this);
		// This activity receives the launcher's call events until initFacebook clears the link.
		callManager.bindRinging(this);
		ringtonePlayer = new RingtonePlayer();

		RingingIntent ringingIntent = new RingingIntent(getIntent());

		peerUser = ringingIntent.getUser();
		callDirection = ringingIntent.getTalkType();
		callSessionId = ringingIntent.getGuid();
		callSource = ringingIntent.getLimit();
		callerCode = ringingIntent.getChatId();
		incoming = ringingIntent.isIncoming();
		ringtonePlayer.videoEnabled = ProfileHelper.hasProfileFlags(peerUser, 2);
		// Speaker is on for incoming calls and for direction 2
		ringtonePlayer.voiceStream = incoming || callDirection == 2;
		peerProfile = getAccountInfo();

		AudioFocusWrapper audio = ProgramHelper.getProgramController().getAudioFocus();
		audio.addListener(audioFocusListener);
		// Without audio focus or the peer's account details, no fragment is shown and initFacebook
		// tears the screen down at once, reporting a cancel.
		boolean isAudioAvailable = audio.requestFocus();
		if (!isAudioAvailable)
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.cant_acces_the_media_features), Toast.LENGTH_SHORT).show();
		if (peerProfile == null && isAudioAvailable)
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.problem_accured_while_starting_the_call), Toast.LENGTH_SHORT).show();
		if (peerProfile != null && isAudioAvailable) { // Normal case
			if (incoming) {
				showCallFragment(ActivityRinging.CallMode.VoipIncoming);
			} else {
				// Fallback: after 5000 ms an outgoing call is treated as ringing even if the
				// launcher never said so.
				scheduleRing(5000);
				showCallFragment(ActivityRinging.CallMode.VoipOutgoing);
			}
		} else {
			initFacebook();
		}
	}

	private void scheduleRing(int delay) {
		ringHandler.postDelayed(ringRunnable, delay);
	}

	private void redirectToSplashIfNeeded() {
		ringHandler.removeCallbacks(ringRunnable);
	}

	/**
	 * A fragment already registered under the mode's name is reused. Its player and listener are
	 * rebound every time, so it reports to this instance.
	 */
	private void showCallFragment(CallMode callMode) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment callFragment = fm.findFragmentByTag(callMode.toString());

		if (callFragment == null) {
			switch (callMode) {
				case VoipIncoming:
					callFragment = new FragmentVoipIncoming();
					break;
				case VoipOutgoing:
					callFragment = new FragmentVoipOutgoing();
					break;
			}
		}
		bindFragmentListener(callMode, callFragment);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_frame, callFragment, callMode.toString());
		transaction.show(callFragment);
		transaction.commit();

		// Listeners compare against callMode to ignore events from a fragment of the other mode.
		this.callMode = callMode;
		// Incoming calls ring at once. The outgoing tone waits for the Ringing state.
		ringtonePlayer.playStateRingtone();
	}

	private void bindFragmentListener(CallMode callMode, Fragment callFragment) {
		switch (callMode) {
			case VoipIncoming: {
				((FragmentVoipIncoming) callFragment).setCall(ringtonePlayer).setListener(new FragmentVoipIncoming.IncomingCallListener() {
					@Override
					public void onAcceptVoice() {
						// Ignore taps once the outcome is handled or the mode has changed.
						if (ActivityRinging.this.callMode != CallMode.VoipIncoming || finished)
							return;
						acceptCall(1);
					}

					@Override
					public void onAcceptVideo() {
						if (ActivityRinging.this.callMode != CallMode.VoipIncoming || finished)
							return;

						if (ringtonePlayer.videoEnabled) // opponent does not accept video calls
							Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.opponent_disabled_incoming_video_calls), Toast.LENGTH_SHORT).show();
						else
							acceptCall(2);
					}

					@Override
					public void onMenuItem(int errCode, String errMsg) {
						if (ActivityRinging.this.callMode != CallMode.VoipIncoming || finished)
							return;

						// Set before reporting, so initFacebook does not also report a cancel.
						finished = true;

						if (callListener != null) {
							callListener.onCallRejected(errCode, errMsg, callerCode, callSessionId);
						}

						callManager.startChatActivity(ActivityRinging.this, peerUser, "DECLINED WITH DEMO SERVER ERROR");
						initFacebook();
					}

					@Override
					public void onDiscard() {
						if (ActivityRinging.this.callMode != CallMode.VoipIncoming || finished)
							return;

						finished = true;

						if (callListener != null) {
							callListener.onCallCancelled(0, callSessionId, callerCode);
						}

						callManager.startChatActivity(ActivityRinging.this, peerUser, ProgramHelper.getString(R.string.canceled));
						initFacebook();
					}
				});
			}
				break;

			case VoipOutgoing: {
				((FragmentVoipOutgoing) callFragment).setCall(ringtonePlayer).setListener(new FragmentVoipOutgoing.OutgoingCallListener() {
					@Override
					public void onDiscard() {
						if (ActivityRinging.this.callMode != CallMode.VoipOutgoing || finished)
							return;

						finished = true;

						if (callListener != null) {
							callListener.onCallCancelled(0, callSessionId, callerCode);
						}

						callManager.startChatActivity(ActivityRinging.this, peerUser, ProgramHelper.getString(R.string.canceled));
						initFacebook();
					}
				});
			}
				break;
		}
	}

	/** Requests camera and microphone permissions, then accepts the call with the given type */
	private void acceptCall(final int requestedCallType) {
		ProgramHelper.getProgramController().getPermissionManager().requestPermission(this, EPermission.CAMERA, new IPermissionListener() {
			@Override
			public void onPermissionResult(EPermission permission, boolean granted, boolean neverAsk) {
				// A denied permission ends the chain without reporting anything, and the call
				// keeps ringing.
				if (permission != EPermission.CAMERA || !granted)
					return;

				ProgramHelper.getProgramController().getPermissionManager().requestPermission(ActivityRinging.this, EPermission.RECORD_AUDIO, new IPermissionListener() {
					@Override
					public void onPermissionResult(EPermission permission, boolean granted, boolean neverAsk) {
						if (permission != EPermission.RECORD_AUDIO || !granted)
							return;
						// Call accepted
						ringtonePlayer.releaseSound();
						// Setting finished stops further sounds and makes a later initFacebook
						// skip its cancel report.
						finished = true;
						if (callListener != null) {
							callListener.onCallAccepted(requestedCallType, callSessionId, callerCode);
						}
					} // end onPermissionResult
				});
			} // end onPermissionResult
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press only warns. Back is always consumed and never reaches the default
			// handler.
			if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
				initFacebook();
			} else {
				lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(this, ProgramHelper.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
			}
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	private void initFacebook() {
		// Teardown order: drop the pending Ringing post, stop sound, report a cancel if no outcome
		// was recorded, release audio focus and the launcher link, then finish after 200 ms.
		redirectToSplashIfNeeded();

		ringtonePlayer.releaseSound();
		if (!finished) {
			finished = true;

			if (callListener != null) {
				callListener.onCallCancelled(0, callSessionId, callerCode);
			}
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ProgramHelper.getProgramController().getAudioFocus().removeListener(audioFocusListener);
		ProgramHelper.getProgramController().getAudioFocus().abandonFocus();

		if (callManager != null)
			callManager.bindRinging(null);

		if (!isFinishing())
			scheduleFinish(200);

		// Nulled last, so the cancel report above still reaches the listener.
		callManager = null;
		callListener = null;
	}

	private final AudioFocusWrapper.IAudioFocusWrapperListener audioFocusListener = new AudioFocusWrapper.IAudioFocusWrapperListener() {

		@Override
		public void onFocusChanged(AudioFocusWrapper.EAudioFocus audioFocus) {
			// Any focus loss, brief or not, stops sound. Regaining focus restarts the state tone
			// unless the call is over. Other focus changes are ignored.
			if (audioFocus != AudioFocusWrapper.EAudioFocus.Loss && audioFocus != AudioFocusWrapper.EAudioFocus.LossTransient) {
				if (audioFocus == AudioFocusWrapper.EAudioFocus.Gain && !finished) {
					ringtonePlayer.playStateRingtone();
				}
			} else {
				ringtonePlayer.releaseSound();
			}
		}
	};

	/**
	 * May be called from any thread, so the work is posted to the UI thread. A Ringing state also
	 * cancels the 5000 ms fallback.
	 */
	public void onCallStateChanged(final CallState state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;
				if (state == CallState.Ringing)
					redirectToSplashIfNeeded();
				ringtonePlayer.setState(state);
				Fragment fragment = getServerClient();
				if (fragment instanceof CallStateListener)
					((CallStateListener) fragment).onStateChanged(state);
			}
		});
	}

	/**
	 * Fragment of the current mode, or null before any fragment was shown.
	 */
	private Fragment getServerClient() {
		if (callMode != null) {
			FragmentManager fm = getSupportFragmentManager();
			return fm.findFragmentByTag(callMode.toString());
		}
		return null;
	}

	/**
	 * Removing first keeps at most one finish pending.
	 */
	private void scheduleFinish(int timeMs) {
		finishHandler.removeCallbacks(finishRunnable);
		finishHandler.postDelayed(finishRunnable, timeMs);
	}

	public void declineCall(final int reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (finished)
					return;
				finished = true;
				// Sends both the reason code stored via setReason and the given reason.
				callManager.startTalking(ActivityRinging.this, peerUser, ringtonePlayer.reasonCode, reason, callSessionId, callerCode, incoming, callSource);
				initFacebook();
			}
		});
	}

	public void terminateCall(final int reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any direction other than 1 is passed on as 2.
				callManager.startTalking(ActivityRinging.this, peerUser, reason, callDirection != 1 ? 2 : 1, callSessionId, callerCode, incoming, callSource);
				initFacebook();
			}
		});
	}

	public void onCallResult(final int statusCode, final String statusText, final int status, final int limit, final MessageItem item, final ChatMessage chatMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set without checking, so a result always ends the screen.
				finished = true;
				// Only status 2 with limit 3 and a chat item shows a message. A muted item gets
				// the cancel text without the error dialog.
				if (status == 2 &&
					limit == 3 &&
					item != null) {
					if (!item.isMuted()) {
						openChatScreen(chatMessage);
						callManager.startChatActivity(ActivityRinging.this, peerUser, ProgramHelper.getString(R.string.error));
					} else {
						callManager.startChatActivity(ActivityRinging.this, peerUser, ProgramHelper.getString(R.string.call_canceled));
					}
				}
				initFacebook();
				ringtonePlayer.playDropTone();
			}
		});
	}

	private void openChatScreen(ChatMessage chatMessage) {
		if (chatMessage == null)
			return;

		CallParams callParams = chatMessage.getAttachment(false).getCallParams();

		String errorMessage;
		// Code 4 carries its own text. Other codes map through VoipErrorHelper, and an empty
		// result falls back to the generic error.
		if (callParams.getErrCode() == 4)
			errorMessage = callParams.getErrMsg();
		else
			errorMessage = VoipErrorHelper.getErrorMessage(callParams.getErrCode());

		if (TextUtils.isEmpty(errorMessage))
			errorMessage = VoipErrorHelper.getGenericError();
		DialogIntent dlg = new DialogIntent(this);
		dlg.setMessage(errorMessage);
		startActivity(dlg.getIntent());
	}

	public void onCallClosed(final boolean remote, final int status, final int reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (finished)
					return;
				finished = true;

				boolean dropTone = false;
				boolean busyTone = false;

				// With status 2, reason 1 on our own outgoing call shows no answer. Reason 2 shows
				// nothing. Any other reason shows a cancel with the drop tone. Status 3 shows the
				// busy text with the busy tone.
				if (status == 2) {
					if (reason == 1 && !incoming && !remote) {
						// missed call
						callManager.startChatActivity(ActivityRinging.this, peerUser, ProgramHelper.getString(R.string.no_answer));
					} else if (reason == 2) // nothing to report
						;
					else {
						callManager.startChatActivity(ActivityRinging.this, peerUser, ProgramHelper.getString(R.string.call_canceled));
						dropTone = true;
					}
				} else if (status == 3) {
					callManager.startChatActivity(ActivityRinging.this, peerUser, ProgramHelper.getString(R.string.busy_call));
					busyTone = true;
				}
				initFacebook();

				if (busyTone)
					ringtonePlayer.playBusyTone();
				else if (dropTone)
					ringtonePlayer.playDropTone();
			}
		});
	}

	@Override
	protected TimedAction createServerClient() {
		return new TimedGroup(getProfile(), new SessionTimer(getProfile()),
			new ProfileTimer(getProfile()));
	}

	/**
	 * Per-call sound and display state shared with the call fragments. Only one sound or vibration
	 * runs at a time, because playSound releases the previous one first.
	 */
	public class RingtonePlayer {
		public boolean videoEnabled;

		private Vibrator vibrator;
		private AudioPlayer player;

		private String currentSound;
		private boolean currentLoop;
		private final String outgoingSoundName = "outgoing_call.m4a";
		private final String incomingSoundName = "incoming_call.m4a";
		private final String busySoundName = "busy_call.m4a";
		private final String dropSoundName = "drop_call.m4a";

		private CallState state = CallState.Initializing;
		private int reasonCode;

		private boolean micEnabled = true;
		private boolean voiceStream = true;
		private boolean active = true;

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean value) {
			this.active = value;
		}

		/**
		 * Incoming calls ring from the start. Outgoing calls stay silent until the Ringing state.
		 */
		private void playStateRingtone() {
			if (incoming)
				playSound(incomingSoundName, true);
			else {
				if (state == CallState.Ringing) {
					playSound(outgoingSoundName, true);
				}
			}
		}

		private void playBusyTone() {
			playSound(busySoundName, false);
		}

		public void playDropTone() {
			playSound(dropSoundName, false);
		}

		private void playSound(String soundname, boolean loop) {
			// No sound after the outcome is handled. A null name from toggleSpeaker with nothing
			// playing is ignored.
			if (finished || TextUtils.isEmpty(soundname))
				return;
			releaseSound();

			// check ringermode
			My.Device.ERingerMode rm = My.Device.getRingerMode(ProgramHelper.getContext());
			// For an incoming call, a silent or vibrate ringer never plays audio, and vibrate mode
			// vibrates instead. Repeat index 0 loops the ring pattern, while -1 plays it once.
			// Outgoing calls always play audio.
			if (incoming && rm != My.Device.ERingerMode.Normal) {
				if (rm == My.Device.ERingerMode.Vibrate) {
					try {
						vibrator = (Vibrator) ProgramHelper.getContext().getSystemService(Context.VIBRATOR_SERVICE);

						// DELAY - ON - OFF - ON - OFF - ON - OFF
						if (soundname.compareTo(incomingSoundName) == 0)
							vibrator.vibrate(new long[] {0,
								200, 300,
								200, 300,
								200, 1000}, 0);
						else
							vibrator.vibrate(new long[] {0,
								200, 300,
								200, 300,
								200, 1000}, -1);

					} catch (Exception ex) {
						AppLogger.logUntaggedError(ex);
					}
				}
				return;
			}
			// outgoing call, or ringer mode is normal

			this.currentSound = soundname;
			// Kept so toggleSpeaker can restart the same sound on the other stream.
			this.currentLoop = loop;

			try {
				player = new AudioPlayer();
				// Speaker on uses the music stream. Off uses the voice-call stream.
				if (isSpeakerEnabled())
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				else
					player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				player.load(soundname, false);
				player.setLoop(loop);
				player.startPlayback();
			} catch (Exception ex) {
				AppLogger.logUntaggedError(ex);
			}
		}

		private void releaseSound() {
			if (player != null) {
				try {
					player.clearPlayback();
				} catch (Exception ex) {
					AppLogger.logUntaggedError(ex);
				}
				player = null;
			}
			if (vibrator != null) {
				try {
					vibrator.cancel();
				} catch (Exception ex) {
					AppLogger.logUntaggedError(ex);
				}
				vibrator = null;
			}
			// Cleared so a later toggleSpeaker does not restart a released sound.
			currentSound = null;
		}

		public int getDirection() {
			return callDirection;
		}

		public CharSequence getStatusText() {
			if (state == CallState.Ringing)
				return ProgramHelper.getString(R.string.ringing);
			else
				return ProgramHelper.getString(R.string.initializing);
		}

		public String getDisplayName() {
			return AliasEntry.resolveAlias(peerUser, getProfile());
		}

		private void loadImage(String imageUrl, FileImageListener fileImageListener) {
			try {
				getProfile().getFiles().getImageSource().loadImage(imageUrl, fileImageListener);
			} catch (Exception ex) {
				AppLogger.logUntaggedError(ex);
				// On failure the listener still gets onStart.
				if (fileImageListener != null)
					fileImageListener.onStart();
			}
		}

		public void loadPeerImage(FileImageListener fileImageListener) {
			if (peerProfile != null) {
				// Account type 2 always gets the default image.
				if (peerProfile.getAccountType() == 2) {
					getProfile().getFiles().getImageSource().loadImage("/staticcontent/default_user.jpg", fileImageListener);
				} else {
					loadImage(peerProfile.getAvatarUrl(), fileImageListener);
					String avatarUrl = peerProfile.getAvatarUrl();

					ProfileImageSource img = null;
					if (!TextUtils.isEmpty(avatarUrl)) {
						img = new ProfileImageSource(getProfile(), new ImageInfo(avatarUrl, 0, 0, 0));
					} else {
						List<ImageInfo> images = peerProfile.getImages();
						// With no avatar URL, the first profile image is used. An empty list loads
						// nothing more.
						if (images.size() > 0) {
							img = new ProfileImageSource(getProfile(), images.get(0));
						}
					}
					if (img != null) {
						img.setImageListener(fileImageListener);
					}
				}
			} else {
				if (fileImageListener != null)
					fileImageListener.onStart();
			}
		}

		public ProfileView getPeerUser() {
			return peerUser;
		}

		public void loadPeerAvatar(FileImageListener fileImageListener) {
			if (peerUser.getAccountType() == 2)
				getProfile().getFiles().getImageSource().loadAvatar("/staticcontent/default_user.jpg", fileImageListener);
			else
				loadImage(peerUser.getAvatarUrl(), fileImageListener);
		}

		public void toggleMic() {
			micEnabled = !micEnabled;
		}

		public void toggleSpeaker() {
			voiceStream = !voiceStream;
			// Restarts the current sound so the new stream takes effect. Does nothing when no
			// sound is active.
			playSound(currentSound, currentLoop);
		}

		public boolean isMicEnabled() {
			return this.micEnabled;
		}

		public boolean isSpeakerEnabled() {
			return this.voiceStream;
		}

		public void setReason(int reason) {
			reasonCode = reason;
		}

		public void setState(CallState state) {
			// A repeated state is ignored, so the tone is not restarted.
			if (this.state != state) {
				this.state = state;
				playStateRingtone();
			}
		}
	}

	/**
	 * Argument order differs: onCallRejected takes chatId before guid, the others take guid before
	 * chatId.
	 */
	public interface CallListener {
		void onCallAccepted(int callType, String guid, int chatId);

		void onCallRejected(int errCode, String errMsg, int chatId, String guid);

		void onCallCancelled(int missedCall, String guid, int chatId);
	}
}
