package com.zenvitor.android.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The travel guide: its place picker lists the stand-in's countries and asks for the chosen
 * country's places; a place to go and a home place picked there reach step 3, whose commit the
 * stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelGuideJobTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The shown list with items inside the view, or null. */
    private static AdapterView<?> list(View view) {
        if (view instanceof AdapterView && view.isShown() && ((AdapterView<?>) view).getAdapter() != null && ((AdapterView<?>) view).getAdapter().getCount() > 0)
            return (AdapterView<?>) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = list(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static View level(ActivityTravelLocation picker, String level) {
        return picker.getSupportFragmentManager().findFragmentByTag(level) == null ? null
                : picker.getSupportFragmentManager().findFragmentByTag(level).getView();
    }

    /** Taps the level's row once the stand-in's areas have come, and waits until the picker leaves that level. */
    private static void pick(ActivityTravelLocation picker, String level, int row) throws Exception {
        StandInSession.await(() -> level(picker, level) != null && list(level(picker, level)) != null);
        AdapterView<?> items = list(level(picker, level));
        ShadowLooper.idleMainLooper();
        View tapped = items.getChildAt(row);
        // a row that starts a letter's section holds its header above the place
        Touch.tap(tapped instanceof WrapperView ? ((WrapperView) tapped).getItem() : tapped);
        StandInSession.await(() -> picker.isFinishing() || picker.getSupportFragmentManager().findFragmentByTag(level) == null);
    }

    /** Whether the view's image holds a loaded picture (the stand-in's placeholder flag). */
    private static boolean hasFlag(View view) {
        return ((ImageView) view.findViewById(R.id.imgValue)).getDrawable() instanceof BitmapDrawable;
    }

    /** The country rows read the places' names, grouped by their first letters, and show their flags. */
    private static void assertCountryRows(ActivityTravelLocation picker) throws Exception {
        StandInSession.await(() -> level(picker, "COUNTRY") != null && list(level(picker, "COUNTRY")) != null);
        SectionalListView rows = (SectionalListView) level(picker, "COUNTRY").findViewById(R.id.lvItems);
        SectionalListView.SectionalListAdapter<?> adapter = (SectionalListView.SectionalListAdapter<?>) rows.getAdapter();
        StringBuilder names = new StringBuilder(), sections = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(((TextView) adapter.getView(i, null, rows).findViewById(R.id.txtValue)).getText()).append(',');
            sections.append((char) adapter.getHeaderId(i));
        }
        assertEquals("France,Germany,Italy,Japan,Spain,United Kingdom,United States,", names.toString());
        assertEquals("FGIJSUU", sections.toString());
        StandInSession.await(() -> hasFlag(adapter.getView(0, null, rows)));
        // The letter headers, which take touches, are a finger's height.
        ViewGroup shown = (ViewGroup) list(rows);
        for (int i = 0; i < shown.getChildCount(); i++)
            if (((WrapperView) shown.getChildAt(i)).hasHeader())
                assertTrue(((WrapperView) shown.getChildAt(i)).getHeader().getHeight() >= 48 * rows.getResources().getDisplayMetrics().density);
    }

    /** Types the query into the level's search field and waits for the places found in the list's stead. */
    private static void search(ActivityTravelLocation picker, String level, String query) throws Exception {
        Touch.tap(level(picker, level), R.id.txtSearch);
        ((EditText) level(picker, level).findViewById(R.id.txtSearch)).setText(query);
        StandInSession.await(() -> !level(picker, level).findViewById(R.id.lvItems).isShown() && list(level(picker, level)) != null);
    }

    /**
     * Opens the picker from the step's place row, types the query (if any) into the country level's search, and taps
     * the given row on each level from the country down (on the country level, among the places found); unless a
     * bottom place closed the picker, Select then takes the place shown on the level reached. Returns the picker.
     */
    private static ActivityTravelLocation pickPlace(ActivityTravelGuide guide, String query, int... rows) throws Exception {
        Touch.tap(guide.findViewById(R.id.pnlPlace));
        Intent open = shadowOf(guide).getNextStartedActivityForResult().intent;
        ActivityTravelLocation picker = Robolectric.buildActivity(ActivityTravelLocation.class, open).setup().get();
        assertCountryRows(picker);
        if (query != null) {
            search(picker, "COUNTRY", query);
            // A place found takes its row's width: the touch mid-row, beside its word, picks it.
            ShadowLooper.idleMainLooper();
            View found = list(level(picker, "COUNTRY")).getChildAt(0);
            TextView word = found.findViewById(R.id.txtValue);
            assertTrue(found.getWidth() == level(picker, "COUNTRY").getWidth() && word.getLeft() + word.getLayout().getLineWidth(0) < found.getWidth() / 2);
        }
        for (int i = 0; i < rows.length; i++)
            pick(picker, ActivityTravelLocation.LocationLevel.values()[i].name(), rows[i]);
        if (!picker.isFinishing()) {
            assertTrue(hasFlag(picker.findViewById(R.id.viewCurrentSelector)));
            Touch.tap(picker.findViewById(R.id.btnSelect));
        }
        shadowOf(guide).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void placesPickedFromTheServersAreasReachStep3AndTheServerKeepsTheCommit() throws Exception {
        session.signUp("ann@example.com", "secret1", "Ann");
        ActivityTravelGuide guide = Robolectric.buildActivity(ActivityTravelGuide.class).setup().get();
        StandInSession.await(() -> guide.findViewById(R.id.pnlPlace) != null && guide.findViewById(R.id.pnlPlace).isShown());
        pickPlace(guide, "fran", 0);
        // France, found by its name, gets its next level from the stand-in for that country.
        StandInSession.await(() -> session.standIn.log.toString().contains("&id=250&country=FR"));
        Touch.tap(guide.findViewById(R.id.btnNext));
        // Step 1's page fades out first.
        StandInSession.await(() -> guide.getSupportFragmentManager().findFragmentByTag("STEP2") != null
                && ((ViewGroup) guide.findViewById(R.id.content_frame)).getChildCount() == 1);
        // Italy's Lazio moves the picker to its cities with Lazio shown for Select; Rome is then taken at once.
        View lazio = level(pickPlace(guide, null, 2, 0), "CITY").findViewById(R.id.viewCurrentSelector);
        assertEquals("Lazio / Italy", ((TextView) lazio.findViewById(R.id.txtValue)).getText().toString());
        assertEquals("Lazio / Italy", ((TextView) guide.findViewById(R.id.pnlPlace).findViewById(R.id.txt)).getText().toString());
        pickPlace(guide, null, 2, 0, 0);
        Touch.tap(guide.findViewById(R.id.chkMealTogether));
        Touch.tap(guide.findViewById(R.id.btnNext));
        StandInSession.await(() -> !session.standIn.travel.table("guide").isEmpty());
        Map<String, Object> kept = session.standIn.travel.table("guide").get(0);
        assertEquals("FR", kept.get("countryTravelTo"));
        assertEquals("250", kept.get("AreaIdTravelTo"));
        assertEquals("2", kept.get("hostService"));
        assertEquals("[3800101, IT, Lazio, Rome]", "" + Arrays.asList(kept.get("hostAreaId"), kept.get("hostCountry"), kept.get("hostProvince"), kept.get("hostCity")));
        assertTrue(guide.getSupportFragmentManager().findFragmentByTag("STEP3").isAdded());
    }

    @Test
    public void aViewAddedForAnAreasFlagIsToldWhenTheFlagLoads() throws Exception {
        session.signUp("ann@example.com", "secret1", "Ann");
        ProfileContext profile = SessionManager.getCurrentAccount();
        StandInSession.await(() -> profile.getCacheHelper().getLanguageItem("FR") != null);
        CountryArea france = new CountryArea(profile, new JSONObject("{\"id\":\"250\",\"code\":\"FR\",\"level\":\"0\"}"));
        AtomicReference<BitmapDrawable> loaded = new AtomicReference<>();
        AvatarIconListener view = new AvatarIconListener() {
            @Override
            public void onIconLoaded(BitmapDrawable icon) {
                loaded.set(icon);
            }
        };
        france.addImageCallback(view);
        // Not loaded yet: the flag comes from the stand-in, and the view added is told.
        assertNull(france.getImageDrawable());
        StandInSession.await(() -> loaded.get() != null);
    }
}
