/*
 * Builds a holder over a JSON object. parse converts a string to JSON and hands it to fromJson.
 * Both log any exception and return a holder over a new empty JSONObject, so callers never receive
 * null.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.entities.profile.item.NotificationSettingsField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

/**
 * Exposes the "userProfile" entry as NotificationSettings, through an NotificationSettingsField over a
 * ProfileExtras view of the same JSON.
 */
public class UserProfileHolder extends ProfileBase {
    protected UserProfileHolder(){
        this(new JSONObject());
    }

    /**
     * locationHolder is built in the body, not at its declaration, because it needs profileExtras,
     * which needs this json. userProfileKey is already set here, since field initializers run
     * before the constructor body.
     */
    protected UserProfileHolder(JSONObject json){
        super(json);
        // A second ProfileBase over the same JSONObject; the settings field reads "userProfile"
        // through it.
        profileExtras = new ProfileExtras(json);
        locationHolder = new NotificationSettingsField(userProfileKey, profileExtras);
    }

    private final ProfileExtras profileExtras;

    private PropertyPrototype<NotificationSettings> userProfileKey = new PropertyPrototype<NotificationSettings>("userProfile", NotificationSettings.createEmpty());
    private NotificationSettingsField locationHolder;

    /**
     * A malformed string makes the JSONObject constructor throw; the error is logged and an empty
     * holder is returned.
     */
    public static UserProfileHolder parse(String data){
        try {
            JSONObject json = new JSONObject(data);
            return UserProfileHolder.fromJson(json);
        }catch (Exception e){
            AppLogger.logUntaggedError(e);
        }
        return new UserProfileHolder();
    }

    public static UserProfileHolder fromJson(JSONObject json){
        try{
            return new UserProfileHolder(json);
        }catch (Exception e){
            AppLogger.logUntaggedError(e);
        }
        return new UserProfileHolder(new JSONObject());
    }

    public NotificationSettings getUserProfile() {
        return locationHolder.get();
    }

    public String getCountry()
    {
        return getUserProfile().getSoundState();
    }

    public String getProvince()
    {
        return getUserProfile().getSoundMelody();
    }

    public String getCity()
    {
        return getUserProfile().getVibrationState();
    }
}
