/*
 * Turns a live-status code into its label: 1 gives "Live", every other value an empty string.
 */
package com.zenvitor.android.help_classes;

public class LiveStatusLabels {
    public static String getLabel(int liveStatus) {
        String label = "";
        switch (liveStatus) {
            case 1:
                label = "Live";
                break;
        }
        return label;
    }
}
