/*
 * Decides, for each EPermission, whether to report a grant at once, explain with a rationale
 * dialog, explain a block with a settings link, or hand the request to the system. Permission
 * objects are built lazily by the factory and cached per enum value. A system request is
 * remembered in pending under a code derived from the enum's ordinal. The host activity must pass
 * its permission-result arguments to handlePermissionsResult, which removes the entry, stores the
 * outcome and calls the listener. The asked set lasts for this executor's life and lets a later
 * request tell a block from a first request.
 */
package com.zenvitor.android.common.help_classes.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.widget.Toast;

import com.zenvitor.android.common.ui.dialogs.Dialogs;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Asks for runtime permissions. A permission held already is reported at once. One the user
 * refused before is explained in a dialog first; one he blocked ("don't ask again") is explained
 * with a way to the app's settings. Otherwise the system asks, and the activity hands the answer
 * back through handlePermissionsResult. The listener hears whether it was granted and whether it
 * is blocked.
 */
public class PermissionExecutor {
    /**
     * Request codes are this base plus the enum ordinal, one code per permission, so a second
     * request for the same permission before its answer replaces the first pending listener.
     */
    private static final int REQUEST_CODE_BASE = 0x4d00;

    private final Context context;
    private final PermissionFactory factory;
    private final Map<EPermission, Permission> permissions = new EnumMap<>(EPermission.class);
    private final SparseArray<Pending> pending = new SparseArray<>();
    private final Set<EPermission> asked = new HashSet<>();

    private static class Pending {
        final EPermission permission;
        final IPermissionListener listener;

        Pending(EPermission permission, IPermissionListener listener) {
            this.permission = permission;
            this.listener = listener;
        }
    }

    public PermissionExecutor(Context context, PermissionFactory factory) {
        // Keeps the application context when there is one, so the executor does not keep an
        // activity alive; otherwise falls back to the given context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.factory = factory;
    }

    /**
     * Creates each Permission once through the factory and reuses it; synchronized so two callers
     * cannot create two instances for the same key.
     */
    private synchronized Permission get(EPermission permission) {
        Permission result = permissions.get(permission);
        if (result == null) {
            result = factory.create(permission);
            permissions.put(permission, result);
        }
        return result;
    }

    /**
     * True when every Android permission it stands for is granted; the stored answer follows.
     */
    public boolean hasPermission(EPermission permission) {
        // Checks the live system state, not the stored answer; one missing name, e.g.
        // WRITE_EXTERNAL_STORAGE for STORAGE, makes the result false.
        boolean granted = true;
        for (String name : permission.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // Writes the stored answer only when it differs from the system state, keeping the two in
        // step.
        Permission stored = get(permission);
        if (stored.isGranted() != granted)
            stored.setGranted(granted);
        return granted;
    }

    public boolean isGranted(EPermission permission) {
        return hasPermission(permission);
    }

    /**
     * True when the system advises a rationale for any one of the names.
     */
    private static boolean shouldShowRationale(Activity activity, EPermission permission) {
        for (String name : permission.getPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, name))
                return true;
        }
        return false;
    }

    public void requestPermission(final Activity activity, final EPermission permission, final IPermissionListener listener) {
        if (hasPermission(permission)) {
            if (listener != null)
                listener.onPermissionResult(permission, true, false);
            return;
        }
        // Without an activity nothing can be shown or asked, so the listener hears a plain refusal
        // that is not marked blocked.
        if (activity == null) {
            if (listener != null)
                listener.onPermissionResult(permission, false, false);
            return;
        }
        final Permission texts = get(permission);
        // A rationale is advised after an earlier refusal that was not blocked; the dialog's allow
        // button goes on to ask, while not now reports a refusal.
        if (shouldShowRationale(activity, permission)) {
            Dialogs.show(activity, texts.getText(EPermissionTexts.HEADER_RATIONALE), texts.getText(EPermissionTexts.MESSAGE_RATIONALE),
                    texts.getText(EPermissionTexts.ALLOW), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ask(activity, permission, listener);
                        }
                    }, null, null,
                    texts.getText(EPermissionTexts.NOT_NOW), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null)
                                listener.onPermissionResult(permission, false, false);
                        }
                    });
        } else if (asked.contains(permission)) {
            // No rationale although this executor already asked means the user blocked it, so only
            // the settings dialog is shown.
            Dialogs.show(activity, texts.getText(EPermissionTexts.HEADER_BLOCKED), texts.getText(EPermissionTexts.MESSAGE_BLOCKED),
                    texts.getText(EPermissionTexts.APP_SETTINGS), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(activity);
                        }
                    }, null, null,
                    texts.getText(EPermissionTexts.NOT_NOW), null);
            // The listener hears blocked at once, without waiting for the dialog; a change made in
            // settings shows only at the next hasPermission check.
            if (listener != null)
                listener.onPermissionResult(permission, false, true);
        } else {
            // Not asked yet and no rationale advised, so the system dialog appears directly.
            ask(activity, permission, listener);
        }
    }

    public void request(Activity activity, EPermission permission, IPermissionListener listener) {
        requestPermission(activity, permission, listener);
    }

    private void ask(Activity activity, EPermission permission, IPermissionListener listener) {
        // For example CAMERA, ordinal 4, uses 0x4d00 + 4 = 0x4d04.
        int requestCode = REQUEST_CODE_BASE + permission.ordinal();
        synchronized (pending) {
            pending.put(requestCode, new Pending(permission, listener));
        }
        // Marks the permission so a later request that gets no rationale is treated as blocked.
        asked.add(permission);
        ActivityCompat.requestPermissions(activity, permission.getPermissions(), requestCode);
    }

    private void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Takes the system's answer to a request made here; false when the request was not made
     * here.
     */
    public boolean handlePermissionsResult(Activity activity, int requestCode, String[] names, int[] grantResults) {
        Pending request;
        synchronized (pending) {
            // Reads and removes the entry together, so each answer is handled only once.
            request = pending.get(requestCode);
            pending.remove(requestCode);
        }
        // Codes not made here, or already handled, change nothing and return false.
        if (request == null)
            return false;
        // A null or empty grantResults counts as denied; otherwise every entry must be granted.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        Permission permission = get(request.permission);
        permission.setGranted(granted);
        // After a refusal, no rationale means the user chose not to be asked again; without an
        // activity a refusal is never reported as blocked.
        boolean blocked = !granted && activity != null && !shouldShowRationale(activity, request.permission);
        if (!granted)
            Toast.makeText(context, permission.getText(EPermissionTexts.TOAST_DENIED), Toast.LENGTH_SHORT).show();
        if (request.listener != null)
            request.listener.onPermissionResult(request.permission, granted, blocked);
        return true;
    }

    public boolean handleResult(Activity activity, int requestCode, String[] names, int[] grantResults) {
        return handlePermissionsResult(activity, requestCode, names, grantResults);
    }
}
