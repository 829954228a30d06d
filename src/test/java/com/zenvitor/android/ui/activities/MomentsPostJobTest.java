package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.standin.Json;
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
        // Ann may send photos: an account without the default restrictions.
        AccountApi.section(session.standIn.account.userById(ann), "publicBase").put("restrictions", Json.map("flags", 0));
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
        assertShows(shownList(feed.getWindow().getDecorView()), R.id.txtPost, "Ferry to the islands");

        // The user taps the moment's picture: it opens on its own screen, loaded (Share lights up), and Close leaves it.
        RecyclerView list = shownList(feed.getWindow().getDecorView());
        View card = list.findViewHolderForAdapterPosition(find(list, R.id.txtPost, "Ferry to the islands")).itemView;
        StandInSession.await(() -> card.findViewById(R.id.img).hasOnClickListeners());
        Touch.tap(card.findViewById(R.id.img));
        Activity opened = next(ActivityImagePreviewer.class);
        StandInSession.await(() -> opened.findViewById(R.id.btnShare).getAlpha() == 1f);
        Touch.tap(opened.findViewById(R.id.btnClose));
        assertTrue(opened.isFinishing());
    }
}
