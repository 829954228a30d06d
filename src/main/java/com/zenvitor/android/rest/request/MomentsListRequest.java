/*
 * Moments request whose endpoint and URL both switch on the inherited feed type. The comments feed
 * goes to "comments" and the put-comment URL; any other feed goes to "posts" and the put-post URL.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

public class MomentsListRequest extends MomentsBaseRequest {
    public MomentsListRequest(ProfileContext profileContext) {
        super(profileContext);
        addClientType();
    }

    @Override
    public String getEndpoint() {
        return (isCommentsMode()) ? "comments" : "posts";
    }

    private boolean isCommentsMode() {
        return moments == FeedType.COMMENTS;
    }

    @Override
    public String getUrl() {
        return (isCommentsMode()) ? getAppContext().getChatConfig().getPutCommentUrl() : getAppContext().getChatConfig().getPutPostUrl();
    }


}
