package com.zenvitor.android.entities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.common.help_classes.MyDate;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityMomentsUser;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.android.ui.activities.ActivityProfileFromAvartar;
import com.zenvitor.android.ui.activities.ActivityProfileMe;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.android.ui.activities.VerifyPhoneJobTest;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One's own profile against the stand-in, signed in from the app's start: its counters show and
 * open the follows and moments; edit it (the gender, add-language, visited countries and interests
 * dialogs close on their Ok and Cancel), add a picture (stored on the files server) and save; the
 * stand-in keeps the change; her page then shows both her pictures, though she has opened the trust page, and the
 * birthday she set reads as an age and sign and shows again on the edit page; Tom's view of her page shows both pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    StandInSession session;
    Map<String, Object> user;
    String tom;

    @Before
    public void signIn() throws Exception {
        session = StandInSession.start();
        // Tom makes his account in the app and signs out; Mira makes hers.
        tom = session.signUp("tom@example.com", "secret1", "Tom");
        SessionManager.getCurrentAccount().disconnect();
        SessionManager.logoutAccount(tom);
        user = session.standIn.account.userById(session.signUp("mira@example.com", "secret1", "Mira"));
        // Mira may add photos once she has verified her phone in the app.
        VerifyPhoneJobTest.verify(session, new Intent(RuntimeEnvironment.getApplication(), ActivityVerifyPhone.class), "2025550143");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void editedProfileAndAddedPictureAreKept() throws Exception {
        // Mira follows Tom from his page and has posted once; the counters show it and open the matching lists.
        String mira = SessionManager.getCurrentAccount().getId();
        ActivityProfileFromAvartar his = Robolectric.buildActivity(ActivityProfileFromAvartar.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityProfileFromAvartar.class).putExtra("user_id", tom).putExtra("User", Json.write(session.standIn.account.userProfile(session.standIn.account.userById(tom))))).setup().get();
        ImageView follow = his.findViewById(R.id.iv_bottom_follow);
        StandInSession.await(() -> follow.isShown() && follow.getDrawable() != null);
        Touch.tap(follow);
        StandInSession.await(() -> session.standIn.moments.follows().size() == 1);
        session.standIn.moments.write(Json.map("uid", mira, "tp", 1, "st", 0, "data", "{\"txt\":\"Harbour\"}"), mira);
        // The settings screen it is opened from, whose timers open the chat session the moments requests carry;
        // its profile page's counters open the same lists.
        ActivityNavigationSettings settings = Robolectric.buildActivity(ActivityNavigationSettings.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityNavigationSettings.class).putExtra("currentTab", ActivityNavigationSettings.SettingsPage.PROFILE.getValue())).setup().get();
        StandInSession.await(() -> "1".equals(counter(settings, R.id.pnlFollows)) && "1".equals(counter(settings, R.id.pnlMoments)));
        assertOpens(settings, R.id.pnlFollows, ActivityMomentsUser.UserTab.FOLLOWS);
        assertOpens(settings, R.id.pnlMoments, ActivityMomentsUser.UserTab.MOMENTS);
        // So do the preview page's, the following and followers counters of her own profile.
        ActivityPreviewProfile preview = Robolectric.buildActivity(ActivityPreviewProfile.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityPreviewProfile.class).putExtra("User", SessionManager.getCurrentAccount().getDetails().toString())).setup().get();
        StandInSession.await(() -> "1".equals(counter(preview, R.id.pnlFollows)));
        assertOpens(preview, R.id.pnlFollows, ActivityMomentsUser.UserTab.FOLLOWS);
        assertOpens(preview, R.id.pnlFans, ActivityMomentsUser.UserTab.FANS);
        // She has opened the trust page, which marks it seen (bits 128, 64 and 256 of the seen marks).
        Robolectric.buildActivity(ActivityNavigationSettings.class, new Intent(RuntimeEnvironment.getApplication(), ActivityNavigationSettings.class)
                .putExtra("currentTab", ActivityNavigationSettings.SettingsPage.TRUST_AND_CONFIRMATION.getValue())).setup().pause().stop().destroy();
        StandInSession.await(() -> (SessionManager.getCurrentAccount().getDetails().getCount() & 128) != 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProfileMe.class)
                .putExtra("Tag", ActivityNavigationSettings.class.getSimpleName())
                .putExtra("User", SessionManager.getCurrentAccount().getDetails().toString());
        ActivityProfileMe activity = Robolectric.buildActivity(ActivityProfileMe.class, intent).setup().get();
        StandInSession.await(() -> "1".equals(counter(activity, R.id.pnlFollows)) && "1".equals(counter(activity, R.id.pnlMoments)));
        assertOpens(activity, R.id.pnlFollows, ActivityMomentsUser.UserTab.FOLLOWS);
        assertOpens(activity, R.id.pnlMoments, ActivityMomentsUser.UserTab.MOMENTS);
        StandInSession.settle();
        Touch.tap(activity.findViewById(R.id.iv_more_detail_other));
        StandInSession.settle();
        EditText about = (EditText) ((ViewGroup) activity.findViewById(R.id.viewAbout).findViewById(R.id.pnlValue)).getChildAt(0);
        about.setText("Sailing");
        // Gender: Female is a finger tall; Ok closes the dialog with the choice kept, so "Add more" then adds a language.
        Touch.tap(activity.findViewById(R.id.viewGender));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialog.findViewById(R.id.btnFemale).getHeight() >= dp(activity, 48));
        Touch.tap(dialog, R.id.btnFemale);
        Touch.tap(dialog, "Ok");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Touch.tap(activity.findViewById(R.id.viewImLearning), "Add more");
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialog.findViewById(R.id.btnSave).getHeight() >= dp(activity, 48) && dialog.findViewById(R.id.btnCancel).getHeight() >= dp(activity, 48));
        Touch.tap(dialog, R.id.btnCancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Visited countries, a dialog as wide as the screen: its first row, at the list's top, reads its country on one
        // line and a touch on it ticks it; Ok closes with the country kept.
        Touch.tap(activity.findViewById(R.id.viewCountriesVisit));
        StandInSession.await(() -> ChatJobBase.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class) != null);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CheckBox box = ChatJobBase.first(dialog, CheckBox.class);
        TextView name = ((View) box.getParent()).findViewById(R.id.txtValue);
        String country = name.getText().toString();
        int[] list = new int[2], row = new int[2];
        dialog.findViewById(R.id.lvItems).getLocationInWindow(list);
        ((View) box.getParent()).getLocationInWindow(row);
        assertEquals(activity.getWindow().getDecorView().getWidth() + " 1", dialog.getWidth() + " " + name.getLineCount());
        assertEquals(list[1], row[1]);
        Touch.tap((View) box.getParent());
        assertTrue(box.isChecked());
        Touch.tap(dialog, "Ok");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ChatJobBase.find(activity.findViewById(R.id.viewCountriesVisit), country) != null);
        // Interests: Cancel and Ok close the dialog.
        for (String button : new String[]{"Cancel", "Ok"}) {
            Touch.tap(activity.findViewById(R.id.viewInterests), "Add");
            Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Her birthday, 4 December 1985.
        Touch.tap(activity.findViewById(R.id.viewBirthDate));
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1985, 11, 4);
        Touch.tap(birthday.getButton(DialogInterface.BUTTON_POSITIVE));

        // A picture added from the photo row's add tile: the gallery in the image manager, then Next.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "boat.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ViewGroup photos = (ViewGroup) activity.findViewById(R.id.pnlProfilePhotoItems);
        Touch.tap(photos.getChildAt(photos.getChildCount() - 1));
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok"); // the first pictures' guidelines note
        Touch.tap((View) ChatJobBase.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery").getParent());
        Intent picked = MomentsJobBase.pickInImageManager(activity, picture);
        String url = "useravatars/" + new File(ShareRequest.fromJson(picked.getStringExtra("Tag")).getImages().get(0)).getName();
        StandInSession.await(() -> session.standIn.files.get("/" + url) != null);
        StandInSession.settle();
        // A second picture, which becomes the main one as it is added; a tap on the first makes it main again, and
        // the second's remove X, confirmed, removes it. Each tile shows its picture whole, the controls over it.
        File bay = new File(picture.getParentFile(), "bay.jpg");
        try (FileOutputStream out = new FileOutputStream(bay)) {
            Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Touch.tap(photos.getChildAt(photos.getChildCount() - 1));
        Touch.tap((View) ChatJobBase.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery").getParent());
        MomentsJobBase.pickInImageManager(activity, bay);
        StandInSession.await(() -> photos.getChildCount() == 3 && picture(photos.getChildAt(1)) == 48);
        assertEquals(64, picture(photos.getChildAt(0)));
        Touch.tap(photos.getChildAt(0));
        assertTrue(photos.getChildAt(0).findViewById(R.id.imgSelection).isShown() && !photos.getChildAt(1).findViewById(R.id.imgSelection).isShown());
        Touch.tap(photos.getChildAt(1), R.id.imgAction);
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        StandInSession.await(() -> photos.getChildCount() == 2);
        // The bay again, kept beside the boat, which is made main again.
        Touch.tap(photos.getChildAt(photos.getChildCount() - 1));
        Touch.tap((View) ChatJobBase.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery").getParent());
        MomentsJobBase.pickInImageManager(activity, bay);
        StandInSession.await(() -> photos.getChildCount() == 3);
        Touch.tap(photos.getChildAt(0));

        Touch.tap(activity.findViewById(R.id.iv_save));
        StandInSession.await(() -> "Sailing".equals(AccountApi.section(user, "publicBase").get("about")));
        assertEquals(2, ((Number) AccountApi.section(user, "publicBase").get("gender")).intValue());
        // the commit's reply reaches the signed-in profile after the stand-in kept it
        StandInSession.await(() -> "Sailing".equals(SessionManager.getCurrentAccount().getDetails().getAbout()));
        // The uploaded picture joins the profile the stand-in keeps, and the page shows it.
        assertEquals(url, AccountApi.section(user, "publicBase").get("avatarUrl"));
        StandInSession.await(() -> ((ImageView) activity.findViewById(R.id.imgProfile)).getDrawable() != null
                && ((ImageView) activity.findViewById(R.id.imgProfile)).getDrawable().getIntrinsicWidth() == 64);
        assertEquals(64, picture((View) activity.findViewById(R.id.imgProfile).getParent()));
        // Back on her page, both pictures show: the trust page's seen marks are no privilege that hides them.
        StandInSession.await(() -> activity.getSupportFragmentManager().findFragmentByTag("ME") != null
                && ((ViewGroup) activity.findViewById(R.id.pnlProfilePhotoItems)).getChildCount() == 2);
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.pnlProfilePhotoItems);
        StandInSession.await(() -> picture(tiles.getChildAt(1)) == 48);
        // The settings' profile page reads the kept birthday: an age and her sign.
        View horoscope = Robolectric.buildActivity(ActivityNavigationSettings.class, new Intent(RuntimeEnvironment.getApplication(), ActivityNavigationSettings.class)
                .putExtra("currentTab", ActivityNavigationSettings.SettingsPage.PROFILE.getValue())).setup().get().findViewById(R.id.viewHoroscope);
        assertEquals("Sagittarius", ((TextView) horoscope.findViewById(R.id.txtValue)).getText().toString());
        assertFalse("Empty age".equals(((TextView) horoscope.findViewById(R.id.txtAge)).getText().toString()));
        // The edit page, opened again, shows her birthday.
        Touch.tap(activity.findViewById(R.id.iv_more_detail_other));
        StandInSession.await(() -> ChatJobBase.find(activity.findViewById(R.id.viewBirthDate), new MyDate(1985, 11, 4).toDisplayString()) != null);
        // Tom's view of her page shows both her pictures.
        session.signOut();
        session.signIn("tom@example.com", "secret1");
        ViewGroup hers = Robolectric.buildActivity(ActivityProfileFromAvartar.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityProfileFromAvartar.class).putExtra("user_id", mira)).setup().get().findViewById(R.id.pnlProfilePhotoItems);
        StandInSession.await(() -> hers.getChildCount() == 2);
    }

    /** A save the stand-in can't be reached for says it failed. */
    @Test
    public void aFailedSaveSaysSo() throws Exception {
        ActivityProfileMe activity = Robolectric.buildActivity(ActivityProfileMe.class, new Intent(RuntimeEnvironment.getApplication(), ActivityProfileMe.class)
                .putExtra("User", SessionManager.getCurrentAccount().getDetails().toString())).setup().get();
        StandInSession.settle();
        Touch.tap(activity.findViewById(R.id.iv_more_detail_other));
        StandInSession.settle();
        EditText about = (EditText) ((ViewGroup) activity.findViewById(R.id.viewAbout).findViewById(R.id.pnlValue)).getChildAt(0);
        about.setText("Sailing");
        session.standIn.stop();
        ShadowToast.reset();
        Touch.tap(activity.findViewById(R.id.iv_save));
        StandInSession.await(() -> ShadowToast.getTextOfLatestToast() != null || activity.getSupportFragmentManager().findFragmentByTag("ME") != null);
        assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
    }

    /** The width of the picture a photo tile shows, its photo as large as the tile. */
    private static int picture(View tile) {
        ImageView photo = tile.findViewById(R.id.imgProfile);
        assertEquals(tile.getWidth() + "x" + tile.getHeight(), photo.getWidth() + "x" + photo.getHeight());
        return photo.getDrawable() == null ? 0 : photo.getDrawable().getIntrinsicWidth();
    }

    /** A tap on the counter's panel opens the moments screen on this tab. */
    private static void assertOpens(Activity activity, int panel, ActivityMomentsUser.UserTab tab) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the page's scroll to its top has ended
        Touch.tap(activity.findViewById(panel));
        Intent started; // the first moments screen started since the last look
        do
            started = shadowOf(activity).getNextStartedActivity();
        while (!ActivityMomentsUser.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(tab.getValue(), started.getIntExtra("fragment", -1));
    }

    private static float dp(Activity activity, int dp) {
        return dp * activity.getResources().getDisplayMetrics().density;
    }

    private static String counter(Activity activity, int panel) {
        return ((TextView) activity.findViewById(panel).findViewById(R.id.txtNumber)).getText().toString();
    }
}
