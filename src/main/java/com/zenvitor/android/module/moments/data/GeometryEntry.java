/*
 * Geometry of a place: a location plus an optional viewport kept as a nested ViewportBase. Corner
 * setters write into the nested viewport, but the location and the viewport reach this entry's own
 * JSON only when toJObject runs.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.rest.request.geo_google.GooglePlaceGeometry;
import com.zenvitor.android.rest.request.geo_google.GooglePlaceViewPort;

import org.json.JSONObject;

public class GeometryEntry extends ViewportBase {
    private LatLngEntry location;
    private LatLngEntry northEast;
    private LatLngEntry southWest;
    private ViewportBase viewport;

    public GeometryEntry() {
    }

    /**
     * The location is always set, even when Google supplies none; corners are added only when a
     * viewport exists.
     */
    public GeometryEntry(GooglePlaceGeometry geometry) {
        LatLngEntry placeLocation = new LatLngEntry(geometry.getLocation());
        setLocation(placeLocation);

        GooglePlaceViewPort viewport = geometry.getViewPort();
        if (viewport != null) {
            LatLngEntry northeast = new LatLngEntry(viewport.getNorthEast());
            setNorthEast(northeast);

            LatLngEntry southwest = new LatLngEntry(viewport.getSouthWest());
            setSouthWest(southwest);
        }
    }

    /**
     * Picks up an existing vp object, or creates an empty one, the first time a corner is set.
     */
    private ViewportBase getViewportEntry() {
        if (viewport == null)
            viewport = getViewport("vp");
        return viewport;
    }

    public void setLocation(LatLngEntry location) {
        this.location = location;
    }

    public void setSouthWest(LatLngEntry southWest) {
        this.southWest = southWest;
        getViewportEntry().putViewport("sw", this.southWest);
    }

    public void setNorthEast(LatLngEntry northEast) {
        this.northEast = northEast;
        getViewportEntry().putViewport("ne", this.northEast);
    }

    /**
     * setLocation must already have been called with a non-null entry; vp is written only after a
     * corner has been set.
     */
    @Override
    public JSONObject toJObject() {
        put("loc", location.toJObject());
        if (viewport != null)
            put("vp", viewport.toJObject());
        return super.toJObject();
    }
}
