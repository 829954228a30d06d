/*
 * Turns integer nickname-check result codes into outcomes. Only 0 counts as success. Codes 1 to 7
 * map to messages: the first comes from a string resource and the rest are fixed text.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class NickNameCheck {
    public static boolean isSuccess(int errorCode) {
        return errorCode == 0;
    }

    public static String getErrorMessage(int errorCode) {
        String resulTxt = "";
        switch (errorCode) {
            case 1:
                resulTxt = ProgramHelper.getString(R.string.nick_name_used);
                break;
            case 2:
                resulTxt = "PROFANITY WARNING";
                break;
            case 3:
                resulTxt = "PROFANITY ERROR";
                break;
            case 4:
                resulTxt = "NICKNAME TO SHORT";
                break;
            case 5:
                resulTxt = "NICKNAME TO LONG";
                break;
            case 6:
                resulTxt = "FORBIDDEN CHARS";
                break;
            case 7:
                resulTxt = "CUSTOM ERROR";
                break;
            // Any other code, including 0 and negative values, falls through and returns an empty
            // string.
            default:
                break;
        }
        return resulTxt;
    }
}
