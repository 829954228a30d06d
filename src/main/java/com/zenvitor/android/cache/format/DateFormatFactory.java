package com.zenvitor.android.cache.format;

import com.zenvitor.android.help_classes.config.AppConfig;

import java.util.Date;

public abstract class DateFormatFactory {

    public abstract String format(boolean online, Date date);

    /**
     * Reads network config on every call, so a config change takes effect on the next format.
     */
    public static DateFormatFactory create() {
        final boolean stLong = AppConfig.instance.getNetworkConfig().isDeveloperMode();
        return stLong ? new StatusDateFormatter() : new RelativeDateFormatter();
    }
}
