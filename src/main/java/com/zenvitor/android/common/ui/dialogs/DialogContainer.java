package com.zenvitor.android.common.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Holds a shown or prepared dialog so screens can close it later without knowing its kind.
 */
public class DialogContainer {
    private final Dialog dialog;
    private Object result;
    private Runnable dismissAction;
    private DialogInterface.OnDismissListener dismissListener;

    public DialogContainer(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public DialogContainer show() {
        dialog.show();
        DialogsStatistic.instance.onShown(this);
        return this;
    }

    /**
     * The dialog, which is built and shown when the container is made.
     */
    public Dialog build() {
        return dialog;
    }

    /**
     * Shows the dialog, letting back close it or not.
     */
    public DialogContainer show(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return show();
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

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        if (dismissAction == null) {
            dialog.setOnDismissListener(listener);
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dismissAction.run();
                if (listener != null)
                    listener.onDismiss(d);
            }
        });
    }

    /**
     * Runs when the dialog is dismissed, before any dismiss listener set on the container.
     */
    void setDismissAction(Runnable action) {
        dismissAction = action;
        setOnDismissListener(dismissListener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * Whether back or a touch outside closes the dialog.
     */
    public void setDismissible(boolean dismissible) {
        dialog.setCancelable(dismissible);
        dialog.setCanceledOnTouchOutside(dismissible);
    }

    /**
     * The answer the user gave, null while none is given.
     */
    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * Builds a standard alert dialog and hands it back in a container.
     */
    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) { builder.setNegativeButton(textId, listener); return this; }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) { builder.setPositiveButton(textId, listener); return this; }

        public Builder setTitle(int titleId) { builder.setTitle(titleId); return this; }

        public Builder setCancelable(boolean cancelable) { builder.setCancelable(cancelable); return this; }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) { builder.setOnCancelListener(listener); return this; }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) { builder.setOnKeyListener(listener); return this; }

        public Builder setView(android.view.View view) { builder.setView(view); return this; }

        public DialogContainer create() {
            return new DialogContainer(builder.create());
        }

        public DialogContainer show() {
            return create().show();
        }
    }
}
