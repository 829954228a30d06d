/*
 * Fluent holder for the outcome of an authorization: success and pending flags, a token, an error
 * and a timestamp, with each setter returning this so that calls chain. The derived checks read
 * only the flags and the error: isAuthorized mirrors success, and getResult and getStatus both
 * defer to getError.
 */
package com.zenvitor.android.common.authorize;

import com.zenvitor.android.common.rest.response.ErrorResponse;

public class AccountInfo  {

    private boolean success;
    private ErrorResponse error;
    private boolean pending;
    private String token;
    private long timestamp;

    public boolean getSuccess(){
        return success;
    }

    public AccountInfo setSuccess(boolean value){
        success = value;
        return this;
    }

    public ErrorResponse getError() {
        // A null error is replaced with ErrorResponse.EMPTY and stored, so a later setError(null)
        // is replaced again on the next read.
        if (error == null){
            error = ErrorResponse.EMPTY;
        }
        return error;
    }

    public AccountInfo setError(ErrorResponse value) {
        error = value;
        return this;
    }

    public AccountInfo setTimestamp(long value){
        timestamp = value;
        return this;
    }

    public boolean getPending() {
        return pending;
    }

    public AccountInfo setPending(boolean value) {
        pending = value;
        return this;
    }

    public String getToken() {
        return token;
    }

    public AccountInfo setToken(String value){
        token = value;
        return this;
    }

    public ErrorResponse getResult() {
        return getError();
    }

    public ErrorResponse getStatus() {
        return getError();
    }

    public boolean isAuthorized() {
        return getSuccess();
    }

    /**
     * Authorized with an account that is complete, not pending.
     */
    public boolean isRegistered() {
        return getSuccess() && !getPending();
    }
}
