/*
 * Turns a chat message's phrasebook text into styled display text and caches both the raw and the
 * formatted result. Formatting converts style tags, web URLs, email addresses and smile tags into
 * spans, with smiles sized to a text dimension. It can also prefix a translation icon.
 */
package com.zenvitor.android.messages;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.util.Patterns;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.EmailReplacer;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.UriSpanReplacer;
import com.zenvitor.android.servers.chat.ChatMessage;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.util.List;

public class TextItem extends MediaItemHolder<Object>  implements KeyValueSource {
	private String messageText;
	private CharSequence formattedText;
	
	public TextItem(ChatMessage mediaSource, InputController server) {
		super(mediaSource, server);
	}
	
	private String getMessageText(){
		if (messageText == null) {
			PhrasebookEntry textContainer = getMediaSource().getAttachment(false);
			// Read once, so later changes to the attachment are not picked up.
			messageText = textContainer.getTexts().getText();
		}
		
		return messageText;
	}
	
	public CharSequence getFormattedText() {
		// Always formatted without the translation icon.
		if (formattedText == null)
			formattedText = formatText(getMessageText(), false);
		
		return formattedText;
	}
	
	private static Spannable formatText(CharSequence baseText, boolean isTranslationShown) {
		SpannableStringBuilder text = new SpannableStringBuilder(baseText);

		text = TextFormatter.applySpans(text, StyleSpanCreator.tagPattern, new StyleSpanCreator());
		text = TextFormatter.replaceWithSpans(text, Patterns.WEB_URL, new UriSpanReplacer());
		text = TextFormatter.replaceWithSpans(text, Patterns.EMAIL_ADDRESS, new EmailReplacer());
		
		Resources res = ProgramHelper.getContext().getResources();
		// Smile images are sized to the text_22 dimension in pixels.
		int size = res.getDimensionPixelSize(R.dimen.text_22);
		TextFormatter.applySpans(text, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator(size));

		if (isTranslationShown) {
			// Builds a space carrying the icon span, then another space, then the text, so the
			// icon sits before the message with one space between them.
			SpannableStringBuilder gt = new SpannableStringBuilder();
			gt.append(" ");
			gt.setSpan(new ImageSpan(ProgramHelper.getProgramController(), com.zenvitor.travel.android.R.drawable.ic_chat_translation, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			gt.append(" ");
			text = gt.append(text);
		}

		return text;
	}

	@Override
	public List<Pair<String, String>> getEntries() {
		// Offers no key/value entries and no chat content; both methods return null.
		return null;
	}

	@Override
	public IMessage getChatContent() {
		return null;
	}
}
