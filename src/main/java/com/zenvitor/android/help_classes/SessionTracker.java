/*
 * Decides when to report a new user session to analytics. trackSession, called with the current
 * profile, sends a "Start User Session" event when the user key changes, or when at least 60
 * seconds have passed since the last touch. touch records activity, and setState sets the reason
 * sent with the next session start. A null profile container clears the tracked user, so the next
 * profile always starts a new session.
 */
package com.zenvitor.android.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.services.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class SessionTracker {

    /**
     * A value of 0 means no activity has been recorded since the last session start, so no timeout
     * is counted.
     */
    private long lastActivity = 0;
    private SessionState state = SessionState.Resume;
    private String lastUserKey = "";

    public void trackSession(ProfileContainer profileContainer, OrientationTracker.ScreenOrientation orientation) {
        if (profileContainer != null) {
            final ProfileDetails details = profileContainer.getDetails();
            // Example: touch at time t sets lastActivity; a call at t+60000 ms or later starts a
            // new session for the same user. If there has been no touch since the last start, only
            // a change of user key restarts the session.
            if (!details.getUserKey().equals(lastUserKey) || lastActivity != 0 && (System.currentTimeMillis() - lastActivity) >= 60000) {
                lastUserKey = details.getUserKey();
                // Resetting lastActivity means the next timeout needs a new touch, and setting
                // state back to Resume below means a Login or Registration reason is reported only
                // once.
                lastActivity = 0;
                sendSessionStart(profileContainer, orientation);
                state = SessionState.Resume;
            }
        } else {
            clearSession();
        }
    }

    public void touch() {
        lastActivity = System.currentTimeMillis();
    }

    public void setState(SessionState state) {
        this.state = state;
    }

    private void clearSession() {
        lastActivity = 0;
        lastUserKey = "";
    }

    private void sendSessionStart(ProfileContainer profileContainer, OrientationTracker.ScreenOrientation orientation) {
        final ProfileDetails details = profileContainer.getDetails();
        final ProfileContext profile = profileContainer.getProfile();
        final Integer appLanguage = details.getAppLanguageType();
        final String currentAppLanguage = details.getCurrentAppLanguage();
        final Map<String, String> params = new HashMap<String, String>();
        // appLanguage is unboxed here, so a null value throws NullPointerException. Values above 0
        // are reported as "Default", and all other values as their number.
        params.put("App Language", appLanguage > 0 ? "Default" : String.valueOf(appLanguage));
        // An empty current language falls back to the dispatcher's default language.
        params.put("Current App Language", TextUtils.isEmpty(currentAppLanguage) ? profile.getDispatcher().getDefaultLanguage() : currentAppLanguage);
        params.put("Device Language", AppLanguageHelper.getCurrentLanguage());
        params.put("Store Name", My.Application.getStoreName());
        params.put("Reason", state.toString());
        // Orientation is sent only when it is known and is not NONE.
        if (orientation != null && orientation != OrientationTracker.ScreenOrientation.NONE)
            params.put("Orientation", OrientationTracker.orientationName(orientation));
        AnalyticsTracker.logEventWithParams("Start User Session", params);
    }

    public enum SessionState {
        Resume,
        Login,
        Registration
    }
}
