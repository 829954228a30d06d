/*
 * Maps the account's API endpoint to a Region and gives each region a localized display name.
 * currentRegion checks the endpoint flags in order, and the first true flag wins; if none is set
 * or the lookup throws, the result is OUTSIDE_CHINA. Region codes are stable integers that can be
 * converted back with fromCode.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.EnumInfo;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.travel.android.R;

public class RegionHelper {

    @EnumInfo(isDefault = true, isVisible = false)
    public static enum Region
    {
        OUTSIDE_CHINA(0), CHINA(1), USA(2), ASIA_DEV(3);

        public final int code;

        Region(int code){this.code = code;}

        /**
         * Throws IllegalArgumentException for any code other than 0 to 3.
         */
        public static Region fromCode(int code)
        {
            for(Region item : Region.values())
                if (item.code == code)
                    return item;

            throw new IllegalArgumentException("ECurrentLocation - fromInt");
        }
    }

    public static Region currentRegion(){
        Region location = Region.OUTSIDE_CHINA;
        try {
            ApiUrls apiUrls = SessionManager.getAccountInfo();
            if (apiUrls.getEndpoint().isLocation1())
                location = Region.CHINA;
            else if (apiUrls.getEndpoint().isLocation2())
                location = Region.USA;
            else if (apiUrls.getEndpoint().isLocation3())
                location = Region.ASIA_DEV;
        } catch (Exception ex){
            AppLogger.logUntaggedError(ex);
        }
        return location;
    }

    /**
     * Each of the four regions has its own string resource.
     */
    public static String getRegionName(Region eRegion)
    {
        String region = "";
        switch (eRegion){
            case CHINA: region = ProgramHelper.getString(R.string.china); break;
            case OUTSIDE_CHINA: region = ProgramHelper.getString(R.string.outside_china); break;
            case USA: region = ProgramHelper.getString(R.string.usa); break;
            case ASIA_DEV: region = ProgramHelper.getString(R.string.asia_dev); break;
        }
        return region;
    }
}
