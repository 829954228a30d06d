/*
 * Moments request for the "report" endpoint, sent to the chat config's report URL, with
 * addClientType called after the base constructor.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

public class ReportRequest extends MomentsBaseRequest {
    public ReportRequest(ProfileContext profileContext) {
        super(profileContext);
        addClientType();
    }

    @Override
    public String getUrl() {
        return getAppContext().getChatConfig().getReportUrl();
    }

    @Override
    public String getEndpoint() {
        return "report";
    }


}
