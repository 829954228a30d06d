/*
 * Drives a translation panel: it inflates its layout lazily in getView, lets the user enter text
 * and pick a source and target language, and shows the translated text and an optional
 * transcription. getView must run before any other public method, because showInput,
 * showTranslation and the hide setters all touch the view fields that findViews fills in. A
 * translation request goes from translate() through a lazily built TranslationDispatcher, whose
 * onTranslated hands the result to showTranslationResult. That method drops the result if the
 * languages changed since the request. Language lists and adapters are built once and cached, and
 * user actions are passed to a TranslateListener.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterLanguage;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ChatItem;
import com.zenvitor.android.help_classes.ContainerShownWaiter;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.servers.translate.Translation;
import com.zenvitor.android.servers.translate.TranslationDispatcher;
import com.zenvitor.android.servers.translate.TranslationItem;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ProfileHolder, whose getProfile2() supplies the profile used for language lookups and
 * for the dispatcher, and handles its own clicks by comparing view ids in onClick.
 */
public class TranslatePanel extends ProfileHolder implements View.OnClickListener {
	private View rootView;
	private View pnlTop;
	private View pnlBottom;
	private LinearLayout pnlTopValue;
	private LinearLayout pnlBottomValue;
	private EditText inputText;
	private EditText outputText;
	private EditText transcriptionText;
	
	private View pnlProgress;
	private View btnSend;
	private View btnPaste;
	private View btnClear;
	private View btnTranslate;
	private View btnInsert;
	private View btnChangeInput;
	private View btnClose;
	private View btnRepeat;
	private ControlSpriteAnimator progressAnimator;
	private Context context;
	private TranslateListener callback;
	private View pnlInTextActions;
	
	/**
	 * Both are non-null only while a language picker dialog is open; showLanguagePicker uses
	 * dialogContainer to refuse a second dialog, and the dismiss listener clears both.
	 */
	private DialogView dialogView;
	private DialogContainer dialogContainer;
	
	/**
	 * The base language list, shared by both adapters; sourceLanguagesWithAuto is a separate copy
	 * with an autodetect entry at the front, so that entry never appears in the target list.
	 */
	private List<LanguageItem> sourceLanguages;
	private List<LanguageItem> sourceLanguagesWithAuto;
	private AdapterLanguage sourceAdapter;
	private SectionalListView sourceListView;
	private AdapterLanguage targetAdapter;
	private SectionalListView targetListView;
	private TranslationDispatcher translator;
	/**
	 * A null sourceLanguage means auto-detect: an empty code is sent to the translator and the top
	 * panel shows the autodetect string. A null targetLanguage shows the unknown string instead.
	 */
	private LanguageEntry sourceLanguage;
	private LanguageEntry targetLanguage;
	/**
	 * Key under which the chosen target language is stored in the user settings, so each key keeps
	 * its own target.
	 */
	private final String profileKey;
	/**
	 * Language codes used for the last request. showTranslationResult compares them with the
	 * current selection and drops a result that no longer matches.
	 */
	private String lastSourceLang;
	private String lastTargetLang;
	/**
	 * Time of the last typing notification in milliseconds, used to throttle onTypingChanged(1);
	 * onClick resets it to 0 on send.
	 */
	private long lastSendTime;
	private IKeyboardHolder keyboardHolder;
	/**
	 * Set in showInput from the text passed in; it chooses the paste button's replace or paste
	 * look and the value logged when that button is pressed.
	 */
	private boolean hasInputText;
	/**
	 * When true, setInputEnabled leaves btnChangeInput alone, so switching modes does not show it
	 * again after setChangeInputHidden hid it.
	 */
	private boolean hideChangeInput;
	private boolean hideSend;
	
	/**
	 * Only stores its arguments; no view exists until getView is called.
	 */
	public TranslatePanel(Context context, ProfileContext profile, String profileKey, IKeyboardHolder keyboardHolder) {
		super(profile);
		this.context = context;
		this.profileKey = profileKey;
		this.keyboardHolder = keyboardHolder;
	}
	
	/**
	 * Creates the dispatcher on first use and reuses it afterwards. The anonymous subclass keeps
	 * the base onTranslated behavior by calling super first, then routes the result to the panel.
	 */
	private TranslationDispatcher getTranslator() {
		 if (translator == null) {
			TranslationDispatcher t = new TranslationDispatcher(getProfile2()) {
				@Override
				public void onTranslated(String translation, String sourceLang,	String targetLang, Translation result) {
					super.onTranslated(translation, sourceLang, targetLang, result);
					showTranslationResult(result);
				}
			};
			
			translator = t;
		 }
		return translator;
	}

	/**
	 * Shows a translation result, but only when the current languages still equal those recorded
	 * by translate(); a null recorded value counts as a match. For example, a request sent for en
	 * to de is ignored if the target is now fr, and the progress panel then stays visible until
	 * the newer request returns.
	 */
	private void showTranslationResult(Translation result) {
		String sourceLang = sourceLanguage != null ? sourceLanguage.getShortName() : "";
		String targetLang = targetLanguage != null ? targetLanguage.getShortName() : "";
		
		if ((lastSourceLang == null || lastSourceLang.compareTo(sourceLang) == 0) && 
			(lastTargetLang == null || lastTargetLang.compareTo(targetLang) == 0)) {
			btnChangeInput.setEnabled(true);
			outputText.setGravity(Gravity.TOP);
			// Resets the typeface to normal, since an earlier failure display may have left it
			// italic.
			outputText.setTypeface(Typeface.create(outputText.getTypeface(), Typeface.NORMAL));
			
			// A null result or empty text counts as a failure: the failure string is shown in
			// italics, centered, with the repeat button and no transcription.
			if (result == null || StringHelper.isEmpty((CharSequence) result.getText())) {
				outputText.setTypeface(outputText.getTypeface(), Typeface.ITALIC);
				outputText.setGravity(Gravity.CENTER_HORIZONTAL);
				outputText.setText(ProgramHelper.getString(R.string.report_sending_failed));
				btnRepeat.setVisibility(View.VISIBLE);
				Resources r = ProgramHelper.getProgramController().getResources();
				int minHeight = r.getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
				outputText.setMinimumHeight(minHeight);
				// Both the View minimum and the TextView minimum height are set, so the text box
				// uses the height from the resource.
				outputText.setMinHeight(minHeight);
				transcriptionText.setText("");
				transcriptionText.setVisibility(View.GONE);
			} else {
				btnRepeat.setVisibility(View.GONE);
				SpannableStringBuilder chatText = new SpannableStringBuilder(result.getText());
				
				// make smiles visible
				TextFormatter.applySpans(chatText, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
				outputText.setText(chatText);
				
				// With auto-detect, the detected language becomes the selected source and the top
				// panel shows it, so later requests send that language instead of an empty code.
				if (sourceLanguage == null) {
					
					if (!StringHelper.isEmpty((CharSequence) result.getDetectedLanguage())) {
						sourceLanguage = getProfile2().getCacheHelper().getPrimaryItem(result.getDetectedLanguage());
						showLanguageValue(pnlTopValue, sourceLanguage != null ? sourceLanguage.getShortName() : "", ProgramHelper.getString(R.string.autodetect), getSourceAdapter());
					}							
				}
				// A transliteration gets its own field, and the output box switches to the taller
				// minimum height resource meant for use with a transcription.
				if (!StringHelper.isEmpty((CharSequence) result.getTransliteration())) {
						
					Resources r = ProgramHelper.getProgramController().getResources();
					int minHeight = r.getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text_with_transcription);
					outputText.setMinimumHeight(minHeight);
					outputText.setMinHeight(minHeight);
					chatText = new SpannableStringBuilder(result.getTransliteration());
					
					// make smiles visible
					TextFormatter.applySpans(chatText, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
					
					transcriptionText.setText(chatText);
					transcriptionText.setVisibility(View.VISIBLE);
				}
				else {
					Resources r = ProgramHelper.getProgramController().getResources();
					int minHeight = r.getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
					outputText.setMinimumHeight(minHeight);
					outputText.setMinHeight(minHeight);
					transcriptionText.setText("");
					transcriptionText.setVisibility(View.GONE);
				}
			}
			// Progress is hidden only on this path, so a dropped result leaves the progress panel
			// as it was.
			hideProgress();
		}
	}
	
	/**
	 * Restores a saved ChatItem in read-only result mode. Languages are loaded from the item, and
	 * the item's target replaces the loaded one when it resolves to a translatable language.
	 */
	public void showTranslation(ChatItem item) {
		btnChangeInput.setEnabled(true);
		loadLanguages(item.getSourceLanguage(), item.getTargetLanguage());
		LanguageEntry itemTarget = getProfile2().getCacheHelper().getPrimaryItem(item.getTargetLanguage());
		if (itemTarget != null && AppLanguageHelper.hasTranslation(itemTarget.getShortName(), getProfile2()))
			targetLanguage = itemTarget;
		SpannableStringBuilder chatText = new SpannableStringBuilder(item.getInputText());
		// make smiles visible
		TextFormatter.applySpans(chatText, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
		inputText.setText(chatText);
				
		// A stored output equal to the failure string is treated like an empty one, so a saved
		// failure reopens with the repeat button instead of as sendable text.
		if (StringHelper.isEmpty((CharSequence) item.getOutputText()) || item.getOutputText().equals(ProgramHelper.getString(R.string.report_sending_failed))) {
			outputText.setTypeface(outputText.getTypeface(), Typeface.ITALIC);
			outputText.setGravity(Gravity.CENTER_HORIZONTAL);
			outputText.setText(ProgramHelper.getString(R.string.report_sending_failed));
			btnRepeat.setVisibility(View.VISIBLE);
			Resources r = ProgramHelper.getProgramController().getResources();
			int minHeight = r.getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
			outputText.setMinimumHeight(minHeight);
			outputText.setMinHeight(minHeight);
			transcriptionText.setText("");
			transcriptionText.setVisibility(View.GONE);
		} else {
			btnRepeat.setVisibility(View.GONE);
			chatText = new SpannableStringBuilder(item.getOutputText());
			// make smiles visible
			TextFormatter.applySpans(chatText, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
			outputText.setText(chatText);
			
			if (!StringHelper.isEmpty((CharSequence) item.getTranscription())) {
				
				Resources r = ProgramHelper.getProgramController().getResources();
				int minHeight = r.getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text_with_transcription);
				outputText.setMinimumHeight(minHeight);
				outputText.setMinHeight(minHeight);
				chatText = new SpannableStringBuilder(item.getTranscription());
				
				// make smiles visible
				TextFormatter.applySpans(chatText, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
				
				transcriptionText.setText(chatText);
				transcriptionText.setVisibility(View.VISIBLE);
			}
			else {

				Resources r = ProgramHelper.getProgramController().getResources();
				int minHeight = r.getDimensionPixelSize(com.zenvitor.android.common.R.dimen.translate_min_height_text);
				outputText.setMinimumHeight(minHeight);
				outputText.setMinHeight(minHeight);
				transcriptionText.setText("");
				transcriptionText.setVisibility(View.GONE);
			}
		}
		// Disabling input shows the result panel; the language panels are redrawn after that,
		// since loadLanguages may have changed the selection.
		setInputEnabled(false);		
		showLanguageValue(pnlTopValue, sourceLanguage != null ? sourceLanguage.getShortName() : "", ProgramHelper.getString(R.string.autodetect), getSourceAdapter());
		showLanguageValue(pnlBottomValue, targetLanguage != null ? targetLanguage.getShortName() : "", ProgramHelper.getString(R.string.unknown), getTargetAdapter());
	}
	
	public void setCallback(TranslateListener callback) {
		this.callback = callback;
	}
	
	/**
	 * Opens the panel in editing mode with the given text. The source comes from primaryLocale,
	 * and the target comes from the stored setting or from locale. Any earlier output is cleared
	 * and its typeface reset.
	 */
	public void showInput(String text, String primaryLocale, String locale) {
		loadLanguages(primaryLocale, locale);
		SpannableStringBuilder chatText = new SpannableStringBuilder(text);
		TextFormatter.applySpans(chatText, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
		inputText.setText(chatText);
		outputText.setText("");
		outputText.setGravity(Gravity.TOP);
		outputText.setTypeface(Typeface.create(outputText.getTypeface(), Typeface.NORMAL));
		setInputEnabled(true);
		showLanguageValue(pnlTopValue, sourceLanguage != null ? sourceLanguage.getShortName() : "", ProgramHelper.getString(R.string.autodetect), getSourceAdapter());
		showLanguageValue(pnlBottomValue, targetLanguage != null ? targetLanguage.getShortName() : "", ProgramHelper.getString(R.string.unknown), getTargetAdapter());
	
		// Whitespace-only text counts as empty here, so "  " gives the paste look and focuses the
		// input.
		hasInputText = !TextUtils.isEmpty(inputText.getText().toString().trim());
		if (hasInputText) {
			ImageView imgPaste = (ImageView)btnPaste.findViewById(R.id.imgPaste);
			imgPaste.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_translate_btn_replace));
			TextView txtPaste = (TextView)btnPaste.findViewById(R.id.txtPaste);
			txtPaste.setText(ProgramHelper.getString(R.string.replace));
		}
		else {
			ImageView imgPaste = (ImageView)btnPaste.findViewById(R.id.imgPaste);
			imgPaste.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_translate_paste));
			TextView txtPaste = (TextView)btnPaste.findViewById(R.id.txtPaste);
			txtPaste.setText(ProgramHelper.getString(R.string.paste));
			
			// focus input text
			focusInputText();
		}			
			
	}
	
	/**
	 * The focus request and keyboard are posted with a 100 ms delay on pnlTop. Any exception there
	 * is logged and not passed on.
	 */
	private void focusInputText() {
		pnlTop.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					inputText.requestFocus();
					if (keyboardHolder != null)
						keyboardHolder.showKeyboard();
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		},100);	
	}

	/**
	 * true gives editing mode: the input is enabled, the result panel is hidden and the in-text
	 * actions are shown. false gives result mode, which does the opposite. The language pickers
	 * check pnlBottom's visibility to decide whether a new choice should translate again.
	 */
	private void setInputEnabled(boolean val) {
		if (val) {
			inputText.setEnabled(true);
			inputText.setBackgroundResource(R.drawable.skin_back_input_text);
			pnlBottom.setVisibility(View.GONE);
			pnlInTextActions.setVisibility(View.VISIBLE);
			if (!hideChangeInput)
				btnChangeInput.setVisibility(View.GONE);
		} else {
			inputText.setEnabled(false);
			inputText.setBackgroundResource(R.drawable.skin_back_input_text_translate);
			pnlBottom.setVisibility(View.VISIBLE);
			pnlInTextActions.setVisibility(View.GONE);
			if (!hideChangeInput)
				btnChangeInput.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resolves the source from fromPrimaryLocale and drops it when it cannot be translated. The
	 * target comes first from the setting stored under profileKey, and otherwise from
	 * targetLocale, which is then saved as the new setting.
	 */
	private void loadLanguages(String fromPrimaryLocale, String targetLocale) {
		ListManager cache = getProfile2().getCacheHelper();		
		sourceLanguage = cache.getPrimaryItem(fromPrimaryLocale);
		if (sourceLanguage != null && !AppLanguageHelper.hasTranslation(sourceLanguage.getShortName(), getProfile2()))
			sourceLanguage = null;
		
		String targetLang = AppConfig.instance.getUserSettings().getTranslateLocale(profileKey);
		// The target field is only overwritten here, never reset first, so a language set by an
		// earlier call stays when the stored setting is missing or not translatable.
		if (targetLang != null && AppLanguageHelper.hasTranslation(targetLang, getProfile2()))
			targetLanguage = cache.getPrimaryItem(targetLang);
		// When neither source gives a translatable language, the target stays null and the bottom
		// panel shows the unknown string.
		if (targetLanguage == null) {
			targetLanguage = cache.getPrimaryItem(targetLocale);
			if (targetLanguage != null && AppLanguageHelper.hasTranslation(targetLanguage.getShortName(), getProfile2()))
				AppConfig.instance.getUserSettings().setTranslateLocale(profileKey, targetLanguage.getShortName());
			else
				targetLanguage = null;
		}
		
	}

	/**
	 * Does nothing unless checkFeature(1) returns true. Otherwise it switches to result mode,
	 * records the language pair for the stale-result check, clears the old output, shows progress
	 * and then starts the request.
	 */
	private void translate() {
		if (VersionInfoHandler.instance.checkFeature(1)) {
			setInputEnabled(false);
			btnRepeat.setVisibility(View.GONE);
			btnChangeInput.setEnabled(false);
			
			String sourceLang = sourceLanguage != null ? sourceLanguage.getShortName() : "";
			String targetLang = (this.targetLanguage != null ? this.targetLanguage.getShortName() : "");
			lastSourceLang = sourceLang;
			lastTargetLang = targetLang;
			// Clearing the output fires the output watcher, which disables send, paste and insert
			// until a result arrives.
			outputText.setText("");
			transcriptionText.setText("");
			showProgress();			
			
			Map<String, String> params = new HashMap<String, String>();
			// Empty codes are logged with readable placeholders, so an auto-detect request is
			// logged as From "Auto Detect".
			params.put("From", TextUtils.isEmpty(sourceLang) ? "Auto Detect" : sourceLang);
			params.put("To", TextUtils.isEmpty(targetLang) ? "Unknown" : targetLang);
			AnalyticsTracker.logEventWithParams("Action Translate", params);
			
			// text made only of smiles is shown as is, without a translation request
			if (isSmileOnly(inputText.getText().toString().trim()))				
				showTranslationResult(new TranslationItem(inputText.getText().toString(), null, null, 0));
			else
				getTranslator().translate(inputText.getText().toString(), sourceLang, targetLang);
		}		
	}
	
	
	
	/**
	 * Replaces the panel's content with the adapter's row for the code. When the adapter returns
	 * no view, a plain text value showing the fallback string (unknownResId) is shown instead.
	 */
	private void showLanguageValue(LinearLayout parent, String locale, String unknownResId, AdapterLanguage adapter) {
		View view = adapter.createViewForCode(locale, false);
		if (view != null) {
			parent.removeAllViews();
			parent.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		else {			
			TextView txtLang = (TextView)LayoutInflater.from(rootView.getContext()).inflate(R.layout.control_settings_txtvalue, null);			
			parent.removeAllViews();
			parent.addView(txtLang, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			txtLang.setText(unknownResId);
		}
	}

	/**
	 * Inflates the layout once with no parent, then finds views and binds listeners. Later calls
	 * return the same view.
	 */
	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_translate, null);
			findViews();
			bindListeners();
		}
		return rootView;
	}
	
	/**
	 * Safe to call getView() here: rootView is already set, so each call just returns it and
	 * inflation does not repeat.
	 */
	private void findViews() {
		btnChangeInput = getView().findViewById(R.id.btnChangeInput);
		btnClose = getView().findViewById(R.id.btnClose);
		btnRepeat = getView().findViewById(R.id.btnRepeat);
		pnlTop = getView().findViewById(R.id.pnlTop);
		pnlBottom = getView().findViewById(R.id.pnlBottom);
		pnlTopValue = (LinearLayout)getView().findViewById(R.id.pnlTopValue);
		pnlBottomValue = (LinearLayout)getView().findViewById(R.id.pnlBottomValue);
		inputText = (EditText)getView().findViewById(R.id.txtInText);
		outputText = (EditText)getView().findViewById(R.id.txtOutText);
		transcriptionText = (EditText)getView().findViewById(R.id.txtOutTranscription);
		pnlProgress = getView().findViewById(com.zenvitor.android.common.R.id.pnlProgress);
		progressAnimator = (ControlSpriteAnimator)getView().findViewById(R.id.progress);
		
		btnSend = getView().findViewById(R.id.btnSend);
		btnPaste = getView().findViewById(R.id.btnPaste);
		btnClear = getView().findViewById(R.id.btnClear);
		btnTranslate = getView().findViewById(R.id.btnTranslate);
		btnInsert = getView().findViewById(R.id.btnInsert);
		pnlInTextActions = getView().findViewById(R.id.pnlInTextActions);
	}
	
	/**
	 * Wires every button and both language panels to onClick and adds the two text watchers. It
	 * ends with hideProgress, which stops the animator started just above, so the panel starts
	 * without a spinner.
	 */
	private void bindListeners() {
		btnClose.setOnClickListener(this);
		btnRepeat.setOnClickListener(this);
		btnChangeInput.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnTranslate.setOnClickListener(this);
		btnInsert.setOnClickListener(this);
		btnPaste.setOnClickListener(this);
		pnlTopValue.setOnClickListener(this);
		pnlBottomValue.setOnClickListener(this);
		progressAnimator.setProgressStyle(LoadingStyle.createDefault());
		progressAnimator.startAnimation();
		
		inputText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				long currentTm = System.currentTimeMillis();				
				// Typing is reported at most once per 1000 ms and only for non-empty text: with
				// lastSendTime at 0 the first key fires, a key 500 ms later is skipped, and one at
				// 1200 ms fires again.
				if (callback != null && (currentTm - lastSendTime) > 1000 && !TextUtils.isEmpty(s)) {
					callback.onTypingChanged(1);
					lastSendTime = currentTm;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps clear and translate in step with the input, including clears done by code.
				updateClearButtons();
			}
		});
		
		outputText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps send, paste and insert in step with the output, so a cleared output or the
				// failure string cannot be passed on.
				updateSendButtons();
			}
		});
		
		hideProgress();
	}
	
	/**
	 * Blank input after trimming disables and grays clear and translate; any other text enables
	 * them with the green background.
	 */
	private void updateClearButtons() {
		if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
			btnClear.setEnabled(false);
			btnClear.setBackgroundResource(R.drawable.btn_gray);
			btnTranslate.setEnabled(false);
			btnTranslate.setBackgroundResource(R.drawable.btn_gray);
		} else {
			btnClear.setEnabled(true);
			btnClear.setBackgroundResource(R.drawable.skin_btn_green);
			btnTranslate.setEnabled(true);
			btnTranslate.setBackgroundResource(R.drawable.skin_btn_green);
		}
	}

	/**
	 * The failure string is shown in the output box, so it is treated like empty text and the
	 * three action buttons are disabled for it as well.
	 */
	private void updateSendButtons() {
		String text = outputText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			btnSend.setEnabled(false);
			btnSend.setBackgroundResource(R.drawable.btn_gray);
			btnPaste.setEnabled(false);
			btnPaste.setBackgroundResource(R.drawable.btn_gray);
			btnInsert.setEnabled(false);
			btnInsert.setBackgroundResource(R.drawable.btn_gray);
		} else if (text.compareTo(ProgramHelper.getString(R.string.report_sending_failed)) == 0) {
			btnSend.setEnabled(false);
			btnSend.setBackgroundResource(R.drawable.btn_gray);
			btnPaste.setEnabled(false);
			btnPaste.setBackgroundResource(R.drawable.btn_gray);
			btnInsert.setEnabled(false);
			btnInsert.setBackgroundResource(R.drawable.btn_gray);
		} else {
			btnSend.setEnabled(true);
			btnSend.setBackgroundResource(R.drawable.skin_btn_green);
			btnPaste.setEnabled(true);
			btnPaste.setBackgroundResource(R.drawable.skin_btn_green);
			btnInsert.setEnabled(true);
			btnInsert.setBackgroundResource(R.drawable.skin_btn_green);
		}
	}

	private void showProgress() {
		pnlProgress.setVisibility(View.VISIBLE);
		progressAnimator.startAnimation();		
	}
	
	private void hideProgress() {
		pnlProgress.setVisibility(View.GONE);
		progressAnimator.stopAnimation();
	}
	
	/**
	 * Opens one language dialog at a time, and only when a current activity exists; otherwise the
	 * call does nothing. The cached list view may still belong to an earlier dialog, so it is
	 * detached from its old parent before it is reused.
	 */
	private void showLanguagePicker(final SectionalListView view, final SectionalListView.SectionalListAdapter adapter) {
		if (dialogContainer == null) {
			final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity != null) {
				if (keyboardHolder != null)
					keyboardHolder.hideKeyboard();
				ViewHelper.detachFromParent(view);
				
				// The adapter is attached only once the container has loaded, and only on the
				// first opening. Later openings already have it, so their loading view is hidden
				// at once.
				ContainerShownWaiter waiter = new ContainerShownWaiter(context) {				
					@Override
					protected void onLoaded() {
						if(view.getAdapter() == null)
							view.setAdapter(adapter);
					}
				};
				if(view.getAdapter() != null)
					waiter.hideLoading();
				waiter.setView(view);
				waiter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				
				dialogView = new DialogView(context);
				dialogView.setContent(waiter);
				dialogView.setButton(1, ProgramHelper.getString(R.string.cancel), null);
				dialogView.setTitle(context.getResources().getString(R.string.choose_language));
				dialogContainer = Dialogs.show(activity, dialogView);
				dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Releasing and clearing both fields here lets the next click open a new
						// picker.
						if (dialogView != null)
							dialogView.release();
						dialogView = null;
						dialogContainer = null;
					}
				});
			}
		}
	}
	
	/**
	 * Built once. Picking a source updates the selection and the top panel and closes the dialog.
	 * It translates again only in result mode, where pnlBottom is visible.
	 */
	private SectionalListView getSourceListView() {
		if (sourceListView == null) {
			sourceListView = new SectionalListView(ProgramHelper.getProgramController());					
			sourceListView.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
			sourceListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			sourceListView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {				
				@Override
				public void onItemSelected(Adapter adapter, View view, int position, long _id) {					
					LanguageItem item = getSourceAdapter().getItemAt(position);
					sourceLanguage = item.getLanguage();
					String locale = sourceLanguage != null ? sourceLanguage.getShortName() : "";									
					showLanguageValue(pnlTopValue, locale, ProgramHelper.getString(R.string.autodetect), getSourceAdapter());	
					if (dialogContainer != null)
						dialogContainer.dismiss();
					if (pnlBottom.getVisibility() != View.GONE)
						translate();
				}
			});
		}
		
		return sourceListView;
	}
	
	/**
	 * Built once. Like the source list, except that the chosen target is also saved under
	 * profileKey, so loadLanguages picks it again next time.
	 */
	private SectionalListView getTargetListView() {
		if (targetListView == null) {
			targetListView = new SectionalListView(ProgramHelper.getProgramController());
			targetListView.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
			targetListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			targetListView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
				@Override
				public void onItemSelected(Adapter adapter, View view, int position, long _id) {
					LanguageItem item = getTargetAdapter().getItemAt(position);
					targetLanguage = item.getLanguage();
					String locale = targetLanguage != null ? targetLanguage.getShortName() : "";
					
					AppConfig.instance.getUserSettings().setTranslateLocale(profileKey, locale);
					showLanguageValue(pnlBottomValue, locale, ProgramHelper.getString(R.string.unknown), getTargetAdapter());
					if (dialogContainer != null)
						dialogContainer.dismiss();
					if (pnlBottom.getVisibility() != View.GONE)
						translate(); 
				}
			});
		}
		
		return targetListView;
	}
	
	/**
	 * Copies the shared list and puts an autodetect entry at index 0 with the translation icon. It
	 * is built once.
	 */
	private List<LanguageItem> getSourceLanguageItems() {
		if(sourceLanguagesWithAuto == null) {
			sourceLanguagesWithAuto = new ArrayList<LanguageItem>(getLanguageItems());			
			sourceLanguagesWithAuto.add(0, new LanguageItem(getProfile2(), new LanguageEntry(ProgramHelper.getString(R.string.autodetect), "", ""), false).setIconResId(R.drawable.ic_chat_translation));
		}		
		return sourceLanguagesWithAuto;
	}

	
	/**
	 * Built once from two sections. The first holds the user's spoken and learning languages,
	 * de-duplicated, resolved through the cache and sorted for the dispatcher's language code. The
	 * second holds the cache's secondary list for that code. Each section keeps only languages
	 * that support translation and are enabled, and gets its own label and the title "a" or "b".
	 */
	private List<LanguageItem> getLanguageItems() {
		if (sourceLanguages == null) {
			sourceLanguages = new ArrayList<LanguageItem>();
			
			ProfileContext profile = getProfile2();
			
			List<MomentFilter> uniqueLanguages = new ArrayList<MomentFilter>();						
			uniqueLanguages.addAll(profile.getUser().getSpokenLanguages());
			uniqueLanguages.addAll(profile.getUser().getLearningLanguages());
			
			List<MomentFilter> list = AppLanguageHelper.distinctByKey(uniqueLanguages);
			List<LanguageEntry> yourList = new ArrayList<LanguageEntry>();					
			for (MomentFilter mfilter : list) {
				LanguageEntry lang = profile.getCacheHelper().getPrimaryItem(mfilter.getLocale());
				// Locales the cache cannot resolve are skipped, as are languages that cannot be
				// translated or are disabled.
				if (lang != null && lang.getData().isTranslateSupported() && lang.getData().isEnabled())
					yourList.add(lang);
			}
						
			ListManager.sortPrimaryList(profile.getDispatcher().getLanguageCode(), false, yourList);
			String yourLanguages = ProgramHelper.getString(R.string.your_languages) + ":";
			String otherLanguages = ProgramHelper.getString(R.string.other_languages) + ":";
			
			// your languages
			for (LanguageEntry lang : yourList)
				sourceLanguages.add(new LanguageItem(profile, lang, false).setLabel(yourLanguages).setTitle("a").setSpecial(false));
							
			// other languages
			List<LanguageEntry> primaryList = profile.getCacheHelper().getSecondaryListFor(profile.getDispatcher().getLanguageCode());							
			for (LanguageEntry lang : primaryList) {
				if (lang.getData().isTranslateSupported() && lang.getData().isEnabled())
					sourceLanguages.add(new LanguageItem(profile, lang, false).setLabel(otherLanguages).setTitle("b").setSpecial(false));
			}
		}
		
		return sourceLanguages;
	}
		
	/**
	 * The source adapter uses the list with the autodetect entry; the target adapter uses the
	 * shared list without it.
	 */
	private AdapterLanguage getSourceAdapter() {
		if (sourceAdapter == null)
		{
			sourceAdapter = new AdapterLanguage(context, getProfile2(), R.layout.control_icontext, getSourceLanguageItems())
				.setFlags(true, true, true);			
		}
		return sourceAdapter;
	}
	
	public AdapterLanguage getTargetAdapter() {
		if (targetAdapter == null)
		{
			targetAdapter = new AdapterLanguage(context, getProfile2(), R.layout.control_icontext, getLanguageItems())
				.setFlags(true, true, true);			
		}
		return targetAdapter;
	}

	/**
	 * Dispatches on view id. Paste, send and change-input pass missing languages as empty strings
	 * and missing icon URLs as null, while insert passes missing languages as null.
	 */
	@Override
	public void onClick(View btn) {
		if (btnPaste.getId() == btn.getId()) {
			if (callback != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Action", hasInputText ? "Replace" : "Paste");
				AnalyticsTracker.logEventWithParams("Action Translate Text", params);
				
				callback.onReplace(inputText.getText().toString(), outputText.getText().toString(), transcriptionText.getText().toString(),
						sourceLanguage != null ? sourceLanguage.getShortName() : "", 
						targetLanguage != null ? targetLanguage.getShortName() : "",
						targetLanguage != null ? targetLanguage.getIconUrl() : null,
						targetLanguage != null ? targetLanguage.getIconUrl2x() : null);
			}
		} else if (btnSend.getId() == btn.getId()) {
			if (callback != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Action", "Send");
				AnalyticsTracker.logEventWithParams("Action Translate Text", params);
				
				// Resetting the throttle lets the next key send a typing notice at once, and
				// typing 0 is reported before the message goes out.
				lastSendTime = 0;
				callback.onTypingChanged(0);
				callback.onSend(inputText.getText().toString(), outputText.getText().toString(), transcriptionText.getText().toString(),
						sourceLanguage != null ? sourceLanguage.getShortName() : "", 
						targetLanguage != null ? targetLanguage.getShortName() : "",
						targetLanguage != null ? targetLanguage.getIconUrl() : null,
						targetLanguage != null ? targetLanguage.getIconUrl2x() : null);
			}
		} else if (pnlTopValue.getId() == btn.getId()) {
			showLanguagePicker(getSourceListView(), getSourceAdapter());
		} else if (pnlBottomValue.getId() == btn.getId()) {
			showLanguagePicker(getTargetListView(), getTargetAdapter());
		} else if (btnTranslate.getId() == btn.getId() || btnRepeat.getId() == btn.getId()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Translate");
			AnalyticsTracker.logEventWithParams("Action Translate Text", params);
			
			translate();
		} else if (btnClear.getId() == btn.getId()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Clear");
			AnalyticsTracker.logEventWithParams("Action Translate Text", params);
			
			// Setting empty text fires the input watcher, which disables clear and translate.
			inputText.setText("");
		} else if (btnInsert.getId() == btn.getId()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Insert");
			AnalyticsTracker.logEventWithParams("Action Translate Text", params);
			
			callback.onInsert(inputText.getText().toString(), outputText.getText().toString(), 
					sourceLanguage != null ? sourceLanguage.getShortName() : null, 
					targetLanguage != null ? targetLanguage.getShortName() : null);
			
		} else if (btnChangeInput.getId() == btn.getId()) {
			// Packs the languages, input, output and transcription currently shown into a ChatItem
			// for the listener to save.
			if (callback != null)
				callback.onSaveRequest(new ChatItem(sourceLanguage != null ? sourceLanguage.getShortName() : "", 
						targetLanguage != null ? targetLanguage.getShortName() : "",  
						inputText.getText().toString(), outputText.getText().toString(), transcriptionText.getText().toString()));
		} else if (btnClose.getId() == btn.getId()) {
			if (callback != null)
				callback.onClose();
		}
	}
	
	
	/**
	 * True only when the text has at least one smile tag and the smile-tag matches times 7 plus
	 * the space matches equal the length. For example, 2 tag matches and 1 space match pass in a
	 * 15-character string and fail in a 16-character one; text with no tags gives false.
	 */
	private boolean isSmileOnly(String text) {
		int all = TextFormatter.count(text, SmileSpanCreator.SMILE_TAG_PATTERN);
		if (all > 0)
			return (all * 7) + TextFormatter.count(text, SmileSpanCreator.SPACE_PATTERN) == text.length();
		return false;
	}
	
	/**
	 * Callbacks for the panel's actions. This class passes onTypingChanged 1 while the user types
	 * and 0 just before a send.
	 */
	public interface TranslateListener {
		void onReplace(String text, String translation, String transcription, String fromLang, String targetLang, String targetLangIcon, String targetLangIcon2x);

		void onInsert(String text, String translation, String fromLang, String targetLang);

		void onSend(String text, String translation, String transcription, String fromLang, String targetLang, String targetLangIcon, String targetLangIcon2x);

		void onSaveRequest(ChatItem chatItem);

		void onClose();

		void onTypingChanged(int typing);
	}

	/**
	 * Must be called after getView. The flag also stops setInputEnabled from changing the button
	 * later.
	 */
	public void setChangeInputHidden(boolean hide) {
		hideChangeInput = hide;
		btnChangeInput.setVisibility(hideChangeInput ? View.GONE : View.VISIBLE);
		
	}
	
	/**
	 * Only the visibility changes here; updateSendButtons changes enabled state and background,
	 * never visibility, so a hidden send button stays hidden.
	 */
	public void setSendHidden(boolean hide) {
		hideSend = hide;
		btnSend.setVisibility(hideSend ? View.GONE : View.VISIBLE);		
	}
}
