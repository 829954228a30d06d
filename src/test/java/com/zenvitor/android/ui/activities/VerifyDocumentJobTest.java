package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Identity document verification from the Trust & confirmation settings page: a passport and a
 * photo with it, picked from the gallery, uploaded and registered as the user's document.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyDocumentJobTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Profile syncs (session opens and profile commits) the stand-in has seen. */
    private long syncs() {
        return session.standIn.log.stream().filter(r -> r.contains("StartSession") || r.contains("TravelCommit")).count();
    }

    /** Waits until the screen's session has opened and the profile syncs it brings have settled. */
    private void quiet() throws Exception {
        // Seen starts at -1, so at least one round runs; rounds repeat until a count matches the
        // one taken before the last round. For example, reads of 3 and then 5 each start a round,
        // and a further 5 ends the wait.
        for (long seen = -1; seen != syncs(); ) {
            seen = syncs();
            for (int i = 0; i < 10; i++) {
                // Idling runs work posted to the main thread, and sleeping lets other threads make
                // progress between idles; ten pairs make roughly a second per round.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
        }
    }

    /** Taps the bottom sheet's item at this place. */
    private static void choose(int item) {
        // Item is a child index in the latest dialog's pnlMenu, so 0 is its first row.
        Touch.tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pnlMenu)).getChildAt(item));
    }

    /** The next activity started with this action or class. */
    private static Intent started(String action) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        StandInSession.await(() -> {
            // Drains the started-activity queue and drops every intent that doesn't match; a match
            // is by action or by component class name, so either can be passed.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (action.equals(next.getAction()) || next.getComponent() != null && action.equals(next.getComponent().getClassName()))
                    found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A photo slot: the gallery or the camera gives the picture, the crop hands it back as it is. */
    private static void pickPhoto(Activity activity, int slot, File picture, boolean camera) throws Exception {
        // Each slot panel has its own btnChoosePhoto, so the search starts inside the given slot.
        Touch.tap(activity.findViewById(slot).findViewById(R.id.btnChoosePhoto));
        // In the sheet this opens, this helper uses row 0 for the camera and row 1 for the
        // gallery.
        choose(camera ? 0 : 1);
        if (camera) {
            Intent shot = started(MediaStore.ACTION_IMAGE_CAPTURE);
            // Acts as the camera app: writes the picture into the Uri the app passed as
            // EXTRA_OUTPUT, then returns an empty OK result, because the image is already there.
            try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(Files.readAllBytes(picture.toPath()));
            }
            shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, new Intent());
        } else {
            Intent gallery = started(Intent.ACTION_GET_CONTENT);
            // The gallery's answer carries the picked file as its data Uri.
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        // Either source leads the app to start a crop; the answer returns the output Uri it was
        // given, so the picture passes through unchanged.
        Intent crop = started("com.android.camera.action.CROP");
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
    }

    @Test
    public void passportUploadIsRegisteredAsTheUsersDocument() throws Exception {
        String id = session.signUp("ann@example.com", "secret1", "Ann");
        // The currentTab extra opens settings directly on the trust page.
        ActivityNavigationSettings settings = Robolectric.buildActivity(ActivityNavigationSettings.class,
                new Intent().putExtra("currentTab", ActivityNavigationSettings.SettingsPage.TRUST_AND_CONFIRMATION.getValue())).setup().get();
        StandInSession.await(() -> settings.findViewById(R.id.viewDocument) != null);
        Touch.tap(settings.findViewById(R.id.viewDocument).findViewById(R.id.btnProvide));
        // The intent the settings screen tried to start is used to build the verify screen, which
        // this test launches itself.
        Intent start = shadowOf(settings).getNextStartedActivity();
        ActivityVerifyDocument activity = Robolectric.buildActivity(ActivityVerifyDocument.class, start).setup().get();

        StandInSession.await(() -> activity.findViewById(R.id.btnUploadDocument) != null);
        Touch.tap(activity.findViewById(R.id.btnUploadDocument));
        // The four kinds are rows a finger's height, one under another.
        ViewGroup kinds = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pnlMenu);
        // Each of the four rows must be at least 48dp tall, converted to pixels by density (48 px
        // at density 1, 96 px at density 2), and start no higher than the previous row's bottom,
        // so no two overlap.
        for (int i = 0; i < 4; i++)
            assertTrue(kinds.getChildAt(i).getHeight() >= 48 * activity.getResources().getDisplayMetrics().density
                    && (i == 0 || kinds.getChildAt(i).getTop() >= kinds.getChildAt(i - 1).getBottom()));
        choose(1);
        StandInSession.await(() -> activity.findViewById(R.id.pnlFrontRoot) != null);
        // Lets the session traffic the screen caused die down before any photo is picked.
        quiet();
        File picture = File.createTempFile("passport", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 48 bitmap compressed as JPEG gives a real image file for both slots.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickPhoto(activity, R.id.pnlFrontRoot, picture, false);
        // the second photo is taken with the device's camera, which writes it through the app's file provider
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter shoot = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, shoot);
        pickPhoto(activity, R.id.pnlYouAndDocRoot, picture, true);
        Touch.tap(activity.findViewById(R.id.btnSubmit));

        StandInSession.await(() -> activity.findViewById(R.id.btnFinish) != null);
        assertEquals(activity.getString(R.string.upload_successful), ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString());
        Map<?, ?> doc = (Map<?, ?>) session.standIn.verify.documents(id).get(0);
        // The registered kind must be 2, the value this test expects after choosing the sheet's
        // second row.
        assertEquals(2L, ((Number) doc.get("document")).longValue());
        // It is dated when it was sent, in seconds.
        assertEquals(System.currentTimeMillis() / 1000.0, ((Number) doc.get("timestamp")).doubleValue(), 60);
        // The registered document is the picture the files server keeps.
        assertNotNull(session.standIn.files.get(new URL((String) doc.get("resource")).getPath()));
        StandInSession.await(() -> Long.valueOf(2).equals(AccountApi.section(session.standIn.account.userByEmail("ann@example.com"), "privateBase").get("docState")));
        Touch.tap(activity.findViewById(R.id.btnFinish));
        // Finish must close the verify screen.
        assertTrue(activity.isFinishing());
    }

    /** Ann leaves the app while her passport uploads: the result arrives while the screen is stopped, and she finds it on her return. */
    @Test
    public void anUploadFinishingWhileTheAppIsAwayShowsItsResultOnReturn() throws Exception {
        String id = session.signUp("ann@example.com", "secret1", "Ann");
        ActivityNavigationSettings settings = Robolectric.buildActivity(ActivityNavigationSettings.class,
                new Intent().putExtra("currentTab", ActivityNavigationSettings.SettingsPage.TRUST_AND_CONFIRMATION.getValue())).setup().get();
        StandInSession.await(() -> settings.findViewById(R.id.viewDocument) != null);
        Touch.tap(settings.findViewById(R.id.viewDocument).findViewById(R.id.btnProvide));
        // The controller is kept so the test can drive the screen's lifecycle later.
        ActivityController<ActivityVerifyDocument> screen = Robolectric.buildActivity(ActivityVerifyDocument.class, shadowOf(settings).getNextStartedActivity()).setup();
        ActivityVerifyDocument activity = screen.get();
        StandInSession.await(() -> activity.findViewById(R.id.btnUploadDocument) != null);
        Touch.tap(activity.findViewById(R.id.btnUploadDocument));
        choose(1);
        StandInSession.await(() -> activity.findViewById(R.id.pnlFrontRoot) != null);
        quiet();
        File picture = File.createTempFile("passport", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickPhoto(activity, R.id.pnlFrontRoot, picture, false);
        // Both slots use the gallery, so this test needs no camera setup.
        pickPhoto(activity, R.id.pnlYouAndDocRoot, picture, false);
        Touch.tap(activity.findViewById(R.id.btnSubmit));
        // she presses Home at once; the upload goes on and ends while the screen is stopped
        screen.pause().saveInstanceState(new Bundle()).stop();
        StandInSession.await(() -> !session.standIn.verify.documents(id).isEmpty());
        StandInSession.settle();
        // After restart and resume, the finish button and success header must appear, so a result
        // that arrived while the screen was stopped still reaches it.
        screen.restart().resume();
        StandInSession.await(() -> activity.findViewById(R.id.btnFinish) != null);
        assertEquals(activity.getString(R.string.upload_successful), ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString());
    }
}
