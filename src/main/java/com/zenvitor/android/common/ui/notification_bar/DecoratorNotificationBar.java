/*
 * Tints the window's status bar. applyStatusBar supplies a fixed gray color resource and passes it
 * to applyStatusBarColor. That method only acts on Lollipop and later, and does nothing on older
 * versions.
 */
package com.zenvitor.android.common.ui.notification_bar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.ContextHelper;

public class DecoratorNotificationBar {
    public static void applyStatusBar(Activity activity, Window window) {
        // A null activity or window returns quietly here, before any color is resolved.
        if (activity == null || window == null)
            return;
        applyStatusBarColor(activity, window, ContextHelper.getColorCompat(R.color.travel_btn_gray_normal));
    }

    public static void applyStatusBarColor(Activity activity, Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // This flag lets the window draw the status bar background. Without it,
                // setStatusBarColor has no effect. Any exception thrown in this block is
                // swallowed, and the bar keeps its color.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
                // Zero elevation removes the action bar's shadow against the newly colored status
                // bar.
                if (activity.getActionBar() != null)
                    activity.getActionBar().setElevation(0);
            } catch (Exception ignored) {}

        }
    }
}
