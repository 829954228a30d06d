package com.zenvitor.android.globle;

import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.SessionManager;

public class TutorialUrls {

    /**
     * One value shared by all keys: the last URL built. It is null before the first build.
     */
    private static String currentUrl;
    public static String addTravelPlanKey = "tp-tut-add-travel-plan";
    public static String requestHostsKey = "tp-tut-request-hosts";
    public static String inviteTravelersKey = "tp-tut-invite-travelers";
    public static String addHostPlanKey = "tp-tut-add-host-plan";

    public static String addTravelPlanUrl(String langCode) {
        return buildUrl(addTravelPlanKey, langCode);
    }

    public static String requestHostsUrl(String langCode) {
        return buildUrl(requestHostsKey, langCode);
    }

    public static String inviteTravelersUrl(String langCode) {
        return buildUrl(inviteTravelersKey, langCode);
    }

    public static String addHostPlanUrl(String langCode) {
        return buildUrl(addHostPlanKey, langCode);
    }

    public static String buildUrl(String key, String langCode) {
        // Both Chinese variants become "zh", and other codes pass through unchanged. A null
        // langCode throws here.
        if (langCode.equals("zh-CN") || langCode.equals("zh-TW")) {
            langCode = "zh";
        }
        ProfileContainer profileContainer = SessionManager.getApi();
        // the site depends on the profile's server option; without a profile the global site is used
        if (profileContainer != null && profileContainer.getProfile().getOption().isChinaServer()) {
            currentUrl = "http://api.travelapp.example/travel.php?p=" + key + "&lang=" + langCode;
        } else {
            currentUrl =  "http://www.globalsite.example/external/" + key + "/?lang=" + langCode;
        }
        return currentUrl;
    }
}
