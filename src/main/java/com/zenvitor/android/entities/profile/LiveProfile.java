/*
 * A DbFactoryProvider that answers only getUserDir, with "live". Every other directory and
 * connection getter throws UnsupportedOperationException, so callers may use it only where just
 * the user folder is read.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.data.factory.connections.DataConnection;
import com.zenvitor.android.data.factory.connections.InfoConnection;
import com.zenvitor.android.data.factory.connections.LocationConnection;
import com.zenvitor.android.data.factory.connections.MediaConnection;

public class LiveProfile extends ConnectionRegistry implements DbFactoryProvider {
    @Override
    public String getDataDir() {
        // Unlike LocalProfileSource, there is no data directory or connection here, and callers
        // must not request them.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getUserDir() {
        return "live";
    }

    @Override
    public String getTempDir() {
        throw new UnsupportedOperationException();
    }

    @Override
    public InfoConnection getInfoConnection() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DataConnection getDataConnection() {
        throw new UnsupportedOperationException();
    }

    @Override
    public LocationConnection getLocationConnection() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MediaConnection getMediaConnection() {
        throw new UnsupportedOperationException();
    }
}
