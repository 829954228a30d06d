/*
 * Holds one ProfileNotifier and one PhoneAttachSession, both built once from getProfile2 and
 * returned unchanged. ProfileNotifier reads the user id from the profile's details, so those
 * details must exist at construction.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.help_classes.attach_phone.PhoneAttachSession;

public class ProfileServices extends ProfileHolder {

    private ProfileNotifier notifier;
    private PhoneAttachSession attachPhone;

    ProfileServices(ProfileContext profile) {
        super(profile);
        notifier = new ProfileNotifier(getProfile2());
        attachPhone = new PhoneAttachSession(getProfile2());
    }

    public PhoneAttachSession getAttachPhone() {
        return attachPhone;
    }

    public ProfileNotifier getNotifier() {
        return notifier;
    }

}
