/*
 * Runs place lookups for a profile on a shared thread pool and delivers the results to listeners.
 * Nearby and autocomplete searches are queued, and a single worker, guarded by the running
 * counter, drains the queue and runs only the newest usable request before notifying its listener.
 * Place details bypass the queue: they fetch the details, then reverse-geocode the place's
 * location to fill in its address. Each lookup makes up to two attempts. A response that asks for
 * a retry switches that lookup to the proxy API and starts a five-minute window, kept in
 * retryAfter, during which new lookups begin on the proxy.
 */
package com.zenvitor.android.servers.web.chat;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.models.places.GooglePlaceWrapper;
import com.zenvitor.android.rest.request.geo_google.EGeoApiType;
import com.zenvitor.android.rest.request.geo_google.GoogleAutoPlace;
import com.zenvitor.android.rest.request.geo_google.GooglePlace;
import com.zenvitor.android.rest.request.geo_google.GooglePlaceLocation;
import com.zenvitor.android.rest.request.geo_google.IGooglePlace;
import com.zenvitor.android.rest.request.geo_google.RequestGoogleGeoAutoPlaces;
import com.zenvitor.android.rest.request.geo_google.RequestGoogleGeoNearPlaces;
import com.zenvitor.android.rest.request.geo_google.RequestGoogleGeoPlaceDetails;
import com.zenvitor.android.rest.request.geo_google.RequestGoogleGeoReverseGeocoding;
import com.zenvitor.android.rest.response.geo_google.GoogleGeoData;
import com.zenvitor.android.rest.response.geo_google.ResponseGoogleGeo;
import com.zenvitor.android.servers.ThreadPools;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class GeoLookup {

    /**
     * Requests waiting for the worker. A concurrent queue lets callers add while the worker polls.
     */
    private final ConcurrentLinkedQueue<GeoRequest> requests = new ConcurrentLinkedQueue<>();
    /**
     * 0 when no worker is scheduled and 1 while one is; compareAndSet keeps it to one worker at a
     * time.
     */
    private final AtomicInteger running = new AtomicInteger(0);
    /**
     * System.nanoTime value, set by backOff, until which new lookups start on the proxy API.
     */
    private final AtomicLong retryAfter = new AtomicLong(0);
    private final ProfileContext profile;

    public interface Listener {
        void onResult(String aQuery, List<GooglePlaceWrapper> aPlacesWrapped);
    }

    public GeoLookup(ProfileContext aProfile) {
        this.profile = aProfile;
    }

    private ProfileContext getProfile() {
        return profile;
    }

    /**
     * Nearby search is not a text search, so its null query does not cause the worker to skip it.
     */
    public void requestNearbyPlaces(Listener aCallback, double aLatitude, double aLongitude) {
        requests.add(new GeoRequest(aCallback, null, aLatitude, aLongitude, false));
        processQueue();
    }

    /**
     * Autocomplete with NaN coordinates, so no location is sent.
     */
    public void requestAutoPlaces(Listener aCallback, String aQuery) {
        requests.add(new GeoRequest(aCallback, aQuery));
        processQueue();
    }

    public void requestAutoPlacesNear(Listener aCallback, String aQuery, double aLat, double aLng) {
        requests.add(new GeoRequest(aCallback, aQuery, aLat, aLng, true));
        processQueue();
    }

    /**
     * Runs at once on the pool instead of through the queue, so later searches never supersede it,
     * and the API choice is fixed at call time. notifyListener is reached on every path: with one
     * wrapped place when both steps succeed, otherwise with null results.
     */
    public void requestPlaceDetails(Listener aCallback, final IGooglePlace aPlaceStub) {
        final GeoRequest request = new GeoRequest(aCallback, null);
        request.apiType = currentGeoApi();
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                ProfileContext context = getProfile();
                try {
                    GooglePlace place = fetchPlaceDetails(request, aPlaceStub);
                    if (place != null) {
                        List<GooglePlace> places = reverseGeocode(request, place);
                        // Address data comes from the first reverse-geocoding hit. Without one,
                        // the details result is not delivered.
                        if (places != null && !places.isEmpty()) {
                            GooglePlace firstResult = places.get(0);
                            place.setAddressComponents(firstResult.getAddressComponents());
                            place.setFormattedAddress(firstResult.getFormattedAddress());

                            request.results = new ArrayList<>();
                            request.results.add(new GooglePlaceWrapper(place));
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                } finally {
                    notifyListener(context, request);
                }
            }
        });
    }

    private void processQueue() {
        // Only one worker runs. Later calls just add to the queue, which the running worker
        // drains.
        if (!running.compareAndSet(0, 1))
            return;

        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                GeoRequest lastRequest = null;
                try {
                    // Only the most recent queued request is executed; older ones are skipped.
                    while (true) {
                        GeoRequest request = requests.poll();
                        if (request != null) {
                            // A text search with an empty query is dropped and does not replace
                            // the last kept request.
                            if (request.textSearch && StringHelper.isEmpty((CharSequence) request.query))
                                continue;
                            lastRequest = request;
                        } else {
                            if (lastRequest != null) {
                                // The API is chosen at run time, so a back-off started by an
                                // earlier lookup applies here.
                                lastRequest.apiType = currentGeoApi();
                                lastRequest.results = lastRequest.textSearch ? wrapPlaces(searchAutoPlaces(lastRequest))
                                        : wrapPlaces(searchNearbyPlaces(lastRequest));
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                } finally {
                    // running is cleared before the queue check, so a request added meanwhile can
                    // start a worker. If more requests arrived during the search, the finished
                    // result is not delivered and a new pass starts. E.g. with A, B and C queued
                    // before the worker polls, only C is searched, and only C's listener hears
                    // back unless D arrives during C's search.
                    running.set(0);
                    if (requests.isEmpty())
                        notifyListener(getProfile(), lastRequest);
                    else
                        processQueue();
                }
            }
        });
    }

    private EGeoApiType currentGeoApi() {
        // Within five minutes of the last retry response, lookups start on the proxy; after that,
        // on the default API.
        if (retryAfter.get() > System.nanoTime())
            return EGeoApiType.PROXY;
        else
            return EGeoApiType.DEFAULT;
    }

    /**
     * A null request, as from a pass in which every polled request was skipped, produces no
     * callback. Delivery goes through the profile preferences' post. The listener is read from a
     * soft reference, so a listener that has been cleared gets nothing.
     */
    private void notifyListener(final ProfileContext aContext, final GeoRequest aRequest) {
        if (aRequest == null)
            return;

        aContext.getPreferences().post(new ValueTask<GeoRequest>(aContext, aRequest) {
            @Override
            public void onValue(GeoRequest aRequest) {
                Listener listener = aRequest.listener.get();
                if (listener != null)
                    try {
                        listener.onResult(aRequest.query, aRequest.results);
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
            }
        });
    }

    /**
     * Up to two attempts. Success returns the places, and a failure without the retry flag gives
     * up with null. A retry flag moves the next attempt to the proxy and starts the back-off
     * window. A null response uses up an attempt and leaves the API unchanged.
     */
    private List<GoogleAutoPlace> searchAutoPlaces(GeoRequest aRequest) throws IOException {
        EGeoApiType apiType = aRequest.apiType;

        int tries = 2;
        while (tries > 0) {
            RequestGoogleGeoAutoPlaces request = new RequestGoogleGeoAutoPlaces(getProfile().getLanguageTools(), apiType);
            request.setInput(aRequest.query);
            // A NaN latitude marks an autocomplete without a location.
            if (!Double.isNaN(aRequest.latitude))
                request.setLocation(aRequest.latitude, aRequest.longitude);
            ResponseGoogleGeo<GoogleGeoData> response = request.execute();

            if (response != null) {
                if (response.isSuccessful())
                    return response.getAutoPlaces();
                else if (!response.isNeedRetry())
                    break;

                apiType = EGeoApiType.PROXY;
                backOff();
            }
            --tries;
        }
        return null;
    }

    /**
     * Same two-attempt rule as searchAutoPlaces, always sending the request's coordinates.
     */
    private List<GooglePlace> searchNearbyPlaces(GeoRequest aRequest) throws IOException {
        EGeoApiType apiType = aRequest.apiType;

        int tries = 2;
        while (tries > 0) {
            RequestGoogleGeoNearPlaces request = new RequestGoogleGeoNearPlaces(getProfile().getLanguageTools(), apiType);
            request.setLocation(aRequest.latitude, aRequest.longitude);
            ResponseGoogleGeo<GoogleGeoData> response = request.execute();
            if (response != null) {
                if (response.isSuccessful())
                    return response.getPlaces();
                else if (!response.isNeedRetry())
                    break;

                apiType = EGeoApiType.PROXY;
                backOff();
            }
            --tries;
        }
        return null;
    }

    private void backOff() {
        // Five minutes in nanoseconds, i.e. 300,000,000,000, added to the current nanoTime.
        long time = TimeUnit.NANOSECONDS.convert(5, TimeUnit.MINUTES);
        retryAfter.set(System.nanoTime() + time);
    }

    /**
     * Same two-attempt rule, looking up the stub's place id in the dispatcher's locale.
     */
    private GooglePlace fetchPlaceDetails(GeoRequest aRequest, IGooglePlace aPlaceStub) throws IOException {
        ProfileContext context = getProfile();
        EGeoApiType apiType = aRequest.apiType;

        int tries = 2;
        while (tries > 0) {
            RequestGoogleGeoPlaceDetails request = new RequestGoogleGeoPlaceDetails(context.getLanguageTools(), apiType);
            request.setPlaceID(aPlaceStub.getPlaceID());
            request.setLanguage(context.getDispatcher().getLocale());
            ResponseGoogleGeo<GoogleGeoData> response = request.execute();
            if (response != null) {
                if (response.isSuccessful())
                    return response.getPlaceDetails();
                else if (!response.isNeedRetry())
                    break;

                apiType = EGeoApiType.PROXY;
                backOff();
            }
            --tries;
        }
        return null;
    }

    /**
     * Same two-attempt rule, reverse-geocoding the latitude and longitude of the place's geometry.
     */
    private List<GooglePlace> reverseGeocode(GeoRequest aRequest, IGooglePlace aPlaceStub) throws IOException {
        ProfileContext context = getProfile();
        EGeoApiType apiType = aRequest.apiType;

        int tries = 2;
        while (tries > 0) {
            RequestGoogleGeoReverseGeocoding request = new RequestGoogleGeoReverseGeocoding(context.getLanguageTools(),
                    apiType);
            GooglePlaceLocation location = aPlaceStub.getGeometry().getLocation();
            request.setLocation(location.getLatitude(), location.getLongitude());
            ResponseGoogleGeo<GoogleGeoData> response = request.execute();
            if (response != null) {
                if (response.isSuccessful())
                    return response.getPlaces();
                else if (!response.isNeedRetry())
                    break;

                apiType = EGeoApiType.PROXY;
                backOff();
            }
            --tries;
        }
        return null;
    }

    /**
     * Wraps each place. Null or empty input yields null rather than an empty list, and listeners
     * then receive that null as results.
     */
    private <T extends IGooglePlace> List<GooglePlaceWrapper> wrapPlaces(List<T> aPlaces) {
        List<GooglePlaceWrapper> list = null;
        if (aPlaces != null && !aPlaces.isEmpty()) {
            list = new ArrayList<>(aPlaces.size());
            for (T item : aPlaces)
                list.add(new GooglePlaceWrapper(item));
        }
        return list;
    }

    /**
     * Mutable state of one lookup, filled in by the worker and read in the callback.
     */
    private static class GeoRequest {
        double latitude;
        double longitude;
        boolean textSearch;
        String query;
        List<GooglePlaceWrapper> results;
        EGeoApiType apiType;
        /**
         * Held softly, so a queued request does not keep its listener strongly reachable, and the
         * listener may be cleared before delivery.
         */
        SoftReference<Listener> listener;

        GeoRequest(Listener aCallback, String aQuery, double aLat, double aLong, boolean aTextSearch) {
            this.latitude = aLat;
            this.longitude = aLong;
            this.query = aQuery;
            this.textSearch = aTextSearch;
            listener = new SoftReference<>(aCallback);
        }

        /**
         * Text search without a location, marked by NaN coordinates.
         */
        GeoRequest(Listener aCallback, String aQuery) {
            this(aCallback, aQuery, Double.NaN, Double.NaN, true);
        }
    }
}
