/*
 * Holds a list of download entries and, when run, asks each entry in list order to reapply its
 * action and then apply its status. Any exception ends the pass and is logged instead of being
 * thrown to the thread that runs it.
 */
package com.zenvitor.android.installation;

import com.zenvitor.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class InstallationDispatcher implements Runnable {
    private volatile List<DownloadEntry> requests;

    public void setRequests(List<DownloadEntry> requests) {
        this.requests = requests;
    }

    /**
     * Creates the list on first use and skips an entry the list already contains, which is checked
     * with `equals` through `contains`.
     */
    public void addRequest(DownloadEntry request) {
        if (requests == null)
            requests = new ArrayList<>();
        if (!requests.contains(request))
            requests.add(request);
    }

    @Override
    public void run() {
        try {
            // Reads the volatile field once, so the loop works on one list even if `setRequests`
            // swaps it during the pass.
            List<DownloadEntry> requests = this.requests;
            if (requests == null)
                return;
            for(DownloadEntry request: requests) {
                request.reapplyAction();
                request.applyStatus();
            }
        } catch(Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
}
