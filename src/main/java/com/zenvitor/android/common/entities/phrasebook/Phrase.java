/*
 * Abstract phrase node whose fields are read lazily from JSON members and cached after the first
 * read: meanings, audio-tag texts, language and a map of translations keyed by language. Audio
 * tags are built on demand from the tag texts, with the main tag as type 0 and the dictation tag
 * as type 1. A bound view is held only through a soft reference, so it may be collected without
 * clearView, and getView can return null. The book is stored by setBook, which Category calls for
 * each child.
 */
package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.lang.ref.SoftReference;
import java.util.Map;

import org.json.JSONObject;

public abstract class Phrase extends CategoryItemBase {
    protected IPhraseBook book;

    protected Integer favorite;

    protected Integer category;

    protected String overrideMeaning;


    protected String audioTagText;

    protected String dictationAudioTagText;

    protected AudioTag audioTag;

    protected AudioTag dictationAudioTag;

    protected String language;

    protected String meaning;

    protected Map<String, PhraseTranslation> translations;

    /**
     * Starts as an empty reference, so getView returns null before any setView.
     */
    private SoftReference<IViewPhrase> viewRef = new SoftReference<IViewPhrase>(null);

    protected EAudioState audioState = EAudioState.STOPPED;

    protected Phrase() {
    }

    public Phrase(JSONObject members) {
        super(members);
    }

    @Override
    public String getDisplayText() {
        return getText();
    }

    @Override
    public ECategoryItemType getItemType() {
        return ECategoryItemType.PHRASE;
    }

    public AudioTag getAudioTag(){
        // Built once from the tag text read at that moment; a later change to the text field does
        // not rebuild it.
        if (audioTag == null)
            audioTag = new AudioTag(getAudioTagText(), 0);
        return audioTag;
    }

    public AudioTag getDictationAudioTag(){
        if (dictationAudioTag == null)
            dictationAudioTag = new AudioTag(getDictationAudioTagText(), 1);
        return dictationAudioTag;
    }

    public int getSourceLang() {
        // Reads the "fb" member into the favorite field; setFavorite replaces the cached value.
        if (favorite == null)
            favorite = getInt("fb");
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getTargetLang() {
        // Reads "cat" into the category field; setCategory(null) makes the next call read "cat"
        // again.
        if (category == null)
            category = getInt("cat");
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getLanguage() {
        if (language == null)
            language = getString("language");
        return language;
    }

    public Map<String, PhraseTranslation> getTranslations() {
        if (translations == null)
            translations = loadTranslations();
        return translations;
    }
    public Map<String, PhraseTranslation> loadTranslations() {
        // Parses again on every call, while getTranslations keeps the first result.
        return JsonHelper.parseMap(getObject("translations"), PhraseTranslation.FACTORY);
    }

    protected void saveTranslations(Map<String, PhraseTranslation> value) {
        try {
            JSONObject jobj = new JSONObject();
            for (Map.Entry<String, PhraseTranslation> entry : value.entrySet()) {
                jobj.put(entry.getKey(), entry.getValue().toJObject());
            }
            // This runs only after every entry has been converted, so a failure is logged and
            // leaves the stored member unchanged.
            putValue("translations", jobj);
        } catch (Exception e) {
            LogWriter.logException(e);
        }
    }

    public String getMeaning() {
        if (meaning == null)
            meaning = getString("mean");
        return meaning;
    }

    public String getOverrideMeaning() {
        if (overrideMeaning == null)
            overrideMeaning = getString("overmean");
        return overrideMeaning;
    }

    public String getAudioTagText() {
        if (audioTagText == null)
            audioTagText = getStringOrDefault("audiotag", "");
        return audioTagText;
    }

    public String getDictationAudioTagText() {
        if (dictationAudioTagText == null)
            dictationAudioTagText = getStringOrDefault("audiotagdcttn", "");
        return dictationAudioTagText;
    }

    public String getTranslation(String language) {
        Map<String, PhraseTranslation> tlist = getTranslations();
        PhraseTranslation t = tlist.get(language);
        // Falls back to the English entry, then to an empty string; for example, with only "en"
        // present, asking for "fr" returns the English text.
        if (t == null)
            t = tlist.get("en");
        return (t != null) ? t.getText() : "";
    }

    public int getPollInterval(){
        return getId();
    }


    public void setView(IViewPhrase view){
        viewRef = new SoftReference<IViewPhrase>(view);
    }

    public void clearView(IViewPhrase view){
        // Clears the view only if the given view is still the bound one, so a view that unbinds
        // late does not drop a newer view; a null view throws NullPointerException.
        if (view.equals(viewRef.get()))
            viewRef = new SoftReference<IViewPhrase>(null);
    }

    protected IViewPhrase getView(){
        return viewRef.get();
    }

    public EAudioState getAudioState(){
        return audioState;
    }

    public IPhraseBook getBook() {
        return book;
    }

    @Override
    public void setBook(IPhraseBook book) {
        this.book = book;
    }
}
