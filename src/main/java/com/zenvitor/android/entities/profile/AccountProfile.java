/*
 * Holds an account's email, first name, password hash, app language, version marker and device as
 * properties bound over a JSON-backed ProfileBase. Instances come only from create or
 * createFromJson, and callers change them through the setters, which write into the bound
 * properties.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.entities.profile.item.IntegerField;
import com.zenvitor.android.entities.profile.item.IntegerProperty;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.help_classes.AppLogger;

public class AccountProfile extends ProfileBase {
	/**
	 * Static keys are initialized once at class load, before any instance initializer passes them
	 * to bind.
	 */
	private static final StringField emailKey = strP("email");
	private static final StringField firstNameKey = strP("firstName");
	private static final StringField passwordHashKey = strP("passwordHash");
	private static final StringField appLangKey = strP("appLangCur");
	private static final StringField versionMarkerKey = strP("versionMarker");
	private static final IntegerField deviceKey = intP("device");
	
    /**
     * Java runs these initializers after super(json) returns, so each property is bound once the
     * base constructor has finished with the JSON.
     */
    private final StringProperty email = bind(emailKey);
    private final StringProperty firstName = bind(firstNameKey);
    private final StringProperty passwordHash = bind(passwordHashKey);
    private final StringProperty appLang = bind(appLangKey);
    private final StringProperty versionMarker = bind(versionMarkerKey);
    private final IntegerProperty device = bind(deviceKey);
    
    public static AccountProfile create() {
    	return createFromJson(null);
	}
	
    /**
     * Null JSON skips parsing. If the constructor throws on non-null JSON, the error is logged and
     * an empty profile is returned, so the result is never null.
     */
    public static AccountProfile createFromJson(String json) {
		if (json != null) {
			try {
				return new AccountProfile(json);
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
    		
		return new AccountProfile();
	}

	private AccountProfile() {
		this("");
	}
	
	private AccountProfile(String json) {
		super(json);
	}
	
	public void setEmail(String email) {
		this.email.set(email);
	}

	public void setFirstName(String firstName) {
		this.firstName.set(firstName);
	}
	
	public void setPasswordHash(String passwordHash) {
		this.passwordHash.set(passwordHash);
	}
	
	public void setAppLang(String appLang) {
		this.appLang.set(appLang);
	}
	
	public void setDevice(int device) {
		this.device.set(device);
	}
}
