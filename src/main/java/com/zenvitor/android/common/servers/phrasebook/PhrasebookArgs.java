/*
 * Carries the parameters of a phrasebook server request. Each constructor fills only the fields
 * its kind of query uses, and the rest keep Java defaults (0, null, false). The two flags and the
 * language list can be set afterwards through setters that return the same object, so calls chain.
 * The joined getters turn the string arrays into comma-separated text, and a null array gives "".
 */
package com.zenvitor.android.common.servers.phrasebook;

import android.text.TextUtils;

import java.util.List;

public class PhrasebookArgs {
    public PhrasebookArgs(int phrasebookId, String targetLanguage) {
        _phrasebookId = phrasebookId;
        _targetLanguage = targetLanguage;
        // An empty array rather than null, so getLanguagesJoined returns "" for this form.
        _languages = new String[]{};
    }

    public PhrasebookArgs(int phrasebookId, int categoryId, String targetLanguage, String[] languages) {
        _phrasebookId = phrasebookId;
        _categoryId = categoryId;
        _targetLanguage = targetLanguage;
        _languages = languages;
    }

    public PhrasebookArgs(int phrasebookId, String searchText, String targetLanguage, String[] languages) {
        _phrasebookId = phrasebookId;
        _searchText = searchText;
        _targetLanguage = targetLanguage;
        _languages = languages;
    }

    /**
     * Leaves the phrasebook id at 0 and the target language null; only the three lists are filled.
     */
    public PhrasebookArgs(String[] allPhrasebooks, String[] categories, String[] languages) {
        _phrasebooks = allPhrasebooks;
        _categories = categories;
        _languages = languages;
    }

    public String getLanguagesJoined() {
        // Example: {"en", "de"} gives "en,de", and a single element gives that element with no
        // comma.
        return _languages != null ? TextUtils.join(",", _languages) : "";
    }

    private boolean _useCache;
    public boolean isUseCache() {
        return _useCache;
    }

    public PhrasebookArgs setUseCache(boolean useCache) {
        _useCache = useCache;
        return this;
    }

    private boolean _forceRefresh;
    public boolean isForceRefresh() {
        return _forceRefresh;
    }

    public PhrasebookArgs setForceRefresh(boolean forceRefresh) {
        _forceRefresh = forceRefresh;
        return this;
    }

    private int _phrasebookId;
    public int getPhrasebookId() {
        return _phrasebookId;
    }

    private int _categoryId;
    public int getCategoryId(){
        return _categoryId;
    }

    private String _targetLanguage;
    public String getTargetLanguage() {
        return _targetLanguage;
    }

    private String _searchText;
    public String getSearchText(){
        return _searchText;
    }

    private String[] _languages;
    public PhrasebookArgs setLanguages(List<String> languages){
        // Copies the list into a new array, replacing whatever a constructor stored; a null list
        // throws NullPointerException.
        _languages = languages.toArray(new String[languages.size()]);
        return this;
    }

    private String[] _phrasebooks;
    public String getPhrasebooksJoined(){
        return _phrasebooks != null ? TextUtils.join(",", _phrasebooks) : "";
    }

    private String[] _categories;
    public String getCategoriesJoined(){
        return _categories != null ?  TextUtils.join(",", _categories) : "";
    }
}
