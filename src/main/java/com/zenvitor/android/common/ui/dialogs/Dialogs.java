package com.zenvitor.android.common.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Builds the app's dialogs.
 */
public final class Dialogs {

    private Dialogs() {
    }

    private static Dialog createPlainDialog(Activity activity, View content) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * A full-width dialog along the bottom edge of the screen.
     */
    public static DialogContainer createBottomSheetDialog(Activity activity, View content) {
        Dialog dialog = createPlainDialog(activity, content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new DialogContainer(dialog);
    }

    /**
     * A dialog whose top-left corner sits at the target view's position on screen, moved by the
     * offsets.
     */
    public static DialogContainer createPopupDialog(Activity activity, View target, View content, int offsetX, int offsetY) {
        Dialog dialog = createPlainDialog(activity, content);
        Window window = dialog.getWindow();
        if (window != null) {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0] + offsetX;
            params.y = location[1] + offsetY;
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return new DialogContainer(dialog);
    }
}
