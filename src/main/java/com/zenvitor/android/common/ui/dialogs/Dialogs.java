/*
 * Static factories that build, configure and show platform dialogs and wrap each one in a
 * DialogContainer, which every factory returns. Message dialogs and view dialogs go through one
 * AlertDialog.Builder helper that leaves out null parts. Input dialogs add an EditText that is
 * read only when the positive button is clicked. DialogView dialogs attach their container to the
 * view so its buttons can close it, and the progress dialog uses DialogExtended to intercept keys.
 * Many public methods are aliases with the same parameters that forward to show, showInput or
 * showWithStyle, so changes in behavior belong in those targets.
 */
package com.zenvitor.android.common.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;

/**
 * Builds the app's dialogs.
 */
public final class Dialogs {

    /**
     * Holds only static members; the private constructor keeps anyone from creating an instance.
     */
    private Dialogs() {
    }

    /**
     * Shared base for the bottom-sheet and popup dialogs: no title bar, closing on an outside
     * touch, and a transparent window background so only the content's own background shows; the
     * dialog is not shown here, so callers can still adjust the window.
     */
    private static Dialog createPlainDialog(Activity activity, View content) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must run before setContentView, because the platform rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        // The platform declares that getWindow may return null, so every change to the window in
        // this class is guarded.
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
            // Bottom gravity together with match-parent width stretches the window along the
            // bottom edge, while its height follows the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Unlike the other factories, this one returns the container without showing it, so the
        // caller has to show it.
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
            // getLocationOnScreen fills x and then y in screen pixels; a target at (120, 640) with
            // offsets 0 and 48 puts the dialog's corner at (120, 688).
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            WindowManager.LayoutParams params = window.getAttributes();
            // Gravity TOP | START makes the x and y below count from the top and start edges
            // rather than from the center of the screen.
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0] + offsetX;
            params.y = location[1] + offsetY;
            window.setAttributes(params);
            // Clearing the dim flag leaves the screen behind the popup undimmed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return new DialogContainer(dialog).show();
    }

    /**
     * Told of the text entered in an input dialog. The dialog calls onTextEntered; each method
     * hands on to the next unless overridden, so a listener overrides the one it needs.
     */
    public interface IInputTextDialogListener {
        default void onTextEntered(String text) {
            onTextInput(text);
        }

        default void onTextInput(String text) {
            onConfirm(text);
        }

        /**
         * This last link does nothing, so a listener that overrides none of the three methods
         * simply ignores the text.
         */
        default void onConfirm(String text) {
        }
    }

    /**
     * The context dialogs and pickers are themed with.
     */
    public static Context getDialogContext(Activity activity) {
        // Returns the activity itself, so dialogs and their fields take the activity's theme.
        return activity;
    }

    /**
     * Returns the same value as getDialogContext, and so does createDialogContext.
     */
    public static Context getContext(Activity activity) {
        return getDialogContext(activity);
    }

    public static Context createDialogContext(Activity activity) {
        return getDialogContext(activity);
    }

    // ---- message dialogs: title and message, up to three buttons; a button without a listener just closes ----

    private static AlertDialog.Builder builder(Activity activity, CharSequence title, CharSequence message,
                                               String positive, DialogInterface.OnClickListener positiveListener,
                                               String neutral, DialogInterface.OnClickListener neutralListener,
                                               String negative, DialogInterface.OnClickListener negativeListener) {
        // Only the non-null parts are added; a button whose label is null is left out together
        // with its listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext(activity));
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);
        if (positive != null)
            builder.setPositiveButton(positive, positiveListener);
        if (neutral != null)
            builder.setNeutralButton(neutral, neutralListener);
        if (negative != null)
            builder.setNegativeButton(negative, negativeListener);
        return builder;
    }

    /**
     * Builds and shows the dialog; the container is returned so the caller may close it or
     * listen for its end.
     */
    public static DialogContainer show(Activity activity, CharSequence title, CharSequence message,
                                       String positive, DialogInterface.OnClickListener positiveListener,
                                       String neutral, DialogInterface.OnClickListener neutralListener,
                                       String negative, DialogInterface.OnClickListener negativeListener) {
        // Builds the AlertDialog, wraps it and shows it through the container; every message alias
        // below ends here.
        return new DialogContainer(builder(activity, title, message, positive, positiveListener, neutral,
                neutralListener, negative, negativeListener).create()).show();
    }

    /**
     * This alias and the ones through createMessageDialog forward the same arguments to show, so
     * despite their names the create variants also show the dialog.
     */
    public static DialogContainer showDialog(Activity activity, CharSequence title, CharSequence message,
                                             String positive, DialogInterface.OnClickListener positiveListener,
                                             String neutral, DialogInterface.OnClickListener neutralListener,
                                             String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, positive, positiveListener, neutral, neutralListener, negative, negativeListener);
    }

    public static DialogContainer showMessage(Activity activity, CharSequence title, CharSequence message,
                                              String positive, DialogInterface.OnClickListener positiveListener,
                                              String neutral, DialogInterface.OnClickListener neutralListener,
                                              String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, positive, positiveListener, neutral, neutralListener, negative, negativeListener);
    }

    public static DialogContainer showAlert(Activity activity, CharSequence title, CharSequence message,
                                            String positive, DialogInterface.OnClickListener positiveListener,
                                            String neutral, DialogInterface.OnClickListener neutralListener,
                                            String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, positive, positiveListener, neutral, neutralListener, negative, negativeListener);
    }

    public static DialogContainer showQuestion(Activity activity, CharSequence title, CharSequence message,
                                               String positive, DialogInterface.OnClickListener positiveListener,
                                               String neutral, DialogInterface.OnClickListener neutralListener,
                                               String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, positive, positiveListener, neutral, neutralListener, negative, negativeListener);
    }

    public static DialogContainer showConfirm(Activity activity, CharSequence title, CharSequence message,
                                              String positive, DialogInterface.OnClickListener positiveListener,
                                              String neutral, DialogInterface.OnClickListener neutralListener,
                                              String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, positive, positiveListener, neutral, neutralListener, negative, negativeListener);
    }

    public static DialogContainer showConfirmDialog(Activity activity, CharSequence title, CharSequence message,
                                                    String positive, DialogInterface.OnClickListener positiveListener,
                                                    String neutral, DialogInterface.OnClickListener neutralListener,
                                                    String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, positive, positiveListener, neutral, neutralListener, negative, negativeListener);
    }

    public static DialogContainer create(Activity activity, CharSequence title, CharSequence message,
                                         String positive, DialogInterface.OnClickListener positiveListener,
                                         String neutral, DialogInterface.OnClickListener neutralListener,
                                         String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, positive, positiveListener, neutral, neutralListener, negative, negativeListener);
    }

    public static DialogContainer createDialog(Activity activity, CharSequence title, CharSequence message,
                                               String positive, DialogInterface.OnClickListener positiveListener,
                                               String neutral, DialogInterface.OnClickListener neutralListener,
                                               String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, positive, positiveListener, neutral, neutralListener, negative, negativeListener);
    }

    public static DialogContainer createMessageDialog(Activity activity, CharSequence title, CharSequence message,
                                                      String positive, DialogInterface.OnClickListener positiveListener,
                                                      String neutral, DialogInterface.OnClickListener neutralListener,
                                                      String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, positive, positiveListener, neutral, neutralListener, negative, negativeListener);
    }

    // ---- a dialog around a given view (e.g. an input field) ----

    public static DialogContainer show(Activity activity, View view, CharSequence title,
                                       String positive, DialogInterface.OnClickListener positiveListener,
                                       String negative, DialogInterface.OnClickListener negativeListener) {
        // Goes through the shared builder with no message and no neutral button, so this dialog
        // has at most two buttons.
        AlertDialog.Builder builder = builder(activity, title, null, positive, positiveListener, null, null, negative, negativeListener);
        // A view that already has a parent cannot be placed in the dialog, so it is detached
        // first.
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        builder.setView(view);
        return new DialogContainer(builder.create()).show();
    }

    /**
     * Same as the view-based show.
     */
    public static DialogContainer showWithView(Activity activity, View view, CharSequence title,
                                               String positive, DialogInterface.OnClickListener positiveListener,
                                               String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, view, title, positive, positiveListener, negative, negativeListener);
    }

    // ---- input dialogs: the entered text goes to the listener when the positive button is pressed ----

    public static DialogContainer showInput(Activity activity, CharSequence title, CharSequence message, String text,
                                            String positive, final IInputTextDialogListener listener,
                                            String negative, DialogInterface.OnClickListener negativeListener,
                                            int inputType, int maxLength) {
        // The field is built with the dialog context so that it matches the dialog's theme.
        final EditText input = new EditText(getDialogContext(activity));
        input.setInputType(inputType);
        // A maxLength of zero or less means no limit. The filter is set before the preset text, so
        // it cuts that text too: 30 preset characters with maxLength 20 keep the first 20.
        if (maxLength > 0)
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (text != null)
            input.setText(text);
        // The field is read at click time, so the listener receives what the user typed, not the
        // preset text; the negative button keeps the caller's listener as given.
        AlertDialog.Builder builder = builder(activity, title, message, positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener, the positive button just closes the dialog without
                // reporting anything.
                if (listener != null)
                    listener.onTextEntered(input.getText().toString());
            }
        }, null, null, negative, negativeListener);
        builder.setView(input);
        return new DialogContainer(builder.create()).show();
    }

    public static DialogContainer show(Activity activity, CharSequence title, CharSequence message, String text,
                                       String positive, IInputTextDialogListener listener,
                                       String negative, DialogInterface.OnClickListener negativeListener) {
        // Defaults to plain multi-line text with no length limit.
        return showInput(activity, title, message, text, positive, listener, negative, negativeListener,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
    }

    /**
     * Same as the input show, and so is createInputDialog.
     */
    public static DialogContainer showInputDialog(Activity activity, CharSequence title, CharSequence message, String text,
                                                  String positive, IInputTextDialogListener listener,
                                                  String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, text, positive, listener, negative, negativeListener);
    }

    public static DialogContainer createInputDialog(Activity activity, CharSequence title, CharSequence message, String text,
                                                    String positive, IInputTextDialogListener listener,
                                                    String negative, DialogInterface.OnClickListener negativeListener) {
        return show(activity, title, message, text, positive, listener, negative, negativeListener);
    }

    // ---- dialogs holding a DialogView ----

    /**
     * Shows the view in a dialog of the given theme; the view's buttons close that dialog.
     */
    public static DialogContainer showWithStyle(Activity activity, DialogView view, int themeResId) {
        // A theme id of 0 picks the constructor without a theme.
        Dialog dialog = themeResId != 0 ? new Dialog(activity, themeResId) : new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The DialogView is detached from any earlier parent so it can become this dialog's
        // content.
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DialogContainer container = new DialogContainer(dialog);
        // attach runs before show, so a button in the view can close this dialog as soon as it
        // appears.
        view.attach(container);
        return container.show();
    }

    public static DialogContainer show(Activity activity, DialogView view) {
        // Passes theme 0; the four aliases below all forward here.
        return showWithStyle(activity, view, 0);
    }

    public static DialogContainer showDialog(Activity activity, DialogView view) {
        return show(activity, view);
    }

    public static DialogContainer showView(Activity activity, DialogView view) {
        return show(activity, view);
    }

    public static DialogContainer create(Activity activity, DialogView view) {
        return show(activity, view);
    }

    public static DialogContainer createDialog(Activity activity, DialogView view) {
        return show(activity, view);
    }

    // ---- progress ----

    public static final int PROGRESS_NO_BACK = 1;
    /**
     * The two flags are separate bits, so callers may combine them, as in 1 | 2 = 3.
     */
    public static final int PROGRESS_NO_OUTSIDE_TOUCH = 2;

    /**
     * Shows the layout as a progress dialog of the theme, its progress view turning; the flags
     * tell whether back (1) and an outside touch (2) are kept from closing it. The key listener
     * sees the keys first. formView, when given, is hidden while the progress shows.
     */
    public static DialogContainer showProgress(Activity activity, int flags, int themeResId,
                                               DialogExtended.IOnKeyDownListener keyListener,
                                               int layoutResId, int progressViewId, final View formView) {
        DialogExtended dialog = new DialogExtended(activity, themeResId);
        dialog.setOnKeyDownListener(keyListener);
        // Inflating with a null parent means the layout's root does not get layout params from any
        // parent.
        View content = LayoutInflater.from(activity).inflate(layoutResId, null);
        View progress = content.findViewById(progressViewId);
        // A layout without the progress view still shows, just without the turning animation.
        if (progress != null) {
            // Rotates around the view's center (half of its own width and height) from 0 to 359
            // degrees; the linear interpolator keeps the speed even across each 1500 ms turn, and
            // the infinite repeat starts the turn again.
            RotateAnimation rotate = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(1500);
            progress.startAnimation(rotate);
        }
        dialog.setContentView(content);
        dialog.setCancelable((flags & PROGRESS_NO_BACK) == 0);
        dialog.setCanceledOnTouchOutside((flags & PROGRESS_NO_OUTSIDE_TOUCH) == 0);
        DialogContainer container = new DialogContainer(dialog);
        // formView is hidden before show, and the action handed to the container is what makes it
        // visible again.
        if (formView != null) {
            formView.setVisibility(View.GONE);
            container.setDismissAction(new Runnable() {
                @Override
                public void run() {
                    formView.setVisibility(View.VISIBLE);
                }
            });
        }
        return container.show();
    }
}
