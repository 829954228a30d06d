/*
 * Loads a phrase book, one of its categories and that category's phrases through three chained web
 * requests, then tells the callback it is done. start() resumes from the first stage whose result
 * is still null, so a loader that already holds a book goes straight to categories. Each response
 * handler picks the matching item and starts the next stage. With no match, loading stops early,
 * later stages stay null and the callback fires. isReady reports whether all stages produced data,
 * with at least one phrase. matches lets a caller check whether a loader fits a book and category
 * pair.
 */
package com.zenvitor.android.servers.dispatch;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookState;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.servers.phrasebook.PhrasebookArgs;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.LanguageResolver;
import com.zenvitor.android.servers.mode.PhraseBookListener;
import com.zenvitor.android.servers.mode.PhraseBookResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhrasebookLoader extends PhraseBookListener {
    public interface Callback {
        void onDone();
    }
    private final int bookId;
    private final int categoryId;
    private final String sourceLang;
    private final String targetLang;
    private PhraseBook phraseBook;
    private PhraseCategory category;
    private List<SpannedPhrase> phrases;
    private final ProfileContext profile;
    private final Callback callback;
    private boolean loading = false;

    public PhrasebookLoader(ProfileContext profile, Callback callback, int bookId, int categoryId, String sourceLang, String targetLang){
        this.profile = profile;
        this.callback = callback;
        this.bookId = bookId;
        this.categoryId = categoryId;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
    }

    public List<SpannedPhrase> getPhrases(){
        return phrases;
    }

    public PhraseBook getPhraseBook(){
        return phraseBook;
    }

    public PhraseCategory getCategory(){
        return category;
    }

    public boolean isLoading(){
        return loading;
    }

    /**
     * loading is set before dispatching; if all three results already exist, nothing is requested,
     * loading stays true and the callback is not called.
     */
    public void start() {
        loading = true;
        if (phraseBook == null)
            loadPhraseBooks();
        else if (category == null)
            loadCategories();
        else if (phrases == null)
            loadPhrases();
    }

    private void loadPhraseBooks(){
        profile.getWebServer().loadPhraseBooks(targetLang, this);
    }

    @Override
    public void onPhrasesLoaded(String lang, Collection<PhraseBook> messages){
        super.onPhrasesLoaded(lang, messages);
        PhraseBook phraseBooks = null;
        // Null or empty results skip the search. An ADMIN_ONLY book passes only for a verified
        // profile, and a state other than ON or ADMIN_ONLY never passes.
        if(messages != null && !messages.isEmpty()){
            for(PhraseBook msg : messages){
                // the requested book with flag 2 set, visible to this profile
                if(bookId == msg.getId() && (msg.getData().getFlags() & 2) == 2 && (msg.getState() == EPhraseBookState.ON || (msg.getState() == EPhraseBookState.ADMIN_ONLY && profile.isVerified()))){
                    phraseBooks = msg;
                    break;
                }
            }
        }

        // Without a match, phraseBook stays null, so a later start() asks for the book list again.
        if(phraseBooks != null) {
            this.phraseBook = phraseBooks;
            loadCategories();
        }else{
            loading = false;
            if(callback != null)
                callback.onDone();
        }
    }

    private void loadCategories(){
        // The language of the category request is resolved from the target language and the chosen
        // book.
        PhrasebookArgs args = new PhrasebookArgs(phraseBook.getId(), LanguageResolver.resolveLanguage(profile, targetLang, phraseBook));
        profile.getWebServer().loadCategories(args, this);
    }

    @Override
    public void onLoaded(PhraseBookResult result){
        super.onLoaded(result);
        PhraseCategory category = null;
        // Here result.users holds the categories, and the first one whose id equals categoryId is
        // taken.
        if(result != null && result.hasUsers()){
            for(PhraseCategory pc : result.users){
                if(pc.getId() == categoryId){
                    category = pc;
                    break;
                }
            }
        }

        if(category != null) {
            this.category = category;
            loadPhrases();
        }else{
            loading = false;
            if(callback != null)
                callback.onDone();
        }
    }

    private void loadPhrases(){
        Set<String> langList = new HashSet<String>();
        // Both earlier stages are required; without them no request is sent and the callback does
        // not fire.
        if(phraseBook == null || category == null)
            return;
        // A set drops duplicate codes, so English plus the resolved source and target languages
        // gives one to three codes; if both resolve to en, only en is sent.
        langList.add("en");
        langList.add(LanguageResolver.resolveLanguage(profile, sourceLang, phraseBook));
        langList.add(LanguageResolver.resolveLanguage(profile, targetLang, phraseBook));

        PhrasebookArgs args = new PhrasebookArgs(phraseBook.getId(), category.getId(), LanguageResolver.resolveLanguage(profile, sourceLang, phraseBook), langList.toArray(new String[langList.size()]));
        profile.getWebServer().loadPhrases(args, this);
    }

    @Override
    public void onAdded(PhraseBookResult result){
        super.onAdded(result);

        List<SpannedPhrase> arrPhrases = new ArrayList<com.zenvitor.android.entities.phrasebook.SpannedPhrase>();
        if(result != null && result.hasCategories()){
            for(CategoryItemBase category : result.categories){
                // Every returned item, whether category or phrase, gets the loaded book attached
                // before any filtering.
                category.setBook(phraseBook);
                // phrases of the requested category are put first
                if(category.getItemType() == CategoryItemBase.ECategoryItemType.CATEGORY && category.getId() == result.count){
                    // result.count is compared as the requested category id. Only the PHRASE items
                    // directly under that category are taken; nested categories inside it are
                    // skipped.
                    List<CategoryItemBase> subItems = ((PhraseCategory)category).getSubItems();
                    List<SpannedPhrase> arr = new ArrayList<SpannedPhrase>();
                    for(CategoryItemBase item : subItems){
                        if(item.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE){
                            arr.add((com.zenvitor.android.entities.phrasebook.SpannedPhrase) item);
                        }
                    }
                    // Inserting at index 0 puts this block ahead of phrases added earlier. For
                    // example, loose phrases A and B followed by the category holding C and D give
                    // C, D, A, B.
                    arrPhrases.addAll(0, arr);
                }else{
                    if(category.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE) {
                        SpannedPhrase sp = (SpannedPhrase) category;
                        arrPhrases.add(sp);
                    }
                }
            }
        }

        // phrases becomes non-null even when it is empty, so start() will not request it again,
        // while isReady still fails on an empty list.
        phrases = new ArrayList<SpannedPhrase>(arrPhrases);
        loading = false;
        if(callback != null)
            callback.onDone();
    }

    public boolean isReady(){
        return  phraseBook != null && category != null && phrases != null && phrases.size() > 0;
    }

    public boolean matches(int bookId, int categoryId){
        return bookId == this.bookId && categoryId == this.categoryId;
    }
}
