package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvitor.android.Touch;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emoticons in a new moment's text, Ann signed up in the app (its own class: the app keeps its session in static fields). */
@RunWith(RobolectricTestRunner.class)
public class MomentsEmoticonJobTest extends MomentsJobBase {

    @Test
    public void anEmoticonPickedOverABackwardsSelectionReplacesIt() throws Exception {
        post(bob, "Night market");
        Activity feed = openFeed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Touch.tap(feed.findViewById(R.id.btnCreateMoment));
        Activity create = next(ActivityMomentsCreate.class);
        EditText post = create.findViewById(R.id.etxtPost);
        post.setText("Ferry to the islands");
        // she selects "to" by dragging from its end back to its start, then picks an emoticon for it
        post.setSelection(8, 6);
        Touch.tap(create.findViewById(R.id.btnInputSmiles));
        Touch.tap(firstSmiley(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
        String text = post.getText().toString();
        assertTrue(text, text.startsWith("Ferry ") && text.endsWith(" the islands") && !text.contains(" to "));
    }

    /** The first emoticon cell shown in the emoticon panel. */
    private static View firstSmiley(View v) {
        if (v instanceof ImageView && v.isShown() && v.hasOnClickListeners() && v.getParent() instanceof GridView)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstSmiley(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
