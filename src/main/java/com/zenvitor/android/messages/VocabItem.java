/*
 * Model behind one vocabulary entry in a phrase book list: it builds primary and secondary display
 * text from the entry's translations, plays its audio, and keeps an attached view in sync through
 * a soft reference. Translation data is parsed lazily from the vocab's raw data, with an empty
 * VocabData used when parsing fails. Entries whose lowest data flag bit is set (isDisabled) get a
 * child list, and setPhraseBook passes the phrase book down to those children. setPhraseBook and
 * setServer have to be called before the text or audio methods, which dereference both.
 */
package com.zenvitor.android.messages;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.zenvitor.android.common.entities.phrasebook.AudioTag;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.IPhraseBook;
import com.zenvitor.android.common.entities.vocabs.IVocab;
import com.zenvitor.android.common.entities.vocabs.IVocabList;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.BracesSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.media.EPlayPosition;
import com.zenvitor.android.common.media.MediaServerV2;
import com.zenvitor.android.common.models.vocabs.EVocabTranslationState;
import com.zenvitor.android.common.models.vocabs.IModelVocab;
import com.zenvitor.android.common.models.vocabs.IViewVocab;
import com.zenvitor.android.common.models.vocabs.VocabData;
import com.zenvitor.android.common.models.vocabs.VocabTranslation;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LanguageResolver;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.servers.mode.PhraseBookSource;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class VocabItem implements MediaServerV2.IMediaServerListener, IModelVocab {
    private final IVocab vocab;
    private IPhraseBook phraseBook;
    private IVocabList vocabList;
    private PhraseBookSource server;
    /**
     * Soft reference so a recycled view can be reclaimed; every update goes through getView and is
     * dropped when it returns null.
     */
    private SoftReference<IViewVocab> viewRef = new SoftReference<>(null);
    private EAudioState audioState = EAudioState.STOPPED;
    private AudioTag audioTag;

    private VocabData vocabData;
    private EPlayPosition playPosition = EPlayPosition.NONE;
    private CharSequence primaryText;
    private CharSequence secondaryText;
    private List<VocabItem> children;
    /**
     * Public field; writing it directly skips the view update that setSelected performs.
     */
    public boolean selected;

    public VocabItem(IVocab vocab) {
        this.vocab = vocab;
        // Only entries with the lowest flag bit set get a child list; for any other entry children
        // stays null, so addChild throws.
        if (isDisabled())
            children = new ArrayList<>();
    }

    public IPhraseBook getPhraseBook() {
        return phraseBook;
    }

    public void addChild(VocabItem item) {
        children.add(item);
    }

    public List<VocabItem> getChildren() {
        return children;
    }

    public void setSelected(boolean value) {
        // The view is called only when the value actually changes.
        if (value != selected) {
            selected = value;
            IViewVocab view = getView();
            if (view != null)
                view.setSelected(selected);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public IVocab getVocab() {
        return vocab;
    }

    public VocabItem setServer(PhraseBookSource server) {
        this.server = server;
        return this;
    }

    public VocabItem setVocabList(IVocabList vocabList) {
        this.vocabList = vocabList;
        return this;
    }

    public void setView(IViewVocab view) {
        viewRef = new SoftReference<>(view);
    }

    public void clearView(IViewVocab view) {
        if (view.equals(viewRef.get()))
            viewRef = new SoftReference<>(null);
    }

    protected IViewVocab getView() {
        return viewRef.get();
    }

    public EAudioState getAudioState() {
        return audioState;
    }

    private String getPhraseText() {
        return phraseBook.getMainLocale();
    }

    public void playAudio() {
        // The state is set to NONE and shown at once, before the file is found or downloaded.
        audioState = EAudioState.NONE;
        updateAudioState(audioState);

        // The shared media server is reset and stamped with this vocab's type and id; the download
        // callback checks that stamp so that a file arriving late for an older request is not
        // played.
        MediaSourceServer mediaServer = (MediaSourceServer) server.getMediaServer();
        mediaServer.reset();
        mediaServer.type = MediaSourceServer.MediaSource.VOCAB;
        mediaServer.mediaId = getVocab().getId();

        // Each call advances the tag ring; the single self-linked tag built in getAudioTag makes
        // it return the same tag every time.
        final AudioTag tag = getAudioTag();
        // A file already stored on the tag plays immediately, with no download.
        if (tag.hasFile()) {
            startPlayback(tag.getFile());
            return;
        }

        // The download uses the vocab's meaning, the phrase book's main locale and the tag; the
        // callback can arrive after another vocab has taken the media server, hence the checks
        // below.
        server.downloadAudio(vocab.getMeaning(), getPhraseText(), tag, new FileListener() {
            @Override
            public void onRemoteFile(RemoteFileArgs args) {
                File file = args.getFile();
                // Plays only when the file exists and the media server is still stamped for this
                // vocab; otherwise the state returns to STOPPED and the view is updated.
                if (file != null && file.exists()
                        && mediaServer.type == MediaSourceServer.MediaSource.VOCAB
                        && mediaServer.mediaId == getVocab().getId()) {
                    // Storing the file on the tag lets the next playAudio skip the download.
                    tag.setFile(file);
                    startPlayback(file);
                } else {
                    audioState = EAudioState.STOPPED;
                    updateAudioState(audioState);
                }
            }
        });
    }

    private void startPlayback(File file) {
        server.getMediaServer().play(file.getAbsolutePath(), this, null);
        // The state becomes PLAYING right after play is requested, and the view is told.
        audioState = EAudioState.PLAYING;
        updateAudioState(audioState);
    }

    private AudioTag getAudioTag() {
        if (audioTag == null) {
            // The first call creates a tag from the vocab's audio tag and links it to itself, so
            // getNext returns that same object.
            audioTag = new AudioTag(vocab.getAudioTag(), 0);
            audioTag.setNext(audioTag);
        } else
            audioTag = audioTag.getNext();
        return audioTag;
    }

    private void updateAudioState(EAudioState state) {
        IViewVocab view = getView();
        if (view != null)
            view.setAudioState(state);
    }

    public void stopAudio() {
        // Unlike onStopped, this does not update the view.
        audioState = EAudioState.STOPPED;
        server.getMediaServer().stop();
    }

    @Override
    public void onStarted(int playType) {
        // Pushes the current state to the view again; after startPlayback that is PLAYING.
        updateAudioState(audioState);
    }

    @Override
    public void onStopped(int playType) {
        audioState = EAudioState.STOPPED;
        updateAudioState(audioState);
    }

    @Override
    public void setPhraseBook(IPhraseBook phraseBook) {
        this.phraseBook = phraseBook;
        // Children get the same phrase book, and their own children get it through this same call.
        if (children != null) {
            for (VocabItem item : children)
                item.setPhraseBook(phraseBook);
        }
    }

    private void buildTexts() {
        // A local vocab gets a fixed not-in-list caption and no play position; secondary text is
        // left as it was.
        if (vocab.isLocal()) {
            primaryText = ProgramHelper.getString(R.string.not_in_list);
            playPosition = EPlayPosition.NONE;
            return;
        }

        // captions counts the texts found: the first becomes primaryText and later ones are
        // appended to secondaryText on new lines.
        int captions = 0;
        secondaryText = null;
        playPosition = EPlayPosition.TOP;
        String locale = phraseBook.getMainLocale();
        ProfileContext base = server.getProfile2();
        String to = server.getLocale();
        // toLocale is the display language resolved from the server locale, while locale is the
        // phrase book's main language.
        String toLocale = LanguageResolver.resolveLanguage(base, to, phraseBook);

        VocabData vocabData = getVocabData();
        VocabTranslation vocabFrom = vocabData.getTranslations().get(locale);
        VocabTranslation vocabTo = vocabData.getTranslations().get(toLocale);

        // When both languages are equal, transcription and translation are skipped and at most one
        // TEXT caption can appear.
        boolean isLocales = !locale.equalsIgnoreCase(toLocale);
        // The phrase book's content order decides what comes first. For example, with different
        // languages and all parts present, TEXT, TRANSCRIPTION, TRANSLATION gives primary = target
        // text, secondary = transcription then source text, and play position BOTTOM; starting
        // with TRANSLATION instead makes the source text primary and keeps TOP.
        for (EPhraseBookContentOrder key : phraseBook.getContentOrders()) {
            switch (key) {
                case TEXT:
                    if (captions == 0 || isLocales) {
                        if (vocabTo != null && !TextUtils.isEmpty(vocabTo.getText())) {
                            captions++;
                            // On the first caption primaryText is still null, because buildTexts
                            // runs only while it is null.
                            if (primaryText == null) {
                                primaryText = formatText(vocabTo.getText());
                            } else {
                                secondaryText = appendSpan(secondaryText, vocabTo.getText(), key);
                            }
                        }
                    }
                    break;
                case TRANSCRIPTION:
                    if (isLocales) {
                        if (vocabFrom != null && !StringHelper.isBlank((CharSequence) vocabFrom.getTranscription())) {
                            secondaryText = appendSpan(secondaryText, vocabFrom.getTranscription(), key);
                        }
                    }
                    break;
                case TRANSLATION:
                    if (isLocales && (captions == 0 || isLocales)) {
                        if (vocabFrom != null && !TextUtils.isEmpty(vocabFrom.getText())) {
                            captions++;
                            if (primaryText == null) {
                                primaryText = formatText(vocabFrom.getText());
                            } else {
                                // The play position moves to BOTTOM only when the source-language
                                // text lands in the secondary text.
                                playPosition = EPlayPosition.BOTTOM;
                                secondaryText = appendSpan(secondaryText, vocabFrom.getText(), key);
                            }
                        }
                    }
                    break;
            }
        }
    }

    public CharSequence getPrimaryText() {
        // Built lazily; if no caption is found, primaryText stays null and buildTexts runs again
        // on every call.
        if (primaryText == null)
            buildTexts();
        return primaryText;
    }

    public CharSequence getSecondaryText() {
        // The check is on primaryText, so secondary text is built together with the primary and
        // reset at the start of each rebuild.
        if (primaryText == null)
            buildTexts();
        return secondaryText;
    }

    private CharSequence appendSpan(CharSequence target, String text, EPhraseBookContentOrder contentType) {
        CharSequence result = null;
        SpannableStringBuilder b = new SpannableStringBuilder(text);
        if (contentType == EPhraseBookContentOrder.TRANSCRIPTION || contentType == EPhraseBookContentOrder.COMMENTS) {
            applyStyle(b, contentType);
            result = formatSpans(b);
        } else {
            applyStyle(b, contentType);
            result = formatSpans(b);
        }

        // Pieces are joined with the environment's newline; with no earlier text the styled piece
        // is returned alone.
        return target != null ? TextUtils.concat(target, My.Environment.getNewLine(), result) : result;
    }

    private static void applyStyle(SpannableStringBuilder b, EPhraseBookContentOrder contentType) {
        Object span = null;
        switch (contentType) {
            case TEXT:
                break;
            case TRANSCRIPTION:
                span = StyleSpanCreator.createTranscriptionSpan();
                break;
            case TRANSLATION:
                span = StyleSpanCreator.createTranslationSpan();
                break;
            case COMMENTS:
                span = StyleSpanCreator.createCommentSpan();
                break;
        }

        // TEXT gets no style span; the other kinds get one span over the whole piece, and
        // SPAN_EXCLUSIVE_INCLUSIVE extends it over text inserted at its end.
        if (span != null)
            b.setSpan(span, 0, b.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    private SpannableStringBuilder formatText(String text) {
        SpannableStringBuilder b = new SpannableStringBuilder(text);
        return formatSpans(b);

    }

    private SpannableStringBuilder formatSpans(SpannableStringBuilder b) {
        // Markup is replaced in a fixed order: style markup, then braces, then smile tags sized to
        // the text_22 dimension in pixels.
        b = TextFormatter.replaceWithSpans(b, StyleSpanCreator.STYLE_PATTERN, new StyleSpanCreator());
        b = TextFormatter.replaceWithSpans(b, BracesSpanCreator.BRACES_PATTERN, new BracesSpanCreator(null));
        int h = ProgramHelper.getContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.text_22);
        TextFormatter.replaceWithSpans(b, SmileSpanCreator.SMILE_TAG_PATTERN,
                new SmileSpanCreator(h));
        return b;
    }

    public EPlayPosition getPlayPosition() {
        return this.playPosition;
    }

    private VocabData getVocabData() {
        // Parsed once; on any exception the error is logged and an empty VocabData is cached, so
        // parsing is not retried.
        if (vocabData == null)
            try {
                vocabData = new VocabData(vocab.getData());
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
                vocabData = new VocabData();
            }
        return vocabData;
    }

    @Override
    public boolean isTranslated(String locale) {
        // Local entries and entries with the lowest flag bit set count as translated in every
        // locale; the others need a translation for that locale in the ENABLE state.
        if (getVocab().isLocal() || isDisabled())
            return true;

        VocabTranslation vt = getVocabData().getTranslations().get(locale);
        return vt != null && vt.getState() == EVocabTranslationState.ENABLE;
    }

    public boolean isDisabled() {
        // Tests the lowest data flag bit: flags 3 gives true and flags 2 gives false.
        return (getVocabData().getFlags() & 1) != 0;
    }
}
