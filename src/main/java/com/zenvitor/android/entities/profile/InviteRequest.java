/*
 * Wraps a JSON object whose "request_invite_detail" entry is read as an InviteDetail. The
 * constructor passes the JSON both to ProfileBase and to a ProfileExtras. It then builds the
 * InviteDetailField from that ProfileExtras and the static detailKey, and field values are
 * forwarded from the InviteDetail that getDetail returns. fromString and fromJson never return
 * null: failures are logged and an instance over an empty JSON object is returned instead.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.BillLog;
import com.zenvitor.android.entities.profile.item.InviteDetailField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.profile.item.ReviewRecord;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.List;

import org.json.JSONObject;

public class InviteRequest extends ProfileBase implements ProfileMarkerC {
    /**
     * Shared by all instances; it supplies the nested key name and the InviteDetail value type
     * that InviteDetailField is built with.
     */
    private static final PropertyPrototype<InviteDetail> detailKey = new PropertyPrototype<InviteDetail>("request_invite_detail");

    /**
     * Built from the same JSONObject given to super; it is the source handed to InviteDetailField.
     */
    private final ProfileExtras source;
    /**
     * Not final, but only the constructor assigns it.
     */
    private InviteDetailField detail;

    //region Readers
    private InviteRequest(){
        this(new JSONObject());
    }
    private InviteRequest(JSONObject jObject) {
        super(jObject);
        // source must be set before detail, since detail is constructed from it; swapping these
        // two lines would pass null.
        source = new ProfileExtras(jObject);
        detail = new InviteDetailField(detailKey, source);
    }

    /**
     * Handles input like InviteDetail.fromString does. Text that is empty, is not a JSON object,
     * or makes the constructor throw ends in the empty instance returned at the end.
     */
    public static InviteRequest fromString(String source){
        //для случае если json пустой, возвращаем пустой объект, чтобы избежать NullPointer
        if (!StringHelper.isEmpty((CharSequence) source)){
            try{
                return new InviteRequest(new JSONObject(source));
            }catch (Exception e){
                AppLogger.logUntaggedError(e);
            }
        }
        return new InviteRequest();
    }

    /**
     * Takes an already parsed object, so there is no emptiness check. Only exceptions from the
     * constructor chain are caught, and then an instance over a new empty JSONObject is returned.
     */
    public static InviteRequest fromJson(JSONObject source){
        try{
            return new InviteRequest(source);
        }catch (Exception e){
            AppLogger.logUntaggedError(e);
        }
        return new InviteRequest(new JSONObject());
    }
    //endregion

    public String toJsonString(){
        // Returns "" only when detail is null; otherwise the text is whatever
        // InviteDetailField.toString yields.
        return detail == null ? "" : detail.toString();
    }

    public InviteDetail getDetail(){
        // Every delegating getter goes through this getter. It holds only while the nested property
        // yields an InviteDetail.
        return detail.get();
    }

    public String getRequestId() {
        // Each forwarding getter calls getDetail again, so reading many values calls detail.get()
        // once per getter.
        return getDetail().getRequestId();
    }

    public String getGuestCount() {
        return getDetail().getGuestCount();
    }

    @Override
    public int getId() {
        return 0;
    }

    public String getGoingToCountry() {
        return getDetail().getGoingToCountry();
    }

    public String getGoingToCity() {
        return getDetail().getGoingToCity();
    }

    public String getDepartureDate() {
        return getDetail().getDepartureDate();
    }

    public String getArrivalDate() {
        return getDetail().getArrivalDate();
    }

    public String getHosterCountry() {
        return getDetail().getHosterCountry();
    }

    public String getHosterCity() {
        return getDetail().getHosterCity();
    }

    public String getHosterUserCountry() {
        return getDetail().getHosterUserCountry();
    }

    public String getHosterBirthday() {
        return getDetail().getHosterBirthday();
    }

    public String getHosterGender() {
        return getDetail().getHosterGender();
    }

    public String getHosterAuthFlag() {
        return getDetail().getHosterAuthFlag();
    }

    public String getHosterLastOnline() {
        return getDetail().getHosterLastOnline();
    }

    public String getHosterFirstName() {
        return getDetail().getHosterFirstName();
    }

    public String getHosterLastName() {
        return getDetail().getHosterLastName();
    }

    public String getHosterAvatarUrl() {
        return getDetail().getHosterAvatarUrl();
    }

    public String getHosterUserShowHide() {
        return getDetail().getHosterUserShowHide();
    }

    public String getHosterUserRestrictions() {
        return getDetail().getHosterUserRestrictions();
    }

    public String getHosterUserSusp() {
        return getDetail().getHosterUserSusp();
    }

    public String getHosterUserSuspSrv() {
        return getDetail().getHosterUserSuspSrv();
    }

    public String getHosterUserProfileType() {
        return getDetail().getHosterUserProfileType();
    }

    public String getTravelerCountry() {
        return getDetail().getTravelerCountry();
    }

    public String getTravelerCity() {
        return getDetail().getTravelerCity();
    }

    public String getTravelerUserCountry() {
        return getDetail().getTravelerUserCountry();
    }

    public String getTravelerBirthday() {
        return getDetail().getTravelerBirthday();
    }

    public String getTravelerGender() {
        return getDetail().getTravelerGender();
    }

    public String getTravelerAuthFlag() {
        return getDetail().getTravelerAuthFlag();
    }

    public String getTravelerLastOnline() {
        return getDetail().getTravelerLastOnline();
    }

    public String getTravelerFirstName() {
        return getDetail().getTravelerFirstName();
    }

    public String getTravelerLastName() {
        return getDetail().getTravelerLastName();
    }

    public String getTravelerAvatarUrl() {
        return getDetail().getTravelerAvatarUrl();
    }

    public String getTravelerUserId() {
        return getDetail().getTravelerUserId();
    }

    public String getTravelerUserShowHide() {
        return getDetail().getTravelerUserShowHide();
    }

    public String getTravelerUserRestrictions() {
        return getDetail().getTravelerUserRestrictions();
    }

    public String getTravelerUserSusp() {
        return getDetail().getTravelerUserSusp();
    }

    public String getTravelerUserSuspSrv() {
        return getDetail().getTravelerUserSuspSrv();
    }

    public String getTravelerUserProfileType() {
        return getDetail().getTravelerUserProfileType();
    }

    public String getBillServices() {
        return getDetail().getBillServices();
    }

    public String getBillStatus() {
        return getDetail().getBillStatus();
    }

    public String getIsReview() {
        return getDetail().getIsReview();
    }

    public List<BillLog> getBillMessages() {
        // Forwards the detail's list unchanged; when bill_message is absent this may be the
        // immutable empty default declared in InviteDetail.
        return getDetail().getBillMessages();
    }

    public List<ReviewRecord> getReviewMessages() {
        // Same forwarding for the review list, with the same immutable empty default possible.
        return getDetail().getReviewMessages();
    }

    public String getAddress() {
        return getDetail().getAddress();
    }

    public String getPhone() {
        return getDetail().getPhone();
    }

    public String getTravelServices() {
        return getDetail().getTravelServices();
    }

    public String getHostServices() {
        return getDetail().getHostServices();
    }

    public String getBillTypes() {
        return getDetail().getBillTypes();
    }

    public String getBillAccommodation() {
        return getDetail().getBillAccommodation();
    }

    public String getBillFavourites() {
        return getDetail().getBillFavourites();
    }

    public String getTravelerUserIsVip() {
        return getDetail().getTravelerUserIsVip();
    }

    public String getHosterUserIsVip() {
        return getDetail().getHosterUserIsVip();
    }

    public String getSharedLocation() {
        // Forwards shared_location as the raw text the detail holds.
        return getDetail().getSharedLocation();
    }
}
