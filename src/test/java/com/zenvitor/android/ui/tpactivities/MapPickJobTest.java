package com.zenvitor.android.ui.tpactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.ui.activities.ActivityMyRequestBooking;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A place picked on the (Baidu) map goes back to the bill: the device's last fix, its address from the platform geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPickJobTest.DeviceGeocoder.class)
public class MapPickJobTest {
    private StandInSession session;
    private String me, bob;

    /** The device's geocoder: every point lies in the Louvre's street. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Reports a geocoder as present, so callers that check Geocoder.isPresent go on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.FRANCE);
            address.setFeatureName("Musée du Louvre");
            address.setAddressLine(0, "Rue de Rivoli, 75001 Paris");
            address.setCountryCode("FR");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void signIn() throws Exception {
        session = StandInSession.start();
        // Bob makes his account in the app and signs out, his device session closed; then Ann makes hers
        bob = session.signedOut("bob@example.org", "secret1", "Bob");
        me = session.signUp("ann@example.org", "secret1", "Ann");
    }

    @After
    public void signOut() {
        session.stop();
    }

    @Test
    public void aPlacePickedOnTheMapReachesTheBill() throws Exception {
        // The form names the signed-in user as traveller and bob as host, with one guest; the
        // second test later waits for that "1" on the booking screen.
        String bill = post("TravelerSendRequestToHoster", "UserId=" + me + "&TravelUserId=" + me + "&HostUserId=" + bob
                + "&going_to_country=FR&guest_count=1&arrival_date=2030-05-01&departure_date=2030-05-03");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8606);
        fix.setLongitude(2.3376);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix at 48.8606, 2.3376 becomes the GPS provider's last known location, which is why
        // the assertion at the end looks for "48.86".
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // External storage is reported as mounted before the map activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent declared = new Intent(RuntimeEnvironment.getApplication(), ActivityLocation.class);
        // resolveActivity returns null for a component missing from the manifest, so this asserts
        // that ActivityLocation is declared.
        assertTrue(declared.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()) != null);
        ActivityLocation map = Robolectric.buildActivity(ActivityLocation.class, new Intent(RuntimeEnvironment.getApplication(), ActivityLocation.class)
                .putExtra("location", "location").putExtra("from", "from_bill").putExtra("activity_name", "ActivityMyRequestBooking")
                .putExtra("bill_id", bill).putExtra("bill_user_id", bob).putExtra("locationTag", "travel")).setup().get();
        // Settling lets the map screen finish its start-up work before send is tapped.
        StandInSession.settle();
        Touch.tap(map.findViewById(R.id.tv_send));
        // The row is fetched once, and the wait below reads this same map on each poll.
        Map<String, Object> row = session.standIn.travel.row("bill", bill);
        StandInSession.await(() -> String.valueOf(row.get("shared_location")).contains("Louvre"));
        // Once the address is present, the shared text must also carry the fix's latitude.
        assertTrue(String.valueOf(row.get("shared_location")).contains("48.86"));
    }

    /** With Google's map app on the phone but no Play services, the bill's location button opens the (Baidu) map to pick on. */
    @Test
    public void withGoogleMapsButNoPlayServicesTheBillsLocationButtonOpensTheMap() throws Exception {
        String bill = post("TravelerSendRequestToHoster", "UserId=" + me + "&TravelUserId=" + me + "&HostUserId=" + bob
                + "&going_to_country=FR&guest_count=1&arrival_date=2030-05-01&departure_date=2030-05-03");
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        ActivityMyRequestBooking booking = Robolectric.buildActivity(ActivityMyRequestBooking.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMyRequestBooking.class).putExtra("bill_id", bill)).setup().get();
        final TextView guests = (TextView) booking.findViewById(R.id.tv_guestnum_right);
        final View pin = booking.findViewById(R.id.iv_location);
        StandInSession.await(() -> "1".equals(guests.getText().toString()) && pin.isShown());
        // Clearing earlier started activities leaves only the pin's start to be found.
        shadowOf(booking).clearNextStartedActivities();
        Touch.tap(pin);
        StandInSession.await(() -> shadowOf(booking).peekNextStartedActivity() != null);
        assertEquals(ActivityLocation.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
    }

    /** One travel interface action as the app of the user named in the form would send it; returns the new bill's id. */
    private String post(String action, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(session.standIn.url() + "/Interface").openConnection(Proxy.NO_PROXY);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is "action=" plus the caller's form joined with "&", written as UTF-8 without
        // further encoding.
        http.getOutputStream().write(("action=" + action + "&" + form).getBytes("UTF-8"));
        String reply = new String(http.getInputStream().readAllBytes(), "UTF-8");
        // The reply is parsed as JSON, and its bill_id is returned as text; String.valueOf turns a
        // missing id into "null".
        return String.valueOf(com.zenvitor.standin.Json.object(reply).get("bill_id"));
    }
}
