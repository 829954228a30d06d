package com.zenvitor.android.help_classes.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Crop of one image through the device's crop activity. The result reaches onActivityResult with
 * REQUEST_CROP; getOutput and getError read it back.
 */
public class PatchStep {
    public static final int REQUEST_CROP = 6709;
    private static final String EXTRA_ERROR = "error";

    private final Uri source;
    private Uri output;
    private boolean square;
    private boolean aspectLock = true;

    public PatchStep(Uri source) {
        this.source = source;
    }

    public PatchStep output(Uri output) {
        this.output = output;
        return this;
    }

    public PatchStep asSquare() {
        square = true;
        return this;
    }

    /**
     * Without the lock the square aspect is only the starting frame, not a constraint.
     */
    public PatchStep withAspectLock(boolean aspectLock) {
        this.aspectLock = aspectLock;
        return this;
    }

    private Intent getIntent() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (square && aspectLock) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(), REQUEST_CROP);
    }

    public void start(Fragment fragment) {
        fragment.startActivityForResult(getIntent(), REQUEST_CROP);
    }

    /**
     * The output uri the crop reports, or the result's data uri when it reports none.
     */
    public static Uri getOutput(Intent result) {
        if (result == null)
            return null;
        Uri uri = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return uri != null ? uri : result.getData();
    }

    /**
     * The error the crop put in its result; a result without one reports the missing output.
     */
    public static Throwable getError(Intent result) {
        Object error = result != null ? result.getSerializableExtra(EXTRA_ERROR) : null;
        return error instanceof Throwable ? (Throwable) error : new IllegalStateException("No crop output");
    }
}
