/*
 * Runs one area request on the AsyncTask background thread: it computes the request's signature,
 * executes it and casts the reply to the subclass's response type. Any exception, including a
 * failed cast or an empty argument list, is logged and turned into a null result, so subclasses
 * must treat null as failure.
 */
package com.zenvitor.android.travel.tasks;

import android.os.AsyncTask;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.travel.places.AreaRequest;
import com.zenvitor.android.travel.places.DataResponse;

public abstract class GenericTravelTask<RequestType extends AreaRequest, ResponseType extends DataResponse> extends AsyncTask<RequestType, Void, ResponseType> {

    @Override
    protected ResponseType doInBackground(RequestType... params) {
        return executeRequest(params);
    }

    protected ResponseType executeRequest(RequestType... params) {
        ResponseType response = null;
        try {
            // Only the first argument is used, and any further requests passed in are ignored.
            RequestType request = params[0];
            request.computeSignature();
            response = (ResponseType)request.execute();
        }
        catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return response;
    }
}
