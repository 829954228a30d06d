/*
 * Posts request that keeps the "posts" endpoint and response parsing of PostsRequest but sends to
 * the chat config's post-by-id URL.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.entities.profile.ProfileContext;

public class ProfilePostsRequest extends PostsRequest   {
    public ProfilePostsRequest (ProfileContext profileContext) {
        super(profileContext);
    }

    @Override
    public String getUrl() {
        return getAppContext().getChatConfig().getPostByIdUrl();
    }
}
