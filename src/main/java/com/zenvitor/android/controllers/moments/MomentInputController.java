/*
 * Runs the text input for a moment post. It caps the text length, keeps the caret range in sync,
 * and inserts emoticons or translated text. An emoticon popup is toggled against the soft
 * keyboard, and emoticonsShown decides both the popup and the toggle icon. selectionStart and
 * selectionEnd are refreshed on focus, on text changes, on clicks, after backspace and when the
 * popup opens; emoticon selection reads and rewrites them. A lazily built translate panel opens in
 * a dialog, and its result is written back with smile spans and the caret at the end.
 */
package com.zenvitor.android.controllers.moments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.spannable.ITextMapper;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.controllers.ChatInputPopup;
import com.zenvitor.android.controllers.EmoticonPagerPanel;
import com.zenvitor.android.controllers.TranslatePanel;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ChatItem;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.android.servers.translate.LanguageResolver;
import com.zenvitor.android.ui.custom.ControlInputText;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.travel.android.R;

/**
 * Контроллер ввода Moment контента 
 *
 */
public class MomentInputController  extends ProfileHolder implements View.OnClickListener, ControlKeyboardDetector.IControlKeyboardDetectorListener  {

	public MomentInputController(Context context, View rootView, ProfileContext profile, IKeyboardHolder keyboardHolder, HudRootView hudRoot, ImageViewButton btnToggle) {
		super(profile);
		this.context = context;
		this.rootView = rootView;
		this.hudRoot = hudRoot;
		this.btnToggle = btnToggle;
		this.keyboardHolder = keyboardHolder;
		keyboardHolder.setKeyboardListener(this);
		findViews();
		setupListeners();
		// Runs last because it needs btnToggle. With emoticonsShown still false, it sets the
		// expression icon.
		updateToggleIcon();
	}

//region Fields

	private final Context context;
	private final View rootView;
	private final HudRootView hudRoot;
	private ImageViewButton btnToggle;
	private final IKeyboardHolder keyboardHolder;
	private ChatInputPopup stickerPanel;

//region Views

	private ImageViewButton btnSmiles;
	private ControlInputText etxtInput;

//endregion

	private boolean emoticonsShown = false;
	private DialogContainer uiNavigator;
	private DialogView smilesDialogView;
	private int selectionStart, selectionEnd;
	private TranslatePanel smilePanelView;


//endregion

//region Getters and Setters

	public TranslatePanel getSmilePanel() {
		// Built once and cached, so its settings and callbacks persist across dialogs. onReplace
		// and onInsert both close the dialog, rebuild the field with smile spans and move the
		// caret to the end. onReplace uses the returned text alone, while onInsert appends the
		// translation to the current text.
		if (smilePanelView == null) {
			smilePanelView = new TranslatePanel(context, getProfile2(), "-1000", keyboardHolder);
			smilePanelView.setCallback(new TranslatePanel.TranslateListener() {
				@Override
				public void onSend(String translationId, String text, String translation, String targetLang, String sourceLang, String deviceLang, String original) {
				}

				@Override
				public void onSaveRequest(ChatItem chatItem) {
				}

				@Override
				public void onClose() {
					if (uiNavigator != null)
						uiNavigator.dismiss();
				}

				@Override
				public void onTypingChanged(int typing) {
				}

				@Override
				public void onReplace(String translationId, String text, String translation, String targetLang, String sourceLang, String deviceLang, String original) {
					if (uiNavigator != null)
						uiNavigator.dismiss();
					SpannableStringBuilder spannable = new SpannableStringBuilder(text);
					TextFormatter.applySpans(spannable, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
					etxtInput.setText(spannable);
					etxtInput.setSelection(etxtInput.getText().toString().length());
				}

				@Override
				public void onInsert(String translationId, String translate, String translateLang, String sourceLang) {
					if (uiNavigator != null)
						uiNavigator.dismiss();
					SpannableStringBuilder spannable = new SpannableStringBuilder(String.format("%s%s", etxtInput.getText().toString(), translate));
					TextFormatter.applySpans(spannable, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
					etxtInput.setText(spannable);
					etxtInput.setSelection(etxtInput.getText().toString().length());
				}
			});
			smilePanelView.getView();
		}
		return smilePanelView;
	}

//endregion

//region Methods

	private void findViews(){
		etxtInput = (ControlInputText)rootView.findViewById(R.id.etxtPost);
		btnSmiles = (ImageViewButton) rootView.findViewById(R.id.btnTranslate);
	}

	private void setupListeners() {
		final int textLimit = ProgramHelper.getProgramController().getPostSettings().getTextLimit();
		btnSmiles.setOnClickListener(this);
		etxtInput.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(textLimit) {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						// LengthFilter returns null when the edit is kept as typed and a shortened
						// or empty sequence otherwise, so a non-null value means the limit cut the
						// input. For example, with a limit of 500 and 498 characters present,
						// pasting five keeps two and shows the error.
						CharSequence value = super.filter(source, start, end, dest, dstart, dend);
						if (value != null) {
							etxtInput.setError(String.format(ProgramHelper.getString(R.string.text_limit_error), textLimit));
						}
						return value;
					}
				}
		});
		etxtInput.setOnClickListener(this);
		etxtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Records the caret on focus so that an emoticon chosen later lands where the user
				// left it.
				if (hasFocus) {
					selectionStart = etxtInput.getSelectionStart();
					selectionEnd = etxtInput.getSelectionEnd();
				}
			}
		});
		etxtInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-reads the caret after each edit so the stored range tracks typing.
				selectionStart = etxtInput.getSelectionStart();
				selectionEnd = etxtInput.getSelectionEnd();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public CharSequence getText() {
		return etxtInput.getText();
	}

	public void setText(String text) {
		// Null becomes empty text. Smile tags are turned into spans and the caret moves to the
		// end.
		if (text == null)
			text = "";
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		TextFormatter.applySpans(spannable, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
		etxtInput.setText(spannable);
		etxtInput.setSelection(etxtInput.getText().toString().length());
	}

	//region Sticker

	final private ITextMapper smileMapper = new ITextMapper() {
		@Override
		public String map(String name) {
			// showSmilesDialog uses this mapping to rewrite the input text before handing it to
			// the translate panel.
			return SmileyRegistry.INSTANCE.getSmileyId(name);
		}
	};

	private ChatInputPopup getStickerPanel() {
		// Built once on first use; its select listener edits the input at the stored range.
		if (stickerPanel == null) {
			stickerPanel = new ChatInputPopup(context, hudRoot, keyboardHolder);
			stickerPanel.getPanel().setSelectListener(new EmoticonPagerPanel.EmoticonSelectListener() {

				@Override
        public void onEmoticonSelected(String name) {
					try {
						SpannableStringBuilder text = new SpannableStringBuilder(etxtInput.getText());
						//region replace or insert string

						// a backwards selection is put in ascending order
						if (selectionStart > selectionEnd) {
							int tmp = selectionStart;
							selectionStart = selectionEnd;
							selectionEnd = tmp;
						}
						// reset a stored selection that lies beyond the current text; a stale end
						// leaves a bare caret at the start, so no text is replaced
						if (text.length() < selectionStart) {
							selectionStart = 0;
						}
						if (text.length() < selectionEnd) {
							selectionEnd = selectionStart;
						}

						// An empty range inserts the name, and any other range is replaced. For
						// example, in "hello" with range 1..3 and a four-character name, the
						// result is "h" + name + "lo" with the caret at 5.
						if (selectionStart == selectionEnd) {
							text.insert(selectionStart, name);
						} else {
							text.replace(selectionStart, selectionEnd, name);
						}

						//endregion

            // apply smile replaces
						int size = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.text_18);
						// The span covers exactly the inserted name, at the text_18 size, and is
						// skipped when the registry returns no span.
						ImageSpan span = SmileyRegistry.createImageSpan(name, size);
						if (span != null) {
							text.setSpan(span, selectionStart, selectionStart + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

						int newPosition = selectionStart + name.length();
						etxtInput.setText(text, TextView.BufferType.SPANNABLE);
						selectionStart = newPosition;
						selectionEnd = newPosition;
						etxtInput.setSelection(selectionStart, selectionEnd);
						etxtInput.requestFocus();
					} catch (Exception ex) {
						// Any exception zeroes the stored selection. The field is untouched if the failure comes
						// before setText.
						selectionStart = 0;
						selectionEnd = 0;
					}
        }

				@Override
        public void onBackspace() {
					etxtInput.sendBackspace();
          // Backspace changes the text without a click or a focus change, so the range is re-read
          // here.
          selectionStart = etxtInput.getSelectionStart();
          selectionEnd = etxtInput.getSelectionEnd();
        }
			});
		}
		return stickerPanel;
	}

	private void showEmoticons() {
		if (!emoticonsShown) {
			// The flag is set before show and showKeyboard, so a keyboard callback during these
			// steps finds the popup already marked as shown. The caret is saved before the popup
			// opens.
			emoticonsShown = true;
			selectionStart = etxtInput.getSelectionStart();
			selectionEnd = etxtInput.getSelectionEnd();
			getStickerPanel().show();
			showKeyboard();
			updateToggleIcon();
		}
	}

	private void hideEmoticons() {
		if (emoticonsShown) {
			getStickerPanel().hide();
			// Closing the popup brings the keyboard back; resetEmoticons is the call that hides
			// both.
			showKeyboard();
			emoticonsShown = false;
			updateToggleIcon();
		}
	}

	public void toggleEmoticons() {
		if (!emoticonsShown) {
			showEmoticons();
		} else {
			hideEmoticons();
		}
	}

	private void showKeyboard() {
		etxtInput.requestFocus();
		keyboardHolder.show();
	}

	private void hideKeyboard() {
		keyboardHolder.hide();
	}

	public void resetEmoticons() {
		hideKeyboard();
		getStickerPanel().hide();
		emoticonsShown = false;
		updateToggleIcon();
	}


	//endregion

//endregion

//region Listeners

	//region Keyboard listeners

	@Override
	public void onKeyboardShown() {
		if (emoticonsShown)
			showEmoticons();
		else
			hideEmoticons();
	}

	@Override
	public void onKeyboardHidden() {
		// When the keyboard goes, the popup goes with it and the toggle returns to the expression
		// icon.
		getStickerPanel().hide();
		emoticonsShown = false;
		updateToggleIcon();
	}

	void updateToggleIcon() {
		// The icon shows what a tap switches to: the keyboard while emoticons are up, the
		// expression otherwise. Each is set as a normal and pressed pair.
		if (emoticonsShown) {
			btnToggle.setImagesResources(R.drawable.ic_chat_keyboard_nor, R.drawable.ic_chat_keyboard_pre);
		} else {
			btnToggle.setImagesResources(R.drawable.ic_post_expression_nor, R.drawable.ic_post_expression_pre);
		}
	}

	//endregion

	@Override
	public void onKeyboardHeightChanged(int height) {
		// Matches the popup's height to the keyboard, building the popup if it does not exist yet.
		getStickerPanel().getPanel().updateHeight();
	}

	@Override
	public void onClick(View v) {
		if (btnSmiles.getId() == v.getId()){
			showSmilesDialog();
		} else if (etxtInput.getId() == v.getId()) {
			// A tap moves the caret without changing the text or the focus, so the range is
			// re-read.
			selectionStart = etxtInput.getSelectionStart();
			selectionEnd = etxtInput.getSelectionEnd();
		}
	}
	private void showSmilesDialog(){
		// Nothing opens while checkBlocked(true) is true, while there is no current activity, or
		// while a dialog view is already open.
		if (!ProgramHelper.getProgramController().checkBlocked(true)) {
			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if ((smilesDialogView == null) && (activity != null)) {
				hideKeyboard();
				TranslatePanel smilePanel = getSmilePanel();
				smilePanel.setSendHidden(true);
				smilePanel.setChangeInputHidden(true);

				// The panel receives the input with smile tags mapped to ids, then an empty
				// string, then the profile's resolved language.
				smilePanel.showInput(TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), etxtInput.getText().toString(), smileMapper), "", LanguageResolver.resolveProfileLanguage(getProfile2()));

				smilesDialogView = new DialogView(rootView.getContext());
				smilesDialogView.setGravity(Gravity.CENTER_HORIZONTAL);
				smilesDialogView.setContentView(smilePanel.getView());
				smilesDialogView.setColorScheme(DialogView.EColorScheme.Transparent);

				uiNavigator = Dialogs.show(activity, smilesDialogView);

				uiNavigator.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Clearing both fields lets the next tap open a new dialog, which reuses
						// the cached panel.
						uiNavigator = null;
						if (smilesDialogView != null) {
							smilesDialogView.release();
							smilesDialogView = null;
						}
					}
				});
			}
		}
	}

//endregion

}
