/*
 * Keeps three item caches: language entries, country entries and option entries. It serves them by
 * key or as sorted lists that are kept until the language code changes. loadParts and
 * loadPartsFrom read a bit mask and call one request method for each part. A request method starts
 * a loader unless its mode is DEFAULT and its cache already holds data. When the load finishes, it
 * swaps in a new cache built from the result and reports through the matching ListCallback hook.
 * An empty reply never replaces a non-empty cache; the caller gets a copy of the old items
 * instead.
 */
package com.zenvitor.android.help_classes.loading;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.web.entities.JLanguageTranslation;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.servers.central.files.RemoteFileManager;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Загружает и кеширует списки языков, стран и категорий
 */
public class ListManager extends ProfileHolder {
    /**
     * Shared by every cache that a load creates, so all of them fetch images through the same
     * manager and loader.
     */
    private final RemoteFileManager imageRepo;
    private final BitmapLoader imageCache;
    /**
     * These three caches are replaced as a whole after loads, never changed in place; the
     * constructor gives placeholders built from the profile alone.
     */
    private LanguageCollection primaryCache;
    private LanguageCache languageCache;
    private InterestCollection categoryCache;
    /**
     * Sorted copy of languageCache, null until first asked for or after a language change; shares
     * slot 2 in cacheKeys.
     */
    private List<CountryEntry> cachedLanguages;
    /**
     * Sorted copy of categoryCache, rebuilt under slot 3 in cacheKeys.
     */
    private List<OptionEntry> cachedCategories;
    /**
     * Keys 0 and 1 are the modes of fetchFilteredList; both lists are built from primaryCache.
     */
    private Map<Integer, List<LanguageEntry>> cachedLists = new HashMap<Integer, List<LanguageEntry>>();
    // Ключи: 0 и 1 — основные списки, 2 — второй список, 3 — категории
    private Map<Integer, AppLanguageHelper.LanguageInfo> cacheKeys = new HashMap<Integer, AppLanguageHelper.LanguageInfo>();

    private final ProfileContext profileSource;

    public ListManager(ProfileContext profileSource) {
        super(profileSource);
        this.profileSource = profileSource;
        imageRepo = new RemoteFileManager(profileSource);
        imageCache = new BitmapLoader();
        primaryCache = new LanguageCollection(profileSource);
        languageCache = new LanguageCache(profileSource);
        categoryCache = new InterestCollection(profileSource);
    }

    public boolean isDataReady() {
        // Categories are not needed here; only the primary and language caches must hold items.
        return !primaryCache.isEmpty() && !languageCache.isEmpty();
    }

    private ProfileContext getProfile() {
        return profileSource;
    }

    private String getLanguageCode() {
        return getProfile().getDispatcher().getLanguageCode();
    }

    public List<LanguageEntry> getPrimaryList() {
        return getPrimaryListFor(getLanguageCode());
    }

    public List<LanguageEntry> getPrimaryListFor(String languageCode) {
        return fetchFilteredList(languageCode, 1);
    }

    public List<LanguageEntry> getSecondaryListFor(String languageCode) {
        return fetchFilteredList(languageCode, 0);
    }

    /**
     * Mode 1 sorts with the filter flag on and mode 0 without it, each kept separately. Example:
     * after getPrimaryListFor("en"), a call with "de" finds a different code under key 1, drops
     * the stored list and rebuilds it. The stored list itself is returned, not a copy, so callers
     * must not modify it.
     */
    private List<LanguageEntry> fetchFilteredList(String languageCode, int mode) {
        AppLanguageHelper.LanguageInfo info = AppLanguageHelper.getLanguageInfo(languageCode);
        // Comparing language info rather than the raw string decides when a code counts as
        // changed; hasSameCode makes that call.
        if (cacheKeys.containsKey(mode) && !cacheKeys.get(mode).hasSameCode(info))
            cachedLists.remove(mode);
        List<LanguageEntry> items = cachedLists.get(mode);
        if (items == null) {
            items = new ArrayList<LanguageEntry>();
            for (LanguageEntry language : primaryCache)
                items.add(language);
            sortPrimaryList(languageCode, mode == 1, items);
            cacheKeys.put(mode, info);
            cachedLists.put(mode, items);
        }
        return items;
    }

    /**
     * Entries with sort keys under 1000 come first in ascending key order, and those at 1000 or
     * above follow in case-insensitive name order. Example: keys 5 and 20 give -15, so 5 comes
     * first. Keys 5 and 1200 give -1, and 1200 against 5 gives 1, so the entry under 1000 always
     * leads.
     */
    public static void sortPrimaryList(final String languageCode, final boolean withFilter, List<LanguageEntry> languages) {
        Collections.sort(languages, new Comparator() {
            Boolean useTranslation;

            @Override
            public int compare(Object object1, Object object2) {
                return compareLanguages((LanguageEntry) object1, (LanguageEntry) object2);
            }

            public int compareLanguages(LanguageEntry lhs, LanguageEntry rhs) {
                if (useTranslation == null)
                    useTranslation = !TextUtils.isEmpty(translationOf(lhs, languageCode));
                int result = 1;
                if (lhs.getSortKey() >= 1000 && rhs.getSortKey() >= 1000)
                    result = useTranslation
                            ? translationOf(lhs, languageCode).compareToIgnoreCase(translationOf(rhs, languageCode))
                            : AppLanguageHelper.getTranslatedText(lhs, languageCode, withFilter).compareToIgnoreCase(AppLanguageHelper.getTranslatedText(rhs, languageCode, withFilter));
                else {
                    if (lhs.getSortKey() < 1000 && rhs.getSortKey() < 1000)
                        result = lhs.getSortKey() - rhs.getSortKey();
                    else {
                        if (lhs.getSortKey() < rhs.getSortKey())
                            result = -1;
                    }
                }
                return result;
            }

            // Returns "" when the entry has no translation for the code, which also makes
            // useTranslation false when it is the first entry checked.
            private String translationOf(LanguageEntry language, String languageCode) {
                Map<String, JLanguageTranslation> translations = language.getTranslations();
                return translations.containsKey(languageCode)
                        ? translations.get(languageCode).getTranslationData().getValue()
                        : "";
            }
        });
    }

    public List<CountryEntry> getLanguageList() {
        return getLanguageListFor(getLanguageCode());
    }

    public List<CountryEntry> getLanguageListFor(String languageCode) {
        AppLanguageHelper.LanguageInfo info = AppLanguageHelper.getLanguageInfo(languageCode);
        if (cacheKeys.containsKey(2) && !cacheKeys.get(2).hasSameCode(info))
            cachedLanguages = null;
        if (cachedLanguages == null) {
            cachedLanguages = new ArrayList<CountryEntry>();
            for (CountryEntry country : languageCache)
                cachedLanguages.add(country);
            sortLanguages(cachedLanguages);
            cacheKeys.put(2, info);
        }
        return cachedLanguages;
    }

    /**
     * Same ordering rules as sortPrimaryList, but names come from the entry's own translation or,
     * when the first checked translation is empty, from getName.
     */
    private static void sortLanguages(List<CountryEntry> languages) {
        Collections.sort(languages, new Comparator() {
            Boolean useTranslation;

            @Override
            public int compare(Object object1, Object object2) {
                return compareLanguages((CountryEntry) object1, (CountryEntry) object2);
            }

            public int compareLanguages(CountryEntry lhs, CountryEntry rhs) {
                if (useTranslation == null)
                    useTranslation = !TextUtils.isEmpty(translatedName(lhs));
                int result = 1;
                if (lhs.getSortKey() >= 1000 && rhs.getSortKey() >= 1000)
                    result = useTranslation
                            ? translatedName(lhs).compareToIgnoreCase(translatedName(rhs))
                            : lhs.getName().compareToIgnoreCase(rhs.getName());
                else {
                    if (lhs.getSortKey() < 1000 && rhs.getSortKey() < 1000)
                        result = lhs.getSortKey() - rhs.getSortKey();
                    else {
                        if (lhs.getSortKey() < rhs.getSortKey())
                            result = -1;
                    }
                }
                return result;
            }

            private String translatedName(CountryEntry language) {
                return language.getTranslation().getData().getValue();
            }
        });
    }

    public List<OptionEntry> getCategoryList() {
        return getCategoryListFor(getLanguageCode());
    }

    /**
     * Same memoizing scheme as the language list, with slot 3 in cacheKeys.
     */
    public synchronized List<OptionEntry> getCategoryListFor(String languageCode) {
        AppLanguageHelper.LanguageInfo info = AppLanguageHelper.getLanguageInfo(languageCode);
        if (cacheKeys.containsKey(3) && !cacheKeys.get(3).hasSameCode(info))
            cachedCategories = null;
        if (cachedCategories == null) {
            cachedCategories = new ArrayList<OptionEntry>();
            for (OptionEntry interest : categoryCache)
                cachedCategories.add(interest);
            sortCategoryList(cachedCategories);
            cacheKeys.put(3, info);
        }
        return cachedCategories;
    }

    /**
     * Enabled categories come first, then ties are broken by sort key, ignoring case. Example: an
     * enabled "b" comes before a disabled "a", and two enabled entries "B" and "a" give "a" first.
     */
    private static void sortCategoryList(List<OptionEntry> categories) {
        Collections.sort(categories, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareCategories((OptionEntry) object1, (OptionEntry) object2);
            }

            public int compareCategories(OptionEntry lhs, OptionEntry rhs) {
                if (lhs.isEnabled() == rhs.isEnabled())
                    return lhs.getSortKey().compareToIgnoreCase(rhs.getSortKey());
                return lhs.isEnabled() ? -1 : 1;
            }
        });
    }

    /**
     * Загружает список основных языков
     */
    private void requestPrimaryList(final ListCallback callback, RefreshMode mode, String languageCode) {
        // Any mode other than DEFAULT always reloads; DEFAULT reloads only when the cache is empty
        // and otherwise answers at once with a copy.
        if (mode != RefreshMode.DEFAULT || primaryCache.isEmpty())
            new LanguageListLoader(languageCode, getProfile())
                    .load(
                            new ListCallback() {

                                @Override
                                public void onPrimaryLoaded(List<LanguageEntry> languages) {
                                    super.onPrimaryLoaded(languages);

                                    // If the cache already has items and the reply is empty, the
                                    // old items are reported and the cache is kept. If both are
                                    // empty, the empty list is stored and passed on.
                                    if (primaryCache.size() > 0 && languages.size() == 0) {
                                        callback.onPrimaryLoaded(primaryCache.copyItems());
                                    } else {
                                        // The cache gets its own copy of the list, so the list
                                        // handed to the callback can be changed without changing
                                        // the cache; the key map is rebuilt on first lookup.
                                        primaryCache = new LanguageCollection(new ArrayList<LanguageEntry>(languages), imageCache, imageRepo, getProfile());

                                        callback.onPrimaryLoaded(languages);
                                    }
                                }
                            }
                            , mode
                    );
        else
            callback.onPrimaryLoaded(primaryCache.copyItems());
    }

    /**
     * Загружает список языков разговора
     */
    private void requestLanguageList(final ListCallback callback, RefreshMode mode, String languageCode) {
        if (mode != RefreshMode.DEFAULT || languageCache.isEmpty())
            new CountryListLoader(languageCode, getProfile())
                    .load(
                            new ListCallback() {

                                @Override
                                public void onSecondaryLoaded(List<CountryEntry> countries) {
                                    super.onSecondaryLoaded(countries);

                                    // Same keep-or-replace rule as for the primary list, applied
                                    // to the language cache.
                                    if (languageCache.size() > 0 && countries.size() == 0) {
                                        callback.onSecondaryLoaded(languageCache.copyItems());
                                    } else {
                                        languageCache = new LanguageCache(new ArrayList<CountryEntry>(countries), imageCache, imageRepo, getProfile());

                                        callback.onSecondaryLoaded(countries);
                                    }
                                }
                            }
                            , mode
                    );
        else
            callback.onSecondaryLoaded(languageCache.copyItems());
    }

    private boolean isLocalPreferred() {
        return getProfile().getDetails().isLocalPreferred();
    }

    public void requestCategories(ListCallback callback) {
        // sourceFor never returns DEFAULT, so this always starts a loader even when categories are
        // cached.
        requestCategories(callback, sourceFor(isLocalPreferred()), getLanguageCode());
    }
    /**
     * Загружает список категорий
     */
    private void requestCategories(final ListCallback callback, RefreshMode mode, String languageCode) {
        if (mode != RefreshMode.DEFAULT || categoryCache.isEmpty())
            new InterestListLoader(languageCode, getProfile())
                    .load(
                            new ListCallback() {
                                @Override
                                public void onTertiaryLoaded(List<OptionEntry> categories) {
                                    super.onTertiaryLoaded(categories);

                                    // Same keep-or-replace rule, applied to the category cache.
                                    if (categoryCache.size() > 0 && categories.size() == 0) {
                                        callback.onTertiaryLoaded(categoryCache.copyItems());
                                    } else {
                                        categoryCache = new InterestCollection(new ArrayList<OptionEntry>(categories), imageCache, imageRepo, getProfile());

                                        callback.onTertiaryLoaded(categories);
                                    }
                                }
                            }
                            , mode
                    );
        else
            callback.onTertiaryLoaded(categoryCache.copyItems());
    }

    public void loadAll(MultiListCallback callback) {
        // 7 is 1 | 2 | 4, so all three parts are requested.
        loadParts(7, callback);
    }

    /**
     * Возвращает источник загрузки: локальный или удалённый
     */
    private static RefreshMode sourceFor(boolean preferLocal) {
        return preferLocal ? RefreshMode.FORCE_LOCAL : RefreshMode.FORCE_REMOTE;
    }

    /**
     * Загружает части списков, выбирая источник по настройкам профиля
     */
    public void loadParts(int parts, MultiListCallback callback) {
        loadPartsFrom(parts, callback, RefreshMode.DEFAULT);
    }

    /**
     * Загружает списки по указанному источнику
     *
     * @param parts  битовая маска частей: 1 — основной список, 2 — второй список, 4 — категории
     * @param source источник загрузки
     */
    public void loadPartsFrom(int parts, MultiListCallback callback, RefreshMode source) {
        ProfileContext profileSource = getProfile();
        // DEFAULT becomes FORCE_LOCAL or FORCE_REMOTE from the profile, so the request methods
        // below never take their cached shortcut from here.
        if (source == RefreshMode.DEFAULT)
            source = sourceFor(profileSource.getDetails().isLocalPreferred());

        String languageCode = profileSource.getDispatcher().getLanguageCode();

        // The same callback gets every part, each through its own hook. A MultiListCallback
        // completes only once every part in its own mask arrives. For example, loadParts(1, new
        // MultiListCallback()) calls onPrimaryLoaded but never onComplete, because that callback
        // requires mask 7. Mask 5 loads the primary list and categories only.
        if ((parts & 1) == 1)
            requestPrimaryList(callback, source, languageCode);

        if ((parts & 2) == 2)
            requestLanguageList(callback, source, languageCode);

        if ((parts & 4) == 4)
            requestCategories(callback, source, languageCode);
    }

    // RETRIEVE

    public LanguageEntry getPrimaryItem(String code) {
        // Returns null until a load has filled the primary cache, or when the code is unknown.
        return primaryCache.getByKey(code);
    }

    public CountryEntry getLanguageItem(String code) {
        // A null or empty code returns null without a lookup; otherwise the lookup uses the
        // entry's short name.
        return !TextUtils.isEmpty(code) ? languageCache.getByKey(code) : null;
    }

    public OptionEntry getCategoryItem(String key) {
        return categoryCache.getByKey(key);
    }

    public BitmapDrawable getPrimaryImage(String key, BitmapLoader.BitmapCallback callback) {
        // The key selects the entry; the image URL then comes from that entry's own keyOf value,
        // and an unknown key returns null.
        return primaryCache.getImageByKey(key, callback);
    }

    public BitmapDrawable getLanguageImage(String key, final BitmapLoader.BitmapCallback callback) {
        return languageCache.getImageByKey(key, callback);
    }

    public void loadFlag(String key, FileImageListener callback) {
        // Looks the key up in the primary cache; if nothing matches, the listener is never called.
        primaryCache.loadImageByKey(key, callback);
    }

    public void loadCategoryImage(String key, FileImageListener callback) {
        categoryCache.loadImageByKey(key, callback);
    }

    public boolean hasCategories() {
        return !categoryCache.isEmpty();
    }
}
