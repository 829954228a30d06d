/*
 * Walks one phrasebook end to end to load, and optionally play, each phrase's audio. After
 * setParameters validates the id and languages, start asks the web server for phrasebooks, and the
 * inherited PhraseBookListener callbacks chain the steps: find the book, load its categories, load
 * each category's phrases into a queue one request at a time, then fetch audio phrase by phrase
 * through a FileListener and, when playing, a media listener whose completion moves on. Progress,
 * logging and completion go to the CrawlListener; cancellation is a flag checked at each
 * asynchronous step.
 */
package com.zenvitor.android.phrasebook;

import com.zenvitor.android.common.entities.phrasebook.AudioTag;
import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.IPhraseContext;
import com.zenvitor.android.common.entities.phrasebook.IPhrasesModule;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.media.IMediaServer;
import com.zenvitor.android.common.media.MediaServerV2;
import com.zenvitor.android.common.serialization.models.IVocabLoadListener;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.phrasebook.PhrasebookArgs;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.PhrasebookContext;
import com.zenvitor.android.entities.phrasebook.PhrasebookModule;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.intents.CrawlerIntent;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.servers.central.files.AudioFileArgs;
import com.zenvitor.android.servers.mode.PhraseBookListener;
import com.zenvitor.android.servers.mode.PhraseBookResult;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

public class PhrasebookCrawler extends PhraseBookListener implements Crawler {

    /**
     * When false, downloaded audio is not played and the crawl moves straight to the next step.
     */
    private boolean playAudio;
    private boolean verbose;
    private CrawlListener listener;
    private PhraseBook phrasebook;
    /**
     * True from start until finish, fail or an observed cancellation; start refuses to run while
     * set.
     */
    private boolean running;
    /**
     * Set by cancel and acted on only at the next checkCancelled call, so a request already in
     * flight still completes first.
     */
    private boolean cancelRequested;
    /**
     * Set only by setParameters; start does nothing while false.
     */
    private boolean paramsValid;
    private int phrasebookId;
    private String phrasebookLanguage;
    private String[] requestLanguages;
    private String languagesText;
    /**
     * Timestamp of the last audio request, used for the verbose elapsed-time log.
     */
    private long startTime;
    private SpannedPhrase currentPhrase;
    /**
     * Total phrases queued once all categories are read; playPhrase derives the progress index
     * from it.
     */
    private int phraseCount;
    /**
     * Categories still to request phrases for; created in onLoaded.
     */
    private Queue<PhraseCategory> pendingCategories;
    private Queue<SpannedPhrase> pendingPhrases;
    private final ProfileContext profile;
    private MediaServerV2.IMediaServerListener mediaListener;
    private FileListener fileListener;
    private StringBuilder logBuilder;
    private final IPhraseContext phraseContext;

    /**
     * Lazily creates one media listener that is reused for every played file.
     */
    public MediaServerV2.IMediaServerListener getMediaServerListener() {
        if (mediaListener == null) {
            mediaListener = new MediaServerV2.IMediaServerListener() {
                @Override
                public void onStopped(final int duration) {
                    // Playback end is the signal to continue with the current phrase's next audio
                    // step, unless a cancellation is pending.
                    if (!checkCancelled())
                        loadPhraseAudio();
                }

                @Override
                public void onStarted(int duration) {
                    if (verbose)
                        log(String.format("Sound duration: %s", String.valueOf(duration)));
                }
            };
        }
        return mediaListener;
    }

    public FileListener getFileListener() {
        if (fileListener == null) {
            fileListener = new FileListener() {
                @Override
                public void onRemoteFile(RemoteFileArgs args) {
                    super.onRemoteFile(args);

                    if (checkCancelled())
                        return;

                    if (verbose)
                        log(String.format("Time: %s", String.valueOf(System.currentTimeMillis() - startTime)));

                    // With playback off, or when the download gave no existing file, the crawl
                    // continues at once instead of waiting for onStopped.
                    if (!playAudio)
                        loadPhraseAudio();
                    else {
                        File file = args.getFile();
                        if (file == null || !file.exists()){
                            loadPhraseAudio();
                        }else{
                            phraseContext.getMediaServer().play(file.getAbsolutePath(), getMediaServerListener(), null);
                        }
                    }
                }
            };
        }
        return fileListener;
    }
    /**
     * Phrase context handed to every category and phrase item: its locale is the crawl's
     * phrasebook language, audio downloads go through the profile's file loader, and playback uses
     * a MediaSourceServer owned by this adapter. It supplies no vocabulary module, reports itself
     * not ready and ignores vocabulary load requests.
     */
    private class PhraseContextAdapter implements PhrasebookContext {

        private final MediaSourceServer mediaCache;

        private PhraseContextAdapter(){
            mediaCache = new MediaSourceServer();
        }

        public PhrasebookModule getVocabulary() {
            return null;
        }

        @Override
        public String getLocale() {
            return phrasebookLanguage;
        }

        @Override
        public void downloadAudio(String phrasebookId, String id, AudioTag tag, FileListener listener) {
            getProfile2().getSettings().getFileLoader().loadFile(new AudioFileArgs(phrasebookId, id, tag, getProfile2()), listener);
        }

        @Override
        public ProfileContext getProfile2() {
            return getProfile();
        }

        public MediaSourceServer getMediaCache()
        {
            return mediaCache;
        }

        @Override
        public IPhrasesModule getPhrasesModule() {
            return getVocabulary();
        }

        @Override
        public boolean isReady(){
            return false;
        }

        @Override
        public IMediaServer getMediaServer() {
            return getMediaCache();
        }

        @Override
        public void loadVocab(String requestLang, IVocabLoadListener listener) {

        }
    }


    /**
     * Called after a phrase's audio step completes; if the phrase reports cached audio it requests
     * audio again, logged as diction audio, through the same file listener, otherwise it moves on
     * to the next phrase.
     */
    private void loadPhraseAudio(){
        if (currentPhrase == null || !currentPhrase.hasCachedAudio())
            nextPhrase();
        else{
            log(String.format("Phrase: %s (Loading diction audio)", currentPhrase.getPrimaryText()));
            startTime = System.currentTimeMillis();
            currentPhrase.loadAudio(getFileListener());
        }

    }

    public PhrasebookCrawler(ProfileContext profile){
        this.profile = profile;
        logBuilder = new StringBuilder();
        phraseContext = new PhraseContextAdapter();
    }

    @Override
    public boolean isBusy(){
        return running;
    }

    @Override
    public void setPlayAudio(boolean value){
        this.playAudio = value;
    }

    @Override
    public void setVerbose(boolean value){
        this.verbose = value;
    }

    private void log(String text){
        logBuilder.append(text);
        logBuilder.append("\n");
        if (listener != null){
            listener.onLog(text);
        }
    }

    /**
     * Returns the crawler to allow chaining; set it before setParameters so validation results are
     * reported.
     */
    public Crawler setListener(CrawlListener listener){
        this.listener = listener;
        return this;
    }

    /**
     * Resets the cached language text and validity, then requires an id other than -1, a non-empty
     * language and at least one request language. Invalid input goes through fail, which logs and
     * calls onFinished, followed by an empty onError; valid input reports a summary without counts
     * through onError.
     */
    @Override
    public void setParameters(CrawlerIntent args){
        languagesText = null;
        paramsValid = false;
        phrasebookId = args.getId();
        phrasebookLanguage = args.getLang();
        requestLanguages = args.getLangSet();
        if (phrasebookId == -1 || StringHelper.isEmpty((CharSequence)phrasebookLanguage) || requestLanguages == null || requestLanguages.length == 0){
            fail("Parameters Invalid.");
            paramsValid = false;
            if (listener != null){
                listener.onError("");
            }
        }else{
            paramsValid = true;
            if (listener != null){
                listener.onError(describeProgress(-1, -1));
            }
        }
    }

    /**
     * Builds the multi-line status text; the count line is added only when phraseCount is not -1,
     * so (3, 10) ends with "Phrases Count: 3/10".
     */
    public String describeProgress(int phraseIndex, int phraseCount){
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("Phrasebook ID: %s\n", String.valueOf(phrasebookId)));
        builder.append(String.format("Phrasebook Language: %s\n", phrasebookLanguage));
        builder.append(String.format("Request Languages: %s", getRequestLanguagesText()));
        if (phraseCount != -1)
            builder.append(String.format("\nPhrases Count: %s/%s", phraseIndex, phraseCount));
        return builder.toString();
    }

    /**
     * Joins request languages with comma and space, so {en, de} gives "en, de", and caches the
     * result until setParameters clears it; requestLanguages must be non-null.
     */
    private String getRequestLanguagesText(){
        if (languagesText == null){
            StringBuilder builder = new StringBuilder();
            for(int i= 0; i < requestLanguages.length; i++){
                builder.append(requestLanguages[i]);
                if (i + 1 != requestLanguages.length){
                    builder.append(", ");
                }
            }
            languagesText = builder.toString();
        }
        return languagesText;

    }

    @Override
    public void start(){
        // Needs valid parameters and no run in progress; a repeated call while running is ignored.
        if (!running && paramsValid) {
            cancelRequested = false;
            running = true;
            pendingPhrases = new ArrayDeque<SpannedPhrase>();
            if (listener != null)
                listener.onStarted();
            log("Loading phrasebook");
            // This crawler is the listener, so the reply arrives in onPhrasesLoaded.
            getProfile().getWebServer().loadPhraseBooks(profile.getDispatcher().getId(), this);
        }
    }

    @Override
    public void cancel(){
        if (running) {
            cancelRequested = true;
        }
    }

    /**
     * Picks the first book whose id equals the requested one and asks for its categories in the
     * crawl language; a null list or no match ends the run through fail.
     */
    @Override
    public void onPhrasesLoaded(String uid, Collection<PhraseBook> items){
        super.onPhrasesLoaded(uid, items);
        phrasebook = null;
        if (items != null) {
        for(PhraseBook item : items){
            if (item.getId() == phrasebookId){
                phrasebook = item;
                break;
            }
        }
        if (phrasebook != null){
            log("Loading categories");
            PhrasebookArgs args = new PhrasebookArgs(phrasebook.getId(), phrasebookLanguage);
            getProfile().getWebServer().loadCategories(args, this);
        } else {
            fail("ErrorResponse loading phrasebook");
        }
        } else {
            fail("ErrorResponse loading phrasebook");
        }
    }

    /**
     * Queues the returned categories and starts requesting their phrases one at a time.
     */
    @Override
    public void onLoaded(PhraseBookResult result){
        super.onLoaded(result);
        if (!checkCancelled()) {
            pendingCategories = new ArrayDeque<PhraseCategory>(result.users);
            nextCategory();
        }
    }

    /**
     * Receives one category's content: phrases at the top level or one level inside a sub-category
     * are bound to the crawl's context and queued, deeper nesting is not searched, and the next
     * category is requested even when the result has no categories.
     */
    @Override
    public void onAdded(PhraseBookResult result){
        super.onAdded(result);
        if (!checkCancelled()) {
            if (result != null && result.hasCategories()) {
                List<SpannedPhrase> phrases = new ArrayList<SpannedPhrase>();
                for(CategoryItemBase item : result.categories){
                    item.setContext(phraseContext);
                    item.setBook(phrasebook);
                    if (item.getItemType() == CategoryItemBase.ECategoryItemType.CATEGORY){
                        for(CategoryItemBase subItem : ((PhraseCategory)item).getSubItems()) {
                            subItem.setContext(phraseContext);
                            if (subItem.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE) {
                                phrases.add((SpannedPhrase) subItem);
                            }
                        }

                    }else if (item.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE){
                        phrases.add((SpannedPhrase)item);
                    }
                }
                pendingPhrases.addAll(phrases);
            }
            nextCategory();
        }
    }

    /**
     * Marks the flag as cancelled so a later callback reaching checkCancelled ends there; start
     * clears it again.
     */
    private void finish(){
        cancelRequested = true;
        running = false;
        log("Operation finished.");
        if (listener != null)
            listener.onFinished();
    }

    /**
     * Same ending as finish, but logs the given reason instead of the success message.
     */
    private void fail(String description){
        cancelRequested = true;
        running = false;
        log(description);
        if (listener != null)
            listener.onFinished();
    }

    /**
     * When the category queue empties, records the total phrase count and reports 0 of it if a
     * listener is attached, then begins the audio phase; otherwise requests the next category's
     * phrases, answered in onAdded.
     */
    private void nextCategory(){
        if (pendingCategories.size() == 0){
            if (listener != null){
                phraseCount = pendingPhrases.size();
                listener.onError(describeProgress(0, phraseCount));
            }
            nextPhrase();
        }else{
            PhraseCategory category = pendingCategories.poll();
            log(String.format("Category: %s (Loading Phrases)", category.getText()));
            PhrasebookArgs args = new PhrasebookArgs(phrasebookId, category.getId(), phrasebookLanguage, requestLanguages);
            getProfile().getWebServer().loadPhrases(args, this);
        }
    }

    /**
     * Consumes a pending cancellation: clears the flag and running, logs it and notifies
     * onFinished, returning true so the caller stops the chain.
     */
    private boolean checkCancelled(){
        if (cancelRequested){
            cancelRequested = false;
            running = false;
            log("Operation canceled.");
            if (listener != null)
                listener.onFinished();
            return true;
        }
        return false;
    }

    /**
     * Ends the run with finish when the queue is empty; otherwise takes the next phrase.
     */
    private void nextPhrase(){
        if (checkCancelled())
            return;
        if (pendingPhrases.size() == 0){
            finish();
        }else{
            SpannedPhrase phrase = pendingPhrases.poll();
            playPhrase(phrase);
        }
    }

    private ProfileContext getProfile() {
        return profile;
    }

    /**
     * The progress index counts the phrase just taken: with 10 queued and 9 left after polling, it
     * reports 1/10.
     */
    private void playPhrase(SpannedPhrase phrase){
        if (listener != null){
            listener.onError(describeProgress(phraseCount - pendingPhrases.size(), phraseCount));
        }
        currentPhrase = phrase;
        log(String.format("Phrase: %s (Loading audio)", currentPhrase.getPrimaryText()));
        startTime = System.currentTimeMillis();
        currentPhrase.loadAudio(getFileListener());
    }

}
