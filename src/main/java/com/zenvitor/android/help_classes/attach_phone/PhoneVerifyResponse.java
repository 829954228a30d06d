/*
 * Phone-verification reply built on ErrorResponse, adding an optional phone and a lazily read
 * "mins" value. create builds local replies, such as the code 3 response abortSession records.
 */
package com.zenvitor.android.help_classes.attach_phone;

import com.zenvitor.android.common.rest.response.ErrorResponse;

import org.json.JSONObject;

public class PhoneVerifyResponse extends ErrorResponse {
    /**
     * Code 0 with an empty message; server replies equal to it are treated as empty answers.
     */
    public static final PhoneVerifyResponse EMPTY = new PhoneVerifyResponse(0, "");

    private String phone;
    private Integer minutes;

    private PhoneVerifyResponse(Integer code, String message) {
        super(code, message);
    }

    public PhoneVerifyResponse(JSONObject json) {
        super(json);
    }

    /**
     * Reads "mins" once and caches it in the boxed field, so later calls skip the lookup.
     */
    public int getMinutes() {
        if (minutes == null) {
            minutes = getInt("mins");
        }
        return minutes;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public static PhoneVerifyResponse create(Integer code, String message, String phone) {
        PhoneVerifyResponse response = new PhoneVerifyResponse(code, message);
        response.code = code;
        response.message = message;
        response.phone = phone;
        return response;
    }
}
