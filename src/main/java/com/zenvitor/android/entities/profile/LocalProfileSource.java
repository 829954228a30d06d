/*
 * Supplies one profile's directories and database connections to code that needs a
 * DbFactoryProvider. The directory getters read from the session's media cache on each call, while
 * the five connection objects are created once per instance and reused. clearConnections resets
 * the inherited registry and then every connection this instance owns.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.data.factory.connections.DataConnection;
import com.zenvitor.android.data.factory.connections.ExtrasConnection;
import com.zenvitor.android.data.factory.connections.InfoConnection;
import com.zenvitor.android.data.factory.connections.LocationConnection;
import com.zenvitor.android.data.factory.connections.MediaConnection;

class LocalProfileSource extends ConnectionRegistry implements DbFactoryProvider {

    private InfoConnection info = new InfoConnection();
    private DataConnection data = new DataConnection();
    private LocationConnection location = new LocationConnection();
    private MediaConnection media = new MediaConnection();
    private ExtrasConnection extras = new ExtrasConnection();
    private ProfileContext session;

    LocalProfileSource(ProfileContext session) {
        this.session = session;
    }

    @Override
    public String getDataDir() {
        // Returns the database name rather than a path, so it needs a non-null session whose media
        // cache is set.
        return session.getMediaCache().getDatabaseName();
    }

    @Override
    public String getUserDir() {
        return "live";
    }

    @Override
    public String getTempDir() {
        return session.getMediaCache().getMediaLibrary().getAbsolutePath();
    }

    @Override
    public InfoConnection getInfoConnection() {
        return info;
    }

    @Override
    public DataConnection getDataConnection() {
        return data;
    }


    @Override
    public LocationConnection getLocationConnection() {
        return location;
    }


    @Override
    public MediaConnection getMediaConnection() {
        return media;
    }

    @Override
    protected void clearConnections() {
        // The inherited registry is cleared first, then each owned connection, including extras,
        // which has no getter here.
        super.clearConnections();
        info.clear();
        location.clear();
        data.clear();
        media.clear();
        extras.clear();
    }
}
