/*
 * Checked error for API calls that carries a numeric code plus an optional message, time, session
 * and maintenance rule. Static factories fix the code, for example -2 for no connection and -7 for
 * maintenance. The with-methods then fill in the other fields on the same instance and return it,
 * so the calls can be chained.
 */
package com.zenvitor.android.servers.api_client;

import com.zenvitor.android.common.rest.IMaintenanceRule;
import com.zenvitor.android.servers.session.connection.SessionEntry;

public class ApiException extends Exception {

    private int code;
    private String message;
    private long time;
    private SessionEntry session;
    private IMaintenanceRule maintenanceRule;

    /**
     * Private, so every instance comes from a factory; only the code is set here, and the other
     * fields stay null or zero until a with-method fills them.
     */
    private ApiException(int code) {
        this.code = code;
    }

    private ApiException(IMaintenanceRule maintenanceRule) {
        this(-7);
        this.maintenanceRule = maintenanceRule;
    }

    public IMaintenanceRule getMaintenanceRule() {
        return this.maintenanceRule;
    }

    public int getCode() {
        return this.code;
    }

    public ApiException withMessage(String message) {
        this.message = message;
        return this;
    }

    public ApiException withTime(long time) {
        this.time = time;
        return this;
    }

    public String getErrorMessage() {
        // Returns empty text instead of null when no message was attached.
        return this.message == null ? "" : this.message;
    }


    public SessionEntry getSession() {
        return this.session;
    }

    public ApiException withSession(SessionEntry session) {
        this.session = session;
        return this;
    }

    public static ApiException createUnknown() {
        return new ApiException(-1);
    }

    public static ApiException createNoConnection() {
        return new ApiException(-2);
    }

    public static ApiException createWithCode(int code) {
        return new ApiException(code);
    }

    public static ApiException createUnauthorized() {
        return new ApiException(-3);
    }

    public static ApiException createServerError() {
        return new ApiException(-4);
    }

    public static ApiException createAccessDenied() {
        return new ApiException(-5);
    }

    public static ApiException createMaintenance(IMaintenanceRule rule) {
        return new ApiException(rule);
    }
}
