/*
 * Background check that first confirms internet access and then picks a server endpoint. It pings
 * two public endpoints concurrently. If neither answers, it records a maintenance rule of -10 and
 * returns an empty list without looking up servers. Otherwise it selects the best of the
 * configured default endpoints and returns at most one `ServerInfo`. Subclasses read the recorded
 * rule through `getMaintenanceRule`.
 */
package com.zenvitor.android.tasks;

import android.os.AsyncTask;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.tasks.ping.ConcurrentPing;
import com.zenvitor.android.common.tasks.ping.InternetEndpointWrapper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.messages.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public abstract class EndpointCheckTask extends AsyncTask<Void, Void, List<ServerInfo>> {
    private final boolean isMainThread;
    private MaintenanceRule maintenanceRule;

    protected EndpointCheckTask(boolean isMainThread) {
        this.isMainThread = isMainThread;
    }

    @Override
    protected List<ServerInfo> doInBackground(Void... params) {
        return fetchEndpoints(params);
    }

    protected List<ServerInfo> fetchEndpoints(Void... params) {
        try {
            // If the ping itself throws, the exception is logged and the server lookup still runs.
            ConcurrentPing<InternetEndpointWrapper> ping = new ConcurrentPing<>(1, isMainThread
                    , new InternetEndpointWrapper[]{InternetEndpointWrapper.GOOGLE_ENDPOINT, InternetEndpointWrapper.BAIDU_ENDPOINT});
            InternetEndpointWrapper internetEndpoint = ping.pingFirstAvailable();
            if (internetEndpoint == null) {
                maintenanceRule = new MaintenanceRule(-10);
                return new ArrayList<>();
            }
        } catch(Exception e) {
            AppLogger.logInfo(e);
        }

        List<ServerInfo> endpoints = new ArrayList<>();
        try {
            ServerInfo endpoint = fetchEndpoint();
            if (endpoint != null)
                endpoints.add(endpoint);
        } catch (Exception e) {
            AppLogger.logInfo(e);
        }

        return endpoints;
    }

    /**
     * Null unless the ping found no reachable endpoint during this task.
     */
    protected MaintenanceRule getMaintenanceRule() {
        return maintenanceRule;
    }

    /**
     * Returns null when no default endpoints exist or the best choice is missing or invalid. A
     * `MaintenanceException` from the selection gives a `ServerInfo` that carries only the
     * exception's maintenance rule.
     */
    private ServerInfo fetchEndpoint() throws TimeoutException {
        ServerInfo endpointChat = null;
        List<Endpoint> endpoints = ApiUrls.getDefaultEndpoints();
        if (endpoints != null && endpoints.size() != 0) {
            try {
                ApiUrls apiEndpoint = ApiUrls.selectBest(1, endpoints.toArray(new Endpoint[endpoints.size()]));
                if (apiEndpoint != null && apiEndpoint.isValid()) {
                    endpointChat = new ServerInfo();
                    endpointChat.setUrls(apiEndpoint);
                }
            } catch (MaintenanceException e) {
                endpointChat = new ServerInfo().setMaintenanceRule((MaintenanceRule)e.getRule());
            }
        }

        return endpointChat;
    }
}
