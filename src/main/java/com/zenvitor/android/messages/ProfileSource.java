/*
 * Supplies a profile's display data, from name and status text to contact details and country
 * tags. It also takes listeners for image loads and for user status changes.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.servers.central.UserStatus;

import java.util.List;

public interface ProfileSource {
    String getName();

    void addImageListener(FileImageListener listener);

    void addProfileListener(UserStatus userStatus);

    String getAvatarUrl();

    String getStatusText();

    List<CountryItem> getTags();

    ProfileView getProfileInfo();

    CharSequence getDescription();

    String getPhone();

    String getEmail();
}
