/*
 * Runs the first DeleteAccountRequest passed to execute on a background thread and hands its
 * PlainResponse to the subclass. Any exception is logged and yields null, including calling
 * execute with no request.
 */
package com.zenvitor.android.analytics;

import android.os.AsyncTask;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.DeleteAccountRequest;
import com.zenvitor.android.rest.response.PlainResponse;

public abstract class RequestTask extends AsyncTask<DeleteAccountRequest, Void, PlainResponse> {
    @Override
    protected PlainResponse doInBackground(DeleteAccountRequest... params) {
        PlainResponse model = null;
        try {
            model = params[0].execute();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return model;
    }
}
