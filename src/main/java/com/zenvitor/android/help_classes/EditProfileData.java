/*
 * Keeps an editable snapshot of a profile taken from a ProfileUpdate, plus a hasChanges flag that
 * setters raise when a new value differs from the stored one. The snapshot round-trips through a
 * JSON string with toJson and fromJson, which also carries the flag and the fields that have no
 * setter. applyTo writes the edited values back into a ProfileUpdate, touching only fields that
 * differ. The private same* helpers supply the comparisons for both the setters and applyTo. List
 * fields are filled from items made by each element's copy method rather than from the source
 * lists themselves.
 */
package com.zenvitor.android.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.chat.data.ChatTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileData {
	
	private String userId;
	private String firstName;
	private EntityTypes.Gender gender;
	private String about;
	private String birthDate;
	private String nationality;
	private String location;
	private String school;
	private String interests;
	private String occupation;
	private String company;
	private String avatar;
	private int susp;
	/**
	 * Bit field filled only from the profile or from JSON; no setter changes it, and
	 * isGenderEditable reads it.
	 */
	private int settingFlags;
	private List<String> interestsArray;

	private String wallpaperPath;
	private String note;
	private int version;
	private int privateVersion;
    private Integer wallpaperId;

	private int regState;
	private int purpose;
	private int maxAvatars;
	private boolean askGenderOnce;
    private String stateOfProvince;
    private String city;

    private List<MomentFilter> learnLanguages;
    private List<LocationDescription> connections;
	private List<MomentFilter> speakLanguages;
    private List<ImageInfo> avatars;
    private List<RatedItem> pendingItems;
    /**
     * Once raised, no setter lowers it; only fromJson can set it back to a stored false.
     */
    private boolean hasChanges = false;

	/**
	 * Used only by fromJson, which fills the fields directly and skips the change tracking done by
	 * the setters.
	 */
	private EditProfileData()
	{
	}
	
	public EditProfileData(final ProfileUpdate modifier) {
		copyFromProfile(modifier);
	}
	
	public int getVersion() {
		return version;
	}
	
	public int getPrivateVersion() { return privateVersion; }
	
	public String getUserId() {
		return userId;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public int getMaxAvatars() {
		return maxAvatars;
	}
	
	public void setFirstName(String firstName) {
        // Every tracked setter follows this pattern: the flag is checked first, so the comparison
        // runs only while it is still false.
        if (!hasChanges && !StringHelper.isEqual(this.firstName, firstName))
            hasChanges = true;
		this.firstName = firstName;
	}
	
	public boolean getAskGenderOnce() {
		return askGenderOnce;
	}
	
	public void setAskGenderOnce(boolean askGenderOnce) {
		this.askGenderOnce = askGenderOnce;
	}

	public int getPurpose() {
		return purpose;
	}

	public EntityTypes.Gender getGender() {
		return gender;
	}
	
	public void setGender(EntityTypes.Gender gender) {
        if (!hasChanges && this.gender != gender)
            hasChanges = true;
		this.gender = gender;
	}
	
	public String getAbout() {
		return about;
	}
	
	public void setAbout(String about) {
        if (!hasChanges && !StringHelper.isEqual(this.about, about))
            hasChanges = true;
		this.about = about;
	}

    public Integer getWallpaperId() {
        return wallpaperId;
    }

    public void setWallpaperId(int wallpaperId) {
        // A null previous id counts as a change, so the first id set on an object without one
        // always raises the flag.
        if (!hasChanges && (this.wallpaperId == null || this.wallpaperId != wallpaperId))
            hasChanges = true;
        this.wallpaperId = wallpaperId;
    }

	public String getWallpaperPath() {
		return wallpaperPath;
	}
	
	public void setWallpaperPath(String wallpaperPath) {
        if (!hasChanges && !StringHelper.isEqual(this.wallpaperPath, wallpaperPath))
            hasChanges = true;
		this.wallpaperPath = wallpaperPath;
	}
	
	public String getBirthDate() {
		return birthDate;
	}
	
	public void setBirthDate(String birthDate) {
        // Compared by calendar day through sameBirthDate, so two strings that differ only in time
        // of day do not count as a change.
        if (!hasChanges && !sameBirthDate(this.birthDate, birthDate))
            hasChanges = true;
		this.birthDate = birthDate;
	}
	
	public String getNationality() {
		return nationality;
	}
	
	public void setNationality(String nationality) {
        if (!hasChanges && !StringHelper.isEqual(this.nationality, nationality))
            hasChanges = true;
		this.nationality = nationality;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
        if (!hasChanges && !StringHelper.isEqual(this.location, location))
            hasChanges = true;
		this.location = location;
	}

    public String getStateOfProvince() {
        return stateOfProvince;
    }

    public void setStateOfProvince(String stateOfProvince) {
        if (!hasChanges && !StringHelper.isEqual(this.stateOfProvince, stateOfProvince))
            hasChanges = true;
        this.stateOfProvince = stateOfProvince;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        if (!hasChanges && !StringHelper.isEqual(this.city, city))
            hasChanges = true;
        this.city = city;
    }

	public String getSchool() {
		return school;
	}
	
	public void setSchool(String school) {
        if (!hasChanges && !StringHelper.isEqual(this.school, school))
            hasChanges = true;
		this.school = school;
	}
	
	public String getInterests() {
		return interests;
	}
	
	public void setInterests(String interests) {
        if (!hasChanges && !StringHelper.isEqual(this.interests, interests))
            hasChanges = true;
		this.interests = interests;
	}
	
	public String getOccupation() {
		return occupation;
	}
	
	public void setOccupation(String occupation) {
        if (!hasChanges && !StringHelper.isEqual(this.occupation, occupation))
            hasChanges = true;
		this.occupation = occupation;
	}
	
	public String getCompany() {
		return company;
	}
	
	public void setCompany(String company) {
		if (!hasChanges && !StringHelper.isEqual(this.company, company))
            hasChanges = true;
		this.company = company;
	}
	
	public List<String> getInterestsArray() {
		return interestsArray;
	}
	
	public void setInterestsArray(List<String> interestsArray) {
        // A null list on either side, including both sides null, counts as a change, because
        // sameInterests returns false whenever a list is null.
        if (!hasChanges && !sameInterests(this.interestsArray, interestsArray))
            hasChanges = true;
		this.interestsArray = interestsArray;
	}

	public List<MomentFilter> getLearnLanguages() {
		return learnLanguages;
	}

	public void setLearnLanguages(final List<MomentFilter> value) {
        // Renumbers each item's sort to its list position before comparing, which changes the
        // caller's items; value must not be null because its size is read first.
        for (int i = 0; i < value.size(); i++) {
            value.get(i).setSort(i);
        }
        if (!hasChanges && !sameLanguages(learnLanguages, value))
            hasChanges = true;
		learnLanguages = value;
	}

    public List<LocationDescription> getConnections() {
        return connections;
    }

    public void setConnections(List<LocationDescription> value) {
		// Like sameInterests, sameConnections treats a null list on either side as different, so
		// setting null always raises the flag.
		if (!hasChanges && !sameConnections(connections, value))
            hasChanges = true;
		connections = value;
	}

	public List<MomentFilter> getSpeakLanguages() {
		return speakLanguages;
	}

	public void setSpeakLanguages(final List<MomentFilter> value) {
        for (int i = 0; i < value.size(); i++) {
            value.get(i).setSort(i);
        }
        if (!hasChanges && !sameLanguages(speakLanguages, value))
            hasChanges = true;

		speakLanguages = value;
	}
	
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
        if (!hasChanges && !StringHelper.isEqual(this.avatar, avatar))
            hasChanges = true;
		this.avatar = avatar;
	}

	public List<ImageInfo> getAvatars() {
		return avatars;
	}

	public void setAvatars(List<ImageInfo> avatars) {
        // Only the image urls are compared, so replacing items that keep the same urls in the same
        // order does not raise the flag.
        if (!hasChanges && !sameAvatars(this.avatars, avatars))
            hasChanges = true;
		this.avatars = avatars;
	}

	public int getSusp() {
		return susp;
	}

	/**
	 * Setting flag 16 locks the gender, the same flag the settings editor checks.
	 */
	public boolean isGenderEditable() {
		return (settingFlags & 16) != 16;
	}

	public void setSusp(int susp) {
        if (!hasChanges && this.susp != susp)
            hasChanges = true;
		this.susp = susp;
	}

    public int getRegState() {
        return regState;
    }

    public boolean getHasChanges() {
        return hasChanges;
    }

    public List<RatedItem> getPendingItems() {
        return pendingItems;
    }

    /**
     * Pending items and the note are stored without raising hasChanges.
     */
    public void setPendingItems(List<RatedItem> value) {
        pendingItems = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        note = value;
    }

    /**
     * Fields that are null are left out, so fromJson leaves them null as well. A JSONException
     * thrown while building is printed and swallowed, and the string of whatever was added so far
     * is returned.
     */
    public static String toJson(final EditProfileData value) throws JSONException {
		JSONObject jsonValue = new JSONObject();
		try {
			jsonValue.put("askGenderOnce", value.getAskGenderOnce());
			jsonValue.put("regState", value.getRegState());
			jsonValue.put("susp", value.getSusp());
			jsonValue.put("settingFlags", value.settingFlags);
			jsonValue.put("purpose", value.getPurpose());
			jsonValue.put("hasChanges", value.getHasChanges());
			if (value.getUserId()!= null)
				jsonValue.put("userId", value.getUserId());
			if (value.getFirstName() != null)
				jsonValue.put("firstName", value.getFirstName());
			if (value.getGender() != null)
				jsonValue.put("gender", value.getGender().getValue());
			if (value.getAbout() != null)
				jsonValue.put("about", value.getAbout());
            if (value.getWallpaperId() != null)
                jsonValue.put("wallpaperId", value.getWallpaperId());
			if (value.getWallpaperPath() != null)
				jsonValue.put("wallpaperPath", value.getWallpaperPath());
			if (value.getBirthDate() != null)
				jsonValue.put("birthDate", value.getBirthDate());
			if (value.getNationality() != null)
				jsonValue.put("nationality", value.getNationality());
			if (value.getLocation() != null)
				jsonValue.put("location", value.getLocation());
            if (value.getStateOfProvince() != null)
                jsonValue.put("stateOfProvince", value.getStateOfProvince());
            if (value.getCity() != null)
                jsonValue.put("city", value.getCity());
			if (value.getSchool() != null)
				jsonValue.put("school", value.getSchool());
			if (value.getInterests() != null)
				jsonValue.put("interests", value.getInterests());
			if (value.getOccupation() != null)
				jsonValue.put("occupation", value.getOccupation());
			if (value.getCompany() != null)
				jsonValue.put("company", value.getCompany());
			
			if (value.getLearnLanguages() != null)
				jsonValue.put("learnLang", toLanguageArray(value.getLearnLanguages()));			
			if (value.getConnections() != null)
                jsonValue.put("connections", toConnectionArray(value.getConnections()));
			if (value.getSpeakLanguages() != null)
				jsonValue.put("speakLanguages", toLanguageArray(value.getSpeakLanguages()));
			if (value.getAvatar() != null)
				jsonValue.put("avatar", value.getAvatar());
			if (value.getAvatars() != null)
				jsonValue.put("avatars", toAvatarArray(value.getAvatars()));
			if (value.getInterestsArray() != null)
				jsonValue.put("interestsArray", JsonHelper.toJsonArray(value.getInterestsArray()));
			// The numeric and boolean fields are always written, so fromJson reads them back even
			// when they are zero or false.
			jsonValue.put("maxAvatars", value.getMaxAvatars());
			jsonValue.put("version", value.getVersion());
			jsonValue.put("privateVersion", value.getPrivateVersion());

			// For a non-empty speak-language list this replaces the key written above with an
			// array built from the same toJSON calls; an empty list keeps the empty array written
			// earlier.
			if (value.getSpeakLanguages() != null && value.getSpeakLanguages().size() > 0) {
				JSONArray jLangArray = new JSONArray();
				for (MomentFilter item : value.getSpeakLanguages())
					jLangArray.put(item.toJSON());
				jsonValue.put("speakLanguages", jLangArray);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonValue.toString();
	}

	private static JSONArray toLanguageArray(final List<MomentFilter> value) throws JSONException {
		JSONArray result = new JSONArray();
		for (MomentFilter lang : value)
			result.put(lang.toJSON());
		return result;
	}

	private static JSONArray toAvatarArray(final List<ImageInfo> value) throws JSONException {
		JSONArray result = new JSONArray();
		for (ImageInfo a : value)
			result.put(a.toJson());
		return result;
	}

    private static JSONArray toConnectionArray(final List<LocationDescription> value) throws JSONException {
        JSONArray result = new JSONArray();
        for (LocationDescription a : value)
            result.put(a.toJson());
        return result;
    }
	
	private static List<LocationDescription> toConnections(final JSONArray value) throws JSONException {
		List<LocationDescription> result = new ArrayList<LocationDescription>();

        for (int i = 0; i < value.length(); i++)
            result.add(LocationDescription.fromJson(value.getJSONObject(i)));

		return result;
	}

	private static List<ImageInfo> toAvatars(final JSONArray value) throws JSONException {
		List<ImageInfo> result = new ArrayList<ImageInfo>();

		for (int i = 0; i < value.length(); i++)
			result.add(ImageInfo.fromJson(value.getJSONObject(i)));

		return result;
	}

	private static List<MomentFilter> toLanguages(final JSONArray value) throws JSONException {
		List<MomentFilter> result = new ArrayList<MomentFilter>();

		for (int i = 0; i < value.length(); i++)
			result.add(MomentFilter.fromJSON(value.getJSONObject(i)));

		return result;
	}

	/**
	 * Returns null when the string is not a JSON object, since the parse fails before result is
	 * assigned. A JSONException raised later is printed, and the partly filled object is still
	 * returned.
	 */
	public static EditProfileData fromJson(String value) {
		EditProfileData result = null;
		try {
			JSONObject jsonObject = new JSONObject(value);
			result = new EditProfileData();
			// Missing flags and counters fall back to false or 0, which matches what toJson writes
			// for those defaults.
			result.askGenderOnce = jsonObject.optBoolean("askGenderOnce");
			result.regState = jsonObject.optInt("regState");
			result.susp = jsonObject.optInt("susp");
			result.settingFlags = jsonObject.optInt("settingFlags");
			result.purpose = jsonObject.optInt("purpose");
			result.maxAvatars = jsonObject.optInt("maxAvatars");
			if (jsonObject.has("userId"))
				result.userId = jsonObject.optString("userId");
			if (jsonObject.has("firstName"))
				result.firstName = jsonObject.optString("firstName");
			if (jsonObject.has("gender"))
				result.gender = EntityTypes.Gender.fromInt(jsonObject.optInt("gender"));
			if (jsonObject.has("about"))
				result.about = jsonObject.optString("about");
            if (jsonObject.has("wallpaperId"))
                result.wallpaperId = jsonObject.optInt("wallpaperId");
            if (jsonObject.has("wallpaperPath"))
				result.wallpaperPath = jsonObject.optString("wallpaperPath");
			if (jsonObject.has("birthDate"))
				result.birthDate = jsonObject.optString("birthDate");
			if (jsonObject.has("nationality"))
				result.nationality = jsonObject.optString("nationality");
			if (jsonObject.has("location"))
				result.location = jsonObject.optString("location");
            if (jsonObject.has("stateOfProvince"))
                result.stateOfProvince = jsonObject.optString("stateOfProvince");
            if (jsonObject.has("city"))
                result.city = jsonObject.optString("city");
			if (jsonObject.has("school"))
				result.school = jsonObject.optString("school");
			if (jsonObject.has("interests"))
				result.interests = jsonObject.optString("interests");
			if (jsonObject.has("occupation"))
				result.occupation = jsonObject.optString("occupation");
			if (jsonObject.has("company"))
				result.company = jsonObject.optString("company");
			
			if (jsonObject.has("learnLang")) {
				final List<MomentFilter> langs = toLanguages(jsonObject.optJSONArray("learnLang"));
				// Sort indices are rebuilt from array order, so the order in the JSON decides each
				// language's sort.
				for (int i = 0; i < langs.size(); i++) {
					langs.get(i).setSort(i);
				}
				result.learnLanguages = langs;
			}
			if (jsonObject.has("connections"))
				result.connections = toConnections(jsonObject.optJSONArray("connections"));
			if (jsonObject.has("speakLanguages")) {
				final List<MomentFilter> langs = toLanguages(jsonObject.optJSONArray("speakLanguages"));
				for (int i = 0; i < langs.size(); i++) {
					langs.get(i).setSort(i);
				}
				result.speakLanguages = langs;
			}
			if (jsonObject.has("avatar"))
				result.avatar = jsonObject.optString("avatar");
			if (jsonObject.has("avatars"))
				result.avatars = toAvatars(jsonObject.optJSONArray("avatars"));
			if (jsonObject.has("version"))
				result.version = jsonObject.optInt("version");
			if (jsonObject.has("privateVersion"))
				result.privateVersion = jsonObject.optInt("privateVersion");

			if (jsonObject.has("interestsArray"))
				result.interestsArray = JsonHelper.toStringList(jsonObject.optJSONArray("interestsArray"));

			// Restoring the flag keeps a restored snapshot marked as edited when it was saved with
			// unsent changes.
			if ( jsonObject.has("hasChanges") )
                result.hasChanges = jsonObject.optBoolean("hasChanges");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fills every field from the profile, then passes the list fields through their setters, which
	 * compare each list against the value just assigned. The lists come from the profile's own
	 * getters, so any of them returning null would fail in the copy helpers or in the ArrayList
	 * constructor.
	 */
	private void copyFromProfile(final ProfileUpdate modifier) {
		version = modifier.getVersion();
		privateVersion = modifier.getPrivateVersion();
		regState = modifier.getRegState();
		firstName = modifier.getFirstName();
		gender = EntityTypes.Gender.fromInt(modifier.getGender());
		userId = modifier.getUserId();
		about = modifier.getAbout();
        // With no wallpaper path the path is stored as an empty string and the id is taken; with a
        // path, the id stays null, and applyTo then sends the path.
        if (StringHelper.isNullOrEmpty(modifier.getWallpaperPath())) {
            wallpaperPath = "";
            wallpaperId = modifier.getWallpaperId();
        }
        else
		    wallpaperPath = modifier.getWallpaperPath();
		birthDate = modifier.getBirthDate();
		nationality = modifier.getNationality();
		location = modifier.getLocation();
        stateOfProvince = modifier.getStateOfProvince();
        city = modifier.getCity();
		school = modifier.getSchool();
		interests = modifier.getInterests();
		occupation = modifier.getOccupation();
		company = modifier.getCompany();
		avatar = modifier.getAvatar();

		// Languages are extracted and sorted by AppLanguageHelper, then numbered 0, 1, 2 in that
		// order, the same scheme setLearnLanguages applies.
		final List<MomentFilter> lang = AppLanguageHelper.sortLanguages(AppLanguageHelper.extractValues(modifier.getLearnLanguages()));
		for (int i = 0; i < lang.size(); i++) {
            lang.get(i).setSort(i);
        }
        learnLanguages = lang;

        connections = copyConnections(modifier.getConnections());

		final List<MomentFilter> speakLang = AppLanguageHelper.sortLanguages(AppLanguageHelper.extractValues(modifier.getSpeakLanguages()));
		for (int i = 0; i < speakLang.size(); i++) {
			speakLang.get(i).setSort(i);
		}
		speakLanguages = speakLang;

		avatars = copyAvatars(modifier.getAvatars());
		interestsArray = new ArrayList<String>(modifier.getInterestsArray());
		susp = modifier.getSusp();
		settingFlags = modifier.getSettingFlags();

		// Обновляем флаг изменений через сеттеры
		setLearnLanguages(AppLanguageHelper.sortLanguages(AppLanguageHelper.extractValues(modifier.getLearnLanguages())));
        setConnections(copyConnections(modifier.getConnections()));
		setSpeakLanguages(AppLanguageHelper.sortLanguages(AppLanguageHelper.extractValues(modifier.getSpeakLanguages())));
		setAvatars(copyAvatars(modifier.getAvatars()));
		setInterestsArray(new ArrayList<String>(modifier.getInterestsArray()));
        setPendingItems(modifier.getPendingItems());
		setSusp(modifier.getSusp());
		
		// Capacity comes from the number of avatars at load time: a profile with 3 images gives
		// maxAvatars 3.
		maxAvatars = avatars.size();
	}

	/**
	 * Builds a new list from each item's copy(), so the returned list is never the one passed in;
	 * items must not be null.
	 */
	private static List<ImageInfo> copyAvatars(List<ImageInfo> items) {
		List<ImageInfo> result = new ArrayList<ImageInfo>(items.size());
		for (ImageInfo item : items)
			result.add(item.copy());
		return result;
	}

    private static List<LocationDescription> copyConnections(List<LocationDescription> items) {
        List<LocationDescription> result = new ArrayList<LocationDescription>(items.size());
        for (LocationDescription item : items)
            result.add(item.copy());
        return result;
    }

	/**
	 * Pushes each edited field into the profile only when it differs from the profile's current
	 * value. The language lists are sorted in place on both sides before they are compared, so the
	 * profile's own lists are reordered even when they end up unchanged. Gender must be non-null
	 * here, and the profile's string getters must not return null.
	 */
	public void applyTo(final ProfileUpdate modifier) {
		if ( modifier.getSusp() != getSusp()  ) {
            modifier.setSusp(getSusp());
        }

        // A non-empty wallpaper path wins; otherwise the id is sent and the profile's path is
        // cleared to an empty string, the same scheme copyFromProfile uses when reading.
        if ( !StringHelper.isNullOrEmpty(getWallpaperPath()) ) {
            if ( !modifier.getWallpaperPath().equals(getWallpaperPath()) )
                modifier.setWallpaperPath(getWallpaperPath());
        }
        else {
            if ( modifier.getWallpaperId() != getWallpaperId() )
                modifier.setWallpaperId(getWallpaperId());

            if (!modifier.getWallpaperPath().equals("") )
                modifier.setWallpaperPath("");
        }

        if ( modifier.getGender() != getGender().getValue() )
			modifier.setGender(getGender().getValue());


		if ( !(modifier.getFirstName().equals(getFirstName())) ) {
			modifier.setFirstName(getFirstName());
		}
		if ( !(modifier.getAbout().equals(getAbout())) ) {
			modifier.setAbout(getAbout());
		}
		if ( !(modifier.getNationality().equals(getNationality())) ) {
			modifier.setNationality(getNationality());
		}
		if ( !(modifier.getLocation().equals(getLocation())) ) {
			modifier.setLocation(getLocation());
		}
        if ( !(modifier.getStateOfProvince().equals(getStateOfProvince())) ) {
            modifier.setStateOfProvince(getStateOfProvince());
        }
        if ( !(modifier.getCity().equals(getCity())) ) {
            modifier.setCity(getCity());
        }
		if ( !(modifier.getSchool().equals(getSchool())) ) {
			modifier.setSchool(getSchool());
		}
		if ( !(modifier.getInterests().equals(getInterests())) ) {
			modifier.setInterests(getInterests());
		}
		if ( !(modifier.getOccupation().equals(getOccupation())) ) {
			modifier.setOccupation(getOccupation());
		}
		if ( !(modifier.getCompany().equals(getCompany())) ) {
			modifier.setCompany(getCompany());
		}

        List<LocationDescription> connections = getConnections();
        if ( !sameConnections(connections, modifier.getConnections()) ) {
            modifier.setConnections(copyConnections(connections));
        }
		// An empty local birth date is never sent, so clearing the field here cannot erase the
		// date stored in the profile.
		if ( !TextUtils.isEmpty(birthDate) && !sameBirthDate(birthDate, modifier.getBirthDate())  ) {
			modifier.setBirthDate(getBirthDate());
		}

		final List<MomentFilter> lang = getLearnLanguages();
		// Sorts descending by sort, and sort equals list position after the setters, so sorts 0,
		// 1, 2 come out as 2, 1, 0. Both lists are sorted the same way so that the positional
		// comparison lines up item by item.
		Collections.sort(lang, new Comparator<MomentFilter>() {
			@Override
			public int compare(MomentFilter a, MomentFilter b) {
				return b.getSort() - a.getSort();
			}
		});
		final List<MomentFilter> langModifier = modifier.getLearnLanguages();
		Collections.sort(langModifier, new Comparator<MomentFilter>() {
			@Override
			public int compare(MomentFilter a, MomentFilter b) {
				return b.getSort() - a.getSort();
			}
		});
		if ( !sameLanguages(lang, langModifier) ) {
			modifier.setLearnLanguages(AppLanguageHelper.extractValues(lang));
		}

        final List<MomentFilter> speakLang = getSpeakLanguages();
        // Speak languages are sorted by rating, descending, instead: ratings 1, 3, 2 become 3, 2,
        // 1. Collections.sort is stable, so equal ratings keep their order.
        Collections.sort(speakLang, new Comparator<MomentFilter>() {
            @Override
            public int compare(MomentFilter a, MomentFilter b) {
                return b.getRating() - a.getRating();
            }
        });
        final List<MomentFilter> speakLangModifier = modifier.getSpeakLanguages();
        Collections.sort(speakLangModifier, new Comparator<MomentFilter>() {
            @Override
            public int compare(MomentFilter a, MomentFilter b) {
                return b.getRating() - a.getRating();
            }
        });
        if ( !sameLanguages(speakLang, speakLangModifier) ) {
            modifier.setSpeakLanguages(AppLanguageHelper.extractValues(speakLang));
        }

		List<ImageInfo> imagesModifier = modifier.getAvatars();
		List<ImageInfo> avatars = getAvatars();
		if ( !sameAvatars(avatars, imagesModifier) ) {
			modifier.setAvatars(copyAvatars(avatars));
		}

		List<String> interestsArray = getInterestsArray();
		List<String> interestsArrayModifier = modifier.getInterestsArray();
		if ( !sameInterests(interestsArray, interestsArrayModifier)  ) {
			modifier.setInterestsArray(new ArrayList<String>(interestsArray));
		}

		// resolveAvatar runs after the avatar list has been pushed, so it checks the chosen avatar
		// against the list the profile now holds.
		String avatar = resolveAvatar(modifier, getAvatar());
		if ( avatar != null && (modifier.getAvatar() == null || !avatar.equals(modifier.getAvatar())) ) {
			modifier.setAvatar(avatar);
		}

        // Pending items are sent only when at least one exists, so an empty or null local list
        // never clears the profile's.
        if ( getPendingItems() != null && getPendingItems().size() > 0 ) {
            modifier.setPendingItems(getPendingItems());
        }
	}

	// Adds the given avatar to the profile's images if missing; with no avatar given, falls back to the first image's url
	private String resolveAvatar(final ProfileUpdate modifier, String avatar) {
		// Works on a copy of the profile's image list and writes it back only when the avatar had
		// to be appended. A match needs an exact url, and an appended image carries zeros for its
		// three numeric fields. With an empty avatar and a first image whose url is also empty,
		// the empty input is returned unchanged.
		boolean hasChanges = false;
		List<ImageInfo> images = new ArrayList<ImageInfo>(modifier.getAvatars());
		
		if (!TextUtils.isEmpty(avatar)) {
			if (images.size() != 0) {
				boolean findImage = false;
				for (ImageInfo info : images) {
					if (info.getUrl().compareTo(avatar) == 0) {
						findImage = true;
						break;
					}
				}
				if (!findImage) {
					images.add(new ImageInfo(avatar, 0, 0, 0));
					hasChanges = true;
				}
			}else {
				images.add(new ImageInfo(avatar, 0, 0, 0));
				hasChanges = true;
			}
		}else
			if (images.size() > 0) {
				final String url = images.get(0).getUrl();
				if (!TextUtils.isEmpty(url))
					avatar = url;
			}

		if (hasChanges)
			modifier.setAvatars(images);
		
		return avatar;
	}

	/**
	 * Compares item by item at the same positions, by rating and locale, so the order of the lists
	 * matters: [en rated 2] against [en rated 3] is false. Neither list may be null.
	 */
	private static boolean sameLanguages(final List<MomentFilter> langs1, final List<MomentFilter> langs2) {
		boolean result = true;
		if (langs1.size() != langs2.size())
			result = false;
		else
			for (int i = 0; i < langs1.size(); i++) {
				final MomentFilter l1 = langs1.get(i);
				final MomentFilter l2 = langs2.get(i);
                if (l1.getRating() != l2.getRating() || !l1.getLocale().equals(l2.getLocale())) {
					result = false;
					break;
				}
			}
		return result;
	}
	
	private static boolean sameInterests(final List<String> langs1, final List<String> langs2) {
		boolean result = true;
		
		// Both null also gives false: the first test passes, then langs1 == null sets the result
		// to false.
		if ((langs1 == null) != (langs2 == null))
			result = false;
		else
			if (langs1 == null || langs1.size() != langs2.size())
				result = false;
			else
				for (int i = 0; i < langs1.size(); i++) {
					final String l1 = langs1.get(i);
					final String l2 = langs2.get(i);
					// Strings at the same position are compared with equals, so a null entry in
					// the first list would throw.
					if (!l1.equals(l2)) {
						result = false;
						break;
					}
				}
		return result;
	}
	
	private static boolean sameConnections(final List<LocationDescription> items1, final List<LocationDescription> items2) {
		boolean result = true;

		// As in sameInterests, two null lists are reported as different.
		if ((items1 == null) != (items2 == null))
			result = false;
		else
		if (items1 == null || items1.size() != items2.size())
			result = false;
		else
			for (int i = 0; i < items1.size(); i++) {
                final LocationDescription item1 = items1.get(i);
                final LocationDescription item2 = items2.get(i);
				// Only description and location are compared, both with equals, so other fields of
				// a connection are ignored.
				if (!item1.getDescription().equals(item2.getDescription()) || !item1.getLocation().equals(item2.getLocation())) {
					result = false;
					break;
				}
			}
		return result;
	}	
	
	private static boolean sameAvatars(final List<ImageInfo> imgs1, final List<ImageInfo> imgs2) {
		boolean result = true;
		
		// Two null lists are reported as different here too.
		if ((imgs1 == null) != (imgs2 == null))
			result = false;
		else
			if (imgs1 == null || imgs1.size() != imgs2.size())
				result = false;
			else
				for (int i = 0; i < imgs1.size(); i++) {
					final ImageInfo img1 = imgs1.get(i);
					final ImageInfo img2 = imgs2.get(i);
					if (!img1.getUrl().equals(img2.getUrl())) {
						result = false;
						break;
					}
				}
		return result;
	}

	// Compares two birth dates by year, month and day; unparsable dates count as different
	private static boolean sameBirthDate(String bd1, String bd2) {
		// Both empty gives true, and exactly one empty gives false. When both are present, each is
		// parsed by ChatTime, and a ParseException on either returns false. A null Date from
		// parsing makes setTime throw, which is logged to AnalyticsTracker and also returns false.
		boolean result = false;

		boolean isEmpty1 = TextUtils.isEmpty(bd1), isEmpty2 =  TextUtils.isEmpty(bd2);
		if (isEmpty1 == isEmpty2) {
            try {
                if (!isEmpty1) {
                    Date date1 = ChatTime.parseDateTime(bd1);

                    Calendar cal1 = Calendar.getInstance();
                    try { cal1.setTime(date1); }
                    catch (Throwable ex) { AnalyticsTracker.logException("EditProfileData", ex); return result; }

                    Date date2 = ChatTime.parseDateTime(bd2);
                    Calendar cal2 = Calendar.getInstance();
                    try { cal2.setTime(date2); }
                    catch (Throwable ex) { AnalyticsTracker.logException("EditProfileData", ex); return result; }

                    // Uses the default time zone for both dates, so two timestamps on the same
                    // local day match whatever their times are.
                    result = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                            cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE);
                } else
                    result = true;
            }
            catch (ParseException e) {
                return result;
            }
		}

		return result;
	}
}
