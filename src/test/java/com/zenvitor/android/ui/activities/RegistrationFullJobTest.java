package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * Completing the profile: an account whose first three steps were filled earlier opens on the
 * hosting step, shows steps 3 and 2 on the way back, and "Update account" saves it and reaches the
 * documents step. A new user's first step takes a photo from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFullJobTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static ActivityRegistrationFull open(String step) throws Exception {
        ActivityRegistrationFull activity = Robolectric.buildActivity(ActivityRegistrationFull.class).setup().get();
        StandInSession.await(() -> activity.getSupportFragmentManager().findFragmentByTag(step) != null
                && activity.getSupportFragmentManager().findFragmentByTag(step).getView() != null);
        return activity;
    }

    @Test
    public void updateAccountOnTheHostingStepReachesTheDocumentsStep() throws Exception {
        Map<String, Object> user = session.user("ann@example.com", "secret1", "Ann");
        AccountApi.section(user, "publicBase").putAll(Json.map("gender", 2, "avatarUrl", session.standIn.url() + "/files/ann.jpg",
                "nationality", "US", "location", "US", "langsNative", Arrays.asList(Json.map("locale", "en", "rating", 5, "type", 1))));
        AccountApi.section(user, "privateBase").put("regFields", 0x23E);
        session.signIn("ann@example.com", "secret1");

        ActivityRegistrationFull activity = open("FULL4");
        activity.findViewById(R.id.btnBack).performClick();
        StandInSession.await(() -> activity.findViewById(R.id.txtNativeLang) != null);
        activity.findViewById(R.id.btnBack).performClick();
        StandInSession.await(() -> activity.findViewById(R.id.pnlNationality) != null);

        ActivityRegistrationFull again = open("FULL4");
        again.findViewById(R.id.btnUpdateAccount).performClick();
        // Saved, the account is read back from the server and the documents step shows.
        StandInSession.await(() -> again.findViewById(R.id.btnProvideNow) != null);
    }

    /** The next activity started with this action. */
    private static Intent started(String action) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !action.equals(next.getAction()))
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next;
    }

    @Test
    public void newUserPicksAGalleryPhotoAndGoesOnWithNext() throws Exception {
        session.signUp("ben@example.com", "secret1", "Ben");
        ActivityRegistrationFull activity = open("FULL1");
        File picture = File.createTempFile("ben", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.findViewById(R.id.imgProfilePhoto).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pnlMenu)).getChildAt(0).performClick();
        // The photo guidelines first, then the gallery.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandInSession.settle();
        shadowOf(activity).receiveResult(started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked photo goes to the crop, which hands it back as it is.
        Intent crop = started("com.android.camera.action.CROP");
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        assertTrue(activity.findViewById(R.id.btnNext).isEnabled());
        // The photo shows: the picked 64 x 48 picture.
        ImageView photo = activity.findViewById(R.id.imgProfilePhoto);
        StandInSession.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64 && ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 48);
        activity.findViewById(R.id.btnMale).performClick();
        activity.findViewById(R.id.btnNext).performClick();
        StandInSession.await(() -> activity.findViewById(R.id.pnlNationality) != null);
    }
}
