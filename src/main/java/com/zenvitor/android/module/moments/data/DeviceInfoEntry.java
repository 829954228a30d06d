/*
 * Fills a JSON record describing the running app and device as soon as it is constructed.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.serialization.JsonEntry;

public class DeviceInfoEntry extends JsonEntry {

    DeviceInfoEntry() {
        put("v", My.Application.getVersion()); // version
        put("ostp", 2); // os type
        put("dtp", computeDeviceFlags()); // device types flag
        put("app", 0); // app flags
    }

    /**
     * Builds a bit set with 1 for a tablet type, 2 for a phone type and 4 when the device is
     * extended; for example, PHONE_HD on an extended device gives 2|4 = 6.
     */
    private int computeDeviceFlags() {
        int defFlagsDTP = 0;
        My.EDeviceType dtp = My.Device.getType();
        if (dtp == My.EDeviceType.TABLET || dtp == My.EDeviceType.TABLET_HD) {
            defFlagsDTP = 1;
        }
        if (dtp == My.EDeviceType.PHONE || dtp == My.EDeviceType.PHONE_HD) {
            defFlagsDTP = defFlagsDTP | 2;
        }
        if (My.Device.isExtended()) {
            defFlagsDTP = defFlagsDTP | 4;
        }
        return defFlagsDTP;
    }
}
