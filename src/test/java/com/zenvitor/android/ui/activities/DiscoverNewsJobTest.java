package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverNewsJobTest extends MomentsJobBase {

    @Test
    public void discoverListsTheStandInsNews() throws Exception {
        // As the phrasebooks screen opens it on close.
        Activity discover = Robolectric.buildActivity(ActivityNavigationDiscover.class).setup().get();
        Touch.tap(discover.findViewById(R.id.viewNews));
        StandInSession.await(() -> shows(discover.findViewById(R.id.listProfiles), "Festival week")
                && shows(discover.findViewById(R.id.listProfiles), "New night trains"));
    }

    private static boolean shows(View list, String header) {
        if (!(list instanceof ListView) || !list.isShown())
            return false;
        for (int i = 0; i < ((ListView) list).getChildCount(); i++) {
            TextView text = (TextView) ((ListView) list).getChildAt(i).findViewById(R.id.txtNews);
            if (text != null && header.equals(String.valueOf(text.getText())))
                return true;
        }
        return false;
    }
}
