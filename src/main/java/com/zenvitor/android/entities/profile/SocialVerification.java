/*
 * Reads two integer verification values from profile-style JSON through ProfileBase's field
 * wrapping. fromJson turns empty or malformed text into an instance built by the no-argument
 * constructor and logs only the parse failure. Both constructors bind the same two field keys, so
 * the getters work whichever path built the instance.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.entities.profile.item.IntegerField;
import com.zenvitor.android.entities.profile.item.IntegerProperty;

import org.json.JSONObject;

public class SocialVerification extends ProfileBase {

    /**
     * Shared static keys that each constructor wraps into this instance's properties.
     */
    private final static IntegerField publicSocialKey = intP("verPublicSocial");
    private final static IntegerField privateSocialKey = intP("verPrivateSocial");

    private IntegerProperty publicSocial;
    private IntegerProperty privateSocial;

    private SocialVerification(){
        publicSocial = wrapField(publicSocialKey);
        privateSocial = wrapField(privateSocialKey);
    }

    private SocialVerification(JSONObject json){
        super(json);
        publicSocial = wrapField(publicSocialKey);
        privateSocial = wrapField(privateSocialKey);
    }

    /**
     * Malformed text is logged and then, like empty text, yields an instance from the no-argument
     * constructor.
     */
    public static SocialVerification fromJson(String json) {
        if (StringHelper.isEmpty((CharSequence) json))
            return new SocialVerification();
        try {
            return new SocialVerification(new JSONObject(json));
        } catch (Exception e) {
            LogWriter.logException(e);
        }
        return new SocialVerification();
    }

    public int getPrivateSocial(){
        // The stored value must be an Integer for this unboxing.
        return privateSocial.get();
    }

    public int getPublicSocial(){
        // Reads through the wrapped property, with the same Integer unboxing requirement as
        // getPrivateSocial.
        return publicSocial.get();
    }
}
