package com.zenvitor.android.entities.profile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A profile without private social settings (a new account) keeps them as empty text, which
 * parse reads back as the documented defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
    @Test
    public void emptySettingsReadTheDefaults() {
        assertEquals(1, UserSettings.parse("").getNotifyWithSound());
    }
}
