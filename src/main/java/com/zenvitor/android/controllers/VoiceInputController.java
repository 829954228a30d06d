/*
 * Drives a voice message HUD inside a HudRootView. It shows a record view while recording, then a
 * play view from which the clip is sent or discarded, and reports outcomes to VoiceInputListener.
 * handleInput dispatches on args.sampleRate as a command code: 0 starts recording, 3 and 4 update
 * the record view, 2 stops and switches to playback, 1 cancels and hides, and 5 only hides. The
 * inflated layout, both views and the ActionRecordVoice are created lazily and reused. The view
 * getters need showInRoot to have run, since they read rootView and inputRoot. A Handler fires
 * hideTask after maxDuration, and every stop path cancels it.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.HudInputVoiceArgs;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.media.ActionRecordVoice;
import com.zenvitor.android.common.media.IAmplitudeListener;
import com.zenvitor.android.common.media.IMediaContext;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.IdGenerator;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.custom.ControlHudVoicePlay;
import com.zenvitor.android.ui.custom.ControlHudVoiceRecord;
import com.zenvitor.travel.android.R;

import java.io.File;

public class VoiceInputController implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Reports four outcomes: a send with the recorded file path, duration and optional text and
	 * comment; a discard from the play view; a tap on the HUD backdrop; and the recording time
	 * limit running out.
	 */
	public interface VoiceInputListener {
		void onVoiceSent(String audioPath, int nDuration, String text, String comment);
		void onVoiceDiscarded();
		void onVoiceTapped();
		void onTimeout();
	}

	private final Context context;
	private final HudRootView hudRoot;
	private ProfileContext profile;
	private final IMediaContext mediaContext;
	private final IKeyboardHolder keyboardHolder;
	private VoiceInputListener listener;
	private boolean centered;
	private final boolean hasHeader;
	private final boolean showAudioIndent;
	private final File outputFile;
	private ControlHudVoiceRecord recordView;
	private ControlHudVoicePlay playView;
	private ActionRecordVoice recorder;
	private View rootView, inputRoot;
	private String ownerId;
	/**
	 * Selects the naming scheme in createFileName. A value of 1 builds a chat key from ownerId and
	 * the profile id; any other value builds a user key from the profile id. It stays 0 unless the
	 * second constructor or setPathMode sets it.
	 */
	private int pathMode; 
	/**
	 * True from the moment showRecordView reveals the HUD until hideHud has removed its views; for
	 * an animated hide, that is only after the animation ends.
	 */
	private boolean hudVisible = false;
	/**
	 * Set only by the recorder's timeout callback while still recording, and cleared when a new
	 * recording starts.
	 */
	private boolean recorded = false;
	/**
	 * Wall-clock time at which the recorder first reported it was recording.
	 */
	private long recordStartTime;
	private final boolean showInputText;
	private int maxDuration;
	/**
	 * Created in a field initializer, so it posts to the looper of the thread that constructs this
	 * controller.
	 */
	private Handler handler = new Handler();
	
	public VoiceInputController(
			ProfileContext profile, 
			HudRootView hudRoot, 
			Context context,
			VoiceInputListener listener,
			File outputFile, 
			boolean bCentered, 			
			boolean bHasHeader,
			boolean bShowAudioIndent,
			IMediaContext mediaContext,
			boolean showInputText,
			IKeyboardHolder keyboardHolder) {
		
		this.context = context;
		this.hudRoot = hudRoot;
		this.profile = profile;
		this.listener = listener;
		this.outputFile = outputFile;
		this.mediaContext = mediaContext;
		this.centered = bCentered;
		this.hasHeader = bHasHeader;
		this.showAudioIndent = bShowAudioIndent;
		this.showInputText = showInputText;
		this.keyboardHolder = keyboardHolder;		
		// The default recording limit is 120 * 1000 = 120000 ms, two minutes; setMaxDuration
		// overrides it.
		this.maxDuration = 120*1000;
	}

	public VoiceInputController(
			ProfileContext profile, 
			HudRootView hudRoot, 
			Context context,
			VoiceInputListener listener,
			File outputFile, 
			boolean bCentered, 
			IMediaContext mediaContext,
			boolean showInputText,
			IKeyboardHolder keyboardHolder, 
			int nPathMode) {

		// This variant fixes hasHeader to false and showAudioIndent to true, then sets the path
		// mode.
		this(profile, hudRoot, context, listener, outputFile, bCentered, false, true, mediaContext, showInputText, keyboardHolder);
		pathMode = nPathMode;
	}
	
	/**
	 * Only timeouts scheduled after this call use the new value; returns this so calls can be
	 * chained.
	 */
	public VoiceInputController setMaxDuration(int ms) {
		this.maxDuration = ms;
		return this;
	}
	
	public boolean isRecorded() {
		return recorded;
	}
	
	private void showInRoot(Context context) {
		// Clears whatever hudRoot held and makes it consume touches on itself until showPlayView
		// swaps the listeners.
		hudRoot.removeAllViews();
		hudRoot.setOnTouchListener(this);
		hudRoot.setOnClickListener(null);
		
		// The layout is inflated once and re-added on each show, so the cached record and play
		// views stay valid across recordings.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.control_chat_recordvoiceroot, null);
			inputRoot = rootView.findViewById(R.id.pnlInputRoot);
			inputRoot.setFocusable(true);
			inputRoot.setClickable(true);
			inputRoot.setFocusableInTouchMode(true);
			
		}
		// Both panes start hidden; showRecordView or showPlayView reveals one of them.
		getRecordView().setVisibility(View.INVISIBLE);
		getPlayView().setVisibility(View.INVISIBLE);

		int nAudioMessageIndent = 0;
		if (showAudioIndent)
			nAudioMessageIndent = this.context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.chat_input_audio_hud_indent);
		final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Every side gets the audio indent, which is 0 without showAudioIndent. The top margin
		// also adds the fragment header height when there is no header and the HUD is not
		// centered.
		layout.setMargins(
				nAudioMessageIndent, 
				!hasHeader && !centered ? this.context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.fragment_header_height) + nAudioMessageIndent : nAudioMessageIndent, 
						nAudioMessageIndent, 
						nAudioMessageIndent
				);

		// A centered HUD sits in the middle of hudRoot; otherwise it is pinned to the top edge.
		layout.addRule(centered ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		hudRoot.addView(rootView, layout);
	}
	
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public ControlHudVoiceRecord getRecordView() {
		if (recordView == null) {
			recordView = (ControlHudVoiceRecord) rootView.findViewById(R.id.rootVoiceRecord);
		}
		return recordView;
	}

	public ControlHudVoicePlay getPlayView() {
		if (playView == null) {
			playView = (ControlHudVoicePlay) rootView.findViewById(R.id.rootVoicePlay);
			// The settings and the listener are applied only when the view is first looked up.
			playView.setShowInputText(showInputText);
			playView.setKeyboardHolder(keyboardHolder);
			playView.setListener(new ControlHudVoicePlay.VoicePlayListener() {
				@Override
				public void onPlay() {
					getRecorder().play();
				}
				
				@Override
				public void onStop() {
					getRecorder().stopPlayback();
				}
				
				@Override
				public void onSend(String text, String comment) {
					// Playback stops and the HUD hides before the listener is told, and it
					// receives the finished recording's path and duration.
					getRecorder().stopPlayback();
					hideHud();
					if (listener != null)
						listener.onVoiceSent(getRecorder().getPath(), getRecorder().getDuration(), text, comment);
				}
				
				@Override
				public void onCancel() {
					getRecorder().stopPlayback();
					hideHud();
					if (listener != null)
						listener.onVoiceDiscarded();
				}
				
				@Override
				public void onTextInputOpened() {
					expandToText();
				}
				
				@Override
				public void onCommentInputOpened() {
					expandToComment();
				}
				
			});
		}
		return playView;
	}

	public ActionRecordVoice getRecorder() {
		if (recorder == null) {
			recorder = new ActionRecordVoice(
					new IAmplitudeListener() {			
						@Override
						public void onAmplitude(int bitDepth, int bufferSize) {
							HudInputVoiceArgs args = new HudInputVoiceArgs();
							// Tagged with command code 4, the status branch of handleInput, so
							// amplitude updates reach the record view the same way.
							args.sampleRate = 4;
							args.bitDepth = bitDepth;
							args.bufferSize = bufferSize;
							getRecordView().updateState(args);
						}
					}, 
					new ActionRecordVoice.IActionRecordVoiceListener() {			
						@Override
						public void onDurationKnown(int duration) {
							getPlayView().startPulse();
						}

						@Override
						public void onFinished(int durationMs) {
							getPlayView().stopPlaying();
						}

						@Override
						public void onTimeout() {
							// Only a timeout that arrives while still recording marks the clip as
							// recorded and switches the record view to its status state.
							if(getRecorder().isRecording()) {
								recorded = true;
								getRecordView().resetProgress();
								getRecordView().showStatusState();							
							}
						}
					},
					mediaContext,
					new ActionRecordVoice.IRecordVoicePaths() {						
						@Override
						public File getDirectory() throws Exception {
							return outputFile;
						}

						@Override
						public String createFileName(String extension) {
							String fileName;
							// The name is a generated key plus the given extension. Case 1 uses
							// ownerId, so setOwnerId must be called before recording in that mode.
							switch (pathMode) {
								case 1:
									fileName = IdGenerator.instance.makeChatKey(ownerId, profile.getId(), 2) + "." + extension;
									break;
								default:
									fileName = IdGenerator.instance.makeUserKey(profile.getId(), 2) + "." + extension;
									break;
							}
							return fileName;
						}});
		}
		return recorder;
	}

	public boolean hasSignal() {
		// Counts as having a signal once the recorder's duration reaches 100.
		return getRecorder().getDuration() >= 100;
	}

	public boolean isShortRecording() {
		return getRecorder().getDuration() < 100 || System.currentTimeMillis() - recordStartTime > 100;
	}

	public void cancelRecording() {
		// Cancels the pending time limit so hideTask does not fire for a recording that has
		// already ended.
		scheduleTimeout(false);
		getRecorder().cancel();
	}

	public void handleInput(HudInputVoiceArgs args) {
		if (args.sampleRate == 0) {
			// A start command is ignored while the HUD holds views or is visible, so a second
			// press cannot restart a recording in progress.
			if (hudRoot.getChildCount() != 0 || hudRoot.getVisibility() == View.VISIBLE)
				return;
			recorded = false;		
			showInRoot(hudRoot.getContext());

			try {
				// start may throw; the catch hides the HUD so it does not stay up without a
				// recording.
				getRecorder().start();
				
				scheduleTimeout(true);
				
				// вибрируем устройство при начале записи голосового сообщения
				((Vibrator) ProgramHelper.getContext().getSystemService(Context.VIBRATOR_SERVICE)).
				vibrate(100L);
				
				// The record view is shown only if start actually left the recorder recording.
				if (getRecorder().isRecording()) {
					recordStartTime = System.currentTimeMillis();

					// Установка состояния окна ожидания записи голосового сообщения
					rootView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Checked again when the posted task runs, because a cancel command
							// may arrive first, and the record view must not reappear then.
							if (getRecorder().isRecording()) {
								getRecordView().showDelayState();
								showRecordView();
							}
						}
					}, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				hideHud();
			}

		} else if (args.sampleRate == 3) {
			// Обновление позиции записи голосового сообщения
			getRecordView().updateState(args);
		} else if(args.sampleRate==4){
			// Обновление статуса записи голосового сообщения
			getRecordView().updateState(args);
		} else if (args.sampleRate == 2) {
			// Unlike command 1, this stop leads to the play view instead of closing the HUD.
			scheduleTimeout(false);
			
			// отменяем запись голосового сообщения
			getRecorder().cancel();
			hideRecordView();
			showPlayView();
			
		} else if (args.sampleRate == 1) {
			scheduleTimeout(false);
			
			// отменяем запись и скрываем окно
			getRecorder().cancel();
			hideHud();		
			
		} else if (args.sampleRate == 5) {		
			// Hides the HUD without touching the recorder or the timeout.
			hideHud();
		}
	}

	private void hideHud() {
		toggleKeyboard(false);

		// When the HUD is visible, its views are removed and visibility cleared only after the
		// animation's finish listener fires, posted to hudRoot's queue. When it is not visible,
		// they are dropped at once.
		if (hudRoot.getVisibility() == View.VISIBLE) {
			AnimatorSet animSet = AnimationHelper.c(hudRoot, new AnimationHelper.IAnimationListener() {
				@Override
				public void onAnimationFinished() {
					hudRoot.post(new Runnable() {
						@Override
						public void run() {
							hudRoot.removeAllViews();
							hudRoot.setVisibility(View.GONE);
							hudVisible = false;
						}
					});			
				}
			});
			animSet.setDuration(100);
			animSet.start();
		}
		else {
			hudRoot.removeAllViews();
			hudRoot.setVisibility(View.GONE);
			hudVisible = false;
		}

		// Both listeners are detached immediately in both branches, even while a hide animation is
		// still running.
		hudRoot.setOnTouchListener(null);
		hudRoot.setOnClickListener(null);
	}
	
	public boolean isHudVisible() {
		return hudVisible;
	}

	/** 
	 * Отображаем окно для записи голосового сообщения.
	 */
	private void showRecordView() {
		// Restores the record-state height, undoing any expansion left from an earlier playback.
		resetInputHeight();
		
		// If the HUD is already visible, only a visible play view is swapped for the record view;
		// a visible HUD without the play view is left as is.
		if (hudRoot.getVisibility() == View.VISIBLE) {
			if (getPlayView().getVisibility() == View.VISIBLE) {
				hidePlayView();
				showRecordFadeIn();
			}
		} else {
			getRecordView().setAlpha(1f);
			getRecordView().setVisibility(View.VISIBLE);
			getPlayView().setVisibility(View.INVISIBLE);

			// The backdrop is transparent; while recording, touches on hudRoot itself are consumed
			// by onTouch.
			hudRoot.setBackgroundColor(ProgramHelper.getColorCompat(android.R.color.transparent));
			hudRoot.setVisibility(View.VISIBLE);
			hudVisible = true;
			hudRoot.setOnTouchListener(this);
			hudRoot.setOnClickListener(null);

			AnimatorSet animSet;
			animSet = AnimationHelper.d(hudRoot, null);
			animSet.setDuration(100);			
			animSet.start();
		}
	}

	/**
	 * Отображает экран записи голосового сообщения с анимацией
	 */
	private void showRecordFadeIn() {
		getRecordView().setAlpha(1f);
		getRecordView().setVisibility(View.VISIBLE);
		AnimatorSet animSet2;
		animSet2 = AnimationHelper.d(getRecordView(), null);
		animSet2.setDuration(100);
		animSet2.start();
	}
	
	/** 
	 * Анимация хеддера до вьюхи с кнопками отправки и ввода текста.
	 */
	private void expandToText() {
		// First sets the height to the play view's simple height. After 100 ms it animates over
		// 100 ms to the height with the text field, while the keyboard is requested right away.
		final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) inputRoot.getLayoutParams();
		
		p.height = getPlayView().getSimpleHeight();
		inputRoot.requestLayout();
		
		inputRoot.postDelayed(new Runnable() {
			@Override
			public void run() {
				ValueAnimator va = ValueAnimator.ofInt(p.height, getPlayView().getHeightWithText());
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						p.height = (Integer) animation.getAnimatedValue();
						inputRoot.requestLayout();
					}
				}); 
				va.setDuration(100);
				va.start();							
			}
		}, 100);

		toggleKeyboard(true);		
	}
	
	/** 
	 * Анимация хеддера до вьюхи с кнопками отправки и ввода комментариев.
	 */
	private void expandToComment() {
		final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) inputRoot.getLayoutParams();
		
		// Same two-step growth as expandToText, but from the text height to the comment height.
		p.height = getPlayView().getHeightWithText();
		inputRoot.requestLayout();
		
		inputRoot.postDelayed(new Runnable() {
			@Override
			public void run() {
				ValueAnimator va = ValueAnimator.ofInt(p.height, getPlayView().getHeightWithComment());
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						p.height = (Integer) animation.getAnimatedValue();
						inputRoot.requestLayout();
					}
				}); 
				va.setDuration(100);
				va.start();
			}
		}, 100);
		
		toggleKeyboard(true);
	}

	private void toggleKeyboard(boolean showKeyboard) {
		// Without a keyboard holder, show and hide requests are ignored.
		if (keyboardHolder != null)
			if (showKeyboard)
				keyboardHolder.show();
			else
				keyboardHolder.hide();
	}
	
	/** 
	 * Показываем окно прослушивания голосового сообщения.
	 */
	private void showPlayView() {
		// During playback touches are no longer consumed, and a tap on hudRoot itself goes to
		// onClick, which resets and reports onVoiceTapped.
		hudRoot.setOnTouchListener(null);
		hudRoot.setOnClickListener(this);

		getPlayView().reset();
		getPlayView().setAlpha(1f);
		getPlayView().setVisibility(View.VISIBLE);
		
		AnimatorSet animSet;
		animSet = AnimationHelper.d(getPlayView(), null);
		animSet.setDuration(100);		
		animSet.start();
		
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputRoot.getLayoutParams();
		// Starts from the record-state height, then after 150 ms animates over 300 ms to the play
		// view's simple height.
		params.height = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.input_audio_height_record);
		inputRoot.requestLayout();	
		
		inputRoot.postDelayed(new Runnable() {
			@Override
			public void run() {
				ValueAnimator va = ValueAnimator.ofInt(params.height, getPlayView().getSimpleHeight());
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						params.height = (Integer) animation.getAnimatedValue();
						inputRoot.requestLayout();
					}
				}); 
				va.setDuration(300);
				va.start();
			}
		}, 150);
	}
	
	/** 
	 * Скрываем окно записи голосового сообщения.
	 */
	private void hideRecordView() {
		AnimatorSet animSet = AnimationHelper.c(getRecordView(), new AnimationHelper.IAnimationListener() {
			@Override
			public void onAnimationFinished() {
				getRecordView().post(new Runnable() {
					@Override
					public void run() {
						// The view becomes INVISIBLE only after the animation's finish listener
						// fires, posted to the view's own queue.
						getRecordView().setVisibility(View.INVISIBLE);
					}
				});				
			}
		});
		animSet.setDuration(100);
		animSet.start();
	}
	
	private void hidePlayView() {
		AnimatorSet animSetPlay = AnimationHelper.c(getPlayView(), new AnimationHelper.IAnimationListener() {
			@Override
			public void onAnimationFinished() {
				getPlayView().post(new Runnable() {
					@Override
					public void run() {
						getPlayView().setVisibility(View.INVISIBLE);						
					}
				});
			}
		});
		animSetPlay.setDuration(100);
		animSetPlay.start();					
	}
	
	public void reset() {
		// Cancels the timeout, cancels recording, stops playback, resets the height and then hides
		// the HUD; it needs inputRoot, so showInRoot must have run.
		scheduleTimeout(false);		
		getRecorder().cancel();
		getRecorder().stopPlayback();
		resetInputHeight();
		hideHud();
	}
	
	private void resetInputHeight() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputRoot.getLayoutParams();
		params.height = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.input_audio_height_record);
		inputRoot.requestLayout();
	}

	@Override
	public void onClick(View view) {
		// Only clicks on hudRoot itself count; showPlayView is the only place that makes this
		// controller the click listener.
		if (view.getId() == hudRoot.getId()) {
			reset();
			if (listener != null)
				listener.onVoiceTapped();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Поглощаем касания по самому hudRoot
		return view.getId() == hudRoot.getId();
	}

	private void scheduleTimeout(boolean isEnable) {
		// Any pending task is removed first, so at most one hideTask is ever queued and each new
		// start restarts the full interval.
		handler.removeCallbacks(hideTask);
		if (isEnable) {
			handler.postDelayed(hideTask, maxDuration);
		}
	}

	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			// Only notifies the listener; it neither stops the recorder nor hides the HUD.
			scheduleTimeout(false);
			if (listener != null)
				listener.onTimeout();
		}
	};

	public void setPathMode(int nPathMode) {
		// Affects only file names created after the call.
		this.pathMode = nPathMode;
	}
}
