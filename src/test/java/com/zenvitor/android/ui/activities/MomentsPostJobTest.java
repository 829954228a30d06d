package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MomentsPostJobTest extends MomentsJobBase {

    @Test
    @SuppressWarnings("unchecked")
    public void aMomentPostedWithTextAndAPictureAppearsInTheFeed() throws Exception {
        // Ann may send photos once she has verified her phone in the app (trust score).
        VerifyPhoneJobTest.verify(session, new Intent(RuntimeEnvironment.getApplication(), ActivityVerifyPhone.class), "2025550143");
        post(bob, "Night market");
        Activity feed = openFeed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Touch.tap(feed.findViewById(R.id.btnCreateMoment));
        Activity create = next(ActivityMomentsCreate.class);
        ((EditText) create.findViewById(R.id.etxtPost)).setText("Ferry to the islands");

        // The picture the user picks in the image manager's gallery, then Next.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ferry.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Touch.tap(create.findViewById(R.id.btnInputGallery));
        pickInImageManager(create, picture);

        // A post needs a category: the user picks one of the stand-in's moments categories.
        Touch.tap(row(create.findViewById(R.id.pnlCategories), "Street food"));
        Touch.tap(create.findViewById(R.id.btnSend));
        StandInSession.await(() -> moments.posts().size() == 2);
        assertEquals(Collections.singletonList("21"), moments.posts().get(1).get("cats"));
        Map<String, Object> data = (Map<String, Object>) moments.posts().get(1).get("data");
        assertEquals("Ferry to the islands", data.get("txt"));
        String url = (String) ((Map<String, Object>) ((List<Object>) data.get("imgs")).get(0)).get("fi_url");
        StandInSession.await(() -> session.standIn.files.get("/" + url) != null);
        RecyclerView list = shownList(feed.getWindow().getDecorView());
        assertShows(list, R.id.txtPost, "Ferry to the islands");
        // her moment shows her name, and she likes it
        int mine = find(list, R.id.txtPost, "Ferry to the islands");
        StandInSession.await(() -> "Ann".equals(cardText(list, mine, R.id.txtName)));
        tapRow(list, mine, R.id.pnlBtnLike);
        StandInSession.await(() -> moments.likes().size() == 1);
        assertEquals(ann, moments.likes().get(0).get("uid"));
    }
}
