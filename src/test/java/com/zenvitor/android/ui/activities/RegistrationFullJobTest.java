package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.SectionalAdapterEmpty;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.chat.data.ChatTime;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Completing the profile: an account whose first three steps were filled and left earlier opens on the
 * hosting step, shows steps 3 and 2 on the way back, and "Update account" saves it and reaches the
 * documents step, whose Provide now opens the trust page; adding a trip then opens. A new user goes
 * through every step (a gallery photo, birthday, gender,
 * nationality, location, native language, trip, another place, a spoken language, hosting place and services,
 * Provide later), each step keeps and shows what was
 * entered as places are picked, the stand-in keeps each value, and the main screen's add button then
 * opens adding a trip and a stay. One who hosts but unticks every service has none kept.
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
        return shown(Robolectric.buildActivity(ActivityRegistrationFull.class).setup(), step).get();
    }

    private static ActivityController<ActivityRegistrationFull> shown(ActivityController<ActivityRegistrationFull> screen, String step) throws Exception {
        ActivityRegistrationFull activity = screen.get();
        StandInSession.await(() -> activity.getSupportFragmentManager().findFragmentByTag(step) != null
                && activity.getSupportFragmentManager().findFragmentByTag(step).getView() != null);
        return screen;
    }

    @Test
    public void updateAccountOnTheHostingStepReachesTheDocumentsStep() throws Exception {
        session.signUp("ann@example.com", "secret1", "Ann");
        // Ann fills the first three steps, sees the hosting step, goes back to step 3 and cancels, keeping what she entered.
        ActivityRegistrationFull left = throughTrip(shown(Robolectric.buildActivity(ActivityRegistrationFull.class).setup(), "FULL1"), R.id.btnFemale, "Germany", "Berlin");
        Touch.tap(left.findViewById(R.id.btnUpdateAccount));
        StandInSession.await(() -> left.findViewById(R.id.pnlHostingPlace) != null);
        Touch.tap(left.findViewById(R.id.btnBack));
        StandInSession.await(() -> left.findViewById(R.id.imgCancel) != null);
        Touch.tap(left.findViewById(R.id.imgCancel));
        Touch.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        StandInSession.await(left::isFinishing);

        ActivityRegistrationFull activity = open("FULL4");
        Touch.tap(activity.findViewById(R.id.btnBack));
        StandInSession.await(() -> activity.findViewById(R.id.txtNativeLang) != null);
        Touch.tap(activity.findViewById(R.id.btnBack));
        StandInSession.await(() -> activity.findViewById(R.id.pnlNationality) != null);

        ActivityRegistrationFull again = open("FULL4");
        Touch.tap(again.findViewById(R.id.btnUpdateAccount));
        // Saved, the account is read back from the server and the documents step shows.
        StandInSession.await(() -> again.findViewById(R.id.btnProvideNow) != null);
        // Provide now opens the trust page, where the documents are given.
        Touch.tap(again.findViewById(R.id.btnProvideNow));
        assertTrue(started(ActivityNavigationSettings.class.getName()) != null);
        // Step 1's Next always keeps a birthday, so the saved steps 1-3 make the profile complete: adding a trip opens.
        assertEquals(ActivityAddTrip.class.getName(), add("TRAVEL"));
    }

    /** Taps the add button on the main screen's tab: the screen it opens, else the message of the prompt shown (then put off). */
    private static String add(String tab) throws Exception {
        ActivityManage manage = Robolectric.buildActivity(ActivityManage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityManage.class).putExtra("tab", tab)).setup().get();
        StandInSession.await(() -> manage.findViewById(R.id.iv_plan_add) != null && manage.findViewById(R.id.iv_plan_add).hasOnClickListeners());
        shadowOf(manage).clearNextStartedActivities();
        Touch.tap(manage.findViewById(R.id.iv_plan_add));
        StandInSession.settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null)
            return next.getComponent().getClassName();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        Touch.tap(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        StandInSession.settle();
        return shadowOf(prompt).getMessage().toString();
    }

    /**
     * Picks the named places, level by level, in the place picker the screen started, and hands the
     * intent the picker starts back to the screen as the platform routes it by the declared launch
     * mode: a single-task screen gets it in the open instance, any other a new instance.
     */
    private static ActivityRegistrationFull pick(ActivityController<ActivityRegistrationFull> screen, String step, String... names) throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!ActivityGetLocation.class.getName().equals(next.getComponent().getClassName()))
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen.pause().stop();
        ActivityGetLocation picker = Robolectric.buildActivity(ActivityGetLocation.class, next).setup().get();
        for (String name : names) {
            View[] row = new View[1];
            StandInSession.await(() -> (row[0] = row(picker, name)) != null);
            Touch.tap(row[0].findViewById(R.id.area_layout));
            StandInSession.settle();
        }
        Intent back = shadowOf(picker).getNextStartedActivity();
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode;
        if (mode == ActivityInfo.LAUNCH_SINGLE_TASK)
            screen.newIntent(back).restart().resume();
        else
            screen = Robolectric.buildActivity(ActivityRegistrationFull.class, back).setup();
        return shown(screen, step).get();
    }

    private static View row(ActivityGetLocation picker, String name) {
        for (Fragment level : picker.getSupportFragmentManager().getFragments()) {
            ListView list = level.getView() == null ? null : (ListView) level.getView().findViewById(R.id.lv_list);
            for (int i = 0; list != null && list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name_en);
                if (title != null && name.equals(title.getText().toString()))
                    return shown(list, i);
            }
        }
        return null;
    }

    /** The list's row at this position, scrolled into the list as a user does. */
    private static View shown(ListView list, int at) {
        list.setSelection(at);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    /** Taps the item the open picker dialog lists at the first position the key matches. */
    public static <T extends SectionalListView.SectionItem> void choose(Function<T, Boolean> key) throws Exception {
        SectionalListView[] picker = new SectionalListView[1];
        StandInSession.await(() -> (picker[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SectionalListView.class)) != null
                && !(picker[0].getAdapter() instanceof SectionalAdapterEmpty));
        @SuppressWarnings("unchecked")
        SectionalListView.SectionalListAdapter<T> items = (SectionalListView.SectionalListAdapter<T>) picker[0].getAdapter();
        int at = 0;
        while (!key.apply(items.getItemAt(at)))
            at++;
        for (int i = 0; i < picker[0].getChildCount(); i++) {
            ListView list = find(picker[0].getChildAt(i), ListView.class);
            if (list != null && list.isShown()) {
                // the sectional list scrolls the row in below its floating letter header, as a user sees it
                picker[0].setSelection(at);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Touch.tap(list.getChildAt(at - list.getFirstVisiblePosition()));
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
        }
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The next activity started with this action or class. */
    private static Intent started(String action) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !action.equals(next.getAction()) && !(next.getComponent() != null && action.equals(next.getComponent().getClassName())))
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next;
    }

    /**
     * A user signed up in the app completes the registration as a user does: FULL1-FULL3 (the gender given by its
     * button's id), Update account on FULL3 and on FULL4 (no hosting place), Provide later on the documents step.
     */
    public static void register(int gender) throws Exception {
        register(gender, "Germany", "Berlin");
    }

    /** As {@link #register(int)}, her location the place picked by these names, level by level. */
    public static void register(int gender, String... place) throws Exception {
        ActivityRegistrationFull more = throughTrip(shown(Robolectric.buildActivity(ActivityRegistrationFull.class).setup(), "FULL1"), gender, place);
        Touch.tap(more.findViewById(R.id.btnUpdateAccount));
        StandInSession.await(() -> more.findViewById(R.id.pnlHostingPlace) != null);
        Touch.tap(more.findViewById(R.id.btnUpdateAccount));
        StandInSession.await(() -> more.findViewById(R.id.btnProvideLater) != null);
        Touch.tap(more.findViewById(R.id.btnProvideLater));
    }

    /** FULL1-FULL3 up to the trip, the location picked by the place's names, each step showing what was entered; returns FULL3. */
    private static ActivityRegistrationFull throughTrip(ActivityController<ActivityRegistrationFull> screen, int gender, String... place) throws Exception {
        ActivityRegistrationFull activity = screen.get();
        File picture = File.createTempFile("ben", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Touch.tap(activity.findViewById(R.id.imgProfilePhoto));
        Touch.tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pnlMenu)).getChildAt(0));
        // The photo guidelines first (as often as the app shows them), then the gallery.
        AlertDialog guidelines = ShadowAlertDialog.getLatestAlertDialog();
        if (guidelines != null && guidelines.isShowing())
            Touch.tap(guidelines.getButton(DialogInterface.BUTTON_NEGATIVE));
        StandInSession.settle();
        shadowOf(activity).receiveResult(started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked photo goes to the crop, which hands it back as it is.
        Intent crop = started("com.android.camera.action.CROP");
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        assertTrue(activity.findViewById(R.id.btnNext).isEnabled());
        // The photo shows: the picked 800 x 600 picture, as the screen sizes it (at most 200 x 200 asked), still 4:3.
        ImageView photo = activity.findViewById(R.id.imgProfilePhoto);
        StandInSession.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() * 4);
        // The birthday shows as a date.
        Touch.tap(activity.findViewById(R.id.pnlBirthday));
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1985, 4, 17);
        Touch.tap(birthday.getButton(DialogInterface.BUTTON_POSITIVE));
        StandInSession.settle();
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(1985, 4, 17).getTime()),
                ((TextView) activity.findViewById(R.id.txtData)).getText().toString());
        Touch.tap(activity.findViewById(gender));
        Touch.tap(activity.findViewById(R.id.btnNext));
        StandInSession.await(() -> activity.findViewById(R.id.pnlNationality) != null);

        // Nationality from the list, location from the place picker: the open screen keeps the nationality.
        Touch.tap(activity.findViewById(R.id.pnlNationality));
        choose((CountryItem country) -> "US".equals(country.getCode()));
        String nationality = ((TextView) activity.findViewById(R.id.txtNationality)).getText().toString();
        Touch.tap(activity.findViewById(R.id.pnlLocation));
        ActivityRegistrationFull step2 = pick(screen, "FULL2", place);
        assertEquals(nationality, ((TextView) step2.findViewById(R.id.txtNationality)).getText().toString());
        Touch.tap(step2.findViewById(R.id.btnNext));
        StandInSession.await(() -> step2.findViewById(R.id.pnlNativeLang) != null);

        // Native language, then the trip: the trip shows as the place, the native language is kept.
        Touch.tap(step2.findViewById(R.id.pnlNativeLang));
        choose((LanguageItem language) -> "de".equals(language.getLanguage().getShortName()));
        String nativeLanguage = ((TextView) step2.findViewById(R.id.txtNativeLang)).getText().toString();
        Touch.tap(step2.findViewById(R.id.pnlVisit));
        ActivityRegistrationFull step3 = pick(screen, "FULL3", "United Kingdom", "England", "London");
        assertEquals(nativeLanguage, ((TextView) step3.findViewById(R.id.txtNativeLang)).getText().toString());
        assertTrue(((TextView) step3.findViewById(R.id.textVisit)).getText().toString().contains("London"));
        return step3;
    }

    @Test
    public void hostingServicesAllUntickedAreNotKept() throws Exception {
        String id = session.signUp("cas@example.com", "secret1", "Cas");
        ActivityController<ActivityRegistrationFull> screen = shown(Robolectric.buildActivity(ActivityRegistrationFull.class).setup(), "FULL1");
        ActivityRegistrationFull more = throughTrip(screen, R.id.btnMale, "Germany", "Berlin");
        Touch.tap(more.findViewById(R.id.btnUpdateAccount));
        StandInSession.await(() -> more.findViewById(R.id.pnlHostingPlace) != null);
        Touch.tap(more.findViewById(R.id.pnlHostingPlace));
        ActivityRegistrationFull step4 = pick(screen, "FULL4", "Japan", "Tokyo");
        // Cas hosts in Tokyo but offers none of the services: he unticks all four, and Update account sends none.
        for (int offer : new int[]{R.id.ll_num1_host_offer, R.id.ll_num2_host_offer, R.id.ll_num3_host_offer, R.id.ll_num4_host_offer}) {
            Touch.tap(step4.findViewById(offer));
            StandInSession.settle();
        }
        Touch.tap(step4.findViewById(R.id.btnUpdateAccount));
        StandInSession.await(() -> step4.findViewById(R.id.btnProvideNow) != null);
        Map<String, Object> guide = session.standIn.travel.find("guide", r -> id.equals(r.get("id"))).get(0);
        assertEquals("39201 ", guide.get("hostAreaId") + " " + (guide.get("hostService") == null ? "" : guide.get("hostService")));
    }

    @Test
    public void newUserGoesThroughEveryStepAndEachValueIsKept() throws Exception {
        String id = session.signUp("ben@example.com", "secret1", "Ben");
        ActivityController<ActivityRegistrationFull> screen = shown(Robolectric.buildActivity(ActivityRegistrationFull.class).setup(), "FULL1");
        ActivityRegistrationFull step3 = throughTrip(screen, R.id.btnMale, "Germany", "Berlin");
        // Another place and a spoken language show as rows.
        Touch.tap(step3.findViewById(R.id.btnAddPlace));
        ActivityRegistrationFull more = pick(screen, "FULL3", "France", "Ile-de-France", "Paris");
        assertTrue(((TextView) ((ViewGroup) more.findViewById(R.id.lvVisit)).getChildAt(0).findViewById(R.id.txtVisit)).getText().toString().contains("Paris"));
        Touch.tap(more.findViewById(R.id.btnAddSpeakLanguage));
        View adding = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Touch.tap(adding, R.id.viewLanguage);
        choose((LanguageItem language) -> "fr".equals(language.getLanguage().getShortName()));
        // The middle one of the form's five stars: he speaks it at Normal, not the Expert it starts at.
        Touch.tap(adding, R.id.viewRating);
        Touch.tap(adding, R.id.btnSave);
        assertTrue(((TextView) ((ViewGroup) more.findViewById(R.id.lvSpeakLanguages)).getChildAt(0).findViewById(R.id.txtValue)).getText().length() > 0);
        assertEquals("Normal", ((TextView) ((ViewGroup) more.findViewById(R.id.lvSpeakLanguages)).getChildAt(0).findViewById(R.id.txtLanguageExperience)).getText().toString());
        Touch.tap(more.findViewById(R.id.btnUpdateAccount));
        StandInSession.await(() -> more.findViewById(R.id.pnlHostingPlace) != null);

        // Hosting place and services (the third one off), then Update account reaches the documents step.
        Touch.tap(more.findViewById(R.id.pnlHostingPlace));
        ActivityRegistrationFull step4 = pick(screen, "FULL4", "Japan", "Tokyo");
        assertTrue(((TextView) step4.findViewById(R.id.txtHostingPlace)).getText().toString().contains("Tokyo"));
        Touch.tap(step4.findViewById(R.id.ll_num3_host_offer));
        StandInSession.settle();
        Touch.tap(step4.findViewById(R.id.btnUpdateAccount));
        StandInSession.await(() -> step4.findViewById(R.id.btnProvideNow) != null);
        // Provide later goes on to the main screen.
        Touch.tap(step4.findViewById(R.id.btnProvideLater));
        assertTrue(started(ActivityManage.class.getName()) != null);

        // The stand-in keeps each value: the trip and the added place as travel areas, the hosting place and services as such.
        Map<String, Object> ben = AccountApi.section(session.standIn.account.userById(id), "publicBase");
        assertEquals("[1, US, DE]", String.valueOf(Arrays.asList(ben.get("gender"), ben.get("nationality"), ben.get("location"))));
        assertTrue(ben.get("avatarUrl") != null && "1985-05-17".equals(DateFormatter.getFormat("yyyy-MM-dd").format(ChatTime.parseDateTime((String) ben.get("birthday"))))
                && String.valueOf(ben.get("langsNative")).contains("locale=de"));
        assertEquals(Json.map("id", id, "AreaIdTravelTo", "8260101,2500101", "hostAreaId", "39201", "hostService", "1,2,8"),
                session.standIn.travel.table("guide").get(0));
        // Opened again, the registration goes on from the hosting step.
        open("FULL4");
        // Complete with no new sign-in: the main screen's add button opens adding a trip and a stay.
        assertEquals(ActivityAddTrip.class.getName(), add("TRAVEL"));
        assertEquals(ActivityAddHost.class.getName(), add("HOST"));
    }
}
