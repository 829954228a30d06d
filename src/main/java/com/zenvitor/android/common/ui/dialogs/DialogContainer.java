package com.zenvitor.android.common.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Holds a shown or prepared dialog so screens can close it later without knowing its kind.
 */
public class DialogContainer {
    private final Dialog dialog;

    public DialogContainer(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public DialogContainer show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Dismisses the dialog if it is showing; a window that is already gone is ignored.
     */
    public void dismiss() {
        try {
            if (dialog.isShowing())
                dialog.dismiss();
        } catch (IllegalArgumentException ignored) {
            // the activity window was already removed
        }
    }

    public void close() {
        dismiss();
    }

    public void hide() {
        dialog.hide();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }
}
