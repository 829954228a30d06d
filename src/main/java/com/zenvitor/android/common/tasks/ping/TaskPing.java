/*
 * Base for a background task that produces a list of service entries. Its nested PingTask builds
 * one ServiceEntry for a build type. It asks the URL holder source for that type's endpoints and
 * requests URL holders across them. On success it attaches the holders and a copy of the fallback
 * endpoint at the same location.
 */
package com.zenvitor.android.common.tasks.ping;

import android.os.AsyncTask;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.help_classes.IUrlHoldersWrapper;
import com.zenvitor.android.common.help_classes.config.EBuildType;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.help_classes.config.UrlsMultiHolder;
import com.zenvitor.android.common.models.ServiceEntry;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

public abstract class TaskPing extends AsyncTask<Void, Integer, List<ServiceEntry>> {
    private static class PingTask implements Callable {
        private IUrlHoldersWrapper urlHolders;
        private EBuildType buildType;

        @Override
        public Object call() throws Exception {
            return fetchServiceEntry();
        }

        public ServiceEntry fetchServiceEntry() throws TimeoutException {
            ServiceEntry serviceEntryResult = null;

            List<Endpoint> endpoints = urlHolders.getEndpoints(buildType);
            // With no endpoints there is no entry: null is returned before any request is made.
            if (endpoints == null || endpoints.size() == 0)
                return null;


            try {
                UrlsMultiHolder holders = urlHolders.getUrlHolders(1, buildType, endpoints.toArray(new Endpoint[endpoints.size()]));
                if (holders != null && holders.isValid()){
                    serviceEntryResult = new ServiceEntry(buildType, urlHolders);
                    serviceEntryResult.setUrlHolders(holders);
                    // Picks the first fallback endpoint whose location equals the holders'
                    // location; if none matches, no endpoint is set here.
                    for(Endpoint endpoint : urlHolders.getFallbackEndpoints(buildType)){
                        if (endpoint.getLocation() == holders.getLocation()){
                            serviceEntryResult.setEndpoint(endpoint.copy());
                            break;
                        }
                    }
                }
            } catch (TimeoutException ignored) {
            } catch (MaintenanceException e) {
                // Maintenance produces an entry that carries the rule instead of holders, while a
                // timeout, like invalid holders, returns null.
                serviceEntryResult = new ServiceEntry(buildType, urlHolders).setMaintenance((MaintenanceRule)e.getRule());
            }

            return serviceEntryResult;
        }
    }
}
