/*
 * Turns a phrase's translations into styled display text for two layouts, and plays, downloads and
 * caches the phrase's audio. refreshContent picks a mode from the context's room settings (0
 * default, 1 transcript, 2 ordered transcript). The default builder walks the book's content order
 * across two languages, while the transcript builder uses one resolved language. Every section
 * passes through applyFormatting, whose vocab spans call back into this object on click and on
 * invalidation. getPhrases builds plain-string versions of the same markup and records detected
 * text features in contentFlags.
 */
package com.zenvitor.android.entities.phrasebook;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.entities.phrasebook.AudioTag;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.IPhraseContext;
import com.zenvitor.android.common.entities.phrasebook.IPhraseId;
import com.zenvitor.android.common.entities.phrasebook.IViewPhrase;
import com.zenvitor.android.common.entities.phrasebook.Phrase;
import com.zenvitor.android.common.entities.phrasebook.PhraseTranslation;
import com.zenvitor.android.common.entities.vocabs.IVocabClickListener;
import com.zenvitor.android.common.entities.vocabs.IVocabInvalidateListener;
import com.zenvitor.android.common.entities.vocabs.IVocabMask;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.BracesSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.IBracesSpanListener;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.media.EPlayPosition;
import com.zenvitor.android.common.media.MediaServerV2;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.vocabcache.VocabCache;
import com.zenvitor.android.help_classes.LanguageResolver;
import com.zenvitor.android.help_classes.TextFeatureDetector;
import com.zenvitor.android.help_classes.smiles.ColorTagMapper;
import com.zenvitor.android.help_classes.smiles.PhraseBookItem;
import com.zenvitor.android.help_classes.smiles.PlaceholderMapper;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.StyleTagReplacer;
import com.zenvitor.android.help_classes.smiles.VocabReplacer;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.servers.chat.ChatRoomSession;
import com.zenvitor.chat.service.LocaleSettings;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Phrase that lazily builds its display text as spans, caches it in primaryText and secondaryText,
 * and plays its own audio. Setting either cache to null makes the next getPrimaryText or
 * getSecondaryText rebuild both.
 */
public class SpannedPhrase extends Phrase implements IPhraseId, IVocabClickListener, IVocabInvalidateListener, IBracesSpanListener, MediaServerV2.IMediaServerListener, LocaleSettings {

    /**
     * One instance shared by all phrases; formatSection uses it as the brace mapper.
     */
    private final static PlaceholderMapper smileCache = new PlaceholderMapper();
    public boolean needsRebuild;
    protected SpannableStringBuilder primaryText;
    protected CharSequence secondaryText;
    /**
     * Mode the cached texts were built for; a different mode in refreshContent forces a rebuild.
     */
    private int textMode = 0;
    /**
     * Position of the play control: both builders set TOP, and the default builder moves it to
     * BOTTOM when the book-language translation lands in the secondary text.
     */
    private EPlayPosition playPosition = EPlayPosition.NONE;
    /**
     * Kind of audio the latest playAudio call asked for; late download callbacks compare their own
     * mode against it.
     */
    private boolean dictation;
    /**
     * Current node of a ring of one or two audio tags built by resolveAudioTag.
     */
    private AudioTag currentAudioTag;
    /**
     * Feature flags gathered by the last getPhrases call.
     */
    private int contentFlags;
    /**
     * Profile cached by getLanguageSettings after its first non-null lookup.
     */
    private ProfileContext profile;

    public SpannedPhrase(JSONObject JSON) {
        super(JSON);
    }

    public boolean isDictation() {
        return dictation;
    }

    public String getAudioLanguage() {
        return book.getLanguage();
    }

    private String pickSpeechText() {
        // A non-empty override meaning wins; otherwise the plain meaning is spoken.
        String speech = getOverrideMeaning();
        if (TextUtils.isEmpty(speech))
            speech = getMeaning();
        return speech;
    }

    public void playPhrase() {
        playAudio(false);
    }

    public void playDiction() {
        playAudio(true);
    }

    private void playAudio(final boolean dictationMode) {
        // Recorded before the asynchronous download, so the callback can tell whether a later
        // request of the other kind replaced this one.
        dictation = dictationMode;
        // Claims the shared media server for this phrase by setting its source type and id; the
        // callback checks both to see whether another item has taken it since.
        final MediaSourceServer source = (MediaSourceServer) getContext().getMediaServer();
        source.type = (dictationMode) ? MediaSourceServer.MediaSource.PHRASE_DICTION : MediaSourceServer.MediaSource.PHRASE;
        source.mediaId = getId();

        final AudioTag tagCopy = (dictationMode) ? getDictationAudioTag() : getAudioTag();
        // The view is reset to NONE both before a cached file plays and before a download starts.
        audioState = EAudioState.NONE;
        updateAudioState(audioState);
        if (tagCopy.hasFile()) {
            playFile(tagCopy.getFile());
            return;
        }

        // The callback stores the downloaded file on the tag, so the next play of the same kind
        // skips the download.
        getContext().downloadAudio(pickSpeechText(), getAudioLanguage(), tagCopy, new FileListener() {
            @Override
            public void onRemoteFile(RemoteFileArgs args) {
                // STOPPED reaches the view only if the requested mode has not changed in the
                // meantime.
                audioState = EAudioState.STOPPED;
                if (dictationMode == dictation)
                    updateAudioState(audioState);

                File file = args.getFile();
                if (file == null || !file.exists())
                    return;

                tagCopy.setFile(file);
                MediaSourceServer current = (MediaSourceServer) getContext().getMediaServer();
                // Plays only while this request is still current: the same dictation mode, and the
                // media server still set to this phrase and source type. For example, pressing
                // dictation while normal audio downloads lets the normal callback cache its file
                // but not play it.
                if (dictationMode != dictation || current.type != ((dictationMode) ? MediaSourceServer.MediaSource.PHRASE_DICTION : MediaSourceServer.MediaSource.PHRASE) || current.mediaId != getId())
                    return;

                playFile(file);
            }
        });
    }

    public void loadAudio(FileListener listener) {
        // Each call steps the tag ring, so with a dictation tag present, calls alternate primary,
        // secondary, primary. A file that is already downloaded is handed to the listener at once,
        // with an empty first argument.
        AudioTag tagCopy = resolveAudioTag();
        if (tagCopy.hasFile()) {
            listener.onRemoteFile(new RemoteFileArgs("", tagCopy.getFile()));
            return;
        }

        getContext().downloadAudio(pickSpeechText(), getAudioLanguage(), tagCopy, listener);
    }

    public boolean hasCachedAudio() {
        // False until resolveAudioTag has run once; after that it checks the tag that follows the
        // current one in the ring.
        return currentAudioTag != null && currentAudioTag.getNext().isSecondary();
    }

    private AudioTag resolveAudioTag() {
        // The first call builds the ring: a primary tag that points to itself, made into a
        // two-node cycle when the dictation tag text is not blank. Later calls only step to the
        // next node.
        if (currentAudioTag == null) {
            final AudioTag tagPrimary = new AudioTag(getAudioTagText(), 0);
            tagPrimary.setNext(tagPrimary);
            currentAudioTag = tagPrimary;
            AudioTag tagSecondary = new AudioTag(getDictationAudioTagText(), 1);
            if (!tagSecondary.isBlank()) {
                tagPrimary.setNext(tagSecondary);
                tagSecondary.setNext(tagPrimary);
            }
        } else
            currentAudioTag = currentAudioTag.getNext();
        return currentAudioTag;
    }

    private void playFile(File file) {
        // A missing file is ignored and the audio state is left as it was.
        if (!file.exists())
            return;
        getContext().getMediaServer().play(file.getAbsolutePath(), this, null);
        // PLAYING is set right after the play request; onStarted sets it again when the server
        // reports the start.
        audioState = EAudioState.PLAYING;
        updateAudioState(audioState);
    }

    private void updateAudioState(EAudioState audioState) {
        IViewPhrase view = getView();
        if (view != null)
            view.setAudioState(audioState);
    }

    @Override
    public void onStarted(int msOffset) {
        audioState = EAudioState.PLAYING;
        updateAudioState(audioState);
    }

    @Override
    public void onStopped(int msOffset) {
        audioState = EAudioState.STOPPED;
        updateAudioState(audioState);
    }

    @Override
    public String getDisplayText() {
        return getPrimaryText().toString();
    }

    /**
     * Base phrases have no explicit order, so ordered transcript mode then shows any transcription
     * present.
     */
    protected List<EPhraseBookContentOrder> getOrders() {
        return null;
    }

    private void buildDefaultContent() {
        playPosition = EPlayPosition.TOP;
        PhrasebookContext phrasebookContext = (PhrasebookContext) this.getContext();
        String lang1 = this.book.getLanguage();
        // lang1 is the book language and lang2 the reader language resolved from the profile and
        // locale; when they are equal, only the first TEXT entry can produce output.
        String lang2 = LanguageResolver.resolveLanguage(phrasebookContext.getProfile2(), phrasebookContext.getLocale(), book);
        Map<String, PhraseTranslation> trans = getTranslations();
        PhraseTranslation trans1 = trans.get(lang1);
        PhraseTranslation trans2 = trans.get(lang2);

        boolean diffLanguages = !(lang1.equalsIgnoreCase(lang2));
        primaryText = null;
        secondaryText = null;

        boolean primary = false;
        List<EPhraseBookContentOrder> items = this.book.getContentOrder();
        // The first section that produces text becomes primaryText, and the later ones are joined
        // into secondaryText. For example, the order TEXT, TRANSLATION, TRANSCRIPTION with
        // different languages gives lang2 text as primary, then lang1 text and the transcription
        // below, with the play control at BOTTOM.
        for (EPhraseBookContentOrder item : items) {
            switch (item) {
                case TEXT:
                    // A second TEXT entry is skipped when the languages match, and a missing or
                    // empty reader-language text is always skipped.
                    if ((primary && !diffLanguages) || trans2 == null || TextUtils.isEmpty(trans2.getText()))
                        continue;
                    if (primaryText == null)
                        primaryText = buildSection(trans2.getText(), lang2, EPhraseBookContentOrder.TEXT);
                    else {
                        secondaryText = appendSection(secondaryText, trans2.getText(), lang2, EPhraseBookContentOrder.TEXT);
                    }
                    primary = true;
                    break;
                case TRANSLATION:
                    // Added whenever the languages differ and book-language text exists, whether
                    // or not a primary section was already built.
                    if (diffLanguages && (!primary || diffLanguages) && trans1 != null && !TextUtils.isEmpty(trans1.getText())) {
                        if (primaryText == null)
                            primaryText = buildSection(trans1.getText(), lang1, EPhraseBookContentOrder.TRANSLATION);
                        else {
                            playPosition = EPlayPosition.BOTTOM;
                            secondaryText = appendSection(secondaryText, trans1.getText(), lang1, EPhraseBookContentOrder.TRANSLATION);
                        }
                        primary = true;
                    }
                    break;
                case TRANSCRIPTION:
                    if (diffLanguages && trans1 != null && !StringHelper.isBlank(trans1.getTranscription()))
                        secondaryText = appendSection(secondaryText, trans1.getTranscription(), lang1, EPhraseBookContentOrder.TRANSCRIPTION);
                    break;
                case COMMENTS:
                    // The comment comes from the book-language translation but is looked up,
                    // formatted and styled under the reader language.
                    if (diffLanguages && trans1 != null && !TextUtils.isEmpty(trans1.getComment(lang2)))
                        secondaryText = appendSection(secondaryText, trans1.getComment(lang2), lang2, EPhraseBookContentOrder.COMMENTS);
                    break;
            }
        }
    }

    private void buildTranscriptContent() {
        playPosition = EPlayPosition.TOP;
        // Only modes 1 and 2 reach this builder, and refreshContent derives them from the same
        // ChatRoomSession cast.
        ChatRoomSession session = (ChatRoomSession) getContext();
        String lang1 = session.getRoomSettings().getLanguage();
        // The room language wins and the book language is the fallback; only the translation for
        // the language resolved from it is used.
        if (TextUtils.isEmpty(lang1))
            lang1 = this.book.getLanguage();
        String lang2 = LanguageResolver.resolveLanguage(session.getProfile2(), lang1, book);
        PhraseTranslation trans = getTranslations().get(lang2);
        primaryText = null;
        secondaryText = null;
        if (trans != null) {
            // In ordered mode, an order without TRANSCRIPTION hides the transcription; in mode 1,
            // or when no order is set, the transcription is shown when present.
            final List<EPhraseBookContentOrder> orders = (textMode != 2) ? null : getOrders();
            final String transcript = (orders != null && !orders.contains(EPhraseBookContentOrder.TRANSCRIPTION)) ? null : trans.getTranscription();
            final String translation = trans.getText();
            // Without a transcription, the translation text alone becomes primary; with one, the
            // transcription is primary and the text goes below it.
            if (TextUtils.isEmpty(transcript)) {
                if (!TextUtils.isEmpty(translation))
                    primaryText = buildSection(translation, lang2, EPhraseBookContentOrder.TEXT);
            } else {
                primaryText = buildSection(transcript, lang2, EPhraseBookContentOrder.TRANSCRIPTION);
                if (!TextUtils.isEmpty(translation))
                    secondaryText = appendSection(secondaryText, trans.getText(), lang2, EPhraseBookContentOrder.TEXT);
            }
        }
    }

    public CharSequence getPrimaryText() {
        refreshContent();
        return primaryText;
    }

    public CharSequence getSecondaryText() {
        refreshContent();
        return secondaryText;
    }

    /**
     * True when the built text placed a play control, as both layouts do.
     */
    public boolean hasActions() {
        refreshContent();
        return playPosition != EPlayPosition.NONE;
    }

    private void refreshContent() {
        final IPhraseContext context = getContext();
        // Mode 0 when the context is not ready or transcripts are off, 1 for a plain transcript
        // and 2 for an ordered one; a ready context is cast to ChatRoomSession.
        int mode = !context.isReady() ? 0 : ((((ChatRoomSession) context).getRoomSettings().isTranscriptEnabled()) ? (!((ChatRoomSession) context).getRoomSettings().isOrderedTranscript()) ? 1 : 2 : 0);
        // Only a null primaryText or a mode change triggers a rebuild, and the rebuild replaces
        // both texts together.
        if (primaryText == null || textMode != mode) {
            textMode = mode;
            primaryText = null;
            secondaryText = null;
            if (textMode != 0)
                buildTranscriptContent();
            else
                buildDefaultContent();
        }
    }

    private CharSequence appendSection(final CharSequence original, String textSource, final String lang, final EPhraseBookContentOrder order) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(textSource);
        final CharSequence trimmed;
        // All three branches do the same work; applyOrderStyle chooses the style from the order.
        switch (order) {
            case TRANSCRIPTION:
                applyOrderStyle(span, order);
                trimmed = applyFormatting(span, lang, order);
                break;
            case COMMENTS:
                applyOrderStyle(span, order);
                trimmed = applyFormatting(span, lang, order);
                break;
            default:
                applyOrderStyle(span, order);
                trimmed = applyFormatting(span, lang, order);
                break;
        }
        // The first section is returned unchanged; each later one is joined to the running text
        // after a platform newline.
        return (original != null) ? TextUtils.concat(original, My.Environment.newLine(), trimmed) : trimmed;
    }

    private static void applyOrderStyle(SpannableStringBuilder span, EPhraseBookContentOrder order) {
        Object style = null;
        switch (order) {
            case TRANSCRIPTION:
                style = StyleSpanCreator.transcriptionSpan();
                break;
            case TRANSLATION:
                style = StyleSpanCreator.translationSpan();
                break;
            case COMMENTS:
                style = StyleSpanCreator.commentsSpan();
                break;
        }
        // TEXT sections get no style span here; SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over
        // text inserted at its end.
        if (style != null)
            span.setSpan(style, 0, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    private SpannableStringBuilder buildSection(String source, String lang, EPhraseBookContentOrder order) {
        return applyFormatting(new SpannableStringBuilder(source), lang, order);
    }

    private SpannableStringBuilder applyFormatting(SpannableStringBuilder span, String lang, EPhraseBookContentOrder order) {
        // The passes run in order (style tags, braces, vocab, smiles), each on the output of the
        // one before.
        SpannableStringBuilder segment = TextFormatter.applySpans(span, StyleSpanCreator.PATTERN, new StyleSpanCreator());
        segment = TextFormatter.applySpans(segment, BracesSpanCreator.PATTERN, new BracesSpanCreator(this));
        // Comments and transcriptions get non-clickable vocab styling; other sections get
        // clickable vocab spans.
        if ((order == EPhraseBookContentOrder.COMMENTS) || (order == EPhraseBookContentOrder.TRANSCRIPTION)) {
            segment = TextFormatter.applySpans(segment, VocabReplacer.VOCAB_PATTERN, new StyleTagReplacer(new PhraseBookItem(lang, order).withCaption(String.valueOf(getId())), getLanguageSettings(), getProfile()));
        } else {
            segment = TextFormatter.applySpans(segment, VocabReplacer.VOCAB_PATTERN, new VocabReplacer(new PhraseBookItem(lang, order).withCaption(String.valueOf(getId())), getProfile())
                    .setClickListener(this)
                    .setInvalidateListener((primaryText == null) ? this : null)
                    .setListener(this.getLanguageSettings()));
        }
        TextFormatter.applySpans(segment, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
        return segment;
    }

    @Override
    public void onVocabClick(IVocabMask vocabMask) {
        IViewPhrase view = getView();
        if (view != null)
            view.showVocab(vocabMask);
    }

    @Override
    public void onVocabInvalidated(IVocabMask vocabMask) {
        // Nulling primaryText is what makes the next read rebuild; the view is then asked to
        // redraw.
        primaryText = null;
        secondaryText = null;
        IViewPhrase view = getView();
        if (view != null)
            view.invalidateText();
    }

    @Override
    public void onBracesClicked() {
        IViewPhrase view = getView();
        if (view != null)
            view.onBracesClick();
    }

    private ProfileContext getProfile() {
        return ((PhrasebookContext) getContext()).getProfile2();
    }

    public VocabCache getLanguageSettings() {
        // The profile is looked up once; if the lookup returns null, later calls try again.
        if (profile == null)
            profile = getProfile();
        ProfileContext _profile = profile;
        return (_profile == null) ? null : _profile.getVocabCaches().getDefaultCache();
    }

    private String formatSection(String template, SpannedPhrase phrase, String lang, EPhraseBookContentOrder order) {
        // Plain-string counterpart of applyFormatting: vocab tags become color tags, then braces
        // are mapped through the shared smileCache.
        final String unspanned = TextFormatter.mapText(VocabReplacer.VOCAB_PATTERN, template, new ColorTagMapper(new PhraseBookItem(lang, order).withCaption(String.valueOf(phrase.getId())), phrase.getLanguageSettings(), ((PhrasebookContext) phrase.getContext()).getProfile2()));
        return TextFormatter.mapText(BracesSpanCreator.PATTERN, unspanned, smileCache);
    }

    private String formatTranslation(PhraseTranslation trans) {
        return formatSection(trans.getText(), this, trans.getLanguage(), EPhraseBookContentOrder.TRANSLATION);
    }

    private String formatTranscription(PhraseTranslation trans) {
        return formatSection(trans.getTranscription(), this, trans.getLanguage(), EPhraseBookContentOrder.TRANSCRIPTION);
    }

    private String formatComments(PhraseTranslation trans, String lang) {
        return formatSection(trans.getComment(lang), this, lang, EPhraseBookContentOrder.COMMENTS);
    }

    @Override
    public Map<String, PhraseTranslation> getPhrases(int flags) {
        // Starts from the caller's flags and ORs in the features detected in every formatted text,
        // transcription and comment.
        contentFlags = flags;
        String textFormatted, transFormatted, comments;

        Map<String, PhraseTranslation> translations = loadTranslations();
        // Each translation is overwritten in place with its formatted strings before the map is
        // returned.
        for (PhraseTranslation trans : translations.values()) {

            // Formatting
            textFormatted = formatTranslation(trans);
            contentFlags |= TextFeatureDetector.detectFlags(textFormatted);
            trans.setText(textFormatted);

            transFormatted = formatTranscription(trans);
            contentFlags |= TextFeatureDetector.detectFlags(transFormatted);
            trans.setTranscription(transFormatted);

            for (String lang : trans.getCommentLanguages()) {
                comments = formatComments(trans, lang);
                contentFlags |= TextFeatureDetector.detectFlags(comments);
                trans.setComment(lang, comments);
            }
        }
        return translations;
    }

    @Override
    public int getMaxRetries() {
        return contentFlags;
    }
}
