/*
 * Sends one report in the background and shows any server message as a toast. A report of type 0
 * goes to the chat client's report call. Any other type is treated as a message report and sent as
 * a request to the moments feed. The report data lives in `JsonEntry` subclasses whose getters
 * read lazily from the JSON and whose setters write both a cached field and the JSON.
 */
package com.zenvitor.android.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.report.ReportRequestBuilder;

import org.json.JSONException;

public class ReportTask extends AsyncTask<Void, Void, String> {

    private final ReportEntry report;
    private final ProfileContext profile;

    public ReportTask(ProfileContext profile, ReportEntry report) {
        this.profile = profile;
        this.report = report;
    }

    @Override
    protected String doInBackground(Void... params) {
        return sendReport(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String sendReport(Void... params) {
        // Stays empty when sending throws, so no toast is shown after a failure.
        String result = "";
        try {
            String serverError;
            // `details` takes the reason source, and `comment` takes the opponent id. A
            // `MessageReport` whose type is 0 also takes this path.
            if (report.getType() == 0) {
                serverError = profile.getChatClient().describeReport(
                        new ReportRequestBuilder(profile)
                                .setReason(report.getReason())
                                .setDetails(report.getReasonSource())
                                .setSource(report.getSource())
                                .setComment(report.getOpponentId())
                                .setMyGender(report.getCurrentGender())
                                .setOpponentGender(report.getOpponentGender())
                );
            } else {
                MessageReport messageReport = (MessageReport)report;
                // Report type 1 sends act 0, type 2 sends act 1, and any other non-zero type sends
                // act -1.
                int act = 1;
                if (messageReport.getType() == 1)
                    act = 0;
                else if (messageReport.getType() != 2)
                    act = -1;

                profile.getMomentsModule().getFeed().sendSimpleRequest(
                        messageReport.getEntryId(), act,
                        report.getReason(),
                        report.getCurrentGender(),
                        report.getOpponentGender(),
                        report.getOpponentId());
                // The feed call gives no message back, so this path never shows a toast.
                serverError = "";
            }

            result = serverError;
        } catch(Exception e) {
            AppLogger.logUntaggedError(e);
        }

        return result;
    }

    /**
     * Shows a toast only for a non-empty result.
     */
    protected void showResult(String result) {
        super.onPostExecute(result);
        if (!TextUtils.isEmpty(result))
            ProgramHelper.showToast(result, 0);
    }

    /**
     * Each setter stores the value in its field and puts it into the JSON under a key of the same
     * name. Each getter reads the JSON only while its cached field is null.
     */
    public static abstract class ReportEntry extends JsonEntry {
        private String reason;
        private String reasonSource;
        private String opponentId;
        private String source;
        private Integer currentGender;
        private Integer opponentGender;

        ReportEntry() { }

        ReportEntry(String obj) throws JSONException {
            super(obj);
        }

        public abstract int getType();

        public void setOpponentId(String opponentId) {
            this.opponentId = opponentId;
            put("opponentId", (Object) this.opponentId);
        }

        String getOpponentId() {
            if (opponentId == null)
                opponentId = getString("opponentId");
            return opponentId;
        }

        public void setReason(String reason) {
            this.reason = reason;
            put("reason", (Object) this.reason);
        }

        public String getReason() {
            if (reason == null)
                reason = getString("reason");
            return reason;
        }

        public void setReasonSource(String reasonSource) {
            this.reasonSource = reasonSource;
            put("reasonSource", (Object) this.reasonSource);
        }

        String getReasonSource() {
            if (reasonSource == null)
                reasonSource = getString("reasonSource");
            return reasonSource;
        }

        public void setSource(String source) {
            this.source = source;
            put("source", (Object) this.source);
        }

        public String getSource() {
            if (source == null)
                source = getString("source");
            return source;
        }

        int getCurrentGender() {
            if (currentGender == null)
                currentGender = getInteger("currentGender");
            return currentGender;
        }

        public void setCurrentGender(int gender) {
            currentGender = gender;
            put("currentGender", currentGender);
        }

        int getOpponentGender() {
            if (opponentGender == null)
                opponentGender = getInteger("opponentGender");
            return opponentGender;
        }

        public void setOpponentGender(int gender) {
            opponentGender = gender;
            put("opponentGender", opponentGender);
        }
    }
    public static class UserReport extends ReportEntry {
        public UserReport() { }

        public UserReport(String obj) throws JSONException {
            super(obj);
        }

        @Override
        public int getType() {
            return 0;
        }
    }
    public static class MessageReport extends ReportEntry {
        private String entryId;
        /**
         * Kept as an `Integer` so that null means the type has not yet been read from the JSON.
         */
        private Integer type;

        public MessageReport() { }

        public MessageReport(String obj) throws JSONException {
            super(obj);
        }

        public void setEntryId(String entryId) {
            this.entryId = entryId;
            put("entryId", (Object) this.entryId);
        }

        String getEntryId() {
            if (entryId == null)
                entryId = getString("entryId");
            return entryId;
        }

        public void setType(int type) {
            this.type = type;
            put("type", this.type);
        }

        @Override
        public int getType() {
            if (type == null)
                type = getInteger("type");
            return type;
        }
    }
}
