/*
 * Maps the fixed set of profile purpose values to display names and icons, and tests bit
 * membership. The purposes list gives the order and the valid values, and the two lookups cover
 * exactly those five values.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class PurposeHelper {
    // purposes are bit flags, except 0 which stands for all of them
    public static List<Integer> purposes = new ArrayList<Integer>();
    static {
        purposes.add(0);
        purposes.add(1);
        purposes.add(2);
        purposes.add(4);
        purposes.add(8);
    }

    public static String getPurposeName(int purpose){
        // Stays null for any value not in the list, including combined flags such as 3 (1|2).
        String name = null;
        switch (purpose){
            case 0:
                name = ProgramHelper.getString(R.string.anything_and_everything);
                break;
            case 1:
                name = ProgramHelper.getString(R.string.language_exchange);
                break;
            case 2:
                name = ProgramHelper.getString(R.string.making_new_friends);
                break;
            case 4:
                name = ProgramHelper.getString(R.string.travel_related);
                break;
            case 8:
                name = ProgramHelper.getString(R.string.dating);
                break;
        }
        return name;
    }

    public static int getPurposeIcon(int purpose){
        // -1 is returned for any value outside the five handled cases.
        int iconId = -1;
        switch (purpose){
            case 0:
                iconId = R.drawable.ic_settings_purpose_all;
                break;
            case 1:
                iconId = R.drawable.ic_settings_purpose_translate;
                break;
            case 2:
                iconId = R.drawable.ic_settings_purpose_friend;
                break;
            case 4:
                iconId = R.drawable.ic_settings_purpose_travel;
                break;
            case 8:
                iconId = R.drawable.ic_settings_purpose_dating;
                break;
        }
        return iconId;
    }

    public static boolean hasPurpose(int value, int searchValue) {
        // True when every bit of searchValue is set in value. For example, value 5 (1|4) with
        // searchValue 4 is true, and with 2 it is false. A searchValue of 0 is always true.
        return (value & searchValue) == searchValue;
    }
}
