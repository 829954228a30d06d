/*
 * Holds a single HTTP-logging switch in the Log.config preferences file as a process-wide
 * singleton. The in-memory flag reflects storage only after load is called, and a change is stored
 * only when save is called.
 */
package com.zenvitor.android.common.help_classes.config;

import com.zenvitor.android.common.help_classes.ContextHelper;

public class LogConfig extends BaseConfig {
    /**
     * Built when the class is first used, so ContextHelper.getContext must already return a
     * context at that point.
     */
    public final static LogConfig instance = new LogConfig("Log.config");
    private boolean httpLogging;

    private LogConfig(String config) {
        super(ContextHelper.getContext(), config);
    }

    public boolean isHttpLogging() {
        return httpLogging;
    }

    public void setHttpLogging(boolean value) {
        httpLogging = value;
    }

    public void load() {
        httpLogging = getBoolean("logHttp", false);
    }

    public void save() {
        putBoolean("logHttp", httpLogging);
    }
}
