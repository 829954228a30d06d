/*
 * Shows a dialog with the disabled_photos_notification_message text, unless the profile's location
 * already had the do-not-show request set when this object was built. The flag is read only once,
 * in the constructor. Pressing the second button therefore updates the profile, but does not stop
 * this same instance from showing the dialog again after dismissal. The only guard against a
 * second dialog is the dialog field, and it is cleared on dismiss.
 */
package com.zenvitor.android.servers.chat;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class PhotoDisabledNotifier {
    private final boolean photosDisabled;
    private ProfileContext profile;
    private DialogContainer dialog;

    public PhotoDisabledNotifier(ProfileContext profile) {
        this.profile = profile;
        photosDisabled = this.profile.getLocation().isDoNotShowPhotosRequest();
    }

    public void show(final Activity activity) {
        // Returns without showing anything when the opt-out was set at construction time, or when
        // a dialog from this instance is still open.
        if (photosDisabled || dialog != null)
            return;

        dialog = Dialogs.create(activity,
                null,
                ProgramHelper.getString(R.string.disabled_photos_notification_message),
                ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                null, null,
                ProgramHelper.getString(R.string.disabled_photos_notification_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets the opt-out on the profile's location. New instances read this
                        // value in their constructors.
                        profile.getLocation().setDoNotShowPhotosRequest(true);
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the reference so that show() can open a new dialog once this one has
                // closed.
                PhotoDisabledNotifier.this.dialog = null;
            }
        });
        dialog.show();
    }
}
