/*
 * Decides which interface language the app uses and which display names to show for language
 * entries. A static table of language codes with permission levels feeds a cached set of supported
 * codes. That set is rebuilt whenever the network config's developer-mode flag changes.
 * getUserLanguage picks the profile's selected language, else the stored initial language, else a
 * default derived from the device locale, and applyUserLanguage stores it and pushes the matching
 * locale to the program controller. The translation methods go from the requested language to the
 * supported default, then to the fallback language, and finally to the entry's own name, while the
 * MomentFilter helpers copy, dedupe or sort filter lists into new lists.
 */
package com.zenvitor.android.help_classes;

import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.help_classes.LanguageHelper;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.web.entities.JLanguageTranslation;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.web.geo.LanguageEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AppLanguageHelper extends LanguageHelper {
    /**
     * Immutable description of one interface language: its code, the permission that gates it and
     * an enabled flag.
     */
    public static class LanguageInfo {
        private final String code;
        private final ELanguagePermission permission;
        /**
         * getSupportedLanguages filters on permission alone, so entries built with enabled false,
         * such as "ko", still appear in the supported set.
         */
        private final boolean enabled;

        public LanguageInfo(String code, ELanguagePermission permission, boolean enabled) {
            this.code = code;
            this.permission = permission;
            this.enabled = enabled;
        }

        public String getCode() {
            return code;
        }

        public ELanguagePermission getPermission() {
            return permission;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Compares codes only; a null other throws NullPointerException.
         */
        public boolean hasSameCode(LanguageInfo other) {
            return getCode().equals(other.getCode());
        }
    }

    /**
     * Snapshot of the developer-mode flag taken when supportedLanguages was last built; comparing
     * it with the live config tells getSupportedLanguages when to rebuild.
     */
    private static boolean developerMode = AppConfig.instance.getNetworkConfig().isDeveloperMode();
    /**
     * Lazily built cache; null until the first getSupportedLanguages call.
     */
    private static Set<String> supportedLanguages;
    /**
     * LinkedHashMap keeps the insertion order below when the table is iterated. Keys must match
     * codes exactly, including the case of "zh-CN" and "zh-TW".
     */
    private static final Map<String, LanguageInfo> languageInfos = new LinkedHashMap<>();

    static {
        languageInfos.put("en", new LanguageInfo("en", ELanguagePermission.NONE, true));
        languageInfos.put("de", new LanguageInfo("de", ELanguagePermission.NONE, true));
        languageInfos.put("es", new LanguageInfo("es", ELanguagePermission.NONE, true));
        languageInfos.put("fr", new LanguageInfo("fr", ELanguagePermission.NONE, true));
        languageInfos.put("hi", new LanguageInfo("hi", ELanguagePermission.NONE, true));
        languageInfos.put("it", new LanguageInfo("it", ELanguagePermission.NONE, true));
        languageInfos.put("ja", new LanguageInfo("ja", ELanguagePermission.NONE, true));
        languageInfos.put("ko", new LanguageInfo("ko", ELanguagePermission.NONE, false));
        languageInfos.put("nl", new LanguageInfo("nl", ELanguagePermission.NONE, true));
        languageInfos.put("pt", new LanguageInfo("pt", ELanguagePermission.NONE, true));
        languageInfos.put("ru", new LanguageInfo("ru", ELanguagePermission.NONE, true));
        languageInfos.put("th", new LanguageInfo("th", ELanguagePermission.NONE, true));
        languageInfos.put("tr", new LanguageInfo("tr", ELanguagePermission.NONE, true));
        languageInfos.put("vi", new LanguageInfo("vi", ELanguagePermission.NONE, true));
        languageInfos.put("zh-CN", new LanguageInfo("zh-CN", ELanguagePermission.NONE, false));
        languageInfos.put("zh-TW", new LanguageInfo("zh-TW", ELanguagePermission.NONE, false));
    }

    public static Set<String> getSupportedLanguages() {
        // Rebuilds when nothing is cached or when developer mode was switched since the last
        // build. Otherwise the same set instance is returned, so a caller that modifies it changes
        // the cache.
        if (supportedLanguages == null ||
                developerMode != AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
            developerMode = AppConfig.instance.getNetworkConfig().isDeveloperMode();
            supportedLanguages = new HashSet<>();
            for (LanguageInfo languageInfo : languageInfos.values()) {
                // Only NONE and DEVELOPER_MODE add a code; any other permission value leaves it
                // out. Example: a DEVELOPER_MODE entry appears after developer mode is turned on
                // and disappears on the next call after it is turned off.
                switch (languageInfo.getPermission()) {
                    case NONE:
                        supportedLanguages.add(languageInfo.getCode());
                        break;
                    case DEVELOPER_MODE:
                        if (developerMode)
                            supportedLanguages.add(languageInfo.getCode());
                        break;
                }
            }
        }
        return supportedLanguages;
    }

    /**
     * Returns null for codes not in the table.
     */
    public static LanguageInfo getLanguageInfo(String code) {
        return languageInfos.get(code);
    }

    public static void applyUserLanguage(ProfileContext profileContext) {
        String language = getUserLanguage(profileContext);
        // Skips the change when no language was found or when the parsed locale already equals the
        // one in the current resource configuration, so the locale is not reset on every call.
        if (language != null &&
                !parseLocale(language).equals(ProgramHelper.getContext().getResources().getConfiguration().locale)) {
            applyLanguage(language);
        }
    }

    /**
     * With a profile, the dispatcher's selected language is returned as is, with no supported-set
     * check, and may be null. Without a profile, the stored initial language is used only if it is
     * non-empty and supported; otherwise the device-derived default is used. Any exception is
     * logged and also falls back to that default.
     */
    public static String getUserLanguage(ProfileContext profileContext) {
        String language;
        try {
            if (profileContext != null) {
                language = profileContext.getDispatcher().getSelectedLanguage();
            } else {
                language = AppConfig.instance.getInitLanguage();
                if (StringHelper.isEmpty(language) || !getSupportedLanguages().contains(language)) {
                    language = getSupportedDefaultLanguage();
                }
            }
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
            language = getSupportedDefaultLanguage();
        }
        return language;
    }

    private static void applyLanguage(String language) {
        // Stores the language first so that a later getUserLanguage call without a profile returns
        // it.
        AppConfig.instance.setInitLanguage(language);
        ProgramHelper.getProgramController().setLocale(parseLocale(language));
    }

    public static String getSupportedDefaultLanguage()
    {
        Locale defaultLocale = Locale.getDefault();
        // Chinese locales are tested before Taiwanese ones, then Cyrillic-script languages
        // collapse to "ru"; any other locale keeps its bare language code. Example: a German
        // device locale gives "de".
        String defaultLanguage = chineseLocales.contains(defaultLocale) ? "zh-CN" : taiwanLocales.contains(defaultLocale) ? "zh-TW" : cyrillicLanguages.contains(defaultLocale.getLanguage()) ? "ru" : defaultLocale.getLanguage();
        // A derived code outside the supported set is replaced by the fallback language.
        return !getSupportedLanguages().contains(defaultLanguage) ? getFallbackLanguage() : defaultLanguage;
    }

    /**
     * Uses the dispatcher's language code, not the selected language that getUserLanguage reads.
     */
    public static String getUserTranslation(ProfileContext accountManager)
    {
        return getTranslation(accountManager.getDispatcher().getLanguageCode(), accountManager);
    }
    
    public static String getTranslation(String code, ProfileContext accountManager)
    {
        Locale locale = parseLocale(code);
        return getLocaleTranslation(locale, accountManager);
    }
    
    /**
     * Looks up language entries in the profile's cache and returns the short name of the first one
     * that is both active and visible. Chinese and Taiwanese locales try their own variant first
     * and the other one second; Cyrillic ones try their own code, then "ru"; all others try only
     * their language. Example: a Taiwanese locale whose "zh-TW" entry is inactive but whose
     * "zh-CN" entry is active and visible yields the "zh-CN" short name. When no candidate
     * qualifies, getDefaultLanguage() is returned.
     */
    private static String getLocaleTranslation(Locale locale, ProfileContext accountManager)
    {
        if(chineseLocales.contains(locale))
        {
            LanguageEntry language = accountManager.getCacheHelper().getPrimaryItem("zh-CN");
        
            if(language != null && language.getData().isActive() && language.getData().isVisible())
                return language.getShortName();
        
            language = accountManager.getCacheHelper().getPrimaryItem("zh-TW");
        
            if(language != null && language.getData().isActive() && language.getData().isVisible())
                return language.getShortName();
        } 
        else if(taiwanLocales.contains(locale)) 
        {
            LanguageEntry language = accountManager.getCacheHelper().getPrimaryItem("zh-TW");
            
            if(language != null && language.getData().isActive() && language.getData().isVisible())
                return language.getShortName();
            
            language = accountManager.getCacheHelper().getPrimaryItem("zh-CN");
            
            if(language != null && language.getData().isActive() && language.getData().isVisible())
                return language.getShortName();
        } 
        else if(cyrillicLanguages.contains(locale.getLanguage()))
        {
            LanguageEntry language = accountManager.getCacheHelper().getPrimaryItem(locale.getLanguage());
            
            if(language != null && language.getData().isActive() && language.getData().isVisible())
                return language.getShortName();
            
            language = accountManager.getCacheHelper().getPrimaryItem("ru");
            
            if(language != null && language.getData().isActive() && language.getData().isVisible())
                return language.getShortName();
        } 
        else
        {
            LanguageEntry language = accountManager.getCacheHelper().getPrimaryItem(locale.getLanguage());
            
            if(language != null && language.getData().isActive() && language.getData().isVisible())
                return language.getShortName();
        }
            
        return getDefaultLanguage();
    }
    
	/**
	 * Returns the title for the user's language, then falls back to the supported default language
	 * and then to the fallback language, each tried only when the translation map holds that key,
	 * and finally to the entry's name. In developer mode a non-empty transcription is appended, so
	 * title "X" with transcription "Y" becomes "X [Y]". An exception is logged and the title found
	 * so far is kept; an exception during the first lookup makes the result null.
	 */
	public static String getTranslatedText(LanguageEntry langEntry, String userLanguage, boolean isSpoken)
    {
        Pair<String, String> title = null;
        
        try 
        {
            title = lookupTranslation(langEntry.getTranslations(), userLanguage, isSpoken);
            
            String defaultLanguage = null;
            
            if(TextUtils.isEmpty(title.first))
            {
                // defaultLanguage is assigned only on this path, so it stays null whenever the
                // user's own title was found.
                defaultLanguage = getSupportedDefaultLanguage();
                if(defaultLanguage.compareTo(userLanguage) != 0 && langEntry.getTranslations().containsKey(defaultLanguage)){
                    title = lookupTranslation(langEntry.getTranslations(), defaultLanguage, isSpoken);
                }
            }
            
            // Skipped when the default equals the fallback, because that key was already looked up
            // in one of the previous steps.
            if(TextUtils.isEmpty(title.first) && (defaultLanguage == null || defaultLanguage.compareTo(getFallbackLanguage()) != 0)
                 && langEntry.getTranslations().containsKey(getFallbackLanguage()))
            {
                title = lookupTranslation(langEntry.getTranslations(), getFallbackLanguage(), isSpoken);
            }
            
            if(TextUtils.isEmpty(title.first)) {
                title = new Pair<>(langEntry.getName(), null);
            }
        } catch (Exception ex) {
        	AppLogger.logUntaggedError(ex);
        }

        return title != null ? (!AppConfig.instance.getNetworkConfig().isDeveloperMode() ||
                TextUtils.isEmpty(title.second) ? title.first : String.format("%s [%s]", title.first, title.second)) : null;
    }
    
    /**
     * Returns a pair of title and transcription; both stay null when the map lacks the language.
     * For spoken text the spoken title is preferred, and the plain title fills in when it is
     * empty; the transcription is read in either case.
     */
    private static Pair<String, String> lookupTranslation(Map<String, JLanguageTranslation> translations, String language, boolean isSpoken)
    {
        String title = null, trancription = null;

        if(translations.containsKey(language))
        {
            JLanguageTranslation translation = translations.get(language);
            trancription = translation.getTranslationData().getTranscription();

            if(isSpoken)
            {
                title = translation.getSpokenTitle();

                if(TextUtils.isEmpty(title))
                {
                    title = translation.getTitle();
                }
            }
            else
            {
                title = translation.getTitle();
            }
        }

        return new Pair<>(title, trancription);
    }

    /**
     * Follows the same chain as getTranslatedText, but uses short titles and ends with the entry's
     * short name, with no transcription or developer-mode suffix.
     */
    public static String getTranslationOrDefault(LanguageEntry langEntry, String langCode)
    {
        String title = null;
        
        if(langEntry.getTranslations().containsKey(langCode))
            title = langEntry.getTranslations().get(langCode).getShortTitle();
        
        // Computed even when the requested title was found; it then serves only the comparisons
        // below.
        String defaultLanguage = getSupportedDefaultLanguage();
        
        if(defaultLanguage.compareTo(langCode) != 0 && TextUtils.isEmpty(title) &&
                langEntry.getTranslations().containsKey(defaultLanguage))
        {
            title = langEntry.getTranslations().get(defaultLanguage).getShortTitle(); 
        }
        
        String fallbackLanguage = getFallbackLanguage();
        
        // As in the default step, the fallback language is used only when the map holds it.
        if(defaultLanguage.compareTo(fallbackLanguage) != 0 && TextUtils.isEmpty(title) &&
                langEntry.getTranslations().containsKey(fallbackLanguage))
            title = langEntry.getTranslations().get(fallbackLanguage).getShortTitle();
        
        if(TextUtils.isEmpty(title))
            title = langEntry.getShortName();
        
        return title;
    }
    
    /**
     * Builds a new list in the same order holding each filter's copy(); a null list throws
     * NullPointerException.
     */
    static List<MomentFilter> extractValues(List<MomentFilter> models) 
    {
    	List<MomentFilter> newModels = new ArrayList<MomentFilter>(models.size());
    	
		for (MomentFilter model : models)
			newModels.add(model.copy());
		
		return newModels;
	}
	
	/**
	 * Requires active and translated, unlike getLocaleTranslation, which checks active and
	 * visible. A code missing from the cache gives false.
	 */
	public static boolean hasTranslation(String langCode, ProfileContext profileContext)
	{
		LanguageEntry language = profileContext.getCacheHelper().getPrimaryItem(langCode);
        
        if(language != null && language.getData().isActive() && language.getData().isTranslated())
            return true;
        
        return false;
	}

	/**
	 * Keeps the first filter seen for each locale and preserves list order. A null or empty list
	 * is returned as the same instance; otherwise a new list is returned.
	 */
	public static List<MomentFilter> distinctByKey(List<MomentFilter> models) 
	{
		if(models != null && !models.isEmpty())
		{		
			List<MomentFilter> newModels = new ArrayList<MomentFilter>();
			Set<String> locales = new HashSet<String>();
			
			for (MomentFilter model : models)
				if(locales.add(model.getLocale()))
					newModels.add(model);
			
			models = newModels; 
		}
		
		return models;
	}
	
	/**
	 * Sorts a shallow copy by MomentFilter.SORT_ORDER, so the caller's list keeps its order.
	 */
	public static List<MomentFilter> sortLanguages(List<MomentFilter> models)
	{
		List<MomentFilter> clones = new ArrayList<MomentFilter>(models);
		Collections.sort(clones, MomentFilter.SORT_ORDER);
		return clones;
	}
}
