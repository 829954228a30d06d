/*
 * Reports whether access is granted and supplies the account API URLs.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.help_classes.config.ApiUrls;

public interface AccessSource {
    boolean hasAccess();

    ApiUrls getAccountConfig();
}
