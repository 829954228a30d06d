/*
 * Reacts to a push token refresh by clearing the stored token through PushTokenManager. Any
 * exception is logged so it does not escape the callback.
 */
package com.zenvitor.android.servers.push;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.session.PushTokenManager;

/**
 * Слушатель на обновление токена Google Push
 *
 */
public class GcmInstanceIDService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try{
            PushTokenManager.getInstance().clearToken();
        }catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
}
