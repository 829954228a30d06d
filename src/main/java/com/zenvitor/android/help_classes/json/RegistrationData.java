/*
 * Collects registration answers (profile basics, languages, photo, location, and traveler or host
 * places) and tracks progress in regFields, a bit set that getRegistrationLevel reads to pick the
 * first incomplete tab. loadFromProfile fills the object from server ProfileDetails, using the
 * server's bits to decide which sections to copy. fillProfile writes the answers back into a
 * ProfileUpdate. In JSON, travel places are one array whose first element is travelIdeal and whose
 * remaining elements form idealTravelList. Conversion errors are logged and the partly filled
 * object is returned, except in fillProfile, which returns null.
 */
package com.zenvitor.android.help_classes.json;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.android.bean.IdealTravelBean;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.MyDate;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form state kept between screens. toJson and fromJson store it as a JSON string,
 * and fillProfile turns it into a ProfileUpdate.
 */
public class RegistrationData {

	public static boolean enabledFlag;
	public static boolean debugFlag;
	private String nativeLang;
	private String nationality;
	private String location;
	private String learnLang;
	private List<MomentFilter> speakLangs = new ArrayList<>();
	private boolean showGuidelines;
	/**
	 * Bit set of completed registration parts. In this class, 4 is added when a photo URL exists
	 * and 0x20 when speaking languages exist. Bits 8, 0x10 and 0x20 decide what loadFromProfile
	 * copies, and getRegistrationLevel reads 2, 4, 8, 0x20 and 0x200.
	 */
	private int regFields;

	private MyDate birthDate;
	private String city = null;
	private String province = null;
	private String dist;
	private EntityTypes.Gender gender;

	private String photoUrl;
	private String photoLocal;
	private boolean photoLoading;

	// Traveler
	private List<IdealTravelBean> idealTravelList = new ArrayList<>();
	/**
	 * Stored as element 0 of the travel_ideal array, with idealTravelList as the elements after
	 * it.
	 */
	private IdealTravelBean travelIdeal;
	/**
	 * In this class, filled only through addPlan, which keeps names unique and at most three.
	 */
	private List<String> planNames = new ArrayList<>();

	// Host
	private List<IdealTravelBean> hostingPlaces = new ArrayList<>();
	private String offerService;

	public IdealTravelBean getTravelIdeal() {
		return travelIdeal;
	}

	public void setTravelIdeal(IdealTravelBean travelIdeal) {
		this.travelIdeal = travelIdeal;
	}

	public List<IdealTravelBean> getIdealTravelList() {
		return idealTravelList;
	}

	public void setIdealTravelList(List<IdealTravelBean> idealTravelist) {
		this.idealTravelList = idealTravelist;
	}

	public void removePlan(String sAreaID) {
		// Null or empty ids do nothing. Both planNames and idealTravelList are matched against
		// sAreaID, and the bean list is searched only when the id was found among the plan names.
		if(sAreaID == null || "".equals(sAreaID)){
			return;
		}
		int index = -1;
		if(planNames.contains(sAreaID)){
			// The loop does not break, so index ends at the last match.
			for(int i = 0 ; i < planNames.size() ; i++ ){
				String singlePlan = planNames.get(i);
				if(sAreaID.equals(singlePlan)){
					index = i;
				}
			}
		}
		if(index != -1 && planNames.size()>= index){
			planNames.remove(index);
		}
		if(index != -1 && idealTravelList.size()>= index){
			int pos_remove = -1;
			// Likewise keeps the position of the last bean whose area id matches, and removes at
			// most that one bean.
			for(int i = 0 ; i < idealTravelList.size() ; i++ ){
				IdealTravelBean bean = idealTravelList.get(i);
				if(bean!=null){
					String areaId = bean.getAreaId();
					if(areaId != null && sAreaID.equals(areaId)){
						pos_remove = i;
					}
				}
			}
			if(pos_remove != -1){
				idealTravelList.remove(pos_remove);
			}
		}
	}

	public List<String> getPlanNames() {
		return planNames;
	}


	public boolean addPlan(String cityName, IdealTravelBean bean) {
		boolean flag = false;
		// Returns true only when the name was added. With three plans already it returns false
		// silently, and a duplicate name returns false and shows a toast. E.g. with plans [A, B],
		// addPlan("A") shows the toast and addPlan("C") returns true.
		if(planNames.size() < 3 ) {
			if(!planNames.contains(cityName)){
				planNames.add(cityName);
				flag = true;
			}
			else{
				Toast.makeText(ContextHelper.getContext(), ContextHelper.getContextString(R.string.you_have_created_plan), Toast.LENGTH_SHORT).show();
			}
		}
		return flag;
	}

	public List<IdealTravelBean> getHostingPlaces() {
		return hostingPlaces;
	}

	public void setHostingPlaces(List<IdealTravelBean> hostingPlaces) {
		this.hostingPlaces = hostingPlaces;
	}

	public String getOfferService() {
		return offerService;
	}

	public void setOfferService(String offerService) {
		this.offerService = offerService;
	}

	public String getProvince() {
		return province;
	}
	public void setProvince(String mProvince) {
		this.province = mProvince;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String mCity) {
		this.city = mCity;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public MyDate getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(MyDate birthDate) {
		this.birthDate = birthDate;
	}

	public EntityTypes.Gender getGender() {
		return gender;
	}

	public void setGender(EntityTypes.Gender gender) {
		this.gender = gender;
	}

	public String getPhotoLocal() {
		return photoLocal;
	}

	/**
	 * A new non-empty path that differs from the current one clears photoUrl and photoLoading, so
	 * they describe only the current local file; a null, empty or identical path keeps them.
	 */
	public void setPhotoLocal(String photoLocal) {
		if (!TextUtils.isEmpty(photoLocal))
			if (this.photoLocal == null || !this.photoLocal.equals(photoLocal)) {
				setPhotoLoading(false);
				setPhotoUrl(null);
			}
		this.photoLocal = photoLocal;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public boolean getPhotoLoading() {
		return photoLoading;
	}

	public void setPhotoLoading(boolean photoLoading) {
		this.photoLoading = photoLoading;
	}

	public int getRegFields() {
		return regFields;
	}

	/**
	 * Replaces the whole set and is used only when restoring. addRegFields instead ORs bits in,
	 * e.g. 0x2 followed by addRegFields(0x4) gives 0x6.
	 */
	private void setRegFields(int regFields) {
		this.regFields = regFields;
	}

	public void addRegFields(int regFields) {
		this.regFields |= regFields;
	}

	public String getNativeLang() {
		return nativeLang;
	}

	public void setNativeLang(String nativeLang) {
		this.nativeLang = nativeLang;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLearnLang() {
		return learnLang;
	}

	public void setLearnLang(String learnLang) {
		this.learnLang = learnLang;
	}

	public List<MomentFilter> getSpeakLangs() {
		return speakLangs;
	}

	public void setSpeakLangs(List<MomentFilter> speakLangs) {
		// Renumbers sort from 1 in list order on the given objects, then stores the list itself.
		for (int i = 0; i < speakLangs.size(); ++i)
			speakLangs.get(i).setSort(i + 1);

		this.speakLangs = speakLangs;
	}

	public boolean getShowGuidelines() {
		return showGuidelines;
	}

	public void setShowGuidelines(boolean showGuidelines) {
		this.showGuidelines = showGuidelines;
	}

	public ActivityRegistrationFull.RegistrationTab getRegistrationLevel() {
		// Returns the first tab still missing data: FULL1 unless bits 2 and 4, a gender and a
		// photo URL are present; FULL2 unless bit 8 and a nationality are present; FULL3 unless
		// bits 0x200 and 0x20 and a native language are present. E.g. regFields 0x0E with gender,
		// photo and nationality but no 0x20 gives FULL3.
		if ((getRegFields() & 2) != 2
				|| getGender() == null
				|| (getRegFields() & 4) != 4
					|| TextUtils.isEmpty(getPhotoUrl()))
			return ActivityRegistrationFull.RegistrationTab.FULL1;

		if ((getRegFields() & 8) != 8
				|| TextUtils.isEmpty(getNationality()))
			return ActivityRegistrationFull.RegistrationTab.FULL2;

		if ((getRegFields() & 0x200) != 0x200
				|| (getRegFields() & 0x20) != 0x20
				|| TextUtils.isEmpty(getNativeLang()))
			return ActivityRegistrationFull.RegistrationTab.FULL3;

		return ActivityRegistrationFull.RegistrationTab.FULL4;
	}

	public static String toJson(RegistrationData data) {
		JSONObject obj = new JSONObject();
		try {
			// This flag, reg_fields and photo_loading are always written; most other fields are
			// written only when non-null.
			obj.put("is_show_guidelines", data.getShowGuidelines());
			if (data.getGender() != null) {
				obj.put("gender", data.getGender().getValue());
			}

			if (data.getBirthDate() != null) {
				obj.put("birthDate", MyDate.format(data.getBirthDate()));
			}

			if (data.getNativeLang() != null) {
				obj.put("nativeLang", data.getNativeLang());
			}

			if (data.getNationality() != null) {
				obj.put("nationality", data.getNationality());
			}

			if (data.getLocation() != null) {
				obj.put("location", data.getLocation());
			}

			if (data.getLearnLang() != null)
				obj.put("learnLang", data.getLearnLang());

			if (data.getPhotoLocal() != null) {
				obj.put("photo_local", data.getPhotoLocal());
			}

			if (data.getPhotoUrl() != null) {
				obj.put("photo_url", data.getPhotoUrl());
			}

			// Written only when non-empty; without the key, fromJson keeps the default empty list.
			if (data.getSpeakLangs() != null && data.getSpeakLangs().size() > 0) {
				JSONArray jarray = new JSONArray();
				for (MomentFilter mf : data.getSpeakLangs())
					jarray.put(mf.toJSON());
				obj.put("speakLang", jarray);
			}

			obj.put("reg_fields", data.getRegFields());
			obj.put("photo_loading", data.getPhotoLoading());
			if (data.getProvince() != null) {
				obj.put("province", data.getProvince());
			}
			if (data.getCity() != null) {
				obj.put("city", data.getCity());
			}
			if (data.getDist() != null) {
				obj.put("dist", data.getDist());
			}

			if (data.getTravelIdeal() != null) {
				JSONArray jArrayIdeal = new JSONArray();
				// travelIdeal goes first because fromJson takes element 0 as travelIdeal and the
				// rest as idealTravelList.
				jArrayIdeal.put(data.getTravelIdeal().toJson());
				if (data.getIdealTravelList().size() > 0) {
					for (IdealTravelBean itb : data.getIdealTravelList()) {
						jArrayIdeal.put(itb.toJson());
					}
				}
				obj.put("travel_ideal", jArrayIdeal);
			}
			// Written even when empty, as long as the list is non-null.
			if (data.getHostingPlaces() != null) {
				if (data.getHostingPlaces() != null) {
					JSONArray jArrayHosting = new JSONArray();
					for (IdealTravelBean itb : data.getHostingPlaces()) {
						jArrayHosting.put(itb.toJson());
					}
					obj.put("hosting_place", jArrayHosting);
				}
			}
			if (data.getOfferService() != null) {
				obj.put("offer_service", data.getOfferService());
			}


		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return obj.toString();
	}


	public static RegistrationData fromJson(String json) {
		RegistrationData anket = new RegistrationData();
		try {
			// A parse failure is logged and the returned object keeps its defaults; a failure
			// partway through keeps the fields read before it.
			JSONObject obj = new JSONObject(json);

			anket.setShowGuidelines(obj.optBoolean("is_show_guidelines"));
			if (obj.has("gender")) {
				anket.setGender(EntityTypes.Gender.fromInt(obj.optInt("gender")));
			}

			if (obj.has("birthDate")) {
				anket.setBirthDate(MyDate.parse(obj.optString("birthDate")));
			}

			if (obj.has("nativeLang")) {
				anket.setNativeLang(obj.optString("nativeLang"));
			}

			if (obj.has("nationality")) {
				anket.setNationality(obj.optString("nationality"));
			}

			if (obj.has("location")) {
				anket.setLocation(obj.optString("location"));
			}

			if (obj.has("photo_loading")) {
				anket.setPhotoLoading(obj.optBoolean("photo_loading"));
			}

			if (obj.has("learnLang"))
				anket.setLearnLang(obj.optString("learnLang"));

			// Must run before photo_url is read, since setPhotoLocal clears photoUrl when given a
			// new non-empty path.
			if (obj.has("photo_local")) {
				anket.setPhotoLocal(obj.optString("photo_local"));
			}

			if (obj.has("photo_url")) {
				anket.setPhotoUrl(obj.optString("photo_url"));
			}

			if (obj.has("speakLang")) {
				List<MomentFilter> speakLang = new ArrayList<>();
				JSONArray jarray = obj.optJSONArray("speakLang");
				for (int i = 0; i < jarray.length(); ++i)
					speakLang.add(MomentFilter.fromJSON(jarray.getJSONObject(i)));
				// setSpeakLangs renumbers the sort values in the stored order.
				anket.setSpeakLangs(speakLang);
			}

			// Restoring replaces the bit set rather than ORing into it.
			if (obj.has("reg_fields"))
				anket.setRegFields(obj.optInt("reg_fields"));

			if(obj.has("offer_service")){
				anket.setOfferService(obj.optString("offer_service"));
			}


			if(obj.has("province")){
				anket.setProvince(obj.optString("province"));
			}

			if(obj.has("city")){
				anket.setCity(obj.optString("city"));
			}

			if(obj.has("dist")){
				anket.setDist(obj.optString("dist"));
			}

			if(obj.has("travel_ideal")){
				List<IdealTravelBean> idealBeanList = new ArrayList<>();
				JSONArray jsonTravelIdeal =  obj.optJSONArray("travel_ideal");
				// An empty array leaves travelIdeal null and idealTravelList as it was; a
				// one-element array sets travelIdeal and an empty list.
				if( jsonTravelIdeal != null && jsonTravelIdeal.length() > 0){
					for(int i = 0 ; i < jsonTravelIdeal.length() ; i++){
						if( i == 0 ){
							anket.setTravelIdeal(IdealTravelBean.fromJson(jsonTravelIdeal.getJSONObject(i)));
						}else{
							idealBeanList.add(IdealTravelBean.fromJson(jsonTravelIdeal.getJSONObject(i)));
						}
					}
					anket.setIdealTravelList(idealBeanList);
				}
			}

			if(obj.has("hosting_place")){
				List<IdealTravelBean> idealBeanList = new ArrayList<>();
				JSONArray jsonTravelIdeal =  obj.optJSONArray("hosting_place");
				for(int i = 0 ; i < jsonTravelIdeal.length() ; i++){
					idealBeanList.add(IdealTravelBean.fromJson(jsonTravelIdeal.getJSONObject(i)));
				}
				anket.setHostingPlaces(idealBeanList);
			}


		} catch (JSONException e) {
			AppLogger.logUntaggedError(e);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return anket;
	}


	public ProfileUpdate fillProfile(ProfileUpdate ui, ProfileContext context) {
		// Any exception is logged and null is returned instead of the partly filled update, so
		// callers must check for null. Besides filling ui, this can add bit 0x20 to this object's
		// own regFields.
		try {
			if (getGender() != null) {
				ui.setGender(getGender().getValue());
			}

			if (getBirthDate() != null) {
				Calendar calendar = Calendar.getInstance();
				// MyDate months are 0-based here, matching the Calendar.MONTH value stored by
				// loadFromProfile.
				calendar.set(getBirthDate().getYear(), getBirthDate().getMonth(), getBirthDate().getDay());
				ui.setBirthDate(ChatTime.formatDateTime(calendar.getTime()));
			}

			List<MomentFilter> learning = new ArrayList<>();
			if (getLearnLang() != null && !getLearnLang().isEmpty()) {
				MomentFilter filter = new MomentFilter();
				filter.setLocale(getLearnLang());
				filter.setType(2);
				learning.add(filter);
			}
			// Set even when empty, so the update always carries a learning list.
			ui.setLearnLanguages(learning);

			if (getNationality() != null) {
				ui.setNationality(getNationality());
				// Nationality also fills location as a fallback; a non-null location overrides it
				// below.
				ui.setLocation(getNationality());
			}

			if (getLocation() != null) {
				ui.setLocation(getLocation());
			}

			List<MomentFilter> speaking = getSpeakLangs();
			if(speaking.size() > 0) {
				// Must come before setRegFields below so the added 0x20 bit reaches the update.
				addRegFields(32);
			}
			String sNaitve = getNativeLang();
			List<MomentFilter> npsl = new ArrayList<>();
			// The native language goes first in the speak list with rating 5, followed by the
			// speaking list, e.g. native de with speaking [en] gives [de, en].
			if (sNaitve != null && !TextUtils.isEmpty(sNaitve)) {
				MomentFilter filter = new MomentFilter();
				filter.setLocale(sNaitve);
				filter.setRating(5);
				filter.setType(1);
				npsl.add(filter);

				// Only the separate native-language filter falls back to the default language when
				// there is no translation; the speak-list entry already added keeps the original
				// locale.
				if (!AppLanguageHelper.hasTranslation(sNaitve, context)) {
					sNaitve = AppLanguageHelper.getDefaultLanguage();
				}

				filter = new MomentFilter();
				filter.setLocale(sNaitve);
				filter.setType(4);
				ui.setNativeLanguage(filter);
			}

			npsl.addAll(speaking);
			ui.setSpeakLanguages(npsl);

			if (getPhotoUrl() != null)
				ui.setPhotoUrl(getPhotoUrl());

			ui.setRegFields(getRegFields());

			if (getProvince() != null) {
				ui.setProvince(getProvince());
			}

			if(getCity()  != null){
				ui.setCity(getCity());
			}

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			ui = null;
		}

		return ui;
	}

	public void loadFromProfile(ProfileDetails details) {
		// Server flags are captured before the photo bit is added, and they decide which sections
		// below are copied.
		Integer nFlags = details.getRegFields();
		setRegFields(nFlags);

		try {
			Calendar _date = Calendar.getInstance();
			if (!StringHelper.isEmpty((CharSequence) details.getBirthDate())) {
				_date.setTime(ChatTime.parseDateTime(details.getBirthDate()));
				// An empty or unparsable birth date falls back to 1 January 1990 (month 0 in
				// Calendar numbering).
				setBirthDate(new MyDate(_date.get(Calendar.YEAR), _date.get(Calendar.MONTH), _date.get(Calendar.DATE)));
			}
			else
				setBirthDate(new MyDate(1990, 0, 1));
		} catch (Exception ex) {
			setBirthDate(new MyDate(1990, 0, 1));
			AppLogger.logUntaggedError(ex);
		}

		try {
			// If fromInt throws, the error is logged and gender keeps its previous value.
			setGender(EntityTypes.Gender.fromInt(details.getGender()));
		} catch(Exception ex) {
			AppLogger.logUntaggedError(ex);
		}

		setPhotoUrl(details.getPhotoUrl());
		// is Photo exists
		if (!TextUtils.isEmpty(getPhotoUrl()))
			addRegFields(4);

		// Nationality
		if((nFlags & 8) == 8)
			setNationality(details.getNationality());

		// Location
		if((nFlags & 0x10) == 0x10) {
			// Location, province and city are copied only when the server flags have bit 0x10.
			setLocation(details.getLocation());
			setProvince(details.getProvince());
			setCity(details.getCity());
		}



		// Languages
		if((nFlags & 0x20) == 0x20) {
			List<MomentFilter> langs = details.getLanguages();
			if (langs != null && !langs.isEmpty()) {
				List<MomentFilter> nativeLangs = new ArrayList<>();
				for (int i = 0; i < langs.size(); ++i) {
					MomentFilter _l = langs.get(i);
					// The first language becomes the native language and copies of the rest become
					// speakLangs, e.g. [ru, en, de] gives native ru and speak [en, de] with sort 1
					// and 2. A single language leaves speakLangs unchanged.
					if (i == 0) {
						setNativeLang(_l.getLocale());
					} else {
						nativeLangs.add(_l.copy());
					}
				}

				if (!nativeLangs.isEmpty()) {
					setSpeakLangs(nativeLangs);
				}
			}
		}

	}
}
