/*
 * Attaches a phone number to the member profile by driving one PhoneVerifier session. Start and
 * SMS-code calls store the request fields on the verifier, mark it completed(true), and post a
 * PhoneVerifyRequest through SessionManager.fetchWithAccount. The asynchronous reply clears that
 * flag, records the result on the verifier and broadcasts "attachPhone.sessionChanged"; abort and
 * SMS resend broadcast too. As the verifier's listener, onResult(true) registers an SMS receiver
 * when SMS permission is granted. A received "P-dddd" code is sent back to the server only while
 * the last response code is 3 or 4.
 */
package com.zenvitor.android.help_classes.attach_phone;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.ReceiverSMS;
import com.zenvitor.android.rest.request.PhoneVerifyRequest;
import com.zenvitor.android.rest.response.AttachPhoneResponse;
import com.zenvitor.android.servers.central.CentralListener;
import com.zenvitor.chat.data.ChatTime;
import com.telesign.mobile.verification.VerificationClient;
import com.telesign.mobile.verification.Verification;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneAttachSession extends ProfileHolder implements PhoneVerifier.ResultListener {

    /**
     * Created lazily by getSession and kept until stop() drops it.
     */
    private PhoneVerifier session;
    private VerificationClient telesignClient;
    private Verification telesignSession;
    private LocalBroadcastManager broadcastManager;
    /**
     * Non-null exactly while registered; only onResult creates and clears it.
     */
    private SmsCodeReceiver smsReceiver;

    /**
     * The verifier is built from the current formatted date-time and gets this object as its
     * listener, so every caller shares one instance until stop().
     */
    public AttachSession getSession() {
        if (session == null)
            session = new PhoneVerifier(ChatTime.formatDateTime(Calendar.getInstance().getTime())).setListener(this);
        return session;
    }

    /**
     * Unregisters the SMS receiver first, then detaches the listener so the old verifier can no
     * longer call back. Replies still in flight are checked against the marker of whichever
     * verifier getSession returns next.
     */
    public void stop() {
        onResult(false);
        clearVerifier();
        if (session != null) {
            session.setListener(null);
            session = null;
        }
    }

    public PhoneAttachSession(ProfileContext memberProfile) {
        super(memberProfile);
        // Uses the application context, so the manager does not depend on any activity.
        broadcastManager = LocalBroadcastManager.getInstance(ProgramHelper.getAppContext());
    }

    private void notifySessionChanged() {
        broadcastManager.sendBroadcast(new Intent("attachPhone.sessionChanged"));
    }

    /**
     * The client is closed only if isActive() reports true. Any exception is logged, and both references
     * are always dropped.
     */
    private void clearVerifier() {
        //close previous session
        try {
            if (telesignClient != null && telesignClient.isActive())
                telesignClient.cancel();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        telesignClient = null;
        telesignSession = null;
    }

    /**
     * Initial request: only errorsPolicy is passed, sent as desiredError; digit count, verify code
     * and token stay null.
     */
    public void startSession(int errorsPolicy, String countryRegCode3, String countryRegCode2, int phoneCode, String phoneNumber) throws Exception {
        if (((PhoneVerifier)getSession()).isBusy())
            throw new RuntimeException("Session is in progress right now");
        clearVerifier();
        startSessionInternal(countryRegCode3, countryRegCode2, phoneCode, phoneNumber, null, Integer.valueOf(errorsPolicy), null, null);
    }

    /**
     * Refuses while a request is in flight. Otherwise it keeps the previous number's last digits
     * and records a local code 3 response with an empty message. Code 3 is one of the two codes
     * under which handleSmsCode accepts an SMS code.
     */
    public void abortSession() throws Exception {
        PhoneVerifier session = ((PhoneVerifier)getSession());
        if (session.isBusy())
            throw  new RuntimeException("Session is in progress right now");

        //remember last phone number
        PhoneVerifier.PhoneRecord phoneRecord = session.getRequest();
        // Null when there was no request or its record is empty, so the synthetic response then
        // carries no phone.
        String phoneNumber = phoneRecord == null || phoneRecord.isEmpty() ? null : phoneRecord.getLastDigits();

        session.applyMemberData();
        session.addResponse(PhoneVerifyResponse.create(3, "", phoneNumber));
        notifySessionChanged();
    }

    /**
     * Follow-up step: sends the digit count as the request step and digitCode as the verify code,
     * with no errors policy.
     */
    public synchronized void startWithPhone(String countryRegCode3, String countryRegCode2, int phoneCode, String phoneNumber, Integer digitCount, String digitCode) throws Exception {
        startSessionInternal(countryRegCode3, countryRegCode2, phoneCode, phoneNumber, digitCount, null, digitCode, null);
    }

    /**
     * Stores every field on the verifier so sendRequest, and later handleSmsCode, can rebuild the
     * request from it alone.
     */
    private synchronized void startSessionInternal(String countryRegCode3, String countryRegCode2, int phoneCode, String phoneNumber, Integer digitCount, Integer errorsPolicy, String digitCode, String serialNumber) throws Exception {
        PhoneVerifier session = ((PhoneVerifier)getSession());
        if (session.isBusy())
            throw  new RuntimeException("Session is in progress right now");

        //prepare new session
        session.setCountry(countryRegCode2);
        session.setPhoneCode(phoneCode);
        session.setPhoneNumber(phoneNumber);
        session.setCountryAlt(countryRegCode3);
        // digitCode is kept as the normalized phone and comes back out as the verify code;
        // serialNumber, null from both callers, becomes the verify token.
        session.setNormalizedPhone(digitCode);
        session.setRawPhone(serialNumber);
        session.setPersistFlag(digitCount);
        // Set before sending. If sending throws, it is reset below so the verifier is not left
        // marked while nothing is pending, and the exception is rethrown.
        session.setCompleted(true);

        try {
            sendRequest(session, errorsPolicy);
        } catch (Exception e) {
            session.setCompleted(false);
            throw e;
        }
    }

    private void sendRequest(PhoneVerifier session, Integer errorsPolicy) throws Exception {
        // Maps the stored fields back to request parameters, using the formatted phone rather than
        // the raw input; errorsPolicy is not stored, so a resend carries only what is passed here.
        sendVerificationRequest(session.getMarker(), session.getCountryAlt(), session.getPhoneCode(), session.getFormattedPhone(), session.getPersistFlag(), errorsPolicy, session.getNormalizedPhone(), session.getRawPhone());
    }

    private void sendVerificationRequest(final String marker, String countryRegCode3, int phoneCode, String phoneNumber, Integer digitCount, Integer errorsPolicy, String digitCode, String serialNumber) throws Exception {
        // Cancels any active client before every send, not only on a fresh start.
        clearVerifier();

        PhoneVerifyRequest phoneVerifyRequest = new PhoneVerifyRequest(getProfile2().getLanguageTools());
        phoneVerifyRequest.setLocTime(ChatTime.formatIso(Calendar.getInstance().getTime()));
        phoneVerifyRequest.setCountryCode(phoneCode);
        // The three-letter region code is what goes into setCode2.
        phoneVerifyRequest.setCode2(countryRegCode3);
        phoneVerifyRequest.setPhone(phoneNumber);
        phoneVerifyRequest.setMarker(marker);
        phoneVerifyRequest.setLng(getProfile2().getDispatcher().getLanguage());
        // Optional parameters are set only when non-null, so a first request and a code submission
        // differ only in these fields.
        if (digitCode != null)
            phoneVerifyRequest.setVerifyCode(digitCode);
        if (serialNumber != null)
            phoneVerifyRequest.setVerifyToken(serialNumber);
        if (digitCount != null)
            phoneVerifyRequest.setStep(digitCount);
        if (errorsPolicy != null)
            phoneVerifyRequest.setDesiredError(errorsPolicy);

        SessionManager.fetchWithAccount(getProfile2(), phoneVerifyRequest, new CentralListener() {
            @Override
            public void onHostsLoaded(AttachPhoneResponse response) {
                super.onHostsLoaded(response);
                final PhoneVerifier session = (PhoneVerifier) PhoneAttachSession.this.getSession();
                // A reply whose marker differs from the current verifier belongs to a session
                // replaced since the request was sent and is dropped without a broadcast.
                if (!session.matchesMarker(marker))
                    return; //make sure this is the session that starts this task

                // Cleared before recording the result so the next start or SMS code is not
                // rejected as in progress.
                session.setCompleted(false);
                if (response != null && response.isSuccessful()) {
                    PhoneVerifyResponse result = response.getAttachError();
                    // A successful reply equal to EMPTY is recorded as EmptyAnswer instead of
                    // being added as a response.
                    if (result.equals(PhoneVerifyResponse.EMPTY))
                        session.setResult(PhoneUtils.ResultStatus.EmptyAnswer, null);
                    else
                        session.addResponse(result);
                }
                else
                    session.setResult(PhoneUtils.ResultStatus.ResponseError, null);

                // Reached for every reply that passes the marker check, whatever its outcome.
                PhoneAttachSession.this.notifySessionChanged();
            }
        });
    }

    /**
     * Called from the SMS receiver. It does nothing while a request is pending, when the state's
     * error kind is not Default, or when no response exists yet.
     */
    private void handleSmsCode(String code) {
        PhoneVerifier session = ((PhoneVerifier)getSession());
        if (session.isBusy())
            return;

        PhoneVerifier.VerificationState state = session.getState();
        if (state.getErrorKind() != PhoneUtils.ErrorKind.Default)
            return;

        PhoneVerifyResponse response = state.getResponse();
        if (response == null)
            return;

        switch (response.getCode())
        {
            case 3:
            case 4:
                // The code is stored on the verifier first, because sendRequest reads everything
                // from the verifier's fields.
                session.setPendingPhone(code);

                try {
                    session.setCompleted(true);
                    sendRequest(session, null);
                    notifySessionChanged();
                } catch (Exception e) {
                    // Logged rather than rethrown because the caller is a broadcast receiver; the
                    // flag is reset so later codes or restarts are not blocked.
                    session.setCompleted(false);
                    AppLogger.logException(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(boolean complete) {
        if (complete) {
            if (smsReceiver == null && ProgramHelper.getProgramController().getPermissions().isGranted(EPermission.SMS)) {
                smsReceiver = new SmsCodeReceiver();
                smsReceiver.register();
            }
        }
        else {
            if (smsReceiver != null) {
                smsReceiver.unregister();
                smsReceiver = null;
            }
        }
    }

    private class SmsCodeReceiver extends ReceiverSMS {
        /**
         * Matches "P-" followed by four digits in any case. For example, "Code p-4821 expires"
         * yields "4821", and "P-12345" yields "1234" because nothing bounds the match.
         */
        private final Pattern rTestCode = Pattern.compile("P-(\\d{4})", Pattern.CASE_INSENSITIVE);

        private void register() {
            register(ProgramHelper.getAppContext());
        }

        private void unregister() {
            unregister(ProgramHelper.getAppContext());
        }

        public String extractCode(String text) {
            Matcher m = rTestCode.matcher(text);
            if (m.find()) {
                try {
                    return m.group(1);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
            return null;
        }

        @Override
        public void onSmsReceived(SmsMessage[] messages) {
            String code = null;
            // Null messages are skipped; the first message that yields a code wins, and if none
            // does nothing is submitted.
            for(SmsMessage message : messages) {
                if (message != null) {
                    code = extractCode(message.getMessageBody());
                    if (code != null)
                        break;
                }
            }

            if (code != null)
                handleSmsCode(code);
        }
    }
}
