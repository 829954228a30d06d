/*
 * Tracks one phone-attachment verification session: it holds the phone input fields, collects
 * server responses and derives a VerificationState and a one-shot VerificationResult from the code
 * of the latest response. Each addResponse call reruns updateState. updateState picks the next
 * state from the new code and the previous state's response type, and calls the listener. It then
 * either clears the saved PhoneRecord in user settings or, when persistFlag is 1, saves a fresh
 * one. AttemptStore keeps up to three distinct codes passed to isValidCode, plus a timestamp, as
 * JSON in user settings. PhoneRecord is read back lazily by getRequest and copied into the fields
 * by applyMemberData.
 */
package com.zenvitor.android.help_classes.attach_phone;

import android.text.TextUtils;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.attach_phone.PhoneUtils.ErrorKind;
import com.zenvitor.android.help_classes.attach_phone.PhoneUtils.ResponseType;
import com.zenvitor.android.help_classes.attach_phone.PhoneUtils.ResultStatus;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifier implements AttachSession {

    /**
     * Called from every branch of updateState's code switch. The argument is true only for codes 3
     * and 4, and for code 32 while the state is SmsCode.
     */
    static public interface ResultListener
    {
        void onResult(boolean updateProfile);
    }

    /**
     * Null until loadAttemptStore first runs, then cached for the life of this object.
     */
    private AttemptStore store;
    /**
     * Set by the constructor and overwritten by applyMemberData. It is stored as "mrkr" in a saved
     * PhoneRecord.
     */
    private String marker;
    private String rawPhone;
    /**
     * Cache for getFormattedPhone. setPhoneCode and setPhoneNumber reset it to null so it is
     * rebuilt.
     */
    private String formattedPhone;
    /**
     * rawPhone and normalizedPhone exclude each other: setting either one to non-null nulls the
     * other.
     */
    private String normalizedPhone;
    private String pendingPhone;
    private Integer phoneCode;
    private String phoneNumber;
    private String country;
    private String countryAlt;

    /**
     * Returned by getErrorText. It is filled from the saved record's "last_d", or from the
     * response's getPhone on codes 3 and 4, and saved back as "last_d".
     */
    private String lastDetail;
    /**
     * Only non-null responses are added. updateState reads only the newest one.
     */
    private final List<PhoneVerifyResponse> responses;
    /**
     * Set by the constructor's updateState call to an Input state with no response, so it is
     * non-null when updateState later reads its response type.
     */
    private VerificationState state;
    /**
     * One-shot value: getStage returns it and nulls it, and most updateState branches clear it.
     */
    private VerificationResult result;
    private boolean completed;
    private ResultListener listener;
    /**
     * Epoch milliseconds from System.currentTimeMillis, set on codes 3 and 4. It is 0 before
     * either arrives.
     */
    private long codeSentTime;
    /**
     * Set true by code 3 and false by code 4. No other code touches it.
     */
    private boolean codeSent;
    private long lastAttemptTime;

    /**
     * Only the value 1 makes updateState save a PhoneRecord. Null or any other value skips saving.
     */
    private Integer persistFlag;
    private PhoneRecord phoneRecord;

    /**
     * The list must exist before updateState runs, because updateState reads it. The empty list
     * yields the initial Input state.
     */
    PhoneVerifier(String marker)
    {
        this.marker = marker;
        responses = new ArrayList<PhoneVerifyResponse>();
        updateState();
    }

    public PhoneVerifier setListener(ResultListener listener)
    {
        this.listener = listener;
        return this;
    }

    /**
     * fromJson turns a JSONException into an empty store, so a corrupt setting starts the count at
     * zero.
     */
    private AttemptStore loadAttemptStore()
    {
        if (store == null)
        {
            store = AttemptStore.fromJson(AppConfig.instance.getUserSettings().getVerifyPhoneLock());
        }
        return store;
    }

    @Override
    public boolean isValidCode(String code) {
        AttemptStore attempts = loadAttemptStore();
        if (attempts.canAttempt())
        {
            // addNumber returns false for a duplicate, so the settings write happens only when the
            // set grew.
            if (attempts.addNumber(code))
            {
                try
                {
                    // A failed serialize or write is only logged. The in-memory store keeps the
                    // new code either way.
                    AppConfig.instance.getUserSettings().setVerifyPhoneLock(attempts.serialize());
                }
                catch (Exception ex)
                {
                    AppLogger.logUntaggedError(ex);
                }
            }
            return true;
        }
        if (attempts.containsNumber(code))
            return true;
        // remove wrong attempts if possible
        if (attempts.isBlocked())
        {
            attempts.reset();
            // The saved setting is blanked along with the in-memory store, so a later reload
            // starts clean too.
            AppConfig.instance.getUserSettings().setVerifyPhoneLock("");
            return true;
        }
        return false;
    }

    @Override
    public String getErrorText() {
        return lastDetail;
    }

    void applyMemberData()
    {
        // Throws IllegalStateException when getRequest returned null after a parse failure, or a
        // record with no keys. The fields are copied directly, so the formattedPhone cache is left
        // as it was.
        final PhoneRecord member = getRequest();
        if (member == null || member.isEmpty())
            throw new IllegalStateException("Member is empty");
        marker = member.getMarker();
        phoneNumber = member.getPhoneNumber();
        phoneCode = member.getPhoneCode();
        country = member.getCountry();
        countryAlt = member.getSecondaryCountry();
        lastDetail = member.getLastDigits();
    }

    @Override
    public PhoneRecord getRequest()
    {
        // On a failed parse the error is logged and null is returned. The cache stays null, so the
        // next call parses again.
        if (phoneRecord == null)
        {
            try
            {
                phoneRecord = new PhoneRecord(AppConfig.instance.getUserSettings().getVerifyPhoneNumber());
            }
            catch (Exception e)
            {
                AppLogger.logUntaggedError(e);
            }
        }
        return phoneRecord;
    }

    @Override
    public void reset() {
        phoneRecord = null;
        AppConfig.instance.getUserSettings().setVerifyPhoneNumber("");
    }

    public String getMarker() {
        return marker;
    }

    Integer getPhoneCode() {
        return phoneCode;
    }

    void setCountryAlt(String countryAlt) {
        this.countryAlt = countryAlt;
    }

    String getCountryAlt() {
        return countryAlt;
    }

    void setCountry(String country) {
        this.country = country;
    }

    String getRawPhone() {
        return rawPhone;
    }

    void setRawPhone(String rawPhone) {
        // Passing null leaves normalizedPhone as it was.
        this.rawPhone = rawPhone;
        if (this.rawPhone != null)
            normalizedPhone = null;
    }

    String getNormalizedPhone() {
        return normalizedPhone;
    }

    void setNormalizedPhone(String normalizedPhone) {
        this.normalizedPhone = normalizedPhone;
        if (this.normalizedPhone != null)
            rawPhone = null;
    }

    void setPendingPhone(String pendingPhone)
    {
        this.pendingPhone = pendingPhone;
        setNormalizedPhone(pendingPhone);
    }

    void setPhoneCode(Integer phoneCode) {
        this.phoneCode = phoneCode;
        this.formattedPhone = null;
    }

    void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.formattedPhone = null;
    }

    String getFormattedPhone() {
        // Code and number are joined with no separator: 44 and "7700900123" give "447700900123".
        // If either is null, "" is cached and kept until a setter resets the cache.
        if (formattedPhone == null) {
            if (phoneCode != null && phoneNumber != null) {
                try {
                    formattedPhone = String.format(Locale.US, "%d%s", phoneCode, phoneNumber);
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
            }
            if (formattedPhone == null)
                formattedPhone = "";
        }
        return formattedPhone;
    }

    boolean matchesMarker(String marker) {
        // Null or empty on either side gives false, so two empty markers never match.
        if (TextUtils.isEmpty(this.marker) || TextUtils.isEmpty(marker))
            return false;
        return this.marker.equals(marker);
    }

    public Integer getPersistFlag() {
        return persistFlag;
    }

    public void setPersistFlag(Integer persistFlag) {
        this.persistFlag = persistFlag;
    }

    @Override
    public boolean isBusy() {
        return completed;
    }

    void setCompleted(boolean visible) {
        this.completed = visible;
    }

    @Override
    public long getTimeout() {
        return codeSentTime;
    }

    @Override
    public long getStartTime() {
        return lastAttemptTime;
    }

    @Override
    public boolean isVerified() {
        return codeSent;
    }

    @Override
    public String getPhoneNumber() {
        String phone = null;
        if (pendingPhone != null && normalizedPhone != null && pendingPhone.equals(normalizedPhone))
        {
            phone = pendingPhone;
            pendingPhone = null;
        }
        else
            pendingPhone = null;
        return phone;
    }

    void setResult(ResultStatus result, PhoneVerifyResponse response) {
        this.result = new VerificationResult(result, response);
    }

    @Override
    public VerificationResult getStage() {
        VerificationResult stage = result;
        clearResult();
        return stage;
    }

    private void clearResult()
    {
        result = null;
    }

    void addResponse(PhoneVerifyResponse response) {
        // A null response is dropped and the state is not recomputed.
        if (response != null)
        {
            responses.add(response);
            updateState();
        }
    }

    /**
     * Unexpected states have type Result. Their getSuccess is false and their texts are the
     * generic failure strings, and updateState resets the saved record after building one.
     */
    private VerificationState createErrorState(PhoneVerifyResponse response) {
        return new VerificationState(ErrorKind.Unexpected,
                ResponseType.Result,
                response);
    }

    @Override
    public VerificationState getState() {
        return state;
    }

    private void notifyListener(boolean success) {
        if (listener != null)
            listener.onResult(success);
    }

    private void updateState() {
        // No responses yet means the Input state with a null response. The saved record is not
        // touched on this path.
        if (responses.isEmpty()) {
            state = new VerificationState(ResponseType.Input, null);
            return;
        }
        PhoneVerifyResponse resp_last = null;
        // addResponse never stores null, so in practice this stops at the last element.
        for (int i = responses.size() - 1; i >= 0; --i) {
            resp_last = responses.get(i);
            if (resp_last != null)
                break;
        }
        if (resp_last == null)
            return;
        // The new state depends on both the code and the previous state's type. Example: code 32
        // while in SmsCode keeps SmsCode, sets a Default result and calls the listener with true.
        // The same code while in Input becomes an Unexpected error state.
        switch (resp_last.getCode()) {
            case 1:
                notifyListener(false);
                // Codes 1 and 2 keep an Input or Auto type and attach the response. From any other
                // type they become an Unexpected error.
                if (state.getResponseType() == ResponseType.Input
                        || state.getResponseType() == ResponseType.Auto)
                    state = new VerificationState(state.getResponseType(), resp_last);
                else
                    state = createErrorState(resp_last);
                clearResult();
                break;

            case 2:
                notifyListener(false);
                if (state.getResponseType() == ResponseType.Input
                        || state.getResponseType() == ResponseType.Auto)
                    state = new VerificationState(state.getResponseType(), resp_last);
                else
                    state = createErrorState(resp_last);
                clearResult();
                break;

            // Codes 3 and 4 both move to SmsCode and start the code-sent clock. Only 3 sets
            // codeSent; 4 clears it. lastDetail is overwritten with getPhone() from the response.
            case 3:
                notifyListener(true);
                lastDetail = resp_last.getPhone();
                codeSentTime = System.currentTimeMillis();
                codeSent = true;
                state = new VerificationState(ResponseType.SmsCode, resp_last);
                clearResult();
                break;

            case 4:
                notifyListener(true);
                lastDetail = resp_last.getPhone();
                codeSentTime = System.currentTimeMillis();
                codeSent = false;
                state = new VerificationState(ResponseType.SmsCode, resp_last);
                clearResult();
                break;

            // Code 0 is the only code whose state reports getSuccess true.
            case 0:
                notifyListener(false);
                state = new VerificationState(ResponseType.Result, resp_last);
                clearResult();
                break;

            case 30:
            case 31:
            case 33:
            case 34:
            case 35:
                notifyListener(false);
                // These input-rejection codes are accepted only while in Input. They also leave a
                // Default result for getStage to return once.
                if (state.getResponseType() == ResponseType.Input) {
                    state = new VerificationState(state.getResponseType(), resp_last);
                    setResult(ResultStatus.Default, resp_last);
                } else {
                    state = createErrorState(resp_last);
                    clearResult();
                }
                break;

            case 32:
                if (state.getResponseType() == ResponseType.SmsCode) {
                    notifyListener(true);
                    state = new VerificationState(state.getResponseType(), resp_last);
                    setResult(ResultStatus.Default, resp_last);

                } else {
                    notifyListener(false);
                    state = createErrorState(resp_last);
                    clearResult();
                }
                break;

            case 36:
                notifyListener(false);
                // Code 36 is accepted only while in Auto.
                if (state.getResponseType() == ResponseType.Auto) {
                    state = new VerificationState(state.getResponseType(), resp_last);
                    setResult(ResultStatus.Default, resp_last);
                } else {
                    state = createErrorState(resp_last);
                    clearResult();
                }
                break;

            // Failure codes end the flow in a Result state whose getSuccess is false, since the
            // code is not 0.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
                notifyListener(false);
                state = new VerificationState(ResponseType.Result, resp_last);
                clearResult();
                break;

            default:
                notifyListener(false);
                state = createErrorState(resp_last);
                clearResult();
        }
        // Second pass, deciding what happens to the saved record. For a non-error state the listed
        // codes clear it. The remaining codes 3, 4, 10, 11, 12, 15, 20 and 33 save it when
        // persistFlag is 1. Example: code 3 with persistFlag 1 saves a record whose "last_d" is
        // the phone the response returned.
        if (state.getErrorKind() == ErrorKind.Default) {
            switch (resp_last.getCode()) {
                case 0:
                case 1:
                case 2:
                case 13:
                case 14:
                case 30:
                case 31:
                case 32:
                case 34:
                case 35:
                case 36:
                    reset();
                    return;
            }
            if (persistFlag != null && persistFlag == 1) {
                // The new record is stamped with the current time, so its isExpired 15-minute
                // window counts from this save.
                phoneRecord  = new PhoneRecord().populate(marker, phoneCode, lastDetail, phoneNumber,
                        country, countryAlt);
                AppConfig.instance.getUserSettings().setVerifyPhoneNumber(phoneRecord.toString());
            }
        }
        else
        {
            reset();
        }
    }

    /**
     * Title text for a response. It is null for a null response, for codes 1 to 4, 32 and 36, and
     * for unknown codes.
     */
    private static String getResponseMessage(PhoneVerifyResponse response) {
        if (response == null)
            return null;
        switch (response.getCode()) {
            case 0:
                return ProgramHelper.getString(R.string.successfully_verified);
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
                return ProgramHelper.getString(R.string.sorry_verification_failed);
            case 30:
            case 31:
            case 33:
            case 34:
            case 35:
                return ProgramHelper.getString(R.string.phone_number_verification);
        }
        return null;
    }

    /**
     * Body text for a response, or null for a null response or an unlisted code such as 1 to 4.
     */
    private static String getResponseDetail(PhoneVerifyResponse response) {
        if (response == null)
            return null;
        switch (response.getCode()) {
            case 0:
                return ProgramHelper.getString(R.string.about_successfully_verified);
            case 10:
                Integer time = response.getMinutes();
                // A positive minute count is formatted into the "with mins" string; for example, 5
                // fills in 5. Zero or less uses the plain message.
                if (time > 0)
                    return String.format(ProgramHelper.getString(R.string.temporrary_error_message_with_mins), time);
                return ProgramHelper.getString(R.string.temporrary_error_message);
            case 11:
                return ProgramHelper.getString(R.string.permanent_error_message);
            case 12:
                return ProgramHelper.getString(R.string.service_unavailable_error_message);
            case 13:
                time = response.getMinutes();
                if (time > 0)
                    return String.format(ProgramHelper.getString(R.string.max_attempt_reached_error_message_with_mins), time);
                return ProgramHelper.getString(R.string.max_attempt_reached_error_message);
            case 14:
                return ProgramHelper.getString(R.string.code_expired_error_message);
            case 15:
                return ProgramHelper.getString(R.string.bad_request_error_message);
            case 20:
                String message = response.getMessage();
                // The server's own message is preferred, with a fixed fallback when it is null or
                // empty.
                if (TextUtils.isEmpty(message))
                    message = ProgramHelper.getString(R.string.something_went_wrong_verify_phone);
                return message;
            case 36:
                return ProgramHelper.getString(R.string.verify_token_error_message);
            case 30:
                return ProgramHelper.getString(R.string.you_entered_an_invalid_phone_number);
            case 31:
                return ProgramHelper.getString(R.string.wrong_country_code);
            case 32:
                return ProgramHelper.getString(R.string.you_entered_an_invalid_sms_code);
            case 33:
                return ProgramHelper.getString(R.string.this_phone_is_already_used);
            case 34:
                return ProgramHelper.getString(R.string.phone_cooldown_error);
            case 35:
                return ProgramHelper.getString(R.string.phone_not_trusted_error);
        }
        return null;
    }

    /**
     * Immutable snapshot of the session step, except for the handled flag, which markHandled sets
     * once and nothing here clears.
     */
    public class VerificationState {
        private final ResponseType responseType;
        private final PhoneVerifyResponse response;
        private boolean handled;
        private final ErrorKind errorKind;

        public VerificationState(ResponseType responseType,
                                 PhoneVerifyResponse response) {
            this(ErrorKind.Default, responseType, response);
        }

        VerificationState(ErrorKind errorKind, ResponseType responseType,
                                 PhoneVerifyResponse response) {
            this.errorKind = errorKind;
            this.responseType = responseType;
            this.response = response;
        }

        public ErrorKind getErrorKind() {
            return errorKind;
        }

        public PhoneVerifyResponse getResponse() {
            return response;
        }

        public ResponseType getResponseType() {
            return responseType;
        }

        /**
         * Tri-state result: false for Unexpected, and with a response, true only for code 0. It is
         * null for the initial Input state, which has no response.
         */
        public Boolean getSuccess() {
            if (errorKind == ErrorKind.Unexpected)
                return false;
            if (response != null)
                return response.getCode() == 0;
            return null;
        }

        public String getErrorMessage()
        {
            if (errorKind == ErrorKind.Unexpected)
                return ProgramHelper.getString(R.string.sorry_verification_failed);
            return getResponseMessage(response);
        }

        public String getErrorDetail()
        {
            if (errorKind == ErrorKind.Unexpected)
                return ProgramHelper.getString(R.string.unexpected_response_from_server);
            return getResponseDetail(response);
        }

        public boolean isHandled() {
            return handled;
        }

        public void markHandled() {
            handled = true;
        }
    }

    /**
     * Result built by setResult. Both getters return connection or server texts for ResponseError
     * and EmptyAnswer, and otherwise fall back to texts chosen by the response code.
     */
    public class VerificationResult {
        private final ResultStatus status;
        private final PhoneVerifyResponse response;

        public VerificationResult(ResultStatus status, PhoneVerifyResponse response) {
            this.status = status;
            this.response = response;
        }

        public PhoneVerifyResponse getResponse() {
            return response;
        }

        public String getErrorMessage() {
            // For these two statuses getErrorTitle supplies the whole text, so no message is
            // returned.
            switch (status) {
                case EmptyAnswer:
                case ResponseError:
                    return null;
            }
            return getResponseMessage(response);
        }

        public String getErrorTitle() {
            switch (status) {
                case ResponseError:
                    return ProgramHelper.getString(R.string.check_internet_connection);
                case EmptyAnswer:
                    return ProgramHelper.getString(R.string.temporary_problem_with_server_please_try_again);
            }
            return getResponseDetail(response);
        }
    }

    /**
     * JSON form: a "nums" array of distinct codes and an optional ISO "date" set when the third
     * code is stored.
     */
    private static final class AttemptStore extends JsonEntry
    {
        private Set<String> numbers = new HashSet<String>();
        private Date blockDate;

        /**
         * A missing or empty "nums" array gives an empty set. The date is read with
         * DateHelper.parseIso.
         */
        private AttemptStore(String json) throws JSONException {
            super(json);
            JSONArray values = getArray("nums");
            if (values != null && values.length() > 0)
            {
                for (int i = 0; i < values.length(); ++i)
                {
                    numbers.add(values.getString(i));
                }
            }
            blockDate = DateHelper.parseIso(getString("date"));
        }

        private AttemptStore() {}

        private String serialize() throws JSONException
        {
            JSONObject json = new JSONObject();
            JSONArray values = new JSONArray();
            for(String num : numbers)
            {
                values.put(num);
            }
            json.put("nums", values);
            // A null date is left out of the JSON rather than written as null.
            if (blockDate != null)
                json.put("date", DateHelper.formatIso(blockDate));
            return json.toString();
        }

        private static AttemptStore fromJson(String json)
        {
            try
            {
                return new AttemptStore(json);
            }
            catch (JSONException e)
            {
                return new AttemptStore();
            }
        }

        private boolean canAttempt()
        {
            // At most three distinct codes may be recorded before further new codes are refused.
            return numbers.size() < 3;
        }

        private boolean addNumber(String number)
        {
            // HashSet.add returns false for a code already present, and the size stays the same.
            boolean status = numbers.add(number);
            // Reaching three codes stamps the current time, which starts the 15-minute window that
            // isBlocked checks.
            if (numbers.size() >= 3)
            {
                blockDate = Calendar.getInstance().getTime();
            }
            return status;
        }

        // true when no block date is set, it lies in the future or it is older than 15 minutes
        private boolean isBlocked()
        {
            if (blockDate == null)
                return true;
            Calendar now = Calendar.getInstance();
            Calendar block = Calendar.getInstance();
            block.setTime(blockDate);
            if (block.after(now))
                return true;
            // Moving now back 15 minutes and comparing is the same as asking whether the date is
            // more than 15 minutes old. Example: date 10:00, now 10:16 gives true; now 10:10 gives
            // false.
            now.add(Calendar.MINUTE, -15);
            if (now.after(block))
                return true;
            return false;
        }

        private void reset()
        {
            blockDate = null;
            // Replaces the set rather than clearing it, together with dropping the date.
            numbers = new HashSet<String>();
        }

        public boolean containsNumber(String code) {
            return numbers.contains(code);
        }
    }

    /**
     * Saved phone entry stored as JSON under the keys "mrkr", "ph_code", "ph_num", "cntr",
     * "cntr2", "last_d" and "date".
     */
    public static class PhoneRecord extends JsonEntry
    {
        PhoneRecord() {}

        private PhoneRecord(String json) throws JSONException {
            super(json);
        }

        public String getMarker() {
            return getString("mrkr");
        }

        public Integer getPhoneCode() {
            return getInteger("ph_code");
        }

        public String getPhoneNumber() {
            return getString("ph_num");
        }

        public String getCountry() {
            return getString("cntr");
        }

        public String getSecondaryCountry() {
            return getString("cntr2");
        }

        String getLastDigits()
        {
            return getString("last_d");
        }

        public PhoneRecord populate(String marker, Integer phoneCode, String lastDigits, String phoneNumber,
                                    String country, String countryAlt)
        {
            // The date is always written. Each other field is written only when non-null, so a
            // null argument leaves its key out.
            put("date", DateHelper.formatIso(Calendar.getInstance().getTime()));
            if (marker != null)
                put("mrkr", marker);
            if (phoneCode != null)
                put("ph_code", phoneCode);
            if (phoneNumber != null)
                put("ph_num", phoneNumber);
            if (country != null)
                put("cntr", country);
            if (countryAlt != null)
                put("cntr2", countryAlt);
            if (lastDigits != null)
                put("last_d", lastDigits);
            return this;
        }

        public boolean isExpired()
        {
            // Uses the same 15-minute window as AttemptStore.isBlocked. A record is expired when
            // the date is missing or unparseable, lies in the future, or is more than 15 minutes
            // old.
            Date blockDate = DateHelper.parseIso(optString("date", ""));
            if (blockDate == null)
                return true;
            Calendar now = Calendar.getInstance();
            Calendar blockDateCal = Calendar.getInstance();
            blockDateCal.setTime(blockDate);
            if (blockDateCal.after(now))
                return true;
            now.add(Calendar.MINUTE, -15);
            if (now.after(blockDateCal))
                return true;
            return false;
        }

        public boolean isEmpty()
        {
            // True when the JSON holds no keys at all. applyMemberData refuses such a record.
            return size() == 0;
        }
    }
}
