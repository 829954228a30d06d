/*
 * Turns numeric VoIP error codes into localized messages, with one generic text used as the
 * fallback.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.travel.android.R;

public class VoipErrorHelper {

    public static String getErrorMessage(int errorCode){
        String errorMsg;
        // Only codes 1, 2, 3, 5, 6 and 7 have their own text. Any other value, such as 0, 4 or a
        // negative code, gets the generic error message.
        switch (errorCode){
            case 1:
                errorMsg = ProgramHelper.getString(R.string.temporrary_error_please_try_again_later);
                break;
            case 2:
                errorMsg = ProgramHelper.getString(R.string.voip_error_daily_limit);
                break;
            case 3:
                errorMsg = ProgramHelper.getString(R.string.voip_error_monthly_limit);
                break;
            case 5:
                errorMsg = ProgramHelper.getString(R.string.voip_error_region_not_supported);
                break;
            case 6:
                errorMsg = ProgramHelper.getString(R.string.voip_error_plan_doesnt_support);
                break;
            case 7:
                errorMsg = ProgramHelper.getString(R.string.voip_error_pal_not_available);
                break;
            default:
                errorMsg = getGenericError();
        }
        return errorMsg;
    }

    /**
     * Also usable directly when no error code is available.
     */
    public static String getGenericError(){
        return ProgramHelper.getString(R.string.error);
    }
}
