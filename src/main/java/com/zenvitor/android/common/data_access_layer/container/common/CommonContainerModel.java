/*
 * JSON-backed model whose login data lives under key ld as a LoginData record. LoginData's string
 * getters read their key once and cache it, and its setters write both the field and the JSON.
 * toJObject copies the cached LoginData back into ld before serialising, so edits to it reach the
 * JSON only through that call.
 */
package com.zenvitor.android.common.data_access_layer.container.common;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonContainerModel extends JsonEntry {

    private LoginData loginData;

    public CommonContainerModel() {

    }

    CommonContainerModel(String content) throws JSONException {
        super(content);
    }

    public LoginData getLoginData(){
        // Built once: parsed from ld when present; otherwise, or when parsing fails and is logged,
        // an empty LoginData is used, so this never returns null.
        if (loginData == null){
            try {
                JSONObject jLoginData = getJObject("ld");
                if (jLoginData != null)
                    loginData = new LoginData(jLoginData);
            } catch (Exception ex){
                LogWriter.logException(ex);
            }
            if (loginData == null)
                loginData = new LoginData();
        }
        return loginData;
    }

    @Override
    public JSONObject toJObject() {
        try {
            // A failure to store ld is logged, and the JSON is still returned without it.
            put("ld", getLoginData().toJObject());
        } catch (Exception ex) {
            LogWriter.logException(ex);
        }
        return super.toJObject();
    }

    public static class LoginData extends JsonEntry {
        private String email;
        private String hash;
        private String deviceId;
        private String prevDeviceId;
        @SuppressWarnings("unused")
        private String userId;
        /**
         * Mirror of the userB array; every add rewrites that array from this set, so duplicates
         * are dropped.
         */
        private HashSet<String> users;

        LoginData() {
            users = new HashSet<>();
        }

        LoginData(JSONObject obj) {
            super(obj);
            users = new HashSet<>();
            loadUsers();
        }

        private void loadUsers(){
            // Errors while reading are swallowed, keeping whatever users were added before the
            // failure.
            try {
                JSONArray jUsers = getJArray("userB");
                // timeB is when a user was last added; a missing value counts as 0 and clears the
                // list.
                long timeA = getLong("timeB", 0L);
                long mp5 = 604800000L;
                // For a list saved at T, a load at T plus six days keeps the users, while a load
                // at exactly T plus seven days clears them, since the test uses <=.
                if (timeA == 0 || timeA + mp5 <= now()) {
                    // семь дней прошло , поэтому чистим кеш
                    clearUsers();
                    jUsers = null;
                }
                if (jUsers != null) {
                    for (int jIndex = 0; jIndex < jUsers.length(); ++jIndex){
                        users.add(jUsers.getString(jIndex));
                    }
                }
            } catch (Exception ex) {
            }
        }

        public String getEmail() {
            if (email == null)
                email = getString("e");
            return email;
        }

        public void setEmail(String value) throws Exception{
            // Values that StringHelper.isEmpty accepts are ignored, which keeps the stored email.
            if (!StringHelper.isEmpty((CharSequence) value)){
                email = value;
                put("e", (Object) email);
            }
        }

        public String getHash() {
            if (hash == null)
                hash = getString("h");
            return hash;
        }

        public void setHash(String value) throws Exception{
            // Unlike setEmail, this writes any value without checking it.
            hash = value;
            put("h", (Object) hash);
        }

        public void setUserId(String value) throws Exception{
            userId = value;
            put("i", (Object) userId);
        }

        public String getDeviceId() {
            if (deviceId == null)
                deviceId = getString("deviceID");
            return deviceId;
        }

        public void setDeviceId(String value){
            deviceId = value;
            put("deviceID", (Object) deviceId);
        }

        public void addUser(String value) {
            try {
                users.add(value);
                // Every add also stamps timeB with now, restarting the seven-day window for the
                // whole list; failures are silently ignored.
                put("userB", new JSONArray(users));
                put("timeB", now());
            } catch (Exception ex){
            }
        }

        public void clearUsers(){
            try {
                users.clear();
                // timeB is left as is; only the array is emptied.
                put("userB", new JSONArray());
            } catch (Exception ex){
            }
        }

        public int getUserCount(){
            return users.size();
        }

        public void setPrevDeviceId(String prevDeviceId) {
            this.prevDeviceId = prevDeviceId;
            put("prevDevID", (Object) this.prevDeviceId);
        }

        public String getPrevDeviceId(){
            if (prevDeviceId == null)
                prevDeviceId = getString("prevDevID");
            return prevDeviceId;
        }

        private long now(){
            // Epoch milliseconds do not depend on the time zone, so GMT affects only the
            // Calendar's fields.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            return calendar.getTimeInMillis();
        }
    }

}
