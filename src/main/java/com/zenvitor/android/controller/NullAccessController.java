/*
 * AccessSource that denies access on every call while still returning the account URL
 * configuration held by SessionManager.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.ApiUrls;

public class NullAccessController implements AccessSource {

    @Override
    public ApiUrls getAccountConfig() {
        return SessionManager.getAccountInfo();
    }

    @Override
    public boolean hasAccess() {
        return false;
    }
}
