/*
 * Holds a user's private account settings in a JSONObject passed up to ProfileBase: email, phone,
 * registration and review state, app language, notification and cache switches, a do-not-disturb
 * window, document data and various integer flags. Static key descriptors name each JSON entry,
 * and per-instance property objects built from those keys give typed getters and setters over the
 * same profile. Instances come only from parse, which falls back to an empty JSON object when the
 * text is empty or unreadable. Do-not-disturb bounds are stored as minutes of the day and turned
 * into UTC calendars by toCalendar.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.IntegerField;
import com.zenvitor.android.entities.profile.item.IntegerProperty;
import com.zenvitor.android.entities.profile.item.MemberGObject;
import com.zenvitor.android.entities.profile.item.ObjectProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class PrivateBaseProfile extends ProfileBase {
	
	private final static StringField emailKey = strP("email");
	private final static PropertyPrototype<PhoneNumberEntry> phoneKey = new PropertyPrototype<PhoneNumberEntry>("phone", new PhoneNumberEntry());
	private final static IntegerField regFieldsKey = intP("regFields");
	private final static IntegerField regStateKey = intP("regState");
	private final static IntegerField adminKey = intP("admin");
	/**
	 * Unlike the other keys, this one is package-visible, so other classes in this package can
	 * refer to the app language key.
	 */
	final static StringField appLangKey = strP("appLangCur", "en");
	private final static IntegerField appLangIsDefKey = intP("appLangIsDef", 1); 
	private final static IntegerField passChangedKey = intP("passChanged");
	private final static IntegerField reviewedByAdminKey = intP("reviewedByAdmin");
	private final static IntegerField notifyEmailTipsKey = intP("notifyEmailTips", 1);
	private final static IntegerField notifyEmailNewsKey = intP("notifyEmailNews", 1);
	private final static IntegerField notifyChatPushKey = intP("notifyChatPush", 1);
	private final static IntegerField notifyChatEmailKey = intP("notifyChatEmail", 1);
	private final static IntegerField cacheRequestsKey = intP("cacheRequests", 1);
	private final static IntegerField cacheFilesKey = intP("cacheFiles", 1);
	private final static IntegerField cacheCatalogsKey = intP("cacheCatalogs", 1);	
	private final static IntegerField stateKey = intP("state");
	private final static IntegerField soundIsEarspeakerKey = intP("soundIsEarspeaker");
	private final static IntegerField notDisturbModeKey = intP("notDisturbMode");
	/**
	 * The number is minutes of the day: 22 * 60 = 1320, which toCalendar turns into 22:00, and 7 *
	 * 60 = 420 on the next line turns into 07:00.
	 */
	private final static IntegerField notDisturbDateFromKey = intP("notDisturbDateFrom", 22 * 60);
	private final static IntegerField notDisturbDateToKey = intP("notDisturbDateTo", 7 * 60);
	private final static IntegerField seenFeaturesKey = intP("seenFeatures");
	private final static StringField versionMarkerKey = strP("versionMarker");
	private final static IntegerField emailStateKey = intP("emailState");
	private final static IntegerField phoneStateKey = intP("phoneState");
	private final static IntegerField tipsFlagsKey = intP("tipsFlags");
	private final static IntegerField doneCaresKey = intP("doneCares", 0);
	private final static IntegerField docStateKey = intP("docState");
	private final static IntegerField docTypeKey = intP("docType");
	private final static PropertyPrototype<SupportInfo> docInfoKey = new PropertyPrototype<SupportInfo>("docInfo", new SupportInfo());
	/**
	 * These two keys are built directly with the IntegerField constructor rather than through
	 * intP, but are wrapped per instance like the rest below.
	 */
	private final static IntegerField notifyMomentsPushKey = new IntegerField("notifyMomentsPush", 1);
	private final static IntegerField svisorKey = new IntegerField("svisor", 0);
	
	/**
	 * Instance field initializers run after the super(object) call returns, so every property
	 * below is created once ProfileBase already holds the JSON object for this instance.
	 */
	private IntegerProperty regFields = wrapField(regFieldsKey);
	private IntegerProperty regState = wrapField(regStateKey);
	private IntegerProperty admin = wrapField(adminKey);
	private IntegerProperty appLangIsDef = wrapField(appLangIsDefKey);
	private IntegerProperty passChanged = wrapField(passChangedKey);
	private IntegerProperty reviewedByAdmin = wrapField(reviewedByAdminKey);	
	private IntegerProperty notifyEmailTips = wrapField(notifyEmailTipsKey);
	private IntegerProperty notifyEmailNews = wrapField(notifyEmailNewsKey);
	private IntegerProperty notifyChatPush = wrapField(notifyChatPushKey);
	private IntegerProperty notifyChatEmail = wrapField(notifyChatEmailKey);
	private IntegerProperty cacheRequests = wrapField(cacheRequestsKey);
	private IntegerProperty cacheFiles = wrapField(cacheFilesKey);
	private IntegerProperty cacheCatalogs = wrapField(cacheCatalogsKey);
	private IntegerProperty state = wrapField(stateKey);
	private IntegerProperty soundIsEarspeaker = wrapField(soundIsEarspeakerKey);
	private IntegerProperty notDisturbMode = wrapField(notDisturbModeKey);
	private IntegerProperty notDisturbDateFrom = wrapField(notDisturbDateFromKey);
	private IntegerProperty notDisturbDateTo = wrapField(notDisturbDateToKey);
	private StringProperty versionMarker = wrapField(versionMarkerKey);
	private StringProperty email = wrapField(emailKey);
	/**
	 * Phone and docInfo are object-valued entries, so they get ObjectProperty and MemberGObject
	 * wrappers that receive this profile, instead of wrapField.
	 */
	private ObjectProperty phone = new ObjectProperty(phoneKey, this);
	private StringProperty appLang = wrapField(appLangKey);
	private IntegerProperty seenFeatures = wrapField(seenFeaturesKey);
	private IntegerProperty emailState = wrapField(emailStateKey);
	private IntegerProperty phoneState = wrapField(phoneStateKey);
	private IntegerProperty tipsFlags = wrapField(tipsFlagsKey);
	private IntegerProperty doneCares = wrapField(doneCaresKey);
	private IntegerProperty docState = wrapField(docStateKey);
	private IntegerProperty docType = wrapField(docTypeKey);	
	private MemberGObject docInfo = new MemberGObject(docInfoKey, this);
	private IntegerProperty notifyMomentsPush = wrapField(notifyMomentsPushKey);
	private IntegerProperty svisor = wrapField(svisorKey);
	
	/**
	 * Constructors are private, so parse is the only way to obtain an instance.
	 */
	private PrivateBaseProfile(){
		this(new JSONObject());
	}
	
    private PrivateBaseProfile(JSONObject object) {
    	super(object);
    }
    
    /**
     * Never returns null: an empty string or text that JSONObject cannot read gives an empty
     * profile. For example, "not json" makes the JSONObject constructor throw; the exception is
     * logged and an empty profile is returned.
     */
    public static PrivateBaseProfile parse(String profile) {
		if (!StringHelper.isEmpty((CharSequence) profile)) {
			try {
				return new PrivateBaseProfile(new JSONObject(profile));
			} catch (Exception e) {
				// The failure is only logged, so a caller cannot tell a corrupt profile from an
				// empty one.
				AppLogger.logUntaggedError(e);
			}
		}
		// Reached both for empty input and after a caught parse failure.
		return new PrivateBaseProfile();
    }

	public String getEmail() {
		return email.get();
	}

	/**
	 * The value held by the phone entry is cast to ProfileLabels; a held object of another type
	 * raises ClassCastException here.
	 */
	public ProfileLabels getPhone() {
		return (ProfileLabels)phone.get();
	}
	
	/**
	 * Same pattern as getPhone, casting the docInfo entry to ProfileLabels2.
	 */
	public ProfileLabels2 getDocInfo() {
		return (ProfileLabels2)docInfo.get();
	}
	
	public Integer getRegFields() {
		return regFields.get();
	}
	
	public void setRegFields(int value){
		regFields.set(value);
	}
	
	public int getRegState() {
		return regState.get();
	}
	
    public void setAppLang(String appLang){
    	this.appLang.set(appLang);
    }
    
    public String getAppLang(){
    	return appLang.get();
    }
    
	public int getAppLangIsDef(){
		return appLangIsDef.get();
	}
	
	public void setAppLangIsDef(int appLangIsDef){
		this.appLangIsDef.set(appLangIsDef);
	}
	
	public int getAdmin() {
		return admin.get();
	}
	
	public void setAdmin(int admin) {
		this.admin.set(admin);
	}

	public int getPassChanged() {
		return passChanged.get();
	}
	
	public void setPassChanged(int passChanged) {
		this.passChanged.set(passChanged);
	}

	public int getReviewedByAdmin() {
		return reviewedByAdmin.get();
	}

	public void setReviewedByAdmin(int reviewedByAdmin) {
		this.reviewedByAdmin.set(reviewedByAdmin);
	}
	
	public int getNotifyEmailTips() {
		return notifyEmailTips.get();
	}	
	
	public void setNotifyEmailTips(int notifyEmailTips) {
		this.notifyEmailTips.set(notifyEmailTips);
	}	
	
	public int getNotifyEmailNews() {
		return notifyEmailNews.get();
	}
	
	public void setNotifyEmailNews(int notifyEmailNews) {
		this.notifyEmailNews.set(notifyEmailNews);
	}
	
	public int getNotifyChatPush() {
		return notifyChatPush.get();
	}
	
	public void setNotifyChatPush(int notifyChatPush) {
		this.notifyChatPush.set(notifyChatPush);
	}
	
	public int getNotifyChatEmail() {
		return notifyChatEmail.get();
	}
	
	public void setNotifyChatEmail(int notifyChatEmail) {
		this.notifyChatEmail.set(notifyChatEmail);
	}
	
	/**
	 * Any positive stored value counts as enabled: 1 or 2 give true, while 0 or -1 give false. The
	 * other two cache flags below follow the same rule.
	 */
	public boolean isCacheRequests() {
		return cacheRequests.get() > 0;
	}

	public void setCacheRequests(int cacheRequests) {
		this.cacheRequests.set(cacheRequests);
	}

	public boolean isCacheFiles() {
		return cacheFiles.get() > 0;
	}
	
	public void setCacheFiles(int cacheFiles) {
		this.cacheFiles.set(cacheFiles);
	}

	public boolean isCacheCatalogs() {
		return cacheCatalogs.get() > 0;
	}
	
	public void setCacheCatalogs(int cacheCatalogs) {
		this.cacheCatalogs.set(cacheCatalogs);
	}	
	
	public int getNotDisturbMode() {
		return notDisturbMode.get();
	}

	public void setNotDisturbMode(int notDisturbMode) {
		this.notDisturbMode.set(notDisturbMode);
	}
	
	public void setSeenFeatures(int seenFeatures){
		this.seenFeatures.set(seenFeatures);
	}
	
	public int getSeenFeatures() {
		return this.seenFeatures.get();
	}
			
	public void setNotDisturbDateFrom(int notDisturbDateFrom) {
		this.notDisturbDateFrom.set(notDisturbDateFrom);		
	}
	
	public int getNotDisturbDateFrom(){
		return this.notDisturbDateFrom.get();
	}
	
	/**
	 * Converts the stored minutes through toCalendar, so 1320 becomes a calendar at 22:00 UTC on
	 * the current date.
	 */
	public Calendar getNotDisturbFromCalendar(){
		return toCalendar(getNotDisturbDateFrom());
	}
	
	public int getTipsFlags() {
		return this.tipsFlags.get();
	}
	
	public void setTipsFlags(int tipsFlags) {
		this.tipsFlags.set(tipsFlags);
	}
	
	public void setDoneCares(int doneCares) {
		this.doneCares.set(doneCares);
	}
	
	public int getDoneCares() {
		return this.doneCares.get();
	}
	
	// Minutes of the day to a UTC calendar with that hour and minute set
	public static Calendar toCalendar(int minutes){
		int h = minutes / 60;
		int m = minutes % 60;
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.HOUR_OF_DAY, h);
		calendar.set(Calendar.MINUTE, m);
		return calendar;
	}
	
	/**
	 * Built independently of the from-calendar with the same date, so with the 22:00 to 07:00
	 * window the end time falls earlier on that date than the start; comparisons against these
	 * calendars need to allow for windows that cross midnight.
	 */
	public Calendar getNotDisturbToCalendar(){
		return toCalendar(getNotDisturbDateTo());
	}
	
	/**
	 * Takes minutes of the day, matching what toCalendar reads.
	 */
	public void setNotDisturbDateTo(int notDisturbDateTo) {
		this.notDisturbDateTo.set(notDisturbDateTo);		
	}
	
	public int getNotDisturbDateTo(){
		return this.notDisturbDateTo.get();
	}	

	public void setVersionMarker(String versionMarker){
		this.versionMarker.set(versionMarker);
	}
	
	public String getVersionMarker(){
		return this.versionMarker.get();
	}
	
	/**
	 * Email state, phone state, state and soundIsEarspeaker only have getters here; their values
	 * come from the JSON passed to parse.
	 */
	public int getEmailState(){
		return this.emailState.get();
	}
	
	public int getPhoneState(){
		return this.phoneState.get();
	}
	
	public int getDocType() {
		return this.docType.get();
	}
	
	public void setDocType(int docType){
		this.docType.set(docType);
	}
	
	public int getDocState(){
		return this.docState.get();
	}
	
	public int getNotifyMomentsPush() {
		return notifyMomentsPush.get();
	}
	
	public void setNotifyMomentsPush(int notifyMomentsPush){
		this.notifyMomentsPush.set(notifyMomentsPush);
	}
	
	public void setDocState(int docState){
		this.docState.set(docState);
	}
	
	public int getSvisor(){
		return this.svisor.get();
	}
	
	public void setSvisor(int svisor){
		this.svisor.set(svisor);
	}
	
	/**
	 * Registration state setter kept separately from getRegState above; it writes the same
	 * regState property.
	 */
	public void setRegState(int value) {
		regState.set(value);
	}
	
	public void setEmail(String value) {
		email.set(value);
	}
	
	public int getState() {
		return state.get();
	}
	
	public int getSoundIsEarspeaker() {
		return soundIsEarspeaker.get();
	}
}
