package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

        // A post needs a category: the user picks one of the stand-in's moments categories, which read
        // (4.5:1 or better) picked or not, the picked one on another colour.
        View category = row(create.findViewById(R.id.pnlCategories), "Street food");
        int unpicked = readableOn(category);
        Touch.tap(category);
        assertNotEquals(unpicked, readableOn(category));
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

        // The user taps the moment's picture: it opens on its own screen, loaded (Share lights up), and Close leaves it.
        View card = list.findViewHolderForAdapterPosition(mine).itemView;
        StandInSession.await(() -> card.findViewById(R.id.img).hasOnClickListeners());
        Touch.tap(card.findViewById(R.id.img));
        Activity opened = next(ActivityImagePreviewer.class);
        StandInSession.await(() -> opened.findViewById(R.id.btnShare).getAlpha() == 1f);
        Touch.tap(opened.findViewById(R.id.btnClose));
        assertTrue(opened.isFinishing());
    }

    /** The colour the chip is drawn on, once its text is seen to read on it at 4.5:1 or better. */
    private static int readableOn(View chip) {
        Bitmap drawn = Bitmap.createBitmap(chip.getWidth(), chip.getHeight(), Bitmap.Config.ARGB_8888);
        chip.draw(new Canvas(drawn));
        int back = drawn.getPixel(1, 1);
        double a = luminance(back), b = luminance(((TextView) chip.findViewById(R.id.txtValue)).getCurrentTextColor());
        assertTrue((Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 4.5);
        return back;
    }

    /** A colour's relative luminance (WCAG). */
    private static double luminance(int colour) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double c = (colour >> (16 - 8 * i) & 0xff) / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }
}
