/*
 * Turns one invite record in JSON into an object that exposes only getters. Each JSON key is
 * declared once as a static key constant. The constructor passes the JSON to ProfileBase and then
 * creates one property per key through wrapField. Each getter returns its property's value: cast
 * to String for plain keys, or typed as a list for the bill and review messages. fromString is the
 * entry point: it parses text, and when the text is empty or anything in parsing or construction
 * throws, it returns an instance built over an empty JSON object instead of null.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.BillListField;
import com.zenvitor.android.entities.profile.item.BillListProperty;
import com.zenvitor.android.entities.profile.item.BillLog;
import com.zenvitor.android.entities.profile.item.ProfileProperty;
import com.zenvitor.android.entities.profile.item.ReviewListField;
import com.zenvitor.android.entities.profile.item.ReviewListProperty;
import com.zenvitor.android.entities.profile.item.ReviewRecord;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class InviteDetail extends ProfileBase {
    //region Fields
    private static final StringField idKey = strP("id");
    /**
     * The string given to strP names the JSON key for that property, and the constant name is only
     * a Java label. Renaming a constant is harmless, but editing the string changes which JSON
     * entry is read. Each key here is paired with one field below and one wrapField call in the
     * constructor.
     */
    private static final StringField travelIdKey = strP("travel_id");
    private static final StringField hostIdKey = strP("host_id");
    private static final StringField billStatusKey = strP("bill_status");
    private static final StringField reqDirectKey = strP("req_direct");
    /**
     * guest_count is declared as a string key, so the count reaches callers as text, not as a
     * number.
     */
    private static final StringField guestCountKey = strP("guest_count");
    //GoingTo
    private static final StringField addressKey = strP("address");
    private static final StringField sharedLocationKey = strP("shared_location");
    private static final StringField phoneKey = strP("phone");
    private static final StringField flagKey = strP("flag");
    private static final StringField goingToCountryKey = strP("going_to_country");
    private static final StringField goingToProvinceKey = strP("going_to_province");
    private static final StringField goingToCityKey = strP("going_to_city");
    private static final StringField arrivalDateKey = strP("arrival_date");
    private static final StringField departureDateKey = strP("departure_date");
    //Bill Info
    private static final StringField hostReviewKey = strP("host_review");
    private static final StringField hostReviewTimeKey = strP("host_review_time");
    private static final StringField hostReviewReadKey = strP("host_review_read");
    private static final StringField travelReviewKey = strP("travel_review");
    private static final StringField travelReviewTimeKey = strP("travel_review_time");
    private static final StringField travelReviewReadKey = strP("travel_review_read");
    //Hoster
    private static final StringField hosterAddressKey = strP("hoster_address");
    private static final StringField hosterPhoneKey = strP("hoster_phone");
    private static final StringField hosterCountryKey = strP("hoster_country");
    private static final StringField hosterCityKey = strP("hoster_city");
    private static final StringField hosterUserLocationKey = strP("hoster_user_location");
    private static final StringField hosterUserCountryKey = strP("hoster_user_country");
    private static final StringField hosterBirthdayKey = strP("hoster_birthday");
    private static final StringField hosterAuthFlagKey = strP("hoster_auth_flag");
    private static final StringField hosterLastOnlineKey = strP("hoster_last_online");
    private static final StringField hosterGenderKey = strP("hoster_gender");
    private static final StringField hosterFirstNameKey = strP("hoster_first_name");
    private static final StringField hosterLastNameKey = strP("hoster_last_name");
    private static final StringField hosterAvatarUrlKey = strP("hoster_avartar_url");
    private static final StringField hosterUserIdKey = strP("hoster_user_id");
    private static final StringField hosterUserShowHideKey = strP("hoster_user_show_hide");
    private static final StringField hosterShowHideKey = strP("hoster_show_hide");
    private static final StringField hosterUserRestrictionsKey = strP("hoster_user_restrictions");
    private static final StringField hosterUserSuspKey = strP("hoster_user_susp");
    private static final StringField hosterUserSuspSrvKey = strP("hoster_user_suspsrv");
    private static final StringField hosterUserProfileTypeKey = strP("hoster_user_profiletype");
    //Traveler
    private static final StringField travelerCountryKey = strP("traveler_country");
    private static final StringField travelerCityKey = strP("traveler_city");
    private static final StringField travelerUserLocationKey = strP("traveler_user_location");
    private static final StringField travelerUserCountryKey = strP("traveler_user_country");
    private static final StringField travelerBirthdayKey = strP("traveler_birthday");
    private static final StringField travelerGenderKey = strP("traveler_gender");
    private static final StringField travelerLastOnlineKey = strP("traveler_last_online");
    private static final StringField travelerAuthFlagKey = strP("traveler_auth_flag");
    private static final StringField travelerFirstNameKey = strP("traveler_first_name");
    private static final StringField travelerLastNameKey = strP("traveler_last_name");
    private static final StringField travelerAvatarUrlKey = strP("traveler_avartar_url");
    private static final StringField travelerUserIdKey = strP("traveler_user_id");
    private static final StringField travelerUserProfileTypeKey = strP("traveler_user_profiletype");
    private static final StringField travelerUserSuspSrvKey = strP("traveler_user_suspsrv");
    private static final StringField travelerUserSuspKey = strP("traveler_user_susp");
    private static final StringField travelerUserRestrictionsKey = strP("traveler_user_restrictions");
    private static final StringField travelerUserShowHideKey = strP("traveler_user_show_hide");
    private static final StringField travelerShowHideKey = strP("traveler_show_hide");
    //Bills
    private static final StringField isReviewKey = strP("is_review");
    /**
     * Unlike the string keys, bill_message uses biMeP with a typed default.
     * Collections.emptyList() is an immutable shared list, so any list that comes from this
     * default throws UnsupportedOperationException on add or remove.
     */
    private static final BillListField billMessageKey = biMeP("bill_message", Collections.<BillLog>emptyList());
    /**
     * Same pattern for review_message; the explicit <ReviewRecord> type argument fixes the element
     * type of the empty default list.
     */
    private static final ReviewListField reviewMessageKey = reviewP("review_message", Collections.<ReviewRecord>emptyList());

    /**
     * Service, type, accommodation and subsidy values are all string keys; any list or number
     * carried inside their text is not parsed by this class.
     */
    private static final StringField billServicesKey = strP("bill_services");
    private static final StringField travelServicesKey = strP("travel_services");
    private static final StringField hostServicesKey = strP("host_services");
    private static final StringField billTypesKey = strP("bill_types");
    private static final StringField billAccommodationKey = strP("bill_accommodation");
    private static final StringField billFavouratesKey = strP("bill_favourates");
    private static final StringField isUseSubsidyKey = strP("is_use_subsidy");
    private static final StringField carSubsidyKey = strP("car_subsidy");
    private static final StringField foodSubsidyKey = strP("food_subsidy");
    private static final StringField subsidyStatusKey = strP("subsidy_status");
    /**
     * VIP markers for both sides are held as strings like the other flags, not as booleans.
     */
    private static final StringField travelerUserIsVipKey = strP("traveler_user_is_vip");
    private static final StringField hosterUserIsVipKey = strP("hoster_user_is_vip");

    /**
     * No setter is declared. Each field is assigned once, in the constructor, and a field left
     * unassigned would make its getter throw NullPointerException.
     */
    private ProfileProperty id;
    private ProfileProperty travelId;
    private ProfileProperty hostId;
    //Request's Details
    private ProfileProperty reqDirect;
    private ProfileProperty guestCount;
    //GoingTo
    private ProfileProperty departureDate;
    private ProfileProperty arrivalDate;
    private ProfileProperty flag;
    private ProfileProperty goingToCountry;
    private ProfileProperty goingToProvince;
    private ProfileProperty goingToCity;
    private ProfileProperty address;
    private ProfileProperty phone;
    //Bill Info
    private ProfileProperty hostReview;
    private ProfileProperty hostReviewTime;
    private ProfileProperty hostReviewRead;
    private ProfileProperty travelReview;
    private ProfileProperty travelReviewTime;
    private ProfileProperty travelReviewRead;
    //Hoster
    private ProfileProperty hosterAddress;
    private ProfileProperty hosterPhone;
    private ProfileProperty hosterCountry;
    private ProfileProperty hosterCity;
    private ProfileProperty hosterUserCountry;
    private ProfileProperty hosterUserLocation;
    private ProfileProperty hosterBirthday;
    private ProfileProperty hosterGender;
    private ProfileProperty hosterAuthFlag;
    private ProfileProperty hosterLastOnline;
    private ProfileProperty hosterFirstName;
    private ProfileProperty hosterLastName;
    private ProfileProperty hosterAvatarUrl;
    private ProfileProperty hosterUserId;
    private ProfileProperty hosterShowHide;
    private ProfileProperty hosterUserShowHide;
    private ProfileProperty hosterUserRestrictions;
    private ProfileProperty hosterUserSusp;
    private ProfileProperty hosterUserSuspSrv;
    private ProfileProperty hosterUserProfileType;
    //Traveler
    private ProfileProperty travelerCountry;
    private ProfileProperty travelerCity;
    private ProfileProperty travelerUserCountry;
    private ProfileProperty travelerUserLocation;
    private ProfileProperty travelerBirthday;
    private ProfileProperty travelerGender;
    private ProfileProperty travelerAuthFlag;
    private ProfileProperty travelerLastOnline;
    private ProfileProperty travelerFirstName;
    private ProfileProperty travelerLastName;
    private ProfileProperty travelerAvatarUrl;
    private ProfileProperty travelerUserId;
    private ProfileProperty travelerShowHide;
    private ProfileProperty travelerUserShowHide;
    private ProfileProperty travelerUserRestrictions;
    private ProfileProperty travelerUserSusp;
    private ProfileProperty travelerUserSuspSrv;
    private ProfileProperty travelerUserProfileType;
    //Bills
    private ProfileProperty billServices;
    private ProfileProperty travelServices;
    private ProfileProperty hostServices;
    private ProfileProperty billTypes;
    private ProfileProperty billAccommodation;
    private ProfileProperty billFavourites;
    private ProfileProperty isReview;
    /**
     * The two message fields are typed list properties, so their getters return List values
     * without a cast, unlike the String cast used by every other getter.
     */
    private BillListProperty billMessages;
    private ReviewListProperty reviewMessages;

    private ProfileProperty billStatus;
    private ProfileProperty isUseSubsidy;
    private ProfileProperty carSubsidy;
    private ProfileProperty foodSubsidy;
    private ProfileProperty subsidyStatus;
    private ProfileProperty travelerUserIsVip;
    private ProfileProperty hosterUserIsVip;
    private ProfileProperty sharedLocation;
    //endregion

    //region Readers
    private InviteDetail(JSONObject json) {
        // Java requires super(json) to come first. The wrapField calls follow it, so they run
        // after ProfileBase has been given the JSON.
        super(json);
        // Adding a property takes four matching edits: a key constant, a field, an assignment here
        // and a getter. A missing assignment leaves the field null, and its getter then throws
        // NullPointerException.
        id = wrapField(idKey);
        travelId = wrapField(travelIdKey);
        hostId = wrapField(hostIdKey);
        reqDirect = wrapField(reqDirectKey);
        guestCount = wrapField(guestCountKey);
        departureDate = wrapField(departureDateKey);
        arrivalDate = wrapField(arrivalDateKey);
        flag = wrapField(flagKey);
        goingToCountry = wrapField(goingToCountryKey);
        goingToProvince = wrapField(goingToProvinceKey);
        goingToCity = wrapField(goingToCityKey);
        address = wrapField(addressKey);
        phone = wrapField(phoneKey);
        hostReview = wrapField(hostReviewKey);
        hostReviewTime = wrapField(hostReviewTimeKey);
        hostReviewRead = wrapField(hostReviewReadKey);
        travelReview = wrapField(travelReviewKey);
        travelReviewTime = wrapField(travelReviewTimeKey);
        travelReviewRead = wrapField(travelReviewReadKey);
        hosterAddress = wrapField(hosterAddressKey);
        hosterPhone = wrapField(hosterPhoneKey);
        hosterCountry = wrapField(hosterCountryKey);
        hosterCity = wrapField(hosterCityKey);
        hosterUserCountry = wrapField(hosterUserCountryKey);
        hosterUserLocation = wrapField(hosterUserLocationKey);
        hosterBirthday = wrapField(hosterBirthdayKey);
        hosterGender = wrapField(hosterGenderKey);
        hosterAuthFlag = wrapField(hosterAuthFlagKey);
        hosterLastOnline = wrapField(hosterLastOnlineKey);
        hosterFirstName = wrapField(hosterFirstNameKey);
        hosterLastName = wrapField(hosterLastNameKey);
        hosterAvatarUrl = wrapField(hosterAvatarUrlKey);
        hosterUserId = wrapField(hosterUserIdKey);
        hosterShowHide = wrapField(hosterShowHideKey);
        hosterUserShowHide = wrapField(hosterUserShowHideKey);
        hosterUserRestrictions = wrapField(hosterUserRestrictionsKey);
        hosterUserSusp = wrapField(hosterUserSuspKey);
        hosterUserSuspSrv = wrapField(hosterUserSuspSrvKey);
        hosterUserProfileType = wrapField(hosterUserProfileTypeKey);
        travelerCountry = wrapField(travelerCountryKey);
        travelerCity = wrapField(travelerCityKey);
        travelerUserCountry = wrapField(travelerUserCountryKey);
        travelerUserLocation = wrapField(travelerUserLocationKey);
        travelerBirthday = wrapField(travelerBirthdayKey);
        travelerGender = wrapField(travelerGenderKey);
        travelerAuthFlag = wrapField(travelerAuthFlagKey);
        travelerLastOnline = wrapField(travelerLastOnlineKey);
        travelerFirstName = wrapField(travelerFirstNameKey);
        travelerLastName = wrapField(travelerLastNameKey);
        travelerAvatarUrl = wrapField(travelerAvatarUrlKey);
        travelerUserId = wrapField(travelerUserIdKey);
        travelerShowHide = wrapField(travelerShowHideKey);
        travelerUserShowHide = wrapField(travelerUserShowHideKey);
        travelerUserRestrictions = wrapField(travelerUserRestrictionsKey);
        travelerUserSusp = wrapField(travelerUserSuspKey);
        travelerUserSuspSrv = wrapField(travelerUserSuspSrvKey);
        travelerUserProfileType = wrapField(travelerUserProfileTypeKey);
        billServices = wrapField(billServicesKey);
        billStatus = wrapField(billStatusKey);
        isReview = wrapField(isReviewKey);
        // These two calls resolve to wrapField overloads that take the list key types and return
        // values assignable to BillListProperty and ReviewListProperty.
        billMessages = wrapField(billMessageKey);
        reviewMessages = wrapField(reviewMessageKey);
        travelServices = wrapField(travelServicesKey);
        hostServices = wrapField(hostServicesKey);
        billTypes = wrapField(billTypesKey);
        billAccommodation = wrapField(billAccommodationKey);
        billFavourites = wrapField(billFavouratesKey);
        isUseSubsidy = wrapField(isUseSubsidyKey);
        carSubsidy = wrapField(carSubsidyKey);
        foodSubsidy = wrapField(foodSubsidyKey);
        subsidyStatus = wrapField(subsidyStatusKey);
        travelerUserIsVip = wrapField(travelerUserIsVipKey);
        hosterUserIsVip = wrapField(hosterUserIsVipKey);
        sharedLocation = wrapField(sharedLocationKey);
    }
    /**
     * Delegates with a fresh empty JSONObject, so every property is created over a source with no
     * keys; fromString returns this instance as its fallback.
     */
    private InviteDetail() {
        this(new JSONObject());
    }

    public static InviteDetail fromString(String source){
        //для случае если json пустой, возвращаем пустой объект, чтобы избежать NullPointer
        if (!StringHelper.isEmpty((CharSequence) source)){
            // new JSONObject throws on input such as "{" or "[1]" (valid JSON, but an array rather
            // than an object). The broad catch also covers anything thrown by the wrapField calls
            // in the constructor. Both cases are logged and then fall through to the fallback
            // below.
            try{
                return new InviteDetail(new JSONObject(source));
            }catch (Exception e){
                AppLogger.logUntaggedError(e);
            }
        }
        // Reached for empty input and after any logged failure, so fromString never returns null.
        // Callers cannot tell a blank record from a failed parse by the result alone.
        return new InviteDetail();
    }
    //endregion

    ////////////////////////////////
//region Main
    public String getRequestId() {
        // getRequestId reads the "id" key. The (String) cast here and in the getters below assumes
        // the property holds a String or null; any other value type throws ClassCastException on
        // this line.
        return (String) id.get();
    }

    public String getGuestCount() {
        // Comes back as text, so callers that need a number must parse it themselves and handle
        // blank or non-numeric values.
        return (String) guestCount.get();
    }

    public String getGoingToCountry() {
        return (String) goingToCountry.get();
    }

    public String getGoingToCity() {
        return (String) goingToCity.get();
    }

    public String getDepartureDate() {
        // Dates are returned exactly as the JSON gives them; this class neither parses nor checks
        // their format.
        return (String) departureDate.get();
    }

    public String getArrivalDate() {
        return (String) arrivalDate.get();
    }

    public String getHosterCountry() {
        // Reads hoster_country, not hoster_user_country, which getHosterUserCountry returns; the
        // two JSON entries are separate and may differ.
        return (String) hosterCountry.get();
    }

    public String getHosterCity() {
        return (String) hosterCity.get();
    }

    public String getHosterUserCountry() {
        return (String) hosterUserCountry.get();
    }

    public String getHosterBirthday() {
        // The birthday is passed through as raw text, with no date parsing or age calculation
        // here.
        return (String) hosterBirthday.get();
    }

    public String getHosterGender() {
        return (String) hosterGender.get();
    }

    public String getHosterAuthFlag() {
        // The auth flag is returned as text, so comparisons must match the JSON's exact form.
        return (String) hosterAuthFlag.get();
    }

    public String getHosterLastOnline() {
        return (String) hosterLastOnline.get();
    }

    public String getHosterFirstName() {
        return (String) hosterFirstName.get();
    }

    public String getHosterLastName() {
        return (String) hosterLastName.get();
    }

    public String getHosterAvatarUrl() {
        // The avatar address is returned as given, with no URL validation.
        return (String) hosterAvatarUrl.get();
    }

    public String getHosterUserShowHide() {
        // Reads hoster_user_show_hide; the separate hoster_show_hide key is held in
        // hosterShowHide.
        return (String) hosterUserShowHide.get();
    }

    public String getHosterUserRestrictions() {
        // Restriction, suspension and profile type values below are plain strings passed through
        // unchanged.
        return (String) hosterUserRestrictions.get();
    }

    public String getHosterUserSusp() {
        return (String) hosterUserSusp.get();
    }

    public String getHosterUserSuspSrv() {
        return (String) hosterUserSuspSrv.get();
    }

    public String getHosterUserProfileType() {
        return (String) hosterUserProfileType.get();
    }

    public String getTravelerCountry() {
        // The traveler getters mirror the hoster ones key for key, each reading its traveler_
        // prefixed entry.
        return (String) travelerCountry.get();
    }

    public String getTravelerCity() {
        return (String) travelerCity.get();
    }

    public String getTravelerUserCountry() {
        return (String) travelerUserCountry.get();
    }

    public String getTravelerBirthday() {
        return (String) travelerBirthday.get();
    }

    public String getTravelerGender() {
        return (String) travelerGender.get();
    }

    public String getTravelerAuthFlag() {
        return (String) travelerAuthFlag.get();
    }

    public String getTravelerLastOnline() {
        return (String) travelerLastOnline.get();
    }

    public String getTravelerFirstName() {
        return (String) travelerFirstName.get();
    }

    public String getTravelerLastName() {
        return (String) travelerLastName.get();
    }

    public String getTravelerAvatarUrl() {
        return (String) travelerAvatarUrl.get();
    }

    public String getTravelerUserId() {
        return (String) travelerUserId.get();
    }

    public String getTravelerUserShowHide() {
        // Reads traveler_user_show_hide; the separate traveler_show_hide key is held in
        // travelerShowHide.
        return (String) travelerUserShowHide.get();
    }

    public String getTravelerUserRestrictions() {
        return (String) travelerUserRestrictions.get();
    }

    public String getTravelerUserSusp() {
        return (String) travelerUserSusp.get();
    }

    public String getTravelerUserSuspSrv() {
        return (String) travelerUserSuspSrv.get();
    }

    public String getTravelerUserProfileType() {
        return (String) travelerUserProfileType.get();
    }

    public String getBillServices() {
        return (String) billServices.get();
    }

    public String getBillStatus() {
        // bill_status is returned as raw text, and any mapping to states is left to callers.
        return (String) billStatus.get();
    }

    public String getIsReview() {
        // is_review stays a string; nothing here turns it into a boolean, so checks must match the
        // exact text the JSON carries.
        return (String) isReview.get();
    }

    public List<BillLog> getBillMessages() {
        // The element type is only as reliable as the list that the
        // BillListProperty builds from "bill_message".
        return billMessages.get();
    }

    public List<ReviewRecord> getReviewMessages() {
        // The element type depends on what the ReviewListProperty builds from
        // "review_message".
        return reviewMessages.get();
    }

    public String getAddress() {
        // Reads the top-level address key, which is distinct from hoster_address.
        return (String) address.get();
    }

    public String getPhone() {
        // Reads the top-level phone key, which is distinct from hoster_phone.
        return (String) phone.get();
    }

    public String getTravelServices() {
        // travel_services, host_services and bill_services are three separate keys, each returned
        // as its own string.
        return (String) travelServices.get();
    }

    public String getHostServices() {
        return (String) hostServices.get();
    }

    public String getBillTypes() {
        return (String) billTypes.get();
    }

    public String getBillAccommodation() {
        return (String) billAccommodation.get();
    }

    public String getBillFavourites() {
        return (String) billFavourites.get();
    }

    public String getHosterUserIsVip() {
        // The VIP marker is returned as text, like the other flags.
        return (String) hosterUserIsVip.get();
    }

    public String getTravelerUserIsVip() {
        return (String) travelerUserIsVip.get();
    }

    public String getSharedLocation() {
        // shared_location is returned as a raw string; no coordinates are parsed here.
        return (String) sharedLocation.get();
    }
    //endregion

}
