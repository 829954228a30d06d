/*
 * Builds the display text of a text message. The raw text comes from translated entries when
 * FLAG_2048 is set, and from the chat title otherwise. It passes through a span pipeline of style
 * tags, URLs, emails, regex smileys and smile tags, with a translation icon in front when asked.
 * The raw text, regex item, format flags, formatted text and translation builder are computed once
 * and cached. setStatusListener replaces the translation, clears the formatted caches and pushes
 * the new text to the controller. A translation builder, created when FLAG_4096 is set, switches
 * the layout to the TRANSLATION variants.
 */
package com.zenvitor.android.messages;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.util.Patterns;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.EmailReplacer;
import com.zenvitor.android.help_classes.smiles.SmileMapper;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.SmileySpan;
import com.zenvitor.android.help_classes.smiles.SmileyReplacer;
import com.zenvitor.android.help_classes.smiles.TextMapper;
import com.zenvitor.android.help_classes.smiles.UriSpanReplacer;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.translate.TranslatorSettings;
import com.zenvitor.chat.model.RegexMap;
import com.zenvitor.chat.model.TranslationInfo;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.TextFlags;

import java.util.ArrayList;
import java.util.List;

public class TextMessage extends ChatMessageBase<TextController> implements NamedItem, NamedItemWithState, KeyValueSource, SmileySpan.OnSmileyClickListener, TranslatorSettings {

	public TextMessage(boolean isPinned, InputController chatServer) {
		super(isPinned, chatServer);
	}

    @Override
    public int getPriority() {
        return MessageFlags.FLAG_1;
    }

    @Override
    public EntityTypes.ChatCellLayout getContent() {
        // isEnabled may build the translation builder on first use, which also clears
        // formattedText and extraText.
        if (isEnabled()) {
            return isPinned() ? EntityTypes.ChatCellLayout.TRANSLATION_LEFT : EntityTypes.ChatCellLayout.TRANSLATION_RIGHT;
        }
        return isPinned() ? EntityTypes.ChatCellLayout.TEXT_LEFT : EntityTypes.ChatCellLayout.TEXT_RIGHT;
	}

    private String rawText;
    private RegexMap.RegexItem textFormat;

	/**
	 * Text formatted to smile on certain ranges Not thread safe
	 */
	private CharSequence formattedText;
    private CharSequence extraText;

	public CharSequence getFormattedText() {
		if (formattedText == null)
			formattedText = formatSequence(getRawText(), getTextFormat(), isTranslationEnabled());
		return formattedText;
	}

    /**
     * When caching is allowed, an existing cached text is returned even if it was built with
     * another size. An uncached build is never stored.
     */
    public CharSequence buildFormattedText(int textSize, boolean canBeCached) {
        if (canBeCached) {
            if (formattedText == null)
                formattedText = formatSequenceSized(getRawText(), getTextFormat(), isTranslationEnabled(), textSize);
            return formattedText;
        }
        return formatSequenceSized(getRawText(), getTextFormat(), isTranslationEnabled(), textSize);
    }

    public CharSequence buildFormattedTextSized(int textSize) {
        return buildFormattedText(textSize, true);
    }

    public String getRawText() {
		if (rawText == null) {
            String str = null;
            // With translations available, the text for the profile name or the default entry is
            // used. Only a null result falls back to the chat title. The value is cached for the
            // object's lifetime.
            if (isAvailable()) {
                str = getTranslationPair(getProfileName()).second;
            }
			rawText = (str == null) ? getChatContent().getTitle() : str;
		}
		return rawText;
	}

    public Pair<Boolean, String> getTranslationPair(String lang) {
        String str = null;
        boolean translated = false;
        // Example: with lang "de" missing, the result is (false, default text). With "de" present
        // it is (true, that text). When translations are not available it is (false, null).
        if (isAvailable()) {
            EntriesText entries = getSession().fetchMessage(false).getMainLngs();
            str = entries.getText(lang);
            if (str == null)
                str = entries.getDefaultText();
            else
                translated = true;
        }
        return new Pair<>(translated, str);
    }

    private RegexMap.RegexItem getTextFormat() {
        // Prefers the regex item for the profile name, then the default item. A null map leaves
        // the field null, so the lookup is repeated on the next call.
        if (textFormat == null) {
            RegexMap map = getSession().fetchMessage(false).getLinks();
            if (map != null) {
                textFormat = map.getItem(getProfileName());
                if (textFormat == null)
                    textFormat = map.getDefaultItem();
            }
        }
        return textFormat;
    }

    public CharSequence getTranslationText() {
        return isEnabled() ? getTranslation().build() : "";
    }

    private TextBuilder translation;
    private TextFlags formatFlags;

    private TextBuilder getTranslation() {
        // The builder is created only while FLAG_4096 is set. It is stored through
        // setStatusListener, which also assigns the translation field.
        if (translation == null && isTranslationEnabled()) {
            TranslationInfo info = getSession().getLatestMessage().getTranslation();
            setStatusListener(new TextBuilder(info.getToLang()).setPrefix(info.getSource()));
        }
        return translation;
    }

    @Override
    public void setStatusListener(TextBuilder builder) {
        // Both caches are cleared so the next getFormattedText rebuilds the text.
        formattedText = null;
        extraText = null;

        if (builder != null)
            builder.setSmiles(new TextMapper() {
                @Override
                public CharSequence map(String text) {
                    // Smileys in the translated text are formatted with the translation icon flag
                    // inverted, so while translation is enabled no icon is added to it.
                    return formatSequence(text, null, !isTranslationEnabled());
                }
            });
        translation = builder;
        TextController controller = getCurrentItem();
        if (controller != null)
            controller.setText(builder == null ? "" : builder.build());
    }

    protected Spannable formatSequence(CharSequence text, RegexMap.RegexItem format, boolean showTranslation) {
        // The default size is the text_22 dimension in pixels.
        int textSize = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.text_22);
        return formatSequenceSized(text, format, showTranslation, textSize);
    }

    private Spannable formatSequenceSized(CharSequence text, RegexMap.RegexItem format, boolean showTranslation, int textSize) {
        TextFlags flags = getFormatFlags();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // try to format Bold, Italic, Underline
        if (flags.isAuto() || flags.contains(TextFlags.FORMAT_BUI))
            builder = TextFormatter.applySpans(builder, StyleSpanCreator.tagPattern, new StyleSpanCreator());

        // try to format URI
        if (flags.isAuto() || flags.contains(TextFlags.FORMAT_URI))
            builder = TextFormatter.replaceWithSpans(builder, Patterns.WEB_URL, new UriSpanReplacer());

        // try to format Email
        if (flags.isAuto() || flags.contains(TextFlags.FORMAT_EMAIL))
            builder = TextFormatter.replaceWithSpans(builder, Patterns.EMAIL_ADDRESS, new EmailReplacer());

        // try to replace with smiles
        if (format != null)
            builder = TextFormatter.replaceWithSpans(builder, format.getPattern(), new SmileyReplacer(format).setListener(this));

        // try to format smiles
        if (flags.isAuto() || flags.isAnyOf(TextFlags.TEXT_WITH_SMILES, TextFlags.TEXT_WITH_BIG_SMILES, TextFlags.TEXT_WITH_SINGLE_SMILE))
            TextFormatter.applySpans(builder, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator(textSize));

        // The result is a space carrying the translation icon, a second space, then the text. For
        // example "Hi" becomes four characters, with the icon span on index 0 only.
        if (showTranslation) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(" ");
            sb.setSpan(new ImageSpan(ProgramHelper.getProgramController(), com.zenvitor.travel.android.R.drawable.ic_chat_translation, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" ");
            sb.append(builder);
            return sb;
        }
        return builder;
    }

    public List<CharSequence> getTextParts() {
        // The list holds at most two entries: the formatted text, then the translation when one
        // exists.
        List<CharSequence> list = new ArrayList<>(2);
        list.add(getFormattedText());
        if (isEnabled())
            list.add(getTranslation().build());
		return list;
	}

    public CharSequence getExtraText() {
        return extraText;
    }

    public void setExtraText(CharSequence value) {
        extraText = value;
    }

    @Override
    public String getTitle2() {
        // Both branches map smile tags back to text with SmileMapper. Only the source differs: the
        // raw text when translations are available, and the chat title otherwise.
        return isAvailable()
                ? TextFormatter.mapText(SmileSpanCreator.SMILE_TAG_PATTERN, getRawText(), SmileMapper.INSTANCE)
                : TextFormatter.mapText(SmileSpanCreator.SMILE_TAG_PATTERN, getSession().getChat().getTitle(), SmileMapper.INSTANCE);
    }

    @Override
    public String getSubtitle() {
        // isEnabled is evaluated first and builds the translation if needed, so translation is
        // non-null when getPrefix is read.
        return isEnabled() ? TextFormatter.mapText(SmileSpanCreator.SMILE_TAG_PATTERN, translation.getPrefix(), SmileMapper.INSTANCE) : "";
    }

	public String getTranslationNote() {
		return isEnabled() ?  getTranslation().getText() : "";
	}

    @Override
    public boolean isAvailable() {
        return getSession().hasFlag(MessageFlags.FLAG_2048);
    }

    @Override
    public String getServerUrl() {
        return getRawText();
    }

    @Override
    public String getLanguage() {
        return getSession().getChat().getTitle();
    }

    @Override
    public Pair<Boolean, String> validateLanguage(String lang) {
        return getTranslationPair(lang);
    }

    private boolean isTranslationEnabled() {
        return getSession().hasFlag(MessageFlags.FLAG_4096);
    }

    @Override
    public void setController(TextController item) {
        super.setController(item);
        // Only a non-empty cached text is scanned. Every SmileySpan found gets this object as its
        // click listener again.
        if (!TextUtils.isEmpty(formattedText)) {
            SpannableString spannableString = new SpannableString(formattedText);
            SmileySpan[] spans = spannableString.getSpans(0, spannableString.length(), SmileySpan.class);
            for (SmileySpan span : spans)
                span.setListener(this);
        }
    }

    @Override
    public void onSmileyClick(String title) {
        TextController controller = getCurrentItem();
        if (controller != null)
            controller.setText(title);
    }
    
    private TextFlags getFormatFlags() {
        if (formatFlags == null) {
            // Explicit attributes are kept as they are. Only automatic detection that finds smile
            // tags replaces them with one of the three smile flags.
            formatFlags = new TextFlags(getSession().getLatestMessage().getTxtAttr());
            // do recognition for formatting
            if (formatFlags.isAuto()) {
                String raw = getRawText();
                int smilesCount = TextFormatter.count(raw, SmileSpanCreator.SMILE_TAG_PATTERN);
                if (smilesCount > 0) {
                    int spaceCount = TextFormatter.count(raw, SmileSpanCreator.SPACE_PATTERN);
                    // Each smile tag counts as 7 characters. Example: a raw text of length 15 with
                    // 2 tags and 1 space gives 2*7+1 = 15, which means big smiles. A single tag
                    // with text around it gives TEXT_WITH_SMILES.
                    int lengthWithoutSmiles = smilesCount * 7 + spaceCount;
                    // if after extraction we have same length
                    if (lengthWithoutSmiles == raw.length()) {
                        if (smilesCount > 1)
                            formatFlags = TextFlags.TEXT_WITH_BIG_SMILES;
                        else
                            formatFlags = TextFlags.TEXT_WITH_SINGLE_SMILE;
                    } else
                        formatFlags = TextFlags.TEXT_WITH_SMILES;
                }
            }
        }
        return formatFlags;
    }

    public boolean isEmojiOnly() {
        return getFormatFlags().isAnyOf(TextFlags.TEXT_WITH_BIG_SMILES);
    }

    public boolean isSingleEmoji() {
        return getFormatFlags().isAnyOf(TextFlags.TEXT_WITH_SINGLE_SMILE);
    }


    @Override
    public boolean isFailed() {
        return true;
    }

    @Override
    public boolean isPending() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return getTranslation() != null;
    }

    @Override
    public boolean isSelected() {
        // The result is false only when a translation exists and its note is null or equals
        // getLanguageCode.
        boolean selected = true;
        if (isEnabled()) {
            String final_locale = getTranslationNote();
            if (isEnabled() && (final_locale == null || final_locale.equals(getLanguageCode())))
                selected = false;
        }
        return selected;
    }

    @Override
    public CharSequence getDisplayText() {
        return getFormattedText();
    }

    @Override
    public boolean isVisible() {
        // True only for texts that consist of smile tags and spaces alone.
        return isEmojiOnly() || isSingleEmoji();
    }

    @Override
    public List<Pair<String, String>> getEntries() {
        List<Pair<String, String>> list = new ArrayList<>();
        // Returns one pair with an empty key and the chat title, or an empty list when the title
        // is empty.
        String text = getChatContent().getTitle();
        if (!TextUtils.isEmpty(text))
            list.add(new Pair<String, String>("", text));
        return list;
    }
}
