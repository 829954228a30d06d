/*
 * Holds the values entered while signing in or registering (emails, passwords, name, regions, auth
 * uid and token, an int flag) and moves them between JSON, profile objects and the UI.
 * resolveEmail prefers hideEmail over email, and getDisplayEmail prefers a display email that
 * updateDisplayEmail has stored. toJsonString and fromJson use the same keys, except that pass1 is
 * read but not written. fillProfile and buildProfileInfo both hash pass1 salted with resolveEmail,
 * so the email fields must be set before either is called.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.authorize.MaintenanceDialog;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.AccountProfile;
import com.zenvitor.android.entities.profile.ProfileUpdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthParams {
	private int suspectedFlag;
	private String password;
	private String name = "";
	private String pass1;
	private String hideEmail;
	private String email;
	private MaintenanceDialog credentials;
	/**
	 * Defaults to CHINA, so a fresh instance or a copy() has a non-null region, and toJsonString
	 * writes "currentLocation" even when no region was chosen.
	 */
	private RegionHelper.Region location = RegionHelper.Region.CHINA;
	private RegionHelper.Region[] chosenLocations;
	private String displayEmail = "";
	private String authUid;
	private String authToken;

	public AuthParams() {
	}

	public int getSuspectedFlag() {
		return this.suspectedFlag;
	}

	public void setSuspectedFlag(int suspectedFlag) {
		this.suspectedFlag = suspectedFlag;
	}

	/**
	 * Falls back in order: stored display email, then resolveEmail, then "". For example, with
	 * displayEmail "", hideEmail null and email "a@b", the result is "a@b".
	 */
	public String getDisplayEmail() {
		String displayEmail = "";
		if (!StringHelper.isEmpty(getStoredDisplayEmail()))
			displayEmail = getStoredDisplayEmail();
		else if (!StringHelper.isEmpty(resolveEmail()))
			displayEmail = resolveEmail();
		return displayEmail;
	}

	public String getEmail() {
		return email;
	}

	private void setDisplayEmail(String value) {
		displayEmail = value;
	}

	private String getStoredDisplayEmail() {
		return displayEmail;
	}

	public void setEmail(String value) {
		email = value;
	}

	/**
	 * Stores hideEmail as the display email only when both emails are non-empty and differ.
	 * Otherwise the previous display email is kept, not cleared.
	 */
	public void updateDisplayEmail() {
		if (!StringHelper.isEmpty(hideEmail) && !StringHelper.isEmpty(email)
				&& !(hideEmail.equals(email)))
			setDisplayEmail(hideEmail);
	}

	/**
	 * Returns email whenever hideEmail is null or empty, so the result is null if both are unset.
	 */
	public String resolveEmail() {
		return (!StringHelper.isEmpty(hideEmail)) ? hideEmail : email;
	}

	public void setHideEmail(String value) {
		hideEmail = value;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		password = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public RegionHelper.Region getLocation() {
		return location;
	}

	public void setLocation(RegionHelper.Region value) {
		location = value;
	}

	public String getPass1() {
		return pass1;
	}

	public void setPass1(String value) {
		pass1 = value;
	}

	public void setChosenLocations(RegionHelper.Region[] value) {
		chosenLocations = value;
	}

	public RegionHelper.Region[] getChosenLocations() {
		return chosenLocations;
	}

	public MaintenanceDialog getCredentials() {
		return credentials;
	}

	public void setCredentials(MaintenanceDialog value) {
		credentials = value;
	}

	public String getAuthUid() {
		return authUid;
	}

	public void setAuthUid(String value) {
		authUid = value;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String value) {
		authToken = value;
	}

	/**
	 * True only when credentials are set and isForceUpdate reports true.
	 */
	public boolean isCredentialValid() {
		MaintenanceDialog credentials = getCredentials();
		return credentials != null && credentials.isForceUpdate();
	}

	/**
	 * Null fields are omitted, and displayEmail, credentials and pass1 are not written. The "hideEmail"
	 * key stores resolveEmail, so after a round trip hideEmail equals email when none was set.
	 * Errors are logged, and whatever was written so far is returned.
	 */
	public static String toJsonString(AuthParams p) {
		JSONObject o = new JSONObject();
		try {
			o.put("suspectedFlag", p.suspectedFlag);
			if (p.getAuthToken() != null)
				o.put("authToken", p.getAuthToken());
			if (p.getAuthUid() != null)
				o.put("authUID", p.getAuthUid());
			if (p.resolveEmail() != null)
				o.put("hideEmail", p.resolveEmail());
			if (p.getEmail() != null)
				o.put("email", p.getEmail());
			if (p.getPassword() != null)
				o.put("password", p.getPassword());
			if (p.getName() != null)
				o.put("name", p.getName());
			if (p.getLocation() != null)
				o.put("currentLocation", p.getLocation().code);
			if (p.getChosenLocations() != null) {
				JSONArray o2 = new JSONArray();
				// Null entries are skipped, so the JSON array can be shorter than chosenLocations.
				for (RegionHelper.Region r : p.getChosenLocations())
					if (r != null)
						o2.put(r.code);
				o.put("choseLocation", o2);
			}
		} catch (JSONException ex) {
			AppLogger.logUntaggedError(ex);
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		return o.toString();
	}

	/**
	 * Keys that are absent leave the constructor defaults in place (name "", location CHINA). If
	 * parsing throws part-way, the error is logged and the partly filled object is still returned.
	 */
	public static AuthParams fromJson(String json) {
		AuthParams p = new AuthParams();
		try {
			JSONObject o = new JSONObject(json);
			if (o.has("suspectedFlag"))
				p.suspectedFlag = o.optInt("suspectedFlag", 0);
			if (o.has("authToken"))
				p.setAuthToken(o.optString("authToken"));
			if (o.has("authUID"))
				p.setAuthUid(o.optString("authUID"));
			if (o.has("hideEmail"))
				p.setHideEmail(o.optString("hideEmail"));
			if (o.has("email"))
				p.setEmail(o.optString("email"));
			if (o.has("password"))
				p.setPassword(o.optString("password"));
			if (o.has("name"))
				p.setName(o.optString("name"));
			if (o.has("pass1"))
				p.setPass1(o.optString("pass1"));
			if (o.has("currentLocation"))
				p.setLocation(RegionHelper.Region.fromCode(o
						.optInt("currentLocation")));
			if (o.has("choseLocation")) {
				// optJSONArray gives null when the value is not an array, and a.length() then
				// throws into the generic catch. Likewise a non-int element makes getInt throw. In
				// both cases chosenLocations stays unset, because the setter runs only after the
				// whole loop.
				JSONArray a = o.optJSONArray("choseLocation");
				RegionHelper.Region[] loc = new RegionHelper.Region[a.length()];
				for (int i = 0; i < a.length(); i++) {
					loc[i] = RegionHelper.Region.fromCode(a.getInt(i));
				}
				p.setChosenLocations(loc);
			}

		} catch (JSONException ex) {
			AppLogger.logUntaggedError(ex);
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		return p;
	}

	/**
	 * Fills the given ProfileUpdate in place and returns that same object. If any step throws, the
	 * error is logged and null is returned instead, so callers must handle a null result.
	 */
	public ProfileUpdate fillProfile(ProfileUpdate p) throws Exception {
		ProfileUpdate p1 = null;
		try {
			p.setUpdateRequest(1);
			p.setTypeMask(15);
			p.setLevel(this.suspectedFlag);
			p.setLanguage(AppLanguageHelper.getSupportedDefaultLanguage());
			p.setDeviceType(1);
			p.setDisplayName(getName());
			AccountProfile ap = AccountProfile.create();
			ap.setPasswordHash(HashUtils.hashWithSalt(resolveEmail(), getPass1()));
			ap.setEmail(getEmail());
			p.setRegistrationInfo(ap);
			
			return p;
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		return p1;
	}
	
	/**
	 * Uses the same salted hash and email as fillProfile, and also sets first name and app
	 * language. Exceptions are not caught here.
	 */
	public AccountProfile buildProfileInfo() {
		AccountProfile ap = AccountProfile.create();
		ap.setPasswordHash(HashUtils.hashWithSalt(resolveEmail(), getPass1()));
		ap.setEmail(getEmail());
		ap.setFirstName(getName());
		ap.setAppLang(AppLanguageHelper.getSupportedDefaultLanguage());
		return ap;
	}
	
	/**
	 * Carries over only the two region fields; the chosen-locations array is the same reference,
	 * so changing its elements affects both objects. All credential and email fields keep their
	 * defaults.
	 */
	public AuthParams copy(){
		AuthParams p = new AuthParams();
		p.setLocation(getLocation());
		p.setChosenLocations(getChosenLocations());
		return p;
	}
}
