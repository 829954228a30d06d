/*
 * Builds and runs a translation panel. It inflates its layout lazily, lets the user pick source
 * and target languages from list dialogs, sends the input text to a TextTranslator and shows the
 * result with smiley spans and an optional transcription. The panel switches between an editing
 * mode and a result mode through setEditable, and bottomPanel's visibility tells the language
 * pickers which mode is active. Replies arrive in the overridden onTranslated callback, which
 * drops any result whose language pair no longer matches the current selection. User actions, plus
 * typing start and stop events, go to a TranslateListener. getView must run before any method that
 * touches the view fields, because findViews fills them.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterLanguage;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ChatItem;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.translate.TextTranslator;
import com.zenvitor.android.servers.translate.Translation;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TranslateController extends ProfileHolder implements View.OnClickListener {
	/**
	 * The profile goes both to the superclass and to _oProfile. showSendButton is read only by
	 * updateActionButtons, to decide whether the paste and insert buttons are visible.
	 */
	public TranslateController(Activity activity, ProfileContext oProfile, boolean showSendButton) {
		super(oProfile);

		this.activity = activity;
		this._oProfile = oProfile;
		this.showSendButton = showSendButton;
	}

	private ProfileContext _oProfile;
	private Activity activity;
	private View rootView;

	private DialogContainer dialogContainer;
	private DialogView dialogView;
	private ListView sourceListView;
	private ListView targetListView;
	private AdapterLanguage sourceAdapter;
	private AdapterLanguage targetAdapter;

	private EditText inputText;
	private EditText outputText;
	private EditText mutatedText;
	private LanguageEntry sourceLanguage;
	private LanguageEntry targetLanguage;

	private View changeInputButton;
	private View closeButton;
	private View repeatButton;

	private View topPanel;
	private View bottomPanel;
	private View inputActionsPanel;
	private LinearLayout topValue;
	private LinearLayout bottomValue;
	private View sendButton;
	private View pasteButton;
	private View translateButton;
	private View clearButton;
	private View insertButton;
	/**
	 * Set by showText from the trimmed input. It chooses the Replace or Paste label on the paste
	 * button and the matching analytics action.
	 */
	private boolean hasInputText;
	/**
	 * When false, updateActionButtons hides the paste, send and insert buttons whatever their
	 * enabled state.
	 */
	private boolean showSendButton = true;

	private View progressPanel;
	private ControlSpriteAnimator progressView;
	private TextTranslator textTranslator;
	/**
	 * Language codes captured when translate() sends a request; an empty string stands for no
	 * language. onTranslated compares them with both the reply's codes and the current selection.
	 * For example, a request goes out for en to de, and the user then picks fr as target. That
	 * pick calls translate() again and stores "fr", so the late de reply fails the check and is
	 * dropped.
	 */
	private String lastSourceCode;
	private String lastTargetCode;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the controller, so
	 * delayedTask runs on that thread.
	 */
	private Handler handler = new Handler();
	// reports event 0 (typing stopped) to the listener
	private Runnable delayedTask = new Runnable() {
		@Override
		public void run() {
			// Checking lastEvent means a burst of typing produces only one stop event, however
			// many idle timeouts fire.
			if( listener != null && lastEvent != 0) {
				listener.onWritingEvent(0);
				lastEvent = 0;
			}
		}
	};
	/**
	 * The last writing event sent to the listener, either 1 (typing started) or 0 (stopped). It
	 * starts at 0, so no stop event is sent before a start event.
	 */
	private int lastEvent;


	/**
	 * Creates one translator per controller on first use and reuses it for every later request;
	 * all replies go through the callback below.
	 */
	private TextTranslator getTranslator() {
		if( textTranslator == null ) {
			textTranslator = new TextTranslator(getProfile2()) {

				@Override
				public void onTranslated(String sSource, String sISO2Source, String sISO2Target, Translation oTranslation) {
					super.onTranslated(sSource, sISO2Source, sISO2Target, oTranslation);
					// A missing language is read as an empty string, the same value translate()
					// stores, so an auto-detect request still matches its reply.
					String sLastSource = sourceLanguage != null ? sourceLanguage.getCode() : "";
					String sLastTarget = targetLanguage != null ? targetLanguage.getCode() : "";
					// A stale reply returns early, before any view is touched.
					if (lastSourceCode != null && (lastSourceCode.compareTo(sLastSource) != 0 || !lastSourceCode.equals(sISO2Source)))
						return;
					if (lastTargetCode != null && (lastTargetCode.compareTo(sLastTarget) != 0 || !lastTargetCode.equals(sISO2Target)))
						return;
					// Re-enables the change-input button that translate() disabled while the
					// request was running.
					changeInputButton.setEnabled(true);
					outputText.setGravity(Gravity.TOP);
					// Clears any italic style left by an earlier failure, so a successful result
					// shows in the normal face.
					outputText.setTypeface(Typeface.create(outputText.getTypeface(), Typeface.NORMAL));
					// A null translation or empty text is handled as a failure in the else branch.
					if (oTranslation != null && !StringHelper.isEmpty(oTranslation.getText())) {
						repeatButton.setVisibility(View.GONE);

						SpannableStringBuilder smilesText = new SpannableStringBuilder(oTranslation.getText());
						TextFormatter.applySpans(smilesText, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());

						outputText.setText(smilesText);
						// This fills in the source only when auto-detect was used. If the detected
						// code is not in the list, sourceLanguage stays null and the top panel
						// keeps the autodetect label.
						if (sourceLanguage == null && !StringHelper.isEmpty(oTranslation.getDetectedLanguage())) {
							sourceLanguage = TranslateController.this.getProfile2().getListManager().getPrimaryItem(oTranslation.getDetectedLanguage());
							setLanguageValue(topValue, sourceLanguage != null ? sourceLanguage.getCode() : "", ProgramHelper.getContext().getString(R.string.autodetect), getSourceAdapter());
						}

						// With a transcription, the output field gets the taller minimum height
						// and the transcription field is shown below it; without one, that field
						// is emptied and hidden.
						if (StringHelper.isEmpty(oTranslation.getTranscription()) == false) {
							int minHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text_with_transcription);
							outputText.setMinimumHeight(minHeight);
							outputText.setMinHeight(minHeight);

							SpannableStringBuilder smilesTextTr = new SpannableStringBuilder(oTranslation.getTranscription());
							TextFormatter.applySpans(smilesTextTr, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());

							mutatedText.setText(smilesTextTr);
							mutatedText.setVisibility(View.VISIBLE);
						} else {
							int minHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
							outputText.setMinimumHeight(minHeight);
							outputText.setMinHeight(minHeight);
							mutatedText.setText("");
							mutatedText.setVisibility(View.GONE);
						}
					} else {
						// On failure the output shows the failure string in italics, centred, with
						// the repeat button visible. The output watcher then sees this exact
						// string and disables the action buttons.
						outputText.setTypeface(outputText.getTypeface(), Typeface.ITALIC);
						outputText.setGravity(Gravity.CENTER_HORIZONTAL);
						outputText.setText(ProgramHelper.getContext().getString(R.string.report_sending_failed));
						repeatButton.setVisibility(View.VISIBLE);
						int minHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
						outputText.setMinimumHeight(minHeight);
						outputText.setMinHeight(minHeight);
						mutatedText.setText("");
						mutatedText.setVisibility(View.GONE);
					}
					hideProgress();
				}
			};
		}

		return textTranslator;
	}

	/**
	 * Restores a saved ChatItem in result mode, with the input read-only and the bottom panel
	 * visible. The target language still follows the device locale first, through loadLanguages.
	 */
	public void showTranslationTab(ChatItem oChatItem) {
		changeInputButton.setEnabled(true);
		loadLanguages(oChatItem.getSourceLanguage(), oChatItem.getTargetLanguage());
		SpannableStringBuilder smilesTextInput = new SpannableStringBuilder(oChatItem.getInputText());
		TextFormatter.applySpans(smilesTextInput, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
		inputText.setText(smilesTextInput);

		// A stored output equal to the failure string counts as a failure, so a saved failed item
		// shows the repeat button again.
		if (!StringHelper.isEmpty(oChatItem.getOutputText()) && !oChatItem.getOutputText().equals(ProgramHelper.getContext().getString(R.string.report_sending_failed))) {
			repeatButton.setVisibility(View.GONE);
			SpannableStringBuilder smilesTextOutput = new SpannableStringBuilder(oChatItem.getOutputText());
			TextFormatter.applySpans(smilesTextOutput, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
			outputText.setText(smilesTextOutput);

			if (StringHelper.isEmpty(oChatItem.getTranscription()) == false) {
				int minHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text_with_transcription);
				outputText.setMinimumHeight(minHeight);
				outputText.setMinHeight(minHeight);

				SpannableStringBuilder smilesTextTr = new SpannableStringBuilder(oChatItem.getTranscription());
				TextFormatter.applySpans(smilesTextTr, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
				mutatedText.setText(smilesTextTr);
				mutatedText.setVisibility(View.VISIBLE);
			} else {
				int minHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
				outputText.setMinimumHeight(minHeight);
				outputText.setMinHeight(minHeight);
				mutatedText.setText("");
				mutatedText.setVisibility(View.GONE);
			}
		} else {
			outputText.setTypeface(outputText.getTypeface(), Typeface.ITALIC);
			outputText.setGravity(Gravity.CENTER_HORIZONTAL);
			outputText.setText(ProgramHelper.getContext().getString(R.string.report_sending_failed));
			repeatButton.setVisibility(View.VISIBLE);
			int minHeight = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
			outputText.setMinimumHeight(minHeight);
			outputText.setMinHeight(minHeight);
			mutatedText.setText("");
			mutatedText.setVisibility(View.GONE);
		}


		setEditable(false);

		setLanguageValue(topValue, sourceLanguage != null ? sourceLanguage.getCode() : "", ProgramHelper.getContext().getString(R.string.autodetect), getSourceAdapter());
		setLanguageValue(bottomValue, targetLanguage != null ? targetLanguage.getCode() : "", ProgramHelper.getContext().getString(R.string.unknown), getTargetAdapter());
	}

	private TranslateListener listener;
	public void setListener(TranslateListener oListener) {
		listener = oListener;
	}

	/**
	 * Loads text for editing. It clears the previous output, resets its style and turns on editing
	 * mode, so a change of language waits for the Translate button instead of translating at once.
	 */
	public void showText(String sText, String sISO2Source, String sISO2Target) {
		loadLanguages(sISO2Source, sISO2Target);
		SpannableStringBuilder smilesText = new SpannableStringBuilder(sText);
		TextFormatter.applySpans(smilesText, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
		inputText.setText(smilesText);
		outputText.setText("");
		outputText.setGravity(Gravity.TOP);
		outputText.setTypeface(Typeface.create(outputText.getTypeface(), Typeface.NORMAL));
		setEditable(true);

		setLanguageValue(topValue, sourceLanguage != null ? sourceLanguage.getCode() : "", ProgramHelper.getContext().getString(R.string.autodetect), getSourceAdapter());
		setLanguageValue(bottomValue, targetLanguage != null ? targetLanguage.getCode() : "", ProgramHelper.getContext().getString(R.string.unknown), getTargetAdapter());

		// Whitespace-only input counts as no input, so the button reads Paste, not Replace.
		hasInputText = !TextUtils.isEmpty(inputText.getText().toString().trim());

		if( hasInputText ) {
			((ImageView) pasteButton.findViewById(R.id.imgPaste)).setImageBitmap(ImageHelper.getAppResourceBitmap(R.drawable.ic_translate_btn_replace));
			((TextView) pasteButton.findViewById(R.id.txtPaste)).setText(ProgramHelper.getContextString(R.string.replace));

		}else {
			((ImageView) pasteButton.findViewById(R.id.imgPaste)).setImageBitmap(ImageHelper.getAppResourceBitmap(R.drawable.ic_chat_translate_paste));
			((TextView) pasteButton.findViewById(R.id.txtPaste)).setText(ProgramHelper.getContextString(R.string.paste));
		}
	}

	/**
	 * true gives editing mode: the input is enabled, the input actions are shown and the bottom
	 * panel is hidden. false gives result mode. The list click handlers read bottomPanel's
	 * visibility to decide whether to translate again at once.
	 */
	private void setEditable(boolean b) {
		if( b ) {
			inputText.setEnabled(true);
			inputText.setBackgroundResource(R.drawable.skin_back_input_text);
			bottomPanel.setVisibility(View.GONE);
			inputActionsPanel.setVisibility(View.VISIBLE);
			changeInputButton.setVisibility(View.GONE);
		}else {
			inputText.setEnabled(false);
			inputText.setBackgroundResource(R.drawable.skin_back_input_text_translate);
			bottomPanel.setVisibility(View.VISIBLE);
			inputActionsPanel.setVisibility(View.GONE);
			changeInputButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The source comes straight from isoSource; a code that is not found leaves it null, which
	 * shows as autodetect. The target prefers the device locale's language and falls back to
	 * isoTarget only when the locale's language is not in the list. For example, with locale de
	 * and isoTarget fr, the target is de if the list has it.
	 */
	private void loadLanguages(String isoSource, String isoTarget) {
		ListManager listManager = getProfile2().getListManager();
		sourceLanguage = listManager.getPrimaryItem(isoSource);
		String sDefaultLang = Locale.getDefault().getLanguage();
		if( sDefaultLang != null ) {
			targetLanguage = listManager.getPrimaryItem(sDefaultLang);
		}
		if( targetLanguage == null ) {
			targetLanguage = listManager.getPrimaryItem(isoTarget);
			if( targetLanguage != null ) {
			}
		}
	}

	/**
	 * Does nothing unless checkFeature(1) passes. Otherwise it switches to result mode, records
	 * the request's codes, shows progress and starts an asynchronous translation that ends in
	 * onTranslated.
	 */
	private void translate() {
		if (VersionInfoHandler.instance.checkFeature(1)) {
			setEditable(false);
			repeatButton.setVisibility(View.GONE);
			changeInputButton.setEnabled(false);
			String isoSource = sourceLanguage != null ? sourceLanguage.getCode() : "";
			String isoTarget = targetLanguage != null ? targetLanguage.getCode() : "";
			// Captured before the request so that onTranslated can tell whether its reply still
			// matches the selection.
			lastSourceCode = isoSource;
			lastTargetCode = isoTarget;
			outputText.setText("");
			mutatedText.setText("");
			showProgress();
			Map<String, String> params = new HashMap<String, String>();
			// Analytics gets readable placeholders for empty codes, while the translator itself
			// receives the empty strings.
			params.put("From", TextUtils.isEmpty(isoSource) ? "Auto Detect" : isoSource);
			params.put("To", TextUtils.isEmpty(isoTarget) ? "Unknown" : isoTarget);
			AnalyticsTracker.logEventWithParams("Action Translate", params);
			getTranslator().translate(inputText.getText().toString(), isoSource, isoTarget);
		}
	}

	/**
	 * Replaces the panel's content with the adapter's row for the code. When the adapter returns
	 * no view, it shows a plain text row with sEmptyText instead, such as the autodetect or
	 * unknown label.
	 */
	private void setLanguageValue(LinearLayout panel, String iso, String sEmptyText, AdapterLanguage adapter) {
		View selectedView = adapter.createViewForCode(iso, false);
		if( selectedView != null ) {
			panel.removeAllViews();
			panel.addView(selectedView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}else {
			// Inflates from rootView's context, so getView must already have run.
			TextView emptyView = (TextView)LayoutInflater.from(rootView.getContext()).inflate(R.layout.control_settings_txtvalue, null);
			panel.removeAllViews();
			panel.addView(emptyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			emptyView.setText(sEmptyText);
		}
	}

	/**
	 * rootView is assigned before findViews runs, so the getView calls inside findViews return
	 * this view instead of inflating again.
	 */
	public View getView() {
		if( rootView == null ) {
			rootView = LayoutInflater.from(activity).inflate(R.layout.layout_translate_travel, null);
			findViews();
			bindListeners();
		}
		return rootView;
	}

	private void findViews() {
		// The change-input button starts hidden, and setEditable hides it again in both modes.
		changeInputButton = getView().findViewById(R.id.btnChangeInput); changeInputButton.setVisibility(View.GONE);
		closeButton = getView().findViewById(R.id.btnClose);
		repeatButton = getView().findViewById(R.id.btnRepeat);
		topPanel =  getView().findViewById(R.id.pnlTop);
		bottomPanel =  getView().findViewById(R.id.pnlBottom);
		topValue =  (LinearLayout)getView().findViewById(R.id.pnlTopValue);
		bottomValue =  (LinearLayout)getView().findViewById(R.id.pnlBottomValue);
		inputText =  (EditText)getView().findViewById(R.id.txtInText);
		outputText =  (EditText)getView().findViewById(R.id.txtOutText);
        mutatedText = (EditText)getView().findViewById(R.id.txtOutTranscription);
        progressPanel = getView().findViewById(com.zenvitor.android.common.R.id.pnlProgress);
		progressView = (ControlSpriteAnimator)getView().findViewById(R.id.progress);
		sendButton = getView().findViewById(R.id.btnSend);
		pasteButton = getView().findViewById(R.id.btnPaste);
		clearButton = getView().findViewById(R.id.btnClear);
		translateButton = getView().findViewById(R.id.btnTranslate);
		insertButton = getView().findViewById(R.id.btnInsert);
		inputActionsPanel = getView().findViewById(R.id.pnlInTextActions);
		sendButton.setVisibility(View.GONE);
	}

	/**
	 * Runs once, right after inflation.
	 */
	private void bindListeners() {
		closeButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		changeInputButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		translateButton.setOnClickListener(this);
		insertButton.setOnClickListener(this);
		pasteButton.setOnClickListener(this);
		topValue.setOnClickListener(this);
		bottomValue.setOnClickListener(this);
		// The animator is started here and stopped at once by hideProgress at the end of this
		// method; showProgress starts it again per request.
		progressView.setProgressStyle(LoadingStyle.createDefault());
		progressView.start();

		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// event 1: typing started
				if( listener != null && lastEvent != 1 && !TextUtils.isEmpty(s)) {
					listener.onWritingEvent(1);
					lastEvent = 1;
				}

				// Every change removes the pending stop event and schedules it again, so it fires
				// only after 2000 ms with no further edits.
				resetIdleTimer();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The Clear and Translate buttons follow whether the input holds any non-blank
				// text.
				updateClearButtons();
			}
		});
		outputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The action buttons follow the output, so setting the failure string or clearing
				// the output also disables them.
				updateActionButtons();
			}
		});
		hideProgress();
	}

	/**
	 * removeCallbacks keeps at most one pending delayedTask; the stop event fires 2000 ms after
	 * the last call.
	 */
	public void resetIdleTimer() {
		handler.removeCallbacks(delayedTask);
		handler.postDelayed(delayedTask, 2000);
	}

	/**
	 * Blank or whitespace-only input disables both Clear and Translate and gives them the gray
	 * background.
	 */
	private void updateClearButtons() {
		String sText = inputText.getText().toString().trim();
		if( TextUtils.isEmpty(sText)) {
			clearButton.setEnabled(false);
			clearButton.setBackgroundResource(R.drawable.btn_gray);
			translateButton.setEnabled(false);
			translateButton.setBackgroundResource(R.drawable.btn_gray);
		}else {
			clearButton.setEnabled(true);
			clearButton.setBackgroundResource(R.drawable.skin_btn_green);
			translateButton.setEnabled(true);
			translateButton.setBackgroundResource(R.drawable.skin_btn_green);
		}
	}

	private void updateActionButtons() {
		String sText = outputText.getText().toString().trim();
		if( TextUtils.isEmpty(sText)) {
			sendButton.setEnabled(false);
			sendButton.setBackgroundResource(R.drawable.btn_gray);
			pasteButton.setEnabled(false);
			pasteButton.setBackgroundResource(R.drawable.btn_gray);
			insertButton.setEnabled(false);
			insertButton.setBackgroundResource(R.drawable.btn_gray);
		}else if( sText.compareTo(ProgramHelper.getContext().getString(R.string.report_sending_failed)) == 0) {
			sendButton.setEnabled(false);
			sendButton.setBackgroundResource(R.drawable.btn_gray);
			pasteButton.setEnabled(false);
			pasteButton.setBackgroundResource(R.drawable.btn_gray);
			insertButton.setEnabled(false);
			insertButton.setBackgroundResource(R.drawable.btn_gray);
		}else {
			sendButton.setEnabled(true);
			sendButton.setBackgroundResource(R.drawable.skin_btn_green);
			pasteButton.setEnabled(true);
			pasteButton.setBackgroundResource(R.drawable.skin_btn_green);
			insertButton.setEnabled(true);
			insertButton.setBackgroundResource(R.drawable.skin_btn_green);
		}

		if( !showSendButton ) {
			pasteButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			insertButton.setVisibility(View.GONE);
		}else {
			pasteButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
			insertButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by translate(). onTranslated hides it again once a reply passes the stale check.
	 */
	private void showProgress() {
		progressPanel.setVisibility(View.VISIBLE);
		progressView.start();
	}

	private void hideProgress() {
		progressPanel.setVisibility(View.GONE);
		progressView.stop();
	}

	/**
	 * Builds a dialog only when none is open, so a second tap while one is showing is ignored. The
	 * same list view is put into each new dialog.
	 */
	private void showLanguageDialog(View content) {
		if( dialogContainer == null && activity != null) {
			dialogView = new DialogView(activity);
			dialogView.setView(content);
			dialogView.setButton(1, activity.getString(R.string.cancel), null);
			dialogView.setTitle(activity.getResources().getString(R.string.choose_language));
			dialogContainer = Dialogs.create(activity, dialogView);
			// On dismiss, releases the dialog view and clears both fields, so the next tap can
			// build a new dialog.
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if( dialogView != null ) {
						dialogView.release();
						dialogView = null;
					}
					dialogContainer = null;
				}
			});
		}
	}

	/**
	 * Built once and reused by every source dialog. It lists the items of getSourceAdapter, with
	 * the auto-detect entry first.
	 */
	private ListView getSourceListView() {
		if( sourceListView == null ) {
			sourceListView = new ListView(ProgramHelper.getProgramController());
			sourceListView.setDivider(ProgramHelper.getContext().getResources().getDrawable(R.drawable.divider3));
			sourceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			sourceListView.setAdapter(getSourceAdapter());
			sourceListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LanguageItem oItem = getSourceAdapter().getItemAt(position);
					sourceLanguage = oItem.getLanguage();
					String iso = sourceLanguage != null ? sourceLanguage.getCode() : "";
					setLanguageValue(topValue, iso, ProgramHelper.getContext().getString(R.string.autodetect), getSourceAdapter());
					if (dialogContainer != null) {
						dialogContainer.dismiss();
					}
					// In result mode a new choice translates again at once; in editing mode it
					// only updates the label.
					if( bottomPanel.getVisibility() != View.GONE ) {
						translate();
					}
				}
			});
		}
		return sourceListView;
	}

	/**
	 * Same as the source list, but for the target language and the bottom panel, with unknown as
	 * the empty label.
	 */
	private ListView getTargetListView() {
		if( targetListView == null ) {
			targetListView = new ListView(ProgramHelper.getProgramController());
			targetListView.setDivider(ProgramHelper.getContext().getResources().getDrawable(R.drawable.divider3));
			targetListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			targetListView.setAdapter(getTargetAdapter());
			targetListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LanguageItem oItem = getTargetAdapter().getItemAt(position);
					targetLanguage = oItem.getLanguage();
					String iso = targetLanguage != null ? targetLanguage.getCode() : "";
					setLanguageValue(bottomValue, iso, ProgramHelper.getContext().getString(R.string.unknown), getTargetAdapter());
					if (dialogContainer != null) {
						dialogContainer.dismiss();
					}
					if( bottomPanel.getVisibility() != View.GONE ) {
						translate();
					}
				}
			});
		}
		return targetListView;
	}

	/**
	 * Cached after the first call. The list is an auto-detect entry followed by the languages from
	 * the secondary list for the dispatcher's language code, keeping only entries that are both
	 * available and enabled.
	 */
	public AdapterLanguage getSourceAdapter() {
		if( sourceAdapter == null) {
			List<LanguageItem> oItems = new ArrayList<LanguageItem>();
			ProfileContext oProfile = getProfile2();
			oItems.add(new LanguageItem(oProfile, new LanguageEntry(ProgramHelper.getContext().getString(R.string.autodetect), "", ""), false).setIconResId(R.drawable.ic_chat_translation));
			String sLang = oProfile.getDispatcher().getLanguageCode();
			List<LanguageEntry> aLanguages = oProfile.getListManager().getSecondaryListFor(sLang);
			for (LanguageEntry languageEntry : aLanguages) {
				if( languageEntry.getData().isAvailable() && languageEntry.getData().isEnabled()) {
					oItems.add(new LanguageItem(oProfile, languageEntry, false));
				}
			}

			sourceAdapter = new AdapterLanguage(activity, oProfile, R.layout.control_icontext, oItems);
		}
		return sourceAdapter;
	}

	/**
	 * Same filtering as the source adapter, with no auto-detect entry, so a target must be picked
	 * from real languages.
	 */
	public AdapterLanguage getTargetAdapter() {
		if( targetAdapter == null) {
			List<LanguageItem> oItems = new ArrayList<LanguageItem>();
			ProfileContext oProfile = getProfile2();
			String sLang = oProfile.getDispatcher().getLanguageCode();
			List<LanguageEntry> aLanguages = oProfile.getListManager().getSecondaryListFor(sLang);
			for (LanguageEntry languageEntry : aLanguages) {
				if( languageEntry.getData().isAvailable() && languageEntry.getData().isEnabled()) {
					oItems.add(new LanguageItem(oProfile, languageEntry, false));
				}
			}
			targetAdapter = new AdapterLanguage(activity, oProfile, R.layout.control_icontext, oItems);
		}
		return targetAdapter;
	}

	/**
	 * Dispatches on the clicked view's id. The translate and repeat buttons share one branch.
	 */
	@Override
	public void onClick(View v) {
		// The listener gets both texts, the transcription, the language codes (empty when unset)
		// and the target's icon URLs (null when there is no target).
		if( pasteButton.getId() == v.getId()) {
			if( listener != null ) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Action", hasInputText ? "Replace" : "Paste");
				AnalyticsTracker.logEventWithParams("Action Translate Text", params);
				listener.onPaste(inputText.getText().toString(), outputText.getText().toString(),mutatedText.getText().toString(),
							sourceLanguage != null ? sourceLanguage.getCode() : "",
							targetLanguage != null ? targetLanguage.getCode() : "",
							targetLanguage != null ? targetLanguage.getIconUrl() : null,
							targetLanguage != null ? targetLanguage.getIconUrl2x() : null);
			}
		}else if( sendButton.getId() == v.getId()) {
			if( listener != null ) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Action", "Send");
				AnalyticsTracker.logEventWithParams("Action Translate Text", params);
				listener.onSend(inputText.getText().toString(), outputText.getText().toString(), mutatedText.getText().toString(),
						sourceLanguage != null ? sourceLanguage.getCode() : "",
						targetLanguage != null ? targetLanguage.getCode() : "",
						targetLanguage != null ? targetLanguage.getIconUrl() : null,
						targetLanguage != null ? targetLanguage.getIconUrl2x() : null);
			}
		}else if( topValue.getId() == v.getId()) {
			showLanguageDialog(getSourceListView());
		}else if( bottomValue.getId() == v.getId()) {
			showLanguageDialog(getTargetListView());
		}else if ((translateButton.getId() == v.getId()) || (repeatButton.getId() == v.getId())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Translate");
			AnalyticsTracker.logEventWithParams("Action Translate Text", params);
			translate();
		}else if( clearButton.getId() == v.getId()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Clear");
			AnalyticsTracker.logEventWithParams("Action Translate Text", params);
			// Setting empty text fires the input watcher, which disables Clear and Translate and
			// restarts the idle timer.
			inputText.setText("");
		}else if(insertButton.getId() == v.getId()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Insert");
			AnalyticsTracker.logEventWithParams("Action Translate Text", params);
			// Unlike paste and send, this passes null instead of an empty string for a missing
			// language.
			listener.onInsert(inputText.getText().toString(), outputText.getText().toString(),
					sourceLanguage != null ? sourceLanguage.getCode() : null,
					targetLanguage != null ? targetLanguage.getCode() : null);
		}else if( changeInputButton.getId() == v.getId()) {
			if( listener != null ) {
				// Packs the current languages and texts into a ChatItem of the kind
				// showTranslationTab restores.
				listener.onChangeInput(new ChatItem(sourceLanguage != null ? sourceLanguage.getCode() : "",
						targetLanguage != null ? targetLanguage.getCode() : "",
						inputText.getText().toString(),
						outputText.getText().toString(),
						mutatedText.getText().toString()
				));
			}
		}else if( closeButton.getId() == v.getId()) {
			if( listener != null ) {
				listener.onClose();
			}
		}
	}

	/**
	 * Callbacks for the host screen. onWritingEvent receives 1 when typing starts and 0 after 2000
	 * ms without edits.
	 */
	public static interface TranslateListener {
		void onChangeInput(ChatItem oChatItem);
		void onSend(String sSourceText, String sTranslatedText, String sTranscription, String sISO2Source, String sISO2Target, String sImageMarker, String sImageMarker2x);
		void onPaste(String sSourceText, String sTranslatedText, String sTranscription, String sISO2Source, String sISO2Target, String sImageMarker, String sImageMarker2x);
		void onInsert(String sSourceText, String sTranslatedText, String sISO2Source, String sISO2Target);
		void onClose();
		void onWritingEvent(int nEvent);
	}
}
