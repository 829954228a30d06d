package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrashJobTest extends SettingsJobBase {
    @Test
    public void switchedTrashFilterIsCommitted() throws Exception {
        View settings = open(SettingsPage.NEW_SETTINGS).getWindow().getDecorView();
        Touch.tap(settings, R.id.viewTrash);
        // Settling lets the filter rows appear before viewNewUser is looked up.
        StandInSession.settle();
        CompoundButton newUser = toggle(settings.findViewById(R.id.viewNewUser));
        final boolean wanted = !newUser.isChecked();
        Touch.tap(newUser);
        // The local flip is checked first, so a failure later points to the send on close rather
        // than to the tap.
        assertEquals(wanted, newUser.isChecked());
        close();
        // Only the presence of a flags entry is checked, not its value.
        StandInSession.await(() -> {
            Object filters = AccountApi.section(user, "publicBase").get("trashFilters");
            return filters instanceof Map && ((Map<?, ?>) filters).get("flags") != null;
        });
    }

    /**
     * A CompoundButton is returned as it is. A group's children are searched in order, depth
     * first, and the result is null when none is found. For a row holding a label and then a
     * switch, the switch is returned.
     */
    static CompoundButton toggle(View view) {
        if (view instanceof CompoundButton)
            return (CompoundButton) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = toggle(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
