/*
 * Runs a chat input bar with a text field, an emoticon popup, a send button and a hold-to-record
 * voice button, and switches between text and audio modes. The cached selectionStart and
 * selectionEnd keep the last cursor range, so an emoticon picked in the popup lands where the user
 * was typing. Results go out through ChatInputListener: text with smilies mapped to registry ids,
 * voice as a FileMessage, and field height changes as pixel deltas. The popup and the voice
 * recorder are built lazily on first use. Nothing is sent until setListener has supplied a
 * listener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.HudInputVoiceArgs;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.help_classes.spannable.ITextMapper;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.ui.custom.ControlInputText;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.travel.android.R;

public class ChatInputController2 implements View.OnClickListener, View.OnTouchListener, EmoticonPagerPanel.EmoticonSelectListener {

	private Context context;
	private HudRootView rootView;
	private IKeyboardHolder keyboardHolder;
	private InputController serverHub;
	private ChatInputListener listener;
	/**
	 * Drives both toggleSmiles and the smiles button icon, so it must change together with the
	 * popup's show and hide calls.
	 */
	private boolean smilesShown = false;
	private View view;
	private InputMode inputMode = InputMode.TEXT;
	private ImageViewButton smilesButton;
	private ControlInputText inputText;
	private View inputPanel;
	private ImageViewButton sendButton;
	private ImageViewButton changeInputButton;
	private TextView recordAudioButton;
	/**
	 * Cached cursor range, refreshed on click, focus gain, every text change, showSmiles and
	 * backspace. It can be reversed or past the end of the text, so insert code normalises it
	 * before use.
	 */
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Zero means not yet computed; getTouchMargin fills it on first use.
	 */
	private float touchMargin;
	private VoiceInputController voiceRecorder;
	private boolean recording;
	/**
	 * Line count and pixel height recorded at the end of adjustInputHeight, so the delayed
	 * notifyHeightChanged can compare against the old height.
	 */
	private int lastLineCount;
	private int lastHeight;
	/**
	 * Reset on every ACTION_DOWN and set only by the permission callback, so move and up events
	 * from a press without a grant are ignored.
	 */
	private boolean permissionGranted;
	private ChatInputPopup smilesKeyboard;

	public ChatInputController2(View view, Context context, HudRootView rootView, IKeyboardHolder keyboardHolder, InputController serverHub) {
		this.context = context;
		this.rootView = rootView;
		this.keyboardHolder = keyboardHolder;
		this.serverHub = serverHub;
		this.view = view;
		// findViews must run first, because setupListeners, updateSmilesIcon and setRecording all
		// dereference the view fields.
		findViews();
		setupListeners();
		updateSmilesIcon();
		setRecording(false);
	}

	/**
	 * The popup is created on first use and then reused. Its select listener inserts at the cached
	 * selection like onEmoticonSelected below, but it neither resizes the field nor refreshes the
	 * send button.
	 */
	private ChatInputPopup getSmilesKeyboard() {
		if (smilesKeyboard == null){
			smilesKeyboard = new ChatInputPopup(context, rootView, keyboardHolder);
			smilesKeyboard.getPanel().setSelectListener(new EmoticonPagerPanel.EmoticonSelectListener() {
				@Override
				public void onEmoticonSelected(String smile) {
					try{
						SpannableStringBuilder sb  = new SpannableStringBuilder(inputText.getText());
						// A selection dragged backwards gives start greater than end. For example,
						// start 5 and end 2 become 2 and 5, and the three characters between them
						// are replaced.
						if (selectionStart > selectionEnd) {
							int tmp = selectionStart;
							selectionStart = selectionEnd;
							selectionEnd = tmp;
						}
						// Cached offsets can be past the end of the current text. Such a start
						// falls back to 0 and such an end falls back to the start before insert
						// or replace.
						if (sb.length() < selectionStart) {
							selectionStart = 0;
						}
						if (sb.length() < selectionEnd) {
							selectionEnd = selectionStart;
						}
						if (selectionStart == selectionEnd) {
							sb.insert(selectionStart, smile);
						} else {
							sb.replace(selectionStart, selectionEnd, smile);
						}
						// The span covers exactly the inserted smile text. A null span, for a
						// smile the registry cannot draw, leaves the text as plain characters.
						ImageSpan img_span = SmileyRegistry.createImageSpan(smile, ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.text_18));
						if (img_span != null) {
							sb.setSpan(img_span, selectionStart,
									selectionStart + smile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// Computed before setText, because setText fires onTextChanged, which
						// overwrites the cached selection with the field's new cursor.
						int new_selection = selectionStart + smile.length();
						inputText.setText(sb, TextView.BufferType.SPANNABLE);
						selectionEnd = selectionStart = new_selection;
						inputText.setSelection(selectionStart, selectionEnd);
						inputText.requestFocus();
					} catch (Exception ex) {
						// On any failure the cached range falls back to 0, so the next insert goes
						// at the start of the text.
						selectionEnd = selectionStart = 0;
					}
				}

				@Override
				public void onBackspace() {
					inputText.sendBackspace();
					// Re-read after the backspace so the next emoticon goes at the shifted cursor.
					selectionStart = inputText.getSelectionStart();
					selectionEnd = inputText.getSelectionEnd();
				}
			});
		}
		return smilesKeyboard;
	}
	
	/**
	 * Built once, with the profile's settings mode. Each callback re-enables the record and mode
	 * buttons that the touch handling disabled.
	 */
	private VoiceInputController getVoiceRecorder(){
		if (voiceRecorder == null){
			voiceRecorder = new VoiceInputController(serverHub.getProfile(), rootView, context, new VoiceInputController.VoiceInputListener() {
				
				public void onVoiceSent(String text, int durationSec, String path, String url) {
					recordAudioButton.setEnabled(true);
					changeInputButton.setEnabled(true);
					if (listener != null)
						listener.onAudioMessage(new FileMessage("-1000", text, durationSec).setTitle(path).setDescription(url));
				}

				public void onVoiceDiscarded() {
					recordAudioButton.setEnabled(true);
					changeInputButton.setEnabled(true);
				}

				public void onVoiceTapped() {
					setRecording(false);
					recordAudioButton.setEnabled(true);
					changeInputButton.setEnabled(true);
				}

				public void onTimeout() {
					// Acts only while a press is still recording. It repeats the in-bounds,
					// with-signal release path with code 2, but leaves changeInputButton's enabled
					// state untouched.
					if (recording){
						setRecording(false);
						getVoiceRecorder().cancelRecording();
						HudInputVoiceArgs args = new HudInputVoiceArgs();
						args.sampleRate = 2;
						recordAudioButton.setEnabled(false);
						getVoiceRecorder().handleInput(args);
					}
				}
			}, serverHub.getProfile().getSettings().getMode(), true, serverHub, false, keyboardHolder, 0);		
		}
		return voiceRecorder;
	}

	public void setListener(ChatInputListener listener) {
		this.listener = listener;
	}
	
	///////////////////////////////////////////////////////////////////////
    // //////////////////////// INITIALIZATION ////////////////////////////
    /////////////////////////////////////////////////////////////////////
	private float getTouchMargin(){
		if (touchMargin == 0f){
        	// For example, a device scale of 3 gives a margin of 0.3, added on each side of the
        	// record button's bounds.
        	touchMargin = 0.1f * My.Device.getDeviceScale();        	
        }
		return touchMargin;
	}

	private void findViews(){	
		smilesButton = (ImageViewButton) view.findViewById(R.id.btnSmiles);
		recordAudioButton = (TextView) view.findViewById(R.id.btnRecordAudio);
		sendButton = (ImageViewButton) view.findViewById(R.id.btnSend);
		changeInputButton = (ImageViewButton) view.findViewById(R.id.btnChangeInput);
		inputPanel = view.findViewById(R.id.pnlInput);
		inputText = (ControlInputText) view.findViewById(R.id.editText);
	}

	private void setupListeners(){
		recordAudioButton.setOnTouchListener(this);
		sendButton.setOnClickListener(this);
		changeInputButton.setOnClickListener(this);
		smilesButton.setOnClickListener(this);

		inputText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsTracker.logEvent("Comment box \uff08Moments\uff09");
				selectionStart = inputText.getSelectionStart();
				selectionEnd = inputText.getSelectionEnd();
				inputText.requestFocus();
				showKeyboard();
			}
		});
		inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b){
					selectionStart = inputText.getSelectionStart();
					selectionEnd = inputText.getSelectionEnd();
				}
			}
		});
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				selectionStart = inputText.getSelectionStart();
				selectionEnd = inputText.getSelectionEnd();
				updateSendButton();
			}

			@Override
			public void afterTextChanged(Editable s) {
				adjustInputHeight();
			}
		});
		// The limit is read once here, so a later change to the user's limit does not reach this
		// field.
		final int maxLength = ProgramHelper.getProgramController().getCurrentUser().getCommentTextLimit();
		inputText.setFilters(new InputFilter[]{
			new InputFilter.LengthFilter(maxLength) {					
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					// LengthFilter returns null when the edit fits and otherwise the trimmed or
					// empty replacement. A non-null result means input was cut, so the error is
					// shown with the limit filled in.
					CharSequence csqError = super.filter(source, start, end, dest, dstart, dend);
					if (csqError != null)
						inputText.setError(String.format(ProgramHelper.getString(R.string.text_limit_error), maxLength));
					return csqError;
				}
			}
		});
	}

	///////////////////////////////////////////////////////////////////////
    // //////////////////////// PRIVATE METHODS /////////////////////////
    /////////////////////////////////////////////////////////////////////
	private void updateSendButton(){
		// Whitespace-only text counts as empty after trim. Empty text with the keyboard up turns
		// the button into a close button, empty text with the keyboard down gives a send icon with
		// no click handler, and any text routes clicks to onClick.
		if(TextUtils.isEmpty(inputText.getText().toString().trim())) {
			if (keyboardHolder.getKeyboardState() == ControlKeyboardDetector.EKeyboardState.SHOWN) {
				sendButton.setImagesResources(R.drawable.ic_chat_close_gray , R.drawable.ic_chat_close_gray);
				// A new anonymous listener replaces the controller's own each time this branch
				// runs.
				sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideKeyboard();
					}
				});
			}
			else {
				sendButton.setImagesResources(R.drawable.ic_chat_send_nor,R.drawable.ic_chat_send_pre);
				sendButton.setOnClickListener(null);
			}
		}
		else {
			sendButton.setImagesResources(R.drawable.ic_chat_send_nor, R.drawable.ic_chat_send_pre);
			sendButton.setOnClickListener(this);
		}
	}

	private void updateInputMode(){
		if (inputMode == InputMode.TEXT){
			changeInputButton.setImagesResources(R.drawable.ic_chat_voice_nor, R.drawable.ic_chat_voice_pre);
			recordAudioButton.setVisibility(View.INVISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			inputText.setVisibility(View.VISIBLE);
			inputPanel.setVisibility(View.VISIBLE);
		}
		else{
			// Audio mode also hides the soft keyboard. Switching back in onClick shows it again.
			changeInputButton.setImagesResources(R.drawable.ic_chat_keyboard_nor, R.drawable.ic_chat_keyboard_pre);
			recordAudioButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
			inputText.setVisibility(View.GONE);
			inputPanel.setVisibility(View.INVISIBLE);			
			hideKeyboard();
		}
	}

	public void resetInput() {
		// Re-evaluated here because the keyboard state may have changed without any text change.
		updateSendButton();
		getSmilesKeyboard().hide();
		smilesShown = false;
		updateSmilesIcon();
	}

	public void refreshSendButton() {
		updateSendButton();
	}

    //////////////////////////////////////////////////////////
    ////////////////////// SMILES HANDLING //////////////////
    //////////////////////////////////////////////////////////
    private void showSmiles(){
    	if (!smilesShown){
    		smilesShown = true;
        	// Captured before the popup is shown, while the field still reports the user's cursor.
        	selectionStart = inputText.getSelectionStart();
        	selectionEnd = inputText.getSelectionEnd();
        	getSmilesKeyboard().show();
        	showKeyboard();
        	updateSmilesIcon();		
    	}
    }
    
    private void hideSmiles(){
    	if (smilesShown){
    		getSmilesKeyboard().hide();            
            // Closing the popup returns the user to the soft keyboard rather than leaving both
            // closed.
            showKeyboard();
            smilesShown = false;
            updateSmilesIcon();    		
    	}
    }
    
    
    void updateSmilesIcon()
    {
        if (smilesShown)
        {
            smilesButton.setImagesResources(R.drawable.ic_chat_keyboard_nor, R.drawable.ic_chat_keyboard_pre);
        }
        else
        {
            smilesButton.setImagesResources(R.drawable.ic_post_expression_nor, R.drawable.ic_post_expression_pre);
        }
    }

    public void toggleSmiles(){
    	if (!smilesShown)
        {
            showSmiles();
        }
        else
        {
            hideSmiles();
        }    	
    }
    
    private void showKeyboard(){
    	inputText.requestFocus();
        keyboardHolder.show();
    }
    
    private void hideKeyboard(){
    	keyboardHolder.hide();
    }
    
    //////////////////////////////////////////////////////////
    ////////////////////// EVENT HANDLING //////////////////
    //////////////////////////////////////////////////////////
    private void adjustInputHeight() {
    	// Runs after every text change and after sends. Below four lines the field wraps its
    	// content; from four lines up it is pinned to four line heights plus padding, and further
    	// text scrolls inside it.
    	if (inputMode == InputMode.TEXT){
	    	int lineCount = inputText.getLineCount();
	    	if (lineCount < 4){
	    		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)inputText.getLayoutParams();
	    		// Layout is reapplied only when the height is not already WRAP_CONTENT, so
	    		// repeated edits under four lines do not re-layout the field.
	    		if (lp.height != LinearLayout.LayoutParams.WRAP_CONTENT){
		    		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;	    			
	    			inputText.setLayoutParams(lp);
	    			inputText.requestLayout();
	    		}
	    		if (lastLineCount != lineCount){
	    			// Posted with a 1 ms delay so the layout pass has run and getHeight reports
	    			// the new size. It is posted only when the line count changed since the last
	    			// call.
	    			inputText.postDelayed(new Runnable() {				
						public void run() {
							notifyHeightChanged();
						}
					}, 1);
	    		}
	    		
	    	}
	    	else{
	    		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)inputText.getLayoutParams();
	    		// The height is fixed only on the transition from wrap. For example, a line height
	    		// of 40 with padding 10 top and 10 bottom gives 180.
	    		if (lp.height == LinearLayout.LayoutParams.WRAP_CONTENT){
		    		int height = inputText.getLineHeight() * 4;
		    		height += inputText.getPaddingTop(); 
		    		height += inputText.getPaddingBottom();
		    		if (lp.height != height){
			    		lp.height = height;
			    		inputText.setLayoutParams(lp);
			    		inputText.requestLayout();
			    		inputText.postDelayed(new Runnable() {				
							public void run() {
								notifyHeightChanged();
							}
						}, 1);
		    		}
	    		}	    		
	    	}
	    	lastLineCount = lineCount;
	    	// Read before the requested layout happens, so it holds the height before this change.
	    	lastHeight = inputText.getHeight();
    	}
    }

    private void notifyHeightChanged(){
    	// Old height minus new height, so growth is negative. For example, 120 before and 160
    	// after reports -40.
    	int hCur = lastHeight - inputText.getHeight();
    	if (hCur != 0 && listener != null)
    	{
    		listener.onHeightChanged(hCur);
    	}
    }
    
    /**
     * Views are matched by id. The send button reaches here only when updateSendButton has
     * installed this controller as its listener.
     */
    public void onClick(View view) {
    	if (view.getId() == changeInputButton.getId()){
    		if (inputMode == InputMode.TEXT){
    			inputMode = InputMode.AUDIO;
    			updateInputMode();
            }
            else{
            	inputMode = InputMode.TEXT;
            	updateInputMode();
            	showKeyboard();
            }
    	}
    	else if (view.getId() == sendButton.getId()){
    		if (inputMode == InputMode.TEXT){
    			AnalyticsTracker.logEvent("Post comment\uff08Moments\uff09");
    			sendText();
            }    		
    	}
    	else if (view.getId() == smilesButton.getId()){
    		toggleSmiles();
    	}
    }

    private void sendText(){
		if (listener != null){
			// An empty trimmed text still clears the field, shrinks it and hides the keyboard, but
			// sends nothing.
			String text = inputText.getText().toString().trim();
			if (!StringHelper.isEmpty(text)){
				// Each match of the smile pattern is replaced by the id that textMapper returns
				// for it.
				text = TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), text, textMapper);
				listener.onTextMessage(new LabelMessage("-1000", text));
			}
			inputText.setText("");
			selectionStart = selectionEnd = 0;
			adjustInputHeight();
			hideKeyboard();
		}
    }

    
    private final ITextMapper textMapper = new ITextMapper() {
		@Override
		public String map(String key) {
			// Maps a smile's text form to its registry id during sendText.
			return SmileyRegistry.INSTANCE.getSmileyId(key);
		}
	};

	public boolean onTouch(View view, MotionEvent event) {
		// Only the record button is handled. Other views get false, so their own handling
		// continues.
		if (view.getId() == recordAudioButton.getId())
			return onVoiceTouch(view, event);
		return false;
	}

	private boolean onVoiceTouch(final View view, MotionEvent event) {
    	// Always returns true so the whole gesture is consumed and MOVE, UP and CANCEL events keep
    	// arriving for the record button.
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			permissionGranted = false;
			// The request is asynchronous. Recording starts only when the callback grants
			// RECORD_AUDIO and isShortRecording is true, so a release before the grant finds
			// recording false and does nothing.
			ProgramHelper.getProgramController().getPermissionManager().requestPermission(
					ProgramHelper.getProgramController().getActivity(),
					EPermission.RECORD_AUDIO,
					new IPermissionListener() {
						@Override
						public void onPermissionResult(EPermission permission, boolean granted, boolean canceled) {
							if (EPermission.RECORD_AUDIO == permission && granted && !canceled) {
								permissionGranted = true;
								if (getVoiceRecorder().isShortRecording()) {
									changeInputButton.setEnabled(false);
									setRecording(true);
									HudInputVoiceArgs args = new HudInputVoiceArgs();
									args.sampleRate = 0;
									getVoiceRecorder().handleInput(args);
								}
							}
						}
					});
			break;
		case MotionEvent.ACTION_UP:
			if (recording && permissionGranted){
				setRecording(false);
				// Recording is stopped first. The args sent next tell the recorder how the press
				// ended.
				getVoiceRecorder().cancelRecording();
				HudInputVoiceArgs args = new HudInputVoiceArgs();
				// The release counts as inside when it falls within the button plus the margin.
				// For example, a 200-wide button with a margin of 0.3 accepts x from -0.3 to
				// 200.3.
				if (event.getX() >= -getTouchMargin() && event.getY() >= -getTouchMargin() &&
					event.getX() <= view.getWidth() + getTouchMargin() && event.getY() <= view.getHeight() + getTouchMargin()){
					// With a signal the clip goes on with code 2 and both buttons stay disabled
					// until a recorder callback enables them again. Without one, code 1 is sent,
					// and a toast is shown if something was recorded.
					if (getVoiceRecorder().hasSignal()){
						args.sampleRate = 2;
						recordAudioButton.setEnabled(false);
						changeInputButton.setEnabled(false);
					}
					else{
						changeInputButton.setEnabled(true);
						if (getVoiceRecorder().isRecorded())
							Toast.makeText(context, ProgramHelper.getString(R.string.very_short_sound), Toast.LENGTH_SHORT).show();
						args.sampleRate = 1;
					}
					getVoiceRecorder().handleInput(args);
				}
				else{
					// Releasing outside the bounds sends code 1, the same code as a release with
					// no signal.
					changeInputButton.setEnabled(true);
					args.sampleRate = 1;
					getVoiceRecorder().handleInput(args);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (recording && permissionGranted)
			{
				HudInputVoiceArgs args = new HudInputVoiceArgs();
				// Each move reports code 3 with channels 0 inside the bounds and 1 outside, so the
				// recorder can follow the finger crossing the edge.
				if (event.getX() >= -getTouchMargin() && event.getY() >= -getTouchMargin() &&
					event.getX() <= view.getWidth() + getTouchMargin() && event.getY() <= view.getHeight() + getTouchMargin()){
					args.sampleRate = 3;
					args.channels = 0;
					getVoiceRecorder().handleInput(args);
				}
				else{
					args.sampleRate = 3;
					args.channels = 1;
					getVoiceRecorder().handleInput(args);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture ends like an out-of-bounds release, with code 1 and the mode
			// button enabled again.
			if (recording && permissionGranted)
			{
				changeInputButton.setEnabled(true);
				setRecording(false);
				HudInputVoiceArgs args = new HudInputVoiceArgs();
				args.sampleRate = 1;
				getVoiceRecorder().handleInput(args);
			}
			break;

		}
    	return true;
    }
	
	private void setRecording(boolean value){
		// The flag is stored before the colours change. onVoiceTouch and onTimeout read it to
		// decide whether a press is still active.
		recording = value;
		if (recording)
		{
			recordAudioButton.setTextColor(ProgramHelper.getColor(R.color.lrp_white));
			recordAudioButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_chat_red);
		}
		else
		{
			recordAudioButton.setTextColor(ProgramHelper.getColor(R.color.lrp_black1));
			recordAudioButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.btn_gray1);
		}
	}

	public void resetState() {

		// onPauseHook has an empty body. The rest closes the keyboard and the popup and resets the
		// smiles icon.
		onPauseHook();
		hideKeyboard();
		getSmilesKeyboard().hide();
		smilesShown = false;
		updateSmilesIcon();
	}
    
    private boolean cancelVoiceRecord(){
    	// Acts only when the recorder exists and its HUD is visible, and returns whether it
    	// cancelled, so callers can tell a handled cancel from a no-op.
    	if (voiceRecorder != null && voiceRecorder.isHudVisible()){
    		voiceRecorder.reset();
    		setRecording(false);
    		recordAudioButton.setEnabled(true);
    		changeInputButton.setEnabled(true);
            keyboardHolder.hide();
    		return true;
    	}
    	return false;
    }

    public void restoreInputMode(){
    	onResumeHook();
		updateInputMode();
    }
    
    private void onPauseHook(){
    }
    
    private void onResumeHook(){
    }

    private enum InputMode{
    	TEXT,
    	AUDIO
    }

  //////////////////////////////////////////////////////////
    ////////////////////// CLASSES ////////////////////////////
    //////////////////////////////////////////////////////////

    public interface ChatInputListener {

    	void onHeightChanged(int value);
		void onAudioMessage(FileMessage fileMessage);
		void onTextMessage(LabelMessage labelMessage);
    }

	@Override
	public void onEmoticonSelected(String smile) {
		try{
			SpannableStringBuilder sb  = new SpannableStringBuilder(inputText.getText());
			if (selectionStart > selectionEnd) {
				int tmp = selectionStart;
				selectionStart = selectionEnd;
				selectionEnd = tmp;
			}
			if (sb.length() < selectionStart) {
				selectionStart = 0;
			}
			if (sb.length() < selectionEnd) {
				selectionEnd = selectionStart;
			}
			if (selectionStart == selectionEnd) {
				sb.insert(selectionStart, smile);
			} else {
				sb.replace(selectionStart, selectionEnd, smile);
			}
			ImageSpan img_span = SmileyRegistry.createImageSpan(smile, ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.text_18));
			if (img_span != null) {
				sb.setSpan(img_span, selectionStart,
						selectionStart + smile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			int new_selection = selectionStart + smile.length();
			inputText.setText(sb, TextView.BufferType.SPANNABLE);
			selectionEnd = selectionStart = new_selection;
			inputText.setSelection(selectionStart, selectionEnd);
			inputText.requestFocus();
			adjustInputHeight();
			updateSendButton();
		} catch (Exception ex) {
			selectionEnd = selectionStart = 0;
		}

	}

	@Override
	public void onBackspace() {
		inputText.sendBackspace();
		selectionStart = inputText.getSelectionStart();
		selectionEnd = inputText.getSelectionEnd();
	}

	public void refreshSmiles(int keyboardHeight) {
		// Creates the popup if needed, then has its panel recompute its own height.
		getSmilesKeyboard().getPanel().updateHeight();
	}

	public boolean cancelVoice() {
		return cancelVoiceRecord();
	}
}
