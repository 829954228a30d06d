/*
 * Link span that opens a mail app on click. It adds "mailto:" to the stored text unless the text
 * already starts with it, then starts an ACTION_VIEW intent tagged with the app's package name.
 * Any failure, such as no activity handling the intent, is logged instead of thrown.
 */
package com.zenvitor.android.help_classes.smiles;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.style.URLSpan;
import android.view.View;

import com.zenvitor.android.help_classes.AppLogger;

public class EmailSpan extends URLSpan  {
    public EmailSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        try {
            String url = getURL();
            if (!url.startsWith("mailto:"))
                url = "mailto:" + url;
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
}
