/*
 * Mutable user record of twelve string fields and eight int fields, each reachable only through a
 * get_/set_ pair named after it. The three constructors give different starting states: nothing
 * set, only the ints set, or the ints plus eleven of the strings. toString renders every field,
 * with strings quoted and ints bare.
 */
package com.zenvitor.android.bean;

public class UserInfo {
	/**
	 * String fields stay null until a constructor or setter assigns them.
	 */
	private String _avatarUrl;
	private String _birthday;
	private String _data;
	private String _firstName;
	private String _lastName;
	private String _privateData;
	private String _privateSettings;
	private String _publicData;
	private String _publicSettings;
	private String _secondName;
	private String _userId;
	private String _versionMarker;
	

	/**
	 * Int fields stay 0 when the chosen constructor does not set them.
	 */
	private int _dataTpe;
	private int _gender;
	private int _id;
	private int _level;
	private int _privateVersion;
	private int _state;
	private int _type;
	private int _version;

	/**
	 * Leaves every string null and every int 0; values come only from the setters.
	 */
	public UserInfo() {
	}

	/**
	 * Sets only the ints; strings stay null, so toString shows, for example, _firstName='null'.
	 */
	public UserInfo(int dataTpe, int gender, int id, int level,
			int privateVersion, int state, int type, int version) {
		this._dataTpe = dataTpe;
		this._gender = gender;
		this._id = id;
		this._level = level;
		this._privateVersion = privateVersion;
		this._state = state;
		this._type = type;
		this._version = version;
	}

	/**
	 * Arguments follow field declaration order, strings first and then ints. The eight ints are
	 * adjacent and all of type int, so swapping two of them, such as gender and id, still compiles
	 * and goes unnoticed; the same holds for the eleven adjacent strings.
	 */
	public UserInfo(String avatarUrl, String birthday, String data,
			String firstName, String lastName, String privateData,
			String privateSettings, String publicData, String publicSettings,
			String secondName, String userId, int dataTpe, int gender, int id,
			int level, int privateVersion, int state, int type, int version) {
		this._avatarUrl = avatarUrl;
		this._birthday = birthday;
		this._data = data;
		this._firstName = firstName;
		this._lastName = lastName;
		this._privateData = privateData;
		this._privateSettings = privateSettings;
		this._publicData = publicData;
		this._publicSettings = publicSettings;
		this._secondName = secondName;
		this._userId = userId;
		this._versionMarker = _versionMarker;
		this._dataTpe = dataTpe;
		this._gender = gender;
		this._id = id;
		this._level = level;
		this._privateVersion = privateVersion;
		this._state = state;
		this._type = type;
		this._version = version;
	}

	/**
	 * Setters store the value as given with no range check; zero and negative ints are accepted.
	 */
	public int get_dataTpe() {
		return _dataTpe;
	}

	public void set_dataTpe(int _dataTpe) {
		this._dataTpe = _dataTpe;
	}

	public int get_gender() {
		return _gender;
	}

	public void set_gender(int _gender) {
		this._gender = _gender;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int get_level() {
		return _level;
	}

	public void set_level(int _level) {
		this._level = _level;
	}

	public int get_privateVersion() {
		return _privateVersion;
	}

	public void set_privateVersion(int _privateVersion) {
		this._privateVersion = _privateVersion;
	}

	public int get_state() {
		return _state;
	}

	public void set_state(int _state) {
		this._state = _state;
	}

	public int get_type() {
		return _type;
	}

	public void set_type(int _type) {
		this._type = _type;
	}

	public int get_version() {
		return _version;
	}

	public void set_version(int _version) {
		this._version = _version;
	}

	/**
	 * String setters accept null and empty strings unchanged.
	 */
	public String get_avatarUrl() {
		return _avatarUrl;
	}

	public void set_avatarUrl(String _avatarUrl) {
		this._avatarUrl = _avatarUrl;
	}

	public String get_birthday() {
		return _birthday;
	}

	public void set_birthday(String _birthday) {
		this._birthday = _birthday;
	}

	public String get_data() {
		return _data;
	}

	public void set_data(String _data) {
		this._data = _data;
	}

	public String get_firstName() {
		return _firstName;
	}

	public void set_firstName(String _firstName) {
		this._firstName = _firstName;
	}

	public String get_lastName() {
		return _lastName;
	}

	public void set_lastName(String _lastName) {
		this._lastName = _lastName;
	}

	public String get_privateData() {
		return _privateData;
	}

	public void set_privateData(String _privateData) {
		this._privateData = _privateData;
	}

	public String get_privateSettings() {
		return _privateSettings;
	}

	public void set_privateSettings(String _privateSettings) {
		this._privateSettings = _privateSettings;
	}

	public String get_publicData() {
		return _publicData;
	}

	public void set_publicData(String _publicData) {
		this._publicData = _publicData;
	}

	public String get_publicSettings() {
		return _publicSettings;
	}

	public void set_publicSettings(String _publicSettings) {
		this._publicSettings = _publicSettings;
	}

	public String get_secondName() {
		return _secondName;
	}

	public void set_secondName(String _secondName) {
		this._secondName = _secondName;
	}

	public String get_userId() {
		return _userId;
	}

	public void set_userId(String _userId) {
		this._userId = _userId;
	}

	public String get_versionMarker() {
		return _versionMarker;
	}

	public void set_versionMarker(String _versionMarker) {
		this._versionMarker = _versionMarker;
	}

	/**
	 * Builds one line of the form UserInfo{_avatarUrl='...', ..., _version=N}. Strings are wrapped
	 * in single quotes without escaping, so a null field and the text "null" both print as 'null',
	 * and a value containing a quote is printed as is. With the no-arg constructor the output
	 * reads _avatarUrl='null' ... _dataTpe=0 ... _version=0.
	 */
	@Override
	public String toString() {
		return "UserInfo{" +
				"_avatarUrl='" + _avatarUrl + '\'' +
				", _birthday='" + _birthday + '\'' +
				", _data='" + _data + '\'' +
				", _firstName='" + _firstName + '\'' +
				", _lastName='" + _lastName + '\'' +
				", _privateData='" + _privateData + '\'' +
				", _privateSettings='" + _privateSettings + '\'' +
				", _publicData='" + _publicData + '\'' +
				", _publicSettings='" + _publicSettings + '\'' +
				", _secondName='" + _secondName + '\'' +
				", _userId='" + _userId + '\'' +
				", _versionMarker='" + _versionMarker + '\'' +
				", _dataTpe=" + _dataTpe +
				", _gender=" + _gender +
				", _id=" + _id +
				", _level=" + _level +
				", _privateVersion=" + _privateVersion +
				", _state=" + _state +
				", _type=" + _type +
				", _version=" + _version +
				'}';
	}
}
