/*
 * Maps the selectable API version numbers to display names, exposes them as parallel key and name
 * arrays, and looks names up, mapping an unknown number back to 0.
 */
package com.zenvitor.android.help_classes.config;

import android.util.Pair;
import android.util.SparseArray;

public class ApiVersions {
    public static final SparseArray<String> versionNames = new SparseArray<>();

    static {
        versionNames.put(0, "Auto");
        versionNames.put(1, "V3 Force");
        versionNames.put(2, "V4 Force");
    }

    public static Pair<CharSequence[], CharSequence[]> getVersionOptions() {
        final int count = versionNames.size();
        final CharSequence[] values = new CharSequence[count];
        final CharSequence[] entries = new CharSequence[count];
        for(int i = 0; i < count; i++) {
            // SparseArray keeps its keys sorted, so the arrays come out as keys 0, 1, 2 with each
            // name at the same index as its key.
            values[i] = String.valueOf(versionNames.keyAt(i));
            entries[i] = versionNames.valueAt(i);
        }
        return new Pair<>(values, entries);
    }

    public static String getVersionName(final int version) {
        return versionNames.get(version);
    }

    public static int normalizeVersion(final int version) {
        // A number without a name becomes 0; for example 5 gives 0 and 2 stays 2.
        return versionNames.get(version) == null ? 0 : version;
    }

    public static int getDefaultVersion() {
        AppConfig.instance.getNetworkConfig().getChatVer();
        return 4;
    }
}
