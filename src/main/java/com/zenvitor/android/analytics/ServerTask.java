/*
 * Posts a MessagePostRequest on a background thread from a TaskParams holding the text, a status
 * flag and an optional language. The response is cast to EmptyResponse and handed to the subclass.
 * Any exception is logged and gives null.
 */
package com.zenvitor.android.analytics;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.MessagePostRequest;
import com.zenvitor.android.rest.response.EmptyResponse;

public abstract class ServerTask extends AsyncTask<ServerTask.TaskParams, Void, EmptyResponse> {
    public static class TaskParams {
        private final String text;
        private final boolean flag;
        private final String language;

        public TaskParams(String text, boolean flag, String language) {
            this.text = text;
            this.flag = flag;
            this.language = language;
        }

        public boolean isFlag() {
            return flag;
        }

        public String getText() {
            return text;
        }

        public String getLanguage() {
            return language;
        }
    }

    @Override
    protected EmptyResponse doInBackground(TaskParams... params) {
        EmptyResponse model = null;
        try {
            TaskParams param = params[0];
            MessagePostRequest request = new MessagePostRequest(param.getText()).setStatus(param.isFlag());
            // A null or empty language leaves the request's message unset.
            if (!TextUtils.isEmpty(param.getLanguage()))
                request.setMessage(param.getLanguage());
            // A response of another type fails the cast, which also ends as null.
            model = (EmptyResponse) request.send();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return model;
    }
}
