/*
 * Holds an error code and a message, either given directly or read from a JSON object on first
 * access. A code of 0 counts as success, and isOk, isValid and isFlagged give the same answer as
 * isSuccess.
 */
package com.zenvitor.android.common.rest.response;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class ErrorResponse extends JsonEntry {

    /**
     * Code 0 with an empty message, so EMPTY reports success.
     */
    public static final ErrorResponse EMPTY = new ErrorResponse(0, "");

    protected String message;
    protected Integer code;

    protected ErrorResponse(Integer code, String message) {
        this.message = message;
        this.code = code;
    }

    public ErrorResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public Integer getCode() {
        // When the object is built from JSON, the field stays null until first read, and the
        // parsed value is then cached. getMessage works the same way.
        if (code == null) {
            code = getInteger("code");
        }
        return code;
    }

    public String getMessage() {
        if (message == null) {
            message = getString("message");
        }
        return message;
    }

    public boolean isSuccess() {
        return getCode() == 0;
    }

    public static ErrorResponse create(int code, String message) {
        return new ErrorResponse(code, message);
    }

    public boolean isOk() {
        return isSuccess();
    }

    public boolean isValid() {
        return isSuccess();
    }

    /**
     * The error carries the success code.
     */
    public boolean isFlagged() {
        return isSuccess();
    }
}
