/*
 * Link span that dials on click. It adds "tel:" to the URL unless it already starts with it, then
 * starts an ACTION_VIEW intent tagged with the app's package name. Failures are logged rather than
 * thrown.
 */
package com.zenvitor.android.help_classes.smiles;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.style.URLSpan;
import android.view.View;

import com.zenvitor.android.help_classes.AppLogger;

public class PhoneSpan extends URLSpan {
    /**
     * Protected and passing a null URL, so instances come only from subclasses or this package.
     * With a null URL, startsWith in onClick throws and the catch block logs it.
     */
    protected PhoneSpan() {
        super((String) null);
    }

    @Override
        public void onClick(View widget) {
            try {
                String url = getURL();
                if (!url.startsWith("tel:"))
                    url = "tel:" + url;
                Context context = widget.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
}
