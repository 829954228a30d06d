/*
 * Base for JSON POST requests in the session flow that adds the signed-in user's identity to the
 * HTTP headers, while subclasses supply the URL, body and response type.
 */
package com.zenvitor.android.rest.request.session;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.rest.request.JsonPostRequest;

import java.util.List;

public abstract class BaseSessionRequest<T extends ResponseJson, Extra> extends JsonPostRequest<T, AccessSource> {

    protected BaseSessionRequest(AccessSource a) {
		super(a);
	}

    @Override
    public List<NameValuePair> getHeaders() {
        List<NameValuePair> headers = super.getHeaders();
        // Both headers are added only when a current user exists and the current account holds a
        // token; otherwise the request goes out without them.
        if (SessionManager.getApi().getCurrentUser() != null
                && SessionManager.getCurrentAccount().getCredentials().getToken() != null) {
            headers.add(new BasicNameValuePair("UserId", SessionManager.getApi().getCurrentUser().getUserId()));
            headers.add(new BasicNameValuePair("Authorization", SessionManager.getCurrentAccount().getCredentials().getToken()));
        }

        return headers;
    }
}
