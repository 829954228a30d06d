/*
 * Keeps the app's current language as a LocaleHolder and pushes it across the app: the stored init
 * language, the program controller's locale and the notification sounds. reload derives the code
 * from the profile details and writes a corrected language back to the profile when it differs,
 * while setLocale accepts only supported codes from the caller and writes nothing to the profile.
 * Until one of them runs, current holds the default code but nothing has been applied. The many
 * getters all read the same current code or its Locale.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.NotificationSounds;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.util.Locale;

public class LocaleManager {
    private final ProfileContext profile;
    private LocaleHolder current;

    public LocaleManager(ProfileContext profileContext){
        profile = profileContext;
        current = new LocaleHolder(AppLanguageHelper.getDefaultLangCode());
    }

    /**
     * Always applies, even when the resolved code equals the current one, so a reload also
     * re-initializes the sounds.
     */
    public void reload() {

        // gain the language detected
        current = new LocaleHolder(resolveCode());

        //apply language
        applyLocale(current);
    }

    /**
     * The three steps run in this order on every change, and the sounds are re-initialized only
     * after the controller has the new locale.
     */
    private static void applyLocale(LocaleHolder current) {
        // update initialization language
        AppConfig.instance.setInitLanguage(current.getCode());

        // set the locale
        ProgramHelper.getProgramController().setLocale(current.getLocale());

        // sounds
        NotificationSounds.init();
    }

    public Locale getLocale(){
        return current.getLocale();
    }

    public String getCode() {
        return current.getCode();
    }

    /**
     * Other names under which callers read the current language code.
     */
    public String getLanguageCode() {
        return getCode();
    }

    public String getLanguage() {
        return getCode();
    }

    public String getCurrentLanguage() {
        return getCode();
    }

    public String getSelectedLanguage() {
        return getCode();
    }

    public String getCurrentLocale() {
        return getCode();
    }

    public String getLcid() {
        return getCode();
    }

    public String getUserId() {
        return getCode();
    }

    public String getId() {
        return getCode();
    }

    public boolean notifyLanguageChanged(String languageCode) {
        return setLocale(languageCode);
    }

    /**
     * Wider than isChineseLanguage: with current "en" and default "zh-CN" this is true while
     * isChineseLanguage is false.
     */
    public boolean isChinaMode() {
        return isChinese();
    }

    public boolean isChineseLanguage() {
        return isChineseVariant();
    }

    public String getDefaultLanguage() {
        return AppLanguageHelper.getDefaultLangCode();
    }

    /**
     * For "zh-CN" this gives "CN" and for "zh-TW" "TW"; a code parsed as a plain language gives an
     * empty country.
     */
    public String getCountryCode() {
        return getLocale().getCountry();
    }

    public boolean setLocale(String languageCode) {
        boolean view_update = false;
        // A code StringHelper counts as empty, or one outside the supported list, leaves current
        // untouched and returns false; a supported code is applied and returns true even when it
        // is already current.
        if (!StringHelper.isEmpty((CharSequence) languageCode) && AppLanguageHelper.getSupportedLanguages().contains(languageCode)) {
            current = new LocaleHolder(languageCode);

            //apply language
            applyLocale(current);

            //view update
            view_update = true;
        }
        return view_update;
    }

    private String resolveCode() {
        String languageCode;
        try {
            ProfileDetails profileDetails = profile.getDetails();

            // The profile's language is used only when its status is not 1 and the language is
            // supported; with status 1 the default wins even for a supported language.
            if (profileDetails.getStatus() != 1 && AppLanguageHelper.getSupportedLanguages().contains(profileDetails.getLanguage()))
                languageCode = profileDetails.getLanguage();
            else
                languageCode = AppLanguageHelper.getDefaultLangCode();

            // update the profile if the language differs
            if (profileDetails.getLanguage().compareTo(languageCode) != 0) {
                ProfileUpdate pd = SessionManager.wrapItem(profileDetails);
                if (pd != null) {
                    pd.setLanguage(languageCode);
                    SessionManager.sendItem(pd);
                }
            }
        } catch (Exception ex) {
            // Any exception while reading or correcting the profile, including a null language in
            // compareTo, is logged and the default code is used instead.
            AppLogger.logUntaggedError(ex);
            languageCode = AppLanguageHelper.getDefaultLangCode();
        }
        return languageCode;
    }

    /**
     * True when the current code is "zh-CN", or when the default code is "zh-CN" whatever the
     * current one is; "zh-TW" alone does not count.
     */
    public boolean isChinese(){
        return getCode().equals("zh-CN") || AppLanguageHelper.getDefaultLangCode().equals("zh-CN");
    }

    public boolean isChineseVariant() {
        String code = getCode();
        // check for chinese variants
        return code.equals("zh-CN") || code.equals("zh-TW");
    }
}
