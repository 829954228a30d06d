/*
 * Contract for session storage. It covers loading account info through a ResponseFetcher, reading
 * and writing profile data and a ProfileUpdate state, two yes/no checks on a given state, and
 * reset and clear.
 */
package com.zenvitor.android.servers.session;

import com.zenvitor.android.common.authorize.AccountInfo;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ResponseBundle;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.rest.ResponseFetcher;

public interface SessionApi {

    AccountInfo loadAccountInfo(ResponseFetcher fetcher);

    ProfileContainer getProfile(String accountId);

    void setProfile(ResponseBundle value);

    void setState(ProfileUpdate value);

    void reset();

    void clear();

    boolean isStateValid(ProfileUpdate value);

    boolean isStateActive(ProfileUpdate value);
}
