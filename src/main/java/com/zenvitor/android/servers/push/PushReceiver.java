/*
 * Parses a push payload JSON string and turns it into an on-screen notification or a chat update,
 * depending on its ptype code. receive reads the type, body, UserId and the first element of the
 * info array, then dispatches on the type. Types NONE and PIECE feed a chat entry to the current
 * account's chat notifier. Text types show simple or localized notifications. Booking types pick a
 * target activity from req_direct and from comparing UserId with the host or traveler id. Display
 * goes through ManagerNotification, and any failure inside receive is logged rather than thrown.
 */
package com.zenvitor.android.servers.push;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.entities.notification.IChatEntry;
import com.zenvitor.android.entities.notification.ChatEntry;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.web.chat.MessageQuery;
import com.zenvitor.android.ui.activities.ActivityHostPendingInvite;
import com.zenvitor.android.ui.activities.ActivityHostPendingRequest;
import com.zenvitor.android.ui.activities.ActivityInvitationBooking;
import com.zenvitor.android.ui.activities.ActivityMyInvitationBooking;
import com.zenvitor.android.ui.activities.ActivityMyRequestBooking;
import com.zenvitor.android.ui.activities.ActivityRequestBooking;
import com.zenvitor.android.ui.activities.ActivityTravelPendingInvite;
import com.zenvitor.android.ui.activities.ActivityTravelPendingRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushReceiver {

    /**
     * ptype holds the PushType code. m holds either plain text or a localized-text object encoded
     * as a string, and p holds a nested chat piece encoded as a string. dlink is the link attached
     * to a simple text, and reqwork is an action code for the media store.
     */
    private static final String PUSH_TYPE = "ptype";
    private static final String MESSAGE = "m";
    private static final String PIECE = "p";
    private static final String DLINK = "dlink";
    private static final String REQWORK = "reqwork";
    /**
     * Set through setTPMesageListener; GcmIntentService passes itself here.
     */
    private TPMessage mesageListener;

    /**
     * authority is the one-letter source tag from the calling receiver ("G", "H" or "J"), and it
     * is used only when building chat entries.
     */
    public void receive(String jsonString, String authority) {
        try {
            // Null or empty input returns without showing anything.
            if (!StringHelper.isEmpty((CharSequence) jsonString)) {
                JSONObject data = new JSONObject(jsonString);
                // A payload without ptype, or with a non-numeric one, counts as NONE and is
                // treated as a chat piece.
                int pushType = data.optInt(PUSH_TYPE, PushType.NONE);
                // optString returns an empty string for a missing key, so these locals are never
                // null and the equals checks below cannot fail on null.
                String body = data.optString("body");
                String user_id = data.optString("UserId");
                JSONArray array = data.optJSONArray("info");

                String bill_id = "";
                String travel_id = "";
                String host_id = "";
                String hoster_user_id = "";
                String traveler_user_id = "";
                String req_direct = "";

                // Only the first info element is read. An empty array throws from get(0), and a
                // non-object element fails the cast; both end in the outer catch with no
                // notification.
                if(array != null) {
                    JSONObject info = (JSONObject) array.get(0);
                    bill_id = info.optString("id");
                    travel_id = info.optString("travel_id");
                    host_id = info.optString("host_id");
                    hoster_user_id = info.optString("hoster_user_id");
                    traveler_user_id = info.optString("traveler_user_id");
                    req_direct = info.optString("req_direct");
                }

                ArrayList<Integer> procs = new ArrayList<Integer>();
                procs.add(pushType);

                // For NONE the whole payload is itself the chat piece, whereas for PIECE the piece
                // is nested under p as a JSON string.
                if (pushType == PushType.NONE) {
                    receivePiece(data, authority);
                } else {
                    // Types with no case here, such as SIMPLE_CHAT_MESSAGE, leave the switch
                    // without any effect.
                    switch (pushType) {
                        // A host cancellation notifies only when req_direct is "2", and the user's
                        // role then picks the activity. For example, UserId "7" with
                        // hoster_user_id "7" opens ActivityTravelPendingRequest, while any other
                        // UserId opens ActivityTravelPendingInvite, both for the bill id from
                        // info.
                        case PushType.HOST_CANCELED :
                            if(req_direct.equals("2")) {
                                if (CompaterToUserId(user_id, hoster_user_id)) {
                                    receiveTextState(body, body, ActivityTravelPendingRequest.class, bill_id, hoster_user_id);
                                } else {
                                    receiveTextState(body, body, ActivityTravelPendingInvite.class, bill_id, hoster_user_id);
                                }
                            }
                            break;

                        case PushType.HOST_DENIED :
                            // The traveler is checked first, then the host, and a UserId matching
                            // neither gets no notification.
                            if(CompaterToUserId(user_id, traveler_user_id)) {
                                receiveTextState(body, body, ActivityTravelPendingRequest.class, bill_id, hoster_user_id);
                            }
                            else {
                                if (CompaterToUserId(user_id, hoster_user_id)) {
                                    receiveTextState(body, body, ActivityTravelPendingInvite.class, bill_id, traveler_user_id);
                                }
                            }
                            break;

                        case PushType.HOST_CANCELING :
                            if(req_direct.equals("2")) {
                                if (CompaterToUserId(user_id, traveler_user_id)) {
                                    receiveTextState(body, body, ActivityInvitationBooking.class, bill_id, traveler_user_id);
                                } else {
                                    receiveTextState(body, body, ActivityMyRequestBooking.class, bill_id, hoster_user_id);
                                }
                            }
                            break;

                        case PushType.INVITE_CANCELED :
                            if(req_direct.equals("1")) {
                                if (CompaterToUserId(user_id, hoster_user_id)) {
                                    receiveTextState(body, body, ActivityHostPendingRequest.class, bill_id, hoster_user_id);
                                } else {
                                    receiveTextState(body, body, ActivityHostPendingInvite.class, bill_id, hoster_user_id);
                                }
                            }
                            break;

                        case PushType.INVITE_DENIED :
                            // No req_direct check applies here: any UserId other than
                            // traveler_user_id opens ActivityHostPendingInvite, and the traveler
                            // gets ActivityHostPendingRequest.
                            if(!CompaterToUserId(user_id, traveler_user_id)) {
                                receiveTextState(body, body, ActivityHostPendingInvite.class, bill_id, hoster_user_id);
                            }
                            else {
                                receiveTextState(body, body, ActivityHostPendingRequest.class, bill_id, hoster_user_id);
                            }
                            break;

                        case PushType.INVITE_CANCELING :
                            if(req_direct.equals("1")) {
                                if (CompaterToUserId(user_id, hoster_user_id)) {
                                    receiveTextState(body, body, ActivityMyInvitationBooking.class, bill_id, traveler_user_id);
                                } else {
                                    receiveTextState(body, body, ActivityRequestBooking.class, bill_id, traveler_user_id);
                                }
                            }
                            break;

                        // A missing p key yields an empty string, which fails to parse and ends in
                        // the outer catch.
                        case PushType.PIECE : receivePiece(new JSONObject(data.optString(PIECE)), authority);
                        break;
                        case PushType.LOCALIZED_TEXT : receiveLocalizedText(new JSONObject(data.optString(MESSAGE)));
                        break;
                        case PushType.SIMPLE_TEXT : receiveText(data);
                        break;
                        // INVITE is shown through showNotificationTextrequest and REQUEST through
                        // showNotificationTextinvite, both using body as the text and as the extra
                        // argument.
                        case PushType.INVITE: receiveTextrequest(body, body);
                        break;
                        case PushType.REQUEST: receiveTextrinvite(body, body);
                        break;
                        case PushType.MOMENT : receiveMoment(data);
                        break;

                        case PushType.INVITE_ACCEPTED :
                            if(!CompaterToUserId(user_id, traveler_user_id)) {
                                receiveTextState(body, body, ActivityMyInvitationBooking.class, bill_id, traveler_user_id);
                            }
                            else {
                                receiveTextState(body, body, ActivityRequestBooking.class, bill_id, traveler_user_id);
                            }
                            break;

                        case PushType.INVITE_FINISHED :
                        // Finished and complete share one handler that notifies only for
                        // req_direct "1": the host gets ActivityRequestBooking and everyone else
                        // gets ActivityMyInvitationBooking.
                        case PushType.INVITE_COMPLETE :
                            if(req_direct.equals("1")) {
                                if (CompaterToUserId(user_id, hoster_user_id)) {
                                    receiveTextState(body, body, ActivityRequestBooking.class, bill_id, traveler_user_id);
                                } else {
                                    receiveTextState(body, body, ActivityMyInvitationBooking.class, bill_id, traveler_user_id);
                                }
                            }
                            break;

                        // The first block runs only when req_direct is neither "1" nor "2"; those
                        // values are handled by their own blocks.
                        case PushType.HOST_ACCEPTED :
                            if(!req_direct.equals("1") && !req_direct.equals("2")) {
                                if(!CompaterToUserId(user_id, traveler_user_id)) {
                                    receiveTextState(body, body, ActivityMyRequestBooking.class, bill_id, hoster_user_id);
                                }
                                else {
                                    if (CompaterToUserId(user_id, hoster_user_id)) {
                                        receiveTextState(body, body, ActivityInvitationBooking.class, bill_id, traveler_user_id);
                                    }
                                }
                            }
                            if(req_direct.equals("1")) {
                                if (CompaterToUserId(user_id, traveler_user_id)) {
                                    receiveTextState(body, body, ActivityMyRequestBooking.class, bill_id, hoster_user_id);
                                } else {
                                    receiveTextState(body, body, ActivityInvitationBooking.class, bill_id, traveler_user_id);
                                }
                            }
                            // For req_direct "2" the traveler gets ActivityInvitationBooking and
                            // anyone else gets ActivityMyRequestBooking, the reverse of the "1"
                            // block above.
                            if(req_direct.equals("2")) {
                                if (!CompaterToUserId(user_id, traveler_user_id)) {
                                    receiveTextState(body, body, ActivityMyRequestBooking.class, bill_id, hoster_user_id);
                                } else {
                                    receiveTextState(body, body, ActivityInvitationBooking.class, bill_id, traveler_user_id);
                                }
                            }
                            break;

                        case PushType.HOST_FINISHED :
                        case PushType.HOST_COMPLETE :
                            // The state notification depends on req_direct being "2", but the
                            // moment notification below is attempted for every finished or
                            // complete host push.
                            if(req_direct.equals("2")) {
                                if (!CompaterToUserId(user_id, traveler_user_id)) {
                                    receiveTextState(body, body, ActivityMyRequestBooking.class, bill_id, hoster_user_id);
                                } else {
                                    receiveTextState(body, body, ActivityInvitationBooking.class, bill_id, traveler_user_id);
                                }
                            }
                            receiveMoment(data);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * textJson becomes the notification text and boby is passed alongside it. Every caller passes
     * body for both, so an empty body shows nothing.
     */
    private void receiveTextState(String textJson , String boby,Class<?> activityClass,String bill_id,String billop_user_id) {
        if (!TextUtils.isEmpty(textJson)) {
            ManagerNotification.showNotificationState(new TextNotification(textJson),boby,activityClass,bill_id,billop_user_id);
        }
    }

    /**
     * Moments are skipped only when profile details exist and report no positive moment count, as
     * getNotifyMomentsState decides.
     */
    private void receiveMoment(JSONObject data) {
        boolean state = getNotifyMomentsState();
        if (state)
            ManagerNotification.showNotificationMoment(data);
    }

    /**
     * Picks the text for the user's language. It falls back to the default text when the language
     * is unknown, the lookup throws, or the localized text is empty.
     */
    private void receiveLocalizedText(JSONObject data) {
        String language;
        try { language = getLanguage(); }
        catch(Exception e){
            language = null;
            AppLogger.logUntaggedError(e);
        }
        String text;
        EntriesText texts = new EntriesText(data);
        text = language != null ? texts.getLocalized(language) : null;
        text = TextUtils.isEmpty(text) ? texts.getDefault() : text;
        ManagerNotification.showNotificationText(new TextNotification(text));
    }

    /**
     * An empty m skips both the reqwork action and the notification. A missing reqwork still calls
     * handleAction with 0. A failure there, such as when there is no current account, is logged
     * and the text is still shown with its dlink.
     */
    private void receiveText(JSONObject data) {
        String text = data.optString(MESSAGE);
        if (!TextUtils.isEmpty(text)) {
            int reqwork = 0;
            try {
                reqwork = data.optInt(REQWORK, 0);
                ProfileContext profile = SessionManager.getCurrentAccount();
                profile.getMediaStore().handleAction(reqwork);
            }catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
            TextNotification textNotification = new TextNotification(text).setDlink(data.optString(DLINK));
            ManagerNotification.showNotificationText(textNotification);
        }
    }

    /**
     * Only entries with a positive count are applied, and only when a current account exists. The
     * single entry is wrapped in a loaded MessageQuery for the chat notifier. A JSONException from
     * fromJson propagates to receive's catch.
     */
    private void receivePiece(JSONObject piece, String authority) throws JSONException {
        ChatEntry message = ChatEntry.fromJson(piece, authority);
        if (message.getCount() > 0) {
            ProfileContext profile = SessionManager.getCurrentAccount();
            if (profile != null) {
                try {
                    List<IChatEntry> messages = new ArrayList<IChatEntry>(1);
                    messages.add(message);
                    profile.getIoHelper().getChatNotifier().applyUpdates(new MessageQuery().setMessages(messages).setLoaded(true));
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
            }
        }
    }

    private void receiveTextrequest(String textJson , String body) {
        if (!TextUtils.isEmpty(textJson)) {
            ManagerNotification.showNotificationTextrequest(new TextNotification(textJson),body);
        }
    }

    private void receiveTextrinvite(String textJson , String boby) {
        if (!TextUtils.isEmpty(textJson)) {
            ManagerNotification.showNotificationTextinvite(new TextNotification(textJson),boby);
        }
    }


    /**
     * Missing profile details count as allowing moment notifications.
     */
    private boolean getNotifyMomentsState() {
        ProfileContainer container = SessionManager.getApi();
        ProfileDetails details = container.getDetails();
        return details == null || details.getMomentCount() > 0;
    }

    /**
     * A null container passes null to AppLanguageHelper instead of failing here.
     */
    private String getLanguage() {
        ProfileContainer container = SessionManager.getApi();
        return AppLanguageHelper.getUserLanguage(container == null ? null : container.getProfile());
    }

    /**
     * The match is an exact, case-sensitive string comparison. An empty UserId matches an empty
     * id, so a payload missing both treats the user as that party.
     */
    public boolean CompaterToUserId(String user_id,String travel_user_id){

        if(user_id.equals(travel_user_id)){
            return true;
        }else{
            return false;
        }
    }
    /**
     * GcmIntentService implements these and sends its broadcast when given true.
     */
    interface TPMessage{
        void setInviteMessageCount(Boolean message);
        void setRequestMessageCount(Boolean message);
    }
    public  void setTPMesageListener(TPMessage tpMessage){
        this.mesageListener = tpMessage;
    }
}
