/*
 * IOException subtype that carries an error cause, so it can travel through methods that declare
 * IOException.
 */
package com.zenvitor.android.common.installation;

import java.io.IOException;

public class InstallationException extends IOException {
    private final EErrorCause errorCause;

    public InstallationException(EErrorCause cause) {
        errorCause = cause;
    }

    public EErrorCause getErrorCause() {
        return errorCause;
    }
}
