/*
 * Holds search parameters: languages, nationalities, interests, locations, text, gender, age
 * range, paging and a trust threshold. It has two JSON forms. toJsonWithTrust adds paging and
 * sends the threshold only when it is enabled and permitted. toJson and fromJson carry purpose and
 * the threshold but not paging, title or tag. equalsCriteria compares the filter fields but not
 * paging or user data.
 */
package com.zenvitor.android.help_classes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvitor.android.entities.EntityTypes;

public class SearchCriteria {
	/**
	 * Set only by setTrustEnabled, and reset leaves it unchanged; it gates the threshold key in
	 * toJsonWithTrust.
	 */
	private boolean m_trustEnabled;
	private int m_trustThreshold;
	private String[] fluentLanguages;
	private String[] learningLanguages;
	private String tag;
	private String[] nationalities;
	private String[] interests;
	private int ageFrom;
	private int ageTo;
	private String[] currentLocations;
	private String text;
	private String title;
	private EntityTypes.Gender gender;
	/**
	 * Paging values that only toJsonWithTrust writes and that fromJson does not read.
	 */
	private int skip;
	private int take;
	private int purpose;
	private Object userData;

	/**
	 * Starts from reset's defaults, so constructing one needs the program controller's session to
	 * be available.
	 */
	public SearchCriteria() {
		reset();
	}

	public void setTrustEnabled(boolean value) {
		m_trustEnabled = value;
	}

	/**
	 * Uses empty strings and zero-length arrays rather than null, so a fresh object's getters and
	 * JSON writers meet no null; ages of -1 match the defaults fromJson uses when the age keys are
	 * absent.
	 */
	public void reset() {
		tag = "";
		currentLocations = new String[0];
		title = "";
		fluentLanguages = new String[0];
		learningLanguages = new String[0];
		nationalities = new String[0];
		interests = new String[0];
		purpose = 0;
		text = "";
		gender = EntityTypes.Gender.NONE;
		skip = 0;
		take = 0;
		ageFrom = -1;
		ageTo = -1;
		// The threshold default comes from the current session values, the same source fromJson
		// falls back to.
		m_trustThreshold = ProgramHelper.getProgramController().getSession().getValues().getTsDef();
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGender(EntityTypes.Gender gender) {
		this.gender = gender;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFluentLanguages(String[] languages) {
		fluentLanguages = languages;
	}

	public void setLearningLanguages(String[] languages) {
		learningLanguages = languages;
	}

	public void setInterests(String[] interests) {
		this.interests = interests;
	}

	public void setNationalities(String[] nationalities) {
		this.nationalities = nationalities;
	}

	public void setCurrentLocations(String[] locations) {
		currentLocations = locations;
	}

	/**
	 * Always sets tag to the empty string, whatever is passed.
	 */
	public void resetTag(String tag) {
		this.tag = "";
	}

	public void setTake(int take) {
		this.take = take;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public String[] getCurrentLocations() {
		return currentLocations;
	}

	public String[] getFluentLanguages() {
		return fluentLanguages;
	}

	public String[] getLearningLanguages() {
		return learningLanguages;
	}

	public String getTag() {
		return tag;
	}

	public String[] getNationalities() {
		return nationalities;
	}

	public String[] getInterests() {
		return interests;
	}

	public EntityTypes.Gender getGender() {
		return gender;
	}

	public String getText() {
		return text;
	}

	public int getAgeFrom() {
		return ageFrom;
	}

	public void setAgeFrom(int ageFrom) {
		this.ageFrom = ageFrom;
	}

	public int getAgeTo() {
		return ageTo;
	}

	public void setAgeTo(int ageTo) {
		this.ageTo = ageTo;
	}

	public int getPurpose() {
		return purpose;
	}

	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}

	public int getTrustThreshold() {
		return m_trustThreshold;
	}

	public void setTrustThreshold(int value) {
		m_trustThreshold = value;
	}

	/**
	 * Arrays compare element by element in order and strings by exact content; skip, take, user
	 * data and the trust switch are left out.
	 */
	public boolean equalsCriteria(SearchCriteria item) {
		return arraysEqual(item.getCurrentLocations(), getCurrentLocations())
				&& stringsEqual(item.getTitle(), getTitle())
				&& arraysEqual(item.getFluentLanguages(), getFluentLanguages())
				&& arraysEqual(item.getLearningLanguages(), getLearningLanguages())
				&& stringsEqual(item.getTag(), getTag())
				&& arraysEqual(item.getNationalities(), getNationalities())
				&& arraysEqual(item.getInterests(), getInterests())
				&& stringsEqual(item.getText(), getText())
				&& item.getGender() == getGender()
				&& item.getAgeFrom() == getAgeFrom()
				&& item.getAgeTo() == getAgeTo()
				&& item.getPurpose() == getPurpose()
				&& item.getPurpose() == getPurpose()
				&& item.getTrustThreshold() == getTrustThreshold();
	}

	/**
	 * Two nulls are equal, while one null or different lengths are not. Example: {"en","de"} and
	 * {"de","en"} differ at index 0, so the result is false.
	 */
	private boolean arraysEqual(String[] ar1, String[] ar2) {
		boolean result = false;
		if (ar1 == null && ar2 == null) {
			result = true;
		} else if (ar1 != null && ar2 != null && ar1.length == ar2.length) {
			result = true;
			for (int i = 0; i < ar1.length; i++) {
				if (!ar1[i].equals(ar2[i])) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	private boolean stringsEqual(String value1, String value2) {
		return (value1 == null && value2 == null)
				|| (value1 != null && value2 != null && value1.compareTo(value2) == 0);
	}

	/**
	 * A null array becomes an empty JSON array, so the key is always written.
	 */
	private static JSONArray toJsonArray(String[] data) {
		JSONArray res = new JSONArray();
		if (data != null) {
			for (String val : data)
				res.put(val);
		}
		return res;
	}

	/**
	 * optJSONArray gives null for an absent or non-array key, and that becomes an empty array
	 * here.
	 */
	private static String[] toStringArray(JSONArray ar) throws JSONException {
		if (ar == null) {
			return new String[0];
		}
		String[] res = new String[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			res[i] = ar.getString(i);
		}
		return res;
	}

	/**
	 * Any exception is logged and the object built so far is returned, so a failure part way
	 * leaves the later keys out.
	 */
	public JSONObject toJsonWithTrust() {
		JSONObject json = new JSONObject();
		try {
			json.put("currentLocation", toJsonArray(getCurrentLocations()));
			json.put("fluentLanguage", toJsonArray(getFluentLanguages()));
			json.put("learningLanguage", toJsonArray(getLearningLanguages()));
			json.put("nationality", toJsonArray(getNationalities()));
			json.put("interest", toJsonArray(getInterests()));
			json.put("text", getText());
			json.put("gender", getGender().getValue());
			json.put("take", take);
			json.put("skip", skip);
			json.put("ageFrom", ageFrom);
			json.put("ageTo", ageTo);
			// The trust threshold is sent only when enabled and allowed by the version flags
			if (m_trustEnabled && VersionInfoHandler.instance.hasMask(16) && !VersionInfoHandler.instance.hasFlag(64)) {
				json.put("trustThreshold", m_trustThreshold);
			}

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return json;
	}

	/**
	 * Absent keys fall back to the constructor's defaults: -1 ages, empty text, no gender, purpose
	 * 0 and the session's threshold default. Title, tag, skip and take are not read, and text that
	 * is not valid JSON throws JSONException.
	 */
	static public SearchCriteria fromJson(String data) throws JSONException {
		SearchCriteria crt = new SearchCriteria();
		JSONObject json = new JSONObject(data);
		crt.setCurrentLocations(toStringArray(json
				.optJSONArray("currentLocation")));
		crt.setAgeFrom(json.optInt("ageFrom", -1));
		crt.setAgeTo(json.optInt("ageTo", -1));
		crt.setFluentLanguages(toStringArray(json
				.optJSONArray("fluentLanguage")));
		crt.setLearningLanguages(toStringArray(json
				.optJSONArray("learningLanguage")));
		crt.setNationalities(toStringArray(json.optJSONArray("nationality")));
		crt.setInterests(toStringArray(json.optJSONArray("interest")));
		crt.setText(json.optString("text", ""));
		crt.setGender(EntityTypes.Gender.fromInt(json.optInt("gender",
				EntityTypes.Gender.NONE.getValue())));
		crt.setPurpose(json.optInt("purpose", 0));
		crt.setTrustThreshold(json.optInt("trustThreshold", ProgramHelper.getProgramController().getSession().getValues().getTsDef()));
		return crt;
	}

	/**
	 * Unlike toJsonWithTrust, it always includes purpose and the threshold and leaves out take and
	 * skip, which matches what fromJson reads back.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("currentLocation", toJsonArray(getCurrentLocations()));
		json.put("fluentLanguage", toJsonArray(getFluentLanguages()));
		json.put("learningLanguage", toJsonArray(getLearningLanguages()));
		json.put("nationality", toJsonArray(getNationalities()));
		json.put("interest", toJsonArray(getInterests()));
		json.put("text", getText());
		json.put("gender", getGender().getValue());
		json.put("ageFrom", ageFrom);
		json.put("ageTo", ageTo);
		json.put("purpose", purpose);
		json.put("trustThreshold", m_trustThreshold);
		return json;
	}
}
