/*
 * Maps a rating from 1 to 5 to its localized label string from the app's resources.
 */
package com.zenvitor.android.help_classes;

import android.content.Context;

import com.zenvitor.travel.android.R;

public class RatingLabels {
    public static String getRatingLabel(int rating, Context context) {
        String label;
        switch (rating) {
            case 5:
                label = context.getString(R.string.expert);
                break;
            case 4:
                label = context.getString(R.string.good);
                break;
            case 3:
                label = context.getString(R.string.normal);
                break;
            case 2:
                label = context.getString(R.string.not_so_good);
                break;
            case 1:
                label = context.getString(R.string.bad);
                break;
            // Any other value, such as 0, a negative number or 6, gets the "none" label.
            default:
                label = context.getString(R.string.none);
                break;
        }
        return label;
    }
}
