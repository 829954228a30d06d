package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvitor.android.entities.profile.Profile;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A settings page edits the record its screen hands it (ActivityNavigationSettings.showPage calls
 * onDataChanged), and the trust page's "seen" marks land where the badges count them, not in the
 * privileges.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRecordTest {
    @Test
    public void pageEditsTheScreensRecord() {
        ProfileUpdate record = SessionManager.wrapItem(Profile.createEmpty());
        FragmentSettingsTrustAndConfirmation page = new FragmentSettingsTrustAndConfirmation();
        page.onDataChanged(record);
        page.onStop();
        assertTrue(record.hasChanges());
        assertEquals(0x80 | 0x40 | 0x100, record.getCount());
        assertEquals(0, record.getPrivileges());
    }
}
